/*
 * Writes info-level log lines tagged "imobpay" while the debug switch is on, and shows short
 * toasts. Toast requests from any thread are sent to the main thread, and each new toast cancels
 * the one still showing. makeToast also logs the message under the "toast" tag.
 */
package com.pridalia.imobpay.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 界面提示与调试日志。
 * showToast 可在任意线程调用，提示总是显示在主线程；showLog 只在调试开关打开时输出。
 */
public class LOG {

	private static final String TAG = "imobpay";
	/** 调试日志开关 */
	private static boolean logdebug = true;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** 当前显示的提示，新提示会替换它，避免提示排队 */
	private static Toast toast;

	public static void setLogdebug(boolean debug) {
		logdebug = debug;
	}

	public static void showLog(String msg) {
		showLog(TAG, msg);
	}

	public static void showLog(String tag, String msg) {
		if (logdebug) {
			// String.valueOf turns a null message into the text "null" instead of failing.
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * 在屏幕底部显示提示
	 */
	public static void showToast(Context context, String msg) {
		show(context, msg, Gravity.BOTTOM);
	}

	/**
	 * 显示提示，position 为 "up" 时显示在屏幕上方，否则在底部
	 */
	public static void showToast(Context context, String msg, String position) {
		show(context, msg, "up".equals(position) ? Gravity.TOP : Gravity.BOTTOM);
	}

	private static void show(final Context context, final String msg, final int gravity) {
		// Null or empty messages and a null context are ignored without any output.
		if (context == null || msg == null || msg.length() == 0) {
			return;
		}
		// On the main thread the toast is shown at once; otherwise it is posted there, since a
		// toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			makeToast(context, msg, gravity);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					makeToast(context, msg, gravity);
				}
			});
		}
	}

	private static void makeToast(Context context, String msg, int gravity) {
		if (toast != null) {
			toast.cancel();
		}
		// The application context keeps the toast from holding on to an Activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		if (gravity == Gravity.TOP) {
			// Top placement centres the toast horizontally and offsets it 120 px down from the top
			// edge.
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 120);
		}
		toast.show();
		showLog("toast", msg);
	}
}
