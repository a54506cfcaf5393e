package com.example.pinchuzudesign2.widge;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The waiting dialog a request shows while it runs: show(context, text) in onStart,
 * remove() in onEnd.
 */
public class MyProgressDialog {
	private ProgressDialog dialog;

	/** Shows a spinning wait dialog with the text, replacing one this object still shows. */
	public void show(Context context, String text) {
		remove();
		dialog = new ProgressDialog(context);
		dialog.setMessage(text);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	/** Closes the dialog if it is showing. */
	public void remove() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
