/*
 * Single-method callback handing one untyped object back to its implementer.
 */
package com.pridalia.imobpay.view;

public interface DialogListener {
	public void refreshActivity(Object object);
}
