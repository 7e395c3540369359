package com.pridalia.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 便民缴费与充值区的状态：在售的充值产品（话费、流量、Q币、加油卡、支付宝、购物卡、游戏币）及其面值、
 * 各运营商号段与流量包、公共缴费的省市、缴费项目、缴费单位与账单，已到账的充值，以及各说明页面。
 * 商户号沿用应用各充值订单的商户号，付款后由 ConvenienceHandlers 在 Ledger.onPaid 里按商户号处理。
 */
public class ConvenienceState {

	/** 一个充值产品（一种卡或一种充值） */
	public static class Product {
		public String gameId;
		public String name;
		/** 业务名称，记在交易流水上，如“手机充值” */
		public String kind;
		public String merchantId;
		public String productId;
		/** 手续费率（千分比） */
		public int feePermille;
		/** 面值（元），从小到大 */
		public List<Integer> values = new ArrayList<>();
		/** 面值名称的格式，如 "%d元" */
		public String valueLabel = "%d元";

		public String label(int yuan) {
			return String.format(valueLabel, yuan);
		}
	}

	/** 一个流量包 */
	public static class DataPack {
		public String carrier;
		/** 流量（M） */
		public int flowMb;
		/** 价格（元） */
		public int yuan;
		/** 1 全国流量，0 省内流量 */
		public String nettype;
	}

	public static class Province {
		public String id;
		public String name;
	}

	public static class City {
		public String id;
		public String provinceId;
		public String name;
	}

	/** 缴费单位的一项缴费产品 */
	public static class UnitProduct {
		public String id;
		public String name;
		public String inprice;
	}

	/** 缴费单位 */
	public static class Unit {
		public String id;
		public String name;
		public String provinceId;
		public String cityId;
		/** 缴费项目：001 水费，002 电费，003 燃气费 */
		public String projectId;
		public List<UnitProduct> products = new ArrayList<>();
	}

	/** 一个缴费账户的账单 */
	public static class Bill {
		public String unitId;
		public String productId;
		public String account;
		public String accountName;
		public String userCode;
		public String contractNo;
		/** 欠费金额（分） */
		public long balance;
	}

	/** 一笔已到账的充值 */
	public static class TopUp {
		public String orderId;
		public String customerId;
		public String merchantId;
		public String kind;
		/** 充值的产品（认不出时为空） */
		public String productName;
		/** 充值到的账号：手机号、QQ号、加油卡号等 */
		public String target;
		/** 金额（分） */
		public long amount;
		public String payTool;
		public String time;
	}

	/** 说明页面：标题与所讲的产品 */
	public static class Page {
		public String name;
		public String title;
		public List<String> gameIds = new ArrayList<>();
	}

	/** 公共缴费的商户号 */
	public static final String BILL_MERCHANT = "0002000021";
	/** 公共缴费的手续费率（千分比），与账单页写的 1% 一致 */
	public int billFeePermille = 10;

	/** 产品，按 gameId */
	public final Map<String, Product> products = new LinkedHashMap<>();
	/** GetShoppingCardType 的 flag -> 该类的产品 */
	public final Map<String, List<String>> kinds = new LinkedHashMap<>();
	/** 号段（前三位）-> 运营商 */
	public final Map<String, String> carriers = new LinkedHashMap<>();
	public final List<DataPack> packs = new ArrayList<>();
	public final List<Province> provinces = new ArrayList<>();
	public final List<City> cities = new ArrayList<>();
	/** 缴费项目编号 -> 名称 */
	public final Map<String, String> projects = new LinkedHashMap<>();
	public final List<Unit> units = new ArrayList<>();
	public final List<Bill> bills = new ArrayList<>();
	public final List<TopUp> topUps = new ArrayList<>();
	/** 说明页面，按应用存页面地址用的名字（GetUserInstruction 的 instrCode） */
	public final Map<String, Page> pages = new LinkedHashMap<>();

	public ConvenienceState() {
		product("1", "CARD60100", "话费充值", "手机充值", "0001000001", 0, "%d元", 30, 50, 100, 200, 300);
		product("2", "CARD60305", "手机流量", "流量充值", "0002000019", 0, "%d元");
		product("3", "CARD60401", "中国石化加油卡", "加油卡充值", "0002000015", 5, "%d元", 100, 200, 500, 1000);
		product("3", "CARD60402", "中国石油加油卡", "加油卡充值", "0002000015", 5, "%d元", 100, 200, 500, 1000);
		product("4", "GAME4980", "QQ币", "Q币充值", "0002000005", 0, "%d个Q币", 10, 20, 30, 50, 100);
		product("5", "CARD60200", "支付宝账户", "支付宝充值", "0002000020", 5, "%d元", 50, 100, 200, 500);
		product("7", "CARD60261", "京东E卡", "购物卡充值", "0002000006", 10, "%d元", 100, 200, 500);
		product("7", "CARD60320", "1号店礼品卡", "购物卡充值", "0002000007", 10, "%d元", 100, 200, 500);
		product("7", "CARD60262", "苏宁易购卡", "购物卡充值", "0002000008", 10, "%d元", 100, 200, 500);
		product("7", "CARD60303", "亚马逊礼品卡", "购物卡充值", "0002000009", 10, "%d元", 100, 200, 500);
		product("8", "GAME52182", "完美点券", "游戏充值", "0002000010", 0, "%d元", 10, 30, 50, 100);
		product("8", "GAME1983", "世纪天成点数", "游戏充值", "0002000011", 0, "%d元", 10, 30, 50, 100);
		product("8", "GAME3993", "盛大点券", "游戏充值", "0002000012", 0, "%d元", 10, 30, 50, 100);
		product("8", "GAME1066", "光宇币", "游戏充值", "0002000013", 0, "%d元", 10, 30, 50, 100);
		product("8", "GAME24180", "波克币", "游戏充值", "0002000014", 0, "%d元", 10, 30, 50, 100);

		carriers("中国移动", "134", "135", "136", "137", "138", "139", "147", "150", "151", "152", "157", "158", "159",
				"178", "182", "183", "184", "187", "188", "198");
		carriers("中国联通", "130", "131", "132", "145", "155", "156", "166", "175", "176", "185", "186");
		carriers("中国电信", "133", "149", "153", "173", "177", "180", "181", "189", "199");
		pack("中国移动", 100, 10, "1");
		pack("中国移动", 300, 20, "1");
		pack("中国移动", 1024, 50, "1");
		pack("中国联通", 200, 15, "1");
		pack("中国联通", 500, 30, "1");
		pack("中国电信", 100, 10, "1");
		pack("中国电信", 500, 30, "1");
		pack("中国电信", 1024, 50, "0");

		projects.put("001", "水费");
		projects.put("002", "电费");
		projects.put("003", "燃气费");
		province("31", "上海");
		city("31", "3101", "上海市");
		province("44", "广东");
		city("44", "4401", "广州市");
		city("44", "4403", "深圳市");
		unit("SHWATER", "上海城投水务", "3101", "001", "SHW01", "自来水费");
		unit("SHPOWER", "国网上海电力", "3101", "002", "SHP01", "居民电费");
		unit("SHGAS", "上海燃气", "3101", "003", "SHG01", "管道燃气费");
		unit("GZWATER", "广州自来水公司", "4401", "001", "GZW01", "自来水费");
		unit("GZPOWER", "广州供电局", "4401", "002", "GZP01", "居民电费");
		unit("SZWATER", "深圳水务集团", "4403", "001", "SZW01", "自来水费");
		bill("SHWATER", "SHW01", "310012345", "张*明", "U310012345", "C2016001", 12850);
		bill("SHWATER", "SHW01", "310067890", "李*", "U310067890", "C2016002", 0);
		bill("SHPOWER", "SHP01", "0912345678", "王*华", "U0912345678", "C2016101", 23600);
		bill("SHGAS", "SHG01", "8800123", "赵*", "U8800123", "C2016201", 5620);
		bill("GZWATER", "GZW01", "440155667", "陈*", "U440155667", "C2016301", 8800);
		bill("GZPOWER", "GZP01", "0208899001", "黄*强", "U0208899001", "C2016401", 31250);
		bill("SZWATER", "SZW01", "755001122", "林*", "U755001122", "C2016501", 4590);

		page("MobileRecharge.info", "mobile-recharge", "手机充值说明", "CARD60100");
		page("flowCharge.info", "flow-recharge", "流量充值说明", "CARD60305");
		page("QcoinRecharge.info", "qcoin-recharge", "Q币充值说明", "GAME4980");
		page("refuel.info", "refuel-recharge", "加油卡充值说明", "CARD60401", "CARD60402");
		page("alipayCharge.info", "alipay-recharge", "支付宝充值说明", "CARD60200");
		page("shopcardcharge.info", "shopcard-recharge", "购物卡充值说明", kinds.get("7").toArray(new String[0]));
		page("gameacountcharge.info", "gameaccount-recharge", "游戏充值说明", kinds.get("8").toArray(new String[0]));
		page("gamecharge.info", "game-charge", "游戏充值业务说明", kinds.get("8").toArray(new String[0]));
		page("JdCharge.info", "jd-recharge", "京东E卡", "CARD60261");
		page("yhdCharge.info", "no1-recharge", "1号店礼品卡", "CARD60320");
		page("amazonCharge.info", "ymx-recharge", "亚马逊礼品卡", "CARD60303");
		page("suningCharge.info", "suning-recharge", "苏宁易购卡", "CARD60262");
		page("wanmei.info", "wm-recharge", "完美点券", "GAME52182");
		page("shiji.info", "sjtc-recharge", "世纪天成点数", "GAME1983");
		page("shengda.info", "sd-recharge", "盛大点券", "GAME3993");
		page("guangyu.info", "gy-recharge", "光宇币", "GAME1066");
		page("boke.info", "bk-recharge", "波克币", "GAME24180");
		page("publicrecharge.info", "public-recharge", "生活缴费说明");
		page("pubreagreement.info", "pub-agreement", "自助缴费服务协议");
	}

	private void product(String flag, String gameId, String name, String kind, String merchantId, int feePermille,
			String valueLabel, int... yuan) {
		Product p = new Product();
		p.gameId = gameId;
		p.name = name;
		p.kind = kind;
		p.merchantId = merchantId;
		// 同一商户号的几种产品以产品号区分
		int n = 0;
		for (Product o : products.values()) {
			n += o.merchantId.equals(merchantId) ? 1 : 0;
		}
		p.productId = String.format("%010d", n);
		p.feePermille = feePermille;
		p.valueLabel = valueLabel;
		for (int y : yuan) {
			p.values.add(y);
		}
		products.put(gameId, p);
		kinds.computeIfAbsent(flag, k -> new ArrayList<>()).add(gameId);
	}

	private void carriers(String carrier, String... prefixes) {
		for (String p : prefixes) {
			carriers.put(p, carrier);
		}
	}

	private void pack(String carrier, int flowMb, int yuan, String nettype) {
		DataPack d = new DataPack();
		d.carrier = carrier;
		d.flowMb = flowMb;
		d.yuan = yuan;
		d.nettype = nettype;
		packs.add(d);
	}

	private void province(String id, String name) {
		Province p = new Province();
		p.id = id;
		p.name = name;
		provinces.add(p);
	}

	private void city(String provinceId, String id, String name) {
		City c = new City();
		c.id = id;
		c.provinceId = provinceId;
		c.name = name;
		cities.add(c);
	}

	private void unit(String id, String name, String cityId, String projectId, String productId, String productName) {
		Unit u = new Unit();
		u.id = id;
		u.name = name;
		u.cityId = cityId;
		u.provinceId = city(cityId).provinceId;
		u.projectId = projectId;
		UnitProduct p = new UnitProduct();
		p.id = productId;
		p.name = productName;
		p.inprice = "1.00";
		u.products.add(p);
		units.add(u);
	}

	private void bill(String unitId, String productId, String account, String accountName, String userCode,
			String contractNo, long balance) {
		Bill b = new Bill();
		b.unitId = unitId;
		b.productId = productId;
		b.account = account;
		b.accountName = accountName;
		b.userCode = userCode;
		b.contractNo = contractNo;
		b.balance = balance;
		bills.add(b);
	}

	private void page(String instrCode, String name, String title, String... gameIds) {
		Page p = new Page();
		p.name = name;
		p.title = title;
		for (String g : gameIds) {
			p.gameIds.add(g);
		}
		pages.put(instrCode, p);
	}

	// ---------------------------------------------------------------- 查询

	/** 手机号的运营商，号码不对或号段不认识时为 null */
	public String carrier(String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return null;
		}
		return carriers.get(phone.substring(0, 3));
	}

	public List<DataPack> packs(String carrier) {
		List<DataPack> l = new ArrayList<>();
		for (DataPack d : packs) {
			if (d.carrier.equals(carrier)) {
				l.add(d);
			}
		}
		return l;
	}

	public City city(String id) {
		for (City c : cities) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Unit unit(String id) {
		for (Unit u : units) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	public Bill bill(String unitId, String productId, String account) {
		for (Bill b : bills) {
			if (b.unitId.equals(unitId) && b.productId.equals(productId) && b.account.equals(account)) {
				return b;
			}
		}
		return null;
	}

	/** 某商户号、产品号的产品（产品号对不上时取该商户号的第一种） */
	public Product productOf(String merchantId, String productId) {
		Product first = null;
		for (Product p : products.values()) {
			if (p.merchantId.equals(merchantId)) {
				if (p.productId.equals(productId)) {
					return p;
				}
				first = first == null ? p : first;
			}
		}
		return first;
	}
}
