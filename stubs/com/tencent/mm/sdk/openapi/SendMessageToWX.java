/*
 * A stand-in for the chat app's "send a message" request (SendMessageToWX.Req): only the members
 * the app uses.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** send to a chat with one friend */
		public static final int WXSceneSession = 0;
		/** post to the friends' timeline */
		public static final int WXSceneTimeline = 1;

		public int scene;
		public String transaction;
		public WXMediaMessage message;
	}
}
