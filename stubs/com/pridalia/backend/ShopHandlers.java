package com.pridalia.backend;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.Ledger.Order;
import com.pridalia.backend.Ledger.Trade;
import com.pridalia.backend.ShopState.Card;
import com.pridalia.backend.ShopState.Good;

/**
 * 商城与交易记录区：店主的商品（上架、修改、下架、列表、按名称搜索、按手机号或店名看别人的店铺），
 * 商品销售订单付款后给店主入账；收入、支出、便民、提现明细（取自 Ledger 的流水，每项为“名称|值”），
 * 今日收入合计，购卡订单的卡号卡密。
 */
class ShopHandlers {

	/** 商品销售订单的商户号 */
	static final String GOODS_MERCHANT = "0003000001";
	/** 每页条数 */
	static final int PAGE = 10;
	/** 商品价格上限（分） */
	static final long MAX_PRICE_FEN = 2000000;

	/** 商城与商品、订单区的请求处理器在这里登记 */
	static void register(BackendServer s) {
		s.register("GetGoodsList.Req", ShopHandlers::getGoodsList);
		s.register("SelectGoodLikeName.Req", ShopHandlers::selectGoodLikeName);
		s.register("SelectShopInfo.Req", ShopHandlers::selectShopInfo);
		s.register("SaveGood.Req", ShopHandlers::saveGood);
		s.register("UpdateGood.Req", ShopHandlers::updateGood);
		s.register("DeleteGood.Req", ShopHandlers::deleteGood);
		s.register("GetTradeRecordIn.Req", (q, r, st) -> records(q, r, st, "IN", false));
		s.register("GetTradeRecordIn2.Req", (q, r, st) -> records(q, r, st, "IN", false));
		s.register("GetTradeRecordOut.Req", (q, r, st) -> records(q, r, st, "OUT", false));
		s.register("GetTradeRecordOut2.Req", (q, r, st) -> records(q, r, st, "OUT", false));
		s.register("GetTradeRecordDeaw.Req", (q, r, st) -> records(q, r, st, "DEAW", false));
		s.register("GetTradeRecordDeaw2.Req", (q, r, st) -> records(q, r, st, "DEAW", false));
		s.register("GetTradeRecordDetail.Req", (q, r, st) -> records(q, r, st, "DETAIL", false));
		s.register("GetTradeRecordDetail2.Req", (q, r, st) -> records(q, r, st, "DETAIL", false));
		s.register("GetJFPalDetail2In.Req", (q, r, st) -> records(q, r, st, "IN", true));
		s.register("GetJFPalDetail2Out.Req", (q, r, st) -> records(q, r, st, "OUT", true));
		s.register("GetCardPassword.Req", ShopHandlers::getCardPassword);
		BackendState state = s.state();
		state.part(Ledger.class).onPaid(GOODS_MERCHANT, o -> goodsPaid(state, o));
	}

	// ---------------------------------------------------------------- 商品

	static void getGoodsList(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u != null) {
			goodsPage(resp, st.part(ShopState.class).goods(u.customerId, null), req.param("offset"));
		}
	}

	static void selectGoodLikeName(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u != null) {
			goodsPage(resp, st.part(ShopState.class).goods(u.customerId, req.param("simpName").trim()),
					req.param("offset"));
		}
	}

	/** 别人的店铺：shopName 为店主的手机号或商户名称，simpName 非空时按名称筛选 */
	static void selectShopInfo(BackendRequest req, BackendResponse resp, BackendState st) {
		String shopName = req.param("shopName").trim();
		User owner = st.user(shopName.replaceAll("\\s", ""));
		if (owner == null && !shopName.isEmpty()) {
			synchronized (st) {
				for (User x : st.users().values()) {
					if (shopName.equals(x.customerName)) {
						owner = x;
						break;
					}
				}
			}
		}
		if (owner == null) {
			resp.fail("3006", "没有找到该店铺");
			return;
		}
		goodsPage(resp, st.part(ShopState.class).goods(owner.customerId, req.param("simpName").trim()),
				req.param("offset"));
	}

	/** 一页商品：offset 从 1 起 */
	static void goodsPage(BackendResponse resp, List<Good> goods, String offset) {
		int from = Math.max(number(offset) - 1, 0);
		int to = Math.min(from + PAGE, goods.size());
		List<Object> list = new ArrayList<>();
		for (int i = from; i < to; i++) {
			Good g = goods.get(i);
			list.add(Json.map("goodid", g.goodId, "goodname", g.name, "price", yuan(g.priceFen),
					"goodpic", "images/" + g.picture));
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("goodSummary", Json.map("isLast", to >= goods.size() ? "1" : "0"),
				"listGoods", list)));
	}

	/** 上架：名称、价格（元）、图片（十六进制）与图片摘要 */
	static void saveGood(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		String name = req.param("goodName").trim();
		long price = priceFen(req.param("price"));
		byte[] pic = hex(req.param("goodPic"));
		if (!checkGood(resp, name, price) || !checkPicture(resp, pic, req.param("imgSign"))) {
			return;
		}
		String picture = "goods_" + st.randomHex(8) + ".jpg";
		st.putImage(picture, pic);
		st.part(ShopState.class).addGood(u.customerId, name, price, picture, req.param("imgSign"));
		resp.ok("商品已上架");
	}

	/** 修改：价格为空（null）时不改，图片不是十六进制（未换图）时不改 */
	static void updateGood(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Good g = st.part(ShopState.class).good(u.customerId, req.param("goodId"));
		if (g == null) {
			resp.fail("3005", "商品不存在");
			return;
		}
		String name = req.param("goodName").trim();
		String priceText = req.param("price");
		long price = priceText.isEmpty() || "null".equals(priceText) ? g.priceFen : priceFen(priceText);
		byte[] pic = hex(req.param("goodPic"));
		if (!checkGood(resp, name, price) || (pic != null && !checkPicture(resp, pic, req.param("imgSign")))) {
			return;
		}
		g.name = name;
		g.priceFen = price;
		if (pic != null) {
			st.putImage(g.picture, null);
			g.picture = "goods_" + st.randomHex(8) + ".jpg";
			g.imgSign = req.param("imgSign");
			st.putImage(g.picture, pic);
		}
		resp.ok("商品已修改");
	}

	static void deleteGood(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		ShopState shop = st.part(ShopState.class);
		Good g = shop.good(u.customerId, req.param("goodId"));
		if (g == null) {
			resp.fail("3005", "商品不存在");
			return;
		}
		shop.removeGood(g);
		st.putImage(g.picture, null);
		resp.ok("商品已下架");
	}

	static boolean checkGood(BackendResponse resp, String name, long price) {
		if (name.isEmpty()) {
			resp.fail("3001", "商品名称不能为空");
			return false;
		}
		if (price <= 0 || price > MAX_PRICE_FEN) {
			resp.fail("3002", "商品价格不正确");
			return false;
		}
		return true;
	}

	static boolean checkPicture(BackendResponse resp, byte[] pic, String imgSign) {
		if (pic == null || pic.length == 0) {
			resp.fail("3003", "请上传商品图片");
			return false;
		}
		if (!md5(pic).equalsIgnoreCase(imgSign.trim())) {
			resp.fail("3004", "图片签名不符");
			return false;
		}
		return true;
	}

	/** 商品销售订单已付：货款记入店主（订单说明里的手机号）的余额，并给店主记一笔收入 */
	static void goodsPaid(BackendState st, Order o) {
		User shop = st.user(o.orderDesc);
		String shopId = shop != null ? shop.customerId : o.customerId;
		Ledger ledger = st.part(Ledger.class);
		ledger.credit(shopId, o.orderAmt);
		ledger.record("IN", o, "商品销售").customerId = shopId;
	}

	// ---------------------------------------------------------------- 交易记录

	/**
	 * 明细：kind 为 IN、OUT、DEAW，或 DETAIL（便民：手机充值与 0002 开头的商户，提现除外）。
	 * 按时间从新到旧，每页 10 条；byOffset 时按 offset（从 0 起）翻页，否则取 tradeRecordDate、tradeRecordTime
	 * 之前的（不早于当前时间的时刻表示第一页，含该时刻）。收入另给今日收入合计 sumAmount（分）。
	 */
	static void records(BackendRequest req, BackendResponse resp, BackendState st, String kind, boolean byOffset) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Ledger ledger = st.part(Ledger.class);
		List<Trade> all = new ArrayList<>();
		// 便民：除提款和收款入账外，话费及 0002 开头商户号的流水
		for (Trade t : ledger.trades(u.customerId, "DETAIL".equals(kind) ? null : kind)) {
			if (!"DETAIL".equals(kind) || (!"DEAW".equals(t.flag)
					&& !("IN".equals(t.flag) && Arrays.asList(PaymentHandlers.COLLECTING_MERCHANTS).contains(t.merchantId))
					&& ("0001000001".equals(t.merchantId) || String.valueOf(t.merchantId).startsWith("0002")))) {
				all.add(t);
			}
		}
		all.sort(Comparator.comparing(ShopHandlers::when).reversed());
		List<Trade> rest = new ArrayList<>();
		if (byOffset) {
			rest.addAll(all.subList(Math.min(Math.max(number(req.param("offset")), 0), all.size()), all.size()));
		} else {
			String cursor = req.param("tradeRecordDate") + req.param("tradeRecordTime");
			if (!cursor.matches("\\d{14}")) {
				resp.fail("3007", "查询时间不正确");
				return;
			}
			boolean first = cursor.compareTo(BackendState.now()) >= 0;
			for (Trade t : all) {
				int c = when(t).compareTo(cursor);
				if (c < 0 || first && c == 0) {
					rest.add(t);
				}
			}
		}
		List<Object> beans = new ArrayList<>();
		for (Trade t : rest.subList(0, Math.min(PAGE, rest.size()))) {
			beans.add(tradeBean(t, st, ledger));
		}
		Map<String, Object> data = Json.map("summary", Json.map("isLast", rest.size() <= PAGE ? "1" : "0"));
		if ("IN".equals(kind) && !byOffset) {
			String today = BackendState.now().substring(0, 8);
			long sum = 0;
			for (Trade t : ledger.trades(u.customerId, "IN")) {
				if (today.equals(t.localDate) && "1".equals(t.status)) {
					sum += t.amount;
				}
			}
			data.put("sumAmount", String.valueOf(sum));
		}
		data.put("resultBean", beans);
		resp.ok("查询成功");
		resp.data(Json.of(data));
	}

	static String when(Trade t) {
		return t.localDate + t.localTime;
	}

	/** 一条流水，每项“名称|值” */
	static Map<String, Object> tradeBean(Trade t, BackendState st, Ledger ledger) {
		Order o = t.orderId == null ? null : ledger.order(t.orderId);
		User owner = st.userById(t.customerId);
		User payer = o == null ? owner : st.userById(o.customerId);
		boolean ok = "1".equals(t.status);
		Map<String, Object> m = Json.map(
				"orderId", "订单号|" + text(t.orderId),
				"merchantId", "商户号|" + text(t.merchantId),
				"transName", "交易类型|" + text(t.transName),
				"account", "交易卡号|" + text(t.account),
				"account2", "收款账户|" + (o == null ? "" : text(o.orderDesc)),
				"amount", "交易金额|" + Ledger.fen12(t.amount),
				"bizAmount", "实付金额|" + Ledger.fen12(t.amount + t.fee),
				"fee", "手续费|" + Ledger.fen12(t.fee),
				"localDate", "交易日期|" + t.localDate,
				"localTime", "交易时间|" + t.localTime,
				"branchId", "商户编号|" + t.customerId,
				"branchName", "商户名称|" + (owner == null ? "" : owner.customerName.isEmpty() ? owner.realName : owner.customerName),
				"payType", "支付方式|" + text(t.payType),
				"status", "交易状态|" + text(t.status),
				"signPic", "签名|" + text(t.signPic),
				"mobileno", "付款手机号|" + (payer == null ? "" : payer.phone),
				"payTag", "交易状态|" + (ok ? "交易成功" : "处理中"));
		if ("DEAW".equals(t.flag)) {
			// 提款进度：1 提交申请，2 银行受理，3 处理中，4 已到账
			m.put("deawstatus", "提款状态|" + (ok ? "4" : "3"));
		}
		return m;
	}

	/** 购卡订单的卡号与卡密：订单须是自己的并已付款 */
	static void getCardPassword(BackendRequest req, BackendResponse resp, BackendState st) {
		User u = st.loggedIn(req, resp);
		if (u == null) {
			return;
		}
		Order o = st.part(Ledger.class).order(req.param("orderId"));
		if (o == null || !o.customerId.equals(u.customerId)) {
			resp.fail("2003", "订单不存在");
			return;
		}
		if (!o.paid) {
			resp.fail("3008", "订单尚未付款，没有卡密");
			return;
		}
		Card c = st.part(ShopState.class).issueCard(o.orderId, st);
		resp.ok("查询成功");
		resp.data(Json.result("0000", "查询成功", Json.map("cardNo", c.cardNo, "cardPassword", c.password)));
	}

	// ---------------------------------------------------------------- 工具

	static String text(String s) {
		return s == null ? "" : s;
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 元（最多两位小数）转分，不是这样的数时为 -1 */
	static long priceFen(String yuan) {
		try {
			BigDecimal v = new BigDecimal(yuan.trim()).movePointRight(2);
			return v.stripTrailingZeros().scale() > 0 ? -1 : v.longValueExact();
		} catch (NumberFormatException | ArithmeticException e) {
			return -1;
		}
	}

	static String yuan(long fen) {
		return BigDecimal.valueOf(fen, 2).toPlainString();
	}

	/** 十六进制文字转字节，不是十六进制时为 null */
	static byte[] hex(String s) {
		if (s.isEmpty() || s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]+")) {
			return null;
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				sb.append(String.format(Locale.US, "%02X", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
