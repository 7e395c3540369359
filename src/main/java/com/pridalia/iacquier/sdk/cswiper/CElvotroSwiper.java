/*
 * Adapts one CSwiper device object and one cmdtest command object to the CSwiperAdapter API,
 * working in one of two command types, FSKTYPE or F2FTYPE. Detection is a small state machine in
 * state_step: connectCSwiper initialises a type, then starts a GetKsnThread that reads a KSN, sets
 * deviceType and miniksn and reports onDetected. A failed read goes through
 * CSwiperListener.onTimeout, which retries, switches to the other type or finally reports
 * onDetecteError. getCardno starts a GetCardnoThread that picks a plain swipe, an EMV start or a
 * cmdtest card-number read from commType and deviceType. Most other CSwiper callbacks are
 * forwarded unchanged to the CSwiperStateListener.
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.android.data.CommandType;
import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.cswiper4.CSwiper;
import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;
import com.elvotro.protol.android.TransactionDateTime;
import com.elvotro.protol.android.TransactionInfo;
import com.elvotro.protol.android.TransationCurrencyCode;
import com.elvotro.protol.android.TransationTime;
import com.elvotro.protol.android.TransationType;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.iacquier.sdk.utils.StringUtils;

public class CElvotroSwiper extends CSwiperAdapter{
	 
	/**
	 * Kept so initSwiper can build a cmdtest on the first FSK initialisation.
	 */
	private Context context;
	private CSwiper cSwiper;
	private CSwiperListener cswiperListener;
	/**
	 * Null until initSwiper runs its FSK branch once, then reused. printData, startCSwiperEx and
	 * the FSK branches of both worker threads call it, so they rely on that initialisation having
	 * happened.
	 */
	public  cmdtest commandtest;
	/**
	 * Written by GetKsnThread (8193 or 8201 on F2F, 8194 or 8196 on FSK) and read by
	 * GetCardnoThread to choose between a plain swipe and an EMV start.
	 */
	private int deviceType;
	private GetCardnoThread getcardnoThread;
	private GetKsnThread getksnThread;
	private String miniksn;
    /**
     * Detection phase: 400 idle, 401 first command type under test, 402 alternate type under test,
     * 403 detected. connectCSwiper advances it, GetKsnThread sets 403, and onTimeout branches on
     * it.
     */
    private int state_step = 400;
    private static final int MAX_TRY_COUNT = 1;
    /**
     * KSN reads still allowed in the current phase before onTimeout moves on. It is reset to
     * MAX_TRY_COUNT on every phase change and on stop or release.
     */
    private int try_count = MAX_TRY_COUNT;
    private CSwiperStateListener listener;
    /**
     * Read by both worker threads when they run, so it must be set before getCSwpierKsn or
     * getCardno starts them.
     */
    private  CommandType commType = CommandType.FSKTYPE;
    private Logger logger = Logger.getInstance(CElvotroSwiper.class);
	/**
	 * The CSwiperListener exists before CSwiper.GetInstance receives it, so device events can be
	 * routed to listener from the first callback.
	 */
	public CElvotroSwiper(Context ctx, CSwiperStateListener listener) {
		this.context =  ctx;
	    this.listener =  listener;
		cswiperListener = new CSwiperListener();
		cSwiper = CSwiper.GetInstance(ctx, cswiperListener);	
	}
	@Override
	public int getDeviceType() {	    
	    return deviceType;
	}
	
	@Override
	public String getDeviceksn() {
	    return miniksn;
	}
	
	@Override
	public void printData(String data) {

		// commandtest must already be non-null, which only happens after an FSK initialisation.
		commandtest.printData(data);
		super.printData(data);
	}
		
	@Override
	public void connectCSwiper(int ConnectType) {
		   // 8193 and 8201 select F2FTYPE; any other value selects FSKTYPE.
		   if(ConnectType==8193||ConnectType==8201){					   
			   commType = CommandType.F2FTYPE;
	 
		   }else{			   
			   commType = CommandType.FSKTYPE;
		   }
		   	LogUtil.printInfo("connectCSwiper elvotro");
	        logger.info("connectCSwiper elvotro");
		    // Only states 400 and 401 start an attempt; in 402 or 403 the call only reaches super.
		    // Trace: in 400 the requested type is initialised and state becomes 401. When
		    // onTimeout gives up on F2F it calls connectCSwiper(8193), which sets F2F and then
		    // flips it to FSK in the 401 branch, so the second attempt always uses the other type.
		    if (state_step == 400)
		    {
		        listener.onDetectStart();
		        try_count = MAX_TRY_COUNT;
		        state_step = 401;
		        initSwiper(commType);
		        getCSwpierKsn();
		    }
		    else if (401 == state_step)
		    {
		        try_count = MAX_TRY_COUNT;
		        state_step = 402;
			    if(commType == CommandType.FSKTYPE)
					commType = CommandType.F2FTYPE;
				else
					commType = CommandType.FSKTYPE;
			    initSwiper(commType);
		        getCSwpierKsn();
		    }
		    

		super.connectCSwiper(ConnectType);
	}

	/**
	 * Blocks the calling thread: about one second of sleeps on the FSK path, and one second on the
	 * F2F path when commandtest exists. It may run on a GetKsnThread when reached through
	 * onTimeout. Each path ends by setting commType to the type it initialised.
	 */
	public void  initSwiper(CommandType _type){
		
		    if(_type == CommandType.FSKTYPE)
		    {
		        // The FSK path stops and deletes the CSwiper session before initialising cmdctrl,
		        // so the two objects are not active together.
		        cSwiper.stopCSwiper();
		        if (cSwiper != null)
		        {
		        	LogUtil.printInfo ( "正在初始化FSK, 大约需要2秒钟 ,请稍等" ) ;
			        logger.info ( "正在初始化FSK, 大约需要2秒钟 ,请稍等" ) ;
			         cSwiper.deleteCSwiper();
			         try { Thread.sleep( 800); }  catch(Exception err) { }
			     }
		        try { Thread.sleep( 200); } catch(InterruptedException e)  { e.printStackTrace(); }
		        LogUtil.printInfo ( "选择FSK" ) ;
		        logger.info ( "选择FSK" ) ;
		        commType = CommandType.FSKTYPE;
		        //是否已经初始化点付宝
		        if(commandtest!=null)
		                commandtest.cmdctrl.Init(null);
		        else{
			        // A CommandStateListener is created only with the first cmdtest; later FSK
			        // initialisations just call Init again on the existing one.
			        CommandStateListener cmdslst = new CommandStateListener();
					LogUtil.printInfo("初始化commandtest");
			        logger.info("初始化commandtest");
					commandtest = new cmdtest(context, cmdslst);
					commandtest.cmdctrl.Init(null);
					}
		        LogUtil.printInfo ( "完成初始化" ) ;
		        logger.info ( "完成初始化" ) ;
		    } 
		    
		    else if(_type == CommandType.F2FTYPE)
		    {
		        // F2F uses CSwiper directly, so the cmdtest device is released below if one was
		        // ever created.
		        cSwiper.deleteCSwiper();
		        
		        if(commandtest!=null){
			        LogUtil.printInfo ( "正在初始化F2F, 请稍等" ) ;
			        logger.info ( "正在初始化F2F, 请稍等" ) ;
			        //释放点付宝设备
			        commandtest.cmdctrl.ReleaseDevice();
			      //等待1s认为初始化无蓝牙完成
			         try { Thread.sleep( 1000); }  catch(Exception err) { }
		        }
		        LogUtil.printInfo ( "选择F2F" ) ;
		        logger.info ( "选择F2F" ) ;
		        commType = CommandType.F2FTYPE;
		        LogUtil.printInfo ( "完成初始化" ) ;
		        logger.info ( "完成初始化" ) ;			      }

	}
	
	 /**
	  * Returns at once; the outcome arrives later from the new thread, as listener.onDetected or
	  * as CSwiperListener.onTimeout.
	  */
	 private void getCSwpierKsn()
	 {
	        getksnThread =  new GetKsnThread();
	        getksnThread.start();
	 }

	 /**
	  * Keeps the first 6 and last 4 characters of the trimmed number. For example,
	  * "6222021234567890123" gives "622202****0123". Ten characters or fewer give "****", and null
	  * gives null.
	  */
	 private static String maskCardNo(String cardno)
	 {
	        if (cardno == null)
	            return null;
	        String trimmed = cardno.trim();
	        if (trimmed.length() <= 10)
	            return "****";
	        return trimmed.substring(0, 6) + "****" + trimmed.substring(trimmed.length() - 4);
	 }
	 /**
	  * Maps getTerminalType() == 5 to deviceType 8201 and any other value to 8193, then reports
	  * onDetected.
	  */
	 private class getTypeThread implements Runnable{ 

		 public void run(){   
			 if(cSwiper.getTerminalType()==5)
				 deviceType = 8201;
			 else
				 deviceType = 8193;
			
			listener.onDetected();
			}
	 }
	@Override
	public String startCSwiperEx(byte[] terminalTime, byte[] randomNumber, String meg) {
	    //调用点付宝
		 String ret = commandtest.getcardpsw(terminalTime,randomNumber,meg);
		return ret ;
	}
	@Override
	public void startCSwiper(int CSwiperMode, byte[] random, byte[] appendData, int timeout) 
	{
		super.startCSwiper(CSwiperMode, random, appendData, timeout);
		// super is the adapter's empty default, so only the device call has an effect.
		cSwiper.startCSwiper(CSwiperMode, random, appendData, timeout);
	}
	@Override
	public void startEmvSwiper(byte action, byte[] random, byte[] Track2, String mainAcct, byte[] shortCut, int timeOut, TransactionInfo info) {
		super.startEmvSwiper(action, random, Track2, mainAcct, shortCut, timeOut, info);
		 cSwiper.statEmvSwiper((byte)action, random, Track2, mainAcct, shortCut, timeOut, info);
	}
	 /**
	  * Resetting to 400 also makes any later onTimeout in this object do nothing, because 400
	  * matches none of its branches.
	  */
	 @Override
	public void stopCSwiper() {
		state_step = 400;
		if(cSwiper!=null)
			cSwiper.stopCSwiper();
		state_step = 400;
	    try_count = MAX_TRY_COUNT;
	    super.stopCSwiper();
	}
	 
	@Override
	public void stopCSwiper2() {
		// Stops the cmdtest side instead of CSwiper, with the same state reset as stopCSwiper.
		if(commandtest!=null)
		commandtest.stopCSwiper();
		state_step = 400;
	    try_count = MAX_TRY_COUNT;
	    super.stopCSwiper();
	}

	
	@Override
	public void releaseCSwiper() {
		if(cSwiper!=null)
			cSwiper.deleteCSwiper();
		state_step = 400;
	    try_count = MAX_TRY_COUNT;
	    super.releaseCSwiper();
	}
	
	@Override
	public String getKsn() {
		return cSwiper.getKSN();
	}
	
	@Override
	public void getKSN() {		
	}
	@Override
	public boolean isDevicePresent() {
		return cSwiper.isDevicePresent();
	}
	//刷卡取卡号
	@Override
	public void getCardno() {
		getcardnoThread = new GetCardnoThread();
		getcardnoThread.start();
	}
	
     /**
      * Receives CSwiper events and mostly forwards them. GetKsnThread also calls its onTimeout
      * directly to signal a failed KSN read.
      */
     class CSwiperListener implements CSwiperStateChangedListener
    {
    	
		@Override
		public void onCardSwipeDetected()
		{
			listener.onCardSwipeDetected();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName,String mac,int CardType, byte[] SerialNo, byte[] IC55Data) {
			listener.onDecodeCompleted(formatID, ksn, encTracks,
					track1Length, track2Length, track3Length,
					randomNumber, maskedPAN, pan, expiryDate, cardHolderName,mac,CardType, SerialNo, IC55Data);	
			}

		@Override
		public void onDecodeError(DecodeResult paramDecodeResult)
		{
		    // Every decode error reaches the app as the same retry message. The device is stopped
		    // first for any result other than DECODE_SWIPE_FAIL, and left running after a plain
		    // swipe failure.
		    if (paramDecodeResult != DecodeResult.DECODE_SWIPE_FAIL)
            {
		           cSwiper.stopCSwiper();            
            }
			listener.onDecodeError( "请重新刷卡") ;

		}

		@Override
		public void onDecodingStart()
		{
			listener.onDecodingStart();
		}

		@Override
		public void onDevicePlugged()
		{
			listener.onDevicePlugged();
		}

		@Override
		public void onDeviceUnplugged()
		{
			listener.onDeviceUnplugged();
		}

		@Override
		public void onError(int errorCode,String errorMessage)
		{
			listener.onError(errorCode,errorMessage);
		}

		@Override
		public void onInterrupted()
		{
			listener.onInterrupted();
		}

		@Override
		public void onNoDeviceDetected()
		{
			 listener.onNoDeviceDetected();
			
		}

		@Override
		public void onTimeout() 
		{
		       LogUtil.printInfo("onTimeout elvotro");
		        logger.info("onTimeout elvotro");
		       // Once detected (403), timeouts go to the app. During detection they drive retries.
		       // Trace with MAX_TRY_COUNT 1: in 401 the first failure rereads, the second switches
		       // type via connectCSwiper (state 402, count reset), the third rereads, and the
		       // fourth deletes the session, reports onDetecteError and returns to 400. That is at
		       // most four KSN reads.
		       if (state_step != 403)
		        {
		            if (401 == state_step) 
		            {
		            	LogUtil.printInfo("try_count1="+Integer.toString(try_count));
				        logger.info("try_count1="+Integer.toString(try_count));
		                if (try_count > 0)
		                {
		                	LogUtil.printInfo("getKsn1");
					        logger.info("getKsn1");
		                    getCSwpierKsn();
		                    try_count--;
		                }
		                else {
		                	 // The argument is chosen so that connectCSwiper's 401 branch flips to
		                	 // the type not yet tried.
		                	 if(commType == CommandType.F2FTYPE)
		                		 connectCSwiper(8193);
		                	 else
		                		 connectCSwiper(8194);
		                }
		                
		               
		            }
		            else if (402 == state_step) 
		            {
		            	LogUtil.printInfo("try_count2="+Integer.toString(try_count));
				        logger.info("try_count2="+Integer.toString(try_count));
		                if (try_count > 0)
		                {
		                	 LogUtil.printInfo("getKsn2");
						     logger.info("getKsn2");
		                    getCSwpierKsn();
		                    try_count--;
		                }
		                else 
		                {
		                	 LogUtil.printInfo("detect error");
		    		         logger.info("detect error");
		                    cSwiper.deleteCSwiper();
		                 try { Thread.sleep(1000); }  catch(Exception err) { }
		                    listener.onDetecteError();
		                    state_step = 400;
		                }
		            }
		            else  if (403 == state_step)
		            {
		                listener.onDetected();
		            } 
		        }
		        else
		        	listener.onTimeout();
		}

		@Override
		public void onWaitingForCardSwipe()
		{
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onWaitingForDevice()
		{
			listener.onWaitingForDevice();
		}

		@Override
		public void EmvOperationWaitiing()
		{
			listener.EmvOperationWaitiing();
		}

		@Override
		public void onICResponse(int commMode, byte[] requestData,
				byte[] responseData) {
			listener.onICResponse(commMode, requestData, responseData);
		}
    }

    /**
     * Does nothing with the address and always returns 0.
     */
    @Override
	public int initCSwiper(String blueToothAddress) {
		return 0;
	}
	
	
     /**
      * Branches on commType as it is when the thread runs. Every failure path ends in
      * cswiperListener.onTimeout, so the retry rules live only in onTimeout.
      */
     class GetKsnThread extends Thread
    {
        //取KSN
        @Override
        public void run()
        {
        	LogUtil.printInfo("enter GetKsnThread");
	        logger.info("enter GetKsnThread");
            if(commType == CommandType.F2FTYPE)
                {
            	LogUtil.printInfo("commType== FskCodeParams.CommandType.F2FTYPE");
		        logger.info("commType== FskCodeParams.CommandType.F2FTYPE");
		         String ksn = cSwiper.getKSN();
		         LogUtil.printInfo("f2f ksn:="+ksn);
					logger.info("f2f ksn:="+ksn);
		         if (!StringUtils.isBlank(ksn))
		         {
		               
						// Only KSNs with one of these four prefixes count as a device; any other
						// non-blank KSN is handled as a timeout. An accepted KSN must have at
						// least 16 characters for the substring below.
						if (ksn.startsWith("D201")|| ksn.startsWith("F001") || ksn.startsWith("AC00") || ksn.startsWith("8001"))
						{ 
						    miniksn = ksn.substring(ksn.length() - 16, ksn.length());
						   
						    // Set before onDetected so that later timeouts are forwarded to the
						    // app rather than restarting detection.
						    state_step = 403;		
						    // A KSN starting with "AC" in any case, or containing one of the
						    // listed substrings, gives 8201, which later selects the EMV path. An
						    // accepted "AC00" KSN therefore always gives 8201.
						    if (ksn.contains("3150007")||ksn.contains("92782307")||ksn.toUpperCase().startsWith("AC")||ksn.toUpperCase().contains("88700002"))						    
					    		deviceType = 8201;
						    else
					    		deviceType = 8193;
	                	    listener.onDetected();
	                	    LogUtil.printInfo("device detected f2f");
	                	    logger.info("device detected f2f");
					
				  }
						else
						{
						    cswiperListener.onTimeout();
						}
		           
		         }
		         else if ("".equals(ksn)) 
		         {
		             cswiperListener.onTimeout();
		         }
		         else
				 {

		        		LogUtil.printInfo("f2f ksn == null");
	        	    	logger.info("f2f ksn == null");
	        	    	cswiperListener.onTimeout();

				 }
		        
               
                }
            else  if(commType == CommandType.FSKTYPE)
            {
            	LogUtil.printInfo("点付宝取KSN");
	        	logger.info("点付宝取KSN");
            	CommandReturn cmdret = commandtest.getKSN();
            		
            		if(cmdret!=null){
            			// Built only for logging.
            			String ksn = "PSAM 卡号:"+Util.BcdToString(cmdret.Return_PSAMNo);
            			ksn+="返回终端号："+Util.BinToHex(cmdret.Return_TerSerialNo,0,cmdret.Return_TerSerialNo.length);
            			LogUtil.printInfo(ksn);
            	        logger.info(ksn);
            	        String sn=Util.BinToHex(cmdret.Return_TerSerialNo,0,cmdret.Return_TerSerialNo.length);
            	        // Characters 4 and 5 of the hex serial decide the type. For example,
            	        // "AB1211CD" has "11" there and gives 8194. Any other pair, or a string of
            	        // 6 or fewer characters, gives 8196.
            	        if(sn.length()>6&&sn.subSequence(4, 6).equals("11"))
                        {
                        deviceType=8194;
                        
                        }else{
                    	LogUtil.printInfo("printable");
                    	logger.info("printable");
                    	 deviceType=8196;
                        }
            	        
                        	    // Both device types from this branch mark detection complete. They
                        	    // do not affect GetCardnoThread, whose FSK branch ignores
                        	    // deviceType.
                        	    state_step = 403;
            	        LogUtil.printInfo("device detected fsk");
                	    logger.info("device detected fsk");
            	        listener.onDetected();
            		}else{
            			LogUtil.printInfo("cmdret == null");
	        			logger.info("cmdret == null");
	        			cswiperListener.onTimeout();
            		}
            	
            }
        }
    }
    
     class GetCardnoThread extends Thread
    {
        //取卡号
        @Override
        public void run()
        {
        	LogUtil.printInfo("enter GetCardnoThread");
	        logger.info("enter GetCardnoThread");
            if(commType == CommandType.F2FTYPE)
                {
            	// Only 8193 and 8201 are handled; with any other deviceType an F2F card read does
            	// nothing.
            	if(deviceType == 8193)
                  {
            	     LogUtil.printInfo("commType== FskCodeParams.CommandType.F2FTYPE");
		             logger.info("commType== FskCodeParams.CommandType.F2FTYPE");
		             // Mode 0 with a timeout of 30. The result comes back through
		             // CSwiperListener's decode callbacks.
		             startCSwiper(0, null, null, 30);
           	     }
           	     else if(deviceType == 8201)
           	     {
           	    	TransactionInfo transactionInfo = new TransactionInfo();
					TransactionDateTime dateTime = new TransactionDateTime();
			   
					// Date, time and log number come from the CryptoUtils singleton, so they
					// reflect its current transaction state.
					dateTime.setDateTime(CryptoUtils.getInstance().getTransDate());
					TransationTime transationTime = new TransationTime();
					transationTime.setTime(CryptoUtils.getInstance().getTransTime());
					TransationCurrencyCode currencyCode = new TransationCurrencyCode();
					currencyCode.setCode("0156");   
					String translogno = CryptoUtils.getInstance().getTransLogNo();
					// The transaction log number is converted from hex and passed in the Track2
					// position of startEmvSwiper.
					byte[] oldUn = Util.HexToBin(translogno);
					CryptoUtils.getInstance().setTransLogUpdate(false);
					TransationType transactionType = new TransationType();
					transactionType.setType("31");
					
					transactionInfo.setDateTime(dateTime);
					transactionInfo.setCurrencyCode(currencyCode);
					transactionInfo.setTime(transationTime);
					transactionInfo.setType(transactionType);
					int flag0 = Util.binaryStr2Byte("00000011");
					startEmvSwiper((byte) 0, new byte[]{(byte)flag0, 0x01, 0x00, 0x00} , oldUn , "000" , null , 50, transactionInfo);
           	     }
					
                
                }
            else  if(commType == CommandType.FSKTYPE)
            {
            	LogUtil.printInfo("点付宝取cardno");
	        	logger.info("点付宝取cardno");
            	CommandReturn cmdret = commandtest.getCardNo();
            		if(cmdret!=null){
            			// Decoded with the platform default charset. The full number goes to the
            			// listener, while only the masked form is logged.
            			String cardno = new String(cmdret.Return_CardNo);
            			
            			String maskedCardno = maskCardNo(cardno);
            			LogUtil.printInfo(maskedCardno);
    	        		logger.info(maskedCardno);
            	        
            	        LogUtil.printInfo("device detected fsk");
                	    logger.info("device detected fsk");
            	        listener.onGetCardNoCompleted(cardno);
            		}else{
            			LogUtil.printInfo("cmdret == null");
	        			logger.info("cmdret == null");
            			// A null return is reported as onCancelTimeout rather than as an error.
            			listener.onCancelTimeout();
            		}
            	
            }
            
        }
    }
	
	/**
	 * Neither string-action EMV variant does any work; both return null.
	 */
	@Override
	public CommandReturn startEmvSwiper(String action, byte[] random,byte[] indata, String amount) {
		return null;
	}
	@Override
	public CommandReturn startEmvSwiperI21(String action, byte[] random,byte[] indata, String amount) {
		return null;
	}
	
	@Override
	public boolean updateParam(int flag, int index, String parameter)  
	{
	    // parameter must be a hex string; it is converted to bytes before the device call.
	    return   cSwiper.updateTerminalParameters(flag, index, Util.hexStringToByteArray(parameter));
	}
	@Override
	public void writIc(String action,  String indata) {
		 // indata is converted from hex in the same way as in updateParam.
		 cSwiper.secondIssuance(action, Util.hexStringToByteArray(indata));
	}
	
	/**
	 * Handed to cmdtest at creation. Every callback either does nothing or only logs, because the
	 * KSN and card number are taken from the return values of getKSN and getCardNo.
	 */
	class CommandStateListener implements CommandStateChangedListener {

		@Override
		public void OnCheckCRCErr() {

		}

		@Override
		public void OnConnectErr() {

		}

		@Override
		public void OnDevicePlug() {
		}

		@Override
		public void OnDevicePresent() {
			LogUtil.printInfo("===OnDevicePresent=====");
			logger.info("===OnDevicePresent=====");
		}

		@Override
		public void OnDeviceUnPlug() {
			
		}

		@Override
		public void OnDeviceUnPresent() {

           
		}
		@Override
		public void onError(int arg0, String arg1) {

		}

		@Override
		public void OnKeyError() {
			
		}

		@Override
		public void onICWaitingOper() {
		}

        @Override
        public void onWaitingOper()
        {
        }

		@Override
		public void OnNoAck() {
			
		}

		@Override
		public void OnPrinting() {
		}

		@Override
		public void OnTimeout() {

		}

		@Override
		public void OnWaitingcard() {
			LogUtil.printInfo("===OnWaitingcard=====");
			logger.info("===OnWaitingcard=====");
		}

		@Override
		public void OnWaitingPin() {

		}

		@Override
		public void OnWaitingOper() {
			LogUtil.printInfo("===OnWaitingOper=====");
			logger.info("===OnWaitingOper=====");
		}

		@Override
		public void onGetKsn(String ksn) {
			LogUtil.printInfo("===onGetKsn===== " + ksn);
			logger.info("===onGetKsn===== " + ksn);
		}

		@Override
		public void onGetCardNo(String arg0) {
			
		}
		
	}


}
