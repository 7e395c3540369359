/*
 * Result of opening the device; adds the device's ksn to the common result fields.
 */
package me.andpay.adriver.model;

public class ADriverOpenDivceResult extends ADriverResult {

	private String ksn;

	public String getKsn() {
		return ksn;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
	
}
