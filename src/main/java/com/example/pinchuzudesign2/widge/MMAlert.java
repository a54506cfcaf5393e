package com.example.pinchuzudesign2.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a list of choices in a dialog and reports the chosen position.
 */
public class MMAlert {

	/** Called with the position of the chosen item. */
	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Shows the items as a list; an empty title shows none, a null exit text shows no cancel
	 * button.
	 */
	public static AlertDialog showAlert(Context context, String title, String[] items,
			String exit, final OnAlertSelectId alertDo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDo.onClick(which);
			}
		});
		if (exit != null) {
			builder.setNegativeButton(exit, null);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
