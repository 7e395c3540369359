/*
 * Shows the real-name authentication menu with two entries, an individual path and a merchant
 * path, each with a collapsible rules panel. onCreate loads the rule texts from preferences, and
 * onClick routes every tap. Tapping an entry picks the next screen from the app's authentication
 * flag, starts it and closes this screen. A flag outside 0 to 4 leaves the user here.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.tools.PreferenceUtil;

public class Authenticate extends BaseActivity implements View.OnClickListener{
	LinearLayout ll_geti;
	LinearLayout ll_show_yewuguize_geti;
	LinearLayout yewuguize_geti;

	
	LinearLayout ll_shanghu;
	LinearLayout ll_show_yewuguize_shanghu;
	LinearLayout yewuguize_shanghu;
	
	private TextView tv_rule1;
	private TextView tv_rule2;
	
	/**
	 * Tracks whether each rules panel is open, so the next tap on its header toggles it the other
	 * way.
	 */
	boolean getiRuleShown=false;
	boolean shanghuRuleShown=false;
	/**
	 * Passed on to the agreement screen on the individual path; it becomes null if the launching
	 * intent has no "filltype" extra.
	 */
	String filltype="";
	ImageView iv_renzheng_1;
	ImageView iv_renzheng_2;
	private String rule1;
	private String rule2;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.authenticate);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.realname_authentication));
		// Loaded before bindData, which puts them into the rule TextViews; a missing preference
		// yields an empty string.
		rule2=PreferenceUtil.getInstance(this).getString("signmerchantText.info", "");
		rule1=PreferenceUtil.getInstance(this).getString("signPersonText.info", "");
		initView();
		bindData();
	}
	
	public void initView() {
        ll_geti=(LinearLayout) findViewById(R.id.ll_geti);
        ll_show_yewuguize_geti=(LinearLayout) findViewById(R.id.ll_show_yewuguize_geti);
        yewuguize_geti=(LinearLayout) findViewById(R.id.yewuguize_geti);
        ll_shanghu=(LinearLayout) findViewById(R.id.ll_shanghu);
        ll_show_yewuguize_shanghu=(LinearLayout) findViewById(R.id.ll_show_yewuguize_shanghu);
        yewuguize_shanghu=(LinearLayout) findViewById(R.id.yewuguize_shanghu);
        iv_renzheng_1=(ImageView) findViewById(R.id.iv_renzheng_1);
        iv_renzheng_2=(ImageView) findViewById(R.id.iv_renzheng_2);
        tv_rule1=(TextView) findViewById(R.id.tv_rule1);
        tv_rule2=(TextView) findViewById(R.id.tv_rule2);
	}

	public void bindData() {
		filltype=getIntent().getStringExtra("filltype");
		
		ll_geti.setOnClickListener(this);
		ll_show_yewuguize_geti.setOnClickListener(this);
		
		ll_shanghu.setOnClickListener(this);
		ll_show_yewuguize_shanghu.setOnClickListener(this);
		tv_rule1.setText(rule1);
		tv_rule2.setText(rule2);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ll_geti:
			// Flag 0 leads to the agreement, which also gets filltype; 1 leads to credential
			// upload; 2, 3 and 4 lead to the user info view. Each chosen screen also gets type
			// "geti".
			switch (PridaliaAppData.getInstance(this).getAuthenFlag()) {
			case 0:
				intent = new Intent(this, AuthenticateAgreement.class);
				intent.putExtra("filltype", filltype);
				break;
			case 2:
			case 3:
			case 4:
				intent = new Intent(this, UserInfoView.class);
				break;
			case 1:
				intent = new Intent(this, UserCredentialsUpload.class);
				break;
			}
			if (intent != null) {
				intent.putExtra("type", "geti");
				startActivity(intent);
				finish();
			}
			break;
		case R.id.ll_show_yewuguize_geti:
			// Each tap flips the panel between visible and gone and swaps the arrow image to
			// match.
			if (!getiRuleShown) {
				getiRuleShown=true;
                yewuguize_geti.setVisibility(View.VISIBLE);
                iv_renzheng_1.setImageResource(R.drawable.img_shiming_jiantou12);
            } else {
            	getiRuleShown=false;
            	yewuguize_geti.setVisibility(View.GONE);
            	iv_renzheng_1.setImageResource(R.drawable.img_shiming_jiantou11);
            }
			break;
		case R.id.ll_shanghu:
			Intent intent_shanghu = null;
			// Uses the same flag mapping as the individual path, but only the agreement screen
			// gets an extra, type "shanghu", and no filltype. The merchant info and upload screens
			// start without extras.
			switch (PridaliaAppData.getInstance(this).getAuthenFlag()) {
			case 0:
				intent_shanghu = new Intent(this, AuthenticateAgreement.class);
				intent_shanghu.putExtra("type", "shanghu");
				break;
			case 2:
			case 3:
			case 4:
				intent_shanghu = new Intent(this, MerchantInfoView.class);
				break;
			case 1:
				intent_shanghu = new Intent(this, MerchantCredentialsUpload.class);
				break;
			}
			if (intent_shanghu != null) {
				startActivity(intent_shanghu);
				finish();
			}
			break;
		case R.id.ll_show_yewuguize_shanghu:
			if (!shanghuRuleShown) {
				shanghuRuleShown=true;
				yewuguize_shanghu.setVisibility(View.VISIBLE);
				iv_renzheng_2.setImageResource(R.drawable.img_shiming_jiantou22);
			} else {
				shanghuRuleShown=false;
				yewuguize_shanghu.setVisibility(View.GONE);
				iv_renzheng_2.setImageResource(R.drawable.img_shiming_jiantou21);
			}
			break;
		default:
			break;
		}
	}
	
}
