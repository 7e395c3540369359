/*
 * Lets the user add a delivery address, or view an existing one and then edit it. onCreate reads
 * the AddressType and addressinfo extras and loads the bundled city list. It then wires the views
 * and creates the request Params. Tapping the region field opens a chain of dialogs (province,
 * then city, then sometimes district), and the chosen names are joined with spaces into tv_pron.
 * Saving runs checkInput and then setRequest, which packs the fields into a save or update
 * request; doAfterRequestSuccess closes the screen.
 */
package com.pridalia.imobpay.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.adapter.ProAreaAdapter;
import com.pridalia.imobpay.adapter.ProCountryaAdapter;
import com.pridalia.imobpay.adapter.ProvinceAdapter;
import com.pridalia.imobpay.bean.AddressBean;
import com.pridalia.imobpay.bean.CityListBean;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.jsonadapter.HttpJsonAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * 收件人添加修改
 */
public class AddressInfo extends BaseActivity implements View.OnClickListener
{
	TextView tv_pron;
	ImageView iv_menu_7_arrow;
	EditText et_name;
	EditText et_phone;
	EditText et_address;
	EditText et_postcode;
	Button bt_next;
	Param qtpaycontactName;
	Param qtpaycontactPhone;
	Param qtpayaddress;
	Param qtpaypostalCode;
	Param qtpaystatus;
	Param qtpayid;
	boolean isNameEntered = false;
	boolean isIDEntered = false;
	boolean isMerchantNameEntered = false;
	boolean isBusinessNumber = false;
	boolean isBusinessAddress = false;
	/**
	 * Selects which level createDialog shows: "province", "proarea", or any other value for the
	 * district level.
	 */
	String dialogType;
	String name;
	String phone;
	String address;
	String postcode;
	String province;
	/**
	 * Holds "ADD", "VIEW" or "UPDATE"; VIEW becomes UPDATE when the user taps the right title text
	 * to edit.
	 */
	String AddressType;
	/**
	 * Sent as the status parameter; taken from the stored address in view mode, and forced to "1"
	 * by bt_next.
	 */
	String status="0";
	private CityListBean miconlist;
	private String result;
	private ArrayList<CityListBean.ProvinceBean> mcitylist = new ArrayList<CityListBean.ProvinceBean>();
	private ArrayList<CityListBean.ProvinceBean.CityBean> marealist = new ArrayList<CityListBean.ProvinceBean.CityBean>();
	private ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean> mcounlist = new ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean>();
	/**
	 * Positions chosen in the province, city and district dialogs; they stay -1 until a choice is
	 * made and index mcitylist, marealist and mcounlist.
	 */
	int propos = -1;
	int areapos = -1;
	int coupos = -1;
	AddressBean addressInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_info);
		AddressType = getIntent().getStringExtra("AddressType");
		addressInfo = (AddressBean) getIntent().getExtras().get("addressinfo");
		// The city list is parsed before any dialog can open. initQtPatParams must run before
		// setRequest, because it creates the Param objects that setRequest fills.
		initlistData();
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView()
	{
		setTitleLeftImage();
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_right.setTextSize(16f);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);
		et_postcode = (EditText) findViewById(R.id.et_postcode);
		tv_pron = (TextView) findViewById(R.id.tv_pron);
		iv_menu_7_arrow = (ImageView) findViewById(R.id.iv_menu_7_arrow);
		bt_next = (Button) findViewById(R.id.bt_next);

		// In ADD mode the fields stay editable and empty, and saving happens only through the
		// right title text.
		if ("ADD".equals(AddressType))
		{
			tv_right.setText("保存");
			// 添加地址
			setTitleName(getResources().getString(R.string.address_add));
			bt_next.setVisibility(View.GONE);
		}
		else
		{
			// 查看地址
			tv_right.setText("修改");
			setTitleName(getResources().getString(R.string.address_view));
			// 修改editview状态
			et_name.setEnabled(false);
			et_phone.setEnabled(false);
			et_postcode.setEnabled(false);
			tv_pron.setEnabled(false);
			et_address.setEnabled(false);
			// 填充数据
			et_name.setText(addressInfo.getContactName());
			et_phone.setText(addressInfo.getContactPhone());
			et_postcode.setText(addressInfo.getPostalCode());
			// The stored address joins the region names and the street with "|". For example
			// "P|C|D|No. 5 Road" shows "P C D" here and "No. 5 Road" in et_address.
			tv_pron.setText(addressInfo.getAddress().subSequence(0,addressInfo.getAddress().lastIndexOf("|")).toString().replace("|", " "));
			String[] array = addressInfo.getAddress().split("\\|");
			et_address.setText(array[array.length - 1]);
			status = addressInfo.getStatus();
			// A status of "1" hides bt_next; any other status leaves it available to submit the
			// address with status "1".
			if ("1".equals(status))
			{
				bt_next.setVisibility(View.GONE);
			}
			else
			{
				bt_next.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Copies the fields into name, phone, address, postcode and province, then checks them in a
	 * fixed order. The first failing check shows its toast and the method returns false; it
	 * returns true only when every check passes. Minimum lengths are 2 for the name, 11 for the
	 * phone, 6 for the postcode and 5 for the stripped address.
	 */
	public boolean checkInput()
	{
		boolean b = false;

		name = et_name.getText().toString();
		phone = et_phone.getText().toString();
		// Removing "|" stops the street from adding segments to the pipe-joined address that
		// setRequest builds. Spaces are removed too, so " Main St 5 " becomes "MainSt5" (7
		// characters, which passes the length-5 check).
		address = et_address.getText().toString().trim().replace(" ", "").replace("|", "");
		postcode = et_postcode.getText().toString();
		province = tv_pron.getText().toString();

		if ("".equals(name))
		{
			LOG.showToast(this, getResources().getString(R.string.name_cant_null));
		}
		else if(name.length() < 2){
			LOG.showToast(this, getResources().getString(R.string.please_enter_correct_name));
		}
		else if ("".equals(phone))
		{
			LOG.showToast(this, getResources().getString(R.string.phone_cant_null));
		}
		else if(phone.length() < 11){
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_correct_number));
		}
		else if ("".equals(province))
		{
			LOG.showToast(this, getResources().getString(R.string.pron_cant_null));
		}
		else if ("".equals(address))
		{
			LOG.showToast(this, getResources().getString(R.string.address_cant_null));
		}
		else if ("".equals(postcode))
		{
			LOG.showToast(this, getResources().getString(R.string.phone_postcode_null));
		}
		else if(postcode.length() < 6){
			LOG.showToast(this, getResources().getString(R.string.phone_postcode_error));
		}
		else if(address.length() < 5){
			LOG.showToast(this, getResources().getString(R.string.address_error));
		}
		else
		{
			b = true;
		}

		return b;
	}

	@Override
	public void initQtPatParams()
	{
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpaycontactName = new Param("contactName");
		qtpaycontactPhone = new Param("contactPhone");
		qtpayaddress = new Param("address");
		qtpaypostalCode = new Param("postalCode");
		qtpaystatus = new Param("status");
		qtpayid = new Param("id");
	}

	/**
	 * Reads the strings that checkInput set, so it must run only after checkInput returns true.
	 * The application value picks a save request for ADD and an update request otherwise.
	 */
	public void setRequest()
	{
		try
		{
			if ("ADD".equals(AddressType))
			{
				pridaliaApplication.setValue("SaveReceivAddress.Req");
			}
			else
			{
				pridaliaApplication.setValue("UpdateReceivAddress.Req");
			}

			qtpaycontactName.setValue(name);
			qtpaycontactPhone.setValue(phone);
			// Spaces in the region text become pipes. For example "P C D" plus street "Road5"
			// gives "P|C|D|Road5", the same format that initView splits.
			qtpayaddress.setValue(province.replace(" ", "|") + "|" + address);
			qtpaypostalCode.setValue(postcode);
			qtpaystatus.setValue(status);

			pridaliaAttributeList.add(pridaliaApplication);
			pridaliaParameterList.add(qtpaycontactName);
			pridaliaParameterList.add(qtpaycontactPhone);
			pridaliaParameterList.add(qtpayaddress);
			pridaliaParameterList.add(qtpaypostalCode);
			pridaliaParameterList.add(qtpaystatus);
			// Only an existing entry sends its id; ADD mode never sends one.
			if ("VIEW".equals(AddressType) || "UPDATE".equals(AddressType))
			{
				qtpayid.setValue(addressInfo.getId());
				pridaliaParameterList.add(qtpayid);
			}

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
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void doAfterRequestSuccess()
	{
		super.doAfterRequestSuccess();
		// Closing returns to the address list, whose onResume clears the list and fetches it
		// again.
		finish();
	}

	public void bindData()
	{
		tv_pron.setOnClickListener(this);
		iv_menu_7_arrow.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	public void checkButton()
	{
		if (isNameEntered && isIDEntered && isMerchantNameEntered && isBusinessNumber && isBusinessAddress)
		{
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		}
		else
		{
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	@Override
	public void onClick(View v)
	{
		// The region text and its arrow both restart the region chain at the province level.
		switch (v.getId())
		{
		case R.id.tv_pron:
		case R.id.iv_menu_7_arrow:
			dialogType = "province";
			createDialog();
			break;
		case R.id.bt_next:
			// next step

			if(checkInput()){
				// The request type still follows AddressType, so in VIEW mode this sends an update
				// request carrying the entry's id with status "1".
				status="1";
				setRequest();
			}
			break;
		case R.id.tv_right:
			// 添加收货地址 或者编辑收货地址
			if ("VIEW".equals(AddressType))
			{
				AddressType = "UPDATE";
				tv_right.setText("保存");
				setTitleName(getResources().getString(R.string.address_modify));
				// 修改editview状态
				et_name.setEnabled(true);
				et_phone.setEnabled(true);
				et_postcode.setEnabled(true);
				tv_pron.setEnabled(true);
				et_address.setEnabled(true);
				bt_next.setVisibility(View.GONE);

			}
			else
			{
				if(checkInput()){
					setRequest();
				}

			}

		default:
			break;
		}
	}

	private void initlistData()
	{
		// If reading or parsing fails, the stack trace is printed and miconlist comes back null.
		result = getFromRaw();
		miconlist = handleInputStream(result);
		mcitylist = (ArrayList<CityListBean.ProvinceBean>) miconlist.getGetCityList();
	}

	/**
	 * Copies the raw citylist resource in 1024-byte chunks and decodes the bytes as UTF-8. It
	 * returns an empty string if reading throws, and closes the stream in every case.
	 */
	public String getFromRaw()
	{
		String result = "";
		InputStream in = null;
		try
		{
			in = getResources().openRawResource(R.raw.citylist);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int lenght;
			while ((lenght = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, lenght);
			}
			result = EncodingUtils.getString(out.toByteArray(), "utf-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public CityListBean handleInputStream(String inputString)
	{
		// Stays null when the JSON adapter throws.
		CityListBean mInfojson = null;
		try
		{
			mInfojson = HttpJsonAdapter.getInstance().get(inputString, CityListBean.class);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return mInfojson;
	}

	/**
	 * Each call builds a new ListView and Dialog for one level, with the adapter chosen by
	 * dialogType. Picking an item records its position, moves dialogType to the next level and
	 * dismisses this dialog. At the province and city levels it loads the next list and calls
	 * createDialog again.
	 */
	public void createDialog()
	{

		// 初始化dialog
		final ListView lv = new ListView(this);
		lv.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getResources().getString(R.string.please_select_a_address));

		if ("province".equals(dialogType))
		{
			ProvinceAdapter pAdapter = new ProvinceAdapter(this, mcitylist);
			lv.setAdapter(pAdapter);
		}
		else if ("proarea".equals(dialogType))
		{
			ProAreaAdapter cAdapter = new ProAreaAdapter(this, marealist);
			lv.setAdapter(cAdapter);
		}
		else
		{
			ProCountryaAdapter cAdapter = new ProCountryaAdapter(this, mcounlist);
			lv.setAdapter(cAdapter);
		}

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if ("province".equals(dialogType))
				{
					propos = position;
					dialogType = "proarea";
					dialog.dismiss();
					// The chosen province's sub list becomes the city list for the next dialog.
					marealist = (ArrayList<CityListBean.ProvinceBean.CityBean>) mcitylist.get(propos).getSub();
					createDialog();
				}
				else if ("proarea".equals(dialogType))
				{
					areapos = position;
					dialogType = "procou";
					dialog.dismiss();
					// Only provinces whose type is 1 go on to a district level, and only when the
					// chosen city has districts. Otherwise the text ends after the city with a
					// trailing space, for example "X Y ".
					if (mcitylist.get(propos).getType() == 1)
					{
						mcounlist = (ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean>) marealist.get(areapos).getSub();
						if (mcounlist.size() > 0)
						{
							createDialog();
						}
						else
						{
							tv_pron.setText(mcitylist.get(propos).getName() + " " + marealist.get(areapos).getName() + " ");
						}
					}
					else
					{
						tv_pron.setText(mcitylist.get(propos).getName() + " " + marealist.get(areapos).getName() + " ");
					}

				}
				else
				{
					// At the district level all three names are written, for example "X Y Z",
					// which setRequest turns into "X|Y|Z|" plus the street.
					coupos = position;
					dialog.dismiss();
					tv_pron.setText(mcitylist.get(propos).getName() + " " + marealist.get(areapos).getName() + " "
							+ mcounlist.get(coupos).getName());
				}
			}
		});
		dialog.setContentView(lv);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog)
			{

			}
		});
		dialog.show();
	}
}
