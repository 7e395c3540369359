/*
 * Two buttons: bt_ok closes the dialog and then calls CardpwdListener.getcardpwd, and bt_cancel
 * cancels without calling it.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.CardpwdListener;

/**
 * 资料更新提示：证件资料提交后询问是否继续做信用卡高级认证，
 * 点“去认证”后关闭并回调 CardpwdListener.getcardpwd（证件上传页由此打开高级认证）
 */
public class Infoupdate_Dialog extends Dialog {
	Button bt_ok, bt_cancel;
	CardpwdListener myListener;

	public Infoupdate_Dialog(Context context, int theme, CardpwdListener listener) {
		super(context, theme);
		this.myListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_infoupdate);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The argument is always an empty string; only the call itself tells the listener
				// that bt_ok was pressed.
				myListener.getcardpwd("");
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel runs any OnCancelListener but skips myListener.
				cancel();
			}
		});
	}
}
