/*
 * Mutable holder for three int timing settings given to setDeviceParams: standby, power-off and
 * Bluetooth times. No unit or range is checked here, and any field left unset stays 0, Java's
 * default for int.
 */
package me.andpay.adriver.model;

public class ADriverDeviceParams {

	private int standyTime;
	
	private int offTime;
	
	private int bluetoothTime;

	public int getStandyTime() {
		return standyTime;
	}

	public void setStandyTime(int standyTime) {
		this.standyTime = standyTime;
	}

	public int getOffTime() {
		return offTime;
	}

	public void setOffTime(int offTime) {
		this.offTime = offTime;
	}

	public int getBluetoothTime() {
		return bluetoothTime;
	}

	public void setBluetoothTime(int bluetoothTime) {
		this.bluetoothTime = bluetoothTime;
	}
	
}
