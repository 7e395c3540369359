package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.activity.PridaliaAppData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screen helpers for the account, settings and address tests. */
public abstract class AccountTestCase extends AppTestCase {

	/** Waits until the screen starts another one, checks which, and opens it with that Intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Picks a row in the place picker dialog that is open now. */
	protected static void pick(int position) {
		ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits for a toast and returns its text. */
	protected static String toast() {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in on the Login screen; returns once the session is held and the screen has closed. */
	protected static void login(String phone, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.login_user_et, phone);
		type(login, R.id.login_pwd_et, password);
		click(login, R.id.bt_login);
		waitFor(() -> PridaliaAppData.getInstance(login).isLogin() && login.isFinishing());
		ShadowToast.reset();
	}
}
