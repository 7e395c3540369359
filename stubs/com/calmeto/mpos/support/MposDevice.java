/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

import java.util.Date;

/**
 * 已连接的机具
 */
public interface MposDevice {

	MposLCD getLCD();

	MposStore getStore();

	MPosCardReader getMposCardReader();

	MposPrinter getPrinter();

	boolean hasPrinter();

	/** 断开机具 */
	void disconnect();

	boolean isAlive();

	void destory();

	/** 取流水号并把机具里的流水号加一 */
	int getIncreaseFlowNo();

	Date getDeviceDate();

	void setDeviceDate(Date date);

	boolean loadMasterKey(byte[] masterKey, byte[] checkValue);

	byte[] loadMasterKey(byte[] masterKey);

	boolean loadWorkingKey(MposWorkingKeyType keyType, byte[] keyPart1, byte[] keyPart2);

	void addParameter(DeviceParamter param, String value);

	String getParameter(DeviceParamter param);

	boolean addICCParameter(byte[] aid);

	boolean addPulbicKey(byte[] rid, byte[] pulbicKey);

	boolean clearAllAID();

	boolean clearAllCAPublicKey(byte[] mask);

	byte[] calMac(byte[] data);

	String getDeviceSn();
}
