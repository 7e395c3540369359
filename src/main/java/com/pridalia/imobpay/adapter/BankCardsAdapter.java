/*
 * Binds each BankCardInfo to a recycled row through a ViewHolder. The icon and short name come
 * from BanksUtils by bank id, and StringUnit masks the card number and holder name. The bound
 * label's text comes from boundLabel, which subclasses replace.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;

/**
 * 提现（转账）账户列表：银行图标、简称、加密的卡号和户名，已绑定的卡（flagInfo 为 01）显示绑定标记
 */
public class BankCardsAdapter extends BaseAdapter {
	Context context;
	ArrayList<BankCardInfo> cardInfoList;

	public BankCardsAdapter(Context context, ArrayList<BankCardInfo> cardInfoList) {
		this.context = context;
		this.cardInfoList = cardInfoList;
	}

	@Override
	public int getCount() {
		return cardInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return cardInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in its tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.usercenter_withdraw_bankcard_item, null);
			holder.bankIco = (ImageView) convertView.findViewById(R.id.bankIco);
			holder.bankName = (TextView) convertView.findViewById(R.id.bankName);
			holder.bankcardNo = (TextView) convertView.findViewById(R.id.bankcardNo);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.tv_bound = (TextView) convertView.findViewById(R.id.tv_bound);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankCardInfo card = cardInfoList.get(position);
		holder.bankIco.setImageResource(BanksUtils.selectIcoid(card.getBankId()));
		// The stored bank name is passed along with the id for the short-name lookup.
		holder.bankName.setText(BanksUtils.selectshortname(card.getBankId(), card.getBankName()));
		holder.bankcardNo.setText(StringUnit.cardJiaMi(card.getAccountNo()));
		holder.username.setText(StringUnit.realNameJiaMi(card.getName()));
		// Only flagInfo "01" shows the label; visibility is set in both branches so a recycled row
		// does not keep a previous card's label.
		if ("01".equals(card.getFlagInfo())) {
			holder.tv_bound.setText(boundLabel());
			holder.tv_bound.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bound.setVisibility(View.GONE);
		}
		return convertView;
	}

	/** 已绑定的卡的标记文字 */
	protected String boundLabel() {
		return context.getString(R.string.mo_bankcard_bound_withdraw);
	}

	/**
	 * Holds the five views of one row; one instance lives in each row's tag.
	 */
	class ViewHolder {
		ImageView bankIco;
		TextView bankName;
		TextView bankcardNo;
		TextView username;
		TextView tv_bound;
	}
}
