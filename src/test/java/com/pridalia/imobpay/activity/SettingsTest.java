/*
 * Covers the settings tab and the Update screen. The first test gives the server release 9.9.9 and
 * declines the update offered at launch. It logs in and checks that each settings row starts its
 * screen or the feedback mail intent. Accepting the update on the Update screen must then queue a
 * DownloadManager request from the server's download path into the app's external downloads
 * folder. The second test adds no release and expects Update to report that nothing is needed and
 * to hide its next button.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.StartHandlers;
import com.pridalia.imobpay.setting.AboutUs;
import com.pridalia.imobpay.setting.Update;
import com.pridalia.imobpay.setting.UserInstructions;
import com.pridalia.imobpay.usercenter.Login;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends TabTestCase {

	/** Runs the welcome screen until it opens the main screen. */
	private static void runUntilMain(WelcomeActivity welcome) {
		// runUntilStarted returns the intent the welcome screen started, which must target
		// MainFragmentActivity.
		assertEquals(MainFragmentActivity.class.getName(), runUntilStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void theSettingsTabOpensInstructionsAboutFeedbackMailAndTheUpdateTheServerOffered() throws Exception {
		// The release is added before the welcome screen is built, so the check at launch already
		// sees it.
		server.state().part(StartHandlers.StartState.class).addRelease("9.9.9", "新增扫一扫", false);
		// 启动时查到更新，先不更新
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runUntilMain(welcome);
		// Resetting drops the launch dialog, so the later lookup returns the Update screen's offer
		// and not this one.
		ShadowAlertDialog.reset();

		MainFragmentActivity main = openMain();
		// Logged out, the settings tab starts Login; after logging in it starts nothing.
		assertEquals(Login.class.getName(), tab(main, R.id.menu_layout_4).getComponent().getClassName());
		login("13800138030");
		assertNull(tab(main, R.id.menu_layout_4));
		assertEquals("4000000000", ((TextView) main.findViewById(R.id.tv_menu32)).getText().toString());

		main.findViewById(R.id.menu_layout1).performClick();
		// Instructions and About are read from the application's record of starts, while mail and
		// Update are read from the activity's.
		assertEquals(UserInstructions.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menu_layout2).performClick();
		assertEquals(AboutUs.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.menu_layout6).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@example.com", mail.getDataString());
		main.findViewById(R.id.menu_layout8).performClick();
		// Update is started for a result, so it appears in the for-result queue and not in the
		// plain one.
		Intent check = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Update.class.getName(), check.getComponent().getClassName());

		Update update = Robolectric.buildActivity(Update.class, check).setup().get();
		assertEquals("发现新版本", ((TextView) update.findViewById(R.id.tv_info)).getText().toString().trim());
		update.findViewById(R.id.bt_next).performClick();
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新增扫一扫", ((TextView) shadowOf(offer).getView().findViewById(R.id.tv_info)).getText().toString().trim());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the tap's queued work run before the download request is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
		// The URL is server.address() plus "download/imobpay-9.9.9.apk", and the file goes under
		// the external downloads folder in an imobpay subfolder.
		assertEquals(server.address() + "download/imobpay-9.9.9.apk", request.getUri().toString());
		assertEquals(update.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
				+ "/imobpay/imobpay-9.9.9.apk", request.getDestination().getPath());
	}

	@Test
	public void withNoNewerReleaseTheUpdateScreenOffersNothing() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		runUntilMain(welcome);
		// Built without an intent, after the welcome screen has run its launch check with no
		// release on the server.
		Update update = Robolectric.buildActivity(Update.class).setup().get();
		assertEquals("不需要更新", ((TextView) update.findViewById(R.id.tv_info)).getText().toString().trim());
		// With nothing to download, the next button is GONE, not merely disabled.
		assertTrue(update.findViewById(R.id.bt_next).getVisibility() == View.GONE);
	}
}
