/*
 * Runs a game-credit recharge screen. On creation it sets up the views and a sliding side panel,
 * loads a stored URL into a WebView, and requests the list of credit amounts for a fixed game id.
 * On success the server JSON is parsed into coinlist and a matching list of names, which the wheel
 * popup shows; confirming a pick updates selectid and the displayed name and amount. The next
 * button checks the account text and starts CreateOrder with a built order. The top-right icon
 * slides the content left or right by stepping its left margin in an AsyncTask.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.LinearLayout.LayoutParams;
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

public class WMRecharge extends BaseActivity implements OnClickListener {
	EditText input1;
	LinearLayout line2;
	Button bt_next;
	TextView num, tv_money;
	String money, qqnum;
	OrderInfo orderinfo;
	SelectItemPopupWindow dialog;

	/**
	 * Holds the onlinename of each QcoinInfo in coinlist in the same order, so one wheel index
	 * selects the same entry in both lists.
	 */
	ArrayList<String> list = new ArrayList<String>();
	QcoinInfo qcoinInfo = null;
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	String qcoinlistJson;
	/**
	 * Index into coinlist; it starts at 0, so initData shows the first entry's amount before any
	 * pick is made.
	 */
	private int selectid = 0;

	private LinearLayout rightLayout;
	private LinearLayout contentLayout;
	private int disPlayWidth;

	/**
	 * Sent as the gameId request parameter and placed first in every order description.
	 */
	private String gameid = "GAME52182";
	private LayoutParams rightLayoutParams;
	private LayoutParams contentParams;
	private WebView webview;
	private String weburl;
	Param pridaliaGameId;

	/**
	 * Pixels moved per animation step; the sign picks the direction: positive moves the margin
	 * toward 0 and negative toward -(width - leftPadding).
	 */
	private static final int speed = 100;

	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tv_left:// 取消

				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:// 确定

				LOG.showLog("确定", "确定");
				// The wheel position is used directly as a coinlist index, which holds only
				// because list and coinlist are filled together.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(
						selectid).getParvalue()));
				dialog.dismiss();
				break;

			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_wm_recharge);
		initView();
		bindData();
		// initQtPatParams must run before doOrderRequest, because it creates the Param objects
		// that doOrderRequest adds to the request lists.
		initQtPatParams();
		doOrderRequest();
	}

	public void initView() {

		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_wm_recharge));
		input1 = (EditText) findViewById(R.id.input1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		// Scale is relative to 240 dpi: at 480 dpi it is 2, so leftPadding 100 becomes 200 px.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LayoutParams) rightLayout.getLayoutParams();
		contentParams.width = disPlayWidth;
		// The right panel is narrower than the screen by leftPadding, so that strip of content
		// stays visible when the panel is open.
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	public void initData() {
		// With no parsed entries, no click listeners are attached, so the selector and next button
		// do nothing.
		if(list.isEmpty()){
			return;
		}
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		// The name comes from list index 0 and the amount from selectid; both point at the first
		// entry here.
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid)
				.getParvalue()));
	}

	public void bindData() {
		WebSettings wSet;
		// The URL comes from preferences; the empty default skips loading at the length check
		// below.
		weburl = PreferenceUtil.getInstance(this).getString("wanmei.info", "");
		webview = (WebView) this.findViewById(R.id.webview);
		wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				LOG.showToast(WMRecharge.this, description);
			}
		});

		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}

	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_next:
			if (checkparams()) {
				Intent intent = new Intent(this, CreateOrder.class);
				orderinfo = Order.WM_RECHARGE;
				// The description is gameid|amount digits|account|IP; for a formatted value such
				// as "￥1,000.00" the replace calls leave "100000".
				orderinfo.setOrderDesc(gameid
						+ "|"
						+ MoneyEncoder.EncodeFormat(
								coinlist.get(selectid).getParvalue())
								.replace("￥", "").replace(".", "")
								.replace(",", "") + "|" + qqnum + "|"
						+ PhoneinfoUtils.getPsdnIp());
				// money is the formatted text read from tv_money, not the stripped digits used in
				// the description.
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.line2:

			dialog = new SelectItemPopupWindow(this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM
					| Gravity.CENTER, 0, 0);

			break;
		case R.id.num:

			dialog = new SelectItemPopupWindow(this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM
					| Gravity.CENTER, 0, 0);
			break;
		case R.id.iv_right:
			// The flag flips before the slide starts: if the panel was visible, a positive speed
			// closes it, otherwise a negative speed opens it.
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

	public boolean checkparams() {
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();

		// The account text needs at least 4 characters; a shorter entry shows the account prompt
		// and returns false.
		if (qqnum != null && qqnum.length() >= 4) {
			if (money == null) {
				LOG.showToast(this,
						getResources().getString(
								R.string.please_select_the_number_of_q_coins));
			} else {
				return true;
			}
		} else {
			LOG.showToast(this,
					getResources().getString(
							R.string.please_enter_a_wm_account_recharge));
		}
		return false;
	}

	public void doOrderRequest() {
		// The application attribute and game id go into the base-class lists before doRequest
		// sends them.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Only success posts message 83 to the handler; the failure, other-state and
				// login-anomaly callbacks do nothing here.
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

	@Override
	protected void doAfterRequestSuccess() {

		super.doAfterRequestSuccess();
		// The raw data string is kept so initListData can parse it before initData shows the first
		// entry.
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		initData();
	}

	public void initListData() {
		try {
			JSONObject json = new JSONObject(qcoinlistJson);
			// The entries are expected as an array under "resultBean"; a JSONException stops the
			// loop, but entries added before it stay in both lists.
			JSONArray banks = json.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "saleprice"));
				// Entries are appended without clearing, so a second successful response would add
				// them again.
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
	
	
	/* 侧滑相关 */
	private int leftPadding = 100;
	public boolean isRightVisible = false;
	float scale = 0.0f;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the panel is open, back closes it and consumes the event; otherwise default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * The task computes each margin step on a background thread and publishes it, so the layout
	 * changes happen on the UI thread.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Move leftMargin step by step by the given speed until fully opened or closed
			int leftmargin = contentParams.leftMargin;
			while (true) {
				leftmargin += params[0];
				// Example with width 1080 and leftPadding 200: opening from 0 by -100 steps down
				// to -800, then -900 passes the -880 limit and is clamped to -880. Closing from
				// -880 by +100 reaches -80, then 20 is clamped to 0.
				if (params[0] > 0 && leftmargin >= 0) {
					if (leftmargin > 0) {
						leftmargin = 0;
					}
					break;
				} else if (params[0] < 0
						&& leftmargin <= -contentParams.width + leftPadding) {
					if (leftmargin < -contentParams.width + leftPadding) {
						leftmargin = -contentParams.width + leftPadding;
					}
					break;
				}
				publishProgress(leftmargin);
				try {
					// A 30 ms pause between steps paces the slide; 880 px at 100 px per step takes
					// about 9 steps, roughly 270 ms.
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			return leftmargin;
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
			// The clamped final margin is never published as progress, so it is applied here to
			// land exactly on 0 or the open limit.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}

	}

}
