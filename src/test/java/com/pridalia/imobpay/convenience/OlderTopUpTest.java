/*
 * Runs five older top-up screens in turn with the same steps on each. Each screen takes its
 * inputs, picks the second wheel entry as the amount, creates an order and pays it by card. After
 * each payment the test checks the order's merchant id and amount, the top-up record and the
 * paying card's bank balance. Because the amounts add up across screens, each balance check
 * depends on every payment before it.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.ConvenienceState.TopUp;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.PaymentState;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.view.wheel.WheelView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The top-up screens opened by name (IntentHepler): amount from a wheel, card payment only. */
@RunWith(RobolectricTestRunner.class)
public class OlderTopUpTest extends ConvenienceTestCase {

	@Test
	public void olderTopUpScreensOrderTheAmountTurnedOnTheWheel() throws Exception {
		login("13800138030");
		PaymentState bank = PaymentTestCase.cardAtBank(server);
		// The screens fill the app's static order templates; as on a fresh start, no pay type is chosen in them
		// (tests run before in this process may have chosen the account on the newer screens)
		for (OrderInfo t : new OrderInfo[] { Order.PHONE_RECHARGE, Order.Q_COIN_RECHARGE, Order.ALIPAY_RECHARGE,
				Order.FLOW_RECHARGE, Order.REFUEL_RECHARGE }) {
			t.setPaytype(-1);
		}
		// Sums realAmt over all screens paid so far, so each check expects 500000 minus everything
		// paid by the card.
		long spent = 0;
		// Each row holds the screen, the expected merchant id, the text of wheel entry 1, and the
		// order amount in fen; for example MobileRecharge shows ￥100.00 and orders 10000.
		Object[][] jobs = { { MobileRecharge.class, "0001000001", "￥100.00", 10000L },
				{ QCoinRecharge.class, "0002000005", "20个Q币", 2000L },
				{ Alipay.class, "0002000020", "100元", 10000L },
				{ Flow.class, "0002000019", "300M全国流量", 2000L },
				{ RefuelRecharge.class, "0002000015", "￥500.00", 50000L } };
		for (Object[] job : jobs) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<? extends Activity>) job[0]);
			// The screen is ready once num has its click listener, which opens the wheel.
			waitFor(() -> screen.findViewById(R.id.num).hasOnClickListeners());
			// Refuel needs phone, name and card number, Flow needs no input, and the rest need a
			// phone number.
			if (job[0] == RefuelRecharge.class) {
				type(screen, R.id.mobile_edit, "13800138030");
				type(screen, R.id.realname_edit, "张三");
				type(screen, R.id.card_edit, "1000113200001234567");
			} else if (job[0] != Flow.class) {
				type(screen, R.id.input1, "13912345678");
			}
			click(screen, R.id.num);
			PopupWindow wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((WheelView) wheel.getContentView().findViewById(R.id.wheelview)).setCurrentItem(1);
			wheel.getContentView().findViewById(R.id.tv_right).performClick();
			assertEquals(job[2], text(screen, R.id.num));
			click(screen, R.id.bt_next);

			CreateOrder order = next(screen, CreateOrder.class);
			waitFor(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
			List<Ledger.Order> orders = ledger().orders(customerId);
			// The newest order is the one this screen just created.
			Ledger.Order o = orders.get(orders.size() - 1);
			assertEquals(job[1], o.merchantId);
			assertEquals(job[3], o.orderAmt);
			PaymentTestCase.payByCard(order);
			assertEquals(true, o.paid);
			TopUp done = conv().topUps.get(conv().topUps.size() - 1);
			assertEquals(o.orderId, done.orderId);
			// Card payment is recorded with pay tool "01".
			assertEquals("01", done.payTool);
			spent += o.realAmt;
			assertEquals(500000 - spent, bank.card(PaymentTestCase.PAN).balance);
		}
	}
}
