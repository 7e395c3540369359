/*
 * 读卡器SDK的替身（stand-in）：刷卡解码失败的原因。
 */
package com.elvotro.cswiper4;

public enum DecodeResult {
	/** 刷卡失败（磁道数据读不出），请重新刷卡 */
	DECODE_SWIPE_FAIL
}
