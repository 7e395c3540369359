package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.ConvenienceState;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.activity.WelcomeActivity;
import com.pridalia.imobpay.convenience.lottery.Lottery_Scene_Pay;
import com.pridalia.imobpay.usercenter.Login;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the convenience tests share: log in, pick from the list dialogs, pay an order from the account. */
public abstract class ConvenienceTestCase extends AppTestCase {
	protected static final String PASSWORD = "pass1234";
	protected String customerId;

	/** Registers the user and logs in through the login screen. */
	protected void login(String phone) throws Exception {
		register(phone, PASSWORD);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user_et, phone);
		type(login, R.id.login_pwd_et, PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		PridaliaAppData data = PridaliaAppData.getInstance(login);
		waitFor(() -> data.isLogin() && login.isFinishing());
		customerId = data.getCustomerId();
	}

	/** Starts the app from its welcome screen, which keeps the page addresses that GetUserInstruction hands out. */
	protected static void startApp() {
		runUntilStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	protected ConvenienceState conv() {
		return server.state().part(ConvenienceState.class);
	}

	protected Ledger ledger() {
		return server.state().part(Ledger.class);
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen that {@code from} started last, with the intent it used. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Whether the screen last started is {@code screen}. */
	protected static boolean started(Activity from, Class<? extends Activity> screen) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		return i != null && i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName());
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String loadedUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** Taps the row of the list dialog shown last; returns the row's text. */
	protected static String pick(int position) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = listIn(d.getWindow().getDecorView());
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		return ((TextView) row).getText().toString();
	}

	protected static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** Confirms the order shown by CreateOrder and pays it from the account with the SMS code; returns the paid order. */
	protected Ledger.Order payFromAccount(CreateOrder order) {
		waitFor(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		click(order, R.id.bt_next);
		Lottery_Scene_Pay pay = next(order, Lottery_Scene_Pay.class);
		ShadowToast.reset();
		click(pay, R.id.tv_prompt);
		String sent = pay.getString(R.string.sms_has_been_issued_please_note_that_check);
		waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		String phone = PridaliaAppData.getInstance(pay).getMobileNo();
		type(pay, R.id.password_et, PASSWORD);
		type(pay, R.id.verification_code_et, server.state().code(phone, "JFPalCash").code);
		click(pay, R.id.bt_next);
		waitFor(() -> started(pay, PaymentSuccessful.class));
		Intent done = shadowOf(pay).getNextStartedActivity();
		List<Ledger.Order> orders = ledger().orders(customerId);
		Ledger.Order paid = orders.get(orders.size() - 1);
		assertEquals(true, paid.paid);
		assertEquals("支付成功，金额" + String.format("%.2f", paid.realAmt / 100.0) + "元",
				done.getStringExtra("convenicepaysucced"));
		return paid;
	}
}
