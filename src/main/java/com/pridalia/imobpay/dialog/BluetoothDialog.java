/*
 * Lists Bluetooth devices found by a search and reports the chosen device's id through
 * BlueToothListener.getBlueToothMac. The caller passes the first list to the constructor and then
 * pushes updates through RefreshList and SearchComplete. Both post to the main thread, where they
 * replace devicelist or the searchComplete flag and redraw the state line. DeviceAdapter and the
 * click handler read devicelist directly, so they see the list from the latest RefreshList that
 * has run.
 */
package com.pridalia.imobpay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.DeviceInfo;
import com.pridalia.imobpay.inteface.BlueToothListener;

import java.util.ArrayList;

/**
 * 蓝牙刷卡器搜索列表，选中设备后把设备地址交给BlueToothListener
 */
public class BluetoothDialog extends Dialog {
	Context context;
	ListView lv_device;
	ProgressBar pb_search;
	TextView tv_search_state;
	BlueToothListener myListener;
	/**
	 * Replaced by reference in RefreshList, so the adapter reads the caller's own list object.
	 */
	private ArrayList<DeviceInfo> devicelist;
	private DeviceAdapter adapter = new DeviceAdapter();
	/**
	 * The dialog starts in the searching state until SearchComplete(true) has run.
	 */
	private boolean searchComplete = false;
	// 搜索回调可能来自蓝牙线程，界面更新统一放到主线程
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	public BluetoothDialog(Context context, int theme,
			ArrayList<DeviceInfo> list, BlueToothListener listener) {
		super(context, theme);
		this.context = context;
		this.devicelist = list;
		this.myListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bluetooth);
		lv_device = (ListView) findViewById(R.id.lv_device);
		pb_search = (ProgressBar) findViewById(R.id.pb_search);
		tv_search_state = (TextView) findViewById(R.id.tv_search_state);
		lv_device.setAdapter(adapter);
		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes devicelist, so the position must belong to the list the adapter last
				// showed.
				DeviceInfo device = devicelist.get(position);
				// Dismissed before the callback, so the dialog is already closed when the listener
				// runs.
				dismiss();
				myListener.getBlueToothMac(device.getDeviceid());
			}
		});
		// Applies any state stored by posted calls that ran before the views existed.
		showState();
	}

	/**
	 * 搜索状态
	 * 
	 * @param complete
	 *            true：搜索结束；false：正在搜索
	 */
	public void SearchComplete(final boolean complete) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// The flag is stored even when the views are still null, so onCreate can show it
				// later.
				searchComplete = complete;
				showState();
			}
		});
	}

	/**
	 * 刷新已发现的设备列表
	 */
	public void RefreshList(final ArrayList<DeviceInfo> list) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Swapping the list on the main thread keeps it from changing while the ListView
				// is laying out or handling a click.
				devicelist = list;
				adapter.notifyDataSetChanged();
				showState();
			}
		});
	}

	private void showState() {
		// The views are null until onCreate, so earlier calls only keep their state.
		if (tv_search_state == null) {
			return;
		}
		if (searchComplete) {
			pb_search.setVisibility(View.GONE);
			// A finished search with a null or empty list shows the no-devices text; one or more
			// devices shows the done text.
			if (devicelist == null || devicelist.size() == 0) {
				tv_search_state.setText(R.string.bluetooth_search_none);
			} else {
				tv_search_state.setText(R.string.bluetooth_search_done);
			}
		} else {
			pb_search.setVisibility(View.VISIBLE);
			tv_search_state.setText(R.string.bluetooth_searching);
		}
	}

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devicelist == null ? 0 : devicelist.size();
		}

		@Override
		public Object getItem(int position) {
			return devicelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a row only when the ListView has no recycled view to pass in.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dialog_bluetooth_item, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			TextView tv_address = (TextView) convertView
					.findViewById(R.id.tv_device_address);
			tv_name.setText(devicelist.get(position).getDevicename());
			tv_address.setText(devicelist.get(position).getDeviceid());
			return convertView;
		}
	}
}
