/*
 * Shows a paged, four-tab transaction list, where `flag` values 1 to 4 pick the tab, and fetches
 * each page through the base activity's `doRequest`. `onStart` loads the first page once, and
 * scrolling to the bottom loads the next page unless the current tab is marked as finished.
 * Clicking a tab rebuilds the adapter's shared string lists from that tab's cached rows, or
 * fetches if the cache is empty. `doAfterRequestSuccess` hands the reply to `analyzeJson`. It
 * files rows under the tab that sent the request, and appends them to the visible lists only if
 * that tab is still selected.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Treasure_Scene_TransactionDetail extends BaseActivity implements View.OnClickListener{
	private Button top1_bt,top2_bt,top3_bt,top4_bt;
	private ListView list;
	private boolean isfirst = true;
	private Boolean isLast = false;
	/**
	 * The tab currently shown (1 to 4). It is sent with each request and also picks the adapter's
	 * `tabIndex`.
	 */
	private int flag = 1;
	/**
	 * The tab that sent the latest request. A reply is filed under this tab, not under `flag`, in
	 * case the user has switched tabs in between.
	 */
	private int requestFlag = 1;
	/**
	 * Per-tab end-of-data markers. A tab click copies its marker into `isLast`, so that tab's
	 * scroll loading stops once the server has reported its last page.
	 */
	private Boolean isLast_1 = false,isLast_2 = false,isLast_3 = false,isLast_4 = false;
	private Treasure_Adapter adapter;
	/**
	 * These four lists are bound to the adapter and hold only the current tab's rows. They are
	 * cleared and refilled on each tab switch.
	 */
	private ArrayList<String> amountArray;  //资金金额
	private ArrayList<String> timeArray;  //时间
	private ArrayList<String> dscrpArray;  //转入/转出标志
	private ArrayList<String> outtypeArray;  //支出方式
	private boolean isOut;
	/**
	 * Per-tab caches of every parsed row, each row a `HashMap` keyed "amount", "time", "dscrp"
	 * and, for tab 2 only, "outType". A later click on the tab replays its rows without a new
	 * request.
	 */
	private ArrayList<Object> incomeArray;
	private ArrayList<Object> outArray;
	private ArrayList<Object> dailyArray;
	private ArrayList<Object> gotArray;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_scene_transactiondetail);
		initView();	
		initQtPatParams();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Its value is set to the request name in `GetRbTradeRecord`, and `doAfterRequestSuccess`
		// compares against that name.
		pridaliaApplication = new Param("application");

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Only the first `onStart` fetches. Returning to this screen later keeps the rows already
		// loaded instead of requesting page one again.
		if (isfirst) {
			isfirst = false;
			GetRbTradeRecord();
		}
	}
	private void initView() {
		setTitleLeftImage();
		setTitleName("交易明细");
		
		top1_bt = (Button) findViewById(R.id.top1_bt);
		top2_bt = (Button) findViewById(R.id.top2_bt);
		top3_bt = (Button) findViewById(R.id.top3_bt);
		top4_bt = (Button) findViewById(R.id.top4_bt);
		
		top1_bt.setOnClickListener(this);
		top2_bt.setOnClickListener(this);
		top3_bt.setOnClickListener(this);
		top4_bt.setOnClickListener(this);
		
		list = (ListView) findViewById(R.id.list);
		
		amountArray = new ArrayList<String>();
		timeArray = new ArrayList<String>();
		dscrpArray = new ArrayList<String>();
		outtypeArray = new ArrayList<String>();
		adapter = new Treasure_Adapter(Treasure_Scene_TransactionDetail.this, amountArray, timeArray, dscrpArray, outtypeArray);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// Fires when scrolling stops with the final row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view
								.getCount() - 1)
								&& view.getLastVisiblePosition() == (view
								.getCount() - 1)) {
					// 加载更多功能的代码
					if (!isLast) {
						GetRbTradeRecord();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		incomeArray = new ArrayList<Object>();
		outArray = new ArrayList<Object>();
		dailyArray = new ArrayList<Object>();
		gotArray = new ArrayList<Object>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top1_bt:
			// Each tab case follows the same pattern: restore the tab's end marker, clear the
			// visible lists, then refill them from the cache. If the cache is empty, it fetches
			// instead, and the offset is then 1 because the lists were just cleared.
			isLast = isLast_1;
			flag = 1;
			isOut = false;
			amountArray.clear();
			timeArray.clear();
			dscrpArray.clear();
			if (incomeArray != null && incomeArray.size() != 0) {
				for (int i = 0; i < incomeArray.size(); i++) {
					HashMap<String, String> map = (HashMap<String, String>) incomeArray.get(i);
					if (map != null) {
						String amount = map.get("amount");
						String time = map.get("time");
						if (amount != null) {
							amountArray.add(amount);
						}
						if (time != null) {
							timeArray.add(time);
						}
						String dscrp = map.get("dscrp");
						if (dscrp != null) {
							dscrpArray.add(dscrp);
						}
					}
				}
			}else {
				GetRbTradeRecord();
			}
			top1_bt.setEnabled(false);
			top2_bt.setEnabled(true);
			top3_bt.setEnabled(true);
			top4_bt.setEnabled(true);
			break;
//转出明细信息
		case R.id.top2_bt:
			isLast = isLast_2;
			flag = 2;
			// Only tab 2 also clears and fills `outtypeArray`, since only outgoing rows carry a
			// payout type.
			isOut = true;
			amountArray.clear();
			timeArray.clear();
			dscrpArray.clear();
			outtypeArray.clear();
			if (outArray != null && outArray.size() != 0) {
				for (int i = 0; i < outArray.size(); i++) {
					HashMap<String, String> map = (HashMap<String, String>) outArray.get(i);
					if (map != null) {
						String amount = map.get("amount");
						String time = map.get("time");
						if (amount != null) {
							amountArray.add(amount);
						}
						if (time != null) {
							timeArray.add(time);
						}
						String dscrp = map.get("dscrp");
						if (dscrp != null) {
							dscrpArray.add(dscrp);
						}
						String outType = map.get("outType");
						if (outType != null) {
							outtypeArray.add(outType);
						}
					}
				}
			}else {
				GetRbTradeRecord();
			}
			top1_bt.setEnabled(true);
			top2_bt.setEnabled(false);
			top3_bt.setEnabled(true);
			top4_bt.setEnabled(true);
			break;
//每日收益明细
		case R.id.top3_bt:
			isLast = isLast_3;
			flag = 3;
			isOut = false;
			amountArray.clear();
			timeArray.clear();
			dscrpArray.clear();
			if (dailyArray != null && dailyArray.size() != 0) {
				for (int i = 0; i < dailyArray.size(); i++) {
					HashMap<String, String> map = (HashMap<String, String>) dailyArray.get(i);
					if (map != null) {
						String amount = map.get("amount");
						String time = map.get("time");
						if (amount != null) {
							amountArray.add(amount);
						}
						if (time != null) {
							timeArray.add(time);
						}
						String dscrp = map.get("dscrp");
						if (dscrp != null) {
							dscrpArray.add(dscrp);
						}
					}
				}
			}else {
				GetRbTradeRecord();
			}
			top1_bt.setEnabled(true);
			top2_bt.setEnabled(true);
			top3_bt.setEnabled(false);
			top4_bt.setEnabled(true);
			break;
//转入明细
		case R.id.top4_bt:
			isLast = isLast_4;
			flag = 4;
			isOut = false;
			amountArray.clear();
			timeArray.clear();
			dscrpArray.clear();
			if (gotArray != null && gotArray.size() != 0) {
				for (int i = 0; i < gotArray.size(); i++) {
					HashMap<String, String> map = (HashMap<String, String>) gotArray.get(i);
					if (map != null) {
						String amount = map.get("amount");
						String time = map.get("time");
						if (amount != null) {
							amountArray.add(amount);
						}
						if (time != null) {
							timeArray.add(time);
						}
						String dscrp = map.get("dscrp");
						if (dscrp != null) {
							dscrpArray.add(dscrp);
						}
					}
				}
			}else {
				GetRbTradeRecord();
			}
			top1_bt.setEnabled(true);
			top2_bt.setEnabled(true);
			top3_bt.setEnabled(true);
			top4_bt.setEnabled(false);
			break;
		default:
			break;
		}
		// The adapter counts tabs from zero, so `flag` 2 gives `tabIndex` 1.
		adapter.tabIndex =  flag -1;
		adapter.notifyDataSetChanged();
	}
	//发送请求
	 public void GetRbTradeRecord(){
		isFromRB = true;
		RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
		// The request name is checked in `doAfterRequestSuccess`, so only this request's replies
		// reach `analyzeJson`.
		pridaliaApplication.setValue("GetRbTradeRecord.Req");
		Param orderId_pm = new Param("flag", flag + "");
		requestFlag = flag;
		// The offset is one past the rows already shown. With 20 amounts listed, the next request
		// asks from offset 21, so paging depends on `amountArray` matching what has been loaded
		// for the current tab.
		Param offset = new Param("offset", (amountArray.size() + 1) + "");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(offset);
		pridaliaParameterList.add(orderId_pm);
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
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Replies to other requests in the base activity are ignored here.
		if (pridaliaApplication.getValue().equals("GetRbTradeRecord.Req")) {
			analyzeJson(pridaliaResult.getData());
		}
	}
	private void analyzeJson(String jsonstring) {
		JSONObject jsonObj;
		int reqFlag = requestFlag;
		// `shown` is false when the user switched tabs while this request was pending. The rows
		// then go only into the sending tab's cache.
		boolean shown = reqFlag == flag;
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				jsonObj = new JSONObject(jsonstring);
				if (jsonObj.has("summary")) {
					JSONObject summary = jsonObj.getJSONObject("summary");
					if (summary != null && summary.has("isLast")) {
						String isLastOrder = summary.getString("isLast");
						// "1" marks the last page and "0" means more pages exist. Any other value,
						// or a missing `isLast`, leaves every marker unchanged.
						if (isLastOrder != null && isLastOrder.equalsIgnoreCase("1")) {
							if (reqFlag == 1) {
								isLast_1 = true;
							}else if (reqFlag == 2) {
								isLast_2 = true;
							}else if (reqFlag == 3) {
								isLast_3 = true;
							}else {
								isLast_4 = true;
							}
							if (shown) isLast = true;
						} else if (isLastOrder != null && isLastOrder.equalsIgnoreCase("0")) {
							if (reqFlag == 1) {
								isLast_1 = false;
							}else if (reqFlag == 2) {
								isLast_2 = false;
							}else if (reqFlag == 3) {
								isLast_3 = false;
							}else {
								isLast_4 = false;
							}
							if (shown) isLast = false;
						}
					}
				}
				if (jsonObj.has("resultBean")) {
					JSONArray resultBean = jsonObj.getJSONArray("resultBean");
					if (resultBean != null && resultBean.length() > 0) {
						for (int i = 0; i < resultBean.length(); i++) {
							JSONObject child_dic = (JSONObject) resultBean.get(i);
							HashMap<String, String> map = new HashMap<String, String>();
							if (child_dic != null) {
								if (child_dic.has("txnamt")) {
									String amount = child_dic.getString("txnamt");
									if (amount != null && !amount.isEmpty()) {
										// The amount is reformatted to two decimals with a sign
										// and unit. For example, "12.5" becomes "-12.50元" for tab
										// 2 and "+12.50元" for the other tabs.
										double amtDouble = Double.valueOf(amount);
										amount= String.format("%.2f",amtDouble);
										
										if (reqFlag == 2) {
											amount = "-" + amount;
										}else {
											amount = "+" + amount;
										}
										amount = amount + "元";
										if (shown) amountArray.add(amount);
										map.put("amount", amount);
										// The visible list reduces `dscrp` to "0" (transfer out)
										// or "1" (anything else), while the cache keeps the raw
										// string. A missing `dscrp` is stored as "1" in both.
										if (child_dic.has("dscrp")) {
											String dscrp = child_dic.getString("dscrp");
											map.put("dscrp", dscrp);
											if (!shown) {
											}else if (dscrp != null && dscrp.equalsIgnoreCase("0")) {
												dscrpArray.add("0");  //转出
											}else {
												dscrpArray.add("1");  //转入
											}
										}else {
											if (shown) dscrpArray.add("1");
											map.put("dscrp",  "1");
										}
									}
								}
								if (child_dic.has("localDate")) {
									String localDate = child_dic.getString("localDate");
									if (localDate != null && !localDate.isEmpty()) {
										// `localDate` must be at least six characters; a value
										// such as YYYYMMDD is rewritten as YYYY-MM-DD.
										StringBuffer sb = new StringBuffer();
										sb.append(localDate.subSequence(0, 4));
										sb.append("-");
										sb.append(localDate.subSequence(4, 6));
										sb.append("-");
										sb.append(localDate.substring(6));
										// `localTime` must exist whenever `localDate` does, or
										// `getString` throws, and the catch below skips every
										// remaining row. Its six digits HHmmss become " HH:mm:ss".
										String localTime = child_dic.getString("localTime");
										if (localTime != null && !localTime.isEmpty()) {
											sb.append(" ");
											sb.append(localTime.subSequence(0, 2));
											sb.append(":");
											sb.append(localTime.subSequence(2, 4));
											sb.append(":");
											sb.append(localTime.subSequence(4, 6));
										}
										if (shown) timeArray.add(sb.toString());
										map.put("time", sb.toString());
									}
								}
								// Outgoing rows always get an `outType`, defaulting to "0", so
								// `outtypeArray` stays the same length as the rows shown on tab 2.
								if (reqFlag == 2) {
									if (child_dic.has("outType")) {
										String outType = child_dic.getString("outType");
										map.put("outType", outType);
										if (shown) outtypeArray.add(outType);
									}else {
										map.put("outType", "0");
										if (shown) outtypeArray.add("0");
									}
								}
							}
							// Every parsed row is cached, even one missing keys; on replay the tab
							// click simply skips absent values.
							if (reqFlag == 1) {
								incomeArray.add(map);
							}else if (reqFlag == 2) {
								outArray.add(map);
							}else if (reqFlag == 3) {
								dailyArray.add(map);
							}else if (reqFlag == 4) {
								gotArray.add(map);
							}
						}
						// The list is redrawn only when the reply contained at least one row.
						adapter.notifyDataSetChanged();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
