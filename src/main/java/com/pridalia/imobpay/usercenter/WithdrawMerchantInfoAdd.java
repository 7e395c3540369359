/*
 * An Android screen where the user enters a bank card number, either typed or returned from a
 * card-swipe screen, and picks one of two account names before moving on. Each edit regroups the
 * digits into blocks of four and mirrors them in an enlarged popup above the field. The popup
 * grows to two text lines when the text exceeds the character count estimated from one measured
 * digit. The next button turns blue once at least 15 digits and a name are present. Tapping it
 * packs the number and name into a BankCardInfo for WithdrawBankInfoAdd, and this screen closes
 * when that one returns RESULT_OK.
 */
package com.pridalia.imobpay.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.convenience.Cardno;
import com.pridalia.imobpay.convenience.TransferSwingGuide;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.UnitTransformUtil;

/**
 * 提现到结算卡 第一个页面
 *
 */
public class WithdrawMerchantInfoAdd extends BaseActivity implements View.OnClickListener{
	EditText card_number;	// 银行卡号
	ImageView iv_swiper;	// 浮动 刷卡
	TextView tishi,tv_name;				//卡号大字显示
	Button bt_next;			// 下一步按钮
	
	String cardid,realName;					// 银行卡号
	BankCardInfo bankCardInfo;			//银行卡对象
	/**
	 * Recomputed on every edit: true when the number without spaces has at least 15 characters.
	 */
	boolean isCardOk = false;		// 标示是否 填写完毕 卡号
	boolean isNameOK = false;		// 标示是否 填写完毕 姓名type
	private PopupWindow mPopupWindow;			//放大字体的弹出窗口
	View popupWindowview;						//大字体的内容布局
	/**
	 * Compared against the grouped string length, so spaces count as characters.
	 */
	int maxPopTextNum ;							//出现换行标示的位置
	int textwidth,textheight;					//数字文字的高 和 宽
	int popWidth,popHight;						//窗口 宽 ,高
	/**
	 * Guards against the re-entrant text change caused by show() calling setText on the same
	 * field.
	 */
	private boolean isRun = false;				//是否运行中
	private String inputStr = "";				//分组显示的卡号字符串
	
	private int ADDCARDINFO = 1;				//上传卡
	private int SWIPING_CARD = 50;
	private String[] names = null; 
	/**
	 * Starts as "00" but bindData sets "01", because the second name is shown first.
	 */
	String usertype ="00";						// 账户类型 00:选择第一个名称  01:选择第二个名称
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_add_merchant_info);
		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();									// 标题左上角 箭头
		setTitleName(getResources().getString(R.string.withdrawal_account_add));
		card_number = (EditText) findViewById(R.id.card_number);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_swiper = (ImageView) findViewById(R.id.iv_swiper);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	public void bindData() {
		// Index 0 is the real name and index 1 the customer name; the dialog choice index maps
		// directly to usertype.
		names = new String[] {PridaliaAppData.getInstance(this).getRealName(),PridaliaAppData.getInstance(this).getCustomerName()};
		tv_name.setText(names[1]);
		usertype = "01";
		isNameOK = true;
		iv_swiper.setOnClickListener(this);						//点击事件
		bt_next.setOnClickListener(this);						//点击事件
		checkIsFirstLogin();									//判断 是否第一次 登陆 并 提示
		// This must run before initPopWindow, which divides by textwidth.
		getTextWidthAndHeight();								//获得数字 宽度 
		initPopWindow();										// 初始化弹出窗口
		
		card_number.addTextChangedListener(new TextWatcher() {					//监听 填写 银行卡  并判断卡号位数
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				show(s);									//大字体提示输入的多个字符
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null){
					String ss = s.toString().replace(" ", "");// 去除空格
					// For example, "6222 0212 3456 789" strips to 15 digits, so the card counts as
					// complete; 14 digits keeps the button gray.
					if (ss.length() >= 15) {
						isCardOk = true;
					} else {
						isCardOk = false;
					}
					changgeButtonstate();							// 改变按钮颜色
	      		}
				// The negative y offset lifts the popup from below the field to above it, by its
				// own height plus 45dp.
				if(s != null && s.toString().length() > 0){
					/*从控件左下角偏移之后的y坐标，等于 -图片高度 - 原来的view高度。 */
					mPopupWindow.showAsDropDown(card_number, 0,-popHight-UnitTransformUtil.dip2px(WithdrawMerchantInfoAdd.this, 45));
				}else{
					mPopupWindow.dismiss();
				}
			}
		});
		card_number.setOnFocusChangeListener(new View.OnFocusChangeListener(){//监听 填写 银行卡ID EditText 获得焦点事件
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			    if (hasFocus) {//获取焦点，显示放大字体的弹出窗口
			    	if(card_number.getText().toString().length() > 0){
			    		mPopupWindow.showAsDropDown(card_number, 0, -popHight-UnitTransformUtil.dip2px(WithdrawMerchantInfoAdd.this, 45));
			    	}
			    } else {//失去焦点，隐藏弹出窗口
			    	mPopupWindow.dismiss();
			    }
				
			}
		});
		tv_name.setOnClickListener(this);
	}
	// 将卡号每4位加一个空格显示; isRun 防止 setText 再次触发时重复处理
	private void show(CharSequence s) {
		if (s != null && s.length() > 0) {
		    if (!isRun) {
		        isRun = true;

		        inputStr = "";
		        String newStr = s.toString().replace(" ", "");
		        int index = 0;
		        // The loop stops while a final group of one to four digits remains, and that group
		        // is appended after the loop. So "123456789" becomes "1234 5678 9", and 8 digits
		        // give "1234 5678" with no trailing space.
		        for (; index + 4 < newStr.length(); index += 4) {
		            inputStr = inputStr + newStr.substring(index, index + 4) + " ";
		        }
		        inputStr = inputStr + newStr.substring(index, newStr.length());

		        // This setText fires the TextWatcher again; that nested show() call sees isRun
		        // true and only resets it, so the text is not regrouped twice.
		        card_number.setText(inputStr);
		        tishi.setText(inputStr);
		        // Keeps the cursor at the end, since setText would otherwise move it.
		        card_number.setSelection(inputStr.length());
		        resetPopWindow();
		    } else {
		        isRun = false;
		    }
		}
	}
	private void initPopWindow() {
		popupWindowview = LayoutInflater.from(this).inflate(R.layout.dialog_enlargetext_top, null);
		tishi = (TextView) popupWindowview.findViewById(R.id.tishi);
        popWidth = PhoneinfoUtils.getWindowsWidth(this)-UnitTransformUtil.dip2px(this, 30);// 每个窗口宽度
		popHight = UnitTransformUtil.sp2px(this, 45)+UnitTransformUtil.dip2px(this, 25);//每个窗口高度
		// Integer division gives how many digits fit on one line. For example, 690px width, 4dp =
		// 8px and a 30px digit give 22 characters.
		maxPopTextNum = (popWidth-UnitTransformUtil.dip2px(this, 4))/textwidth;					//出现换行标示的位置

		mPopupWindow = new PopupWindow(popupWindowview,popWidth ,popHight);
        mPopupWindow.update();
        // Touching the enlarged text hides the popup, and returning false lets the touch continue.
        tishi.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mPopupWindow.dismiss();
				return false;
			}
        });
	}
	public void resetPopWindow(){
		// Past one line's worth of characters, the text height doubles from 45sp to 90sp, with the
		// same 25dp padding.
		if(inputStr.length()>maxPopTextNum){
			popHight = UnitTransformUtil.sp2px(this, 90)+UnitTransformUtil.dip2px(this, 25);//每个窗口高度
		}else{
			popHight = UnitTransformUtil.sp2px(this, 45)+UnitTransformUtil.dip2px(this, 25);//每个窗口高度
		}
		mPopupWindow.update(popWidth, popHight);
	}
	public void getTextWidthAndHeight(){
		Paint pFont = new Paint();
		Rect rect = new Rect();
		pFont.setTextSize(UnitTransformUtil.sp2px(this, 40));
		// The bounds of a single "9" at 40sp are used as the width of every character.
		pFont.getTextBounds("9", 0, 1, rect);
		textwidth = rect.width();
		textheight = rect.height();
		LOG.showLog("textwidth:"+rect.width()+" textheight: " + rect.height());			//文字的高 和 宽
	}
	/**	改变按钮颜色	**/
	public void changgeButtonstate() {
		if (isNameOK && isCardOk) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);	
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);	
		}
	}
	public void checkIsFirstLogin(){									//判断 是否第一次 登陆 并 提示
		// Opens the guide screen on the first visit recorded under this screen's key.
		if (PreferenceUtil.checkIsFirstLogin(this, "WithdrawMerchantInfoAdd")){
			startActivity(new Intent(this, TransferSwingGuide.class));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (!isNameOK) {
				LOG.showToast(this,getResources().getString(R.string.please_enter_enterprise_account_name_or_corporate_name));
				break;
			}
			if (!isCardOk) {
				LOG.showToast(this,getResources().getString(R.string.card_digit_error));
				break;
			}
			// Spaces added by show() are removed, so only the digits are passed on.
			cardid = card_number.getText().toString().replace(" ", "")+"" ;
			realName = tv_name.getText().toString()+"" ;
			bankCardInfo = new BankCardInfo();										//跳入下一页要到传的 数据
			bankCardInfo.setAccountNo(cardid);
			bankCardInfo.setName(realName);
			Intent intent = new Intent(this,WithdrawBankInfoAdd.class);
			intent.putExtra("usertype", usertype);
			LOG.showLog("jics","usertype=="+usertype);
			intent.putExtra("bankCardInfo", bankCardInfo);
			startActivityForResult(intent,ADDCARDINFO);
			break;
		case R.id.tv_name:
			new AlertDialog.Builder(this)
			.setTitle("请选择")
			.setIcon(android.R.drawable.ic_dialog_info)		
			.setSingleChoiceItems(names, "01".equals(usertype) ? 1 : 0, 
			  new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   dialog.dismiss(); 
				   tv_name.setText(names[which]);
				   // Choosing the first name sets "00" and the second sets "01"; isNameOK stays
				   // true either way.
				   if(which == 0){
					   usertype = "00";
				   }else{
					   usertype = "01";
				   }
				   isNameOK = true;

			   }
			  }
			).setNegativeButton("取消", null).show();
			break;
		case R.id.iv_swiper:
			startActivityForResult(new Intent(this, Cardno.class),SWIPING_CARD);
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the next step succeeds, this screen closes too, so Back does not return here.
		if (resultCode == RESULT_OK && requestCode == ADDCARDINFO) {
			finish();
		}
		// The swiped number arrives in the "result" extra. Setting it runs the TextWatcher, which
		// groups and validates it like typed input.
		if(resultCode == 0x5a && requestCode == SWIPING_CARD){
			String signdata =data.getExtras().getString("result");
			card_number.setText(signdata);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		mPopupWindow.dismiss();
		super.onDestroy();
	}
}
