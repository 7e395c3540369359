/*
 * Shows how many credit cards the logged-in user has verified at the senior level, and links to
 * the card list and the rules page. Each onResume sends GetAdvancedVipList.Req, keeps the returned
 * data JSON, reads its allcount field and writes the count into the status label. The count
 * therefore refreshes whenever the user comes back from the card flow.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.BussinessInstruction;
import com.pridalia.imobpay.tools.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SeniorList extends BaseActivity implements View.OnClickListener {
	LinearLayout lin_senior_credit;
	TextView tv_senior;
	/**
	 * Built in initQtPatParams, which onCreate calls before the first onResume sends the list
	 * request.
	 */
	Param qtpayflag, qtpayoffset;
	TextView tv_credit_rules;// 规则

	String number;// 信用卡数目
	String cardListJson;// 请求返回的卡列表数据
	String powermsg;
	String status = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_senior_list);
		initView();
		bindData();
		initQtPatParams();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (PridaliaAppData.getInstance(this).isLogin()) {
			getCreditCardList();
		}
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_senior));
		lin_senior_credit = (LinearLayout) findViewById(R.id.lin_senior_credit);
		tv_credit_rules = (TextView) findViewById(R.id.tv_credit_rules);
		tv_senior = (TextView) findViewById(R.id.tv_senior);
		powermsg = getIntent().getStringExtra("PowerMsg");
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		qtpayflag = new Param("flag", "01");
		// Every list request sends offset 1; only allcount is read from the reply.
		qtpayoffset = new Param("offset", "1");
	}

	public void bindData() {
		lin_senior_credit.setOnClickListener(this);
		tv_credit_rules.setOnClickListener(this);
		// The label stays like this when the user is not logged in, or when the count comes back
		// empty or 0.
		tv_senior.setText("未认证");//默认显示

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_senior_credit:
			// The PowerMsg this screen received is passed on unchanged.
			startActivity(new Intent(this, SeniorCreditList.class).putExtra(
							"PowerMsg", powermsg));
			break;
		case R.id.tv_credit_rules:
			 startActivity(new Intent(this,
			 BussinessInstruction.class).putExtra("UrlType","CreditRules"));
			break;
		default:
			break;
		}
	}

	public void getCreditCardList() {
		pridaliaApplication = new Param("application", "GetAdvancedVipList.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(qtpayoffset);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				cardListJson = pridaliaResult.getData();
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
			resolveCreditCardList();
			// Example: allcount 3 shows 已认证3张, while empty or 0 leaves the default text.
			if ("".equals(number) || "0".equals(number)) {
			} else {
				tv_senior.setText("已认证" + number + "张");
			}
	}

	public void resolveCreditCardList() {
		try {
			// A malformed reply is only logged, and number keeps its previous value.
			JSONObject json = new JSONObject(cardListJson);
			number = JsonUtils.getValueFromJSONObject(json, "allcount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
