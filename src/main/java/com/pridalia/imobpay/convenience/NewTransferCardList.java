/*
 * Shows the signed-in user's bound transfer cards, fetched from the server, in a swipe list. A
 * row's delete button unbinds that card after a confirm dialog, and tapping a row opens
 * CreditRepayment with that card. A web view shows a page whose URL comes from preferences, and
 * the top-right icon slides a side panel in and out. Each request's success callback stores its
 * data, sets actionType and sends message 83 to the inherited handler. doAfterRequestSuccess then
 * branches on actionType. The card list, actionType, cardListJson and unbindpostion are shared
 * between these steps.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.CreditBankCardsAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.ShowRightLayoutAsyncTask;
import com.pridalia.imobpay.view.MySelfSwipeListView;
import com.pridalia.imobpay.view.QQListviewItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTransferCardList extends BaseActivity{
	private MySelfSwipeListView bankCardList;
	/**
	 * The adapter is given this same list object. onResume and the unbind branch clear it, and
	 * resolveBankCardList appends to it.
	 */
	ArrayList<BankCardInfo> bankCardInfolist = new ArrayList<BankCardInfo>();
	String cardListJson;
	BankCardInfo bankCardInfo;
	CreditBankCardsAdapter adapter;
	RelativeLayout mAddCardlayout;
	/**
	 * These request parameters are reused by every request; their values are set again before each
	 * one.
	 */
	Param pridaliaCardIdx, qtAccountNo, pridaliaCardNum, pridaliaBindType,qtTradeCode;
	String bankCardListjson;
	Dialog boundcarddialog;
	ImageView iv_card; //添加银行卡
	LinearLayout cardlayout; // 无卡时显示的布局
	Intent intent;
	OrderInfo orderinfo;
	private LinearLayout.LayoutParams rightLayoutParams;
	private LinearLayout.LayoutParams contentParams;
	private LinearLayout rightLayout;
	private LinearLayout contentLayout;
	/**
	 * Index of the row whose delete button was pressed. unBindCard and the AFTER_UNBIND toast both
	 * read it, so the list must not change between those steps.
	 */
	private int unbindpostion;
	private String weburl;
	private WebView webview;
	
	/**
	 * When onActivityResult sees this request code together with RESULT_OK, it closes this screen.
	 */
	private int ADDCARDINFO = 1;
	
	/**
	 * Picks which branch doAfterRequestSuccess runs; each success callback sets it just before
	 * sending the handler message.
	 */
	private int actionType = 1;
	final int SHOW_CARD_LIST = 1;
	final int AFTER_UNBIND = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_new_transfer_bankcardlist);
		initView();
		initQtPatParams();
		checkIsFirstLogin();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resolveBankCardList only appends, so the list is emptied before each refetch to avoid
		// duplicate rows.
		bankCardInfolist.clear();
		if(adapter != null){
			adapter.resetListData(bankCardInfolist);
			adapter.notifyDataSetChanged();
		}
		// When not logged in, no request is made and the list stays empty.
		if(PridaliaAppData.getInstance(this).isLogin()){
			getBankCardList();
		}
	}

	/**
	 * 检查是否为首次登陆
	 */
	public void checkIsFirstLogin(){
		// The guide opens only when PreferenceUtil reports a first visit under the key
		// "NewTransferCardList".
		if (PreferenceUtil.checkIsFirstLogin(this,"NewTransferCardList")) {
			startActivity(new Intent(this,
					NewBankCardsAddGuide.class));
		}
	}
	
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.transfer_account_list));
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Any open swipe row is closed before the panel is toggled. The flag flips first
				// so it records the new state; the hide call uses 100, matching onKeyDown.
				bankCardList.hiddenRight();
				if (isRightVisible) {
					isRightVisible = false;
					new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(100);
				} else {
					isRightVisible = true;
					new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(-100);
				}
				
			}
		});
		bankCardList = (MySelfSwipeListView) findViewById(R.id.cardLlistView);
		mAddCardlayout = (RelativeLayout)findViewById(R.id.add_credit_list_layout);
		mAddCardlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(NewTransferCardList.this,
						NewTransferUserInfoAdd.class),8888);
			}
		});
		iv_card = (ImageView) findViewById(R.id.iv_card);
		cardlayout = (LinearLayout) findViewById(R.id.cardlayout);
		
		// Scales the padding from a 240 dpi baseline; at 480 dpi the factor is 2, so 100 becomes
		// 200 px.
		float btnWidthK = getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * btnWidthK);
		int disPlayWidth = getResources().getDisplayMetrics().widthPixels;
		
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();
		// Content fills the screen width and the right panel gets the rest minus the padding; e.g.
		// 1080 px wide with 200 padding gives a 880 px panel.
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
	}
	
	/**
	 * Shared by the icon click handler and onKeyDown, so the back key can close the panel.
	 */
	boolean isRightVisible = false;
	/**
	 * 隐藏提示位置的偏移像素
	 */
	private int leftPadding = 100;
	private final int speed = 100; // 滑动速度
	
	public void initMode(){
		// An empty list hides the list view and shows the no-card layout instead.
		if(bankCardInfolist.size() == 0){
			bankCardList.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);
		}else{
			bankCardList.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void bindData(){
		// The empty default makes the check below skip loading, leaving the web view blank.
		weburl = PreferenceUtil.getInstance(this).getString("Transfer.TransferInfo", "");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		// With caching off, the page is fetched again on each load.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		webview.setWebViewClient(new WebViewClient(){
			
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
            	// Load errors appear only as a toast with the WebView's description.
            	LOG.showToast(NewTransferCardList.this, description);
            }
		});
		if(weburl != null && weburl.length() > 0){
			webview.loadUrl(weburl);
		}
	}
	
	@Override
	public void initQtPatParams(){
		super.initQtPatParams();
		pridaliaBindType = new Param("bindType","02");
		pridaliaCardNum = new Param("cardNum","100");
		qtTradeCode = new Param("tradeCode","02");
		// cardIdx and accountNo start without values; they are set per request.
		pridaliaCardIdx = new Param("cardIdx");
		pridaliaApplication = new Param("application");
		qtAccountNo = new Param("accountNo");
	}
	
	
	/**
	 * 获取银行卡列表
	 */
	public void getBankCardList(){
		// Always queries from card index "00" with the fixed bind type, count and trade code.
		pridaliaApplication.setValue("GetBindCardList.Req");
		//查询起始
		pridaliaCardIdx.setValue("00");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		pridaliaParameterList.add(qtTradeCode);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// Only the raw result is saved here; parsing happens in doAfterRequestSuccess
				// under SHOW_CARD_LIST.
				cardListJson = pridaliaResult.getData();
				actionType = SHOW_CARD_LIST;
				handler.sendEmptyMessage(83);
			}

			// The remaining outcomes do nothing, so the list stays as it was cleared in onResume.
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
	
	private void initListView() {
		// The list's right-view width is passed so the adapter can size each row's swipe delete
		// area.
		adapter = new CreditBankCardsAdapter(this, bankCardInfolist, bankCardList.getRightViewWidth());
		bankCardList.setAdapter(adapter);
		adapter.setDelButtonClickListener(new QQListviewItemClickListener() {

			@Override
			public void clickHappend(int position) {
				// The position is stored so the dialog's confirm button knows which card to
				// unbind.
				unbindpostion = position;
				showDeleteDialog();
			}
		});
		
		bankCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击 listview 任意一项要做隐藏侧边事件
				bankCardList.hiddenRight();
				// 点击 item 事件。跳转转账汇款活动
				bankCardInfo = bankCardInfolist.get(position);
				// Order.KUAI_SU_ZHUAN_ZHANG is modified in place, so its desc and remark keep the
				// last tapped card's values.
				intent = new Intent(NewTransferCardList.this,CreditRepayment.class);
				orderinfo = Order.KUAI_SU_ZHUAN_ZHANG;
				orderinfo.setOrderDesc(bankCardInfolist.get(position).getAccountNo());
				// The remark joins holder name and repay date with a comma, e.g. "name,date".
				orderinfo.setOrderRemark(bankCardInfo.getName() + "," + bankCardInfo.getRepaydate());
				intent.putExtra("bankCardInfo", bankCardInfo);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent,8888);
			}
		});

		iv_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(NewTransferCardList.this,
						NewTransferUserInfoAdd.class), 8888);
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
			// actionType decides whether this success is a list load or an unbind.
			if (actionType == SHOW_CARD_LIST) {
				// 设置绑卡列表
				resolveBankCardList(cardListJson);
				// The adapter is built on the first list result; later results only reset its
				// data.
				if (adapter == null) {
					initListView();
				} else {
					// adapter还存在则直接刷新信用卡适配信息即可
					adapter.resetListData(bankCardInfolist);
				}
				initMode();
			} else if (actionType == AFTER_UNBIND) {
				// The toast reads the deleted card before the list is cleared, so unbindpostion
				// must still point at it.
				LOG.showToast(this, "删除了 " + bankCardInfolist.get(unbindpostion).getBankName() + "的卡");
				// Local rows are dropped and refetched so the server's list replaces them.
				bankCardInfolist.clear();
				adapter.notifyDataSetChanged();
				getBankCardList();
			}
	}
	
	/**
	 * 设置银行卡信息的接口
	 * 
	 * @param bankCardListjson
	 */
	public void resolveBankCardList(String bankCardListjson) {
		// Null or empty input leaves the list unchanged.
		if (bankCardListjson != null && bankCardListjson.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(bankCardListjson);
				// A missing "resultBean" throws and adds no cards. A bad entry stops the loop but
				// keeps the cards already added.
				JSONArray jsonArray = jsonObject.getJSONArray("resultBean");
				int ArrayLen = jsonArray.length();
				// 设置绑定银行卡的类
				for (int i = 0; i < ArrayLen; i++) {
					bankCardInfo = new BankCardInfo();
					bankCardInfo.setBankCity(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankCity"));
					bankCardInfo.setRemark(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "remark"));
					bankCardInfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankProvinceId"));
					// Server keys do not all match field names: cardNo becomes accountNo, issUsers
					// becomes bankId and cardHolderName becomes name.
					bankCardInfo.setAccountNo(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject( i), "cardNo"));
					bankCardInfo.setBankName(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankName"));
					bankCardInfo.setBankProvince(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankProvince"));
					bankCardInfo.setBankId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "issUsers"));
					bankCardInfo.setFlagInfo(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "flagInfo"));
					bankCardInfo.setBankCityId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankCityId"));
					bankCardInfo.setCardIdx(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "cardIdx"));
					bankCardInfo.setName(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "cardHolderName"));
					bankCardInfo.setBranchBankId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "branchBankId"));
					bankCardInfo.setBranchBankName(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "branchBankName"));
					bankCardInfo.setCardHolder(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "cardHolder"));
					bankCardInfo.setCustomerPid(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "customerPid"));
					bankCardInfolist.add(bankCardInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 请求删除银行卡
	 */
	public void unBindCard(){
		pridaliaApplication.setValue("DeleteBindCard.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		// cardIdx is overwritten with the chosen card's index; getBankCardList sets it back to
		// "00" on the next load.
		pridaliaCardIdx.setValue(bankCardInfolist.get(unbindpostion).getCardIdx());
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		qtAccountNo.setValue(bankCardInfolist.get(unbindpostion).getAccountNo());
		pridaliaParameterList.add(qtAccountNo);
		pridaliaParameterList.add(qtTradeCode);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				// The unbind success stores no data; the AFTER_UNBIND branch refetches the list.
				actionType = AFTER_UNBIND;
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The screen closes only when both the result code and the request code match.
		if (resultCode == Activity.RESULT_OK && requestCode == ADDCARDINFO) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * 显示删除银行卡的对话框
	 */
	@SuppressLint("InflateParams")
	public void showDeleteDialog(){
		// A new dialog is built on each call; the field holds it so both button handlers can
		// dismiss it.
		boundcarddialog = new Dialog(this,R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete,null);
		TextView dialogtitle = (TextView) view.findViewById(R.id.dialogtitle);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);
		dialogtitle.setText("您确认要删除吗？");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons close the open swipe row and the dialog; only confirm then sends
				// the unbind request.
				bankCardList.hiddenRight();
				boundcarddialog.dismiss();
				//调用网络操作删除银行卡 ； 
				unBindCard();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bankCardList.hiddenRight();
				boundcarddialog.dismiss();
			}
		});
		boundcarddialog.setContentView(view);
		boundcarddialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// When the panel is open, back hides it instead of leaving the screen, and returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRightVisible) {
				isRightVisible = false;
				new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(100);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
