/*
 * Wraps a PopupWindow that is built entirely in the constructor around an inflated menu layout.
 * Callers can only show it at a location and dismiss it. The photo button goes to the caller's
 * listener, and the cancel button closes the popup.
 */
package com.pridalia.imobpay.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 证件照片的底部弹出菜单：拍照 / 取消。
 * 拍照按钮（btn_take_photo）的点击交给调用者的监听处理，取消按钮关闭弹窗。
 * 内部持有一个 PopupWindow，只对外提供按 View 定位的显示和关闭。
 */
public class SelectPassportPopupWindow {
	private PopupWindow popupWindow;
	private View menuView;
	private Button btn_take_photo, btn_cancel;

	public SelectPassportPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		menuView = LayoutInflater.from(context).inflate(R.layout.dialog_select_passport, null);
		btn_take_photo = (Button) menuView.findViewById(R.id.btn_take_photo);
		btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);
		// A photo click does not close the popup here; the caller's listener must call dismiss if
		// it should close.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// The final true makes the popup focusable, so it receives key events such as back.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// 半透明背景，点弹窗外面时关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Outside touches are received because a background drawable is set just above; on older
		// platforms a PopupWindow without one ignores them.
		popupWindow.setOutsideTouchable(true);
	}

	/** 在 parent 所在窗口中按 gravity 显示 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// parent only supplies the window; x and y are offsets from the edge chosen by gravity.
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
