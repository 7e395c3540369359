/*
 * Collects a payment amount through an on-screen keypad and opens the payment-instructions screen
 * with an order for that amount. Each key goes through onClick to inputnum, which rebuilds the
 * displayed amount, stores its numeric value in money and enables or greys the next button via
 * changeButtonState. Tapping the top-right icon slides the content aside to reveal a panel showing
 * a web page from a stored URL. showRightLayoutAsyncTask animates this by changing the content's
 * left margin, and isRightVisible records which way the next slide goes so the back key can close
 * the panel. The amount text survives recreation through the instance-state bundle.
 */
package com.pridalia.imobpay.receivables;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

/**
 * 收款
 */
public class FaceOfReceivablesActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout contentLayout, rightLayout;
	private LinearLayout.LayoutParams contentParams, rightLayoutParams;
	/**
	 * Set before the slide starts, so it holds the target state rather than the finished position.
	 */
	public boolean isRightVisible = false;
	private int disPlayWidth;
	private String weburl;
	/**
	 * Pixels moved per animation step; the sign picks the direction, and negative opens the panel.
	 */
	private final static int speed = 100;
	//operate button group.
	// 清空 0 1 2 3 4 5 6 7 8 9 删除
	ImageView anjian_0,anjian_1,anjian_2,anjian_3,anjian_4;
	ImageView anjian_5,anjian_6,anjian_7,anjian_8,anjian_9;
	ImageView anjian_c, anjian_delete;
	Button bt_next;
	private WebView webview;
	/**
	 * Last value parsed by inputnum; the next button checks it against the 0.01 minimum.
	 */
	double money;
	TextView tv_money;
	View view;
	/**
	 * Pixels of content left visible while the panel is open; initView scales it from 100 at 240
	 * dpi.
	 */
	private int leftPadding = 100;
	OrderInfo orderinfo;
	/**
	 * True only when the last parsed amount lies between 0.01 and 999999.99 inclusive; drives
	 * changeButtonState.
	 */
	boolean isNumEntered=false;
	float scale = 0;
	/**
	 * Taken from the launching intent and passed on unchanged to the next screen.
	 */
	String payFortype="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_receivable); 
		initView();
		bindData();
	}
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.face_of_receivables));
		payFortype=getIntent().getStringExtra("PayForSenior");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		iv_right.setVisibility(View.VISIBLE);
		anjian_0 = (ImageView) findViewById(R.id.anjian_0);
		anjian_1 = (ImageView) findViewById(R.id.anjian_1);
		anjian_2 = (ImageView) findViewById(R.id.anjian_2);
		anjian_3 = (ImageView) findViewById(R.id.anjian_3);
		anjian_4 = (ImageView) findViewById(R.id.anjian_4);
		anjian_5 = (ImageView) findViewById(R.id.anjian_5);
		anjian_6 = (ImageView) findViewById(R.id.anjian_6);
		anjian_7 = (ImageView) findViewById(R.id.anjian_7);
		anjian_8 = (ImageView) findViewById(R.id.anjian_8);
		anjian_9 = (ImageView) findViewById(R.id.anjian_9);
		anjian_c = (ImageView) findViewById(R.id.anjian_c);
		anjian_delete = (ImageView) findViewById(R.id.anjian_delete);
		tv_money = (TextView) findViewById(R.id.tv_money);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		anjian_0.setOnClickListener(this);
		anjian_1.setOnClickListener(this);
		anjian_2.setOnClickListener(this);
		anjian_3.setOnClickListener(this);
		anjian_4.setOnClickListener(this);
		anjian_5.setOnClickListener(this);
		anjian_6.setOnClickListener(this);
		anjian_7.setOnClickListener(this);
		anjian_8.setOnClickListener(this);
		anjian_9.setOnClickListener(this);
		anjian_c.setOnClickListener(this);
		anjian_delete.setOnClickListener(this);
		bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		// Density factor relative to 240 dpi: at 480 dpi scale is 2, so leftPadding becomes 200
		// px.
		scale=getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding = (int) (leftPadding * scale);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// Content is fixed at full screen width and the panel at width minus leftPadding, so when
		// open, leftPadding pixels of content stay on screen beside the panel.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}
	public void changeButtonState(){
		if(isNumEntered){
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		}else{
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}
	}
	public void bindData(){
		// The page address is read from preferences under shouKuan.info; when it is empty, the web
		// view is left blank.
		weburl = PreferenceUtil.getInstance(this).getString("shouKuan.info", "");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load failures reach the user as a toast with the web view's error description.
				LOG.showToast(FaceOfReceivablesActivity.this, description);
			}

		});
		if (weburl!=null&&weburl.length()>0) {
			webview.loadUrl(weburl);
		}
	}
	/**
	 * Treats the amount as digits that shift in from the right like a cash register: the decimal
	 * point is removed, leading zeros are trimmed, and the point is put back before the last two
	 * digits. Pressing 5 on 0.00 gives 0.005, then 0005, trimmed to 005, shown as 0.05. Pressing 3
	 * then gives 0.53, and 7 gives 5.37. c resets to 0.00, del drops the last character, and an
	 * empty num just re-parses the current text.
	 */
	public void inputnum(String num){
		String str;
		if(num=="c"){
			str = "0.00";
			isNumEntered=false;
		}else if(num=="del"){
			String tem = tv_money.getText().toString();
			str = tem.substring(0,tem.length()-1);
		}else{
			str = tv_money.getText().toString()+num;
		}
		String cuttedStr = str;
		int i;
		// Only the last dot is removed, scanning from the end; text without a dot is kept as it
		// is.
		for (i = str.length()-1; i >=0; i--) {
			char c = str.charAt(i);
			if ('.' == c) {
				cuttedStr = str.substring(0,i) + str.substring(i+1);
				break;
			}
		}
		int NUM = cuttedStr.length(); 
		int zeroIndex = -1;
		// Stops at the first non-zero digit, or at the third-last character, so at least three
		// characters remain; for 0537 the scan stops at 5, leaving 537.
		for (i = 0; i < NUM-2; i++) {
			if (cuttedStr.charAt(i) != '0') {
				zeroIndex = i;
				break;
			}
			if (i == NUM-3) {
				zeroIndex = i;
				break;
			}
		}
		if (zeroIndex !=-1) {
			cuttedStr = cuttedStr.substring(zeroIndex);
		}
		// Shorter strings come from del: 5.3 becomes 53, is padded to 053 and shown as 0.53.
		if(cuttedStr.length()<3){
			cuttedStr="0"+cuttedStr;
		}
		cuttedStr = cuttedStr.substring(0,cuttedStr.length()-2)+"."+cuttedStr.substring(cuttedStr.length()-2);
		
		try {
			money = Double.parseDouble(cuttedStr);
			if(money<0.01){
				isNumEntered=false;
				tv_money.setText(cuttedStr);
			}else if(money>999999.99){
				isNumEntered=false;
				LOG.showToast(this, "你输入的金额已经超过最大单笔限额");
			}else{
				isNumEntered=true;
				tv_money.setText(cuttedStr);
			}
		} catch (NumberFormatException e) {
			isNumEntered=false;
			e.printStackTrace();
		}
		changeButtonState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if(money>=0.01){
				// The order carries the displayed amount text, the user's mobile number as its
				// description and the PayForSenior value received at launch; 8888 is the request
				// code for the result.
				Intent intent = new Intent(this,PaymentInstructions_new.class);
				orderinfo = Order.PAYMENT_BY_CREDIT2;
				orderinfo.setOrderAmt(tv_money.getText().toString());
				orderinfo.setOrderDesc(PridaliaAppData.getInstance(getApplicationContext()).getMobileNo());
				intent.putExtra("orderinfo", orderinfo);
				intent.putExtra("PayForSenior", payFortype);
				startActivityForResult(intent, 8888);
			}else{
				LOG.showToast(this, "你输入的金额小于最小单笔限额");
			}
			break;
		case R.id.anjian_0:
			inputnum("0");
			break;
		case R.id.anjian_1:
			inputnum("1");
			break;
		case R.id.anjian_2:
			inputnum("2");
			break;
		case R.id.anjian_3:
			inputnum("3");
			break;
		case R.id.anjian_4:
			inputnum("4");
			break;
		case R.id.anjian_5:
			inputnum("5");
			break;
		case R.id.anjian_6:
			inputnum("6");
			break;
		case R.id.anjian_7:
			inputnum("7");
			break;
		case R.id.anjian_8:
			inputnum("8");
			break;
		case R.id.anjian_9:
			inputnum("9");
			break;
		case R.id.anjian_c:
			inputnum("c");
		case R.id.anjian_delete:
			inputnum("del");
			break;
		case R.id.iv_right:
			// The flag is flipped first and names the target state: opening sends -speed and
			// closing sends +speed.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Moves the content's left margin step by step from its current value toward 0 when closing,
	 * or toward -(width - leftPadding) when opening.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(final Integer... params) {
			
			// The loop runs off the UI thread and only computes margins; each step reaches the UI
			// thread through publishProgress, about every 30 ms.
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin += params[0];
				if ((params[0] > 0 && leftMargin < 0)
						|| (params[0] < 0 && leftMargin > -(contentParams.width - leftPadding))) {
					publishProgress(leftMargin);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (params[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
				} else if (params[0] < 0) {
					if (leftMargin < -(contentParams.width - leftPadding))
						leftMargin = -(contentParams.width - leftPadding);
					break;
				}
			}
			return leftMargin;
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
			// Applies the clamped final margin so the slide ends exactly at its limit.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isEvenHander = true;
		// Back pressed while the panel is open only closes the panel and reports the key as
		// handled, so the activity stays; otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		} else {
			isEvenHander = super.onKeyDown(keyCode, event);
		}
		return isEvenHander;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 保存用户当前金额
		outState.putString("currentmoney", tv_money.getText().toString());
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// 获取保存的数据
			tv_money.setText(savedInstanceState.getString("currentmoney"));
			// Re-runs inputnum with no digit so money, isNumEntered and the next button match the
			// restored text.
			inputnum("");
		}
	}
}
