/*
 * Entry screen for sending red envelopes. Two buttons open the plain and lucky package screens,
 * and two more open RedEnvelope_Scene_Rule with a URL read from preferences and a title.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.PreferenceUtil;

public class RedEnvelope_Scene_WantSend extends BaseActivity implements View.OnClickListener{

	private ImageButton normal_bt;
	private ImageButton lucky_bt;
	
	private Button rule_bt;
	private Button question_bt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_wantsend);
		
		initView();		
	}

	private void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title8));
		normal_bt = (ImageButton) findViewById(R.id.normal_bt);
		lucky_bt = (ImageButton) findViewById(R.id.lucky_bt);
		rule_bt = (Button) findViewById(R.id.rule_bt);
		question_bt = (Button) findViewById(R.id.question_bt);
		
		normal_bt.setOnClickListener(this);
		lucky_bt.setOnClickListener(this);
		rule_bt.setOnClickListener(this);
		question_bt.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rule_bt:
			// The URL comes from the "gift.info" preference and is empty if never stored. The FAQ
			// button does the same with "qagift.info".
			String url = PreferenceUtil.getInstance(this).getString("gift.info", "");
			Intent intent = new Intent();
			intent.putExtra("url", url);
			intent.putExtra("titleName", "玩法规则");
			intent.setClass(this, RedEnvelope_Scene_Rule.class);
			startActivity(intent);
			break;
			
		case R.id.question_bt:
			String qaurl = PreferenceUtil.getInstance(this).getString("qagift.info", "");
			Intent qaintent = new Intent();
			qaintent.putExtra("url", qaurl);
			qaintent.putExtra("titleName", "常见问题");
			qaintent.setClass(this, RedEnvelope_Scene_Rule.class);
			startActivity(qaintent);
			break;
			
		case R.id.normal_bt:
			Intent normalintent = new Intent();
			normalintent.setClass(this, RedEnvelope_Scene_NormalPackage.class);
			// Both package screens start for a result under request code 8888, the same code the
			// other red envelope screens use.
			startActivityForResult(normalintent, 8888);
			
			break;

		case R.id.lucky_bt:
			Intent luckyintent = new Intent();
			luckyintent.setClass(this, RedEnvelope_Scene_LuckyPackage.class);
			startActivityForResult(luckyintent, 8888);
			
			break;
			
		default:
			break;
		}
	}
	
}
