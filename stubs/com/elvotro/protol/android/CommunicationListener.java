/*
 * 读卡器SDK的替身（stand-in）：蓝牙读卡器（BLECommandController）的过程回调。
 */
package com.elvotro.protol.android;

public interface CommunicationListener {

	/** 操作超时 */
	void onTimeout();

	/** 出错，code 为 -200 表示蓝牙连接断开 */
	void onError(int code, String msg);

	/** 等待刷卡 */
	void onWaitingcard();

	/** 等待输入密码 */
	void onWaitingPin();

	/** 等待用户操作 */
	void onWaitingOper();

	/** 等待刷卡或插入 IC 卡 */
	void onICWaitingOper();

	/** 设备屏幕显示的信息 */
	void onShowMessage(String message);
}
