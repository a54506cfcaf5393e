/*
 * Tests the match screen that PairingTest.tabFour opens with flag 5 or 7. paired logs ME in,
 * places his SHORT and HIM's LONG route, both leaving now (goType 0), and returns my order re-read
 * from the server with his as placed. The flag 5 tests wait until the partner's phone shows, check
 * the labels, then agree through the main tabs' joint button or refuse. The flag 7 tests change
 * his answer at the server and wait for the screen's poller to start the next screen. Each outcome
 * is checked by the started intent's flag and by the orders' stateF at the server.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.ChongzhiActivity;
import com.example.pinchuzudesign2.Activity.RoutePlanActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A match (flag 5) shows the partner and prices and is agreed with the centre button
 * or refused; while the partner's answer is awaited (flag 7) the order's state is polled.
 */
public class RoutePlanMatchTest extends PairingTest {

	/**
	 * In every test ME takes the shorter route and HIM the longer one.
	 */
	private static final String ME = "13800000001", HIM = "13800000002";

	/** My order (the shorter route, so I pay my share to him) paired with his, both leaving now. */
	private Order[] paired() throws Exception {
		loggedIn(ME);
		serverUser(HIM);
		Order mine = order(ME, SHORT, 0, 0, 0);
		Order his = order(HIM, LONG, 0, 0, 0);
		// My order is re-read after his is placed, so it carries the match data; his order is only
		// used for its objid.
		return new Order[] { serverOrder(mine.getObjid()), his };
	}

	private RoutePlanActivity match(Order mine) throws Exception {
		RoutePlanActivity plan = tabFour("flag", 5, "orderid", mine.getObjid());
		// The partner's phone being filled in marks that the match has loaded, so the other labels
		// can be read.
		waitFor(5, () -> ((TextView) plan.findViewById(R.id.otherPhone)).length() > 0);
		return plan;
	}

	private String text(RoutePlanActivity plan, int id) {
		return ((TextView) plan.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMatchAndAgreeingWithCashWaitsForThePartner() throws Exception {
		Order[] o = paired();
		RoutePlanActivity plan = match(o[0]);
		// The expected values come from my server order, so the test follows whatever degree and
		// prices the server computed.
		assertEquals(o[0].getPipeidu() + "%", text(plan, R.id.percent));
		assertEquals("" + o[0].getJiagePin(), text(plan, R.id.realmoney));
		assertEquals("" + o[0].getJiageTaxi(), text(plan, R.id.perdictmoney));
		assertEquals(HIM, text(plan, R.id.otherPhone));
		assertEquals(HIM + "起点", text(plan, R.id.pstartaddr));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.choosepayway).getVisibility());
		assertTrue(((RadioButton) plan.findViewById(R.id.cashpayment)).isChecked());

		// Agreeing is the centre button of the main tabs, not a control on the plan screen, hence
		// main rather than plan.
		main.findViewById(R.id.main_radio_joint).performClick();
		Intent next = nextScreen(5);
		assertEquals(7, next.getIntExtra("flag", -1));
		assertEquals(o[0].getObjid(), next.getStringExtra("orderid"));
		Order now = serverOrder(o[0].getObjid());
		// After a cash agreement the server holds stateF 2 and payType 1, the same state the flag
		// 7 tests set with agreeTogether directly.
		assertEquals(2, now.getStateF());
		assertEquals(1, now.getPayType());
	}

	@Test
	public void theMatchDegreeShowsWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		// Under GERMANY the locale's number formats use a comma, while the expected text is built
		// by string concatenation, which always writes a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			Order[] o = paired();
			assertEquals(o[0].getPipeidu() + "%", text(match(o[0]), R.id.percent));
		} finally {
			// Restoring in finally keeps later tests off the German locale even when this one
			// fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void walletShortOffersRechargeAndRefusingEndsMyOrderAndFreesHis() throws Exception {
		Order[] o = paired();
		RoutePlanActivity plan = match(o[0]);
		// Choosing online payment for a user with no credit brings up the balance-short dialog
		// instead of agreeing.
		plan.findViewById(R.id.online).performClick();
		main.findViewById(R.id.main_radio_joint).performClick();
		waitFor(5, () -> ShadowAlertDialog.getLatestAlertDialog() != null && "账户余额不足，请先充值"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent recharge = nextScreen(1);
		assertEquals(ChongzhiActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals(1, recharge.getIntExtra("type", -1));
		// type 1 and singleMoney, the taxi price as a string, are what the recharge screen gets
		// from a match.
		assertEquals("" + o[0].getJiageTaxi(), recharge.getStringExtra("singleMoney"));
		// Going to recharge does not agree: my order is still at stateF 1.
		assertEquals(1, serverOrder(o[0].getObjid()).getStateF());

		plan.findViewById(R.id.hander_right01).performClick();
		// Refusing asks for confirmation; only the positive button sends the refusal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = nextScreen(5);
		assertEquals(0, next.getIntExtra("flag", -1));
		assertEquals("您已拒绝此次拼车", ShadowToast.getTextOfLatestToast());
		// Refusing ends my order at 99 and returns his to 0, so it can be matched again.
		assertEquals(99, serverOrder(o[0].getObjid()).getStateF());
		assertEquals(0, serverOrder(o[1].getObjid()).getStateF());
	}

	@Test
	public void waitingForThePartnerMovesToTheMeetingWhenHeAgrees() throws Exception {
		Order[] o = paired();
		// My cash agreement is made at the server first, matching the state a tap on the joint
		// button leaves.
		call(HttpState.agreeTogether, "oidMy", o[0].getObjid(), "oidHis", o[1].getObjid(), "payType", "1");
		tabFour("flag", 7, "orderid", o[0].getObjid());
		call(HttpState.agreeTogether, "oidMy", o[1].getObjid(), "oidHis", o[0].getObjid());
		// 25 s covers at least two ticks of the 10 s poller.
		Intent next = nextScreen(25);
		// I do not pay the taxi: the meeting screen where the partner starts the meter.
		assertEquals(9, next.getIntExtra("flag", -1));
		assertEquals(o[0].getObjid(), next.getStringExtra("orderid"));
	}

	@Test
	public void whenThePartnerRefusesThePollSendsMeBackToWaiting() throws Exception {
		Order[] o = paired();
		call(HttpState.agreeTogether, "oidMy", o[0].getObjid(), "oidHis", o[1].getObjid(), "payType", "1");
		tabFour("flag", 7, "orderid", o[0].getObjid());
		call(HttpState.unAgreeTogether, "oidMy", o[1].getObjid(), "oidHis", o[0].getObjid());
		Intent next = nextScreen(25);
		// Leaving now and not yet gone: the waiting screen with the departure.
		assertEquals(6, next.getIntExtra("flag", -1));
		// gotime uses the same pattern as the one the waiting screen gets, so the server's goTime
		// is formatted to compare.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(serverOrder(o[0].getObjid()).getGoTime()),
				next.getStringExtra("gotime"));
		assertEquals("对方不同意此次拼车", ShadowToast.getTextOfLatestToast());
	}
}
