package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.PlaceOrderActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.wheelTimeDemo.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The order form checks itself, books a time and passengers, submits, goes on by the reply. */
public class PlaceOrderTest extends AppTest {

	/** A place as the address search leaves it for the form ("zystart" or "zyend"). */
	private static void picked(String prefs, String key, String name, long latE6, long lngE6) {
		app().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString(key, name)
				.putLong("zylat", latE6).putLong("zylng", lngE6).commit();
	}

	/** The form as the centre button opens it (intent null) or as the address search returns to it. */
	private static PlaceOrderActivity form(Intent intent) {
		PlaceOrderActivity f = Robolectric.buildActivity(PlaceOrderActivity.class, intent).setup().get();
		if (intent == null) {
			waitUntil(() -> "我的位置".equals(((TextView) f.findViewById(R.id.zygoaddr)).getText().toString()));
		}
		return f;
	}

	private static Intent returned(String time) {
		return new Intent(app(), PlaceOrderActivity.class).putExtra("flag", 4).putExtra("time", time);
	}

	/** A located start and the end picked in the search. */
	private static PlaceOrderActivity filledForm(String end, long latE6, long lngE6) {
		MapHomeTest.locate();
		picked("zyend", "endaddr", end, latE6, lngE6);
		return form(null);
	}

	/** Chooses day (0 today, 1 tomorrow) and, when hour >= 0, the time in the booking dialog. */
	private static void book(PlaceOrderActivity f, int day, int hour) {
		f.findViewById(R.id.ditu).performClick();
		waitUntil(() -> MyApp.instant.getDateStrings() != null);
		AlertDialog time = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup wheels = (ViewGroup) shadowOf(time).getView();
		((WheelView) wheels.getChildAt(0)).setCurrentItem(day);
		if (hour >= 0) {
			((WheelView) wheels.getChildAt(1)).setCurrentItem(hour);
			((WheelView) wheels.getChildAt(2)).setCurrentItem(0);
		}
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !"预约".equals(((TextView) f.findViewById(R.id.ditu)).getText().toString()));
	}

	/** Submits and returns the next screen, or null once a message is shown instead. */
	private static Intent submit(PlaceOrderActivity f) {
		int toasts = ShadowToast.shownToastCount();
		f.findViewById(R.id.zynextStep).performClick();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(f).getNextStartedActivity()) != null
				|| ShadowToast.shownToastCount() > toasts);
		return next[0];
	}

	private Order serverOrder(String oid) throws Exception {
		return MyApp.gsontools.getGson().fromJson(call(HttpState.getMyOrderState, "oid", oid).getValue(), Order.class);
	}

	@Test
	public void theFormChecksEachFieldInTurnAndSendsNothing() throws Exception {
		String uid = loggedIn("13800000001").getObjid();
		assertNull(submit(form(new Intent(app(), PlaceOrderActivity.class))));
		assertEquals("正在定位您的位置，请稍等", ShadowToast.getTextOfLatestToast());

		picked("zystart", "startaddr", "北京站", 39910186, 116434467);
		assertNull(submit(form(returned("timely"))));
		assertEquals("请输入下车地点", ShadowToast.getTextOfLatestToast());

		picked("zyend", "endaddr", "北京站", 39910186, 116434467);
		assertNull(submit(form(returned("timely"))));
		assertEquals("上下车地点不能相同地点", ShadowToast.getTextOfLatestToast());

		picked("zyend", "endaddr", "北京西站", 39901307, 116328011);
		assertNull(submit(form(returned("order"))));
		assertEquals("请输入上车时间", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", call(HttpState.getOrders, "userid", uid).getValue());
	}

	@Test
	public void aBookingForTomorrowForOneWaitsForAPartner() throws Exception {
		loggedIn("13800000001");
		PlaceOrderActivity f = filledForm("北京西站", 39901307, 116328011);
		f.findViewById(R.id.zyChooserenshu).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("一个人", ((TextView) f.findViewById(R.id.zyChooserenshu)).getText().toString());
		book(f, 1, -1);
		String booked = ((TextView) f.findViewById(R.id.ditu)).getText().toString();
		assertEquals(MyApp.instant.getDateStrings()[1], booked.split(" ")[0]);

		Intent next = submit(f);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, next.getIntExtra("flag", -1));
		assertEquals(booked + ":00", next.getStringExtra("gotime"));
		Order order = serverOrder(next.getStringExtra("orderid"));
		assertEquals(2, order.getGoType());
		assertEquals("北京市东城区东长安街", order.getQiDianName());
	}

	@Test
	public void theReplyDecidesTheNextScreen() throws Exception {
		// Another rider already waits on the same route: matched at once (flag 5).
		call(HttpState.makeOrder2, "phone", serverUser("13900000002").getPhone(), "qdianStr", "天安门广场",
				"zdianStr", "北京西站", "lat_b", "39.915119", "lng_b", "116.403963", "lat_e", "39.901307",
				"lng_e", "116.328011", "goHour", "", "goMin", "", "goType", "0", "many", "1");
		loggedIn("13800000001");
		Intent next = submit(filledForm("北京西站", 39901307, 116328011));
		assertEquals(5, next.getIntExtra("flag", -1));
		assertEquals(1, serverOrder(next.getStringExtra("orderid")).getStateF());

		// Nobody else goes there now: waiting (errorCode 12), flag 6 with the departure time.
		loggedIn("13800000003");
		next = submit(filledForm("北京首都国际机场", 40086136, 116604835));
		assertEquals(6, next.getIntExtra("flag", -1));
		Date go = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(next.getStringExtra("gotime"));
		assertEquals(go, serverOrder(next.getStringExtra("orderid")).getGoTime());

		// A second order while one is open: the server's reason.
		assertNull(submit(filledForm("北京南站", 39871374, 116385602)));
		assertEquals("您还有未完成的订单", ShadowToast.getTextOfLatestToast());

		// Booked for earlier today: flag 3 with the day type.
		loggedIn("13800000004");
		PlaceOrderActivity f = filledForm("北京南站", 39871374, 116385602);
		book(f, 0, 0);
		next = submit(f);
		assertEquals(3, next.getIntExtra("flag", -1));
		assertEquals(1, next.getIntExtra("type", -1));

		// A phone the server does not know.
		app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("phone", "13700000000").commit();
		assertNull(submit(filledForm("北京南站", 39871374, 116385602)));
		assertEquals("无此用户", ShadowToast.getTextOfLatestToast());
	}
}
