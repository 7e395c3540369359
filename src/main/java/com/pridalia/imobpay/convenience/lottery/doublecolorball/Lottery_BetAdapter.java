/*
 * Lists bets, showing for each row the bet text, type and bet count taken at the same position
 * from three parallel string lists that the constructor keeps by reference. Rows are recycled
 * through a ViewHolder, and the bet text is passed through LotteryUtils formatting before display.
 * A tap on a row's delete button hands that row's position to the delegate.
 */
package com.pridalia.imobpay.convenience.lottery.doublecolorball;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.convenience.lottery.LotteryUtils;

import java.util.ArrayList;

public class Lottery_BetAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<String> betcountArray;
	private ArrayList<String> typeArray;
	private ArrayList<String> betArray;
	
	public Delegate delegate;
	
	public interface Delegate
	{
		public void deletePressed(int index);
	}
	
	public Lottery_BetAdapter(Context _context,ArrayList<String> _betcountArray,ArrayList<String> _typeArray,ArrayList<String> _betArray)
	{
		mContext = _context;
		
		betcountArray = _betcountArray;
		typeArray = _typeArray;
		betArray = _betArray;
	}
	
	@Override
	public int getCount() {
		// The row count comes from betArray alone. The other two lists are read with a modulo, so
		// they must be non-empty but may be shorter.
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
	
	static class ViewHolder
	{
		int index;
		TextView bet_text;
		TextView type_text;
		TextView betcount_text;
		Button delete_bt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_list_bet_item,null);
			
			viewHolder = new ViewHolder();
			// Set only when the row is first inflated; a recycled row keeps the position it was
			// created for.
			viewHolder.index = position;
			viewHolder.bet_text = (TextView)convertView.findViewById(R.id.bet_text);
			viewHolder.type_text = (TextView)convertView.findViewById(R.id.type_text);
			viewHolder.betcount_text = (TextView)convertView.findViewById(R.id.betcount_text);
			viewHolder.delete_bt = (Button)convertView.findViewById(R.id.delete_bt);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The modulo wraps an index past a list's end: position 3 with a list of size 2 reads
		// index 1.
		String _bet = betArray.get(position % betArray.size());
		// A null or empty value leaves the text untouched, so a recycled row keeps the text of the
		// row it showed before.
		if(_bet != null && !_bet.isEmpty())
		{
			viewHolder.bet_text.setText(_bet);
			// Sets the raw text first, then replaces it with the formatted version of that same
			// text.
			viewHolder.bet_text.setText( LotteryUtils.formatBetInfoStrWithColor(viewHolder.bet_text.getText().toString()) );
		}
		
		String _type = typeArray.get(position % typeArray.size());
		if(_type != null && !_type.isEmpty())
		{
			viewHolder.type_text.setText(_type);
		}
		
		String _betcount = betcountArray.get(position % betcountArray.size());
		if(_betcount != null && !_betcount.isEmpty())
		{
			viewHolder.betcount_text.setText(_betcount);
		}
		
		// The position is stored as a string tag on each bind, so a recycled button reports the
		// row it now shows. The click handler parses it back into an int.
		viewHolder.delete_bt.setTag(position+"");
		viewHolder.delete_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(delegate != null)
				{
					String tag = v.getTag().toString();
					delegate.deletePressed(Integer.valueOf(tag));
				}
			}
		});
		
		return convertView;
	}
	
}
