/*
 * Lets the user edit a free-text payment reason and hands it back to the screen that launched it.
 * bindData pre-fills the field from the incoming extra and wires the confirm and back buttons.
 * onCreate also schedules the soft keyboard to open on the field half a second after setup.
 */
package com.pridalia.imobpay.receivables;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomInstruction extends Activity {
	ImageView iv_back;
	EditText et_custom;
	TextView tv_add_ok;
	String custom_reason;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivables_custom_instruction);
		initView();
		bindData();
		et_custom.setFocusable(true);
		final Timer timer=new Timer();
		/**
		 * 延迟500毫秒后自动弹出输入键盘
		 */
		timer.schedule(new TimerTask(){
		@Override
	    public void run() {
	      InputMethodManager inputManager = 
	        (InputMethodManager)et_custom.getContext().getSystemService
	           (Context.INPUT_METHOD_SERVICE);
	        inputManager.showSoftInput(et_custom,0);
	        // The timer runs only once, so cancelling it after the single run lets its background
	        // thread end.
	        timer.cancel();
		    }
		},500);
	}
	public void initView(){
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_custom = (EditText) findViewById(R.id.et_custom);
		tv_add_ok = (TextView) findViewById(R.id.tv_add_ok);
	}
	public void bindData(){
		// Prefixing with an empty string always yields a String; when the key is missing from the
		// extras, the field shows the text null.
		custom_reason = ""+getIntent().getExtras().getString("custom_reason");
		et_custom.setText(custom_reason);
		tv_add_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty field is ignored: the screen stays open and no result is sent.
				if(et_custom.getText().toString().length()>0){
					Intent intent = new Intent(CustomInstruction.this,PaymentInstructions_new.class);
					intent.putExtra("reason", et_custom.getText().toString());
					// The intent only travels back as result data, carrying the reason under the
					// key reason; setResult does not start the named class.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
