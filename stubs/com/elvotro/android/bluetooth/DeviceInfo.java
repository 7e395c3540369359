/*
 * 读卡器SDK的替身（stand-in）：搜索到的蓝牙设备。
 */
package com.elvotro.android.bluetooth;

public class DeviceInfo {

	/** 蓝牙名称 */
	public String name;

	/** 蓝牙地址 */
	public String identifier;

	public DeviceInfo(String name, String identifier) {
		this.name = name;
		this.identifier = identifier;
	}
}
