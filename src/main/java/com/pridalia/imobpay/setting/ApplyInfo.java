/*
 * Collects a delivery contact (name, phone, a province/city/county picked from a bundled JSON
 * list, detailed address and remark) and sends it as a "SaveConsignee.Req" request through
 * BaseActivity's request machinery. onCreate loads the address tree first, then finds views,
 * attaches click listeners and builds the request parameters, so all of these exist before the
 * first tap. The cascading picker reuses one method, createDialog, which reads the shared
 * dialogType and position fields to decide which level to list and what to do with a tap. The
 * submit button validates with checkInput, copies the fields into the Params and calls setRequest.
 */
package com.pridalia.imobpay.setting;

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
import com.pridalia.imobpay.bean.CityListBean;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.jsonadapter.HttpJsonAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * 提交申请人及收货地址
 */

public class ApplyInfo extends BaseActivity implements View.OnClickListener{
	EditText et_name,et_phone,et_address,et_msg;
	TextView tv_pron;//省市县
	ImageView iv_menu_7_arrow;
	Button bt_next;
	String name,phone,address,message,province;//省市县详细地址
	/**
	 * These five flags are read only by checkButton, which turns the submit button blue when all
	 * of them are true and gray otherwise.
	 */
	boolean isNameEntered = false;
	boolean isIDEntered = false;
	boolean isMerchantNameEntered = false;
	boolean isBusinessNumber = false;
	boolean isBusinessAddress = false;
	/**
	 * Root of the parsed address tree; initlistData fills it, and it stays null if the raw JSON
	 * cannot be parsed.
	 */
	private CityListBean miconlist;//json拿出来的数据
	/**
	 * Province list shown at the first picker level; initlistData replaces this initial empty list
	 * with the parsed one.
	 */
	private ArrayList<CityListBean.ProvinceBean> mcitylist = new ArrayList<CityListBean.ProvinceBean>();
	/**
	 * Cities of the currently chosen province; refilled each time a province is tapped.
	 */
	private ArrayList<CityListBean.ProvinceBean.CityBean> marealist = new ArrayList<CityListBean.ProvinceBean.CityBean>();
	/**
	 * Counties of the currently chosen city; refilled only when a type-1 province's city is
	 * tapped.
	 */
	private ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean> mcounlist = new ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean>();
	/**
	 * Indexes into the three lists above; -1 means that level has not been chosen yet, and each is
	 * set when its level's dialog item is tapped.
	 */
	int propos=-1,areapos=-1,coupos=-1;//省市县的位置
	/**
	 * "province" and "proarea" select the first two levels; any other value, such as "procou",
	 * makes createDialog list counties.
	 */
	String dialogType;//当前dialog类别
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_apply_info);
		// Must run before any dialog opens, because createDialog's first level reads mcitylist.
		initlistData();//初始化地址列表
		initView();
		bindData();
		// Creates the Param objects that the submit branch of onClick writes into, so it has to
		// run before the user can tap bt_next.
		initQtPatParams();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.merchant_Info_add));
		et_name=(EditText) findViewById(R.id.et_name);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_address=(EditText) findViewById(R.id.et_address);
		et_msg=(EditText) findViewById(R.id.et_msg);
		tv_pron=(TextView) findViewById(R.id.tv_pron);
		iv_menu_7_arrow=(ImageView) findViewById(R.id.iv_menu_7_arrow);
		bt_next=(Button) findViewById(R.id.bt_next);
		
	}
	/**
	 * 检查输入是否有效
	 */
	public  boolean checkInput() {
		// Reads every field into the member strings that onClick later sends, then tests the rules
		// in order and toasts only the first one that fails. For example, name "A" passes the
		// empty check but fails the length check.
		boolean bool = false;
		name =et_name.getText().toString();
		phone=et_phone.getText().toString();
		address=et_address.getText().toString();
		message=et_msg.getText().toString();
		// Stays empty until the picker writes a province (and city/county) into tv_pron, so this
		// check forces a selection.
		province=tv_pron.getText().toString();
		if ("".equals(name)) {
			LOG.showToast(this, getResources()
					.getString(R.string.name_cant_null));
		} else if (name.length() < 2) {
			LOG.showToast(this, getResources()
					.getString(R.string.please_enter_correct_name));
		} else if ("".equals(phone)) {
			LOG.showToast(this, getResources()
					.getString(R.string.phone_cant_null));
		}else if ("".equals(province)) {
			LOG.showToast(this, getResources()
					.getString(R.string.pron_cant_null));
		}else if ("".equals(address)) {
			LOG.showToast(this, getResources()
					.getString(R.string.address_cant_null));
		}else if ((address.length()+province.length())>50) {
			LOG.showToast(this, getResources()
					.getString(R.string.address_is_limit));
		}else {
			bool = true;
		}
		return bool;
	}	
	
	Param pridaliaProposer;// 申请人
	Param qtpaycontactPhone;// 申请人手机号
	Param qtpayaddress;// 申请收货地址
	Param qtpayremark;// 申请备注

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// pridaliaApplication comes from BaseActivity; its value names the service the request is
		// routed to.
		pridaliaApplication=new Param("application", "SaveConsignee.Req");//服务类型
		// The constructor string is the key each value is sent under; the values are filled in
		// onClick just before sending.
		pridaliaProposer=new Param("proposer");//姓名
		qtpaycontactPhone=new Param("contactMobileno");//申请人手机号
		qtpayaddress=new Param("address");//申请收货地址
		qtpayremark=new Param("remark");//申请备注
	}
	
	/**
	 * Puts the service name into the attribute list and the four fields into the parameter list
	 * that BaseActivity's doRequest builds the request from.
	 */
	public void setRequest() {
		try {
			pridaliaAttributeList.add(pridaliaApplication);
			pridaliaParameterList.add(pridaliaProposer);
			pridaliaParameterList.add(qtpaycontactPhone);
			pridaliaParameterList.add(qtpayaddress);
			pridaliaParameterList.add(qtpayremark);
			doRequest(new BaseActivity.onRequestSuccessListener() {
				
				@Override
				public void onTradeSuccess() {
					// Success is handed to BaseActivity's handler as a message rather than acted
					// on here.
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	protected void doAfterRequestSuccess() {
		super.doAfterRequestSuccess();
		LOG.showToast(this, "申请提交成功");
		// Closes the form once the success toast is shown, returning to the previous screen.
		finish();
	}
	/**
	 * 点击事件
	 */
	public void bindData() {
		tv_pron.setOnClickListener(this);
		iv_menu_7_arrow.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		
	}
	/**
	 * 确定按钮判断
	 */
	public void checkButton() {
		if (isNameEntered
				&& isIDEntered
				&& isMerchantNameEntered
				&& isBusinessNumber
				&& isBusinessAddress
				) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The text and the arrow both fall through to the same branch; resetting dialogType makes
		// every tap restart the picker at the province level.
		case R.id.tv_pron://弹窗选择
		case R.id.iv_menu_7_arrow://弹窗选择
			dialogType = "province";
			createDialog();
			break;
		case R.id.bt_next://跳到下一步
			if (checkInput()) {
					pridaliaProposer.setValue(name);
					qtpaycontactPhone.setValue(phone);
					// The stored address is the picked region followed directly by the typed
					// address, with no separator.
					qtpayaddress.setValue(province+address);
					qtpayremark.setValue(message);
					setRequest();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化地址数据
	 */
	private void initlistData(){
		// The whole JSON text is read first and then parsed in one step.
		result=getFromRaw();
		miconlist=handleInputStream(result);
		mcitylist=(ArrayList<CityListBean.ProvinceBean>) miconlist.getGetCityList();
	}
	/**
	 * 获取本地String数据
	 */
	public String getFromRaw(){   
        // Stays "" if reading fails, because it is assigned only after the whole resource has been
        // copied.
        String result = "";   
        InputStream in = null;
        try {    
            in =getResources().openRawResource(R.raw.citylist);   
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[]buffer=new byte[1024];
            int lenght;
            // Copies the raw resource in 1024-byte chunks until read returns -1, then decodes the
            // collected bytes as UTF-8.
            while ((lenght = in.read(buffer)) != -1) {
                out.write(buffer, 0, lenght);
            }
            result = EncodingUtils.getString(out.toByteArray(), "utf-8");
        } catch (Exception e) {   
            e.printStackTrace();   
        } finally {
            // Closes the stream on both the success and the failure path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
	/**
	 * 获取转换成CityListBean的数据
	 * @param result
	 * @return
	 */
	public CityListBean handleInputStream(String result) {
		// Returns null when parsing throws, e.g. for the "" that getFromRaw returns on a read
		// error.
		CityListBean mInfojson = null;
		try {
			mInfojson = HttpJsonAdapter.getInstance().get(result, CityListBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInfojson;
	}
	/**
	 * 动态创建dialog
	 */
	public void createDialog() {
		// Each call builds a fresh ListView and Dialog; which list is shown depends only on
		// dialogType at the time of the call.
		ListView lv = new ListView(this);
		lv.setBackgroundColor(this.getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(this.getResources().getString(R.string.please_select_a_address));
		if ("province".equals(dialogType)) {
			ProvinceAdapter pAdapter = new ProvinceAdapter(this, mcitylist);	
			lv.setAdapter(pAdapter);
		}else if ("proarea".equals(dialogType)) {
			ProAreaAdapter cAdapter = new ProAreaAdapter(this, marealist);	
			lv.setAdapter(cAdapter);
		}
		else {
			ProCountryaAdapter cAdapter = new ProCountryaAdapter(this, mcounlist);	
			lv.setAdapter(cAdapter);
		}
				
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// A province tap stores its index, loads that province's cities into marealist and
				// reopens the dialog at the city level. The old dialog is dismissed before the new
				// one is created.
				if ("province".equals(dialogType)) {
					propos=position;
					dialogType = "proarea";
					dialog.dismiss();
					marealist=(ArrayList<CityListBean.ProvinceBean.CityBean>) mcitylist.get(propos).getSub();
					createDialog();
				}
				else if ("proarea".equals(dialogType)) {
					areapos=position;
					dialogType = "procou";
					dialog.dismiss();
					// Only a province whose type is 1 has its county lists consulted; other
					// provinces end at the city level.
					if (1==mcitylist.get(propos).getType()) {
						mcounlist=(ArrayList<CityListBean.ProvinceBean.CityBean.ConutryBean>) marealist.get(areapos).getSub();
						// A city with counties opens a third dialog; a city with an empty county
						// list ends the selection as province+city, e.g. a city with 0 counties
						// writes just the two names.
						if (mcounlist.size()>0) {
							createDialog();
						}else {
							tv_pron.setText(mcitylist.get(propos).getName()
									+marealist.get(areapos).getName());
						}
					}else {
						tv_pron.setText(mcitylist.get(propos).getName()
								+marealist.get(areapos).getName());
					}
					
				}
				else {
					// County level: writes all three chosen names joined without separators into
					// tv_pron, which checkInput and onClick later read.
					coupos=position;
					dialog.dismiss();
					tv_pron.setText(mcitylist.get(propos).getName()
							+marealist.get(areapos).getName()+mcounlist.get(coupos).getName());
				}
				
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

}
