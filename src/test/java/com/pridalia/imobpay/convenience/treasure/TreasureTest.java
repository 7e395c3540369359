/*
 * Tests the savings screens: moving account balance in and out through the shared order and
 * password path, the home screen's capital and income after the backend clock is moved forward,
 * the transaction detail tabs, and refusal of an empty amount. Amounts are held in fen, both in
 * the ledger and in the treasure account that the fun state computes from it. orderAndPay returns
 * the order screen's trade type, so each test checks which direction was ordered.
 */
package com.pridalia.imobpay.convenience.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.FunTestCase;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TreasureTest extends FunTestCase {

	private long treasure(BackendState.User user) {
		// Computes the balance while holding the monitor of the backend state, so the read does
		// not interleave with other code that locks the same object.
		synchronized (server.state()) {
			return fun().treasure(user.customerId, ledger()).balance();
		}
	}

	/** From the order screen through the password screen to the success screen; the order screen's trade type. */
	private String orderAndPay(android.app.Activity transferScreen) {
		CreateOrder order = next(transferScreen, CreateOrder.class);
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		order.findViewById(R.id.bt_next).performClick();
		Treasure_Scene_EnterPassword password = next(order, Treasure_Scene_EnterPassword.class);
		pay(password, PASSWORD);
		next(password, Treasure_Scene_DealSucceed.class);
		// Read last: the order screen is still a live activity behind the later screens and keeps
		// its text.
		return text(order, R.id.tv32);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void transferInWithThePassword() throws Exception {
		BackendState.User user = login("13800138300");
		// 50000 fen, shown as 500.00 in the wait below.
		ledger().credit(user.customerId, 50000);
		Treasure_Scene_TransferIn in = open(Treasure_Scene_TransferIn.class);
		waitFor(() -> text(in, R.id.balance_text).equals("500.00"));
		assertEquals("最高可转入1000000.00元，当前最多可转入1000000.00元", text(in, R.id.tips_text));
		type(in, R.id.amountin_edit, "200");
		((CheckBox) in.findViewById(R.id.agree_cb)).setChecked(true);
		// The agreement box is ticked before confirming in every test here, the empty-amount one
		// included.
		in.findViewById(R.id.confirm_bt).performClick();

		assertEquals("瑞宝转入", orderAndPay(in));
		// 50000 − 20000 = 30000 fen left in the account, and 20000 now in the treasure.
		assertEquals(30000, ledger().balance(user.customerId));
		assertEquals(20000, treasure(user));
	}

	@Test
	public void transferOutWithThePasswordIsListedAsProcessing() throws Exception {
		BackendState.User user = login("13800138301");
		ledger().credit(user.customerId, 50000);
		// Pays 30000 fen into the treasure through the backend, leaving 200.00 in the account and
		// 300.00 that can be moved out, as the next two checks show.
		payOrder("0002000023", 30000, user.phone, user.customerId);
		Treasure_Scene_TransferOut out = open(Treasure_Scene_TransferOut.class);
		waitFor(() -> text(out, R.id.balance_text).equals("200.00"));
		assertEquals("当前最多可转出300.00元", text(out, R.id.tips_text));
		type(out, R.id.amountout_edit, "100");
		((CheckBox) out.findViewById(R.id.agree_cb)).setChecked(true);
		out.findViewById(R.id.confirm_bt).performClick();

		assertEquals("瑞宝转出", orderAndPay(out));
		// The 10000 fen leaves the treasure at once (30000 − 10000), even though the detail row
		// still says processing.
		assertEquals(20000, treasure(user));
		Treasure_Scene_TransactionDetail detail = open(Treasure_Scene_TransactionDetail.class);
		ListView list = detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		detail.findViewById(R.id.top2_bt).performClick();
		// Both tabs hold one row, so the wait also checks the minus sign to know that the tab
		// switch has taken effect.
		waitFor(() -> list.getAdapter().getCount() == 1 && text(list.getAdapter().getView(0, null, list),
				R.id.amount_up_text).startsWith("-"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("-100.00元", text(row, R.id.amount_up_text));
		assertEquals("转出（普通转出）", text(row, R.id.action_text));
		assertEquals("处理中", text(row, R.id.status_text));
	}

	@Test
	public void homeShowsBalanceAndIncomeAndTheDetailListTheTrades() throws Exception {
		BackendState.User user = login("13800138302");
		ledger().credit(user.customerId, 100000);
		// Moves the whole 100000 fen into the treasure.
		payOrder("0002000023", 100000, user.phone, user.customerId);
		// Moves the backend clock two days ahead so that income accrues; every 0.12 figure below
		// depends on this offset.
		fun().clockOffsetMillis = 2 * 24 * 3600 * 1000L;
		Treasure_Scene_Home home = Robolectric.buildActivity(Treasure_Scene_Home.class,
				walletRow(R.id.mycenter_menu_7, Treasure_Scene_Home.class)).setup().get();
		// 1000.00 put in plus 0.12 income.
		waitFor(() -> text(home, R.id.myCapital_tv).equals("1000.12"));
		assertEquals("0.12", text(home, R.id.accumulated_tv));
		assertEquals("0.12", text(home, R.id.currentMoney_tv));
		assertEquals("4.50", text(home, R.id.rate_tv));
		// Compared with tomorrow by the real clock, not the offset backend clock.
		assertEquals(LocalDate.now().plusDays(1).toString(), text(home, R.id.detail_tv));

		home.findViewById(R.id.detail_layout).performClick();
		Treasure_Scene_TransactionDetail detail = next(home, Treasure_Scene_TransactionDetail.class);
		ListView list = detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("+1000.00元", text(list.getAdapter().getView(0, null, list), R.id.amount_up_text));
		assertEquals("转入成功", text(list.getAdapter().getView(0, null, list), R.id.status_text));
		// top3_bt switches the list to income, whose single row is the 0.12 earned.
		detail.findViewById(R.id.top3_bt).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1
				&& text(list.getAdapter().getView(0, null, list), R.id.amount_left_text).equals("+0.12元"));
	}

	@Test
	public void anEmptyAmountSendsNothing() throws Exception {
		BackendState.User user = login("13800138303");
		ledger().credit(user.customerId, 50000);
		Treasure_Scene_TransferIn in = open(Treasure_Scene_TransferIn.class);
		waitFor(() -> text(in, R.id.balance_text).equals("500.00"));
		((CheckBox) in.findViewById(R.id.agree_cb)).setChecked(true);
		in.findViewById(R.id.confirm_bt).performClick();
		assertEquals("请输入转入金额！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(in).getNextStartedActivity());
		// An empty amount must not create any order on the backend.
		assertFalse(ledger().orders(user.customerId).iterator().hasNext());
	}
}
