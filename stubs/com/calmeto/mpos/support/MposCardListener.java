/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 读卡过程的回调
 */
public interface MposCardListener {

	/** 提示刷卡 */
	void notifyReadCard();

	/** 提示输密码 */
	void notifyPinInput();

	/** 读卡、输密码完成 */
	void inputPinSuccess(MposCardInfo cardInfo);

	void cancelReadCard();

	void cancelPinInput();

	void failReadCard();
}
