/*
 * Stacks a header loading layout, a wrapper holding the wrapped view and a footer loading layout
 * in a vertical LinearLayout, with negative padding hiding the two layouts. onInterceptTouchEvent
 * and onTouchEvent use the subclass's isReadyForPullStart and isReadyForPullEnd to decide when a
 * drag begins. pullEvent then scrolls the whole layout with scrollTo and switches between the pull
 * and release states. Releasing past the layout height calls setState(REFRESHING), which shows the
 * refreshing text, animates through SmoothScrollRunnable and calls the refresh listener.
 * onRefreshComplete resets and scrolls back to zero. mState, mCurrentMode and the motion fields
 * carry state between these steps.
 */
package com.pridalia.imobpay.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pridalia.imobpay.pulltorefresh.library.internal.LoadingLayout;

import java.util.ArrayList;

/**
 * 下拉刷新/上拉加载的基类：竖直排列 [头部提示布局][可刷新的控件][底部提示布局]，
 * 头部和底部用负的内边距藏在可见区域之外，拉动时滚动整个布局把它们露出来。
 *
 * @param <T> 被包装的可刷新控件（ListView、GridView……）
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与布局滚动距离之比 */
	static final float FRICTION = 2.0f;
	/** 回弹动画时长（毫秒） */
	static final int SMOOTH_SCROLL_DURATION_MS = 200;

	/** 刷新方式 */
	public static enum Mode {
		/** 不能拉动刷新 */
		DISABLED,
		/** 只能从顶部下拉 */
		PULL_FROM_START,
		/** 只能从底部上拉 */
		PULL_FROM_END,
		/** 上下都可以拉 */
		BOTH;

		boolean showHeaderLoadingLayout() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean showFooterLoadingLayout() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 刷新回调 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 列表滑到最后一项时的回调 */
	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	/** 拉动过程中的状态 */
	enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING
	}

	interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

	/**
	 * Movement in pixels below which a touch is not treated as a drag, read from the platform
	 * configuration for this context.
	 */
	private final int mTouchSlop;
	private float mLastMotionX, mLastMotionY;
	/**
	 * Set on touch-down and kept through the drag, while mLastMotionX and mLastMotionY follow the
	 * latest event; pullEvent measures the pull from this value.
	 */
	private float mInitialMotionY;
	private boolean mIsBeingDragged = false;

	private State mState = State.RESET;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Set to the end being pulled by checkDragStart and setRefreshing; updateUIForMode copies
	 * mMode here, mapping BOTH to PULL_FROM_START.
	 */
	private Mode mCurrentMode;

	T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/** getLoadingLayoutProxy 转发到的所有提示布局 */
	final ArrayList<LoadingLayout> mLoadingLayouts = new ArrayList<LoadingLayout>();

	private OnRefreshListener<T> mOnRefreshListener;
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable;
	private final Interpolator mScrollAnimationInterpolator = new DecelerateInterpolator();

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		// Called while the base constructor is still running, before any subclass field
		// initializers have run.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		mLoadingLayouts.add(mHeaderLayout);
		mLoadingLayouts.add(mFooterLayout);

		// 头尾高度固定，中间的控件按权重占满本布局的高度（负内边距正好抵消头尾）
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mHeaderLayout.getContentSize()));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				mFooterLayout.getContentSize()));
		updateUIForMode();
	}

	/** 创建被包装的可刷新控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 控件是否已在顶部，可以开始下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 控件是否已在底部，可以开始上拉 */
	protected abstract boolean isReadyForPullEnd();

	/** 被包装的控件，调用者在它上面设置适配器等 */
	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** 放可刷新控件的容器（空视图也放在这里） */
	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final void setMode(Mode mode) {
		if (mode != mMode) {
			mMode = mode;
			updateUIForMode();
		}
	}

	/** 当前（或最近一次）刷新是从哪一头拉的 */
	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
	}

	/**
	 * 以代码方式开始刷新：提示布局显示“正在加载”，并调用刷新回调。
	 *
	 * @param doScroll 是否把提示布局滚动出来
	 */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			// The header wins when shown, a footer-only mode uses the end, and DISABLED falls back
			// to the start.
			if (mMode.showHeaderLoadingLayout() || !mMode.showFooterLoadingLayout()) {
				mCurrentMode = Mode.PULL_FROM_START;
			} else {
				mCurrentMode = Mode.PULL_FROM_END;
			}
			setState(State.MANUAL_REFRESHING, doScroll);
		}
	}

	/** 数据加载完后调用，提示布局收回 */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/** 同时设置头部和底部提示布局的文字、图标 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		// Returns a new proxy on each call, and each proxy loops over mLoadingLayouts when it is
		// used, so layouts a subclass adds also receive the setting.
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout layout : mLoadingLayouts) {
					layout.setPullLabel(pullLabel);
				}
			}

			@Override
			public void setLoadingDrawable(Drawable icon) {
				for (LoadingLayout layout : mLoadingLayouts) {
					layout.setLoadingDrawable(icon);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout layout : mLoadingLayouts) {
					layout.setRefreshingLabel(refreshingLabel);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout layout : mLoadingLayouts) {
					layout.setReleaseLabel(releaseLabel);
				}
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				for (LoadingLayout layout : mLoadingLayouts) {
					layout.setTextTypeface(tf);
				}
			}

			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout layout : mLoadingLayouts) {
					layout.setLastUpdatedLabel(label);
				}
			}
		};
	}

	/**
	 * 按刷新方式显示/隐藏头尾提示布局，并用负内边距把显示的那个藏到可见区域外
	 */
	private void updateUIForMode() {
		int headerSize = 0, footerSize = 0;
		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.setVisibility(View.VISIBLE);
			headerSize = mHeaderLayout.getContentSize();
		} else {
			mHeaderLayout.setVisibility(View.GONE);
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.setVisibility(View.VISIBLE);
			footerSize = mFooterLayout.getContentSize();
		} else {
			mFooterLayout.setVisibility(View.GONE);
		}
		// Example: 60 dp at density 2 gives 120 px, so a top padding of -120 puts the header just
		// above the visible area; a hidden layout contributes 0.
		setPadding(0, -headerSize, 0, -footerSize);
		mCurrentMode = (mMode != Mode.BOTH) ? mMode : Mode.PULL_FROM_START;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度是 wrap_content 时也占满可用高度，否则中间控件按权重分不到空间
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private boolean isPullToRefreshEnabled() {
		return mMode != Mode.DISABLED;
	}

	private boolean isReadyForPull() {
		switch (mMode) {
		case PULL_FROM_START:
			return isReadyForPullStart();
		case PULL_FROM_END:
			return isReadyForPullEnd();
		case BOTH:
			return isReadyForPullStart() || isReadyForPullEnd();
		default:
			return false;
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			// 刷新时不再拉动，列表照常滚动
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// Up or cancel ends any drag; returning false leaves the event to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// While dragging, intercepting sends the child a cancel, and the following moves arrive in
		// onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = mInitialMotionY = event.getY();
			mLastMotionX = event.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkDragStart(event);
			break;
		}
		return mIsBeingDragged;
	}

	/**
	 * 控件已到顶（底）时，竖直方向移动超过阈值并且大于水平移动，就开始拉动
	 */
	private void checkDragStart(MotionEvent event) {
		if (!isReadyForPull()) {
			return;
		}
		final float y = event.getY(), x = event.getX();
		final float diff = y - mLastMotionY;
		final float absDiff = Math.abs(diff);
		// Example: with slop 16, moving 20 down and 5 sideways starts a pull from the start if the
		// view is at its top. mInitialMotionY stays at the down point, so the slop distance
		// already counts toward the pull.
		if (absDiff > mTouchSlop && absDiff > Math.abs(x - mLastMotionX)) {
			if (mMode.showHeaderLoadingLayout() && diff >= 1f && isReadyForPullStart()) {
				mLastMotionY = y;
				mLastMotionX = x;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.showFooterLoadingLayout() && diff <= -1f && isReadyForPullEnd()) {
				mLastMotionY = y;
				mLastMotionX = x;
				mIsBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_END;
			}
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 子控件没有接下这次触摸（比如按在列表的空白处），由本布局自己判断拉动
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				mLastMotionX = event.getX();
				mIsBeingDragged = false;
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				checkDragStart(event);
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				mLastMotionX = event.getX();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A release before passing the layout height, or with no listener set, only
				// resets.
				if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
					// 拉过了刷新距离：停在提示布局处并刷新
					setState(State.REFRESHING, true);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 按拉动的距离滚动布局，并在“下拉刷新”和“松开刷新”之间切换
	 */
	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_END) {
			// Example from the start: down at y 100 and now at 340 gives min(-240, 0) / 2 = -120,
			// a negative scroll that reveals the header; min and max keep the scroll on the side
			// of the current end.
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.getContentSize();
		} else {
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.getContentSize();
		}
		setHeaderScroll(newScrollValue);
		if (newScrollValue != 0) {
			// With a 120 px header, a scroll of -120 stays in PULL_TO_REFRESH, -121 switches to
			// RELEASE_TO_REFRESH, and moving back within 120 returns to PULL_TO_REFRESH; a zero
			// scroll changes nothing.
			if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(newScrollValue)) {
				setState(State.PULL_TO_REFRESH);
			} else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(newScrollValue)) {
				setState(State.RELEASE_TO_REFRESH);
			}
		}
	}

	/** 滚动布局，最多滚动本布局高度的一半 */
	protected final void setHeaderScroll(int value) {
		// Example: height 800 and header 120 give max(800, 240) / 2 = 400, so the scroll is
		// clamped to [-400, 400]; the header size is used for both ends.
		final int maximumPullScroll = Math.round(Math.max(getHeight(),
				mHeaderLayout.getContentSize() * 2) / FRICTION);
		value = Math.min(maximumPullScroll, Math.max(-maximumPullScroll, value));
		scrollTo(0, value);
	}

	/**
	 * Only REFRESHING and MANUAL_REFRESHING read params, and a missing first value means no
	 * scrolling.
	 */
	final void setState(State state, boolean... params) {
		mState = state;
		switch (state) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			currentLoadingLayout().pullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			currentLoadingLayout().releaseToRefresh();
			break;
		case REFRESHING:
		case MANUAL_REFRESHING:
			onRefreshing(params.length > 0 && params[0]);
			break;
		}
	}

	private LoadingLayout currentLoadingLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	/** 刷新开始：提示布局显示“正在加载”，然后调用刷新回调 */
	protected void onRefreshing(boolean doScroll) {
		// Every shown layout gets the refreshing text, not only the one being pulled.
		if (mMode.showHeaderLoadingLayout()) {
			mHeaderLayout.refreshing();
		}
		if (mMode.showFooterLoadingLayout()) {
			mFooterLayout.refreshing();
		}
		if (doScroll) {
			// Scrolling by the full content size leaves the whole layout in view while refreshing.
			int scrollTo = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout.getContentSize()
					: -mHeaderLayout.getContentSize();
			// The listener runs only when the animation ends; if no movement is needed,
			// smoothScrollTo calls it at once.
			smoothScrollTo(scrollTo, new OnSmoothScrollFinishedListener() {
				@Override
				public void onSmoothScrollFinished() {
					callRefreshListener();
				}
			});
		} else {
			callRefreshListener();
		}
	}

	/** 刷新结束：提示布局复位并收回 */
	protected void onReset() {
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0, null);
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	protected final void smoothScrollTo(int scrollValue, OnSmoothScrollFinishedListener listener) {
		// Stopping the running animation first keeps two runnables from moving the scroll in turn;
		// a stopped runnable calls no listener.
		if (mCurrentSmoothScrollRunnable != null) {
			mCurrentSmoothScrollRunnable.stop();
			mCurrentSmoothScrollRunnable = null;
		}
		final int oldScrollValue = getScrollY();
		// When the layout is already at the target, the listener runs synchronously inside this
		// call.
		if (oldScrollValue != scrollValue) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, scrollValue, listener);
			post(mCurrentSmoothScrollRunnable);
		} else if (listener != null) {
			listener.onSmoothScrollFinished();
		}
	}

	/** 把布局从一个滚动位置平滑地滚到另一个 */
	final class SmoothScrollRunnable implements Runnable {
		private final int mScrollFromY;
		private final int mScrollToY;
		private final OnSmoothScrollFinishedListener mListener;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		SmoothScrollRunnable(int fromY, int toY, OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mListener = listener;
		}

		@Override
		public void run() {
			// The first run only records the start time; movement begins on the next frame.
			if (mStartTime == -1) {
				mStartTime = SystemClock.uptimeMillis();
			} else {
				// Example, from -120 to 0 after 100 ms: normalizedTime is 500,
				// DecelerateInterpolator gives 1-(1-0.5)^2 = 0.75, deltaY = round(-120*0.75) = -90
				// and mCurrentY = -30. Clamping at 1000 makes the last step land exactly on the
				// target.
				long normalizedTime = (1000 * (SystemClock.uptimeMillis() - mStartTime)) / SMOOTH_SCROLL_DURATION_MS;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mScrollAnimationInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				setHeaderScroll(mCurrentY);
			}
			// Reposts about every 16 ms until the target is reached; once stop has been called,
			// neither a repost nor the finish listener happens.
			if (mContinueRunning && mScrollToY != mCurrentY) {
				postDelayed(this, 16);
			} else if (mContinueRunning && mListener != null) {
				mListener.onSmoothScrollFinished();
			}
		}

		void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}
}
