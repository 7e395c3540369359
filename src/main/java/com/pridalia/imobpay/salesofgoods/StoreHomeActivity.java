/*
 * Opens the main fragment screen straight on the store menu, value 2. It writes that value into
 * the Intent's showType extra before the parent's onCreate runs, then selects the same menu.
 */
package com.pridalia.imobpay.salesofgoods;

import android.os.Bundle;

import com.pridalia.imobpay.activity.MainFragmentActivity;

/**
 * 手机商城：主界面直接打开在“销售”页（StoreFragment：商品轮播、按店铺搜索商品、进入自己的店铺）
 */
public class StoreHomeActivity extends MainFragmentActivity {
	/** 主界面的“销售”菜单 */
	private static final int SHOW_STORE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 不让主界面先打开首页
		getIntent().putExtra("showType", SHOW_STORE);
		super.onCreate(savedInstanceState);
		SelectMenu(SHOW_STORE);
	}
}
