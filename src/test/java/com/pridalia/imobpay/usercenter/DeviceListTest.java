/*
 * Checks that a Bluetooth reader used for a payment appears in the account's device list. The list
 * opens from the wallet row and starts empty. A balance inquiry is then run on a simulated reader
 * through PaymentTestCase's helpers, and the list is opened again to show the reader's row.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.elvotro.protol.android.SimulatedReader;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.convenience.BankCardBalanceInquiry;
import com.pridalia.imobpay.convenience.Swiper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends PaymentTestCase {

	/**
	 * The adapter is set only after the list has loaded, so callers can count rows as soon as this
	 * returns.
	 */
	private ListView openList() {
		DeviceList screen = Robolectric.buildActivity(DeviceList.class,
				walletRow(R.id.mycenter_menu_9, DeviceList.class)).setup().get();
		ListView list = screen.findViewById(R.id.device_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void aBluetoothReaderPickedAndUsedIsBoundToTheAccount() throws Exception {
		login("13800138400");
		assertEquals(0, openList().getAdapter().getCount());

		useReader("ble", 8198);
		SimulatedReader.setCard(PAN, "3012", PIN, null);
		Swiper swiper = balanceInquiry();
		assertEquals("IPOS-0001", pickFoundReader());
		// Reaching BankCardBalanceInquiry shows that the picked reader was accepted.
		next(swiper, BankCardBalanceInquiry.class);

		// A fresh screen is opened so that the list loads again, after the reader was used.
		ListView list = openList();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("5301210000000001", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("迷你手机刷卡器", ((TextView) row.findViewById(R.id.tv_device_type)).getText().toString());
	}
}
