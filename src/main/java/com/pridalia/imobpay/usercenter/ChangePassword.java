/*
 * Shows the change-password screen, whose only wired action is the login-password row: tapping it
 * opens ResetPassword and closes this screen.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.view.SlideSwitch;

/**
 *  修改密码
 */
public class ChangePassword extends BaseActivity implements View.OnClickListener{
	
	TextView editshoushi;//手势
	SlideSwitch slideswitch;//修改
	LinearLayout editloginlayout;
	Param pridaliaAppType, pridaliaOrderId ;
	boolean isUsGesturePassword;//是否用手势
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_changepassword);
		// initView must run before bindData, because bindData attaches the listener to the row
		// that initView looks up.
		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.change_password));
		editloginlayout = (LinearLayout)findViewById(R.id.editloginlayout);
	}

	public void bindData() {
		// 修改登录密码
		editloginlayout.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editloginlayout:
				startActivity(new Intent(ChangePassword.this,ResetPassword.class));
				// Finishing here drops this screen from the back stack, so leaving ResetPassword
				// does not come back to it.
				finish();
			break;
		default:
			break;
		}
	}
}
