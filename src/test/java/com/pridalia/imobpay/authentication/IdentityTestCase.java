package com.pridalia.imobpay.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.IdentityState;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.qtjni.PridaLiaEncode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

/** Helpers for the identity screens: a logged-in app, the camera, the signature pad, screen hand-over. */
public abstract class IdentityTestCase extends AppTestCase {

	protected static final String PASSWORD = "pass1234";

	@Before
	public void identitySetUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The signature upload belongs to the payment area's handlers; until they are merged a minimal
		// one stands here: it accepts the pad's image and notes the identity signature (orderId IDSIGN).
		if (!server.hasHandler("UserSignatureUpload.Req")) {
			server.register("UserSignatureUpload.Req", (req, resp, st) -> {
				User u = st.loggedIn(req, resp);
				if (u != null && !req.param("signPicAscii").isEmpty()) {
					if (IdentityState.ID_SIGN_ORDER.equals(req.param("orderId"))) {
						st.part(IdentityState.class).identitySigned(u.customerId);
					}
					resp.ok();
				} else if (u != null) {
					resp.fail("9001", "签名为空");
				}
			});
		}
	}

	/** Registers the phone and logs the app in the way the Login screen does. */
	protected User login(String phone) throws Exception {
		register(phone, PASSWORD);
		return signIn(phone);
	}

	/** Logs the app in as an already registered user. */
	protected User signIn(String phone) throws Exception {
		PridaLiaResult r = post("UserLogin.Req", new Param("mobileNo", phone),
				new Param("password", PridaLiaEncode.encryptUserPwd(PASSWORD, phone, false)));
		PridaliaAppData d = PridaliaAppData.getInstance(RuntimeEnvironment.getApplication());
		d.setPhone(phone);
		d.setMobileNo(phone);
		d.setToken(r.getToken());
		d.setCustomerId(r.getCustomerId());
		d.setRealName(r.getRealName());
		d.setAuthenFlag(r.getAuthenFlag());
		d.setUserType(r.getUserType());
		d.setLogin(true);
		return server.state().user(phone);
	}

	/** The logged-in user after the operator passed their real-name authentication. */
	protected User authenticatedLogin(String phone, String name, String certPid) throws Exception {
		User u = login(phone);
		synchronized (server.state()) {
			u.realName = name;
			u.certPid = certPid;
			IdentityState.setFlag(u, 3);
		}
		PridaliaAppData.getInstance(RuntimeEnvironment.getApplication()).setAuthenFlag(3);
		return u;
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the screen starts another one, checks which, and opens it with the same Intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = started(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return open(screen, i);
	}

	protected static Intent started(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/** A JPEG photo (a card-like drawing) of the given size. */
	protected static byte[] photo(int w, int h, Color ink) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(236, 240, 246));
		g.fillRect(0, 0, w, h);
		g.setColor(ink);
		g.fillRoundRect(w / 10, h / 10, w * 8 / 10, h * 8 / 10, 12, 12);
		g.setColor(Color.WHITE);
		g.fillOval(w / 6, h / 4, w / 4, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/**
	 * Taps the photo slot, picks "take photo" in the popup when there is one, and acts as the camera:
	 * writes the photo where the screen asked and answers RESULT_OK.
	 */
	protected static void takePhoto(Activity a, int slot, boolean popup, byte[] jpeg) throws Exception {
		click(a, slot);
		if (popup) {
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btn_take_photo).performClick();
		}
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), jpeg);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Draws a stroke on the signature pad and presses its confirm button. */
	protected static void sign(AuthenticateSignature a) {
		ViewGroup pad = a.findViewById(R.id.fingerpaint);
		View area = pad.getChildAt(0);
		assertTrue(area.getWidth() > 0 && area.getHeight() > 0);
		long t = SystemClock.uptimeMillis();
		int[][] stroke = { { 40, 60 }, { 80, 90 }, { 130, 70 }, { 170, 110 } };
		for (int i = 0; i < stroke.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			area.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, stroke[i][0], stroke[i][1], 0));
		}
		((ViewGroup) pad.getChildAt(1)).getChildAt(1).performClick();
	}
}
