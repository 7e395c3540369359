/*
 * Lets the user swipe their own credit card and checks it with the server before the rest of the
 * senior membership steps. The Continue button opens the swipe screen. A reply with result code 90
 * carries the card number. That number is sent as a "CheckAdvancedVip.Req" request with flag "01",
 * using request parameters rebuilt just before the call. The request outcome then picks the next
 * screen: the expiry-entry screen when the pay status is "0", and the error screen in every other
 * case.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.Cardno;

/**
 * 会员第一步填写卡信息
 * 
 */
public class SeniorCredit2Step1 extends BaseActivity {
	/**
	 * Request code passed to the swipe screen; onActivityResult reacts to result code 90 only and
	 * never checks this request code.
	 */
	private int SWIPING_CARD = 50;
	TextView tv_tip, tv_tip2;
	final int TAKE_PHOTO = 11;
	Button bt_next;
	String resultSwipeStr = "";
	String bankcardid = "";// 传来的银行卡id(修改是有值)
	/**
	 * Created fresh in initQtPatParams and filled by uploadcardno, so they hold the values of the
	 * latest request only.
	 */
	Param qtpayflag, pridaliaAccountNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.senior_credit_step20);
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		bankcardid = getIntent().getStringExtra("BankcardId");
		setTitleName(getResources().getString(R.string.senior_creditcard));

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入刷卡
				startActivityForResult(new Intent(SeniorCredit2Step1.this, Cardno.class).putExtra("CARDNOType", "SENIOR"), SWIPING_CARD);
			}
		});
		// Html.fromHtml turns the font tag into a colored span, so only the highlighted phrase
		// shows in blue.
		tv_tip.setText(Html.fromHtml("刷卡验证时需要使用<font color=#117ffa>您本人的信用卡</font>我们只验证信用卡的真实性及有效性，不会扣除您任何费用，也不涉及您的信用卡安全问题。"));
		tv_tip2.setText(Html.fromHtml("会员费只从账户约中扣除，请确保进行认证前，账户中有足够余额进行支付，<font color=#117ffa>会员费标准请参照《信用认证及升级规则》</font>。如认证未通过，系统会自动将会员费退回您的账户余额。"));
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Each call replaces the parameter objects, so values from an earlier request are not
		// carried into the next one.
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}

	/**
	 * 上传卡号
	 */
	public void uploadcardno() {
		// doAfterRequestSuccess and doAfterRequestFailure compare against this exact value to
		// decide whether the reply belongs to this check.
		pridaliaApplication.setValue("CheckAdvancedVip.Req");
		pridaliaAccountNo.setValue(resultSwipeStr);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(0x0053);
			}

			@Override
			public void onOtherState() {
				if (pridaliaResult.getRespDesc() != null) {
					handler.sendEmptyMessage(0x0055);
				}
			}

			@Override
			public void onLoginAnomaly() {

			}

			@Override
			public void onTradeFailed() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("CheckAdvancedVip.Req")) {
			// "0".equals(...) is false for null, so a missing pay status goes to the error screen
			// along with any other value. Only "0" moves on with the card number and bank card id.
			if ("0".equals(pridaliaResult.getPayStatus())) {
				startActivityForResult(new Intent(this, SeniorCredit2Step21.class).putExtra("CARDNO", resultSwipeStr).putExtra("BankcardId", bankcardid), 8888);
			} else {
				startActivityForResult(new Intent(this, SeniorCredit2Step22.class).putExtra("RespDesc", pridaliaResult.getOldText()), 8888);
			}

		}
	}

	@Override
	protected void doAfterRequestFailure() {
		super.doAfterRequestFailure();
		if (pridaliaApplication.getValue().equals("CheckAdvancedVip.Req")) {
			// 显示接口返回的错误信息
			startActivityForResult(new Intent(this, SeniorCredit2Step22.class).putExtra("RespDesc", pridaliaResult.getRespDesc()), 8888);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the swipe screen's result code 90 is acted on, and data is expected to carry a
		// "result" extra in that case; other results, including the 8888 screens returning, are
		// ignored.
		if (resultCode == 90) {
			resultSwipeStr = data.getExtras().getString("result");
			LogUtil.printInfo("swipe result received");
			// Must run before uploadcardno, which calls setValue on the parameter objects created
			// here.
			initQtPatParams();
			uploadcardno();
		}
	}

}
