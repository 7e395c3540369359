/*
 * Android screen for withdrawing the available balance to a bank card, with a choice between
 * normal and real-time settlement. On create it reads the card and mode from intent extras, builds
 * the views, loads an info page into a side WebView and, if logged in, chains two requests through
 * the base class: a balance enquiry and then a user info query. doAfterRequestSuccess tells the
 * two replies apart by the current value of pridaliaApplication, and only the second reply reveals
 * and wires the form. The next button validates the typed amount before handing off to the
 * password screen. A side panel slides in and out by stepping the content layout's left margin
 * from an AsyncTask.
 */
package com.pridalia.imobpay.usercenter;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because bindData enables JavaScript on the info WebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WithdrawSettlement extends BaseActivity implements OnClickListener {
	Button bt_next;
	ImageView bankIco, iv_next;
	LinearLayout settlement_layout, content, lin_limitamt;
	TextView bankName, bankcardNo, username, availableAmt_tv, settlement_tv,
			tv_limitamt;
	WebView webview;
	BankCardInfo bankCardInfo;
	EditText money;
	boolean isLoading = false;

	SelectItemPopupWindow dialog;
	ArrayList<String> list;
	private String weburl;
	Intent intent;
	boolean isok = false;
	/**
	 * "0" is normal settlement and "1" is real-time, matching list indexes 0 and 1; onCreate
	 * overwrites it from the extras, so it can end up null, which the next button checks.
	 */
	String btctype = "0";
	/**
	 * availableAmt holds the decoded balance from the enquiry reply and is what updateUI shows as
	 * the withdrawal ceiling.
	 */
	String availableAmt, btcmoney;
	String kalistjson;
	/**
	 * Filled by analyzeJson from the user info reply and shown in the limit row, which is visible
	 * only in real-time mode.
	 */
	String accountday;
	/*
	 * 右移布局所需变量
	 */
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	/**
	 * Width in pixels of the content strip left showing while the side panel is open; bindData
	 * rescales it by screen density.
	 */
	private int leftPadding = 100;
	private int disPlayWidth;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * Pixels moved per animation step; the sign passed to the task picks the direction.
	 */
	private static final int speed = 100;
	public boolean isRightVisible = false;
	float scale = 0;
	Param pridaliaAcctType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_settlement);
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		btctype = getIntent().getExtras().getString("btctype");
		// Must run before doBalanceInquiry, since it creates the pridaliaApplication and
		// pridaliaAcctType params that the request adds.
		initQtPatParams();
		
	initView();
	bindData();		
	// Without a login no request is sent, so the form stays hidden because only updateUI makes it
	// visible.
	if (PridaliaAppData.getInstance(this).isLogin()){				
		doBalanceInquiry();
	}else{
		LOG.showToast(this, getResources().getString(R.string.please_login_first));
	}

	}

	public void initView() {

		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.withdrawal_settlement));
		bankIco = (ImageView) findViewById(R.id.bankIco);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		money = (EditText) findViewById(R.id.money);
		bankName = (TextView) findViewById(R.id.bankName);
		bankcardNo = (TextView) findViewById(R.id.bankcardNo);
		username = (TextView) findViewById(R.id.username);
		availableAmt_tv = (TextView) findViewById(R.id.availableAmt_tv);
		settlement_tv = (TextView) findViewById(R.id.settlement_tv);
		settlement_layout = (LinearLayout) findViewById(R.id.settlement_layout);
		content = (LinearLayout) findViewById(R.id.content);
		bt_next = (Button) findViewById(R.id.bt_next);
		lin_limitamt = (LinearLayout) findViewById(R.id.lin_limitamt);
		tv_limitamt = (TextView) findViewById(R.id.tv_limitamt);
		lin_limitamt.setVisibility(View.GONE);
		// Kept hidden until both replies have arrived and updateUI has filled in the card and
		// balance.
		content.setVisibility(View.GONE);
		initSetlementTypeList();

	}

	public void bindData() {
		// The side info page depends on the mode; an empty stored URL means nothing is loaded.
		if ("1".equals(btctype)) {
			weburl = PreferenceUtil.getInstance(this).getString("ImWithdraw.info", "");
		}else{
			weburl = PreferenceUtil.getInstance(this).getString("MobileDrawings.DrawingInfo", "");
		}
		
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		// Density 480 gives scale 2, so leftPadding becomes 200 and on a 1080-pixel screen the
		// side panel is 880 wide.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// The content is as wide as the screen, so a negative left margin pushes it off to reveal
		// the panel beside it.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(WithdrawSettlement.this, description,
						Toast.LENGTH_SHORT).show();
			}
		});

		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);

		}

	}

	public void updateUI() {
		bankName.setText(BanksUtils.selectshortname(bankCardInfo.getBankId(),bankCardInfo.getBankName()));
		bankcardNo.setText(StringUnit.cardJiaMi(bankCardInfo.getAccountNo()));
		username.setText(bankCardInfo.getName());
		availableAmt_tv.setText(availableAmt);
		bankIco.setImageResource(BanksUtils.selectIcoid(bankCardInfo.getBankId()));
		settlement_layout.setOnClickListener(this);
		settlement_tv.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		// Preselects the label for the mode passed in, index 1 for "1" and 0 otherwise.
		settlement_tv.setText(list.get("1".equals(btctype) ? 1 : 0));
		content.setVisibility(View.VISIBLE);
		if ("1".equals(btctype)) {
			lin_limitamt.setVisibility(View.VISIBLE);
		} else {
			lin_limitamt.setVisibility(View.GONE);
		}

		        
		
	}

	private void initSetlementTypeList() {
		list = new ArrayList<String>();
		list.add(new String("普通结算"));
		list.add(new String("实时结算"));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opening slides left with a negative step; closing slides right back to margin zero.
		case R.id.iv_right:
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}

			break;
		case R.id.bt_next:

			if (money.getText().toString().length() == 0) {
				LOG.showToast(WithdrawSettlement.this, "提款金额不能为空");
				break;
			}

			// The field is reformatted in place, and the checks below read this formatted text
			// with "￥" and commas stripped.
			money.setText(MoneyEncoder.EncodeFormat(money.getText().toString()));

			if (money.getText().toString().equals("￥0.00")) {
				LOG.showToast(WithdrawSettlement.this, "提款金额必须大于零");
				break;
			}

			// Counts the digits after the dot: "12.345" gives 6 minus 2, which is 4 and is
			// rejected, while "12.34" gives 3 and passes.
			if (money.getText().toString().replace(",", "").replace("￥", "")
					.length()
					- money.getText().toString().replace(",", "")
							.replace("￥", "").indexOf(".") > 3) {
				LOG.showToast(WithdrawSettlement.this, "提款金额单位过小");
				break;
			}
			// Caps the stripped text at nine characters, so "123456.78" passes and "1234567.89" is
			// rejected.
			if (money.getText().toString().replace(",", "").replace("￥", "")
					.length() > 9) {
				LOG.showToast(WithdrawSettlement.this, "提款金额超限");
				break;
			}

			// Compares the encoded forms of the typed amount and the displayed balance.
			if (MoneyEncoder.encodeToPost(money.getText().toString())
					.compareTo(
							MoneyEncoder.encodeToPost(availableAmt_tv.getText().toString())) > 0) {
				LOG.showToast(WithdrawSettlement.this, "提款金额超出可提现余额");
				break;
			}

			if (btctype == null) {
				LOG.showToast(WithdrawSettlement.this, "请选择提款结算方式！");
				break;
			}

			// Started with request code 8888, carrying the card, mode and formatted amount.
			intent = new Intent(this, WithdrawEnterPassword.class);
			intent.putExtra("bankCardInfo", bankCardInfo);
			intent.putExtra("btctype", btctype);
			intent.putExtra("btcmoney", money.getText().toString());
			startActivityForResult(intent, 8888);
			break;

		case R.id.iv_next:
		case R.id.settlement_layout:
		case R.id.settlement_tv:

			showPopWindow();

			break;
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		// tv_left cancels, and tv_right applies the item selected on the wheel.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// The mode is chosen by label text, so any label other than the first one counts
				// as real-time "1".
				if ("普通结算".equals(list.get(dialog
						.getCurrentValue(R.id.wheelview)))) {
					btctype = "0";
					lin_limitamt.setVisibility(View.GONE);
				} else {
					btctype = "1";
					lin_limitamt.setVisibility(View.VISIBLE);
				}
				settlement_tv.setText(list.get(dialog
						.getCurrentValue(R.id.wheelview)));
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * A new popup is built on each open and anchored at the bottom center of the window.
	 */
	public void showPopWindow() {
		// 实例化SelectItemPopupWindow
		dialog = new SelectItemPopupWindow(WithdrawSettlement.this,
				itemsOnClick, list);
		// 显示窗口
		dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0); // 设置layout在PopupWindow中显示的位置
	}
	

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// The first request is the balance enquiry; doRequest later changes this same object's
		// value to start the second request.
		pridaliaApplication= new Param("application",
				"JFPalAcctEnquiry.Req");
		pridaliaAcctType=new Param("acctType", "00");
	}
	
    /**
     * Adds the params to the lists inherited from the base class; on success it sends handler
     * message 83.
     */
    public void doBalanceInquiry() {
		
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Both replies arrive here: the enquiry reply stores the balance and starts the user info
		// query, and the user info reply fills the limit row and then builds the form.
		if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
			availableAmt = MoneyEncoder.decodeFormat(pridaliaResult.getAvailableAmt());
			doRequest();
		}else if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")){
			analyzeJson(pridaliaResult.getData());
			tv_limitamt.setText(MoneyEncoder.decodeFormat(accountday));
			updateUI();
		}

	}

   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	// While the panel is open, back closes it and the key is consumed; otherwise normal back
	// handling runs.
	if ((keyCode == KeyEvent.KEYCODE_BACK) && isRightVisible) {
              //按拦截并进行处理，不传递key事件 
		isRightVisible = false;
		new showRightLayoutAsyncTask().execute(speed);
	}else {
		return super.onKeyDown(keyCode, event);
	}
	return true;

   }
	
	
	
	public void doRequest() {
		// Changing the shared param's value is what routes the next reply to the second branch of
		// doAfterRequestSuccess.
		pridaliaApplication.setValue("UserInfoQuery.Req");
		Param pridaliaTransType = new Param("transType", "00");
		pridaliaMobileNO.setValue(PridaliaAppData.getInstance(this).getMobileNo());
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
	
	/**
	 * accountday is set only when resultCode is "0000", empty input sets it to "", and any other
	 * code keeps its previous value; JSON errors are printed and swallowed.
	 */
	public void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				JSONObject jsonresult = jsonObj.getJSONObject("result");
				String resultCode = jsonresult.getString("resultCode");
				if ("0000".equals(resultCode)) {
					accountday = JsonUtils.getValueFromJSONObject(jsonObj.getJSONObject("resultBean"), "accountday");
				}
			} else {
				accountday = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


   /**
    * Runs the slide loop off the UI thread and pushes each margin to the UI through progress
    * updates.
    */
   class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	@Override
		protected Integer doInBackground(Integer... arg0) {
		// Starts from the current margin, so a slide can begin from wherever the last one ended.
		int tempLeftMargin = contentParams.leftMargin;
		while (true) {
			tempLeftMargin = tempLeftMargin + arg0[0];
			// 内容右移复位
			if (arg0[0] > 0 && tempLeftMargin >= 0) {
				tempLeftMargin = 0;
				break;
			}
			// 内容左移，显示右侧布局
			if (arg0[0] < 0
					&& tempLeftMargin <= -contentParams.width + leftPadding) {
				// For example, with width 1080 and leftPadding 200, steps of -100 publish -100
				// through -800, then -900 is clamped to -880 and the loop ends.
				tempLeftMargin = -contentParams.width + leftPadding;
				break;
			}

			// A 30 ms pause between steps sets the animation speed; the clamped end value is not
			// published here but applied by onPostExecute.
			publishProgress(tempLeftMargin);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			}
		return tempLeftMargin;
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
			// Applies the clamped final margin, either 0 or the fully open position.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}

	}

}
