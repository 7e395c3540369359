/*
 * Runs the senior credit-card verification screen: the card number must be read twice, once by a
 * card.io camera scan and once by the Cardno swipe screen, the two must match, and a card photo
 * must be present before anything is sent. Activity results fill resultScanStr, resultSwipeStr and
 * the bitmap cc, and the photo path is also kept in preferences so onResume can restore it.
 * Submitting uploads the photo first, then doAfterRequestSuccess chains a CheckAdvancedVip request
 * with the scanned number and finally opens the success screen. A WebView side panel slides in and
 * out by animating the content layout's left margin.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppConfig;
import com.pridalia.imobpay.authentication.SeniorCreditSucced;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.Cardno;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @类名 SeniorCredit.java
 * @功能描述 高级认证-上传信用卡
 *
 */
public class SeniorCredit extends BaseActivity implements View.OnClickListener {
	/**
	 * Pixels the content layout moves per 30 ms step of the slide animation; the sign of the step
	 * chooses the direction.
	 */
	private static final int speed = 100;
	Button bt_next;// 下一步
	ImageView iv_swipe,// 刷卡识别
			iv_check1,// 已识别
			iv_scan,// 拍照识别
			iv_idcard_a;// 证件照
	TextView tv_left,// 返回
			tv_scan,// 识别到的卡号
			tv_swipe;// 刷卡扫描的卡号
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
	private int SWIPING_CARD = 50;// 刷卡请求码
	final int TAKE_PHOTO = 11;// 拍照请求码
	String resultScanStr = "";// cardio 扫描到的卡号
	String resultSwipeStr = "";// 刷卡得到的卡号
	private LinearLayout.LayoutParams rightLayoutParams, contentParams;
	private String imgTempName = "";
	Bitmap cc;// 证件照
	private LinearLayout contentLayout, rightLayout;
	private String imgCardName = "";
	private int disPlayWidth;
	/**
	 * Width of content left visible when the side panel is open; initView scales it by screen
	 * density.
	 */
	private int leftPadding = 100;
	public boolean isRightVisible = false;
	private WebView webview;
	private String weburl;
	float scale = 0;
	boolean isMoneyEntered = false;

	/**
	 * Both params are created in initQtPatParams and reused by both requests, so every resume
	 * rebuilds them.
	 */
	Param qtpayflag;
	Param pridaliaAccountNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step23);
		initView();
		bindData();
	}

	
	public void initView() {
		setTitleName(getResources().getString(R.string.senior_creditcard));

		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_notice);
		iv_right.setOnClickListener(this);

		// densityDpi / 240f keeps the fraction: 480 dpi gives 2 and a padding of 200, 320 dpi
		// gives about 1.33 and a padding of 133, and 160 dpi gives a padding of 66.
		scale = this.getResources().getDisplayMetrics().densityDpi / 240f;// 根据手机屏幕密度，确定右边的层距离左边的距离
		leftPadding = (int) (leftPadding * scale);
		disPlayWidth = this.getResources().getDisplayMetrics().widthPixels;
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		contentLayout.setOnClickListener(this);

		rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
		rightLayout.setOnClickListener(this);
		contentParams = (LinearLayout.LayoutParams) contentLayout
				.getLayoutParams();
		rightLayoutParams = (LinearLayout.LayoutParams) rightLayout
				.getLayoutParams();
		contentParams.width = disPlayWidth;
		// The content fills the screen and the side panel is the screen width minus leftPadding,
		// so a 1080 px screen with padding 200 gets an 880 px panel.
		rightLayoutParams.width = disPlayWidth - leftPadding;

		contentParams.leftMargin = 0;
		contentLayout.setLayoutParams(contentParams);

		tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_swipe = (TextView) findViewById(R.id.tv_swipe);
		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
		bt_next = (Button) findViewById(R.id.bt_next);
		iv_check1.setVisibility(View.GONE);
		iv_swipe = (ImageView) findViewById(R.id.iv_swipe);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);

		iv_swipe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(
						new Intent(SeniorCredit.this, Cardno.class).putExtra(
								"CARDNOType", "SENIOR"), SWIPING_CARD);// 刷卡
			}
		});
		iv_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				intentscan();
			}
		});
		iv_idcard_a.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePic();// 拍照
			}
		});
		tv_left = (TextView) findViewById(R.id.tv_left);// 返回
		tv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving clears both stored image paths so the next visit starts without a photo;
				// the back key in onKeyDown does the same.
				PreferenceUtil.getInstance(getApplicationContext()).saveString(
						"temp_credit_img", "");
				PreferenceUtil.getInstance(getApplicationContext()).saveString(
						"credit_img", "");// 清空保存在sp里面的数据
				finish();
			}
		});
		bt_next = (Button) findViewById(R.id.bt_next);// 下一步
		bt_next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in a fixed order (scan, swipe, equal numbers, photo) and only the
				// first failure is toasted; the scan and swipe strings must be identical.
				if ("".equals(resultScanStr)) {
					LOG.showToast(SeniorCredit.this, "请先拍照识别信用卡");
				} else if ("".equals(resultSwipeStr)) {
					LOG.showToast(SeniorCredit.this, "请先刷卡识别信用卡");
				} else if (!resultScanStr.equals(resultSwipeStr)) {
					LOG.showToast(SeniorCredit.this, "卡片信息不一致，请重新验证！");
				} else if (cc == null) {
					LOG.showToast(SeniorCredit.this, "请先添加信用卡正面照片");
				} else {
					uploadcardpic();
				}
			}
		});
	}

	/**
	 * Called from onResume, so every return to the screen resets the application, flag and account
	 * parameters.
	 */
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}

	/**
	 * Second step of the submission: sends the scanned card number with flag 01 as
	 * CheckAdvancedVip.Req. Setting pridaliaApplication first is what lets doAfterRequestSuccess
	 * recognise this step.
	 */
	public void uploadcardno() {
		pridaliaApplication = new Param("application", "CheckAdvancedVip.Req");
		pridaliaAccountNo.setValue(resultScanStr);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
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
	 * First step of the submission. The stored paths are cleared up front, then the photo bytes
	 * are sent twice: as a digest in picSign and as a hex string in signPicAscii.
	 */
	public void uploadcardpic() {
		PreferenceUtil.getInstance(getApplicationContext()).saveString(
				"temp_credit_img", "");
		PreferenceUtil.getInstance(getApplicationContext()).saveString(
				"credit_img", "");// 清空保存在sp里面的数据
		pridaliaAccountNo.setValue(resultScanStr);
		pridaliaParameterList.add(new Param("picSign", CryptoUtils.getInstance()
				.EncodeDigest(BitmapUntils.getBitmapByte(cc))));
		pridaliaParameterList.add(new Param("signPicAscii",
				BitmapUntils.changeBytesToHexString(BitmapUntils
						.getBitmapByte(cc))));
		pridaliaApplication = new Param("application", "UploadAdvancedVip.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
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

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Dispatches on the name of the last request sent: a finished photo upload triggers the
		// card-number check, and a finished check opens SeniorCreditSucced with request code 8888.
		if (pridaliaApplication.getValue().equals("CheckAdvancedVip.Req")) {
			startActivityForResult(new Intent(this, SeniorCreditSucced.class),
					8888);
		} else if (pridaliaApplication.getValue()
				.equals("UploadAdvancedVip.Req")) {
			uploadcardno();
		}
	}

	// 调用cardio界面
	public void intentscan() {
		// Asks card.io to return the card image and require the expiry date, while skipping CVV,
		// postal code, confirmation and the logo and still allowing manual entry.
		Intent scanIntent = new Intent(SeniorCredit.this, CardIOActivity.class);
		// customize these values to suit your needs.
		scanIntent.putExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false); // default:
																		// false
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false); // default:
																				// false
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);

		// MY_SCAN_REQUEST_CODE is arbitrary and is only used within this
		// activity.
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	// 拍照
	public void takePic() {
		// Does nothing without external storage. The timestamped temp name is saved in preferences
		// because showPicFromCamera rebuilds the file path from that stored value, not from the
		// result intent.
		if (AsyncImageLoader.avaiableSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			SimpleDateFormat format2 = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			imgTempName = "/temp_" + format2.format(new Date()) + ".jpg";
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"temp_credit_img", imgTempName);
			LOG.showLog("imgTempName=" + imgTempName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), imgTempName)));
			intent.putExtra("scale", true);
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is used only for the camera. Result code 90 is taken as a swipe result
		// whatever the request code, and a card.io result is read only when the result code is
		// neither of these.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {
				showPicFromCamera(null);
			}
		} else if (resultCode == 90) {
			resultSwipeStr = data.getExtras().getString("result");
			LogUtil.printInfo("swipe result received");
			tv_swipe.setText(resultSwipeStr);
		} else if (requestCode == MY_SCAN_REQUEST_CODE) {
			if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
				CreditCard scanResult = data
						.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
				if (data.hasExtra(CardIOActivity.EXTRA_CAPTURED_CARD_IMAGE)
						&& data.hasExtra(CardIOActivity.EXTRA_RETURN_CARD_IMAGE)) {
					System.out.println("bbbbbb");
				}
				// The captured image replaces any earlier photo in cc, so a scan overrides a
				// camera photo.
				cc = CardIOActivity.getCapturedCardImage(data);
				if (cc != null) {
					showPicFromScan();
				}
				resultScanStr = scanResult.cardNumber;
			} else {
				// A scan with no result clears the number, so the next button refuses to proceed.
				resultScanStr = "";
			}
			LOG.showLog("scan result received");
			tv_scan.setText(resultScanStr);
		}
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so the request parameters are fresh. When a stored photo path
		// exists, the check mark is shown and the image is set either at once from the returned
		// bitmap or later through the callback.
		initQtPatParams();
		String identity_img1 = PreferenceUtil.getInstance(
				getApplicationContext()).getString("credit_img", "");
		LOG.showLog("identity_img1=" + identity_img1);
		if (!TextUtils.isEmpty(identity_img1)) {
			iv_check1.setVisibility(View.VISIBLE);
			Bitmap cached = AsyncImageLoader.loadDrawable(identity_img1,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (imageDrawable != null && iv_idcard_a != null) {
								cc = imageDrawable;
								iv_idcard_a.setImageBitmap(imageDrawable);
							}
						}
					});
			if (cached != null)
				cc = cached;
			if (cc != null)
				iv_idcard_a.setImageBitmap(cc);
		}
		super.onResume();
	}

	// 拍照成功的回调，把照片显示出来
	public void showPicFromCamera(String filePath) {
		// A null or empty argument means the file named by the stored temp name under external
		// storage.
		if (TextUtils.isEmpty(filePath)) {
			imgTempName = Environment.getExternalStorageDirectory()
					+ PreferenceUtil.getInstance(getApplicationContext())
							.getString("temp_credit_img", "");
		} else {
			imgTempName = filePath;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		int sample = 0;
		File dF = new File(imgTempName);
		long len = dF.length();
		LOG.showLog("len = " + Long.toString(len));
		// The sample size grows by one for every 102400 bytes of file size and is capped at 10. A
		// 350000-byte file gives 3, a 2000000-byte file gives 19 and is cut to 10, and anything up
		// to 102400 bytes decodes at full size.
		if (len > 102400L) {
			sample = (int) (len / 102400L);
			options.inSampleSize = sample > 10 ? 10 : sample;
			LOG.showLog("sample = " + Integer.toString(sample));
		} else
			options.inSampleSize = 1;
		LOG.showLog("sample=" + Integer.toString(options.inSampleSize));
		LOG.showLog("imgTempName=" + imgTempName);
		iv_check1.setVisibility(View.VISIBLE);
		 // The old bitmap is recycled before the new one is decoded, which frees its memory.
		 if (cc != null && !cc.isRecycled()) {
		 cc.recycle();
		 }
		cc = null;
		System.gc();
		imgCardName = imgTempName;
		cc = BitmapFactory.decodeFile(imgCardName, options);
		// The cache name is the last path segment minus its first character, prefixed with IMOB_:
		// temp_X.jpg becomes IMOB_emp_X.jpg under imageCachePath. This path is stored so onResume
		// can reload the photo.
		String[] name = imgCardName.split("/");
		imgCardName = name[name.length - 1];
		imgCardName = "IMOB_"
				+ imgCardName.substring(1, imgCardName.length());
		imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
		PreferenceUtil.getInstance(getApplicationContext()).saveString(
				"credit_img", imgCardName);
		AsyncImageLoader.savePic(cc, imgCardName);
		iv_idcard_a.setImageBitmap(cc);
	}

	//扫描成功回调显示照片
	public void showPicFromScan() {
		iv_check1.setVisibility(View.VISIBLE);
		imgCardName = imgTempName;
		SimpleDateFormat format2 = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// Scanned images get a new timestamped name in the image cache and are stored under
		// credit_img like camera photos.
		imgCardName = "IMOB_temp_" + format2.format(new Date())
				+ ".jpg";
		imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
		PreferenceUtil.getInstance(getApplicationContext()).saveString(
				"credit_img", imgCardName);
		AsyncImageLoader.savePic(cc, imgCardName);
		iv_idcard_a.setImageBitmap(cc);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open side panel and consumes the key. Only with the panel
			// closed are the stored image paths cleared and the key passed on.
			if (isRightVisible) {// 右边侧拉显示
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(100);
				return result;
			} else {
				PreferenceUtil.getInstance(getApplicationContext()).saveString(
						"temp_credit_img", "");
				PreferenceUtil.getInstance(getApplicationContext()).saveString(
						"credit_img", "");// 清空保存在sp里面的数据
			}
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right:
			// A positive step closes the panel and a negative one opens it; the flag flips before
			// the animation starts.
			if (isRightVisible) {
				isRightVisible = false;
				new showRightLayoutAsyncTask().execute(speed);
			} else {
				isRightVisible = true;
				new showRightLayoutAsyncTask().execute(-speed);
			}
			break;
		default:
			break;
		}
	}

	class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// Starts from the current margin and steps until a bound is reached: closing stops at
			// 0, opening stops at leftPadding minus the width. With width 1080, padding 200 and
			// step -100, the margin goes from -100 to -800, then -900 is clamped to -880.
			int leftMargin = contentParams.leftMargin;
			while (true) {
				leftMargin = leftMargin + params[0];
				if (params[0] > 0 && leftMargin >= 0) {
					leftMargin = 0;
					break;
				}
				if (params[0] < 0
						&& leftMargin <= -contentParams.width + leftPadding) {
					leftMargin = -contentParams.width + leftPadding;
					break;
				}
				// onProgressUpdate applies the intermediate margins on the UI thread, and
				// onPostExecute applies the clamped final value.
				publishProgress(leftMargin);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return leftMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			contentParams.leftMargin = values[0];
			contentLayout.setLayoutParams(contentParams);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			contentParams.leftMargin = result;
			contentLayout.setLayoutParams(contentParams);
		}
	}

	public void bindData() {

		// The side panel's page URL comes from the senior.info preference; when it is empty,
		// nothing loads.
		weburl = PreferenceUtil.getInstance(this).getString("senior.info", "");

		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);// 加载不缓存
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LOG.showToast(SeniorCredit.this, description);
			}
		});
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}
}
