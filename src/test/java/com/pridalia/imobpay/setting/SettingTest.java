/*
 * Drives the settings tab the way a user would and checks what each row's screen shows or sends to
 * the test server. fromSettingsTab hosts SettingFragment in a bare FragmentActivity, clicks one
 * row, checks that the Intent it started names the expected screen, and builds that screen from
 * that Intent. The update tests save values in PreferenceUtil before the screen opens, since the
 * screen shows what was stored there. The application form is checked against
 * server.state().consignees(), and the form helpers type, click, pick and toast come from
 * AccountTestCase.
 */
package com.pridalia.imobpay.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.activity.SettingFragment;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.usercenter.AccountTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AccountTestCase {

	/** The settings tab as the main screen shows it; pressing a row opens the screen it names. */
	private static <T extends Activity> T fromSettingsTab(int row, Class<T> type) {
		// The host is fully set up first so that its content view exists to receive the fragment.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SettingFragment tab = new SettingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Forces the commit to run now, because tab.getView() on the next line is null until the
		// transaction has run.
		host.getSupportFragmentManager().executePendingTransactions();
		tab.getView().findViewById(row).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity takes the Intent off the application's queue, so each call of
		// this helper sees only the Intent from its own click.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started Intent so the screen gets whatever extras the row put on it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theUpdateCheckShowsWhatTheStartScreenFound() {
		PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveString("updateInfo", "不需要更新");
		Update current = fromSettingsTab(R.id.menu_layout8, Update.class);
		assertEquals("2.9.2.1", text(current, R.id.tv_version));
		assertEquals("不需要更新", text(current, R.id.tv_info));
		assertEquals(View.GONE, current.findViewById(R.id.bt_next).getVisibility());

		// All four keys are saved before a second Update is opened, because the first screen
		// already showed the old values.
		prefs.saveString("updateInfo", "发现新版本");
		prefs.saveString("version", "2.9.3.0");
		prefs.saveString("updateContent", "修复收款问题\n");
		prefs.saveString("updateUrl", server.address() + "imobpay.apk");
		Update newer = fromSettingsTab(R.id.menu_layout8, Update.class);
		assertEquals("发现新版本", text(newer, R.id.tv_info));
		// Pressing next opens an AlertDialog whose tv_info holds updateContent exactly, including
		// the trailing newline.
		click(newer, R.id.bt_next);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复收款问题\n", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
	}

	@Test
	public void aboutUsAndTheInstructionsOpenWithTheirText() {
		AboutUs about = fromSettingsTab(R.id.menu_layout2, AboutUs.class);
		assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_title));
		assertTrue(text(about, R.id.tv_content).startsWith("iMobPay是一款面向商户的移动支付应用"));
		UserInstructions help = fromSettingsTab(R.id.menu_layout1, UserInstructions.class);
		assertEquals(help.getString(R.string.user_instructions), text(help, R.id.tv_title));
		assertTrue(text(help, R.id.tv_content).startsWith("iMobPay使用说明"));
	}

	@Test
	public void anApplicationWithThePickedPlaceReachesTheServer() {
		ApplyInfo apply = fromSettingsTab(R.id.menu_layout9, ApplyInfo.class);
		type(apply, R.id.et_name, "李四");
		type(apply, R.id.et_phone, "13611112222");
		type(apply, R.id.et_address, "天河路100号");
		type(apply, R.id.et_msg, "要两台");
		click(apply, R.id.tv_pron);
		// Three picks choose province, city and district by row index. Rows 2, 0, 2 give the place
		// that the next assertion expects, joined with no separator.
		pick(2);
		pick(0);
		pick(2);
		assertEquals("广东省广州市天河区", text(apply, R.id.tv_pron));
		click(apply, R.id.bt_next);
		assertEquals("申请提交成功", toast());
		assertTrue(apply.isFinishing());

		// The server gets the place text and the street typed together as one address, with
		// nothing between them.
		BackendState.Consignee c = server.state().consignees().get(0);
		assertEquals("李四", c.proposer);
		assertEquals("13611112222", c.contactMobileno);
		assertEquals("广东省广州市天河区天河路100号", c.address);
		assertEquals("要两台", c.remark);
	}

	@Test
	public void anApplicationWithoutAPhoneOrPlaceIsNotSent() {
		ApplyInfo apply = fromSettingsTab(R.id.menu_layout9, ApplyInfo.class);
		type(apply, R.id.et_name, "李四");
		type(apply, R.id.et_address, "天河路100号");
		// The phone is checked before the place: with both empty, only the phone toast appears.
		// The name alone does not pass.
		click(apply, R.id.bt_next);
		assertEquals(apply.getString(R.string.phone_cant_null), ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_phone, "13611112222");
		click(apply, R.id.bt_next);
		assertEquals(apply.getString(R.string.pron_cant_null), ShadowToast.getTextOfLatestToast());
		// Neither refused press stored anything on the server.
		assertTrue(server.state().consignees().isEmpty());
	}
}
