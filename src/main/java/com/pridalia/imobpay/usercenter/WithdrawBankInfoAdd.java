/*
 * Collects the bank, province, city and branch for a withdrawal bank card, then sends a
 * BankCardBind.Req request with the chosen branch's id, the card's account number and the user
 * type. Each choice is tracked by its own flag. changgeState resets unset labels to prompts and
 * switches the button background from bg_bt_gray to bg_bt_blue only when all four are set. Banks
 * and branches are picked in SelectBank and SelectSubBranch and come back through
 * onActivityResult; provinces and cities come from a bundled JSON resource shown in a list dialog.
 * Changing an earlier choice in the chain clears the choices that depend on it.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.CityInfoAdapter;
import com.pridalia.imobpay.adapter.ProvinceInfoAdapter;
import com.pridalia.imobpay.bean.BankCardInfo;
import com.pridalia.imobpay.bean.CityInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.bean.ProvinceInfo;
import com.pridalia.imobpay.tools.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawBankInfoAdd extends BaseActivity implements View.OnClickListener {

	BankCardInfo bankCardInfo;
	TextView tv_province,tv_city,tv_bank,tv_branch;
	ImageView iv_next1,iv_next2,iv_next3;
	Button bt_next;
	Param pridaliaUsertype;
	boolean isBankselected = false;
	boolean isProvinceSelected = false;
	boolean isCitySelected = false;
	boolean isBranchSelected = false;
	boolean isok = false;
	Intent intent = null;
	final int BANK_SELECTED = 1;
	final int SUBBRANCH_SELECTED = 4;
	String bankname;
	Param pridaliaBindType;
	Param pridaliaBankId;
	Param pridaliaAccountNo;
	/**
	 * Index into allcitys of the chosen province. The city dialog lists that province's cities, so
	 * the index starts at 0 and must stay valid for allcitys.
	 */
	private int pPosition;
	private ArrayList<ProvinceInfo> allcitys = new ArrayList<ProvinceInfo>();
	private String bankId = "";
	private String bankProvinceId = "";
	private String bankCityId = "";
	/**
	 * Shared by createDialog, its item click handler and its dismiss listener, which all branch on
	 * it to decide whether the list holds provinces or cities.
	 */
	int dialogType = 0;
	final int SHOW_PROVINCE = 1;
	final int SHOW_CITY = 2;
	private String usertype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_withdraw_add_bankinfo);
		bankCardInfo = (BankCardInfo) getIntent().getExtras().get("bankCardInfo");
		// usertype must be read before initQtPatParams, which copies it into the userType param.
		// bankCardInfo is the object later handed to the pickers and read by Bindcard.
		usertype = getIntent().getExtras().getString("usertype");
		initQtPatParams();
		initView();
		bindData();
	}
	
	public void initView(){
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.withdrawal_account_add));
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		iv_next1 = (ImageView) findViewById(R.id.iv_next1);
		iv_next2 = (ImageView) findViewById(R.id.iv_next2);
		iv_next3 = (ImageView) findViewById(R.id.iv_next3);
		bt_next = (Button) findViewById(R.id.bt_next);
	}
	
	public void bindData(){
		tv_bank.setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_branch.setOnClickListener(this);
		iv_next1.setOnClickListener(this);
		iv_next2.setOnClickListener(this);
		iv_next3.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		pPosition = 0;
		initListData();
	}
	
	public void changgeState(){
		isok = isBankselected&&isProvinceSelected&&isCitySelected&&isBranchSelected;
		if (!isBankselected) {
			tv_bank.setText(getResources().getString(R.string.select_bank));
		}
		if (!isProvinceSelected) {
			tv_province.setText(getResources().getString(R.string.select_province_bank));
		}
		if (!isCitySelected) {
			tv_city.setText(getResources().getString(R.string.select_bank_city));
		}
		if (!isBranchSelected) {
			tv_branch.setText(getResources().getString(R.string.select_the_account_where_the_branch));
		}
		if (isok) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}


	/**
	 * Concatenates every line of the raw "cities" resource without line breaks, which does not
	 * affect JSON parsing. On a read error the trace is printed and whatever was read so far is
	 * returned.
	 */
	public String getRawCitys() {  
	    InputStream in = this.getResources().openRawResource(R.raw.cities);  
	    InputStreamReader isr = new InputStreamReader(in);
	    BufferedReader br = new BufferedReader(isr);  
	    String line = "";  
	    StringBuffer sb = new StringBuffer();  
	    try {
			while ((line = br.readLine()) != null) {  
			    sb.append(line);  
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}  
	    try {
			br.close();
			isr.close();
			in.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	    
	    return sb.toString();  
	}
	/**
	 * Expects an object whose "resultBean" array holds provinces with provinceCode, provinceName
	 * and a "citys" array of cityCode and cityName entries. Provinces are appended as they parse,
	 * so a JSON error leaves allcitys holding only the provinces before the bad entry.
	 */
	public void initListData(){
		String jsonString = this.getRawCitys().toString();
		try {
			JSONArray citysArray = new JSONObject(jsonString)
					.getJSONArray("resultBean");
			for (int i = 0; i < citysArray.length(); i++) {
				ProvinceInfo provinceinfo = new ProvinceInfo();
				JSONObject province = citysArray.getJSONObject(i);
				JSONArray citys = province.getJSONArray("citys");
				ArrayList<CityInfo> cityslist = new ArrayList<CityInfo>();
				for (int j = 0; j < citys.length(); j++) {
					JSONObject cityjson = citys.getJSONObject(j);
					CityInfo city = new CityInfo(cityjson.getString("cityCode"),
							cityjson.getString("cityName"));
					cityslist.add(city);
				}
				provinceinfo.setProvinceCode(province.getString("provinceCode"));
				provinceinfo.setProvinceName(province.getString("provinceName"));
				provinceinfo.setCityslist(cityslist);
				allcitys.add(provinceinfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a fresh, non-cancelable list dialog on each call; dialogType, set by the caller,
	 * chooses the list it shows.
	 */
	public void createDialog() {
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		if (dialogType == SHOW_PROVINCE) {
			dialog.setTitle(getResources().getString(R.string.please_select_a_provinces));
			ProvinceInfoAdapter pAdapter = new ProvinceInfoAdapter(this, allcitys);
			lv.setAdapter(pAdapter);
		} else if (dialogType == SHOW_CITY) {
			dialog.setTitle(getResources().getString(R.string.please_select_a_city));
			CityInfoAdapter cAdapter = new CityInfoAdapter(this,allcitys.get(pPosition).getCityslist());
			lv.setAdapter(cAdapter);
		}
		dialog.setCancelable(false);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Picking a province records its code, sets dialogType to SHOW_CITY and calls
				// createDialog again, so the user goes straight on to choosing a city. City and
				// branch are marked unset because they belonged to the old province.
				if (dialogType == SHOW_PROVINCE) {
					pPosition = position;
					bankProvinceId = allcitys.get(pPosition).getProvinceCode();
					tv_province.setText(allcitys.get(pPosition).getProvinceName());
					
					// A province with an empty city list gets a blank city label instead of
					// reading element 0.
					if (allcitys.get(pPosition).getCityslist().size()<1) {
						tv_city.setText("");
					} else {
						tv_city.setText(allcitys.get(pPosition).getCityslist().get(0).getCityName());						
						bankCityId = allcitys.get(pPosition).getCityslist().get(0).getCityCode();
					}
					
					dialog.dismiss();
					dialogType = SHOW_CITY;
					isProvinceSelected = true;
					isCitySelected = false;
					isBranchSelected = false;
					bankCityId = "";
					createDialog();
				} else if (dialogType == SHOW_CITY) {
					// position indexes the city list of the province at pPosition, which is the
					// same list the adapter was built from.
					bankCityId = allcitys.get(pPosition).getCityslist().get(position).getCityCode();
					tv_city.setText(allcitys.get(pPosition).getCityslist().get(position).getCityName());
					isCitySelected = true;
					isBranchSelected = false;
				}
				dialog.dismiss();
				changgeState();
			}
		});
		dialog.setContentView(lv);
		// Closing the dialog without a pick still clears the choices that depend on its level. A
		// province dialog clears city and branch, and a city dialog clears the branch.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (dialogType == SHOW_PROVINCE) {
					isCitySelected = false;
					isBranchSelected = false;
					bankCityId = "";
				} else if (dialogType == SHOW_CITY) {
					isBranchSelected = false;
				}
			}
		});
		dialog.show();
	}
	/**
	 * Checks bank, then province, then city, and shows the toast for the first one missing. A true
	 * result means the sub-branch picker may be opened; the branch itself is not checked here.
	 */
	public boolean isParamsOK() {
		boolean result = false;
		if (!isBankselected || bankId.length()==0) {
			LOG.showToast(this, getResources().getString(R.string.please_select_head_bank));
		} else if (!isProvinceSelected && bankProvinceId.length()==0) {
			LOG.showToast(this, getResources().getString(R.string.please_select_province_bank));
		} else if (!isCitySelected && bankCityId.length()==0) {
			LOG.showToast(this, getResources().getString(R.string.please_select_bank_city));
		} else {
			result = true;
		}
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves every current selection unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case BANK_SELECTED:
			// A new bank invalidates province, city and branch, so all three flags and ids are
			// cleared. changgeState then turns their labels back into prompts.
			bankCardInfo = null;
			bankCardInfo = (BankCardInfo) data.getExtras().get("bankCardInfo");
			bankId = bankCardInfo.getBankId();
			bankname = bankCardInfo.getBankName();
			tv_bank.setText(bankCardInfo.getBankName());
			isBankselected = true;
			isProvinceSelected = false;
			isCitySelected = false;
			isBranchSelected = false;
			bankProvinceId = "";
			bankCityId = "";
			changgeState();
			break;
		case SUBBRANCH_SELECTED:
			isBranchSelected = true;
			bankCardInfo = null;
			// The returned bankCardInfo replaces the local one, and Bindcard later reads its
			// branch bank id and account number.
			bankCardInfo = (BankCardInfo) data.getExtras().get("bankCardInfo");
			tv_branch.setText(bankCardInfo.getBranchBankName());
			changgeState();
			break;
		default:		
			break;
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_next1:
		case R.id.tv_bank:
			intent = new Intent(this,SelectBank.class);
			intent.putExtra("bankCardInfo", bankCardInfo);
			intent.putExtra("fromtype", 1);
			startActivityForResult(intent,BANK_SELECTED);
			break;
		case R.id.iv_next2:
		case R.id.tv_province:
			dialogType = SHOW_PROVINCE;
			createDialog();
			break;
		case R.id.iv_next3:
		case R.id.tv_city:
			// The city list needs pPosition from a chosen province, so opening it is refused until
			// a province is picked.
			if (!isProvinceSelected) {
				LOG.showToast(this, getResources().getString(R.string.please_select_province_bank));
			} else {
				dialogType = SHOW_CITY;
				createDialog();
			}
			break;
		case R.id.tv_branch:
			if (isParamsOK()) {
				intent = new Intent(this,SelectSubBranch.class);
				// Copies the current ids into bankCardInfo so the sub-branch picker receives bank,
				// province and city together.
				bankCardInfo.setBankId(bankId);
				bankCardInfo.setBankProvinceId(bankProvinceId);
				bankCardInfo.setBankCityId(bankCityId);
				intent.putExtra("bankCardInfo", bankCardInfo);
				intent.putExtra("fromtype", 1);
				startActivityForResult(intent, SUBBRANCH_SELECTED);
			}
			break;
		case R.id.bt_next:
			if (isParamsOK()) {
				// The button needs a chosen branch in addition to isParamsOK, because Bindcard
				// sends the branch bank id.
				if (isBranchSelected) {
					Bindcard();
				} else {
					LOG.showToast(this, getResources().getString(R.string.select_the_account_where_the_branch));
				}
			}
			break;
		default:
			break;
		}
	}

	public void initQtPatParams() {
		super.initQtPatParams();
		// The request name and bindType are fixed here; bankId and accountNo get their values only
		// in Bindcard.
		pridaliaApplication = new Param("application", "BankCardBind.Req");
		pridaliaBindType = new Param("bindType", "01");
		pridaliaBankId = new Param("bankId");
		pridaliaAccountNo = new Param("accountNo");
		pridaliaUsertype = new Param("userType", usertype);
	}
	public void Bindcard() {
		// The bankId param carries the branch bank id, not the head bank id from SelectBank.
		pridaliaBankId.setValue(bankCardInfo.getBranchBankId());
		// Spaces are stripped from the account number; for example, "6222 0000 1111" becomes
		// "622200001111".
		pridaliaAccountNo.setValue(bankCardInfo.getAccountNo().trim().replace(" ", ""));
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaBindType);
		pridaliaParameterList.add(pridaliaBankId);
		pridaliaParameterList.add(pridaliaAccountNo);
		pridaliaParameterList.add(pridaliaUsertype);
		this.doRequest(new onRequestSuccessListener() {
			@Override
			public void onTradeSuccess() {
				WithdrawBankInfoAdd.this.handler.sendEmptyMessage(83);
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
		// After a successful bind, reports RESULT_OK to the launching screen and closes this one.
		setResult(RESULT_OK);
		finish();
	}
}
