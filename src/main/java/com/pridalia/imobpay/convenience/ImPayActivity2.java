/*
 * Screen for paying another registered user by mobile number. Once the number field holds 11
 * characters the server is asked for the user's name. The user picks a merchant and then one of
 * its products as the payment reason. A checked amount is then packed into an OrderInfo and passed
 * to CreateOrder. Every server call reuses pridaliaApplication, setting its value before doRequest,
 * and doAfterRequestSuccess branches on that value to tell a user lookup, a merchant list and a
 * product list apart. A notice web page sits in a side panel that slides in by animating the
 * content layout's left margin.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.Toast;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.MerchantTypeAdapter;
import com.pridalia.imobpay.adapter.MerchantTypeInfoAdapter;
import com.pridalia.imobpay.bean.MerchantType;
import com.pridalia.imobpay.bean.MerchantTypeInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript is switched on for the notice WebView in bindData, hence the lint suppression.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImPayActivity2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Decoded balance, set only by the JFPalAcctEnquiry.Req branch of doAfterRequestSuccess.
	 */
	String availableAmt;
	EditText et_mobile;
	EditText money;
	TextView username;
	TextView availableAmt_tv;
	TextView tv_reason;
	RelativeLayout rel_reason;
	Intent intent;
	Button bt_next;
	ImageView iv_next;
	ImageView iv_contacts;
	ImageView iv_contact_me;
	WebView webview;
	String btcmoney;
	String imPayType;
	/**
	 * True while the mobile field holds exactly 11 characters once spaces are removed; bt_next
	 * checks it before registration.
	 */
	boolean isok = false;

	OrderInfo orderinfo;
	Param pridaliaAcctType;
	private LinearLayout contentLayout; // 内容布局
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	private LinearLayout rightLayout;
	private String weburl;
	private int disPlayWidth;
	/**
	 * Pixels moved per animation step. The sign picks the direction: positive slides the content
	 * back to 0, negative slides it left to reveal the panel.
	 */
	private static final int speed = 100; // 滚动条速度
	/**
	 * Width of content still showing when the panel is open; bindData scales it by screen density.
	 */
	private int leftPadding = 100;
	public boolean isRightVisible = false; // 用于标识右布局默认是不是可见
	float scale = 0;

	private String[] mPhoneString = null;
	private String phoneNumber = "";
	/**
	 * Set by analyzeJson from the last user lookup; bt_next refuses to go on while it is false.
	 */
	boolean isRegisted = false;
	String realName;
	MerchantType merchantType;
	/**
	 * Filled from the merchant row chosen in createDialog. selectmerchantType is sent as
	 * merchantTypeId by getMerchantInfoData, and the id fields go into the order.
	 */
	private String selectmerchantId;
	private String selectmerchantType;
	private String selectmerchantName;
	private String selectproductId;
	private String selectproductName;
	ArrayList<MerchantType> merchantlist = new ArrayList<MerchantType>();
	ArrayList<MerchantTypeInfo> reasonlist = new ArrayList<MerchantTypeInfo>();
	MerchantTypeInfo myReason;
	MerchantType myreceivablesReason;
	SelectItemPopupWindow dialog;
	/**
	 * Either merchant or product; it decides both what createDialog shows and what a click in it
	 * does.
	 */
	String dialogType = "merchant";
	String kalistjson;

	/**
	 * Handles the wheel popup built by showPopWindow. The right button copies the entry of list at
	 * the wheel's index into tv_reason; the left one only closes the popup.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				tv_reason.setText(list.get(dialog.getCurrentValue(R.id.wheelview)));
				dialog.dismiss();
				break;
			default:
				break;
			}
			
		}
	};

	/**
	 * Taken from the PayForSenior extra. When it equals paysenior, the user's own phone is filled
	 * in after merchant types load. It is always forwarded to CreateOrder.
	 */
	String payFortype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_im_pay2);
		imPayType = this.getIntent().getStringExtra("ImPayType");
		payFortype = this.getIntent().getStringExtra("PayForSenior");
		initQtPatParams();
		initView();
		bindData();
		updateUI();
		// Merchant types are requested only for a logged-in user; without them the merchant dialog
		// shows an empty list.
		if (PridaliaAppData.getInstance(this).isLogin()) {
			getMerchantsData();
		} else {
			LOG.showToast(this, getResources().getString(R.string.please_login_first));
		}

	}

	public void initView() {
		setTitleLeftImage();
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		money = (EditText) findViewById(R.id.money);
		username = (TextView) findViewById(R.id.username);
		availableAmt_tv = (TextView) findViewById(R.id.availableAmt_tv);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		rel_reason = (RelativeLayout) findViewById(R.id.rel_reason);
		bt_next = (Button) findViewById(R.id.bt_next);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		iv_contact_me = (ImageView) findViewById(R.id.iv_contact_me);
		initSetlementTypeList();

	}

	public void bindData() {
		// Notice page URL stored under ImPay.info; nothing is loaded when it is missing or empty.
		weburl = PreferenceUtil.getInstance(this).getString("ImPay.info", "");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		// densityDpi / 240 is float division: 480 dpi gives 2 and leftPadding 200, while 160 dpi
		// gives about 0.67.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);

		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// 参数初始化
		contentParams.width = disPlayWidth;
		// The panel is as wide as the distance the content slides, so opening exposes it fully: a
		// 1080 px screen with leftPadding 200 gives 880.
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);

		// 加载url
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(ImPayActivity2.this, description, Toast.LENGTH_SHORT).show();
			}
		});

		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are ignored only for this length count; userInfo sends the raw text. Any
				// other length clears the shown name and isok, so bt_next stays blocked.
				if (s.toString().replace(" ", "").length() == 11) {
					isok = true;
					userInfo();
				} else {
					isok = false;
					username.setText("");
				}
				changeButtonState();
			}

		});
	}

	public void updateUI() {
		setTitleName(getResources().getString(R.string.impay_title));
		tv_reason.setOnClickListener(this);
		rel_reason.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		iv_contact_me.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	/**
	 * Fixed labels for the wheel popup driven by itemsOnClick.
	 */
	private void initSetlementTypeList() {
		list = new ArrayList<String>();
		list.add(new String("货款"));
		list.add(new String("餐费"));
		list.add(new String("房租"));
		list.add(new String("运费"));
		list.add(new String("代购"));
		list.add(new String("水电费"));
	}

	ArrayList<String> list;

	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order: valid number, registered payee, non-empty amount, formatted amount
		// rules, then a chosen reason. Only the first failure is toasted.
		case R.id.bt_next:
			if (!isok) {
				LOG.showToast(this, "请输入正确的收款账户！");
			} else if (!isRegisted) {
				LOG.showToast(this, "收款用户未注册,不能付款！");
			} else if (money.getText().toString().length() == 0) {
				LOG.showToast(this, "交易金额不能为空");
			} else {
				// The field is overwritten with the encoder's output before the checks below,
				// which strip commas and the ￥ sign from it.
				money.setText(MoneyEncoder.EncodeFormat(money.getText().toString()));
				if (money.getText().toString().equals("￥0.00")) {
					LOG.showToast(this, "交易金额必须大于零");
				} else if (money.getText().toString().replace(",", "").replace("￥", "").length() - money.getText().toString().replace(",", "").replace("￥", "").indexOf(".") > 3) {
					LOG.showToast(this, "交易金额单位过小");
				} else if (money.getText().toString().replace(",", "").replace("￥", "").length() > 9) {
					LOG.showToast(this, "交易金额超限");
				} else {
					if ("".equals(tv_reason.getText().toString())) {
						LOG.showToast(this, "请选择付款理由");
					} else {
						// The amount is the formatted text, account2 the looked-up name, the
						// remark the reason text and the description the raw mobile field.
						Intent intent = new Intent(this, CreateOrder.class);
						orderinfo = Order.IMPAY_FREE;
						orderinfo.setOrderAmt(money.getText().toString());
						orderinfo.setAccount2(realName);
						orderinfo.setOrderRemark(tv_reason.getText().toString());
						orderinfo.setOrderDesc(et_mobile.getText().toString());
						orderinfo.setMerchantId(selectmerchantId);
						// productId comes from the merchant row; the product dialog only supplies
						// a name for tv_reason.
						orderinfo.setProductId(selectproductId);
						intent.putExtra("orderinfo", orderinfo);
						intent.putExtra("PayForSenior", payFortype);
						startActivityForResult(intent, 8888);
					}
				}
			}
			break;
		case R.id.iv_next:
		case R.id.rel_reason:
		case R.id.tv_reason:
			// Always starts over with the merchant list; picking a merchant leads on to the
			// product dialog.
			dialogType = "merchant";
			createDialog();
			break;

		case R.id.iv_contacts:
			// The picked contact comes back through onActivityResult into setAccount.
			Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(contactIntent, 0);
			break;
		case R.id.iv_contact_me:
			et_mobile.setText(PridaliaAppData.getInstance(this).getMobileNo());
			break;
		case R.id.iv_right:
			// 设置滚动效果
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

	public void showPopWindow() {
		dialog = new SelectItemPopupWindow(ImPayActivity2.this, itemsOnClick, list);
		dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * pridaliaApplication is one shared Param whose value each request method sets, so replies are
	 * routed by the last value set; acctType is fixed at 00.
	 */
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		pridaliaAcctType = new Param("acctType", "00");
		pridaliaMerchantTypeId = new Param("merchantTypeId");
	}

	/*
	 * 余额查询
	 */
	public void doBalanceInquiry() {
		// Adds the account-type parameter beside the application attribute. On success, message 83
		// goes to handler, as in the other request methods.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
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

	Param pridaliaTransType;

	/**
	 * A resultCode of 0000 marks the payee as registered and takes realName from resultBean. Any
	 * other code, or an empty reply, gives the name -- and unregistered.
	 */
	public void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {

				JSONObject jsonObj = new JSONObject(jsonstring);

				JSONObject result = jsonObj.getJSONObject("result");
				if ("0000".equals(result.getString("resultCode"))) {
					JSONObject resultbean = jsonObj.getJSONObject("resultBean");

					realName = resultbean.getString("realName");
					// An empty registered name is shown as the phone_name resource formatted with
					// the app name.
					if ("".equals(realName)) {
						realName = MessageFormat.format(getResources().getString(R.string.phone_name), getResources().getString(R.string.app_name));
					}
					isRegisted = true;
				} else {
					realName = "--";
					isRegisted = false;
				}
			} else {
				realName = "--";
				isRegisted = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			realName = "--";
			isRegisted = false;
		}

	}

	public void userInfo() {
		pridaliaApplication.setValue("UserInfoQuery.Req");
		// transType 01 goes with the lookup; the mobile number Param is given the field text with
		// any spaces still in it.
		pridaliaTransType = new Param("transType", "01");
		pridaliaMobileNO.setValue(et_mobile.getText().toString());

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);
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

	Param pridaliaMerchantTypeId;

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Each branch matches the value the request method last put into pridaliaApplication.
		if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
			availableAmt = MoneyEncoder.decodeFormat(pridaliaResult.getAvailableAmt());
			updateUI();
		} else if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			analyzeJson(pridaliaResult.getData());
			username.setText(realName);
			if (!isRegisted) {
				LOG.showToast(this, "用户未注册");
			}
		} else if (pridaliaApplication.getValue().equals("GetMerchantType.Req")) {
			initListData();
			// Filling the field runs the text watcher, which starts a user lookup if the phone has
			// 11 characters.
			if ("paysenior".equals(payFortype)) {
				et_mobile.setText(PridaliaAppData.getInstance(this).getPhone());
			}
		} else if (pridaliaApplication.getValue().equals("GetMerchantInfo.Req")) {
			// The product list arrives only after a merchant was picked; switching dialogType
			// before createDialog makes the new dialog list products.
			initReasonData();
			dialogType = "product";
			createDialog();
		}
	}

	/**
	 * Slides contentLayout horizontally by stepping its left margin off the UI thread and applying
	 * each step through progress updates.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int leftMargin = contentParams.leftMargin;

			// 根据传入的参数更新leftMargin
			while (true) {
				// Steps until a bound is passed, then clamps to it: with width 1080 and
				// leftPadding 200, opening publishes -100 to -800, then -900 is clamped to -880.
				leftMargin += params[0];
				// 检查leftMargin是不是符合最小条件
				if (params[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
				}

				// 检查leftMargin是不是符合最大条件
				if (params[0] < 0 && leftMargin <= -contentParams.width + leftPadding) {
					leftMargin = -contentParams.width + leftPadding;
					break;
				}
				// Each step is published and then followed by a 30 ms sleep, so opening in that
				// example takes about 240 ms.
				publishProgress(leftMargin);
				// 通过休眠操作来控制循环的频率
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
			// AsyncTask runs this on the UI thread, where layout params may be changed.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The clamped final margin is applied, since the loop breaks before publishing it.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open panel first instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results that carry data reach setAccount.
		if (resultCode == Activity.RESULT_OK && data != null) {
			setAccount(data);
		}
	}

	private void setAccount(Intent data) {
		if (data != null) {
			String phoneNo = null;
			// 获取联系人信息
			Uri uri = data.getData();
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(uri, this);
			// Several numbers on one contact open a single-choice dialog, and the chosen one is
			// cleaned the same way as a single number.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(this).setTitle("请选择电话号码").setSingleChoiceItems(mPhoneString, 0, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						phoneNumber = mPhoneString[which];
						dialog.dismiss();
						// Removing +86, spaces and hyphens turns +86 123-4567-8901 into
						// 12345678901, 11 characters, so the text watcher starts a lookup.
						et_mobile.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
					}
				}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNo = tPhone.get(0);
			}
			// A contact with no numbers clears the mobile field.
			if (phoneNo == null)
				phoneNo = "";
			phoneNumber = phoneNo;
			et_mobile.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}

	public void changeButtonState() {

	}

	public void getMerchantsData() {
		pridaliaApplication.setValue("GetMerchantType.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// Reply handling happens in the GetMerchantType.Req branch of doAfterRequestSuccess, which
		// fills merchantlist.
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

	public void getMerchantInfoData() {
		pridaliaApplication.setValue("GetMerchantInfo.Req");
		// The merchant type picked in createDialog is sent as merchantTypeId.
		pridaliaMerchantTypeId.setValue(selectmerchantType);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaMerchantTypeId);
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

	public void initListData() {
		try {
			JSONObject jsonvalue = new JSONObject(pridaliaResult.getData());
			// Rows are appended to merchantlist. A parse error part way through keeps the rows
			// added so far.
			JSONArray merchants = jsonvalue.getJSONArray("resultBean");
			for (int i = 0; i < merchants.length(); i++) {
				myreceivablesReason = new MerchantType();
				myreceivablesReason.setMerchantId(merchants.getJSONObject(i).getString("merchantId"));
				myreceivablesReason.setMerchantType(merchants.getJSONObject(i).getString("merchantType"));
				myreceivablesReason.setMerchantValue(merchants.getJSONObject(i).getString("merchantValue"));
				myreceivablesReason.setStatus(merchants.getJSONObject(i).getString("status"));
				myreceivablesReason.setProductId(merchants.getJSONObject(i).getString("productId"));
				merchantlist.add(myreceivablesReason);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initReasonData() {
		// Cleared on each call because every merchant pick brings its own product list.
		reasonlist.clear();
		try {
			JSONObject jsonvalue = new JSONObject(pridaliaResult.getData());
			JSONArray reasons = jsonvalue.getJSONArray("resultBean");
			for (int i = 0; i < reasons.length(); i++) {
				myReason = new MerchantTypeInfo();
				myReason.setMerchantId(reasons.getJSONObject(i).getString("merchantId"));
				myReason.setMerchantName(reasons.getJSONObject(i).getString("merchantName"));
				myReason.setId(reasons.getJSONObject(i).getString("id"));
				myReason.setStatus(reasons.getJSONObject(i).getString("status"));
				myReason.setProductId(reasons.getJSONObject(i).getString("productId"));
				reasonlist.add(myReason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void createDialog() {
		ListView lv = new ListView(this);// 动态创建一个ListView
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		
		// This local Dialog shadows the popup field; the item listener dismisses this one.
		Dialog dialog = new Dialog(this);
		if ("merchant".equals(dialogType)) {
			dialog.setTitle(getResources().getString(R.string.please_select_a_merchant));
			MerchantTypeAdapter pAdapter = new MerchantTypeAdapter(this, merchantlist);
			lv.setAdapter(pAdapter);
		} else {
			dialog.setTitle(getResources().getString(R.string.please_select_a_product));
			MerchantTypeInfoAdapter cAdapter = new MerchantTypeInfoAdapter(this, reasonlist);
			lv.setAdapter(cAdapter);

		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// dialogType is read when an item is clicked, so the click follows the mode set
				// before this dialog was created.
				if ("merchant".equals(dialogType)) {
					selectmerchantId = merchantlist.get(position).getMerchantId();
					selectproductId = merchantlist.get(position).getProductId();
					selectmerchantType = merchantlist.get(position).getMerchantType();
					selectmerchantName = merchantlist.get(position).getMerchantValue();
					// Starts the product request; its reply opens a second dialog in product mode
					// through doAfterRequestSuccess.
					getMerchantInfoData();
				} else if ("product".equals(dialogType)) {
					selectproductName = reasonlist.get(position).getMerchantName();
					// The reason shown, and later sent as the order remark, combines the merchant
					// and product names.
					tv_reason.setText(selectmerchantName + "-" + selectproductName);
					
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(lv);

		dialog.setOnDismissListener(new Dialog.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		
		dialog.show();
	}
}
