/*
 * Shows a full-width translucent popup from a fixed layout that closes when its content view is
 * clicked. Focus is turned off, so the window underneath keeps receiving key input.
 */
package com.pridalia.imobpay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * @category 通用透明对话框
 *
 */
public class TransparentPicPopupWindow extends PopupWindow  {

	private View view;

	
	public TransparentPicPopupWindow(Activity context) {
		super(context);
		 LayoutInflater inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's XML layout parameters, so the size comes
		// from the setWidth and setHeight calls below.
		view = inflater.inflate(R.layout.dialog_transparent, null);
		// 设置TransparentPicPopupWindow的View
		this.setContentView(view);
		// 设置TransparentPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置TransparentPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置TransparentPicPopupWindow弹出窗体不获取焦点
		this.setFocusable(false);
		// 设置TransparentPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置TransparentPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击任意位置关闭弹出框
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clicks on the inflated view close the popup, and this class adds no
				// handling for touches outside it.
				dismiss();
			}
		});
	}
}
