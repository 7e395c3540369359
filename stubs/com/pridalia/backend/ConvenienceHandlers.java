package com.pridalia.backend;

class ConvenienceHandlers {

	/** 便民缴费与充值区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
