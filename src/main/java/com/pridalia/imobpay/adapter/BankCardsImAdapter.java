/*
 * Reuses the parent's row binding and only swaps the bound label for a different string resource,
 * which the parent getView requests for cards with flagInfo "01".
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.BankCardInfo;

import java.util.ArrayList;

/**
 * 即时取账户列表：与提现账户列表相同，已绑定的卡标记为即时取到账卡
 */
public class BankCardsImAdapter extends BankCardsAdapter {

	public BankCardsImAdapter(Context context, ArrayList<BankCardInfo> cardInfoList) {
		super(context, cardInfoList);
	}

	@Override
	protected String boundLabel() {
		return context.getString(R.string.mo_bankcard_bound_im);
	}
}
