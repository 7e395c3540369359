/*
 * A PopupWindow subclass that sets itself up in the constructor and is shown with the inherited
 * showAtLocation. btn_take_photo and btn_pick_photo share the caller's listener, which tells them
 * apart by view, and btn_cancel dismisses.
 */
package com.pridalia.imobpay.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * @category 选择图片的底部弹出菜单：拍照 / 从相册选择 / 取消
 * 拍照（btn_take_photo）和相册（btn_pick_photo）的点击交给调用者的监听处理，取消关闭弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {
	private View mMenuView;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.dialog_select_pic, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// Photo clicks do not close the popup here; the caller's listener must call dismiss.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives the back key and closes on it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// 半透明背景，点弹窗外面时关闭
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		// Outside touches are handled because a background drawable was set just before.
		this.setOutsideTouchable(true);
	}
}
