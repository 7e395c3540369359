package com.pridalia.imobpay.tools;

import android.os.AsyncTask;
import android.widget.LinearLayout;

/**
 * 内容布局左右滑动的动画：改变内容布局的左边距，露出或收起右侧的说明布局。
 * execute 的参数是每步移动的像素：正数向右复位（收起右侧），负数向左移动（露出右侧）。
 */
public class ShowRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

	private LinearLayout contentLayout;
	private LinearLayout.LayoutParams contentParams;
	/** 右侧布局露出时，内容布局留在屏幕左边的宽度 */
	private int leftPadding;

	public ShowRightLayoutAsyncTask(LinearLayout contentLayout, LinearLayout.LayoutParams contentParams,
			int leftPadding) {
		this.contentLayout = contentLayout;
		this.contentParams = contentParams;
		this.leftPadding = leftPadding;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// 从当前位置开始移动
		int leftMargin = contentParams.leftMargin;
		while (true) {
			leftMargin += params[0];
			if (params[0] > 0) {
				// 向右复位，到 0 为止
				if (leftMargin < 0) {
					publishProgress(leftMargin);
				} else {
					leftMargin = 0;
					break;
				}
			} else {
				// 向左移动，到只留 leftPadding 为止
				if (leftMargin > -contentParams.width + leftPadding) {
					publishProgress(leftMargin);
				} else {
					leftMargin = -contentParams.width + leftPadding;
					break;
				}
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return leftMargin;
	}

	// 在主线程里按进度设置左边距
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		contentParams.leftMargin = values[0];
		contentLayout.setLayoutParams(contentParams);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		contentParams.leftMargin = result;
		contentLayout.setLayoutParams(contentParams);
	}
}
