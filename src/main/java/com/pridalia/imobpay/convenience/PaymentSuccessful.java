/*
 * Shows the screen after a convenience payment succeeds. onCreate wires both buttons, then reads
 * three intent extras. These can show a success dialog, replace the heading text, or hide the
 * details button and relabel the other. Either button sets result code 8885 and closes the screen;
 * the details button first opens the income and expenditure details screen.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.dialog.ICSuccesDialog;
import com.pridalia.imobpay.usercenter.BMIncomeAndExpenditureDetails2;

public class PaymentSuccessful extends BaseActivity implements OnClickListener{
	
	Button bt_lookmxi,bt_next;
	TextView tv_h1;
	String showunplugin;
	ICSuccesDialog dialog_icsucces;
	String succedwords;
	/**
	 * The empty default is overwritten with null when the intent lacks the extra.
	 */
	String  payFortype="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_payment_successful);
		
		// This must run before the extras are applied, because the code below uses the views it
		// looks up.
		initView();
		bindData();
		if(getIntent() != null){
			showunplugin = getIntent().getStringExtra("showunplugin");
			succedwords = getIntent().getStringExtra("convenicepaysucced");
			payFortype = getIntent().getStringExtra("PayForSenior");
		}
		
		// Calling equals on the constant means a missing extra (null) simply skips the branch.
		if("show".equals(showunplugin)){
			dialog_icsucces = new ICSuccesDialog(this, R.style.mydialog);
			dialog_icsucces.show();
		}
		if (succedwords != null && !succedwords.isEmpty()) {
			tv_h1.setText(succedwords);
		}
		
		if ("paysenior".equals(payFortype)) {
			bt_lookmxi.setVisibility(View.GONE);
			bt_next.setText("完成");
		}
		
	}
	
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.confirm_order));
		
		bt_lookmxi =(Button)findViewById(R.id.bt_lookmxi);
		bt_next = (Button)findViewById(R.id.bt_next);
		tv_h1 =  (TextView)findViewById(R.id.tv_h1);
	}
	
	public void bindData() {
		bt_lookmxi.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			setResult(8885);
			finish();
			break;
		case R.id.bt_lookmxi:
			startActivity(new Intent(PaymentSuccessful.this, BMIncomeAndExpenditureDetails2.class));
			setResult(8885);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity is torn down, so its window does not outlive
		// the activity.
		if (dialog_icsucces != null && dialog_icsucces.isShowing()) {
			dialog_icsucces.dismiss();
		}
		super.onDestroy();
	}
}
