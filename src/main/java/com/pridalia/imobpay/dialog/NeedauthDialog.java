/*
 * Two-button prompt: tv_ok dismisses and then calls DialogListener.getConfirm, and tv_cancel only
 * dismisses.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.DialogListener;

/**
 * 需要先实名认证的提示框：“去认证”关闭对话框并交给监听者（按认证状态打开对应界面），“取消”只关闭
 */
public class NeedauthDialog extends Dialog {
	TextView tv_ok, tv_cancel;
	DialogListener listener;

	public NeedauthDialog(Context context, int theme, DialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_needauth);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed first, so the dialog is already closed when getConfirm runs.
				dismiss();
				listener.getConfirm();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss, not cancel, so an OnCancelListener does not run and the listener is not
				// told.
				dismiss();
			}
		});
	}
}
