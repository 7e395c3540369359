/*
 * Shows download progress as text and a bar built from two counters. setTip may be called before
 * creation, because the counters are kept and shown once onCreate runs.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * IC卡公钥及AID参数下载进度框
 */
public class ICDownloadDialog extends Dialog {
	TextView tv_tip;
	ProgressBar pb_download;
	// 已下载条数、总条数
	private int current = 0;
	private int total = 0;

	public ICDownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ic_download);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		pb_download = (ProgressBar) findViewById(R.id.pb_download);
		showProgress();
	}

	/**
	 * 更新下载进度
	 * 
	 * @param pos
	 *            已下载的条数
	 * @param all
	 *            需下载的总条数
	 */
	public void setTip(int pos, int all) {
		current = pos;
		total = all;
		showProgress();
	}

	private void showProgress() {
		if (tv_tip == null) {
			return;
		}
		// With pos 3 and all 10, the tip gets 3 and 10 as its format arguments, and the bar is 30%
		// full.
		tv_tip.setText(getContext().getResources().getString(
				R.string.ic_download_tip, current, total));
		// The max is set before the progress, because setProgress clamps to the current max, which
		// may still be smaller.
		pb_download.setMax(total);
		pb_download.setProgress(current);
	}
}
