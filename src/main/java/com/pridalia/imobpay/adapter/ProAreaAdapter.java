/*
 * Presents the CityBean entries of one province as text rows of their names. Every getView call
 * creates a new TextView, and getItem and getItemId return null and 0.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridalia.imobpay.bean.CityListBean;

import java.util.ArrayList;

public class ProAreaAdapter extends BaseAdapter {
	Context context;
	/**
	 * Read by position to find the chosen city, since getItem gives nothing back.
	 */
	public ArrayList<CityListBean.ProvinceBean.CityBean> adapter_list;

	public ProAreaAdapter(Context context, ArrayList<CityListBean.ProvinceBean.CityBean> list) {
		this.context = context;
		this.adapter_list = list;
	}

	@Override
	public int getCount() {
		return adapter_list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);
		// 20 px padding on all sides; the size 18 is read as sp.
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(18);
		tv.setText(adapter_list.get(position).getName());
		return tv;
	}
}
