/*
 * Shows a payment form for two order kinds: credit card repayment (order id 3) and transfer (order
 * id 10). Both take an OrderInfo and a BankCardInfo from the launching Intent, fill in the card
 * details, and load an info page in a WebView. A method picker sets the product id, and the
 * entered amount is checked before both objects are forwarded to CreateOrder. The Next button is
 * enabled only once an amount is entered and hasdelay is true. For repayment, hasdelay becomes
 * true only after the product-type request succeeds. A top-right icon slides the content layout
 * sideways to reveal a side panel, driven by an AsyncTask.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.CreditDelay;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡还款、转账交易
 */
@SuppressLint("SetJavaScriptEnabled")
public class Repayment extends BaseActivity implements View.OnClickListener {

	/**
	 * Pixels the content layout moves per animation tick; the sign passed to the task gives the
	 * direction.
	 */
	private static final int speed = 100;

	/**
	 * Width of content left visible when the side panel is open; it is scaled by screen density in
	 * initView.
	 */
	private int leftPadding = 100;
	private int disPlayWidth;
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * Tracks whether the side panel is open, so the top-right icon and the back key know which
	 * direction to slide.
	 */
	public boolean isRightVisible = false;
	float scale = 0.0f;
	private TextView tv_bankName, tv_bankCardnumber,repay_tv_fangshi,username;
	private ImageView iv_BankCardIco;
	private Button bt_next;
	private EditText et_Money;
	ImageView iv_next;
	private LinearLayout lin_transfer;
	private OrderInfo orderinfo;
	private BankCardInfo bankCardInfo;
	private String weburl;
	private WebView webview;
	boolean isMoneyEntered = false;
	boolean isShowTransfer = true;
	/**
	 * Second condition for enabling Next besides an entered amount; it is set immediately for
	 * transfers and after a successful server reply for repayments.
	 */
	boolean hasdelay = false;
	Param qtpaycardno;
	Param qtpayflag;
	CreditDelay comUnitInfo = null;
	SelectItemPopupWindow dialog;
	TextView settlement_tv;
	
	ArrayList<CreditDelay> unitlist = new ArrayList<CreditDelay>();
	ArrayList<String> list;
	
	/**
	 * Each entry holds productId, merchantId and name strings parsed from the product-type reply;
	 * index 0 is the default method.
	 */
	private List<HashMap<String,String>> Immediatelist = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_repayment);

		// Both extras are dereferenced without checks, so the Activity must be started with
		// "orderinfo" and "bankCardInfo".
		orderinfo = (OrderInfo) getIntent().getExtras().getSerializable("orderinfo");
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		
		// initView runs before the switch assigns isTrans, so the transfer list it builds sees the
		// field's initial value true.
		initView();
		
		switch (orderinfo.getId()) {
		case 10:
			isTrans = true; // 是否为普通转账或超级转账
			setTitleName(getResources().getString(R.string.transfer_remittance));
			et_Money.setHint(getResources().getString(R.string.please_enter_the_transfer_amount));
			weburl = PreferenceUtil.getInstance(this).getString("Transfer.TransferInfo", "");
			repay_tv_fangshi.setText("转账方式");
			/* 转账无延迟时间选择，这里设为true */
			hasdelay = true;
			break;
			
		case 3:
			isTrans = false;
			setTitleName(getResources().getString(R.string.credit_card_payments));
			et_Money.setHint(getResources().getString(R.string.please_enter_repayment_amount));
			weburl = PreferenceUtil.getInstance(this).getString("CreditCardPayment.PaymentInfo", "");
			repay_tv_fangshi.setText("还款方式");
			
			// The parameters must be prepared before the request; initQtPatParams creates the
			// application and flag params that doImmediateRequest adds.
			initQtPatParams();
			doImmediateRequest();
			
			break;
			
		}
		bindData();
	}

	public void initView() {

		setTitleLeftImage();
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		// Ratio to a 240 dpi screen; for example, 480 dpi gives 2.0, so leftPadding becomes 200
		// px.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale); // scale用于兼容不同手机，保证拉出来的效果相同

		disPlayWidth = getResources().getDisplayMetrics().widthPixels;

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		contentParams.width = disPlayWidth;
		// On a 1080 px screen with leftPadding 200, the side panel is 880 px wide and the content
		// starts unshifted at margin 0.
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);

		tv_bankName = (TextView) findViewById(R.id.tv_bankName);
		tv_bankCardnumber = (TextView) findViewById(R.id.tv_bankCardnumber);
		repay_tv_fangshi = (TextView) findViewById(R.id.repay_tv_fangshi);
		username = (TextView) findViewById(R.id.username);
		
		iv_BankCardIco = (ImageView) findViewById(R.id.iv_BankCardIco);
		bt_next = (Button) findViewById(R.id.bt_next);
		et_Money = (EditText) findViewById(R.id.et_Money);
		lin_transfer = (LinearLayout) findViewById(R.id.lin_transfer);
		settlement_tv = (TextView) findViewById(R.id.settlement_tv);
		iv_next = (ImageView) findViewById(R.id.iv_next);
		
		initTransferTypeList();
		// For transfers, the first option is the default, with product id "0000000001"; the picker
		// can change it to "0000000002".
		if (isShowTransfer && (10 == orderinfo.getId())) {
			lin_transfer.setVisibility(View.VISIBLE);
			settlement_tv.setText(list.get(0));
			orderinfo.setOrdertype(list.get(0));
			orderinfo.setProductId("0000000001");
		} else {
			lin_transfer.setVisibility(View.VISIBLE);
		}
	}
	
	public void doRequestDelay(){
		// This reuses the pridaliaApplication Param created in initQtPatParams and changes its value,
		// so doAfterRequestSuccess will take the credit-delay branch for this reply.
		pridaliaApplication.setValue("SelectCreditDelay.Req");
		qtpaycardno = new Param("accountNo",bankCardInfo.getAccountNo());
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpaycardno);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Success is reported only through message 83 to the handler; the failure
				// callbacks do nothing, so hasdelay and the product id stay unchanged.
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
		qtpayflag = new Param("flag", "9");
	}
	
	public void doImmediateRequest(){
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The branch is chosen by the value most recently written into pridaliaApplication, which
		// tells which request this reply belongs to.
		if(pridaliaApplication.getValue().equals("SelectCreditDelay.Req")){
			hasdelay = true;
			changgeState();
			String result = pridaliaResult.getData();
			initListData(result);
			// An empty resultBean array leaves unitlist empty, so the product id is kept as it is.
			if (!unitlist.isEmpty()) {
				orderinfo.setProductId(unitlist.get(0).getProductId());
			}
		}else if(pridaliaApplication.getValue().equals("GetShoppingCardType.Req")){
			hasdelay = true;
			changgeState();
			String result = pridaliaResult.getData();
			// initListData2 appends without clearing, so entries from an earlier reply stay ahead
			// of new ones and index 0 keeps the first reply's product.
			initListData2(result);
			if (!Immediatelist.isEmpty()) {
				initImmediateTypeList();
				orderinfo.setMerchantId(Immediatelist.get(0).get("merchantId"));
				orderinfo.setProductId(Immediatelist.get(0).get("productId"));
			}
		}
	}
	
	private boolean isTrans = true;
	/**
	 * The list is built only while isTrans is true; otherwise list stays null until
	 * initImmediateTypeList fills it from the server reply.
	 */
	private void initTransferTypeList(){
		if(isTrans){
			list = new ArrayList<String>();
			list.add(new String("普通转账"));
			list.add(new String("超级转账"));
		}
	}
	
	/**
	 * The picker labels follow Immediatelist order, so a wheel index maps to the same entry in
	 * both lists.
	 */
	private void initImmediateTypeList(){
		list = new ArrayList<String>();
		for (int i = 0; i < Immediatelist.size(); i++) {
			list.add(Immediatelist.get(i).get("name"));
		}
		lin_transfer.setVisibility(View.VISIBLE);
		settlement_tv.setText(list.get(0));
		orderinfo.setOrdertype(list.get(0));
	}

	public void bindData() {
		iv_BankCardIco.setImageResource(BanksUtils.selectIcoid(bankCardInfo.getBankId()));
		tv_bankName.setText(BanksUtils.selectshortname(bankCardInfo.getBankId(),bankCardInfo.getBankName()));
		tv_bankCardnumber.setText(StringUnit.cardJiaMi(bankCardInfo.getAccountNo()));
		// The name is cut by lengthLimit(5, ...) before being masked, so long names are shortened
		// before display.
		username.setText(StringUnit.realNameJiaMi(StringUnit.lengthLimit(5,bankCardInfo.getName())));
		lin_transfer.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		bt_next.setBackgroundResource(R.drawable.bg_bt_gray);

		et_Money.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text counts as entered; the value itself is validated only when
				// Next is tapped.
				if (s != null && s.length() > 0) {
					isMoneyEntered = true;
				} else {
					isMoneyEntered = false;
				}
				changgeState();
			}
		});

		webview = (WebView) findViewById(R.id.webview);

		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each visit fetch the page from the network.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(Repayment.this, description);
			}
		});

		// The URL comes from preferences with an empty default, so a missing key leaves the
		// WebView blank rather than loading "".
		if (weburl != null && weburl.length() > 0) {

			webview.loadUrl(weburl);

		}
	}

	public void changgeState() {
		// Both this watcher and the server replies call this method, so the button reflects
		// whichever condition changed last.
		if (this.isMoneyEntered && hasdelay) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if(et_Money.getText().toString().length()==0){
				 LOG.showToast(this,"金额不能为空！");
			 }else{
				 // Reformatting the field triggers the TextWatcher again; the later checks read
				 // the formatted text with "," and "￥" removed.
				 et_Money.setText(MoneyEncoder.EncodeFormat(et_Money.getText().toString()));
				 if(et_Money.getText().toString().equals("￥0.00")){
					 LOG.showToast(this,"金额不能为零！");
				 }else if((et_Money.getText().toString().replace(",", "").replace("￥","").length()-(et_Money.getText().toString().replace(",", "").replace("￥","").indexOf(".")))>3){
					 LOG.showToast(this,"金额单位过小！");
				 }else if((et_Money.getText().toString().replace(",", "").replace("￥","").length())>9){
					 LOG.showToast(this,"金额超限！");
				 }else{
					 Intent bintent = new Intent(Repayment.this,CreateOrder.class);
						orderinfo.setOrderAmt(
								et_Money.getText().toString()
								);
						 orderinfo.setOrderDesc(bankCardInfo.getAccountNo());
						 
						 /*转账备注格式：
						  * 转入方姓名,城市,总行,支行,|
						  */
						 if (orderinfo.getId()==3) {
							 // Repayment uses the same five comma-separated slots as a transfer,
							 // with the middle three left empty and the repay date in the last
							 // slot.
							 orderinfo.setOrderRemark(bankCardInfo.getName()+",,,,"+bankCardInfo.getRepaydate()+"|");
						 }else if (orderinfo.getId()==10) {
							 orderinfo.setOrderRemark(bankCardInfo.getName()+","+bankCardInfo.getBankCityId()+
											 ","+bankCardInfo.getBankId()+","+bankCardInfo.getBranchBankId()+","+"|");
						 }
						bintent.putExtra("orderinfo", orderinfo);
						bintent.putExtra("bankCardInfo", bankCardInfo);
						// Request code 8888 identifies the CreateOrder result for this screen.
						startActivityForResult(bintent, 8888);
				 }
			 }
			
			break;
		case R.id.lin_transfer:
			showPopWindow();
			break;
		case R.id.iv_right:
			if (isRightVisible==true) {
				isRightVisible=false;
				// A positive step slides the content back to margin 0, closing the panel; a
				// negative step slides it left to reveal the panel.
				new showRightLayoutAsyncTask().execute(speed);
			}else{
				isRightVisible=true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			
			break;
		}
	}
	
	
	
    // 为弹出窗口实现监听类
    private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()){
				case R.id.tv_left:
					dialog.dismiss();
					break;
				case R.id.tv_right:
					if(isTrans){
						// Wheel index 1 selects "超级转账" in the transfer list, which maps to product
						// "0000000002".
						if (dialog.getCurrentValue(R.id.wheelview) == 1) {
							orderinfo.setProductId("0000000002");
						} else {
							/* 否则恢复为普通转账（默认的） */
							orderinfo.setProductId("0000000001");
						}
					}else{
						if (dialog.getCurrentValue(R.id.wheelview) == 1) {
						// For repayment, index 1 does not set the product here; the credit-delay
						// reply sets it later from unitlist index 0.
						doRequestDelay();
						} else {
							orderinfo.setProductId(Immediatelist.get(0).get("productId"));
						}
					}
					
					// The label and order type are updated immediately, even while the delay
					// request is still pending.
					settlement_tv.setText(list.get(dialog.getCurrentValue(R.id.wheelview)));
					orderinfo.setOrdertype(list.get(dialog.getCurrentValue(R.id.wheelview)));
					dialog.dismiss();
					break;
				default:
					break;
			}
		}
    };
    
    // 显示窗口
  	public void showPopWindow() {
  		// list must be non-null here: it is built in initView for transfers and after the
  		// product-type reply for repayments.
  		if (!isTrans && Immediatelist.isEmpty()) {
  			return;
  		}
  		dialog = new SelectItemPopupWindow(Repayment.this, itemsOnClick,list);
  		dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  	}
  	
  	/**
	 * 解析【信用卡延迟查询】返回数据
	 */
	public void initListData(String result) {
		// Clearing first means index 0 always comes from the latest credit-delay reply.
		unitlist.clear();
		try {
			JSONArray banks = new JSONObject(result).getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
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
			// A malformed reply is only logged; entries parsed before the error stay in the list.
			e.printStackTrace();
		}
	}
	
	public void initListData2(String result) {
		try {
			JSONArray banks = new JSONObject(result).getJSONArray("getRbPassOnInfo");
			for (int i = 0; i < banks.length(); i++) {
				HashMap<String,String> map = new HashMap<String,String>();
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
		boolean result = true;
		// 只监听返回键
		if(keyCode==KeyEvent.KEYCODE_BACK && isRightVisible == true){
			isRightVisible=false;
			new showRightLayoutAsyncTask().execute(speed);
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	
	/**************
	 * 异步Task事件实现刷新动画
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// This starts from the current margin, so a task runs from wherever the last one
			// stopped.
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin += params[0];
				// 检查是向左收还是向右拉出来
				if (params[0] > 0) {
					// 向右拉出来
					if (leftMargin < 0) {
						// 在动画过程中，设置为0的时候就不再进行了
						publishProgress(leftMargin);
						try {
							// This pause sets the pace of the animation: each 100 px step is
							// followed by a 30 ms sleep on the worker thread.
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// 如果拉过头了，这里还要把它设置回去
						leftMargin = 0;
						break;
					}
				} else {
					// 向左收起
					if (leftMargin > -contentParams.width + leftPadding) {
						publishProgress(leftMargin);
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// 如果快速滑动，可能会收过头，这里复位回去
						leftMargin = -contentParams.width + leftPadding;
						break;
					}
				}
			}
			return leftMargin;
		}

		// 利用progress实时设置leftMargin值
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Progress values are delivered on the UI thread, where changing the layout params is
			// allowed.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applying the clamped final margin makes the layout land exactly on 0 or the open
			// position, even if the last step went past it.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
	
}
