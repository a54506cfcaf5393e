/*
 * Handles the server reply to a request to find ride partners, then opens MainActivity and
 * finishes the current Activity. Success opens MainActivity with flag 5 and the order id. A
 * failure with goType 0, 1 or 2 opens it with flag 3, the order id and the goType passed as type.
 * Any other goType only toasts a timeout message, and a null reply toasts a network error.
 */
package com.example.pinchuzudesign2.httpmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;

public class findfellowfriends implements HanderAction {
	Context context;
	String orderid;
	boolean paycash;
	int goType;

	/**
	 * The Boolean argument is unboxed into the primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public findfellowfriends(Context context, String orderid, Boolean paycash,
			int goType) {
		this.context = context;
		this.orderid = orderid;
		this.paycash = paycash;
		this.goType=goType;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommandOrder order=(ServerSendCommandOrder)msg;
		if(order==null){
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		}else{
			if(order.isIsrequest()){
				System.out.println(order.isIsrequest()+"+++++++++++++++++++++++");
			
				Bundle b = new Bundle();
				b.putInt("flag", 5);
				b.putString("orderid", orderid);
				Intent bb = new Intent("cmt.broadcast");
				context.sendBroadcast(bb);
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtras(b);
				context.startActivity(intent);
				((Activity) context).finish();
				
			}else{
				if(goType==0||goType==1||goType==2){
					Bundle b = new Bundle();
					b.putInt("flag", 3);
					b.putString("orderid", orderid);
					// The goType passed as type lets MainActivity tell the three trip kinds apart
					// on the flag-3 screen.
					b.putInt("type", goType);
					Intent bb = new Intent("cmt.broadcast");
					context.sendBroadcast(bb);
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtras(b);
					context.startActivity(intent);
					((Activity) context).finish();
					
					
				}else{
					// The current screen stays open on this path, so the user can send the request
					// again.
					Toast.makeText(context, "请求服务器超时，请重新请求", Toast.LENGTH_SHORT).show();
					
					
				}
			
				
			}
			
		}

	}

	@Override
	public void onError(int error) {

	}
	public void onStart(){
		
	}
	public void onEnd(){
		
	}
}
