/*
 * Shows a store home screen with an auto-scrolling banner of goods pictures and a search box.
 * onCreateView builds the views and then asks the host activity, through the FragmentListener
 * captured in onAttach, for "PublicPic2". Results are handed to send with an action type; for
 * PUBLICPIC_SUCCESS it parses the JSON into goodlist, keeps the pictures of goods whose status is
 * "3" and feeds them to the view pager. onPause and onResume stop and restart the scrolling, and
 * the search and right icons open the merchandise list in search or own-store mode.
 */
package com.pridalia.imobpay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.adapter.ImageUrlPagerAdapter;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.dialog.NeedauthDialog;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.salesofgoods.MerchandiseList;
import com.pridalia.imobpay.tools.JsonUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static reference set in onCreate and returned by getInstance; each newly created instance
	 * overwrites it.
	 */
	private static StoreFragment thisInstance;
	View view;
	Intent intent;
	NeedauthDialog tipdialog;
	Dialog dialog;

	//############图片轮播#######START####
	private AutoScrollViewPager viewPager;
	private CirclePageIndicator indicator;
	private ImageView iv_left;
	private ImageView iv_right;
	private List<Integer> imageIdList;
	private List<String> imageUrlList;
	private ImageView iv_search;
	private EditText et_storeid;
	//############图片轮播#######END####
	private FragmentListener mListener;
	/**
	 * Goods parsed by getlistFromJson; it is cleared before every parse and replaced as a whole
	 * only when parsing succeeds.
	 */
	ArrayList<GoodsInfo> goodlist = new ArrayList<GoodsInfo>();
	/**
	 * Action code that makes send rebuild the banner; any other code passed to send is ignored.
	 */
	final int PUBLICPIC_SUCCESS=16;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisInstance = this;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.store_home, container, false);
		initView();
		bindData();
		// The request is made after bindData, so imageUrlList already exists by the time send
		// fills it.
		mListener.doDataRequest("PublicPic2");
		return view;

	}

	//控件初始化
	public void initView() {
		viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		iv_search= (ImageView) view.findViewById(R.id.iv_search);
		et_storeid=(EditText) view.findViewById(R.id.et_storeid);
	}

	//初始化点击事件，初始化数据
	public void bindData() {
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		imageUrlList=new ArrayList<String>();
	}

	/**
	 * 获取当前页面的引用
	 */
	public StoreFragment getInstance() {
		return thisInstance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A ClassCastException here is only printed, leaving mListener unchanged.
			mListener = (FragmentListener) (MainFragmentActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	public void send(int actiontype, PridaLiaResult pridaliaResult) {
		Log.v("jics", "actiontype+===" + actiontype);
		switch (actiontype) {
		case PUBLICPIC_SUCCESS:
			// A parse failure leaves goodlist empty, so the banner is then built from an empty
			// list.
			getlistFromJson(pridaliaResult.getData());
			//获取轮播图片地址显示
			imageUrlList.clear();
			for (int i = 0; i < goodlist.size(); i++) {
				// Only goods with status "3" contribute pictures; for example, statuses "1", "3",
				// "3" give two images, in list order.
				if("3".equals(goodlist.get(i).getGoodstatus()))
				{
					imageUrlList.add(goodlist.get(i).getGoodpic());	
						
					}
				}
			// A new adapter is built on every success, replacing the earlier pages; "shop" is
			// passed to ImageUrlPagerAdapter unchanged.
			viewPager.setAdapter(new ImageUrlPagerAdapter(getActivity().getApplicationContext(), imageUrlList, "shop"));
			// Pages turn automatically every 3000 ms; scrolling restarts from page 0 and the
			// indicator is rebound to the new adapter.
			viewPager.setInterval(3000);
			viewPager.startAutoScroll();
			viewPager.setCurrentItem(0);
			indicator.setViewPager(viewPager);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		//搜索
		case R.id.iv_search:
			// Spaces are stripped only to decide whether anything was entered, so input of only
			// spaces opens nothing; the "SearchPhone" extra carries the text as typed, spaces
			// included.
			String phone=et_storeid.getText().toString().replace(" ", "");
			if(!"".equals(phone))
			{
			intent=new Intent(getActivity().getApplicationContext(), MerchandiseList.class).putExtra("ShopType", "search").putExtra("SearchPhone", et_storeid.getText().toString());
			startActivity(intent);
			}
			break;
		//进我的界面
		case R.id.iv_right:
			intent=new Intent(getActivity().getApplicationContext(), MerchandiseList.class).putExtra("ShopType", "mine");
			startActivity(intent);
			break;
		
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the automatic paging while the fragment is paused; onResume starts it again.
		viewPager.stopAutoScroll();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		viewPager.startAutoScroll();	
	}
	
	public void getlistFromJson(String jsondata) {
		goodlist.clear();
		// A null payload leaves goodlist empty after the clear above.
		if (jsondata != null) {
			JSONObject result_jsobject;
			try {
				result_jsobject = new JSONObject(jsondata);
				// getJSONArray throws when "listGoods" is missing or not an array, and control
				// goes to the catch.
				JSONArray goodsinfos = result_jsobject.getJSONArray("listGoods");
				ArrayList<GoodsInfo> list = new ArrayList<GoodsInfo>();
				for (int i = 0; i < goodsinfos.length(); i++) {
					GoodsInfo goods = new GoodsInfo();
					// Only goodstatus and goodpic are copied from each entry, both read through
					// JsonUtils.
					goods.setGoodstatus(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodstatus"));
					goods.setGoodpic(JsonUtils.getValueFromJSONObject(goodsinfos.getJSONObject(i), "goodpic"));
					list.add(goods);
				}
				// The list is built on the side and swapped in only after every entry parses, so a
				// failure midway leaves goodlist empty rather than partly filled.
				goodlist = list;
			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}
	}
}
