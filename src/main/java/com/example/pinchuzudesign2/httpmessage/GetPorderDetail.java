/*
 * Fetches order detail for a screen and hands it back through a Handler. onMessage parses the
 * reply's value and other fields as Order objects. It then bundles the raw strings, the distance
 * and, when the timing fits, the meeting points into a Message sent to the caller's Handler.
 * Failed replies send nothing, and onStart and onEnd show and remove a progress dialog around the
 * request.
 */
package com.example.pinchuzudesign2.httpmessage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GetPorderDetail implements HanderAction {
	Activity context;
	Order order, order1;
	Handler res;
	/**
	 * Only flags 8, 9 and 16 make the meeting-point data eligible for the bundle.
	 */
	int flag = 0;
	MyProgressDialog dialog=new MyProgressDialog();

	public GetPorderDetail(Activity context, int flag, Handler res) {
		this.context = context;
		this.res = res;
		this.flag = flag;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommandOrder dao = (ServerSendCommandOrder) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				System.out.println(dao.getValue() + "====" + dao.getOther()
						+ "------" + dao.getDis());
				Type type = new TypeToken<Order>() {
				}.getType();
				order = MyApp.gsontools.getGson().fromJson(
						dao.getValue(), type);
				order1 = MyApp.gsontools.getGson().fromJson(
						dao.getOther(), type);
				Message msg1 = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("value", dao.getValue());

				// 出发前10分钟到出发后1小时内才附带上车点信息
				if (flag == 8 || flag == 9 || flag == 16) {
					// For example, a go time 5 minutes after now gives 300000, which falls inside
					// the window, so meets is added. A go time 2 hours ago gives -7200000, which
					// is below -3600000, so meets is left out.
					if (order.getGoTime().getTime() - order.getNowTime().getTime() <= 600000
							&& order.getGoTime().getTime()
									- order.getNowTime().getTime() >= -3600000) {
						bundle.putString("meets", dao.getMeets());
					}
				}

				// The other and dis entries are always added on success, whatever the flag or time
				// window.
				bundle.putString("other", dao.getOther());
				bundle.putDouble("dis", dao.getDis());
				msg1.setData(bundle);
				res.sendMessage(msg1);

			}

		}

	}

	@Override
	public void onError(int error) {

	}
	public void onStart(){
		
		dialog.show(context, "正在请求数据，请稍等...");
	}
	public void onEnd(){
		dialog.remove();
	}

}
