/*
 * Shows only its layout and wires no listeners, so the caller must close it when waiting for the
 * swipe ends.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 刷卡提示框：磁条卡刷卡器等待刷卡时显示
 */
public class SwiperDialog extends Dialog {

	public SwiperDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_swiper);
	}
}
