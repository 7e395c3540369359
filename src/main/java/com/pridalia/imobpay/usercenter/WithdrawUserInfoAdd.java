/*
 * Collects a bank card number for a withdrawal account and passes it on to the next entry step.
 * The number is either typed or returned by a card swipe screen into the same field. A text
 * watcher regroups the digits into blocks of four and mirrors them in an enlarged popup. It also
 * colours the next button once 15 or more digits are present. Pressing next packs the space-free
 * number and the stored real name into a BankCardInfo and opens the bank info screen, and a
 * successful result from that screen closes this one as well.
 */
package com.pridalia.imobpay.usercenter;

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

// 用户录入银行卡信息 第一步
public class WithdrawUserInfoAdd extends BaseActivity implements View.OnClickListener {
    EditText card_number;
    ImageView iv_swiper;
    TextView tv_username;
    Button bt_next;
    String cardid;
    String realName;
    BankCardInfo bankCardInfo;
    /**
     * Set by the watcher when the space-free text has at least 15 digits; it decides both the
     * button colour and whether next proceeds.
     */
    boolean isCardOk = false;
    /**
     * Request codes: 1 waits for the bank info step and 50 for the card swipe screen, and
     * onActivityResult tells the results apart by them.
     */
    private int ADDCARDINFO = 1;
    private int SWIPING_CARD = 50;
    
    TextView tishi;
    private PopupWindow mPopupWindow;
    int textwidth, textheight; // 字体的宽和高
    /**
     * Usable popup width divided by the width of one digit; resetPopWindow compares the formatted
     * text against it to choose a one-line or two-line popup.
     */
    int maxPopTextNum; // 放大框一行最大放得下的文字长度
    int popHight, popWidth; // 放大框的高和宽
    View popupWindowview; // popview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_withdraw_add_userinfo);
        initView();
        bindData();
    }

    public void initView() {
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.withdrawal_account_add));
        card_number = (EditText) findViewById(R.id.card_number);
        tv_username = (TextView) findViewById(R.id.tv_username);
        iv_swiper = (ImageView) findViewById(R.id.iv_swiper);
        bt_next = (Button) findViewById(R.id.bt_next);
    }

    public void bindData() {
        iv_swiper.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // 首次进入时显示刷卡指引
        checkIsFirstLogin();

        // Must run before initPopWindow, which divides by textwidth; while that is still zero the
        // division would throw ArithmeticException.
        getTextWidthAndHeight();
        initPopWindow();
        
        card_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                show(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Spaces inserted by show are stripped before counting, so "6222 0212 3456
                    // 789" counts as 15 digits and enables the button.
                    String ss = s.toString().replace(" ", "");
                    if (ss.length() >= 15) {
                        isCardOk = true;
                    } else {
                        isCardOk = false;
                    }
                    changgeButtonstate();
                }
                if (s != null && s.toString().length() > 0) {
                    // The negative y offset moves the popup up from the normal drop-down position
                    // by its own height plus 45dp.
                    mPopupWindow.showAsDropDown(card_number, 0, -popHight - UnitTransformUtil.dip2px(WithdrawUserInfoAdd.this, 45));
                } else {
                    mPopupWindow.dismiss();
                }
            }
        });
        
        card_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Regaining focus shows the popup again only if the field has text; losing focus
                // always hides it.
                if (hasFocus) {
                    if (card_number.getText().toString().length() > 0) {
                        mPopupWindow.showAsDropDown(card_number, 0, -popHight - UnitTransformUtil.dip2px(WithdrawUserInfoAdd.this, 45));
                    }
                } else {
                    mPopupWindow.dismiss();
                }
            }
        });
        
        tv_username.setText(PridaliaAppData.getInstance(this).getRealName());
    }
    
    /*****************************
     * 按钮颜色是否改变 */
    public void changgeButtonstate() {
        if (isCardOk) {
            bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
        } else {
            bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
        }
    }

    /***************************
     * 获取字体的宽和高
     */
    public void getTextWidthAndHeight() {
        Paint pFont = new Paint();
        Rect rect = new Rect();
        // One "9" measured at 40sp serves as the width of every character in the popup.
        pFont.setTextSize(UnitTransformUtil.sp2px(this, 40));
        pFont.getTextBounds("9", 0, 1, rect);
        textwidth = rect.width();
        textheight = rect.height();
        LOG.showLog("textwidth:" + rect.width() + " textheight: " + rect.height());
    }
    
    private void initPopWindow() {
        // 获取放大框布局文件dialog_enlargetext_top.xml的视图
        popupWindowview = LayoutInflater.from(this).inflate(R.layout.dialog_enlargetext_top, null);
        tishi = (TextView) popupWindowview.findViewById(R.id.tishi);
        
        popWidth = PhoneinfoUtils.getWindowsWidth(this) - UnitTransformUtil.dip2px(this, 30);
        // Sized for one line of 45sp text plus 25dp of padding; resetPopWindow switches to 90sp
        // when two lines are needed.
        popHight = UnitTransformUtil.sp2px(this, 45) + UnitTransformUtil.dip2px(this, 25);
        // Example: with popWidth 1000px, 4dp as 8px and a 60px digit, (1000 - 8) / 60 gives 16
        // characters per line.
        maxPopTextNum = (popWidth - UnitTransformUtil.dip2px(this, 4)) / textwidth;
        mPopupWindow = new PopupWindow(popupWindowview, popWidth, popHight);
        mPopupWindow.update();
        tishi.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the enlarged text closes the popup; returning false leaves the
                // touch unconsumed.
                mPopupWindow.dismiss();
                return false;
            }
        });
    }
    
    public void resetPopWindow() {
        // inputStr includes the grouping spaces, so a 16-digit number counts as 19 characters
        // here.
        if (inputStr.length() > maxPopTextNum) {
            // 新宽高
            popHight = UnitTransformUtil.sp2px(this, 90) + UnitTransformUtil.dip2px(this, 25);
        } else {
            popHight = UnitTransformUtil.sp2px(this, 45) + UnitTransformUtil.dip2px(this, 25);
        }
        mPopupWindow.update(popWidth, popHight);
    }

    /***************
     * 是否显示刷卡指引
     */
    public void checkIsFirstLogin() {
        if (PreferenceUtil.checkIsFirstLogin(WithdrawUserInfoAdd.this, "WithdrawUserInfoAdd")) {
            startActivity(new Intent(WithdrawUserInfoAdd.this, TransferSwingGuide.class));
        }
    }
    
    private String inputStr = "";
    private boolean isRun = false;
    // 卡号每4位加一个空格；isRun防止setText再次触发时重复处理
    private void show(CharSequence s) {
        if (s == null || s.length() <= 0) {
            return;
        }
        // The setText below re-enters this method through the watcher. That nested call finds
        // isRun true, only resets it to false and returns, so no loop arises and the next user
        // edit is formatted again.
        if (!isRun) {
            isRun = true;

            inputStr = "";
            String newStr = s.toString().replace(" ", "");
            int index = 0;
            // Blocks are cut only while more than four digits remain, so the last one to four
            // digits get no trailing space. For example, "6222021234567" becomes "6222 0212 3456
            // 7".
            for (index = 0; index + 4 < newStr.length(); index += 4) {
                inputStr += newStr.substring(index, index + 4) + " ";
            }
            inputStr += newStr.substring(index, newStr.length());
            card_number.setText(inputStr);
            
            tishi.setText(inputStr);
            
            // Rewriting the text moves the cursor, so it is put back at the end, even after an
            // edit in the middle of the number.
            card_number.setSelection(inputStr.length());
            
            resetPopWindow();
        } else {
            isRun = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_next:
            if (!isCardOk) {
                LOG.showToast(WithdrawUserInfoAdd.this, getResources().getString(R.string.card_digit_error));
                return;
            }
            cardid = card_number.getText().toString().replace(" ", "") + "";
            realName = PridaliaAppData.getInstance(this).getRealName();
            bankCardInfo = new BankCardInfo();
            bankCardInfo.setAccountNo(cardid);
            bankCardInfo.setName(realName);
            Intent intent = new Intent(WithdrawUserInfoAdd.this, WithdrawBankInfoAdd.class);
            intent.putExtra("bankCardInfo", bankCardInfo);
            intent.putExtra("usertype", "00");
            startActivityForResult(intent, ADDCARDINFO);
            break;
        case R.id.iv_swiper: // 刷卡添加银行卡
            startActivityForResult(new Intent(WithdrawUserInfoAdd.this, Cardno.class), SWIPING_CARD);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the bank info step closes this first step too.
        if (resultCode == RESULT_OK && requestCode == ADDCARDINFO) {
            finish();
        }

        // The swipe screen reports its number with result code 90 under "result". Setting it into
        // the field runs the watcher, which formats it and updates isCardOk.
        if (resultCode == 90 && requestCode == SWIPING_CARD) { // 刷卡返回卡号
            Bundle signdata = data.getExtras();
            String signed = signdata.getString("result");
            card_number.setText(signed);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mPopupWindow.dismiss();
        super.onDestroy();
    }


}
