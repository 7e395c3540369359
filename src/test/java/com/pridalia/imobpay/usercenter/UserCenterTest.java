/*
 * Robolectric tests of the wallet screen UserCenterActivity: the notice badge and balances, the
 * avatar taken with the camera and then cropped, and logout. The tests drive screens with clicks
 * and feed activity results back through shadowOf(...).receiveResult, as the system would deliver
 * them. Notices, the ledger credit and sessions are seeded and checked through server.state().
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.activity.HomeFragment;
import com.pridalia.imobpay.activity.MainFragmentActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.activity.TabTestCase;
import com.pridalia.imobpay.tools.PreferenceUtil;
import com.pridalia.imobpay.view.CircularImage;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends TabTestCase {

	/** Selects the wallet tab: it opens the user centre, the main screen goes back to its home tab. */
	private Intent walletTab(MainFragmentActivity main) {
		main.findViewById(R.id.menu_layout_3).performClick();
		// Idling the main looper runs the work the tab click posted, so the started intent and the
		// fragment swap are both in place before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
		return opened;
	}

	private static Bitmap shown(UserCenterActivity uc) {
		// Reads the bitmap behind the CircularImage avatar; the cast expects the avatar's drawable
		// to be a BitmapDrawable.
		return ((BitmapDrawable) ((CircularImage) uc.findViewById(R.id.ci)).getDrawable()).getBitmap();
	}

	/** A JPEG of the given size written where the camera or the crop was told to write. */
	private static void writeJpeg(Uri to, int size) throws Exception {
		// The image is written with javax.imageio because the test runs on the JVM, and the Uri's
		// path is used as a plain file path. Only the size matters, so the image is left blank.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", new File(to.getPath()));
	}

	@Test
	public void theWalletShowsTheBalanceAndTheNewNoticesWhichTheMessageListMarksRead() throws Exception {
		// One notice is added before login and one after; the badge below counts both.
		server.state().addNotice("系统升级", "今晚系统升级");
		login("13800138040");
		server.state().addNotice("费率调整", "下月起费率调整");
		// The 12345 fen credited here appears as ￥123.45 for both the total and the withdrawable
		// amount.
		server.state().part(Ledger.class).credit(server.state().user("13800138040").customerId, 12345);
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, walletTab(openMain())).setup().get();
		TextView badge = (TextView) uc.findViewById(R.id.tv_notenum);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		uc.findViewById(R.id.main_mid_left_a).performClick();
		TextView total = (TextView) uc.findViewById(R.id.main_tv_myzichan);
		// Tapping main_mid_left_a reveals main_mid_left_b with the balances, so the test waits on
		// that visibility.
		waitFor(() -> uc.findViewById(R.id.main_mid_left_b).getVisibility() == View.VISIBLE);
		assertEquals("￥123.45", total.getText().toString());
		assertEquals("￥123.45", ((TextView) uc.findViewById(R.id.main_tv_ketixian)).getText().toString());

		uc.findViewById(R.id.mycenter_menu_3).performClick();
		ShadowActivity.IntentForResult messages = shadowOf(uc).getNextStartedActivityForResult();
		Information list = Robolectric.buildActivity(Information.class, messages.intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_information);
		// Both notices are listed, newest first.
		assertEquals(2, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_msg_title);
		assertEquals("费率调整", first.getText().toString());
		// A RESULT_OK coming back from the message list hides the badge.
		shadowOf(uc).receiveResult(messages.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void aPhotoTakenAndCroppedBecomesTheAvatarAndStaysAfterReopening() throws Exception {
		login("13800138041");
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		uc.findViewById(R.id.ci).performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		// 没有存储卡时只提示
		picker.getContentView().findViewById(R.id.btn_take_photo).performClick();
		// Without mounted external storage, the take-photo button only shows a toast and starts no
		// camera.
		assertEquals("SD卡目前不可用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(uc).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		uc.findViewById(R.id.ci).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();

		ShadowActivity.IntentForResult camera = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test writes a 40×40 JPEG to the camera's EXTRA_OUTPUT Uri and then returns
		// RESULT_OK, which makes the activity start the crop.
		writeJpeg((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 40);
		shadowOf(uc).receiveResult(camera.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writeJpeg((Uri) crop.intent.getParcelableExtra("output"), 20);
		shadowOf(uc).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The width is 20 and not 40, so the avatar comes from the cropped file and not from the
		// camera's.
		assertEquals(20, shown(uc).getWidth());

		// The avatar file path is saved in preferences under ICO_ plus the phone number, and a
		// fresh activity reloads the avatar from there.
		String saved = PreferenceUtil.getInstance(uc).getString("ICO_13800138041", "");
		assertTrue(new File(saved).isFile());
		UserCenterActivity again = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(20, shown(again).getWidth());
	}

	@Test
	public void logoutEndsTheSessionOnTheServerAndTheMainScreenStays() throws Exception {
		login("13800138042");
		String token = PridaliaAppData.getInstance(RuntimeEnvironment.getApplication()).getToken();
		MainFragmentActivity main = openMain();
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, walletTab(main)).setup().get();

		// 取消退出：什么也不发
		uc.findViewById(R.id.bt_quit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button sends nothing, so the session token still exists on the server and
		// the screen stays open.
		assertNotNull(server.state().session(token));
		assertFalse(uc.isFinishing());

		uc.findViewById(R.id.bt_quit).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button ends the server session, clears the login state and finishes only
		// the user centre, leaving the main screen running.
		waitFor(uc::isFinishing);
		assertNull(server.state().session(token));
		assertFalse(PridaliaAppData.getInstance(uc).isLogin());
		assertFalse(main.isFinishing());
	}
}
