/*
 * Shows the server's notices in the popup that opens on the main screen, and in the message
 * centre. Two notices are seeded before login. In the popup, the later one is listed first, and
 * tapping a row opens a dialog with that notice's content. The message centre opens the detail
 * screen, which shows the title, the content and the effect time formatted with dashes. Opening it
 * also leaves the phone's unread count in preferences at 0.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.activity.MainFragmentActivity;
import com.pridalia.imobpay.activity.Scene_ShowMsg;
import com.pridalia.imobpay.tools.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends AccountTestCase {

	private static final String PHONE = "13312345678";

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theServersNoticesAreListedAndOneOpens() throws Exception {
		register(PHONE, "pass1234");
		server.state().addNotice("春节放假通知", "春节期间提现顺延到节后第一个工作日。");
		// Kept so that its effectTime can be compared with the date shown later.
		BackendState.Notice fee = server.state().addNotice("费率调整", "自下月起刷卡费率调整为0.6%。");
		login(PHONE, "pass1234");

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// The main screen opens Scene_ShowMsg by itself once the user is logged in.
		Scene_ShowMsg popup = next(main, Scene_ShowMsg.class);
		ListView titles = (ListView) popup.findViewById(R.id.list);
		assertEquals(2, titles.getAdapter().getCount());
		assertEquals("费率调整", text(titles.getAdapter().getView(0, null, titles), R.id.title_txt));
		// Row 1 is the notice added first. The dialog shows its content.
		titles.performItemClick(titles.getChildAt(1), 1, 1);
		assertEquals("春节期间提现顺延到节后第一个工作日。", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tip));

		click(main, R.id.rel_msg);
		Information centre = next(main, Information.class);
		ListView list = (ListView) centre.findViewById(R.id.lv_information);
		list.performItemClick(list.getChildAt(0), 0, 0);
		InfomationDetail detail = next(centre, InfomationDetail.class);
		assertEquals("费率调整", text(detail.getWindow().getDecorView(), R.id.tv_infomation_title));
		assertEquals("自下月起刷卡费率调整为0.6%。", text(detail.getWindow().getDecorView(), R.id.tv_infomation_content));
		// The first eight characters of effectTime are split four, two and two, then joined with
		// dashes.
		assertEquals(fee.effectTime.substring(0, 4) + "-" + fee.effectTime.substring(4, 6) + "-" + fee.effectTime.substring(6, 8),
				text(detail.getWindow().getDecorView(), R.id.tv_infomation_time));
		// The default of -1 tells a missing key apart from a count of 0.
		assertEquals(0, PreferenceUtil.getInstance(detail).getInt("unreadNoticeNumber_" + PHONE, -1));
	}
}
