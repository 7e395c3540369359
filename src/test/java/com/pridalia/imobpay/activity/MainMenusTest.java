/*
 * Drives the menu editor of MainActivity end to end. It deletes the withdrawal tile by long press,
 * adds the JD card recharge tile through MoreMenusActivity and checks that it opens JDRecharge. It
 * then exits with two back presses, checks the stored preference and logs in again to see the
 * stored menu. The application singleton is swapped by reflection for a subclass whose exit only
 * records the call, and it is set back to null in finally.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.bean.MenuInfo;
import com.pridalia.imobpay.convenience.JDRecharge;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenusTest extends TabTestCase {

	/** The menu names the grid shows. */
	private static List<String> shown(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.menus);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_tv)).getText().toString());
		}
		return names;
	}

	private static View tile(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.menus);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void theMenuEditorsChoiceIsStoredOnExitAndShownAfterTheNextLogin() throws Exception {
		// 退出程序时进程结束：这里只记下
		Field instance = PridaliaApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		boolean[] exited = { false };
		instance.set(null, new PridaliaApplication() {
			@Override
			public void exit() {
				exited[0] = true;
			}
		});
		try {
			register("13800138050", "pass1234");
			authenticate("13800138050");
			loginThroughScreen("13800138050");
			// Built with the homeCell intent for "更多", the one the home grid's tile would send.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, homeCell("更多", MainActivity.class)).setup().get();
			GridView grid = (GridView) main.findViewById(R.id.menus);
			assertEquals(List.of("当面收款", "手机商城", "便民服务", "交易明细", "提现", "更多"), shown(main));
			// 长按“提现”，点删除
			View withdraw = tile(main, 4);
			// The long-click listener is called directly with the same tile view whose delete icon
			// is clicked next.
			grid.getOnItemLongClickListener().onItemLongClick(grid, withdraw, 4, 4);
			withdraw.findViewById(R.id.menu_iv_del).performClick();
			assertEquals(List.of("当面收款", "手机商城", "便民服务", "交易明细", "更多"), shown(main));

			// 更多：已在主界面的菜单不再列出，选“京东卡充值”，点它打开京东充值
			grid.performItemClick(tile(main, 4), 4, 4);
			// After the deletion, position 4 holds "更多". It is started for a result, which has to
			// be handed back by hand further on.
			ShadowActivity.IntentForResult more = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(MoreMenusActivity.class.getName(), more.intent.getComponent().getClassName());
			MoreMenusActivity editor = Robolectric.buildActivity(MoreMenusActivity.class, more.intent).setup().get();
			ListView list = (ListView) editor.findViewById(R.id.menus);
			List<String> offered = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				offered.add(((MenuInfo) list.getAdapter().getItem(i)).getLinkname());
			}
			// The editor lists menus not on the grid: the deleted 提现 is offered again, while the
			// shown 交易明细 is not.
			assertTrue(offered.contains("提现") && !offered.contains("交易明细"));
			int pick = offered.indexOf("京东卡充值");
			list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
			assertTrue(editor.isFinishing());
			shadowOf(main).receiveResult(more.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
			assertEquals(List.of("当面收款", "手机商城", "便民服务", "交易明细", "京东卡充值", "更多"), shown(main));
			// Position 4 is now the added 京东卡充值, and clicking it starts JDRecharge.
			grid.performItemClick(tile(main, 4), 4, 4);
			assertEquals(JDRecharge.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

			// 连按两次返回键退出：先存下选的菜单
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The first back press only shows the press-again toast; the second must finish the
			// screen and call exit.
			assertEquals(main.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(exited[0] && main.isFinishing());
			// The list is stored under "menulist_" plus the phone number as a comma-joined string.
			// It holds the last three tiles, not the first three, which appear again unchanged
			// after the next login.
			assertEquals("交易明细,京东卡充值,更多", PreferenceUtil.getInstance(main).getString("menulist_13800138050", ""));

			// 下次登录后从首页的“更多”进入，显示存下的菜单
			loginThroughScreen("13800138050");
			MainActivity next = Robolectric.buildActivity(MainActivity.class, homeCell("更多", MainActivity.class)).setup().get();
			assertEquals(List.of("当面收款", "手机商城", "便民服务", "交易明细", "京东卡充值", "更多"), shown(next));
		} finally {
			// Clearing the field keeps the stub application from reaching later tests.
			instance.set(null, null);
		}
	}
}
