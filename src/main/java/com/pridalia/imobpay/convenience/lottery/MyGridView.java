/*
 * A GridView whose measured height covers all of its rows, for use inside a scrolling parent; only
 * the height spec is replaced, and the width spec passes through unchanged.
 */
package com.pridalia.imobpay.convenience.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中使用的GridView：测量时按全部内容的高度展开，不自己滚动，
 * 所以每一个格子都会被布局出来（getChildAt(位置) 可以取到任意一个球）
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受父控件限制：以最大可用值和AT_MOST模式测量，得到所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// MAX_VALUE >> 2 fits in the 30 size bits of a MeasureSpec, because the top two bits hold
		// the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
