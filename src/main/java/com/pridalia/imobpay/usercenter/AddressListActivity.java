/*
 * Shows the user's delivery addresses and lets them open, add or delete one. On each onResume the
 * list is cleared and, if the user is logged in, fetched again with a GetReceivAddress request.
 * doAfterRequestSuccess tells the two request kinds apart by the application Param's value. After
 * a fetch it rebuilds the list and chooses the empty or full layout; after a delete it clears the
 * list and fetches again. Tapping a row opens AddressInfo in VIEW mode, and the add icons open it
 * in ADD mode. A row's delete button saves the row's id and asks for confirmation before
 * unBindAddress sends it.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.adapter.AddressAdapter;
import com.pridalia.imobpay.bean.AddressBean;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.view.QQListviewItemClickListener;
import com.pridalia.imobpay.view.QQListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人列表
 * 
 */
public class AddressListActivity extends BaseActivity
{
	/**
	 * Shared with the adapter, so each clear or append must be followed by notifyDataSetChanged.
	 */
	ArrayList<AddressBean> addresslist = new ArrayList<AddressBean>();
	Param pridaliaAddressId;
	String addresslistJson;
	Dialog boundcarddialog;
	private QQListView banklist_lv;
	LinearLayout cardlayout;
	ImageView iv_card;
	AddressAdapter adapter;
	AddressBean addressInfo = null;
	Intent intent;
	/**
	 * Set by a row's delete button just before the confirmation dialog, and read by unBindAddress.
	 */
	String deleteid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_addresslist);
		initView();
		initQtPatParams();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		addresslist.clear();
		if (adapter != null) adapter.notifyDataSetChanged();// 列表已清空，须通知ListView，否则重新布局时会抛出异常
		if (PridaliaAppData.getInstance(this).isLogin())
		{
			getAddressList();
		}
	}

	/**
	 * An empty list hides the ListView and shows a placeholder whose image also starts adding an
	 * address.
	 */
	public void initMode()
	{
		if (addresslist.size() == 0)
		{
			banklist_lv.setVisibility(View.GONE);
			cardlayout.setVisibility(View.VISIBLE);
			iv_card.setOnClickListener(infoAddListenre);
		}
		else
		{
			banklist_lv.setVisibility(View.VISIBLE);
			cardlayout.setVisibility(View.GONE);
		}
	}

	public void initView()
	{
		setTitleLeftImage();
		setTitleName("管理收货地址");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.top_add);
		iv_right.setOnClickListener(infoAddListenre);
		banklist_lv = (QQListView) findViewById(R.id.banklist_lv);
		iv_card = (ImageView) findViewById(R.id.iv_card);
		cardlayout = (LinearLayout) findViewById(R.id.cardlayout);
	}

	/**
	 * Confirming dismisses the dialog and sends the delete request; cancelling only dismisses it.
	 * The rows change only when the delete succeeds and doAfterRequestSuccess clears and fetches
	 * the list.
	 */
	public void showDeleteDialog()
	{
		boundcarddialog = new Dialog(this, R.style.mydialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
		TextView tv_ok = (TextView) view.findViewById(R.id.dialogok);
		TextView tv_cancel = (TextView) view.findViewById(R.id.dialogcancel);
		tv_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				boundcarddialog.dismiss();
				unBindAddress();
				adapter.notifyDataSetChanged();
				Log.i("TAG", "滑动执行");

			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				boundcarddialog.dismiss();
			}
		});
		boundcarddialog.setContentView(view);
		boundcarddialog.show();
	}

	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
	}

	/**
	 * Parses the "resultBean" array of addresslistJson into one AddressBean per element and
	 * appends each to addresslist. It then builds a new adapter over that same list and wires the
	 * row listeners. On a JSONException the stack trace is printed and the adapter is not
	 * replaced.
	 */
	public void initListData()
	{

		try
		{
			JSONObject jobj = new JSONObject(addresslistJson);
			JSONArray banks = jobj.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++)
			{
				addressInfo = new AddressBean();
				addressInfo.setContactPhone(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "contactPhone")); // 联系电话
				addressInfo.setStatus(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "status")); // 状态
				addressInfo.setContactName(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "contactName")); // 联系人名
				addressInfo.setPostalCode(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "postalCode")); // 邮政编码
				addressInfo.setAddress(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "address")); // 地址
				addressInfo.setId(JsonUtils.getValueFromJSONObject(banks.getJSONObject(i), "id")); // ID
				addresslist.add(addressInfo);
			}
			adapter = new AddressAdapter(this, addresslist);
			banklist_lv.setAdapter(adapter);
			banklist_lv.setDelButtonClickListener(new QQListviewItemClickListener(){
				@Override
				public void clickHappend(int position)
				{
					// Positions match addresslist because the adapter is built on that same list.
					deleteid = addresslist.get(position).getId();
					showDeleteDialog();
				}
			});
			banklist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					addressInfo = addresslist.get(position);
					intent = new Intent(AddressListActivity.this, AddressInfo.class);
					intent.putExtra("addressinfo", addressInfo);
					intent.putExtra("AddressType", "VIEW");
					// The list is reloaded by onResume when this screen comes back to the front.
					startActivityForResult(intent, 8888);
				}
			});
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void doAfterRequestSuccess()
	{
		super.doAfterRequestSuccess();
		// Both requests share the same application Param, so its last value shows which request
		// succeeded.
		if (pridaliaApplication.getValue().equals("GetReceivAddress.Req"))
		{
			addresslistJson = pridaliaResult.getData();
			initListData();
			initMode();
		}
		else if (pridaliaApplication.getValue().equals("DeleteReceivAddress.Req"))
		{
			// Instead of removing one row, the whole list is cleared and fetched again, so the
			// rows match the server.
			addresslist.clear();
			adapter.notifyDataSetChanged();
			getAddressList();
		}
	}

	public void unBindAddress()
	{
		pridaliaApplication.setValue("DeleteReceivAddress.Req");
		// A new id Param is built from deleteid on each delete.
		pridaliaAddressId = new Param("id", deleteid);
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAddressId);
		doRequest(new onRequestSuccessListener(){
			@Override
			public void onTradeSuccess()
			{
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed()
			{
			}

			@Override
			public void onOtherState()
			{
			}

			@Override
			public void onLoginAnomaly()
			{
			}
		});
	}

	public void getAddressList()
	{
		// The fetch sends only the application attribute, with no parameters.
		pridaliaApplication.setValue("GetReceivAddress.Req");
		pridaliaAttributeList.add(pridaliaApplication);
		doRequest(new onRequestSuccessListener(){
			@Override
			public void onTradeSuccess()
			{
				handler.sendEmptyMessage(83);
			}

			@Override
			public void onTradeFailed()
			{
			}

			@Override
			public void onOtherState()
			{
			}

			@Override
			public void onLoginAnomaly()
			{
			}
		});
	}

	/**
	 * 添加收货地址
	 */
	private View.OnClickListener infoAddListenre = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			// Shared by the title add icon and the empty-state image; ADD mode passes no
			// addressinfo extra.
			startActivity(new Intent(AddressListActivity.this, AddressInfo.class).putExtra("AddressType", "ADD"));
		}
	};
}
