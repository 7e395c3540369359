/*
 * Shows a fixed notice from its layout; tv_ok, the only wired view, dismisses it, and nothing is
 * reported back.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 功能暂未开放提示框：点击“知道了”关闭
 */
public class DevelopingDialog extends Dialog {
	TextView tv_ok;

	public DevelopingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_developing);

		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss, not cancel, so a caller's OnCancelListener does not run when the button
				// is used.
				dismiss();
			}
		});
	}
}
