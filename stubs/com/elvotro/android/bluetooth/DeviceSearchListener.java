/*
 * 读卡器SDK的替身（stand-in）：蓝牙搜索的回调。
 */
package com.elvotro.android.bluetooth;

public interface DeviceSearchListener {

	/** 搜到一台设备 */
	void discoverOneDevice(DeviceInfo device);

	/** 搜索结束 */
	void discoverComplete();

	/** 已连接的设备断开 */
	void disConnected();
}
