/*
 * Binds a list of BankCardInfo to recycled rows showing the bank icon, the short bank name, the
 * account number after StringUnit.cardJiaMi, a status text, a fee description and a fee action
 * label. After these fixed fields are filled, the card's status string decides which of the fee
 * bar, the lin_view block, the date text and the status text are visible, and which colours they
 * use. For status "1", the renew-fee flag splits the layout further.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.tools.BanksUtils;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;

public class SeniorCardsAdapter extends BaseAdapter {
	Context context;
	ArrayList<BankCardInfo> cardInfoList;
	protected boolean cansilding = false;

	public SeniorCardsAdapter(Context context, ArrayList<BankCardInfo> seniorCards) {
		this.context = context;
		this.cardInfoList = seniorCards;
	}

	@Override
		public int getCount() {
		return cardInfoList.size();
	}

	@Override
		public Object getItem(int position) {
		return cardInfoList.get(position);
	}

	@Override
		public long getItemId(int position) {
		return position;
	}

	@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its ten child views in a holder stored as the
		// tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_seniorcredit_item, null);
			holder.iv_ico = (ImageView)convertView.findViewById(R.id.kaico);
			holder.iv_arrow = (ImageView)convertView.findViewById(R.id.iv_jiantou);
			holder.bankName = (TextView)convertView.findViewById(R.id.yinhangname);
			holder.bankAccount = (TextView)convertView.findViewById(R.id.kanum);
			holder.username = (TextView)convertView.findViewById(R.id.username);
			holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date);
			holder.tv_fee = (TextView)convertView.findViewById(R.id.tv_fee);
			holder.lin_fee = (LinearLayout)convertView.findViewById(R.id.lin_fee);
			holder.lin_view = (LinearLayout)convertView.findViewById(R.id.lin_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// The icon and the short name both come from BanksUtils by bank id, and the short name
		// call also receives the full bank name.
		holder.iv_ico.setImageResource(BanksUtils.selectIcoid(cardInfoList.get(position).getBankId()));
		holder.iv_arrow.setImageResource(R.drawable.arraw_right_small);
		holder.bankName.setText(BanksUtils.selectshortname(cardInfoList.get(position).getBankId(), cardInfoList.get(position).getBankName()));
		holder.bankAccount.setText(StringUnit.cardJiaMi(cardInfoList.get(position).getAccountNo()));
		// The username view always shows this fixed label, not a field of the card.
		holder.username.setText("查看原因");
		holder.tv_status.setText(cardInfoList.get(position).getStatusDesc());
		// The fee description goes into the date view, not a date field.
		holder.tv_date.setText(cardInfoList.get(position).getFeeDesc());
		// Only a renew-fee value of "1" picks "去续费"; any other value, including null, picks "去支付".
		if ("1".equals(cardInfoList.get(position).getRenewFee())) {
			holder.tv_fee.setText("去续费");
		} else {
			holder.tv_fee.setText("去支付");
		}
		// Every status branch sets the same three colours (status text, date text, fee background)
		// and all four visibilities, so a recycled row carries nothing over from its previous
		// status. Status "-1" shows the fee bar and the status and hides the date and lin_view.
		if("-1".equals(cardInfoList.get(position).getStatus())){
			holder.tv_status.setTextColor(Color.parseColor("#117ffa"));
			holder.tv_date.setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_a));
			holder.tv_fee.setBackgroundColor(Color.parseColor("#f89b3b"));
			holder.lin_fee.setVisibility(View.VISIBLE);
			holder.lin_view.setVisibility(View.GONE);
			holder.tv_date.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.VISIBLE);
		}else if("0".equals(cardInfoList.get(position).getStatus())){
			holder.tv_status.setTextColor(Color.parseColor("#117ffa"));
			holder.tv_date.setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_a));
			holder.tv_fee.setBackgroundColor(Color.parseColor("#f89b3b"));
			holder.lin_fee.setVisibility(View.GONE);
			holder.lin_view.setVisibility(View.GONE);
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.VISIBLE);
		}else if("1".equals(cardInfoList.get(position).getStatus())){
			holder.tv_status.setTextColor(Color.parseColor("#2b323a"));
			if ("1".equals(cardInfoList.get(position).getRenewFee())) {
				holder.tv_date.setTextColor(Color.parseColor("#fc5757"));
				holder.tv_fee.setBackgroundColor(Color.parseColor("#64c0fc"));
				holder.lin_fee.setVisibility(View.VISIBLE);
				holder.lin_view.setVisibility(View.GONE);
				holder.tv_date.setVisibility(View.VISIBLE);
				holder.tv_status.setVisibility(View.GONE);
			} else {
				holder.tv_date.setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_a));
				holder.tv_fee.setBackgroundColor(Color.parseColor("#f89b3b"));
				holder.lin_fee.setVisibility(View.GONE);
				holder.lin_view.setVisibility(View.GONE);
				holder.tv_date.setVisibility(View.VISIBLE);
				holder.tv_status.setVisibility(View.VISIBLE);
			}
		}else if("2".equals(cardInfoList.get(position).getStatus())){
			holder.tv_status.setTextColor(Color.parseColor("#fc5757"));
			holder.tv_date.setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_a));
			holder.tv_fee.setBackgroundColor(Color.parseColor("#f89b3b"));
			holder.lin_fee.setVisibility(View.GONE);
			holder.lin_view.setVisibility(View.VISIBLE);
			holder.tv_date.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.VISIBLE);
		}else if("3".equals(cardInfoList.get(position).getStatus())){
			holder.tv_status.setTextColor(Color.parseColor("#fc5757"));
			holder.tv_date.setTextColor(context.getApplicationContext().getResources().getColor(R.color.text_a));
			holder.tv_fee.setBackgroundColor(Color.parseColor("#f89b3b"));
			holder.lin_fee.setVisibility(View.GONE);
			holder.lin_view.setVisibility(View.VISIBLE);
			holder.tv_date.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.VISIBLE);
		}
		// A status outside "-1" to "3", or null, matches no branch, so its visibilities and
		// colours stay as the recycled row last had them, or as the layout defines for a new row.
		return convertView;
	}

	class ViewHolder {
		ImageView iv_ico;
		TextView bankName;
		TextView bankAccount;
		ImageView iv_arrow;
		TextView username;
		TextView tv_date, tv_status;
		TextView tv_fee;
		LinearLayout lin_fee, lin_view;
	}

}
