/*
 * A stand-in for the chat app's sharing interface (IWXAPI): only the calls the app makes.
 * WXAPIFactory hands out the object that answers as the other app would.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Registers this app with the other app; false when the other app is not installed. */
	boolean registerApp(String appId);

	/**
	 * Hands a message to the other app; true when the other app took it (it is installed, this
	 * app was registered under the same id and the message holds a text).
	 */
	boolean sendReq(SendMessageToWX.Req req);
}
