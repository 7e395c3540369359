package com.pridalia.backend;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 收款区（刷卡支付）的状态：发卡行那边的银行卡（卡号 -> 密码、余额、持卡人）、读卡器的密钥与 IC 参数、
 * 客户绑定的读卡器、刷卡交易（签购单的数据）、签名、收款说明、商户类型目录。
 * 用 state.part(PaymentState.class) 取；启动时系统属性 pridalia.cards（"卡号:密码:余额分:持卡人;..."）登记银行卡。
 */
public class PaymentState {

	/** 发卡行的一张银行卡 */
	public static class BankCard {
		public String pan;
		/** 明文密码（发卡行核对） */
		public String pin;
		/** 账户余额，分 */
		public long balance;
		public String holder;
		public String bankName = "模拟银行";
		public String bankNo = "01020000";
	}

	/** 客户用过（绑定）的读卡器 */
	public static class Terminal {
		public String customerId;
		/** 终端号：键盘读卡器的终端序列号，迷你刷卡头的 KSN（十六进制） */
		public String terminalId;
		public String psamId;
		public String boundTime;
	}

	/** 一笔刷卡交易（签购单的内容） */
	public static class CardPayment {
		public String orderId;
		public String customerId;
		public String merchantId;
		/** 已屏蔽的卡号 */
		public String account;
		public String expiry;
		public String bankName;
		public String bankNo;
		public String terminalId;
		public String psamId;
		public String transLogNo;
		public String batchNo;
		public String refNo;
		public String authCode;
		public long amount;
		/** 00 磁条，1x IC */
		public String cardType;
		public String serialNum;
		/** 读卡器送来的 55 域 */
		public String icData = "";
		public String time;
	}

	/** 上传的签名 */
	public static class Signature {
		public String customerId;
		/** 订单号，或其它用途的标识（如身份认证的 IDSIGN） */
		public String orderId;
		public String merchantId;
		public byte[] picture;
		public String longitude;
		public String latitude;
		public String time;
	}

	/** 收款说明：status 00 为公共说明，01 为客户自定义的 */
	public static class Reason {
		public String reasonId;
		public String customerId;
		public String status;
		public String reason;
		public String timeStamp;
	}

	/** 商户类型及其下的经营项目 */
	public static class MerchantType {
		public String merchantType;
		public String merchantValue;
		public String merchantId;
		public String productId;
		/** 1 可用 */
		public String status = "1";
		/** 经营项目：编号 -> 名称 */
		public final Map<String, String> items = new LinkedHashMap<>();
	}

	/** 读卡器出厂密钥（双倍长 3DES），没装工作密钥的读卡器的磁道、PIN 密钥；IC 卡的应用密文也用它 */
	public String readerKey = "0123456789ABCDEFFEDCBA9876543210";
	/** IC 参数（公钥与 AID）的版本：终端用 UpdatePsamid 报告装好后，GetPublicKey 不再给它下发 */
	public String icParamVersion = "1";

	private final Map<String, BankCard> cards = new LinkedHashMap<>();
	private final List<Terminal> terminals = new ArrayList<>();
	/** PSAM 卡号 -> 已装的 IC 参数版本 */
	private final Map<String, String> icParamsLoaded = new HashMap<>();
	private final Map<String, CardPayment> payments = new LinkedHashMap<>();
	private final Map<String, Signature> signatures = new LinkedHashMap<>();
	private final List<Reason> reasons = new ArrayList<>();
	private final List<MerchantType> merchantTypes = new ArrayList<>();
	private List<Map<String, Object>> capks;
	private final List<String> aids = new ArrayList<>();
	private long nextReasonId = 1;
	private long nextRefNo = 1;

	public PaymentState() {
		for (String r : new String[] { "货款", "餐费", "房租", "运费", "代购" }) {
			Reason x = new Reason();
			x.reasonId = String.valueOf(nextReasonId++);
			x.customerId = "";
			x.status = "00";
			x.reason = r;
			x.timeStamp = BackendState.now();
			reasons.add(x);
		}
		merchantType("01", "餐饮娱乐", "餐厅", "酒吧", "KTV");
		merchantType("02", "百货零售", "超市", "便利店", "服装");
		merchantType("03", "生活服务", "美容美发", "家电维修", "洗衣");
		// 银联借记/贷记/准贷记/电子现金应用
		for (String aid : new String[] { "A000000333010101", "A000000333010102", "A000000333010103",
				"A000000333010106" }) {
			aids.add("319F0608" + aid + "DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000"
					+ "9F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000"
					+ "DF1906000000100000DF2006000999999999DF2106000000100000");
		}
		String preset = System.getProperty("pridalia.cards", "");
		for (String c : preset.split(";")) {
			String[] f = c.trim().split(":");
			if (f.length >= 3) {
				addCard(f[0].trim(), f[1].trim(), Long.parseLong(f[2].trim()), f.length > 3 ? f[3].trim() : "");
			}
		}
	}

	private void merchantType(String type, String value, String... items) {
		MerchantType m = new MerchantType();
		m.merchantType = type;
		m.merchantValue = value;
		m.merchantId = "0002000002";
		m.productId = "0000000001";
		for (int i = 0; i < items.length; i++) {
			m.items.put(type + String.format("%02d", i + 1), items[i]);
		}
		merchantTypes.add(m);
	}

	// ---------------------------------------------------------------- 银行卡

	/** 在发卡行登记一张卡（同号的替换） */
	public synchronized BankCard addCard(String pan, String pin, long balanceFen, String holder) {
		BankCard c = new BankCard();
		c.pan = pan;
		c.pin = pin;
		c.balance = balanceFen;
		c.holder = holder;
		cards.put(pan, c);
		return c;
	}

	public synchronized BankCard card(String pan) {
		return cards.get(pan);
	}

	// ---------------------------------------------------------------- 读卡器

	/** 客户用了这台读卡器：记入他绑定的读卡器（已有的补上终端号） */
	public synchronized Terminal bind(String customerId, String terminalId, String psamId) {
		for (Terminal t : terminals) {
			if (t.customerId.equals(customerId) && t.psamId.equals(psamId)) {
				if (t.terminalId.isEmpty()) {
					t.terminalId = terminalId;
				}
				return t;
			}
		}
		Terminal t = new Terminal();
		t.customerId = customerId;
		t.terminalId = terminalId;
		t.psamId = psamId;
		t.boundTime = BackendState.now();
		terminals.add(t);
		return t;
	}

	public synchronized List<Terminal> terminals(String customerId) {
		List<Terminal> l = new ArrayList<>();
		for (Terminal t : terminals) {
			if (t.customerId.equals(customerId)) {
				l.add(t);
			}
		}
		return l;
	}

	/** 这台读卡器是否已装了当前版本的 IC 参数 */
	public synchronized boolean icParamsLoaded(String psamId) {
		return icParamVersion.equals(icParamsLoaded.get(psamId));
	}

	public synchronized void setIcParamsLoaded(String psamId) {
		icParamsLoaded.put(psamId, icParamVersion);
	}

	/**
	 * IC 卡公钥（CAPK）：rid、keyIndex、icKeys 是 TLV 片段，读卡器按 rid+keyIndex+icKeys 装入。
	 * 第一次取时生成 RSA 公钥（指数 3），校验值为 SHA-1(RID|索引|模|指数)。
	 */
	public synchronized List<Map<String, Object>> capks() {
		if (capks == null) {
			capks = new ArrayList<>();
			try {
				for (String index : new String[] { "08", "0B" }) {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(new RSAKeyGenParameterSpec(1024, BigInteger.valueOf(3)));
					RSAPublicKey k = (RSAPublicKey) g.generateKeyPair().getPublic();
					byte[] mod = unsigned(k.getModulus());
					byte[] exp = unsigned(k.getPublicExponent());
					byte[] rid = hex("A000000333");
					byte[] sha = MessageDigest.getInstance("SHA-1").digest(
							concat(rid, hex(index), mod, exp));
					String icKeys = "DF050420301231DF060101DF070101" + tlv("DF02", mod) + tlv("DF04", exp)
							+ tlv("DF03", sha);
					capks.add(Json.map("rid", tlv("9F06", rid), "keyIndex", tlv("9F22", hex(index)), "icKeys", icKeys,
							"expiDate", "20301231", "verNo", icParamVersion, "downFlag", "1", "timesTamp",
							BackendState.now()));
				}
			} catch (Exception e) {
				throw new IllegalStateException("无法生成 IC 卡公钥", e);
			}
		}
		return capks;
	}

	/** AID 参数：每条是 "31"（添加标志）加 TLV */
	public synchronized List<String> aids() {
		return aids;
	}

	// ---------------------------------------------------------------- 交易、签名

	public synchronized CardPayment addPayment(CardPayment p) {
		p.refNo = String.format("%012d", nextRefNo++);
		p.time = BackendState.now();
		p.batchNo = p.time.substring(2, 8);
		payments.put(p.orderId, p);
		return p;
	}

	public synchronized CardPayment payment(String orderId) {
		return payments.get(orderId);
	}

	/** 存签名：同一客户同一标识的后传的替换先传的 */
	public synchronized Signature putSignature(Signature s) {
		s.time = BackendState.now();
		signatures.put(s.customerId + "|" + s.orderId, s);
		return s;
	}

	public synchronized Signature signature(String customerId, String orderId) {
		return signatures.get(customerId + "|" + orderId);
	}

	// ---------------------------------------------------------------- 收款说明、商户类型

	/** 公共说明在前，客户自定义的在后 */
	public synchronized List<Reason> reasons(String customerId) {
		List<Reason> l = new ArrayList<>();
		for (Reason r : reasons) {
			if (r.customerId.isEmpty()) {
				l.add(r);
			}
		}
		for (Reason r : reasons) {
			if (r.customerId.equals(customerId)) {
				l.add(r);
			}
		}
		return l;
	}

	public synchronized Reason addReason(String customerId, String status, String text) {
		Reason r = new Reason();
		r.reasonId = String.valueOf(nextReasonId++);
		r.customerId = customerId;
		r.status = status;
		r.reason = text;
		r.timeStamp = BackendState.now();
		reasons.add(r);
		return r;
	}

	public synchronized Reason reason(String customerId, String reasonId) {
		for (Reason r : reasons) {
			if (r.customerId.equals(customerId) && r.reasonId.equals(reasonId)) {
				return r;
			}
		}
		return null;
	}

	public synchronized List<MerchantType> merchantTypes() {
		return merchantTypes;
	}

	public synchronized MerchantType merchantType(String type) {
		for (MerchantType m : merchantTypes) {
			if (m.merchantType.equals(type)) {
				return m;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 运算

	public static byte[] hex(String s) {
		if (s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]*")) {
			throw new IllegalArgumentException("不是十六进制：" + s);
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.US, "%02X", x & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p == null ? 0 : p.length;
		}
		byte[] out = new byte[n];
		int i = 0;
		for (byte[] p : parts) {
			if (p != null) {
				System.arraycopy(p, 0, out, i, p.length);
				i += p.length;
			}
		}
		return out;
	}

	private static byte[] unsigned(BigInteger v) {
		byte[] b = v.toByteArray();
		return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	/** 一个 TLV（十六进制） */
	public static String tlv(String tag, byte[] value) {
		int n = value.length;
		String len = n < 0x80 ? String.format("%02X", n) : n < 0x100 ? String.format("81%02X", n) : String.format("82%04X", n);
		return tag + len + hex(value);
	}

	/** 解析 BER-TLV（标签十六进制 -> 值），格式不对抛 IllegalArgumentException */
	public static Map<String, byte[]> parseTlv(byte[] b) {
		Map<String, byte[]> m = new LinkedHashMap<>();
		int i = 0;
		while (i < b.length) {
			int start = i;
			if ((b[i++] & 0x1F) == 0x1F) {
				while (i < b.length && (b[i] & 0x80) != 0) {
					i++;
				}
				i++;
			}
			if (i >= b.length) {
				throw new IllegalArgumentException("TLV 数据不完整");
			}
			String tag = hex(Arrays.copyOfRange(b, start, i));
			int len = b[i++] & 0xFF;
			if ((len & 0x80) != 0) {
				int k = len & 0x7F;
				len = 0;
				for (int j = 0; j < k && i < b.length; j++) {
					len = (len << 8) | (b[i++] & 0xFF);
				}
			}
			if (i + len > b.length) {
				throw new IllegalArgumentException("TLV 数据不完整");
			}
			m.put(tag, Arrays.copyOfRange(b, i, i + len));
			i += len;
		}
		return m;
	}

	/** 双倍长 3DES-ECB */
	public static byte[] des3(byte[] key16, byte[] data, boolean encrypt) {
		try {
			byte[] k = concat(key16, Arrays.copyOf(key16, 8));
			Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException("3DES 运算失败", e);
		}
	}

	/** ANSI X9.19 MAC，数据补 00 到 8 的倍数 */
	public static byte[] x919(byte[] key16, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
			SecretKeySpec k1 = new SecretKeySpec(Arrays.copyOf(key16, 8), "DES");
			SecretKeySpec k2 = new SecretKeySpec(Arrays.copyOfRange(key16, 8, 16), "DES");
			int n = Math.max(1, (data.length + 7) / 8);
			byte[] padded = Arrays.copyOf(data, n * 8);
			byte[] v = new byte[8];
			for (int i = 0; i < n; i++) {
				for (int j = 0; j < 8; j++) {
					v[j] ^= padded[i * 8 + j];
				}
				c.init(Cipher.ENCRYPT_MODE, k1);
				v = c.doFinal(v);
			}
			c.init(Cipher.DECRYPT_MODE, k2);
			v = c.doFinal(v);
			c.init(Cipher.ENCRYPT_MODE, k1);
			return c.doFinal(v);
		} catch (Exception e) {
			throw new IllegalArgumentException("MAC 运算失败", e);
		}
	}

	/** 卡号屏蔽：前 6 后 4 */
	public static String mask(String pan) {
		if (pan.length() <= 10) {
			return pan;
		}
		StringBuilder sb = new StringBuilder(pan.substring(0, 6));
		for (int i = 6; i < pan.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(pan.substring(pan.length() - 4)).toString();
	}
}
