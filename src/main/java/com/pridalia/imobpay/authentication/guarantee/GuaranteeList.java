/*
 * Shows guarantee records in three tabbed pull-to-refresh lists, "income", "expend" and "con",
 * sent to the server as flag 1, 2 and 3. Each tab has its own LinkedList, adapter, page offset and
 * last-page flag. Every load is a GetDetailTask: it snapshots the selected tab and refresh mode,
 * runs getDetailList in the background to send GetGuarantorList.Req through doRequest and parse
 * the JSON reply, then merges the rows into that tab's list on the UI thread. A pull from the
 * start resets the offset and replaces the rows; any other load appends the next offset step of
 * 10. The income tab loads on creation, the other two on their first selection.
 */
package com.pridalia.imobpay.authentication.guarantee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.GuaranteeDetailInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.Guarantee_Refuse_Dialog;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshListView;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>卡光宝
 * 功能：交易明细
 * 所用到的接口：GetGuarantorList.Req</pre>
 * */
public class GuaranteeList extends BaseActivity implements OnClickListener,CardpwdListener{
	
	PullToRefreshListView lv_expend, lv_income,lv_con;
	/** 选择交易明细部分 */
	Button bt_income, bt_expend,bt_con;
	/**
	 * Shows the income total read from the reply's allcount field.
	 */
	TextView tv_value;
	/** 标记刷新的方式*/
	private Mode CurrentMode = Mode.BOTH;
	/**
	 * Names the selected tab. Each new GetDetailTask copies it, and only "income", "expend" and
	 * "con" are handled.
	 */
	String btnflag = "income";
	/**交易明细数据集合 */
	LinkedList<GuaranteeDetailInfo> incomeList = new LinkedList<GuaranteeDetailInfo>();
	/**
	 * Each tab keeps its rows in its own list, read directly by its adapter. A list grows by
	 * appended pages and is cleared only by a pull from start that returned rows.
	 */
	LinkedList<GuaranteeDetailInfo> expendList = new LinkedList<GuaranteeDetailInfo>();
	LinkedList<GuaranteeDetailInfo> conList = new LinkedList<GuaranteeDetailInfo>();
	IncomeAdapter incomeAdapter = new IncomeAdapter(this);
	OutAdapter outAdapter = new OutAdapter(this);
	ConAdapter conAdapter = new ConAdapter(this);
	Intent intent;
	/**是否最后一次加载收入，支出 */
	String isIncomeLast = "0", isExpendLast = "0",isConLast = "0";
	/**收入总数, */
	String sumAmount;
	/**
	 * One-based request offsets, one per tab, advanced by 10 per request and reset to 1 by a pull
	 * from start.
	 */
	int Incomeset = 1, Expendset = 1,Conset = 1;
	
	/**
	 * 标记是否是第1次进入支出部分
	 */
	private boolean isfirstclickexpend = true;
	/**
	 * Like isfirstclickexpend, guards the one-time first load of the con tab.
	 */
	private boolean isfirstclickcon = true;
	
	Guarantee_Refuse_Dialog refuseDialog;
	/** QtPay协议参数 */
	Param qtpayflag, qtpayoffset;
	/** 获取返回结果值 */
	private GuaranteeDetailInfo tradeinfo;
	/**
	 * Carries the latest reply body from doRequest's listener to the parser; empty means no usable
	 * data.
	 */
	String jsondata="";
	
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 1;
	static final int MENU_DISABLE_SCROLL = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run first, because every later step here uses the list views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guarantee_list);
		initView();
		// 第一步
		lv_expend.setVisibility(View.GONE);
		lv_expend.setRefreshing(false);
		lv_expend.setMode(Mode.BOTH);

		// 第二步
		initQtPatParams();
		// The Param objects are created just above, before this task reads them. The task captures
		// btnflag "income" and CurrentMode BOTH, so it is not a pull from start and simply appends
		// the first page at offset 1.
		new GetDetailTask().execute();
		lv_income.setRefreshing(false);
		lv_income.setMode(Mode.BOTH);

		// 第三步
		lv_con.setVisibility(View.GONE);
		lv_con.setRefreshing(false);
		lv_con.setMode(Mode.BOTH);
		
		// Each init*ListView call attaches its list's adapter and a refresh listener that starts a
		// new GetDetailTask.
		initInListView();
		initexpendListView();
		initconListView();
	}
	/**
	 * Looks up the three lists, three tab buttons and the total label, and routes tab clicks to
	 * onClick. Also builds the refusal dialog once, with this activity as its CardpwdListener.
	 */
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.transaction_details));
		lv_expend = (PullToRefreshListView) findViewById(R.id.lv_expend);
		lv_income = (PullToRefreshListView) findViewById(R.id.lv_income);
		lv_con = (PullToRefreshListView) findViewById(R.id.lv_con);
		bt_income = (Button) findViewById(R.id.bt_income);
		bt_expend = (Button) findViewById(R.id.bt_expend);
		bt_con=(Button) findViewById(R.id.bt_con);
		tv_value=(TextView) findViewById(R.id.tv_value);
		bt_income.setOnClickListener(this);
		bt_expend.setOnClickListener(this);
		bt_con.setOnClickListener(this);
		refuseDialog = new Guarantee_Refuse_Dialog(this, R.style.mydialog, this);
		refuseDialog.setCanceledOnTouchOutside(false);
	}
	/**收入部分的列表*/
	public void initInListView(){
		// Set a listener to be invoked when the list should be refreshed.
		lv_income.setOnRefreshListener(new OnRefreshListener<ListView>() {

			// CurrentMode is stored before the task is created, because GetDetailTask reads it in
			// its field initializer. The task fills whichever tab btnflag names, which is the
			// visible list.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDetailTask().execute();
			}
		});

		// Add an end-of-list listener
		lv_income.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			public void onLastItemVisible() {
			}
		});
		ListView lv = lv_income.getRefreshableView();
		/* 默认适配器填充数据 */
		lv.setAdapter(incomeAdapter);
		lv.setDividerHeight(0);
	}
	/**支出部分的列表*/
	public void initexpendListView(){
		// Set a listener to be invoked when the list should be refreshed.
		lv_expend.setOnRefreshListener(new OnRefreshListener<ListView>() {

			// Same flow as the income listener; the shared CurrentMode field holds the direction
			// of whichever list refreshed last.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDetailTask().execute();
			}
		});

		// Add an end-of-list listener
		lv_expend.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			public void onLastItemVisible() {
			}
		});
		ListView lv_out = lv_expend.getRefreshableView();
		/* 默认适配器填充数据 */
		lv_out.setAdapter(outAdapter);
		lv_out.setDividerHeight(0);
	}
	/**便民部分的列表*/
	public void initconListView(){
		// Set a listener to be invoked when the list should be refreshed.
		lv_con.setOnRefreshListener(new OnRefreshListener<ListView>() {

			// Same flow as the other two lists; the page loaded depends only on btnflag and
			// CurrentMode.
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDetailTask().execute();
			}
		});

		// Add an end-of-list listener
		lv_con.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			public void onLastItemVisible() {
			}
		});
		ListView lv_out = lv_con.getRefreshableView();
		/* 默认适配器填充数据 */
		lv_out.setAdapter(conAdapter);
		lv_out.setDividerHeight(0);
	}
	
	/**
	 * Creates the Param objects reused by every getDetailJsonData call; they must exist before the
	 * first GetDetailTask runs.
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag");
		qtpayoffset = new Param("offset");
		isNeedThread = false;
	}
	
	/**获取交易明细的json数据 */
	public void getDetailJsonData(String flag){
		pridaliaApplication.setValue("GetGuarantorList.Req");
		// Sets the tab flag and current offset, then advances that tab's offset by 10 before any
		// reply arrives. For example, Incomeset 1 sends offset "1" and becomes 11, so the next
		// income load sends "11".
		if ("income".equals(flag)) {
			qtpayflag.setValue("1");
			qtpayoffset.setValue(Incomeset + "");
			Incomeset = Incomeset + 10;
		} else if ("expend".equals(flag)) {
			qtpayflag.setValue("2");
			qtpayoffset.setValue(Expendset + "");
			Expendset = Expendset + 10;
		} else if ("con".equals(flag)) {
			qtpayflag.setValue("3");
			qtpayoffset.setValue(Conset + "");
			Conset = Conset + 10;
		}
		// The same Param objects are added to the inherited request lists on each call.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(qtpayoffset);
		// The listener passes the reply body to getDetailList through the jsondata field.
		// getDetailList parses that field right after this method returns, so it sees only what
		// the listener had written by then.
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Only response code "0000" keeps the data. Any other code shows the server's
				// description and clears jsondata, so getDetailList returns null.
				if (pridaliaResult != null && pridaliaResult.getRespCode().equals("0000")) {
					jsondata = pridaliaResult.getData();
				} else {
					LOG.showToast(GuaranteeList.this, pridaliaResult.getRespDesc());
					jsondata="";
				}
			}
			@Override
			public void onTradeFailed() {
				// On failure the raw data is still stored, and getDetailList attempts to parse it.
				jsondata = pridaliaResult.getData();
			}
			@Override
			public void onLoginAnomaly() {
			}
			@Override
			public void onOtherState() {
				// Other states also store the raw data for parsing.
				jsondata = pridaliaResult.getData();
			}
		});
	}
	
	/**处理后返回的json数据*/
	public LinkedList<GuaranteeDetailInfo> getDetailList(String flag) {
		// Returns null, never an empty list, when there is no reply, the reply fails to parse, or
		// resultBean is empty. Otherwise it returns one GuaranteeDetailInfo per array element, in
		// array order.
		getDetailJsonData(flag);
		if (jsondata != null && jsondata.length() > 0) {
			LinkedList<GuaranteeDetailInfo> mTradeList = null;
			try {
				/** 得到jsontObject 对象 */
				JSONObject jsonobj = new JSONObject(jsondata);
				/** 是否最后一次取数 */
				if ("income".equals(flag)) {
					// An isLast of "1" marks the final page. doInBackground then skips requests
					// for this tab until a pull from start resets the flag to "0".
					isIncomeLast = jsonobj.getJSONObject("summary").getString("isLast");
					// allcount is read only for the income tab and is later shown in tv_value.
					sumAmount=jsonobj.getString("allcount");
					LogUtil.printInfo("sumAmount==="+sumAmount);
				} else if ("expend".equals(flag))
					isExpendLast = jsonobj.getJSONObject("summary").getString("isLast");
				else if ("con".equals(flag))
					isConLast = jsonobj.getJSONObject("summary").getString("isLast");
				
				/** 交易数组 */
				JSONArray detailsArray = jsonobj.getJSONArray("resultBean");
				mTradeList = new LinkedList<GuaranteeDetailInfo>();

				// Fields are copied one by one from each element. localDate and localTime stay
				// separate and are joined only for display.
				for (int i = 0; i < detailsArray.length(); i++) {
					
					/** 交易对象 */
					GuaranteeDetailInfo mTrade = new GuaranteeDetailInfo();
					// 担保状态
					mTrade.setGuarantorStatus(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "guarantorStatus"));
					// 用户商户号
					mTrade.setUserCustomerid(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "userCustomerid"));
					// 担保人商户号
					mTrade.setGuarantorCustomerid(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "guarantorCustomerid"));
					// 用户手机号
					mTrade.setUserMobileno(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "userMobileno"));
					// 用户姓名
					mTrade.setUserName(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "userName"));
					// 本地时间
					mTrade.setLocalTime(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "localTime"));
					// 用户身份证号
					mTrade.setUserPid(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "userPid"));
					// 本地日期
					mTrade.setLocalDate(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "localDate"));
					// 通道商户名称
					mTrade.setBranchName(JsonUtils.getValueFromJSONObject(detailsArray.getJSONObject(i), "branchName"));
					mTradeList.add(mTrade);
				}
				if (mTradeList != null && mTradeList.size() != 0) {
					return mTradeList;
				} else {
					return null;
				}
			} catch (JSONException e) {
				// A malformed reply is logged and falls through to return null, which the task
				// reports as no more data.
				e.printStackTrace();
			} finally{
				// Clearing jsondata on every exit path keeps a stale reply from being parsed by
				// the next call.
				jsondata="";
			}
		}
		return null;
	}
	/**
	 * 回调
	 */
	@Override
	public void onClick(View v) {
		// Each tab button sets btnflag, restyles all three buttons and shows only the matching
		// list. btnflag decides which list every later GetDetailTask fills.
		Resources res = getResources();
		switch (v.getId()) {
			// A click with id iv_left closes the activity.
			case R.id.iv_left:
				finish();
				break;
			// The income tab fetches nothing here, because onCreate already loaded its first page.
			case R.id.bt_income: {
				btnflag = "income";
				bt_income.setTextColor(res.getColor(R.color.white));
				bt_income.setBackgroundResource(R.drawable.record_classify01_a);
				bt_expend.setTextColor(res.getColor(R.color.text_b));
				bt_expend.setBackgroundResource(R.drawable.record_classify02);
				bt_con.setTextColor(res.getColor(R.color.text_b));
				bt_con.setBackgroundResource(R.drawable.record_classify04);
				lv_expend.setVisibility(View.GONE);
				lv_income.setVisibility(View.VISIBLE);
				lv_con.setVisibility(View.GONE);
	
				}
				break;
			case R.id.bt_expend: {
				btnflag = "expend";
				/** 判断是否是第一次点击支出部分*/
				if (isfirstclickexpend) {
					// The flag is cleared so the expend tab fetches its first page only once;
					// later visits show the rows already held in expendList.
					isfirstclickexpend = false;
					// btnflag is set above, before this task is built, so the task captures
					// "expend".
					new GetDetailTask().execute();
				}
	
				bt_income.setTextColor(res.getColor(R.color.text_b));
				bt_income.setBackgroundResource(R.drawable.record_classify01);
				bt_expend.setTextColor(res.getColor(R.color.white));
				bt_expend.setBackgroundResource(R.drawable.record_classify02_a);
				bt_con.setTextColor(res.getColor(R.color.text_b));
				bt_con.setBackgroundResource(R.drawable.record_classify04);
				lv_income.setVisibility(View.GONE);
				lv_expend.setVisibility(View.VISIBLE);
				lv_con.setVisibility(View.GONE);
	
				}
				break;
			case R.id.bt_con:
				btnflag = "con";
				/** 判断是否是第一次点击便民部分 */
				if (isfirstclickcon) {
					// Same one-time first load as the expend tab, but for conList.
					isfirstclickcon = false;
					// Runs after btnflag becomes "con", since the task reads btnflag when it is
					// constructed.
					new GetDetailTask().execute();
				}
				bt_income.setTextColor(res.getColor(R.color.text_b));
				bt_income.setBackgroundResource(R.drawable.record_classify01);
				bt_expend.setTextColor(res.getColor(R.color.text_b));
				bt_expend.setBackgroundResource(R.drawable.record_classify02);
				bt_con.setTextColor(res.getColor(R.color.white));
				bt_con.setBackgroundResource(R.drawable.record_classify04_a);
				lv_income.setVisibility(View.GONE);
				lv_expend.setVisibility(View.GONE);
				lv_con.setVisibility(View.VISIBLE);
				break;
	
	
			default:
	
				break;
		}
	}
	
	/**
	 * Income rows come straight from incomeList, so that list may change only on the UI thread,
	 * followed by notifyDataSetChanged, as onPostExecute does.
	 */
	class IncomeAdapter extends BaseAdapter {
		private Context context;

		public IncomeAdapter(Context context) {
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {

			return incomeList.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {

			return incomeList.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int arg0) {

			// The row position doubles as the item id.
			return arg0;
		}

		public View getView(final int index, View view, ViewGroup parent) {

			ViewHolder holder;
			// Rows are inflated once and their child views cached in a ViewHolder tag. Recycled
			// rows reuse the holder, so every field below is set on each call to overwrite the
			// previous row's values.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.guarantee_details_item, null);
				holder = new ViewHolder();
				holder.name=(TextView) view.findViewById(R.id.name);
				holder.phone=(TextView) view.findViewById(R.id.phone);
				holder.time=(TextView) view.findViewById(R.id.time);
				holder.idnum=(TextView) view.findViewById(R.id.idnum);
				holder.appid=(TextView) view.findViewById(R.id.appid);
				holder.status=(TextView) view.findViewById(R.id.status);
				holder.btn_agree=(Button) view.findViewById(R.id.btn_agree);
				holder.btn_refues=(Button) view.findViewById(R.id.btn_refues);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(incomeList.get(index).getUserName());
			holder.phone.setText(incomeList.get(index).getUserMobileno());
			// Date and time are joined, date first, before formatting, so fomatDate receives them
			// as one string.
			holder.time.setText(fomatDate(incomeList.get(index).getLocalDate()+incomeList.get(index).getLocalTime()));
			holder.idnum.setText(incomeList.get(index).getUserPid());
			holder.appid.setText(incomeList.get(index).getBranchName());
			// Income rows hide the status text and keep the agree and refuse buttons shown.
			holder.status.setVisibility(View.GONE);
			holder.btn_agree.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			holder.btn_refues.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}

	}

	/**
	 * Same row layout and holder pattern as IncomeAdapter, reading expendList.
	 */
	class OutAdapter extends BaseAdapter {
		private Context context;

		public OutAdapter(Context context) {
			this.context = context;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {

			return expendList.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {

			return expendList.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		public View getView(final int index, View view, ViewGroup parent) {

			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.guarantee_details_item, null);
				holder = new ViewHolder();
				holder.name=(TextView) view.findViewById(R.id.name);
				holder.phone=(TextView) view.findViewById(R.id.phone);
				holder.time=(TextView) view.findViewById(R.id.time);
				holder.idnum=(TextView) view.findViewById(R.id.idnum);
				holder.appid=(TextView) view.findViewById(R.id.appid);
				holder.status=(TextView) view.findViewById(R.id.status);
				holder.btn_agree=(Button) view.findViewById(R.id.btn_agree);
				holder.btn_refues=(Button) view.findViewById(R.id.btn_refues);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(expendList.get(index).getUserName());
			holder.phone.setText(expendList.get(index).getUserMobileno());
			holder.time.setText(fomatDate(expendList.get(index).getLocalDate()+expendList.get(index).getLocalTime()));
			holder.idnum.setText(expendList.get(index).getUserPid());
			holder.appid.setText(expendList.get(index).getBranchName());
			// Expend rows show a fixed guaranteed status and hide both action buttons.
			holder.status.setText("已担保");
			holder.btn_agree.setVisibility(View.GONE);
			holder.btn_refues.setVisibility(View.GONE);
			return view;
		}
	}
	
	/**
	 * Renders conList with the same layout, a fixed refused status and no action buttons.
	 */
	class ConAdapter extends BaseAdapter {
		private Context context;

		public ConAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return conList.size();
		}

		@Override
		public Object getItem(int position) {
			return conList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int index, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.guarantee_details_item, null);
				holder = new ViewHolder();
				holder.name=(TextView) view.findViewById(R.id.name);
				holder.phone=(TextView) view.findViewById(R.id.phone);
				holder.time=(TextView) view.findViewById(R.id.time);
				holder.idnum=(TextView) view.findViewById(R.id.idnum);
				holder.appid=(TextView) view.findViewById(R.id.appid);
				holder.status=(TextView) view.findViewById(R.id.status);
				holder.btn_agree=(Button) view.findViewById(R.id.btn_agree);
				holder.btn_refues=(Button) view.findViewById(R.id.btn_refues);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.name.setText(conList.get(index).getUserName());
			holder.phone.setText(conList.get(index).getUserMobileno());
			holder.time.setText(fomatDate(conList.get(index).getLocalDate()+conList.get(index).getLocalTime()));
			holder.idnum.setText(conList.get(index).getUserPid());
			holder.appid.setText(conList.get(index).getBranchName());
			holder.status.setText("已拒绝");
			holder.btn_agree.setVisibility(View.GONE);
			holder.btn_refues.setVisibility(View.GONE);
			return view;
		}
	}
	/** 
	 * 异步获取交易明细简要
	 * */
	private class GetDetailTask extends AsyncTask<Void, Void, LinkedList<GuaranteeDetailInfo>> {
		/**
		 * Both fields are fixed when the task is constructed. A tab switch, or another list's
		 * refresh, while the task runs does not change which list it fills or whether it resets.
		 */
		private final String flag = btnflag;
		/**
		 * Only an explicit PULL_FROM_START counts. The initial Mode.BOTH and pulls from the end
		 * give false, so those loads append.
		 */
		private final boolean fromStart = CurrentMode.compareTo(Mode.PULL_FROM_START) == 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A pull from start rewinds the tab's offset to 1 and clears its last-page flag before
			// the request; for example, Expendset 31 goes back to 1.
			if (fromStart) {
				if ("income".equals(flag)) {
					Incomeset = 1;
					isIncomeLast = "0";
				} else if ("expend".equals(flag)) {
					Expendset = 1;
					isExpendLast = "0";
				} else if ("con".equals(flag)) {
					Conset = 1;
					isConLast = "0";
				}
			}
			// The progress dialog is created once and reused by later tasks.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(GuaranteeList.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.loading));
			}
			progressDialog.show();
		}

		@Override
		protected LinkedList<GuaranteeDetailInfo> doInBackground(Void... params) {
			LinkedList<GuaranteeDetailInfo> list = null;
			// A tab whose last-page flag is "1" sends no request and returns null, which
			// onPostExecute reports as no more data. Any exception also yields null.
			try {
				// 获取更多数据
				/**判断是否是收入，支出的最后一条记录是哪一条... */
				if (!"1".equals(isIncomeLast) && "income".equals(flag))
					list = getDetailList(flag);
				else if (!"1".equals(isExpendLast) && "expend".equals(flag))
					list = getDetailList(flag);
				else if (!"1".equals(isConLast) && "con".equals(flag)) {
					list = getDetailList(flag);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return list;
		}

		@Override
		protected void onPostExecute(LinkedList<GuaranteeDetailInfo> result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// Old rows are cleared only when a pull from start actually returned rows, so an empty
			// or failed refresh keeps what is shown.
			if (fromStart && result != null && result.size() > 0) {
				LOG.showLog("下拉新增数据");
				if ("income".equals(flag)) {
					incomeList.clear();
				} else if ("expend".equals(flag)) {
					expendList.clear();
				} else if ("con".equals(flag)) {
					conList.clear();
				}
			}
			// 把新取到的数据追加到当前列表
			if (result != null && result.size() > 0) {
				// New rows are appended to the end of the captured tab's list.
				if ("income".equals(flag)) {
					incomeList.addAll(result);
				} else if ("expend".equals(flag)) {
					expendList.addAll(result);
				} else if ("con".equals(flag)) {
					conList.addAll(result);
				}
				LOG.showLog(" 收入总数量 =" + incomeList.size());
				LOG.showLog(" 支出总数量 =" + expendList.size());
				LOG.showLog(" 便民总数量 =" + conList.size());
			} else
				LOG.showToast(GuaranteeList.this, "没有更多数据了！");

			LOG.showLog("上拉新增数据");
			
			// The adapter is notified and the refresh indicator stopped even when nothing was
			// added. The income tab also shows the last allcount read.
			if ("income".equals(flag) ) {
				tv_value.setText(sumAmount);
				incomeAdapter.notifyDataSetChanged();
				lv_income.onRefreshComplete();
			} else if ("expend".equals(flag)) {
				outAdapter.notifyDataSetChanged();
				lv_expend.onRefreshComplete();
			} else if ("con".equals(flag)) {
				conAdapter.notifyDataSetChanged();
				lv_con.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	/***
	 * 抽取holder,获取控件组
	 */
	class ViewHolder {
		/**
		 * Cached child views of guarantee_details_item, filled once per inflated row.
		 */
		TextView name;
		TextView phone;
		TextView time;
		TextView idnum;
		TextView appid;
		TextView status;
		Button btn_agree;
		Button btn_refues;
	}

	//改变时间格式
	public static String fomatDate(String date)
	{
		// Parses the string, then reformats it through DateUtil; the accepted input and the output
		// pattern are defined there.
		return DateUtil.DateToString(DateUtil.StrToDate(date));
	}
	/**
	 * Required by CardpwdListener; the body is empty, so the received value is not used.
	 */
	@Override
	public void getcardpwd(String cardpwd) {
		
	}


}
