/*
 * 读卡器SDK的替身（stand-in）：IC 卡交易参数的一项（交易时间 HHmmss）。
 */
package com.elvotro.protol.android;

public class TransationTime {

	private String time;

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}
}
