/*
 * Shows the balance passed in the CardBalance extra, formatted by MoneyEncoder.decodeFormat, and
 * returns a result code to the caller: 8885 for bt_next, or 90 with result=Balance for bt_redo.
 * When the showunplugin extra equals "show", an ICSuccesDialog opens over the screen, and
 * onDestroy dismisses it if it is still showing.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.dialog.ICSuccesDialog;

public class BankCardBalanceInquiry extends BaseActivity implements
		View.OnClickListener {
	Button bt_next;
	Button bt_redo;
	TextView tv_balance;
	String balance;
	ICSuccesDialog dialog_icsucces;
	String showunplugin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_balance_inquiry);
		balance = getIntent().getStringExtra("CardBalance");
		showunplugin=getIntent().getStringExtra("showunplugin");
		initView();
		// Comparing from the constant side keeps a missing extra from throwing.
		if("show".equals(showunplugin)){
			dialog_icsucces = new ICSuccesDialog(BankCardBalanceInquiry.this,R.style.mydialog);
			dialog_icsucces.show();
		}

	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.balance_inquiry));
		tv_balance = (TextView) findViewById(R.id.tv_yue);
		tv_balance.setText(MoneyEncoder.decodeFormat(balance));
		bt_redo = (Button) findViewById(R.id.bt_redo);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_redo.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the bt_redo branch puts data in this intent; bt_next returns its code alone.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_next:
			setResult(8885);
			finish();
			break;
		case R.id.bt_redo:
			intent.putExtra("result", "Balance");
			setResult(90, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog_icsucces != null && dialog_icsucces.isShowing()) {
			dialog_icsucces.dismiss();
		}
		System.gc();
		super.onDestroy();
	}

}
