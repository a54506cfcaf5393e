package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.PassengerKnowActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.noticemessage;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** The info pages of each flag, the fare topics read aloud, the call-taxi screen's back. */
public class InfoPagesTest extends AppTest {

	@Test
	public void eachFlagLoadsItsPageAndBackLeavesAsTheFlagSays() throws Exception {
		// Only flag 5 is given a url extra, the banner link the server returns; the url it loads
		// must still end with the table's entry at index 5.
		String banner = MyApp.gsontools.getGson().fromJson(call(HttpState.getLastAdv).getValue(), noticemessage.class)
				.getWebUrl();
		// Entry i is the path that the screen for flag i must load.
		String[] pages = { "/pchuzu/html/Case.html", "/pchuzu/html/notice.html", "/pchuzu/html/Joints.html",
				"/pchuzu/html/regck.jsp", "/pchuzu/html/helpck.jsp", "/pchuzu/adv/index.html",
				"/pchuzu/html/helpCenter.jsp", "/pchuzu/html/7zhd.html",
				"/pchuzu/order/getErWeiMa.action?pcode=2014033115341718", "/pchuzu/html/rlf.html" };
		for (int flag = 0; flag <= 9; flag++) {
			Intent intent = new Intent(app(), PassengerKnowActivity.class).putExtra("flag", flag);
			if (flag == 5) {
				intent.putExtra("url", banner);
			}
			Activity screen = Robolectric.buildActivity(PassengerKnowActivity.class, intent).setup().get();
			String url = shadowOf((WebView) screen.findViewById(R.id.activity_text_view)).getLastLoadedUrl();
			assertTrue(url, url.endsWith(pages[flag]));
			HttpURLConnection page = (HttpURLConnection) new URL(MyApp.domainname + pages[flag]).openConnection();
			assertEquals(pages[flag], 200, page.getResponseCode());

			// From the help pages (4, 6) and the banner (5) back goes through the tabs.
			screen.findViewById(R.id.head_left01).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Flags 4, 5 and 6 go back through MainActivity: flag 5 asks for tab flag 0, and 4 and
			// 6 ask for flag 11. Every other flag starts nothing, and in each case the screen
			// itself finishes.
			if (flag >= 4 && flag <= 6) {
				assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(flag == 5 ? 0 : 11, next.getIntExtra("flag", -1));
			} else {
				assertNull(next);
			}
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void aChosenMeterModelIsShownAndReadAloudAndTheVoiceBoxReadsTheTips() {
		Activity screen = Robolectric.buildActivity(HeChengexplainActivity.class).setup().get();
		TextView text = (TextView) screen.findViewById(R.id.voicecontent);
		// The first topic appears without any click, and no speech engine has been made yet, so
		// opening the screen reads nothing aloud.
		waitUntil(() -> text.getText().toString().startsWith("聚利计价器"));
		assertNull("the first topic is shown, not read", ShadowTextToSpeech.getLastTextToSpeechInstance());

		CompoundButton zhineng = (CompoundButton) screen.findViewById(R.id.zhineng);
		zhineng.performClick();
		waitUntil(() -> text.getText().toString().startsWith("智能计价器"));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine does not call its init listener by itself, so the test calls it with
		// SUCCESS; the last spoken text must then equal the topic on screen.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(text.getText().toString(), shadowOf(tts).getLastSpokenText());

		CompoundButton voice = (CompoundButton) screen.findViewById(R.id.voice);
		// Checking the voice box unchecks the meter choice and reads the tips; a second click
		// stops the engine.
		voice.performClick();
		assertFalse(zhineng.isChecked());
		assertEquals(((TextView) screen.findViewById(R.id.tips)).getText().toString(), shadowOf(tts).getLastSpokenText());
		voice.performClick();
		assertTrue(shadowOf(tts).isStopped());
	}

	/**
	 * Logs the phone in at the server and orders a trip from longitude lngB to lngE, both at
	 * latitude 39.90, returning the order's id.
	 */
	private String order(String phone, String lngB, String lngE) throws Exception {
		serverUser(phone);
		String value = call(HttpState.makeOrder2, "phone", phone, "qdianStr", "起点", "zdianStr", "终点", "lng_b", lngB,
				"lat_b", "39.90", "lng_e", lngE, "lat_e", "39.90", "goType", "0").getValue();
		return MyApp.gsontools.getGson().fromJson(value, Order.class).getObjid();
	}

	/**
	 * Presses back at once; the caller waits on the returned screen when the route depends on a
	 * server reply.
	 */
	private Activity backOnCallTaxi(String orderid) {
		Intent intent = new Intent(app(), CallTaxiActivity.class);
		if (orderid != null) {
			intent.putExtra("orderid", orderid);
		}
		Activity screen = Robolectric.buildActivity(CallTaxiActivity.class, intent).setup().get();
		screen.findViewById(R.id.head_left01).performClick();
		return screen;
	}

	@Test
	public void callTaxiBackAsksTheOrderStateAndRoutesByIt() throws Exception {
		// With no order id the screen is already finishing, without any wait.
		assertTrue(backOnCallTaxi(null).isFinishing());

		String mine = order("13800000005", "116.40", "116.50");
		// The partner's trip, 116.41 to 116.48, lies inside mine, 116.40 to 116.50.
		String his = order("13800000006", "116.41", "116.48");
		call(HttpState.agreeTogether, "oidMy", mine, "oidHis", his);
		// Agreed and waiting for the partner: the screen just closes.
		Activity waiting = backOnCallTaxi(mine);
		waitUntil(waiting::isFinishing);
		assertNull(shadowOf(waiting).getNextStartedActivity());

		// The partner refuses: the order waits for a partner again.
		call(HttpState.unAgreeTogether, "oidMy", his, "oidHis", mine);
		Activity refused = backOnCallTaxi(mine);
		Intent[] next = new Intent[1];
		// The one-element array keeps the intent the lambda saw, since each getNextStartedActivity
		// call takes that intent off the queue.
		waitUntil(() -> (next[0] = shadowOf(refused).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(6, next[0].getIntExtra("flag", -1));
		assertEquals(mine, next[0].getStringExtra("orderid"));
		assertEquals("对方不同意此次拼车", ShadowToast.getTextOfLatestToast());
	}
}
