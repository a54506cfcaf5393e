package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.widget.Toast;

import com.example.pinchuzudesign2.widge.ViewId;

import java.lang.reflect.Field;

/**
 * Base of the app's screens: setContentView also binds every field marked with {@link ViewId}
 * (in the subclass and each class above it, up to this one) to its view, and the two Message
 * methods show a short note to the user.
 */
public class PublicMessageActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		bindViews();
	}

	/** Sets each @ViewId field of the class chain to findViewById(id) (null when absent). */
	private void bindViews() {
		for (Class<?> c = getClass(); c != null && c != PublicMessageActivity.class; c = c
				.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewId viewId = field.getAnnotation(ViewId.class);
				if (viewId == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, findViewById(viewId.id()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("cannot bind " + field, e);
				}
			}
		}
	}

	/** Tells the user something went wrong. */
	public void MessageErr(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/** Tells the user something went well. */
	public void MessageTip(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
