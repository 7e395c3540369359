/*
 * Shows one utility bill handed over by the previous screen (account holder, account number,
 * paying company and balance) with a 1% fee notice. The next button packs the bill into an order
 * and starts CreateOrder. onCreate reads every value from the launching intent before initView and
 * bindData, because bindData writes those strings into the views that initView looks up.
 */
package com.pridalia.imobpay.convenience.publicservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.convenience.CreateOrder;

/**
 * 公共事业——账单
 *
 *
 */
public class PubBill extends BaseActivity implements View.OnClickListener {

	TextView tv_hostname, tv_hostnumber, tv_company, tv_fee;
	TextView tv_money;
	Button bt_next;
	private String ProId, ProName, CityId, CityName, ClassName, ClassId,
			CompanyName, CompanyID, ProductName, ProductID, Balance, userCode,
			accountName, contractNo, account;
	OrderInfo orderinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicservice_bill);
		ProId = getIntent().getStringExtra("ProId");
		ProName = getIntent().getStringExtra("ProName");
		CityId = getIntent().getStringExtra("CityId");
		CityName = getIntent().getStringExtra("CityName");
		ClassName = getIntent().getStringExtra("ClassName");
		ClassId = getIntent().getStringExtra("ClassId");
		CompanyName = getIntent().getStringExtra("CompanyName");
		CompanyID = getIntent().getStringExtra("CompanyID");
		ProductName = getIntent().getStringExtra("ProductName");
		ProductID = getIntent().getStringExtra("ProductID");
		Balance = getIntent().getStringExtra("Balance");
		userCode = getIntent().getStringExtra("userCode");
		accountName = getIntent().getStringExtra("accountName");
		contractNo = getIntent().getStringExtra("contractNo");
		account = getIntent().getStringExtra("account");
		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.pubicservice_20));
		tv_hostname = (TextView) findViewById(R.id.tv_hostname);
		tv_hostnumber = (TextView) findViewById(R.id.tv_hostnumber);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_money = (TextView) findViewById(R.id.tv_money);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
	}

	public void bindData() {
		tv_hostname.setText(accountName);
		tv_hostnumber.setText(account);

		tv_company.setText(CompanyName);
		// The balance is shown through MoneyEncoder.EncodeFormat, and this displayed text is what
		// later becomes the order amount.
		tv_money.setText(MoneyEncoder.EncodeFormat(Balance));
		tv_fee.setText(Html
				.fromHtml("该服务收取" + "<font color=#22aef6>1%</font>手续费"));
		bt_next.setOnClickListener(this);
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();

	}

	/**
	 * Adds pridaliaApplication to the attribute list and sends the request. On success it posts
	 * message 83 to the inherited handler, and the other outcomes do nothing.
	 */
	public void doRequest() {
		pridaliaAttributeList.add(pridaliaApplication);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:

			Intent intent = new Intent(PubBill.this, CreateOrder.class);
			// The setters below change the object held by Order.PUBLIC_RECHARGE itself, not a
			// copy, so the values stay on that object after this screen.
			orderinfo = Order.PUBLIC_RECHARGE;
			// Joins eight values with '|' in a fixed order: product id, balance, account, contract
			// number, province id, city id, class id, company id. A missing extra appears as the
			// text "null".
			orderinfo.setOrderDesc(ProductID + "|" + Balance + "|" + account
					+ "|" + contractNo + "|" + ProId + "|" + CityId + "|"
					+ ClassId + "|" + CompanyID);

			// Takes the formatted text from tv_money, not the raw Balance extra.
			orderinfo.setOrderAmt(tv_money.getText().toString());
			// The remark carries the mobile number held by PridaliaAppData for this context.
			orderinfo.setOrderRemark(PridaliaAppData.getInstance(this)
					.getMobileNo());
			orderinfo.setMerchantname(ClassName);
			intent.putExtra("orderinfo", orderinfo);
			startActivityForResult(intent, 8888);

			break;

		default:
			break;
		}

	}

}
