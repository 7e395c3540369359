/*
 * Shows only its layout and wires no listeners, so the caller must close it when waiting for the
 * card ends.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 刷卡提示框：IC卡刷卡器等待插卡或刷卡时显示
 */
public class SwiperIcDialog extends Dialog {

	public SwiperIcDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_swiper_ic);
	}
}
