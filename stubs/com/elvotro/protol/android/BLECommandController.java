/*
 * 读卡器SDK的替身（stand-in）：蓝牙读卡器的指令控制器。
 * 指令发给 SimulatedReader（模拟设备，卡和故障的设置方法见那里），指令在调用者线程上阻塞执行，
 * 过程回调（等待刷卡、等待密码、超时、断开）在设备的事件线程上异步送到 CommunicationListener。
 */
package com.elvotro.protol.android;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BLECommandController {

	/** 读卡所处的步骤：0 等待刷卡，1 等待输入密码，2 其他 */
	public static volatile int SWAP_CARD_STATUS = 2;

	private static BLECommandController instance;

	private final SimulatedReader reader = SimulatedReader.get();

	private Context context;

	private volatile CommunicationListener listener;

	private volatile DeviceSearchListener searchListener;

	private volatile boolean searching;

	private BLECommandController() {
		reader.addLinkWatcher(new SimulatedReader.LinkWatcher() {
			@Override
			public void linkLost(SimulatedReader.Link link) {
				if (link != SimulatedReader.Link.BLUETOOTH)
					return;
				CommunicationListener l = listener;
				if (l != null)
					l.onError(-200, "蓝牙连接断开");
				DeviceSearchListener s = searchListener;
				if (s != null)
					s.disConnected();
				if (context != null)
					context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
			}
		});
	}

	/**
	 * 取控制器（全局一个），listener 不为 null 时换成它
	 */
	public static synchronized BLECommandController GetInstance(Context context, CommunicationListener listener) {
		if (instance == null)
			instance = new BLECommandController();
		if (context != null)
			instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (listener != null)
			instance.listener = listener;
		return instance;
	}

	public void setlistener(CommunicationListener listener) {
		this.listener = listener;
	}

	/** 读卡过程事件转成 CommunicationListener 回调 */
	public SimulatedReader.Events events(final CommunicationListener l) {
		return new SimulatedReader.Events() {
			@Override
			public void waitingCard(boolean icAllowed) {
				SWAP_CARD_STATUS = 0;
				if (l != null)
					l.onWaitingcard();
			}

			@Override
			public void waitingPin() {
				SWAP_CARD_STATUS = 1;
				if (l != null)
					l.onWaitingPin();
			}

			@Override
			public void emvProcessing() {
				// 插入了 IC 卡，正在读卡
				if (l != null)
					l.onICWaitingOper();
			}
		};
	}

	/** 读卡失败时的回调 */
	public void reportFailure(final SimulatedReader.Status status, final CommunicationListener l) {
		reader.post(new Runnable() {
			@Override
			public void run() {
				if (l == null)
					return;
				switch (status) {
				case TIMEOUT:
					l.onTimeout();
					break;
				case DISCONNECTED:
					l.onError(-200, "蓝牙连接断开");
					break;
				case BAD_CARD:
					l.onError(1, "读卡失败，请重新刷卡");
					break;
				case UNSUPPORTED_CARD:
					l.onError(2, "卡片应用不支持");
					break;
				case PIN_LENGTH:
					l.onError(3, "密码长度错误");
					break;
				default:
					break;
				}
			}
		});
	}

	public CommunicationListener listener() {
		return listener;
	}

	// ---------------------------------------------------------------- 连接

	/**
	 * 搜索蓝牙设备：找到模拟设备（蓝牙型号且没有断开故障时）就报告，然后结束搜索
	 */
	public void searchDevices(final DeviceSearchListener l) {
		searchListener = l;
		searching = true;
		reader.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(reader.delay());
				} catch (InterruptedException e) {
					return;
				}
				if (searching && reader.answers(SimulatedReader.Link.BLUETOOTH))
					l.discoverOneDevice(new DeviceInfo(reader.btName(), reader.btAddress()));
				searching = false;
				l.discoverComplete();
			}
		});
	}

	public void stopSearchDevices() {
		searching = false;
	}

	/**
	 * 连接设备，0 成功，-1 失败
	 */
	public int openDevice(String address) {
		return reader.openBt(address);
	}

	public void closeDevice() {
		reader.closeBt();
	}

	public boolean isConnected() {
		return reader.isBtConnected();
	}

	public void release() {
		searching = false;
		reader.closeBt();
	}

	private boolean ready() {
		reader.commandDelay();
		return reader.isBtConnected();
	}

	private static CommandReturn result(boolean ok) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = (byte) (ok ? 0 : 1);
		return ret;
	}

	// ---------------------------------------------------------------- 设备信息

	public CommandReturn getKsnI21() {
		if (!ready())
			return null;
		CommandReturn ret = result(true);
		ret.ksn = reader.ksnBytes();
		return ret;
	}

	public CommandReturn getTerminalTypeReNew() {
		if (!ready())
			return null;
		CommandReturn ret = result(true);
		ret.ksn = reader.ksnBytes();
		ret.Return_TerSerialNo = reader.terminalSerial();
		return ret;
	}

	/** PSAM 卡号（ASCII） */
	public CommandReturn Get_ExtPsamNo() {
		if (!ready())
			return null;
		CommandReturn ret = result(true);
		ret.Return_PSAMNo = reader.psamNo().getBytes();
		return ret;
	}

	/** 终端时间 BCD yyyyMMddHHmmss */
	public CommandReturn getTerminalTime() {
		if (!ready())
			return null;
		CommandReturn ret = result(true);
		ret.terminalTime = Util.HexToBin(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(reader.deviceTime()));
		return ret;
	}

	public CommandReturn syncTime(Date date) {
		if (!ready())
			return null;
		reader.setDeviceTime(date);
		return result(true);
	}

	// ---------------------------------------------------------------- 密钥、MAC

	/** 装主密钥（明文） */
	public CommandReturn Get_TMK(byte[] masterKey) {
		if (!ready())
			return null;
		if (masterKey == null || masterKey.length < 16)
			return result(false);
		reader.loadMasterKey(masterKey);
		return result(true);
	}

	/** 装工作密钥（主密钥加密），不装的传 null */
	public CommandReturn Get_RenewKey(byte[] pinKey, byte[] macKey, byte[] trackKey) {
		if (!ready())
			return null;
		return result(reader.loadWorkingKeys(pinKey, macKey, trackKey));
	}

	/** 用 MAC 密钥算 X9.19 MAC；random 不为 null 时接在数据前面 */
	public CommandReturn Get_MAC(int keyIndex, int macMode, byte[] random, byte[] data) {
		if (!ready())
			return null;
		if (data == null)
			return result(false);
		byte[] in = data;
		if (random != null) {
			in = new byte[random.length + data.length];
			System.arraycopy(random, 0, in, 0, random.length);
			System.arraycopy(data, 0, in, random.length, data.length);
		}
		CommandReturn ret = result(true);
		ret.Return_PSAMMAC = reader.mac(in);
		return ret;
	}

	// ---------------------------------------------------------------- 参数、存储

	/** 存终端参数：2 字节包长、类型 1、参数 ID、2 字节长度、值 */
	public CommandReturn saveParameters(byte[] data) {
		if (!ready())
			return null;
		if (data == null || data.length < 6 || data[2] != 1)
			return result(false);
		int len = (data[4] & 0xFF) * 256 + (data[5] & 0xFF);
		if (6 + len > data.length)
			return result(false);
		byte[] value = new byte[len];
		System.arraycopy(data, 6, value, 0, len);
		reader.saveTerminalParam(data[3] & 0xFF, value);
		return result(true);
	}

	/** 取终端参数：请求 2 字节个数、参数 ID；应答 类型 1、ID、2 字节长度、值（未设置时长度 0） */
	public CommandReturn getTerminalParameters(byte[] data) {
		if (!ready())
			return null;
		if (data == null || data.length < 3)
			return result(false);
		int id = data[2] & 0xFF;
		byte[] value = reader.terminalParam(id);
		if (value == null)
			value = new byte[0];
		byte[] out = new byte[4 + value.length];
		out[0] = 1;
		out[1] = (byte) id;
		out[2] = (byte) (value.length / 256);
		out[3] = (byte) (value.length % 256);
		System.arraycopy(value, 0, out, 4, value.length);
		CommandReturn ret = result(true);
		ret.terminalParameters = out;
		return ret;
	}

	/** 下载 IC 参数：flag 0 公钥，1 AID */
	public CommandReturn updateTerminalParameters(int flag, int index, byte[] data) {
		if (!ready())
			return null;
		if (!reader.kind().ic)
			return result(false);
		return result(reader.updateEmvParam(flag, index, data));
	}

	/** 存储区：2 字节包长、操作（1 添加，3 删除）、2 字节长度、8 字节键、值 */
	public CommandReturn saveListData(byte[] data) {
		if (!ready())
			return null;
		if (data == null || data.length < 13)
			return result(false);
		byte[] key = new byte[8];
		System.arraycopy(data, 5, key, 0, 8);
		if (data[2] == 0x01) {
			byte[] value = new byte[data.length - 13];
			System.arraycopy(data, 13, value, 0, value.length);
			reader.storePut(key, value);
			return result(true);
		} else if (data[2] == 0x03) {
			return result(reader.storeRemove(key));
		}
		return result(false);
	}

	/** 存储区取数：2 字节包长、操作 2、2 字节长度、8 字节键 */
	public CommandReturn getListData(byte[] data) {
		if (!ready())
			return null;
		if (data == null || data.length < 13 || data[2] != 0x02)
			return result(false);
		byte[] key = new byte[8];
		System.arraycopy(data, 5, key, 0, 8);
		byte[] value = reader.storeGet(key);
		CommandReturn ret = result(value != null);
		ret.yeepayValue = value;
		return ret;
	}

	public CommandReturn initStore() {
		if (!ready())
			return null;
		reader.storeClear();
		return result(true);
	}

	/** 设置设备的待机、关机、蓝牙断开时间 */
	public CommandReturn setPowerTimes(int standbyTime, int offTime, int bluetoothTime) {
		if (!ready())
			return null;
		reader.setPowerTimes(new int[] { standbyTime, offTime, bluetoothTime });
		return result(true);
	}

	/** 下载应用程序包的一块，offset 为它在包中的位置（0 开始一个新包） */
	public CommandReturn downloadAppPackage(int offset, byte[] block) {
		if (!ready())
			return null;
		return result(reader.receivePackage(offset, block));
	}

	// ---------------------------------------------------------------- 显示、退出

	/** 屏幕显示（GB2312 文字） */
	public CommandReturn Cmd_Display(byte[] text, int displayMode) {
		if (!ready())
			return null;
		try {
			reader.show(new String(text, "gb2312"));
		} catch (java.io.UnsupportedEncodingException e) {
			return result(false);
		}
		CommunicationListener l = listener;
		if (l != null)
			l.onShowMessage(SimulatedReader.getDisplay());
		return result(true);
	}

	/** 退出当前操作并清屏 */
	public CommandReturn Get_CommExit() {
		reader.cancelCurrent();
		if (!ready())
			return null;
		reader.show("");
		return result(true);
	}

	// ---------------------------------------------------------------- 读卡

	/**
	 * 刷卡/插卡并输密码。pinMode 不为 0 时在设备键盘上输密码，pinMaxLength 为允许的最长密码位数。
	 * 成功 Return_Result 0；用户取消密码 10；被退出指令中断 14；超时或断开返回 null。
	 */
	public CommandReturn statEmvSwiper(int cardMode, int pinMode, int trackMode, int macMode, byte[] flags,
			byte[] random, String amount, byte[] appendData, int pinMaxLength, TransactionInfo info) {
		if (!ready())
			return null;
		CommunicationListener l = listener;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.allowIc = true;
		req.keypadPin = pinMode != 0;
		req.random = random;
		req.appendData = appendData;
		req.amount = amount;
		req.info = info;
		req.pinMaxLength = pinMaxLength;
		SimulatedReader.Read r = reader.read(SimulatedReader.Link.BLUETOOTH, req, events(l));
		switch (r.status) {
		case OK:
			SWAP_CARD_STATUS = 2;
			return reader.toCommandReturn(r);
		case PIN_CANCELLED: {
			CommandReturn ret = result(false);
			ret.Return_Result = 10;
			SWAP_CARD_STATUS = 1;
			return ret;
		}
		case EXIT:
		case USER_CANCEL: {
			CommandReturn ret = result(false);
			ret.Return_Result = 14;
			return ret;
		}
		case TIMEOUT:
		case DISCONNECTED:
			reportFailure(r.status, l);
			return null;
		default:
			reportFailure(r.status, l);
			SWAP_CARD_STATUS = 2;
			return result(false);
		}
	}

	/**
	 * IC 卡二次授权（回写），cardNo 为交易的卡号或流水，issuerData 为发卡行数据（没有时卡片拒绝）
	 */
	public CommandReturn secondIssuanceRe(String cardNo, byte[] issuerData) {
		if (!ready())
			return null;
		return reader.secondIssuance(null, issuerData);
	}
}
