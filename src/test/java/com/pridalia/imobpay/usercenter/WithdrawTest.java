/*
 * Robolectric tests of withdrawal: adding a bank card through the user-info and bank-info screens
 * with bank, province, city and branch pickers, then withdrawing from the card list with the
 * account password, plus the cases that are refused. Balances are credited in fen through the
 * ledger and checked in yuan on screen. Results are read back from the MoneyOutState cards and
 * from the ledger's balance and DEAW trades.
 */
package com.pridalia.imobpay.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.MoneyOutState;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends MoneyOutTestCase {

	private WithdrawListActivity openList() {
		WithdrawListActivity list = Robolectric.buildActivity(WithdrawListActivity.class).setup().get();
		// the card list shows from the start: the answer is in once the list has its adapter
		waitFor(() -> ((ListView) list.findViewById(R.id.banklist_lv)).getAdapter() != null);
		return list;
	}

	/** Province, then its city, from the dialogs the bank-info screen opens. */
	private static void pickProvinceAndCity(WithdrawBankInfoAdd bankInfo, String province, String city) {
		bankInfo.findViewById(R.id.tv_province).performClick();
		// The province dialog is the latest dialog after the tap; picking a province opens the
		// city dialog.
		Dialog provinces = dialog();
		pick(find(provinces.getWindow().getDecorView(), ListView.class), province);
		Dialog cities = dialog();
		// The city dialog must be a new dialog, not the province dialog still in place.
		assertTrue(cities != provinces);
		pick(find(cities.getWindow().getDecorView(), ListView.class), city);
	}

	@Test
	public void addABankCardWithThePickersThenWithdrawWithThePassword() throws Exception {
		BackendState.User u = login("13800138100", "张三");
		Ledger ledger = server.state().part(Ledger.class);
		// The 50000 fen credited here appears below as ￥500.00 available.
		ledger.credit(u.customerId, 50000);

		WithdrawListActivity list = openList();
		list.findViewById(R.id.iv_card).performClick();
		WithdrawUserInfoAdd userInfo = next(list, WithdrawUserInfoAdd.class);
		// The holder name comes from the logged-in user.
		assertEquals("张三", text(userInfo, R.id.tv_username));
		type(userInfo, R.id.card_number, "6222021234567890123");
		userInfo.findViewById(R.id.bt_next).performClick();
		WithdrawBankInfoAdd bankInfo = next(userInfo, WithdrawBankInfoAdd.class);

		bankInfo.findViewById(R.id.tv_bank).performClick();
		SelectBank banks = next(bankInfo, SelectBank.class);
		ListView bankList = banks.findViewById(R.id.bankList);
		waitFor(() -> bankList.getAdapter() != null);
		pick(bankList, "工商银行");
		// Hands the bank picker's result back to the bank-info screen, as the system would when
		// the picker finishes.
		giveResult(bankInfo, banks);
		pickProvinceAndCity(bankInfo, "广东省", "深圳市");
		assertEquals("深圳市", text(bankInfo, R.id.tv_city));

		bankInfo.findViewById(R.id.tv_branch).performClick();
		SelectSubBranch branches = next(bankInfo, SelectSubBranch.class);
		ListView branchList = ((PullToRefreshListView) branches.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Branches load asynchronously into the pull-to-refresh list, so the pick waits until rows
		// are in.
		waitFor(() -> branchList.getAdapter().getCount() > 2);
		pick(branchList, "南山支行");
		giveResult(bankInfo, branches);
		// The branch field shows the branch's full name, not the text of the picked row.
		assertEquals("中国工商银行深圳南山支行", text(bankInfo, R.id.tv_branch));
		bankInfo.findViewById(R.id.bt_next).performClick();
		waitFor(bankInfo::isFinishing);

		List<MoneyOutState.Card> cards = server.state().part(MoneyOutState.class).cards(u.customerId, "01");
		assertEquals(1, cards.size());
		assertEquals("6222021234567890123", cards.get(0).accountNo);
		assertEquals("张三", cards.get(0).name);
		// The stored card keeps the branch whose city id matches the city picked above.
		assertEquals("440300", cards.get(0).branch.city.cityId);

		// The list, opened again, shows the card; its row leads to the withdrawal
		WithdrawListActivity again = openList();
		ListView rows = again.findViewById(R.id.banklist_lv);
		pick(rows, "工商银行");
		WithdrawSettlement settlement = next(again, WithdrawSettlement.class);
		waitFor(() -> settlement.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("￥500.00", text(settlement, R.id.availableAmt_tv));
		type(settlement, R.id.money, "120");
		settlement.findViewById(R.id.bt_next).performClick();
		WithdrawEnterPassword password = next(settlement, WithdrawEnterPassword.class);
		type(password, R.id.password_et, "pass1234");
		password.findViewById(R.id.bt_next).performClick();
		waitFor(() -> toast() != null && toast().startsWith("提现申请已受理"));

		// The toast gives the amount with two decimals and the last four digits, 0123, of the card
		// number.
		assertEquals("提现申请已受理，金额120.00元，将转入尾号0123的账户", toast());
		// 50000 - 12000 = 38000 fen remain, and the withdrawal is recorded as one DEAW trade of
		// 12000 fen.
		assertEquals(38000, ledger.balance(u.customerId));
		List<Ledger.Trade> trades = ledger.trades(u.customerId, "DEAW");
		assertEquals(1, trades.size());
		assertEquals(12000, trades.get(0).amount);
		WithdrawSuccess success = next(password, WithdrawSuccess.class);
		assertEquals(success.getString(R.string.withdrawal_completed), text(success, R.id.tv_title));
	}

	@Test
	public void tooLargeAnAmountAWrongPasswordAndAnEmptyCardNumberEndOnTheirScreens() throws Exception {
		BackendState.User u = login("13800138101", "张三");
		Ledger ledger = server.state().part(Ledger.class);
		ledger.credit(u.customerId, 50000);
		MoneyOutState mo = server.state().part(MoneyOutState.class);
		// The card is added straight into MoneyOutState on its first branch, so the list has a row
		// without going through the add-card screens.
		mo.addCard(u.customerId, "01", "6222021234567890123", "张三", mo.branches.get(0));

		WithdrawListActivity list = openList();
		// The row is picked by the card number's leading digits.
		pick((ListView) list.findViewById(R.id.banklist_lv), "6222");
		WithdrawSettlement settlement = next(list, WithdrawSettlement.class);
		waitFor(() -> settlement.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		// 500.01 is one fen over the 500.00 available, so it is refused with a toast before the
		// password screen.
		type(settlement, R.id.money, "500.01");
		settlement.findViewById(R.id.bt_next).performClick();
		assertEquals("提款金额超出可提现余额", toast());
		assertNull(started(settlement, WithdrawEnterPassword.class));

		type(settlement, R.id.money, "100");
		settlement.findViewById(R.id.bt_next).performClick();
		WithdrawEnterPassword password = next(settlement, WithdrawEnterPassword.class);
		type(password, R.id.password_et, "wrong-pass");
		password.findViewById(R.id.bt_next).performClick();
		waitFor(() -> "账户密码错误".equals(toast()));
		// A wrong password leaves the balance at 50000, and the null-flag trade query comes back
		// empty.
		assertEquals(50000, ledger.balance(u.customerId));
		assertTrue(ledger.trades(u.customerId, null).isEmpty());
		assertNull(started(password, WithdrawSuccess.class));

		WithdrawUserInfoAdd userInfo = Robolectric.buildActivity(WithdrawUserInfoAdd.class).setup().get();
		// With no card number typed, the user-info screen refuses to continue.
		userInfo.findViewById(R.id.bt_next).performClick();
		assertEquals(userInfo.getString(R.string.card_digit_error), toast());
		assertNull(started(userInfo, WithdrawBankInfoAdd.class));
	}
}
