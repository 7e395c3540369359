/*
 * Binds an ArrayList of MenuInfo to grid cells built from convenience_grid_item, caching child
 * views in a ViewHolder tag so recycled cells skip the lookups. Each bind sets the cell width to a
 * third of the parent width less a 40dp margin and lets the height wrap its content. It then
 * applies the entry's image, link name and cell background.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.tools.UnitTransformUtil;

import java.util.ArrayList;

public class MenusAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuInfo> list;

	public MenusAdapter(Context context, ArrayList<MenuInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflation looks up child views; recycled cells take the holder from their
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.convenience_grid_item, null);
			holder.menuiv = (ImageView)convertView.findViewById(R.id.menu_iv);
			holder.menutv = (TextView)convertView.findViewById(R.id.menu_tv);
			holder.menulayout = (LinearLayout)convertView.findViewById(R.id.menulayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Example: a 1080 px parent with 40dp converting to 120 px gives (1080 - 120) / 3 = 320 px
		// wide cells; the height is left to the content instead of being fixed.
		int screenwidth = parent.getWidth() - UnitTransformUtil.dip2px(context, 40);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(screenwidth / 3, AbsListView.LayoutParams.WRAP_CONTENT);
		holder.menulayout.setLayoutParams(p);
		// The entry's image id is applied as the icon's background, not as its image source.
		holder.menuiv.setBackgroundResource(list.get(position).getImgid());
		holder.menutv.setText(list.get(position).getLinkname());
		holder.menulayout.setBackgroundResource(list.get(position).getBackgroundid());
		return convertView;
	}

	class ViewHolder {
		LinearLayout menulayout;
		ImageView menuiv;
		TextView menutv;
	}

}
