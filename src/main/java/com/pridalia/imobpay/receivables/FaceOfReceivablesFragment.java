/*
 * Fragment form of the amount keypad: it collects an amount with the same digit-shifting rule and
 * starts the payment-instructions screen with an order for that amount. Keys go through onClick to
 * inputnum, which rebuilds the display, sets money and isNumEntered, and calls changeButtonState
 * to enable or grey the next button. The amount text is saved in the instance-state bundle and
 * applied again when the view is next created.
 */
package com.pridalia.imobpay.receivables;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.tools.LOG;

public class FaceOfReceivablesFragment extends Fragment implements View.OnClickListener {
	//operate button group.
	// 清空 0 1 2 3 4 5 6 7 8 9 删除
	ImageView anjian_0,anjian_1,anjian_2,anjian_3,anjian_4;
	ImageView anjian_5,anjian_6,anjian_7,anjian_8,anjian_9;
	ImageView anjian_c, anjian_delete;
	Button bt_next;
	/**
	 * Last value parsed by inputnum; the next button compares it with the 0.01 minimum.
	 */
	double money;
	TextView tv_money;
	View view;
	OrderInfo orderinfo;
	/**
	 * True only when the last parsed amount lies between 0.01 and 999999.99 inclusive.
	 */
	boolean isNumEntered=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.receivables_fragment, container, false);
		anjian_0 = (ImageView) view.findViewById(R.id.anjian_0);
		anjian_1 = (ImageView) view.findViewById(R.id.anjian_1);
		anjian_2 = (ImageView) view.findViewById(R.id.anjian_2);
		anjian_3 = (ImageView) view.findViewById(R.id.anjian_3);
		anjian_4 = (ImageView) view.findViewById(R.id.anjian_4);
		anjian_5 = (ImageView) view.findViewById(R.id.anjian_5);
		anjian_6 = (ImageView) view.findViewById(R.id.anjian_6);
		anjian_7 = (ImageView) view.findViewById(R.id.anjian_7);
		anjian_8 = (ImageView) view.findViewById(R.id.anjian_8);
		anjian_9 = (ImageView) view.findViewById(R.id.anjian_9);
		anjian_c = (ImageView) view.findViewById(R.id.anjian_c);
		anjian_delete = (ImageView) view.findViewById(R.id.anjian_delete);
		tv_money = (TextView) view.findViewById(R.id.tv_money);
		bt_next = (Button) view.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		anjian_0.setOnClickListener(this);
		anjian_1.setOnClickListener(this);
		anjian_2.setOnClickListener(this);
		anjian_3.setOnClickListener(this);
		anjian_4.setOnClickListener(this);
		anjian_5.setOnClickListener(this);
		anjian_6.setOnClickListener(this);
		anjian_7.setOnClickListener(this);
		anjian_8.setOnClickListener(this);
		anjian_9.setOnClickListener(this);
		anjian_c.setOnClickListener(this);
		anjian_delete.setOnClickListener(this);
		bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		// This method is called directly here, once tv_money exists; on first creation the bundle
		// is null and nothing changes.
		onRestoreInstanceState(savedInstanceState);
		return view;
	}
	public void changeButtonState(){
		if(isNumEntered){
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		}else{
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}
	}
	
	/**
	 * Digits enter from the right and the point stays two places from the end. With del on 1.25,
	 * 1.2 becomes 12, is padded to 012 and shown as 0.12. c always yields 0.00 with a disabled
	 * button.
	 */
	public void inputnum(String num){
		String str;
		if(num=="c"){
			str = "0.00";
			isNumEntered=false;
		}else if(num=="del"){
			String tem = tv_money.getText().toString();
			str = tem.substring(0,tem.length()-1);
		}else{
			str = tv_money.getText().toString()+num;
		}
		String cuttedStr = str;
		int i;
		for (i = str.length()-1; i >=0; i--) {
			char c = str.charAt(i);
			if ('.' == c) {
				cuttedStr = str.substring(0,i) + str.substring(i+1);
				break;
			}
		}
		int NUM = cuttedStr.length(); 
		int zeroIndex = -1;
		// Trims leading zeros but keeps at least three characters: after 0.01 plus 2, the digits
		// 0012 become 012 and then 0.12.
		for (i = 0; i < NUM-2; i++) {
			if (cuttedStr.charAt(i) != '0') {
				zeroIndex = i;
				break;
			}
			if (i == NUM-3) {
				zeroIndex = i;
				break;
			}
		}
		if (zeroIndex !=-1) {
			cuttedStr = cuttedStr.substring(zeroIndex);
		}
		if(cuttedStr.length()<3){
			cuttedStr="0"+cuttedStr;
		}
		cuttedStr=cuttedStr.substring(0,cuttedStr.length()-2)+"."+cuttedStr.substring(cuttedStr.length()-2);
		
		try {
			money = Double.parseDouble(cuttedStr);
			if(money<0.01){
				isNumEntered=false;
				tv_money.setText(cuttedStr);
			}else if(money>999999.99){
				isNumEntered=false;
				LOG.showToast(this.getActivity(), "你输入的金额已经超过最大单笔限额");
			}else{
				isNumEntered=true;
				tv_money.setText(cuttedStr);
			}
		} catch (NumberFormatException e) {
			isNumEntered=false;
			e.printStackTrace();
		}
		changeButtonState();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// The order carries the displayed text and the user's mobile number as its
			// description; unlike the activity, no PayForSenior extra is sent.
			if(money>=0.01){
				Intent intent = new Intent(this.getActivity(),PaymentInstructions_new.class);
				orderinfo = Order.PAYMENT_BY_CREDIT2;
				orderinfo.setOrderAmt(tv_money.getText().toString());
				orderinfo.setOrderDesc(PridaliaAppData.getInstance(getActivity().getApplicationContext()).getMobileNo());
				intent.putExtra("orderinfo", orderinfo);
				// Started through the fragment, so the result for request code 8888 is delivered
				// to this fragment's onActivityResult.
				startActivityForResult(intent, 8888);
			}else{
				LOG.showToast(this.getActivity(), "你输入的金额小于最小单笔限额");
			}
			break;
		case R.id.anjian_0:
			inputnum("0");
			break;
		case R.id.anjian_1:
			inputnum("1");
			break;
		case R.id.anjian_2:
			inputnum("2");
			break;
		case R.id.anjian_3:
			inputnum("3");
			break;
		case R.id.anjian_4:
			inputnum("4");
			break;
		case R.id.anjian_5:
			inputnum("5");
			break;
		case R.id.anjian_6:
			inputnum("6");
			break;
		case R.id.anjian_7:
			inputnum("7");
			break;
		case R.id.anjian_8:
			inputnum("8");
			break;
		case R.id.anjian_9:
			inputnum("9");
			break;
		case R.id.anjian_c:
			inputnum("c");
		case R.id.anjian_delete:
			inputnum("del");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 保存用户当前金额
		outState.putString("currentmoney", tv_money.getText().toString());
		super.onSaveInstanceState(outState);
	}
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// 获取保存的数据
			tv_money.setText(savedInstanceState.getString("currentmoney"));
			// Empty input re-parses the restored text so money and the button state match it.
			inputnum("");
		}
	}
	
}
