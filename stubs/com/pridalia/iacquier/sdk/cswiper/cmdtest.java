/*
 * 读卡器SDK的替身（stand-in）：SDK 给的 FSK 键盘刷卡器（耳机口）指令封装。
 * cmdctrl 是音频通道的控制器，要先 cmdctrl.Init 才应答；模拟设备的设置见 com.elvotro.protol.android.SimulatedReader。
 */
package com.pridalia.iacquier.sdk.cswiper;

import android.content.Context;

import com.elvotro.protol.android.CommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;
import com.elvotro.protol.android.SimulatedReader;

public class cmdtest {

	public CommandController cmdctrl;

	public cmdtest(Context context, CommandStateChangedListener listener) {
		cmdctrl = new CommandController(SimulatedReader.Link.JACK_FSK, listener);
	}

	/** 取 PSAM 卡号和终端序列号 */
	public CommandReturn getKSN() {
		return cmdctrl.getKSN();
	}

	/** 刷卡取卡号 */
	public CommandReturn getCardNo() {
		return cmdctrl.getCardNo();
	}

	/** 刷卡并输密码，返回数据包（十六进制），失败返回 null */
	public String getcardpsw(byte[] random, byte[] appendData, String amount) {
		return cmdctrl.getcardpsw(random, appendData, amount);
	}

	/** 打印 */
	public void printData(String data) {
		cmdctrl.print(data);
	}

	/** 退出当前操作 */
	public void stopCSwiper() {
		cmdctrl.stop();
	}
}
