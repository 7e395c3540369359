/*
 * 读卡器SDK的替身（stand-in）：IC 卡交易参数的一项（交易日期 yyMMdd 或 yyyyMMdd）。
 */
package com.elvotro.protol.android;

public class TransactionDateTime {

	private String dateTime;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getDateTime() {
		return dateTime;
	}
}
