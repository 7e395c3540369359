/*
 * Collects a guarantor's name and an ID field, sends them as a SaveGuarantor.Req request, and
 * opens the authentication success screen when the request succeeds. Two text watchers keep the
 * isNameEntered and isIDEntered flags current and recolour the fields and the button. A click on
 * next rereads the text, checks the flags in order, and only then sends the request built from
 * BaseActivity's attribute and parameter lists.
 */
package com.pridalia.imobpay.authentication.guarantee;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.authentication.AuthenticateSuccess;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.LOG;

/**
 * 添加担保人
 */
public class GuaranteeAdd extends BaseActivity implements View.OnClickListener {

	EditText et_idcard, et_username;// 身份证号码、姓名
	Button bt_next;
	/**
	 * Only the text watchers in bindData set these flags; checkInput reads the flags instead of
	 * checking the text again.
	 */
	boolean isNameEntered = false, isIDEntered = false;// 姓名、身份证号是否输入
	String realname, idcardnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guarantee_request);
		initView();
		bindData();
		// Sets pridaliaApplication to SaveGuarantor.Req, which doRequest later adds to the attribute
		// list.
		initQtPatParams();
	}

	public void initView() {
		setTitleLeftImage();
		setTitleName(this.getResources().getString(R.string.guarantee_add));
		et_idcard = (EditText) findViewById(R.id.et_idcard);// 身份证号码
		et_username = (EditText) findViewById(R.id.et_username);// 姓名
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	/**
	 * Copies both fields into realname and idcardnum, which doRequest sends, then reports only the
	 * first failing flag. A short name is reported before a wrong ID length, so each click shows
	 * at most one toast.
	 */
	public boolean checkInput() {
		boolean isOK = false;
		realname = et_username.getText() + "";
		idcardnum = et_idcard.getText() + "";
		if (!isNameEntered) {
			LOG.showToast(GuaranteeAdd.this, getResources().getString(
					R.string.please_enter_correct_name));
		} else if (!isIDEntered) {
			LOG.showToast(GuaranteeAdd.this, getResources().getString(
					R.string.please_enter_the_correct_id_number));
		} else {
			isOK = true;
		}
		return isOK;
	}

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application", "SaveGuarantor.Req");
	}

	public void doRequest() {
		pridaliaAttributeList.add(pridaliaApplication);
		pridaliaParameterList.add(new Param("GuarantorName", realname));
		// The ID field text is sent under the GuarantorPhone key.
		pridaliaParameterList.add(new Param("GuarantorPhone", idcardnum));
		doRequest(new onRequestSuccessListener() {

			@Override
			public void onTradeSuccess() {
				Intent intent = new Intent(GuaranteeAdd.this,
						AuthenticateSuccess.class);
				intent.putExtra("AUTHTYPE", "Guarantee");
				startActivity(intent);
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
	}

	public void bindData() {
		bt_next.setOnClickListener(this);
		et_username.addTextChangedListener(new TextWatcher() {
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
				// A name counts as entered from two characters up: one character, such as a single
				// 张, leaves the flag false and the text in colour text_a.
				if (s.toString().length() > 1) {
					et_username.setTextColor(getResources().getColor(
							R.color.text_b));
					isNameEntered = true;
				} else {
					et_username.setTextColor(getResources().getColor(
							R.color.text_a));
					isNameEntered = false;
				}
				changeButtonBg();
			}
		});
		et_idcard.addTextChangedListener(new TextWatcher() {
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
				// Only exactly 11 characters sets the flag; 10 or 12 characters both clear it.
				if (s.toString().length() == 11) {
					isIDEntered = true;
					et_idcard.setTextColor(getResources().getColor(
							R.color.text_b));
				} else {
					isIDEntered = false;
					et_idcard.setTextColor(getResources().getColor(
							R.color.text_a));
				}
				changeButtonBg();
			}
		});
	}

	/**
	 * Only the background changes and the button stays clickable, so checkInput is still what
	 * guards the request.
	 */
	public void changeButtonBg() {
		if (isNameEntered && isIDEntered) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:// 下一步
			if (checkInput()) {
				doRequest();
			}
			break;
		default:
			break;
		}
	}
}
