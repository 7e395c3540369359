/*
 * Shows each CityInfo's city name as a plain TextView row.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridalia.imobpay.bean.CityInfo;

import java.util.ArrayList;

/**
 * 城市选择列表
 */
public class CityInfoAdapter extends BaseAdapter {
	Context context;
	/**
	 * Public, so callers can swap or edit it and then notify the adapter.
	 */
	public ArrayList<CityInfo> adapter_list;

	public CityInfoAdapter(Context context, ArrayList<CityInfo> list) {
		this.context = context;
		this.adapter_list = list;
	}

	@Override
	public int getCount() {
		return adapter_list.size();
	}

	@Override
	public Object getItem(int position) {
		return adapter_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored, so rows are never
		// recycled; padding is 20 px per side and text size is 18 sp.
		TextView tv = new TextView(context);
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(18);
		tv.setText(adapter_list.get(position).getCityName());
		return tv;
	}

}
