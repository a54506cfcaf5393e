package com.example.pinchuzudesign2.httpmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.service.ServiceDemo;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.widge.MyProgressDialog;

import org.jikei.web.dao.ServerSendCommand;

/**
 * Handles the reply to ending the meter. On success the order is over: the meter loops stop
 * (dabiaoflag true, ServiceDemo stopped), the stored order id is cleared, the distance and fare
 * of the ended order are shown and MainActivity goes back to the map with flag 0. A failure shows
 * the server's text and keeps the meter running.
 */
public class EndDaBiao implements HanderAction {
	Context context;
	MyProgressDialog dialog = new MyProgressDialog();

	public EndDaBiao(Context context) {
		this.context = context;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				// true means the meter is not running: ServiceDemo's report loop and the run-time
				// loops end on it.
				MyApp.instant.setDabiaoflag(true);
				context.stopService(new Intent(context, ServiceDemo.class));
				// The meter-end request prefers this id, so it must not name the finished order.
				MyApp.instant.setOrderidString("");
				// value is the ended order, with the distance ridden and this side's fare.
				Order order = MyApp.gsontools.getGson().fromJson(dao.getValue(), Order.class);
				Toast.makeText(context, "打表结束，全程" + order.getJuli() + "公里，您应付"
						+ order.getJiaGe() + "元", Toast.LENGTH_LONG).show();
				Bundle b = new Bundle();
				b.putInt("flag", 0);
				Intent bb = new Intent("cmt.broadcast");
				context.sendBroadcast(bb);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtras(b);
				context.startActivity(intent);
			} else {
				Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onError(int error) {

	}

	public void onStart() {
		dialog.show(context, "正在结束打表，请稍等...");
	}

	public void onEnd() {
		dialog.remove();
	}
}
