package com.pridalia.imobpay.convenience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.FunState;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.AppTestCase;
import com.pridalia.imobpay.activity.PridaliaAppData;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.net.HttpsUtils;
import com.pridalia.imobpay.net.XmlParse;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;
import com.pridalia.qtjni.PridaLiaEncode;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Logged-in users, screen steps and the account payment for the lottery, red packet and treasure tests. */
public abstract class FunTestCase extends AppTestCase {
	protected static final String PASSWORD = "pass1234";

	/** Registers (if need be) and logs the user in, as the login screen leaves the session. */
	protected BackendState.User login(String phone) throws Exception {
		if (server.state().user(phone) == null) {
			register(phone, PASSWORD);
		}
		PridaLiaResult r = post("UserLogin.Req", new Param("mobileNo", phone),
				new Param("password", PridaLiaEncode.encryptUserPwd(PASSWORD, phone, false)));
		PridaliaAppData data = PridaliaAppData.getInstance(RuntimeEnvironment.getApplication());
		data.setToken(r.getToken());
		data.setCustomerId(r.getCustomerId());
		data.setPhone(phone);
		data.setMobileNo(phone);
		data.setLogin(true);
		return server.state().user(phone);
	}

	/** A request of the logged-in user (token and customer id as the screens send them). */
	protected PridaLiaResult send(String application, Param... params) throws Exception {
		PridaliaAppData data = PridaliaAppData.getInstance(RuntimeEnvironment.getApplication());
		ArrayList<Param> attributes = new ArrayList<>(Arrays.asList(new Param("application", application),
				new Param("token", data.getToken()), new Param("customerId", data.getCustomerId())));
		ArrayList<Param> list = new ArrayList<>(Arrays.asList(params));
		list.add(new Param("mobileNo", data.getMobileNo()));
		String answer = HttpsUtils.getInstance().HttpsPost(server.address(), "", XmlParse.creatRequest(attributes, list));
		return (PridaLiaResult) XmlParse.getXmlList(answer, PridaLiaResult.class, "PridaLia").get(0);
	}

	/** Orders and pays from the balance through the requests the order and pay screens send; the order id. */
	protected String payOrder(String merchantId, long fen, String desc, String remark) throws Exception {
		String orderId = send("RequestOrder.Req", new Param("merchantId", merchantId), new Param("productId", "0000000000"),
				new Param("orderAmt", Ledger.fen12(fen)), new Param("payTool", "02"), new Param("orderDesc", desc),
				new Param("orderRemark", remark)).getOrderId();
		String phone = PridaliaAppData.getInstance(RuntimeEnvironment.getApplication()).getMobileNo();
		send("GetMobileMac.Req", new Param("appType", "JFPalCash"));
		PridaLiaResult r = send("JFPalAcctPay.Req", new Param("orderId", orderId),
				new Param("password", PridaLiaEncode.encryptUserPwd(PASSWORD, phone, false)),
				new Param("mobileMac", server.state().code(phone, "JFPalCash").code));
		assertEquals(r.getRespDesc(), "0000", r.getRespCode());
		return orderId;
	}

	protected Ledger ledger() {
		return server.state().part(Ledger.class);
	}

	protected FunState fun() {
		return server.state().part(FunState.class);
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** Waits for the screen that `from` starts next, checks it is `screen` and opens it with that intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** On an account pay screen: asks for the SMS code, types the password and the code, presses next. */
	protected void pay(Activity payScreen, String password) {
		String phone = PridaliaAppData.getInstance(payScreen).getMobileNo();
		payScreen.findViewById(R.id.tv_prompt).performClick();
		waitFor(() -> server.state().code(phone, "JFPalCash") != null);
		type(payScreen, R.id.password_et, password);
		type(payScreen, R.id.verification_code_et, server.state().code(phone, "JFPalCash").code);
		payScreen.findViewById(R.id.bt_next).performClick();
	}
}
