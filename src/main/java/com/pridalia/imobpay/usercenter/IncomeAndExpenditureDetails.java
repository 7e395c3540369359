/*
 * Shows income and expenditure records in two pull-to-refresh lists, with one visible at a time
 * and two buttons to switch between them. Each load runs GetDetailTask, whose background step
 * calls getDetailList, which calls getDetailJsonData to send a request for the active tab with a
 * paging offset and then parses the JSON reply into TradeDetailInfo records. On the main thread
 * the task merges that page into incomeList or expendList and refreshes the matching adapter. The
 * isIncome flag picks the request name and offset counter, CurrentMode decides whether a load
 * replaces or appends, and jsondata carries the reply from the request callback to the parser.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.pridalia.imobpay.convenience.SignRequisitions;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.Mode;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshListView;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支明细
 */
public class IncomeAndExpenditureDetails extends BaseActivity implements
		OnClickListener {

	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 1;
	static final int MENU_DISABLE_SCROLL = 3;

	PullToRefreshListView lv_income, lv_expend;

	/**
	 * Direction of the last pull, shared by both lists: PULL_FROM_START makes the next finished
	 * load replace its list, and any other mode appends. It starts as BOTH, so the first load
	 * appends into an empty list.
	 */
	private Mode CurrentMode = Mode.BOTH;

	Button bt_income, bt_expend;

	Intent intent;

	Param pridaliaOffset;

	/**
	 * Active tab, read live by getDetailJsonData and getDetailList to choose the request name, the
	 * offset counter and which isLast field to fill.
	 */
	boolean isIncome = true;
	LinkedList<TradeDetailInfo> incomeList = new LinkedList<TradeDetailInfo>();
	LinkedList<TradeDetailInfo> expendList = new LinkedList<TradeDetailInfo>();
	/**
	 * Page from the latest background fetch: doInBackground returns it, and the append branch of
	 * onPostExecute reads it and then clears it.
	 */
	LinkedList<TradeDetailInfo> templist = new LinkedList<TradeDetailInfo>();

	IncomeAdapter incomeAdapter = new IncomeAdapter(this);
	OutAdapter outAdapter = new OutAdapter(this);

	/**
	 * Each holds the summary "isLast" string of the most recent parsed reply for its tab, "0"
	 * until a reply arrives.
	 */
	String isIncomeLast = "0";
	String isExpendLast = "0";

	/**
	 * Offset to send with the next request per tab. Each request sends the current value and then
	 * adds 10, so loads ask for 0, 10, 20 and so on.
	 */
	private int offsetIncome = 0;
	private int offsetExpend = 0;
	/**
	 * Lets the first tap on the expenditure button trigger that list's first fetch instead of
	 * fetching it in onCreate.
	 */
	private boolean isfirstclickexpend = true;

	/**
	 * Reply body written by the request callback and parsed by getDetailList, which resets it
	 * afterwards; an empty value means there is nothing to parse.
	 */
	String jsondata = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.usercenter_paymentdetails);
		initView();

		lv_expend.setVisibility(View.GONE);

		lv_expend.setRefreshing(false);
		lv_expend.setMode(Mode.BOTH);
		// Must run before the first GetDetailTask because it creates pridaliaOffset, which
		// getDetailJsonData writes into.
		initQtPatParams();
		// Loads the first income page, since isIncome starts true. CurrentMode is still BOTH, so
		// the page is appended to the empty incomeList. The adapters and listeners set below are
		// attached before results arrive, because onPostExecute runs on the main thread after
		// onCreate returns.
		new GetDetailTask().execute();
		lv_income.setRefreshing(false);
		lv_income.setMode(Mode.BOTH);
		initInListView();
		initexpendListView();

	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.transaction_details));

		lv_expend = (PullToRefreshListView) findViewById(R.id.lv_expend);
		lv_income = (PullToRefreshListView) findViewById(R.id.lv_income);
		bt_income = (Button) findViewById(R.id.bt_income);
		bt_expend = (Button) findViewById(R.id.bt_expend);

		bt_income.setOnClickListener(IncomeAndExpenditureDetails.this);
		bt_expend.setOnClickListener(IncomeAndExpenditureDetails.this);

	}

	/**
	 * Wires the income list: pulling starts a GetDetailTask, and tapping a row opens
	 * SignRequisitions with a cleaned copy of the record.
	 */
	public void initInListView() {
		lv_income
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);

						CurrentMode = refreshView.getCurrentMode();
						// A pull from the start resets the offset so the reload asks for offset 0
						// and then replaces the list. A pull from the end keeps the offset, for
						// example 20 after two pages, so the next page is appended.
						if (CurrentMode.compareTo(Mode.PULL_FROM_START) == 0) {
							offsetIncome = 0;
						}

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						new GetDetailTask().execute();
					}
				});

		lv_income
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}

				});

		ListView actualListView = lv_income.getRefreshableView();
		actualListView.setAdapter(incomeAdapter);
		actualListView.setDividerHeight(0);

		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is reduced by one before indexing incomeList, so position 1
				// opens the record at index 0. praseinfo fills tradeinfo, which is then sent with
				// fromtype 2.
				praseinfo(incomeList.get(arg2 - 1));
				Intent intent = new Intent(IncomeAndExpenditureDetails.this,
						SignRequisitions.class);
				intent.putExtra("detailInfo", tradeinfo);
				intent.putExtra("fromtype", 2);
				startActivity(intent);

			}

		});
	}

	/**
	 * Same wiring for the expenditure list, except that a tap sends the unmodified record to
	 * TransactionDetails with fromtype 1.
	 */
	public void initexpendListView() {

		lv_expend
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);

						CurrentMode = refreshView.getCurrentMode();
						if (CurrentMode.compareTo(Mode.PULL_FROM_START) == 0) {
							offsetExpend = 0;
						}

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						new GetDetailTask().execute();
					}
				});

		lv_expend
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}

				});

		ListView actualListView = lv_expend.getRefreshableView();
		actualListView.setAdapter(outAdapter);
		actualListView.setDividerHeight(0);

		actualListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(IncomeAndExpenditureDetails.this,
						TransactionDetails.class);
				intent.putExtra("detailInfo", expendList.get(arg2 - 1));
				intent.putExtra("fromtype", 1);
				startActivity(intent);
			}

		});
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaOffset = new Param("offset");
		isNeedThread = false;
	}

	/**
	 * Builds one request for the active tab and stores the reply in jsondata. getDetailList reads
	 * jsondata as soon as this returns, so it only sees data if the success callback has already
	 * run.
	 */
	public void getDetailJsonData() {

		if (isIncome) {
			pridaliaApplication = new Param("application", "GetJFPalDetail2In.Req");
			pridaliaOffset.setValue(offsetIncome + "");
			// The offset advances before the reply is known; getDetailList takes it back by 10
			// only when the reply fails to parse.
			offsetIncome += 10;

		} else {
			pridaliaApplication = new Param("application",
					"GetJFPalDetail2Out.Req");
			pridaliaOffset.setValue(offsetExpend + "");
			offsetExpend += 10;
		}

		// Appends the request name and offset to the inherited parameter lists before doRequest
		// sends them.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaOffset);

		LOG.showLog("offsetIncome = " + offsetIncome);
		LOG.showLog("offsetExpend = " + offsetExpend);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// A response code of "0000" keeps the data. Any other code shows its description
				// as a toast and empties jsondata, so getDetailList returns null.
				if (pridaliaResult != null
						&& pridaliaResult.getRespCode().equals("0000")) {
					jsondata = pridaliaResult.getData();
				} else {
					LOG.showToast(IncomeAndExpenditureDetails.this,
							pridaliaResult.getRespDesc());
					jsondata = "";
				}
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

	/**
	 * 类说明 :加载进度条
	 */
	private class GetDetailTask extends
			AsyncTask<Void, Void, LinkedList<TradeDetailInfo>> {

		/**
		 * Tab captured when the task is created, so onPostExecute updates the list that was active
		 * at that moment even if the user switches tabs meanwhile.
		 */
		private final boolean income = isIncome;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// One dialog is created lazily and reused for every load.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(
						IncomeAndExpenditureDetails.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(
						R.string.loading));

			}
			progressDialog.show();
		}

		@Override
		protected LinkedList<TradeDetailInfo> doInBackground(Void... arg0) {
			try {
				templist = null;
				// Both branches call getDetailList, which chooses the tab from the live isIncome.
				// Any exception is printed, and the task then returns whatever templist holds,
				// possibly null.
				if (isIncome) {
					templist = getDetailList();
				} else {
					templist = getDetailList();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return templist;
		}

		@Override
		protected void onPostExecute(LinkedList<TradeDetailInfo> result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Pull-down replaces the list only when the page is non-empty, so an empty or failed
			// reload leaves the old rows on screen.
			if (CurrentMode.compareTo(Mode.PULL_FROM_START) == 0) {
				// 下拉
				if (result != null && result.size() > 0) {
					if (income) {
						incomeList.clear();
						incomeList.addAll(result);
					} else {
						expendList.clear();
						expendList.addAll(result);
					}
				}
				LOG.showLog("下拉新增数据");
			} else {
				// 上拉
				if (templist != null && templist.size() > 0) {
					if (income) {
						incomeList.addAll(templist);
						templist = null;

					} else {
						expendList.addAll(templist);
						templist = null;

					}
					LOG.showLog(" 收入总数量 =" + incomeList.size());
					LOG.showLog(" 支出总数量 =" + expendList.size());

				} else {
					LOG.showToast(IncomeAndExpenditureDetails.this, "没有更多数据了！");
				}
				LOG.showLog("上拉新增数据");
			}

			// Call onRefreshComplete when the list has been refreshed.
			if (income) {
				incomeAdapter.notifyDataSetChanged();
				lv_income.onRefreshComplete();
			} else {
				outAdapter.notifyDataSetChanged();
				lv_expend.onRefreshComplete();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Fetches and parses one page. It returns a new list of records, or null when the reply is
	 * empty, has no records or fails to parse.
	 */
	public LinkedList<TradeDetailInfo> getDetailList() {

		getDetailJsonData();

		if (jsondata != null && jsondata.length() > 0) {

			try {

				JSONObject jsonObj = new JSONObject(jsondata);
				// Records the summary "isLast" flag for the active tab; a reply missing "summary"
				// or "isLast" throws JSONException and drops the whole page.
				if (isIncome) {
					isIncomeLast = jsonObj.getJSONObject("summary").getString(
							"isLast");
				} else {
					isExpendLast = jsonObj.getJSONObject("summary").getString(
							"isLast");
				}

				JSONArray detailsArray = jsonObj.getJSONArray("resultBean");
				LinkedList<TradeDetailInfo> list = new LinkedList<TradeDetailInfo>();
				TradeDetailInfo detailinfo;
				for (int i = 0; i < detailsArray.length(); i++) {

					detailinfo = new TradeDetailInfo();

					// Each field is stored as the raw server string, which the adapters and
					// praseinfo later split on "|".
					detailinfo.setStatus(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "status"));
					detailinfo.setSignPic(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "signPic"));
					detailinfo.setLocalDate(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "localDate"));
					detailinfo.setTermId(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "termId"));
					detailinfo.setLocalLogNo(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "localLogNo"));
					detailinfo.setFee(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "fee"));
					detailinfo.setAmount(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "amount"));
					detailinfo.setBizAmount(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "bizAmount"));
					detailinfo.setBranchId(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "branchId"));
					detailinfo.setPayType(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "payType"));
					detailinfo.setAccount(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "account"));
					detailinfo.setAccount2(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "account2"));
					detailinfo.setMerchantId(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "merchantId"));
					detailinfo.setLocalTime(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "localTime"));
					detailinfo.setOrderId(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "orderId"));
					detailinfo.setTransName(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "transName"));
					detailinfo.setBranchName(JsonUtils.getValueFromJSONObject(
							detailsArray.getJSONObject(i), "branchName"));

					list.add(detailinfo);
				}

				// An empty "resultBean" array falls through to return null, which onPostExecute
				// treats as no data.
				if (list != null && list.size() != 0) {
					return list;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Undoes the advance made in getDetailJsonData so the same offset is requested
				// again, for example back from 30 to 20.
				if (isIncome) {
					offsetIncome -= 10;
				} else {
					offsetExpend -= 10;
				}

			} finally {
				// Cleared in every case, so a later call never parses a stale reply.
				jsondata = "";
			}
		}

		return null;
	}

	/**
	 * Row adapter over incomeList, drawing amounts in the income colour.
	 */
	class IncomeAdapter extends BaseAdapter {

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
			ViewHolder holder = null;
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

			// Fields arrive as pipe-separated strings, and the segment after the first "|" is
			// shown; "\\|" escapes the pipe for the regex split. A value such as "a|b" shows "b",
			// and a value without "|" throws ArrayIndexOutOfBoundsException here.
			holder.tv_explanation.setText(incomeList.get(position)
					.getTransName().split("\\|")[1]);
			holder.tv_money.setText(MoneyEncoder
					.decodeFormat(incomeList.get(position).getAmount()
							.split("\\|")[1]));
			holder.tv_money.setTextColor(context.getResources().getColor(
					R.color.income));
			// The date and time segments are joined into one string before fomatDate parses and
			// reformats it.
			holder.tv_time.setText(fomatDate(incomeList.get(position)
					.getLocalDate().split("\\|")[1]
					+ incomeList.get(position).getLocalTime().split("\\|")[1]));
			// Every row shows the same success status; the record's status field is not read here.
			holder.tv_state.setText("交易成功");
			return convertView;
		}
	}

	/**
	 * Same row layout as IncomeAdapter but over expendList and drawn in the expenses colour.
	 */
	class OutAdapter extends BaseAdapter {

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
			ViewHolder holder = null;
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
			holder.tv_explanation.setText(expendList.get(position)
					.getTransName().split("\\|")[1]);
			holder.tv_money.setText(MoneyEncoder
					.decodeFormat(expendList.get(position).getAmount()
							.split("\\|")[1]));
			holder.tv_money.setTextColor(context.getResources().getColor(
					R.color.expenses));
			holder.tv_time.setText(fomatDate(expendList.get(position)
					.getLocalDate().split("\\|")[1]
					+ expendList.get(position).getLocalTime().split("\\|")[1]));
			holder.tv_state.setText("交易成功");
			return convertView;
		}
	}

	/**
	 * Caches a row's four text views in the row tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView tv_explanation;
		TextView tv_money;
		TextView tv_time;
		TextView tv_state;
	}

	@Override
	public void onClick(View v) {
		Resources res = getResources();
		switch (v.getId()) {

		case R.id.iv_left:
			finish();
			break;

		case R.id.bt_income:
			// Switching to income starts no fetch, because that list was loaded in onCreate.
			isIncome = true;
			bt_income.setTextColor(res.getColor(R.color.white));
			bt_income.setBackgroundResource(R.drawable.income_a);
			bt_expend.setTextColor(res.getColor(R.color.text_b));
			bt_expend.setBackgroundResource(R.drawable.expend_b);
			lv_expend.setVisibility(View.GONE);
			lv_income.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_expend:
			isIncome = false;
			// Only the first visit to the expenditure tab fetches. CurrentMode is reset to BOTH so
			// that page is appended to the empty expendList even if an earlier pull set
			// PULL_FROM_START.
			if (isfirstclickexpend) {
				isfirstclickexpend = false;
				CurrentMode = Mode.BOTH;
				new GetDetailTask().execute();
			}
			bt_expend.setTextColor(res.getColor(R.color.white));
			bt_expend.setBackgroundResource(R.drawable.expend_a);
			bt_income.setTextColor(res.getColor(R.color.text_b));
			bt_income.setBackgroundResource(R.drawable.income_b);
			lv_income.setVisibility(View.GONE);
			lv_expend.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Parses the joined date and time string with DateUtil and formats it back to a display
	 * string.
	 */
	public static String fomatDate(String str) {

		return DateUtil.DateToString(DateUtil.StrToDate(str));
	}

	/**
	 * Cleaned copy of the last tapped income record, filled by praseinfo and passed to
	 * SignRequisitions.
	 */
	private TradeDetailInfo tradeinfo;

	/**
	 * Builds tradeinfo from a raw record by keeping the segment after the first "|" of each field.
	 * A field without "|" is left unset on the copy.
	 */
	private void praseinfo(TradeDetailInfo _tradeinfo) {

		tradeinfo = new TradeDetailInfo();
		try {

			if (_tradeinfo.getAccount().split("\\|").length > 1) {

				tradeinfo.setAccount(_tradeinfo.getAccount().split("\\|")[1]);

			}

			if (_tradeinfo.getAmount().split("\\|").length > 1) {

				// Decodes the amount segment with MoneyEncoder, removes any "￥" and prefixes
				// "RMB："; bizAmount follows the same rule.
				tradeinfo.setAmount("RMB："
						+ MoneyEncoder
								.decodeFormat(
										_tradeinfo.getAmount().split("\\|")[1])
								.replace("￥", ""));

			}

			if (_tradeinfo.getBizAmount().split("\\|").length > 1) {

				tradeinfo.setBizAmount("RMB："
						+ MoneyEncoder.decodeFormat(
								_tradeinfo.getBizAmount().split("\\|")[1])
								.replace("￥", ""));

			}

			if (_tradeinfo.getBranchId().split("\\|").length > 1) {

				tradeinfo.setBranchId(_tradeinfo.getBranchId().split("\\|")[1]);

			}

			if (_tradeinfo.getBranchName().split("\\|").length > 1) {

				// The branch name is replaced by the real name from PridaliaAppData instead of the
				// record's own value.
				tradeinfo.setBranchName(PridaliaAppData
						.getInstance(IncomeAndExpenditureDetails.this)
						.getRealName());

			}

			if (_tradeinfo.getFee().split("\\|").length > 1) {

				tradeinfo.setFee(_tradeinfo.getFee().split("\\|")[1]);

			}

			if (_tradeinfo.getLocalDate().split("\\|").length > 1) {

				tradeinfo.setLocalDate(_tradeinfo.getLocalDate()
						.split("\\|")[1]);

			}

			if (_tradeinfo.getLocalLogNo().split("\\|").length > 1) {

				tradeinfo.setLocalLogNo(_tradeinfo.getLocalLogNo().split(
						"\\|")[1]);

			}

			if (_tradeinfo.getLocalTime().split("\\|").length > 1) {

				tradeinfo.setLocalTime(_tradeinfo.getLocalTime()
						.split("\\|")[1]);

			}

			if (_tradeinfo.getMerchantId().split("\\|").length > 1) {

				tradeinfo.setMerchantId(_tradeinfo.getMerchantId().split(
						"\\|")[1]);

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

				tradeinfo
						.setTransName(_tradeinfo.getTransName().split("\\|")[1]);

			}

		} catch (Exception e) {
			// An exception stops the copying, and tradeinfo keeps only the fields set before it.
			e.printStackTrace();
		}

	}


}
