/*
 * A stand-in for the chat app's sharing entry (WXAPIFactory). The object it hands out answers as
 * the other app would: the other app counts as installed when the setting
 * pridalia.wechat.installed (a system property) is "true"; then registerApp succeeds and sendReq
 * takes a text message from a registered app, keeps it as the last message received and logs
 * it. When the other app is not installed, both answer false and nothing is kept.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";
	private static final String INSTALLED_PROPERTY = "pridalia.wechat.installed";

	/** the last message the other app took, null while none */
	private static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	/** The last message the other app took (what a person would see arrive there), or null. */
	public static synchronized SendMessageToWX.Req getLastReq() {
		return lastReq;
	}

	private static boolean installed() {
		return "true".equalsIgnoreCase(System.getProperty(INSTALLED_PROPERTY, "false").trim());
	}

	private static class Api implements IWXAPI {
		private final String appId;
		private String registeredId;

		Api(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String id) {
			if (!installed() || id == null) {
				return false;
			}
			registeredId = id;
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (!installed() || registeredId == null || !registeredId.equals(appId)) {
				return false;
			}
			if (req == null || req.message == null
					|| !(req.message.mediaObject instanceof WXTextObject)
					|| ((WXTextObject) req.message.mediaObject).text == null) {
				return false;
			}
			synchronized (WXAPIFactory.class) {
				lastReq = req;
			}
			Log.i(TAG, (req.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
					+ " <- " + ((WXTextObject) req.message.mediaObject).text);
			return true;
		}
	}
}
