/*
 * 读卡器SDK的替身（stand-in）：SDK 的数据转换工具类。
 * 只写了应用调用到的方法，转换都是真的做。
 */
package com.elvotro.android.ftf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组从 offset 起取 len 个字节转成大写十六进制字符串
	 */
	public static String BinToHex(byte[] data, int offset, int len) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = offset; i < offset + len && i < data.length; i++) {
			sb.append(HEX[(data[i] >> 4) & 0x0F]);
			sb.append(HEX[data[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组（奇数长度时末尾补 F）
	 */
	public static byte[] HexToBin(String hex) {
		if (hex == null)
			return new byte[0];
		String s = hex.replaceAll("\\s", "");
		if (s.length() % 2 != 0)
			s = s + "F";
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("不是十六进制字符串: " + hex);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] hexStringToByteArray(String hex) {
		return HexToBin(hex);
	}

	/**
	 * 二进制位串（如 "10000011"）转整数
	 */
	public static int binaryStr2Byte(String bits) {
		int v = 0;
		for (int i = 0; i < bits.length(); i++) {
			char c = bits.charAt(i);
			if (c != '0' && c != '1')
				throw new IllegalArgumentException("不是二进制位串: " + bits);
			v = (v << 1) | (c - '0');
		}
		return v;
	}

	/**
	 * BCD 码转数字串，去掉末尾的 F 填充
	 */
	public static String BcdToString(byte[] bcd) {
		if (bcd == null)
			return "";
		String s = BinToHex(bcd, 0, bcd.length);
		int end = s.length();
		while (end > 0 && s.charAt(end - 1) == 'F')
			end--;
		return s.substring(0, end);
	}

	/**
	 * 当前日期 yyMMdd
	 */
	public static String getCurrentDateYY() {
		return new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
	}

	/**
	 * 当前时间 HHmmss
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
	}
}
