/*
 * Converts between Date and the text forms used by the server and the screens. Parsing picks a
 * pattern from the shape of the input and then parses strictly. Formatting goes through one
 * private helper that turns a null date into an empty string.
 */
package com.pridalia.imobpay.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与文字的转换。服务端的时间为 yyyyMMddHHmmss（或日期 yyyyMMdd）。
 */
public class DateUtil {

	/**
	 * 把服务端的时间文字转为日期：支持 yyyyMMddHHmmss、yyyyMMdd、yyyy-MM-dd HH:mm:ss、yyyy-MM-dd；
	 * 无法识别时返回 null
	 */
	public static Date StrToDate(String str) {
		if (str == null) {
			return null;
		}
		str = str.trim();
		String pattern;
		// The text is trimmed first, so surrounding spaces are accepted; an eight-digit string is
		// then read as yyyyMMdd and a fourteen-digit one as yyyyMMddHHmmss.
		if (str.matches("\\d{14}")) {
			pattern = "yyyyMMddHHmmss";
		} else if (str.matches("\\d{8}")) {
			pattern = "yyyyMMdd";
		} else if (str.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
			pattern = "yyyy-MM-dd HH:mm:ss";
		} else if (str.matches("\\d{4}-\\d{2}-\\d{2}")) {
			pattern = "yyyy-MM-dd";
		} else {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		// Strict parsing rejects out-of-range fields, so a month of 13 returns null instead of
		// rolling into the next year.
		format.setLenient(false);
		try {
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 日期转为 yyyy-MM-dd HH:mm:ss 显示，日期为 null 时为空串
	 */
	public static String DateToString(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 日期转为 yyyy-MM-dd 显示，日期为 null 时为空串
	 */
	public static String DateToShortStr(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 日期转为 yyyyMMddHHmmss，用于文件命名
	 */
	public static String DateToStr(Date date) {
		return format(date, "yyyyMMddHHmmss");
	}

	/**
	 * 日期转为 yyyyMMddHHmmssSSS，用于头像文件命名（同一秒内多次保存也不重名）
	 */
	public static String DateToStrForICO(Date date) {
		return format(date, "yyyyMMddHHmmssSSS");
	}

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; times
		// are shown in the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
