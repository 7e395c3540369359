/*
 * Turns bitmaps into encoded bytes, either lossless PNG or JPEG at quality 80, and turns bytes
 * into upper-case hex text for sending.
 */
package com.pridalia.imobpay.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片转字节与十六进制文字，用于图片上传。
 */
public class BitmapUntils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	/** 照片上传时的 JPEG 压缩质量 */
	private static final int PHOTO_QUALITY = 80;

	/**
	 * 图片按 PNG 无损编码后的字节（签名等需保留原样的图片）
	 */
	public static byte[] getBitmapByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value, so the output is lossless whatever number is passed.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 照片按 JPEG 压缩后的字节（证件、商品等照片上传）
	 */
	public static byte[] getContent(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, PHOTO_QUALITY, out);
		return out.toByteArray();
	}

	/**
	 * 字节转十六进制文字（大写），长度为字节数的两倍
	 */
	public static String bytesToHexString(byte[] data) {
		// Null input gives an empty string, and so does an empty array.
		if (data == null) {
			return "";
		}
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift undoes sign extension: byte 0xAB is -85, shifting gives -6,
			// and & 0x0F yields 10, so the pair is "AB".
			out[2 * i] = HEX[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * 签名图片字节转十六进制文字，与 bytesToHexString 相同
	 */
	public static String changeBytesToHexString(byte[] data) {
		return bytesToHexString(data);
	}
}
