/*
 * Backs the draw-history list. Each row shows an issue label from one list and a colour-formatted
 * number string from a second list. Both lists are held by reference from the caller, which
 * appends to them and calls notifyDataSetChanged, so each getView call reads their current
 * contents.
 */
package com.pridalia.imobpay.convenience.lottery.lobby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.convenience.lottery.LotteryUtils;

import java.util.ArrayList;

public class Lottery_RecordAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * These are the caller's own list instances, assigned in the constructor. The row count
	 * follows betArray only.
	 */
	private ArrayList<String> timesArray,betArray;

	
	public Lottery_RecordAdapter(Context context, ArrayList<String> _timesArray, ArrayList<String> _betArray) {
		this.mContext = context;
		timesArray = _timesArray;
		betArray = _betArray;
	}

	@Override
	public int getCount() {
		return betArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The ViewHolder is reused through the view tag. The position is taken modulo each list's
	 * size, so a shorter timesArray repeats its entries: with 3 times and 5 bets, row 4 reads
	 * times index 4 % 3 = 1.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_list_record_item, null);
			viewHolder = new ViewHolder();
			viewHolder.index = position;
			viewHolder.times_text = (TextView) convertView.findViewById(R.id.times_text);
			viewHolder.bet_text = (TextView) convertView.findViewById(R.id.bet_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String _times = timesArray.get(position % timesArray.size());
		// A null or empty value skips setText, so the row keeps whatever text the recycled view
		// last showed.
		if(_times != null && !_times.isEmpty()) {
			viewHolder.times_text.setText(_times);
		}
		String _bet = betArray.get(position % betArray.size());
		if(_bet != null && !_bet.isEmpty()) {
			viewHolder.bet_text.setText(LotteryUtils.formatBetInfoStrWithColor(_bet));
		}
		return convertView;
	}
	
	static class ViewHolder {
	    int index;
		TextView times_text;
		TextView bet_text;
	}
	
}
