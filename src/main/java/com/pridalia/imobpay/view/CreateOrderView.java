/*
 * A compound view showing an order amount, up to five label/value rows, a choice between two
 * payment options and a confirm button. The setters fill the label or value texts and, depending
 * on the overload, hide the fourth and fifth rows. Every setter also wires the confirm button, so
 * it reacts only after one of them has run. The intent to launch comes from setIntent. On confirm
 * the view starts either that intent or, when the left option is chosen, a lottery payment screen
 * built from its extras, with request code 8888 on the hosting activity.
 */
package com.pridalia.imobpay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.convenience.lottery.Lottery_Scene_Pay;

public class CreateOrderView extends LinearLayout implements View.OnClickListener{
	private TextView tv_money;
	private TextView tv11,tv12;
	private TextView tv21,tv22;
	private TextView tv31,tv32;
	private TextView tv41,tv42;
	private TextView tv51,tv52;
	public LinearLayout paytype_layout;
	private LinearLayout layout4;
	private LinearLayout layout5;
	public Button left_bt;
	public Button right_bt;
	private Button bt;
	/**
	 * Stays -1 until an option button is pressed; only 0 changes what the confirm button launches.
	 */
	public int payType = -1; //-1:未选中 0:左 1:右
	Intent intent;
	Class<?> link;
	Context context;
	/**
	 * Only the two option buttons get their listener here; the confirm button gets it from the
	 * setters.
	 */
	public CreateOrderView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		                
		// Inflating with this as root attaches the layout's views to this LinearLayout, so
		// findViewById works on it right after.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.creatorder, this); 
		
		tv_money = (TextView) findViewById(R.id.order_money);
		tv11 = (TextView) findViewById(R.id.tv11);
		tv12 = (TextView) findViewById(R.id.tv12);
		tv21 = (TextView) findViewById(R.id.tv21);
		tv22 = (TextView) findViewById(R.id.tv22);
		tv31 = (TextView) findViewById(R.id.tv31);
		tv32 = (TextView) findViewById(R.id.tv32);
		tv41 = (TextView) findViewById(R.id.tv41);
		tv42 = (TextView) findViewById(R.id.tv42);
		tv51 = (TextView) findViewById(R.id.tv51);
		tv52 = (TextView) findViewById(R.id.tv52);
		bt = (Button) findViewById(R.id.bt_next);
		layout4 = (LinearLayout)findViewById(R.id.layout4);
		layout5 = (LinearLayout)findViewById(R.id.layout5);
		paytype_layout = (LinearLayout) findViewById(R.id.paytype_layout);
		left_bt = (Button) findViewById(R.id.left_bt);
		right_bt = (Button) findViewById(R.id.right_bt);
		
		
		left_bt.setOnClickListener(this);
		right_bt.setOnClickListener(this);
	}
	
	// 设置第1到4行的文本
	public void setExplanation(String orderNo, String explanation, String partnerId, String productId){
		tv11.setText(orderNo);
		tv21.setText(explanation);
		tv31.setText(partnerId);
		tv41.setText(productId);
		bt.setOnClickListener(this); 

	}
	
	// 设置第1到5行的文本
	public void setExplanation(String orderNo, String explanation, String partnerId, String productId, String userPattern,  String bttext){
		tv11.setText(orderNo);
		tv21.setText(explanation);
		tv31.setText(partnerId);
		tv41.setText(productId);
		tv51.setText(userPattern);
		bt.setOnClickListener(this); 
	}
	
	// 设置收款说明
	public void setTransferExplanation(){
		// Writes the label texts into the first column of all five rows and relabels the confirm
		// button; the values come from setTransferValue.
		tv11.setText("订单号");
		tv21.setText("支付说明");
		tv31.setText("收款人");
		tv41.setText("收款账户");
		tv51.setText("支付账户");
		bt.setText("确认支付");
		bt.setOnClickListener(this);
	}
	
	public void setValue(String money, String dingdanhao, String shuoming, String partnerId, String productId){
		tv_money.setText(money+"");
		tv12.setText(dingdanhao);
		tv22.setText(shuoming);
		tv32.setText(partnerId);
		tv42.setText(productId);
		// Four-row variant: the fifth row is hidden, so only the amount and rows one to four show.
		layout5.setVisibility(View.GONE);
		bt.setOnClickListener(this);
	}
	
		
	public void setValue(String money, String dingdanhao, String shuoming, String partnerId){
		tv_money.setText(money+"");
		tv12.setText(dingdanhao);
		tv22.setText(shuoming);
		tv32.setText(partnerId);
		// Three-row variant: rows four and five are both hidden.
		layout4.setVisibility(View.GONE);
		layout5.setVisibility(View.GONE);
		bt.setOnClickListener(this);
	}
	
	
	// 收款说明
	public void setTransferValue(String money, String orderNo, String explanation, String chamberlain, String collectionAccount,  String paymentAccount ){
		tv_money.setText(money+"");
		tv12.setText(orderNo);
		tv22.setText(explanation);
		tv32.setText(chamberlain);
		tv42.setText(collectionAccount);
		tv52.setText(paymentAccount);
		bt.setOnClickListener(this);
	}
	
	public void setValue(String money, String orderNo, String explanation, String chamberlain, String collectionAccount, String paymentAccount, String bttext){
		tv_money.setText(money+"");
		tv12.setText(orderNo);
		tv22.setText(explanation);
		tv32.setText(chamberlain);
		tv42.setText(collectionAccount);
		tv52.setText(paymentAccount);
		bt.setOnClickListener(this);
	}
	
	public void setValue(String money, String dingdanhao, String shuoming, String partnerId, String productId, String bttext){
		tv_money.setText(money+"");
		tv12.setText(dingdanhao);
		tv22.setText(shuoming);
		tv32.setText(partnerId);
		tv42.setText(productId);
		bt.setText(bttext);
		bt.setOnClickListener(this);
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	public String hideInfo(String countnum){  
		  return countnum;  
		 }
	
	public void setIntent(Intent intent){
		this.intent = intent;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// Without an intent from setIntent, pressing confirm does nothing.
			if(this.intent != null){
        		if(payType == 0){
        			// The cast requires this view to be created with an Activity context. The new
        			// intent copies "orderinfo" and forwards "PayForSenior" only when it is
        			// present.
        			Intent intent = new Intent((Activity)context, Lottery_Scene_Pay.class);
                	intent.putExtra("orderinfo", (OrderInfo) this.intent.getExtras().get("orderinfo"));
                	if (this.intent.getStringExtra("PayForSenior") != null) {
                		intent.putExtra("PayForSenior", this.intent.getStringExtra("PayForSenior"));
                	}
                	((Activity)context).startActivityForResult(intent, 8888);
        		}else{
        			((Activity)context).startActivityForResult(this.intent, 8888);
        		}
        	}
			break;
		case R.id.left_bt:
			payType = 0;
			// The pressed button is disabled to mark it as selected, and the other is re-enabled
			// so the user can switch.
			left_bt.setEnabled(false);
			right_bt.setEnabled(true);
			break;
		
		case R.id.right_bt:
			payType = 1;
			left_bt.setEnabled(true);
			right_bt.setEnabled(false);
			break;
		}
		
	}
}
