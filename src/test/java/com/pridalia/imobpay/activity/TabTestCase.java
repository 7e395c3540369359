package com.pridalia.imobpay.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.imobpay.AppTestCase;

import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/** The main screen's tabs: a user logged in through the Login screen, the main screen with its home tab loaded. */
public abstract class TabTestCase extends AppTestCase {

	/** Registers the phone and logs in through the Login screen. */
	protected void login(String phone) throws Exception {
		register(phone, "pass1234");
		loginThroughScreen(phone);
	}

	/** Opens the main screen the way the welcome screen does and waits for the home tab's banner. */
	protected MainFragmentActivity openMain() {
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent().putExtra("showType", MainFragmentActivity.SHOW_RECEIVABLES)).setup().get();
		waitFor(() -> ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter() != null);
		return main;
	}

	/** Selects a bottom tab and returns the screen it starts, if any. */
	protected Intent tab(MainFragmentActivity main, int menuLayoutId) {
		main.findViewById(menuLayoutId).performClick();
		shadowOf(main.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** A small PNG of the given width, served by the backend stand-in under the name. */
	protected String servePng(String name, int width) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		server.image(name, png.toByteArray());
		return server.imageUrl(name);
	}
}
