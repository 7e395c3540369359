/*
 * Screen for an instant transfer to another user's phone account: the payer enters the payee's
 * mobile number, an amount and a reason, and the screen starts the order flow. onCreate must run
 * in order: params first, then views, then the type-specific fee text and help URL, then the
 * listeners and web view, since each step uses what the previous one set. Typing an 11-digit
 * number triggers a user lookup, whose reply comes back through doAfterRequestSuccess and sets
 * realName and isRegisted for the Next button's checks. A notice panel on the right is opened or
 * closed by sliding the content layout's left margin in an AsyncTask.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时到账
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImPayActivity extends BaseActivity implements OnClickListener {
	Button bt_next;
	ImageView iv_contacts, iv_contact_me, iv_next;
	EditText money, et_mobile;
	Intent intent;
	OrderInfo orderinfo;
	Param pridaliaAcctType;
	Param pridaliaTransType;
	String realName;
	/**
	 * Written nowhere but here; the code does not read it.
	 */
	boolean flag = false;
	/**
	 * True only while the mobile field holds exactly 11 characters once spaces are removed; set by
	 * the text watcher in bindData and required before Next proceeds.
	 */
	boolean isok = false;

	/**
	 * Read from the launching intent; "imlittle", "immuch" and "imsuper" pick a variant in
	 * updateUI and onClick, and any other value, null included, falls to the free variant.
	 */
	String imPayType;
	String availableAmt;
	TextView availableAmt_tv;
	TextView username;
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	private static final int speed = 100;
	/**
	 * Pixels of the content left showing when the right panel is open; starts at 100 and is
	 * multiplied by scale once in bindData.
	 */
	private int leftPadding = 100;
	/**
	 * Flipped before the slide task starts, so it tells which way the next toggle or Back press
	 * will slide.
	 */
	public boolean isRightVisible = false;
	float scale = 0.0f;

	String btcmoney;
	/**
	 * 所选联系人的电话号码列表
	 */
	private String[] mPhoneString = null;
	private String phoneNumber = "";
	TextView tv_reason;
	RelativeLayout rel_reason;
	WebView webview;
	/**
	 * Help page for the chosen variant, read from preferences in updateUI and loaded by bindData
	 * only when non-empty.
	 */
	private String weburl;
	SelectItemPopupWindow dialog;
	String kalistjson;
	/**
	 * Payment reasons in a fixed order; the wheel index from the popup is used directly as an
	 * index into this list.
	 */
	ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_im_pay);
		// Must be read before updateUI, which picks fee text, URL and title from it.
		this.imPayType = getIntent().getStringExtra("ImPayType");
		this.initQtPatParams();
		this.initView();
		this.updateUI();
		this.bindData();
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
		// Fills the reason list here so it exists before any click can open the popup.
		this.initSetlementTypeList();
	}

	/**
	 * 绑定数据
	 */

	@SuppressWarnings("deprecation")
	public void bindData() {
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);

		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		// densityDpi is divided as a float, so a 480 dpi screen gives 2 and leftPadding becomes
		// 200.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		this.leftPadding = (int) (leftPadding * scale);

		contentParams = (android.widget.LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (android.widget.LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();

		// Content takes the full screen width and starts at margin 0, so the right panel lies off
		// screen until the margin goes negative.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - this.leftPadding;
		contentParams.leftMargin = 0;

		contentLayout.setLayoutParams(contentParams);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(ImPayActivity.this, description,
						Toast.LENGTH_SHORT).show();
			}
		});

		// weburl is already set because onCreate runs updateUI before bindData.
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
		et_mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				isRegisted = false;
				realName = null;
				// Spaces are ignored, so "123 4567 8901" counts as 11 characters; each time the
				// text reaches that length a new user lookup is sent.
				if (s.toString().replace(" ", "").length() == 11) {
					isok = true;
					userInfo();
				} else {
					isok = false;
					// Clears the payee name once the number is no longer complete, so a stale name
					// is never shown.
					username.setText("");
				}
				changeButtonState();
			}
		});
	}

	public void changeButtonState() {
	}

	public void updateUI() {
		// Each branch sets fee text, help URL key and title together; onClick must pick the
		// matching Order constant from the same strings.
		if ("imlittle".equals(imPayType)) {
			availableAmt_tv
					.setText(Html
							.fromHtml("手续费为交易金额的<font color=#22aef6>0.49%</font>"));
			this.weburl = PreferenceUtil.getInstance(this).getString(
					"ImpayLittle.info", "");
			this.setTitleName(this.getResources().getString(
					R.string.impay_little_title));
		} else if ("immuch".equals(imPayType)) {
			availableAmt_tv
					.setText(Html
							.fromHtml("手续费为交易金额的<font color=#22aef6>1%,35</font>封顶"));
			this.weburl = PreferenceUtil.getInstance(this).getString(
					"ImapyMuch.info", "");
			this.setTitleName(this.getResources().getString(
					R.string.impay_much_title));
		} else if ("imsuper".equals(imPayType)) {
			availableAmt_tv
					.setText(Html
							.fromHtml("手续费为交易金额的<font color=#22aef6>0.78%</font>"));
			this.weburl = PreferenceUtil.getInstance(this).getString(
					"ImapySuper.info", "");
			this.setTitleName(this.getResources().getString(
					R.string.impay_super_title));
		} else {
			availableAmt_tv
					.setText(Html
							.fromHtml("手续费为交易金额的<font color=#22aef6>1.25%</font>"));
			this.weburl = PreferenceUtil.getInstance(this).getString(
					"ImapyFree.info", "");
			this.setTitleName(this.getResources().getString(
					R.string.impay_free_title));
		}

		// Also called again after a balance reply, which sets the same listeners again with no
		// further effect.
		tv_reason.setOnClickListener(this);
		rel_reason.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		iv_contact_me.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	private void initSetlementTypeList() {
		list = new ArrayList<String>();
		list.add(new String("货款"));
		list.add(new String("餐费"));
		list.add(new String("房租"));
		list.add(new String("运费"));
		list.add(new String("代购"));
		list.add(new String("水电费"));
	}

	/**
	 * 为弹出窗口实现监听类
	 */

	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// getCurrentValue returns the wheel position, which maps straight onto list, so
				// the list order must match what the popup shows.
				tv_reason.setText(list.get(dialog
						.getCurrentValue(R.id.wheelview)));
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
			// Checks run in order and stop at the first failure: valid number, registered payee,
			// non-empty amount, then format checks on the encoded amount.
			if (!isok) {
				LOG.showToast(ImPayActivity.this, "请输入正确的收款账户！");
			} else if (!isRegisted) {
				LOG.showToast(ImPayActivity.this, "收款用户未注册,不能付款！");
			} else if (money.getText().toString().length() == 0) {
				LOG.showToast(ImPayActivity.this, "付款金额不能为空");
			} else {
				// The field is rewritten with the encoded form, such as a "￥" prefix and grouping
				// commas, so the later checks strip those signs before measuring.
				money.setText(MoneyEncoder.EncodeFormat(money.getText()
						.toString()));
				if (money.getText().toString().equals("￥0.00")) {
					LOG.showToast(ImPayActivity.this, "付款金额必须大于零");
				} else if (money
						.getText()
						.toString()
						.replace(",", "")
						.replace("￥", "")
						.replace(",", "")
						.replace("￥", "")
						.length()
						- money.getText().toString()
								.replace(",", "")
								.replace("￥", "")
								.replace(",", "")
								.replace("￥", "")
								.indexOf(".") > 3) {// 小数超过两位
					LOG.showToast(ImPayActivity.this, "付款金额单位过小");
				} else if (money.getText().toString().replace(",", "")
						.replace("￥", "").replace(",", "").replace("￥", "")
						.length() > 9) {
					LOG.showToast(ImPayActivity.this, "付款金额超限");
				} else if ("".equals(tv_reason.getText().toString())) {
					LOG.showToast(ImPayActivity.this, "请选择付款理由");
				} else {
					Intent intent = new Intent(ImPayActivity.this,
							CreateOrder.class);
					// Same type strings as updateUI, so the order matches the fee shown to the
					// user.
					if ("imlittle".equals(imPayType)) {
						orderinfo = Order.IMPAY_LITTLE;
					} else if ("immuch".equals(imPayType)) {
						orderinfo = Order.IMPAY_MUCH;
					} else if ("imsuper".equals(imPayType)) {
						orderinfo = Order.IMPAY_SUPER;
					} else {
						orderinfo = Order.IMPAY_FREE;
					}
					orderinfo.setOrderAmt(money.getText().toString());
					orderinfo.setOrderDesc(et_mobile.getText().toString());
					orderinfo.setOrderRemark(tv_reason.getText().toString());
					// realName comes from the last lookup reply in analyzeJson.
					orderinfo.setAccount2(realName);
					intent.putExtra("orderinfo", orderinfo);
					// Results for this request come back through onActivityResult with code 8888.
					startActivityForResult(intent, 8888);
				}

			}
			break;
		case R.id.iv_next:// 直接选择理由画面PopipWindow
		case R.id.tv_reason:// 直接选择理由画面PopipWindow
		case R.id.rel_reason:// 直接选择理由画面PopipWindow
			this.showPopWindow();
			break;
		case R.id.iv_contacts:// 选择联系人
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.iv_contact_me:// 填入本机号码
			et_mobile.setText(PridaliaAppData.getInstance(ImPayActivity.this)
					.getMobileNo());
			break;
		case R.id.iv_right: // 显示或隐藏右侧页面
			// A step of -100 slides the content left to reveal the panel; +100 slides it back to
			// margin 0.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(100);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-100);
			}
			break;
		}
	}

	public void showPopWindow() {
		dialog = new SelectItemPopupWindow(ImPayActivity.this, itemsOnClick,
				list);
		// 显示窗口
		dialog.showAtLocation((View) ImPayActivity.this.findViewById(R.id.bt_next),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the application param set by the base class; userInfo later changes this same
		// object's value, and doAfterRequestSuccess branches on whichever value it holds last.
		pridaliaApplication = new Param("application",
				"JFPalAcctEnquiry.Req");
		pridaliaAcctType = new Param("acctType",
				"00");
	}

	public void doBalanceInquiry() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Posts message 83 to the base class handler; the reply data itself is handled in
				// doAfterRequestSuccess.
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
	 * Set by analyzeJson and cleared whenever the mobile field changes; Next refuses to continue
	 * while it is false.
	 */
	boolean isRegisted = false;

	public void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				// resultCode "0000" means the payee was found; any other code, or empty data,
				// marks the payee unregistered with the name "--".
				if ("0000".equals(jsonObj.getJSONObject("result").getString(
						"resultCode"))) {
					this.realName = jsonObj.getJSONObject("resultBean")
							.getString("realName");
					
					// An empty name is replaced by the phone_name string resource formatted with
					// the app name.
					if("".equals(realName)){
						this.realName = MessageFormat.format(getResources()
								.getString(R.string.phone_name),
								getResources().getString(R.string.app_name));
					}
					
					isRegisted = true;
				} else {
					this.realName = "--";
					isRegisted = false;
				}
			} else {
				this.realName = "--";
				isRegisted = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void userInfo() {
		// Switches the shared application param so the reply is routed to the user-lookup branch
		// of doAfterRequestSuccess.
		pridaliaApplication.setValue("UserInfoQuery.Req");
		pridaliaTransType = new Param("transType",
				"01");
		// Sends the field text as typed, so spaces that passed the length check are sent too.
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals(
				"JFPalAcctEnquiry.Req")) {
			// Stores the balance and then runs updateUI, which sets the fee text, title and
			// listeners again.
			availableAmt = MoneyEncoder.decodeFormat(pridaliaResult
					.getAvailableAmt());
			this.updateUI();

		} else if (pridaliaApplication.getValue().equals(
				"UserInfoQuery.Req")) {
			analyzeJson(pridaliaResult.getData());

			username.setText(realName);
			if (!isRegisted) {
				LOG.showToast(ImPayActivity.this, "用户未注册");

			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open right panel first and only reaches the base handling when the
			// panel is hidden.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(100);
			} else {
				isOk = super.onKeyDown(keyCode, event);
			}
		} else {
			isOk = super.onKeyDown(keyCode, event);
		}
		return isOk;
	}

	/**
	 * 选择联系人后 获取返回的结果
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful result with data goes to setAccount, whether it comes from the contact
		// picker (code 0) or the order screen (8888).
		if (resultCode == RESULT_OK && null != data) {
			setAccount(data);
		}
	}

	private void setAccount(Intent intent) {
		if (intent != null) {
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					intent.getData(), ImPayActivity.this);
			// With several numbers the user picks one in a dialog and the field is set in its
			// callback, so the method returns early; with none the field is cleared.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(ImPayActivity.this)
						.setTitle("请选择电话号码")
						.setSingleChoiceItems(mPhoneString, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										phoneNumber = mPhoneString[which];
										dialog.dismiss();
										// Strips the "+86" prefix, spaces and hyphens, so "+86
										// 123-4567" becomes "1234567".
										et_mobile
												.setText(phoneNumber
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
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			et_mobile.setText(phoneNumber.replace("+86", "").replace(" ", "")
					.replace("-", ""));
		}
	}

	/**
	 * Slides the content layout one step every 30 ms: doInBackground only computes margins and
	 * publishes them, and the layout changes happen on the UI thread in onProgressUpdate and
	 * onPostExecute.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			int contentLayoutLeftMargin = contentParams.leftMargin;
			while (true) {
				// Steps until the margin passes its bound, then clamps it: with width 1080 and
				// leftPadding 200, opening publishes -100 through -800, reaches -900, clamps to
				// -880 and stops.
				contentLayoutLeftMargin = contentLayoutLeftMargin + params[0];
				if (params[0] < 0) {
					if (contentLayoutLeftMargin <= -contentParams.width
							+ leftPadding) {
						if (contentLayoutLeftMargin < -contentParams.width
								+ leftPadding) {
							contentLayoutLeftMargin = -contentParams.width
									+ leftPadding;
						}
						break;
					}
				} else if (params[0] > 0) {
					// Closing stops at margin 0 and never lets the content move right of the
					// screen edge.
					if (contentLayoutLeftMargin >= 0) {
						if (contentLayoutLeftMargin > 0) {
							contentLayoutLeftMargin = 0;
						}
						break;
					}
				}
				publishProgress(contentLayoutLeftMargin);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return contentLayoutLeftMargin;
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
			// Applies the clamped final margin, which was never published as progress.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
}
