package com.pridalia.backend;

class MoneyOutHandlers {

	/** 转账、提现与信用卡还款区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
