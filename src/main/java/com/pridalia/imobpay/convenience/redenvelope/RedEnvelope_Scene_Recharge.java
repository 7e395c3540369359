/*
 * Shows the recharge screen for the signed-in mobile account and checks the amount the user types.
 * On the first onStart it sends a user-info query, and doAfterRequestSuccess passes the reply to
 * analyzeJson. analyzeJson fills realName and isValidUser, which are used to show the name and to
 * warn about unregistered users. On confirm, the amount is reformatted and validated, then
 * CreateOrder is started with the order info and realName, falling back to the account number if
 * no name arrived.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.LOG;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class RedEnvelope_Scene_Recharge extends BaseActivity implements View.OnClickListener {
	private TextView account_tv;
	private TextView realname_tv;
	private TextView fee_tv;
	private EditText amount_edit;
	private Button confirm_bt;

	/**
	 * Guards onStart so the user-info query is sent only once, not each time the activity comes
	 * back to the foreground.
	 */
	private Boolean isfirst = true;
	/**
	 * Stays null until a query reply is parsed; onClick then uses the account number in its place.
	 */
	private String realName;
	/**
	 * Null until analyzeJson runs; true only when the reply's resultCode is "0000".
	 */
	private Boolean isValidUser;
	/**
	 * Only shown as text in fee_tv; no amount here is computed from it.
	 */
	private String rateInstraction = "0.49%";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_recharge);
		// Must run before the query in onStart, because it creates the pridaliaApplication object
		// that verifyUserInfo changes.
		initQtPatParams();// 请求参数初始化
		initView();
	}

	private void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title7));

		account_tv = (TextView) findViewById(R.id.account_tv);// 充值账户
		realname_tv = (TextView) findViewById(R.id.realname_tv);// 用户真实姓名
		fee_tv = (TextView) findViewById(R.id.fee_tv);// 充值费率
		fee_tv.setText(rateInstraction);
		amount_edit = (EditText) findViewById(R.id.amount_edit);// 充值金额
	
		confirm_bt = (Button) findViewById(R.id.confirm_bt);// 确认充值
		confirm_bt.setOnClickListener(this);

		// verifyUserInfo reads the mobile number back from this view, so it must be set before
		// onStart.
		account_tv.setText(PridaliaAppData.getInstance(this).getMobileNo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:
			// The field is rewritten with MoneyEncoder output first, so every later check and the
			// order amount work on the formatted text.
			amount_edit.setText(MoneyEncoder.EncodeFormat(amount_edit.getText()
					.toString()));
			String amount_str = amount_edit.getText().toString();
			if (amount_str.isEmpty()) {
				LOG.showToast(this, "请输入充值金额！");
				break;
			}

			amount_str = amount_str.replace(",", "").replace("￥", "");
			if (amount_str.equalsIgnoreCase("0.00")) {
				LOG.showToast(this, "请输入充值金额！");
				break;
			}
			
			// Counts the characters from the decimal point to the end, point included: "12.345"
			// gives 6 - 2 = 4, which is rejected; "12.34" gives 3 and passes.
			int decountnum = amount_str.replace(",", "").replace("￥", "")
					.length()
					- amount_str.replace(",", "").replace("￥", "")
							.indexOf(".");
			if (decountnum > 3) {
				LOG.showToast(this, "金额单位过小！");
				break;
			}

			// Applies to the stripped text: "123456.78" (9 chars) passes and "1234567.89" (10
			// chars) is rejected.
			int lenth = amount_str.replace(",", "").replace("￥", "").length();
			if (lenth > 9) {
				LOG.showToast(this, "金额超限！");
				break;
			}

			Intent intent = new Intent(this, CreateOrder.class);
			if (realName == null) {
				realName = account_tv.getText().toString();
			}
			intent.putExtra("realName", realName);

			OrderInfo orderinfo = Order.REDENVELOPE_RECHARGE;
			orderinfo.setOrderDesc(PridaliaAppData.getInstance(this).getMobileNo());
			orderinfo.setOrderRemark("");
			// The order gets the field's formatted text, not the stripped amount_str.
			orderinfo.setOrderAmt(amount_edit.getText().toString());

			intent.putExtra("orderinfo", orderinfo);
			startActivityForResult(intent, 8888);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isfirst) {
			isfirst = false;
			verifyUserInfo();
		}

	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// This starting value is replaced with "UserInfoQuery.Req" in verifyUserInfo before the
		// request is sent.
		pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
	}

	/** 获得用户真实姓名并判断是否是有效用户 */
	private void verifyUserInfo() {
		// doAfterRequestSuccess compares against this value to recognise the reply.
		pridaliaApplication.setValue("UserInfoQuery.Req");
		Param pridaliaTransType = new Param("transType", "01");
		pridaliaMobileNO.setValue(account_tv.getText().toString());
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);
		// Only the success callback does anything; failures leave realName null.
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
	 * 请求成功之后的处理
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			// 获取用户信息
			analyzeJson(pridaliaResult.getData());
			// 显示真实姓名
			if (realName != null) {
				realname_tv.setText(realName);
			}
			// 如果是非注册用户，给出提示
			if (Boolean.FALSE.equals(isValidUser)) {
				LOG.showToast(this, "用户未注册");
			}
		}
	}

	/**
	 * 用户信息的Json数据解析
	 * 
	 * @param jsonstring
	 *            传入用户的Json串
	 */
	public void analyzeJson(String jsonstring) {
		// A null or empty reply, or any resultCode other than "0000", sets realName to "--" and
		// isValidUser to false. A JSONException leaves both fields as they were.
		try {
			if (jsonstring != null) {
				if (jsonstring.length() > 0) {
					JSONObject jsonObj = new JSONObject(jsonstring);
					JSONObject result = jsonObj.getJSONObject("result");
					String resulcode = result.getString("resultCode");
					if ("0000".equals(resulcode)) {
						JSONObject data = jsonObj.getJSONObject("resultBean");
						realName = data.getString("realName");
						// An empty name becomes the app name followed by "用户".
						if ("".equals(realName)) {
							realName = MessageFormat.format("{0}用户", getResources()
									.getString(R.string.app_name));
						}
						isValidUser = true;
					} else {
						realName = "--";
						isValidUser = false;
					}
				} else {
					realName = "--";
					isValidUser = false;
				}
			} else {
				realName = "--";
				isValidUser = false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
