/*
 * Draws a rounded on/off switch and flips it when a tap ends inside the view. onMeasure supplies a
 * default size, onDraw paints the track and knob from isOpen, and onTouchEvent toggles isOpen,
 * redraws and notifies click listeners.
 */
package com.pridalia.imobpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点击在开、关之间切换，开时滑块在右、底色为蓝色，关时滑块在左、底色为灰色
 */
public class SlideSwitch extends View {

	private boolean isOpen = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认大小 52dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default unless the spec is exact or smaller; at density 2 the
		// default is 104 by 60 px.
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float radius = height / 2f;
		// 底色
		paint.setColor(isOpen ? Color.rgb(0x1E, 0x6F, 0xD9) : Color.rgb(0xCC, 0xCC, 0xCC));
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块
		paint.setColor(Color.WHITE);
		// The knob sits one radius in from the chosen end; for 104 by 60 that is x 74 when open
		// and 30 when closed.
		float cx = isOpen ? width - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is what makes the matching ACTION_UP reach this view.
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting the finger outside the bounds leaves the state unchanged.
			if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
				isOpen = !isOpen;
				invalidate();
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
