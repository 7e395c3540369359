/*
 * Tests of merchant authentication. The first test walks from Authenticate's merchant entry
 * through the agreement, the signature pad, MerchantInfoAdd and four photo uploads to
 * AuthenticateSuccess. It then checks the user record in server state and the masked values on
 * MerchantInfoView. The second test checks that a name the screen refuses leaves the user
 * untouched on the server.
 */
package com.pridalia.imobpay.authentication;

import static com.pridalia.imobpay.authentication.RealNameAuthenticationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.IdentityState;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.tools.StringUnit;

import java.awt.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MerchantAuthenticationTest extends IdentityTestCase {

	@Test
	public void merchantInfoAndFourPhotosBringTheMerchantUnderReview() throws Exception {
		User u = login("13900000011");
		Authenticate start = open(Authenticate.class, new Intent(RuntimeEnvironment.getApplication(), Authenticate.class));
		click(start, R.id.ll_shanghu);
		AuthenticateAgreement agreement = next(start, AuthenticateAgreement.class);
		click(agreement, R.id.bt_next);
		AuthenticateSignature signature = next(agreement, AuthenticateSignature.class);
		sign(signature);
		// sign presses the pad's confirm button, after which the signature screen opens
		// MerchantInfoAdd.
		MerchantInfoAdd info = next(signature, MerchantInfoAdd.class);

		type(info, R.id.legal_et, "李四");
		type(info, R.id.iDNumber_et, "440305198807150517");
		type(info, R.id.merchantName_et, "深圳四海便利店");
		type(info, R.id.licenseNumber_et, "440301123456789");
		type(info, R.id.merchantAddress_et, "深圳市南山区科技园路88号");
		click(info, R.id.bt_next);
		MerchantCredentialsUpload photos = next(info, MerchantCredentialsUpload.class);
		// The legal person's name and the merchant name are already stored in the app's shared
		// data when the photo screen opens.
		assertEquals("李四", PridaliaAppData.getInstance(info).getRealName());
		assertEquals("深圳四海便利店", PridaliaAppData.getInstance(info).getCustomerName());
		int[] slots = { R.id.iv_idcard_a, R.id.iv_idcard_b, R.id.iv_touxiang, R.id.iv_zhizhao };
		for (int slot : slots) {
			// Each slot opens the popup and then the camera, and the same dark-gray 300x200 card
			// photo is written for all four.
			takePhoto(photos, slot, true, photo(300, 200, Color.DARK_GRAY));
		}
		click(photos, R.id.bt_next);
		next(photos, AuthenticateSuccess.class);

		// After submission the user is expected to be of type "01" with authenFlag 2, the value
		// RealNameAuthenticationTest also expects while data is under review.
		assertEquals("01", u.userType);
		assertEquals("深圳四海便利店", u.customerName);
		assertEquals("440301123456789", u.businessLicence);
		assertEquals(2, u.authenFlag);
		// All four picture types, "01" to "04", must be stored for this customer.
		for (String type : new String[] { "01", "02", "03", "04" }) {
			assertNotNull(server.state().part(IdentityState.class).picture(u.customerId, type));
		}

		MerchantInfoView view = open(MerchantInfoView.class, new Intent());
		waitFor(() -> view.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals(StringUnit.realNameJiaMi("李四"), text(view, R.id.tv_RealName));
		assertEquals(StringUnit.certPidJiaMi("440305198807150517"), text(view, R.id.tv_certPid));
		// The merchant name, address and licence number are masked with certPidJiaMi, the same
		// masking as the ID number.
		assertEquals(StringUnit.certPidJiaMi("深圳四海便利店"), text(view, R.id.tv_MerchantName));
		assertEquals(StringUnit.certPidJiaMi("深圳市南山区科技园路88号"), text(view, R.id.tv_MerchantAddr));
		assertEquals(StringUnit.certPidJiaMi("440301123456789"), text(view, R.id.tv_BusinessNumber));
		assertEquals("资料审核中", text(view, R.id.tv_result));
	}

	@Test
	public void aShortMerchantNameIsRefusedOnScreen() throws Exception {
		User u = login("13900000012");
		MerchantInfoAdd info = open(MerchantInfoAdd.class, new Intent());
		type(info, R.id.legal_et, "李四");
		type(info, R.id.iDNumber_et, "440305198807150517");
		// A two-character merchant name is refused, whereas the seven-character name in the first
		// test is accepted.
		type(info, R.id.merchantName_et, "四海");
		type(info, R.id.licenseNumber_et, "440301123456789");
		type(info, R.id.merchantAddress_et, "深圳市南山区科技园路88号");
		click(info, R.id.bt_next);
		assertEquals(info.getString(R.string.please_enter_merchantname), ShadowToast.getTextOfLatestToast());
		// Flag 0 and an empty customer name show that the refused submission changed nothing in
		// server state.
		assertEquals(0, u.authenFlag);
		assertEquals("", u.customerName);
	}
}
