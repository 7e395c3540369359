/*
 * Row view for one received share. It inflates redenvelope_list_item, moves its content_layout
 * into itself at full width, and exposes three text views that callers fill directly.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

public class Redevenlope_List_Item extends RelativeLayout{

	public TextView minename_text;
	public TextView amount_text;
	public TextView date_text;
	
	public Redevenlope_List_Item(Context _context, AttributeSet attrs) {
		super(_context, attrs);
		
		setView(_context);
	}
	
	private void setView(Context _context){
		// Inflated with no parent, so the layout parameters come from lp below rather than from
		// the XML.
		View view = LayoutInflater.from(_context).inflate(R.layout.redenvelope_list_item, null);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.content_layout);		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(layout, lp);
		
		// Found once in the constructor, so the public fields are ready as soon as the row is
		// created.
		minename_text = (TextView) view.findViewById(R.id.minename_text);
		amount_text = (TextView) view.findViewById(R.id.amount_text);
		date_text = (TextView) view.findViewById(R.id.date_text);
	}
}
