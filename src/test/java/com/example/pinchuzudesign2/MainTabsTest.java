/*
 * Builds MainActivity from intents and checks which tab and screen it shows. The first test covers
 * a run with no extras: guide, GPS prompt, login gate, centre button and the exit dialog. The
 * second covers what each flag extra opens. Tabs are judged by tag and by the class in the tab's
 * content intent, and started screens come from the activity's queue of started intents.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.example.pinchuzudesign2.Activity.BasicMapActivity;
import com.example.pinchuzudesign2.Activity.JointActivity;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.MatchTypeActivity;
import com.example.pinchuzudesign2.Activity.MyOrdersActivity;
import com.example.pinchuzudesign2.Activity.MyselfMessActivity;
import com.example.pinchuzudesign2.Activity.NotificationActivity;
import com.example.pinchuzudesign2.Activity.PassengerKnowActivity;
import com.example.pinchuzudesign2.Activity.PhoneLoginActivity;
import com.example.pinchuzudesign2.Activity.PlaceOrderActivity;
import com.example.pinchuzudesign2.Activity.RoutePlanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's tabs, their login gate, the centre button, the guide, GPS and exit. */
public class MainTabsTest extends AppTest {

	/**
	 * setup runs create, start and resume, so the tabs are in place when this returns.
	 */
	private static MainActivity tabs(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Every flag intent carries order id "o7", so a test can check that the tab's screen receives
	 * it.
	 */
	private static Intent flag(int flag) {
		return new Intent(app(), MainActivity.class).putExtra("flag", flag).putExtra("orderid", "o7");
	}

	/** The current tab's tag and the intent that tab's screen is started from. */
	private static TabHost.TabSpec tab(MainActivity tabs) {
		// Read from the shadow TabHost, so the content intent of the current tab can be checked
		// without starting that screen.
		return shadowOf(tabs.getTabHost()).getCurrentTabSpec();
	}

	private static void assertTab(MainActivity tabs, String tag, Class<?> screen) {
		assertEquals(tag, tab(tabs).getTag());
		assertEquals(screen.getName(), shadowOf(tab(tabs)).getContentAsIntent().getComponent().getClassName());
	}

	/**
	 * Takes the intent off the queue, so a later call sees only screens started after this one.
	 */
	private static String next(MainActivity tabs) {
		Intent next = shadowOf(tabs).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunGuideThenGpsPromptLoginGateCentreButtonAndExit() throws Exception {
		// A phone with GPS off.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity tabs = tabs(new Intent(app(), MainActivity.class));
		assertTab(tabs, "THREE", BasicMapActivity.class);
		View guide = tabs.findViewById(R.id.yindaoimage);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The prompt waits until the guide is gone.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(gps).getMessage().toString().contains("GPS"));
		gps.dismiss();

		// Logged out, tab FOUR sends the user to log in and the tab stays.
		tabs.findViewById(R.id.main_radio_member).performClick();
		assertEquals(PhoneLoginActivity.class.getName(), next(tabs));
		assertTab(tabs, "THREE", BasicMapActivity.class);

		// The preferences are written after the tabs were built, and the next tab click passes the
		// gate, so the gate is checked at click time.
		loggedIn("13800001111");
		tabs.findViewById(R.id.main_radio_myself).performClick();
		assertTab(tabs, "FIVE", MyselfMessActivity.class);
		tabs.findViewById(R.id.main_radio_home).performClick();
		assertTab(tabs, "ONE", PassengerKnowActivity.class);
		tabs.findViewById(R.id.main_radio_task).performClick();
		assertTab(tabs, "TWO", NotificationActivity.class);

		// Away from the map the centre button goes back to it; on the map it opens the order form.
		View centre = tabs.findViewById(R.id.main_radio_joint);
		// The first press only switches to the map and starts no screen; the second, made while on
		// the map, starts the order form.
		centre.performClick();
		assertTab(tabs, "THREE", BasicMapActivity.class);
		assertNull(next(tabs));
		centre.performClick();
		assertEquals(PlaceOrderActivity.class.getName(), next(tabs));

		// Back asks to confirm; the positive button finishes the tabs and starts an intent with
		// the home category.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗?", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(tabs::isFinishing);
		assertTrue(shadowOf(tabs).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void eachFlagOpensItsTabWithTheScreenAndExtrasOfItsState() {
		// Flag 3 opens MatchTypeActivity under FOUR and passes on both type and order id.
		MainActivity noPartner = tabs(flag(3).putExtra("type", 1));
		assertTab(noPartner, "FOUR", MatchTypeActivity.class);
		assertEquals(1, shadowOf(tab(noPartner)).getContentAsIntent().getIntExtra("type", 0));
		assertEquals("o7", shadowOf(tab(noPartner)).getContentAsIntent().getStringExtra("orderid"));

		ActivityController<MainActivity> back = Robolectric.buildActivity(MainActivity.class,
				flag(6).putExtra("gotime", "2030-01-01 08:00:00")).setup();
		// Back from another screen (onStart again) the tabs stand once each.
		back.pause().stop().restart().resume();
		MainActivity waiting = back.get();
		assertTab(waiting, "FOUR", JointActivity.class);
		// The current spec must be the very one registered under FOUR, not a second FOUR tab added
		// by that restart.
		assertSame(shadowOf(waiting.getTabHost()).getSpecByTag("FOUR"), tab(waiting));
		Intent joint = shadowOf(tab(waiting)).getContentAsIntent();
		assertEquals(6, joint.getIntExtra("flag", 0));
		assertEquals("2030-01-01 08:00:00", joint.getStringExtra("gotime"));
		// While waiting the centre button ignores presses.
		waiting.findViewById(R.id.main_radio_joint).performClick();
		assertNull(next(waiting));
		assertTab(waiting, "FOUR", JointActivity.class);

		// Flag 8 opens RoutePlanActivity and passes flag 8 and the jietou extra on.
		MainActivity meeting = tabs(flag(8).putExtra("jietou", true));
		assertTab(meeting, "FOUR", RoutePlanActivity.class);
		Intent route = shadowOf(tab(meeting)).getContentAsIntent();
		assertEquals(8, route.getIntExtra("flag", 0));
		assertTrue(route.getBooleanExtra("jietou", false));

		// Flags 11-14 bring back the tab the user was on.
		String[] tags = { "FIVE", "FOUR", "ONE", "TWO" };
		Class<?>[] screens = { MyselfMessActivity.class, MyOrdersActivity.class, PassengerKnowActivity.class,
				NotificationActivity.class };
		for (int f = 11; f <= 14; f++) {
			assertTab(tabs(flag(f)), tags[f - 11], screens[f - 11]);
		}

		// Logged out, the centre button closes the tabs for the login screen whatever its mode.
		noPartner.findViewById(R.id.main_radio_joint).performClick();
		// This screen was built before any login, and the button both starts the login screen and
		// finishes the tabs.
		assertEquals(PhoneLoginActivity.class.getName(), next(noPartner));
		assertTrue(noPartner.isFinishing());
	}
}
