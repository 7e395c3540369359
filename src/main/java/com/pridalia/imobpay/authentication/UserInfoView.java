/*
 * Queries the user's information when the screen is created and shows the name, ID number, status
 * tag and, for approved users, the VIP level and senior entry. initView finds the widgets and
 * reads the red-point flag from the intent. bindData hides the retry controls, then calls
 * initQtPatParams and doRequest in that order. doAfterRequestSuccess branches on the current value
 * of the shared pridaliaApplication Param, which is how it tells the user-info query apart from the
 * GetPowerMessage request. A status of 4 reveals the retry button and the failure-reason links;
 * retry hands the parsed name and ID back to UserInfoAdd.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.authentication.guarantee.GuaranteeAdd;
import com.pridalia.imobpay.authentication.guarantee.GuaranteeList;
import com.pridalia.imobpay.bean.AuthUserInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.StringUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoView extends BaseActivity implements View.OnClickListener {
	TextView tv_RealName;// 实名
	TextView tv_certPid;// 身份证号码
	TextView tv_result;// 认证结果
	Button bt_next;// 重试
	LinearLayout lin_level, lin_senior, lin_guarantee;
	TextView tv_user_level;

	LinearLayout content;// 内容区域
	ImageView iv_next;// 跳转下一页的箭头
	Button bt_next_guarantee;
	String realName, certPid;// 真实名，身份证号码
	/**
	 * The value is 0 when the query returns no data.
	 */
	int authenFlag;// 认证状态： 2.待审核；3.通过审核；4.审核失败
	String remark;// 认证失败原因
	private String[] levels = { "普通用户", "一星级用户", "二星级用户", "三星级用户", "四星级用户",// 用户认证的级别依次放在该数组中
			"五星级用户" };
	Param pridaliaTransType;// 整理报文的交易类型
	String viplevel;// 用户等级
	String tagdesc;// 标签属性
	String vipname;// 会员等级的描述
	String grauanteelist;// 担保方Id
	String grauanteeadd;// 是否有资格设置担保方
	/**
	 * This is created up front so that analyzeJson can fill it and the retry click can pass it on
	 * even before any reply has been parsed.
	 */
	AuthUserInfo authinfo = new AuthUserInfo();
	String result;// 认证状态
	String datastring;

	/*** guarantee start */

	String powermsg;// 判定是否提示小红点
	ImageView iv_point;
	/*** guarantee end */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_userinfo_view);

		initView();
		bindData();

	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.user_Info_view));
		powermsg = getIntent().getStringExtra("PowerMsg");
		tv_RealName = (TextView) findViewById(R.id.tv_RealName);
		tv_certPid = (TextView) findViewById(R.id.tv_certPid);
		tv_result = (TextView) findViewById(R.id.tv_result);
		content = (LinearLayout) findViewById(R.id.content);
		content.setVisibility(View.GONE);
		bt_next = (Button) findViewById(R.id.bt_next);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		lin_level = (LinearLayout) findViewById(R.id.lin_level);
		tv_user_level = (TextView) findViewById(R.id.tv_user_level);
		lin_senior = (LinearLayout) findViewById(R.id.lin_senior);
		/*** guarantee start */
		bt_next_guarantee = (Button) findViewById(R.id.bt_next_guarantee);
		iv_point = (ImageView) findViewById(R.id.iv_point);

		// This is immediately overridden below: "0" shows the red point and any other value,
		// including null, hides it completely.
		iv_point.setVisibility(View.INVISIBLE);

		lin_senior.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The red-point flag is passed along so SeniorList receives the same value this
				// screen used.
				startActivity(new Intent(UserInfoView.this, SeniorList.class).putExtra("PowerMsg", powermsg));
			}
		});
		lin_guarantee = (LinearLayout) findViewById(R.id.lin_guarantee);
		lin_guarantee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(UserInfoView.this, GuaranteeList.class));
			}
		});
		if ("0".equals(powermsg)) {
			iv_point.setVisibility(View.VISIBLE);
		} else {
			iv_point.setVisibility(View.GONE);
		}

		/*** guarantee end */
	}

	public void bindData() {
		bt_next.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next_guarantee.setOnClickListener(this);
		// The retry controls stay hidden unless the parsed status is 4.
		bt_next.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		initQtPatParams();
		doRequest();

	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "UserInfoQuery.Req");
		pridaliaTransType = new Param("transType", "00");
		// The mobile number is taken from the global app data, so the query is made for the
		// logged-in user.
		pridaliaMobileNO.setValue(PridaliaAppData.getInstance(this).getMobileNo());
	}

	public void doRequest() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Both requests post the same message, so the success handling relies on
				// pridaliaApplication's value rather than on the message to know which reply arrived.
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
	/*** guarantee start */

	public void doRequestPoint() {// 是否给予用户提示

		// The shared Param is changed in place rather than replaced, so the later check sees
		// "GetPowerMessage.Req" and takes the red-point branch.
		pridaliaApplication.setValue("GetPowerMessage.Req");
		pridaliaAttributeList.add(pridaliaApplication);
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

	/*** guarantee end */
	@Override
	public void doAfterRequestSuccess() {
		if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			analyzeJson(pridaliaResult.getData()); // 自定义解析方法
			// The global flag is stored before the switch, so a status outside 2–4 (for example 0
			// from empty data) is saved as well.
			PridaliaAppData.getInstance(this).setAuthenFlag(authenFlag);// 设定全局认证状态
			switch (authenFlag) {
			case 2:
				result = getResources().getString(R.string.audit_documents);// 待审核
				break;
			case 3:
				result = getResources().getString(R.string.audit_success);// 通过审核
				/**** guarantee start */
				lin_level.setVisibility(View.VISIBLE);
				tv_user_level.setText(vipname);
				lin_senior.setVisibility(View.VISIBLE);
				/**** guarantee end */

				break;
			case 4:
				result = getResources().getString(R.string.audit_failure);// 审核失败
				break;
			default:
				break;
			}
			// The values go through StringUnit.realNameJiaMi and certPidJiaMi before display, and
			// the status line shows tagdesc from the server.
			tv_RealName.setText(StringUnit.realNameJiaMi(realName));
			tv_certPid.setText(StringUnit.certPidJiaMi(certPid));
			tv_result.setText(tagdesc);
			content.setVisibility(View.VISIBLE);
			// This makes tv_result clickable too, so for status 4 the tag text opens the
			// failure-reason screen in the same way as the arrow.
			if (authenFlag == 4) {
				iv_next.setVisibility(View.VISIBLE);
				bt_next.setVisibility(View.VISIBLE);
				tv_result.setOnClickListener(this);
				iv_next.setOnClickListener(this);
			}
		} else if (pridaliaApplication.getValue().equals("GetPowerMessage.Req")) {
			datastring = pridaliaResult.getData();
			try {
				JSONObject jsObj = new JSONObject(datastring);
				// If the data does not parse, powermsg keeps its earlier value and the red point
				// follows that value.
				powermsg = JsonUtils.getValueFromJSONObject(jsObj, "FLAG");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if ("0".equals(powermsg)) {
				iv_point.setVisibility(View.VISIBLE);
			} else {
				iv_point.setVisibility(View.GONE);
			}

		}
	}

	/** 认证失败控件点击事件 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_next:
			// authinfo holds the name and ID from the last parse, so UserInfoAdd opens prefilled.
			intent = new Intent(this, UserInfoAdd.class).putExtra("AUTHINFO", authinfo);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_result:
		case R.id.iv_next:
			intent = new Intent(this, AuthenticateCausesOfFailure.class);
			// remark comes from the last successful parse; the empty-data branch does not reset
			// it.
			intent.putExtra("remark", remark);
			startActivity(intent);
			break;
		case R.id.bt_next_guarantee:
			startActivity(new Intent(this, GuaranteeAdd.class));
			finish();
			break;
		default:
			break;
		}
	}

	/** 对拼接报文返回的数据进行解析 */
	public void analyzeJson(String result) {
		JSONObject jsObj;
		JSONObject jsOb;
		try {
			// For null or empty data, the defaults below are used. A resultCode other than "0000"
			// leaves every field as it was, but the existing values are still copied into
			// authinfo.
			if (result != null && result.length() > 0) {
				jsObj = new JSONObject(result);
				jsOb = jsObj.getJSONObject("result");
				if ("0000".equals(jsOb.getString("resultCode"))) {// 返回的是数据解析数据，进行其他行为

					jsOb = jsObj.getJSONObject("resultBean");

					realName = JsonUtils.getValueFromJSONObject(jsOb, "realName");
					certPid = JsonUtils.getValueFromJSONObject(jsOb, "certPid");
					// getInt throws if authenFlag is missing. The catch then skips the later
					// fields and the authinfo update, while realName and certPid already hold
					// their new values.
					authenFlag = jsOb.getInt("authenFlag");
					remark = JsonUtils.getValueFromJSONObject(jsOb, "remark");
					viplevel = JsonUtils.getValueFromJSONObject(jsOb, "vipLevel");
					tagdesc = JsonUtils.getValueFromJSONObject(jsOb, "tagDesc");
					grauanteelist = JsonUtils.getValueFromJSONObject(jsOb, "guarantorId");
					grauanteeadd = JsonUtils.getValueFromJSONObject(jsOb, "auditFlag");
					vipname = JsonUtils.getValueFromJSONObject(jsOb, "vipLevelDescription");
				}
			} else {// 数据为""时
				realName = "";
				certPid = "";
				authenFlag = 0;
				viplevel = "";
				tagdesc = "";
				grauanteelist = "";
				grauanteeadd = "";
				vipname = "";
			}
			authinfo.setName(realName);// 姓名
			authinfo.setIdcard(certPid);// 身份证号
			// The tag is stored globally even when it is empty.
			PridaliaAppData.getInstance(UserInfoView.this).setTagDesc(tagdesc);// 存储用户的原先标签数据

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
