/*
 * Collects three identity photos (the front and back of an ID card and a portrait) and sends them
 * one at a time with the UserIdentityPicUpload2.Req request. Tapping an image records which slot
 * (1 to 3) is being filled, and the popup's take-photo button starts the camera. onActivityResult
 * then passes the saved file to showPicFromCamera, which decodes a downscaled bitmap, caches it
 * and stores its path in preferences. onResume reads those stored paths back, so the previews
 * survive the activity being recreated. The next button runs uploadPics on a worker thread, which
 * reports progress through myhandler on the UI thread; the page moves on to AuthenticateSuccess
 * only when all three uploads have succeeded.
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

/**
 * 用户证件上传
 */
public class UserCredentialsUpload extends BaseActivity implements View.OnClickListener,CardpwdListener {

	ImageView iv_idcard_a,iv_idcard_b,iv_touxiang;
	ImageView iv_check1,iv_check2,iv_check3;
	TextView tv_tips;
	/**
	 * Set either by a fresh camera capture or by onResume finding a stored path; doUploadPics
	 * refuses to start until all three are true.
	 */
	boolean hasFisrtPic = false,hasSecondPic = false,hasThirdPic = false;
	Button bt_next,tips_bt;
	LinearLayout but_layout,piclayout1;
	SelectPassportPopupWindow menuWindow;
	Infoupdate_Dialog infodialog;
	/**
	 * Apply-type codes sent with each image, in slot order: front, back, portrait.
	 */
	String[] upindexs = new String[]{"01","02","03"};
	private Bitmap myBitmap1,myBitmap2,myBitmap3;
	private String imgTempName = "";
	private String imgCardName = "";
	private String imgCardReverseName = "";
	private String imgProfile = "";
	String picturePath;
	/**
	 * Per-slot upload success; it is never reset, so pressing next again after a partial failure
	 * resends only the slots still false.
	 */
	boolean[] isokflag = new boolean[]{false,false,false};
	/**
	 * Server response descriptions per slot, used by isUploadSuccess to build the failure toast.
	 */
	String[] infos = new String[]{"","",""};
	Param pridaliaImg,pridaliaImgApplyType,pridaliaImgSign;
	final int TAKE_PHOTO = 11;
	final int PICK_PHOTO = 12;
	final int CROP_PHOTO = 13;
	private String tempPath;
	/**
	 * Written by the worker thread and read by the success listener and by the START_UPLOADED
	 * progress text.
	 */
	int currentindex = 0;
	int upload_success_index = 0;
	private String picPath;
	File cropfile,file,picfile;
	int picwidth,picheight;
	/**
	 * Slot being filled: 1 front, 2 back, 3 portrait; it is also persisted under "selectiv" for
	 * showPicFromCamera.
	 */
	int selectiv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_user_credentials_upload);
		this.initView();
		this.bindData();
		initQtPatParams();
	}
	
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.upload_documents));
		iv_idcard_a = (ImageView)findViewById(R.id.iv_idcard_a);
		iv_idcard_b = (ImageView)findViewById(R.id.iv_idcard_b);
		iv_touxiang = (ImageView)findViewById(R.id.iv_touxiang);
		iv_check1 = (ImageView)findViewById(R.id.iv_check1);
		iv_check2 = (ImageView)findViewById(R.id.iv_check2);
		iv_check3 = (ImageView)findViewById(R.id.iv_check3);
		tv_tips = (TextView)findViewById(R.id.tv_tips);
		but_layout = (LinearLayout) findViewById(R.id.but_layout);
		bt_next = (Button)findViewById(R.id.bt_next);
		tips_bt = (Button)findViewById(R.id.tips_bt);
		LOG.showLog("屏幕宽度 = "+PhoneinfoUtils.getWindowsWidth(this));
		// Two previews side by side after 40dp of margins, with height at 65% of width; e.g. a
		// 1080 px screen at density 3 gives (1080-120)/2 = 480 wide and 312 high.
		picwidth = (PhoneinfoUtils.getWindowsWidth(this) - UnitTransformUtil.dip2px(this, 40))/2 ;
		picheight = picwidth*65/100;
		LOG.showLog("picwith = "+picwidth);
	}
	
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Cleared here; uploadPics calls doRequest from its own worker thread and reads
		// pridaliaResult straight after each call returns.
		isNeedThread = false;
		pridaliaApplication = new Param("application", "UserIdentityPicUpload2.Req");
		pridaliaImg = new Param("img");
		pridaliaImgApplyType = new Param("imgApplyType");
		pridaliaImgSign = new Param("imgSign");
	}
	
	
	/**
	 * Runs on the UI thread from the next button. It needs a logged-in user and all three photos
	 * before starting the worker thread.
	 */
	public void doUploadPics()
	{
		if (PridaliaAppData.getInstance(UserCredentialsUpload.this).isLogin()){
		// The stored paths are kept until every upload has succeeded, so a later onResume can
		// still restore these previews; the bitmaps already held in the fields are what get sent.
		if(hasFisrtPic == true && hasSecondPic == true && hasThirdPic == true)
		{
			bt_next.setEnabled(false);
			new Thread(){
				public void run()
				{
					uploadPics();
				}
			}.start();
		}
		else
		{
			LOG.showToast(UserCredentialsUpload.this, UserCredentialsUpload.this.getResources().getString(R.string.please_upload_all_pic));
		}
		}else{
			LOG.showToast(getApplicationContext(), getResources().getString(R.string.please_login_first));
		}
	}
	/**
	 * Worker-thread loop over the three slots, skipping any already marked in isokflag. For each
	 * slot it refills the shared Param objects with the hex-encoded JPEG bytes, the apply type and
	 * a digest of the same bytes, then issues the request. It always finishes by posting
	 * UPLOADED_FINISH, whatever the outcomes.
	 */
	public void uploadPics()
	{
		myhandler.sendEmptyMessage(START_UPLOADED);		
		for (int i = 0;i < upindexs.length;i++)
		{
			if (!isokflag[i])
			{
				currentindex = i;
				// The application param is added again for every image, so each request carries
				// its own full set of parameters.
				pridaliaAttributeList.add(pridaliaApplication);
				byte[] imgBytes = null;
				if (i == 0)
				{
					imgBytes = BitmapUntils.getContent(myBitmap1);
				}
				else if (i ==1)
				{
					imgBytes = BitmapUntils.getContent(myBitmap2);
				}
				else if(i == 2)
				{
					imgBytes = BitmapUntils.getContent(myBitmap3);
				}
				
				pridaliaImg.setValue(BitmapUntils.bytesToHexString(imgBytes));
				pridaliaImgApplyType.setValue(upindexs[i]);
				pridaliaImgSign.setValue(CryptoUtils.getInstance().EncodeDigest(imgBytes));
				pridaliaParameterList.add(pridaliaImg);
				pridaliaParameterList.add(pridaliaImgApplyType);
				pridaliaParameterList.add(pridaliaImgSign);
				
				doRequest(new onRequestSuccessListener(){
					@Override
					public void onTradeSuccess() {
						// Posts 1, 2 or 3, which myhandler maps to the matching progress text.
						myhandler.sendEmptyMessage(currentindex + 1);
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
				// The response description is kept whether or not the request succeeded and
				// reported later if that slot failed; pridaliaResult is cleared so the next slot
				// can't reuse it.
				if (pridaliaResult != null)
				{
					infos[currentindex] = pridaliaResult.getRespDesc();
					pridaliaResult = null;
				}
					
			}
		}
		myhandler.sendEmptyMessage(4);
	}
	
	final int START_UPLOADED = 0;
	
	final int FIRST_UPLOADED_SUCCESS = 1;
	final int SECOND_UPLOADED_SUCCESS = 2;
	final int THRID_UPLOADED_SUCCESS = 3;
	final int UPLOADED_FINISH = 4;

	/**
	 * Returns true only when all three slots are marked done. Otherwise it toasts one line per
	 * failed slot, e.g. a failed back image gives "第2张照片上传失败，失败原因：" followed by infos[1].
	 */
	public boolean isUploadSuccess(){
		boolean result = true;
		String msginfo="";
		for (int i = 0; i<upindexs.length;i++)
			if(!isokflag[i])
			{
				msginfo += "第" + (i+1) + "张照片上传失败，失败原因："+infos[i]+"\r\n" ;
			}
		if (!isokflag[0]||!isokflag[1]||!isokflag[2])
		{
			LOG.showToast(UserCredentialsUpload.this, msginfo);
			result = false;
		}
		return result;
	}
	
	/**
	 * Created on the UI thread, so the worker thread's messages run here and can safely touch the
	 * progress dialog and start activities.
	 */
	private  Handler myhandler  = new  Handler(){ 
		public   void  handleMessage(Message msg)  
	    { 
			switch (msg.what) {
			case START_UPLOADED:
				progressDialog = new ProgressDialog(UserCredentialsUpload.this);
				progressDialog.setTitle("证件上传中");
				// currentindex is still 0 on a first run, but holds the last slot tried when this
				// is a retry.
				progressDialog.setMessage("当前进度"+ currentindex + "/3" + ",上传过程中请不要关闭此页面");
				progressDialog.show();
				break;
			
			case FIRST_UPLOADED_SUCCESS:
				progressDialog.setMessage("当前进度1/3,上传过程中请不要关闭此页面");
				break;		
				
			case SECOND_UPLOADED_SUCCESS:
				progressDialog.setMessage("当前进度2/3,上传过程中请不要关闭此页面");
				break;
				
			case THRID_UPLOADED_SUCCESS:
				progressDialog.setMessage("当前进度3/3,上传过程中请不要关闭此页面");
				progressDialog.dismiss();
				break;
			
			case UPLOADED_FINISH:
				// Dismissed here regardless of which uploads succeeded, since this message is
				// always the last one sent.
				progressDialog.dismiss();
				bt_next.setEnabled(true);

				if(isUploadSuccess()){
					// Authentication flag 2 is set only after every slot succeeded; on failure the
					// user stays here and can press next to retry the failed slots.
					PridaliaAppData.getInstance(UserCredentialsUpload.this).setAuthenFlag(2);
					PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("certificate_img1", "");
					PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", "");
					Intent intent = new Intent(
							UserCredentialsUpload.this,
							AuthenticateSuccess.class);
					UserCredentialsUpload.this.startActivityForResult(intent, 8888);
					UserCredentialsUpload.this.finish();
				}

				break;
				
			}   		
	    }   
	}; 
	
	public void bindData()
	{
		bt_next.setOnClickListener(this);
		tips_bt.setOnClickListener(this);
		iv_idcard_a.setOnClickListener(this);
		iv_idcard_b.setOnClickListener(this);
		iv_touxiang.setOnClickListener(this);
		iv_check1.setVisibility(View.GONE);
		iv_check2.setVisibility(View.GONE);
		iv_check3.setVisibility(View.GONE);
		tv_tips.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Camera results arrive through TAKE_PHOTO and gallery picks through PICK_PHOTO; any other
		// request code is left to the base class.
		switch (requestCode)
		{
		case TAKE_PHOTO:
			if (resultCode == RESULT_OK)
			{
			 // The null path makes showPicFromCamera rebuild the file location from the stored
			 // "temp_image_name".
			 showPicFromCamera(null);
			}
			break;
		case PICK_PHOTO:
			if (data != null)
			{
				startPhotoZoom(data.getData());
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

/**
 * Opens the system crop activity for a picked image, using the preview's aspect ratio and an
 * output twice the preview size (e.g. 960x624 for a 480x312 preview).
 */
public void startPhotoZoom(Uri uri) {

    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(uri, "image/*");
    // crop为true是设置在开启的intent中设置显示的view可以剪裁
    intent.putExtra("crop", "true");

    // aspectX aspectY 是宽高的比例
    intent.putExtra("aspectX", picwidth);
    intent.putExtra("aspectY", picheight);

    // outputX,outputY 是剪裁图片的宽高
    intent.putExtra("outputX", picwidth*2);
    intent.putExtra("outputY", picheight*2);
    intent.putExtra("return-data", false);
    intent.putExtra("scale", true);
    intent.putExtra("scaleUpIfNeeded", true);
    intent.putExtra("noFaceDetection", true);
    picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
    // The crop output goes next to the path stored as "picPath", with ".jpg" replaced by
    // "crop.jpg"; that path is saved as "cropPath".
    cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));
    PreferenceUtil.getInstance(this).saveString("cropPath", cropfile.getAbsolutePath());
    intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(cropfile));
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    startActivityForResult(intent, CROP_PHOTO);
}	
	
	@Override
	public void onClick(View v) {
		// A new popup is built on every click, including clicks that don't show it.
		menuWindow = new SelectPassportPopupWindow(this, itemsOnClick);
		Intent intent = null;
		switch (v.getId()) {
			case R.id.bt_next:
				doUploadPics();
				break;
			// 使用说明
			case R.id.tips_bt:
				intent = new Intent(UserCredentialsUpload.this,BussinessInstruction.class);
				startActivity(intent);
				break;
	
			case R.id.iv_idcard_a:
				selectiv = 1;
				// Saved to preferences as well as the field, because showPicFromCamera reads the
				// slot back from preferences (default 1).
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_idcard_a), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.iv_idcard_b:
				selectiv = 2;
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_idcard_b), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.iv_touxiang:
				selectiv = 3;
				PreferenceUtil.getInstance(this).saveInt("selectiv", selectiv);
				menuWindow.showAtLocation(findViewById(R.id.iv_touxiang), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.tv_tips:
				intent = new Intent(UserCredentialsUpload.this,BussinessInstruction.class);
				startActivity(intent);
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
	
	/**
	 * 手机相机
	 */
public void takePic()
{
	if (AsyncImageLoader.avaiableSdcard())
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//文件保存时间名字的格式
		  SimpleDateFormat  format2 = new SimpleDateFormat("yyyyMMddHHmmss");
		  imgTempName = "/temp_"+ format2.format(new Date())+".jpg";
		PreferenceUtil.getInstance(getApplicationContext()).saveString("temp_image_name", imgTempName);
		LOG.showLog("imgTempName="+imgTempName);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),imgTempName)));
		intent.putExtra("scale", true);
		startActivityForResult(intent, TAKE_PHOTO);
	}
	}
private View.OnClickListener itemsOnClick = new View.OnClickListener(){
	@Override
	public void onClick(View v){
		// The popup is closed first; only the take-photo button starts an action.
		menuWindow.dismiss();
		switch (v.getId()){
		case R.id.btn_take_photo:
			takePic();
			break;
		default:
			break;
		}
	}
};

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// On the back key the stored photo paths are wiped, so returning to this page starts with
	// empty slots.
	if(keyCode == 4){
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
		String identity_img1 = PreferenceUtil.getInstance(getApplicationContext()).getString("identity_img1","");
		LOG.showLog("identity_img1="+identity_img1);
		if(!TextUtils.isEmpty(identity_img1)){
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);
			// A non-null return value, or an image that arrives later through the callback,
			// becomes what uploadPics will send and refreshes the preview.
			Bitmap loaded1 = AsyncImageLoader.loadDrawable(identity_img1, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null && iv_idcard_a != null){
						myBitmap1 = imageDrawable;
						iv_idcard_a.setImageBitmap(imageDrawable);
					}
				}
			});
			if(loaded1 != null){
				myBitmap1 = loaded1;
				iv_idcard_a.setImageBitmap(myBitmap1);
			}
		}
		
		String identity_img2 = PreferenceUtil.getInstance(getApplicationContext()).getString("identity_img2","");
		LOG.showLog("identity_img2="+identity_img2);
		if(!TextUtils.isEmpty(identity_img2)){
			hasSecondPic = true;
			iv_check2.setVisibility(View.VISIBLE);
			Bitmap loaded2 = AsyncImageLoader.loadDrawable(identity_img2, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null && iv_idcard_b != null){
						myBitmap2 = imageDrawable;
						iv_idcard_b.setImageBitmap(imageDrawable);
					}
				}
			});
			if(loaded2 != null){
				myBitmap2 = loaded2;
				iv_idcard_b.setImageBitmap(myBitmap2);
			}
		}
		
		String profile_img = PreferenceUtil.getInstance(getApplicationContext()).getString("profile_img1","");
		LOG.showLog("profile_img="+profile_img);
		if(!TextUtils.isEmpty(profile_img)){
			hasThirdPic = true;
			iv_check3.setVisibility(View.VISIBLE);
			Bitmap loaded3 = AsyncImageLoader.loadDrawable(profile_img, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null && iv_touxiang != null){
						myBitmap3 = imageDrawable;
						iv_touxiang.setImageBitmap(imageDrawable);
					}
				}
			});
			if(loaded3 != null){
				myBitmap3 = loaded3;
				iv_touxiang.setImageBitmap(myBitmap3);
			}
		}
		super.onResume();
		 
	}
	
	/**照相功能后面显示相片
	 * @param filePath
	 */
	public void showPicFromCamera(String filePath)
	{
		int  sample = 1;
		if(TextUtils.isEmpty(filePath)){
		imgTempName = Environment.getExternalStorageDirectory()+PreferenceUtil.getInstance(getApplicationContext()).getString("temp_image_name","");
		}else{
			imgTempName = filePath;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inJustDecodeBounds = false;
		File imgFile = new File(imgTempName);
		long len = imgFile.length();
		LOG.showLog("len = "+Long.toString(len));
		if(len > 100 * 1024)
		{
			// One step per 100 KB, capped at 10; e.g. a 358400-byte file gives a sample of 3, and
			// a file of 100 KB or less is decoded at full size.
			sample = (int)(len/(100 * 1024));
			 options.inSampleSize = ((sample > 10) ?  10 : sample);
			 LOG.showLog("sample = "+Integer.toString(sample));
		}else{
			options.inSampleSize = 1;
		}
		LOG.showLog("sample="+Integer.toString(options.inSampleSize));
		LOG.showLog("imgTempName="+imgTempName);
		selectiv = PreferenceUtil.getInstance(getApplicationContext()).getInt("selectiv", 1);
		switch (selectiv) {
		case 1:
			hasFisrtPic = true;
			iv_check1.setVisibility(View.VISIBLE);
			if( myBitmap1 != null && !myBitmap1.isRecycled())
			{
				myBitmap1.recycle();
			}
			myBitmap1 = null;
			System.gc();
			imgCardName = imgTempName;
			myBitmap1 = BitmapFactory.decodeFile(imgCardName, options);
			String[] name;
			// Builds the cache name from the last path segment with its first character dropped;
			// e.g. "/sd/temp_A.jpg" becomes imageCachePath + "IMOB_emp_A.jpg".
			name = imgCardName.split("/");
			imgCardName = name[name.length - 1];
			imgCardName = "IMOB_"+imgCardName.substring(1, imgCardName.length());
			imgCardName = PridaliaAppConfig.imageCachePath + imgCardName;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img1", imgCardName);
			AsyncImageLoader.savePic(myBitmap1, imgCardName);
			break;
		case 2:
			hasSecondPic = true;
			iv_check2.setVisibility(View.VISIBLE);
			if( myBitmap2 != null && !myBitmap2.isRecycled())
			{
				myBitmap2.recycle();
			}
			myBitmap2 = null;
			System.gc();
			imgCardReverseName = imgTempName;
			myBitmap2 = BitmapFactory.decodeFile(imgCardReverseName, options);
			name = imgCardReverseName.split("/");
			imgCardReverseName = name[name.length - 1];
			imgCardReverseName = "IMOB_"+imgCardReverseName.substring(1, imgCardReverseName.length());
			imgCardReverseName = PridaliaAppConfig.imageCachePath + imgCardReverseName;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("identity_img2", imgCardReverseName);
			AsyncImageLoader.savePic(myBitmap2, imgCardReverseName);
			break;
		case 3:
			hasThirdPic = true;
			iv_check3.setVisibility(View.VISIBLE);
			if( myBitmap3 != null && !myBitmap3.isRecycled())
			{
				myBitmap3.recycle();
			}
			myBitmap3 = null;
			System.gc();
			imgProfile = imgTempName;
			// The portrait uses half the sample size, so it is decoded at a higher resolution than
			// the card sides; e.g. 3 becomes 1 and 10 becomes 5.
			if(options.inSampleSize > 1){
				options.inSampleSize = options.inSampleSize / 2;
			}
			myBitmap3 = BitmapFactory.decodeFile(imgProfile, options);
			name = imgProfile.split("/");
			imgProfile = name[name.length - 1];
			imgProfile = "IMOB_"+imgProfile.substring(1, imgProfile.length());
			imgProfile = PridaliaAppConfig.imageCachePath + imgProfile;
			PreferenceUtil.getInstance(getApplicationContext()).saveString("profile_img1", imgProfile);
			AsyncImageLoader.savePic(myBitmap3, imgProfile);
			break;
		default:
			break;
		}
	}

	@Override
	public void getcardpwd(String text) {
		Intent intent = new Intent(this, SeniorCredit.class);
		startActivity(intent);
		this.finish();
	}
}
