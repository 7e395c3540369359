/*
 * Walks one credit-card repayment from adding the card to the recorded trade. The card is added on
 * NewCreditAdd. CreditRepayment shows the bank and fee choices. An identity dialog stores the
 * holder's number on the card. The order is confirmed and paid by card. The test then checks the
 * order, the bank balance and the ledger trade.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.MoneyOutState;
import com.pridalia.backend.PaymentState;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.dialog.CreditIdentifyDialog;
import com.pridalia.imobpay.usercenter.MoneyOutTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditRepaymentTest extends MoneyOutTestCase {

	@Test
	public void addACreditCardAskTheFeeRepayAndThePaidOrderIsRecorded() throws Exception {
		BackendState.User u = login("13800138300", "张三");
		// Gives the user the identity number the dialog is later filled with.
		u.certPid = "440301199001011234";
		NewCreditCardList list = Robolectric.buildActivity(NewCreditCardList.class).setup().get();
		waitFor(() -> list.findViewById(R.id.cardlayout).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.iv_card).performClick();
		NewCreditAdd add = next(list, NewCreditAdd.class);
		type(add, R.id.card_number, "4367421234567890");
		type(add, R.id.username, "张三");
		add.findViewById(R.id.bt_next).performClick();
		// The add screen finishes before starting CreditRepayment, which next reads from it.
		waitFor(add::isFinishing);

		CreditRepayment repay = next(add, CreditRepayment.class);
		TextView fee = repay.findViewById(R.id.credit_repayment_received_and_fees);
		// The fee hint is empty until the screen's data arrives; the default choice is next-day
		// with no fee.
		waitFor(() -> fee.getHint() != null);
		assertEquals("预计次日到账，免手续费", fee.getHint().toString());
		assertEquals("建设银行", text(repay, R.id.tv_bankName));
		assertEquals("本人卡单笔限额50000元", text(repay, R.id.credit_payment_maxlimit));
		// Switching to instant repayment changes the fee to 0.3%.
		repay.findViewById(R.id.repayment_selected_right).performClick();
		assertEquals("实时到账，手续费0.3%", fee.getHint().toString());
		type(repay, R.id.et_Money, "1000");
		repay.findViewById(R.id.bt_next).performClick();
		// The instant repayment first checks the holder's identity number
		CreditIdentifyDialog identify = (CreditIdentifyDialog) dialog();
		((EditText) identify.findViewById(R.id.et_identify)).setText("440301199001011234");
		identify.findViewById(R.id.tv_ok).performClick();
		// The identity number is written to the user's card under type "04"; it starts empty, so
		// the wait ends once the dialog's request is handled.
		MoneyOutState.Card card = server.state().part(MoneyOutState.class).cards(u.customerId, "04").get(0);
		waitFor(() -> !card.customerPid.isEmpty());
		assertEquals("440301199001011234", card.customerPid);

		CreateOrder confirm = next(repay, CreateOrder.class);
		waitFor(() -> confirm.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		Ledger ledger = server.state().part(Ledger.class);
		Ledger.Order order = ledger.orders(u.customerId).get(0);
		assertEquals("0002000029", order.merchantId);
		// 1000 yuan plus 0.3% (3.00) gives 1003.00, i.e. 100300 fen, shown below as ￥1,003.00 and
		// 3.00元.
		assertEquals(100300, order.realAmt);
		assertEquals("￥1,003.00", text(confirm, R.id.order_money));
		assertEquals("3.00元", text(confirm, R.id.tv32));
		// The card number is shown with only its first four and last four digits.
		assertEquals("4367****7890", text(confirm, R.id.tv42));

		PaymentState bank = PaymentTestCase.cardAtBank(server);
		PaymentTestCase.payByCard(confirm);
		assertTrue(order.paid);
		// The bank card's balance drops from 500000 by the full 100300 fen.
		assertEquals(500000 - 100300, bank.card(PaymentTestCase.PAN).balance);
		Ledger.Trade trade = ledger.trades(u.customerId, "OUT").get(0);
		assertEquals("信用卡还款-实时还款", trade.transName);
		// The trade records the 100000 repaid and the 300 fee separately; its remark holds the
		// full card number.
		assertEquals(100000, trade.amount);
		assertEquals(300, trade.fee);
		assertEquals("4367421234567890", trade.remark);
	}
}
