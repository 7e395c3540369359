package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.StartHandlers;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.tools.PreferenceUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

	/** Runs the welcome screen until it opens the next one; declines an offered update. */
	private Intent runWelcome(WelcomeActivity welcome, boolean expectUpdate) throws InterruptedException {
		if (expectUpdate) {
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Clearing the shadow's dialog record makes getLatestAlertDialog return null until a
			// new dialog appears. Without it, the second start would find the first start's
			// dismissed dialog at once.
			ShadowAlertDialog.reset();
		}
		return runUntilStarted(welcome);
	}

	private static Bitmap shown(WelcomeActivity welcome) {
		// The casts require the background ImageView to hold a BitmapDrawable. Callers compare its
		// width with 8 to tell the served advert apart from any other background.
		return ((BitmapDrawable) ((ImageView) welcome.findViewById(R.id.welcom_background)).getDrawable()).getBitmap();
	}

	@Test
	public void anOfferedUpdateCanBeDeclinedAndTheAdvertShowsOnceLoaded() throws Exception {
		StartHandlers.StartState st = server.state().part(StartHandlers.StartState.class);
		// The third argument is false here, so the dialog keeps a negative button for runWelcome
		// to press. The required-update test passes true and expects that button to be GONE.
		st.addRelease("2.9.3", "修复若干问题", false);
		// An 8x8 picture, so a bitmap width of 8 identifies the advert on screen.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		server.image("ad.png", png.toByteArray());
		st.activePictures.add("ad.png");

		WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = runWelcome(first, true);
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2.9.3", PreferenceUtil.getInstance(first).getString("version", ""));
		assertEquals(server.pageUrl("jd-recharge"), PreferenceUtil.getInstance(first).getString("JdCharge.info", ""));
		// On the first start the advert is still being fetched, so the background shown is not the
		// 8-pixel picture.
		assertNotEquals(8, shown(first).getWidth());
		// the advert's picture is fetched in the background; the next start finds it once it has come
		waitFor(() -> first.bmp != null);

		// 第二次启动时广告图已加载，显示后再进入首页
		WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The release is still on the server, so the second start offers the update again and it
		// is declined again.
		next = runWelcome(second, true);
		assertEquals(8, shown(second).getWidth());
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aRequiredUpdateHasNoCancelAndDownloadsIntoTheDownloadsFolder() throws Exception {
		server.state().part(StartHandlers.StartState.class).addRelease("3.0.0", "必须更新", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the positive click finish enqueuing its
		// download before the DownloadManager shadow is read.
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) welcome.getSystemService(Context.DOWNLOAD_SERVICE);
		// Index 0 is the first request enqueued, which is the only one this test produces.
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
		assertEquals(server.address() + "download/imobpay-3.0.0.apk", request.getUri().toString());
		// The expected file lands under the app's external Downloads folder, in an imobpay
		// subfolder, and is named after the version: 3.0.0 gives imobpay/imobpay-3.0.0.apk.
		assertEquals(welcome.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
				+ "/imobpay/imobpay-3.0.0.apk", request.getDestination().getPath());
	}
}
