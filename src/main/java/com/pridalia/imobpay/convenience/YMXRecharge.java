/*
 * Shows a recharge screen. It requests a list of denominations for a fixed game id, fills a picker
 * with their names, takes an 11-digit phone number (typed in or picked from contacts) and sends an
 * OrderInfo to CreateOrder. onCreate wires the views, loads a web page whose URL comes from
 * preferences, builds the request params and sends the request. When the request succeeds, the
 * parsed result fills the parallel lists list and coinlist, and selectid indexes both. A side
 * panel slides in and out by animating the content layout's left margin from an AsyncTask; the
 * title's right icon toggles it and the back key closes it.
 */
package com.pridalia.imobpay.convenience;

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
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YMXRecharge extends BaseActivity implements View.OnClickListener {
    EditText input1;
    TextView num, tv_money;
    ImageView iv_contacts;
    LinearLayout line2;
    Button bt_next;
    SelectItemPopupWindow dialog;
    /**
     * Display names for the picker, kept in the same order as coinlist so that one index addresses
     * both.
     */
    ArrayList<String> list = new ArrayList<String>();
    QcoinInfo qcoinInfo = null;
    ArrayList<QcoinInfo> coinlist = new ArrayList<QcoinInfo>();
    /**
     * Index of the chosen denomination in coinlist and list; it stays 0 (the first entry) until
     * the picker confirms another.
     */
    private int selectid = 0;
    /**
     * Game id sent with the denomination request and placed first in the order description.
     */
    private String gameid = "CARD60303";
    String qqnum;
    String money;
    Param pridaliaGameId;
    String qcoinlistJson;
    private String[] mPhoneString = null;
    private String phoneNumber = "";
    OrderInfo orderinfo;
    //侧拉页面的控制
    private LinearLayout contentLayout;//整个布局
    private LinearLayout rightLayout;//右侧营销栏
    private LinearLayout.LayoutParams contentParams;//整体布局的参数
    private LinearLayout.LayoutParams rightLayoutParams;//右侧布局的参数
    /**
     * Pixels the margin moves per animation frame; it is passed negative to open the panel and
     * positive to close it.
     */
    private static final int speed = 100;
    private int leftPadding = 100;   //右侧布局偏离屏幕右侧的距离
    public boolean isRightVisible = false;//右侧布局是否显示，默认为隐藏
    private int disPlayWidth;  //手机屏幕宽度
    float scale = 0.0f;  //屏幕密度相对240dpi的比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convenience_ymx_recharge);
        initView();
        bindData();
        // Must run before doOrderRequest, which adds pridaliaApplication and pridaliaGameId to the
        // request lists.
        initQtPatParams();
        doOrderRequest();

    }

    public void initView() {
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.title_ymx_recharge));
        input1 = (EditText) findViewById(R.id.input1);
        line2 = (LinearLayout) findViewById(R.id.line2);
        bt_next = (Button) findViewById(R.id.bt_next);
        num = (TextView) findViewById(R.id.num);
        tv_money = (TextView) findViewById(R.id.tv_money);
        iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.top_notice);
        iv_right.setOnClickListener(this);

          //默认的屏幕密度与dpi之间的关系是：dpi=像素数/屏幕宽度英寸
        //android中文标准解释出来，dpi=（screenWidth_Pixels/screenWidth_Inches）
        scale = getResources().getDisplayMetrics().densityDpi / 240f;
        // Example: at 480 dpi the scale is 2.0, so leftPadding becomes 200 pixels.
        leftPadding = (int) (leftPadding * scale);//按屏幕密度调整右侧偏离距离
        disPlayWidth = getResources().getDisplayMetrics().widthPixels;
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);
        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);
        contentParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        rightLayoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
        // On a 1080-pixel screen with leftPadding 200, the content is 1080 wide and the panel 880,
        // so the panel stays off screen to the right until the margin goes negative.
        contentParams.width = disPlayWidth;
        rightLayoutParams.width = disPlayWidth - leftPadding;
        contentParams.leftMargin = 0;
        contentLayout.setLayoutParams(contentParams);
    }

    /**
     * Called only after the server list turned out non-empty, so list.get(0) and
     * coinlist.get(selectid) have an element; the picker, contacts and next button get no click
     * listeners before this runs.
     */
    public void initData() {
        num.setOnClickListener(this);
        line2.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        iv_contacts.setOnClickListener(this);
        // Prefills the number field with the stored mobile number.
        input1.setText(PridaliaAppData.getInstance(this).getMobileNo());
        num.setText(list.get(0));
        tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
    }

    private WebView webview;
    private String weburl;

    public void bindData() {
        // The empty default means no page is loaded when the preference is absent.
        weburl = PreferenceUtil.getInstance(this).getString(
                "amazonCharge.info", "");
        webview = (WebView) findViewById(R.id.webview);
        WebSettings wSet = webview.getSettings();
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setJavaScriptEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存数据
        webview.setWebViewClient(new WebViewClient() {
            // Reports a page load failure by showing its description as a toast.
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LOG.showToast(YMXRecharge.this, description);

            }
        });
        if (weburl != null && weburl.length() > 0) {
            webview.loadUrl(weburl);
        }
    }

    @Override
    public void initQtPatParams() {
        super.initQtPatParams();
        // The request names the GetGameMoney.Req application, and gameId carries the fixed game
        // id.
        pridaliaApplication = new Param("application", "GetGameMoney.Req");
        pridaliaGameId = new Param("gameId", gameid);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                if (checkparams()) {
                    Intent intent = new Intent(YMXRecharge.this, CreateOrder.class);
                    orderinfo = Order.YMX_RECHARGE;
                    orderinfo.setOrderDesc(gameid + "|" + MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()).replace("\uffe5", "").replace(".", "").replace(",", "") + "|" + qqnum + "|" + PhoneinfoUtils.getPsdnIp());
                    // money is the text currently shown in tv_money, which was set from the same
                    // face value.
                    orderinfo.setOrderAmt(money);
                    orderinfo.setOrderRemark(qqnum);
                    intent.putExtra("orderinfo", orderinfo);
                    // The result for request code 8888 also comes back through onActivityResult.
                    startActivityForResult(intent, 8888);
                }
                break;
            case R.id.iv_contacts:
                // The contact pick returns with request code 0 and is handled in setAccount.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
            case R.id.line2:
            case R.id.num:
                // The picker is built on list, whose positions match coinlist.
                dialog = new SelectItemPopupWindow(YMXRecharge.this, itemsOnClick, list);
                //显示窗口
                dialog.showAtLocation((View) YMXRecharge.this.findViewById(R.id.bt_next),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.iv_right:
                // 显示或者隐藏侧边栏    状态的改变
                if (isRightVisible) {   //正在显示
                    isRightVisible = false;
                    // A positive step moves the margin back toward 0 and hides the panel; the flag
                    // is flipped before the task runs so the next tap reverses direction.
                    new showRightLayoutAsyncTask().execute(speed);//为了实现动画效果，线程运行起来
                } else {//正在隐藏
                    isRightVisible = true;
                    new showRightLayoutAsyncTask().execute(-speed);
                }

                break;
            default:
                break;
        }
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    LOG.showLog("\u53d6\u6d88", "\u53d6\u6d88");
                    dialog.dismiss();
                    break;
                case R.id.tv_right:
                    LOG.showLog("\u786e\u5b9a", "\u786e\u5b9a");
                    // The wheel position maps straight onto coinlist because both lists were
                    // filled in the same loop.
                    selectid = dialog.getCurrentValue(R.id.wheelview);
                    num.setText(coinlist.get(selectid).getOnlinename());
                    tv_money.setText(MoneyEncoder.EncodeFormat(coinlist.get(selectid).getParvalue()));
                    dialog.dismiss();
                    break;
                default:

                    break;
            }

        }
    };


    /**
     * Returns true only for 11 characters that do not start with 0; f stays false on every failing
     * branch, and each of those branches shows a toast.
     */
    public boolean checkparams() {
        boolean f = false;
        qqnum = input1.getText().toString();
        money = tv_money.getText().toString();
        // Example: 10 characters, or an empty field, fails here; 11 characters starting with 0
        // fails the next test.
        if (qqnum != null && qqnum.length() == 11) {
            String substring = qqnum.substring(0, 1);
            if (substring.equals("0")) {
                LOG.showToast(this, getResources().getString(R.string.not_a_phone_number));
            } else {
                if (money == null) {
                    LOG.showToast(this, getResources().getString(R.string.please_select_the_number_of_q_coins));
                } else {
                    f = true;
                }
            }
        } else {
            LOG.showToast(this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
        }

        return f;
    }

    public void doOrderRequest() {
        // Attribute and parameter entries must be in the inherited lists before doRequest sends
        // them.
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(pridaliaGameId);
        doRequest(new onRequestSuccessListener() {

            @Override
            public void onTradeSuccess() {
                // Only success posts a message; the failed, other-state and login-anomaly
                // callbacks do nothing here.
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

    /*业务成功处理*/
    @Override
    protected void doAfterRequestSuccess() {
        super.doAfterRequestSuccess();
        // Raw JSON string, read as an object holding a resultBean array.
        qcoinlistJson = pridaliaResult.getData();
        initListData();
        // If the array is empty, or the first item fails to parse, the screen stays unfilled and
        // the buttons stay unwired.
        if (list.isEmpty() || coinlist.isEmpty()) {
            return;
        }
        initData();

    }

    public void initListData() {

        try {
            // Each array item becomes one QcoinInfo, and its onlinename is added to list at the
            // same index.
            JSONArray qcoins = new JSONObject(qcoinlistJson).getJSONArray("resultBean");
            for (int i = 0; i < qcoins.length(); i++) {
                qcoinInfo = new QcoinInfo();
                qcoinInfo.setGameid(JsonUtils.getValueFromJSONObject(qcoins.getJSONObject(i), "gameid"));
                qcoinInfo.setGamename(JsonUtils.getValueFromJSONObject(qcoins.getJSONObject(i), "gamename"));
                qcoinInfo.setOnlineid(JsonUtils.getValueFromJSONObject(qcoins.getJSONObject(i), "onlineid"));
                qcoinInfo.setOnlinename(JsonUtils.getValueFromJSONObject(qcoins.getJSONObject(i), "onlinename"));
                qcoinInfo.setParvalue(JsonUtils.getValueFromJSONObject(qcoins.getJSONObject(i), "parvalue"));
                qcoinInfo.setSaleprice(JsonUtils.getValueFromJSONObject(qcoins.getJSONObject(i), "saleprice"));
                list.add(qcoinInfo.getOnlinename());
                coinlist.add(qcoinInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置物理返回键的功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isUnderVersion = false;
        // Back while the panel is open only closes it and returns false; in every other case the
        // base class handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRightVisible) {//如果侧边栏显示的情况下点击物理键，则隐藏侧边栏
            isRightVisible = false;
            new showRightLayoutAsyncTask().execute(speed);
        } else {
            isUnderVersion = super.onKeyDown(keyCode, event);
        }
        return isUnderVersion;
    }

    class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * 侧边栏布局显示隐藏的动画效果的实现
         *
         *
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            // Starts from the current margin, so a task begun mid-animation continues from where
            // the last one stopped.
            int leftMargin = contentParams.leftMargin;
            while (true) {
                leftMargin += params[0];//每次按步长改变leftMargin
                // 判断leftMargin 如果不大于-contentParams.width + leftPadding表示右侧布局全部显示
                if (params[0] < 0 && leftMargin <= -contentParams.width + leftPadding) {
                    // Example with content 1080 wide and leftPadding 200: from 0 in steps of -100,
                    // frames -100 to -800 are published, then -900 passes the limit and is clamped
                    // to -880.
                    leftMargin = -contentParams.width + leftPadding;
                    break;
                }
                // 判断leftMargin 如果大于0表示主体布局全部显示
                if (params[0] > 0 && leftMargin >= 0) {
                    // Closing from -880 in steps of 100 publishes -780 to -80, then 20 is clamped
                    // to 0.
                    leftMargin = 0;
                    break;
                }

                // Published values reach onProgressUpdate on the UI thread; the final clamped
                // value is not published, only returned.
                publishProgress(leftMargin); // 执行此方法引起方法onProgressUpdate()执行 通知改变状态
                // 使线程进入等待状态 方便动画的实现
                try {
                    // Sleeping 30 ms per 100-pixel step sets the animation speed.
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return leftMargin;
        }

        /**
         * 改变leftMargin 执行此方法 实现侧边栏布局的显示、隐藏
         *
         * @param values
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Applied on the UI thread, since doInBackground must not touch views.
            contentParams.leftMargin = values[0];
            contentLayout.setLayoutParams(contentParams);
        }


        /**
         * 当前方法内的参数result表示doInBackground()的返回结果
         * 执行此方法表示doInBackground()返回，将result赋值给leftMargin保持状态
         *
         * @param result
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Sets the exact end position, which the loop returns but never publishes.
            contentParams.leftMargin = result;
            contentLayout.setLayoutParams(contentParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK and non-null data goes to setAccount.
        if (resultCode == RESULT_OK && data != null) {
            setAccount(data);

        }

    }

    private void setAccount(Intent data) {

        if (data != null) {
            ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(data.getData(), YMXRecharge.this);
            // More than one number opens a single-choice dialog, exactly one number is used
            // directly, and none clears the field.
            if (tPhone.size() > 1) {
                mPhoneString = new String[tPhone.size()];
                for (int i = 0; i < tPhone.size(); i++) {
                    mPhoneString[i] = tPhone.get(i);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("\u8bf7\u9009\u62e9\u7535\u8bdd\u53f7\u7801").setSingleChoiceItems(mPhoneString, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        phoneNumber = mPhoneString[which];
                        dialog.dismiss();

                        // Strips +86, spaces and hyphens, so "+86 123-4567" becomes "1234567".
                        input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));

                    }
                }).show();
            } else {
                if (tPhone.size() == 1) {
                    phoneNumber = tPhone.get(0);
                } else {
                    phoneNumber = "";
                }
                // Guards against a null entry in the list returned by the helper.
                if (phoneNumber == null) {
                    phoneNumber = "";
                }
                input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
            }

        }

    }


}
