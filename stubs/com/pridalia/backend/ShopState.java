package com.pridalia.backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商城区的状态：各店主的商品（名称、价格、图片），以及已付款的购卡订单发出的卡号与卡密。
 * 用 state.part(ShopState.class) 取到。
 */
public class ShopState {

	/** 一件商品 */
	public static class Good {
		public String goodId;
		/** 店主 */
		public String customerId;
		public String name;
		/** 价格，分 */
		public long priceFen;
		/** 图片的名称，GET /images/<名称> 取回 */
		public String picture;
		/** 图片的摘要（客户端上送的 imgSign） */
		public String imgSign;
		public String status = "1";
	}

	/** 购卡订单的卡号与卡密 */
	public static class Card {
		public String orderId;
		public String cardNo;
		public String password;
	}

	private final List<Good> goods = new ArrayList<>();
	private final Map<String, Card> cards = new HashMap<>();
	private long nextGoodId = 1;

	public synchronized Good addGood(String customerId, String name, long priceFen, String picture, String imgSign) {
		Good g = new Good();
		g.goodId = String.valueOf(nextGoodId++);
		g.customerId = customerId;
		g.name = name;
		g.priceFen = priceFen;
		g.picture = picture;
		g.imgSign = imgSign;
		goods.add(g);
		return g;
	}

	/** 店主的某件商品，不是他的或没有时为 null */
	public synchronized Good good(String customerId, String goodId) {
		for (Good g : goods) {
			if (g.customerId.equals(customerId) && g.goodId.equals(goodId)) {
				return g;
			}
		}
		return null;
	}

	public synchronized void removeGood(Good g) {
		goods.remove(g);
	}

	/** 店主的商品，先上架的在前；nameLike 非空时只取名称含它的 */
	public synchronized List<Good> goods(String customerId, String nameLike) {
		List<Good> l = new ArrayList<>();
		for (Good g : goods) {
			if (g.customerId.equals(customerId) && (nameLike == null || nameLike.isEmpty() || g.name.contains(nameLike))) {
				l.add(g);
			}
		}
		return l;
	}

	public synchronized Card card(String orderId) {
		return cards.get(orderId);
	}

	/** 为已付款的订单发卡（卡号 16 位、卡密 12 位随机数字），每个订单只发一次 */
	public synchronized Card issueCard(String orderId, BackendState st) {
		Card c = cards.get(orderId);
		if (c == null) {
			c = new Card();
			c.orderId = orderId;
			c.cardNo = st.randomDigits(16);
			c.password = st.randomDigits(12);
			cards.put(orderId, c);
		}
		return c;
	}
}
