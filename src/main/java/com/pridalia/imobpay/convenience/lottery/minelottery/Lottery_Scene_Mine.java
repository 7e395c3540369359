/*
 * Shows the user's lottery bet records in a paged list and opens a detail screen when a record is
 * tapped. Each server page is parsed by analyzeJson into orderInfo_array and detailInfo_array,
 * which stay index-aligned. It also fills six parallel string lists that the adapter reads as row
 * columns. Two buttons switch between the full list (reloadReceiveList) and a list of only orders
 * with a positive awardAmt (reloadSucceedReceiveList), which also fills index_array so a row
 * position can be mapped back to its order. The first page is fetched in onStart, and later pages
 * are fetched when the list is scrolled to its end while the server reports more remain.
 */
package com.pridalia.imobpay.convenience.lottery.minelottery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lottery_Scene_Mine extends BaseActivity implements View.OnClickListener{

	private ListView list;
	/**
	 * Every raw record received so far, in arrival order; its size sets the offset of the next
	 * request.
	 */
	private ArrayList<Object> allList;
	private Lottery_MineAdapter mineadapter;
	
	private ArrayList<String> timesArray;
	private ArrayList<String> lotteryIdArray;
	private ArrayList<String> amountArray;
	private ArrayList<String> dateArray;
	private ArrayList<String> statusArray;
	private ArrayList<String> awardamountArray;
	
	/**
	 * Filled only by the award-filtered rebuild: entry k holds, as a string, the orderInfo_array
	 * index of the k-th shown row.
	 */
	private ArrayList<String> index_array;
	
	/**
	 * Index-aligned with orderInfo_array: one entry per order, null when that record had no
	 * detailInfo.
	 */
	private ArrayList<JSONArray> detailInfo_array;
	private ArrayList<JSONObject> orderInfo_array;
	
	/**
	 * Starts true, so no scroll-triggered load happens until a response's summary.isLast is "0".
	 */
	private Boolean isLast = true;
	/**
	 * Makes onStart request the first page only once, not on every later start of the activity.
	 */
	private Boolean isFirst = true;
	
	private Button left_bt,right_bt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_scene_mine);
			
		initQtPatParams();
		initView();	
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		
		pridaliaApplication = new Param("application");	
	}
	
	private void  initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.lottery_text1));
		
		left_bt = (Button)findViewById(R.id.left_bt);
		right_bt = (Button)findViewById(R.id.right_bt);
		left_bt.setOnClickListener(this);
		right_bt.setOnClickListener(this);
		
		list = (ListView)findViewById(R.id.list);
		
		timesArray = new ArrayList<String>();
		lotteryIdArray = new ArrayList<String>();
		amountArray = new ArrayList<String>();
		dateArray = new ArrayList<String>();
		statusArray = new ArrayList<String>();
		awardamountArray = new ArrayList<String>();
		
		detailInfo_array = new ArrayList<JSONArray>();
		orderInfo_array = new ArrayList<JSONObject>();
		index_array = new ArrayList<String>();
		
		// These lists are passed in here and afterwards only changed in place with clear and add,
		// each change being followed by notifyDataSetChanged.
		mineadapter = new Lottery_MineAdapter(Lottery_Scene_Mine.this, lotteryIdArray, timesArray, dateArray, amountArray, statusArray,awardamountArray);
		list.setAdapter(mineadapter);
				
		// load the next page once the list is scrolled to its end
		list.setOnScrollListener(new AbsListView.OnScrollListener() {	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				  // Acts only when scrolling stops with the last row visible, and only if the
				  // server has reported more pages.
				  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1) )
				  {
					  if(view.getLastVisiblePosition() == (view.getCount() - 1) && isLast== false){
						  GetUserLotteryBetRecord();
					  }			
				  }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// In the award-filtered view (left_bt enabled) the row position is remapped
				// through index_array, e.g. position 0 with index_array ["3"] reads order 3; in
				// the full view the row position is the order index.
				int index = position;
				if (left_bt.isEnabled()){
					index = Integer.valueOf(index_array.get(position));
				}
					
				JSONObject orderInfo = (JSONObject) orderInfo_array.get(index);
				try {
					if (orderInfo != null){
						Intent intent = new Intent();
						
						String orderId = orderInfo.getString("orderId");
						String lotteryId = orderInfo.getString("lottery_Id");
						String issue = orderInfo.getString("issue");
						// Date, amount and status come from the display lists, which are indexed
						// by row position in either view.
						String betDate = dateArray.get(position);
						String betAmt = amountArray.get(position);
						String status = statusArray.get(position);
						String awardAmt = orderInfo.getString("awardAmt");
						String awardNum = orderInfo.getString("awardNumber");
						if(awardNum == null){
							awardNum = "";
						}
						
						// Maps the status code to a label: 0, 2 and 9 also replace awardNum with
						// that label, while 1 keeps the drawn numbers and puts awardAmt into the
						// label.
						if(status != null){
							if (status.equalsIgnoreCase("0")){
								status = "未中奖";
								awardNum = status; 
							}
							else if (status.equalsIgnoreCase("2")){
								status = "订单已失效";
								awardNum = status; 
							}
							else if (status.equalsIgnoreCase("1")){
								status = "中奖" + awardAmt + "块";
							}
							else if (status.equalsIgnoreCase("9")){
								status = "等待开奖";
								awardNum = status; 
							}
						}
						
						String betCode = "";			//投注号
						String codeCount = "";			//每个投注号码的注数
						String codeType = "";			//每个投注号码的投注类型（复式单式）
						String betCount = "0";			//总注数
						String betMulit = "";			//倍数
						
						// Each detail entry adds one &-separated segment per field, and the detail
						// screen splits these strings on & to build its rows.
						StringBuffer sb_code = new StringBuffer();
						StringBuffer sb_type = new StringBuffer();
						StringBuffer sb_count = new StringBuffer();
						JSONArray detailInfo = detailInfo_array.get(index);
						if(detailInfo != null && detailInfo.length()>0){

							for(int i=0;i<detailInfo.length();i++){

								JSONObject dic = (JSONObject) detailInfo.getJSONObject(i);

								if(dic != null){
									if(dic.has("code")){
										String code = dic.getString("code");
										if(code != null){
											if(i>0) sb_code.append("&");
											sb_code.append(code);
										}
									}
									if(dic.has("investType")){
										String investType = dic.getString("investType");
										if(investType != null){
											if(i>0) sb_type.append("&");
											sb_type.append(investType);
										}
									}
									if(dic.has("invest_count")){
										String invest_count = dic.getString("invest_count");
										if(invest_count != null){
											// Running total kept as a string: invest_count values
											// "2" and "3" give betCount "5" and codeCount "2&3".
											betCount = "" + (Integer.valueOf(invest_count) + Integer.valueOf(betCount));
											if(i>0) sb_count.append("&");
											sb_count.append(invest_count);
										}										
									}
									if(dic.has("timesCount")){
										// Each entry overwrites this, so only the last entry's
										// timesCount is sent.
										betMulit = dic.getString("timesCount");
									}
								}
							}
							
							betCode = sb_code.toString();
							codeType = sb_type.toString();
							codeCount = sb_count.toString();
						}

						intent.putExtra("lotteryId", lotteryId);
						intent.putExtra("issue", issue);
						intent.putExtra("orderId", orderId);
						intent.putExtra("betDate", betDate);
						intent.putExtra("betAmt", betAmt);
						intent.putExtra("status", status);
						intent.putExtra("awardAmt", awardAmt);
						
						intent.putExtra("betCode", betCode);
						intent.putExtra("codeCount", codeCount);
						intent.putExtra("codeType", codeType);
						intent.putExtra("betCount", betCount);
						intent.putExtra("betMulit", betMulit);
						intent.putExtra("awardNum", awardNum);
		
						intent.setClass(Lottery_Scene_Mine.this, Lottery_Scene_Mine_Detail.class);
						startActivity(intent);	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				
		});
		allList = new ArrayList<Object>();		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isFirst) {
			isFirst = false;		
			GetUserLotteryBetRecord();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The disabled button marks the current view, and the item click handler reads
		// left_bt.isEnabled() to decide how to map row positions.
		switch (v.getId() ) {
		case R.id.left_bt:
			right_bt.setEnabled(true);
			left_bt.setEnabled(false);
			reloadReceiveList();
			break;
		case R.id.right_bt:
			right_bt.setEnabled(false);
			left_bt.setEnabled(true);
			reloadSucceedReceiveList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the display lists from every stored order, so that row i matches order i.
	 */
	public void reloadReceiveList() {
		
		try {
			timesArray.clear();
			lotteryIdArray.clear();
			amountArray.clear();
			dateArray.clear();
			statusArray.clear();
			awardamountArray.clear();
			
			for(int i = 0; i < orderInfo_array.size(); i++){
				JSONObject orderInfo = (JSONObject) orderInfo_array.get(i);

				if (orderInfo != null) {
					// awardAmt always gets an entry here, "0" when the key is absent.
					awardamountArray.add(orderInfo.has("awardAmt") ? orderInfo.getString("awardAmt") : "0");

					if (orderInfo.has("lottery_Id")){
						String lottery_Id = orderInfo.getString("lottery_Id");
						if (lottery_Id != null) {
							lotteryIdArray.add(lottery_Id);
						}
					}

					if (orderInfo.has("orderAmount")){
						String orderAmount = orderInfo.getString("orderAmount");
						if (orderAmount != null) {
							amountArray.add(orderAmount);
						}
					}

					if (orderInfo.has("issue")){
						String issue = orderInfo.getString("issue");
						if (issue != null) {
							timesArray.add(issue);
						}
					}

					if (orderInfo.has("betDate")){
						String betDate = orderInfo.getString("betDate");
						if (betDate != null) {
							StringBuffer date = new StringBuffer();						
							date.append(betDate.substring(0, 4));
							date.append("-");
							date.append(betDate.substring(4, 6));
							date.append("-");
							date.append(betDate.substring(6, 8));

							dateArray.add(date.toString());
						}
					}
					if (orderInfo.has("getOrderStatus")){
						String getOrderStatus = orderInfo.getString("getOrderStatus");
						if (getOrderStatus != null) {	
							// Status "2" is shown as is. Any other order status is replaced by the
							// first non-null award_ststus in its detail entries, and an order with
							// none gets the blank padding.
							if (getOrderStatus.equalsIgnoreCase("2") ) {
								statusArray.add(getOrderStatus);
							}else{
								JSONArray detailInfo = detailInfo_array.get(i);
								if(detailInfo != null && detailInfo.length()>0){
									for(int j=0;j<detailInfo.length();j++){
										JSONObject detail_dic = (JSONObject) detailInfo.getJSONObject(j);

										if(detail_dic != null){
											if(detail_dic.has("award_ststus")){
												String award_ststus = detail_dic.getString("award_ststus");

												if(award_ststus != null){
													statusArray.add(award_ststus);
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// Fills the fields this order lacked, so every display list has i+1 entries before
				// the next order is read.
				padDisplayLists(i + 1);
			}
			mineadapter.notifyDataSetChanged();	
		}catch (Exception e) {
					e.printStackTrace();
		}		
	}
	
	/**
	 * Rebuilds the display lists from only the orders whose awardAmt parses to an integer above
	 * zero, recording each one's original index in index_array; e.g. awardAmt "0", "500", "0"
	 * yield one row and index_array ["1"]. A non-integer awardAmt throws, and the catch leaves the
	 * lists as built so far.
	 */
	public void reloadSucceedReceiveList() {
	
		try {
			timesArray.clear();
			lotteryIdArray.clear();
			amountArray.clear();
			dateArray.clear();
			statusArray.clear();
			lotteryIdArray.clear();
			
			index_array.clear();
			awardamountArray.clear();
			
			for(int i = 0; i < orderInfo_array.size(); i++){
				JSONObject orderInfo = (JSONObject) orderInfo_array.get(i);
		
				if (orderInfo != null) {
					if (orderInfo.has("awardAmt")){
						String awardAmt = orderInfo.getString("awardAmt");
						if(awardAmt != null && Integer.valueOf(awardAmt)>0){
							index_array.add("" + i);
							awardamountArray.add(awardAmt);
							if (orderInfo.has("lottery_Id")){
								String lottery_Id = orderInfo.getString("lottery_Id");
								if (lottery_Id != null) {
									lotteryIdArray.add(lottery_Id);									
								}
							}
							
							if (orderInfo.has("orderAmount")){
								String orderAmount = orderInfo.getString("orderAmount");
								if (orderAmount != null) {
									amountArray.add(orderAmount);								
								}
							}
							
							if (orderInfo.has("issue")){
								String issue = orderInfo.getString("issue");
								if (issue != null) {
									timesArray.add(issue);							
								}
							}
								
							if (orderInfo.has("betDate")){
								String betDate = orderInfo.getString("betDate");
								if (betDate != null) {
									StringBuffer date = new StringBuffer();						
									date.append(betDate.substring(0, 4));
									date.append("-");
									date.append(betDate.substring(4, 6));
									date.append("-");
									date.append(betDate.substring(6, 8));
											
									dateArray.add(date.toString());
								}
							}
							// Every row shown here has a positive award, so its status is fixed to
							// "1".
							statusArray.add("1");
							// index_array.size() equals the row count, so this pads the row just
							// added.
							padDisplayLists(index_array.size());
						}
					}
				}
			}	
			
			mineadapter.notifyDataSetChanged();	
		}catch (Exception e) {
					e.printStackTrace();
		}
	}
	
	/**
	 * Appends "" (and "0" for award amounts) until each display list has at least size entries.
	 * Longer lists are left as they are, so rows stay aligned only when this runs after each row
	 * is added.
	 */
	private void padDisplayLists(int size) {
		while (lotteryIdArray.size() < size) lotteryIdArray.add("");
		while (timesArray.size() < size) timesArray.add("");
		while (dateArray.size() < size) dateArray.add("");
		while (amountArray.size() < size) amountArray.add("");
		while (statusArray.size() < size) statusArray.add("");
		while (awardamountArray.size() < size) awardamountArray.add("0");
	}
	
	/**
	 * Empties the display lists and the filter map but keeps the stored orders, so either reload
	 * method can rebuild the rows later.
	 */
	public void resetReceiveList() {
		try {
			timesArray.clear();
			lotteryIdArray.clear();
			amountArray.clear();
			dateArray.clear();
			statusArray.clear();
			lotteryIdArray.clear();
			
			index_array.clear();
			
			mineadapter.notifyDataSetChanged();	
		}catch (Exception e) {
					e.printStackTrace();
		}
	}
	
	public void GetUserLotteryBetRecord() {
		pridaliaApplication.setValue("GetUserLotteryBetRecord.Req");	
		
		// One more than the number of records received, e.g. "11" after 10 records.
		Param offset = new Param("offset", ""+(allList.size()+1));
		
		// Both parameters go into lists inherited from BaseActivity, ahead of doRequest.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(offset);
		
		doRequest(new onRequestSuccessListener() {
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
		// Parses the reply only when the request name is the bet-record request.
		if (pridaliaApplication.getValue().equals("GetUserLotteryBetRecord.Req")) {
			analyzeJson(pridaliaResult.getData());
		}
	}

	/**
	 * Appends one server page. It sets isLast from summary, then for each record stores the raw
	 * object, its orderInfo and its detailInfo, and appends the display fields that are present,
	 * before refreshing whichever view is current.
	 */
	public void analyzeJson(String jsonstring) {
		try {
			if(jsonstring == null || jsonstring.length()<=0)return;

			JSONObject jsonObj = new JSONObject(jsonstring);
			
			//是否有更多
			if (jsonObj.has("summary")){		
				JSONObject summary = jsonObj.getJSONObject("summary");
				
				if(summary != null){
					if(summary.has("isLast")){
						String isLastOrder = summary.getString("isLast");		
						// Any value other than "1" or "0" leaves isLast unchanged.
						if(isLastOrder != null && isLastOrder.equalsIgnoreCase("1")){
							isLast = true;
						}
						else if(isLastOrder != null && isLastOrder.equalsIgnoreCase("0")){
							isLast = false;
						}				
					}		
				}	
			}
			
			if(jsonObj.has("resultBean")){
				JSONObject resultBean = jsonObj.getJSONObject("resultBean");
				
				if(resultBean != null){
					
					JSONArray TX_RECORD_SET = resultBean.getJSONArray("TX_RECORD_SET");
					
					if(TX_RECORD_SET != null && TX_RECORD_SET.length()>0){
											
						for(int i=0;i<TX_RECORD_SET.length();i++){
							
							JSONObject dic = (JSONObject) TX_RECORD_SET.getJSONObject(i);
					
							if(dic != null){
								allList.add(dic);
								// detailInfo is kept only when orderInfo is also present, so that
								// it lines up with the order added below.
								if(dic.has("detailInfo") && dic.has("orderInfo")){
									JSONArray detailInfo = dic.getJSONArray("detailInfo");
									if(detailInfo != null){
										detailInfo_array.add(detailInfo);									
									}
								}
								
								if(dic.has("orderInfo")){		
									JSONObject orderInfo = dic.getJSONObject("orderInfo");
						
									if(orderInfo != null){
										
										// Pads the previous order's missing fields before this
										// order's values are appended, so entry n of each display
										// list belongs to order n.
										padDisplayLists(orderInfo_array.size());
										orderInfo_array.add(orderInfo);		
										// Keeps a slot in detailInfo_array when the record has no
										// detailInfo.
										if(!dic.has("detailInfo")) detailInfo_array.add(null);

										if (orderInfo.has("lottery_Id")){
											String lottery_Id = orderInfo.getString("lottery_Id");

											if (lottery_Id != null) {
												lotteryIdArray.add(lottery_Id);		
											}
										}

										if (orderInfo.has("orderAmount")){
											String orderAmount = orderInfo.getString("orderAmount");

											if (orderAmount != null) {
												amountArray.add(orderAmount);		
											}
										}
										
										if (orderInfo.has("issue")){
											String issue = orderInfo.getString("issue");

											if (issue != null) {
												timesArray.add(issue);							
											}
										}
										
										// betDate must have at least eight characters, split
										// 4-2-2, e.g. "12345678" becomes "1234-56-78".
										if (orderInfo.has("betDate")){
											String betDate = orderInfo.getString("betDate");
											if (betDate != null) {
												StringBuffer date = new StringBuffer();
												
												date.append(betDate.substring(0, 4));
												date.append("-");
												date.append(betDate.substring(4, 6));
												date.append("-");
												date.append(betDate.substring(6, 8));
														
												dateArray.add(date.toString());
											}
										}
										
										if (orderInfo.has("awardAmt")){
											String awardAmt = orderInfo.getString("awardAmt");
											if (awardAmt != null) {
												awardamountArray.add(awardAmt);					
											}else{
												awardamountArray.add("0");
											}		
										}
										
										if (orderInfo.has("getOrderStatus")){
											String getOrderStatus = orderInfo.getString("getOrderStatus");
											if (getOrderStatus != null) {		
												if( getOrderStatus.equalsIgnoreCase("2")){
													statusArray.add(getOrderStatus);
												}else{
													if(dic.has("detailInfo")){
														JSONArray detailInfo = dic.getJSONArray("detailInfo");
														if(detailInfo != null && detailInfo.length()>0){
															for(int j=0;j<detailInfo.length();j++){
																JSONObject detail_dic = (JSONObject) detailInfo.getJSONObject(j);

																if(detail_dic != null){
																	if(detail_dic.has("award_ststus")){
																		String award_ststus = detail_dic.getString("award_ststus");

																		if(award_ststus != null){
																			statusArray.add(award_ststus);		
																			break;
																		}
																	}
																}
															}
														}
													}
												}										
											}
										}
								
									}
								}
							}
						}
					}	
				}
			}
			
			// Pads the last order's missing fields, since the padding inside the loop only covers
			// earlier orders.
			padDisplayLists(orderInfo_array.size());
			// With left_bt enabled the filtered view is current, so it is rebuilt from all orders,
			// including the new ones.
			if (left_bt.isEnabled()) {
				reloadSucceedReceiveList();
			} else {
				mineadapter.notifyDataSetChanged();	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
