/*
 * Checks the state of an order and moves the app to the matching MainActivity screen. onMessage
 * parses the reply value as an Order and branches on the flag given to the constructor. Flag 0
 * reacts only to state 1, flags 1 and 2 handle states 0, 3 and 99, and flag 2 also finishes the
 * current Activity on state 2. Most paths store the order id on MyApp.instant, and all of them
 * send "cmt.broadcast" before starting MainActivity with FLAG_ACTIVITY_NEW_TASK. onStart and onEnd
 * do nothing, so no dialog is shown.
 */
package com.example.pinchuzudesign2.httpmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.MyApp;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;

public class OrderState implements HanderAction {
	Context context;
	TextView boardadress, offAddress;
	ImageView rideType;
	/**
	 * Chooses which branch onMessage runs; a value other than 0, 1 or 2 makes a successful reply
	 * do nothing.
	 */
	int flag = 0;

	public OrderState(Context context, int flag) {
		this.context = context;
		this.flag = flag;
	}

	public OrderState(Context context, int flag, TextView boardadress,
			TextView offAddress, ImageView rideType) {
		this.context = context;
		this.flag = flag;
		this.boardadress = boardadress;
		this.offAddress = offAddress;
		this.rideType = rideType;
	}

	@Override
	public void onMessage(Object msg) {
		ServerSendCommandOrder dao = (ServerSendCommandOrder) msg;
		if (dao == null) {
			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
		} else {
			if (dao.isIsrequest()) {
				System.out.println(dao.getValue()
						+ "================================");
				Type type = new TypeToken<Order>() {
				}.getType();
				Order odao = MyApp.gsontools.getGson().fromJson(
						dao.getValue(), type);
				if (flag == 0) {
					if(odao.getStateF()==1){
							Bundle b = new Bundle();
							b.putInt("flag", 5);
							// The order id is kept on MyApp.instant so that later handlers can
							// fall back to it when they are given no id.
							MyApp.instant.setOrderidString(odao.getObjid());
							b.putString("orderid", odao.getObjid());
							b.putBoolean("paycash", odao.isPayCash());
							Intent bb = new Intent("cmt.broadcast");
							context.sendBroadcast(bb);
							Intent intent = new Intent(context, MainActivity.class);
							// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context
							// is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(b);
							context.startActivity(intent);
							
					}
					
				}

				if (flag == 1||flag==2) {
					//0是等待中
					if (odao.getStateF() == 0) {
						long now = odao.getNowTime().getTime();
						long go = odao.getGoTime().getTime();
						// Stays 0 if goType is not 0, 1 or 2, so MainActivity then receives flag
						// 0.
						int nextFlag = 0;

						Bundle b = new Bundle();
						if (odao.getGoType() == 0) {
							System.out.println(now + "--------------" + go);
							// For example, now 1000 ms and go 61000 ms gives 60000 > 0, so flag 6
							// is used with the formatted go time; go equal to now gives 0, which
							// yields flag 3.
							if (go - now > 0) {
								// 出发时间未到，跳转到拼单等待页面

								nextFlag = 6;
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								b.putString("gotime",
										dateFormat.format(odao.getGoTime()));
								MyApp.instant.setGotimeString(dateFormat
										.format(odao.getGoTime()));

							} else if (go - now <= 0) {
								nextFlag = 3;

							}
						} else if (odao.getGoType() == 1
								|| odao.getGoType() == 2) {
							if (go - now > 0) {
								// 出发时间未到，跳转到拼单等待页面
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								b.putString("gotime",
										dateFormat.format(odao.getGoTime()));
								MyApp.instant.setGotimeString(dateFormat
										.format(odao.getGoTime()));
								nextFlag = 4;

							} else if (go - now <= 0) {
								nextFlag = 3;
								// Only goType 1 and 2 add type 1 on the late path; goType 0 with a
								// past go time gets flag 3 without it.
								b.putInt("type", 1);

							}

						}
						b.putInt("flag", nextFlag);
						MyApp.instant.setOrderidString(odao.getObjid());
						b.putString("orderid", odao.getObjid());
						Intent bb = new Intent("cmt.broadcast");
						context.sendBroadcast(bb);
						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(b);
						// States 0 and 99 both show the "the other party did not agree" toast just
						// before MainActivity starts.
						Toast.makeText(context, "对方不同意此次拼车", Toast.LENGTH_LONG)
								.show();
						context.startActivity(intent);

					} else if (odao.getStateF() == 3) {
						if (odao.isPayCash()) {
							Bundle b = new Bundle();
							MyApp.instant.setOrderidString(odao.getObjid());
							b.putString("orderid", odao.getObjid());
							// Pay type 0 gives flag 8, and any other value gives flag 16, the same
							// rule the agree handler applies.
							if(odao.getPayType()==0){
								b.putInt("flag", 8);
							}else{
								b.putInt("flag", 16);
							}
							
							Intent bb = new Intent("cmt.broadcast");
							context.sendBroadcast(bb);
							Intent intent = new Intent(context, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(b);
							context.startActivity(intent);

						} else {
							Bundle b = new Bundle();
							MyApp.instant.setOrderidString(odao.getObjid());
							b.putString("orderid", odao.getObjid());

							b.putInt("flag", 9);
							Intent bb = new Intent("cmt.broadcast");
							context.sendBroadcast(bb);
							Intent intent = new Intent(context, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtras(b);
							context.startActivity(intent);
						}
					}else if(odao.getStateF()==99){
						Bundle b = new Bundle();
						// State 99 leaves the stored order id untouched and sends no order id to
						// MainActivity.
						b.putInt("flag", 0);
						
						Intent bb = new Intent("cmt.broadcast");
						context.sendBroadcast(bb);
						Intent intent = new Intent(context, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(b);
						Toast.makeText(context, "对方不同意此次拼车", Toast.LENGTH_LONG)
								.show();
						context.startActivity(intent);
					}
					// This runs after the state branches, so with flag 2 a state of 2 closes the
					// current screen without starting MainActivity.
					if(flag==2){
						if(odao.getStateF()==2){
							((Activity) context).finish();
						
						}
					}

				}
			}

		}

	}

	@Override
	public void onError(int error) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onEnd() {

	}
   
}
