/*
 * Fills transaction-detail rows from a list of TransactionDetailsInfo, showing each entry's
 * description, amount, time and state. The amount is coloured with the colour handed to the
 * constructor. A new row is inflated on every getView call, so the convertView passed in is never
 * reused.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.TransactionDetailsInfo;

import java.util.ArrayList;

public class PaymentDetailsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TransactionDetailsInfo> list;
	/**
	 * A colour resource id, not a colour value, because getView resolves it through
	 * getResources().getColor.
	 */
	private int textcolor;

	public PaymentDetailsAdapter(Context context, ArrayList<TransactionDetailsInfo> list, int textcolor) {
		this.context = context;
		this.list = list;
		this.textcolor = textcolor;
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
		// Inflating with a null parent means the inflater does not apply the layout parameters
		// declared on the row's root element.
		convertView = LayoutInflater.from(context).inflate(R.layout.usercenter_details_item, null);
		TextView tv_shouming = (TextView)convertView.findViewById(R.id.tv_shouming);
		TextView tv_money = (TextView)convertView.findViewById(R.id.tv_money);
		TextView tv_time = (TextView)convertView.findViewById(R.id.tv_time);
		TextView tv_state = (TextView)convertView.findViewById(R.id.tv_state);
		tv_shouming.setText(list.get(position).getShouming());
		tv_money.setText(list.get(position).getMoney());
		// Every row's amount gets the same colour, so the colour cannot vary per entry.
		tv_money.setTextColor(context.getResources().getColor(textcolor));
		tv_time.setText(list.get(position).getTime());
		tv_state.setText(list.get(position).getState());
		return convertView;
	}

}
