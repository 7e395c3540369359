package com.pridalia.backend;

class FunHandlers {

	/** 彩票与红包区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
