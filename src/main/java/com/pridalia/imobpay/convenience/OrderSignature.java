/*
 * Collects the cardholder's signature before a card payment goes on. The caller passes an
 * OrderInfo in the "orderinfo" extra, and its real amount and order ID are shown above a
 * FingerPaintView. The left button clears an existing signature. The right button locks the
 * signature, saves it as a bitmap and returns its bytes with the current longitude and latitude
 * under RESULT_SIGNED. The title back arrow and the Back key both finish with RESULT_CANCEL_SIGN
 * and no data.
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.view.FingerPaintView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 刷卡支付前持卡人签名：签名确认后把签名图片及经纬度返回给刷卡界面（resultCode 90），放弃签名返回91
 */
public class OrderSignature extends BaseActivity {
	/** 签名完成 */
	public static final int RESULT_SIGNED = 90;
	/** 放弃签名 */
	public static final int RESULT_CANCEL_SIGN = 91;

	FingerPaintView fingerpaint;
	TextView tv_amount, tv_orderid;
	OrderInfo orderinfo;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_order_signature);
		// getExtras() is used without a null check, so this screen must be started with extras
		// that include "orderinfo".
		orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
		initView();
		initFingerView();
	}

	public void initView() {
		setTitleName(getResources().getString(R.string.order_signature_title));
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelSign();
			}
		});
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_amount.setText(MoneyEncoder.decodeFormat(orderinfo.getRealAmt()));
		tv_orderid.setText(orderinfo.getOrderId());
	}

	public void initFingerView() {
		fingerpaint = (FingerPaintView) findViewById(R.id.fingerpaint);
		// The time text is taken once here, so it shows when the screen opened, not when the
		// signature was confirmed.
		fingerpaint.setMenuText(
				getResources().getString(R.string.order_sign_agree),
				getCurrentTime(),
				getResources().getString(R.string.order_sign_clear),
				getResources().getString(R.string.order_sign_confirm),
				R.drawable.bg_anniu_blank, R.drawable.bg_anniu_blue);
		fingerpaint.SetLeftClick(new FingerPaintView.FingerPaintClickListener() {

			@Override
			public void onClick(View iv) {
				// 清除签名
				if (fingerpaint.isSigned()) {
					fingerpaint.clearSign();
					// Resetting the flag after clearing makes the confirm button refuse the blank
					// pad until the user draws again.
					fingerpaint.setSigned(false);
				} else {
					LOG.showToast(OrderSignature.this, getResources()
							.getString(R.string.order_sign_first));
				}
			}
		});
		fingerpaint.SetRightClick(new FingerPaintView.FingerPaintClickListener() {

			@Override
			public void onClick(View iv) {
				// 签名完毕
				if (fingerpaint.isSigned()) {
					// If saving yields no bitmap, returnSign unlocks the signature again so the
					// user can retry.
					fingerpaint.setlockSignature(true);// 锁定签名
					bitmap = fingerpaint.SaveAsBitmap();
					returnSign();
				} else {
					LOG.showToast(OrderSignature.this, getResources()
							.getString(R.string.order_sign_first));
				}
			}
		});
	}

	public String getCurrentTime() {
		// Formats the current device time as year-month-day hours:minutes:seconds on a 24-hour
		// clock.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		return df.format(new Date());
	}

	/**
	 * 把签名图片和签名时的位置交给刷卡界面
	 */
	private void returnSign() {
		if (bitmap == null) {
			fingerpaint.setlockSignature(false);
			LOG.showToast(this, getResources().getString(R.string.order_sign_save_fail));
			return;
		}
		Intent data = new Intent();
		// The image goes back as a byte array; the key name matches the "signarray" extra that
		// SignRequisitions reads.
		data.putExtra("signarray", BitmapUntils.getBitmapByte(bitmap));
		// Each coordinate becomes a string by appending an empty string, and getLocationInfo is
		// called once for each of the two values.
		data.putExtra("longitude", PhoneinfoUtils.getLocationInfo(this).longitude + "");
		data.putExtra("latitude", PhoneinfoUtils.getLocationInfo(this).latitude + "");
		setResult(RESULT_SIGNED, data);
		finish();
	}

	/**
	 * 不签名则本次刷卡支付不能继续
	 */
	private void cancelSign() {
		// No data Intent is attached, so the caller receives null data with this code.
		setResult(RESULT_CANCEL_SIGN);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default finish with RESULT_CANCELED does not run and the
		// caller gets 91.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelSign();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
