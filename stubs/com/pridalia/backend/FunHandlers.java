package com.pridalia.backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.FunState.Bet;
import com.pridalia.backend.FunState.BetLine;
import com.pridalia.backend.FunState.Draw;
import com.pridalia.backend.FunState.Part;
import com.pridalia.backend.FunState.Period;
import com.pridalia.backend.FunState.RedPack;
import com.pridalia.backend.FunState.TreasureAccount;
import com.pridalia.backend.FunState.TreasureTrade;
import com.pridalia.backend.Ledger.Order;

/**
 * 彩票、红包与瑞宝区的请求：双色球的当前期次、开奖号码、保存投注单、我的投注；
 * 拼手气红包的口令码、凭口令码领红包、收到与发出的红包；瑞宝的首页收益、转入转出额度、交易明细。
 * 下单与账户付款在 OrderHandlers，付款后在这里按商户号做各自的事（Ledger.onPaid）：
 * 投注单记为已付；普通红包直接给收红包的人，拼手气红包分成几份各带口令码；瑞宝转入、转出。
 */
class FunHandlers {

	static final String LOTTERY = "0004000002";
	static final String RED_NORMAL = "0002000016";
	static final String RED_LUCKY = "0002000017";
	static final String RED_RECEIVE = "0002000018";
	static final String TREASURE_IN = "0002000023";
	static final String TREASURE_OUT = "0002000024";
	static final String TREASURE_OUT_QUICK = "0002000026";
	static final String SSQ = "F001";
	/** 列表每页条数 */
	static final int PAGE = 10;

	/** 彩票与红包区的请求处理器在这里登记 */
	static void register(BackendServer s) {
		s.register("GetLotteryCurrentPeriod.Req", FunHandlers::currentPeriod);
		s.register("GetLotteryAwardNumber.Req", FunHandlers::awardNumber);
		s.register("SaveLotteryBetOrder.Req", FunHandlers::saveBet);
		s.register("GetUserLotteryBetRecord.Req", FunHandlers::betRecord);
		s.register("GetRedPackCheckCode.Req", FunHandlers::checkCodes);
		s.register("CashRedPack.Req", FunHandlers::cashRedPack);
		s.register("GetRedPackRecordIn.Req", FunHandlers::redPacksIn);
		s.register("GetRedPackRecordOut.Req", FunHandlers::redPacksOut);
		s.register("GetRbIncomeInfo.Req", FunHandlers::treasureIncome);
		s.register("GetRbXeByCustomerId.Req", FunHandlers::treasureLimits);
		s.register("GetRbTradeRecord.Req", FunHandlers::treasureTrades);

		BackendState st = s.state();
		Ledger ledger = st.part(Ledger.class);
		FunState fun = st.part(FunState.class);

		// 投注单：订单说明是投注单号，金额相符的记为已付
		ledger.onPaid(LOTTERY, o -> {
			Bet b = fun.bet(o.orderDesc);
			if (b == null || !b.customerId.equals(o.customerId) || b.paid || b.totalAmt != o.orderAmt) {
				ledger.credit(o.customerId, o.realAmt); // 对不上投注单：退回
				return;
			}
			b.paid = true;
			b.orderId = o.orderId;
			ledger.record("OUT", o, "双色球第" + b.issue + "期投注");
		});
		// 普通红包：订单说明是收红包的人的手机号，备注是祝福语
		ledger.onPaid(RED_NORMAL, o -> {
			User r = st.user(o.orderDesc.replaceAll("\\s", ""));
			if (r == null) {
				ledger.credit(o.customerId, o.realAmt); // 收红包的人没有注册：退回
				return;
			}
			ledger.record("OUT", o, "普通红包");
			RedPack p = fun.addRedPack(o, "00", st.userById(o.customerId).phone, o.orderRemark);
			Part part = new Part();
			part.amount = o.orderAmt;
			part.status = "2";
			part.receiverId = r.customerId;
			part.receiverPhone = r.phone;
			part.recvTime = fun.now();
			p.parts.add(part);
			ledger.credit(r.customerId, o.orderAmt);
			ledger.record(fun.trade("IN", r.customerId, o.orderId, RED_NORMAL, o.orderAmt, "收到红包"));
		});
		// 拼手气红包：备注是“个数|祝福语”
		ledger.onPaid(RED_LUCKY, o -> {
			int bar = o.orderRemark.indexOf('|');
			int count = (int) Ledger.parseFen(bar < 0 ? "" : o.orderRemark.substring(0, bar));
			if (count < 1 || count > 50 || o.orderAmt < count) {
				ledger.credit(o.customerId, o.realAmt); // 个数不对：退回
				return;
			}
			ledger.record("OUT", o, "拼手气红包");
			RedPack p = fun.addRedPack(o, "01", st.userById(o.customerId).phone, o.orderRemark.substring(bar + 1));
			fun.split(p, count);
		});
		// 瑞宝转入；转出的钱从瑞宝出，普通转出次日到账，快速转出扣手续费后即时到账
		ledger.onPaid(TREASURE_IN, o -> {
			fun.transferIn(fun.openTreasure(o.customerId, ledger), o);
			ledger.record("OUT", o, "瑞宝转入");
		});
		Predicate<Order> takeOut = o -> {
			TreasureAccount a = fun.treasure(o.customerId, ledger);
			return a != null && (!TREASURE_OUT_QUICK.equals(o.merchantId) || o.realAmt > fun.quickFee(o.realAmt))
					&& fun.takeOut(a, o.realAmt);
		};
		ledger.onDebit(TREASURE_OUT, takeOut);
		ledger.onDebit(TREASURE_OUT_QUICK, takeOut);
		ledger.onPaid(TREASURE_OUT, o -> {
			TreasureTrade t = FunState.treasureTrade(2, o.realAmt, fun.now());
			t.orderId = o.orderId;
			t.done = false;
			t.arrival = FunState.at(FunState.day(fun.now()).plusDays(1), 0, 0);
			fun.treasure(o.customerId, ledger).trades.add(t);
		});
		ledger.onPaid(TREASURE_OUT_QUICK, o -> {
			TreasureTrade t = FunState.treasureTrade(2, o.realAmt, fun.now());
			t.orderId = o.orderId;
			t.quick = true;
			t.fee = fun.quickFee(o.realAmt);
			fun.treasure(o.customerId, ledger).trades.add(t);
			ledger.credit(o.customerId, o.realAmt - t.fee);
			Ledger.Trade in = fun.trade("IN", o.customerId, o.orderId, TREASURE_OUT_QUICK, o.realAmt, "瑞宝快速转出");
			in.fee = t.fee;
			ledger.record(in);
		});
	}

	// ---------------------------------------------------------------- 通用

	/** data：result 之后依次放入其它键值 */
	static String data(String message, Object... kv) {
		Map<String, Object> m = Json.map("result", Json.map("resultCode", "0000", "message", message));
		m.putAll(Json.map(kv));
		return Json.of(m);
	}

	/** 从 offset（第几条，从 1 起）起的一页 */
	static <T> List<T> page(List<T> all, String offset) {
		int from = (int) Math.max(1, Ledger.parseFen(offset)) - 1;
		return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + PAGE));
	}

	/** 这一页之后是否没有了：1 没有了，0 还有 */
	static Map<String, Object> summary(List<?> all, String offset) {
		int from = (int) Math.max(1, Ledger.parseFen(offset)) - 1;
		return Json.map("isLast", from + PAGE >= all.size() ? "1" : "0");
	}

	static String realName(BackendState st, String customerId) {
		User u = st.userById(customerId);
		return u == null ? "" : u.realName;
	}

	// ---------------------------------------------------------------- 双色球

	static void currentPeriod(BackendRequest req, BackendResponse resp, BackendState st) {
		Period p = st.part(FunState.class).currentPeriod();
		resp.ok("查询成功");
		resp.data(data("查询成功", "resultBean", Json.list(Json.map("lottery_Id", SSQ, "issue", p.issue,
				 "end_Time", BackendState.format(p.endTime), "status", "4"))));
	}

	/** 开奖号码：queryFlag 0 最近一期，1 从 offset 起一页 */
	static void awardNumber(BackendRequest req, BackendResponse resp, BackendState st) {
		if (!SSQ.equals(req.param("lotteryId"))) {
			resp.fail("3001", "暂不支持该彩种");
			return;
		}
		List<Draw> all = st.part(FunState.class).draws(st.part(Ledger.class));
		String offset = req.param("offset");
		List<Draw> l = "0".equals(req.param("queryFlag")) ? all.subList(0, Math.min(1, all.size())) : page(all, offset);
		List<Object> set = new ArrayList<>();
		for (Draw d : l) {
			set.add(Json.map("issue", d.issue, "award_Number", d.spaced()));
		}
		resp.ok("查询成功");
		resp.data(data("查询成功", "SUMMARY", "0".equals(req.param("queryFlag"))
				? Json.map("isLast", all.size() <= 1 ? "1" : "0") : summary(all, offset),
				"resultBean", Json.map("TX_RECORD_SET", set)));
	}

	/** 一组号码：红球两位一个、竖线、蓝球两位一个，如 010203040506|07；不合规则时为 null */
	static BetLine line(String code) {
		String[] sides = code.split("\\|", -1);
		if (sides.length != 2) {
			return null;
		}
		int[] reds = numbers(sides[0], 33);
		int[] blues = numbers(sides[1], 16);
		if (reds == null || blues == null || reds.length < 6 || reds.length > 16 || blues.length < 1) {
			return null;
		}
		BetLine l = new BetLine();
		l.reds = reds;
		l.blues = blues;
		l.code = code;
		l.count = FunState.combinations(reds.length, 6) * blues.length;
		l.money = l.count * 200;
		return l;
	}

	/** 两位一个的不重复号码（1 到 max），从小到大；不合规则时为 null */
	static int[] numbers(String s, int max) {
		if (!s.matches("(\\d\\d)*")) {
			return null;
		}
		TreeSet<Integer> set = new TreeSet<>();
		for (int i = 0; i < s.length(); i += 2) {
			int n = Integer.parseInt(s.substring(i, i + 2));
			if (n < 1 || n > max || !set.add(n)) {
				return null;
			}
		}
		return set.stream().mapToInt(Integer::intValue).toArray();
	}

	/** 保存投注单：本期、各组号码与注数、倍数、总金额（分）都须相符 */
	static void saveBet(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		if (!SSQ.equals(req.param("lotteryId"))) {
			resp.fail("3001", "暂不支持该彩种");
			return;
		}
		Period p = fun.currentPeriod();
		if (!p.issue.equals(req.param("issue"))) {
			resp.fail("3002", "第" + req.param("issue") + "期已停止销售，请重新选号投注");
			return;
		}
		List<Object> items;
		try {
			items = (List<Object>) new JsonReader(req.param("betData")).value();
		} catch (RuntimeException e) {
			items = null;
		}
		if (items == null || items.isEmpty()) {
			resp.fail("3003", "投注号码不正确");
			return;
		}
		List<BetLine> lines = new ArrayList<>();
		long times = -1;
		for (Object o : items) {
			if (!(o instanceof Map)) {
				resp.fail("3003", "投注号码不正确");
				return;
			}
			Map<?, ?> item = (Map<?, ?>) o;
			BetLine l = line(String.valueOf(item.get("code")));
			long t = Ledger.parseFen(String.valueOf(item.get("timesCount")));
			if (l == null || l.count != Ledger.parseFen(String.valueOf(item.get("investCount")))
					|| l.money != Ledger.parseFen(String.valueOf(item.get("money")))) {
				resp.fail("3003", "投注号码不正确");
				return;
			}
			if (t < 1 || t > 99 || (times != -1 && t != times)) {
				resp.fail("3004", "投注倍数不正确");
				return;
			}
			times = t;
			lines.add(l);
		}
		long total = 0;
		for (BetLine l : lines) {
			total += l.money * times;
		}
		if (total != Ledger.parseFen(req.param("totalAmt"))) {
			resp.fail("3005", "投注金额不符");
			return;
		}
		Bet b = fun.addBet(u.customerId, SSQ, p, (int) times, lines);
		resp.ok("投注单已保存");
		resp.data(data("投注单已保存", "resultBean", Json.map("messageId", b.messageId)));
	}

	/** 我的投注：付过款的与没付款就停售了的，新的在前 */
	static void betRecord(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		fun.draws(st.part(Ledger.class));
		List<Bet> all = fun.bets(u.customerId);
		String offset = req.param("offset");
		List<Object> set = new ArrayList<>();
		for (Bet b : page(all, offset)) {
			Draw d = fun.draw(b.issue);
			String award = !b.paid ? "2" : !b.settled ? "9" : b.awardAmt > 0 ? "1" : "0";
			List<Object> details = new ArrayList<>();
			for (BetLine l : b.lines) {
				details.add(Json.map("code", l.code, "investType", l.count == 1 ? "0" : "1",
						"invest_count", String.valueOf(l.count), "timesCount", String.valueOf(b.times),
						"award_ststus", award));
			}
			set.add(Json.map("orderInfo", Json.map("orderId", b.paid ? b.orderId : b.messageId, "lottery_Id", b.lotteryId,
					"issue", b.issue, "orderAmount", String.valueOf(b.totalAmt), "betDate", b.betDate,
					"awardAmt", String.valueOf(b.awardAmt), "awardNumber", d == null ? "" : d.packed(),
					"getOrderStatus", b.paid ? "1" : "2"), "detailInfo", details));
		}
		resp.ok("查询成功");
		resp.data(data("查询成功", "summary", summary(all, offset), "resultBean", Json.map("TX_RECORD_SET", set)));
	}

	// ---------------------------------------------------------------- 红包

	/** 拼手气红包还没领的各份的口令码（只给发红包的人） */
	static void checkCodes(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		fun.expireRedPacks(st.part(Ledger.class));
		RedPack p = fun.redPack(req.param("orderId"));
		if (p == null || !"01".equals(p.type) || !p.senderId.equals(u.customerId)) {
			resp.fail("4001", "红包不存在");
			return;
		}
		List<Object> codes = new ArrayList<>();
		for (Part part : p.parts) {
			if ("1".equals(part.status)) {
				codes.add(part.code);
			}
		}
		if (codes.isEmpty()) {
			resp.fail("4002", "红包已领完或已过期");
			return;
		}
		resp.ok("获取成功");
		resp.data(data("获取成功", "resultBean", codes));
	}

	/** 凭口令码领一份拼手气红包，钱进领红包的人的余额；同一个红包一人只能领一份 */
	static void cashRedPack(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Ledger ledger = st.part(Ledger.class);
		FunState fun = st.part(FunState.class);
		fun.expireRedPacks(ledger);
		Part part = fun.partByCode(req.param("checkCode").trim());
		if (part == null) {
			resp.fail("4003", "红包密码不正确");
			return;
		}
		if ("2".equals(part.status)) {
			resp.fail("4004", "该红包已被领取");
			return;
		}
		if ("3".equals(part.status)) {
			resp.fail("4005", "该红包已过期");
			return;
		}
		RedPack p = fun.packOf(part);
		for (Part other : p.parts) {
			if (other.receiverId.equals(u.customerId)) {
				resp.fail("4006", "您已领过这个红包");
				return;
			}
		}
		part.status = "2";
		part.receiverId = u.customerId;
		part.receiverPhone = u.phone;
		part.recvTime = fun.now();
		ledger.credit(u.customerId, part.amount);
		ledger.record(fun.trade("IN", u.customerId, p.orderId, RED_RECEIVE, part.amount, "领取红包"));
		resp.ok("领取成功");
		resp.set("orderAmt", Ledger.fen12(part.amount));
	}

	/** 拼手气红包按状态分组的份数 */
	static List<Object> groups(RedPack p) {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (String status : new String[] { "2", "1", "3" }) {
			for (Part part : p.parts) {
				if (part.status.equals(status)) {
					count.merge(status, 1, Integer::sum);
				}
			}
		}
		List<Object> l = new ArrayList<>();
		count.forEach((status, n) -> l.add(Json.map("status", status, "count", String.valueOf(n))));
		return l;
	}

	/** 红包的各份（不含口令码） */
	static List<Object> parts(RedPack p, BackendState st) {
		List<Object> l = new ArrayList<>();
		for (Part part : p.parts) {
			l.add(Json.map("amount", String.valueOf(part.amount), "greets", p.greeting, "status", part.status,
					"customername", realName(st, part.receiverId), "mobileno", part.receiverPhone,
					"recvdate", part.recvTime > 0 ? FunState.date(part.recvTime) : "", "reciever", part.receiverId,
					"sponsor", p.senderPhone, "sponsorName", realName(st, p.senderId)));
		}
		return l;
	}

	/** 发出的红包 */
	static void redPacksOut(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		fun.expireRedPacks(st.part(Ledger.class));
		List<RedPack> all = fun.sent(u.customerId);
		String offset = req.param("offset");
		List<Object> beans = new ArrayList<>();
		for (RedPack p : page(all, offset)) {
			Map<String, Object> m = Json.map("merchantId", "00".equals(p.type) ? RED_NORMAL : RED_LUCKY,
					"orderId", p.orderId, "localDate", FunState.date(p.created), "remark", p.greeting,
					"sponsorName", u.realName, "sponsor", u.phone, "amount", String.valueOf(p.amount));
			if ("00".equals(p.type)) {
				m.put("customername", realName(st, p.parts.get(0).receiverId));
				m.put("mobileno", p.parts.get(0).receiverPhone);
			} else {
				m.put("listPackGroupBy", groups(p));
				m.put("listRedPack", parts(p, st));
			}
			beans.add(m);
		}
		resp.ok("查询成功");
		resp.data(data("查询成功", "summary", summary(all, offset), "resultBean", beans));
	}

	/** 收到的红包：普通红包与领到的拼手气红包的份 */
	static void redPacksIn(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		fun.expireRedPacks(st.part(Ledger.class));
		List<Part> all = fun.received(u.customerId);
		String offset = req.param("offset");
		List<Object> beans = new ArrayList<>();
		for (Part part : page(all, offset)) {
			RedPack p = fun.packOf(part);
			Map<String, Object> m = Json.map("merchantId", "00".equals(p.type) ? RED_NORMAL : RED_RECEIVE,
					"sponsorName", realName(st, p.senderId), "sponsor", p.senderPhone, "customername", u.realName,
					"mobileno", u.phone, "amount", String.valueOf(part.amount));
			if ("00".equals(p.type)) {
				m.put("localDate", FunState.date(part.recvTime));
				m.put("remark", p.greeting);
			} else {
				m.put("listPackGroupBy", groups(p));
				m.put("listRedPack", parts(p, st));
			}
			beans.add(m);
		}
		resp.ok("查询成功");
		resp.data(data("查询成功", "summary", summary(all, offset), "resultBean", beans));
	}

	// ---------------------------------------------------------------- 瑞宝

	/** 首页：总资产、累计收益、昨日收益、年化收益率（元） */
	static void treasureIncome(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		TreasureAccount a = fun.treasure(u.customerId, st.part(Ledger.class));
		LocalDate today = FunState.day(fun.now());
		boolean yesterday = a != null && a.lastIncomeDay == today.toEpochDay() - 1;
		LocalDate day = a != null && a.lastIncomeDay >= 0 ? LocalDate.ofEpochDay(a.lastIncomeDay) : today;
		String rate = FunState.yuan(fun.treasureRateBp);
		resp.ok("查询成功");
		resp.data(data("查询成功", "resultBean", Json.map("balance", FunState.yuan(a == null ? 0 : a.balance()),
				"profit", FunState.yuan(a == null ? 0 : a.profit),
				"preTotalProfit", FunState.yuan(yesterday ? a.lastIncome : 0), "greatBenefit", rate,
				"dayTime", FunState.date(FunState.at(day, 0, 0)),
				"description", "年化收益率" + rate + "%，转入次日开始计算收益，每日收益计入总资产。")));
	}

	/** 转入/转出的额度与日期：flag IN 或 OUT */
	static void treasureLimits(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		FunState fun = st.part(FunState.class);
		TreasureAccount a = fun.treasure(u.customerId, st.part(Ledger.class));
		long balance = a == null ? 0 : a.balance();
		LocalDate today = FunState.day(fun.now());
		boolean in = !"OUT".equalsIgnoreCase(req.param("flag"));
		resp.ok("查询成功");
		resp.data(data("查询成功", "getRbPassOnInfo", Json.map("startDate", FunState.date(FunState.at(today, 0, 0)),
				"profitTime", FunState.date(FunState.at(today.plusDays(in ? 1 : 0), 0, 0)),
				"endDate", FunState.date(FunState.at(today.plusDays(in ? 2 : 1), 0, 0)),
				"corpus", FunState.yuan(balance), "limit", FunState.yuan(fun.treasureLimit),
				"resultIn", FunState.yuan(Math.max(0, fun.treasureLimit - balance)), "resultOut", FunState.yuan(balance),
				"poundage", fun.treasureQuickFee.toPlainString())));
	}

	/** 交易明细：flag 1 转入，2 转出，3 每日收益，4 收益到账；新的在前 */
	static void treasureTrades(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		TreasureAccount a = st.part(FunState.class).treasure(u.customerId, st.part(Ledger.class));
		List<TreasureTrade> all = new ArrayList<>();
		int kind = (int) Ledger.parseFen(req.param("flag"));
		for (TreasureTrade t : a == null ? new ArrayList<TreasureTrade>() : a.trades) {
			if (t.kind == kind) {
				all.add(0, t);
			}
		}
		String offset = req.param("offset");
		List<Object> beans = new ArrayList<>();
		for (TreasureTrade t : page(all, offset)) {
			String time = BackendState.format(t.time);
			beans.add(Json.map("txnamt", FunState.yuan(t.amount), "dscrp", t.done ? "1" : "0",
					"outType", t.quick ? "1" : "0", "localDate", time.substring(0, 8), "localTime", time.substring(8)));
		}
		resp.ok("查询成功");
		resp.data(data("查询成功", "summary", summary(all, offset), "resultBean", beans));
	}

	// ---------------------------------------------------------------- JSON

	/** 读请求里的 JSON（如投注的 betData）：对象为 Map，数组为 List，其它值都为字符串，null 为 null */
	static class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					skip();
					String key = string();
					skip();
					expect(':');
					m.put(key, value());
					skip();
					if (s.charAt(i++) == '}') {
						return m;
					}
					if (s.charAt(i - 1) != ',') {
						throw new IllegalArgumentException("JSON 格式错误");
					}
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					skip();
					if (s.charAt(i++) == ']') {
						return l;
					}
					if (s.charAt(i - 1) != ',') {
						throw new IllegalArgumentException("JSON 格式错误");
					}
				}
			}
			if (c == '"') {
				return string();
			}
			int start = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			return "null".equals(word) ? null : word;
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
						break;
					default:
						sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("JSON 格式错误");
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
