/*
 * Checks each edit against the text it would produce. It rejects the edit with an empty string,
 * accepts it unchanged with null, or, for typing at the end, returns the typed digits plus any
 * slash needed. Validation skips slashes and counts digits only.
 */
package com.pridalia.imobpay.tools;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 信用卡有效期输入过滤：只收数字，按 MM/YY 排版（月份两位后自动补“/”），
 * 月份须为 01-12，最多四位数字，即最长 5 个字符。
 */
public class ExpiryFilter implements InputFilter {

	private static final int MAX_DIGITS = 4;

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String inserted = source.subSequence(start, end).toString();
		if (inserted.length() == 0) {
			// 删除字符，直接放行
			return null;
		}
		String prefix = dest.subSequence(0, dstart).toString();
		String suffix = dest.subSequence(dend, dest.length()).toString();
		// The text as it would read after this edit, which is what gets validated.
		String whole = prefix + inserted + suffix;

		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < whole.length(); i++) {
			char c = whole.charAt(i);
			if (Character.isDigit(c)) {
				digits.append(c);
			} else if (c != '/') {
				return "";// 非数字
			}
		}
		// Example: a first digit "2" fails the month check, the digits "13" fail as month 13, and
		// a fifth digit goes over the limit.
		if (digits.length() > MAX_DIGITS || !isMonthValid(digits)) {
			return "";
		}

		// 在末尾输入时重新排版，返回新增部分（包括需要补上的“/”）
		String formatted = format(digits);
		// Example: with "1" shown, typing "2" gives whole "12" and formatted "12/", so "2/" is
		// returned and the slash appears; with "12/" shown, typing "3" returns just "3".
		if (suffix.length() == 0 && formatted.startsWith(prefix)) {
			return formatted.substring(prefix.length());
		}
		// Edits made elsewhere in the text are accepted as typed, and no slash is inserted.
		return null;
	}

	/** 月份第一位只能是 0 或 1，两位时须在 01-12 之间 */
	private boolean isMonthValid(CharSequence digits) {
		if (digits.length() >= 1) {
			char first = digits.charAt(0);
			if (first != '0' && first != '1') {
				return false;
			}
		}
		if (digits.length() >= 2) {
			// Parsing cannot fail here because the loop above collected digits only.
			int month = Integer.parseInt(digits.subSequence(0, 2).toString());
			if (month < 1 || month > 12) {
				return false;
			}
		}
		return true;
	}

	/** 数字排成 M、MM/、MM/Y、MM/YY */
	private String format(CharSequence digits) {
		if (digits.length() < 2) {
			return digits.toString();
		}
		return digits.subSequence(0, 2) + "/" + digits.subSequence(2, digits.length());
	}
}
