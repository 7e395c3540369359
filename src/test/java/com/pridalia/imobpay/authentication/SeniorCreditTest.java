/*
 * Drives the senior-credit card screens end to end against the in-process server, from adding a
 * card, through paying its fee, to review and listing. Two static helpers answer screens that ask
 * for a card. swipe runs Cardno with a card put into SimulatedReader. scan types the number into
 * CardIOActivity. Each helper hands the resulting code and intent back to the caller through
 * receiveResult. Every test logs in its own phone number, then reads or changes IdentityState and
 * Ledger directly, locking server.state() around the card changes it makes itself.
 */
package com.pridalia.imobpay.authentication;

import static com.pridalia.imobpay.authentication.RealNameAuthenticationTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.protol.android.SimulatedReader;
import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.IdentityState;
import com.pridalia.backend.IdentityState.SeniorCard;
import com.pridalia.backend.Ledger;
import com.pridalia.imobpay.authentication.senior.SeniorCredit;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step1;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step21;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step3;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step4;
import com.pridalia.imobpay.authentication.senior.SeniorCredit2Step5;
import com.pridalia.imobpay.convenience.Cardno;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.lottery.Lottery_Scene_Pay;
import com.pridalia.imobpay.dialog.BluetoothDialog;

import io.card.payment.CardIOActivity;

import java.awt.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SeniorCreditTest extends IdentityTestCase {

	/**
	 * The card number every test adds; where a second, different card is needed, the tests use
	 * 6258070000000009.
	 */
	static final String CARD = "6225880137654324";

	@Before
	public void reader() {
		// Clears any card and reader left by an earlier test, so swipe always starts from the same
		// reader state.
		SimulatedReader.reset();
		SimulatedReader.setReader("ble");
	}

	/** Runs the Cardno screen the caller started for result with the card in the reader, and answers the caller. */
	static void swipe(Activity caller, String pan) {
		// Taking the request keeps req.intent, which receiveResult needs to match the answer to
		// this request.
		IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		// The same start is also queued as a plain started activity; dropping it lets a later
		// next(caller, …) see the screen that follows instead of Cardno.
		shadowOf(caller).getNextStartedActivity();
		// The card must be in the reader before Cardno is built, because a paired reader is read
		// as soon as the screen opens.
		SimulatedReader.setCard(pan, "3012", null, null);
		Cardno cardno = open(Cardno.class, req.intent);
		// a reader already paired is read at once; otherwise pick it in the Bluetooth device list
		waitFor(() -> cardno.isFinishing() || devices() != null);
		// Cardno still running means the device list has at least one row; tapping the first row
		// picks the reader.
		if (!cardno.isFinishing()) {
			shadowOf(devices()).performItemClick(0);
		}
		waitFor(() -> cardno.isFinishing());
		// Passing Cardno's result code and intent back runs the caller's onActivityResult, as a
		// real return would.
		shadowOf(caller).receiveResult(req.intent, shadowOf(cardno).getResultCode(), shadowOf(cardno).getResultIntent());
	}

	/**
	 * Returns the device list only when the latest dialog is a shown BluetoothDialog with at least
	 * one row, and null otherwise. This lets swipe poll it until a device appears.
	 */
	static ListView devices() {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView l = d instanceof BluetoothDialog && d.isShowing() ? d.findViewById(R.id.lv_device) : null;
		return l != null && l.getCount() > 0 ? l : null;
	}

	/** Runs the card scanner stand-in the caller started, types the number there and answers the caller. */
	static void scan(Activity caller, String pan) {
		IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).getNextStartedActivity();
		CardIOActivity scanner = open(CardIOActivity.class, req.intent);
		// The scanner's views are found by position: child 1 of the root is the number field and
		// child 3 the button row.
		ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText(pan);
		ViewGroup buttons = (ViewGroup) root.getChildAt(3);
		// Checks that index 1 really is the done button before clicking it, so a changed layout
		// fails here rather than clicking the wrong view.
		assertEquals("完成", ((Button) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		shadowOf(caller).receiveResult(req.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void swipedCardWithExpiryAndPhotoIsPaidForThenListedAsAuthenticated() throws Exception {
		User u = authenticatedLogin("13900000021", "王五", "11010519491231002X");
		Ledger ledger = server.state().part(Ledger.class);
		// Credits 50000 fen so the account can cover the 9900 fee paid later.
		ledger.credit(u.customerId, 50000);
		SeniorList senior = open(SeniorList.class, new Intent());
		click(senior, R.id.lin_senior_credit);
		SeniorCreditList list = next(senior, SeniorCreditList.class);
		// The add button is only tapped once the list screen shows its card layout.
		waitFor(() -> list.cardlayout.getVisibility() == View.VISIBLE);
		click(list, R.id.tv_addcard);
		SeniorCredit2Step1 step1 = next(list, SeniorCredit2Step1.class);
		click(step1, R.id.bt_next);
		swipe(step1, CARD);
		SeniorCredit2Step21 expiry = next(step1, SeniorCredit2Step21.class);
		assertEquals(CARD, text(expiry, R.id.tv_cardno));
		type(expiry, R.id.expiryEdit, "1230");
		click(expiry, R.id.bt_next);
		SeniorCredit2Step3 photo = next(expiry, SeniorCredit2Step3.class);
		takePhoto(photo, R.id.iv_idcard_a, false, photo(428, 270, Color.BLUE));
		click(photo, R.id.bt_next);
		SeniorCredit2Step5 fee = next(photo, SeniorCredit2Step5.class);
		// 500.00 matches the 50000 fen credited above; 99.00 is the 9900 fen fee.
		waitFor(() -> text(fee, R.id.tv_money).equals("500.00"));
		assertEquals("99.00", text(fee, R.id.tv_cardamount));
		// The card already exists as unpaid before any payment is made.
		SeniorCard card = server.state().part(IdentityState.class).cardByNumber(CARD);
		assertEquals(IdentityState.CARD_UNPAID, card.status);
		assertEquals("12/30", card.expiry);

		click(fee, R.id.bt_next);
		CreateOrder order = next(fee, CreateOrder.class);
		waitFor(() -> order.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		// The confirm button is looked up inside the createorder layout, not on the screen as a
		// whole.
		order.findViewById(R.id.createorder).findViewById(R.id.bt_next).performClick();
		Lottery_Scene_Pay pay = next(order, Lottery_Scene_Pay.class);
		click(pay, R.id.tv_prompt);
		// Tapping the prompt requests the SMS code, so the test waits until the server holds a
		// JFPalCash code for this phone.
		waitFor(() -> server.state().code(u.phone, "JFPalCash") != null);
		type(pay, R.id.password_et, PASSWORD);
		type(pay, R.id.verification_code_et, server.state().code(u.phone, "JFPalCash").code);
		click(pay, R.id.bt_next);
		next(pay, SeniorCreditSucced.class);
		assertEquals(IdentityState.CARD_REVIEW, card.status);
		// Paying the fee moves the card to review and leaves 50000 - 9900 = 40100 fen.
		assertEquals(50000 - 9900, ledger.balance(u.customerId));

		synchronized (server.state()) {
			// Approves the card directly in the backend, under the same lock used by the other
			// state changes.
			server.state().part(IdentityState.class).reviewCard(server.state(), card, true, "");
		}
		SeniorCreditList after = open(SeniorCreditList.class, new Intent());
		waitFor(() -> after.bankcardinfolist.size() == 1);
		assertEquals(View.VISIBLE, after.findViewById(R.id.cardLlistView).getVisibility());
		assertEquals("已认证", after.bankcardinfolist.get(0).getStatusDesc());
		SeniorList count = open(SeniorList.class, new Intent());
		// The SeniorList summary counts the single approved card.
		waitFor(() -> text(count, R.id.tv_senior).equals("已认证1张"));
	}

	@Test
	public void theListDeletesAnUnpaidCardAndARefusedOneShowsItsReason() throws Exception {
		User u = authenticatedLogin("13900000022", "王五", "11010519491231002X");
		IdentityState id = server.state().part(IdentityState.class);
		SeniorCard refused;
		synchronized (server.state()) {
			// The unpaid card is added first, and the long-click on row 0 below relies on it being
			// that row.
			id.addCard(u.customerId, CARD);
			refused = id.addCard(u.customerId, "6258070000000009");
			refused.status = IdentityState.CARD_REVIEW;
			refused.feePaid = 9900;
			id.reviewCard(server.state(), refused, false, "卡片照片与卡号不符");
		}
		// The balance starts at 0; after refusal it reads 9900, the feePaid set on the refused
		// card.
		assertEquals(9900, server.state().part(Ledger.class).balance(u.customerId));
		SeniorCreditList list = open(SeniorCreditList.class, new Intent());
		ListView cards = list.findViewById(R.id.cardLlistView);
		waitFor(() -> list.bankcardinfolist.size() == 2);
		cards.getOnItemLongClickListener().onItemLongClick(cards, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogok).performClick();
		// Waits for both the backend and the list to drop the deleted card; the refused one
		// remains.
		waitFor(() -> id.cards(u.customerId).size() == 1 && list.bankcardinfolist.size() == 1);
		assertEquals("审核未通过", list.bankcardinfolist.get(0).getStatusDesc());

		// Tapping the refused card's row opens the screen that shows the refusal reason and offers
		// deletion.
		shadowOf(cards).performItemClick(0);
		SeniorCredit2Step4 why = next(list, SeniorCredit2Step4.class);
		assertEquals("卡片照片与卡号不符", text(why, R.id.tv_reason));
		click(why, R.id.bt_delete);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogok).performClick();
		waitFor(() -> why.isFinishing());
		assertEquals(0, id.cards(u.customerId).size());
	}

	@Test
	public void scannedCardConfirmedBySwipingTheSameCardIsSentWithTheScannedImage() throws Exception {
		User u = authenticatedLogin("13900000023", "王五", "11010519491231002X");
		SeniorCreditStep1 step1 = open(SeniorCreditStep1.class, new Intent());
		click(step1, R.id.bt_next);
		assertEquals("请先识别信用卡", ShadowToast.getTextOfLatestToast());
		click(step1, R.id.iv_scancard);
		scan(step1, CARD);
		// Swiping a number other than the scanned one gives the mismatch toast and stores no card.
		swipe(step1, "6258070000000009");
		assertEquals("卡片信息不一致，请重新验证！", ShadowToast.getTextOfLatestToast());
		IdentityState id = server.state().part(IdentityState.class);
		assertEquals(0, id.cards(u.customerId).size());

		// Next again asks for a swipe, and this time the swiped number matches the scan.
		click(step1, R.id.bt_next);
		swipe(step1, CARD);
		next(step1, SeniorCreditSucced.class);
		SeniorCard card = id.cardByNumber(CARD);
		assertEquals(IdentityState.CARD_UNPAID, card.status);
		// The stored picture decodes to an image 428 pixels wide, the width the test expects of
		// the scanned image.
		Bitmap image = BitmapFactory.decodeByteArray(card.picture, 0, card.picture.length);
		assertEquals(428, image.getWidth());
	}

	@Test
	public void seniorCreditScreenNeedsScanSwipeAndPhotoOfOneCard() throws Exception {
		User u = authenticatedLogin("13900000024", "王五", "11010519491231002X");
		SeniorCredit screen = open(SeniorCredit.class, new Intent());
		// Next is refused until a scan, then until a swipe; only with both does the screen reach
		// SeniorCreditSucced.
		click(screen, R.id.bt_next);
		assertEquals("请先拍照识别信用卡", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.iv_scan);
		scan(screen, CARD);
		assertEquals(CARD, text(screen, R.id.tv_scan));
		click(screen, R.id.bt_next);
		assertEquals("请先刷卡识别信用卡", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.iv_swipe);
		swipe(screen, CARD);
		assertEquals(CARD, text(screen, R.id.tv_swipe));
		click(screen, R.id.bt_next);
		next(screen, SeniorCreditSucced.class);
		SeniorCard card = server.state().part(IdentityState.class).cardByNumber(CARD);
		assertEquals(u.customerId, card.customerId);
		assertEquals(IdentityState.CARD_UNPAID, card.status);
	}
}
