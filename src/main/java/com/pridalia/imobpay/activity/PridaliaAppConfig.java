/*
 * Supplies the server base address from a system property, and a cache directory path built once
 * on external storage.
 */
package com.pridalia.imobpay.activity;

import android.os.Environment;

import java.io.File;

/**
 * 应用配置：服务端地址与本地图片缓存目录。
 */
public class PridaliaAppConfig {

	/** 服务端地址的设置项（系统属性） */
	private static final String HOST_PROPERTY = "pridalia.host";
	/** 未设置时使用本机上的服务端 */
	private static final String DEFAULT_HOST = "http://127.0.0.1:8808/";

	/** 证件、卡片等图片的本地缓存目录（以分隔符结尾） */
	public static String imageCachePath = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "imobpay" + File.separator + "imagecache"
			+ File.separator;

	/**
	 * 服务端地址，取系统属性 pridalia.host，未设置时为本机默认地址
	 */
	public static String gethost() {
		String host = System.getProperty(HOST_PROPERTY);
		// A blank property falls back to the default; any other value is returned trimmed.
		if (host == null || host.trim().length() == 0) {
			return DEFAULT_HOST;
		}
		return host.trim();
	}
}
