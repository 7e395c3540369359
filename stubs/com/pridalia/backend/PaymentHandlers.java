package com.pridalia.backend;

class PaymentHandlers {

	/** 收款、刷卡支付与交易记录区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
