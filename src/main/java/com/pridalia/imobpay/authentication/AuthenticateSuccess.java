/*
 * Confirms a finished authentication and sends the user back to the main screen.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.MainFragmentActivity;

public class AuthenticateSuccess extends BaseActivity implements View.OnClickListener {
	String authtype;
	Button bt_next;
	TextView tv_h1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_success);
		authtype=getIntent().getStringExtra("AUTHTYPE");
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.realname_authentication));
		initView();
	}
	
	public void initView() {
		bt_next=(Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		tv_h1=(TextView) findViewById(R.id.tv_h1);
		// The comparison is case-sensitive: only an AUTHTYPE of exactly "Guarantee" swaps the
		// heading for the guarantee message, and any other value, or none, keeps the layout's
		// text.
		if("Guarantee".equals(authtype)){
			tv_h1.setText(getResources().getString(R.string.guarantee_add_success));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// finish() keeps this confirmation out of the back stack once the main screen opens.
			Intent intent=new Intent(this,MainFragmentActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
