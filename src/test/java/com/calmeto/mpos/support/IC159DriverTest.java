/*
 * Robolectric tests that run IC159Driver against SimulatedReader, which each test configures
 * first. Host records every callback in volatile fields, so waitFor on the test thread sees values
 * that other threads write. The first test searches, connects, reads a chip card with its PIN,
 * writes the display and the store, then decrypts the reported track and PIN block. The second
 * covers a reader that is absent and a swipe that times out.
 */
package com.calmeto.mpos.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvotro.android.bluetooth.DeviceInfo;
import com.elvotro.android.bluetooth.DeviceSearchListener;
import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.SimulatedReader;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mPOS framework's part for the IC159 driver: it creates the driver, searches and connects the
 * device, reads a 19-digit chip card with its PIN, shows a line on the device's screen and keeps a value in its store.
 */
@RunWith(RobolectricTestRunner.class)
public class IC159DriverTest {

	/** What the framework hands the driver: its search, connection and card listeners. */
	static class Host implements DeviceSearchListener, MposDeviceEventListener, MposCardListener {
		/**
		 * Set from discoverOneDevice, and still null when the search finds nothing.
		 */
		volatile String address;
		volatile boolean searched;
		volatile MposDevice device;
		volatile String failure;
		volatile MposCardInfo card;
		volatile String end;

		public void discoverOneDevice(DeviceInfo info) { address = info.identifier; }
		public void discoverComplete() { searched = true; }
		public void disConnected() { end = "disConnected"; }
		public void success(MposDevice d) { device = d; }
		public void fail(String message) { failure = message; }
		public void closed() { end = "closed"; }
		public void notifyReadCard() { }
		public void notifyPinInput() { }
		public void inputPinSuccess(MposCardInfo info) { card = info; }
		public void cancelReadCard() { end = "cancelReadCard"; }
		public void cancelPinInput() { end = "cancelPinInput"; }
		public void failReadCard() { end = "failReadCard"; }
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void plugInTheReader() {
		// Resets SimulatedReader so that readers, cards and faults do not carry over between
		// tests.
		SimulatedReader.reset();
		SimulatedReader.setReader("ble-ic");
		SimulatedReader.set("delay", "20");
	}

	@Test
	public void theFrameworkConnectsTheDeviceAndReadsTheCardWithItsPin() {
		SimulatedReader.setCard("6228480012345678913", "2512", "123456",
				"4F08A000000333010102" + "5F340101" + "9F0608A000000333010102");
		Host host = new Host();
		IC159Driver driver = new IC159Driver(context);
		driver.searchDevices(host);
		waitFor(() -> host.searched);
		driver.connectionDevice(host.address, host);
		MposDevice device = driver.getCurrentDevice();
		assertSame(device, host.device);
		assertTrue(device.isAlive());

		// No waitFor follows, so the test expects readCard to have called inputPinSuccess before
		// it returns.
		device.getMposCardReader().readCard(100, 6, host);
		device.getLCD().showMesg("消费 1.00 元", 0);
		MposStore store = device.getStore();
		store.add(3, 12, "20261218".getBytes());

		MposCardInfo card = host.card;
		assertTrue(card.isICCard());
		assertEquals("6228480012345678913", card.getIcAccount());
		// The PAN, separator D, then the expiry given to setCard and further digits, padded with F
		// to 48 hex digits, which is 24 bytes or three 8-byte blocks.
		assertEquals("6228480012345678913D2512201FFFFFFFFFFFFFFFFFFFFF", plain(card.getTrack2Data()));
		byte[] pin = decrypt(card.getEncrypPin());
		// ISO format 0: the PAN field is four zeros plus the 12 PAN digits left of the check
		// digit, so this card gives 0000001234567891; XOR-ing it out leaves length 06, PIN 123456
		// and F padding.
		byte[] pan = Util.HexToBin("0000001234567891");
		for (int i = 0; i < 8; i++)
			pin[i] ^= pan[i];
		assertEquals("06123456FFFFFFFF", Util.BinToHex(pin, 0, 8));
		assertEquals("A000000333010102", Util.BinToHex(card.getIcAID(), 0, 8));
		assertEquals("001", card.getIcCardSeqNumber());
		// Tag 9F02, length 06, holds the amount in minor units: 000000000100 for the 100 passed to
		// readCard.
		assertTrue(Util.BinToHex(card.getIcTag55Data(), 0, card.getIcTag55Data().length).contains("9F0206000000000100"));
		assertEquals("消费 1.00 元", SimulatedReader.getDisplay());
		assertArrayEquals("20261218".getBytes(), store.getValue(3, 12));
	}

	@Test
	public void aMissingDeviceFailsTheConnectionAndATimedOutSwipeCancelsTheRead() {
		// With reader none, the search completes with no device, and connecting reports code -1
		// through fail.
		SimulatedReader.setReader("none");
		Host host = new Host();
		IC159Driver driver = new IC159Driver(context);
		driver.searchDevices(host);
		waitFor(() -> host.searched);
		assertNull(host.address);
		driver.connectionDevice("00:0D:00:00:00:01", host);
		assertEquals("蓝牙连接失败：-1", host.failure);
		assertNull(host.device);

		SimulatedReader.setReader("ble-ic");
		SimulatedReader.setFault("timeout");
		driver.connectionDevice(SimulatedReader.get().btAddress(), host);
		host.device.getMposCardReader().readCard(100, 6, host);
		assertEquals("cancelReadCard", host.end);
		assertNull(host.card);
	}

	/** The stand-in reader encrypts with its factory key when no key was loaded. */
	private static byte[] decrypt(byte[] data) {
		return SimulatedReader.des3(Util.HexToBin("0123456789ABCDEFFEDCBA9876543210"), data, false);
	}

	private static String plain(byte[] data) {
		byte[] p = decrypt(data);
		return Util.BinToHex(p, 0, p.length);
	}

	/**
	 * Polls every 10 ms and fails with an AssertionError after about 5 seconds or on interrupt.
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
