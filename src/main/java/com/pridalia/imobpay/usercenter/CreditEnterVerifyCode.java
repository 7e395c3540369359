/*
 * Runs an SMS verification step: the user taps the prompt to request a code, waits out a 60-second
 * resend countdown, types the 4-character code and submits it for checking. Both requests share
 * the pridaliaApplication param, whose value is switched between GetMobileMac.Req and
 * CheckVerificationCode.Req before each send, and doAfterRequestSuccess reads that same value to
 * tell which request finished. A successful check hands the response data back to the caller as
 * the "result" extra with RESULT_OK. The countdown runs on a Timer thread and reaches the views
 * only through timehandler.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

import java.util.Timer;
import java.util.TimerTask;

/***
 * 输入验证码
 */
public class CreditEnterVerifyCode extends BaseActivity implements
		View.OnClickListener {
	EditText verificationCode_et;
	TextView tv_prompt, tv_agree;// 提示语,同意协议
	Button bt_next;
	String mobileMac, phone;
	Param qtpayflag;
	boolean isAgree = false;// 是否同意协议
	/**
	 * Replaced by a new Timer on each resend, since a cancelled Timer cannot schedule tasks again.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register_enter_mobilemac);
		initView();
		bindData();
		initQtPatParams();

	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.enter_the_verification_code));
		verificationCode_et = (EditText) findViewById(R.id.verificationCode_et);

		verificationCode_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The next button becomes active only at exactly 4 characters, and typing a 5th
				// greys it out again. bt_next is assigned further down, which works because this
				// watcher fires only on later edits.
				if (arg0 != null && arg0.toString().length() == 4) {
					bt_next.setClickable(true);
					bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
				} else {
					bt_next.setClickable(false);
					bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
				}
			}
		});

		bt_next = (Button) findViewById(R.id.bt_next);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		tv_agree = (TextView) findViewById(R.id.reg_tv_agree);

		tv_agree.setText(getResources().getString(R.string.we_will_send_a_text_message_to_verification));
		bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		tv_prompt.setText(getResources().getString(R.string.send_phone_verification_code));
		tv_prompt.setClickable(true);
		tv_prompt.setTextColor(getResources().getColor(R.color.reg_tishi2));
		// The code field stays locked until the SMS request succeeds and doAfterRequestSuccess
		// enables it.
		verificationCode_et.setEnabled(false);
	}

	public void bindData() {
		// The launching Intent must carry extras, with "phone" read here and "flag" read in
		// initQtPatParams.
		phone = getIntent().getExtras().getString("phone");
		tv_prompt.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		// This comes after setOnClickListener, which makes a view clickable, so the button starts
		// disabled until the watcher sees 4 characters.
		bt_next.setClickable(false);
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		String flag = getIntent().getExtras().getString("flag");
		pridaliaApplication = new Param("application",
				"CheckVerificationCode.Req");
		qtpayflag = new Param("flag", flag);
	}

	/*********** 启动倒计时任务 **********/
	public void startCountdown() {
		TimerTask task = new TimerTask() {
			// Each task has its own counter, so every restart counts from 60 again; the messages
			// carry 60, 59 and so on, and the one carrying 0 ends the countdown.
			int secondsRremaining = 60;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = secondsRremaining--;
				timehandler.sendMessage(msg);
			}
		};
		// The first tick fires after one second and then every second, while the SMS request below
		// is sent at once.
		timer.schedule(task, 1000, 1000);

		getVerfiyMessageCode();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views that the Timer thread cannot.
	 */
	Handler timehandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				tv_prompt.setTextColor(getResources().getColor(R.color.text_a));
				tv_prompt.setText((new StringBuilder(getResources().getString(R.string.resend)).append("(").append(
								msg.what).append(")").toString()));
				tv_prompt.setClickable(false);
			} else {
				// Stops the periodic task once 0 arrives; otherwise it would keep posting negative
				// counts.
				timer.cancel();
				tv_prompt.setText(getResources().getString(
						R.string.resend_verification_code));
				tv_prompt.setClickable(true);

				tv_prompt.setTextColor(getResources().getColor(
						R.color.reg_tishi2));
			}
		}
	};

	/********** 检查输入的验证码 *********/
	public boolean checkInput() {
		mobileMac = (new StringBuilder(verificationCode_et.getText().toString()))
				.toString();
		// For example, "123" shows a toast and returns false, so no check request is sent.
		if (mobileMac.length() != 4) {
			LOG.showToast(CreditEnterVerifyCode.this, getResources().getString(R.string.please_enter_the_correct_verification_code));
			return false;
		}
		return true;
	}

	/************ 请求发送短信验证码 ***********/
	private void getVerfiyMessageCode() {
		pridaliaApplication.setValue("GetMobileMac.Req");
		Param pridaliaAppType = new Param("appType", "CreditPayment");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAppType);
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

	/************ 请求检查输入的验证码是否正确 ************/
	private void checkVerfiyMessageCode(String checkCode) {

		// Clearing the attribute list keeps the application param from being added twice after an
		// earlier SMS request.
		pridaliaAttributeList.clear();
		pridaliaApplication.setValue("CheckVerificationCode.Req");

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(new Param("checkCode", checkCode));
		pridaliaParameterList.add(new Param("mobileNo", phone));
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("CheckVerificationCode.Req")) {

			// 返回手机验证码
			Intent intent = new Intent();
			// The caller receives the server's response data as "result", not the typed code.
			intent.putExtra("result", pridaliaResult.getData());
			setResult(Activity.RESULT_OK, intent);
			finish();

		} else if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			verificationCode_et.setEnabled(true);
			LOG.showToast(CreditEnterVerifyCode.this, getResources().getString(R.string.sms_has_been_issued_please_note_that_check));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkInput()) {
				checkVerfiyMessageCode(mobileMac);
			}
			break;
		case R.id.tv_prompt:
			timer.cancel();
			// Drops count messages already queued by the old task so they cannot overwrite the new
			// countdown's display.
			timehandler.removeCallbacksAndMessages(null);
			timer = new Timer();
			startCountdown();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		// Removing queued messages keeps timehandler from updating views after the activity is
		// gone.
		timehandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
