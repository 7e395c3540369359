/*
 * A ListView whose rows can be dragged left to reveal a strip on their right edge, a quarter of
 * the screen wide by default. onInterceptTouchEvent records where each gesture starts and which
 * row it hit. onTouchEvent decides the direction once the drag is large enough and scrolls that
 * row with the finger. On release, showRight or hiddenRight post a message to MoveHandler, which
 * scrolls the row in steps until it reaches its target. mPreItemView and mCurrentItemView carry
 * the previous and current touched rows between gestures, so a strip left open on one row is
 * closed when another row is touched.
 */
package com.pridalia.imobpay.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

@SuppressLint("HandlerLeak")
public class MySelfSwipeListView extends ListView {

	private float mFirstX;
	private float mFirstY;
	/**
	 * Null until judgeScrollDirection picks the gesture's axis; every ACTION_DOWN resets it to
	 * null.
	 */
	private Boolean mIsHorizontal;
	private View mPreItemView;
	private View mCurrentItemView;
	/**
	 * Set as soon as an open is posted and cleared as soon as a close is posted, not when the
	 * animation ends.
	 */
	private boolean mIsShown;
	private int mRightViewWidth;
	private Context mcontext;
	/**
	 * Child index that getChildDrawingOrder draws last.
	 */
	private int position = 0;
	/**
	 * False while a MoveHandler animation runs and true once it ends, so callers can poll it
	 * through isMhandlerStop.
	 */
	private boolean mhandlerStop;

	public boolean isMhandlerStop() {
		return mhandlerStop;
	}

	public void setMhandlerStop(boolean mhandlerStop) {
		this.mhandlerStop = mhandlerStop;
	}

	public boolean ismIsShown() {
		return mIsShown;
	}

	private final int mDuration = 100;
	/**
	 * Each message moves the row by distance * mDurationStep / mDuration, so with 10 and 100 a
	 * slide takes about ten steps; animatioOver resets this to mDuration2, so setDurationStep
	 * affects only the next animation.
	 */
	private int mDurationStep = 10;
	private final int mDuration2 = 10;

	public MySelfSwipeListView(Context context) {
		this(context, null);
		this.mcontext = context;
	}

	@SuppressLint("NewApi")
	public void setCurrentPosition(int pos) {
		this.position = pos;
	}

	@Override
	public void setChildrenDrawingOrderEnabled(boolean enabled) {
		super.setChildrenDrawingOrderEnabled(enabled);
	}


	// Swaps the last child with the one at the current position so that it is drawn on top.
	public int handleTopFunc(int ch, int pos) {
		if (pos == ch - 1) {
			return position;
		} else if (pos == position) {
			return ch - 1;
		}
		return pos;
	}

	/**
	 * The framework calls this only when children drawing order is enabled; e.g. with 5 children
	 * and position 2, index 4 draws child 2 and index 2 draws child 4.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {

		return (handleTopFunc(childCount, i));

	}

	public void setDurationStep(int durationStep) {
		mDurationStep = durationStep;
	}

	public MySelfSwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mcontext = context;
	}

	public MySelfSwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		// A quarter of the display width, e.g. 1080 px gives 270.
		mRightViewWidth = disPlayWidth >> 2;
		Log.e("mRightViewWidth", mRightViewWidth + "");
		this.mcontext = context;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		final float lastX = event.getX();
		final float lastY = event.getY();
		boolean allowed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mIsHorizontal = null;
			mFirstX = lastX;
			mFirstY = lastY;

			// Row under the finger, or -1 when the touch misses every row; onTouchEvent stops
			// early in that case.
			motionPosition = pointToPosition((int) mFirstX, (int) mFirstY);
			if (motionPosition >= 0) {
				View currentItemView = getChildAt(motionPosition
						- getFirstVisiblePosition());
				mPreItemView = mCurrentItemView;
				mCurrentItemView = currentItemView;
			}
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final float dx = lastX - mFirstX;
			final float dy = lastY - mFirstY;

			// Takes the gesture from the children once it has moved at least 5 px on both axes.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// An open strip closes when the gesture ends on another row, or on the same row but
			// left of the strip.
			if (mIsShown) {
				if (mPreItemView != mCurrentItemView
						|| isHitCurItemLeft(lastX)) {
					hiddenRight(mPreItemView);
				}
			}
			break;
		}
		}
		allowed = super.onInterceptTouchEvent(event);

		return allowed;
	}

	private boolean isHitCurItemLeft(float touchX) {
		return touchX < (getWidth() - mRightViewWidth);
	}

	/**
	 * The dominant axis must exceed 30 px and be more than twice the other; e.g. dx 40, dy 15 is
	 * horizontal, while dx 40, dy 25 stays undecided and returns false.
	 */
	private boolean judgeScrollDirection(float dx, float dy) {
		boolean canJudge = true;

		if (Math.abs(dx) > 30 && Math.abs(dx) > 2 * Math.abs(dy))
		{
			mIsHorizontal = true;
		} else if (Math.abs(dy) > 30 && Math.abs(dy) > 2 * Math.abs(dx))
		{
			mIsHorizontal = false;
		} else {
			canJudge = false;
		}

		return canJudge;
	}

	public onStartLandSpaceMoveListener startLandSpaceMoveListener = null;
	public onStopLandSpaceMoveListener stopLandSpaceMoveListener = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx;
		float dy;
		final float lastX = event.getX();
		final float lastY = event.getY();
		boolean allowed = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP: {
			clearPressedState();
			if (mIsShown && motionPosition != -1) {
				hiddenRight(mPreItemView);

			}

			if (mIsHorizontal != null && mIsHorizontal) {

				// Leftward travel must exceed an eighth of the strip width to open it, e.g. 270 /
				// 8 = 33 px; shorter swipes snap back closed.
				dx = mFirstX - lastX;
				if (dx > (mRightViewWidth >> 3)) {
					if (motionPosition != -1) {
						showRight(mCurrentItemView);
					}
				} else {
					if (motionPosition != -1) {
						hiddenRight(mCurrentItemView);
					}
				}
				return true;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			dx = lastX - mFirstX;
			dy = lastY - mFirstY;
			Log.e("dx", dx + "");
			// Called on every move event more than 20 px left of the origin, whether or not the
			// direction has been decided.
			if (dx < -20) {
				Log.e("dy", dy + "");

				if (startLandSpaceMoveListener != null) {
					startLandSpaceMoveListener.onStartLandSpaceMvoeListener();
				}
			}
			if (mIsHorizontal == null) {
				if (!judgeScrollDirection(dx, dy)) {

					break;
				}
			}

			if (mIsHorizontal) {
				if (mIsShown) {
					if (mPreItemView != mCurrentItemView) {
						hiddenRight(mPreItemView);
					}
				}
				// If this row is already open, the drag is measured from the open position; e.g.
				// with width 270, moving 50 px right gives dx -220 and a scroll of 220.
				if (mIsShown && mPreItemView == mCurrentItemView) {
					dx -= mRightViewWidth;
				}
				// The row follows the finger only strictly between closed and fully open.
				if (dx < 0 && dx > -mRightViewWidth && mCurrentItemView != null
						&& motionPosition != -1) {

					mCurrentItemView.scrollTo((int) -dx, 0);
				}
				return true;
			} else {

				if (mIsShown) {

					if (motionPosition != -1) {
						hiddenRight(mPreItemView);
					}
				}
			}
			break;
		}
		}

		// Touches that missed every row are not passed to the ListView.
		if (motionPosition == -1) {
			return false;
		}
		allowed = super.onTouchEvent(event);
		return allowed;
	}

	private void clearPressedState() {
		mCurrentItemView.setPressed(false);
		setPressed(false);
		refreshDrawableState();
	}

	private void showRight(View view) {
		if (view != null) {
			// Each call builds a new MoveHandler; the first message carries the view, the start
			// scroll and the target, and the handler then keeps posting empty messages to itself.
			Message msg = new MoveHandler().obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = mRightViewWidth;
			msg.sendToTarget();
			mIsShown = true;
		}
	}

	public void hiddenRight() {
		hiddenRight(mCurrentItemView);
	}

	public boolean isChange = false;
	private int index = 0;

	/**
	 * isChange stays true until the animation that hides the row ends.
	 */
	public void hiddenRight(View view, boolean change, int index) {

		this.index = index;
		this.isChange = change;
		hiddenRight(view);

	}

	public void hiddenRight(View view) {
		if (mCurrentItemView != null) {
			Message msg = new MoveHandler().obtainMessage();
			msg.obj = view;
			msg.arg1 = view.getScrollX();
			msg.arg2 = 0;
			msg.sendToTarget();
			mIsShown = false;

		}
	}

	// Scrolls the item view step by step from arg1 to arg2.
	class MoveHandler extends Handler {

		int stepX = 0;
		int fromX;
		int toX;
		View view;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// A stepX of 0 marks the first message of an animation: it reads the target and
			// computes the step, and a fraction between -1 and 1 becomes one pixel.
			if (stepX == 0) {
				if (mIsInAnimation)
					return;
				mIsInAnimation = true;
				mhandlerStop = false;
				view = (View) msg.obj;
				fromX = msg.arg1;
				toX = msg.arg2;
				double step = (toX - fromX) * mDurationStep * 1.0 / mDuration;
				stepX = (int) step;

				if (step < 0 && step > -1) {
					stepX = -1;
				} else if (step > 0 && step < 1) {
					stepX = 1;
				}

				// Distances under 10 px jump straight to the target.
				if (Math.abs(toX - fromX) < 10) {
					Log.e("toX", toX + "");

					view.scrollTo(toX, 0);
					animatioOver();
					return;
				}
			}
			fromX += stepX;



			boolean isLastStep = false;
			// The step that passes the target is clamped to it and ends the animation; e.g. 0 to
			// 270 in steps of 27 reaches 270 on the tenth message and ends on the eleventh.
			if (stepX > 0 && fromX > toX) {
				isLastStep = true;
			} else if (stepX < 0 && fromX < toX) {
				isLastStep = true;
			}

			if (isLastStep) {
				fromX = toX;
			}
			view.scrollTo(fromX, 0);
			invalidate();
			if (!isLastStep) {
				sendEmptyMessage(0);
			} else {
				Log.e("animatioOver", "animatioOver");

				animatioOver();
			}
		}


		private boolean mIsInAnimation = false;

		/**
		 * Resets stepX, so the next message this handler receives starts a new animation.
		 */
		private void animatioOver() {

			mIsInAnimation = false;
			stepX = 0;
			mhandlerStop = true;
			mDurationStep = mDuration2;
			isChange = false;
		}
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	public void setRightViewWidth(int mRightViewWidth) {
		this.mRightViewWidth = mRightViewWidth;
	}

	public void deleteItem(View mCurrentItemView2) {
		hiddenRight(mCurrentItemView2);
	}

	public void setOnStartLandSpaceMoveListener(
			onStartLandSpaceMoveListener startLandSpaceMoveListener) {
		this.startLandSpaceMoveListener = startLandSpaceMoveListener;

	}

	public void setOnStopLandSpaceMoveListener(
			onStopLandSpaceMoveListener stopLandSpaceMoveListener) {
		this.stopLandSpaceMoveListener = stopLandSpaceMoveListener;

	}

	public interface onStartLandSpaceMoveListener {
		public void onStartLandSpaceMvoeListener();
	}

	public interface onStopLandSpaceMoveListener {
		public void StopLandSpaceMoveListener();
	}

	private int idOfOperation = -1;
	private int motionPosition = -1;
	private MoveHandler mh = new MoveHandler();

}
