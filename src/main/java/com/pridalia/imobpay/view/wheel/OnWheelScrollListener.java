package com.pridalia.imobpay.view.wheel;

/**
 * 滚轮滚动开始、结束的监听
 */
public interface OnWheelScrollListener {
	/** 手指拖动滚轮开始滚动 */
	void onScrollingStarted(WheelView wheel);

	/** 滚动（包括惯性滑动和对齐）结束 */
	void onScrollingFinished(WheelView wheel);
}
