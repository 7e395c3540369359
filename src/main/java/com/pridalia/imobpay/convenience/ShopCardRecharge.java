/*
 * Runs the shopping card recharge screen: it asks the server for a catalogue of card types, each
 * with its own list of face values, and parses the reply into shopcardlist. onCreate looks up the
 * views, loads an info page into a WebView, sets the request parameters and sends the request.
 * Only after doAfterRequestSuccess has parsed the catalogue does initData attach listeners to the
 * type, value, payment and contact controls. Those controls fill the fields and indexes that
 * checkparams and the next button read to build an order for CreateOrder. A side panel slides in
 * and out through an AsyncTask that steps the content layout's left margin.
 */
package com.pridalia.imobpay.convenience;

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
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCardRecharge extends BaseActivity implements View.OnClickListener{
	

	/**
	 * Raw catalogue JSON from the response, kept until initListData parses it.
	 */
	String qcoinlistJson;
	
	/**
	 * Filled by checkparams from the form; money is the formatted text shown in chargemoney, not a
	 * bare number.
	 */
	String phonenum,cardname,money;
	
	/**
	 * Parsed catalogue: typepos indexes it, and the chosen entry's value list backs the face value
	 * dialog.
	 */
	ArrayList<ShopcardInfo> shopcardlist = new ArrayList<ShopcardInfo>();
	
	OrderInfo orderinfo;
	Param qtpayflag;
	
	/**
	 * Copied from the chosen card type when the user picks one, then written onto the order.
	 */
	String merchantid,productid,gamename,gameid;
	
	LinearLayout lin_shopcard,lin_cardvalue;
	TextView shopcardtype,shopcardname,chargename,chargemoney,tv_fee;
	EditText phone;
	
	RelativeLayout rel_type_account,rel_type_card;
	Button bt_next;
	
	ImageView iv_type_account,iv_type_card,iv_contacts;
	
	/**
	 * Chooses both the list createDialog shows and how a click in it is handled: "cardtype" or
	 * "cardvalue".
	 */
	String dialogType = "cardtype";
	
	/**
	 * Stays -1 until a card type is picked, and createDialog uses it as an index into shopcardlist
	 * when showing values.
	 */
	int typepos = -1;
	/**
	 * -1 means no payment method chosen, 0 means account and 1 means bank card; checkparams
	 * rejects -1.
	 */
	int payvalue = -1;
	
	/*选择联系人号码*/
	private String[] mPhoneString = null;	
	private String phoneNumber = "";
	/**
	 * Request code passed to the contact picker.
	 */
	private final static int IMAGE_TAG_ADD = 0x00;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_shopcard_recharge);
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}
	
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.shopcard_title));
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
		
		// Scale is relative to 240 dpi. On a 480 dpi screen it is 2, so leftPadding of 100 becomes
		// 200 px. The content takes the full width at margin 0, and the right panel is the width
		// minus that padding.
		scale = this.getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding = (int)(leftPadding*scale);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}
	
	/**
	 * Wires the selection controls only once the catalogue is parsed, and prefills the phone field
	 * with the stored mobile number.
	 */
	public void initData(){
		lin_shopcard.setOnClickListener(this);
		lin_cardvalue.setOnClickListener(this);
		rel_type_account.setOnClickListener(this);
		rel_type_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		/*添加初始手机号码*/
		phone.setText(PridaliaAppData.getInstance(this).getMobileNo());
	}
	
	private String weburl;
	private WebView webview;
	public void bindData(){
		// The page URL is read from preferences; with the empty default nothing is loaded.
		weburl = PreferenceUtil.getInstance(this).getString("shopcardcharge.info","");
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG.showToast(ShopCardRecharge.this, description);
			}
		});
		if(weburl != null && weburl.length() > 0){
			webview.loadUrl(weburl);
		}
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the base request's application name with the catalogue request; doOrderRequest
		// adds this pair and the flag to the request lists.
		pridaliaApplication = new Param("application", "GetShoppingCardType.Req");
		qtpayflag = new Param("flag", "7");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if(checkparams()){
				Intent intent = new Intent(ShopCardRecharge.this,CreateOrder.class);
				// orderinfo is the Order.SHOPCARD_RECHARGE object itself, not a new one, so the
				// setters below write into that shared instance.
				orderinfo = Order.SHOPCARD_RECHARGE;
				orderinfo.setMerchantId(merchantid);
				orderinfo.setProductId(productid);
				orderinfo.setOrdertype("购物卡充值-" + gamename);
				// The description is gameid, amount, phone and the value from
				// PhoneinfoUtils.getPsdnIp joined by "|". The amount has its currency sign, dots
				// and commas removed, so if EncodeFormat gave "￥1,000.00" this part would be
				// "100000".
				orderinfo.setOrderDesc(gameid + "|" + MoneyEncoder.EncodeFormat(money).replace("￥", "").replace(".", "").replace(",", "") + "|" + phonenum + "|" + PhoneinfoUtils.getPsdnIp());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(phonenum);
				orderinfo.setPaytype(payvalue);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts:	
			// Opens the system contact picker; the chosen contact comes back through
			// onActivityResult.
			Intent intent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent3, IMAGE_TAG_ADD);			
			break;
		
		case R.id.lin_shopcard: //选择购物卡类型
			dialogType = "cardtype";
			createDialog();
			break;
			
		case R.id.lin_cardvalue: //选择购物卡面值
			// Nothing happens until a card type has been chosen, because the value list depends on
			// typepos.
			if(typepos != -1){
				dialogType = "cardvalue";
				createDialog();
			}
			break;
			
		case R.id.rel_type_account: // 账户支付
			payvalue = 0;
			iv_type_account.setImageResource(R.drawable.img_item_select);
			iv_type_card.setImageResource(R.drawable.img_item_unselect);
			break;
			
		case R.id.rel_type_card: //银行卡支付
			payvalue = 1;
			iv_type_card.setImageResource(R.drawable.img_item_select);
			iv_type_account.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.iv_right:		// 右边滑动
			// When the panel is open, the positive step slides the content back to margin 0. When
			// it is closed, the negative step slides the content left to reveal the panel.
			if(isRightVisible){
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			}else{
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the form into fields and stops at the first failing check with a toast. The checks run
	 * in order: phone is 11 characters, phone does not start with 0, card chosen, value chosen,
	 * payment chosen. Returns true only when all of them pass.
	 */
	public boolean checkparams(){
		phonenum = phone.getText().toString();
		cardname = shopcardname.getText().toString();
		money = chargemoney.getText().toString();
		if(phonenum == null || phonenum.length() != 11 || phonenum.isEmpty()){
			LOG.showToast(ShopCardRecharge.this,getResources().getString(R.string.please_enter_the_11_phone_numbers));
		}else if(phonenum.substring(0, 1).equals("0")){
			LOG.showToast(ShopCardRecharge.this, getResources().getString(R.string.not_a_phone_number));
		}else if(cardname == null || cardname.isEmpty()){
			LOG.showToast(ShopCardRecharge.this, getResources().getString(R.string.please_select_the_number_of_shopcard));
		}else if(money == null || money.isEmpty()){
			LOG.showToast(ShopCardRecharge.this, getResources().getString(R.string.please_select_the_money_of_shopcard));
		}else if(payvalue == -1){
			LOG.showToast(ShopCardRecharge.this, getResources().getString(R.string.please_select_the_paytype));
		}else{
			return true;
		}
		return false;
	}
	
	public void doOrderRequest() {
		//把请求的两个参数添加到List中
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Success is handed to the base handler as message 83; the other three outcomes do
				// nothing here.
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
		qcoinlistJson = pridaliaResult.getData();
		// Parsing comes before initData, so the selection dialogs cannot be opened on an empty
		// list.
		initListData();
		initData();
	}
	

	public void initListData(){
		try {
			// The reply holds a "getRbPassOnInfo" array of card types, each with rate, gameId,
			// gameName, merchantId, productId and a "transactionValue" array of face values. A
			// JSONException stops the loop: types added before it stay in shopcardlist, later ones
			// are dropped, and only a stack trace is printed.
			JSONObject jobj = new JSONObject(qcoinlistJson);
			JSONArray citysArray = jobj.getJSONArray("getRbPassOnInfo");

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
				shopcardlist.add(cardinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Index of the chosen face value within the selected type's value list.
	 */
	int valuepos;

	public boolean isRightVisible = false;
	
	
	/*	这里是右侧布局滑动使用的值	*/
	private static final int speed = 100;
	private LinearLayout.LayoutParams contentParams;
	/**
	 * Padding at 240 dpi; initView scales it to the screen density before it is used.
	 */
	private   int leftPadding = 100;
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	float scale = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the panel open slides the panel closed and consumes the key instead of leaving
		// the screen.
		boolean flag = true;
		if( keyCode == KeyEvent.KEYCODE_BACK && isRightVisible){
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params) {
			// Moves the margin by params[0] every 30 ms and publishes each step for the UI thread.
			// Example with width 1080, padding 200 and step -100 from 0: it publishes -100 through
			// -800, then -900 passes -880 and is clamped. The clamped -880 is returned, not
			// published, and applied in onPostExecute. Closing from -880 with +100 runs -780
			// through -80, then 20 clamps to 0.
			int leftMargin = contentParams.leftMargin;
			while(true){
				leftMargin += params[0];
				if(params[0] > 0 && leftMargin >= 0){
					leftMargin = 0;
					break;
				}else if(params[0] < 0 && leftMargin <= -contentParams.width + leftPadding){
					leftMargin = -contentParams.width + leftPadding;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result that carries data goes to setAccount, whatever the request code.
		if (resultCode == RESULT_OK && data != null) {
			setAccount(data);
		}
	}
	
	/**
	 * 设置选择完成的联系人数据
	 * @param data
	 */
	private void setAccount(android.content.Intent data) {		
		if (null != data) {
			// Several numbers open a single-choice dialog and return early; the field is set only
			// when one is picked. One number is used directly, and none clears the field.
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(data.getData(),this);
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i=0;i<tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择电话号码").setSingleChoiceItems(mPhoneString, 0, 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						phoneNumber = mPhoneString[which];
						dialog.dismiss();
						// Strips the +86 prefix, spaces and dashes, so "+86 123-4567-8901" becomes
						// "12345678901".
						phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
					}
				}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}
			
			
			// Guards against the picker helper returning a null entry.
			if (null == phoneNumber) phoneNumber = "";
			
			phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}
	
	/**
	 * Builds a new dialog with its own ListView on every call; dialogType decides its title,
	 * adapter and click handling.
	 */
	public void createDialog(){
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		if("cardtype".equals(dialogType)){
			dialog.setTitle(getResources().getString(R.string.please_select_the_number_of_shopcard));
			ShopcardTypeInfoAdapter pAdapter = new ShopcardTypeInfoAdapter(ShopCardRecharge.this, shopcardlist);
			lv.setAdapter(pAdapter);
		}else{
			dialog.setTitle(getResources().getString(R.string.please_select_the_money_of_shopcard));
			// typepos must already be valid here; onClick and the type branch below make sure it
			// is.
			ShopcardValueInfoAdapter cAdapter = new ShopcardValueInfoAdapter(ShopCardRecharge.this,shopcardlist.get(typepos).getValuelist());
			lv.setAdapter(cAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if("cardtype".equals(dialogType)){
					// Picking a type stores its ids and name, clears any earlier value and shows
					// the type's rate. It then switches to the value dialog at once, and this
					// dialog is dismissed after it opens.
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
				}else if("cardvalue".equals(dialogType)){
					valuepos = position;
					chargename.setText("充值金额");
					// The formatted face value shown here is the text that checkparams later reads
					// as money; saleprice is not used.
					chargemoney.setText(MoneyEncoder.EncodeFormat((shopcardlist.get(typepos).getValuelist().get(position)).getParvalue()));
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

}
