/*
 * Form for creating a lucky red-envelope order. When the screen first starts, it fetches and shows
 * the available balance. On confirm it checks the entered count and amount against fixed limits
 * and that balance. initQtPatParams sets up the enquiry params, doBalanceInquiry queues and sends
 * them, and doAfterRequestSuccess stores the reply in availableAmt. The filled order info then
 * goes to CreateOrder, started with request code 8888.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.LOG;

import java.text.MessageFormat;

public class RedEnvelope_Scene_LuckyPackage extends BaseActivity implements View.OnClickListener {
    private EditText count_edit, amount_edit, content_edit;
    private TextView amount_tv;
    private Button confirm_bt;

    private Param pridaliaAcctType;
    private OrderInfo orderinfo;
    private String availableAmt;
    /**
     * Guards onStart so the balance enquiry runs only once per activity instance, not on each
     * return from CreateOrder.
     */
    private Boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redenvelope_scene_luckypackage);
        initQtPatParams();
        initView();
    }

    private void initView() {
        setTitleLeftImage();
        setTitleName(this.getResources().getString(R.string.redenvelope_title2));

        count_edit = (EditText) findViewById(R.id.count_edit);
        amount_edit = (EditText) findViewById(R.id.amount_edit);
        content_edit = (EditText) findViewById(R.id.content_edit);
        amount_tv = (TextView) findViewById(R.id.amount_tv);
        confirm_bt = (Button) findViewById(R.id.confirm_bt);

        confirm_bt.setOnClickListener(this);
    }

    @Override
    public void initQtPatParams() {
        super.initQtPatParams();
        // doAfterRequestSuccess checks this inherited param's value later to recognise the enquiry
        // reply.
        pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
        pridaliaAcctType = new Param("acctType", "00");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isfirst) {
            isfirst = false;
            doBalanceInquiry();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.confirm_bt:
                String countstr = count_edit.getText().toString();
                if (countstr.isEmpty()) {
                    LOG.showToast(this, "请输入红包数量！");
                    return;
                }
                int count = Integer.valueOf(countstr);
                if (count < 1 || count > 50) {
                    LOG.showToast(this, "红包数量是1-50！");
                    return;
                }
                if (amount_edit.getText().toString().length() == 0) {
                    LOG.showToast(this, "请输入红包金额！");
                    return;
                }
                // The field is rewritten in MoneyEncoder's format, and every later check reads
                // that text, stripping commas and the yuan sign wherever a plain number is needed.
                // An entry that formats to ￥0.00 counts as empty.
                amount_edit.setText(MoneyEncoder.EncodeFormat(amount_edit.getText().toString()));
                if (amount_edit.getText().toString().equals("￥0.00")) {
                    LOG.showToast(this, "请输入红包金额！");
                    return;
                }

                String originmoney = amount_edit.getText().toString().replace(",", "").replace("￥", "");
                String[] temparray = originmoney.split("\\.");
                // Rejects more than six integer digits, e.g. 1234567.00 has 7. The check applies
                // only when the text has a decimal point.
                if (temparray != null && temparray.length > 1 && temparray[0].length() > 6) {
                    LOG.showToast(this, "红包金额过大！");
                    return;
                }
                // Counts characters from the decimal point to the end: 12.345 gives 6 - 2 = 4 > 3
                // and is rejected, while 12.34 gives 3 and passes.
                if (amount_edit.getText().toString().replace(",", "").replace("￥", "").length() - amount_edit.getText().toString().replace(",", "").replace("￥", "").indexOf(".") > 3) {
                    LOG.showToast(this, "金额单位过小！");
                    return;
                }
                // The minimum and maximum are checked by comparing encodeToPost strings of the
                // entry against ￥1.00 and the fetched availableAmt.
                if (MoneyEncoder.encodeToPost(amount_edit.getText().toString()).compareTo(MoneyEncoder.encodeToPost("￥1.00")) < 0) {
                    LOG.showToast(this, "红包金额不能少于1元！");
                    return;
                }
                if (MoneyEncoder.encodeToPost(amount_edit.getText().toString()).compareTo(MoneyEncoder.encodeToPost(availableAmt)) > 0) {
                    LOG.showToast(this, "红包金额不能超过您当前的可用余额！");
                    return;
                }
                // Caps the plain number text at 9 characters; 123456.78 is exactly 9 and passes.
                if (amount_edit.getText().toString().replace(",", "").replace("￥", "").length() > 9) {
                    LOG.showToast(this, "红包金额超限");
                    return;
                }
                // Converts the amount to cents and requires an average of at least 1 yuan per
                // envelope: 5.00 for 6 envelopes gives 500 / 6 = 83 < 100, which is rejected.
                long cash = (long) (Double.valueOf(originmoney) * 100);
                if (cash / count < 100) {
                    LOG.showToast(this, "单个红包不能少于1元！");
                    return;
                }
                String content_str = content_edit.getText().toString();
                if (content_str.isEmpty()) {
                    content_str = "恭喜发财，大吉大利！";
                }
                intent = new Intent(this, CreateOrder.class);
                // Assignment does not copy, so the setters below change the shared
                // Order.REDENVELOPE_LUCKY object.
                orderinfo = Order.REDENVELOPE_LUCKY;
                orderinfo.setOrderDesc(PridaliaAppData.getInstance(this).getMobileNo());
                // The remark joins count and greeting with a vertical bar, e.g. 5|greeting.
                orderinfo.setOrderRemark(MessageFormat.format("{0}|{1}", count, content_str));
                orderinfo.setOrderAmt(amount_edit.getText().toString());
                intent.putExtra("packageCount", count + "");
                intent.putExtra("orderinfo", orderinfo);
                intent.putExtra("greets", content_str);
                this.startActivityForResult(intent, 8888);
                break;
        }
    }

    public void doBalanceInquiry() {
        // Adds to inherited request lists on each call; the isfirst guard keeps this to one call.
        pridaliaAttributeList.add(pridaliaApplication);
        pridaliaParameterList.add(pridaliaAcctType);

        doRequest(new onRequestSuccessListener() {
            @Override
            public void onTradeSuccess() {
                // Message 83 goes to the inherited handler. The other callbacks do nothing here.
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

    @Override
    protected void doAfterRequestSuccess() {
        super.doAfterRequestSuccess();
        // Acts only when the application param names the balance enquiry. If decoding yields null,
        // the balance label stays unchanged.
        if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
            availableAmt = MoneyEncoder.decodeFormat(pridaliaResult.getAvailableAmt());
            if (availableAmt != null) {
                amount_tv.setText(availableAmt);
            }
        }
    }
}
