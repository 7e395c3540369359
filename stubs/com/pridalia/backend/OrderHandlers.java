package com.pridalia.backend;

import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.Ledger.Order;

/**
 * 各业务共用的下单、查余额与账户付款。付款后的业务处理由各区在 Ledger.onPaid 里按商户号登记。
 */
class OrderHandlers {

	static void register(BackendServer s) {
		s.register("RequestOrder.Req", OrderHandlers::requestOrder);
		s.register("JFPalAcctEnquiry.Req", OrderHandlers::acctEnquiry);
		s.register("JFPalAcctPay.Req", OrderHandlers::acctPay);
	}

	/** 下单：商户号、产品号、金额（分），应答订单号、订单金额与实付金额 */
	static void requestOrder(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		long amt = Ledger.parseFen(req.param("orderAmt"));
		if (amt <= 0) {
			resp.fail("2001", "订单金额不正确");
			return;
		}
		if (req.param("merchantId").isEmpty()) {
			resp.fail("2002", "缺少商户号");
			return;
		}
		Order o = st.part(Ledger.class).newOrder(u.customerId, req.param("merchantId"), req.param("productId"),
				amt, req.param("payTool"), req.param("orderDesc"), req.param("orderRemark"));
		resp.ok("下单成功");
		resp.set("orderId", o.orderId);
		resp.set("orderAmt", Ledger.fen12(o.orderAmt));
		resp.set("realAmt", Ledger.fen12(o.realAmt));
		resp.set("transLogNo", req.param("transLogNo"));
	}

	/** 查余额（分） */
	static void acctEnquiry(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String fen = String.valueOf(st.part(Ledger.class).balance(u.customerId));
		resp.ok("查询成功");
		resp.set("availableAmt", fen);
		resp.set("cashAvailableAmt", fen);
		resp.set("balance", fen);
	}

	/** 账户付款：登录密码与短信验证码，扣实付金额（Ledger.debit：按商户号登记的扣法，未登记的从余额扣） */
	static void acctPay(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Ledger ledger = st.part(Ledger.class);
		Order o = ledger.order(req.param("orderId"));
		if (o == null || !o.customerId.equals(u.customerId)) {
			resp.fail("2003", "订单不存在");
			return;
		}
		if (o.paid) {
			resp.fail("2004", "订单已支付");
			return;
		}
		if (!u.password.equals(req.param("password"))) {
			resp.fail("2005", "支付密码错误");
			return;
		}
		String mac = req.param("mobileMac");
		if (!st.takeCode(u.phone, "JFPalAcctPay", mac) && !st.takeCode(u.phone, "JFPalCash", mac)) {
			resp.fail("1005", "验证码错误或已失效");
			return;
		}
		if (!ledger.debit(o)) {
			resp.fail("2006", "账户余额不足");
			return;
		}
		ledger.paid(o, "02", "");
		resp.ok("支付成功");
		resp.set("orderId", o.orderId);
		resp.set("orderAmt", Ledger.fen12(o.orderAmt));
		resp.set("tradeDesc", "支付成功，金额" + String.format("%.2f", o.realAmt / 100.0) + "元");
	}
}
