/*
 * Runs a Q-coin recharge screen: the user enters a QQ account or picks it from contacts, chooses a
 * card type and face value from a list the server returns, picks account or bank-card payment, and
 * the screen then builds an OrderInfo and starts CreateOrder with it. onCreate sets up the views
 * and the help WebView, prepares the request parameters and sends the request.
 * doAfterRequestSuccess parses the reply into shopcardlist and only then attaches the form's click
 * listeners. The selection dialogs and the order builder all read the shared fields typepos,
 * gameid, merchantid, productid and payvalue. A help panel slides in from the right through an
 * AsyncTask that changes the content layout's left margin step by step.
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
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	Q币充值
 */

public class QcoinRecharge2 extends BaseActivity implements View.OnClickListener{

	/**
	 * Shows the help page whose URL bindData reads from preferences.
	 */
	private WebView webview ;
	
	private String weburl ;

	EditText phone ;

	LinearLayout lin_shopcard , lin_cardvalue ;

	Button bt_next ;

	TextView shopcardtype , shopcardname , chargename , chargemoney ;

	TextView tv_fee ;

	RelativeLayout rel_type_account , rel_type_card ;

	ImageView iv_contacts , iv_type_account , iv_type_card ;

	/**
	 * Filled by initListData, one entry per card type, each holding its own list of face values;
	 * typepos indexes into it.
	 */
	ArrayList<ShopcardInfo> shopcardlist = new ArrayList<ShopcardInfo>() ;

	/**
	 * Either "cardtype" or "cardvalue"; it decides both which list createDialog shows and how a
	 * click in that list is handled.
	 */
	String dialogType = "cardtype" ;

	String gamename ;

	String gameid ;

	String merchantid ;

	String productid ;

	int typepos ;

	int valuepos ;

	String cardname ;

	String money ;

	String phonenum ;

	String qcoinlistJson ;

	/**
	 * -1 means no payment method chosen yet, 0 is account payment and 1 is bank card; checkparams
	 * refuses to continue while it is -1.
	 */
	int payvalue = -1 ;

	/**
	 * Holds a picked contact's numbers when there is more than one, so the choice dialog's
	 * listener can read the selected entry by index.
	 */
	private String[] mPhoneString = null;

	private String phoneNumber ="";

	OrderInfo orderinfo ;
	
	Param qtpayflag ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_qcoin2_recharge);
		initView();
		bindData();
		// Must run before doOrderRequest, which adds the two parameters created here to the
		// request lists.
		initQtPatParams();
		doOrderRequest();
	}

	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.q_currency_recharge));
		phone = (EditText)findViewById(R.id.phone);
		lin_shopcard = (LinearLayout)findViewById(R.id.lin_shopcard);
		lin_cardvalue = (LinearLayout)findViewById(R.id.lin_cardvalue);
		bt_next = (Button)findViewById(R.id.bt_next);
		shopcardtype = (TextView)findViewById(R.id.shopcardtype);
		shopcardname = (TextView)findViewById(R.id.shopcardname);
		chargename = (TextView)findViewById(R.id.chargename);
		chargemoney = (TextView)findViewById(R.id.chargemoney);
		tv_fee = (TextView)findViewById(R.id.tv_fee);
		rel_type_account = (RelativeLayout)findViewById(R.id.rel_type_account);
		rel_type_card = (RelativeLayout)findViewById(R.id.rel_type_card);
		iv_contacts = (ImageView)findViewById(R.id.iv_contacts);
		iv_type_account = (ImageView)findViewById(R.id.iv_type_account);
		iv_type_card = (ImageView)findViewById(R.id.iv_type_card);
		iv_right=(ImageView)findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);//设置右上角滑动出来图标
		iv_right.setOnClickListener(this);
		
		// Scales the base padding to the device, e.g. 480 dpi gives scale 2.0, so leftPadding 100
		// becomes 200 px.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		//用于设置右边框显示出来距离屏幕左边框的距离
		leftPadding = (int) (leftPadding * scale);
		//用于设置整个界面的宽度
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();
		// 为布局设置宽度
		contentParams.width = disPlayWidth;
		// The content fills the screen and the help panel is narrower by leftPadding, so sliding
		// the content left by width minus leftPadding exposes the whole panel and leaves a strip
		// of content visible.
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}

	/**
	 * Called only after a non-empty list has been parsed, so the form controls do nothing until
	 * card data exists; this keeps createDialog's shopcardlist.get(typepos) from reading an empty
	 * list.
	 */
	public void initData(){
		lin_shopcard.setOnClickListener(this);
		lin_cardvalue.setOnClickListener(this);
		rel_type_account.setOnClickListener(this);
		rel_type_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
	}

	/**
	 * 绑定webview
	 */
	public void bindData(){
		// With the empty default, the check below skips loading and the WebView stays blank.
		weburl = PreferenceUtil.getInstance(this).getString("QcoinRecharge.info", "");//获取本地帮助信息链接
		webview = (WebView)findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();  
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE); 

		webview.setWebViewClient(new WebViewClient()
		{  
			// Page load errors are shown to the user as a toast carrying the WebView's
			// description.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				LOG.showToast(QcoinRecharge2.this, description);
			}
		});
		
		if(weburl!=null&&weburl.length()>0){
			webview.loadUrl(weburl);
		}
	}
	
	/**
	 * 初始化请求参数
	 */
	public void initQtPatParams() {
		super.initQtPatParams();
		// pridaliaApplication is inherited; this names the request that fetches the card types.
		pridaliaApplication = new Param("application","GetShoppingCardType.Req");
		//flag标签用于区分该接口请求数据组装类型
		qtpayflag = new Param("flag","4");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next://下一步：执行创建订单操作，提示框为订单信息与支付类型选择

			// The order description is gameid|amount|phone|IP, where the amount is the formatted
			// money with "￥", "." and "," stripped, so "￥1,000.00" becomes "100000".
			if(checkparams()){
				Intent intent = new Intent(this , CreateOrder.class);
				// This assigns a reference, so the setters below change the object
				// Order.Q_COIN_RECHARGE points to, not a copy.
				orderinfo = Order.Q_COIN_RECHARGE;
				orderinfo.setMerchantId(merchantid);
				orderinfo.setProductId(productid);
				orderinfo.setOrderDesc(new StringBuilder(String.valueOf(gameid))
				.append("|").append(MoneyEncoder.EncodeFormat(money).replace("￥", "").
						replace(".", "").replace(",","")).append("|").append(phonenum).append("|").
						append(PhoneinfoUtils.getPsdnIp()).toString());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(phonenum);
				orderinfo.setPaytype(payvalue);

				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);
			}
			break;


		case R.id.iv_contacts://从手机通讯录获取手机号码
			Intent contactintent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI); 
			// Opens the contact picker; the picked contact comes back through onActivityResult.
			startActivityForResult(contactintent, 0); 

			break;

		case R.id.lin_shopcard://选择卡种
			dialogType = "cardtype" ;
			createDialog();
			break;

		case R.id.lin_cardvalue://选择卡面值
			dialogType = "cardvalue" ;
			createDialog();
			break;

		case R.id.rel_type_account://账户支付
			payvalue = 0 ;
			iv_type_account.setImageResource(R.drawable.img_item_select);
			iv_type_card.setImageResource(R.drawable.img_item_unselect);
			break;

		case R.id.rel_type_card://银行卡支付
			payvalue = 1 ;
			iv_type_card.setImageResource(R.drawable.img_item_select);
			iv_type_account.setImageResource(R.drawable.img_item_unselect);
			break;
			//右上角侧滑出帮助信息图标时
		case R.id.iv_right://单击图标显示或关闭帮助界面
			// A positive speed slides the content back right and hides the panel; a negative speed
			// slides it left and shows the panel.
			if(isRightVisible){
				isRightVisible= false;
				new showRightLayoutAsyncTask().execute(speed);
			}else{
				isRightVisible= true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the current phone, card name and amount from the views into fields that the order
	 * builder then uses. The account must have at least 4 characters, and the amount stays empty
	 * until a face value is picked. Returns true only when all three checks pass, otherwise it
	 * shows the first failing message.
	 */
	public boolean checkparams(){
		boolean flag = false ;
		phonenum = phone.getText().toString() ;
		cardname = shopcardname.getText().toString() ;
		money = chargemoney.getText().toString() ;

		if(phonenum == null || phonenum.length() < 4 || phonenum.isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_enter_a_qq_account_recharge));
		}else if (money == null || money.isEmpty()){
			LOG.showToast(this, getResources().getString(R.string.please_select_the_money_of_shopcard));
		}else if (payvalue == -1){
			LOG.showToast(this, getResources().getString(R.string.please_select_the_paytype));
		}else{
			flag = true ;
		}

		return flag ;
	}

	/**
	 * 获取Q币区间
	 */
	public void doOrderRequest() {
		//基本参数
		pridaliaAttributeList.add(pridaliaApplication);
		//具体参数
		pridaliaParameterList.add(qtpayflag);

		// Success sends message 83 to the inherited handler; the failure, other-state and
		// login-anomaly callbacks do nothing here.
		doRequest(new BaseActivity.onRequestSuccessListener() {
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
		// Raw data string of the reply, parsed by initListData.
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		// With no card types the listeners stay unset, so the form cannot be used.
		if(shopcardlist.isEmpty()){
			return;
		}
		initData();
		// Preselects the first card type's ids and fee without filling the name or amount texts,
		// so the user still has to pick a face value before checkparams passes.
		typepos = 0 ;
		gamename = shopcardlist.get(typepos).getGamename();
		gameid = shopcardlist.get(typepos).getGameid(); 
		merchantid = shopcardlist.get(typepos).getMerchantid(); 
		productid = shopcardlist.get(typepos).getProductid() ;
		tv_fee.setText(shopcardlist.get(typepos).getFee());
	}

	public void initListData(){
		try {
			// Expects an object whose "getRbPassOnInfo" array holds the card types, each with a
			// "transactionValue" array of face values. A JSONException stops parsing but keeps the
			// entries already added. The list is never cleared here, so a second call appends to
			// it.
			JSONArray citysArray = new JSONObject(qcoinlistJson).getJSONArray("getRbPassOnInfo");
			for(int i = 0 ; i < citysArray.length() ; i++){
				ShopcardInfo cardinfo = new ShopcardInfo();
				JSONObject province = citysArray.getJSONObject(i);
				JSONArray citys = province.getJSONArray("transactionValue");
				ArrayList<QcoinInfo> cityslist = new ArrayList<QcoinInfo>() ;
				for(int j = 0 ; j < citys.length() ; j++){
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
	 * 设置返回键监听
	 * iv_right图标出现时按返回键关闭帮助信息
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the help panel is open, Back closes it instead of leaving the screen.
		if ( keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible= false;
			new showRightLayoutAsyncTask().execute(speed);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 选择完联系人后执行setAccount方法设置到到地址栏
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result that carries data goes to setAccount, whatever the request code.
		if ((Activity.RESULT_OK == resultCode) && (null != data)) {
			setAccount(data);
		}
	}

	/**
	 *	设置账号 
	 */
	private void setAccount(Intent intent) {
		if (intent != null) {
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					intent.getData(), this);
			// With several numbers, the user chooses one in a dialog that fills the field itself,
			// so the method returns early.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(QcoinRecharge2.this).setTitle("请选择电话号码")
				.setSingleChoiceItems(mPhoneString, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) { 
					    phoneNumber = mPhoneString[which];
					    dialog.dismiss();
					    // Removes a "+86" prefix, spaces and hyphens, e.g. "+86 123-4567" becomes
					    // "1234567".
					    phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
					} 
				}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}
			// Covers a null entry returned by ContactHelper for a single number.
			if (phoneNumber == null) {
				phoneNumber = "";
			} 
			phone.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}

	/**
	 * Builds a new list dialog each time it is called; which list it shows depends on dialogType
	 * at the moment of the call.
	 */
	public void createDialog(){
		ListView lv = new ListView(QcoinRecharge2.this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog  dialog = new  Dialog (QcoinRecharge2.this);
		
		if("cardtype".equals(dialogType)){
			dialog.setTitle(getResources().getString(R.string.please_select_the_number_of_shopcard));
			ShopcardTypeInfoAdapter pAdapter = new ShopcardTypeInfoAdapter (QcoinRecharge2.this , shopcardlist);
			lv.setAdapter(pAdapter);
		}else{
			dialog.setTitle(getResources().getString(R.string.please_select_the_money_of_shopcard));
			// Face values come from the card type chosen last, so typepos must already point at a
			// valid entry.
			ShopcardValueInfoAdapter cAdapter = new ShopcardValueInfoAdapter (QcoinRecharge2.this , shopcardlist.get(typepos).getValuelist());
			lv.setAdapter(cAdapter);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Choosing a type clears any amount picked earlier, because values belong to a
				// type. It then opens the value dialog right away, and the type dialog is
				// dismissed afterwards.
				if("cardtype".equals(dialogType)){//点击卡种
					typepos = position ;
					gamename = shopcardlist.get(position).getGamename();
					gameid = shopcardlist.get(position).getGameid(); 
					merchantid = shopcardlist.get(position).getMerchantid(); 
					productid = shopcardlist.get(position).getProductid();
					shopcardtype.setText("购物卡种类");
					shopcardname.setText(gamename);
					chargename.setText("");
					chargemoney.setText("");
					tv_fee.setText(shopcardlist.get(position).getFee());
					dialogType = "cardvalue" ;
					createDialog();
				}else if("cardvalue".equals(dialogType)){//点击卡面值
					valuepos = position ;
					chargename.setText("充值金额");
					// The formatted face value stored in this view is what checkparams later reads
					// as money.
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


	/**
	 * 右侧帮助信息显示
	 */
	private LinearLayout contentLayout;
	private LinearLayout rightLayout;
	// 定义两个布局的 LayoutParams
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	// 屏幕宽度
	private int disPlayWidth;
	// 右边布局距离左边界的值
	private int leftPadding = 100;
	// 是否显示了右边的布局
	public boolean isRightVisible = false;
	/**
	 * Pixels the content moves on each 30 ms step.
	 */
	private static final int speed = 100;
	float scale = 0;
	
	/**
	 * Moves contentLayout's left margin by params[0] every 30 ms and stops at 0 (content fully
	 * shown) or at -(width - leftPadding) (panel fully shown). For example, with width 1080,
	 * leftPadding 200 and speed -100 starting from 0, the values -100 to -800 are published, then
	 * -900 passes -880 and is clamped to -880, which onPostExecute applies.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer>{
		
		@Override
		protected Integer doInBackground(Integer... params) {
			// 实现动画的效果
			int leftMargin = contentParams.leftMargin;
			// 当速度大于0 则动画向右滑动，速度小于0 则向左滑动
			while (true) {
				// 当位移向右滑动或向左滑动是leftMargin依次增加或减小积蓄
				leftMargin += params[0];
				// 如果位移在边界左边，则固定值
				if (params[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
					// 如果位移在右边的边界，则固定值
				} else if (params[0] < 0
						&& leftMargin <= -contentParams.width+ leftPadding) {
					leftMargin = -contentParams.width + leftPadding;
					break;
					// 如果都不在边界，则通过publishProgress不断改变leftMargin值
				} else {
					publishProgress(leftMargin);
				}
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
			// 为布局设置位移设置leftMargin值，立刻更新布局
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 为布局设置位移设置leftMargin值，立刻更新布局
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}
}
