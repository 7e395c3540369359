/*
 * Wraps a CElvotroBlueSwiper card-reader adapter and turns its results and state events into calls
 * on a QtSwiperListener, each with a numeric code. Callers construct it, connect or initialise the
 * reader, then call swiperCard. swiperCard runs on a new thread, reads a transaction log number
 * from CryptoUtils to use as the random value, starts the reader for the given device type and
 * packs the reply into a hex card string. The inner CSwiperStateListener receives the adapter's
 * events, records the detected device type in the deviceType field and forwards each event to the
 * listener. The deviceType and cardnum fields are shared between that listener and the swipe
 * threads, and printing, parameter download and swiping each run on their own thread.
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.CommandReturn;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.iacquier.sdk.utils.StringUtils;

public class QtBlueSwiper {
	private QtSwiperListener mylistener;
	public CSwiperAdapter adapter;
	/**
	 * Starts at 0 and is set only in onDetected from the adapter; swiperCard's first branch and
	 * onDecodeCompleted read it to pick a card string prefix or frame layout.
	 */
	private int deviceType = 0;
	/**
	 * Set to the masked PAN in onDecodeCompleted when deviceType is 8193.
	 */
	private String cardIdStr = "";
	/**
	 * Last assembled card string; it is written by the swipe thread and by onDecodeCompleted, and
	 * passed to the listener right after each write.
	 */
	private String cardnum = "";
	private String cardno="";
	private Logger logger;
	/**
	 * Adapter callback sink created in the constructor; the adapter is built with it, so adapter
	 * events land in the inner CSwiperStateListener.
	 */
	private CSwiperStateListener listener;

	public boolean hasdevice() {
		return adapter.isDevicePresent();
	}

	/**
	 * Hands data to the adapter's print call on a new thread so the caller is not blocked; no
	 * result is reported back.
	 */
	public void printdata(final String data) {
		Thread printthread = new Thread(new Runnable() {

			@Override
			public void run() {
				adapter.printData(data);
			}
		});
		printthread.start();
	}
	public void getCardNo(){
		adapter.getCardno();
	}
	public void getksn(){
		adapter.getKSN();
	}
	
	/**
	 * Runnable for one parameter package: calls updateParam with the flag, package index and data,
	 * then reports the package index and the boolean outcome to the listener under code 131109.
	 */
	private class downloadThread implements Runnable {
		private int flag;
		private int packageNo;
		private String data;

		public downloadThread(int _flag, int _index,String _data) {

			flag = _flag;
			data = _data;
			packageNo=_index;
		}

		@Override
		public void run() {

			boolean type = adapter.updateParam(flag, packageNo, data);
			mylistener.ondownloadResult(
					131109,
					"数据更新", packageNo, type);
		}

	}
	
	/**
	 * Each call starts its own thread, so several packages sent in a row may update and report in
	 * any order.
	 */
	public void download(int _flag, int _index,String _icdata) {
		Thread downloadThread = new Thread(new downloadThread( _flag,_index,_icdata));
		downloadThread.start();
	}
	/**
	 * Checks adapter for null before stopping it, unlike the other methods, which call it
	 * directly.
	 */
	public void disconnectSwiper() {
		LogUtil.printInfo("disconnectSwiper");
		logger.info("disconnectSwiper");
		if (adapter != null) {
			adapter.stopCSwiper();
		}
	}

	/**
	 * The state listener is created before the adapter because the adapter receives it at
	 * construction.
	 */
	public QtBlueSwiper(Context context, QtSwiperListener _mylistener,int deviceType) {
		listener = new CSwiperStateListener();
		logger = Logger.getInstance(QtBlueSwiper.class);
		mylistener = _mylistener;
		this.adapter = new CElvotroBlueSwiper(context, listener);
	}

	public void connectSwiper(DeviceSearchListener dslistener) {
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		adapter.connectCSwiper(dslistener);
	}
    
	/**
	 * Returns the adapter's initCSwiper result unchanged.
	 */
	public int initSwiper(String deviecNo){
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		return adapter.initCSwiper(deviecNo);
	}	
	/**
	 * Runs the whole swipe on a new thread and reports only through the listener. ideviceType
	 * picks one of three paths: 8198 or 8200 use startCSwiperEx and get a hex string, 8213 uses
	 * startEmvSwiperI21, and any other value uses startEmvSwiper. Both EMV paths return a
	 * CommandReturn that is packed into a byte frame. A blank or null reader result is reported as
	 * code 131153 with an empty card string.
	 */
	public void swiperCard(final int ideviceType, final String action, final String orderid,
			final String realamt) {

		Thread swiperThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// The transaction log number is hex-decoded into the random bytes sent to the
				// reader, and its update flag is then cleared; the same steps open every branch.
				if (ideviceType == 8198 || ideviceType == 8200) {
					byte[] random = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					for (int i = 0; i < random.length; i++) {
						LogUtil.printInfo(Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo("translogno:==" + CryptoUtils.getInstance().getTransLogNo());
					LogUtil.printInfo("orderid:==" + orderid);
					mylistener.onswiperResult(
							131079,
							"刷卡提示语 等待刷卡———", 0, "");
					LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(realamt));
					// realamt goes through MoneyEncoder, and orderid is turned into bytes by
					// String.getBytes with the platform default charset.
					String result = adapter.startCSwiperEx(random, orderid.getBytes(), MoneyEncoder.encodeForSwiper(realamt));
					if (StringUtils.isBlank(result)) {
						mylistener.onswiperResult(
								131153, "操作超时", 0, "");
					} else {
						LogUtil.printInfo("刷卡成功");
						logger.info("刷卡成功");
						// The prefix comes from the deviceType field set in onDetected, not from
						// ideviceType: FD when it is 8200, otherwise FE.
						if (deviceType == 8200)
							cardnum = "FD" + result;
						else
							cardnum = "FE" + result;
						mylistener.onswiperResult(
								131089, "刷卡成功",
								0, cardnum);
					}

				} else if (ideviceType == 8213) { // I21
					byte[] random = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					CommandReturn cmresult = null;
					for (int i = 0; i < random.length; i++) {
						LogUtil.printInfo(Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo("translogno:==" + CryptoUtils.getInstance().getTransLogNo());
					LogUtil.printInfo("orderid:==" + orderid);
					LogUtil.printInfo("random:length==" + random.length);
					mylistener.onswiperResult(
							131137,
							"刷卡提示语 等待刷卡或插卡", 0, "");
					LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(realamt));
					cmresult = adapter.startEmvSwiperI21(action, random,
							orderid.getBytes(),
							MoneyEncoder.encodeForSwiper(realamt));

					LogUtil.printInfo("money1==" + MoneyEncoder.encodeForSwiper(realamt));
					logger.info("money1==" + MoneyEncoder.encodeForSwiper(realamt));
					
					LogUtil.printInfo("money2==" + realamt);
					logger.info("money2==" + realamt);
					if (cmresult == null) {
						mylistener.onswiperResult(
								131153, "操作超时",
								0, "");

					} else {

						LogUtil.printInfo("ic刷卡成功");
						logger.info("ic刷卡成功");
						LogUtil.printInfo("printInfo");

						// Binary reply fields are hex-encoded, while maskedPAN and expiryDate are
						// decoded as text; the frame below sizes the PAN by its character count.
						String ksn = Util.BinToHex(cmresult.Return_PSAMNo, 0,
								cmresult.Return_PSAMNo.length);

						String encTracks = Util.BinToHex(
								cmresult.Return_PSAMTrack, 0,
								cmresult.Return_PSAMTrack.length);

						int track1Length = cmresult.trackLengths[0];
						int track2Length = cmresult.trackLengths[1];
						int track3Length = cmresult.trackLengths[2];

						String randomNumber = Util.BinToHex(
								cmresult.Return_PSAMRandom, 0,
								cmresult.Return_PSAMRandom.length);

						String maskedPAN = new String(cmresult.Return_CardNo,
								0, cmresult.Return_CardNo.length);

						String expiryDate = new String(
								cmresult.cardexpiryDate, 0,
								cmresult.cardexpiryDate.length);

						String cardMAC = Util.BinToHex(cmresult.Return_PSAMMAC,
								0, cmresult.Return_PSAMMAC.length);

						int cardType = cmresult.CardType;

						byte[] cardSeriNo = cmresult.CardSerial;
						byte[] ic55Data = cmresult.emvDataInfo;

						// Frame size is 8 header bytes, then half of each hex string's length for
						// tracks, random and KSN, the PAN characters, 4 expiry bytes and half the
						// MAC hex. Example: 96, 16 and 20 hex chars, a 16-char PAN and 16 MAC hex
						// chars give 8+48+8+10+16+4+8 = 102.
						int len = encTracks.length() / 2 + 8
								+ randomNumber.length() / 2 + ksn.length() / 2
								+ maskedPAN.length() + 4 + cardMAC.length() / 2;
						byte[] data = new byte[len];
						// Bytes 0 and 1 hold len minus 2, high byte first; for len 102 that is 0
						// and 100.
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);
						// Each header value is cast to byte, keeping only its low 8 bits.
						data[2] = (byte) track1Length;
						data[3] = (byte) track2Length;
						data[4] = (byte) track3Length;
						data[5] = (byte) (randomNumber.length() / 2);
						data[6] = (byte) (ksn.length() / 2);
						data[7] = (byte) maskedPAN.length();
						// Fields follow the header in the order tracks, random, KSN, PAN, expiry,
						// MAC, and each one starts at the sum of the sizes before it. Each hex
						// field copy takes half as many bytes from the bytesToHex result as the
						// hex string has characters.
						System.arraycopy(CryptoUtils.getInstance().bytesToHex(
								encTracks.getBytes()), 0, data, 8,
								encTracks.length() / 2);
						System.arraycopy(CryptoUtils.getInstance().bytesToHex(
								randomNumber.getBytes()), 0, data, encTracks
								.length() / 2 + 8, randomNumber.length() / 2);
						System.arraycopy(
								CryptoUtils.getInstance().bytesToHex(ksn.getBytes()),
								0,
								data,
								encTracks.length() / 2 + 8
										+ randomNumber.length() / 2,
								ksn.length() / 2);
						System.arraycopy(maskedPAN.getBytes(), 0, data,
								encTracks.length() / 2 + 8
										+ randomNumber.length() / 2
										+ ksn.length() / 2, maskedPAN.length());
						// Copies exactly 4 expiry bytes, so expiryDate must yield at least four
						// bytes or arraycopy throws.
						System.arraycopy(
								expiryDate.getBytes(),
								0,
								data,
								encTracks.length() / 2
										+ 8
										+ randomNumber.length()
										/ 2
										+ ksn.length()
										/ 2
										+ maskedPAN.length(), 4);
						System.arraycopy(CryptoUtils.getInstance().bytesToHex(
								cardMAC.getBytes()), 0, data, encTracks.length()
								/ 2 + 8 + randomNumber.length() / 2
								+ ksn.length() / 2 + maskedPAN.length() + 4,
								cardMAC.length() / 2);

						LogUtil.printInfo(Util.BinToHex(data, 0, data.length));
						// FF00 followed by the hex of the frame is the card string sent with the
						// final callback.
						cardnum = "FF00" + Util.BinToHex(data, 0, data.length);
						
						String Cardserinum = "";
						String icdata = "";

						if (cardSeriNo != null) {
							Cardserinum = Util.BinToHex(cardSeriNo, 0,
									cardSeriNo.length);
						}
						if (ic55Data != null) {
							icdata = Util.BinToHex(ic55Data, 0, ic55Data.length);
						}

						// For EMV data longer than 10 hex chars, finds the first 9F41 at an even
						// offset greater than 0, reads the next two hex chars as a byte length and
						// cuts the string right after that many value bytes. Example: 9F41 at
						// offset 20 with length 04 keeps the first 20+4+2+8 = 34 chars. Without a
						// match the data is left whole.
						if (icdata.length() > 10) {
							String Qpboc = "9F41";
							int pos = icdata.indexOf(Qpboc);
							// An odd offset would split a byte, so the search resumes one
							// character later; indexOf returning -1 ends the loop.
							while (pos > 0 && pos % 2 != 0)
								pos = icdata.indexOf(Qpboc, pos + 1);
							int lenth;
							// Also requires the two length chars to exist; Math.min keeps the cut
							// inside the string when the stated length runs past its end.
							if (pos > 0 && pos + Qpboc.length() + 2 <= icdata.length()) {
								lenth = Integer.parseInt(icdata.substring(
										pos + Qpboc.length(),
										pos + Qpboc.length() + 2), 16);
								icdata = icdata.substring(0, Math.min(icdata.length(), pos
										+ Qpboc.length() + 2 + lenth * 2));
							}
						}
						
						// Reporting order is card type, EMV data, card serial, then the card
						// string; the type string is 1 followed by the CardType number.
						mylistener.onswiperResult(
								131106,
								"iccardtype", 0, "1" + cardType);

						// Left-pads a non-empty serial with zeros to three characters, so 1
						// becomes 001; an empty serial stays empty.
						while (Cardserinum.length() < 3 && Cardserinum.length() > 0)
							Cardserinum = "0" + Cardserinum;

						mylistener
								.onswiperResult(
										131105,
										"icdata", 0, icdata);
						mylistener
								.onswiperResult(
										131107,
										"icsernum", 0, Cardserinum);

						mylistener.onswiperResult(
								131075,
								"刷卡成功=== inputBankcardPassword ", 0, cardnum);
					}
				}else{
					byte[] random = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					CommandReturn cmresult = null;
					for (int i = 0; i < random.length; i++) {
						LogUtil.printInfo(Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo("translogno:==" + CryptoUtils.getInstance().getTransLogNo());
					LogUtil.printInfo("orderid:==" + orderid);
					LogUtil.printInfo("random:length==" + random.length);
					mylistener.onswiperResult(
							131137,
							"刷卡提示语 等待刷卡或插卡", 0, "");
					LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(realamt));
					// Default path, taken for any device type other than 8198, 8200 and 8213.
					cmresult = adapter.startEmvSwiper(action, random,
							orderid.getBytes(),
							MoneyEncoder.encodeForSwiper(realamt));

					if (cmresult == null) {
						mylistener.onswiperResult(
								131153, "操作超时",
								0, "");

					} else {

						LogUtil.printInfo("ic刷卡成功");
						logger.info("ic刷卡成功");
						// Frame layout: two length bytes and a 0x1F byte, then six fields
						// (ENCCardNo, PSAMTrack, PSAMPIN, PSAMNo, TerSerialNo, PSAMMAC), each
						// preceded by a one-byte length, so len is 9 plus the field sizes.
						// Example: sizes 8, 48, 8, 10, 8 and 8 give len 99.
						int len = 4 + cmresult.Return_ENCCardNo.length + 1
								+ cmresult.Return_PSAMTrack.length + 1
								+ cmresult.Return_PSAMPIN.length + 1
								+ cmresult.Return_PSAMNo.length + 1
								+ cmresult.Return_TerSerialNo.length + 1
								+ cmresult.Return_PSAMMAC.length;
						byte[] data = new byte[len];
						// Bytes 0 and 1 hold len minus 2, high byte first, so 0 and 97 for len 99;
						// each field's length byte keeps only the low 8 bits of its size.
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xff);

						data[2] = (byte) 0x1F;

						data[3] = (byte) (cmresult.Return_ENCCardNo.length);

						System.arraycopy(cmresult.Return_ENCCardNo, 0, data, 4,
								cmresult.Return_ENCCardNo.length);

						// Each length byte sits right after the previous field and its field
						// starts one byte later; the offsets below repeat this running sum.
						data[cmresult.Return_ENCCardNo.length + 4] = (byte) (cmresult.Return_PSAMTrack.length);
						System.arraycopy(cmresult.Return_PSAMTrack, 0, data,
								cmresult.Return_ENCCardNo.length + 4 + 1,
								cmresult.Return_PSAMTrack.length);

						data[cmresult.Return_ENCCardNo.length + 4 + 1
								+ cmresult.Return_PSAMTrack.length] = (byte) (cmresult.Return_PSAMPIN.length);
						System.arraycopy(cmresult.Return_PSAMPIN, 0, data,
								cmresult.Return_ENCCardNo.length + 4 + 1
										+ cmresult.Return_PSAMTrack.length + 1,
								cmresult.Return_PSAMPIN.length);

						data[cmresult.Return_ENCCardNo.length + 4 + 1
								+ cmresult.Return_PSAMTrack.length + 1
								+ cmresult.Return_PSAMPIN.length] = (byte) (cmresult.Return_PSAMNo.length);
						System.arraycopy(cmresult.Return_PSAMNo, 0, data,
								cmresult.Return_ENCCardNo.length + 4 + 1
										+ cmresult.Return_PSAMTrack.length + 1
										+ cmresult.Return_PSAMPIN.length + 1,
								cmresult.Return_PSAMNo.length);

						data[cmresult.Return_ENCCardNo.length + 4 + 1
								+ cmresult.Return_PSAMTrack.length + 1
								+ cmresult.Return_PSAMPIN.length + 1
								+ cmresult.Return_PSAMNo.length] = (byte) (cmresult.Return_TerSerialNo.length);
						System.arraycopy(cmresult.Return_TerSerialNo, 0, data,
								cmresult.Return_ENCCardNo.length + 4 + 1
										+ cmresult.Return_PSAMTrack.length + 1
										+ cmresult.Return_PSAMPIN.length + 1
										+ cmresult.Return_PSAMNo.length + 1,
								cmresult.Return_TerSerialNo.length);
						
						data[cmresult.Return_ENCCardNo.length + 4 + 1
								+ cmresult.Return_PSAMTrack.length + 1
								+ cmresult.Return_PSAMPIN.length + 1
								+ cmresult.Return_PSAMNo.length + 1
								+ cmresult.Return_TerSerialNo.length] = (byte) (cmresult.Return_PSAMMAC.length);
						System.arraycopy(cmresult.Return_PSAMMAC, 0, data,
								cmresult.Return_ENCCardNo.length + 4 + 1
										+ cmresult.Return_PSAMTrack.length + 1
										+ cmresult.Return_PSAMPIN.length + 1
										+ cmresult.Return_PSAMNo.length + 1
										+ cmresult.Return_TerSerialNo.length
										+ 1, cmresult.Return_PSAMMAC.length);		
						
						// Prefix FD00 for device type 8209, FE00 for every other type on this
						// path.
						if(ideviceType == 8209)
						     cardnum = "FD00" + Util.BinToHex(data, 0, data.length);
						else
							cardnum = "FE00" + Util.BinToHex(data, 0, data.length);
						
						String Cardserinum = "";
						String icdata = "";
						// Card type 00 is reported for device types other than 8208 and 8209.
						String iccardtype = "00";

						if (cmresult.CardSerial != null) {
							Cardserinum = Util.BinToHex(cmresult.CardSerial, 0,
									cmresult.CardSerial.length);
						}
						if (cmresult.emvDataInfo != null) {
							icdata = Util.BinToHex(cmresult.emvDataInfo, 0,
									cmresult.emvDataInfo.length);
						}

						if (icdata.length() > 10) {
							String Qpboc = "9F41";
							int pos = icdata.indexOf(Qpboc);
							while (pos > 0 && pos % 2 != 0)
								pos = icdata.indexOf(Qpboc, pos + 1);
							int lenth;
							if (pos > 0 && pos + Qpboc.length() + 2 <= icdata.length()) {
								lenth = Integer.parseInt(icdata.substring(
										pos + Qpboc.length(),
										pos + Qpboc.length() + 2), 16);
								icdata = icdata.substring(0, Math.min(icdata.length(), pos
										+ Qpboc.length() + 2 + lenth * 2));
							}
						}

						
                        if(8208 == ideviceType || 8209 == ideviceType)
                        {
						    mylistener.onswiperResult(
								131106,
								"iccardtype", 0, "1" + cmresult.CardType);
                        }
                       else
                        {
    						mylistener.onswiperResult(
    								131106,
    								"iccardtype", 0, iccardtype);
                        }

						while (Cardserinum.length() < 3 && Cardserinum.length() > 0)
							Cardserinum = "0" + Cardserinum;

						mylistener
								.onswiperResult(
										131105,
										"icdata", 0, icdata);
						mylistener
								.onswiperResult(
										131107,
										"icsernum", 0, Cardserinum);
                        LogUtil.printInfo("刷卡成功+cardSeriNoStr===" + Cardserinum);
                        LogUtil.printInfo("刷卡成功+ic55DataStr===" + icdata);
                        LogUtil.printInfo("刷卡成功+iccardtype===" + cmresult.CardType);
                        logger.info("刷卡成功+cardSeriNoStr===" + Cardserinum);
                        logger.info("刷卡成功+ic55DataStr===" + icdata);
                        logger.info("刷卡成功+iccardtype===" + cmresult.CardType);
						// The card string is sent last, after the type, EMV data and serial.
						mylistener.onswiperResult(
								131089,
								"刷卡成功", 0, cardnum);
					}
				
                }
			}
		});

		swiperThread.start();
	}

	/**
	 * Runs on the caller's thread, unlike swiperCard.
	 */
	public void writBack(final String resp,final String icdata) {
		adapter.writIc(resp, icdata);
	}

	
	/**
	 * Receives the adapter's events; each handler logs and forwards a fixed code and message to
	 * the outer listener, with an empty card string unless a value is given.
	 */
	public class CSwiperStateListener
			implements
				com.pridalia.iacquier.sdk.cswiper.CSwiperStateListener {

		/**
		 * Reports the message under code 131074, then stops the reader.
		 */
		@Override
		public void onDecodeError(final String message) {
			LogUtil.printInfo("qtswiper onDecodeError++++++++++++++");
			logger.info("qtswiper onDecodeError++++++++++++++");
			mylistener.onswiperResult(
					131074, message, 0, "");
			adapter.stopCSwiper();
		}

		/**
		 * Reports the message under 131121, then stops the reader; the numeric arg0 is only
		 * logged.
		 */
		@Override
		public void onError(int arg0, String message) {
			LogUtil.printInfo(message + "======" + arg0);
			logger.info(message + "======" + arg0);
			mylistener
					.onswiperResult(
							131121,
							message, 0, "");
			adapter.stopCSwiper();
		}

		@Override
		public void onInterrupted() {
		}

		@Override
		public void onTimeout() {

			LogUtil.printInfo("qtswiper onTimeoutsys");
			logger.info("qtswiper onTimeoutsys");
			mylistener.onswiperResult(
					131073, "操作超时", 0, "");
		}

		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("qtswiper onWaitingForCardSwipe");
			logger.info("qtswiper onWaitingForCardSwipe");
			mylistener.onswiperResult(
					131079, "等待刷卡", 0, "");
		}

		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("qtswiper onWaitingForDevice");
			logger.info("qtswiper onWaitingForDevice");
			mylistener.onswiperResult(
					1,
					"onWaitingForDevice", 0, "");
		}

		@Override
		public void onDecodingStart() {

		}

		/**
		 * For detected device type 8193, builds the same frame as the 8213 path of swiperCard and
		 * prefixes it with FF00. For any other type the card string is FF followed by formatID,
		 * and either way it is sent under code 131075.
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardMAC) {

			LogUtil.printInfo("刷卡成功");
			logger.info("刷卡成功");
			LogUtil.printInfo("printInfo");
			LogUtil.printInfo("adapter ksn="+ksn);
			LogUtil.printInfo("adapter encTracks="+encTracks);
			LogUtil.printInfo("adapter track1Length="+Integer.toString(track1Length));
			LogUtil.printInfo("adapter track2Length="+Integer.toString(track2Length));
			LogUtil.printInfo("track3Length="+Integer.toString(track3Length));
			LogUtil.printInfo("randomNumber="+randomNumber);
			LogUtil.printInfo("maskedPAN="+maskedPAN);
			LogUtil.printInfo("expiryDate="+expiryDate);
			LogUtil.printInfo("cardHolderName="+cardHolderName);
			LogUtil.printInfo("cardMAC="+cardMAC);
			LogUtil.printInfo("Card_terserilNo="+ksn);
			LogUtil.printInfo("formatID="+formatID);
			if (deviceType == 8193){
				int len = encTracks.length() / 2 + 8 + randomNumber.length() / 2
						+ ksn.length() / 2 + maskedPAN.length() + 4
						+ cardMAC.length() / 2;
				byte[] data = new byte[len];

				data[0] = (byte) ((len - 2) / 256);
				data[1] = (byte) ((len - 2) & 0xff);
				data[2] = (byte) track1Length;
				data[3] = (byte) track2Length;
				data[4] = (byte) track3Length;
				data[5] = (byte) (randomNumber.length() / 2);
				data[6] = (byte) (ksn.length() / 2);
				data[7] = (byte) maskedPAN.length();


				System.arraycopy(
						CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0, data,
						8, encTracks.length() / 2);
				System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber
						.getBytes()), 0, data, encTracks.length() / 2 + 8,
						randomNumber.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()),
						0, data,
						encTracks.length() / 2 + 8 + randomNumber.length() / 2,
						ksn.length() / 2);

				System.arraycopy(maskedPAN.getBytes(), 0, data, encTracks.length()
						/ 2 + 8 + randomNumber.length() / 2 + ksn.length() / 2,
						maskedPAN.length());

				System.arraycopy(expiryDate.getBytes(), 0, data, encTracks
					.length()
						/ 2
						+ 8
						+ randomNumber.length()
						/ 2
						+ ksn.length()
						/ 2
						+ maskedPAN.length(), 4);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()),
						0, data, encTracks.length() / 2 + 8 + randomNumber.length()
								/ 2 + ksn.length() / 2 + maskedPAN.length() + 4,
						cardMAC.length() / 2);
				LogUtil.printInfo("maskedPAN=" + maskedPAN);
				cardIdStr = maskedPAN;

				LogUtil.printInfo(Util.BinToHex(data, 0, data.length));
				cardnum = "FF00" + Util.BinToHex(data, 0, data.length);
			}
			else
			{
				cardnum = "FF" + formatID;
			}
			mylistener.onswiperResult(
					131075, "刷卡成功=== inputBankcardPassword ", 0,
					cardnum);
		}
		
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {
		}

		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("qtswiper onDevicePlugged");
			logger.info("qtswiper onDevicePlugged");
			mylistener.onswiperResult(
					131076, "设备插入", 0, "");
		}

		@Override
		public void onDeviceUnplugged() {
			LogUtil.printInfo("设备拔出");
			logger.info("设备拔出");
			LogUtil.printInfo("qtswiper onDeviceUnplugged");
			logger.info("qtswiper onDeviceUnplugged");
			mylistener.onswiperResult(
					131077, "设备拔出", 0, "");
		}

		@Override
		public void onNoDeviceDetected() {
			LogUtil.printInfo("qtswiper onNoDeviceDetected");
			logger.info("qtswiper onNoDeviceDetected");
			mylistener.onswiperResult(
					131078, "未检测到设备", 0,
					"");
		}

		@Override
		public void onCardSwipeDetected() {
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
		}

		/**
		 * Refreshes the deviceType field that swiperCard and onDecodeCompleted read. For 8208,
		 * 8209 and 8213 the adapter's device KSN is reported under 131108 before the detection
		 * event 131088, and both carry the type.
		 */
		@Override
		public void onDetected() {
			deviceType = adapter.getDeviceType();
			LogUtil.printInfo("deviceTypeblue==" + deviceType);
			logger.info("deviceTypeblue==" + deviceType);
		    if (deviceType == 8208 || deviceType == 8209 || deviceType == 8213){
		    mylistener.onswiperResult(
						131108,
						"ic设备ksn", deviceType, adapter.getDeviceksn());

		    }

			mylistener.onswiperResult(
					131088,
					"检测到设备", deviceType, "");

		}

		/**
		 * Sends two events in order: the swipe-or-insert prompt under 131137, then the IC reading
		 * notice under 131122.
		 */
		@Override
		public void onWaitingForICCardSwipe() {
			LogUtil.printInfo("qtswiper onWaitingFor IC CardSwipe");
			logger.info("qtswiper onWaitingFor IC CardSwipe");
			mylistener.onswiperResult(
					131137,
					"等待刷卡或插卡", 0, "");
			mylistener
					.onswiperResult(
							131122,
							"IC卡读取中，等待界面跳转，交易完成前请勿拔卡", 0, "");

		}

		@Override
		public void EmvOperationWaitiing() {
			mylistener
					.onswiperResult(
							131122,
							"IC卡读取中，等待界面跳转，交易完成前请勿拔卡", 0, "");

		}

		@Override
		public void onDetectStart() {
			mylistener.onswiperResult(
					131080, "检测设备中...", 0,
					"");

		}

		@Override
		public void onGetCardNoCompleted(String arg0) {
			mylistener.onswiperResult(
					131090, "cardno", 0, arg0);

		}
		@Override
		public void onDetecteError() {
			mylistener.onswiperResult(
					131081, "设备检测失败,设备不匹配", 0, "");

		}

		/**
		 * Forwards the status and both byte arrays to onWriteResult under code 131093.
		 */
		@Override
		public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
			mylistener.onWriteResult(
					131093, "IC回写结果", arg0,
					arg1, arg2);
		}

		/**
		 * Uses the same code 131153 that swiperCard sends when the reader returns nothing.
		 */
		@Override
		public void onCancelTimeout() {
			mylistener.onswiperResult(
					131153, "操作超时", 0, "");
		}
	}
}
