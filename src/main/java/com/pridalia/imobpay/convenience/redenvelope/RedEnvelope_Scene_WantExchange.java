/*
 * Redeems a red envelope by password. The user types the password and a four-digit code shown as
 * digit images, and a matching code sends a CashRedPack.Req request whose success opens the
 * exchange-succeed screen with the decoded amount. randomStr holds the current code and is
 * regenerated in onStart, after each submit and when the countdown ends. Pressing verify_bt hides
 * the code images and runs a one-second countdown on handler_random, and recoveSmsTitle ends it,
 * shows a fresh code and re-enables the button. initView must run before getRandomNum, which
 * writes into the four image views.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelope_Scene_WantExchange extends BaseActivity implements
		View.OnClickListener {

	private EditText pwd_edit;
	private EditText verify_edit;

	private Button confirm_bt;
	private Button verify_bt;

	private LinearLayout verify_layout;

	/**
	 * Replaced by onStart before the screen is shown. The typed code is compared to it
	 * case-insensitively.
	 */
	private String randomStr = "0000";
	private int numCount = 60;
	// 验证码数字图片
	private ImageView code1_img;
	private ImageView code2_img;
	private ImageView code3_img;
	private ImageView code4_img;
	private Handler handler_random = new Handler();
	/**
	 * Each tick shows numCount, re-posts itself one second later and counts down. Once numCount
	 * falls below 0, recoveSmsTitle removes the pending post, so the last value shown is 0.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			verify_bt.setText("" + numCount);
			handler_random.postDelayed(this, 1000);
			numCount--;
			if (numCount < 0) {
				recoveSmsTitle();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_wantexchange);
		initQtPatParams();
		initView();
	}

	private void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title9));
		pwd_edit = (EditText) findViewById(R.id.pwd_edit);
		verify_edit = (EditText) findViewById(R.id.verify_edit);
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		verify_bt = (Button) findViewById(R.id.verify_bt);
		verify_bt.setOnClickListener(this);

		verify_layout = (LinearLayout) findViewById(R.id.verify_layout);
		code1_img = (ImageView) findViewById(R.id.code1_img);
		code2_img = (ImageView) findViewById(R.id.code2_img);
		code3_img = (ImageView) findViewById(R.id.code3_img);
		code4_img = (ImageView) findViewById(R.id.code4_img);

	}

	/**
	 * Runs on every return to the foreground, so the code images change each time the screen is
	 * shown.
	 */
	protected void onStart() {
		super.onStart();
		randomStr = getRandomNum();
	};

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the countdown stops posting to a destroyed screen.
		handler_random.removeCallbacks(runnable);
		super.onDestroy();
	}

	private String getRandomNum() {
		StringBuffer sb = new StringBuffer();
		int randomnum;
		int id;
		for (int i = 0; i < 4; i++) {
			// Casting Math.random()*10 gives a digit from 0 to 9, one per image, so getPicResId's
			// default case is never reached from here.
			randomnum = (int) (Math.random() * 10);
			id = getPicResId(randomnum);
			if (i == 0)
				code1_img.setBackgroundResource(id);
			else if (i == 1)
				code2_img.setBackgroundResource(id);
			else if (i == 2)
				code3_img.setBackgroundResource(id);
			else if (i == 3)
				code4_img.setBackgroundResource(id);
			sb.append(randomnum);
		}
		return sb.toString();
	}

	private int getPicResId(int index) {
		// Digits 0 to 9 map to their images, and any other value returns 0.
		int id = 0;
		switch (index) {
		case 0:
			id = R.drawable.code_0;
			break;
		case 1:
			id = R.drawable.code_1;
			break;
		case 2:
			id = R.drawable.code_2;
			break;
		case 3:
			id = R.drawable.code_3;
			break;
		case 4:
			id = R.drawable.code_4;
			break;
		case 5:
			id = R.drawable.code_5;
			break;
		case 6:
			id = R.drawable.code_6;
			break;
		case 7:
			id = R.drawable.code_7;
			break;
		case 8:
			id = R.drawable.code_8;
			break;
		case 9:
			id = R.drawable.code_9;
			break;
		default:
			break;
		}
		return id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:
			String pwd = pwd_edit.getText().toString();
			String verify = verify_edit.getText().toString();
			// The checks run in order: password present, code present, code matches. The request
			// is sent only when all three pass.
			if (pwd.isEmpty())
				LOG.showToast(this, "请输入红包密码！");
			else if (verify.isEmpty())
				LOG.showToast(this, "请输入验证码！");
			else if (!verify.equalsIgnoreCase(randomStr))
				LOG.showToast(this, "验证码输入不正确！");
			else
				CashRedPack();

			break;

		case R.id.verify_bt:
			// Hides the code images while the countdown runs. recoveSmsTitle shows them again with
			// a new code.
			verify_layout.setVisibility(View.INVISIBLE);
			getSmsCodeAction();
			break;

		default:
			break;
		}
	}

	private void getSmsCodeAction() {
		verify_bt.setEnabled(false);
		// Shows 60 at once and posts the first tick. The button then reads 60 down to 0 over about
		// a minute before resetting.
		verify_bt.setText("" + numCount);
		numCount--;
		handler_random.postDelayed(runnable, 1000);
	}

	private void recoveSmsTitle() {
		// Resets the counter for the next countdown and cancels the tick that run() had just
		// re-posted.
		numCount = 60;
		handler_random.removeCallbacks(runnable);
		verify_bt.setEnabled(true);
		verify_bt.setText("");

		randomStr = getRandomNum();
		verify_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Gives the request an application attribute, which CashRedPack fills with the request
		// name and doAfterRequestSuccess checks.
		pridaliaApplication = new Param("application");
	}

	/**
	 * Reads orderAmt in hundredths and passes it on as yuan with two decimals, so "1234" becomes
	 * "12.34". Malformed JSON is only printed.
	 */
	public void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				if (jsonObj.has("orderAmt")) {
					String orderAmt = jsonObj.getString("orderAmt");
					if (orderAmt != null) {
						double amtDouble = Double.valueOf(orderAmt)
								/ (double) 100;
						orderAmt = String.format("%.2f", amtDouble);

						Intent intent = new Intent(this,
								RedEnvelope_Scene_ExchangeSucceed.class);
						intent.putExtra("orderAmt", orderAmt);
						startActivityForResult(intent, 8888);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Only the redemption request opens the success screen, and its amount goes through
		// MoneyEncoder.decodeFormat before being passed on.
		if (pridaliaApplication.getValue().equals("CashRedPack.Req")) {
			String orderAmt = pridaliaResult.getOrderAmt();
			if (orderAmt != null) {
				orderAmt = MoneyEncoder.decodeFormat(orderAmt);
				Intent intent = new Intent(this,
						RedEnvelope_Scene_ExchangeSucceed.class);
				intent.putExtra("orderAmt", orderAmt);
				startActivityForResult(intent, 8888);
			}
		}
	}

	public void CashRedPack() {
		// A new code is drawn at once, so the code just typed cannot be reused for a second
		// submit.
		randomStr = getRandomNum();
		pridaliaApplication.setValue("CashRedPack.Req");
		Param merchantId = new Param("merchantId", "0002000018");
		Param productId = new Param("productId", "0000000000");
		Param checkCode = new Param("checkCode", pwd_edit.getText()
				.toString());
		// The attribute and parameters are added to the request lists inherited from BaseActivity
		// before doRequest is called.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(merchantId);
		pridaliaParameterList.add(productId);
		pridaliaParameterList.add(checkCode);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Success is signalled to the inherited handler with message 83. The other
				// outcomes do nothing here.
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
