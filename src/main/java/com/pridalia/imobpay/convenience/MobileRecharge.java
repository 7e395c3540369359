/*
 * Lets the user enter or pick an 11-digit phone number and choose one of three fixed top-up
 * amounts, then hands both to CreateOrder as an order. The number is prefilled from app data,
 * typed, or picked from the contacts app through setAccount. A text watcher keeps the next button
 * enabled only for 11 non-space characters. The amount starts at the first list entry and changes
 * only through the wheel popup, whose confirm handler writes both the label and money. checkparams
 * runs again when next is tapped, so the button state alone does not admit an order.
 */
package com.pridalia.imobpay.convenience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.dialog.SelectItemPopupWindow;
import com.pridalia.imobpay.tools.ContactHelper;
import com.pridalia.imobpay.tools.LOG;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.util.ArrayList;

public class MobileRecharge extends BaseActivity implements OnClickListener {

	ImageView iv_contacts;
	EditText input1;
	TextView num;
	Button bt_next;
	LinearLayout line2;
	LinearLayout explanation_layout;
	TextView tv_explanation;

	/**
	 * Amount label sent as the order amount, for example ￥50.00; it is set from list in bindData
	 * and from the popup confirm handler.
	 */
	String money = "";
	String explanation = "";
	/**
	 * Wheel entries built by initList and read by index, both for the default amount and for the
	 * popup selection, so their order decides what index 0 means.
	 */
	ArrayList<String> list;
	OrderInfo orderinfo;
	/**
	 * Number captured by checkparams and copied into the order description when next is tapped.
	 */
	String phonenum;
	/**
	 * 选取手机号码
	 */
	private String[] mPhoneString = null;
	private String phoneNumber = "";

	/**
	 * Most recent popup; it is recreated on every open and read by itemsOnClick to get the wheel
	 * index.
	 */
	SelectItemPopupWindow dialog;

	/**
	 * 手机号码是否输录标记
	 */
	boolean isPhoneNumEntered = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.convenience_mobile_recharge);
		initView();
		bindData();
	}

	public void initView() {
		setTitleLeftImage();

		setTitleName(getResources().getString(R.string.mobile_recharge));
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		input1 = (EditText) findViewById(R.id.input1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		bt_next = (Button) findViewById(R.id.bt_next);
		num = (TextView) findViewById(R.id.num);

		explanation_layout = (LinearLayout) findViewById(R.id.explanation_layout);
		tv_explanation = (TextView) findViewById(R.id.tv_explanation);
	}

	public void bindData() {
		// initList has to run first because the end of this method reads list.get(0).
		initList();
		explanation = PreferenceUtil.getInstance(this).getString(
				"MobileRecharging.RechargeInfo", "");
		num.setOnClickListener(this);
		iv_contacts.setOnClickListener(this);
		// The field is prefilled before the watcher is attached, so this text never passes through
		// afterTextChanged and the button keeps its starting state with the flag at true.
		input1.setText(PridaliaAppData.getInstance(this).getMobileNo());
		input1.addTextChangedListener(new TextWatcher() {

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
				// Spaces are ignored here, so "138 1234 5678" counts as 11 and enables the button,
				// while checkparams counts the raw length including spaces.
				if (s.toString().replace(" ", "").length() == 11) {
					isPhoneNumEntered = true;
				} else {
					isPhoneNumEntered = false;
				}
				changeButtonState();
			}
		});

		line2.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		// An empty preference value hides the whole explanation block rather than showing empty
		// text.
		if (explanation.length() > 0) {
			tv_explanation.setText(explanation);
		} else {
			explanation_layout.setVisibility(View.GONE);
		}
		money = list.get(0);
		num.setText(money);
	}
	public void changeButtonState() {
		if (isPhoneNumEntered ) {
			bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			bt_next.setClickable(true);
		} else {
			bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			bt_next.setClickable(false);
		}
	}
	private void initList() {
		list = new ArrayList<String>();
		list.add(new String("￥50.00"));
		list.add(new String("￥100.00"));
		list.add(new String("￥300.00"));
	}

	/**
	 * Returns true only for a raw 11-character number that does not start with 0; each failing
	 * case shows its own toast and returns false.
	 */
	public boolean checkparams() {
		boolean result = false;
		phonenum = input1.getText().toString();
		// 11位手机号码校验
		if (phonenum != null && phonenum.length() == 11) {
			// 不合法的手机号'
			if (phonenum.substring(0, 1).equals("0")) {
				LOG.showToast(this, getResources().getString(R.string.not_a_phone_number));
			} else {
				// 充值账户选择的充值金额校验
				if (money == null) {
					LOG.showToast(this, getResources().getString(R.string.please_select_recharge_amount));
				} else {
					result = true;
				}
			}
		} else {
			LOG.showToast(this, getResources().getString(R.string.please_enter_the_11_phone_numbers));
		}
		return result;
	}

	/**
	 * Handles the popup's two buttons: tv_left closes it unchanged, and tv_right copies the entry
	 * at the wheel's current index from list into both the visible label and money.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_left:
				// 关闭自定义对话框
				dialog.dismiss();
				break;
			case R.id.tv_right:
				// 显示所选择的内容
				num.setText(list.get(dialog.getCurrentValue(R.id.wheelview)));
				// The fixed entries such as ￥300.00 contain no 元, so the replace leaves them as
				// they are and money keeps the ￥ label.
				money = list.get(dialog.getCurrentValue(R.id.wheelview)).replace(
						"元", "");
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			if (checkparams()) {
				Intent intent = new Intent(this, CreateOrder.class);
				// Order.PHONE_RECHARGE is filled in place with the number, the amount label and an
				// empty remark before it is put into the intent.
				orderinfo = Order.PHONE_RECHARGE;
				orderinfo.setOrderDesc(phonenum);
				orderinfo.setOrderAmt(money);
				orderinfo.setOrderRemark("");
				intent.putExtra("orderinfo", orderinfo);
	              startActivityForResult(intent, 8888);
			}
			break;
		case R.id.iv_contacts:
			// 调用通讯录选取联系人电话号码
			Intent phoneBook = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Request code 0; onActivityResult does not look at the request code, so any RESULT_OK
			// reply that carries an Intent is passed to setAccount.
			startActivityForResult(phoneBook, 0);
			break;
		// Tapping the row or the amount label opens the same popup over the same list; the row
		// uses TOP gravity and the label uses BOTTOM gravity.
		case R.id.line2:
			// 实例化SelectItemPopupWindow
			dialog = new SelectItemPopupWindow(MobileRecharge.this, itemsOnClick, list);
			// 显示窗口
			dialog.showAtLocation((View) MobileRecharge.this.findViewById(R.id.bt_next), Gravity.TOP | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;

		case R.id.num:
			// 实例化SelectItemPopupWindow
			dialog = new SelectItemPopupWindow(MobileRecharge.this, itemsOnClick, list);
			// 显示窗口
			dialog.showAtLocation((View) MobileRecharge.this.findViewById(R.id.bt_next), Gravity.BOTTOM | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 响应startActivityForResult(phoneBook, 0);的返回值
		if (Activity.RESULT_OK == resultCode && data != null) {
			setAccount(data);
		}
	}
	
	/**
	 * @category 设置电话号码信息
	 * @param data
	 */
	private void setAccount(Intent data) {
		// Several numbers open a single-choice dialog and return early, so the field is filled
		// only when an item is chosen. One number is used directly, and none clears the field.
		if (data != null) {
			ArrayList<String> tPhone = ContactHelper.getContactPhoneNo(
					data.getData(), this);
			if (tPhone.size() > 1) {
				mPhoneString = new String[tPhone.size()];
				for (int i = 0; i < tPhone.size(); i++) {
					mPhoneString[i] = tPhone.get(i);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("请选择电话号码").setSingleChoiceItems(
						mPhoneString, 0,
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialoginterface, int i) {
								phoneNumber = mPhoneString[i];
								dialoginterface.dismiss();
								// "+86 139-1234-5678" becomes "13912345678" here, which then
								// passes the 11-character checks.
								input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
							}

						}).show();
				return;
			} else if (tPhone.size() == 1) {
				phoneNumber = tPhone.get(0);
			} else {
				phoneNumber = "";
			}
			// Guards against a null entry from the contact list so the replace chain below cannot
			// throw.
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			// 设置电话号码
			input1.setText(phoneNumber.replace("+86", "").replace(" ", "").replace("-", ""));
		}
	}
}
