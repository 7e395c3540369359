/*
 * Second registration step: runs a 60-second resend countdown on the prompt text, checks that a
 * 4-character SMS code was entered, and passes that code with the phone number to SetPassword. A
 * Timer thread ticks once a second and posts the remaining seconds to timehandler. The handler
 * updates the prompt on the UI thread and cancels the timer when the count reaches zero.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册-输入短信验证码页面
 */
public class RegisterEnterMobileMac extends BaseActivity implements View.OnClickListener {

	EditText verificationCode_et;
	Button bt_next;
	TextView tv_prompt;
	boolean isAgree = false;
	String phone, mobileMac;
	/**
	 * Replaced by a new Timer on each restart, because a cancelled Timer rejects any further
	 * scheduling.
	 */
	Timer timer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_register_enter_mobilemac);
		initView();
		bindData();
		startCountdown();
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
		setTitleName(getResources().getString(R.string.enter_the_verification_code));
		verificationCode_et = (EditText) findViewById(R.id.verificationCode_et);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

	}

	/**
	 * 绑定组件
	 */
	public void bindData() {
		// Expects the starting intent to carry a "phone" extra, as RegisterEnterPhoneNumber
		// supplies; getExtras() returns null when no extras were put.
		phone = getIntent().getExtras().getString("phone");
		tv_prompt.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	/**
	 * 启动发送验证码倒计时
	 */
	public void startCountdown() {
		// The first run comes after 1000 ms and posts 60, then 59, and so on down to 0. The 0
		// message, about 61 seconds in, resets the prompt and stops the timer.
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
	 * Created on the main thread with the activity, so messages posted from the Timer thread are
	 * handled on the UI thread, where views may be changed.
	 */
	Handler timehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				tv_prompt.setTextColor(getResources().getColor(R.color.text_a));
				tv_prompt.setText(getResources().getString(R.string.resend) + "(" + msg.what + ")");
				tv_prompt.setClickable(false);
			} else {
				timer.cancel();
				tv_prompt.setText(getResources().getString(R.string.resend_verification_code));
				tv_prompt.setClickable(true);
				tv_prompt.setTextColor(getResources().getColor(R.color.reg_tishi2));
			}
		}
	};

	/**
	 * 输入参数检查
	 */
	public boolean checkInput() {
		boolean isOk = true;
		mobileMac = verificationCode_et.getText().toString() + "";
		// Only the length is checked, so "12a4" also passes.
		if (mobileMac.length() != 4) {
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_correct_verification_code));
			isOk = false;
		}
		return isOk;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkInput()) {
				Intent intent = new Intent(this, SetPassword.class);
				intent.putExtra("phone", phone);
				intent.putExtra("mobileMac", mobileMac);
				intent.putExtra("type", "reg");
				startActivityForResult(intent, 8888);
			}
			break;
		// Restarts the countdown on a fresh Timer; while counting, the handler keeps the prompt
		// unclickable.
		case R.id.tv_prompt:
			timer.cancel();
			timer = new Timer();
			startCountdown();
			break;
		}
	}
}
