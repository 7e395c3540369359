/*
 * Drives the card-swipe payment screens end to end under Robolectric, against the simulated
 * backend and a simulated card reader. Each test picks a reader kind with useReader and loads a
 * card, and sometimes a fault, into SimulatedReader before any swipe screen starts. It then either
 * builds a receivables order through orderAndSwipe or opens another swipe-driven screen. Finally
 * it checks the server's ledger, the bank-side payment records, and which screen, dialog or toast
 * follows.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.protol.android.SimulatedReader;
import com.elvotro.protol.android.icdata.Field55Test;
import com.elvotro.protol.android.icdata.TlvData;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.PaymentState.CardPayment;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.dialog.ICSuccesDialog;
import com.pridalia.imobpay.dialog.SwiperDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwiperTest extends PaymentTestCase {
	/** A chip card's data: its AID (a UnionPay debit application), card sequence number and AIP. */
	static final String IC_DATA = "4F08A0000003330101015F34010182027C00";

	/**
	 * Set by orderAndSwipe and read afterwards by the tests to look up the logged-in user's
	 * customerId on the server.
	 */
	private String phone;

	/** Confirms a receivables order for the amount the way the description screen hands it on, and presses pay. */
	private Swiper orderAndSwipe(String yuan) throws Exception {
		phone = "13800138200";
		login(phone);
		// The OrderInfo held in Order.PAYMENT_BY_CREDIT2 is changed in place by the setters below,
		// so each call replaces whatever amount, description and remark an earlier call left on
		// it.
		OrderInfo info = Order.PAYMENT_BY_CREDIT2;
		info.setOrderAmt(yuan);
		info.setOrderDesc(phone);
		info.setOrderRemark("餐饮娱乐-餐厅");
		CreateOrder order = Robolectric.buildActivity(CreateOrder.class,
				new Intent(RuntimeEnvironment.getApplication(), CreateOrder.class).putExtra("orderinfo", info)).setup().get();
		// The next button is only pressed once the createorder view shows, so a slow server answer
		// delays the test rather than failing it.
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		order.findViewById(R.id.bt_next).performClick();
		return next(order, Swiper.class);
	}

	@Test
	public void anIcCardPaysAfterTheReaderLoadsTheKeys() throws Exception {
		useReader("f2f-ic", 8201);
		// This call passes chip data as the last argument, so the card goes down the IC path; the
		// other tests pass null there.
		SimulatedReader.setCard(PAN, "3012", null, IC_DATA);
		Swiper swiper = orderAndSwipe("20.00");
		typePin(PIN);
		PaymentSuccessful done = signAndFinish(swiper);

		assertTrue(ShadowDialog.getLatestDialog() instanceof ICSuccesDialog);
		// The reader must have loaded the IC parameters before the chip transaction, as the test
		// name states.
		assertTrue(payments.icParamsLoaded("8800000000000001"));
		Ledger.Trade trade = server.state().part(Ledger.class).trades(server.state().user(phone).customerId, "IN").get(0);
		CardPayment p = payments.payment(trade.orderId);
		assertEquals("11", p.cardType);
		assertEquals("001", p.serialNum);
		Map<String, String> tags = new HashMap<>();
		// Field 55 is re-parsed into a tag-to-value map, so the checks below do not depend on the
		// order of the tags.
		for (TlvData t : Field55Test.parseFiled55Data(p.icData)) {
			tags.put(t.getTag(), t.getValue());
		}
		assertEquals("A000000333010101", tags.get("4F"));
		// The 20.00 yuan order is sent as 2000 fen, zero-padded to twelve digits, under tag 9F02.
		assertEquals("000000002000", tags.get("9F02"));
		assertTrue(((TextView) done.findViewById(R.id.tv_h1)).getText().toString().contains("20.00"));
	}

	@Test
	public void aWrongPinIsRefusedAndNothingIsRecorded() throws Exception {
		useReader("f2f", 8193);
		SimulatedReader.setCard(PAN, "3012", null, null);
		Swiper swiper = orderAndSwipe("30.00");
		// Any PIN other than PIN is refused by the simulated bank.
		typePin("654321");
		OrderSignature signature = next(swiper, OrderSignature.class);
		sign(signature);
		// Hands the signature screen's result back to the Swiper, which then shows the refusal
		// toast.
		returnTo(swiper, signature);
		waitFor(() -> "密码错误，请重新交易".equals(ShadowToast.getTextOfLatestToast()));

		String me = server.state().user(phone).customerId;
		Ledger ledger = server.state().part(Ledger.class);
		assertFalse(ledger.orders(me).get(0).paid);
		assertTrue(ledger.trades(me, null).isEmpty());
		// The card still holds its starting 500000 fen, so no money moved.
		assertEquals(500000, payments.card(PAN).balance);
		assertNull(shadowOf(swiper).peekNextStartedActivity());
	}

	@Test
	public void aSwipeCancelledOnTheReaderSendsNothing() throws Exception {
		useReader("ble", 8198);
		SimulatedReader.setCard(PAN, "3012", PIN, null);
		// The "cancel" fault makes the simulated reader abort the swipe instead of returning card
		// data.
		SimulatedReader.setFault("cancel");
		Swiper swiper = orderAndSwipe("40.00");
		pickFoundReader();
		// Waits for the swipe dialog to appear before waiting for it to close; waiting only for
		// its absence would pass before it ever opened.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SwiperDialog && d.isShowing()));
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SwiperDialog && d.isShowing()));

		String me = server.state().user(phone).customerId;
		assertFalse(server.state().part(Ledger.class).orders(me).get(0).paid);
		assertTrue(payments.terminals(me).isEmpty());
		// The Swiper stays open after the cancel, and no next screen is queued.
		assertFalse(swiper.isFinishing());
		assertNull(shadowOf(swiper).peekNextStartedActivity());
	}

	@Test
	public void theBalanceInquiryShowsWhatTheBankHolds() throws Exception {
		login("13800138201");
		useReader("f2f", 8193);
		SimulatedReader.setCard(PAN, "3012", null, null);
		// The balance is in fen: 123456 fen is expected to render as ￥1,234.56.
		payments.card(PAN).balance = 123456;
		Swiper swiper = balanceInquiry();
		typePin(PIN);
		BankCardBalanceInquiry shown = next(swiper, BankCardBalanceInquiry.class);
		assertEquals("￥1,234.56", ((TextView) shown.findViewById(R.id.tv_yue)).getText().toString());
	}

	@Test
	public void theCardNumberIsReadFromAFoundReader() throws Exception {
		useReader("ble", 8198);
		SimulatedReader.setCard(PAN, "3012", null, null);
		Cardno screen = Robolectric.buildActivity(Cardno.class).setup().get();
		// With a ble reader, the found device must be picked before the card is read;
		// pickFoundReader returns that device's name.
		assertEquals("IPOS-0001", pickFoundReader());
		waitFor(screen::isFinishing);
		// Cardno finishes with result code 90 and puts the card number in the "result" extra.
		assertEquals(90, shadowOf(screen).getResultCode());
		assertEquals(PAN, shadowOf(screen).getResultIntent().getStringExtra("result"));
	}
}
