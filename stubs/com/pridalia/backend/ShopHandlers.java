package com.pridalia.backend;

class ShopHandlers {

	/** 商城与商品、订单区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
