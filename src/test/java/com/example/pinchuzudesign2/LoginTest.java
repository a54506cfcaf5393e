package com.example.pinchuzudesign2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.Activity.PhoneLoginActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A code for a valid phone (with its countdown), the login, the saved user; its error paths. */
public class LoginTest extends AppTest {

	private static final String PHONE = "13812345678";

	private PhoneLoginActivity login;

	private void type(String phone, String code) {
		((EditText) login.findViewById(R.id.phoneNum)).setText(phone);
		((EditText) login.findViewById(R.id.yanzhengma)).setText(code);
	}

	private void click(int id) {
		login.findViewById(id).performClick();
	}

	/**
	 * Some toasts follow a server reply on a background request, so the text is polled rather than
	 * read once.
	 */
	private void toastIs(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private SharedPreferences saved() {
		return app().getSharedPreferences("login", Context.MODE_PRIVATE);
	}

	@Test
	public void aValidPhoneGetsACodeWithCountdownAndLogsInSavingTheUser() throws Exception {
		login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		type(PHONE, "");
		Button getCode = login.findViewById(R.id.getYZM);
		// The server sends its code by SMS; its stand-in writes the code to its log.
		PrintStream original = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured only around the request and restored in finally, so a timed-out
		// wait cannot leave output redirected.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			click(R.id.getYZM);
			toastIs("获取验证码成功");
		} finally {
			System.setOut(original);
		}
		Matcher m = Pattern.compile(PHONE + ": (\\d+)").matcher(log.toString("UTF-8"));
		assertTrue(m.find());
		String code = m.group(1);
		// While the countdown runs the button shows seconds left.
		assertTrue(getCode.getText().toString().endsWith("秒"));
		// Ignored during the countdown: a new request would replace the code sent above.
		click(R.id.getYZM);
		// Sixty seconds of main-looper time run the countdown out, and the button shows its idle
		// label again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取", getCode.getText().toString());

		type(PHONE, code);
		click(R.id.login);
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(PHONE, saved().getString("phone", ""));
		MUser atServer = MyApp.gsontools.getGson().fromJson(
				call(HttpState.getUser, "objid", saved().getString("userid", "")).getValue(), MUser.class);
		assertEquals(PHONE, atServer.getPhone());
	}

	@Test
	public void aBadPhoneAnEmptyCodeOrAWrongCodeDoNotLogIn() throws Exception {
		login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
		// "2381234567" has only ten digits, so both asking for a code and logging in are refused
		// before any request.
		type("2381234567", "1234");
		click(R.id.getYZM);
		toastIs("请输入11位数的手机号");
		assertEquals("获取", ((Button) login.findViewById(R.id.getYZM)).getText().toString());
		click(R.id.login);
		toastIs("手机号应为11位数字");

		type(PHONE, "");
		click(R.id.login);
		toastIs("手机号码或验证码不能为空");

		// Appending a digit makes the code longer than the one just issued, so it cannot match.
		type(PHONE, smsCode(PHONE) + "9");
		click(R.id.login);
		toastIs("登录失败验证码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		// An empty user id shows that nothing was saved.
		assertEquals("", saved().getString("userid", ""));
	}
}
