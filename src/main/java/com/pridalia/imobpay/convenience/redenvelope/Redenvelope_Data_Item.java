/*
 * Serializable wrapper for a string-keyed map, passed between screens under the "DataItem" extra.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import java.io.Serializable;
import java.util.HashMap;

public class Redenvelope_Data_Item implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Values must also be serializable for the item to pass through an Intent.
	 */
	public HashMap<String, Object> map = new HashMap<String, Object>();
}
