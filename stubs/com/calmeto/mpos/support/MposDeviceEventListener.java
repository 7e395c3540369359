/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 机具连接的回调
 */
public interface MposDeviceEventListener {

	void success(MposDevice device);

	void fail(String message);

	void closed();
}
