/*
 * Reads a bank card number from one of three card reader kinds, held in myswiper, myblueswiper and
 * myaudioswiper, and hands it back to the caller under the extra "result" with result code 90.
 * rundetect picks a reader: a Bluetooth reader that is already present goes straight to reading,
 * and a wired reader is connected first, falling back to the other wired reader and then to a
 * Bluetooth search. Every reader reports through qtUIListener. It records the device type and card
 * data and forwards the result code and text to the updateUI handler, which drives the dialogs,
 * the fallback chain and the final read. The isrunning flag keeps detection from starting twice
 * until a read begins, a search ends or a dialog is cancelled.
 */
package com.pridalia.imobpay.convenience;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.lib.Logger;
import com.pridalia.iacquier.sdk.cswiper.QtAudioSwiper;
import com.pridalia.iacquier.sdk.cswiper.QtBlueSwiper;
import com.pridalia.iacquier.sdk.cswiper.QtSwiper;
import com.pridalia.iacquier.sdk.cswiper.QtSwiperListener;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.DeviceInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.dialog.BluetoothDialog;
import com.pridalia.imobpay.dialog.SwiperDialog;
import com.pridalia.imobpay.dialog.SwiperIcDialog;
import com.pridalia.imobpay.inteface.BlueToothListener;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

public class Cardno extends BaseActivity implements BlueToothListener {
	String cardtype = "";
	/**
	 * Bluetooth readers found during a search, kept free of duplicate identifiers and shared with
	 * bluelistdialog, which shows them for the user to pick.
	 */
	private ArrayList<DeviceInfo> deviceinfo = new ArrayList<DeviceInfo>();
	private DeviceInfo devinfo;
	BluetoothDialog bluelistdialog;
	private QtSwiper myswiper;
	private QtBlueSwiper myblueswiper;
	private QtAudioSwiper myaudioswiper;
	private DeviceSearchListener devicelistener;
	Dialog dialog;
	Dialog dialog_ic;
	ProgressDialog initdialog;
	ProgressDialog writdialog;
	String cardNo;
	String cardInfo;
	/**
	 * Reader type code, loaded from the preference "devicetype_elvotro" with 8194 when nothing is
	 * saved, and replaced and saved whenever a callback reports a nonzero type; it decides which
	 * reader object connects, reads and disconnects.
	 */
	int type;
	/**
	 * While true, rundetect does nothing; cleared by the 0x20010 case, by search completion, or by
	 * cancelling the init or Bluetooth list dialog.
	 */
	boolean isrunning = false;
	/**
	 * Set once a Bluetooth search starts, so exitswiper also disconnects the Bluetooth reader even
	 * when type is not one of the Bluetooth type codes.
	 */
	boolean bluesearching = false;
	Logger logger = Logger.getInstance(Cardno.class);

	HeadsetPlugReceiver headsetPlugReceiver;

	/**
	 * Holds which wired connect attempt is pending; the 0x20006/0x20009 case reads it to choose
	 * the next fallback step.
	 */
	int devicestep;

	OrderInfo orderinfo;
	String orderid;
	String amount;
	AudioManager localAudioManager;
	String address;
	// 界面控件
	TextView tv_step2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paybycard);
		setTitleName(getResources().getString(R.string.please_swipe));
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitswiper();
				finish();
			}
		});
		tv_step2 = (TextView) findViewById(R.id.tv_step2);
		logger.setDebug(true);
		localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		orderid = "0000000000000000";
		amount = "000";
		cardtype = getIntent().getStringExtra("CARDNOType");
		if ("SENIOR".equals(cardtype)) {
		}
		type = PreferenceUtil.getInstance(Cardno.this).getInt(
				"devicetype_elvotro", 8194);
		// All three readers share qtUIListener, so every callback, whatever the reader, ends up in
		// updateUI.
		myswiper = new QtSwiper(Cardno.this, qtUIListener, 0x00010001);
		myblueswiper = new QtBlueSwiper(Cardno.this, qtUIListener, 0x00010001);
		myaudioswiper = new QtAudioSwiper(Cardno.this, qtUIListener, 0x00010001);
		dialog = new SwiperDialog(Cardno.this, R.style.mydialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog_ic = new SwiperIcDialog(Cardno.this, R.style.mydialog);
		dialog_ic.setCanceledOnTouchOutside(false);
		initdialog = new ProgressDialog(Cardno.this);
		initdialog.setMessage("设备初始化中，请稍后...");
		initdialog.setCanceledOnTouchOutside(false);

		devicelistener = new bDeviceSearchListener();
		bluelistdialog = new BluetoothDialog(Cardno.this, R.style.mydialog,
				deviceinfo, this);
		bluelistdialog.setCanceledOnTouchOutside(false);
		// Plugging or unplugging a headset reruns detection through HeadsetPlugReceiver; onDestroy
		// unregisters it.
		registerHeadsetPlugReceiver();
		if (localAudioManager.isWiredHeadsetOn()) {
			Log.v("jics", "inserted");
			rundetect();
		} else {
			Log.v("jics", "uninserted");
			rundetect();
		}
		// Cancelling either dialog clears isrunning so that a later plug event can start detection
		// again.
		initdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				isrunning = false;
			}
		});
		bluelistdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				isrunning = false;
			}
		});
	}

	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class HeadsetPlugReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts carrying a "state" extra trigger detection, and rundetect ignores
			// them while isrunning is set.
			if (intent.hasExtra("state")) {
				rundetect();
			}
		}
	}

	class bDeviceSearchListener implements DeviceSearchListener {
		@Override
		public void disConnected() {
		}

		@Override
		public void discoverComplete() {
			LogUtil.printInfo("搜索结束");
			isrunning = false;
			bluelistdialog.SearchComplete(true);

		}

		@Override
		public void discoverOneDevice(
				com.elvotro.android.bluetooth.DeviceInfo device) {
			LogUtil.printInfo("发现设备:" + device.name + " MAC:"
					+ device.identifier);
			// Only names containing "AC" or "IPOS" are listed; an identifier already in deviceinfo
			// returns early, so a reader reported twice gets one row.
			if (device.name.contains("AC")) {
				devinfo = new DeviceInfo();
				devinfo.setDeviceid(device.identifier);
				devinfo.setDevicename(device.name);
				boolean addboolean = true;
				for (int i = 0; i < deviceinfo.size(); i++) {
					if (device.identifier.equals(deviceinfo.get(i)
							.getDeviceid()))
						return;
				}
				if (addboolean == true) {
					deviceinfo.add(devinfo);
					bluelistdialog.RefreshList(deviceinfo);
				}
			} else if (device.name.contains("IPOS")) {
				devinfo = new DeviceInfo();
				devinfo.setDeviceid(device.identifier);
				devinfo.setDevicename(device.name);
				boolean addboolean = true;
				for (int i = 0; i < deviceinfo.size(); i++) {
					if (device.identifier.equals(deviceinfo.get(i)
							.getDeviceid()))
						return;
				}
				if (addboolean == true) {
					deviceinfo.add(devinfo);
					bluelistdialog.RefreshList(deviceinfo);
				}

			}

		}
	}

	/**
	 * 运行设备检测
	 */
	private void rundetect() {
		// Both hasdevice checks choose the path: a present Bluetooth reader posts a read request;
		// a wired reader alone shows the init progress and connects; with neither, a Bluetooth
		// search opens the list dialog.
		if (isrunning == false) {
			Log.v("jics", "plugin……");
			Message mssage;
			isrunning = true;
			if (myswiper.hasdevice() == true) {
				if (myblueswiper.hasdevice() == true) {
					// 自动强制刷卡
					mssage = new Message();
					// 131088 equals 0x20010, the combined-detection case in updateUI, which clears
					// isrunning and starts getCardNo on the reader matching type.
					mssage.what = 131088;
					mssage.obj = "检测到设备";
					updateUI.sendMessage(mssage);
				} else {
					dialog.dismiss();
					dialog_ic.dismiss();
					bluelistdialog.dismiss();
					initdialog.show();
					if (type == 8199 || type == 8210 || type == 8212
							|| type == 8211) {
						// Types 8199, 8210, 8211 and 8212 try the audio reader first (step
						// 2102275); all others try myswiper first (step 2102273).
						devicestep = 2102275;
						myaudioswiper.connectSwiper();
					} else {
						devicestep = 2102273;
						myswiper.connectSwiper(type);
					}
				}
			} else {
				if (myblueswiper.hasdevice() == true) {
					// 自动强制刷卡
					mssage = new Message();
					mssage.what = 131088;
					mssage.obj = "检测到设备";
					updateUI.sendMessage(mssage);
				} else {
					// Search results arrive through devicelistener; the user's pick comes back
					// through getBlueToothMac.
					bluesearching = true;
					myblueswiper.connectSwiper(devicelistener);
					bluelistdialog.show();
					bluelistdialog.SearchComplete(false);
				}
				initdialog.dismiss();
				dialog.dismiss();
				dialog_ic.dismiss();
				// The wired reader is released because this branch only uses Bluetooth.
				if (myswiper != null)
					myswiper.disconnectSwiper();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Readers are disconnected before the default back handling closes the activity.
			exitswiper();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitswiper() {
		if (myswiper != null)
			myswiper.disconnectminiSwiper();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each group disconnects only the reader its type codes use in the 0x20010 case,
				// running on a new thread after the miniSwiper disconnect above.
				if (type == 8194 || type == 8196) {
					if (myswiper != null) {
						myswiper.disconnectSwiper();
					}
				}
				if (bluesearching || type == 8198 || type == 8200 || type == 8208
						|| type == 8209 || type == 8213) {
					if (myblueswiper != null) {
						myblueswiper.disconnectSwiper();
					}
				}
				if (type == 8199 || type == 8212 || type == 8210
						|| type == 8211) {
					if (myaudioswiper != null) {
						myaudioswiper.disconnectSwiper();
					}
				}
			}
		}).start();
	}

	public QtSwiperListener qtUIListener = new QtSwiperListener() {

		@Override
		public void onswiperResult(int result, String desinfo, int devicetype,
				String data) {
			LogUtil.printInfo("onswiperResult");
			LOG.showLog("jics", result + desinfo);
			// A device type of 0 keeps the current type; a nonzero one is saved so the next launch
			// starts with the same reader.
			if (devicetype != 0) {
				type = devicetype;
				PreferenceUtil.getInstance(Cardno.this).saveInt(
						"devicetype_elvotro", type);
			}
			if (!"".equals(data)) {
				cardInfo = data;
			}
			// cardInfo keeps the last nonempty data of any result, but cardNo only changes on
			// 0x20012, the result the handler returns to the caller.
			if (result == 0x20012 && !"".equals(data)) {
				cardNo = data;
			}
			Message m = new Message();
			m.what = result;
			m.obj = desinfo;
			// The Handler is created with the activity on the main thread, so reader callbacks
			// from other threads touch the dialogs there.
			updateUI.sendMessage(m);
		}

		@Override
		public void onWriteResult(int result, String desinfo, int state,
				byte[] cardid, byte[] respinfo) {
		}

		@Override
		public void ondownloadResult(int result, String desinfo,
				int downloadstate, boolean flag) {
		}
	};

	public Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x20001:// 强制刷卡
				LOG.showToast(Cardno.this, msg.obj.toString());
				initdialog.dismiss();
				dialog.dismiss();
				dialog_ic.dismiss();
				break;
			case 0x20002:// 强制刷卡
				LOG.showToast(Cardno.this, msg.obj.toString());
				dialog.dismiss();
				dialog_ic.dismiss();
				// Reposting 0x20010 restarts the read when the reader asks for a new swipe;
				// getBlueToothMac also sends 0x20002 when a connection fails.
				if ("请重新刷卡".equals(msg.obj.toString())) {
					Message m = new Message();
					m.what = 0x20010;
					m.obj = "检测到设备";
					updateUI.sendMessage(m);
				}
				break;
			case 0x20031:
				LOG.showToast(Cardno.this, msg.obj.toString());
				dialog.dismiss();
				dialog_ic.dismiss();
				break;
			// Maps type to a dialog and reader, for example 8208 shows dialog_ic and reads with
			// myblueswiper; type 0 or an unlisted code shows nothing.
			case 0x20010:// 综合检测
			{
				initdialog.dismiss();
				isrunning = false;
				devicestep = 2102278;
				LogUtil.printInfo("devicetype==" + type);
				if (type != 0) {
					if (type == 8196 || type == 8194 || type == 8193) {
						dialog.show();
						myswiper.getCardNo();
					} else if (type == 8198 || type == 8200) {
						dialog.show();
						myblueswiper.getCardNo();
					} else if (type == 8208 || type == 8209 || type == 8213) {
						dialog_ic.show();
						myblueswiper.getCardNo();
					} else if (type == 8199 || type == 8212) {
						dialog.show();
						myaudioswiper.getCardNo();
					} else if (type == 8210 || type == 8211) {
						dialog_ic.show();
						myaudioswiper.getCardNo();
					} else if (type == 8201) {
						dialog_ic.show();
						myswiper.getCardNo();
					}
				}
			}
				break;
			case 0x20032:
				LOG.showToast(Cardno.this, msg.obj.toString(), "up");
				break;
			case 0x20006:
			case 0x20009:
				// Fallback trace for type 8194: step 2102273 fails, so myswiper is dropped and the
				// audio reader tried at 2102276; if that fails too, both wired readers are
				// released and a Bluetooth search starts with a toast. Starting at 2102275 goes
				// the other way, through 2102274.
				if (2102276 == devicestep || 2102274 == devicestep) {
					if (devicestep == 2102276) {
						myaudioswiper.disconnectSwiper();
					} else if (devicestep == 2102274) {
						myswiper.disconnectSwiper();
						myswiper.disconnectminiSwiper();
					}
					initdialog.dismiss();
					bluesearching = true;
					myblueswiper.connectSwiper(devicelistener);
					bluelistdialog.show();
					bluelistdialog.SearchComplete(false);
					LOG.showToast(Cardno.this, msg.obj.toString());
				} else if (2102275 == devicestep) {
					myaudioswiper.disconnectSwiper();
					devicestep = 2102274;
					myswiper.connectSwiper(type);
				} else if (2102273 == devicestep) {
					myswiper.disconnectSwiper();
					myswiper.disconnectminiSwiper();
					devicestep = 2102276;
					myaudioswiper.connectSwiper();
				}
				break;
			case 0x20051:
				initdialog.dismiss();

				dialog.dismiss();

				dialog_ic.dismiss();
				break;
			case 0x20013:
				// Posted by getBlueToothMac after initSwiper returns 0; later results from the
				// Bluetooth reader arrive through qtUIListener.
				LOG.showLog("jics", "do_getksn");
				myblueswiper.getksn();
				break;

			case 0x20012:// 刷卡成功
			{
				dialog.dismiss();
				dialog_ic.dismiss();
				LOG.showLog("jics", "dorequest");
				Intent intent = new Intent();
				// The caller receives the card number under "result" with result code 90 before
				// readers are released and the activity closes.
				intent.putExtra("result", cardNo);
				Cardno.this.setResult(90, intent);
				exitswiper();
				finish();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerHeadsetPlugReceiver in onCreate.
		if (headsetPlugReceiver != null) {
			unregisterReceiver(headsetPlugReceiver);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void getBlueToothMac(String address) {
		this.address = address;
		new Thread() {
			public void run() {
				LogUtil.printInfo("open address:" + address);
				int result = myblueswiper.initSwiper(address);
				LogUtil.printInfo("打开完成 " + result);
				if (result == 0) {
					LogUtil.printInfo("设备连接成功");
					Message mess = new Message();
					mess.what = 0x20013;
					mess.obj = "获取ksn";
					updateUI.sendMessage(mess);
				} else {
					Message m = new Message();
					m.what = 0x20002;
					m.obj = "设备连接失败";
					updateUI.sendMessage(m);
					LogUtil.printInfo("设备连接失败" + result);
				}
			};
		}.start();
	}
}
