/*
 * Collects an amount to pay onto a bank card, either as a card repayment (order id 3) or a
 * transfer (order id 10), and hands the filled OrderInfo to CreateOrder. onCreate reads the
 * OrderInfo and BankCardInfo extras, builds the views, sets the request Params and sends
 * GetRepaymentFees.Req. The base class then calls doAfterRequestSuccess, which branches on the
 * shared application Param to parse the JSON reply into rows and fill the bank header and
 * explanation texts. Two payment options, rows 0 and 1 chosen by mPaymentType through the left and
 * right tabs, decide fee text, limits, merchant and product. Pressing next checks the amount and
 * limits, may first ask for an ID number (BindCreditCard.Req) or route through
 * CreditEnterVerifyCode, and then starts CreateOrder; a side panel with a WebView page slides in
 * and out from the top-right icon and the back key.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.CreditDelay;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.CreditIdentifyDialog;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.ShowRightLayoutAsyncTask;
import com.pridalia.imobpay.tools.StringUnit;
import com.pridalia.imobpay.usercenter.CreditEnterVerifyCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:信用卡还款
 **/
@SuppressLint("SetJavaScriptEnabled")
public class CreditRepayment extends BaseActivity implements View.OnClickListener {
	/**
	 * Step handed to ShowRightLayoutAsyncTask: passed as +speed when the side panel is being
	 * hidden and as -speed when it is being shown.
	 */
	private static final int speed = 100;
	private Button bt_next;
	private EditText et_Money;
	private TextView tv_bankName;
	private TextView tv_bankCardnumber;
	private ImageView iv_BankCardIco;
	private Intent bintent;
	private OrderInfo orderinfo;
	private BankCardInfo bankCardInfo;
	private TextView username;
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	private WebView webview;
	private String weburl;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * Base value in pixels at 240 dpi; initView rescales it by density, e.g. on a 480 dpi screen
	 * it becomes 200, and the right panel is made that much narrower than the screen.
	 */
	private int leftPadding = 100;
	private boolean isTrans = true;
	public boolean isRightVisible = false;
	float scale = 0.00f;
	/**
	 * The next button is enabled by changgeState only while both isMoneyEntered and hasdelay are
	 * true; the TextWatcher in bindData sets the first, option data or the transfer case sets the
	 * second.
	 */
	boolean isMoneyEntered = false;
	boolean isShowTransfer = true;
	boolean hasdelay = false;
	private int disPlayWidth;
	String mPaymentTytpeStr;
	SelectItemPopupWindow dialog;
	CreditIdentifyDialog mCreditIdentifyDialog;
	InputMethodManager imm;
	// 参数
	Param qtpaycardno;
	Param mPridaLiaUserName;
	Param mLastIdentifyNum;
	Param qtpayflag;
	Param qtTradeCode;
	String phone;
	CreditDelay comUnitInfo = null;
	/**
	 * Filled from a SelectCreditDelay.Req reply by initListData, which clears it first.
	 */
	ArrayList<CreditDelay> unitlist = new ArrayList<>();
	ArrayList<String> list;
	/**
	 * Filled from a GetShoppingCardType.Req reply by initListData2, which appends without
	 * clearing.
	 */
	private List<HashMap<String, String>> Immediatelist = new ArrayList<HashMap<String, String>>();
	/**
	 * One map per payment option from the GetRepaymentFees.Req reply; indexes 0 and 1 back the
	 * left and right tabs and are read directly by bindData, setExplanationTvContent and onClick.
	 */
	private List<HashMap<String, String>> mRepaymentInfolist = new ArrayList<HashMap<String, String>>();
	ImageView mSelectedLeftImage;
	ImageView mSelectedRightImage;
	LinearLayout mSelectedLeftLayout;
	LinearLayout mSelectedRightLayout;
	TextView mRepaymentLeftTv;
	TextView mRepaymentRightTv;
	TextView mReceivedAndFeesExplanationTv, mMaxLimitExplanationTv;
	TextView mMoneyTitleTv;
	String mMoneyStr;
	/**
	 * Overwritten in isMoneyLimit with the selected row's checkLimit, or "0" when that is empty.
	 */
	private String mMaxMoneyLimit = "10000.00";
	/**
	 * Index of the selected option row: 0 for the left tab, 1 for the right tab.
	 */
	int mPaymentType = 0;
	ImageButton mCardDifferNoticeImg;

	/**
	 * True when the card carries no customerPid, meaning an ID number must be sent before the two
	 * special payment types can proceed; cleared after BindCreditCard.Req succeeds.
	 */
	boolean isIdentify = false;
	/**
	 * Derived in setExplanationTvContent from the rows' cardHolder value; it picks
	 * selfLimit/limitNum2 when true and limit/limitNum3 when false.
	 */
	boolean isMyCard = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_repayment_credit_layout);
		phone = PridaliaAppData.getInstance(this).getPhone();

		// Both extras are required; getExtras() returns null when the launching intent has none,
		// and the casts and calls below would then fail.
		orderinfo = (OrderInfo) getIntent().getExtras().getSerializable("orderinfo");
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");

		// An empty or missing customerPid marks the card as still needing identity verification.
		String cardChecker = bankCardInfo.getCustomerPid();
		if (cardChecker == null || cardChecker.length() == 0) {
			isIdentify = true;
		} else {
			isIdentify = false;
		}
		initView();
		// Only ids 3 and 10 set a title, a help page URL and the request Params; any other id
		// leaves weburl null and sends no request, so the screen stays without option data.
		switch (orderinfo.getId()) {
		case 3:// 信用卡还款
			isTrans = false;
			mPaymentType = 0;
			setTitleName(getResources().getString(R.string.credit_card_payments));
			et_Money.setHint(getResources().getString(R.string.please_enter_repayment_amount));
			// The help page URL comes from preferences; the empty default means initWebView loads
			// nothing.
			weburl = PreferenceUtil.getInstance(this).getString("CreditCardPayment.PaymentInfo", "");
			initQtPatParams();
			break;
		case 10:// 转账
			setTitleName(getResources().getString(R.string.transfer_remittance));
			String str = getResources().getString(R.string.please_enter_the_transfer_amount);
			et_Money.setHint(str);
			weburl = PreferenceUtil.getInstance(this).getString("Transfer.TransferInfo", "");
			// Setting hasdelay here lets transfers enable the button as soon as an amount is
			// typed, although clicks still do nothing until bindData registers the listener.
			hasdelay = true;
			mMoneyTitleTv.setText("转账金额");
			initQtPatParams();
			break;
		default:
			break;
		}
		// Must run after the switch, because only the switch sets weburl.
		initWebView();
		// Starts the button gray and unclickable, since no amount has been typed yet.
		changgeState();
	}

	private void initWebView() {
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		// 2 is the platform value of WebSettings.LOAD_NO_CACHE, so the help page is always fetched
		// from the network.
		wSet.setCacheMode(2);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors are shown to the user as a toast of the WebView's description.
				LOG.showToast(CreditRepayment.this, description);
			}
		});
		if (weburl != null && weburl.length() > 0)
			webview.loadUrl(weburl);
	}

	private void initTransferTypeList() {
		// Builds the two transfer type names as placeholders; initImmediateTypeList replaces list
		// when GetShoppingCardType data arrives.
		if (isTrans) {
			list = new ArrayList<>();
			list.add(new String("普通转账"));
			list.add(new String("超级转账"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the soft keyboard for the identity dialog if it was showing when the activity
		// came back to the foreground.
		if (mCreditIdentifyDialog != null && mCreditIdentifyDialog.isShowing()) {
			mCreditIdentifyDialog.resumeSoftInput();
		}
	}

	public void initView() {
		setTitleLeftImage();
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		// 密度
		scale = this.getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);

		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		// 获取对象的布局
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// 设置宽度
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		// 设置左右边距
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);

		tv_bankName = (TextView) findViewById(R.id.tv_bankName);
		tv_bankCardnumber = (TextView) findViewById(R.id.tv_bankCardnumber);
		username = (TextView) findViewById(R.id.username);
		iv_BankCardIco = (ImageView) findViewById(R.id.iv_BankCardIco);

		bt_next = (Button) findViewById(R.id.bt_next);
		et_Money = (EditText) findViewById(R.id.et_Money);
		
		initTransferTypeList();
		mSelectedLeftLayout = (LinearLayout) findViewById(R.id.repayment_selected_left);
		mSelectedRightLayout = (LinearLayout) findViewById(R.id.repayment_selected_right);
		mSelectedLeftImage = (ImageView) findViewById(R.id.repayment_selected_left_img);
		mSelectedRightImage = (ImageView) findViewById(R.id.repayment_selected_right_img);
		mRepaymentLeftTv = (TextView) findViewById(R.id.repayment_left_tv);
		mRepaymentRightTv = (TextView) findViewById(R.id.repayment_right_tv);
		mSelectedLeftLayout.setOnClickListener(this);
		mSelectedRightLayout.setOnClickListener(this);
		mCardDifferNoticeImg = (ImageButton) findViewById(R.id.card_differ_notice_img);
		mCardDifferNoticeImg.setOnClickListener(this);

		mReceivedAndFeesExplanationTv = (TextView) findViewById(R.id.credit_repayment_received_and_fees);
		mMaxLimitExplanationTv = (TextView) findViewById(R.id.credit_payment_maxlimit);
		mMoneyTitleTv = (TextView) findViewById(R.id.tv_money_title);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	public void doRequestDelay() {
		// Reuses the shared application Param; its value is what doAfterRequestSuccess later
		// checks to route the reply to initListData.
		pridaliaApplication.setValue("SelectCreditDelay.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpaycardno);
		this.doRequest(new onRequestSuccessListener() {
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
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetShoppingCardType.Req");
		if (orderinfo.getId() == 3) {
			qtpayflag = new Param("flag", "10");
			qtTradeCode = new Param("tradeCode", "01");
		} else {
			qtpayflag = new Param("flag", "11");
			qtTradeCode = new Param("tradeCode", "02");
		}
		qtpaycardno = new Param("accountNo", bankCardInfo.getAccountNo());
		mPridaLiaUserName = new Param("userName", bankCardInfo.getName());
		mLastIdentifyNum = new Param("customerPid");

		// 获取银行还款手续费返回值
		getRepaymentFees();
	}

	/**
	 * Parses the "resultBean" array into one map per option with fixed keys and appends them to
	 * mRepaymentInfolist; on a JSONException the rows parsed before the error stay in the list.
	 */
	public void setCreditRepaymentInfoList(String str) {
		try {
			JSONObject jSONObject = new JSONObject(str);
			JSONArray banks = jSONObject.getJSONArray("resultBean");
			int len = banks.length();
			for (int i = 0; i < len; i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("paymentDate", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "paymentDate"));
				map.put("activePoundage", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "activePoundage"));
				map.put("name", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "name"));
				map.put("limit", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "limit"));
				map.put("selfLimit", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "selfLimit"));
				map.put("limitNum", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "limitNum"));
				map.put("limitNum2", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "limitNum2"));
				map.put("limitNum3", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "limitNum3"));
				map.put("checkLimit", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "checkLimit"));
				map.put("bankId", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankId"));
				map.put("bankName", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankName"));
				map.put("cardHolder", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cardHolder"));
				map.put("merchantId", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "merchantId"));
				map.put("productId", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "productId"));
				mRepaymentInfolist.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getRepaymentFees() {
		// The reply is routed by doAfterRequestSuccess's GetRepaymentFees.Req branch, which fills
		// the option rows and binds the card header.
		pridaliaApplication.setValue("GetRepaymentFees.Req");
		pridaliaAttributeList.clear();
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpaycardno);
		pridaliaParameterList.add(qtpayflag);
		this.doRequest(new onRequestSuccessListener() {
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

	public void doImmediateRequest() {
		// Asks for the payment types for the current flag; the reply goes to initListData2 and
		// initImmediateTypeList through doAfterRequestSuccess.
		pridaliaApplication.setValue("GetShoppingCardType.Req");
		pridaliaAttributeList.clear();
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		this.doRequest(new onRequestSuccessListener() {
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
	 * Refreshes the texts and order fields for the selected row. It reads rows 0 and 1 directly,
	 * so the option list must hold at least two entries.
	 */
	private void setExplanationTvContent() {
		// 设置第二个说明TextView内容
		String paymentDate = mRepaymentInfolist.get(mPaymentType).get("paymentDate");
		String activePoundage = mRepaymentInfolist.get(mPaymentType).get("activePoundage");
		// cardHolder is taken from row 0, else row 1, else stays "0"; e.g. row 0 empty and row 1
		// "1" gives isMyCard false, so the generic "limit" text is shown.
		String cardHolder = "0";
		// 确定是否为本行卡
		String cardHolder_1 = mRepaymentInfolist.get(0).get("cardHolder");
		String cardHolder_2 = mRepaymentInfolist.get(1).get("cardHolder");
		if (cardHolder_1 != null && cardHolder_1.length() > 0) {
			cardHolder = cardHolder_1;
		} else if (cardHolder_2 != null && cardHolder_2.length() > 0) {
			cardHolder = cardHolder_2;
		}
		isMyCard = cardHolder.equals("0") ? true : false;
		// Arrival date and fee text are joined into one string and shown as the hint, not the
		// text.
		mReceivedAndFeesExplanationTv.setHint(paymentDate + activePoundage);

		if (isMyCard) {
			mMaxLimitExplanationTv.setText(mRepaymentInfolist.get(mPaymentType).get("selfLimit"));
		} else {
			mMaxLimitExplanationTv.setText(mRepaymentInfolist.get(mPaymentType).get("limit"));
		}
		// The selected option's merchant and product ids go into the order that CreateOrder will
		// receive.
		orderinfo.setMerchantId(mRepaymentInfolist.get(mPaymentType).get("merchantId"));
		orderinfo.setProductId(mRepaymentInfolist.get(mPaymentType).get("productId"));

		mRepaymentLeftTv.setText(mRepaymentInfolist.get(0).get("name"));
		mRepaymentRightTv.setText(mRepaymentInfolist.get(1).get("name"));
		// Option data is now present, so the button turns active once an amount is entered.
		hasdelay = true;
		changgeState();

		// Kept for onClick, which compares it with the two type names that need identity checking
		// and, for transfers, stores it as the order type.
		mPaymentTytpeStr = mRepaymentInfolist.get(mPaymentType).get("name");
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// pridaliaApplication holds the name of the last request sent, since every request method
		// overwrites the same Param, so this chain routes each reply to its parser.
		if (pridaliaApplication.getValue().equals("SelectCreditDelay.Req")) {
			hasdelay = true;
			changgeState();// 更改按钮状态
			String result = pridaliaResult.getData();
			initListData(result);
			// Uses the first delay entry's product id; the reply must contain at least one entry.
			orderinfo.setProductId(unitlist.get(0).getProductId());
			setExplanationTvContent();
		} else if (pridaliaApplication.getValue().equals("GetShoppingCardType.Req")) {
			hasdelay = true;
			changgeState();
			String result = pridaliaResult.getData();
			initListData2(result);
			initImmediateTypeList();
			orderinfo.setMerchantId(Immediatelist.get(0).get("merchantId"));
			orderinfo.setProductId(Immediatelist.get(0).get("productId"));
			setExplanationTvContent();
			// 设置商品类型内容
			mRepaymentLeftTv.setText(list.get(0));
			mRepaymentRightTv.setText(list.get(1));
		} else if (pridaliaApplication.getValue().equals("BindCreditCard.Req")) {
			// Identity is now bound, so the flow continues with the limit check using the intent
			// onClick already built.
			isIdentify = false;
			isMoneyLimit();
		} else if (pridaliaApplication.getValue().equals("GetRepaymentFees.Req")) {
			if (pridaliaResult.getData() != null) {
				setCreditRepaymentInfoList(pridaliaResult.getData());
				// bindData and setExplanationTvContent run only when the reply yielded rows.
				if (mRepaymentInfolist.size() > 0) {
					bindData();
					setExplanationTvContent();
				}
			}
		}
	}

	private void initImmediateTypeList() {
		list = new ArrayList<>();
		int size = Immediatelist.size();
		for (int i = 0; i < size; i++) {
			list.add(Immediatelist.get(i).get("name"));
		}
		// The first type name becomes the default order type.
		orderinfo.setOrdertype(list.get(0));
	}

	/**
	 * Fills the card header and arms the next button; both bank id and name come from row 0 if
	 * non-empty, else row 1, else the defaults "0" and the unknown-bank text.
	 */
	public void bindData() {

		String bankId = "0";
		String bankName = "未知银行";

		String bankId_1 = mRepaymentInfolist.get(0).get("bankId");
		String bankName_1 = mRepaymentInfolist.get(0).get("bankName");
		String bankId_2 = mRepaymentInfolist.get(1).get("bankId");
		String bankName_2 = mRepaymentInfolist.get(1).get("bankName");

		if (bankId_1 != null && bankId_1.length() > 0) {
			bankId = bankId_1;
		} else if (bankId_2 != null && bankId_2.length() > 0) {
			bankId = bankId_2;
		}

		if (bankName_1 != null && bankName_1.length() > 0) {
			bankName = bankName_1;
		} else if (bankName_2 != null && bankName_2.length() > 0) {
			bankName = bankName_2;
		}
		bankCardInfo.setBankId(bankId);
		bankCardInfo.setBankName(bankName);
		iv_BankCardIco.setImageResource(BanksUtils.selectIcoid(bankCardInfo.getBankId()));
		tv_bankName.setText(BanksUtils.selectshortname(bankCardInfo.getBankId(), bankCardInfo.getBankName()));
		// The click listener is registered only here, so the next button does nothing until the
		// fee reply has been bound.
		bt_next.setOnClickListener(this);
		String str = bankCardInfo.getAccountNo();
		// Shows only the last four digits, e.g. account "6222001234" gives "尾号1234"; the account
		// number must have at least four characters.
		str = str.substring(str.length() - 4, str.length());
		tv_bankCardnumber.setText("尾号" + str);
		username.setText(StringUnit.realNameJiaMi(bankCardInfo.getName()));

		bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		et_Money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text counts as entered; the actual amount is validated only on
				// click.
				if (s != null && s.length() > 0) {
					isMoneyEntered = true;
				} else {
					isMoneyEntered = false;
				}
				changgeState();// 更改按钮状态
			}
		});
	}

	public void changgeState() {
		// Sets both look and clickability so the gray state also blocks taps.
		if (isMoneyEntered && hasdelay) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}
	}

	@SuppressLint("InflateParams")
	private void loadCardDifferNoticeDialog() {
		// A new dialog is inflated on each tap; it has no dismiss handling beyond the default
		// behaviour of Dialog.
		LinearLayout dialogContentLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_card_differ_notice_layout, null);
		Dialog dialog = new Dialog(this, R.style.mydialog1);
		dialog.setContentView(dialogContentLayout);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			mMoneyStr = et_Money.getText().toString();
			if (et_Money.getText().toString().length() == 0) {
				LOG.showToast(this, "金额不能为空！");
			} else {
				// The field is replaced by its formatted form; the checks below treat that form as
				// a ￥-prefixed, comma-grouped amount such as "￥0.00".
				et_Money.setText(MoneyEncoder.EncodeFormat(et_Money.getText().toString()));
				if (et_Money.getText().toString().equals("￥0.00")) {
					LOG.showToast(this, "金额不能为零！");
				} else {
					int temp_length = et_Money.getText().toString().replace(",", "").replace("￥", "").length();
					int temp_indexOf = et_Money.getText().toString().replace(",", "").replace("￥", "").indexOf(".");
					// Rejects more than two decimals: for "1234.505" the length is 8 and the dot
					// is at 4, giving 4 > 3; "1234.50" gives exactly 3 and passes.
					if ((temp_length - temp_indexOf) > 3) {
						LOG.showToast(this, "金额单位过小！");
					} else if (et_Money.getText().toString().replace(",", "").replace("￥", "").length() > 9) {
						LOG.showToast(this, "金额超限！");
					} else {
						bintent = new Intent(this, CreateOrder.class);
						orderinfo.setOrderAmt(et_Money.getText().toString());
						orderinfo.setOrderDesc(bankCardInfo.getAccountNo());
						orderinfo.setOrderRemark(bankCardInfo.getName() + "," + bankCardInfo.getAccountNo());
						if (orderinfo.getId() == 10) {
							orderinfo.setOrdertype(mPaymentTytpeStr);
						}
						bintent.putExtra("orderinfo", orderinfo);
						bintent.putExtra("bankCardInfo", bankCardInfo);

						// Removing the dot turns the two-decimal amount into cents, e.g.
						// "1,234.50" becomes "123450", so limits are multiplied by 100 before
						// comparing.
						String mMoney = et_Money.getText().toString().replace(",", "").replace("￥", "").replace(".", "");
						String mMaxLimitMoneyStr2 = mRepaymentInfolist.get(mPaymentType).get("limitNum2");
						String mMaxLimitMoneyStr3 = mRepaymentInfolist.get(mPaymentType).get("limitNum3");
						
						// Own-bank cards use limitNum2, other cards limitNum3, e.g. limit "5000"
						// allows up to 500000 cents; an empty limit skips this check, and
						// Integer.valueOf requires a whole-number string.
						String maxMoneyLimitStr = isMyCard ? mMaxLimitMoneyStr2 : mMaxLimitMoneyStr3;
						if (maxMoneyLimitStr != null && maxMoneyLimitStr.length() > 0) {
							if (Integer.valueOf(mMoney) > Integer.valueOf(maxMoneyLimitStr) * 100) {
								LOG.showToast(this, "单笔金额超限！");
								return;
							}
						}
						// Only the two named payment types require the ID check, and only while
						// the card still lacks a customerPid; every other path goes straight to
						// the amount check.
						if (mPaymentTytpeStr.equals(getResources().getString(R.string.str_payfor_immediately))
								|| mPaymentTytpeStr.equals(getResources().getString(R.string.str_payfor_super_tranfer))) {
							if (isIdentify) {
								loadIdentifyCheckDialog(bintent);
							} else {
								isMoneyLimit();
							}
						} else {
							isMoneyLimit();
						}
					}
				}
			}
			break;
		case R.id.card_differ_notice_img:
			loadCardDifferNoticeDialog();
			break;
		case R.id.repayment_selected_left:
			if (mRepaymentInfolist != null && mRepaymentInfolist.size() > 0) {
				mSelectedLeftImage.setBackgroundResource(R.drawable.img_item_select);
				mSelectedRightImage.setBackgroundResource(R.drawable.img_item_unselect);
				// Switching tabs re-reads the selected row, so the fee text, limits, merchant and
				// product follow the choice.
				mPaymentType = 0;
				setExplanationTvContent();
			}
			break;
		case R.id.repayment_selected_right:
			if (mRepaymentInfolist != null && mRepaymentInfolist.size() > 0) {
				mSelectedLeftImage.setBackgroundResource(R.drawable.img_item_unselect);
				mSelectedRightImage.setBackgroundResource(R.drawable.img_item_select);
				mPaymentType = 1;
				setExplanationTvContent();
			}
			break;
		case R.id.iv_right:
			// 隐藏输入法，并切换右侧说明的显示
			imm.hideSoftInputFromWindow(et_Money.getWindowToken(), 0);
			if (isRightVisible == true) {
				isRightVisible = false;
				new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(speed);
			} else {
				isRightVisible = true;
				new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(-speed);
			}
			break;
		}
	}

	/**
	 * Decides whether an SMS step comes before CreateOrder. An empty checkLimit skips the check;
	 * otherwise the amount in cents is compared to checkLimit * 100, e.g. checkLimit "2000" and
	 * "￥2,500.00" gives 250000 > 200000, so CreditEnterVerifyCode is started with the phone and
	 * flag, and onActivityResult launches CreateOrder once it returns OK.
	 */
	private void isMoneyLimit() {
		mMoneyStr = et_Money.getText().toString().replace(",", "").replace("￥", "").replace(".", "");
		mMaxMoneyLimit = mRepaymentInfolist.get(mPaymentType).get("checkLimit");
		// 若mMaxMoneyLimit为空，则不进行金额限制判断
		if (mMaxMoneyLimit == null || mMaxMoneyLimit.length() == 0) {
			mMaxMoneyLimit = "0";
			startActivityForResult(bintent, 8888);
		} else {
			if (Integer.valueOf(mMoneyStr) > Integer.valueOf(mMaxMoneyLimit) * 100) {
				mMaxMoneyLimit = mMaxMoneyLimit.replace(".", "");
				Intent intent = new Intent(CreditRepayment.this, CreditEnterVerifyCode.class);
				intent.putExtra("phone", phone);
				intent.putExtra("flag", qtpayflag.getValue());
				startActivityForResult(intent, 8888);
			} else {
				startActivityForResult(bintent, 8888);
			}
		}
	}

	/**
	 * 客户身份校验
	 * 
	 * @param identify_num
	 *            身份证号
	 */
	private void sendVerifyIdentifyToServer(String identify_num) {
		pridaliaAttributeList.clear();
		mLastIdentifyNum.setValue(identify_num);
		pridaliaApplication.setValue("BindCreditCard.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(mLastIdentifyNum);
		pridaliaParameterList.add(new Param("userName", bankCardInfo.getName()));
		pridaliaParameterList.add(new Param("accountNo", bankCardInfo.getAccountNo()));
		pridaliaParameterList.add(new Param("merchantId", "0002000030"));
		pridaliaParameterList.add(new Param("productId", "0000000001"));
		pridaliaParameterList.add(qtTradeCode);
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

	@SuppressLint("InflateParams")
	private void loadIdentifyCheckDialog(final Intent intent) {
		imm.hideSoftInputFromWindow(et_Money.getWindowToken(), 0);
		if (mCreditIdentifyDialog == null) {
			mCreditIdentifyDialog = new CreditIdentifyDialog(CreditRepayment.this, R.style.mydialog,
					new CardpwdListener() {
						@Override
						public void getcardpwd(String str) {
							if (str != null && str.length() > 0) {
								sendVerifyIdentifyToServer(str);
							}
						}
					});
			mCreditIdentifyDialog.setCanceledOnTouchOutside(false);
			mCreditIdentifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		mCreditIdentifyDialog.show();
		// Clears any tip left over from an earlier attempt each time the dialog is shown.
		mCreditIdentifyDialog.setTip("");
	}

	public void initListData(String str) {
		// Clearing first keeps repeated delay replies from stacking; a JSONException keeps the
		// entries parsed before it.
		unitlist.clear();
		try {
			JSONObject jSONObject = new JSONObject(str);
			JSONArray banks = jSONObject.getJSONArray("resultBean");
			int len = banks.length();
			for (int i = 0; i < len; i++) {
				comUnitInfo = new CreditDelay();
				comUnitInfo.setBankNo(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankNo"));
				comUnitInfo.setCardTag2(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cardTag2"));
				comUnitInfo.setBankName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankName"));
				comUnitInfo.setLen(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "len"));
				comUnitInfo.setCardType(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "cardType"));
				comUnitInfo.setBankId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "bankId"));
				comUnitInfo.setProductId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "productId"));
				unitlist.add(comUnitInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initListData2(String str) {
		try {
			JSONObject jSONObject = new JSONObject(str);
			// Reads the "getRbPassOnInfo" array and appends one map per type to Immediatelist.
			JSONArray banks = jSONObject.getJSONArray("getRbPassOnInfo");
			for (int i = 0; i < banks.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("productId", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "productId"));
				map.put("merchantId", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "merchantId"));
				map.put("name", JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "name"));
				Immediatelist.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the side panel and consumes the key; only when the panel is hidden
		// does it reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(speed);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result that carries data, whatever the request code, launches the CreateOrder
		// intent built in onClick.
		if (resultCode == RESULT_OK && data != null) {
			startActivityForResult(bintent, 8888);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
