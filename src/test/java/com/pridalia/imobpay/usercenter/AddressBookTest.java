/*
 * Works the address book end to end against the test server. The user registers and logs in, and
 * addresses are seeded or read through server.state() by the held() helper. shown() waits for the
 * list to load and renders each row to text, with "(默认)" appended to the row whose tv_default is
 * visible. The list only reloads when it is paused and resumed, so each change made on an
 * AddressInfo screen is followed by controller.pause().resume() before the rows are read. Deletion
 * goes through a left swipe, a popup button and a confirm dialog.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AccountTestCase {

	private static final String PHONE = "13512345678";

	/**
	 * Reads the server's stored list for PHONE's customer, so assertions see what was saved rather
	 * than what the list shows.
	 */
	private List<BackendState.Address> held() {
		return server.state().addresses(server.state().user(PHONE).customerId);
	}

	/** The names the list shows, top to bottom, once the list the server holds has arrived. */
	private static String shown(AddressListActivity list, int count) {
		// The adapter arrives asynchronously, so waiting on its row count is what makes the rows
		// below valid. For example, one default row named 张三 plus one plain row named 李四 reads
		// "张三(默认) 李四".
		ListView lv = (ListView) list.findViewById(R.id.banklist_lv);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < count; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			names.append(((TextView) row.findViewById(R.id.tv_name)).getText())
					.append(row.findViewById(R.id.tv_default).getVisibility() == View.VISIBLE ? "(默认)" : "").append(' ');
		}
		return names.toString().trim();
	}

	private static void swipeLeft(ListView lv, int position) {
		// position is used directly as a child index, which holds only while the list's first
		// visible row is row 0.
		View row = lv.getChildAt(position);
		// The gesture starts 10 px in from the right edge at the row's vertical middle, then moves
		// 200 px left over 100 ms.
		float x = lv.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
	}

	@Test
	public void addressesAreAddedEditedAndDeletedAndTheListShowsTheServers() throws Exception {
		register(PHONE, "pass1234");
		login(PHONE, "pass1234");
		// Seeded before the list opens, so the first load shows this address, and the list marks
		// it as the default. The server form joins the parts of an address with "|".
		server.state().addAddress(server.state().user(PHONE).customerId, "张三", "13800000001", "北京市|东城区||东长安街1号", "100010", "1");
		ActivityController<AddressListActivity> controller = Robolectric.buildActivity(AddressListActivity.class,
				walletRow(R.id.mycenter_menu_8, AddressListActivity.class)).setup();
		AddressListActivity list = controller.get();
		assertEquals("张三(默认)", shown(list, 1));

		// iv_right opens AddressInfo with an empty form.
		click(list, R.id.iv_right);
		AddressInfo add = next(list, AddressInfo.class);
		type(add, R.id.et_name, "李四");
		type(add, R.id.et_phone, "13611112222");
		type(add, R.id.et_postcode, "518000");
		type(add, R.id.et_address, "科技园南路8号");
		click(add, R.id.tv_pron);
		// Picks 2, 1, 2 select the province, city and district that the stored address begins with
		// below.
		pick(2);
		pick(1);
		pick(2);
		click(add, R.id.tv_right);
		waitFor(add::isFinishing);
		// The new address is the second entry on the server, stored as place parts and street
		// joined by "|".
		assertEquals("广东省|深圳市|南山区|科技园南路8号", held().get(1).address);

		// Pausing and resuming makes the list fetch again. Without it, the list would still hold
		// one row.
		controller.pause().resume();
		assertEquals("张三(默认) 李四", shown(list, 2));
		ListView lv = (ListView) list.findViewById(R.id.banklist_lv);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		AddressInfo view = next(list, AddressInfo.class);
		// Opening an existing row shows the stored "|" parts of the place separated by spaces,
		// with the street in its own field.
		assertEquals("广东省 深圳市 南山区", ((TextView) view.findViewById(R.id.tv_pron)).getText().toString());
		assertEquals("科技园南路8号", ((TextView) view.findViewById(R.id.et_address)).getText().toString());
		// The name can only be saved after this first tv_right press. The second press saves it.
		click(view, R.id.tv_right);
		type(view, R.id.et_name, "李四娘");
		click(view, R.id.tv_right);
		waitFor(view::isFinishing);
		assertEquals("李四娘", held().get(1).contactName);

		controller.pause().resume();
		assertEquals("张三(默认) 李四娘", shown(list, 2));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		AddressInfo other = next(list, AddressInfo.class);
		// bt_next on an existing address makes it the default, and the list then puts the default
		// row first.
		click(other, R.id.bt_next);
		waitFor(other::isFinishing);
		controller.pause().resume();
		assertEquals("李四娘(默认) 张三", shown(list, 2));
		// Row 0 is now 李四娘. The popup's second button deletes, and the dialog's ok button
		// confirms.
		swipeLeft(lv, 0);
		LinearLayout buttons = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		buttons.getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogok).performClick();
		assertEquals("张三(默认)", shown(list, 1));
		// The delete reached the server, leaving only the seeded address.
		assertEquals(1, held().size());
	}

	@Test
	public void anEmptyBookOffersToAddButAShortPhoneOrNoPlaceIsNotSaved() throws Exception {
		register(PHONE, "pass1234");
		login(PHONE, "pass1234");
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
				walletRow(R.id.mycenter_menu_8, AddressListActivity.class)).setup().get();
		// An empty book shows cardlayout instead of the list. Its iv_card opens the add form.
		waitFor(() -> list.findViewById(R.id.cardlayout).getVisibility() == View.VISIBLE);
		click(list, R.id.iv_card);
		AddressInfo add = next(list, AddressInfo.class);
		type(add, R.id.et_name, "李四");
		type(add, R.id.et_phone, "1361111");
		type(add, R.id.et_postcode, "518000");
		type(add, R.id.et_address, "科技园南路8号");
		// A 7-digit phone is refused with the number toast before the missing place is checked.
		click(add, R.id.tv_right);
		assertEquals(add.getString(R.string.please_enter_the_correct_number), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_phone, "13611112222");
		click(add, R.id.tv_right);
		assertEquals(add.getString(R.string.pron_cant_null), ShadowToast.getTextOfLatestToast());
		// Neither refused save stored an address.
		assertTrue(held().isEmpty());
	}
}
