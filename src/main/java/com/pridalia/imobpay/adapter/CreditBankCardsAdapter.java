/*
 * Binds each card to a row whose left part is sized to the list's width and whose right part is a
 * delete button of fixed width. getView resizes both parts on every bind and fills the card fields
 * as the other card lists do. It then attaches a click listener that reports the row position to
 * the listener set by setDelButtonClickListener, if any.
 */
package com.pridalia.imobpay.adapter;

import android.content.Context;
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
import com.pridalia.imobpay.view.QQListviewItemClickListener;

import java.util.ArrayList;

/**
 * 信用卡（转账卡）列表，配合 MySelfSwipeListView 使用：
 * 每一行左边是卡片信息（与列表同宽），右边是宽 rightWidth 的删除按钮，
 * 列表向左滑动该行时露出删除按钮，点击按钮回调 clickHappend(该行位置)。
 */
public class CreditBankCardsAdapter extends BaseAdapter {
	Context context;
	ArrayList<BankCardInfo> cardInfoList;
	/** 右侧删除按钮的宽度，与 MySelfSwipeListView.getRightViewWidth() 一致 */
	int rightWidth;
	/**
	 * Null until setDelButtonClickListener is called; clicks are dropped while it is null.
	 */
	QQListviewItemClickListener delListener;

	public CreditBankCardsAdapter(Context context, ArrayList<BankCardInfo> cardInfoList, int rightWidth) {
		this.context = context;
		this.cardInfoList = cardInfoList;
		this.rightWidth = rightWidth;
	}

	/** 换成新的卡片列表并刷新 */
	public void resetListData(ArrayList<BankCardInfo> cardInfoList) {
		// Keeps the given list by reference and asks the list view to rebind all rows.
		this.cardInfoList = cardInfoList;
		notifyDataSetChanged();
	}

	public void setDelButtonClickListener(QQListviewItemClickListener listener) {
		this.delListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.convenience_creditcard_item, null);
			holder.item_left = convertView.findViewById(R.id.item_left);
			holder.item_right = (TextView) convertView.findViewById(R.id.item_right);
			holder.bankIco = (ImageView) convertView.findViewById(R.id.bankIco);
			holder.bankName = (TextView) convertView.findViewById(R.id.bankName);
			holder.bankcardNo = (TextView) convertView.findViewById(R.id.bankcardNo);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 左边与列表同宽，右边的删除按钮在列表可见范围之外，滑动时才露出
		int listWidth = parent.getWidth() > 0 ? parent.getWidth()
				: context.getResources().getDisplayMetrics().widthPixels;
		// Params are reset on each bind, so recycled rows follow the current list width and button
		// width.
		holder.item_left.setLayoutParams(new LinearLayout.LayoutParams(listWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		holder.item_right.setLayoutParams(new LinearLayout.LayoutParams(rightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));

		BankCardInfo card = cardInfoList.get(position);
		holder.bankIco.setImageResource(BanksUtils.selectIcoid(card.getBankId()));
		holder.bankName.setText(BanksUtils.selectshortname(card.getBankId(), card.getBankName()));
		holder.bankcardNo.setText(StringUnit.cardJiaMi(card.getAccountNo()));
		holder.username.setText(StringUnit.realNameJiaMi(card.getName()));
		// A new listener per bind captures this call's position, so a recycled row reports the
		// position it now shows.
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delListener is read at click time, so a listener set after binding still
				// receives clicks.
				if (delListener != null) {
					delListener.clickHappend(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		View item_left;
		TextView item_right;
		ImageView bankIco;
		TextView bankName;
		TextView bankcardNo;
		TextView username;
	}
}
