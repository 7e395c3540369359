package com.pridalia.imobpay.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.tools.DateUtil;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * 消息中心：列出当前手机号已收到的公告（登录和个人中心取到后存在 notice_手机号.obj），
 * 打开即视为全部已读，未读条数清零；点一条进入资讯详情
 */
public class Information extends BaseActivity {
	ListView lv_information;
	TextView tv_empty;
	ArrayList<MsgInfo> noticeList = new ArrayList<MsgInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_information);
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.shop_information));
		lv_information = (ListView) findViewById(R.id.lv_information);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		getNoticeList();
		lv_information.setEmptyView(tv_empty);
		lv_information.setAdapter(new NoticeAdapter(this));
		lv_information.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Information.this, InfomationDetail.class);
				intent.putExtra("msginfo", noticeList.get(position));
				startActivity(intent);
			}
		});
		// 已读：未读条数清零，返回时调用者据此刷新角标
		PreferenceUtil.getInstance(this).saveInt(
				"unreadNoticeNumber_" + PridaliaAppData.getInstance(this).getMobileNo(), 0);
		setResult(RESULT_OK);
	}

	/**
	 * 读取当前手机号保存的公告列表（新的在前）
	 */
	@SuppressWarnings("unchecked")
	private void getNoticeList() {
		ObjectInputStream in = null;
		InputStream file = null;
		try {
			file = openFileInput("notice_"
					+ PridaliaAppData.getInstance(this).getMobileNo() + ".obj");
			in = new ObjectInputStream(file);
			ArrayList<MsgInfo> list = (ArrayList<MsgInfo>) in.readObject();
			if (list != null) {
				noticeList = list;
			}
		} catch (Exception e) {
			// 还没有收到过公告
			e.printStackTrace();
		} finally {
			if (in == null && file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class NoticeAdapter extends BaseAdapter {
		private Context context;

		NoticeAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.usercenter_information_item, null);
			}
			MsgInfo info = noticeList.get(position);
			((TextView) convertView.findViewById(R.id.tv_msg_title)).setText(info.getTitle());
			((TextView) convertView.findViewById(R.id.tv_msg_time)).setText(
					info.getTime() == null ? "" : DateUtil.DateToShortStr(DateUtil.StrToDate(info.getTime())));
			return convertView;
		}
	}
}
