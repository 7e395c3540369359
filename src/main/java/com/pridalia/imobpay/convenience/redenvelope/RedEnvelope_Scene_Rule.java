package com.pridalia.imobpay.convenience.redenvelope;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;

import java.text.MessageFormat;
import java.util.Arrays;

/**
 * 规则说明页（玩法规则、常见问题、投注委托协议、瑞宝服务协议）
 * 传入参数：titleName 标题；url 服务器下发的说明（网页地址，或说明文字本身）
 */
public class RedEnvelope_Scene_Rule extends BaseActivity {

	private WebView webview;
	private ScrollView text_layout;
	private TextView content_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_rule);
		// initView must come first, because bindData uses the views it finds and the title text it
		// sets.
		initView();
		bindData();
	}

	private void initView() {
		setTitleLeftImage();
		String titleName = getIntent().getStringExtra("titleName");
		// A missing or empty titleName falls back to the default rule title, which getLocalText
		// can then look up like any other title.
		if (titleName == null || titleName.isEmpty()) {
			titleName = getResources().getString(R.string.fun_rule_title);
		}
		setTitleName(titleName);

		webview = (WebView) findViewById(R.id.webview);
		text_layout = (ScrollView) findViewById(R.id.text_layout);
		content_text = (TextView) findViewById(R.id.content_text);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindData() {
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			// Trimming lets a URL with surrounding spaces still pass the prefix checks below.
			url = url.trim();
		}
		if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
			// 网页地址：在网页中显示
			text_layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			WebSettings wSet = webview.getSettings();
			wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wSet.setJavaScriptEnabled(true);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// A load error only shows its description as a toast; the view switch above is
					// not undone.
					LOG.showToast(RedEnvelope_Scene_Rule.this, description);
				}
			});
			webview.loadUrl(url);
		} else {
			// 说明文字本身：直接显示；还没有取到说明：显示本地的说明文字
			webview.setVisibility(View.GONE);
			text_layout.setVisibility(View.VISIBLE);
			if (url != null && url.length() > 0) {
				content_text.setText(url);
			} else {
				// Uses the title actually on screen, so the default title set in initView also
				// selects its local text.
				content_text.setText(getLocalText(tv_title.getText().toString()));
			}
		}
	}

	/**
	 * 按标题取本地的说明文字（标题与说明一一对应），没有对应的说明时给出提示
	 */
	private String getLocalText(String titleName) {
		String[] titles = getResources().getStringArray(R.array.fun_rule_titles);
		String[] texts = getResources().getStringArray(R.array.fun_rule_texts);
		// titles and texts are parallel arrays, and the bound check covers a titles array longer
		// than texts; if the title is the second entry, texts[1] is used with the app name filled
		// into its {0}.
		int index = Arrays.asList(titles).indexOf(titleName);
		if (index >= 0 && index < texts.length) {
			return MessageFormat.format(texts[index], getResources().getString(R.string.app_name));
		}
		// No match fills the title into the not-found message, so the page never stays blank.
		return MessageFormat.format(getResources().getString(R.string.fun_rule_no_content), titleName);
	}
}
