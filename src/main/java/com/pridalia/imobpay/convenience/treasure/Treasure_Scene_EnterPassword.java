/*
 * A pay screen that collects an account password and an SMS code, requests the code, and submits
 * an account payment for the order passed in the launching intent. Tapping the prompt text
 * requests the code when the user is logged in; tapping next checks both fields and sends the
 * payment. Both requests share pridaliaApplication, and doAfterRequestSuccess reads its value to
 * decide whether to start the 60-second resend countdown or open the success screen. The countdown
 * runs on a java.util.Timer and hands each tick to timehandler.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.qtjni.PridaLiaEncode;

import java.util.Timer;
import java.util.TimerTask;

public class Treasure_Scene_EnterPassword extends BaseActivity implements View.OnClickListener{
	private TextView 		tv_prompt;
	private EditText		password_et;
	private EditText		verification_code_et;
	private Button			bt_next;
	
	/**
	 * Replaced on every code request, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer            timer=new Timer(); 
	
	private OrderInfo		orderinfo;
	
	private Param			pridaliaAppType;
	private Param			pridaliaOrderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_pay);
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName("输入密码");
		
		password_et = (EditText)findViewById(R.id.password_et);
		verification_code_et = (EditText)findViewById(R.id.verification_code_et);
		
		bt_next = (Button)findViewById(R.id.bt_next);
		tv_prompt=(TextView)findViewById(R.id.tv_prompt);
		
		// The launching intent must carry an OrderInfo extra under "orderinfo"; the payment
		// request reads its merchant, product, order id and amount.
		orderinfo = (OrderInfo)this.getIntent().getExtras().get("orderinfo");
	}
	

	public void bindData() {
		tv_prompt.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}
	
	/**
	 * Created as an activity field, so it is bound to the main thread's looper and may touch
	 * views; msg.what carries the seconds left.
	 */
	Handler timehandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// While seconds remain, the prompt shows a disabled resend label with the count; at 0
			// the timer stops and the prompt becomes clickable again.
			if (msg.what>0)
			{
				tv_prompt.setTextColor(getResources().getColor(R.color.text_a));
				tv_prompt.setText(getResources().getString(R.string.resend) + "(" + msg.what + ")");
				tv_prompt.setClickable(false);
			}
			else
			{
				timer.cancel();
				tv_prompt.setText(getResources().getString(R.string.resend_verification_code));
				tv_prompt.setClickable(true);
				tv_prompt.setTextColor(getResources().getColor(R.color.reg_tishi2));
			}
		}
	
	};
	
	public void startCountdown()
    { 
           final TimerTask task =new TimerTask() 
           { 
                 // The counter lives in the task, so each new countdown restarts at 60. The ticks
                 // send 60, 59 down to 1, then 0 about 61 seconds after the start, which ends the
                 // countdown.
                 int shyusecond = 60; 
                 @Override 
                 public void run() 
                 { 
                      Message msg = new Message(); 
                      msg.what = shyusecond--; 
                      timehandler.sendMessage(msg); 
                 } 
           }; 
           // The first tick comes after one second, then one tick each second.
           timer.schedule(task, 1000, 1000); 
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			String pwd = password_et.getText().toString();
			// An empty password or code shows a toast and sends nothing.
			if(pwd == null || pwd.isEmpty())
			{
				LOG.showToast(this, "请输入账户密码");
				break;
			}
			
			String verifycode = verification_code_et.getText().toString();
			if(verifycode.isEmpty())
			{
				LOG.showToast(this, "请输入短信验证码");
				break;
			}
			
			JFPalAcctPay();
			
			break;
		case R.id.tv_prompt:
			if(PridaliaAppData.getInstance(this).isLogin())
				getMobileMac();
			else
				LOG.showToast(Treasure_Scene_EnterPassword.this, getResources().getString(R.string.please_login_first));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication    = new Param("application");
		pridaliaAppType = new Param("appType","JFPalCash");			
		pridaliaOrderId = new Param("orderId","");
	}

	public void getMobileMac() {
		isFromRB = true;
        RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
		pridaliaApplication.setValue("GetMobileMac.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAppType);
		pridaliaParameterList.add(pridaliaOrderId);
		pridaliaToken.setValue("0002");

		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if(pridaliaApplication.getValue().equals("GetMobileMac.Req"))
		{
			// The old timer is cancelled and replaced so that a second code request restarts the
			// countdown instead of running two tasks at once.
			timer.cancel();
			timer=new Timer();
			startCountdown();
			
			LOG.showToast(this, getResources().getString(R.string.sms_has_been_issued_please_note_that_check));
		}
		else if(pridaliaApplication.getValue().equals("JFPalAcctPay.Req"))
		{
			// A successful payment opens the success screen with request code 8888.
			Intent intent = new Intent(Treasure_Scene_EnterPassword.this, Treasure_Scene_DealSucceed.class);
			startActivityForResult(intent, 8888);
		}
	}
	
	public void JFPalAcctPay() {
		isFromRB = true;
        RBUserName = PridaliaAppData.getInstance(this).getMobileNo();
		
		pridaliaApplication.setValue("JFPalAcctPay.Req");
		Param pridaliaAcctType = new Param("acctType","00");
		Param pridaliaMobileMac = new Param("mobileMac", verification_code_et.getText().toString());
		Param pridaliaMerchantId = new Param("merchantId", orderinfo.getMerchantId());
		Param pridaliaProductId = new Param("productId", orderinfo.getProductId());
		// This local orderId param shadows the field, so the field's empty orderId, which is sent
		// with code requests, is left unchanged.
		Param pridaliaOrderId = new Param("orderId", orderinfo.getOrderId());
		// The amount passes through MoneyEncoder.encodeToPost, and the password is encrypted
		// together with the user's phone before it is sent.
		Param pridaliaOrderAmt = new Param("orderAmt", MoneyEncoder.encodeToPost(orderinfo.getOrderAmt()));
		Param pridaliaPassword = new Param("password", PridaLiaEncode.encryptUserPwd(password_et.getText().toString(),
				PridaliaAppData.getInstance(this).getPhone(), false));

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
		pridaliaParameterList.add(pridaliaPassword);
		pridaliaParameterList.add(pridaliaMobileMac);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaProductId);
		pridaliaParameterList.add(pridaliaOrderId);
		pridaliaParameterList.add(pridaliaOrderAmt);

		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {
			}
		});
	}
}
