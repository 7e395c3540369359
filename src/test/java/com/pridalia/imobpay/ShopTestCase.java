package com.pridalia.imobpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;

/** Shop and records tests: a logged-in merchant, pictures, pulling a list up. */
public abstract class ShopTestCase extends AppTestCase {

	/** Registers the phone and logs in through the login screen; returns the server's user. */
	protected BackendState.User login(String phone) throws Exception {
		register(phone, "pass1234");
		loginThroughScreen(phone);
		return server.state().user(phone);
	}

	/** Opens the screen of that type which the activity started last (others it started are passed over). */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			if (type.getName().equals(intent.getComponent().getClassName())) {
				return Robolectric.buildActivity(type, intent).setup().get();
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** Hands a finished screen's result back to the screen that started it. */
	protected static void returnResult(Activity from, Activity to) {
		shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(),
				shadowOf(to).getResultIntent());
	}

	/** A square JPEG of one colour, as a camera or cropper would write it. */
	protected static void writeJpeg(File file, int size, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Scrolls a pull-to-refresh list to its end and drags it up far enough to load more. */
	protected static void pullUp(PullToRefreshBase<? extends AbsListView> view) {
		AbsListView list = view.getRefreshableView();
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 8; i++) {
			y -= view.getHeight() / 10f;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
