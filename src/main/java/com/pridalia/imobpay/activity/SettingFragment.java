/*
 * Builds a settings menu screen: onCreateView inflates the layout, initView looks up the menu rows
 * and the phone label, and initData sets this fragment as click listener on every row and shows
 * the service phone number. onClick dispatches on the clicked row's id to open another activity,
 * the dialer, an email composer or a share chooser. The phone field filled in initData is also
 * used by the dial action, so initView must run before initData, and both before any click.
 */
package com.pridalia.imobpay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.StringUtils;
import com.pridalia.imobpay.setting.AboutUs;
import com.pridalia.imobpay.setting.ApplyInfo;
import com.pridalia.imobpay.setting.Update;
import com.pridalia.imobpay.setting.UserInstructions;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.text.MessageFormat;

public class SettingFragment extends Fragment implements View.OnClickListener{

	View view;
	
	LinearLayout menu_layout1;
	LinearLayout menu_layout2;
	LinearLayout menu_layout3;
	LinearLayout menu_layout6;
	LinearLayout menu_layout7;
	LinearLayout menu_layout8;
	LinearLayout menu_layout9;
	TextView tv_menu32;
	/**
	 * Service number shown in tv_menu32 and dialed from menu_layout3; set in initData from
	 * preferences, with the R.string.service_phone resource as fallback.
	 */
	String phone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_index, container, false);
		// Order matters: initData uses the views that initView looks up, and running it first
		// would dereference null fields.
		initView();
		initData();
		return view;
	}
	
	public void initView() {
		menu_layout1 = (LinearLayout) view.findViewById(R.id.menu_layout1);
		menu_layout2 = (LinearLayout) view.findViewById(R.id.menu_layout2);
		menu_layout3 = (LinearLayout) view.findViewById(R.id.menu_layout3);
		menu_layout6 = (LinearLayout) view.findViewById(R.id.menu_layout6);
		menu_layout7 = (LinearLayout) view.findViewById(R.id.menu_layout7);
		menu_layout8 = (LinearLayout) view.findViewById(R.id.menu_layout8);
		menu_layout9 = (LinearLayout) view.findViewById(R.id.menu_layout9);
		tv_menu32=(TextView) view.findViewById(R.id.tv_menu32);
	}
	
	public void initData() {
		menu_layout1.setOnClickListener(this);
		menu_layout2.setOnClickListener(this);
		menu_layout3.setOnClickListener(this);
		menu_layout6.setOnClickListener(this);
		menu_layout7.setOnClickListener(this);
		menu_layout8.setOnClickListener(this);
		menu_layout9.setOnClickListener(this);
		// Reads "appPhone" from preferences; the resource default passed here only covers a
		// missing key.
		phone=PreferenceUtil.getInstance(getActivity().getApplicationContext()).getString("appPhone", getResources().getString(R.string.service_phone));
		// A stored value that is present but blank comes back as is from getString, so it is
		// replaced with the resource number here as well.
		if(StringUtils.isBlank(phone))
		{
			phone=getResources().getString(R.string.service_phone);
		}
		tv_menu32.setText(phone);
	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		// 使用说明
		case R.id.menu_layout1:
			startActivity(new Intent(getActivity().getApplicationContext(), UserInstructions.class));
			break;
		// 关于我们
		case R.id.menu_layout2:
			startActivity(new Intent(getActivity().getApplicationContext(), AboutUs.class));
			break;
		// 联系客服
		case R.id.menu_layout3:
			// Builds a tel: URI from the current phone value; ACTION_DIAL opens the dialer with
			// the number filled in and does not place the call itself.
			Uri uri = Uri.parse("tel:"+phone);
			it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			break;
		// 信息查看
		case R.id.menu_layout9:
			startActivity(new Intent(getActivity().getApplicationContext(), ApplyInfo.class));
			break;
		// 提交意见
		case R.id.menu_layout6:
			
			// startActivity throws when no app handles the mailto intent; the catch turns that
			// into a toast instead of a crash.
			try{
			Uri emailuri = Uri.parse("mailto:"+getResources().getString(R.string.service_mail));
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailuri);
			
			String subject="提交意见";
			String body="";
			// EXTRA_EMAIL takes an array of addresses; here it has one entry, the same service
			// address used in the mailto URI.
			String[] extra={getResources().getString(R.string.service_mail)};
			//拟定接受者邮件
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, extra);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
			startActivity(emailIntent);
			
			}catch(Exception e)
			{
				LOG.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.msg_error_not_support_email));
			}
			break;
		// 分享
		case R.id.menu_layout7:
		
			try{
			  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
				// MessageFormat fills the placeholders in msg_share_content, with the app name as
				// {0} and the download string as {1}.
				intent.putExtra(Intent.EXTRA_TEXT, MessageFormat.format(getResources().getString(R.string.msg_share_content), getResources().getString(R.string.app_name),getResources().getString(R.string.service_download)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The chooser makes the user pick the target app each time, titled with the host
				// activity's title.
				startActivity(Intent.createChooser(intent, getActivity().getTitle()));
			}catch(Exception e)
			{
				LOG.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.msg_error_not_support_email));
			}
			break;
		// 检查更新
		case R.id.menu_layout8:
			// Started with request code 8888 rather than a plain startActivity, so the update
			// screen can return a result.
			startActivityForResult(new Intent(getActivity().getApplicationContext(), Update.class), 8888);
			break;
		default:
			break;
		}
	}
}
