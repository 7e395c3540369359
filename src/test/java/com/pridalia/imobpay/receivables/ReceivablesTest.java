/*
 * Tests face-to-face collection with a simulated card reader: typing an amount, choosing a reason,
 * creating the order, swiping with PIN and signature, then checking the merchant's ledger trade,
 * the card's balance and the stored signature. Other tests add and then change the merchant's
 * custom reason, check the toast for an empty amount, and show that a typed amount survives the
 * screen being recreated.
 */
package com.pridalia.imobpay.receivables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.protol.android.SimulatedReader;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.bean.ReceivablesReason;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.PaymentSuccessful;
import com.pridalia.imobpay.convenience.Swiper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceivablesTest extends PaymentTestCase {

	@Test
	public void aSwipedSignedPaymentIsCreditedToTheMerchant() throws Exception {
		String merchant = login("13800138100", true);
		useReader("f2f", 8193);
		// Loads the card that the simulated reader presents at the swipe.
		SimulatedReader.setCard(PAN, "3012", null, null);
		// Keys 1, 2, 3, 4 make 12.34 yuan, which the order screen shows and the ledger keeps as
		// 1234 fen.
		PaymentInstructions_new describe = describe(typeAmount(1, 2, 3, 4));
		assertEquals("餐饮娱乐-餐厅", ((TextView) describe.findViewById(R.id.tv_type)).getText().toString());
		describe.findViewById(R.id.bt_next).performClick();
		CreateOrder order = next(describe, CreateOrder.class);
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		assertEquals("￥12.34", ((TextView) order.findViewById(R.id.order_money)).getText().toString());
		order.findViewById(R.id.bt_next).performClick();
		Swiper swiper = next(order, Swiper.class);
		typePin(PIN);
		PaymentSuccessful done = signAndFinish(swiper);

		assertTrue(((TextView) done.findViewById(R.id.tv_h1)).getText().toString().contains("12.34"));
		Ledger ledger = server.state().part(Ledger.class);
		List<Ledger.Trade> trades = ledger.trades(merchant, "IN");
		assertEquals(1, trades.size());
		assertEquals(1234, trades.get(0).amount);
		// The ledger keeps the card number masked, not the full PAN.
		assertEquals("622202*********0123", trades.get(0).account);
		assertEquals(1234, ledger.balance(merchant));
		// The card started with 500000 fen and is charged exactly the collected 1234.
		assertEquals(500000 - 1234, payments.card(PAN).balance);
		// The signature drawn at the swipe is stored against the merchant and order.
		assertTrue(payments.signature(merchant, trades.get(0).orderId).picture.length > 0);
	}

	/** Taps the custom row (the last one) and saves the text on the screen it opens. */
	private void writeCustomReason(PaymentInstructions_new screen, String text) {
		ListView list = screen.findViewById(R.id.reason_list);
		// The custom entry is always the last row; with an empty adapter this index would be -1.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
		CustomInstruction custom = next(screen, CustomInstruction.class);
		((EditText) custom.findViewById(R.id.et_custom)).setText(text);
		custom.findViewById(R.id.tv_add_ok).performClick();
		// Brings the reason screen back after the custom screen finishes, so its list is fetched
		// again.
		returnTo(screen, custom);
	}

	@Test
	public void aCustomReasonIsAddedThenChanged() throws Exception {
		String merchant = login("13800138102", true);
		FaceOfReceivablesActivity amount = typeAmount(5);
		amount.findViewById(R.id.bt_next).performClick();
		PaymentInstructions_new screen = next(amount, PaymentInstructions_new.class);
		ListView list = screen.findViewById(R.id.reason_list);
		// Six rows before any custom reason is added.
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals("货款", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item)).getText());

		writeCustomReason(screen, "会员费");
		// the list is fetched again: its last row is now the merchant's own reason
		waitFor(() -> list.getAdapter().getCount() == 6
				&& "01".equals(((ReceivablesReason) list.getAdapter().getItem(5)).getStatus()));
		assertEquals("会员费", ((ReceivablesReason) list.getAdapter().getItem(5)).getReason());
		assertEquals("会员费", payments.reasons(merchant).get(5).reason);

		// Saving again changes the same reason in place: the count stays at six and only the text
		// changes.
		writeCustomReason(screen, "会员年费");
		waitFor(() -> "会员年费".equals(payments.reasons(merchant).get(5).reason));
		assertEquals(6, payments.reasons(merchant).size());
	}

	@Test
	public void anEmptyAmountGoesNowhere() throws Exception {
		login("13800138103", true);
		FaceOfReceivablesActivity screen = typeAmount();
		screen.findViewById(R.id.bt_next).performClick();
		// Nothing typed counts as below the smallest single amount, and no screen opens.
		assertEquals("你输入的金额小于最小单笔限额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	@Test
	public void aTypedAmountStillGoesOnAfterTheScreenIsRecreated() throws Exception {
		login("13800138104", true);
		ActivityController<FaceOfReceivablesActivity> amount = Robolectric.buildActivity(FaceOfReceivablesActivity.class,
				homeCell("当面收款", FaceOfReceivablesActivity.class)).setup();
		amount.get().findViewById(R.id.anjian_1).performClick();
		amount.get().findViewById(R.id.anjian_2).performClick();
		amount.get().findViewById(R.id.anjian_3).performClick();
		amount.get().findViewById(R.id.anjian_4).performClick();
		// The four typed digits must survive recreation, or next would refuse and no reason screen
		// would start.
		amount.recreate();
		amount.get().findViewById(R.id.bt_next).performClick();
		next(amount.get(), PaymentInstructions_new.class);
	}
}
