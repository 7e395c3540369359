/*
 * Holds a static phone number check; the pattern is compiled once and reused by every call.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import java.util.regex.Pattern;

/**
 * 红包模块的工具方法
 */
public class RedEnvelope_Util {

	/** 11位手机号：1开头，第二位3-9，后面9位数字 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 检查是否是有效的11位手机号
	 * 
	 * @param phone
	 *            输入的手机号
	 * @return 有效返回true
	 */
	public static boolean checkPhone(String phone) {
		if (phone == null) {
			return false;
		}
		// Spaces around the input are trimmed first, so a valid 11-digit number with a space on
		// either side passes.
		return PHONE.matcher(phone.trim()).matches();
	}
}
