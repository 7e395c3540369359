/*
 * Hosts the app's main screen: a bottom bar of four tabs that swap fragments into one container, a
 * title bar, a WebView and a content layer that can slide sideways. Fragments ask for work through
 * doDataRequest with a command string, which starts a server request or a photo flow. A request's
 * success callback records a result code in actiontype. doAfterRequestSuccess then hands that code
 * and pridaliaResult to the visible fragment chosen by the digit in the command. Photo capture and
 * picking pass file paths through preferences into a crop step, whose result goes to UserFragment.
 * Tabs 2 to 4 and the message entry send logged-out users to Login instead.
 */
package com.pridalia.imobpay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.DevelopingDialog;
import com.pridalia.imobpay.inteface.FragmentListener;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PhoneinfoUtils;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.Information;
import com.pridalia.imobpay.usercenter.Login;

import java.io.File;
import java.util.Date;

/**
 * 首页，含底部4个菜单
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainFragmentActivity extends BaseActivity implements OnClickListener, FragmentListener {

    /**
     * Values for the "showType" intent extra read in onCreate: 1 opens tab 1 and 3 opens tab 3,
     * while any other value selects no tab at startup.
     */
    public static final int SHOW_RECEIVABLES = 1; // 显示收款
    public static final int SHOW_CONVENIENCE = 3; // 显示便民
    /**
     * Pixels added to the content layer's left margin on each 30 ms step of
     * showRightLayoutAsyncTask. A positive value slides the layer back to 0 and a negative value
     * slides it left.
     */
    private static final int speed = 100; // 右拉效果滚动速度
    private LinearLayout rightLayout; // 整个层
    private LinearLayout contentLayout; // 内容
    /* 定义控件 */
    private RelativeLayout rel_msg;
    private RelativeLayout rel_title_msg;
    private LinearLayout menu_layout_1;
    private LinearLayout menu_layout_2;
    private LinearLayout menu_layout_3;
    private LinearLayout menu_layout_4;
    private ImageView menu_iv_1;
    private ImageView menu_iv_2;
    private ImageView menu_iv_3;
    private ImageView menu_iv_4;
    private TextView menu_tv_1;
    private TextView menu_tv_2;
    private TextView menu_tv_3;
    private TextView menu_tv_4;
    ImageView iv_left;
    TextView iv_quit;
    TextView tv_title;
    TextView tv_notenum;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private LayoutParams contentParams; // 内容层参数
    private LayoutParams rightLayoutParams; // 整个层参数
    private Fragment homeFragment;
    private Fragment centerFragment;
    private Fragment storeFragment;
    private Fragment setFragment;

    WebView webview;
    private String weburl;

    private int disPlayWidth; // 屏幕宽度
    /**
     * Width in pixels of content left on screen when the layer is slid open. It is 100 at 240 dpi
     * and rescaled in onCreate before initView uses it.
     */
    private int leftPadding = 100; // 右边布局间隔距离
    /**
     * Set before each slide animation starts, so it records where the layer is heading, not where
     * it currently is.
     */
    public boolean isRightVisible = false; // 右侧是否显示
    float scale = 0.0f;
    /**
     * Time of the last back press that only showed the toast. Starting at 0 means the first press
     * always shows the toast and never exits.
     */
    private long exitTime = 0;

    int showType; // 要显示哪个界面
    /* 发送请求 */
    int actiontype = -1; // 判断请求的标志
    /**
     * Result codes written to actiontype by request callbacks and forwarded to a fragment's send
     * in doAfterRequestSuccess, which resets actiontype to -1 afterwards.
     */
    final int CARDBALANCE_SUCCESS = 11; // 查询余额成功
    final int LOGIN_SUCCESS = 12; // 登录成功
    final int LOGINOUT = 13; // 安全退出成功
    final int CAN_WITHDRAW = 14; // 可以提现
    final int CAN_NOT_WITHDRAW = 15; // 不可以提现
    final int PUBLICPIC_SUCCESS = 16; // 获取图片成功
    final int SET_HEAD = 22; // 设置头像
    final int UPDATE_NOTE = 23; // 更新公告
    final int UPDATE_POINT = 30; // 获得机具积分等信息
    private String noticeCode = "0000";
    Param pridaliaNoticeCode;
    /* 对于头像以及裁剪图片的处理 */
    final int TAKE_PHOTO = 11;// 拍照
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. They share the values
     * 11 to 13 with the actiontype codes above, but the two sets are never compared with each
     * other.
     */
    final int PICK_PHOTO = 12;// 相册
    final int CROP_PHOTO = 13;// 拖图
    String icoUrl = "";
    Param pridaliaAcctType;
    /**
     * Command string last passed to doDataRequest. Its "3" or "2" later decides which fragment
     * receives the request result.
     */
    private String fragmentaction;
     private final int WILL_HAS_UPDATE=21;//更新APK
    /** 相机拍照得到的图片 **/
    File file;
    File cropfile;
    File picfile;
    Intent intentpic;
    private String tempPath;
    private String picPath;
    Resources res;
    /**
     * Count of unread notices for the logged-in mobile number, reloaded from preferences on every
     * onResume.
     */
    int unreadNoticeNumber=0;
    Dialog dialog;
    /**
     * Cleared the first time the notice screen is opened, so Scene_ShowMsg launches at most once
     * per activity instance.
     */
    Boolean isfirst=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initbottomMenu and initView must run before SelectMenu, because
        // SelectMenu writes to the menu icons, title views and rel_msg that they look up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);
        // The ratio is relative to 240 dpi. For example, 480 dpi gives scale 2.0, and leftPadding
        // 100 becomes 200 pixels.
        scale = this.getResources().getDisplayMetrics().densityDpi / 240f; // 获取屏幕缩放的比例
        leftPadding = (int) (leftPadding * scale);

        fragmentManager = getSupportFragmentManager();
        res = getResources();
        initbottomMenu();
        homeFragment = new HomeFragment();
        centerFragment = new UserFragment();
        setFragment = new SettingFragment();
        storeFragment = new StoreFragment();

        // Defaults to SHOW_RECEIVABLES when the launching intent carries no "showType".
        showType = getIntent().getIntExtra("showType", SHOW_RECEIVABLES);
        initView();
        initQtPatParams();
        if (showType == SHOW_RECEIVABLES) {
            SelectMenu(1);
        } else if (showType == SHOW_CONVENIENCE) {
            SelectMenu(3);
        }
    }

    @Override
    protected void onResume() {
        // The badge is hidden whenever the user is logged out or the stored count is zero.
        // Otherwise it shows the stored count.
        if (PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
            // The preference key includes the mobile number, so each account keeps its own unread
            // count. For example, "unreadNoticeNumber_" followed by that number, defaulting to 0.
            unreadNoticeNumber = PreferenceUtil.getInstance(this).getInt("unreadNoticeNumber_" + PridaliaAppData.getInstance(this).getMobileNo(), 0);
            LOG.showLog("回来后重新获取的条数 " + unreadNoticeNumber);
            if(unreadNoticeNumber>0){
                tv_notenum.setVisibility(View.VISIBLE);
                tv_notenum.setText(unreadNoticeNumber + "");
                if(isfirst){
                    isfirst=false;
                    // Opens the message screen automatically, but only on the first resume that
                    // finds unread notices.
                    Intent intent = new Intent();
                    intent.setClass(MainFragmentActivity.this, Scene_ShowMsg.class);
                    MainFragmentActivity.this.startActivity(intent);
                    this.overridePendingTransition(R.anim.push_down_in, R.anim.push_bottom_out);
                }
            }else{
                tv_notenum.setVisibility(View.GONE);
            }
        }else{
            tv_notenum.setVisibility(View.GONE);
        }

        super.onResume();
    }

    @Override
    public void initQtPatParams() {
        // Runs the base setup first, then builds this screen's fixed request parameters.
        super.initQtPatParams();
        pridaliaAcctType = new Param("acctType", "00");
        // Created without a value. Each request method sets the service name on it just before
        // calling doRequest.
        pridaliaApplication = new Param("application");
    }

    public void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        // The back arrow is hidden on this top-level screen, though its click still finishes the
        // activity.
        iv_left.setVisibility(View.GONE);
        iv_quit = (TextView) findViewById(R.id.iv_quit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left.setOnClickListener(this);
        iv_quit.setOnClickListener(this);

        tv_notenum = (TextView) findViewById(R.id.tv_notenum);
        rel_msg = (RelativeLayout) findViewById(R.id.rel_msg);
        rel_msg.setOnClickListener(this);
        rel_title_msg = (RelativeLayout) findViewById(R.id.rel_title_msg);

        // A DevelopingDialog is built up front and can be cancelled by the user.
        dialog = new DevelopingDialog(this, R.style.mydialog);
        dialog.setCancelable(true);

        disPlayWidth = getResources().getDisplayMetrics().widthPixels;

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);

        rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);

        contentParams = (LayoutParams) contentLayout.getLayoutParams();
        rightLayoutParams = (LayoutParams) rightLayout.getLayoutParams();
        // The content fills the screen width and the side layer is narrower by leftPadding. For
        // example, width 1080 with leftPadding 200 gives a side layer of 880.
        contentParams.width = disPlayWidth;
        rightLayoutParams.width = disPlayWidth - leftPadding;
        // A margin of 0 is the closed position that the slide animation returns to.
        contentParams.leftMargin = 0;
        contentLayout.setLayoutParams(contentParams);

        webview = (WebView) findViewById(R.id.webview);
        WebSettings wSet = webview.getSettings();
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setJavaScriptEnabled(true);
        // Caching is turned off, so each load of the page fetches it again.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors appear to the user as a toast of the WebView's error description.
                LOG.showToast(MainFragmentActivity.this, description);
            }

        });
        // The page address comes from preferences. When it is null or empty, nothing is loaded.
        weburl = PreferenceUtil.getInstance(this).getString("shouKuan.info", "");
        if (weburl != null && weburl.length() > 0) {
            webview.loadUrl(weburl);
        }
    }

    /**
     * 底部菜单切换
     */
    public void SelectMenu(int index) {

        // Index 1 always switches to the home tab. Indexes 2 to 4 switch only when logged in;
        // otherwise Login is started and the current tab and its icons stay unchanged. Any other
        // index does nothing. Each case colours its own icon and text blue and resets the other
        // three.
        switch (index) {
        case 1: // 菜单1
            rel_title_msg.setVisibility(View.VISIBLE);
            tv_title.setText(getResources().getString(R.string.app_name));
            iv_quit.setVisibility(View.GONE);
            rel_msg.setVisibility(View.VISIBLE);
            // 换图片
            menu_iv_1.setImageResource(R.drawable.tabmenu_receivables_b); // 收款
            menu_tv_1.setTextColor(res.getColor(R.color.text_blue));
            menu_iv_2.setImageResource(R.drawable.tabmenu_salesofgoods_a); // 销售
            menu_tv_2.setTextColor(res.getColor(R.color.text_a));
            menu_iv_3.setImageResource(R.drawable.tabmenu_convenience_a); // 便民
            menu_tv_3.setTextColor(res.getColor(R.color.text_a));
            menu_iv_4.setImageResource(R.drawable.tabmenu_account_a); // 我的
            menu_tv_4.setTextColor(res.getColor(R.color.text_a));
            // showType is only updated for tabs 1 and 3, the two values defined above.
            showType = SHOW_RECEIVABLES;
            // Each fragment is recreated here only if it is null, so a fragment's instance is
            // reused across tab switches.
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                LOG.showLog(" 1 receivablesFragment == null");
            }
            replaceFragment(homeFragment);
            break;
        case 2: // 菜单2
            // The login check comes before any view change, so a logged-out tap changes nothing on
            // this screen.
            if (!PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
                startActivity(new Intent(MainFragmentActivity.this, Login.class));
            } else {
                rel_title_msg.setVisibility(View.GONE);
                iv_quit.setVisibility(View.GONE);
                rel_msg.setVisibility(View.GONE);
                // 换图片
                menu_iv_1.setImageResource(R.drawable.tabmenu_receivables_a); // 收款
                menu_tv_1.setTextColor(res.getColor(R.color.text_a));
                menu_iv_2.setImageResource(R.drawable.tabmenu_salesofgoods_b); // 销售
                menu_tv_2.setTextColor(res.getColor(R.color.text_blue));
                menu_iv_3.setImageResource(R.drawable.tabmenu_convenience_a); // 便民
                menu_tv_3.setTextColor(res.getColor(R.color.text_a));
                menu_iv_4.setImageResource(R.drawable.tabmenu_account_a); // 我的
                menu_tv_4.setTextColor(res.getColor(R.color.text_a));
                if (storeFragment == null) {
                    storeFragment = new StoreFragment();
                }
                replaceFragment(storeFragment);
            }
            break;
        case 3: // 菜单3
            if (!PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
                startActivity(new Intent(MainFragmentActivity.this, Login.class));
            } else {
                rel_title_msg.setVisibility(View.VISIBLE);
                // Tab 3 alone shows the safe-exit button, which calls doExit after confirmation.
                tv_title.setText("我的钱包");
                rel_msg.setVisibility(View.GONE);
                iv_quit.setVisibility(View.VISIBLE);
                // 换图片
                menu_iv_1.setImageResource(R.drawable.tabmenu_receivables_a); // 收款
                menu_tv_1.setTextColor(res.getColor(R.color.text_a));
                menu_iv_2.setImageResource(R.drawable.tabmenu_salesofgoods_a); // 销售
                menu_tv_2.setTextColor(res.getColor(R.color.text_a));
                menu_iv_3.setImageResource(R.drawable.tabmenu_convenience_b); // 便民
                menu_tv_3.setTextColor(res.getColor(R.color.text_blue));
                menu_iv_4.setImageResource(R.drawable.tabmenu_account_a); // 我的
                menu_tv_4.setTextColor(res.getColor(R.color.text_a));
                showType = SHOW_CONVENIENCE;
                if (centerFragment == null) {
                    centerFragment = new UserFragment();
                }
                replaceFragment(centerFragment);
            }
            break;
        case 4: // 菜单4
            if (!PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
                startActivity(new Intent(MainFragmentActivity.this, Login.class));
            } else {
                rel_title_msg.setVisibility(View.VISIBLE);
                iv_quit.setVisibility(View.GONE);
                rel_msg.setVisibility(View.GONE);
                tv_title.setText(getResources().getString(R.string.setting));
                // 换图片
                menu_iv_1.setImageResource(R.drawable.tabmenu_receivables_a); // 收款
                menu_tv_1.setTextColor(res.getColor(R.color.text_a));
                menu_iv_2.setImageResource(R.drawable.tabmenu_salesofgoods_a); // 销售
                menu_tv_2.setTextColor(res.getColor(R.color.text_a));
                menu_iv_3.setImageResource(R.drawable.tabmenu_convenience_a); // 便民
                menu_tv_3.setTextColor(res.getColor(R.color.text_a));
                menu_iv_4.setImageResource(R.drawable.tabmenu_account_b); // 我的
                menu_tv_4.setTextColor(res.getColor(R.color.text_blue));
                if (setFragment == null) {
                    setFragment = new SettingFragment();
                }
                replaceFragment(setFragment);
            }
            break;
        }
    }

    public void initbottomMenu() {
        // Binds the four tab layouts with their icons and labels, and routes taps on each layout
        // to onClick.
        menu_layout_1 = (LinearLayout) findViewById(R.id.menu_layout_1);
        menu_layout_2 = (LinearLayout) findViewById(R.id.menu_layout_2);
        menu_layout_3 = (LinearLayout) findViewById(R.id.menu_layout_3);
        menu_layout_4 = (LinearLayout) findViewById(R.id.menu_layout_4);
        menu_iv_1 = (ImageView) findViewById(R.id.menu_iv_1);
        menu_iv_2 = (ImageView) findViewById(R.id.menu_iv_2);
        menu_iv_3 = (ImageView) findViewById(R.id.menu_iv_3);
        menu_iv_4 = (ImageView) findViewById(R.id.menu_iv_4);

        menu_tv_1 = (TextView) findViewById(R.id.menu_tv_1);
        menu_tv_2 = (TextView) findViewById(R.id.menu_tv_2);
        menu_tv_3 = (TextView) findViewById(R.id.menu_tv_3);
        menu_tv_4 = (TextView) findViewById(R.id.menu_tv_4);

        menu_layout_1.setOnClickListener(this);
        menu_layout_2.setOnClickListener(this);
        menu_layout_3.setOnClickListener(this);
        menu_layout_4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tab layouts map to SelectMenu indexes 1 to 4. Other ids handle the back arrow, the
        // slide toggle, messages and safe exit.
        switch (v.getId()) {
        case R.id.iv_left:
            finish();
            break;
        case R.id.menu_layout_1: // 收款
            SelectMenu(1);
            break;
        case R.id.menu_layout_2: // 销售
            SelectMenu(2);
            break;
        case R.id.menu_layout_3: // 便民
            SelectMenu(3);
            break;
        case R.id.menu_layout_4: // 我的
            SelectMenu(4);
            break;
        case R.id.iv_right: // 响应点击事件
            // If the layer was open it slides back with +speed; otherwise it slides open with
            // -speed.
            if (isRightVisible) {
                isRightVisible = false;
                new showRightLayoutAsyncTask().execute(speed);
            } else {
                isRightVisible = true;
                new showRightLayoutAsyncTask().execute(-speed);
            }
            break;

        case R.id.rel_msg: // 消息
            // The message centre needs a login; logged-out users get the Login screen instead.
            if (!PridaliaAppData.getInstance(MainFragmentActivity.this).isLogin()) {
                startActivity(new Intent(MainFragmentActivity.this, Login.class));

            } else {
                startActivity(new Intent(MainFragmentActivity.this, Information.class));

            }
            break;
        case R.id.iv_quit: // 安全退出

            // doExit runs only after the user confirms; choosing "否" just closes the dialog.
            new AlertDialog.Builder(this).setTitle("确认").setMessage("确定要安全退出吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    doExit(); // 安全退出
                }
            }).setNegativeButton("否", null).show();

            break;

        default:
            break;
        }
    }

    /**
     * 替换Fragment
     *
     * @param fragment
     */
    private void replaceFragment(Fragment fragment) {
        // A fragment that is already added is left alone, so tapping the current tab again causes
        // no new transaction.
        if (fragment.isAdded()) { // 已显示的不再替换
            return;
        }
        transaction = fragmentManager.beginTransaction();
        // Replaces whatever is in the content container. The commit is queued and runs later, not
        // right away.
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is handled in its own branch, then the 8886 check and the superclass
        // call run for every result.
        Log.v("jics", "result====+activityresult");
        Uri mImageCaptureUri;
        switch (requestCode) {

        case TAKE_PHOTO: // 相机
            // The path is read from preferences, where takephoto stored it before launching the
            // camera. It is also saved as "tempPath".
            picPath = PreferenceUtil.getInstance(MainFragmentActivity.this).getString("picPath", "");
            PreferenceUtil.getInstance(MainFragmentActivity.this).saveString("tempPath", picPath);
            // The crop starts only if the camera actually wrote the file; otherwise a failure
            // toast is shown.
            if (new File(picPath).exists()) {
                startPhotoZoom(Uri.fromFile(new File(picPath)));
            } else {
                LOG.showToast(this.getApplicationContext(), "照片保存失败");
            }
            break;
        case PICK_PHOTO: // 相册

            // 得到图片的全路径
            if (data != null) {
                mImageCaptureUri = data.getData();

                String[] proj = { MediaStore.Images.Media.DATA };
                // Looks up the file path for the chosen image in the MediaStore DATA column and
                // stores it as "tempPath". The finally block closes the cursor even if the lookup
                // throws.
                Cursor actualimagecursor = getContentResolver().query(mImageCaptureUri, proj, null, null, null);
                try {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    String img_path = actualimagecursor.getString(actual_image_column_index);
                    img_path.split("/");
                    PreferenceUtil.getInstance(MainFragmentActivity.this).saveString("tempPath", img_path);
                } finally {
                    actualimagecursor.close();
                }
                // The crop is given the picker's content URI, not the file path just looked up.
                startPhotoZoom(data.getData());
            }
            break;

        case CROP_PHOTO:

            // Only a successful crop is forwarded: UserFragment gets SET_HEAD with the current
            // pridaliaResult. The fragment is created first if it is null.
            if (resultCode == RESULT_OK) {
                // 更新设置界面
                if (centerFragment == null) {
                    centerFragment = new UserFragment();
                }
                ((UserFragment) centerFragment).getInstance().send(SET_HEAD, pridaliaResult);

            }
            break;
        }
        // Any request that returns result code 8886 passes the same code back to this activity's
        // caller and finishes this screen.
        if (8886 == (resultCode)) {
            setResult(8886);

            finish();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doDataRequest(Object data) {
        // data must be a String, or the cast throws. It is stored even when it matches no command,
        // so doAfterRequestSuccess routes by the latest value.
        fragmentaction = (String) data;
        // Commands with and without a trailing "3" start the same request. The suffix only changes
        // which fragment gets the result.
        if ("Balance".equals(data) || "Balance3".equals(data)) {
            doBalanceInquiry(); // 余额查询
        } else if ("Withdraw".equals(data) || "Withdraw3".equals(data)) {
            doQueryUserCash(); // 提现
        } else if ("Take3".equals(data)) {
            takephoto();
        } else if ("Select3".equals(data)) {

            selectphoto();
        }else if ("PublicPic2".equals(data)) {

            // "PublicPic2" sends an empty flag and "BANNER" sends "1" to the same service.
            SelectPublicPic("");
        }else if ("BANNER".equals(data)) {

            SelectPublicPic("1");
        }else if("POINT3".equals(data)){
            doRequestPoint();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the layer is open, back only closes it. Otherwise two back presses within 2000 ms
        // exit: for example, presses 1500 ms apart exit, while 2500 ms apart shows the toast
        // again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isRightVisible) {
            isRightVisible = false;
            new showRightLayoutAsyncTask().execute(speed);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                LOG.showToast(this, getResources().getString(R.string.press_again));
                exitTime = System.currentTimeMillis();
            } else {
                // Clears the login data before asking the application to exit.
                doExit(); // 退出程序
                PridaliaApplication.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 安全退出
     */
    public void doExit() {
        // Clears the stored login state and identity fields, then shows the home tab, the only tab
        // that needs no login.
        PridaliaAppData.getInstance(MainFragmentActivity.this).setLogin(false);
        PridaliaAppData.getInstance(MainFragmentActivity.this).setRealName("");
        PridaliaAppData.getInstance(MainFragmentActivity.this).setMobileNo("");
        PridaliaAppData.getInstance(MainFragmentActivity.this).setPhone("");
        SelectMenu(1);
    }

    /**
     * 余额查询
     */
    public void doBalanceInquiry() {
        // Sets the service name on the shared application param and appends it and the
        // account-type param ("00") to the inherited lists before doRequest. Only success records
        // a result code.
        pridaliaApplication.setValue("JFPalAcctEnquiry.Req");
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(pridaliaAcctType);
        doRequest(new onRequestSuccessListener() {

            @Override
            public void onTradeSuccess() {
                // actiontype is set before the handler message is sent, so the code is ready for
                // doAfterRequestSuccess.
                actiontype = CARDBALANCE_SUCCESS;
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
     * 查看是否能提现
     */
    private void doQueryUserCash() {
        // Sends only the application param. Success means withdrawal is allowed.
        pridaliaApplication.setValue("QueryUserCash.Req");
        pridaliaAttributeList.add(pridaliaApplication);
        doRequest(new onRequestSuccessListener() {

            @Override
            public void onTradeSuccess() {
                // 查询成功,可以提现
                actiontype = CAN_WITHDRAW;
                handler.sendEmptyMessage(83);
            }

            @Override
            public void onTradeFailed() {

            }

            @Override
            public void onOtherState() {
                // Only the response code "00A0" is turned into CAN_NOT_WITHDRAW; other non-success
                // states record nothing.
                if (pridaliaResult.getRespCode().equals("00A0")) {
                    actiontype = CAN_NOT_WITHDRAW;
                    handler.sendEmptyMessage(83);
                }
            }

            @Override
            public void onLoginAnomaly() {

            }
        });
    }

    @Override
    protected void doAfterRequestSuccess() {
        // The result goes to a fragment only if that fragment is visible; otherwise it is dropped.
        // For example, "Balance3" and "POINT3" go to UserFragment, "PublicPic2" goes to
        // StoreFragment, and "Balance" or "BANNER", with neither digit, go to HomeFragment.
        super.doAfterRequestSuccess();
        // "3" is tested before "2", so a command holding both digits would go to UserFragment.
        if (fragmentaction.contains("3")) {
            // 更新钱包界面
            if (centerFragment == null) {
                centerFragment = new UserFragment();
            }
            if(centerFragment.isVisible()){
                ((UserFragment) centerFragment).getInstance().send(actiontype, pridaliaResult);
            }
        } else if (fragmentaction.contains("2")) {
            if (storeFragment == null) {
                storeFragment = new StoreFragment();
            }
            if (storeFragment.isVisible()) {
                ((StoreFragment) storeFragment).getInstance().send(actiontype, pridaliaResult);
            }
        } else {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            if(homeFragment.isVisible()){
                ((HomeFragment) homeFragment).getInstance().send(actiontype, pridaliaResult);
            }

        }
        // Resets the result code so it can't be delivered again with a later result.
        actiontype = -1;
    }

    /**
     * 裁剪
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Starts the system crop activity with a fixed 1:1, 200x200 output. Because return-data is
        // false, the image is written to the output file rather than returned in the intent.
        intentpic = new Intent("com.android.camera.action.CROP");
        intentpic.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intentpic.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intentpic.putExtra("aspectX", 1);
        intentpic.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intentpic.putExtra("outputX", 200);
        intentpic.putExtra("outputY", 200);
        intentpic.putExtra("return-data", false);
        intentpic.putExtra("scale", true);
        intentpic.putExtra("scaleUpIfNeeded", true);
        intentpic.putExtra("noFaceDetection", true);

        picPath = PreferenceUtil.getInstance(MainFragmentActivity.this).getString("picPath", "");
        // The crop file name comes from the stored picPath by changing ".jpg" to "crop.jpg". For
        // example, IMG_x.jpg becomes IMG_xcrop.jpg in the same folder, and this path is saved as
        // "cropPath".
        cropfile = new File(picPath.toString().replace(".jpg", "crop.jpg"));
        PreferenceUtil.getInstance(MainFragmentActivity.this).saveString("cropPath", cropfile.getAbsolutePath());
        intentpic.putExtra("output", Uri.fromFile(cropfile));

        intentpic.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intentpic, CROP_PHOTO);
    }

    /**
     * 拍照
     *
     */
    private void takephoto() {
        // Needs usable external storage. Files go in an "imobpay" folder there, which is created
        // when missing, and any exception in this setup becomes the "无法启动相机" toast.
        if (PhoneinfoUtils.IsSdCardCanBeUsed()) {
            try {
                String path = Environment.getExternalStorageDirectory() + File.separator + "imobpay";
                file = new File(path);
                if (!file.exists()) {
                    // If the folder can't be created, only a toast is shown and the camera isn't
                    // launched.
                    if (!file.mkdirs()) {
                        LOG.showToast(MainFragmentActivity.this, "创建文件失败");
                    } else {

                        String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
                        picfile = new File(path, filename);

                        // The target path is saved before the camera opens, because
                        // onActivityResult reads it back from preferences.
                        PreferenceUtil.getInstance(MainFragmentActivity.this).saveString("picPath", picfile.getAbsolutePath());
                        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picfile));
                        startActivityForResult(getImageByCamera, TAKE_PHOTO);
                    }

                } else {
                    String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
                    picfile = new File(path, filename);

                    PreferenceUtil.getInstance(MainFragmentActivity.this).saveString("picPath", picfile.getAbsolutePath());
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picfile));

                    startActivityForResult(getImageByCamera, TAKE_PHOTO);
                }

            } catch (Exception e) {
                LOG.showToast(MainFragmentActivity.this, "无法启动相机");
            }

        } else {
            LOG.showToast(MainFragmentActivity.this, "SD卡目前不可用");
        }
    }

    /**
     * 相册
     *
     */
    private void selectphoto() {
        // Prepares a dated picfile path in the same "imobpay" folder as takephoto. Here it only
        // names the crop output, since the image itself comes from the gallery.
        if (PhoneinfoUtils.IsSdCardCanBeUsed()) {
            try {
                String path = Environment.getExternalStorageDirectory() + File.separator + "imobpay";
                file = new File(path);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        LOG.showToast(MainFragmentActivity.this, "创建文件失败");
                    } else {
                        String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
                        picfile = new File(path, filename);

                    }

                } else {
                    String filename = "IMG_" + DateUtil.DateToStr(new Date()) + ".jpg";
                    picfile = new File(path, filename);

                }
                // Stored as "picPath" so startPhotoZoom can derive the crop file name from it.
                PreferenceUtil.getInstance(MainFragmentActivity.this).saveString("picPath", picfile.getAbsolutePath());
                // 打开相册
                Intent getImage = new Intent(Intent.ACTION_PICK);
                getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getImage, PICK_PHOTO);
                Log.v("调用相册", "请求码 2");

            } catch (Exception e) {
                LOG.showToast(MainFragmentActivity.this, "无法打开相册");
            }
        } else {
            LOG.showToast(MainFragmentActivity.this, "SD卡目前不可用");
        }
    }

    /**
     * 获取公共图片
     *
     *
     */
    public void SelectPublicPic(String flag) {

        // Replaces the shared application param with a new one, so later requests set their
        // service name on this new object.
        pridaliaApplication = new Param("application", "SelectPublicPic.Req");
        // Flag passed to the server: an empty string for "PublicPic2" and "1" for "BANNER".
        Param qtpayflag = new Param("flag", flag);

        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(qtpayflag);
        doRequest(new onRequestSuccessListener() {

            @Override
            public void onTradeSuccess() {
                actiontype = PUBLICPIC_SUCCESS;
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

    //获取积分信息
    public void doRequestPoint() {
        // Reuses the shared application param. Success records UPDATE_POINT for the fragment that
        // asked.
        pridaliaApplication.setValue("GetPowerMessage.Req");
        pridaliaAttributeList.add(pridaliaApplication);
        doRequest(new onRequestSuccessListener() {

            @Override
            public void onTradeSuccess() {
                actiontype = UPDATE_POINT;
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

    /** 对应的异步任务 */
    class showRightLayoutAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Starts from the current margin, so a slide that begins mid-way continues from there.
            int leftMargin = contentParams.leftMargin;
            // 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
            while (true) {
                // Steps by the signed speed. For example, with width 1080 and leftPadding 200,
                // -100 steps give -100 through -800, then -900 passes the -880 limit and is
                // clamped to -880.
                leftMargin = leftMargin + params[0];
                // 判断滚动到达左右边界,跳出
                if (params[0] > 0 && leftMargin >= 0) {
                    if (leftMargin > 0) {
                        leftMargin = 0;
                    }
                    break;
                } else if (params[0] < 0 && leftMargin <= -contentParams.width + leftPadding) {
                    if (leftMargin < -contentParams.width + leftPadding) {
                        leftMargin = -contentParams.width + leftPadding;
                    }
                    break;
                }
                // The clamped final value is not published here; onPostExecute applies it instead.
                publishProgress(leftMargin);
                // 为了要有滚动效果产生，每次循环使线程睡眠30毫秒，这样肉眼才能够看到滚动动画。
                try {
                    // The 30 ms pause between steps makes the slide visible. An interrupt is only
                    // printed, and the loop continues.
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
            // Runs on the UI thread, so the intermediate margins are applied to the layout there.
            contentParams.leftMargin = values[0];
            contentLayout.setLayoutParams(contentParams);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Applies the clamped end margin, so the layer ends exactly at 0 or at -(width -
            // leftPadding).
            contentParams.leftMargin = result;

            contentLayout.setLayoutParams(contentParams);
        }
    }
}
