/*
 * Shows a guide screen without a title bar that closes when the user taps either the hint image or
 * the content area; WithdrawListActivity opens it.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

public class WithdrawListFirstBankCardAdded extends Activity implements OnClickListener {
	ImageView iv_tishi;
	LinearLayout content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_withdrawlist_first_bankcard_guide);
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
		// Both registered views close the guide, and any other view id is ignored.
		switch (v.getId()) {
		case R.id.iv_tishi:
			finish();
			break;
		case R.id.content:
			finish();
			break;
		default:
			break;
		}
	}
	
}
