/*
 * Logs in through the Login screen against the test server. The tests cover a success whose
 * session the server knows, a wrong password that shows the server's message, and a short phone
 * number refused by input checking. open() only fills in the two fields, so each test chooses how
 * to submit.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.activity.PridaliaAppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

	/**
	 * Fills both fields without pressing login, so a test can submit or call checkInput directly.
	 */
	private Login open(String phone, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		return login;
	}

	@Test
	public void loginWithTheRegisteredPasswordOpensASession() throws Exception {
		register("13800138000", "pass1234");
		Login login = open("13800138000", "pass1234");
		login.findViewById(R.id.bt_login).performClick();
		PridaliaAppData data = PridaliaAppData.getInstance(login);
		// Success requires both the login flag and the screen closing.
		waitFor(() -> data.isLogin() && login.isFinishing());

		BackendState.User user = server.state().user("13800138000");
		assertEquals(user.customerId, data.getCustomerId());
		// The token the app holds must map, on the server, to the same customer.
		assertEquals(server.state().session(data.getToken()).customerId, user.customerId);
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() throws Exception {
		register("13800138001", "pass1234");
		Login login = open("13800138001", "wrong");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(PridaliaAppData.getInstance(login).isLogin());
	}

	@Test
	public void aShortPhoneNumberIsRefusedBeforeAnythingIsSent() {
		Login login = open("1380013", "pass1234");
		// checkInput is called directly and returns false for a 7-digit number, showing the
		// phone-number toast. The server's user list stays empty.
		assertFalse(login.checkInput());
		assertTrue(server.state().users().isEmpty());
		assertEquals(login.getString(R.string.please_enter_correct_phone_number), ShadowToast.getTextOfLatestToast());
	}
}
