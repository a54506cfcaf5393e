package com.example.pinchuzudesign2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the pairing tests (JointTest, MatchTypeTest, RoutePlanMatchTest) share: orders placed at
 * the server as the phones' apps place them, MainActivity opened with a flag and its tab FOUR
 * screen built from the tab's intent, and a longer wait for the screens' 10 s pollers.
 */
public abstract class PairingTest extends AppTest {

	/** Two routes across the city whose starts and ends lie near each other; the second is longer. */
	static final double[] SHORT = { 116.400, 39.900, 116.490, 39.949 };
	static final double[] LONG = { 116.401, 39.901, 116.500, 39.950 };

	protected MainActivity main;
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Stops the screens' timers and polling threads before the server goes. */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
			}
		}
	}

	protected Order order(String phone, double[] route, int goType, int hour, int min) throws Exception {
		return MyApp.gsontools.getGson().fromJson(call(HttpState.makeOrder2, "phone", phone, "qdianStr",
				phone + "起点", "zdianStr", phone + "终点", "lng_b", "" + route[0], "lat_b", "" + route[1],
				"lng_e", "" + route[2], "lat_e", "" + route[3], "goType", "" + goType, "goHour", "" + hour,
				"goMin", "" + min, "many", "1").getValue(), Order.class);
	}

	protected Order serverOrder(String oid) throws Exception {
		return MyApp.gsontools.getGson().fromJson(call(HttpState.getMyOrderState, "oid", oid).getValue(),
				Order.class);
	}

	/** MainActivity started with these extras, and the screen its tab FOUR hosts. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tabFour(Object... extras) throws Exception {
		Intent intent = new Intent(app(), MainActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, intent).setup();
		opened.add(mc);
		main = mc.get();
		Intent content = shadowOf(shadowOf(((TabActivity) main).getTabHost()).getCurrentTabSpec())
				.getContentAsIntent();
		ActivityController<?> tc = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content).setup();
		opened.add(tc);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the tabs started on their way up is not what the test waits for
		}
		return (T) tc.get();
	}

	/** The next screen started, waiting up to the given seconds for it (the pollers tick every 10 s). */
	protected Intent nextScreen(int seconds) {
		Intent[] next = new Intent[1];
		waitFor(seconds, () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void waitFor(int seconds, BooleanSupplier done) {
		// Counted in turns of at least 25 ms of real time, as the screens' Timers tick in real time.
		for (int i = 0; i < seconds * 40; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
