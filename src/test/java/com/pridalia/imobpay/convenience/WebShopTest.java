/*
 * Checks two kinds of screens against the page URLs the simulated server assigns. For each
 * web-shop recharge screen, it checks the loaded URL, that the page body holds the product's name,
 * and that the first face value the server offers is shown with its amount. For each
 * business-instruction screen, selected by its UrlType extra, it checks the loaded URL and a
 * phrase in the page. Keys in the rows index the server's convenience pages and products.
 */
package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.ConvenienceState.Product;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebShopTest extends ConvenienceTestCase {

	/**
	 * Fetches the page over HTTP, apart from the screen's WebView, and decodes the whole body as
	 * UTF-8 so its text can be searched.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void webShopScreensAndInstructionsLoadTheirPagesAndTheServersAmounts() throws Exception {
		startApp();
		login("13800138010");
		// Each row holds the screen class, the key of its page, and the key of the product whose
		// first face value it should show.
		Object[][] shops = { { JDRecharge.class, "JdCharge.info", "CARD60261" },
				{ NO1Recharge.class, "yhdCharge.info", "CARD60320" },
				{ YMXRecharge.class, "amazonCharge.info", "CARD60303" },
				{ SUNINGRecharge.class, "suningCharge.info", "CARD60262" },
				{ WMRecharge.class, "wanmei.info", "GAME52182" },
				{ SJTCRecharge.class, "shiji.info", "GAME1983" },
				{ SDRecharge.class, "shengda.info", "GAME3993" },
				{ GYRecharge.class, "guangyu.info", "GAME1066" },
				{ BKRecharge.class, "boke.info", "GAME24180" } };
		for (Object[] shop : shops) {
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<? extends Activity>) shop[0]);
			String url = server.pageUrl(conv().pages.get(shop[1]).name);
			assertEquals(url, loadedUrl(screen));
			Product p = conv().products.get(shop[2]);
			assertTrue(fetch(url).contains(p.name));
			// The face value arrives asynchronously, so the test waits until num is filled before
			// comparing it.
			waitFor(() -> !text(screen, R.id.num).isEmpty());
			assertEquals(p.label(p.values.get(0)), text(screen, R.id.num));
			// Face values are whole yuan, so a value of 50 would be expected as "￥50.00".
			assertEquals("￥" + p.values.get(0) + ".00", text(screen, R.id.tv_money));
		}

		String[][] instructions = { { "Common", "pubreagreement.info", "自助缴费服务协议" },
				{ "GAME", "gamecharge.info", "完美点券" } };
		for (String[] i : instructions) {
			// The UrlType extra chooses which instruction page the screen loads.
			Activity screen = Robolectric.buildActivity(BussinessInstruction.class,
					new Intent().putExtra("UrlType", i[0])).setup().get();
			String url = server.pageUrl(conv().pages.get(i[1]).name);
			assertEquals(url, loadedUrl(screen));
			assertTrue(fetch(url).contains(i[2]));
		}
	}
}
