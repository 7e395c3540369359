/*
 * Shows why an authentication attempt failed by putting the launching intent's "remark" extra into
 * the cause TextView.
 */
package com.pridalia.imobpay.authentication;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

public class AuthenticateCausesOfFailure extends BaseActivity {
    TextView tv_time, tv_Cause;
    String time;
    String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenticate_causes_of_failure);
        setTitleLeftImage();
        setTitleName(getResources().getString(R.string.cause_of_failure));
        initView();
        bindData();
    }

    public void initView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_Cause = (TextView) findViewById(R.id.tv_Cause);
    }

    public void bindData() {
        // getExtras() is used unchecked, so the intent must carry extras; a null remark leaves the
        // layout's own text in place.
        remark = getIntent().getExtras().getString("remark");
        if (remark != null) {
            tv_Cause.setText(remark);
        }
    }
}
