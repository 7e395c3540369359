package com.pridalia.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.Ledger.Order;
import com.pridalia.backend.Ledger.Trade;
import com.pridalia.backend.PaymentState.BankCard;
import com.pridalia.backend.PaymentState.CardPayment;
import com.pridalia.backend.PaymentState.MerchantType;
import com.pridalia.backend.PaymentState.Reason;
import com.pridalia.backend.PaymentState.Signature;
import com.pridalia.backend.PaymentState.Terminal;
import com.pridalia.qtjni.PridaLiaEncode;

/**
 * 收款、刷卡支付区的请求：刷卡付款与查余额（解开读卡器送来的卡信息，核对密码与 IC 卡数据）、签购单、签名、
 * IC 参数下载、绑定的读卡器、商户类型、收款说明。
 * 任何商户号的订单都可以刷卡付：付款后由 Ledger 按商户号交给登记的处理；这里登记收款、即时到账的处理：
 * 收款人（orderDesc 的手机号对应的用户，没有时为下单人）入账并记收入，下单人不是收款人时另记一笔支出。
 */
class PaymentHandlers {

	/** 收款（及同商户号的手机号付款）与即时到账各档的商户号 */
	static final String[] COLLECTING_MERCHANTS = { "0002000002", "0001000003", "0001000004", "0001000005",
			"0001000006" };

	static void register(BackendServer s) {
		s.register("JFPalCardPay.Req", PaymentHandlers::cardPay);
		s.register("BankCardBalance.Req", PaymentHandlers::cardBalance);
		s.register("GetSignSalesSlipInfo.Req", PaymentHandlers::salesSlip);
		s.register("UserSignatureUpload.Req", PaymentHandlers::signatureUpload);
		s.register("GetPublicKey.Req", PaymentHandlers::publicKey);
		s.register("UpdatePsamid.Req", PaymentHandlers::updatePsamid);
		s.register("QueryBindTerminalAndCard.Req", PaymentHandlers::boundTerminals);
		s.register("GetMerchantType.Req", PaymentHandlers::merchantTypes);
		s.register("GetMerchantInfo.Req", PaymentHandlers::merchantInfo);
		s.register("QtCollecReasonList.Req", PaymentHandlers::reasonList);
		s.register("QtCollecReasonAdd.Req", PaymentHandlers::reasonAdd);
		s.register("QtCollecReasonUpd.Req", PaymentHandlers::reasonUpd);
		BackendState st = s.state();
		Ledger ledger = st.part(Ledger.class);
		Consumer<Order> collect = o -> collect(st, o);
		for (String m : COLLECTING_MERCHANTS) {
			ledger.onPaid(m, collect);
		}
		for (MerchantType m : st.part(PaymentState.class).merchantTypes()) {
			ledger.onPaid(m.merchantId, collect);
		}
	}

	/** 收款人入账：orderDesc 是已注册的手机号时为该用户，否则为下单人 */
	static void collect(BackendState st, Order o) {
		Ledger ledger = st.part(Ledger.class);
		User payee = st.user(o.orderDesc == null ? "" : o.orderDesc.replaceAll("\\s", ""));
		String payeeId = payee != null ? payee.customerId : o.customerId;
		String name = o.orderRemark == null || o.orderRemark.isEmpty() ? "收款" : o.orderRemark;
		ledger.credit(payeeId, o.orderAmt);
		Trade in = ledger.record("IN", o, name);
		in.customerId = payeeId;
		if (!payeeId.equals(o.customerId)) {
			ledger.record("OUT", o, name);
		}
	}

	// ---------------------------------------------------------------- 读卡器的卡信息

	/** 解开的一次读卡 */
	static final class CardRead {
		String pan;
		String expiry;
		String terminalId;
		String psamId;
		/** 读卡器键盘上输的密码（没输为 ""）；null 表示密码在手机上输，随 cardPassword 上送 */
		String keypadPin;
	}

	/** 核对过的一次刷卡 */
	static final class Swipe {
		CardRead read;
		BankCard card;
		boolean ic;
		/** 给 IC 卡回写的发卡行数据 */
		String issuerData = "";
	}

	/**
	 * 解开 cardInfo：前 2 位为读卡器类别（FF 迷你刷卡头，FE/FD 带键盘的读卡器），"00"，再是十六进制数据包。
	 * 迷你刷卡头：2 字节长度、三个磁道长度、随机数/KSN/卡号的长度各 1 字节，加密磁道、随机数、KSN、卡号（ASCII，
	 * 可能屏蔽）、有效期（ASCII 4 位）、MAC（8 字节）。
	 * 键盘读卡器：2 字节长度、0x1F，再是 1 字节长度加内容：卡号 BCD、加密磁道、密码块、PSAM 卡号 BCD、终端序列号、MAC。
	 * 磁道：二磁道 BCD（= 记作 D，F 补足）3DES 加密；密码块：ISO 9564 格式 0，3DES 加密，没输密码为 8 个 FF。
	 */
	static CardRead readCard(String cardInfo, byte[] key) {
		String ci = cardInfo.trim().toUpperCase();
		if (ci.length() < 10 || !ci.startsWith("00", 2)) {
			throw new IllegalArgumentException("卡信息格式不对");
		}
		byte[] d = PaymentState.hex(ci.substring(4));
		if (d.length < 3 || ((d[0] & 0xFF) << 8 | (d[1] & 0xFF)) != d.length - 2) {
			throw new IllegalArgumentException("卡信息长度不符");
		}
		CardRead r = new CardRead();
		String track2;
		String shownPan;
		if (ci.startsWith("FF")) {
			if (d.length < 8) {
				throw new IllegalArgumentException("卡信息不完整");
			}
			int rnd = d[5] & 0xFF, ksnLen = d[6] & 0xFF, panLen = d[7] & 0xFF;
			int enc = d.length - 8 - rnd - ksnLen - panLen - 4 - 8;
			if (enc <= 0 || enc % 8 != 0) {
				throw new IllegalArgumentException("磁道数据长度不对");
			}
			int i = 8;
			track2 = track(PaymentState.des3(key, Arrays.copyOfRange(d, i, i + enc), false));
			i += enc + rnd;
			String ksn = PaymentState.hex(Arrays.copyOfRange(d, i, i + ksnLen));
			i += ksnLen;
			shownPan = new String(d, i, panLen, StandardCharsets.US_ASCII);
			r.terminalId = ksn;
			r.psamId = ksn.length() > 16 ? ksn.substring(ksn.length() - 16) : ksn;
		} else if (ci.startsWith("FE") || ci.startsWith("FD")) {
			if (d[2] != 0x1F) {
				throw new IllegalArgumentException("卡信息格式不对");
			}
			List<byte[]> f = new ArrayList<>();
			for (int i = 3; i < d.length && f.size() < 6;) {
				int n = d[i] & 0xFF;
				if (i + 1 + n > d.length) {
					throw new IllegalArgumentException("卡信息不完整");
				}
				f.add(Arrays.copyOfRange(d, i + 1, i + 1 + n));
				i += 1 + n;
			}
			if (f.size() < 6) {
				throw new IllegalArgumentException("卡信息不完整");
			}
			shownPan = PaymentState.hex(f.get(0)).replaceAll("F+$", "");
			track2 = track(PaymentState.des3(key, f.get(1), false));
			r.psamId = PaymentState.hex(f.get(3));
			r.terminalId = PaymentState.hex(f.get(4));
			r.keypadPin = pin(f.get(2), key, track2.substring(0, track2.indexOf('=')));
		} else {
			throw new IllegalArgumentException("不认识的读卡器");
		}
		int sep = track2.indexOf('=');
		r.pan = track2.substring(0, sep);
		r.expiry = track2.substring(sep + 1, sep + 5);
		if (shownPan.length() != r.pan.length()) {
			throw new IllegalArgumentException("卡号与磁道不符");
		}
		for (int i = 0; i < shownPan.length(); i++) {
			if (shownPan.charAt(i) != '*' && shownPan.charAt(i) != r.pan.charAt(i)) {
				throw new IllegalArgumentException("卡号与磁道不符");
			}
		}
		return r;
	}

	/** 解密后的磁道块：BCD 到第一个 F，D 换回 = */
	private static String track(byte[] block) {
		String t = PaymentState.hex(block);
		int f = t.indexOf('F');
		t = (f < 0 ? t : t.substring(0, f)).replace('D', '=');
		if (!t.matches("\\d{12,19}=\\d{4}\\d*")) {
			throw new IllegalArgumentException("磁道数据不对");
		}
		return t;
	}

	/** 解开密码块得到密码，没输密码为 "" */
	private static String pin(byte[] block, byte[] key, String pan) {
		if (block.length != 8) {
			throw new IllegalArgumentException("密码块长度不对");
		}
		boolean none = true;
		for (byte b : block) {
			none &= b == (byte) 0xFF;
		}
		if (none) {
			return "";
		}
		String digits = pan.substring(0, pan.length() - 1);
		digits = ("000000000000" + digits).substring(digits.length());
		byte[] p = PaymentState.des3(key, block, false);
		byte[] x = PaymentState.hex("0000" + digits);
		for (int i = 0; i < 8; i++) {
			p[i] ^= x[i];
		}
		String h = PaymentState.hex(p);
		int n = Character.digit(h.charAt(1), 16);
		if (h.charAt(0) != '0' || n < 4 || n > 12 || !h.substring(2, 2 + n).matches("\\d+")) {
			throw new IllegalArgumentException("密码块格式不对");
		}
		return h.substring(2, 2 + n);
	}

	/**
	 * 核对一次刷卡：解卡信息、发卡行有没有这张卡、密码、IC 卡的应用密文与金额。不通过时在应答里填错误并返回 null。
	 */
	static Swipe swipe(BackendRequest req, BackendResponse resp, PaymentState ps, String orderId, long amount) {
		byte[] key = PaymentState.hex(ps.readerKey);
		Swipe s = new Swipe();
		try {
			s.read = readCard(req.param("cardInfo"), key);
		} catch (RuntimeException e) {
			resp.fail("3001", "读卡数据有误，请重新刷卡");
			return null;
		}
		s.card = ps.card(s.read.pan);
		if (s.card == null) {
			resp.fail("3002", "无效卡号，请联系发卡行");
			return null;
		}
		boolean pinOk = s.read.keypadPin != null ? s.read.keypadPin.equals(s.card.pin)
				: PridaLiaEncode.encryptCardPwd(orderId, s.card.pin, false).equalsIgnoreCase(req.param("cardPassword"));
		if (!pinOk) {
			resp.fail("3003", "密码错误，请重新交易");
			return null;
		}
		s.ic = "11".equals(req.param("cardType"));
		if (s.ic) {
			byte[] arqc = arqc(req.param("icData"), key, amount);
			if (arqc == null) {
				resp.fail("3004", "IC卡数据校验失败");
				return null;
			}
			// 发卡行认证数据：应答码 00 与 ARPC（ARQC 异或应答码后 3DES）
			byte[] arc = { 0x30, 0x30, 0, 0, 0, 0, 0, 0 };
			for (int i = 0; i < 8; i++) {
				arc[i] ^= arqc[i];
			}
			s.issuerData = "8A023030910A" + PaymentState.hex(PaymentState.des3(key, arc, true)) + "3030";
		}
		return s;
	}

	/** 55 域里卡片算的 ARQC（9F26）对得上、授权金额（9F02）等于 amount 时返回它，否则 null */
	private static byte[] arqc(String icData, byte[] key, long amount) {
		try {
			Map<String, byte[]> t = PaymentState.parseTlv(PaymentState.hex(icData));
			String[] tags = { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "9F36" };
			byte[][] parts = new byte[tags.length][];
			for (int i = 0; i < tags.length; i++) {
				parts[i] = t.get(tags[i]);
				if (parts[i] == null) {
					return null;
				}
			}
			byte[] arqc = t.get("9F26");
			if (arqc == null || !Arrays.equals(arqc, PaymentState.x919(key, PaymentState.concat(parts)))
					|| Long.parseLong(PaymentState.hex(t.get("9F02"))) != amount) {
				return null;
			}
			return arqc;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	// ---------------------------------------------------------------- 刷卡付款、查余额

	/** 刷卡付款：订单号、金额（分）、卡信息、卡密码、IC 数据；成功后卡上扣款，订单记为已付 */
	static void cardPay(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Ledger ledger = st.part(Ledger.class);
		PaymentState ps = st.part(PaymentState.class);
		Order o = ledger.order(req.param("orderId"));
		if (o == null || !o.customerId.equals(u.customerId)) {
			resp.fail("2003", "订单不存在");
			return;
		}
		if (o.paid) {
			resp.fail("2004", "订单已支付");
			return;
		}
		if (Ledger.parseFen(req.param("orderAmt")) != o.orderAmt) {
			resp.fail("2007", "交易金额与订单不符");
			return;
		}
		Swipe s = swipe(req, resp, ps, o.orderId, o.realAmt);
		if (s == null) {
			return;
		}
		if (s.card.balance < o.realAmt) {
			resp.fail("3005", "卡内余额不足");
			return;
		}
		s.card.balance -= o.realAmt;
		ledger.paid(o, "01", PaymentState.mask(s.read.pan));
		Terminal t = ps.bind(u.customerId, s.read.terminalId, s.read.psamId);
		CardPayment p = new CardPayment();
		p.orderId = o.orderId;
		p.customerId = u.customerId;
		p.merchantId = o.merchantId;
		p.account = o.account;
		p.expiry = s.read.expiry;
		p.bankName = s.card.bankName;
		p.bankNo = s.card.bankNo;
		p.terminalId = t.terminalId;
		p.psamId = t.psamId;
		p.transLogNo = req.param("transLogNo");
		p.authCode = st.randomDigits(6);
		p.amount = o.realAmt;
		p.cardType = req.param("cardType");
		p.serialNum = req.param("serialNum");
		p.icData = s.ic ? req.param("icData") : "";
		ps.addPayment(p);
		resp.ok("交易成功");
		resp.set("orderId", o.orderId);
		resp.set("orderAmt", Ledger.fen12(o.orderAmt));
		resp.set("tradeDesc", "交易成功，金额" + yuan(o.realAmt) + "元");
		if (s.ic) {
			resp.set("icData", s.issuerData);
		}
	}

	/** 查银行卡余额：卡信息与卡密码，应答余额（分） */
	static void cardBalance(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		PaymentState ps = st.part(PaymentState.class);
		Swipe s = swipe(req, resp, ps, req.param("orderId"), 0);
		if (s == null) {
			return;
		}
		ps.bind(u.customerId, s.read.terminalId, s.read.psamId);
		resp.ok("查询成功");
		resp.set("balance", String.valueOf(s.card.balance));
		if (s.ic) {
			resp.set("icData", s.issuerData);
		}
	}

	/** 签购单：一笔刷卡交易的各项，每项为“名称|值” */
	static void salesSlip(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		CardPayment p = st.part(PaymentState.class).payment(req.param("orderId"));
		if (p == null || !p.customerId.equals(u.customerId)) {
			resp.fail("3006", "没有这笔交易的签购单");
			return;
		}
		String merchant = !u.customerName.isEmpty() ? u.customerName : !u.realName.isEmpty() ? u.realName : u.phone;
		String t = p.time;
		Map<String, Object> slip = Json.map(
				"hostMerchantName", "商户名称|" + merchant,
				"acqMerchantId", "商户编号|" + p.customerId,
				"acqTermId", "终端编号|" + p.psamId.substring(Math.max(0, p.psamId.length() - 8)),
				"operatorNum", "操作员号|01",
				"bankNo", "发卡行号|" + p.bankNo,
				"bankName", "发卡行|" + p.bankName,
				"account", "卡号|" + p.account,
				"tradeType", "消费",
				"tradeType2", "交易类型|消费",
				"valid", "有效期|" + p.expiry.substring(0, 2) + "/" + p.expiry.substring(2),
				"batchNo", "批次号|" + p.batchNo,
				"hostLogNo", "凭证号|" + p.transLogNo,
				"hostAuthCode", "授权码|" + p.authCode,
				"date", "日期时间|" + t.substring(0, 4) + "/" + t.substring(4, 6) + "/" + t.substring(6, 8) + " "
						+ t.substring(8, 10) + ":" + t.substring(10, 12) + ":" + t.substring(12, 14),
				"orderId", "订单号|" + p.orderId,
				"hostRefNo", "参考号|" + p.refNo,
				"amount", "金额|" + Ledger.fen12(p.amount));
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", Json.list(slip)));
	}

	/** 上传签名：图片十六进制与它的 MD5，存在订单号（或别的标识）下；该订单的流水记下签名图片，GET /images/ 取回 */
	static void signatureUpload(BackendRequest req, BackendResponse resp, BackendState st) throws Exception {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		if (req.param("orderId").isEmpty()) {
			resp.fail("3007", "缺少订单号");
			return;
		}
		byte[] pic;
		try {
			pic = PaymentState.hex(req.param("signPicAscii"));
		} catch (IllegalArgumentException e) {
			pic = new byte[0];
		}
		String md5 = PaymentState.hex(MessageDigest.getInstance("MD5").digest(pic));
		if (pic.length == 0 || !md5.equalsIgnoreCase(req.param("picSign"))) {
			resp.fail("3008", "签名数据校验失败");
			return;
		}
		Signature s = new Signature();
		s.customerId = u.customerId;
		s.orderId = req.param("orderId");
		s.merchantId = req.param("merchantId");
		s.picture = pic;
		s.longitude = req.param("longitude");
		s.latitude = req.param("latitude");
		st.part(PaymentState.class).putSignature(s);
		// 签购单从该订单的流水取签名地址（相对于后台地址）
		st.putImage("sign_" + s.orderId + ".png", pic);
		for (Trade t : st.part(Ledger.class).tradesOf(s.orderId)) {
			t.signPic = "images/sign_" + s.orderId + ".png";
		}
		if (IdentityState.ID_SIGN_ORDER.equals(s.orderId)) {
			st.part(IdentityState.class).identitySigned(u.customerId);
		}
		resp.ok("签名上传成功");
	}

	// ---------------------------------------------------------------- 读卡器

	/** IC 参数：读卡器（PSAM 卡号）还没装当前版本时给公钥与 AID，否则 resultCode 0001 */
	static void publicKey(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		String psam = req.param("psamid");
		if (psam.isEmpty()) {
			resp.fail("3009", "缺少读卡器编号");
			return;
		}
		PaymentState ps = st.part(PaymentState.class);
		resp.ok("查询成功");
		if (ps.icParamsLoaded(psam)) {
			resp.data(Json.result("0001", "IC参数已是最新", null));
			return;
		}
		resp.data(Json.of(Json.map("result", Json.map("resultCode", "0000", "message", "请更新IC参数"), "resultBean",
				ps.capks(), "resultAic", ps.aids())));
	}

	/** 读卡器报告 IC 参数已装好 */
	static void updatePsamid(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		if (req.param("psamid").isEmpty()) {
			resp.fail("3009", "缺少读卡器编号");
			return;
		}
		st.part(PaymentState.class).setIcParamsLoaded(req.param("psamid"));
		resp.ok("更新成功");
	}

	/** 客户绑定的读卡器 */
	static void boundTerminals(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Terminal t : st.part(PaymentState.class).terminals(u.customerId)) {
			beans.add(Json.map("terminalId", t.terminalId, "psamId", t.psamId));
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", beans.isEmpty() ? "暂无绑定的刷卡器" : "查询成功", beans));
	}

	// ---------------------------------------------------------------- 商户类型、收款说明

	static void merchantTypes(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (MerchantType m : st.part(PaymentState.class).merchantTypes()) {
			if ("1".equals(m.status)) {
				beans.add(Json.map("merchantId", m.merchantId, "merchantType", m.merchantType, "merchantValue",
						m.merchantValue, "status", m.status, "productId", m.productId));
			}
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", beans));
	}

	/** 某商户类型下的经营项目 */
	static void merchantInfo(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		MerchantType m = st.part(PaymentState.class).merchantType(req.param("merchantTypeId"));
		if (m == null || !"1".equals(m.status)) {
			resp.fail("3010", "商户类型不存在");
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Map.Entry<String, String> e : m.items.entrySet()) {
			beans.add(Json.map("merchantId", m.merchantId, "merchantName", e.getValue(), "id", e.getKey(), "status",
					m.status, "productId", m.productId));
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", beans));
	}

	private static Map<String, Object> reasonBean(Reason r) {
		return Json.map("customerId", r.customerId, "timeStamp", r.timeStamp, "reasonId", r.reasonId, "status",
				r.status, "reason", r.reason);
	}

	static void reasonList(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Reason r : st.part(PaymentState.class).reasons(u.customerId)) {
			beans.add(reasonBean(r));
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", beans));
	}

	/** 新增自定义收款说明（每个客户一条，之后只能修改） */
	static void reasonAdd(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String text = req.param("reason").trim();
		if (text.isEmpty()) {
			resp.fail("3011", "请输入收款说明");
			return;
		}
		PaymentState ps = st.part(PaymentState.class);
		for (Reason r : ps.reasons(u.customerId)) {
			if (r.customerId.equals(u.customerId)) {
				resp.fail("3012", "已有自定义收款说明，请修改");
				return;
			}
		}
		Reason r = ps.addReason(u.customerId, req.param("status").isEmpty() ? "01" : req.param("status"), text);
		resp.ok("添加成功");
		resp.data(Json.result("0000", "添加成功", reasonBean(r)));
	}

	static void reasonUpd(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Reason r = st.part(PaymentState.class).reason(u.customerId, req.param("reasonId"));
		if (r == null) {
			resp.fail("3013", "收款说明不存在");
			return;
		}
		String text = req.param("reason").trim();
		if (text.isEmpty()) {
			resp.fail("3011", "请输入收款说明");
			return;
		}
		r.reason = text;
		r.timeStamp = BackendState.now();
		resp.ok("修改成功");
	}
}
