/*
 * Shows the user's withdrawal bank cards and lets them add a card, delete (unbind) one, bind one,
 * or open the settlement screen for a tapped card. onResume clears the list and, when the user is
 * logged in, requests the card list. Each request's success callback sets actionType, and
 * doAfterRequestSuccess switches on it to parse the list, reload after an unbind, or mark a card
 * as bound. The list listeners, the dialogs and the request methods share bankcardlist,
 * currentpostion and bankCardInfo, so a dialog's confirm button acts on the card chosen just
 * before it opened. The request methods fill the inherited attribute and parameter lists and the
 * application Param, so initQtPatParams has to run in onCreate before any request.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.BankCardsAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.BankCardsAddGuide;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.view.QQListView;
import com.pridalia.imobpay.view.QQListviewItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawListActivity extends BaseActivity {
	BankCardsAdapter adapter;
	String banklistJson;
	ArrayList<BankCardInfo> bankcardlist = new ArrayList<BankCardInfo>();
	BankCardInfo bankCardInfo = null;
	private QQListView banklist_lv;
	/**
	 * Request code for both add screens; onActivityResult finishes this activity when one of them
	 * returns RESULT_OK.
	 */
	private int ADDCARDINFO = 1;
	/**
	 * Index of the card last chosen for delete or bind, and -1 until one is chosen; unBindCard and
	 * the bind branch of doAfterRequestSuccess read it.
	 */
	private int currentpostion = -1;
	private int actionType = 1;//1.查询银行卡 2，解绑银行卡 3.绑定银行卡  
	final int SHOW_CARD_LIST = 1;
	final int AFTER_UNBIND = 2;
	final int AFTER_BIND = 3;
	LinearLayout cardlayout;
	Intent intent;
	OrderInfo orderinfo;
	ImageView iv_card;//暂无卡信息的时候中间的+号，增加绑定信息
	Dialog boundcarddialog;//绑定卡的dialog
	boolean hasBound = false;

	/**
	 * True only when the last parse got resultCode "0000" and finished without an exception;
	 * doAfterRequestSuccess uses it to choose between showing the list and showing an error toast.
	 */
	private boolean cardListLoaded = false;
	Param pridaliaBindType;
	Param pridaliaCardIdx;
	Param pridaliaCardNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdrawlist);
		initView();
		checkIsFirstLogin();
		// This must come before onResume, because getBankCardList calls setValue on
		// pridaliaCardIdx, which is only created here.
		initQtPatParams();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is cleared before each reload because the parse appends to it; without this,
		// returning from the settlement screen with 2 cards would show 4.
		bankcardlist.clear();
		if (PridaliaAppData.getInstance(WithdrawListActivity.this).isLogin()) {
			getBankCardList();
		}
	}
	
	/**
	 * 判断是否第一次登陆
	 */
	public void checkIsFirstLogin() {
		if(PreferenceUtil.checkIsFirstLogin(WithdrawListActivity.this, "WithdrawListActivity")){
			intent = new Intent(WithdrawListActivity.this,BankCardsAddGuide.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 初始化模式，有卡信息和没有卡信息
	 */
	public void initMode() {
		// An empty list shows the placeholder layout, and its + image uses the same add listener
		// as the title button.
		if (bankcardlist.size() == 0 ) {
			banklist_lv.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);
			iv_card.setOnClickListener(infoAddListenre);
		} else {
			//准备弹出首次添加银行卡Dialog的指南界面
			if(PreferenceUtil.checkIsFirstLogin(WithdrawListActivity.this, "FirstBankCard")){
				intent = new Intent(WithdrawListActivity.this,WithdrawListFirstBankCardAdded.class);
				startActivity(intent);
			}
			banklist_lv.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.withdrawal_accounts_list));
		// iv_right is not declared in this class, so it is a field inherited from BaseActivity.
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_add);
		iv_right.setOnClickListener(infoAddListenre);
		banklist_lv = (QQListView) findViewById(R.id.banklist_lv);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		cardlayout = (LinearLayout) findViewById(R.id.cardlayout);
	}
	
	/**
	 * Reads bankCardInfo, so the caller must set it first, as the bind listener in initListData
	 * does.
	 */
	public void showBoundCardDialog() {
		boundcarddialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_boundcard, null);
		TextView tv_bound_bankname = (TextView) view.findViewById(R.id.tv_bound_bankname);
		TextView tv_bound_accout = (TextView) view.findViewById(R.id.tv_bound_accout);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);
		tv_bound_bankname.setText("你正设置"+BanksUtils.selectshortname(bankCardInfo.getBankId(), bankCardInfo.getBankName())+"账户");
		tv_bound_accout.setText(bankCardInfo.getAccountNo());
		tv_ok.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				boundcarddialog.dismiss();
				// The dialog is closed before the request starts, and the request uses the same
				// bankCardInfo the dialog showed.
				doBankCardBindTX();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boundcarddialog.dismiss();
			}
		});
		boundcarddialog.setContentView(view);
		boundcarddialog.show();
		
	}
	/**
	 * 直接绑定数据
	 */
	public void bindData() {
		adapter = new BankCardsAdapter(this, bankcardlist);
		banklist_lv.setAdapter(adapter);
		banklist_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				
				intent = new Intent(WithdrawListActivity.this,
						WithdrawSettlement.class);
				intent.putExtra("bankCardInfo", bankcardlist.get(position));
				intent.putExtra("btctype", "0");
				// onActivityResult acts only on ADDCARDINFO, so the result for request code 8888
				// only reaches the super call.
				startActivityForResult(intent, 8888);
			}

		});
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// pridaliaApplication is inherited and is created here with only a name; each request
		// method sets its value before sending.
		pridaliaApplication = new Param("application");
		pridaliaCardIdx = new Param("cardIdx");
	}
	/**
	 * 获取银行卡列表
	 */
	public void getBankCardList() {
		pridaliaBindType = new Param("bindType", "01");
		pridaliaCardNum = new Param("cardNum", "100");
		// cardIdx is reset because unBindCard leaves it holding the index of the last card it
		// unbound.
		pridaliaCardIdx.setValue("00");
		pridaliaApplication.setValue("GetBankCardList2.Req");
		// The Params are appended to the inherited lists that doRequest sends.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaCardIdx);
		pridaliaParameterList.add(pridaliaCardNum);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// actionType is set before the message is posted so that doAfterRequestSuccess
				// takes the list-parsing branch.
				actionType = 1;
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onLoginAnomaly() {

			}

			@Override
			public void onTradeFailed() {

			}

			@Override
			public void onOtherState() {

			}
		});
	}
	/**
	 * 解析银行卡列表，并设置列表的各个点击监听
	 */
	public void initListData() {
		// Reset first, so a parse exception or a code other than "0000" leaves it false and
		// triggers the failure toast.
		cardListLoaded = false;
		try {
			org.json.JSONObject jsonObj = new org.json.JSONObject(banklistJson);
			JSONObject result = jsonObj.getJSONObject("result");
			String resultCode = result.getString("resultCode");
			
			if ("0000".equals(resultCode)) {
				JSONArray banks = jsonObj.getJSONArray("resultBean");
				for (int i = 0; i < banks.length(); i++) {
					// A new object is made for each entry, so each list item holds its own card;
					// after the loop, bankCardInfo refers to the last card.
					bankCardInfo = new BankCardInfo();
					bankCardInfo.setBankCity(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankCity"));
					bankCardInfo.setRemark(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "remark"));
					bankCardInfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankProvinceId"));
					bankCardInfo.setAccountNo(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "accountNo"));
					bankCardInfo.setBankName(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankName"));
					bankCardInfo.setBankProvince(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankProvince"));
					bankCardInfo.setBankId(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankId"));
					bankCardInfo.setFlagInfo(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "flagInfo"));
					bankCardInfo.setBankCityId(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankCityId"));
					bankCardInfo.setCardIdx(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "cardIdx"));
					bankCardInfo.setName(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "name"));
					bankCardInfo.setBranchBankId(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "branchBankId"));
					bankCardInfo.setBranchBankName(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "branchBankName"));
					// flagInfo "01" marks the bound card, and its array index becomes the list
					// view's bind position; for example, if entry 2 of 3 carries "01", the bind
					// position is 2.
					if("01".equals(bankCardInfo.getFlagInfo())) {//如果是已经绑定的那张卡
						hasBound = true;
						banklist_lv.setBindPosition(i);
					}
					bankcardlist.add(bankCardInfo);
				}			
				// The adapter is rebuilt on each load over the shared list, and the bind branch of
				// doAfterRequestSuccess later notifies it.
				adapter = new BankCardsAdapter(WithdrawListActivity.this, bankcardlist);
				banklist_lv.setAdapter(adapter);
				banklist_lv.setDelButtonClickListener(new QQListviewItemClickListener() {	
					@Override
					public void clickHappend(int position) {
						// A card flagged "01" cannot be deleted or bound again; the user gets a
						// toast instead.
						if("01".equals(bankcardlist.get(position).getFlagInfo())){
							LOG.showToast(WithdrawListActivity.this, "你的卡已经绑定，不能再进行绑定和删除！");
						}else {
							// Stored so that unBindCard, started from the dialog, knows which card
							// to remove.
							currentpostion = position;
							//这里删除卡
							showDeleteDialog();
						}
					}
				});
				banklist_lv.setBoundListener(new QQListviewItemClickListener() {
					@Override
					public void clickHappend(int position) {
						if("01".equals(bankcardlist.get(position).getFlagInfo())){
							LOG.showToast(WithdrawListActivity.this, "你的卡已经绑定，不能再进行绑定和删除！");
						}else {
							// Set before the dialog opens because showBoundCardDialog and
							// doBankCardBindTX both read bankCardInfo.
							bankCardInfo = bankcardlist.get(position);
							currentpostion = position;
							//这里绑定卡
							showBoundCardDialog();
						}
					}
				});
				banklist_lv.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
				
						bankCardInfo = bankcardlist.get(position);
						intent = new Intent(WithdrawListActivity.this,
								WithdrawSettlement.class);
						intent.putExtra("bankCardInfo", bankCardInfo);
						intent.putExtra("btctype", "0");
						startActivityForResult(intent, 8888);
					}
				});
				cardListLoaded = true;
			} 
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 解绑定银行卡的请求方法
	 */
	public void unBindCard() {
		// The card index comes from the card the delete listener stored in currentpostion.
		pridaliaCardIdx.setValue(bankcardlist.get(currentpostion).getCardIdx());
		pridaliaApplication.setValue("BankCardUnBind.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaCardIdx);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// actionType 2 makes doAfterRequestSuccess show the response text and reload the
				// list.
				actionType = 2;
				handler.sendEmptyMessage(83);
			}
	
			@Override
			public void onLoginAnomaly() {

			}
	
			@Override
			public void onTradeFailed() {

			}
	
			@Override
			public void onOtherState() {

			}
		});
	}
	Param pridaliaAccountNo;//账号信息绑定时候的账户信息
	Param pridaliaCustomerId;//账号信息绑定时候的customerId
	/**
	 * 绑定卡片的请求方法
	 */
	public void doBankCardBindTX() {
		// customerId goes into the attribute list, while accountNo goes into the parameter list.
		pridaliaAccountNo = new Param("accountNo", bankCardInfo.getAccountNo());
		pridaliaCustomerId = new Param("customerId", PridaliaAppData.getInstance(this).getCustomerId());
		pridaliaApplication.setValue("BankCardBindTX.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);
		pridaliaParameterList.add(pridaliaAccountNo);
		doRequest(new onRequestSuccessListener() {		
			@Override
			public void onTradeSuccess() {			
				actionType = 3;
				handler.sendEmptyMessage(83);
			}
		
			@Override
			public void onLoginAnomaly() {			
			
			}
		
			@Override
			public void onTradeFailed() {			
			
			}
		
			@Override
			public void onOtherState() {
	
			}
		});
	}
	/**
	 * 接口的处理方法
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		switch (actionType) {
		case 1:		
			// pridaliaResult is inherited and holds the last response; its data string is the JSON
			// that initListData parses.
			banklistJson = pridaliaResult.getData();
			initListData();
			if (cardListLoaded) {
				initMode();
			} else {
				// Only the placeholder layout is hidden here; the list view keeps whatever
				// visibility it had before.
				cardlayout.setVisibility(View.GONE);
				LOG.showToast(WithdrawListActivity.this, "获取银行卡列表失败");
			}
			break;
		case 2:
			LOG.showToast(WithdrawListActivity.this, pridaliaResult.getRespDesc());
			// After an unbind, the list is cleared and fetched again so that positions and flags
			// match the server.
			bankcardlist.clear();
			getBankCardList();
			break;
		case 3:
			// After a bind, the list is updated locally rather than reloaded: the card at
			// currentpostion is flagged "01", it becomes the bind position, and the adapter from
			// initListData is notified.
			bankcardlist.get(currentpostion).setFlagInfo("01");
			hasBound = true;
			banklist_lv.setBindPosition(currentpostion);
			adapter.notifyDataSetChanged();
			LOG.showToast(WithdrawListActivity.this, pridaliaResult.getRespDesc());
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When an add screen returns RESULT_OK, this activity finishes instead of reloading the
		// list.
		if (resultCode == RESULT_OK && requestCode == ADDCARDINFO) {
			finish();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 删除银行卡信息的dialog
	 */
	Dialog deletecarddialog;
	/**
	 * Confirming calls unBindCard, which removes the card at currentpostion, set by the delete
	 * listener just before this dialog opened.
	 */
	public void showDeleteDialog() {
		deletecarddialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
		TextView dialogtitle = (TextView) view.findViewById(R.id.dialogtitle);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);
		dialogtitle.setText("确定删除该卡片，此操作不可逆！");
		tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletecarddialog.dismiss();
				unBindCard();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deletecarddialog.dismiss();
			}
		});
		deletecarddialog.setContentView(view);
		deletecarddialog.show();
	}
	/**
	 * 添加提现账户信息的点击监听器，按用户类型进入不同的添加界面
	 */
	private OnClickListener infoAddListenre = new OnClickListener() {	
		@Override
		public void onClick(View v) {
			LOG.showLog("UserType = " + PridaliaAppData.getInstance(WithdrawListActivity.this).getUserType());
			// User type "01" opens WithdrawMerchantInfoAdd and "00" opens WithdrawUserInfoAdd,
			// both with ADDCARDINFO; any other type does nothing.
			if(PridaliaAppData.getInstance(WithdrawListActivity.this).getUserType().equals("01")){
				Intent addintent = new Intent(WithdrawListActivity.this,WithdrawMerchantInfoAdd.class);
				startActivityForResult(addintent, ADDCARDINFO);
			}else if(PridaliaAppData.getInstance(WithdrawListActivity.this).getUserType().equals("00")){
				Intent addintent = new Intent(WithdrawListActivity.this,WithdrawUserInfoAdd.class);
				startActivityForResult(addintent, ADDCARDINFO);
			}
			
		}
	};
}
