package com.elvotro.android.andpay;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;

import java.io.File;
import java.util.Set;

import me.andpay.adriver.ADriverListener;
import me.andpay.adriver.ADriverLoadPackageListener;
import me.andpay.adriver.ADriverManagerController;
import me.andpay.adriver.ADriverSetCommonListener;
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

public class ITManagerController implements
		ADriverManagerController {
	
	Logger logger = Logger.getInstance(ITManagerController.class);
	ITCommunicationListener itCommunicationListener = new ITCommunicationListener();
	BLECommandController itcommm ;
	ADriverSetCommonListener aDriverSetCommonListener;
	ADriverListener aDriverListener;
	
	public ITManagerController(Context ctx, ADriverSetCommonListener aDriverSetCommonListener) {
		this.aDriverSetCommonListener = aDriverSetCommonListener;
		this.itcommm = BLECommandController.GetInstance(ctx, itCommunicationListener);
	}
	
	@Override
	public void startUserOperate(ADriverSwipeRequest aDriverSwipeRequest,
			ADriverListener aDriverListener) {
		this.aDriverListener = aDriverListener;
		
	}

	@Override
	public void stopUserOperate(ADriverListener aDriverListener) {
		this.aDriverListener = aDriverListener;
		itcommm.Get_CommExit();
	}

	@Override
	public void txnICAuth(ADriverICCardDataInfo aDriverICCardDataInfo,
			String transId,
			ADriverListener aDriverListener) {
		this.aDriverListener = aDriverListener;
		logger.debug("IC回写数据:" + aDriverICCardDataInfo.toString());
		CommandReturn cmdReturn = new CommandReturn();
		this.itcommm.secondIssuanceRe(transId, null);
	}

	@Override
	public ADriverOpenDivceResult openDevice(String devicedentifie) {
		ADriverOpenDivceResult aDriverOpenDivceResult = new ADriverOpenDivceResult();
		int ret = itcommm.openDevice(devicedentifie);
		if (0 == ret) {
			CommandReturn ksnCommand = itcommm.getKsnI21();
			if (ksnCommand.Return_Result == 0) {
				String ksn = Util.BinToHex(ksnCommand.ksn, 0, ksnCommand.ksn.length);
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
	}

	@Override
	public boolean isConnect() {
		return itcommm.isConnected();
	}

	@Override
	public ADriverDeviceInfoResult getDeviceInfo() {
		ADriverDeviceInfoResult aDriverDeviceInfoResult = new ADriverDeviceInfoResult();
		
		CommandReturn commandReturn = itcommm.getTerminalTypeReNew();
		
		aDriverDeviceInfoResult.setKsn(Util.BinToHex(commandReturn.ksn, 0, commandReturn.ksn.length));
	
		return aDriverDeviceInfoResult;
	}

	@Override
	public ADriverResult loadKey(ADriverKey aDriverKey) {
		return null;
	}

	@Override
	public ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> pubkeys,
			String packVerson) {
		for (int i = 0; i < pubkeys.size(); i++) {
			
		}
		return null;
	}

	@Override
	public ADriverResult loadIcParam(Set<ADriverICAppParam> icParams,
			String packVerson) {
		
		return null;
	}

	@Override
	public ADriverResult setDeviceParams(ADriverDeviceParams aDriverDeviceParams) {
		return null;
	}

	@Override
	public void loadAppPackage(
			File file, String pkgVersion, ADriverLoadPackageListener listener) {
		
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
	public ADriverResult showLCD(String msg, String duration) {
		return null;
	}

	@Override
	public ADriverResult clearScreen() {
		return null;
	}

	@Override
	public ADriverMacResult calculateMac(String key,
			String data) {
		return null;
	}
	
	
	class ITCommunicationListener implements CommunicationListener{

		@Override
		public void onWaitingcard() {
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
			
		}

		@Override
		public void onError(int code, String desc) {
			aDriverListener.onUserOperateError(desc);
		}

		@Override
		public void onShowMessage(String arg0) {
			
		}
	}
	
}
