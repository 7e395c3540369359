/*
 * Collects a real name and an 18-character ID number, shows the next button as ready once both
 * pass simple length checks, and submits them in a "UserUpdateInfo.Req" request. onCreate reads an
 * optional prefilled AuthUserInfo from the intent, then initView finds the widgets, bindData
 * attaches listeners and prefills the fields, and initQtPatParams builds the fixed parameters.
 * bindData needs both the widgets and authinfo, which is why that order is kept. Text watchers
 * keep isNameEntered and isIDEntered current, and checkInput only reads those flags. On success
 * the global app data is updated and the screen is replaced by the withdraw list or the
 * credentials upload screen.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.AuthUserInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;

public class UserInfoAdd extends BaseActivity implements View.OnClickListener {
	EditText et_idcard;// 身份证号
	EditText et_username;// 姓名
	Button bt_next;
	String idcardnum;// 身份证号码
	String realname;// 用户真实姓名
	String filltype;// 转入类型：用户提现转入提现列表
	boolean isNameEntered = false;// 姓名是否填写
	boolean isIDEntered = false;// 身份证号码是否填写
	AuthUserInfo authinfo;// 认证数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_userinfo_add);
		if (getIntent().getExtras() != null) {
			// UserInfoView puts its parsed name and ID under this key when the user retries after
			// a failed audit.
			authinfo = (AuthUserInfo) getIntent().getExtras().get("AUTHINFO");// 获得上级用户的填写数据
		}
		initView();
		bindData();
		initQtPatParams();
	}

	/**
	 * 初始化界面
	 * */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.user_Info_add));
		et_idcard = (EditText) findViewById(R.id.et_idcard);
		et_username = (EditText) findViewById(R.id.et_username);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	/** 检查输入框是否输入符合要求 */
	public boolean checkInput() {
		boolean isCorrect = false;
		// The field values are captured here so that doRequest sends exactly what was on screen at
		// the time of the click.
		realname = et_username.getText().toString() + "";
		idcardnum = et_idcard.getText().toString() + "";
		// Validation does not recheck the text; it trusts the flags the watchers keep. The name is
		// checked first, so only one toast is shown per click.
		if (!isNameEntered) {
			LOG.showToast(this,
					getResources().getString(R.string.please_enter_correct_name));// 请输入正确的姓名
		} else {
			if (!isIDEntered) {
				LOG.showToast(
						this,
						getResources()
								.getString(R.string.please_enter_the_correct_id_number));// 请输入正确的身份证号
			} else {
				isCorrect = true;
			}
		}

		return isCorrect;
	}

	/**
	 * 初始化用户资料更新请求的报文参数
	 * */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// These Params are only built here; they reach the request lists when doRequest appends
		// them.
		pridaliaApplication = new Param("application", "UserUpdateInfo.Req");
		pridaliaCertType = new Param("certType", "01");
		pridaliaUserType = new Param("userType", "00");
		pridaliaEmail = new Param("email", "test@163.com");
		pridaliaMerchantName = new Param("merchantName", "");
		pridaliaMerchantAddres = new Param("merchantAddres", "");
		qtpayflag = new Param("flag", "1");// 标识是用户来完善他的认证资料
	}

	Param pridaliaCertType;// 证件类型（01-身份证 ）
	Param pridaliaUserType;// 用户类型
	Param pridaliaEmail;// 邮箱
	Param pridaliaMerchantName;// 商户名
	Param pridaliaMerchantAddres;// 商户地址
	Param qtpayflag;

	public void doRequest() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaCertType);
		pridaliaParameterList.add(pridaliaUserType);
		pridaliaParameterList.add(pridaliaEmail);
		pridaliaParameterList.add(pridaliaMerchantName);
		pridaliaParameterList.add(pridaliaMerchantAddres);
		// realname and idcardnum come from the last checkInput call, which onClick always runs
		// first.
		pridaliaParameterList.add(new Param("realName", realname));
		pridaliaParameterList.add(new Param("certPid", idcardnum));

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				PridaliaAppData.getInstance(UserInfoAdd.this).setRealName(realname);
				// The authentication flag and user type come from the server reply; the name is
				// the locally entered value.
				PridaliaAppData.getInstance(UserInfoAdd.this).setAuthenFlag(pridaliaResult.getAuthenFlag());
				PridaliaAppData.getInstance(UserInfoAdd.this).setUserType(pridaliaResult.getUserType());
				Intent intent = null;
				// filltype is read from the intent in bindData. Only "TOWITHDRAW" goes to the
				// withdraw list; any other value, including null, goes to credentials upload.
				if ("TOWITHDRAW".equals(filltype)) {
					intent = new Intent(UserInfoAdd.this, WithdrawListActivity.class);

				} else {
					intent = new Intent(UserInfoAdd.this, UserCredentialsUpload.class);
				}
				startActivity(intent);
				finish();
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

	public void bindData() {
		filltype = getIntent().getStringExtra("filltype");
		bt_next.setOnClickListener(this);
		et_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A name needs at least two characters, so a single-character entry keeps the flag
				// false and the text in the text_a colour.
				if (s.toString().length() > 1) {
					et_username.setTextColor(getResources().getColor(R.color.text_b));
					isNameEntered = true;
				} else {
					et_username.setTextColor(getResources().getColor(R.color.text_a));
					isNameEntered = false;
				}
				changeButtonBg();
			}
		});
		et_idcard.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked: 17 or 19 characters fail, and any 18 characters
				// pass.
				if (s.toString().length() == 18) {
					isIDEntered = true;
					et_idcard.setTextColor(getResources().getColor(R.color.text_b));
				} else {
					isIDEntered = false;
					et_idcard.setTextColor(getResources().getColor(R.color.text_a));
				}
				changeButtonBg();
			}
		});

		// The text is set after the watchers are attached, so the watchers fire and the flags and
		// button background already match the prefilled values.
		if (authinfo != null) {
			et_idcard.setText(authinfo.getIdcard());
			et_username.setText(authinfo.getName());
		}
	}

	/** 修改按钮的背景 */
	public void changeButtonBg() {
		// This changes only the background; the button stays clickable, so checkInput still guards
		// the request.
		if (isNameEntered && isIDEntered) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkInput()) {
				doRequest();
			}
			break;

		default:
			break;
		}
	}

}
