/*
 * Lists the red envelopes the user has sent, loading them page by page from
 * "GetRedPackRecordOut.Req". analyzeJson turns each record into a Redenvelope_Data_Item whose map
 * holds type, status, amounts, date and names, and appends it to receiveList. reloadReceiveList
 * converts a list of items into five parallel string lists that the adapter displays. The two
 * buttons act as tabs, and the disabled one marks the active tab. When right_bt is disabled, the
 * unfinished lucky-envelope subset is shown and list positions index unfinishedList; otherwise
 * they index receiveList. Scrolling to the last row asks for the next page unless the server said
 * it was the last, and tapping a row opens the normal or lucky detail screen.
 */
package com.pridalia.imobpay.convenience.redenvelope;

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
import com.pridalia.imobpay.tools.StringUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发送的红包
 */
public class RedEnvelope_Scene_Send extends BaseActivity implements
		View.OnClickListener {
	private Button left_bt;
	private Button right_bt;
	private ListView list;
	private RedEnvelope_ReceiveAdapter sendadapter;
	/**
	 * Accumulates every parsed record across all pages; nothing in this class clears it, and its
	 * size drives the paging offset.
	 */
	private ArrayList<Object> receiveList;
	/**
	 * Rebuilt by each reloadUnFinishReceiveList call; row positions refer to it while the
	 * unfinished tab is active.
	 */
	private ArrayList<Object> unfinishedList;
	private ArrayList<String> statusArray;
	private ArrayList<String> typeArray;
	private ArrayList<String> nameArray;
	private ArrayList<String> amountArray;
	private ArrayList<String> dateArray;
	private ArrayList<String> packagestatusArray;
	private ArrayList<String> countArray;
	private ArrayList<String> gotArray;

	/**
	 * Set from summary.isLast in each reply; once true, scrolling to the end sends no further
	 * requests.
	 */
	private Boolean isLast = false;
	/**
	 * Makes onStart send the first page request only once.
	 */
	private Boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_send);
		initQtPatParams();// 请求参数初始化
		initView();// 初始化页面
	}

	private void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title6));
		left_bt = (Button) findViewById(R.id.left_bt);
		right_bt = (Button) findViewById(R.id.right_bt);
		left_bt.setOnClickListener(this);
		right_bt.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);

		this.nameArray = new ArrayList<String>();
		this.typeArray = new ArrayList<String>();
		this.amountArray = new ArrayList<String>();
		this.dateArray = new ArrayList<String>();
		this.statusArray = new ArrayList<String>();

		this.packagestatusArray = new ArrayList<String>();
		this.countArray = new ArrayList<String>();
		this.gotArray = new ArrayList<String>();

		// The adapter holds these lists by reference, so clearing and refilling them and then
		// calling notifyDataSetChanged redraws the rows.
		sendadapter = new RedEnvelope_ReceiveAdapter(this, nameArray,
				typeArray, amountArray, dateArray, statusArray);
		list.setAdapter(sendadapter);

		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last row visible.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// 如果滚动到最后一行
					if (isLast == false) {
						GetRedPackRecordOut();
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Redenvelope_Data_Item dataitem=null;
				// A disabled right_bt means the unfinished tab is showing, so the position must be
				// read from unfinishedList.
				if (!right_bt.isEnabled()) {
					dataitem = (Redenvelope_Data_Item) unfinishedList.get(position);
				} else {
					dataitem = (Redenvelope_Data_Item) receiveList.get(position);
				}

				String type = (String) dataitem.map.get("type");
				if (type != null) {
					if (type.equalsIgnoreCase("00")) {// 普通红包
						Intent intent = new Intent();
						intent.putExtra("DataItem", dataitem);
						intent.setClass(
								RedEnvelope_Scene_Send.this,
								RedEnvelope_Scene_SendNormalDetail.class);// 查看普通红包详情
						startActivity(intent);
					} else if (type.equalsIgnoreCase("01")) {// 拼手气红包
						Intent intent = new Intent();

						List<Map<String, Object>> listPackGroupBy = (List<Map<String, Object>>) dataitem.map
								.get("listPackGroupBy");
						if (listPackGroupBy != null) {
							intent.putExtra("listPackGroupBy",
									(Serializable) listPackGroupBy);
						}

						List<Map<String, Object>> listRedPack = (List<Map<String, Object>>) dataitem.map
								.get("listRedPack");
						if (listRedPack != null) {
							intent.putExtra("listRedPack",
									(Serializable) listRedPack);
						}

						intent.putExtra("DataItem", dataitem);
						intent.setClass(
								RedEnvelope_Scene_Send.this,
								RedEnvelope_Scene_SendLuckyDetail.class);// 查看拼手气红包详情
						startActivity(intent);
					}
				}
			}
		});

		// Both lists are created here so they exist before onStart's first request reads
		// receiveList.size().
		receiveList = new ArrayList<Object>();
		unfinishedList = new ArrayList<Object>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFirst) {
			isFirst = false;
			GetRedPackRecordOut();//请求
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_bt:
			// The active tab is disabled; leaving right_bt enabled makes reloadReceiveList label
			// rows by packageStatus.
			left_bt.setEnabled(false);
			right_bt.setEnabled(true);

			this.reloadReceiveList(this.receiveList);
			break;
		case R.id.right_bt:
			left_bt.setEnabled(true);
			// Disabling right_bt switches row clicks and status labels to the unfinished-list
			// behaviour.
			right_bt.setEnabled(false);

			// 添加未领完红包内容
			this.reloadUnFinishReceiveList();
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the five row lists and refills them from the given items. Type "00" is labelled "
	 * (1/1)". Type "01" shows gotcount/packagecount, so "3" and "5" give " (3/5)", and it falls
	 * back to " (1/1)" if either value is missing. The amount is the stored value divided by 100
	 * with two decimals, so "1234" becomes "12.34元".
	 */
	public void reloadReceiveList(ArrayList<Object> receiveList) {
		try {
			this.nameArray.clear();
			this.typeArray.clear();
			this.amountArray.clear();
			this.dateArray.clear();
			this.statusArray.clear();
			for (int i = 0; i < receiveList.size(); i++) {

				Redenvelope_Data_Item dataitem = (Redenvelope_Data_Item) receiveList
						.get(i);
				Map<String, Object> item = dataitem.map;
				if (item != null) {
					String typein = (String) item.get("type");
					String integeramount = (String) item.get("amount");
					String date = (String) item.get("date");

					if (typein != null) {
						if (typein.equalsIgnoreCase("00")) {
							this.nameArray.add("普通红包");

							this.typeArray.add(" (1/1)");
						} else if (typein.equalsIgnoreCase("01")) {
							String gotcount = (String) item.get("gotcount");
							String packagecount = (String) item
									.get("packagecount");
							if (gotcount != null && packagecount != null) {
								this.nameArray.add("拼手气红包");

								this.typeArray.add(" (" + gotcount + "/"
										+ packagecount + ")");
							} else {
								this.nameArray.add("拼手气红包");

								this.typeArray.add(" (1/1)");
							}
						}
					}

					if (integeramount != null) {
						double ret = Double.valueOf(integeramount) / 100;
						String oldamount = String.format("%.2f", ret);
						String newamount = oldamount;
						this.amountArray.add(newamount + "元");
					}

					this.dateArray.add(date);

					// Only packageStatus "1" items reach the unfinished tab, so every row there is
					// labelled "未领完". Otherwise "1", "2" and "3" map to "未领完", "已领完" and "已过期".
					if (!right_bt.isEnabled()) {
						this.statusArray.add("未领完");
					} else {
						String status = String.valueOf(item.get("packageStatus"));
						if (status.equalsIgnoreCase("1")) {
							this.statusArray.add("未领完");
						} else if (status.equalsIgnoreCase("2")) {
							this.statusArray.add("已领完");
						} else if (status.equalsIgnoreCase("3")) {
							this.statusArray.add("已过期");
						}

					}
				}
			}

			this.sendadapter.notifyDataSetChanged();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Keeps only type "01" items whose packageStatus is "1". A missing status becomes the text
	 * "null" through String.valueOf and is skipped. If nothing matches, the rows are cleared
	 * instead of redrawn.
	 */
	public void reloadUnFinishReceiveList() {
		try {
			unfinishedList.clear();
			for (int i = 0; i < this.receiveList.size(); i++) {
				Redenvelope_Data_Item dataitem = (Redenvelope_Data_Item) this.receiveList
						.get(i);
				Map<String, Object> item = dataitem.map;
				if (item != null) {
					String type = (String) item.get("type");
					if (type != null) {
						if (type.equalsIgnoreCase("01")) {// 拼手气红包

							String status = String.valueOf(item.get("packageStatus"));
							if (status.equalsIgnoreCase("1")) {
								this.unfinishedList.add(dataitem);
							}
						}
					}
				}
			}

			if (unfinishedList.size() > 0) {
				reloadReceiveList(unfinishedList);
			} else {
				resetReceiveList();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void resetReceiveList() {
		try {
			this.nameArray.clear();
			this.typeArray.clear();
			this.amountArray.clear();
			this.dateArray.clear();
			this.statusArray.clear();
			this.sendadapter.notifyDataSetChanged();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Created with a name only; GetRedPackRecordOut sets its value before each request.
		pridaliaApplication = new Param("application");
	}

	/**
	 * Parses one page of records. summary.isLast "1" or "0" sets isLast, and any other value keeps
	 * the previous one. Each resultBean entry becomes one item, which is appended and then shown
	 * in whichever tab is active.
	 */
	public void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null) {
				if (jsonstring.length() > 0) {
					JSONObject jsonObj = new JSONObject(jsonstring);

					if (jsonObj.has("summary")) {
						JSONObject summary = jsonObj.getJSONObject("summary");
						if (summary != null) {
							if (summary.has("isLast")) {
								String isLastOrder = summary.getString("isLast");
								if (isLastOrder != null
										&& isLastOrder.equalsIgnoreCase("1")) {
									isLast = true;
								} else if (isLastOrder != null
										&& isLastOrder.equalsIgnoreCase("0")) {
									isLast = false;
								}
							}
						}
					}

					if (jsonObj.has("resultBean")) {
						JSONArray resultBean = jsonObj
								.getJSONArray("resultBean");
						if (resultBean != null && resultBean.length() > 0) {
							for (int i = 0; i < resultBean.length(); i++) {
								Redenvelope_Data_Item dataitem = new Redenvelope_Data_Item();

								JSONObject child_dic = (JSONObject) resultBean
										.get(i);
								String merchantId;
								if (child_dic != null) {

									// Entries without merchantId are skipped entirely, so they are
									// not stored and do not count toward the next offset.
									if (!child_dic.has("merchantId")) {
										continue;
									}
									merchantId = child_dic
											.getString("merchantId");
									if (merchantId != null) {
										// The merchantId alone chooses the type: this value yields
										// type "01" (lucky), the next branch yields "00" (normal).
										// Any other merchantId leaves type unset, so
										// reloadReceiveList adds no name or type text for that
										// item.
										if (merchantId
												.equalsIgnoreCase("0002000017")) {

											dataitem.map.put("type", "01");
											dataitem.map.put("status", "01");

											String orderId = child_dic
													.getString("orderId");
											if (orderId != null) {
												dataitem.map.put("orderId",
														orderId);
											}

											if (child_dic
													.has("listPackGroupBy")) {
												JSONArray listPackGroupBy = child_dic
														.getJSONArray("listPackGroupBy");
												if (listPackGroupBy != null) {
													ArrayList<Map<String, Object>> arraylist = new ArrayList<Map<String, Object>>();
													List<Map<String, Object>> listdata = JsonHelper
															.toList(listPackGroupBy);
													dataitem.map.put(
															"listPackGroupBy",
															listdata);

													// packageStatus starts as "2". Each group with
													// status "2" sets gotcount to that group's count,
													// and any other status replaces typeindex, so the
													// last such group wins. For example, groups {status
													// "2", count "3"} and {status "1"} give
													// packageStatus "1" and gotcount "3".
													String typeindex = "2";
													String gotcount = "0";

													for (int j = 0; j < listPackGroupBy
															.length(); j++) {
														JSONObject dic = listPackGroupBy
																.getJSONObject(j);
														if (dic != null) {
															String status = dic
																	.getString("status");
															if (status
																	.equalsIgnoreCase("2")) {

																gotcount = dic
																		.getString("count");
															} else {
																typeindex = status;
															}
														}
													}

													this.packagestatusArray
															.add(typeindex);

													dataitem.map.put("packageStatus",
															typeindex);
													dataitem.map.put(
															"gotcount",
															gotcount);
												}
											}

											if (child_dic.has("listRedPack")) {
												JSONArray listRedPack = child_dic
														.getJSONArray("listRedPack");
												if (listRedPack != null) {
													ArrayList<Map<String, Object>> arraylist = new ArrayList<Map<String, Object>>();
													List<Map<String, Object>> listdata = JsonHelper
															.toList(listRedPack);
													dataitem.map.put(
															"listRedPack",
															listdata);

													// packagecount is the number of entries in
													// listRedPack, so five entries give "5".
													dataitem.map.put(
															"packagecount",
															""
																	+ listRedPack
																			.length());
												}
											}

										} else if (merchantId
												.equalsIgnoreCase("0002000016")) {

											dataitem.map.put("type", "00");
											dataitem.map.put("status", "00");

											// Normal envelopes are always stored as packageStatus
											// "2", so they never enter the unfinished tab.
											this.packagestatusArray.add("2");
											dataitem.map.put("packageStatus", "2");
											countArray.add("0");
											gotArray.add("0");

											if (child_dic.has("remark")) {
												String remark = child_dic
														.getString("remark");
												if (remark != null) {
													dataitem.map.put("remark",
															remark);
												}
											}
										}
									}

									// Inserts hyphens after the fourth and sixth characters of the
									// localDate value and expects at least six characters.
									if (child_dic.has("localDate")) {
										String localDate = child_dic
												.getString("localDate");
										if (localDate != null
												&& !localDate.isEmpty()) {
											StringBuffer sb_timestattime = new StringBuffer();
											sb_timestattime
													.append(localDate
															.subSequence(0, 4));
											sb_timestattime.append("-");
											sb_timestattime
													.append(localDate
															.subSequence(4, 6));
											sb_timestattime.append("-");
											sb_timestattime.append(localDate
													.substring(6));
											dataitem.map.put("date",
													sb_timestattime.toString());
										}
									}

									// sendname comes from sponsorName passed through
									// StringUnit.realNameJiaMi. Otherwise it comes from sponsor
									// passed through StringUnit.phoneJiaMi, and if sponsor is
									// present but empty it is "土豪的红包".
									if (child_dic.has("sponsorName")) {
										String sponsorName = child_dic
												.getString("sponsorName");
										if (sponsorName != null
												&& !sponsorName.isEmpty()) {
											sponsorName = StringUnit
													.realNameJiaMi(sponsorName);
											dataitem.map.put("sendname",
													sponsorName + "的红包");
										} else {
											if (child_dic.has("sponsor")) {
												String sponsor = child_dic
														.getString("sponsor");
												if (sponsor != null
														&& !sponsor.isEmpty()) {
													sponsor = StringUnit
															.phoneJiaMi(sponsor);

													dataitem.map.put(
															"sendname", sponsor
																	+ "的红包");
												} else {
													dataitem.map.put(
															"sendname",
															"土豪的红包");
												}
											}
										}
									}

									// minename follows the same fallback order: customername, then
									// mobileno, then "本人" when mobileno is present but empty.
									if (child_dic.has("customername")) {
										String customername = child_dic
												.getString("customername");
										if (customername != null
												&& !customername.isEmpty()) {
											customername = StringUnit
													.realNameJiaMi(customername);
											dataitem.map.put("minename",
													customername);
										} else {
											if (child_dic.has("mobileno")) {
												String mobileno = child_dic
														.getString("mobileno");
												if (mobileno != null
														&& !mobileno.isEmpty()) {
													mobileno = StringUnit
															.phoneJiaMi(mobileno);

													dataitem.map.put(
															"minename", mobileno);
												} else {
													dataitem.map.put(
															"minename", "本人");
												}
											}
										}
									}

									// Keeps the raw amount for reloadReceiveList and a display
									// copy divided by 100; an empty amount is stored as "0" and
									// "0.00元".
									if (child_dic.has("amount")) {
										String integeramount = child_dic
												.getString("amount");
										if (integeramount != null
												&& !integeramount.isEmpty()) {
											dataitem.map.put("amount",
													integeramount);

											double ret = Double
													.valueOf(integeramount) / 100;
											String oldamount = String.format(
													"%.2f", ret);
											String newamount = oldamount;

											dataitem.map.put("amount_show",
													newamount + "元");
										} else {
											dataitem.map.put("amount", "0");
											dataitem.map.put("amount_show",
													"0.00元");
										}
									}
								}

								this.receiveList.add(dataitem);
							}

							// After each page, the active tab is rebuilt from the now longer
							// receiveList.
							if (!right_bt.isEnabled()) {
								reloadUnFinishReceiveList();
							} else {
								reloadReceiveList(receiveList);
							}

						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求成功之后的处理
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Only replies to the record request are parsed here.
		if (pridaliaApplication.getValue().equals("GetRedPackRecordOut.Req")) {
			analyzeJson(pridaliaResult.getData());
		}
	}

	public void GetRedPackRecordOut() {
		pridaliaApplication.setValue("GetRedPackRecordOut.Req");

		// The offset is the stored record count plus one, so after 20 records the next request
		// asks from "21".
		int count = this.receiveList.size();
		count = count + 1;
		Param qtpayamount = new Param("offset", "" + count);

		// These are the inherited request lists that doRequest sends.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayamount);

		// Only success has an action; a failed page leaves isLast and receiveList unchanged, so a
		// later scroll retries the same offset.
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

}
