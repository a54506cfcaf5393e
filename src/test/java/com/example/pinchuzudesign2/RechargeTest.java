/*
 * Tests the recharge screen opened with type 2, as the profile's balance entry opens it. The
 * server credits 20 before the screen opens and the screen must show that balance. An empty amount
 * is refused, then 50 元 is picked from the amount dialog and sent to a pay plugin registered in
 * the shadow package manager. The plugin's cancel answer arrives as a dialog. The test then posts
 * answers straight into the screen's private mHandler to check that unsigned answers fail the
 * signature check. The server balance is still 20 at the end.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.example.pinchuzudesign2.Activity.ChongzhiActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The recharge screen shows the balances, takes an amount and hands it to the pay plugin. */
public class RechargeTest extends AppTest {

	private static final String PHONE = "13612345678";

	private static String text(ChongzhiActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void anAmountGoesToThePayPluginAndAnUnpaidAnswerLeavesTheBalance() throws Exception {
		MUser user = loggedIn(PHONE);
		server.credit(PHONE, 20);
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.example.payplugin";
		// This package registered in the shadow package manager is what the screen finds as the
		// installed pay plugin.
		shadowOf(app().getPackageManager()).installPackage(plugin);
		// As the profile's balance entry opens it.
		ChongzhiActivity recharge = Robolectric.buildActivity(ChongzhiActivity.class,
				new Intent(app(), ChongzhiActivity.class).putExtra("type", 2)).setup().get();
		// Both labels show the double 20 as "20.0元", the default Double string form.
		waitUntil(() -> text(recharge, R.id.accountbalance).equals("20.0元"));
		assertEquals("20.0元", text(recharge, R.id.usebalance));

		recharge.findViewById(R.id.chongzhibtn).performClick();
		// The empty-amount check happens on the click itself, so the toast is read without
		// waiting.
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());

		recharge.findViewById(R.id.linerlayout).performClick();
		// Item 1, the second entry of the amount list, is the 50 元 the next assertion reads back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("充值金额 50元", text(recharge, R.id.jine));
		recharge.findViewById(R.id.chongzhibtn).performClick();
		// The plugin's answer: the user left the payment.
		waitUntil(() -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog text carries the plugin's status in braces, and 6001 is the cancel answer
			// this test waits for.
			return shown != null && "您中途取消支付操作{6001}".equals(String.valueOf(shadowOf(shown).getMessage()));
		});
		assertFalse(recharge.isFinishing());
		// An unsigned answer whose status digits read 9000 goes to the signature check and fails.
		Handler answers = ReflectionHelpers.getField(recharge, "mHandler");
		for (String status : new String[] { "{9000}", "{09000}", "{9 000}" }) {
			// Each spelling of 9000 has an empty memo and result, so the check has no signature to
			// accept and must show check_sign_failed.
			answers.obtainMessage(1, "resultStatus=" + status + ";memo={};result={}").sendToTarget();
			// idle runs the posted message on the main looper before the dialog is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(status, app().getString(R.string.check_sign_failed),
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertFalse(status, recharge.isFinishing());
		}
		MUser atServer = MyApp.gsontools.getGson().fromJson(
				call(HttpState.getUser, "objid", user.getObjid()).getValue(), MUser.class);
		// Neither the cancel nor the failed checks credit anything, so the server balance stays
		// 20.0, compared within 0.001.
		assertEquals(20.0, atServer.getYuEAll(), 0.001);
	}
}
