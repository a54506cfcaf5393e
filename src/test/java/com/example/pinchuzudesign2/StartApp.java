package com.example.pinchuzudesign2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.example.pinchuzudesign2.Activity.MainActivity_welcom;
import com.example.pinchuzudesign2.tools.MyApp;

import org.jikei.web.server.StandInServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the stand-in server on a free local port, the app's server setting
 * pointed at it, then the app launched as a user launches it and followed from the splash to the
 * map tab. Each screen reached is printed and saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int shot = 0;

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(0);
		MyApp.domainname = "http://127.0.0.1:" + server.getPort();
		try {
			Activity screen = Robolectric.buildActivity(MainActivity_welcom.class).setup().get();
			while (!(screen instanceof TabActivity)) {
				show(screen);
				if (screen.getClass().getSimpleName().equals("Activity_yindao")) {
					// The guide is left the way a user leaves it: its button.
					clickFirstButton(screen.getWindow().getDecorView());
				}
				Intent next = waitForNext(screen);
				if (next == null) {
					throw new AssertionError("no screen after " + screen.getClass().getSimpleName());
				}
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			// The first-run guide image covers the tabs until it is tapped.
			View guide = screen.findViewById(R.id.yindaoimage);
			if (guide.getVisibility() == View.VISIBLE) {
				guide.performClick();
			}
			show(screen);
			// Robolectric's TabHost keeps each tab's intent instead of starting it inside the tabs:
			// the current tab's screen is started from that intent.
			TabHost.TabSpec tab = shadowOf(((TabActivity) screen).getTabHost()).getCurrentTabSpec();
			Intent content = shadowOf(tab).getContentAsIntent();
			show(Robolectric.buildActivity(
					Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content)
					.setup().get());
		} finally {
			server.stop();
		}
	}

	/** Lets the screen's timers, requests and posts run until it opens the next screen. */
	private Intent waitForNext(Activity screen) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		return null;
	}

	private boolean clickFirstButton(View view) {
		if (view instanceof android.widget.Button) {
			return view.performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickFirstButton(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private void show(Activity screen) throws Exception {
		// A second for the screen's requests (the banner image, the taxis) to come in.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, (++shot) + "-" + screen.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " -> " + file);
	}
}
