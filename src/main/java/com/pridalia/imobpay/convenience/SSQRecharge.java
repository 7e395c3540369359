/*
 * Lets the user pick numbers from a blue grid and a red grid; the adapters are built with 16 and
 * 33. Each tap toggles one cell: it switches the cell's background and adds or removes its number
 * in blueNums or redNums. onCreate must call initView before bindData, because the click listeners
 * use the grids and lists that initView creates.
 */
package com.pridalia.imobpay.convenience;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.PoolAdapter;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SSQRecharge extends BaseActivity {
	private GridView gv_blue;
	private GridView gv_red;
	private PoolAdapter adapter_blue;
	private PoolAdapter adapter_red;
	private List<Integer> blueNums;
	private List<Integer> redNums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lott_ssq);
		initView();
		bindData();
		checkIsFirstLogin();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.lottery_text3));
		gv_blue = (GridView) this.findViewById(R.id.lott_lanqiu_gv);
		gv_red = (GridView) this.findViewById(R.id.lott_hongqiu_gv);
		blueNums = new ArrayList<Integer>();
		redNums = new ArrayList<Integer>();
		// Each adapter gets the same list object that its grid's click handler later edits.
		adapter_blue = new PoolAdapter(SSQRecharge.this, 16, blueNums,
				R.drawable.lottery_select_blue_a, 1);
		adapter_red = new PoolAdapter(SSQRecharge.this, 33, redNums,
				R.drawable.lottery_select_red_a, 2);
		gv_blue.setAdapter(adapter_blue);
		gv_red.setAdapter(adapter_red);
	}

	public void checkIsFirstLogin() {
		PreferenceUtil.checkIsFirstLogin(SSQRecharge.this, "SSQRecharge");

	}

	public void bindData() {
		initList();
	}

	private void initList() {
		gv_blue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Grid positions start at 0, so the stored number is position + 1; tapping the
				// first cell stores 1.
				if (!blueNums.contains(position + 1)) {
					view.setBackgroundResource(R.drawable.lottery_select_blue_a);
					blueNums.add(position + 1);
				} else {
					view.setBackgroundResource(R.drawable.lottery_select_blue);
					// The cast to Object makes remove delete the value itself; remove(int) would
					// treat 3 as an index and drop the fourth entry, or throw if the list is
					// shorter.
					blueNums.remove((Object) (position + 1));
				}
			}
		});

		gv_red.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The red grid uses the same toggle, with its own list and its own pair of
				// backgrounds.
				if (!redNums.contains(position + 1)) {
					view.setBackgroundResource(R.drawable.lottery_select_red_a);
					redNums.add(position + 1);
				} else {
					view.setBackgroundResource(R.drawable.lottery_select_red);
					redNums.remove((Object) (position + 1));
				}
			}
		});
	}
}
