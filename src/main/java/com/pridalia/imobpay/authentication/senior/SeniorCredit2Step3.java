/*
 * Takes a photo of the credit card's front, shows it, and uploads it with the card details. The
 * camera writes to a timestamped temp file on external storage, and its name is kept in the
 * "temp_credit_img" preference. After the shot, the file is decoded with downsampling into cc,
 * saved into the image cache, and its path is stored under "credit_img". onResume reloads that
 * path into cc whenever the screen returns. Next sends "UploadAdvancedVip.Req" with the card
 * number, expiry, bank card id and the image bytes; on success both preference keys are cleared
 * and the next step opens. Back and the title's left button also clear both keys.
 */
package com.pridalia.imobpay.authentication.senior;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppConfig;
import com.pridalia.imobpay.authentication.SeniorCreditSucced;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 上传卡图
 * 
 */
public class SeniorCredit2Step3 extends BaseActivity {
	/**
	 * Request codes; onActivityResult acts on TAKE_PHOTO only, plus result code 90.
	 */
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
	private int SWIPING_CARD = 50;
	final int TAKE_PHOTO = 11;
	ImageView iv_swipe, iv_scan, iv_idcard_a, iv_left;
	ImageView iv_check1;
	TextView tv_swipe, tv_scan, tv_left;
	Button bt_next;
	/**
	 * Card-front bitmap. Null blocks the upload, and any previous bitmap is recycled before a new
	 * photo is decoded.
	 */
	Bitmap cc;
	String cardno = "";
	String bankcardid = "";
	String carddate = "";
	Param qtpayflag, pridaliaAccountNo;
	String resultSwipeStr = "";
	/**
	 * imgTempName holds the short "/temp_….jpg" name while the camera runs, then a full path;
	 * imgCardName ends up as the cached copy's path.
	 */
	private String imgTempName = "", imgCardName = "";

	boolean isMoneyEntered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step23);
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		cardno = getIntent().getStringExtra("CARDNO");
		carddate = getIntent().getStringExtra("CARDDATE");
		bankcardid = getIntent().getStringExtra("BankcardId");
		setTitleName(getResources().getString(R.string.senior_creditcard));
		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
		iv_check1.setVisibility(View.GONE);
		iv_swipe = (ImageView) findViewById(R.id.iv_swipe);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
		iv_idcard_a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 拍照
				takePic();
			}
		});
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Clears both keys so that the next visit's onResume does not show a stale photo.
				PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", "");
				PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", "");
				finish();
			}
		});
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cc == null) {
					LOG.showToast(SeniorCredit2Step3.this, "请先添加信用卡正面照片");
				} else {
					uploadcardpic();
				}

			}
		});
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");

		pridaliaAccountNo = new Param("accountNo");
	}

	/**
	 * 上传卡
	 */
	public void uploadcardno() {
		// A new Param is built here, not updated with setValue. Its value decides that
		// doAfterRequestSuccess opens the success screen.
		pridaliaApplication = new Param("application", "CheckAdvancedVip.Req");
		pridaliaAccountNo.setValue(cardno);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(0x0053);
			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}

			@Override
			public void onTradeFailed() {
			}
		});
	}

	/**
	 * 上传图片
	 */
	public void uploadcardpic() {
		pridaliaAccountNo.setValue(cardno);
		// The bitmap bytes are read twice: once for the picSign digest and once for the hex string
		// in signPicAscii.
		pridaliaParameterList.add(new Param("picSign", CryptoUtils.getInstance().EncodeDigest(BitmapUntils.getBitmapByte(cc))));
		pridaliaParameterList.add(new Param("signPicAscii", BitmapUntils.changeBytesToHexString(BitmapUntils.getBitmapByte(cc))));
		pridaliaApplication = new Param("application", "UploadAdvancedVip.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(qtpayflag);
		pridaliaParameterList.add(pridaliaAccountNo);
		// Both CreditCardDate and CreditCardTime carry the same expiry text from the previous
		// screen.
		pridaliaParameterList.add(new Param("CreditCardDate", carddate));
		pridaliaParameterList.add(new Param("CreditCardTime", carddate));
		pridaliaParameterList.add(new Param("id", bankcardid));
		// "0" when the bank card id is empty and "1" otherwise; a missing extra (null) also gives
		// "1".
		pridaliaParameterList.add(new Param("addFlag", "".equals(bankcardid) ? "0" : "1"));
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(0x0053);
			}

			@Override
			public void onOtherState() {

			}

			@Override
			public void onLoginAnomaly() {

			}

			@Override
			public void onTradeFailed() {
			}
		});
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// Routes by the application value of the last request built, so it relies on uploadcardno
		// and uploadcardpic each setting it.
		if (pridaliaApplication.getValue().equals("CheckAdvancedVip.Req")) {
			startActivityForResult(new Intent(this, SeniorCreditSucced.class), 8888);
		} else if (pridaliaApplication.getValue().equals("UploadAdvancedVip.Req")) {
			// Once the upload succeeds, both image keys are cleared so that the photo is not shown
			// again on a later visit.
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", "");
			startActivityForResult(new Intent(this, SeniorCredit2Step5.class).putExtra("ActionType", "bing").putExtra("CARDNO", cardno), 8888);
		}

	}

	public void takePic() {
		// Without external storage the camera is not opened and nothing else happens.
		boolean sdCardExist = AsyncImageLoader.avaiableSdcard();

		if (sdCardExist) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用相机
			SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");

			// The yyyyMMddHHmmss pattern gives 14 digits, so each shot gets its own file name.
			imgTempName = "/temp_" + format2.format(new Date()) + ".jpg";
			// Kept in preferences so that showPicFromCamera can rebuild the file path when the
			// camera returns.
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", imgTempName);
			LOG.showLog("imgTempName=" + imgTempName);
			// With EXTRA_OUTPUT the camera writes the full image to this file, which is why the
			// result's data intent is not read.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgTempName)));
			intent.putExtra("scale", true);

			startActivityForResult(intent, TAKE_PHOTO);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {
				// A null path makes showPicFromCamera read the stored temp name.
				showPicFromCamera(null);
			}

		} else if (resultCode == 90) {
			resultSwipeStr = data.getExtras().getString("result");

			LogUtil.printInfo("swipe result received");

			tv_swipe.setText(resultSwipeStr);
		}
	}

	@Override
	protected void onResume() {

		// Rebuilt on every resume, before super.onResume, so each request starts from fresh
		// parameters.
		initQtPatParams();
		String identity_img1 = PreferenceUtil.getInstance(getApplicationContext()).getString("credit_img", "");
		LOG.showLog("identity_img1=" + identity_img1);
		if (!TextUtils.isEmpty(identity_img1)) {
			iv_check1.setVisibility(View.VISIBLE);
			// Both the bitmap returned here and the one passed to the callback are kept in cc, so
			// either way the upload has the image.
			Bitmap cached = AsyncImageLoader.loadDrawable(identity_img1, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if (imageDrawable != null && iv_idcard_a != null) {
						cc = imageDrawable;
						iv_idcard_a.setImageBitmap(imageDrawable);
					}
				}
			});
			if (cached != null)
				cc = cached;
			if (cc != null) {
				iv_idcard_a.setImageBitmap(cc);
			}
		}
		super.onResume();
	}

	/**
	 * 拍照取图
	 * 
	 * @param filePath
	 */
	public void showPicFromCamera(String filePath) {

		if (TextUtils.isEmpty(filePath)) {
			// The stored name starts with "/", so appending it to the storage directory gives a
			// full path.
			imgTempName = Environment.getExternalStorageDirectory() + PreferenceUtil.getInstance(getApplicationContext()).getString("temp_credit_img", "");
		} else {
			imgTempName = filePath;
		}

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;

		File dF = new File(imgTempName);
		long len = dF.length();
		LOG.showLog("len = " + Long.toString(len));

		// Files above 100 KB are downsampled by length / 102400, capped at 10. Example: 358400
		// bytes gives 3, and 2097152 bytes gives 20, capped to 10. A missing file has length 0 and
		// decodes at full size.
		if (len > 100 * 1024) {
			int sample = (int) (len / (100 * 1024));
			newOpts.inSampleSize = sample > 10 ? 10 : sample;
			LOG.showLog("sample = " + Integer.toString(sample));
		} else {
			newOpts.inSampleSize = 1;
		}

		LOG.showLog("sample=" + Integer.toString(newOpts.inSampleSize));
		LOG.showLog("imgTempName=" + imgTempName);
		iv_check1.setVisibility(View.VISIBLE);
		// The old bitmap is released before the new one is decoded, so the two are never held at
		// once.
		if (cc != null && !cc.isRecycled()) { // 预防OOM
			cc.recycle();
		}
		cc = null;
		System.gc();
		imgCardName = imgTempName;
		cc = BitmapFactory.decodeFile(imgCardName, newOpts);
		String[] name = imgCardName.split("/");
		imgCardName = name[name.length - 1];
		imgCardName = "IMOB_" + imgCardName.substring(1, imgCardName.length());
		imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
		// onResume reads this key to show the photo again when the screen returns.
		PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", imgCardName);
		AsyncImageLoader.savePic(cc, imgCardName);

		iv_idcard_a.setImageBitmap(cc);
	}

	/**
	 * 保存并显示当前卡图
	 * 
	 */
	public void showPicFromScan() {
		// Saves the current cc as-is under a new timestamped cache name and stores that path in
		// "credit_img".
		iv_check1.setVisibility(View.VISIBLE);
		imgCardName = imgTempName;
		SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
		imgCardName = "IMOB_" + "temp_" + format2.format(new Date()) + ".jpg";
		imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
		PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", imgCardName);
		AsyncImageLoader.savePic(cc, imgCardName);
		iv_idcard_a.setImageBitmap(cc);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Clears both image keys as the left button does; the default handling then closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_credit_img", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("credit_img", "");
		}
		return super.onKeyDown(keyCode, event);
	}

}
