/*
 * Shows one lucky red envelope from the list screen, built from the DataItem, listPackGroupBy and
 * listRedPack extras. initView fills the header from the item's map and picks the status image
 * from packageStatus. The first onStart then totals the group counts, sums the envelope amounts,
 * and adds one row view per received share to contentLayout. Amounts in the extras are in cents
 * and are shown with two decimals.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.HashMap;
import java.util.List;

public class RedEnvelope_Scene_ReceiveLuckyDetail extends BaseActivity implements View.OnClickListener{
	
	private Boolean isFirst = true;
	private TextView name_text;
	private TextView type_text;
	private ImageView status_img;
	private TextView content_text;
	private TextView time_text;
	private TextView count_text;
	private TextView allmoney_text;
	private LinearLayout contentLayout;
	private TextView mineamount_text;
	
	private Redenvelope_Data_Item dataitem;
	private List<HashMap<String, String>> listPackGroupBy;
	private List<HashMap<String, String>> listRedPack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_receiveluckydetail);
		dataitem = (Redenvelope_Data_Item)getIntent().getExtras().getSerializable("DataItem");
		// Either list extra may be absent; the field is then null and onStart skips that section.
		listPackGroupBy = (List<HashMap<String, String>>) getIntent().getExtras().getSerializable("listPackGroupBy");
		listRedPack = (List<HashMap<String, String>>) getIntent().getExtras().getSerializable("listRedPack");
		initQtPatParams();
		initView();
	}
	private void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title5));
		name_text = (TextView) findViewById(R.id.name_text);
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText(" (拼手气红包)");
		content_text = (TextView) findViewById(R.id.content_text);
		time_text = (TextView) findViewById(R.id.time_text);
		count_text = (TextView) findViewById(R.id.count_text);
		allmoney_text = (TextView) findViewById(R.id.allmoney_text);
		mineamount_text = (TextView) findViewById(R.id.mineamount_text);
		
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		status_img = (ImageView) findViewById(R.id.status_img);
		// Starts with the send-out image, which stays for any packageStatus other than "1", "2" or
		// "3".
		status_img.setBackgroundResource(R.drawable.redenvelope_list_send_out);
		
		if (dataitem!=null) {
			String packageStatus = (String)dataitem.map.get("packageStatus");
			if (packageStatus.equalsIgnoreCase("1")) {
				status_img.setBackgroundResource(R.drawable.redenvelope_list_send_remain);
			}
			else if (packageStatus.equalsIgnoreCase("2")) {
				status_img.setBackgroundResource(R.drawable.redenvelope_list_send_out);
			}
			else if (packageStatus.equalsIgnoreCase("3")) {

				status_img.setBackgroundResource(R.drawable.redenvelope_list_send_overdue);
			}
			
			time_text.setText((String)dataitem.map.get("date"));
			name_text.setText((String)dataitem.map.get("sendname"));
			// gotcount is shown first; onStart replaces it with the sum of all group counts when
			// listPackGroupBy is present.
			count_text.setText((String)dataitem.map.get("gotcount"));
			mineamount_text.setText((String)dataitem.map.get("amount_show"));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Builds the share rows only once, so returning to this screen does not append them again.
		if (isFirst) {
			isFirst = false;
			
			if (listPackGroupBy!=null) {
				
				int allcount = 0;
				
				try {
					// Adds every group's count, e.g. counts 3 and 2 show "5". A non-numeric count
					// jumps to the empty catch, leaving the text set by initView.
					for (int j=0; j<listPackGroupBy.size(); j++) {
						
						HashMap<String, String> child_item = listPackGroupBy.get(j);
						
						if (child_item!=null) {
							String s = child_item.get("status");
							String count = child_item.get("count");
							if (count!=null) {
								allcount += Integer.valueOf(count);
							}
						}
					}
					count_text.setText(""+allcount);
				} catch (Exception e) {}
			}
			if (listRedPack!=null) {
				
			
				double amountcount = 0;
				boolean firsttime = true;
				try {
					// The inner try skips a failing entry and moves on to the next; amounts
					// already added stay in the total.
					for (int j=0; j<listRedPack.size(); j++) {
						try {
						
						HashMap<String, String> child_item = listRedPack.get(j);
						
						if (child_item!=null) {
							
							String amount = child_item.get("amount");
							if (amount!=null) {
								amountcount += Double.valueOf(amount);
							}
							// The greeting comes only from the first non-null entry.
							if (firsttime) {
								firsttime = false;
								String greets = child_item.get("greets");
								if (greets!=null) {
									content_text.setText(greets);
								}
							}
							
							String status = child_item.get("status");
							// Only entries whose status is missing or "2" get a row, but every
							// entry with an amount counts toward the total.
							if (status==null || status.equalsIgnoreCase("2")) {
								
								//如果没状态，说明是已领取的
								Redevenlope_List_Item item = new Redevenlope_List_Item(this, null);
								
								String customername = child_item.get("customername");
								
								if (customername!=null && !customername.isEmpty()) {
									customername = StringUnit.realNameJiaMi(customername);
									item.minename_text.setText(customername);
								}
								else {
									String mobileno = child_item.get("mobileno");
									if (mobileno!=null && !mobileno.isEmpty()) {
										mobileno = StringUnit.phoneJiaMi(mobileno);
										item.minename_text.setText(mobileno);
									}
									else
									{
										item.minename_text.setText("--");
									}
								}
								
								// While the envelope's packageStatus is "1", every row hides its
								// amount.
								String packageStatus = dataitem!=null ? (String)dataitem.map.get("packageStatus") : null;
								if (packageStatus!=null && packageStatus.equalsIgnoreCase("1")) {
									item.amount_text.setText("金额暂未公开");
								}
								else
								{
									String item_amount = child_item.get("amount");
									if (item_amount!=null && !item_amount.isEmpty()) {
										double amtDouble = (Double.valueOf(item_amount) / 100.0);
										item_amount = String.format("%.2f", amtDouble);
										item.amount_text.setText(item_amount+"元");
									}
								}
								
								String recvdate = child_item.get("recvdate");
								if (recvdate!=null && !recvdate.isEmpty()) {
									
									StringBuffer sb = new StringBuffer();  
									sb.append(recvdate.subSequence(0, 4));
									sb.append("-");
									sb.append(recvdate.subSequence(4, 6));
									sb.append("-");
									sb.append(recvdate.substring(6));
									item.date_text.setText(sb.toString());
								}
								contentLayout.addView(item);
							}
						}
						} catch (Exception e) {
						}
					}
					
					// Sums are in cents. A millionth of a cent is added before dividing by 100,
					// e.g. 1234 + 566 gives 1800.000001 cents, shown as "18.00".
					amountcount += 0.000001;
					amountcount = amountcount / 100.0;
					allmoney_text.setText(String.format("%.2f", amountcount));
				} catch (Exception e) {
				}
			}
		}
	}
	
}
