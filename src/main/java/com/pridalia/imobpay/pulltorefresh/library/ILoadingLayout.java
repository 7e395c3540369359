/*
 * Interface for configuring what a pull-to-refresh loading layout shows: its text for the pull,
 * release and refreshing states, its icon, its label typeface and its last-updated label.
 * Implementations decide how and when each value is shown.
 */
package com.pridalia.imobpay.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    /**
     * 设置下拉加载提示语
     * @param pullLabel
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置下拉加载图片
     * @param icon
     */
    public void setLoadingDrawable(Drawable icon);
    /**
     * 设置显示更新加载进度的显示文字
     * @param refreshingLabel
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置松开刷新的提示语
     * @param releaseLabel
     */
    public void setReleaseLabel(CharSequence releaseLabel);

	public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence iso8601DateString);

}
