/*
 * Covers resetting a forgotten password from the login screen and changing it while logged in,
 * both with an SMS code that the test reads from server.state().code(). Each path is checked by
 * posting UserLogin.Req directly with the old password, and by logging in through the UI with the
 * new one. changeScreen registers, logs in and fills in the change form, so it can run only once
 * per test. ShadowToast.reset() comes before each toast() call that must see a new toast, because
 * toast() returns as soon as any toast is present.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.qtjni.PridaLiaEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountTestCase {

	private static final String PHONE = "13712345678";

	/** The respCode the server gives a login with this password. */
	private String loginCode(String password) throws Exception {
		// Posts the login request directly, with the password encrypted the same way as for a
		// login, so the server's answer can be read without using the Login screen.
		return post("UserLogin.Req", new Param("mobileNo", PHONE),
				new Param("password", PridaLiaEncode.encryptUserPwd(password, PHONE, false))).getRespCode();
	}

	/** Logged in, on the change screen the user centre's ChangePassword opens, old and new passwords typed. */
	private ResetPassword changeScreen(String old, String new1, String new2) throws Exception {
		register(PHONE, "oldpass1");
		login(PHONE, "oldpass1");
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// editloginlayout on ChangePassword opens ResetPassword.
		click(change, R.id.editloginlayout);
		ResetPassword reset = next(change, ResetPassword.class);
		type(reset, R.id.old_pwd, old);
		type(reset, R.id.new_pwd1, new1);
		type(reset, R.id.new_pwd2, new2);
		return reset;
	}

	@Test
	public void aLostPasswordIsResetWithTheCode() throws Exception {
		register(PHONE, "oldpass1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_tv_wjpwd);
		FindThePassword find = next(login, FindThePassword.class);
		type(find, R.id.et_phone, PHONE);
		type(find, R.id.et_name, "王小明");
		type(find, R.id.et_idcard, "110101199003071234");
		// tv_tishi requests the SMS code once the form checks pass.
		click(find, R.id.tv_tishi);
		assertEquals(find.getString(R.string.sms_has_been_issued_please_note_that_check), toast());

		// The code is read from the server under its purpose name for this flow.
		type(find, R.id.et_yanzhengma, server.state().code(PHONE, "RetrievePassword").code);
		click(find, R.id.bt_next);
		SetPassword set = next(find, SetPassword.class);
		// FindThePassword closes once SetPassword opens.
		assertTrue(find.isFinishing());
		type(set, R.id.reg_et_pwd1, "newpass2");
		type(set, R.id.reg_et_pwd2, "newpass2");
		ShadowToast.reset();
		click(set, R.id.bt_next);
		assertEquals(set.getString(R.string.password_has_been_set_successfully), toast());
		assertTrue(set.isFinishing());

		// The old password now gets 1001, while the new one logs in through the UI.
		assertEquals("1001", loginCode("oldpass1"));
		login(PHONE, "newpass2");
	}

	@Test
	public void aLoggedInUserChangesThePasswordAndTheOldOneStopsWorking() throws Exception {
		ResetPassword reset = changeScreen("oldpass1", "newpass2", "newpass2");
		String token = PridaliaAppData.getInstance(reset).getToken();
		click(reset, R.id.tv_tishi);
		assertEquals(reset.getString(R.string.sms_has_been_issued_please_note_that_check), toast());
		type(reset, R.id.et_verificationCode, server.state().code(PHONE, "UserUpdatePwd").code);
		click(reset, R.id.bt_next);
		// A successful change lands on the Login screen.
		next(reset, Login.class);

		assertFalse(PridaliaAppData.getInstance(reset).isLogin());
		// The app is logged out and the server has dropped the old token's session.
		assertNull(server.state().session(token));
		assertEquals("1001", loginCode("oldpass1"));
		login(PHONE, "newpass2");
	}

	@Test
	public void mistakesSendNothingAndAWrongOldPasswordChangesNothing() throws Exception {
		FindThePassword find = Robolectric.buildActivity(FindThePassword.class).setup().get();
		type(find, R.id.et_phone, PHONE);
		type(find, R.id.et_idcard, "110101199003071234");
		click(find, R.id.tv_tishi);
		// With the name empty, the name toast appears and no code is requested.
		assertEquals(find.getString(R.string.please_enter_correct_name), ShadowToast.getTextOfLatestToast());

		ResetPassword reset = changeScreen("oldpass1", "newpass2", "newpass3");
		click(reset, R.id.tv_tishi);
		assertEquals(reset.getString(R.string.you_enter_the_password_twice_inconsistent), ShadowToast.getTextOfLatestToast());
		// A mismatch of the new passwords stops the code request for either purpose.
		assertNull(server.state().code(PHONE, "RetrievePassword"));
		assertNull(server.state().code(PHONE, "UserUpdatePwd"));
		// The mismatch is checked again, with the difference now in the first field.
		type(reset, R.id.new_pwd2, "newpass2");
		type(reset, R.id.new_pwd1, "newpass4");
		ShadowToast.reset();
		click(reset, R.id.tv_tishi);
		assertEquals(reset.getString(R.string.you_enter_the_password_twice_inconsistent), ShadowToast.getTextOfLatestToast());
		assertNull(server.state().code(PHONE, "UserUpdatePwd"));
		type(reset, R.id.new_pwd1, "newpass2");

		// A wrong old password is not caught before the code is sent. The server refuses it only
		// at bt_next.
		type(reset, R.id.old_pwd, "notmine9");
		type(reset, R.id.new_pwd2, "newpass2");
		ShadowToast.reset(); // the toast to wait for is the server's answer, not the mismatch shown above
		click(reset, R.id.tv_tishi);
		assertEquals(reset.getString(R.string.sms_has_been_issued_please_note_that_check), toast());
		type(reset, R.id.et_verificationCode, server.state().code(PHONE, "UserUpdatePwd").code);
		ShadowToast.reset();
		click(reset, R.id.bt_next);
		assertEquals("原密码错误", toast());
		assertTrue(PridaliaAppData.getInstance(reset).isLogin());
		// The failed change left the session and the old password working.
		assertEquals("0000", loginCode("oldpass1"));
	}
}
