/*
 * A compound view that inflates lottery_bet_item and adds its content_layout to itself at full
 * width. It exposes three text views for callers to fill in. Its only constructor takes an
 * AttributeSet, matching inflation from layout XML.
 */
package com.pridalia.imobpay.convenience.lottery.minelottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

public class Lottery_Bet_Item extends LinearLayout {
	
	/**
	 * Public so the owning screen can set each bet's code, type and count directly.
	 */
	public TextView code_text,type_text,count_text;
	
	public Lottery_Bet_Item(Context _context, AttributeSet attrs) {
		super(_context, attrs);

		setView(_context);
	}

	private void setView(Context _context) {
		View view = LayoutInflater.from(_context).inflate(R.layout.lottery_bet_item, null);
		LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(content_layout, lp);
		
		code_text = (TextView)view.findViewById(R.id.code_text);
		type_text = (TextView)view.findViewById(R.id.type_text);
		count_text = (TextView)view.findViewById(R.id.count_text);
	}
}
