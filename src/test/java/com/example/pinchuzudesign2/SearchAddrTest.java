/*
 * Opens SearchAddrActivity the way the order form and the route form do, and checks each way out.
 * These are the start address taken from the current location, an end address from speech and
 * suggestions, refusals for unknown or empty input, and home or company addresses returned to the
 * route form. Each outcome is read from the started intent, the toasts or the saved preferences.
 * The last test checks that a screen resumed after a stop runs one search per keystroke.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.pinchuzudesign2.Activity.PlaceOrderActivity;
import com.example.pinchuzudesign2.Activity.SearchAddrActivity;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The address search suggests, finds, locates, listens, and hands the place back. */
public class SearchAddrTest extends AppTest {

	/** The search as the order form (flags 3, 4) or the route form (5, 6) opens it. */
	private static SearchAddrActivity search(int flag, String time, String zyaddress) {
		// time and zyaddress go on the intent only when a time is given; the route form's flags 5
		// and 6 send neither.
		Intent i = new Intent(app(), SearchAddrActivity.class).putExtra("flag", flag);
		if (time != null) {
			i.putExtra("time", time).putExtra("zyaddress", zyaddress);
		}
		SearchAddrActivity a = Robolectric.buildActivity(SearchAddrActivity.class, i).setup().get();
		// Runs the queued main-thread work so the screen has finished its setup before the test
		// touches it.
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText address(SearchAddrActivity a) {
		return a.findViewById(R.id.address);
	}

	/** Chooses a suggestion by its text. */
	private static void pick(SearchAddrActivity a, String name) {
		ListView list = a.findViewById(R.id.arrayadaptercontent);
		int i = 0;
		// Walks the list until a suggestion's text matches; the name must be in the list.
		while (!list.getItemAtPosition(i).equals(name)) {
			i++;
		}
		// Passes the row's view, its position and the position as id, as a tap on that row does.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}

	private static Intent next(SearchAddrActivity a) {
		a.findViewById(R.id.hander_right01).performClick();
		// Null when the screen started nothing, as when it refuses with a toast.
		return shadowOf(a).getNextStartedActivity();
	}

	private static SharedPreferences prefs(String name) {
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void theStartIsWhereILocateAndGoesBackToTheOrderForm() {
		MapHomeTest.locate();
		SearchAddrActivity a = search(3, "order", null);
		// Before anything is typed, the hint shows the located address.
		assertEquals("北京市东城区东长安街", address(a).getHint().toString());

		address(a).setText("故宫");
		idle();
		// Typing runs the suggestion search; the first result for 故宫 is 故宫博物院.
		assertEquals("故宫博物院", ((ListView) a.findViewById(R.id.arrayadaptercontent)).getItemAtPosition(0));
		a.findViewById(R.id.locposition).performClick();
		idle();
		// Using the current position clears the typed text, and the hint's address is the one
		// handed back.
		assertEquals("", address(a).getText().toString());

		Intent back = next(a);
		assertEquals(PlaceOrderActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(3, back.getIntExtra("flag", -1));
		assertEquals("order", back.getStringExtra("time"));
		assertEquals("北京市东城区东长安街", prefs("zystart").getString("startaddr", null));
		// Stored as millionths of a degree, truncated toward zero by the int cast before widening
		// to long.
		assertEquals((long) (int) (MyApp.instant.getMyLocation().getLatitude() * 1E6),
				prefs("zystart").getLong("zylat", 0));
		assertEquals((long) (int) (MyApp.instant.getMyLocation().getLongitude() * 1E6),
				prefs("zystart").getLong("zylng", 0));
	}

	@Test
	public void theEndIsSpokenChosenFromTheSuggestionsAndGoesBackToTheOrderForm() {
		SearchAddrActivity a = search(4, "timely", null);
		a.findViewById(R.id.yuyin).performClick();
		AlertDialog voice = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(voice).getView()).setText("北京西站。");
		voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("北京西站", address(a).getText().toString());

		// Typed but not yet found: no coordinates to hand back.
		assertNull(next(a));
		assertEquals("正在获取经纬度，请稍等", ShadowToast.getTextOfLatestToast());

		// Choosing a suggestion supplies the coordinates the typed text lacked, so the next tap
		// goes through.
		pick(a, "北京西站");
		Intent back = next(a);
		assertEquals(PlaceOrderActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(4, back.getIntExtra("flag", -1));
		assertEquals("timely", back.getStringExtra("time"));
		assertEquals("北京西站", prefs("zyend").getString("endaddr", null));
		// 39901307 is latitude 39.901307 in millionths of a degree.
		assertEquals(39901307L, prefs("zyend").getLong("zylat", 0));
	}

	@Test
	public void unknownPlacesAreRefusedAndHomeAndCompanyGoToTheRouteForm() {
		// A zyaddress with no match is refused on leaving, and no screen starts.
		SearchAddrActivity unknown = search(4, "timely", "火星基地");
		assertNull(next(unknown));
		assertEquals("没有此地址，请重新选择地址", ShadowToast.getTextOfLatestToast());

		SearchAddrActivity home = search(5, null, null);
		// An empty field on the home form is refused with a prompt for the pick-up point.
		assertNull(next(home));
		assertEquals("请输入上车地点", ShadowToast.getTextOfLatestToast());
		address(home).setText("中关");
		idle();
		pick(home, "中关村");
		Intent route = next(home);
		// Flags 5 and 6 send the place back to the route form. Flag 5 uses homeAddr and lat_b;
		// flag 6 uses companyAddr and lat_e.
		assertEquals(RouteSetActivity.class.getName(), route.getComponent().getClassName());
		assertEquals(5, route.getIntExtra("flag", -1));
		assertEquals("中关村", route.getStringExtra("homeAddr"));
		assertEquals(39990234L, route.getLongExtra("lat_b", 0));

		SearchAddrActivity company = search(6, null, null);
		address(company).setText("清华");
		idle();
		pick(company, "清华大学");
		route = next(company);
		assertEquals(6, route.getIntExtra("flag", -1));
		assertEquals("清华大学", route.getStringExtra("companyAddr"));
		assertEquals(40009047L, route.getLongExtra("lat_e", 0));
	}

	@Test
	public void afterLeavingAndComingBackAKeystrokeSearchesOnce() {
		ActivityController<SearchAddrActivity> c = Robolectric.buildActivity(SearchAddrActivity.class,
				new Intent(app(), SearchAddrActivity.class).putExtra("flag", 5)).setup();
		// Takes the screen through stop, restart and resume, so the check below covers a resumed
		// screen.
		c.pause().stop().restart().resume();
		idle();
		// An unknown place: each search it starts shows "not found" once.
		address(c.get()).setText("火星");
		idle();
		// One toast means the single keystroke ran exactly one search.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
