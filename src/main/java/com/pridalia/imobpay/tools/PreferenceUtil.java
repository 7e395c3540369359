package com.pridalia.imobpay.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储（SharedPreferences），保存界面间传递的路径、说明文字、设备类型、流水号等。
 */
public class PreferenceUtil {

	private static final String PREFERENCE_NAME = "imobpay_preference";
	/** 记录“是否第一次进入某界面”的存储文件 */
	private static final String FIRST_LOGIN_NAME = "imobpay_first_login";

	private static PreferenceUtil instance;
	private final Context appContext;
	private final SharedPreferences preferences;

	private PreferenceUtil(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtil getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (instance == null || instance.appContext != appContext) {
			instance = new PreferenceUtil(appContext);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void saveLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	/**
	 * 检查是否第一次进入 key 所指的界面：第一次返回 true 并记下，之后都返回 false
	 */
	public static boolean checkIsFirstLogin(Context context, String key) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(FIRST_LOGIN_NAME, Context.MODE_PRIVATE);
		if (sp.getBoolean(key, false)) {
			return false;
		}
		sp.edit().putBoolean(key, true).commit();
		return true;
	}
}
