package com.example.pinchuzudesign2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.jikei.web.server.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What every screen test shares: the stand-in server on a free port with the app's server setting
 * pointed at it, a way to let requests and the main looper run, and the server's side of other
 * users (another phone that logs in and orders).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		MyApp.domainname = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper, its clock 100 ms on at each turn so that timers fire, and lets
	 * background requests finish, until done holds (10 s at most).
	 */
	protected static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** One request to the server as another phone's app would send it. */
	protected ServerSendCommandOrder call(HttpState state, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(MyApp.domainname + state.getPath())
				.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		in.close();
		return MyApp.gsontools.getGson().fromJson(body.toString("UTF-8"), ServerSendCommandOrder.class);
	}

	/** Asks the server for a code and returns it, read from the server's log (its SMS stand-in). */
	protected String smsCode(String phone) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			call(HttpState.getPhoneCode, "phone", phone);
		} finally {
			System.setOut(original);
		}
		Matcher m = Pattern.compile(phone + ": (\\d+)").matcher(log.toString("UTF-8"));
		assertTrue("no code in the server log", m.find());
		return m.group(1);
	}

	/** Logs a phone in at the server and returns its user, without any screen. */
	protected MUser serverUser(String phone) throws Exception {
		ServerSendCommandOrder reply = call(HttpState.login, "phone", phone, "code", smsCode(phone));
		return MyApp.gsontools.getGson().fromJson(reply.getValue(), MUser.class);
	}

	/** This device is logged in as the phone, as PhoneLoginActivity leaves it. */
	protected MUser loggedIn(String phone) throws Exception {
		MUser user = serverUser(phone);
		app().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putString("phone", user.getPhone()).putString("userid", user.getObjid()).commit();
		return user;
	}
}
