/*
 * Sends display commands to the terminal screen through a BLECommandController held by one lazily
 * created instance. Both methods send a single command and only log the outcome, so callers get no
 * result.
 */
package com.calmeto.mpos.support;

import android.content.Context;

import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;

import java.io.UnsupportedEncodingException;

/**
 * IC159Mpos LCD
 *
 */
public class IC159MposLCD implements MposLCD {

	/**
	 * 单例模式
	 */
	private static IC159MposLCD mIC159MposLCD;
	
	private BLECommandController itcommm;

	private IC159MposLCD(Context context, CommunicationListener mCommunicationListener){
		itcommm = BLECommandController.GetInstance(context, mCommunicationListener);
	}
	
	private Logger logger = Logger.getInstance(IC159MposLCD.class);
	
	/**
	 * 单例模式
	 * @param context
	 * @param mCommunicationListener
	 * @return
	 */
	public static synchronized IC159MposLCD getInstance(Context context, CommunicationListener mCommunicationListener) {
		// Created on the first call; the context and listener passed in later calls are ignored.
		// synchronized stops concurrent first calls from creating two instances.
		if (mIC159MposLCD == null) {
			mIC159MposLCD = new IC159MposLCD(context, mCommunicationListener);
		}
		return mIC159MposLCD;
	}

	@Override
	public void clear(){
		// The screen is cleared by sending Get_CommExit, which counts as success on Return_Result
		// 0.
		CommandReturn cmdret = itcommm.Get_CommExit();
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("清屏成功");
		} else {
			logger.debug("清屏失败");
		}
	}

	@Override
	public void showMesg(String message, int displayMode) {
		CommandReturn cmdret = null;
		try {
			// Text is encoded as GB2312. If that encoding is unavailable, cmdret stays null and a
			// failure is logged.
			cmdret = itcommm.Cmd_Display(message.getBytes("gb2312"), displayMode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Unlike the other commands here, this one counts as successful when Return_Result is 1.
		if(cmdret != null && cmdret.Return_Result == 1){
			logger.debug("回显信息设置成功");
		} else {
			logger.debug("回显信息设置失败");
		}
	}

}
