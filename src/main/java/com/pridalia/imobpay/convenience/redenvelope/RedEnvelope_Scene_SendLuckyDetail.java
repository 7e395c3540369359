/*
 * Shows the sender's detail screen for a lucky red envelope. The status image and date come from
 * the Redenvelope_Data_Item extra. onStart adds up counts and amounts from two serialized lists of
 * string maps and adds one row per received share. onCreate reads all three Intent extras before
 * initView, because initView reads dataitem. The total in allmoney_text and the remainingCount
 * from onStart are read back by onClick, which passes them with orderId to the pay-succeed screen
 * when the resend button is pressed.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.StringUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedEnvelope_Scene_SendLuckyDetail extends BaseActivity implements View.OnClickListener{
	
	private TextView type_text;
	private TextView content_text;
	private TextView time_text;
	private TextView count_text;
	private TextView allmoney_text;
	private TextView last_text;
	
	private LinearLayout contentLayout;
	
	private ImageView status_img;
	private Button reget_bt;
	
	private ArrayList<Object> receiveList;
	
	private Redenvelope_Data_Item dataitem;
	private String orderId;
	
	private List<HashMap<String, String>> listPackGroupBy;
	private List<HashMap<String, String>> listRedPack;
	private int index;
	private String typeindex;
	private String amount_str;
	private int remainingCount;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_sendluckydetail);
		
		initQtPatParams();
		
		// getExtras() must be non-null, and each extra is cast by key, so each must hold the
		// matching serialized type.
		dataitem = (Redenvelope_Data_Item) this.getIntent().getExtras().getSerializable("DataItem");
		listPackGroupBy = (List<HashMap<String, String>>) this.getIntent().getExtras().getSerializable("listPackGroupBy");
		listRedPack = (List<HashMap<String, String>>) this.getIntent().getExtras().getSerializable("listRedPack");
		
		initView();
	}
	
	private void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title6));
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("拼手气红包");
		content_text = (TextView) findViewById(R.id.content_text);
		time_text = (TextView) findViewById(R.id.time_text);
		count_text = (TextView) findViewById(R.id.count_text);
		allmoney_text = (TextView) findViewById(R.id.allmoney_text);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		last_text = (TextView) findViewById(R.id.last_text);
		
		status_img = (ImageView) findViewById(R.id.status_img);
		status_img.setBackgroundResource(R.drawable.redenvelope_list_send_out);
		receiveList = new ArrayList<Object>();
		
		reget_bt = (Button) findViewById(R.id.reget_bt);
		reget_bt.setOnClickListener(this);
		reget_bt.setVisibility(View.GONE);
		
		if(dataitem != null){
			
			orderId = (String) dataitem.map.get("orderId");
			String packageStatus = (String) dataitem.map.get("packageStatus");
			// Status "1" shows the remaining image and reveals the resend button, "2" the sent-out
			// image and "3" the overdue image. Any other value keeps the sent-out image set above.
			if(packageStatus.equalsIgnoreCase("1")){
				status_img.setBackgroundResource(R.drawable.redenvelope_list_send_remain);
				reget_bt.setVisibility(View.VISIBLE);
			}
			else if(packageStatus.equalsIgnoreCase("2")){
				status_img.setBackgroundResource(R.drawable.redenvelope_list_send_out);
			}
			else if(packageStatus.equalsIgnoreCase("3")){
				status_img.setBackgroundResource(R.drawable.redenvelope_list_send_overdue);
			}
			
			time_text.setText((String)dataitem.map.get("date"));
		}
	}
	
	/**
	 * onStart runs every time the screen becomes visible again. This flag makes the summing and
	 * row building below run once, so rows are not appended to contentLayout a second time.
	 */
	private Boolean isFirst = true;
	@SuppressWarnings("unchecked")
	@Override
	protected void onStart() {
		
		if(isFirst){
			isFirst = false;
			if(listPackGroupBy != null){
				// allcount sums every group's count, and gotcount takes the count of a group whose
				// status is "2". Example: groups {status 2, count 3} and {status 1, count 2} give
				// 5 in total and 2 left.
				int allcount = 0;
				int gotcount = 0;
				try {
					for(int j=0;j<listPackGroupBy.size();j++){
						HashMap<String, String> child_item = listPackGroupBy.get(j);
						if(child_item != null){
							String status = child_item.get("status");
							String count = child_item.get("count");
							if(count != null){
								try {
								allcount += Integer.valueOf(count);
								if(status != null && status.equalsIgnoreCase("2")){
									gotcount = Integer.valueOf(count);
								}
								} catch (NumberFormatException e) {
									// A count that is not an integer is logged and skipped, and
									// the other groups still add to the totals.
									Log.w("RedEnvelope_Scene_SendLuckyDetail", "invalid count: " + count, e);
								}
							}
						}
					}
					count_text.setText(allcount+"");
					// remainingCount is set only when some shares are unclaimed. Otherwise it
					// keeps its default 0, which onClick passes on.
					if(allcount - gotcount > 0){
						last_text.setText("有"+(allcount - gotcount)+"个未领取");
						remainingCount = allcount - gotcount;
					}
					else{
						last_text.setText("全部领取");
					}
								
				} catch (Exception e) {
				}
			}
			
			if(listRedPack != null){
				// amountcount sums every item's amount whatever its status, in hundredths of a
				// yuan like the per-row amounts.
				double amountcount = 0;
				boolean firsttime = true;
				try {
					String customername;
					for(int j=0;j<listRedPack.size();j++){
						try {
						HashMap<String, String> child_item = listRedPack.get(j);
						if(child_item != null){
							String amount = child_item.get("amount");
							if(amount != null)
								amountcount += Double.valueOf(amount);
							// The greeting is taken from the first non-null item only.
							if(firsttime){
								firsttime = false;
								String greets = child_item.get("greets");
								if(greets != null)
									content_text.setText(greets);
							}							
							
							String status = child_item.get("status");
							// Only items with status "2", or with no status at all, get a row in
							// contentLayout.
							if(status == null || status.equalsIgnoreCase("2")){
								Redevenlope_List_Item item = new Redevenlope_List_Item(this,null);
								
								customername = (String) child_item.get("customername");
								// The name is masked through StringUnit.realNameJiaMi. If it is
								// missing, the mobile number masked through phoneJiaMi is used
								// instead, and if that is missing too the row shows "--".
								if(customername != null && !customername.isEmpty()){
									customername = StringUnit.realNameJiaMi(customername);
									item.minename_text.setText(customername);
								}
								else{
									String mobileno = (String) child_item.get("mobileno");
									if(mobileno != null && !mobileno.isEmpty()){
										mobileno = StringUnit.phoneJiaMi(mobileno);
										item.minename_text.setText(mobileno);
									}
									else{
										item.minename_text.setText("--");
									}
								}
								
								String packageStatus = (String) dataitem.map.get("packageStatus");
								// While the envelope's packageStatus is "1", each row hides its
								// amount. Otherwise the amount in hundredths is shown as yuan with
								// two decimals, so "1234" becomes "12.34元".
								if(packageStatus != null && packageStatus.equalsIgnoreCase("1")){
									item.amount_text.setText("金额暂未公开");
								}else{
									String item_amount = (String)child_item.get("amount");
									if(item_amount != null && !item_amount.isEmpty()){
										double amtDouble = Double.valueOf(item_amount) / (double) 100;
										item_amount = String.format("%.2f", amtDouble);
										item.amount_text.setText(item_amount+"元");
									}
								}
								
								String recvdate = (String)child_item.get("recvdate");
								// recvdate is split after its fourth and sixth characters, so
								// "abcdefgh" shows as "abcd-ef-gh". A value shorter than six
								// characters throws, and the item's catch logs it, so no row is
								// added.
								if(recvdate != null && !recvdate.isEmpty()){					
									StringBuffer sb = new StringBuffer();
						    		sb.append(recvdate.subSequence(0, 4));
						    		sb.append("-");
						    		sb.append(recvdate.subSequence(4,6));
						    		sb.append("-");
						    		sb.append(recvdate.substring(6));
						    		item.date_text.setText(sb.toString());
								}
								
								contentLayout.addView(item);								
							}
						}
						} catch (Exception e) {
							Log.w("RedEnvelope_Scene_SendLuckyDetail", "invalid red pack item", e);
						}
					}
					// A millionth is added before dividing by 100, which nudges a sum that lands
					// fractionally below a boundary upward before two-decimal rounding. For
					// example, 1234 shows as "12.34".
					amountcount += 0.000001;
					amountcount = (double) (amountcount / (double) 100);
					allmoney_text.setText(String.format("%.2f", amountcount));
				} catch (Exception e) {
				}				
			}					
		}		
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reget_bt:
			Intent intent = new Intent(this,RedEnvelope_Scene_PaySucceed.class);
			intent.putExtra("sourceType", "01");
			intent.putExtra("orderId", orderId);
			// String.format uses the default locale, which may write a comma as the decimal
			// separator. Double.valueOf accepts only a dot, so the comma is swapped back.
			String allmoney = allmoney_text.getText().toString().replace(',', '.');
			if(allmoney.isEmpty())
				break;
			// Converts yuan back to hundredths and truncates toward zero, so "12.30" gives 1230.
			int amountint = (int) (Double.valueOf(allmoney)*100);
			String amountstr = amountint + "";
			intent.putExtra("amout",amountstr);
			intent.putExtra("greets", content_text.getText().toString());
			intent.putExtra("remainingCount", remainingCount);
			startActivityForResult(intent, 8888);
			
			break;

		default:
			break;
		}
	}
	
}
