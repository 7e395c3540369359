/*
 * Ends the senior credit flow: the headline comes from the convenicepaysucced extra when it is
 * non-empty, otherwise from the layout, and the button closes the page with result code 8886.
 */
package com.pridalia.imobpay.authentication;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.dialog.ICSuccesDialog;

public class SeniorCreditSucced extends BaseActivity implements View.OnClickListener {

	Button bt_next;// 提交
	ICSuccesDialog dialog_icsucces;
	String succedwords;
	TextView tv_h1;
	Button bt_lookmxi;
	String showunplugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_succed);
		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_credit_step40));
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_h1 = (TextView) findViewById(R.id.tv_h1);
		if (getIntent() != null) {
			succedwords = getIntent().getStringExtra("convenicepaysucced");
		}
		if (succedwords != null && !succedwords.isEmpty()) {
			tv_h1.setText(succedwords);
		}
	}

	public void bindData() {
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// Callers start this page with request code 8888 and receive 8886 in onActivityResult.
			setResult(8886);
			finish();
			break;

		default:
			break;
		}
	}

}
