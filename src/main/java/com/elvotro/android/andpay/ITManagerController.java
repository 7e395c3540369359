/*
 * Adapts a BLE card reader, driven through BLECommandController, to the ADriverManagerController
 * interface. Each interface call becomes one or more device commands, and each CommandReturn is
 * turned into an ADriver result object or a listener callback. openDevice must run first: it
 * connects and caches the device KSN, which startUserOperate later copies into each completed card
 * result. Card operations and IC write-back store their listener in a shared field. The inner
 * ITCommunicationListener, handed to the device controller at construction, forwards waiting,
 * timeout and error events to whichever listener was stored last. Key, parameter and display
 * methods run synchronously and, through result(), succeed only when the device returns code 0.
 */
package com.elvotro.android.andpay;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Set;

import me.andpay.adriver.ADriverListener;
import me.andpay.adriver.ADriverLoadPackageListener;
import me.andpay.adriver.ADriverManagerController;
import me.andpay.adriver.ADriverSetCommonListener;
import me.andpay.adriver.constant.ADriverKeyTypes;
import me.andpay.adriver.constant.ADriverOperationMode;
import me.andpay.adriver.model.ADriverDeviceInfoResult;
import me.andpay.adriver.model.ADriverDeviceParams;
import me.andpay.adriver.model.ADriverICAppParam;
import me.andpay.adriver.model.ADriverICCardDataInfo;
import me.andpay.adriver.model.ADriverICPublicKey;
import me.andpay.adriver.model.ADriverKey;
import me.andpay.adriver.model.ADriverMacResult;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverOperateResult;
import me.andpay.adriver.model.ADriverResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

public class ITManagerController implements
		ADriverManagerController {
	
	Logger logger = Logger.getInstance(ITManagerController.class);
	/**
	 * Created once and passed to the device controller in the constructor, so device callbacks
	 * reach this instance's fields.
	 */
	ITCommunicationListener itCommunicationListener = new ITCommunicationListener();
	BLECommandController itcommm ;
	/**
	 * Receives connect and disconnect notices from openDevice, closeDevice and device error code
	 * -200.
	 */
	ADriverSetCommonListener aDriverSetCommonListener;
	/**
	 * Replaced by startUserOperate, stopUserOperate and txnICAuth; the device callbacks read it
	 * when they fire, so they target the most recent caller's listener.
	 */
	ADriverListener aDriverListener;
	/**
	 * Set during openDevice and null until then; copied into each completed operation result.
	 */
	String ksn;
	
	/**
	 * Obtains the BLE controller, passing it the inner listener; no device is opened here.
	 */
	public ITManagerController(Context ctx, ADriverSetCommonListener aDriverSetCommonListener) {
		this.aDriverSetCommonListener = aDriverSetCommonListener;
		this.itcommm = BLECommandController.GetInstance(ctx, itCommunicationListener);
	}
	
	@Override
	public void startUserOperate(final ADriverSwipeRequest aDriverSwipeRequest,
			final ADriverListener aDriverListener) {
		// Stored before the connection check, so later device callbacks go to this listener.
		this.aDriverListener = aDriverListener;
		if (!itcommm.isConnected()) {
			aDriverListener.onUserOperateError("设备未连接");
			return;
		}
		// Runs the blocking swipe command on a new thread so the caller returns at once; the
		// listener is then called from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Mode 0 is used for swipe operations and 1 for any other mode; it is passed as
				// the second argument of statEmvSwiper.
				int pinMode = ADriverOperationMode.OP_MODE_SWIPE.equals(aDriverSwipeRequest.getOperationMode()) ? 0 : 1;
				// Converts the amount to minor units as a plain integer string: 12.34 becomes
				// "1234", and extra decimals are dropped, so 12.345 also gives "1234".
				String amount = aDriverSwipeRequest.getAmt().movePointRight(2).toBigInteger().toString();
				CommandReturn cmdret = itcommm.statEmvSwiper(1, pinMode, 1, 1, null, null, amount, null, 12, null);
				// 超时、断开、读卡出错由 ITCommunicationListener 回调
				if (cmdret == null) {
					return;
				}
				if (cmdret.Return_Result == 0) {
					ADriverOperateResult operateResult = new ADriverOperateResult();
					operateResult.setEnAllTrackData(cmdret.Return_PSAMTrack);
					operateResult.setEnPinData(cmdret.Return_PSAMPIN);
					operateResult.setKsn(ksn);
					operateResult.setOperationMode(aDriverSwipeRequest.getOperationMode());
					// A nonzero card type adds IC data: the EMV data is hex-encoded, and the card
					// serial is added only when the device returned one.
					if (cmdret.CardType != 0) {
						ADriverICCardDataInfo icCardDataInfo = new ADriverICCardDataInfo();
						icCardDataInfo.setIcData(Util.BinToHex(cmdret.emvDataInfo, 0, cmdret.emvDataInfo.length));
						if (cmdret.CardSerial != null) {
							icCardDataInfo.setCardSeqNo(Util.BinToHex(cmdret.CardSerial, 0, cmdret.CardSerial.length));
						}
						operateResult.setIcCardDataInfo(icCardDataInfo);
					}
					aDriverListener.onOperateComplete(operateResult);
				} else if (cmdret.Return_Result == 10 || cmdret.Return_Result == 14) {
					aDriverListener.onOperateCancel();
				}
			}
		}).start();
	}

	@Override
	public void stopUserOperate(ADriverListener aDriverListener) {
		this.aDriverListener = aDriverListener;
		// Sends the device exit command, the same one clearScreen uses; nothing is reported to the
		// listener here.
		itcommm.Get_CommExit();
	}

	@Override
	public void txnICAuth(ADriverICCardDataInfo aDriverICCardDataInfo,
			String transId,
			ADriverListener aDriverListener) {
		this.aDriverListener = aDriverListener;
		logger.debug("IC回写数据:" + aDriverICCardDataInfo.toString());
		// Runs synchronously on the caller's thread; the IC data hex string is sent as bytes
		// together with the transaction id.
		CommandReturn cmdReturn = this.itcommm.secondIssuanceRe(transId,
				Util.hexStringToByteArray(aDriverICCardDataInfo.getIcData()));
		// Write-back counts as done only when a return exists, its result is 0 and its IC result
		// is 0; the error text is passed only on failure.
		boolean written = cmdReturn != null && cmdReturn.Return_Result == 0 && cmdReturn.resultIC == 0;
		aDriverListener.onICFinished(written, written ? null : "IC卡回写失败");
	}

	@Override
	public ADriverOpenDivceResult openDevice(String devicedentifie) {
		ADriverOpenDivceResult aDriverOpenDivceResult = new ADriverOpenDivceResult();
		// 0 means the device opened; any other value returns an unsuccessful result without
		// notifying the common listener.
		int ret = itcommm.openDevice(devicedentifie);
		if (0 == ret) {
			aDriverSetCommonListener.onDeviceConnect();
			// The KSN is read right after connecting and cached in the field for later swipe
			// results.
			CommandReturn ksnCommand = itcommm.getKsnI21();
			if (ksnCommand != null && ksnCommand.Return_Result == 0) {
				ksn = Util.BinToHex(ksnCommand.ksn, 0, ksnCommand.ksn.length);
				aDriverOpenDivceResult.setSuccess(true);
				aDriverOpenDivceResult.setKsn(ksn);
			} else {
				aDriverOpenDivceResult.setSuccess(true);
				aDriverOpenDivceResult.setErrorCode("获取KSN失败");
			}
			
		} else {
			aDriverOpenDivceResult.setSuccess(false);
		}
		return aDriverOpenDivceResult;
	}

	@Override
	public void closeDevice() {
		itcommm.closeDevice();		
		// The disconnect notice is sent after the close command, whatever that command did.
		aDriverSetCommonListener.onDeviceDisConnect();
	}

	@Override
	public boolean isConnect() {
		return itcommm.isConnected();
	}

	@Override
	public ADriverDeviceInfoResult getDeviceInfo() {
		ADriverDeviceInfoResult aDriverDeviceInfoResult = new ADriverDeviceInfoResult();
		
		// Reads the KSN through the terminal-type command; unlike openDevice, this does not update
		// the cached ksn field.
		CommandReturn commandReturn = itcommm.getTerminalTypeReNew();
		if (commandReturn != null && commandReturn.Return_Result == 0) {
			aDriverDeviceInfoResult.setSuccess(true);
			aDriverDeviceInfoResult.setKsn(Util.BinToHex(commandReturn.ksn, 0, commandReturn.ksn.length));
		} else {
			aDriverDeviceInfoResult.setErrorCode("获取设备信息失败");
		}
	
		return aDriverDeviceInfoResult;
	}

	@Override
	public ADriverResult loadKey(ADriverKey aDriverKey) {
		String keyType = aDriverKey.getKeyType();
		String key = aDriverKey.getKeyValue();
		// When a check value is present it is appended to the key hex before conversion, so data
		// holds the key bytes followed by the check bytes.
		if (aDriverKey.getCheckValue() != null) {
			key = key + aDriverKey.getCheckValue();
		}
		byte[] data = Util.hexStringToByteArray(key);
		CommandReturn cmdret = null;
		if (ADriverKeyTypes.KEY_TYPE_MAIN_KEY.equals(keyType)) {
			// The main key path sends only the key value, without the appended check value.
			cmdret = itcommm.Get_TMK(Util.hexStringToByteArray(aDriverKey.getKeyValue()));
		} else if (ADriverKeyTypes.KEY_TYPE_PIN_KEY.equals(keyType)) {
			// Get_RenewKey takes three slots: the key goes in the first, second or third for PIN,
			// MAC and track keys, with the other slots null.
			cmdret = itcommm.Get_RenewKey(data, null, null);
		} else if (ADriverKeyTypes.KEY_TYPE_MAC_KEY.equals(keyType)) {
			cmdret = itcommm.Get_RenewKey(null, data, null);
		} else if (ADriverKeyTypes.KEY_TYPE_TRACK_KEY.equals(keyType)) {
			cmdret = itcommm.Get_RenewKey(null, null, data);
		}
		// An unrecognised key type leaves cmdret null, so result() reports the download failure
		// code without contacting the device.
		return result(cmdret, "密钥下载失败");
	}

	@Override
	public ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> pubkeys,
			String packVerson) {
		// Indexes start at 0 and follow the set's iteration order. The first failure stops the
		// loop and returns its error, and an empty set succeeds without any device command.
		int i = 0;
		for (ADriverICPublicKey pubkey : pubkeys) {
			CommandReturn cmdret = itcommm.updateTerminalParameters(0, i++, addFlag(pubkey.getTlvData()));//CAPK，序号 0 先清空
			if (cmdret == null || cmdret.Return_Result != 0) {
				return result(cmdret, "公钥下载失败");
			}
		}
		ADriverResult aDriverResult = new ADriverResult();
		aDriverResult.setSuccess(true);
		return aDriverResult;
	}

	@Override
	public ADriverResult loadIcParam(Set<ADriverICAppParam> icParams,
			String packVerson) {
		// Same scheme as loadIcPublicKey, but with parameter type 1.
		int i = 0;
		for (ADriverICAppParam icParam : icParams) {
			CommandReturn cmdret = itcommm.updateTerminalParameters(1, i++, addFlag(icParam.getTlvData()));//AID，序号 0 先清空
			if (cmdret == null || cmdret.Return_Result != 0) {
				return result(cmdret, "AID下载失败");
			}
		}
		ADriverResult aDriverResult = new ADriverResult();
		aDriverResult.setSuccess(true);
		return aDriverResult;
	}

	/**
	 * 参数数据前加添加标志 '1'
	 */
	private static byte[] addFlag(String tlvData) {
		// Example: hex "9F06" gives {'1', 0x9F, 0x06}, one byte longer than the TLV itself.
		byte[] tlv = Util.hexStringToByteArray(tlvData);
		byte[] data = new byte[tlv.length + 1];
		data[0] = '1';
		System.arraycopy(tlv, 0, data, 1, tlv.length);
		return data;
	}

	private static ADriverResult result(CommandReturn cmdret, String errorCode) {
		ADriverResult aDriverResult = new ADriverResult();
		// A null command return counts as failure, so callers can pass the device result straight
		// in.
		if (cmdret != null && cmdret.Return_Result == 0) {
			aDriverResult.setSuccess(true);
		} else {
			aDriverResult.setErrorCode(errorCode);
		}
		return aDriverResult;
	}

	@Override
	public ADriverResult setDeviceParams(ADriverDeviceParams aDriverDeviceParams) {
		// Standby, power-off and Bluetooth times are passed to the device unchanged.
		return result(itcommm.setPowerTimes(aDriverDeviceParams.getStandyTime(), aDriverDeviceParams.getOffTime(),
				aDriverDeviceParams.getBluetoothTime()), "参数设置失败");
	}

	@Override
	public void loadAppPackage(
			File file, String pkgVersion, ADriverLoadPackageListener listener) {
		if (!itcommm.isConnected()) {
			listener.onLoadError("设备未连接");
			return;
		}
		// The whole file is read into memory. readFully throws EOFException, caught below as
		// IOException, if fewer bytes than the file length arrive.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			new DataInputStream(in).readFully(data);
			in.close();
		} catch (IOException e) {
			listener.onLoadError("文件读取失败");
			return;
		}
		// Sends 1024-byte chunks with their offsets, and the last chunk may be shorter. For 2500
		// bytes the chunks end at 1024, 2048 and 2500, reporting progress 40, 81 and 100. An empty
		// file sends nothing and completes at once.
		for (int offset = 0; offset < data.length; offset += 1024) {
			int end = Math.min(offset + 1024, data.length);
			CommandReturn cmdret = itcommm.downloadAppPackage(offset, Arrays.copyOfRange(data, offset, end));
			// The first failed chunk aborts with an error, and nothing is resent.
			if (cmdret == null || cmdret.Return_Result != 0) {
				listener.onLoadError("程序下载失败");
				return;
			}
			listener.onLoading(end * 100 / data.length);
		}
		listener.onLoadComplete();
	}

	@Override
	public ADriverResult startRecord(String key) {
		return null;
	}

	@Override
	public ADriverResult stopRecord() {
		return null;
	}

	@Override
	public ADriverResult showLCD(String line1, String line2) {
		CommandReturn cmdret = null;
		try {
			// The two lines are joined with a newline and encoded as GB2312; if that encoding is
			// unavailable, cmdret stays null and the display failure code is returned.
			cmdret = itcommm.Cmd_Display((line1 + "\n" + line2).getBytes("gb2312"), 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result(cmdret, "显示失败");
	}

	@Override
	public ADriverResult clearScreen() {
		// Clearing uses the exit command and succeeds when it returns 0.
		return result(itcommm.Get_CommExit(), "清屏失败");
	}

	@Override
	public ADriverMacResult calculateMac(String macBlock,
			String macKeyIndex) {
		ADriverMacResult aDriverMacResult = new ADriverMacResult();
		// macKeyIndex must be a decimal integer string, or parseInt throws NumberFormatException;
		// the MAC block hex is sent as bytes.
		CommandReturn cmdret = itcommm.Get_MAC(Integer.parseInt(macKeyIndex), 1, null, Util.hexStringToByteArray(macBlock));
		// Success here depends only on a MAC being returned, not on Return_Result.
		if (cmdret != null && cmdret.Return_PSAMMAC != null) {
			aDriverMacResult.setSuccess(true);
			aDriverMacResult.setMac(Util.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length));
		} else {
			aDriverMacResult.setErrorCode("MAC计算失败");
		}
		return aDriverMacResult;
	}
	
	
	/**
	 * Each callback uses whatever listener is in the aDriverListener field at the moment it fires.
	 */
	class ITCommunicationListener implements CommunicationListener{

		@Override
		public void onWaitingcard() {
			// Card-wait and PIN-wait events are forwarded with an empty or null prompt.
			aDriverListener.onWaitingSwipe("");
		}

		@Override
		public void onWaitingPin() {
			aDriverListener.onWaitInputPassword(null, null);
		}

		@Override
		public void onWaitingOper() {
			
		}
		
		@Override
		public void onICWaitingOper() {
			aDriverListener.onICReading();
		}

		@Override
		public void onTimeout() {
			aDriverListener.onSwiperTimeout();
		}

		@Override
		public void onError(int code, String desc) {
			// -200 also signals a disconnect to the common listener; every error, including -200,
			// is then forwarded to the operation listener.
			if (code == -200) {
				aDriverSetCommonListener.onDeviceDisConnect();
			}
			aDriverListener.onUserOperateError(desc);
		}

		@Override
		public void onShowMessage(String arg0) {
			
		}
	}
	
}
