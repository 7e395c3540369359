package com.pridalia.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import com.pridalia.backend.Ledger.Order;
import com.pridalia.backend.Ledger.Trade;

/**
 * 彩票、红包与瑞宝区的状态（state.part(FunState.class)）：
 * 双色球的期次（每周二、四、日开奖，当天 20:00 停售、21:15 开奖）、开过的奖与投注单；
 * 发出的红包与它的各份（拼手气红包每份一个口令码）；瑞宝账户（转入、转出、按日计算的收益）。
 * 时间都取 now()，clockOffsetMillis 可把时钟拨快（开奖、红包过期、收益按天到账都随之发生）。
 */
public class FunState {

	static final ZoneId ZONE = ZoneId.systemDefault();
	static final long DAY = 24 * 60 * 60 * 1000L;

	/** 时钟拨快的毫秒数 */
	public long clockOffsetMillis;
	/** 保留开奖号码的期数 */
	public int drawHistory = 30;
	/** 双色球一到六等奖的单注奖金（元） */
	public long[] prizes = { 5000000, 200000, 3000, 200, 10, 5 };
	/** 红包多久不领即过期（毫秒），过期未领的退回发红包的人 */
	public long redPackLifetimeMillis = DAY;
	/** 瑞宝年化收益率（万分之几）、最多可持有的金额（分）、快速转出的手续费率（最低 0.10 元） */
	public long treasureRateBp = 450;
	public long treasureLimit = 100000000L;
	public BigDecimal treasureQuickFee = new BigDecimal("0.001");

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Draw> draws = new TreeMap<>();
	private final List<Bet> bets = new ArrayList<>();
	private final List<RedPack> redPacks = new ArrayList<>();
	private final Map<String, TreasureAccount> treasure = new TreeMap<>();
	private long seq;

	public long now() {
		return System.currentTimeMillis() + clockOffsetMillis;
	}

	static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
	}

	static long at(LocalDate d, int hour, int minute) {
		return d.atTime(hour, minute).atZone(ZONE).toInstant().toEpochMilli();
	}

	static String date(long millis) {
		return BackendState.format(millis).substring(0, 8);
	}

	/** 分写成元，两位小数 */
	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	private synchronized String nextId(String prefix) {
		return prefix + BackendState.format(now()).substring(0, 8) + String.format("%06d", ++seq);
	}

	// ---------------------------------------------------------------- 双色球

	/** 一期 */
	public static class Period {
		public String issue;
		public LocalDate day;
		/** 停售与开奖的时刻 */
		public long endTime;
		public long drawTime;
	}

	/** 一期开出的号码 */
	public static class Draw {
		public String issue;
		public int[] reds;
		public int blue;
		public long drawTime;

		/** 如 010203040506|07 */
		public String packed() {
			StringBuilder sb = new StringBuilder();
			for (int r : reds) {
				sb.append(String.format("%02d", r));
			}
			return sb.append('|').append(String.format("%02d", blue)).toString();
		}

		/** 如 01  02  03  04  05  06  |  07 */
		public String spaced() {
			StringBuilder sb = new StringBuilder();
			for (int r : reds) {
				sb.append(String.format("%02d", r)).append("  ");
			}
			return sb.append("|  ").append(String.format("%02d", blue)).toString();
		}
	}

	/** 投注单里的一组号码 */
	public static class BetLine {
		/** 红球与蓝球（从小到大），两位一个号码的写法如 010203040506|07 */
		public int[] reds;
		public int[] blues;
		public String code;
		/** 注数、金额（分，不含倍数） */
		public long count;
		public long money;
	}

	/** 投注单 */
	public static class Bet {
		public String messageId;
		public String customerId;
		public String lotteryId;
		public String issue;
		/** 该期停售的时刻 */
		public long endTime;
		public int times;
		public List<BetLine> lines = new ArrayList<>();
		/** 总金额（分） */
		public long totalAmt;
		public String betDate;
		/** 付款的订单，付款前为空 */
		public String orderId = "";
		public boolean paid;
		/** 已按开奖号码算过奖：中奖金额（元） */
		public boolean settled;
		public long awardAmt;
	}

	static boolean drawDay(LocalDate d) {
		DayOfWeek w = d.getDayOfWeek();
		return w == DayOfWeek.TUESDAY || w == DayOfWeek.THURSDAY || w == DayOfWeek.SUNDAY;
	}

	/** 开奖日所在的期：年份加当年第几次开奖 */
	static Period period(LocalDate d) {
		int n = 0;
		for (LocalDate x = LocalDate.of(d.getYear(), 1, 1); !x.isAfter(d); x = x.plusDays(1)) {
			if (drawDay(x)) {
				n++;
			}
		}
		Period p = new Period();
		p.issue = d.getYear() + String.format("%03d", n);
		p.day = d;
		p.endTime = at(d, 20, 0);
		p.drawTime = at(d, 21, 15);
		return p;
	}

	/** 正在销售的一期 */
	public synchronized Period currentPeriod() {
		long now = now();
		for (LocalDate d = day(now);; d = d.plusDays(1)) {
			if (drawDay(d) && at(d, 20, 0) > now) {
				return period(d);
			}
		}
	}

	/** 已开奖的各期，新的在前；最近 drawHistory 期里还没开的此时开出并留下，开奖后给已付款的投注单算奖 */
	public synchronized List<Draw> draws(Ledger ledger) {
		long now = now();
		int found = 0;
		for (LocalDate d = day(now); found < drawHistory; d = d.minusDays(1)) {
			if (drawDay(d) && at(d, 21, 15) <= now) {
				found++;
				Period p = period(d);
				if (!draws.containsKey(p.issue)) {
					draws.put(p.issue, draw(p));
				}
			}
		}
		List<Draw> l = new ArrayList<>(draws.values());
		Collections.reverse(l);
		for (Bet b : bets) {
			Draw dr = draws.get(b.issue);
			if (b.paid && !b.settled && dr != null) {
				settle(b, dr, ledger);
			}
		}
		return l;
	}

	private Draw draw(Period p) {
		TreeSet<Integer> reds = new TreeSet<>();
		while (reds.size() < 6) {
			reds.add(1 + random.nextInt(33));
		}
		Draw d = new Draw();
		d.issue = p.issue;
		d.reds = reds.stream().mapToInt(Integer::intValue).toArray();
		d.blue = 1 + random.nextInt(16);
		d.drawTime = p.drawTime;
		return d;
	}

	public synchronized Draw draw(String issue) {
		return draws.get(issue);
	}

	static long combinations(int n, int k) {
		if (k < 0 || k > n) {
			return 0;
		}
		long c = 1;
		for (int i = 1; i <= k; i++) {
			c = c * (n - k + i) / i;
		}
		return c;
	}

	/** 一注中 hitReds 个红球、是否中蓝球的单注奖金（元） */
	long prize(int hitReds, boolean hitBlue) {
		if (hitReds == 6) {
			return hitBlue ? prizes[0] : prizes[1];
		}
		if (hitReds == 5) {
			return hitBlue ? prizes[2] : prizes[3];
		}
		if (hitReds == 4) {
			return hitBlue ? prizes[3] : prizes[4];
		}
		if (hitReds == 3 && hitBlue) {
			return prizes[4];
		}
		return hitBlue ? prizes[5] : 0;
	}

	/** 一组号码（可以是复式）按开奖号码算出的奖金（元，一倍） */
	long award(BetLine l, Draw d) {
		int hr = 0;
		for (int r : l.reds) {
			if (Arrays.binarySearch(d.reds, r) >= 0) {
				hr++;
			}
		}
		int hb = Arrays.binarySearch(l.blues, d.blue) >= 0 ? 1 : 0;
		long sum = 0;
		for (int k = 0; k <= 6; k++) {
			long c = combinations(hr, k) * combinations(l.reds.length - hr, 6 - k);
			sum += c * hb * prize(k, true) + c * (l.blues.length - hb) * prize(k, false);
		}
		return sum;
	}

	private void settle(Bet b, Draw d, Ledger ledger) {
		long sum = 0;
		for (BetLine l : b.lines) {
			sum += award(l, d);
		}
		b.awardAmt = sum * b.times;
		b.settled = true;
		if (b.awardAmt > 0) {
			ledger.credit(b.customerId, b.awardAmt * 100);
			Trade t = trade("IN", b.customerId, b.orderId, "0004000002", b.awardAmt * 100, "双色球第" + b.issue + "期中奖");
			ledger.record(t);
		}
	}

	public synchronized Bet addBet(String customerId, String lotteryId, Period p, int times, List<BetLine> lines) {
		Bet b = new Bet();
		b.messageId = nextId("L");
		b.customerId = customerId;
		b.lotteryId = lotteryId;
		b.issue = p.issue;
		b.endTime = p.endTime;
		b.times = times;
		b.lines.addAll(lines);
		for (BetLine l : lines) {
			b.totalAmt += l.money * times;
		}
		b.betDate = BackendState.format(now());
		bets.add(b);
		return b;
	}

	public synchronized Bet bet(String messageId) {
		for (Bet b : bets) {
			if (b.messageId.equals(messageId)) {
				return b;
			}
		}
		return null;
	}

	/** 客户付过款的投注单与没付款就停售了的，新的在前 */
	public synchronized List<Bet> bets(String customerId) {
		long now = now();
		List<Bet> l = new ArrayList<>();
		for (Bet b : bets) {
			if (b.customerId.equals(customerId) && (b.paid || now >= b.endTime)) {
				l.add(0, b);
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- 红包

	/** 红包的一份 */
	public static class Part {
		public long amount;
		/** 拼手气红包的口令码；普通红包没有 */
		public String code = "";
		/** 1 未领，2 已领，3 已过期退回 */
		public String status = "1";
		public String receiverId = "";
		public String receiverPhone = "";
		public long recvTime;
	}

	/** 红包：00 普通（直接给收红包的人），01 拼手气（分成几份，凭口令码领取） */
	public static class RedPack {
		public String orderId;
		public String type;
		public String senderId;
		public String senderPhone;
		public String greeting;
		public long amount;
		public long created;
		public List<Part> parts = new ArrayList<>();
	}

	public synchronized RedPack addRedPack(Order o, String type, String senderPhone, String greeting) {
		RedPack p = new RedPack();
		p.orderId = o.orderId;
		p.type = type;
		p.senderId = o.customerId;
		p.senderPhone = senderPhone;
		p.greeting = greeting;
		p.amount = o.orderAmt;
		p.created = now();
		redPacks.add(p);
		return p;
	}

	/** 把 total 分随机分成 count 份：每份至少 1 元（总额不够时至少平均数），一份不超过余下平均数的两倍 */
	public synchronized void split(RedPack p, int count) {
		long least = Math.min(100, p.amount / count);
		long left = p.amount;
		for (int i = count; i > 0; i--) {
			long a = left;
			if (i > 1) {
				long most = Math.min(left - least * (i - 1), 2 * (left / i));
				a = most <= least ? least : least + (long) (random.nextDouble() * (most - least + 1));
			}
			Part part = new Part();
			part.amount = a;
			part.code = newCode();
			p.parts.add(part);
			left -= a;
		}
	}

	private String newCode() {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				sb.append((char) ('0' + random.nextInt(10)));
			}
			if (partByCode(sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	public synchronized RedPack redPack(String orderId) {
		for (RedPack p : redPacks) {
			if (p.orderId.equals(orderId)) {
				return p;
			}
		}
		return null;
	}

	public synchronized RedPack packOf(Part part) {
		for (RedPack p : redPacks) {
			if (p.parts.contains(part)) {
				return p;
			}
		}
		return null;
	}

	public synchronized Part partByCode(String code) {
		for (RedPack p : redPacks) {
			for (Part part : p.parts) {
				if (!part.code.isEmpty() && part.code.equals(code)) {
					return part;
				}
			}
		}
		return null;
	}

	/** 过期未领的份退回发红包的人 */
	public synchronized void expireRedPacks(Ledger ledger) {
		long now = now();
		for (RedPack p : redPacks) {
			if (now - p.created < redPackLifetimeMillis) {
				continue;
			}
			long back = 0;
			for (Part part : p.parts) {
				if ("1".equals(part.status)) {
					part.status = "3";
					back += part.amount;
				}
			}
			if (back > 0) {
				ledger.credit(p.senderId, back);
				ledger.record(trade("IN", p.senderId, p.orderId, "0002000017", back, "红包过期退回"));
			}
		}
	}

	/** 发出的红包，新的在前 */
	public synchronized List<RedPack> sent(String customerId) {
		List<RedPack> l = new ArrayList<>();
		for (RedPack p : redPacks) {
			if (p.senderId.equals(customerId)) {
				l.add(0, p);
			}
		}
		return l;
	}

	/** 领到的各份，新的在前 */
	public synchronized List<Part> received(String customerId) {
		List<Part> l = new ArrayList<>();
		for (RedPack p : redPacks) {
			for (Part part : p.parts) {
				if ("2".equals(part.status) && part.receiverId.equals(customerId)) {
					l.add(part);
				}
			}
		}
		l.sort((a, b) -> Long.compare(b.recvTime, a.recvTime));
		return l;
	}

	// ---------------------------------------------------------------- 瑞宝

	/** 瑞宝的一笔交易：1 转入，2 转出，3 每日收益，4 收益到账 */
	public static class TreasureTrade {
		public int kind;
		public long amount;
		public long fee;
		public long time;
		/** 转出：是否快速转出、是否已到账、到账时刻 */
		public boolean quick;
		public boolean done = true;
		public long arrival;
		public String orderId = "";
	}

	/** 一个客户的瑞宝 */
	public static class TreasureAccount {
		public String customerId;
		/** 已在计算收益的金额（分） */
		public long earning;
		/** 转入后还没开始计算收益的：{金额, 开始计算收益的那天（epochDay）} */
		public List<long[]> waiting = new ArrayList<>();
		/** 累计收益、最近一天的收益与那天（epochDay，-1 为还没有） */
		public long profit;
		public long lastIncome;
		public long lastIncomeDay = -1;
		/** 收益已算到（不含）这一天 */
		public long settledDay;
		public List<TreasureTrade> trades = new ArrayList<>();

		/** 总资产（分） */
		public long balance() {
			long b = earning;
			for (long[] w : waiting) {
				b += w[0];
			}
			return b;
		}
	}

	/** 客户的瑞宝，没有时为 null；取时先把到今天为止的收益算好、到账的普通转出入账 */
	public synchronized TreasureAccount treasure(String customerId, Ledger ledger) {
		TreasureAccount a = treasure.get(customerId);
		if (a != null) {
			settle(a, ledger);
		}
		return a;
	}

	public synchronized TreasureAccount openTreasure(String customerId, Ledger ledger) {
		TreasureAccount a = treasure(customerId, ledger);
		if (a == null) {
			a = new TreasureAccount();
			a.customerId = customerId;
			a.settledDay = day(now()).toEpochDay();
			treasure.put(customerId, a);
		}
		return a;
	}

	private void settle(TreasureAccount a, Ledger ledger) {
		long now = now();
		long today = day(now).toEpochDay();
		for (long d = a.settledDay; d < today; d++) {
			for (Iterator<long[]> it = a.waiting.iterator(); it.hasNext();) {
				long[] w = it.next();
				if (w[1] <= d) {
					a.earning += w[0];
					it.remove();
				}
			}
			long income = a.earning * treasureRateBp / 10000 / 365;
			if (income > 0) {
				a.earning += income;
				a.profit += income;
				a.lastIncome = income;
				a.lastIncomeDay = d;
				long next = at(LocalDate.ofEpochDay(d + 1), 0, 0);
				a.trades.add(treasureTrade(3, income, next - 1000));
				a.trades.add(treasureTrade(4, income, next));
			}
		}
		a.settledDay = Math.max(a.settledDay, today);
		for (TreasureTrade t : a.trades) {
			if (t.kind == 2 && !t.done && t.arrival <= now) {
				t.done = true;
				ledger.credit(a.customerId, t.amount);
				ledger.record(trade("IN", a.customerId, t.orderId, "0002000024", t.amount, "瑞宝转出"));
			}
		}
	}

	static TreasureTrade treasureTrade(int kind, long amount, long time) {
		TreasureTrade t = new TreasureTrade();
		t.kind = kind;
		t.amount = amount;
		t.time = time;
		return t;
	}

	/** 转入：第二天开始计算收益 */
	public synchronized void transferIn(TreasureAccount a, Order o) {
		long today = day(now()).toEpochDay();
		a.waiting.add(new long[] { o.orderAmt, today + 1 });
		TreasureTrade t = treasureTrade(1, o.orderAmt, now());
		t.orderId = o.orderId;
		a.trades.add(t);
	}

	/** 转出前从瑞宝里取出金额：先取还没开始计算收益的（后转入的先取），不够时不取并返回 false */
	public synchronized boolean takeOut(TreasureAccount a, long amount) {
		if (amount <= 0 || a.balance() < amount) {
			return false;
		}
		long need = amount;
		for (int i = a.waiting.size() - 1; i >= 0 && need > 0; i--) {
			long[] w = a.waiting.get(i);
			long take = Math.min(w[0], need);
			w[0] -= take;
			need -= take;
			if (w[0] == 0) {
				a.waiting.remove(i);
			}
		}
		a.earning -= need;
		return true;
	}

	/** 快速转出的手续费（分）：金额乘费率四舍五入，费率不为 0 时最低 0.10 元 */
	public long quickFee(long amount) {
		if (treasureQuickFee.signum() <= 0) {
			return 0;
		}
		long fee = treasureQuickFee.multiply(BigDecimal.valueOf(amount)).setScale(0, RoundingMode.HALF_UP).longValue();
		return Math.max(10, fee);
	}

	// ---------------------------------------------------------------- 流水

	/** 不由订单直接记的一笔流水（给别人的钱、退回、奖金等） */
	Trade trade(String flag, String customerId, String orderId, String merchantId, long amount, String name) {
		Trade t = new Trade();
		t.flag = flag;
		t.customerId = customerId;
		t.orderId = orderId;
		t.merchantId = merchantId;
		t.productId = "0000000000";
		t.transName = name;
		t.amount = amount;
		t.payType = "02";
		String now = BackendState.format(now());
		t.localDate = now.substring(0, 8);
		t.localTime = now.substring(8);
		return t;
	}
}
