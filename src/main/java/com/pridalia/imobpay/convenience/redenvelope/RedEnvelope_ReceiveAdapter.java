/*
 * Adapts five parallel string lists into list rows, one row per entry of the name list, and reuses
 * inflated rows through a ViewHolder stored in the view tag. Each row shows name, type, amount,
 * date and status, and a null or empty value is shown as blank text. The lists are held by
 * reference, so changes to them show up once the owner calls notifyDataSetChanged.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

import java.util.ArrayList;

public class RedEnvelope_ReceiveAdapter extends BaseAdapter {

	private ArrayList<String> nameArray, amountArray, dateArray, statusArray,
			typeArray;
	private Context mContext;

	public RedEnvelope_ReceiveAdapter(Context context,
			ArrayList<String> _nameArray, ArrayList<String> _typeArray,
			ArrayList<String> _amountArray, ArrayList<String> _dateArray,
			ArrayList<String> _statusArray) {
		this.mContext = context;
		this.nameArray = _nameArray;
		this.typeArray = _typeArray;
		this.amountArray = _amountArray;
		this.dateArray = _dateArray;
		this.statusArray = _statusArray;
	}

	@Override
	public int getCount() {
		// Only the name list sets the row count. The other lists are indexed modulo their own
		// size, so a shorter list repeats its values: with 5 names and 2 amounts, row 3 shows
		// amount index 3 % 2 = 1.
		return nameArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.redenvelope_list_item2, null);

			viewHolder = new ViewHolder();
			// index is set only when the row is inflated, and it is not refreshed when the row is
			// recycled for another position.
			viewHolder.index = position;

			viewHolder.name_text = (TextView) convertView
					.findViewById(R.id.name_text);
			viewHolder.type_text = (TextView) convertView
					.findViewById(R.id.type_text);
			viewHolder.amount_text = (TextView) convertView
					.findViewById(R.id.amount_text);
			viewHolder.date_text = (TextView) convertView
					.findViewById(R.id.date_text);
			viewHolder.status_text = (TextView) convertView
					.findViewById(R.id.status_text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String _name = nameArray.get(position % nameArray.size());
		if (_name != null && !_name.isEmpty()) {
			viewHolder.name_text.setText(_name);
		} else {
			viewHolder.name_text.setText("");
		}
		// Without a non-empty type list, the type text is left as it was.
		if (typeArray != null && typeArray.size() > 0) {
			// A row whose name equals the ordinary-envelope label (ignoring case) gets a blank
			// type instead of its type entry.
			if (!_name.equalsIgnoreCase("普通红包")) {
				String _type = typeArray.get(position % typeArray.size());
				if (_type != null && !_type.isEmpty()) {
					viewHolder.type_text.setText(_type);
				} else {
					viewHolder.type_text.setText("");
				}
			} else {
				viewHolder.type_text.setText("");
			}
		}

		String _amount = amountArray.get(position % amountArray.size());
		if (_amount != null && !_amount.isEmpty()) {
			viewHolder.amount_text.setText(_amount);
		} else {
			viewHolder.amount_text.setText("");
		}
		String _date = dateArray.get(position % dateArray.size());
		if (_date != null && !_date.isEmpty()) {
			viewHolder.date_text.setText(_date);
		} else {
			viewHolder.date_text.setText("");
		}
		String _status = statusArray.get(position % statusArray.size());
		if (_status != null && !_status.isEmpty()) {
			viewHolder.status_text.setText(_status);
		} else {
			viewHolder.status_text.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		TextView name_text, type_text, amount_text, date_text, status_text;
		int index;
	}
}
