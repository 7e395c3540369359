/*
 * Shows a full-screen guide image without a title bar and closes as soon as the hint image or the
 * surrounding content area is tapped.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

public class TransferSwingGuide extends Activity implements View.OnClickListener {

	ImageView iv_tishi;
	LinearLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.convenience_transfer_swing_guide);
		initView();
		bindData();
	}

	public void initView() {
		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		content = (LinearLayout) findViewById(R.id.content);
	}

	public void bindData() {
		iv_tishi.setOnClickListener(this);
		content.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		// Both the hint image and the content container close the guide; clicks from any other
		// view id fall through with no effect.
		switch (v.getId()) {
		case R.id.iv_tishi:
			finish();
			break;
		case R.id.content:
			finish();
			break;
		}
	}
}
