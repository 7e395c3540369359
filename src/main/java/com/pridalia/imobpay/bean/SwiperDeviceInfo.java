/*
 * Holds the terminal ID and PSAM card number of a bound card reader as plain strings; only the
 * terminal ID has a getter.
 */
package com.pridalia.imobpay.bean;

/**
 * 用户绑定的刷卡器终端
 */
public class SwiperDeviceInfo {
	private String terminalId;// 终端号
	private String psamId;// PSAM卡号

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setPsamId(String psamId) {
		this.psamId = psamId;
	}
}
