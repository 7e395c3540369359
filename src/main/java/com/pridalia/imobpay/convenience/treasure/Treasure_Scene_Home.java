/*
 * Shows an account summary screen: balance, accumulated profit, the highest rate, yesterday's
 * figure, a tip text and the latest record date, all filled from a server reply. It also shows a
 * WebView whose address comes from preferences, and a right-hand panel that slides in by shifting
 * the main layout's left margin. onCreate builds the views, loads the page and then prepares the
 * request parameter, so the parameter exists before onStart sends the request.
 * doAfterRequestSuccess hands the reply to analyzeJson. isRightVisible records the panel state for
 * the title icon and the back key, and an AsyncTask animates the margin in 100-pixel steps.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.annotation.SuppressLint;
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
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Treasure_Scene_Home extends BaseActivity implements
		View.OnClickListener {
	private boolean isfirst = true;
	private TextView currentMoney_tv;// 昨日每万份收益
	private TextView accumulated_tv;// 累计收益
	private TextView myCapital_tv;// 我的总资产
	private TextView rate_tv;// 最高收益率
	private TextView detail_tv;// 游记详情日期
	private TextView tips_tv;
	private LinearLayout detail_layout;
	private Button transferIn_bt;// 转入
	private Button transferout_bt;// 转出
	private String weburl;
	private WebView webview;

	/**
	 * Pixel width of the main content that stays visible while the panel is open. initView scales
	 * it by densityDpi / 240, so at 480 dpi it becomes 200 pixels.
	 */
	private int leftPadding = 100;// 调整content大小使相邻部分可显示
	public boolean isRightVisible = false;

	private LinearLayout contentLayout;// 首页主布局
	private LinearLayout rightLayout;// 右侧隐藏布局
	private LinearLayout.LayoutParams contentParams;// 主布局参数
	private LinearLayout.LayoutParams rightLayoutParams;// 右侧隐藏布局参数

	private int disPlayWidth;// 屏幕显示的宽度
	float scale = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_scene_home);
		initView();
		bindData();
		initQtPatParams();
	}

	/**
	 * 实例化qtpay参数
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isfirst) {
			isfirst = false;
		}
		// Runs on every onStart, so returning from the transfer or detail screens requests and
		// shows fresh figures.
		GetRbIncomeInfo();

	}

	private void initView() {
		setTitleLeftImage();
		setTitleName("瑞宝");

		// 右侧按钮，控制右侧隐藏框的显示
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		// 主内容展示文本
		currentMoney_tv = (TextView) findViewById(R.id.currentMoney_tv);// 当前余额
		accumulated_tv = (TextView) findViewById(R.id.accumulated_tv);// 累计收益
		myCapital_tv = (TextView) findViewById(R.id.myCapital_tv);// 本金
		rate_tv = (TextView) findViewById(R.id.rate_tv);// 最高收益
		detail_tv = (TextView) findViewById(R.id.detail_tv);// 游记详情
		tips_tv = (TextView) findViewById(R.id.tips_tv);// 提示文言

		// 转入转出按钮
		detail_layout = (LinearLayout) findViewById(R.id.detail_layout);
		transferIn_bt = (Button) findViewById(R.id.transferIn_bt);// 转入
		transferout_bt = (Button) findViewById(R.id.transferout_bt);// 转出
		detail_layout.setOnClickListener(this);
		transferIn_bt.setOnClickListener(this);
		transferout_bt.setOnClickListener(this);

		// --隐藏右侧隐藏框的
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);

		disPlayWidth = getResources().getDisplayMetrics().widthPixels;

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();

		// The content fills the whole screen width, so the right panel starts off-screen. The
		// panel is narrower than the screen by leftPadding, so that when the margin reaches -width
		// + leftPadding the panel fills the rest and a leftPadding-wide strip of content still
		// shows.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;

		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 右侧隐藏框的点击事件
		case R.id.iv_right:
			// A positive step moves the margin back toward 0 and closes the panel. A negative step
			// moves it left and opens the panel. The flag is flipped before the animation starts.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(100);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-100);
			}
			break;

		// 获取最近一笔游记的详情
		case R.id.detail_layout:
			Intent intent = new Intent();
			intent.setClass(this, Treasure_Scene_TransactionDetail.class);
			startActivity(intent);
			break;
		case R.id.transferIn_bt:
			Intent intent1 = new Intent();
			intent1.setClass(this, Treasure_Scene_TransferIn.class);
			startActivity(intent1);
			break;
		case R.id.transferout_bt:
			Intent intent2 = new Intent();
			intent2.setClass(this, Treasure_Scene_TransferOut.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * 绑定网页数据
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void bindData() {
		// An empty or missing preference leaves the WebView without a page, because of the length
		// check below.
		weburl = PreferenceUtil.getInstance(this)
				.getString("TreasureTips.info", "");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors are shown to the user as a toast with the WebView's description
				// text.
				LOG.showToast(Treasure_Scene_Home.this, description);
			}
		});
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// While the panel is open, back closes it and the key counts as handled; otherwise the
		// usual back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(100);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 获取首页信息
	 */
	public void GetRbIncomeInfo() {
		// Sets the context that the base request uses, including the mobile number from the app
		// data as RBUserName.
		isFromRB = true;
		RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
		// doAfterRequestSuccess checks this same value to tell that the reply belongs to this
		// request.
		pridaliaApplication.setValue("GetRbIncomeInfo.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// On success, posts empty message 83 to the handler. The failure callbacks do
				// nothing, so the screen keeps whatever values it already shows.
				handler.sendEmptyMessage(83);
			}

			public void onTradeFailed() {

			}

			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	/**
	 * 请求成功后解析首页信息
	 */
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Parses only when the pending request is the income request. Replies to any other value
		// are left to the base class.
		if (pridaliaApplication.getValue().equals("GetRbIncomeInfo.Req")) {
			String jsonstring = pridaliaResult.getData();
			analyzeJson(jsonstring);
		}
	}

	/**
	 * 解析
	 * 
	 * @param jsonstring
	 */
	private void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				if (jsonObj.has("resultBean")) {
					JSONObject resultBean = jsonObj.getJSONObject("resultBean");
					if (resultBean != null) {
						if (resultBean.has("balance")) {
							String balance = resultBean.getString("balance");
							if (balance != null && !balance.isEmpty()) {
								// Pads the value to at least two decimals. "12" becomes "12.00",
								// "12.5" becomes "12.50", and "12.34" or "1.234" stay as they are.
								// profit, greatBenefit and preTotalProfit get the same padding.
								int pos = balance.indexOf(".");
								if (pos == -1) {
									balance += ".00";
								} else if (balance.length() - pos == 2) {
									balance += "0";
								}
								myCapital_tv.setText(balance);
							}
						}
						if (resultBean.has("profit")) {
							String profit = resultBean.getString("profit");// 计算累计收益
							if (profit != null && !profit.isEmpty()) {
								int pos = profit.indexOf(".");
								if (pos == -1) {
									profit += ".00";
								} else if (profit.length() - pos == 2) {
									profit += "0";
								}
								accumulated_tv.setText(profit);
							}
						}
						if (resultBean.has("greatBenefit")) {
							String greatBenefit = resultBean
									.getString("greatBenefit");
							if (greatBenefit != null && !greatBenefit.isEmpty()) {
								int pos = greatBenefit.indexOf(".");
								if (pos == -1) {
									greatBenefit += ".00";
								} else if (greatBenefit.length() - pos == 2) {
									greatBenefit += "0";
								}
								rate_tv.setText(greatBenefit);
							}
						}
						if (resultBean.has("description")) {
							String description = resultBean
									.getString("description");
							// An empty description keeps the tip text that the layout already
							// holds.
							if (description != null && !description.isEmpty()) {
								tips_tv.setText(description);
							}
						}
						if (resultBean.has("preTotalProfit")) {// 当前余额
							String preTotalProfit = resultBean
									.getString("preTotalProfit");
							if (preTotalProfit != null
									&& !preTotalProfit.isEmpty()) {
								int pos = preTotalProfit.indexOf(".");
								if (pos == -1) {
									preTotalProfit += ".00";
								} else if (preTotalProfit.length() - pos == 2) {
									preTotalProfit += "0";
								}
								currentMoney_tv.setText(preTotalProfit);
							}
						}
						// dayTime is read as an eight-character value. The first four, next two
						// and next two characters are joined with dashes, any extra characters are
						// dropped, and the value needs at least eight characters.
						if (resultBean.has("dayTime")) {// 游记详情日期
							String dayTime = resultBean.getString("dayTime");
							if (dayTime != null && !dayTime.isEmpty()) {
								StringBuffer sb = new StringBuffer();
								sb.append(dayTime.subSequence(0, 4));
								sb.append("-");
								sb.append(dayTime.subSequence(4, 6));
								sb.append("-");
								sb.append(dayTime.subSequence(6, 8));
								detail_tv.setText(sb.toString());
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 右侧隐藏布局的滑动显示/隐藏效果
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// 逐步移动主布局的左边距，直到完全收回或露出右侧布局
			int left = contentParams.leftMargin;
			while (true) {
				left = left + params[0];
				// Closing stops at a margin of 0. Opening stops at -width + leftPadding and clamps
				// any overshoot. Example with width 1080 and padding 200: the limit is -880, so
				// margins -100 through -800 are published, and -900 is then clamped to -880.
				if (params[0] > 0 && left >= 0) {
					left = 0;
					break;
				}
				if (params[0] < 0
						&& left <= -contentParams.width + leftPadding) {
					if (left < -contentParams.width + leftPadding) {
						left = -contentParams.width + leftPadding;
					}
					break;
				}
				// Each intermediate margin is published and followed by a 30 ms pause. The final
				// clamped value is not published here but applied in onPostExecute.
				publishProgress(left);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return left;
		}

		/**
		 * This method can be invoked from doInBackground(Params...) by calling
		 * publishProgress(Progress...) to publish updates on the UI thread.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, which is where the layout params are changed and applied.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applies the final clamped margin, so the panel ends fully open or fully closed.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
}
