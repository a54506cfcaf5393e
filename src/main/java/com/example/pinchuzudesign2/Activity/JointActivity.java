/*
 * Shows an order on a map with a countdown and keeps its state in step with the server. onStart
 * reads a mode and an order id from the launching intent. In modes 4 and 6 it calls orderDetail,
 * whose reply handler fills the views, marks start and end, asks for a driving route and may start
 * matchThread; that thread ticks handler once a second to count spaceTime down, and at zero a
 * find-fellow-traveler request goes out. A Timer started in onStart later launches a loop that
 * polls the order state every 10 s until onPause stops it. The shared MyApp flag gates the worker
 * loops: they run only while it is false, and onStop, onDestroy and the zero check set it true.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.httpmessage.CancleOrder;
import com.example.pinchuzudesign2.httpmessage.OrderState;
import com.example.pinchuzudesign2.httpmessage.findfellowfriends;
import com.example.pinchuzudesign2.httpmessage.getOrderDetail;
import com.example.pinchuzudesign2.publicFile.Meet;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.MyItemizedOverlay;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.DateZhuanHuan;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class JointActivity extends Activity implements View.OnClickListener {

	//业务逻辑
	int  state = 0;
	/**
	 * When true, the find-fellow-traveler request sent from onStart also carries action=JT.
	 */
	boolean jietou;
	/**
	 * paycash and goType are overwritten from the fetched Order and passed to findfellowfriends.
	 */
	boolean paycash;
	String orderid = "";
	/**
	 * Go time used as the countdown target in mode 4: the intent's "gotime" extra if non-empty,
	 * else MyApp's stored value.
	 */
	String updategotime = "";
	/**
	 * Milliseconds left on the countdown; each message 3 subtracts 1000.
	 */
	long spaceTime;
	int goType = 3;   //默认为第三种订单		
	List<Meet> meets;

	/**
	 * Written on the main thread in onPause and read by the poller on its HandlerThread, so
	 * volatile makes the stop visible to that loop.
	 */
	private volatile boolean mRunning = false;
	Handler mHandler;
	/**
	 * Decremented on the Timer's thread once a second; the poller starts only on the tick that
	 * makes it exactly 0.
	 */
	int pollCountdown = 10;

	///页面显示
	LinearLayout liner01;
	LinearLayout liner02;
	LinearLayout singleorder;
	ImageView headImage;
	Order order;
	TextView headView;

	TextView orderIdView;

	TextView phoneNum;
	TextView offAddrView;
	TextView moneyView;
	TextView startAddEndAddr;
	TextView chufaTime;
	TextView countdown;
	TextView goTimeview;
	TextView goaddreView;
	TextView driverNameView;
	TextView taxiNumView;

	TextView taxiPhoneNum;
	Thread thread;
	Thread matchthread;

	MyItemizedOverlay overlay;
	OverlayItem item;
	String currentTime;
	String gotime;
	List<double[]> pos;
	GeoPoint geoPoint1;
	RouteOverlay routeOverlay;

	MapView mapView;
	MKSearch mMKSearch = null;
	Button nextStep;
	Button calcleButton;
	Button backButton;
	Button connection;
	Timer timer;

	TextView popTextView;

	public View popview ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		// The map manager is shared through MyApp and built once; later screens reuse it, and
		// orderDetail's search is initialized with it.
		if(MyApp.instant.mBMapMan==null){
			MyApp.instant.mBMapMan=new BMapManager(this);
			MyApp.instant.mBMapMan.init(MyApp.mStrKey, new MyApp.MyGeneralListener());
		}
		setContentView(R.layout.activity_joint);
		findView();
		MyApp.instant.setContext(this);
		System.out.println("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");

		// Needs mapView, so it must run after findView.
		initPopView();
	}
	public void findView(){
		headView = (TextView) findViewById(R.id.headtext);
		backButton = (Button) findViewById(R.id.head_left01);
		nextStep = (Button) findViewById(R.id.hander_right01);
		backButton.setVisibility(View.GONE);
		nextStep.setVisibility(View.GONE);
		headView.setBackgroundResource(R.drawable.jietoutopimage);
		///////////////////////////////

		mapView = (MapView) findViewById(R.id.bmapView);
		liner01 = (LinearLayout) findViewById(R.id.liner01);
		liner02 = (LinearLayout) findViewById(R.id.liner02);
		phoneNum = (TextView) findViewById(R.id.phoneNum);   //下单人电话
		offAddrView = (TextView) findViewById(R.id.offaddress);    //下单人地址
		moneyView = (TextView) findViewById(R.id.money);        //到的钱
		singleorder = (LinearLayout) findViewById(R.id.singletop);
		headImage = (ImageView) findViewById(R.id.head);        //头像
		startAddEndAddr = (TextView) findViewById(R.id.StartAddendAddr);   //起点

		chufaTime = (TextView) findViewById(R.id.zygotime);       //出发时间
		countdown = (TextView) findViewById(R.id.countdown);      //时间差
		calcleButton = (Button) findViewById(R.id.cancleorder);        //取消订单按钮
		calcleButton.setOnClickListener(this);//取消订单
		orderIdView = (TextView) findViewById(R.id.orderid);       //订单号
		goTimeview = (TextView) findViewById(R.id.gotime);        //出发时间
		goaddreView = (TextView) findViewById(R.id.goaddre);       //出发地址

		driverNameView = (TextView) findViewById(R.id.taxiName);      //出租车司机
		taxiNumView = (TextView) findViewById(R.id.chepaiNum);        //出租车车牌号
		taxiPhoneNum = (TextView) findViewById(R.id.taxiPhoneNum);     //出租车电话
		taxiPhoneNum.setOnClickListener(this);	
		mapView.setBuiltInZoomControls(true);  
		// Starting zoom level; the route callback sets 13 again after fitting the route.
		mapView.getController().setZoom(13);
		mapView.refresh();

	}
	@Override 
	protected void onStart() {
		super.onStart();
		// Clears markers from an earlier start so the fetch below does not stack duplicates.
		if(mapView.getOverlays()!=null){
			mapView.getOverlays().clear();
			mapView.refresh();
		}
		mapView.onResume();
		// Exceptions here are swallowed, so missing extras leave state and orderid at their
		// earlier values.
		try {
			Intent intent  = getIntent();
			state = intent.getExtras().getInt("flag");   //得到活到类型
			orderid = intent.getExtras().getString("orderid");   //订单Id
			if(state==4||state==6){
				calcleButton.setVisibility(View.VISIBLE);

				// Assumes the intent has a "gotime" extra; if it is absent the exception is
				// swallowed by the catch below and updategotime keeps its earlier value.
				if(!(intent.getExtras().getString("gotime")).equals("")){    //如果拼租订单的时候取消匹配的时候出发时间一直自动更新
					updategotime  = intent.getExtras().getString("gotime");
				}else
				{
					updategotime = MyApp.instant.getGotimeString();
				}
			}
			if(state==2){
				jietou = intent.getExtras().getBoolean("jietou");  //是否是接头		
			}
		} catch (Exception e1) {

		}
		////////////////////////////////////////////////

		if(!countdown.getText().toString().equals("")){

			// Reads the countdown text as hours时minutes分seconds秒: "0时0分0秒" splits on 分 into "0时0"
			// and "0秒", so flag is true and the seconds are 0. "0时1分5秒" gives flag false.
			boolean flag = countdown.getText().toString().split("分")[0].equals("0时0");
			// The single & evaluates both sides, so malformed text throws from parseInt here even
			// when flag is false; <= 0 also accepts a negative seconds field.
			if(Integer.parseInt(countdown.getText().toString().split("分")[1].split("秒")[0])<=0 & flag ){
				// Setting the flag true ends any matchThread loop before the request goes out.
				MyApp.instant.setFlag(true);
				findfellowfriends findfellowfriends = new findfellowfriends(JointActivity.this, orderid, paycash, goType);
				// This local state is an HttpState and hides the int field for the rest of the
				// block.
				HttpState state  = HttpState.findFellowTraveler;
				SyncServerSendRecvJson  send = new SyncServerSendRecvJson(state, findfellowfriends, 10);
				Map<String, String> map = new HashMap<String, String>();
				// MyApp's stored order id wins over the intent's when it is non-empty; the same
				// rule is used for the poll and for the request in handler.
				if(!MyApp.instant.getOrderidString().equals("")){
					map.put("oid", MyApp.instant.getOrderidString());
				}else
				{
					map.put("oid",orderid);
				}
				if(jietou){
					map.put("action", "JT");
				}
				send.execute(map);
			}

		}
		if(state==4||state==6){                           //拼租的订单
			// Records this screen and order in MyApp before the fetch, so the reply handler's
			// context check matches this screen.
			MyApp.instant.setPublicflag(2);
			MyApp.instant.setCurrentorderid(orderid);
			MyApp.instant.setContext(this);
			orderDetail();        //调用初始页面
		}

		// Ticks every second after a 1 s delay. Polling starts once, when pollCountdown reaches
		// exactly 0 while this screen is MyApp's current context. With pollCountdown at 10 that is
		// about 10 s after the first start, or about 3 s after a pause. Later ticks push
		// pollCountdown below 0, so no second poller is started.
		timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				pollCountdown = pollCountdown - 1;
				if(pollCountdown==0 && MyApp.instant.getContext().equals(JointActivity.this) ){      //判断应用程序的激活fragment
					HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
					handlerThread.start();
					mHandler = new Handler(handlerThread.getLooper());
					mRunning = true;
					mHandler.post(mBackgroundRunnable);
				}

			}

		}, 1000, 1000);

	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancleorder:
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示");
			dialog.setMessage("您确认取消订单吗？");
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// With no break, this case falls through to default, which only breaks.
					CancleOrder cOrder  = new CancleOrder(JointActivity.this);
					HttpState state = HttpState.cancelMyOrder;
					SyncServerSendRecvJson  send = new SyncServerSendRecvJson(state, cOrder, 6);
					Map<String, String> map = new HashMap<String, String>();
					// Unlike the other requests, cancel prefers this screen's orderid and uses
					// MyApp's only when it is null or empty.
					if(orderid!=null && !(orderid.equals("")))
						map.put("oid",orderid);
					else   
						map.put("oid", MyApp.instant.getOrderidString());

					send.execute(map);
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dialog.show();


		default:
			break;
		}
	}
	public void orderDetail(){

		// Runs when the order detail reply arrives; the body of the message's "value" string is
		// parsed as an Order.
		getOrderDetail getOrderDetail = new getOrderDetail(this, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				String val = data.getString("value");
				Type type = new TypeToken<Order>(){}.getType();
				order  = MyApp.gsontools.getGson().fromJson(val, type);
				startAddEndAddr.setText(order.getQiDianName()+"-"+order.getzDianName());  
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Both times are kept as "yyyy-MM-dd HH:mm:ss" strings, which drops milliseconds.
				currentTime = sdf.format(order.getNowTime());
				gotime = sdf.format(order.getGoTime());
				chufaTime.setText(sdf.format(order.getGoTime()));
				paycash = order.isPayCash();
				goType = order.getGoType(); 
				SimpleDateFormat sdf01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				// Map work is done only if this screen is still MyApp's current context, so a
				// reply that lands after leaving draws nothing.
				if( MyApp.instant.getContext().equals(JointActivity.this)){
					MKPlanNode n1 = new MKPlanNode();
					// Coordinate arrays are read as [longitude, latitude] and scaled to millionths
					// of a degree: [116.4, 39.9] becomes GeoPoint(39900000, 116400000).
					n1.pt = new GeoPoint((int)(order.getQiDianXY()[1]*1E6),(int)(order.getQiDianXY()[0]*1E6));
					MKPlanNode n2 = new MKPlanNode();
					n2.pt = new GeoPoint((int)(order.getzDianXY()[1]*1E6),(int)(order.getzDianXY()[0]*1E6));
					OverlayItem item1 = new OverlayItem(n1.pt, "我的起点", "我的起点");
					OverlayItem item2 = new OverlayItem(n2.pt, "我的终点", "我的终点");
					// popview from initPopView is passed to the marker overlay, so initPopView
					// must have run first.
					overlay = new MyItemizedOverlay(JointActivity.this, null, mapView, popview,0);

					overlay.addItem(item1);
					overlay.addItem(item2);
					try{
						mapView.getOverlays().add(overlay);
						mapView.refresh();
					}catch(Exception e){

					}
					// mMKSearch is created at the end of orderDetail, after the request is sent;
					// it must exist before this handler runs.
					mMKSearch.setDrivingPolicy(0);
					mMKSearch.drivingSearch("北京", n1, "北京", n2);
				}
				// In mode 6 the countdown is always five minutes; the flag being true means no
				// matchThread is counting yet.
				if(state == 6 && MyApp.instant.getFlag()){    //匹配倒计时为五分钟

					spaceTime = 5 * 60 * 1000;    //5分钟
					if(spaceTime<0){

						Bundle extras = new Bundle();
						extras.putInt("flag", 3);              //传给MainActivity的参数
						extras.putString("orderid", order.getObjid());
						extras.putInt("type", 0);
						Intent intent2 = new Intent("cmt.broadcast");		
						sendBroadcast(intent2);

						Intent intent1 = new Intent(JointActivity.this,MainActivity.class);
						intent1.putExtras(extras);
						startActivity(intent1);
						JointActivity.this.finish();

					}
					// The flag is set false before start because matchThread loops only while it
					// is false; in the reverse order the loop could exit at once.
					matchthread = new Thread(new matchThread());
					MyApp.instant.setFlag(false);
					matchthread.start();

				}

				if(state == 4){     //拼租订单二号的订单的时候怎么进行操作
					SimpleDateFormat sy = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					DateZhuanHuan dateZhuanHuan = new DateZhuanHuan(0);
					if(MyApp.instant.getFlag()){
						try {
							// Both times are parsed from the same format, so the gap is whole
							// seconds. Go time 10:30:00 and server time 10:25:00 give 300000 ms, a
							// 5-minute countdown.
							spaceTime = sdf01.parse(updategotime).getTime() - sdf01.parse(sdf01.format(order.getNowTime())).getTime();
							// A passed go time sends a broadcast and opens MainActivity with flag
							// 3, the order id and type 1, then finishes this screen.
							if(spaceTime<0){      //出发时间已过

								Bundle extras = new Bundle();
								extras.putInt("flag", 3);              //传给MainActivity的参数
								extras.putString("orderid", order.getObjid());
								extras.putInt("type", 1);
								Intent intent2 = new Intent("cmt.broadcast");		
								sendBroadcast(intent2);

								Intent intent1 = new Intent(JointActivity.this,MainActivity.class);
								intent1.putExtras(extras);
								startActivity(intent1);
								JointActivity.this.finish();

							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
						matchthread = new Thread(new matchThread());
						MyApp.instant.setFlag(false);
						matchthread.start();
					}
				}	
				//////////////////////////////////////////////////成功调用之后的显示
				singleorder.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.VISIBLE);
				liner02.setVisibility(View.GONE);
			}

		});
		// The detail request uses the key "orderid"; the other requests here use "oid".
		SyncServerSendRecvJson  send = new SyncServerSendRecvJson(HttpState.getOrderDetail, getOrderDetail, 6);
		Map<String, String> map = new HashMap<String, String>();
		if(!MyApp.instant.getOrderidString().equals("")){
			map.put("orderid", MyApp.instant.getOrderidString());
		}else{
			map.put("orderid", orderid);
		}
		send.execute(map);
		mMKSearch = new MKSearch();
		mMKSearch.init(MyApp.instant.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult result, int arg1) {
				if(result!=null){
					routeOverlay = new RouteOverlay(JointActivity.this, mapView);
					// Only the first route of the first plan is drawn.
					routeOverlay.setData(result.getPlan(0).getRoute(0));
					try {

						// Clearing also removes the start and end markers added in handleMessage; overlay adds them back.
						mapView.getOverlays().clear();
						mapView.getOverlays().add(routeOverlay);
						mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),routeOverlay.getLonSpanE6());
						mapView.getOverlays().add(overlay);
						mapView.getController().setCenter(result.getStart().pt);
						mapView.getController().setZoom(13);
						mapView.refresh();
					} catch (Exception e) {

					}

				}
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The search exists only in modes 4 and 6, where orderDetail creates it.
		if(mMKSearch!=null){
			mMKSearch.destory();
		}

		// Nulling the reference does not stop the thread; setting MyApp's flag true below is what
		// ends its loop.
		if(matchthread!=null){
			matchthread = null;
		}
		MyApp.instant.setFlag(true);
		mapView.getOverlays().clear();
		if(mapView!=null){
			mapView.destroy();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		// If another screen has become MyApp's context, the flag is set true to end the countdown
		// loops; otherwise they keep running while stopped.
		if(!MyApp.instant.getContext().equals(this)){
			MyApp.instant.setFlag(true);
		}
		if(mapView.getOverlays()!=null){
			mapView.getOverlays().clear();
			mapView.refresh();
		}
	}
	/**
	 * Runs on the main thread, so worker threads update the countdown only through messages here.
	 * Only what 3 has a case; what 1 and 2 are ignored.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch(msg.what)
			{
			case 3: 
				// matchThread posts one message per second, so 1000 ms are taken off per tick.
				spaceTime = spaceTime - 1000;
				DateZhuanHuan dateZhuanHuan = new DateZhuanHuan(spaceTime);
				countdown.setText(dateZhuanHuan.DateZhuanHuan());
				System.out.println(countdown.getText().toString().equals("0时0分0秒"));
				System.out.println(Integer.parseInt(countdown.getText().toString().split("分")[1].split("秒")[0])); 
				boolean flag =  countdown.getText().toString().split("分")[0].equals("0时0");
				// Same zero test as in onStart; on a match the flag goes true, which ends
				// matchThread, and the map is cleared before the request. This request sends no JT
				// action.
				if(Integer.parseInt(countdown.getText().toString().split("分")[1].split("秒")[0])<=0 & flag ){
					MyApp.instant.setFlag(true);
					if(mapView!=null){
						mapView.getOverlays().clear();
						mapView.refresh();
					}
					findfellowfriends findfellowfriends = new findfellowfriends(JointActivity.this, orderid, paycash, goType);
					HttpState state  = HttpState.findFellowTraveler;
					SyncServerSendRecvJson  send = new SyncServerSendRecvJson(state, findfellowfriends, 10);
					Map<String, String> map = new HashMap<String, String>();
					if(!MyApp.instant.getOrderidString().equals("")){
						map.put("oid", MyApp.instant.getOrderidString());
					}else
					{
						map.put("oid",orderid);
					}
					send.execute(map);
				}

			}
		}
	};
	Runnable mBackgroundRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass polls the order state and then sleeps 10 s. onPause clears mRunning and
			// interrupts the sleep, so the loop exits at once and cannot outlive a quick restart.
			// removeCallbacks does not stop a pass that is already running.
			while (mRunning) {
				//每10s轮询一次服务端获取订单状态
				OrderState orderState = new OrderState(JointActivity.this, 0);
				// Each pass builds a new request object; the oid choice matches onStart and
				// handler.
				SyncServerSendRecvJson  send = new SyncServerSendRecvJson(HttpState.getMyOrderState, orderState, 10);
				Map<String, String> map = new HashMap<String, String>();
				if(!MyApp.instant.getOrderidString().equals("")){
					map.put("oid", MyApp.instant.getOrderidString());
				}else
				{
					map.put("oid",orderid);
				}
				send.execute(map);
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Posts message 1 every five minutes while MyApp's flag is false; handler has no case for 1.
	 */
	public class TimeThread implements Runnable{
		public void run(){

			System.out.println(MyApp.instant.getFlag());
			while(!MyApp.instant.getFlag()){
				Message msg = new Message();  
				msg.what = 1;  
				handler.sendMessage(msg); 
				try {
					Thread.sleep(1000*60*5);
				} catch (InterruptedException e) {
					 Thread.currentThread().interrupt();
				}  

			}
		}
	}
	/**
	 * The countdown's clock: posts message 3 once a second until MyApp's flag turns true, which
	 * handler does when the count reaches zero.
	 */
	public class matchThread implements Runnable{
		public void run(){

			System.out.println(MyApp.instant.getFlag());
			while(!MyApp.instant.getFlag()){
				Message msg = new Message();  
				msg.what = 3;  
				handler.sendMessage(msg); 
				try {
					Thread.sleep(1000*1);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}  
			}
		}
	}
	/**
	 * Posts message 2 every five minutes while MyApp's flag is false; handler has no case for 2.
	 */
	public class driverPosition implements Runnable{
		public void run(){

			System.out.println(MyApp.instant.getFlag());
			while(!MyApp.instant.getFlag()){
				Message msg = new Message();  
				msg.what = 2;  
				handler.sendMessage(msg); 
				try {
					Thread.sleep(1000*60*5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A cancelled Timer cannot be rescheduled, which is why onStart builds a new one each
			// time.
			timer.cancel();
		} catch (Exception e) {

		}
		// Set to 3 so the next start's timer launches the poller after about 3 s.
		pollCountdown = 3;
		mRunning = false;
		// mHandler is null if the poller never started before this pause; the catch absorbs that
		// case.
		try {
			mHandler.removeCallbacks(mBackgroundRunnable);
			// Quitting the looper ends the HandlerThread, and interrupt wakes the poller from its
			// 10 s sleep.
			mHandler.getLooper().quit();
			mHandler.getLooper().getThread().interrupt();
		} catch (Exception e) {

		}
		// Hands this map view to MyApp before its overlays are cleared.
		MyApp.instant.setMapView(mapView);
		if(routeOverlay!=null){
			mapView.getOverlays().remove(routeOverlay);
			mapView.refresh();
		}
		mapView.getOverlays().clear();
		mapView.refresh();
	}

	private void initPopView() {

		// Runs only once per popview; the popup is added to mapView at bottom centre with no map
		// position.
		if (popview == null) {
			// 获取PopupOverlay布局和view
			popview = getLayoutInflater().inflate(R.layout.popup, null);
			mapView.addView(popview, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,null, 
					MapView.LayoutParams.BOTTOM_CENTER));
			popview.setVisibility(View.VISIBLE);
		}

		// popTextView is looked up from popview on every call.
		popTextView = (TextView) popview.findViewById(R.id.PoiName);

	}
}
