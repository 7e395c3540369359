/*
 * Callback with a single no-argument method, named for dialog confirmation.
 */
package com.pridalia.imobpay.inteface;

public interface DialogListener {
	public void getConfirm();
}
