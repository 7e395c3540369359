/*
 * Fills a grid with 16 numbered buttons, labelled 1 to 16, and hands each pressed Button to an
 * optional Delegate. The adapter keeps no selection data of its own. A button's tag is set to "0"
 * only when its view is first inflated, so a recycled view keeps whatever tag the press handler
 * left on it.
 */
package com.pridalia.imobpay.convenience.lottery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;

public class BlueBall_GridAdapter extends BaseAdapter {

	Activity context;
	public Delegate delegate;// 所用到的代理
	
	
	public BlueBall_GridAdapter(Activity context) {
		this.context = context;	
	}
	@Override
	public int getCount() {
		// The count is fixed. getItem and getItemId return placeholders because the label derived
		// from position is the only per-item data.
		return 16;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = context.getLayoutInflater().inflate(R.layout.lottery_item_blueball, null);
			holder = new ViewHolder();
			holder.ball_bt = (Button) convertView.findViewById(R.id.blueball_bt);
			holder.ball_bt.setTag("0");//记录按钮选中状态 0 未选中 1 选中
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ball_bt.setText(""+(position+1));
		
		holder.ball_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delegate is read at click time, so a delegate assigned after the grid is bound
				// still receives presses.
				if(delegate != null){
					delegate.blueBallPressed((Button) v);
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		Button ball_bt;
	}
	
	
	
	
	public interface Delegate{
		public void blueBallPressed(Button bt);
	}

}
