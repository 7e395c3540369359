/*
 * 读卡器SDK的替身（stand-in）：音频口读卡器的两种通讯方式。
 */
package com.elvotro.android.data;

public enum CommandType {
	/** FSK 调制的键盘刷卡器 */
	FSKTYPE,
	/** F2F 编码的刷卡头 */
	F2FTYPE
}
