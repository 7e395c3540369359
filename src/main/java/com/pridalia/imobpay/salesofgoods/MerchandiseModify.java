/*
 * Lets the user edit a goods item received in the "goodinfo" intent extra, optionally replace its
 * picture, and submit it as an UpdateGood.Req request. onCreate runs initView, bindData and
 * initQtPatParams in that order, so views exist before data is bound and the request name is set
 * before any save. A new picture comes from the camera or gallery, is cropped by startPhotoZoom,
 * and is decoded in onActivityResult into the bitmap field that editGoods later uploads. File
 * paths pass between these callbacks through the preference keys picPath, cropPath and tempPath
 * rather than through fields.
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
import android.os.Handler;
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
import com.pridalia.imobpay.bean.GoodsInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectPicPopupWindow;
import com.pridalia.imobpay.tools.AsyncImageLoader;
import com.pridalia.imobpay.tools.BitmapUntils;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.StringUnit;

import java.io.File;
import java.util.Date;

/**
 * 商品修改
 * 
 */
public class MerchandiseModify extends BaseActivity implements OnClickListener
{
	ImageView iv_spico;
	EditText tv_goodsName, tv_goodsPrice;
	String goodName;
	Double price;
	AsyncImageLoader loader;
	Bitmap defaultBitmap, errorBitmap, bitmap;
	File picfile, cropfile,file;
	Intent intent;
	String picturePath;
	GoodsInfo item;
	SelectPicPopupWindow menuWindow;
	private String picPath;

	boolean unusedFlagA = false;
	boolean unusedFlagB = false;

	/**
	 * These request codes are the only values onActivityResult switches on, so each started
	 * activity must use one of them.
	 */
	final int TAKE_PHOTO = 11; // 拍照返回请求码
	final int PICK_PHOTO = 12; // 调用系统相册，获取图片路径供剪裁使用
	final int CROP_PHOTO = 13; // 截图返回请求码

	boolean hasUpdate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesofgoods_merchandise_add);
		initView();
		bindData();

		initQtPatParams();
	}

	public void initView()
	{
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.editing_goods));
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setText(getResources().getString(R.string.save));
		iv_spico = (ImageView) findViewById(R.id.iv_spico);
		tv_goodsName = (EditText) findViewById(R.id.tv_goodsName);
		tv_goodsPrice = (EditText) findViewById(R.id.tv_goodsPrice);

	}

	public void bindData()
	{
		tv_right.setOnClickListener(this);
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loading);
		errorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_error);
		loader = new AsyncImageLoader(new Handler(), defaultBitmap, errorBitmap);
		// The item must be in the intent; every later read of item, including the goodId sent on
		// save, depends on it.
		item = (GoodsInfo) getIntent().getSerializableExtra("goodinfo");
		// The picture reference is set as the view's tag before loadBitmap is called with only the
		// view.
		iv_spico.setTag(item.getGoodpic());
		iv_spico.setOnClickListener(this);
		loader.loadBitmap(iv_spico);
		tv_goodsName.setText(item.getGoodname());
		// The stored price is formatted so the field shows the same text format that checkparams
		// later parses.
		tv_goodsPrice.setText("" + StringUnit.formatPriceToString(item.getPrice()));

	}

	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		// This application parameter is added to the attribute list by editGoods, so this override
		// must run before the first save.
		pridaliaApplication = new Param("application", "UpdateGood.Req");
	}

	/**
	 * 检查参数
	 * 
	 * @return
	 */
	public boolean checkparams()
	{
		boolean flag = false;
		goodName = tv_goodsName.getText().toString() + "";
		// Only an empty name is rejected; a name of spaces passes because only the length is
		// tested.
		if (goodName.length() == 0)
		{
			LOG.showToast(this, getResources().getString(R.string.product_name_can_not_be_empty));
			return flag;
		}
		
		// The price is optional: an empty field skips every price check and leaves the price field
		// holding whatever it held before.
		if(tv_goodsPrice.getText().toString() != null && tv_goodsPrice.getText().toString().length() >0){   //用户输入了价钱,才校验
		    try
		    {
		    	// 解析价格
				price = Double.parseDouble(tv_goodsPrice.getText().toString());
				// 判断价格是否小于等于0
				if (price <= 0)
				{
					LOG.showToast(this, getResources().getString(R.string.please_correct_setting_commodity_prices));
					return flag;
				}
				// 校验最小金额
				if (price < 0.1)
				{
					LOG.showToast(this, getResources().getString(R.string.price_exceeds_the_lower_limit));
					return flag;
				}
				// 校验最大金额
				if (price > 20000)
				{
					LOG.showToast(this,getResources().getString( R.string.price_exceeds_the_upper_limit));
					return flag;
				}
		    }
		    catch (NumberFormatException e)
		    {
		            e.printStackTrace();
		            LOG.showToast(this, getResources().getString(R.string.please_correct_setting_commodity_prices));
		            return flag;
		    }
			
			try
			{
				// Within 0.1 to 20000, Double.toString never uses exponent form, so the decimal
				// test works on plain text. For "12.345" the substring from the dot up to the last
				// character is ".34", length 3 > 2, so it is rejected. "12.34" gives ".3", length
				// 2, and passes.
				String priceStr = price + "";
				// 判断价格是否超过两位小数
				if ((priceStr.contains(".")
						&& priceStr.substring(priceStr.indexOf("."), priceStr.length() -1).length() > 2))
				{
					LOG.showToast(this, getResources().getString(R.string.please_correct_setting_commodity_prices));
					return flag;
				}
			}
			catch (Resources.NotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		

		flag = true;
		return flag;
	}

	/**
	 * 修改商品
	 */
	public void editGoods()
	{

		// The base class sends whatever these lists hold when doRequest runs, so all fields are
		// added first.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("price", price + ""));
		pridaliaParameterList.add(new Param("goodId", item.getGoodid()));
		pridaliaParameterList.add(new Param("goodName", goodName));
		pridaliaParameterList.add(new Param("goodStatus", "1"));

		// The bitmap is non-null only after a crop result was decoded, so an unchanged picture
		// sends the fixed placeholder pair below instead.
		if (bitmap != null)
		{
			// The image bytes are sent as a hex string, and imgSign is a digest of the same bytes,
			// so both must come from the same bitmap.
			pridaliaParameterList.add(new Param("goodPic", BitmapUntils.bytesToHexString(BitmapUntils.getContent(bitmap))));
			pridaliaParameterList.add(new Param("imgSign", 
					CryptoUtils.getInstance().EncodeDigest(BitmapUntils.getContent(bitmap))));
		}
		else {
			pridaliaParameterList.add(new Param("goodPic","goodPic"));
			pridaliaParameterList.add(new Param("imgSign","A9C5F852BE4B596864716EAFD2D9E62A"));
		}

		doRequest(new onRequestSuccessListener()
		{

			@Override
			public void onTradeSuccess()
			{
				// Success is signalled to the inherited handler with message 83; the other
				// outcomes do nothing here.
				handler.sendEmptyMessage(83);

			}

			@Override
			public void onTradeFailed()
			{

			}

			@Override
			public void onOtherState()
			{

			}

			@Override
			public void onLoginAnomaly()
			{

			}
		});
	}


	@Override
	protected void doAfterRequestSuccess()
	{
		super.doAfterRequestSuccess();
		// RESULT_OK lets the activity that opened this screen tell that the item was saved before
		// it closes.
		setResult(RESULT_OK);
		finish();
	}
	/**
	 * 剪裁图片
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri)
	{

		// The crop asks for a 1:1 area scaled to 240 x 240. With return-data false, the result is
		// written to the output URI file rather than returned in the intent.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true); // 黑边
		intent.putExtra("noFaceDetection", true); // 无人脸识别

		// The crop file name comes from the picPath saved by the picture menu, so "Goods_X.jpg"
		// becomes "Goods_Xcrop.jpg". Its path is stored as cropPath so the CROP_PHOTO result can
		// find it from preferences.
		picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
		cropfile = new File(picPath.toString().replace(".jpg",
		"crop.jpg"));
		PreferenceUtil.getInstance(this).saveString("cropPath", cropfile.getAbsolutePath());
		intent.putExtra("output", Uri.fromFile(cropfile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP_PHOTO);

	}
	@Override
	public void onClick(View v)
	{
		// A new popup is built on every click, and itemsOnClick dismisses the current one through
		// this field.
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		switch (v.getId())
		{
			case R.id.tv_right:
				// Nothing is sent unless checkparams passes, and it also fills goodName and price
				// for editGoods.
				if (checkparams())
				{
					editGoods();
				}

				break;

			case R.id.iv_spico:
				menuWindow.showAtLocation((View) findViewById(R.id.iv_spico), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}

	/*
	 * 调用系统拍照,选择图片框被点击时回调
	 */
	private OnClickListener itemsOnClick = new OnClickListener()
	{

		public void onClick(View v)
		{
			
			menuWindow.dismiss();
			switch (v.getId())
			{
			// 拍照上传
				case R.id.btn_take_photo:
					// Both camera branches build a time-stamped file in the imobpay folder, save
					// its path as picPath and pass it as EXTRA_OUTPUT, so the camera writes the
					// full picture there.
					if (PhoneinfoUtils.IsSdCardCanBeUsed())
					{
						try {
							
							String dir = Environment.getExternalStorageDirectory() + File.separator + "imobpay";
							file = new File(dir);
							// 文件没有就创建
							if (!file.exists()) {
								// 没创建成功
								if (!file.mkdirs()) {
									// If the folder cannot be created, the break leaves the switch
									// without starting the camera.
									LOG.showToast(MerchandiseModify.this, "创建文件失败");
									break;
								}
								//得到图片存储路径
								String picName = "Goods_" + DateUtil.DateToStr(new Date())
										+ ".jpg";
								picfile = new File(dir, picName);
								//保存图片的位置
								PreferenceUtil.getInstance(MerchandiseModify.this).saveString("picPath", picfile.getAbsolutePath());
								//调用本地相机
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								getImageByCamera.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(picfile));
								startActivityForResult(getImageByCamera, TAKE_PHOTO);
								break;
							}
							
							String picName = "Goods_" + DateUtil.DateToStr(new Date())
									+ ".jpg";
							picfile = new File(dir, picName);
							//保存图片的位置
							PreferenceUtil.getInstance(MerchandiseModify.this).saveString("picPath", picfile.getAbsolutePath());

							// picPath is also set on the field here, but TAKE_PHOTO reads it from
							// preferences again.
							picPath = picfile.getAbsolutePath();

							Intent getImageByCamera1 = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera1.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(picfile));

							startActivityForResult(
									getImageByCamera1,
									TAKE_PHOTO);

						}
						catch (Exception e)
						{
							e.printStackTrace();
							LOG.showToast(MerchandiseModify.this, "调用相机失败");
						}

					}
					else
					{
						LOG.showToast(getApplicationContext(), "SD卡目前不可用");
					}
					break;

				// 选择图片
				case R.id.btn_pick_photo:
					// The gallery image is not written to picfile; the path saved as picPath only
					// gives startPhotoZoom a base name for the crop file.
					if (PhoneinfoUtils.IsSdCardCanBeUsed())
					{
						try
						{
							String dir = Environment.getExternalStorageDirectory() + File.separator + "imobpay";
							file = new File(dir);
							// 文件没有就创建
							if (!file.exists()) {
								// 没创建成功
								if (!file.mkdirs()) {
									LOG.showToast(MerchandiseModify.this, "创建文件失败");
								
								}else{
								//得到图片存储路径
								String picName = "Goods_" + DateUtil.DateToStr(new Date())
										+ ".jpg";
								picfile = new File(dir, picName);
								}
							}else{
								String picName = "Goods_" + DateUtil.DateToStr(new Date())
										+ ".jpg";
								picfile = new File(dir, picName);
							}
							
							// 调用系统相册，为了获取系统相册中选取图片路径
							//保存图片的位置
							PreferenceUtil.getInstance(MerchandiseModify.this).saveString("picPath", picfile.getAbsolutePath());
							
							// The picker lists images from the external media store, and the
							// chosen URI comes back under PICK_PHOTO.
							Intent getImage = new Intent(Intent.ACTION_PICK);
							getImage.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							MerchandiseModify.this.startActivityForResult(getImage,
									PICK_PHOTO);

							LOG.showLog("调用相册", "请求码 2");
						}
						catch (Exception e)
						{

						}
					}
					else
					{
						LOG.showToast(getApplicationContext(),
								"SD卡目前不可用");
					}

					break;
			}

		}

	};
	
	private String tempPath;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			// 拍照-----启动剪裁
			case TAKE_PHOTO:
				// The camera result code is not checked; whether the picture file exists decides
				// whether cropping starts. The photo path is kept as tempPath for use if cropping
				// gives no image.
				picPath = PreferenceUtil.getInstance(MerchandiseModify.this).getString("picPath", "");
				PreferenceUtil.getInstance(MerchandiseModify.this).saveString("tempPath", picPath);

				if (new File(picPath).exists())
				{
					startPhotoZoom(Uri.fromFile(new File(picPath)));
				}
				else
				{
					LOG.showToast(getApplicationContext(), "照片保存失败");
				}
				break;

			// 选择图库中的图片----------启动剪裁
			case PICK_PHOTO:
				if (data != null)
				{

					// The DATA column of the chosen item gives its file path, which is saved as
					// tempPath so the uncropped original can be decoded if the crop file cannot.
					Uri mImageCaptureUri = data.getData();

					String[] proj = { MediaStore.Images.Media.DATA };

					Cursor actualimagecursor = this.getContentResolver().query(
							mImageCaptureUri, proj, null, null, null);

					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					actualimagecursor.moveToFirst();

					String img_path = actualimagecursor
							.getString(actual_image_column_index);

					actualimagecursor.close();

					String[] path = img_path.split("/");

					// 保存临时文件路径，剪裁不成功时使用
					PreferenceUtil.getInstance(MerchandiseModify.this).saveString("tempPath", img_path);

					startPhotoZoom(data.getData());
				}
				break;

			// 剪裁图片成功进行——————显示图片
			case CROP_PHOTO:
				if (resultCode == RESULT_OK)
				{
					
					// Only a successful crop replaces the picture; a cancelled crop leaves the
					// previous bitmap in place.
					cropfile = new File(PreferenceUtil.getInstance(MerchandiseModify.this).getString("cropPath", ""));

					BitmapFactory.Options opt = new BitmapFactory.Options();

					opt.inJustDecodeBounds = false;
					opt.inSampleSize = 1;
					//存储空间只有ARGB_8888的一半，画质有压缩。
					opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
					opt.inPurgeable = true; // 防止OOM
					opt.inInputShareable = true;

					//内存溢出优化
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;

					if(cropfile.exists())
					{
						bitmap = BitmapFactory.decodeFile(
								cropfile.getAbsolutePath(), opt);
					}

					// If the crop file is missing or cannot be decoded, the original picture at
					// tempPath is used and uploaded uncropped.
					if (bitmap == null)
					{
						tempPath = PreferenceUtil.getInstance(MerchandiseModify.this).getString("tempPath","");
						bitmap = BitmapFactory.decodeFile(tempPath, opt);
					}
					
					// The bitmap shown here is the one editGoods uploads; it can still be null if
					// both decodes failed.
					iv_spico.setImageBitmap(bitmap);
					
				} 
				break;
		}
			// Every request code, handled or not, is also passed to the base activity.
			super.onActivityResult(requestCode, resultCode, data);
		}
	
	/**
     * Release the selected bitmap, then call the base Activity's destroy.
     * 
     */
    @Override
    protected void onDestroy() {
        LOG.showLog("jics", "onDestroy");
                if (bitmap != null) {
                    bitmap.recycle();
                }
        super.onDestroy();
    }

	

}
