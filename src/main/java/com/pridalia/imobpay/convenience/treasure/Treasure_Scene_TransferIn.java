/*
 * Lets the user move money into a balance product. Each time the screen starts, it requests the
 * transfer-in limits, and the success handler then chains a wallet balance query.
 * doAfterRequestSuccess tells the two replies apart by the value held in the shared
 * pridaliaApplication parameter. The limit reply fills the date, principal and limit texts and
 * stores resultIn, and the balance reply fills balance_text. The confirm button checks the typed
 * amount against the agreement box, format rules, the shown balance and resultIn before handing an
 * order to CreateOrder.
 */
package com.pridalia.imobpay.convenience.treasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转入
 */
public class Treasure_Scene_TransferIn extends BaseActivity implements
		View.OnClickListener {

	private TextView time1_text, time2_text, time3_text, balance_text,
			amount_text, tips_text, agreement_text;
	private EditText amountin_edit;
	private CheckBox agree_cb;
	private Button confirm_bt;

	/**
	 * Padded to two decimals by parseInJson; it stays null until a limit reply carrying both limit
	 * and resultIn is parsed, and confirm refuses to go on while it is null.
	 */
	private String resultIn;// 当前最多可转入

	private boolean isfirst = true;

	private OrderInfo orderinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treasure_scene_transferin);
		initView();

		initQtPatParams();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Must exist before onStart, because GetRbXeByCustomerId only calls setValue on it rather
		// than creating it.
		pridaliaApplication = new Param("application");
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isfirst) {
			isfirst = false;
		}
		// Runs on every start, not only the first, so the limits and balance are refreshed when
		// the user comes back from another screen.
		GetRbXeByCustomerId();
	}

	private void initView() {
		setTitleLeftImage();
		setTitleName("我要转入");

		time1_text = (TextView) findViewById(R.id.time1_text);
		time2_text = (TextView) findViewById(R.id.time2_text);
		time3_text = (TextView) findViewById(R.id.time3_text);

		balance_text = (TextView) findViewById(R.id.balance_text);
		amount_text = (TextView) findViewById(R.id.amount_text);
		tips_text = (TextView) findViewById(R.id.tips_text);

		agreement_text = (TextView) findViewById(R.id.agreement_text);
		agreement_text.setOnClickListener(this);

		amountin_edit = (EditText) findViewById(R.id.amountin_edit);

		agree_cb = (CheckBox) findViewById(R.id.agree_cb);
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		confirm_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:

			if (!agree_cb.isChecked()) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "只有同意瑞宝服务协议才能继续");
				return;
			}
			// Reformats the input in place; the order amount set below is read back from this
			// formatted text, not from the stripped amount_str.
			amountin_edit.setText(MoneyEncoder.EncodeFormat(amountin_edit.getText()
					.toString()));
			String amount_str = amountin_edit.getText().toString();
			if (amount_str.isEmpty()) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "请输入转入金额！");
				return;
			}
			amount_str = amount_str.replace(",", "").replace("￥", "");
			if (amount_str.equalsIgnoreCase("0.00")) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "请输入转入金额！");
				return;
			}
			// Rejects more than two decimals: for "12.345" the length 6 minus the dot index 2
			// gives 4, which is over 3, while "12.34" gives 3 and passes.
			if (amount_str
					.replace(",", "")
					.replace("￥", "")
					.length()
					- amount_str.replace(",", "").replace("￥", "").indexOf(".") > 3) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "金额单位过小！");
				return;
			}
			// Counts every character of the stripped string, including the dot and decimals, so
			// "1234567.89" (10 characters) is refused.
			if (amount_str.replace(",", "").replace("￥", "").length() > 9) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "金额超限！");
				return;
			}
			// Takes the balance from the text set by doAfterRequestSuccess, so the amount is
			// compared with the last balance shown on screen.
			double balance = Double.valueOf(balance_text.getText().toString());
			if (Double.valueOf(amount_str) > balance) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "转入金额不能超过您当前的钱包余额！");
				return;
			}
			if (resultIn == null) {
				LOG.showToast(Treasure_Scene_TransferIn.this, "暂未获取到可转入金额，请稍后再试！");
				return;
			}
			double invalue = Double.valueOf(resultIn);
			if (Double.valueOf(amount_str) > invalue) {
				LOG.showToast(Treasure_Scene_TransferIn.this,
						"转入金额不能超过您当前的可转入金额！");
				return;
			}
			Intent intent = new Intent(Treasure_Scene_TransferIn.this,
					CreateOrder.class);
			// Fills the order with the mobile number as description and the customer id as remark,
			// then passes it by intent with request code 8888.
			orderinfo = Order.TREASURE_IN;
			orderinfo.setOrderDesc(PridaliaAppData.getInstance(
					Treasure_Scene_TransferIn.this).getMobileNo());

			orderinfo.setOrderRemark(PridaliaAppData.getInstance(
					Treasure_Scene_TransferIn.this).getCustomerId());

			orderinfo.setOrderAmt(amountin_edit.getText().toString());
			intent.putExtra("actionType", "瑞宝转入");
			intent.putExtra("orderinfo", orderinfo);
			startActivityForResult(intent, 8888);
			break;
		case R.id.agreement_text:
			// The agreement address is whatever was stored under this preference key; when nothing
			// was stored, the empty default is passed on unchanged.
			String result = PreferenceUtil.getInstance(
					Treasure_Scene_TransferIn.this).getString(
					"TreasureAgreement.info", "");
			Intent intent2 = new Intent();
			intent2.putExtra("url", result);
			intent2.putExtra("titleName", "瑞宝服务协议");
			intent2.setClass(Treasure_Scene_TransferIn.this,
					RedEnvelope_Scene_Rule.class);
			startActivity(intent2);

			break;

		default:
			break;
		}

	}

	/**
	 * Replaces pridaliaApplication with a new parameter carrying the balance request name, which
	 * routes the next success callback to the balance branch.
	 */
	public void doBalanceInquiry() {
		isFromRB = true;
		RBUserName = PridaliaAppData.getInstance(Treasure_Scene_TransferIn.this)
				.getMobileNo();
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

	/**
	 * Reuses the existing pridaliaApplication object and only changes its value, so it depends on
	 * initQtPatParams or an earlier doBalanceInquiry having set the field.
	 */
	public void GetRbXeByCustomerId() {
		isFromRB = true;
		RBUserName = PridaliaAppData.getInstance(Treasure_Scene_TransferIn.this)
				.getMobileNo();
		pridaliaApplication.setValue("GetRbXeByCustomerId.Req");
		Param flag_pm = new Param("flag", "IN");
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
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The limit reply is parsed first and only then is the balance inquiry started, so the
		// balance request is sent only after a limit reply has been handled.
		if (pridaliaApplication.getValue().equals("GetRbXeByCustomerId.Req")) {
			parseInJson(pridaliaResult.getData());
			doBalanceInquiry();
		} else if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
			String availableAmt = pridaliaResult.getAvailableAmt();
			if (availableAmt != null) {
				// The reply gives the amount in hundredths: "12345" becomes 123.45 and is shown as
				// "123.45".
				double amtDouble = Double.valueOf(availableAmt) / 100;
				availableAmt = String.format("%.2f", amtDouble);
				balance_text.setText(availableAmt);
			}
		}
	}

	private void parseInJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				if (jsonObj.has("getRbPassOnInfo")) {
					JSONObject getRbPassOnInfo = jsonObj
							.getJSONObject("getRbPassOnInfo");
					if (getRbPassOnInfo != null) {

						// The three values are shown only when all three keys are present; each
						// shows the characters at indexes 4–5 and 6–7 joined by a dot, so a value
						// "12345678" is shown as "56.78".
						if (getRbPassOnInfo.has("startDate")
								&& getRbPassOnInfo.has("endDate")
								&& getRbPassOnInfo.has("profitTime")) {
							String startDate = getRbPassOnInfo.getString("startDate");
							String endDate = getRbPassOnInfo.getString("endDate");
							String profitTime = getRbPassOnInfo
									.getString("profitTime");
							if (startDate != null && endDate != null
									&& profitTime != null) {
								StringBuffer startdate = new StringBuffer();
								startdate.append(startDate.substring(4, 6));
								startdate.append(".");
								startdate.append(startDate.substring(6, 8));

								StringBuffer enddate = new StringBuffer();
								enddate.append(endDate.substring(4, 6));
								enddate.append(".");
								enddate.append(endDate.substring(6, 8));

								StringBuffer profitdate = new StringBuffer();
								profitdate.append(profitTime.substring(4, 6));
								profitdate.append(".");
								profitdate.append(profitTime.substring(6, 8));

								time1_text.setText(startdate.toString());
								time2_text.setText(profitdate.toString());
								time3_text.setText(enddate.toString());
							}
						}
						if (getRbPassOnInfo.has("corpus")) {
							String corpus = getRbPassOnInfo.getString("corpus");
							if (corpus != null && corpus != null
									&& !corpus.isEmpty()) {
								// Pads to two decimals: "5" becomes "5.00" and "5.5" (length 3,
								// dot at 1) becomes "5.50"; values with two or more decimals are
								// left as they are.
								int pos = corpus.indexOf(".");
								if (pos == -1) {
									corpus = corpus + ".00";
								} else if (corpus.length() - pos == 2) {
									corpus = corpus + "0";
								}
								amount_text.setText(corpus);

							}
						}

						if (getRbPassOnInfo.has("limit")
								&& getRbPassOnInfo.has("resultIn")) {
							String limit = getRbPassOnInfo.getString("limit");
							// resultIn is assigned as soon as both keys exist, ahead of the null
							// check, and is overwritten on every limit reply that carries it.
							resultIn = getRbPassOnInfo.getString("resultIn");
							if (limit != null && resultIn != null) {
								int pos = limit.indexOf(".");
								if (pos == -1) {
									limit = limit + ".00";
								} else if (limit.length() - pos == 2) {
									limit = limit + "0";
								}
								int pos2 = resultIn.indexOf(".");
								if (pos2 == -1) {
									resultIn = resultIn + ".00";
								} else if (resultIn.length() - pos2 == 2) {
									resultIn = resultIn + "0";
								}
								tips_text.setText("最高可转入" + limit + "元，当前最多可转入"
										+ resultIn + "元");
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; texts already set earlier in this parse keep their
			// new values and the rest keep their old ones.
			e.printStackTrace();
		}

	}
}
