/*
 * Lets the user pick a face value from a server-supplied list, enter an account number and turn
 * both into an order that is passed to CreateOrder for a result. onCreate builds the views, loads
 * a rules page into a WebView from a stored URL, prepares request parameters and sends the
 * request. On success the returned JSON is parsed into list (names) and coinlist (objects), which
 * share indices with the popup selector and selectid. Tapping the title's right image slides the
 * content aside by stepping its left margin in an AsyncTask.
 */
package com.pridalia.imobpay.convenience;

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

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GYRecharge extends BaseActivity implements OnClickListener{
	TextView num;//------Q币版本
	TextView tv_money;
	EditText input1;
	LinearLayout line2;
	Button bt_next;
	SelectItemPopupWindow dialog;
	String qqnum;//QQ号码
	String money;//充值金额
	Param pridaliaGameId;
	String qcoinlistJson;
	OrderInfo orderinfo;
	/**
	 * Holds display names in the same order as coinlist, so an index chosen in the popup also
	 * selects the matching QcoinInfo.
	 */
	ArrayList<String> list = new ArrayList<String>();
	QcoinInfo qcoinInfo = null;//Q币对象
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/**
	 * Starts at 0, which is why initData's default text uses list.get(0) and
	 * coinlist.get(selectid) together.
	 */
	private int selectid=0;//选择框的点击项索引：name、money公用
	private String gameid = "GAME1066";//网游话费充值
	
	
	//滑动菜单
	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	private int disPlayWidth;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * Given in 240-dpi pixels and rescaled in initView, so it must be read only after that call.
	 */
	private int leftPadding=100;
	public boolean isRightVisible = false;
	float scale = 0f;//屏幕缩放比例
	private WebView webview;							//规则说明网页
	private String weburl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initQtPatParams must create the Param objects before doOrderRequest adds
		// them to the request lists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_gy_recharge);
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
		
	}

	
	/**
	 * 初始化控件
	 */
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_gy_recharge));
		
		input1= (EditText) findViewById(R.id.input1);
		line2= (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_right = (ImageView) findViewById(R.id.iv_right);//添加规则
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		// Scales relative to 240 dpi; on a 480-dpi screen scale is 2 and leftPadding becomes 200
		// px.
		scale = getResources().getDisplayMetrics().densityDpi/240f;
		leftPadding = (int) (leftPadding*scale);//左边要留白的像素数
		disPlayWidth = getResources().getDisplayMetrics().widthPixels;//获得屏幕的宽度，单位px
		
		//对要滑动的主界面布局等进行设置
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		// The content fills the screen and the right panel takes the rest minus leftPadding, e.g.
		// 1080 - 200 = 880 px.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth-leftPadding;
		contentParams.leftMargin=0;
		contentLayout.setLayoutParams(contentParams);
	}

	public void initData() {
		// Listeners are attached only once data exists, so the selector and the next button do
		// nothing before a successful response.
		if(list.isEmpty()){
			return;
		}
		//添加点击监听
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);

		//给控制设置默认值
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
	}
	
	
	
	/**
	 * 加载规则
	 */
	public void bindData(){
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
		// Falls back to an empty string, which the length check below treats as no rules page.
		weburl = preferenceUtil.getString("guangyu.info","");
		webview=(WebView) findViewById(R.id.webview);
		WebSettings wSet=webview.getSettings(); 
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		//加载出错时提示错误信息
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors are shown to the user as a toast carrying the WebView's error
				// description.
				LOG.showToast(GYRecharge.this, description);
			}
			
		});
		
		//有规则网址时才加载
		if(weburl!=null && weburl.length()>0){
			webview.loadUrl(weburl);//由客户端对url进行加载
		}	
	}
	
	
	/**
	 * 初始化参数
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// pridaliaApplication is inherited; both Params are read later by doOrderRequest.
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId",gameid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if(checkparams()){
				Intent intent = new Intent(GYRecharge.this,CreateOrder.class);
				// The description joins gameid, the chosen face value with ￥, dots and commas
				// removed, the account and the getPsdnIp value with |; a formatted value such as
				// ￥1,000.00 would give 100000.
				orderinfo = Order.GY_RECHARGE;//游戏充值
				//订单描述
				orderinfo.setOrderDesc(gameid+"|"+MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue())
						.replace("￥", "")
						.replace(".", "")
						.replace(",", "")
						+"|"+qqnum+"|"+PhoneinfoUtils.getPsdnIp());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
				// The result comes back under request code 8888.
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.line2:
			dialog = new SelectItemPopupWindow(GYRecharge.this, itemsOnClick,list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置layout在PopupWindow中显示的位置
			break;
		case R.id.num:
			dialog = new SelectItemPopupWindow(GYRecharge.this, itemsOnClick,list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置layout在PopupWindow中显示的位置
			break;
			
		// 滑动菜单
		case R.id.iv_right:
			// The flag flips before the task runs: a positive step slides the content back to 0, a
			// negative one opens the panel.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(100);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-100);
			}
			break;
		default:
			break;
		}
	}

	
	
	/**
	 * 检测传参
	 */
	public boolean checkparams() {
		boolean result = false;
		
		// Both values are stored in fields because the bt_next branch uses them right after this
		// check passes.
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();
		
		// Accounts shorter than 4 characters are rejected with a toast and no order is built.
		if( qqnum==null || qqnum.length()<4){
			LOG.showToast(GYRecharge.this, getResources().getString(R.string.please_enter_a_gy_account_recharge));
			return result;
			
		}else if(money==null){
			LOG.showToast(GYRecharge.this, getResources().getString(R.string.please_select_the_number_of_q_coins));//请选择Q币数量
			return result;
			
		}else
			result = true;
		
		return result;
	}
	
	/**
	 * 请求订单
	 */
	public void doOrderRequest() {
		// Adds to the inherited lists without clearing them, so each call appends another copy of
		// these parameters.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);

		this.doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// Only the success path posts a message (what 83 means is left to the inherited
				// handler); the other outcomes do nothing here.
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
	 * 请求成功后的回调方法
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The response data is expected to be a JSON object whose resultBean array lists the face
		// values.
		qcoinlistJson = pridaliaResult.getData();//获取游戏点卡的面值
		initListData();//初始化Q币数据列表
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	public void initListData(){
		try {
			// On a JSONException the loop stops; entries added before the failing one stay in both
			// lists.
			JSONObject contentData = new JSONObject(qcoinlistJson);
			JSONArray coinlistInfo = contentData.getJSONArray("resultBean");
			
			for(int i = 0;i<coinlistInfo.length();i++){
				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(coinlistInfo.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(coinlistInfo.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(coinlistInfo.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(coinlistInfo.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(coinlistInfo.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(coinlistInfo.getJSONObject(i), "saleprice"));
				// Both lists grow together, one entry per array element, and they are never
				// cleared, so a repeated success appends duplicates.
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	private OnClickListener itemsOnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消","取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定","确定");
				// The wheel index refers to list, which matches coinlist, so the name and the
				// money text come from the same entry.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 对返回键进行监听。手机本身的返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// When the panel is open, back closes it and the event is consumed by returning true
		// instead of reaching the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&isRightVisible) {
			isRightVisible = false;
			new showRightLayoutAsyncTask().execute(100);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	private static final int speed = 100; 

	/**
	 * 异步显示Layout滑动
	 */
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts from the current margin, so a toggle issued mid-slide continues from wherever
			// the content is.
			int leftMargin = contentParams.leftMargin;
            while (true) {
                    leftMargin = leftMargin + params[0];
                    // 到达滚动范围的边界时停止
                    if (params[0] > 0 && leftMargin >= 0) {
                            leftMargin = 0;
                            break;
                    }
                    // Opening stops at -(width - leftPadding); from 0 with step -100 and width
                    // 1080, leftPadding 200, -100 through -800 are published, then -900 is clamped
                    // to -880.
                    if (params[0] < 0 && leftMargin <=  -contentParams.width + leftPadding) {
                            leftMargin = -contentParams.width + leftPadding;
                            break;
                    }
                    // Clamped end values are not published here; they reach the layout through
                    // onPostExecute.
                    publishProgress(leftMargin);
                    // 每步暂停一下，产生滚动效果
                    try {
                            // A 30 ms pause per 100 px step sets the slide speed.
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
			// Runs on the UI thread, so the layout params can be changed here and not in
			// doInBackground.
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Applies the clamped final margin so the content ends exactly at 0 or at the open
			// position.
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}

}
