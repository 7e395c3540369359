/*
 * Robolectric tests of registration started from the login screen: phone number and agreement, a
 * confirmation dialog, the SMS code taken from the server state, the password typed twice and the
 * success screen. After each flow the tests check the server: the stored password encoding,
 * whether the UserRegister code was consumed and whether a user exists.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.qtjni.PridaLiaEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestCase {

	private static final String PHONE = "13912345678";

	/** Login → register link → phone screen with the number typed and the agreement ticked as given. */
	private RegisterEnterPhoneNumber phoneScreen(String phone, boolean agree) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.login_tv_reg);
		RegisterEnterPhoneNumber screen = next(login, RegisterEnterPhoneNumber.class);
		type(screen, R.id.reg_et_phone, phone);
		if (agree) {
			click(screen, R.id.reg_iv_agree);
		}
		return screen;
	}

	@Test
	public void aNewUserRegistersWithTheServersCodeAndThenLogsIn() {
		RegisterEnterPhoneNumber phone = phoneScreen(PHONE, true);
		click(phone, R.id.tv_agreement);
		RegisterAgreement agreement = next(phone, RegisterAgreement.class);
		assertTrue(((TextView) agreement.findViewById(R.id.tv_content)).getText().toString().startsWith("欢迎您注册成为iMobPay用户"));

		click(phone, R.id.bt_next);
		// The confirmation dialog repeats the typed number before any code is requested.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(PHONE, ((TextView) confirm.findViewById(R.id.dialogmsg2)).getText().toString());
		confirm.findViewById(R.id.dialogok).performClick();
		RegisterEnterMobileMac codeScreen = next(phone, RegisterEnterMobileMac.class);

		// The code is read from the server state under the same UserRegister purpose the screen
		// requested it with.
		type(codeScreen, R.id.verificationCode_et, server.state().code(PHONE, "UserRegister").code);
		click(codeScreen, R.id.bt_next);
		SetPassword password = next(codeScreen, SetPassword.class);
		type(password, R.id.reg_et_pwd1, "secret77");
		type(password, R.id.reg_et_pwd2, "secret77");
		click(password, R.id.bt_next);
		RegisterSuccess success = next(password, RegisterSuccess.class);
		click(success, R.id.bt_next);
		// Leaving the success screen sets result code 8886, which the test expects as is.
		assertEquals(8886, shadowOf(success).getResultCode());

		// The server stores the password in the form PridaLiaEncode derives from the password and
		// the phone, so client and server must produce the same encoding.
		assertEquals(PridaLiaEncode.encryptUserPwd("secret77", PHONE, false), server.state().user(PHONE).password);
		// A register code is removed once it has been used.
		assertNull(server.state().code(PHONE, "UserRegister"));
		login(PHONE, "secret77");
		// Logging in with the new password leaves the server's customer id in the app data.
		assertEquals(server.state().user(PHONE).customerId, PridaliaAppData.getInstance(success).getCustomerId());
	}

	@Test
	public void aShortNumberOrNoAgreementAsksForNoCode() {
		// Ten digits, one short of eleven, are rejected with a toast before any dialog appears.
		RegisterEnterPhoneNumber shortPhone = phoneScreen("1391234567", true);
		click(shortPhone, R.id.bt_next);
		assertEquals(shortPhone.getString(R.string.please_enter_the_11_phone_numbers), ShadowToast.getTextOfLatestToast());

		RegisterEnterPhoneNumber notAgreed = phoneScreen(PHONE, false);
		click(notAgreed, R.id.bt_next);
		assertEquals(notAgreed.getString(R.string.please_confirm_consent_service_agreement), ShadowToast.getTextOfLatestToast());
		// Neither case showed a confirmation dialog, and the server holds no code for either
		// number.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(server.state().code(PHONE, "UserRegister"));
		assertNull(server.state().code("1391234567", "UserRegister"));
	}

	@Test
	public void twoPasswordsThatDifferRegisterNobody() {
		// The code is issued directly on the server and the code screen is started with the phone
		// extra, which skips the phone screen.
		String code = server.state().newCode(PHONE, "UserRegister", "").code;
		RegisterEnterMobileMac codeScreen = Robolectric.buildActivity(RegisterEnterMobileMac.class,
				new android.content.Intent().putExtra("phone", PHONE)).setup().get();
		type(codeScreen, R.id.verificationCode_et, "12");
		click(codeScreen, R.id.bt_next);
		// A wrong code only raises a toast; no activity is started.
		assertEquals(codeScreen.getString(R.string.please_enter_the_correct_verification_code), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(codeScreen).getNextStartedActivity());

		type(codeScreen, R.id.verificationCode_et, code);
		click(codeScreen, R.id.bt_next);
		SetPassword password = next(codeScreen, SetPassword.class);
		type(password, R.id.reg_et_pwd1, "secret77");
		type(password, R.id.reg_et_pwd2, "secret78");
		click(password, R.id.bt_next);
		// Mismatched passwords are caught on the client: no user is created and the register code
		// stays unconsumed, still equal to the one issued.
		assertEquals(password.getString(R.string.you_enter_the_password_twice_inconsistent), ShadowToast.getTextOfLatestToast());
		assertNull(server.state().user(PHONE));
		assertEquals(code, server.state().code(PHONE, "UserRegister").code);
	}
}
