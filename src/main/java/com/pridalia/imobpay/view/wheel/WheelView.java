/*
 * A scrollable picker that lays strings out vertically and lets a drag or fling pick one, then
 * snaps the nearest row between two centre lines. Touch events go through GestureDetector into
 * doScroll, which builds up scrollingOffset and moves currentItem each time a whole row is passed.
 * Flings and snapping run as animationStep, which the Handler reposts while the Scroller is
 * running. A fling that ends hands over to justify, and justify ends in finishScrolling.
 * currentItem and scrollingOffset together give the drawn position, and onDraw reads both.
 */
package com.pridalia.imobpay.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：竖直排列一组文字，上下拖动或快速滑动选择，松手后对齐到最近的一项，
 * 中间两条线之间的那一项就是当前项
 */
public class WheelView extends View {
	/** 可见的项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小（sp） */
	private static final int TEXT_SIZE = 18;
	/** 对齐动画的时长（毫秒） */
	private static final int JUSTIFY_DURATION = 400;
	/** 动画每一步的间隔（毫秒） */
	private static final int FRAME_DELAY = 10;

	private TextWheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	/**
	 * Row height in pixels, fixed at construction; offsets, snap thresholds, end limits and
	 * measured size are all given in it.
	 */
	private final int itemHeight;
	/** 内容相对当前项向上滚过的像素：正值时下一项正移向中间，负值时上一项正移向中间 */
	private int scrollingOffset = 0;

	private Scroller scroller;
	/**
	 * Scroller Y already applied, so animationStep passes only the difference to doScroll; each
	 * fling or justify resets it to 0 together with the scroller.
	 */
	private int lastScrollY;
	/** 正在滚动（拖动、惯性滑动或对齐） */
	private boolean isScrollingPerformed = false;
	/** 正在做松手后的对齐 */
	private boolean isJustifying = false;
	/**
	 * True from ACTION_DOWN until UP or CANCEL; while it is true, doScroll does not stop the
	 * scroller at an end.
	 */
	private boolean isTouching = false;
	private final GestureDetector gestureDetector;
	private final Handler animationHandler = new Handler();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF333333);
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		// For example, 18 sp at scaledDensity 2 gives 36 px text and rows of 79 px.
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(TextWheelAdapter adapter) {
		this.adapter = adapter;
		// Drops any partial scroll and keeps currentItem if it still fits, else resets it to 0
		// without notifying listeners; requestLayout because the measured width depends on the
		// widest text.
		scrollingOffset = 0;
		if (currentItem >= getCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	/** 对齐动画用的插值器 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/** 是否循环：循环时最后一项之后接着第一项 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 选中第 index 项；超出范围时，循环的滚轮取模，不循环的滚轮不变 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// For example, with 5 items, -1 becomes 4 and 7 becomes 2.
			index = wrap(index, count);
		}
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void changeItem(int index) {
		// Listeners hear only a real change, with the old and new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	/**
	 * 把内容向上滚动 delta 像素（负值向下），滚过整项时换当前项
	 */
	private void doScroll(int delta) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero: with 80 px rows at item 2, an offset of 130
		// gives items 1, pos 3 and remainder 50; -130 gives pos 1 and remainder -50.
		int items = scrollingOffset / itemHeight;
		int pos = currentItem + items;
		boolean atEnd = false;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			items = -currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= count) {
			// For example, with 5 items at item 4, an offset of 100 keeps pos 4 and leaves the
			// full 100 to the clamp below, where limit 26 cuts it to 26.
			items = count - 1 - currentItem;
			pos = count - 1;
			atEnd = true;
		}
		int offset = scrollingOffset - items * itemHeight;
		if (!isCyclic) {
			// 到了两头只能再拉出小半项，松手后弹回
			int limit = itemHeight / 3;
			if ((pos == 0 && offset < -limit) || (pos == count - 1 && offset > limit)) {
				offset = offset < 0 ? -limit : limit;
				atEnd = true;
			}
		}
		// Only a fling is cut short here; a drag or a justify runs on, and the justify that
		// follows pulls the clamped offset back.
		if (atEnd && !isTouching && !isJustifying) {
			// 惯性滑动撞到两头就停下来
			scroller.forceFinished(true);
		}
		changeItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 对齐到离中间最近的一项
	 */
	private void justify() {
		animationHandler.removeCallbacks(animationStep);
		if (scrollingOffset == 0) {
			finishScrolling();
			return;
		}
		int count = getCount();
		int distance = -scrollingOffset;
		// Moves to the neighbour once more than half a row has scrolled and that neighbour exists:
		// with 80 px rows, offset 50 travels 30 to the next item, and offset 30 travels -30 back.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem > 0)) {
			distance = -itemHeight - scrollingOffset;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		animationHandler.post(animationStep);
	}

	/** 惯性滑动和对齐的每一步 */
	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// A forceFinished from doScroll makes isFinished true and ends the loop early.
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else if (isJustifying) {
				// Clears any leftover pixels so the row sits exactly between the lines.
				scrollingOffset = 0;
				finishScrolling();
			} else {
				// A finished fling hands over to justify, which snaps to the nearest row.
				justify();
			}
		}
	};

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 按下时停住正在进行的滚动
			animationHandler.removeCallbacks(animationStep);
			scroller.forceFinished(true);
			// finishScrolling is not called, so isScrollingPerformed stays true and the next drag
			// reports no second start.
			isJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous Y minus the current Y, so dragging up gives a positive
			// delta and brings later items in.
			doScroll((int) distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// velocityY is negative for an upward fling, so it is negated to match doScroll's
			// sign; the huge bounds leave the ends to doScroll.
			scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			animationHandler.post(animationStep);
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			// handled is true on UP when onFling started a fling; otherwise, and on any CANCEL,
			// justify snaps at once, or finishes straight away when the offset is already 0.
			if (!handled || action == MotionEvent.ACTION_CANCEL) {
				// 没有快速滑动，直接对齐
				justify();
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0; i < getCount(); i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				maxWidth = Math.max(maxWidth, textPaint.measureText(text));
			}
		}
		// One row height is added as side room around the widest text.
		int width = (int) maxWidth + getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
		int count = getCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Shifts the baseline so the vertical centre of the text falls on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Draws 3 rows on each side, one more than the 2 visible, so rows moving in during a
		// scroll are already drawn.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollingOffset;
			// 离中间越远越淡
			float distance = Math.abs(y - centerY) / (itemHeight * half);
			// Fades over 3 rows: at rest, a row 2 rows out gets 255 / 3 = 85, and the floor of 15%
			// keeps alpha at least 38.
			textPaint.setAlpha((int) (255 * Math.max(0.15f, 1 - distance)));
			canvas.drawText(text, getWidth() / 2f, y + baseline, textPaint);
		}
	}
}
