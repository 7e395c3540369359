/*
 * Binds each bank entry to a recycled row through a ViewHolder, showing the BanksUtils icon for
 * its bank id and its full bank name.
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

import java.util.ArrayList;

/**
 * 开户银行（总行）选择列表：银行图标和名称
 */
public class BanksAdapter extends BaseAdapter {
	Context context;
	ArrayList<BankCardInfo> bankList;

	public BanksAdapter(Context context, ArrayList<BankCardInfo> bankList) {
		this.context = context;
		this.bankList = bankList;
	}

	@Override
	public int getCount() {
		// The list is used by reference, so size changes show after the owner calls
		// notifyDataSetChanged.
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A holder is created only with a newly inflated row and stored as its tag.
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.usercenter_addbankinfo_bank_item, null);
			holder.bankIco = (ImageView) convertView.findViewById(R.id.bankIco);
			holder.bankname = (TextView) convertView.findViewById(R.id.bankname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BankCardInfo bank = bankList.get(position);
		// The icon is chosen by bank id alone.
		holder.bankIco.setImageResource(BanksUtils.selectIcoid(bank.getBankId()));
		// Shows the name as given, without the short-name lookup used in the card lists.
		holder.bankname.setText(bank.getBankName());
		return convertView;
	}

	class ViewHolder {
		ImageView bankIco;
		TextView bankname;
	}
}
