/*
 * Asks for a cardholder's ID number and hands it to CardpwdListener.getcardpwd. The only check is
 * that the value has 18 characters after trimming and upper-casing. The soft keyboard opens with
 * the dialog, is hidden before either button closes it, and can be reopened through
 * resumeSoftInput. setTip and resumeSoftInput use views found in onCreate, so the dialog must have
 * been created first.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.CardpwdListener;

/**
 * 持卡人身份校验对话框：输入持卡人的身份证号，确定后通过 CardpwdListener 交给调用者
 */
public class CreditIdentifyDialog extends Dialog {
	Context context;
	TextView tv_tip, tv_ok, tv_cancel;
	EditText et_identify;
	CardpwdListener myListener;

	public CreditIdentifyDialog(Context context, int theme, CardpwdListener listener) {
		super(context, theme);
		this.context = context;
		this.myListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_credit_identify);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_identify = (EditText) findViewById(R.id.et_identify);
		// 弹出时就显示输入法
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upper-casing makes a final check letter typed as x or X give the same value, and
				// trim drops spaces typed around the number.
				String identify = et_identify.getText().toString().trim().toUpperCase();
				// 身份证号为 18 位
				if (identify.length() != 18) {
					// A wrong length shows the message in the tip line, and the dialog stays open
					// for correction.
					setTip(context.getString(R.string.please_enter_the_correct_id_number));
					return;
				}
				// The keyboard is hidden before dismiss, while the field is still attached to the
				// dialog's window.
				hideSoftInput();
				dismiss();
				myListener.getcardpwd(identify);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// dismiss, not cancel, so no OnCancelListener runs and myListener is not called.
				dismiss();
			}
		});
	}

	/**
	 * 设置提示语，空串时隐藏提示
	 */
	public void setTip(String tip) {
		if (tip == null || tip.length() == 0) {
			tv_tip.setText("");
			tv_tip.setVisibility(View.GONE);
		} else {
			tv_tip.setText(tip);
			tv_tip.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 界面回到前台时重新弹出输入法
	 */
	public void resumeSoftInput() {
		// showSoftInput acts on the focused view, so focus is moved to the field first.
		et_identify.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_identify, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whether it was opened by the user or by code.
		imm.hideSoftInputFromWindow(et_identify.getWindowToken(), 0);
	}
}
