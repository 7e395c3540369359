package com.pridalia.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 账户与订单：每个客户的可用余额（分）、下的订单、成交的交易流水。
 * 各业务区用 state.part(Ledger.class) 取到同一本账；订单付款后按商户号调用该区登记的处理（onPaid）。
 */
public class Ledger {

	/** 订单 */
	public static class Order {
		public String orderId;
		public String customerId;
		public String merchantId;
		public String productId;
		/** 订单金额、实付金额（含手续费），分 */
		public long orderAmt;
		public long realAmt;
		public String orderDesc;
		public String orderRemark;
		/** 01 刷卡，02 账户 */
		public String payTool;
		public boolean paid;
		/** 刷卡付款时的卡号（已屏蔽） */
		public String account = "";
		public String localDate;
		public String localTime;
	}

	/** 交易流水 */
	public static class Trade {
		/** IN 收入，OUT 支出，DEAW 提现 */
		public String flag;
		public String customerId;
		public String orderId;
		public String merchantId;
		public String productId;
		public String transName;
		/** 金额、手续费，分 */
		public long amount;
		public long fee;
		public String payType;
		public String account = "";
		public String localDate;
		public String localTime;
		/** 0 处理中，1 成功 */
		public String status = "1";
		public String signPic = "";
		public String remark = "";
	}

	private final Map<String, Long> balances = new HashMap<>();
	private final Map<String, Order> orders = new LinkedHashMap<>();
	private final List<Trade> trades = new ArrayList<>();
	private final Map<String, Consumer<Order>> paidHooks = new HashMap<>();
	/** 账户付款时钱不从余额出的商户号（如瑞宝转出）：按商户号登记的扣款 */
	private final Map<String, Predicate<Order>> debits = new HashMap<>();
	/** 商户号 -> 手续费率（千分比），未登记的为 0 */
	private final Map<String, Integer> feePermille = new HashMap<>();
	private long orderSeq;

	public synchronized long balance(String customerId) {
		return balances.getOrDefault(customerId, 0L);
	}

	public synchronized void credit(String customerId, long fen) {
		balances.put(customerId, balance(customerId) + fen);
	}

	/** 扣款，余额不足时不扣并返回 false */
	public synchronized boolean debit(String customerId, long fen) {
		if (fen < 0 || balance(customerId) < fen) {
			return false;
		}
		balances.put(customerId, balance(customerId) - fen);
		return true;
	}

	/** 账户付款的扣款：按商户号登记的，未登记的从余额扣实付金额；钱不够时不扣并返回 false */
	public synchronized boolean debit(Order o) {
		Predicate<Order> d = debits.get(o.merchantId);
		return d != null ? d.test(o) : debit(o.customerId, o.realAmt);
	}

	/** 登记某商户号的订单在账户付款时怎样扣款 */
	public synchronized void onDebit(String merchantId, Predicate<Order> debit) {
		debits.put(merchantId, debit);
	}

	public synchronized void setFeePermille(String merchantId, int permille) {
		feePermille.put(merchantId, permille);
	}

	/** 付款后的处理：按商户号登记，后登记的替换先登记的 */
	public synchronized void onPaid(String merchantId, Consumer<Order> hook) {
		paidHooks.put(merchantId, hook);
	}

	public synchronized Order newOrder(String customerId, String merchantId, String productId, long orderAmt,
			String payTool, String orderDesc, String orderRemark) {
		Order o = new Order();
		String now = BackendState.now();
		o.orderId = now.substring(0, 8) + String.format("%08d", ++orderSeq);
		o.customerId = customerId;
		o.merchantId = merchantId;
		o.productId = productId;
		o.orderAmt = orderAmt;
		o.realAmt = orderAmt + orderAmt * feePermille.getOrDefault(merchantId, 0) / 1000;
		o.payTool = payTool;
		o.orderDesc = orderDesc;
		o.orderRemark = orderRemark;
		o.localDate = now.substring(0, 8);
		o.localTime = now.substring(8);
		orders.put(o.orderId, o);
		return o;
	}

	public synchronized Order order(String orderId) {
		return orders.get(orderId);
	}

	public synchronized List<Order> orders(String customerId) {
		List<Order> list = new ArrayList<>();
		for (Order o : orders.values()) {
			if (o.customerId.equals(customerId)) {
				list.add(o);
			}
		}
		return list;
	}

	/** 订单已付：记为已付，再交给该商户号登记的处理（记流水、入账等）；没有登记的只记一笔流水 */
	public synchronized void paid(Order o, String payTool, String account) {
		o.paid = true;
		o.payTool = payTool;
		o.account = account == null ? "" : account;
		Consumer<Order> hook = paidHooks.get(o.merchantId);
		if (hook != null) {
			hook.accept(o);
		} else {
			record("02".equals(payTool) ? "OUT" : "IN", o, o.orderDesc);
		}
	}

	public synchronized Trade record(String flag, Order o, String transName) {
		Trade t = new Trade();
		t.flag = flag;
		t.customerId = o.customerId;
		t.orderId = o.orderId;
		t.merchantId = o.merchantId;
		t.productId = o.productId;
		t.transName = transName;
		t.amount = o.orderAmt;
		t.fee = o.realAmt - o.orderAmt;
		t.payType = o.payTool;
		t.account = o.account;
		String now = BackendState.now();
		t.localDate = now.substring(0, 8);
		t.localTime = now.substring(8);
		trades.add(t);
		return t;
	}

	public synchronized Trade record(Trade t) {
		trades.add(t);
		return t;
	}

	/** 某客户的流水，新的在前；flag 为 null 时不分类型 */
	public synchronized List<Trade> trades(String customerId, String flag) {
		List<Trade> list = new ArrayList<>();
		for (int i = trades.size() - 1; i >= 0; i--) {
			Trade t = trades.get(i);
			if (t.customerId.equals(customerId) && (flag == null || flag.equals(t.flag))) {
				list.add(t);
			}
		}
		return list;
	}

	/** 某订单的流水（收款人与付款人的） */
	public synchronized List<Trade> tradesOf(String orderId) {
		List<Trade> list = new ArrayList<>();
		for (Trade t : trades) {
			if (orderId.equals(t.orderId)) {
				list.add(t);
			}
		}
		return list;
	}

	/** 12 位的分 */
	public static String fen12(long fen) {
		return String.format("%012d", fen);
	}

	/** 请求里的金额（12 位的分，或不足 12 位的分），不是数字时为 -1 */
	public static long parseFen(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
