package com.pridalia.imobpay.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

import java.text.MessageFormat;

/**
 * 店主入门：开店、上架商品、收款和提现的步骤说明
 */
public class ShopkeeperGettingStarted extends BaseActivity {

	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_shopkeeper_getting_started);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.shop_shopkeeper_getting_started));
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(MessageFormat.format(getResources().getString(R.string.shop_shopkeeper_getting_started_content),
				getResources().getString(R.string.app_name)));
	}
}
