package com.pridalia.backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.pridalia.backend.ConvenienceState.Bill;
import com.pridalia.backend.ConvenienceState.City;
import com.pridalia.backend.ConvenienceState.DataPack;
import com.pridalia.backend.ConvenienceState.Page;
import com.pridalia.backend.ConvenienceState.Product;
import com.pridalia.backend.ConvenienceState.Province;
import com.pridalia.backend.ConvenienceState.TopUp;
import com.pridalia.backend.ConvenienceState.Unit;
import com.pridalia.backend.ConvenienceState.UnitProduct;
import com.pridalia.backend.Ledger.Order;

/**
 * 便民缴费与充值：在售充值产品与面值、流量包、公共缴费的省市/项目/单位/账单查询；
 * 充值与缴费订单付款后记流水、记到账的充值、减账单欠费；各充值界面加载的说明页面。
 */
class ConvenienceHandlers {

	/** 便民缴费与充值区的请求处理器在这里登记 */
	static void register(BackendServer s) {
		s.register("GetShoppingCardType.Req", ConvenienceHandlers::getShoppingCardType);
		s.register("GetGameMoney.Req", ConvenienceHandlers::getGameMoney);
		s.register("GetPrepaidPhoneInfo.Req", ConvenienceHandlers::getPrepaidPhoneInfo);
		s.register("QueryProvince.Req", ConvenienceHandlers::queryProvince);
		s.register("QueryCity.Req", ConvenienceHandlers::queryCity);
		s.register("QueryPayProject.Req", ConvenienceHandlers::queryPayProject);
		s.register("QueryPayUnit.Req", ConvenienceHandlers::queryPayUnit);
		s.register("QueryClassId.Req", ConvenienceHandlers::queryClassId);
		s.register("QueryBalance.Req", ConvenienceHandlers::queryBalance);

		BackendState st = s.state();
		ConvenienceState cs = st.part(ConvenienceState.class);
		Ledger ledger = st.part(Ledger.class);
		Set<String> merchants = new LinkedHashSet<>();
		for (Product p : cs.products.values()) {
			ledger.setFeePermille(p.merchantId, p.feePermille);
			merchants.add(p.merchantId);
		}
		for (String m : merchants) {
			ledger.onPaid(m, o -> toppedUp(st, o));
		}
		ledger.setFeePermille(ConvenienceState.BILL_MERCHANT, cs.billFeePermille);
		ledger.onPaid(ConvenienceState.BILL_MERCHANT, o -> billPaid(st, o));
		for (Page p : cs.pages.values()) {
			s.page(p.name, (q, state) -> page(state.part(ConvenienceState.class), p));
		}
	}

	/** 费率的显示：千分比转为百分数，0 为免手续费 */
	static String rate(int permille) {
		if (permille == 0) {
			return "免手续费";
		}
		return new BigDecimal(permille).movePointLeft(1).stripTrailingZeros().toPlainString() + "%";
	}

	/** 含手续费的售价（元，两位小数） */
	static String salePrice(int yuan, int permille) {
		return new BigDecimal(yuan).multiply(new BigDecimal(1000 + permille)).movePointLeft(3)
				.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** 某类充值的产品与面值：flag 1 话费，2 流量，3 加油卡，4 Q币，5 支付宝，7 购物卡，8 游戏币 */
	static void getShoppingCardType(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		if (req.param("flag").matches("9|10|11")) {
			// 还款、转账的产品在资金转出区
			MoneyOutHandlers.getShoppingCardType(req, resp, st);
			return;
		}
		ConvenienceState cs = st.part(ConvenienceState.class);
		List<String> ids = cs.kinds.get(req.param("flag"));
		if (ids == null) {
			resp.fail("3001", "暂不支持该充值业务");
			return;
		}
		List<Object> types = new ArrayList<>();
		for (String id : ids) {
			Product p = cs.products.get(id);
			List<Object> values = new ArrayList<>();
			for (int yuan : p.values) {
				values.add(Json.map("gameid", p.gameId, "gameName", p.name, "onlineid", p.gameId + "-" + yuan,
						"onlineName", p.label(yuan), "praValue", String.valueOf(yuan),
						"saleprice", salePrice(yuan, p.feePermille)));
			}
			types.add(Json.map("gameId", p.gameId, "gameName", p.name, "merchantId", p.merchantId,
					"productId", p.productId, "rate", rate(p.feePermille), "transactionValue", values));
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("getRbPassOnInfo", types)));
	}

	/** 一种充值产品的面值 */
	static void getGameMoney(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		Product p = st.part(ConvenienceState.class).products.get(req.param("gameId"));
		if (p == null || p.values.isEmpty()) {
			resp.fail("3002", "暂不支持该充值产品");
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (int yuan : p.values) {
			beans.add(Json.map("gameid", p.gameId, "gamename", p.name, "onlineid", p.gameId + "-" + yuan,
					"onlinename", p.label(yuan), "parvalue", String.valueOf(yuan),
					"saleprice", salePrice(yuan, p.feePermille)));
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	/** 手机号所属运营商的流量包 */
	static void getPrepaidPhoneInfo(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		ConvenienceState cs = st.part(ConvenienceState.class);
		Product p = cs.products.get(req.param("gameId"));
		if (p == null || !cs.kinds.get("2").contains(p.gameId)) {
			resp.fail("3002", "暂不支持该充值产品");
			return;
		}
		String carrier = cs.carrier(req.param("prepaidPhone").trim());
		if (carrier == null) {
			resp.fail("3003", "无法识别该手机号码的运营商");
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (DataPack d : cs.packs(carrier)) {
			String flow = d.flowMb % 1024 == 0 ? d.flowMb / 1024 + "G" : d.flowMb + "M";
			beans.add(Json.map("gameid", p.gameId, "gamename", carrier + "流量", "onlineid",
					p.gameId + "-" + d.flowMb, "onlinename", flow + ("1".equals(d.nettype) ? "全国流量" : "省内流量"),
					"parvalue", String.valueOf(d.yuan), "saleprice", salePrice(d.yuan, p.feePermille),
					"nettype", d.nettype, "flowvalue", String.valueOf(d.flowMb)));
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	static void queryProvince(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Province p : st.part(ConvenienceState.class).provinces) {
			beans.add(Json.map("provinceid", p.id, "provincename", p.name));
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	static void queryCity(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (City c : st.part(ConvenienceState.class).cities) {
			if (c.provinceId.equals(req.param("provinceid"))) {
				beans.add(Json.map("provinceid", c.provinceId, "cityid", c.id, "cityname", c.name));
			}
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	/** 城市里有缴费单位的缴费项目 */
	static void queryPayProject(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		ConvenienceState cs = st.part(ConvenienceState.class);
		List<Object> beans = new ArrayList<>();
		for (Map.Entry<String, String> e : cs.projects.entrySet()) {
			for (Unit u : cs.units) {
				if (u.cityId.equals(req.param("cityid")) && u.projectId.equals(e.getKey())) {
					beans.add(Json.map("provinceid", u.provinceId, "cityid", u.cityId, "payprojectid", e.getKey(),
							"payprojectname", e.getValue()));
					break;
				}
			}
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	/** 城市里某缴费项目的缴费单位 */
	static void queryPayUnit(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (Unit u : st.part(ConvenienceState.class).units) {
			if (u.cityId.equals(req.param("cityid")) && u.projectId.equals(req.param("type"))) {
				beans.add(Json.map("provinceid", u.provinceId, "cityid", u.cityId, "payprojectid", u.projectId,
						"payunitid", u.id, "payunitname", u.name));
			}
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	/** 缴费单位的缴费产品 */
	static void queryClassId(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		Unit u = st.part(ConvenienceState.class).unit(req.param("chargecompanycode"));
		if (u == null) {
			resp.fail("3004", "缴费单位不存在");
			return;
		}
		List<Object> beans = new ArrayList<>();
		for (UnitProduct p : u.products) {
			beans.add(Json.map("productid", p.id, "productname", p.name, "inprice", p.inprice));
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", beans)));
	}

	/** 按缴费单位、缴费产品与缴费账号查欠费（元） */
	static void queryBalance(BackendRequest req, BackendResponse resp, BackendState st) {
		if (st.loggedIn(req, resp) == null) {
			return;
		}
		ConvenienceState cs = st.part(ConvenienceState.class);
		Unit u = cs.unit(req.param("chargecompanycode"));
		if (u == null || !u.projectId.equals(req.param("type"))) {
			resp.fail("3004", "缴费单位不存在");
			return;
		}
		Bill b = cs.bill(u.id, req.param("cardid"), req.param("account").trim());
		if (b == null) {
			resp.fail("3005", "未查询到该缴费账号的账单");
			return;
		}
		if (b.balance <= 0) {
			resp.fail("3006", "该账号暂无欠费");
			return;
		}
		resp.ok("查询成功");
		resp.data(Json.of(Json.map("resultBean", Json.list(Json.map("balance",
				new BigDecimal(b.balance).movePointLeft(2).toPlainString(), "accountName", b.accountName,
				"userCode", b.userCode, "contractNo", b.contractNo, "account", b.account)))));
	}

	/** 充值订单已付：记到账的充值和一笔支出流水 */
	static void toppedUp(BackendState st, Order o) {
		ConvenienceState cs = st.part(ConvenienceState.class);
		String desc = o.orderDesc == null ? "" : o.orderDesc;
		Product p = cs.products.get(desc.split("\\|")[0]);
		if (p == null || !p.merchantId.equals(o.merchantId)) {
			p = cs.productOf(o.merchantId, o.productId);
		}
		TopUp t = new TopUp();
		t.orderId = o.orderId;
		t.customerId = o.customerId;
		t.merchantId = o.merchantId;
		t.kind = p.kind;
		t.productName = p.name;
		// 话费订单的说明就是手机号，其它订单的备注是充值账号
		t.target = o.orderRemark == null || o.orderRemark.isEmpty() ? desc : o.orderRemark;
		t.amount = o.orderAmt;
		t.payTool = o.payTool;
		t.time = BackendState.now();
		cs.topUps.add(t);
		st.part(Ledger.class).record("OUT", o, p.kind);
	}

	/** 缴费订单已付：说明为 产品|欠费|账号|合同号|省|市|项目|单位，减去该账单的欠费，记一笔支出流水 */
	static void billPaid(BackendState st, Order o) {
		ConvenienceState cs = st.part(ConvenienceState.class);
		String[] f = (o.orderDesc == null ? "" : o.orderDesc).split("\\|", -1);
		Bill b = f.length < 8 ? null : cs.bill(f[7], f[0], f[2]);
		if (b != null) {
			b.balance = Math.max(0, b.balance - o.orderAmt);
		}
		st.part(Ledger.class).record("OUT", o, "公共缴费");
	}

	/** 说明页面：所讲产品的面值与费率，或生活缴费的城市与项目、缴费协议 */
	static String page(ConvenienceState cs, Page page) {
		StringBuilder sb = new StringBuilder("<h1>").append(BackendResponse.escape(page.title)).append("</h1>\n");
		for (String id : page.gameIds) {
			Product p = cs.products.get(id);
			sb.append("<h2>").append(BackendResponse.escape(p.name)).append("</h2>\n<p>");
			if (p.values.isEmpty()) {
				sb.append("按手机号码所属运营商提供流量包");
			} else {
				for (int i = 0; i < p.values.size(); i++) {
					sb.append(i == 0 ? "面值：" : "、").append(BackendResponse.escape(p.label(p.values.get(i))));
				}
			}
			sb.append("；费率：").append(rate(p.feePermille)).append("</p>\n");
		}
		if ("public-recharge".equals(page.name)) {
			for (City c : cs.cities) {
				sb.append("<p>").append(BackendResponse.escape(c.name)).append("：");
				for (Map.Entry<String, String> e : cs.projects.entrySet()) {
					for (Unit u : cs.units) {
						if (u.cityId.equals(c.id) && u.projectId.equals(e.getKey())) {
							sb.append(BackendResponse.escape(e.getValue() + "（" + u.name + "）")).append(' ');
						}
					}
				}
				sb.append("</p>\n");
			}
		} else if ("pub-agreement".equals(page.name)) {
			sb.append("<p>本服务代收水、电、燃气费用，按缴费单位返回的欠费金额缴纳，另收取")
					.append(rate(cs.billFeePermille)).append("手续费；缴费成功后欠费即时减少。</p>\n");
		}
		return sb.toString();
	}
}
