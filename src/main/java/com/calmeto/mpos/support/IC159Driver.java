/*
 * Finds and connects the Bluetooth terminal. Search calls go straight to the BLECommandController,
 * and connectionDevice fetches the IC159Device singleton, opens the address synchronously and
 * keeps that device as the current one. Each driver builds one internal CommunicationListener; it
 * goes to the controller and also to the device, which passes it on to its LCD and card reader.
 * That listener only logs errors.
 */
package com.calmeto.mpos.support;

import android.content.Context;

import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommunicationListener;

/**
 * 易宝易观IC159蓝牙Driver实现，负责的是蓝牙的搜索和连接。
 *
 */
public class IC159Driver implements MposDriver {

	private static IC159Driver mMposDriverManager;

	private MposDevice mMposDevice;

	private BLECommandController itcommm;

	private Context mContext;

	private MCommunicationListener mCommunicationListener;

	private MposCardListener mMposCardListener;

	private Logger logger = Logger.getInstance(IC159Driver.class);
	
	public IC159Driver(Context context) {
		this.mContext = context;

		mCommunicationListener = new MCommunicationListener();
		itcommm = BLECommandController.GetInstance(context, mCommunicationListener);
	}

	private final class MCommunicationListener implements CommunicationListener{

		@Override
		public void onTimeout() {
		}

		@Override
		public void onError(int code, String msg) {
			logger.debug("易宝onError，code： " + code + " ,msg" + msg);
		}

		@Override
		public void onWaitingcard() {
		}

		@Override
		public void onWaitingPin() {
		}
		
		@Override
		public void onWaitingOper() {
		}

		@Override
		public void onICWaitingOper() {
		}

		@Override
		public void onShowMessage(String message) {
		}
		
	}

	/**
	 * 搜索蓝牙设备
	 * @param listener
	 */
	public void searchDevices(DeviceSearchListener listener) {
		itcommm.searchDevices(listener);
	}

	@Override
	public void stopSearchDevices(){
		itcommm.stopSearchDevices();
	}

	@Override
	public void closeDevice() {
		itcommm.closeDevice();
	}

	/**
	 * 连接蓝牙设备
	 * @param address
	 * @param listener
	 */
	public void connectionDevice(String address, MposDeviceEventListener listener) {
		// If the device singleton already exists, only its event listener is replaced, and this
		// driver's context and communication listener are not used.
		IC159Device mposDevice = IC159Device.getInstance(listener, mContext, mCommunicationListener);
		// The open result is not checked. The device is stored as current even when opening
		// failed, and the outcome reaches the caller only through the listener.
		mposDevice.openDevice(address);
		this.mMposDevice = mposDevice;
	}
	
	@Override
	public void connectionDeviceByAudio(MposDeviceEventListener listener) {
		//do nothing
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean initDriver() {
		// do nothing
		return false;
	}

	@Override
	public MposDevice getCurrentDevice() {
		// null until connectionDevice has run.
		return mMposDevice;
	}
	
}
