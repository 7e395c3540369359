/*
 * Adapts a card-reader adapter's callbacks into numbered result messages for a QtSwiperListener,
 * and starts reader operations on background threads. The constructor creates the adapter, and the
 * inner CSwiperStateListener receives the adapter's events. Each event is turned into an
 * onswiperResult, onWriteResult or ondownloadResult call. Some state is shared across calls:
 * deviceType is recorded in onDetected and later picks how onDecodeCompleted packs the track data.
 * So a detection event should arrive before a decode event, or the decode result falls back to the
 * short "FF"+formatID form.
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.iacquier.sdk.utils.StringUtils;

public class QtSwiper {
	public CSwiperAdapter adapter;
	private QtSwiperListener mylistener;
	/**
	 * Set only by onDetected from adapter.getDeviceType(); 8193 and 8201 select the packed-record
	 * path in onDecodeCompleted, while the initial 0 selects the fallback path.
	 */
	private int deviceType = 0x0000;// 当前应用对应的swipe设备
	/**
	 * Overwritten with maskedPAN on every packed decode; never read here.
	 */
	private String cardIdStr = "";
	private String cardnum = "";
	/**
	 * Holds the unmasked PAN from the last packed decode, reported to the listener only when
	 * maskedPAN has no '*'.
	 */
	private String cardno = "";
	private Logger logger=Logger.getInstance(QtSwiper.class);

	/**
	 * Only type 65537 creates an adapter. Any other value leaves adapter null, and most public
	 * methods here call adapter without checking for null.
	 */
	public QtSwiper(Context context, QtSwiperListener listener, int type) {
		mylistener = listener;
		
		if (type == 65537) {
			adapter = new CElvotroSwiper(context, new CSwiperStateListener());
		} 
		
	}
	public boolean hasdevice(){
		boolean bool=adapter.isDevicePresent();
		return bool;
		
	}

	/**
	 * Receives the adapter's events and forwards each one to mylistener as a code, a message, an
	 * int and a string. Empty-bodied callbacks report nothing.
	 */
	public class CSwiperStateListener implements
			com.pridalia.iacquier.sdk.cswiper.CSwiperStateListener {

		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("qtswiper onWaitingForDevice");
			logger.info("qtswiper onWaitingForDevice");

			mylistener.onswiperResult(1/* onWaitingForDevice */,
					"onWaitingForDevice", 0, "");
		}

		@Override
		public void onInterrupted() {

		}

		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("qtswiper onDevicePlugged");
			logger.info("qtswiper onDevicePlugged");
			mylistener
					.onswiperResult(
							131076,
							"设备插入", 0, "");
		}
		/**
		 *
		 * @param formatID  ''表示第一、二磁道加密的原始数据，
		 *                  其中第一、二磁道数据以'='号隔开，
		 *                  第一磁道返回的原始数据可能包含一些无法用ASCII 字符表示的数据，
		 *                  software（返回的是ASCII 码可见字符）
		 *
		                             '31'表示3009G 返回的第一、二、三磁道加密的原始数据
		                             '32'表示3009P/3006G/FT3007G 返回的第二磁道原始数据
		                             '33'表示G89返回的第一、二、三磁道加密的原始数据
		 * @param ksn      返回密钥的KSN
		 * @param encTracks 
						第一磁道加密数据（Hex字符串）
						第二磁道加密数据（Hex字符串）
		 * @param track1Length  第一磁道加密数据长度
		 * @param track2Length	第二磁道加密数据长度
		 * @param track3Length	第三磁道加密数据长度
		 * @param randomNumber	刷卡时的随机数
		 * @param maskedPAN	第一磁道帐号
		 * @param expiryDate	有效期
		 * @param cardHolderName	持卡人姓名
		 * @param cardMAC	MAC
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardMAC) {
			
			LogUtil.printInfo("刷卡成功");
			logger.info("刷卡成功");
			byte[] data;
			LogUtil.printInfo("printInfo");
			LogUtil.printInfo("adapter track1Length="
					+ Integer.toString(track1Length));
			LogUtil.printInfo("adapter track2Length="
					+ Integer.toString(track2Length));
			LogUtil.printInfo("track3Length="
					+ Integer.toString(track3Length));
			LogUtil.printInfo("randomNumber=" + randomNumber);
			LogUtil.printInfo("cardMAC=" + cardMAC);

			LogUtil.printInfo("formatID=" + formatID);


			// Only 8193 builds the packed record in this overload; every other deviceType,
			// including the unset 0, takes the else branch.
			if (deviceType == 8193) {
				// Hex-text fields count as length/2 bytes, maskedPAN as one byte per char, expiry
				// as a fixed 4, plus 8 header bytes. Example: encTracks 48 chars, random 16, ksn
				// 20, PAN 16, MAC 16 gives 8+24+8+10+16+4+8 = 78.
				int total_bytes = 2 + 1 + 1 + 1 + 1 + 1 + 1 + (encTracks
						.length() / 2) + (randomNumber.length() / 2)
						+ (ksn.length() / 2) + maskedPAN.length() + 4
						+ (cardMAC.length() / 2);
				// mplus 2 to add the total_bytes field
				data = new byte[total_bytes];
				int index = 0;
				// The first two bytes are a big-endian count of the bytes that follow, excluding
				// themselves. With 78 total, that is 76, stored as 0x00, 0x4C.
				data[index] = (byte) ((total_bytes - 2) / 256);
				index++;
				data[index] = (byte) ((total_bytes - 2) & 0xFF);
				index++;
				data[index] = (byte) track1Length;
				index++;
				data[index] = (byte) track2Length;
				index++;
				data[index] = (byte) track3Length;
				index++;
				data[index] = (byte) (randomNumber.length() / 2);
				index++;
				data[index] = (byte) (ksn.length() / 2);
				index++;
				data[index] = (byte) maskedPAN.length();
				index++;
				// Copies exactly encTracks.length()/2 bytes from the array CryptoUtils returns.
				// The index advances by the same amount, so each later field lands right after the
				// previous one.
				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()),
						0, data, index, (encTracks.length() / 2));
				index = index + (encTracks.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0,
						data, index, (randomNumber.length() / 2));
				index = index + (randomNumber.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data, index,
						(ksn.length() / 2));
				index = index + (ksn.length() / 2);

				System.arraycopy(maskedPAN.getBytes(), 0, data, index,
						maskedPAN.length());
				index = index + maskedPAN.length();

				// Copies exactly 4 bytes, so expiryDate must be at least 4 characters long, or
				// arraycopy throws.
				System.arraycopy(expiryDate.getBytes(), 0, data, index, 4);
				index = index + 4;
				System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0,
						data, index, (cardMAC.length() / 2));

				// A PAN without masking stars is reported straight away as a separate 131090
				// result, before the combined result.
				if (!maskedPAN.contains("*")) {
					cardno = maskedPAN;
					mylistener.onswiperResult(
							131090,
							"cardno", 0, cardno);
				}


				cardIdStr = maskedPAN;
			
				// The whole packed record is sent as hex text behind the "FF00" prefix.
				cardnum = "FF"
						+ "00" + Util.BinToHex(data, 0, data.length);

			} else {
				cardnum = "FF" + formatID;
			}
			mylistener
					.onswiperResult(
							131075,
							"刷卡成功=== inputBankcardPassword ", 0, cardnum);
		}

		@Override
		public void onDecodingStart() {

		}

		@Override
		public void onError(int errorState, String errorMessage) {
			/*
			 * 刷卡错误
			 */
			LogUtil.printInfo(errorMessage + "======" + errorState);
			logger.info(errorMessage + "======" + errorState);
			mylistener
					.onswiperResult(131121,
							errorMessage, 0, "");
			// After reporting the error, the reader is stopped, so a new swipe needs a new start
			// call.
			adapter.stopCSwiper();
		}

		@Override
		public void onTimeout() {
			/*
			 * 刷卡超时
			 */
			LogUtil.printInfo("qtswiper onTimeout");
			logger.info("qtswiper onTimeout");
			mylistener
					.onswiperResult(
							131073,
							"操作超时", 0, "");

		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("qtswiper onWaitingForCardSwipe");
			logger.info("qtswiper onWaitingForCardSwipe");
			mylistener
					.onswiperResult(
							131079,
							"等待刷卡", 0, "");
		}
		
		@Override
		public void onWaitingForICCardSwipe() {
			LogUtil.printInfo("qtswiper onWaitingFor IC CardSwipe");
			logger.info("qtswiper onWaitingFor IC CardSwipe");
			mylistener
					.onswiperResult(
							131137,
							"等待刷卡或插卡", 0, "");
		}
		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onNoDeviceDetected() {
			LogUtil.printInfo("qtswiper onNoDeviceDetected");
			logger.info("qtswiper onNoDeviceDetected");
			mylistener.onswiperResult(
					131078,
					"未检测到设备", 0, "");
		}

		@Override
		public void onDecodeError(String arg0) {
			LogUtil.printInfo("qtswiper onDecodeError++++++++++++++");
			logger.info("qtswiper onDecodeError++++++++++++++");
			mylistener.onswiperResult(
					131074,
					arg0, 0, "");
			// As in onError, the failure is reported first and then the reader is stopped.
			adapter.stopCSwiper();

		}

		@Override
		public void onDeviceUnplugged() {
			LogUtil.printInfo("设备拔出");
			logger.info("设备拔出");
			LogUtil.printInfo("qtswiper onDeviceUnplugged");
			logger.info("qtswiper onDeviceUnplugged");
			// Stops the reader with stopCSwiper2 before telling the listener, so the listener sees
			// the unplug only after the stop call has returned.
			disconnectSwiper();
			mylistener.onswiperResult(
					131077, "设备拔出",
					0, "");
		}

		@Override
		public void onDetected() {

			// This value persists and controls the decode path for every later onDecodeCompleted
			// until the next detection.
			deviceType = adapter.getDeviceType();
			// For 8201, the device ksn is sent first as its own result, then the generic detection
			// result follows with deviceType.
			if(deviceType==8201){
				// 返回ksn号以唯一标识一台设备
				mylistener.onswiperResult(
						131108,
						"ic设备ksn",
						deviceType,
						adapter.getDeviceksn()); 
			}
			mylistener.onswiperResult(131088,
					"检测到设备", deviceType, "");

		}

		@Override
		public void onDetecteError() {
			mylistener.onswiperResult(
					131081,
					"设备检测失败,设备不匹配", 0, "");

		}

		@Override
		public void onGetKsnCompleted(String arg0) {

		}

		@Override
		public void onDetectStart() {
			mylistener.onswiperResult(
					131080, "检测设备中...",
					0, "");

		}

		@Override
		public void onGetCardNoCompleted(String arg0) {
			mylistener.onswiperResult(
					131090, "cardno", 0, arg0);

		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName,
				String cardMAC, int cardType, byte[] cardSeriNo, byte[] ic55Data) {
			LogUtil.printInfo("刷卡成功");
			logger.info("刷卡成功");
			byte[] data;
			LogUtil.printInfo("printInfo");
			LogUtil.printInfo("adapter track1Length="
					+ Integer.toString(track1Length));
			LogUtil.printInfo("adapter track2Length="
					+ Integer.toString(track2Length));
			LogUtil.printInfo("track3Length="
					+ Integer.toString(track3Length));
			LogUtil.printInfo("randomNumber=" + randomNumber);
			LogUtil.printInfo("cardMAC=" + cardMAC);

			LogUtil.printInfo("formatID=" + formatID);


			// Same packing as the shorter overload, but 8201 is also accepted. This path then adds
			// IC card type, chip data and serial-number results.
			if (deviceType == 8193||deviceType == 8201) {
				int total_bytes = 2 + 1 + 1 + 1 + 1 + 1 + 1 + (encTracks
						.length() / 2) + (randomNumber.length() / 2)
						+ (ksn.length() / 2) + maskedPAN.length() + 4
						+ (cardMAC.length() / 2);
				// mplus 2 to add the total_bytes field
				data = new byte[total_bytes];
				int index = 0;
				data[index] = (byte) ((total_bytes - 2) / 256);
				index++;
				data[index] = (byte) ((total_bytes - 2) & 0xFF);
				index++;
				data[index] = (byte) track1Length;
				index++;
				data[index] = (byte) track2Length;
				index++;
				data[index] = (byte) track3Length;
				index++;
				data[index] = (byte) (randomNumber.length() / 2);
				index++;
				data[index] = (byte) (ksn.length() / 2);
				index++;
				data[index] = (byte) maskedPAN.length();
				index++;
				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()),
						0, data, index, (encTracks.length() / 2));
				index = index + (encTracks.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0,
						data, index, (randomNumber.length() / 2));
				index = index + (randomNumber.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data, index,
						(ksn.length() / 2));
				index = index + (ksn.length() / 2);

				System.arraycopy(maskedPAN.getBytes(), 0, data, index,
						maskedPAN.length());
				index = index + maskedPAN.length();

				System.arraycopy(expiryDate.getBytes(), 0, data, index, 4);
				index = index + 4;
				System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0,
						data, index, (cardMAC.length() / 2));

				if (!maskedPAN.contains("*")) {
					cardno = maskedPAN;
					mylistener.onswiperResult(
							131090,
							"cardno", 0, cardno);
				}


				cardIdStr = maskedPAN;
			
				cardnum = "FF"
						+ "00" + Util.BinToHex(data, 0, data.length);
				
				// This local shadows the cardno field; it holds the hex form of cardSeriNo, not
				// the PAN.
				String cardno = "";
				String icdata ="";
				if (cardSeriNo !=null) {
					cardno = Util.BinToHex(cardSeriNo, 0, cardSeriNo.length);  
				}
				if (ic55Data!=null) {
					icdata = Util.BinToHex(ic55Data, 0, ic55Data.length);
				}
				
				// Chip data of 10 hex chars or fewer is sent untrimmed. Otherwise the string is
				// cut right after the 9F41 element when that tag is found.
				if (icdata.length()>10) {
					int iDE55 = icdata.indexOf("9F41");
					// A match at an odd hex offset would straddle two bytes, so the search
					// continues to the next even offset. A match at offset 0 is also not used.
					while (iDE55>0 && iDE55%2 != 0)
						iDE55 = icdata.indexOf("9F41", iDE55+1);
					
					if (iDE55>0 && iDE55+6 <= icdata.length()) {
						// The two hex chars after the tag are the element length in bytes.
						// Example: 9F41 at index 20 with length "04" keeps chars 0 to 34
						// (20+6+4*2).
						int k = Integer.parseInt(icdata.substring(iDE55+4,iDE55+6), 16);
						icdata = icdata.substring(0, Math.min(icdata.length(), iDE55+6+k*2));
					}
				}
				
				// For 8201 the card type is sent as "1" followed by the number, e.g. cardType 0
				// gives "10"; 8193 always sends "00".
				if(8201 == deviceType){
					mylistener.onswiperResult(
							131106, 
							"iccardtype", 
							0,  
							"1"+cardType); 
				}else{
					mylistener.onswiperResult(
							131106, 
							"iccardtype",
							0, 
							"00"); 
				}
				
				
				// Left-pads a non-empty serial to three chars, e.g. "1" becomes "001"; an empty
				// serial stays empty.
				while (cardno.length() < 3 && cardno.length()>0) {
					cardno = "0" + cardno;
				}
				mylistener.onswiperResult(131105,
						"icdata", 0, icdata);
				mylistener.onswiperResult(131107,
						"icsernum", 0, cardno);

			} else {
				cardnum = "FF" + formatID;
			}
			// Sent on both paths as the final result of a decode, after any PAN, card type, chip
			// data or serial results.
			mylistener
					.onswiperResult(
							131075,
							"刷卡成功=== inputBankcardPassword ", 0, cardnum);

		}

		@Override
		public void EmvOperationWaitiing() {
			mylistener
			.onswiperResult(
			131122,
					"IC卡读取中，等待界面跳转，交易完成前请勿拔卡"
					, 0, "");
		}

		@Override
		public void onICResponse(int resultCode, byte[] resultData,
				byte[] extraData) {
			// Delivers the outcome of a writBack request; resultCode goes in the int slot and both
			// byte arrays are passed unchanged.
			mylistener.onWriteResult(131093, "IC回写结果", resultCode, resultData, extraData);
		}
		@Override
		public void onCancelTimeout() {
			mylistener
			.onswiperResult(
			131153,
			"操作超时", 0, "");
		}
		
	}

	/**
	 * Prints on a new thread so the caller does not wait on the adapter. The final copy lets the
	 * anonymous Runnable capture the argument.
	 */
	public void printdata(String data){
		final String tmpdata=data;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				adapter.printData(tmpdata);
			}
		});
		t.start();
	}
	public void getCardNo(){
		adapter.getCardno();
	}
	/**
	 * Stops and also releases the adapter, unlike disconnectSwiper, which only calls stopCSwiper2.
	 * Both do nothing when adapter is null.
	 */
	public void disconnectminiSwiper(){
		LogUtil.printInfo("disconnectSwiper");
		logger.info("disconnectSwiper");
		if (adapter != null) {
			adapter.stopCSwiper();
			adapter.releaseCSwiper();
		}
	}
	public void disconnectSwiper() {
		LogUtil.printInfo("disconnectSwiper");
		logger.info("disconnectSwiper");
		if (adapter != null)
			adapter.stopCSwiper2();
	}

	public void connectSwiper() {
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		adapter.connectCSwiper();

	}

	/**
	 * Passes device_nomi straight to the adapter's overloaded connect call.
	 */
	public void connectSwiper(int device_nomi) {
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		adapter.connectCSwiper(device_nomi);

	}
	/**
	 * Runs the whole start sequence on a new thread. ideviceType picks one of three start calls:
	 * 8193, 8201, or any other value.
	 */
	public void swiperCard(final int ideviceType,final String action,final String orderid,final String realamt) {
		Thread t = new Thread(new Runnable() {
			@Override

			public void run() {
				try {
					// Waits 500 ms before starting; if interrupted, the trace is printed and the
					// start continues anyway.
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				logger.info("jics+action=="+action);
				if (ideviceType == 8193) {
					int mode = 3;
					// The transaction log number, read as hex text, is converted to bytes and
					// passed as the random value. Clearing the update flag afterwards happens on
					// all three paths.
					byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
					for (int i = 0; i < random.length; i++) {
						LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo());
					LogUtil.printInfo("mini orderid=="+orderid);
					adapter.startCSwiper(mode, random, orderid.getBytes(), 50);
				} else if (ideviceType == 8201) {
					TransactionInfo info = new TransactionInfo();
					TransactionDateTime dateTime = new TransactionDateTime();
					dateTime.setDateTime(CryptoUtils.getInstance().getTransDate());
					LogUtil.printInfo("jics"+CryptoUtils.getInstance().getTransDate());
					TransationTime time = new TransationTime();
					time.setTime(CryptoUtils.getInstance()
							.getTransTime());    
					TransationCurrencyCode currencyCode = new TransationCurrencyCode();
					currencyCode.setCode("0156"); // cny
					String random_string = CryptoUtils.getInstance().getTransLogNo();
					byte[] random = Util.HexToBin(random_string);
					CryptoUtils.getInstance().setTransLogUpdate(false);
					
					TransationType type = new TransationType();
					// A "BankCardBalance" action sets type "31"; any other action, including null,
					// sets "00".
					if ("BankCardBalance".equals(action)) {
						type.setType("31");
						LogUtil.printInfo("cardcation type balance 31");
						logger.info("cardcation type balance 31");
					} else {
						type.setType("00");
						LogUtil.printInfo("cardcation type business 00");
						logger.info("cardcation type business 00");
					}

					info.setDateTime(dateTime);
					info.setCurrencyCode(currencyCode);
					info.setTime(time);
					info.setType(type);
					String bytestr = "10000011";
					// The bit string "10000011" is converted by Util.binaryStr2Byte and becomes
					// the first of the four option bytes passed to startEmvSwiper.
					int i = Util.binaryStr2Byte(bytestr);
					adapter.startEmvSwiper((byte) 0x00,
							new byte[] { (byte) i, 1, 0, 0 }, random,
							MoneyEncoder.encodeForSwiper(realamt),
							orderid.getBytes(), 50, info);

				} else {
					byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());
					for (int i = 0; i < random.length; i++) {
						LogUtil.printInfo(Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo());


					// The "waiting for swipe" result is sent before the blocking start call,
					// because this path gets no onWaitingForCardSwipe callback of its own.
					mylistener.onswiperResult(
							131079,
							"刷卡提示语 等待刷卡———", 0, "");

					// startCSwiperEx returns the card result as a string. A balance query passes
					// "000" as the amount, and other actions pass the encoded realamt.
					String re = "";
					if ("BankCardBalance".equals(action)) {
						re = adapter.startCSwiperEx(random, orderid
								.getBytes(), "000");
					} else {
						LogUtil.printInfo("money:="+MoneyEncoder.encodeForSwiper(realamt));
						re = adapter.startCSwiperEx(random, orderid
								.getBytes(), MoneyEncoder.encodeForSwiper(realamt));
					}
								
					// A blank result is reported with the same code and text as onCancelTimeout,
					// and no success result follows.
					if (StringUtils.isBlank(re)) {
						mylistener
								.onswiperResult(
										131153,
										"操作超时", 0, "");
						return;
					}
					
					LogUtil.printInfo("刷卡成功");
					// The prefix records the reader kind: "FD" for 8196, "FE" for every other type
					// on this path.
					if (ideviceType == 8196) {
						cardnum = "FD" + re;
					} else {
						cardnum = "FE" + re;
					}
					mylistener
							.onswiperResult(
									131089,
									"刷卡成功", 0, cardnum);
					
					
					
				}
						
					
			}
			
		});
		t.start();
	}
	/**
	 * Writes the response and chip data back on a new thread; the result comes back later through
	 * onICResponse.
	 */
	public void writBack(String resp,String icdata) {
		Thread t = new Thread(new icWriteBackThread(resp,icdata));
		t.start();
	}
	public void download(int flag,int packageNo,String data) {
		Thread t= new Thread(new downloadThread(flag, packageNo, data));
		t.start();
		
	}

	/**
	 * Adding 0x100 forces a three-digit hex value whose first digit is dropped, e.g. 0x0A becomes
	 * "10a" and then "0a". Each byte therefore yields exactly two lowercase chars.
	 */
	private String byteArray2HexString(byte[] data) {
		StringBuilder stringBuilder = new StringBuilder(data.length);
		for (byte byteChar : data)
			stringBuilder.append(Integer.toString((byteChar & 0xFF) + 0x100, 16)
					.substring(1));
		LogUtil.printInfo("random========" + stringBuilder.toString());
		return stringBuilder.toString();
	}
	private class downloadThread implements Runnable{
		private int flag;
		private String data;
		
		private int packageNo;
		public downloadThread(int flag,int packageNo,String data) {
			this.flag = flag;
			this.data=data;
			this.packageNo=packageNo;
		}
		
		@Override
		public void run() {
			// The blocking updateParam call runs off the caller's thread. Its boolean result is
			// reported together with packageNo so the caller can match the result to its package.
			boolean type = adapter.updateParam(flag,packageNo,data);
			
			mylistener.ondownloadResult(131109, "数据更新", packageNo, type);
		}
		
	}
	private class icWriteBackThread implements Runnable{
		private String resp;
		private String icdata;
		
		
		public icWriteBackThread(String resp,String icdata) {
			this.resp = resp;
			this.icdata=icdata;
		}
		
		@Override
		public void run() {
			
			 adapter.writIc(resp,icdata);
		}
		
	}

}
