/*
 * Supplies rows for a list or grid from a linked list of MenuInfo entries. Each row is inflated
 * from main_more_item and filled with the entry's image resource and link name. A new row stores a
 * ViewHolder in its tag, so a recycled row skips the findViewById lookups.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.MenuInfo;

import java.util.LinkedList;

/**
 * “更多”界面的菜单列表：每行一个图标（MenuInfo 的 imgid）和菜单名
 */
public class MainMenusMoreAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is the caller's own list, not a copy, so its changes appear after notifyDataSetChanged.
	 * LinkedList.get walks the nodes, so each lookup costs time in proportion to position.
	 */
	private LinkedList<MenuInfo> list;

	public MainMenusMoreAdapter(Context context, LinkedList<MenuInfo> list) {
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
		// The position doubles as the id, so ids shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_more_item, null);
			holder.menuIv = (ImageView) convertView.findViewById(R.id.menu_iv);
			holder.menutv = (TextView) convertView.findViewById(R.id.menu_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menuIv.setImageResource(list.get(position).getImgid());
		holder.menutv.setText(list.get(position).getLinkname());
		return convertView;
	}

	class ViewHolder {
		ImageView menuIv;
		TextView menutv;
	}
}
