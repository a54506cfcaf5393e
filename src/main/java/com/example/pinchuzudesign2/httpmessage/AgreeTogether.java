/*
 * Handles the server reply to agreeing on a shared ride. onStart shows a progress dialog and onEnd
 * removes it, while onMessage reads the reply. On success, the order JSON in the reply value is
 * parsed with the app-wide Gson instance and its pay type is stored on MyApp.instant. The order
 * state then picks the flag MainActivity is opened with, after a "cmt.broadcast" intent is sent.
 * On failure, error code 100 offers a jump to the recharge screen, and every other code only
 * toasts the server's message.
 */
package com.example.pinchuzudesign2.httpmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.ChongzhiActivity;
import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AgreeTogether implements HanderAction{
	Context context;
	/**
	 * Null and the empty string both make the navigation fall back to the order id stored on
	 * MyApp.instant.
	 */
	String orderid="";
	MyProgressDialog dialog =new MyProgressDialog();
	/**
	 * Set by the caller and read only when the order state is 3, to choose between flags 8/16 and
	 * flag 9.
	 */
	boolean paycash;
	/**
	 * Passed unchanged to the recharge screen when the server reports error code 100.
	 */
	String singleMoney;
	public AgreeTogether(Context context,String orderid,boolean paycash,String singleMoney){
		this.context=context;
		this.orderid=orderid;
		this.paycash=paycash;
		this.singleMoney=singleMoney;
	}
	@Override
	public void onMessage(Object msg) {
		// A null reply is treated as a network failure: a toast is shown and no navigation
		// happens.
		ServerSendCommandOrder dao = (ServerSendCommandOrder) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				System.out.println(dao.getValue()+"||||||||||||||||||||||||||||||||||||||");
				Type type = new TypeToken<Order>() {
				}.getType();
				// The pay type is stored before the state branch because the state-3 cash path
				// reads it back from MyApp.instant, not from odao.
				Order odao=MyApp.gsontools.getGson().fromJson(dao.getValue(), type);
				MyApp.instant.setPayType(odao.getPayType());
				// States other than 2 and 3 only update the stored pay type and start no screen.
				if (dao.getOrderState() == 2) {
					
					
					Bundle b = new Bundle();
					b.putInt("flag", 7);
					if (orderid!=null&& !orderid.equals("")) {
						b.putString("orderid",orderid);
						
					}else {
						b.putString("orderid", MyApp.instant.getOrderidString());
					}
					
					// On every success path here, the broadcast is sent before MainActivity is
					// started.
					Intent bb=new Intent("cmt.broadcast");
					context.sendBroadcast(bb);
					Intent intent = new Intent(context, MainActivity.class);
					
					intent.putExtras(b);
					context.startActivity(intent);

				} else if (dao.getOrderState() == 3) {
					// 如果自己到达目的地
					if (paycash) {
						// 如果选择现金支付
						Bundle b = new Bundle();
						if (orderid!=null&& !orderid.equals("")) {
							b.putString("orderid",orderid);
							
						}else {
							b.putString("orderid", MyApp.instant.getOrderidString());
						}
						// Pay type 0 gives flag 8; any other value, for example 1, gives flag 16.
						if(MyApp.instant.getPayType()==0){
							b.putInt("flag", 8);
						}else{
							b.putInt("flag", 16);
						}
						
						Intent bb=new Intent("cmt.broadcast");
						context.sendBroadcast(bb);
						Intent intent = new Intent(context, MainActivity.class);
						
						intent.putExtras(b);
						context.startActivity(intent);
						

					} else {
						// 如果选择的是在线支付
						Bundle b = new Bundle();
						if (orderid!=null&& !orderid.equals("")) {
							b.putString("orderid",orderid);
							
						}else {
							b.putString("orderid", MyApp.instant.getOrderidString());
						}
						
						b.putInt("flag", 9);
						
						Intent bb=new Intent("cmt.broadcast");
						context.sendBroadcast(bb);
						Intent intent = new Intent(context, MainActivity.class);
						
						intent.putExtras(b);
						context.startActivity(intent);
					}

				}

			} else {
				// Codes 101 to 104 and any unknown code behave the same way, each toasting
				// dao.getValue().
				if (dao.getErrorCode() == 100) {
					new AlertDialog.Builder(context)
							.setMessage("账户余额不足，请先充值")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 跳转到充值界面
											
											Bundle b=new Bundle();
											// The recharge screen receives type 1 together with
											// the fare string given to the constructor.
											b.putInt("type", 1);
											b.putString("singleMoney", singleMoney);
											Intent intent = new Intent(context,
													ChongzhiActivity.class);
											intent.putExtras(b);
											context.startActivity(intent);
											dialog.dismiss();
										}

									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							}).show();
				} else if (dao.getErrorCode() == 101) {
					Toast.makeText(context,
							dao.getValue(),
							Toast.LENGTH_SHORT).show();
				} else if (dao.getErrorCode() == 102){
					Toast.makeText(context,
							dao.getValue(),
							Toast.LENGTH_SHORT).show();
				} else if (dao.getErrorCode() == 103) {
					Toast.makeText(context,
							dao.getValue(),
							Toast.LENGTH_SHORT).show();
				} else if (dao.getErrorCode() == 104) {
					Toast.makeText(context,
							dao.getValue(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, dao.getValue(), Toast.LENGTH_SHORT)
							.show();
				}

			}

		}

	}

	@Override
	public void onError(int error) {

	}
	/**
	 * Pairs with onEnd, which removes this same dialog instance.
	 */
	public void onStart(){
		
		dialog.show(context, "正在提交数据，请稍等...");
	}
	public void onEnd(){
		dialog.remove();
	}

}
