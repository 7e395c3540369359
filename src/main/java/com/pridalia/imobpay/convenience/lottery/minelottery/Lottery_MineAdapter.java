/*
 * Backs the user's own lottery list. Six parallel lists, held by reference from the caller, give
 * each row its game icon, issue, date, amount, result status and prize amount, and the row count
 * follows lotteryIdArray. getView reuses recycled rows through a tag-stored ViewHolder. It
 * switches between a prize layout and a status layout according to the status code. A Delegate
 * interface declares a pay callback taking a row position.
 */
package com.pridalia.imobpay.convenience.lottery.minelottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

import java.util.ArrayList;

public class Lottery_MineAdapter extends BaseAdapter {
	
	private Context mContext;
	public Delegate delegate;
	private ArrayList<String> timesArray,lotteryIdArray,amountArray,statusArray,dateArray,awardamountArray;

	/**
	 * Callback contract receiving the row position of a pay action.
	 */
	public static interface Delegate{
		public abstract void payPressed(int _pos);
	}
	
	/**
	 * The argument order is lotteryId, times, date, amount, status, award amount, which differs
	 * from the field declaration order. Callers must pass their lists in exactly this sequence.
	 */
	public Lottery_MineAdapter(Context context, ArrayList<String> _lotteryIdArray, ArrayList<String> _timesArray, ArrayList<String> _dateArray,ArrayList<String> _amountArray,ArrayList<String> _statusArray,ArrayList<String> _awardamountArray) {
		this.mContext = context;
		timesArray = _timesArray;
		lotteryIdArray = _lotteryIdArray;
		amountArray = _amountArray;
		dateArray = _dateArray;
		statusArray = _statusArray;
		awardamountArray = _awardamountArray;
	}

	@Override
	public int getCount() {
		return lotteryIdArray.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_list_mine_item, null);
			viewHolder = new ViewHolder();
			viewHolder.index = position;
			viewHolder.type_img = (ImageView) convertView.findViewById(R.id.type_img);
			viewHolder.date_text = (TextView) convertView.findViewById(R.id.date_text);
			viewHolder.times_text = (TextView) convertView.findViewById(R.id.times_text);
			viewHolder.amount_text = (TextView) convertView.findViewById(R.id.amount_text);
			viewHolder.status_text = (TextView) convertView.findViewById(R.id.status_text);
			viewHolder.succeed_text = (TextView) convertView.findViewById(R.id.succeed_text);
			viewHolder.pay_bt = (Button) convertView.findViewById(R.id.pay_bt);
	
			viewHolder.succeed_layout = (RelativeLayout) convertView.findViewById(R.id.succeed_layout);
			viewHolder.status_layout = (RelativeLayout) convertView.findViewById(R.id.status_layout);
			viewHolder.pay_layout = (RelativeLayout) convertView.findViewById(R.id.pay_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every list is indexed modulo its own size, so the others may be shorter than
		// lotteryIdArray but must not be empty.
		String _lotteryId = lotteryIdArray.get(position % lotteryIdArray.size());
		if(_lotteryId != null && !_lotteryId.isEmpty()) {
			// Matches F001 and F3 case-insensitively. Any other id sets no background, so a
			// recycled row keeps its previous icon.
			if(_lotteryId.equalsIgnoreCase("F001"))
			{
				viewHolder.type_img.setBackgroundResource(R.drawable.lottery_index_unionlotto);
			} else if(_lotteryId.equalsIgnoreCase("F3")) {
				viewHolder.type_img.setBackgroundResource(R.drawable.lottery_index_3d);
			}
		}
		
		// Empty values here clear the text, so a recycled row shows no stale issue. The raw issue
		// is wrapped in the label here, whereas Lottery_RecordAdapter expects it pre-wrapped.
		String _times = timesArray.get(position % timesArray.size());
		if(_times != null && !_times.isEmpty()) {
			viewHolder.times_text.setText("第" + _times + "期");
		} else {
			viewHolder.times_text.setText("");
		}
		
		String _date = dateArray.get(position % dateArray.size());
		if(_date != null && !_date.isEmpty()) {
			viewHolder.date_text.setText(_date);
		} else {
			viewHolder.date_text.setText("");
		}
		
		String _amount = amountArray.get(position % amountArray.size());
		if(_amount != null && !_amount.isEmpty()) {
			// Parsed as an int and divided by 100 with integer division, so "1250" shows 12元. A
			// non-numeric value throws NumberFormatException.
			viewHolder.amount_text.setText(Integer.valueOf(_amount) / 100 + "元");
		} else {
			viewHolder.amount_text.setText("");
		}
		
		String _status = statusArray.get(position % statusArray.size());
		if(_status != null && !_status.isEmpty()) {
			// Codes 0, 2 and 9 show the status layout with a fixed message each; code 1 shows the
			// prize layout instead. Any other code, or an empty one, leaves both layouts and the
			// texts as the recycled row had them.
			if(_status.equalsIgnoreCase("0")) {
				viewHolder.succeed_layout.setVisibility(View.GONE);
				viewHolder.status_layout.setVisibility(View.VISIBLE);
				viewHolder.status_text.setText("未中奖");
			} else if(_status.equalsIgnoreCase("2")) {
				viewHolder.succeed_layout.setVisibility(View.GONE);
				viewHolder.status_layout.setVisibility(View.VISIBLE);
				viewHolder.status_text.setText("订单已失效");
			} else if(_status.equalsIgnoreCase("1")) {
				viewHolder.status_layout.setVisibility(View.GONE);
				viewHolder.succeed_layout.setVisibility(View.VISIBLE);
				// Read only for status 1. The prize amount is shown as stored, without the
				// division applied to the purchase amount.
				String _awardamt = awardamountArray.get(position % awardamountArray.size());
				viewHolder.succeed_text.setText("中奖" + _awardamt + "块");
			} else if(_status.equalsIgnoreCase("9")) {
				viewHolder.succeed_layout.setVisibility(View.GONE);
				viewHolder.status_layout.setVisibility(View.VISIBLE);
				viewHolder.status_text.setText("等待开奖");
			}
		}
		return convertView;
	}
	
	/**
	 * index records the position the row was first inflated for and is not updated when the row is
	 * reused.
	 */
	static class ViewHolder {
	    int index;
	    ImageView type_img;
		TextView date_text;
		TextView times_text;
		TextView amount_text;
		TextView status_text;
		TextView succeed_text;
		Button pay_bt;
		
		RelativeLayout succeed_layout;
		RelativeLayout status_layout;
		RelativeLayout pay_layout;
	}
	
}
