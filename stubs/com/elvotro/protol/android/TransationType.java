/*
 * 读卡器SDK的替身（stand-in）：IC 卡交易参数的一项（交易类型，00 消费，31 查余额）。
 */
package com.elvotro.protol.android;

public class TransationType {

	private String type;

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
