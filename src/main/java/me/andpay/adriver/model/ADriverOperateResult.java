/*
 * Outcome of a user operation, passed to ADriverListener.onOperateComplete. It holds track data
 * and PIN data as raw byte arrays, the ksn, any IC card data and the operation mode that ran. Any
 * field that was never set reads as null.
 */
package me.andpay.adriver.model;

public class ADriverOperateResult {
	
	private byte[] enAllTrackData;
	
	private byte[] enPinData;
	
	private String ksn;
	
	private ADriverICCardDataInfo icCardDataInfo;
	
	private String operationMode;

	/**
	 * Returns the stored array itself, so a caller that changes it also changes this object's
	 * data.
	 */
	public byte[] getEnAllTrackData() {
		return enAllTrackData;
	}

	/**
	 * Keeps the caller's array by reference; a later change to that array shows through here.
	 */
	public void setEnAllTrackData(byte[] enAllTrackData) {
		this.enAllTrackData = enAllTrackData;
	}

	public byte[] getEnPinData() {
		return enPinData;
	}

	public void setEnPinData(byte[] enPinData) {
		this.enPinData = enPinData;
	}

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public ADriverICCardDataInfo getIcCardDataInfo() {
		return icCardDataInfo;
	}

	public void setIcCardDataInfo(ADriverICCardDataInfo icCardDataInfo) {
		this.icCardDataInfo = icCardDataInfo;
	}

	public String getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(String operationMode) {
		this.operationMode = operationMode;
	}
	
}
