/*
 * Robolectric tests that seed the in-process backend's ledger with paid orders and trades, then
 * open the records screens and check their lists, detail screens, slips and dialogs. The helper
 * trade creates an order, marks it paid, records a trade under a flag and backdates its local date
 * and time, so minutesAgo controls list order and which day a trade falls on. The screens load
 * asynchronously, so each test polls with waitFor before reading any adapter. Row text is read by
 * rendering adapter views, and detail rows are flattened into key=value strings.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.PaymentState;
import com.pridalia.backend.ShopState;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.ShopTestCase;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.SignRequisitions;
import com.pridalia.imobpay.receivables.PaymentInstructions_new;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest extends ShopTestCase {

	/**
	 * Looks up the Ledger part of the test server's state on each call rather than caching it.
	 */
	private Ledger ledger() {
		return server.state().part(Ledger.class);
	}

	/** A paid order of the user and its trade, dated minutesAgo before now. */
	private Ledger.Trade trade(BackendState.User u, String flag, String merchantId, String name, long fen, int minutesAgo) {
		Ledger.Order o = ledger().newOrder(u.customerId, merchantId, "0000000001", fen, "01", u.phone, name);
		o.paid = true;
		Ledger.Trade t = ledger().record(flag, o, name);
		// The offset is computed in long arithmetic; for minutesAgo 24*60 it is 86,400,000 ms,
		// which puts the trade on the previous day.
		String when = BackendState.format(System.currentTimeMillis() - minutesAgo * 60000L);
		// The formatted timestamp is split: its first eight characters become localDate and the
		// rest becomes localTime, the fields that decide row order and the "today" total the tests
		// check.
		t.localDate = when.substring(0, 8);
		t.localTime = when.substring(8);
		return t;
	}

	private static String text(BaseAdapter adapter, int position, int id) {
		// Renders the row with no recycled view and no parent, then reads the TextView with the
		// given id, which checks the adapter's binding whatever the ListView has laid out.
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}

	/** Taps the n-th record (the list's first row is its pull header). */
	private static void tap(ListView list, int n) {
		list.performItemClick(list.getAdapter().getView(n + 1, null, list), n + 1, 0);
	}

	/**
	 * Flattens each Param row of the detail screen into "key=value", so a test can assert a whole
	 * row with contains and print every row on failure.
	 */
	private static List<String> details(TransactionDetails details) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < details.lv_detaile.getAdapter().getCount(); i++) {
			Param p = (Param) details.lv_detaile.getAdapter().getItem(i);
			rows.add(p.getKey() + "=" + p.getValue());
		}
		return rows;
	}

	@Test
	public void incomeExpenditureConvenienceAndWithdrawalListsShowTheLedgersTrades() throws Exception {
		BackendState.User me = login("13800138200");
		// The four trades are dated 4, 3, 2 and 1 minutes ago, each with its own flag or merchant
		// id, so each tab should pick up only its own.
		trade(me, "IN", "0003000001", "商品销售", 1250, 4);
		trade(me, "OUT", "0004000002", "彩票投注", 500, 3);
		trade(me, "OUT", "0001000001", "手机充值", 3000, 2);
		trade(me, "DEAW", "0009000001", "提款", 10000, 1);
		BMIncomeAndExpenditureDetails2 records = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		waitFor(() -> records.incomeList.size() == 1);
		assertEquals("商品销售", text(records.incomeAdapter, 0, R.id.tv_shouming));
		// 1250 fen renders as +12.50: income carries a plus sign and the amount is in yuan with
		// two decimals.
		assertEquals("+12.50", text(records.incomeAdapter, 0, R.id.tv_money));
		assertEquals("交易成功", text(records.incomeAdapter, 0, R.id.tv_state));

		records.bt_expend.performClick();
		// Both OUT trades appear, newest first: the top-up from 2 minutes ago comes before the bet
		// from 3 minutes ago, and 3000 fen shows as -30.00.
		waitFor(() -> records.expendList.size() == 2);
		assertEquals("手机充值", text(records.outAdapter, 0, R.id.tv_shouming));
		assertEquals("-30.00", text(records.outAdapter, 0, R.id.tv_money));
		assertEquals("彩票投注", text(records.outAdapter, 1, R.id.tv_shouming));

		records.bt_con.performClick();
		// Of the two OUT trades, the test expects only the one with merchant id 0001000001 under
		// the convenience tab.
		waitFor(() -> records.conList.size() == 1);
		assertEquals("手机充值", text(records.conAdapter, 0, R.id.tv_shouming));

		records.bt_draw.performClick();
		// The DEAW trade lands in the withdrawal list, with 10000 fen shown as -100.00.
		waitFor(() -> records.drawList.size() == 1);
		assertEquals("提款", text(records.drawAdapter, 0, R.id.tv_shouming));
		assertEquals("-100.00", text(records.drawAdapter, 0, R.id.tv_money));
	}

	@Test
	public void pullingUpLoadsTheOlderRecords() throws Exception {
		BackendState.User me = login("13800138201");
		// Receipt i is dated i minutes ago with 100*i fen, so receipt 1 is the newest and receipt
		// 12 the oldest.
		for (int i = 1; i <= 12; i++) {
			trade(me, "IN", "0001000006", "收款" + i, 100 * i, i);
		}
		BMIncomeAndExpenditureDetails2 records = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		// The first page holds ten rows, newest first, so row 9 is receipt 10.
		waitFor(() -> records.incomeList.size() == 10);
		assertEquals("收款10", text(records.incomeAdapter, 9, R.id.tv_shouming));

		// Pulling up fetches the next page, which holds only the two oldest receipts.
		pullUp(records.lv_income);
		waitFor(() -> records.incomeList.size() == 12);
		assertEquals("收款11", text(records.incomeAdapter, 10, R.id.tv_shouming));
		assertEquals("收款12", text(records.incomeAdapter, 11, R.id.tv_shouming));

		// Toasts are reset so that the wait below can only match a toast raised by this third
		// pull.
		ShadowToast.reset();
		pullUp(records.lv_income);
		waitFor(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, records.incomeList.size());
	}

	@Test
	public void theOlderListPagesByOffset() throws Exception {
		BackendState.User me = login("13800138202");
		for (int i = 1; i <= 12; i++) {
			trade(me, "IN", "0001000006", "收款" + i, 100 * i, i);
		}
		// The same twelve receipts go against the older screen: its second page has to start after
		// the first ten, so the last row is receipt 12 and not a repeat.
		IncomeAndExpenditureDetails records = Robolectric.buildActivity(IncomeAndExpenditureDetails.class).setup().get();
		waitFor(() -> records.incomeList.size() == 10);
		pullUp(records.lv_income);
		waitFor(() -> records.incomeList.size() == 12);
		assertEquals("收款12", text(records.incomeAdapter, 11, R.id.tv_shouming));
	}

	@Test
	public void aCardPaymentOpensInDetailWithItsSlipAndTheSignatureTheAppUploaded() throws Exception {
		// The user is registered, authenticated and logged in through the screens, then one OUT
		// top-up is seeded so the convenience tab has a row.
		register("13800138203", "pass1234");
		authenticate("13800138203");
		loginThroughScreen("13800138203");
		BackendState.User me = server.state().user("13800138203");
		trade(me, "OUT", "0001000001", "手机充值", 3000, 1);
		PaymentTestCase.cardAtBank(server);
		// The digits 1, 2, 5, 0 give 12.50. The card payment makes the backend record an IN trade
		// and keep the signature picture the app uploaded for that order.
		PaymentInstructions_new describe = PaymentTestCase.describe(PaymentTestCase.typeAmount(1, 2, 5, 0));
		describe.findViewById(R.id.bt_next).performClick();
		PaymentTestCase.payByCard(next(describe, CreateOrder.class));
		// The card payment is the user's only IN trade, so index 0 is that trade.
		Ledger.Trade t = ledger().trades(me.customerId, "IN").get(0);
		byte[] signed = server.state().part(PaymentState.class).signature(me.customerId, t.orderId).picture;

		BMIncomeAndExpenditureDetails2 records = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		waitFor(() -> records.incomeList.size() == 1);
		// 便民列出充值，不列收款
		records.bt_con.performClick();
		waitFor(() -> records.conList.size() == 1);
		assertEquals("手机充值", text(records.conAdapter, 0, R.id.tv_shouming));
		// The tap goes to the income list, whose only record is the card payment, so the detail
		// rows are checked against that trade's order id.
		tap(records.lv_income.getRefreshableView(), 0);
		TransactionDetails details = next(records, TransactionDetails.class);
		List<String> rows = details(details);
		assertTrue(rows.toString(), rows.contains("订单号=" + t.orderId));
		assertTrue(rows.toString(), rows.contains("交易类型=餐饮娱乐-餐厅"));
		assertTrue(rows.toString(), rows.contains("交易金额=￥12.50"));
		assertEquals(View.VISIBLE, details.btn_sign.getVisibility());

		details.btn_sign.performClick();
		SignRequisitions slip = next(details, SignRequisitions.class);
		// Each slip line's tv_value text is collected so the order id, amount and type can be
		// found in any line order.
		LinearLayout lines = (LinearLayout) slip.findViewById(R.id.ll_slip);
		List<String> values = new ArrayList<>();
		for (int i = 0; i < lines.getChildCount(); i++) {
			values.add(((TextView) lines.getChildAt(i).findViewById(R.id.tv_value)).getText().toString());
		}
		assertTrue(values.toString(), values.contains(t.orderId));
		assertTrue(values.toString(), values.contains("RMB：12.50"));
		assertTrue(values.toString(), values.contains("餐饮娱乐-餐厅"));
		ImageView sign = (ImageView) slip.findViewById(R.id.iv_sign);
		// The stored signature bytes are decoded and compared pixel by pixel with sameAs. The
		// image view is polled because its bitmap may be set after the slip opens.
		Bitmap sent = BitmapFactory.decodeByteArray(signed, 0, signed.length);
		waitFor(() -> sign.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) sign.getDrawable()).getBitmap().sameAs(sent));
	}

	@Test
	public void todaysIncomeTotalIsComputedFromTheLedger() throws Exception {
		BackendState.User me = login("13800138204");
		Ledger.Order sale = ledger().newOrder(me.customerId, "0003000001", "0000000001", 1250, "01", me.phone, "苹果×1");
		// A 1250-fen sale paid through the ledger counts toward today's income, together with the
		// 300-fen receipt dated now.
		ledger().paid(sale, "01", "6222020000001234");
		trade(me, "IN", "0001000006", "收款", 300, 0);
		// This receipt is dated a full day back, so it is listed but not counted in today's total.
		trade(me, "IN", "0001000006", "收款", 10000, 24 * 60);
		trade(me, "OUT", "0002000002", "手机号付款", 5000, 0);
		BMIncomeAndExpenditureDetails2 records = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		// The test expects three income rows: the paid sale and both receipts.
		waitFor(() -> records.incomeList.size() == 3);
		// Today's total is 1250 + 300 = 1550 fen, shown as ￥15.50; the receipt from yesterday and
		// the 5000-fen OUT trade are left out.
		assertEquals("￥15.50", records.tv_value.getText().toString());
	}

	@Test
	public void aWithdrawalShowsItsCashFlow() throws Exception {
		BackendState.User me = login("13800138205");
		trade(me, "DEAW", "0009000001", "提款", 10000, 1);
		BMIncomeAndExpenditureDetails2 records = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		records.bt_draw.performClick();
		waitFor(() -> records.drawList.size() == 1);
		tap(records.lv_draw.getRefreshableView(), 0);
		TransactionDetails details = next(records, TransactionDetails.class);
		// For a withdrawal the detail screen reuses btn_sign with a different label, and the click
		// opens CashFlow instead of a slip.
		assertEquals("查看资金动态", details.btn_sign.getText().toString());
		details.btn_sign.performClick();
		CashFlow flow = next(details, CashFlow.class);
		assertEquals(View.VISIBLE, flow.iv_flow.getVisibility());
		assertEquals(View.VISIBLE, flow.tv_text.getVisibility());
	}

	@Test
	public void aBoughtCardShowsItsNumberAndPassword() throws Exception {
		BackendState.User me = login("13800138206");
		// This is a shopping-card top-up; the backend keeps a card under its order id, which is
		// looked up below.
		Ledger.Trade t = trade(me, "OUT", "0002000006", "购物卡充值", 10000, 1);
		BMIncomeAndExpenditureDetails2 records = Robolectric.buildActivity(BMIncomeAndExpenditureDetails2.class).setup().get();
		records.bt_expend.performClick();
		waitFor(() -> records.expendList.size() == 1);
		tap(records.lv_expend.getRefreshableView(), 0);
		TransactionDetails details = next(records, TransactionDetails.class);
		assertEquals(View.VISIBLE, details.btn_cardpwd.getVisibility());
		details.btn_cardpwd.performClick();
		// The wait requires a showing dialog that has the card-number field, so an unrelated
		// dialog shown first does not end it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_cardno) != null);
		ShopState.Card card = server.state().part(ShopState.class).card(t.orderId);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The number and password in the dialog must match the card the server stored for this
		// order.
		assertEquals(card.cardNo, ((TextView) dialog.findViewById(R.id.tv_cardno)).getText().toString());
		assertEquals(card.password, ((TextView) dialog.findViewById(R.id.tv_cardpwd)).getText().toString());
	}
}
