/*
 * Drives the red packet screens under Robolectric against the simulated backend of FunTestCase:
 * sending a normal packet to one receiver, splitting a lucky packet into codes, redeeming a code,
 * the refusal toasts and the sent and received lists. Each test logs a user in, credits the ledger
 * in fen, opens a screen, types into it and follows each started activity with next. It then
 * checks ledger balances, the packets the backend recorded and the last request the chat-app
 * factory captured. orderAndPay holds the order-then-password path that both sending screens
 * share.
 */
package com.pridalia.imobpay.convenience.redenvelope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.FunState;
import com.pridalia.backend.Ledger;
import com.pridalia.iacquier.sdk.utils.MoneyEncoder;
import com.pridalia.imobpay.bean.Order;
import com.pridalia.imobpay.bean.OrderInfo;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.FunTestCase;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends FunTestCase {

	@Before
	public void chatAppInstalled() {
		// Set before each test and cleared after it, so the value never carries over into a test
		// run later in the same JVM.
		System.setProperty("pridalia.wechat.installed", "true");
	}

	@After
	public void chatAppRemoved() {
		System.clearProperty("pridalia.wechat.installed");
	}

	private static String shared() {
		// Reads the text of the last share request the factory captured; the cast throws
		// ClassCastException if that request carried some other media type.
		return ((WXTextObject) WXAPIFactory.getLastReq().message.mediaObject).text;
	}

	/** From the order screen that the packet screen opened, through the pay screen, to the screen after paying. */
	private RedEnvelope_Scene_PaySucceed orderAndPay(android.app.Activity packetScreen) {
		CreateOrder order = next(packetScreen, CreateOrder.class);
		// Waits for the order layout to be visible before pressing next, so the single click lands
		// on a loaded screen.
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		order.findViewById(R.id.bt_next).performClick();
		RedEnvelope_Scene_Pay payScreen = next(order, RedEnvelope_Scene_Pay.class);
		pay(payScreen, PASSWORD);
		return next(payScreen, RedEnvelope_Scene_PaySucceed.class);
	}

	@Test
	public void aNormalPacketGoesToTheReceiverAndIsSharedToTheChatApp() throws Exception {
		// The receiver must exist before the sender types the number: the wait on userName_tv
		// below is met only once the screen has found that user.
		register("13800138201", PASSWORD);
		BackendState.User sender = login("13800138200");
		// 5000 fen, which the screen shows as ￥50.00 in the wait below.
		ledger().credit(sender.customerId, 5000);
		RedEnvelope_Scene_NormalPackage normal = open(RedEnvelope_Scene_NormalPackage.class);
		waitFor(() -> text(normal, R.id.amount_tv).equals("￥50.00"));
		type(normal, R.id.mobile_edit, "13800138201");
		waitFor(() -> !text(normal, R.id.userName_tv).isEmpty());
		type(normal, R.id.amount_edit, "12.5");
		type(normal, R.id.content_edit, "新年快乐");
		normal.findViewById(R.id.confirm_bt).performClick();
		RedEnvelope_Scene_PaySucceed done = orderAndPay(normal);

		// 12.5 yuan is 1250 fen, so the sender keeps 5000 − 1250 = 3750 and the receiver gets
		// exactly 1250.
		assertEquals(3750, ledger().balance(sender.customerId));
		assertEquals(1250, ledger().balance(server.state().user("13800138201").customerId));
		done.findViewById(R.id.confirm_bt).performClick();
		// The success screen's confirm button shares to a chat session, not the timeline. The text
		// starts with the typed greeting and carries the amount to two decimals (12.5 becomes
		// 12.50).
		assertEquals(SendMessageToWX.Req.WXSceneSession, WXAPIFactory.getLastReq().scene);
		assertTrue(shared().startsWith("新年快乐"));
		assertTrue(shared().contains("给你发了￥12.50元红包"));
	}

	@Test
	public void aLuckyPacketIsSplitAndItsCodesAreShared() throws Exception {
		BackendState.User sender = login("13800138210");
		// 10000 fen, which the screen shows as ￥100.00.
		ledger().credit(sender.customerId, 10000);
		RedEnvelope_Scene_LuckyPackage lucky = open(RedEnvelope_Scene_LuckyPackage.class);
		waitFor(() -> text(lucky, R.id.amount_tv).equals("￥100.00"));
		type(lucky, R.id.count_edit, "3");
		type(lucky, R.id.amount_edit, "10");
		type(lucky, R.id.content_edit, "大吉大利");
		lucky.findViewById(R.id.confirm_bt).performClick();
		RedEnvelope_Scene_PaySucceed done = orderAndPay(lucky);

		// This label appears only once the packet codes have been fetched after payment, so the
		// share that follows has codes to send.
		waitFor(() -> text(done, R.id.confirm_bt).equals("已获取红包密码，赶快分享给大家"));
		done.findViewById(R.id.confirm_bt).performClick();
		// wx_bt is the dialog button for the chat app; the exchange test shows that wxf_bt shares
		// to the timeline instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_bt).performClick();
		// get(0) is the only packet this sender has made in the test.
		FunState.RedPack pack = fun().sent(sender.customerId).get(0);
		assertEquals(3, pack.parts.size());
		long sum = 0;
		// Every part's code must appear in the shared text, and the part amounts must add up to
		// the 10-yuan total (1000 fen), whatever split the backend chose.
		for (FunState.Part part : pack.parts) {
			assertTrue(shared().contains(part.code));
			sum += part.amount;
		}
		assertEquals(1000, sum);
		assertTrue(shared().contains("给大家发了3个红包，共计￥10.00元"));
		// 10000 − 1000 = 9000 fen left in the account after paying for the packet.
		assertEquals(9000, ledger().balance(sender.customerId));
	}

	/** The four digits that the exchange screen shows as pictures. */
	private static String captcha(RedEnvelope_Scene_WantExchange screen) {
		// Maps each digit image's background resource back to its index in the ordered list
		// code_0…code_9, so the index is the digit shown. A background outside that list gives -1,
		// and the resulting string then matches no code.
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.code1_img, R.id.code2_img, R.id.code3_img, R.id.code4_img }) {
			int res = shadowOf(((ImageView) screen.findViewById(id)).getBackground()).getCreatedFromResId();
			sb.append(Arrays.asList(R.drawable.code_0, R.drawable.code_1, R.drawable.code_2, R.drawable.code_3,
					R.drawable.code_4, R.drawable.code_5, R.drawable.code_6, R.drawable.code_7, R.drawable.code_8,
					R.drawable.code_9).indexOf(res));
		}
		return sb.toString();
	}

	@Test
	public void aCodeReceivesOnePartAndTheExchangeIsShared() throws Exception {
		// Builds a paid lucky packet of 600 fen through payOrder without the screens. The remark
		// before the bar is the part count (the list test shows "2" and the greeting coming back
		// from such a remark), so get(1) is the second of two parts.
		ledger().credit(login("13800138220").customerId, 10000);
		FunState.Part part = fun().redPack(payOrder("0002000017", 600, "13800138220", "2|恭喜")).parts.get(1);
		BackendState.User receiver = login("13800138221");
		RedEnvelope_Scene_WantExchange exchange = open(RedEnvelope_Scene_WantExchange.class);
		type(exchange, R.id.pwd_edit, part.code);
		type(exchange, R.id.verify_edit, captcha(exchange));
		exchange.findViewById(R.id.confirm_bt).performClick();
		RedEnvelope_Scene_ExchangeSucceed got = next(exchange, RedEnvelope_Scene_ExchangeSucceed.class);

		// Builds the expected text from the part's fen amount through the app's own money encoder,
		// so the assertions hold for whatever split the backend made.
		String amount = MoneyEncoder.decodeFormat(Ledger.fen12(part.amount));
		assertEquals(amount, text(got, R.id.amount_text));
		assertEquals(part.amount, ledger().balance(receiver.customerId));
		// The redeemed part records who took it.
		assertEquals(receiver.customerId, part.receiverId);
		got.findViewById(R.id.confirm_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wxf_bt).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.getLastReq().scene);
		assertTrue(shared().contains("成功领到" + amount + "元红包"));
	}

	@Test
	public void aWrongPictureCodeOrATakenPacketReceivesNothing() throws Exception {
		ledger().credit(login("13800138250").customerId, 5000);
		// A one-part packet of 300 fen, whose only code is redeemed by another user on the next
		// lines before the late user tries it.
		String code = fun().redPack(payOrder("0002000017", 300, "13800138250", "1|恭喜")).parts.get(0).code;
		login("13800138251");
		send("CashRedPack.Req", new Param("merchantId", "0002000018"), new Param("checkCode", code));
		BackendState.User late = login("13800138252");
		RedEnvelope_Scene_WantExchange exchange = open(RedEnvelope_Scene_WantExchange.class);
		type(exchange, R.id.pwd_edit, code);
		// Picks four digits that surely differ from the pictures: 1111 if the pictures show 0000,
		// otherwise 0000.
		type(exchange, R.id.verify_edit, captcha(exchange).equals("0000") ? "1111" : "0000");
		exchange.findViewById(R.id.confirm_bt).performClick();
		// The picture code is checked before anything is sent, so the toast is already set when
		// the click returns and needs no wait.
		assertEquals("验证码输入不正确！", ShadowToast.getTextOfLatestToast());

		// The correct digits now get through to the backend, which refuses the taken code. Its
		// answer arrives asynchronously, hence the wait.
		type(exchange, R.id.verify_edit, captcha(exchange));
		exchange.findViewById(R.id.confirm_bt).performClick();
		waitFor(() -> "该红包已被领取".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(exchange).getNextStartedActivity());
		assertEquals(0, ledger().balance(late.customerId));
	}

	@Test
	public void aFailedCodeFetchShowsTheButtonThatFetchesAgain() throws Exception {
		ledger().credit(login("13800138260").customerId, 5000);
		String orderId = payOrder("0002000017", 300, "13800138260", "1|恭喜");
		// Another user takes the packet's only part below, before the sender asks for its codes
		// again.
		String code = fun().redPack(orderId).parts.get(0).code;
		login("13800138261");
		send("CashRedPack.Req", new Param("merchantId", "0002000018"), new Param("checkCode", code));
		login("13800138260");
		// Opens the success screen directly with the extras it reads for a repeat fetch: source
		// type, order id, amount under the key "amout", and greeting.
		Intent reget = new Intent(RuntimeEnvironment.getApplication(), RedEnvelope_Scene_PaySucceed.class)
				.putExtra("sourceType", "01").putExtra("orderId", orderId).putExtra("amout", "300").putExtra("greets", "恭喜");
		RedEnvelope_Scene_PaySucceed done = Robolectric.buildActivity(RedEnvelope_Scene_PaySucceed.class, reget).setup().get();
		// Fetching codes for a fully taken packet gives this toast, and the button then stays
		// visible with the label for fetching again.
		waitFor(() -> "红包已领完或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, done.findViewById(R.id.confirm_bt).getVisibility());
		assertEquals("重新获取红包兑换码", text(done, R.id.confirm_bt));
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row from the adapter with no view to recycle, so it always reflects the
		// adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		// Throws ClassCastException if the id is not a TextView inside the given view.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void sentAndReceivedListsAndDetails() throws Exception {
		register("13800138231", PASSWORD);
		BackendState.User sender = login("13800138230");
		ledger().credit(sender.customerId, 10000);
		// An 800-fen normal packet to the registered receiver, with its greeting as the remark.
		payOrder("0002000016", 800, "13800138231", "祝福");
		// A two-part lucky packet of 600 fen; the receiver takes one part through a direct backend
		// request below.
		FunState.Part part = fun().redPack(payOrder("0002000017", 600, "13800138230", "2|好运")).parts.get(0);
		login("13800138231");
		send("CashRedPack.Req", new Param("merchantId", "0002000018"), new Param("checkCode", part.code));
		// Formats fen the way the received list shows it: 437 fen becomes "4.37元".
		String got = String.format("%d.%02d元", part.amount / 100, part.amount % 100);

		RedEnvelope_Scene_Receive received = open(RedEnvelope_Scene_Receive.class);
		ListView in = received.findViewById(R.id.list);
		// Row 0 is the lucky part and row 1 the normal packet, as the assertions below expect.
		waitFor(() -> in.getAdapter().getCount() == 2);
		// The sender's phone is shown with its middle four digits masked.
		assertEquals("138****8230的红包", text(row(in, 0), R.id.name_text));
		assertEquals(" (拼手气红包)", text(row(in, 0), R.id.type_text));
		assertEquals(got, text(row(in, 0), R.id.amount_text));
		in.performItemClick(row(in, 0), 0, 0);
		RedEnvelope_Scene_ReceiveLuckyDetail luckyIn = next(received, RedEnvelope_Scene_ReceiveLuckyDetail.class);
		assertEquals("2", text(luckyIn, R.id.count_text));
		assertEquals("好运", text(luckyIn, R.id.content_text));
		assertEquals("金额暂未公开", ((Redevenlope_List_Item) ((ViewGroup) luckyIn.findViewById(R.id.contentLayout))
				.getChildAt(0)).amount_text.getText().toString());
		in.performItemClick(row(in, 1), 1, 1);
		RedEnvelope_Scene_ReceiveNormalDetail normalIn = next(received, RedEnvelope_Scene_ReceiveNormalDetail.class);
		assertEquals("祝福", text(normalIn, R.id.content_text));
		assertEquals("8.00元", text(normalIn, R.id.amount_text));

		login("13800138230");
		RedEnvelope_Scene_Send sent = open(RedEnvelope_Scene_Send.class);
		ListView out = sent.findViewById(R.id.list);
		waitFor(() -> out.getAdapter().getCount() == 2);
		// One of the two lucky parts is taken, so the packet is shown as 1/2 and not yet finished.
		assertEquals(" (1/2)", text(row(out, 0), R.id.type_text));
		assertEquals("未领完", text(row(out, 0), R.id.status_text));
		assertEquals("普通红包", text(row(out, 1), R.id.name_text));
		assertEquals("已领完", text(row(out, 1), R.id.status_text));
		out.performItemClick(row(out, 1), 1, 1);
		RedEnvelope_Scene_SendNormalDetail normalOut = next(sent, RedEnvelope_Scene_SendNormalDetail.class);
		assertEquals("138****8231", text(normalOut, R.id.minename_text));
		// right_bt narrows the sent list to a single row, which is the lucky packet, as the detail
		// screen opened from it shows.
		sent.findViewById(R.id.right_bt).performClick();
		assertEquals(1, out.getAdapter().getCount());
		out.performItemClick(row(out, 0), 0, 0);
		RedEnvelope_Scene_SendLuckyDetail luckyOut = next(sent, RedEnvelope_Scene_SendLuckyDetail.class);
		assertEquals("有1个未领取", text(luckyOut, R.id.last_text));
		// 600 fen shown as 6.00, with one part unclaimed and the button for fetching codes again
		// visible.
		assertEquals("6.00", text(luckyOut, R.id.allmoney_text));
		assertEquals(View.VISIBLE, luckyOut.findViewById(R.id.reget_bt).getVisibility());
	}

	@Test
	public void anEmptyAmountAndAWrongPasswordPayNothing() throws Exception {
		BackendState.User user = login("13800138240");
		ledger().credit(user.customerId, 5000);
		RedEnvelope_Scene_LuckyPackage lucky = open(RedEnvelope_Scene_LuckyPackage.class);
		waitFor(() -> text(lucky, R.id.amount_tv).equals("￥50.00"));
		// A count with no amount is refused by a toast before any order is created, and no
		// activity is started.
		type(lucky, R.id.count_edit, "2");
		lucky.findViewById(R.id.confirm_bt).performClick();
		assertEquals("请输入红包金额！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lucky).getNextStartedActivity());

		// info refers to the object held in Order.REDENVELOPE_LUCKY, so the setters below change
		// that object itself.
		OrderInfo info = Order.REDENVELOPE_LUCKY;
		// Creates the order on the backend first, so the pay screen opened by hand has a real
		// order id. The amount is in the same 12-character form that the order request takes.
		info.setOrderId(send("RequestOrder.Req", new Param("merchantId", info.getMerchantId()),
				new Param("orderAmt", "000000000500"), new Param("orderRemark", "2|好运")).getOrderId());
		info.setOrderAmt("000000000500");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedEnvelope_Scene_Pay.class)
				.putExtra("orderinfo", info).putExtra("sourceType", "01").putExtra("greets", "好运");
		RedEnvelope_Scene_Pay payScreen = Robolectric.buildActivity(RedEnvelope_Scene_Pay.class, intent).setup().get();
		// A five-character password fails the format check on the screen, so the app's string
		// resource appears as the toast and nothing is sent.
		type(payScreen, R.id.password_et, "12345");
		payScreen.findViewById(R.id.bt_next).performClick();
		assertEquals(payScreen.getString(R.string.the_password_you_entered_does_not_meet_the_requirements),
				ShadowToast.getTextOfLatestToast());

		// A well-formed but wrong password reaches the backend and is rejected: the order stays
		// unpaid, the balance stays at 5000 and no screen opens.
		pay(payScreen, "wrong123");
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ledger().order(info.getOrderId()).paid);
		assertEquals(5000, ledger().balance(user.customerId));
		assertNull(shadowOf(payScreen).getNextStartedActivity());
	}
}
