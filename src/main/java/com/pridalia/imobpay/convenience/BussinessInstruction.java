/*
 * Chooses a title and a stored page URL from the UrlType extra and shows that page in a WebView
 * with JavaScript on and caching off. Each known type reads its own preference key, except
 * ANGENCY, which only sets the title. Any other value, including a missing extra, falls back to
 * the AuthTips title and key.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.text.MessageFormat;

public class BussinessInstruction extends BaseActivity {
	private String weburl; //网页地址
	private String urltype;//网页类别地址
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.public_progresswebview);
		setTitleLeftImage();
		//获取类型
		urltype=getIntent().getStringExtra("UrlType");
		//加载网页
		WebView webview;
	     webview = (WebView) findViewById(R.id.webview);
	     WebSettings wSet = webview.getSettings();
	        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        wSet.setJavaScriptEnabled(true);
	        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

	        webview.setWebViewClient(new WebViewClient() {
	 
	            @Override
	            public void onReceivedError(WebView view, int errorCode,
	                    String description, String failingUrl) {
	                // Load failures show up only as a toast of the WebView's error description;
	                // nothing retries.
	                LOG.showToast(BussinessInstruction.this, description);
	            }
	 
	        });
	     //加载数据
	     if("POS".equals(urltype)){
	    	 setTitleName(getResources().getString(R.string.title_view_pos));
	    	 weburl=PreferenceUtil.getInstance(this).getString("posloan.info","");
	     }else if("VIP".equals(urltype)){
	    	 // The VIP title string is a MessageFormat pattern filled with the app name.
	    	 setTitleName(MessageFormat.format(getResources().getString(R.string.title_view_vip),getResources().getString(R.string.app_name)));
	    	 weburl=PreferenceUtil.getInstance(this).getString("vipapply.info","");
	     }else if("ANGENCY".equals(urltype)){
	    	 setTitleName(getResources().getString(R.string.title_view_angency));
	    	 
	     }else if("GAME".equals(urltype)){
	    	 setTitleName(getResources().getString(R.string.title_view_game));
	    	 weburl=PreferenceUtil.getInstance(this).getString("gamecharge.info","");
	     }else if("Common".equals(urltype)){
	    	 setTitleName(getResources().getString(R.string.pubicservice_18));
	    	 weburl=PreferenceUtil.getInstance(this).getString("pubreagreement.info","");
	     }else if("CreditRules".equals(urltype)){
	    	 setTitleName(getResources().getString(R.string.senior_txt203));
	    	 weburl=PreferenceUtil.getInstance(this).getString("senioragreement.info","");
	     }else{
	    	 setTitleName(getResources().getString(R.string.title_photo_tips));
	    	 weburl=PreferenceUtil.getInstance(this).getString("AuthTips.info","");
	     }
	     webview.loadUrl(weburl);
	}
}
