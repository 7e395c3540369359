/*
 * Wraps a card-swiper adapter behind a simpler API and reports every device event and swipe result
 * to one QtSwiperListener as a numeric code, a message and a string payload. Connect, print, KSN
 * and card-number calls go straight to the adapter. swiperCard and download run the blocking
 * adapter calls on new threads and report back through the listener. The inner
 * CSwiperStateListener receives the adapter's callbacks, stores the detected device type in the
 * shared deviceType field, and for magnetic decodes packs the track fields into a hex payload.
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

public class QtAudioSwiper  {

	/**
	 * Set only by onDetected from adapter.getDeviceType() and stays 0 until then;
	 * onDecodeCompleted compares it with 8193 to choose the packed payload.
	 */
	private int deviceType=0;
	private String cardIdStr="";
	/**
	 * Every result goes to this listener and it is never null-checked, so the constructor must
	 * receive a non-null one.
	 */
	private QtSwiperListener mylistener;
	public CSwiperAdapter adapter;
	/**
	 * Last card payload, written by the swiperCard worker threads and by onDecodeCompleted on the
	 * adapter's callback thread, with no synchronization between them.
	 */
	private String cardnum="";
	private String cardno="";	
	private Logger    logger = Logger.getInstance(QtAudioSwiper.class);
	
	/**
	 * Created before the constructor runs, so the adapter built there already has a live callback
	 * target.
	 */
	private CSwiperStateListener listener=new CSwiperStateListener();
	
	public QtAudioSwiper(Context context,QtSwiperListener listener,int type){
		this.mylistener=listener;
		// this.listener is the inner state-listener field, not the constructor's QtSwiperListener
		// parameter of the same name.
		this.adapter = new CElvotroAudioSwiper(context,this.listener);			

	}
	
	public boolean hasdevice(){
		return adapter.isDevicePresent();
	}
	/**
	 * Runs on a new thread so the caller is not blocked; no completion or failure is reported.
	 */
	public void printdata(final String data){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				adapter.printData(data);
			}
		}).start();

	}
	/**
	 * The number arrives later through onGetCardNoCompleted, which forwards it with code 131090.
	 */
	public void getCardNo(){
		
		adapter.getCardno();
	}
	/**
	 * onGetKsnCompleted below has an empty body, so no KSN result reaches mylistener from this
	 * call.
	 */
	public void getksn(){
		adapter.getKSN();
	}
	public void disconnectSwiper(){
		LogUtil.printInfo("disconnectSwiper");
		logger.info("disconnectSwiper");	
		if (adapter != null) {
			adapter.stopCSwiper();
		}
	}
	public void connectSwiper(){
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		adapter.connectCSwiper();
	}
	
	/**
	 * Same as connectSwiper() but hands a DeviceSearchListener to the adapter.
	 */
	public void connectSwiper(DeviceSearchListener dslistener){
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		adapter.connectCSwiper(dslistener);
	}
	
	/**@brief initSwiper 初始化设备 通过地址实现初始化
	 * @Param address 设备地址 
	 * */
	public int initSwiper(String address){
		LogUtil.printInfo("connectSwiper");
		logger.info("connectSwiper");
		// The -1 is always overwritten by the adapter's return value.
		int ret=-1;
		ret=adapter.initCSwiper(address);
		
		return ret;
	}
	
	/**
	 * Worker for download: one blocking updateParam call, then ondownloadResult with the package
	 * number and the adapter's success flag.
	 */
	private class downloadThread implements Runnable{
		private int flag;
		private int packageNo;
		private String data;
		public downloadThread(int flag,int packageNo,String data){
			this.flag=flag;
			this.data=data;
			this.packageNo=packageNo;
		}
		@Override
		public void run() {
			boolean type = adapter.updateParam(flag, packageNo, data);
			mylistener.ondownloadResult(131109, "数据更新", packageNo, type);		
		}
		
		
	}
	
	/**
	 * Runs on a new thread. Types 8199 and 8212 use startCSwiperEx, which returns a string; all
	 * other types use startEmvSwiper, which returns a CommandReturn. Each path first reports a
	 * waiting code. It then reports 131153 when the result is blank or null, or 131089 with
	 * cardnum on success.
	 */
	public void swiperCard(final int ideviceType, final String action, final String orderid, final String realamt){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (ideviceType == 8199 || ideviceType == 8212) {
					// The transaction log number from CryptoUtils, hex-decoded, is the random
					// input for the swipe; the update flag is cleared right after it is read.
					byte[] random = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					
					for(int i=0;i<random.length;i++){
						LogUtil.printInfo(Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo("translogno:==" + CryptoUtils.getInstance().getTransLogNo());
					LogUtil.printInfo("orderid:==" + orderid);
					mylistener.onswiperResult(
							131079, "刷卡提示语 等待刷卡———", 0, "");
					LogUtil.printInfo("money:="+MoneyEncoder.encodeForSwiper(realamt));
					// String.getBytes() uses the platform default charset, and a null orderid
					// throws on the worker thread.
					String result = adapter.startCSwiperEx(random,
							orderid.getBytes(), MoneyEncoder.encodeForSwiper(realamt));
					if (StringUtils.isBlank(result)) {
						mylistener.onswiperResult(
								131153, "操作超时", 0, "");
					} else {
						LogUtil.printInfo("刷卡成功");
						logger.info("刷卡成功");
						
						// The raw result gets the prefix FD for 8212 and FE for 8199.
						if(ideviceType==8212){
							cardnum="FD"+ result;
						}else{
							cardnum="FE"+ result;
						}
					
						mylistener.onswiperResult(
								131089, "刷卡成功", 0,
								cardnum);
					}
				}
				else{
					byte[] random = Util.HexToBin(CryptoUtils.getInstance()
							.getTransLogNo());
					
					for(int i=0;i<random.length;i++){
						LogUtil.printInfo(Integer.toHexString(random[i]));
					}
					CryptoUtils.getInstance().setTransLogUpdate(false);
					LogUtil.printInfo("translogno:==" + CryptoUtils.getInstance()
							.getTransLogNo());
					
					LogUtil.printInfo("orderid:==" + orderid);
					
					LogUtil.printInfo("random:length==" + random.length);
					
					mylistener.onswiperResult(
							131137, "刷卡提示语 等待刷卡或插卡",
							0, "");
					LogUtil.printInfo("money:="+MoneyEncoder.encodeForSwiper(realamt));
					CommandReturn cmresult = adapter.startEmvSwiper(action,
							random, orderid.getBytes(),
							MoneyEncoder.encodeForSwiper(realamt));
					if (cmresult == null) {
						mylistener.onswiperResult(
								131153, "操作超时", 0, "");
					} else {
						LogUtil.printInfo("ic刷卡成功");
						logger.info("ic刷卡成功");
					
						// Byte 0 stays zero and bytes 1-2 hold the data length big-endian. For
						// example, 300 bytes of data give temp[1]=1, temp[2]=44 and a 303-byte
						// array.
						byte[] temp = new byte[cmresult.Return_RecvData.length + 3];
						temp[1] = (byte) (cmresult.Return_RecvData.length / 256);
						temp[2] = (byte) (cmresult.Return_RecvData.length % 256);
						System.arraycopy(cmresult.Return_RecvData, 0, temp, 3,
								cmresult.Return_RecvData.length);
						String buf = Util.BinToHex(temp, 0,
								cmresult.Return_RecvData.length + 3);
				  	   LogUtil.printInfo("jics"+Util.BinToHex(cmresult.Return_RecvData, 0,
								cmresult.Return_RecvData.length));
						
					    cardnum = "FE" + buf;
					   
						// packet: 2-byte length, tag 0x1F, then each field prefixed by its length byte
						int len = cmresult.Return_ENCCardNo.length + 4 + 1
								+ cmresult.Return_PSAMTrack.length + 1
								+ cmresult.Return_PSAMPIN.length + 1
								+ cmresult.Return_PSAMNo.length + 1
								+ cmresult.Return_TerSerialNo.length + 1
								+ cmresult.Return_PSAMMAC.length;
						// Example: with ENCCardNo 8, PSAMTrack 40, PSAMPIN 8, PSAMNo 6,
						// TerSerialNo 8 and MAC 4 bytes, len = 8+4+1+40+1+8+1+6+1+8+1+4 = 83, and
						// the header holds len-2 = 81 as 0x00 0x51.
						byte[] data = new byte[len];
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) (((len - 2) % 256) & 0xff);
						data[2] = 0x1F;
						// Each field length is stored in one byte by a cast, so only its low 8
						// bits are kept.
						data[3] = (byte) (cmresult.Return_ENCCardNo.length);
						System.arraycopy(cmresult.Return_ENCCardNo, 0, data, 4,
								cmresult.Return_ENCCardNo.length);
		                
						// Every length byte sits directly after the previous field, so each offset
						// is the running sum of the header, the earlier fields and their length
						// bytes.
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
										+ cmresult.Return_TerSerialNo.length + 1,
								cmresult.Return_PSAMMAC.length);
		                
						// 8211 gets the FD00 prefix and every other type FE00; this value replaces
						// the FE form set above.
						if(ideviceType==8211){
							
							cardnum = "FD00" + Util.BinToHex(data, 0, data.length);
						}else{
							cardnum = "FE00" + Util.BinToHex(data, 0, data.length);
						}
						
						String cardSeriNoStr = "";
						String ic55DataStr = "";
						// The card serial and EMV data are optional and fall back to empty strings
						// when null.
						if (cmresult.CardSerial != null)
							cardSeriNoStr = Util.BinToHex(cmresult.CardSerial, 0,
									cmresult.CardSerial.length);
						if (cmresult.emvDataInfo != null)
							ic55DataStr = Util.BinToHex(cmresult.emvDataInfo, 0,
									cmresult.emvDataInfo.length);
						    // Trims the EMV hex after the 9F41 tag. The loop skips matches at odd
						    // positions, which would straddle bytes. The two hex digits after the
						    // tag are its length. For example, "9F4104" at position p keeps the
						    // string up to p+6+8. A match at position 0 is not used, and Math.min
						    // stops the cut from running past the end.
						    if (ic55DataStr.length() > 10) {
								int pos = ic55DataStr.indexOf("9F41");
								while (pos > 0 && pos % 2 != 0)
									pos = ic55DataStr.indexOf("9F41", pos + 1);
								if (pos > 0 && pos + 6 <= ic55DataStr.length()) {
									int lenth = Integer.parseInt(ic55DataStr
											.substring(pos + 4, pos + 6), 16);
									ic55DataStr = ic55DataStr.substring(0, Math.min(ic55DataStr.length(), pos + 6
											+ lenth * 2));
								}

							}
						
							// 8210 and 8211 report "1" followed by the card type; all other types
							// report "00".
							if (8210 == ideviceType||8211 == ideviceType) {
								mylistener.onswiperResult(
										131106, "iccardtype", 0,"1"+cmresult.CardType);
							}
							else{
								
								mylistener.onswiperResult(131106, "iccardtype", 0,"00");	
							}
							// Pads a non-empty serial with leading zeros to at least three
							// characters, so "1" becomes "001"; an empty serial stays empty.
							while ((cardSeriNoStr.length()<3)&&(cardSeriNoStr.length()>0)){
								cardSeriNoStr="0"+cardSeriNoStr;
							}
							
							// The card type, IC data and serial go out before the final success
							// code 131089, so the listener has them when the payload arrives.
							mylistener.onswiperResult(131105, "icdata", 0,ic55DataStr);
							
							mylistener.onswiperResult(131107, "icsernum", 0,cardSeriNoStr);
							LogUtil.printInfo("刷卡成功+cardSeriNoStr==="+cardSeriNoStr);
							LogUtil.printInfo("刷卡成功+ic55DataStr==="+ic55DataStr);
							LogUtil.printInfo("刷卡成功+iccardtype==="+cmresult.CardType);
								
								
							logger.info("刷卡成功+cardSeriNoStr==="+cardSeriNoStr);
							logger.info("刷卡成功+ic55DataStr==="+ic55DataStr);
							logger.info("刷卡成功+iccardtype==="+cmresult.CardType);
						
								mylistener.onswiperResult(131089, "刷卡成功", 0,
										cardnum);
							
						

					}

				}

			}
		}).start();
	}
	
	/**
	 * The write result comes back through onICResponse as onWriteResult with code 131093.
	 */
	public void writBack(String resp, String icdata){
		adapter.writIc(resp, icdata);
	}
	
	/**
	 * Each call starts its own thread, so several downloads can run at once and report in any
	 * order.
	 */
	public void download(int _flag, int _index, String _icdata){
		new Thread(new downloadThread(_flag, _index, _icdata)).start();
	}
	
	/**
	 * Implements the package's interface of the same simple name, which is why the name is written
	 * out in full.
	 */
	public class CSwiperStateListener implements com.pridalia.iacquier.sdk.cswiper.CSwiperStateListener {

		@Override
		public void onWaitingForDevice()
		{
	    	LogUtil.printInfo("qtswiper onWaitingForDevice");
			logger.info("qtswiper onWaitingForDevice");				
			mylistener.onswiperResult(1, "onWaitingForDevice", 0, "");
		}
		@Override
		public void onTimeout()
		{
	    	LogUtil.printInfo("qtswiper onTimeout");
			logger.info("qtswiper onTimeout");

				// Adapter timeouts use code 131073, while swiperCard's blank or null result uses
				// 131153.
				mylistener.onswiperResult(131073, "操作超时", 0,"");

		}
		@Override
		public void onNoDeviceDetected()
		{
	    	LogUtil.printInfo("qtswiper onNoDeviceDetected");
			logger.info("qtswiper onNoDeviceDetected");				
			mylistener.onswiperResult(131078, "未检测到设备", 0, "");
		}
		@Override
		public void onInterrupted()
		{
		}
		
		@Override
		public void onDecodingStart()
		{
		}
		/**
		 * Reports the adapter's message with code 131121 and then stops the swiper.
		 */
		@Override
		public void onError(int error, String message)
		{
	    	LogUtil.printInfo(message + "=" + "=" +"====="+error);
			logger.info(message+"======"+error);				
			mylistener.onswiperResult(131121, message, 0,"");
			adapter.stopCSwiper();
		}
		/**
		 * For device type 8193 this builds a packed binary payload prefixed FF00; for any other
		 * type the payload is just FF plus formatID.
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks,int track1Length, int track2Length, int track3Length, String randomNumber,String maskedPAN, String expiryDate, String cardHolderName, String cardMAC)
		{
			LogUtil.printInfo("刷卡成功");
			logger.info("刷卡成功");				
			LogUtil.printInfo("printInfo");
		    LogUtil.printInfo("adapter ksn=" + ksn);
	    	LogUtil.printInfo("adapter encTracks length=" + (encTracks == null ? 0 : encTracks.length()));
	    	LogUtil.printInfo("adapter track1Length=" + Integer.toString(track1Length));
	    	LogUtil.printInfo("adapter track2Length=" + Integer.toString(track2Length));
	    	LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
		    LogUtil.printInfo("randomNumber=" + randomNumber);
	    	LogUtil.printInfo("maskedPAN received=" + (maskedPAN != null));
	    	LogUtil.printInfo("expiryDate received=" + (expiryDate != null));
	    	LogUtil.printInfo("cardHolderName received=" + (cardHolderName != null));
	        LogUtil.printInfo("cardMAC received=" + (cardMAC != null));
	        LogUtil.printInfo("Card_terserilNo=" + ksn);
			LogUtil.printInfo("formatID=" + formatID);
			if (deviceType == 8193) {

				// Layout: two length bytes, three track lengths, random, KSN and PAN lengths, then
				// tracks, random, KSN, PAN text, 4 expiry bytes and MAC. Hex fields count half
				// their string length. For example, tracks 96, random 16, KSN 20, PAN 16 chars and
				// MAC 8 give len = 48+8+8+10+16+4+4 = 98, with a header of 96 (0x00 0x60).
				int len = encTracks.length() / 2+
						8 + randomNumber.length() / 2 + ksn
						.length() / 2+	maskedPAN.length()+4+cardMAC.length() / 2;
				byte[] data = new byte[len];
				data[0] = (byte) ((len - 2) / 256);
				data[1] = (byte) (((len - 2) % 256) & 0xff);
				data[2] = (byte) track1Length;
				data[3] = (byte) track2Length;
				data[4] = (byte) track3Length;
				data[5] = (byte) (randomNumber.length() / 2);
				data[6] = (byte) (ksn.length() / 2);
				data[7] = (byte) (maskedPAN.length());
				// Copies the first encTracks.length()/2 bytes of the array that
				// CryptoUtils.bytesToHex returns for the text's bytes; random, KSN and MAC are
				// handled the same way.
				System.arraycopy(CryptoUtils.getInstance().bytesToHex(encTracks.getBytes()), 0, data, 8,
						encTracks.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(randomNumber.getBytes()), 0,
						data, 8 + encTracks.length() / 2, randomNumber.length() / 2);

				System.arraycopy(CryptoUtils.getInstance().bytesToHex(ksn.getBytes()), 0, data, 8
						+ encTracks.length() / 2 + randomNumber.length() / 2,
						ksn.length() / 2);
				System.arraycopy(maskedPAN.getBytes(), 0, data, 8
						+ encTracks.length() / 2 + randomNumber.length() / 2
						+ ksn.length() / 2, maskedPAN.length());		
	            // Exactly 4 bytes of expiryDate are copied, so it needs at least 4 bytes, and
	            // every field used here must be non-null or the callback throws.
	            System.arraycopy(expiryDate.getBytes(), 0, data, 8+encTracks.length() / 2 + randomNumber.length() / 2
							+ ksn.length() / 2+maskedPAN.length(),4);
	            System.arraycopy(CryptoUtils.getInstance().bytesToHex(cardMAC.getBytes()), 0, data, 8+encTracks.length() / 2 + randomNumber.length() / 2
							+ ksn.length() / 2+maskedPAN.length()+4,cardMAC.length() / 2);
	    		cardIdStr=maskedPAN;
				LogUtil.printInfo("packet length=" + data.length);
				cardnum = "FF00" + Util.BinToHex(data, 0, data.length);
			} else {
				cardnum = "FF" + formatID;
			}
	
			mylistener.onswiperResult(131075, "刷卡成功=== inputBankcardPassword ", 0, cardnum);
				
		}
		@Override
		public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
				String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data)
		{
		}
		@Override
		public void onWaitingForCardSwipe()
		{
	    	LogUtil.printInfo("qtswiper onWaitingForCardSwipe");
			logger.info("qtswiper onWaitingForCardSwipe");				
			mylistener.onswiperResult(131079, "等待刷卡", 0, "");
		}
		@Override
		public void onCardSwipeDetected()
		{	
		}
		@Override
		public void onGetKsnCompleted(String ksn)
		{
			
		}
		@Override
		public void onGetCardNoCompleted(String cardno) {
			mylistener.onswiperResult(131090, "cardno", 0, cardno);
		}
		@Override
		public void onDetectStart() {
			mylistener.onswiperResult(131080, "检测设备中...", 0, "");
			
		}
		@Override
		public void onDetected() {
			// The type is cached here for onDecodeCompleted; 8210 and 8211 also send their KSN
			// with code 131108 before the detection code 131088.
			deviceType=adapter.getDeviceType();
		    LogUtil.printInfo("deviceTypeblue=="+deviceType);
			logger.info("deviceTypeblue=="+deviceType);				
			if(deviceType==8210||deviceType==8211){
				mylistener.onswiperResult(131108, "ic设备ksn", deviceType, adapter.getDeviceksn());
			}
			mylistener.onswiperResult(131088, "检测到设备", deviceType, "");	
			
		}

		@Override
		public void onDecodeError(String message) {
			LogUtil.printInfo("qtswiper onDecodeError++++++++++++++");
			logger.info("qtswiper onDecodeError++++++++++++++");
			// Reports the decode error with code 131074 and then stops the swiper, as onError
			// does.
			mylistener.onswiperResult(131074, message, 0, "");
			adapter.stopCSwiper();
			
		}
		@Override
		public void onDeviceUnplugged() {
	    	LogUtil.printInfo("设备拔出");
			logger.info("设备拔出");			
	    	
	    	LogUtil.printInfo("qtswiper onDeviceUnplugged");
			logger.info("qtswiper onDeviceUnplugged");				
			mylistener.onswiperResult(131077, "设备拔出", 0, "");
		}
		@Override
		public void onDevicePlugged() {
	    	LogUtil.printInfo("qtswiper onDevicePlugged");
			logger.info("qtswiper onDevicePlugged");				
			mylistener.onswiperResult(131076, "设备插入", 0, "");
		}
		@Override
		public void onDetecteError() {
			mylistener.onswiperResult(131081, "设备检测失败,设备不匹配", 0, "");
		}
		@Override
		public void onICResponse(int status, byte[] respData, byte[] extraData) {
			// Passes the write-back status and both byte arrays unchanged to onWriteResult.
			mylistener.onWriteResult(131093,"IC回写结果", status, respData, extraData);
		}
		@Override
		public void onWaitingForICCardSwipe() {
			LogUtil.printInfo("qtswiper onWaitingFor IC CardSwipe");
			logger.info("qtswiper onWaitingFor IC CardSwipe");				
			mylistener.onswiperResult(131137, "等待刷卡或插卡", 0, "");
		}
		@Override
		public void EmvOperationWaitiing() {
			mylistener.onswiperResult(131122, "IC卡读取中，等待界面跳转，交易完成前请勿拔卡", 0, "");
		}
		@Override
		public void onCancelTimeout() {
			// Uses the same code, 131153, as swiperCard's timeout, so the listener sees both the
			// same way.
			mylistener.onswiperResult(131153, "操作超时", 0, "");
		}
	
	}

}
