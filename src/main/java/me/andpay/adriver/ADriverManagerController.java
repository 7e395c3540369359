/*
 * Contract for driving a card reader. It loads app packages, opens and closes the device, sets
 * device parameters and keys, runs swipe and PIN operations and IC authorisation, computes MACs,
 * writes to the LCD, starts and stops recording, and loads IC parameters and public keys. The
 * three long-running calls (package load, user operation and IC auth) return void and report
 * through their listener's callbacks. The other calls return a result object directly.
 */
package me.andpay.adriver;

import java.io.File;
import java.util.Set;

import me.andpay.adriver.model.ADriverDeviceInfoResult;
import me.andpay.adriver.model.ADriverDeviceParams;
import me.andpay.adriver.model.ADriverICAppParam;
import me.andpay.adriver.model.ADriverICCardDataInfo;
import me.andpay.adriver.model.ADriverICPublicKey;
import me.andpay.adriver.model.ADriverKey;
import me.andpay.adriver.model.ADriverMacResult;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

public interface ADriverManagerController {

	/**
	 * Progress, completion and errors arrive on the listener, not as a return value.
	 */
	void loadAppPackage(File file, String connectionModel, ADriverLoadPackageListener listener);
	
	boolean isConnect();
	
	ADriverDeviceInfoResult getDeviceInfo();
	
	ADriverOpenDivceResult openDevice(String connectionMode);
	
	ADriverResult setDeviceParams(ADriverDeviceParams deviceParams);
	
	ADriverResult loadKey(ADriverKey key);
	
	/**
	 * The request's operationMode string chooses swipe, PIN or both, and its timeouts bound the
	 * wait.
	 */
	void startUserOperate(ADriverSwipeRequest swipeRequest, ADriverListener listener);
	
	void stopUserOperate(ADriverListener listener);
	
	void closeDevice();
	
	ADriverMacResult calculateMac(String macBlock, String macKeyIndex);
	
	ADriverResult clearScreen();
	
	ADriverResult showLCD(String line1, String line2);
	
	ADriverResult startRecord(String traceNo);
	
	ADriverResult stopRecord();
	
	ADriverResult loadIcParam(Set<ADriverICAppParam> icAppParamSet, String tid);
	
	ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> icPublicKeySet, String rid);
	
	void txnICAuth(ADriverICCardDataInfo icData, String inputString, ADriverListener listener);
}
