/*
 * Adds list-specific edge detection and a last-item callback to the pull-to-refresh base. The
 * constructor makes this class the wrapped list's scroll listener. onScroll records whether the
 * end of the list is in view, and onScrollStateChanged reports it once scrolling stops.
 * isReadyForPullStart and isReadyForPullEnd answer the base class's touch handling, and
 * setEmptyView moves the empty view into the base wrapper.
 */
package com.pridalia.imobpay.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.pridalia.imobpay.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * 列表类控件（ListView、GridView）的下拉刷新：判断是否到顶/到底，以及滑到最后一项的回调
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements OnScrollListener {

	private boolean mLastItemVisible;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A list holds one scroll listener, so setting another on the list replaces this one and
		// ends the last-item callback.
		mRefreshableView.setOnScrollListener(this);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLastItemVisibleListener != null) {
			// Tracked only while a listener is set. Example: 20 items, first visible 15, 4 visible
			// gives 19 >= 19, so the flag is set.
			mLastItemVisible = (totalItemCount > 0)
					&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		// Reported when scrolling reaches idle, so a fling ending at the bottom fires once rather
		// than on every frame.
		if (state == OnScrollListener.SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null
				&& mLastItemVisible) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}

	/**
	 * 空视图放进刷新控件的容器里，随列表一起拉动；由内部列表的 setEmptyView 转来
	 */
	void setEmptyView(View newEmptyView) {
		FrameLayout refreshableViewWrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			refreshableViewWrapper.removeView(mEmptyView);
		}
		// A view has only one parent, so it is detached first and then added full-size to the
		// wrapper, drawn over the list.
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}
			refreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// The internal lists forward setEmptyView back to this method; setEmptyViewInternal
		// reaches the list's own behaviour without looping.
		if (mRefreshableView instanceof EmptyViewMethodAccessor) {
			((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
		} else {
			mRefreshableView.setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		final Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// 第一项（或头部）可见并且顶边没有被遮住
		if (mRefreshableView.getFirstVisiblePosition() <= 1) {
			final View firstVisibleChild = mRefreshableView.getChildAt(0);
			if (firstVisibleChild != null) {
				return firstVisibleChild.getTop() >= 0;
			}
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		final Adapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = mRefreshableView.getCount() - 1;
		final int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
		// 最后一项（或尾部）可见并且底边没有超出列表
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final int childIndex = lastVisiblePosition - mRefreshableView.getFirstVisiblePosition();
			final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
			if (lastVisibleChild != null) {
				return lastVisibleChild.getBottom() <= mRefreshableView.getHeight();
			}
		}
		return false;
	}
}
