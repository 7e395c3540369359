/*
 * Shows the user's senior credit cards and opens the follow-up screens for each card. Every reload
 * runs a fixed chain: a power-message request fills powermsg and rmsmsg, then the card-list
 * request fills cardListJson, which resolveCreditCardList parses into bankcardinfolist for the
 * adapter. doAfterRequestSuccess picks the next step from the value last set on the shared
 * pridaliaApplication param, so each request method must set that value before calling doRequest. A
 * delete confirmed in DeleteDialog restarts the same chain. A side panel slides in by animating
 * the content layout's left margin, and a WebView shows a page whose URL comes from preferences.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.SeniorCardsAdapter;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step1;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step4;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step5;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.dialog.DeleteDialog;
import com.pridalia.imobpay.inteface.CardpwdListener;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeniorCreditList extends BaseActivity
    implements
    View.OnClickListener,
    CardpwdListener
{
    private ListView                       cardLlistView;

    ArrayList<BankCardInfo>                bankcardinfolist = new ArrayList<BankCardInfo>();                                                                                       // 存储卡列表信息，用以绘制列表

    /**
     * Raw data of the last successful card-list response; resolveCreditCardList parses it, so it
     * must be set before that runs.
     */
    String                                 cardListJson;

    BankCardInfo                           bankcardinfo;

    ImageView                              iv_card;

    LinearLayout                           cardlayout;

    TextView                               tv_addcard;

    Intent                                 intent;

    /**
     * Card chosen for deletion by a long press; it starts as an empty BankCardInfo rather than
     * null.
     */
    BankCardInfo                           deletebankcardinfo  = new BankCardInfo();

    DeleteDialog                           deletedialog;

    SeniorCardsAdapter                     adapter;

    private int                            ADDCARDINFO          = 1;

    /**
     * Only the list branch of doAfterRequestSuccess reads it, and the list is drawn only when it
     * equals SHOW_CARD_LIST; getCreditCardList sets it on success.
     */
    private int                            actionType           = 1;                                                                                                                                    // 操作类型，1刷新列表

    final int                              SHOW_CARD_LIST       = 1;

    final int                              AFTER_UNBIND         = 2;

    Param                                  qtpayflag, qtpayoffset, qtpayid;

    private LinearLayout                   contentLayout;

    private LinearLayout                   rightLayout;

    /**
     * Pixels of content left visible when the side panel is open; initView scales it, so 100
     * becomes 200 at 480 dpi.
     */
    private int                            leftPadding          = 100;

    private LinearLayout.LayoutParams      contentParams, rightLayoutParams;

    private int                            disPlayWidth;

    /**
     * True while the panel is open or opening; it is flipped before the animation starts, so a
     * second tap reverses direction at once.
     */
    public boolean                         isRightVisible       = false;

    /**
     * Margin step in pixels per animation frame; a positive step closes the panel and a negative
     * one opens it.
     */
    private static final int               speed                = 100;

    float scale = 0.0f;

    // 零时保存解绑卡的位置

    private int    unbindpostion;

    private String weburl;

    private WebView webview;

    String datastring;

    /**
     * FLAG from the power-message response; only "0" lets the user start adding a card, so while
     * it is still empty every add attempt shows the can't-add dialog.
     */
    String powermsg = "";

    /**
     * RMS text from the power-message response, shown in the can't-add dialog; showdialog fills in
     * a default when it is empty.
     */
    String rmsmsg = "";

    /**
     * Gate for the reload in onResume: set false before showing a dialog and true before starting
     * another screen, so coming back from that screen refreshes the list.
     */
    boolean needresume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initView must run before the other steps because it creates the adapter and dialog, and
        // initQtPatParams creates the pridaliaApplication param that onResume's request needs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.senior_creditcard_list);

        initView();

        initQtPatParams();

        bindData();
    }

    /*
     * 回到界面请求数据显示界面
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // The list is cleared before the chain starts because resolveCreditCardList only appends;
        // without the clear every resume would duplicate the cards.
        if(PridaliaAppData.getInstance(this).isLogin() && needresume)
        {
            bankcardinfolist.clear();
            adapter.notifyDataSetChanged();
            doRequestPoint();
        }
    }

    @Override
    protected void doAfterRequestSuccess()
    {
        super.doAfterRequestSuccess();

        // The branch is chosen by the value the last request method set on the shared
        // pridaliaApplication param.
        if(pridaliaApplication.getValue().equals("GetPowerMessage.Req"))
        {
            datastring = pridaliaResult.getData();

            JSONObject jsonObj;
            try
            {
                jsonObj = new JSONObject(datastring);
                // On malformed data the catch keeps the previous powermsg and rmsmsg, and the card
                // list is requested anyway.
                powermsg = JsonUtils.getValueFromJSONObject(jsonObj, "FLAG");
                rmsmsg = JsonUtils.getValueFromJSONObject(jsonObj, "RMS");
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            getCreditCardList();
        }
        else if(pridaliaApplication.getValue().equals("DeleteCreditCard.Req"))
        {
            // After a delete the list is emptied and the whole chain runs again from the power
            // request, so the screen shows the server's current cards.
            bankcardinfolist.clear();
            adapter.notifyDataSetChanged();
            doRequestPoint();
        }
        else
        {
            // Any other request is treated as the card-list reply, but it is drawn only when
            // getCreditCardList has set actionType to SHOW_CARD_LIST.
            if(actionType == SHOW_CARD_LIST)
            {
                resolveCreditCardList();
                cardLlistView.setAdapter(adapter);
                initMode();
            }
        }
    }

    /**
     * 方法重写：请求失败
     */
    @Override
    protected void doAfterRequestFailure()
    {
        super.doAfterRequestFailure();

        // The list or the empty placeholder is still chosen, so the screen matches whatever the
        // list holds after a failed request.
        initMode();
    }

    @Override
    public void initQtPatParams()
    {
        super.initQtPatParams();

        // 获取银行卡信息列表请求参数
        pridaliaApplication = new Param("application");
        // flag "01" and offset "1" go with every card-list request; the id param for deletion is
        // built per call in deletecard.
        qtpayflag = new Param("flag", "01");
        qtpayoffset = new Param("offset", "1");
    }

    /**
     * Shows the list when it has cards, otherwise the empty placeholder, whose card image starts
     * the same add flow as tv_addcard, gated by powermsg.
     */
    public void initMode()
    {
        if(bankcardinfolist.size() == 0)
        {
            cardLlistView.setVisibility(View.GONE);
            cardlayout.setVisibility(View.VISIBLE);
            iv_card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!"0".equals(powermsg))
                    {
                        needresume = false;
                        showdialog("cantadd");
                    }
                    else
                    {
                        needresume = true;
                        // An empty BankcardId is passed to the first add step.
                        startActivity(new Intent(SeniorCreditList.this,
                                SeniorCredit2Step1.class).putExtra(
                                "BankcardId", ""));
                    }
                }
            });
        }
        else
        {
            cardLlistView.setVisibility(View.VISIBLE);
            cardlayout.setVisibility(View.GONE);
        }
    }

    public void initView()
    {
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.senior_creditcard));
        cardLlistView = (ListView)findViewById(R.id.cardLlistView);
        iv_card = (ImageView)findViewById(R.id.iv_card);
        cardlayout = (LinearLayout)findViewById(R.id.cardlayout);
        tv_addcard = (TextView)findViewById(R.id.tv_addcard);
        tv_addcard.setOnClickListener(this);

        iv_right = (ImageView)findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.top_notice);

        iv_right.setOnClickListener(this);

        // densityDpi / 240 is float division, so 160 dpi gives about 0.67, 320 dpi about 1.33 and
        // 480 dpi gives 2; leftPadding then becomes 66, 133 or 200 pixels.
        scale = getResources().getDisplayMetrics().densityDpi / 240f;
        leftPadding *= scale;

        disPlayWidth = getResources().getDisplayMetrics().widthPixels;

        contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        contentLayout.setOnClickListener(this);
        rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
        rightLayout.setOnClickListener(this);

        contentParams = (LinearLayout.LayoutParams)contentLayout.getLayoutParams();
        rightLayoutParams = (LinearLayout.LayoutParams)rightLayout.getLayoutParams();

        // Content fills the screen and the panel takes the width minus leftPadding; with a width
        // of 1080 and leftPadding 100 the panel is 980 pixels, and opening moves the content's
        // left margin from 0 to -980.
        contentParams.width = disPlayWidth;
        rightLayoutParams.width = disPlayWidth - leftPadding;

        contentParams.leftMargin = 0;

        contentLayout.setLayoutParams(contentParams);

        cardLlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3)
            {
                needresume = true;
                // Clicks route by card status: "2" or "3" opens Step4 with the whole card, "-1"
                // opens Step5 with ActionType "bing", and "1" with renewFee "1" opens Step5 with
                // "goto"; any other status does nothing.
                if("2".equals(bankcardinfolist.get(position).getStatus())
                        || "3".equals(bankcardinfolist.get(position).getStatus()))
                {
                    startActivity(new Intent(SeniorCreditList.this,
                            SeniorCredit2Step4.class).putExtra("BankCardInfo",
                            bankcardinfolist.get(position)));
                }
                else
                {
                    if("-1".equals(bankcardinfolist.get(position).getStatus()))
                    {
                        startActivity(new Intent(SeniorCreditList.this,
                                SeniorCredit2Step5.class).putExtra("CARDNO",
                                bankcardinfolist.get(position).getAccountNo()).putExtra("ActionType",
                                "bing"));
                    }
                    else
                        if("1".equals(bankcardinfolist.get(position).getStatus())
                                && "1".equals(bankcardinfolist.get(position).getRenewFee()))
                        {
                            startActivity(new Intent(SeniorCreditList.this,
                                    SeniorCredit2Step5.class).putExtra("CARDNO",
                                    bankcardinfolist.get(position).getAccountNo())
                                    .putExtra("ActionType", "goto"));
                        }
                }

            }
        });
        cardLlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id)
            {
                // Only the statuses that lead to Step5 can be deleted, and the card is kept in
                // deletebankcardinfo for deletecard. Returning true consumes the long press even
                // when no dialog is shown, so the item click does not also fire.
                if("-1".equals(bankcardinfolist.get(position).getStatus()))
                {
                    needresume = false;
                    deletebankcardinfo = bankcardinfolist.get(position);
                    showdialog("");
                }
                else
                    if("1".equals(bankcardinfolist.get(position).getStatus())
                            && "1".equals(bankcardinfolist.get(position).getRenewFee()))
                    {
                        needresume = false;
                        deletebankcardinfo = bankcardinfolist.get(position);
                        showdialog("");
                    }
                return true;
            }
        });
        // The activity is passed as the dialog's CardpwdListener, so the user's answer comes back
        // through getcardpwd.
        deletedialog = new DeleteDialog(this, R.style.mydialog, this);
        // The adapter wraps bankcardinfolist itself, so changing that list and notifying is how
        // the screen updates.
        adapter = new SeniorCardsAdapter(this, bankcardinfolist);
    }

    public void bindData()
    {
        // The page URL is read from preferences under "senior.info"; when it is missing or empty
        // the WebView stays blank.
        weburl = PreferenceUtil.getInstance(this).getString("senior.info", "");
        webview = (WebView)findViewById(R.id.webview);
        WebSettings wSet = webview.getSettings();
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wSet.setJavaScriptEnabled(true);
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Load errors are only shown as a toast with the WebView's description; nothing retries.
        webview.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                LOG.showToast(SeniorCreditList.this, description);
            }

        });

        if(weburl != null && weburl.length() > 0)
        {
            webview.loadUrl(weburl);
        }
    }

    /**
     * 方法描述：请求高级信用卡列表
     */
    public void getCreditCardList()
    {
        // 重置参数
        pridaliaApplication.setValue("GetAdvancedVipList.Req");
        // Setting the value to GetAdvancedVipList.Req sends the reply to the list branch of
        // doAfterRequestSuccess.
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(qtpayflag);
        pridaliaParameterList.add(qtpayoffset);
        doRequest(new onRequestSuccessListener()
        {

            @Override
            public void onTradeSuccess()
            {
                // The data is stored and actionType set before the handler is signalled, so the
                // list branch finds both ready.
                cardListJson = pridaliaResult.getData();
                actionType = SHOW_CARD_LIST;
                handler.sendEmptyMessage(83);

            }

            @Override
            public void onTradeFailed()
            {

            }

            @Override
            public void onOtherState()
            {
                // Other states signal the handler with a different message; failures and login
                // anomalies do nothing here.
                handler.sendEmptyMessage(85);
            }

            @Override
            public void onLoginAnomaly()
            {

            }
        });
    }

    /**
     * Deletes the card picked by the last long press, identified to the server only by its id.
     */
    public void deletecard()
    {
        // DeleteCreditCard.Req makes a success reply restart the reload chain in
        // doAfterRequestSuccess.
        pridaliaApplication.setValue("DeleteCreditCard.Req");

        qtpayid = new Param("id", deletebankcardinfo.getId());

        pridaliaAttributeList.add(pridaliaApplication);

        pridaliaParameterList.add(qtpayid);

        doRequest(new onRequestSuccessListener()
        {

            @Override
            public void onTradeSuccess()
            {
                handler.sendEmptyMessage(83);
            }

            @Override
            public void onTradeFailed()
            {

            }

            @Override
            public void onOtherState()
            {

            }

            @Override
            public void onLoginAnomaly()
            {

            }
        });
    }

    /**
     * Appends one BankCardInfo per resultBean entry, copying the server fields and skipping cards
     * with status "4". It never clears the list first. If resultBean is missing nothing is added,
     * and if a later entry is malformed, the cards parsed before it stay in the list.
     */
    public void resolveCreditCardList()
    {
        try
        {
            // 获取账户银行卡列表
            JSONObject cardJSONObject = new JSONObject(cardListJson);

            JSONArray banks;

            banks = cardJSONObject.getJSONArray("resultBean");

            for(int i = 0; i < banks.length(); i++)
            {
                bankcardinfo = new BankCardInfo();

                bankcardinfo.setBankCity(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "bankCity"));
                bankcardinfo.setRemark(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "remark"));
                bankcardinfo.setBankProvinceId(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "bankProvinceId"));
                bankcardinfo.setAccountNo(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "account"));
                bankcardinfo.setBankName(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "bankName"));
                bankcardinfo.setBankProvince(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "bankProvince"));
                bankcardinfo.setBankId(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "bankId"));
                bankcardinfo.setFlagInfo(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "flagInfo"));
                bankcardinfo.setBankCityId(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "bankCityId"));
                bankcardinfo.setCardIdx(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "cardIdx"));
                // The holder name comes from the logged-in user's data, not from the response.
                bankcardinfo.setName(PridaliaAppData.getInstance(this).getRealName());
                bankcardinfo.setBranchBankId(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "branchBankId"));
                bankcardinfo.setBranchBankName(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "branchBankName"));
                bankcardinfo.setType(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "type"));
                bankcardinfo.setId(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "id"));
                bankcardinfo.setCreditCardTime(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "creditCardTime"));
                bankcardinfo.setAddFlag(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "addFlag"));
                bankcardinfo.setBranchBankName(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "branchBankName"));
                bankcardinfo.setStatus(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "status"));
                bankcardinfo.setRejectReason(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "rejectReason"));
                bankcardinfo.setRenewFee(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "renewFee"));
                bankcardinfo.setFeeDate(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "feeDate"));
                bankcardinfo.setStatusDesc(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "statusDesc"));
                bankcardinfo.setFeeDesc(JsonUtils.getValueFromJSONObject(
                        banks.getJSONObject(i), "feeDesc"));
                
                  // Status "4" cards are parsed but left out of the list.
                  if(!"4".equals(bankcardinfo.getStatus()))
                  {
                  bankcardinfolist.add(bankcardinfo); 
                  }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 添加卡片按钮及右侧栏切换按钮的点击处理
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {

            case R.id.tv_addcard:
                // Same gate as the empty-list image: only powermsg "0" opens the first add step;
                // otherwise the can't-add dialog appears and needresume is set false.
                if(!"0".equals(powermsg))
                {
                    needresume = false;
                    showdialog("cantadd");
                }
                else
                {
                    needresume = true;
                    startActivity(new Intent(SeniorCreditList.this,
                            SeniorCredit2Step1.class).putExtra("BankcardId", ""));
                }
                break;

            case R.id.iv_right:
                // Closing uses a positive step and opening a negative one, as
                // showRightLayoutAsyncTask expects.
                if(isRightVisible)
                {
                    isRightVisible = false;
                    new showRightLayoutAsyncTask().execute(speed);

                }
                else
                {
                    isRightVisible = true;
                    new showRightLayoutAsyncTask().execute(-speed);
                }

                break;

            default:
                break;
        }

    }

    /**
     * 方法描述：返回键在右侧栏显示时收起右侧栏
     * 
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consumed = false;
        // Back closes an open panel and is consumed; otherwise the base handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && isRightVisible)
        {
            isRightVisible = false;
            new showRightLayoutAsyncTask().execute(speed);

            consumed = true;
        }
        else
        {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Slides the content layout by changing its left margin by params[0] every 30 ms in the
     * background, then clamps the end to 0 when closing or to -(width - leftPadding) when opening.
     * From -980 with a step of 100 it publishes -880 down to -80 and then stops at 0.
     */
    class showRightLayoutAsyncTask
        extends AsyncTask<Integer, Integer, Integer>
    {

        // 按步长移动内容布局的左边距，直到到达边界
        @Override
        protected Integer doInBackground(Integer... params)
        {
            int left = contentParams.leftMargin;
            while(true)
            {
                left += params[0];
                if(params[0] > 0 && left >= 0)
                {
                    left = 0;
                    break;
                }
                else
                    if(params[0] < 0 && left <= -contentParams.width
                            + leftPadding)
                    {
                        left = -contentParams.width + leftPadding;
                        break;
                    }
                // Clamped end values are not published here; onPostExecute applies them.
                publishProgress(left);
                try
                {
                    Thread.sleep(30);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            return left;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            // Progress updates run on the main thread, where the layout params may be changed.
            contentParams.leftMargin = values[0];
            contentLayout.setLayoutParams(contentParams);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            contentParams.leftMargin = result;
            contentLayout.setLayoutParams(contentParams);
        }

    }

    /**
     * 方法描述：显示对话框，"cantadd" 为不能添加提示，其余为删除确认
     */
    public void showdialog(String type)
    {
        // The dialog is shown before its tip is set. Type "cantadd" shows rmsmsg with mode 1,
        // falling back to a fixed encouragement message when it is empty; any other type shows the
        // delete confirmation with mode 2.
        deletedialog.show();
        if("cantadd".equals(type))
        {
            if("".equals(rmsmsg))
            {
                // The default is stored in rmsmsg, but the next power reply that parses overwrites
                // it.
                rmsmsg = "亲爱的用户，您暂未达到升级标准，请再接再厉哦！";
            }
            deletedialog.setTip(rmsmsg, 1);
        }
        else
        {
            deletedialog.setTip("确认删除该信用卡吗?", 2);
        }
    }

    /**
     * 方法描述：对话框回调，"2" 表示确认删除
     */
    @Override
    public void getcardpwd(String flag)
    {
        // Only flag "2" starts the delete; any other answer leaves the card.
        if("2".equals(flag))
        {

            deletecard();
        }
    }

    /**
     * 获取升级权限信息
     */
    public void doRequestPoint()
    {

        // 重置参数
        pridaliaApplication.setValue("GetPowerMessage.Req");

        // First step of each reload: GetPowerMessage.Req makes doAfterRequestSuccess read FLAG and
        // RMS and then request the card list.
        pridaliaAttributeList.add(pridaliaApplication);
        doRequest(new onRequestSuccessListener()
        {

            @Override
            public void onTradeSuccess()
            {
                handler.sendEmptyMessage(83);

            }

            @Override
            public void onTradeFailed()
            {

            }

            @Override
            public void onOtherState()
            {
                // Other states signal the same message as success.
                handler.sendEmptyMessage(83);
            }

            @Override
            public void onLoginAnomaly()
            {

            }
        });

    }
}
