/*
 * Robolectric tests of the map tab. Each test first pushes a fixed position through a location
 * client into the app's shared listener, then builds BasicMapActivity and polls its MapView
 * overlays and banner views until the asynchronous loads arrive. The first test checks for five
 * taxi markers within 0.01 degree of the fix, and that tapping the banner starts
 * PassengerKnowActivity with flag 5 and the advert URL. The second checks that a dismissed banner
 * stays gone after pause and resume. The third finds the position loop's thread by name and checks
 * that it ends on pause. MyApp.instant and the POSITION_PROPERTY system property are shared across
 * tests, and locate leaves the property set.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.example.pinchuzudesign2.Activity.BasicMapActivity;
import com.example.pinchuzudesign2.Activity.PassengerKnowActivity;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.myItemOverlay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The map tab shows my position, the taxis near me and the server's banner. */
public class MapHomeTest extends AppTest {

	/** A fix from the location client into the app, as the splash screen starts it. */
	static void locate() {
		// The fix is written as "lat,lng" into the property the client reads. The marker checks
		// below compare against these same numbers scaled by 1e6.
		System.setProperty(LocationClient.POSITION_PROPERTY, "39.915119,116.403963");
		LocationClient client = new LocationClient(app());
		// Using the app's own listener means the fix is stored where the activity later reads it,
		// through MyApp.instant.getMyLocation.
		client.registerLocationListener(MyApp.instant.myListener);
		client.start();
		client.requestLocation();
		// Blocks until the listener has stored a location, so mapTab never builds the activity
		// without one.
		waitUntil(() -> MyApp.instant.getMyLocation() != null);
		client.stop();
	}

	/** The map tab as MainActivity's tab ONE intent starts it. */
	private ActivityController<BasicMapActivity> mapTab() {
		// locate runs before setup so that the activity already has a stored position when it
		// starts.
		locate();
		return Robolectric.buildActivity(BasicMapActivity.class,
				new Intent(app(), BasicMapActivity.class)).setup();
	}

	/**
	 * Returns the first myItemOverlay on the map, or null while the taxi list has not been drawn
	 * yet. Callers poll it rather than assume it is there.
	 */
	private static myItemOverlay taxis(MapView map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof myItemOverlay) {
				return (myItemOverlay) o;
			}
		}
		return null;
	}

	@Test
	public void mapShowsMeAndTheTaxisNearMeAndTheBannerOpensItsPage() {
		ActivityController<BasicMapActivity> c = mapTab();
		BasicMapActivity home = c.get();
		MapView map = home.findViewById(R.id.bmapView);
		// Both layers are added asynchronously, so the test waits for the taxi overlay and the
		// MyLocationOverlay before counting markers.
		waitUntil(() -> taxis(map) != null
				&& map.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
		assertEquals(5, taxis(map).getAllItem().size());
		for (OverlayItem taxi : taxis(map).getAllItem()) {
			// Markers are placed as latitude/longitude, near my fix.
			assertTrue(Math.abs(taxi.getPoint().getLatitudeE6() - 39915119) < 10000);
			assertTrue(Math.abs(taxi.getPoint().getLongitudeE6() - 116403963) < 10000);
		}

		// canclelayout turning visible is the sign that the banner has loaded; noticelayout is
		// then expected to be visible too.
		waitUntil(() -> home.findViewById(R.id.canclelayout).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.noticelayout).getVisibility());
		home.findViewById(R.id.notifyimage).performClick();
		// getNextStartedActivity pops the intent recorded by the click; the page itself is not
		// launched.
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(PassengerKnowActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(5, page.getIntExtra("flag", -1));
		assertEquals(MyApp.domainname + "/pchuzu/adv/index.html", page.getStringExtra("url"));
		// Pausing ends the activity's position loop, as the third test checks, so the loop does
		// not run past this test.
		c.pause();
	}

	@Test
	public void aDismissedBannerStaysHiddenWhenTheMapComesBack() {
		ActivityController<BasicMapActivity> c = mapTab();
		BasicMapActivity home = c.get();
		waitUntil(() -> home.findViewById(R.id.canclelayout).getVisibility() == View.VISIBLE);
		// The click hides noticelayout straight away, so this assertion needs no wait.
		home.findViewById(R.id.canclelayout).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.noticelayout).getVisibility());

		// The same activity instance is paused and resumed, not rebuilt, so home still refers to
		// its own views.
		c.pause().resume();
		// The banner is fetched again; a dismissed one is not shown.
		waitUntil(() -> home.findViewById(R.id.notifyimage).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.noticelayout).getVisibility());
		c.pause();
	}

	/**
	 * Collects the live threads named MyHandlerThread. The test diffs this set against one taken
	 * before setup, which isolates the thread this activity started from any left behind by
	 * earlier tests.
	 */
	private static Set<Thread> loopThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("MyHandlerThread")) {
				threads.add(t);
			}
		}
		return threads;
	}

	@Test
	public void myPositionIsRedrawnOnTheMainThreadByALoopThatEndsOnPauseAndComesBackOnResume()
			throws Exception {
		Set<Thread> before = loopThreads();
		ActivityController<BasicMapActivity> c = mapTab();
		MapView map = c.get().findViewById(R.id.bmapView);
		waitUntil(() -> map.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
		// While the main thread is busy the loop's passes (every 3 s) wait for it.
		map.getOverlays().clear();
		// Sleeping 3.5 s covers at least one 3 s pass. The list must still be empty afterwards,
		// because the redraw needs the main thread, which this sleeping test thread occupies.
		Thread.sleep(3500);
		assertTrue(map.getOverlays().isEmpty());
		waitUntil(() -> map.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));

		Set<Thread> loop = loopThreads();
		loop.removeAll(before);
		// Exactly one new loop thread is expected for the one activity.
		assertEquals(1, loop.size());
		c.pause();
		Thread thread = loop.iterator().next();
		// The join is capped at 5 s; isAlive then shows whether pausing stopped the loop or the
		// wait simply ran out.
		thread.join(5000);
		assertFalse(thread.isAlive());
		c.resume();
		waitUntil(() -> map.getOverlays().stream().anyMatch(o -> o instanceof MyLocationOverlay));
		c.pause();
	}
}
