/*
 * Lists the merchant entries under the merchant type chosen on the previous screen and, on Next,
 * fills the order's remark and ids before opening CreateOrder. onCreate reads "orderinfo" and
 * "merchantType" from the intent, then sends GetMerchantInfo with the chosen type's merchantType
 * field as merchantTypeId. The reply reaches doAfterRequestSuccess, which parses resultBean into
 * MerchantTypeInfo entries and rebinds the adapter. Tapping a row records its merchant name as the
 * reason, and the remark joins the type's value and that name with a hyphen.
 */
package com.pridalia.imobpay.receivables;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.MerchantType;
import com.pridalia.imobpay.bean.MerchantTypeInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.LOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInstructionsDetail extends BaseActivity implements View.OnClickListener{
	Param merchantTypeId;
	Param pridaliaReason;
	Param pridaliaStatus;
	/**
	 * Index of the tapped row in reasonlist; -1 until a row is picked, and getView highlights the
	 * matching position.
	 */
	int selectid=-1;
	double zongjia;
	/**
	 * Entry picked on the previous screen; it supplies the request's merchantTypeId and the
	 * order's merchant id, product id and remark prefix.
	 */
	MerchantType merchantType;
	ListView listview;
	ImageView iv_custom;
	TextView tv_custom;
	Button bt_next;
	EditText et_zdy_add;

	/**
	 * Merchant name of the tapped row or returned text; null blocks the Next button.
	 */
	String reason=null;
	String custom_reason="";
	ListAdapter adapter = new ListAdapter();;
	/**
	 * Backing data for ListAdapter, appended to on each GetMerchantInfo reply and cleared only
	 * after an add request succeeds.
	 */
	ArrayList<MerchantTypeInfo> reasonlist = new ArrayList<MerchantTypeInfo>();
	MerchantTypeInfo myreceivablesReason;
	
	final int ADD_REASON=1;
	final int UPDATE_REASON=2;
	OrderInfo orderinfo;
	
	
	/**
	 * Both extras must be present, since getExtras() is dereferenced and merchantType is read in
	 * getInstructionsData right after. The objects created first are replaced by the deserialized
	 * ones.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivables_payment_instructions);
		merchantType = new MerchantType();
		orderinfo = new OrderInfo();
		orderinfo = (OrderInfo) getIntent().getExtras().getSerializable("orderinfo");
		merchantType = (MerchantType) getIntent().getExtras().getSerializable("merchantType");
		
		initQtPatParams();
		initView();
		getInstructionsData();
		initList();
	}
	
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.receivables_description_add));
		listview = (ListView) findViewById(R.id.reason_list);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}
	/**
	 * 初始化参数
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		// Has no value yet; getInstructionsData fills it from merchantType before each list
		// request.
		merchantTypeId = new Param("merchantTypeId");
	}
	
	/**
	 * 获取收款说明列表
	 */
	public void getInstructionsData() {
		pridaliaApplication.setValue("GetMerchantInfo.Req");
		// Uses the chosen entry's merchantType field, not its merchantValue text.
		merchantTypeId.setValue(merchantType.getMerchantType());
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(merchantTypeId);
		doRequest(listener);
	}
	
	/**
	 * 增加收款说明
	 */
	public void addInstruction() {
		// Switching the application value sends the success callback to the clear-and-reload
		// branch.
		pridaliaApplication.setValue("QtCollecReasonAdd.Req");
		pridaliaStatus.setValue("01");
		pridaliaReason = new Param("reason",custom_reason);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);
		pridaliaParameterList.add(pridaliaStatus);
		pridaliaParameterList.add(pridaliaReason);
		doRequest(listener);
	}
	
	public void updateReason() {

	}
	
	/**
	 * Only onTradeSuccess acts, posting message 83 to the inherited handler; the other outcomes
	 * are ignored.
	 */
	private onRequestSuccessListener listener = new onRequestSuccessListener() {
		
		@Override
		public void onTradeSuccess() {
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
	};
	
	/**
	 * A list reply is parsed and rebound; an add reply empties reasonlist and fetches it again, so
	 * entries are not listed twice.
	 */
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		if (pridaliaApplication.getValue().equals("GetMerchantInfo.Req")) {
			initListData();
			initList();
		} else if (pridaliaApplication.getValue().equals("QtCollecReasonAdd.Req")) {
			reasonlist.clear();
			getInstructionsData();
		}
	}
	
	/**
	 * Maps each resultBean element to MerchantTypeInfo using merchantId, merchantName, id, status
	 * and productId. Here a JSONException is only printed, with no toast, so the list keeps
	 * whatever was parsed before the bad element.
	 */
	public void initListData(){
			JSONObject jsobject;
			try {
				jsobject = new JSONObject(pridaliaResult.getData());
				JSONArray array = jsobject.getJSONArray("resultBean");
				for (int i = 0; i < array.length(); i++) {
					myreceivablesReason = new MerchantTypeInfo();
					myreceivablesReason.setMerchantId(array.getJSONObject(i).getString("merchantId"));
					myreceivablesReason.setMerchantName(array.getJSONObject(i).getString("merchantName"));
					myreceivablesReason.setId(array.getJSONObject(i).getString("id"));
					myreceivablesReason.setStatus(array.getJSONObject(i).getString("status"));
					myreceivablesReason.setProductId(array.getJSONObject(i).getString("productId"));
					custom_reason = myreceivablesReason.getMerchantName();
					if(myreceivablesReason==null){
						myreceivablesReason = new MerchantTypeInfo();
						myreceivablesReason.setMerchantId("");
						myreceivablesReason.setMerchantName("");
						myreceivablesReason.setId("");
						myreceivablesReason.setStatus("");
						myreceivablesReason.setProductId("");
						custom_reason = myreceivablesReason.getMerchantName();
					}
					reasonlist.add(myreceivablesReason);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Called from onCreate and after each list reply; each call sets the same adapter and a new
	 * click listener.
	 */
	public void initList() {
		listview.setAdapter(adapter);
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped entry's merchant name as the reason and records its position
				// for the selected icon.
				reason = reasonlist.get(position).getMerchantName();
				adapter.notifyDataSetChanged();
				selectid = position;
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; any other result code changes nothing.
		if (-1==resultCode) {
			custom_reason = data.getExtras().getString("reason");
			// The label is written only when tv_custom is set; either way the returned text is
			// still stored as the reason.
			if(tv_custom==null){
			}else if(custom_reason.length()>5){
				tv_custom.setText(custom_reason.substring(0,5)+"…");
			}else{
				tv_custom.setText(custom_reason);
			}
			reason = custom_reason;
			switch (requestCode) {
			case ADD_REASON:
				addInstruction();
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Draws each MerchantTypeInfo as a selection icon and its merchant name, reusing recycled rows
	 * through ViewHolder.
	 */
	class ListAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.receivables_payment_instructions_item_shang, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the icon because a recycled row may still show the previous row's
			// selection.
			if (selectid == position) {
				holder.iv.setImageResource(R.drawable.img_item_select);
			}else {
				holder.iv.setImageResource(R.drawable.img_item_unselect);
			}
			holder.tv.setText(reasonlist.get(position).getMerchantName().toString());
			return convertView;
		}
		
		final class ViewHolder {
			public ImageView iv;
			public TextView tv;
		}
		/**
		 * Row id is the position, so ids change whenever reasonlist is refilled.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return reasonlist.get(position);
		}
		@Override
		public int getCount() {
			return reasonlist.size();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// Goes on only once a reason is set. Example: type value "Food" and picked name
			// "Noodles" give the remark "Food-Noodles". The merchant and product ids come from the
			// type picked on the previous screen, not from the tapped row.
			if(reason!=null){
				Intent intent = new Intent(PaymentInstructionsDetail.this,CreateOrder.class);
				orderinfo.setOrderRemark(merchantType.getMerchantValue()+"-"+reason);
				orderinfo.setMerchantId(merchantType.getMerchantId().toString());
				orderinfo.setProductId(merchantType.getProductId().toString());
				intent.putExtra("orderinfo", orderinfo);
				// If this request returns RESULT_OK, onActivityResult still sets custom_reason and
				// reason but does not call addInstruction, since 8888 is not ADD_REASON.
				startActivityForResult(intent, 8888);
			}else{
				LOG.showToast(this, getResources().getString(R.string.please_add_receivables_description));
			}
			break;

		default:
			break;
		}
	}
}
