/*
 * 读卡器SDK的替身（stand-in）：IC 卡交易参数的一项（交易货币代码，如 0156）。
 */
package com.elvotro.protol.android;

public class TransationCurrencyCode {

	private String code;

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
