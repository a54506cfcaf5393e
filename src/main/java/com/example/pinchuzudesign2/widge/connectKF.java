package com.example.pinchuzudesign2.widge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * A dialog that offers to call a phone number: its call button opens the dialer with the
 * number filled in (ACTION_DIAL).
 */
public class connectKF {
	private Context context;
	private String title;
	private String phone;

	public connectKF(Context context, String title, String phone) {
		this.context = context;
		this.title = title;
		this.phone = phone;
	}

	/** The dialog, not yet shown. */
	public AlertDialog getDialog() {
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(phone)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
