/*
 * Shows the usage instructions page, built the same way as the about page: a title, the back image
 * and one text view filled from a string resource.
 */
package com.pridalia.imobpay.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

import java.text.MessageFormat;

/**
 * 使用说明
 */
public class UserInstructions extends BaseActivity {

	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_instructions);
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.user_instructions));
		tv_content = (TextView) findViewById(R.id.tv_content);
		// The app name replaces a {0} placeholder through MessageFormat, so literal braces or
		// single quotes in the resource text must be escaped to appear as typed.
		tv_content.setText(MessageFormat.format(getResources().getString(R.string.user_instructions_content),
				getResources().getString(R.string.app_name)));
	}
}
