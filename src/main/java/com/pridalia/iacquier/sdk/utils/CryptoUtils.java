/*
 * Hands out one shared object (getInstance) that formats the current date and time, issues the
 * six-digit transaction serial number, computes MD5 digests and parses hex text into bytes.
 * getTransLogNo, setTransLogNo and setTransLogUpdate share the counter, the hold flag and the
 * holding thread. All three lock on the instance, so a hold started by one thread and ended by
 * another thread's read stays consistent.
 */
package com.pridalia.iacquier.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 交易公共数据：交易日期、交易时间、交易流水号，以及摘要与十六进制转换。
 *
 * 流水号为 6 位数字，进程启动后从 000001 开始，每取一次前进一个（999999 之后回到 000001）；
 * setTransLogNo 恢复上次保存的流水号，之后取到的是它的下一个。
 * 刷卡时，刷卡线程取一个流水号作为刷卡器的随机数，随即 setTransLogUpdate(false) 保持住它：
 * 保持期间取到的都是这个号码，这样同一次刷卡的交易请求带的是同一个流水号；
 * 保持在另一个线程（界面取号放入请求）取到它之后结束，或在 setTransLogUpdate(true) 时结束。
 */
public class CryptoUtils {

	/**
	 * Highest serial: getTransLogNo wraps to 1 after it, so 0 is never returned.
	 */
	private static final long MAX_TRANS_LOG_NO = 999999;

	private static CryptoUtils instance;

	/** 最近一次发出的流水号，0 表示本进程还未发出 */
	private long transLogNo = 0;
	/** 为 false 时流水号保持不变 */
	private boolean transLogUpdate = true;
	/** 保持流水号的线程 */
	private Thread holdThread;

	private CryptoUtils() {
	}

	public static synchronized CryptoUtils getInstance() {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	/**
	 * 交易日期 yyyyMMdd
	 */
	public String getTransDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	/**
	 * 交易时间 HHmmss
	 */
	public String getTransTime() {
		return new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 取流水号（6 位，左补 0）
	 */
	public synchronized String getTransLogNo() {
		// A zero counter advances even while held, so the first read returns 000001; from 999999
		// the next read gives 000001.
		if (transLogUpdate || transLogNo == 0) {
			transLogNo = transLogNo >= MAX_TRANS_LOG_NO ? 1 : transLogNo + 1;
		} else if (Thread.currentThread() != holdThread) {
			// 保持的号码已交给发送请求的一方，之后恢复前进
			transLogUpdate = true;
			// The other thread's read still returns the held number; only reads after it advance.
			holdThread = null;
		}
		return String.format(Locale.US, "%06d", transLogNo);
	}

	/**
	 * 恢复流水号（上次已使用的号码），下一次取到的是它的下一个
	 */
	public synchronized void setTransLogNo(long transLogNo) {
		// Out-of-range values reset to 0, e.g. setTransLogNo(1000000) makes the next read 000001.
		if (transLogNo < 0 || transLogNo > MAX_TRANS_LOG_NO) {
			transLogNo = 0;
		}
		this.transLogNo = transLogNo;
	}

	/**
	 * false：保持当前流水号不再前进；true：恢复前进
	 */
	public synchronized void setTransLogUpdate(boolean update) {
		transLogUpdate = update;
		// Reads from the holding thread itself keep returning the held number without ending the
		// hold.
		holdThread = update ? null : Thread.currentThread();
	}

	/**
	 * 数据摘要（MD5，大写十六进制），用作图片等上传数据的签名
	 */
	public String EncodeDigest(byte[] data) {
		if (data == null) {
			data = new byte[0];
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(data);
			StringBuilder sb = new StringBuilder(md.length * 2);
			for (byte b : md) {
				// Masking with 0xFF keeps negative bytes from sign-extending, so each byte gives
				// exactly two digits and the result has 32 characters.
				sb.append(String.format(Locale.US, "%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 把十六进制文字的字节（如 "1A2B".getBytes()）转成对应的二进制字节，长度减半
	 */
	public byte[] bytesToHex(byte[] hexText) {
		// An odd trailing character is dropped: "1A2" gives the single byte 0x1A.
		int len = hexText.length / 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			int high = Character.digit(hexText[2 * i], 16);
			int low = Character.digit(hexText[2 * i + 1], 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("not a hex digit at " + (2 * i));
			}
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}
}
