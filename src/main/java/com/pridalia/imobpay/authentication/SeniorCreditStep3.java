/*
 * Lets the user photograph the credit card after a scan that gave no image, then uploads that
 * photo for the card number passed in CARDNO. The camera writes to a timestamped file whose name
 * is kept in preferences. On return, showPicFromCamera rebuilds the path, decodes a downsampled
 * bitmap into myBitmap1, previews it and saves a copy in the image cache. Submitting requires
 * login and a taken photo, and sends UploadAdvancedVip.Req. On success it shows the server's
 * message and opens SeniorCreditSucced.
 */
package com.pridalia.imobpay.authentication;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppConfig;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectPassportPopupWindow;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SeniorCreditStep3 extends BaseActivity implements View.OnClickListener {

	ImageView iv_idcard_a;
	Button bt_next;// 提交
	/**
	 * Only qtpayflag and pridaliaAccountNo are created in initQtPatParams; uploadPics builds its own
	 * application and image params.
	 */
	Param pridaliaImgApplyType, qtpayflag, pridaliaAccountNo, pridaliaImg, pridaliaImgSign;
	// 图片照相
	private String picPath;
	private String tempPath;
	/**
	 * Set once a photo has been shown; until then the submit button does nothing.
	 */
	boolean hasFisrtPic = false;

	// 上传照片

	File picfile;// 拍摄生成的照片
	File cropfile;// 裁剪后的照片
	private Bitmap myBitmap1;// 照片bitmap
	LinearLayout piclayout1;// 拍照的图片
	ImageView iv_check1;
	String cardno;
	boolean uploadok = false;
	int picwidth;
	int picheight;

	// 选择相册相机的弹框
	SelectPassportPopupWindow menuWindow;
	TextView tv_tips;
	int selectiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step3);
		cardno = getIntent().getStringExtra("CARDNO");
		initView();
		bindData();
	}

	/**
	 * Request code for the camera app; onActivityResult reacts only to this code with RESULT_OK.
	 */
	final int TAKE_PHOTO = 11;
	int currentindex = 0;
	int upload_success_index = 0;
	final int START_UPLOADED = 0;
	final int UPLOADED_FINISH = 4;

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.senior_creditcard));
		iv_idcard_a = (ImageView) findViewById(R.id.iv_idcard_a);
		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	/**
	 * Called from every onResume, so the params are rebuilt after each return from the camera; the
	 * first onResume comes before any click, so uploadPics always finds them.
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}

	/**
	 * @方法名：doUploadPics
	 * @功能描述 ：上传照片前判断
	 */
	public void doUploadPics() {
		if (PridaliaAppData.getInstance(this).isLogin()) {
			// Both saved paths are kept until the upload succeeds, so a later onResume can still
			// restore the photo; the upload sends the bitmap already decoded in myBitmap1.
			if (hasFisrtPic ) {
				uploadPics();
			}

		} else {
			LOG.showToast(getApplicationContext(),
					getResources().getString(R.string.please_login_first));
		}
	}

	/**
	 * 上传图的照片
	 */
	public void uploadPics() {
		// picSign is a digest of the bitmap bytes and signPicAscii is the same bytes as hex, so
		// myBitmap1 must already hold the decoded photo.
		pridaliaParameterList.add(new Param("picSign", CryptoUtils.getInstance()
				.EncodeDigest(BitmapUntils.getBitmapByte(myBitmap1))));
		pridaliaParameterList.add(new Param("signPicAscii", BitmapUntils
				.changeBytesToHexString(BitmapUntils.getBitmapByte(myBitmap1))));
		// doAfterRequestSuccess matches this application name to open the success page.
		pridaliaApplication = new Param("application", "UploadAdvancedVip.Req");
		pridaliaAccountNo.setValue(cardno);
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
		if (pridaliaApplication.getValue().equals("UploadAdvancedVip.Req")) {
			// The toast shows the server's own description of the result before the success page
			// opens.
			LOG.showToast(this, pridaliaResult.getRespDesc());
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"temp_credit_img", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"credit_img", "");
			startActivityForResult(new Intent(this, SeniorCreditSucced.class),
					8888);
		}
	}

	public void bindData() {
		bt_next.setOnClickListener(this);
		iv_idcard_a.setOnClickListener(this);
		iv_check1.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 判断拍照返回
		case TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				showPicFromCamera(null);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 提交
		case R.id.bt_next:
			doUploadPics();
			break;
		case R.id.iv_idcard_a:
			// Stored in preferences as well as the field because showPicFromCamera reads it back
			// from there with default 1; only value 1 is handled.
			selectiv = 1;
			PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
			takePic();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		LOG.showLog("onDestroy");
		super.onDestroy();
	}

	/*
	 * 照相
	 */
	public void takePic() {
		// With no SD card available nothing happens and the camera is not opened.
		if (AsyncImageLoader.avaiableSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			/**
			 * 指定保存名称
			 */
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			// The leading slash lets this name be appended directly to the external storage root;
			// showPicFromCamera rebuilds the path from the saved preference, not from this field.
			imgTempName = "/temp_" + dateFormat.format(new Date())
					+ ".jpg";
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"temp_credit_img", imgTempName);// 保存图片的路径
			LOG.showLog("imgTempName=" + imgTempName);
			/**
			 * getExternalStorageDirectory()需要 增加Manifest
			 * permission public static final java.lang.String
			 * WRITE_EXTERNAL_STORAGE 写入外部设备，扩展存储设备
			 */
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), imgTempName)));
			// 设置缩放
			intent.putExtra("scale", true);
			startActivityForResult(intent, TAKE_PHOTO);// 启动照相
		}
	}

	private String imgTempName = "";
	private String imgCardName = "";
	String infos = "";

	/**
	 * @方法名：onKeyDown
	 * @功能描述 ：返回键时清除保存的图片路径
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Leaving with back clears both saved paths, so no earlier photo path is left in
		// preferences.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"temp_credit_img", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"credit_img", "");
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		initQtPatParams();
		super.onResume();
	}

	/**
	 * @方法名：showPicFromCamera
	 * @功能描述：显示照片
	 * @输入参数：
	 */
	public void showPicFromCamera(String filePath) {
		// A null or empty argument, as passed from onActivityResult, means the external storage
		// root plus the saved temp name.
		if (TextUtils.isEmpty(filePath)) {
			imgTempName = Environment.getExternalStorageDirectory()
					+ PreferenceUtil.getInstance(getApplicationContext())
							.getString("temp_credit_img", "");
		} else {
			imgTempName = filePath;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;// 这里要改为false，否则显示的時候就没有相片了。这里为true仅仅是为了获取图片尺寸

		// 判断图片的长度
		File imgFile = new File(imgTempName);
		long len = imgFile.length();
		LOG.showLog("len = " + Long.toString(len));
		// inSampleSize is the file size in whole 100 KB units, capped at 10: 350 KB gives 3, 150
		// KB gives 1, 2 MB gives 20 and is capped to 10. Files of 100 KB or less decode at full
		// size.
		if (len > 100 * 1024) {// 如果图片大约100k则进行压缩
			int sample = (int) (len / (100 * 1024));
			options.inSampleSize = sample > 10 ? 10 : sample;
			LOG.showLog("sample = " + Integer.toString(sample));
		} else {
			options.inSampleSize = 1;
		}
		LOG.showLog("sample=" + Integer.toString(options.inSampleSize));

		LOG.showLog("imgTempName=" + imgTempName);
		selectiv = PreferenceUtil.getInstance(getApplicationContext()).getInt(
				"selectiv", 1);
		switch (selectiv) {
		case 1:
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);// 图片拍摄的选择标志
			// The previous bitmap is recycled before the new one is decoded, so retaking a photo
			// does not hold two full bitmaps at once.
			if (myBitmap1 != null && !myBitmap1.isRecycled()) {
				myBitmap1.recycle();
			}
			myBitmap1 = null;
			System.gc();
			imgCardName = imgTempName;
			myBitmap1 = BitmapFactory.decodeFile(imgCardName, options);
			// 设置保存文件名
			String[] name = imgCardName.split("/");
			imgCardName = name[name.length - 1];
			imgCardName = "IMOB_" + imgCardName.substring(1, imgCardName.length());
			imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
			PreferenceUtil.getInstance(getApplicationContext()).saveString(
					"credit_img", imgCardName);// 保存图片的路径
			AsyncImageLoader.savePic(myBitmap1, imgCardName);

			iv_idcard_a.setImageBitmap(myBitmap1);
			break;

		default:
			break;
		}

	}

}
