/*
 * Shows a full-screen guide without a title bar and closes on the first tap on either the hint
 * image or the content area.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

public class NewBankCardsAddGuide extends Activity implements OnClickListener {


	ImageView  iv_tishi;
	LinearLayout content;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_convenience_bankcards_add_guide);
		initView();
		bindData();
	}

	public void initView() {
		iv_tishi = (ImageView)findViewById(R.id.iv_tishi);
		content = (LinearLayout)findViewById(R.id.content);
		
	}
	public void bindData() {
		iv_tishi.setOnClickListener(this);
		content.setOnClickListener(this);
	}

	/**
	 * Both ids fall through to finish, so the screen returns to whatever opened it without setting
	 * a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_tishi:
		case R.id.content:
			finish();
			break;
		default:
			break;
		}
	}

}
