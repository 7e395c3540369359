/*
 * mPOS 框架的替身（stand-in）：加载驱动的宿主框架的接口，只有 IC159 驱动用到的成员。
 */
package com.calmeto.mpos.support;

/**
 * 工作密钥类型
 */
public enum MposWorkingKeyType {
	PIN_KEY, MAC_KEY
}
