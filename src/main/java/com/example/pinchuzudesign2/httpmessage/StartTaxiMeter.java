package com.example.pinchuzudesign2.httpmessage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.widge.MyProgressDialog;

import org.jikei.web.dao.ServerSendCommand;

/**
 * Handles the reply to starting the meter. On success it hands the order id (key orderTId) and
 * the position report interval in seconds (key time, a String) to handler; the caller saves them
 * and moves on to the running-meter screen. A failure only shows the server's text.
 */
public class StartTaxiMeter implements HanderAction {
	Context context;
	Handler handler;
	MyProgressDialog dialog = new MyProgressDialog();

	public StartTaxiMeter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				// value is the order id, other the report interval in seconds.
				Message msg1 = new Message();
				Bundle b = new Bundle();
				b.putString("orderTId", dao.getValue());
				b.putString("time", dao.getOther());
				msg1.setData(b);
				handler.sendMessage(msg1);
			} else {
				Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int error) {

	}

	public void onStart() {
		dialog.show(context, "正在开始打表，请稍等...");
	}

	public void onEnd() {
		dialog.remove();
	}
}
