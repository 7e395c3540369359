/*
 * 读卡器SDK的替身（stand-in）：音频口读卡器（FSK 键盘刷卡器、音频设备）的过程回调。
 */
package com.elvotro.protol.android;

public interface CommandStateChangedListener {

	void OnCheckCRCErr();

	void OnConnectErr();

	void OnDevicePlug();

	void OnDevicePresent();

	void OnDeviceUnPlug();

	void OnDeviceUnPresent();

	void onError(int code, String msg);

	void OnKeyError();

	void onICWaitingOper();

	void onWaitingOper();

	void OnNoAck();

	void OnPrinting();

	void OnTimeout();

	void OnWaitingcard();

	void OnWaitingPin();

	void OnWaitingOper();

	void onGetKsn(String ksn);

	void onGetCardNo(String cardNo);
}
