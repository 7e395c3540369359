/*
 * Shows the received red envelopes as a paged list and opens a detail screen for the tapped row.
 * onStart makes the first request once. Later pages are requested when the list is scrolled to its
 * last row and the server has not flagged the final page. Each request sends an offset derived
 * from the rows shown. A successful reply is routed through doAfterRequestSuccess to analyzeJson,
 * which appends parsed items to receiveList and rebuilds the five parallel display lists behind
 * the adapter. The row index ties those display lists to receiveList, so they must stay aligned.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.StringUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelope_Scene_Receive extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set from summary.isLast in each reply; once true, scrolling to the bottom stops requesting
	 * more pages.
	 */
	private Boolean isLast = false;
	/**
	 * Makes onStart fetch only on the first start, not each time the screen comes back to the
	 * foreground.
	 */
	private Boolean isFirst = true;
	private ListView list;
	private RedEnvelope_ReceiveAdapter receiveadapter;
	
	/**
	 * Five parallel lists, one string per row, read by the adapter; index i in each describes the
	 * same envelope as receiveList entry i.
	 */
	private ArrayList<String> nameArray;
	private ArrayList<String> typeArray;
	private ArrayList<String> amountArray;
	private ArrayList<String> dateArray;
	private ArrayList<String> statusArray;
	
	/**
	 * Every parsed Redenvelope_Data_Item from all pages fetched so far, in arrival order; nothing
	 * here clears it, so it grows with each page.
	 */
	private ArrayList<Object>receiveList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.redenvelope_scene_receive);
		initQtPatParams();
		initView();
	}
	
	private void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title5));
		
		list = (ListView)findViewById(R.id.list);
		nameArray= new ArrayList<String>();
		typeArray= new ArrayList<String>();
		amountArray= new ArrayList<String>();
		dateArray= new ArrayList<String>();
		statusArray= new ArrayList<String>();
		receiveadapter = new RedEnvelope_ReceiveAdapter(this,nameArray,typeArray,amountArray,dateArray,statusArray);
		list.setAdapter(receiveadapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fetch only when scrolling has settled on the last row; e.g. with 10 rows,
				// getLastVisiblePosition() must be 9.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()==view.getCount()-1){
					//如果不是最后一页，则要拉取
		            if(!isLast){
		            	GetRedPackRecordIn();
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
				
				// The label text, not the raw type code, picks the detail screen. These strings
				// must match what reloadReceiveList writes exactly, leading space included, and a
				// row with any other label does nothing on tap.
				String type = typeArray.get(position);
				
				//普通红包
				if (type.equalsIgnoreCase(" (普通红包)")) {

					Intent intent = new Intent();
					// The whole item goes along as a serializable extra; the normal detail screen
					// reads remark, date, names and amount from its map.
					Redenvelope_Data_Item dataitem = (Redenvelope_Data_Item)receiveList.get(position);
					intent.putExtra("DataItem", dataitem);
					intent.setClass(RedEnvelope_Scene_Receive.this, RedEnvelope_Scene_ReceiveNormalDetail.class);
		    		startActivity(intent);
				}
				//拼手气红包
				else if (type.equalsIgnoreCase(" (拼手气红包)")) {

					Intent intent = new Intent();
					Redenvelope_Data_Item dataitem = (Redenvelope_Data_Item)receiveList.get(position);
					// The two lists parsed from a lucky-envelope reply are passed as separate
					// extras, and only when present; the lucky detail screen then finds null and
					// skips that section.
					List<Map<String, Object>> listPackGroupBy = (List<Map<String, Object>>)dataitem.map.get("listPackGroupBy");
					if (listPackGroupBy!=null) {
						intent.putExtra("listPackGroupBy", (Serializable) listPackGroupBy);
					}
					List<Map<String, Object>> listRedPack = (List<Map<String, Object>>)dataitem.map.get("listRedPack");
					if (listRedPack!=null) {
						intent.putExtra("listRedPack", (Serializable) listRedPack);
					}
					intent.putExtra("DataItem", dataitem);
					intent.setClass(RedEnvelope_Scene_Receive.this, RedEnvelope_Scene_ReceiveLuckyDetail.class);
		    		startActivity(intent);
				}
			}
		});
		
		// Created here, before onStart issues the first request, so the first reply has a list to
		// append to.
		receiveList = new ArrayList<Object>();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		if (isFirst) {
			isFirst = false;
			GetRedPackRecordIn();
		}
	}
	
	/**
	 * Empties only the display lists and the ListView's child views; receiveList keeps its items,
	 * so reloadReceiveList can rebuild every row from it.
	 */
	public void resetReceiveList(){
		
		try {
			nameArray.clear();
			typeArray.clear();
			amountArray.clear();
			dateArray.clear();
			statusArray.clear();
			
			//清空
			list.removeAllViewsInLayout();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends one display row per receiveList item, starting at the index of the last row already
	 * shown, then refreshes the adapter. analyzeJson calls resetReceiveList first, so nameArray is
	 * empty here and the loop starts at 0, rebuilding all rows; e.g. 20 items after two pages give
	 * 20 rows.
	 */
	public void reloadReceiveList(){
		
		try {
			int count = nameArray.size();
			if (count>0) {
				count--;
			}
			for (int i=count; i<this.receiveList.size(); i++) {
				Redenvelope_Data_Item dataitem = (Redenvelope_Data_Item)this.receiveList.get(i);
				
				Map<String, Object> item = dataitem.map;
				
				if (item==null) {
					continue;
				}
				// These are the keys analyzeJson fills; any may be absent, and a missing date is
				// added as null.
				String name = (String)item.get("sendname");
				String type = (String)item.get("type");
				String amount = (String)item.get("amount_show");
				String date = (String)item.get("date");
				
				nameArray.add(name);
				
				// Type codes become the label strings that the click handler compares against.
				if (type!=null) {
					if (type.equalsIgnoreCase("00")) {
						typeArray.add(" (普通红包)");
					}
					else if (type.equalsIgnoreCase("01")) {
						typeArray.add(" (拼手气红包)");
					}
				}
				else {
					typeArray.add("");
				}
				
				if (amount!=null) {
					amountArray.add(amount);
				}
				else {
					amountArray.add("");
				}
				
				dateArray.add(date);
				// Every row gets the same status text.
				statusArray.add("已领取");
			}
			receiveadapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
	
	/**
	 * pridaliaApplication is the request's application parameter. GetRedPackRecordIn sets its
	 * value, and doAfterRequestSuccess compares that value to route the reply here.
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		this.pridaliaApplication = new Param("application");
	}
	
	/**
	 * Parses one page: summary.isLast updates the paging flag, and each resultBean entry with a
	 * merchantId becomes a Redenvelope_Data_Item appended to receiveList. Entries without
	 * merchantId are skipped. A JSONException stops parsing and is only printed, leaving items
	 * already appended in place without a display rebuild.
	 */
	public void analyzeJson(String jsonstring){
		
		try {
			
			if (jsonstring!=null && jsonstring.length()>0) {
				
				JSONObject jsonObj = new JSONObject(jsonstring);
				
				if (jsonObj.has("summary")) {
					JSONObject summary = jsonObj.getJSONObject("summary");
					if (summary!=null) {
						if (summary.has("isLast")) {
							String isLastOrder = summary.getString("isLast");
							// Only "1" and "0" change the flag; any other value keeps the previous
							// page's setting.
							if (isLastOrder!=null && isLastOrder.equalsIgnoreCase("1")) {
								this.isLast = true;
							}
							else if (isLastOrder!=null && isLastOrder.equalsIgnoreCase("0")) {
								this.isLast = false;
							}
						}
					}
				}

				
				if (jsonObj.has("resultBean")) {
					
					JSONArray resultBean = jsonObj.getJSONArray("resultBean");
					// An empty resultBean appends nothing and leaves the displayed rows unchanged.
					if (resultBean!=null && resultBean.length()>0) {
						
						for (int i=0; i<resultBean.length(); i++) {
							
							Redenvelope_Data_Item dataitem = new Redenvelope_Data_Item();
							
							JSONObject child_dic = (JSONObject)resultBean.get(i);
							if (child_dic!=null) {
								
								if (!child_dic.has("merchantId")) {
									continue;
								}
								
								String merchantId = child_dic.getString("merchantId");
								
								if (merchantId==null) {
									
								}
								//拼手气红包
								else if (merchantId.equalsIgnoreCase("0002000018")) {
									//类型为 拼手气 01
									dataitem.map.put("type", "01");
									dataitem.map.put("status", "01");
									
									if (child_dic.has("listPackGroupBy")) {
										JSONArray listPackGroupBy = child_dic.getJSONArray("listPackGroupBy");
										
										if (listPackGroupBy!=null) {
											
											List<Map<String,Object>> listdata = new ArrayList<Map<String,Object>>();
											listdata = JsonHelper.toList(listPackGroupBy);
											
											dataitem.map.put("listPackGroupBy", listdata);
											
											// Scans the groups: packageStatus ends as the last
											// status other than "2", or "2" if every status is
											// "2". gotcount is the count of the "2" group. E.g.
											// groups {status 2, count 3} and {status 1, count 2}
											// give packageStatus "1" and gotcount "3".
											String typeindex = "2";
											String gotcount = "0";
											for (int j=0; j<listPackGroupBy.length(); j++) {
												JSONObject dic = listPackGroupBy.getJSONObject(j);
												if (dic!=null) {
													String status = dic.getString("status");
													if (!status.equalsIgnoreCase("2")) {
														typeindex = status;
													}
													else {
														gotcount = dic.getString("count");
													}
												}
											}
											dataitem.map.put("packageStatus", typeindex);
											dataitem.map.put("gotcount", gotcount);
										}
									}
									
									if (child_dic.has("listRedPack")) {
										JSONArray listRedPack = child_dic.getJSONArray("listRedPack");
										
										if (listRedPack!=null) {
											
											List<Map<String,Object>> listdata = new ArrayList<Map<String,Object>>();
											listdata = JsonHelper.toList(listRedPack);
											dataitem.map.put("listRedPack",listdata);
											
											// Each entry with sponsorName overwrites sendname,
											// preferring the masked real name, then the masked
											// sponsor phone, then a fixed fallback. The loop stops
											// at the entry received by this customer, so the name
											// comes from the last entry examined.
											for (int j =0; j<listRedPack.length(); j++) {
												JSONObject child_item = (JSONObject)listRedPack.get(j);
												
												if (child_item!=null) {
													//姓名
													if (child_item.has("sponsorName")) {
														String sponsorName = child_item.getString("sponsorName");
														if (sponsorName!=null && !sponsorName.isEmpty()) {
															sponsorName = StringUnit.realNameJiaMi(sponsorName);
															dataitem.map.put("sendname", sponsorName+"的红包");
														}
														else {
															String sponsor = child_item.optString("sponsor");
															if (sponsor!=null && !sponsor.isEmpty()) {
																sponsor = StringUnit.phoneJiaMi(sponsor);
																dataitem.map.put("sendname", sponsor+"的红包");
															}
															else {
																dataitem.map.put("sendname", "土豪的红包");
															}
														}
														
													}
													
													//收红包时间
													if (child_item.has("reciever")) {
														// Only the current customer's own receipt supplies
														// the row date.
														String mineId = PridaliaAppData.getInstance(this).getCustomerId();
														String customerId = child_item.getString("reciever");
														if (customerId!=null && mineId.equalsIgnoreCase(customerId) && child_item.has("recvdate")) {
															
															String recvdate = child_item.getString("recvdate");
															if (recvdate!=null && !recvdate.isEmpty()) {
																
																// Inserts dashes after the fourth and sixth
																// characters, turning yyyyMMdd into yyyy-MM-dd.
																StringBuffer sb = new StringBuffer();  
																sb.append(recvdate.subSequence(0, 4));
																sb.append("-");
																sb.append(recvdate.subSequence(4, 6));
																sb.append("-");
																sb.append(recvdate.substring(6));
																dataitem.map.put("date", sb.toString());
															}
															//找到之后就退出循环
															break;
														}
													}
												}
											}
										}
									}
								}
								//普通红包
								else if (merchantId.equalsIgnoreCase("0002000016")) {
									//类型为 普通 00
									dataitem.map.put("type", "00");
									dataitem.map.put("status", "00");
									
									//祝福语
									if (child_dic.has("remark")) {
										String remark = child_dic.getString("remark");
										if (remark!=null) {
											dataitem.map.put("remark", remark);
										}
									}
									
									//姓名
									if (child_dic.has("sponsorName")) {
										String sponsorName = child_dic.getString("sponsorName");
										
										if (sponsorName!=null && !sponsorName.isEmpty()) {
											sponsorName = StringUnit.realNameJiaMi(sponsorName);
											dataitem.map.put("sendname", sponsorName+"的红包");
										}
										else {
											// Unlike the lucky branch, a missing sponsor key here
											// leaves sendname unset, so the row name is null.
											if (child_dic.has("sponsor")) {
												String sponsor = child_dic.getString("sponsor");
												if (sponsor!=null && !sponsor.isEmpty()) {
													sponsor = StringUnit.phoneJiaMi(sponsor);
													dataitem.map.put("sendname", sponsor+"的红包");
												}
												else {
													dataitem.map.put("sendname", "土豪的红包");
												}
											}
										}
									}
						
									//时间
									if (child_dic.has("localDate")) {
										String localDate = child_dic.getString("localDate");
										if (localDate!=null && !localDate.isEmpty()) {
											StringBuffer sb = new StringBuffer();
											sb.append(localDate.subSequence(0, 4));
											sb.append("-");
											sb.append(localDate.subSequence(4, 6));
											sb.append("-");
											sb.append(localDate.substring(6));
											dataitem.map.put("date", sb.toString());
										}
									}
								}
								
								//姓名
								if (child_dic.has("customername")) {
									String customername = child_dic.getString("customername");
									if (customername!=null && !customername.isEmpty()) {
										customername = StringUnit.realNameJiaMi(customername);
										dataitem.map.put("minename", customername);
									}
									else {
										
										if (child_dic.has("mobileno")) {
											String mobileno = child_dic.getString("mobileno");
											if (mobileno!=null && !mobileno.isEmpty()) {
												mobileno = StringUnit.phoneJiaMi(mobileno);
												dataitem.map.put("minename", mobileno);
											}
											else {
												dataitem.map.put("minename", "本人");
											}
										}
									}
								}
								
								// amount arrives in cents and is kept raw; amount_show divides by
								// 100 and keeps two decimals, e.g. "1234" becomes "12.34元".
								if (child_dic.has("amount")) {
									String amount = child_dic.getString("amount");
									if (amount!=null && !amount.isEmpty()) {
										dataitem.map.put("amount", amount);
										
										double amtDouble = (Double.valueOf(amount) / 100.0);
										amount = String.format("%.2f", amtDouble);
										dataitem.map.put("amount_show", amount+"元");
									}
									else
									{
										dataitem.map.put("amount", "0");
										dataitem.map.put("amount_show", "0.00元");
									}
								}
							}
							this.receiveList.add(dataitem);
						}
						
						// Rebuilds every row from receiveList after each page, because
						// reloadReceiveList works from the cleared display lists.
						resetReceiveList();
						reloadReceiveList();
						
						receiveadapter.notifyDataSetChanged();
						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The value set by GetRedPackRecordIn routes this reply; other replies are ignored here.
		if((pridaliaApplication.getValue()).equals("GetRedPackRecordIn.Req")){
			
			String jasonstring = this.pridaliaResult.getData();
			
			analyzeJson(jasonstring);
			
		}
	}
	
	/**
	 * Requests the next page with offset set to the rows shown plus one, e.g. "1" on the first
	 * call and "11" after ten rows. Only success posts to the inherited handler; failure, other
	 * states and login anomalies do nothing here.
	 */
	public void GetRedPackRecordIn()
	{
		this.pridaliaApplication.setValue("GetRedPackRecordIn.Req");
		
		int count = nameArray.size();
		count++;
		
		Param offset = new Param("offset",""+count);
		
		// Each call appends to the inherited request lists.
		this.pridaliaAttributeList.add(this.pridaliaApplication);
		this.pridaliaParameterList.add(offset);
		
		doRequest(new BaseActivity.onRequestSuccessListener() {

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
}
