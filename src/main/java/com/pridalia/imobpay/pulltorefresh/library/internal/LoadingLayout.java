/*
 * A pull hint view inflated from a layout resource, with an arrow, a progress indicator, a main
 * label and a last-updated label. The pull-to-refresh classes call pullToRefresh,
 * releaseToRefresh, refreshing and reset as their state changes. The ILoadingLayout setters
 * replace texts, and mShownLabel records which text is shown so a setter can update it live.
 */
package com.pridalia.imobpay.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.pulltorefresh.library.ILoadingLayout;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase.Mode;

/**
 * 下拉（或上拉）时显示的提示布局：箭头、进度圈、提示语和最近更新时间
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/** 提示布局的高度（dp） */
	static final int CONTENT_SIZE_DP = 60;

	private final ImageView mHeaderImage;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;
	/** 箭头平时的角度：下拉时朝下，上拉时朝上 */
	private final float mRestRotation;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;
	/** 当前显示的是哪一句提示语 */
	private CharSequence mShownLabel;

	public LoadingLayout(Context context, Mode mode) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

		if (mode == Mode.PULL_FROM_END) {
			mPullLabel = context.getString(R.string.ptr_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.ptr_from_bottom_release_label);
			// The footer arrow rests half a turn from the header arrow, so the two point in
			// opposite directions.
			mRestRotation = 180f;
		} else {
			mPullLabel = context.getString(R.string.ptr_pull_label);
			mReleaseLabel = context.getString(R.string.ptr_release_label);
			mRestRotation = 0f;
		}
		mRefreshingLabel = context.getString(R.string.ptr_refreshing_label);
		// Starts in the pull state: pull label, arrow shown, progress hidden.
		reset();
	}

	/** 提示布局的高度（像素） */
	public int getContentSize() {
		// Converts 60 dp to pixels, adding 0.5 before truncating: density 1.5 gives 90.5 and so
		// 90, and density 1.33 gives 80.3 and so 80.
		return (int) (CONTENT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 正在拉动，尚未到刷新的距离 */
	public void pullToRefresh() {
		showLabel(mPullLabel);
		mHeaderImage.setRotation(mRestRotation);
	}

	/** 已拉过刷新的距离，松开即刷新 */
	public void releaseToRefresh() {
		showLabel(mReleaseLabel);
		// Adds half a turn: the header arrow goes from 0 to 180 degrees, the footer arrow from 180
		// to 360.
		mHeaderImage.setRotation(mRestRotation + 180f);
	}

	/** 正在刷新：隐藏箭头，显示进度圈 */
	public void refreshing() {
		showLabel(mRefreshingLabel);
		// INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	/** 回到初始状态 */
	public void reset() {
		showLabel(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderImage.setRotation(mRestRotation);
		mHeaderProgress.setVisibility(View.GONE);
	}

	private void showLabel(CharSequence label) {
		mShownLabel = label;
		mHeaderText.setText(label);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The reference comparison with the old label, made before it is replaced, updates the
		// text at once when the pull label is showing; otherwise only the stored label changes.
		if (mShownLabel == mPullLabel) {
			showLabel(pullLabel);
		}
		mPullLabel = pullLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable icon) {
		mHeaderImage.setImageDrawable(icon);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		if (mShownLabel == mRefreshingLabel) {
			showLabel(refreshingLabel);
		}
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		if (mShownLabel == mReleaseLabel) {
			showLabel(releaseLabel);
		}
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mHeaderText.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty text hides the line rather than showing a blank one.
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}
}
