/*
 * Runs the game-currency top-up screen. onCreate builds the views, loads a preference-configured
 * page into a WebView, sets the request to GetShoppingCardType.Req with flag 8, and sends it. The
 * doAfterRequestSuccess override parses the returned JSON into shopcardlist and only then attaches
 * the form's click listeners. The user picks a game type and then an amount through a list dialog,
 * picks a pay type, and enters or picks a phone number. bt_next validates these and starts
 * CreateOrder with an OrderInfo. A side panel slides in and out through an AsyncTask that steps
 * the content layout's left margin.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ShopcardTypeInfoAdapter;
import com.pridalia.imobpay.adapter.ShopcardValueInfoAdapter;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.bean.ShopcardInfo;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏币充值
 */
public class GameAccountRecharge extends BaseActivity implements View.OnClickListener {
	LinearLayout lin_shopcard, lin_cardvalue;
	Button bt_next;
	TextView shopcardtype, shopcardname, chargename, chargemoney, tv_fee;
	RelativeLayout rel_type_account, rel_type_card;
	ImageView iv_contacts, iv_type_account, iv_type_card;
	EditText phone;
	/**
	 * Filled by initListData and indexed by typepos; both dialog adapters read from it. Entries
	 * are only appended here, never cleared.
	 */
	ArrayList<ShopcardInfo> shopcardlist = new ArrayList<ShopcardInfo>();
	/**
	 * Chooses which list createDialog shows and how its item clicks are handled. It becomes
	 * "cardvalue" after a game type is picked.
	 */
	String dialogType = "cardtype";
	/**
	 * -1 means no game type is chosen yet, and clicks on the amount row are ignored until it
	 * changes.
	 */
	int typepos = -1;
	int valuepos;
	/**
	 * -1 means no pay type is chosen, 0 means account and 1 means card. checkparams rejects -1,
	 * and the value is passed to setPaytype.
	 */
	int payvalue = -1;
	/**
	 * The ids are copied from the ShopcardInfo picked in the dialog; money, cardname and phonenum
	 * are read from the views by checkparams.
	 */
	String merchantid, productid, gameid, gamename, money, cardname,
			phonenum;

	String qcoinlistJson;
	OrderInfo orderinfo;
	Param qtpayflag;
	private WebView webview;
	private String weburl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_gameaccount_recharge);
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}

	// 初始化控件
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.gameaccount_title));
		phone = (EditText) findViewById(R.id.phone);
		lin_shopcard = (LinearLayout) findViewById(R.id.lin_shopcard);
		lin_cardvalue = (LinearLayout) findViewById(R.id.lin_cardvalue);
		bt_next = (Button) findViewById(R.id.bt_next);
		shopcardtype = (TextView) findViewById(R.id.shopcardtype);
		shopcardname = (TextView) findViewById(R.id.shopcardname);
		chargename = (TextView) findViewById(R.id.chargename);
		chargemoney = (TextView) findViewById(R.id.chargemoney);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		rel_type_account = (RelativeLayout) findViewById(R.id.rel_type_account);
		rel_type_card = (RelativeLayout) findViewById(R.id.rel_type_card);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		iv_type_account = (ImageView) findViewById(R.id.iv_type_account);
		iv_type_card = (ImageView) findViewById(R.id.iv_type_card);

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		// 屏幕密度
		scale = this.getResources().getDisplayMetrics().densityDpi / 240.0f;
		leftPadding = (int) (this.leftPadding * scale);
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();

		// The content fills the screen width, and the right panel gets the width minus
		// leftPadding; for example, 1080 - 200 gives 880 pixels.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;

		// 初始时内容布局左边距为0
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	// 添加点击事件
	public void initData() {
		lin_shopcard.setOnClickListener(this);
		lin_cardvalue.setOnClickListener(this);
		rel_type_account.setOnClickListener(this);
		rel_type_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
	}

	// 组装webview,并加载配置的url地址
	public void bindData() {
		// An empty stored value means no page is loaded; load errors are shown as a toast with the
		// WebView's description.
		weburl = PreferenceUtil.getInstance(this)
				.getString("gameacountcharge.info", "");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(GameAccountRecharge.this, description);
			}
		});

		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}

	/**
	 * 初始化请求参数
	 */
	@Override
	public void initQtPatParams() {
		// super runs first so that the application param set here replaces whatever the base class
		// set.
		super.initQtPatParams();
		// 获取充值类型
		pridaliaApplication = new Param("application",
				"GetShoppingCardType.Req");
		qtpayflag = new Param("flag", "8");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交订单，创建订单
		case R.id.bt_next:
			if (checkparams()) {
				Intent intent = new Intent(this, CreateOrder.class);
				// The order fields are set on the object taken from Order.SHOPCARD_RECHARGE and
				// then passed to CreateOrder.
				orderinfo = Order.SHOPCARD_RECHARGE;
				orderinfo.setMerchantId(merchantid);
				orderinfo.setProductId(productid);
				orderinfo.setOrdertype("游戏币充值-" + gamename);
				// Builds gameid|amount|phone|ip. The amount is reduced to digits by removing ￥,
				// dots and commas, so a formatted "￥1,000.00" becomes "100000".
				orderinfo
						.setOrderDesc(gameid
								+ "|"
								+ MoneyEncoder
										.EncodeFormat(money)
										.replace("￥", "")
										.replace(".", "")
										.replace(",", "")
								+ "|" + phonenum + "|"
								+ PhoneinfoUtils.getPsdnIp());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(phonenum);
				orderinfo.setPaytype(payvalue);
				intent.putExtra("orderinfo", orderinfo);
				// onActivityResult does not look at the request code, so any OK result with data
				// from CreateOrder also goes through setAccount.
				startActivityForResult(intent, 8888);
			}
			break;
		// 选择游戏币种类
		case R.id.lin_shopcard:
			dialogType = "cardtype";
			createDialog();
			break;
		// 选择充值金额
		case R.id.lin_cardvalue:
			// Without a chosen type, createDialog would call shopcardlist.get(-1), so the click is
			// skipped.
			if (typepos != -1) {
				dialogType = "cardvalue";
				createDialog();
			}
			break;
		// 选择账户支付方式
		case R.id.rel_type_account:
			payvalue = 0;
			iv_type_account.setImageResource(R.drawable.img_item_select);
			iv_type_card.setImageResource(R.drawable.img_item_unselect);
			break;
		// 选择卡支付方式
		case R.id.rel_type_card:
			payvalue = 1;
			iv_type_card.setImageResource(R.drawable.img_item_select);
			iv_type_account.setImageResource(R.drawable.img_item_unselect);
			break;
		// 展开或收起右侧布局
		case R.id.iv_right:
			// A positive speed slides the content back to margin 0 and hides the panel; a negative
			// speed slides it left to show the panel.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		// 从通讯录选择号码
		case R.id.iv_contacts:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		}
	}

	// 检验输入内容是否合法
	public boolean checkparams() {
		boolean isregal = false;
		phonenum = phone.getText().toString();
		cardname = shopcardname.getText().toString();
		money = chargemoney.getText().toString();
		if (phonenum == null || phonenum.isEmpty()) {
			LOG.showToast(this,
					getResources().getString(
							R.string.please_enter_the_11_phone_numbers));
		} else if (cardname == null || cardname.isEmpty()) {
			LOG.showToast(this,
					getResources().getString(
							R.string.please_select_the_number_of_shopcard));
		} else if (money == null || money.isEmpty()) {
			LOG.showToast(this,
					getResources().getString(
							R.string.please_select_the_money_of_shopcard));
		} else if (payvalue == -1) {
			LOG.showToast(this,
					getResources().getString(
							R.string.please_select_the_paytype));
		} else {
			isregal = true;
		}
		return isregal;
	}

	// 请求充值类型
	public void doOrderRequest() {
		// Adds to the base request lists on each call. Only trade success has an effect here,
		// sending message 83 to the handler; the other callbacks do nothing.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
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

	/**
	 * 请求成功后解析数据并添加点击事件
	 */
	@Override
	protected void doAfterRequestSuccess() {
		// Order matters: the data is parsed before the listeners are attached, so no dialog can
		// open on an empty list.
		super.doAfterRequestSuccess();
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		initData();
	}

	// 解析充值类型列表
	public void initListData() {
		try {
			JSONObject myjson;
			JSONObject citycodejson;
			QcoinInfo city;
			ShopcardInfo cardinfo;
			JSONArray citysArray = new JSONObject(qcoinlistJson)
					.getJSONArray("getRbPassOnInfo");
			for (int i = 0; i < citysArray.length(); i++) {
				cardinfo = new ShopcardInfo();
				myjson = citysArray.getJSONObject(i);
				JSONArray citys = myjson.getJSONArray("transactionValue");
				ArrayList<QcoinInfo> cityslist = new ArrayList<QcoinInfo>();
				for (int j = 0; j < citys.length(); j++) {
					citycodejson = citys.getJSONObject(j);
					city = new QcoinInfo();
					city.setGameid(JsonUtils.getValueFromJSONObject(
							citycodejson, "gameid"));
					city.setGamename(JsonUtils.getValueFromJSONObject(
							citycodejson, "gameName"));
					city.setOnlineid(JsonUtils.getValueFromJSONObject(
							citycodejson, "onlineid"));
					city.setOnlinename(JsonUtils.getValueFromJSONObject(
							citycodejson, "onlineName"));
					city.setParvalue(JsonUtils.getValueFromJSONObject(
							citycodejson, "praValue"));
					city.setSaleprice(JsonUtils.getValueFromJSONObject(
							citycodejson, "saleprice"));
					cityslist.add(city);

				}
				cardinfo.setFee(JsonUtils.getValueFromJSONObject(myjson,
						"rate")); // 费率
				cardinfo.setGameid(JsonUtils
						.getValueFromJSONObject(myjson, "gameId"));
				cardinfo.setGamename(JsonUtils
						.getValueFromJSONObject(myjson, "gameName"));
				cardinfo.setMerchantid(JsonUtils.getValueFromJSONObject(myjson,
						"merchantId"));
				cardinfo.setProductid(JsonUtils.getValueFromJSONObject(myjson,
						"productId"));
				cardinfo.setValuelist(cityslist);
				shopcardlist.add(cardinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LOG.showToast(this, "游戏币种类数据解析失败");
		}
	}

	/**
	 * 点击返回键收起右侧布局
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the panel open, back slides it shut and consumes the key instead of leaving the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Holds the choices so the dialog callback can look up the tapped index.
	 */
	private String[] mPhoneString = null;
	private String phoneNumber = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && data != null) {
			setAccount(data);
		}
	}

	/***
	 * 通讯录选择电话号码放到输入框
	 * 
	 * @param intent
	 */
	private void setAccount(Intent intent) {
		if (intent != null) {
			ArrayList<String> tPhone = null;
			tPhone = ContactHelper.getContactPhoneNo(intent.getData(), this);
			if (tPhone.size() > 1) {
				// 多个号码
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(this)
						.setTitle("请选择电话号码")
						.setSingleChoiceItems(mPhoneString, 0,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										phoneNumber = mPhoneString[which];
										dialog.dismiss();
										phone.setText(phoneNumber
												.replace("+86", "")
												.replace(" ", "")
												.replace("-", ""));

									}
								}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}
			// Guards against a null single entry, so the replace calls below never run on null.
			if (phoneNumber == null) {
				phoneNumber = "";
			}

			phone.setText(phoneNumber.replace("+86", "").replace(" ", "")
					.replace("-", ""));

		}
	}

	/**
	 * 弹出选项框
	 */
	public void createDialog() {
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		if ("cardtype".equals(dialogType)) {
			dialog.setTitle(getResources().getString(
					R.string.please_enter_a_game_type_recharge));
			ShopcardTypeInfoAdapter pAdapter = new ShopcardTypeInfoAdapter(
					this, shopcardlist);
			lv.setAdapter(pAdapter);
		} else {
			dialog.setTitle(getResources().getString(
					R.string.please_select_the_money_of_shopcard));
			ShopcardValueInfoAdapter cAdapter = new ShopcardValueInfoAdapter(
					this, shopcardlist.get(typepos).getValuelist());
			lv.setAdapter(cAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if ("cardtype".equals(dialogType)) {
					// Picking a type clears any earlier amount, so an amount from another game
					// cannot stay on screen, and the tv_fee text shows the type's rate.
					typepos = position;
					gamename = shopcardlist.get(position).getGamename();
					gameid = shopcardlist.get(position).getGameid();
					merchantid = shopcardlist.get(position).getMerchantid();
					productid = shopcardlist.get(position).getProductid();
					shopcardtype.setText("游戏币种类");
					shopcardname.setText(gamename);
					chargename.setText("");
					chargemoney.setText("");
					tv_fee.setText(shopcardlist.get(position).getFee());
					dialogType = "cardvalue";
				} else if ("cardvalue".equals(dialogType)) {
					valuepos = position;
					chargename.setText("充值金额");
					// The formatted par value becomes the text that checkparams reads as money.
					chargemoney.setText(MoneyEncoder
							.EncodeFormat(shopcardlist.get(typepos)
									.getValuelist().get(position).getParvalue()));
				}
				dialog.dismiss();
			}

		});
		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		dialog.show();
	}

	/**
	 * The number of pixels the margin moves per step; steps are 30 ms apart.
	 */
	private static final int speed = 100;
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	/**
	 * 右侧布局离左边缘的宽度
	 */
	private int leftPadding = 100;
	/**
	 * 右侧布局是否显示
	 */
	public boolean isRightVisible = false;
	float scale = 0.0f;

	/**
	 * Moves the margin by params[0] per step, publishing each value, and clamps to 0 or to -(width
	 * - leftPadding). Example: with width 1080, leftPadding 200 and step -100 starting at 0, it
	 * publishes -100 to -800; -900 passes -880, so it is clamped and -880 is returned.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// 开始的左边距
			int start = contentParams.leftMargin;
			int flag = params[0];
			while (true) {
				start += flag;
				// 向右移动到左边距为0时停止
				if (flag > 0 && start >= 0) {
					start = 0;
					break;
				}
				// 向左移动到露出右侧布局时停止
				if (flag < 0
						&& start <= (-contentParams.width + leftPadding)) {
					start = -contentParams.width + leftPadding;
					break;
				}
				publishProgress(start);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return start;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, so the layout change is made there and not in doInBackground.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applies the clamped end value, which is never published as progress.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
}
