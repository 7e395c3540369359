package com.pridalia.backend;

class StartHandlers {

	/** 启动、更新与首页菜单区的请求处理器在这里登记 */
	static void register(BackendServer s) {}
}
