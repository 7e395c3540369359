package com.pridalia.imobpay.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 手机信息：设备序列号、IP 地址、存储卡状态、屏幕宽度、位置。
 */
public class PhoneinfoUtils {

	private static final String DEVICE_PREF = "imobpay_device";

	/**
	 * 经纬度
	 */
	public static class LocationInfo {
		public double longitude;
		public double latitude;
	}

	/**
	 * 设备序列号：系统的 ANDROID_ID；取不到时用首次生成并保存在本机的编号
	 */
	public static String getMobileSerialNum(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			LOG.showLog("getMobileSerialNum: " + e);
		}
		if (id != null && id.trim().length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
				DEVICE_PREF, Context.MODE_PRIVATE);
		id = sp.getString("serialNum", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("serialNum", id).commit();
		}
		return id;
	}

	/**
	 * 本机当前的 IPv4 地址（第一个非回环地址）；没有联网地址时为空串
	 */
	public static String getPsdnIp() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LOG.showLog("getPsdnIp: " + e);
		} catch (NullPointerException e) {
			// 没有网络接口
		}
		return "";
	}

	/**
	 * 存储卡是否可用
	 */
	public static boolean IsSdCardCanBeUsed() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 最近一次的位置（取系统各定位方式中最新的一个），没有位置时经纬度为 0
	 */
	public static LocationInfo getLocationInfo(Context context) {
		LocationInfo info = new LocationInfo();
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return info;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				LOG.showLog("getLocationInfo: " + e);
			}
		}
		if (best != null) {
			info.longitude = best.getLongitude();
			info.latitude = best.getLatitude();
		}
		return info;
	}
}
