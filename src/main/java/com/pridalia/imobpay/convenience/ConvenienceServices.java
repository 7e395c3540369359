/*
 * Shows five convenience services in a grid and opens the activity class stored in the tapped
 * MenuInfo, with request code 8888. initView must run before initData, because initData attaches
 * the adapter and click listener to the grid that initView looks up.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.MenusAdapter;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.setting.Setting;

import java.util.ArrayList;

/**
 * 便民服务选择页面
 */
public class ConvenienceServices extends BaseActivity
{
	GridView menus;
	MenusAdapter adapter;
	ArrayList<MenuInfo> menulist = new ArrayList<MenuInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_services);
		initView();
		initData();
		
	}
	public void initView()
	{
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.convenience_services));
		menus = (GridView)findViewById(R.id.menus);
	}
	public void initData()
	{
        // The order of these additions fixes each item's grid position, and the click handler
        // treats position 0 as the balance inquiry.
        menulist.add(new MenuInfo(R.drawable.menu_balance,getResources().getString(R.string.balance_inquiry),Swiper.class));
        menulist.add(new MenuInfo(R.drawable.menu_creditcard,getResources().getString(R.string.credit_card_payments),NewCreditCardList.class));
        menulist.add(new MenuInfo(R.drawable.menu_mobilerechargee,getResources().getString(R.string.mobile_recharge),MobileRecharge.class));
        menulist.add(new MenuInfo(R.drawable.menu_transfer,getResources().getString(R.string.transfer_remittance),NewTransferCardList.class));
        menulist.add(new MenuInfo(R.drawable.menu_alipay,getResources().getString(R.string.alipay_recharge),Setting.class));
        adapter = new MenusAdapter(this,menulist);
        menus.setAdapter(adapter);
        // A fully transparent selector, colour value 0, so a tapped cell draws no highlight.
        menus.setSelector(new ColorDrawable(0));
        menus.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(ConvenienceServices.this,menulist.get(position).getLink());
				// Only the first item, opening Swiper, gets "ActionType" set to "balance";
				// reordering the list would send this extra to a different screen.
				if(position==0)
					intent.putExtra("ActionType", "balance");
				startActivityForResult(intent, 8888);
			}
        });
	}
}
