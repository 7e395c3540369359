package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.view.View;
import android.widget.FrameLayout;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.StartHandlers;
import com.pridalia.imobpay.salesofgoods.MerchandiseList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends TabTestCase {

	@Test
	public void theStoreTabShowsTheServersGoodsPicturesAndItsButtonsOpenTheShop() throws Exception {
		StartHandlers.StartState st = server.state().part(StartHandlers.StartState.class);
		st.addPublicPic("", "3", "shop1.png");
		st.addPublicPic("", "1", "offshelf.png");
		st.addPublicPic("1", "3", "banner.png");
		st.addPublicPic("", "3", "shop2.png");
		login("13800138020");
		MainFragmentActivity main = openMain();

		assertNull(tab(main, R.id.menu_layout_2));
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		PagerAdapter shown = pager.getAdapter();
		FrameLayout box = new FrameLayout(main);
		assertEquals(server.imageUrl("shop1.png"), ((View) shown.instantiateItem(box, 0)).getTag());
		assertEquals(server.imageUrl("shop2.png"), ((View) shown.instantiateItem(box, 1)).getTag());

		// 搜索：空的店铺号不打开，填了就按手机号找店
		main.findViewById(R.id.iv_search).performClick();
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
}
