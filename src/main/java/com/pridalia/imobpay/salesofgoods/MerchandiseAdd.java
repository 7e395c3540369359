/*
 * Adds a new product: the user enters a name and price, supplies a photo from the camera or the
 * gallery, and the save button sends a SaveGood.Req request. Choosing the image starts a chain of
 * activity results: TAKE_PHOTO or PICK_PHOTO, then CROP_PHOTO, which decodes the cropped file into
 * the bitmap field. File paths pass between these steps through PreferenceUtil keys picPath,
 * tempPath and cropPath rather than fields. checkparams must succeed before addGoods, because it
 * fills goodName and price and requires the bitmap.
 */
package com.pridalia.imobpay.salesofgoods;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectPicPopupWindow;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.File;
import java.util.Date;

/**
 * @category 添加商品
 */
public class MerchandiseAdd extends BaseActivity implements OnClickListener{
	
	EditText tv_goodsName,tv_goodsPrice;
	ImageView iv_spico;
	Intent intent;
	boolean  fromCamera = false;
	boolean  fromAlbum = false;
	/**
	 * Filled by checkparams and read by addGoods, so both hold the last validated values.
	 */
	String goodName;
	Double price;
	/** 保存图片 */
	Bitmap bitmap;
	/**
	 * file is the imobpay folder, picfile the intended photo file, and cropfile the crop output
	 * beside it.
	 */
	File file,picfile,cropfile;
	/** 拍照所得照片路径 */
	private String picPath;
	/** 选取的图片路径 */
	private String tempPath;
	/**
	 * Created anew on each tap of iv_spico and dismissed by itemsOnClick before either choice
	 * runs.
	 */
	SelectPicPopupWindow menuWindow;
	/** 图片路径*/
	String picturePath;
	/** 请求码 */
	final int TAKE_PHOTO = 11, PICK_PHOTO = 12, CROP_PHOTO = 13;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesofgoods_merchandise_add);
		initView();
		bindData();
	}
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.merchandise_add));
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(getResources().getString(R.string.save));
		iv_spico = (ImageView) findViewById(R.id.iv_spico);
		tv_goodsName = (EditText) findViewById(R.id.tv_goodsName);
		tv_goodsPrice = (EditText) findViewById(R.id.tv_goodsPrice);
	} 
	public void bindData(){
		iv_spico.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		initQtPatParams();
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Names the request for SaveGood.Req; addGoods adds it to the attribute list at send time.
		pridaliaApplication = new Param("application","SaveGood.Req");
	}
	
	/**
	 * 点击上传图片后，选择拍照还是选择相册上传
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo: 
				   // Camera branch: the folder is created if missing, and the capture only starts
				   // once the folder exists; any exception is swallowed.
				   if ( PhoneinfoUtils.IsSdCardCanBeUsed())
					{
				      try {
					     // 实例化SD卡路径
				    	 String spath = Environment.getExternalStorageDirectory() + File.separator + "imobpay" ;
				    	 file = new File(spath);
				    	 // 判断文件夹是否存在
				    	 if (!file.exists())
				    	 {
				    		 // 创建文件夹
				    		 if (!file.mkdirs()) {
				    			 LOG.showToast(MerchandiseAdd.this, "创建文件失败");
				    		 }else {
				    			 String picName = "Goods_" + DateUtil.DateToStr(new Date()) + ".jpg";
				    			 // 照片路径和名称
				    			 picfile = new File(spath, picName);
				    			 // 保存进缓存
				    			 PreferenceUtil.getInstance(MerchandiseAdd.this).saveString("picPath", picfile.getAbsolutePath());
				    			 // 请求照相intent
				    			 Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				    			 // 把文件地址转换成Uri格式
				    			 Uri uri = Uri.fromFile(picfile);
				    			 // 设置系统相机拍摄照片完成后图片文件的存放地址
				    			 getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				    			 // EXTRA_OUTPUT makes the camera write straight into picfile, so
				    			 // the result handler rereads the path from preferences instead of
				    			 // the returned Intent.
				    			 startActivityForResult(getImageByCamera,TAKE_PHOTO);
				    			 LOG.showLog("jics  to take", PridaliaAppData.getInstance(MerchandiseAdd.this).getMobileNo()
				    					 + PridaliaAppData.getInstance(MerchandiseAdd.this).getPhone());
				    		}
				    	 }
				    	 else
				    	 {
							 // Same steps as the branch above, used when the folder already
							 // exists.
							 String picName = "Goods_" + DateUtil.DateToStr(new Date()) + ".jpg";
							 // 照片路径和名称
							 picfile = new File(spath, picName);
							 // 保存进缓存
							 PreferenceUtil.getInstance(MerchandiseAdd.this).saveString("picPath", picfile.getAbsolutePath());
							 // 请求照相intent
							 Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
							 // 把文件地址转换成Uri格式
							 Uri uri = Uri.fromFile(picfile);
							 // 设置系统相机拍摄照片完成后图片文件的存放地址
							 getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							 startActivityForResult(getImageByCamera,TAKE_PHOTO);
							 LOG.showLog("jics to  take", PridaliaAppData.getInstance(MerchandiseAdd.this).getMobileNo()
									 + PridaliaAppData.getInstance(MerchandiseAdd.this).getPhone());
				    	 }
				      } catch (Exception e) {
				    	  e.printStackTrace();
				    	  LOG.showToast(MerchandiseAdd.this, "无法启动相机");
				      }
					 
					}else {
						LOG.showToast(getApplicationContext(),"SD卡目前不可用");
					}
				    break;
				
			// 相册选择图片
			case R.id.btn_pick_photo: 
				  if ( PhoneinfoUtils.IsSdCardCanBeUsed())
					{
						try {
							// 实例化SD卡路径
							String spath = Environment.getExternalStorageDirectory() + File.separator + "imobpay" ;
							file = new File(spath);
							// 判断文件夹是否存在
							if (!file.exists()) {
								// 创建文件夹
								if (!file.mkdirs()) {
									LOG.showToast(MerchandiseAdd.this, "创建文件失败");
								} else {
									String picName = "Goods_" + DateUtil.DateToStr(new Date()) + ".jpg";
									// 照片路径和名称
									picfile = new File(spath, picName);
								}
							} else {
								String picName = "Goods_" + DateUtil.DateToStr(new Date()) + ".jpg";
								// 照片路径和名称
								picfile = new File(spath, picName);
							}

							// 保存进缓存
							PreferenceUtil.getInstance(MerchandiseAdd.this).saveString("picPath", picfile.getAbsolutePath());
							// 请求相册intent
							Intent getImage = new Intent(Intent.ACTION_PICK);
							// The gallery is queried on the external images URI; picPath is still
							// saved above so the crop output lands in the imobpay folder.
							getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(getImage,PICK_PHOTO);
							LOG.showLog("调用相册", "请求码 2");
						   } catch (Exception e) {
							   e.printStackTrace();
							   LOG.showToast(MerchandiseAdd.this, "无法打开相册");
						  }
					}else {
						LOG.showToast(getApplicationContext(),"SD卡目前不可用");
					}
					break;
			}
		}
	};
	public  boolean checkparams(){
		boolean check = false;
		// Prefixing "" guarantees a String, so an empty field gives length 0 rather than null.
		goodName = ""+tv_goodsName.getText().toString();
		if (goodName.length() == 0) {
			LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.product_name_can_not_be_empty));
		}else if (tv_goodsPrice.getText().toString() == null||tv_goodsPrice.getText().toString().length() <= 0) {
			LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.product_price_can_not_be_empty));
		} else {
			try {
				// A non-numeric entry throws NumberFormatException and shows the same
				// correct-price toast as a bad value.
				price = Double.parseDouble(tv_goodsPrice.getText().toString());
				// The accepted range runs from 0.1 to 20000 inclusive; 0.05 fails the lower-limit
				// check and 20000.01 the upper one.
				if (price <= 0.00) {
					LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.please_correct_setting_commodity_prices));
				} else if (price < 0.1) {
					LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.price_exceeds_the_lower_limit));
				} else if (price > 20000.00) {
					LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.price_exceeds_the_upper_limit));
				} else {
					// 检查价格小数位数不超过两位
					try {
						// Uses Double's own text form, e.g. 12.5 becomes "12.5".
						String s = price + "";
						if (s.contains(".")) {
							// The substring runs from the dot up to, but not including, the last
							// character. "1.234" gives ".23", length 3, so it is rejected; "1.23"
							// gives ".2", length 2, so it passes.
							if (s.substring(s.indexOf("."),s.length() - 1).length() > 2) {
								LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.please_correct_setting_commodity_prices));
								return check;
							}
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					// The photo is checked last, so its toast only shows once name and price are
					// valid.
					if (bitmap == null) {
						LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.please_upload_product_photograph));
					}else {
						check = true;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				LOG.showToast(MerchandiseAdd.this, getResources().getString(R.string.please_correct_setting_commodity_prices));
			}
				}
		return check;
	}
	public void addGoods(){
		// The lists come from the base class and are sent by doRequest.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("price","" + price));
		pridaliaParameterList.add(new Param("goodName",goodName));
		pridaliaParameterList.add(new Param("goodStatus","1"));
		// The full compressed bitmap bytes travel as a hex string, doubling their length.
		pridaliaParameterList.add(new Param("goodPic", BitmapUntils.bytesToHexString(BitmapUntils.getContent(bitmap))));
		// The digest is taken over the same bytes as goodPic, so both values describe one image.
		pridaliaParameterList.add(new Param("imgSign", CryptoUtils.getInstance().EncodeDigest(BitmapUntils.getContent(bitmap))));
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// On success only message 83 is posted to the base handler; the other outcomes do
				// nothing here.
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
		// Tells the launching activity that a product was added before closing.
		setResult(RESULT_OK);
		finish();
	}
	public void startPhotoZoom(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		// With return-data false the cropper writes to the output URI set below instead of
		// returning pixels in the Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		//读取缓存
		picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
		// The crop file sits beside the source name, e.g. Goods_X.jpg becomes Goods_Xcrop.jpg.
		cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));
		// Stored so the CROP_PHOTO result can find the file even after the activity is recreated.
		PreferenceUtil.getInstance(this).saveString("cropPath", cropfile.getAbsolutePath());
		intent.putExtra("output", Uri.fromFile(cropfile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		 startActivityForResult(intent, CROP_PHOTO);
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_spico:
			  //实例化SelectPicPopupWindow
			 menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			 // 显示窗口
			 menuWindow.showAtLocation((View) MerchandiseAdd.this.
			 findViewById(R.id.iv_spico),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
			break;
		case R.id.tv_right:
			// addGoods runs only when every check passes.
			if (checkparams()) {
				addGoods();
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri mImageCaptureUri =null;
		switch (requestCode) {
		// 拍照
		case TAKE_PHOTO:
				LOG.showLog("jics  take", PridaliaAppData.getInstance(this).getMobileNo()
						+ PridaliaAppData.getInstance(this).getPhone());
				// 读取缓存
				picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
				// 照片暂存缓存
				PreferenceUtil.getInstance(this).saveString("tempPath", picPath);
				// resultCode is not checked here; a photo counts as taken only if the camera
				// actually wrote the file.
				if (new File(picPath).exists()) {

					startPhotoZoom(Uri.fromFile(new File(picPath)));
				} else {
					LOG.showToast(getApplicationContext(), "照片保存失败");
				}
			break;
		 //相册选择图片
		case PICK_PHOTO:
			// Nothing happens when no Intent comes back, so the old image stays.
			if (data != null) {
				mImageCaptureUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };   
			    // The content URI is resolved to a file path via the DATA column and kept as
			    // tempPath, the fallback if cropping yields no file.
			    Cursor actualimagecursor = getContentResolver().query(mImageCaptureUri,proj,null,null,null); 
			    if (actualimagecursor != null) {
			    	try {
			    		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
			    		actualimagecursor.moveToFirst();
			    		String img_path = actualimagecursor.getString(actual_image_column_index);  
			    		PreferenceUtil.getInstance(this).saveString("tempPath", img_path);
			    	} finally {
			    		actualimagecursor.close();
			    	}
			    }
					// Cropping works on the content URI itself, not on the resolved path.
					startPhotoZoom(data.getData());
			}
			break;
		/** 裁剪图片返回 */
		case CROP_PHOTO:
			LOG.showLog("jics  crop", PridaliaAppData.getInstance(this).getMobileNo()
					+ PridaliaAppData.getInstance(this).getPhone());
			// Only a confirmed crop replaces the image; a cancelled crop keeps the previous
			// bitmap.
			if (resultCode == RESULT_OK) {
				cropfile = new File(PreferenceUtil.getInstance(this).getString("cropPath", ""));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = 1;
				// ARGB_4444 uses 2 bytes per pixel, so a 240x240 crop needs 115200 bytes.
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				// 为缓存Bitmap对象，下次直接使用
				opts.inPurgeable = true;
				// 指出bitmap缓存可否共享
				opts.inInputShareable = true;
				// The old bitmap is recycled before being replaced so only one decoded image is
				// held.
				if(bitmap!=null && !bitmap.isRecycled()){
					 // 回收并且置为null
					bitmap.recycle();
				}
				bitmap = null;
				if(cropfile.exists()){
					bitmap = BitmapFactory.decodeFile(cropfile.getAbsolutePath(), opts);
				}
				// 裁剪失败时使用原图
				if (bitmap == null) {
					// tempPath holds the camera file or the resolved gallery path, whichever
					// source was used last.
					tempPath = PreferenceUtil.getInstance(this).getString("tempPath", "");
					bitmap = BitmapFactory.decodeFile(tempPath, opts);
				}
				
				// The view and the bitmap field always show the same image, which checkparams
				// relies on.
				iv_spico.setImageBitmap(bitmap);
			}
			break;
		default:
			break;
		}
		// The base class also gets every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		LOG.showLog("jics", "onDestroy");
		// Frees the pixels of whatever image was loaded last.
		if (bitmap!=null){
			// 回收bitmap空间
			bitmap.recycle();
		}
		super.onDestroy();
	}

}
