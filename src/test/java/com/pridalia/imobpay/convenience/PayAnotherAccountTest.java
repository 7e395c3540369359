/*
 * Covers paying another user, both by instant card payment and from the mobile account, and
 * refusing the payer's own number as payee. fillAndConfirm holds the steps the two payment screens
 * share. It enters the payee, amount and first reason, then confirms the created order. The card
 * test then swipes, enters the PIN and signs. The account test pays with the password and an SMS
 * code. Each payment test checks both users' balances in the Ledger afterwards.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.protol.android.SimulatedReader;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.usercenter.WithdrawEnterPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayAnotherAccountTest extends PaymentTestCase {
	/**
	 * Registered in the payment tests so the screens can look up the payee's name.
	 */
	private static final String PAYEE = "13800138301";

	/** Fills payee, amount and the first reason of the reason wheel, then confirms the order the next screen creates. */
	private CreateOrder fillAndConfirm(Activity screen, String amount) {
		TextView name = screen.findViewById(R.id.username);
		((EditText) screen.findViewById(R.id.et_mobile)).setText(PAYEE);
		// The name field fills only after the payee number is looked up; going on earlier would
		// leave the payee unresolved.
		waitFor(() -> name.getText().length() > 0);
		((EditText) screen.findViewById(R.id.money)).setText(amount);
		screen.findViewById(R.id.tv_reason).performClick();
		// Confirms the reason popup without turning it, which leaves its first entry, 货款.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_right).performClick();
		assertEquals("货款", ((TextView) screen.findViewById(R.id.tv_reason)).getText().toString());
		screen.findViewById(R.id.bt_next).performClick();
		CreateOrder order = next(screen, CreateOrder.class);
		// The order layout must be shown before its confirm button is pressed.
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		order.findViewById(R.id.bt_next).performClick();
		return order;
	}

	@Test
	public void anInstantPaymentByCardReachesThePayee() throws Exception {
		register(PAYEE, "pass1234");
		String payer = login("13800138300");
		useReader("f2f", 8193);
		// The card must be in the reader before Swiper opens.
		SimulatedReader.setCard(PAN, "3012", null, null);
		ImPayActivity screen = Robolectric.buildActivity(ImPayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImPayActivity.class).putExtra("ImPayType", "imlittle"))
				.setup().get();
		Swiper swiper = next(fillAndConfirm(screen, "50"), Swiper.class);
		typePin(PIN);
		signAndFinish(swiper);

		Ledger ledger = server.state().part(Ledger.class);
		String payee = server.state().user(PAYEE).customerId;
		// 50 yuan arrives as 5000 fen, and the chosen reason becomes the payee's trade name.
		assertEquals(5000, ledger.balance(payee));
		assertEquals("货款", ledger.trades(payee, "IN").get(0).transName);
		assertEquals(5000, ledger.trades(payer, "OUT").get(0).amount);
		// The payer's account balance stays 0 because the money came from the card.
		assertEquals(0, ledger.balance(payer));
	}

	@Test
	public void aMobileAccountPaymentMovesTheBalance() throws Exception {
		register(PAYEE, "pass1234");
		String payer = login("13800138302", true);
		Ledger ledger = server.state().part(Ledger.class);
		// 10000 fen is what the screen shows as ￥100.00 below.
		ledger.credit(payer, 10000);
		MobileAccountPay screen = Robolectric.buildActivity(MobileAccountPay.class,
				homeCell("手机账户支付", MobileAccountPay.class)).setup().get();
		TextView available = screen.findViewById(R.id.availableAmt_tv);
		waitFor(() -> "￥100.00".equals(available.getText().toString()));
		WithdrawEnterPassword pay = next(fillAndConfirm(screen, "25"), WithdrawEnterPassword.class);
		pay.findViewById(R.id.tv_prompt).performClick();
		// This screen requests its SMS code under the JFPalAcctPay type, not JFPalCash.
		waitFor(() -> server.state().code("13800138302", "JFPalAcctPay") != null);
		((EditText) pay.findViewById(R.id.verification_code_et))
				.setText(server.state().code("13800138302", "JFPalAcctPay").code);
		((EditText) pay.findViewById(R.id.password_et)).setText("pass1234");
		pay.findViewById(R.id.bt_next).performClick();
		next(pay, PaymentSuccessful.class);

		// 10000 - 2500 leaves 7500 for the payer; the payee gains the 2500.
		assertEquals(7500, ledger.balance(payer));
		assertEquals(2500, ledger.balance(server.state().user(PAYEE).customerId));
	}

	@Test
	public void theOwnNumberTypedInGroupsIsRefusedAsPayee() throws Exception {
		String payer = login("13800138302", true);
		server.state().part(Ledger.class).credit(payer, 10000);
		MobileAccountPay screen = Robolectric.buildActivity(MobileAccountPay.class,
				homeCell("手机账户支付", MobileAccountPay.class)).setup().get();
		TextView available = screen.findViewById(R.id.availableAmt_tv);
		waitFor(() -> "￥100.00".equals(available.getText().toString()));
		((EditText) screen.findViewById(R.id.et_mobile)).setText("138 0013 8302");
		assertEquals("收款账户不能为本账户!", ShadowToast.getTextOfLatestToast());
	}
}
