/*
 * Runs the mobile recharge screen: it lays out the views, loads an info web page from a stored URL
 * and sends a card-type request whose reply, read in doAfterRequestSuccess, is parsed into
 * shopcardlist. Once that list is non-empty the selectors are wired and the first type is
 * preselected. The user then picks a type and an amount in list dialogs, a payment way and a phone
 * number, typed or taken from contacts. Next validates these and starts CreateOrder with a filled
 * OrderInfo. The title icon or the back key slides contentLayout by its left margin to show or
 * hide a right-hand panel; typepos, dialogType and payvalue hold the shared choices.
 */
package com.pridalia.imobpay.convenience.convpay;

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
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.ShopcardTypeInfoAdapter;
import com.pridalia.imobpay.adapter.ShopcardValueInfoAdapter;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.bean.ShopcardInfo;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 手机充值
 */

public class MobileRecharge2 extends BaseActivity implements View.OnClickListener {
	private String weburl;
	private WebView webview;
	LinearLayout lin_shopcard, lin_cardvalue;
	RelativeLayout rel_type_account, rel_type_card;
	Button bt_next;
	ImageView iv_contacts, iv_type_account, iv_type_card;
	TextView shopcardtype, shopcardname, chargename, chargemoney, tv_fee;
	EditText phone;
	ArrayList<ShopcardInfo> shopcardlist = new ArrayList<ShopcardInfo>();
	String gamename, gameid, merchantid, productid, qcoinlistJson,
			money, cardname, phonenum;// 品牌名称、品牌编号、手机号码、
	int typepos, valuepos;
	String dialogType = "cardtype";
	/**
	 * Stays -1 until a payment row is tapped, and checkparams refuses to continue while it is -1.
	 */
	int payvalue = -1;// 支付方式,0代表账户余额；1代表银行卡
	private String[] mPhoneString = null;
	private String phoneNumber = "";
	/**
	 * Pixels the content moves on each animation step; a step runs every 30 ms, and the sign picks
	 * the direction.
	 */
	private static final int speed = 100;

	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	private int disPlayWidth;
	private LinearLayout.LayoutParams contentParams, rightLayoutParams;
	/**
	 * Width of content left in view when the right panel is open, scaled in initView by
	 * densityDpi/240; at 480 dpi it becomes 200.
	 */
	private int leftPadding = 100;
	/**
	 * Flipped before the slide starts, so it gives the target state even while the animation is
	 * still running.
	 */
	public boolean isRightVisible = false;
	float scale = 0;

	Param qtpayflag;
	OrderInfo orderinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_mobile2_recharge);
		// Order matters: initQtPatParams must build pridaliaApplication and qtpayflag before
		// doOrderRequest adds them to the request lists. initData is not called here, so the
		// selectors stay inert until a non-empty card list arrives.
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.mobile_recharge));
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
		// 获取系统的默认分辨率
		scale = MobileRecharge2.this.getResources().getDisplayMetrics().densityDpi / 240f;
		// 根据当前分辨率对表格、滚动各的宽，padding值进行调整
		leftPadding = (int) (leftPadding * scale);

		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();
		// Content fills the screen and the panel is narrower by leftPadding. A margin of 0 shows
		// the content in full; for example, a 1080 px screen with padding 200 gives a panel 880 px
		// wide.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;// 左边距
		contentLayout.setLayoutParams(contentParams);
	}

	/**
	 * Called only from doAfterRequestSuccess after a non-empty card list, so every cardtype or
	 * cardvalue dialog can rely on shopcardlist.get(typepos). It prefills the stored user mobile
	 * number.
	 */
	public void initData() {
		lin_shopcard.setOnClickListener(this);
		lin_cardvalue.setOnClickListener(this);
		rel_type_account.setOnClickListener(this);
		rel_type_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		phone.setText(PridaliaAppData.getInstance(this).getMobileNo());
	}

	public void bindData() {
		// An empty default skips the load at the check below, leaving the web view blank.
		weburl = PreferenceUtil.getInstance(this).getString(
				"MobileRecharge.info", "");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(MobileRecharge2.this, description);
			}
		});
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the base application parameter with the card-type request name and adds flag
		// "1" for doOrderRequest.
		pridaliaApplication = new Param("application",
				"GetShoppingCardType.Req");
		qtpayflag = new Param("flag", "1");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_next:// 点击下一步
			if (checkparams()) {
				intent = new Intent(this, CreateOrder.class);
				// Merchant and product ids come from the selected card type, the phone number
				// travels as the order description, and the amount is the formatted text shown in
				// chargemoney.
				orderinfo = Order.PHONE_RECHARGE;
				orderinfo.setMerchantId(merchantid);
				orderinfo.setProductId(productid);
				orderinfo.setOrderDesc(phonenum);
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark("");
				orderinfo.setPaytype(payvalue);// 0代表账户余额；1代表银行卡
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts:// 读取通讯录
			// Uses request code 0; onActivityResult hands any RESULT_OK reply that has data to
			// setAccount, whatever its request code.
			startActivityForResult(
					new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
					0);
			break;
		case R.id.lin_shopcard:// 购物卡选择框
			dialogType = "cardtype";
			createDialog();
			break;
		case R.id.lin_cardvalue:// 充值金额选择框
			dialogType = "cardvalue";
			createDialog();
			break;
		case R.id.rel_type_account:// 选择账户余额支付方式
			payvalue = 0;
			iv_type_account.setImageResource(R.drawable.img_item_select);
			iv_type_card.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.rel_type_card:// 选择银行卡支付方式
			payvalue = 1;
			iv_type_card.setImageResource(R.drawable.img_item_select);
			iv_type_account.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.iv_right:
			// When the panel is open, a positive step slides the content back to margin 0;
			// otherwise a negative step slides it left to reveal the panel.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);// 从left开始往right移动
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);

			}
			break;
		}
	}

	public boolean checkparams() {
		phonenum = phone.getText().toString();
		cardname = shopcardname.getText().toString();
		money = chargemoney.getText().toString();
		// Needs exactly 11 characters and a first digit other than 0. "13812345678" passes, while
		// "01012345678" fails the second test. Amount text is blank until a value is picked and is
		// cleared again whenever the card type changes.
		if (phonenum == null || phonenum.length() != 11 || phonenum.isEmpty()) {
			LOG.showToast(this,
					getResources().getString(R.string.please_enter_the_11_phone_numbers));
			return false;
		} else if (phonenum.substring(0, 1).equals("0")) {
			LOG.showToast(this,
					getResources().getString(R.string.not_a_phone_number));
			return false;
		} else if ((money == null || money.isEmpty())) {
			LOG.showToast(
					this,
					getResources().getString(
							R.string.please_select_the_money_of_shopcard));
			return false;
		} else if (payvalue == -1) {
			LOG.showToast(
					this,
					getResources().getString(
							R.string.please_select_the_paytype));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 请求购物卡类型
	 */
	public void doOrderRequest() {
		// Appends to the inherited attribute and parameter lists, which must already hold the
		// Params made in initQtPatParams.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Only success acts, posting message 83 to the inherited handler; the other
				// outcomes are ignored.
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
	 * 处理获取购物类型成功的结果
	 * */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		// On an empty or unparsable reply it returns before initData, so the screen stays without
		// click handlers.
		if (shopcardlist.isEmpty()) {
			return;
		}
		initData();
		// Preselects the first type so the order ids and fee are set even if the type dialog is
		// never opened.
		typepos = 0;
		gamename = shopcardlist.get(typepos).getGamename();
		gameid = shopcardlist.get(typepos).getGameid();
		merchantid = shopcardlist.get(typepos).getMerchantid();
		productid = shopcardlist.get(typepos).getProductid();
		tv_fee.setText(shopcardlist.get(typepos).getFee());

	}

	/**
	 * 解析购物卡类型
	 * **/
	public void initListData() {
		try {
			// Expected shape: a top-level "getRbPassOnInfo" array. Each element has "rate",
			// "gameId", "gameName", "merchantId" and "productId", plus a "transactionValue" array
			// whose entries carry "gameid", "gameName", "onlineid", "onlineName", "praValue" and
			// "saleprice".
			JSONObject jsonObject = new JSONObject(qcoinlistJson);// 总数据
			JSONArray citysArray = jsonObject.getJSONArray("getRbPassOnInfo");
			for (int i = 0; i < citysArray.length(); i++) {
				ShopcardInfo cardinfo = new ShopcardInfo();
				JSONObject jsonProvince = citysArray.getJSONObject(i);
				JSONArray citys = jsonProvince
						.getJSONArray("transactionValue");

				ArrayList<QcoinInfo> cityslist = new ArrayList<QcoinInfo>();
				for (int j = 0; j < citys.length(); j++) {
					JSONObject jsonCity = citys.getJSONObject(j);
					QcoinInfo city = new QcoinInfo();
					city.setGameid(JsonUtils.getValueFromJSONObject(jsonCity,
							"gameid"));
					city.setGamename(JsonUtils.getValueFromJSONObject(jsonCity,
							"gameName"));
					city.setOnlineid(JsonUtils.getValueFromJSONObject(jsonCity,
							"onlineid"));
					city.setOnlinename(JsonUtils.getValueFromJSONObject(
							jsonCity, "onlineName"));
					city.setParvalue(JsonUtils.getValueFromJSONObject(jsonCity,
							"praValue"));
					city.setSaleprice(JsonUtils.getValueFromJSONObject(
							jsonCity, "saleprice"));
					cityslist.add(city);
				}
				cardinfo.setFee(JsonUtils.getValueFromJSONObject(jsonProvince,
						"rate"));
				cardinfo.setGameid(JsonUtils.getValueFromJSONObject(
						jsonProvince, "gameId"));
				cardinfo.setGamename(JsonUtils.getValueFromJSONObject(
						jsonProvince, "gameName"));
				cardinfo.setMerchantid(JsonUtils.getValueFromJSONObject(
						jsonProvince, "merchantId"));
				cardinfo.setProductid(JsonUtils.getValueFromJSONObject(
						jsonProvince, "productId"));
				cardinfo.setValuelist(cityslist);
				shopcardlist.add(cardinfo);
			}
		} catch (JSONException e) {
			// A missing key or bad JSON stops parsing here; types added before the error stay in
			// shopcardlist.
			e.printStackTrace();
		}

	}

	/**
	 * Key事件处理
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = true;
		// While the panel is open, Back only closes it and consumes the key by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);// 从left开始往right移动
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null)
			setAccount(data);
	}

	private void setAccount(Intent intent) {
		if (intent != null) {
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					intent.getData(), this);

			// With several numbers, a single-choice dialog picks one and fills the field on tap;
			// the return skips the fill below.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];

				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择电话号码").setSingleChoiceItems(
						mPhoneString, 0, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								phoneNumber = mPhoneString[which];
								dialog.dismiss();

								// Strips the country prefix, spaces and hyphens, so "+86
								// 138-1234-5678" becomes "13812345678".
								phone.setText(phoneNumber.replace("+86", "")
										.replace(" ", "").replace("-", ""));
							}
						}).show();
				return;

			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				// No numbers on the contact clears the phone field.
				phoneNumber = "";
			}

			if (phoneNumber == null) {
				phoneNumber = "";
			}

			phone.setText(phoneNumber.replace("+86", "").replace(" ", "")
					.replace("-", ""));

		}

	}

	/**
	 * 选择购物卡种类,金额框
	 * */
	public void createDialog() {
		final ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		ShopcardTypeInfoAdapter pAdapter;
		ShopcardValueInfoAdapter cAdapter;
		// dialogType decides which list the dialog shows. The amount list is the value list of the
		// type at typepos.
		if ("cardtype".equals(dialogType)) {
			dialog.setTitle(getResources().getString(
					R.string.please_select_the_number_of_shopcard));
			pAdapter = new ShopcardTypeInfoAdapter(this, shopcardlist);
			lv.setAdapter(pAdapter);
		} else {
			dialog.setTitle(getResources().getString(
					R.string.please_select_the_money_of_shopcard));
			cAdapter = new ShopcardValueInfoAdapter(this, shopcardlist.get(
					typepos).getValuelist());
			lv.setAdapter(cAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if ("cardtype".equals(dialogType)) {
					// A type change clears the chosen amount and opens the amount dialog for the
					// new type straight away; this outer dialog is dismissed after that.
					typepos = position;
					gamename = shopcardlist.get(position).getGamename();
					gameid = shopcardlist.get(position).getGameid();
					merchantid = shopcardlist.get(position).getMerchantid();
					productid = shopcardlist.get(position).getProductid();
					shopcardtype.setText("购物卡种类");
					shopcardname.setText(gamename);
					chargename.setText("");
					chargemoney.setText("");
					tv_fee.setText(shopcardlist.get(position).getFee());
					dialogType = "cardvalue";
					createDialog();
				} else if ("cardvalue".equals(dialogType)) {
					valuepos = position;
					chargename.setText("充值金额");
					// The displayed amount is the entry's parvalue run through
					// MoneyEncoder.EncodeFormat, and that text becomes the order amount.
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
	 * Animates the panel by stepping contentLayout's left margin between 0 (content shown) and
	 * -(width - leftPadding) (panel shown).
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts from the current margin, so a toggle during a running slide continues from
			// wherever the content is.
			int left = contentParams.leftMargin;
			while (true) {
				left += params[0];

				// 当大于0时，图片从左往右移动，如果左边距大于0，跳出循环
				if (params[0] > 0 && left >= 0) {
					if (left > 0)
						left = 0;
					break;
				}
				// 当小于0时，图片从右往左移动
				if (params[0] < 0
						&& left <= -contentParams.width + leftPadding) {
					if (left < -contentParams.width + leftPadding)
						left = -contentParams.width + leftPadding;
					break;
				}
				publishProgress(left);// 更新界面ui
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return left;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, which is where layout params may be changed.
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
