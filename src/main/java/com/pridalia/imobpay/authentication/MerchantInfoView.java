/*
 * Shows the user's submitted authentication details and audit status, loaded with a
 * "UserInfoQuery.Req" request when the screen opens. bindData hides the content and retry
 * controls, builds the parameters and sends the request. doAfterRequestSuccess, overridden from
 * BaseActivity, branches on the current application name: it either parses user info into the
 * fields and the shared authinfo, or reads a power message flag. After a failed audit, authinfo is
 * passed back to MerchantInfoAdd so the user can correct and resubmit. Clicks on the activity's
 * own listener do anything only when authenFlag is 4.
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

public class MerchantInfoView extends BaseActivity implements View.OnClickListener {
	TextView tv_RealName, tv_certPid, tv_MerchantName, tv_MerchantAddr,
			tv_BusinessNumber, tv_result;
	LinearLayout content, lin_level, lin_senior, lin_guarantee;
	Button bt_next, bt_next_guarantee;

	ImageView iv_next, iv_point;
	TextView tv_user_level;
	String result;
	String remark;
	String realName, certPid, merchantName, businessNumber, merchantAddres;// 实名
																			// /身份证号码
																			// /商户名称
																			// /营业执照号码/营业场所名称
	int authenFlag;
	Param pridaliaTransType;

	// 分层
	String grauanteelist, grauanteeadd, tagdesc, vipname, viplevel, datastring,
			powermsg;
	private String[] levels = { "普通用户", "一星级用户", "二星级用户", "三星级用户", "四星级用户",
			"五星级用户" };

	AuthUserInfo authinfo = new AuthUserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_merchant_info_view);

		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.merchant_Info_view));

		// A "PowerMsg" value of "0" shows the iv_point marker below; it is also passed on to
		// SeniorList.
		powermsg = getIntent().getStringExtra("PowerMsg");
		tv_RealName = (TextView) findViewById(R.id.tv_RealName);
		tv_certPid = (TextView) findViewById(R.id.tv_certPid);
		tv_MerchantName = (TextView) findViewById(R.id.tv_MerchantName);
		tv_MerchantAddr = (TextView) findViewById(R.id.tv_MerchantAddr);
		tv_BusinessNumber = (TextView) findViewById(R.id.tv_BusinessNumber);
		content = (LinearLayout) findViewById(R.id.content);
		tv_result = (TextView) findViewById(R.id.tv_result);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next_guarantee = (Button) findViewById(R.id.bt_next_guarantee);

		lin_level = (LinearLayout) findViewById(R.id.lin_level);
		tv_user_level = (TextView) findViewById(R.id.tv_user_level);

		lin_senior = (LinearLayout) findViewById(R.id.lin_senior);
		lin_guarantee = (LinearLayout) findViewById(R.id.lin_guarantee);

		lin_guarantee = (LinearLayout) findViewById(R.id.lin_guarantee);
		iv_point = (ImageView) findViewById(R.id.iv_point);
		iv_point.setVisibility(View.INVISIBLE);
		lin_guarantee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MerchantInfoView.this,
						GuaranteeList.class));

			}
		});

		lin_senior.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MerchantInfoView.this,
						SeniorList.class).putExtra("PowerMsg", powermsg));

			}
		});

		// Any other value, including a missing extra (null), hides the marker with GONE.
		if ("0".equals(powermsg))// 如果有权限申请未查看的设置需要状态
		{
			iv_point.setVisibility(View.VISIBLE);
		} else {
			iv_point.setVisibility(View.GONE);
		}

	}

	public void bindData() {
		bt_next.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next_guarantee.setOnClickListener(this);
		// These stay hidden until the query returns; content is shown again in
		// doAfterRequestSuccess.
		bt_next.setVisibility(View.GONE);
		iv_next.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		initQtPatParams();
		doRequest();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "UserInfoQuery.Req");
		pridaliaTransType = new Param("transType", "00");
		// pridaliaMobileNO comes from the base class and is filled from the stored mobile number.
		pridaliaMobileNO.setValue(PridaliaAppData.getInstance(this).getMobileNo());
	}

	public void doRequest() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);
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

	public void doRequestPoint() {
		// This reuses the same pridaliaApplication object, so after setValue the branch in
		// doAfterRequestSuccess sees "GetPowerMessage.Req" and not the user info query.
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

	@Override
	public void doAfterRequestSuccess() {
		// The shared pridaliaApplication value is the only way to tell which request finished.
		if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			analyzeJson(pridaliaResult.getData());
			PridaliaAppData.getInstance(this).setAuthenFlag(authenFlag);
			// Values other than 2, 3 and 4 (for example 0 after empty data) leave result
			// unchanged.
			switch (authenFlag) {
			case 2:
				result = getResources().getString(R.string.audit_documents);
				break;
			case 3:
				result = getResources().getString(R.string.audit_success);
				lin_level.setVisibility(View.GONE);
				tv_user_level.setText(vipname);
				lin_senior.setVisibility(View.GONE);
				break;
			case 4:
				result = getResources().getString(R.string.audit_failure);
				break;
			}
			tv_RealName.setText(StringUnit.realNameJiaMi(realName));
			tv_certPid.setText(StringUnit.certPidJiaMi(certPid));
			tv_MerchantName.setText(StringUnit.certPidJiaMi(merchantName));
			tv_MerchantAddr.setText(StringUnit.certPidJiaMi(merchantAddres));
			tv_BusinessNumber
					.setText(StringUnit.certPidJiaMi(businessNumber));
			tv_result.setText(tagdesc);
			content.setVisibility(View.VISIBLE);
			// Only a failed audit (4) shows the retry button and arrow, and makes tv_result
			// clickable to open the failure reason.
			if (authenFlag == 4) {
				iv_next.setVisibility(View.VISIBLE);
				bt_next.setVisibility(View.VISIBLE);
				tv_result.setOnClickListener(this);
				iv_next.setOnClickListener(this);
			}
		}
		// 分层查询状态值
		else if (pridaliaApplication.getValue().equals("GetPowerMessage.Req")) {
			datastring = pridaliaResult.getData();
			JSONObject job;
			try {
				job = new JSONObject(datastring);
				// If parsing fails, powermsg keeps its earlier value, which was first set from the
				// intent extra.
				powermsg = JsonUtils.getValueFromJSONObject(job, "FLAG");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			if ("0".equals(powermsg))// 如果有权限申请未查看的设置需要状态
			{
				iv_point.setVisibility(View.VISIBLE);
			} else {
				iv_point.setVisibility(View.GONE);
			}
		}
	}

	/** 解析json */
	public void analyzeJson(String data) {
		try {
			// With empty data only these fields are reset; merchantName, businessNumber,
			// merchantAddres and remark keep their earlier values, which are null on the first
			// load.
			if (data == null || data.length() <= 0) {
				realName = "";
				certPid = "";
				authenFlag = 0;
				viplevel = "";
				tagdesc = "";
				grauanteelist = "";
				grauanteeadd = "";
				vipname = "";
			} else {
				JSONObject job = new JSONObject(data);
				JSONObject result = job.getJSONObject("result");
				// Any other result code leaves every field unchanged, but authinfo is still filled
				// from those unchanged values and tagdesc is still stored.
				if ("0000".equals(result.getString("resultCode"))) {
					JSONObject userinfo = job.getJSONObject("resultBean");
					realName = JsonUtils.getValueFromJSONObject(userinfo,
							"realName");
					certPid = JsonUtils.getValueFromJSONObject(userinfo,
							"certPid");// 解析身份证号码
					merchantName = JsonUtils.getValueFromJSONObject(userinfo,
							"customerName");
					businessNumber = JsonUtils.getValueFromJSONObject(userinfo,
							"businessLicence");
					merchantAddres = JsonUtils.getValueFromJSONObject(userinfo,
							"customerAddr");
					// Unlike the other fields, getInt throws if "authenFlag" is missing or not a
					// number. Control then jumps to the catch, so authinfo is not filled and
					// tagdesc is not stored.
					authenFlag = userinfo.getInt("authenFlag");
					remark = JsonUtils.getValueFromJSONObject(userinfo,
							"remark");
					viplevel = JsonUtils.getValueFromJSONObject(userinfo,
							"vipLevel");
					tagdesc = JsonUtils.getValueFromJSONObject(userinfo,
							"tagDesc");
					grauanteelist = JsonUtils.getValueFromJSONObject(userinfo,
							"guarantorId");
					grauanteeadd = JsonUtils.getValueFromJSONObject(userinfo,
							"auditFlag");
					vipname = JsonUtils.getValueFromJSONObject(userinfo,
							"vipLevelDescription");

				}

			}
			// 给authinfo 赋值
			authinfo.setName(realName);
			authinfo.setIdcard(certPid);
			authinfo.setMerchantname(merchantName);
			authinfo.setMerchantaddress(merchantAddres);
			authinfo.setBussinessnumber(businessNumber);

			// 将tagdesc存储到qtapp中
			PridaliaAppData.getInstance(this).setTagDesc(tagdesc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Every button and view routed here is ignored unless the audit failed, including
		// bt_next_guarantee.
		if (authenFlag == 4) {
			switch (v.getId()) {
			case R.id.bt_next:
				// MerchantInfoAdd reads "AUTHINFO" to prefill its form; this screen finishes so it
				// cannot show outdated status after a resubmit.
				startActivity(new Intent(this, MerchantInfoAdd.class).putExtra(
						"AUTHINFO", authinfo));
				finish();
				break;
			case R.id.iv_next:
			case R.id.tv_result:
				Intent intent = new Intent(this,
						AuthenticateCausesOfFailure.class);
				// The remark parsed from resultBean is the text sent along to the failure-reason
				// screen.
				intent.putExtra("remark", remark);
				startActivity(intent);
				break;

			case R.id.bt_next_guarantee:// 担保认证

				startActivity(new Intent(this, GuaranteeAdd.class));
				finish();
				break;
			}

		}
	}

}
