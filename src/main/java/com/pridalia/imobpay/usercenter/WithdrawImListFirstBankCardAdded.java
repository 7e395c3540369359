/*
 * Shows a full-screen guide without a title bar after the first bank card is added; tapping the
 * hint image or the content area closes it.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

public class WithdrawImListFirstBankCardAdded extends Activity implements View.OnClickListener {

	ImageView iv_tishi;
	LinearLayout content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_withdrawimlist_first_bankcard_guide);
		initView();
		bindData();
	}

	public void initView(){
		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		content = (LinearLayout) findViewById(R.id.content);
	}

	public void bindData() {
		iv_tishi.setOnClickListener(this);
		content.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both the image and the layout simply finish the activity; clicks from any other view are
		// ignored.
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
