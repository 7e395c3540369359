/*
 * Shows a grid of service shortcuts and opens the activity linked to the tapped tile. onCreate
 * builds the menu list and its adapter, onCreateView inflates the layout and then wires the grid,
 * so the grid always finds the adapter ready. A tap starts the tile's activity for a result, with
 * one tile getting an extra and one showing a notice instead.
 */
package com.pridalia.imobpay.convenience;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.adapter.MenusAdapter;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.convenience.convpay.AlipayRecharge2;
import com.pridalia.imobpay.convenience.convpay.FlowRecharge2;
import com.pridalia.imobpay.convenience.convpay.MobileRecharge2;
import com.pridalia.imobpay.convenience.convpay.QcoinRecharge2;
import com.pridalia.imobpay.convenience.convpay.RefuelRecharge2;
import com.pridalia.imobpay.convenience.lottery.Lottery_Scene_HomePage;
import com.pridalia.imobpay.convenience.publicservice.PubServiceType;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_HomePage;
import com.pridalia.imobpay.convenience.treasure.Treasure_Scene_Home;
import com.pridalia.imobpay.dialog.DevelopingDialog;

import java.util.ArrayList;

public class ConvenienceServicesFragment extends Fragment{

	/**
	 * Fixed order of tiles; a grid position is used directly as an index into this list.
	 */
	ArrayList<MenuInfo> menulist;
	GridView menus;
	MenusAdapter adapter;
	/**
	 * Created per view and shown only for the lottery tile.
	 */
	Dialog dialog;
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fills menulist and adapter before the view exists, so initListView can attach the
		// adapter.
		initMenuList();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.convenience_services_fragment, container, false);
		dialog = new DevelopingDialog(getActivity(), R.style.mydialog); // 暂未开放提示
		dialog.setCancelable(true);
		// Must run after inflation, because initListView looks up the grid inside view.
		initListView();
		return view;
	}
	
	/**
	 * Each entry pairs an icon, a label from string resources and the activity class that a tap
	 * launches; reordering entries changes which position opens what.
	 */
	public void initMenuList() { 
		menulist = new ArrayList<MenuInfo>(); 
		menulist.add(new MenuInfo(R.drawable.menuiv_cardbalance, getResources().getString(R.string.balance_inquiry), Swiper.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_creditcard, getResources().getString(R.string.credit_card_payments), NewCreditCardList.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_transfer, getResources().getString(R.string.transfer_remittance), NewTransferCardList.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_mobilerechargee, getResources().getString(R.string.mobile_recharge), MobileRecharge2.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_flow, getResources().getString(R.string.flow_recharge),FlowRecharge2.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_pubrecharge, getResources().getString(R.string.pubicservice_title),PubServiceType.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_redenvelope, getResources().getString(R.string.title_redenvelope),RedEnvelope_Scene_HomePage.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_lottery, getResources().getString(R.string.lottery_ticket),Lottery_Scene_HomePage.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_qcoin, getResources().getString(R.string.q_currency_recharge),QcoinRecharge2.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_alipay, getResources().getString(R.string.alipay_recharge),AlipayRecharge2.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_shopcardrecharge, getResources().getString(R.string.shopcard_title),ShopCardRecharge.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_shengda, getResources().getString(R.string.gameaccount_title),GameAccountRecharge.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_refuel, getResources().getString(R.string.title_refuel_recharge),RefuelRecharge2.class));
		menulist.add(new MenuInfo(R.drawable.menuiv_treasure, getResources().getString(R.string.title_treasure),Treasure_Scene_Home.class));
		// The adapter gets this same list, so its positions match the indexes used in the click
		// handler.
		adapter = new MenusAdapter(getActivity(), menulist);
	}
	
	/**
	 * Rebuilt on every tap; only the latest intent is held.
	 */
	Intent intent = null;
	public void initListView() {
		menus = (GridView) view.findViewById(R.id.menus);
		menus.setAdapter(adapter);
		menus.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// With long clicks off, only plain taps reach the item listener.
		menus.setLongClickable(false);
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Example: position 0 gives an intent for Swiper, the balance inquiry tile.
				intent = new Intent(getActivity(), menulist.get(position).getLink());
				// Tiles are told apart by their label text, so the check and the entry must read
				// the same string resource; any tile with an equal label gets the same handling.
				if(getResources().getString(R.string.balance_inquiry).equals(menulist.get(position).getLinkname())){
					intent.putExtra("ActionType", "balance");
				}else if(getResources().getString(R.string.lottery_ticket).equals(menulist.get(position).getLinkname())){
					// Lottery is not available yet: show the notice instead of opening it
					dialog.show();
					return;
				}
				// The lottery tile returned before this point, so its intent is never started.
				startActivityForResult(intent, 8888);
			}
		});
	}
}
