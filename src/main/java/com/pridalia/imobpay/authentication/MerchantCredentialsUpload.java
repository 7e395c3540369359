/*
 * Lets a logged-in user photograph four documents, keeps a cached copy of each, and uploads them
 * one request at a time. Tapping a slot stores its number 1 to 4 in preferences and opens a popup;
 * the camera writes to a timestamped file, and showPicFromCamera decodes it at reduced size, saves
 * a copy under the image cache path and records that path in preferences. onResume rebuilds the
 * slots from those saved paths, so the pictures come back whenever the screen resumes. The upload
 * runs on a worker thread that reports through myhandler, and the handler decides at the end
 * whether to open the success screen.
 */
package com.pridalia.imobpay.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.pridalia.imobpay.authentication.senior.SeniorCredit;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.BussinessInstruction;
import com.pridalia.imobpay.dialog.Infoupdate_Dialog;
import com.pridalia.imobpay.dialog.SelectPassportPopupWindow;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.UnitTransformUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MerchantCredentialsUpload extends BaseActivity implements View.OnClickListener, CardpwdListener {
	/**
	 * The four photo slots and their check-mark overlays; a check mark becomes visible once its
	 * slot holds a picture.
	 */
	ImageView iv_idcard_a, iv_idcard_b, iv_touxiang, iv_zhizhao, iv_check1, iv_check2, iv_check3, iv_check4;
	Button bt_next, tips_bt;
	TextView tv_tips;
	/**
	 * Slot number 1 to 4 of the last tapped image; showPicFromCamera reads it back from
	 * preferences under "selectiv" rather than from this field.
	 */
	int selectiv;
	/**
	 * Set when a slot gets a picture, from a camera result or from a path restored in onResume;
	 * doUploadPics starts only when all four are true.
	 */
	boolean hasFisrtPic = false;
	boolean hasSecondPic = false;
	boolean hasThirdPic = false;
	boolean hasFourthPic = false;
	/**
	 * Apply-type code sent with each image; index i pairs with myBitmap(i+1), isokflag[i] and
	 * infos[i].
	 */
	String[] upindexs = { "01", "02", "03", "04" };

	private String imgTempName = "";
	private String imgCardName = "";
	private String imgCardReverseName = "";
	private String imgCertName = "";
	private String imgProfile = "";
	/**
	 * Per-slot upload success; uploadPics skips entries already true, so a second attempt resends
	 * only the images that failed.
	 */
	boolean[] isokflag = new boolean[4];
	
	private Bitmap myBitmap1;
	private Bitmap myBitmap2;
	private Bitmap myBitmap3;
	private Bitmap myBitmap4;
	
	/**
	 * Last response description per slot, quoted in the failure toast built by isUploadSuccess.
	 */
	String  []infos = {"","","",""};
	SelectPassportPopupWindow menuWindow;
	private String picPath;
	private String tempPath;
	private String cropPath;
    final int TAKE_PHOTO = 1;
    final int PICK_PHOTO = 2;
    final int CROP_PHOTO = 3;
    File cropfile;
    File file;
    File picfile;
    LinearLayout but_layout;
    int picwidth;
    int picheight;
    String picturePath;
    /**
     * Slot being uploaded; the success callback reads it to post currentindex+1 and to set its
     * flag.
     */
    int currentindex = 0;
    int upload_success_index = 0;
	Param pridaliaImg;
	Param pridaliaImgApplyType;
	Param pridaliaImgSign;
	/**
	 * Message codes for myhandler; codes 1 to 4 equal the number of images done, so slot i posts
	 * i+1.
	 */
	final int START_UPLOADED=0;
	final int FIRST_UPLOADED_SUCCESS=1;
	final int SECOND_UPLOADED_SUCCESS=2;
	final int THRID_UPLOADED_SUCCESS=3;
	final int FOURTH_UPLOADED_SUCCESS=4;
	final int UPLOADED_FINISH=5;
	Infoupdate_Dialog infodialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_merchant_credentials_upload);
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.upload_documents));
		iv_idcard_a = (ImageView)findViewById(R.id.iv_idcard_a);
		iv_idcard_b = (ImageView)findViewById(R.id.iv_idcard_b);
		iv_touxiang = (ImageView)findViewById(R.id.iv_touxiang);
		iv_zhizhao = (ImageView)findViewById(R.id.iv_zhizhao);
		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
		iv_check2 = (ImageView) findViewById(R.id.iv_check2);
		iv_check3 = (ImageView) findViewById(R.id.iv_check3);
		iv_check4 = (ImageView) findViewById(R.id.iv_check4);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		but_layout = (LinearLayout) findViewById(R.id.but_layout);
		
		bt_next = (Button) findViewById(R.id.bt_next);
		tips_bt = (Button) findViewById(R.id.tips_bt);
		// Two pictures side by side after a 40dp margin: if the screen is 1080px and 40dp is
		// 120px, width is (1080-120)/2 = 480 and height 480*65/100 = 312.
		picwidth = (PhoneinfoUtils.getWindowsWidth(this) - UnitTransformUtil.dip2px(this, 40))/2;
		picheight = picwidth*65/100;

	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// The three image Params are created once here and refilled with new values for every
		// image in uploadPics.
		isNeedThread = false;
		pridaliaApplication = new Param("application", "UserIdentityPicUpload3.Req");
		pridaliaImg = new Param("img");
		pridaliaImgApplyType = new Param("imgApplyType");
		pridaliaImgSign = new Param("imgSign");
	}
	
	public void doUploadPics() {
		// Login is checked first; the stored paths are kept until all four pictures have been
		// uploaded.
		if (PridaliaAppData.getInstance(this).isLogin()) {			
			if (hasFisrtPic &&
					hasSecondPic &&
					hasThirdPic &&
					hasFourthPic) {
				// 上传代码
				bt_next.setEnabled(false);
				new Thread() {
					// The upload runs off the main thread and reaches the UI only through messages
					// to myhandler.
					public void run() {
						uploadPics();
					};
				}.start();
			} else {
				LOG.showToast(this, getResources().getString(R.string.please_upload_all_pic));
			}
		} else {
			LOG.showToast(getApplicationContext(), getResources().getString(R.string.please_login_first));
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadPics() {
		// The progress dialog is built on the main thread when the handler receives
		// START_UPLOADED.
		myhandler.sendEmptyMessage(START_UPLOADED);
		for (int i = 0; i < upindexs.length; i++) {
			if(isokflag[i]==false){
				currentindex = i;
				// Each pass adds the application Param and the three image Params to the base
				// lists again, reusing the same objects with new values.
				pridaliaAttributeList.add(pridaliaApplication);
				byte[] imgBytes = null;
				if (i == 0) {
				    imgBytes = BitmapUntils.getContent(myBitmap1);
				} else if (i == 1) {
					imgBytes = BitmapUntils.getContent(myBitmap2);
				} else if (i == 2) {
					imgBytes = BitmapUntils.getContent(myBitmap3);
				} else if (i == 3) {
					imgBytes = BitmapUntils.getContent(myBitmap4);
				}
				// The image travels as a hex string, with a digest of the raw bytes as its
				// signature.
				pridaliaImg.setValue(BitmapUntils.bytesToHexString(imgBytes));
				pridaliaImgApplyType.setValue(upindexs[i]);
				pridaliaImgSign.setValue(CryptoUtils.getInstance().EncodeDigest(imgBytes));
				pridaliaParameterList.add(pridaliaImg);
				pridaliaParameterList.add(pridaliaImgApplyType);
				pridaliaParameterList.add(pridaliaImgSign);
				// Only onTradeSuccess changes state; any other outcome leaves
				// isokflag[currentindex] false, so isUploadSuccess reports that slot.
				doRequest(new onRequestSuccessListener() {

					@Override
					public void onTradeSuccess() {
						myhandler.sendEmptyMessage(currentindex+1);
						isokflag[currentindex] = true;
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
				// The response text is copied into infos for this slot and pridaliaResult cleared, so
				// the next pass cannot pick up this slot's reply.
				if(pridaliaResult!=null){
					infos[currentindex] = pridaliaResult.getRespDesc();
					pridaliaResult = null;
				}
			}
		}
		// Posted after all four attempts whatever their outcome; the handler then checks the
		// flags.
		myhandler.sendEmptyMessage(UPLOADED_FINISH);
	}
	/**
	 * Adds one line per failed slot, e.g. slot 2 failing adds "第2张照片上传失败，失败原因：" plus infos[1]; if
	 * any slot failed, shows one toast and returns false.
	 */
	public boolean isUploadSuccess(){
		boolean flag = true;
		String msginfo = "";
		for (int i = 0; i < upindexs.length; i++) {
			if(!isokflag[i]){
				msginfo +="第"+(i+1)+"张照片上传失败，失败原因："+infos[i]+"\r\n";
			}
		}
		if(!isokflag[0]||!isokflag[1]||!isokflag[2]||!isokflag[3]){
			LOG.showToast(this, msginfo);
			flag = false;
		}
		
		return flag;
	}
	
	
	public void bindData() {
		bt_next.setOnClickListener(this);
		tips_bt.setOnClickListener(this);
		iv_idcard_a.setOnClickListener(this);
		iv_idcard_b.setOnClickListener(this);
		iv_touxiang.setOnClickListener(this);
		iv_zhizhao.setOnClickListener(this);
		// Check marks start hidden; onResume and showPicFromCamera make them visible as slots
		// fill.
		iv_check1.setVisibility(View.GONE);
		iv_check2.setVisibility(View.GONE);
		iv_check3.setVisibility(View.GONE);
		iv_check4.setVisibility(View.GONE);
		tv_tips.setOnClickListener(this);
	}
	// 调用照相机返回图片文件
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case TAKE_PHOTO:
				// -1 is Activity.RESULT_OK; null makes showPicFromCamera rebuild the path from the
				// name saved in preferences.
				if (resultCode == -1) {
					showPicFromCamera(null);
				}
				break;
			case PICK_PHOTO:
				// A picked image goes on to the crop screen; the crop result with CROP_PHOTO falls
				// to the default branch here.
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
		@Override
		public void onClick(View v) {
			// A new popup is built on every click, but only the four slot cases show it.
			menuWindow = new SelectPassportPopupWindow(MerchantCredentialsUpload.this, itemsOnClick);
			switch(v.getId()){
			case R.id.bt_next:
				doUploadPics();				
				break;
			case R.id.tips_bt:
				startActivity(new Intent(this,BussinessInstruction.class));
				break;
			case R.id.iv_idcard_a:
				// The slot number is persisted before the popup opens so the camera result can be
				// matched to this slot later.
				selectiv =1;
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_idcard_a),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case R.id.iv_idcard_b:
				selectiv =2;
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_idcard_b),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case R.id.iv_touxiang:
				selectiv =3;
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_touxiang),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case R.id.iv_zhizhao:
				selectiv =4;
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_zhizhao),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case R.id.tv_tips:
				startActivity(new Intent(this,BussinessInstruction.class));
				break;
				default:
					break;
		}
			
	}
		// 为弹出窗口实现监听类
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes on any button, but only the take-photo button starts an action.
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_photo:
					takePic();
					break;
				
				default:
					break;
				}
			}

		};

	
	@Override
	protected void onDestroy() {
		LOG.showLog("onDestroy");
		
		super.onDestroy();
	}

	public void takePic() {
		// Nothing happens when AsyncImageLoader.avaiableSdcard() reports no card.
		if (AsyncImageLoader.avaiableSdcard()) {
			// 启动摄像头拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Only the relative name "/temp_<timestamp>.jpg" is kept in preferences;
			// showPicFromCamera prepends the external storage directory to it.
			imgTempName = "/temp_" + sdf.format(new Date()) + ".jpg";
			PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", imgTempName);
			LOG.showLog("imgTempName="+imgTempName);
			// 生成文件对象
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), imgTempName)));
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving with back clears all saved paths, so the next visit starts with empty slots.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("certificate_img1", "");
			PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", "");
        }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		// Each slot is restored only when its saved path is non-empty, which sets its has*Pic flag
		// and check mark.
		String identity_img1 = PreferenceUtil.getInstance(getApplicationContext()).getString("identity_img1", "");
		LOG.showLog("identity_img1="+identity_img1);
		if (!TextUtils.isEmpty(identity_img1)) {
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);
			// A non-null return is shown at once; the callback updates the view and assigns
			// myBitmap1.
			myBitmap1 = AsyncImageLoader.loadDrawable(identity_img1, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable!=null){
						myBitmap1 = imageDrawable;
						if(iv_idcard_a!=null){
							iv_idcard_a.setImageBitmap(imageDrawable);
						}
					}
				}
			});
			if(myBitmap1!=null){
				iv_idcard_a.setImageBitmap(myBitmap1);
			}
		}
		String identity_img2 = PreferenceUtil.getInstance(getApplicationContext()).getString("identity_img2", "");
		LOG.showLog("identity_img2="+identity_img2);
		if (!TextUtils.isEmpty(identity_img2)) {
			hasSecondPic = true;
			iv_check2.setVisibility(View.VISIBLE);
			myBitmap2 = AsyncImageLoader.loadDrawable(identity_img2, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable!=null){
						myBitmap2 = imageDrawable;
						if(iv_idcard_b!=null){
							iv_idcard_b.setImageBitmap(imageDrawable);
						}
					}
				}
			});
			if(myBitmap2!=null){
				iv_idcard_b.setImageBitmap(myBitmap2);
			}
		}
		String profile_img = PreferenceUtil.getInstance(getApplicationContext()).getString("profile_img1", "");
		LOG.showLog("profile_img="+profile_img);
		if (!TextUtils.isEmpty(profile_img)) {
			hasThirdPic = true;
			iv_check3.setVisibility(View.VISIBLE);
			myBitmap3 = AsyncImageLoader.loadDrawable(profile_img, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable!=null){
						myBitmap3 = imageDrawable;
						if(iv_touxiang!=null){
							iv_touxiang.setImageBitmap(imageDrawable);
						}
					}
				}
			});
			if(myBitmap3!=null){
				iv_touxiang.setImageBitmap(myBitmap3);
			}
		}
		String cert_img = PreferenceUtil.getInstance(getApplicationContext()).getString("certificate_img1", "");
		LOG.showLog("cert_img="+cert_img);
		if (!TextUtils.isEmpty(cert_img)) {
			hasFourthPic = true;
			iv_check4.setVisibility(View.VISIBLE);
			myBitmap4 = AsyncImageLoader.loadDrawable(cert_img, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable!=null){
						myBitmap4 = imageDrawable;
						if(iv_zhizhao!=null){
							iv_zhizhao.setImageBitmap(imageDrawable);
						}
					}
				}
			});
			if(myBitmap4!=null){
				iv_zhizhao.setImageBitmap(myBitmap4);
			}
		}
		super.onResume();
	}

	public void showPicFromCamera(String filePath) {
		if (TextUtils.isEmpty(filePath)) {	
			// With no path given, the full path is rebuilt as external storage directory plus the
			// name saved by takePic.
			imgTempName =  Environment.getExternalStorageDirectory()+ PreferenceUtil.getInstance(getApplicationContext()).getString("temp_image_name", "");
		} else {
			imgTempName = filePath;
		}
		
		BitmapFactory.Options opts = new BitmapFactory.Options();// 解析图片
		opts.inJustDecodeBounds = false;
		int sample = 0;
		File file = new File(imgTempName);
		//得到图片的大小
		long len = file.length();
		LOG.showLog("len = " + Long.toString(len));
		//如果图片大于100K压缩
		if (len > 100*1024) {
			sample = (int)(len / (100*1024));
			opts.inSampleSize = (sample > 10) ? 10 : sample;
			LOG.showLog("sample = " + Integer.toString(sample));
		} else {
			opts.inSampleSize = 1;
		}
		LOG.showLog("sample="+Integer.toString(opts.inSampleSize));
		LOG.showLog("imgTempName="+imgTempName);
		// The slot comes from preferences and defaults to 1 when none was saved.
		selectiv = PreferenceUtil.getInstance(getApplicationContext()).getInt("selectiv", 1);
		switch(selectiv){
		case 1:
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);
			// The old bitmap is recycled before decoding the new one, so two full images are not
			// held at once for this slot.
			if(myBitmap1!=null&&!myBitmap1.isRecycled()){
				myBitmap1.recycle();
			}
			myBitmap1 = null;
			System.gc();
			imgCardName = imgTempName;
			myBitmap1 = BitmapFactory.decodeFile(imgCardName, opts);
			// Cache name trace: ".../temp_X.jpg" splits to "temp_X.jpg", substring(1) gives
			// "emp_X.jpg", then "IMOB_emp_X.jpg" under imageCachePath.
			String[] name1 = imgCardName.split("/");
			imgCardName = name1[name1.length-1];
			imgCardName = "IMOB_" + imgCardName.substring(1, imgCardName.length());
			imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
			// The cached path is stored so onResume can restore this slot, and savePic writes the
			// decoded bitmap to it.
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", imgCardName);
			AsyncImageLoader.savePic(myBitmap1, imgCardName);
			break;
		case 2:
			hasSecondPic = true;
			iv_check2.setVisibility(View.VISIBLE);
			if(myBitmap2!=null&&!myBitmap2.isRecycled()){
				myBitmap2.recycle();
			}
			myBitmap2 = null;
			System.gc();
			imgCardReverseName = imgTempName;
			myBitmap2 = BitmapFactory.decodeFile(imgCardReverseName, opts);
			String[] name2 = imgCardReverseName.split("/");
			imgCardReverseName = name2[name2.length-1];
			imgCardReverseName = "IMOB_" + imgCardReverseName.substring(1, imgCardReverseName.length());
			imgCardReverseName = PridaliaAppConfig.imageCachePath + imgCardReverseName;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", imgCardReverseName);
			AsyncImageLoader.savePic(myBitmap2, imgCardReverseName);
			break;
		case 3:
			hasThirdPic = true;
			iv_check3.setVisibility(View.VISIBLE);
			if(myBitmap3!=null&&!myBitmap3.isRecycled()){
				myBitmap3.recycle();
			}
			myBitmap3 = null;
			System.gc();
			imgProfile = imgTempName;
			// The third slot uses half the sample size for a sharper image; integer division turns
			// 10 into 5 and 3 into 1.
			if (opts.inSampleSize > 1) {
				opts.inSampleSize = opts.inSampleSize / 2;
			}
			myBitmap3 = BitmapFactory.decodeFile(imgProfile, opts);
			String[] name3 = imgProfile.split("/");
			imgProfile = name3[name3.length-1];
			imgProfile = "IMOB_" + imgProfile.substring(1, imgProfile.length());
			imgProfile = PridaliaAppConfig.imageCachePath + imgProfile;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", imgProfile);
			AsyncImageLoader.savePic(myBitmap3, imgProfile);
			break;
		case 4:
			hasFourthPic = true;
			iv_check4.setVisibility(View.VISIBLE);
			if(myBitmap4!=null&&!myBitmap4.isRecycled()){
				myBitmap4.recycle();
			}
			myBitmap4 = null;
			System.gc();
			imgCertName = imgTempName;
			myBitmap4 = BitmapFactory.decodeFile(imgCertName, opts);
			String[] name4 = imgCertName.split("/");
			imgCertName = name4[name4.length-1];
			imgCertName = "IMOB_" + imgCertName.substring(1, imgCertName.length());
			imgCertName = PridaliaAppConfig.imageCachePath + imgCertName;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("certificate_img1", imgCertName);
			// As the last case, slot 4 needs no break; any other slot number decodes nothing.
			AsyncImageLoader.savePic(myBitmap4, imgCertName);
		}

	}
	
	public void startPhotoZoom(Uri uri) {
        // Requests a crop at picwidth:picheight, output at twice those sizes, written to a file
        // rather than returned in the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY裁剪区域相对比例，outputX，outputY将备用区域放大后输出
        intent.putExtra("aspectX", 	picwidth);
        intent.putExtra("aspectY", 	picheight);
        intent.putExtra("outputX", 	picwidth*2);
        intent.putExtra("outputY", 	picheight*2);
        intent.putExtra("return-data", false);// 设定是否需要返回值
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("noFaceDetection", true);// 去除人脸识别
        picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
		// The crop file path comes from the "picPath" preference with ".jpg" replaced by
		// "crop.jpg", and is saved as "cropPath".
		cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));
		PreferenceUtil.getInstance(this).saveString("cropPath",cropfile.getAbsolutePath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropfile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 格式
        startActivityForResult(intent, CROP_PHOTO);
    }
	/**
	 * Built during activity construction on the main thread, so these messages run on the UI
	 * thread that owns the dialog.
	 */
	private Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_UPLOADED:
				progressDialog = new ProgressDialog(MerchantCredentialsUpload.this);
				progressDialog.setTitle("证件上传中");
				progressDialog.show();
				break;
			case FIRST_UPLOADED_SUCCESS:
				// Progress text for one image done; codes 2 to 4 below update it the same way.
				progressDialog.setMessage("当前进度1/4,上传过程中请不要关闭此页面");
				break;
			case SECOND_UPLOADED_SUCCESS:
				progressDialog.setMessage("当前进度2/4,上传过程中请不要关闭此页面");
				break;
			case THRID_UPLOADED_SUCCESS:
				progressDialog.setMessage("当前进度3/4,上传过程中请不要关闭此页面");
				break;
			case FOURTH_UPLOADED_SUCCESS:
				progressDialog.setMessage("当前进度4/4,上传过程中请不要关闭此页面");
				// The dialog is dismissed here and again on UPLOADED_FINISH, which always follows.
				progressDialog.dismiss();
				break;
			case UPLOADED_FINISH:
				progressDialog.dismiss();
				bt_next.setEnabled(true);
				// Only when all four flags are set does it clear the saved paths, mark
				// authentication state 2, open the success screen and close this one; otherwise
				// the failure toast stays and the user can retry.
				if(isUploadSuccess()){ //上传成功
					PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("certificate_img1", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", "");
					PridaliaAppData.getInstance(MerchantCredentialsUpload.this).setAuthenFlag(2);
					Intent resp = new Intent(MerchantCredentialsUpload.this, AuthenticateSuccess.class);
					startActivityForResult(resp, 8888);
					MerchantCredentialsUpload.this.finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void getcardpwd(String pwdcard) {
		// Opens SeniorCredit and closes this screen without uploading anything.
		Intent intent = new Intent(MerchantCredentialsUpload.this, SeniorCredit.class);
		startActivity(intent);
		finish();
	}
}
