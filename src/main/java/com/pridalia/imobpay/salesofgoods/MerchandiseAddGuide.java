/*
 * Shows a full-screen guide with no title bar that closes when the user taps either the hint image
 * or the content area.
 */
package com.pridalia.imobpay.salesofgoods;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * @category 指南
 */
public class MerchandiseAddGuide extends Activity implements OnClickListener{
	
	ImageView iv_tishi;
	LinearLayout content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.salesofgoods_merchandise_guide);
		initView();
		bindData();
	}
	public void initView(){
		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		content = (LinearLayout) findViewById(R.id.content);
	}
	public void bindData(){
		iv_tishi.setOnClickListener(this);
		content.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both views close the guide, so a tap anywhere on them dismisses it.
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
