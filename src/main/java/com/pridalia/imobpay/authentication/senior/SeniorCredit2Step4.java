/*
 * Shows the outcome of a credit card submission and lets the user either resubmit it or delete it.
 * The card comes from the intent extra "BankCardInfo", and bindData picks texts by its status and
 * shows its reject reason. Next opens SeniorCredit2Step1 with the card id. Delete first shows a
 * DeleteDialog. The dialog calls getcardpwd, which sends DeleteCreditCard.Req through the
 * inherited request lists and doRequest. doAfterRequestSuccess then closes the screen only for
 * that request.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.DeleteDialog;
import com.pridalia.imobpay.inteface.CardpwdListener;

public class SeniorCredit2Step4 extends BaseActivity implements View.OnClickListener,CardpwdListener {
	Button bt_delete,bt_next;
	TextView tv_reason,tv_1,tv_2;
	DeleteDialog deletedialog;
	Param qtpayflag,pridaliaAccountNo;
	BankCardInfo  bankcardinfo;
	String resultScanStr="",resultSwipeStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step24);
		initView();
		// getExtras() must be non-null and hold "BankCardInfo", because bindData reads the card on
		// the next line and onClick uses it later.
		bankcardinfo = (BankCardInfo) getIntent().getExtras().get("BankCardInfo");
		bindData();
	}
	
     @Override
    protected void onResume() {
    	// Runs before super.onResume on every resume, so pridaliaApplication and qtpayflag are
    	// built anew before any button click can reach deletecard.
    	initQtPatParams();
    	super.onResume();
    }
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_creditcard));
		tv_1=(TextView)findViewById(R.id.tv_1);
		tv_reason=(TextView)findViewById(R.id.tv_reason);
		tv_2=(TextView)findViewById(R.id.tv_2);
		bt_delete=(Button)findViewById(R.id.bt_delete);
		bt_next=(Button)findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		bt_delete.setOnClickListener(this);
		deletedialog=new DeleteDialog(SeniorCredit2Step4.this, R.style.mydialog,this);
	}
    public void bindData(){
    	// Only status "2" picks the txt210/txt217 pair. Any other value, including null, picks the
    	// other pair, and the literal-first equals cannot throw.
    	if("2".equals(bankcardinfo.getStatus())){
    		 tv_1.setText(getResources().getString(R.string.senior_txt210));
    		 tv_2.setText(getResources().getString(R.string.senior_txt217));
    	}else{
    		tv_1.setText(getResources().getString(R.string.senior_txt215));
    		 tv_2.setText(getResources().getString(R.string.senior_txt211));
    	}
    	tv_reason.setText(bankcardinfo.getRejectReason());
    }
	 
	 @Override
		public void initQtPatParams() {
			super.initQtPatParams();
			pridaliaApplication=new Param("application");
			// The "id" parameter gets its value only in deletecard, from the card's id.
			qtpayflag=new Param("id");
			
		}
	 public void deletecard(){
		 // The application value set here is also what doAfterRequestSuccess checks to decide
		 // whether to finish.
		 pridaliaApplication.setValue("DeleteCreditCard.Req");
		 qtpayflag.setValue(bankcardinfo.getId());
		 pridaliaAttributeList.add(pridaliaApplication);
		 pridaliaParameterList.add(qtpayflag);
		 doRequest(new onRequestSuccessListener() {
				
				@Override
				public void onTradeSuccess() {
				 // Posts message 83 to the inherited handler; what that message does is decided in
				 // BaseActivity.
				 SeniorCredit2Step4.this.handler.sendEmptyMessage(83);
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
			// getValue() is read from the Param that deletecard filled, so a reply to any other
			// application value leaves the screen open.
			if (pridaliaApplication.getValue().equals("DeleteCreditCard.Req")) {
				finish();
			}
		
		}
	 
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_delete:showDeleteDialog();break;
		case R.id.bt_next:
			// The card id travels as "BankcardId" with request code 8888, so the edit flow starts
			// from this card.
			startActivityForResult(new Intent(SeniorCredit2Step4.this,SeniorCredit2Step1.class).putExtra("BankcardId", bankcardinfo.getId()), 8888); break;
		}
	}
	public void showDeleteDialog() {
		deletedialog.show();
		// The tip is set after show(), on the dialog that initView created once.
		deletedialog.setTip("确认删除该信用卡吗?", 2);
	}
	@Override
	public void getcardpwd(String result) {
		// DeleteDialog reports confirmation through this listener. The result string is ignored,
		// so every callback starts the delete request.
		deletecard();
	}
}
