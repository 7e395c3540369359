package com.pridalia.imobpay.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.IdentityState;
import com.pridalia.imobpay.tools.StringUnit;

import java.awt.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests of personal real-name authentication. The first test goes through the agreement, the
 * signature pad, the name and ID screen and three photos, then checks the stored user and
 * pictures. It also checks what UserInfoView shows both before and after a passing review. The
 * second test opens the retry path after a refused review. The third test checks the screen's
 * input checks, the server's check-digit refusal and the photo screen's demand for all three
 * pictures. The static text helper reads a TextView's text and is imported by the other identity
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthenticationTest extends IdentityTestCase {

	static final String NAME = "张三丰";
	static final String PID = "11010519491231002X";

	@Test
	public void agreementInfoPhotosAndSignatureBringTheUserUnderReview() throws Exception {
		User u = login("13900000001");
		Authenticate start = open(Authenticate.class, new Intent(RuntimeEnvironment.getApplication(), Authenticate.class));
		// ll_geti chooses the personal path, whereas MerchantAuthenticationTest starts from
		// ll_shanghu.
		click(start, R.id.ll_geti);
		AuthenticateAgreement agreement = next(start, AuthenticateAgreement.class);
		click(agreement, R.id.bt_next);
		AuthenticateSignature signature = next(agreement, AuthenticateSignature.class);
		sign(signature);
		UserInfoAdd info = next(signature, UserInfoAdd.class);
		// The signature was already recorded by the time the info screen opened, through the
		// upload handler set up in IdentityTestCase.
		assertTrue(server.state().part(IdentityState.class).hasIdentitySignature(u.customerId));

		type(info, R.id.et_username, NAME);
		type(info, R.id.et_idcard, PID);
		click(info, R.id.bt_next);
		UserCredentialsUpload photos = next(info, UserCredentialsUpload.class);
		// Accepting the name and ID number moves the user to flag 1 before any photo is sent.
		assertEquals(1, u.authenFlag);
		// Each slot gets a photo of different colour and size, so the dimension check below can
		// tell them apart, for example 240x300 for the portrait.
		byte[][] shots = { photo(320, 200, Color.BLUE), photo(320, 200, Color.GRAY), photo(240, 300, Color.ORANGE) };
		int[] slots = { R.id.iv_idcard_a, R.id.iv_idcard_b, R.id.iv_touxiang };
		for (int i = 0; i < 3; i++) {
			takePhoto(photos, slots[i], true, shots[i]);
		}
		click(photos, R.id.bt_next);
		next(photos, AuthenticateSuccess.class);

		assertEquals(NAME, u.realName);
		assertEquals(PID, u.certPid);
		assertEquals(2, u.authenFlag);
		assertEquals("资料审核中", u.tagDesc);
		IdentityState id = server.state().part(IdentityState.class);
		for (int i = 0; i < 3; i++) {
			// For i from 0 to 2 the picture types are "01", "02" and "03", in the order of the
			// slots filled above.
			byte[] stored = id.picture(u.customerId, "0" + (i + 1));
			Bitmap b = BitmapFactory.decodeByteArray(stored, 0, stored.length);
			Bitmap sent = BitmapFactory.decodeByteArray(shots[i], 0, shots[i].length);
			// Only the dimensions are compared, so the first stored picture must decode to
			// 320x200, the same as the photo sent.
			assertEquals(sent.getWidth() + "x" + sent.getHeight(), b.getWidth() + "x" + b.getHeight());
		}

		UserInfoView view = open(UserInfoView.class, new Intent());
		waitFor(() -> view.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals(StringUnit.realNameJiaMi(NAME), text(view, R.id.tv_RealName));
		assertEquals(StringUnit.certPidJiaMi(PID), text(view, R.id.tv_certPid));
		assertEquals("资料审核中", text(view, R.id.tv_result));

		synchronized (server.state()) {
			// Passing the review is what turns tv_result to 已认证 and makes lin_senior visible on a
			// freshly opened view.
			id.review(u, true, "");
		}
		UserInfoView passed = open(UserInfoView.class, new Intent());
		waitFor(() -> passed.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("已认证", text(passed, R.id.tv_result));
		assertEquals(View.VISIBLE, passed.findViewById(R.id.lin_senior).getVisibility());
	}

	@Test
	public void aFailedAuditOffersARetryWithTheSentData() throws Exception {
		User u = login("13900000002");
		synchronized (server.state()) {
			u.realName = NAME;
			u.certPid = PID;
			IdentityState.setFlag(u, 2);
			server.state().part(IdentityState.class).review(u, false, "身份证照片模糊");
		}
		UserInfoView view = open(UserInfoView.class, new Intent());
		// The wait is on bt_next, the retry button, which becomes visible for a refused review.
		waitFor(() -> view.findViewById(R.id.bt_next).getVisibility() == View.VISIBLE);
		assertEquals("审核失败", text(view, R.id.tv_result));
		click(view, R.id.bt_next);
		UserInfoAdd retry = next(view, UserInfoAdd.class);
		// The retry screen is prefilled with the name and ID number sent earlier.
		assertEquals(NAME, text(retry, R.id.et_username));
		assertEquals(PID, text(retry, R.id.et_idcard));
		click(retry, R.id.bt_next);
		next(retry, UserCredentialsUpload.class);
		// Resubmitting sets the user back to flag 1.
		assertEquals(1, u.authenFlag);
	}

	@Test
	public void wrongInputShowsTheScreensMessageAndSendsNothing() throws Exception {
		User u = login("13900000003");
		UserInfoAdd info = open(UserInfoAdd.class, new Intent());
		type(info, R.id.et_idcard, PID);
		click(info, R.id.bt_next);
		assertEquals(info.getString(R.string.please_enter_correct_name), ShadowToast.getTextOfLatestToast());
		type(info, R.id.et_username, NAME);
		// Dropping the first character leaves 17 characters, which the screen rejects as an ID
		// number.
		type(info, R.id.et_idcard, PID.substring(1));
		click(info, R.id.bt_next);
		assertEquals(info.getString(R.string.please_enter_the_correct_id_number), ShadowToast.getTextOfLatestToast());
		assertEquals(0, u.authenFlag);
		assertEquals("", u.realName);

		// eighteen characters pass the screen, but the check digit is wrong: the server says so
		type(info, R.id.et_idcard, "110105194912310021");
		click(info, R.id.bt_next);
		// The server's refusal reaches the screen through a request, so its toast is awaited
		// instead of being read at once.
		waitFor(() -> "身份证号码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, u.authenFlag);

		// Setting flag 1 directly puts the user where the photo screen expects, without walking
		// through the earlier screens.
		synchronized (server.state()) {
			u.realName = NAME;
			u.certPid = PID;
			IdentityState.setFlag(u, 1);
		}
		UserCredentialsUpload photos = open(UserCredentialsUpload.class, new Intent());
		takePhoto(photos, R.id.iv_idcard_a, true, photo(320, 200, Color.BLUE));
		// The second ID-card slot, iv_idcard_b, is deliberately left empty.
		takePhoto(photos, R.id.iv_touxiang, true, photo(240, 300, Color.ORANGE));
		click(photos, R.id.bt_next);
		assertEquals(photos.getString(R.string.please_upload_all_pic), ShadowToast.getTextOfLatestToast());
		// The incomplete upload stores no picture, not even the one that was taken.
		assertNull(server.state().part(IdentityState.class).picture(u.customerId, "01"));
		assertEquals(1, u.authenFlag);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
