/*
 * Runs an Alipay recharge screen: it shows a web page whose address comes from preferences, asks
 * the server for a list of card types, and lets the user pick a type and a face value in list
 * dialogs, enter or pick a phone number and choose a pay type before handing an OrderInfo to
 * CreateOrder. onCreate runs initView, bindData, initQtPatParams and doOrderRequest in that order.
 * doAfterRequestSuccess fills shopcardlist and only then attaches the form's click listeners, so
 * the form ignores taps until a non-empty list arrives. typepos and dialogType are shared between
 * the dialogs and the click handler, and a side panel slides in by animating contentLayout's left
 * margin from an AsyncTask.
 */
package com.pridalia.imobpay.convenience.convpay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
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

public class AlipayRecharge2 extends BaseActivity implements View.OnClickListener{
	
	/**
	 * initListData appends one entry per card type, and each entry carries its own list of face
	 * values that the value dialog reads through typepos.
	 */
	ArrayList<ShopcardInfo> shopcardlist = new ArrayList<ShopcardInfo>();
	LinearLayout lin_shopcard;
	LinearLayout lin_cardvalue;
	Button bt_next;
	TextView shopcardtype;
	TextView shopcardname;
	TextView chargename;
	TextView chargemoney;
	TextView tv_fee;
	EditText phone;
	ImageView iv_contacts;
	RelativeLayout rel_type_account;
	RelativeLayout rel_type_card;
	ImageView iv_type_account;
	ImageView iv_type_card;
	
	String qcoinlistJson;
	/**
	 * Either "cardtype" or "cardvalue"; createDialog uses it both to pick which list to show and
	 * to decide what a tap on a row does.
	 */
	String dialogType="cardtype";
	/**
	 * Index into shopcardlist of the selected card type; it is reset to 0 after each successful
	 * load.
	 */
	int typepos=0;
	int valuepos;
	String gamename;
	String gameid;
	String cardname;
	String money;
	String merchantid;
	String productid;
	String phonenum;
	/**
	 * Stays -1 until the user taps a pay option (0 for account, 1 for card), and checkparams
	 * refuses to continue while it is -1.
	 */
	int payvalue=-1;
	OrderInfo orderinfo;
	private WebView webview; 

	private String weburl;
	
	Param qtpayflag;
	
	private String[] mPhoneString = null;
	private String phoneNumber = "";
	
    private LinearLayout contentLayout;
    private LinearLayout rightLayout;
    private LinearLayout.LayoutParams contentParams;
    private LinearLayout.LayoutParams rightLayoutParams;
    private int disPlayWidth;
    /**
     * Given in pixels at high density and rescaled in initView; it is the strip of contentLayout
     * left showing when the panel is open.
     */
    private int leftPadding = 100;
    /**
     * Pixels moved per 30 ms step of the slide; the sign passed to the task sets the direction.
     */
    private static final int speed = 100;
    /**
     * Flipped before the slide task starts, so it records the target state rather than the
     * finished state.
     */
    public boolean isRightVisible = false;
    float scale = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_mobile2_recharge);
		
		// initQtPatParams must run before doOrderRequest, because doOrderRequest adds the two
		// Param fields it creates to the request lists.
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}
	
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.alipay_recharge));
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
		
		// iv_right is not declared in this class, so it is the inherited field from BaseActivity.
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		// Ratio of screen density to high density, for example 320 / 240 ≈ 1.33, which turns
		// leftPadding 100 into 133 pixels.
		scale = this.getResources().getDisplayMetrics().densityDpi/(float)DisplayMetrics.DENSITY_HIGH;
		leftPadding = (int) (leftPadding*scale);
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;	
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// Content fills the screen and the panel is leftPadding narrower, so sliding content left
		// by width minus leftPadding leaves exactly that strip of it visible.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth-leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}
	
	/**
	 * Called only once a non-empty card list has loaded; it also prefills the phone field with the
	 * stored mobile number.
	 */
	public void initData(){
		lin_shopcard.setOnClickListener(this);
		lin_cardvalue.setOnClickListener(this);
		rel_type_account.setOnClickListener(this);
		rel_type_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		phone.setText(PridaliaAppData.getInstance(this).getMobileNo());
	}
	
	public void bindData(){
		// With the empty default the guard below skips loading, leaving the WebView blank.
		weburl = PreferenceUtil.getInstance(this).getString(
				"alipayCharge.info", "");
		webview = (WebView)findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();   
	 	wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);   
	 	// 设置webview支持JavaScript脚本 
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webview.setWebViewClient(new WebViewClient() {   
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				// Load errors only raise a toast with the WebView's description text.
				LOG.showToast(AlipayRecharge2.this, description);
			}
		}); 
		if(weburl != null && weburl.length() > 0){
	 		webview.loadUrl(weburl);
		}
	}
	
	@Override
	public void initQtPatParams(){
		super.initQtPatParams();
		// Set after the super call so this request name replaces whatever the base class set.
		pridaliaApplication = new Param("application"
				, "GetShoppingCardType.Req");
		qtpayflag = new Param("flag", "5");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_next:
			if(checkparams()){
				Intent intent = new Intent(this,CreateOrder.class);
				// orderinfo refers to the Order.ALIPAY_RECHARGE object itself, so the setters
				// below change that shared object.
				orderinfo = Order.ALIPAY_RECHARGE;
				orderinfo.setMerchantId(merchantid);
				orderinfo.setProductId(productid);
				// Four fields joined by "|": "00", the amount with ￥, dots and commas removed, the
				// phone number, and "00"; a formatted "￥1,000.00" becomes "100000".
				orderinfo.setOrderDesc(
						"00" + "|" +
						MoneyEncoder.EncodeFormat(money).replace("￥", "").replace(".", "").replace(",", "") + "|" +
						phonenum + "|" +
						"00");
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(phonenum);
				orderinfo.setPaytype(payvalue);
				intent.putExtra("orderinfo", orderinfo);
				// The order screen returns through onActivityResult with request code 8888.
				startActivityForResult(intent,8888);
			}
			break;
		case R.id.iv_contacts:
			// Opens the system contact picker; the chosen contact comes back through
			// onActivityResult.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.lin_shopcard:
			dialogType = "cardtype";
			createDialog();
			break;
		case R.id.lin_cardvalue:
			dialogType = "cardvalue";
			createDialog();
			break;
		case R.id.rel_type_account:
			payvalue=0;
			iv_type_account.setImageResource(R.drawable.img_item_select);
			iv_type_card.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.rel_type_card:
			payvalue=1;
			iv_type_card.setImageResource(R.drawable.img_item_select);
			iv_type_account.setImageResource(R.drawable.img_item_unselect);
			break;
		case R.id.iv_right:
			// When the panel is open, a positive step slides content back to margin 0; otherwise a
			// negative step slides it left to open the panel.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask()
						.execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask()
						.execute(-speed);

			}
			break;
		}
	}

	public boolean checkparams(){
		// Checks run in order and the first failure shows its toast; "01234567890" passes the
		// 11-digit check but fails the leading-zero check.
		boolean b=false;
		// Also stores the phone number, card name and amount in fields, which the bt_next handler
		// then uses to build the order.
		phonenum = phone.getText().toString();
		cardname = shopcardname.getText().toString();
		money = chargemoney.getText().toString();
		if(phonenum==null||phonenum.length()!=11||phonenum.isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
		}else if(phonenum.substring(0, 1).equals("0")){
			LOG.showToast(this, getResources().getString(R.string.not_a_phone_number));
		}else if(money==null||money.isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_select_the_money_of_shopcard));
		}else if(payvalue==-1){
			LOG.showToast(this, getResources().getString(R.string.please_select_the_paytype));
		}else{
			b=true;
		}
		return b;
	}
	
	public void doOrderRequest(){
		// Adds to the inherited request lists; doOrderRequest is only called from onCreate.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		doRequest(new BaseActivity.onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// Success posts message 83 to the inherited handler; the other outcomes do nothing
				// on this screen.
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
		// The raw response text is kept and parsed by initListData into shopcardlist.
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		// With no card types, the listeners stay unattached, so the dialogs, which index
		// shopcardlist, cannot be opened.
		if (shopcardlist.isEmpty()) {
			return;
		}
		initData();
		// Defaults to the first card type's ids and fee, but leaves the card name and amount
		// labels unchanged.
		typepos=0;
		gamename = shopcardlist.get(typepos).getGamename();
		gameid = shopcardlist.get(typepos).getGameid();
		merchantid = shopcardlist.get(typepos).getMerchantid();
		productid = shopcardlist.get(typepos).getProductid();
		tv_fee.setText(shopcardlist.get(typepos).getFee());
	}
	
	public void initListData(){
		JSONObject json;
		try {
			// Expects an object with a "getRbPassOnInfo" array, each element holding a
			// "transactionValue" array of face values plus rate and id fields.
			json = new JSONObject(qcoinlistJson);
			JSONArray citysArray = json.getJSONArray("getRbPassOnInfo");
			// A JSONException from a missing key ends the loop, and entries added before it stay
			// in shopcardlist.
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

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes an open panel and consumes the key; otherwise the base class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	
    class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Starts from the current margin; with width 1080, leftPadding 133 and step -100, it
            // publishes -100 through -900, then clamps -1000 to -947 and stops.
            int leftMargin = contentParams.leftMargin;
            while (true) {
                leftMargin = leftMargin + params[0];
                // 控制contentLayout的左边距范围是：[-rightLayoutParams.width, 0]
                if (params[0] > 0 && leftMargin >= 0) {
                    leftMargin = 0;
                    break;
                } else if (params[0] < 0 &&  leftMargin <= -contentParams.width+leftPadding) {
                    leftMargin = -contentParams.width+leftPadding;
                    break;
                }
                // Only in-range values are published, so the clamped end value is applied in
                // onPostExecute alone.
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
            // Runs on the UI thread; re-setting the params makes the layout redraw at the new
            // margin.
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
		// Both the contact pick and the order screen come back here, and only an OK result that
		// carries data is passed on.
		if (resultCode == RESULT_OK && data != null) {
			setAccount(data);
		}
	}
	private void setAccount(Intent intent) {
		if (null != intent) {
			// The picked contact may have several numbers, one, or none.
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					intent.getData(), this);
			// Several numbers open a single-choice dialog with the first one preselected, and
			// choosing one fills the field.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(this)
						.setTitle("请选择电话号码")
						.setSingleChoiceItems(mPhoneString, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										phoneNumber = mPhoneString[which];
										dialog.dismiss();
										// Removes "+86", spaces and dashes, so "+86 139-1234 5678"
										// becomes "13912345678" and can pass the 11-digit check.
										phone.setText(phoneNumber.replace(
												"+86", "").replace(" ", "")
												.replace("-", ""));
									}
								}).show();
			} else {
				if (tPhone.size() == 1) {
					phoneNumber = tPhone.get(0);
				} else {
					phoneNumber = "";
				}
				// Guards against a null entry in the returned list before the replace calls.
				if (phoneNumber == null) {
					phoneNumber = "";
				}
				phone.setText(phoneNumber.replace("+86", "").replace(" ", "")
						.replace("-", ""));
			}
		}
	}
	
	public void createDialog(){
		// A new ListView and Dialog are built on every call.
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		
		if("cardtype".equals(dialogType)){//购物卡类型
			dialog.setTitle(getResources().getString(R.string.please_select_the_number_of_shopcard));
			ShopcardTypeInfoAdapter pAdapter = new ShopcardTypeInfoAdapter(this, shopcardlist);
			lv.setAdapter(pAdapter);
		}else{//购物卡面值选择
			dialog.setTitle(getResources().getString(R.string.please_select_the_money_of_shopcard));
			// Shows the face values of the card type at typepos.
			ShopcardValueInfoAdapter cAdapter = new ShopcardValueInfoAdapter(this, shopcardlist.get(typepos).getValuelist());
			lv.setAdapter(cAdapter);
		}
		// 设置listview 点击时的响应
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if("cardtype".equals(dialogType)){//购物卡类型
					// Picking a type clears the earlier amount so it can't be submitted with the
					// new type, then switches to the value list and opens it at once.
					typepos=position;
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
				}else if("cardvalue".equals(dialogType)){//购物卡面值选择
					valuepos=position;
					chargename.setText("充值金额");
					// The formatted amount shown here is the text checkparams later reads back as
					// money.
					chargemoney.setText(MoneyEncoder.EncodeFormat(shopcardlist.get(typepos).getValuelist().get(position).getParvalue()));
				}
				// For a type tap this closes the type dialog after the value dialog has already
				// been opened.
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
