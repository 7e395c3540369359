/*
 * Adds a sliding two-panel layout to the request base screen. There is a full-width content panel,
 * a second panel narrower by a density-scaled margin, and a web view loaded from a saved address.
 * The content panel moves by changing its left margin in steps on a background task, and each step
 * is applied on the UI thread. While isRightVisible is true, the back key slides the content back
 * to margin 0 instead of leaving the screen.
 */
package com.pridalia.imobpay.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

/****
 * 可支持拖拽的activity的基类
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class BaseSlidingActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	// 滑动速度  
	private static final int speed = 100;
	// 主activity  
	private LinearLayout contentLayout;
	// 右边显示的activity  
	private LinearLayout rightLayout;

	private int disPlayWidth;

	// 左边预留距离，默认100  
	private int leftPadding = speed;

	private String weburl;

	// 默认右边隐藏  
	public boolean isRightVisible = false;

	private LinearLayout.LayoutParams contentParams;

	private LinearLayout.LayoutParams rightLayoutParams;

	WebView webview;
	float scale = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_fragment_activity);
		// The margin is scaled from 100 at 240 dpi; e.g. 480 dpi gives scale 2 and a 200 px
		// margin, so the second panel is the screen width minus 200.
		scale = this.getResources().getDisplayMetrics().densityDpi / 240f;
		leftPadding = (int) (leftPadding * (scale));
		initView();
	}

	// 初始化控件，获取屏幕的宽度  
	public void initView() {
		// 获取屏幕宽度  
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;

		// 主activity  
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);
		// 右边显示的activity  
		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);

		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();

		// 设置view宽度为屏幕的宽度（确切的说是主窗口默认显示）  
		contentParams.width = disPlayWidth;
		// 设置右边view宽度为主窗口左边预留一定空间  
		rightLayoutParams.width = disPlayWidth - leftPadding;

		// 主view，初始化和右边距默认值为0，即显示左边的  
		contentParams.leftMargin = 0;
		// 重新设置左边距  
		contentLayout.setLayoutParams(contentParams);

		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 支持内容重新布局
		// 设置WebView为自适应屏幕模式
		wSet.setJavaScriptEnabled(true);// 打开JavaScript支持
		// JavaScript is on and caching is off, so the page is fetched fresh on each load.
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
		// 设置WebViewClient类

		webview.setWebViewClient(new WebViewClient() {

			// 网页异常错误
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors are shown as a toast with the web view's description.
				LOG.showToast(BaseSlidingActivity.this, description);
			}

		});
		// The address is read from preferences under shouKuan.info; with no saved value, the view
		// loads nothing.
		weburl = PreferenceUtil.getInstance(this).getString("shouKuan.info", "");
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}

	}

	@Override
	public void onClick(View v) {

	}

	// 监听后退按钮，如果右边activity可见，就将右边activity隐藏  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the panel shown clears the flag first and slides with a positive speed, moving
		// the content toward margin 0; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {
			isRightVisible = !isRightVisible;
			new showRightLayoutAsyncTask().execute(speed);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 显示或者隐藏右边的activity
	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		// 后台执行具体的切换逻辑  
		@Override
		protected Integer doInBackground(Integer... speed) {
			// The parameter shadows the class constant. The margin steps by speed[0] every 30 ms:
			// a positive speed stops at 0, a negative one at -(width - leftPadding). E.g. width
			// 1080, padding 200, starting at -880 with 100: -780 to -80 are published, then 20 is
			// clamped to 0 and returned.
			int leftMargin = contentParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或者右边界时，跳出循环。  
			while (true) {
				leftMargin = leftMargin + speed[0];
				// 过滤非法值  
				if (speed[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
				}
				if (speed[0] < 0
						&& leftMargin <= (-contentParams.width + leftPadding)) {
					leftMargin = -(contentParams.width - leftPadding);
					break;
				}

				// Intermediate margins reach onProgressUpdate on the UI thread; the clamped end
				// value is applied only in onPostExecute.
				publishProgress(leftMargin);
				// 这里阻塞一下，避免循环执行太快  
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return leftMargin;
		}

		// 更新ui  
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		// 执行切换后的逻辑  
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			contentParams.leftMargin = result;
			// 重新设置主布局距离左边的 位置  
			contentLayout.setLayoutParams(contentParams);
		}
	}

}
