/*
 * 读卡器SDK的替身（stand-in）：SDK 的日志类，写到 android.util.Log。
 * debug 级别只在 setDebug(true) 之后输出。
 */
package com.elvotro.android.lib;

import android.util.Log;

public class Logger {

	private final String tag;

	private boolean debug = false;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void info(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void debug(String msg) {
		if (debug)
			Log.d(tag, String.valueOf(msg));
	}

	public void error(String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
