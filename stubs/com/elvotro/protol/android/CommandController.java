/*
 * 读卡器SDK的替身（stand-in）：耳机口读卡器（FSK 键盘刷卡器、音频设备）的指令控制器。
 * 指令发给 SimulatedReader（模拟设备，卡和故障的设置方法见那里），在调用者线程上阻塞执行，
 * 过程回调在设备的事件线程上异步送到 CommandStateChangedListener。
 * 音频通道要先 Init 才应答，ReleaseDevice 之后不再应答。
 */
package com.elvotro.protol.android;

import com.elvotro.android.ftf.Util;

public class CommandController {

	private final SimulatedReader reader = SimulatedReader.get();

	private final SimulatedReader.Link link;

	private volatile CommandStateChangedListener listener;

	private volatile boolean opened;

	public CommandController(SimulatedReader.Link link, CommandStateChangedListener listener) {
		this.link = link;
		this.listener = listener;
		reader.addLinkWatcher(new SimulatedReader.LinkWatcher() {
			@Override
			public void linkLost(SimulatedReader.Link lost) {
				CommandStateChangedListener l = CommandController.this.listener;
				if (opened && l != null && lost != SimulatedReader.Link.BLUETOOTH)
					l.OnDeviceUnPlug();
			}
		});
	}

	/**
	 * 打开音频通道；listener 为 null 时沿用原来的
	 */
	public void Init(CommandStateChangedListener listener) {
		if (listener != null)
			this.listener = listener;
		opened = true;
		final CommandStateChangedListener l = this.listener;
		final boolean present = reader.jackPlugged();
		if (l != null)
			reader.post(new Runnable() {
				@Override
				public void run() {
					if (present)
						l.OnDevicePresent();
					else
						l.OnDeviceUnPresent();
				}
			});
	}

	/** 释放音频通道 */
	public void ReleaseDevice() {
		reader.cancelCurrent();
		opened = false;
	}

	/** 退出当前操作 */
	public void stop() {
		reader.cancelCurrent();
	}

	private boolean answers() {
		reader.commandDelay();
		if (opened && reader.answers(link))
			return true;
		reader.noAnswerWait();
		return false;
	}

	private SimulatedReader.Events events() {
		final CommandStateChangedListener l = listener;
		return new SimulatedReader.Events() {
			@Override
			public void waitingCard(boolean icAllowed) {
				if (l != null)
					l.OnWaitingcard();
			}

			@Override
			public void waitingPin() {
				if (l != null)
					l.OnWaitingPin();
			}

			@Override
			public void emvProcessing() {
				// 插入了 IC 卡，正在读卡
				if (l != null)
					l.onICWaitingOper();
			}
		};
	}

	private void reportFailure(final SimulatedReader.Status status) {
		final CommandStateChangedListener l = listener;
		if (l == null)
			return;
		reader.post(new Runnable() {
			@Override
			public void run() {
				switch (status) {
				case TIMEOUT:
					l.OnTimeout();
					break;
				case DISCONNECTED:
					l.OnDeviceUnPlug();
					break;
				case BAD_CARD:
					l.onError(1, "读卡失败，请重新刷卡");
					break;
				case UNSUPPORTED_CARD:
					l.onError(2, "卡片应用不支持");
					break;
				case PIN_LENGTH:
					l.OnKeyError();
					break;
				case PIN_CANCELLED:
				case USER_CANCEL:
					l.onError(4, "用户取消");
					break;
				default:
					break;
				}
			}
		});
	}

	/** PSAM 卡号（BCD）和终端序列号 */
	public CommandReturn getKSN() {
		if (!answers())
			return null;
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = 0;
		ret.Return_PSAMNo = reader.psamBcd();
		ret.Return_TerSerialNo = reader.terminalSerial();
		final CommandStateChangedListener l = listener;
		final String psam = reader.psamNo();
		if (l != null)
			reader.post(new Runnable() {
				@Override
				public void run() {
					l.onGetKsn(psam);
				}
			});
		return ret;
	}

	/** 终端类型，见 SimulatedReader.terminalType()；没有设备应答为 -1 */
	public int getTerminalType() {
		if (!answers())
			return -1;
		return reader.terminalType();
	}

	/** 刷卡取卡号（明文） */
	public CommandReturn getCardNo() {
		if (!answers())
			return null;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.plainCardNo = true;
		req.allowIc = true;
		SimulatedReader.Read r = reader.read(link, req, events());
		if (r.status != SimulatedReader.Status.OK) {
			reportFailure(r.status);
			return null;
		}
		final CommandStateChangedListener l = listener;
		final String pan = r.pan;
		if (l != null)
			reader.post(new Runnable() {
				@Override
				public void run() {
					l.onGetCardNo(pan);
				}
			});
		return reader.toCommandReturn(r);
	}

	/**
	 * 刷卡并在设备键盘上输密码，返回 "00" + 数据包（十六进制），失败返回 null
	 */
	public String getcardpsw(byte[] random, byte[] appendData, String amount) {
		if (!answers())
			return null;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.keypadPin = true;
		req.random = random;
		req.appendData = appendData;
		req.amount = amount;
		SimulatedReader.Read r = reader.read(link, req, events());
		if (r.status != SimulatedReader.Status.OK) {
			reportFailure(r.status);
			return null;
		}
		byte[] p = reader.keypadPacket(r);
		return "00" + Util.BinToHex(p, 0, p.length);
	}

	/**
	 * 刷卡或插 IC 卡并输密码；action 为 BankCardBalance 时是查余额（交易类型 31），否则消费（00）
	 */
	public CommandReturn statEmvSwiper(String action, byte[] random, byte[] appendData, String amount) {
		if (!answers())
			return null;
		SimulatedReader.Request req = new SimulatedReader.Request();
		req.allowIc = true;
		req.keypadPin = true;
		req.random = random;
		req.appendData = appendData;
		req.amount = amount;
		req.transType = "BankCardBalance".equals(action) ? "31" : "00";
		SimulatedReader.Read r = reader.read(link, req, events());
		if (r.status != SimulatedReader.Status.OK) {
			reportFailure(r.status);
			return null;
		}
		return reader.toCommandReturn(r);
	}

	/** 打印，没有打印机时报错 */
	public boolean print(String text) {
		if (!answers())
			return false;
		final CommandStateChangedListener l = listener;
		if (l != null)
			reader.post(new Runnable() {
				@Override
				public void run() {
					l.OnPrinting();
				}
			});
		if (reader.print(text))
			return true;
		if (l != null)
			reader.post(new Runnable() {
				@Override
				public void run() {
					l.onError(5, "设备不支持打印");
				}
			});
		return false;
	}

	/** 下载 IC 参数：flag 0 公钥，1 AID */
	public boolean updateTerminalParameters(int flag, int index, byte[] data) {
		if (!answers() || !reader.kind().ic)
			return false;
		return reader.updateEmvParam(flag, index, data);
	}

	/**
	 * IC 卡回写：resp 为应答码，icdata 为发卡行数据（十六进制，可为空）
	 */
	public CommandReturn secondIssuance(String resp, String icdata) {
		if (!answers() || !reader.kind().ic)
			return null;
		byte[] issuer = null;
		if (icdata != null && icdata.length() > 0) {
			try {
				issuer = Util.hexStringToByteArray(icdata);
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		try {
			return reader.secondIssuance(resp, issuer);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
