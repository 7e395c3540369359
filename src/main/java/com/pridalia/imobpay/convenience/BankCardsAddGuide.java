/*
 * Closes itself when the guide image or the surrounding container is tapped; initView finds both
 * views and bindData sets this activity as their click listener.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;

/**
 * 添加银行卡图片指引界面
 */
public class BankCardsAddGuide extends Activity implements View.OnClickListener {
    
    ImageView iv_tishi;
    LinearLayout content;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.convenience_bankcards_add_guide);
        
        initView();
        bindData();
    }
    
    //初始化控件
    public void initView() {
        iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
        content = (LinearLayout) findViewById(R.id.content);
    }
    
    //绑定数据
    public void bindData() {
        iv_tishi.setOnClickListener(this);
        content.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_tishi:  //按钮
        // Falls through, so a tap on the image or on any empty part of the container finishes the
        // activity without setting a result.
        case R.id.content:   //空白处也可点击
            finish();
            break;

        default:
            break;
        }
    }
}
