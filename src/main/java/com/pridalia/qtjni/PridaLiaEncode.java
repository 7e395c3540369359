package com.pridalia.qtjni;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 密码加密：登录/支付密码与银行卡密码在上送前做单向编码（SHA-256，十六进制），
 * 服务端保存并比对编码结果，不接触明文。
 * 登录/支付密码以用户手机号为盐，卡密码以订单号为盐，同一密码在不同用户、不同订单下编码不同。
 */
public class PridaLiaEncode {

	/**
	 * 编码用户密码
	 *
	 * @param password  明文密码
	 * @param phone     用户手机号
	 * @param upperCase 为 true 时输出大写十六进制，否则小写
	 */
	public static String encryptUserPwd(String password, String phone, boolean upperCase) {
		return sha256("user:" + nonNull(phone) + ":" + nonNull(password), upperCase);
	}

	/**
	 * 编码银行卡密码
	 *
	 * @param orderId   订单号
	 * @param cardPwd   明文卡密码
	 * @param upperCase 为 true 时输出大写十六进制，否则小写
	 */
	public static String encryptCardPwd(String orderId, String cardPwd, boolean upperCase) {
		return sha256("card:" + nonNull(orderId) + ":" + nonNull(cardPwd), upperCase);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static String sha256(String text, boolean upperCase) {
		try {
			byte[] md = MessageDigest.getInstance("SHA-256").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(md.length * 2);
			for (byte b : md) {
				sb.append(String.format(Locale.US, upperCase ? "%02X" : "%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
