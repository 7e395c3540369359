/*
 * Callback taking one untyped Object, named for requesting data from a fragment.
 */
package com.pridalia.imobpay.inteface;

public interface FragmentListener {
	public void doDataRequest(Object dataObj);
}
