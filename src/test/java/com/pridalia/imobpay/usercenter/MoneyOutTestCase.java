package com.pridalia.imobpay.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.activity.PridaliaAppData;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers for the money-out screens: log in through the login screen, follow started screens, pick list rows. */
@Config(shadows = MoneyOutTestCase.MeasuringPaint.class)
public abstract class MoneyOutTestCase extends AppTestCase {

	/**
	 * Robolectric's legacy graphics measure no text bounds (the card-number screens divide by a digit's width);
	 * this gives each character 0.6 of the text size, as a device font roughly does.
	 */
	@Implements(Paint.class)
	public static class MeasuringPaint extends ShadowPaint {
		@RealObject
		Paint real;

		@Implementation
		protected void getTextBounds(String text, int start, int end, Rect bounds) {
			bounds.set(0, -Math.round(real.getTextSize()), Math.round(real.getTextSize() * 0.6f * (end - start)), 0);
		}
	}

	/** Registers, gives the user a real name (as identity checking would) and logs in on the login screen. */
	protected BackendState.User login(String phone, String realName) throws Exception {
		register(phone, "pass1234");
		BackendState.User u = server.state().user(phone);
		u.realName = realName;
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("pass1234");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> PridaliaAppData.getInstance(login).isLogin());
		return u;
	}

	/** The intent of the next screen of that class that `from` started (guides and others in between are skipped). */
	protected static Intent started(Activity from, Class<? extends Activity> type) {
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Waits for `from` to start a screen of that class and opens it with the intent it was started with. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = started(from, type)) != null);
		return Robolectric.buildActivity(type, i[0]).setup().get();
	}

	/** Hands the finished child's result back to the screen that started it. */
	protected static void giveResult(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** Clicks the row of the list whose view shows the text. */
	protected static void pick(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first view of that class in the tree. */
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
