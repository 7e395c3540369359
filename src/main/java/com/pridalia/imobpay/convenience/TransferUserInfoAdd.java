/*
 * Collects a transfer recipient's name and card number, then hands them to TransferBankInfoAdd as
 * a BankCardInfo. Text watchers on both fields update isNameRegular and isCardNumRegular, and
 * changgeButtonstate recolours the next button from those flags. Each card-number edit is
 * regrouped into blocks of four by show, which also copies the text into an enlarged pop-up above
 * the field and resizes it. The number can also be filled from the Cardno swipe screen.
 */
package com.pridalia.imobpay.convenience;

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
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.UnitTransformUtil;

public class TransferUserInfoAdd extends BaseActivity implements View.OnClickListener{
	
	/**
	 * A name counts as valid at two or more characters, and a card number at 15 or more digits
	 * once spaces are removed.
	 */
	boolean isNameRegular = false;
	boolean isCardNumRegular = false;
	EditText card_number;
	EditText username;
	ImageView iv_swipe_card;
	Button bt_next;
	BankCardInfo bankCardInfo;
    private int SWIPING_CARD = 50;

    String cardid;
    String realName; 
	private PopupWindow mPopupWindow;
	/**
	 * True only between show's own setText and the nested callback it triggers; that nested call
	 * resets it so the next user edit is formatted again.
	 */
	private boolean isRun = false;
	private String inputStr = "";
	View popupWindowview;
	int popWidth;
	int popHight;
	
	int textwidth;
	int textheight;
	
	TextView tishi;
	/**
	 * Number of digit widths that fit in the pop-up; for example, a 1050px pop-up, 18px padding
	 * and 60px digits give (1050 - 18) / 60 = 17 characters.
	 */
	int maxPopTextNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_transfer_userinfo_add);
		initView();
		bindData();
		checkIsFirstLogin();
	}
	
	public void initView(){
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.transfer_account_add));
		
		card_number = (EditText)findViewById(R.id.card_number);
		username = (EditText)findViewById(R.id.username);
		iv_swipe_card = (ImageView)findViewById(R.id.iv_swipe_card);
		bt_next = (Button)findViewById(R.id.bt_next);
	}
	
	public void checkIsFirstLogin(){
		if(PreferenceUtil.checkIsFirstLogin(this, "ZhuanZhang_AddUserInfo")){
			startActivity(new Intent(this, TransferSwingGuide.class));
		}
	}
	
	public void bindData(){
		iv_swipe_card.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null&&s.length()>1){
					isNameRegular = true;
				}else{
					isNameRegular = false;
				}
				changgeButtonstate();
			}
		});
		// Must run before initPopWindow, which divides the pop-up width by the measured textwidth.
		getTextWidthAndHeight();
		initPopWindow();
		card_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// onTextChanged fires before afterTextChanged, so the formatting and the resize in
				// resetPopWindow are done before the pop-up is positioned.
				show(s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					String ss = s.toString().replace(" ", "");
					if(ss.length()>=15){
						isCardNumRegular = true;
					}else{
						isCardNumRegular = false;
					}
				}
				if(s!=null&&s.toString().length()>0){
					// A negative y offset of the pop-up's height plus 45dp lifts it from below the
					// field to above it; it is hidden again when the field is emptied.
					mPopupWindow.showAsDropDown(card_number, 0, -popHight - UnitTransformUtil.dip2px(TransferUserInfoAdd.this, 45));
				}else{
					mPopupWindow.dismiss();
				}
				changgeButtonstate();
			}
		});
		card_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(card_number.getText().toString().length()>0){
						mPopupWindow.showAsDropDown(card_number, 0, -popHight - UnitTransformUtil.dip2px(TransferUserInfoAdd.this, 45));
					}
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/*
	 * 每4位插入一个空格；setText会再次触发回调，用isRun跳过这一次
	 */
	private void show(CharSequence s) {
		if (s == null || s.length() <= 0)
			return;
		if (!isRun) {
			isRun = true;
			inputStr = "";
			String newStr = s.toString().replace(" ", "");
			int index = 0;
			// Example: 1234567890 gives 1234 5678 90; the strict less-than leaves a full final
			// group without a trailing space, so 12345678 becomes 1234 5678.
			for (index = 0; index + 4 < newStr.length(); index += 4) {
				inputStr += newStr.substring(index, index + 4) + " ";
			}
			inputStr += newStr.substring(index, newStr.length());
			card_number.setText(inputStr);
			tishi.setText(inputStr);
			// The cursor is moved to the end because setText resets it and the inserted spaces
			// change the length.
			card_number.setSelection(inputStr.length());
			resetPopWindow();
		} else {
			isRun = false;
			return;
		}
	}
	
	private void initPopWindow() {
		popupWindowview = LayoutInflater.from(this).inflate(R.layout.dialog_enlargetext_top, null);
		tishi = (TextView) popupWindowview.findViewById(R.id.tishi);
		popWidth = PhoneinfoUtils.getWindowsWidth(this)-UnitTransformUtil.dip2px(this, 30);
		// The starting height is 45sp plus 30dp; resetPopWindow switches between this and a taller
		// size.
		popHight = UnitTransformUtil.sp2px(this, 45) + UnitTransformUtil.dip2px(this, 30);
		maxPopTextNum = (popWidth-UnitTransformUtil.dip2px(this, 6))/textwidth;
		mPopupWindow = new PopupWindow(popupWindowview, popWidth, popHight);
		mPopupWindow.update();
		tishi.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.dismiss();
				return false;
			}
		});
	}

	public void resetPopWindow() {
		// Text longer than maxPopTextNum characters, spaces included, gets the taller 95sp plus
		// 25dp height; otherwise the starting height is restored.
		if(inputStr.length()>maxPopTextNum){
			popHight = UnitTransformUtil.sp2px(this, 95) + UnitTransformUtil.dip2px(this, 25);
		}else{
			popHight = UnitTransformUtil.sp2px(this, 45) + UnitTransformUtil.dip2px(this, 30);
		}
		mPopupWindow.update(popWidth, popHight);
	}

	public void getTextWidthAndHeight(){
		Paint pFont = new Paint(); // 定义的字体大小
		Rect rect = new  Rect(); 
		// The width of one digit at 40sp becomes the unit that maxPopTextNum is counted in.
		pFont.setTextSize(UnitTransformUtil.sp2px(this, 40));
		pFont.getTextBounds("9", 0,1, rect);   //测量单个数字字符
		textwidth = rect.width();               //测量的宽度
		textheight = rect.height();
		LOG.showLog("textwidth:"+rect.width()+" textheight: "+rect.height());
	}
	
	public void changgeButtonstate(){
		// Only changes the button's look; bt_next stays clickable, and onClick re-checks both
		// flags and shows a toast.
		if(isCardNumRegular&&isNameRegular){
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		}else{
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_swipe_card:
			startActivityForResult(new Intent(TransferUserInfoAdd.this,Cardno.class),SWIPING_CARD);
			break;
		case R.id.bt_next:
			if(!isNameRegular){
				LOG.showToast(TransferUserInfoAdd.this, getResources().getString(R.string.please_enter_correct_name));
				return;
			}
			if(!isCardNumRegular){
				LOG.showToast(TransferUserInfoAdd.this, getResources().getString(R.string.card_digit_error));
				return;
			}
			// Spaces from the display grouping are stripped so only digits are passed on as the
			// account number.
			cardid = card_number.getText().toString();
			cardid = cardid.replace(" ", "");
			realName = username.getText().toString();
			bankCardInfo = new BankCardInfo();
			bankCardInfo.setAccountNo(cardid);
			bankCardInfo.setName(realName);
			Intent intent = new Intent(TransferUserInfoAdd.this, TransferBankInfoAdd.class);
			intent.putExtra("bankCardInfo", bankCardInfo);
			startActivityForResult(intent,8888);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A swipe result arrives with result code 90; its result string is written into the field,
		// which runs the same watchers and formatting as typing.
		if(resultCode==90&&requestCode==SWIPING_CARD){
			String signdata=data.getExtras().getString("result");
			card_number.setText(signdata);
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
