/*
 * A stand-in for the chat app's shared message (WXMediaMessage): only the fields the app sets.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The content of the message (a WXTextObject for a text) */
	public Object mediaObject;
	public String title;
	public String description;
}
