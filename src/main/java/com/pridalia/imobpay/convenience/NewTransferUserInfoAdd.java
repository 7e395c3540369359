/*
 * Runs a screen where the user enters a card number and a holder name, confirms them in a dialog,
 * and sends a card-binding request. While the number is typed, it is regrouped into blocks of four
 * and echoed in a large-print popup under the field. The field can also be filled from a
 * card-swipe screen. Each request's success is routed through doAfterRequestSuccess, which
 * branches on the value of the shared application Param. A successful bind opens the repayment
 * screen with the card data and closes this one. A side panel slides in and out from a title-bar
 * icon and the back key.
 */
package com.pridalia.imobpay.convenience;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pridalia.imobpay.dialog.TransferSecondConfirmDialog;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.tools.ShowRightLayoutAsyncTask;
import com.pridalia.imobpay.tools.UnitTransformUtil;

import java.util.ArrayList;

/**
 * Keeps one state for the form, the popup, the side panel and the request; the listeners set in
 * bindData read and write these fields.
 */
public class NewTransferUserInfoAdd extends BaseActivity implements View.OnClickListener {
    EditText username;
    EditText card_number;
    Button bt_next;
    ArrayList<String> list;
    String cardid;
    BankCardInfo bankCardInfo;
    String realName;
    TextView tishi;
    SelectItemPopupWindow dialog;
    /**
     * The two validity flags are kept up to date by the text watchers and together choose the
     * colour of the next button.
     */
    boolean isNameRegular, isCardNumRegular, isSetRepaymentDate;
    Param qtAccountNo, qtMerchantId, qtProductId, qtTradeCode, qtUsername;

    ImageView iv_swipe_card;
    /**
     * Set only in the onTradeSuccess callbacks; doAfterRequestSuccess reads them to tell success
     * from failure for each request type.
     */
    boolean iscardRight = false, iscardBinding = false; // 标记卡状态，用来记录进入信用卡还款界面

    boolean cardnumHasFocus = false;
    /**
     * Request code for the swipe screen; onActivityResult accepts data only when the request code
     * is this and the result code is SWIPING_CARD_SUCCESS.
     */
    private int SWIPING_CARD = 50;
    private PopupWindow mPopupWindow;
    View popupWindowview;
    private String weburl;
    private WebView webview;

    /**
     * The order matters: initView fetches the views, and bindData then attaches listeners to them
     * and builds the popup. Parameters are prepared next, and the swipe guide is shown last, only
     * on the first visit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convenience_creditcard_transfer_add);
        initView();
        bindData();
        initQtPatParams();
        checkIsFirstLogin();
    }

    public void initView() {
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.bank_card_add));
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.top_notice);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRightVisible) {
                    isRightVisible = false;
                    // The sign of speed tells ShowRightLayoutAsyncTask which way to slide the
                    // content layout: positive while the panel is visible, negative while it is
                    // hidden.
                    new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(speed);
                } else {
                    isRightVisible = true;
                    new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(-speed);
                }

            }
        });
        card_number = (EditText) findViewById(R.id.card_number);
        username = (EditText) findViewById(R.id.username);
        iv_swipe_card = (ImageView) findViewById(R.id.iv_swipe_card);
        bt_next = (Button) findViewById(R.id.bt_next);


        // The scale is the density relative to 240 dpi, so a 480 dpi screen gives 2 and
        // leftPadding becomes 200, while a 160 dpi screen gives a fraction of that.
        scale = this.getResources().getDisplayMetrics().densityDpi / 240f;
        leftPadding = (int) (leftPadding * scale);
        disPlayWidth = getResources().getDisplayMetrics().widthPixels;

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        rightLayout.setVisibility(View.VISIBLE);
        contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();

        // The content layout fills the whole screen width and the right panel takes all but
        // leftPadding of it, so sliding the content reveals the panel.
        contentParams.width = disPlayWidth;
        rightLayoutParams.width = disPlayWidth - leftPadding;
        contentParams.leftMargin = 0;

        contentLayout.setLayoutParams(contentParams);

    }

    public void checkIsFirstLogin() {
        if (PreferenceUtil.checkIsFirstLogin(this, "CreditCardAdd")) {
            Intent it = new Intent(this, CreditCardSwingGuide.class);
            startActivity(it);
        }
    }


    public void bindData() {
        iv_swipe_card.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // Must run before initPopWindow, which divides the usable popup width by textwidth to get
        // maxPopTextNum.
        getTextWidthAndHeight();
        initPopWindow();

        card_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    // show calls setText, which fires this watcher again from inside; the isRun
                    // toggle in show lets the nested call pass without reformatting.
                    show(s);
                } else {
                    mPopupWindow.dismiss();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s != null && s.toString().length() > 0) {
                    // Runs after every edit, including the reformatting setText, so the popup
                    // stays shown while the field has text. Validity counts digits only: 15 or
                    // more digits with spaces removed passes.
                    mPopupWindow.showAsDropDown(card_number);
                    String ss = s.toString().replace(" ", "");
                    if (ss.length() >= 15) {
                        isCardNumRegular = true;
                    } else {
                        isCardNumRegular = false;
                    }

                } else {
                    mPopupWindow.dismiss();
                }

                changgeButtonstate();

            }
        });

        card_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The popup is shown again when focus returns only if the field already has text,
                // and it is hidden whenever focus leaves.
                if (hasFocus) {
                    if (card_number.getText().toString().length() > 0) {
                        mPopupWindow.showAsDropDown(card_number);
                    }
                } else {
                    mPopupWindow.dismiss();
                }

            }
        });


        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A name of at least two characters counts as valid, the same threshold that
                // checkparams enforces.
                if (s.toString().length() > 1) {
                    isNameRegular = true;

                } else {
                    isNameRegular = false;
                }
                changgeButtonstate();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // 设置webview参数
        weburl = PreferenceUtil.getInstance(this).getString("Transfer.TransferInfo", "");
        // The page address comes from preferences under "Transfer.TransferInfo" and is loaded only
        // when it is not empty. With caching off, the page is fetched fresh each time.
        webview = (WebView) findViewById(R.id.webview);
        WebSettings wSet = webview.getSettings();

        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setJavaScriptEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are shown to the user as a toast with the WebView's error
                // description.
                LOG.showToast(NewTransferUserInfoAdd.this, description);
            }
        });

        if (weburl != null && weburl.length() > 0) {
            webview.loadUrl(weburl);
        }
    }

    // 信用卡号显示格式化
    private boolean isRun = false;
    private String inputStr = "";

    /**
     * Regroups the digits into blocks of four, joined by single spaces. For example,
     * 1234567812345678 goes through the loop at index 0, 4 and 8, and the tail at 12 gives "1234
     * 5678 1234 5678" with no trailing space. It writes the result to both the field and the
     * popup, then puts the cursor at the end. The first call sets isRun and the nested call from
     * setText clears it, so every user edit is formatted exactly once.
     */
    private void show(CharSequence s) {
        if (s == null || s.length() <= 0) {
            return;
        }
        if(!isRun){
            isRun = true;
            inputStr = "";
            String newStr = s.toString().replace(" ", "");
            int index = 0;
            for (index = 0; (index + 4) < newStr.length(); index += 4) {

                inputStr += newStr.substring(index, index + 4) + " ";

            }
            inputStr += newStr.substring(index,
                    newStr.length());
            card_number.setText(inputStr);

            // tishi is created in initPopWindow, so this depends on bindData having built the
            // popup before any text arrives.
            tishi.setText(inputStr);

            card_number.setSelection(inputStr.length());

            // Resizes the popup in case the grouped string no longer fits on one line.
            resetPopWindow();
        }else{
            isRun = false;
        }
    }

    public void changgeButtonstate() {
        if (isNameRegular && isCardNumRegular) {
            bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
        } else {
            bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
        }
    }

    /**
     * Strips the spaces and caches the digits in cardid and the name in realName; the confirm
     * dialog and the BankCardInfo built later read these fields. The card length is checked first,
     * so with both fields wrong only the card-length toast appears.
     */
    public boolean checkparams() {
        boolean isright = false;
        //存放用户银行卡信息到bankCardInfo类

        cardid = "" + card_number.getText().toString().replace(" ", "");

        if (cardid.length() < 15) {
            LOG.showToast(this, getResources().getString(R.string.card_digit_error));
        } else {
            realName = "" + username.getText().toString();
            if (realName.length() < 2) {
                LOG.showToast(this, getResources().getString(R.string.please_enter_correct_name));
            } else {
                isright = true;
            }
        }

        return isright;

    }

    public void loadSecondConfirmDialog() {

        TransferSecondConfirmDialog dialog = new TransferSecondConfirmDialog(NewTransferUserInfoAdd.this, R.style.mydialog, new CardpwdListener() {

            @Override
            public void getcardpwd(String password) {

                // The dialog reports confirmation through this password callback, and the card is
                // bound only when the value is exactly "ok".
                if (password != null && password.length() > 0 && "ok".equals(password)) {
                    bankCardInfo = new BankCardInfo();
                    bankCardInfo.setAccountNo(cardid);
                    bankCardInfo.setName(realName);
                    doAddThisCard();
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();



        // Fills in the account and name after show, using the values that checkparams has just
        // cached.
        dialog.setAccountAndName(cardid, realName);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                if (checkparams()) {

                    loadSecondConfirmDialog();   //第二次确认银行卡的信息
                }
                break;

            case R.id.iv_swipe_card:
                // Cardno hands the scanned number back through onActivityResult under request code
                // SWIPING_CARD.
                Intent intent = new Intent(this, Cardno.class);
                startActivityForResult(intent, SWIPING_CARD);
            default:
                break;
        }
    }

    //查询用户银行卡信息
    @Override
    public void initQtPatParams() {
        super.initQtPatParams();
        // The application Param starts as the query request; doAddThisCard later sets this same
        // object to the bind request, and doAfterRequestSuccess branches on whatever value it
        // holds at the time.
        pridaliaApplication = new Param("application", "QueryCreditInfo.Req");
        qtTradeCode = new Param("tradeCode", "02");
        qtMerchantId = new Param("merchantId", "YOUR_MERCHANT_ID");
        qtProductId = new Param("productId", "0000000000");
        qtUsername = new Param("userName");
        qtAccountNo = new Param("accountNo");
    }

    /**
     * Sends the query request with the holder name and account number from bankCardInfo, which
     * must already be set. On success it flags the card as valid, and doAfterRequestSuccess then
     * copies the bank name and id before binding.
     */
    public void doVerifyiCard() {
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(new Param("realName", bankCardInfo.getName()));
        qtAccountNo.setValue(bankCardInfo.getAccountNo());
        pridaliaParameterList.add(qtAccountNo);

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


    // 添加新银行卡
    public void doAddThisCard() {
        // Only the attribute list is cleared here, and the parameters are appended to the shared
        // list in the order the bind request uses: merchant, product, user name, account, trade
        // code.
        pridaliaAttributeList.clear();
        pridaliaApplication.setValue("BindCreditCard.Req");
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(qtMerchantId);
        pridaliaParameterList.add(qtProductId);

        qtUsername.setValue(bankCardInfo.getName());
        pridaliaParameterList.add(qtUsername);

        qtAccountNo.setValue(bankCardInfo.getAccountNo());
        pridaliaParameterList.add(qtAccountNo);
        pridaliaParameterList.add(qtTradeCode);
        doRequest(new onRequestSuccessListener() {

            @Override
            public void onTradeSuccess() {
                // Sets the flag before messaging the handler so that doAfterRequestSuccess can see
                // that the bind succeeded.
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
     * 进入还款确认界面
     */
    private void enterCreditRepaymentIntefer() {
        Intent it = new Intent();
        // Passes the fast-transfer order type and the bound card to the repayment screen. Because
        // this activity then finishes, no result is ever delivered back to it.
        OrderInfo orderinfo = Order.KUAI_SU_ZHUAN_ZHANG;
        Intent intent = new Intent(this, CreditRepayment.class);
        intent.putExtra("orderinfo", orderinfo);
        intent.putExtra("bankCardInfo", bankCardInfo);
        startActivityForResult(intent, 8888);
        mPopupWindow.dismiss();
        NewTransferUserInfoAdd.this.finish();
    }


    @Override
    protected void doAfterRequestSuccess() {
        super.doAfterRequestSuccess();
        // Branches on the request that was last sent: a successful bind moves on to repayment, and
        // a successful query fills in the bank details and then chains straight into the bind.
        if (pridaliaApplication.getValue().equals("BindCreditCard.Req")) {
            if (iscardBinding) {
                LOG.showToast(this, getResources().getString(R.string.add_card_success));

                enterCreditRepaymentIntefer();
            } else {
                LOG.showToast(this, getResources().getString(R.string.add_card_fail));

            }
        } else if (pridaliaApplication.getValue().equals("QueryCreditInfo.Req")) {
            if (iscardRight) {
                String bankName = pridaliaResult.getBankName();
                String bankId = pridaliaResult.getBankId();
                bankCardInfo.setBankName(bankName);
                bankCardInfo.setBankId(bankId);
                //添加新卡
                doAddThisCard();

            } else {
                LOG.showToast(this, getResources().getString(R.string.verifyi_card_fail));
            }
        }
    }


    @SuppressLint("InflateParams")
    private void initPopWindow() {

        popupWindowview = LayoutInflater.from(this).inflate(
                R.layout.dialog_enlargetext_bottom, null);

        tishi = (TextView) popupWindowview.findViewById(R.id.tishi);
        // The popup is screen width minus 30 dp, tall enough for one 45 sp line plus 30 dp of
        // padding. maxPopTextNum is how many 40 sp digit widths fit in that width less 6 dp.
        popWidth = PhoneinfoUtils.getWindowsWidth(this)
                - UnitTransformUtil.dip2px(this, 30);
        popHight = UnitTransformUtil.sp2px(this, 45)
                + UnitTransformUtil.dip2px(this, 30);
        maxPopTextNum = (popWidth - UnitTransformUtil.dip2px(this, 6))
                / textwidth;

        mPopupWindow = new PopupWindow(popupWindowview, popWidth, popHight);
        mPopupWindow.update();

        tishi.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the large-print text closes the popup; returning false lets the
                // touch continue to the view.
                mPopupWindow.dismiss();
                return false;
            }
        });
    }

    private int SWIPING_CARD_SUCCESS = 90;
    int maxPopTextNum;
    int textheight, textwidth, popHight, popWidth;

    public void resetPopWindow() {
        // When the grouped string holds more characters than fit on one line, the popup grows to a
        // 95 sp body plus 25 dp. Otherwise it returns to the one-line size set in initPopWindow.
        if (inputStr.length() > maxPopTextNum) {
            popHight = UnitTransformUtil.sp2px(this, 95)
                    + UnitTransformUtil.dip2px(this, 25);

        } else {

            popHight = UnitTransformUtil.sp2px(this, 45)
                    + UnitTransformUtil.dip2px(this, 30);

        }

        mPopupWindow.update(popWidth, popHight);
        LOG.showLog("(inputStr.length()) ="+(inputStr.length()));
    }

    public void getTextWidthAndHeight() {

        Paint pFont = new Paint();
        Rect rect = new Rect();
        pFont.setTextSize(UnitTransformUtil.sp2px(this, 40));
        // Measures a single "9" at 40 sp, the size assumed for the popup digits, and uses it as
        // the width of every character.
        pFont.getTextBounds("9", 0, 1, rect);
        textwidth = rect.width();
        textheight = rect.height();
        LOG.showLog("textwidth:" + rect.width() + " textheight: " + rect.height());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SWIPING_CARD_SUCCESS == resultCode) {
            if (requestCode == SWIPING_CARD) {
                String signdata = data.getExtras().getString("result");
                LogUtil.printInfo("swipe result received");
                // Writing the scanned number into the field fires the card watcher, so it is
                // grouped, echoed in the popup and checked just like typed input.
                card_number.setText(signdata);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final int speed = 100;
    private LinearLayout contentLayout, rightLayout;
    private android.widget.LinearLayout.LayoutParams contentParams, rightLayoutParams;
    private boolean isRightVisible = false;
    private int leftPadding = 100;
    private int disPlayWidth;
    float scale = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open side panel and consumes the event; only when the panel
        // is closed does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRightVisible) {
                isRightVisible = false;
                new ShowRightLayoutAsyncTask(contentLayout, contentParams, leftPadding).execute(speed);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
