package com.pridalia.imobpay.tools;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class UnitTransformUtil {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}

	/**
	 * sp 转为像素
	 */
	public static int sp2px(Context context, float spValue) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scaledDensity + 0.5f);
	}
}
