/*
 * Tests the convenience top-up screens: phone, data, Q coin, fuel card, Alipay, shop card and game
 * account. Each screen is filled in, paid from the account balance, and checked against the
 * ledger's orders and balance and the server's list of top-ups. A stub contacts provider stands in
 * for the contacts app, so the phone screen's contact picker can be fed a known number. A last
 * test checks the local input checks, which show a toast and start nothing.
 */
package com.pridalia.imobpay.convenience.convpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.ConvenienceState.Product;
import com.pridalia.backend.ConvenienceState.TopUp;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.convenience.ConvenienceTestCase;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.GameAccountRecharge;
import com.pridalia.imobpay.convenience.ShopCardRecharge;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends ConvenienceTestCase {

	/** The contacts app: contact 7 has one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor takes the caller's projection, so each row's values must follow the order
			// of the columns the screen asks for.
			MatrixCursor c = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/contacts/7")) {
				c.addRow(new Object[] { "7", 1 });
			} else if (uri.getPath().startsWith("/data/phones") && "7".equals(args[0])) {
				c.addRow(new Object[] { "+86 139-1234-5678" });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Returns the newest entry; an empty list throws.
	 */
	private static <T> T last(List<T> l) {
		return l.get(l.size() - 1);
	}

	private static void waitForList(Activity a) {
		// The product and face-value lists are ready once lin_shopcard has a click listener.
		waitFor(() -> a.findViewById(R.id.lin_shopcard).hasOnClickListeners());
	}

	/** Picks the product and face value from the server's lists, chooses account payment and pays. */
	private Ledger.Order topUp(Activity a, int type, int value) {
		click(a, R.id.lin_shopcard);
		pick(type);
		// On some screens, choosing a product opens the face-value list at once; on others it has
		// to be opened with lin_cardvalue.
		if (!ShadowDialog.getLatestDialog().isShowing()) {
			click(a, R.id.lin_cardvalue);
		}
		pick(value);
		click(a, R.id.rel_type_account);
		click(a, R.id.bt_next);
		// rel_type_account selected payment from the account, so the order confirmation is paid
		// from the balance.
		return payFromAccount(next(a, CreateOrder.class));
	}

	@Test
	public void phoneTopUpToAContactsNumberIsPaidFromTheAccount() throws Exception {
		startApp();
		login("13800138000");
		// Credits 100000 fen so the top-up can be paid from the account.
		ledger().credit(customerId, 100000);
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MobileRecharge2 screen = open(MobileRecharge2.class);
		assertEquals(server.pageUrl("mobile-recharge"), loadedUrl(screen));
		waitForList(screen);
		assertEquals("13800138000", text(screen, R.id.phone));

		click(screen, R.id.iv_contacts);
		IntentForResult pickContact = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickContact.intent.getAction());
		// Takes the same picker start off the queue of started activities, so later checks do not
		// see it.
		shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pickContact.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		// The contact's "+86 139-1234-5678" is shown as 13912345678, without the country code and
		// separators.
		assertEquals("13912345678", text(screen, R.id.phone));

		// Product 0 with face value index 2 gives a 10000 fen order, and the balance falls from
		// 100000 to 90000, so no fee is charged here.
		Ledger.Order order = topUp(screen, 0, 2);
		assertEquals("0001000001", order.merchantId);
		assertEquals(10000, order.orderAmt);
		assertEquals(90000, ledger().balance(customerId));
		TopUp t = last(conv().topUps);
		assertEquals("13912345678", t.target);
		assertEquals("手机充值", t.kind);
		assertEquals("手机充值", last(ledger().trades(customerId, "OUT")).transName);
	}

	@Test
	public void dataTopUpOffersThePacksOfTheTypedNumbersCarrier() throws Exception {
		login("13800138001");
		ledger().credit(customerId, 100000);
		FlowRecharge2 screen = open(FlowRecharge2.class);
		waitForList(screen);
		assertEquals("300M全国流量", screen.coinlist.get(1).getOnlinename());

		type(screen, R.id.phone, "18912345678");
		// Typing the number reloads the packs for its carrier; the test waits for the list of
		// three.
		waitFor(() -> screen.coinlist.size() == 3 && "1G省内流量".equals(screen.coinlist.get(2).getOnlinename()));
		click(screen, R.id.lin_shopcard);
		pick(0);
		// pick returns the label of the chosen entry.
		assertEquals("500M全国流量", pick(1));
		assertEquals("￥30.00", text(screen, R.id.chargemoney));
		click(screen, R.id.rel_type_account);
		click(screen, R.id.bt_next);
		Ledger.Order order = payFromAccount(next(screen, CreateOrder.class));

		// The order description joins its fields with "|": it holds 500, 3000 (the ￥30.00 price in
		// fen), the number, and a last field.
		assertEquals("500|3000|18912345678|1", order.orderDesc);
		// 100000 - 3000 = 97000 fen left.
		assertEquals(97000, ledger().balance(customerId));
		TopUp t = last(conv().topUps);
		assertEquals("18912345678", t.target);
		assertEquals("流量充值", t.kind);
	}

	@Test
	public void qcoinFuelAlipayShopCardAndGameTopUpsArePaidWithTheirFee() throws Exception {
		login("13800138002");
		ledger().credit(customerId, 1000000);
		// Each row holds the screen, product index, face-value index, product key, target account,
		// and an optional filler for screens without a plain phone field.
		Object[][] jobs = {
				{ QcoinRecharge2.class, 0, 1, "GAME4980", "12345678", null },
				{ RefuelRecharge2.class, 1, 0, "CARD60402", "1000113200001234567", (Consumer<Activity>) a -> {
					// The fuel screen needs a mobile number, a name and a card number instead of
					// the phone field.
					type(a, R.id.mobile_edit, "13800138002");
					type(a, R.id.realname_edit, "张三");
					type(a, R.id.card_edit, "1000113200001234567");
				} },
				{ AlipayRecharge2.class, 0, 1, "CARD60200", "13700137000", null },
				{ ShopCardRecharge.class, 2, 0, "CARD60262", "13600136000", null },
				{ GameAccountRecharge.class, 4, 1, "GAME24180", "bk_player01", null } };
		long balance = 1000000;
		for (Object[] job : jobs) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<? extends Activity>) job[0]);
			waitForList(screen);
			if (job[5] == null) {
				type(screen, R.id.phone, (String) job[4]);
			} else {
				((Consumer<Activity>) job[5]).accept(screen);
			}
			Ledger.Order order = topUp(screen, (Integer) job[1], (Integer) job[2]);

			Product p = conv().products.get(job[3]);
			// Face values are yuan; times 100 gives fen.
			long fen = p.values.get((Integer) job[2]) * 100L;
			assertEquals(p.merchantId, order.merchantId);
			assertEquals(fen, order.orderAmt);
			// The fee is in permille, with integer division: 10000 fen at 5 permille would give
			// 10000 + 50 = 10050.
			assertEquals(fen + fen * p.feePermille / 1000, order.realAmt);
			// Keeps a running balance, because every job is paid from the same account.
			balance -= order.realAmt;
			assertEquals(balance, ledger().balance(customerId));
			TopUp t = last(conv().topUps);
			assertEquals(job[4], t.target);
			assertEquals(p.name, t.productName);
		}
	}

	@Test
	public void aMissingOrShortAccountOrNoAmountShowsItsMessageAndSendsNothing() throws Exception {
		login("13800138003");
		MobileRecharge2 phone = open(MobileRecharge2.class);
		waitForList(phone);
		// An empty or short number gets the 11-digit message; a full number with no face value
		// chosen gets the amount message.
		String[][] cases = { { "", "请输入11位手机号码" }, { "1391234", "请输入11位手机号码" },
				{ "13912345678", "请选择充值面额" } };
		for (String[] c : cases) {
			type(phone, R.id.phone, c[0]);
			click(phone, R.id.bt_next);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		QcoinRecharge2 qq = open(QcoinRecharge2.class);
		waitForList(qq);
		type(qq, R.id.phone, "123");
		click(qq, R.id.bt_next);
		assertEquals("请输入正确的QQ号码", ShadowToast.getTextOfLatestToast());

		assertNull(shadowOf(phone).getNextStartedActivity());
		assertNull(shadowOf(qq).getNextStartedActivity());
		// No order was created on the server by any rejected input.
		assertTrue(ledger().orders(customerId).isEmpty());
	}
}
