/*
 * 读卡器SDK的替身（stand-in）：SDK 给的音频设备（耳机口，可带 IC、打印）指令封装。
 * 模拟设备的设置见 com.elvotro.protol.android.SimulatedReader。
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.protol.android.CommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;
import com.elvotro.protol.android.SimulatedReader;

public class Newcmdtest {

	private final CommandController cmdctrl;

	private boolean released;

	public Newcmdtest(Context context, CommandStateChangedListener listener) {
		cmdctrl = new CommandController(SimulatedReader.Link.JACK_AUDIO, listener);
		cmdctrl.Init(null);
	}

	public CommandReturn getKSN() {
		open();
		return cmdctrl.getKSN();
	}

	/** 终端类型：0 IC，1 磁条，2 磁条带打印，3 IC 带打印 */
	public int getTerminalType() {
		open();
		return cmdctrl.getTerminalType();
	}

	public CommandReturn getCardNo() {
		open();
		return cmdctrl.getCardNo();
	}

	public String getcardpsw(byte[] random, byte[] appendData, String amount) {
		open();
		return cmdctrl.getcardpsw(random, appendData, amount);
	}

	public CommandReturn statEmvSwiper(String action, byte[] random, byte[] appendData, String amount) {
		open();
		return cmdctrl.statEmvSwiper(action, random, appendData, amount);
	}

	public void getPrint(String data) {
		open();
		cmdctrl.print(data);
	}

	public boolean updateTerminalParameters(int flag, int index, byte[] data) {
		open();
		return cmdctrl.updateTerminalParameters(flag, index, data);
	}

	public CommandReturn secondIssuance(String resp, String icdata) {
		open();
		return cmdctrl.secondIssuance(resp, icdata);
	}

	public void stopCSwiper() {
		cmdctrl.stop();
	}

	/** 释放音频通道，下一条指令时重新打开 */
	public void release() {
		cmdctrl.ReleaseDevice();
		released = true;
	}

	private void open() {
		if (released) {
			released = false;
			cmdctrl.Init(null);
		}
	}
}
