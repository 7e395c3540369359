/*
 * Fetches the terminals bound to the current user with a QueryBindTerminalAndCard.Req request and
 * lists them. The request's success callback stores the raw response in jsondata.
 * doAfterRequestSuccess then parses it through getListData into swiperList and attaches the
 * adapter, which reads swiperList directly. Each row shows the terminal ID and a device-type label
 * derived from that ID.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.SwiperDeviceInfo;
import com.pridalia.imobpay.tools.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *	POS设备回显当前用户绑定的POS设备列表
 */
public class DeviceList extends BaseActivity {

	/**
	 * Built with the activity as context; it reads the outer swiperList, so replacing that list
	 * before setAdapter is enough.
	 */
	ListAdapter adapter = new ListAdapter(this);
	Intent intent = null;
	Param pridaliaNoticeCode;
	private ArrayList<SwiperDeviceInfo> swiperList = new ArrayList<SwiperDeviceInfo>();
	String jsondata = null;
	private ListView mDeviceList;
	String terminid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_device);
		initView();
		initQtPatParams();
		getDeviceData();
	}

	public void initView() {
		
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setTitleName(getResources().getString(R.string.title_mydevice));
		mDeviceList = (ListView) findViewById(R.id.device_list);
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaNoticeCode = new Param("noticeCode");
	}

	/**
	 * Parses the "resultBean" array into SwiperDeviceInfo objects holding terminalId and psamId.
	 * Returns null when no data is pending, and an empty array yields an empty list.
	 */
	public ArrayList<SwiperDeviceInfo> getListData() {
		if (jsondata != null) {
			JSONObject jsonobj;
			JSONArray msginfos;
			ArrayList<SwiperDeviceInfo> List = null;
			try {
				jsonobj = new JSONObject(jsondata);
				msginfos = jsonobj.getJSONArray("resultBean");
				List = new ArrayList<SwiperDeviceInfo>();
				for (int i = 0; i < msginfos.length(); i++) {
					SwiperDeviceInfo msginfo = new SwiperDeviceInfo();
					msginfo.setTerminalId(JsonUtils.getValueFromJSONObject(
							msginfos.getJSONObject(i), "terminalId"));
					msginfo.setPsamId(JsonUtils.getValueFromJSONObject(
							msginfos.getJSONObject(i), "psamId"));
					List.add(msginfo);
				}
				return List;
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs before either return, so each response is parsed at most once and a second
				// call returns null.
				jsondata = null;
			}
			// 解析中途出错时返回已解析的部分
			if (List != null && List.size() != 0) {
				return List;
			}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/********** 获取当前的POS设备信息 ********/
	public void getDeviceData() {
		pridaliaApplication = new Param("application",
				"QueryBindTerminalAndCard.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				jsondata = pridaliaResult.getData();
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
		// This may set swiperList to null; getCount then reports 0 and the list shows empty.
		swiperList = getListData();
		mDeviceList.setAdapter(adapter);
	}

	class ListAdapter extends BaseAdapter {
		Context context;

		public ListAdapter() {
			super();
		}

		public ListAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return swiperList == null ? 0 : swiperList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return swiperList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Uses the position as the ID, since rows have no stable identifier of their own.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is offered, and its
			// TextViews are cached in the tag so later bindings skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.usercenter_device_list_item, null);
				holder.tv_device_type = (TextView) convertView
						.findViewById(R.id.tv_device_type);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// terminid is a shared field and holds only the ID of the row bound last.
			terminid = swiperList.get(position).getTerminalId();
			// A label needs an ID longer than 6 characters, and the type comes from the characters
			// at indexes 4 and 5. For example, an ID whose fifth and sixth characters are "29"
			// gets the same label as one with "30", while an ID of exactly 6 characters gets an
			// empty label.
			if (terminid.length() > 6) {
				if (terminid.subSequence(4, 6).equals("11")) {
					holder.tv_device_type.setText("音频点付宝");
				} else if (terminid.subSequence(4, 6).equals("17")
						|| terminid.subSequence(4, 6).equals("41")) {
					holder.tv_device_type.setText("音频POS打印机");
				} else if (terminid.subSequence(4, 6).equals("29")
						|| terminid.subSequence(4, 6).equals("30")) {
					holder.tv_device_type.setText("蓝牙POS打印机");
				} else if (terminid.subSequence(4, 6).equals("59")) {
					holder.tv_device_type.setText("蓝牙点付宝");
				} else if (terminid.contains("3150007") || terminid.contains("92782307")) {
					holder.tv_device_type.setText("迷你手机IC刷卡器");
				} else {
					holder.tv_device_type.setText("迷你手机刷卡器");
				}
			} else {
				holder.tv_device_type.setText("");
			}
			holder.tv_content.setText(terminid);
			return convertView;
		}

		class ViewHolder {
			TextView tv_device_type;
			TextView tv_content;
		}
	}
}
