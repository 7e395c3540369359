/*
 * Exercises the ordinary transfer flow against the simulated backend: adding a payee card,
 * entering an amount on CreditRepayment, then confirming and paying the created order by card. The
 * server's money-out state and ledger are checked after each stage. A second test shows that an
 * empty card number is rejected on the screen before anything reaches the server. Both tests log
 * in first, because server records are looked up by the returned user's customerId.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.MoneyOutState;
import com.pridalia.backend.PaymentState;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.dialog.TransferSecondConfirmDialog;
import com.pridalia.imobpay.usercenter.MoneyOutTestCase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferTest extends MoneyOutTestCase {

	@Test
	public void addThePayeeCardEnterTheAmountAndThePaidOrderIsRecorded() throws Exception {
		BackendState.User u = login("13800138200", "张三");
		NewTransferCardList list = Robolectric.buildActivity(NewTransferCardList.class).setup().get();
		waitFor(() -> list.findViewById(R.id.cardlayout).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.iv_card).performClick();
		NewTransferUserInfoAdd add = next(list, NewTransferUserInfoAdd.class);
		type(add, R.id.card_number, "6222021001122334455");
		type(add, R.id.username, "李四");
		add.findViewById(R.id.bt_next).performClick();
		// The second-confirm dialog has to be accepted before the payee card is saved.
		dialog().findViewById(R.id.tv_ok).performClick();
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.add_card_success), toast());
		// Reads back the cards saved under type "02" for this user; the first one is expected to
		// be the payee just added.
		List<MoneyOutState.Card> cards = server.state().part(MoneyOutState.class).cards(u.customerId, "02");
		assertEquals("李四", cards.get(0).name);

		CreditRepayment transfer = next(add, CreditRepayment.class);
		// The right tab label arrives with the server's data, so the test waits on it before
		// reading the other labels.
		waitFor(() -> "超级转账".equals(text(transfer, R.id.repayment_right_tv)));
		assertEquals("普通转账", text(transfer, R.id.repayment_left_tv));
		assertEquals("工商银行", text(transfer, R.id.tv_bankName));
		assertEquals("他人卡单笔限额20000元", text(transfer, R.id.credit_payment_maxlimit));
		type(transfer, R.id.et_Money, "88");
		transfer.findViewById(R.id.bt_next).performClick();

		CreateOrder confirm = next(transfer, CreateOrder.class);
		waitFor(() -> confirm.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		Ledger ledger = server.state().part(Ledger.class);
		Ledger.Order order = ledger.orders(u.customerId).get(0);
		assertEquals("0002000003", order.merchantId);
		// 88 yuan typed into et_Money is stored as 8800 fen.
		assertEquals(8800, order.realAmt);
		// The payee card number travels as the order description and later shows up as the trade
		// remark.
		assertEquals("6222021001122334455", order.orderDesc);
		assertEquals(order.orderId, text(confirm, R.id.tv12));
		assertEquals("￥88.00", text(confirm, R.id.order_money));
		// Confirming goes on to the card payment; the paid order is recorded and nothing else moves
		PaymentState bank = PaymentTestCase.cardAtBank(server);
		PaymentTestCase.payByCard(confirm);
		assertTrue(order.paid);
		// The test card starts at 500000 fen and is charged exactly the 8800 fen order, with no
		// fee.
		assertEquals(500000 - 8800, bank.card(PaymentTestCase.PAN).balance);
		Ledger.Trade trade = ledger.trades(u.customerId, "OUT").get(0);
		assertEquals("转账汇款-普通转账", trade.transName);
		assertEquals(8800, trade.amount);
		assertEquals("6222021001122334455", trade.remark);
		// The payment came from the card, so the user's account balance stays at 0.
		assertEquals(0, ledger.balance(u.customerId));
	}

	@Test
	public void anEmptyCardNumberIsRefusedBeforeAnythingIsSent() throws Exception {
		login("13800138201", "张三");
		NewTransferUserInfoAdd add = Robolectric.buildActivity(NewTransferUserInfoAdd.class).setup().get();
		type(add, R.id.username, "李四");
		add.findViewById(R.id.bt_next).performClick();
		assertEquals(add.getString(R.string.card_digit_error), toast());
		// This also holds when no dialog was shown at all, since instanceof is false for null.
		assertFalse(dialog() instanceof TransferSecondConfirmDialog);
		// No card was saved for any user.
		assertTrue(server.state().part(MoneyOutState.class).cards.isEmpty());
	}
}
