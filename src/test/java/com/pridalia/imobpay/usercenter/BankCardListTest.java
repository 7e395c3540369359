/*
 * Checks the swipe actions on two card lists. The tests log in through MoneyOutTestCase, which
 * sets the card holder's real name, and seed cards into the server's MoneyOutState. swipeLeft
 * drags across a row and idles the main looper so the popup or the row's scroll has taken effect.
 * On the withdrawal list, swipeAndPress then finds a button in the latest popup by its label.
 * Outcomes are checked both in MoneyOutState and in the toast, using the parent's toast(), which
 * does not wait.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.MoneyOutState;
import com.pridalia.imobpay.convenience.NewCreditCardList;
import com.pridalia.imobpay.view.MySelfSwipeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankCardListTest extends MoneyOutTestCase {

	/** Drags a finger from the right of the row to its left. */
	private static void swipeLeft(ListView list, int position) {
		// Subtracts the first visible position, because getChildAt indexes only the rows on
		// screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The finger goes from 90% to 10% of the width in five moves 10 ms apart. On a 480 px
		// list, it starts at 432, ends at 48 and moves 76.8 px per step.
		float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() * 0.9f, to = list.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		// Runs the queued main-thread work so the popup or the row scroll exists before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the withdrawal list's row and presses the button with that text beside it. */
	private static void swipeAndPress(ListView list, int position, String button) {
		swipeLeft(list, position);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup buttons = (ViewGroup) popup.getContentView();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			TextView b = (TextView) buttons.getChildAt(i);
			if (button.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		// Fails with the missing label rather than silently pressing nothing.
		throw new AssertionError("no button " + button);
	}

	@Test
	public void swipingAWithdrawalAccountBindsOrDeletesIt() throws Exception {
		// The real name matches the holder name given to the seeded cards.
		BackendState.User u = login("13800138400", "张三");
		MoneyOutState mo = server.state().part(MoneyOutState.class);
		// The first card is kept so that later checks can compare the server's remaining card to
		// this same object. The second card uses the branch whose bank id is "308".
		MoneyOutState.Card icbc = mo.addCard(u.customerId, "01", "6222021234567890123", "张三", mo.branches.get(0));
		mo.addCard(u.customerId, "01", "6225881234567890", "张三",
				mo.branches.stream().filter(b -> b.bank.bankId.equals("308")).findFirst().get());
		WithdrawListActivity list = Robolectric.buildActivity(WithdrawListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.banklist_lv);
		// Both rows must be on screen before swiping, because swipeLeft reads the child views.
		waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 2);

		swipeAndPress(rows, 0, "绑定");
		dialog().findViewById(R.id.dialogok).performClick();
		// The bind is confirmed in the dialog, then the server's flagInfo for the first card must
		// become "01". The toast names the last four digits of that card, 0123.
		waitFor(() -> "01".equals(icbc.flagInfo));
		waitFor(() -> "设置成功，提现将转入尾号0123的账户".equals(toast()));

		// Deleting the bound card is refused by toast, with no confirm dialog.
		swipeAndPress(rows, 0, "删除");
		assertEquals("你的卡已经绑定，不能再进行绑定和删除！", toast());
		// The unbound second row can be deleted after confirming. The server then keeps only the
		// bound card.
		swipeAndPress(rows, 1, "删除");
		dialog().findViewById(R.id.dialogok).performClick();
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals(1, mo.cards(u.customerId, "01").size());
		assertEquals(icbc, mo.cards(u.customerId, "01").get(0));
		assertEquals("删除成功", toast());
	}

	@Test
	public void swipingACreditCardRowRevealsItsDeleteButton() throws Exception {
		BackendState.User u = login("13800138401", "张三");
		MoneyOutState mo = server.state().part(MoneyOutState.class);
		// This card is seeded with no branch.
		mo.addCard(u.customerId, "04", "4367421234567890", "张三", null);
		NewCreditCardList list = Robolectric.buildActivity(NewCreditCardList.class).setup().get();
		MySelfSwipeListView rows = list.findViewById(R.id.cardLlistView);
		waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 1);

		swipeLeft(rows, 0);
		View row = rows.getChildAt(0);
		// The swipe scrolls the row by exactly the width of its right view, which exposes
		// item_right.
		assertEquals(rows.getRightViewWidth(), row.getScrollX());
		row.findViewById(R.id.item_right).performClick();
		dialog().findViewById(R.id.dialogok).performClick();
		// Once the last card is gone, the list shows cardlayout.
		waitFor(() -> list.findViewById(R.id.cardlayout).getVisibility() == View.VISIBLE);
		assertTrue(mo.cards(u.customerId, "04").isEmpty());
		assertEquals("删除了 中国建设银行的卡", toast());
	}
}
