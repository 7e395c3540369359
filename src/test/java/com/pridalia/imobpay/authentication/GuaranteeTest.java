/*
 * Tests of the guarantee flow between two users. guarantor registers a user and writes a passed
 * real-name state (flag 3) straight into server state. The applicant is given flag 2 and a refused
 * review, then adds that guarantor through UserInfoView and GuaranteeAdd. The guarantor then sees
 * the pending request in GuaranteeList. After the server records a refusal, the refused list and
 * the applicant's failure cause show its reason. The second test checks the screen's own input
 * checks and the server's refusals, and that none of them stores a guarantee.
 */
package com.pridalia.imobpay.authentication;

import static com.pridalia.imobpay.authentication.RealNameAuthenticationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tongyi.zhangguibao.beepay.R;
import com.pridalia.backend.BackendState.User;
import com.pridalia.backend.IdentityState;
import com.pridalia.imobpay.authentication.guarantee.GuaranteeAdd;
import com.pridalia.imobpay.authentication.guarantee.GuaranteeList;
import com.pridalia.imobpay.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuaranteeTest extends IdentityTestCase {

	/** A registered user whose real-name authentication has passed, to stand as guarantor. */
	User guarantor(String phone, String name) throws Exception {
		register(phone, PASSWORD);
		User g = server.state().user(phone);
		// User fields are changed while holding the server state's monitor, the same object the
		// other identity tests lock before editing state.
		synchronized (server.state()) {
			g.realName = name;
			g.certPid = "440305198807150517";
			IdentityState.setFlag(g, 3);
		}
		return g;
	}

	/** "name|status" of each row the list shows. */
	static List<String> rows(GuaranteeList list, int id) {
		// The PullToRefreshListView wraps the real ListView; getRefreshableView returns the inner
		// list whose adapter holds the rows.
		ListView lv = ((PullToRefreshListView) list.findViewById(id)).getRefreshableView();
		ListAdapter a = lv.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh with a null convertView, and any row that has no R.id.name
			// view is skipped.
			View row = a.getView(i, null, lv);
			TextView name = row == null ? null : row.findViewById(R.id.name);
			if (name != null) {
				TextView status = row.findViewById(R.id.status);
				// A hidden status leaves the part after the bar empty, so a pending request reads
				// "钱七|" and a refused one reads "钱七|已拒绝".
				rows.add(name.getText() + "|" + (status.getVisibility() == View.VISIBLE ? status.getText() : ""));
			}
		}
		return rows;
	}

	@Test
	public void aGuarantorIsAddedListedAndARefusalShowsItsReason() throws Exception {
		User g = guarantor("13900000031", "赵六");
		User u = login("13900000032");
		synchronized (server.state()) {
			u.realName = "钱七";
			u.certPid = "11010519491231002X";
			// The user is put under review and then refused, which is the state in which
			// UserInfoView offers the guarantee button pressed below.
			IdentityState.setFlag(u, 2);
			server.state().part(IdentityState.class).review(u, false, "身份证照片模糊");
		}
		UserInfoView view = open(UserInfoView.class, new Intent());
		waitFor(() -> view.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		click(view, R.id.bt_next_guarantee);
		GuaranteeAdd add = next(view, GuaranteeAdd.class);
		type(add, R.id.et_username, "赵六");
		// The ID field takes the guarantor's phone number, which identifies the guarantor.
		type(add, R.id.et_idcard, g.phone);
		click(add, R.id.bt_next);
		AuthenticateSuccess done = next(add, AuthenticateSuccess.class);
		assertEquals(done.getString(R.string.guarantee_add_success), text(done, R.id.tv_h1));

		// signIn switches the app's login to the guarantor without registering again.
		signIn(g.phone);
		GuaranteeList pending = open(GuaranteeList.class, new Intent());
		waitFor(() -> rows(pending, R.id.lv_income).size() == 1);
		assertEquals("钱七|", rows(pending, R.id.lv_income).get(0));
		// tv_value shows the number of pending requests, here the single one.
		assertEquals("1", text(pending, R.id.tv_value));

		IdentityState id = server.state().part(IdentityState.class);
		synchronized (server.state()) {
			// The first entry of guaranteesTo is the request addressed to this guarantor, and
			// false refuses it with the given reason.
			id.answerGuarantee(server.state(), id.guaranteesTo(g.customerId, null).get(0), false, "与申请人不相识");
		}
		GuaranteeList refused = open(GuaranteeList.class, new Intent());
		// bt_con switches the screen to its second list, lv_con, where the refused request is
		// shown.
		click(refused, R.id.bt_con);
		waitFor(() -> rows(refused, R.id.lv_con).size() == 1);
		assertEquals("钱七|已拒绝", rows(refused, R.id.lv_con).get(0));

		signIn(u.phone);
		UserInfoView again = open(UserInfoView.class, new Intent());
		waitFor(() -> again.findViewById(R.id.iv_next).getVisibility() == View.VISIBLE);
		click(again, R.id.iv_next);
		AuthenticateCausesOfFailure cause = next(again, AuthenticateCausesOfFailure.class);
		// The cause line combines the guarantor's name and the refusal reason into one message.
		assertEquals("担保人赵六拒绝担保：与申请人不相识", text(cause, R.id.tv_Cause));
	}

	@Test
	public void wrongGuarantorDataShowsTheMessageAndSavesNothing() throws Exception {
		guarantor("13900000033", "赵六");
		User u = login("13900000034");
		synchronized (server.state()) {
			u.realName = "钱七";
			IdentityState.setFlag(u, 2);
		}
		GuaranteeAdd add = open(GuaranteeAdd.class, new Intent());
		// A one-character name fails the screen's name check before any request is sent.
		type(add, R.id.et_username, "赵");
		type(add, R.id.et_idcard, "13900000033");
		click(add, R.id.bt_next);
		assertEquals(add.getString(R.string.please_enter_correct_name), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_username, "赵六");
		// A ten-digit number fails the ID-number check on the screen.
		type(add, R.id.et_idcard, "1390000003");
		click(add, R.id.bt_next);
		assertEquals(add.getString(R.string.please_enter_the_correct_id_number), ShadowToast.getTextOfLatestToast());

		// This number passes the screen but belongs to no registered user. The server's refusal
		// arrives through a request, hence the waitFor.
		type(add, R.id.et_idcard, "13900000099");
		click(add, R.id.bt_next);
		waitFor(() -> "担保人尚未注册".equals(ShadowToast.getTextOfLatestToast()));
		type(add, R.id.et_username, "赵五");
		type(add, R.id.et_idcard, "13900000033");
		click(add, R.id.bt_next);
		waitFor(() -> "担保人姓名与其实名信息不符".equals(ShadowToast.getTextOfLatestToast()));
		// None of the four attempts may have left a guarantee from the applicant in server state.
		assertTrue(server.state().part(IdentityState.class).guaranteesFrom(u.customerId).isEmpty());
	}
}
