/*
 * Parameters for one user operation passed to startUserOperate. They are the card number, whether
 * to force online, the amount, the trace number, the PIN-entry and swipe timeouts, the requested
 * operation mode, and whether an IC card also needs a swipe. It is a plain mutable bean, so unset
 * fields read as null, false or 0.
 */
package me.andpay.adriver.model;

import java.math.BigDecimal;

public class ADriverSwipeRequest {

	private String pan;
	
	private boolean forceOnline;
	
	/**
	 * BigDecimal keeps the amount exact; no scale or currency is fixed here.
	 */
	private BigDecimal amt;
	
	private String traceNo;
	
	/**
	 * Plain int with no unit or bounds checked here; it stays 0 if never set.
	 */
	private int inputPinTimeout;
	
	private int swiperTimeout;
	
	/**
	 * Digit-flag string in the same form as the ADriverOperationMode codes, for example "011" for
	 * swipe plus PIN.
	 */
	private String operationMode;
	
	private boolean icNeedSwipe;
	
	public String getPan() {
		return pan;
	}

	public void setPan(String pan) {
		this.pan = pan;
	}

	public boolean isForceOnline() {
		return forceOnline;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public BigDecimal getAmt() {
		return amt;
	}

	public void setAmt(BigDecimal amt) {
		this.amt = amt;
	}

	public String getTraceNo() {
		return traceNo;
	}

	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}

	public int getInputPinTimeout() {
		return inputPinTimeout;
	}

	public void setInputPinTimeout(int inputPinTimeout) {
		this.inputPinTimeout = inputPinTimeout;
	}

	public int getSwiperTimeout() {
		return swiperTimeout;
	}

	public void setSwiperTimeout(int swiperTimeout) {
		this.swiperTimeout = swiperTimeout;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}

	public boolean isIcNeedSwipe() {
		return icNeedSwipe;
	}

	public void setIcNeedSwipe(boolean icNeedSwipe) {
		this.icNeedSwipe = icNeedSwipe;
	}
	
}
