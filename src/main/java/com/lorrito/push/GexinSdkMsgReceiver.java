/*
 * Handles broadcasts from the push SDK, switching on the int extra "action": 10001 carries a
 * message payload, 10002 a client id, while 10004 and 10006 are only logged. A payload is stored
 * on MyApp.instant, parsed as a GetPushMessage and may be spoken aloud. Depending on
 * MyApp.instant.getPublicflag(), it can start an order-detail request, whose handler relabels the
 * ride screen, or an order-state request. getOrderState handles the order-state reply by opening
 * MainActivity with a "flag" chosen from the order's state. A new client id is uploaded through
 * saveClientId only when it differs from the stored one.
 */
package com.lorrito.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.MainActivity;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.httpmessage.GetPorderDetail;
import com.example.pinchuzudesign2.publicFile.GetPushMessage;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

@SuppressLint("NewApi")
public class GexinSdkMsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		System.out.println(bundle);
		Log.d("GexinSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:  //透传消息
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// Decodes with the platform default charset.
				String payData = new String(payload);
				// The raw text is stored before parsing, so it is kept even when the JSON below
				// fails.
				MyApp.instant.setMessage(payData);
				try {
					// Any exception here is swallowed, so a missing notify box does not stop the
					// payload handling.
					MyApp.instant.getNotifyBox().setText("new");
				} catch (Exception e1) {
				}
				GetPushMessage pushMessage = null;
				try{
					Type messagePush = new TypeToken<GetPushMessage>() {}.getType();
					// Malformed JSON makes fromJson throw, which jumps to the catch below, where
					// the raw text may be spoken instead.
					pushMessage = MyApp.gsontools.getGson().fromJson(payData, messagePush);
					MyApp.instant.setMessageContent(pushMessage.getValue());
					System.out.println(""+!MyApp.instant.getvoidState().equals("1")+"========"+pushMessage.isSpeak());
					// The single & evaluates both sides; speech needs the voice state to differ
					// from "1" and the message to be marked for speaking.
					if(!MyApp.instant.getvoidState().equals("1")&pushMessage.isSpeak()){
						MyApp.instant.callclick(pushMessage.getValue(), MyApp.instant.getContext());
					}
					if(MyApp.instant.getPublicflag()==17){
						MyApp.instant.getCurrentorderid();
						//查询订单详情
						// Up to ten decimals with a decimal point and no grouping, as the server reads them.
						DecimalFormat df=new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
						// Called with the reply: "value" holds the initial order and "other" the
						// current one. The labels are only changed for cash orders, and only when the
						// current order came too.
						final GetPorderDetail mygetorderDetail=new GetPorderDetail(MyApp.instant.getContext(), 0, new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								String orderInfoJson = msg.getData().getString("value");
								Type orderType = new TypeToken<Order>() {}.getType();
								final Order initorder=MyApp.gsontools.getGson().fromJson(orderInfoJson, orderType);
								String currentOrderinfo=msg.getData().getString("other");
								Type currenttOrderType = new TypeToken<Order>() {}.getType();
								Order currentOrder=MyApp.gsontools.getGson().fromJson(currentOrderinfo, currenttOrderType);
								// The state is stored only for cash orders whose current order
								// also arrived.
								if(currentOrder!=null&&initorder.isPayCash()){
									MyApp.instant.setStateF(currentOrder.getStateF());
								}
								if(currentOrder!=null&&initorder.isPayCash()){
									// States 6 and 8 show destination names (zDianName) and the
									// carpool-route label; every other state shows start names
									// (qiDianName) and the map label.
									if(currentOrder.getStateF()==6||currentOrder.getStateF()==8){
										MyApp.instant.getRideState().setBackgroundResource(R.drawable.offaddress);//当前按钮的状态
										MyApp.instant.getAaddress().setText(initorder.getzDianName());
										MyApp.instant.getBaddress().setText(currentOrder.getzDianName());
										MyApp.instant.getDituBox().setText("拼车线路");

									}else{
										MyApp.instant.getRideState().setBackgroundResource(R.drawable.goaddress);//当前按钮的状态
										MyApp.instant.getAaddress().setText(initorder.getQiDianName());
										MyApp.instant.getBaddress().setText(currentOrder.getQiDianName());
										MyApp.instant.getDituBox().setText("地图接头");	
									}
								}		
							}
						});
						SyncServerSendRecvJson getneworderDetailTask=new SyncServerSendRecvJson(HttpState.getPOrder, mygetorderDetail, 10, 0);
						Map<String, String> myparams=new HashMap<String, String>();
						// An empty stored order id falls back to the current order id; the state
						// request below uses the same rule.
						if(!MyApp.instant.getOrderidString().equals("")){
							myparams.put("oid", MyApp.instant.getOrderidString());
						}else{
							myparams.put("oid", MyApp.instant.getCurrentorderid());
						}
						// If the location is unavailable the exception is swallowed and the
						// request goes out without lat and lng.
						try {
							myparams.put("lat", df.format(MyApp.instant.getMyLocation().getLatitude()));
							myparams.put("lng", df.format(MyApp.instant.getMyLocation().getLongitude()));
						} catch (Exception e) {

						}
						getneworderDetailTask.execute(myparams);
					}
					//查询订单状态
					if(pushMessage.getType()==1&&(MyApp.instant.getPublicflag()==2||MyApp.instant.getPublicflag()==16)){
						MyApp.instant.getCurrentorderid();
						// Set before the state request is started, so it is already true when the
						// reply arrives.
						MyApp.instant.setFlag(true);			
						getOrderState myorderState=new getOrderState(MyApp.instant.getContext());
						SyncServerSendRecvJson myorderstateTask=new SyncServerSendRecvJson(HttpState.getMyOrderState, myorderState, 10);
						Map<String, String> myparams=new HashMap<String, String>();
						if(!MyApp.instant.getOrderidString().equals("")){
							myparams.put("oid", MyApp.instant.getOrderidString());
						}else{
							myparams.put("oid", MyApp.instant.getCurrentorderid());
						}
						myorderstateTask.execute(myparams);
					}

				}catch (Exception e) {
					//不是可解析的消息时直接播报原文
					System.out.println(""+MyApp.instant.getvoidState().equals("1")+"||||||||||||||||||||||||||||");
					// Errors while speaking are swallowed, so a bad payload never escapes
					// onReceive.
					try {
						// A payload that did not parse leaves pushMessage null; its text is spoken as is.
						if(!MyApp.instant.getvoidState().equals("1")&(pushMessage==null||pushMessage.isSpeak())){
							System.out.println(""+!MyApp.instant.getvoidState().equals("1")+"::::::::::::::::::::::::::::::::::");
							MyApp.instant.callclick(payData, MyApp.instant.getContext());
						}
					} catch (Exception e2) {
					}

				}
				Log.d("GexinSdkDemo", "Got Payload:" + payData);
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			System.out.println(cid+"mmmmmmmmmmmmmmmmmmmm客户端id");
			MyApp.instant.setMyclientID(cid);//保存到全局变量中
			// Example: stored id "abc", received "abc" → no request; received "xyz" → uploads uid
			// and "xyz".
			if(!MyApp.instant.getstoreClientId().equals(cid)){//与已保存的clientid不同时才上传服务器
				saveClientId saveid=new saveClientId();
				SyncServerSendRecvJson syncsendid=new SyncServerSendRecvJson(HttpState.saveClientId, saveid, 3);
				Map<String, String> params=new HashMap<String, String>();
				params.put("uid", MyApp.instant.getUserid());
				params.put("clientIdA", cid);
				syncsendid.execute(params);
			}
			
			Log.d("GexinSdkDemo", "Got cid:" + cid);
			
			break;
		case 10004:
			// This action and 10006 change no state; their extras are only logged.
			String cell = bundle.getString("cell");
			Log.d("GexinSdkDemo", "BIND_CELL_STATUS:" + cell);
			break;
		case 10006:
			String appid = bundle.getString("appid");
			String taskid = bundle.getString("taskid");
			String actionid = bundle.getString("actionid");
			String result = bundle.getString("result");
			long timestamp = bundle.getLong("timestamp");

			Log.d("GexinSdkDemo", "appid:" + appid);
			Log.d("GexinSdkDemo", "taskid:" + taskid);
			Log.d("GexinSdkDemo", "actionid:" + actionid);
			Log.d("GexinSdkDemo", "result:" + result);
			Log.d("GexinSdkDemo", "timestamp:" + timestamp);
			System.out.println(result+"\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\");
			break;

		default:
			break;
		}
	}
	//clientid上传服务器的回调
	class saveClientId implements HanderAction{

		@Override
		public void onError(int type) {

		}

		@Override
		public void onMessage(Object message) {
			// A successful reply is only logged; a failed one does nothing and nothing retries.
			ServerSendCommand myorder=(ServerSendCommand) message;
			if(myorder.isIsrequest()){
				System.out.println("用户的clientid上传成功HHHHHHHHHHHHHHHHHHHHHHHHH");
				
			}
		}
		@Override
		public void onStart() {

		}
		@Override
		public void onEnd() {

		}
		
		
	}
	
	//查询订单状态的回调，根据状态跳转到主界面
	class getOrderState implements HanderAction{

		/**
		 * Used for the toasts and as the base context of the MainActivity intents.
		 */
		Context context;
		public getOrderState(Context cont){
			 context=cont;
		 }
		
		@Override
		public void onError(int type) {

		}

		@Override
		public void onMessage(Object message) {
			ServerSendCommandOrder myorder=(ServerSendCommandOrder) message;
			// A null reply is treated as a network failure and only shows a toast.
			if(myorder==null)
			{
				Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if(myorder.isIsrequest()){
					Type viewORderState = new TypeToken<Order>() {}.getType();
					Order currentoredr=MyApp.gsontools.getGson().fromJson(myorder.getValue(), viewORderState);
					//广播
						Intent in = new Intent("cmt.broadcast");
						MyApp.instant.getContext().sendBroadcast(in);
				
						// Every state branch below is inside this check, so a reply of any other
						// type only sends the broadcast.
						if(myorder.getType()==0||myorder.getType()==1){
							// Example, goType 0: go time 10:30 against now 10:00 → flag 6 with the
							// go time; no later than now → 3. goType 1 or 2: future → 4 with the
							// go time; strictly past → 3 with "type" 1; exactly equal → flag stays
							// 0. Any other goType also leaves 0.
							if(currentoredr.getStateF()==0){
								long nowtime=currentoredr.getNowTime().getTime();
								long gototime=currentoredr.getGoTime().getTime();
								int flag=0;
								Bundle bl=new Bundle();
								if(currentoredr.getGoType()==0){//立即出发的订单	
									System.out.println(nowtime+"--------------"+gototime);
									if((gototime-nowtime)>0){
										flag=6;
										// Formats with the device's default locale and time zone;
										// the same string goes into the bundle and MyApp.
										SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										System.out.println("订单的出发日期为：+++++++++++++++"+s.format(currentoredr.getGoTime()));
										bl.putString("gotime", s.format(currentoredr.getGoTime())); 
										MyApp.instant.setGotimeString(s.format(currentoredr.getGoTime()));
									}else if((gototime-nowtime)<=0){
										flag=3;
									}
								}else if(currentoredr.getGoType()==1||currentoredr.getGoType()==2){
									if((gototime-nowtime)>0){
										SimpleDateFormat s=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										bl.putString("gotime", s.format(currentoredr.getGoTime())); 
										MyApp.instant.setGotimeString(s.format(currentoredr.getGoTime()));
										flag=4;
									}else if((gototime-nowtime)<0){
										flag=3;
										bl.putInt("type", 1);
									}
								}
								System.out.println(flag+"=22222222222222222222222222222222222222");
								bl.putInt("flag", flag);
								// The order id is kept both globally and in the extras, so
								// MainActivity can read it either way.
								MyApp.instant.setOrderidString(currentoredr.getObjid());
								bl.putString("orderid", currentoredr.getObjid());//将订单的id也放进去
								Intent mylogin=new Intent(context,MainActivity.class);
								// Starting an activity from a context that is not an Activity
								// requires FLAG_ACTIVITY_NEW_TASK; every intent in this callback
								// sets it.
								mylogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mylogin.putExtras(bl);
								// This toast is shown for every state-0 reply, whichever flag was
								// chosen.
								Toast.makeText(context, "对方不同意此次拼车", Toast.LENGTH_LONG).show();
								context.startActivity(mylogin);
								
							}

						// State 1 opens flag 5 and also passes whether the order is paid in cash.
						if(currentoredr.getStateF()==1){
							Bundle bl=new Bundle();
							bl.putInt("flag", 5);
							
							MyApp.instant.setOrderidString(currentoredr.getObjid());
							bl.putString("orderid", currentoredr.getObjid());//将订单的id也放进去	
							bl.putBoolean("paycash", currentoredr.isPayCash());
							Intent mylogin=new Intent(context,MainActivity.class);
							mylogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mylogin.putExtras(bl);
							context.startActivity(mylogin);
						}
						else if(currentoredr.getStateF()==2){
							System.out.println(currentoredr.getStateF()+"ppppppppppppppppppppppppppppppppppppppppp");
							Bundle bl=new Bundle();
							bl.putInt("flag", 7);

							MyApp.instant.setOrderidString(currentoredr.getObjid());
							bl.putString("orderid", currentoredr.getObjid());//将订单的id也放进去
							System.out.println((context+"||||||||||||||||||||||||||||||||||||||||||||||"));
							Intent mylogin=new Intent(context,MainActivity.class);
							mylogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mylogin.putExtras(bl);
							context.startActivity(mylogin);
						}
						else if(currentoredr.getStateF()==3){
							//判断是否是现金支付还是代付的
							if(currentoredr.isPayCash()){
								Bundle bl=new Bundle();
								MyApp.instant.setOrderidString(currentoredr.getObjid());
								bl.putString("orderid", currentoredr.getObjid());//将订单的id也放进去

								if(currentoredr.getPayType()==1){
									bl.putInt("flag", 16);
								}
								else{
									bl.putInt("flag", 8);
								}
								
								Intent intent=new Intent(context,MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtras(bl);
								context.startActivity(intent);
							}
							else{//代付等待付款
								Bundle bl=new Bundle();
								MyApp.instant.setOrderidString(currentoredr.getObjid());
								bl.putString("orderid", currentoredr.getObjid());//将订单的id也放进去
								bl.putInt("flag", 9);
								Intent intent=new Intent(context,MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtras(bl);
								context.startActivity(intent);
							}
						}
						else if(currentoredr.getStateF()==99){
							Bundle b=new Bundle();
							String refusestring="对方不同意此次拼车";
							b.putInt("flag", 0);// 首页
							Intent home=new Intent(context, MainActivity.class);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							home.putExtras(b);
							Toast.makeText(context, refusestring, Toast.LENGTH_LONG).show();
							context.startActivity(home);
						}
					}
				}
			}

		}


		@Override
		public void onStart() {

		}


		@Override
		public void onEnd() {

		}
		
	}
}
