/*
 * Shows the lottery menu, whose one wired entry opens SSQRecharge. onCreate sets the layout, binds
 * the views and runs the first-visit check under the key "LotteryTicket".
 */
package com.pridalia.imobpay.convenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

public class LotteryTicket extends BaseActivity 
								implements View.OnClickListener{
	private LinearLayout linear_ssq,linear_fc3d;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.convenience_lotteryticket);
		this.initView();
		this.bindData();
		this.checkIsFirstLogin();
	}
	
	/**
	 * 初始化控件并设置响应事件
	 */
	public void initView(){
		
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.lottery_ticket));
		
		this.linear_ssq = (LinearLayout)this.findViewById(R.id.lott_liner_ssq);
		this.linear_ssq.setOnClickListener(this);
	}
	/**
	 * 检查是否是第一次进入该界面
	 */
	public void checkIsFirstLogin(){
		// The page name is the key under which PreferenceUtil tracks the first visit.
		PreferenceUtil.checkIsFirstLogin(this,"LotteryTicket");
	}
	/**
	 * 初始化界面数据
	 */
	public void bindData(){
		this.initList();
	}
	public void changgeButtonstate(){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this row gets a listener in initView; the tv_left and tv_right cases just log.
		case R.id.lott_liner_ssq:
			Intent intent1 = new Intent(this, SSQRecharge.class);
			startActivity(intent1);
			break;
		case R.id.tv_left:
			LOG.showLog("取消", "tv_left");
			break;
		case R.id.tv_right:
			LOG.showLog("确定", "tv_right");
			break;
		}
	}

	private void initList() {

	}
}
