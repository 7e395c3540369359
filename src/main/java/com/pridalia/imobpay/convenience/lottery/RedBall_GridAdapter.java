/*
 * Supplies a grid with 33 ball buttons labelled 1 to 33. Each button is inflated once and cached
 * in a holder on the row view. Every press goes to an optional delegate, which receives the
 * pressed button itself.
 */
package com.pridalia.imobpay.convenience.lottery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;

public class RedBall_GridAdapter extends BaseAdapter {
	
	public Delegate delegate;
	Activity context;

	public RedBall_GridAdapter(Activity _context)
	{
		context = _context;
	}
	
	public interface Delegate
	{
		public void redBallPressed(Button redBall_Bt);
	}
	
	@Override
	public int getCount() {
		// Fixed at 33 cells: positions 0 to 32 become labels 1 to 33 in getView, since getItem and
		// getItemId carry no data.
		return 33;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder{
		Button ball_bt;
	}
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		
		RedBall_GridAdapter.ViewHolder holder;
		if(convertView == null){
			convertView = context.getLayoutInflater().inflate(
					R.layout.lottery_item_redball, null);
			holder = new ViewHolder();
			holder.ball_bt = (Button)convertView.findViewById(R.id.redball_bt);
			// The tag starts as "0" only when a button is first inflated; a recycled button keeps
			// whatever tag it carried before.
			holder.ball_bt.setTag("0");
			convertView.setTag(holder);
		}else{
			holder = (RedBall_GridAdapter.ViewHolder)convertView.getTag();
		}
		
		holder.ball_bt.setText(String.valueOf(position+1));
		holder.ball_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// With no delegate set, a press does nothing.
				if(delegate != null)
				{
					delegate.redBallPressed((Button) v);
				}
			}
		});
		
		return convertView;
		
	}
	

}
