/*
 * Runs the mobile data top-up screen. A phone number field, prefilled from app data, drives a
 * server query for the available data packages, and the reply fills a picker from which the user
 * picks one before going on to order creation. onCreate wires the views, loads an info page into a
 * WebView, builds the request parameters and sends the first query. After that, each edit that
 * leaves the number at 11 or more characters sends another query, and that includes numbers filled
 * in from a picked contact. A successful reply comes back through doAfterRequestSuccess, which
 * rebuilds the parallel lists list and coinlist and selects their first entry, while a side panel
 * slides by stepping the content layout's left margin from an AsyncTask.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: Flow
 * @Description:流量充值 
 */
public class Flow extends BaseActivity implements OnClickListener{
	private String weburl;
	private WebView webview;
	
	EditText input1;
	LinearLayout line2;
	Button bt_next;
	TextView num,tv_money;
	ImageView iv_contacts;
	/**
	 * Display names for the picker, kept index-aligned with coinlist because initListData appends
	 * to both in the same loop step and the picker index is used to read coinlist.
	 */
	ArrayList<String> list = new ArrayList<String>();
	String qqnum,money;
	/**
	 * qcoinInfo is only a scratch object for parsing; sqcoinInfo is the chosen package, set by
	 * initData and the picker's confirm button and read when the order is built.
	 */
	QcoinInfo qcoinInfo = null,sqcoinInfo = null;
	ArrayList<QcoinInfo>	coinlist = new ArrayList<QcoinInfo>();
	OrderInfo orderinfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_flow_recharge);
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_flow_recharge));
		input1 = (EditText)findViewById(R.id.input1);
		line2 = (LinearLayout)findViewById(R.id.line2);
		bt_next = (Button)findViewById(R.id.bt_next);
		num = (TextView)findViewById(R.id.num);
		tv_money = (TextView)findViewById(R.id.tv_money);
		iv_contacts = (ImageView)findViewById(R.id.iv_contacts);
		iv_contacts.setOnClickListener(this);
		iv_right = (ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// Padding is scaled against 240 dpi: at 480 dpi scale is 2 and the 100 px padding becomes
		// 200, so on a 1080 px wide screen the content keeps the full width and the right panel
		// gets 880 px.
		scale = getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding = (int)(leftPadding*scale);
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth-leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
		
		// The stored number is set before the watcher is attached, so the prefill sends no
		// request; prepaidPhone is only created later, in initQtPatParams.
		input1.setText(PridaliaAppData.getInstance(this).getMobileNo());
		//号码不少于11位，自动获取价格
		input1.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
			{
			}
			// 当号码输入发生变化，获取价格
			@Override
			public void afterTextChanged(Editable arg0)
			{
				String content = input1.getText().toString();
				// Fewer than 11 characters sends nothing; longer text still triggers a request,
				// and checkparams later rejects anything that is not exactly 11.
				if(content.length() >= 11){
					doOrderRequest();
				}
				
			}
		});
	}
	
	/**
	 * Listeners are attached even when the reply held no packages; otherwise the first entry
	 * becomes the default choice and its face value is shown formatted.
	 */
	public void initData(){
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		if(list.isEmpty() || coinlist.isEmpty()){
			return;
		}
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(0).getParvalue()));
		sqcoinInfo = coinlist.get(0);
	}
	public void bindData(){
		// The info page address is read from preferences under flowCharge.info, and the page is
		// loaded only when that value is non-empty.
		weburl = PreferenceUtil.getInstance(this).getString("flowCharge.info", "");
		webview = (WebView) this.findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page load errors are shown as a toast with the WebView's error description.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(Flow.this, description);
			}
		});

		if(weburl != null && weburl.length() > 0){
			webview.loadUrl(weburl);
		}
	}
	
	String	qcoinlistJson;
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	
	Param pridaliaGameId,prepaidPhone;//手机号
	private	String	gameid = "CARD60305";
	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		// Names the server operation; gameId and prepaidPhone form the parameters, and the phone
		// value is filled in on each request.
		pridaliaApplication = new Param("application","GetPrepaidPhoneInfo.Req");//获取 q币列表
		pridaliaGameId = new Param("gameId",gameid);//应用标识符
		prepaidPhone = new Param("prepaidPhone");//手机号
	}
	
	private OnClickListener itemsOnClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.tv_left:
				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定", "确定");
				// The wheel's index is used directly on coinlist, which relies on list and
				// coinlist staying index-aligned.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
				sqcoinInfo = coinlist.get(selectid);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.line2:
			case R.id.num:
			// The picker is rebuilt on each tap from the current list, so it reflects the latest
			// server reply.
			dialog = new SelectItemPopupWindow(Flow.this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case R.id.bt_next:
			if(checkparams()){
			 	Intent intent = new Intent(Flow.this,CreateOrder.class);
			 	// The object held in Order.FLOW_RECHARGE is changed in place, then passed to
			 	// CreateOrder with request code 8888.
			 	orderinfo = Order.FLOW_RECHARGE;
			 	// The description joins flow value, face value digits, phone and net type with a
			 	// pipe; the face value drops the fullwidth yen sign, dots and commas, so a
			 	// formatted ￥30.00 would give 3000.
			 	orderinfo.setOrderDesc(sqcoinInfo.getFlowvalue()+"|"+MoneyEncoder.EncodeFormat(sqcoinInfo.getParvalue()).replace("\uffe5", "").replace(".", "").replace(",", "")+"|"+qqnum+"|"+sqcoinInfo.getNettype());
			 	orderinfo.setOrderAmt(money);
			 	orderinfo.setOrderRemark(qqnum);
			 	intent.putExtra("orderinfo", orderinfo);
			 	startActivityForResult(intent, 8888);
			}
			break;
			case R.id.iv_contacts://联系人
			Intent getContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(getContact, 0);
			break;
			case R.id.iv_right://充值说明
			// A step of 100 slides the content back toward margin 0, hiding the panel; -100 slides
			// it left to reveal the panel.
			if(isRightVisible){
				isRightVisible=false;
				new showRightLayoutAsyncTask().execute(100);
			}else{
				isRightVisible=true;
				new showRightLayoutAsyncTask().execute(-100);
			}
			break;
		}
	}
	/**
	 * @Title: checkparams 
	 * @Description: 校验充值参数
	 */
	public boolean checkparams(){
		boolean isok = false;
		// The displayed money text, not the package's raw value, becomes the order amount.
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString(); 
		if(qqnum == null || qqnum.length() != 11){
			LOG.showToast(Flow.this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
			return isok;
		}
		
		// Only exactly 11 characters that do not start with 0 get past the number checks.
		if(qqnum.substring(0, 1).equals("0")){
			LOG.showToast(Flow.this, getResources().getString(R.string.not_a_phone_number));
			return isok;
		}
		
		if(money == null ){
			LOG.showToast(Flow.this, getResources().getString(R.string.please_select_the_number_of_q_coins));
			return isok;
		}
		isok = true;
		return isok;
	}
	//向服务器请求 订单信息
	public void doOrderRequest()
	{
		// The input is read at send time, so each request carries the number currently typed.
		prepaidPhone.setValue(input1.getText().toString());
		// The parameters are appended to the lists inherited from the base activity before
		// doRequest is called.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);
		pridaliaParameterList.add(prepaidPhone);
		//发送消息
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Only success is acted on, by posting message 0x53 to the inherited handler;
				// failure, other states and login problems do nothing here.
				handler.sendEmptyMessage(0x53);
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
		//充值列表查询成功
		qcoinlistJson = pridaliaResult.getData();
		Log.i("TAG", "返回结果是"+qcoinlistJson);
		coinlist.clear();
		list.clear();
		initListData();
		initData();
	}
	/**
	 * @Title: initListData 
	 * @Description: 初始化数据 
	 */
	public void initListData(){
		try {
			// Each element of the resultBean array becomes one QcoinInfo and one picker label; on
			// a JSONException parsing stops, keeping the entries already added.
			JSONObject jsonobj = new JSONObject(qcoinlistJson);
			JSONArray banks = jsonobj.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
					qcoinInfo = new QcoinInfo();
					qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "gameid"));
					qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "gamename"));
					qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "onlineid"));
					qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "onlinename"));
					qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "parvalue"));
					qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "saleprice"));
					qcoinInfo.setNettype(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "nettype"));
					qcoinInfo.setFlowvalue(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "flowvalue"));
					
					list.add(qcoinInfo.getOnlinename());
					coinlist.add(qcoinInfo);
					}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private int selectid = 0;
	private static final int speed = 100;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open panel instead of leaving the screen; otherwise it falls through to
		// the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&isRightVisible){
			isRightVisible=false;
			new showRightLayoutAsyncTask().execute(100);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private int disPlayWidth;
	private int leftPadding = 100;
	public boolean isRightVisible=false;
	float scale=0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is handled here, the contact pick (0) as well as the order screen
		// (8888), as long as the result is OK and carries data.
		if (Activity.RESULT_OK == resultCode) {
			if (data == null) {
				return;
			}
			// 设置到输入栏
			setAccount(data);
			return;
		}
	}
	private String[] mPhoneString = null;
	private String phoneNumber = "";

	private void setAccount(Intent intent) {
		if (null == intent) {
			return;
		}

		// Several numbers open a single-choice dialog; exactly one is used directly, and none
		// clears the field.
		ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(intent.getData(), this);
		if (tPhone.size() > 1) {
			mPhoneString = new String[tPhone.size()];
			for (int i = 0; i < tPhone.size(); i++) {
				mPhoneString[i] = tPhone.get(i);
			}
			new AlertDialog.Builder(this)
				.setTitle("请选择电话号码")
				.setSingleChoiceItems(mPhoneString, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneNumber = mPhoneString[which];
						dialog.dismiss();
						// The country prefix, spaces and hyphens are stripped, so +86
						// 123-4567-8901 becomes 12345678901; setting the text fires the watcher
						// and a new price query.
						input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
					}
				})
			.show();
		} else {
			if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}
	
	SelectItemPopupWindow dialog;
	class showRightLayoutAsyncTask extends AsyncTask<Integer,Integer,Integer>{

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// The margin moves by the step every 30 ms, and each value still inside the range is
			// published; the first value past 0 or past -width+leftPadding is clamped and applied
			// in onPostExecute. With width 1080 and leftPadding 200, showing goes -100 to -800,
			// then -900 is clamped to -880; hiding from -880 goes -780 to -80, then 20 is clamped
			// to 0.
			int tmpMargin = contentParams.leftMargin;
			int result = 0;
			while (true) {
				tmpMargin += arg0[0];
				if ((arg0[0] > 0 && tmpMargin < 0) || (arg0[0] < 0 && tmpMargin > (-contentParams.width+leftPadding))) {
					this.publishProgress(tmpMargin);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}else if(arg0[0] > 0){
					if(tmpMargin > 0){
						tmpMargin = 0;
					}
					result = tmpMargin;
					break;
				}else{
					if(tmpMargin < (-contentParams.width+leftPadding)){
						tmpMargin = -contentParams.width+leftPadding;
					}
					result = tmpMargin;
					break;
				}
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Layout params are changed only here and in onPostExecute, which run on the UI
			// thread, never in doInBackground.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}

}
