/*
 * Reports whether a string is null or made only of characters that Character.isWhitespace accepts,
 * so "" counts as blank.
 */
package com.pridalia.iacquier.sdk.utils;

public class StringUtils {

	/**
	 * 字符串为 null、空串或只含空白字符时返回 true
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
