/*
 * Captures a handwritten signature and uploads it as a UserSignatureUpload request. onCreate reads
 * the "type" extra, sets up the finger-paint view and fills the request parameters. The right-hand
 * button on that view locks the signature, turns it into a bitmap and, if the user is logged in,
 * sends it through the inherited doRequest. On success the individual and merchant paths move on
 * to their info-entry screens, while other types stay here.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.view.FingerPaintView;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthenticateSignature extends BaseActivity implements
		View.OnClickListener {

	FingerPaintView fingerpaint;
	ImageView iv_left;
	Bitmap bitmap;
	String filltype;
	Intent intent;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_signature);
		type=getIntent().getExtras().getString("type");
		// Guarantee signatures go out with an empty orderId instead of the default "IDSIGN". This
		// works because field initializers have already run by the time onCreate starts.
		if("guarantee".equals(type)){
			pridaliaOrderId.setValue("");
		}
		initView();
		initFingerView();
		initQtPatParams();
	}
	

	/**
	 * merchantId and orderId get fixed defaults at construction; longitude and latitude stay null
	 * until initQtPatParams fills them.
	 */
	Param pridaliaLongitude, pridaliaLatitude,pridaliaMerchantId = new Param(
			"merchantId", "0"),pridaliaOrderId=new Param("orderId","IDSIGN");

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// These are assigned after the base setup runs, so they are the values initRequest later
		// adds to the request.
		this.pridaliaApplication = new Param("application",
				"UserSignatureUpload.Req");
		this.pridaliaLongitude = new Param("longitude", PhoneinfoUtils
				.getLocationInfo(this).longitude + "");
		this.pridaliaLatitude = new Param("latitude", PhoneinfoUtils
				.getLocationInfo(this).latitude + "");
	}

	public void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		filltype=getIntent().getStringExtra("filltype");
	}

	public void initFingerView() {
		fingerpaint = (FingerPaintView) findViewById(R.id.fingerpaint);
		// MessageFormat puts the app name into the agreement prompt; the current time, the two
		// button labels and the two button backgrounds are passed along with it.
		fingerpaint.setMenuText(MessageFormat.format(getResources()
				.getString(R.string.agree_agreement), getResources().getString(
				R.string.app_name)), getCurrentTime(), getResources()
				.getString(R.string.clear_signature), getResources().getString(
				R.string.sign_an_agreement), R.drawable.bg_anniu_blank,
				R.drawable.bg_anniu_blue);
		fingerpaint.SetLeftClick(new FingerPaintView.FingerPaintClickListener() {
			public void onClick(View iv) {
				// 清除签名
				if (fingerpaint.isSigned()) {
					fingerpaint.clearSign();
					fingerpaint.setSigned(false);
				} else {
					LOG.showToast(AuthenticateSignature.this, "请先签名");
				}
			}
		});
		fingerpaint.SetRightClick(new FingerPaintView.FingerPaintClickListener() {

			@Override
			public void onClick(View iv) {
				// 签名完毕
				if (fingerpaint.isSigned()) {
					fingerpaint.setlockSignature(true);// 锁定签名
					bitmap = fingerpaint.SaveAsBitmap();
					doRequest();
				}
			}
		});

	}

	/**
	 * Formats the current moment as year-month-day with 24-hour time and seconds, using China
	 * locale conventions.
	 */
	public String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return df.format(new Date());
	}

	public void doRequest() {
		// A null bitmap means the drawing could not be saved, and it is reported separately from
		// the not-logged-in case.
		if (PridaliaAppData.getInstance(this).isLogin()) {
			if (bitmap != null) {
				initRequest();
			} else {
				LOG.showToast(this,
						getResources().getString(R.string.sign_save_fail));
			}
		} else {
			LOG.showToast(this,
					getResources().getString(R.string.please_login_first));
		}
	}

	public void initRequest() {
		// Appends to the inherited attribute and parameter lists. The signature goes out twice: as
		// a hex string of the bitmap bytes and as a CryptoUtils digest of those same bytes.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaLongitude);
		pridaliaParameterList.add(pridaliaLatitude);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaOrderId);
		pridaliaParameterList.add(new Param("signPicAscii",BitmapUntils.changeBytesToHexString(BitmapUntils.getBitmapByte(bitmap))));
		pridaliaParameterList.add(new Param("picSign",CryptoUtils.getInstance().EncodeDigest(BitmapUntils.getBitmapByte(bitmap))));
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				// Only "geti" and "shanghu" move on, carrying type and filltype; a guarantee
				// upload leaves this screen open.
				if(type!=null&&type.equals("geti")){
					intent=new Intent(AuthenticateSignature.this,UserInfoAdd.class);
					intent.putExtra("type", type);
					intent.putExtra("filltype", filltype);
					startActivity(intent);
					finish();
				}else if(type!=null&&type.equals("shanghu")){
					intent=new Intent(AuthenticateSignature.this,MerchantInfoAdd.class);
					intent.putExtra("type", type);
					intent.putExtra("filltype", filltype);
					startActivity(intent);
					finish();
				}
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
		case R.id.iv_left:
			finish();
			break;
		}
	}
}
