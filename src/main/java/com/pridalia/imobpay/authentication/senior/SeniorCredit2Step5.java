/*
 * Lets the user pay the membership fee from the account balance or go top up first. Each resume
 * sends JFPalAcctEnquiry.Req. Its reply gives the available amount and chains
 * GetMemberShipFee.Req. That reply is parsed for GOTOFEE and BINGFEE, and ActionType "bing" picks
 * which fee is shown next to the balance. Both requests share the pridaliaApplication Param, whose
 * value tells doAfterRequestSuccess which reply arrived, so they must run one after the other.
 * Next either warns of a low balance or builds a recharge order and opens CreateOrder.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.ImPayActivity2;
import com.pridalia.imobpay.dialog.DeleteDialog;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 信用卡充值
 *
 */
public class SeniorCredit2Step5 extends BaseActivity  implements CardpwdListener{
 
	ImageView iv_process;
	Button bt_next;
	TextView tv_lessamount,tv_expiry,tv_cardamount,tv_money;
	/**
	 * gotovalue and bingvalue hold the raw fee strings from the fee reply. The actiontype value
	 * "bing" selects bingvalue; any other value selects gotovalue.
	 */
	String actiontype,cardno,gotovalue,bingvalue;
	DeleteDialog deletedialog;
	Param qtpayflag,pridaliaAccountNo,pridaliaAcctType;
	String resultSwipeStr = "";
	OrderInfo orderinfo;
	String bankcardid = "";
	String orderStat = "F";
	/**
	 * Raw available amount from the balance reply, kept until the fee reply arrives so both can be
	 * shown together.
	 */
	String availableAmt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step50);
		// The Params are built once here, before onResume first calls doBalanceInquiry. Each
		// request later resets the application value on the same object.
		initQtPatParams();
		initView();
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Refreshes balance and fee every time the screen returns, for example after a recharge in
    	// ImPayActivity2.
    	doBalanceInquiry();
    }
	public void initView(){
		setTitleLeftImage();
		
		actiontype=getIntent().getStringExtra("ActionType");
		cardno=getIntent().getStringExtra("CARDNO");
		
		iv_process=(ImageView)findViewById(R.id.iv_process);
		tv_cardamount=(TextView)findViewById(R.id.tv_cardamount);
		tv_money=(TextView)findViewById(R.id.tv_money);
		tv_lessamount=(TextView)findViewById(R.id.tv_lessamount);
		tv_lessamount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goRecharge();
				
			}
		});
		tv_expiry=(TextView)findViewById(R.id.tv_expiry);
		bt_next=(Button)findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both displayed amounts go through MoneyEncoder.encodeToPost. A positive
				// comparison means the fee exceeds the balance, which shows the recharge dialog
				// instead of ordering.
				if(MoneyEncoder.encodeToPost(tv_cardamount.getText().toString()).compareTo(MoneyEncoder.encodeToPost(tv_money.getText().toString()))>0){
					showdialog();
				}else{
				Intent it1 = new Intent(SeniorCredit2Step5.this,CreateOrder.class);
		  		// orderinfo refers to the object held in Order.MEMBER_RECHARGE, so the setters
		  		// below change that shared object.
		  		orderinfo = Order.MEMBER_RECHARGE;
		  		// The product id depends only on whether the action type is "bing".
		  		if("bing".equals(actiontype)){
		  			orderinfo.setProductId("0000000000");
		  		}else{
		  			orderinfo.setProductId("0000000001");
		  		}
		  		// The card number becomes the order description, the shown fee the amount, and the
		  		// stored phone number the remark.
		  		orderinfo.setOrderDesc(cardno);
		  		orderinfo.setOrderAmt(tv_cardamount.getText().toString());
		  		orderinfo.setOrderRemark(PridaliaAppData.getInstance(SeniorCredit2Step5.this).getPhone());
		  		orderinfo.setPaytype(0);
		  		it1.putExtra("orderinfo", orderinfo);
		  		it1.putExtra("PayForSenior","paysenior");
		  		startActivityForResult(it1, 8888);
				}
			}
		});
		deletedialog=new DeleteDialog(SeniorCredit2Step5.this, R.style.mydialog,this);
		
		// Only the "bing" flow shows the progress image and the credit card title. Other action
		// types hide the image and use the txt224/txt225 texts.
		if("bing".equals(actiontype)){
			 iv_process.setVisibility(View.VISIBLE);
			setTitleName(getResources().getString(R.string.senior_creditcard));
			tv_expiry.setText(getResources().getString(R.string.senior_txt222));
		}else{
			iv_process.setVisibility(View.GONE);
			setTitleName(getResources().getString(R.string.senior_txt224));
			tv_expiry.setText(getResources().getString(R.string.senior_txt225));
		}
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication=new Param("application");
		qtpayflag=new Param("flag","01");
		pridaliaAccountNo=new Param("accountNo");
		pridaliaAcctType=new Param("acctType","00");
	}
	public void doBalanceInquiry(){
		pridaliaApplication.setValue("JFPalAcctEnquiry.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		// The balance query sends the application name plus the account type "00".
		pridaliaParameterList.add(pridaliaAcctType);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				SeniorCredit2Step5.this.handler.sendEmptyMessage(83);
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
	 public void getFeeValue(){
		pridaliaApplication.setValue("GetMemberShipFee.Req");
		// The fee query sends only the application name.
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {
				@Override
				public void onTradeSuccess() {
					SeniorCredit2Step5.this.handler.sendEmptyMessage(83);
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
	protected void doAfterRequestSuccess() {
    super.doAfterRequestSuccess(); 
			if (pridaliaApplication.getValue().equals("GetMemberShipFee.Req")) {
				// analyzeJson must fill gotovalue and bingvalue before they are formatted. The
				// currency sign is stripped so the text can be fed back to encodeToPost in the
				// Next check.
				analyzeJson(pridaliaResult.getData());
				if("bing".equals(actiontype)){
				tv_cardamount.setText(MoneyEncoder.decodeFormat(bingvalue).replace("￥", ""));
				}else{
				  tv_cardamount.setText(MoneyEncoder.decodeFormat(gotovalue).replace("￥", ""));
				}
				tv_money.setText(MoneyEncoder.decodeFormat(availableAmt).replace("￥", ""));
			}else if(pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")){
				// The balance is stored before the fee request is sent, because the fee branch
				// shows availableAmt.
				availableAmt=pridaliaResult.getAvailableAmt();
				getFeeValue();
			}
		}
	public void analyzeJson(String jsonstring) {
		try {
			// Null or empty data and malformed JSON leave the earlier fee values in place; parse
			// errors are only printed.
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject result = new JSONObject(jsonstring);
				gotovalue = JsonUtils.getValueFromJSONObject(result, "GOTOFEE");
				bingvalue = JsonUtils.getValueFromJSONObject(result, "BINGFEE");
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    public void showdialog(){
    	deletedialog.show();
    	// Tells the user the balance is too low, and the third argument labels the dialog button
    	// as a recharge action.
    	deletedialog.setTip("亲爱的用户，您的账户余额不足，\n请先进行充值！", 2,"去充值");
    }
	@Override
	public void getcardpwd(String result) {
		// The dialog's confirm callback ignores its argument and always goes to recharge.
		goRecharge();
	}
	public void goRecharge(){
		// Starts the top-up screen without waiting for a result. On return, onResume queries the
		// balance again.
		startActivity(new Intent(SeniorCredit2Step5.this,ImPayActivity2.class).putExtra("PayForSenior","paysenior"));
	}
}
