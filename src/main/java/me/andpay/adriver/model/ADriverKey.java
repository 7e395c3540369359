/*
 * Describes one key to load into the device, as a type, a hex value and a check value that callers
 * may leave null; all three are set separately through plain accessors.
 */
package me.andpay.adriver.model;

/**
 * 下载到设备的密钥
 */
public class ADriverKey {

	/** 密钥类型，见 ADriverKeyTypes */
	private String keyType;

	/** 密钥（十六进制）：主密钥为明文，工作密钥为主密钥加密的密文 */
	private String keyValue;

	/** 工作密钥的校验值（十六进制，可为空） */
	private String checkValue;

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getCheckValue() {
		return checkValue;
	}

	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}

}
