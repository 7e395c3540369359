/*
 * Drives one Bluetooth card terminal through a BLECommandController. It opens and closes the link
 * and reads and writes terminal parameters, the clock, master and working keys, AID and public-key
 * packages, a MAC and the serial number. One instance is kept in a static field: getInstance
 * builds it once, and destory releases the controller, unregisters the disconnect receiver and
 * clears the field so the next getInstance builds a new one. Connection outcomes reach the
 * MposDeviceEventListener from openDevice, disconnect, the ACL receiver and the internal
 * listener's error callback. Most device calls are synchronous and count as successful when the
 * returned CommandReturn is non-null with Return_Result 0.
 */
package com.calmeto.mpos.support;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.android.lib.YeepayUtil;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;

import java.util.Date;

/**
 * 易观IC159蓝牙mpos机具实现。
 * 该类根据bluetooth driver进行注册监听和数据收发。
 */
public class IC159Device implements MposDevice {

	private Logger logger = Logger.getInstance(IC159Device.class);

	/**
	 * Used to register and unregister the disconnect receiver and to read and write the locally
	 * stored package counters.
	 */
	private Context mContext;

	/**
	 * 蓝牙指令控制器
	 */
	private BLECommandController itcommm;

	/**
	 * Listener supplied by the caller. It is not given to the controller here; it is only passed
	 * on to the LCD and card reader.
	 */
	private CommunicationListener mCommunicationListener;

	/**
	 * 磁卡事件监听
	 */
	private MposCardListener mMposCardListener;

	/**
	 * 事件监听
	 */
	private MposDeviceEventListener  mMposDeviceEventListener;

	/**
	 * 单例模式
	 */
	private static IC159Device mBluetoothMposDevice;

	/**
	 * Fixed hex payload that clearAllAID sends as AID package 0.
	 */
	private static final String aidStr = "319F0608A000000333010102DF0101009F08020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400002710DF150400000000DF160100"
				+"DF170100DF14039F3704DF1801019F7B06000000080000DF1906000000050000DF2006000000100000DF2106000000010000";

	/**
	 * Fixed hex payload that clearAllCAPublicKey sends as public-key package 0.
	 */
	private static final String publicKeyStr = "319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF"
				+"8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44"
				+"CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C6"
				+"01ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26";

	/**
	 * Both hex strings are converted to bytes once, when the class is initialised, and all
	 * instances share them.
	 */
	private static byte[] aid = Util.hexStringToByteArray(aidStr);
	
	private static byte[] publicKey = Util.hexStringToByteArray(publicKeyStr);

	/**
	 * Reacts to the ACL disconnect broadcast for any Bluetooth device, because the device extra in
	 * the intent is not checked. It reports the drop as closed.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 断开连接
				logger.debug("ACTION_ACL_DISCONNECTED");

				if (mMposDeviceEventListener != null) {
					mMposDeviceEventListener.closed();
				}
			}
		}
	};

	/**
	 * Reach this only through getInstance: each construction registers mReceiver, and only destory
	 * unregisters it. The controller gets a new internal listener, while the caller's listener is
	 * only stored.
	 */
	private IC159Device(MposDeviceEventListener mDeviceEventListener,
			Context context, CommunicationListener mCommunicationListener) {
		this.mMposDeviceEventListener = mDeviceEventListener;
		this.mContext = context;
		this.mCommunicationListener = mCommunicationListener;

		CommunicationListener mCommunicationListener1 = new MCommunicationListener();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		mContext.registerReceiver(mReceiver, filter);

		itcommm = BLECommandController.GetInstance(context, mCommunicationListener1);

	}

	public static IC159Device getInstance(
			MposDeviceEventListener mDeviceEventListener, Context context, CommunicationListener mCommunicationListener) {
		// Later calls only swap the event listener. The context and communication listener from
		// the first call stay in use until destory.
		if (mBluetoothMposDevice == null) {
			mBluetoothMposDevice = new IC159Device(mDeviceEventListener,
					context, mCommunicationListener);
		} else {
			mBluetoothMposDevice.mMposDeviceEventListener = mDeviceEventListener;
		}

		return mBluetoothMposDevice;
	}

	/**
	 * Receives controller callbacks for this device. Only onError acts, turning code -200 into a
	 * fail event with a disconnect message; every other callback is ignored.
	 */
	private final class MCommunicationListener implements CommunicationListener{

		@Override
		public void onTimeout() {
		}

		@Override
		public void onError(int code, String msg) {
			logger.debug("易宝onError，code： " + code + " ,msg" + msg);
			
			if(code == -200){
				mMposDeviceEventListener.fail("蓝牙连接断开");
			}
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
	 * 打开Mpos设备
	 * @param address
	 * @return
	 */
	public int openDevice(String address) {
		// Zero means connected and triggers success with the shared instance. Any other code is
		// put into the fail message and also returned.
		int res = itcommm.openDevice(address);
		if(res == 0){
			mMposDeviceEventListener.success(mBluetoothMposDevice);
		} else {
			mMposDeviceEventListener.fail("蓝牙连接失败：" + res);
		}
		return res;
	}

	/**
	 * 关闭设备
	 */
	public void disconnect() {
		// closed is sent right after closing, without waiting for the ACL broadcast.
		itcommm.closeDevice();
		mMposDeviceEventListener.closed();
	}

	/**
	 *获取易宝Mpos Lcd
	 */
	public MposLCD getLCD() {
		// Gives the LCD the caller's listener from construction. The LCD singleton keeps whichever
		// listener it received first.
		IC159MposLCD lcd = IC159MposLCD.getInstance(mContext, mCommunicationListener);
		return lcd;
	}

	/**
	 * 获取易宝Mpos Store
	 */
	public MposStore getStore() {
		IC159MposStore store = IC159MposStore.getInstance();
		return store;
	}

	/**
	 * 获取易宝MPos CardReader
	 */
	public MPosCardReader getMposCardReader() {
		// The card reader also gets the caller's listener, not the internal one.
		IC159CardReader card = IC159CardReader.getInstance(mContext, mCommunicationListener);
		return card;
	}

	@Override
	public MposPrinter getPrinter() {
		// do nothing
		return null;
	}
	
	@Override
	public int getIncreaseFlowNo(){
		// The request is [0, 1, id], the same shape getParameter sends. id is the enum ordinal, so
		// reordering DeviceParamter changes which slot is read.
		int id = DeviceParamter.DeviceParamFlowNo.ordinal();
		byte[] data = new byte[3];
		data[0] = 0;
		data[1] = 1;
		data[2] = (byte)id;
		int no = -1;
		
		CommandReturn cmdret = itcommm.getTerminalParameters(data);
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("数据上传成功");
			if(cmdret.terminalParameters != null){
				String str = Util.BinToHex(cmdret.terminalParameters, 0, cmdret.terminalParameters.length);
				logger.debug("终端参数: " + str);
				
				// Bytes 2 and 3 of the reply hold the value length big-endian, and the text starts
				// at byte 4. An empty value starts the sequence at 1.
				int dataLength = (cmdret.terminalParameters[2] & 0xFF) * 256 + (cmdret.terminalParameters[3] & 0xFF);
				if(dataLength == 0){
					logger.debug("设置初始流水号为1");
					no = 1;
				} else {
					byte[] res = new byte[dataLength];
					System.arraycopy(cmdret.terminalParameters, 4, res, 0, dataLength);
					String result = new String(res);
					try{
						// If the text is not a decimal number, no stays -1; that is what gets
						// returned, and -1 + 1 is written back.
						no = Integer.valueOf(result);
					} catch(NumberFormatException e){
						
					}
					
				}
				
				DeviceParamter parameter = DeviceParamter.DeviceParamFlowNo;
				// For example, a stored "41" returns 41 and writes "42", and a stored "999999"
				// wraps, returning 1 and writing "2". On this path the stored value is the next
				// number to hand out.
				if(no == 999999){
					no = 1;
				}
				addParameter(parameter, ""+(no + 1));
			}
		} else {
			logger.debug("数据上传失败");
		}
		
		// Returns -1 when the command fails or carries no parameter data, and nothing is written
		// back in that case.
		return no;
	}

	@Override
	public boolean hasPrinter() {
		return false;
	}

	@Override
	public boolean isAlive() {
		return itcommm.isConnected();
	}

	@Override
	public Date getDeviceDate() {
		// The reply is BCD, and its digit string is read as a four-digit year followed by two
		// digits each for month, day, hour, minute and second. The Date constructor takes year
		// minus 1900 and a zero-based month, and a string shorter than 14 digits would throw from
		// substring.
		CommandReturn cmdret = itcommm.getTerminalTime();//获取终端时间
		Date date = null;
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("上送终端时间成功");
			if(cmdret.terminalTime != null){
				String str = Util.BcdToString(cmdret.terminalTime);
				logger.debug("终端时间: " + str);
				date = new Date(Integer.valueOf(str.substring(0, 4)) - 1900,
						Integer.valueOf(str.substring(4, 6)) - 1,
						Integer.valueOf(str.substring(6, 8)),
						Integer.valueOf(str.substring(8, 10)),
						Integer.valueOf(str.substring(10, 12)),
						Integer.valueOf(str.substring(12, 14)));
			}
		} else {
			logger.debug("上送终端时间失败");
		}
		
		// null when the command fails or returns no time.
		return date;
	}

	@Override
	public void destory() {
		// unregisterReceiver throws if the receiver is no longer registered, so destory must run
		// once per instance. The singleton field is cleared last.
		itcommm.release();
		mContext.unregisterReceiver(mReceiver);
		mBluetoothMposDevice = null;
	}

	@Override
	public void setDeviceDate(Date date) {
		// The outcome is only logged; the caller gets no result.
		CommandReturn cmdret = itcommm.syncTime(date);//同步终端时间
		if(cmdret != null && cmdret.Return_Result == 0){ 
			logger.debug("同步时间成功");
		} else {
			logger.debug("同步时间失败");
		}
	}

	/**
	 * Always false, without talking to the device.
	 */
	@Override
	public boolean loadMasterKey(byte[] masterKey, byte[] checkValue) {
		// do nothing
		return false;
	}

	@Override
	public byte[] loadMasterKey(byte[] masterKey) {
		// Returns the same array on success and null on failure, so callers test the result for
		// null.
		CommandReturn cmdret = itcommm.Get_TMK(masterKey);
		if(cmdret != null && cmdret.Return_Result == 0){ 
			logger.debug("更新主密钥成功");
		} else {
			masterKey = null;
			logger.debug("更新主密钥失败");
		}
			
		return masterKey;
	}

	/**
	 * @param keyType 工作密钥类型。PIN_KEY代表PIN密钥，MAC_KEY代表MAC密钥
	 * @param keyPart1 密钥数据的前半部分
	 * @param keyPart2 密钥数据的后半部分
	 */
	@Override
	public boolean loadWorkingKey(MposWorkingKeyType keyType, byte[] keyPart1, byte[] keyPart2) {
		CommandReturn cmdret = null;
		boolean isSuucess= false;
		// Both parts must be non-null. They are joined in order, part 1 first.
		int len = keyPart1.length + keyPart2.length;
		byte[] data = new byte[len];
		System.arraycopy(keyPart1, 0, data, 0, keyPart1.length);
		System.arraycopy(keyPart2, 0, data, keyPart1.length, keyPart2.length);

		switch(keyType){
		case PIN_KEY :
			// The PIN key goes in the first argument of Get_RenewKey and the MAC key in the
			// second; the third is always null here.
			cmdret = itcommm.Get_RenewKey(data, null, null);
			logger.debug("更新pin工作密钥");
			break;

		case MAC_KEY:
			cmdret = itcommm.Get_RenewKey(null, data, null);
			logger.debug("更新mac工作密钥");
			break;
		// Any other key type sends nothing, leaves cmdret null and returns false.
		default:
			break;
		}

		if(cmdret != null && cmdret.Return_Result == 0){
			isSuucess = true;
			logger.debug("更新工作密钥成功");
		} else {
			logger.debug("更新工作密钥失败");
		}

		return isSuucess;
	}

	@Override
	public void addParameter(DeviceParamter param, String value) {
		logger.debug("addParameter");
		int id = param.ordinal();
		byte[] tep = value.getBytes();
		int dataLen = tep.length;
		// Frame layout: total length (value + 6) in two big-endian bytes, type 1, parameter ID,
		// value length in two bytes, then the value in the platform charset. For example, value
		// "12" gives [0, 8, 1, id, 0, 2, '1', '2'], and the value must fit the two-byte length
		// fields.
		byte []data = new byte[dataLen + 6];
		
		data[0] = (byte)(data.length / 256);//包长度
		data[1] = (byte)(data.length % 256);
		data[2] = 1;                //终端参数类型
		data[3] = (byte)id;            //终端参数ID
		data[4] = (byte)(dataLen / 256);
		data[5] = (byte)(dataLen % 256);
		System.arraycopy(tep, 0, data, 6, dataLen);
		CommandReturn cmdret = itcommm.saveParameters(data);
		// The result is only logged, so getIncreaseFlowNo cannot tell when its write-back failed.
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("数据保存成功");
		} else {
			logger.debug("数据保存失败");
		}
	}

	@Override
	public String getParameter(DeviceParamter param) {
		logger.debug("getParameter");
		int id = param.ordinal();
		byte[] data = new byte[3];
		data[0] = 0;
		data[1] = 1;
		data[2] = (byte)id;
		
		String result = null;
		CommandReturn cmdret = itcommm.getTerminalParameters(data);
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("数据上传成功");
			if(cmdret.terminalParameters != null){
				String str = Util.BinToHex(cmdret.terminalParameters, 0, cmdret.terminalParameters.length);
				logger.debug("终端参数: " + str);
				
				// Same reply layout as in getIncreaseFlowNo: a reply ending 0x00, 0x03, '4', '5',
				// '6' yields "456". A zero length yields an empty string, while a failed command
				// yields null.
				int dataLength = (cmdret.terminalParameters[2] & 0xFF) * 256 + (cmdret.terminalParameters[3] & 0xFF);
				byte[] res = new byte[dataLength];
				System.arraycopy(cmdret.terminalParameters, 4, res, 0, dataLength);
				result = new String(res);
				
				logger.debug("result: " + result);
				
			}
		} else {
			logger.debug("数据上传失败");
		}
		
		return result;
	}

	@Override
	public boolean addICCParameter(byte[] aid) {
		boolean res = false;
		// The package number comes from local storage. The current number is sent, and after
		// success the stored number becomes one higher. For example, a stored 3 sends package 3,
		// saves 4 and logs 4.
		int i = YeepayUtil.getAidPackageNo(mContext);
		byte[] data = new byte[aid.length + 1];
		
		// The payload is the character '1' followed by the caller's bytes.
		data[0] = '1';
		System.arraycopy(aid, 0, data, 1, aid.length);
		
		CommandReturn cmdret = itcommm.updateTerminalParameters(1, i++, data);//AID
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("AID下载成功: " + i);
			res = true;
			/**
			 * 数据添加成功之后，本地保存包序号
			 */
			YeepayUtil.setAidPackageNo(mContext, i);
		} else {
			// On failure the counter is not advanced, so a retry reuses the same package number.
			logger.debug("AID下载失败");
		}
		
		return res;
	}

	@Override
	public boolean addPulbicKey(byte[] rid, byte[] pulbicKey) {
		boolean res = false;
		// Same scheme as addICCParameter, but with update type 0 and a separate stored counter.
		int i = YeepayUtil.getPubkeyPackageNo(mContext);
		
		byte[] data = new byte[pulbicKey.length + 1];
		
		data[0] = '1';
		System.arraycopy(pulbicKey, 0, data, 1, pulbicKey.length);
		
		CommandReturn cmdret = itcommm.updateTerminalParameters(0, i++, data);//CAPK
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("公钥下载成功: " + i);
			res = true;
			/**
			 * 数据添加成功之后，本地保存包序号
			 */
			YeepayUtil.setPubkeyPackageNo(mContext, i);
		} else {
			logger.debug("公钥下载失败");
		}
		
		return res;
	}

	@Override
	public boolean clearAllAID() {
		boolean res = false;
		int i = 0;
		
		// Sends the fixed aid block as package 0. On success it stores 1, so the next
		// addICCParameter continues at package 1.
		CommandReturn cmdret = itcommm.updateTerminalParameters(1, i++, aid);//AID
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("AID清除成功: " + i);
			res = true;
			/**
			 * 数据清除成功之后，本地保存包序号
			 */
			YeepayUtil.setAidPackageNo(mContext, i);
		} else {
			logger.debug("AID清除失败");
		}
		
		return res;
	}

	@Override
	public boolean clearAllCAPublicKey(byte[] mask) {
		boolean res = false;
		int i = 0;
		
		// Sends the fixed publicKey block as package 0. On success it stores 1, so the next
		// addPulbicKey continues at package 1.
		CommandReturn cmdret = itcommm.updateTerminalParameters(0, i++, publicKey);//CAPK
		if(cmdret != null && cmdret.Return_Result == 0){
			logger.debug("公钥清除成功: " + i);
			res = true;
			/**
			 * 数据清除成功之后，本地保存包序号
			 */
			YeepayUtil.setPubkeyPackageNo(mContext, i);
		} else {
			logger.debug("公钥清除失败");
		}
		
		return res;
	}

	@Override
	public byte[] calMac(byte[] data) {
		// Success is judged by a non-null Return_PSAMMAC, not by Return_Result. The MAC bytes are
		// returned as received, or null.
		CommandReturn cmdret = itcommm.Get_MAC(0, 1, null, data);
		byte[] res = null;
			if(cmdret != null && cmdret.Return_PSAMMAC != null){
				res = cmdret.Return_PSAMMAC;
				logger.debug("mac计算成功");
			} else {
				logger.debug("mac计算错误");
			}
		
		return res;
	}

	@Override
	public String getDeviceSn() {
		logger.debug("getDeviceSn");
		// The serial is the Return_PSAMNo bytes decoded with the platform default charset. It is
		// null if the command returns nothing or a non-zero result.
		CommandReturn cmret = itcommm.Get_ExtPsamNo();
		String res = null;
		if(cmret != null){
			if(cmret.Return_Result == 0){
				StringBuffer buf = new StringBuffer();
				
				buf.append("Return_Result:" + (int) cmret.Return_Result);
				
				res = new String(cmret.Return_PSAMNo);
				logger.debug("res: " + res);
			}
		}
		
		return res;
	}
}
