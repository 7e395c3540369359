/*
 * Runs the signed-in user's personal center screen: the name, phone and avatar header, an
 * on-demand balance panel, an unread-notice badge, avatar capture and cropping, routing to the
 * authentication screens by authentication state, and logout. Each server call puts an application
 * name and any parameters on the inherited request lists and calls doRequest. Its success callback
 * records actiontype and posts message 83 to the inherited handler. doAfterRequestSuccess branches
 * on actiontype and on the application name of the last built request. Notices are cached per
 * mobile number in a private object file. Photo paths move between the camera, gallery, crop and
 * save steps through preference keys (picPath, tempPath, cropPath, ICO_<mobile>), so those steps
 * must run in that order.
 */
package com.pridalia.imobpay.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.authentication.Authenticate;
import com.pridalia.imobpay.authentication.MerchantInfoAdd;
import com.pridalia.imobpay.authentication.MerchantInfoView;
import com.pridalia.imobpay.authentication.UserInfoAdd;
import com.pridalia.imobpay.authentication.UserInfoView;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.treasure.Treasure_Scene_Home;
import com.pridalia.imobpay.dialog.SelectPicPopupWindow;
import com.pridalia.imobpay.setting.Setting;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.view.CircularImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {
	private CircularImage ci;
	private LinearLayout mycenter_menu_1, mycenter_menu_2, mycenter_menu_3, mycenter_menu_4, 
	mycenter_menu_5, mycenter_menu_6, mycenter_menu_7, mycenter_menu_8, mycenter_menu_9,main_mid_left_a, main_mid_left_b,main_mid_right_a, 
	main_mid_right_b;

	private TextView main_tv_user, main_tv_phone, main_tv_myzichan,
			main_tv_ketixian, tv_notenum;
	private ImageView iv_msg, img_back, iv_setting, iv_glow,iv_ico_v,iv_authentication;
	private Button bt_quit;
	SelectPicPopupWindow picwindow;
	/**
	 * Decoded avatar bitmap. It is recycled before a new crop result replaces it and again in
	 * onDestroy.
	 */
	Bitmap bitmap;
	File file, cropfile, picfile;
	Intent intent;
	String availableAmt, cashAvailableAmt, datastring;
	/**
	 * The acctType parameter, fixed at "00" in initQtPatParams. The balance and mugshot requests
	 * add it.
	 */
	Param pridaliaAcctType;
	Param pridaliaNoticeCode;
	private String picPath;
	private String tempPath;
	/**
	 * Tells doAfterRequestSuccess which request finished. It is -1 when nothing is pending, is set
	 * by the request callbacks before they post message 83, and is reset on every resume.
	 */
	int actiontype = -1;
	final int CARDBALANCE_SUCCESS = 1;
	final int GetUserMugshot_SUCCESS = 2;
	final int CAN_WITHDRAW = 3;
	final int CAN_NOT_WITHDRAW = 4;
	/**
	 * Request codes matched in onActivityResult. Camera and gallery results both lead to a crop,
	 * which then produces the avatar.
	 */
	final int TAKE_PHOTO = 11;
	final int PICK_PHOTO = 12;
	final int CROP_PHOTO = 13;
	String icoUrl = "";
	/**
	 * Notice code sent with GetPublicNotice.Req. It is loaded per mobile number in bindData,
	 * keeping "0000" when nothing is stored. After each successful fetch it becomes the code of
	 * the last notice in the response.
	 */
	private String noticeCode = "0000";
	String toastmsg = "";
	/**
	 * Running count of unread notices, stored under unreadNoticeNumber_<mobile>. analyzeNotices
	 * raises it by one per notice received.
	 */
	int unreadNoticeNumber = 0;
	private final int WILL_HAS_UPDATE = 21;
	/**
	 * Cached notices, newest first, persisted in notice_<mobile>.obj.
	 */
	private ArrayList<MsgInfo> noticeList = new ArrayList<MsgInfo>();
	/**
	 * FLAG value from GetPowerMessage.Req. It stays "-1" until that answer arrives and is reset to
	 * "-1" on each resume.
	 */
	String powermsg = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter);
		// finish() only schedules the close, so the view setup below still runs for a logged-out
		// user.
		if (!PridaliaAppData.getInstance(this).isLogin()) {
			finish();
		}
		initView();
		bindData();
		initQtPatParams();
	}

	@Override
	protected void onResume() {
		// A logged-out user is sent to Login instead of refreshing the header and notices.
		if (!PridaliaAppData.getInstance(this).isLogin()) {
			intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			// Authentication flag 0 shows a generic label built from the app name instead of the
			// real name.
			if (PridaliaAppData.getInstance(this).getAuthenFlag() == 0) {
				main_tv_user.setText(MessageFormat.format(getResources().getString(R.string.imobpay_user), getResources().getString(R.string.app_name)));
			} else {
				main_tv_user.setText(PridaliaAppData.getInstance(this).getRealName());
			}
			main_tv_phone.setText(PridaliaAppData.getInstance(this).getMobileNo());
			// The cached list must be loaded before the fetch. analyzeNotices prepends new notices
			// to it and saveNoticeList then overwrites the file with the whole list.
			getNoticeList();
			getNoticeJsonData();

		}
		// Clearing these stops a result from before the pause being acted on again. With flag 3
		// and powermsg "-1", showimg shows the success image until a real FLAG arrives.
		actiontype = -1;
		powermsg = "-1";
		showimg();
		super.onResume();
	}

	public void initView() {
		ci = (CircularImage) findViewById(R.id.ci);
		mycenter_menu_1 = (LinearLayout) findViewById(R.id.mycenter_menu_1);
		mycenter_menu_2 = (LinearLayout) findViewById(R.id.mycenter_menu_2);
		mycenter_menu_3 = (LinearLayout) findViewById(R.id.mycenter_menu_3);
		mycenter_menu_4 = (LinearLayout) findViewById(R.id.mycenter_menu_4);
		mycenter_menu_5 = (LinearLayout) findViewById(R.id.mycenter_menu_5);
		mycenter_menu_6 = (LinearLayout) findViewById(R.id.mycenter_menu_6);
		mycenter_menu_7 = (LinearLayout) findViewById(R.id.mycenter_menu_7);
		mycenter_menu_8 = (LinearLayout) findViewById(R.id.mycenter_menu_8);
		mycenter_menu_9 = (LinearLayout) findViewById(R.id.mycenter_menu_9);
		main_mid_left_a = (LinearLayout) findViewById(R.id.main_mid_left_a);
		main_mid_left_b = (LinearLayout) findViewById(R.id.main_mid_left_b);
		main_mid_right_a = (LinearLayout) findViewById(R.id.main_mid_right_a);
		main_mid_right_b = (LinearLayout) findViewById(R.id.main_mid_right_b);
		tv_notenum = (TextView) findViewById(R.id.tv_notenum);
		main_tv_user = (TextView) findViewById(R.id.main_tv_user);
		main_tv_phone = (TextView) findViewById(R.id.main_tv_phone);
		main_tv_myzichan = (TextView) findViewById(R.id.main_tv_myzichan);
		main_tv_ketixian = (TextView) findViewById(R.id.main_tv_ketixian);
		iv_msg = (ImageView) findViewById(R.id.iv_msg);
		img_back = (ImageView) findViewById(R.id.img_back);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_glow = (ImageView) findViewById(R.id.iv_glow);
		bt_quit = (Button) findViewById(R.id.bt_quit);
		iv_ico_v=(ImageView)findViewById(R.id.iv_ico_v);
		iv_authentication=(ImageView)findViewById(R.id.iv_authentication);

	}

	public void bindData() {
		// Avatar path saved under ICO_<mobile> by the crop step. An empty value means no custom
		// avatar, so the default drawable is shown.
		icoUrl = PreferenceUtil.getInstance(this).getString(
				"ICO_" + PridaliaAppData.getInstance(this).getMobileNo(), "");
		if (icoUrl.length() == 0) {
			ci.setImageResource(R.drawable.head_ico);
		} else {
			LOG.showLog("icoUrl = " + icoUrl);
			ci.setImageURI(Uri.parse(icoUrl));
		}
		mycenter_menu_1.setOnClickListener(this);
		mycenter_menu_2.setOnClickListener(this);
		mycenter_menu_3.setOnClickListener(this);
		mycenter_menu_4.setOnClickListener(this);
		mycenter_menu_5.setOnClickListener(this);
		mycenter_menu_6.setOnClickListener(this);
		mycenter_menu_7.setOnClickListener(this);
		mycenter_menu_8.setOnClickListener(this);
		mycenter_menu_9.setOnClickListener(this);
		main_mid_left_a.setOnClickListener(this);
		main_mid_left_b.setOnClickListener(this);
		main_mid_right_a.setOnClickListener(this);
		main_mid_right_b.setOnClickListener(this);
		img_back.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_glow.setOnClickListener(this);
		ci.setOnClickListener(this);
		bt_quit.setOnClickListener(this);
		// The current field value ("0000") is the fallback, so a user with no stored code starts
		// from "0000".
		noticeCode = PreferenceUtil.getInstance(this).getString(
				"noticeCode_" + PridaliaAppData.getInstance(this).getMobileNo(),
				noticeCode);
		unreadNoticeNumber = PreferenceUtil.getInstance(this).getInt(
				"unreadNoticeNumber_"
						+ PridaliaAppData.getInstance(this).getMobileNo(), 0);

	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaAcctType = new Param("acctType", "00");
	}

	/**
	 * Queries the balance. The decoded cash and total amounts are kept in fields and shown by
	 * doAfterRequestSuccess under CARDBALANCE_SUCCESS. Failure and other states change nothing, so
	 * the panel stays hidden.
	 */
	public void doBalanceInquiry() {
		pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				cashAvailableAmt = MoneyEncoder.decodeFormat(pridaliaResult
						.getCashAvailableAmt());
				availableAmt = MoneyEncoder.decodeFormat(pridaliaResult
						.getAvailableAmt());
				// Set before posting message 83 so the switch in doAfterRequestSuccess can pick
				// the balance branch.
				actiontype = CARDBALANCE_SUCCESS;
				UserCenterActivity.this.handler.sendEmptyMessage(83);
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
	 * Sends GetUserMugshot.Req with the same acctType parameter as the balance query.
	 * doAfterRequestSuccess has no work for GetUserMugshot_SUCCESS.
	 */
	public void GetUserMugshotRequest() {
		pridaliaApplication = new Param("application", "GetUserMugshot.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = GetUserMugshot_SUCCESS;
				UserCenterActivity.this.handler.sendEmptyMessage(83);
				actiontype = -1;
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
	 * QueryUserCash.完成一笔“查询委托提现结果”交易 成功后跳转到页面：收益列表页
	 */
	private void doQueryUserCash() {
		// Both a normal success and the "00A0" response code lead to WithdrawListActivity. Any
		// other outcome leaves the screen unchanged.
		pridaliaApplication = new Param("application", "QueryUserCash.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				actiontype = CAN_WITHDRAW;
				UserCenterActivity.this.handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed() {
			}

			@Override
			public void onOtherState() {
				if (pridaliaResult.getRespCode().equals("00A0")) {
					actiontype = CAN_NOT_WITHDRAW;
					UserCenterActivity.this.handler.sendEmptyMessage(83);
				}
			}

			@Override
			public void onLoginAnomaly() {

			}
		});
	}

	/**
	 * Every outcome, including failure and login anomaly, ends in doExit, so the local logout
	 * never depends on the server answer.
	 */
	public void doUserLoginExit() {
		pridaliaApplication = new Param("application", "UserLoginExit.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				doExit();
			}

			@Override
			public void onTradeFailed() {
				doExit();
			}

			@Override
			public void onOtherState() {
				doExit();
			}

			@Override
			public void onLoginAnomaly() {
				doExit();
			}
		});
	}

	/**
	 * Only in-memory login data is cleared. Preference entries keyed by mobile number (avatar,
	 * notice code, unread count) and the notice file stay on the device. Result code 8886 tells
	 * the calling activity a logout happened.
	 */
	public void doExit() {
		// 清除内存中登录状态
		PridaliaAppData.getInstance(this).setLogin(false);
		PridaliaAppData.getInstance(this).setRealName("");
		PridaliaAppData.getInstance(this).setMobileNo("");
		PridaliaAppData.getInstance(this).setPhone("");
		setResult(8886);
		finish();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// A branch runs only when the matching callback set actiontype. GetUserMugshot_SUCCESS
		// deliberately does nothing.
		switch (actiontype) {
		case CARDBALANCE_SUCCESS:
			main_tv_myzichan.setText(availableAmt);
			main_tv_ketixian.setText(cashAvailableAmt);
			// Swaps the hidden "_a" views for the "_b" views that show the amounts just written.
			main_mid_left_a.setVisibility(View.GONE);
			main_mid_left_b.setVisibility(View.VISIBLE);
			main_mid_right_a.setVisibility(View.GONE);
			main_mid_right_b.setVisibility(View.VISIBLE);
			break;
		case CAN_WITHDRAW:
		case CAN_NOT_WITHDRAW:
			intent = new Intent(this, WithdrawListActivity.class);
			startActivityForResult(intent, 8888);
			break;
		case GetUserMugshot_SUCCESS:
			break;
		}
		// pridaliaApplication is the Param of the most recently built request, so this test tells the
		// notice and power-message results apart, since neither sets actiontype.
		if (pridaliaApplication.getValue().equals("GetPublicNotice.Req")) {
			analyzeNotices(pridaliaResult.getData());
			if (unreadNoticeNumber > 0) {
				tv_notenum.setVisibility(View.VISIBLE);
				tv_notenum.setText(unreadNoticeNumber + "");
			} else {
				tv_notenum.setVisibility(View.GONE);
			}
			saveNoticeList();
			// The power-message query follows the notice fetch only for user type "00" with
			// authentication flag 3. It reuses the same Param object, which is why the else branch
			// then matches.
			if (PridaliaAppData.getInstance(this).getUserType().equals("00") && PridaliaAppData.getInstance(this).getAuthenFlag()==3) {
				doRequestPoint();
			}
		} else if (pridaliaApplication.getValue().equals("GetPowerMessage.Req")) {
			datastring = pridaliaResult.getData();
			try {
				// On a JSON error powermsg keeps its last value ("-1" after a resume), and showimg
				// still runs.
				powermsg = JsonUtils.getValueFromJSONObject(new JSONObject(datastring), "FLAG");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			showimg();
		}
	}

	/**
	 * Starts the system crop for a 1:1, 200x200 image written to a file, not returned in the
	 * result intent. The crop file path comes from picPath, so picPath must be saved before the
	 * camera or gallery is launched.
	 */
	public void startPhotoZoom(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("noFaceDetection", true);
		// 如果东西过大，不能通过Return-data方式返回的话，可以采用MediaStore.EXTRA_OUTPUT的方式
		// 但是这样的话就不能直接在data里面返回数据了
		picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
		// For example, …/imobpay/IMG_x.jpg becomes …/imobpay/IMG_xcrop.jpg. The path is stored as
		// cropPath so the CROP_PHOTO branch reads back the same file.
		cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));
		PreferenceUtil.getInstance(this).saveString("cropPath",
				cropfile.getAbsolutePath());
		intent.putExtra("output", Uri.fromFile(cropfile));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());// 关键的一点，不能再用Bitmap的data用了，否则这里就返回不了
		startActivityForResult(intent, CROP_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// 拍照完成回调
		case TAKE_PHOTO:
			// The camera wrote to the picPath file. Copying it to tempPath gives the crop step an
			// uncropped fallback. The result code is not checked, so the file's existence decides
			// whether cropping starts.
			picPath = PreferenceUtil.getInstance(this).getString("picPath", "");
			PreferenceUtil.getInstance(this).saveString("tempPath", picPath);
			if (new File(picPath).exists()) {
				startPhotoZoom(Uri.fromFile(new File(picPath)));
			} else {
				LOG.showToast(getApplicationContext(), "照片保存失败");
			}
			break;
		// 访问相册完成回调
		case PICK_PHOTO:
			if (null != data) {
				// Resolves the gallery URI to a file path through the DATA column and stores it as
				// tempPath. The crop itself is fed the original content URI.
				Uri mImageCaptureUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = getContentResolver().query(
						mImageCaptureUri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				actualimagecursor.close();
				img_path.split("/");
				PreferenceUtil.getInstance(this).saveString("tempPath",
						img_path);

				startPhotoZoom(data.getData());
			}
			break;
		case CROP_PHOTO:
			// Ignored unless the crop activity reports RESULT_OK, so a cancelled crop leaves the
			// current avatar in place.
			if (resultCode == RESULT_OK) {
				cropfile = new File(PreferenceUtil.getInstance(this)
						.getString("cropPath", ""));
				BitmapFactory.Options options = new BitmapFactory.Options();

				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// Decodes at full size (sample size 1) in ARGB_4444 to use less memory than the
				// default config.
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// The old avatar bitmap is recycled before being replaced, so only one decoded
				// avatar is held at a time.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;

				if (cropfile.exists()) {
					bitmap = BitmapFactory.decodeFile(
							cropfile.getAbsolutePath(), options);
				}
				// If the crop file is missing or can't be decoded, the uncropped original at
				// tempPath is shown instead.
				if (bitmap == null) {
					tempPath = PreferenceUtil.getInstance(this).getString(
							"tempPath", "");
					bitmap = BitmapFactory.decodeFile(tempPath, options);
				}
				ci.setImageBitmap(bitmap);
				// The re-encoded copy's path becomes ICO_<mobile>, which bindData loads on the
				// next start.
				String icoPath = SaveAsFile(bitmap);
				if (icoPath != null) {
					PreferenceUtil.getInstance(this).saveString(
							"ICO_"
									+ PridaliaAppData.getInstance(this).getMobileNo(),
							icoPath);
				}
			}
			break;
		case WILL_HAS_UPDATE:
			if (resultCode == RESULT_OK) {
				// Re-reads the stored count rather than trusting the field, then shows the badge
				// for a positive count and hides it for zero.
				unreadNoticeNumber = PreferenceUtil.getInstance(this).getInt(
						"unreadNoticeNumber_"
								+ PridaliaAppData.getInstance(this).getMobileNo(),
						0);
				LOG.showLog("回来后重新获取的条数 " + unreadNoticeNumber);
				if (unreadNoticeNumber > 0) {
					tv_notenum.setVisibility(View.VISIBLE);
					tv_notenum.setText(unreadNoticeNumber + "");
				} else {
					tv_notenum.setVisibility(View.GONE);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 将Bitmap转换为文件
	 * @param bitmap
	 *            图片
	 * @return 保存路径
	 */
	public String SaveAsFile(Bitmap bitmap) {
		// Builds <external storage>/imobpay/ICO_<mobile>_<date>.jpg and writes the bitmap as JPEG
		// at quality 100. If the write throws, null is returned instead of the path.
		String path = null;
		ByteArrayOutputStream baos = null;
		try {
			String dir = Environment.getExternalStorageDirectory()
					+ File.separator + "imobpay"
					+ File.separator;
			path = dir + "ICO_"
					+ PridaliaAppData.getInstance(this).getMobileNo() + "_"
					+ DateUtil.DateToStrForICO(new Date()) + ".jpg";
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				FileOutputStream fos = new FileOutputStream(new File(path));
				try {
					fos.write(photoBytes);
				} finally {
					fos.close();
				}
			}
		} catch (IOException e) {
			path = null;
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return path;

	}

	@SuppressWarnings("unchecked")
	private void getNoticeList() {
		// Replaces noticeList with the list serialized in the private file notice_<mobile>.obj. On
		// any failure, such as no file on first run, the current list is kept, or a new empty list
		// is made if it is null.
		ObjectInputStream in = null;
		InputStream is = null;
		try {
			is = openFileInput("notice_"
					+ PridaliaAppData.getInstance(this).getMobileNo() + ".obj");
			in = new ObjectInputStream(is);
			if (in != null) {
				noticeList = (ArrayList<MsgInfo>) in.readObject();
			}
		} catch (Exception e) {
			if (noticeList == null) {
				noticeList = new ArrayList<MsgInfo>();
			}
			e.printStackTrace();
		} finally {
			if (in == null && is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void getNoticeJsonData() {
		// Builds a new application Param each time. This is what lets doAfterRequestSuccess
		// recognise the notice result by its name.
		pridaliaApplication = new Param("application", "GetPublicNotice.Req");
		pridaliaNoticeCode = new Param("noticeCode", noticeCode);

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaNoticeCode);

		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				UserCenterActivity.this.handler
						.sendEmptyMessage(83);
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
	 * Needs result.resultCode "0000". Otherwise only toastmsg is updated. Each entry of resultBean
	 * is inserted at index 0, so for [A, B] the list becomes [B, A, …older], the count rises by 2,
	 * and noticeCode becomes B's code. A JSON error partway through keeps the notices already
	 * added but saves neither the count nor the code.
	 */
	public void analyzeNotices(String jsondata) {
		try {
			MsgInfo msginfo;
			if (jsondata != null) {
				JSONObject jsonObj = new JSONObject(jsondata);
				toastmsg = jsonObj.getJSONObject("result").getString("message");
				if ("0000".equals(jsonObj.getJSONObject("result").getString(
						"resultCode"))) {
					JSONArray msginfos = jsonObj.getJSONArray("resultBean");
					LOG.showLog("保存的消息数 " + noticeList.size());
					for (int i = 0; i < msginfos.length(); i++) {
						if (i == msginfos.length() - 1) {
							noticeCode = msginfos.getJSONObject(i).getString(
									"noticeCode");
						}
						msginfo = new MsgInfo();
						msginfo.setNoticeCode(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "noticeCode"));
						msginfo.setTitle(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "title"));
						msginfo.setContent(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "noticeContent"));
						msginfo.setTime(JsonUtils.getValueFromJSONObject(
								msginfos.getJSONObject(i), "effectTime"));
						// Inserting at the front keeps the cached list newest first, because the
						// server entries are visited in order.
						noticeList.add(0, msginfo);
						unreadNoticeNumber++;
					}
					LOG.showLog("增加后的消息数 " + noticeList.size());
					PreferenceUtil.getInstance(this).saveInt(
							"unreadNoticeNumber_"
									+ PridaliaAppData.getInstance(this)
											.getMobileNo(), unreadNoticeNumber);
					PreferenceUtil.getInstance(this).saveString(
							"noticeCode_"
									+ PridaliaAppData.getInstance(this)
											.getMobileNo(), noticeCode);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the whole private notice file with the current list. Errors are only logged, so
	 * the in-memory list may differ from the file after a failure.
	 */
	public void saveNoticeList() {
		ObjectOutputStream out = null;
		try {
			FileOutputStream os = openFileOutput("notice_"
					+ PridaliaAppData.getInstance(this).getMobileNo() + ".obj",
					MODE_PRIVATE);
			out = new ObjectOutputStream(os);
			LOG.showLog("保存的条数 =" + noticeList.size());
			out.writeObject(noticeList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		LOG.showLog("保存完了");
	}

	@Override
	public void onClick(View v) {
		// Avatar taps open the photo picker. The "_a" panels query the balance and the "_b" panels
		// hide the amounts again. The menu items open detail screens or start requests.
		switch (v.getId()) {
		// 头像
		case R.id.ci:
		case R.id.iv_glow:
			if (PridaliaAppData.getInstance(this).isLogin()) {
				picwindow = new SelectPicPopupWindow(UserCenterActivity.this,
						itemsOnClick);
				// The picker popup is anchored to the bottom-centre of the window, using the quit
				// button only to get a window token.
				picwindow.showAtLocation(
						(View) UserCenterActivity.this.findViewById(R.id.bt_quit),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				LOG.showToast(UserCenterActivity.this, "请先登录！");
			}

			break;
		// 设置
		case R.id.iv_setting:
			startActivity(new Intent(this, Setting.class));
			break;
		// 我的资产:现金可提现:开
		case R.id.main_mid_left_a:
		case R.id.main_mid_right_a:
			if (PridaliaAppData.getInstance(this).isLogin()) {
				doBalanceInquiry();
			} else {
				LOG.showToast(this, "请先登录！");
			}

			break;
		// 我的资产:现金可提现:关
		case R.id.main_mid_left_b:
		case R.id.main_mid_right_b:
			main_mid_right_b.setVisibility(View.GONE);
			main_mid_right_a.setVisibility(View.VISIBLE);
			main_mid_left_b.setVisibility(View.GONE);
			main_mid_left_a.setVisibility(View.VISIBLE);
			break;
		// 返回
		case R.id.img_back:
			finish();
			break;
		case R.id.mycenter_menu_1:
			intent = new Intent(this, BMIncomeAndExpenditureDetails2.class);
			startActivity(intent);
			break;
		case R.id.mycenter_menu_2:
			doQueryUserCash();
			break;
		case R.id.mycenter_menu_3:
			intent = new Intent(this, Information.class);
			// Started for a result so WILL_HAS_UPDATE can refresh the unread badge on return.
			startActivityForResult(intent, WILL_HAS_UPDATE);
			break;
		case R.id.mycenter_menu_4:
			intent = new Intent(this, ChangePassword.class);
			startActivity(intent);
			break;
		case R.id.mycenter_menu_5:
			// Flag 0 goes to Authenticate, flags 1 and 5 to the add-info screens, and flags 2 to 4
			// to the view screens. Within those groups, user type "00" uses the UserInfo screens
			// and "01" the MerchantInfo screens. The view screens also receive powermsg.
			switch (PridaliaAppData.getInstance(this).getAuthenFlag()) {
			// 未认证0
			case 0:
				intent = new Intent(this, Authenticate.class);
				break;
			// 认证失败1;审核未通过5
			case 1:
			case 5:
				//没有实名
				if (PridaliaAppData.getInstance(this).getUserType().equals("00")) {
					intent = new Intent(this, UserInfoAdd.class);
				} else if (PridaliaAppData.getInstance(this).getUserType().equals("01")) {
					intent = new Intent(this, MerchantInfoAdd.class);
				}
				break;
			// 已认证2;认证过程中3;已开通云闪付4
			case 2:
			case 3:
			case 4:
					if (PridaliaAppData.getInstance(this).getUserType()
							.equals("00")) {
						intent = new Intent(this, UserInfoView.class).putExtra(
								"PowerMsg", powermsg);
					} else if (PridaliaAppData.getInstance(this).getUserType()
							.equals("01")) {
						intent = new Intent(this, MerchantInfoView.class)
								.putExtra("PowerMsg", powermsg);
					}
				break;
			}
			startActivity(intent);
			break;
		case R.id.mycenter_menu_6:
			startActivity(new Intent(this, ShopkeeperGettingStarted.class));
			break;
		case R.id.mycenter_menu_7:
			startActivity(new Intent(this, Treasure_Scene_Home.class));
			break;
		case R.id.mycenter_menu_8:
			startActivity(new Intent(this, AddressListActivity.class));
			break;
		case R.id.mycenter_menu_9:
			startActivity(new Intent(this, DeviceList.class));
			break;
		case R.id.bt_quit:
			// The confirmed quit ends the session on the server with UserLoginExit.Req, then doExit.
			new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要安全退出吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							doUserLoginExit();
						}
					}).setNegativeButton("否", null).show();
			break;
		}

	}
	@Override
	protected void onDestroy() {
		LOG.showLog("jics","onDestroy");
		// Frees the native memory of the last avatar bitmap.
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}
	public void doRequestPoint() {
		// Changes the existing Param's value instead of making a new one, so pridaliaApplication
		// reads "GetPowerMessage.Req" when the result comes back. The FLAG value is parsed in
		// doAfterRequestSuccess.
		pridaliaApplication.setValue("GetPowerMessage.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				UserCenterActivity.this.handler.sendEmptyMessage(83);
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
	//powermsg 为 "0" 代表没有开通
	private void showimg() {
		// The badge and success image appear only for authentication flag 3. Within that state,
		// only powermsg "0" changes the image back to the plain one.
		if(PridaliaAppData.getInstance(this).getAuthenFlag() == 3){
			iv_ico_v.setVisibility(View.VISIBLE);
			iv_authentication.setImageResource(R.drawable.img_mycenter_shiming_success);
			if ("0".equals(powermsg)) {
				iv_authentication.setImageResource(R.drawable.img_mycenter_shiming);
			} else{
				iv_authentication.setImageResource(R.drawable.img_mycenter_shiming_success);
			} 
		}else{
			iv_authentication.setImageResource(R.drawable.img_mycenter_shiming);
			iv_ico_v.setVisibility(View.GONE);
		}
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// The popup is dismissed before either choice is handled.
		public void onClick(View v) {
			picwindow.dismiss();
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				// Creates the imobpay folder if needed, names the photo IMG_<date>.jpg, and saves
				// it as picPath before the camera is started with EXTRA_OUTPUT, so TAKE_PHOTO
				// finds the file. Exceptions here are silently dropped.
				if (PhoneinfoUtils.IsSdCardCanBeUsed()) {
					try {
						String path = Environment.getExternalStorageDirectory()
								+ File.separator+"imobpay";
						file = new File(path);
						if (!file.exists()) {
							if (file.mkdirs()) {
								String filename = "IMG_"
										+ (DateUtil.DateToStr(new Date()))
										+ ".jpg";
								picfile = new File(path, filename);
								PreferenceUtil.getInstance(
										UserCenterActivity.this)
										.saveString("picPath",
												picfile.getAbsolutePath());
								Intent getImageByCamera = new Intent(
										"android.media.action.IMAGE_CAPTURE");
								getImageByCamera.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(picfile));
								startActivityForResult(getImageByCamera,
										TAKE_PHOTO);
							} else {
								LOG.showToast(UserCenterActivity.this,
										"创建文件失败");
							}
						} else {
							String filename = "IMG_"
									+ (DateUtil.DateToStr(new Date())) + ".jpg";
							picfile = new File(path, filename);
							PreferenceUtil.getInstance(UserCenterActivity.this)
									.saveString("picPath",
											picfile.getAbsolutePath());
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(picfile));
							startActivityForResult(getImageByCamera,
									TAKE_PHOTO);
						}
					} catch (Exception e) {
					}
				} else {
					LOG.showToast(getApplicationContext(), "SD卡目前不可用");
				}
				break;
			// 从相册中选取
			case R.id.btn_pick_photo:
				// No file is written for a gallery pick, but picPath is still saved because
				// startPhotoZoom derives the crop file name from it. The picker queries
				// EXTERNAL_CONTENT_URI.
				if (PhoneinfoUtils.IsSdCardCanBeUsed()) {
					try {
						String path = Environment.getExternalStorageDirectory()
								+ File.separator+"imobpay";
						file = new File(path);
						if (!file.exists()) {
							if (file.mkdirs()) {
								String filename = "IMG_"
										+ (DateUtil.DateToStr(new Date()))
										+ ".jpg";
								picfile = new File(path, filename);
							} else {
								LOG.showToast(UserCenterActivity.this,
										"创建文件失败");
							}
						} else {
							String filename = "IMG_"
									+ (DateUtil.DateToStr(new Date())) + ".jpg";
							picfile = new File(path, filename);
						}
						PreferenceUtil.getInstance(UserCenterActivity.this)
								.saveString("picPath",
										picfile.getAbsolutePath());
						Intent getImage = new Intent(Intent.ACTION_PICK);
						getImage.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(getImage, PICK_PHOTO);
						Log.v("调用相册", "请求码 2");
					} catch (Exception e) {
					}
				} else {
					LOG.showToast(getApplicationContext(), "SD卡目前不可用");
				}
				break;
			default:
				break;
			}
		}

	};
}
