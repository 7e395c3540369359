/*
 * Carries the device's KSN along with the inherited success flag and error code.
 */
package me.andpay.adriver.model;

/**
 * 设备信息
 */
public class ADriverDeviceInfoResult extends ADriverResult {

	private String ksn;

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

}
