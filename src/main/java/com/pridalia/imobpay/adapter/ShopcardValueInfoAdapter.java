/*
 * Feeds a list of QcoinInfo items to a list widget, showing each item's online name as a plain
 * text row. The row count and row text are read straight from the list the caller passed in.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridalia.imobpay.bean.QcoinInfo;

import java.util.ArrayList;

public class ShopcardValueInfoAdapter extends BaseAdapter {
	
	public ArrayList<QcoinInfo> adapter_list;
	Context context;

	public ShopcardValueInfoAdapter(Context context, ArrayList<QcoinInfo> list) {
		this.context = context;
		this.adapter_list = list;
	}

	@Override
	public int getCount() {
		return adapter_list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// Builds a new TextView on every call, with 20-pixel padding and 18sp text, labelled from
		// the item at this position.
		TextView tv = new TextView(context);
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(18f);
		tv.setText(adapter_list.get(position).getOnlinename());
		return tv;
	}

	
}
