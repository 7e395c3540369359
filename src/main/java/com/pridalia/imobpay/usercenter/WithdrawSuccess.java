/*
 * Confirmation screen shown after a withdrawal, whose single button returns result code 8886 to
 * the screen that started it and then closes.
 */
package com.pridalia.imobpay.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

public class WithdrawSuccess extends BaseActivity implements OnClickListener {

	Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_success);

		initView();
		bindData();
	}

	public void initView() {

		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.withdrawal_completed));
		bt_next = (Button) findViewById(R.id.bt_next);

	}

	public void bindData() {

		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_next:
			// The caller can check this result code to tell that the user confirmed completion.
			setResult(8886);
			finish();
			break;

		}
	}

}
