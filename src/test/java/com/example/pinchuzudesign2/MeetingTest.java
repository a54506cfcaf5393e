/*
 * Tests of RoutePlanActivity as the meeting screen of tab four, opened through MainActivity with
 * flag 16 or 8 for a pair of orders held by A and B on the test server. agreedPair places both
 * orders and has both sides agree, passing the pay type on B's agreement. meeting builds the tab's
 * activity from the intent MainActivity put in its current tab spec, then waits until the
 * partner's phone is shown. The tests check addresses, the detour tip, map markers fed by
 * getPOrder position sharing, messaging and dialing the partner, and submitting the driver's phone
 * once the partner starts the meter. Every controller built is kept in shown, so closeScreens can
 * tear it down and then interrupt and join any thread named MyHandler.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.RoutePlanActivity;
import com.example.pinchuzudesign2.Activity.SubmitDriverPhoneActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The meeting screen (flags 8, 16), contacting the partner, the driver's phone. */
public class MeetingTest extends AppTest {

	/**
	 * A is the device's logged-in user; B exists only on the server.
	 */
	static final String A = "13800000001", B = "13900000002";

	/** A (Beijing station to the west station) pays the taxi; B (Wangfujing to Xidan) shares it. Both agreed. */
	private Order[] agreedPair(String payType) throws Exception {
		loggedIn(A);
		serverUser(B);
		server.credit(B, 100);
		Order a = order(A, "北京站", "39.910186", "116.434467", "北京西站", "39.901307", "116.328011");
		Order bo = order(B, "王府井大街", "39.920320", "116.417608", "西单大悦城", "39.916840", "116.379602");
		// B agrees first and names the pay type; A's agreement follows without one.
		call(HttpState.agreeTogether, "oidMy", bo.getObjid(), "oidHis", a.getObjid(), "payType", payType);
		call(HttpState.agreeTogether, "oidMy", a.getObjid(), "oidHis", bo.getObjid());
		// Both orders are read back from the server so that fields set by the match, such as the
		// detour distance and fee, are present.
		return new Order[] { serverOrder(a.getObjid()), serverOrder(bo.getObjid()) };
	}

	private Order order(String phone, String from, String latB, String lngB, String to, String latE, String lngE)
			throws Exception {
		// makeOrder2 is called with goType 0 and many 1; the reply's value is the order as JSON.
		return MyApp.gsontools.getGson().fromJson(call(HttpState.makeOrder2, "phone", phone, "qdianStr", from,
				"zdianStr", to, "lat_b", latB, "lng_b", lngB, "lat_e", latE, "lng_e", lngE, "goType", "0", "many",
				"1").getValue(), Order.class);
	}

	private Order serverOrder(String oid) throws Exception {
		return MyApp.gsontools.getGson().fromJson(call(HttpState.getOrderDetail, "orderid", oid).getValue(),
				Order.class);
	}

	private MainActivity main(int flag, String oid) {
		// The flag extra chooses which screen MainActivity places in its tab.
		Intent intent = new Intent(app(), MainActivity.class).putExtra("flag", flag).putExtra("orderid", oid);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * Holds the controllers built by meeting until closeScreens runs. A test that closes one
	 * itself removes it from this list first.
	 */
	private final List<ActivityController<RoutePlanActivity>> shown = new ArrayList<ActivityController<RoutePlanActivity>>();

	/** Closes the meeting screens, and waits for their position loop to end before the server goes. */
	@After
	public void closeScreens() throws InterruptedException {
		for (ActivityController<RoutePlanActivity> c : shown) {
			// Each screen goes through the full lifecycle to destroy, so its loops are told to
			// stop.
			c.pause().stop().destroy();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("MyHandler")) {
				// interrupt wakes a thread blocked in sleep or wait, and each join is capped at 2
				// s so teardown cannot hang.
				t.interrupt();
				t.join(2000);
			}
		}
	}

	/** Tab FOUR's screen, built from the intent MainActivity gives it, once its order has loaded. */
	private RoutePlanActivity meeting(MainActivity main, String partnerPhone) {
		// The tab spec's content intent is read through Robolectric shadows, and the activity is
		// built from it by hand.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<RoutePlanActivity> c = Robolectric.buildActivity(RoutePlanActivity.class, tab).setup();
		shown.add(c);
		RoutePlanActivity screen = c.get();
		// The partner's phone appears once the order detail has loaded, which is taken as the sign
		// that the screen is ready.
		waitUntil(() -> text(screen, R.id.otherPhone).equals(partnerPhone));
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Compares marker positions as E6 integers. The expected degrees are multiplied by 1e6 and
	 * truncated to int, so only exact E6 matches count.
	 */
	private static boolean marked(MapView map, double lat, double lng) {
		for (Overlay layer : map.getOverlays()) {
			// Every ItemizedOverlay is searched, so the partner's marker and the user's own marker
			// are found whether they share a layer or not.
			if (layer instanceof ItemizedOverlay) {
				for (Object item : ((ItemizedOverlay<?>) layer).getAllItem()) {
					GeoPoint p = ((OverlayItem) item).getPoint();
					if (p.getLatitudeE6() == (int) (lat * 1e6) && p.getLongitudeE6() == (int) (lng * 1e6)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Test
	public void meetingShowsBothPositionsTheDetourAndMessagesOrCallsThePartner() throws Exception {
		Order[] ab = agreedPair("1");
		// B, on the way, shares his position as his meeting screen does.
		call(HttpState.getPOrder, "oid", ab[1].getObjid(), "lat", "39.9200", "lng", "116.4100", "action", "JT");
		RoutePlanActivity screen = meeting(main(16, ab[0].getObjid()), B);
		assertEquals("北京站", text(screen, R.id.Aaddress));
		assertEquals("王府井大街", text(screen, R.id.Baddress));
		// The tip is built from the server's detour distance and fee for A's order.
		assertEquals("线路绕行" + ab[0].getRaoLuJuli() + "公里,你应获得绕行费用" + ab[0].getRaoLuFei() + "元",
				text(screen, R.id.Roundtip));
		MapView map = (MapView) screen.findViewById(R.id.bmapView);
		double[] me = { MyApp.instant.getMyLocation().getLatitude(), MyApp.instant.getMyLocation().getLongitude() };
		// 39.92, 116.41 is the position B shared above; me is the fix stored in MyApp.
		waitUntil(() -> marked(map, 39.92, 116.41) && marked(map, me[0], me[1]));
		assertEquals("地图接头", text(screen, R.id.ditu));
		// and A's own position went to the server for B's screen.
		assertTrue(call(HttpState.getPOrder, "oid", ab[1].getObjid()).getMeets().contains(A));

		screen.findViewById(R.id.connectHis).performClick();
		// The first item of the dialog sends a message; the test confirms it through the toast and
		// B's notices.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> "消息已发送给拼友".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(call(HttpState.getUserNotice, "userid", ab[1].getUserId(), "page", "1").getValue()
				.contains("我已到达接头地点"));

		screen.findViewById(R.id.connectHis).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper by the click, so the dial intent is recorded before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + B, dial.getDataString());
	}

	@Test
	public void theDriversPhoneIsTakenOnceThePartnerRunsTheMeter() throws Exception {
		Order[] ab = agreedPair("0");
		MainActivity main = main(8, ab[0].getObjid());
		RoutePlanActivity screen = meeting(main, B);
		// routeremind is hidden on this screen.
		assertEquals(View.GONE, screen.findViewById(R.id.routeremind).getVisibility());
		main.findViewById(R.id.main_radio_joint).performClick();
		// Pressed before the partner has started the meter, the centre button only shows a toast.
		assertEquals("拼友还没有开始打表不能提交司机手机号", ShadowToast.getTextOfLatestToast());

		// B starts the meter in the taxi: the screen now shows where both get off.
		call(HttpState.daBiaoBegin, "oid", ab[1].getObjid(), "latitude", "39.920320", "longitude", "116.417608");
		// A fresh screen is built from the tab's new intent. The earlier one stays in shown and is
		// closed at teardown.
		RoutePlanActivity riding = meeting(main, B);
		// Aaddress now shows where A gets off instead of where A was picked up.
		assertEquals("北京西站", text(riding, R.id.Aaddress));
		main.findViewById(R.id.main_radio_joint).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SubmitDriverPhoneActivity.class.getName(), next.getComponent().getClassName());

		SubmitDriverPhoneActivity submit = Robolectric.buildActivity(SubmitDriverPhoneActivity.class, next).setup().get();
		EditText phone = (EditText) submit.findViewById(R.id.phoneNum);
		// A seven-digit number fails the format check; the eleven-digit one below is accepted.
		phone.setText("1230000");
		submit.findViewById(R.id.submitPhone).performClick();
		assertEquals("请输入正确的手机号格式", ShadowToast.getTextOfLatestToast());
		phone.setText("13700000003");
		submit.findViewById(R.id.submitPhone).performClick();
		waitUntil(submit::isFinishing);
		assertEquals("推荐司机成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(submit).getNextStartedActivity().getIntExtra("flag", -1));
		// The driver's phone is stored on both orders of the pair.
		assertEquals("13700000003", serverOrder(ab[0].getObjid()).gettUserPhone());
		assertEquals("13700000003", serverOrder(ab[1].getObjid()).gettUserPhone());
	}

	@Test
	public void sharingWaitsForAFixSkipsAReplyWithoutThePartnerAndEndsWithTheScreen() throws Exception {
		Order[] ab = agreedPair("0");
		MainActivity main = main(8, ab[0].getObjid());
		// The meeting screen opens before the phone has a fix.
		MyApp.instant.getlocClient().stop();
		MyApp.instant.setMyLocation(null);
		RoutePlanActivity screen = meeting(main, B);
		MapView map = (MapView) screen.findViewById(R.id.bmapView);
		// B's order leaves the match: the next reply to A's position has no partner order.
		call(HttpState.unAgreeTogether, "oidMy", ab[1].getObjid());

		MyApp.instant.getlocClient().start();
		MyApp.instant.getlocClient().requestLocation();
		// The lambda cannot throw checked exceptions, so a failed call is rethrown as an
		// AssertionError, which fails the wait.
		PairingTest.waitFor(15, () -> {
			try {
				// A's position reaching the server shows that the sharing loop kept going after a
				// reply with no partner order.
				return call(HttpState.getPOrder, "oid", ab[0].getObjid()).getMeets().contains(A);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		double[] me = { MyApp.instant.getMyLocation().getLatitude(), MyApp.instant.getMyLocation().getLongitude() };
		waitUntil(() -> marked(map, me[0], me[1]));
		// The partner's phone is still shown after that reply.
		assertEquals(B, text(screen, R.id.otherPhone));

		// Closed, the screen's loops end: nothing draws on its map any more.
		shadowOf(Looper.getMainLooper()).idle();
		// The controller is removed before it is destroyed here, so closeScreens does not destroy
		// it a second time.
		shown.remove(0).pause().stop().destroy();
		// A deadline 3 s ahead turns waitUntil into a fixed wait.
		long until = System.currentTimeMillis() + 3000;
		waitUntil(() -> System.currentTimeMillis() > until);
		assertFalse(marked(map, me[0], me[1]));
	}
}
