package me.andpay.adriver.model;

/**
 * IC 卡应用（AID）参数
 */
public class ADriverICAppParam {

	/** 一个应用的 TLV 数据（十六进制）：9F06 AID、DF01 选择标志、9F08 版本号、DF11～DF13 TAC 等 */
	private String tlvData;

	public String getTlvData() {
		return tlvData;
	}

	public void setTlvData(String tlvData) {
		this.tlvData = tlvData;
	}

}
