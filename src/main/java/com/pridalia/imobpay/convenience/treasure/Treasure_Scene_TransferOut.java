/*
 * Drives a screen for moving money out of a savings product, with a choice between a normal,
 * fee-free transfer and a quick one that charges a fee. Each time the screen starts, it asks for
 * the transfer-out limits. A successful reply is parsed and triggers a second request for the
 * account balance. Both replies arrive in doAfterRequestSuccess, which tells them apart by the
 * value of pridaliaApplication. On confirm, the amount is checked against the parsed limit; a
 * quick transfer first shows a fee dialog, whose callback leads to createOrder.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.redenvelope.RedEnvelope_Scene_Rule;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Treasure_Scene_TransferOut extends BaseActivity implements
		OnClickListener,Confirm_Dialog.Delegate {

	
	private TextView time1_text,time2_text,time3_text,balance_text,amount_text,tips_text;
	private TextView agreement_text,type_text;
	private LinearLayout type_layout;
	private EditText amountout_edit;
	private CheckBox agree_cb;
	private Button confirm_bt;
	/**
	 * Set to false on the first start, but the limits request below runs on every start
	 * regardless.
	 */
	private boolean isfirst=true;
	private OrderInfo orderinfo;
	private String resultOut;
	private SelectItemPopupWindow dialog;
	private int type_flag=0;
	/**
	 * poundage holds the fee rate as a fraction. It stays "0.00" until the limits reply supplies a
	 * value.
	 */
	private String enddate_str,poundage="0.00";
	/**
	 * Index 0 is the normal transfer and index 1 the quick one. The chosen wheel index is stored
	 * in type_flag, so the list order must match that meaning.
	 */
	private ArrayList<String> type_array=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_scene_transferout);
		// Filled before initView, because initView shows entry 0 as the default type.
		type_array.add("普通转出    免手续费");
		type_array.add("快速转出    0.00%手续费");
		initView();
		// Creates pridaliaApplication here, since GetRbXeByCustomerId in onStart calls setValue on
		// it and needs it to exist.
		initQtPatParams(); 
		
	} 
	@Override
	public void initQtPatParams() 
	{
		super.initQtPatParams();
		pridaliaApplication = new Param ("application");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    if (isfirst) {
		    isfirst = false;
	    } 
		// Runs on every onStart, so returning to this screen reloads the limits and, through the
		// chained request, the balance.
		GetRbXeByCustomerId(); 
		
	}
	
	
	private void initView() {
		setTitleLeftImage();
		setTitleName("我要转出");
		
		time1_text=(TextView)findViewById(R.id.time1_text);
		time2_text=(TextView)findViewById(R.id.time2_text);
		time3_text=(TextView)findViewById(R.id.time3_text);
		balance_text=(TextView)findViewById(R.id.balance_text);
		amount_text=(TextView)findViewById(R.id.amount_text);
		tips_text=(TextView)findViewById(R.id.tips_text);
		agreement_text=(TextView)findViewById(R.id.agreement_text);
		agreement_text.setOnClickListener(this);
		amountout_edit=(EditText)findViewById(R.id.amountout_edit);
		agree_cb=(CheckBox)findViewById(R.id.agree_cb);
		confirm_bt=(Button)findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
		type_text=(TextView)findViewById(R.id.type_text);
		type_text.setText(type_array.get(0));
		type_layout=(LinearLayout)findViewById(R.id.type_layout);
		type_layout.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.confirm_bt:
			if(!agree_cb.isChecked())
				LOG.showToast(this, "只有同意瑞宝服务协议才能继续");
			else{
				// The amount is reformatted and written back into the field. The stripped copy
				// below is used for the checks, but createOrder reads the formatted field text.
				amountout_edit.setText(MoneyEncoder.EncodeFormat(amountout_edit.getText().toString()));
				String amount_str=amountout_edit.getText().toString();
				if(amount_str.isEmpty())
					LOG.showToast(this, "请输入转出金额！");
				else {
					amount_str=amount_str.replace(",","").replace("￥","");
					if(amount_str.equalsIgnoreCase("0.00"))
						LOG.showToast(this, "请输入转出金额！");
					else {
						// When a decimal point is present, this rejects more than two digits after
						// it: "12.345" gives 6 - 2 = 4 > 3.
						if(amount_str.length()-amount_str.indexOf(".")>3)
							LOG.showToast(this, "金额单位过小！");
						else {
							if(amount_str.length()>9)
								LOG.showToast(this, "金额超限！");
							else {
								// Confirm does nothing until the limits reply has supplied
								// resultOut.
								if(resultOut==null)
									break;
								double outvalue=Double.valueOf(resultOut);
								if(Double.valueOf(amount_str)>outvalue)
									LOG.showToast(this, "转出金额不能大于您的可转出金额！");
								else {
									// Only a quick transfer goes through the fee dialog. If
									// poundage is null or empty, the press has no effect.
									if(type_flag==1){
										if(poundage!=null&&!poundage.isEmpty()){
											double temp=Double.valueOf(poundage);
											if(temp>0){
												//强制四舍五入
												long temp2=(long) (Double.valueOf(amount_str)*100*temp+0.5);
												String last=String.format("%02d", temp2%100);
												String feestr=temp2/100+"."+last;
												showConfirmDialog(amount_str, feestr);
											}else {
												showConfirmDialog(amount_str, "0.00");
											}
											}
											
									}else {
										createOrder();
									}	
								}
							}
							
						}
					}
				}	
			}
			break;
		case R.id.agreement_text:
		    // The agreement link is read from preferences under "TreasureAgreement.info". It falls
		    // back to an empty string when nothing is stored.
		    String url = PreferenceUtil.getInstance(this).getString("TreasureAgreement.info", "");
			Intent intent=new Intent();
			intent.putExtra("url", url);
			intent.putExtra("titleName", "瑞宝服务协议");
			intent.setClass(this, RedEnvelope_Scene_Rule.class);
			startActivity(intent);
			
			break;
		case R.id.type_layout:
			dialog = new SelectItemPopupWindow(this,itemsOnClick,
					type_array);
			dialog.showAtLocation((View) findViewById(R.id.type_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}

	}
	private void showConfirmDialog(String amount,String fee){
		//手续费最低0.10元
		if(Double.valueOf(fee).doubleValue()<0.1)
			fee="0.10";
		Confirm_Dialog dialog=new Confirm_Dialog(this, "", "您的转出方式为快速转出，转出金额为"+amount+"元，手续费为"+fee+"元，确定继续么？");
		dialog.show();
		// The delegate is set after show(). dialogPressed then calls createOrder when the user
		// confirms.
		dialog.delegate=this;
	}
	private void createOrder(){
		//此处来到支付页面
		Intent intent = new Intent(this, CreateOrder.class);
		//单例模式，每个值都需重置
		if(type_flag==0){
			// Order constants are shared instances, so the description, remark and amount must be
			// set on every call. Otherwise values from an earlier order would remain.
			orderinfo = Order.TREASURE_OUT;
		}else {
			orderinfo = Order.TREASURE_OUT_QUICK;
		}
		orderinfo.setOrderDesc(PridaliaAppData.getInstance(this).getMobileNo());
		orderinfo.setOrderRemark(PridaliaAppData.getInstance(this).getCustomerId());
		orderinfo.setOrderAmt(amountout_edit.getText().toString());
		intent.putExtra("actionType", "瑞宝转出");
		intent.putExtra("orderinfo", orderinfo);//订单信息
		startActivityForResult(intent, 8888);

		
	}
	/**
	 * Second request of the chain, called only after the limits reply has been parsed. It replaces
	 * pridaliaApplication with a new Param so that doAfterRequestSuccess routes the balance reply
	 * to its own branch.
	 */
	public void doBalanceInquiry() {
		isFromRB = true;
		RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
		
		pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
		Param pridaliaAcctType = new Param("acctType", "00");		
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);			
	
		
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {				
				handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onTradeFailed() {
				
			}
			
			@Override
			public void onOtherState() {
				
			}

			@Override
			public void onLoginAnomaly() {
				
			}
		});
		
	}
	public void GetRbXeByCustomerId() {
		isFromRB = true;
		RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
		// Sets the name that doAfterRequestSuccess checks to recognise this reply. The "OUT" flag
		// is sent as a parameter.
		pridaliaApplication.setValue("GetRbXeByCustomerId.Req");
		Param flag_pm=new Param("flag", "OUT");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(flag_pm);
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {				
				handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onTradeFailed() {
				
			}
			
			@Override
			public void onOtherState() {
				
			}

			@Override
			public void onLoginAnomaly() {
				
			}
		});
	}
	@Override
	protected void doAfterRequestSuccess(){
		super.doAfterRequestSuccess();
		// Both requests share one success hook, so the branch is chosen by the request name still
		// held in pridaliaApplication.
		if(pridaliaApplication.getValue().equals("GetRbXeByCustomerId.Req")){
			parseInJson(pridaliaResult.getData());
			doBalanceInquiry();
		}else if(pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")){
			 String availableAmt = pridaliaResult.getAvailableAmt();
			 if(availableAmt != null)
			 {
				 // The available amount is divided by 100 before display, so "12345" is shown as
				 // "123.45".
				 double amtDouble = Double.valueOf(availableAmt)/100;
				 availableAmt = String.format("%.2f", amtDouble);
				 balance_text.setText(availableAmt);
			 }
		}
		
	}
	private void parseInJson(String jsonstring){
		try 
		{
			if(jsonstring != null && jsonstring.length() > 0)
			{
				JSONObject jsonObj = new JSONObject(jsonstring);
				//日期
				if(jsonObj.has("getRbPassOnInfo"))
				{
					JSONObject getRbPassOnInfo = jsonObj.getJSONObject("getRbPassOnInfo");
					if(getRbPassOnInfo != null)
					{
						if(getRbPassOnInfo.has("startDate") && getRbPassOnInfo.has("endDate"))
						{
							 String startDate = getRbPassOnInfo.getString("startDate");
							 String endDate = getRbPassOnInfo.getString("endDate");
							 if(startDate != null && endDate != null)
							 {
								 StringBuffer startdate=new StringBuffer();
								 // Characters 4–5 and 6–7 of each date string are joined as
								 // "MM.DD". A value shorter than eight characters would throw
								 // StringIndexOutOfBoundsException, which the JSONException
								 // handler does not catch.
								 startdate.append(startDate.substring(4, 6));
								 startdate.append(".");
								 startdate.append(startDate.substring(6, 8));
								 StringBuffer enddate=new StringBuffer();
								 enddate.append(endDate.substring(4, 6));
								 enddate.append(".");
								 enddate.append(endDate.substring(6, 8));
								 enddate_str=enddate.toString();
								 time1_text.setText(startdate.toString());
								 time2_text.setText(startdate.toString());
								 // For a normal transfer the third time label shows the end date;
								 // for a quick one it shows the start date. The end date is kept
								 // in enddate_str so that the type picker can restore it.
								 if(type_flag==0)
									 time3_text.setText(enddate.toString());
								 else {
									 time3_text.setText(startdate.toString()); 
								}
								 
							 }
						}
						//金额
						if(getRbPassOnInfo.has("corpus"))
						{
							 String corpus = getRbPassOnInfo.getString("corpus");
							 if(corpus != null&&corpus!=null&&!corpus.isEmpty()){
								 // Pads the amount to two decimals: "12" becomes "12.00" and
								 // "12.5" becomes "12.50". Values that already have two or more
								 // decimals are left unchanged.
								 int pos=corpus.indexOf(".");
								 if(pos==-1)
									 corpus=corpus+".00";
								 else {
									if(corpus.length()-pos==2)
										corpus=corpus+"0";	
								}
								 amount_text.setText(corpus);	
							 }
								
							 
						}
						//最多可转出金额
						if(getRbPassOnInfo.has("resultOut"))
						{
							 // Stored padded to two decimals. This is the upper limit that the
							 // confirm check parses with Double.valueOf.
							 resultOut = getRbPassOnInfo.getString("resultOut");
							 if(resultOut != null)
							 {
								 int pos=resultOut.indexOf(".");
								 if(pos==-1)
									 resultOut=resultOut+".00";
								 else {
									if(resultOut.length()-pos==2)
										 resultOut=resultOut+"0";
								}
								 tips_text.setText("当前最多可转出"+resultOut+"元");	
							 }
								
							 
						}
						//手续费
						if(getRbPassOnInfo.has("poundage"))
						{
							 poundage = getRbPassOnInfo.getString("poundage");
							 // Converts the fraction to a percent label: "0.0015" becomes "0.15".
							 // The new label replaces entry 1, but type_text keeps its old text
							 // until the type is picked again.
							 double fee=Double.valueOf(poundage)*100;
							 String temp=String.format("%.2f", fee);
							 temp="快速转出    "+temp+"％手续费";
							 type_array.remove(1);
							 type_array.add(temp);
							 
							
						}
						
					}
				
				}
				
			}
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	/*
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// The wheel position becomes type_flag directly, so 0 selects the normal transfer
				// and 1 the quick one.
				type_flag=dialog.getCurrentValue(R.id.wheelview);
				type_text.setText(type_array.get(type_flag));
				if(type_flag==0)
					 time3_text.setText(enddate_str);
				else {
					 // A quick transfer copies the start date shown in time1_text into the third
					 // time label.
					 time3_text.setText(time1_text.getText().toString()); 
				}
				dialog.dismiss();
				break;
			default:
				break;
			}

		}

	};
	@Override
	public void dialogPressed() {
		// Reached only from the quick-transfer fee dialog. At that point type_flag is 1, so
		// createOrder uses the quick order.
		createOrder();
	}
	

}
