/*
 * Base screen for activities that talk to the payment server. It gathers shared request fields,
 * builds an XML body and posts it over HTTPS. It then sends the outcome to a caller-supplied
 * listener and, through the handler, back to the main thread for the dialog and toasts. A subclass
 * calls initQtPatParams, sets pridaliaApplication to the request name, adds its own entries, then
 * calls doRequest. Both lists are cleared after every request, so the next one starts empty.
 * Alongside this, it tries for one location fix at startup, stamps those coordinates on each
 * request, and keeps the transaction log number in preferences so it survives a reset.
 */
package com.pridalia.imobpay.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.net.HttpsUtils;
import com.pridalia.imobpay.net.XmlParse;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.Login;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * 需要和http请求结合的Activity的基类 添加前缀qtpay
 * 
 * 
 */
@TargetApi(12)
public class BaseActivity extends FragmentActivity implements
		AMapLocationListener {
	/**
	 * 请求成功
	 */
	public static final int REQUEST_SUCCESS = 81;
	/**
	 * 经过REQUEST_SUCCESS处理后继续请求的
	 */
	public static final int After_REQUEST_SUCCESS = 83;
	/**
	 * 请求失败
	 */
	public static final int REQUEST_Failure = 82;
	/**
	 * 提示
	 */
	public static final int TOAST_MSG = 84;
	/**
	 * 不是请求成功也不是请求失败，而是另外的状态
	 */
	public static final int Other_status = 85;

	/**
	 * 请求是否要子线程
	 */
	protected boolean isNeedThread = true;
	/**
	 * 当前请求的对象
	 */
	protected Param pridaliaApplication;
	/**
	 * 请求的属性参数
	 */
	protected ArrayList<Param> pridaliaAttributeList;
	/**
	 * 请求的参数列表
	 */
	protected ArrayList<Param> pridaliaParameterList;
	/**
	 * 手机号
	 */
	protected Param pridaliaMobileNO;
	/**
	 * 交易日期
	 */
	protected Param pridaliaTransDate;
	/**
	 * 交易时间
	 */
	protected Param pridaliaTransTime;
	/**
	 * 交易流水号
	 */
	protected Param pridaliaTransLogNo;
	/**
	 * token
	 */
	protected Param pridaliaToken;
	/**
	 * 签名
	 */
	protected Param pridaliaSign;
	/**
	 * 经纬度
	 */
	protected Param qtpayblongitude, qtpayblatitude;

	protected Param pridaliaCustomerId;
	protected Param pridaliaPhone;

	/**
	 * Bundle reused for each toast message the request thread hands to the handler.
	 */
	Bundle toastbandle;
	/**
	 * http请求实例化的网络对象
	 */
	protected PridaLiaResult pridaliaResult;

	/**
	 * Request body built by packageString and read by doRequestWithOutThread, which may run on the
	 * worker thread; it stays null until packageString has run once.
	 */
	String xmlString = null;
	/**
	 * 显示网络等待的进度条
	 */
	protected ProgressDialog progressDialog;
	/**
	 * 请求回调监听
	 */
	protected onRequestSuccessListener netRequestlistener;
	/**
	 * 顶部右边的ImageView
	 */
	protected ImageView iv_right;
	/**
	 * 顶部右边的TextView
	 */
	protected TextView tv_right;
	/**
	 * 顶部左边的ImageView
	 */
	protected ImageView iv_left;
	/**
	 * 顶部标题TextView
	 */
	protected TextView tv_title;

	/**
	 * Both values are passed to Login when a non-login request finds the token expired.
	 */
	public boolean isFromRB;// 是否是解绑的用户登录
	public String RBUserName;// 解绑用户的名字

	/**
	 * Last coordinates as text; they stay null until a fix arrives, and packageString then sends
	 * "0" instead.
	 */
	private String baselatitude;// 纬度
	private String baselongitude;// 经度
	private AMapLocation baseMapLocation;
	ScreenReceiver screenReceiver;

	/**
	 * Hook run on the main thread when the handler receives After_REQUEST_SUCCESS; empty by
	 * default.
	 */
	protected void doAfterRequestSuccess() {

	};

	/**
	 * Hook run on the main thread after the failure toast, and also for Other_status without any
	 * toast; empty by default.
	 */
	protected void doAfterRequestFailure() {

	};

	/**
	 * Built with no looper argument, this handler runs on the thread that creates the activity, so
	 * the request thread uses it to dismiss the dialog and show toasts on the UI thread.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REQUEST_SUCCESS:
				// The dialog is only shown for threaded requests, so it is only dismissed then.
				if (isNeedThread) {
					progressDialog.dismiss();
				}
				break;

			case REQUEST_Failure:
				if (isNeedThread) {
					progressDialog.dismiss();
				}
				// Messages sent with sendEmptyMessage carry no toastmsg, so the network_anomaly
				// string is used as the fallback text.
				String toastmsg = msg
						.getData()
						.getString("toastmsg",
								getResources().getString(
										R.string.network_anomaly));

				LOG.showToast(BaseActivity.this, toastmsg);
				doAfterRequestFailure();
				break;
			case After_REQUEST_SUCCESS:
				doAfterRequestSuccess();
				break;
			case TOAST_MSG:

				LOG.showToast(BaseActivity.this,
						msg.getData().getString("toastmsg"));
				break;
			case Other_status:

				doAfterRequestFailure();
				break;

			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LOG.setLogdebug(false);

		LogUtil.setLogdebug(false);
		// 流水号被重置时，从本地存储恢复translogno
		long translog = Long.parseLong(CryptoUtils.getInstance()
				.getTransLogNo());
		LogUtil.printInfo("translog===" + translog + "======"
				+ PreferenceUtil.getInstance(this).getLong("TransLogNO", 0));
		// A log number of 1 from the crypto helper is treated as a reset and replaced by the
		// highest number packageString saved; e.g. saved 57 and current 1 gives 57.
		if (translog == 1) {
			CryptoUtils.getInstance().setTransLogNo(
					PreferenceUtil.getInstance(this).getLong("TransLogNO", 0));
		}
		// Location starts here so a fix can arrive before the first request is built.
		startbaseLocation();
	}

	/***
	 * 初始化一些，必须的qtpay的参数
	 */
	public void initQtPatParams() {
		// The public attribute list lives in shared app data, so it is filled only while it is
		// empty and later screens reuse the same entries.
		if (PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList().size() == 0) {
			// 公共数据
			PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList()
					.add(new Param("appUser", "beepay"));
			PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList()
					.add(new Param("version", "2.9.2.1"));
			PridaliaAppData
					.getInstance(this)
					.getPridaliaPublicAttributeList()
					.add(new Param("osType", "android" + Build.VERSION.RELEASE));
			PridaliaAppData
					.getInstance(this)
					.getPridaliaPublicAttributeList()
					.add(new Param("mobileSerialNum", PhoneinfoUtils
							.getMobileSerialNum(getApplicationContext())));
			PridaliaAppData
					.getInstance(this)
					.getPridaliaPublicAttributeList()
					.add(new Param("userIP", PhoneinfoUtils.getPsdnIp()));
			PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList()
					.add(new Param("clientType", "02"));
		}

		// 定义基本的请求参数
		pridaliaAttributeList = new ArrayList<>();
		// Fresh lists and holders on every call; their values are filled in by packageString when
		// a request is sent.
		pridaliaParameterList = new ArrayList<>();
		pridaliaMobileNO = new Param("mobileNo");
		pridaliaTransDate = new Param("transDate");
		pridaliaTransTime = new Param("transTime");
		pridaliaTransLogNo = new Param("transLogNo");
		pridaliaToken = new Param("token");
		qtpayblongitude = new Param("longitude");
		qtpayblatitude = new Param("latitude");
		pridaliaCustomerId = new Param("customerId");
		pridaliaPhone = new Param("phone");

		pridaliaSign = new Param("sign", "YOUR_SIGN_KEY");
		// The dialog is only built for threaded requests; doRequest also creates it if it is still
		// missing.
		if (isNeedThread) {

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
		}
	}

	/**
	 * 
	 * 监听界面 必备参数
	 * 
	 */
	public interface onRequestSuccessListener {

		/**
		 * 交易如果以处理成功
		 */
		void onTradeSuccess();

		/**
		 * 交易失败 （比如网络异常）
		 */
		void onTradeFailed();

		/**
		 * 登录失效 或者异地登录
		 */
		void onLoginAnomaly();
		
		/**
		 * Called when the server returns a code other than the success and token-expiry codes,
		 * after a toast with the server's description is queued.
		 */
		void onOtherState();
	}

	/**
	 * 
	 * 统计 resume调用
	 * 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/***
	 * 设置顶部左边的按钮
	 */
	public void setTitleLeftImage() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		// The left title button closes the screen through titleOnclick.
		iv_left.setOnClickListener(titleOnclick);
	}

	/***
	 * 设置顶部title的名字
	 * 
	 * @param name
	 */
	public void setTitleName(String name) {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(name);
	}

	/***
	 * 顶部title的单击事件
	 */
	public View.OnClickListener titleOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/***
	 * 请求网络的执行方法
	 */
	public void doRequest(onRequestSuccessListener listener) {
		// Kept in a field because doRequestWithOutThread reports to it; that method's finally
		// block clears it again.
		netRequestlistener = listener;
		// With no network, nothing is built or sent and the listener is not called.
		if (HttpsUtils.checkNet(getApplicationContext())) {// 判断网络是否正常
			if (isNeedThread) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog
							.setMessage(getResources().getString(R.string.loading));
				}
				// packageString runs on the calling thread before the worker starts, so only the
				// network call and the dispatch run off the main thread.
				progressDialog.show();
				packageString();
				new Thread() {

					@Override
					public void run() {
						// On this path, every listener callback runs on the worker thread, not on
						// the UI thread.
						doRequestWithOutThread();
					}

				}.start();
			} else {
				// Without a thread, the whole exchange blocks the caller.
				packageString();
				doRequestWithOutThread();
			}
		} else {
			LOG.showToast(getApplicationContext(), getResources().getString( R.string.check_net_is_available));
		}
	}

	/***
	 * 包装http中的xml字符串
	 * 
	 */
	public void packageString() {
		// Token choice: "0001" for registration, "0002" for the mobile MAC request, otherwise the
		// saved token when logged in, else "0000".
		if (pridaliaApplication.getValue().equals("UserRegister.Req")) {// 注册
			pridaliaToken.setValue("0001");
		} else if (pridaliaApplication.getValue().equals("GetMobileMac.Req")) {
			pridaliaToken.setValue("0002");
		} else {// 其他请求，直接取本地存储的token;

			if (PridaliaAppData.getInstance(this).isLogin()) {
				pridaliaToken.setValue(PridaliaAppData.getInstance(this).getToken());
			} else {
				pridaliaToken.setValue("0000");
			}
		}

		pridaliaPhone.setValue(PridaliaAppData.getInstance(this).getPhone());

		// For UserInfoQuery, the mobile number is left as the subclass set it.
		if (!pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			pridaliaMobileNO.setValue(PridaliaAppData.getInstance(this).getMobileNo());
		}

		if (PridaliaAppData.getInstance(this).isLogin()) {
			pridaliaCustomerId.setValue(PridaliaAppData.getInstance(this)
					.getCustomerId());
		} else {// 未登录
			pridaliaCustomerId.setValue("0000");
		}

		pridaliaTransDate.setValue(CryptoUtils.getInstance().getTransDate());
		pridaliaTransTime.setValue(CryptoUtils.getInstance().getTransTime());

		// The request name is added only if the subclass has not already put it in the list.
		if (!pridaliaAttributeList.contains(pridaliaApplication)) {
			pridaliaAttributeList.add(pridaliaApplication);
		}

		// 添加公共的请求参数
		pridaliaAttributeList.addAll(PridaliaAppData.getInstance(this).getPridaliaPublicAttributeList());

		// Appended after the public attributes, so the list handed to XmlParse runs: request name,
		// public attributes, token, customer id, phone, then the coordinates.
		pridaliaAttributeList.add(pridaliaToken);
		pridaliaAttributeList.add(pridaliaCustomerId);
		pridaliaAttributeList.add(pridaliaPhone);

		// Missing coordinates are sent as "0", and the "0" is stored back in the fields until a
		// fix overwrites it.
		if (null == baselongitude || baselongitude.length() == 0) {
			baselongitude = "0";
		}
		if (null == baselatitude || baselatitude.length() == 0) {
			baselatitude = "0";
		}

		qtpayblongitude.setValue(baselongitude);
		qtpayblatitude.setValue(baselatitude);

		pridaliaAttributeList.add(qtpayblongitude);
		pridaliaAttributeList.add(qtpayblatitude);

		// For JFPalCardPay, the log number is not refreshed, so the value already in
		// pridaliaTransLogNo is sent.
		if (!pridaliaApplication.getValue().equals("JFPalCardPay.Req")) {
			pridaliaTransLogNo.setValue(CryptoUtils.getInstance().getTransLogNo());
		}

		if (pridaliaParameterList == null) {
			pridaliaParameterList = new ArrayList<>();
		}

		pridaliaParameterList.add(pridaliaMobileNO);
		pridaliaParameterList.add(pridaliaTransDate);
		pridaliaParameterList.add(pridaliaTransTime);
		pridaliaParameterList.add(pridaliaTransLogNo);

		pridaliaParameterList.add(pridaliaSign);

		// 存储transLogNO的值
		long tempTransLogNO = PreferenceUtil.getInstance(this).getLong(
				"TransLogNO", 0);

		// 获取的请求流水号如果大于保存的流水号则更新交易流水
		if (Long.parseLong(pridaliaTransLogNo.getValue()) > tempTransLogNO) {

			// Only a larger log number is saved, so the stored value is the highest ever sent;
			// e.g. stored 40 and sending 41 stores 41, while sending 7 leaves 40.
			PreferenceUtil.getInstance(this).saveLong("TransLogNO",
					Long.parseLong(pridaliaTransLogNo.getValue()));
		}
		for (Param param : pridaliaParameterList) {
			LogUtil.printInfo(param.getKey() + "------" + param.getValue());
		}
		LOG.showLog(pridaliaApplication.getValue());
		// These four request names use the picture-carrying builder; every other name uses the
		// plain one.
		if ("UserIdentityPicUpload2.Req".equals(pridaliaApplication.getValue())
				|| "UserIdentityPicUpload3.Req".equals(pridaliaApplication.getValue())
				||  "SaveGood.Req".equals(pridaliaApplication.getValue())
				||  "UpdateGood.Req".equals(pridaliaApplication.getValue())) {
			xmlString = XmlParse.creatRequestWithPic(pridaliaAttributeList,
					pridaliaParameterList);
		} else {
			xmlString = XmlParse.creatRequest(pridaliaAttributeList,
					pridaliaParameterList);
		}

	}

	/**
	 * 在当前线程发送请求并分发结果
	 */
	public void doRequestWithOutThread() {
		try {
			String resultString = HttpsUtils.getInstance().HttpsPost(
					PridaliaAppConfig.gethost(), "", xmlString);
			// Only the first PridaLia element of the reply is used.
			pridaliaResult = (PridaLiaResult) XmlParse.getXmlList(resultString,
					PridaLiaResult.class, "PridaLia").get(0);
			// The lists are cleared as soon as a reply parses, and again in finally for the
			// exception paths.
			pridaliaAttributeList.clear();
			pridaliaParameterList.clear();
			if (pridaliaResult != null) {
				// This message only dismisses the dialog; it is sent before the response code is
				// checked, so the dialog closes for any parsed reply.
				handler.sendEmptyMessage(REQUEST_SUCCESS);
			} else {
				handler.sendEmptyMessage(REQUEST_Failure);
				if (netRequestlistener != null) {
					netRequestlistener.onTradeFailed();
				}
				LOG.showLog("onTradeFailed()");
				return;
			}

			// "0000" is success; "0001" and "0002" clear the local login; any other code shows the
			// server's description.
			if (pridaliaResult.getRespCode().equals("0000")) {

				LOG.showLog("onTradeSuccess()");
				netRequestlistener.onTradeSuccess();

			} else if ("0001".equals(pridaliaResult.getRespCode())
					|| "0002".equals(pridaliaResult.getRespCode())
					 ) {// token 失效

				// Logging out locally first makes the next packageString send "0000" as both
				// customer id and token.
				PridaliaAppData.getInstance(this).setCustomerId("0000");
				PridaliaAppData.getInstance(this).setLogin(false);
					// A login request that fails this way only shows a retry toast; any other
					// request also opens Login with the unbind flag and user name.
					if (pridaliaApplication.getValue().equals("UserLogin.Req")) {
						Message toastmsg = new Message();
						toastbandle = new Bundle();
						toastbandle.putString("toastmsg",
								getResources().getString(R.string.please_redo));
						toastmsg.what = TOAST_MSG;
						toastmsg.setData(toastbandle);
						handler.sendMessage(toastmsg);
					} else {
						Message toastmsg = new Message();
						toastbandle = new Bundle();
						toastbandle
								.putString("toastmsg", 
										getResources().getString(R.string.please_login_again));
						toastmsg.what = TOAST_MSG;
						toastmsg.setData(toastbandle);
						handler.sendMessage(toastmsg);

						Intent intent = new Intent(BaseActivity.this,
								Login.class);
						intent.putExtra("isFromRB", isFromRB);
						intent.putExtra("RBUserName", RBUserName);
						startActivity(intent);
					}
                    netRequestlistener.onLoginAnomaly();
					LOG.showLog("onLoginAnomaly()");

			} else {
				Message toastmsg = new Message();
				toastbandle = new Bundle();
				toastbandle.putString("toastmsg", pridaliaResult.getRespDesc());
				toastmsg.what = TOAST_MSG;
				toastmsg.setData(toastbandle);
				handler.sendMessage(toastmsg);
				
				netRequestlistener.onOtherState();
				LOG.showLog("onOtherState()");
				
			}

		} catch (SocketTimeoutException e) {
			// 获取消息对象
			Message msg = new Message();
			// Timeouts and FileNotFoundException carry their own toast text; other exceptions fall
			// back to the handler's default message.
			msg.what = REQUEST_Failure;
			Bundle bundle = new Bundle();
			bundle.putString("toastmsg", "网络超时");
			msg.setData(bundle);
			handler.sendMessage(msg);
			if (netRequestlistener != null) {
				netRequestlistener.onTradeFailed();
			}
			LOG.showLog("onTradeFailed()");
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			// 获取消息对象
			Message msg = new Message();
			msg.what = REQUEST_Failure;
			Bundle bundle = new Bundle();
			bundle.putString("toastmsg", "网络异常，请重试");
			msg.setData(bundle);
			handler.sendMessage(msg);
			if (netRequestlistener != null) {
				netRequestlistener.onTradeFailed();
			}
			LOG.showLog("onTradeFailed()");
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(REQUEST_Failure);
			if (netRequestlistener != null) {
				netRequestlistener.onTradeFailed();
			}
			LOG.showLog("onTradeFailed()");
			e.printStackTrace();
		} finally {
			// Clearing the listener means each doRequest must pass its own, so a callback from one
			// request cannot fire for the next.
			netRequestlistener = null;
			if (pridaliaAttributeList != null) {
				pridaliaAttributeList.clear();
			}
			if (pridaliaParameterList != null) {
				pridaliaParameterList.clear();
			}
			LogUtil.printInfo("pridaliaAttributeList clear");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 8886 is passed on to the caller and this screen finishes, so a chain of
		// screens started for a result closes one after another.
		if (8886 == resultCode) {
			LogUtil.printInfo("parent_close_all");
			setResult(8886);
			finish();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.printInfo("HelloApplication" + "onLowMemory()");
	}

	public void startbaseLocation() {
		// Asks the "lbs" provider for updates every 2000 ms or 10 m, and has the handler run
		// stopLocation 12000 ms later.
		baseMapLocManager = LocationManagerProxy.getInstance(this);
		// 此方法为每隔固定时间会发起一次定位请求
		baseMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		handler.postDelayed(stopLocation, 12000);

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The first non-null fix stores the coordinates and stops further updates; an exception
		// while reading it also stops them.
		if (location != null) {
			try {

				baseMapLocation = location;

				baselongitude = location.getLongitude() + "";
				baselatitude = location.getLatitude() + "";
				LOG.showLog("高德定位的经纬度(" + location.getLongitude() + ","
						+ location.getLatitude() + ")");
				stopLocation();
			} catch (Exception e) {
				stopLocation();
				e.printStackTrace();
			}
		}

	}

	/**
	 * 停止定位自己
	 */
	private void stopLocation() {

		// The null check lets stop be reached more than once, from the first fix, the timeout and
		// onPause.
		if (baseMapLocManager != null) {
			baseMapLocManager.removeUpdates(this);
			baseMapLocManager.destory();
		}
		baseMapLocManager = null;
	}

	private LocationManagerProxy baseMapLocManager = null;

	/**
	 * 定位12秒仍未获取到位置的话，就停止定位
	 */
	Runnable stopLocation = new Runnable() {

		@Override
		public void run() {
			// If a fix already arrived, the manager was stopped then; otherwise the search ends
			// here.
			if (baseMapLocation == null) {

				stopLocation();

			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// A screen that pauses before a fix keeps sending "0" coordinates, since startbaseLocation
		// is only called from onCreate.
		stopLocation();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
