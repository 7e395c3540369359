/*
 * Shows the installed version and an update notice read from preferences, and lets the user
 * download and install a new build. The update button is wired only when the stored notice equals
 * a fixed text; otherwise it is hidden. Confirming the dialog calls downloadAPK, which hands the
 * file to DownloadManager and records downloadId, and a receiver registered in onCreate waits for
 * that id to finish. It then closes the progress dialog, launches the package installer on the
 * downloaded file and kills the app's process. The receiver is unregistered in onDestroy.
 */
package com.pridalia.imobpay.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

/**
 * 系统更新
 * 
 */
@SuppressLint("NewApi")
public class Update extends BaseActivity {
	TextView tv_info, tv_version;
	Button bt_next;
	String updateInfo, updateUrl, version, updateContent, must;
	LinearLayout content;
	ArrayList<String> updateContentlist;
	BroadcastReceiver downloadComplete = null;
	AlertDialog dialog ;
	/**
	 * Id of the download this screen started; -1 until enqueue returns, so completion broadcasts
	 * for other downloads are ignored.
	 */
	long downloadId = -1;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_update);
		initView();
		// ACTION_DOWNLOAD_COMPLETE is sent for every finished download, so the id check below
		// filters out all but this screen's download.
		downloadComplete = new BroadcastReceiver() {
			public void onReceive(Context ctxt, Intent intent) {
				long id = intent.getExtras().getLong(
						DownloadManager.EXTRA_DOWNLOAD_ID);
				if (id != downloadId) {
					return;
				}
				DownloadManager dm = (DownloadManager) Update.this
						.getSystemService(Context.DOWNLOAD_SERVICE);
				dismisPdl();
				// Returns null when the download did not finish successfully; then the progress
				// dialog is closed but no installer is launched.
				Uri apkUri = dm.getUriForDownloadedFile(id);
				if (apkUri == null) {
					return;
				}
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
				Update.this.startActivity(intent1);
				// The process is killed right after handing the APK to the installer.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};
		registerReceiver(downloadComplete, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		bindData();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.version_update));
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_version = (TextView) findViewById(R.id.tv_version);
		bt_next = (Button) findViewById(R.id.bt_next);
		content = (LinearLayout) findViewById(R.id.content);
	}

	/**
	 * 绑定数据
	 */
	public void bindData() {
		// All four values default to "" when the keys are missing, so the length checks below stay
		// safe.
		version = PreferenceUtil.getInstance(this).getString("version", "");
		updateContent = PreferenceUtil.getInstance(this).getString(
				"updateContent", "");
		updateUrl = PreferenceUtil.getInstance(this).getString("updateUrl", "");
		updateInfo = PreferenceUtil.getInstance(this).getString("updateInfo",
				"");
		tv_version.setText(getVersion());
		tv_info.setText(updateInfo);
		// Only the exact notice text enables the button; any other value, including "", hides it.
		if (updateInfo.length() > 0
				&& updateInfo.equals("发现新版本")) {
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUpdataDialog();
				}
			});
		} else {
			bt_next.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前程序的版本号
	 */
	public String getVersion() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			// getPackageInfo on the app's own package name; on failure the version shows as "".
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 新版本提示框
	 */
	protected void showUpdataDialog() {
		// 构造对话框
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("版本升级");
		// 更新
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LOG.showLog("开始安装");
				dialog.dismiss();
				downloadAPK(updateUrl);// 下载新版本
			}
		});

		// 稍后更新
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		// Kept in a field; setCancelable(false) below means only the two buttons can close it.
		dialog = builer.create();
		// The custom view listing the update content is added only when that text is non-empty;
		// otherwise the dialog shows just the title and buttons.
		if (updateContent.length() > 0) {
			View view = LayoutInflater.from(Update.this).inflate(
					R.layout.dialog_update, null);
			TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
			tv_info.setText(updateContent);
			dialog.setView(view);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 下载APK文件
	 * 
	 * @param filepath
	 */
	public void downloadAPK(String filepath) {
		// Below API 11 DownloadManager is not used; the URL is opened with ACTION_VIEW and this
		// screen closes.
		if (Build.VERSION.SDK_INT < 11) {
			Uri uri = Uri.parse(filepath);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			finish();
		} else {
			DownloadManager downloadManager;// 下载管理器
			downloadManager = (DownloadManager) this
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri resource = Uri.parse(filepath);
			DownloadManager.Request request = new DownloadManager.Request(resource);
			// 创建请求
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type is derived from the URL's file extension.
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
					.getFileExtensionFromUrl(filepath));
			request.setMimeType(mimeString);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setShowRunningNotification(true);
			request.setVisibleInDownloadsUi(true);
			// The file name is the part after the last "/"; e.g. ".../app/new.apk" gives
			// "new.apk", saved under imobpay/ in the app's external downloads directory.
			int index = filepath.lastIndexOf("/");
			String fname = filepath.substring(index + 1);

			request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "imobpay/" + fname);
			// Stores the id before showing progress so the receiver can match the completion
			// broadcast.
			downloadId = downloadManager.enqueue(request);
			showPdl();
			LOG.showLog("开始下载文件" + fname);
		}
	}

	/**
	 * 弹出进度框
	 */
	public void showPdl() {
		// progressDialog is inherited from BaseActivity and shared with dismisPdl, which the
		// receiver and onDestroy both call.
		progressDialog = null;
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("新版本正在下载中，请稍等……");
		progressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open progress dialog before the receiver is unregistered.
		dismisPdl();
		if (downloadComplete != null) {
			unregisterReceiver(downloadComplete);
		}

	}

	/**
	 * 关闭进度框
	 */
	public void dismisPdl() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}
}
