/*
 * Drives RouteSetActivity under Robolectric through a full commute-route edit, then checks what
 * the test server stored. Address picks are played by reopening the screen with the extras the
 * search screen sends back. Times and weekdays go through the screen's own dialogs. Each save
 * attempt is judged by the toast it leaves. The second test saves the screen's state, points the
 * app at a local port with no server, and rebuilds the screen from that state.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.example.pinchuzudesign2.Activity.SearchAddrActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The commute route: addresses through the search screen, times, weekdays, save. */
public class RouteSetTest extends AppTest {

	private RouteSetActivity route;
	/**
	 * Kept so the first test can drive the current instance through pause, stop, restart and
	 * resume.
	 */
	private ActivityController<RouteSetActivity> screen;

	private RouteSetActivity open(Intent intent) {
		screen = Robolectric.buildActivity(RouteSetActivity.class, intent).setup();
		route = screen.get();
		// Waits for the screen to set mUser, so no helper acts on a screen still loading its user.
		waitUntil(() -> route.mUser != null);
		return route;
	}

	private String field(int id) {
		return ((EditText) route.findViewById(id)).getText().toString();
	}

	/** Taps the address field, then comes back with the extras SearchAddrActivity gives on next step. */
	private void pickAddress(int field, int flag, String key, String place, String lng, long x, String lat, long y) {
		route.findViewById(field).performClick();
		// The click only records the started intent, which must target the search screen with the
		// field's flag: 5 for home, 6 for company.
		Intent search = shadowOf(route).getNextStartedActivity();
		assertEquals(SearchAddrActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(flag, search.getIntExtra("flag", 0));
		// Plays the search screen's reply with a new RouteSetActivity. It carries the place name,
		// the flag and coordinates in millionths of a degree, e.g. 116412000 for 116.412.
		open(new Intent(app(), RouteSetActivity.class).putExtra(key, place).putExtra("flag", flag)
				.putExtra(lng, x).putExtra(lat, y));
	}

	private void pickTime(int field, int hour, int minute) {
		route.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The time dialog's view is a row of two wheels, hour first, then minute.
		LinearLayout wheels = (LinearLayout) shadowOf(dialog).getView();
		((NumberPicker) wheels.getChildAt(0)).setValue(hour);
		((NumberPicker) wheels.getChildAt(1)).setValue(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
	}

	private void saveAndSee(String toast) {
		// Clicks hander_right01 to save, then waits until the given text is the latest toast.
		route.findViewById(R.id.hander_right01).performClick();
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aRouteBuiltFromSearchTimesAndWeekdaysIsSavedAtTheServer() throws Exception {
		MUser user = loggedIn("13712345678");
		open(new Intent(app(), RouteSetActivity.class));
		pickAddress(R.id.homeAddr, 5, "homeAddr", "天通苑", "lng_b", 116412000L, "lat_b", 40068000L);
		pickAddress(R.id.compannyaddr, 6, "companyAddr", "中关村", "lng_e", 116316000L, "lat_e", 39983000L);
		assertEquals("天通苑", field(R.id.homeAddr));
		assertEquals("中关村", field(R.id.compannyaddr));
		// Both addresses are set but no times yet, so saving is refused with the empty-field
		// toast.
		saveAndSee("家住地址或工作地址或上下班时间不能为空");

		pickTime(R.id.gotime, 7, 5);
		pickTime(R.id.backtime, 18, 30);
		// Single-digit values are zero-padded: hour 7 and minute 5 show as 07:05.
		assertEquals("07:05", field(R.id.gotime));
		assertEquals("18:30", field(R.id.backtime));
		saveAndSee("选择日期不能为空");

		route.findViewById(R.id.week).performClick();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0 and 6 are Monday and Sunday; the field lists both names and the server receives
		// "1,0".
		shadowOf(days).clickOnItem(0);
		shadowOf(days).clickOnItem(6);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> true);
		assertEquals("星期一,星期日", field(R.id.week));
		saveAndSee("上下班线路已保存");
		// A successful save finishes the screen.
		assertTrue(route.isFinishing());

		// Reads the user back through getUser to check what the save actually stored.
		MUser saved = MyApp.gsontools.getGson().fromJson(
				call(HttpState.getUser, "objid", user.getObjid()).getValue(), MUser.class);
		assertEquals("天通苑", saved.getQidian());
		assertEquals("中关村", saved.getZdian());
		assertEquals("07:05", saved.getGoTime());
		assertEquals("18:30", saved.getBackTime());
		assertEquals("1,0", saved.getWorkday());
		// Coordinates come back in degrees: 116412000 millionths becomes 116.412.
		assertArrayEquals(new Double[] { 116.412, 40.068 }, saved.getQiDianXY());
		assertArrayEquals(new Double[] { 116.316, 39.983 }, saved.getzDianXY());

		// Opened again from the profile, the screen shows what the server holds.
		open(new Intent(app(), RouteSetActivity.class));
		assertEquals("天通苑", field(R.id.homeAddr));
		assertEquals("07:05", field(R.id.gotime));
		assertEquals("星期一,星期日", field(R.id.week));

		// A time picked but not saved outlives a trip away from the screen.
		pickTime(R.id.gotime, 8, 15);
		// Takes the screen through restart and resume while the unsaved 08:15 is in the field.
		screen.pause().stop().restart().start().resume();
		int[] turns = { 0 };
		// The condition counts its own checks and turns true on the eleventh, giving the screen
		// that many polls to overwrite the field.
		waitUntil(() -> ++turns[0] > 10);
		assertEquals("08:15", field(R.id.gotime));
	}

	@Test
	public void recreatedOfflineTheScreenKeepsItsFieldsAndSavingSaysTheNetworkFailed() throws Exception {
		MUser user = loggedIn("13712345679");
		// Seeds the server with a saved route so the screen has fields to restore.
		call(HttpState.saveUserWay, "userid", user.getObjid(), "qidian", "天通苑", "zdian", "中关村", "goTime", "07:05",
				"backTime", "18:30", "workday", "1", "lng_b", "116.412", "lat_b", "40.068", "lng_e", "116.316",
				"lat_e", "39.983");
		open(new Intent(app(), RouteSetActivity.class));
		Bundle state = new Bundle();
		// Captures the instance state the rebuilt screen is created from.
		screen.saveInstanceState(state);
		// The test starts no server on loopback port 1, so every request from here on fails.
		MyApp.domainname = "http://127.0.0.1:1";
		route = Robolectric.buildActivity(RouteSetActivity.class, new Intent(app(), RouteSetActivity.class))
				.setup(state).get();
		// The rebuilt screen's request fails with the network toast, while the home field still
		// shows the restored place.
		waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("天通苑", field(R.id.homeAddr));
		// Clears the toast record so the wait below sees only the save's own network-error toast.
		ShadowToast.reset();
		saveAndSee("网络异常");
	}
}
