package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.pinchuzudesign2.Activity.NotificationActivity;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The notices screen shows the user's notices a page at a time, newest first. */
public class NoticeTest extends AppTest {

	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the list's "more" footer, its last item. */
	private static void more(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@Test
	public void pagesTheNoticesUntilNoneAreLeft() throws Exception {
		// The welcome notice of the first login, then eleven messages from a partner's phone.
		String me = loggedIn("13800000004").getObjid();
		for (int i = 1; i <= 11; i++) {
			call(HttpState.pushMsg, "key", i == 11 ? "2" : "1", "uid", me);
		}
		ActivityController<NotificationActivity> tab = Robolectric.buildActivity(NotificationActivity.class).setup();
		NotificationActivity screen = tab.get();
		ListView list = (ListView) screen.findViewById(R.id.xListView);
		waitUntil(() -> rows(list) == 10);
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("我马上就到"));
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("欢迎使用"));

		// Page 2 comes below page 1.
		more(list);
		waitUntil(() -> rows(list) == 12);
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("我马上就到"));
		assertEquals(12, shadowOf(list).findIndexOfItemContainingText("欢迎使用"));

		more(list);
		waitUntil(() -> "没有更多通知了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(list));

		// Another tab and back: page 1 again, and the next load-more asks page 2.
		tab.pause().resume();
		waitUntil(() -> rows(list) == 10);
		more(list);
		waitUntil(() -> rows(list) == 12);
		assertEquals(12, shadowOf(list).findIndexOfItemContainingText("欢迎使用"));

		// Opened while the server can't be reached, then pulled down once it can: page 1.
		String domain = MyApp.domainname;
		MyApp.domainname = "http://127.0.0.1:1";
		ListView offline = (ListView) Robolectric.buildActivity(NotificationActivity.class).setup().get()
				.findViewById(R.id.xListView);
		waitUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
		MyApp.domainname = domain;
		long t = SystemClock.uptimeMillis();
		offline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		offline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		offline.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		waitUntil(() -> rows(offline) == 10);
	}
}
