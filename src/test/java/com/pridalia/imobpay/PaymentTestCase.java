package com.pridalia.imobpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.protol.android.SimulatedReader;
import com.pridalia.backend.BackendServer;
import com.pridalia.backend.PaymentState;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.OrderSignature;
import com.pridalia.imobpay.convenience.PaymentSuccessful;
import com.pridalia.imobpay.convenience.SignRequisitions;
import com.pridalia.imobpay.convenience.Swiper;
import com.pridalia.imobpay.dialog.BluetoothDialog;
import com.pridalia.imobpay.dialog.CardpwdInputDialog;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.receivables.FaceOfReceivablesActivity;
import com.pridalia.imobpay.receivables.PaymentInstructions_new;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.view.FingerPaintView;
import com.pridalia.qtjni.PridaLiaEncode;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Card-payment helpers: the stand-in card and reader, a logged-in merchant, walking the screens a payment opens. */
public abstract class PaymentTestCase extends AppTestCase {
	public static final String PAN = "6222021234567890123";
	public static final String PIN = "123456";

	protected PaymentState payments;

	@Before
	public void resetReader() {
		payments = cardAtBank(server);
	}

	/** Resets the reader and gives the server's bank the stand-in card (tests of any area that pay by card). */
	public static PaymentState cardAtBank(BackendServer server) {
		SimulatedReader.reset();
		SimulatedReader.set("delay", "20");
		PaymentState bank = server.state().part(PaymentState.class);
		bank.addCard(PAN, PIN, 500000, "张三");
		return bank;
	}

	@After
	public void releaseReader() {
		SimulatedReader.reset();
	}

	/** The reader the app last found, as the swipe screens store it. */
	public static void useReader(String kind, int deviceType) {
		SimulatedReader.setReader(kind);
		PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).saveInt("devicetype_elvotro", deviceType);
	}

	/** Registers and logs in the way the login screen does, leaving the session in PridaliaAppData. */
	protected String login(String phone) throws Exception {
		return login(phone, false);
	}

	/** As login(phone); an authenticated user is one whose real-name authentication the operator passed first. */
	protected String login(String phone, boolean authenticated) throws Exception {
		register(phone, "pass1234");
		if (authenticated) {
			authenticate(phone);
		}
		PridaLiaResult r = post("UserLogin.Req", new Param("mobileNo", phone),
				new Param("password", PridaLiaEncode.encryptUserPwd("pass1234", phone, false)));
		PridaliaAppData data = PridaliaAppData.getInstance(RuntimeEnvironment.getApplication());
		data.setToken(r.getToken());
		data.setMobileNo(phone);
		data.setPhone(phone);
		data.setRealName("");
		data.setCustomerId(r.getCustomerId());
		data.setAuthenFlag(r.getAuthenFlag());
		data.setLogin(true);
		return r.getCustomerId();
	}

	/** Waits for the screen the activity starts and opens it with that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void returnTo(Activity parent, Activity child) {
		assertEquals(true, child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), type);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Waits for a dialog's list to hold rows and clicks one. */
	protected static void pickRow(Dialog dialog, int row) {
		ListView lv = find(dialog.getWindow().getDecorView(), ListView.class);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	protected static Dialog latestDialog(Class<? extends Dialog> type) {
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The balance item of the menu opens the swipe screen this way. */
	protected static Swiper balanceInquiry() {
		return Robolectric.buildActivity(Swiper.class,
				new Intent(RuntimeEnvironment.getApplication(), Swiper.class).putExtra("ActionType", "balance")).setup().get();
	}

	/** Picks the reader the Bluetooth search found. */
	protected static String pickFoundReader() {
		Dialog list = latestDialog(BluetoothDialog.class);
		pickRow(list, 0);
		return ((TextView) find(list.getWindow().getDecorView(), ListView.class).getAdapter()
				.getView(0, null, null).findViewById(R.id.tv_device_name)).getText().toString();
	}

	/** Waits for a list dialog (not a progress dialog, not the previous one) to show. */
	protected static Dialog picker(Dialog previous) {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d != previous && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Types the card PIN into the phone's PIN dialog that the swipe opens. */
	public static void typePin(String pin) {
		Dialog d = latestDialog(CardpwdInputDialog.class);
		((EditText) d.findViewById(R.id.et_cardpwd)).setText(pin);
		d.findViewById(R.id.bt_ok).performClick();
	}

	/** Draws a stroke on the signature screen and confirms it. */
	protected static void sign(OrderSignature screen) {
		FingerPaintView pad = screen.findViewById(R.id.fingerpaint);
		View canvas = pad.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 30, 0));
		((ViewGroup) pad.getChildAt(1)).getChildAt(1).performClick();
	}

	/** On an order the payer signs for: sign, let the payment go through, confirm the slip; returns the success screen. */
	public static PaymentSuccessful signAndFinish(Swiper swiper) {
		OrderSignature signature = next(swiper, OrderSignature.class);
		sign(signature);
		returnTo(swiper, signature);
		SignRequisitions slip = next(swiper, SignRequisitions.class);
		slip.findViewById(R.id.bt_confirm).performClick();
		return next(slip, PaymentSuccessful.class);
	}

	/** Opens 当面收款 from the home grid (a logged-in, authenticated user) and types the amount on its keys. */
	public static FaceOfReceivablesActivity typeAmount(int... keys) {
		FaceOfReceivablesActivity screen = Robolectric.buildActivity(FaceOfReceivablesActivity.class,
				homeCell("当面收款", FaceOfReceivablesActivity.class)).setup().get();
		int[] ids = { R.id.anjian_0, R.id.anjian_1, R.id.anjian_2, R.id.anjian_3, R.id.anjian_4, R.id.anjian_5,
				R.id.anjian_6, R.id.anjian_7, R.id.anjian_8, R.id.anjian_9 };
		for (int k : keys) {
			screen.findViewById(ids[k]).performClick();
		}
		return screen;
	}

	/** Opens the description screen from the amount screen and picks a merchant type and item. */
	public static PaymentInstructions_new describe(FaceOfReceivablesActivity amount) {
		amount.findViewById(R.id.bt_next).performClick();
		PaymentInstructions_new screen = next(amount, PaymentInstructions_new.class);
		pickRow(picker(null), 0);
		pickRow(picker(ShadowDialog.getLatestDialog()), 0);
		return screen;
	}

	/**
	 * Pays the order that CreateOrder shows by card, as the app goes on: confirm, swipe the stand-in card on a
	 * phone-jack reader, type the PIN, sign when the order asks for it; returns the success screen.
	 */
	public static PaymentSuccessful payByCard(CreateOrder order) {
		useReader("f2f", 8193);
		SimulatedReader.setCard(PAN, "3012", null, null);
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		// screens started before (guides the test did not follow) are passed over
		while (shadowOf(order).getNextStartedActivity() != null) {
		}
		order.findViewById(R.id.bt_next).performClick();
		Swiper swiper = next(order, Swiper.class);
		typePin(PIN);
		if (((OrderInfo) order.getIntent().getSerializableExtra("orderinfo")).isNeedSign()) {
			return signAndFinish(swiper);
		}
		return next(swiper, PaymentSuccessful.class);
	}
}
