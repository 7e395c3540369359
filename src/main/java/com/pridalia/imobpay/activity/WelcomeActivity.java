/*
 * Runs the launch screen. It first clears the stored login and image state, then chains three
 * server requests through one shared application parameter, and each request starts only after the
 * previous reply is handled. The update check either shows an upgrade dialog, which can download
 * and install a new package, or moves on to fetch user instructions. Handling the instructions in
 * turn requests an advertising picture. A picture that is fetched is shown for two seconds before
 * the main screen opens; without one, the main screen opens after the same delay, and a failure of
 * any of the three requests opens it at once.
 */
package com.pridalia.imobpay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WelcomeActivity extends BaseActivity {

	/**
	 * Update details parsed by getUpdateInfo, then saved to preferences and read by the update
	 * dialog and its buttons.
	 */
	String updateUrl;
	String updateContent = "";
	String must;
	String version;
	String updateInfo;
	AlertDialog dialog;
	File file;
	/**
	 * Listens for finished downloads from onCreate until onDestroy unregisters it.
	 */
	BroadcastReceiver downloadComplete = null;
	
	private static final int ADVERTISE_DEFAULT_SHOW_STATUS      = 0;// 默认有背景的显示
	
	/**
	 * Set when no picture is available; mGetPicRunnable then opens the main screen on its next
	 * run.
	 */
	private static final int ADVERTISE_GET_SHOW_STATUS         = 1;
	
	private static final int ADVERTISE_BEGIN_SHOW_STATUS     = 2;// 有广告的显示时间
	
	/**
	 * Set once the main screen has been started after the picture was shown.
	 */
	private static final int ADVERTISE_END_SHOW_STATUS       = 3;
	
	/**
	 * Delay in milliseconds, used both for how long the picture stays up and for the wait before
	 * entering the main screen without one.
	 */
	private static final int    ADVERTISE_DELAY_SECONDS           = 2000;
	
	/**
	 * Read by mGetPicRunnable, setBackgroundImg and onKeyDown; moves from default to either get or
	 * begin, and from begin to end.
	 */
	int isShowBackgroundImg    = ADVERTISE_DEFAULT_SHOW_STATUS;
	String mAdvertiseImageUrl;
	Bitmap bmp;// Bitmap of ad pic
	ImageView mLayoutBackground;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.welcome);
	
	doExit();
	
	initQtPatParams();
	
	MobclickAgent.updateOnlineConfig(this);
	
	// Fires for any download that completes while registered, not only the one enqueued by
	// downloadAPK.
	downloadComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {

			long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
			DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			dismisPdl();
			// A download with no file behind it leaves the app running.
			if (dm.getUriForDownloadedFile(id) == null) return;
			Intent intent1 = new Intent(Intent.ACTION_VIEW);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 这里一定要添加这个FLag
			intent1.setDataAndType(dm.getUriForDownloadedFile(id),"application/vnd.android.package-archive");
			startActivity(intent1);
			// The installer runs as a separate activity, and this process is ended right after
			// starting it.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	};

	registerReceiver(
			downloadComplete,
			new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	
	mLayoutBackground = (ImageView) findViewById(R.id.welcom_background);
	
		/**
		 * 更新检测
		 */

		doUpdate();

	}
	
	Param flag;
	/**
	 * Replaces the inherited application parameter, so every request here shares one Param whose
	 * value names the request type and is read back in the success and failure handlers.
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		flag = new Param("flag");
	}
	
	/**
	 * Third request of the chain, started from the user-instruction success path.
	 */
	public void doGetAdvertiseImage()
	{
		// Clears the list first so the shared application parameter, already added by the earlier
		// requests, appears once.
		pridaliaAttributeList.clear();
		pridaliaApplication.setValue("GetActivePictures.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		
		flag.setValue("activePic");
			
		pridaliaParameterList.add(flag);
		
		// Every request here sends message 83 on success, so only the current application value
		// tells the replies apart.
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onTradeFailed() {				
			}
			
			@Override
			public void onOtherState() {
				handler.sendEmptyMessage(85);
			}
			
			@Override
			public void onLoginAnomaly() {
			}
		});
	}
	
	/**
	 * First request of the chain, sent from onCreate; its reply goes to getUpdateInfo through
	 * doAfterRequestSuccess.
	 */
	public void doUpdate()
	{
		pridaliaApplication.setValue("ClientUpdate2.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		
	
		doRequest(new onRequestSuccessListener() {
			
			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}
			
			@Override
			public void onTradeFailed() {
			}
			
			@Override
			public void onOtherState() {
			}
			
			@Override
			public void onLoginAnomaly() {
			}
		});
	}
	
	/**
	 * Reads the picture URL from the goodpic field of the first resultBean entry; a parse error or
	 * an empty URL leaves no picture.
	 */
	private void getAdvertiseUrlCallBack(String result)
	{
		try {
			JSONObject jsf = new JSONObject(result);
			JSONArray json = jsf.getJSONArray("resultBean");
			JSONObject clickgoodsbase = json.getJSONObject(0);
			mAdvertiseImageUrl = JsonUtils.getValueFromJSONObject(clickgoodsbase, "goodpic");
		} catch (JSONException e) {
			mAdvertiseImageUrl = null;
			e.printStackTrace();
		}
		
		if (mAdvertiseImageUrl!=null && mAdvertiseImageUrl.length()>0) {
			// Only what loadDrawable returns at once decides the path below; a bitmap handed to
			// the callback later is stored in bmp but arrives after that choice.
			bmp = AsyncImageLoader.loadDrawable(mAdvertiseImageUrl, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					bmp = imageDrawable;
				}
			});
			
		}
		
		if(bmp != null)
		{
			// Picture shown: the runnable will call setBackgroundImg, which moves begin to end and
			// opens the main screen two seconds later.
			isShowBackgroundImg = ADVERTISE_BEGIN_SHOW_STATUS;
			
			mLayoutBackground.setImageBitmap(bmp);
			
			mPicHandler.postDelayed(mGetPicRunnable, ADVERTISE_DELAY_SECONDS);
		}else {
			// No picture: wait the same delay, then open the main screen.
			enterMainInterface();
		}
	}
	
	/**
	 * Runs after each delay; with the get status it opens the main screen directly, otherwise
	 * setBackgroundImg advances the status.
	 */
	private Runnable mGetPicRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Drops any other pending post of itself so the main screen is not opened twice.
			mPicHandler.removeCallbacks(mGetPicRunnable);
			
			if(isShowBackgroundImg == ADVERTISE_GET_SHOW_STATUS)
			{
				startActivity(new Intent(WelcomeActivity.this, MainFragmentActivity.class));
				WelcomeActivity.this.finish();
			}
			else
			{
				setBackgroundImg();
			}
		}
	};
	
	private Handler mPicHandler = new Handler();
	
	/**
	 * Advances the picture state one step: get shows the picture and schedules another run, and
	 * begin becomes end and opens the main screen; default and end do nothing.
	 */
	private void setBackgroundImg()
	{
		if(isShowBackgroundImg == ADVERTISE_GET_SHOW_STATUS)
		{
			isShowBackgroundImg = ADVERTISE_BEGIN_SHOW_STATUS;
			
			mLayoutBackground.setImageBitmap(bmp);
			
			mPicHandler.postDelayed(mGetPicRunnable, ADVERTISE_DELAY_SECONDS);
		}
		else if(isShowBackgroundImg == ADVERTISE_BEGIN_SHOW_STATUS)
		{
			isShowBackgroundImg = ADVERTISE_END_SHOW_STATUS;
			startActivity(new Intent(WelcomeActivity.this, MainFragmentActivity.class));
			WelcomeActivity.this.finish();
		}
	}
	
	private void enterMainInterface()
	{
		isShowBackgroundImg = ADVERTISE_GET_SHOW_STATUS;
		mPicHandler.postDelayed(mGetPicRunnable, ADVERTISE_DELAY_SECONDS);
	}
	
	/**
	 * With no bitmap it starts the update check again; with one it advances the picture state.
	 */
	private void doCheckBitmap()
	{
		if(bmp == null)
			doUpdate();
		else
			setBackgroundImg();
	}

	/**
	 * Dispatches on the shared application value, which names the request that just succeeded; the
	 * update reply is parsed, the instruction reply is stored and then starts the picture request,
	 * and the picture reply decides the timed exit.
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("ClientUpdate2.Req")) {
			getUpdateInfo(pridaliaResult.getData());
		}else if (pridaliaApplication.getValue().equals("GetUserInstruction.Req")) {
			 getUserInstructionFromJson(pridaliaResult.getData());
			 doGetAdvertiseImage();
		} else if(pridaliaApplication.getValue().equals("GetActivePictures.Req"))
		{
			 getAdvertiseUrlCallBack(pridaliaResult.getData());
		}	
	}
	
	/**
	 * Any failure among the three launch requests skips the rest of the chain and opens the main
	 * screen.
	 */
	@Override
	protected void doAfterRequestFailure() {
		super.doAfterRequestFailure();
		
		if(pridaliaApplication.getValue().equals("GetActivePictures.Req")
				|| pridaliaApplication.getValue().equals("ClientUpdate2.Req")
				|| pridaliaApplication.getValue().equals("GetUserInstruction.Req"))
		{
			startActivity(new Intent(WelcomeActivity.this, MainFragmentActivity.class));
			WelcomeActivity.this.finish();
		}
	}
	
	/**
	 * 获取app application update 参数
	 * 
	 * @param jsonstring
	 */

	public void getUpdateInfo(String jsonstring) {


		// Result code 0000 shows the upgrade dialog and pauses the chain until the user answers;
		// any other code, or a parse error, continues with the instruction request.
		try {
			JSONObject jsonObj = new JSONObject(jsonstring);

			if ("0000".equals(jsonObj.getJSONObject("result").getString(
					"resultCode"))) {
				updateInfo = "发现新版本";

				JSONArray resultBeans = jsonObj.getJSONArray("resultBean");

				if (resultBeans != null) {
					for (int i = 0; i < resultBeans.length(); i++) {
						// Joins each entry's text with a trailing newline, so entries A and B give
						// A, newline, B, newline; the dialog shows its custom view only when this
						// loop appended at least one entry.
						updateContent = updateContent
								+ resultBeans.getJSONObject(i).getString(
										"updateContent") + "\n";
					}

					version = jsonObj.getJSONObject("summary").getString(
							"version");
					updateUrl = jsonObj.getJSONObject("summary").getString(
							"updateUrl");
					must = jsonObj.getJSONObject("summary")
							.getString("must");
					LOG.showLog("version " + version + " updateUrl =" + updateUrl
							+ " must =" + must + " updateContent = "
							+ updateContent);
					// Stores the four update values under keys named like the fields.
					PreferenceUtil.getInstance(WelcomeActivity.this).saveString("version",
							version);
					PreferenceUtil.getInstance(WelcomeActivity.this).saveString("updateContent",
							updateContent);
					PreferenceUtil.getInstance(WelcomeActivity.this).saveString("updateUrl",
							updateUrl);
					PreferenceUtil.getInstance(WelcomeActivity.this).saveString("must",
							must);
					
					showUpdataDialog();
					return;
				}

			} else if ("0001".equals(jsonObj.getJSONObject("result").getString(
					"resultCode"))) {
				updateInfo = "查询失败";
				
				getUserInstruction();
			} else if ("0002".equals(jsonObj.getJSONObject("result").getString(
					"resultCode"))) {
				updateInfo = "不需要更新";
				
				getUserInstruction();
				
			} else {
				getUserInstruction();
			}

		} catch (Exception e) {
			e.printStackTrace();
			getUserInstruction();
		} finally {
			// Runs even after the early return, so the message is always stored; for a result code
			// outside the three handled ones it keeps its earlier value, null on a first call.
			PreferenceUtil.getInstance(WelcomeActivity.this).saveString("updateInfo", updateInfo);

		}
	}

	/**
	 * Builds the upgrade dialog; confirming downloads from updateUrl.
	 */
	protected void showUpdataDialog() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LOG.showLog("下载apk,开始更新");
				dialog.dismiss();
				downloadAPK(updateUrl);
			}
		});

		// The cancel button, which resumes the chain with the instruction request, exists only
		// when must equals n; otherwise the user can only accept the update.
		if ("n".equals(must)) {
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					getUserInstruction();
				}
			});
		}
		dialog = builer.create();
		
		if (updateContent.length()>0) {
			View view = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_update, null);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
			tv_info.setText(updateContent);
			dialog.setView(view);
		}
		// With cancel turned off, the dialog closes only through its buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Before API 11 the URL is opened with a view intent and this screen finishes; from API 11 on,
	 * DownloadManager fetches it and the receiver from onCreate installs it.
	 */
	public void downloadAPK(String url) {
		if (Build.VERSION.SDK_INT < 11) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			WelcomeActivity.this.startActivity(intent);
			WelcomeActivity.this.finish();
			
		} else {
			DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri resource = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
			request.setMimeType(mimeString);
			// Both Wi-Fi and mobile data may be used.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI| DownloadManager.Request.NETWORK_MOBILE);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);  
			// 设置下载的路径
			int index = url.lastIndexOf("/");  
			// The file name is the text after the last slash, so a/b/app.apk gives app.apk; a URL
			// with no slash is used whole, since lastIndexOf returns -1.
			String  fname=url.substring(index+1);  
			// Saved in an imobpay subfolder of the app's external Downloads files directory.
			request.setDestinationInExternalFilesDir(WelcomeActivity.this, Environment.DIRECTORY_DOWNLOADS, "imobpay/" + fname);
			downloadManager.enqueue(request);
			
			// The spinner stays until the receiver or onDestroy dismisses it.
			showPdl(); 
			LOG.showLog("开始下载文件"+fname);  
		}

	}
	
	  /**
	   * Replaces the inherited progressDialog with a new spinner; an earlier one is not dismissed
	   * here.
	   */
	  public void showPdl() {
		  progressDialog = null;
		  progressDialog = new ProgressDialog(WelcomeActivity.this);
		  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  progressDialog.setMessage("新版本正在下载中，请稍等……");
		  progressDialog.show();
		}
	/**
	 * Unregisters the receiver, resets the picture state and removes the pending runnable, so the
	 * main screen is not started after this activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismisPdl();
		
		if(downloadComplete != null)
			unregisterReceiver(downloadComplete);
		
		isShowBackgroundImg    = ADVERTISE_DEFAULT_SHOW_STATUS;
		
		mPicHandler.removeCallbacks(mGetPicRunnable);
	}
	
	public void dismisPdl() {
		  if (progressDialog != null) progressDialog.dismiss();
		}
	 
	 /**
	  * Second request of the chain; it sends the instruction version saved by the last successful
	  * reply, or 0.0.0 when there is none.
	  */
	 private void getUserInstruction()
	  {
			pridaliaApplication.setValue("GetUserInstruction.Req");			
			pridaliaAttributeList.add(pridaliaApplication);	
			
			Param pridaliaInstrVersion = new Param("instrVersion", PreferenceUtil
					.getInstance(WelcomeActivity.this).getString("instr_version", "0.0.0"));
			pridaliaParameterList.add(pridaliaInstrVersion);
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The reply is stored by getUserInstructionFromJson, after which doAfterRequestSuccess
			// starts the picture request.
			doRequest(new onRequestSuccessListener() {
				
				@Override
				public void onTradeSuccess() 
				{
					handler.sendEmptyMessage(83);
				}
				
				@Override
				public void onTradeFailed() {					
				}
				
				@Override
				public void onOtherState() {
				}
				
				@Override
				public void onLoginAnomaly() {
				}
			});
	  }
	
		 /**
		  * Only result code 0000 stores anything; other codes and parse errors leave the
		  * preferences unchanged, and the chain still goes on to the picture request.
		  */
		 public void getUserInstructionFromJson(String jsonstring) {
				try {

					JSONObject jsonObj = new JSONObject(jsonstring);

					if ("0000".equals(jsonObj.getJSONObject("result").getString(
							"resultCode"))) {

						String appPhone = jsonObj.getJSONObject("summary").getString("appPhone");
						String version = jsonObj.getJSONObject("summary").getString("version");
						LogUtil.printInfo("version=="+version);
						PreferenceUtil.getInstance(WelcomeActivity.this).saveString(
								"appPhone", appPhone);
						PreferenceUtil.getInstance(WelcomeActivity.this).saveString(
								"instr_version", version);

						JSONArray InstrBeans = jsonObj.getJSONArray("resultBean");

						// Each instruction is saved with its instrCode as the preference key, so a
						// repeated code keeps the last content.
						for (int i = 0; i < InstrBeans.length(); i++) {
							String instrCode = InstrBeans.getJSONObject(i)
									.getString("instrCode");
							String instrContent = InstrBeans.getJSONObject(i)
									.getString("instrContent");
							PreferenceUtil.getInstance(WelcomeActivity.this)
									.saveString(instrCode, instrContent);
						}

					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}

		}
		/**
		 * Logs the user out and blanks the stored image names on every launch, before any request
		 * is sent.
		 */
		public void doExit() {
			PridaliaAppData.getInstance(WelcomeActivity.this).setLogin(false);
			PridaliaAppData.getInstance(WelcomeActivity.this).setRealName("");
			PridaliaAppData.getInstance(WelcomeActivity.this).setMobileNo("");
			PridaliaAppData.getInstance(WelcomeActivity.this).setPhone("");
			
			PreferenceUtil
					.getInstance(getApplicationContext()).saveString(
							"temp_image_name", "");
			PreferenceUtil
					.getInstance(getApplicationContext()).saveString(
							"identity_img1", "");
			PreferenceUtil
					.getInstance(getApplicationContext()).saveString(
							"identity_img2", "");
			PreferenceUtil
					.getInstance(getApplicationContext()).saveString(
							"certificate_img1", "");
			PreferenceUtil
					.getInstance(getApplicationContext()).saveString(
							"profile_img1", "");
			
			PreferenceUtil
			.getInstance(getApplicationContext()).saveString(
					"temp_credit_img", "");
			
			PreferenceUtil
			.getInstance(getApplicationContext()).saveString(
					"credit_img", "");
		}
		/**
		 * Other keys, and back outside the picture display, keep the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 广告显示期间屏蔽返回键
			if (keyCode == KeyEvent.KEYCODE_BACK && isShowBackgroundImg==ADVERTISE_BEGIN_SHOW_STATUS) {
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
