/*
 * Shows a full-width popup with a non-cyclic wheel listing the given strings, plus a left button
 * that closes it and a right button wired to the caller's click listener. The constructor inflates
 * the layout, sets up the buttons and outside-touch dismissal, and then calls initWheel. initWheel
 * builds the adapter from the list field and attaches both wheel listeners. The scroll listener
 * sets the wheelScrolled flag, and the change listener reads it so that it logs only changes made
 * outside a drag. Callers read the chosen zero-based index through getCurrentValue or getAllCode,
 * usually from their right-button handler.
 */
package com.pridalia.imobpay.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.view.wheel.OnWheelChangedListener;
import com.pridalia.imobpay.view.wheel.OnWheelScrollListener;
import com.pridalia.imobpay.view.wheel.TextWheelAdapter;
import com.pridalia.imobpay.view.wheel.WheelView;

import java.util.ArrayList;

/**
 * @category 通用设置框
 */
public class SelectItemPopupWindow extends PopupWindow {
	TextView tv_left, tv_right;
	private View mMenuView;

	/**
	 * True from scroll start to scroll finish, so changedListener skips logging while the user
	 * drags.
	 */
	private boolean wheelScrolled = false;

	ArrayList<String> list;
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Only changes made outside a drag reach the log, such as a call to setCurrentItem.
			if (!wheelScrolled) {
				LOG.showLog("jilu", "" + oldValue + "  " + newValue);
			}
		}
	};
	private WheelView wv;

	/**
	 * alllist must be non-null before initWheel runs, because the adapter is built from the list
	 * field.
	 */
	public SelectItemPopupWindow(Activity context, View.OnClickListener itemsOnClick, ArrayList<String> alllist) {
		super(context);
		this.list = alllist;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_select_item, null);
		tv_left = (TextView) mMenuView.findViewById(R.id.tv_left);
		tv_right = (TextView) mMenuView.findViewById(R.id.tv_right);
		wv = (WheelView) mMenuView.findViewById(R.id.wheelview);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// This class does not dismiss the popup on a right-button click, so the caller's listener
		// must call dismiss() if the popup should close.
		tv_right.setOnClickListener(itemsOnClick);

		// 设置SelectItemPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectItemPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectItemPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectItemPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectItemPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置SelectItemPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The touch listener sits on mMenuView, so getTop() and event.getY() share one
				// coordinate space, and a release above pop_layout lands on the translucent area
				// and dismisses the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Every touch is consumed, including those inside pop_layout that reach mMenuView.
				return true;
			}
		});
		// Runs last, after mMenuView is inflated and list is assigned, because getWheel and the
		// adapter depend on both.
		initWheel(R.id.wheelview);
	}

	private void initWheel(int id) {
		WheelView wheel = getWheel(id);
		TextWheelAdapter adapter = new TextWheelAdapter(list);
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(0);

		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);

		// With cycling off, the wheel stops at the first and last entries instead of wrapping.
		wheel.setCyclic(false);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * Returns the zero-based index, not the text, so callers map it back through their own list.
	 */
	public int getCurrentValue(int id) {
		WheelView wheel = getWheel(id);
		return wheel.getCurrentItem();
	}

	private WheelView getWheel(int id) {
		return (WheelView) mMenuView.findViewById(id);
	}

	/**
	 * True when the wheel with this id has index value selected.
	 */
	public boolean testWheelValue(int id, int value) {
		return getWheel(id).getCurrentItem() == value;
	}

	/**
	 * Returns the selected index as a decimal string, for example "2" when the third entry is
	 * chosen.
	 */
	public String getAllCode() {
		WheelView wv = getWheel(R.id.wheelview);
		String code = wv.getCurrentItem() + "";
		return code;

	}
}
