/*
 * Loads card options for a fixed game id from the server, lets the user pick one on a wheel, and
 * sends an order to CreateOrder with an 11-digit phone number. Listeners, the default label and
 * the price are bound only after the response is parsed in doAfterRequestSuccess. list holds the
 * wheel names and coinlist the matching records at the same indexes, and selectid links them to
 * the next button. A right-side panel slides in and out by animating the content layout's left
 * margin on an AsyncTask.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NO1Recharge extends BaseActivity implements OnClickListener {

	ImageView iv_contacts;
	EditText input1;
	TextView num;
	TextView tv_money;
	Button bt_next;
	LinearLayout line2;
	/**
	 * Formatted price read from tv_money in checkparams and sent as the order amount.
	 */
	String money;
	/**
	 * Phone number read in checkparams; it is used in the order description and also as the order
	 * remark.
	 */
	String qqnum;

	Param pridaliaGameId;

	/**
	 * Wheel labels; these must stay index-aligned with coinlist, because the wheel index is used
	 * to select from coinlist.
	 */
	ArrayList<String> list = new ArrayList<String>();
	OrderInfo orderinfo;
	QcoinInfo qcoinInfo = null;
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	String qcoinlistJson;
	/**
	 * Index of the confirmed wheel choice; it stays 0 until the user confirms, so the first record
	 * is the default.
	 */
	private int selectid = 0;

	/**
	 * Sent both as the gameId request parameter and as the first field of the order description.
	 */
	private String gameid = "CARD60320";

	SelectItemPopupWindow dialog;
	/**
	 * 选取手机号码
	 */
	private String[] mPhoneString = null;
	private String phoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_no1_recharge);
		initView();
		bindData();
		// Must run before doOrderRequest, which adds the two Param objects built here to the
		// request lists.
		initQtPatParams();
		doOrderRequest();
	}

	/**
	 * 登录对象的参数
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}

	public void initView() {
		setTitleLeftImage();

		setTitleName(getResources().getString(R.string.title_no1_recharge));
		input1 = (EditText) findViewById(R.id.input1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		// densityDpi / 240 is float division, so 480 dpi gives 2, 320 about 1.33 and 160 about
		// 0.67, and leftPadding is multiplied by that.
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
		
		// The content takes the full screen width and the right panel the width minus leftPadding,
		// so a 1080 px screen with padding 100 gives a 980 px panel, with the content margin
		// starting at 0.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);

	}

	/**
	 * Expects at least one parsed entry, since it reads list.get(0) and coinlist.get(selectid).
	 * Listeners are attached only here, so taps do nothing before the response has been handled.
	 */
	public void initData() {

		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		input1.setText(PridaliaAppData.getInstance(this).getMobileNo());
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid)
				.getParvalue()));

	}

	private String weburl;
	private WebView webview;

	public void bindData() {
		// An empty or missing URL leaves the WebView blank; load errors are shown as a toast with
		// the WebView's description text.
		weburl = PreferenceUtil.getInstance(this).getString("yhdCharge.info",
				"");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(NO1Recharge.this, description);
			}
		});
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}

	/**
	 * Applies the same rules as the phone screen: raw length of 11 and no leading 0. money is
	 * whatever text tv_money currently shows.
	 */
	public boolean checkparams() {
		boolean result = false;
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();
		// 11位手机号码校验
		if (qqnum != null && qqnum.length() == 11) {
			// 不合法的手机号'
			if (qqnum.substring(0, 1).equals("0")) {
				LOG.showToast(this, getResources().getString(R.string.not_a_phone_number));
			} else {
				// Q币数量校验
				if (money == null) {
					LOG.showToast(this, getResources().getString(R.string.please_select_the_number_of_q_coins));
				} else {
					result = true;
				}
			}
		} else {
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
		}
		return result;
	}

	/**
	 * 查询列表请求
	 */
	public void doOrderRequest() {
		// Adds the Params built in initQtPatParams to the base request lists before sending.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);
		// On success only a message is posted to the handler; the failure, other-state and login
		// callbacks do nothing here.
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Parses the response and then binds the views; initData depends on the lists that
		// initListData fills.
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		if (!list.isEmpty()) {
			initData();
		}
	}

	public void initListData() {
		JSONArray banks;
		try {
			// Each element of resultBean becomes a QcoinInfo. Its onlinename goes into list and
			// the record into coinlist in the same step, which keeps their indexes aligned. A JSON
			// error stops the loop but keeps the entries already added.
			banks = new JSONObject(qcoinlistJson).getJSONArray("resultBean");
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
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * tv_right stores the wheel index in selectid and shows that record's name and formatted face
	 * value; tv_left closes the popup without changing anything.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定", "确定");
				// 显示所选择的内容
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist
						.get(selectid).getParvalue()));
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
		case R.id.bt_next:
			if (checkparams()) {
				Intent intent = new Intent(this, CreateOrder.class);
				orderinfo = Order.NO1_RECHARGE;
				// The description is gameid|value|phone|ip, where value is the formatted face
				// value with ￥, dots and commas removed, so a formatted ￥1,000.00 would become
				// 100000.
				orderinfo.setOrderDesc(gameid + "|"
						+ MoneyEncoder
								.EncodeFormat(
										coinlist.get(selectid).getParvalue())
								.replace("￥", "").replace(".", "")
								.replace(",", "") + "|" + qqnum + "|"
						+ PhoneinfoUtils.getPsdnIp());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
	              startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts:
			// 调用通讯录选取联系人电话号码
			Intent phoneBook = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(phoneBook, 0);
			break;
		case R.id.line2:
			// 实例化SelectItemPopupWindow
			dialog = new SelectItemPopupWindow(NO1Recharge.this, itemsOnClick,
					list);
			// 显示窗口
			dialog.showAtLocation(
					(View) NO1Recharge.this.findViewById(R.id.bt_next),
					Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.num:
			// 实例化SelectItemPopupWindow
			dialog = new SelectItemPopupWindow(NO1Recharge.this, itemsOnClick,
					list);
			// 显示窗口
			dialog.showAtLocation((View) NO1Recharge.this.findViewById(R.id.bt_next),
					Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		// isRightVisible is flipped before the animation starts. A positive step slides the
		// content back to margin 0, and a negative step slides it left to show the panel.
		case R.id.iv_right:
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(100);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-100);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 响应startActivityForResult(phoneBook, 0);的返回值
		if (Activity.RESULT_OK == resultCode && data != null) {
			setAccount(data);
		}
	}

	/**
	 * @category 设置电话号码信息
	 * @param data
	 */
	private void setAccount(Intent data) {
		// Uses the same contact handling as the phone screen: several numbers open a chooser and
		// return early, one number is used directly, and none clears the field.
		if (data != null) {
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					data.getData(), this);
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择电话号码").setSingleChoiceItems(
						mPhoneString, 0,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialoginterface, int i) {
								phoneNumber = mPhoneString[i];
								dialoginterface.dismiss();
								// Strips +86, spaces and hyphens so that a picked number fits the
								// 11-character check.
								input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
							}

						}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			// 设置电话号码
			input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}

	public boolean isRightVisible = false;
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;

	private int disPlayWidth;

	private static final int speed = 100;

	/**
	 * Width of the content left visible when the panel is open; initView multiplies it by scale.
	 */
	private int leftPadding = 100;

	float scale = 0;

	// 返回键先收起右侧说明栏
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the panel is open, Back closes it and consumes the key instead of leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(100);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Runs with a single step in pixels, 100 or -100, and moves the margin by that step every 30
	 * ms until it reaches 0 or the open limit of -width + leftPadding.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int leftMargin = contentParams.leftMargin;
			for (;;) {
				// Example with width 1080 and leftPadding 100: the margins -100 through -900 are
				// published, then -1000 passes the limit of -980, is clamped to it and is returned
				// without being published.
				leftMargin += params[0];
				if (params[0] > 0 && leftMargin >= 0) {
					if (leftMargin > 0) {
						leftMargin = 0;
					}
					break;
				} else if (params[0] < 0
						&& leftMargin <= -contentParams.width + leftPadding) {
					if (leftMargin < -contentParams.width + leftPadding) {
						leftMargin = -contentParams.width + leftPadding;
					}
					break;
				}
				publishProgress(leftMargin);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread; setting the same params object again makes the layout apply
			// the new margin.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applies the clamped final margin, which the loop breaks out before publishing.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}

	}

}
