/*
 * Shows the swiped card number and collects the card's expiry date. Input runs through
 * ExpiryFilter, and the Next button becomes clickable once the text reaches five characters. Each
 * edit also tries to parse the digits as a month and year into the month and year fields. Next
 * passes the card number, the raw expiry text and the bank card id on to the card-photo screen.
 */
package com.pridalia.imobpay.authentication.senior;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.BaseActivity;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.tools.ExpiryFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SeniorCredit2Step21 extends BaseActivity {
	TextView tv_cardno;
	EditText expiryEdit;
	String cardno = "";
	String bankcardid = "";// 传来的银行卡id(修改是有值)
	Param qtpayflag, pridaliaAccountNo;
	Button bt_next;
	/**
	 * True once the expiry text has at least five characters; changeButtonState reads it to enable
	 * or disable Next.
	 */
	private boolean fullLength = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.senior_credit_step21);
		initView();
	}

	public void initView() {
		setTitleLeftImage();
		cardno = getIntent().getStringExtra("CARDNO");
		bankcardid = getIntent().getStringExtra("BankcardId");
		setTitleName(getResources().getString(R.string.senior_creditcard));
		tv_cardno = (TextView) findViewById(R.id.tv_cardno);
		expiryEdit = (EditText) findViewById(R.id.expiryEdit);
		tv_cardno.setText(cardno);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(new View.OnClickListener() {

			// Sends the expiry exactly as typed, separators included, not the parsed month and
			// year.
			@Override
			public void onClick(View v) {
				// 进入拍照
				startActivityForResult(new Intent(SeniorCredit2Step21.this, SeniorCredit2Step3.class).putExtra("CARDNO", tv_cardno.getText().toString())
						.putExtra("CARDDATE", expiryEdit.getText().toString()).putExtra("BankcardId", bankcardid), 8888);

			}
		});
		// Phone input type brings up a digit-oriented keypad; the filter below then shapes what is
		// accepted.
		expiryEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		expiryEdit.setFilters(filters);
		expiryEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Make sure the date is valid
				String dateStr = s.toString();
				if (dateStr != null) {
					// Example: "12/25" gives digits "1225", which has length 4, so it is parsed as
					// MMyy and yields December 2025.
					Date expiry = getDateForString(dateStr);
					if (null != expiry) {
						month = expiry.getMonth() + 1;
						// Date.getYear returns the year minus 1900, so 2025 comes back as 125, is
						// below 1900 and becomes 2025 again; month 11 from getMonth becomes 12.
						year = expiry.getYear();
						// Date.getYear() counts from 1900
						if (year < 1900) {
							year += 1900;
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Cleared before every edit, so month and year stay 0 unless the new text parses
				// as a valid date.
				month = 0;
				year = 0;
				fullLength = false;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Five characters fits a form like "12/25"; four, such as "12/2", keeps Next gray
				// and unclickable.
				fullLength = s.length() >= 5;
				changeButtonState();
			}
		});
		// Sets the initial state for the empty field, so Next starts gray and unclickable.
		changeButtonState();

	}
	private int month;
	private int year;

	/**
	 * 格式化输入的是期数
	 */
	InputFilter[] filters = new InputFilter[] { new ExpiryFilter() };

	@Override
	public void initQtPatParams() {
		super.initQtPatParams();
		pridaliaApplication = new Param("application");
		qtpayflag = new Param("flag", "01");
		pridaliaAccountNo = new Param("accountNo");
	}

	/**
	 * Answers a string containing only the digits (if any) of the input String.
	 * 
	 */
	public static String getDigitsOnlyString(String numString) {
		// numString must not be null, since toCharArray would throw. Example: "12/25" returns
		// "1225", and text with no digits returns an empty string.
		StringBuilder digitsOnly = new StringBuilder();
		char thisChar;

		for (char element : numString.toCharArray()) {
			thisChar = element;
			if (Character.isDigit(thisChar)) {
				digitsOnly.append(thisChar);
			}
		}
		return digitsOnly.toString();
	}

	/**
	 * Parses the digits of the input string as a date. The length of the digits decides the format; null if none fits or parsing fails.
	 * 
	 */
	public static Date getDateForString(String dateString) {
		String sanitizedString = getDigitsOnlyString(dateString);
		SimpleDateFormat sdf = getDateFormatForLength(sanitizedString.length());
		Date dateVal = null;

		if (sdf != null) {
			try {
				// Strict parsing rejects "1325" (month 13) with a ParseException instead of
				// rolling it into January of the next year. The exception is swallowed, so the
				// method returns null.
				sdf.setLenient(false);
				dateVal = sdf.parse(sanitizedString);
			} catch (ParseException e) {
			}
		}

		return dateVal;
	}

	/**
	 * Returns the date format for the given number of digits, or null if there is no valid format for that length.
	 */
	public static SimpleDateFormat getDateFormatForLength(int len) {
		SimpleDateFormat dateFormat = null;

		// Only 4 digits (MMyy) and 6 digits (MMyyyy) have a format; a length such as 5 returns
		// null, and getDateForString then returns null as well.
		if (len == 4) {
			dateFormat = new SimpleDateFormat("MMyy");
		} else if (len == 6) {
			dateFormat = new SimpleDateFormat("MMyyyy");
		}

		return dateFormat;
	}

	public void changeButtonState() {
		// Besides the color swap, setClickable(false) is what stops taps while the expiry is
		// incomplete.
		if (fullLength) {
			this.bt_next.setBackgroundResource(R.drawable.bg_bt_blue);
			this.bt_next.setClickable(true);
		} else {
			this.bt_next.setBackgroundResource(R.drawable.bg_bt_gray);
			this.bt_next.setClickable(false);
		}
	}

}
