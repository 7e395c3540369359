/*
 * Shows a confirmation dialog with an account number split into groups of four and an account
 * name, and passes "ok" or "cancel" to the CardpwdListener before dismissing. The views are bound
 * in onCreate, so setAccountAndName must be called only after the dialog has been created, for
 * example after show().
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.CardpwdListener;

public class TransferSecondConfirmDialog extends Dialog {
	Context context;
	TextView tv_ok, tv_cancel,tv_account,tv_name;
	CardpwdListener myListener;
	public TransferSecondConfirmDialog(Context context) {
		super(context);
	}

	public TransferSecondConfirmDialog(Context context, int theme,
			CardpwdListener listener) {
		super(context, theme);
		this.context = context;
		this.myListener=listener;
	}
	public void setAccountAndName(String accountNo,String accountName){
		tv_account.setText(accountNo);
		tv_name.setText(accountName);
		setAccountNoFormat();
	}
	/**
	 * Rewrites the text already in tv_account, so it expects the unformatted number. An
	 * 8-character value such as "12345678" becomes "1234 5678", and an empty value stays empty.
	 */
	public void setAccountNoFormat(){
		String accountNoStr=tv_account.getText().toString();
		String inputStr="";
		int i;
		// The strict < keeps the final group of 1 to 4 characters out of the loop, which avoids a
		// trailing space.
		for(i=0;i+4<accountNoStr.length();i=i+4){
			inputStr=inputStr+accountNoStr.substring(i, i+4)+" ";
		}
		inputStr=inputStr+accountNoStr.substring(i, accountNoStr.length());
		tv_account.setText(inputStr);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_convenience_transfer_second_confirm);

		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_account = (TextView) findViewById(R.id.transfer_account);
		tv_name = (TextView) findViewById(R.id.transfer_name);

		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myListener.getcardpwd("ok");
				dismiss();
			}
		});
		tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				myListener.getcardpwd("cancel");
				dismiss();
			}
		});
	}
}
