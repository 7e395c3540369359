/*
 * Binds each AddressBean to a row showing the contact name, phone, a space-separated address and a
 * default-address label.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.AddressBean;

import java.util.ArrayList;

/**
 * 收货地址列表
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AddressBean> list;

	public AddressAdapter(Context context, ArrayList<AddressBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is used by reference and must not be null.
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
		if (convertView == null) {
			// Recycled rows are reused, but the four views are looked up again on every call.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_address, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
		TextView tv_address = (TextView) convertView.findViewById(R.id.tv_address);
		TextView tv_default = (TextView) convertView.findViewById(R.id.tv_default);
		AddressBean bean = list.get(position);
		tv_name.setText(bean.getContactName());
		tv_phone.setText(bean.getContactPhone());
		// 地址按 省|市|区|详细地址 保存，显示时用空格分开
		String address = bean.getAddress() == null ? "" : bean.getAddress();
		// Example: "A|B||C 5" becomes "A B  C 5" and then "A B C 5", because runs of spaces
		// collapse to one.
		tv_address.setText(address.replace("|", " ").replaceAll(" +", " "));
		// status 为 1 的是默认地址
		tv_default.setVisibility("1".equals(bean.getStatus()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

}
