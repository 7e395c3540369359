/*
 * Mutable key/value pair: the key is fixed at construction and only the value can be replaced.
 */
package com.pridalia.imobpay.bean;

/**
 * 请求报文中的一个参数：键和值。
 * 作为属性（报文根节点的属性）或参数（报文的子节点）放入请求列表，
 * 由 XmlParse 组装成请求报文。
 */
public class Param {

	private String key;
	private String value;

	public Param(String key) {
		// A key alone gets an empty value, not null, so toString gives "key=" rather than
		// "key=null".
		this(key, "");
	}

	public Param(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Example: key amount and value 100 give amount=100.
		return key + "=" + value;
	}
}
