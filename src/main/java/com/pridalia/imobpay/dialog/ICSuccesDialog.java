/*
 * Shows a fixed message from its layout and closes when bt_ok is pressed; it reports nothing back
 * to the caller.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * IC卡交易完成后提示用户拔卡
 */
public class ICSuccesDialog extends Dialog {
	Button bt_ok;

	public ICSuccesDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ic_succes);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dismiss, so no OnCancelListener runs when the button is used.
				dismiss();
			}
		});
	}
}
