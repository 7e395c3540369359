/*
 * A stand-in for the chat app's text content of a shared message (WXTextObject).
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {

	public String text;
}
