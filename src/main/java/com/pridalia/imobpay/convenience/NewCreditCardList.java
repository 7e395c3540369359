/*
 * Shows the signed-in user's bound credit cards and lets them open a repayment screen for a card,
 * add a card, or delete one, alongside a sliding side panel that holds a web page. onCreate builds
 * the views, fixed request parameters, a first-use guide and the web view, and onResume clears the
 * list and, when logged in, sends a GetBindCardList request. Each success callback records
 * actionType and posts message 83, and doAfterRequestSuccess reads actionType to either parse the
 * JSON into the adapter or, after a delete, toast and reload. Both requests fill the inherited
 * pridaliaAttributeList and pridaliaParameterList.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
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

public class NewCreditCardList extends BaseActivity implements View.OnClickListener{
	/**
	 * The same list object is handed to the adapter and indexed by row position in the click and
	 * delete handlers, so it is cleared and refilled in place rather than replaced.
	 */
	ArrayList<BankCardInfo> bankcardinfolist = new ArrayList<BankCardInfo>();
	CreditBankCardsAdapter adapter;
	BankCardInfo bankcardinfo;
	/**
	 * Compared with the request code in onActivityResult; a RESULT_OK for this code closes the
	 * list screen.
	 */
	private int ADDCARDINFO = 1;
	private MySelfSwipeListView cardLlistView;
	/**
	 * Selects the branch taken in doAfterRequestSuccess; each request callback sets it just before
	 * posting message 83.
	 */
	private int actionType = 1;
	final int SHOW_CARD_LIST = 1;
	final int AFTER_UNBIND = 2;
	Intent intent;
	ImageView iv_card;
	Dialog boundcarddialog;
	LinearLayout cardlayout;
	OrderInfo orderinfo;
	/**
	 * Built once in initQtPatParams and reused by both requests, except pridaliaCardIdx, which
	 * each request rebuilds.
	 */
	Param pridaliaBindType, pridaliaCardNum, pridaliaTradeCode, pridaliaCardIdx;
	/**
	 * Row index of the card whose delete button was pressed; unBindCard and the after-unbind toast
	 * both read the list at this index, so the list must not change in between.
	 */
	private int unbindpostion;
	private LinearLayout contentLayout, rightLayout;
	private LinearLayout.LayoutParams contentParams, rightLayoutParams;
	private boolean isRightVisible = false;
	private RelativeLayout mCreditAddLayout;
	private WebView webview;
	private String weburl;
	/**
	 * Step passed to ShowRightLayoutAsyncTask; its sign picks the slide direction, negative to
	 * open the panel and positive to close it.
	 */
	private static final int speed = 100;
	private int leftPadding = 100;
	private int disPlayWidth;
	/**
	 * densityDpi divided by 240, used to scale leftPadding; for example 480 dpi gives 2.0, so the
	 * 100 base becomes 200 px.
	 */
	float scale = 0.0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_creditcard_list_layout);
		initView();
		initQtPatParams();
		checkIsFirstLogin();
		bindData();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// onResume also runs right after onCreate; emptying the list first keeps
		// resolveCreditCardList, which only appends, from duplicating cards on each return to this
		// screen.
		bankcardinfolist.clear();
		if (null != this.adapter) {
			this.adapter.resetListData(bankcardinfolist);
			this.adapter.notifyDataSetChanged();
		}
		if(PridaliaAppData.getInstance(this).isLogin()){
			getCreditCardList();
		}
	}
	
	/**
	 * 判断是否第一次使用绑定信用卡界面
	 */
	public void checkIsFirstLogin() {
		// Launches the guide screen when the preference check keyed "CreditCardList" reports first
		// use.
		if (PreferenceUtil.checkIsFirstLogin(this, "CreditCardList")) {
			startActivity(new Intent(NewCreditCardList.this,NewBankCardsAddGuide.class));
		}
	}
	public void initMode(){
		// With no cards the list is hidden and the card layout, whose iv_card image starts the
		// add-card screen, is shown instead.
		if(bankcardinfolist.size()==0){
			cardLlistView.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);
		}else{
			cardLlistView.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void bindData() {
		// The page address comes from a stored preference; the check below skips loading when it
		// is null or empty.
		weburl = PreferenceUtil.getInstance(NewCreditCardList.this).getString("CreditCardPayment.PaymentInfo","");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		// 优化显示方式 自适应屏幕
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Load errors are only shown as a toast of the error description; nothing is retried.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(NewCreditCardList.this, description);
			}
		});
		if (weburl!=null && weburl.length()>0) {
			webview.loadUrl(weburl);
		}
	}
	
	public void initView(){
		mCreditAddLayout = (RelativeLayout) this.findViewById(R.id.add_credit_list_layout);
		mCreditAddLayout.setOnClickListener(this);
		
		// Worked example on a 1080 px wide, 480 dpi screen: scale 2.0, leftPadding 200, content
		// width 1080 with left margin 0, right panel width 880.
		scale = this.getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * scale);
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		
		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();
		contentParams.width = disPlayWidth;
		rightLayoutParams.width = disPlayWidth - leftPadding;
		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);
		
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.credit_card_list));
		// iv_right is an inherited field; here it becomes the notice icon that toggles the side
		// panel in onClick.
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);
		cardLlistView = (MySelfSwipeListView) findViewById(R.id.cardLlistView);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		cardlayout = (LinearLayout)findViewById(R.id.cardlayout);
		
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaBindType = new Param("bindType","04");
		pridaliaCardNum = new Param("cardNum","100");
		pridaliaTradeCode = new Param("tradeCode","01");
	}

	public void getCreditCardList() {
		// A new application parameter and a cardIdx of "00" are added on every call, then the
		// shared fixed parameters follow.
		pridaliaApplication= new Param("application", "GetBindCardList.Req");
		pridaliaCardIdx= new Param("cardIdx", "00");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		pridaliaParameterList.add(pridaliaTradeCode);
		
		this.doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// The raw response data is kept in cardListJson for resolveCreditCardList to parse
				// later in doAfterRequestSuccess.
				cardListJson = pridaliaResult.getData();
				actionType = SHOW_CARD_LIST;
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
	
	String cardListJson;
	
	/**
	 * The adapter is created only once, sized by the list view's right-side width; the delete, row
	 * and iv_card listeners are attached whenever this method runs.
	 */
	public void initListView() {
		if (null == adapter) {
			adapter = new CreditBankCardsAdapter(this,bankcardinfolist,this.cardLlistView.getRightViewWidth());
			this.cardLlistView.setAdapter(adapter);
		} 
			adapter.setDelButtonClickListener(new QQListviewItemClickListener() {
				@Override
				public void clickHappend(int position) {
					unbindpostion = position;
					showDeleteDialog();
				}
			});
			cardLlistView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// A row tap fills the order from the tapped card, account number as
							// the description and "name,repayDate" as the remark, then opens
							// CreditRepayment with request code 8888.
							bankcardinfo = bankcardinfolist.get(position);
							cardLlistView.hiddenRight();
							intent = new Intent(NewCreditCardList.this,
									CreditRepayment.class);
							orderinfo = Order.CREDIT_CARD_RECHARGE_TRUE_TIME;
							orderinfo.setOrderDesc(bankcardinfolist.get(position).getAccountNo());
							orderinfo.setOrderRemark(bankcardinfo.getName()+","+bankcardinfo.getRepaydate());
							intent.putExtra("bankCardInfo", bankcardinfo);
							intent.putExtra("orderinfo", orderinfo);
							startActivityForResult(intent, 8888);
						}
					});
			iv_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(NewCreditCardList.this, NewCreditAdd.class), 8888);
				}
			});
	}
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The card-list branch parses into the list, builds the adapter on first use or resets its
		// data otherwise, and then switches between the list and the empty layout.
		if (actionType == SHOW_CARD_LIST) {
			resolveCreditCardList();
			if (adapter == null) {
				initListView();
			} else {
				this.adapter.resetListData(bankcardinfolist);
			}
			this.initMode();
			
		} else if(actionType==AFTER_UNBIND) {
			// The bank name is read from the list before it is cleared, so the toast still names
			// the deleted card; the list is then emptied and fetched again.
			LOG.showToast(this, "删除了 "+bankcardinfolist.get(unbindpostion).getBankName()+"的卡");
			bankcardinfolist.clear();
			adapter.notifyDataSetChanged();
			getCreditCardList();
		}
	}
	
	/**
	 * Turns each element of the "resultBean" array into a BankCardInfo and appends it to the list;
	 * server "cardNo" maps to accountNo, "issUsers" to bankId and "cardHolderName" to name.
	 */
	public void resolveCreditCardList() {
		try {
			JSONObject json = new JSONObject(cardListJson);
			JSONArray jsonArray = json.getJSONArray("resultBean");
			for (int i = 0,len=jsonArray.length(); i < len; i++) {
				bankcardinfo = new BankCardInfo();
				bankcardinfo.setBankCity(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankCity"));
				bankcardinfo.setRemark(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "remark"));
				bankcardinfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankProvinceId"));
				bankcardinfo.setAccountNo(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "cardNo"));
				bankcardinfo.setBankName(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"bankName"));
				bankcardinfo.setBankProvince(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"bankProvince"));
				bankcardinfo.setBankId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"issUsers"));
				bankcardinfo.setFlagInfo(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "flagInfo"));
				bankcardinfo.setBankCityId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i), "bankCityId"));
				bankcardinfo.setCardIdx(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"cardIdx"));
				bankcardinfo.setName(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"cardHolderName"));
				bankcardinfo.setBranchBankId(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"branchBankId"));
				bankcardinfo.setBranchBankName(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"branchBankName"));
				bankcardinfo.setCardHolder(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"cardHolder"));
				bankcardinfo.setCustomerPid(JsonUtils.getValueFromJSONObject(jsonArray.getJSONObject(i),"customerPid"));
				bankcardinfolist.add(bankcardinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void unBindCard() {
		pridaliaApplication= new Param("application", "DeleteBindCard.Req");
		// The attribute list is cleared here so only the DeleteBindCard.Req application entry is
		// sent.
		pridaliaAttributeList.clear();
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		// The card index and account number come from the row at unbindpostion, which
		// showDeleteDialog's caller set.
		pridaliaCardIdx= new Param("cardIdx", bankcardinfolist.get(unbindpostion).getCardIdx());
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		pridaliaParameterList.add(new Param("accountNo", bankcardinfolist.get(unbindpostion).getAccountNo()));
		pridaliaParameterList.add(pridaliaTradeCode);
		
		this.doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request code with RESULT_OK finishes the activity; any other result passes
		// straight to the base class.
		if (resultCode == RESULT_OK && requestCode == ADDCARDINFO) {
				finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@SuppressLint("InflateParams")
	public void showDeleteDialog() {
		// Confirm dismisses the dialog, closes the swiped row and sends the delete request; cancel
		// only dismisses and closes the row.
		boundcarddialog = new Dialog(this,R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_delete, null);
		TextView dialogtitle = (TextView) view.findViewById(R.id.dialogtitle);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);
		dialogtitle.setText("您确认要删除吗？");
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundcarddialog.dismiss();
				cardLlistView.hiddenRight();
				unBindCard();
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boundcarddialog.dismiss();
				NewCreditCardList.this.cardLlistView.hiddenRight();	
			}
		});
		boundcarddialog.setContentView(view);
		boundcarddialog.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Any open swiped row is closed before opening the add-card screen or moving the panel, so
		// the list does not keep a half-open row behind them.
		case R.id.add_credit_list_layout:
			cardLlistView.hiddenRight();
			startActivityForResult(new Intent(this, NewCreditAdd.class), 8888);
			break;
		case R.id.iv_right:
			cardLlistView.hiddenRight();
			// The flag is flipped before the slide starts, so it reflects the target state:
			// opening slides with -speed and closing with +speed.
			if (isRightVisible) {
				isRightVisible = false;
				new ShowRightLayoutAsyncTask(contentLayout, contentParams,
						leftPadding).execute(speed);
			} else {
				isRightVisible = true;
				new ShowRightLayoutAsyncTask(contentLayout, contentParams,
						leftPadding).execute(-speed);
			}
			break;
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// Back while the panel is open closes the panel and returns true, consuming the key;
		// otherwise the default back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && isRightVisible){
			isRightVisible = false;
					new ShowRightLayoutAsyncTask(contentLayout, contentParams,
							leftPadding).execute(speed);
				}else{
					ret = super.onKeyDown(keyCode, event);
				}
				return ret;
	}
}
