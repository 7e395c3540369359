/*
 * Collects a phone number, name, ID number and SMS code to recover a password, then hands them to
 * SetPassword. Tapping the prompt validates the first three fields, stores the phone number in
 * PridaliaAppData and sends GetMobileMac.Req with appType RetrievePassword. Only when that request
 * succeeds does doAfterRequestSuccess show a toast and start the 60-second resend countdown.
 * Tapping next validates all four fields and forwards them; the SMS code is checked here only for
 * its length.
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
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

import java.util.Timer;
import java.util.TimerTask;

/**
 *	找回密码输入验证
 */
public class FindThePassword extends BaseActivity implements View.OnClickListener{
	
	EditText et_phone;
	Param pridaliaAppType, pridaliaOrderId;
	EditText et_name,et_idcard,et_yanzhengma;
	private String phone,mobileMac,realName,certPid;
	/**
	 * Swapped for a new Timer whenever a countdown starts, because a cancelled Timer cannot be
	 * reused.
	 */
	Timer timer = new Timer();
	TextView tv_tishi;
	Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_find_password);
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.find_password));
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_name = (EditText)findViewById(R.id.et_name);
		et_idcard = (EditText)findViewById(R.id.et_idcard);
		et_yanzhengma = (EditText)findViewById(R.id.et_yanzhengma);
		bt_next = (Button)findViewById(R.id.bt_next);
		tv_tishi = (TextView) findViewById(R.id.tv_tishi);
	}

	public void bindData() {
		tv_tishi.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}
	
	
	/********** 检查输入的手机验证码 ********/
	public boolean checkMobileMac() {
		mobileMac = (new StringBuilder(et_yanzhengma.getText().toString())).toString();
		// Requires exactly 4 characters; spaces are not stripped here, unlike in the other fields.
		if(mobileMac.length()!=4){
			LOG.showToast(FindThePassword.this, getResources().getString(R.string.please_enter_the_correct_verification_code));
			return false;
		}
		return true;
	}
	
	Handler timehandler = new Handler(){
		public void handleMessage(Message msg){
			// Runs on the main thread the handler was created on; counts above 0 show the
			// remaining seconds and lock the prompt.
			if(msg.what > 0){
				
				tv_tishi.setTextColor(getResources().getColor(R.color.text_a));
				tv_tishi.setText((new StringBuilder(getResources().getString(R.string.resend)).append("(").append(msg.what).append(")").toString()));
				tv_tishi.setClickable(false);
			}else{
				
				// Reaching 0 stops the periodic task and makes the prompt tappable again.
				timer.cancel();
				tv_tishi.setText(getResources().getString(R.string.resend_verification_code));
				tv_tishi.setClickable(true);
				
				tv_tishi.setTextColor(getResources().getColor(R.color.reg_tishi2));
			}
		};
	};

	/*********** 启动倒计时任务 **********/
	public void startCountdown(){
		TimerTask task = new TimerTask() {	
			int secondsRremaining = 60;
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = secondsRremaining--;
				timehandler.sendMessage(msg);
			}
		};
		// Cancelling the current Timer first ensures that only the new task posts counts.
		timer.cancel();
		timer = new Timer();
		// The first message comes after one second, then one per second carrying 60, 59 and so on
		// down to 0.
		timer.schedule(task, 1000, 1000);
	}
	
	/********* 检查输入的信息 *********/
	public boolean checkInput() {
		// Spaces are removed before the length checks, so a phone typed as 3, 4 and 4 digits
		// separated by spaces still counts as 11 characters.
		phone = (new StringBuilder(et_phone.getText().toString().replace(" ", "")))
				.toString();
		realName = (new StringBuilder(et_name.getText().toString().replace(" ", "")))
				.toString();
		certPid = (new StringBuilder(et_idcard.getText().toString().replace(" ", "")))
				.toString();
		if (phone.length() != 11) {
			LOG.showToast(FindThePassword.this, getResources().getString(R.string.please_enter_correct_phone_number));
			return false;
		}

		if (realName.length() < 2) {
			LOG.showToast(FindThePassword.this, getResources().getString(R.string.please_enter_correct_name));
			return false;
		}
		// The ID number must be exactly 18 characters after spaces are removed; its content is not
		// checked.
		if (certPid.length() != 18) {
			LOG.showToast(FindThePassword.this, getResources().getString(R.string.please_enter_the_correct_id_number));
			return false;
		}
		return true;
	}

	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaAppType = new Param("appType", "RetrievePassword");
		pridaliaOrderId = new Param("orderId","");
	}
	
	/************** 请求发送短信验证码 ************/
	public void getMobileMac(){
		pridaliaApplication = new Param("application","GetMobileMac.Req");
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
	 * Only one request type is sent here, so any success means the SMS went out and the countdown
	 * can begin.
	 */
	@Override
	protected void doAfterRequestSuccess() {
		LOG.showToast(FindThePassword.this, getResources().getString(R.string.sms_has_been_issued_please_note_that_check));
		startCountdown();
		super.doAfterRequestSuccess();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// checkInput runs first and short-circuits, so only the first failing field produces a
			// toast.
			if(!(checkInput()&&checkMobileMac()))
				return;
			Intent intent = new Intent(this,SetPassword.class);
			intent.putExtra("phone", phone);
			intent.putExtra("realName", realName);
			// certType is fixed to "01", and type "findpwd" is passed along with the collected
			// values.
			intent.putExtra("certType", "01");
			intent.putExtra("certPid", certPid);
			intent.putExtra("mobileMac", mobileMac);
			intent.putExtra("type","findpwd");
			startActivity(intent);
			finish();
			break;
		case R.id.tv_tishi:
			if(checkInput()){
				timer.cancel();
				timer = new Timer();
				// Both the phone and the mobile number in the shared app data are set to the
				// entered number before the request.
				PridaliaAppData.getInstance(FindThePassword.this).setPhone(phone);
				PridaliaAppData.getInstance(FindThePassword.this).setMobileNo(phone);
				getMobileMac();
			}
			break;
		default:
			break;
		}
	}
}
