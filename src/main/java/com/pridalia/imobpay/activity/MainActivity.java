/*
 * Runs the home screen of a payment app: a header showing the user, two balance panels and a grid
 * of shortcut menus that open other activities. onCreate finds the views and builds a default
 * six-entry menu list; when a user is logged in, it rebuilds that list from comma-separated names
 * stored in preferences per phone, and the back-key exit writes the editable part back. Server
 * calls (balance inquiry, withdraw check, logout) go through the inherited doRequest, and their
 * callbacks record an actiontype that doAfterRequestSuccess switches on and then resets. menulist
 * is the list given to the grid adapter; onActivityResult and the long-press delete handler, with
 * its state in delpositon and iv_del, edit it in place and then call notifyDataSetChanged.
 */
package com.pridalia.imobpay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.adapter.MainMenusAdapter;
import com.pridalia.imobpay.barcode.core.CaptureActivity;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.Alipay;
import com.pridalia.imobpay.convenience.BKRecharge;
import com.pridalia.imobpay.convenience.GYRecharge;
import com.pridalia.imobpay.convenience.GameAccountRecharge;
import com.pridalia.imobpay.convenience.JDRecharge;
import com.pridalia.imobpay.convenience.NO1Recharge;
import com.pridalia.imobpay.convenience.NewCreditCardList;
import com.pridalia.imobpay.convenience.NewTransferCardList;
import com.pridalia.imobpay.convenience.SDRecharge;
import com.pridalia.imobpay.convenience.SJTCRecharge;
import com.pridalia.imobpay.convenience.SUNINGRecharge;
import com.pridalia.imobpay.convenience.ShopCardRecharge;
import com.pridalia.imobpay.convenience.Swiper;
import com.pridalia.imobpay.convenience.WMRecharge;
import com.pridalia.imobpay.convenience.YMXRecharge;
import com.pridalia.imobpay.convenience.convpay.AlipayRecharge2;
import com.pridalia.imobpay.convenience.convpay.FlowRecharge2;
import com.pridalia.imobpay.convenience.convpay.MobileRecharge2;
import com.pridalia.imobpay.convenience.convpay.QcoinRecharge2;
import com.pridalia.imobpay.convenience.convpay.RefuelRecharge2;
import com.pridalia.imobpay.convenience.lottery.Lottery_Scene_HomePage;
import com.pridalia.imobpay.convenience.publicservice.PubServiceType;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_HomePage;
import com.pridalia.imobpay.dialog.DevelopingDialog;
import com.pridalia.imobpay.salesofgoods.StoreHomeActivity;
import com.pridalia.imobpay.setting.Setting;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.BMIncomeAndExpenditureDetails2;
import com.pridalia.imobpay.usercenter.Login;
import com.pridalia.imobpay.usercenter.UserCenterActivity;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;
import com.pridalia.imobpay.view.CircularImage;

import java.text.MessageFormat;
import java.util.LinkedList;

/**
 * 应用程序主界面
 * 
 * 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * The _a panels are shown while the balance is hidden and start a balance inquiry when tapped.
	 * The _b panels show the amounts and swap back to _a when tapped. Both pairs are switched
	 * together, in doAfterRequestSuccess and in onClick.
	 */
	private LinearLayout main_mid_left_a;
	private LinearLayout main_mid_left_b;
	private LinearLayout main_mid_right_a;
	private LinearLayout main_mid_right_b;
	private LinearLayout toplayout;
	private TextView main_tv_user;
	private ImageView iv_glow;
	private ImageView iv_ico_v;
	private TextView main_tv_phone;
	private TextView main_tv_myzichan;
	private TextView main_tv_ketixian;
	private CircularImage ci;
	private ImageView iv_setting;
	private ImageView iv_2wm;
	private GridView menus;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
	 * 0, the first press only warns.
	 */
	private long exitTime = 0;

	LinkedList<MenuInfo> allMenulist = new LinkedList<MenuInfo>();
	/**
	 * Grid entries in display order. Indexes 0 to 2 always hold the fixed receivables, store and
	 * convenience entries. Entries from index 3 on are the editable ones whose names are saved to
	 * preferences.
	 */
	LinkedList<MenuInfo> menulist = new LinkedList<MenuInfo>();
	private MainMenusAdapter adapter;
	AbsListView.LayoutParams menuItemParams;

	Intent intent;

	/**
	 * Tells the next doAfterRequestSuccess what to render. It is -1 when nothing is pending and is
	 * reset to -1 after every pass.
	 */
	int actiontype = -1;
	final int CARDBALANCE_SUCCESS = 11;
	/**
	 * LOGIN_SUCCESS is also the request code for the login screen, in both onClick and
	 * onActivityResult.
	 */
	final int LOGIN_SUCCESS = 12;
	final int LOGINOUT = 13;
	final int CAN_WITHDRAW = 14;
	final int CAN_NOT_WITHDRAW = 15;

	/**
	 * Decoded amounts stored by the balance callback and written to the _b panels in
	 * doAfterRequestSuccess.
	 */
	String availableAmt;
	String cashAvailableAmt;

	/**
	 * Parameter with acctType "00", created in initQtPatParams and queued with every balance
	 * inquiry.
	 */
	Param pridaliaAcctType;
	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initView must run first so the view fields exist. bindData then builds the menus, and
		// initQtPatParams creates the Param objects that the request methods use later.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		initView();
		bindData();
		initQtPatParams();
	}

	@Override
	protected void onResume()
	{
		// Runs on every return to this screen, so a login or logout done elsewhere shows here.
		// When logged out, actiontype is set to LOGINOUT before message 83 is posted, and
		// doAfterRequestSuccess reads it to restore the logged-out layout.
		if (!PridaliaAppData.getInstance(this).isLogin())
		{
			actiontype = LOGINOUT;
			handler.sendEmptyMessage(83);
			iv_ico_v.setVisibility(View.GONE);
		}
		else
		{
			// Authentication flag 0 shows a generic label built from the app name; any other value
			// shows the stored real name. Only flag 3 also shows the iv_ico_v badge.
			if (PridaliaAppData.getInstance(this).getAuthenFlag() == 0)
				main_tv_user.setText(MessageFormat.format(
						getResources().getString(R.string.imobpay_user),
						getResources().getString(R.string.app_name)));
			else
				main_tv_user.setText(PridaliaAppData.getInstance(this)
						.getRealName());
			main_tv_phone.setText(new StringBuilder().append(
					PridaliaAppData.getInstance(this).getMobileNo()).toString());
			// 认证状态为3时显示iv_ico_v
			if (PridaliaAppData.getInstance(this).getAuthenFlag() == 3)
				iv_ico_v.setVisibility(View.VISIBLE);
			else
				iv_ico_v.setVisibility(View.GONE);
			// Reloads the avatar, which is stored under a key built from the current mobile
			// number.
			setICO();
		}

		super.onResume();
	}

	/**
	 * 初始化自定义参数
	 */
	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		// pridaliaApplication is inherited. It is created here without a value, and each request
		// method sets its application name before sending.
		pridaliaAcctType = new Param("acctType", "00");
		pridaliaApplication = new Param("application");
	}

	public void initView()
	{
		ci = (CircularImage) findViewById(R.id.ci);
		menus = (GridView) findViewById(R.id.menus);

		main_mid_left_a = (LinearLayout) findViewById(R.id.main_mid_left_a);
		main_mid_left_b = (LinearLayout) findViewById(R.id.main_mid_left_b);
		main_mid_right_a = (LinearLayout) findViewById(R.id.main_mid_right_a);
		main_mid_right_b = (LinearLayout) findViewById(R.id.main_mid_right_b);
		toplayout = (LinearLayout) findViewById(R.id.toplayout);
		main_tv_user = (TextView) findViewById(R.id.main_tv_user);

		main_tv_phone = (TextView) findViewById(R.id.main_tv_phone);
		main_tv_myzichan = (TextView) findViewById(R.id.main_tv_myzichan);
		main_tv_ketixian = (TextView) findViewById(R.id.main_tv_ketixian);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_2wm = (ImageView) findViewById(R.id.iv_2wm);
		iv_glow = (ImageView) findViewById(R.id.iv_glow);
		iv_ico_v = (ImageView) findViewById(R.id.iv_ico_v);
	}

	/**
	 * 查询余额
	 */
	public void doBalanceInquiry()
	{
		// Reuses the one pridaliaApplication object by changing its value, then queues it together
		// with the acctType parameter for doRequest.
		pridaliaApplication.setValue("JFPalAcctEnquiry.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);

		this.doRequest(new onRequestSuccessListener()
		{

			public void onTradeSuccess()
			{
				// Amounts from the result pass through MoneyEncoder.decodeFormat before display.
				// The failure callbacks are empty, so the panels stay as they were.
				cashAvailableAmt = MoneyEncoder.decodeFormat(pridaliaResult
						.getCashAvailableAmt());
				availableAmt = MoneyEncoder.decodeFormat(pridaliaResult
						.getAvailableAmt());
				// 交易完成
				actiontype = CARDBALANCE_SUCCESS;
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed()
			{

			}

			@Override
			public void onOtherState()
			{

			}

			@Override
			public void onLoginAnomaly()
			{

			}

		});
	}

	private void doQueryUserCash()
	{
		// Asks the server whether the user may withdraw. The grid calls this instead of opening
		// the withdraw entry directly.
		pridaliaApplication.setValue("QueryUserCash.Req");
		pridaliaAttributeList.add(pridaliaApplication);

		this.doRequest(new onRequestSuccessListener()
		{

			public void onTradeSuccess()
			{
				actiontype = CAN_WITHDRAW;
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed()
			{
			}

			@Override
			public void onOtherState()
			{
				// Response code "00A0" is the only non-success state that still continues. Other
				// states and failures do nothing, so the withdraw screen does not open.
				if (pridaliaResult.getRespCode().equals("00A0"))
				{
					actiontype = CAN_NOT_WITHDRAW;
					handler.sendEmptyMessage(83);
				}
			}

			@Override
			public void onLoginAnomaly()
			{
			}
		});
	}

	/**
	 * 用户退出登陆
	 */
	public void doUserLoginExit()
	{
		// Replaces pridaliaApplication with a new Param instead of changing its value. Every
		// outcome, including a failed or anomalous response, ends in doExit, so the local session
		// is cleared either way.
		pridaliaApplication = new Param("application",
				"UserLoginExit.Req");
		pridaliaAttributeList.add(pridaliaApplication);

		doRequest(new onRequestSuccessListener()
		{

			@Override
			public void onTradeSuccess()
			{
				doExit();
			}

			@Override
			public void onTradeFailed()
			{
				doExit();
			}

			@Override
			public void onOtherState()
			{
				doExit();
			}

			@Override
			public void onLoginAnomaly()
			{
				doExit();
			}
		});

	}

	public void doExit()
	{
		// Clears the stored login flag, name, mobile number and phone before finishing. Any code
		// that builds a preference key from the phone must read it before this runs, as onKeyDown
		// does.
		PridaliaAppData.getInstance(MainActivity.this).setLogin(false);
		PridaliaAppData.getInstance(MainActivity.this).setRealName("");
		PridaliaAppData.getInstance(MainActivity.this).setMobileNo("");
		PridaliaAppData.getInstance(MainActivity.this).setPhone("");
		finish();
		PridaliaApplication.getInstance().exit();
	}

	@Override
	protected void doAfterRequestSuccess()
	{
		// Each case depends on actiontype having been set just before the message was posted.
		super.doAfterRequestSuccess();
		switch (actiontype)
		{
		// Balance loaded: shows the decoded amounts by swapping both _a panels for the _b panels.
		case CARDBALANCE_SUCCESS:
			LOG.showToast(this, getResources().getString(R.string.query_success));
			main_tv_myzichan.setText(availableAmt);
			main_tv_ketixian.setText(cashAvailableAmt);
			main_mid_left_a.setVisibility(View.GONE);
			main_mid_left_b.setVisibility(View.VISIBLE);
			main_mid_right_a.setVisibility(View.GONE);
			main_mid_right_b.setVisibility(View.VISIBLE);
			break;
		// Logged out: restores the _a panels and replaces the header texts and the avatar with
		// placeholders.
		case LOGINOUT:
			main_mid_left_b.setVisibility(View.GONE);
			main_mid_left_a.setVisibility(View.VISIBLE);
			main_mid_right_b.setVisibility(View.GONE);
			main_mid_right_a.setVisibility(View.VISIBLE);
			main_tv_user.setText(MessageFormat.format(
					getResources().getString(R.string.click_here_to_login), getResources().getString(R.string.app_name)));
			main_tv_phone.setText(MessageFormat.format(getResources().getString(R.string.welcome_to_imobpay), getResources().getString(R.string.app_name_en)));
			ci.setImageResource(R.drawable.head_ico);
			break;
		// Both withdraw-check outcomes open the same withdraw list screen; they differ only in
		// which callback set them.
		case CAN_WITHDRAW:
		case CAN_NOT_WITHDRAW:
			intent = new Intent(MainActivity.this, WithdrawListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Reset so that a later pass without a new action falls through to the default case.
		actiontype = -1;
	}

	/**
	 * The fixed entries and More. bindData must create them before initMenus and loadUserMenus add
	 * them, or the list would hold nulls.
	 */
	MenuInfo menuConvenience, menuReceivables, menuSalesofgoods, menuMore;

	public void bindData()
	{

		ci.setImageResource(R.drawable.head_ico);
		main_mid_left_a.setOnClickListener(this);
		main_mid_left_b.setOnClickListener(this);
		main_mid_right_a.setOnClickListener(this);
		main_mid_right_b.setOnClickListener(this);
		toplayout.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_2wm.setVisibility(View.GONE);
		iv_glow.setOnClickListener(this);

		// 开发中对话框
		dialog = new DevelopingDialog(this, R.style.mydialog);
		dialog.setCancelable(true);

		menuReceivables = new MenuInfo(R.drawable.mainmenu_receivables,
				0, R.drawable.menubg_receivables,
				getResources().getString(R.string.face_of_receivables),MainFragmentActivity.class);

		menuSalesofgoods = new MenuInfo(R.drawable.mainmenu_salesofgoods,
				 0, R.drawable.menubg_salesofgoods,
				"手机商城",
				StoreHomeActivity.class);

		menuConvenience = new MenuInfo(R.drawable.mainmenu_convenience,
				0, R.drawable.menubg_convenience,
				getResources().getString(R.string.convenience_services),MainFragmentActivity.class);

		menuMore = new MenuInfo(R.drawable.mainmenu_more,
				R.drawable.menubg_more, getResources().getString(R.string.more),
				MoreMenusActivity.class);

		// initMenus sets up the default six entries and the adapter. loadUserMenus then replaces
		// them from preferences only when a user is logged in, so a logged-out start keeps the
		// defaults.
		initMenus();
		loadUserMenus();
	}

	/**
	 * Scratch values shared by loadUserMenus, the grid click handler and onKeyDown. menuname holds
	 * the comma-joined names of the editable entries.
	 */
	String[] menunames;
	String menuname = "";

	public void loadUserMenus()
	{
		// Does nothing when logged out. It only rebuilds menulist, so callers refresh the adapter
		// afterwards, as onActivityResult does.
		if (PridaliaAppData.getInstance(this).isLogin())
		{
			menulist.clear();
			menulist.add(menuReceivables);
			menulist.add(menuSalesofgoods);
			menulist.add(menuConvenience);

			menuname = null;
			// The key is "menulist_" plus the phone. The default joins the transaction details,
			// withdraw and more texts with commas, which yields the same six entries as initMenus.
			menuname = PreferenceUtil.getInstance(MainActivity.this).getString(
					"menulist_"+ PridaliaAppData.getInstance(MainActivity.this).getPhone(),
					new StringBuilder().append(
							getResources().getString(
									R.string.transaction_details))
							.append(",")
							.append(getResources().getString(
									R.string.withdraw))
							.append(",")
							.append(getResources().getString(R.string.more))
							.toString());

			LOG.showLog("menuname = " + menuname);
			// split never returns null. A stored empty string gives one empty name, which matches
			// no branch and leaves only the three fixed entries.
			menunames = menuname.split(",");

			if (menunames != null && menunames.length > 0)
			{
				// Each name is compared with the resource strings in order, and the first match
				// appends its entry. Unknown names are skipped, and a repeated name adds its entry
				// again. Example: the texts of transaction_details, lottery_ticket and more give
				// the three fixed entries followed by details, lottery and menuMore, six in all.
				for (int i = 0; i < menunames.length; i++)
				{
					if (getResources().getString(R.string.transaction_details)
							.equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.mainmenu_details,
								R.drawable.moremenu_details,
								R.drawable.menubg_detail,
								getResources().getString(
										R.string.transaction_details),
								BMIncomeAndExpenditureDetails2.class));
					}
					else if (getResources().getString(R.string.withdraw).equals(
							menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.mainmenu_withdraw,
								R.drawable.moremenu_withdraw,
								R.drawable.menubg_withdraw, getResources()
										.getString(R.string.withdraw),
								WithdrawListActivity.class));
					}
					else if (getResources().getString(R.string.balance_inquiry)
							.equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.mainmenu_balance,
								R.drawable.moremenu_balance,
								R.drawable.menubg_cardbalance, getResources()
										.getString(R.string.balance_inquiry),
								Swiper.class));
					}
					else if (getResources()
							.getString(R.string.credit_card_payments).equals(
									menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.mainmenu_creditcard,
								R.drawable.moremenu_creditcard,
								R.drawable.menubg_creditcard,
								getResources().getString(
										R.string.credit_card_payments),
								NewCreditCardList.class));
					}
					else if (getResources().getString(R.string.mobile_recharge)
							.equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.mainmenu_mobilerechargee,
								R.drawable.moremenu_phone,
								R.drawable.menubg_mobilerecharge,
								getResources().getString(
										R.string.mobile_recharge),
								MobileRecharge2.class));
					}
					else if (getResources()
							.getString(R.string.transfer_remittance).equals(
									menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.mainmenu_transfer,
								R.drawable.moremenu_transfer,
								R.drawable.menubg_transfer, getResources()
										.getString(
												R.string.transfer_remittance),
								NewTransferCardList.class));
					}
					else if (getResources().getString(
							R.string.q_currency_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.mainmenu_qbi,
								R.drawable.moremenu_qbi,
								R.drawable.menubg_qcurrency, getResources()
										.getString(
												R.string.q_currency_recharge),
								QcoinRecharge2.class));
					}
					else if (getResources().getString(
							R.string.jd_currency_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.main_menu_jd_recharge,
								R.drawable.main_menu_more_jd_recharge,
								R.drawable.menubg_jdcurrency,
								getResources().getString(
										R.string.jd_currency_recharge),
								JDRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_no1_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_yihaodian,
								R.drawable.more_yihaodian,
								R.drawable.menubg_yhd, getResources()
										.getString(
												R.string.title_no1_recharge),
								NO1Recharge.class));
					}
					else if (getResources()
							.getString(R.string.title_ymx_recharge).equals(
									menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_amazon,
								R.drawable.more_amazon,
								R.drawable.menubg_amazon, getResources()
										.getString(
												R.string.title_ymx_recharge),
								YMXRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_suning_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_suning,
								R.drawable.more_suning,
								R.drawable.menubg_suning, getResources()
										.getString(
												R.string.title_suning_recharge),
								SUNINGRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_sd_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_shengda,
								R.drawable.more_shengda,
								R.drawable.menubg_shengda, getResources()
										.getString(R.string.title_sd_recharge),
								SDRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_bk_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_boke,
								R.drawable.more_boke, R.drawable.menubg_boke,
								getResources().getString(
										R.string.title_bk_recharge),
								BKRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_sjtc_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_shiji,
								R.drawable.more_shiji, R.drawable.menubg_shiji,
								getResources().getString(
										R.string.title_sjtc_recharge),
								SJTCRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_gy_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_guangyu,
								R.drawable.more_guangyu, R.drawable.menubg_guangyu,
								getResources().getString(
										R.string.title_gy_recharge),
								GYRecharge.class));
					}
					
					else if (getResources().getString(
							R.string.title_wm_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_wanmei,
								R.drawable.more_wanmei, R.drawable.menubg_wanmei,
								getResources().getString(
										R.string.title_wm_recharge),
								WMRecharge.class));
					}
					else if (getResources().getString(
							R.string.title_refuel_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.index_refuel,
								R.drawable.more_refuel, R.drawable.menubg_refuel,
								getResources().getString(
										R.string.title_refuel_recharge),
								RefuelRecharge2.class));
					}
					
					else if (getResources().getString(
							R.string.title_redenvelope).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.main_menu_redenvelope,
								R.drawable.redenvelope_22, R.drawable.menubg_redenvelope,
								getResources().getString(
										R.string.title_redenvelope),
								RedEnvelope_Scene_HomePage.class));
					}
					else if (getResources().getString(R.string.lottery_ticket)
							.equals(menunames[i]))
					{
						menulist.add(new MenuInfo(R.drawable.mainmenu_lottery,
								R.drawable.moremenu_lottery,
								R.drawable.menubg_lotteryticket,
								getResources()
										.getString(R.string.lottery_ticket),
								Lottery_Scene_HomePage.class));
					}
					else if (getResources().getString(
							R.string.title_alipay_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.index_alipay,
								R.drawable.more_alipay,
								R.drawable.menubg_alipayl,
								getResources().getString(
										R.string.title_alipay_recharge),
								Alipay.class));
					}
					else if (getResources().getString(
							R.string.pubicservice_title).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.index_common,
								R.drawable.more_common,R.drawable.menubg_pubrecharge,
								getResources().getString(
										R.string.pubicservice_title),
								PubServiceType.class));
					}
					else if (getResources().getString(R.string.flow_recharge)
							.equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.index_surfing,
								R.drawable.more_surfing,
								R.drawable.menubg_flow, getResources()
										.getString(R.string.title_flow_recharge),
								FlowRecharge2.class));
					}
					else if (getResources().getString(
							R.string.title_alipay_recharge).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.index_alipay,
								R.drawable.more_alipay,
								R.drawable.menubg_alipayl,
								getResources().getString(
										R.string.title_alipay_recharge),
								AlipayRecharge2.class));
					}
					else if (getResources().getString(
							R.string.shopcard_title).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.index_shopping,
								R.drawable.more_shopping,
								R.drawable.menubg_shopcardrecharge,
								getResources().getString(
										R.string.shopcard_title),
								ShopCardRecharge.class));
					}
					else if (getResources().getString(
							R.string.gameaccount_title).equals(menunames[i]))
					{
						menulist.add(new MenuInfo(
								R.drawable.index_shengda,
								R.drawable.more_shengda,
								R.drawable.menubg_gameaccountrecharge,
								getResources().getString(
										R.string.gameaccount_title),
								GameAccountRecharge.class));
					}
					else if (getResources().getString(R.string.more).equals(
							menunames[i]))
					{
						// The shared menuMore instance is added rather than a new entry, because
						// the long-press handler compares against that reference.
						menulist.add(menuMore);
					}
				}
			}
		}
	}

	public void initMenus()
	{

		// Default list of six entries, used before login and whenever no user is logged in.
		menulist.clear();
		menulist.add(menuReceivables);
		menulist.add(menuSalesofgoods);
		menulist.add(menuConvenience);
		menulist.add(new MenuInfo(R.drawable.mainmenu_details,
				R.drawable.moremenu_details, R.drawable.menubg_detail,
				getResources().getString(R.string.transaction_details),
				BMIncomeAndExpenditureDetails2.class));
		menulist.add(new MenuInfo(R.drawable.mainmenu_withdraw,
				R.drawable.moremenu_withdraw, R.drawable.menubg_withdraw,
				getResources().getString(R.string.withdraw),
				WithdrawListActivity.class));
		menulist.add(menuMore);

		adapter = new MainMenusAdapter(this, menulist);
		menus.setAdapter(adapter);
		menus.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除选中背景色

		menus.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// While logged out, a click only shows a toast.
				if (PridaliaAppData.getInstance(MainActivity.this).isLogin())
				{
					// Any click first dismisses a delete icon left by a long press.
					if (iv_del != null)
					{
						iv_del.setVisibility(ImageView.GONE);
						delpositon = -1;
						iv_del = null;
					}
					// The withdraw entry is matched by its label and goes through the server check
					// in doQueryUserCash.
					if (getResources().getString(R.string.withdraw).equals(
							menulist.get(arg2).getLinkname()))
					{
						doQueryUserCash();
					}
					else
					{
						intent = null;
						intent = new Intent(MainActivity.this,
								menulist.get(arg2).getLink());
						// Positions 0 and 2 are always the receivables and convenience entries,
						// which both open MainFragmentActivity; showType 1 or 3 tells the two
						// apart.
						if (arg2 == 0)
						{
							intent.putExtra("showType", 1);
						}
						else if (arg2 == 2)
						{
							intent.putExtra("showType", 3);
						}
						// The balance entry is recognised by a literal label rather than a
						// resource string, and receives ActionType "balance".
						if ("余额查询".equals(menulist.get(arg2).getLinkname()))
						{
							intent.putExtra("ActionType", "balance");
						}
						// The last entry, normally More, receives the comma-joined names of the
						// entries from index 3 on. Example: with six entries, the names at 3, 4
						// and 5 are joined and the trailing comma is dropped.
						if (arg2 == menulist.size() - 1)
						{
							menuname = "";
							for (int i = 3; i < menulist.size(); i++)
							{
								menuname += menulist.get(i).getLinkname()
										+ ",";
							}
							if (menuname != null && menuname.length() > 0)
							{
								menuname = menuname.substring(0,
										menuname.length() - 1);
								intent.putExtra("menuname", menuname);
							}

							// Only More is started for a result, with its position as the request
							// code. onActivityResult uses that code as the insert or replace
							// index.
							if (getResources().getString(R.string.more)
									.equals(menulist.get(arg2).getLinkname()))
							{
								startActivityForResult(intent, arg2);
							}
							else
							{
								startActivity(intent);
							}
						}
						else
							startActivity(intent);
					}
				}
				else
				{
					LOG.showToast(MainActivity.this, getResources()
							.getString(R.string.please_login_first));
				}
			}
		});

		menus.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				// A long press marks an editable entry for deletion. The fixed entries 0 to 2 and
				// the menuMore instance can never be marked.
				if (PridaliaAppData.getInstance(MainActivity.this).isLogin())
				{
					if (iv_del != null && iv_del.getVisibility() == View.VISIBLE)
						iv_del.setVisibility(ImageView.GONE);
					if (arg2 > 2
							&& menulist.get(arg2) != MainActivity.this.menuMore)
					{
						// A second long press on the same entry hides its icon and clears the
						// mark. Any other entry gets the icon and becomes the pending position.
						if (delpositon == arg2)
						{
							if (iv_del != null)
							{
								iv_del.setVisibility(ImageView.GONE);
								delpositon = -1;
								iv_del = null;
							}
							else
							{
								iv_del = (ImageView) arg1
										.findViewById(R.id.menu_iv_del);
								iv_del.setVisibility(ImageView.VISIBLE);
								delpositon = arg2;
							}
						}
						else
						{
							iv_del = (ImageView) arg1
									.findViewById(R.id.menu_iv_del);
							iv_del.setVisibility(ImageView.VISIBLE);
							delpositon = arg2;
						}
						// The listener sits on the icon inside the pressed item view; when tapped,
						// it deletes whatever position delpositon then holds.
						if (iv_del != null)
							iv_del.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									iv_del.setVisibility(ImageView.GONE);
									// After removal, More is re-added if it is missing, because a
									// replace result from the More screen can remove it.
									// delpositon is reset so a stale index is not reused.
									menulist.remove(delpositon);
									if (!menulist.contains(menuMore))
										menulist.add(menuMore);
									delpositon = -1;
									adapter.notifyDataSetChanged(); // 刷新ListView中显示的内容
								}
							});
					}
				}
				else
				{
					LOG.showToast(MainActivity.this, getResources().getString(
							R.string.please_login_first));
				}
				// Returning true consumes the long press, so the click handler does not also run.
				return true;
			}
		});
	}

	public void setICO()
	{
		// The avatar URI is stored under "ICO_" plus the mobile number. An empty value falls back
		// to the bundled head image.
		icoUrl = PreferenceUtil.getInstance(MainActivity.this).getString(
				"ICO_"+PridaliaAppData.getInstance(MainActivity.this).getMobileNo(), "");

		if (icoUrl.length() == 0)
			ci.setImageResource(R.drawable.head_ico);
		else
		{
			LOG.showLog("icoUrl = " + icoUrl);
			ci.setImageURI(Uri.parse(icoUrl));
		}
	}

	String icoUrl = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Login result: the avatar and the menus depend on the newly logged-in user, so both are
		// reloaded and the grid is refreshed.
		if (requestCode == LOGIN_SUCCESS)
		{
			if (resultCode == RESULT_OK)
			{
				setICO();
				loadUserMenus();
				adapter.notifyDataSetChanged(); // 刷新ListView中显示的内容
			}
		}
		else if (data != null)
		{
			// Results from the More screen carry the chosen MenuInfo under "item", and the request
			// code is More's position when that screen opened. The duplicate checks rely on
			// MenuInfo equality. Other codes only refresh the grid.
			MenuInfo item = ((MenuInfo) (data.getExtras().get("item")));
			switch (requestCode)
			{

			// Code 3: More sat right after the fixed entries, so the item is inserted at 3 and
			// More moves to 4.
			case 3:
				menulist.add(requestCode, item);
				break;
			// Code 4: the item is inserted at 4 unless it is already listed, which pushes More to
			// 5.
			case 4:
				if (!menulist.contains(item))
					menulist.add(requestCode, item);
				else
				{
					LOG.showToast(MainActivity.this, "已经有要替换的菜单");
				}
				break;
			// Code 5: the entry at 5, More's slot, is replaced by the item, so More leaves the
			// grid until a delete re-adds it.
			case 5:
				if (!menulist.contains(item))
				{
					menulist.remove(requestCode);
					menulist.add(requestCode, item);

				}
				else
				{
					LOG.showToast(MainActivity.this, "已经有要替换的菜单");
				}
				break;
			}
			adapter.notifyDataSetChanged(); // 刷新ListView中显示的内容
		}

		return;

	}

	/**
	 * Position and icon view of the entry marked by a long press, or -1 and null when no entry is
	 * marked.
	 */
	int delpositon = -1;
	ImageView iv_del;

	public boolean checkIsFirstLogin()
	{

		// Delegates to PreferenceUtil with a key of "MainActivity" plus the phone, so the answer
		// is kept per user.
		return PreferenceUtil.checkIsFirstLogin(MainActivity.this,
				"MainActivity"+PridaliaAppData.getInstance(MainActivity.this).getPhone());
	}

	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.iv_setting:
			startActivity(new Intent(MainActivity.this, Setting.class));
			break;
		case R.id.iv_2wm:
			startActivity(new Intent(MainActivity.this, CaptureActivity.class));
			break;
		// The header opens the user centre when logged in. Otherwise it opens the login screen
		// with LOGIN_SUCCESS as the request code, so onActivityResult can reload the avatar and
		// menus.
		case R.id.toplayout:
		case R.id.iv_glow:
			if (PridaliaAppData.getInstance(MainActivity.this).isLogin())
			{
				intent = new Intent(MainActivity.this, UserCenterActivity.class);
				startActivity(intent);
			}
			else
			{
				intent = new Intent(MainActivity.this, Login.class);
				startActivityForResult(intent, LOGIN_SUCCESS);
			}
			break;
		// Tapping an _a panel queries the balance, which swaps in the _b panels on success.
		// Tapping a _b panel hides the amounts again locally, without a request.
		case R.id.main_mid_left_a:
		case R.id.main_mid_right_a:
			if (PridaliaAppData.getInstance(MainActivity.this).isLogin())
			{
				doBalanceInquiry();
			}
			else
			{
				LOG.showToast(MainActivity.this, getResources().getString(
						R.string.please_login_first));
			}
			break;
		case R.id.main_mid_left_b:
		case R.id.main_mid_right_b:
			main_mid_left_b.setVisibility(View.GONE);
			main_mid_left_a.setVisibility(View.VISIBLE);
			main_mid_right_b.setVisibility(View.GONE);
			main_mid_right_a.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Exiting needs two back presses within 2000 ms. Example: a press at 10000 ms warns and
		// stores 10000; a press at 11500 (a gap of 1500) exits, while one at 12500 (a gap of 2500)
		// warns again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				LOG.showToast(MainActivity.this,
						getResources().getString(R.string.press_again));
				exitTime = System.currentTimeMillis();
			}
			else
			{
				// The editable entries from index 3 on are saved before doExit, because doExit
				// clears the phone that forms the preference key. With only the three fixed
				// entries, the joined string stays empty and the previously saved list is kept.
				menuname = "";
				for (int i = 3; i < menulist.size(); i++)
				{
					menuname += menulist.get(i).getLinkname() + ",";
				}
				if (menuname != null && menuname.length() > 0)
				{
					menuname = menuname.substring(0, menuname.length() - 1);
					PreferenceUtil.getInstance(MainActivity.this).saveString(
							"menulist_"+PridaliaAppData.getInstance(MainActivity.this).getPhone(),
							menuname);
				}
				doExit();
			}
			// The back key is always consumed here; other keys go to the parent.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
