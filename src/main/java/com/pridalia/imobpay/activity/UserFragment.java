/*
 * Acts as a tab that opens the wallet screen and immediately switches the host back to menu 1. It
 * also routes the results that the host passes in through send.
 */
package com.pridalia.imobpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.usercenter.UserCenterActivity;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;

/**
 * 我的钱包（底部菜单3）：钱包的界面和全部逻辑（头像、余额、提现、公告、认证、退出）都在
 * UserCenterActivity，选中本页时打开它，并把主界面切回首页，从钱包返回时看到的是首页。
 * 钱包不以 startActivityForResult 打开：退出登录时钱包返回 8886，主界面收到 8886 会自己关闭
 */
public class UserFragment extends Fragment {
	/**
	 * Set by every onCreate, so getInstance returns the most recently created fragment.
	 */
	private static UserFragment thisInstance = null;
	final int CAN_WITHDRAW = 14;
	final int CAN_NOT_WITHDRAW = 15;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisInstance = this;
		// 界面重建时钱包还开着，不再重复打开
		if (savedInstanceState == null) {
			showUserCenter();
		}
	}

	private void showUserCenter() {
		startActivity(new Intent(getActivity(), UserCenterActivity.class));
		((MainFragmentActivity) getActivity()).SelectMenu(1);
	}

	/**
	 * 获取当前页面的引用
	 */
	public UserFragment getInstance() {
		return thisInstance;
	}

	/**
	 * 主界面替钱包发的请求的结果：能否提现的结果打开提现列表，
	 * 其他结果（余额、头像、积分）由钱包界面打开时自己重新读取，这里重新打开钱包
	 */
	public void send(int actiontype, PridaLiaResult pridaliaResult) {
		// Both withdraw codes, 14 and 15, open the withdraw list; any other code reopens the
		// wallet.
		if (actiontype == CAN_WITHDRAW || actiontype == CAN_NOT_WITHDRAW) {
			startActivity(new Intent(getActivity(), WithdrawListActivity.class));
		} else {
			showUserCenter();
		}
	}
}
