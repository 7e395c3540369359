/*
 * Runs the first step of senior credit-card verification. A card.io scan captures the card number
 * and, when it can, a photo of the card. The user then reads the same card through the Cardno
 * screen. Only when Cardno returns result code 90 with a matching number is the number checked
 * with the server. After a successful check the captured photo is uploaded directly, or
 * SeniorCreditStep3 opens to take one. resultScanStr and cc carry the scan between these
 * callbacks, and pridaliaApplication's value tells doAfterRequestSuccess which request just finished.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.Cardno;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class SeniorCreditStep1 extends BaseActivity {

	ImageView iv_scancard;
	Button bt_next;
	/**
	 * Request code for the card.io scanner; onActivityResult recognizes a returning scan by it.
	 */
	private int MY_SCAN_REQUEST_CODE = 100;
	/**
	 * Request code used whenever Cardno is launched; Cardno's answer is recognized by its result
	 * code 90, not by this value.
	 */
	private int SWIPING_CARD = 50;
	/**
	 * Scanned card number; empty means no scan has succeeded yet, which both the next button and
	 * the scan handler test.
	 */
	String resultScanStr = "";
	Param qtpayflag;
	Param pridaliaAccountNo;
	TextView tv_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step1);
		initView();
		initQtPatParams();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_creditcard));
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_1.setText(Html.fromHtml((getResources()
				.getString(R.string.senior_credit_step110)
				+ "<font color=#117ffa>" + getResources().getString(R.string.senior_credit_step111) + "</font>"
				+ getResources().getString(R.string.senior_credit_step112))));
		iv_scancard = (ImageView) findViewById(R.id.iv_scancard);
		iv_scancard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intentscan();
			}
		});
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a scanned number there is nothing to compare Cardno's reading with, so
				// the user is asked to scan first.
				if ("".equals(resultScanStr)) {
					LOG.showToast(SeniorCreditStep1.this, "请先识别信用卡");
				} else {
					startActivityForResult(new Intent(SeniorCreditStep1.this,
							Cardno.class).putExtra("CARDNOType", "SENIOR"),
							SWIPING_CARD);
				}
			}
		});
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}

	/**
	 * 校验扫描到的卡号
	 */
	public void uploadcardno() {
		// The name CheckAdvancedVip.Req is what doAfterRequestSuccess matches to choose the next
		// step; the scanned number is sent with flag 01.
		pridaliaApplication.setValue("CheckAdvancedVip.Req");
		pridaliaAccountNo.setValue(resultScanStr);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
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
	 * 上传扫描时拍下的卡片图片
	 */
	public void uploadcardpic() {
		pridaliaAccountNo.setValue(resultScanStr);
		// picSign is a digest of the bitmap bytes and signPicAscii is the same bytes as hex, so cc
		// must hold an image here, which doAfterRequestSuccess checks before calling.
		pridaliaParameterList.add(new Param("picSign",
				CryptoUtils.getInstance().EncodeDigest(
						BitmapUntils.getBitmapByte(cc))));
		pridaliaParameterList.add(new Param("signPicAscii", BitmapUntils
				.changeBytesToHexString(BitmapUntils.getBitmapByte(cc))));
		// A new application param replaces the check request's one, so the next success is routed
		// to SeniorCreditSucced.
		pridaliaApplication = new Param("application", "UploadAdvancedVip.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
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
	 * Card image from the last scan; null when card.io gave none, which sends the user to take a
	 * photo instead.
	 */
	Bitmap cc;

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Example: a successful check with cc null opens Step3 with the card number; with an
		// image, the picture is uploaded at once and that upload's success opens the success page.
		if (pridaliaApplication.getValue().equals("CheckAdvancedVip.Req")) {
			if (cc == null) {
				startActivityForResult(new Intent(this, SeniorCreditStep3.class)
						.putExtra("CARDNO", resultScanStr), 8888);
			} else {
				uploadcardpic();
			}
		} else if (pridaliaApplication.getValue()
				.equals("UploadAdvancedVip.Req")) {
			startActivityForResult(new Intent(this, SeniorCreditSucced.class),
					8888);
		}
	}

	public void intentscan() {
		Intent scanIntent = new Intent(this, CardIOActivity.class);
		// Returns the card image for upload, skips the confirmation screen, does not ask for
		// expiry, CVV or postal code, and still allows manual entry.
		scanIntent.putExtra("io.card.payment.returnCardImage", true);
		scanIntent
				.putExtra("io.card.payment.suppressConfirmation", true);
		scanIntent.putExtra("io.card.payment.requireExpiry", false);
		scanIntent.putExtra("io.card.payment.requireCVV", false);
		scanIntent.putExtra("io.card.payment.requirePostalCode", false);
		scanIntent.putExtra("io.card.payment.hideLogo", true);
		scanIntent.putExtra("io.card.payment.suppressManual", false);
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Result codes are tested before the request code, so the scan branch runs only for result
		// codes other than RESULT_OK and 90; the success screen's 8886 matches no branch.
		if (resultCode == RESULT_OK) {
		} else if (resultCode == 90) {
			// Result code 90 carries Cardno's reading in the result extra; it must equal the
			// scanned number, so scanning one card and reading another shows the mismatch toast.
			String signdata = result.getExtras().getString("result");
			LogUtil.printInfo("swipe result received");
			if (signdata.equals(resultScanStr)) {
				uploadcardno();
			} else {
				LOG.showToast(this, "卡片信息不一致，请重新验证！");
			}
		} else if (requestCode == MY_SCAN_REQUEST_CODE) {
			String resultDisplayStr;
			if (result != null
					&& result.hasExtra("io.card.payment.scanResult")) {
				CreditCard scanResult = result
						.getParcelableExtra("io.card.payment.scanResult");
				resultDisplayStr = scanResult.cardNumber;
				if (result.hasExtra("io.card.payment.capturedCardImage")) {
					if (result
							.hasExtra("io.card.payment.returnCardImage")) {
						System.out.println("bbbbbb");
					}

				}
				cc = CardIOActivity.getCapturedCardImage(result);
				if (cc != null) {
					iv_scancard.setImageBitmap(cc);
				}
			} else {
				resultDisplayStr = "";
			}
			// A failed or cancelled scan resets this to empty and blocks the next button; a
			// successful one goes straight to Cardno.
			resultScanStr = resultDisplayStr;
			if (!"".equals(resultScanStr)) {
				startActivityForResult(new Intent(this, Cardno.class)
						.putExtra("CARDNOType", "SENIOR"), SWIPING_CARD);
			}
		}
	}

}
