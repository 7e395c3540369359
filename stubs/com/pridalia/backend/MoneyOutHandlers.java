package com.pridalia.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.Ledger.Order;
import com.pridalia.backend.Ledger.Trade;
import com.pridalia.backend.MoneyOutState.Bank;
import com.pridalia.backend.MoneyOutState.Bin;
import com.pridalia.backend.MoneyOutState.Branch;
import com.pridalia.backend.MoneyOutState.Card;
import com.pridalia.backend.MoneyOutState.Product;

/**
 * 转账、提现与信用卡还款区的请求：银行与支行、提现账户、转账收款卡与还款信用卡、还款/转账方式与手续费、提现。
 * 还款和转账是订单（RequestOrder），付款后按商户号记一笔支出流水；提现从余额扣款并记一笔 DEAW 流水。
 */
class MoneyOutHandlers {

	/** 提现的商户号，产品号 0000000000 普通提现、0000000001 即时取 */
	static final String CASH_MERCHANT = "0009000001";

	/** 转账、提现与信用卡还款区的请求处理器在这里登记 */
	static void register(BackendServer s) {
		s.register("GetBankHeadQuarter.Req", MoneyOutHandlers::getBankHeadQuarter);
		s.register("GetBankBranch.Req", MoneyOutHandlers::getBankBranch);
		s.register("BankCardBind.Req", MoneyOutHandlers::bankCardBind);
		s.register("GetBankCardList2.Req", MoneyOutHandlers::getBankCardList2);
		s.register("BankCardBindTX.Req", MoneyOutHandlers::bankCardBindTX);
		s.register("BankCardUnBind.Req", MoneyOutHandlers::bankCardUnBind);
		s.register("BindCreditCard.Req", MoneyOutHandlers::bindCreditCard);
		s.register("GetBindCardList.Req", MoneyOutHandlers::getBindCardList);
		s.register("DeleteBindCard.Req", MoneyOutHandlers::deleteBindCard);
		s.register("QueryCreditInfo.Req", MoneyOutHandlers::queryCreditInfo);
		s.register("GetRepaymentFees.Req", MoneyOutHandlers::getRepaymentFees);
		s.register("SelectCreditDelay.Req", MoneyOutHandlers::selectCreditDelay);
		s.register("JFPalCash.Req", MoneyOutHandlers::jfpalCash);

		Ledger ledger = s.state().part(Ledger.class);
		for (Product p : s.state().part(MoneyOutState.class).products) {
			ledger.setFeePermille(p.merchantId, p.feePermille);
			// 还款、转账付款后记一笔支出，备注为收款卡号
			ledger.onPaid(p.merchantId, o -> ledger.record("OUT", o, p.transName()).remark = o.orderDesc);
		}
		ledger.onPaid(CASH_MERCHANT, o -> {
			Trade t = ledger.record("DEAW", o, o.orderDesc);
			// 普通提现次日到账，先记为处理中
			t.status = "0000000001".equals(o.productId) ? "1" : "0";
		});
	}

	/** 卡号：15 到 19 位数字，去掉空白；不合格时为 null */
	static String accountNo(String s) {
		String no = s.replaceAll("\\s", "");
		return no.matches("\\d{15,19}") ? no : null;
	}

	static String yuan(long fen) {
		return String.format("%.2f", fen / 100.0);
	}

	static String tail(String accountNo) {
		return accountNo.substring(accountNo.length() - 4);
	}

	/** 持卡人是否客户本人：0 本人，1 他人 */
	static String cardHolder(User u, Card c) {
		return !u.realName.isEmpty() && u.realName.equals(c.name) ? "0" : "1";
	}

	/** 证件号只露前 3 位和后 4 位 */
	static String maskPid(String pid) {
		return pid.length() < 8 ? pid : pid.substring(0, 3) + "****" + pid.substring(pid.length() - 4);
	}

	/** 列表的起点：cardIdx 为 00 时从头，否则从该卡之后；cardNum 为最多几张 */
	static List<Card> page(List<Card> all, BackendRequest req) {
		String from = req.param("cardIdx");
		int max = (int) Math.max(1, Ledger.parseFen(req.param("cardNum")));
		List<Card> l = new ArrayList<>();
		boolean started = from.isEmpty() || "00".equals(from);
		for (Card c : all) {
			if (started && l.size() < max) {
				l.add(c);
			}
			started |= c.cardIdx.equals(from);
		}
		return l;
	}

	/** 总行列表 */
	static void getBankHeadQuarter(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Bank b : st.part(MoneyOutState.class).banks) {
			beans.add(Json.map("bankId", b.bankId, "bankName", b.bankName));
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", beans));
	}

	/** 支行：按总行、省、市与名称关键字，每页 20 条，offset 为起点 */
	static void getBankBranch(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		String bankId = req.param("bankId"), provinceId = req.param("bankProvinceId"), cityId = req.param("bankCityId");
		String condition = req.param("condition").trim();
		List<Branch> found = new ArrayList<>();
		for (Branch b : st.part(MoneyOutState.class).branches) {
			if (b.bank.bankId.equals(bankId) && (provinceId.isEmpty() || b.city.provinceId.equals(provinceId))
					&& (cityId.isEmpty() || b.city.cityId.equals(cityId)) && b.name.contains(condition)) {
				found.add(b);
			}
		}
		int offset = (int) Math.max(0, Ledger.parseFen(req.param("offset")));
		List<Object> beans = new ArrayList<>();
		for (int i = offset; i < found.size() && i < offset + 20; i++) {
			beans.add(Json.map("bankId", found.get(i).branchId, "bankName", found.get(i).name));
		}
		Map<String, Object> data = Json.map("result", Json.map("resultCode", "0000",
				"message", found.isEmpty() ? "没有符合条件的支行" : "查询成功"),
				"summary", Json.map("isLast", offset + 20 >= found.size() ? "1" : "0"), "resultBean", beans);
		resp.ok("查询成功");
		resp.data(Json.of(data));
	}

	/** 添加提现账户：开户支行行号（bankId）、卡号、用户类型（00 个人用实名，01 商户用商户名称作户名） */
	static void bankCardBind(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		String no = accountNo(req.param("accountNo"));
		Branch branch = mo.branch(req.param("bankId"));
		String name = "01".equals(req.param("userType")) ? u.customerName : u.realName;
		if (no == null) {
			resp.fail("5001", "卡号不正确，请重新输入");
			return;
		}
		if (branch == null) {
			resp.fail("5002", "请选择开户支行");
			return;
		}
		if (name.isEmpty()) {
			resp.fail("5003", "户名须与认证信息一致，请先完成实名认证");
			return;
		}
		Bin bin = mo.bin(no);
		if (bin != null && "02".equals(bin.cardType)) {
			resp.fail("5004", "提现账户不能是信用卡");
			return;
		}
		if (bin != null && bin.bank != branch.bank) {
			resp.fail("5005", "卡号与所选银行不符");
			return;
		}
		if (mo.card(u.customerId, MoneyOutState.WITHDRAW, no) != null) {
			resp.fail("5006", "该卡已添加");
			return;
		}
		mo.addCard(u.customerId, MoneyOutState.WITHDRAW, no, name, branch);
		resp.ok("添加成功");
	}

	/** 提现账户列表（bindType 01） */
	static void getBankCardList2(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Card c : page(st.part(MoneyOutState.class).cards(u.customerId, req.param("bindType")), req)) {
			Map<String, Object> m = Json.map("cardIdx", c.cardIdx, "accountNo", c.accountNo, "name", c.name,
					"bankId", c.bank == null ? "" : c.bank.bankId, "flagInfo", c.flagInfo, "remark", "");
			m.putAll(MoneyOutState.bankFields(c));
			beans.add(m);
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", beans.isEmpty() ? "暂无卡片" : "查询成功", beans));
	}

	/** 设为默认提现账户 */
	static void bankCardBindTX(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		Card c = mo.card(u.customerId, MoneyOutState.WITHDRAW, req.param("accountNo").trim());
		if (c == null) {
			resp.fail("5007", "提现账户不存在");
			return;
		}
		mo.makeDefault(c);
		resp.ok("设置成功，提现将转入尾号" + tail(c.accountNo) + "的账户");
	}

	/** 删除提现账户；默认提现账户不能删除 */
	static void bankCardUnBind(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		Card c = mo.cardByIdx(u.customerId, req.param("cardIdx"));
		if (c == null) {
			resp.fail("5007", "卡片不存在");
			return;
		}
		if ("01".equals(c.flagInfo)) {
			resp.fail("5008", "默认提现账户不能删除");
			return;
		}
		mo.removeCard(c);
		resp.ok("删除成功");
	}

	/** 用途：tradeCode 01 还款信用卡，02 转账收款卡 */
	static String kindOf(String tradeCode) {
		return "01".equals(tradeCode) ? MoneyOutState.CREDIT : MoneyOutState.TRANSFER;
	}

	/** 添加还款信用卡或转账收款卡；已添加的卡再送来持卡人身份证号（customerPid）时记下 */
	static void bindCreditCard(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		String kind = kindOf(req.param("tradeCode"));
		String no = accountNo(req.param("accountNo"));
		String name = req.param("userName").trim();
		String pid = req.param("customerPid").trim();
		if (no == null) {
			resp.fail("5001", "卡号不正确，请重新输入");
			return;
		}
		if (name.length() < 2) {
			resp.fail("5009", "请输入正确的持卡人姓名");
			return;
		}
		Bin bin = mo.bin(no);
		if (MoneyOutState.CREDIT.equals(kind) && bin != null && !"02".equals(bin.cardType)) {
			resp.fail("5010", "该卡不是信用卡，请输入信用卡卡号");
			return;
		}
		if (!pid.isEmpty() && (!pid.matches("\\d{15}|\\d{17}[\\dXx]")
				|| (name.equals(u.realName) && !u.certPid.isEmpty() && !u.certPid.equalsIgnoreCase(pid)))) {
			resp.fail("5011", "身份证号与持卡人不符");
			return;
		}
		Card c = mo.card(u.customerId, kind, no);
		if (c == null) {
			c = mo.addCard(u.customerId, kind, no, name, null);
		} else {
			c.name = name;
		}
		if (!pid.isEmpty()) {
			c.customerPid = pid.toUpperCase();
		}
		resp.ok("添加成功");
	}

	/** 还款信用卡（bindType 04）或转账收款卡（bindType 02）列表 */
	static void getBindCardList(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Card c : page(st.part(MoneyOutState.class).cards(u.customerId, req.param("bindType")), req)) {
			Map<String, Object> m = Json.map("cardIdx", c.cardIdx, "cardNo", c.accountNo, "cardHolderName", c.name,
					"issUsers", c.bank == null ? "" : "0" + c.bank.bankId + "0000", "flagInfo", c.flagInfo,
					"cardHolder", cardHolder(u, c), "customerPid", maskPid(c.customerPid), "remark", "");
			m.putAll(MoneyOutState.bankFields(c));
			beans.add(m);
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", beans.isEmpty() ? "暂无卡片" : "查询成功", beans));
	}

	/** 删除还款信用卡或转账收款卡 */
	static void deleteBindCard(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		Card c = mo.cardByIdx(u.customerId, req.param("cardIdx"));
		if (c == null || !c.kind.equals(req.param("bindType")) || !c.accountNo.equals(req.param("accountNo"))) {
			resp.fail("5007", "卡片不存在");
			return;
		}
		mo.removeCard(c);
		resp.ok("删除成功");
	}

	/** 按卡号查发卡行 */
	static void queryCreditInfo(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		String no = accountNo(req.param("accountNo"));
		Bin bin = no == null ? null : st.part(MoneyOutState.class).bin(no);
		if (bin == null) {
			resp.fail("5012", "无法识别该卡的发卡行");
			return;
		}
		resp.ok("查询成功");
		resp.set("bankId", bin.bank.bankId);
		resp.set("bankName", bin.bank.bankName);
	}

	/** 方式的用途：flag 11 转账，9、10 还款 */
	static String kindOfFlag(String flag) {
		return "11".equals(flag) ? MoneyOutState.TRANSFER : MoneyOutState.CREDIT;
	}

	/** 已添加的卡的各还款（flag 10）或转账（flag 11）方式：到账、手续费、限额、商户号与产品号 */
	static void getRepaymentFees(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		String kind = kindOfFlag(req.param("flag"));
		Card c = mo.card(u.customerId, kind, req.param("accountNo").trim());
		if (c == null) {
			resp.fail("5013", "请先添加该卡");
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Product p : mo.products(kind)) {
			beans.add(Json.map("name", p.name, "paymentDate", p.arrival, "activePoundage", p.feeText(),
					"selfLimit", "本人卡单笔限额" + p.selfLimit + "元", "limit", "他人卡单笔限额" + p.otherLimit + "元",
					"limitNum", String.valueOf(p.otherLimit), "limitNum2", String.valueOf(p.selfLimit),
					"limitNum3", String.valueOf(p.otherLimit), "checkLimit", String.valueOf(p.checkLimit),
					"bankId", c.bank == null ? "" : c.bank.bankId, "bankName", c.bank == null ? "" : c.bank.bankName,
					"cardHolder", cardHolder(u, c), "merchantId", p.merchantId, "productId", p.productId));
		}
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", beans));
	}

	/** 卡的卡号段信息与普通还款的产品号 */
	static void selectCreditDelay(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		MoneyOutState mo = st.part(MoneyOutState.class);
		String no = accountNo(req.param("accountNo"));
		Bin bin = no == null ? null : mo.bin(no);
		if (bin == null) {
			resp.fail("5012", "无法识别该卡的发卡行");
			return;
		}
		Object bean = Json.map("bankNo", bin.bank.bankId, "cardTag2", bin.prefix, "bankName", bin.bank.bankName,
				"len", String.valueOf(no.length()), "cardType", bin.cardType, "bankId", bin.bank.bankId,
				"productId", mo.products(MoneyOutState.CREDIT).get(0).productId);
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", Json.list(bean)));
	}

	/** 还款（flag 9、10）与转账（flag 11）的方式 */
	static void getShoppingCardType(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		String flag = req.param("flag");
		if (!flag.matches("9|10|11")) {
			resp.fail("9999", "不支持的类型：" + flag);
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Product p : st.part(MoneyOutState.class).products(kindOfFlag(flag))) {
			beans.add(Json.map("merchantId", p.merchantId, "productId", p.productId, "name", p.name));
		}
		Map<String, Object> data = Json.map("result", Json.map("resultCode", "0000", "message", "查询成功"),
				"getRbPassOnInfo", beans);
		resp.ok("查询成功");
		resp.data(Json.of(data));
	}

	/**
	 * 提现：卡（cardIdx 与尾号）、金额（分）、登录密码、方式（cashType 0 普通，1 即时取，以当日额度为限）；
	 * 从余额扣款，记一笔提现流水
	 */
	static void jfpalCash(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Card c = st.part(MoneyOutState.class).cardByIdx(u.customerId, req.param("cardIdx"));
		long amt = Ledger.parseFen(req.param("cashAmt"));
		boolean instant = "1".equals(req.param("cashType"));
		Ledger ledger = st.part(Ledger.class);
		if (c == null || !MoneyOutState.WITHDRAW.equals(c.kind) || !c.accountNo.endsWith(req.param("cardTag"))
				|| req.param("cardTag").length() != 4) {
			resp.fail("5007", "提现账户不存在");
			return;
		}
		if (amt <= 0) {
			resp.fail("5014", "提现金额不正确");
			return;
		}
		if (!u.password.equals(req.param("password"))) {
			resp.fail("5015", "账户密码错误");
			return;
		}
		if (instant && amt > u.accountDay) {
			resp.fail("5016", "超出今日即时取额度" + yuan(u.accountDay) + "元");
			return;
		}
		if (!ledger.debit(u.customerId, amt)) {
			resp.fail("2006", "账户余额不足");
			return;
		}
		if (instant) {
			u.accountDay -= amt;
		}
		Order o = ledger.newOrder(u.customerId, CASH_MERCHANT, instant ? "0000000001" : "0000000000", amt, "02",
				instant ? "即时取" : "提现", c.accountNo);
		ledger.paid(o, "02", c.accountNo.substring(0, 6) + "******" + tail(c.accountNo));
		resp.ok("提现申请已受理，金额" + yuan(amt) + "元，将转入尾号" + tail(c.accountNo) + "的账户");
		resp.set("orderId", o.orderId);
		resp.set("cashAmt", Ledger.fen12(amt));
	}
}
