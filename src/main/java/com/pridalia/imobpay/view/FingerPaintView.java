package com.pridalia.imobpay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 手写签名板：上方是签名区（画出协议提示语、手指轨迹和签名时间），下方是左右两个按钮。
 * 签名区的内容可以用 SaveAsBitmap 取成图片上传。
 */
public class FingerPaintView extends LinearLayout {

	/** 按钮点击回调 */
	public interface FingerPaintClickListener {
		void onClick(View iv);
	}

	private SignPad signPad;
	private Button bt_left, bt_right;
	private FingerPaintClickListener leftListener, rightListener;
	/** 是否已经签过名 */
	private boolean signed = false;
	/** 锁定后不再接受手写 */
	private boolean lockSignature = false;
	/** 签名区上方的提示语和签名时间 */
	private String menuTitle = "";
	private String menuTime = "";

	public FingerPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		signPad = new SignPad(context);
		addView(signPad, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(HORIZONTAL);
		menu.setGravity(Gravity.CENTER);
		int pad = dp(8);
		menu.setPadding(pad, pad, pad, pad);
		bt_left = new Button(context);
		bt_right = new Button(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(pad, 0, pad, 0);
		menu.addView(bt_left, lp);
		menu.addView(bt_right, new LinearLayout.LayoutParams(lp));
		addView(menu, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		bt_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick(v);
				}
			}
		});
		bt_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick(v);
				}
			}
		});
	}

	/**
	 * 设置签名区的提示语、签名时间，以及左右按钮的文字和背景
	 */
	public void setMenuText(String title, String time, String leftText,
			String rightText, int leftBgResId, int rightBgResId) {
		menuTitle = title == null ? "" : title;
		menuTime = time == null ? "" : time;
		bt_left.setText(leftText);
		bt_right.setText(rightText);
		bt_left.setBackgroundResource(leftBgResId);
		bt_right.setBackgroundResource(rightBgResId);
		signPad.invalidate();
	}

	public void SetLeftClick(FingerPaintClickListener listener) {
		leftListener = listener;
	}

	public void SetRightClick(FingerPaintClickListener listener) {
		rightListener = listener;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	/** 锁定签名：锁定后手写不再生效 */
	public void setlockSignature(boolean lock) {
		lockSignature = lock;
	}

	/** 清除签名，清除后可以重新签 */
	public void clearSign() {
		signPad.path.reset();
		lockSignature = false;
		signPad.invalidate();
	}

	/**
	 * 把签名区（提示语、签名、时间）画成图片；签名区还没有大小时返回 null
	 */
	public Bitmap SaveAsBitmap() {
		int w = signPad.getWidth();
		int h = signPad.getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		signPad.drawSign(canvas);
		return bitmap;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 签名区：记录手指轨迹并画出来 */
	private class SignPad extends View {
		final Path path = new Path();
		final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		float lastX, lastY;
		boolean moved;

		SignPad(Context context) {
			super(context);
			strokePaint.setColor(Color.BLACK);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint.setStrokeWidth(dp(3));
			textPaint.setColor(Color.DKGRAY);
			textPaint.setTextSize(dp(14));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawSign(canvas);
		}

		void drawSign(Canvas canvas) {
			canvas.drawColor(Color.WHITE);
			int margin = dp(12);
			int textWidth = getWidth() - 2 * margin;
			if (menuTitle.length() > 0 && textWidth > 0) {
				StaticLayout layout = StaticLayout.Builder.obtain(menuTitle, 0,
						menuTitle.length(), textPaint, textWidth).build();
				canvas.save();
				canvas.translate(margin, margin);
				layout.draw(canvas);
				canvas.restore();
			}
			if (menuTime.length() > 0) {
				float tw = textPaint.measureText(menuTime);
				canvas.drawText(menuTime, getWidth() - margin - tw,
						getHeight() - margin, textPaint);
			}
			canvas.drawPath(path, strokePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (lockSignature) {
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path.moveTo(x, y);
				lastX = x;
				lastY = y;
				moved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// 用二次曲线连接相邻两点，笔画更平滑
				path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
				lastX = x;
				lastY = y;
				moved = true;
				break;
			case MotionEvent.ACTION_UP:
				if (moved) {
					path.lineTo(x, y);
				} else {
					// 只点了一下，留下一个点
					path.addCircle(x, y, strokePaint.getStrokeWidth() / 2,
							Path.Direction.CW);
				}
				signed = true;
				break;
			default:
				return false;
			}
			invalidate();
			return true;
		}
	}
}
