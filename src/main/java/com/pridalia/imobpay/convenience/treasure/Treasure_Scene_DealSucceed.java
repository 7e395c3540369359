/*
 * A transaction-succeeded screen whose back icon and next button both finish with result code
 * 8886, which the launching activity receives in onActivityResult. It also holds a request path on
 * the shared base-activity plumbing. GetLotteryCurrentPeriod fills the application param and
 * doRequest sends it. doAfterRequestSuccess then matches the same value to route the response data
 * to analyzeJson.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;

public class Treasure_Scene_DealSucceed extends BaseActivity implements View.OnClickListener {
	private Button			bt_next;	

	private boolean financingIsFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_scene_dealsucceed);
		initView();
		initQtPatParams();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// initQtPatParams runs after initView in onCreate, so pridaliaApplication exists only once
		// onCreate has finished; no request may be made before that.
		pridaliaApplication = new Param("application");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(financingIsFirst)
		{
			financingIsFirst = false;
		}
	}

	private void initView() {
		setTitleLeftImage();
		setTitleName("交易成功");
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Both paths return the same code, so the caller cannot tell them apart.
			setResult(8886);
			finish();
			break;
		case R.id.bt_next:
			setResult(8886);
			finish();
			break;
		default:
			break;
		}
	}

	public void GetLotteryCurrentPeriod() {
		pridaliaApplication.setValue("GetLotteryCurrentPeriod.Req");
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
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {
			}
         });
	}
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The application value set by the last request tells which call this success belongs to.
		if(pridaliaApplication.getValue().equals("GetLotteryCurrentPeriod.Req"))
		{
			analyzeJson(pridaliaResult.getData());
		}
		
	}

	private void analyzeJson(String jsonstring) {
	}
}
