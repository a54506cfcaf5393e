package com.example.pinchuzudesign2.httpmessage;

import android.content.Context;
import android.widget.Toast;

import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.widge.MyProgressDialog;

import org.jikei.web.dao.ServerSendCommand;

/**
 * Handles the reply to sending one of the fixed push messages to the partner: it tells the user
 * whether the message went out.
 */
public class PushMessage implements HanderAction {
	Context context;
	MyProgressDialog dialog = new MyProgressDialog();

	public PushMessage(Context context) {
		this.context = context;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				Toast.makeText(context, "消息已发送给拼友", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "消息发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int error) {

	}

	public void onStart() {
		dialog.show(context, "正在发送消息...");
	}

	public void onEnd() {
		dialog.remove();
	}
}
