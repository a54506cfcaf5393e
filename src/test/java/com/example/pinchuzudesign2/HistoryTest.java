package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.MyHistoryorderActivity;
import com.example.pinchuzudesign2.Activity.MyOrdersActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The order history, opened from my orders, pages the ended orders, loads more from its footer, refreshes on a pull. */
public class HistoryTest extends AppTest {

	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list's last item: its "more" footer. */
	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Pulls the list down from its top and lets go, as a finger would. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void pagesTheEndedOrdersLoadsMoreAndRefreshes() throws Exception {
		String phone = loggedIn("13800000003").getPhone();
		// Eleven cancelled orders (ended), then one still open.
		for (int i = 1; i <= 12; i++) {
			String value = call(HttpState.makeOrder2, "phone", phone, "qdianStr", "第" + i + "单", "zdianStr", "终点",
					"lng_b", "116.40", "lat_b", "39.90", "lng_e", "116.50", "lat_e", "39.90", "goType", "0").getValue();
			if (i < 12) {
				call(HttpState.cancelMyOrder, "oid", MyApp.gsontools.getGson().fromJson(value, Order.class).getObjid());
			}
		}
		// My orders' history button opens it.
		MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
		orders.findViewById(R.id.hander_right01).performClick();
		Intent opened = shadowOf(orders).getNextStartedActivity();
		assertEquals(MyHistoryorderActivity.class.getName(), opened.getComponent().getClassName());
		MyHistoryorderActivity screen = Robolectric.buildActivity(MyHistoryorderActivity.class, opened).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.orderlist);
		waitUntil(() -> rows(list) == 10);
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("第11单"));
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("第12单"));
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("第1单"));

		// Page 2 comes below page 1.
		footer(list).performClick();
		waitUntil(() -> rows(list) == 11);
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("第11单"));
		assertEquals(11, shadowOf(list).findIndexOfItemContainingText("第1单"));
		assertTrue(shadowOf(list).findIndexOfItemContainingText("已结束") > 0);
		// and the footer is ready for the next page.
		waitUntil(() -> "查看更多".equals(((TextView) footer(list)).getText().toString()));
		// An empty page 3 keeps them all.
		Object shown = list.getAdapter();
		footer(list).performClick();
		waitUntil(() -> list.getAdapter() != shown);
		assertEquals(11, rows(list));

		pull(list);
		waitUntil(() -> rows(list) == 10 && shadowOf(list).findIndexOfItemContainingText("第11单") == 1);
	}
}
