/*
 * String codes for the reader's communication mode: Bluetooth or audio.
 */
package me.andpay.adriver.constant;

public class ADriverCommMode {

	public final static String COMM_MODE_BLUE = "0";
	
	public final static String COMM_MODE_AUIDO = "1";
	
}
