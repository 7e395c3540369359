/*
 * Walks a water-bill payment through the public-service screens against the simulated backend. The
 * flow chooses province and city, then a company and bill type, then enters and looks up an
 * account. The found bill is ordered with its fee and paid by card. Each wrong step along the way
 * is checked for its toast. The server's bill, ledger trades and the card balance show the result.
 * Selection lists appear as dialogs, so the helpers wait on the latest shown dialog.
 */
package com.pridalia.imobpay.convenience.publicservice;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.ConvenienceState.Bill;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.PaymentState;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.convenience.ConvenienceTestCase;
import com.pridalia.imobpay.convenience.CreateOrder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicBillTest extends ConvenienceTestCase {

	/** Waits for the list dialog that the screen shows when the server's answer arrives. */
	private static void waitForListDialog() {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A ProgressDialog shows while the request runs, so it is skipped; the list dialog is
			// the one that holds a list view.
			return d.isShowing() && !(d instanceof ProgressDialog) && listIn(d.getWindow().getDecorView()) != null;
		});
	}

	private static String toast() {
		// Text of the latest toast, or null if none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String location(PubServiceType screen, int province, int city) {
		// Chooses a province, waits for that province's city list from the server, then chooses a
		// city. It returns "province-city" once the water item becomes clickable.
		click(screen, R.id.rel_location);
		String p = pick(province);
		waitForListDialog();
		String c = pick(city);
		waitFor(() -> screen.findViewById(R.id.rel_water).isClickable());
		return p + "-" + c;
	}

	@Test
	public void aWaterBillFoundByAccountIsOrderedWithItsFeeAndPaidOff() throws Exception {
		startApp();
		login("13800138020");
		PubServiceType types = open(PubServiceType.class);
		assertEquals(server.pageUrl("public-recharge"), loadedUrl(types));
		waitFor(() -> types.findViewById(R.id.rel_location).hasOnClickListeners());
		click(types, R.id.rel_water);
		// Choosing a service before a location only shows this message.
		assertEquals("请选择缴费省市", toast());

		assertEquals("广东-深圳市", location(types, 1, 1));
		click(types, R.id.rel_gas);
		// Gas is not offered for the 广东-深圳市 location.
		assertEquals("暂不支持此缴费项目", toast());
		assertEquals("上海-上海市", location(types, 0, 0));
		assertEquals("上海-上海市", text(types, R.id.tv_location));
		click(types, R.id.rel_water);

		PubCompany company = next(types, PubCompany.class);
		waitFor(() -> company.findViewById(R.id.rel_company).hasOnClickListeners());
		click(company, R.id.bt_next);
		assertEquals("请选择缴费单位", toast());
		click(company, R.id.rel_company);
		assertEquals("上海城投水务", pick(0));
		waitForListDialog();
		assertEquals("自来水费", pick(0));
		assertEquals("上海城投水务", text(company, R.id.tv_company));
		click(company, R.id.bt_next);
		assertEquals("请输入缴费账号", toast());
		type(company, R.id.et_number, "310099999");
		click(company, R.id.bt_next);
		assertEquals("请同意自助缴费服务协议", toast());
		click(company, R.id.iv_agree);
		click(company, R.id.bt_next);
		// An account with no bill on the server only shows a toast and opens nothing.
		waitFor(() -> "未查询到该缴费账号的账单".equals(toast()));
		type(company, R.id.et_number, "310012345");
		click(company, R.id.bt_next);
		waitFor(() -> started(company, PubBill.class));

		PubBill bill = next(company, PubBill.class);
		assertEquals("张*明", text(bill, R.id.tv_hostname));
		assertEquals("￥128.50", text(bill, R.id.tv_money));
		click(bill, R.id.bt_next);
		CreateOrder order = next(bill, CreateOrder.class);
		waitFor(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		// The order total of ￥129.78 is 1.28 more than the ￥128.50 bill; orderAmt keeps the bill's
		// 12850 fen.
		assertEquals("￥129.78", text(order, R.id.order_money));
		List<Ledger.Order> orders = ledger().orders(customerId);
		Ledger.Order o = orders.get(orders.size() - 1);
		assertEquals(12850, o.orderAmt);
		assertEquals("01", o.payTool);

		// The bill is paid by card; the payment runs the bill's paid hook
		PaymentState bank = PaymentTestCase.cardAtBank(server);
		PaymentTestCase.payByCard(order);
		// The card is charged the 12978 fen order total, fee included.
		assertEquals(500000 - 12978, bank.card(PaymentTestCase.PAN).balance);
		Bill b = conv().bill("SHWATER", "SHW01", "310012345");
		// Paying runs the bill's paid hook, which clears the amount owed.
		assertEquals(0, b.balance);
		assertEquals("公共缴费", ledger().trades(customerId, "OUT").get(0).transName);
	}
}
