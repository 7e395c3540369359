package com.pridalia.imobpay.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 显示用的文字处理：卡号、证件号、手机号、姓名的掩码，文字截断，价格格式。
 */
public class StringUnit {

	/**
	 * 保留前 head 位和后 tail 位，中间的每个字符换成 *
	 */
	private static String mask(String s, int head, int tail) {
		if (s == null) {
			return "";
		}
		s = s.trim();
		if (s.length() <= head + tail) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.substring(0, head));
		for (int i = head; i < s.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(s.length() - tail)).toString();
	}

	/**
	 * 银行卡号掩码：前 4 位 + **** + 后 4 位，如 6222****1234
	 */
	public static String cardJiaMi(String cardNo) {
		if (cardNo == null) {
			return "";
		}
		cardNo = cardNo.replace(" ", "").trim();
		if (cardNo.length() <= 8) {
			return mask(cardNo, 0, Math.min(4, cardNo.length()));
		}
		return cardNo.substring(0, 4) + "****" + cardNo.substring(cardNo.length() - 4);
	}

	/**
	 * 证件号（及营业执照号等）掩码：保留前 3 位和后 4 位；较短的只保留首尾各一位
	 */
	public static String certPidJiaMi(String certPid) {
		if (certPid == null) {
			return "";
		}
		certPid = certPid.trim();
		if (certPid.length() > 7) {
			return mask(certPid, 3, 4);
		}
		return mask(certPid, 1, 1);
	}

	/**
	 * 手机号掩码：前 3 位 + **** + 后 4 位，如 138****1234
	 */
	public static String phoneJiaMi(String phone) {
		if (phone == null) {
			return "";
		}
		phone = phone.trim();
		if (phone.length() >= 11) {
			return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
		}
		return mask(phone, Math.min(3, phone.length() / 3), Math.min(4, phone.length() / 3));
	}

	/**
	 * 姓名掩码：只显示最后一个字，如 张三 显示为 *三
	 */
	public static String realNameJiaMi(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		if (name.length() <= 1) {
			return name;
		}
		return mask(name, 0, 1);
	}

	/**
	 * 文字超过 length 个字时截取前 length 个字并加 ...
	 */
	public static String lengthLimit(int length, String text) {
		if (text == null) {
			return "";
		}
		if (text.length() <= length) {
			return text;
		}
		return text.substring(0, length) + "...";
	}

	/**
	 * 价格显示：￥ 加两位小数，如 ￥12.50
	 */
	public static String formatPrice(double price) {
		return "￥" + formatPriceToString(price);
	}

	/**
	 * 价格文字：两位小数，如 12.50
	 */
	public static String formatPriceToString(double price) {
		return BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
