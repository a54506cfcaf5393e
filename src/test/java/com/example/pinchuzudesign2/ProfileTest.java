/*
 * Tests the profile screen as the main tabs host it. profileTab builds MainActivity, taps the
 * "myself" button, checks that tab FIVE is current and builds MyselfMessActivity from that tab's
 * content intent, then waits for the user's data to show. open taps an entry and returns the
 * intent that tap started, so each assertion sees one entry's target and extras. The first test
 * seeds a balance at the server and checks the labels and entries. The second drives the nickname
 * editor built from the name entry's intent and reads the result back from the server.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.ChongzhiActivity;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.MyselfMessActivity;
import com.example.pinchuzudesign2.Activity.PassengerKnowActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The profile tab with the user and its entries, and the nickname editor. */
public class ProfileTest extends AppTest {

	/**
	 * The nickname the tests expect, 乘客5678, ends with this phone's last four digits.
	 */
	private static final String PHONE = "13912345678";

	/** The profile screen as tab FIVE of the main tabs hosts it, once it shows the user. */
	private MyselfMessActivity profileTab() {
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.main_radio_myself).performClick();
		// Checking the tag first means the content intent read next is the profile tab's and not
		// the default tab's.
		assertEquals("FIVE", tabs.getTabHost().getCurrentTabTag());
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(MyselfMessActivity.class.getName(), content.getComponent().getClassName());
		// The tab's content is built as its own activity from the intent, so the test holds the
		// profile screen directly.
		MyselfMessActivity profile = Robolectric.buildActivity(MyselfMessActivity.class, content).setup().get();
		// Waiting for the "元" suffix on the balance gives the user's data time to arrive before
		// any label is read.
		waitUntil(() -> text(profile, R.id.myselfbalance).endsWith("元"));
		return profile;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the entry and returns the screen it opens. */
	private static Intent open(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity takes the oldest started intent off the shadow's queue, so
		// consecutive calls each see what their own tap started.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void theProfileTabShowsTheUserAndOpensItsEntries() throws Exception {
		loggedIn(PHONE);
		// The credit goes to the server before the screen opens, so the screen's own fetch reads
		// 12.5.
		server.credit(PHONE, 12.5);
		MyselfMessActivity profile = profileTab();
		assertEquals("昵称：乘客5678", text(profile, R.id.myselfname));
		assertEquals("手机号：" + PHONE, text(profile, R.id.myselfphone));
		assertEquals("账户余额：12.5元", text(profile, R.id.myselfbalance));

		Intent name = open(profile, R.id.myselfname);
		assertEquals(ModifyNameActivity.class.getName(), name.getComponent().getClassName());
		assertEquals("乘客5678", name.getStringExtra("nicheng"));
		Intent recharge = open(profile, R.id.myselfbalance);
		assertEquals(ChongzhiActivity.class.getName(), recharge.getComponent().getClassName());
		// type 2 is the extra the recharge screen gets when opened from the profile.
		assertEquals(2, recharge.getIntExtra("type", 0));
		assertEquals(RouteSetActivity.class.getName(),
				open(profile, R.id.myselfroute).getComponent().getClassName());
		Intent help = open(profile, R.id.myselfhelp);
		assertEquals(PassengerKnowActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(4, help.getIntExtra("flag", 0));
		// The help centre entry is told apart from help only by its flag, 6 against 4.
		assertEquals(6, open(profile, R.id.myselfhelpcenter).getIntExtra("flag", 0));
	}

	@Test
	public void aNewNicknameIsSavedAndABlankOneIsRefused() throws Exception {
		MUser user = loggedIn(PHONE);
		Intent editorIntent = open(profileTab(), R.id.myselfname);
		ModifyNameActivity editor = Robolectric.buildActivity(ModifyNameActivity.class, editorIntent).setup().get();
		EditText name = editor.findViewById(R.id.name);
		assertEquals("乘客5678", name.getText().toString());

		// The cancle button empties the field, which sets up the blank nickname the save must
		// refuse.
		editor.findViewById(R.id.cancle).performClick();
		editor.findViewById(R.id.hander_right01).performClick();
		waitUntil(() -> "修改失败昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save leaves the editor open.
		assertFalse(editor.isFinishing());

		name.setText("小王");
		editor.findViewById(R.id.hander_right01).performClick();
		waitUntil(() -> "修改成功小王".equals(ShadowToast.getTextOfLatestToast()));
		// A successful save closes the editor and starts the profile screen again.
		assertTrue(editor.isFinishing());
		assertEquals(MyselfMessActivity.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// Reading the user back from the server shows the name was stored, not only shown in the
		// toast.
		MUser atServer = MyApp.gsontools.getGson().fromJson(
				call(HttpState.getUser, "objid", user.getObjid()).getValue(), MUser.class);
		assertEquals("小王", atServer.getName());
	}
}
