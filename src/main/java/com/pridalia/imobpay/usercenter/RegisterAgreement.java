package com.pridalia.imobpay.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

import java.text.MessageFormat;

/**
 * 注册-服务协议页面
 */
public class RegisterAgreement extends BaseActivity {

	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register_agreement);
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		// 标题与注册页的协议链接相同，都带应用名称
		setTitleName(MessageFormat.format(getResources().getString(R.string.service_agreement), getResources().getString(R.string.app_name)));
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(MessageFormat.format(getResources().getString(R.string.register_agreement_content), getResources().getString(R.string.app_name)));
	}
}
