/*
 * Loads a list of recharge denominations from the server, lets the user pick one and type an
 * account number, then passes an order to CreateOrder. onCreate finds the views, loads a page
 * whose URL is read from preferences into a WebView, builds the request parameters and calls
 * doOrderRequest. When the base class runs doAfterRequestSuccess, the JSON in pridaliaResult is
 * parsed into list (display names) and coinlist (QcoinInfo objects) at matching indexes, and
 * initData then wires the click handlers. The top-right icon slides contentLayout sideways with an
 * AsyncTask that steps its leftMargin, and the back key slides it back while the right panel is
 * shown.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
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

public class BKRecharge extends BaseActivity implements View.OnClickListener {
	EditText input1;
	LinearLayout line2;
	Button bt_next;
	SelectItemPopupWindow dialog;
	/**
	 * Names shown in the picker; entry i matches coinlist entry i because initListData appends to
	 * both in the same loop pass.
	 */
	ArrayList<String> list = new ArrayList<String>();
	Param pridaliaGameId;
	QcoinInfo qcoinInfo = null;
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/**
	 * Index into coinlist of the chosen denomination; it starts at 0 and is replaced by the wheel
	 * position when the picker's confirm button is pressed.
	 */
	private int selectid = 0;
	String qcoinlistJson;
	String qqnum;
	String money;
	OrderInfo orderinfo;
	TextView num;
	TextView tv_money;
	/**
	 * Pixels the content margin moves per animation step: +speed slides the content back to margin
	 * 0, -speed slides it left.
	 */
	private static final int speed = 100;
	private LinearLayout contentLayout; // 动画组件view
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout rightLayout;
	private LinearLayout.LayoutParams rightLayoutParams;
	private int disPlayWidth;
	private int leftPadding = 100;  //标题栏距离屏幕的左边界
	/**
	 * True while the content is slid left so the right panel shows; it is flipped before each
	 * slide task starts and read by onKeyDown.
	 */
	public boolean isRightVisible = false;
	float scale = 0;
	/**
	 * Sent as the gameId request parameter and used as the first field of the order description.
	 */
	private String gameid = "GAME24180";
	//加载网页
	private WebView webview;
	private String weburl; //网页地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_bk_recharge);
		// initView must run before initData, which uses the views it finds, and initQtPatParams
		// must run before doOrderRequest, which adds the Param objects it creates.
		initView();
		bindData();
		initQtPatParams();
		doOrderRequest();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_bk_recharge));
		input1 = (EditText) findViewById(R.id.input1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		
		scale = getResources().getDisplayMetrics().densityDpi / 240f;
		// Scales the 100 px base against a 240 dpi reference: at 480 dpi scale is 2.0 and
		// leftPadding becomes 200 px; at 160 dpi it becomes 66 after the int cast.
		leftPadding = (int) (leftPadding * scale);
        disPlayWidth = getResources().getDisplayMetrics().widthPixels;
        
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);
        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);
        contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
        //设置内容宽度
        contentParams.width = disPlayWidth; 
		// The right panel is the screen width minus leftPadding, so when the content slides to
		// -width + leftPadding a strip of content leftPadding wide stays on screen.
		rightLayoutParams.width = disPlayWidth - leftPadding;
		//设置左边距
        contentParams.leftMargin = 0;
        contentLayout.setLayoutParams(contentParams);
	}

	public void initData(){
		// With no entries from the server, the picker, the next button and the amount text are
		// left without listeners, so bt_next does nothing.
		if(list.isEmpty()){
			return;
		}
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		// The amount is read from coinlist at selectid, which is still 0 here, matching the first
		// name shown.
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid)
				.getParvalue()));
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void bindData() {
	    weburl = PreferenceUtil.getInstance(this).getString(
				"boke.info", "");
		webview = (WebView) findViewById(R.id.webview);

		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		// The page is fetched fresh each time rather than from the WebView cache.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webview.setWebViewClient(new WebViewClient() {
     
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(BKRecharge.this, description);
			}

		});
	     //加载数据
        if (null != weburl && weburl.length() > 0) {
            webview.loadUrl(weburl);
        }
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the inherited application parameter so the request asks for GetGameMoney.Req.
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkparams()) {
				Intent intent = new Intent(this, CreateOrder.class);
				// The assignment takes the reference held in Order.BK_RECHARGE, so the setters
				// below change that same object.
				orderinfo = Order.BK_RECHARGE;
				// Four fields joined by '|': gameid, the formatted par value with the currency
				// sign, dots and commas removed, the entered account, and the IP from
				// PhoneinfoUtils; for example, a formatted value of ￥1,000.00 becomes 100000.
				orderinfo.setOrderDesc(gameid
						+ "|"
						+ MoneyEncoder
								.EncodeFormat(coinlist.get(selectid)
										.getParvalue()).replace("￥", "")
								.replace(".", "").replace(",", "") + "|" + qqnum+ "|" + PhoneinfoUtils.getPsdnIp());
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
				// Request code 8888 tags the result that CreateOrder returns.
				startActivityForResult(intent, 8888);
			}
			break;
		// The row and the num text open the same picker, anchored at the bottom centre; a new
		// popup is built on each click and replaces the dialog field that itemsOnClick dismisses.
		case R.id.line2:
			dialog = new SelectItemPopupWindow(BKRecharge.this, itemsOnClick,
					list);
            dialog.showAtLocation((View) this.findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.num:
			dialog = new SelectItemPopupWindow(BKRecharge.this, itemsOnClick,
					list);
            dialog.showAtLocation((View) this.findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_right:
		    // The flag is flipped first, then the task runs with +speed to slide the content back
		    // (hiding the panel) or -speed to slide it left (showing it).
		    if (isRightVisible) {
                isRightVisible = false;  //当前右侧View点击后要隐藏
                showRightLayoutAsyncTask showRightLayoutAsyncTask = new showRightLayoutAsyncTask();
				showRightLayoutAsyncTask.execute(speed);
            } else {
                isRightVisible = true;  //当前右侧View点击后要显示
                showRightLayoutAsyncTask showRightLayoutAsyncTask = new showRightLayoutAsyncTask();
				showRightLayoutAsyncTask.execute(-speed);
            }
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the account from input1 and the amount text from tv_money in fields that onClick
	 * reads; it passes only when the account has at least 4 characters and the amount is non-null,
	 * and otherwise shows a toast prompt.
	 */
	public boolean checkparams() {
		boolean flag = false;
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();
		if (qqnum != null && qqnum.length() >= 4) {
			if (money == null) {
				LOG.showToast(BKRecharge.this, getResources().getString(
						R.string.please_select_the_number_of_q_coins));
			} else {
				flag = true;
			}
		} else {
			LOG.showToast(BKRecharge.this, getResources().getString(
					R.string.please_enter_a_bk_account_recharge));
		}
		return flag;
	}

	public void doOrderRequest() {
		// 应用类型
		pridaliaAttributeList.add(pridaliaApplication);
		// 游戏编号
		pridaliaParameterList.add(pridaliaGameId);

		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Sends message 83 to the inherited handler; the other callbacks do nothing here.
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onLoginAnomaly() {

			}

		});

	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Parsing must come before initData, which reads list and coinlist.
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		initData();
	}

	/**
	 * Expects an object holding a resultBean array and turns each element into one QcoinInfo. A
	 * JSONException is printed and ends the loop, keeping the entries added before it.
	 */
	public void initListData() {
		try {
			JSONObject resultJson = new JSONObject(qcoinlistJson);
			JSONArray bankListJson = resultJson.getJSONArray("resultBean");
			for (int i = 0; i < bankListJson.length(); i++) {
				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(
						bankListJson.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(
						bankListJson.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(
						bankListJson.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(
						bankListJson.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(
						bankListJson.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(
						bankListJson.getJSONObject(i), "saleprice"));
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// tv_left only closes the popup and leaves selectid as it was; tv_right takes the
			// wheel position as the new selectid and refreshes the name and the formatted amount.
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定", "确定");
				// The wheel index is used directly on coinlist, which is valid because the picker
				// was built from list, whose order matches coinlist.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist
						.get(selectid).getParvalue()));

				dialog.dismiss();
				break;
			default:
				break;
			}

		}
	};
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back while the panel is shown slides the content back and consumes the key by returning
	    // true; otherwise the default handling runs.
	    boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRightVisible) {
                isRightVisible = false;
                new showRightLayoutAsyncTask().execute(speed);
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
	}

	
	/**
     * 执行显示和隐藏右侧布局的异步任务
     */
    class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... arg0) {
            // Starts from the current margin and steps by arg0[0] every 30 ms; with width 1080 and
            // leftPadding 150, hiding goes -100, -200 … -900, then -1000 passes -930 and is
            // clamped to -930, while showing goes -830 … -30, then 70 is clamped to 0.
            int leftMargin = contentParams.leftMargin;
            // 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
            bg: while (true) {
                leftMargin = leftMargin + arg0[0];
                if (arg0[0] > 0 && leftMargin >= 0) { //点击右边显示
                    leftMargin = 0;
                    break bg;
                } else if (arg0[0] < 0 && leftMargin <= -contentParams.width + leftPadding) { //点击左边隐藏
                    leftMargin = -contentParams.width + leftPadding;
                    break bg;
                }
                // Only intermediate positions are published; the clamped final value reaches the
                // layout through onPostExecute.
                publishProgress(leftMargin); // 通知进度更新
                // 为了要有滚动效果产生，每次循环使线程睡眠30毫秒，这样肉眼才能够看到滚动动画。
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
            // Runs on the UI thread, which is why the layout is changed here rather than in
            // doInBackground.
            contentParams.leftMargin = values[0];  //更新出当前的视图
            contentLayout.setLayoutParams(contentParams);
        }

        @Override
        protected void onPostExecute(Integer rightParams) { //处理剩余的数据
            super.onPostExecute(rightParams);
            contentParams.leftMargin = rightParams;
            contentLayout.setLayoutParams(contentParams);
        }
    }
    
}
