/*
 * Shows one message text that setTip may supply before or after creation; the tip field keeps it
 * until onCreate can set it on tv_tip. The button only dismisses.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 显示一条公告内容的对话框
 */
public class MsgDialog extends Dialog {
	TextView tv_tip, tv_ok;
	String tip = "";

	public MsgDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_msg);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		// Applies text stored by any earlier setTip; with no setTip the view shows an empty
		// string.
		tv_tip.setText(tip);
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 设置显示的内容，对话框未创建时先保存，创建时再显示
	 */
	public void setTip(String tip) {
		this.tip = tip;
		if (tv_tip != null) {
			tv_tip.setText(tip);
		}
	}
}
