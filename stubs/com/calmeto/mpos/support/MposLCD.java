/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 机具屏幕
 */
public interface MposLCD {

	void clear();

	void showMesg(String message, int displayMode);
}
