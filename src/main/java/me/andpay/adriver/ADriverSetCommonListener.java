/*
 * Callbacks signalling that the card reader has connected or disconnected.
 */
package me.andpay.adriver;

public interface ADriverSetCommonListener {
	
	public void onDeviceConnect();
	
	public void onDeviceDisConnect();

}
