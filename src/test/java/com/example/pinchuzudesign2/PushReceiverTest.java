package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.example.pinchuzudesign2.Activity.JointActivity;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.igexin.slavesdk.MessageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** The push client's broadcasts: payloads (badge, speech, state) and the client id. */
public class PushReceiverTest extends AppTest {

	private static final String ME = "13800002222";
	private static final String OTHER = "13800003333";

	/** A broadcast of the push client, as the push service sends it to this app. */
	private static void push(String key, Object value, int action) {
		Intent intent = new Intent(MessageManager.ACTION).setPackage(app().getPackageName()).putExtra("action", action);
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		} else {
			intent.putExtra(key, (byte[]) value);
		}
		app().sendBroadcast(intent);
	}

	private static void payload(String text, int type) {
		String json = "{\"value\":\"" + text + "\",\"speak\":true,\"type\":" + type + "}";
		push("payload", json.getBytes(StandardCharsets.UTF_8), 10001);
	}

	/** An order leaving now from near one point to near another, as the phone's app places it. */
	private String order(String phone, String lat) throws Exception {
		String value = call(HttpState.makeOrder2, "phone", phone, "qdianStr", "起点", "zdianStr", "终点", "lat_b", lat,
				"lng_b", "116.40", "lat_e", "39.98", "lng_e", "116.48", "goType", "0", "many", "1").getValue();
		return MyApp.gsontools.getGson().fromJson(value, Order.class).getObjid();
	}

	/** The tabs opened for my waiting order (flag 6) and the waiting screen of tab FOUR. */
	private JointActivity waiting(String oid) {
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
				.putExtra("flag", 6).putExtra("orderid", oid).putExtra("gotime", "")).setup().get();
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(JointActivity.class, content).setup().get();
	}

	private static Intent next(JointActivity screen) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void partnerFoundPushMarksTheBadgeSpeaksAndOpensTheMatch() throws Exception {
		loggedIn(ME);
		String mine = order(ME, "39.90");
		JointActivity joint = waiting(mine);
		serverUser(OTHER);
		order(OTHER, "39.91");

		payload("为您找到拼友", 1);
		Intent match = next(joint);
		assertEquals(MainActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(5, match.getIntExtra("flag", 0));
		assertEquals(mine, match.getStringExtra("orderid"));
		assertEquals("new", MyApp.instant.getNotifyBox().getText().toString());
		// The speech engine reports ready, and the message is read out.
		ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("为您找到拼友", voice.getLastSpokenText());
		// A payload that is not a message is read out as it came.
		push("payload", "请到路口等候".getBytes(StandardCharsets.UTF_8), 10001);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请到路口等候", voice.getLastSpokenText());
	}

	@Test
	public void onTheMeetingScreenAPushForMyCashOrderWithoutPartnerLeavesTheAppRunning() throws Exception {
		loggedIn(ME);
		serverUser(OTHER);
		// My route is the longer one, so mine is the cash order; then I refuse the partner.
		String mine = order(ME, "39.86");
		waiting(mine);
		String his = order(OTHER, "39.88");
		call(HttpState.unAgreeTogether, "oidMy", mine, "oidHis", his);
		// As the meeting screen (flags 8, 9, 16) marks itself.
		MyApp.instant.setPublicflag(17);
		payload("通知", 0);
		int[] turns = { 0 };
		waitUntil(() -> ++turns[0] > 10);
		assertEquals("new", MyApp.instant.getNotifyBox().getText().toString());
	}

	/** The client id the server holds for the user. */
	private String serverClientId(MUser user) {
		try {
			return MyApp.gsontools.getGson().fromJson(call(HttpState.getUser, "objid", user.getObjid()).getValue(),
					MUser.class).getClientIdA();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aNewClientIdIsUploadedAndTheSavedOneIsNot() throws Exception {
		MUser me = loggedIn(ME);
		// As PhoneLoginActivity saves the id the server held at login.
		MyApp.instant.storeClientId("saved-id");
		push("clientid", "saved-id", 10002);
		int[] turns = { 0 };
		waitUntil(() -> ++turns[0] > 10);
		assertEquals("saved-id", MyApp.instant.getMyclientID());
		assertEquals("", serverClientId(me));

		push("clientid", "new-id", 10002);
		waitUntil(() -> "new-id".equals(serverClientId(me)));
	}

	@Test
	public void stateChangePushesRouteByTheOrdersState() throws Exception {
		loggedIn(ME);
		serverUser(OTHER);
		// My route is the longer one, so I pay the taxi (cash side).
		String mine = order(ME, "39.86");
		JointActivity joint = waiting(mine);

		payload("通知", 0);
		waitUntil(() -> "new".equals(MyApp.instant.getNotifyBox().getText().toString()));
		assertNull(shadowOf(joint).getNextStartedActivity());

		payload("状态", 1);
		Intent still = next(joint);
		assertEquals(6, still.getIntExtra("flag", 0));
		assertTrue(still.getStringExtra("gotime").length() > 0);

		String his = order(OTHER, "39.88");
		call(HttpState.agreeTogether, "oidMy", mine, "oidHis", his);
		payload("状态", 1);
		assertEquals(7, next(joint).getIntExtra("flag", 0));

		call(HttpState.agreeTogether, "oidMy", his, "oidHis", mine, "payType", "1");
		payload("状态", 1);
		assertEquals(16, next(joint).getIntExtra("flag", 0));

		call(HttpState.unAgreeTogether, "oidMy", mine, "oidHis", his);
		ShadowToast.reset();
		payload("状态", 1);
		assertEquals(0, next(joint).getIntExtra("flag", -1));
		assertEquals("对方不同意此次拼车", ShadowToast.getTextOfLatestToast());
	}
}
