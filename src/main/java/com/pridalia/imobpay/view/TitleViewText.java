/*
 * A title bar that inflates a layout holding a left image, a right text and a title into itself,
 * and forwards taps on the image or the text to a listener the caller supplies. SetLeftIV sets the
 * image and SetRightTV sets the text; each makes its view visible and stores its listener. Until
 * one of them is called, a tap on that view does nothing, because onClick skips null listeners.
 * The view itself handles clicks for both views and tells them apart by id.
 */
package com.pridalia.imobpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

public class TitleViewText extends LinearLayout implements View.OnClickListener {
	private ImageView iv_left;
	private TextView tv_right;
	private TextView titleName;

	private OnTitleViewTextClickListener leftIVClickListener;
	private OnTitleViewTextClickListener rightTVClickListener;

	public TitleViewText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.public_title_leftico_right_text, this);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		titleName = (TextView) findViewById(R.id.tv_title);

		iv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	public void SetLeftIV(int imgID,
			OnTitleViewTextClickListener onTitleViewClickListener) {
		iv_left.setImageResource(imgID);
		iv_left.setVisibility(View.VISIBLE);
		leftIVClickListener = onTitleViewClickListener;
	}

	public void SetRightTV(String text,
			OnTitleViewTextClickListener onTitleViewClickListener) {
		tv_right.setText(text);
		tv_right.setVisibility(View.VISIBLE);
		rightTVClickListener = onTitleViewClickListener;
	}

	public void SetTitleText(String text) {
		titleName.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, so only the image and the text registered in the constructor can
		// reach a listener.
		switch (v.getId()) {
		case R.id.iv_left:
			if (leftIVClickListener != null) {
				leftIVClickListener.onClick(v);
			}
			break;
		case R.id.tv_right:
			if (rightTVClickListener != null) {
				rightTVClickListener.onClick(v);
			}
			break;
		}
	}

	public interface OnTitleViewTextClickListener {
		void onClick(View v);
	}

}
