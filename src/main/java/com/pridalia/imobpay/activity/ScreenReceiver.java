/*
 * Tracks whether the screen is on from ACTION_SCREEN_ON and ACTION_SCREEN_OFF broadcasts, and logs
 * each received action with the result.
 */
package com.pridalia.imobpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalia.imobpay.tools.LOG;

/**
 * 屏幕点亮/关闭的广播接收者，记录屏幕当前是否点亮。
 */
public class ScreenReceiver extends BroadcastReceiver {

	/**
	 * Assumed on until the first broadcast arrives; other actions leave it unchanged.
	 */
	private boolean screenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			screenOn = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			screenOn = false;
		}
		LOG.showLog("ScreenReceiver", action + " screenOn=" + screenOn);
	}

	public boolean isScreenOn() {
		return screenOn;
	}
}
