/*
 * Runs a card-reader payment or balance inquiry from detecting the reader to the result screen. It
 * finds a reader over one of three connection kinds (myswiper, myaudioswiper, myblueswiper) and
 * starts a swipe chosen by the device type held in type. Reader callbacks arrive in qtUIListener,
 * which stores card data in fields and forwards each response code to the updateUI handler; the
 * handler drives dialogs, the password prompt, signing and request building. Server replies come
 * back through doAfterRequestSuccess, which picks the next step by the application name of the
 * last request. For some IC types, keys and aid entries are downloaded before the first swipe.
 */
package com.pridalia.imobpay.convenience;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.lib.Logger;
import com.pridalia.iacquier.sdk.cswiper.QtAudioSwiper;
import com.pridalia.iacquier.sdk.cswiper.QtBlueSwiper;
import com.pridalia.iacquier.sdk.cswiper.QtSwiper;
import com.pridalia.iacquier.sdk.cswiper.QtSwiperListener;
import com.pridalia.iacquier.sdk.utils.CryptoUtils;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.DeviceInfo;
import com.pridalia.imobpay.bean.ICPublickeyInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.TradeDetailInfo;
import com.pridalia.imobpay.bean.TradeSignSlipInfo;
import com.pridalia.imobpay.dialog.BluetoothDialog;
import com.pridalia.imobpay.dialog.CardpwdInputDialog;
import com.pridalia.imobpay.dialog.ICDownloadDialog;
import com.pridalia.imobpay.dialog.SwiperDialog;
import com.pridalia.imobpay.dialog.SwiperIcDialog;
import com.pridalia.imobpay.inteface.BlueToothListener;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.qtjni.PridaLiaEncode;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Swiper extends BaseActivity implements BlueToothListener,
		CardpwdListener {
	/**
	 * Three reader objects, all built in onCreate with the same qtUIListener; which one swipes,
	 * downloads or writes back is chosen by type.
	 */
	private QtSwiper myswiper;
	private QtBlueSwiper myblueswiper;
	private QtAudioSwiper myaudioswiper;
	/**
	 * Set only by response codes 131075 and 131089 with a non-empty card number, then sent as the
	 * cardInfo request parameter.
	 */
	private String cardInfo;
	// 卡密码
	private String cardpsw = "000000";
	Param pridaliaCardType;
	/**
	 * Filled by response code 131108 and sent as the psamid parameter of both the key request and
	 * the update request.
	 */
	private String ic_ksn;
	/**
	 * These write-back results are copied from onWriteResult only when its response code is
	 * 131093.
	 */
	private byte[] writeresuiltScript;
	private byte[] writedata;
	ProgressDialog writdialog;
	Param pridaliaMerchantId;
	// 产品编号，
	Param pridaliaProductId;
	Param pridaliaOrderAmt;
	Param pridaliaCardInfo;
	Param pridaliaCardPassword;
	// 订单号
	Param pridaliaOrderId;
	
	Param pridaliaIcdata;
	Param pridaliaSerialNum;
	OrderInfo orderinfo;
	TradeSignSlipInfo signSlipInfo;

	// 交易金额，
	String amount;
	// 订单id
	String orderid;
	String actiontype;
	private int writresult;
	/**
	 * Fetched anew on each read-complete code and kept here so onActivityResult can put it back
	 * after initQtPatParams resets the common parameters.
	 */
	private String translognumber;
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the signature screen and
	 * the balance screen apart by them.
	 */
	private int PAYWITHSIGN = 10;
	private int SHOWBANLANCE = 11;
	ImageView iv_left;
	String cardnum;
	Dialog dialog;
	Dialog dialog_ic;
	private DeviceInfo devinfo;
	private ArrayList<DeviceInfo> deviceinfo = new ArrayList<DeviceInfo>();
	HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * Device type code: loaded from preferences with 8194 as the default, then replaced and saved
	 * again whenever a callback reports a nonzero beeptype.
	 */
	int type;
	ProgressDialog initdialog;
	private TradeDetailInfo tradinfo = new TradeDetailInfo();
	private String cardtype = "";
	private String serialnum = "";
	private String icdata = "";
	private byte[] signdata = null;
	private String latitude;

	private String longitude;
	AudioManager localAudioManager;
	/**
	 * Re-entry guard for rundetect; cleared when the reader reports ready (131088), when the init
	 * or Bluetooth dialog is cancelled, and when Bluetooth discovery ends.
	 */
	boolean isrunning = false;
	Logger logger = Logger.getInstance(Swiper.class);
	/**
	 * Records which connection was tried last: rundetect sets 2102273 for myswiper or 2102275 for
	 * audio, the fallback sets 2102276 or 2102274, and 131088 sets 2102278.
	 */
	int devicestep;
	/**
	 * Filled by getpublickeyFromJson and sent to the reader one entry at a time before the entries
	 * of list.
	 */
	ArrayList<ICPublickeyInfo> publickeyInfolist = new ArrayList<ICPublickeyInfo>();
	/**
	 * True at start, so the first ready signal on a key-needing type fetches keys instead of
	 * swiping; it goes false once a download starts or the key reply fails to parse.
	 */
	boolean needpublickey = true;
	// 下载aid cakey步骤
	private String step = "publickey";
	BluetoothDialog bluelistdialog;
	/**
	 * Aid entries parsed from resultAic; they are downloaded after every key, so their overall
	 * position is offset by the key count.
	 */
	ArrayList<String> list;

	CardpwdInputDialog inputDialog;
	ICDownloadDialog dialog_download;
	
	/**
	 * Index and result reported with response code 131109; the index decides which entry is
	 * downloaded next.
	 */
	private int downindex;
	private boolean downresult;
	String payFortype = "";
	/**
	 * Set to "show" when card type "11" goes through write-back and to empty otherwise; it is
	 * passed to every result activity.
	 */
	private String showunplugin = "";
	private DeviceSearchListener devicelistener;

	/**
	 * True while a write-back is pending, so a later 131121 code can still finish the flow and
	 * open the result screen.
	 */
	private boolean icbackruning = false;
	
	// 刷卡器结果回调处理
	public QtSwiperListener qtUIListener = new QtSwiperListener() {
		// Stores any data tied to the response code in a field, then forwards the code and message
		// to updateUI, so UI work runs on the thread that created the handler. For example, code
		// 131106 saves getCardNum into cardtype before the message is sent.
		public void onswiperResult(int respcode, String msg, int beeptype,
				String getCardNum) {
			LogUtil.printInfo("onswiperResult");
			LOG.showLog("jics", respcode + msg);
			// A nonzero beeptype overrides the stored device type and saves it, so the next
			// onCreate starts with this type.
			if (beeptype != 0) {
				type = beeptype;
				PreferenceUtil.getInstance(Swiper.this).saveInt(
						"devicetype_elvotro", type);
			}

			// Both read-complete codes carry the card number; an empty string keeps whatever was
			// read before.
			if (131075 == respcode || 131089 == respcode) {
				if (!"".equals(getCardNum)) {
					Swiper.this.cardInfo = getCardNum;
				}
			} else if (131106 == respcode) {

				Swiper.this.cardtype = getCardNum;
				LogUtil.printInfo("onswiperResult+cardtype==" + Swiper.this.cardtype);
			} else if (131105 == respcode) {
				Swiper.this.icdata = getCardNum;
				LogUtil.printInfo("onswiperResult+icdata==" + Swiper.this.icdata);
			} else if (131107 == respcode) {
				Swiper.this.serialnum = getCardNum;
				LogUtil.printInfo("onswiperResult+serialnum==" + Swiper.this.serialnum);
			} else if (131108 == respcode) {

				Swiper.this.ic_ksn = getCardNum;
				LogUtil.printInfo("ic_ksn====" + ic_ksn);

			}
			// A new Message for each callback, so messages reach the handler in the order the
			// callbacks arrive.
			Message m = new Message();
			m.what = respcode;
			m.obj = msg;
			updateUI.sendMessage(m);
		}

		// Keeps the write-back outcome only for code 131093 and forwards every code to the
		// handler, which closes the progress dialog and opens the result screen.
		public void onWriteResult(int respcode,
									 String msg, int result,byte[] resuiltScript, byte[] data) {
			if (131093 == respcode) {
				writresult = result;
				Swiper.this.writeresuiltScript = resuiltScript;
				Swiper.this.writedata = data;
			}
			LogUtil.printInfo("onswiperResult wriht");
			Message m = new Message();
			m.what = respcode;
			m.obj = msg;
			updateUI.sendMessage(m);
		}

		// For code 131109, records which entry the reader just handled; the handler computes the
		// next entry from this index.
		public void ondownloadResult(int respcode, String msg, int index,
				boolean result) {

			if (131109 == respcode) {
				downindex = index;
				Swiper.this.downresult = result;
			}
			Message m = new Message();
			m.what = respcode;
			m.obj = msg;
			updateUI.sendMessage(m);
		};

	};

	// 调用界面
	public Handler updateUI = new Handler() {
		// Dispatches on the response code. Unknown codes are ignored, and every branch that
		// touches dialogs expects onCreate to have built them.
		@Override
		public void handleMessage(android.os.Message msg) {
			// 根据封装出来的接口 这里根据相应码获取相应结果，进行界面更新
			super.handleMessage(msg);
			switch (msg.what) {

			// Failure path: shows the message and closes every dialog the flow may have open.
			case 131073:
				LOG.showToast(Swiper.this, msg.obj.toString());
				initdialog.dismiss();
				dialog.dismiss();
				dialog_ic.dismiss();
				break;
			case 131074:
				LOG.showToast(Swiper.this, msg.obj.toString());
				dialog.dismiss();
				dialog_ic.dismiss();
				// When the message asks the user to swipe again, the ready code 131088 is posted
				// again, so the swipe restarts with the same type.
				if ("请重新刷卡".equals(msg.obj.toString())) {
					Message m = new Message();
					m.what = 131088;
					m.obj = "检测到设备";
					updateUI.sendMessage(m);
				}
				break;
			case 131075:
				// 读卡完成，弹出密码输入框
				dialog.dismiss();
				dialog_ic.dismiss();
				LOG.showLog("jics", "dorequest");
				// Each completed read gets a new transaction log number, stored in the common
				// parameter that the next request sends.
				translognumber = CryptoUtils.getInstance().getTransLogNo();
				LogUtil.printInfo(translognumber);
				pridaliaTransLogNo.setValue(translognumber);
				inputDialog.show();
				// A balance inquiry has no amount, so the tip is blank; a payment shows the order
				// amount decoded for display.
				if ("balance".equals(actiontype)) {
					inputDialog.setTip("");
				} else {
					inputDialog.setTip(MessageFormat.format(getResources()
							.getString(R.string.tips_mini_elvotro_pay),
							MoneyEncoder.decodeFormat(amount)));
				}
				break;
			// Connection fallback chain: myswiper (2102273) falls back to audio (2102276), and
			// audio (2102275) falls back to myswiper (2102274). A failure on either second step
			// disconnects it and opens Bluetooth search. For example, type 8194 starts at 2102273,
			// the first failure moves to audio, and a second failure opens the Bluetooth list.
			case 131078:
			case 131081:
				// 当前连接方式失败时依次切换到下一种连接方式
				if (devicestep != 2102276
						&& devicestep != 2102274) {
					if (devicestep == 2102275) {
						myaudioswiper.disconnectSwiper();
						devicestep = 2102274;
						myswiper.connectSwiper(type);
					} else if (devicestep == 2102273) {
						myswiper.disconnectSwiper();
						myswiper.disconnectminiSwiper();
						devicestep = 2102276;
						myaudioswiper.connectSwiper();
					}

				} else {
					if (devicestep == 2102276) {
						myaudioswiper.disconnectSwiper();
					} else if (devicestep == 2102274) {
						myswiper.disconnectSwiper();
						myswiper.disconnectminiSwiper();
					}
					initdialog.dismiss();

					myblueswiper.connectSwiper(devicelistener);
					bluelistdialog.show();
					bluelistdialog.SearchComplete(false);
					LOG.showToast(Swiper.this, msg.obj.toString());
				}

				break;
			// Reader is ready: type groups choose which reader swipes and which waiting dialog
			// appears, with the action picked by actiontype.
			case 131088:
				// 设备就绪，按设备类型开始刷卡
				initdialog.dismiss();
				isrunning = false;
				// With 2102278 set, a later 131078 or 131081 matches neither fallback step, so no
				// reconnection starts.
				devicestep = 2102278;
				LogUtil.printInfo("devicetype==" + type);
				// Type 0 starts no swipe; any unlisted nonzero type only gets the unsupported
				// toast.
				if (type != 0) {
					if (type == 8196
							|| type == 8194
							|| type == 8193) {
						dialog.show();
						if ("balance".equals(actiontype)) {
							myswiper.swiperCard(type, "BankCardBalance",
									orderid, amount);
						} else {
							myswiper.swiperCard(type, "JFPalCardPay", orderid,
									amount);
						}
					} else if (type == 8198
							|| type == 8200) {
						dialog.show();
						if ("balance".equals(actiontype)) {
							myblueswiper.swiperCard(type, "BankCardBalance",
									orderid, amount);
						} else {
							myblueswiper.swiperCard(type,
									"JFPalCardPay", orderid, amount);
						}
					} else if (type == 8208
							|| type == 8209
							|| type == 8213) {
						// While keys are still needed, these IC types send the key request instead
						// of swiping; the swipe restarts once the download and psam update post
						// 131088 again.
						if (needpublickey) {

							getPublickey();
						} else {

							dialog_ic.show();

							if ("balance".equals(actiontype)) {

								myblueswiper.swiperCard(type,
										"BankCardBalance", orderid, amount);

							} else {

								myblueswiper.swiperCard(type,
										"JFPalCardPay", orderid,
										amount);
							}
						}
					} else if (type == 8199
							|| type == 8212) {
						dialog.show();
						if ("balance".equals(actiontype)) {
							myaudioswiper.swiperCard(type, "BankCardBalance",
									orderid, amount);

						} else {
							myaudioswiper.swiperCard(type, "JFPalCardPay",
									orderid, amount);
						}
					} else if (type == 8210
							|| type == 8211) {
						dialog_ic.show();
						if ("balance".equals(actiontype)) {
							myaudioswiper.swiperCard(type, "BankCardBalance",
									orderid, amount);

						} else {
							myaudioswiper.swiperCard(type, "JFPalCardPay",
									orderid, amount);
						}
					} else if (type == 8201) {
						if (needpublickey) {

							getPublickey();
						} else {

							dialog_ic.show();
							if ("balance".equals(actiontype)) {
								myswiper.swiperCard(type, "BankCardBalance",
										orderid, amount);

							} else {
								myswiper.swiperCard(type, "JFPalCardPay",
										orderid, amount);
							}
						}
					} else {
						LOG.showToast(Swiper.this, "暂不支持");
					}
				}

				break;
			// Second read-complete path: no password prompt, so the request uses the current
			// cardpsw, which is the initial value unless a password was entered before.
			case 131089:
				dialog.dismiss();
				dialog_ic.dismiss();
				LOG.showLog("jics", "dorequest");
				translognumber = CryptoUtils.getInstance().getTransLogNo();
				LogUtil.printInfo(translognumber);
				pridaliaTransLogNo.setValue(translognumber);
				// 判断是否设置需签字
				if ("balance".equals(actiontype) || !orderinfo.isNeedSign()) {
					doRequest();
				} else {
					// These types skip the signature screen even when the order needs a signature;
					// other types collect it in OrderSignature, whose result returns with
					// PAYWITHSIGN.
					if (type == 8196
							|| type == 8200
							|| type == 8209
							|| type == 8212
							|| type == 8211) {
						doRequest();
					} else {
						Intent it = new Intent(Swiper.this,
								OrderSignature.class);
						it.putExtra("orderinfo", orderinfo);
						Swiper.this.startActivityForResult(it, PAYWITHSIGN);
					}

				}

				break;
			// Posted after the Bluetooth reader opens; asks it for the KSN, which comes back
			// through onswiperResult.
			case 131091:
				LOG.showLog("jics", "do_getksn");
				myblueswiper.getksn();

				break;
			case 131093:
				// IC卡回写结果回调
				icbackruning = false;
				writdialog.dismiss();
				// The application parameter still holds the request that led to the write-back, so
				// it selects the balance screen or the payment path.
				if (pridaliaApplication.getValue().equals("BankCardBalance.Req")) {

					intentBalance();

				} else if (pridaliaApplication.getValue().equals(
						"JFPalCardPay.Req")) {

					intentCardPay();
				}

				break;
			// Turns the reported index into an overall position, with keys first and aid entries
			// after them. With 3 keys and 4 aids: index 2 in the key step gives position 3, which
			// is not below 3, so aid 0 is sent and the step becomes "aid". Then index 0 gives
			// 0+1+3 = 4, and index 3 gives 7, which equals 3+4 and ends the download.
			case 131109:
				// 公钥及aid逐条下载
				int pos = 0;
				if ("publickey".equals(step)) {
					pos = downindex + 1;
				} else {
					pos = downindex + 1 + publickeyInfolist.size();
				}
				// Sends the key entry after the one just reported, built as "31" followed by its
				// rid, key index and key text; the method is chosen by type.
				if (pos < publickeyInfolist.size()) {
					LOG.showLog("writresult====" + downindex + "------"
							+ downresult + "++++++all.size==" + publickeyInfolist.size()+list.size());
					if (type == 8201) {
						myswiper.download(0, downindex + 1, "31"
								+ publickeyInfolist.get(downindex + 1).getRid()
								+ publickeyInfolist.get(downindex + 1)
										.getKeyIndex()
								+ publickeyInfolist.get(downindex + 1)
										.getIcKeys());
					} else if (type == 8208
							|| type == 8209
							|| type == 8213) {

						myblueswiper.download(0, downindex + 1, "31"
								+ publickeyInfolist.get(downindex + 1).getRid()
								+ publickeyInfolist.get(downindex + 1)
										.getKeyIndex()
								+ publickeyInfolist.get(downindex + 1)
										.getIcKeys());
					} else if (type == 8210
							|| type == 8211) {

						myaudioswiper.download(0, downindex + 1, "31"
								+ publickeyInfolist.get(downindex + 1).getRid()
								+ publickeyInfolist.get(downindex + 1)
										.getKeyIndex()
								+ publickeyInfolist.get(downindex + 1)
										.getIcKeys());
					} 
					dialog_download.setTip(pos,publickeyInfolist.size()+list.size());
					LOG.showLog("  key   currestpos===" + pos + "===total==="
							+ publickeyInfolist.size()+list.size()+"   index   "+downindex);
				} else {
					// Aid entries are sent with download kind 1 and their own index, which is the
					// overall position minus the key count.
					if(pos<publickeyInfolist.size()+list.size()){
						step = "aid";
						if (type == 8201) {
							myswiper.download(1, pos-publickeyInfolist.size(),
									list.get(pos-publickeyInfolist.size()));
						}  else if (type == 8208
								|| type == 8209
								|| type == 8213) {

							myblueswiper.download(1, pos-publickeyInfolist.size(),
									list.get(pos-publickeyInfolist.size()));
						} else if (type == 8210
								|| type == 8211) {

							myaudioswiper.download(1, pos-publickeyInfolist.size(),
									list.get(pos-publickeyInfolist.size()));
						} 
						dialog_download.setTip(pos,publickeyInfolist.size()+list.size());
						LOG.showLog(" aid  currestpos===" + pos + "===total==="
								+ publickeyInfolist.size()+list.size()+"   index   "+downindex);
					}
				
				}
				// When the position reaches the total entry count, the download is complete;
				// updatePsam is sent, and its reply posts 131088 to start the swipe.
				if (pos == publickeyInfolist.size() + list.size()){
					dialog_download.dismiss();
					updatePsam();
				}

				break;
			// Besides the toast, a pending write-back counts as finished, and the flow goes on to
			// the result screen.
			case 131121:
				LOG.showToast(Swiper.this, msg.obj.toString());
				dialog.dismiss();
				dialog_ic.dismiss();
				if (icbackruning) {
					icbackruning = false;
					writdialog.dismiss();
					if (pridaliaApplication.getValue().equals(
							"BankCardBalance.Req")) {
						intentBalance();
					} else if (pridaliaApplication.getValue().equals(
							"JFPalCardPay.Req")) {
						intentCardPay();
					}
				}

				break;
			case 131122:
				LOG.showToast(Swiper.this, msg.obj.toString(), "up");
				break;
			// Closes the init and swipe dialogs without any message.
			case 131153:
				initdialog.dismiss();
				dialog.dismiss();
				dialog_ic.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Picks the request by actiontype; the request methods hand it to the base class's doRequest
	 * with a listener.
	 */
	public void doRequest() {
		if ("balance".equals(actiontype)) {
			getBankCardBalance();
		} else {
			doJFPalCardPay();
		}
	}

	/**
	 * Reads the action and order from the intent extras, builds the readers and dialogs, and
	 * starts detection. The dialogs must exist before rundetect, because rundetect and the handler
	 * show and dismiss them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paybycard);
		setTitleName(getResources().getString(R.string.please_swipe));

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exitswiper();
				finish();
			}
		});
		logger.setDebug(true);
		localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		payFortype = getIntent().getStringExtra("PayForSenior");
		actiontype = getIntent().getStringExtra("ActionType");
		LOG.showLog("actiontype = " + actiontype);

		// A balance inquiry has no order, so it uses a zero order id and amount "000"; a payment
		// requires an orderinfo extra.
		if ("balance".equals(actiontype)) {
			orderid = "0000000000000000";
			amount = "000";
		} else {
			orderinfo = (OrderInfo) getIntent().getExtras().get("orderinfo");
			amount = orderinfo.getRealAmt();
			orderid = orderinfo.getOrderId();
		}

		type = PreferenceUtil.getInstance(this).getInt("devicetype_elvotro",
				8194);
		LogUtil.printInfo("get devicetype==" + type);
		// 一些初始化参数
		initQtPatParams();
		// The readers are created after initQtPatParams; all of them report through qtUIListener
		// with the same mode constant.
		myswiper = new QtSwiper(Swiper.this, qtUIListener,
				65537);
		myblueswiper = new QtBlueSwiper(Swiper.this, qtUIListener,
				65537);
		myaudioswiper = new QtAudioSwiper(Swiper.this, qtUIListener,
				65537);
		dialog = new SwiperDialog(Swiper.this, R.style.mydialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog_ic = new SwiperIcDialog(Swiper.this, R.style.mydialog);
		dialog_ic.setCanceledOnTouchOutside(false);

		initdialog = new ProgressDialog(this);
		initdialog.setMessage("设备初始化中，请稍后...");
		initdialog.setCanceledOnTouchOutside(false);
		
		// devicelistener must exist before any Bluetooth connect, which receives it in rundetect
		// and in the fallback.
		devicelistener = new bDeviceSearchListener();
		bluelistdialog = new BluetoothDialog(Swiper.this, R.style.mydialog,
				deviceinfo, this);
		bluelistdialog.setCanceledOnTouchOutside(false);

		inputDialog = new CardpwdInputDialog(Swiper.this, R.style.mydialog,
				this);
		inputDialog.setCanceledOnTouchOutside(false);
		// The headset receiver lets plugging and unplugging re-run detection; onDestroy
		// unregisters it.
		registerHeadsetPlugReceiver();
		dialog_download = new ICDownloadDialog(Swiper.this, R.style.mydialog);
		dialog_download.setCanceledOnTouchOutside(false);
		// Both branches call rundetect; the plug state only changes the log line.
		if (localAudioManager.isWiredHeadsetOn()) {
			Log.v("jics", "inserted");
			rundetect();
		} else {
			Log.v("jics", "uninserted");
			rundetect();
		}

		// Cancelling the init or Bluetooth dialog clears isrunning, so the next plug event can run
		// detection again.
		initdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isrunning = false;
			}
		});
		bluelistdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isrunning = false;
			}
		});
	}

	/**
	 * Listens for the platform headset-plug broadcast action, which covers audio-jack readers.
	 */
	private void registerHeadsetPlugReceiver() {
		this.headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Chooses a connection route once per run. Bluetooth already connected posts 131088; otherwise
	 * myswiper detection starts an audio or myswiper connect, depending on type. If myswiper finds
	 * no device, Bluetooth search starts instead. Example: myswiper present, Bluetooth absent,
	 * type 8199 sets devicestep 2102275 and connects over audio.
	 */
	private void rundetect() {
		if (!isrunning) {
			Log.v("jics", "plugin……");
			isrunning = true;
			if (myswiper.hasdevice()) {
				if (myblueswiper.hasdevice()) {
					Message m = new Message();
					m.what = 131088;
					m.obj = "检测到设备";
					updateUI.sendMessage(m);
				} else {
					dialog.dismiss();
					dialog_ic.dismiss();
					bluelistdialog.dismiss();
					initdialog.show();
					if (type == 8199
							|| type == 8210
							|| type == 8212
							|| type == 8211) {
						devicestep = 2102275;
						myaudioswiper.connectSwiper();
					} else {
						devicestep = 2102273;
						myswiper.connectSwiper(type);
					}

				}
			} else {
				// myswiper found no device: use a connected Bluetooth reader if there is one,
				// otherwise open the device list, then close the other dialogs and disconnect
				// myswiper.
				if (myblueswiper.hasdevice()) {
					Message m = new Message();
					m.what = 131088;
					m.obj = "检测到设备";
					updateUI.sendMessage(m);
				} else {
					myblueswiper.connectSwiper(devicelistener);
					bluelistdialog.show();
					bluelistdialog.SearchComplete(false);
				}
				initdialog.dismiss();
				dialog.dismiss();
				dialog_ic.dismiss();
				if (myswiper != null) {
					myswiper.disconnectSwiper();
				}
			}
		}

	}

	/**
	 * 耳机插拔的广播
	 */
	class HeadsetPlugReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with a state extra re-runs detection on both plug and unplug;
			// isrunning drops calls while a run is active.
			if (intent.hasExtra("state"))
				rundetect();

		}

	}

	/**
	 * Delegates to the base class to set the common request parameters.
	 */
	@Override
	public void initQtPatParams() {
		// 初始化通用参数
		super.initQtPatParams();
	}

	/**
	 * Builds a payment request: the application goes into the attribute list and the fields into
	 * the parameter list in a fixed order. The card password is encrypted together with the order
	 * id, and the order amount is encoded for posting. Card type, serial number and IC data are
	 * whatever the reader last reported, and empty strings if nothing was reported.
	 */
	public void doJFPalCardPay() {
		pridaliaApplication = new Param("application", "JFPalCardPay.Req");
		// 商户号

		pridaliaMerchantId = new Param("merchantId", orderinfo.getMerchantId());
		// 产品编号，
		pridaliaProductId = new Param("productId", orderinfo.getProductId());
		// 交易金额
		pridaliaOrderAmt = new Param("orderAmt",
				MoneyEncoder.encodeToPost(orderinfo.getOrderAmt()));
		// 卡信息
		pridaliaCardInfo = new Param("cardInfo", cardInfo);
		// 卡密码
		pridaliaCardPassword = new Param("cardPassword",
				PridaLiaEncode.encryptCardPwd(orderid, cardpsw, false));
		// 订单号
		pridaliaOrderId = new Param("orderId", orderid);

		pridaliaIcdata = new Param("icData", icdata);
		pridaliaSerialNum = new Param("serialNum", serialnum);
		pridaliaCardType = new Param("cardType", cardtype);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaMerchantId);
		pridaliaParameterList.add(pridaliaProductId);
		pridaliaParameterList.add(pridaliaOrderAmt);
		pridaliaParameterList.add(pridaliaCardInfo);
		pridaliaParameterList.add(pridaliaCardPassword);
		pridaliaParameterList.add(pridaliaOrderId);
		pridaliaParameterList.add(pridaliaIcdata);
		pridaliaParameterList.add(pridaliaSerialNum);
		pridaliaParameterList.add(pridaliaCardType);
		// On success, sends message 83 to the base class's handler; the other outcomes do nothing
		// here.
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {
			}

			@Override
			public void onTradeFailed() {
			}
		});
	}

	/**
	 * Same shape as the payment request but without merchant, product and amount; orderid is the
	 * zero id set in onCreate.
	 */
	public void getBankCardBalance() {
		pridaliaApplication = new Param("application", "BankCardBalance.Req");
		// 卡信息
		pridaliaCardInfo = new Param("cardInfo", cardInfo);
		// 卡密码
		pridaliaCardPassword = new Param("cardPassword",
				PridaLiaEncode.encryptCardPwd(orderid, cardpsw, false)
				);

		// 订单编号，
		pridaliaOrderId = new Param("orderId", orderid);

		LogUtil.printInfo("orderid+++++" + orderid);

		pridaliaIcdata = new Param("icData", icdata);
		pridaliaSerialNum = new Param("serialNum", serialnum);
		pridaliaCardType = new Param("cardType", cardtype);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaCardInfo);
		pridaliaParameterList.add(pridaliaCardPassword);
		pridaliaParameterList.add(pridaliaOrderId);
		pridaliaParameterList.add(pridaliaIcdata);
		pridaliaParameterList.add(pridaliaSerialNum);
		pridaliaParameterList.add(pridaliaCardType);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onLoginAnomaly() {
			}

			@Override
			public void onOtherState() {
			}

			@Override
			public void onTradeFailed() {
			}
		});
	}

	/**
	 * Routes the server reply by the application of the last request. Card type "11" payments and
	 * balances first write the returned IC data back to the reader and finish through code 131093
	 * or 131121; other card types go straight to their result screen. The key reply starts the
	 * download, the psam update restarts the swipe, and the sign slip leads to printing or
	 * signing.
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("BankCardBalance.Req")) {

			if ("11".equals(cardtype)) {
				showunplugin = "show";
				LogUtil.printInfo("icdata ===" + pridaliaResult.getIcData());

				writdialog = new ProgressDialog(this);
				writdialog.setMessage("ic回写中，请稍后...");
				writdialog.setCanceledOnTouchOutside(false);
				writdialog.show();
				icbackruning = true;
				if (type == 8201) {
					// Returned IC data that is null or the text "null" is written back as an empty
					// string.
					if (pridaliaResult.getIcData() != null
							&& !"null".equals(pridaliaResult.getIcData())) {
						myswiper.writBack("00", pridaliaResult.getIcData());
					} else {
						myswiper.writBack("00", "");
					}
				} else if (type == 8208
						|| type == 8209
						|| type == 8213) {
					if (pridaliaResult.getIcData() != null
							&& !"null".equals(pridaliaResult.getIcData())) {
						myblueswiper.writBack("00", pridaliaResult.getIcData());
					} else {
						myblueswiper.writBack("00", "");
					}
				} else if (type == 8210
						|| type == 8211) {
					if (pridaliaResult.getIcData() != null
							&& !"null".equals(pridaliaResult.getIcData())) {
						myaudioswiper.writBack("00", pridaliaResult.getIcData());
					} else {
						myaudioswiper.writBack("00", "");
					}
				}

			} else {
				showunplugin = "";
				intentBalance();
			}
		} else if (pridaliaApplication.getValue().equals("JFPalCardPay.Req")) {
			LOG.showToast(Swiper.this, pridaliaResult.getRespDesc());
			// The trade description is kept for the success screen opened later by intentCardPay
			// or intentactivity.
			words = pridaliaResult.getTradeDesc();

			if ("11".equals(cardtype)) {
				showunplugin = "show";
				writdialog = new ProgressDialog(this);
				writdialog.setMessage("ic回写中，请稍后...");
				writdialog.setCanceledOnTouchOutside(false);
				writdialog.show();
				icbackruning = true;
				if (type == 8201) {
					if (pridaliaResult.getIcData() != null
							&& !"null".equals(pridaliaResult.getIcData())) {
						myswiper.writBack("00", pridaliaResult.getIcData());
					} else {
						myswiper.writBack("00", "");
					}
				} else if (type == 8208
						|| type == 8209
						|| type == 8213) {
					if (pridaliaResult.getIcData() != null
							&& !"null".equals(pridaliaResult.getIcData())) {
						myblueswiper.writBack("00", pridaliaResult.getIcData());
					} else {
						myblueswiper.writBack("00", "");
					}
				} else if (type == 8210
						|| type == 8211) {
					if (pridaliaResult.getIcData() != null
							&& !"null".equals(pridaliaResult.getIcData())) {
						myaudioswiper.writBack("00", pridaliaResult.getIcData());
					} else {
						myaudioswiper.writBack("00", "");
					}
				}
			} else {
				showunplugin = "";

				intentCardPay();
			}
		}else if (pridaliaApplication.getValue().equals("GetPublicKey.Req")) {

			// Parsing sets needpublickey to true only when resultCode is "0000" and at least one
			// key came back.
			getpublickeyFromJson(pridaliaResult.getData());

			LogUtil.printInfo(pridaliaResult.getData());

			// Setting the flag false before downloading means the next 131088 swipes instead of
			// fetching keys again. The first key entry is built the same way as in 131109, and its
			// reply drives the rest through that code.
			if (needpublickey) {
				needpublickey = false;
				dialog_download.show();
				if (type == 8201) {
					myswiper.download(0, 0, "31"
							+ publickeyInfolist.get(0).getRid()
							+ publickeyInfolist.get(0).getKeyIndex()
							+ publickeyInfolist.get(0).getIcKeys());
				}  else if (type == 8208
						|| type == 8209
						|| type == 8213) {

					myblueswiper.download(0, 0, "31"
							+ publickeyInfolist.get(0).getRid()
							+ publickeyInfolist.get(0).getKeyIndex()
							+ publickeyInfolist.get(0).getIcKeys());
				} else if (type == 8210
						|| type == 8211) {

					myaudioswiper.download(0, 0, "31"
							+ publickeyInfolist.get(0).getRid()
							+ publickeyInfolist.get(0).getKeyIndex()
							+ publickeyInfolist.get(0).getIcKeys());
				} 

			} else {
				// No keys to load, so the swipe starts at once.
				Message m = new Message();
				m.what = 131088;
				m.obj = "检测到设备";
				updateUI.sendMessage(m);
			}

		} else if (pridaliaApplication.getValue().equals("UpdatePsamid.Req")) {

			// The psam update reply restarts the swipe; needpublickey is now false, so the reader
			// swipes.
			Message m = new Message();
			m.what = 131088;
			m.obj = "检测到设备";
			updateUI.sendMessage(m);
		} else if (pridaliaApplication.getValue().equals("GetSignSalesSlipInfo.Req")) {// 获取一个签购单

			// The slip is parsed into signSlipInfo before intentactivity, because connectstring
			// reads it.
			getSaleSlipFromJson(pridaliaResult.getData());
			intentactivity();
		}
	}

	/**
	 * Back disconnects the reader first, then returns the superclass result, so back keeps its
	 * default handling.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {

		switch (keycode) {

		case KeyEvent.KEYCODE_BACK:
			exitswiper();
			break;
		}

		return super.onKeyDown(keycode, event);
	}

	/**
	 * Runs the mini disconnect on the calling thread, then on a background thread disconnects the
	 * reader that matches type. Types outside these lists, such as 8193 or 8201, get only the mini
	 * disconnect.
	 */
	private void exitswiper() {
		if (myswiper != null) {
			myswiper.disconnectminiSwiper();
		}
		new Thread(new Runnable() {
			// 耗时的操作
			public void run() {
				if (type == 8194
						|| type == 8196) {
					if (myswiper != null) {
						myswiper.disconnectSwiper();
					}

				}
				if (type == 8198 || type == 8200
						|| type == 8208 || type == 8209 || type == 8213) {
					if (myblueswiper != null) {
						myblueswiper.disconnectSwiper();
					}

				}

				if (type == 8199
						|| type == 8212
						|| type == 8210
						|| type == 8211) {
					if (myaudioswiper != null) {
						myaudioswiper.disconnectSwiper();
					}

				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		if (headsetPlugReceiver != null) {
			Swiper.this.unregisterReceiver(headsetPlugReceiver);
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 90 means the child finished normally; 91 from the signature screen exits; 8885
		// from any child closes this screen and passes 8886 up.
		if (resultCode == 90) {
			if (requestCode == PAYWITHSIGN) {
				signdata = (byte[]) data.getExtras().get("signarray");
				longitude = data.getExtras().getString("longitude");
				latitude = data.getExtras().getString("latitude");

				// Parameters are reset before resending, and the saved log number is restored so
				// the signed request keeps the same transaction number.
				initQtPatParams();
				pridaliaTransLogNo.setValue(translognumber);
				doRequest();
			} else if (requestCode == SHOWBANLANCE) {
				// "Finish" closes the flow; any other result starts another swipe if a reader is
				// present, otherwise it reports a connection failure.
				String result = data.getExtras().getString("result");
				if ("Finish".equals(result)) {
					exitswiper();
					setResult(8886);
					finish();
				} else {
					if (myswiper.hasdevice() || myblueswiper.hasdevice()) {
						Message m = new Message();
						m.what = 131088;
						m.obj = "检测到设备";
						updateUI.sendMessage(m);
					} else {
						Message m = new Message();
						m.what = 131074;
						m.obj = "设备连接失败";
						updateUI.sendMessage(m);

						LOG.showToast(this, "设备未连接");
					}

				}

			}
		} else if (resultCode == 91) {
			if (requestCode == PAYWITHSIGN) {
				exitswiper();
				finish();
			}

		}else if (8885 == resultCode) {
			LogUtil.printInfo("child_close_all");
			exitswiper();
			setResult(8886);
			finish();

		}
	}

	/**
	 * Called by CardpwdInputDialog with the typed password, which replaces the initial cardpsw
	 * before the request.
	 */
	@Override
	public void getcardpwd(String text) {
		cardpsw = text;
		minidata();

	}

	// 判断签名信息
	private void minidata() {
		// Unlike the 131089 path, this one sends every signing order to OrderSignature whatever
		// the device type.
		if ("balance".equals(actiontype) || !orderinfo.isNeedSign()) {
			doRequest();
		} else {
			Intent it = new Intent(Swiper.this, OrderSignature.class);
			it.putExtra("orderinfo", orderinfo);
			Swiper.this.startActivityForResult(it, PAYWITHSIGN);
		}
	}

	// 蓝牙sdk回调
	@Override
	public void getBlueToothMac(final String blueaddress) {
		// The address is stored in a field, and the blocking init runs on a new thread. Result 0
		// posts 131091 to fetch the KSN; any other value posts the 131074 failure.
		address = blueaddress;
		new Thread() {
			public void run() {
				LogUtil.printInfo("open address:" + address);
				int i = myblueswiper.initSwiper(address);
				LogUtil.printInfo("打开完成 " + i);
				if (i == 0) {
					LogUtil.printInfo("设备连接成功");
					Message m = new Message();
					m.what = 131091;
					m.obj = "获取ksn";
					updateUI.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 131074;
					m.obj = "设备连接失败";
					updateUI.sendMessage(m);
					LogUtil.printInfo("设备连接失败" + i);
				}

			}
		}.start();

	}

	/**
	 * Shows the balance from the last server result; the screen returns through SHOWBANLANCE.
	 */
	private void intentBalance() {
		Intent itbalance = new Intent(Swiper.this,
				BankCardBalanceInquiry.class);
		itbalance.putExtra("showunplugin", showunplugin);
		itbalance.putExtra("CardBalance", pridaliaResult.getBalance());
		Swiper.this.startActivityForResult(itbalance, SHOWBANLANCE);

	}

	private void intentCardPay() {
		// 判断是否需要签字
		if (orderinfo.isNeedSign()) {
			// A signing order fetches the sign slip first; its reply reaches intentactivity
			// through doAfterRequestSuccess.
			getSignSlip();
		} else {
			Intent intent = new Intent(Swiper.this, PaymentSuccessful.class);
			intent.putExtra("convenicepaysucced", words);
			intent.putExtra("showunplugin", showunplugin);
			intent.putExtra("PayForSenior", payFortype);
			startActivityForResult(intent, 8888);
		}
	}

	/**
	 * Trade description text from the payment reply, passed to the success screen.
	 */
	private String words = "";
	String address;

	/**
	 * 解析SaleSlipe数据
	 */

	private void parseSalesSlipe(String str) {
		// Splits the slip text at commas; each item starts with a two-character tag, so every item
		// needs at least two characters. Items tagged "00" are split at spaces, the first token is
		// matched as the label, and the last token is taken as the value. For example, "00订单号 123"
		// sets the order id to "123".
		if (str != null) {
			String[] strItem = str.split(",");
			for (String s : strItem) {
				String strCon1 = s.substring(0, 2);
				String strCon2 = s.substring(2, s.length());
				if (strCon1.equals("00")) {
					String[] strName = strCon2.split(" ");
					if (strName[0].equals("终端编号")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setTermId(strName[strName.length - 1]);
					} else if (strName[0].equals("商户编号")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setBranchId(strName[strName.length - 1]);
					} else if (strName[0].equals("商户名称")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setBranchName(strName[strName.length - 1]);
					} else if (strName[0].equals("持卡人卡号")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setAccount(strName[strName.length - 1]);
					} else if (strName[0].equals("日期")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setLocalDate(strName[strName.length - 1]);
					} else if (strName[0].equals("时间")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setLocalTime(strName[strName.length - 1]);
					} else if (strName[0].equals("交易流水号")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setLocalLogNo(strName[strName.length - 1]);
					} else if (strName[0].equals("交易类型")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setTransName(strName[strName.length - 1]);
					} else if (strName[0].equals("交易金额")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setAmount(strName[strName.length - 1]);
					} else if (strName[0].equals("订单号")) {
						LogUtil.printInfo(strName[strName.length - 1]);
						tradinfo.setOrderId(strName[strName.length - 1]);
					}

				}
			}
		}
	}

	/**
	 * Key request keyed by ic_ksn; called from the handler, so the 50 ms sleep runs on that
	 * handler's thread. The reply is handled under "GetPublicKey.Req".
	 */
	private void getPublickey() {
		pridaliaApplication = new Param("application", "GetPublicKey.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		Param pridaliaInstrVersion = new Param("psamid",
				ic_ksn);
		pridaliaParameterList.add(pridaliaInstrVersion);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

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
	 * Reports the reader's psamid after the key and aid download; the reply posts 131088 to start
	 * the swipe.
	 */
	private void updatePsam() {
		pridaliaApplication = new Param("application", "UpdatePsamid.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		Param pridaliaInstrVersion = new Param("psamid",
				ic_ksn);
		pridaliaParameterList.add(pridaliaInstrVersion);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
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

	private void getSignSlip() {

		pridaliaApplication = new Param("application", "GetSignSalesSlipInfo.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		Param pridaliaOrderno = new Param("orderId", orderid);
		// Requests the slip for the current order id with flag "0"; the reply is handled under
		// "GetSignSalesSlipInfo.Req".
		Param pridaliaFlag = new Param("flag", "0");
		pridaliaParameterList.add(pridaliaOrderno);
		pridaliaParameterList.add(pridaliaFlag);

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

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
	 * Expects a result object holding resultCode, a resultBean array of keys and a resultAic array
	 * given as a string. Keys are added to publickeyInfolist without clearing it first. Any
	 * missing field throws JSONException, which sets needpublickey false.
	 */
	public void getpublickeyFromJson(String jsonstring) {
		if (null != jsonstring && jsonstring.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(jsonstring);
				// Reading message throws if it is absent, which sends control to the catch.
				jsonObj.getJSONObject("result").getString(
						"message");
				String resultCode = jsonObj.getJSONObject("result").getString(
						"resultCode");
				if ("0000".equals(resultCode)) {
					JSONArray keys = jsonObj.getJSONArray("resultBean");
					needpublickey = keys.length() > 0;
					for (int i = 0; i < keys.length(); i++) {
						ICPublickeyInfo publickeyInfo = new ICPublickeyInfo();
						publickeyInfo.setDownFlag(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"downFlag"));
						publickeyInfo.setExpiDate(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"expiDate"));
						publickeyInfo.setIcKeys(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"icKeys"));
						publickeyInfo.setKeyIndex(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"keyIndex"));
						publickeyInfo.setRid(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"rid"));
						publickeyInfo.setTimesTamp(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"timesTamp"));
						publickeyInfo.setVerNo(JsonUtils
								.getValueFromJSONObject(keys.getJSONObject(i),
										"verNo"));
						publickeyInfolist.add(publickeyInfo);
					}

					// The aid array text is flattened by removing brackets and quotes and
					// splitting at commas: ["A","B"] becomes A and B. An empty array "[]" becomes
					// a list with one empty string.
					String resultaid = jsonObj.getString("resultAic");
					String[] resultaid1 = resultaid.replace("[", "")
							.replace("]", "").replace("\"", "").split(",");
					list = new ArrayList<String>();
					for (int i = 0; i < resultaid1.length; i++) {
						list.add(resultaid1[i]);
					}
					LogUtil.printInfo("resultaid.lenth===" + resultaid1.length);
				} else {
					needpublickey = false;
				}
			}

			catch (JSONException e) {
				needpublickey = false;
				e.printStackTrace();
			}
		}

	}

	public void getSaleSlipFromJson(String jsonstring) {
		if (null != jsonstring && jsonstring.length() > 0) {
			try {
				JSONObject jsonObj = new JSONObject(jsonstring);

				// Only the first resultBean element is read. An empty array throws after
				// signSlipInfo has been replaced, which leaves it with no fields set; a missing
				// array keeps the earlier value.
				JSONArray keys = jsonObj.getJSONArray("resultBean");
				signSlipInfo = new TradeSignSlipInfo();
				signSlipInfo.setHostMerchantName(JsonUtils
						.getValueFromJSONObject(keys.getJSONObject(0),
								"hostMerchantName"));
				signSlipInfo.setAcqMerchantId(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "acqMerchantId"));
				signSlipInfo.setAcqTermId(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "acqTermId"));
				signSlipInfo.setOperatorNum(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "operatorNum"));
				signSlipInfo.setBankNo(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "bankNo"));
				signSlipInfo.setBankName(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "bankName"));
				signSlipInfo.setAccount(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "account"));
				signSlipInfo.setAcqBranchName(JsonUtils
						.getValueFromJSONObject(keys.getJSONObject(0),
								"acqBranchName"));
				signSlipInfo.setTradeType(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "tradeType"));
				signSlipInfo.setValid(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "valid"));
				signSlipInfo.setBatchNo(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "batchNo"));
				signSlipInfo.setHostLogNo(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "hostLogNo"));
				signSlipInfo.setHostAuthCode(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "hostAuthCode"));
				signSlipInfo.setDate(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "date"));
				signSlipInfo.setOrderId(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "orderId"));
				signSlipInfo.setHostRefNo(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "hostRefNo"));
				signSlipInfo.setAmount(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "amount"));
				signSlipInfo.setTradeType2(JsonUtils.getValueFromJSONObject(
						keys.getJSONObject(0), "tradeType2"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Chooses the finishing path by type. Printing types send the slip to their reader and open
	 * the success screen after 3 s (8196, 8200, 8209) or 8 s (8211, 8212, with a progress dialog).
	 * Every other type opens SignRequisitions with the signature bytes and location from
	 * OrderSignature.
	 */
	public void intentactivity() {
		if (type == 8196) {

			myswiper.printdata(connectstring());

			// The delay runs on updateUI, so the success screen opens on the handler's thread
			// after the print command was sent.
			updateUI.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(Swiper.this, PaymentSuccessful.class);
					intent.putExtra("showunplugin", showunplugin);
					intent.putExtra("convenicepaysucced", words);
					intent.putExtra("PayForSenior", payFortype);
					startActivityForResult(intent, 8888);
				}
			}, 3000);
		} else if (type == 8200
				|| type == 8209) {

			myblueswiper.printdata(connectstring());

			LOG.showLog("jics", "blue print");
			updateUI.postDelayed(new Runnable() {
				public void run() {
					Intent intent = new Intent(Swiper.this, PaymentSuccessful.class);
					intent.putExtra("showunplugin", showunplugin);
					intent.putExtra("convenicepaysucced", words);
					intent.putExtra("PayForSenior", payFortype);
					startActivityForResult(intent, 8888);
				}
			}, 3000);
		} else if (type == 8212
				|| type == 8211) {

			myaudioswiper.printdata(connectstring());
			final ProgressDialog printdialog = new ProgressDialog(this);
			printdialog.setMessage("签购单打印中，请稍后...");
			printdialog.setCanceledOnTouchOutside(false);
			printdialog.show();
			updateUI.postDelayed(new Runnable() {
				public void run() {
					printdialog.dismiss();
					Intent intent = new Intent(Swiper.this, PaymentSuccessful.class);
					intent.putExtra("showunplugin", showunplugin);
					intent.putExtra("convenicepaysucced", words);
					intent.putExtra("PayForSenior", payFortype);
					startActivityForResult(intent, 8888);
				}
			}, 8000);
		} else {

			// Location and signature come from the OrderSignature result; if that screen was
			// skipped they stay null.
			tradinfo.setLongitude(longitude);
			tradinfo.setLatitude(latitude);
			Intent it = new Intent(Swiper.this, SignRequisitions.class);
			it.putExtra("showunplugin", showunplugin);
			it.putExtra("detailInfo", tradinfo);
			it.putExtra("tradeSlipInfo", signSlipInfo);
			it.putExtra("signarray", signdata);
			it.putExtra("fromtype", 1);
			it.putExtra("PayForSenior", payFortype);
			Swiper.this.startActivityForResult(it, 8888);

		}
	}

	/**
	 * MessageFormat pattern for the printed slip: comma-separated items, each with a two-character
	 * tag. Placeholders {0} to {31} take the left and right halves of 16 slip fields in order.
	 */
	private String strprintsale = "11       中国银联POS签购单,11商户存根             请妥善保管,11,12       中国银联POS签购单,12持卡人存根           请妥善保管,12,00{0} {1},00{2} {3},00{4} {5},00{6} {7},00{8} {9},00{10} {11},00{12} {13},00{14} {15},00{16} {17},00{18} {19},00{20} {21},00{22} {23},00{24} {25},00{26} {27},00{28} {29},00{30} {31},21持卡人签名,21,22";

	/**
	 * Creates an empty slip when none was parsed, so every placeholder gets an empty string. Each
	 * field is split at "|" into label and value. The amount value is decoded, "￥" is replaced and
	 * commas are removed, because a comma would start a new item in the pattern.
	 */
	private String connectstring() {
		if (signSlipInfo == null) {
			signSlipInfo = new TradeSignSlipInfo();
		}

		return MessageFormat.format(
						strprintsale,
						getLeftValue(signSlipInfo.getHostMerchantName()),
						getRightValue(signSlipInfo.getHostMerchantName()),
						getLeftValue(signSlipInfo.getAcqMerchantId()),
						getRightValue(signSlipInfo.getAcqMerchantId()),
						getLeftValue(signSlipInfo.getAcqTermId()),
						getRightValue(signSlipInfo.getAcqTermId()),
						getLeftValue(signSlipInfo.getOperatorNum()),
						getRightValue(signSlipInfo.getOperatorNum()),
						getLeftValue(signSlipInfo.getAccount()),
						getRightValue(signSlipInfo.getAccount()),
						getLeftValue(signSlipInfo.getBankName()),
						getRightValue(signSlipInfo.getBankName()),
						getLeftValue(signSlipInfo.getAcqBranchName()),
						getRightValue(signSlipInfo.getAcqBranchName()),
						getLeftValue(signSlipInfo.getTradeType2()),
						getRightValue(signSlipInfo.getTradeType2()),
						getLeftValue(signSlipInfo.getValid()),
						getRightValue(signSlipInfo.getValid()),
						getLeftValue(signSlipInfo.getBatchNo()),
						getRightValue(signSlipInfo.getBatchNo()),
						getLeftValue(signSlipInfo.getHostLogNo()),
						getRightValue(signSlipInfo.getHostLogNo()),
						getLeftValue(signSlipInfo.getHostAuthCode()),
						getRightValue(signSlipInfo.getHostAuthCode()),
						getLeftValue(signSlipInfo.getDate()),
						getRightValue(signSlipInfo.getDate()),
						getLeftValue(signSlipInfo.getOrderId()),
						getRightValue(signSlipInfo.getOrderId()),
						getLeftValue(signSlipInfo.getHostRefNo()),
						getRightValue(signSlipInfo.getHostRefNo()),
						getLeftValue(signSlipInfo.getAmount()),
						MoneyEncoder.decodeFormat(
								getRightValue(signSlipInfo.getAmount()))
								.replace("￥", "RMB:").replace(",", ""));

	}

	/**
	 * Returns the text before the first "|": "A|B" gives "A", text without a bar comes back whole,
	 * and null gives an empty string.
	 */
	public String getLeftValue(String s) {
		if (s != null) {
			String[] strArray = s.split("\\|");
			return strArray[0];
		}
		return "";

	}

	public String getRightValue(String s) {
		String strShow = "";
		if (s != null) {
			String[] strArray = s.split("\\|");
			// Only exactly two parts give a value: "A|B" gives "B", while "A|B|C" and "A|" give an
			// empty string, because split drops a trailing empty part.
			if (strArray.length == 2) {
				strShow = strArray[1];
			}
		}
		return strShow;

	}

	/**
	 * Replaces list with four fixed entries in the same string form that the aid download sends
	 * with kind 1.
	 */
	private void initList() {
		list = new ArrayList<String>();
		String aid1 = "319F0608A000000333010101DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000999999999DF2106000000100000";
		String aid2 = "319F0608A000000333010102DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000999999999DF2106000000100000";
		String aid3 = "319F0608A000000333010103DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000999999999DF2106000000100000";
		String aid4 = "319F0608A000000333010106DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000100000DF1906000000100000DF2006000999999999DF2106000000100000";

		list.add(aid1);
		list.add(aid2);
		list.add(aid3);
		list.add(aid4);

	}

	/**
	 * Receives Bluetooth discovery events and keeps the device list dialog in sync with
	 * deviceinfo.
	 */
	class bDeviceSearchListener implements DeviceSearchListener {

		@Override
		public void discoverComplete() {
			LogUtil.printInfo("搜索结束");
			// Clearing isrunning when discovery ends lets the next plug event run detection again.
			isrunning = false;
			bluelistdialog.SearchComplete(true);
		}

		@Override
		public void discoverOneDevice(
				com.elvotro.android.bluetooth.DeviceInfo device) {
			LogUtil.printInfo("发现设备:" + device.name + " MAC:" + device.identifier);
			// Only devices whose name contains "AC" or "IPOS" are listed; an identifier already in
			// deviceinfo returns early, so each device shows once.
			if (device.name.contains("AC") || device.name.contains("IPOS")) {
				boolean addboolean = true;
				devinfo = new DeviceInfo();
				devinfo.setDeviceid(device.identifier);
				devinfo.setDevicename(device.name);
				for (int i = 0; i < deviceinfo.size(); i++) {
					if (device.identifier.equals(deviceinfo.get(i)
							.getDeviceid())) {
						return;
					}

				}
				if (addboolean) {
					deviceinfo.add(devinfo);
					bluelistdialog.RefreshList(deviceinfo);
				}
			}
		}

		@Override
		public void disConnected() {
		}

	}
}
