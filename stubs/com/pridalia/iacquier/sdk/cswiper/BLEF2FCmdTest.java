/*
 * 读卡器SDK的替身（stand-in）：SDK 给的蓝牙读卡器指令封装，建在 BLECommandController 上。
 * 模拟设备的设置见 com.elvotro.protol.android.SimulatedReader。
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;
import com.elvotro.protol.android.SimulatedReader;

public class BLEF2FCmdTest {

	private final SimulatedReader reader = SimulatedReader.get();

	private final BLECommandController ctrl;

	private final CommunicationListener listener;

	public BLEF2FCmdTest(Context context, CommunicationListener listener) {
		this.listener = listener;
		this.ctrl = BLECommandController.GetInstance(context, listener);
	}

	public void searchDevices(DeviceSearchListener dslistener) {
		ctrl.setlistener(listener);
		ctrl.searchDevices(dslistener);
	}

	/** 连接设备，0 成功 */
	public int openDevice(String address) {
		ctrl.setlistener(listener);
		return ctrl.openDevice(address);
	}

	public boolean isConnect() {
		return ctrl.isConnected();
	}

	public void release() {
		ctrl.release();
	}

	/** 退出当前操作 */
	public void stopCSwiper() {
		ctrl.Get_CommExit();
	}

	private boolean ready() {
		reader.commandDelay();
		return ctrl.isConnected();
	}

	/** PSAM 卡号（BCD）和终端序列号 */
	public CommandReturn getKSN() {
		if (!ready())
			return null;
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = 0;
		ret.Return_PSAMNo = reader.psamBcd();
		ret.Return_TerSerialNo = reader.terminalSerial();
		return ret;
	}

	/** 终端类型：0 IC，1 磁条，2 磁条带打印，3 IC 带打印，6 I21 */
	public int getTerminalType() {
		if (!ready())
			return -1;
		return reader.terminalType();
	}

	public CommandReturn getKsnI21() {
		return ctrl.getKsnI21();
	}

	private SimulatedReader.Read read(SimulatedReader.Request req) {
		SimulatedReader.Read r = reader.read(SimulatedReader.Link.BLUETOOTH, req, ctrl.events(listener));
		if (r.status != SimulatedReader.Status.OK)
			ctrl.reportFailure(r.status, listener);
		return r;
	}

	/** 刷卡取卡号（明文） */
	public CommandReturn getCardNo() {
		if (!ready())
			return null;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.plainCardNo = true;
		req.allowIc = true;
		SimulatedReader.Read r = read(req);
		return r.status == SimulatedReader.Status.OK ? reader.toCommandReturn(r) : null;
	}

	/** 刷卡并在设备键盘上输密码，返回 "00" + 数据包（十六进制），失败返回 null */
	public String getcardpsw(byte[] random, byte[] appendData, String amount) {
		if (!ready())
			return null;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.keypadPin = true;
		req.random = random;
		req.appendData = appendData;
		req.amount = amount;
		SimulatedReader.Read r = read(req);
		if (r.status != SimulatedReader.Status.OK)
			return null;
		byte[] p = reader.keypadPacket(r);
		return "00" + Util.BinToHex(p, 0, p.length);
	}

	private CommandReturn emv(String action, byte[] random, byte[] appendData, String amount) {
		if (!ready())
			return null;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.allowIc = true;
		req.keypadPin = true;
		req.random = random;
		req.appendData = appendData;
		req.amount = amount;
		req.transType = "BankCardBalance".equals(action) ? "31" : "00";
		SimulatedReader.Read r = read(req);
		return r.status == SimulatedReader.Status.OK ? reader.toCommandReturn(r) : null;
	}

	/** 刷卡或插 IC 卡并输密码 */
	public CommandReturn statEmvSwiper(String action, byte[] random, byte[] appendData, String amount) {
		return emv(action, random, appendData, amount);
	}

	/** I21 读卡：另外给出磁道长度、随机数、卡号、有效期 */
	public CommandReturn statEmvSwiperI21(String action, byte[] random, byte[] appendData, String amount) {
		if (!reader.kind().i21) {
			error(2, "设备不支持该指令");
			return null;
		}
		return emv(action, random, appendData, amount);
	}

	public void printData(String data) {
		if (!ready())
			return;
		if (!reader.print(data))
			error(5, "设备不支持打印");
	}

	private void error(final int code, final String msg) {
		if (listener != null)
			reader.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(code, msg);
				}
			});
	}

	public boolean updateTerminalParameters(int flag, int index, byte[] data) {
		CommandReturn ret = ctrl.updateTerminalParameters(flag, index, data);
		return ret != null && ret.Return_Result == 0;
	}

	/** IC 卡回写：resp 为应答码，icdata 为发卡行数据（十六进制，可为空） */
	public CommandReturn secondIssuance(String resp, String icdata) {
		if (!ready() || !reader.kind().ic)
			return null;
		try {
			byte[] issuer = (icdata == null || icdata.length() == 0) ? null : Util.hexStringToByteArray(icdata);
			return reader.secondIssuance(resp, issuer);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
