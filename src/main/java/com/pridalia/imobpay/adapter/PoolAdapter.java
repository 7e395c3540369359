/*
 * Shows the numbers 1 through count as cells inflated from lott_pool_item, each with a two-digit
 * label. A cell whose number is in selectedNums gets selectedResId as its background. Every other
 * cell gets the red or blue normal background, which the constructor picks once from type.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

import java.util.List;

/**
 * 选号池（双色球的红球池/蓝球池）：显示1到count的号码，
 * 已选中的号码（selectedNums中有的）用选中的背景，其它用未选中的背景
 */
public class PoolAdapter extends BaseAdapter {
	/** 蓝球池的类型值（其它值为红球池） */
	private static final int TYPE_BLUE = 1;

	private Context context;
	private int count;// 号码个数
	/**
	 * This list is read again on every getView, so the caller can change it and refresh the
	 * adapter. Null means nothing is selected.
	 */
	private List<Integer> selectedNums;// 已选中的号码（从1开始）
	private int selectedResId;// 选中时的背景
	private int normalResId;// 未选中时的背景

	public PoolAdapter(Context context, int count, List<Integer> selectedNums,
			int selectedResId, int type) {
		this.context = context;
		this.count = count;
		this.selectedNums = selectedNums;
		this.selectedResId = selectedResId;
		// Any type other than TYPE_BLUE, including 0, falls through to the red background.
		if (type == TYPE_BLUE) {
			normalResId = R.drawable.lottery_select_blue;
		} else {
			normalResId = R.drawable.lottery_select_red;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// The item is the number shown, not the position: position 0 gives 1.
		return position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lott_pool_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.pool_num_tv);
		int num = position + 1;
		// Numbers below 10 get a leading zero: 7 shows as "07" and 12 as "12".
		tv.setText(num < 10 ? "0" + num : String.valueOf(num));
		// The background is set on every call, recycled cells included, so a reused cell never
		// keeps the last number's state. contains boxes num and matches by equals.
		if (selectedNums != null && selectedNums.contains(num)) {
			convertView.setBackgroundResource(selectedResId);
		} else {
			convertView.setBackgroundResource(normalResId);
		}
		return convertView;
	}
}
