/*
 * Shows the menu entries that are not already on the main screen and returns the one the user
 * taps. onCreate reads a comma-joined list of menu titles and a result code from the launching
 * Intent. initView then finds the ListView. bindData builds every MenuInfo, fills menulist,
 * removes the entries whose title matches a passed name, and binds the list to
 * MainMenusMoreAdapter. A tap on the lottery entry shows a DevelopingDialog; a tap on any other
 * entry puts the chosen MenuInfo into a result Intent under "item", sets nexttype as the result
 * code and finishes the page.
 */
package com.pridalia.imobpay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.adapter.MainMenusMoreAdapter;
import com.pridalia.imobpay.bean.MenuInfo;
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
import com.pridalia.imobpay.usercenter.BMIncomeAndExpenditureDetails2;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;

import java.util.LinkedList;

/**
 * 功能描述：更多功能页面
 */
public class MoreMenusActivity extends BaseActivity {

	ListView moremenus;// 更多菜单展示

	/**
	 * Built on menulist in bindData, so the rows it shows follow that list's order.
	 */
	MainMenusMoreAdapter adapter;// 菜单列表适配器

	/**
	 * These are the entries actually shown. Click positions index straight into this list, so it
	 * has to stay in step with what the adapter displays.
	 */
	LinkedList<MenuInfo> menulist = new LinkedList<MenuInfo>();// 显示菜单列表

	LinkedList<MenuInfo> allMenulist = new LinkedList<MenuInfo>();// 所有菜单列表

	/**
	 * Replaced in onCreate by the caller's comma-separated titles. An entry is hidden only when
	 * one of these titles equals its string resource exactly.
	 */
	String menuname = "";// 已经存在的主界面菜单

	/**
	 * Built from menuname in onCreate and split again in bindData before the removal loop.
	 */
	String[] menunames;// 已经存在的主界面菜单数组

	/**
	 * Passed back as the resultCode of setResult. It is 1 when the Intent carries no nexttype
	 * extra.
	 */
	int nexttype;// 返回给主界面的结果码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_more);
		// The caller has to supply this extra, because split is called on the result with no null
		// check.
		menuname = getIntent().getStringExtra("menuname");
		// For example, "A,B" gives two names. A string without commas gives a one-element array
		// holding the whole string.
		menunames = menuname.split(",");
		nexttype = getIntent().getIntExtra("nexttype", 1);
		// initView must run first, because bindData sets the adapter and click listener on the
		// ListView that initView looks up.
		initView();
		bindData();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.more));
		// The layout set in onCreate must hold a ListView with id menus, or bindData fails when it
		// calls setAdapter.
		moremenus = (ListView) findViewById(R.id.menus);

	}
	
	/**
	 * Created in bindData and shown only when the lottery entry is tapped.
	 */
	Dialog dialog;

	/**
	 * 绑定显示数据
	 */
	public void bindData() {
		// Built before the list so the click handler always has a dialog to show.
		// setCancelable(true) lets the back key dismiss it.
		dialog = new DevelopingDialog(this, R.style.mydialog);
		dialog.setCancelable(true);
		// 交易明细
		menuDetails = new MenuInfo(R.drawable.mainmenu_details,
				R.drawable.moremenu_details, R.drawable.menubg_detail,
				getResources().getString(R.string.transaction_details),
				BMIncomeAndExpenditureDetails2.class);
		// 提现
		menuWithdraw = new MenuInfo(R.drawable.mainmenu_withdraw,
				R.drawable.moremenu_withdraw, R.drawable.menubg_withdraw,
				getResources().getString(R.string.withdraw),
				WithdrawListActivity.class);
		// 余额查询
		menuBalance = new MenuInfo(R.drawable.mainmenu_balance,
				R.drawable.moremenu_balance, R.drawable.menubg_cardbalance,
				getResources().getString(R.string.balance_inquiry),
				Swiper.class);
		// 信用卡直付
		menuCreditcard = new MenuInfo(R.drawable.mainmenu_creditcard,
				R.drawable.moremenu_creditcard, R.drawable.menubg_creditcard,
				getResources().getString(R.string.credit_card_payments),
				NewCreditCardList.class);
		// 手机充值
		menuMobilerechargee = new MenuInfo(R.drawable.mainmenu_mobilerechargee,
				R.drawable.moremenu_phone, R.drawable.menubg_mobilerecharge,
				getResources().getString(R.string.mobile_recharge),
				MobileRecharge2.class);
		// 转账汇款
		menuTransfer = new MenuInfo(R.drawable.mainmenu_transfer,
				R.drawable.moremenu_transfer, R.drawable.menubg_transfer,
				getResources().getString(R.string.transfer_remittance),
				NewTransferCardList.class);
		// Q币充值
		menuQcoin = new MenuInfo(R.drawable.mainmenu_qbi,
				R.drawable.moremenu_qbi, R.drawable.menubg_qcurrency,
				getResources().getString(R.string.q_currency_recharge),
				QcoinRecharge2.class);
		// 京东充值
		menuJd = new MenuInfo(R.drawable.main_menu_jd_recharge,
				R.drawable.main_menu_more_jd_recharge,
				R.drawable.menubg_jdcurrency,
				getResources().getString(R.string.jd_currency_recharge),
				JDRecharge.class);
		// 1号店
		menuYhd = new MenuInfo(R.drawable.index_yihaodian,
				R.drawable.more_yihaodian, R.drawable.menubg_yhd,
				getResources().getString(R.string.title_no1_recharge),
				NO1Recharge.class);
		// 亚马逊
		menuAmazon = new MenuInfo(R.drawable.index_amazon,
				R.drawable.more_amazon, R.drawable.menubg_amazon,
				getResources().getString(R.string.title_ymx_recharge),
				YMXRecharge.class);
		// 苏宁
		menuSuning = new MenuInfo(R.drawable.index_suning,
				R.drawable.more_suning, R.drawable.menubg_suning,
				getResources().getString(R.string.title_suning_recharge),
				SUNINGRecharge.class);

		// 盛大
		menuShengda = new MenuInfo(R.drawable.index_shengda,
				R.drawable.more_shengda, R.drawable.menubg_shengda,
				getResources().getString(R.string.title_sd_recharge),
				SDRecharge.class);
		// 搏客网
		menuBoke = new MenuInfo(R.drawable.index_boke, R.drawable.more_boke,
				R.drawable.menubg_boke,
				getResources().getString(R.string.title_bk_recharge),
				BKRecharge.class);
		// 世纪天成
		menuShiji = new MenuInfo(R.drawable.index_shiji,
				R.drawable.more_shiji, R.drawable.menubg_shiji,
				getResources().getString(R.string.title_sjtc_recharge),
				SJTCRecharge.class);
		// 光宇
		menuGuangyu = new MenuInfo(R.drawable.index_guangyu,
				R.drawable.more_guangyu, R.drawable.menubg_guangyu,
				getResources().getString(R.string.title_gy_recharge),
				GYRecharge.class);

		// 完美
		menuWanmei = new MenuInfo(R.drawable.index_wanmei,
				R.drawable.more_wanmei, R.drawable.menubg_wanmei,
				getResources().getString(R.string.title_wm_recharge),
				WMRecharge.class);

		// 加油卡充值
		menuRefuel = new MenuInfo(R.drawable.index_refuel, R.drawable.more_refuel,
				R.drawable.menubg_refuel, getResources().getString(
						R.string.title_refuel_recharge), RefuelRecharge2.class);
		
		//红包
		menuRedEnvelope = new MenuInfo(R.drawable.main_menu_redenvelope, R.drawable.redenvelope_22, R.drawable.menubg_redenvelope, getResources().getString(
				R.string.title_redenvelope), RedEnvelope_Scene_HomePage.class);
		
		//支付宝
		menuAlipay = new MenuInfo(R.drawable.index_alipay,
				R.drawable.more_alipay, R.drawable.menubg_alipayl,
				getResources().getString(R.string.title_alipay_recharge),
				AlipayRecharge2.class);
		
		// 流量
		menuFlow = new MenuInfo(R.drawable.index_surfing,
				R.drawable.more_surfing, R.drawable.menubg_flow,
				getResources().getString(
						R.string.title_flow_recharge), FlowRecharge2.class);
		
		//公共事业费
		menuCommon = new MenuInfo(R.drawable.index_common,
				R.drawable.more_common, R.drawable.menubg_pubrecharge,
				getResources().getString(
						R.string.pubicservice_title), PubServiceType.class);

		// 彩票
		menuLottery = new MenuInfo(R.drawable.mainmenu_lottery,
				R.drawable.moremenu_lottery, R.drawable.menubg_lotteryticket,
				getResources().getString(R.string.lottery_ticket),
				Lottery_Scene_HomePage.class);
		//购物卡充值
		menuShopcard = new MenuInfo(R.drawable.index_shopping, R.drawable.more_shopping, 
				R.drawable.menubg_shopcardrecharge, getResources().getString(R.string.shopcard_title), ShopCardRecharge.class);
		
		//游戏点卡充值
		menuGameAccount = new MenuInfo(R.drawable.index_shengda,
				R.drawable.more_shengda, R.drawable.menubg_gameaccountrecharge,
				getResources().getString(R.string.gameaccount_title),
				GameAccountRecharge.class);
		

		// The order of these adds is the display order. Twenty-four entries go in here, before any
		// removal.
		menulist.add(menuDetails);
		menulist.add(menuWithdraw);
		menulist.add(menuBalance);
		menulist.add(menuCreditcard);
		menulist.add(menuTransfer);
		menulist.add(menuMobilerechargee);
		
		menulist.add(menuFlow);
		menulist.add(menuCommon);
		
		menulist.add(menuRedEnvelope);
		
		menulist.add(menuLottery);
		menulist.add(menuQcoin);
		
		menulist.add(menuAlipay);
		menulist.add(menuShopcard);
		menulist.add(menuGameAccount);
		menulist.add(menuRefuel);
		menulist.add(menuJd);
		menulist.add(menuYhd);
		menulist.add(menuAmazon);
		menulist.add(menuSuning);
		menulist.add(menuShengda);
		menulist.add(menuBoke);
		menulist.add(menuShiji);
		menulist.add(menuGuangyu);
		menulist.add(menuWanmei);

		// 去掉主界面上已经存在的菜单
		menunames = menuname.split(",");
		// Each passed name is compared with the titles in turn, and at most one branch fires per
		// name. remove(Object) leaves the list unchanged when no equal entry remains, so a
		// repeated name does nothing the second time. A name that matches no branch has no effect,
		// and entries without a branch here are never removed.
		if (menunames != null && menunames.length > 0) {
			for (int i = 0; i < menunames.length; i++) {
				// Example: if menuname holds the transaction_details title and the withdraw title
				// joined by a comma, the first two branches fire once each. That leaves 22
				// entries, starting with balance inquiry.
				if (getResources().getString(R.string.transaction_details)
						.equals(menunames[i])) {
					menulist.remove(menuDetails);
				} else if (getResources().getString(R.string.withdraw).equals(
						menunames[i])) {
					menulist.remove(menuWithdraw);
				} else if (getResources().getString(R.string.balance_inquiry)
						.equals(menunames[i])) {
					menulist.remove(menuBalance);
				} else if (getResources()
						.getString(R.string.credit_card_payments).equals(
								menunames[i])) {
					menulist.remove(menuCreditcard);
				} else if (getResources().getString(R.string.mobile_recharge)
						.equals(menunames[i])) {
					menulist.remove(menuMobilerechargee);
				} else if (getResources()
						.getString(R.string.transfer_remittance).equals(
								menunames[i])) {
					menulist.remove(menuTransfer);
				} else if (getResources().getString(R.string.q_currency_recharge)
						.equals(menunames[i])) {
					menulist.remove(menuQcoin);
				} else if (getResources().getString(R.string.lottery_ticket)
						.equals(menunames[i])) {
					menulist.remove(menuLottery);
				} else if (getResources().getString(
						R.string.jd_currency_recharge).equals(menunames[i])) {
					menulist.remove(menuJd);
				} else if (getResources().getString(
						R.string.refuel_currency_recharge).equals(menunames[i])) {
					menulist.remove(menuRefuel);
				} else if (getResources().getString(R.string.redenvelope)
						.equals(menunames[i])) {
					menulist.remove(menuRedEnvelope);
				} else if (getResources().getString(R.string.title_flow_recharge)
						.equals(menunames[i])) {
					menulist.remove(menuFlow);
				}  else if (getResources().getString(R.string.pubicservice_title)
						.equals(menunames[i])) {
					menulist.remove(menuCommon);
				}  else if (getResources().getString(R.string.title_alipay_recharge)
						.equals(menunames[i])) {
					menulist.remove(menuAlipay);
				}  else if (getResources().getString(R.string.shopcard_title)
						.equals(menunames[i])) {
					menulist.remove(menuShopcard);
				}else if (getResources().getString(R.string.gameaccount_title)
						.equals(menunames[i])) {
					menulist.remove(menuGameAccount);
				}
			}
		}

		// Binding happens only after the removal loop, so the adapter never shows hidden entries.
		adapter = new MainMenusMoreAdapter(this, menulist);
		moremenus.setAdapter(adapter);
		// The listener closes over menulist and dialog, so both have to be set before any row can
		// be tapped.
		moremenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// arg2 is the tapped row position, used directly as an index into menulist. The
				// lottery entry is recognized by comparing its link name with the lottery title
				// string. Tapping it only opens the DevelopingDialog; nothing is returned and the
				// page stays open.
				if(getResources().getString(R.string.lottery_ticket)
						.equals(menulist.get(arg2).getLinkname())){
					dialog.show();
				}else{
					// The Intent is addressed to MainActivity, but setResult only attaches it to
					// the result delivered to whichever activity started this page.
					Intent intent = new Intent(MoreMenusActivity.this,
							MainActivity.class);
					// The entry is read before remove(arg2), so the extra holds the tapped entry
					// and not the one that moves into its position.
					intent.putExtra("item", menulist.get(arg2));
					menulist.remove(arg2);
					// The launcher receives nexttype as the result code and this Intent as its
					// data. finish then hands control back to it.
					setResult(nexttype, intent);
					finish();
				}
				
								
			}
		});

	}


 
	/**
	 * Assigned once in bindData, each with three drawable resources, a title string and the
	 * activity class to open. The removal loop and the click handler work on these same instances.
	 */
	MenuInfo menuDetails;//交易明细
	MenuInfo menuBalance;//余额查询
	MenuInfo menuCreditcard;//信用卡
	MenuInfo menuMobilerechargee;//手机充值
	MenuInfo menuTransfer;//转账汇款
	MenuInfo menumore;//更多
	MenuInfo menuWithdraw;//提现
	MenuInfo menuQcoin;//Q币充值
	MenuInfo menuYhd;//1号店
	MenuInfo menuAmazon;//亚马逊
	MenuInfo menuSuning;//苏宁
	MenuInfo menuShengda;//盛大
	MenuInfo menuBoke;//搏客
	MenuInfo menuShiji;//世纪天成
	MenuInfo menuGuangyu;//光宇
	MenuInfo menuRedEnvelope;//红包
	MenuInfo menuRefuel; // 加油卡充值
	MenuInfo menuShopcard;//购物卡充值
	MenuInfo menuGameAccount;//游戏账户充值
	MenuInfo menuAlipay;//支付宝
	MenuInfo menuCommon;//公共事业费
	MenuInfo menuFlow;//流量
	MenuInfo menuLottery; // 彩票	
	MenuInfo menuJd; // 京东充值
	MenuInfo menuWanmei;//完美
}
