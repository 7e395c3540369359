/*
 * Guides the user through choosing a utility payer for one province, city and category, then looks
 * up the bill for an entered account. Three requests run in turn: QueryPayUnit.Req on start,
 * QueryClassId.Req after a unit is picked, and QueryBalance.Req after the next button passes its
 * checks. All of them reuse the single pridaliaApplication Param, and its current value is how
 * doAfterRequestSuccess tells which reply arrived. Each reply's "resultBean" array is parsed into
 * unitlist, projectlist or billlist; the first two feed a selection dialog, and the first bill is
 * forwarded to PubBill.
 */
package com.pridalia.imobpay.convenience.publicservice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ComProjectTypeAdapter;
import com.pridalia.imobpay.adapter.ComUnitTypeAdapter;
import com.pridalia.imobpay.bean.ComBill;
import com.pridalia.imobpay.bean.ComProject;
import com.pridalia.imobpay.bean.ComUnit;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.BussinessInstruction;
import com.pridalia.imobpay.tools.JsonUtils;
import com.pridalia.imobpay.tools.LOG;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共事业——缴费单位选择
 * 
 * 
 */
public class PubCompany extends BaseActivity implements View.OnClickListener {

	TextView tv_city, tv_company;
	TextView tv_agreement;
	RelativeLayout rel_company;
	Button bt_next;
	ImageView iv_agree;
	/**
	 * Filled in onCreate from the "Type", "ProId", "ProName", "CityId", "CityName" and "ComType"
	 * extras. classname is also the title and decides the type code sent with the balance query.
	 */
	String classname, proid, proname, cityid, cityname, classid;
	ComUnit comUnitInfo = null;
	ArrayList<ComUnit> unitlist = new ArrayList<ComUnit>();
	ComProject comProjectInfo = null;
	ArrayList<ComProject> projectlist = new ArrayList<ComProject>();
	ComBill comBillInfo = null;
	ArrayList<ComBill> billlist = new ArrayList<ComBill>();
	String unitlistJson, comprojectlistJson, comBilllistJson;
	/**
	 * Holds "unit" or "project". createDialog picks its list by it, and the item click reads it
	 * again at the moment of the tap.
	 */
	String dialogType = "";
	boolean isAgress = false;
	private String payUnitName, payUnitId;
	/**
	 * A unit tapped in the unit dialog is held here and copied into payUnitName/payUnitId only
	 * when a project is then picked, so cancelling the project dialog keeps the earlier selection.
	 */
	private String tempUnitName, tempUnitId;
	private String productId, productName;
	EditText et_number;
	Param pridaliaCityId, pridaliaProvinceId, pridaliaType, pridaliaCommpanyId,
			pridaliaProvincename, pridaliaCityname, pridaliaCompanyname, pridaliaCardId,
			pridaliaAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicservice_select);
		classname = getIntent().getStringExtra("Type");
		proid = getIntent().getStringExtra("ProId");
		proname = getIntent().getStringExtra("ProName");
		cityid = getIntent().getStringExtra("CityId");
		cityname = getIntent().getStringExtra("CityName");
		classid = getIntent().getStringExtra("ComType");
		initView();
		// initQtPatParams must run before doOrderRequest, which adds the Params it creates to the
		// request lists.
		initQtPatParams();
		doOrderRequest();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(classname);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		rel_company = (RelativeLayout) findViewById(R.id.rel_company);
		bt_next = (Button) findViewById(R.id.bt_next);
		iv_agree = (ImageView) findViewById(R.id.iv_agree);
		et_number = (EditText) findViewById(R.id.et_number);

		tv_city.setText(cityname);

		tv_agreement.setText(Html.fromHtml("我已阅读并同意"
				+ "<font color=#22aef6>《自助缴费服务协议》</font>"));

	}

	/**
	 * Listeners are attached only when the unit list reply arrives, so until then taps on the
	 * company row, agreement icon, agreement text and next button have no effect.
	 */
	public void bindData() {
		rel_company.setOnClickListener(this);
		iv_agree.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// This one Param is later changed in place by getprojectInfoData and getBalanceInfoData
		// rather than replaced.
		pridaliaApplication = new Param("application", "QueryPayUnit.Req");
		pridaliaProvinceId = new Param("provinceid", proid);
		pridaliaCityId = new Param("cityid", cityid);
		pridaliaType = new Param("type", classid);

	}

	public void doOrderRequest() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaProvinceId);
		pridaliaParameterList.add(pridaliaCityId);
		pridaliaParameterList.add(pridaliaType);
		// On success posts message 83 to the inherited handler; failure, other states and login
		// anomaly are ignored here.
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

	public void getprojectInfoData() {
		// Changing the shared value marks the pending reply as a project list for
		// doAfterRequestSuccess.
		pridaliaApplication.setValue("QueryClassId.Req");
		// Uses the unit just tapped (tempUnitId), not the committed payUnitId.
		pridaliaCommpanyId = new Param("chargecompanycode", tempUnitId);

		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaProvinceId);
		pridaliaParameterList.add(pridaliaCityId);
		pridaliaParameterList.add(pridaliaType);
		pridaliaParameterList.add(pridaliaCommpanyId);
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

	public void getBalanceInfoData() {
		pridaliaApplication.setValue("QueryBalance.Req");
		pridaliaProvincename = new Param("provname", proname);
		pridaliaCityname = new Param("cityname", cityname);
		pridaliaCompanyname = new Param("chargecompanyname", payUnitName);
		pridaliaCommpanyId = new Param("chargecompanycode", payUnitId);
		// Maps the category name to a type code: "水费" gives "001", "电费" gives "002", and any other
		// name gives "003". This replaces pridaliaType, so a later QueryClassId.Req sends this
		// code instead of the ComType extra.
		if ("水费".equals(classname)) {
			pridaliaType = new Param("type", "001");
		} else if ("电费".equals(classname)) {
			pridaliaType = new Param("type", "002");
		} else {
			pridaliaType = new Param("type", "003");
		}

		pridaliaCardId = new Param("cardid", productId);
		// The account is the trimmed text of et_number, which onClick has already checked is not
		// empty.
		pridaliaAccount = new Param("account", et_number.getText().toString()
				.trim());

		pridaliaAttributeList.add(pridaliaApplication);

		pridaliaParameterList.add(pridaliaProvincename);
		pridaliaParameterList.add(pridaliaCityname);
		pridaliaParameterList.add(pridaliaCompanyname);
		pridaliaParameterList.add(pridaliaCommpanyId);
		pridaliaParameterList.add(pridaliaType);
		pridaliaParameterList.add(pridaliaCardId);
		pridaliaParameterList.add(pridaliaAccount);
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
		// Each reply is told apart by the current value of pridaliaApplication, which was set by
		// whichever request method ran last.
		if (pridaliaApplication.getValue().equals("QueryPayUnit.Req")) {
			unitlistJson = pridaliaResult.getData();
			initListData();
			bindData();
		} else if (pridaliaApplication.getValue().equals("QueryClassId.Req")) {
			comprojectlistJson = pridaliaResult.getData();
			initProjectListData();
			dialogType = "project";
			// Opens the project dialog as soon as the list is parsed; an empty list gives an empty
			// dialog.
			createDialog();

		} else if (pridaliaApplication.getValue().equals("QueryBalance.Req")) {
			comBilllistJson = pridaliaResult.getData();
			initBillListData();
			// With no bill entries a toast is shown and the user stays on this screen.
			if (billlist.isEmpty()) {
				LOG.showToast(this, "未查询到账单信息");
				return;
			}
			Intent intent = new Intent(PubCompany.this, PubBill.class);
			intent.putExtra("ProId", proid);
			intent.putExtra("ProName", proname);
			intent.putExtra("CityId", cityid);
			intent.putExtra("CityName", cityname);
			intent.putExtra("ClassName", classname);
			intent.putExtra("ClassId", classid);
			intent.putExtra("CompanyName", payUnitName);
			intent.putExtra("CompanyID", payUnitId);
			intent.putExtra("ProductName", productName);
			intent.putExtra("ProductID", productId);
			// Only the first bill is forwarded, and any further entries in billlist are ignored.
			intent.putExtra("Balance", billlist.get(0).getBalance());
			intent.putExtra("userCode", billlist.get(0).getUserCode());
			intent.putExtra("accountName", billlist.get(0).getAccountName());
			intent.putExtra("contractNo", billlist.get(0).getContractNo());
			intent.putExtra("account", billlist.get(0).getAccount());
			startActivityForResult(intent, 8888);
		}

	}

	public void initListData() {
		// Clears first so each reply replaces the list. On a JSONException the stack trace is
		// printed, and entries parsed before the failing one stay in the list.
		unitlist.clear();
		JSONObject object;
		try {
			object = new JSONObject(unitlistJson);
			JSONArray banks;
			banks = object.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				comUnitInfo = new ComUnit();
				comUnitInfo.setProvinceId(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "provinceid"));
				comUnitInfo.setPayProjectId(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "payprojectid"));
				comUnitInfo.setPayUnitName(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "payunitname"));
				comUnitInfo.setPayUnitId(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "payunitid"));
				comUnitInfo.setCityId(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "cityid"));

				unitlist.add(comUnitInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initProjectListData() {
		// Same clear-then-parse pattern as initListData, reading productname, inprice and
		// productid for each entry.
		projectlist.clear();
		JSONObject object;
		try {
			object = new JSONObject(comprojectlistJson);
			JSONArray banks;
			banks = object.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				comProjectInfo = new ComProject();
				comProjectInfo.setProductName(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "productname"));
				comProjectInfo.setInprice(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "inprice"));
				comProjectInfo.setProductId(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "productid"));
				projectlist.add(comProjectInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initBillListData() {
		// Same pattern again, reading balance, accountName, userCode, contractNo and account; the
		// caller checks the list for emptiness afterwards.
		billlist.clear();
		JSONObject object;
		try {
			object = new JSONObject(comBilllistJson);
			JSONArray banks;
			banks = object.getJSONArray("resultBean");
			for (int i = 0; i < banks.length(); i++) {
				comBillInfo = new ComBill();
				comBillInfo.setBalance(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "balance"));
				comBillInfo.setAccountName(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "accountName"));
				comBillInfo.setUserCode(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "userCode"));
				comBillInfo.setContractNo(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "contractNo"));
				comBillInfo.setAccount(JsonUtils.getValueFromJSONObject(
						banks.getJSONObject(i), "account"));
				billlist.add(comBillInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建Dialog 选择缴费单位或项目
	 */
	public void createDialog() {
		ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));

		ComUnitTypeAdapter pAdapter;
		ComProjectTypeAdapter cAdapter;
		final Dialog dialog = new Dialog(this);
		// Any dialogType other than "unit" shows the project list.
		if ("unit".equals(dialogType)) {
			dialog.setTitle(getResources()
					.getString(R.string.please_select_a_unit));
			pAdapter = new ComUnitTypeAdapter(this, unitlist);
			lv.setAdapter(pAdapter);
		} else {
			dialog.setTitle(getResources().getString(
					R.string.please_select_a_project));
			cAdapter = new ComProjectTypeAdapter(this, projectlist);
			lv.setAdapter(cAdapter);
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("unit".equals(dialogType)) {
					tempUnitName = unitlist.get(position).getPayUnitName();
					tempUnitId = unitlist.get(position).getPayUnitId();
					// Sends the project query for this unit. Its reply opens a second dialog,
					// while this one is dismissed below.
					getprojectInfoData();
				} else if ("project".equals(dialogType)) {
					// Picking a project commits the pending unit together with the product.
					// Example: choose unit A, cancel the project dialog, then choose unit B and
					// project P; payUnit becomes B with product P.
					payUnitName = tempUnitName;
					payUnitId = tempUnitId;
					productName = projectlist.get(position).getProductName();
					productId = projectlist.get(position).getProductId();
					tv_company.setText(payUnitName);
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {

			}
		});

		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// productId is set only after a project is picked, so it stands for a complete
			// selection. The checks run in this order and only the first failing one is toasted.
			if (TextUtils.isEmpty(productId)) {
				LOG.showToast(this, "请选择缴费单位");
			} else if (TextUtils.isEmpty(et_number.getText().toString().trim())) {
				LOG.showToast(this, "请输入缴费账号");
			} else if (!isAgress) {
				LOG.showToast(this, "请同意自助缴费服务协议");
			} else {
				getBalanceInfoData();
			}
			break;
		case R.id.rel_company:
			dialogType = "unit";
			createDialog();
			break;
		case R.id.iv_agree:

			// Toggles the agreement flag and swaps the icon to match; the next button requires the
			// flag to be true.
			if (isAgress) {
				isAgress = false;
				iv_agree.setImageResource(R.drawable.img_reg_disagree);
			} else {
				isAgress = true;
				iv_agree.setImageResource(R.drawable.img_reg_agree);
			}

			break;
		case R.id.tv_agreement:
			// Opens BussinessInstruction with "UrlType" set to "Common" to show the agreement.
			startActivity(new Intent(this, BussinessInstruction.class)
					.putExtra("UrlType", "Common"));

			break;
		default:
			break;
		}

	}

}
