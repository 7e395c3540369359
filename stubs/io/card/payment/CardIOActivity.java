/*
 * A stand-in for the camera card scanner (a device SDK that cannot be had here): instead of
 * reading the card through the camera it shows a plain screen where the card number is typed.
 * The number is checked (digits only, 13-19 long, Luhn check digit); "done" answers the caller
 * with the number as a CreditCard under EXTRA_SCAN_RESULT and, when EXTRA_RETURN_CARD_IMAGE is
 * set, an image of the card drawn from that number (JPEG bytes under EXTRA_CAPTURED_CARD_IMAGE,
 * read back with getCapturedCardImage). Cancelling answers RESULT_CANCELED with no extras.
 * Colours come from io.card.payment.Style.
 */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

public class CardIOActivity extends Activity {

	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
	public static final String EXTRA_CAPTURED_CARD_IMAGE = "io.card.payment.capturedCardImage";
	public static final String EXTRA_RETURN_CARD_IMAGE = "io.card.payment.returnCardImage";
	/**
	 * This stub never reads this extra or the five declared after it, so no expiry, CVV or postal
	 * code is asked for, and the confirmation, logo and manual-entry settings change nothing;
	 * card.io honours each of these extras.
	 */
	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
	public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
	public static final String EXTRA_SUPPRESS_CONFIRMATION = "io.card.payment.suppressConfirmation";
	public static final String EXTRA_HIDE_CARDIO_LOGO = "io.card.payment.hideLogo";
	public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";

	/** 识别成功的结果码：调用方把 RESULT_OK 和 90 留给相机、刷卡，扫描结果用另外的码 */
	private static final int RESULT_CARD_INFO = Activity.RESULT_FIRST_USER + 1;

	private EditText et_number;
	private TextView tv_error;

	/**
	 * 取出扫描时得到的卡片图片，没有时返回 null
	 */
	public static Bitmap getCapturedCardImage(Intent data) {
		if (data == null) {
			return null;
		}
		byte[] jpeg = data.getByteArrayExtra(EXTRA_CAPTURED_CARD_IMAGE);
		if (jpeg == null || jpeg.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Style.backgroundColor);
		root.setPadding(pad, pad, pad, pad);

		TextView label = new TextView(this);
		label.setText("卡号");
		label.setTextColor(Style.labelTextColor);
		root.addView(label);

		et_number = new EditText(this);
		et_number.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_number.setHint("请输入银行卡号");
		et_number.setTextColor(Style.editTextColor);
		et_number.setHintTextColor(Style.hintTextColor);
		et_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				et_number.setTextColor(Style.editTextColor);
				tv_error.setVisibility(View.GONE);
			}
		});
		root.addView(et_number, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		tv_error = new TextView(this);
		tv_error.setText("卡号不正确，请核对后重新输入");
		tv_error.setTextColor(Style.editErrorColor);
		tv_error.setVisibility(View.GONE);
		root.addView(tv_error);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		Button bt_cancel = new Button(this);
		bt_cancel.setText("取消");
		Button bt_done = new Button(this);
		bt_done.setText("完成");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(bt_cancel, lp);
		buttons.addView(bt_done, new LinearLayout.LayoutParams(lp));
		root.addView(buttons, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		setContentView(root);
	}

	/** 校验卡号，通过后把结果交回调用方 */
	private void done() {
		String number = et_number.getText().toString().replace(" ", "");
		if (!isValidCardNumber(number)) {
			et_number.setTextColor(Style.editErrorColor);
			tv_error.setVisibility(View.VISIBLE);
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_SCAN_RESULT, new CreditCard(number));
		if (getIntent().getBooleanExtra(EXTRA_RETURN_CARD_IMAGE, false)) {
			data.putExtra(EXTRA_RETURN_CARD_IMAGE, true);
			data.putExtra(EXTRA_CAPTURED_CARD_IMAGE, drawCardImage(number));
		}
		// card.io exposes RESULT_CARD_INFO as a public constant of this class, but here it is
		// private, so a caller cannot refer to it by name.
		setResult(RESULT_CARD_INFO, data);
		finish();
	}

	/** 13-19 位数字，且末位校验码符合 Luhn 算法 */
	static boolean isValidCardNumber(String number) {
		if (number.length() < 13 || number.length() > 19) {
			return false;
		}
		int sum = 0;
		boolean doubleIt = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			char c = number.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			int d = c - '0';
			if (doubleIt) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubleIt = !doubleIt;
		}
		return sum % 10 == 0;
	}

	/** 按卡号画一张卡面（标准卡片比例 85.6 x 54），返回 JPEG 数据 */
	private byte[] drawCardImage(String number) {
		int w = 428, h = 270;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Style.backgroundColor);
		Paint card = new Paint(Paint.ANTI_ALIAS_FLAG);
		card.setColor(Style.editTextColor);
		canvas.drawRoundRect(new RectF(8, 8, w - 8, h - 8), 18, 18, card);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Style.hintTextColor);
		text.setTextSize(26);
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(number.charAt(i));
		}
		canvas.drawText(grouped.toString(), 30, h * 0.62f, text);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
