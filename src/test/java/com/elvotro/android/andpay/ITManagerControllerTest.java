/*
 * Robolectric tests that drive ITManagerController against SimulatedReader through one Host, which
 * records each ADriver callback. The first test runs a full session in order: open, keys and IC
 * parameters, a swipe with PIN, an issuer answer written back, a MAC, the display, the power
 * times, a package load and close. It checks each step against values it computes itself with
 * SimulatedReader's 3DES and X9.19 helpers. The second covers calls made with no device, a swipe
 * timeout and a link that drops.
 */
package com.elvotro.android.andpay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.SimulatedReader;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.andpay.adriver.ADriverListener;
import me.andpay.adriver.ADriverLoadPackageListener;
import me.andpay.adriver.ADriverSetCommonListener;
import me.andpay.adriver.constant.ADriverKeyTypes;
import me.andpay.adriver.constant.ADriverOperationMode;
import me.andpay.adriver.model.ADriverDeviceParams;
import me.andpay.adriver.model.ADriverICAppParam;
import me.andpay.adriver.model.ADriverICCardDataInfo;
import me.andpay.adriver.model.ADriverICPublicKey;
import me.andpay.adriver.model.ADriverKey;
import me.andpay.adriver.model.ADriverMacResult;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverOperateResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ADriver framework's part for ITManagerController: open the device, load a key and the IC
 * parameters, swipe a card through ADriverListener, write the issuer's answer back to the chip, compute
 * a MAC, show and clear a message, set the device's times, load an app package, close; the device
 * listener hears of the connection and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class ITManagerControllerTest {

	/**
	 * The AID given both to the card data and to the loaded app parameter, so the card's
	 * application is one of those loaded.
	 */
	private static final String CARD_AID = "A000000333010101";

	/** What the framework hands the driver: its device and swipe listeners. */
	static class Host implements ADriverSetCommonListener, ADriverListener, ADriverLoadPackageListener {
		/**
		 * Volatile because callbacks set these fields while waitFor reads them on the test thread;
		 * progress and load are read only after loadAppPackage returns.
		 */
		volatile ADriverOperateResult result;
		volatile String end;
		volatile String link;
		volatile Boolean icWritten;
		final List<Integer> progress = new ArrayList<Integer>();
		String load;

		public void onDeviceConnect() { link = "onDeviceConnect"; }
		public void onDeviceDisConnect() { link = "onDeviceDisConnect"; }
		public void onLoading(int p) { progress.add(p); }
		public void onLoadComplete() { load = "onLoadComplete"; }
		public void onLoadError(String errorCode) { load = errorCode; }
		public void onWaitingSwipe(String msg) { }
		public void onICSwipeRefuse() { }
		public void onICReading() { }
		public void onICFinished(boolean dataCorrect, String msg) { icWritten = dataCorrect; }
		public void onWaitInputPassword(String msg, String performance) { }
		public void onInputPasswordTimeout() { end = "onInputPasswordTimeout"; }
		public void onOperateComplete(ADriverOperateResult r) { result = r; }
		public void onUserOperateError(String errorCode) { end = errorCode; }
		public void onOperateCancel() { end = "onOperateCancel"; }
		public void onSwiperTimeout() { end = "onSwiperTimeout"; }
	}

	@Before
	public void plugInTheReader() {
		SimulatedReader.reset();
		SimulatedReader.setReader("ble-i21");
		SimulatedReader.set("delay", "20");
	}

	@Test
	public void theFrameworkLoadsKeysSwipesACardAndComputesAMac() throws Exception {
		SimulatedReader.setCard("6222021234567890", "2512", "123456", "4F08" + CARD_AID + "5F340101");
		Host host = new Host();
		ITManagerController controller = new ITManagerController(RuntimeEnvironment.getApplication(), host);

		// openDevice returns the KSN directly and must already have called onDeviceConnect.
		ADriverOpenDivceResult open = controller.openDevice(SimulatedReader.get().btAddress());
		assertTrue(open.isSuccess());
		assertEquals("80018800000000000001", open.getKsn());
		assertEquals("onDeviceConnect", host.link);

		byte[] masterKey = Util.HexToBin("00112233445566778899AABBCCDDEEFF");
		byte[] macKey = Util.HexToBin("0F1E2D3C4B5A69788796A5B4C3D2E1F0");
		// The main key is loaded in clear. The MAC key is loaded as its 3DES encryption under the
		// main key, with a check value made by encrypting a zero block under the MAC key; key()
		// keeps the first 4 bytes of it.
		assertTrue(controller.loadKey(key(ADriverKeyTypes.KEY_TYPE_MAIN_KEY, masterKey, null)).isSuccess());
		assertTrue(controller.loadKey(key(ADriverKeyTypes.KEY_TYPE_MAC_KEY, SimulatedReader.des3(masterKey, macKey, true),
				SimulatedReader.des3(macKey, new byte[8], true))).isSuccess());
		ADriverICPublicKey publicKey = new ADriverICPublicKey();
		publicKey.setTlvData("9F0605A0000003339F220103DF050420301231DF040103DF0208B0627DEE87864F9C");
		assertTrue(controller.loadIcPublicKey(Collections.singleton(publicKey), "1").isSuccess());
		ADriverICAppParam appParam = new ADriverICAppParam();
		// 9F06 with length 08 carries CARD_AID, matching the card's 4F entry.
		appParam.setTlvData("9F0608" + CARD_AID + "DF0101009F08020030");
		assertTrue(controller.loadIcParam(Collections.singleton(appParam), "1").isSuccess());

		ADriverSwipeRequest request = new ADriverSwipeRequest();
		request.setAmt(new BigDecimal("12.50"));
		request.setOperationMode(ADriverOperationMode.OP_MODE_SWIPE_AND_PASSWORD);
		// Swipe with password for 12.50; the result arrives through onOperateComplete, so the test
		// waits for it.
		controller.startUserOperate(request, host);
		waitFor(() -> host.result != null);
		ADriverOperateResult card = host.result;
		assertEquals(open.getKsn(), card.getKsn());
		assertEquals("6222021234567890D2512201FFFFFFFFFFFFFFFFFFFFFFFF", plain(card.getEnAllTrackData()));
		// Only the main and MAC keys were loaded, so the PIN block is under FACTORY_KEY as well;
		// this PAN without its check digit gives the format 0 PAN field 0000202123456789.
		byte[] pin = SimulatedReader.des3(FACTORY_KEY, card.getEnPinData(), false);
		byte[] pan = Util.HexToBin("0000202123456789");
		for (int i = 0; i < 8; i++)
			pin[i] ^= pan[i];
		assertEquals("06123456FFFFFFFF", Util.BinToHex(pin, 0, 8));
		assertEquals("01", card.getIcCardDataInfo().getCardSeqNo());
		assertTrue(card.getIcCardDataInfo().getIcData().startsWith("4F08" + CARD_AID));
		// 9F02, length 06, holds 12.50 as 000000001250 in minor units.
		assertTrue(card.getIcCardDataInfo().getIcData().contains("9F0206000000001250"));
		ADriverICCardDataInfo issuerAnswer = new ADriverICCardDataInfo();
		issuerAnswer.setIcData("8A023030");
		// Writes an issuer answer holding only tag 8A to the chip; onICFinished must report the
		// data as correct before txnICAuth returns.
		controller.txnICAuth(issuerAnswer, "000001", host);
		assertEquals(Boolean.TRUE, host.icWritten);

		// The expected MAC is X9.19 over the same bytes under the MAC key loaded above, compared
		// as its first 8 bytes in hex.
		ADriverMacResult mac = controller.calculateMac("0123456789ABCDEF0011", "0");
		byte[] expected = SimulatedReader.x919(macKey, Util.HexToBin("0123456789ABCDEF0011"));
		assertEquals(Util.BinToHex(expected, 0, 8), mac.getMac());
		// The two lines are shown joined by a newline, and clearScreen leaves the display empty.
		assertTrue(controller.showLCD("交易成功", "金额 12.50").isSuccess());
		assertEquals("交易成功\n金额 12.50", SimulatedReader.getDisplay());
		assertTrue(controller.clearScreen().isSuccess());
		assertEquals("", SimulatedReader.getDisplay());

		ADriverDeviceParams params = new ADriverDeviceParams();
		params.setStandyTime(60);
		params.setOffTime(300);
		params.setBluetoothTime(120);
		assertTrue(controller.setDeviceParams(params).isSuccess());
		// The reader records standby, off and Bluetooth times in that order.
		assertArrayEquals(new int[] { 60, 300, 120 }, SimulatedReader.getPowerTimes());
		byte[] app = new byte[2500];
		for (int i = 0; i < app.length; i++)
			app[i] = (byte) i;
		File file = File.createTempFile("app", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), app);
		controller.loadAppPackage(file, "2", host);
		// 40 and 81 are 1024 and 2048 of the 2500 bytes as percentages rounded down, then 100; all
		// of them must arrive before loadAppPackage returns.
		assertEquals(Arrays.asList(40, 81, 100), host.progress);
		assertEquals("onLoadComplete", host.load);
		assertArrayEquals(app, SimulatedReader.getAppPackage());

		controller.closeDevice();
		assertFalse(controller.isConnect());
		assertEquals("onDeviceDisConnect", host.link);
	}

	@Test
	public void aMissingDeviceAndATimedOutSwipeEndInTheErrorCallbacks() {
		SimulatedReader.setReader("none");
		Host host = new Host();
		ITManagerController controller = new ITManagerController(RuntimeEnvironment.getApplication(), host);
		// Opening fails without onDeviceConnect, and the later calls report the not-connected code
		// at once through onLoadError and onUserOperateError.
		assertFalse(controller.openDevice("00:0D:00:00:00:01").isSuccess());
		assertNull(host.link);
		controller.loadAppPackage(new File("app.bin"), "2", host);
		assertEquals("设备未连接", host.load);
		ADriverSwipeRequest request = new ADriverSwipeRequest();
		request.setAmt(new BigDecimal("1.00"));
		controller.startUserOperate(request, host);
		assertEquals("设备未连接", host.end);

		SimulatedReader.setReader("ble-i21");
		SimulatedReader.setFault("timeout");
		assertTrue(controller.openDevice(SimulatedReader.get().btAddress()).isSuccess());
		// Cleared so waitFor sees only the callback from this swipe.
		host.end = null;
		controller.startUserOperate(request, host);
		waitFor(() -> host.end != null);
		assertEquals("onSwiperTimeout", host.end);
		assertNull(host.result);

		// The fault drops the link by itself; the controller must then call onDeviceDisConnect,
		// and getDeviceInfo must fail.
		SimulatedReader.setFault("disconnect");
		waitFor(() -> "onDeviceDisConnect".equals(host.link));
		assertFalse(controller.getDeviceInfo().isSuccess());
	}

	private static final byte[] FACTORY_KEY = Util.HexToBin("0123456789ABCDEFFEDCBA9876543210");

	/**
	 * Hex-encodes the whole value but only the first 4 bytes of the check value, and leaves the
	 * check value unset when it is null.
	 */
	private static ADriverKey key(String type, byte[] value, byte[] checkValue) {
		ADriverKey key = new ADriverKey();
		key.setKeyType(type);
		key.setKeyValue(Util.BinToHex(value, 0, value.length));
		if (checkValue != null)
			key.setCheckValue(Util.BinToHex(checkValue, 0, 4));
		return key;
	}

	/** No track key was loaded: the stand-in reader encrypts the track with its factory key. */
	private static String plain(byte[] data) {
		byte[] p = SimulatedReader.des3(FACTORY_KEY, data, false);
		return Util.BinToHex(p, 0, p.length);
	}

	/**
	 * Polls every 10 ms and fails after about 5 seconds or on interrupt.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
