/*
 * A title bar that inflates a layout holding a left image, a right image and a title text into
 * itself, and forwards taps on either image to a listener the caller supplies. SetLeftIV and
 * SetRightIV set the image, make it visible and store the listener. Until one of them is called, a
 * tap on that image does nothing, because onClick skips null listeners. The view itself is the
 * click listener for both images and tells them apart by id.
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

public class TitleView extends LinearLayout implements View.OnClickListener {
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView titleName;

	private OnTitleViewClickListener leftIVClickListener;
	private OnTitleViewClickListener rightIVClickListener;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.titleview_with_left_and_right_image, this);

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		titleName = (TextView) findViewById(R.id.tv_title);

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
	}

	public void SetLeftIV(int imgID,
			OnTitleViewClickListener onTitleViewClickListener) {
		iv_left.setImageResource(imgID);
		iv_left.setVisibility(View.VISIBLE);
		leftIVClickListener = onTitleViewClickListener;
	}

	public void SetRightIV(int imgID,
			OnTitleViewClickListener onTitleViewClickListener) {
		iv_right.setImageResource(imgID);
		iv_right.setVisibility(View.VISIBLE);
		rightIVClickListener = onTitleViewClickListener;
	}

	public void SetTitleText(String text) {
		titleName.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id, so only the two images registered in the constructor can reach a
		// listener.
		switch (v.getId()) {
		case R.id.iv_left:
			if (leftIVClickListener != null) {
				leftIVClickListener.onClick(v);
			}
			break;
		case R.id.iv_right:
			if (rightIVClickListener != null) {
				rightIVClickListener.onClick(v);
			}
			break;
		}
	}

	public interface OnTitleViewClickListener {
		void onClick(View v);
	}

}
