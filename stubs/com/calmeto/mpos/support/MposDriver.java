/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 机具驱动：负责搜索、连接机具
 */
public interface MposDriver {

	boolean initDriver();

	/** 按地址连接机具，结果经 listener 回调 */
	void connectionDevice(String address, MposDeviceEventListener listener);

	/** 经音频口连接机具 */
	void connectionDeviceByAudio(MposDeviceEventListener listener);

	void stopSearchDevices();

	void closeDevice();

	MposDevice getCurrentDevice();
}
