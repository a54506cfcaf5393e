/*
 * Tests of MyOrdersActivity: the list of the logged-in user's open orders and the MainActivity
 * intent a tap starts. order places orders on the test server, giving A a longer route than B. tap
 * stores the user id in the login preferences, opens the list, clicks the row containing the start
 * name and returns the extras of the next MainActivity intent. The second test moves orders
 * through their states with server calls and checks the flag each tap gives. A booking whose time
 * has passed gives 3, and 15 once its meter runs. A pair gives 5, then 7 and 16 as it is agreed;
 * after the meter starts, A gets 10 and B gets 16.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.MyOrdersActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My orders lists the open orders; a tap opens the screen of the order's state. */
public class MyOrdersTest extends AppTest {

	private static final String A = "13800000001", B = "13800000002";

	/** Orders a ride as the phone; A's route is the longer one, so A pays the taxi. */
	private Order order(String phone, String start, int goType, int hour) throws Exception {
		boolean a = phone.equals(A);
		// A runs from longitude 116.40 to 116.50 and B from 116.41 to 116.48 on the same latitude,
		// so A covers 0.10 degree and B 0.07.
		String value = call(HttpState.makeOrder2, "phone", phone, "qdianStr", start, "zdianStr", "终点",
				"lng_b", a ? "116.40" : "116.41", "lat_b", "39.90", "lng_e", a ? "116.50" : "116.48",
				"lat_e", "39.90", "goType", "" + goType, "goHour", "" + hour, "goMin", "0", "many", "1").getValue();
		return MyApp.gsontools.getGson().fromJson(value, Order.class);
	}

	/** Opens My orders as the user, taps the row of that start and returns the screen it opens. */
	private Bundle tap(MUser user, String start) {
		// The user id goes into the "login" preferences, so one test can tap as A and then as B.
		// commit writes it before the activity is built.
		app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("userid", user.getObjid()).commit();
		MyOrdersActivity screen = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.allorders);
		// The adapter is set only once the orders have loaded.
		waitUntil(() -> list.getAdapter() != null);
		// Clicks the first row containing the text; each start name is unique within its test.
		shadowOf(list).clickFirstItemContainingText(start);
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The list screen closes after the tap.
		assertTrue(screen.isFinishing());
		return next[0].getExtras();
	}

	@Test
	public void listsTheOpenOrderAndATapOpensItsWaitingScreen() throws Exception {
		MUser a = loggedIn(A);
		// With no orders yet, the screen shows a toast instead of a list.
		Robolectric.buildActivity(MyOrdersActivity.class).setup();
		waitUntil(() -> "没有相应的订单".equals(ShadowToast.getTextOfLatestToast()));

		Order o = order(A, "人民广场", 0, 0);
		ListView list = (ListView) Robolectric.buildActivity(MyOrdersActivity.class).setup().get()
				.findViewById(R.id.allorders);
		waitUntil(() -> list.getAdapter() != null);
		// Both texts are in row 0: the route as start → end, and the waiting state.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("人民广场 → 终点"));
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("等待拼友"));

		Bundle b = tap(a, "人民广场");
		assertEquals(6, b.getInt("flag"));
		assertEquals(o.getObjid(), b.getString("orderid"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.getGoTime()), b.getString("gotime"));
	}

	@Test
	public void eachStateOfAnOrderOpensItsOwnScreen() throws Exception {
		MUser a = loggedIn(A), b = serverUser(B);
		// Booked for 00:00 today: the departure has passed.
		String past = order(A, "早单", 1, 0).getObjid();
		// A booked order whose time has passed opens flag 3 with type 1.
		Bundle s = tap(a, "早单");
		assertEquals(3, s.getInt("flag"));
		assertEquals(1, s.getInt("type"));
		// Starting the meter on that order changes its tap to flag 15.
		call(HttpState.daBiaoBegin, "oid", past, "latitude", "39.90", "longitude", "116.40");
		assertEquals(15, tap(a, "早单").getInt("flag"));
		call(HttpState.daBiaoEnd, "oid", past, "latitude", "39.90", "longitude", "116.50");

		String mine = order(A, "甲地", 0, 0).getObjid();
		String his = order(B, "乙地", 0, 0).getObjid();
		s = tap(a, "甲地");
		// A has the longer route, so paycash is true for A.
		assertEquals(5, s.getInt("flag"));
		assertTrue(s.getBoolean("paycash"));
		call(HttpState.agreeTogether, "oidMy", mine, "oidHis", his);
		// After only A has agreed, A's tap gives 7.
		assertEquals(7, tap(a, "甲地").getInt("flag"));
		call(HttpState.agreeTogether, "oidMy", his, "oidHis", mine, "payType", "1");
		// Once B agrees with payType 1, A's tap gives 16 and B's gives 9.
		assertEquals(16, tap(a, "甲地").getInt("flag"));
		assertEquals(9, tap(b, "乙地").getInt("flag"));
		call(HttpState.daBiaoBegin, "oid", mine, "latitude", "39.90", "longitude", "116.40");
		// After A's meter starts, A's tap gives 10 and B's gives 16.
		assertEquals(10, tap(a, "甲地").getInt("flag"));
		assertEquals(16, tap(b, "乙地").getInt("flag"));
	}
}
