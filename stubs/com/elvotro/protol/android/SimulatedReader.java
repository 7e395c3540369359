/*
 * 读卡器SDK的替身（stand-in）：模拟的读卡器设备本身。
 *
 * SDK 的各个控制类（CSwiper、BLECommandController、cmdtest、Newcmdtest、BLEF2FCmdTest）
 * 都把指令发给这一台模拟设备，它用测试交给它的一张模拟卡应答。
 *
 * 怎样设置（静态方法优先；没调用过的项读 System 属性 "elvotro.sim.<名称>"）：
 *   reader  设备型号，默认 ble：
 *           f2f(8193) f2f-ic(8201)                     耳机口 F2F 刷卡头（CSwiper）
 *           fsk(8194) fsk-print(8196)                  耳机口 FSK 键盘刷卡器（cmdtest）
 *           audio(8199) audio-print(8212) audio-ic(8210) audio-ic-print(8211)   耳机口音频设备（Newcmdtest）
 *           ble(8198) ble-print(8200) ble-ic(8208) ble-ic-print(8209) ble-i21(8213)  蓝牙设备（BLECommandController）
 *           none                                       没有设备
 *   track2  二磁道数据，如 6222021234567890123=2512101（分隔符 = 或 D）
 *   pan / expiry   没给 track2 时用卡号和有效期 YYMM 组成二磁道（服务代码：有 IC 数据 201，否则 101）
 *   pin     持卡人在读卡器键盘上输入的密码，空表示不输密码
 *   icdata  卡片的 IC 数据（TLV 十六进制），有它就是插入的 IC 卡，读卡器据此组 55 域
 *   fault   空：正常；timeout：设备在线但等不到刷卡/插卡，读卡超时；
 *           disconnect：设备断开（耳机口拔出/蓝牙断开，已连接的控制类收到断开回调）；
 *           cancel：持卡人在读卡器上按了取消
 *   key     设备出厂密钥（32 位十六进制的双倍长 3DES 密钥），默认 0123456789ABCDEFFEDCBA9876543210
 *   delay   模拟持卡人刷卡、输密码所用的毫秒数，默认 300
 *   psam    设备的 PSAM 卡号（16 位数字），默认 8800000000000001
 *   address 蓝牙地址，默认由 PSAM 卡号后 8 位组成 00:0D:xx:xx:xx:xx
 * 静态方法：setReader、setCard、setCardTrack2、removeCard、setFault、set、reset；
 * 设备的输出：getPrinted()（打印的单据）、getDisplay()（屏幕显示）、getPowerTimes()（待机、关机、蓝牙时间）、
 * getAppPackage()（下载的应用程序包）。
 * 没有卡时，读卡指令一直等到设置了卡或者超时，就像没人刷卡的真设备。
 *
 * 读卡器的数据格式（服务端按此解析）：
 *   加密二磁道：二磁道字符转 BCD（= 记作 D，奇数补 F），用 FF 补足 24 字节，3DES-ECB（磁道密钥）加密。
 *   密码块：ISO 9564 格式 0（"0"+长度+密码，F 补足 16 位，异或 "0000"+卡号去掉校验位的右 12 位），3DES-ECB（PIN 密钥）加密；未输密码为 8 个 FF。
 *   MAC：ANSI X9.19（MAC 密钥），数据为 加密二磁道 + 密码块 + 随机数 + 附加数据（订单号），不足 8 字节倍数补 00。
 *   没有用 Get_TMK/Get_RenewKey 装过密钥时，磁道/PIN/MAC 密钥都是出厂密钥。
 *   带键盘设备刷卡取密码（getcardpsw）返回 "00" + 十六进制数据包：
 *   2 字节长度（总长-2）、0x1F，再依次是 1 字节长度+内容：卡号 BCD、加密二磁道、密码块、PSAM 卡号 BCD、终端序列号、MAC。
 *   IC 卡（有 icdata 且设备带 IC）：55 域 = 卡片 TLV（去掉 9F41）+ 终端数据 9F02 9F03 9F1A 95 5F2A 9A 9C 9F37 9F34 9F36 9F27
 *   + 卡片算的 9F26（出厂密钥对终端数据做 X9.19）+ 9F41（设备交易计数，放最后）；卡片序列号取 5F34。
 *   下载过 AID 时卡片的 AID（4F/84/9F06）必须在其中。回写时应答码 00（或发卡行数据 8A=00）卡片接受（TC）。
 *   没设 track2/pan 时读卡一直等到设置了卡或超时；icdata 不是合法 TLV 时按芯片读不出处理。
 */
package com.elvotro.protol.android;

import com.elvotro.android.ftf.Util;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SimulatedReader {

	/** 设备连接方式 */
	public enum Link {
		NONE, JACK_F2F, JACK_FSK, JACK_AUDIO, BLUETOOTH
	}

	/** 设备型号 */
	public enum Kind {
		NONE("none", Link.NONE, false, false, false),
		F2F("f2f", Link.JACK_F2F, false, false, false),
		F2F_IC("f2f-ic", Link.JACK_F2F, true, false, false),
		FSK("fsk", Link.JACK_FSK, false, false, false),
		FSK_PRINT("fsk-print", Link.JACK_FSK, false, true, false),
		AUDIO("audio", Link.JACK_AUDIO, false, false, false),
		AUDIO_PRINT("audio-print", Link.JACK_AUDIO, false, true, false),
		AUDIO_IC("audio-ic", Link.JACK_AUDIO, true, false, false),
		AUDIO_IC_PRINT("audio-ic-print", Link.JACK_AUDIO, true, true, false),
		BLE("ble", Link.BLUETOOTH, false, false, false),
		BLE_PRINT("ble-print", Link.BLUETOOTH, false, true, false),
		BLE_IC("ble-ic", Link.BLUETOOTH, true, false, false),
		BLE_IC_PRINT("ble-ic-print", Link.BLUETOOTH, true, true, false),
		BLE_I21("ble-i21", Link.BLUETOOTH, true, false, true);

		public final String code;
		public final Link link;
		public final boolean ic;
		public final boolean printer;
		public final boolean i21;

		Kind(String code, Link link, boolean ic, boolean printer, boolean i21) {
			this.code = code;
			this.link = link;
			this.ic = ic;
			this.printer = printer;
			this.i21 = i21;
		}

		static Kind of(String code) {
			for (Kind k : values())
				if (k.code.equalsIgnoreCase(code.trim()))
					return k;
			throw new IllegalArgumentException("未知的读卡器型号: " + code);
		}
	}

	/** 一次读卡的结果状态 */
	public enum Status {
		OK, TIMEOUT, DISCONNECTED, EXIT, USER_CANCEL, PIN_CANCELLED, BAD_CARD, UNSUPPORTED_CARD, PIN_LENGTH
	}

	/** 读卡过程中设备发出的事件，各控制类转成自己的回调 */
	public interface Events {
		void waitingCard(boolean icAllowed);

		void waitingPin();

		void emvProcessing();
	}

	/** 设备断开时通知已连接的控制类 */
	public interface LinkWatcher {
		void linkLost(Link link);
	}

	/** 一次读卡指令的参数 */
	public static class Request {
		public boolean allowIc;
		public boolean keypadPin;
		public boolean plainCardNo;
		public byte[] random;
		public byte[] appendData;
		public String amount;
		public String transType = "00";
		public TransactionInfo info;
		public int timeoutSeconds;
		public int pinMaxLength;
	}

	/** 一次读卡得到的数据 */
	public static class Read {
		public Status status;
		public String pan;
		public String expiry;
		public String track2;
		public boolean ic;
		public byte[] encTrack;
		public byte[] pinBlock;
		public byte[] random;
		public byte[] mac;
		public byte[] field55;
		public byte[] cardSerial;
		public byte[] cvm;

		Read(Status status) {
			this.status = status;
		}
	}

	/** 一条正在执行的指令，可被退出指令中断 */
	private static class Operation {
		volatile boolean cancelled;
	}

	private static final String PREFIX = "elvotro.sim.";
	private static final String DEFAULT_KEY = "0123456789ABCDEFFEDCBA9876543210";
	private static final String DEFAULT_PSAM = "8800000000000001";

	private static final Map<String, String> overrides = Collections.synchronizedMap(new HashMap<String, String>());
	private static final SimulatedReader INSTANCE = new SimulatedReader();

	private volatile Thread eventThread;
	private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "simulated-reader");
		t.setDaemon(true);
		eventThread = t;
		return t;
	});
	private final List<LinkWatcher> watchers = new CopyOnWriteArrayList<LinkWatcher>();
	private final List<String> printed = new CopyOnWriteArrayList<String>();
	private volatile String display = "";
	private volatile int[] powerTimes;
	private final ByteArrayOutputStream appPackage = new ByteArrayOutputStream();
	private volatile Operation current;

	private volatile boolean btConnected;
	private volatile long clockOffset;
	private byte[] tmk;
	private byte[] pinKey;
	private byte[] macKey;
	private byte[] trackKey;
	private final Map<Integer, byte[]> terminalParams = new HashMap<Integer, byte[]>();
	private final Map<String, byte[]> store = new HashMap<String, byte[]>();
	private final List<byte[]> aids = new ArrayList<byte[]>();
	private final List<byte[]> capks = new ArrayList<byte[]>();
	private int txnCounter;

	private SimulatedReader() {
	}

	public static SimulatedReader get() {
		return INSTANCE;
	}

	// ---------------------------------------------------------------- 测试用的设置

	/** 设置一项（名称同 System 属性去掉前缀），value 为 null 表示清除这一项 */
	public static void set(String name, String value) {
		overrides.put(name, value);
	}

	public static void setReader(String kind) {
		Kind.of(kind);
		Kind before = INSTANCE.kind();
		set("reader", kind);
		if (before.link != INSTANCE.kind().link)
			INSTANCE.linkLost(before.link);
	}

	/** 卡号、有效期 YYMM、密码（可为 null）、IC 数据 TLV（可为 null，非空即 IC 卡） */
	public static void setCard(String pan, String expiry, String pin, String icData) {
		set("track2", null);
		set("pan", pan);
		set("expiry", expiry);
		set("pin", pin);
		set("icdata", icData);
	}

	/** 二磁道数据、密码（可为 null）、IC 数据 TLV（可为 null） */
	public static void setCardTrack2(String track2, String pin, String icData) {
		set("track2", track2);
		set("pan", null);
		set("expiry", null);
		set("pin", pin);
		set("icdata", icData);
	}

	public static void removeCard() {
		set("track2", null);
		set("pan", null);
		set("expiry", null);
		set("pin", null);
		set("icdata", null);
	}

	/** null、"timeout"、"disconnect" 或 "cancel" */
	public static void setFault(String fault) {
		set("fault", fault);
		if ("disconnect".equals(fault))
			INSTANCE.linkLost(INSTANCE.kind().link);
	}

	/** 回到全读 System 属性的状态，清掉设备里的密钥、参数、存储和输出 */
	public static void reset() {
		overrides.clear();
		SimulatedReader r = INSTANCE;
		r.cancelCurrent();
		synchronized (r) {
			r.btConnected = false;
			r.clockOffset = 0;
			r.tmk = r.pinKey = r.macKey = r.trackKey = null;
			r.terminalParams.clear();
			r.store.clear();
			r.aids.clear();
			r.capks.clear();
			r.txnCounter = 0;
			r.appPackage.reset();
		}
		r.powerTimes = null;
		r.printed.clear();
		r.display = "";
	}

	/** 设备打印出的单据 */
	public static List<String> getPrinted() {
		return new ArrayList<String>(INSTANCE.printed);
	}

	/** 设备屏幕当前显示的内容 */
	public static String getDisplay() {
		return INSTANCE.display;
	}

	/** 设备的待机、关机、蓝牙断开时间，没设置过为 null */
	public static int[] getPowerTimes() {
		return INSTANCE.powerTimes;
	}

	/** 设备收到的应用程序包 */
	public static byte[] getAppPackage() {
		return INSTANCE.appPackage.toByteArray();
	}

	private static String setting(String name, String def) {
		String v;
		if (overrides.containsKey(name))
			v = overrides.get(name);
		else
			v = System.getProperty(PREFIX + name);
		return (v == null || v.trim().length() == 0) ? def : v.trim();
	}

	// ---------------------------------------------------------------- 设备状态

	public Kind kind() {
		return Kind.of(setting("reader", "ble"));
	}

	public String fault() {
		return setting("fault", "");
	}

	/** 这种连接方式上有设备应答 */
	public boolean answers(Link link) {
		return kind().link == link && link != Link.NONE && !"disconnect".equals(fault());
	}

	/** 耳机口插着设备 */
	public boolean jackPlugged() {
		Link l = kind().link;
		return (l == Link.JACK_F2F || l == Link.JACK_FSK || l == Link.JACK_AUDIO) && !"disconnect".equals(fault());
	}

	public long delay() {
		try {
			return Long.parseLong(setting("delay", "300"));
		} catch (NumberFormatException e) {
			return 300;
		}
	}

	public String psamNo() {
		String p = setting("psam", DEFAULT_PSAM).replaceAll("\\D", "");
		while (p.length() < 16)
			p = "0" + p;
		return p.substring(p.length() - 16);
	}

	/** PSAM 卡号 BCD 8 字节 */
	public byte[] psamBcd() {
		return Util.HexToBin(psamNo());
	}

	/** F2F 刷卡头的 KSN：磁条 D201+PSAM，IC AC00+PSAM */
	public String f2fKsn() {
		return (kind().ic ? "AC00" : "D201") + psamNo();
	}

	/** 设备 KSN（BCD 10 字节） */
	public byte[] ksnBytes() {
		return Util.HexToBin("8001" + psamNo());
	}

	/** 终端序列号：第 3 字节是机型码，FSK 键盘刷卡器 11，带打印 29，其余 21 */
	public byte[] terminalSerial() {
		Kind k = kind();
		String model = k.printer ? "29" : (k.link == Link.JACK_FSK ? "11" : "21");
		return Util.HexToBin("5301" + model + psamNo().substring(6));
	}

	/** 终端类型：0 IC，1 磁条，2 磁条带打印，3 IC 带打印，5 F2F IC，6 I21 */
	public int terminalType() {
		Kind k = kind();
		if (k.link == Link.NONE)
			return -1;
		if (k.i21)
			return 6;
		if (k.link == Link.JACK_F2F)
			return k.ic ? 5 : 1;
		if (k.ic)
			return k.printer ? 3 : 0;
		return k.printer ? 2 : 1;
	}

	public String btAddress() {
		String a = setting("address", null);
		if (a != null)
			return a.toUpperCase(Locale.US);
		String p = psamNo().substring(8);
		return "00:0D:" + p.substring(0, 2) + ":" + p.substring(2, 4) + ":" + p.substring(4, 6) + ":" + p.substring(6, 8);
	}

	public String btName() {
		return "IPOS-" + psamNo().substring(12);
	}

	public boolean isBtConnected() {
		return btConnected && answers(Link.BLUETOOTH);
	}

	public int openBt(String address) {
		commandDelay();
		if (!answers(Link.BLUETOOTH) || address == null || !address.equalsIgnoreCase(btAddress())) {
			noAnswerWait();
			btConnected = false;
			return -1;
		}
		btConnected = true;
		return 0;
	}

	public void closeBt() {
		cancelCurrent();
		btConnected = false;
	}

	public void addLinkWatcher(LinkWatcher w) {
		if (!watchers.contains(w))
			watchers.add(w);
	}

	private void linkLost(final Link link) {
		cancelCurrent();
		if (link == Link.BLUETOOTH && !btConnected)
			return;
		if (link == Link.BLUETOOTH)
			btConnected = false;
		for (final LinkWatcher w : watchers)
			post(() -> w.linkLost(link));
	}

	/** 在设备的事件线程上执行（回调是异步的，和真设备一样） */
	public void post(Runnable r) {
		events.execute(r);
	}

	/** 在设备的工作线程上执行一条异步指令 */
	public void runAsync(Runnable r) {
		Thread t = new Thread(r, "simulated-reader-cmd");
		t.setDaemon(true);
		t.start();
	}

	public void commandDelay() {
		sleep(Math.min(50, delay()));
	}

	/** 没有设备应答时，等一会儿才知道 */
	public void noAnswerWait() {
		sleep(delay() * 2);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private synchronized Operation begin() {
		if (current != null)
			current.cancelled = true;
		current = new Operation();
		return current;
	}

	/** 退出当前指令 */
	public void cancelCurrent() {
		Operation op = current;
		if (op != null)
			op.cancelled = true;
	}

	// ---------------------------------------------------------------- 模拟卡

	private static class Card {
		String pan;
		String expiry;
		String track2;
		String pin;
		LinkedHashMap<String, byte[]> ic;
		boolean icError;
		boolean valid;
	}

	private Card card() {
		String track2 = setting("track2", null);
		String pan = setting("pan", null);
		if (track2 == null && pan == null)
			return null;
		Card c = new Card();
		c.pin = setting("pin", "");
		String ic = setting("icdata", null);
		if (ic != null) {
			try {
				c.ic = parseTlv(Util.HexToBin(ic));
			} catch (IllegalArgumentException e) {
				// 芯片数据读不出
				c.icError = true;
			}
		}
		if (track2 == null) {
			String expiry = setting("expiry", "");
			track2 = pan + "=" + expiry + (ic != null ? "201" : "101");
		}
		c.track2 = track2.toUpperCase(Locale.US).replace('D', '=');
		c.valid = c.track2.matches("\\d{12,19}=\\d{4}\\d*") && c.track2.length() <= 37;
		int sep = c.track2.indexOf('=');
		c.pan = sep > 0 ? c.track2.substring(0, sep) : c.track2;
		c.expiry = (sep > 0 && c.track2.length() >= sep + 5) ? c.track2.substring(sep + 1, sep + 5) : "";
		return c;
	}

	private static String masked(String pan) {
		if (pan.length() <= 10)
			return pan;
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 6; i < pan.length() - 4; i++)
			sb.append('*');
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}

	/** 加密模式下给出的卡号是屏蔽的 */
	public static String maskedPan(Read r, boolean plain) {
		return plain ? r.pan : masked(r.pan);
	}

	// ---------------------------------------------------------------- 读卡

	/**
	 * 等卡、（带键盘的设备）等密码，然后按请求组好读卡数据。在调用者的线程上阻塞执行。
	 */
	public Read read(Link link, Request req, Events ev) {
		Operation op = begin();
		boolean icAllowed = req.allowIc && kind().ic;
		emit(ev, () -> ev.waitingCard(icAllowed));

		long timeout = (req.timeoutSeconds > 0 ? req.timeoutSeconds : 60) * 1000L;
		long deadline = System.currentTimeMillis() + timeout;
		Card c;
		while (true) {
			Status s = interrupted(link, op);
			if (s != null)
				return new Read(s);
			if ("timeout".equals(fault())) {
				sleep(delay());
				return new Read(Status.TIMEOUT);
			}
			c = card();
			if (c != null)
				break;
			if (System.currentTimeMillis() > deadline)
				return new Read(Status.TIMEOUT);
			sleep(50);
		}
		// 持卡人刷卡/插卡
		sleep(delay());
		Status s = interrupted(link, op);
		if (s != null)
			return new Read(s);
		if ("cancel".equals(fault()) && !req.keypadPin)
			return new Read(Status.USER_CANCEL);

		Read r = new Read(Status.OK);
		r.pan = c.pan;
		r.expiry = c.expiry;
		r.track2 = c.track2;
		if (icAllowed && c.icError)
			return new Read(Status.BAD_CARD);
		r.ic = icAllowed && c.ic != null;
		r.random = req.random != null ? req.random.clone() : new byte[0];
		if (!r.ic && !c.valid)
			return new Read(Status.BAD_CARD);
		if (r.ic) {
			emit(ev, () -> ev.emvProcessing());
			if (!aidSupported(c.ic))
				return new Read(Status.UNSUPPORTED_CARD);
		}
		if (req.plainCardNo)
			return r;

		// 持卡人在键盘上输密码
		r.pinBlock = new byte[8];
		Arrays.fill(r.pinBlock, (byte) 0xFF);
		if (req.keypadPin) {
			emit(ev, () -> ev.waitingPin());
			sleep(delay());
			s = interrupted(link, op);
			if (s != null)
				return new Read(s);
			if ("cancel".equals(fault()))
				return new Read(Status.PIN_CANCELLED);
			if (c.pin.length() > 0) {
				if (!c.pin.matches("\\d{4,12}") || (req.pinMaxLength > 0 && c.pin.length() > req.pinMaxLength))
					return new Read(Status.PIN_LENGTH);
				r.pinBlock = des3(pinKey(), pinBlock(c.pin, c.pan), true);
			}
		}

		r.encTrack = des3(trackKey(), track2Block(c.track2), true);
		byte[] append = req.appendData != null ? req.appendData : new byte[0];
		r.mac = x919(macKey(), concat(r.encTrack, r.pinBlock, r.random, append));
		if (r.ic) {
			r.cardSerial = c.ic.get("5F34");
			// 联机密码 420300（设备键盘上没输密码时为无需 CVM 1F0302；无键盘的设备由手机输密码）
			r.cvm = c.ic.containsKey("9F34") ? c.ic.get("9F34")
					: Util.HexToBin(req.keypadPin && c.pin.length() == 0 ? "1F0302" : "420300");
			r.field55 = field55(c, req, r);
		}
		return r;
	}

	private Status interrupted(Link link, Operation op) {
		if (op.cancelled)
			return Status.EXIT;
		if (!answers(link) || (link == Link.BLUETOOTH && !btConnected))
			return Status.DISCONNECTED;
		return null;
	}

	/**
	 * 在事件线程上送出一个过程回调，等它送完再往下走，使回调和读卡结果的先后与设备一致
	 */
	private void emit(Events ev, Runnable r) {
		if (ev == null)
			return;
		if (Thread.currentThread() == eventThread) {
			r.run();
			return;
		}
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		post(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await(2, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** 带键盘设备的刷卡取密码数据包 */
	public byte[] keypadPacket(Read r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(0x1F);
		byte[][] fields = { panBcd(r.pan), r.encTrack, r.pinBlock, psamBcd(), terminalSerial(), r.mac };
		for (byte[] f : fields) {
			out.write(f.length);
			out.write(f, 0, f.length);
		}
		byte[] p = out.toByteArray();
		p[0] = (byte) ((p.length - 2) / 256);
		p[1] = (byte) ((p.length - 2) % 256);
		return p;
	}

	/** 把一次读卡填成指令应答 */
	public CommandReturn toCommandReturn(Read r) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = 0;
		ret.Return_CardNo = r.pan.getBytes();
		ret.Return_ENCCardNo = panBcd(r.pan);
		ret.Return_PAN = panBcd(r.pan);
		ret.cardexpiryDate = r.expiry.getBytes();
		ret.CardType = r.ic ? 1 : 0;
		ret.Return_PSAMNo = psamBcd();
		ret.Return_TerSerialNo = terminalSerial();
		ret.Return_PSAMRandom = r.random;
		if (r.encTrack != null) {
			ret.Return_PSAMTrack = r.encTrack;
			ret.Return_Track2 = r.encTrack;
			ret.trackLengths = new int[] { 0, r.track2.length(), 0 };
			ret.Return_PSAMPIN = r.pinBlock;
			ret.Return_PSAMMAC = r.mac;
			ret.Return_RecvData = keypadPacket(r);
		}
		ret.CardSerial = r.cardSerial;
		ret.CVM = r.cvm;
		ret.emvDataInfo = r.field55;
		return ret;
	}

	public static byte[] panBcd(String pan) {
		return Util.HexToBin(pan.length() % 2 == 0 ? pan : pan + "F");
	}

	private static byte[] track2Block(String track2) {
		String t = track2.replace('=', 'D');
		if (t.length() % 2 != 0)
			t = t + "F";
		byte[] bcd = Util.HexToBin(t);
		byte[] block = new byte[24];
		Arrays.fill(block, (byte) 0xFF);
		System.arraycopy(bcd, 0, block, 0, Math.min(bcd.length, 24));
		return block;
	}

	private static byte[] pinBlock(String pin, String pan) {
		StringBuilder p = new StringBuilder();
		p.append('0').append(Integer.toHexString(pin.length()).toUpperCase(Locale.US)).append(pin);
		while (p.length() < 16)
			p.append('F');
		String digits = pan.substring(0, pan.length() - 1);
		while (digits.length() < 12)
			digits = "0" + digits;
		byte[] a = Util.HexToBin(p.toString());
		byte[] b = Util.HexToBin("0000" + digits.substring(digits.length() - 12));
		for (int i = 0; i < 8; i++)
			a[i] ^= b[i];
		return a;
	}

	/** 卡片 IC 数据加上终端数据组成 55 域，9F41 放在最后 */
	private byte[] field55(Card c, Request req, Read r) {
		LinkedHashMap<String, byte[]> t = new LinkedHashMap<String, byte[]>(c.ic);
		t.remove("9F41");
		String amount = req.amount == null ? "" : req.amount.replaceAll("\\D", "");
		if (amount.length() == 0)
			amount = "0";
		amount = String.format(Locale.US, "%12s", amount.length() > 12 ? amount.substring(amount.length() - 12) : amount)
				.replace(' ', '0');
		Date now = new Date(System.currentTimeMillis() + clockOffset);
		String date = new SimpleDateFormat("yyMMdd", Locale.US).format(now);
		String type = req.transType;
		String currency = "0156";
		if (req.info != null) {
			if (req.info.getDateTime() != null && req.info.getDateTime().getDateTime() != null) {
				String d = req.info.getDateTime().getDateTime().replaceAll("\\D", "");
				if (d.length() >= 6)
					date = d.substring(d.length() - 6);
			}
			if (req.info.getType() != null && req.info.getType().getType() != null)
				type = req.info.getType().getType();
			if (req.info.getCurrencyCode() != null && req.info.getCurrencyCode().getCode() != null)
				currency = req.info.getCurrencyCode().getCode();
		}
		// 不可预知数取终端给的随机数（不足 4 字节左补 00），没有时设备自己产生
		byte[] un = new byte[4];
		if (r.random.length >= 4)
			System.arraycopy(r.random, 0, un, 0, 4);
		else if (r.random.length > 0)
			System.arraycopy(r.random, 0, un, 4 - r.random.length, r.random.length);
		else
			new java.security.SecureRandom().nextBytes(un);
		int counter;
		synchronized (this) {
			counter = ++txnCounter;
		}
		t.put("9F02", Util.HexToBin(amount));
		t.put("9F03", new byte[6]);
		t.put("9F1A", Util.HexToBin(currency));
		if (!t.containsKey("95"))
			t.put("95", new byte[5]);
		t.put("5F2A", Util.HexToBin(currency));
		t.put("9A", Util.HexToBin(date));
		t.put("9C", Util.HexToBin(type));
		t.put("9F37", un);
		t.put("9F34", r.cvm);
		byte[] atc = t.containsKey("9F36") ? t.get("9F36") : Util.HexToBin(String.format(Locale.US, "%04X", counter & 0xFFFF));
		t.put("9F36", atc);
		if (!t.containsKey("9F27"))
			t.put("9F27", new byte[] { (byte) 0x80 });
		// 卡片算的应用密文（ARQC）
		t.put("9F26", x919(factoryKey(), concat(t.get("9F02"), t.get("9F03"), t.get("9F1A"), t.get("95"),
				t.get("5F2A"), t.get("9A"), t.get("9C"), t.get("9F37"), atc)));
		t.put("9F41", Util.HexToBin(String.format(Locale.US, "%08d", counter)));
		return tlv(t);
	}

	// ---------------------------------------------------------------- IC 卡回写、参数

	/**
	 * 二次授权（回写）：respCode 为 "00" 或发卡行数据里 8A 为 "00" 时卡片接受（TC），否则拒绝（AAC）。
	 * 发卡行脚本（71/72）逐条执行，结果 DF31。
	 */
	public CommandReturn secondIssuance(String respCode, byte[] issuerData) {
		commandDelay();
		LinkedHashMap<String, byte[]> in = issuerData == null ? new LinkedHashMap<String, byte[]>() : parseTlv(issuerData);
		String code = respCode;
		if (in.containsKey("8A"))
			code = new String(in.get("8A"));
		boolean approved = code != null ? "00".equals(code) : issuerData != null;
		ByteArrayOutputStream scripts = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> e : in.entrySet()) {
			if (!"71".equals(e.getKey()) && !"72".equals(e.getKey()))
				continue;
			byte[] id = parseTlv(e.getValue()).get("9F18");
			byte[] res = new byte[5];
			res[0] = 0x20;
			if (id != null)
				System.arraycopy(id, 0, res, 1, Math.min(4, id.length));
			byte[] one = tlv1("DF31", res);
			scripts.write(one, 0, one.length);
		}
		LinkedHashMap<String, byte[]> out = new LinkedHashMap<String, byte[]>();
		out.put("9F27", new byte[] { (byte) (approved ? 0x40 : 0x00) });
		out.put("9F26", x919(factoryKey(), concat(new byte[] { (byte) (approved ? 0x40 : 0x00) },
				issuerData == null ? new byte[0] : issuerData)));
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = 0;
		ret.resultIC = approved ? 0 : 1;
		ret.resuiltScriptIC = scripts.toByteArray();
		ret.resuiltDataIC = tlv(out);
		return ret;
	}

	/** 下载 IC 参数：flag 0 公钥，1 AID；序号 0 先清空；数据首字节 '1' 为添加标志 */
	public synchronized boolean updateEmvParam(int flag, int index, byte[] data) {
		if (data == null)
			return false;
		byte[] entry = (data.length > 0 && data[0] == '1') ? Arrays.copyOfRange(data, 1, data.length) : data;
		List<byte[]> list = flag == 0 ? capks : aids;
		if (index == 0)
			list.clear();
		list.add(entry);
		return true;
	}

	private synchronized boolean aidSupported(LinkedHashMap<String, byte[]> ic) {
		if (aids.isEmpty())
			return true;
		byte[] aid = ic.containsKey("4F") ? ic.get("4F") : ic.containsKey("84") ? ic.get("84") : ic.get("9F06");
		if (aid == null)
			return true;
		for (byte[] e : aids) {
			byte[] a;
			try {
				a = parseTlv(e).get("9F06");
			} catch (RuntimeException ex) {
				continue;
			}
			if (a != null && a.length <= aid.length && Arrays.equals(a, Arrays.copyOf(aid, a.length)))
				return true;
		}
		return false;
	}

	public synchronized void saveTerminalParam(int id, byte[] value) {
		terminalParams.put(id, value);
	}

	public synchronized byte[] terminalParam(int id) {
		return terminalParams.get(id);
	}

	public Date deviceTime() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	public void setDeviceTime(Date d) {
		clockOffset = d.getTime() - System.currentTimeMillis();
	}

	public synchronized void storePut(byte[] key, byte[] value) {
		store.put(Util.BinToHex(key, 0, key.length), value);
	}

	public synchronized byte[] storeGet(byte[] key) {
		return store.get(Util.BinToHex(key, 0, key.length));
	}

	public synchronized boolean storeRemove(byte[] key) {
		return store.remove(Util.BinToHex(key, 0, key.length)) != null;
	}

	public synchronized void storeClear() {
		store.clear();
	}

	public void setPowerTimes(int[] times) {
		powerTimes = times;
	}

	/** 收应用程序包的一块，要接着前一块 */
	public synchronized boolean receivePackage(int offset, byte[] block) {
		if (offset == 0)
			appPackage.reset();
		if (offset != appPackage.size())
			return false;
		appPackage.write(block, 0, block.length);
		return true;
	}

	public void show(String text) {
		display = text == null ? "" : text;
	}

	/** 打印；没有打印机返回 false */
	public boolean print(String text) {
		if (!kind().printer)
			return false;
		sleep(delay());
		printed.add(text);
		return true;
	}

	// ---------------------------------------------------------------- 密钥

	private byte[] factoryKey() {
		return Util.HexToBin(setting("key", DEFAULT_KEY));
	}

	private synchronized byte[] pinKey() {
		return pinKey != null ? pinKey : factoryKey();
	}

	private synchronized byte[] macKey() {
		return macKey != null ? macKey : factoryKey();
	}

	private synchronized byte[] trackKey() {
		return trackKey != null ? trackKey : factoryKey();
	}

	public synchronized void loadMasterKey(byte[] key) {
		tmk = key.clone();
	}

	/**
	 * 装工作密钥：数据为主密钥加密的 16 字节密钥，后面可跟 4 字节校验值（密钥加密 8 个 00 的前 4 字节）。
	 */
	public synchronized boolean loadWorkingKeys(byte[] pin, byte[] mac, byte[] track) {
		byte[][] in = { pin, mac, track };
		byte[][] keys = new byte[3][];
		for (int i = 0; i < 3; i++) {
			if (in[i] == null)
				continue;
			if (in[i].length < 16)
				return false;
			byte[] k = des3(tmk != null ? tmk : factoryKey(), Arrays.copyOf(in[i], 16), false);
			if (in[i].length >= 20) {
				byte[] kcv = des3(k, new byte[8], true);
				if (!Arrays.equals(Arrays.copyOf(kcv, 4), Arrays.copyOfRange(in[i], 16, 20)))
					return false;
			}
			keys[i] = k;
		}
		if (keys[0] != null)
			pinKey = keys[0];
		if (keys[1] != null)
			macKey = keys[1];
		if (keys[2] != null)
			trackKey = keys[2];
		return true;
	}

	public byte[] mac(byte[] data) {
		return x919(macKey(), data);
	}

	public static byte[] des3(byte[] key16, byte[] data, boolean encrypt) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key16, 0, k, 0, 16);
			System.arraycopy(key16, 0, k, 16, 8);
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("3DES 运算失败", e);
		}
	}

	private static byte[] des(byte[] key8, byte[] block, boolean encrypt) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key8, "DES"));
			return c.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException("DES 运算失败", e);
		}
	}

	/** ANSI X9.19 MAC，数据补 00 到 8 的倍数 */
	public static byte[] x919(byte[] key16, byte[] data) {
		byte[] k1 = Arrays.copyOfRange(key16, 0, 8);
		byte[] k2 = Arrays.copyOfRange(key16, 8, 16);
		int n = Math.max(1, (data.length + 7) / 8);
		byte[] padded = Arrays.copyOf(data, n * 8);
		byte[] v = new byte[8];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < 8; j++)
				v[j] ^= padded[i * 8 + j];
			v = des(k1, v, true);
		}
		return des(k1, des(k2, v, false), true);
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			if (p != null)
				out.write(p, 0, p.length);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- TLV

	/** 解析 BER-TLV（标签十六进制 -> 值），格式不对抛 IllegalArgumentException */
	public static LinkedHashMap<String, byte[]> parseTlv(byte[] b) {
		LinkedHashMap<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		int i = 0;
		while (i < b.length) {
			if (b[i] == 0x00 || b[i] == (byte) 0xFF) {
				i++;
				continue;
			}
			int start = i;
			if ((b[i++] & 0x1F) == 0x1F) {
				while (i < b.length && (b[i] & 0x80) != 0)
					i++;
				i++;
			}
			if (i >= b.length)
				throw new IllegalArgumentException("TLV 数据不完整");
			String tag = Util.BinToHex(b, start, i - start);
			int len = b[i++] & 0xFF;
			if ((len & 0x80) != 0) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n; k++) {
					if (i >= b.length)
						throw new IllegalArgumentException("TLV 数据不完整");
					len = (len << 8) | (b[i++] & 0xFF);
				}
			}
			if (i + len > b.length)
				throw new IllegalArgumentException("TLV 数据不完整");
			m.put(tag, Arrays.copyOfRange(b, i, i + len));
			i += len;
		}
		return m;
	}

	private static byte[] tlv1(String tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] t = Util.HexToBin(tag);
		out.write(t, 0, t.length);
		int len = value.length;
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len & 0xFF);
		}
		out.write(value, 0, len);
		return out.toByteArray();
	}

	private static byte[] tlv(LinkedHashMap<String, byte[]> m) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> e : m.entrySet()) {
			byte[] one = tlv1(e.getKey(), e.getValue());
			out.write(one, 0, one.length);
		}
		return out.toByteArray();
	}
}
