/*
 * Full-screen dialog with two share buttons: tapping either one closes the dialog and reports the
 * choice through the Delegate callback, 0 for wx_bt and 1 for wxf_bt. The context must be an
 * Activity, because the constructor casts it for setOwnerActivity. The owner must set delegate
 * before a button can be tapped.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;

public class RedEnvelope_Dialog_SharePanel extends Dialog {

	Context context;
	public Delegate delegate;

	private Button wx_bt, wxf_bt;

	public RedEnvelope_Dialog_SharePanel(Context context) {
		super(context, R.style.myfullscreendialog);
		setOwnerActivity((Activity) context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_dialog_sharepanel);

		wx_bt = (Button) findViewById(R.id.wx_bt);
		wxf_bt = (Button) findViewById(R.id.wxf_bt);

		wx_bt.setOnClickListener(clickListenter);
		wxf_bt.setOnClickListener(clickListenter);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	View.OnClickListener clickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the callback, so it is already closed when the
			// delegate acts on the choice.
			dismiss();

			if (v == wx_bt) {// 微信好友
				delegate.dialogPressed(0);

			} else if (v == wxf_bt) {// 朋友圈
				delegate.dialogPressed(1);
			}
		}
	};

	public interface Delegate {
		public abstract void dialogPressed(int _index);
	}
}
