/*
 * Runs a mobile data recharge screen: it loads an info page into a WebView, asks the server for
 * shopping card types, and once an 11-character phone number is present asks for the data packages
 * for that number. Responses arrive in doAfterRequestSuccess, which branches on the current
 * application value: the card-type reply fills shopcardlist and installs a phone watcher, and the
 * package reply fills coinlist and only then wires the selection and next-step clicks through
 * initData. The next button validates input and passes an OrderInfo to CreateOrder. A side panel
 * opens and closes by sliding contentLayout's left margin from a background task.
 */
package com.pridalia.imobpay.convenience.convpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

public class FlowRecharge2 extends BaseActivity implements View.OnClickListener {
	/** 滑动速度 */
	private static final int speed = 100;
	LinearLayout lin_shopcard, lin_cardvalue;
	TextView shopcardtype, shopcardname, chargename, chargemoney, tv_fee;
	Button bt_next;
	RelativeLayout rel_type_account, rel_type_card;
	ImageView iv_contacts, iv_type_account, iv_type_card;
	ArrayList<ShopcardInfo> shopcardlist = new ArrayList<ShopcardInfo>();
	/**
	 * Either "cardtype" or "cardvalue"; createDialog and its item listener read it to decide which
	 * list to show and how to apply a pick.
	 */
	String dialogType = "cardtype";
	/**
	 * Indexes into shopcardlist and coinlist of the last picked card type and package; valuepos
	 * keeps its default of 0 until a package is picked.
	 */
	int typepos, valuepos;
	String gamename, gameid, merchantid, productid, cardname, phonenum, money;
	String qcoinlistJson;
	OrderInfo orderinfo;
	Param qtpayflag, pridaliaGameId, prepaidPhone;

	/**
	 * 右层显示Layout的参数
	 */
	private LinearLayout.LayoutParams	rightLayoutParams;
	private LinearLayout rightLayout;

	/**
	 * webview
	 */
	private WebView webview;
	private String weburl;
	/**
	 * Payment choice: -1 means none chosen and blocks checkparams, 0 is set by the account row, 1
	 * by the card row.
	 */
	int	payvalue = -1;
	private LinearLayout contentLayout;
	/**
	 * 内容Layout的参数
	 */
	private LinearLayout.LayoutParams contentParams;
	/**
	 * 待机时的屏幕的宽度
	 */
	private int disPlayWidth;
	/**
	 * EditText
	 */
	EditText	phone;
	/**
	 * 通讯录的手机号码
	 */
	private String[] mPhoneString = null;
	private String phoneNumber = "";
	/**
	 * 不同面额的充值表的list
	 */
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/** 左层的Padding值 */
	private int leftPadding = 100;
	/** 右层是否显示 */
	public boolean isRightVisible = false;
	/**
	 * Density ratio against 240 dpi, used to scale leftPadding.
	 */
	float	scale = 0f;

	/**
	 * Order matters: views must exist before bindData and the padding math, and initQtPatParams
	 * must set the request params that doOrderRequest queues.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_mobile2_recharge);
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.flow_recharge));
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
		iv_contacts.setOnClickListener(this);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		//计算边距
		scale  = getResources().getDisplayMetrics().densityDpi / 240f; 
		leftPadding = (int) (leftPadding * scale);
		//计算屏幕宽度
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		//获取内容层和右层
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		//获取布局xml参数和布局参数
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		//设置屏幕和边框宽度，初始化不显示边框
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	public void initData() {
		lin_shopcard.setOnClickListener(this);
		lin_cardvalue.setOnClickListener(this);
		rel_type_account.setOnClickListener(this);
		rel_type_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	public void bindData() {
		// 初始化URL
		weburl = PreferenceUtil.getInstance(this).getString("flowCharge.info", "");
		// 取得WebView对象
		webview = (WebView) findViewById(R.id.webview);
		// 取得WebSettings对象
		WebSettings wSet = webview.getSettings();
		// 网页显示时比例超出的处理 
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 使网页webview支持JavaScript  
		wSet.setJavaScriptEnabled(true);
		// 设置是否使用缓存
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Load failures only show the error description as a toast; the page is not retried.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG.showToast(FlowRecharge2.this, description);
			}
		});
		// 加载URL
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}



	/**
	 *  拖动动画类
	 *
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Steps the left margin by params[0] every 30 ms until it reaches a bound, publishing each
		 * step. Example with width 1080 and padding 200 opening at -100: -100, -200 … -800 are
		 * published, then -900 passes -880 and is clamped, so the final margin is -880. Closing
		 * from -880 at +100 publishes -780 … -80, then +20 is clamped to 0.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			int temp = contentParams.leftMargin;
			while (true) {
				temp = temp + params[0];
				// 正值表示往右拖动
				if (params[0] > 0 && temp >= 0) {
					temp = 0;
					break;
				}
				// 负值表示往左拖动
				else if (params[0] < 0 && temp <= -contentParams.width + leftPadding) {
					temp = -contentParams.width + leftPadding;
					break;
				}
				publishProgress(temp);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return temp;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, so layout params are only changed there, never in
			// doInBackground.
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

	@Override
	public void initQtPatParams() {
		// Sets the first request to the card-type query; doAfterRequestSuccess checks this same
		// application value to know which reply it has.
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetShoppingCardType.Req");
		qtpayflag = new Param("flag", "2");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkparams()) {
				Intent intent = new Intent(FlowRecharge2.this, CreateOrder.class);
				// The shared FLOW_RECHARGE order object is filled in place with the current
				// selections and sent as an extra.
				orderinfo = Order.FLOW_RECHARGE;
				orderinfo.setMerchantId(merchantid);
				orderinfo.setProductId(productid);
				// The description is flowvalue|amount|phone|nettype, with the amount taken from
				// the formatted par value stripped of the currency sign, dots and commas;
				// "￥1,000.00" would become "100000".
				orderinfo.setOrderDesc(new StringBuilder(String.valueOf(coinlist.get(valuepos).getFlowvalue())).append("|").append(MoneyEncoder.EncodeFormat(coinlist.get(valuepos).getParvalue()).replace("￥", "").replace(".", "").replace(",", "")).append("|").append(phonenum).append("|").append(coinlist.get(valuepos).getNettype()).toString());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(phonenum);
				orderinfo.setPaytype(payvalue);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts:
			// 创建Intent，用于打开手机联系人应用程序
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent,0);
			break;
		case R.id.lin_shopcard:
			dialogType = "cardtype";
			createDialog();
			break;
		case R.id.lin_cardvalue:
			dialogType = "cardvalue";
			createDialog();
			break;
		// The two pay rows work as radio buttons: each sets payvalue and swaps both check images.
		case R.id.rel_type_account:
			payvalue = 0;
			iv_type_account.setImageResource(R.drawable.img_item_select);
			iv_type_card.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.rel_type_card:
			payvalue = 1;
			iv_type_card.setImageResource(R.drawable.img_item_select);
			iv_type_account.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.iv_right:
			// The flag flips before the slide starts, so a second tap during an animation starts a
			// task in the opposite direction.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		}
	}

	/**
	 * Reads the phone, card name and amount from the views into fields used by the next step, and
	 * shows a toast for the first failed check only.
	 */
	public boolean checkparams() {
		/**
		 * 判断为空
		 */
		boolean ret = false;
		phonenum = phone.getText().toString();
		cardname = shopcardname.getText().toString();
		money = chargemoney.getText().toString();
		// The number must be exactly 11 characters and must not start with "0".
		if (phonenum != null && phonenum.length() == 11 && !phonenum.isEmpty() ) {    //用户号码不能为空
			if (!phonenum.substring(0, 1).equals("0")){
				// chargemoney is only filled when a package is picked in the value dialog, so an
				// empty value means no package was chosen.
				if (money != null && !money.isEmpty()) {   //卡内面值不能为空
					if (payvalue != -1) {						//支付方式项必须选择
						ret = true;
					} else {
						LOG.showToast(FlowRecharge2.this, getResources().getString(R.string.please_select_the_paytype));
					}
				} else {
					LOG.showToast(FlowRecharge2.this, getResources().getString(R.string.please_select_the_money_of_shopcard));
				}
			} else {
				LOG.showToast(FlowRecharge2.this, getResources().getString(R.string.not_a_phone_number));
			}
		} else {
			LOG.showToast(FlowRecharge2.this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
		}
		return ret;
	}

	/**
	 * Queues the card-type application and flag params on the inherited request lists before
	 * sending; the reply is handled in doAfterRequestSuccess.
	 */
	public void doOrderRequest() {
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
		// The application param is shared with doOrderRequestFlow, which switches its value, so
		// after the first package request every later reply takes the else branch.
		if (pridaliaApplication.getValue().equals("GetShoppingCardType.Req")) {
			qcoinlistJson = pridaliaResult.getData();
			initListData();
			// With no card types the phone watcher is never installed, so no package request can
			// follow.
			if (shopcardlist.isEmpty()) {
				return;
			}
			// Defaults to the first card type; its gameid is what doOrderRequestFlow sends.
			typepos = 0;
			gamename = shopcardlist.get(typepos).getGamename();
			gameid = shopcardlist.get(typepos).getGameid();
			merchantid = shopcardlist.get(typepos).getMerchantid();
			productid = shopcardlist.get(typepos).getProductid();
			tv_fee.setText(shopcardlist.get(typepos).getFee());
			phone.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3)
				{
				}
				@Override
				public void afterTextChanged(Editable arg0)
				{
					String content = phone.getText().toString();
					// Each change that leaves 11 or more characters sends a new package request.
					if (content.length() >= 11)
					{
						doOrderRequestFlow();
					}
				}
			});
			// Prefilling the stored mobile number fires the watcher right away, so a full stored
			// number loads packages with no user input.
			phone.setText(PridaliaAppData.getInstance(this).getMobileNo());
		}
		else{
			qcoinlistJson = pridaliaResult.getData();
			Log.i("TAG", "返回结果是" + qcoinlistJson);
			// Clearing first keeps packages from an earlier phone number out of the list.
			coinlist.clear();
			initFlowListData();
			// Click listeners for the dialogs, pay rows and next button are set only here, so they
			// stay inert until a package list has arrived.
			initData();
		}
	}

	/**
	 * Parses the "getRbPassOnInfo" array into shopcardlist; each entry carries its own
	 * "transactionValue" list as QcoinInfo objects. On a JSON error parsing stops and the entries
	 * already added are kept.
	 */
	public void initListData(){
		try{
			JSONObject jsonobject = new JSONObject(qcoinlistJson);
			JSONArray citysArray = jsonobject.getJSONArray("getRbPassOnInfo");
			for (int i = 0; i < citysArray.length(); i++) {
				ShopcardInfo cardinfo = new ShopcardInfo();
				JSONObject province = citysArray.getJSONObject(i);
				JSONArray citys = province.getJSONArray("transactionValue");
				ArrayList<QcoinInfo> cityslist = new ArrayList<QcoinInfo>();
				for (int j = 0; j < citys.length(); j++) {
					JSONObject cityjson = citys.getJSONObject(j);
					QcoinInfo city = new QcoinInfo();
					city.setGameid(JsonUtils.getValueFromJSONObject(cityjson, "gameid"));
					city.setGamename(JsonUtils.getValueFromJSONObject(cityjson, "gameName"));
					city.setOnlineid(JsonUtils.getValueFromJSONObject(cityjson, "onlineid"));
					city.setOnlinename(JsonUtils.getValueFromJSONObject(cityjson, "onlineName"));
					city.setParvalue(JsonUtils.getValueFromJSONObject(cityjson, "praValue"));
					city.setSaleprice(JsonUtils.getValueFromJSONObject(cityjson, "saleprice"));
					cityslist.add(city);
				}
				cardinfo.setFee(JsonUtils.getValueFromJSONObject(province, "rate"));
				cardinfo.setGameid(JsonUtils.getValueFromJSONObject(province, "gameId"));
				cardinfo.setGamename(JsonUtils.getValueFromJSONObject(province, "gameName"));
				cardinfo.setMerchantid(JsonUtils.getValueFromJSONObject(province, "merchantId"));
				cardinfo.setProductid(JsonUtils.getValueFromJSONObject(province, "productId"));
				cardinfo.setValuelist(cityslist);
				// An entry is added only after all its fields parsed, so a failing entry is
				// dropped whole.
				shopcardlist.add(cardinfo);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open panel and consumes the key; otherwise default handling applies.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else
				result = super.onKeyDown(keyCode, event);
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any OK result carrying data is read as a contact pick, whatever the request code.
		if (resultCode == RESULT_OK && data != null) {
			// 取得联系人相应数据
			setAccount(data);
		}
	}

	private void setAccount(Intent intent) {
		ArrayList<String> tPhone;
		if (intent != null) {
			tPhone = ContactHelper.getContactPhoneNo(intent.getData(), this);

			// With several numbers the user picks one in a dialog; the method returns and the
			// field is set in that dialog's callback.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(this).setTitle("请选择电话号码").setSingleChoiceItems(mPhoneString, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// "+86", spaces and hyphens are removed, so "+86 138-1234-5678" becomes
						// "13812345678", which passes the 11-character checks and triggers the
						// package request.
						phoneNumber = mPhoneString[which];
						dialog.dismiss();
						//处理“+86”、“	-”、“ ”
						phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
					}
				}).show();
				return;

			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				// A contact with no number clears the phone field.
				phoneNumber = "";
			}

			if (phoneNumber == null) {
				phoneNumber = "";
			}
			//处理“+86”、“	-”、“ ”
			phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}

	/**
	 * Builds a dialog around a ListView that shows card types or packages according to dialogType.
	 */
	public void createDialog() {
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		ShopcardTypeInfoAdapter pAdapter;
		ShopcardValueInfoAdapter cAdapter;

		final Dialog dialog = new Dialog(this);

		if ("cardtype".equals(dialogType)) {
			dialog.setTitle(getResources().getString(R.string.please_select_the_number_of_shopcard));
			pAdapter = new ShopcardTypeInfoAdapter(this, shopcardlist);
			lv.setAdapter(pAdapter);
		} else {
			dialog.setTitle(getResources().getString(R.string.please_select_the_money_of_shopcard));
			cAdapter = new ShopcardValueInfoAdapter(this, coinlist);
			lv.setAdapter(cAdapter);
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Picking a card type resets the amount fields and immediately opens the package
				// dialog, since dialogType is switched before the recursive call.
				if ("cardtype".equals(dialogType)) {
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
					// The displayed amount is the formatted par value, which checkparams later
					// reads back as the order amount.
					chargemoney.setText(MoneyEncoder.EncodeFormat(coinlist.get(position).getParvalue()));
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

	public void doOrderRequestFlow() {
		// Mutates the shared application param, which is also what routes the reply to the package
		// branch in doAfterRequestSuccess.
		pridaliaApplication.setValue("GetPrepaidPhoneInfo.Req");
		pridaliaGameId = new Param("gameId", gameid);
		prepaidPhone = new Param("prepaidPhone", phone.getText().toString());

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);
		pridaliaParameterList.add(prepaidPhone);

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
	 * Parses the "resultBean" array into coinlist, one QcoinInfo per element with the net type and
	 * flow value used in the order description; on a JSON error the items already added are kept.
	 */
	public void initFlowListData(){
		try{
			JSONObject jsonobject = new JSONObject(qcoinlistJson);
			JSONArray banks = jsonobject.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				QcoinInfo qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "saleprice"));
				qcoinInfo.setNettype(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "nettype"));
				qcoinInfo.setFlowvalue(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "flowvalue"));
				coinlist.add(qcoinInfo);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
