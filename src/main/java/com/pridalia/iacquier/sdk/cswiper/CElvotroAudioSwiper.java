/*
 * Adapts a card-reader command object to the CSwiperAdapter contract, passing calls through and
 * relaying device events to a CSwiperStateListener. Device detection runs on background threads. A
 * KSN query fills miniksn and deviceType, sets state_step to 403 and reports onDetected. A missing
 * reply is routed into ITCommunicationCallBack.OnTimeout. Depending on state_step, that method
 * forwards a timeout, retries the KSN query until try_count runs out, or reports a detect error
 * and resets to the first-time state. connectCSwiper starts this cycle only from the first-time
 * state, and state_step and try_count are shared between the worker threads and the callbacks.
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;
import android.os.Build;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;
import com.pridalia.iacquier.sdk.utils.LogUtil;

/**
 * 蓝牙和音频豆
 * 
 */
public class CElvotroAudioSwiper extends CSwiperAdapter {

	private Context context;

	/**
	 * Receives every detection, card, IC, timeout and error report from this class.
	 */
	private CSwiperStateListener listener;

	/**
	 * Given to the command object for its events, and also called directly when a KSN query gets
	 * no reply.
	 */
	private ITCommunicationCallBack itComListener;

	/**
	 * Runs all device commands; built in the constructor from the application context.
	 */
	private Newcmdtest commandtest;

	private GetCardnoThread getcardnoThread;

	private GetKsnThread getksnThread;

	/**
	 * Hex PSAM number from the last successful KSN query; null until one succeeds.
	 */
	private String miniksn;

	/**
	 * 音频设备
	 * 
	 * @param ctx
	 *            交易的上下文
	 * @param listener
	 *            刷卡器的状态监听
	 */
	public CElvotroAudioSwiper(Context ctx, CSwiperStateListener listener) {
		this.context = ctx;
		this.listener = listener;
		this.itComListener = new ITCommunicationCallBack();
		commandtest = new Newcmdtest(ctx.getApplicationContext(),
				itComListener);
	}

	/**
	 * 第一次连接成功后，再重新插入和蓝牙配对练连接时需要相关参数辨别一些工作
	 */
	private int state_step = 400;

	/**
	 * 尝试次数
	 */
	private int try_count = MAX_TRY_COUNT;

	/**
	 * 最大尝试次数
	 */
	private static final int MAX_TRY_COUNT = 2;

	private Logger logger = Logger.getInstance(CElvotroAudioSwiper.class);

	/**
	 * Stays 0 until a KSN query succeeds, then holds one of four codes picked from the serial
	 * number and terminal type.
	 */
	private int deviceType;

	@Override
	public int getDeviceType() {
		return deviceType;
	}

	@Override
	public void printData(String data) {
		// Sends the data to the device first, then lets the base class run its own handling.
		commandtest.getPrint(data);
		super.printData(data);
	}

	@Override
	public void connectCSwiper() {
		// Detection starts only from the first-time state; moving to STATE_LOOP_TIME1 makes later
		// timeouts retry instead of being forwarded.
		if (state_step == STATE_FIRST_TIME) {
			// Restores the full retry budget for this detection round.
			try_count = MAX_TRY_COUNT;
			state_step = STATE_LOOP_TIME1;
			try {
				// Blocks the calling thread for 800 ms before the query starts.
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returns at once; the result arrives through the listener or OnTimeout.
			getKSN();
		}
		super.connectCSwiper();
	}

	public void initSwiper() {
		// Only logs and sleeps 800 ms on the calling thread; no command is sent.
		LogUtil.printInfo("正在初始化, 大约需要2秒钟 ,请稍等");
		logger.info("正在初始化, 大约需要2秒钟 ,请稍等");
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int initCSwiper(String address) {
		// The address is not used; 0 is returned without contacting the device.
		return 0;
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		String result = commandtest.getcardpsw(random, appenddata, amount);
		return result;
	}

	@Override
	public CommandReturn startEmvSwiper(String action, byte[] random,
			byte[] appenddata, String amount) {
		CommandReturn result = commandtest.statEmvSwiper(action, random,
				appenddata, amount);
		return result;
	}

	@Override
	public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata,
			int timer) {
		super.startCSwiper(ctrlmode, random, appenddata, timer);
	}

	@Override
	public void stopCSwiper() {
		LogUtil.printInfo("onStop");
		logger.info("onStop");
		// Stops the device command before the base class stops its own work.
		commandtest.stopCSwiper();
		super.stopCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		commandtest.release();
		super.releaseCSwiper();
	}

	@Override
	public String getKsn() {
		return null;
	}

	@Override
	public boolean isDevicePresent() {
		return false;
	}

	/**
	 * 设备检测流程的状态值
	 */
	static final int STATE_FIRST_TIME = 400;

	/**
	 * State in which timeouts during detection trigger automatic KSN retries; 403 (set after
	 * success) means detection is done.
	 */
	static final int STATE_LOOP_TIME1 = 401;

	@Override
	public void getKSN() {
		// Each call starts a new thread; an earlier one is not stopped or awaited.
		getksnThread = new GetKsnThread();
		getksnThread.start();
	}

	class GetKsnThread extends Thread {
		@Override
		public void run() {
			LogUtil.printInfo("音频蓝点付宝取KSN");
			logger.info("音频蓝点付宝取KSN");
			// Blocking call on this worker thread; null means the device gave no reply.
			CommandReturn cmdret = commandtest.getKSN();
			if (cmdret != null) {
				int bluetype = commandtest.getTerminalType();
				String ksn = "PSAM 卡号:"
						+ Util.BinToHex(cmdret.Return_PSAMNo, 0,
								cmdret.Return_PSAMNo.length);
				// Kept separately from the log text so getDeviceksn can return the bare hex.
				miniksn = Util.BinToHex(cmdret.Return_PSAMNo, 0,
						cmdret.Return_PSAMNo.length);
				ksn += "返回终端号："
						+ Util.BinToHex(cmdret.Return_TerSerialNo, 0,
								cmdret.Return_TerSerialNo.length);
				LogUtil.printInfo(ksn);
				logger.info(ksn);

				String sn = Util.BinToHex(cmdret.Return_TerSerialNo, 0,
						cmdret.Return_TerSerialNo.length);
				// Looks at hex characters 4–5 of the serial; for example "AB1229FF" gives "29" and
				// takes the first branch, while a serial of 6 or fewer characters always takes the
				// second.
				if ((sn.length() > 6 && sn.subSequence(4, 6).equals("29"))
						|| (sn.length() > 6 && sn.subSequence(4, 6).equals("30"))) {
					LogUtil.printInfo(sn + "----printable");
					logger.info(sn + "----printable");
					// The first branch picks its code from terminal type 3, while the second
					// branch below checks type 0.
					if (bluetype == 3) {
						LogUtil.printInfo("printable_ic");
						logger.info("printable_ic");
						deviceType = 8211;
					} else {
						LogUtil.printInfo("printable_noic");
						logger.info("printable_noic");
						deviceType = 8212;
					}
					LogUtil.printInfo("deviceType==" + deviceType);
					logger.info("deviceType==" + deviceType);

				} else {
					LogUtil.printInfo("unprintable");
					logger.info("unprintable");
					if (bluetype == 0) {
						LogUtil.printInfo("unprintable_ic");
						logger.info("unprintable_ic");
						deviceType = 8210;
					} else {
						LogUtil.printInfo("unprintable_noic");
						logger.info("unprintable_noic");
						deviceType = 8199;
					}
					LogUtil.printInfo("deviceType==" + deviceType);
					logger.info("deviceType==" + deviceType);

				}
				LogUtil.printInfo("device detected bl fsk");
				logger.info("device detected bl fsk");
				// After this, timeouts are forwarded to the listener instead of being retried.
				state_step = 403;
				listener.onDetected();
			} else {
				LogUtil.printInfo("cmdret == null");
				logger.info("cmdret == null");
				// A missing reply is treated like a device timeout so the retry logic in OnTimeout
				// applies.
				itComListener.OnTimeout();
			}
		}
	}

	/**
	 * Avoids repeating the manufacturer when the model already starts with it (case-sensitive);
	 * for example "Acme" with "Z5" gives "ACME Z5", and "Acme" with "Acme Z5" gives "ACME Z5".
	 */
	private static String getDeviceName() {
		String manufacturer = android.os.Build.MANUFACTURER;
		String model = android.os.Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		} else {
			return manufacturer.toUpperCase() + " " + model.toUpperCase();
		}
	}

	private static String getDeviceOS() {
		String androidversion = android.os.Build.VERSION.RELEASE;
		return androidversion.toUpperCase();
	}

	@Override
	public void getCardno() {
		getcardnoThread = new GetCardnoThread();
		getcardnoThread.start();
	}

	@Override // 蓝牙和音频的返回小ksn
	public String getDeviceksn() {
		// Null until a KSN query has succeeded.
		return miniksn;
	}

	class GetCardnoThread extends Thread {
		@Override
		public void run() {
			LogUtil.printInfo("蓝点付宝取cardno");
			logger.info("蓝点付宝取cardno");
			// Blocking call; null means no card number was returned.
			CommandReturn cmdret = commandtest.getCardNo();
			if (cmdret != null) {
				// Decodes the bytes with the platform default charset.
				String cardno = new String(cmdret.Return_CardNo);
				LogUtil.printInfo("device detected fsk");
				logger.info("device detected fsk");
				listener.onGetCardNoCompleted(cardno);
			} else {
				LogUtil.printInfo("cmdret == null");
				logger.info("cmdret == null");
				// Unlike the KSN query, a missing card number is reported without any retry.
				listener.onCancelTimeout();

			}
		}
	}

	/**
	 * Most callbacks are empty; only timeout, waiting, IC-waiting and error events reach the
	 * listener.
	 */
	class ITCommunicationCallBack implements CommandStateChangedListener {

		@Override
		public void OnDevicePlug() {
		}

		@Override
		public void OnDeviceUnPlug() {
		}

		@Override
		public void OnCheckCRCErr() {

		}

		@Override
		public void OnKeyError() {

		}

		@Override
		public void OnNoAck() {

		}

		@Override
		public void OnTimeout() {
			LogUtil.printInfo("onTimeout elvotro");
			logger.info("onTimeout elvotro");
			// Timeout after detection has finished is passed straight to the listener.
			if (403 == state_step) {// 插拔前刷卡timeout 插拔
				listener.onTimeout();
			} else { // 插拔后的刷卡第一次检测失败，自动尝试
				// In the first-time state a timeout is ignored; only STATE_LOOP_TIME1 retries.
				if (STATE_LOOP_TIME1 == state_step) {
					LogUtil.printInfo("try_count1="
							+ Integer.toString(try_count));
					logger.info("try_count1=" + Integer.toString(try_count));
					if (try_count > 0) {
						LogUtil.printInfo("getKsn1");
						logger.info("getKsn1");
						getKSN();
						// With try_count starting at 2, the first two timeouts retry (2→1→0) and
						// the third reports a detect error.
						try_count--;
					} else {
						LogUtil.printInfo("detect error");
						logger.info("detect error");
						listener.onDetecteError();
						// Resetting lets the next connectCSwiper start a fresh detection round.
						state_step = STATE_FIRST_TIME;
					}
				}
			}
		}

		@Override
		public void OnWaitingPin() {

		}

		@Override
		public void OnWaitingcard() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void OnDevicePresent() {
		}

		@Override
		public void OnDeviceUnPresent() {
		}

		@Override
		public void onWaitingOper() {
			LogUtil.printInfo("onWaitingOper");
			logger.info("onWaitingOper");
			listener.onWaitingForCardSwipe();

		}

		@Override
		public void onGetCardNo(String cardNo) {

		}

		@Override
		public void onError(int error, String errorMsg) {
			LogUtil.printInfo("onError code:" + error + "msg:" + errorMsg);
			logger.info("onError code:" + error + "msg:" + errorMsg);
			listener.onError(error, errorMsg);
		}

		@Override
		public void onGetKsn(String sn) {

		}

		@Override
		public void OnPrinting() {

		}

		@Override
		public void OnConnectErr() {

		}

		/**
		 * 蓝牙ic有卡插入回写终端
		 */

		@Override
		public void onICWaitingOper() {
			LogUtil.printInfo("onWaiting IC BLUE Oper");
			logger.info("onWaiting IC BLUE Oper");
			listener.onWaitingForICCardSwipe();
		}

		@Override
		public void OnWaitingOper() {
			// Both waiting-operation callbacks map to the same listener call.
			listener.onWaitingForCardSwipe();
		}

	}

	@Override
	public boolean updateParam(int type, int remainLen, String updateParam) {
		// The hex string becomes bytes, for example "0A1B" becomes 0x0A, 0x1B, and the call blocks
		// on the caller's thread.
		boolean flag = commandtest
				.updateTerminalParameters(type, remainLen, Util.hexStringToByteArray(updateParam));
		return flag;
	}

	@Override
	public void writIc(final String DE55, final String tradeno) {
		// Each write-back runs on its own new thread; results come back through the listener.
		new Thread(new icWriteBackThread(DE55, tradeno)).start();
	}

	private class icWriteBackThread implements Runnable {
		private String resp;
		private String icdata;

		/**
		 * DE55 is passed as the first argument and tradeno as the second to secondIssuance.
		 */
		public icWriteBackThread(String DE55, String tradeno) {
			resp = DE55;
			icdata = tradeno;
		}

		@Override
		public void run() {
			// Blocking call; null means the write-back got no result.
			CommandReturn cmdret = commandtest.secondIssuance(resp, icdata);
			if (cmdret != null) {
				LogUtil.printInfo("blue write back ok " );
				logger.info("blue write back ok ");
				// Forwards the three IC result values from the reply unchanged.
				listener.onICResponse(cmdret.resultIC, cmdret.resuiltScriptIC,
						cmdret.resuiltDataIC);
			} else {
				LogUtil.printInfo("cmdret == null");
				logger.info("cmdret == null");
				// Any write-back failure is reported as error code 1.
				listener.onError(1, "ic回写失败");
			}
		}
	}

	@Override
	public CommandReturn startEmvSwiperI21(String action, byte[] random,
			byte[] appenddata, String amount) {
		return null;
	}

}
