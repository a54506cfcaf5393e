/*
 * Tests of starting and ending the taxi meter from MainActivity's centre button. The device's
 * position comes from the POSITION_PROPERTY system property, which moveTo sets and stayPut clears
 * after each test. The first test pairs B with A, starts the meter from the flag 9 screen and
 * follows the flag 10 intent to RoutePlanActivity. It checks that ServiceDemo is started and
 * reports position to the server, that the service's report thread ends on destroy, and that
 * ending the meter sets both orders to state 8 and stops the service. The second test meters B's
 * order alone, going from flag 3 to flag 15, and ends it with the centre button.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.RoutePlanActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.service.ServiceDemo;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The taxi meter started from the centre button, its position reports, its end. */
public class MeterTest extends AppTest {

	static final String A = "13800000001", B = "13900000002";
	/**
	 * Positions are "lat,lng" strings in the property's format; they are split on the comma for
	 * the order fields.
	 */
	static final String WANGFUJING = "39.920320,116.417608", XIDAN = "39.916840,116.379602";

	@After
	public void stayPut() {
		System.clearProperty(LocationClient.POSITION_PROPERTY);
	}

	/** The device's position, as the location service next reports it. */
	private static void moveTo(String latlng) {
		System.setProperty(LocationClient.POSITION_PROPERTY, latlng);
		// If the app has no client yet, only the property is set.
		if (MyApp.instant.getlocClient() != null) {
			MyApp.instant.getlocClient().requestLocation();
		}
		// Runs work queued on the main looper, so a position delivered there is stored before
		// moveTo returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** B's order, Wangfujing to Xidan, leaving now. */
	private Order orderOfB() throws Exception {
		// B is the logged-in user; A exists only on the server.
		loggedIn(B);
		String[] at = WANGFUJING.split(","), to = XIDAN.split(",");
		return order(B, "王府井大街", at, "西单大悦城", to);
	}

	private Order order(String phone, String from, String[] at, String dest, String[] to) throws Exception {
		return MyApp.gsontools.getGson().fromJson(call(HttpState.makeOrder2, "phone", phone, "qdianStr", from,
				"zdianStr", dest, "lat_b", at[0], "lng_b", at[1], "lat_e", to[0], "lng_e", to[1], "goType", "0",
				"many", "1").getValue(), Order.class);
	}

	private Order serverOrder(String oid) throws Exception {
		return MyApp.gsontools.getGson().fromJson(call(HttpState.getOrderDetail, "orderid", oid).getValue(),
				Order.class);
	}

	private static MainActivity main(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Intent tabs(int flag, String oid) {
		return new Intent(app(), MainActivity.class).putExtra("flag", flag).putExtra("orderid", oid);
	}

	/** Presses the centre button and confirms its dialog. */
	private static void centre(MainActivity main) {
		main.findViewById(R.id.main_radio_joint).performClick();
		// The centre button asks for confirmation, and only the positive button acts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Intent next(Activity screen) {
		Intent[] next = new Intent[1];
		// Each call pops an intent, so the assignment inside the condition keeps the first
		// non-null one.
		waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	/** What the server has counted of the ride so far (a report without a position adds nothing). */
	private String ridden(String oid) {
		try {
			// daBiaoDoing is called with only the oid. The test compares the returned value before
			// and after, and nothing more.
			return call(HttpState.daBiaoDoing, "oid", oid).getValue();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theSharedRideIsMeteredReportedAndEndedFromTheMeterScreen() throws Exception {
		moveTo(WANGFUJING);
		Order b = orderOfB();
		serverUser(A);
		String[] at = { "39.910186", "116.434467" }, to = { "39.901307", "116.328011" };
		Order a = order(A, "北京站", at, "北京西站", to);
		// B agrees first with payType 1, then A agrees.
		call(HttpState.agreeTogether, "oidMy", b.getObjid(), "oidHis", a.getObjid(), "payType", "1");
		call(HttpState.agreeTogether, "oidMy", a.getObjid(), "oidHis", b.getObjid());

		// Flag 9 is the screen B's order opens at once both have agreed.
		MainActivity meeting = main(tabs(9, b.getObjid()));
		centre(meeting);
		Intent running = next(meeting);
		assertEquals(10, running.getIntExtra("flag", -1));
		assertEquals(b.getObjid(), running.getStringExtra("orderid"));
		// The server marks a running meter as state 6.
		assertEquals(6, serverOrder(b.getObjid()).getStateF());

		MainActivity tabs = main(running);
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		RoutePlanActivity meter = Robolectric.buildActivity(RoutePlanActivity.class, tab).setup().get();
		Intent[] service = new Intent[1];
		// ServiceDemo is started through the application, so the start is read from the
		// application's shadow.
		waitUntil(() -> (service[0] = shadowOf((Application) app()).getNextStartedService()) != null);
		assertEquals(ServiceDemo.class.getName(), service[0].getComponent().getClassName());
		TextView runTime = (TextView) meter.findViewById(R.id.runTime);
		// The timer reads hours, minutes and seconds. Matching "0时0分" followed by seconds shows it
		// is counting up from zero.
		waitUntil(() -> runTime.getText().toString().matches("0时0分\\d+秒"));

		// On the way, the service reports where the taxi is.
		moveTo(XIDAN);
		// A snapshot taken before the service runs. The wait below passes once a report with the
		// new position changes the server's count.
		String before = ridden(b.getObjid());
		// The recorded start intent is used to create the service here. Only create is called, so
		// onStartCommand does not run.
		ServiceController<ServiceDemo> reporter = Robolectric.buildService(ServiceDemo.class, service[0]).create();
		waitUntil(() -> !ridden(b.getObjid()).equals(before));
		// Stopped while the meter still runs, the service's report thread ends with it.
		Field field = ServiceDemo.class.getDeclaredField("thread");
		field.setAccessible(true);
		Thread reports = (Thread) field.get(reporter.get());
		// Destroying the service must end that thread within the 2 s join.
		reporter.destroy();
		reports.join(2000);
		assertFalse(reports.isAlive());

		meter.findViewById(R.id.enddabiaobtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, next(meter).getIntExtra("flag", -1));
		Order ended = serverOrder(b.getObjid());
		assertEquals(8, ended.getStateF());
		assertEquals(8, serverOrder(a.getObjid()).getStateF());
		// The toast is built from the distance and price the server stored.
		assertEquals("打表结束，全程" + ended.getJuli() + "公里，您应付" + ended.getJiaGe() + "元",
				ShadowToast.getTextOfLatestToast());
		// The service's stop is recorded on the application shadow.
		assertEquals(ServiceDemo.class.getName(), shadowOf((Application) app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aRideWithoutPartnerIsMeteredAndEndedFromTheCentreButton() throws Exception {
		moveTo(WANGFUJING);
		Order b = orderOfB();
		// Flag 3 with type 0 is the no-partner screen of an order leaving now.
		MainActivity waiting = main(tabs(3, b.getObjid()).putExtra("type", 0));
		centre(waiting);
		Intent running = next(waiting);
		assertEquals(15, running.getIntExtra("flag", -1));

		// The position changes before the metered screen is built, so the end point differs from
		// the start and the distance is not zero.
		moveTo(XIDAN);
		MainActivity metered = main(running);
		centre(metered);
		assertEquals(0, next(metered).getIntExtra("flag", -1));
		Order ended = serverOrder(b.getObjid());
		assertEquals(8, ended.getStateF());
		// The delta of 0.1 requires a distance at least 0.1 away from zero.
		assertNotEquals(0.0, ended.getJuli(), 0.1);
		assertEquals("打表结束，全程" + ended.getJuli() + "公里，您应付" + ended.getJiaGe() + "元",
				ShadowToast.getTextOfLatestToast());
	}
}
