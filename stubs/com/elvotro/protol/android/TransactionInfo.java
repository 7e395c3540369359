/*
 * 读卡器SDK的替身（stand-in）：IC 卡交易参数，读卡器用它组 55 域的终端数据（9A/9F21/5F2A/9C）。
 */
package com.elvotro.protol.android;

public class TransactionInfo {

	private TransactionDateTime dateTime;

	private TransationTime time;

	private TransationCurrencyCode currencyCode;

	private TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public TransactionDateTime getDateTime() {
		return dateTime;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public TransationTime getTime() {
		return time;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public TransationCurrencyCode getCurrencyCode() {
		return currencyCode;
	}

	public void setType(TransationType type) {
		this.type = type;
	}

	public TransationType getType() {
		return type;
	}
}
