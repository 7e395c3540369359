/*
 * Tests the shop screens against ShopState: adding goods with a photo that is taken and then
 * cropped, listing and searching them, browsing another shop by phone, changing and deleting a
 * good, the toasts for empty fields, and a checkout that creates a ledger order and pays it by
 * card. Prices are typed in yuan and kept in fen. Pictures are written as JPEGs to the paths named
 * in the camera and crop intents, and the test server serves them back. seed puts goods straight
 * into the backend so that tests skip the add screens.
 */
package com.pridalia.imobpay.salesofgoods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState;
import com.pridalia.backend.Ledger;
import com.pridalia.backend.PaymentState;
import com.pridalia.backend.ShopState;
import com.pridalia.imobpay.PaymentTestCase;
import com.pridalia.imobpay.ShopTestCase;
import com.pridalia.imobpay.convenience.CreateOrder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends ShopTestCase {

	/** The shop list the store tab opens for one's own shop. */
	private MerchandiseList openList(String type, String phone) {
		// "mine" with no phone lists the logged-in user's shop; "search" with a phone lists the
		// shop found by that phone.
		Intent intent = new Intent().putExtra("ShopType", type).putExtra("SearchPhone", phone);
		return Robolectric.buildActivity(MerchandiseList.class, intent).setup().get();
	}

	/** Takes a photo, crops it, types name and price and saves. */
	private void addGood(MerchandiseAdd add, String name, String price, int color) throws Exception {
		add.findViewById(R.id.iv_spico).performClick();
		add.menuWindow.getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The camera intent names its output file in EXTRA_OUTPUT; a 480 JPEG is written there
		// before the result comes back.
		writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 480, color);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		// The crop then writes a 240 JPEG; this is the picture the list shows, as the width check
		// of 240 in the first test confirms.
		writeJpeg(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 240, color);
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, null);
		add.tv_goodsName.setText(name);
		add.tv_goodsPrice.setText(price);
		add.findViewById(R.id.tv_right).performClick();
		// Saving finishes the screen with RESULT_OK once the backend has accepted it.
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	private ShopState.Good seed(BackendState.User owner, String name, long priceFen) {
		// Stores a three-byte picture under the good's name and adds the good with its price in
		// fen. The returned object reflects later edits, as changeOneGood reads from it.
		server.state().putImage(name + ".jpg", new byte[] { 1, 2, 3 });
		return server.state().part(ShopState.class).addGood(owner.customerId, name, priceFen, name + ".jpg", "");
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static View item(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void addTwoGoodsWithPicturesAndTheListShowsBoth() throws Exception {
		BackendState.User me = login("13800138100");
		// External storage is marked as mounted before the add screen picks a photo path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MerchandiseList list = openList("mine", null);
		waitFor(() -> list.cardlayout.getVisibility() == View.VISIBLE);

		list.iv_card.performClick();
		MerchandiseAdd first = next(list, MerchandiseAdd.class);
		addGood(first, "苹果", "12.5", 0xFFCC0000);
		returnResult(list, first);
		waitFor(() -> list.goodList.size() == 1);

		// the second one through the management screen's "add" tile
		list.findViewById(R.id.tv_right).performClick();
		MerchandiseManage manage = next(list, MerchandiseManage.class);
		// The manage grid has one item more than there are goods, because position 0 is the add
		// tile, the one clicked below.
		waitFor(() -> manage.goodList.size() == 2);
		GridView manageGrid = manage.pullGridView.getRefreshableView();
		manageGrid.performItemClick(item(manageGrid, 0), 0, 0);
		MerchandiseAdd second = next(manage, MerchandiseAdd.class);
		addGood(second, "香蕉", "3", 0xFFCCCC00);
		returnResult(manage, second);
		waitFor(() -> manage.goodList.size() == 3);
		manage.findViewById(R.id.tv_right).performClick();
		// Closing the manage screen makes the list reload: two goods, with no add tile.
		returnResult(list, manage);
		waitFor(() -> list.goodList.size() == 2);

		GridView grid = list.pullGridView.getRefreshableView();
		assertEquals("苹果", text(item(grid, 0), R.id.shangpinname));
		assertEquals("￥12.50", text(item(grid, 0), R.id.jiage));
		assertEquals("香蕉", text(item(grid, 1), R.id.shangpinname));
		assertEquals("￥3.00", text(item(grid, 1), R.id.jiage));

		List<ShopState.Good> goods = server.state().part(ShopState.class).goods(me.customerId, null);
		// 12.5 becomes 1250 fen and 3 becomes 300.
		assertEquals(1250, goods.get(0).priceFen);
		assertEquals(300, goods.get(1).priceFen);
		// the picture is kept and served at the address the list loads
		String address = list.goodList.get(0).getGoodpic();
		// Fetches the picture from the address the list received and compares its bytes with those
		// the backend stored.
		try (InputStream in = new URL(server.address() + address).openStream()) {
			assertArrayEquals(server.state().image(goods.get(0).picture), in.readAllBytes());
		}
		ImageView pic = (ImageView) item(grid, 0).findViewById(R.id.spico);
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 240);
	}

	@Test
	public void searchByNameShowsOnlyTheGoodsNamed() throws Exception {
		BackendState.User me = login("13800138101");
		seed(me, "红苹果", 500);
		seed(me, "香蕉", 300);
		seed(me, "青苹果", 600);
		MerchandiseList list = openList("mine", null);
		waitFor(() -> list.goodList.size() == 3);

		list.tv_hint.performClick();
		// the screen calls the keyboard up a moment after the search field opens (a timer); one types after that
		waitFor(() -> list.inputManager != null);
		list.et_search.setText("苹果");
		list.tv_search.performClick();
		// Only the two names containing the typed text remain, in the order they were seeded.
		waitFor(() -> list.goodList.size() == 2);
		assertEquals("红苹果", list.goodList.get(0).getGoodname());
		assertEquals("青苹果", list.goodList.get(1).getGoodname());
	}

	@Test
	public void anotherShopIsFoundByItsPhone() throws Exception {
		BackendState.User other = login("13800138102");
		seed(other, "茶叶", 8800);
		login("13800138103");
		MerchandiseList list = openList("search", "13800138102");
		waitFor(() -> list.goodList.size() == 1);
		assertEquals("茶叶", list.goodList.get(0).getGoodname());
		// 8800 fen comes back as a price of 88.0 yuan; the right button is hidden for another
		// user's shop.
		assertEquals(88.0, list.goodList.get(0).getPrice(), 0);
		assertEquals(View.GONE, list.findViewById(R.id.tv_right).getVisibility());
	}

	@Test
	public void changeOneGood() throws Exception {
		BackendState.User me = login("13800138104");
		seed(me, "苹果", 500);
		ShopState.Good pear = seed(me, "梨", 300);
		MerchandiseManage manage = Robolectric.buildActivity(MerchandiseManage.class).setup().get();
		waitFor(() -> manage.goodList.size() == 3);
		GridView grid = manage.pullGridView.getRefreshableView();
		// Position 2 is the pear, since position 0 is the add tile and 1 the apple.
		item(grid, 2).findViewById(R.id.modifylayout).performClick();
		MerchandiseModify modify = next(manage, MerchandiseModify.class);
		assertEquals("3.00", modify.tv_goodsPrice.getText().toString());
		modify.tv_goodsName.setText("雪梨");
		// 4.2 is saved as 420 fen.
		modify.tv_goodsPrice.setText("4.2");
		modify.findViewById(R.id.tv_right).performClick();
		waitFor(modify::isFinishing);
		returnResult(manage, modify);
		waitFor(() -> manage.goodList.size() == 3 && "雪梨".equals(manage.goodList.get(2).getGoodname()));

		assertEquals("雪梨", pear.name);
		assertEquals(420, pear.priceFen);
		assertEquals("梨.jpg", pear.picture); // no new photo: the picture stays
	}

	@Test
	public void deleteOneGood() throws Exception {
		BackendState.User me = login("13800138105");
		seed(me, "苹果", 500);
		seed(me, "梨", 300);
		MerchandiseManage manage = Robolectric.buildActivity(MerchandiseManage.class).setup().get();
		waitFor(() -> manage.goodList.size() == 3);
		GridView grid = manage.pullGridView.getRefreshableView();
		// Position 1 is the apple; deleting it leaves the add tile and the pear.
		item(grid, 1).findViewById(R.id.dellayout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> manage.goodList.size() == 2);

		assertEquals("梨", manage.goodList.get(1).getGoodname());
		List<ShopState.Good> left = server.state().part(ShopState.class).goods(me.customerId, null);
		assertEquals(1, left.size());
		assertEquals("梨", left.get(0).name);
	}

	@Test
	public void pickGoodsAndCheckOut() throws Exception {
		BackendState.User me = login("13800138106");
		seed(me, "苹果", 1250);
		seed(me, "梨", 300);
		MerchandiseList list = openList("mine", null);
		waitFor(() -> list.goodList.size() == 2);
		GridView grid = list.pullGridView.getRefreshableView();
		// Tapping a picture adds one of that good and jialayout adds another: two apples at 12.50
		// and one pear at 3.00 make 3 items and 28.00.
		item(grid, 0).findViewById(R.id.spico).performClick();
		item(grid, 0).findViewById(R.id.jialayout).performClick();
		item(grid, 1).findViewById(R.id.spico).performClick();
		assertEquals("3", list.tv_numall.getText().toString());
		assertEquals("￥28.00", list.tv_totalprice.getText().toString());

		list.tv_settle.performClick();
		MerchandiseSettlement settle = next(list, MerchandiseSettlement.class);
		assertEquals("13800138106", settle.tv_userphone.getText().toString());
		settle.bt_settle.performClick();
		CreateOrder create = next(settle, CreateOrder.class);
		waitFor(() -> create.findViewById(R.id.createorder).getVisibility() == View.VISIBLE);
		Ledger ledger = server.state().part(Ledger.class);
		// The order carries 2800 fen, a remark made of each name with its count, and the tool
		// value "01".
		Ledger.Order order = ledger.orders(me.customerId).get(0);
		assertEquals(2800, order.orderAmt);
		assertEquals("0003000001", order.merchantId);
		assertEquals("苹果×2,梨×1", order.orderRemark);
		assertEquals("01", order.payTool);

		PaymentState bank = PaymentTestCase.cardAtBank(server);
		PaymentTestCase.payByCard(create);
		assertEquals(500000 - 2800, bank.card(PaymentTestCase.PAN).balance);
		// The card pays 2800 fen, and the seller receives it as a goods-sale trade tied to that
		// order.
		assertEquals(2800, ledger.balance(me.customerId));
		Ledger.Trade sale = ledger.trades(me.customerId, "IN").get(0);
		assertEquals("商品销售", sale.transName);
		assertEquals(order.orderId, sale.orderId);
	}

	@Test
	public void anEmptyNameOrPriceRefusesToSave() throws Exception {
		BackendState.User me = login("13800138107");
		MerchandiseAdd add = Robolectric.buildActivity(MerchandiseAdd.class).setup().get();
		add.tv_goodsPrice.setText("5");
		// An empty name is refused first, with a toast, and nothing is saved.
		add.findViewById(R.id.tv_right).performClick();
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
		add.tv_goodsName.setText("苹果");
		add.tv_goodsPrice.setText("");
		add.findViewById(R.id.tv_right).performClick();
		assertEquals("商品价格不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state().part(ShopState.class).goods(me.customerId, null).isEmpty());

		ShopState.Good pear = seed(me, "梨", 300);
		MerchandiseManage manage = Robolectric.buildActivity(MerchandiseManage.class).setup().get();
		waitFor(() -> manage.goodList.size() == 2);
		item(manage.pullGridView.getRefreshableView(), 1).findViewById(R.id.modifylayout).performClick();
		MerchandiseModify modify = next(manage, MerchandiseModify.class);
		modify.tv_goodsName.setText("");
		// On the modify screen an empty name is refused too: the screen stays open and the backend
		// keeps the old name.
		modify.findViewById(R.id.tv_right).performClick();
		assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("梨", pear.name);
		assertTrue(!modify.isFinishing());
	}
}
