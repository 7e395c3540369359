/*
 * Runs a refuel-card recharge form. Card number, real name and mobile each have a text watcher
 * that sets a flag, and changeButtonState enables the next button only when all three flags hold.
 * The amount comes from a fixed list through a wheel picker. On a valid submit, checkparams passes
 * and an OrderInfo is filled and handed to CreateOrder. A notice WebView and a side panel, slid in
 * and out on an AsyncTask, work the same way as on the Q-coin screen.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

/**
 * 加油充值
 */
public class RefuelRecharge extends BaseActivity implements View.OnClickListener {

	EditText card_edit,realname_edit, mobile_edit;

	LinearLayout line2;

	Button bt_next;

	TextView num;

	/**
	 * Fixed amount labels built by initList; the picker index refers to this list.
	 */
	ArrayList<String> list;

	SelectItemPopupWindow dialog;

	// 订单实体
	OrderInfo orderinfo;

	/**
	 * The selected amount text. bindData sets it to the first entry "￥100.00", and the picker
	 * overwrites it.
	 */
	String money="";
	
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;	
	private int disPlayWidth;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	private static final int speed = 100;
	private WebView webview;
	private String weburl;
	private int leftPadding = 100;
	/**
	 * Flipped before each slide starts, so it holds the target state, not the finished one.
	 */
	public boolean isRightVisible = false;
	float scale = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.convenience_refuel_recharge);

		initView();

		bindData();

	}

	public void initView() {

		setTitleLeftImage();

		setTitleName(getResources().getString(R.string.refuel_currency_recharge));

		realname_edit = (EditText) findViewById(R.id.realname_edit);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		card_edit = (EditText) findViewById(R.id.card_edit);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// Float division keeps the fraction: 320 dpi gives scale 1.33, 480 gives 2, 160 gives
		// 0.67.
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
		// Content spans the full screen width, the side panel the width minus leftPadding, and
		// leftMargin 0 is the closed position.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth-leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	public void bindData() {

		// Must run first because money and num are set from list.get(0) below.
		initList();

		num.setOnClickListener(this);

		mobile_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The mobile number passes at exactly 11 characters once spaces are removed.
				if (s.toString().replace(" ", "").length() == 11) {
					isPhoneNumSucceed = true;
				} else {
					isPhoneNumSucceed = false;
				}
				changeButtonState();
			}
		});
		realname_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The name needs at least two non-space characters.
				if (s.toString().replace(" ", "").length() > 1) {
					isNameSucceed = true;
				} else {
					isNameSucceed = false;
				}
				changeButtonState();
			}
		});
		card_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// The card number passes at exactly 19 characters once spaces are removed.
				if (s.toString().replace(" ", "").length() == 19) {
					isCardSucceed = true;
				} else {
					isCardSucceed = false;
				}
				changeButtonState();
			}
		});
		
		line2.setOnClickListener(this);

		bt_next.setOnClickListener(this);

		money = list.get(0);
		
		num.setText(money);
		
		// The three flags start false, so the button begins gray and unclickable until every
		// watcher passes.
		changeButtonState();
		
		// Notice URL read from preferences under "refuel.info"; nothing is loaded when it is
		// empty.
		weburl = PreferenceUtil.getInstance(this).getString("refuel.info", "");
		webview = (WebView)findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
		wSet.setJavaScriptEnabled(true);
		
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webview.setWebViewClient(new WebViewClient(){
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				LOG.showToast(RefuelRecharge.this,description);
			 }
			});
		if(weburl!=null&&weburl.length()>0){
			webview.loadUrl(weburl);
		}
		
	}
	
	/**
	 * Each flag is set only by its own watcher, and changeButtonState needs all three.
	 */
	boolean isPhoneNumSucceed;
	boolean isNameSucceed;	
	boolean isCardSucceed;
	public void changeButtonState(){		
		if(isPhoneNumSucceed&&isNameSucceed&&isCardSucceed){
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		}else{
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}
	}

	private void initList() {
		list = new ArrayList<String>();
		// Entries carry the ￥ sign and two decimals, and the same strings become money and the
		// order amount.
		list.add(new String("￥100.00"));
		list.add(new String("￥500.00"));
		list.add(new String("￥1000.00"));
	}

	public boolean checkparams() {

		boolean valid = false;		
		
		String phonenum = mobile_edit.getText().toString();
		// This counts the raw text including spaces, unlike the watcher: "123 4567 8901" is 11
		// after stripping but 13 here, so it shows a toast. A leading 0 is then rejected.
		if (phonenum == null || phonenum.length() != 11) {
			LOG.showToast(RefuelRecharge.this,getResources().getString(R.string.please_enter_the_11_phone_numbers));
		} else if (phonenum.substring(0, 1).equals("0")) {
			LOG.showToast(RefuelRecharge.this,getResources().getString(R.string.not_a_phone_number));			
		} else if (money == null) {
			LOG.showToast(RefuelRecharge.this,getResources().getString(R.string.please_select_recharge_amount));
		} else {
			valid = true;
		}
		
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:			
			if (checkparams()) {
				// Any exception while building the order is caught and ignored, so no order screen
				// opens.
				try {					
					Intent intent = new Intent(this, CreateOrder.class);
					orderinfo = Order.REFUEL_RECHARGE;
					orderinfo.setOrderAmt(money);
					orderinfo.setOrderRemark(""); 
					// The description is mobile|amount|card|name, with ￥, dots and commas stripped
					// from the formatted amount.
					orderinfo.setOrderDesc(mobile_edit.getText().toString()+"|"+MoneyEncoder.EncodeFormat(money).replace("￥", "").replace(".", "").replace(",", "")+"|"+card_edit.getText().toString()+"|"+realname_edit.getText().toString());
					// Final values: the amount is money and the remark is the card number; the
					// empty remark set above is overwritten.
					orderinfo.setOrderAmt(money);
					orderinfo.setOrderRemark(card_edit.getText().toString());
					intent.putExtra("orderinfo", orderinfo);
					startActivityForResult(intent, 8888);
				} catch (Exception e) {
					
				}
			}
			break;
		case R.id.num:
			dialog = new SelectItemPopupWindow(RefuelRecharge.this,
					itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);
			break;
		case R.id.line2:
			dialog = new SelectItemPopupWindow(RefuelRecharge.this,
					itemsOnClick, list);
			// Same picker as num, but anchored at the top centre.
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
					0);
			break;
		case R.id.iv_right: {			
			
			// A positive speed closes the panel back to leftMargin 0; a negative one slides the
			// content left to open it.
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

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// The label and money both come from the wheel index. The "元" replace leaves
				// entries like "￥500.00" unchanged, since none contain it.
				num.setText(list.get(dialog.getCurrentValue(R.id.wheelview)));
				String moneystr = list.get(dialog.getCurrentValue(R.id.wheelview));
				money = moneystr.replace("元", "");
				dialog.dismiss();
				break;
			default:
				break;
			}

		}

	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is open, Back closes it and consumes the key; otherwise default handling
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
	 * Steps contentLayout's left margin by params[0] every 30 ms, publishing each step to the UI
	 * thread and applying the clamped result in onPostExecute.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>{
		
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int tempLeft = contentParams.leftMargin;			
			while(true){
				tempLeft = tempLeft+params[0];
				// Closing clamps to 0. From -980 with step 100, it publishes -880 … -80, then +20
				// becomes 0.
				if(params[0]>0 && tempLeft>=0){
					if(tempLeft>0){
						tempLeft = 0;
					}
					break;
				}
				// Opening clamps to -(width-leftPadding). With 1080 and 100, it publishes -100 …
				// -900, then -1000 becomes -980.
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
