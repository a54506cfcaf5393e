/*
 * Starts the splash screen under Robolectric and follows where it leads. On first start it goes to
 * the guide, and once the guide has been left it goes straight to the tabs. When the server
 * reports another version, the splash offers an update. The update tests check that a package
 * failing its check, one sent with no length, or one that cannot be downloaded is not left on
 * storage, and that start-up still reaches the guide.
 */
package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.example.pinchuzudesign2.Activity.Activity_yindao;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.MainActivity_welcom;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

/** The splash checks the version, starts location, then the guide or the tabs. */
public class WelcomeTest extends AppTest {

	private Intent nextScreen(MainActivity_welcom welcome) {
		// A one-slot array lets the lambda keep the intent, since getNextStartedActivity removes
		// it from the started list.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void firstStartShowsTheGuideThenLaterStartsGoStraightToTheTabs() {
		MainActivity_welcom welcome = Robolectric.buildActivity(MainActivity_welcom.class).setup().get();
		assertEquals(Activity_yindao.class.getName(), nextScreen(welcome).getComponent().getClassName());
		// By the time the splash moves on, location is started and a first position is available.
		assertTrue(MyApp.instant.getlocClient().isStarted());
		assertNotNull(MyApp.instant.getMyLocation());

		Robolectric.buildActivity(Activity_yindao.class).setup().get()
				.findViewById(R.id.yindaostart).performClick();
		MainActivity_welcom again = Robolectric.buildActivity(MainActivity_welcom.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
	}

	@Test
	public void anotherServerVersionOffersTheUpdateAndAnUnsignedPackageIsDeleted() {
		// The server now reports version 2.0, so the splash offers an update naming it.
		server.setVersion("2.0");
		MainActivity_welcom welcome = Robolectric.buildActivity(MainActivity_welcom.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The package is downloaded, fails the signer check, is deleted, and start-up goes on.
		Intent next = nextScreen(welcome);
		assertEquals(Activity_yindao.class.getName(), next.getComponent().getClassName());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ApkUpdateAndroid.apk").exists());
		// The failed update does not close the splash.
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void anUpdateWithNoLengthOrAFailedDownloadStillLetsStartUpGoOn() throws Exception {
		// A server that sends the package in chunks, with no length; then no server at all.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// A length of 0 makes the JDK server send the body chunked, so the client gets no
			// Content-Length.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[10000]);
			ex.close();
		});
		chunked.start();
		server.setVersion("2.0");
		String domain = MyApp.domainname;
		try {
			// The first round uses the chunked server; the second uses a loopback port with no
			// server, where the download fails outright.
			for (String host : new String[] { "127.0.0.1:" + chunked.getAddress().getPort(), "127.0.0.1:1" }) {
				// Kept so the wait below ends only on this round's new dialog, not the previous
				// round's.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				MainActivity_welcom welcome = Robolectric.buildActivity(MainActivity_welcom.class).setup().get();
				waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
				// Changed after the offer appears, so the version check used the main server and
				// only the download goes to this host.
				MyApp.domainname = "http://" + host;
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				assertEquals(Activity_yindao.class.getName(), nextScreen(welcome).getComponent().getClassName());
				// The progress dialog is closed in both rounds.
				assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
				assertFalse(new File(Environment.getExternalStorageDirectory(), "ApkUpdateAndroid.apk").exists());
				// Restored each round so the next splash checks its version against the main
				// server.
				MyApp.domainname = domain;
			}
		} finally {
			// Zero delay stops the server without waiting for open exchanges.
			chunked.stop(0);
		}
	}
}
