/*
 * Changes the login password of a signed-in user, who enters the old password, the new one twice
 * and an SMS verification code; a strength icon updates as the new password is typed. Tapping the
 * prompt sends GetMobileMac.Req and, on success, starts a 60-second countdown shown through
 * timehandler. Tapping next sends UserUpdatePwd.Req with both passwords passed through
 * PridaLiaEncode.encryptUserPwd, together with the code. Both requests share the inherited request
 * lists and the pridaliaApplication field, which doAfterRequestSuccess reads to tell them apart.
 * After a successful change the stored login data is cleared and Login is opened.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置登录密码
 */
public class ResetPassword extends BaseActivity implements View.OnClickListener {

	EditText old_pwd, new_pwd1, new_pwd2;
	Button bt_next;
	TextView tv_tishi;
	ImageView pwd_qd;
	String newpwd, verificationCode, oldpwd;
	Param pridaliaNewPassword, pridaliaCertPid, pridaliaMobileMac, pridaliaPassword, pridaliaOrderId, pridaliaAppType;
	ImageView iv_oldpwd_clear, iv_newpwd_clear, iv_newpwd2_clear;
	TextView msgtishi;
	EditText et_verificationCode;
	Timer timer = new Timer();
	/**
	 * isnewpwdok is set by the watchers on new_pwd1 and new_pwd2 and read by checkInput.
	 */
	boolean isoldok, isnewpwdok;// 是否确认密码成功

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_resetpassword);
		initView();
		bindData();
		initQtPatParams();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化组件
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.change_password));

		old_pwd = (EditText) findViewById(R.id.old_pwd);
		new_pwd1 = (EditText) findViewById(R.id.new_pwd1);
		new_pwd2 = (EditText) findViewById(R.id.new_pwd2);
		et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
		pwd_qd = (ImageView) findViewById(R.id.pwd_qd);
		iv_oldpwd_clear = (ImageView) findViewById(R.id.iv_oldpwd_clear);
		iv_newpwd_clear = (ImageView) findViewById(R.id.iv_newpwd_clear);
		iv_newpwd2_clear = (ImageView) findViewById(R.id.iv_newpwd2_clear);
		msgtishi = (TextView) findViewById(R.id.msgtishi);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
	}

	/**
	 * 绑定组件
	 */
	public void bindData() {

		tv_tishi.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_newpwd_clear.setOnClickListener(this);
		iv_newpwd2_clear.setOnClickListener(this);
		iv_oldpwd_clear.setOnClickListener(this);
		// The prompt starts as a "get verification code" link; the countdown handler later
		// replaces its text and colour.
		tv_tishi.setTextColor(getResources().getColor(R.color.text_b));
		tv_tishi.setText(getResources().getString(R.string.get_verification_code));
		new_pwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reclassifies the text on every edit and swaps the strength image; typing "abc1",
				// for example, shows pwd_m.
				String pwd = s.toString() + "";
				isnewpwdok = pwd.equals(new_pwd2.getText().toString());

				switch (checkPassword(pwd)) {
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

		new_pwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Compares the whole confirmation text with new_pwd1 each time the confirmation
				// changes: "abc123" against "abc123" sets true, and "abc12" sets false.
				if ((s.toString()).equals(new_pwd1.getText().toString())) {
					isnewpwdok = true;
				} else {
					isnewpwdok = false;
				}
			}
		});
	}

	/**
	 * Strength levels returned by checkPassword and matched in the new_pwd1 watcher.
	 */
	final int WEAK_PWD = 1; // 弱密码
	final int MODERATE_PWD = 2; // 中密码
	final int STRENGH_PWD = 3; // 强密码

	/**
	 * @param pwd
	 *            要检查的密码字符串
	 * @return int 密码强度标志 1:弱密码 2:中密码 3:强密码
	 */
	public int checkPassword(String pwd) {
		// Null or empty is weak. Up to 20 characters of only digits or only letters, such as
		// "123456" or "abcdef", is weak. A mix of letters and digits, such as "abc123", is
		// moderate. Every other string falls through to STRENGH_PWD, for example "abc@123".
		if (pwd == null || pwd.length() == 0) {
			return WEAK_PWD;
		}
		if (pwd.matches("[0-9]{1,20}$") || pwd.matches("^[a-zA-Z]{1,20}$")) {
			return WEAK_PWD;
		} else if (pwd.matches("^[0-9|a-z|A-Z]{1,20}$")) {
			return MODERATE_PWD;
		} else if (pwd.matches("^[0-9|a-z|A-Z|[^0-9|^a-z|^A-Z]]{1,20}$")) {
		}

		return STRENGH_PWD;
	}

	/**
	 * 启动发送验证码倒计时
	 */
	public void startCountdown() {
		// The first tick comes after one second and posts 60, counting down to 0; the 0 message
		// restores the resend text and cancels the timer.
		TimerTask task = new TimerTask() {
			int secondsRremaining = 60;

			public void run() {

				Message msg = new Message();

				msg.what = secondsRremaining--;

				timehandler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Built on the main thread with the activity, so messages from the Timer thread update
	 * tv_tishi on the UI thread.
	 */
	Handler timehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				tv_tishi.setTextColor(getResources().getColor(R.color.text_a));
				tv_tishi.setText(getResources().getString(R.string.resend) + "(" + msg.what + ")");
				tv_tishi.setClickable(false);
			} else {
				timer.cancel();
				tv_tishi.setText(getResources().getString(R.string.resend_verification_code));
				tv_tishi.setClickable(true);
				tv_tishi.setTextColor(getResources().getColor(R.color.reg_tishi2));
			}
		}
	};

	/**
	 * 输入参数检查
	 */
	public boolean checkInput() {
		boolean isOk = true;
		// The old password only has to be non-empty and the new one at least 6 characters; whether
		// the two new entries match is taken from isnewpwdok rather than compared here.
		oldpwd = old_pwd.getText().toString() + "";
		newpwd = new_pwd1.getText().toString();
		if (oldpwd.length() == 0) {
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_old_password));
			isOk = false;
		} else if (newpwd.length() < 6) {
			LOG.showToast(this, getResources().getString(R.string.password_must_be_at_least_6));
			isOk = false;
		} else if (!isnewpwdok) {
			LOG.showToast(this, getResources().getString(R.string.you_enter_the_password_twice_inconsistent));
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
		// appType and orderId are added only to the verification-code request; the password
		// request does not send them.
		pridaliaAppType = new Param("appType", "UserUpdatePwd");
		pridaliaOrderId = new Param("orderId", "");
	}

	/**
	 * 发起请求：重置密码
	 */
	public void doRestPassword() {
		pridaliaApplication = new Param("application", "UserUpdatePwd.Req");
		// Both passwords are passed to encryptUserPwd with the mobile number from PridaliaAppData, so
		// that number must still be stored; it is cleared only after the change succeeds.
		pridaliaPassword = new Param("password", PridaLiaEncode.encryptUserPwd(oldpwd, PridaliaAppData.getInstance(this).getMobileNo(), false));
		pridaliaNewPassword = new Param("newPassword", PridaLiaEncode.encryptUserPwd(newpwd, PridaliaAppData.getInstance(this).getMobileNo(), false));
		pridaliaCertPid = new Param("certPid", PridaliaAppData.getInstance(this).getCertPid());
		// verificationCode is read in onClick just before this method is called.
		pridaliaMobileMac = new Param("mobileMac", verificationCode);

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaPassword);
		pridaliaParameterList.add(pridaliaNewPassword);
		pridaliaParameterList.add(pridaliaCertPid);
		pridaliaParameterList.add(pridaliaMobileMac);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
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
	 * 发起请求：获取验证码
	 */
	public void getMobileMac() {
		pridaliaApplication = new Param("application", "GetMobileMac.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAppType);
		pridaliaParameterList.add(pridaliaOrderId);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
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
		if (pridaliaApplication.getValue().equals("UserUpdatePwd.Req")) {
			LOG.showToast(this, getResources().getString(R.string.password_has_been_changed_successfully));
			// Clears the login flag, real name, mobile number and phone, then opens Login and
			// finishes this screen.
			PridaliaAppData.getInstance(this).setLogin(false);
			PridaliaAppData.getInstance(this).setRealName("");
			PridaliaAppData.getInstance(this).setMobileNo("");
			PridaliaAppData.getInstance(this).setPhone("");
			startActivity(new Intent(this, Login.class));
			finish();
		} else if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			LOG.showToast(this, getResources().getString(R.string.sms_has_been_issued_please_note_that_check));
			// The countdown begins only after the code request succeeds, not when the prompt is
			// tapped.
			startCountdown();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_oldpwd_clear:
			old_pwd.setText("");
			break;
		case R.id.iv_newpwd_clear:
			new_pwd1.setText("");
			break;
		case R.id.iv_newpwd2_clear:
			new_pwd2.setText("");
			break;
		case R.id.bt_next:
			// The passwords are validated first. The code must then be 1 to 4 characters, so
			// "12345" is rejected, and the user must be logged in.
			if (checkInput()) {
				verificationCode = et_verificationCode.getText().toString() + "";
				if (verificationCode == null || verificationCode.length() == 0) {
					LOG.showToast(this, getResources().getString(R.string.please_enter_verification_code));
					break;
				}
				if (verificationCode.length() > 4) {
					LOG.showToast(this, getResources().getString(R.string.please_enter_correct_verification_code));
					break;
				}
				if (PridaliaAppData.getInstance(this).isLogin()) {
					doRestPassword();
				} else {
					LOG.showToast(this, getResources().getString(R.string.please_login_first));
				}
			}
			break;
		case R.id.tv_tishi:
			// Requesting a code also requires the password fields to pass checkInput. A fresh
			// Timer is made first, because a cancelled Timer cannot schedule new tasks.
			if (checkInput()) {
				if (PridaliaAppData.getInstance(this).isLogin()) {
					timer.cancel();
					timer = new Timer();
					getMobileMac();
				} else {
					LOG.showToast(this, getResources().getString(R.string.please_login_first));
				}
			}
			break;

		}
	}
}
