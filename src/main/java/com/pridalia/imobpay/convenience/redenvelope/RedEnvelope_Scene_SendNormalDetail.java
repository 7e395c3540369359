/*
 * Shows the sender's detail screen for a plain red envelope, filling its text views from the map
 * in the Redenvelope_Data_Item passed under the "DataItem" extra.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;

public class RedEnvelope_Scene_SendNormalDetail extends BaseActivity implements View.OnClickListener{

	private TextView type_text;
	private TextView content_text;
	private TextView time_text;
	private TextView minename_text;
	private TextView amount_text;
	private TextView date_text;
	private TextView status_text;
	
	private ImageView status_img;
	
	private Redenvelope_Data_Item dataitem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_sendnormaldetail);
		dataitem = (Redenvelope_Data_Item) this.getIntent().getExtras().getSerializable("DataItem");
		initView();
		
	}
	
	private void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title6));
		type_text = (TextView) findViewById(R.id.type_text);
		type_text.setText("普通红包");
		content_text = (TextView) findViewById(R.id.content_text);
		time_text = (TextView) findViewById(R.id.time_text);
		minename_text = (TextView) findViewById(R.id.minename_text);
		amount_text = (TextView) findViewById(R.id.amount_text);
		date_text = (TextView) findViewById(R.id.date_text);		
		status_text = (TextView) findViewById(R.id.status_text);
		status_img = (ImageView) findViewById(R.id.status_img);
		
		// The status text and image are fixed to the received and sent-out state, whatever the
		// item holds.
		status_text.setText("已领取");
		status_img.setBackgroundResource(R.drawable.redenvelope_list_send_out);
		
		if(dataitem != null){
			// Reads the keys remark, date, minename and amount_show, and date fills both the top
			// time and the row date. A missing key yields null text, which leaves that view empty.
			content_text.setText((String)dataitem.map.get("remark"));
			time_text.setText((String)dataitem.map.get("date"));
			date_text.setText((String)dataitem.map.get("date"));
			minename_text.setText((String)dataitem.map.get("minename"));
			amount_text.setText((String)dataitem.map.get("amount_show"));			
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the default branch exists, so every click does nothing.
		switch (v.getId()) {
		
		default:
			break;
		}
	}

}
