/*
 * Binds each Param to a key-value row. The color used for amount values is picked once, in the
 * constructor, from the flag passed in.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.Param;

import java.util.ArrayList;

/**
 * 交易详情的各项：左边是项目名（Param 的 key），右边是内容（Param 的 value）；
 * 金额（以￥开头的内容）按明细类别着色：income 收入、expend 支出、con 便民、draw 提款
 */
public class DetaileAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Param> list;
	private int moneyColor;

	public DetaileAdapter(Context context, ArrayList<Param> list, String flag) {
		this.context = context;
		this.list = list;
		// Any other flag, including null, keeps text_a, so amounts then look like other values.
		int colorId = R.color.text_a;
		if ("income".equals(flag)) {
			colorId = R.color.income;
		} else if ("expend".equals(flag)) {
			colorId = R.color.expenses;
		} else if ("con".equals(flag)) {
			colorId = R.color.con;
		} else if ("draw".equals(flag)) {
			colorId = R.color.draw;
		}
		// Resolved once here; getView reuses it for every amount row.
		moneyColor = context.getResources().getColor(colorId);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found once per inflated row and kept in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.usercenter_transaction_details_item, null);
			holder.tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String value = list.get(position).getValue();
		holder.tv_key.setText(list.get(position).getKey());
		holder.tv_value.setText(value);
		// Only values starting with the full-width ￥ count as amounts, e.g. "￥12.00" uses
		// moneyColor while "12.00" uses text_a. Both branches set a color so a recycled row does
		// not keep the amount color.
		if (value != null && value.startsWith("￥")) {
			holder.tv_value.setTextColor(moneyColor);
		} else {
			holder.tv_value.setTextColor(context.getResources().getColor(R.color.text_a));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_key;
		TextView tv_value;
	}
}
