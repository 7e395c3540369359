package me.andpay.adriver.model;

/**
 * IC 卡公钥（CAPK）参数
 */
public class ADriverICPublicKey {

	/** 一个公钥的 TLV 数据（十六进制）：9F06 RID、9F22 索引、DF05 有效期、DF02 模、DF04 指数、DF03 校验值等 */
	private String tlvData;

	public String getTlvData() {
		return tlvData;
	}

	public void setTlvData(String tlvData) {
		this.tlvData = tlvData;
	}

}
