/*
 * Lets a ViewPager reuse pages. instantiateItem passes getView a page taken from the recycled
 * queue and adds the returned view to the container. destroyItem removes the page and queues it
 * for reuse. The page View itself serves as the key object, so isViewFromObject compares by
 * identity.
 */
package com.pridalia.imobpay.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

/**
 * 可复用页面的 PagerAdapter：子类只需像 BaseAdapter 一样实现 getView，
 * 滑出屏幕被移除的页面放进回收队列，下次生成页面时作为 convertView 交给 getView
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** 已移除、可再用的页面 */
	private final LinkedList<View> recycledViews = new LinkedList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// poll returns null when the queue is empty, and getView must then build a new page.
		View view = getView(position, recycledViews.poll(), container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 生成第 position 页的 View
	 * 
	 * @param convertView
	 *            可复用的旧页面，没有时为 null
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}
