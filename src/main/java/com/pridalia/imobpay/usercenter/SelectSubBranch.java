/*
 * Lets the user pick a branch of the chosen bank from a paged, searchable server list and returns
 * it to the caller. Each GetDataTask run calls getMoreData on a worker thread. That fills the
 * request params from the caller's bankCardInfo, the search text and the current offset, sends a
 * GetBankBranch.Req and parses the reply. onPostExecute then appends the page to bankCardInfoList,
 * which the inner adapter reads directly. offset and islast carry the paging state between runs,
 * and a search or a pull from the top resets both and empties the list. Picking a row copies its
 * branch id and name onto bankCardInfo and finishes with RESULT_OK.
 */
package com.pridalia.imobpay.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.TransferBankInfoAdd;
import com.pridalia.imobpay.net.HttpsUtils;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshListView;
import com.pridalia.imobpay.tools.LOG;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSubBranch extends BaseActivity{
	private BankCardInfo bankCardInfo;
	private BankCardInfo cardinfo;
	/**
	 * Values of the fromtype extra; each one chooses the screen class that is put on the result
	 * intent.
	 */
	public static final int FROM_WithdrawBankInfoAdd = 1;
	public static final int FROM_TransferBankInfoAdd = 2;
	private PullToRefreshListView mPullRefreshListView;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_SET_MODE = 1;
	static final int MENU_DISABLE_SCROLL = 3;

	private LinkedList<BankCardInfo> bankCardInfoList;
	/**
	 * Hand-off from doInBackground to onPostExecute: it is set to the fetched page, then set back
	 * to null once the page is appended.
	 */
	private LinkedList<BankCardInfo> templist;
	EditText condition_et;
	Button search_bt;
	SubBranchListAdapter adapter = new SubBranchListAdapter(this);
	String jsondata;
	Param pridaliaBankId ;
	Param pridaliaBankCityId ;
	Param pridaliaBankProvinceId ;
	Param pridaliaCondition;
	Param pridaliaOffset ;
	Intent intent = null;
	/**
	 * Set to "1" once the server's summary.isLast marks the final page; doInBackground only
	 * fetches while it is "0".
	 */
	private String islast = "0";
	/**
	 * Offset sent with the next request; it is advanced by 20 as each request is built.
	 */
	private int offset = 0;
	/**
	 * Mode of the latest pull, which onPostExecute uses only to pick a log message; it stays BOTH
	 * until the first pull.
	 */
	private PullToRefreshBase.Mode CurrentMode  = PullToRefreshBase.Mode.BOTH;
	int fromtype;
	/**
	 * Search text sent as the condition param; it stays empty until the search button is pressed.
	 */
	String condition = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_addbankinfo_select_subbranch);
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		fromtype = getIntent().getExtras().getInt("fromtype",0);
		initView();
		isNeedThread = false;
		initQtPatParams();
		// The task's onPostExecute runs on the main thread after onCreate returns, so
		// bankCardInfoList, created later in initListView, exists by the time the first page is
		// appended.
		new GetDataTask().execute();
		
		mPullRefreshListView.setRefreshing(false);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		initListView();

	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.select_the_account_where_the_branch));
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		condition_et = (EditText) findViewById(R.id.condition_et);
		condition_et.clearFocus();
		search_bt = (Button)findViewById(R.id.search_bt);
		search_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bankCardInfoList != null){
					bankCardInfoList.clear();
					adapter.notifyDataSetChanged();
					offset = 0;
					// a new search starts again from the first page
					islast = "0";
					// The text is read only here, and later pulls keep sending it until the next
					// search.
					condition = ""+condition_et.getText().toString();
					new GetDataTask().execute();
				}
				
				
			}
		});
		
	}
	public void initListView() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				CurrentMode = refreshView.getCurrentMode();
				// Pulling from the end keeps the list, offset and islast, so the task fetches the
				// next page and appends it.
				if(CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0){
					// pulling down reloads the list from the first page
					bankCardInfoList.clear();
					adapter.notifyDataSetChanged();
					offset = 0;
					islast = "0";
				}
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetDataTask().execute();
				
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				
			}
		});
		
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// This list must exist before any adapter call, because getCount and getView read it
		// directly.
		bankCardInfoList = new LinkedList<BankCardInfo>();
		actualListView.setAdapter(adapter);
		actualListView.setDividerHeight(0);
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(fromtype !=0){
					switch (fromtype) {
					case FROM_WithdrawBankInfoAdd:
						intent = new Intent(SelectSubBranch.this,WithdrawBankInfoAdd.class);
						break;
					case FROM_TransferBankInfoAdd:
						intent = new Intent(SelectSubBranch.this,TransferBankInfoAdd.class);
						break;
					default:
						break;
					}
					// position is shifted by one because of the list's header view
					bankCardInfo.setBranchBankId(bankCardInfoList.get(position-1).getBranchBankId());
					bankCardInfo.setBranchBankName(bankCardInfoList.get(position-1).getBranchBankName());
					intent.putExtra("bankCardInfo", bankCardInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
    }
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<BankCardInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// progressDialog is created on the first run and reused by later runs.
			if(progressDialog == null){
				progressDialog = new  ProgressDialog(SelectSubBranch.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getResources().getString(R.string.loading));
			}
			progressDialog.show();
		}

		@Override
		protected LinkedList<BankCardInfo> doInBackground(Void... params) {
			try {
				// When islast is "1" or the network check fails, nothing is fetched and templist
				// stays null, so onPostExecute shows the no-record toast.
				if("0".equals(islast)){
					if(HttpsUtils.checkNet(SelectSubBranch.this)){
						templist = getMoreData();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return templist;
		}

		@Override
		protected void onPostExecute(LinkedList<BankCardInfo> result) {
			if( progressDialog != null){
				progressDialog.dismiss();
			}
			
			//判断上拉还是下拉
			if(templist!= null && templist.size()>0){
				// Pages are appended in request order; a pull from the top or a search has already
				// emptied the list before its first page arrives.
				bankCardInfoList.addAll(templist);
				templist = null;
			}else{
				LOG.showToast(SelectSubBranch.this, "无记录");
			}
			if(CurrentMode.compareTo(PullToRefreshBase.Mode.PULL_FROM_START) == 0){
				LOG.showLog("下拉新增数据");
			}else{
				LOG.showLog("上拉新增数据");
			}
			// Call onRefreshComplete when the list has been refreshed.
			adapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	public LinkedList<BankCardInfo> getMoreData() {
		getSubBranchJsonData();
		// Reads whatever pridaliaResult holds once getSubBranchJsonData returns. Null data or an
		// empty page both give null, which GetDataTask treats as no records.
		if(pridaliaResult.getData() != null){
			LinkedList<BankCardInfo> list = getSubBranchList(pridaliaResult.getData());
			if(list != null && list.size() != 0){
				return list;
			}else {
				return null;
			}
		}else{
			return null;
		}
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetBankBranch.Req");
		pridaliaBankId = new Param("bankId");
		pridaliaBankCityId = new Param("bankCityId");
		pridaliaBankProvinceId = new Param("bankProvinceId");
		pridaliaCondition = new Param("condition");
		pridaliaOffset = new Param("offset");
	}

	public void getSubBranchJsonData() {
		pridaliaCondition.setValue(condition);
		pridaliaBankId.setValue(bankCardInfo.getBankId());
		pridaliaBankCityId.setValue(bankCardInfo.getBankCityId());
		pridaliaBankProvinceId.setValue(bankCardInfo.getBankProvinceId());
		// The current offset is sent and then advanced, so successive requests send "0", "20",
		// "40". It moves on even if the request fails.
		pridaliaOffset.setValue(offset+"");
		offset += 20;
		// Queues the params in the base class's attribute and parameter lists before doRequest is
		// called.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBankId);
		pridaliaParameterList.add(pridaliaBankCityId);
		pridaliaParameterList.add(pridaliaBankProvinceId);
		pridaliaParameterList.add(pridaliaCondition);
		pridaliaParameterList.add(pridaliaOffset);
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



	public LinkedList<BankCardInfo> getSubBranchList(String jsonstring) {
		try {

			// After the last page, further replies are dropped without being parsed.
			if(islast.equals("1")){
				return null;
			}
			String resultCode;
			String toastmsg;
			JSONObject jsonObj = new JSONObject(jsonstring);
			// isLast is stored before resultCode is checked, so a failing reply can still mark the
			// list as finished. A missing summary throws before islast changes.
			islast = jsonObj.getJSONObject("summary").getString("isLast");
			toastmsg = jsonObj.getJSONObject("result").getString("message");
			resultCode = jsonObj.getJSONObject("result").getString("resultCode");
			if ("0000".equals(resultCode)) {
				JSONArray banks = jsonObj.getJSONArray("resultBean");
				LinkedList<BankCardInfo> list = new LinkedList<BankCardInfo>();
				// Each item's bankName and bankId are stored as the branch name and id, not in the
				// head-office bank fields.
				for (int i = 0; i < banks.length(); i++) {
					cardinfo = new BankCardInfo();
					cardinfo.setBranchBankName(banks.getJSONObject(i).getString("bankName"));
					cardinfo.setBranchBankId(banks.getJSONObject(i).getString("bankId"));
					list.add(cardinfo);
					cardinfo = null;
				}
				return list;
			} else {
				LOG.showToast(SelectSubBranch.this, toastmsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	class SubBranchListAdapter extends BaseAdapter {
		
		public SubBranchListAdapter(){
			
		}
		/**
		 * getView inflates rows with this context, so the adapter has to be built with this
		 * constructor.
		 */
		public SubBranchListAdapter(Context context){
			this.context = context;
		}
		
		Context context;
		@Override
		public int getCount() {
			return bankCardInfoList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return bankCardInfoList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position serves as the id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Recycled rows reuse their ViewHolder, so only new rows are inflated and looked up.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.usercenter_addbankinfo_subbranch_item, null);
				holder.bankname = (TextView) convertView.findViewById(R.id.bankname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.bankname.setText(bankCardInfoList.get(position).getBranchBankName());
			return convertView;
		}

		class ViewHolder {
			TextView bankname;
		}
	}
}
