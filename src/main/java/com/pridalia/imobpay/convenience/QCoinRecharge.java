/*
 * Runs a recharge screen for Q coins. At startup it loads a notice page into a WebView and
 * requests the face-value list for gameid. When the response arrives it parses the list, fills the
 * two parallel lists and wires the picker and next button. Picking a value updates the label and
 * the formatted amount; checkparams then gates building an OrderInfo and starting CreateOrder. A
 * top-right icon slides contentLayout left on a background AsyncTask to reveal a side panel, and
 * Back slides it back.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Q币充值
 */
public class QCoinRecharge extends BaseActivity implements View.OnClickListener

{
	EditText input1;

	LinearLayout line2;

	Button bt_next;
	
	TextView num,tv_money;

	/**
	 * Picker labels (onlinename) in the same order as coinlist, so one wheel index selects both
	 * the label and the QcoinInfo bean.
	 */
	ArrayList<String> list = new ArrayList<String>();
	QcoinInfo qcoinInfo = null;
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/**
	 * Index into coinlist of the chosen face value; stays 0 until the user confirms a pick, so
	 * initData shows the first entry.
	 */
	private int selectid = 0;//默认选择币值的位置
	/**
	 * Sent as the gameId request parameter and as the first field of the order description.
	 */
	private String gameid = "GAME4980";
	String money;
	String qqnum;
	SelectItemPopupWindow dialog;
    OrderInfo orderinfo;
	Param pridaliaGameId;//游戏ID
	String qcoinlistJson;
	
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;	
	private int disPlayWidth;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * Pixels the content layout moves per animation step; the sign passed to the slide task picks
	 * the direction.
	 */
	private static final int speed = 100;
	private WebView webview;
	private String weburl;
	/**
	 * Width of content left showing when the side panel is open; scaled by scale in initView.
	 */
	private int leftPadding = 100;
	/**
	 * Flipped before each slide starts, so it records the target state rather than the finished
	 * one.
	 */
	public boolean isRightVisible = false;
	float scale = 0 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_qcoin_recharge);
		initView();
		bindData();
		/** 初始化请求 */
		initQtPatParams();
		/** 进行请求操作 */
		doOrderRequest();
	}

	public void initView() {

		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.q_currency_recharge));

		input1 = (EditText) findViewById(R.id.input1);;
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);

		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// densityDpi is divided by 240 as a float: 320 dpi gives about 1.33, 480 gives 2 and 160
		// gives about 0.67.
		scale = getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding = (int) (leftPadding*scale);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		disPlayWidth = dm.widthPixels;
		
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);	
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// Content takes the full screen width and the side panel the width minus leftPadding;
		// leftMargin 0 is the closed position the slide task returns to.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth-leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	/**
	 * Called only after the list arrives, so num, line2 and bt_next do not react to taps before
	 * then. With an empty list, list.get(0) throws.
	 */
	public void initData() {
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
	}
	
	public void bindData(){
		// The notice page URL comes from preferences; with the empty default nothing is loaded.
		weburl = PreferenceUtil.getInstance(this).getString("QcoinRecharge.info", "");
		webview = (WebView)findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
		wSet.setJavaScriptEnabled(true);
		
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webview.setWebViewClient(new WebViewClient(){
			// Load failures are shown as a toast with the WebView's error description.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				LOG.showToast(QCoinRecharge.this,description);
            }
		});
		if(weburl!=null&&weburl.length()>0){
			webview.loadUrl(weburl);
		}
	}


	@Override
	public void initQtPatParams() {

		super.initQtPatParams();

		// Must run before doOrderRequest, which adds these two Param objects to the inherited
		// request lists.
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkparams()) {	
			Intent intent = new Intent(QCoinRecharge.this, CreateOrder.class);
			orderinfo = Order.Q_COIN_RECHARGE;
			// The description is gameid|amount|qqnum|IP, where the amount is the formatted face
			// value with ￥, dots and commas removed, so "￥1,000.00" becomes "100000".
			orderinfo.setOrderDesc(gameid+"|"+MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()).replace("￥", "").replace(".", "").replace(",", "")+"|"+qqnum+"|"+PhoneinfoUtils.getPsdnIp());
			// The order amount is the displayed, formatted text read in checkparams, not the raw
			// parvalue.
			orderinfo.setOrderAmt(money);
			orderinfo.setOrderRemark(qqnum);
			intent.putExtra("orderinfo", orderinfo);
			startActivityForResult(intent, 8888);
			}

			break;
		case R.id.num:
			// num and line2 open the same wheel picker over list, anchored at the bottom centre.
			dialog = new SelectItemPopupWindow(QCoinRecharge.this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.line2:
			dialog = new SelectItemPopupWindow(QCoinRecharge.this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_right: {					
			// A positive speed slides the content back to leftMargin 0 (close). A negative one
			// slides it left to reveal the side panel (open).
			if (isRightVisible) {
				isRightVisible = false;				
				new showRightLayoutAsyncTask().execute(speed);				
			} else {
				isRightVisible = true;				
				new showRightLayoutAsyncTask().execute(-speed);				
			}
		}
			break;
		default:
			break;
		}
	}
	 /**
	  * Reads qqnum and money from the views. Fewer than 4 characters in input1 shows a toast and
	  * returns false; otherwise it returns true.
	  */
	 public boolean checkparams()
	  {
	    boolean valid = false;
	    qqnum = input1.getText().toString();
	    money = tv_money.getText().toString();
	    if ((this.qqnum == null) || (this.qqnum.length() < 4))
	    	LOG.showToast(this, getResources().getString(R.string.please_enter_a_qq_account_recharge));
	   
	    else if(money == null)
	    	LOG.showToast(this, getResources().getString(R.string.please_select_the_number_of_q_coins));
	     
	    else {
	      valid = true;
	    }
	    return valid;
	  }

	

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定", "确定");
				// The wheel index picks from coinlist, whose order matches list, and both the
				// label and the formatted amount are refreshed.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
				dialog.dismiss();
				break;
			default:
				break;
			}

		}

	};
	
	/**
	 * 请求数据
	 */
	public void doOrderRequest() {

		// Adds the Params built by initQtPatParams. On success only message 83 is posted to the
		// inherited handler; the other outcomes do nothing here.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);

		doRequest(new onRequestSuccessListener() {			
			@Override
			public void onTradeSuccess() {

				handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onOtherState() {
				
			}
			
			@Override
			public void onLoginAnomaly() {
				
			}
			
			@Override
			public void onTradeFailed() {
				
			}
		});

	}
	
	@Override
	protected void doAfterRequestSuccess()
	{
		super.doAfterRequestSuccess();
		
		// The raw response data is kept so initListData can parse it, and initData then depends on
		// the filled lists.
		qcoinlistJson = QCoinRecharge.this.pridaliaResult.getData();
	
		initListData();
		if (!list.isEmpty()) {
			initData();
		}
	}
	
	/**
	 * 解析Q币面值列表
	 */
	public void initListData() {

		// Each element of the resultBean array becomes one QcoinInfo: its onlinename goes to list
		// and the bean to coinlist at the same index. The lists are appended to, not cleared, and
		// on a JSONException the trace is printed and the entries parsed so far stay.
		try {
			JSONObject jsonsStr = new JSONObject(qcoinlistJson);

			JSONArray banks = jsonsStr.getJSONArray("resultBean");

			for (int i = 0; i < banks.length(); i++) {
				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(banks
						.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(banks
						.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(banks
						.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(banks
						.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(banks
						.getJSONObject(i), "parvalue"));//面值
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(banks
						.getJSONObject(i), "saleprice"));//售价
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is open, Back closes it and is consumed; otherwise default handling
		// applies.
		if(keyCode==KeyEvent.KEYCODE_BACK&&isRightVisible){			
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);			
		}else{
			return super.onKeyDown(keyCode, event);
		}	
		return true;
	    
	}
	/**
	 * Moves contentLayout's left margin by params[0] every 30 ms. Each step is published to the UI
	 * thread, and onPostExecute applies the clamped end value.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>{
		
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int tempLeft = contentParams.leftMargin;			
			while(true){
				tempLeft = tempLeft+params[0];
				// Closing stops at 0. With width 1080 and leftPadding 100, closing from -980
				// publishes -880 … -80, then +20 is clamped to 0.
				if(params[0]>0 && tempLeft>=0){
					if(tempLeft>0){
						tempLeft = 0;
					}
					break;
				}
				// Opening stops at -(width-leftPadding). With 1080 and 100 it publishes -100 …
				// -900, then -1000 is clamped to -980, leaving 100 px of content showing.
				if(params[0]<0 && tempLeft<=-(contentParams.width-leftPadding)){
					tempLeft = -(contentParams.width-leftPadding);
					break;
				}
				publishProgress(tempLeft);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return tempLeft;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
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
