package com.pridalia.backend;

class IdentityHandlers {

	/** 实名认证与商户资料、银行卡区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
