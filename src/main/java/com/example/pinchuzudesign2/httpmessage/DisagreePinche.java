/*
 * Acts as the HanderAction around a refuse-match request: onStart shows a progress dialog,
 * onMessage reads the server's ServerSendCommand, and onEnd removes the dialog.
 */
package com.example.pinchuzudesign2.httpmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.widge.MyProgressDialog;

import org.jikei.web.dao.ServerSendCommand;

/**
 * Handles the reply to refusing a match. On success it returns MainActivity to the map (flag 0)
 * and finishes the calling screen, so context must be an Activity.
 */
public class DisagreePinche implements HanderAction {
	Context context;
	MyProgressDialog dialog = new MyProgressDialog();

	public DisagreePinche(Context context) {
		this.context = context;
	}

	@Override
	public void onMessage(Object msg) {
		// A null reply stands for any failed request and gets the network-error note.
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			// When the server refuses, its value holds the text shown to the user instead.
			if (dao.isIsrequest()) {
				Toast.makeText(context, "您已拒绝此次拼车", Toast.LENGTH_SHORT).show();
				Bundle b = new Bundle();
				b.putInt("flag", 0);
				// The broadcast carries no data and goes out before MainActivity starts; the flag
				// travels only in the MainActivity intent.
				Intent bb = new Intent("cmt.broadcast");
				context.sendBroadcast(bb);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtras(b);
				context.startActivity(intent);
				((Activity) context).finish();
			} else {
				Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int error) {

	}

	public void onStart() {
		dialog.show(context, "正在提交数据，请稍等...");
	}

	public void onEnd() {
		dialog.remove();
	}
}
