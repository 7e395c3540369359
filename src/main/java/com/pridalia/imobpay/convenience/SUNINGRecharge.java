/*
 * Recharge screen for one fixed product code. On creation it loads an info page into a WebView
 * from a stored URL and asks the server, through GetGameMoney.Req, for the available
 * denominations. When the request succeeds, the JSON reply is parsed into two index-aligned lists
 * of names and QcoinInfo objects. The phone field is then filled with the user's own number and
 * the first denomination is shown. The user can pick another amount from a wheel popup or a number
 * from contacts, and the next button checks the number and opens CreateOrder. A right-hand panel
 * slides in and out by animating the content layout's left margin from a background task.
 */
package com.pridalia.imobpay.convenience;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//苏宁易购卡充值
public class SUNINGRecharge extends BaseActivity 
										implements View.OnClickListener{
	EditText input1;
	LinearLayout line2;
	Button bt_next;
	TextView num,tv_money;
	ImageView iv_contacts; //快速联系人按钮
	SelectItemPopupWindow dialog; // 自定义对话框
	/**
	 * Display names of the denominations, in the same order as coinlist; the popup shows this list
	 * and returns an index that is then used on coinlist.
	 */
	ArrayList<String> list = new ArrayList<String>();
	QcoinInfo qcoinInfo = null;// 单个q币
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();// 所有q币
	/**
	 * Stays 0, the first entry, until the user confirms another choice in the popup.
	 */
	private int selectid = 0;// 用来记录选择的哪一个金额
	private String gameid = "CARD60262";// 苏宁易购卡充值编码
	/** 联系人的电话号码 */
	private String[] mPhoneString = null;
	// 选中的联系人号码
	private String phoneNumber = "";
	
	String qqnum,money;
	OrderInfo orderinfo;
	Param pridaliaGameId;

	private WebView webview ;
	private String weburl ;
	String qcoinlistJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.convenience_suning_recharge);
		this.initView();
		this.bindData();
		// Must run before doOrderRequest, because that request adds the Params created here.
		this.initQtPatParams();
		this.doOrderRequest();
	}
	/**
	 * 初始化控件并设置响应事件
	 */
	public void initView(){
		
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_suning_recharge));
		
		this.input1 = (EditText) this.findViewById(R.id.input1);
		this.line2 = (LinearLayout) this.findViewById(R.id.line2);
		this.bt_next = (Button) this.findViewById(R.id.bt_next);
		this.num = (TextView) this.findViewById(R.id.num);
		this.tv_money = (TextView) this.findViewById(R.id.tv_money);
		this.iv_contacts = (ImageView) this.findViewById(R.id.iv_contacts);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// Density relative to 240 dpi. At 480 dpi scale is 2, so the 100-pixel leftPadding becomes
		// 200 pixels of content left visible when the panel is open. leftPadding is scaled in
		// place, so initView must run only once.
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();
		// The content gets the full screen width and the panel gets the width minus leftPadding,
		// and a margin of 0 starts with the content fully shown.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
		
	}
	/**
	 * 初始化界面数据
	 */
	public void initData(){
		
		// These listeners are set only here, so until the denominations arrive, the amount picker,
		// next and contacts controls do not respond.
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		
		input1.setText(PridaliaAppData.getInstance(this).getMobileNo());
		// Reached only after initListData found at least one entry, so index 0 exists in both
		// lists.
		num.setText(list.get(0));
		// checkparams later reads this formatted text back as the order amount.
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
	}
	/**
	 * 加载服务器端网页
	 */
	public void bindData(){
		// Empty default means no page is loaded, as the length check below shows.
		weburl = PreferenceUtil.getInstance(this).getString("suningCharge.info", "");
		webview = (WebView) this.findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();

		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 			// 自适应屏幕大小
		wSet.setJavaScriptEnabled(true);									// 启用JavaScript
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);						// 不在本地存放缓存

		// Load errors only show their description as a toast, and the page is not retried.
		webview.setWebViewClient(new WebViewClient(){						// 处理网页加载错误
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(SUNINGRecharge.this, description);
            }
        });		
		
		if (null != weburl && weburl.length() > 0) {
		webview.loadUrl(weburl);
		} 
	}
	/**
	 * QtPay参数
	 */
	@Override
	public void initQtPatParams(){
		super.initQtPatParams();
		// Replaces the application Param from BaseActivity so that this request asks for recharge
		// amounts.
		this.pridaliaApplication = new Param("application","GetGameMoney.Req");// 得到充值金额
		this.pridaliaGameId = new Param("gameId",gameid);// 苏宁易购卡充值编码("CARD60262")
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if(checkparams()){
				Intent intent = new Intent(this, CreateOrder.class);
				// The OrderInfo in Order.SUNING_RECHARGE is taken by reference, so the setters
				// below change that same object for anyone else holding it.
				orderinfo = Order.SUNING_RECHARGE;
				// The description is gameid|amount|phone|IP, where the amount is the formatted
				// parvalue with the currency sign, dots and commas removed. For example,
				// "￥1,000.00" becomes "100000".
				orderinfo.setOrderDesc(gameid+"|"+MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue())
						.replace("￥", "").replace(".", "").replace(",", "")+"|"+qqnum+"|"+PhoneinfoUtils.getPsdnIp());
				// The order amount is the formatted text from tv_money, not the stripped value
				// used in the description.
				orderinfo.setOrderAmt(this.money);
				orderinfo.setOrderRemark(qqnum);
					intent.putExtra("orderinfo", orderinfo);
					startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts://快速联系人
			// Picks a contact; the result comes back through onActivityResult into setAccount.
			this.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.line2:
			dialog = new SelectItemPopupWindow(SUNINGRecharge.this,
					itemsOnClick,list);
			dialog.showAtLocation(bt_next, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Opens the same denomination popup as tapping line2.
		case R.id.num:// 选择金额
			dialog = new SelectItemPopupWindow(SUNINGRecharge.this,
					itemsOnClick,list);
			dialog.showAtLocation(bt_next, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.iv_right:
			// When the panel is shown, a positive step slides the content back to margin 0;
			// otherwise a negative step slides it left to reveal the panel. The flag flips at
			// once, before the slide ends.
			if (isRightVisible) {// 右侧边栏可见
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
	public boolean checkparams(){
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();
		// Only the length, exactly 11, and the first character, not '0', are checked here.
		if(qqnum == null || qqnum.length()!=11){
			LOG.showToast(SUNINGRecharge.this,getResources().getString(R.string.please_enter_the_11_phone_numbers));
			return false;
		}else{
			if(qqnum.substring(0, 1).equals("0")){
				LOG.showToast(SUNINGRecharge.this,getResources().getString(R.string.not_a_phone_number));
				return false;
			}
			if(money == null){
				LOG.showToast(SUNINGRecharge.this,getResources().getString(R.string.please_select_the_number_of_q_coins));
				return false;
			}
			return true;
		}
	}
	
	/**
	 * 获取充值面额的request请求
	 */
	public void doOrderRequest(){
		// Each call appends to BaseActivity's lists, so calling it again would add these Params a
		// second time.
		this.pridaliaAttributeList.add(pridaliaApplication);
		this.pridaliaParameterList.add(pridaliaGameId);
		this.doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Success only posts message 83 to the inherited handler; the other three outcomes
				// get no handling here.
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

	/** 得到充值金额后再进行后续的界面逻辑处理 */
	@Override
	protected void doAfterRequestSuccess(){
		super.doAfterRequestSuccess();
		// The reply data must be a JSON object holding a "resultBean" array.
		qcoinlistJson=pridaliaResult.getData();
		// If parsing gives no entries, initData is skipped, which leaves the picker and buttons
		// without listeners.
		initListData();
		if (list.isEmpty())
			return;
		this.initData();
	}
	
	/**
	 * 解析服务器获得的充值面额 */
	public void initListData(){
		try {
			// Each call appends without clearing. A JSONException stops the loop but keeps the
			// entries already added. Both adds come last in each pass, so list and coinlist always
			// stay the same length.
			JSONArray banks = new JSONObject(qcoinlistJson).getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) 
			{
				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i),"gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i),"gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i),"onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i),"onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i),"parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i),"saleprice"));
			list.add(qcoinInfo.getOnlinename());//将Q币金额名称放入集合
			coinlist.add(qcoinInfo);//将Q币金额信息放入集合
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 为弹出窗口实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定", "确定");
				// The wheel position indexes coinlist because list was built in the same order.
				selectid = dialog.getCurrentValue(R.id.wheelview); // 获取金额集合中第几条
				num.setText(coinlist.get(selectid).getOnlinename());// 布局中显示
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/*侧边栏滑动布局部分 */

	/** 屏幕的宽度 */
	private int disPlayWidth;
	/** 右侧布局保留的宽度 */
	private int leftPadding = 100;

	/** 左侧布局 */
	private LinearLayout contentLayout;
	/** 右侧布局 */
	private LinearLayout rightLayout;

	/** 左侧布局参数 */
	private LinearLayout.LayoutParams contentParams;
	/** 右侧布局参数 */
	private LinearLayout.LayoutParams rightLayoutParams;

	/** 隐藏页面元素速度 */
	private static final int speed = 100;

	/** 右侧布局是否可见 */
	public boolean isRightVisible = false;
	
	float scale = 0;
	
	/**
	 * Slides contentLayout by changing its left margin by params[0] pixels every 30 ms on a worker
	 * thread, and passes each step to the UI thread through publishProgress. A positive step stops
	 * at 0. A negative step stops at -width + leftPadding. Example with width 1080, leftPadding
	 * 200 and step -100: the margins -100 through -800 are published, then -900 passes -880, so
	 * onPostExecute sets -880.
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Starting from the current margin lets a new slide continue from wherever the last
			// one stopped.
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin += params[0];
				if (params[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
				} else if (params[0] < 0
						&& leftMargin <= -contentParams.width + leftPadding) {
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
			// Runs on the UI thread, where changing the layout params is allowed.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp = true;
		// Back first closes an open panel and is consumed; the default handling runs only when the
		// panel is hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(speed);
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode and data are checked, not requestCode, so any RESULT_OK result that has
		// data is read as a picked contact.
		if (resultCode == RESULT_OK && data != null) {
			setAccount(data);
		}
	}

	/**
	 * 返回了联系人手机号，则在文本框中显示
	 * 
	 * @param data
	 *            返回的联系人数据
	 */
	private void setAccount(Intent data) {
		if (data != null) {
			// Collects every phone number stored for the picked contact.
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(data.getData(), this);
			
			// With several numbers, a single-choice dialog fills the field only when one is
			// tapped, and the return keeps the field from being overwritten meanwhile.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				new AlertDialog.Builder(this).setTitle("请选择电话号码")
						.setSingleChoiceItems(mPhoneString, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										phoneNumber = mPhoneString[which];
										dialog.dismiss();
										// Removes a +86 prefix, spaces and hyphens. For example,
										// "+86 123-4567-8901" becomes "12345678901".
										input1.setText(phoneNumber.replace("+86","").replace(" ","").replace("-",""));
									}
								}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				// A contact with no number clears the field.
				phoneNumber = "";
			}
			if (phoneNumber == null) phoneNumber = "";
			input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-",""));
		} 
	}
}
