/*
 * Shows the agreement page for one authentication path in a WebView and, when Next is tapped,
 * forwards to the signature screen. The "type" extra chooses both the preference key that holds
 * the page URL and the extras passed on. Load errors appear as a toast with the WebView's error
 * description.
 */
package com.pridalia.imobpay.authentication;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

@SuppressLint("SetJavaScriptEnabled")
public class AuthenticateAgreement extends BaseActivity implements View.OnClickListener {
	WebView webview;
	Button bt_next;
	String type;
	String filltype="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_agreement);
		setTitleLeftImage();
		bindData();
	}

	public void bindData() {
		webview=(WebView) findViewById(R.id.webview);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(AuthenticateAgreement.this, description);
			}
		});
		filltype=getIntent().getStringExtra("filltype");
		// getExtras() is used unchecked, so the launching intent must carry at least one extra;
		// the intents built in Authenticate always do.
		type=getIntent().getExtras().getString("type");
		bt_next=(Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		String weburl="";
		// "geti" reads signPerson.info and "guarantee" reads guarantee.info; any other type,
		// including "shanghu" or null, falls back to signmerchant.info. A missing key yields an
		// empty URL.
		if(type!=null&&"geti".equals(type)){
			setTitleName(getResources().getString(R.string.authentication_protocol));
			weburl=PreferenceUtil.getInstance(this).getString("signPerson.info", "");
		}else  if(type!=null&&"guarantee".equals(type)){
			setTitleName(getResources().getString(R.string.authentication_protocol));
			weburl=PreferenceUtil.getInstance(this).getString("guarantee.info", "");
		}else{
			setTitleName(getResources().getString(R.string.authentication_protocol));
			weburl=PreferenceUtil.getInstance(this).getString("signmerchant.info", "");
		}
		webview.loadUrl(weburl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// The individual and merchant paths pass on their type plus filltype, and guarantee
			// passes only its type. Any other type, such as null, stays here and shows a parameter
			// error.
			if(type!=null&&"geti".equals(type)){
				Intent intent = new Intent(this,
						AuthenticateSignature.class);
				intent.putExtra("filltype", filltype);
				intent.putExtra("type", "geti");
				startActivity(intent);
				finish();
			}else if(type!=null&&"shanghu".equals(type)){
				Intent intent = new Intent(this,
						AuthenticateSignature.class);
				intent.putExtra("filltype", filltype);
				intent.putExtra("type", "shanghu");
				startActivity(intent);
				finish();
			}else if(type!=null&&"guarantee".equals(type)){
				Intent intent = new Intent(this,
						AuthenticateSignature.class);
				intent.putExtra("type",type);
				startActivity(intent);
				finish();
			}else {
				LOG.showToast(getApplicationContext(), getResources().getString(R.string.parameter_error));
			}
			break;
		}
		
	}

}
