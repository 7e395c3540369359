/*
 * Screen shown once a red envelope has been sent or its redemption codes are ready. It shares that
 * envelope as a text message through WeChat. The intent extra sourceType picks the mode. "00"
 * shares a plain notice to a chat session at once, and "01" first asks the server for the
 * envelope's codes. In "01" mode the request starts on the first onStart, and a successful
 * response fills codeArray and relabels the button. A tap then opens the share panel, whose
 * dialogPressed callback builds a message listing every code and passes it to weixinAction.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelope_Scene_PaySucceed extends BaseActivity implements View.OnClickListener, RedEnvelope_Dialog_SharePanel.Delegate
{
    private Button confirm_bt;

    private String amount_str;

    private RedEnvelope_Dialog_SharePanel panel;

    /**
     * Set to true only in doAfterRequestSuccess for a GetRedPackCheckCode response; while false, a
     * tap in mode "01" repeats the request instead of opening the share panel.
     */
    private boolean getSucceed; // 标记是否已经成功获取到口令码

    private IWXAPI wxapi; // 微信分享

    private String orderId;

    // 贺词
    private String greets;

    // 码
    private JSONArray codeArray;

    // 剩余的未领取红包个数
    private int remainingCount;

    // 在现金红包和口令红包两种状态间切换的标记

    private String sourceType; // 标记打开本界面，是来自生成普通红包，还是获取口令红包成功


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redenvelope_scene_paysucceed);

        sourceType = (String) getIntent().getExtras().get("sourceType");
        orderId = (String) getIntent().getExtras().get("orderId");
        // The key is read as "amout", exactly as spelled here.
        amount_str = (String) getIntent().getExtras().get("amout");
        greets = (String) getIntent().getExtras().get("greets");

        if (getIntent().hasExtra("remainingCount"))
        {
            remainingCount = getIntent().getExtras().getInt("remainingCount");
        }

        // Must run before any request, because getRedPackCheckCode writes into the
        // pridaliaApplication param created there; onStart, which can start that request, runs
        // only after onCreate.
        initQtPatParams();

        initView();

        initWeixin();
    }
    

    private void initWeixin()
    {
        if (wxapi == null)
        {
            // The null check keeps the instance from being created and registered again under the
            // same app id.
            wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID", false);
            wxapi.registerApp("WX_APP_ID");
        }
    }


    /**
     * Makes the automatic fetch in onStart happen only the first time, since onStart runs again
     * each time the activity comes back to the foreground.
     */
    private boolean isfirst = true;

    @Override
    protected void onStart()
    {
        super.onStart();
        if ("01".equalsIgnoreCase(sourceType) && isfirst)
        {
            isfirst = false;
            getRedPackCheckCode();
        }
    }

    private void initView()
    {
        // 添加标题栏中部分控件
        setTitleLeftImage();
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.redenvelope_close);
        iv_right.setOnClickListener(this);

        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(this);

        // Hidden by default; mode "00" shows it at once, while mode "01" shows it only after the
        // request succeeds or fails, so it cannot be tapped before a response.
        confirm_bt.setVisibility(View.GONE);

        if (sourceType != null && sourceType.equalsIgnoreCase("00"))
        {
            setTitleName("通知好友");
            confirm_bt.setText("红包已发出，赶快去告诉TA");
            confirm_bt.setVisibility(View.VISIBLE);
        }
        else if (sourceType != null && sourceType.equalsIgnoreCase("01"))
        {
            setTitleName("获取红包密码");
            confirm_bt.setText("重新获取红包兑换码");
        }

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_left:
                // Both close paths return result code 8886 to the caller before finishing.
                setResult(8886);
                finish();
                break;
            case R.id.confirm_bt: // 普通发出去的红包
                if ("00".equalsIgnoreCase(sourceType))
                {
                    StringBuffer sb = new StringBuffer();

                    sb.append(greets);
                    sb.append("\r\n");
                    sb.append("\r\n");

                    // The stored amount goes through MoneyEncoder.decodeFormat before it is shown
                    // in the message.
                    String amountstr = MoneyEncoder.decodeFormat(amount_str);
                    sb.append("我通过【" + getResources().getString(R.string.app_name) + "】给你发了" + amountstr + "元红包，赶快去领！");

                    sb.append("\r\n");

                    sb.append("如果你还没安装客户端，赶紧来下载：");
                    sb.append("\r\n");
                    sb.append(getResources().getString(R.string.service_download));

                    // Type 0 sends to a WeChat chat session instead of the timeline.
                    weixinAction(0, sb.toString());
                }
                else if ("01".equalsIgnoreCase(sourceType)) // 获取口令红包成功
                {
                    if (getSucceed)
                    {
                        // 重新弹出选择器；
                        if (panel == null)
                        {
                            // Built lazily on the first successful tap and reused afterwards, with
                            // this activity receiving its dialogPressed callback.
                            panel = new RedEnvelope_Dialog_SharePanel(this);
                            panel.delegate = this;
                        }
                        panel.show();
                    }
                    else
                    {
                        getRedPackCheckCode();
                    }
                }

                break;

            case R.id.iv_right:
                setResult(8886);
                finish();
                break;

            default:
                break;
        }
    }

    private void weixinAction(int type, String info)
    {
        if (wxapi != null)
        {
            WXTextObject textobj = new WXTextObject();
            textobj.text = info;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textobj;
            msg.description = textobj.text;
            msg.title = "";

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            // Only 0 selects a chat session; any other value, including every other panel index,
            // posts to the timeline.
            if (type == 0)
            {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            else
            {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            wxapi.sendReq(req);
        }

    }


    @Override
    public void initQtPatParams()
    {
        super.initQtPatParams();
        // Replaces the inherited application param with a fresh one; getRedPackCheckCode later
        // sets its value to the request name.
        pridaliaApplication = new Param("application");
    }


    public void analyzeJson(String jsonstring)
    {
        try
        {
            // A null or empty response leaves any earlier codeArray unchanged.
            if (jsonstring != null && jsonstring.length() > 0)
            {
                JSONObject jsonObj = new JSONObject(jsonstring);
                if (jsonObj.has("resultBean"))
                {
                    codeArray = jsonObj.getJSONArray("resultBean");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }


    @Override
    protected void doAfterRequestSuccess()
    {
        super.doAfterRequestSuccess();
        // Only responses whose application value is GetRedPackCheckCode.Req update the codes and
        // the button.
        if (pridaliaApplication.getValue().equals("GetRedPackCheckCode.Req"))
        {
            // 注意：这里取得到的是个jsonarray

            analyzeJson(pridaliaResult.getData());

            getSucceed = true;
            confirm_bt.setVisibility(View.VISIBLE);
            confirm_bt.setText("已获取红包密码，赶快分享给大家");
        }
    }


    @Override
    protected void doAfterRequestFailure()
    {
        super.doAfterRequestFailure();
        // On failure the button keeps the "重新获取红包兑换码" label set in initView, so a tap retries the
        // request.
        confirm_bt.setVisibility(View.VISIBLE);
    }


    public void getRedPackCheckCode()
    {
        // The value is set before the param is added, so the request carries the
        // GetRedPackCheckCode.Req name along with the orderId param.
        pridaliaApplication.setValue("GetRedPackCheckCode.Req");
        Param orderId_pm = new Param("orderId", orderId);

        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(orderId_pm);

        doRequest(new onRequestSuccessListener()
        {

            @Override
            public void onTradeSuccess()
            {
                // The success and other-state callbacks post messages to the handler; the failure
                // and login-anomaly callbacks do nothing here.
                handler.sendEmptyMessage(83);
            }


            @Override
            public void onTradeFailed()
            {

            }


            @Override
            public void onOtherState()
            {
                handler.sendEmptyMessage(85);
            }


            @Override
            public void onLoginAnomaly()
            {

            }
        });
    }


    @Override
    public void dialogPressed(int index)
    {
        // The envelope count is the number of codes. For example, 3 codes produce "3个红包", the
        // "任意一组" instruction and a list of three codes.
        int packagecount = 0; // 红包个数
        if (codeArray != null)
        {
            packagecount = codeArray.length();
        }

        StringBuffer sb = new StringBuffer();

        sb.append(greets);
        sb.append("\r\n");
        sb.append("\r\n");

        String amountstr = MoneyEncoder.decodeFormat(amount_str);
        sb.append("我通过【" + getResources().getString(R.string.app_name) + "】给大家发了" + packagecount + "个红包，共计" + amountstr
                + "元，");

        if (remainingCount > 0)
            sb.append("还剩" + remainingCount + "个未领取，");

        sb.append("赶快去领！");

        sb.append("\r\n");

        sb.append("如果你还没安装客户端，赶紧来下载：");
        sb.append("\r\n");
        sb.append(getResources().getString(R.string.service_download));

        sb.append("\r\n");
        sb.append("\r\n");
        // With zero codes, neither instruction line is added, but the blank lines around it still
        // are.
        if (packagecount > 1)
        {
            sb.append("登录客户端，输入任意一组红包密码，即可领取，先到先得！");
        }
        else if (packagecount == 1)
        {
            sb.append("登录客户端，输入下方的红包密码，即可领取，先到先得！");
        }

        sb.append("\r\n");
        sb.append("\r\n");
        if (codeArray != null)
        {
            boolean firsttime = true;
            String code_str;
            for (int i = 0; i < codeArray.length(); i++)
            {
                // If reading an entry throws, an empty string is appended in its place and the
                // separator is still written.
                code_str = "";
                try
                {
                    code_str = codeArray.getString(i);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A separator goes before every code except the first, so codes A and B become
                // "A;\r\nB".
                if (!firsttime)
                {
                    sb.append(";");
                    sb.append("\r\n");
                }
                else
                {
                    firsttime = false;
                }
                sb.append(code_str);
            }
        }

        // The panel's button index is passed as the share type: 0 goes to a chat session, any
        // other value to the timeline.
        weixinAction(index, sb.toString());
    }

}
