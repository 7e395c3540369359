/*
 * 读卡器SDK的替身（stand-in）：耳机口 F2F 刷卡头（磁条 8193、带 IC 8201）。
 * 指令发给 com.elvotro.protol.android.SimulatedReader（模拟设备，卡和故障的设置方法见那里）。
 * 刷卡指令是异步的：在设备的工作线程上等卡，结果经 CSwiperStateChangedListener 回调。
 */
package com.elvotro.cswiper4;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.SimulatedReader;
import com.elvotro.protol.android.TransactionInfo;

public class CSwiper {

	private static CSwiper instance;

	private final SimulatedReader reader = SimulatedReader.get();

	private volatile CSwiperStateChangedListener listener;

	private CSwiper() {
		reader.addLinkWatcher(new SimulatedReader.LinkWatcher() {
			@Override
			public void linkLost(SimulatedReader.Link link) {
				CSwiperStateChangedListener l = listener;
				if (l != null && link == SimulatedReader.Link.JACK_F2F)
					l.onDeviceUnplugged();
			}
		});
	}

	/**
	 * 取刷卡头（全局一个），回调换成 listener
	 */
	public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null)
			instance = new CSwiper();
		instance.listener = listener;
		return instance;
	}

	/** 耳机口插着设备 */
	public boolean isDevicePresent() {
		return reader.jackPlugged();
	}

	private boolean answers() {
		reader.commandDelay();
		if (reader.answers(SimulatedReader.Link.JACK_F2F))
			return true;
		reader.noAnswerWait();
		return false;
	}

	/**
	 * 取 KSN（磁条 D201...，IC AC00...），没有刷卡头应答时返回空串
	 */
	public String getKSN() {
		if (!answers())
			return "";
		return reader.f2fKsn();
	}

	/** 终端类型：5 带 IC，1 磁条；没有应答 -1 */
	public int getTerminalType() {
		if (!answers())
			return -1;
		return reader.terminalType();
	}

	/**
	 * 刷磁条卡。mode 为 0 时只读卡号（明文），否则加密磁道；timeout 为秒
	 */
	public void startCSwiper(final int mode, final byte[] random, final byte[] appendData, final int timeout) {
		final CSwiperStateChangedListener l = listener;
		reader.runAsync(new Runnable() {
			@Override
			public void run() {
				if (!answers()) {
					l.onNoDeviceDetected();
					return;
				}
				SimulatedReader.Request req = new SimulatedReader.Request();
				req.plainCardNo = mode == 0;
				req.random = random;
				req.appendData = appendData;
				req.timeoutSeconds = timeout;
				read(l, req, mode == 0);
			}
		});
	}

	/**
	 * 刷卡或插 IC 卡。flags[0] 最高位为 1 时加密磁道（交易），否则只读卡号；
	 * random 为随机数，amount 为金额，appendData 为附加数据（订单号），timeOut 为秒
	 */
	public void statEmvSwiper(final byte action, final byte[] flags, final byte[] random, final String amount,
			final byte[] appendData, final int timeOut, final TransactionInfo info) {
		final CSwiperStateChangedListener l = listener;
		reader.runAsync(new Runnable() {
			@Override
			public void run() {
				if (!answers()) {
					l.onNoDeviceDetected();
					return;
				}
				boolean plain = flags == null || flags.length == 0 || (flags[0] & 0x80) == 0;
				SimulatedReader.Request req = new SimulatedReader.Request();
				req.allowIc = true;
				req.plainCardNo = plain;
				req.random = random;
				req.appendData = appendData;
				req.amount = amount;
				req.info = info;
				req.timeoutSeconds = timeOut;
				read(l, req, plain);
			}
		});
	}

	private void read(final CSwiperStateChangedListener l, SimulatedReader.Request req, boolean plain) {
		SimulatedReader.Read r = reader.read(SimulatedReader.Link.JACK_F2F, req, new SimulatedReader.Events() {
			@Override
			public void waitingCard(boolean icAllowed) {
				l.onWaitingForCardSwipe();
			}

			@Override
			public void waitingPin() {
			}

			@Override
			public void emvProcessing() {
				l.EmvOperationWaitiing();
			}
		});
		switch (r.status) {
		case OK:
			break;
		case TIMEOUT:
			l.onTimeout();
			return;
		case DISCONNECTED:
			l.onDeviceUnplugged();
			return;
		case BAD_CARD:
			l.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
			return;
		case UNSUPPORTED_CARD:
			l.onError(2, "卡片应用不支持");
			return;
		case USER_CANCEL:
			l.onInterrupted();
			return;
		default:
			return;
		}
		l.onCardSwipeDetected();
		l.onDecodingStart();
		CommandReturn ret = reader.toCommandReturn(r);
		String encTracks = r.encTrack == null ? "" : Util.BinToHex(r.encTrack, 0, r.encTrack.length);
		String mac = r.mac == null ? "" : Util.BinToHex(r.mac, 0, r.mac.length);
		l.onDecodeCompleted("32", reader.f2fKsn(), encTracks, 0, r.track2.length(), 0,
				Util.BinToHex(r.random, 0, r.random.length), SimulatedReader.maskedPan(r, plain),
				plain ? r.pan : "", r.expiry, "", mac, ret.CardType, ret.CardSerial, ret.emvDataInfo);
	}

	/** 退出当前刷卡 */
	public void stopCSwiper() {
		reader.cancelCurrent();
	}

	/** 释放刷卡头（下一条指令时重新打开） */
	public void deleteCSwiper() {
		reader.cancelCurrent();
	}

	/** 下载 IC 参数：flag 0 公钥，1 AID */
	public boolean updateTerminalParameters(int flag, int index, byte[] data) {
		if (!answers() || !reader.kind().ic)
			return false;
		return reader.updateEmvParam(flag, index, data);
	}

	/**
	 * IC 卡回写：action 为应答码，data 为发卡行数据；结果经 onICResponse 回调
	 */
	public void secondIssuance(final String action, final byte[] data) {
		final CSwiperStateChangedListener l = listener;
		reader.runAsync(new Runnable() {
			@Override
			public void run() {
				if (!answers() || !reader.kind().ic) {
					l.onError(1, "ic回写失败");
					return;
				}
				CommandReturn ret;
				try {
					ret = reader.secondIssuance(action, data != null && data.length > 0 ? data : null);
				} catch (IllegalArgumentException e) {
					l.onError(1, "ic回写失败");
					return;
				}
				l.onICResponse(ret.resultIC, ret.resuiltScriptIC, ret.resuiltDataIC);
			}
		});
	}
}
