/*
 * Tests of MatchTypeActivity shown in tab four for an order that has no partner yet (flag 3). They
 * rely on inherited helpers such as loggedIn, order, tabFour and nextScreen. Each test places
 * orders on the test server and opens the screen. It then waits through prompt for the one prompt
 * button to get its text, clicks it and checks the intent that follows. Flag 6 with orderid and
 * gotime means wait again, flag 5 means the server paired a partner in the meantime, and flag 0
 * means republish from the map.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.MatchTypeActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;

import java.text.SimpleDateFormat;

/** No partner yet (flag 3): the prompt for the order's kind, refresh, republish. */
public class MatchTypeTest extends PairingTest {

	/** The one button of the prompt the screen shows, once the order has loaded. */
	private Button prompt(MatchTypeActivity screen) {
		// A one-slot array is used because the lambda may only write through an effectively final
		// local.
		Button[] shown = new Button[1];
		waitFor(5, () -> {
			// There are four candidates, two refresh buttons and two republish buttons. A button
			// counts only when its parent layout is visible and its label is non-empty, which is
			// how the test knows the order has loaded.
			for (int id : new int[] { R.id.gao_refresh, R.id.nogao_refresh, R.id.gao_republisher,
					R.id.nogao_republisher }) {
				View layout = (View) screen.findViewById(id).getParent();
				if (layout.getVisibility() == View.VISIBLE && ((Button) screen.findViewById(id)).length() > 0) {
					// If more than one button qualified, the last one in the array would win; each
					// test expects only one.
					shown[0] = screen.findViewById(id);
				}
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	@Test
	public void leavingNowOffersRefreshWhichWaitsAgain() throws Exception {
		loggedIn("13800000001");
		Order mine = order("13800000001", SHORT, 0, 0, 0);
		// The screen receives the same extras MainActivity would give it: flag 3, type 0 and the
		// order's id.
		MatchTypeActivity screen = tabFour("flag", 3, "type", 0, "orderid", mine.getObjid());
		Button refresh = prompt(screen);
		assertEquals("点击刷新，继续寻找同行人", refresh.getText().toString());

		refresh.performClick();
		Intent next = nextScreen(5);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("flag", -1));
		assertEquals(mine.getObjid(), next.getStringExtra("orderid"));
		// The gotime extra is compared with the server's copy of the order, formatted with this
		// pattern.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(serverOrder(mine.getObjid()).getGoTime()),
				next.getStringExtra("gotime"));
		// Moving on finishes the prompt screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void refreshAsksForTheOrderShownWhenTheTabHadNoId() throws Exception {
		loggedIn("13800000001");
		Order mine = order("13800000001", SHORT, 0, 0, 0);
		// The tab gets no orderid extra here, so the id the screen asks about can only come from
		// the one stored in MyApp.instant.
		MyApp.instant.setOrderidString(mine.getObjid());
		prompt(tabFour("flag", 3, "type", 0)).performClick();
		Intent next = nextScreen(5);
		assertEquals(6, next.getIntExtra("flag", -1));
		assertEquals(mine.getObjid(), next.getStringExtra("orderid"));
	}

	@Test
	public void refreshAfterAPartnerCameGoesToTheMatch() throws Exception {
		loggedIn("13800000001");
		serverUser("13800000002");
		Order mine = order("13800000001", SHORT, 0, 0, 0);
		MatchTypeActivity screen = tabFour("flag", 3, "type", 0, "orderid", mine.getObjid());
		Button refresh = prompt(screen);
		// The partner's order is placed after the prompt has loaded, so only the refresh click can
		// see the pairing.
		order("13800000002", LONG, 0, 0, 0); // the server pairs the two orders
		refresh.performClick();
		Intent next = nextScreen(5);
		// The result is flag 5 rather than 6 because the refresh asks the server again and finds
		// the match.
		assertEquals(5, next.getIntExtra("flag", -1));
		assertEquals(mine.getObjid(), next.getStringExtra("orderid"));
	}

	@Test
	public void aBookedOrderOffersRepublishWhichGoesBackToTheMap() throws Exception {
		loggedIn("13800000001");
		Order mine = order("13800000001", SHORT, 2, 10, 0);
		MatchTypeActivity screen = tabFour("flag", 3, "type", 2, "orderid", mine.getObjid());
		Button republish = prompt(screen);
		assertEquals("返回重新发布，继续寻找同行人", republish.getText().toString());
		republish.performClick();
		Intent next = nextScreen(5);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Flag 0 brings MainActivity back to its map.
		assertEquals(0, next.getIntExtra("flag", -1));
		assertTrue(screen.isFinishing());
	}
}
