/*
 * Maps a bank code to a short name and an icon by cutting the input down to a three-digit code and
 * searching a fixed table. selectIcoid and selectshortname share findBank and differ only in what
 * they return when nothing matches: a default icon, or the caller's name text.
 */
package com.pridalia.imobpay.tools;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 按银行代码取银行的简称和图标。
 * 银行代码取人行支付系统行号的前三位（如 102 工商银行）；
 * 也接受 8 位的发卡机构代码（如 01020000，第 2~4 位即银行代码）和 12 位的支行行号。
 */
public class BanksUtils {

	/** 银行代码、简称、图标 */
	private static final Object[][] BANKS = {
			{ "102", "工商银行", R.drawable.bank_icbc },
			{ "103", "农业银行", R.drawable.bank_abc },
			{ "104", "中国银行", R.drawable.bank_boc },
			{ "105", "建设银行", R.drawable.bank_ccb },
			{ "301", "交通银行", R.drawable.bank_bocom },
			{ "302", "中信银行", R.drawable.bank_citic },
			{ "303", "光大银行", R.drawable.bank_ceb },
			{ "304", "华夏银行", R.drawable.bank_hxb },
			{ "305", "民生银行", R.drawable.bank_cmbc },
			{ "306", "广发银行", R.drawable.bank_cgb },
			{ "307", "平安银行", R.drawable.bank_pab },
			{ "308", "招商银行", R.drawable.bank_cmb },
			{ "309", "兴业银行", R.drawable.bank_cib },
			{ "310", "浦发银行", R.drawable.bank_spdb },
			{ "403", "邮储银行", R.drawable.bank_psbc },
			// 邮储银行的发卡机构代码是 01000000
			{ "100", "邮储银行", R.drawable.bank_psbc } };

	/**
	 * 取银行图标，未知的银行用默认图标
	 */
	public static int selectIcoid(String bankId) {
		Object[] bank = findBank(bankId);
		if (bank == null) {
			return R.drawable.bank_default;
		}
		return (Integer) bank[2];
	}

	/**
	 * 取银行简称，未知的银行用传入的银行名称
	 */
	public static String selectshortname(String bankId, String bankName) {
		Object[] bank = findBank(bankId);
		if (bank != null) {
			return (String) bank[1];
		}
		// A null fallback name becomes an empty string, so this method does not return null.
		return bankName == null ? "" : bankName;
	}

	private static Object[] findBank(String bankId) {
		if (bankId == null) {
			return null;
		}
		String code = bankId.trim();
		// Codes shorter than three characters, or with any non-digit, are rejected before slicing.
		if (code.length() < 3 || !code.matches("[0-9]+")) {
			return null;
		}
		// Example: "01020000" has eight digits and a leading 0, so characters 1 to 3 give "102"; a
		// twelve-digit number such as "308000000000" takes its first three, "308".
		if (code.length() == 8 && code.startsWith("0")) {
			// 发卡机构代码：0 + 银行代码 + 地区码
			code = code.substring(1, 4);
		} else {
			code = code.substring(0, 3);
		}
		// The first matching row wins; "100" and "403" both lead to the same bank.
		for (Object[] bank : BANKS) {
			if (bank[0].equals(code)) {
				return bank;
			}
		}
		return null;
	}
}
