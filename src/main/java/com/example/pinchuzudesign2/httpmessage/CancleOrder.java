/*
 * Handles the server reply to cancelling an order. onStart shows a "cancelling" progress dialog,
 * onEnd removes it, and onMessage reacts to the reply. A successful reply toasts success, sends
 * "cmt.broadcast", opens MainActivity with flag 0 and finishes the current screen. Failures with
 * code 100 or 101 toast the server's message.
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

public class CancleOrder implements HanderAction {
	Context context;
	MyProgressDialog dialog=new MyProgressDialog();

	public CancleOrder(Context context) {
		this.context = context;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				Toast.makeText(context, "订单取消成功", Toast.LENGTH_SHORT).show();
				Bundle b = new Bundle();
				b.putInt("flag", 0);
				Intent bb = new Intent("cmt.broadcast");
				context.sendBroadcast(bb);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtras(b);
				context.startActivity(intent);
				((Activity) context).finish();
			} else {
				// Failure codes other than 100 and 101 produce no feedback at all.
				if (dao.getErrorCode() == 100) {
					Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT)
							.show();
				} else if (dao.getErrorCode() == 101) {
					Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT)
							.show();
				}

			}

		}

	}

	@Override
	public void onError(int error) {

	}
	public void onStart(){
		
		dialog.show(context, "正在取消订单...");
	}
	public void onEnd(){
		dialog.remove();
	}
}
