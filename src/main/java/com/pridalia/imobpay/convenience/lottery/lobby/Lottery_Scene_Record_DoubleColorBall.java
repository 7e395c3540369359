/*
 * Lists the draw history page by page. Each request asks for records starting at offset
 * recordList.size()+1. Each response appends its records to recordList, and their issue and number
 * strings to the two lists shared with Lottery_RecordAdapter, before refreshing the adapter. The
 * server's SUMMARY.isLast flag decides whether stopping a scroll at the bottom fetches another
 * page. The first page loads on the first onStart, after onCreate has created the request-name
 * Param in initQtPatParams.
 */
package com.pridalia.imobpay.convenience.lottery.lobby;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lottery_Scene_Record_DoubleColorBall extends BaseActivity implements View.OnClickListener {
	
	private ListView list;
	private Lottery_RecordAdapter recordadapter;
	private boolean isfirst = true;
	/**
	 * These are the same instances the adapter holds, so appending here and calling
	 * notifyDataSetChanged updates the list.
	 */
	private ArrayList<String> timesArray,betArray;
	/**
	 * Starts true, so no scroll-triggered load happens before the first response sets it. A
	 * response without SUMMARY.isLast keeps the prior value.
	 */
	private Boolean isLast = true;
	/**
	 * Holds every parsed record object. Only its size is read, as the next offset.
	 */
	private ArrayList<Object> recordList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_scene_record);
		initQtPatParams();
		initView();
	}
	
	private void initView() {
		setTitleLeftImage(); 
		setTitleName(getResources().getString(R.string.lottery_text22));	
		
		list = (ListView) findViewById(R.id.list);
		timesArray = new ArrayList<String>();
		betArray = new ArrayList<String>();
		recordadapter = new Lottery_RecordAdapter(Lottery_Scene_Record_DoubleColorBall.this, timesArray, betArray);
		list.setAdapter(recordadapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	                // Fires only when scrolling settles with the final row visible. The count here
	                // is the adapter's, which follows betArray.
	                if(view.getLastVisiblePosition() == (view.getCount() - 1)) {
	                	if(!isLast) {
	                		GetLotteryAwardNumber();
	                	}
	                }
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});
		recordList = new ArrayList<Object>();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isfirst) { 
			isfirst = false;
			GetLotteryAwardNumber();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
	}
	
	public void GetLotteryAwardNumber() {
		pridaliaApplication.setValue("GetLotteryAwardNumber.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		
		Param _param = new Param("lotteryId", "F001");
		pridaliaParameterList.add(_param);
		_param = new Param("queryFlag", "1");
		pridaliaParameterList.add(_param);
		// Integer addition runs before string concatenation, so 20 loaded records give offset
		// "21".
		_param = new Param("offset", recordList.size()+1 + "");
		pridaliaParameterList.add(_param);
		
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}
			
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
	
	private void analyzeJson(String jsonstring) {
		try {
			if(jsonstring == null || jsonstring.length() <= 0) {
				return;
			}
			JSONObject jsonObj = new JSONObject(jsonstring);
			if(jsonObj.has("SUMMARY")) {
				JSONObject SUMMARY = jsonObj.getJSONObject("SUMMARY");
				if(SUMMARY != null && SUMMARY.has("isLast")) {
					String islast = SUMMARY.getString("isLast");
					// Only "0", in any case, marks more pages. Any other value stops further
					// scroll loading.
					if(islast != null && islast.equalsIgnoreCase("0")) {
						isLast = false;
					} else {
						isLast = true;
					}
				}
			}
			if(jsonObj.has("resultBean")) {
				JSONObject resultBean = jsonObj.getJSONObject("resultBean");
				if(resultBean != null && resultBean.has("TX_RECORD_SET")) {
					JSONArray TX_RECORD_SET = resultBean.getJSONArray("TX_RECORD_SET");
					if(TX_RECORD_SET != null && TX_RECORD_SET.length() > 0) {
						// Every record is added to recordList even if it lacks issue or
						// award_Number. The offset therefore advances past it even when the
						// adapter's lists gain no entry.
						for(int i=0;i<TX_RECORD_SET.length();i++) {
							JSONObject obj = TX_RECORD_SET.getJSONObject(i);
							if(obj != null) {
								recordList.add(obj);
								if(obj.has("issue")) {
									String issue = obj.getString("issue");
									// Stored already wrapped as a label, because the record
									// adapter shows times text as given.
									timesArray.add("第" + issue + "期");
								}
								if(obj.has("award_Number")) {
									String award_Number = obj.getString("award_Number");
									if(award_Number != null) {
										betArray.add(award_Number);
									}
								}
							}
						}
					}
				}
			}
			// Runs after any parse that did not throw, even when no records were added.
			recordadapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
