/*
 * Drives a fuel-card recharge screen where the user enters a mobile number, holder name and
 * 19-character card number, picks a card type, face value and pay type, and then starts
 * CreateOrder with the filled order. onCreate builds the views and loads an info page into a
 * WebView. It then sets the request parameters and sends the card-type request; these steps must
 * run in that order because doOrderRequest adds the parameters that initQtPatParams creates. On
 * success the JSON reply fills shopcardlist, which both selection dialogs read through typepos. A
 * side panel slides in and out by animating the content layout's left margin from a background
 * task.
 */
package com.pridalia.imobpay.convenience.convpay;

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
 * 加油卡充值
 * */
public class RefuelRecharge2 extends BaseActivity implements View.OnClickListener {

	LinearLayout lin_shopcard,lin_cardvalue;
	ImageView iv_type_card,iv_type_account,iv_contacts;
	RelativeLayout rel_type_card,rel_type_account;
	Button bt_next;
	TextView shopcardtype,shopcardname,chargename,chargemoney,tv_fee;
	EditText phone;
	EditText realname_edit,mobile_edit,card_edit;
	Param qtpayflag;
	String qcoinlistJson;
	/**
	 * Filled by initListData and appended to, never cleared; typepos indexes it, and each entry's
	 * value list feeds the face-value dialog.
	 */
	ArrayList<ShopcardInfo>  shopcardlist=new ArrayList<ShopcardInfo>();
	
	/**
	 * Pixels added to the content left margin per animation step, which runs about every 30 ms.
	 */
	private static final int speed = 100;
	// right layout
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	/**
	 * Width in pixels of content that stays visible when the side panel is open; initView rescales
	 * it by screen density.
	 */
	private int leftPadding = 100;
	public boolean isRightVisible = false;
	float scale = 0.0F;
	
	
	/**
	 * Either "cardtype" or "cardvalue"; it selects which list createDialog shows and how its item
	 * click is handled.
	 */
	String dialogType="cardtype";
	/**
	 * payvalue stays -1 until a pay-type row is tapped (0 for account, 1 for card), and
	 * checkparams rejects -1.
	 */
	int typepos,valuepos,payvalue=-1;
	String cardname,phonenum,gameid,gamename,productid,merchantid,money;
	private String weburl;
	OrderInfo orderinfo ;
	private WebView webview;
	private String[] mPhoneString = null;
	private String phoneNumber = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_refuel2_recharge);
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}
	/**
	 * Binds all views and sizes the sliding layout; click listeners for the form are attached
	 * later by initData, only after the card list loads.
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.refuel_currency_recharge));

		phone=(EditText) findViewById(R.id.phone);
		realname_edit=(EditText) findViewById(R.id.realname_edit);
		mobile_edit=(EditText) findViewById(R.id.mobile_edit);
		card_edit=(EditText) findViewById(R.id.card_edit);
		lin_shopcard=(LinearLayout) findViewById(R.id.lin_shopcard);
		lin_cardvalue=(LinearLayout) findViewById(R.id.lin_cardvalue);
		bt_next=(Button) findViewById(R.id.bt_next);
		shopcardtype=(TextView) findViewById(R.id.shopcardtype);
		shopcardname=(TextView) findViewById(R.id.shopcardname);
		chargename=(TextView) findViewById(R.id.chargename);
		chargemoney=(TextView) findViewById(R.id.chargemoney);
		tv_fee=(TextView) findViewById(R.id.tv_fee);
		rel_type_account=(RelativeLayout) findViewById(R.id.rel_type_account);
		rel_type_card=(RelativeLayout) findViewById(R.id.rel_type_card);
		iv_contacts=(ImageView) findViewById(R.id.iv_contacts);
		iv_type_account=(ImageView) findViewById(R.id.iv_type_account);
		iv_type_card=(ImageView) findViewById(R.id.iv_type_card);
		
		iv_right=(ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
        
		// 右边栏
		scale = this.getResources().getDisplayMetrics().densityDpi / 240.0F;
		// Scale is densityDpi/240, so at 480 dpi the factor is 2.0 and leftPadding becomes 200; at
		// 160 dpi it is about 0.67 and becomes 66.
		leftPadding = (int) (leftPadding * scale);
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) this.findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// Content takes the full screen width and starts at left margin 0, the closed position.
		// The panel is leftPadding narrower, so with a 1080 px screen and padding 200 it is 880 px
		// wide.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
		
	}
	
	/**
	 * Called only from doAfterRequestSuccess when at least one card type was parsed, so until then
	 * taps on the form do nothing.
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
	
	/**
	 * Loads the page URL stored under "refuel.info"; with no stored value the WebView stays blank.
	 * Load errors are shown as a toast with the WebView's description.
	 */
	public void bindData() {
		weburl = PreferenceUtil.getInstance(this).getString(
				"refuel.info", "");
		
		
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();  
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setJavaScriptEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);   
		webview.setWebViewClient(new WebViewClient(){
		@Override
		 public void onReceivedError(WebView view, int errorCode,
                 String description,String failingUrl) {
			LOG.showToast(RefuelRecharge2.this, description);
		}
		});
		 if (weburl!=null&&weburl.length()>0) {
        webview.loadUrl(weburl); 
		 }
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the base request's application attribute and creates the flag parameter that
		// doOrderRequest adds, so this must run first.
		this.pridaliaApplication = new Param("application", "GetShoppingCardType.Req");
		qtpayflag = new Param("flag", "3");
		
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_next:
			if(checkparams()){
				
				intent = new Intent(this, CreateOrder.class);
				// Filled fields include a '|'-joined description of mobile, amount digits, card
				// number and name. The amount is the formatted text with '￥', '.' and ',' removed,
				// so "￥100.00" would give "10000".
				orderinfo = Order.REFUEL_RECHARGE;
				orderinfo.setMerchantId(merchantid);  
				orderinfo.setProductId(productid);
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark("");
				orderinfo.setOrderDesc(mobile_edit.getText().toString()+"|"+MoneyEncoder.EncodeFormat(money).replace("￥", "").replace(".", "").replace(",", "")+"|"+card_edit.getText().toString()+"|"+realname_edit.getText().toString());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(card_edit.getText().toString());
				orderinfo.setPaytype(payvalue);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);

			}
			
			break;
			
		// The picked contact comes back through onActivityResult, which fills the phone field.
		case R.id.iv_contacts:
			startActivityForResult(new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;	
		case R.id.lin_shopcard:
			dialogType="cardtype";
			createDialog();
			break;
		case R.id.lin_cardvalue:
			dialogType="cardvalue";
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
			// The flag flips before the task starts: a positive step slides content back to margin
			// 0 (panel hidden), a negative step slides it left to reveal the panel.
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
	/**
	 * Checks run in order and only the first failure is toasted. The card number must be 19
	 * characters after removing spaces, and the mobile number must be 11 digits not starting with
	 * 0. Returns true only when every check passes, including a chosen pay type.
	 */
	public boolean checkparams(){
		boolean i=false;
		phonenum=mobile_edit.getText().toString();
		cardname=shopcardname.getText().toString();
		money=chargemoney.getText().toString();
		if(phonenum==null||phonenum.length()!=11||phonenum.isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
		}else if(phonenum.substring(0, 1).equals("0")){
			LOG.showToast(this, getResources().getString(R.string.not_a_phone_number));
		}else if(realname_edit.getText().toString().isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_enter_name_hosters));
		}else if(card_edit.getText().toString().isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_enter_cardno_refuel));
		}else if(card_edit.getText().toString().replace(" ", "").length()!=19){
			LOG.showToast(this, getResources().getString(R.string.please_enter_cardno_refuel2));
		}else if(money==null||money.isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_select_the_money_of_shopcard));
		}else{
			if(payvalue==-1){
				LOG.showToast(this, getResources().getString(R.string.please_select_the_paytype));	
			}else{
				i=true;
			}
		}
		return i;
	}

	/**
	 * Queues the application attribute and flag into the base class's request lists, then sends
	 * the request; a successful trade only posts a handler message from here.
	 */
	public void doOrderRequest() {
		this.pridaliaAttributeList.add(this.pridaliaApplication);
		this.pridaliaParameterList.add(this.qtpayflag);
		this.doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(0x53);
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
		// After parsing, the first card type is preselected as typepos 0 and its fee is shown. If
		// nothing was parsed, the method returns before listeners are attached.
		qcoinlistJson=pridaliaResult.getData();
		initListData();
		if (shopcardlist.isEmpty()) {
			return;
		}
		initData();
		typepos=0;
		gamename=shopcardlist.get(typepos).getGamename();
		gameid=shopcardlist.get(typepos).getGameid();
		merchantid=shopcardlist.get(typepos).getMerchantid();
		productid=shopcardlist.get(typepos).getProductid();
		tv_fee.setText(shopcardlist.get(typepos).getFee());

	}
	/**
	 * Expects a root object whose "getRbPassOnInfo" array holds card types. Each type has a
	 * "transactionValue" array of face values plus rate, gameId, gameName, merchantId and
	 * productId. A JSONException stops parsing but keeps the types already added.
	 */
	public void initListData() {
		try{
			JSONArray citysArray = new JSONObject(qcoinlistJson).getJSONArray("getRbPassOnInfo");
			for(int i = 0; i < citysArray.length(); i++){
				ShopcardInfo cardinfo = new ShopcardInfo();
				JSONObject province = citysArray.getJSONObject(i);
				JSONArray citys = province.getJSONArray("transactionValue");
				
				ArrayList<QcoinInfo>cityslist=new ArrayList<QcoinInfo>();
				for(int j = 0; j < citys.length(); j++){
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
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back closes an open side panel instead of leaving the screen; otherwise the base
		// handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin += params[0];
				if ((params[0] > 0 && leftMargin >= 0)
						|| (params[0] < 0 && leftMargin <= (-contentParams.width + leftPadding))) {
					if (params[0] > 0 && leftMargin > 0) {
						leftMargin = 0;
					}
					if (params[0] < 0
							&& leftMargin < (-contentParams.width + leftPadding))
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
			// Layout changes happen only here and in onPostExecute, which run on the UI thread;
			// the background loop only computes margins.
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
		
		// Runs for any request code with an OK result and data, including the order screen's
		// result.
		if (resultCode == Activity.RESULT_OK && data != null) {
			setAccount(data);
		}
	}
	// set account
	private void setAccount(Intent intent) {
		if (intent != null) {
			ArrayList<String> tPhone = ContactHelper
					.getContactPhoneNo(intent.getData(), this);

			// With several numbers, the user picks one in a dialog and the field is set in its
			// click handler; the early return skips the single-number path.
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
									public void onClick(DialogInterface dialog,
											int which) {
										phoneNumber = mPhoneString[which];
										dialog.dismiss();
										// Strips the "+86" prefix, spaces and dashes, so "+86
										// 138-0000-0000" becomes "13800000000".
										phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
									}
								}).show();

				return;
			}

			if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else { 
				phoneNumber = "";
			}

			if (phoneNumber == null) {
				phoneNumber = "";
			}
			phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}
	
	/**
	 * Builds a new list dialog on each call. The value list comes from shopcardlist at typepos, so
	 * it follows the most recently chosen type.
	 */
	public void createDialog() {
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources()
				.getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		if(("cardtype").equals(dialogType)){
			dialog.setTitle(getResources().getString(R.string.please_select_the_number_of_shopcard));	
			ShopcardTypeInfoAdapter pAdapter = new ShopcardTypeInfoAdapter(this, shopcardlist);
			lv.setAdapter(pAdapter);
		}else{
			dialog.setTitle(getResources().getString(R.string.please_select_the_money_of_shopcard));				
			ShopcardValueInfoAdapter cAdapter = new ShopcardValueInfoAdapter(this, shopcardlist.get(typepos).getValuelist());
			lv.setAdapter(cAdapter);
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a type clears the chosen amount, shows that type's fee, and immediately
				// opens the value dialog by switching dialogType and calling createDialog again.
				// The current dialog is dismissed after that call.
				if(("cardtype").equals(dialogType)){
					typepos=position;
					gamename=shopcardlist.get(position).getGamename();
					gameid=shopcardlist.get(position).getGameid();
					merchantid=shopcardlist.get(position).getMerchantid();
					productid=shopcardlist.get(position).getProductid();
					shopcardtype.setText("购物卡种类");
					shopcardname.setText(gamename);
					chargename.setText("");
					chargemoney.setText("");
					tv_fee.setText(shopcardlist.get(position).getFee());
					dialogType="cardvalue";
					createDialog();
				}else if(("cardvalue").equals(dialogType)){
					valuepos=position;
					chargename.setText("充值金额");
					// The displayed amount is the formatted face value; checkparams later reads
					// this text as the order amount.
					chargemoney.setText(MoneyEncoder.EncodeFormat(shopcardlist.get(typepos).getValuelist().get(position).getParvalue()));
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});
		dialog.show();
	}
	
}
