/*
 * Lets a logged-in user send an ordinary red envelope to one recipient's phone number. On first
 * start it asks the server for the account balance. Whenever the phone field holds 11 characters
 * after removing spaces, it asks the server whether that number belongs to a registered user. Both
 * replies come back through doAfterRequestSuccess, which tells them apart by the request name held
 * in the shared pridaliaApplication Param. The recipient can also be filled from a contact picked in
 * the address book. Confirming runs a chain of amount checks against the balance and, if all pass,
 * hands an OrderInfo and greeting to CreateOrder.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.LOG;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RedEnvelope_Scene_NormalPackage extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Numbers of a contact that has several phones, kept in a field so the chooser dialog's click
	 * handler can index the one picked.
	 */
	private String[] mPhoneString = null;
	private EditText mobile_edit;
	private EditText amount_edit;
	private EditText content_edit;
	private Button confirm_bt;
	private ImageButton contact_bt;
	private String phoneNumber = "";
	private String realName = "";
	/**
	 * Set only by analyzeJson; confirmAction refuses to proceed while it is false, so a successful
	 * recipient lookup must come first.
	 */
	private boolean isValidUser;
	/**
	 * Guards onStart so the balance query runs once per activity instance, not again on every
	 * return from another screen.
	 */
	private Boolean isfirst = true;
	private TextView amount_tv;
	private TextView userName_tv;
	/**
	 * Formatted balance from the last balance reply; it stays null until that reply arrives, and
	 * confirmAction compares the amount against it.
	 */
	private String availableAmt;
	private OrderInfo orderinfo;
	private Param pridaliaTransType;
	private Param pridaliaAcctType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redenvelope_scene_normalpackage);
		// Runs before initView so pridaliaApplication and pridaliaAcctType already exist when onStart
		// fires the balance query.
		initQtPatParams();
		// 初始化控件
		initView();
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "JFPalAcctEnquiry.Req");
		pridaliaAcctType = new Param("acctType", "00");
	}

	// 初始化控件
	private void initView() {
		setTitleLeftImage();
		setTitleName(getResources().getString(R.string.redenvelope_title3));
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		amount_edit = (EditText) findViewById(R.id.amount_edit);
		content_edit = (EditText) findViewById(R.id.content_edit);
		amount_tv = (TextView) findViewById(R.id.amount_tv);
		userName_tv = (TextView) findViewById(R.id.userName_tv);
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		contact_bt = (ImageButton) findViewById(R.id.contact_bt);
		confirm_bt.setOnClickListener(this);
		contact_bt.setOnClickListener(this);
		// 输入框失去焦点后设置金额
		amount_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean focused) {
				// Reformats only when focus leaves, so the text is not rewritten while the user is
				// still typing.
				if (!focused) {
					amount_edit.setText(MoneyEncoder.EncodeFormat(amount_edit
							.getText().toString()));
				}
			}
		});
		// 输入手机号实时检查
		mobile_edit.addTextChangedListener(new TextWatcher() {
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

				// Spaces are ignored when counting, so a number typed in groups still triggers the
				// lookup at 11 digits; any other length clears the shown name.
				if (s.toString().replace(" ", "").length() == 11) {
					verifyUserInfo();
				} else {
					userName_tv.setText("");
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isfirst) {
			isfirst = false;
			doBalanceInquiry();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击确定
		case R.id.confirm_bt:
			confirmAction();
			break;
		// 通讯录
		case R.id.contact_bt:
			// The picked contact comes back through onActivityResult under request code 0.
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		default:
			break;
		}
	}

	private void confirmAction() {
		// The amount is normalised to the money format first, so every check below sees the same
		// form.
		amount_edit.setText(MoneyEncoder.EncodeFormat(amount_edit.getText()
				.toString()));
		String mobile_str = mobile_edit.getText().toString();
		if (mobile_str.isEmpty()) {
			LOG.showToast(this, "请输入手机号！");
		} else if (!RedEnvelope_Util.checkPhone(mobile_str)) {
			LOG.showToast(this, "请输入有效的11位手机号！");
		} else if (!isValidUser) {
			LOG.showToast(this, "接收人必须是已注册用户！");
		} else if (amount_edit.getText().toString().length() == 0) {
			LOG.showToast(this, "请输入红包金额！");
		} else {
			amount_edit.setText(MoneyEncoder.EncodeFormat(amount_edit.getText()
					.toString()));
			// The formatted zero amount counts as no amount at all.
			if (amount_edit.getText().toString().equals("￥0.00")) {
				LOG.showToast(this, "请输入红包金额！");
			} else {
				// For a text such as ￥1,234.50 this strips the separators and currency sign and
				// splits at the point, giving ["1234", "50"]. An integer part over six digits is
				// refused, but only when a decimal part exists.
				String[] temparray = amount_edit
						.getText()
						.toString()
						.replace(",", "")
						.replace("￥", "")
						.split("\\.");
				if (temparray != null && temparray.length > 1
						&& temparray[0].length() > 6) {
					LOG.showToast(this, "红包金额过大！");
				} else if (amount_edit.getText().toString().replace(",", "")
						.replace("￥", "").length()
						- amount_edit.getText().toString().replace(",", "")
								.replace("￥", "").indexOf(".") > 3) {
					// Reached when more than two digits follow the point: for 12.345 the stripped
					// length is 6 and the point is at index 2, so 6 - 2 = 4 exceeds 3.
					LOG.showToast(this, "金额单位过小！");
				} else if (MoneyEncoder.encodeToPost(
						amount_edit.getText().toString()).compareTo(
						MoneyEncoder.encodeToPost("￥1.00")) < 0) {
					// Amounts are compared as the values encodeToPost produces, with ￥1.00 as the
					// lower bound.
					LOG.showToast(this, "红包金额不能少于1元！");
				} else if (MoneyEncoder.encodeToPost(
						amount_edit.getText().toString()).compareTo(
						MoneyEncoder.encodeToPost(availableAmt)) > 0) {
					// The upper bound is the balance returned by the inquiry.
					LOG.showToast(this, "红包金额不能超过您当前的可用余额！");
				} else if (amount_edit.getText().toString().replace(",", "")
						.replace("￥", "").length() > 9) {
					// A last cap on the stripped text length: 1234567.89 has ten characters and is
					// refused.
					LOG.showToast(this, "红包金额超限");
				} else {
					String content_str = content_edit.getText().toString();
					if (content_str.isEmpty()) {
						content_str = "恭喜发财，大吉大利！";
					}
					Intent intent = new Intent(this, CreateOrder.class);
					// The order carries the recipient number as description, the greeting as
					// remark and the formatted amount. The greeting is also sent separately as
					// "greets", and the request code is 8888.
					orderinfo = Order.REDENVELOPE_NORMAL;
					orderinfo.setOrderDesc(mobile_edit.getText().toString());
					orderinfo.setOrderRemark(content_str);
					orderinfo.setOrderAmt(amount_edit.getText().toString());
					intent.putExtra("orderinfo", orderinfo);
					intent.putExtra("greets", content_str);
					startActivityForResult(intent, 8888);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The requestCode is not checked, so any RESULT_OK result with data is passed to
		// setAccount, including one from CreateOrder under 8888.
		if (resultCode == RESULT_OK && data != null) {
			setAccount(data);
		}
	}

	private void setAccount(Intent intent) {
		if (intent != null) {
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					intent.getData(), this);

			// With several numbers a single-choice dialog is shown and the method returns. The
			// chosen number is then cleaned and written into the field by the dialog's click
			// handler.
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}

				new AlertDialog.Builder(this)
						.setTitle("请选择电话号码")
						.setSingleChoiceItems(mPhoneString, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Writing the cleaned number into the field fires the
										// TextWatcher, which starts the registration lookup if 11
										// digits remain.
										phoneNumber = mPhoneString[which];
										dialog.dismiss();

										// 过滤其他字符
										mobile_edit.setText(phoneNumber.replace(
												"+86", "").replace(" ", "")
												.replace("-", ""));
									}
								}).show();

				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}

			// For a single number or none, the number is cleaned below by removing +86, spaces and
			// dashes, just as in the dialog path.
			if (phoneNumber == null) {
				phoneNumber = "";
			}

			// 过滤其他字符
			mobile_edit.setText(phoneNumber.replace("+86", "").replace(" ", "")
					.replace("-", ""));
		}
	}

	// 查询余额
	public void doBalanceInquiry() {
		// The request name and account type are added to the inherited lists before doRequest
		// sends them.
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaAcctType);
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

	private void verifyUserInfo() {
		// Overwrites the shared request name, so the reply is routed to the user-info branch of
		// doAfterRequestSuccess. The phone text goes into pridaliaMobileNO exactly as typed.
		pridaliaApplication.setValue("UserInfoQuery.Req");
		pridaliaTransType = new Param("transType", "01");
		pridaliaMobileNO.setValue(mobile_edit.getText().toString());
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(pridaliaTransType);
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
		// Branches on the request name last written into pridaliaApplication, since both queries
		// share that one Param.
		if (pridaliaApplication.getValue().equals("JFPalAcctEnquiry.Req")) {
			availableAmt = MoneyEncoder.decodeFormat(pridaliaResult
					.getAvailableAmt());
			if (availableAmt != null) {
				amount_tv.setText(availableAmt);
			}
		} else if (pridaliaApplication.getValue().equals("UserInfoQuery.Req")) {
			// analyzeJson sets realName and isValidUser before they are read here.
			analyzeJson(pridaliaResult.getData());
			if (realName != null) {
				userName_tv.setText(realName);
			}
			if (!isValidUser) {
				LOG.showToast(this, "用户未注册");
			}
		}
	}

	/**
	 * 解析返回的json包
	 */
	public void analyzeJson(String jsonstring) {
		try {
			if (jsonstring != null && jsonstring.length() > 0) {
				JSONObject jsonObj = new JSONObject(jsonstring);
				String resultCode = jsonObj.getJSONObject("result").getString(
						"resultCode");
				// "0000" marks success, and a blank realName is replaced by the app name followed
				// by 用户. Any other code, or empty or null input, yields "--" and an unregistered
				// user.
				if ("0000".equals(resultCode)) {
					realName = jsonObj.getJSONObject("resultBean").getString(
							"realName");
					if ("".equals(realName)) {
						realName = MessageFormat.format("{0}用户", getResources()
								.getString(R.string.app_name));
					}
					isValidUser = true;
				} else {
					realName = "--";
					isValidUser = false;
				}
			} else {
				realName = "--";
				isValidUser = false;
			}
		} catch (JSONException e) {
			// A parse error yields "--" and an unregistered user, like any other failed lookup.
			realName = "--";
			isValidUser = false;
			e.printStackTrace();
		}
	}
}
