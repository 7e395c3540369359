/*
 * Shows the error text returned by the membership check. The "RespDesc" extra is inserted into the
 * senior_txt216 string with MessageFormat, and the button just closes the screen.
 */
package com.pridalia.imobpay.authentication.senior;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;

import java.text.MessageFormat;

/**
 * 刷卡或输入直达高级会员接口报错
 * 
 */
public class SeniorCredit2Step22 extends BaseActivity {
	String desc = "";
	TextView tv_desc;
	Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step22);
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		desc = getIntent().getStringExtra("RespDesc");
		setTitleName(getResources().getString(R.string.senior_creditcard));
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		// Only an empty string skips formatting; a missing extra gives null, which passes this
		// check and is formatted too.
		if (!"".equals(desc)) {
			tv_desc.setText(MessageFormat.format(getResources().getString(R.string.senior_txt216), desc));
		}
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Only the application parameter is built, since this screen sends no request.
		pridaliaApplication = new Param("application");
	}

}
