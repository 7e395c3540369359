/*
 * Collects a credit card number and cardholder name, then submits them as a card-binding request
 * and, if the binding succeeds, opens the repayment screen. While the number is typed, a text
 * watcher groups it into blocks of four and mirrors it in an enlarged popup above the field. Input
 * flags from both watchers drive the Next button's colour, and checkparams repeats the same checks
 * before submitting. doAddThisCard and doVerifyiCard switch the shared pridaliaApplication value, and
 * doAfterRequestSuccess reads it to know which reply arrived. A swiped-card result can also fill
 * the number field.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.LogUtil;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.UnitTransformUtil;

import java.util.ArrayList;

public class NewCreditAdd extends BaseActivity implements View.OnClickListener{

	EditText card_number,username;
	ImageView iv_swipe_card;//刷卡有用
	Button bt_next;//下一步
	TextView tishi;
	BankCardInfo bankCardInfo;
	SelectItemPopupWindow dialog;
	ArrayList<String> list;
	boolean isSetRepaymentDate;

	/**
	 * 信用卡校验成功的标志
	 */
	boolean iscardRight = false;
	/**
	 * 具体添加信用卡的标志
	 */
	boolean iscardBinding = false;

	boolean cardnumHasFocus = false;
	private int SWIPING_CARD = 50;//刷卡有用
	/**
	 * Guard against re-entry: show() calls setText, which fires onTextChanged again, so this flag
	 * makes every second call return at once.
	 */
	private boolean isRun=false;
	/**
	 * Last formatted card text; resetPopWindow reads its length, spaces included, to size the
	 * popup.
	 */
	private String inputStr="";
	String cardid,realName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_crediteditcard_add_layout);
		// initView must run first, because bindData attaches listeners to the views it looks up.
		initView();
		bindData();
		initQtPatParams();
		checkIsFirstLogin();
	}
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.credit_card_add));
		card_number = (EditText) findViewById(R.id.card_number);
		username = (EditText) findViewById(R.id.username);
		iv_swipe_card = (ImageView) findViewById(R.id.iv_swipe_card);
		bt_next = (Button) findViewById(R.id.bt_next);
	}
    /**
     * 检查用户是否第一次进入
     */
    public void checkIsFirstLogin(){
    	// The guide opens only when PreferenceUtil reports a first visit under the key
    	// "CreditCardAdd".
    	if(PreferenceUtil.checkIsFirstLogin(this, "CreditCardAdd")){
    		startActivity(new Intent(this,CreditCardSwingGuide.class));
    	}
    }
	public void bindData(){
		//银行卡刷卡
		iv_swipe_card.setOnClickListener(this);

		bt_next.setOnClickListener(this);
		// Glyph width must be measured before initPopWindow, which divides by textwidth; with zero
		// it would throw.
		getTextWidthAndHeight();
        initPopWindow();
		card_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s==null||s.length()<=0){
					mPopupWindow.dismiss();
				}else{
					show(s);
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides the popup and leaves isCardNumRegular unchanged.
				if(s==null||s.toString().length()<=0){
					mPopupWindow.dismiss();
				}else{
					mPopupWindow.showAsDropDown(card_number);
					String ss=s.toString().replace(" ", "");
					// Spaces are stripped before counting, so "1234 5678 9012 345" counts as 15
					// digits and enables the button.
					if(ss.length()>=15){
						isCardNumRegular = true;
					}else{
						isCardNumRegular = false;
					}
				}
				changgeButtonstate();
			}
		});

		card_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(card_number.getText().toString().length()>0){
						mPopupWindow.showAsDropDown(card_number);
					}
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A name of at least two characters counts as valid, the same limit checkparams
				// enforces.
				if(s.toString().length()>1){
					isNameRegular = true;
				} else {
					isNameRegular = false;
				}
				changgeButtonstate();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void show(CharSequence s){
		if(s==null||s.length()<=0) {
			return;
		}
		// setText 会再次触发 onTextChanged，用 isRun 跳过这次回调
		if (!isRun ) {
			isRun = true ;
		} else {
			isRun = false;
			return;
		}
		inputStr="";
		String newStr=s.toString().replace(" ", "");
		int index = 0;//替换后的str循环坐标
		// Copies four digits and a space while more than four remain, so "12345678" becomes "1234
		// 5678" and "1234567890123" becomes "1234 5678 9012 3", with no trailing space.
		for (; index +4 < newStr.length();) {
			inputStr+=newStr.substring(index, index+4)+" ";
			index += 4;
		}
		inputStr+=newStr.substring(index, newStr.length());
		card_number.setText(inputStr);
		tishi.setText(inputStr);
		// setText moves the caret to the start, so it is put back at the end of the formatted
		// text.
		card_number.setSelection(inputStr.length());
		resetPopWindow();
	}
	boolean isNameRegular = false ;
	boolean isCardNumRegular = false ;

	public void changgeButtonstate(){
		// Both watchers call this, so the button turns blue only while both flags hold.
		if (isNameRegular && isCardNumRegular) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}


    public boolean checkparams(){
    	 // Spaces from the display format are removed, so cardid holds digits only and its length
    	 // is checked against 15.
    	 cardid=new StringBuilder(card_number.getText().toString().replace(" ", "")).toString();
        if(cardid.length()<15){
            LOG.showToast(this,getResources().getString(R.string.card_digit_error));
       	 return false;
        }
        realName=new StringBuilder(username.getText().toString()).toString();
        if(realName.length()<2){
            LOG.showToast(this,getResources().getString(R.string.please_enter_correct_name));
            return false;
        }
        return true;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next://绑定信用卡
			// cardid and realName are set inside checkparams, so it must run before they are
			// copied into the new BankCardInfo.
			if(checkparams()){
				bankCardInfo= new BankCardInfo();
				bankCardInfo.setAccountNo(cardid);
				bankCardInfo.setName(realName);
				doAddThisCard();
			}
			break;
		case  R.id.iv_swipe_card:
			// The result comes back in onActivityResult under this request code.
			startActivityForResult(new Intent(this, Cardno.class),
					SWIPING_CARD);
			break;
		default:
			break;
		}
	}

    @Override
    public void initQtPatParams() {
        super.initQtPatParams();
        // Starts as the query action; doAddThisCard later changes this same object to the bind
        // action.
        pridaliaApplication = new Param("application","QueryCreditInfo.Req");
    }
    public void doVerifyiCard(){
        // The real name and account number from bankCardInfo go out as request parameters.
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(new Param("realName", bankCardInfo.getName()));
        pridaliaParameterList.add(new Param("accountNo",bankCardInfo.getAccountNo()));
        doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				iscardRight = true;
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
     * 添加这张信用卡
     */
    public void doAddThisCard(){
    	// Only the attribute list is cleared here; the same Param is given the bind action and
    	// added again.
    	pridaliaAttributeList.clear();
        pridaliaApplication.setValue("BindCreditCard.Req");
        pridaliaAttributeList.add(pridaliaApplication);

		pridaliaParameterList.add(new Param("merchantId", "0002000030"));
		pridaliaParameterList.add(new Param("productId", "0000000000"));
		pridaliaParameterList.add(new Param("userName", bankCardInfo.getName()));
        pridaliaParameterList.add(new Param("accountNo", bankCardInfo.getAccountNo()));
		pridaliaParameterList.add(new Param("tradeCode", "01"));

		doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				// The success callback sets the flag that doAfterRequestSuccess checks before
				// reporting success.
				iscardBinding = true;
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
     * 进入信用卡还款界面
     */
	private void enterCreditRepaymentIntefer(){
		Intent mIntent = new Intent();
		OrderInfo orderinfo = Order.CREDIT_CARD_RECHARGE_TRUE_TIME;
		mIntent = new Intent(this,CreditRepayment.class);
		mIntent.putExtra("orderinfo", orderinfo);
		mIntent.putExtra("bankCardInfo", bankCardInfo);
		// finish() follows at once, so this screen is closed and the repayment screen takes over.
		startActivityForResult(mIntent, 8888);
		mPopupWindow.dismiss();
		finish();
	}

	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		// The branch depends on which action pridaliaApplication currently holds, set by the last
		// request builder.
		if (pridaliaApplication.getValue().equals("BindCreditCard.Req")) {
			if (iscardBinding) {
				LOG.showToast(this, getResources().getString(R.string.add_card_success));
				enterCreditRepaymentIntefer();
			} else {
				LOG.showToast(this, getResources().getString(R.string.add_card_fail));
			}
		} else if (pridaliaApplication.getValue()
				.equals("QueryCreditInfo.Req")) {
			if (iscardRight) {
				// Bank name and id come from the query reply and are stored on the card before the
				// bind request is sent.
				String bankName = pridaliaResult.getBankName();
				String bankId = pridaliaResult.getBankId();
				bankCardInfo.setBankName(bankName);
				bankCardInfo.setBankId(bankId);
				doAddThisCard();
			} else {
				LOG.showToast(this, getResources().getString(R.string.verifyi_card_fail));
			}
		}
	}

	/***
	 * 功能描述:银行卡添加提示浮框的实现
	 */
	View popupWindowview;
	private PopupWindow mPopupWindow ;
	int popWidth,popHight,textwidth,textheight;
	int maxPopTextNum;//弹出框文本1行最大显示个数
	@SuppressLint("InflateParams")
	private void initPopWindow(){

		popupWindowview = LayoutInflater.from(this).inflate(R.layout.dialog_enlargetext_bottom, null);
		tishi = (TextView) popupWindowview.findViewById(R.id.tishi);



		// Popup width is screen width less a 30dp border; maxPopTextNum is how many 40sp "9"
		// glyphs fit in that width less 6dp.
		popWidth = PhoneinfoUtils.getWindowsWidth(this) - UnitTransformUtil.dip2px(this, 30);//屏幕总宽度-边框
		popHight = UnitTransformUtil.sp2px(this, 45) +  UnitTransformUtil.dip2px(this, 30);
		maxPopTextNum = (popWidth - UnitTransformUtil.dip2px(this, 6))/textwidth;
		mPopupWindow = new PopupWindow(popupWindowview , popWidth , popHight);
		mPopupWindow.update();
		tishi.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the text hides the popup, and returning false lets the touch event
				// carry on.
				mPopupWindow.dismiss();
				return false;
			}
		});

	}



	public void resetPopWindow(){
    	// When the formatted text no longer fits on one line, the height grows to fit two lines,
    	// for example a width of 12 glyphs with the 19-character "1234 5678 9012 3456".
    	if(inputStr.length()>maxPopTextNum){
    		//2行
    		popHight = UnitTransformUtil.sp2px(this, 95) +  UnitTransformUtil.dip2px(this, 25);
    	}else{
    		popHight = UnitTransformUtil.sp2px(this, 45) +  UnitTransformUtil.dip2px(this, 30);
    	}
    	mPopupWindow.update(popWidth, popHight);
    		LOG.showLog("(inputStr.length()) ="+inputStr.length());
    }
	public void getTextWidthAndHeight(){
	    Paint pFont = new Paint();
	    Rect rect = new Rect();
	    // Measures "9" at the same 40sp size the popup text is assumed to use, giving one glyph's
	    // width for the line capacity.
	    pFont.setTextSize(UnitTransformUtil.sp2px(this, 40));
	    pFont.getTextBounds("9", 0, 1, rect);
	    textwidth = rect.width();
	    textheight = rect.height();
	    LOG.showLog("textwidth:"+rect.width()+" textheight: "+rect.height());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case 90:
			// Only result code 90 on the swipe request is handled; the "result" string is put into
			// the number field, which fires the formatting watcher.
			if (requestCode == SWIPING_CARD) {
				Bundle bundle = data.getExtras();
				String signdata = bundle.getString("result");
				LogUtil.printInfo("swipe result received");
				card_number.setText(signdata);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if(mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}
}
