/*
 * Shows the head-office banks fetched from the server and returns the chosen one to the caller.
 * onCreate reads the caller's bankCardInfo and fromtype extras, then sends a
 * GetBankHeadQuarter.Req request with an empty bankVersion. doAfterRequestSuccess takes the
 * response text, and initListData parses it into the list and attaches the click handler. A click
 * copies the chosen bank's id and name onto the caller's bankCardInfo, sets it as the RESULT_OK
 * data and closes the screen.
 */
package com.pridalia.imobpay.usercenter;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.BanksAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.TransferBankInfoAdd;
import com.pridalia.imobpay.tools.LOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBank extends BaseActivity{
	BanksAdapter adapter;
	private BankCardInfo bankCardInfo;
	private BankCardInfo cardinfo;
	/**
	 * Values of the fromtype extra; each one selects the screen class that is set on the result
	 * intent.
	 */
	public static final int FROM_WithdrawBankInfoAdd = 1;
	public static final int FROM_TransferBankInfoAdd = 2;
	ListView bankList;
	/**
	 * Filled by initListData and read by position in the click handler, so list index and row
	 * position match.
	 */
	ArrayList<BankCardInfo> bankCardInfolist = new ArrayList<BankCardInfo>();
	String bandjsonString;
	Intent intent = null;
	int fromtype;
	Param pridaliaBankVersion ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_addbankinfo_selectbank);
		initView();
		initQtPatParams();
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		// Defaults to 0 when the extra is absent, and in that case clicks on a bank do nothing.
		fromtype = getIntent().getExtras().getInt("fromtype",0);
		doGetBanksList();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.select_bank));
		bankList = (ListView) findViewById(R.id.bankList);
		
	}
	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "GetBankHeadQuarter.Req");
		pridaliaBankVersion = new Param("bankVersion", "");
	}
	
	public void doGetBanksList(){
		// Queues the params in the base class's attribute and parameter lists before doRequest is
		// called.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBankVersion);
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
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		bandjsonString = pridaliaResult.getData();
		initListData();
	}
	
	public void initListData() {
		String resultCode;
		String toastmsg;
		try {
			// Expects a result object with message and resultCode and, on "0000", a resultBean
			// array of objects with bankName and bankId. Any missing key throws JSONException,
			// which is only printed, and the list is then never set.
			JSONObject jsonObj = new JSONObject(bandjsonString);
			toastmsg = jsonObj.getJSONObject("result").getString("message");
			resultCode = jsonObj.getJSONObject("result").getString("resultCode");
			if ("0000".equals(resultCode)) {
				JSONArray banks = jsonObj.getJSONArray("resultBean");
				// Rows are appended to bankCardInfolist without clearing it first, so a second
				// successful response would add to the banks already shown.
				for (int i = 0; i < banks.length(); i++) {
					String bankname = banks.getJSONObject(i).getString("bankName");
					String bankid = banks.getJSONObject(i).getString("bankId");
					cardinfo = new BankCardInfo();
					cardinfo.setBankName(bankname);
					cardinfo.setBankId(bankid);
					bankCardInfolist.add(cardinfo);
					cardinfo = null;
				}
				adapter = new BanksAdapter(this, bankCardInfolist);
				bankList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Colour 0 is fully transparent, so pressed rows show no highlight.
				bankList.setSelector(new ColorDrawable(0));
				bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(fromtype !=0){
							switch (fromtype) {
							case FROM_WithdrawBankInfoAdd:
								intent = new Intent(SelectBank.this,WithdrawBankInfoAdd.class);
								break;
							case FROM_TransferBankInfoAdd:
								intent = new Intent(SelectBank.this,TransferBankInfoAdd.class);
								break;
							default:
								break;
							}
							// Only the id and name are overwritten; every other field of the
							// caller's bankCardInfo is sent back as it arrived.
							bankCardInfo.setBankId(bankCardInfolist.get(position).getBankId());
							bankCardInfo.setBankName(bankCardInfolist.get(position).getBankName());
							intent.putExtra("bankCardInfo", bankCardInfo);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
			} else {
				LOG.showToast(SelectBank.this, toastmsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
