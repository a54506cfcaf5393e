/*
 * Requests order detail and forwards the reply's JSON text to a Handler supplied by the caller.
 * onMessage sends a Message whose bundle holds "value" only when the reply succeeded and the value
 * is not blank. A failed reply toasts an error, and a null reply is ignored silently. onStart and
 * onEnd show and remove a progress dialog.
 */
package com.example.pinchuzudesign2.httpmessage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.widge.MyProgressDialog;

import org.apache.commons.lang3.StringUtils;
import org.jikei.web.dao.ServerSendCommand;

public class getOrderDetail implements HanderAction {
	Context context;
	Handler handler;
	MyProgressDialog dg=new MyProgressDialog();

	public getOrderDetail(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommand dao = (ServerSendCommand) msg;
		if (dao != null) {
			if (dao.isIsrequest()) {
				// StringUtils.isBlank treats null, empty and whitespace-only values alike, so none
				// of them reach the handler, and no error toast is shown either.
				if (!StringUtils.isBlank(dao.getValue())) {
					System.out.println(dao.getValue());	
					//把json通过handler传递出去使用
					Message msg1=new Message();
					Bundle b=new Bundle();
					b.putString("value", dao.getValue());
					msg1.setData(b);
					handler.sendMessage(msg1);
				}
			} else {
				Toast.makeText(context, "获取订单详情失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onError(int error) {

	}
	public void onStart(){
		dg.show(context, "正在为您请求数据，请耐心等待...");
	}
	public void onEnd(){
		dg.remove();
	}

}
