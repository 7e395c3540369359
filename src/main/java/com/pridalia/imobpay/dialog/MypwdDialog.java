/*
 * Shows a card number and card password pair. setTip stores both, so the values last until
 * onCreate, and it updates the views directly once they exist. The only button dismisses.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 显示卡号和卡密的对话框（购买的充值卡、礼品卡）
 */
public class MypwdDialog extends Dialog {
	TextView tv_cardno, tv_cardpwd, tv_ok;
	String cardNo = "";
	String cardPwd = "";

	public MypwdDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_mypwd);
		tv_cardno = (TextView) findViewById(R.id.tv_cardno);
		tv_cardpwd = (TextView) findViewById(R.id.tv_cardpwd);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		// Shows the values stored by any earlier setTip; unset values show as empty strings.
		tv_cardno.setText(cardNo);
		tv_cardpwd.setText(cardPwd);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 设置卡号、卡密，对话框未创建时先保存，创建时再显示
	 */
	public void setTip(String cardNo, String cardPwd) {
		this.cardNo = cardNo;
		this.cardPwd = cardPwd;
		// Both views are found together in onCreate, so checking one of them covers both.
		if (tv_cardno != null) {
			tv_cardno.setText(cardNo);
			tv_cardpwd.setText(cardPwd);
		}
	}
}
