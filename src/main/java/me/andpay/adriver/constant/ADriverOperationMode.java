/*
 * Three-digit flags: the last digit is swipe, the middle digit is PIN, so "011" means both.
 */
package me.andpay.adriver.constant;

public class ADriverOperationMode {
	//0为未相应，1为相应
	public final static String OP_MODE_SWIPE = "001";
	
	public final static String OP_MODE_PASSWORD = "010";
	
	public final static String OP_MODE_SWIPE_AND_PASSWORD = "011";
	
}
