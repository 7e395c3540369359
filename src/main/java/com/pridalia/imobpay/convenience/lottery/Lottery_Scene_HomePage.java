/*
 * Lottery landing screen. On its first start it requests the current period, picks one lottery
 * entry out of the JSON reply and shows that entry's issue number. It then passes the stored id,
 * issue and end time when opening the number-picking screen. Other buttons open the user's tickets
 * and the lobby, and the second game tile only shows a toast. The request result comes back
 * through doAfterRequestSuccess, which tells requests apart by the value of pridaliaApplication.
 */
package com.pridalia.imobpay.convenience.lottery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.lottery.doublecolorball.Lottery_Scene_DoubleColorBall;
import com.pridalia.imobpay.convenience.lottery.lobby.Lottery_Scene_Lobby;
import com.pridalia.imobpay.convenience.lottery.minelottery.Lottery_Scene_Mine;
import com.pridalia.imobpay.tools.LOG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lottery_Scene_HomePage extends BaseActivity implements
		View.OnClickListener {
	private Button mine_bt, lobby_bt;
	private LinearLayout item_2d_layout, item_3d_layout;
	private TextView times_text;
	private String lottery_Id, issue, end_Time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_scene_homepage);
		initView();
		// Must run before onStart, because onStart sends the request through the pridaliaApplication
		// created here.
		initQtPatParams();
	}
 
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
	}

	private boolean isfirst = true;

	@Override
	protected void onStart() {
		super.onStart();
		// The flag limits the request to once per activity instance, so returning from a child
		// screen does not fetch the period again.
		if (isfirst) {
			// 获取当前最新期次
			isfirst = false;
			GetLotteryCurrentPeriod();
		}
	}

	private void initView() {

		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.lottery_ticket));

		mine_bt = (Button) findViewById(R.id.mine_bt);
		lobby_bt = (Button) findViewById(R.id.lobby_bt);
		item_2d_layout = (LinearLayout) findViewById(R.id.item_2d_layout);
		item_3d_layout = (LinearLayout) findViewById(R.id.item_3d_layout);

		mine_bt.setOnClickListener(this);
		lobby_bt.setOnClickListener(this);
		item_2d_layout.setOnClickListener(this);
		item_3d_layout.setOnClickListener(this);
		times_text = (TextView) findViewById(R.id.times_text);

	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.mine_bt:
			intent = new Intent();
			intent.setClass(this, Lottery_Scene_Mine.class);
			startActivity(intent);
			break;
		case R.id.lobby_bt:
			intent = new Intent();
			intent.setClass(this, Lottery_Scene_Lobby.class);
			startActivity(intent);
			break;
		case R.id.item_2d_layout:
			// Guards against a missing or failed period lookup. Both values must be non-empty
			// before the picking screen is opened with them.
			if (issue != null && !issue.isEmpty() && end_Time != null
					&& !end_Time.isEmpty()) {
				intent = new Intent();
				intent.setClass(this, Lottery_Scene_DoubleColorBall.class);
				intent.putExtra("lottery_Id", lottery_Id);
				intent.putExtra("issue", issue);
				intent.putExtra("end_Time", end_Time);
				startActivity(intent);
			} else {
				LOG.showToast(this, "未能正确获得彩票信息，操作将不能继续，请退出彩票后重试！");
			}
			break;
		case R.id.item_3d_layout:
			LOG.showToast(this, "敬请期待！");
			break;

		default:
			break;
		}
	}

	/**
	 * 显示期次信息
	 */
	private void resetLotteryInfo() {
		times_text.setText("第" + issue + "期");
	}

	/**
	 * 获取当前期次
	 */
	public void GetLotteryCurrentPeriod() {
		pridaliaApplication.setValue("GetLotteryCurrentPeriod.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			public void onTradeFailed() {
			}

			public void onOtherState() {
			}

			public void onLoginAnomaly() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// pridaliaApplication's value still names the last request that was set, so only the reply to
		// the period request is parsed here.
		if (pridaliaApplication.getValue().equals("GetLotteryCurrentPeriod.Req")) {
			analyzeJson(pridaliaResult.getData());
		}
	}

	/**
	 * 转化
	 * 
	 * @param jsonstring
	 */
	private void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				if (jsonObj.has("resultBean")) {
					JSONArray resultBean = jsonObj.getJSONArray("resultBean");
					if (resultBean != null) {
						for (int i = 0; i < resultBean.length(); i++) {
							JSONObject obj = resultBean.getJSONObject(i);
							if (obj != null && obj.has("lottery_Id")) {
								// lottery_Id is overwritten for each entry scanned. If no entry
								// matches, it keeps the last scanned id while issue and end_Time
								// stay unset, and clicks on the tile are refused.
								lottery_Id = obj.getString("lottery_Id");
								if (lottery_Id != null
										&& lottery_Id
												.equalsIgnoreCase("F001")) {// 目前只获取 双色球的彩票信息
									if (obj.has("status")) {
										String status = obj.getString("status");
										// Only the first entry with id F001 and status "4" is
										// used. Its issue and end_Time are stored and shown, and
										// the loop stops.
										if (status != null
												&& status
														.equalsIgnoreCase("4")) {
											if (obj.has("issue")) {
												issue = obj.getString("issue");
											}
											if (obj.has("end_Time")) {
												end_Time = obj
														.getString("end_Time");
											}
											resetLotteryInfo();
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
