/*
 * Asks for a card password and passes it to CardpwdListener.getcardpwd once it has exactly
 * PWD_LENGTH characters; cancel only clears the field. setTip uses views found in onCreate, so it
 * must be called after the dialog has been created.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.LOG;

/**
 * 刷卡后输入银行卡密码
 */
public class CardpwdInputDialog extends Dialog {
	Context context;
	TextView tv_tip;
	EditText et_cardpwd;
	Button bt_ok, bt_cancel;
	CardpwdListener myListener;
	// 卡密码长度
	private static final int PWD_LENGTH = 6;

	public CardpwdInputDialog(Context context, int theme,
			CardpwdListener listener) {
		super(context, theme);
		this.context = context;
		this.myListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cardpwd_input);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		et_cardpwd = (EditText) findViewById(R.id.et_cardpwd);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);

		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String pwd = et_cardpwd.getText().toString();
				// Only the length is checked: 6 characters pass, while 5 or 7 show a toast and
				// keep the dialog open.
				if (pwd.length() != PWD_LENGTH) {
					LOG.showToast(context,
							context.getResources().getString(R.string.please_input_cardpwd));
					return;
				}
				// 密码不留在输入框里
				et_cardpwd.setText("");
				// The password passed on is the local copy taken before the field was cleared.
				dismiss();
				myListener.getcardpwd(pwd);
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_cardpwd.setText("");
				// cancel rather than dismiss, so any OnCancelListener the caller set runs;
				// myListener is not called.
				cancel();
			}
		});
	}

	/**
	 * 设置提示语（如支付金额）
	 */
	public void setTip(String tip) {
		tv_tip.setText(tip);
		// A null or empty tip hides the line instead of leaving a blank gap.
		tv_tip.setVisibility(tip == null || tip.length() == 0 ? View.GONE
				: View.VISIBLE);
	}
}
