/*
 * A recharge screen that asks the server for a list of purchasable amounts, lets the user pick one
 * and enter an 11-digit phone number, and then hands an OrderInfo to CreateOrder. onCreate builds
 * the views, loads an info page whose URL is kept in preferences, sets the request parameters and
 * sends the list request. The base activity's success hook, doAfterRequestSuccess, parses the JSON
 * reply into the parallel lists list and coinlist and only then fills in the form. The phone
 * number can also come from a picked contact. A side panel slides in and out when the right title
 * image is tapped, animated by an AsyncTask that changes the left margin of contentLayout.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.QcoinInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝充值
 * 
 */
public class Alipay extends BaseActivity implements View.OnClickListener {
	EditText input1;
	TextView num, tv_money;
	Button bt_next;
	ImageView iv_contacts;
	LinearLayout line2;
	/**
	 * qqnum and money are filled by checkparams and then read by the bt_next handler, so they hold
	 * the last values that were checked.
	 */
	String qqnum, money, qcoinlistJson;
	OrderInfo orderinfo;
	Param pridaliaGameId;
	SelectItemPopupWindow dialog;
	/**
	 * list holds the display names shown in the picker, and coinlist holds the matching parsed
	 * items at the same index, so that selectid addresses both lists.
	 */
	ArrayList<String> list = new ArrayList<String>();
	QcoinInfo qcoinInfo = null;
	ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
	/**
	 * This is the index of the chosen item; it starts at the first entry and is changed only by
	 * the picker's confirm button.
	 */
	private int selectid = 0;
	private String gameid = "CARD60200";
	private String weburl;
	private WebView webview;
	
	//获取通讯录信息
    private String[] mPhoneString = null;
    private String phoneNumber = "";  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_alipay_recharge);
		initView();
		bindData();
		// The parameters must exist before doOrderRequest adds them to the request lists.
		initQtPatParams();
		doOrderRequest();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.title_alipay_recharge));
		input1 = (EditText) findViewById(R.id.input1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);
		tv_money = (TextView) findViewById(R.id.tv_money);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
	    iv_right = (ImageView) findViewById(R.id.iv_right);
	    iv_right.setImageResource(R.drawable.top_notice);
	    iv_right.setOnClickListener(this);
	    
	    /** 获取当前手机的dpi **/
	    scale = getResources().getDisplayMetrics().densityDpi / 240f;
	    /** 将右边copyRight的100px短转换相当于当前手机的dpi的比例px **/
	    leftPadding = (int) (leftPadding * scale);
	    
	    disPlayWidth = getResources().getDisplayMetrics().widthPixels;
	    contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
	    contentLayout.setOnClickListener(this);
	    
	    rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
	    rightLayout.setOnClickListener(this);
	    
	    contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
	    rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
	    
	    // The content fills the full screen width while the right panel is narrower by
	    // leftPadding. When the content is slid fully left, a strip leftPadding wide stays
	    // visible; on a 1080px screen with 200px padding the panel is 880px wide.
	    contentParams.width = disPlayWidth;
	    rightLayoutParams.width = disPlayWidth - leftPadding;
	    contentParams.leftMargin = 0;
	    contentLayout.setLayoutParams(contentParams);
	}

	/**
	 * Has to run after initListData: it reads list.get(0) and coinlist.get(selectid), so both
	 * lists must already be filled.
	 */
	public void initData() {
		num.setOnClickListener(this);
		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		input1.setText(PridaliaAppData.getInstance(this).getMobileNo());
		num.setText(list.get(0));
		tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid)
				.getParvalue()));
	}

	public void bindData() {
		// The page URL comes from preferences with an empty default, and an empty or null URL
		// leaves the WebView blank.
		weburl = PreferenceUtil.getInstance(this).getString(
				"alipayCharge.info", "");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings wSet = webview.getSettings();
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors are shown only as a toast with the WebView's description, and no
				// retry is made.
				LOG.showToast(Alipay.this, description);
			}
		});
		if (weburl != null && weburl.length() > 0) {
			webview.loadUrl(weburl);
		}
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Replaces the application parameter set up by the parent class with this screen's request
		// name, which is why super runs first.
		pridaliaApplication = new Param("application", "GetGameMoney.Req");
		pridaliaGameId = new Param("gameId", gameid);
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				LOG.showLog("取消", "取消");
				dialog.dismiss();
				break;
			case R.id.tv_right:
				LOG.showLog("确定", "确定");
				// Reads the wheel's current index and uses it to update both the name label and
				// the formatted amount from coinlist.
				selectid = dialog.getCurrentValue(R.id.wheelview);
				num.setText(coinlist.get(selectid).getOnlinename());
				tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(
						selectid).getParvalue()));
				dialog.dismiss();
				break;
			}
		}

	};

	/**
	 * 点击控件事件处理
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkparams()) {
				intent = new Intent(Alipay.this, CreateOrder.class);
				orderinfo = Order.ALIPAY_RECHARGE;
				orderinfo
						.setOrderDesc("00"
								+ "|"
								+ MoneyEncoder
										.EncodeFormat(
												coinlist.get(selectid)
														.getParvalue())
										.replace("\uffe5", "").replace(".", "")
										.replace(",", "") + "|" + qqnum
								+ "|00");
				// The order amount is the label text itself, in its formatted form, and not the
				// stripped digits used in the description.
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark(qqnum);
				intent.putExtra("orderinfo", orderinfo);
				startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts:
			Intent intent1 = new Intent(Intent.ACTION_PICK,  
                    ContactsContract.Contacts.CONTENT_URI);  
            startActivityForResult(intent1 , 0);
			break;
		case R.id.line2:
			// Both line2 and num open the same picker over the names in list, anchored at the
			// bottom center of the window.
			dialog = new SelectItemPopupWindow(Alipay.this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.num:
			dialog = new SelectItemPopupWindow(Alipay.this, itemsOnClick, list);
			dialog.showAtLocation((View) findViewById(R.id.bt_next),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
	    case R.id.iv_right:
	      // The flag is flipped before the slide starts. A positive speed slides the content back
	      // to margin 0 and hides the panel; a negative speed slides it left to reveal the panel.
	      if (isRightVisible) {
	        isRightVisible = false;
	        new showRightLayoutAsyncTask().execute(speed);
	      } else {
	        isRightVisible = true;
	        new showRightLayoutAsyncTask().execute(-speed);
	      }
	      break;
		}
	}

	/**
	 * 参数检查
	 */
	public boolean checkparams() {
		qqnum = input1.getText().toString();
		money = tv_money.getText().toString();
		// Accepts only input of exactly 11 characters whose first character is not 0; for example,
		// 01234567890 is rejected with a toast.
		if (qqnum == null || qqnum.length() != 11) {
			LOG.showToast(this,getResources().getString(R.string.please_enter_the_11_phone_numbers));
		} else if (qqnum.substring(0,1).equals("0")) {
			LOG.showToast(this,getResources().getString(R.string.not_a_phone_number));
		} else if (money == null) {
			LOG.showToast(this,getResources().getString(R.string.please_select_the_number_of_q_coins));
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 获取q币金额列表
	 */
	public void doOrderRequest() 
	{
		// The application and gameId parameters set in initQtPatParams are added to the parent
		// class's request lists right before the request is sent.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaGameId);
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
			public void onLoginAnomaly(){
				
			}

		});
	}
	

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		qcoinlistJson = pridaliaResult.getData();
		initListData();
		initData();
	}
	
	/**
	 * 解析q币金额列表（jsonarray组装）msg接口
	 */
	public void initListData() {
		JSONArray banks = null;
		try {
			JSONObject json = new JSONObject((String) qcoinlistJson);
			banks = json.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				qcoinInfo = new QcoinInfo();
				qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "gameid"));
				qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "gamename"));
				qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "onlineid"));
				qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "onlinename"));
				qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "parvalue"));
				qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "saleprice"));
				list.add(qcoinInfo.getOnlinename());
				coinlist.add(qcoinInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
  //菜单显示控制
  private static final int speed = 100;//滑动速度
  private LinearLayout contentLayout;
  private LinearLayout.LayoutParams contentParams;
  private LinearLayout.LayoutParams rightLayoutParams;
  
  private LinearLayout rightLayout;
  
  private int disPlayWidth;//屏幕宽度
  private int leftPadding = 100;
  public boolean isRightVisible = false;
  float scale = 0;
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // While the panel is open, Back slides it closed and consumes the key instead of leaving the
    // screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (isRightVisible) {
        isRightVisible = false;
        new showRightLayoutAsyncTask().execute(speed);
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }
  
  class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
    
    @Override
    protected Integer doInBackground(Integer... params) {
      // Moves the margin by the signed step every 30 ms and publishes each step to the UI. It
      // stops and clamps at 0 when the step is positive, or at -(width - leftPadding) when it is
      // negative. For example, with width 1080, padding 200 and step -100, it publishes -100
      // through -800, then clamps at -880.
      int leftMargin = contentParams.leftMargin;
      while (true) {
        leftMargin += params[0];
        if (params[0] > 0 && leftMargin >= 0) {
          leftMargin = 0;
          break;
        } else if (params[0] < 0
                   && leftMargin <= -contentParams.width + leftPadding) {
          leftMargin = -contentParams.width + leftPadding;
          break;
        }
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
      // Applies the clamped end position, which the loop returns without publishing it.
      contentParams.leftMargin = result;
      contentLayout.setLayoutParams(contentParams);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
	  super.onActivityResult(requestCode, resultCode, data);
	  // The request code is not checked, so any OK result that carries data is treated as a
	  // contact pick.
	  if(resultCode == Activity.RESULT_OK && data != null)
	  {
		  setAccount(data);
	  }
  }
  
  private void setAccount(Intent intent) {
	  
	  if(intent != null)
	  {
		  ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(intent.getData(), this);
		  // A contact with several numbers gets a choice dialog, and the input field is filled
		  // later in the dialog callback, which is why the method returns early here.
		  if(tPhone.size() > 1)
		  {
			  mPhoneString = new String[tPhone.size()];
			  for(int i = 0; i < tPhone.size(); i++)
			  {
				  mPhoneString[i] = tPhone.get(i);
			  }
			  new AlertDialog.Builder(this)
			  .setTitle("请选择电话号码")
			  .setSingleChoiceItems(mPhoneString, 0, new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					phoneNumber = mPhoneString[which];
					dialog.dismiss();
					input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
				}
			  }).show();
			  return;
		  }
		  else if(tPhone.size() == 1)
		  {
			  phoneNumber = tPhone.get(0);
		  }
		  else
		  {
			  // A contact with no numbers clears the input field.
			  phoneNumber = "";
		  }
		  if(phoneNumber == null)
		  {
			  phoneNumber = "";
		  }
		  // Strips +86, spaces and dashes from the number; for example, +86 123-4567-8901 becomes
		  // 12345678901.
		  input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
	  }
  }
}
