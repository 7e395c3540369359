/*
 * Binds parallel string lists of amounts, times, status codes and transfer-out types to the rows
 * of a transaction list, with the public tabIndex choosing which of two row layouts is filled. The
 * caller sets tabIndex before the list draws. Values below 2 use the first layout, with action and
 * status labels; 2 and above use the second, with just an amount and a time. getView reuses rows
 * through a ViewHolder kept in the view tag.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

import java.util.ArrayList;

public class Treasure_Adapter extends BaseAdapter {
	private Context		 		mContext;
	private ArrayList<String>	amountArray;
	private ArrayList<String>	timeArray;
	private ArrayList<String>	dscrpArray;
	private ArrayList<String>	outtypeArray;
	/**
	 * 0 shows transfer-in rows, 1 shows transfer-out rows, and 2 or more shows the compact layout;
	 * it is read again on every getView call.
	 */
	public int					tabIndex;
	
	public Treasure_Adapter(Context _mContext, ArrayList<String> _amountArray, ArrayList<String> _timeArray,
			ArrayList<String> _dscrpArray,ArrayList<String> _outtypeArray)
	{
		this.mContext = _mContext;
		this.amountArray = _amountArray;
		this.timeArray = _timeArray;
		this.dscrpArray = _dscrpArray;
		this.outtypeArray = _outtypeArray;
	}
	
	@Override
	public int getCount() {
		// The row count comes from the amount list alone; the other lists are read modulo their
		// own size.
		return this.amountArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			// Inflating happens only when no recycled row is passed in; a recycled row brings its
			// holder back through getTag, so the findViewById lookups run once per row view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.treasure_list_item, null);
			holder = new ViewHolder();
			
			holder.index = position;
			holder.detail1_layout = (LinearLayout)convertView.findViewById(R.id.detail1_layout);
			holder.detail2_layout = (LinearLayout)convertView.findViewById(R.id.detail2_layout);
			holder.action_text  = (TextView)convertView.findViewById(R.id.action_text);
			holder.status_text = (TextView)convertView.findViewById(R.id.status_text);
			holder.amount_up_text = (TextView)convertView.findViewById(R.id.amount_up_text);
			holder.time_down_text = (TextView)convertView.findViewById(R.id.time_down_text);
			holder.amount_left_text = (TextView)convertView.findViewById(R.id.amount_left_text);
			holder.time_right_text = (TextView)convertView.findViewById(R.id.time_right_text);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();
		
		// The modulo wraps shorter lists: with 5 amounts and 2 times, row 3 reads time index 1.
		// Each list must be non-empty here, because a zero size makes the modulo throw
		// ArithmeticException.
		String _amount = amountArray.get(position%amountArray.size());
		String _date = timeArray.get(position%timeArray.size());
		String _dscrp = dscrpArray.get(position%dscrpArray.size());
		
		// Both layouts are set visible or gone on every bind because a recycled row may last have
		// shown the other layout.
		if(tabIndex < 2)
		{
			holder.detail1_layout.setVisibility(View.VISIBLE);
			holder.detail2_layout.setVisibility(View.GONE);
			
			if(_amount != null && !_amount.isEmpty())
			{
				holder.amount_up_text.setText(_amount);
				// Tab 0 labels the row as a transfer in, with one color. Tab 1 uses another color
				// and picks the transfer-out label from the out type: "1" means quick, and
				// anything else, null included, means normal.
				if(tabIndex == 0)
				{
					holder.amount_up_text.setTextColor(Color.parseColor("#e7604a"));
					holder.action_text.setText("转入");
				}
				else
				{
					holder.amount_up_text.setTextColor(Color.parseColor("#1abc9c"));
					String outType = outtypeArray.get(position%outtypeArray.size());
					if(outType != null && outType.equalsIgnoreCase("1"))
						holder.action_text.setText("转出（快速转出）");
					else
						holder.action_text.setText("转出（普通转出）");
				}
			}
			else
			{
				// Empty text is set explicitly so a recycled row never keeps the previous row's
				// values.
				holder.amount_up_text.setText("");
				holder.action_text.setText("");
			}
			if(_date != null && !_date.isEmpty())
				holder.time_down_text.setText(_date);
			else
				holder.time_down_text.setText("");
			
			// Status "0" shows the in-progress label; any other value, null included, shows
			// success for the current tab.
			if(_dscrp != null && _dscrp.equalsIgnoreCase("0"))
				holder.status_text.setText("处理中");
			else
			{
				if(tabIndex == 0)
					holder.status_text.setText("转入成功");
				else
					holder.status_text.setText("转出成功");
			}
		}
		else
		{
			holder.detail1_layout.setVisibility(View.GONE);
			holder.detail2_layout.setVisibility(View.VISIBLE);
			
			if(_amount != null && !_amount.isEmpty())
			{
				// In the compact layout, an in-progress row appends the in-progress marker to the
				// amount instead of using a separate status label.
				if(_dscrp != null && _dscrp.equalsIgnoreCase("0"))
					_amount += "（处理中）";
				holder.amount_left_text.setText(_amount);
				holder.amount_left_text.setTextColor(Color.parseColor("#e7604a"));
			}
			else
				holder.amount_left_text.setText("");
			if(_date != null && !_date.isEmpty())
				holder.time_right_text.setText(_date);
			else
				holder.time_right_text.setText("");
		}
		
		return convertView;
	}
	
	static class ViewHolder
	{
		int				index;
		LinearLayout 	detail1_layout;
		LinearLayout 	detail2_layout;
		TextView		action_text;
		TextView		status_text;
		TextView		amount_up_text;
		TextView		time_down_text;
		TextView		amount_left_text;
		TextView		time_right_text;
	}

}
