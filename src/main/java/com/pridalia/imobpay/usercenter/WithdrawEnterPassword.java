/*
 * Collects the account password and an SMS code, then sends either an account payment or a
 * withdrawal, chosen by the "PassType" intent extra. onCreate reads the extras in initView,
 * attaches the password watcher in bindData, and then builds the appType and orderId params in
 * initQtPatParams, which needs passtype and orderinfo to be set already. Each request method
 * stores its request name in pridaliaApplication before calling doRequest. doAfterRequestSuccess
 * branches on that stored name to start the resend countdown or open a result screen. The
 * countdown runs on a Timer thread and posts to timehandler, which updates tv_prompt on the main
 * thread.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.PaymentSuccessful;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.qtjni.PridaLiaEncode;

import java.util.Timer;
import java.util.TimerTask;

public class WithdrawEnterPassword extends BaseActivity implements
		View.OnClickListener {
	EditText password_et, verification_code_et;
	Button bt_next;
	BankCardInfo bankCardInfo;
	OrderInfo orderinfo;
	LinearLayout lin_mac;
	/**
	 * Set by the password watcher: true once the password has at least six characters; the bt_next
	 * click checks it before anything else.
	 */
	boolean checkvalue = false;
	/**
	 * Replaced before each new countdown because timehandler cancels it when the count reaches
	 * zero.
	 */
	Timer timer = new Timer();

	Param pridaliaAppType;
	Param pridaliaOrderId;
	Param pridaliaMerchantId;
	Param pridaliaProductId;

	Param pridaliaCardIdx;
	Param pridaliaCardTag;
	Param pridaliaCashAmt;
	Param pridaliaCashType;
	Param pridaliaPassword;
	Param pridaliaMobileMac;
	Param pridaliaAcctType;
	Param pridaliaOrderAmt;						
	TextView tv_prompt;
	String passtype;
	String btcmoney;
	String btctype;

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_enterpassword);
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(
				R.string.title_enter_the_account_password));
		password_et = (EditText) findViewById(R.id.password_et);
		verification_code_et = (EditText) findViewById(R.id.verification_code_et);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);

		// 输入账户密码的类型
		passtype = getIntent().getStringExtra("PassType");
		// 显示密码页面的类型
		LOG.showLog("actiontype = " + passtype);
		// Pay mode needs an "orderinfo" extra; any other PassType is a withdrawal and needs
		// bankCardInfo, btctype and btcmoney, which doWithdrawal reads.
		if ("pay".equals(passtype)) {
			orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
			bt_next.setText("确认支付");
		} else {
			bankCardInfo = (BankCardInfo) getIntent().getExtras().get(
					"bankCardInfo");
			btctype = getIntent().getStringExtra("btctype"); // 提现类型
			btcmoney = getIntent().getStringExtra("btcmoney"); // 提现金额
			lin_mac = (LinearLayout) findViewById(R.id.lin_mac);
			lin_mac.setVisibility(View.GONE);

			// The SMS row is hidden for withdrawals, so the field gets a fixed value and the
			// mobileMac param still has text to send.
			verification_code_et.setText("0000");
		}
	}

	public void bindData() {
		tv_prompt.setOnClickListener(this);
		bt_next.setOnClickListener(this);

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
				// More than five means six or more characters: "12345" leaves the button gray,
				// while "123456" turns it blue and enables submission.
				if (s.toString().length() > 5) {
					checkvalue = true;
					bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
				} else {
					checkvalue = false;
					bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
				}
			}
		});
	}

	public void startCountdown() {
		java.util.TimerTask task = new java.util.TimerTask() {
			// The counter lives inside the task, so each startCountdown begins again from 60.
			int shyusecond = 60;

			@Override
			public void run() {
				Message msg = new Message();
				// Post-decrement: the first tick, one second after scheduling, sends 60, and the
				// 61st tick sends 0, which ends the countdown.
				msg.what = shyusecond--;
				timehandler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	Handler timehandler = new Handler() {
		public void handleMessage(Message msg) {
			// While the count is positive, the remaining seconds are shown and resend clicks are
			// blocked; at zero the timer is cancelled and the resend link is restored.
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
			if (checkvalue) {
				if (PridaliaAppData.getInstance(WithdrawEnterPassword.this)
						.isLogin()) {
					if ("pay".equals(passtype)) {
						doAccountPay();
					} else {
						doWithdrawal();
					}
				} else {
					LOG.showToast(this,
							getResources().getString(
									R.string.please_login_first));
				}
			} else {
				LOG.showToast(
						this,
						getResources()
								.getString(
										R.string.the_password_you_entered_does_not_meet_the_requirements));
			}
			break;

		case R.id.tv_prompt:
			if (PridaliaAppData.getInstance(WithdrawEnterPassword.this)
					.isLogin()) {
				getMobileMac();
			} else {
				LOG.showToast(this,
						getResources().getString(R.string.please_login_first));
			}
			break;
		}
	}

	/**
	 * Must run after initView, because in pay mode it reads the order id from orderinfo;
	 * withdrawals send an empty orderId.
	 */
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		if ("pay".equals(passtype)) {
			pridaliaAppType = new Param("appType", "JFPalAcctPay");// 请求类型
			pridaliaOrderId = new Param("orderId", orderinfo.getOrderId());// 订单号
		} else {
			pridaliaAppType = new Param("appType", "JFPalCash");// 请求类型
			pridaliaOrderId = new Param("orderId", "");// 订单号
		}
	}

	public void getMobileMac() {
		// The name set here is what doAfterRequestSuccess later matches to start the countdown.
		pridaliaApplication.setValue("GetMobileMac.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAppType);
		pridaliaParameterList.add(pridaliaOrderId);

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
		// The branch follows the request name that was set last, so each request method must set
		// pridaliaApplication before calling doRequest.
		if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			// A fresh Timer is needed because java.util.Timer throws IllegalStateException when a
			// task is scheduled on a cancelled timer.
			timer.cancel();
			timer = null;
			timer = new Timer();
			startCountdown();
			LOG.showToast(
					this,
					getResources().getString(
							R.string.sms_has_been_issued_please_note_that_check));
		} else if (pridaliaApplication.getValue().equals("JFPalCash.Req")) {
			LOG.showToast(this, pridaliaResult.getRespDesc());
			startActivityForResult(new Intent(this, WithdrawSuccess.class),
					8888);
		} else if (pridaliaApplication.getValue().equals("JFPalAcctPay.Req")) {
			LOG.showToast(this, pridaliaResult.getRespDesc());
			startActivityForResult(new Intent(this, PaymentSuccessful.class),
					8888);
		}
	}

	/** 提现 */
	public void doWithdrawal() {

		pridaliaApplication.setValue("JFPalCash.Req");
		pridaliaCardIdx = new Param("cardIdx", bankCardInfo.getCardIdx());// 卡IDX
		// Takes the last four characters of the account number, e.g. "6222000012345678" gives
		// "5678"; the account number must have at least four characters.
		pridaliaCardTag = new Param("cardTag", bankCardInfo.getAccountNo()
				.substring(bankCardInfo.getAccountNo().length() - 4,
						bankCardInfo.getAccountNo().length())); // 卡尾号
		pridaliaCashAmt = new Param("cashAmt",
				MoneyEncoder.encodeToPost(btcmoney));// 提现金额
		// The password is encrypted together with the logged-in user's phone number, never sent as
		// typed.
		pridaliaPassword = new Param("password", PridaLiaEncode.encryptUserPwd(
				password_et.getText().toString(),
				PridaliaAppData.getInstance(this).getPhone(), false));// 加密用户登录密码
		// In withdrawal mode this is the fixed value set in initView, because the code row is
		// hidden.
		pridaliaMobileMac = new Param("mobileMac", verification_code_et.getText()
				.toString());// 手机短信验证码
		pridaliaCashType = new Param("cashType", btctype);// 提现类型

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardTag);
		pridaliaParameterList.add(pridaliaCashAmt);
		pridaliaParameterList.add(pridaliaPassword);
		pridaliaParameterList.add(pridaliaMobileMac);
		pridaliaParameterList.add(pridaliaCashType);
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

	// 账户支付
	public void doAccountPay() {

		pridaliaApplication.setValue("JFPalAcctPay.Req");
		pridaliaMerchantId = new Param("merchantId", orderinfo.getMerchantId());// 商户号
		pridaliaProductId = new Param("productId", orderinfo.getProductId());// 产品id
		pridaliaOrderAmt = new Param("orderAmt",
				MoneyEncoder.encodeToPost(orderinfo.getRealAmt()));// 支付金额
		pridaliaPassword = new Param("password", PridaLiaEncode.encryptUserPwd(
				password_et.getText().toString(),
				PridaliaAppData.getInstance(this).getPhone(), false));// 加密用户登录密码
		pridaliaMobileMac = new Param("mobileMac", verification_code_et.getText()
				.toString());// 手机短信验证码
		pridaliaAcctType = new Param("acctType", "00");// 账户类型

		// Sets orderId again from the current order, since initQtPatParams created this param only
		// once in onCreate.
		pridaliaOrderId.setValue(orderinfo.getOrderId());

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaProductId);
		pridaliaParameterList.add(pridaliaOrderAmt);
		pridaliaParameterList.add(pridaliaPassword);
		pridaliaParameterList.add(pridaliaMobileMac);
		pridaliaParameterList.add(pridaliaAcctType);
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

}
