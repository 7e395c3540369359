/*
 * First registration step: collects an 11-character phone number and consent to the service
 * agreement, asks the user to confirm the number in a dialog, then requests an SMS verification
 * code. Confirming stores the number in PridaliaAppData and calls getMobileMac, which fills the
 * inherited request lists and sends the request through doRequest. doAfterRequestSuccess then
 * recognises the GetMobileMac.Req application and opens RegisterEnterMobileMac with the phone
 * number. initQtPatParams must run before getMobileMac, because it creates the appType and orderId
 * parameters that the request adds.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

import java.text.MessageFormat;

/**
 * 注册-输入手机号页面
 */
public class RegisterEnterPhoneNumber extends BaseActivity implements View.OnClickListener {

	EditText reg_et_gj, reg_et_phone;
	Button bt_next;
	TextView tv_agree, tv_agreement;
	ImageView reg_iv_agree;
	String phone;
	Dialog dialog;
	/**
	 * Consent flag, flipped only by changgeButtonstate; checkInput refuses to continue while it is
	 * false.
	 */
	boolean isAgress = false;
	Intent intent;
	Param pridaliaAppType;
	Param pridaliaOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register_enter_phone);
		initView();
		bindData();
		initQtPatParams();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.register_a_new_user));
		reg_iv_agree = (ImageView) findViewById(R.id.reg_iv_agree);
		reg_et_gj = (EditText) findViewById(R.id.reg_et_gj);
		reg_et_phone = (EditText) findViewById(R.id.reg_et_phone);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		// The service_agreement string is formatted with the app name as its first argument.
		tv_agreement.setText(MessageFormat.format(getResources().getString(R.string.service_agreement), getResources().getString(R.string.app_name)));

	}

	/**
	 * 点击按钮改变状态
	 */
	public void changgeButtonstate() {
		// Toggles consent. The button background only shows the state; the button stays clickable,
		// and checkInput does the blocking.
		if (!isAgress) {
			Log.v("开关a", " " + isAgress);
			isAgress = true;
			reg_iv_agree.setImageResource(R.drawable.img_reg_agree);
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			Log.v("开关b", " " + isAgress);
			isAgress = false;
			reg_iv_agree.setImageResource(R.drawable.img_reg_disagree);
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	/**
	 * 绑定组件
	 */
	public void bindData() {
		reg_iv_agree.setOnClickListener(this);
		reg_et_gj.setOnClickListener(this);
		reg_et_phone.setOnClickListener(this);
		tv_agree.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	/**
	 * 输入参数检查
	 */
	public boolean checkInput() {
		boolean isOk = true;
		// Spaces are removed before the length check, so "138 0000 0000" becomes 13800000000 and
		// passes with 11 characters; length is the only test made.
		phone = reg_et_phone.getText().toString().replace(" ", "") + "";
		if (phone.length() != 11) {
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
			isOk = false;
		} else if (!isAgress) {
			LOG.showToast(this, getResources().getString(R.string.please_confirm_consent_service_agreement));
			isOk = false;
		}
		return isOk;
	}

	/**
	 * 初始化喇叭参数
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Built once here and added by getMobileMac; orderId is sent empty.
		pridaliaAppType = new Param("appType", "UserRegister");
		pridaliaOrderId = new Param("orderId", "");
	}

	/**
	 * 发起请求：注册获取验证码
	 */
	public void getMobileMac() {
		// doAfterRequestSuccess compares this value to decide what to do after the response, so it
		// must be set before doRequest is called.
		pridaliaApplication = new Param("application", "GetMobileMac.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAppType);
		pridaliaParameterList.add(pridaliaOrderId);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Posts message 83 to the inherited handler on success; the other callbacks do
				// nothing here.
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
			}

			@Override
			public void onLoginAnomaly() {
			}
		});

	}

	/**
	 * 请求成功后的响应
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// On this screen pridaliaApplication is only ever set to GetMobileMac.Req, by getMobileMac.
		if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			LOG.showToast(this, getResources().getString(R.string.sms_has_been_issued_please_note_that_check));
			intent = new Intent(this, RegisterEnterMobileMac.class);
			intent.putExtra("phone", phone);
			// Started for a result with request code 8888, the same code the next step uses when
			// it opens SetPassword.
			startActivityForResult(intent, 8888);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkInput()) {
				// Kept in a field so that the button listeners created below can dismiss it.
				dialog = new Dialog(this, R.style.mydialog);
				View view = LayoutInflater.from(this).inflate(R.layout.dialog_checkphone, null);
				TextView msg2 = (TextView) view.findViewById(R.id.dialogmsg2);
				TextView cancel = (TextView) view.findViewById(R.id.dialogcancel);
				TextView ok = (TextView) view.findViewById(R.id.dialogok);
				msg2.setText(reg_et_phone.getText().toString().trim());
				cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				ok.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
						// Both the phone and the mobile number in PridaliaAppData are set before the
						// request is sent.
						PridaliaAppData.getInstance(RegisterEnterPhoneNumber.this).setPhone(reg_et_phone.getText().toString().trim());
						PridaliaAppData.getInstance(RegisterEnterPhoneNumber.this).setMobileNo(reg_et_phone.getText().toString().trim());
						getMobileMac();
					}
				});
				dialog.setContentView(view);
				dialog.show();

			}
			break;
		// Tapping either the checkbox image or its label toggles consent.
		case R.id.reg_iv_agree:
		case R.id.tv_agree:
			changgeButtonstate();
			break;
		case R.id.tv_agreement:
			intent = new Intent(this, RegisterAgreement.class);
			startActivity(intent);
			break;

		}

	}

}
