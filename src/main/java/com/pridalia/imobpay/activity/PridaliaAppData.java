/*
 * Keeps one instance per application context that mirrors the session values in a private
 * SharedPreferences file. The constructor loads every field with a default, and each setter
 * updates its field and writes the same key at once with commit. String setters turn null into an
 * empty string before storing. The public attribute list lives only in memory and is handed out by
 * reference.
 */
package com.pridalia.imobpay.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridalia.imobpay.bean.Param;

import java.util.ArrayList;

/**
 * 当前用户的会话数据：登录状态、token、用户编号、手机号、实名与认证信息等。
 * 会话数据同时写入 SharedPreferences，应用重启后仍然保留；
 * 请求的公共属性列表只保存在内存中，由 BaseActivity 首次请求时填充。
 */
public class PridaliaAppData {

	private static final String SESSION_NAME = "pridalia_session";

	private static PridaliaAppData instance;

	private final Context appContext;
	private final SharedPreferences session;
	/** 请求报文的公共属性（appUser、version、osType 等） */
	private final ArrayList<Param> pridaliaPublicAttributeList = new ArrayList<>();

	/**
	 * Each field below caches the preference of the same name and is read without touching
	 * storage.
	 */
	private boolean login;
	private String token;
	private String customerId;
	private String phone;
	private String mobileNo;
	private String customerName;
	private String realName;
	private int authenFlag;
	private String userType;
	private String certPid;
	private String certType;
	private String email;
	private String transLogNo;
	private String tagDesc;
	private boolean ruibaoUser;

	private PridaliaAppData(Context appContext) {
		this.appContext = appContext;
		// Missing keys load as empty strings, false or 0, so a fresh install reads as logged out
		// and unauthenticated.
		session = appContext.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
		login = session.getBoolean("login", false);
		token = session.getString("token", "");
		customerId = session.getString("customerId", "");
		phone = session.getString("phone", "");
		mobileNo = session.getString("mobileNo", "");
		customerName = session.getString("customerName", "");
		realName = session.getString("realName", "");
		authenFlag = session.getInt("authenFlag", 0);
		userType = session.getString("userType", "");
		certPid = session.getString("certPid", "");
		certType = session.getString("certType", "");
		email = session.getString("email", "");
		transLogNo = session.getString("transLogNo", "");
		tagDesc = session.getString("tagDesc", "");
		ruibaoUser = session.getBoolean("ruibaoUser", false);
	}

	public static synchronized PridaliaAppData getInstance(Context context) {
		// The application context is kept so the singleton does not hold on to an Activity; the
		// given context is used if it has none.
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		// A new instance rereads the preferences but starts with an empty public attribute list.
		if (instance == null || instance.appContext != appContext) {
			instance = new PridaliaAppData(appContext);
		}
		return instance;
	}

	public ArrayList<Param> getPridaliaPublicAttributeList() {
		// The live list is returned, so callers fill and clear it in place.
		return pridaliaPublicAttributeList;
	}

	private void save(String key, String value) {
		// commit writes synchronously on the calling thread before returning.
		session.edit().putString(key, value).commit();
	}

	/**
	 * Maps null to "", so getters of values set through this class never return null.
	 */
	private static String text(String value) {
		return value == null ? "" : value;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
		session.edit().putBoolean("login", login).commit();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		// Key and field names match, so the constructor restores exactly what this writes.
		this.token = text(token);
		save("token", this.token);
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = text(customerId);
		save("customerId", this.customerId);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = text(phone);
		save("phone", this.phone);
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = text(mobileNo);
		save("mobileNo", this.mobileNo);
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = text(customerName);
		save("customerName", this.customerName);
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = text(realName);
		save("realName", this.realName);
	}

	/**
	 * 认证状态：0 未认证，其余取值由认证流程给出
	 */
	public int getAuthenFlag() {
		return authenFlag;
	}

	public void setAuthenFlag(int authenFlag) {
		this.authenFlag = authenFlag;
		// Stored as an int under authenFlag, matching the getInt read in the constructor.
		session.edit().putInt("authenFlag", authenFlag).commit();
	}

	/**
	 * 按服务端返回的文字设置认证状态，空值或非数字视为未认证(0)
	 */
	public void setAuthenFlag(String authenFlag) {
		// Example: " 2 " stores 2, while null, "" or "A1" store 0.
		int flag = 0;
		if (authenFlag != null && authenFlag.trim().length() > 0) {
			try {
				flag = Integer.parseInt(authenFlag.trim());
			} catch (NumberFormatException e) {
				flag = 0;
			}
		}
		// The int overload updates the field and persists it.
		setAuthenFlag(flag);
	}

	/**
	 * 用户类型："00" 个人，"01" 商户
	 */
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = text(userType);
		save("userType", this.userType);
	}

	public String getCertPid() {
		return certPid;
	}

	public void setCertPid(String certPid) {
		this.certPid = text(certPid);
		save("certPid", this.certPid);
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = text(certType);
		save("certType", this.certType);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = text(email);
		save("email", this.email);
	}

	public String getTransLogNo() {
		return transLogNo;
	}

	public void setTransLogNo(String transLogNo) {
		this.transLogNo = text(transLogNo);
		save("transLogNo", this.transLogNo);
	}

	public String getTagDesc() {
		return tagDesc;
	}

	public void setTagDesc(String tagDesc) {
		this.tagDesc = text(tagDesc);
		save("tagDesc", this.tagDesc);
	}

	public boolean isRuibaoUser() {
		return ruibaoUser;
	}

	public void setRuibaoUser(boolean ruibaoUser) {
		this.ruibaoUser = ruibaoUser;
		// Booleans are written with putBoolean, so they must be read back with getBoolean, as the
		// constructor does.
		session.edit().putBoolean("ruibaoUser", ruibaoUser).commit();
	}
}
