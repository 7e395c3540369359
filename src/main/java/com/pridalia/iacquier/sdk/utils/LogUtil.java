/*
 * Writes info messages under one fixed tag only while the static switch is set; it stays on until
 * setLogdebug(false), and null prints as "null".
 */
package com.pridalia.iacquier.sdk.utils;

import android.util.Log;

/**
 * 刷卡器与交易流程的调试日志，由 setLogdebug 开关控制。
 */
public class LogUtil {

	private static final String TAG = "iacquier";
	private static boolean logdebug = true;

	public static void setLogdebug(boolean debug) {
		logdebug = debug;
	}

	public static void printInfo(String msg) {
		if (logdebug) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
}
