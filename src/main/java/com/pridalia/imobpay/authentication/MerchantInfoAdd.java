/*
 * Collects a merchant's legal name, ID number, merchant name, licence number and business address,
 * and sends them to the server as a "UserUpdateInfo.Req" request. onCreate reads an optional
 * AuthUserInfo extra, initView finds the views, bindData attaches a length check to each field and
 * prefills the fields, and initQtPatParams builds the fixed request parameters. The five boolean
 * flags are shared state: the watchers write them, checkButton uses them only to recolour the
 * button, and checkInput uses them to allow or block a submit. On success the returned profile is
 * stored in PridaliaAppData and the screen moves on to either the withdrawal list or the credential
 * upload.
 */
package com.pridalia.imobpay.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.AuthUserInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.usercenter.WithdrawListActivity;

public class MerchantInfoAdd extends BaseActivity implements View.OnClickListener {

	EditText iDNumber_et, legal_et, merchantName_et, licenseNumber_et,
			merchantAddress_et;
	Button bt_next;
	String realname, idcardnum, merchantName, businessNumber, merchantAddres;// 商户实名
																				// /身份证号码
																				// /商户名称
																				// /营业执照号码/营业场所名称
	boolean isNameEntered = false;
	boolean isIDEntered = false;
	boolean isMerchantNameEntered = false;
	boolean isBusinessNumber = false;
	boolean isBusinessAddress = false;

	String filltype;
	AuthUserInfo authinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authenticate_merchant_info_add);
		if (getIntent().getExtras() != null) {
			// Extras can exist without an "AUTHINFO" entry, in which case authinfo stays null and
			// the form starts empty.
			authinfo = (AuthUserInfo) getIntent().getExtras().get("AUTHINFO");
		}
		// initView must run first because bindData registers listeners on the views it looks up.
		initView();
		bindData();
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.merchant_Info_add));
		iDNumber_et = (EditText) findViewById(R.id.iDNumber_et);
		legal_et = (EditText) findViewById(R.id.legal_et);
		merchantName_et = (EditText) findViewById(R.id.merchantName_et);
		licenseNumber_et = (EditText) findViewById(R.id.licenseNumber_et);
		merchantAddress_et = (EditText) findViewById(R.id.merchantAddress_et);
	
		bt_next = (Button) findViewById(R.id.bt_next);
	
	}

	/** 检查输入 */
	public boolean checkInput() {
		// Copies the field text into the strings that onClick and setRequest send, then reports
		// the first failing field in form order. It does not test the text again; it trusts the
		// flags the watchers set.
		boolean ischeck = false;
		realname = legal_et.getText().toString() + "";
		idcardnum = iDNumber_et.getText().toString() + "";
		merchantName = merchantName_et.getText().toString();
		businessNumber = licenseNumber_et.getText().toString();
		merchantAddres = merchantAddress_et.getText().toString();

		if (!isNameEntered) {
			LOG.showToast(MerchantInfoAdd.this,
					getResources().getString(R.string.please_enter_correct_name));
		} else if (!isIDEntered) {
			LOG.showToast(MerchantInfoAdd.this,
					getResources()
							.getString(
									R.string.please_enter_the_correct_id_number));
		} else if (!isMerchantNameEntered) {
			LOG.showToast(MerchantInfoAdd.this,
					getResources()
							.getString(R.string.please_enter_merchantname));
		} else if (!isBusinessNumber) {
			LOG.showToast(
					MerchantInfoAdd.this,
					getResources()
							.getString(
									R.string.please_enter_the_correct_business_licensenumber));
		} else if (!isBusinessAddress) {
			LOG.showToast(
					MerchantInfoAdd.this,
					getResources()
							.getString(
									R.string.please_enter_the_correct_business_address));
		} else {
			ischeck = true;
		}
		return ischeck;
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		// The three merchant parameters start empty; onClick fills them with the typed values just
		// before setRequest.
		pridaliaApplication = new Param("application", "UserUpdateInfo.Req");
		pridaliaCertType = new Param("certType", "01");
		pridaliaUserType = new Param("userType", "01");
		pridaliaEmail = new Param("email", "test@163.com");
		pridaliaMerchantName = new Param("merchantName", "");
		pridaliaMerchantAddres = new Param("merchantAddres", "");
		pridaliaLicence = new Param("businessLicence", "");
		qtpayflag = new Param("flag", "1");
	}

	/** 封送服务器 存储 */
	Param pridaliaCertType, pridaliaUserType, pridaliaEmail, pridaliaMerchantName,
			pridaliaMerchantAddres, pridaliaLicence, qtpayflag;

	public void setRequest() {
		try {
			// Attributes and parameters are appended to the lists inherited from BaseActivity, and
			// realName and certPid are wrapped in new Params using the values checkInput just
			// read.
			pridaliaAttributeList.add(pridaliaApplication);
			pridaliaParameterList.add(pridaliaCertType);
			pridaliaParameterList.add(pridaliaUserType);
			pridaliaParameterList.add(pridaliaEmail);
			pridaliaParameterList.add(pridaliaMerchantName);
			pridaliaParameterList.add(pridaliaMerchantAddres);
			pridaliaParameterList.add(pridaliaLicence);
			pridaliaParameterList.add(new Param("realName", realname));
			pridaliaParameterList.add(new Param("certPid", idcardnum));
			// Only the success callback acts; on failure, other states or a login problem the user
			// stays on this form.
			doRequest(new onRequestSuccessListener() {

				@Override
				public void onTradeSuccess() {
					PridaliaAppData.getInstance(MerchantInfoAdd.this)
							.setRealName(pridaliaResult.getRealName());
					PridaliaAppData.getInstance(MerchantInfoAdd.this)
							.setCustomerName(pridaliaResult.getMerchantName());
					PridaliaAppData.getInstance(MerchantInfoAdd.this)
							.setAuthenFlag(pridaliaResult.getAuthenFlag());
					PridaliaAppData.getInstance(MerchantInfoAdd.this)
							.setUserType(pridaliaResult.getUserType());
					Intent intent;
					// The constant is on the left of equals, so a missing "filltype" extra (null)
					// leads to the credential upload screen.
					if ("TOWITHDRAW".equals(filltype)) {
						intent = new Intent(MerchantInfoAdd.this,
								WithdrawListActivity.class);
					} else {
						intent = new Intent(MerchantInfoAdd.this,
								MerchantCredentialsUpload.class);
					}

					startActivity(intent);
					
						
						// Finishing removes the form from the back stack, so Back does not return
						// to data that was already submitted.
						finish();
					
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

	public void bindData() {
		filltype = getIntent().getStringExtra("filltype");
		bt_next.setOnClickListener(this);

		legal_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The name needs at least two characters: "AB" passes, "A" does not.
				if (s.toString().length() > 1) {
					isNameEntered = true;
				} else {
					isNameEntered = false;
				}
				checkButton();
			}
		});

		iDNumber_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked; any 18 characters pass, and 17 or 19 fail.
				if (s.toString().length() == 18) {
					isIDEntered = true;
				} else {
					isIDEntered = false;
				}
				checkButton();
			}
		});

		merchantName_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// At least three characters: "ABC" passes, "AB" fails.
				if (s.toString().length() > 2) {
					isMerchantNameEntered = true;
				} else {
					isMerchantNameEntered = false;
				}
				checkButton();
			}
		});

		licenseNumber_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// At least six characters; a five-character licence number leaves the flag false.
				if (s.toString().length() > 5) {
					isBusinessNumber = true;
				} else {
					isBusinessNumber = false;
				}
				checkButton();
			}
		});

		merchantAddress_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Same rule as the licence number: six or more characters.
				if (s.toString().length() > 5) {
					isBusinessAddress = true;
				} else {
					isBusinessAddress = false;
				}
				checkButton();
			}
		});

		// Prefilling happens after the watchers are attached, so each setText fires
		// afterTextChanged and sets the matching flag. If these lines ran earlier, prefilled
		// fields would look valid but their flags would stay false and submit would be refused.
		if (authinfo != null) {
			iDNumber_et.setText(authinfo.getIdcard());
			legal_et.setText(authinfo.getName());
			merchantName_et.setText(authinfo.getMerchantname());
			licenseNumber_et.setText(authinfo.getBussinessnumber());
			merchantAddress_et.setText(authinfo.getMerchantaddress());
		}
	}

	public void checkButton() {
		boolean flag;
		// The non-short-circuit & gives the same result as && here. The button stays clickable
		// whatever its colour; checkInput is what blocks the submit.
		flag = isNameEntered & isIDEntered & isMerchantNameEntered
				& isBusinessNumber & isBusinessAddress;
		if (flag) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			// Values are copied into the parameters only after checkInput passes, because
			// initQtPatParams created them empty.
			if (checkInput()) {
				pridaliaMerchantName.setValue(merchantName);
				pridaliaMerchantAddres.setValue(merchantAddres);
				pridaliaLicence.setValue(businessNumber);
				setRequest();
			}
			break;
		}
	}
}
