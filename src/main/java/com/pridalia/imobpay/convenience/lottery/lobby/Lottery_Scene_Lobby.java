/*
 * Shows the latest draw as an issue label and a colour-formatted number, and opens the
 * draw-history screen when the first of two tiles is tapped. On the first onStart it queues a
 * request name and three parameters into lists held by BaseActivity, then calls doRequest.
 * doAfterRequestSuccess checks the request name, parses the response into issue and award_Number,
 * and writes both into the text views. initQtPatParams runs in onCreate, so the Param carrying the
 * request name exists before onStart sends the query.
 */
package com.pridalia.imobpay.convenience.lottery.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.lottery.LotteryUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lottery_Scene_Lobby extends BaseActivity implements View.OnClickListener {

	/**
	 * Guards onStart so the query runs once per activity instance, not on every return from
	 * another screen.
	 */
	private boolean isfirst = true;
	private String issue, award_Number;//期数/当前开奖号码
	private TextView number_text,times_text;
	private LinearLayout item_2d_layout,item_3d_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_scene_lobby);
		initView();
		initQtPatParams();
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// GetLotteryAwardNumber sets this Param's value to the request name, and
		// doAfterRequestSuccess later compares against it.
		pridaliaApplication = new Param("application");
	}

	private void initView() {
		setTitleLeftImage(); 
		setTitleName(getResources().getString(R.string.lottery_text2));	
		
		item_2d_layout = (LinearLayout) findViewById(R.id.item_2d_layout);
		item_3d_layout = (LinearLayout) findViewById(R.id.item_3d_layout);
		item_2d_layout.setOnClickListener(this);
		item_3d_layout.setOnClickListener(this);
		
	    number_text = (TextView) findViewById(R.id.number_text);
	    times_text = (TextView) findViewById(R.id.times_text);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isfirst)
		{
			isfirst = false;
			GetLotteryAwardNumber();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
		case R.id.item_2d_layout:
			intent = new Intent();
			intent.setClass(Lottery_Scene_Lobby.this, Lottery_Scene_Record_DoubleColorBall.class);
			startActivity(intent);
			break;
		case R.id.item_3d_layout:
			break;
		}
	}
	
	/**
	 * 更新开奖信息(最近一期)
	 */
	private void resetLotteryInfo() {
		// Called only after a record was parsed. If that record lacked a key, the matching field
		// keeps its previous value, which is null on the first load.
		times_text.setText("第" + issue + "期");
	    number_text.setText(LotteryUtils.formatBetInfoStrWithColor(award_Number));
	}
	
	/**
	 * Sends lottery id F001 with queryFlag 0 and offset 1. The history screen sends the same id
	 * with queryFlag 1 and an offset that grows as pages load.
	 */
	public void GetLotteryAwardNumber() {
		pridaliaApplication.setValue("GetLotteryAwardNumber.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		
		Param _param = new Param("lotteryId", "F001");
		pridaliaParameterList.add(_param);
		_param = new Param("queryFlag", "0");
		pridaliaParameterList.add(_param);
		_param = new Param("offset", "1");
		pridaliaParameterList.add(_param);
		
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}
			
			// Login, other-state and failure outcomes are ignored here, so the labels stay
			// unchanged.
			@Override
			public void onLoginAnomaly() { }
			
			@Override
			public void onOtherState() { }
			
			@Override
			public void onTradeFailed() { }
		});
	}
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if(pridaliaApplication.getValue().equals("GetLotteryAwardNumber.Req")) {
			analyzeJson(pridaliaResult.getData());
		}
	}
	
	/**
	 * Reads only the first entry of resultBean.TX_RECORD_SET. A missing resultBean, set or record
	 * leaves the labels unchanged. A record lacking award_Number or issue still calls
	 * resetLotteryInfo with the older value. Malformed JSON is caught and logged.
	 */
	private void analyzeJson(String jsonstring) {
		try {
			if(jsonstring == null || jsonstring.length() <= 0) {
				return;
			}
			JSONObject jsonObj = new JSONObject(jsonstring);
			if(jsonObj.has("resultBean")) {
				JSONObject resultBean = jsonObj.getJSONObject("resultBean");
				if(resultBean != null && resultBean.has("TX_RECORD_SET")) {
					JSONArray TX_RECORD_SET = resultBean.getJSONArray("TX_RECORD_SET");
					if(TX_RECORD_SET != null && TX_RECORD_SET.length() > 0) {
						JSONObject obj = TX_RECORD_SET.getJSONObject(0);
						if(obj != null) {
							if(obj.has("award_Number")) {
								award_Number = obj.getString("award_Number");
							}
							if(obj.has("issue")) {
								issue = obj.getString("issue");
							}
							resetLotteryInfo();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
