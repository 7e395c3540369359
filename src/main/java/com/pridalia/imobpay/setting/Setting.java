/*
 * Settings menu that sends each row's tap to a different action: opening the instructions or about
 * screens, dialing the service phone, composing a feedback email, sharing a download message, or
 * opening the Update screen. initView must run before initData, which attaches the listeners and
 * fills in the phone number that the dial action later reuses.
 */
package com.pridalia.imobpay.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.StringUtils;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.text.MessageFormat;

public class Setting extends BaseActivity implements View.OnClickListener{
	LinearLayout menu_layout1, menu_layout2, menu_layout3, menu_layout6,
			menu_layout7,menu_layout8;
	TextView tv_menu32;
	/**
	 * Service number shown on screen and used by the dial action; set in initData.
	 */
	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_index);
		initView();
		initData();
	}
	/**
	 * 初始化控件
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(this.getResources().getString(R.string.setting));
		menu_layout1 = (LinearLayout) findViewById(R.id.menu_layout1);//用户说明
		menu_layout2 = (LinearLayout) findViewById(R.id.menu_layout2);//关于我们
		menu_layout3 = (LinearLayout) findViewById(R.id.menu_layout3);//客服电话
		menu_layout6 = (LinearLayout) findViewById(R.id.menu_layout6);//意见反馈		
		menu_layout7 = (LinearLayout) findViewById(R.id.menu_layout7);//分享与推荐
		menu_layout8 = (LinearLayout) findViewById(R.id.menu_layout8);//版本更新
		tv_menu32= (TextView) findViewById(R.id.tv_menu32);//电话显示
		
	}
	/**
	 * 给控件绑数据
	 */
	public void initData() {
		menu_layout1.setOnClickListener(this);
		menu_layout2.setOnClickListener(this);
		menu_layout3.setOnClickListener(this);
		menu_layout6.setOnClickListener(this);
		menu_layout7.setOnClickListener(this);
		menu_layout8.setOnClickListener(this);
		// Uses the "appPhone" preference, falling back to the built-in service number when the key
		// is missing.
		phone= PreferenceUtil.getInstance(this).getString("appPhone", this.getResources().getString(R.string.service_phone));
		// A stored but blank value also falls back to the built-in number, so the dial action
		// always has a resource number to use.
		if (StringUtils.isBlank(phone)) {
			phone=this.getResources().getString(R.string.service_phone);
		}
		tv_menu32.setText(phone);
	}
	/**
	 * 点击事件 6的意见反馈需要打开邮箱
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout1:
			startActivity(new Intent(Setting.this, UserInstructions.class));
			break;
		case R.id.menu_layout2:
			startActivity(new Intent(Setting.this, AboutUs.class));
			break;
		case R.id.menu_layout3:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			Uri uri = Uri.parse("tel:"+phone);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			break;
		case R.id.menu_layout6:
			try {
			// ACTION_SENDTO with a mailto URI limits the choice to email apps; the catch below
			// turns the case with no handler into a toast.
			Uri emailuri = Uri.parse("mailto:"+this.getResources().getString(R.string.service_mail));
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailuri);
			String subject="提交意见";//邮件主题
			String body="";
			// EXTRA_EMAIL takes an array of addresses, so the single service address is wrapped in
			// a one-element array.
			String[] extra={this.getResources().getString(R.string.service_mail)};//邮箱
			emailIntent.putExtra(Intent.EXTRA_EMAIL, extra);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);  
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);  
			startActivity(emailIntent);
			}catch (Exception e) {
				LOG.showToast(Setting.this, this.getResources().getString(R.string.msg_error_not_support_email));
			}
			break;
		case R.id.menu_layout7:
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);

				intent.setType("text/plain");

				intent.putExtra(Intent.EXTRA_SUBJECT, "Share");

				// MessageFormat fills the share text's {0} and {1} placeholders with the app name
				// and the download address resource.
				intent.putExtra(Intent.EXTRA_TEXT, MessageFormat.format(
						this.getResources().getString(R.string.msg_share_content), 
						this.getResources().getString(R.string.app_name), 
						this.getResources().getString(R.string.service_download)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				// Wrapping in a chooser lets the user pick any app that accepts plain text, titled
				// with this activity's title.
				startActivity(Intent.createChooser(intent, getTitle()));
			} catch (Exception e) {
				LOG.showToast(Setting.this, this.getResources().getString(R.string.msg_error_not_support_email));
			}
			break;
		case R.id.menu_layout8:
			// Update is opened with startActivityForResult and the request code 8888.
			startActivityForResult(new Intent(Setting.this, Update.class),8888);
			break;
		default:
			break;
		}
	}
}
