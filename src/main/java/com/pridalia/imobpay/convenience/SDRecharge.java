/*
 * Lets the user choose a recharge denomination for a fixed game id, type an account and hand the
 * resulting order to CreateOrder, while a WebView shows a page whose address is read from
 * preferences. onCreate builds the views, loads that page, prepares the request parameters and
 * sends the denomination request. When doAfterRequestSuccess runs, the returned JSON is parsed
 * into two index-aligned lists, and only then are the selection and next-step listeners wired. A
 * popup wheel picks an index into those lists, and checkparams must pass before the order is
 * built. A separate AsyncTask slides the content layout to reveal or hide the right panel.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * @Description: 盛大一卡通
 */
public class SDRecharge extends BaseActivity implements View.OnClickListener{
	
	//布局
	EditText input1;	//充值账号
	LinearLayout line2;	//面额选择
	Button bt_next;	//下一步
	TextView num;//面额名称
	TextView tv_money;//充值金额
	SelectItemPopupWindow dialog;	//对话框
	String money,qqnum;
	/**
	 * Display names for the selection wheel, kept index-aligned with coinlist so a wheel position
	 * can be used directly as a coinlist index.
	 */
	ArrayList<String> list = new ArrayList<String>();
	OrderInfo orderinfo;
	QcoinInfo qcoinInfo=null;
    ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/**
	 * Index of the chosen denomination in coinlist; it starts at 0, so initData shows the first
	 * entry before the user picks anything.
	 */
	private int selectid=0;
	String qcoinlistJson;
	/** 请求参数 */
	Param pridaliaGameId;
	
	/**
	 * Sent as the gameId request parameter and also placed first in the order description.
	 */
	private String gameid  = "GAME3993";
	
    /**** 右滑动视图头部布局设置 ****/
    private LinearLayout contentLayout; // 主页内容
    private LinearLayout rightLayout; // 主页右边布局
    private int disPlayWidth; // 屏幕宽度
    private LinearLayout.LayoutParams contentParams; // 主页内容布局参数
    private LinearLayout.LayoutParams rightLayoutParams; // 右边View参数
    private static final int speed = 100; // 用于拖动的速度变量
    /**
     * Width in pixels left uncovered when the right panel is open; initView rescales it by
     * densityDpi/240, so at 480 dpi it becomes 200.
     */
    private int leftPadding = 100; 
    /**
     * Flipped before each slide starts, so it records the target state rather than whether the
     * animation has finished.
     */
    public boolean isRightVisible = false;// 用于判断右侧的隐藏视图是否显示
    float scale=0;


	//网页显示
	private String weburl ;
	private WebView webview ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_sd_recharge);
		initView();//控件初始化
		bindData();
		initQtPatParams();
		doOrderRequest();
	}
	
	public void initView(){
		setTitleLeftImage();		
		setTitleName(getResources().getString(R.string.title_sd_recharge));
		input1=(EditText)findViewById(R.id.input1);
		line2=(LinearLayout)findViewById(R.id.line2);
		bt_next=(Button)findViewById(R.id.bt_next);
		num=(TextView)findViewById(R.id.num);
		tv_money=(TextView)findViewById(R.id.tv_money);
		
		/******右布局********/
        iv_right=(ImageView)findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.top_notice);
        iv_right.setOnClickListener(this);
        // Scale is relative to 240 dpi; a 320 dpi screen gives 1.333, and the int cast then turns
        // leftPadding 100 into 133.
        scale=this.getResources().getDisplayMetrics().densityDpi/240f;
        leftPadding=(int)(leftPadding*scale);
        disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);
        rightLayout=(LinearLayout)this.findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);

        contentParams = (LinearLayout.LayoutParams) contentLayout
                .getLayoutParams();
        rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
                .getLayoutParams();
        // 设置布局显示大小
        contentParams.width = disPlayWidth;
        // With a 1080-pixel screen and leftPadding 200 the panel is 880 wide, exactly the distance
        // the content slides left to open it.
        rightLayoutParams.width = disPlayWidth - leftPadding;
        // 设置布局边界
        contentParams.leftMargin = 0;
        // Applies the width and zero margin; the slide task later reads this leftMargin as its
        // starting point.
        contentLayout.setLayoutParams(contentParams);
		
		/*********右布局结束*****************/
          
	}
	
	public void initData(){
		// Until the request has filled the list there is nothing to select, so the listeners stay
		// unregistered and taps on the row and the next button do nothing.
		if(list.isEmpty()){
			return;
		}
		//控件注册
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		
		//初始化数据
		num.setText(list.get(0));
		// selectid is still 0 here, so the amount matches the first name put into num.
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
	}

	public void bindData(){
		// An empty stored value skips the load below and leaves the WebView blank.
		weburl=PreferenceUtil.getInstance(this).getString("shengda.info", "");
		webview=(WebView)findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
            	// Load errors only raise a toast; the recharge form keeps working.
            	LOG.showToast(SDRecharge.this, description);
            }
        });
		if(weburl!=null&&weburl.length()>0)
			webview.loadUrl(weburl);	
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the application attribute set up by the base class; doOrderRequest adds it with
		// gameId to the base request lists, so this must run first.
		pridaliaApplication=new Param("application","GetGameMoney.Req");
		pridaliaGameId=new Param("gameId",gameid);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.num:
            // Both the name text and the whole row open the same wheel; each tap creates a new
            // popup and replaces the dialog field that itemsOnClick dismisses.
            dialog = new SelectItemPopupWindow(SDRecharge.this, itemsOnClick,list);
            dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.line2:
            dialog = new SelectItemPopupWindow(SDRecharge.this, itemsOnClick,list);
            dialog.showAtLocation((View) findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.bt_next:
			if(checkparams()){
				Intent intent = new Intent(SDRecharge.this,CreateOrder.class);
				orderinfo = Order.SD_RECHARGE;
				// Joins game id, face value, account and an IP from PhoneinfoUtils with '|'. The
				// face value is the formatted text with the escaped character, dots and commas
				// removed, so a formatted 1,000.00 would become 100000.
				orderinfo.setOrderDesc(gameid+"|"+MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()).replace("\uffe5", "").replace(".", "").replace(",", "")+"|"+qqnum+"|"+ PhoneinfoUtils.getPsdnIp());
				// The amount is the text currently shown in tv_money, not the raw parvalue.
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
				// 8888 is only the request code for CreateOrder's result.
				startActivityForResult(intent,8888);
			}
			break;
			
	    case R.id.iv_right:
            if (isRightVisible) {// 如果隐藏视图已经显示
                isRightVisible = false;
                // A positive step slides the content back to margin 0 and closes the panel; a
                // negative step opens it.
                new showRightLayoutAsyncTask().execute(speed);
            } else {
                isRightVisible = true;
                new showRightLayoutAsyncTask().execute(-speed);
            }
            break;
		}
	}
	
	//            取消和确定操作
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	switch (v.getId()) {
			case R.id.tv_left:
	            LOG.showLog("取消", "取消");
	            dialog.dismiss();
				break;
			case R.id.tv_right:
	            LOG.showLog("确定", "确定");
	            // The wheel index goes straight into coinlist, which holds because list and
	            // coinlist were filled in the same loop.
	            selectid=dialog.getCurrentValue(R.id.wheelview);
	            num.setText(coinlist.get(selectid).getOnlinename());
	            tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
	            dialog.dismiss();
				break;
			}
        }
    };
	
    //数据检查
	public boolean checkparams(){
		boolean parse=false;
		qqnum=input1.getText().toString();
		// The amount is read back from the label set by initData or itemsOnClick.
		money=tv_money.getText().toString();
		// The account needs at least four characters; nothing else about its content is checked.
		if(qqnum==null||qqnum.length()<4){
			LOG.showToast(SDRecharge.this, getResources().getString(R.string.please_enter_a_sd_account_recharge));
		}else if(money==null){
			LOG.showToast(SDRecharge.this, getResources().getString(R.string.please_select_the_number_of_q_coins));
		}else{
			parse=true;
		}
		return parse;
	}
	
    //发送请求
    public void doOrderRequest(){
		pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(pridaliaGameId);
        doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// Message 83 goes to the base class handler; the data itself is read later in
				// doAfterRequestSuccess.
				handler.sendEmptyMessage(83);
			}
			@Override
			public void onTradeFailed() {
			}
			@Override
			public void onOtherState() {
			}
			@Override
			public void onLoginAnomaly() {  // 用户登录异常 
			}
		});
    }
    
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
    	// Parsing must come before initData, which returns early while the list is still empty.
    	qcoinlistJson=pridaliaResult.getData();  
    	    initListData();
    		initData();
	}
    
    
    public void initListData(){
		try {
			JSONObject json=new JSONObject(qcoinlistJson);
			// Each resultBean element yields one QcoinInfo; a missing array or malformed JSON
			// falls into the catch, keeping any entries already appended.
			JSONArray banks = json.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				qcoinInfo=new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "saleprice"));
				// Name and object are appended together so their positions always match.
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the panel open, Back slides it shut and consumes the event instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
            // 如果按下手机回退物理按钮
            isRightVisible = false;
            new showRightLayoutAsyncTask().execute(speed);
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... speed) {
            // Starts from the current margin, so a slide launched mid-way continues from where the
            // content is.
            int leftMargin = contentParams.leftMargin;
            while (true) {
                // Steps of 100 pixels every 30 ms; opening with width 1080 and leftPadding 200
                // publishes -100 through -800, then -900 passes the -880 limit and is clamped.
                leftMargin = leftMargin + speed[0];
                if (speed[0] > 0 && leftMargin >= 0) {// 如果是向右滑动
                    // 滑动到最左边
                    leftMargin = 0;
                    // The clamped end value is not published inside the loop, so onPostExecute
                    // applies it.
                    break;
                } else if (speed[0] < 0
                        && leftMargin <= -contentParams.width + leftPadding) {
                    // 滑动到最右边
                    leftMargin = -contentParams.width + leftPadding;
                    break;
                }
                // 在滑动的过程中通知onProgressUpdate方法更新主页的leftMargin值
                publishProgress(leftMargin);
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 最后返回leftMargin值
            return leftMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... leftMargin) {
            super.onProgressUpdate(leftMargin);
            // 更新contentParams中的leftMargin值
            contentParams.leftMargin = leftMargin[0];
            // 更新contentLayout的布局，从而使视图动起来
            contentLayout.setLayoutParams(contentParams);
        }

        @Override
        protected void onPostExecute(Integer leftMargin) {
            super.onPostExecute(leftMargin);
            // 在滑动完成后重新设置leftMargin值
            contentParams.leftMargin = leftMargin;
            // 更新contentLayout的布局，这里还有一次更新，避免有少许偏差的情况出现。
            contentLayout.setLayoutParams(contentParams);
        }
    }

}
