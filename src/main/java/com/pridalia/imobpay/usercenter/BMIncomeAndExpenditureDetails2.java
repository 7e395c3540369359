/*
 * Shows transaction records in four tabs keyed income, expend, con and draw, each with its own
 * pull-to-refresh list, record list and adapter, plus a button row that switches which one is
 * visible. Every load runs a GetDetailTask, which takes note of the selected tab and whether the
 * gesture was a pull from the top when it is built. On a worker thread it copies these into
 * loadflag and loadfromstart. getDetailJsonData uses them to pick the request name and date/time
 * cursor, and the jsondata field carries the reply to getDetailList, which parses it into
 * TradeDetailInfo records. Back on the UI thread the task either replaces the tab's list or
 * appends to it, then refreshes that tab's adapter. The income tab loads in onCreate; the other
 * three load on their first button click and afterwards only through pull gestures.
 */
package com.pridalia.imobpay.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshListView;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BMIncomeAndExpenditureDetails2 extends BaseActivity implements
		View.OnClickListener {
	/**
	 * One pull-to-refresh list per tab. lv_income is never hidden directly: onClick toggles
	 * lin_income for the income tab instead.
	 */
	PullToRefreshListView lv_income;
	PullToRefreshListView lv_expend;
	PullToRefreshListView lv_con;
	PullToRefreshListView lv_draw;
	Intent intent;
	/**
	 * Mode of the most recent pull gesture on any of the four lists, shared by all tabs. It starts
	 * as BOTH, so a task created before any pull counts as not pulled down and appends.
	 */
	private PullToRefreshBase.Mode CurrentMode = PullToRefreshBase.Mode.BOTH;

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 1;
	static final int MENU_DISABLE_SCROLL = 3;
	Button bt_income;
	Button bt_expend;
	Button bt_con;
	Button bt_draw;
	/**
	 * btnflag is the tab selected on the UI thread. loadflag and loadfromstart are the copies a
	 * running GetDetailTask sets for getDetailJsonData and getDetailList, so changing btnflag
	 * mid-load does not affect that load.
	 */
	String btnflag = "income";
	String loadflag = "income";
	boolean loadfromstart = false;
	LinearLayout lin_income;
	TextView tv_value;
	/**
	 * Records held for each tab, in the order they were received. The adapters read these lists
	 * directly, and the last element of each supplies the cursor for the next append load.
	 */
	LinkedList<TradeDetailInfo> incomeList = new LinkedList<TradeDetailInfo>();
	LinkedList<TradeDetailInfo> expendList = new LinkedList<TradeDetailInfo>();
	LinkedList<TradeDetailInfo> conList = new LinkedList<TradeDetailInfo>();
	LinkedList<TradeDetailInfo> drawList = new LinkedList<TradeDetailInfo>();
	/**
	 * Each adapter is created with this activity as its Context and is attached to its list in the
	 * matching init...ListView method.
	 */
	IncomeAdapter incomeAdapter = new IncomeAdapter(
			BMIncomeAndExpenditureDetails2.this);
	OutAdapter outAdapter = new OutAdapter(BMIncomeAndExpenditureDetails2.this);
	ConAdapter conAdapter = new ConAdapter(BMIncomeAndExpenditureDetails2.this);
	DrawAdapter drawAdapter = new DrawAdapter(
			BMIncomeAndExpenditureDetails2.this);
	/**
	 * Set from summary.isLast in each reply for the matching tab; each starts as "0".
	 */
	String isIncomeLast = "0";
	String isExpendLast = "0";
	String isConLast = "0";
	String isDrawLast = "0";
	/** 第一次点击支出 */
	private boolean isfirstclickexpend = true;
	/** 第一次点击便民 */
	private boolean isfirstclickcon = true;
	/** 第一次点击提现 */
	private boolean isfirstclickdraw = true;
	/**
	 * Request parameters created in initQtPatParams and given new values by getDetailJsonData
	 * before every request.
	 */
	Param pridaliaRecordDate;
	Param pridaliaRecordTime;
	/**
	 * Income total from the latest income reply, shown in tv_value after each income load.
	 */
	String sumAmount;
	Param qtpayflag;
	/**
	 * Reply body handed from the doRequest callbacks to getDetailList, which resets it to empty
	 * after parsing.
	 */
	String jsondata = "";
	/**
	 * Display copy of a record built by praseinfo.
	 */
	private TradeDetailInfo tradeinfo;
	/**
	 * Date and time cursor sent with the next request, chosen in getDetailJsonData.
	 */
	private String date;
	private String time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_bmpaymentdetails);
		initView();

		// lv_income is left visible while the other three lists start hidden; all four allow
		// pulling from either end.
		lv_expend.setVisibility(View.GONE);
		lv_expend.setRefreshing(false);
		lv_expend.setMode(PullToRefreshBase.Mode.BOTH);
		// Must run before the first task, since getDetailJsonData writes into the Param objects
		// created there.
		initQtPatParams();
		// btnflag is still "income" and CurrentMode is still BOTH at this point, so this first
		// task appends the first page to incomeList.
		new GetDetailTask().execute();

		lv_income.setRefreshing(false);
		lv_income.setMode(PullToRefreshBase.Mode.BOTH);
		lv_con.setVisibility(View.GONE);
		lv_con.setRefreshing(false);
		lv_con.setMode(PullToRefreshBase.Mode.BOTH);
		lv_draw.setVisibility(View.GONE);
		lv_draw.setRefreshing(false);
		lv_draw.setMode(PullToRefreshBase.Mode.BOTH);

		initInListView();
		initexpendListView();// 支出
		initconListView();// 便民
		initdrawListView();// 提现

	}

	/**
	 * Binds the views and routes the four tab buttons to onClick; it must run before anything
	 * touches the list or button fields.
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.transaction_details));
		this.lv_expend = (PullToRefreshListView) this
				.findViewById(R.id.lv_expend);
		this.lv_income = (PullToRefreshListView) this
				.findViewById(R.id.lv_income);
		this.lv_con = (PullToRefreshListView) this.findViewById(R.id.lv_con);
		this.lv_draw = (PullToRefreshListView) this.findViewById(R.id.lv_draw);

		this.bt_income = (Button) this.findViewById(R.id.bt_income);
		this.bt_expend = (Button) this.findViewById(R.id.bt_expend);
		this.bt_con = (Button) this.findViewById(R.id.bt_con);
		this.bt_draw = (Button) this.findViewById(R.id.bt_draw);
		this.lin_income = (LinearLayout) this.findViewById(R.id.lin_income);
		this.tv_value = (TextView) this.findViewById(R.id.tv_value);
		bt_income.setOnClickListener(this);
		bt_expend.setOnClickListener(this);
		bt_con.setOnClickListener(this);
		bt_draw.setOnClickListener(this);

	}

	// 收入
	public void initInListView() {
		// All four lists follow the same pattern. CurrentMode is recorded before the task is
		// built, because GetDetailTask reads it in its field initialiser to decide between
		// replacing and appending.
		lv_income.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDetailTask().execute();
			}
		});
		lv_income
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}

				});

		// getRefreshableView gives the inner ListView that the adapter and row clicks attach to. A
		// divider height of 0 removes the separators between rows.
		ListView lv = lv_income.getRefreshableView();
		lv.setAdapter(incomeAdapter);
		lv.setDividerHeight(0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(BMIncomeAndExpenditureDetails2.this,
						TransactionDetails.class);
				// Row 0 of the inner ListView is treated as a header, so position - 1 is the index
				// into incomeList. The record is passed as received, before any splitting on '|'.
				intent.putExtra("detailInfo",
						incomeList.get(position - 1));
				intent.putExtra("ActivityFlag", "income");
				intent.putExtra("fromtype", 1);
				intent.putExtra("showsign", "show");
				startActivity(intent);
			}
		});
	}

	// 支出
	public void initexpendListView() {
		lv_expend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDetailTask().execute();
			}
		});
		lv_expend
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}

				});

		ListView outLv = lv_expend.getRefreshableView();
		outLv.setAdapter(outAdapter);
		outLv.setDividerHeight(0);
		outLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BMIncomeAndExpenditureDetails2.this,
						TransactionDetails.class);
				// Same header offset as the income list: position - 1 indexes expendList.
				intent.putExtra("detailInfo", expendList.get(position - 1));
				intent.putExtra("ActivityFlag", "expend");
				intent.putExtra("fromtype", 1);
				intent.putExtra("showsign", "show");
				startActivity(intent);

			}
		});

	}

	// 便民
	public void initconListView() {
		lv_con.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDetailTask().execute();
			}
		});
		lv_con.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}

		});

		ListView outLv = lv_con.getRefreshableView();
		outLv.setAdapter(conAdapter);
		outLv.setDividerHeight(0);
		outLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BMIncomeAndExpenditureDetails2.this,
						TransactionDetails.class);
				// Unlike the income and expend rows, no "showsign" extra is sent for this tab.
				intent.putExtra("ActivityFlag", "con");
				intent.putExtra("detailInfo",conList.get(position - 1));
				
				intent.putExtra("fromtype", 1);
				startActivity(intent);

			}
		});

	}

	// 提现
	public void initdrawListView() {
		lv_draw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDetailTask().execute();
			}
		});
		lv_draw.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}

		});

		ListView outLv = lv_draw.getRefreshableView();
		outLv.setAdapter(drawAdapter);
		outLv.setDividerHeight(0);
		outLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(BMIncomeAndExpenditureDetails2.this,
						TransactionDetails.class);
				// Like the con tab, no "showsign" extra is sent here; position - 1 indexes
				// drawList.
				intent.putExtra("ActivityFlag", "draw");
				intent.putExtra("detailInfo",drawList.get(position - 1));
				intent.putExtra("fromtype", 1);
				startActivity(intent);

			}
		});

	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// pridaliaApplication is inherited. Its value is set per tab in getDetailJsonData to
		// choose which request is sent.
		pridaliaApplication = new Param("application");
		// 將收入  支出 轉換成  IN OUT
		qtpayflag = new Param("flag");
		pridaliaRecordDate = new Param("tradeRecordDate");
		pridaliaRecordTime = new Param("tradeRecordTime");
		isNeedThread = false;// 关闭默认子线程联网，各Activity独自控制

	}

	/**
	 * Performs one load for one tab: it shows the dialog, fetches and parses off the UI thread,
	 * then merges the rows into that tab's list and ends its pull indicator.
	 */
	private class GetDetailTask extends
			AsyncTask<Void, Void, LinkedList<TradeDetailInfo>> {
		/**
		 * Both fields are evaluated when the task is constructed on the UI thread. This fixes the
		 * tab and gesture for this run even if the user switches tabs before it finishes.
		 */
		private final String flag = btnflag;
		/**
		 * compareTo(...) == 0 is enum equality. Only PULL_FROM_START counts as pulled down;
		 * PULL_FROM_END and the initial BOTH mean append.
		 */
		private final boolean pullDown = CurrentMode
				.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created once and reused by every later task.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(
						BMIncomeAndExpenditureDetails2.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage(getResources().getString(R.string.loading));
			}
			progressDialog.show();
		}

		@Override
		protected LinkedList<TradeDetailInfo> doInBackground(Void... params) {
			LinkedList<TradeDetailInfo> list = null;
			try {
				// Copies this task's values into the shared fields that getDetailJsonData and
				// getDetailList read, since those methods take no arguments.
				loadflag = flag;
				loadfromstart = pullDown;
				list = getDetailList();
			
			} catch (Exception e) {
				// Any exception, including a stored cursor field with no '|', leaves list null,
				// which onPostExecute handles as no data.
				e.printStackTrace();
			}
			return list;

		}

		@Override
		protected void onPostExecute(LinkedList<TradeDetailInfo> result) {
			if (progressDialog != null)
				progressDialog.dismiss();

			if (pullDown) {
				LOG.showLog("下拉新增数据");
				// A pull from the top replaces the tab's records only when the reply has rows. An
				// empty or failed reply keeps the old rows and shows no message.
				if (result != null && result.size() > 0) {
					listOf(flag).clear();
					listOf(flag).addAll(result);
				}

			} else {
				// Initial loads and pull-ups append: for example, 10 records held plus 10 returned
				// gives 20 rows. An empty or failed reply instead shows the no-more-data toast.
				if (result != null && result.size() > 0) {
					if ("income".equals(flag)) {
						incomeList.addAll(result);
					} else if ("expend".equals(flag)) {
						expendList.addAll(result);
					} else if ("con".equals(flag)) {
						conList.addAll(result);
					} else {
						drawList.addAll(result);
					}
					LOG.showLog(" 收入总数量 =" + incomeList.size());
					LOG.showLog(" 支出总数量 =" + expendList.size());
					LOG.showLog(" 便民总数量 =" + conList.size());
					LOG.showLog(" 提现总数量 =" + drawList.size());
				} else {
					LOG.showToast(BMIncomeAndExpenditureDetails2.this,
							"没有更多数据了！");
				}
				LOG.showLog("上拉新增数据");
			}

			// This runs even when nothing was added, so the tab that started the load always gets
			// its pull indicator released. tv_value is updated only for income.
			if ("income".equals(flag)) {

				tv_value.setText(MoneyEncoder.decodeFormat(sumAmount));
				incomeAdapter.notifyDataSetChanged();
				lv_income.onRefreshComplete();
			} else if ("expend".equals(flag)) {

				outAdapter.notifyDataSetChanged();
				lv_expend.onRefreshComplete();
			} else if ("con".equals(flag)) {
				conAdapter.notifyDataSetChanged();
				lv_con.onRefreshComplete();
			} else {
				drawAdapter.notifyDataSetChanged();
				lv_draw.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Maps a tab key to its record list. Any key other than the first three gets drawList,
	 * matching the final else branches elsewhere.
	 */
	private LinkedList<TradeDetailInfo> listOf(String flag) {
		if ("income".equals(flag)) {
			return incomeList;
		} else if ("expend".equals(flag)) {
			return expendList;
		} else if ("con".equals(flag)) {
			return conList;
		}
		return drawList;
	}

	/**
	 * 获取交易明细
	 */
	public void getDetailJsonData() {
		// Each branch picks the request name and flag for loadflag's tab, then a date/time cursor.
		// When appending with records already held, it uses the last record's localDate and
		// localTime after the '|'. Otherwise it uses the current moment as yyyyMMdd and HHmmss, so
		// a pull from the top or a first load starts from now.
		if ("income".equals(loadflag)) {
			pridaliaApplication.setValue("GetTradeRecordIn2.Req");
			qtpayflag.setValue("IN");
			if(!loadfromstart&&incomeList!=null&&incomeList.size()>0){
			// split("\\|")[1] needs a '|' in the stored value. Without one it throws
			// ArrayIndexOutOfBoundsException, which doInBackground catches, so the load yields no
			// rows.
			date = incomeList.get(incomeList.size() - 1).getLocalDate()
					.split("\\|")[1];
			time = incomeList.get(incomeList.size() - 1).getLocalTime()
					.split("\\|")[1];
			}else{						
				// Both formatters use the device's default time zone and locale.
				SimpleDateFormat formatterdate = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat formattertime = new SimpleDateFormat("HHmmss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				date = formatterdate.format(curDate);
				time = formattertime.format(curDate);
			}
			

		} else if ("expend".equals(loadflag)) {
			pridaliaApplication.setValue("GetTradeRecordOut2.Req");
			qtpayflag.setValue("OUT");
			if(!loadfromstart&&expendList!=null&&expendList.size()>0){
			date = expendList.get(expendList.size() - 1).getLocalDate()
					.split("\\|")[1];
			time = expendList.get(expendList.size() - 1).getLocalTime()
					.split("\\|")[1];
			}else{						
				SimpleDateFormat formatterdate = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat formattertime = new SimpleDateFormat("HHmmss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				date = formatterdate.format(curDate);
				time = formattertime.format(curDate);
			}
		} else if ("con".equals(loadflag)) {
			pridaliaApplication.setValue("GetTradeRecordDetail2.Req");
			qtpayflag.setValue("DETAIL");
			if(!loadfromstart&&conList!=null&&conList.size()>0){
			date = conList.get(conList.size() - 1).getLocalDate()
					.split("\\|")[1];
			time = conList.get(conList.size() - 1).getLocalTime()
					.split("\\|")[1];
			}else{						
				SimpleDateFormat formatterdate = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat formattertime = new SimpleDateFormat("HHmmss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				date = formatterdate.format(curDate);
				time = formattertime.format(curDate);
			}
		} else {
			// Any flag other than income, expend and con lands here and is treated as draw.
			pridaliaApplication.setValue("GetTradeRecordDeaw2.Req");
			qtpayflag.setValue("DEAW");
			if(!loadfromstart&&drawList!=null&&drawList.size()>0){
			date = drawList.get(drawList.size() - 1).getLocalDate()
					.split("\\|")[1];
			time = drawList.get(drawList.size() - 1).getLocalTime()
					.split("\\|")[1];
			}else{						
				SimpleDateFormat formatterdate = new SimpleDateFormat("yyyyMMdd");
				SimpleDateFormat formattertime = new SimpleDateFormat("HHmmss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				date = formatterdate.format(curDate);
				time = formattertime.format(curDate);
			}
		}
		// The cursor values are written after the branch, so all four tabs share one set of Param
		// objects.
		pridaliaRecordDate.setValue(date);
		pridaliaRecordTime.setValue(time);
		// Adds the request name and the three parameters to lists inherited from BaseActivity
		// before doRequest is called.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaRecordDate);
		pridaliaParameterList.add(pridaliaRecordTime);
		// getDetailList reads jsondata as soon as this method returns, so only a callback that has
		// run by then contributes data. onLoginAnomaly leaves jsondata unchanged.
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// Only response code "0000" yields data. Any other code shows the server's
				// description and clears jsondata, so getDetailList returns null.
				if(pridaliaResult!=null&&pridaliaResult.getRespCode().equals("0000")){
					jsondata = pridaliaResult.getData();
				}else{
					LOG.showToast(BMIncomeAndExpenditureDetails2.this, pridaliaResult.getRespDesc());
					jsondata = "";
				}

				
			}
			
			@Override
			public void onTradeFailed() {
				// Failure and other states still pass on whatever data the result carries, and
				// getDetailList then parses it in the same way as a success.
				jsondata = pridaliaResult.getData();
			}
			
			@Override
			public void onOtherState() {
				jsondata = pridaliaResult.getData();
				
			}
			
			@Override
			public void onLoginAnomaly() {
				
			}
		});
	}

	/**
	 * Runs on the task's worker thread: it fetches, then parses. It returns null for an empty
	 * reply, malformed JSON, a missing summary, resultBean or (for income) sumAmount, or a
	 * resultBean with no entries. Otherwise it returns one TradeDetailInfo per entry, in reply
	 * order.
	 */
	public LinkedList<TradeDetailInfo> getDetailList() {
		getDetailJsonData();
		if (jsondata != null && jsondata.length() > 0) {
			JSONObject jsonObj;

			try {
				jsonObj = new JSONObject(jsondata);

				JSONArray detailsArray;
				// summary.isLast is stored for the tab being loaded; sumAmount is read only for
				// income replies.
				if ("income".equals(loadflag)) {
					isIncomeLast = jsonObj.getJSONObject("summary")
							.getString("isLast");
					sumAmount = jsonObj.getString("sumAmount");
					LogUtil.printInfo("sumAmount===" + sumAmount);
				} else if ("expend".equals(loadflag)) {
					isExpendLast = jsonObj.getJSONObject("summary")
							.getString("isLast");
				} else if ("con".equals(loadflag)) {
					isConLast = jsonObj.getJSONObject("summary").getString(
							"isLast");
				} else {
					isDrawLast = jsonObj.getJSONObject("summary")
							.getString("isLast");
				}

				detailsArray = jsonObj.getJSONArray("resultBean");

				LinkedList<TradeDetailInfo> list = new LinkedList<TradeDetailInfo>();

				// Each field is copied unchanged. The adapters later take the part after '|'
				// through getRightValue, and praseinfo does the same.
				for (int i = 0; i < detailsArray.length(); i++) {
					TradeDetailInfo detailinfo = new TradeDetailInfo();
					detailinfo.setStatus(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "status"));
					detailinfo.setSignPic(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "signPic"));
					detailinfo.setLocalDate(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"localDate"));
					detailinfo.setTermId(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "termId"));
					detailinfo.setLocalLogNo(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"localLogNo"));
					detailinfo.setFee(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "fee"));
					detailinfo
							.setAmount(JsonUtils.getValueFromJSONObject(
									detailsArray.getJSONObject(i), "amount"));
					detailinfo.setBizAmount(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"bizAmount"));
					detailinfo.setBranchId(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"branchId"));

					detailinfo.setPayType(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "payType"));
					detailinfo.setAccount(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "account"));
					detailinfo.setAccount2(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"account2"));
					detailinfo.setMerchantId(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"merchantId"));
					detailinfo.setLocalTime(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"localTime"));
					detailinfo.setOrderId(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i), "orderId"));
					detailinfo.setTransName(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"transName"));

					detailinfo
							.setBranchName(JsonUtils
									.getValueFromJSONObject(detailsArray
											.getJSONObject(i), "branchName"));
					detailinfo
							.setMobileno(JsonUtils.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"mobileno"));
					detailinfo.setDeawstatus(JsonUtils
							.getValueFromJSONObject(
									detailsArray.getJSONObject(i),
									"deawstatus"));
					detailinfo.setPaytag(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "payTag"));
					list.add(detailinfo);
				}

				if (list != null && list.size() != 0) {
					return list;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Clears jsondata on both the success and parse-error paths, so the next load does
				// not parse this reply again.
				jsondata = "";
			}
		}
		return null;

	}

	@Override
	public void onClick(View v) {
		Resources res = getResources();
		switch (v.getId()) {

		case R.id.iv_left:

			// Closes the screen when the view with id iv_left is clicked.
			this.finish();

			break;
		case R.id.bt_income:

			// The income tab never fetches here, because onCreate already started its first load.
			btnflag = "income";
			bt_income.setTextColor(res.getColor(R.color.white));
			bt_income.setBackgroundResource(R.drawable.record_classify01_a);
			bt_expend.setTextColor(res.getColor(R.color.text_b));
			bt_expend.setBackgroundResource(R.drawable.record_classify02);

			bt_con.setTextColor(res.getColor(R.color.text_b));
			bt_con.setBackgroundResource(R.drawable.record_classify04);

			bt_draw.setTextColor(res.getColor(R.color.text_b));
			bt_draw.setBackgroundResource(R.drawable.record_classify02);
			lv_expend.setVisibility(View.GONE);
			lin_income.setVisibility(View.VISIBLE);
			lv_con.setVisibility(View.GONE);
			lv_draw.setVisibility(View.GONE);

			break;
		case R.id.bt_expend:
			btnflag = "expend";
			// The flag is cleared even if this load returns nothing. Later loads for this tab come
			// only from pull gestures on its list.
			if (isfirstclickexpend) {
				isfirstclickexpend = false;
				new GetDetailTask().execute();
			}
			bt_income.setTextColor(res.getColor(R.color.text_b));
			bt_income.setBackgroundResource(R.drawable.record_classify01);
			bt_expend.setTextColor(res.getColor(R.color.white));
			bt_expend.setBackgroundResource(R.drawable.record_classify02_a);

			bt_con.setTextColor(res.getColor(R.color.text_b));
			bt_con.setBackgroundResource(R.drawable.record_classify04);

			bt_draw.setTextColor(res.getColor(R.color.text_b));
			bt_draw.setBackgroundResource(R.drawable.record_classify02);
			lin_income.setVisibility(View.GONE);
			lv_expend.setVisibility(View.VISIBLE);
			lv_con.setVisibility(View.GONE);
			lv_draw.setVisibility(View.GONE);

			break;
		case R.id.bt_con:

			btnflag = "con";
			if (isfirstclickcon) {
				isfirstclickcon = false;
				new GetDetailTask().execute();
			}
			bt_income.setTextColor(res.getColor(R.color.text_b));
			bt_income.setBackgroundResource(R.drawable.record_classify01);
			bt_expend.setTextColor(res.getColor(R.color.text_b));
			bt_expend.setBackgroundResource(R.drawable.record_classify02);

			bt_con.setTextColor(res.getColor(R.color.white));
			bt_con.setBackgroundResource(R.drawable.record_classify04_a);

			bt_draw.setTextColor(res.getColor(R.color.text_b));
			bt_draw.setBackgroundResource(R.drawable.record_classify02);
			lin_income.setVisibility(View.GONE);
			lv_expend.setVisibility(View.GONE);
			lv_con.setVisibility(View.VISIBLE);
			lv_draw.setVisibility(View.GONE);

			break;
		case R.id.bt_draw:
			btnflag = "draw";
			if (isfirstclickdraw) {
				isfirstclickdraw = false;
				new GetDetailTask().execute();
			}
			bt_income.setTextColor(res.getColor(R.color.text_b));
			bt_income.setBackgroundResource(R.drawable.record_classify01);
			bt_expend.setTextColor(res.getColor(R.color.text_b));
			bt_expend.setBackgroundResource(R.drawable.record_classify02);

			bt_con.setTextColor(res.getColor(R.color.text_b));
			bt_con.setBackgroundResource(R.drawable.record_classify04);

			bt_draw.setTextColor(res.getColor(R.color.white));
			bt_draw.setBackgroundResource(R.drawable.record_classify02_a);
			lin_income.setVisibility(View.GONE);
			lv_expend.setVisibility(View.GONE);
			lv_con.setVisibility(View.GONE);
			lv_draw.setVisibility(View.VISIBLE);
			break;

		}

	}

	/**
	 * Builds a display copy of a record in tradeinfo. Each field that contains '|' is replaced by
	 * its second part. Amounts become "RMB：" plus the decoded value with "￥" removed. branchName
	 * becomes the real name from PridaliaAppData rather than the record's own value. Fields
	 * without '|' stay unset. An exception, such as a null field, stops copying at that point and
	 * leaves tradeinfo partly filled.
	 */
	private void praseinfo(TradeDetailInfo _tradeinfo) {
		tradeinfo = new TradeDetailInfo();
		try {
			// Unlike getRightValue, this accepts more than two parts: "a|b|c" splits into 3 and
			// part 1, "b", is kept, whereas getRightValue would return "" for the same text.
			if (_tradeinfo.getAccount().split("\\|").length > 1) {
				tradeinfo.setAccount(_tradeinfo.getAccount().split("\\|")[1]);
			}
			if (_tradeinfo.getAmount().split("\\|").length > 1) {
				tradeinfo.setAmount("RMB："
						+ MoneyEncoder.decodeFormat(_tradeinfo.getAmount()
								.split("\\|")[1]).replace("￥", ""));
			}
			if (_tradeinfo.getBizAmount().split("\\|").length > 1) {
				tradeinfo.setBizAmount("RMB："
						+ MoneyEncoder.decodeFormat(_tradeinfo.getBizAmount()
								.split("\\|")[1]).replace("￥", ""));
			}
			if (_tradeinfo.getBranchId().split("\\|").length > 1) {
				tradeinfo.setBranchId(_tradeinfo.getBranchId().split("\\|")[1]);
			}
			if (_tradeinfo.getBranchName().split("\\|").length > 1) {
				tradeinfo.setBranchName(PridaliaAppData.getInstance(this)
						.getRealName());
			}
			if (_tradeinfo.getFee().split("\\|").length > 1) {
				tradeinfo.setFee(_tradeinfo.getFee().split("\\|")[1]);
			}
			if (_tradeinfo.getLocalDate().split("\\|").length > 1) {
				tradeinfo.setLocalDate(_tradeinfo.getLocalDate().split("\\|")[1]);
			}

			if (_tradeinfo.getLocalLogNo().split("\\|").length > 1) {
				tradeinfo.setLocalLogNo(_tradeinfo.getLocalLogNo().split("\\|")[1]);
			}

			if (_tradeinfo.getLocalTime().split("\\|").length > 1) {
				tradeinfo.setLocalTime(_tradeinfo.getLocalTime().split("\\|")[1]);
			}
			if (_tradeinfo.getMerchantId().split("\\|").length > 1) {
				tradeinfo.setMerchantId(_tradeinfo.getMerchantId().split("\\|")[1]);
			}
			if (_tradeinfo.getOrderId().split("\\|").length > 1) {
				tradeinfo.setOrderId(_tradeinfo.getOrderId().split("\\|")[1]);
			}
			if (_tradeinfo.getPayType().split("\\|").length > 1) {
				tradeinfo.setPayType(_tradeinfo.getPayType().split("\\|")[1]);
			}
			if (_tradeinfo.getSignPic().split("\\|").length > 1) {
				tradeinfo.setSignPic(_tradeinfo.getSignPic().split("\\|")[1]);
			}
			if (_tradeinfo.getStatus().split("\\|").length > 1) {
				tradeinfo.setStatus(_tradeinfo.getStatus().split("\\|")[1]);
			}
			if (_tradeinfo.getTermId().split("\\|").length > 1) {
				tradeinfo.setTermId(_tradeinfo.getTermId().split("\\|")[1]);
			}
			if (_tradeinfo.getTransName().split("\\|").length > 1) {
				tradeinfo.setTransName(_tradeinfo.getTransName().split("\\|")[1]);
			}

			if (_tradeinfo.getMobileno().split("\\|").length > 1) {
				tradeinfo.setMobileno(_tradeinfo.getMobileno().split("\\|")[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String fomatDate(String date) {
		// Parses with DateUtil.StrToDate and reformats with DateUtil.DateToString. The adapters
		// pass the date part and the time part joined with nothing between them.
		return DateUtil.DateToString(DateUtil.StrToDate(date));
	}

	/**
	 * Returns the text after '|' only when the value splits into exactly two parts, otherwise "".
	 * For example, "x|42" gives "42" and "x|42|y" gives "". "x|" also gives "" because split drops
	 * the trailing empty part, and null gives "" too.
	 */
	public String getRightValue(String value) {
		String s = "";
		if (value != null) {
			String[] values = value.split("\\|");
			if (values.length == 2) {
				s = values[1];
			}
		}
		return s;
	}

	// 收入
	class IncomeAdapter extends BaseAdapter {
		/**
		 * Used to inflate rows and look up colours. The adapter reads incomeList from the
		 * enclosing activity on every call, so onPostExecute only has to change the list and call
		 * notifyDataSetChanged.
		 */
		private Context context;

		public IncomeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return incomeList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return incomeList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A recycled row already carries its ViewHolder in its tag, so the TextViews are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.usercenter_details_item, null);
				holder = new ViewHolder();
				holder.tv_explanation = (TextView) convertView
						.findViewById(R.id.tv_shouming);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_explanation.setText(getRightValue((incomeList.get(
					position).getTransName())));
			// Any "￥" in the decoded amount becomes "+" to mark income; the other three adapters
			// put "-" there instead.
			holder.tv_money.setText(MoneyEncoder.decodeFormat(
					getRightValue(incomeList.get(position).getAmount()))
					.replace("￥", "+"));
			holder.tv_money.setTextColor(context.getResources().getColor(
					R.color.income));
			// The date and time parts are concatenated before formatting: parts "D" and "T" reach
			// fomatDate as "DT".
			holder.tv_time.setText(fomatDate(getRightValue(incomeList.get(
					position).getLocalDate())
					+ getRightValue(incomeList.get(position).getLocalTime())));
			holder.tv_state.setText(getRightValue(incomeList.get(position)
					.getPaytag()));
			return convertView;
		}
	}

	// 支出
	class OutAdapter extends BaseAdapter {
		/**
		 * Same row layout and binding as IncomeAdapter, but over expendList, with "-" in place of
		 * "￥" and the expenses colour.
		 */
		private Context context;

		public OutAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return expendList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return expendList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.usercenter_details_item, null);
				holder = new ViewHolder();
				holder.tv_explanation = (TextView) convertView
						.findViewById(R.id.tv_shouming);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_explanation.setText(getRightValue(expendList.get(position)
					.getTransName()));
			holder.tv_money.setText(MoneyEncoder.decodeFormat(
					getRightValue(expendList.get(position).getAmount())).replace("￥", "-"));
			holder.tv_money.setTextColor(context.getResources().getColor(
					R.color.expenses));
			holder.tv_time.setText(fomatDate(getRightValue(expendList.get(
					position).getLocalDate())
					+ getRightValue(expendList.get(position).getLocalTime())));
			holder.tv_state.setText(getRightValue(expendList.get(position)
					.getPaytag()));
			return convertView;
		}
	}

	// 便民
	class ConAdapter extends BaseAdapter {
		/**
		 * Binds conList in the same way, with "-" in place of "￥" and the con colour.
		 */
		private Context context;

		public ConAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return conList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.usercenter_details_item, null);
				holder = new ViewHolder();
				holder.tv_explanation = (TextView) convertView
						.findViewById(R.id.tv_shouming);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_explanation.setText(getRightValue(conList.get(position)
					.getTransName()));
			holder.tv_money.setText(MoneyEncoder.decodeFormat(
					getRightValue(conList.get(position).getAmount())).replace("￥", "-"));
			holder.tv_money.setTextColor(context.getResources().getColor(
					R.color.con));
			holder.tv_time.setText(fomatDate(getRightValue(conList.get(position)
					.getLocalDate())
					+ getRightValue(conList.get(position).getLocalTime())));
			holder.tv_state.setText(getRightValue(conList.get(position)
					.getPaytag()));
			return convertView;
		}
	}

	// 提现
	class DrawAdapter extends BaseAdapter {
		/**
		 * Binds drawList in the same way, with "-" in place of "￥" and the draw colour.
		 */
		private Context context;

		public DrawAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return drawList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return drawList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.usercenter_details_item, null);
				holder = new ViewHolder();
				holder.tv_explanation = (TextView) convertView
						.findViewById(R.id.tv_shouming);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_explanation.setText(getRightValue(drawList.get(position)
					.getTransName()));
			holder.tv_money.setText(MoneyEncoder.decodeFormat(
					getRightValue(drawList.get(position).getAmount())).replace("￥", "-"));
			holder.tv_money.setTextColor(context.getResources().getColor(
					R.color.draw));
			holder.tv_time.setText(fomatDate(getRightValue(drawList.get(position)
					.getLocalDate())
					+ getRightValue(drawList.get(position).getLocalTime())));
			holder.tv_state.setText(getRightValue(drawList.get(position)
					.getPaytag()));
			return convertView;
		}
	}

	/**
	 * Holds the four TextViews of one usercenter_details_item row; it is stored in the row's tag
	 * for reuse.
	 */
	class ViewHolder {
		TextView tv_explanation;
		TextView tv_time;
		TextView tv_money;
		TextView tv_state;
	}
}
