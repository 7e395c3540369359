/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 机具的读卡器
 */
public interface MPosCardReader {

	/** 读卡并输密码，amount 为分，结果经 listener 回调 */
	void readCard(long amount, int pinLengthMin, MposCardListener listener);

	/** 取消读卡 */
	void cancel();

	/** IC 卡二次授权（回写） */
	void emvSecondIssuance(String cardNo, byte[] data136, byte[] data138, byte[] data104);

	void setInputPinMsg(String msg);

	void setReadCardMsg(String msg);
}
