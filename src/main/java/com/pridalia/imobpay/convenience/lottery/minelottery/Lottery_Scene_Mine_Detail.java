/*
 * Shows the details of one bet order from the extras placed by the list screen. Single fields go
 * into TextViews, and each bet code becomes a Lottery_Bet_Item row in content_layout. The extras
 * betCode, codeType and codeCount are &-joined strings whose segments are matched by position.
 */
package com.pridalia.imobpay.convenience.lottery.minelottery;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.convenience.lottery.LotteryUtils;

public class Lottery_Scene_Mine_Detail extends BaseActivity implements View.OnClickListener{
	
	
	private TextView type_text;
	private TextView times_text;
	private TextView orderId_text;
	private TextView date_text;
	private TextView amount_text;
	private TextView status_text;
	private TextView betcount_text;
	private TextView multcount_text;
	private TextView betinfo_text;

	private LinearLayout content_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lottery_scene_mine_detail);

		initQtPatParams();
		initView();
		
		Bundle bd = this.getIntent().getExtras();
		if(bd != null){
			String lotteryId = bd.getString("lotteryId");
			String issue = bd.getString("issue");
			String orderId = bd.getString("orderId");
			String betDate = bd.getString("betDate");
			String betAmt = bd.getString("betAmt");
			String status = bd.getString("status");
			String awardAmt = bd.getString("awardAmt");
			
			String betCode = bd.getString("betCode");
			String codeCount = bd.getString("codeCount");
			String codeType = bd.getString("codeType");
			String betCount = bd.getString("betCount");
			String betMulit = bd.getString("betMulit");
			String awardNum = bd.getString("awardNum");
			
			// Only these two lottery ids set a name; any other id leaves type_text as the layout
			// set it.
			if (lotteryId != null && lotteryId.equalsIgnoreCase("F001")) {
				type_text.setText("双色球");

			} else if (lotteryId != null && lotteryId.equalsIgnoreCase("F3")) {
				type_text.setText("福彩3D");
			}
			if (issue != null) {
				times_text.setText("第"+issue+"期");
			}
			
			if (orderId != null) {
				orderId_text.setText(orderId);
			}
			if (betDate != null) {
				date_text.setText(betDate);
			}
			if (betAmt != null) {
				// Integer division by 100 drops the remainder, e.g. "1250" shows 12; a non-numeric
				// value throws NumberFormatException.
				amount_text.setText((Integer.valueOf(betAmt)/100)+"元");
			}
			if (status != null) {
				status_text.setText(status);
			}
			if (betCount != null) {
				betcount_text.setText(betCount+"注");
			}
			if (betMulit != null) {
				multcount_text.setText(betMulit+"倍");
			}
			if (awardNum != null) {
				
				
				// Only a positive awardAmt gets the spaced, colored formatting; any other
				// awardNum, such as a status label set by the list screen, is shown as given.
				if (awardAmt != null && Integer.valueOf(awardAmt)>0) {
					
					awardNum = LotteryUtils.formatBetInfoStrWithSpace(awardNum);
					CharSequence chars = LotteryUtils.formatBetInfoStrWithColor(awardNum);
					
					betinfo_text.setText(chars);
				}else
					betinfo_text.setText(awardNum);
			}
			
			if(betCode != null){
				
				// Segment i of each string describes the same bet, e.g. betCode "a&b", codeType
				// "0&1" and codeCount "2&3" give two rows.
				String[] betcodearray = betCode.split("&");
				String[] codeTypearray = codeType.split("&");
				String[] codeCountarray = codeCount.split("&");
				
				// Rows are added only when all three strings have the same number of segments, so
				// a single missing segment drops every row.
				if(betcodearray != null && codeTypearray != null && codeCountarray != null
						  && betcodearray.length == codeTypearray.length && codeTypearray.length == codeCountarray.length){
					
				
				for(int i=0;i<betcodearray.length;i++){
					Lottery_Bet_Item item = new Lottery_Bet_Item(Lottery_Scene_Mine_Detail.this, null);
					
					String code = betcodearray[i];
					code = LotteryUtils.formatBetInfoStrWithSpace(code);
					CharSequence chars = LotteryUtils.formatBetInfoStrWithColor(code);
				
					item.code_text.setText(chars);
					
					// Type "0" shows one label, and any other value shows the other.
					item.type_text.setText( codeTypearray[i].equalsIgnoreCase("0") ? "单式":"复式");
					item.count_text.setText(codeCountarray[i]+"注");	
					
					content_layout.addView(item);
				}
				}
			}
		}
	}
	
	private void initView(){
		
		setTitleLeftImage();
		setTitleName("订单详情");
		
		type_text = (TextView)findViewById(R.id.type_text);
		times_text = (TextView)findViewById(R.id.times_text);
		orderId_text = (TextView)findViewById(R.id.orderId_text);
		date_text = (TextView)findViewById(R.id.date_text);
		amount_text = (TextView)findViewById(R.id.amount_text);
		status_text = (TextView)findViewById(R.id.status_text);
		betcount_text = (TextView)findViewById(R.id.betcount_text);
		multcount_text = (TextView)findViewById(R.id.multcount_text);	
		betinfo_text = (TextView)findViewById(R.id.betinfo_text);
		
		content_layout = (LinearLayout)findViewById(R.id.content_layout);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		default:break;
		}
	}
	
}
