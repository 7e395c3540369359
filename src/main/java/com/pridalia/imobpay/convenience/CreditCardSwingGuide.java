/*
 * Title-less tip screen that closes itself when either the tip image or the surrounding layout is
 * tapped. onCreate sets the layout before initView looks up the views and bindData attaches this
 * activity as their click listener, and that order is needed for the lookups to find the views.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 添加信用卡时的刷卡指引界面：第一次进入添加信用卡界面时显示，点击任意处关闭
 */
public class CreditCardSwingGuide extends Activity implements View.OnClickListener {

	ImageView iv_tishi;
	LinearLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.convenience_creditcard_swing_guide);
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
