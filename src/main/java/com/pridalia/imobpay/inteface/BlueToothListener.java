/*
 * Callback with one string parameter, named for passing a Bluetooth MAC.
 */
package com.pridalia.imobpay.inteface;

public interface BlueToothListener {
	public void getBlueToothMac(String Sbanch);
}
