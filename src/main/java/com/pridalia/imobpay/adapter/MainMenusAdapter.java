/*
 * Binds a linked list of MenuInfo entries to a grid of menu cells, reusing inflated cells through
 * a ViewHolder kept in each view's tag. Every bind sizes the cell from the parent's current
 * dimensions so that three cells fit across and two rows fit down. It then fills the background,
 * the transparent icon and the label from the entry at that position.
 */
package com.pridalia.imobpay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.tools.UnitTransformUtil;

import java.util.LinkedList;

public class MainMenusAdapter extends BaseAdapter {

	private Context context;
	private LinkedList<MenuInfo> list;

	public MainMenusAdapter(Context context, LinkedList<MenuInfo> list) {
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled cell, so the layout is inflated and its
		// children are looked up once; otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_menu_item, null);
			holder.menuIv = (ImageView)convertView.findViewById(R.id.menu_iv);
			holder.menuDelIv = (ImageView)convertView.findViewById(R.id.menu_iv_del);
			holder.menutv = (TextView)convertView.findViewById(R.id.menu_tv);
			holder.menulayout = (LinearLayout)convertView.findViewById(R.id.menulayout);
			holder.item_layout = (FrameLayout)convertView.findViewById(R.id.menu_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Example: for a 1080 by 700 px parent, if dip2px gives 120 for 40dp and 30 for 10dp, the
		// cell is (1080 - 120) / 3 = 320 px wide and (700 - 30) / 2 = 335 px high.
		int screenwidth = parent.getWidth() - UnitTransformUtil.dip2px(context, 40);
		int screeHeight = parent.getHeight() - UnitTransformUtil.dip2px(context, 10);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(screenwidth / 3, screeHeight / 2);
		holder.menulayout.setLayoutParams(p);
		holder.menulayout.setBackgroundResource(list.get(position).getBackgroundid());
		holder.menuIv.setImageResource(list.get(position).getTransparentIcoid());
		// The delete icon is set to GONE on every bind, so a recycled cell never keeps it shown.
		holder.menuDelIv.setVisibility(View.GONE);
		holder.menutv.setText(list.get(position).getLinkname());
		return convertView;
	}

	class ViewHolder {
		LinearLayout menulayout;
		ImageView menuIv;
		ImageView menuDelIv;
		TextView menutv;
		FrameLayout item_layout;
	}

}
