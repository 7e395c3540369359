/*
 * Lets a logged-in user pay an amount from their account balance to another registered mobile
 * account, and shows a sliding help panel loaded from a stored URL. On start the balance is
 * requested; the reply fills the balance label and only then wires the click listeners, so the
 * form stays inert until the balance arrives. Typing or picking an 11-digit number triggers a user
 * lookup, held back until the balance has arrived, whose reply sets realName and isRegisted. Both requests share pridaliaApplication, and
 * doAfterRequestSuccess tells the replies apart by its current value. The next button runs the
 * checks in order and hands an OrderInfo to CreateOrder.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
 * 手机账户支付界面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class MobileAccountPay extends BaseActivity implements View.OnClickListener {
	Button bt_next;// 下一步按钮
	EditText et_mobile, money;// 手机号,支付金额
	ImageView iv_contacts;// 联系人列表图标
	TextView username, availableAmt_tv, tv_reason;// 用户姓名,可用余额,支付理由
	String availableAmt;// 可用余额
	ImageView iv_next;// 下一个图标
	RelativeLayout rel_reason;// 选择原因
	Param pridaliaAcctType;
	boolean unusedFlag = false;
	/**
	 * Set true as soon as 11 digits are entered, even for the user's own number; ismyself then
	 * blocks payment separately.
	 */
	boolean isok = false; // 支付用户是否正确判断条件
	OrderInfo orderinfo;
    String btcmoney;
    
    ArrayList<String> list;// 支付理由列表
    SelectItemPopupWindow dialog;// 弹出框
    String realName; // 用户姓名
    
    Intent intent;
    
	private static final int speed = 100;//滑动速度
	private LinearLayout contentLayout;//内容界面
	private LinearLayout rightLayout;//侧边栏
	WebView webview; //html界面
	private LinearLayout.LayoutParams contentParams; 
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;//显示屏幕宽度
	private int leftPadding = 100;//f侧边栏空白区域
	public boolean isRightVisible = false;//侧边栏是否显示
	float scale = 0;//屏幕分辨率
	
	private String[] mPhoneString = null;  
	private String phoneNumber = "";
	 
	boolean isRegisted = false;//收款人是否注册
	private String weburl; //帮助desciption html页面url
	
	String kalistjson; //全部卡表
	 
	/**
	 * Set only when the entered text equals the logged-in mobile number, and cleared when the
	 * length drops below 11.
	 */
	boolean ismyself = false;//收款账户是否为本人

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_account_pay);
		initQtPatParams();
		initView();
		bindData();
		// Without a login the balance is never requested, so updateUI never runs and the buttons
		// keep no listeners.
		if (PridaliaAppData.getInstance(this).isLogin()) {
			doBalanceInquiry();
		} else {
			LOG.showToast(this, getResources().getString(R.string.please_login_first));
		}
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.mobile_accpay_title));
		et_mobile = (EditText) findViewById(R.id.et_mobile);// 手机号码
		money = (EditText) findViewById(R.id.money); // 钱款
		username = (TextView) findViewById(R.id.username);// username,loginname
		availableAmt_tv = (TextView) findViewById(R.id.availableAmt_tv);// 可用余额
		tv_reason = (TextView) findViewById(R.id.tv_reason);//支付理由
		rel_reason = (RelativeLayout) findViewById(R.id.rel_reason);//支付理由相对布局
		
		bt_next = (Button) findViewById(R.id.bt_next);//确认
		iv_next = (ImageView) findViewById(R.id.iv_next); //右图标
		
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);//联系人按钮
		initSetlementTypeList();
		
	}

	public void bindData() {
		weburl = PreferenceUtil.getInstance(this).getString("MobileAccPay.info", "");//手机支付信息
		
		iv_right = (ImageView)this.findViewById(R.id.iv_right);//右上角说明按钮
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// Sizes the two-panel slider: content spans the full screen and the side panel leaves
		// leftPadding uncovered. For example, densityDpi 480 gives scale 2, so leftPadding is 200;
		// on a 1080-pixel screen the panel is 880 wide.
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;//显示屏幕宽度
		
		contentLayout = (LinearLayout)this.findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout)this.findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		scale = this.getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding = (int) (leftPadding * scale);
		
		contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
		
		webview = (WebView)findViewById(R.id.webview);//html界面

		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		

		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(MobileAccountPay.this, description,  Toast.LENGTH_SHORT).show();
			}
		});
		// The help page loads only if a URL was stored under "MobileAccPay.info"; otherwise the
		// panel stays blank.
		if(weburl != null&&weburl.length() >0 ){
			webview.loadUrl(weburl);//加载  
		}
		
		
		//自动识别手机号
		et_mobile.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Spaces are ignored both when counting digits and in the self-account check
				// below. Returning early on a match skips the lookup and
				// changeButtonState.
				if (s.toString().replace(" ", "").length() == 11) {
					if(s.toString().replace(" ", "").equals(PridaliaAppData.getInstance(MobileAccountPay.this).getMobileNo())){
						LOG.showToast(MobileAccountPay.this, "收款账户不能为本账户!");
						ismyself = true;
						isok=true;
						return;
					}
				    isok=true;
				    isRegisted = false;
					if (availableAmt != null) {
						userInfo();
					}
				} else {
					username.setText("");
					isok = false;
					ismyself = false;
				}
				changeButtonState();
				
			}
		});
	}

	/**
	 * Runs when the balance reply arrives; attaching the listeners here means no click can reach
	 * onClick before a balance is known for the amount check.
	 */
	public void updateUI() {
		availableAmt_tv.setText(availableAmt);
		tv_reason.setOnClickListener(this);
		rel_reason.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		iv_next.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}
	
	// 初始化本地数据源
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
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// The next button checks, in order: account entered, not own account, payee registered,
		// amount present, then the amount rules and the payment reason.
		switch (v.getId()) {
		case R.id.bt_next:// 下一步
			if (!isok) {
				LOG.showToast(this, "请输入正确的收款账户！");
			} else if(ismyself){
				LOG.showToast(this, "收款账户不能为本账户！");
			} else if(!isRegisted){
				LOG.showToast(this, "收款用户未注册,不能支付！");
			}
			else if (money.getText().toString().length() == 0) {
				LOG.showToast(this, "支付金额不能为空");
			} else {
				// The field is rewritten with the formatted amount, so the later checks and the
				// order read the formatted text.
				money.setText(MoneyEncoder.EncodeFormat(money.getText().toString()));
				if (money.getText().toString().equals("￥0.00")) {
					LOG.showToast(this, "支付金额必须大于零");
				} else if((money.getText().toString().replace(",","").replace("￥", "").length()-money.getText().toString().replace(",","").replace("￥", "").indexOf("."))>3){					
					LOG.showToast(this, "支付金额单位过小");
				} else if(money.getText().toString().replace(",","").replace("￥", "").length()>9){
					LOG.showToast(this, "支付金额超限");
				} else if (MoneyEncoder.encodeToPost(money.getText().toString()).compareTo(MoneyEncoder.encodeToPost(availableAmt_tv.getText().toString())) > 0) {
					LOG.showToast(this, "支付金额超出可用余额");
				} else {
					if("".equals(tv_reason.getText().toString())){
						LOG.showToast(this, "请选择付款理由");
					} else{

						Intent intent = new Intent(this, CreateOrder.class);
						
						// The order carries the formatted amount, the payee's mobile text as the
						// description, the chosen reason as the remark and the looked-up name as
						// account2.
						orderinfo = Order.MOBILE_ACCPAY;
						orderinfo.setOrderAmt(money.getText().toString());
						orderinfo.setOrderDesc(et_mobile.getText().toString());
						orderinfo.setOrderRemark(tv_reason.getText().toString());
						orderinfo.setAccount2(realName);
						intent.putExtra("orderinfo", orderinfo);

						startActivityForResult(intent, 8888);
					}
				}
			}
			break;
		case R.id.iv_next:
		case R.id.rel_reason:
		case R.id.tv_reason:// 弹出框
			showPopWindow();
			break;
		case R.id.iv_contacts:// 选择联系人
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, 0);
			break;
		// Each tap flips isRightVisible first and then animates: a negative step slides the
		// content left to reveal the panel, a positive step slides it back.
		case R.id.iv_right:// 折叠抽屉图标
			if (isRightVisible) {//隐藏抽屉
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {//显示抽屉
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		default:
			break;
		}

	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// The confirm button copies the list entry at the wheel's current index into the
				// reason label; cancel just closes the popup.
				tv_reason.setText(list.get(dialog.getCurrentValue(R.id.wheelview)));
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public void showPopWindow() {
		// A new popup is built on every open, so the wheel always starts from the same list.
		dialog = new SelectItemPopupWindow(this, itemsOnClick, list);
		dialog.showAtLocation((View) this.findViewById(R.id.bt_next),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	Param pridaliaTransType;//交易类型
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// The balance request needs this value before doBalanceInquiry runs. userInfo later
		// overwrites the same Param, after which every reply is handled as a user lookup.
		pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
		pridaliaAcctType = new Param("acctType", "00");
	}
	
	public void doBalanceInquiry() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// Both requests send the same handler message; doAfterRequestSuccess decides what
				// the reply means.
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
	 * On result code "0000" the payee counts as registered and realName comes from resultBean,
	 * using a formatted resource string when the name is empty. Any other code or empty input
	 * gives "--" and unregistered. A JSONException leaves both fields as they were.
	 */
	public void analyzeJson(String jsonstring){//分析json份数
		try {
			if(jsonstring!=null&&jsonstring.length()>0){ 
				
				JSONObject jsonObj =new JSONObject(jsonstring);
				String resultCode = jsonObj.getJSONObject("result").getString("resultCode");
				if("0000".equals(resultCode)){
					realName =jsonObj.getJSONObject("resultBean").getString("realName"); 
					if("".equals(realName)){
						realName = realName = MessageFormat.format(getResources().getString(R.string.phone_name),
								getResources().getString(R.string.app_name));
					}
					isRegisted = true;
				}else{
					realName = "--";
					isRegisted = false;
				}
				
			}else{
				realName = "--";
				isRegisted = false;
			} 
			} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 用户查询
	 */
	public void userInfo() {
		pridaliaApplication.setValue("UserInfoQuery.Req");
		pridaliaTransType = new Param("transType", "01");
		// The mobile parameter is set to the raw field text, spaces included.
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
		// The branch follows the application value current when the reply is handled, not the one
		// that was sent.
		if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
			availableAmt = MoneyEncoder.decodeFormat(pridaliaResult.getAvailableAmt());
			updateUI();
			if (isok && !ismyself) {
				userInfo();
			}
		} else if(pridaliaApplication.getValue().equals("UserInfoQuery.Req")){
			analyzeJson(pridaliaResult.getData());
			username.setText(realName);
			if(!isRegisted){
				LOG.showToast(this, "用户未注册");
			} 
		}
	}
	
	
	/**
	 * 侧边栏显示时，返回键先隐藏侧边栏
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 当折叠抽屉打开的情况下，点击返回键实现当前折叠抽屉的隐藏  
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Moves the content's left margin by the step in params[0] every 30 ms. Steps are taken off
	 * the main thread, and each margin is published to onProgressUpdate, which runs on the UI
	 * thread. With step -100 and width 1080, leftPadding 200, the margin goes 0, -100, … -800; the
	 * next value, -900, fails the test and is clamped to -880. Opening with step +100 climbs to 0
	 * the same way.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			int leftMargin  = contentParams.leftMargin;
			while (true) {
				leftMargin += params[0];
				if ((params[0] > 0 && leftMargin < 0)
						|| (params[0] < 0 && leftMargin > -contentParams.width + leftPadding)) {
					publishProgress(leftMargin);
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// The clamp stops the final step from overshooting either end of the slide.
					if (leftMargin > 0) {
						leftMargin = 0;
					} else if (leftMargin < -contentParams.width + leftPadding) {
						leftMargin = -contentParams.width + leftPadding;
					}
					break;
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
		// Both the contact picker and CreateOrder return here; any OK result with data is passed
		// to setAccount.
		if (resultCode == Activity.RESULT_OK && data != null) {
			setAccount(data);
		}
	}
	
	private void setAccount(Intent intent) {
		 
		if (intent != null) {
			ArrayList<String> tPhone = ContactHelper. getContactPhoneNo(intent.getData(), this);
			// With several numbers the user picks one in a dialog and the method returns; the
			// field is filled later in the dialog callback.
			if(tPhone.size()>1){
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				 new AlertDialog.Builder(MobileAccountPay.this).setTitle("请选择电话号码")
			        .setSingleChoiceItems(mPhoneString, 0, 
			          new DialogInterface.OnClickListener() {

			           @Override
			           public void onClick(DialogInterface dialog, int which) {
			        	   phoneNumber = mPhoneString[which];  
			        	   dialog.dismiss();  
			        	   // Removing "+86", spaces and dashes turns a formatted number into bare
			        	   // digits. Setting the text fires the TextWatcher, which starts the
			        	   // payee lookup once the result is 11 digits.
			        	   et_mobile.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", "")); 
			        
			           }

			          }).show();
				 
				return;
			}else if(tPhone.size()==1){
				phoneNumber = tPhone.get(0);
			}else{
				// A contact with no number clears the field, which also resets the payee flags
				// through the TextWatcher.
				phoneNumber = "";
			}
			 
			if(phoneNumber==null)phoneNumber = "";
			et_mobile.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));  
			
			
		}

	}
	public void changeButtonState(){
		
	}

	
	

}
