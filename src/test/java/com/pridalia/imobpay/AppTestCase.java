package com.pridalia.imobpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendServer;
import com.pridalia.backend.IdentityState;
import com.pridalia.imobpay.activity.MainFragmentActivity;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.net.HttpsUtils;
import com.pridalia.imobpay.net.XmlParse;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.imobpay.usercenter.Login;
import com.pridalia.imobpay.usercenter.UserCenterActivity;
import com.pridalia.qtjni.PridaLiaEncode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in on a free port and points the app at it. */
public abstract class AppTestCase {
	protected BackendServer server;

	@Before
	public void startServer() {
		server = BackendServer.start(0);
		System.setProperty("pridalia.host", server.address());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests run on threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Runs a screen until it starts the next one: its requests answer in real time, its delays run on
	 * the looper's clock, so both move on.
	 */
	public static Intent runUntilStarted(Activity screen) {
		Intent[] next = new Intent[1];
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = shadowOf(screen).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Sends one request through the app's own protocol code. */
	protected PridaLiaResult post(String application, Param... params) throws Exception {
		ArrayList<Param> attributes = new ArrayList<>();
		attributes.add(new Param("application", application));
		String xml = XmlParse.creatRequest(attributes, new ArrayList<>(Arrays.asList(params)));
		String answer = HttpsUtils.getInstance().HttpsPost(server.address(), "", xml);
		return (PridaLiaResult) XmlParse.getXmlList(answer, PridaLiaResult.class, "PridaLia").get(0);
	}

	/** Registers a user the way the register screens do: a code from GetMobileMac, then UserRegister. */
	protected void register(String phone, String password) throws Exception {
		post("GetMobileMac.Req", new Param("appType", "UserRegister"), new Param("mobileNo", phone));
		String code = server.state().code(phone, "UserRegister").code;
		PridaLiaResult r = post("UserRegister.Req", new Param("userName", phone),
				new Param("password", PridaLiaEncode.encryptUserPwd(password, phone, false)),
				new Param("mobileMac", code), new Param("mobileNo", phone));
		if (!"0000".equals(r.getRespCode())) {
			throw new AssertionError(r.getRespDesc());
		}
	}

	/** Logs a registered user in through the Login screen (password pass1234). */
	protected static void loginThroughScreen(String phone) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_et)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("pass1234");
		login.findViewById(R.id.bt_login).performClick();
		waitFor(() -> PridaliaAppData.getInstance(login).isLogin() && login.isFinishing());
	}

	/** The operator passes the user's real-name authentication: the home grid opens its items only for such a user. */
	protected void authenticate(String phone) {
		synchronized (server.state()) {
			IdentityState.setFlag(server.state().user(phone), 3);
		}
	}

	/** The screen that a press starts, checked against the one expected; screens started before are passed over. */
	private static Intent pressed(Runnable press, Class<?> screen) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		press.run();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Presses the home grid's cell with the label, on the main screen as the welcome screen opens it; the Intent it starts. */
	protected static Intent homeCell(String label, Class<?> screen) {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.iconlist);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (label.equals(((TextView) cell.findViewById(R.id.tv_icon)).getText().toString())) {
				int position = i;
				return pressed(() -> grid.performItemClick(cell, position, position), screen);
			}
		}
		throw new AssertionError("no cell " + label);
	}

	/** Presses a row of the wallet, as the main screen's wallet tab opens it; the Intent it starts. */
	protected static Intent walletRow(int rowId, Class<?> screen) {
		UserCenterActivity wallet = Robolectric.buildActivity(UserCenterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)).setup().get();
		return pressed(wallet.findViewById(rowId)::performClick, screen);
	}
}
