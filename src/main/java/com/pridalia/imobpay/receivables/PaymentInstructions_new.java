/*
 * Lets the user pick a collection note and a merchant/product pair, then passes the order on to
 * CreateOrder. Each server request overwrites the shared pridaliaApplication code, and
 * doAfterRequestSuccess branches on that code. Loading the reason list fills the note list and,
 * while merchantlist is empty, requests the merchant types. A merchant pick starts the product
 * request, and a product pick completes the selection. Editing the custom note returns through
 * onActivityResult, which sends an add or update request depending on whether the user already has
 * a saved custom note.
 */
package com.pridalia.imobpay.receivables;

import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.MerchantTypeAdapter;
import com.pridalia.imobpay.adapter.MerchantTypeInfoAdapter;
import com.pridalia.imobpay.bean.MerchantType;
import com.pridalia.imobpay.bean.MerchantTypeInfo;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.ReceivablesReason;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.LOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request state (pridaliaApplication, the attribute and parameter lists, pridaliaResult, handler)
 * is inherited and shared by every request this screen sends.
 */
public class PaymentInstructions_new extends BaseActivity implements View.OnClickListener{
	ListView listview;
	TextView tv_custom;
	Button bt_next;
	EditText et_zdy_add;
	/**
	 * Index of the highlighted row in reasonlist; -1 means no row is highlighted.
	 */
	int selectid = -1;
	String reason = null;
	/**
	 * Text of the user's own note; initListData fills it from the entry with status "01", or with
	 * "" when there is none.
	 */
	String custom_reason="";
	ListAdapter adapter = new ListAdapter();
	ArrayList<ReceivablesReason> reasonlist = new ArrayList<ReceivablesReason>();
	/**
	 * Request codes for CustomInstruction; onActivityResult uses them to choose between sending an
	 * add or an update.
	 */
	final int ADD_REASON = 0x1;
	final int UPDATE_REASON = 0x2;

	/**
	 * The temp* fields hold the merchant chosen in the first dialog until a product is picked, and
	 * only then are they copied into the select* fields.
	 */
	private String tempselectproductId;

	private String tempselectmerchantId;

	private String tempselectmerchantType;

	private String tempselectmerchantName;
	
	/**
	 * Committed choice that onClick writes into orderinfo for the next screen.
	 */
	private String selectproductId;

	private String selectmerchantId;

	private String selectmerchantType;

	private String selectmerchantName;
	
	private String selectproductName;
	
	
	 ImageView iv_custom;
	
	ReceivablesReason receivablesReason;
	ReceivablesReason myreceivablesReason;
	MerchantType myreceivablesReason2;
	
	private int selected = 0;
	
	Param pridaliaMerchantTypeId;
	Param pridaliaStatus;
	Param pridaliaReason;
	Param pridaliaReasonId;
	OrderInfo orderinfo;
	
	
	MerchantType merchantType;
	ArrayList<MerchantType> merchantlist = new ArrayList<MerchantType>();
	
	
	private RelativeLayout rel_type;
	private TextView tv_type;
	
	
	MerchantTypeInfo myReason;
	
	ArrayList<MerchantTypeInfo> reasonlist2 = new ArrayList<MerchantTypeInfo>();
	
	/**
	 * Chooses both the adapter createDialog builds and the meaning of a click in it; the click
	 * handler reads it when the click happens, not when the dialog is built.
	 */
	String dialogType = "merchant";
	
	SelectItemPopupWindow dialog;
	String payFortype="";
	double zongjia;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivables_payment_instructions_new);
		// getExtras() is dereferenced directly, so this screen expects to be started with an
		// "orderinfo" extra.
		orderinfo = (OrderInfo)this.getIntent().getExtras().getSerializable("orderinfo");
		payFortype = getIntent().getStringExtra("PayForSenior");
		// Must run before getInstructionsData, which sets values on the Param objects created
		// here.
		initQtPatParams();
		initView();
		// initView must run first because initList uses the listview it looks up.
		initList();
		getInstructionsData();
	}

	
	/**
	 * 初始化View
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.receivables_description_add));
		listview = (ListView) findViewById(R.id.reason_list);
		
		bt_next = (Button) findViewById(R.id.bt_next);
		
		tv_type= (TextView) findViewById(R.id.tv_type);
		rel_type= (RelativeLayout) findViewById(R.id.rel_type);
		bt_next.setOnClickListener(this);	
		rel_type.setOnClickListener(this);
	}
	
	
	
	/**
	 * 初始化参数
	 */
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// Only the values of these Params change per request, so one object serves every call that
		// uses the same key.
		pridaliaApplication = new Param("application");
		pridaliaStatus = new Param("status");
		pridaliaCustomerId = new Param("customerId",
				PridaliaAppData.getInstance(this).getCustomerId());
		pridaliaMerchantTypeId = new Param("merchantTypeId");
	}
	
	
	
	/**
	 * 获取说明列表
	 */
	public void getInstructionsData(){
		// This application code is what doAfterRequestSuccess later compares against to recognise
		// the reply.
		pridaliaApplication.setValue("QtCollecReasonList.Req");
		pridaliaStatus.setValue("01");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);
		pridaliaParameterList.add(pridaliaStatus);
	
		doRequest(listener);	
	}
	
	/**
	 * 添加收款说明
	 */
	public void addInstruction(){
		pridaliaApplication.setValue("QtCollecReasonAdd.Req");
		pridaliaStatus.setValue("01");
		pridaliaReason = new Param("reason", custom_reason);	
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);
		pridaliaParameterList.add(pridaliaStatus);	
		pridaliaParameterList.add(pridaliaReason);
		
		doRequest(listener);
	}
	
	
	
	/**
	 * 更新收款说明
	 */
	public void updateReason(){
		pridaliaApplication.setValue("QtCollecReasonUpd.Req");
		pridaliaStatus.setValue("01");
		pridaliaReason = new Param("reason", custom_reason);
		// The custom note is always the last entry of reasonlist (see initListData), so its id is
		// the one sent for the update.
		pridaliaReasonId = new Param("reasonId", reasonlist.get(reasonlist.size()-1).getReasonId()+"");
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaAttributeList.add(pridaliaCustomerId);
		pridaliaParameterList.add(pridaliaStatus);
		pridaliaParameterList.add(pridaliaReason);
		pridaliaParameterList.add(pridaliaReasonId);
		doRequest(listener);
	}
	
	
	
	/**
	 * Shared by the list, add and update requests; success only posts message 83 to handler, and
	 * the other outcomes do nothing here.
	 */
	onRequestSuccessListener listener = new onRequestSuccessListener() {
		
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
	 * Because pridaliaApplication holds only the latest request code, the branch taken here
	 * depends on which request was sent most recently.
	 */
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();	
		
		if(pridaliaApplication.getValue().equals("QtCollecReasonList.Req")){
			initListData(); 
			
			adapter.notifyDataSetChanged();
			// The merchant types are fetched only once, after the first reason list arrives; later
			// reloads reuse merchantlist, so initidData never receives a second batch.
			if (merchantlist.isEmpty()) {
				getMerchantsData();
			}
		}else if(pridaliaApplication.getValue().equals("QtCollecReasonAdd.Req")){
			// After an add, the list is cleared and fetched again so the new note comes back with
			// its server id and status.
			reasonlist.clear();
			getInstructionsData();
		}else if(pridaliaApplication.getValue().equals("QtCollecReasonUpd.Req")){
			// After an update, only the local text of the last (custom) entry changes, and no
			// reload happens.
			reasonlist.get(reasonlist.size()-1).setReason(custom_reason);
			adapter.notifyDataSetChanged();
		}else if(pridaliaApplication.getValue().equals("GetMerchantType.Req")){
			// Each successful merchant or product fetch opens its selection dialog straight away.
			initidData();
			dialogType = "merchant";
			createDialog();	
		}else if(pridaliaApplication.getValue().equals("GetMerchantInfo.Req")){
			initReasonData();
			dialogType = "product";
			createDialog();	
		}
		
	}
	
	/**
	 * 初始化收款说明列表
	 */
	public void initListData() {
		// Entries with status "01" become the single custom note and later ones overwrite earlier
		// ones; all other entries are listed in server order. For example, [A:"00", B:"01",
		// C:"00"] gives reasonlist A, C, B.
		try {
			JSONArray reasons = (JSONArray) new JSONObject(pridaliaResult.getData())
					.getJSONArray("resultBean");
			for(int i = 0; i < reasons.length(); i++) {
				if("01".equals(reasons.getJSONObject(i).getString("status"))){
					myreceivablesReason = new ReceivablesReason();
					myreceivablesReason.setCustomerId(reasons.getJSONObject(i).getString("customerId"));
					myreceivablesReason.setTimeStamp(reasons.getJSONObject(i).getString("timeStamp"));
					myreceivablesReason.setReasonId(reasons.getJSONObject(i).getString("reasonId"));
					myreceivablesReason.setStatus(reasons.getJSONObject(i).getString("status"));
					myreceivablesReason.setReason(reasons.getJSONObject(i).getString("reason"));
					custom_reason = myreceivablesReason.getReason();
				}else{
					receivablesReason = new ReceivablesReason();
					receivablesReason.setCustomerId(reasons.getJSONObject(i).getString("customerId"));
					receivablesReason.setTimeStamp(reasons.getJSONObject(i).getString("timeStamp"));
					receivablesReason.setReasonId(reasons.getJSONObject(i).getString("reasonId"));
					receivablesReason.setStatus(reasons.getJSONObject(i).getString("status"));
					receivablesReason.setReason(reasons.getJSONObject(i).getString("reason"));
					reasonlist.add(receivablesReason);
					receivablesReason = null;
				}
			}
			// When no "01" entry exists, a blank placeholder still takes the last row, so the
			// custom row is always present and its empty status later selects ADD_REASON.
			if(myreceivablesReason == null){
				myreceivablesReason = new ReceivablesReason();
				myreceivablesReason.setCustomerId("");
				myreceivablesReason.setTimeStamp("");
				myreceivablesReason.setReasonId("");
				myreceivablesReason.setStatus("");
				myreceivablesReason.setReason("");
				custom_reason = myreceivablesReason.getReason();
			}
			
			// The custom entry is appended after the loop so that it is always last, which the
			// adapter and the click handler rely on.
			reasonlist.add(myreceivablesReason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示收款说明列表
	 */
	public void initList() {
		
		listview.setAdapter(adapter);
		listview.setDividerHeight(0);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any row but the last selects a fixed note; the last row opens the editor, and a
				// note already saved with status "01" is updated rather than added again.
				if(position<reasonlist.size()-1){
					reason = reasonlist.get(position).getReason();
				}else if(position==reasonlist.size()-1){
					reason = custom_reason;
					Intent intent = new Intent(PaymentInstructions_new.this, CustomInstruction.class);
					intent.putExtra("custom_reason", custom_reason+"");
					if(reasonlist.get(position).getStatus().equals("01")){
						startActivityForResult(intent, UPDATE_REASON);
					}else{
						startActivityForResult(intent, ADD_REASON);
					}
				}
				adapter.notifyDataSetChanged();
				// selectid is set after notifyDataSetChanged, but getView reads it during the
				// redraw, so the tapped row shows the selected image.
				selectid = position;
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
	    super.onActivityResult(requestCode, resultCode, data); 
	    // Results that are not RESULT_OK, such as a cancelled edit, change nothing.
	    if(RESULT_OK == resultCode){  
	    	 custom_reason = data.getExtras().getString("reason");
	    	 // The custom row shows at most five characters plus an ellipsis; for example
	    	 // "abcdefg" shows as "abcde…".
	    	 if(custom_reason.length()>5){
	    		 tv_custom.setText(custom_reason.substring(0, 5)+"…");
	    	 }else{
	    		 tv_custom.setText(custom_reason);
	    	 }
	    	 reason = custom_reason;
	    	 // requestCode 8888 from CreateOrder falls to default, so only the two note request
	    	 // codes send anything.
	    	 switch (requestCode) {
			case ADD_REASON:
				addInstruction();
				break;
			case UPDATE_REASON:
				updateReason();
				break;
			default:
				break;
			}
	    	 adapter.notifyDataSetChanged();
	    }     
	}
	
	/**
	 * Caches the icon and text views of a row so that a recycled view is not searched again.
	 */
	class ViewHolder{
		ImageView iv;
		TextView tv;
	}
	
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return reasonlist.size();
		}

		@Override
		public Object getItem(int position) {
			return reasonlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Four row shapes: first, middle, second-to-last, and the custom row. Each getItemViewType
		 * value matches the layout getView inflates, so a recycled view always has the right
		 * layout.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// The checks are ordered so that the custom row wins and the first row beats
			// second-to-last; with two entries, position 0 is type 0 and position 1 is type 3.
			if(position==reasonlist.size()-1){
				return 3;
			}else if(position==0){
				return 0;
			}else if(position==reasonlist.size()-2){
				return 2;
			}
			return 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null){
				holder = new ViewHolder();
				// For a list of four, positions 0, 1, 2 and 3 get the _shang, middle, _xia and
				// custom layouts in that order; with a single entry, position 0 is last and gets
				// the custom layout.
				if(position==0&&position<reasonlist.size()-1){
					view = getLayoutInflater().inflate(R.layout.receivables_payment_instructions_item_shang, null);
				}else if(position>0&&position<reasonlist.size()-2){
					view = getLayoutInflater().inflate(R.layout.receivables_payment_instructions_item, null);
				}else if(position==reasonlist.size()-2){
					view = getLayoutInflater().inflate(R.layout.receivables_payment_instructions_item_xia, null);
				}else if(position==reasonlist.size()-1){
					// tv_custom is captured only when the custom row is inflated, and
					// onActivityResult writes to it later.
					view = getLayoutInflater().inflate(R.layout.receivables_payment_instructions_custom, null);
					iv_custom = (ImageView) view.findViewById(R.id.iv_custom);
					tv_custom = (TextView) view.findViewById(R.id.tv_custom);
					 if(custom_reason!=null&&custom_reason.length()!=0){
						 if(custom_reason.length()>5){
				    		 tv_custom.setText(custom_reason.substring(0, 5)+"…");
				    	 }else{
				    		 tv_custom.setText(custom_reason);
				    	 }
					 }
				}
				// Each of the four layouts is expected to contain iv_item and tv_item, because
				// they are looked up for every row type.
				holder.iv = (ImageView) view.findViewById(R.id.iv_item);
				holder.tv = (TextView) view.findViewById(R.id.tv_item);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			if(selectid == position){
				holder.iv.setImageResource(R.drawable.img_item_select);
			}else{
				holder.iv.setImageResource(R.drawable.img_item_unselect);
			}
			// The last row always shows the fixed label, and its saved text appears only in
			// tv_custom.
			if(position==reasonlist.size()-1){
				holder.tv.setText("自定义说明");
			}else{
				holder.tv.setText(reasonlist.get(position).getReason());
			}
			
			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// tv_type is written in this class only when a product is picked, so an empty label
			// blocks the next step with a toast.
			if((!"".equals(tv_type.getText().toString()))){
				Intent intent = new Intent(PaymentInstructions_new.this, CreateOrder.class); 
				orderinfo.setMerchantId(selectmerchantId);
				orderinfo.setProductId(selectproductId);
				orderinfo.setOrderRemark(tv_type.getText().toString());
				intent.putExtra("orderinfo", orderinfo);
				intent.putExtra("PayForSenior", payFortype);
				startActivityForResult(intent, 8888);
			}else{
				LOG.showToast(PaymentInstructions_new.this, getResources().getString(R.string.please_select_a_type));
			}
			break;
		// Opens the merchant dialog again from the cached merchantlist without fetching it anew.
		case R.id.rel_type:
			dialogType = "merchant";
			createDialog();	
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取商户号
	 */
	public void getMerchantsData(){
		pridaliaApplication.setValue("GetMerchantType.Req");
		pridaliaAttributeList.add(pridaliaApplication);
	
		doRequest(new onRequestSuccessListener() {
			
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
		});	
	}
	/**
	 * 获取子商户号
	 */
	public void getMerchantInfoData(){
		pridaliaApplication.setValue("GetMerchantInfo.Req");
		// Sends the merchant type chosen in the merchant dialog so that the reply lists that
		// type's products.
		pridaliaMerchantTypeId.setValue(tempselectmerchantType);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaMerchantTypeId);
	
		doRequest(new onRequestSuccessListener() {
			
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
		});	
	}
	/**
	 * Appends every merchant in resultBean to merchantlist without clearing it first.
	 */
	public void initidData() {
		try {
			JSONArray merchants = (JSONArray) new JSONObject(pridaliaResult.getData())
					.getJSONArray("resultBean");
			for(int i = 0; i < merchants.length(); i++) {
				{
					myreceivablesReason2 = new MerchantType();
					myreceivablesReason2.setMerchantId(merchants.getJSONObject(i).getString("merchantId"));
					myreceivablesReason2.setMerchantType(merchants.getJSONObject(i).getString("merchantType"));
					myreceivablesReason2.setMerchantValue(merchants.getJSONObject(i).getString("merchantValue"));
					myreceivablesReason2.setStatus(merchants.getJSONObject(i).getString("status"));
					myreceivablesReason2.setProductId(merchants.getJSONObject(i).getString("productId"));
					
					merchantlist.add(myreceivablesReason2);
					
					
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void initReasonData() {
		// Cleared on each fetch so that the product dialog shows only the products of the merchant
		// type just chosen.
		reasonlist2.clear();
		try {
			JSONArray reasons = (JSONArray) new JSONObject(pridaliaResult.getData())
					.getJSONArray("resultBean");
			for(int i = 0; i < reasons.length(); i++) {
				{
					myReason = new MerchantTypeInfo();
					myReason.setMerchantId(reasons.getJSONObject(i).getString("merchantId"));
					myReason.setMerchantName(reasons.getJSONObject(i).getString("merchantName"));
					myReason.setId(reasons.getJSONObject(i).getString("id"));
					myReason.setStatus(reasons.getJSONObject(i).getString("status"));
					myReason.setProductId(reasons.getJSONObject(i).getString("productId"));

					
					reasonlist2.add(myReason);
					
					
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A new Dialog and ListView are built on every call, with the adapter chosen from dialogType.
	 */
	public void createDialog() {
		
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		
		final Dialog dialog = new Dialog(this);
		if("merchant".equals(dialogType)){
			dialog.setTitle(getResources().getString(R.string.please_select_a_merchant));
			MerchantTypeAdapter pAdapter = new MerchantTypeAdapter(this,
					merchantlist);
			lv.setAdapter(pAdapter);
		}else{
			dialog.setTitle(getResources().getString(R.string.please_select_a_product));
			MerchantTypeInfoAdapter cAdapter = new MerchantTypeInfoAdapter(this, reasonlist2);
			lv.setAdapter(cAdapter);
		}
		
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
		        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
		                long arg3) {	
				 // A merchant click only stores temp values and requests products, so tv_type and
				 // the committed ids stay unchanged until a product is picked.
				 if("merchant".equals(dialogType)){
					 tempselectmerchantId = merchantlist.get(position).getMerchantId();
					 tempselectproductId = merchantlist.get(position).getProductId();
					 tempselectmerchantType = merchantlist.get(position).getMerchantType();
					 tempselectmerchantName = merchantlist.get(position).getMerchantValue();
					 getMerchantInfoData();
				 }else if("product".equals(dialogType)){
					 // Commits the merchant and the product together, so the ids sent to
					 // CreateOrder always come from one merchant pick and the product picked after
					 // it.
					 selectmerchantId = tempselectmerchantId;
					 selectproductId = tempselectproductId;
					 selectmerchantType = tempselectmerchantType;
					 selectmerchantName = tempselectmerchantName;
					 selectproductName = reasonlist2.get(position).getMerchantName();
					 // The label is built as "<merchantValue>-<product merchantName>".
					 tv_type.setText(selectmerchantName+"-"+selectproductName);
				 }
				 dialog.dismiss();
		        }
		 });
		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				
			}
		});
		dialog.show();
	}
	
	
	
	
	/**
	 * tv_left closes the wheel popup and keeps selected, while tv_right stores the current
	 * wheelview value in selected before closing.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				dialog.dismiss();
				break;
			case R.id.tv_right:
				selected = dialog.getCurrentValue(R.id.wheelview);
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
}
