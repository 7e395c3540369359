/*
 * Shows the signed-in user's instant-withdrawal bank cards and lets them add, bind, delete or pick
 * a card for withdrawal. Each of the three server calls (list, unbind, bind) fills the shared
 * Param objects and the inherited attribute and parameter lists, calls doRequest, and on success
 * sets actionType before posting message 83. doAfterRequestSuccess then switches on actionType to
 * parse the list, refetch it, or mark a card bound locally. onResume clears the list and
 * refetches, so the list is rebuilt each time the screen returns to the front. initQtPatParams
 * must run before any request, because the request methods reuse the Params it creates.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.BankCardsImAdapter;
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

public class WithdrawListImActivity extends BaseActivity {

	/**
	 * Request parameters. pridaliaCardIdx is created once in initQtPatParams and gets a new value
	 * per request; the others are rebuilt inside the request methods.
	 */
	Param pridaliaCustomerId;
	Param pridaliaAccountNo;
	Param pridaliaCardIdx;
	Param pridaliaBindType;
	Param pridaliaCardNum;

	private QQListView banklist_lv;
	BankCardsImAdapter adapter;
	LinearLayout cardlayout;
	ImageView iv_card;

	// 取得数据项
	ArrayList<BankCardInfo> bankcardlist = new ArrayList<BankCardInfo>();
	/**
	 * Holds the card being parsed in initListData. After a bind or item tap it holds the chosen
	 * card, which showBoundCardDialog and doBankCardBindTX read.
	 */
	BankCardInfo bankCardInfo = null;
	OrderInfo orderinfo;
	String banklistJson;

	// 跳转意图
	Intent intent;

	Dialog deletecarddialog;
	Dialog boundcarddialog;

	/**
	 * Request code for the add-card screens; onActivityResult finishes this screen when that
	 * request returns RESULT_OK.
	 */
	private int ADDCARDINFO = 1;
	/**
	 * Stays -1 until the delete or bind button sets it. unBindCard and the AFTER_BIND branch index
	 * bankcardlist with it, so it must be set before either runs.
	 */
	private int currentpostion = -1;
	/**
	 * Records which request ran last, so doAfterRequestSuccess knows how to handle the shared
	 * pridaliaResult.
	 */
	private int actionType = 1;

	final int SHOW_CARD_LIST = 1;
	final int AFTER_UNBIND = 2;
	final int AFTER_BIND = 3;

	boolean hasBound = false;

	/**
	 * True only after a response with result code "0000" has been fully parsed into the list.
	 */
	private boolean cardListLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdrawlistim);
		initView();
		// initQtPatParams runs here in onCreate, before onResume, so pridaliaCardIdx and
		// pridaliaApplication exist before getBankCardList uses them.
		checkIsFirstLogin();
		initQtPatParams();
	}

	/**
	 * 用户第一次进入本界面时显示引导页
	 */
	public void checkIsFirstLogin() {
		// The "WithdrawListImActivity" preference key limits the guide screen to the first visit
		// only.
		if (PreferenceUtil.checkIsFirstLogin(WithdrawListImActivity.this,
				"WithdrawListImActivity")) {
			intent = new Intent(WithdrawListImActivity.this,
					BankCardsAddGuide.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initListData appends to bankcardlist without clearing it, so clearing here keeps a
		// return to the screen from doubling the cards.
		bankcardlist.clear();
		
		if (PridaliaAppData.getInstance(this).isLogin()) {
			getBankCardList();
		}
	}

	/**
	 * 根据列表是否有数据显示不同模式的界面 若无数据，显示添加卡片的布局，用户点击添加银行卡；否则显示银行卡列表
	 */
	public void initMode() {
		// An empty list shows the add-card panel, and tapping its image opens the same add flow as
		// the title-bar plus icon.
		if (bankcardlist.size() == 0) {
			banklist_lv.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);
			iv_card.setOnClickListener(infoAddListenre);
		} else {
			// 第一次有银行卡时弹出提示
			if (PreferenceUtil.checkIsFirstLogin(
					WithdrawListImActivity.this, "FirstImBankCard")) {
				intent = new Intent(WithdrawListImActivity.this,
						WithdrawImListFirstBankCardAdded.class);
				startActivity(intent);
			}
			
			banklist_lv.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources()
				.getString(R.string.withdrawal_accounts_list));

		setTitleName("即时取账户列表");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_add);
		iv_right.setOnClickListener(infoAddListenre);
		banklist_lv = (QQListView) findViewById(R.id.banklist_lv);

		iv_card = (ImageView) findViewById(R.id.iv_card);

		cardlayout = (LinearLayout) findViewById(R.id.cardlayout);

	}

	private OnClickListener infoAddListenre = new OnClickListener() {
		public void onClick(View v) {

			LOG.showLog("UserType = "
					+ PridaliaAppData.getInstance(WithdrawListImActivity.this)
							.getUserType());

			// User type "01" opens the merchant info form and "00" the personal info form. Any
			// other type does nothing. Both forms use ADDCARDINFO, so a successful add closes this
			// list.
			if (PridaliaAppData.getInstance(WithdrawListImActivity.this)
					.getUserType().equals("01")) {
				Intent addintent = new Intent(WithdrawListImActivity.this,
						WithdrawMerchantInfoAdd.class);
				WithdrawListImActivity.this.startActivityForResult(addintent,
						ADDCARDINFO);
			} else if (PridaliaAppData.getInstance(WithdrawListImActivity.this)
					.getUserType().equals("00")) {
				Intent addintent = new Intent(WithdrawListImActivity.this,
						WithdrawUserInfoAdd.class);
				WithdrawListImActivity.this.startActivityForResult(addintent,
						ADDCARDINFO);
			}
		}
	};

	public void showBoundCardDialog() {
		boundcarddialog = new Dialog(this, R.style.mydialog);
		LayoutInflater inflater = LayoutInflater
				.from(WithdrawListImActivity.this);
		View view = inflater.inflate(R.layout.dialog_boundcard, null);
		TextView tv_bound_bankname = (TextView) view
				.findViewById(R.id.tv_bound_bankname);
		TextView tv_bound_accout = (TextView) view
				.findViewById(R.id.tv_bound_accout);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);

		// The bank name is shortened by BanksUtils from bankId and bankName. The card number is
		// shown in full so the user can confirm which card will be bound.
		tv_bound_bankname.setText("你正设置"
				+ BanksUtils.selectshortname(bankCardInfo.getBankId(),
						bankCardInfo.getBankName()) + "账户");
		tv_bound_accout.setText(bankCardInfo.getAccountNo());

		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boundcarddialog.dismiss();
				// 调用银行卡信息绑定接口
				doBankCardBindTX();
			}
		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boundcarddialog.dismiss();
			}
		});

		boundcarddialog.setContentView(view);
		boundcarddialog.show();
	}

	/**
	 * Sets a new adapter over bankcardlist and opens WithdrawSettlement on item tap. initListData
	 * does the same wiring itself, and also adds the delete and bind button listeners.
	 */
	public void bindData() {
		adapter = new BankCardsImAdapter(WithdrawListImActivity.this,
				bankcardlist);
		banklist_lv.setAdapter(adapter);
		banklist_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						intent = new Intent(WithdrawListImActivity.this,
								WithdrawSettlement.class);
						intent.putExtra("bankCardInfo",
								bankcardlist.get(position));
						intent.putExtra("btctype", "1");
						startActivityForResult(intent, 8888);

					}
				});
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		pridaliaCardIdx = new Param("cardIdx");
	}

	/**
	 * step1：银行卡列表查询
	 */
	public void getBankCardList() {

		// Asks for the list with bindType "01", cardIdx "00" and cardNum "05".
		pridaliaBindType = new Param("bindType", "01");
		pridaliaCardNum = new Param("cardNum", "05");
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
				actionType = SHOW_CARD_LIST;
				// The same message 83 follows every request, so actionType is the only thing that
				// tells the result handler which request finished.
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
	 * 解析银行卡列表数据并绑定到列表
	 */
	public void initListData() {
		// Reset first, so a failed or non-"0000" response leaves the flag false and the caller
		// shows the failure toast.
		cardListLoaded = false;
		try {
			// 解析json，得到资源列表
			JSONObject jsonObj = new JSONObject(banklistJson);

			String resultCode = jsonObj.getJSONObject("result").getString(
					"resultCode");

			// Any other result code skips parsing and the listener setup, so the list stays empty.
			if ("0000".equals(resultCode)) {

				JSONArray banks = jsonObj.getJSONArray("resultBean");

				for (int i = 0; i < banks.length(); i++) {

					// A new object is made for each array entry so each list item is a separate
					// card and not one shared reference.
					bankCardInfo = new BankCardInfo();

					bankCardInfo.setBankCity(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankCity"));
					bankCardInfo.setRemark(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "remark"));
					bankCardInfo.setBankProvinceId(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"bankProvinceId"));
					bankCardInfo.setAccountNo(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "accountNo"));
					bankCardInfo.setBankName(JsonUtils.getValueFromJSONObject(
							banks.getJSONObject(i), "bankName"));
					bankCardInfo
							.setBankProvince(JsonUtils.getValueFromJSONObject(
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
					bankCardInfo.setBranchBankId(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"branchBankId"));
					bankCardInfo.setBranchBankName(JsonUtils
							.getValueFromJSONObject(banks.getJSONObject(i),
									"branchBankName"));

					// flagInfo "01" marks the bound card. For example, if the second entry has
					// "01", setBindPosition(1) tells the list view which row is bound.
					if ("01".equals(bankCardInfo.getFlagInfo())) {
						hasBound = true;
						banklist_lv.setBindPosition(i);
					}

					bankcardlist.add(bankCardInfo);
				}

				// 加载列表，绑定数据
				adapter = new BankCardsImAdapter(WithdrawListImActivity.this,
						bankcardlist);
				banklist_lv.setAdapter(adapter);
				banklist_lv
						.setDelButtonClickListener(new QQListviewItemClickListener() {
							@Override
							public void clickHappend(int position) {
								// A bound card cannot be deleted. Only an unbound card stores its
								// position and opens the confirmation dialog.
								if ("01".equals(bankcardlist.get(position)
										.getFlagInfo())) {
									LOG.showToast(WithdrawListImActivity.this,
											"你的卡已经绑定，不能再进行绑定和删除！");
								} else {
									currentpostion = position;
									showDeleteDialog();
								}
							}
						});

				// 绑定按钮监听
				banklist_lv
						.setBoundListener(new QQListviewItemClickListener() {

							@Override
							public void clickHappend(int position) {
								if ("01".equals(bankcardlist.get(position)
										.getFlagInfo())) {
									LOG.showToast(WithdrawListImActivity.this,
											"你的卡已经绑定，不能再进行绑定和删除！");
								} else {
									// Both the card and its position are stored: the dialog and
									// the bind request read bankCardInfo, and the success handler
									// uses currentpostion.
									bankCardInfo = bankcardlist.get(position);
									currentpostion = position;
									showBoundCardDialog();
								}
							}
						});

				// 点击列表项进入提现
				banklist_lv
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								bankCardInfo = bankcardlist.get(position);
								intent = new Intent(
										WithdrawListImActivity.this,
										WithdrawSettlement.class);
								intent.putExtra("bankCardInfo", bankCardInfo);
								intent.putExtra("btctype", "1");
								startActivityForResult(intent, 8888);

							}
						});
				// Set only after the adapter and all listeners are in place.
				cardListLoaded = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * step2：解绑（删除）银行卡
	 */
	public void unBindCard() {
		// Sends the cardIdx of the card at currentpostion, which the delete button stored before
		// the dialog opened.
		pridaliaCardIdx.setValue(bankcardlist.get(currentpostion).getCardIdx());
		pridaliaApplication.setValue("BankCardUnBind.Req");

		pridaliaAttributeList.add(pridaliaApplication);

		pridaliaParameterList.add(pridaliaCardIdx);

		doRequest(new onRequestSuccessListener() {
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

	// step3:绑定银行卡
	public void doBankCardBindTX() {

		// The account number comes from the card chosen in the bind dialog. The customer id goes
		// into the attribute list, not the parameter list.
		pridaliaAccountNo = new Param("accountNo", bankCardInfo.getAccountNo());
		pridaliaCustomerId = new Param("customerId", PridaliaAppData.getInstance(this)
				.getCustomerId());
		pridaliaApplication.setValue("BankCardBindTX.Req");

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);

		pridaliaParameterList.add(pridaliaAccountNo);

		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				actionType = AFTER_BIND;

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
	 * 请求成功后根据操作类型刷新界面
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// pridaliaResult is read here. In the list case it carries the JSON that initListData
		// parses, and in the other cases its respDesc is shown as a toast.
		switch (actionType) {
		// 获取银行卡列表后刷新
		case SHOW_CARD_LIST:
			banklistJson = pridaliaResult.getData();
			initListData();
			// On a failed parse the add-card panel is hidden as well, so the user sees only the
			// failure toast and not the empty-list view.
			if (cardListLoaded) {
				initMode();
			} else {
				cardlayout.setVisibility(View.GONE);
				LOG.showToast(WithdrawListImActivity.this, "获取银行卡列表失败");
			}
			break;
		// 解绑银行卡后刷新
		case AFTER_UNBIND:
			LOG.showToast(WithdrawListImActivity.this,
					pridaliaResult.getRespDesc());
			// The list is cleared before the new fetch, because initListData appends the fresh
			// response to bankcardlist.
			bankcardlist.clear();
			getBankCardList();

			break;
		// 绑定卡后刷新
		case AFTER_BIND:
			// Instead of fetching again, the card at currentpostion is marked "01" in place and
			// the adapter redraws it. The delete and bind buttons then refuse that card.
			bankcardlist.get(currentpostion).setFlagInfo("01");
			hasBound = true;
			adapter.notifyDataSetChanged();
			LOG.showToast(WithdrawListImActivity.this,
					pridaliaResult.getRespDesc());
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from an add screen closes this list. Results for request code
		// 8888 from WithdrawSettlement go only to the base class.
		if (resultCode == RESULT_OK) {
			if (requestCode == ADDCARDINFO) {
				// 添加成功关闭此页面
				this.finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Confirms deletion in a custom dialog. Only the OK button calls unBindCard, after closing the
	 * dialog, and it uses the currentpostion set by the delete listener.
	 */
	public void showDeleteDialog() {
		deletecarddialog = new Dialog(this, R.style.mydialog);
		LayoutInflater inflater = LayoutInflater
				.from(WithdrawListImActivity.this);
		View view = inflater.inflate(R.layout.dialog_delete, null);

		TextView dialogtitle = (TextView) view.findViewById(R.id.dialogtitle);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);
		dialogtitle.setText("确定删除该卡片，此操作不可逆！");

		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deletecarddialog.dismiss();

				unBindCard();
			}

		});

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deletecarddialog.dismiss();
			}

		});

		deletecarddialog.setContentView(view);
		deletecarddialog.show();
	}
}
