/*
 * Covers the double-colour-ball lottery screens against the simulated backend. Bets are picked,
 * paid by password, and then checked in the server's fun state and ledger. A bet saved straight
 * through requests is checked in the my-bets list and its detail screen. The lobby and the draw
 * record must show the server's draws. Too few balls are refused, and the shake button picks a
 * full bet. Ball grids are pressed by 1-based number.
 */
package com.pridalia.imobpay.convenience.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.FunState;
import com.pridalia.imobpay.convenience.CreateOrder;
import com.pridalia.imobpay.convenience.FunTestCase;
import com.pridalia.imobpay.convenience.PaymentSuccessful;
import com.pridalia.imobpay.convenience.lottery.doublecolorball.Lottery_Scene_DoubleColorBall;
import com.pridalia.imobpay.convenience.lottery.doublecolorball.Lottery_Scene_DoubleColorBallBet;
import com.pridalia.imobpay.convenience.lottery.lobby.Lottery_Scene_Lobby;
import com.pridalia.imobpay.convenience.lottery.lobby.Lottery_Scene_Record_DoubleColorBall;
import com.pridalia.imobpay.convenience.lottery.minelottery.Lottery_Bet_Item;
import com.pridalia.imobpay.convenience.lottery.minelottery.Lottery_Scene_Mine;
import com.pridalia.imobpay.convenience.lottery.minelottery.Lottery_Scene_Mine_Detail;
import com.pridalia.imobpay.bean.Param;
import com.pridalia.imobpay.qtpayparams.PridaLiaResult;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends FunTestCase {

	/**
	 * Ball n sits in grid cell n - 1, and the clickable view is that cell's first child.
	 */
	private static void press(MyGridView grid, int... balls) {
		for (int n : balls) {
			((ViewGroup) grid.getChildAt(n - 1)).getChildAt(0).performClick();
		}
	}

	/**
	 * Waits until the home page shows the current issue, so the period is loaded before
	 * item_2d_layout opens the pick screen.
	 */
	private Lottery_Scene_DoubleColorBall pickScreen() {
		Lottery_Scene_HomePage home = open(Lottery_Scene_HomePage.class);
		String issue = fun().currentPeriod().issue;
		waitFor(() -> text(home, R.id.times_text).equals("第" + issue + "期"));
		home.findViewById(R.id.item_2d_layout).performClick();
		return next(home, Lottery_Scene_DoubleColorBall.class);
	}

	@Test
	public void pickedBallsAreBetAndPaidWithThePassword() throws Exception {
		BackendState.User user = login("13800138100");
		ledger().credit(user.customerId, 10000);
		Lottery_Scene_DoubleColorBall pick = pickScreen();
		press((MyGridView) pick.findViewById(R.id.redball_grid), 3, 8, 15, 21, 27, 33);
		press((MyGridView) pick.findViewById(R.id.blueball_grid), 9);
		// Six red balls and one blue ball make one bet, costing 2 yuan.
		assertEquals("1注 2元", text(pick, R.id.amountcount_text));
		pick.findViewById(R.id.confirm_bt).performClick();

		Lottery_Scene_DoubleColorBallBet bet = next(pick, Lottery_Scene_DoubleColorBallBet.class);
		((CheckBox) bet.findViewById(R.id.agree_cb)).setChecked(true);
		bet.findViewById(R.id.confirm_bt).performClick();
		CreateOrder order = next(bet, CreateOrder.class);
		waitFor(() -> order.findViewById(R.id.createorder).isShown());
		order.findViewById(R.id.bt_next).performClick();
		Lottery_Scene_Pay payScreen = next(order, Lottery_Scene_Pay.class);
		pay(payScreen, PASSWORD);
		next(payScreen, PaymentSuccessful.class);

		FunState.Bet placed = fun().bets(user.customerId).get(0);
		assertTrue(placed.paid);
		// Red numbers are stored as two digits each and run together, then "|" and the blue
		// number.
		assertEquals("030815212733|09", placed.lines.get(0).code);
		assertEquals(fun().currentPeriod().issue, placed.issue);
		assertEquals(200, ledger().order(placed.orderId).orderAmt);
		// A 200 fen bet leaves 10000 - 200 = 9800 fen.
		assertEquals(9800, ledger().balance(user.customerId));
	}

	@Test
	public void myBetsListAndDetailShowThePaidBet() throws Exception {
		BackendState.User user = login("13800138101");
		ledger().credit(user.customerId, 10000);
		String issue = fun().currentPeriod().issue;
		// Saves the bet through a direct request: a single line of 1 bet and a complex line of 7
		// bets, each at 2 times. (200 + 1400) × 2 = 3200 fen, which matches totalAmt.
		PridaLiaResult saved = send("SaveLotteryBetOrder.Req", new Param("issue", issue), new Param("lotteryId", "F001"),
				new Param("totalAmt", "3200"), new Param("betData", "[{\"investType\":\"0\",\"investCount\":\"1\","
						+ "\"money\":\"200\",\"lotterySaleId\":\"0\",\"timesCount\":\"2\",\"code\":\"010203040506|07\"},"
						+ "{\"investType\":\"0\",\"investCount\":\"7\",\"money\":\"1400\",\"lotterySaleId\":\"1\","
						+ "\"timesCount\":\"2\",\"code\":\"01020304050607|08\"}]"));
		String messageId = new JSONObject(saved.getData()).getJSONObject("resultBean").getString("messageId");
		// Paying with the messageId from the save response is what marks the bet paid, so it lists
		// as awaiting the draw.
		String orderId = payOrder("0004000002", 3200, messageId, "");

		Lottery_Scene_Mine mine = open(Lottery_Scene_Mine.class);
		ListView list = mine.findViewById(R.id.list);
		// The list fills asynchronously, once the server answers.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第" + issue + "期", ((TextView) row.findViewById(R.id.times_text)).getText().toString());
		// 3200 fen is shown as 32元.
		assertEquals("32元", ((TextView) row.findViewById(R.id.amount_text)).getText().toString());
		assertEquals("等待开奖", ((TextView) row.findViewById(R.id.status_text)).getText().toString());
		list.performItemClick(row, 0, 0);

		Lottery_Scene_Mine_Detail detail = next(mine, Lottery_Scene_Mine_Detail.class);
		assertEquals(orderId, text(detail, R.id.orderId_text));
		// The bet count is 1 + 7 = 8, and the multiple is the timesCount of 2.
		assertEquals("8注", text(detail, R.id.betcount_text));
		assertEquals("2倍", text(detail, R.id.multcount_text));
		ViewGroup lines = detail.findViewById(R.id.content_layout);
		assertEquals(2, lines.getChildCount());
		Lottery_Bet_Item complex = (Lottery_Bet_Item) lines.getChildAt(1);
		// Codes are shown split into two-digit numbers, separated by two spaces, with the blue
		// number after " | ".
		assertEquals("01  02  03  04  05  06  07  |  08", complex.code_text.getText().toString());
		assertEquals("复式", complex.type_text.getText().toString());
		assertEquals("7注", complex.count_text.getText().toString());
	}

	@Test
	public void theLobbyShowsTheDrawsTheServerHolds() {
		// Reads the server's draws before opening the lobby, which shows the first of them.
		List<FunState.Draw> draws = fun().draws(ledger());
		Lottery_Scene_Lobby lobby = open(Lottery_Scene_Lobby.class);
		waitFor(() -> text(lobby, R.id.times_text).equals("第" + draws.get(0).issue + "期"));
		assertEquals(draws.get(0).spaced(), text(lobby, R.id.number_text));

		lobby.findViewById(R.id.item_2d_layout).performClick();
		Lottery_Scene_Record_DoubleColorBall record = next(lobby, Lottery_Scene_Record_DoubleColorBall.class);
		ListView list = record.findViewById(R.id.list);
		// The record screen lists 10 draws; row 3 is compared with the server's fourth draw.
		waitFor(() -> list.getAdapter().getCount() == 10);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("第" + draws.get(3).issue + "期", ((TextView) row.findViewById(R.id.times_text)).getText().toString());
		assertEquals(draws.get(3).spaced(), ((TextView) row.findViewById(R.id.bet_text)).getText().toString());
	}

	@Test
	public void tooFewBallsAreRefusedAndTheShakePicksAFullBet() {
		Lottery_Scene_DoubleColorBall pick = pickScreen();
		press((MyGridView) pick.findViewById(R.id.redball_grid), 1, 2, 3, 4, 5);
		press((MyGridView) pick.findViewById(R.id.blueball_grid), 16);
		// Five red balls are not a bet, so the count and cost stay at zero.
		assertEquals("0注 0元", text(pick, R.id.amountcount_text));
		pick.findViewById(R.id.confirm_bt).performClick();
		assertEquals("至少要选择6个红球和一个蓝球", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).getNextStartedActivity());

		pick.findViewById(R.id.shake_bt).performClick();
		// The shake fills the balls after a delay, so the main looper is run forward 2 seconds
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1注 2元", text(pick, R.id.amountcount_text));
		pick.findViewById(R.id.confirm_bt).performClick();
		Lottery_Scene_DoubleColorBallBet bet = next(pick, Lottery_Scene_DoubleColorBallBet.class);
		// The shaken pick reaches the bet screen as a single line.
		assertEquals(1, ((ListView) bet.findViewById(R.id.list)).getAdapter().getCount());
	}
}
