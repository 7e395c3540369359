/*
 * Checks how the home grid routes a tapped tile by login and authentication state. Logged out, a
 * tile opens Login. Logged in with authentication flag 0, it shows NeedauthDialog and starts
 * nothing. With flag 3, each tile not flagged "wait" or "withdrawim" starts the activity that
 * IntentHepler maps its id to. The click helper builds the tile from the adapter, clicks it and
 * reads the next start the application recorded.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.bean.IconBean;
import com.pridalia.imobpay.dialog.NeedauthDialog;
import com.pridalia.imobpay.usercenter.Login;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestCase {

	/**
	 * getNextStartedActivity consumes the intent it returns, so each call sees only starts made
	 * since the last read; null means the click started nothing.
	 */
	private Intent click(GridView grid, int position) {
		ListAdapter adapter = grid.getAdapter();
		grid.performItemClick(adapter.getView(position, null, grid), position, position);
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void menuItemsOpenTheirScreensOnlyForALoggedInAuthenticatedUser() throws Exception {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.iconlist);
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);

		// While logged out, the tile at position 9 leads to Login rather than its own screen.
		assertEquals(Login.class.getName(), click(grid, 9).getComponent().getClassName());

		register("13800138010", "pass1234");
		// The session is made directly in the server state and copied into PridaliaAppData, so no
		// login screen runs; flag 0 is the unauthenticated case the dialog check expects.
		BackendState.Session session = server.state().login(server.state().user("13800138010"));
		PridaliaAppData data = PridaliaAppData.getInstance(main);
		data.setLogin(true);
		data.setToken(session.token);
		data.setCustomerId(session.customerId);
		data.setMobileNo("13800138010");
		data.setAuthenFlag(0);
		assertNull(click(grid, 9));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof NeedauthDialog && prompt.isShowing());

		data.setAuthenFlag(3);
		// Items are parsed from the same raw resource the fragment reads and sorted by idx. The
		// loop relies on grid position i showing the i-th item in idx order.
		List<IconBean.IconMsgBean> items = new ArrayList<>(home.handleInputStream(home.getFromRaw()).getGetIconList());
		items.sort(Comparator.comparing(IconBean.IconMsgBean::getIdx));
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			IconBean.IconMsgBean item = items.get(i);
			if ("wait".equals(item.getFlag()) || "withdrawim".equals(item.getFlag())) {
				continue;
			}
			Intent opened = click(grid, i);
			// The item's name is the assertion message, so a failure names the tile that opened
			// the wrong screen.
			assertEquals(item.getName(), IntentHepler.getInstance().getActivityClass(item.getId()).getName(),
					opened.getComponent().getClassName());
		}
	}
}
