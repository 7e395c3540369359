/*
 * Success screen that shows the orderAmt extra and lets the user share a text about it to WeChat.
 * The confirm button opens the share panel, which is created once and then reused, with this
 * activity as its delegate. The panel's choice comes back through dialogPressed, which builds the
 * message and hands it to weixinAction; the index picks the scene. The close icon finishes the
 * screen with result code 8886.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class RedEnvelope_Scene_ExchangeSucceed extends BaseActivity implements View.OnClickListener, RedEnvelope_Dialog_SharePanel.Delegate {

    private TextView amount_text;
    private Button confirm_bt;

    private IWXAPI wxapi;
    private String orderAmt;
    private RedEnvelope_Dialog_SharePanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redenvelope_scene_exchangesucceed);

        // The launching intent must carry extras; orderAmt itself may be absent, which initView
        // checks.
        orderAmt = (String) this.getIntent().getExtras().get("orderAmt");

        initView();
        initWeixin();

    }

    private void initView() {
        setTitleLeftImage();
        // iv_right is an inherited field and is reused here as a close icon.
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setImageResource(R.drawable.redenvelope_close);
        iv_right.setOnClickListener(this);

        setTitleName(this.getResources().getString(R.string.redenvelope_title1));

        amount_text = (TextView) findViewById(R.id.amount_text);
        if (orderAmt != null) {
            amount_text.setText(orderAmt);
        }

        confirm_bt = (Button) findViewById(R.id.confirm_bt);
        confirm_bt.setOnClickListener(this);
    }

    private void initWeixin() {
        // The API object is created and registered only once per activity instance.
        if (wxapi == null) {
            wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
            wxapi.registerApp("YOUR_WEIXIN_APP_ID");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // 8886 is returned to the activity that started this one for a result.
                setResult(8886);
                this.finish();
                break;
            case R.id.confirm_bt:
                if (panel == null) {
                    panel = new RedEnvelope_Dialog_SharePanel(this);
                    panel.delegate = this;
                }
                panel.show();
                break;
        }

    }

    private void weixinAction(int type, String info) {
        if (wxapi != null) {
            WXTextObject textobj = new WXTextObject();
            textobj.text = info;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textobj;
            msg.description = textobj.text;
            msg.title = "";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Index 0 from the panel sends to a chat session; any other value posts to the
            // timeline.
            if (type == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;// 聊天界面
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
            }

            // The current time in milliseconds gives each request a distinct transaction string.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            wxapi.sendReq(req);
        }

    }

    @Override
    public void dialogPressed(int _index) {
        StringBuffer sb = new StringBuffer();
        // The text joins the app name and amount with a fixed invitation line and the download
        // link from resources, separated by carriage returns.
        sb.append("我通过【" + this.getResources().getString(R.string.app_name) + "】成功领到" + orderAmt + "元红包！");
        sb.append("\r");
        sb.append("\r");
        sb.append("想要和我一样幸运，赶紧点击链接下载客户端，一起玩转红包！");
        sb.append("\r");
        sb.append(this.getResources().getString(R.string.service_download));
        weixinAction(_index, sb.toString());

    }
}
