package com.example.pinchuzudesign2.widge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

/**
 * Small dialog and log helpers of the recharge screen.
 */
public class BaseHelper {

	/** Shows a message dialog with a title, an icon and an OK button. */
	public static AlertDialog showDialog(Context context, String title, String message, int icon) {
		return new AlertDialog.Builder(context)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	/** Shows a progress dialog and returns it so the caller can close it. */
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Writes a debug line to the log. */
	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
