/*
 * Wraps a GridView in the pull-to-refresh base and forwards adapter and item-click settings to it.
 * The inner grid sends setEmptyView to the outer class, which puts the empty view in the wrapper
 * and then calls setEmptyViewInternal to reach GridView's own handling.
 */
package com.pridalia.imobpay.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.pridalia.imobpay.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新/上拉加载的 GridView
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new InternalGridView(context, attrs);
		gv.setId(android.R.id.list);
		return gv;
	}

	/** 给内部的 GridView 设置适配器 */
	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	/** 给内部的 GridView 设置点击监听 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Routing through the outer class keeps the empty view inside the pull wrapper.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
