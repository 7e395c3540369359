/*
 * Shows how far a cash withdrawal has progressed, as a step image chosen from the CashStatus
 * extra. onCreate reads the status before bindData maps it to an image. The back icon returns
 * RESULT_OK before finishing.
 */
package com.pridalia.imobpay.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

public class CashFlow extends BaseActivity{
	/**
	 * Stays empty when not set, and bindData then hides the step image.
	 */
	String status="";
	TextView tv_step1;
	TextView tv_step2;
	TextView tv_step3;
	TextView tv_text;
	String time;
	ImageView iv_flow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_cashflow);
		status = this.getIntent().getExtras().getString("CashStatus");
		initView();
		bindData();
	}
	
	public void initView(){
		iv_left=(ImageView)findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The result is set before finish so the caller receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		});
		setTitleName(getResources().getString(R.string.title_cash_flow));
		tv_step1 = (TextView) findViewById(R.id.tv_step1);
		tv_step2 = (TextView) findViewById(R.id.tv_step2);
		tv_step3 = (TextView) findViewById(R.id.tv_step3);
		tv_text = (TextView) findViewById(R.id.tv_text);
		iv_flow = (ImageView) findViewById(R.id.iv_flow);
	}
	public void bindData(){
		// Statuses "1" to "3" show steps one to three without the extra text. Any value outside
		// "1" to "4" hides both the image and the text.
		if("1".equals(status)){
			//提交
			iv_flow.setImageResource(R.drawable.withdraw_step_01);
			tv_text.setVisibility(View.GONE);
		}else if("2".equals(status)){
			//受理
			iv_flow.setImageResource(R.drawable.withdraw_step_02);
			tv_text.setVisibility(View.GONE);
		}else if("3".equals(status)){
			//处理中
			iv_flow.setImageResource(R.drawable.withdraw_step_03);
			tv_text.setVisibility(View.GONE);
		}else if("4".equals(status)){
			// Only the fourth step also shows tv_text.
			iv_flow.setImageResource(R.drawable.withdraw_step_04);
			tv_text.setVisibility(View.VISIBLE);
		}else{
			iv_flow.setVisibility(View.GONE);
			tv_text.setVisibility(View.GONE);
		}
	}
}
