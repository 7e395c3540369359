/*
 * Final step of paying a red envelope from the account balance. The caller supplies the order,
 * greeting and source type as extras. The user requests an SMS code, enters the payment password
 * and code, and a pay request is sent. Both server calls share the pridaliaApplication Param, and
 * doAfterRequestSuccess uses its current value either to start the resend countdown after the SMS
 * request or to open the success screen after payment. The countdown runs on a Timer thread and
 * posts each remaining second to a main-thread Handler that updates the resend prompt.
 */
package com.pridalia.imobpay.convenience.redenvelope;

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
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.qtjni.PridaLiaEncode;

import java.util.Timer;
import java.util.TimerTask;

public class RedEnvelope_Scene_Pay extends BaseActivity implements View.OnClickListener {
	private Button bt_next;
	private EditText password_et, verification_code_et;
	private TextView tv_prompt;
	/**
	 * True once the password field holds at least six characters; the next button refuses to
	 * continue otherwise.
	 */
	private boolean checkvalue = false;// 异常检查
	/**
	 * A cancelled Timer cannot schedule again, so a new one is created before every countdown.
	 */
	private Timer timer = new Timer();
	private Param pridaliaAppType;
	private Param pridaliaOrderId;
	private OrderInfo orderinfo;
	private String greets;
	private String sourceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_pay);
		initView();
		bindData();
		// initView reads the extras, so the activity must be started with a non-null extras bundle
		// holding orderinfo. initQtPatParams runs last and must finish before any click sends a
		// request.
		initQtPatParams();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName("账户支付");
		password_et = (EditText) findViewById(R.id.password_et);
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		// sourceType and greets are only passed on to the success screen after payment.
		sourceType = (String) getIntent().getExtras().get("sourceType");
		orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
		greets=(String) getIntent().getExtras().get("greets");
	}

	/**
	 * 绑定数据
	 */
	public void bindData() {
		tv_prompt.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		// 输入密码实时检查
		password_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Five characters leave the button gray and checkvalue false; typing the sixth
				// turns it blue.
				if (s.toString().length() > 5) {
					checkvalue = true;
					bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
				}else{
					checkvalue = false;
					bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
				}
			}
		});
	}

	/**
	 * 倒计时
	 */
	public void startCountdown() {
		final TimerTask task = new TimerTask() {
			// The counter lives in the task, so each new countdown starts again from 60.
			int shyusecond = 60;

			@Override
			public void run() {
				Message msg = new Message();
				// Posts the current value and then decrements it: after a one-second delay the
				// handler receives 60, 59 and so on down to 0, one per second.
				msg.what = shyusecond--;
				timehandler.sendMessage(msg);
			}
		};

		timer.schedule(task, 1000, 1000);
	}

	Handler timehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Positive values show the resend text with the seconds left and keep the prompt
			// unclickable. Zero cancels the timer and restores the clickable prompt, so no new
			// code can be requested during the countdown.
			if (msg.what > 0) {
				tv_prompt.setTextColor(getResources().getColor(R.color.text_a));
				tv_prompt.setText(getResources().getString(R.string.resend)
						+ "(" + msg.what + ")");
				tv_prompt.setClickable(false);
			} else {
				timer.cancel();
				tv_prompt.setText(getResources().getString(
						R.string.resend_verification_code));
				tv_prompt.setClickable(true);
				tv_prompt.setTextColor(getResources().getColor(
						R.color.reg_tishi2));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// The checks run in order: password length, then a non-empty SMS code, then login
			// state. Only after all three is the pay request sent.
			if (!checkvalue) {
				LOG.showToast(this, getResources().getString(
						R.string.the_password_you_entered_does_not_meet_the_requirements));
			} else {
				String verifycode = verification_code_et.getText().toString();
				if (verifycode.isEmpty()) {
					LOG.showToast(this, "请输入短信验证码");
				} else {
					if (PridaliaAppData.getInstance(this).isLogin()) {
						JFPalAcctPay();
					} else {
						LOG.showToast(this, getResources().getString(
								R.string.please_login_first));
					}
				}
			}
			break;
		case R.id.tv_prompt:
			if (PridaliaAppData.getInstance(this).isLogin()) {
				getMobileMac();
			} else {
				LOG.showToast(this, getResources().getString(
						R.string.please_login_first));
			}
			break;
       default:break;
		}

	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		pridaliaAppType = new Param("appType", "JFPalCash");
		pridaliaOrderId = new Param("orderId", "");

	}
	/**
	 * 获取短信验证码
	 */
	public void getMobileMac() {
		pridaliaApplication.setValue("GetMobileMac.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAppType);
		pridaliaParameterList.add(pridaliaOrderId);
		// Token value set for the SMS request; pridaliaOrderId is sent with its empty value.
		pridaliaToken.setValue("0002");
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
		if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			// The timer is replaced because the previous one may have been cancelled when the
			// countdown reached zero.
			timer.cancel();
			timer = new Timer();
			startCountdown();
			LOG.showToast(
					this,
					getResources().getString(
							R.string.sms_has_been_issued_please_note_that_check));
		} else if(pridaliaApplication.getValue().equals("JFPalAcctPay.Req")) {
			// Payment succeeded. The order id, the amount converted with encodeToPost under the
			// key spelled "amout", the greeting and the source type go to the success screen.
			Intent intent = new Intent(this, RedEnvelope_Scene_PaySucceed.class);
			intent.putExtra("sourceType", sourceType);
			intent.putExtra("orderId", orderinfo.getOrderId());
			intent.putExtra("amout", MoneyEncoder.encodeToPost(orderinfo.getOrderAmt()));
			intent.putExtra("greets", greets);
			this.startActivityForResult(intent, 8888);
		}
	}

	/**
	 * 请求账户支付接口
	 */
	public void JFPalAcctPay() {
		// Overwrites the shared request name, so the reply is routed to the payment branch of
		// doAfterRequestSuccess.
		pridaliaApplication.setValue("JFPalAcctPay.Req");
		Param acctType = new Param("acctType", "00");
		Param mobileMac = new Param("mobileMac", verification_code_et.getText()
				.toString());
		Param merchantId = new Param("merchantId", orderinfo.getMerchantId());
		Param productId = new Param("productId", orderinfo.getProductId());
		Param orderId = new Param("orderId", orderinfo.getOrderId());
		Param orderAmt = new Param("orderAmt",
				MoneyEncoder.encodeToPost(orderinfo.getOrderAmt()));
		// The password is encrypted with the logged-in user's phone before it is queued; the order
		// fields come from the OrderInfo passed in by the caller.
		Param password = new Param("password", PridaLiaEncode.encryptUserPwd(
				password_et.getText().toString(),
				PridaliaAppData.getInstance(this).getPhone(), false));
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(acctType);
		pridaliaParameterList.add(password);
		pridaliaParameterList.add(mobileMac);
		pridaliaParameterList.add(merchantId);
		pridaliaParameterList.add(productId);
		pridaliaParameterList.add(orderId);
		pridaliaParameterList.add(orderAmt);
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

}
