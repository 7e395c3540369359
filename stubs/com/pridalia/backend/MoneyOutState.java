package com.pridalia.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 转账、提现与信用卡还款区的状态：银行与支行登记簿（银行代码即人行行号的前三位，省市代码与应用的 raw/cities 一致），
 * 卡号段（卡 BIN）表，信用卡还款与转账的方式，以及各客户添加的银行卡。
 */
public class MoneyOutState {

	/** 卡的用途（与请求的 bindType 相同）：01 提现账户，02 转账收款卡，04 还款信用卡 */
	public static final String WITHDRAW = "01";
	public static final String TRANSFER = "02";
	public static final String CREDIT = "04";

	/** 银行 */
	public static class Bank {
		public final String bankId;
		public final String bankName;

		Bank(String bankId, String bankName) {
			this.bankId = bankId;
			this.bankName = bankName;
		}
	}

	/** 城市 */
	public static class City {
		public final String provinceId, provinceName, cityId, cityName;
		/** 开有支行的城区 */
		public final String[] districts;

		City(String provinceId, String provinceName, String cityId, String cityName, String... districts) {
			this.provinceId = provinceId;
			this.provinceName = provinceName;
			this.cityId = cityId;
			this.cityName = cityName;
			this.districts = districts;
		}

		/** 不带“市”的城市名 */
		String shortName() {
			return cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName;
		}
	}

	/** 支行：12 位行号 = 银行代码 3 位 + 城市代码前 4 位 + 序号 4 位 + 校验位 */
	public static class Branch {
		public final String branchId;
		public final Bank bank;
		public final City city;
		public final String name;

		Branch(String branchId, Bank bank, City city, String name) {
			this.branchId = branchId;
			this.bank = bank;
			this.city = city;
			this.name = name;
		}
	}

	/** 卡号段 */
	public static class Bin {
		public final String prefix;
		public final Bank bank;
		/** 01 借记卡，02 信用卡 */
		public final String cardType;

		Bin(String prefix, Bank bank, String cardType) {
			this.prefix = prefix;
			this.bank = bank;
			this.cardType = cardType;
		}
	}

	/** 还款或转账的一种方式，付款后按商户号记账 */
	public static class Product {
		/** CREDIT 还款，TRANSFER 转账 */
		public final String kind;
		public final String merchantId, productId, name;
		/** 到账说明 */
		public final String arrival;
		/** 手续费率，千分比 */
		public final int feePermille;
		/** 本人卡、他人卡单笔限额，超过核对短信的金额（元） */
		public final long selfLimit, otherLimit, checkLimit;

		Product(String kind, String merchantId, String productId, String name, String arrival, int feePermille,
				long selfLimit, long otherLimit, long checkLimit) {
			this.kind = kind;
			this.merchantId = merchantId;
			this.productId = productId;
			this.name = name;
			this.arrival = arrival;
			this.feePermille = feePermille;
			this.selfLimit = selfLimit;
			this.otherLimit = otherLimit;
			this.checkLimit = checkLimit;
		}

		/** 手续费说明 */
		public String feeText() {
			return feePermille == 0 ? "免手续费" : "手续费" + feePermille / 10.0 + "%";
		}

		/** 交易名称 */
		public String transName() {
			return (CREDIT.equals(kind) ? "信用卡还款-" : "转账汇款-") + name;
		}
	}

	/** 客户添加的一张卡 */
	public static class Card {
		public String cardIdx;
		public String customerId;
		/** WITHDRAW、TRANSFER 或 CREDIT */
		public String kind;
		public String accountNo;
		/** 户名（持卡人） */
		public String name;
		/** 按卡号段认出的银行，认不出时为 null */
		public Bank bank;
		/** 提现账户的开户支行 */
		public Branch branch;
		/** 01 默认提现账户，00 其它 */
		public String flagInfo = "00";
		/** 核对过的持卡人身份证号 */
		public String customerPid = "";
	}

	public final List<Bank> banks = new ArrayList<>();
	public final List<City> cities = new ArrayList<>();
	public final List<Branch> branches = new ArrayList<>();
	public final List<Bin> bins = new ArrayList<>();
	public final List<Product> products = new ArrayList<>();
	public final List<Card> cards = new ArrayList<>();
	private long nextCardIdx = 1;

	public MoneyOutState() {
		String[][] banks = { { "102", "中国工商银行" }, { "103", "中国农业银行" }, { "104", "中国银行" }, { "105", "中国建设银行" },
				{ "301", "交通银行" }, { "302", "中信银行" }, { "303", "中国光大银行" }, { "304", "华夏银行" }, { "305", "中国民生银行" },
				{ "306", "广发银行" }, { "307", "平安银行" }, { "308", "招商银行" }, { "309", "兴业银行" }, { "310", "上海浦东发展银行" },
				{ "403", "中国邮政储蓄银行" } };
		for (String[] b : banks) {
			this.banks.add(new Bank(b[0], b[1]));
		}
		cities.add(new City("110000", "北京市", "110100", "北京市", "东城", "西城", "朝阳", "海淀"));
		cities.add(new City("310000", "上海市", "310100", "上海市", "黄浦", "浦东", "徐汇"));
		cities.add(new City("440000", "广东省", "440100", "广州市", "天河", "越秀", "海珠"));
		cities.add(new City("440000", "广东省", "440300", "深圳市", "福田", "南山", "罗湖"));
		cities.add(new City("440000", "广东省", "440400", "珠海市", "香洲", "斗门"));
		cities.add(new City("440000", "广东省", "440600", "佛山市", "禅城", "南海"));
		cities.add(new City("440000", "广东省", "441900", "东莞市", "莞城", "长安"));
		cities.add(new City("330000", "浙江省", "330100", "杭州市", "西湖", "上城", "滨江"));
		cities.add(new City("330000", "浙江省", "330200", "宁波市", "海曙", "鄞州"));
		cities.add(new City("330000", "浙江省", "330300", "温州市", "鹿城", "瓯海"));
		cities.add(new City("320000", "江苏省", "320100", "南京市", "玄武", "鼓楼", "建邺"));
		cities.add(new City("320000", "江苏省", "320200", "无锡市", "梁溪", "滨湖"));
		cities.add(new City("320000", "江苏省", "320500", "苏州市", "姑苏", "工业园区"));
		cities.add(new City("370000", "山东省", "370100", "济南市", "历下", "市中"));
		cities.add(new City("370000", "山东省", "370200", "青岛市", "市南", "崂山"));
		cities.add(new City("420000", "湖北省", "420100", "武汉市", "江汉", "武昌", "洪山"));
		cities.add(new City("420000", "湖北省", "420500", "宜昌市", "西陵", "伍家岗"));
		cities.add(new City("510000", "四川省", "510100", "成都市", "锦江", "武侯", "高新"));
		cities.add(new City("510000", "四川省", "510700", "绵阳市", "涪城", "游仙"));
		for (Bank bank : this.banks) {
			for (City city : cities) {
				addBranch(bank, city, 1, bank.bankName + city.shortName() + "分行营业部");
				for (int i = 0; i < city.districts.length; i++) {
					addBranch(bank, city, i + 2, bank.bankName + city.shortName() + city.districts[i] + "支行");
				}
			}
		}
		String[][] bins = { { "622202", "102", "01" }, { "625330", "102", "02" }, { "622848", "103", "01" },
				{ "622836", "103", "02" }, { "621661", "104", "01" }, { "625907", "104", "02" }, { "621700", "105", "01" },
				{ "436742", "105", "02" }, { "622262", "301", "01" }, { "622588", "308", "01" }, { "622575", "308", "02" },
				{ "621799", "403", "01" } };
		for (String[] b : bins) {
			this.bins.add(new Bin(b[0], bank(b[1]), b[2]));
		}
		products.add(new Product(CREDIT, "0002000001", "0000000000", "普通还款", "预计次日到账，", 0, 50000, 20000, 5000));
		products.add(new Product(CREDIT, "0002000029", "0000000001", "实时还款", "实时到账，", 3, 20000, 5000, 5000));
		products.add(new Product(TRANSFER, "0002000003", "0000000001", "普通转账", "预计次日到账，", 0, 50000, 20000, 5000));
		products.add(new Product(TRANSFER, "0002000032", "0000000001", "超级转账", "实时到账，", 5, 20000, 5000, 5000));
	}

	private void addBranch(Bank bank, City city, int seq, String name) {
		String id = bank.bankId + city.cityId.substring(0, 4) + String.format("%04d", seq);
		int sum = 0;
		for (char c : id.toCharArray()) {
			sum += c - '0';
		}
		branches.add(new Branch(id + sum % 10, bank, city, name));
	}

	public Bank bank(String bankId) {
		for (Bank b : banks) {
			if (b.bankId.equals(bankId)) {
				return b;
			}
		}
		return null;
	}

	public Branch branch(String branchId) {
		for (Branch b : branches) {
			if (b.branchId.equals(branchId)) {
				return b;
			}
		}
		return null;
	}

	/** 按卡号认出卡号段，认不出时为 null */
	public Bin bin(String accountNo) {
		for (Bin b : bins) {
			if (accountNo.startsWith(b.prefix)) {
				return b;
			}
		}
		return null;
	}

	/** 某种用途的方式，按登记的顺序 */
	public List<Product> products(String kind) {
		List<Product> l = new ArrayList<>();
		for (Product p : products) {
			if (p.kind.equals(kind)) {
				l.add(p);
			}
		}
		return l;
	}

	/** 客户某种用途的卡，按添加的顺序 */
	public synchronized List<Card> cards(String customerId, String kind) {
		List<Card> l = new ArrayList<>();
		for (Card c : cards) {
			if (c.customerId.equals(customerId) && c.kind.equals(kind)) {
				l.add(c);
			}
		}
		return l;
	}

	public synchronized Card card(String customerId, String kind, String accountNo) {
		for (Card c : cards(customerId, kind)) {
			if (c.accountNo.equals(accountNo)) {
				return c;
			}
		}
		return null;
	}

	public synchronized Card cardByIdx(String customerId, String cardIdx) {
		for (Card c : cards) {
			if (c.customerId.equals(customerId) && c.cardIdx.equals(cardIdx)) {
				return c;
			}
		}
		return null;
	}

	/** 添加一张卡；bank 按卡号段认出 */
	public synchronized Card addCard(String customerId, String kind, String accountNo, String name, Branch branch) {
		Card c = new Card();
		c.cardIdx = String.format("%02d", nextCardIdx++);
		c.customerId = customerId;
		c.kind = kind;
		c.accountNo = accountNo;
		c.name = name;
		Bin bin = bin(accountNo);
		c.bank = branch != null ? branch.bank : bin == null ? null : bin.bank;
		c.branch = branch;
		cards.add(c);
		return c;
	}

	public synchronized boolean removeCard(Card card) {
		for (Iterator<Card> it = cards.iterator(); it.hasNext();) {
			if (it.next() == card) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	/** 设为客户唯一的默认提现账户 */
	public synchronized void makeDefault(Card card) {
		for (Card c : cards(card.customerId, WITHDRAW)) {
			c.flagInfo = c == card ? "01" : "00";
		}
	}

	/** 卡的 JSON 里共有的开户行信息 */
	static Map<String, Object> bankFields(Card c) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bankName", c.bank == null ? "" : c.bank.bankName);
		m.put("bankProvinceId", c.branch == null ? "" : c.branch.city.provinceId);
		m.put("bankProvince", c.branch == null ? "" : c.branch.city.provinceName);
		m.put("bankCityId", c.branch == null ? "" : c.branch.city.cityId);
		m.put("bankCity", c.branch == null ? "" : c.branch.city.cityName);
		m.put("branchBankId", c.branch == null ? "" : c.branch.branchId);
		m.put("branchBankName", c.branch == null ? "" : c.branch.name);
		return m;
	}
}
