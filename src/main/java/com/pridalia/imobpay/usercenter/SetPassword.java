/*
 * Lets the user choose and confirm a password, either to finish registration or to reset a
 * forgotten one, depending on the "type" extra ("reg" or "findpwd"). onCreate builds the request
 * parameters, looks up the views, then reads the extras, and a strength icon is refreshed on every
 * edit of the first field. The next button validates both fields through checkInput, which also
 * stores pwd1, and then doReg or doRetrievePassword fills the shared attribute and parameter lists
 * and sends the request. doAfterRequestSuccess tells the two flows apart by the application name
 * each one wrote into pridaliaApplication.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pridalia.qtjni.PridaLiaEncode;

public class SetPassword extends BaseActivity implements View.OnClickListener{

	EditText reg_et_pwd1, reg_et_pwd2;
	ImageView reg_iv_pwd1, reg_iv_pwd2, pwd_qd;
	Button bt_next;
	String pwd1,pwd2,type;
	TextView tv_qd1, tv_qd2, tv_qd3;
	boolean ischaoshi = false;
	private String certPid;
	private String certType;
	private String phone;
	private String mobileMac;
	private String realName;
	Param pridaliaUserName;
	Param pridaliaPassword;
	Param pridaliaOrderId;
	Param pridaliaAppType;
	Param pridaliaRealName;
	Param pridaliaNewPassword;
	Param pridaliaCertType;
	Param pridaliaCertPid;
	Param pridaliaMobileMac;
	Param pridaliaReferrerMobileNo;

	/**
	 * Strength levels returned by checkPassword and mapped to the three indicator images in the
	 * first field's TextWatcher.
	 */
	final int WEAK_PWD = 1;
	final int MODERATE_PWD = 2;
	final int STRENGH_PWD = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register__setpassword);
		initQtPatParams();
		// initView must run before bindData, because bindData attaches listeners to the views
		// initView looks up.
		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.set_password));
		reg_et_pwd1 = (EditText) findViewById(R.id.reg_et_pwd1);
		reg_et_pwd2 = (EditText) findViewById(R.id.reg_et_pwd2);
		reg_iv_pwd1 = (ImageView) findViewById(R.id.reg_iv_pwd1);
		reg_iv_pwd2 = (ImageView) findViewById(R.id.reg_iv_pwd2);
		pwd_qd = (ImageView) findViewById(R.id.pwd_qd);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_qd1 = (TextView) findViewById(R.id.reg_tv_q);
		tv_qd2 = (TextView) findViewById(R.id.reg_tv_z);
		tv_qd3 = (TextView) findViewById(R.id.reg_tv_r);
	}

	public void bindData() {
		// The launching Intent must carry these extras; "findpwd" also needs realName, certType
		// and certPid, which only the retrieve request sends.
		phone = getIntent().getExtras().getString("phone");
		mobileMac = getIntent().getExtras().getString("mobileMac");
		type = getIntent().getExtras().getString("type");
		if ("findpwd".equals(type)) {
			realName = getIntent().getExtras().getString("realName");
			certType = getIntent().getExtras().getString("certType");
			certPid = getIntent().getExtras().getString("certPid");
			bt_next.setText("保存密码");
		}
		bt_next.setOnClickListener(this);
		reg_iv_pwd1.setOnClickListener(this);
		reg_iv_pwd2.setOnClickListener(this);

		reg_et_pwd1.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs only for the first password field; the confirmation field has no strength
			// display. Any value checkPassword does not classify falls to the weak image.
			public void afterTextChanged(Editable s) {
				int strength = checkPassword(s.toString() + "");
				switch (strength) {
				case WEAK_PWD:
					pwd_qd.setImageResource(R.drawable.pwd_l);
					break;
				case MODERATE_PWD:
					pwd_qd.setImageResource(R.drawable.pwd_m);
					break;
				case STRENGH_PWD:
					pwd_qd.setImageResource(R.drawable.pwd_h);
					break;
				default:
					pwd_qd.setImageResource(R.drawable.pwd_l);
					break;
				}
			}
		});
	}

	/**
	 * Returns true only when the first entry has at least six characters and both entries are
	 * equal. For example, "12345" fails the length check, and "123456" against "123457" fails the
	 * match; each failure shows its own toast. As a side effect it refreshes pwd1, which both
	 * request builders read.
	 */
	public boolean checkInput(){
		boolean result = false;
		pwd1 = reg_et_pwd1.getText().toString() + "";
		pwd2 = reg_et_pwd2.getText().toString() + "";
		if(pwd1.length()>5){
			if(pwd2.equals(pwd1)){
				result = true;
			}else{
				LOG.showToast(this, getResources().getString(R.string.you_enter_the_password_twice_inconsistent));
			}
		}else{
			LOG.showToast(this, getResources().getString(R.string.password_must_be_at_least_6));
		}
		return result;
	}

	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the base class's application param with a bare one so each flow can set its own
		// request name later.
		pridaliaApplication = new Param("application");
		pridaliaOrderId = new Param("orderId", "");
		pridaliaRealName = new Param("realName");
		pridaliaNewPassword = new Param("newPassword");
		pridaliaCertType = new Param("certType");
		pridaliaCertPid = new Param("certPid");
		pridaliaMobileMac = new Param("mobileMac");
	}

	/**
	 * Tests are tried in order and the first one matching the whole string wins. So "123456" and
	 * "abcdef" are weak, "abc123" matches only the mixed letter-and-digit pattern and is moderate,
	 * and "abc_123" reaches the last pattern and is strong. Null or empty input is weak.
	 */
	public int checkPassword(String passwordStr) {
		int result = STRENGH_PWD;

		if (passwordStr == null || passwordStr.length() == 0) {
			result = WEAK_PWD;
		} else if (passwordStr.matches("[0-9]{1,20}$")) {
			result = WEAK_PWD;
		} else if (passwordStr.matches("^[a-zA-Z]{1,20}$")) {
			result = WEAK_PWD;
		} else if (passwordStr.matches("^[0-9|a-z|A-Z]{1,20}$")) {
			result = MODERATE_PWD;
		} else if (passwordStr
				.matches("^[0-9|a-z|A-Z|[^0-9|^a-z|^A-Z]]{1,20}$")) {
			result = STRENGH_PWD;
		}
		return result;
	}
	public void doRetrievePassword() {
		// doAfterRequestSuccess compares against this name to choose the reset branch.
		pridaliaApplication.setValue("RetrievePassword.Req");
        pridaliaAttributeList.add(pridaliaApplication);
        PridaliaAppData.getInstance(this).setPhone(phone);
        PridaliaAppData.getInstance(this).setMobileNo(phone);
        pridaliaRealName.setValue(realName);
        // The password is not sent as typed: it goes through PridaLiaEncode.encryptUserPwd together
        // with the phone number, the same way doReg does it.
        pridaliaNewPassword.setValue(PridaLiaEncode.encryptUserPwd(pwd1, phone, false));
        pridaliaCertType.setValue(certType);
        pridaliaCertPid.setValue(certPid);
        pridaliaMobileMac.setValue(mobileMac);
        pridaliaParameterList.add(pridaliaRealName);
        pridaliaParameterList.add(pridaliaNewPassword);
        pridaliaParameterList.add(pridaliaCertType);
        pridaliaParameterList.add(pridaliaCertPid);
        pridaliaParameterList.add(pridaliaMobileMac);
        this.doRequest(new onRequestSuccessListener(){

			@Override
			public void onTradeSuccess() {
				SetPassword.this.handler.sendEmptyMessage(83);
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
	public void doReg() {
			pridaliaApplication.setValue("UserRegister.Req");
            pridaliaAttributeList.add(pridaliaApplication);
            pridaliaPhone.setValue(phone);
            pridaliaMobileNO.setValue(phone);
            pridaliaMobileMac.setValue(mobileMac);
            // Registration uses the phone number as the user name, and referrerMobileNo is always
            // sent empty.
            pridaliaUserName = new Param("userName", phone);
            pridaliaPassword = new Param("password",
                            PridaLiaEncode.encryptUserPwd(pwd1, phone, false));
            pridaliaReferrerMobileNo = new Param("referrerMobileNo","");
            pridaliaParameterList.add(pridaliaUserName);
            pridaliaParameterList.add(pridaliaPassword);
            pridaliaParameterList.add(pridaliaReferrerMobileNo);
            pridaliaParameterList.add(pridaliaMobileMac);
            this.doRequest(new onRequestSuccessListener(){

				@Override
				public void onTradeSuccess() {
					SetPassword.this.handler.sendEmptyMessage(83);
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("UserRegister.Req")) {
			startActivityForResult(new Intent(this, RegisterSuccess.class),8888);
		}else if (pridaliaApplication.getValue().equals("RetrievePassword.Req")){
			LOG.showToast(this, getResources().getString(R.string.password_has_been_set_successfully));
			finish();
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_iv_pwd1:
			reg_et_pwd1.setText("");
			break;
		case R.id.reg_iv_pwd2:
			reg_et_pwd2.setText("");
			break;
		case R.id.bt_next:
			// checkInput runs only when the type matches, so at most one request is sent per tap
			// and any other type does nothing.
			if ("reg".equals(type)&&checkInput()) {
				doReg();
			}
			if ("findpwd".equals(type)&&checkInput()) {
				doRetrievePassword();
			}
			break;
		default:
			break;
		}
	}
}
