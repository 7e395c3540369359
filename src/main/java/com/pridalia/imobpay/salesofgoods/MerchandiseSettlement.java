/*
 * Shows the goods chosen for sale, their total count and price, and the payee phone, all taken
 * from the launching Intent. On confirmation it fills the goods-sale order info and opens
 * CreateOrder with it. onCreate reads the extras first, and then initView builds the list and the
 * labels from them. The inner adapter draws one row per entry of orderList, and getGoodsDesc turns
 * the same list into the order remark.
 */
package com.pridalia.imobpay.salesofgoods;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.StringUnit;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商品结算：列出选中的商品、件数和总价，确认后生成“商品销售”订单（收款账户为店主手机号），
 * 交给确认订单界面，由顾客刷卡付款
 */
public class MerchandiseSettlement extends BaseActivity implements View.OnClickListener {
	ListView lv_goods;
	TextView tv_numall, tv_totalprice, tv_userphone;
	Button bt_settle;

	ArrayList<GoodsInfo> orderList;
	int numall;
	double totalprice;
	/** 收款账户：店主的手机号 */
	String userphone;
	/**
	 * Formats amounts with exactly two decimals, so 12.5 becomes "12.50"; it is used for the order
	 * amount and for each row's subtotal.
	 */
	DecimalFormat df = new DecimalFormat("0.00");

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesofgoods_merchandise_settlement);
		// The adapter and getGoodsDesc both read this list, so it has to be set before initView
		// runs; the count and price fall back to 0 when their extras are absent.
		orderList = (ArrayList<GoodsInfo>) getIntent().getSerializableExtra("list");
		numall = getIntent().getIntExtra("numall", 0);
		totalprice = getIntent().getDoubleExtra("totalprice", 0);
		userphone = getIntent().getStringExtra("userphone");
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.shop_settlement));
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		tv_numall = (TextView) findViewById(R.id.tv_numall);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_userphone = (TextView) findViewById(R.id.tv_userphone);
		bt_settle = (Button) findViewById(R.id.bt_settle);
		lv_goods.setAdapter(new SettleAdapter(this));
		tv_numall.setText(String.valueOf(numall));
		tv_totalprice.setText(StringUnit.formatPrice(totalprice));
		tv_userphone.setText(userphone);
		bt_settle.setOnClickListener(this);
	}

	/**
	 * 商品说明：名称×件数，逗号分隔
	 */
	public String getGoodsDesc() {
		// Example: two tea and one cake give "tea×2,cake×1"; the comma goes only between items,
		// and an empty list gives an empty string.
		StringBuilder desc = new StringBuilder();
		for (GoodsInfo goods : orderList) {
			if (desc.length() > 0) {
				desc.append(",");
			}
			desc.append(goods.getGoodname()).append("×").append(goods.getCount());
		}
		return desc.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_settle:
			OrderInfo orderinfo = Order.GOODS_RECEIVABLES;
			// The amount goes out as two-decimal text, the remark as the goods description and the
			// description as the payee phone; the filled object then travels in the Intent under
			// "orderinfo".
			orderinfo.setOrderAmt(df.format(totalprice));
			orderinfo.setOrderRemark(getGoodsDesc());
			orderinfo.setOrderDesc(userphone);
			Intent intent = new Intent(this, CreateOrder.class);
			intent.putExtra("orderinfo", orderinfo);
			startActivityForResult(intent, 8888);
			break;
		default:
			break;
		}
	}

	class SettleAdapter extends BaseAdapter {
		private Context context;

		SettleAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The row count follows orderList itself, so the list is read in place rather than
			// copied.
			return orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is offered; otherwise it inflates one without
			// attaching it to the parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.salesofgoods_merchandise_settlement_item, null);
			}
			// Each row shows the name, "×" plus the count, and the line total of price times
			// count, so a price of 3.5 at count 2 shows "￥7.00".
			GoodsInfo goods = orderList.get(position);
			((TextView) convertView.findViewById(R.id.shangpinname)).setText(goods.getGoodname());
			((TextView) convertView.findViewById(R.id.num)).setText("×" + goods.getCount());
			((TextView) convertView.findViewById(R.id.jiage)).setText("￥" + df.format(goods.getPrice() * goods.getCount()));
			return convertView;
		}
	}
}
