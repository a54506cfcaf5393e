/*
 * Tests JointActivity in its waiting mode with the helpers order, tabFour, nextScreen,
 * serverOrder, SHORT and LONG inherited from PairingTest. Each test places a server order, opens
 * the screen on it with flag 4, the order id and a departure time, then checks the texts shown,
 * the intent started next and the order's state at the server.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.JointActivity;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The waiting screen (flag 4) shows the order, counts down, polls, cancels, asks at zero. */
public class JointTest extends PairingTest {

	/**
	 * The same pattern is used for the gotime extra and for the departure the screen shows, so the
	 * texts can be compared directly.
	 */
	private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private JointActivity waiting(Order mine, String gotime) throws Exception {
		return tabFour("flag", 4, "orderid", mine.getObjid(), "gotime", gotime);
	}

	@Test
	public void showsTheOrderCountsDownAndMovesToTheMatchWhenThePollSeesIt() throws Exception {
		loggedIn("13800000001");
		serverUser("13800000002");
		Order mine = order("13800000001", SHORT, 2, 10, 0);
		JointActivity joint = waiting(mine, fmt.format(mine.getGoTime()));
		TextView countdown = joint.findViewById(R.id.countdown);
		waitFor(5, () -> countdown.getText().length() > 0);
		assertEquals("13800000001起点-13800000001终点",
				((TextView) joint.findViewById(R.id.StartAddendAddr)).getText().toString());
		assertEquals(fmt.format(mine.getGoTime()), ((TextView) joint.findViewById(R.id.zygotime)).getText().toString());
		// A countdown such as "0时9分58秒" splits on the three unit marks into 0, 9 and 58, giving
		// 0*3600 + 9*60 + 58 = 598 seconds; that must be within 10 seconds of the real time left.
		String[] hms = countdown.getText().toString().split("[时分秒]");
		long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
		assertTrue(countdown.getText().toString(),
				Math.abs(shown - (mine.getGoTime().getTime() - new Date().getTime()) / 1000) <= 10);

		order("13800000002", LONG, 2, 10, 5); // the server pairs the two orders
		// The screen's poll has to notice the pairing and open MainActivity with flag 5 and the
		// same order id.
		Intent next = nextScreen(45);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("flag", -1));
		assertEquals(mine.getObjid(), next.getStringExtra("orderid"));
	}

	@Test
	public void cancellingEndsTheOrderAndReturnsToTheMap() throws Exception {
		loggedIn("13800000001");
		Order mine = order("13800000001", SHORT, 2, 10, 0);
		JointActivity joint = waiting(mine, fmt.format(mine.getGoTime()));
		joint.findViewById(R.id.cancleorder).performClick();
		// Confirming the dialog sends the cancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = nextScreen(5);
		assertEquals(0, next.getIntExtra("flag", -1));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		assertTrue(joint.isFinishing());
		// State 99 at the server is what the cancel leaves.
		assertEquals(99, serverOrder(mine.getObjid()).getStateF());
	}

	@Test
	public void atZeroItAsksForAPartnerAndWithoutOneGoesToTheNoPartnerScreen() throws Exception {
		loggedIn("13800000001");
		Order mine = order("13800000001", SHORT, 2, 10, 0);
		// The screen counts down to the departure it is handed: three seconds from now.
		JointActivity joint = waiting(mine, fmt.format(new Date(new Date().getTime() + 3000)));
		Intent next = nextScreen(10);
		// It asked only when the text read zero, not at 1 or 2 seconds.
		assertEquals("0时0分0秒", ((TextView) joint.findViewById(R.id.countdown)).getText().toString());
		assertEquals(3, next.getIntExtra("flag", -1));
		assertEquals(2, next.getIntExtra("type", -1));
		assertEquals(mine.getObjid(), next.getStringExtra("orderid"));
		assertTrue(joint.isFinishing());
	}

	@Test
	public void aScreenWithoutAWaitingOrderClosesCleanly() {
		// Flag 2, or no flag, loads no order and so starts no route search.
		ActivityController<JointActivity> c = Robolectric.buildActivity(JointActivity.class,
				new Intent(app(), JointActivity.class).putExtra("flag", 2)).setup();
		// Taking the screen down to destroy without loading an order must raise nothing.
		c.pause().stop().destroy();
		assertTrue(c.get().isDestroyed());
	}
}
