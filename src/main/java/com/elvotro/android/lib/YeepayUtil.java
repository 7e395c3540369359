/*
 * Stores reader settings in the app's private SharedPreferences file named by ELVOTRO_CONFIG. It
 * keeps two package numbers, for the AID and public-key sets, the same pair again under separate
 * I21 keys, and two prompt strings. Each getter and setter opens the preferences afresh, so the
 * class holds no state. Integer getters return 0 and string getters return null when a key is
 * absent.
 */
package com.elvotro.android.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class YeepayUtil {

	public static final String ELVOTRO_CONFIG = "elvotro_config";
	public static final String ELVOTRO_AID_PACKAGE_NO = "elvotro_aid_package_no";
	public static final String ELVOTRO_PUBKEY_PACKAGE_NO = "elvotro_pubkey_package_no";
	public static final String ELVOTRO_READ_CARD_MSG = "elvotro_read_card_msg";
	public static final String ELVOTRO_INPUT_CARD_MSG = "elvotro_input_card_msg";
	
	/**
	 * I21 values use keys of their own, so they never overwrite the plain AID and public-key
	 * numbers.
	 */
	public static final String ELVOTRO_I21_AID_PACKAGE_NO = "elvotro_i21_aid_package_no";
	public static final String ELVOTRO_I21_PUBKEY_PACKAGE_NO = "elvotro_i21_pubkey_package_no";

	public static int getAidPackageNo(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		return sh.getInt(ELVOTRO_AID_PACKAGE_NO, 0);
	}
	
	public static int setAidPackageNo(Context ctx,int aidPackageNo) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		SharedPreferences.Editor ed = sh.edit();
		ed.putInt(ELVOTRO_AID_PACKAGE_NO, aidPackageNo);
		// commit writes synchronously; its outcome is ignored, and the given number is returned as
		// is.
		ed.commit();
		return aidPackageNo;
	}
	
	public static int getPubkeyPackageNo(Context ctx) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		return sh.getInt(ELVOTRO_PUBKEY_PACKAGE_NO, 0);
	}
	
	public static int setPubkeyPackageNo(Context ctx,int pubkeyPackageNo) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		SharedPreferences.Editor ed = sh.edit();
		ed.putInt(ELVOTRO_PUBKEY_PACKAGE_NO, pubkeyPackageNo);
		ed.commit();
		return pubkeyPackageNo;
	}
	
	public static String getReadCardMsg(Context ctx) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		return sh.getString(ELVOTRO_READ_CARD_MSG, null);
	}
	
	/**
	 * String setters return the result of commit, which is true when the write succeeded.
	 */
	public static boolean setReadCardMsg(Context ctx,String readCardMsg) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		SharedPreferences.Editor ed = sh.edit();
		ed.putString(ELVOTRO_READ_CARD_MSG, readCardMsg);
		return ed.commit();
	}
	
	public static String getInputPinMsg(Context ctx) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		return sh.getString(ELVOTRO_INPUT_CARD_MSG, null);
	}
	
	/**
	 * Stores under ELVOTRO_INPUT_CARD_MSG, the same key that getInputPinMsg reads.
	 */
	public static boolean setInputPinMsg(Context ctx,String readCardMsg) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		SharedPreferences.Editor ed = sh.edit();
		ed.putString(ELVOTRO_INPUT_CARD_MSG, readCardMsg);
		return ed.commit();
	}
	
	public static int getI21AidPackageNo(Context ctx) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		return sh.getInt(ELVOTRO_I21_AID_PACKAGE_NO, 0);
	}
	
	public static int setI21AidPackageNo(Context ctx,int aidPackageNo) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		SharedPreferences.Editor ed = sh.edit();
		ed.putInt(ELVOTRO_I21_AID_PACKAGE_NO, aidPackageNo);
		ed.commit();
		return aidPackageNo;
	}
	
	public static int getI21PubkeyPackageNo(Context ctx) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		return sh.getInt(ELVOTRO_I21_PUBKEY_PACKAGE_NO, 0);
	}
	
	public static int setI21PubkeyPackageNo(Context ctx,int pubkeyPackageNo) {
		SharedPreferences sh = ctx.getSharedPreferences(ELVOTRO_CONFIG, 0);
		SharedPreferences.Editor ed = sh.edit();
		ed.putInt(ELVOTRO_I21_PUBKEY_PACKAGE_NO, pubkeyPackageNo);
		ed.commit();
		return pubkeyPackageNo;
	}

}
