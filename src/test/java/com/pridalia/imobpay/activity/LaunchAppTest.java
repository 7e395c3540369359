/*
 * Resolves the app's launcher activity through the package manager, starts it and runs it until it
 * starts another screen, which must be MainFragmentActivity. The launcher class and the screen
 * reached are printed along the way. Without the launch.host property it starts its own
 * BackendServer, and only that server is stopped in finally.
 */
package com.pridalia.imobpay.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.pridalia.backend.BackendServer;
import com.pridalia.imobpay.AppTestCase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher intent and prints the screen it reached. Against a running backend
 * stand-in with -Dlaunch.host=http://127.0.0.1:8808/ (see the README); otherwise it starts its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppTest {

	@Test
	public void theLauncherOpensWelcomeThenTheMainScreen() throws Exception {
		String host = System.getProperty("launch.host");
		BackendServer server = host == null ? BackendServer.start(0) : null;
		// pridalia.host is set before any activity is built, pointing either at the given host or
		// at the address of the server just started.
		System.setProperty("pridalia.host", host == null ? server.address() : host);
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launcher, 0);
			// The first activity resolving the launcher intent is taken; an empty result throws
			// before anything starts.
			Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name)
					.asSubclass(Activity.class);
			Activity welcome = Robolectric.buildActivity(start, launcher).setup().get();
			Intent next = AppTestCase.runUntilStarted(welcome);
			System.out.println("launcher: " + start.getName());
			// A null result is printed as "(none)" before the assertion below runs.
			System.out.println("screen reached: " + (next == null ? "(none)" : next.getComponent().getClassName()));
			assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
			// The main screen is built from the exact intent the launcher screen produced.
			Activity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
			System.out.println("main screen shows: " + main.getTitle() + " / " + main.getLocalClassName());
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}
}
