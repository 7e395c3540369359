/*
 * Collects a refusal reason and passes it to CardpwdListener.getcardpwd, the same callback the
 * card password dialogs use, which here carries the reason text.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.LOG;

/**
 * 拒绝担保申请：填写拒绝原因，确定后把原因交给 CardpwdListener.getcardpwd
 */
public class Guarantee_Refuse_Dialog extends Dialog {
	Context context;
	EditText et_reason;
	Button bt_ok, bt_cancel;
	CardpwdListener myListener;

	public Guarantee_Refuse_Dialog(Context context, int theme,
			CardpwdListener listener) {
		super(context, theme);
		this.context = context;
		this.myListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guarantee_refuse);
		et_reason = (EditText) findViewById(R.id.et_reason);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String reason = et_reason.getText().toString().trim();
				// A reason made only of spaces trims to empty and is refused with a toast, and the
				// dialog stays open.
				if (reason.length() == 0) {
					LOG.showToast(context, context.getResources().getString(
							R.string.please_enter_refuse_reason));
					return;
				}
				// Clearing before closing means a reused dialog opens empty; the trimmed reason is
				// what gets passed.
				et_reason.setText("");
				dismiss();
				myListener.getcardpwd(reason);
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_reason.setText("");
				// Cancel also clears the text and runs any OnCancelListener; myListener is not
				// called.
				cancel();
			}
		});
	}
}
