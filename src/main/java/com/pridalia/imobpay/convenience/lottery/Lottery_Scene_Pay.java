/*
 * Account payment screen for an order passed in as the "orderinfo" extra. The user enters a
 * password and an SMS code, can request the code with a 60-second resend countdown, and then
 * submits a payment request. Both requests go through doRequest. doAfterRequestSuccess uses the
 * value of pridaliaApplication to decide whether to start the countdown or open a success screen. A
 * result code coming back from that success screen decides whether this screen also closes.
 */
package com.pridalia.imobpay.convenience.lottery;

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
import com.pridalia.imobpay.authentication.SeniorCreditSucced;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.PaymentSuccessful;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.qtjni.PridaLiaEncode;

import java.util.Timer;
import java.util.TimerTask;

public class Lottery_Scene_Pay extends BaseActivity implements View.OnClickListener {

	private Button bt_next;
	private EditText password_et, verification_code_et;
	private boolean checkvalue = false;
	private TextView tv_prompt;
	private Timer timer = new Timer();
	private String words = "";
	private Param pridaliaAppType, pridaliaOrderId;
	private OrderInfo orderinfo;
	String payFortype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.redenvelope_scene_pay);
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName("账户支付");
		password_et = (EditText) findViewById(R.id.password_et);
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
		// getExtras() must be non-null and hold an "orderinfo" entry, or this line fails.
		// payFortype may be null, and in that case the ordinary success screen is chosen later.
		orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
		payFortype = getIntent().getStringExtra("PayForSenior");
	}

	public void bindData() {
		tv_prompt.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		password_et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String changedstr = s.toString();
				// Six or more characters enable the submit button. The flag is only a length check
				// on the entered password.
				if (changedstr.length() > 5) {
					checkvalue = true;
					bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
				} else {
					checkvalue = false;
					bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
				}
			}
		});

	}

	Handler timehandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the handler's thread, so the timer thread updates views through it. Counts
			// above zero disable the resend link. Zero cancels the timer and restores the link.
			if (msg.what > 0) {
				tv_prompt
						.setTextColor(getResources().getColor(R.color.text_a));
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

	public void startCountdown() {
		TimerTask task = new TimerTask() {
			// The first tick fires after one second and sends 60, then 59, and so on down to 0,
			// about 61 seconds in all.
			int shyusecond = 60;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = shyusecond--;
				timehandler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:

			// Checks run in this order: password length, non-empty SMS code, then login. The first
			// one that fails shows a toast, and nothing is sent.
			if (!checkvalue) {
				LOG.showToast(this, getResources().getString(
						R.string.the_password_you_entered_does_not_meet_the_requirements));
				return;
			} else {
				String verifycode = verification_code_et.getText().toString();
				if (verifycode.isEmpty()) {
					LOG.showToast(this, "请输入短信验证码");
					return;
				}
			}
			if (PridaliaAppData.getInstance(this).isLogin()) {
				JFPalAcctPay();

			} else {
				LOG.showToast(this, getResources().getString(
						R.string.please_login_first));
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
		}
	}

	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		pridaliaAppType = new Param("appType", "JFPalCash");
		pridaliaOrderId = new Param("orderId", "");
	}

	/**
	 * 发送短信验证码
	 */
	public void getMobileMac() {
		// Request fields are set before doRequest. pridaliaOrderId is sent with an empty value, and
		// the reply is told apart from the payment reply by the name set here.
		pridaliaApplication.setValue("GetMobileMac.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAppType);
		pridaliaParameterList.add(pridaliaOrderId);
		pridaliaToken.setValue("0002");
		doRequest(new onRequestSuccessListener() {
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			public void onTradeFailed() {
			}

			public void onOtherState() {
			}

			public void onLoginAnomaly() {
			}
		});
	}

	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			// A cancelled java.util.Timer cannot schedule new tasks, and the countdown cancels it
			// on reaching zero. So each successful SMS request gets a fresh Timer.
			timer.cancel();
			timer = new Timer();
			startCountdown();
			LOG.showToast(
					Lottery_Scene_Pay.this,
					getResources()
							.getString(
									R.string.sms_has_been_issued_please_note_that_check));
		} else if (pridaliaApplication.getValue().equals("JFPalAcctPay.Req")) {
			words = pridaliaResult.getTradeDesc();
			Intent intent;
			// The trade description from the reply is passed to whichever success screen
			// payFortype selects. Only the exact string "paysenior" picks the senior credit
			// screen.
			if ("paysenior".equals(payFortype)) {
				intent = new Intent(Lottery_Scene_Pay.this,
						SeniorCreditSucced.class);
			} else {
				intent = new Intent(Lottery_Scene_Pay.this,
						PaymentSuccessful.class);
			}
			intent.putExtra("convenicepaysucced", words);
			startActivityForResult(intent, 8888);
		}
	}

	public void JFPalAcctPay() {
		pridaliaApplication.setValue("JFPalAcctPay.Req");
		Param acctType = new Param("acctType", "00");
		Param mobileMac = new Param("mobileMac", verification_code_et
				.getText().toString());
		Param merchantId = new Param("merchantId",
				orderinfo.getMerchantId());
		Param productId = new Param("productId", orderinfo.getProductId());
		Param orderId = new Param("orderId", orderinfo.getOrderId());
		// The amount is encoded with MoneyEncoder, and the password is encrypted together with the
		// logged-in user's phone, before both are added as request parameters.
		Param orderAmt = new Param("orderAmt",
				MoneyEncoder.encodeToPost(orderinfo.getOrderAmt()));

		Param password = new Param(
				"password", // 登录密码
				PridaLiaEncode.encryptUserPwd(password_et.getText().toString(),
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
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			public void onTradeFailed() {
			}

			public void onOtherState() {
			}

			public void onLoginAnomaly() {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is compared. A child returning 8885 makes this screen answer its own
		// caller with 8886 and close, and any other result leaves it open.
		if (8885 == resultCode) {
			setResult(8886);
			finish();
		}

	}
}
