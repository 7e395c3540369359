/*
 * String codes naming which key is loaded: main, track, PIN or MAC key.
 */
package me.andpay.adriver.constant;

public class ADriverKeyTypes {

	public final static String KEY_TYPE_MAIN_KEY = "0";
	
	public final static String KEY_TYPE_TRACK_KEY = "1";
	
	public final static String KEY_TYPE_PIN_KEY = "2";
	
	public final static String KEY_TYPE_MAC_KEY = "3";
	
}
