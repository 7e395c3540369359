/*
 * Shows one message's title, content and date, taken from the MsgInfo passed in the "msginfo"
 * extra; leaving by the title back icon or the back key reports RESULT_OK to the caller.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.tools.DateUtil;

/***
 * 资讯详情
 */
public class InfomationDetail extends BaseActivity {
	MsgInfo msginfo;
	TextView tv_infomation_title, tv_infomation_content, tv_infomation_time;
	String time , remark ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_infomercial_detail);
		initView();
		bindData();
	}

	public void initView() {
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		setTitleName(getResources().getString(R.string.information_detail));
		this.tv_infomation_title = (TextView) findViewById(R.id.tv_infomation_title);
		this.tv_infomation_content = (TextView) findViewById(R.id.tv_infomation_content);
		this.tv_infomation_time = (TextView) findViewById(R.id.tv_infomation_time);
	}

	public void bindData() {
		// Requires the launching Intent to carry extras; a missing "msginfo" entry leaves the
		// fields as laid out.
		msginfo = (MsgInfo) getIntent().getExtras().get("msginfo");
		if (msginfo != null) {
			tv_infomation_title.setText(msginfo.getTitle());
			tv_infomation_content.setText(msginfo.getContent());
			// The date is shown only when the message has a time string, which is parsed and
			// reformatted through DateUtil.
			if(msginfo.getTime()!=null)
				tv_infomation_time.setText(DateUtil.DateToShortStr(DateUtil.StrToDate(msginfo.getTime())));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The result is set before super handles the key and finishes the activity, since a
			// result set after finishing would not reach the caller.
			setResult(Activity.RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

}
