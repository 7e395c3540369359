/*
 * Holds one TLV element as three hex strings and rebuilds its bytes on demand. toByteArray decodes
 * tag, length and value and joins them in that order, and toString joins the hex strings the same
 * way. len is stored as given and is not derived from value, so changing one through a setter
 * leaves the other unchanged.
 */
package com.elvotro.protol.android.icdata;

import com.elvotro.android.ftf.Util;

public class TlvData {
	private String tag;
	private String len;
	private String value;

	public TlvData(String tag, String len, String value) {
		this.tag = tag;
		this.len = len;
		this.value = value;
	}

	public byte[] toByteArray() {
		byte[] _tag = Util.hexStringToByteArray(tag);
		byte[] _len = Util.hexStringToByteArray(len);
		byte[] _value = Util.hexStringToByteArray(value);
		byte[] rs = new byte[_tag.length + _len.length + _value.length];
		System.arraycopy(_tag, 0, rs, 0, _tag.length);
		System.arraycopy(_len, 0, rs, _tag.length, _len.length);
		System.arraycopy(_value, 0, rs, _len.length + _tag.length,
				_value.length);
		return rs;
	}

	public byte[] valueToByteArray() {
		return Util.hexStringToByteArray(value);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return tag + len + value;
	}

	public String testToString() {
		return "tag: " + tag + ", len: " + len + ", value: " + value;
	}

}
