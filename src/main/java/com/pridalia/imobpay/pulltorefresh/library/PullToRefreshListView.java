/*
 * A ListView version of the pull-to-refresh base with a second pair of loading layouts inside the
 * list, as a header view and a footer view. When the adapter has data, onRefreshing retracts the
 * outer layout and shows the in-list layout instead, optionally scrolling the list to it. onReset
 * hides both in-list layouts before the base reset scrolls back.
 */
package com.pridalia.imobpay.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pridalia.imobpay.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.pridalia.imobpay.pulltorefresh.library.internal.LoadingLayout;

/**
 * 可下拉刷新的 ListView。
 * 列表里另有一个头部和一个尾部提示布局：刷新时（列表有数据）由它们显示“正在加载”，
 * 外层的提示布局收回，用户在刷新时仍可滚动列表。因为加了头部，列表项的 position 从 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/**
	 * Assigned in createRefreshableView, which runs from the base constructor; having no
	 * initializer, they keep that value after the subclass's field initialization.
	 */
	private LoadingLayout mHeaderLoadingView;
	private LoadingLayout mFooterLoadingView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);

		// 头部、尾部必须在设置适配器之前加入
		FrameLayout frame = new FrameLayout(context);
		mHeaderLoadingView = new LoadingLayout(context, Mode.PULL_FROM_START);
		frame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
				mHeaderLoadingView.getContentSize());
		mHeaderLoadingView.setVisibility(View.GONE);
		// Added with no data and as not selectable, so the header frame takes no item clicks.
		lv.addHeaderView(frame, null, false);

		FrameLayout footerFrame = new FrameLayout(context);
		mFooterLoadingView = new LoadingLayout(context, Mode.PULL_FROM_END);
		footerFrame.addView(mFooterLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
				mFooterLoadingView.getContentSize());
		mFooterLoadingView.setVisibility(View.GONE);
		lv.addFooterView(footerFrame, null, false);

		// Registering these lets getLoadingLayoutProxy change their texts as well.
		mLoadingLayouts.add(mHeaderLoadingView);
		mLoadingLayouts.add(mFooterLoadingView);
		return lv;
	}

	@Override
	protected void onRefreshing(boolean doScroll) {
		ListAdapter adapter = mRefreshableView.getAdapter();
		// With no items, the outer layout shows the refresh as in the base class.
		if (adapter == null || adapter.isEmpty()) {
			super.onRefreshing(doScroll);
			return;
		}
		// 有数据时外层提示布局收回，由列表里的提示布局显示刷新状态
		super.onRefreshing(false);
		final LoadingLayout listViewLoadingView;
		final int selection;
		if (getCurrentMode() == Mode.PULL_FROM_END) {
			listViewLoadingView = mFooterLoadingView;
			mHeaderLoadingView.setVisibility(View.GONE);
			// The count includes the header and footer views, so count - 1 is the footer frame and
			// position 0 is the header frame.
			selection = mRefreshableView.getCount() - 1;
		} else {
			listViewLoadingView = mHeaderLoadingView;
			mFooterLoadingView.setVisibility(View.GONE);
			selection = 0;
		}
		listViewLoadingView.setVisibility(View.VISIBLE);
		listViewLoadingView.refreshing();
		if (doScroll) {
			mRefreshableView.setSelection(selection);
		}
		// Brings the outer layout back to zero whether or not it was pulled out.
		smoothScrollTo(0, null);
	}

	@Override
	protected void onReset() {
		mHeaderLoadingView.reset();
		mHeaderLoadingView.setVisibility(View.GONE);
		mFooterLoadingView.reset();
		mFooterLoadingView.setVisibility(View.GONE);
		super.onReset();
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
