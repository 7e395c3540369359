/*
 * Converts amounts between yuan text, the grouped display form and zero-padded cent strings using
 * BigDecimal, so no floating-point rounding enters. parseYuan strips symbols and sign for
 * EncodeFormat and encodeToPost, and group renders the display text for both formatters.
 * encodeForSwiper reuses encodeToPost when its input is not pure digits.
 */
package com.pridalia.iacquier.sdk.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额的显示与上送格式转换。
 * 显示格式：“￥1,234.50”（元，千分位，至少两位小数）；
 * 上送格式：12 位数字的分，左补 0，如 1234.50 元为 "000000123450"；
 * 服务端返回的金额（订单金额、余额等）为分。
 */
public class MoneyEncoder {

	private static final String YUAN = "￥";
	private static final int POST_LENGTH = 12;

	/**
	 * 把输入的元金额（可带 ￥ 和千分位逗号）格式化为显示格式，
	 * 小数超过两位时保留原有位数，以便界面判断“金额单位过小”；无法识别的输入视为 0
	 */
	public static String EncodeFormat(String yuan) {
		BigDecimal value = parseYuan(yuan);
		if (value == null) {
			value = BigDecimal.ZERO;
		}
		// Only scales below 2 are raised: "12.5" shows as ￥12.50, while "1.234" stays ￥1.234.
		if (value.scale() < 2) {
			value = value.setScale(2);
		}
		return YUAN + group(value);
	}

	/**
	 * 把分金额（服务端格式，可带前导 0）转为显示格式，如 "000000123450" 为 "￥1,234.50"；
	 * 空值为 "￥0.00"，不是数字时原样返回
	 */
	public static String decodeFormat(String fen) {
		if (fen == null || fen.trim().length() == 0) {
			return YUAN + "0.00";
		}
		BigInteger cents;
		try {
			cents = new BigInteger(fen.trim());
		} catch (NumberFormatException e) {
			return fen;
		}
		// The cents become the unscaled value at scale 2: 123450 is 1234.50.
		return YUAN + group(new BigDecimal(cents, 2));
	}

	/**
	 * 把元金额（输入文字或显示格式）转为上送格式的 12 位分；
	 * 已是 12 位数字的上送格式（如服务端返回的订单金额）原样返回；无法识别的输入视为 0
	 */
	public static String encodeToPost(String yuan) {
		if (yuan != null && yuan.trim().length() == POST_LENGTH
				&& yuan.trim().matches("[0-9]+")) {
			return yuan.trim();
		}
		BigDecimal value = parseYuan(yuan);
		if (value == null) {
			value = BigDecimal.ZERO;
		}
		// Example: "1,234.567" becomes 123456.7, rounds half-up to 123457 and is sent as
		// "000000123457".
		long cents = value.movePointRight(2).setScale(0, RoundingMode.HALF_UP)
				.longValue();
		return pad(Long.toString(Math.abs(cents)), POST_LENGTH);
	}

	/**
	 * 把分金额转为刷卡器显示用的金额：去掉前导 0 的分，至少 3 位（"000" 即 0.00 元）
	 */
	public static String encodeForSwiper(String fen) {
		String digits = fen == null ? "" : fen.trim();
		if (digits.startsWith("-")) {
			digits = digits.substring(1);
		}
		// Example: "￥12.30" becomes "000000001230", then loses its zeros to give "1230"; "0"
		// strips to empty and pads to "000".
		if (!digits.matches("[0-9]*")) {
			// 带 ￥ 或小数点的是元金额
			digits = encodeToPost(digits);
		}
		int i = 0;
		while (i < digits.length() && digits.charAt(i) == '0') {
			i++;
		}
		return pad(digits.substring(i), 3);
	}

	/**
	 * 解析元金额，去掉 ￥、千分位逗号、“元”和空白；无法解析时返回 null
	 */
	private static BigDecimal parseYuan(String yuan) {
		if (yuan == null) {
			return null;
		}
		String text = yuan.replace(YUAN, "").replace("¥", "").replace(",", "")
				.replace("元", "").trim();
		if (text.length() == 0) {
			return null;
		}
		try {
			BigDecimal value = new BigDecimal(text);
			// Negative amounts are made positive, so every caller sees a non-negative value.
			return value.signum() < 0 ? value.negate() : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 整数部分加千分位，保留 value 的小数位
	 */
	private static String group(BigDecimal value) {
		// The pattern gets one 0 per fractional digit, e.g. scale 3 gives "#,##0.000", so no
		// fractional digit is rounded away.
		StringBuilder pattern = new StringBuilder("#,##0");
		if (value.scale() > 0) {
			pattern.append('.');
			for (int i = 0; i < value.scale(); i++) {
				pattern.append('0');
			}
		}
		DecimalFormat format = new DecimalFormat(pattern.toString(),
				DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}

	private static String pad(String digits, int length) {
		StringBuilder sb = new StringBuilder();
		// Input longer than length is returned whole, never cut.
		for (int i = digits.length(); i < length; i++) {
			sb.append('0');
		}
		return sb.append(digits).toString();
	}
}
