/*
 * Tests of the main screen's bottom tabs, built on TabTestCase's login, openMain and tab helpers.
 * The store test seeds public pictures on the server and reads the store pager's items back
 * through their tags. It then checks that the search and right buttons start MerchandiseList with
 * a ShopType extra. The tab test presses each tab between presses of the home tab and checks which
 * fragment fills the content area, or which screen is started.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.StartHandlers;
import com.pridalia.imobpay.salesofgoods.MerchandiseList;
import com.pridalia.imobpay.usercenter.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends TabTestCase {

	@Test
	public void theStoreTabShowsTheServersGoodsPicturesAndItsButtonsOpenTheShop() throws Exception {
		StartHandlers.StartState st = server.state().part(StartHandlers.StartState.class);
		// Of these four, only shop1 and shop2, both with an empty first argument and "3", are
		// expected in the pager, in the order they were added. offshelf ("1") and banner (first
		// argument "1") are expected to be left out.
		st.addPublicPic("", "3", "shop1.png");
		st.addPublicPic("", "1", "offshelf.png");
		st.addPublicPic("1", "3", "banner.png");
		st.addPublicPic("", "3", "shop2.png");
		login("13800138020");
		MainFragmentActivity main = openMain();

		assertNull(tab(main, R.id.menu_layout_2));
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// openMain already waited for an adapter on this same pager, so the store tab is only
		// taken as loaded once the count is exactly 2.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		PagerAdapter shown = pager.getAdapter();
		// The detached FrameLayout serves only as a container for instantiateItem. Each item view
		// returned carries its picture's URL as its tag.
		FrameLayout box = new FrameLayout(main);
		assertEquals(server.imageUrl("shop1.png"), ((View) shown.instantiateItem(box, 0)).getTag());
		assertEquals(server.imageUrl("shop2.png"), ((View) shown.instantiateItem(box, 1)).getTag());

		// 搜索：空的店铺号不打开，填了就按手机号找店
		main.findViewById(R.id.iv_search).performClick();
		// With the store-id field still empty, the search press must start nothing.
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
		((EditText) main.findViewById(R.id.et_storeid)).setText("138 0013 8021");
		main.findViewById(R.id.iv_search).performClick();
		Intent search = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MerchandiseList.class.getName(), search.getComponent().getClassName());
		assertEquals("search", search.getStringExtra("ShopType"));
		assertEquals("138 0013 8021", search.getStringExtra("SearchPhone"));

		main.findViewById(R.id.iv_right).performClick();
		Intent mine = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(MerchandiseList.class.getName(), mine.getComponent().getClassName());
		assertEquals("mine", mine.getStringExtra("ShopType"));
	}

	/** Asserts the fragment in the content area is of the type and laid out there, and returns it. */
	private static Fragment shown(MainFragmentActivity main, Class<? extends Fragment> type) {
		// The failure message is the fragment's toString, so a wrong fragment, or null, is named
		// when the check fails.
		Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(String.valueOf(fragment), type.isInstance(fragment));
		// Checking the view's parent proves the fragment is laid out inside the content container,
		// and not merely registered with the manager.
		assertSame(main.findViewById(R.id.content), fragment.getView().getParent());
		return fragment;
	}

	/** Presses 收款 and asserts the home tab shows its grid. */
	private void home(MainFragmentActivity main) {
		// tab returns null when no activity was started, so the home tab must switch fragments
		// inside this screen.
		assertNull(tab(main, R.id.menu_layout_1));
		shown(main, HomeFragment.class);
		GridView grid = (GridView) main.findViewById(R.id.iconlist);
		assertTrue(grid.isShown());
		assertEquals(16, grid.getAdapter().getCount());
	}

	@Test
	public void eachTabPressShowsItsOwnFragmentAndTheHomeTabItsGrid() throws Exception {
		login("13800138022");
		MainFragmentActivity main = openMain();
		// Pressing home twice in a row checks that reselecting the current tab still leaves the
		// grid showing.
		home(main);
		home(main);
		assertNull(tab(main, R.id.menu_layout_2));
		shown(main, StoreFragment.class);
		assertTrue(main.findViewById(R.id.iv_search).isShown());
		home(main);
		// Unlike the other tabs, the third tab starts UserCenterActivity instead of swapping a
		// fragment.
		assertEquals(UserCenterActivity.class.getName(), tab(main, R.id.menu_layout_3).getComponent().getClassName());
		home(main);
		assertNull(tab(main, R.id.menu_layout_4));
		shown(main, SettingFragment.class);
		assertTrue(main.findViewById(R.id.menu_layout8).isShown());
		home(main);
	}
}
