/*
 * Entry screen of the red-envelope feature, which wires seven buttons to one click handler that
 * starts the matching screen. The three bottom-bar buttons open the receive, send and recharge
 * screens, and send_bt and exchange_bt open the send and exchange flows. rule_bt and question_bt
 * both open RedEnvelope_Scene_Rule; they differ only in the stored URL and the title passed as
 * extras.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.PreferenceUtil;

public class RedEnvelope_Scene_HomePage extends BaseActivity implements View.OnClickListener {

    private ImageButton botbar_receive_bt, botbar_send_bt, botbar_recharge_bt;
    private Button send_bt, exchange_bt, rule_bt, question_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redenvelope_scene_homepage);
        initView();
    }

    private void initView() {
        // Both title calls are inherited helpers that set up the shared title bar.
        setTitleLeftImage();
        setTitleName(this.getResources().getString(R.string.redenvelope));

        botbar_receive_bt = (ImageButton) findViewById(R.id.botbar_receive_bt);
        botbar_send_bt = (ImageButton) findViewById(R.id.botbar_send_bt);
        botbar_recharge_bt = (ImageButton) findViewById(R.id.botbar_recharge_bt);
        send_bt = (Button) findViewById(R.id.send_bt);
        exchange_bt = (Button) findViewById(R.id.exchange_bt);
        rule_bt = (Button) findViewById(R.id.rule_bt);
        question_bt = (Button) findViewById(R.id.question_bt);

        // All seven buttons share this activity as listener, and onClick tells them apart by view
        // id.
        botbar_receive_bt.setOnClickListener(this);
        botbar_send_bt.setOnClickListener(this);
        botbar_recharge_bt.setOnClickListener(this);
        send_bt.setOnClickListener(this);
        exchange_bt.setOnClickListener(this);
        rule_bt.setOnClickListener(this);
        question_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case builds a fresh explicit intent, and none waits for a result.
        Intent intent;

        // A click on an id not listed here starts nothing.
        switch (v.getId()) {
            case R.id.botbar_receive_bt:
                intent = new Intent();
                intent.setClass(this, RedEnvelope_Scene_Receive.class);
                this.startActivity(intent);
                break;
            case R.id.botbar_send_bt:
                intent = new Intent();
                intent.setClass(this, RedEnvelope_Scene_Send.class);
                this.startActivity(intent);
                break;
            case R.id.botbar_recharge_bt:
                intent = new Intent();
                intent.setClass(this, RedEnvelope_Scene_Recharge.class);
                this.startActivity(intent);
                break;
            case R.id.send_bt:
                intent = new Intent();
                intent.setClass(this, RedEnvelope_Scene_WantSend.class);
                this.startActivity(intent);
                break;
            case R.id.exchange_bt:
                intent = new Intent();
                intent.setClass(this, RedEnvelope_Scene_WantExchange.class);
                this.startActivity(intent);
                break;
            case R.id.rule_bt:
                // The URL is read from preferences under gift.info and is empty if never stored.
                // The Rule screen receives it as the url extra together with the rules title.
                String url = PreferenceUtil.getInstance(this).getString("gift.info", "");
                intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("titleName", "玩法规则");
                intent.setClass(this, RedEnvelope_Scene_Rule.class);
                this.startActivity(intent);
                break;
            case R.id.question_bt:
                // Opens the same Rule screen, but reads qagift.info and passes the
                // frequently-asked-questions title.
                String qurl = PreferenceUtil.getInstance(this).getString("qagift.info", "");
                intent = new Intent();
                intent.putExtra("url", qurl);
                intent.putExtra("titleName", "常见问题");
                intent.setClass(this, RedEnvelope_Scene_Rule.class);
                this.startActivity(intent);
                break;
        }
    }
}
