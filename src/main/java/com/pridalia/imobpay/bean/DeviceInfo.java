/*
 * Pairs a discovered card reader's address with its display name; both are plain Strings, null
 * until set.
 */
package com.pridalia.imobpay.bean;

/**
 * 搜索到的蓝牙刷卡器
 */
public class DeviceInfo {
	private String deviceid;// 设备地址
	private String devicename;// 设备名称

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
}
