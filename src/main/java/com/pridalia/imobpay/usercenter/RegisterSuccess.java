/*
 * Final registration screen: shows a completion title and a button labelled with the app name.
 * Pressing the button returns result code 8886 to the activity that started this one.
 */
package com.pridalia.imobpay.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

import java.text.MessageFormat;

/**
 * 注册成功页面
 */
public class RegisterSuccess extends BaseActivity implements View.OnClickListener {

	Button bt_next;

	boolean isTimeout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register_success);
		initView();
		bindData();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.registration_is_complete));
		bt_next = (Button) findViewById(R.id.bt_next);
		// reg_ok_bt is formatted with the app name as its first argument.
		bt_next.setText(MessageFormat.format(getResources().getString(R.string.reg_ok_bt), getResources().getString(R.string.app_name)));
	}

	/**
	 * 绑定组件
	 */
	public void bindData() {

		bt_next.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// The result is set before finish(), so the caller receives 8886 in onActivityResult.
			setResult(8886);
			finish();
			break;
		}

	}
}
