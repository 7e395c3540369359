/*
 * Carries a computed MAC as hex along with the inherited success flag and error code.
 */
package me.andpay.adriver.model;

/**
 * MAC 计算的结果
 */
public class ADriverMacResult extends ADriverResult {

	/** MAC（十六进制） */
	private String mac;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
