/*
 * Shows the notices saved for the current mobile number as a list of titles. On every onStart, a
 * serialized ArrayList of MsgInfo is read from an app-private file named after that number. Each
 * entry becomes a title/desc map in listData, which the adapter displays. Tapping a row shows its
 * desc in MsgDialog. The cancel button and the back key both close the screen with a slide-down
 * animation. initView must run before any reload, because the adapter is created there.
 */
package com.pridalia.imobpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.MsgInfo;
import com.pridalia.imobpay.dialog.MsgDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Scene_ShowMsg extends Activity {

	private ListView list;
	private SimpleAdapter adapter;
	/**
	 * The adapter holds this exact list, so reloads clear and refill it in place.
	 */
	private ArrayList<Map<String, String>> listData;
	AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows whose content is null open no dialog.
			String content = listData.get(position).get("desc");
			if ( content!=null) {
			
				msgdialog.show();
				msgdialog.setTip(content);
			}
		}
	};
	private Button cancel_bt;
	MsgDialog msgdialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_showmsg);
		msgdialog = new MsgDialog(this,R.style.mydialog);
		initView();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == cancel_bt) {
				Scene_ShowMsg.this.finish();
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
			}
		}
	};

	private void initView() {
		cancel_bt = (Button) findViewById(R.id.cancel_bt);
		cancel_bt.setOnClickListener(clickListener);
		list = (ListView)findViewById(R.id.list);
		listData = new ArrayList<Map<String, String>>();		
		// Only "title" is bound to a row view; "desc" stays in the map for the click handler.
		adapter = new SimpleAdapter(this, listData, R.layout.listitem_msg, new String[] { "title" }, new int[] { R.id.title_txt });
		list.setAdapter(adapter);
		list.setOnItemClickListener(mClickListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every onStart picks up the file's current contents when the screen returns.
		getNoticeList();
	}

	/**
	 * Builds one map per MsgInfo and then redraws. If data is null, the list has already been
	 * cleared when size() throws, and the adapter is not notified.
	 */
	public void reloadMsgData(ArrayList<MsgInfo> data)
	{
		try {
			if (listData == null)
				listData = new ArrayList<Map<String, String>>();
			else
				listData.clear();
			for (int i = 0; i < data.size(); i++) {
				MsgInfo obj = data.get(i);
				Map<String, String> resultMap = new HashMap<String, String>();
				resultMap.put("title", obj.getTitle());
				resultMap.put("desc", obj.getContent());
				listData.add(resultMap);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	// 读取当前手机号保存的公告列表
	private void getNoticeList()
	{
		ObjectInputStream obj = null;
		InputStream file = null;
		try {
			// For mobile number 123 this opens "notice_123.obj". A missing file throws, is caught,
			// and leaves the list empty.
			file = openFileInput("notice_"+PridaliaAppData.getInstance(this).getMobileNo()+".obj");
			obj = new ObjectInputStream(file);
			if(obj==null) return;
			ArrayList<MsgInfo> data = (ArrayList<MsgInfo>)obj.readObject();
			// A null or empty list skips the reload, so the rows already shown stay.
			if(data != null && data.size()>0){
				reloadMsgData(data);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closing obj also closes the underlying stream, so file is closed directly only when
			// building obj failed.
			if(obj == null && file != null)
			{
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(obj !=null)
			{
				try {
					obj.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
					
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same slide-down exit as the cancel button.
		overridePendingTransition(R.anim.push_down_in,
				R.anim.push_down_out);
	}

}
