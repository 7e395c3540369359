/*
 * Shows a sales slip and the cardholder's signature, and after a payment uploads that signature
 * before moving on. onCreate reads fromtype, which defaults to 2, and a TradeDetailInfo. For
 * fromtype 1 it also reads the slip info, the signature bytes and two values passed on to
 * PaymentSuccessful. Rows come from the slip's "label|value" items when slip info is present, and
 * otherwise from the detail record. The confirm button uploads the signature once and then opens
 * PaymentSuccessful, and result code 8885 travels back to close the payment flow.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.pridalia.imobpay.bean.TradeSignSlipInfo;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.StringUnit;

/**
 * 签购单
 * fromtype 1：刷卡支付成功后，显示银联签购单和持卡人签名，确认后上传签名，再进入支付成功界面；
 * fromtype 2：从交易明细查看已完成交易的签购单及其签名图片。
 */
public class SignRequisitions extends BaseActivity implements
		View.OnClickListener {
	int fromtype;
	TradeDetailInfo detailInfo;
	TradeSignSlipInfo slipInfo;
	// 持卡人签名图片
	byte[] signarray;
	String showunplugin;
	String payFortype;
	// 签名是否已上传
	boolean uploaded = false;

	LinearLayout ll_slip;
	ImageView iv_sign;
	TextView tv_nosign;
	Button bt_confirm;

	Param pridaliaLongitude, pridaliaLatitude, pridaliaMerchantId,
			pridaliaOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_sign_requisitions);
		Bundle extras = getIntent().getExtras();
		// A missing fromtype means viewing mode, in which no slip info or signature bytes are
		// read.
		fromtype = extras.getInt("fromtype", 2);
		detailInfo = (TradeDetailInfo) extras.get("detailInfo");
		if (detailInfo == null) {
			// An empty record lets later getter calls run; its fields simply return null.
			detailInfo = new TradeDetailInfo();
		}
		if (fromtype == 1) {
			slipInfo = (TradeSignSlipInfo) extras.get("tradeSlipInfo");
			signarray = (byte[]) extras.get("signarray");
			showunplugin = extras.getString("showunplugin");
			payFortype = extras.getString("PayForSenior");
		}
		initView();
		// Must come after detailInfo is set, because the coordinate Params read from it.
		initQtPatParams();
		// Even with fromtype 1, a missing "tradeSlipInfo" extra falls back to the detail rows.
		if (slipInfo != null) {
			showSlip();
		} else {
			showDetail();
		}
		showSign();
	}

	public void initView() {
		setTitleName(getResources().getString(R.string.sign_requisitions_title));
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		ll_slip = (LinearLayout) findViewById(R.id.ll_slip);
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		tv_nosign = (TextView) findViewById(R.id.tv_nosign);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "UserSignatureUpload.Req");
		pridaliaLongitude = new Param("longitude", valueOrZero(detailInfo.getLongitude()));
		pridaliaLatitude = new Param("latitude", valueOrZero(detailInfo.getLatitude()));
		// Order and merchant ID start without a value, and uploadSign fills them in.
		pridaliaMerchantId = new Param("merchantId");
		pridaliaOrderId = new Param("orderId");
	}

	/**
	 * 银联签购单：每项为“名称|值”
	 */
	private void showSlip() {
		// Each getter gives one "label|value" string. Null items, items without exactly one
		// separator and items with an empty value are skipped by addSlipItem and addRow.
		addSlipItem(slipInfo.getHostMerchantName());
		addSlipItem(slipInfo.getAcqMerchantId());
		addSlipItem(slipInfo.getAcqTermId());
		addSlipItem(slipInfo.getOperatorNum());
		addSlipItem(slipInfo.getAccount());
		addSlipItem(slipInfo.getBankName());
		addSlipItem(slipInfo.getAcqBranchName());
		addSlipItem(slipInfo.getTradeType2());
		addSlipItem(slipInfo.getValid());
		addSlipItem(slipInfo.getBatchNo());
		addSlipItem(slipInfo.getHostLogNo());
		addSlipItem(slipInfo.getHostAuthCode());
		addSlipItem(slipInfo.getDate());
		addSlipItem(slipInfo.getOrderId());
		addSlipItem(slipInfo.getHostRefNo());
		if (slipInfo.getAmount() != null) {
			// The amount is decoded for display with the currency sign replaced and commas
			// removed. For example, a decoded "￥1,234.50" shows as "RMB:1234.50".
			addRow(getLeftValue(slipInfo.getAmount()),
					MoneyEncoder.decodeFormat(getRightValue(slipInfo.getAmount()))
							.replace("￥", "RMB:").replace(",", ""));
		}
	}

	/**
	 * 由交易明细拆出的签购单
	 */
	private void showDetail() {
		addRow(getString(R.string.slip_merchant_name), detailInfo.getBranchName());
		addRow(getString(R.string.slip_merchant_id), detailInfo.getBranchId());
		addRow(getString(R.string.slip_term_id), detailInfo.getTermId());
		if (detailInfo.getAccount() != null && detailInfo.getAccount().length() > 0) {
			addRow(getString(R.string.slip_account),
					StringUnit.cardJiaMi(detailInfo.getAccount()));
		}
		addRow(getString(R.string.slip_trans_name), detailInfo.getTransName());
		addRow(getString(R.string.slip_log_no), detailInfo.getLocalLogNo());
		addRow(getString(R.string.slip_date), detailInfo.getLocalDate());
		addRow(getString(R.string.slip_time), detailInfo.getLocalTime());
		addRow(getString(R.string.slip_order_id), detailInfo.getOrderId());
		addRow(getString(R.string.slip_amount), detailInfo.getAmount());
	}

	private void showSign() {
		if (fromtype == 1) {
			// In after-payment mode, bytes mean there is something to upload; with no bytes the
			// button only moves on.
			if (signarray != null && signarray.length > 0) {
				Bitmap sign = BitmapFactory.decodeByteArray(signarray, 0,
						signarray.length);
				iv_sign.setImageBitmap(sign);
				bt_confirm.setText(R.string.sign_upload);
			} else {
				tv_nosign.setVisibility(View.VISIBLE);
				iv_sign.setVisibility(View.GONE);
				bt_confirm.setText(R.string.sign_finish);
			}
		} else {
			// Viewing mode has nothing to confirm, so the button is hidden.
			bt_confirm.setVisibility(View.GONE);
			String signPic = detailInfo.getSignPic();
			if (signPic != null && signPic.length() > 0) {
				// The image is set both from the returned bitmap, if it is non-null, and from the
				// callback when it delivers a non-null one.
				Bitmap sign = AsyncImageLoader.loadDrawable(signPic,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									iv_sign.setImageBitmap(imageDrawable);
								}
							}
						});
				if (sign != null) {
					iv_sign.setImageBitmap(sign);
				}
			} else {
				tv_nosign.setVisibility(View.VISIBLE);
				iv_sign.setVisibility(View.GONE);
			}
		}
	}

	private void addSlipItem(String item) {
		if (item != null) {
			addRow(getLeftValue(item), getRightValue(item));
		}
	}

	private void addRow(String label, String value) {
		// Rows with a null or empty value are dropped, so a label never appears alone.
		if (value == null || value.length() == 0) {
			return;
		}
		View row = LayoutInflater.from(this).inflate(
				R.layout.convenience_sign_requisitions_item, ll_slip, false);
		((TextView) row.findViewById(R.id.tv_label)).setText(label);
		((TextView) row.findViewById(R.id.tv_value)).setText(value);
		ll_slip.addView(row);
	}

	/**
	 * 取"|"左侧的值
	 */
	public String getLeftValue(String s) {
		if (s != null) {
			// With no '|' the whole string comes back; for example, "abc" gives "abc".
			return s.split("\\|")[0];
		}
		return "";
	}

	/**
	 * 取"|"右侧的值
	 */
	public String getRightValue(String s) {
		if (s != null) {
			// Exactly one separator is needed: "a|b" gives "b", while "a|b|c" and "a" give "".
			// split drops trailing empty parts, so "a|" also gives "".
			String[] strArray = s.split("\\|");
			if (strArray.length == 2) {
				return strArray[1];
			}
		}
		return "";
	}

	private String valueOrZero(String s) {
		return (s == null || s.length() == 0) ? "0" : s;
	}

	/**
	 * 上传持卡人签名，与订单关联
	 */
	public void uploadSign() {
		// Slip values come first; the detail record fills any order or merchant ID still empty,
		// and the merchant ID falls back to "0".
		if (slipInfo != null) {
			pridaliaOrderId.setValue(getRightValue(slipInfo.getOrderId()));
			pridaliaMerchantId.setValue(getRightValue(slipInfo.getAcqMerchantId()));
		}
		if (pridaliaOrderId.getValue() == null || pridaliaOrderId.getValue().length() == 0) {
			pridaliaOrderId.setValue(detailInfo.getOrderId());
		}
		if (pridaliaMerchantId.getValue() == null || pridaliaMerchantId.getValue().length() == 0) {
			pridaliaMerchantId.setValue(valueOrZero(detailInfo.getBranchId()));
		}
		// Each call appends these Params to BaseActivity's lists.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaLongitude);
		pridaliaParameterList.add(pridaliaLatitude);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaOrderId);
		// The signature goes twice: once as a hex string of the bytes and once as a CryptoUtils
		// digest of the same bytes.
		pridaliaParameterList.add(new Param("signPicAscii", BitmapUntils
				.changeBytesToHexString(signarray)));
		pridaliaParameterList.add(new Param("picSign", CryptoUtils
				.getInstance().EncodeDigest(signarray)));
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// On failure, uploaded stays false, so the next tap on confirm tries the upload
				// again.
				handler.sendEmptyMessage(After_REQUEST_SUCCESS);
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
		// Checking the application name means only the signature-upload response marks the upload
		// done and moves on.
		if ("UserSignatureUpload.Req".equals(pridaliaApplication.getValue())) {
			uploaded = true;
			bt_confirm.setText(R.string.sign_finish);
			LOG.showToast(this, getResources().getString(R.string.sign_upload_success));
			toPaymentSuccessful();
		}
	}

	private void toPaymentSuccessful() {
		Intent intent = new Intent(this, PaymentSuccessful.class);
		intent.putExtra("showunplugin", showunplugin);
		intent.putExtra("PayForSenior", payFortype);
		// The success text includes the amount only when the slip info has one.
		if (slipInfo != null && slipInfo.getAmount() != null) {
			// 支付成功界面显示本笔金额
			intent.putExtra("convenicepaysucced", getString(R.string.pay_success) + "，金额"
					+ MoneyEncoder.decodeFormat(getRightValue(slipInfo.getAmount())));
		}
		// An 8885 result from this screen is handled in onActivityResult.
		startActivityForResult(intent, 8888);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			goBack();
			break;
		case R.id.bt_confirm:
			if (!uploaded && signarray != null && signarray.length > 0) {
				// Re-creating the Params before each attempt clears the order and merchant values
				// left by an earlier failed upload.
				initQtPatParams();
				uploadSign();
			} else {
				toPaymentSuccessful();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 支付后的签购单须先上传签名才能离开；交易完成后返回即结束整个支付流程
	 */
	private void goBack() {
		if (fromtype == 1) {
			// After a payment, leaving is blocked while a signature waits to be uploaded. Once it
			// is uploaded, or when there was none, 8885 tells the caller to close as well.
			if (!uploaded && signarray != null && signarray.length > 0) {
				LOG.showToast(this, getResources().getString(R.string.sign_upload_first));
			} else {
				setResult(8885);
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (8885 == resultCode) {
			// 支付成功界面点了完成，关闭整个支付流程
			setResult(8885);
			finish();
		}
	}
}
