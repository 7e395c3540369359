/*
 * Keeps the tip text, mode and button text in fields, so setTip works before or after the dialog
 * is created; showTip applies them whenever the views exist. Any mode other than 1 is shown as the
 * two-button confirm layout.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.inteface.CardpwdListener;

/**
 * 提示/确认对话框（删除信用卡、不能添加、余额不足等）。
 * 模式 1 只提示，只有一个“我知道了”按钮；模式 2 为确认，有取消和确定两个按钮。
 * 点确定（或模式 1 的按钮）后关闭，并把模式（"1"/"2"）交给 CardpwdListener.getcardpwd。
 */
public class DeleteDialog extends Dialog {
	TextView tv_tip;
	TextView bt_ok, bt_cancel;
	CardpwdListener myListener;
	String tip = "";
	/**
	 * The dialog stays in confirm mode when setTip is never called.
	 */
	int mode = 2;
	/** 确定按钮的文字，为空时按模式显示默认文字 */
	String okText;

	public DeleteDialog(Context context, int theme, CardpwdListener listener) {
		super(context, theme);
		this.myListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		tv_tip = (TextView) findViewById(R.id.dialogtitle);
		bt_ok = (TextView) findViewById(R.id.dialogok);
		bt_cancel = (TextView) findViewById(R.id.dialogcancel);
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// A null listener is allowed, and the dialog then only closes.
				if (myListener != null) {
					myListener.getcardpwd(String.valueOf(mode));
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel runs any OnCancelListener but never calls myListener.
				cancel();
			}
		});
		showTip();
	}

	/**
	 * 设置提示内容和模式（1 提示，2 确认）
	 */
	public void setTip(String tip, int mode) {
		// A null okText makes showTip use the default text for the mode.
		setTip(tip, mode, null);
	}

	/**
	 * 设置提示内容、模式和确定按钮的文字
	 */
	public void setTip(String tip, int mode, String okText) {
		this.tip = tip;
		this.mode = mode;
		this.okText = okText;
		showTip();
	}

	/** 对话框已创建时立即显示，否则在 onCreate 里显示 */
	private void showTip() {
		if (tv_tip == null) {
			return;
		}
		tv_tip.setText(tip);
		if (mode == 1) {
			bt_cancel.setVisibility(View.GONE);
			bt_ok.setText(okText != null ? okText : getContext().getString(R.string.dialog_i_know));
		} else {
			bt_cancel.setVisibility(View.VISIBLE);
			// Cancel is shown again, so a dialog reused after mode 1 gets both buttons back.
			bt_ok.setText(okText != null ? okText : getContext().getString(R.string.dialog_confirm));
		}
	}
}
