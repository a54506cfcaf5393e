/*
 * Shows a ride-share match between this user's order and a partner order, either as text panels or
 * as a driving route on a Baidu MapView, and drives the follow-up steps. The intent's "flag" picks
 * the screen mode in onStart. onStart sets MyApp's publicflag, requests both orders from the
 * server, and in the reply handler fills the views, starts a driving search whose listener draws
 * the route, and may start background loops. Those loops (position upload, own-marker redraw,
 * order-state polling, elapsed-time clock) run on their own threads. They stop through shared
 * flags in MyApp or through mRunning, which routeshow, onClick, onStop and onDestroy set. Replies
 * to the position uploads go to porderDetail, which keeps the route view or swaps it for partner
 * markers depending on the time to departure and the partner's state.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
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
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.httpmessage.DisagreePinche;
import com.example.pinchuzudesign2.httpmessage.EndDaBiao;
import com.example.pinchuzudesign2.httpmessage.GetPorderDetail;
import com.example.pinchuzudesign2.httpmessage.OrderState;
import com.example.pinchuzudesign2.httpmessage.PushMessage;
import com.example.pinchuzudesign2.publicFile.Meet;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.service.ServiceDemo;
import com.example.pinchuzudesign2.tools.BMapUtil;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.MyItemizedOverlay;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.DateZhuanHuan;
import com.example.pinchuzudesign2.widge.MMAlert;
import com.example.pinchuzudesign2.widge.ViewId;
import com.example.pinchuzudesign2.widge.connectKF;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Click handling for every button and tab is routed through the single onClick switch below, keyed
 * on the view id.
 */
public class RoutePlanActivity extends PublicMessageActivity implements View.OnClickListener {

	/**
	 * Waypoints for the driving search: the start of the routed order, but only when dis is at
	 * least 0.5, followed by its end. The list is rebuilt before each search.
	 */
	List<MKWpNode> mList = null;
	/**
	 * Order id from the intent extras. onStart and the state polling use it only when MyApp's
	 * stored id is empty. The jietou loop does the opposite and uses MyApp's id only when this one
	 * is empty.
	 */
	String orderid = "";
	TextView percentView, Pphone, pstartAddrView, pinyouview;
	Button back, nextStep, connectHisButton;

	RadioButton ditu, list;

	@ViewId(id = R.id.Aaddress)
	TextView Aaddress;

	@ViewId(id = R.id.Baddress)
	TextView Baddress;

	@ViewId(id = R.id.Roundtip)
	TextView Roundtip;

	GeoPoint geoPoint1;

	@ViewId(id = R.id.group1)
	RadioGroup online_cash_group;

	RadioGroup group;
	/**
	 * order is this user's order and order1 the partner's, both parsed from the GetPorderDetail
	 * reply in onStart. routeshow and several click cases dereference them directly, so they
	 * expect that reply to have arrived.
	 */
	Order order, order1;
	TextView gotime, runTime, succsegotime;

	TextView realMoney, perdictmoney, diatance;

	TextView endDaBiaoBtn;

	LinearLayout radiobtnlayout, plane, plane1, plane2, plane3, plane4,
			plane5;

	@ViewId(id = R.id.choosepayway)
	LinearLayout choosepayway;

	@ViewId(id = R.id.online)
	RadioButton online;

	@ViewId(id = R.id.cashpayment)
	RadioButton cashpayment;
	
	@ViewId(id = R.id.ridetype)
	ImageView ridetype;

	@ViewId(id = R.id.routeremind)
	LinearLayout routeremind;

	@ViewId(id = R.id.routeimageshow)
	LinearLayout routeimageshow;

	ImageView image1, image2, image3, image4, image5, image6, hisImage,
			friendHead, myHeadImage, frameView;
	private AnimationDrawable jumpAnimation;
	TextView headView;
	MapView mapView;

	public View popview;
	TextView popTextView;
	PopupOverlay pop;

	/**
	 * Created in onStart right after the order request is sent. Its listener handles the result of
	 * every drivingSearch made in this class.
	 */
	MKSearch mMKSearch;
	RouteOverlay routeOverlay;
	/**
	 * Hold the start and end of whichever order is routed through: order1 for a cash order, order
	 * otherwise. The result listener reuses their points as marker positions, so both are set
	 * before each drivingSearch.
	 */
	MKWpNode tujing1, tujing2;
	MyItemizedOverlay overlay;
	OverlayItem item;
	/**
	 * Filled from the device clock in findView. Case 2 of handler refreshes them on each tick.
	 */
	int mYear, mMonth, mDay, hour, minute, second;
	int width, height;

	String goTimeString, nowtimeString;


	String SysdayAddTime, startDaBiaoTime;

	/**
	 * thread runs TimeThread. onStart starts a new one only when none is alive.
	 */
	Thread thread, jietouThread;
	/**
	 * mHandler runs myposition, mHandler2 runs jietou and mHandler3 runs mBackgroundRunnable, each
	 * on a HandlerThread of its own.
	 */
	Handler mHandler, mHandler2, mHandler3;
	Timer timer;

	/**
	 * Meet records from the latest porderDetail reply. Entries whose phone equals the logged-in
	 * phone are skipped when partner markers are placed.
	 */
	List<Meet> meetsPerson;
	/**
	 * pinyouoverlay holds the partner marker and myoverlay the own-position marker. Both are
	 * created on first use and removed from the map in onDestroy.
	 */
	MyItemizedOverlay pinyouoverlay = null, myoverlay = null;

	int listMode = 0;


	String orderTid;
	/**
	 * Screen mode from the intent. Mode 5 maps to publicflag 15, 7 to 16, 8, 9 and 16 to 17, and
	 * 10 and 15 to 18. It stays 0 if the extras are missing.
	 */
	int flag = 0;

	int lastStep = 0;

	/**
	 * When this is 1, myposition puts the own layer back on top without replacing its item, then
	 * resets the value to 0.
	 */
	int overlayRefreshFlag = 0;

	int pendingStep = 0;

	/**
	 * Bound to the main looper and fed once a second by TimeThread. Case 2 shows the time elapsed
	 * since the start time saved under "currenttime" in the "spaceoftime" preferences.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Calendar c;
			switch (msg.what) {
			case 2:


				c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);
				second = c.get(Calendar.SECOND);
				// Calendar months are zero-based, hence the +1. Fields are not zero-padded, but
				// parsing with format3 still accepts single-digit numbers. This local shadows the
				// field of the same name.
				String SysdayAddTime = mYear + "-" + (mMonth + 1) + "-" + mDay + " "
						+ hour + ":" + minute + ":" + second;

				SharedPreferences spaceoftime = RoutePlanActivity.this
						.getSharedPreferences("spaceoftime", MODE_PRIVATE);
				// If no start time is saved, parsing fails below. The ParseException is caught and
				// runTime keeps its previous text.
				startDaBiaoTime = spaceoftime.getString("currenttime", "");


				SimpleDateFormat format3 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					long d;
					Date date = format3.parse(SysdayAddTime);
					long nowMillis = date.getTime();
					Date timeDate = format3.parse(startDaBiaoTime);
					long startMillis = timeDate.getTime();
					// Example: a start of 10:00:00 and a now of 10:03:05 give d = 185000 ms, which
					// DateZhuanHuan formats for runTime.
					d = nowMillis - startMillis;
					DateZhuanHuan dzh = new DateZhuanHuan(d);
					runTime.setText(dzh.DateZhuanHuan());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// Sends the own position to the server every 10 seconds until the flag is set
	Runnable jietou = new Runnable() {
		@Override
		public void run() {
			// Runs on its own HandlerThread until MyApp's flag becomes true. In this class that
			// happens in routeshow and onDestroy. removeCallbacks only drops a post that has not
			// started yet, so this flag is what actually ends the loop.
			while (!MyApp.instant.getFlag()) {
				// For a cash order, sending stops being useful once the partner order (order1) is
				// in state 6. For the other side, the check is on this user's own order.
				// Without a fix yet a pass sends nothing; the next pass tries again.
				if (order.isPayCash()) {
					if (order1.getStateF() != 6 && MyApp.instant.getMyLocation() != null) {
						DecimalFormat df = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
						// A fresh porderDetail is created per request, so each reply is handled by
						// its own object, whose order fields shadow the activity's.
						porderDetail detail = new porderDetail();
						SyncServerSendRecvJson syncpOrder = new SyncServerSendRecvJson(
								HttpState.getPOrder, detail, 10, 0);
						Map<String, String> poMap = new HashMap<String, String>();
						if (orderid.equals("")) {
							poMap.put("oid", MyApp.instant.getOrderidString());
						} else {
							poMap.put("oid", orderid);
						}
						// "#.##########" gives up to ten fraction digits with no grouping and a decimal
						// point in any language. For example, 116.404 is sent as "116.404" and 3.0 as "3".
						poMap.put("lat",
								df.format(MyApp.instant.getMyLocation().getLatitude()));
						poMap.put("lng",
								df.format(MyApp.instant.getMyLocation().getLongitude()));
						poMap.put("action", "JT");
						syncpOrder.execute(poMap);
					}
				} else if (order.getStateF() != 6 && MyApp.instant.getMyLocation() != null) {
					DecimalFormat df = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
					porderDetail detail = new porderDetail();
					SyncServerSendRecvJson syncpOrder = new SyncServerSendRecvJson(
							HttpState.getPOrder, detail, 10, 0);
					Map<String, String> poMap = new HashMap<String, String>();
					if (orderid.equals("")) {
						poMap.put("oid", MyApp.instant.getOrderidString());
					} else {
						poMap.put("oid", orderid);
					}
					poMap.put("lat",
							df.format(MyApp.instant.getMyLocation().getLatitude()));
					poMap.put("lng",
							df.format(MyApp.instant.getMyLocation().getLongitude()));
					poMap.put("action", "JT");
					syncpOrder.execute(poMap);
				}

				try {
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					// Restoring the interrupt status does not end the loop; only MyApp's flag
					// does.
					Thread.currentThread().interrupt();
				}
			}
		}
	};

	// Redraws the own position marker every 2 seconds until positioning is stopped
	Runnable myposition = new Runnable() {
		@Override
		public void run() {
			// Runs until MyApp's dingwei flag turns true; onClick, routeshow and onDestroy set it.
			// onStart clears the flag just before posting this runnable.
			while (!MyApp.instant.isDingweiflag()) {
				if (MyApp.instant.getMyLocation() != null) {
					// GeoPoint takes microdegrees, so a latitude of 39.9 becomes 39900000. The int
					// cast truncates toward zero.
					GeoPoint myPoint = new GeoPoint(
							(int) (MyApp.instant.getMyLocation().getLatitude() * 1e6),
							(int) (MyApp.instant.getMyLocation().getLongitude() * 1e6));
					OverlayItem myItem = new OverlayItem(myPoint, "我的位置", "我的位置");

					// The layers are changed on the UI thread, where the replies change them too.
					runOnUiThread(new Runnable() {
						public void run() {
							// The first pass builds the layer. Later passes clear its item, remove
							// and re-add the layer, then add the new position, so the layer keeps
							// a single own marker.
							if (myoverlay != null) {
								if (overlayRefreshFlag == 1) {
									mapView.getOverlays().remove(myoverlay);
									mapView.getOverlays().add(myoverlay);
									mapView.refresh();
									overlayRefreshFlag = 0;
								} else {
									myoverlay.removeAll();
									mapView.getOverlays().remove(myoverlay);
									mapView.refresh();
									try {
										mapView.getOverlays().add(myoverlay);
										myoverlay.addItem(myItem);
										mapView.refresh();
									} catch (Exception e) {
									}
								}
							} else {
								myoverlay = new MyItemizedOverlay(
										RoutePlanActivity.this,
										getResources().getDrawable(R.drawable.ico_my),
										mapView, popview, MyItemizedOverlay.SHOW_POPUP);
								myoverlay.removeAll();
								try {
									mapView.getOverlays().remove(myoverlay);
								} catch (Exception e) {
								}
								try {
									mapView.getOverlays().add(myoverlay);
									myoverlay.addItem(myItem);
									mapView.refresh();
								} catch (Exception e) {
								}
							}
						}
					});
				}

				try {
					// Every exception here is swallowed, including interrupts, so only the flag
					// stops the loop.
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Ticks left before getStateThread starts the state polling. It begins at 10, and onStop sets
	 * it to 3 for the next run.
	 */
	int countdown = 10;

	/**
	 * Written by onStop on the main thread and read by mBackgroundRunnable on mHandler3's thread,
	 * hence volatile.
	 */
	private volatile boolean mRunning = false;

	/**
	 * Creates the shared BMapManager only when none exists, and does so before the layout holding
	 * the MapView is inflated. onStart later passes the same manager to MKSearch.init.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	    if (MyApp.instant.mBMapMan == null) {
	        MyApp.instant.mBMapMan = new BMapManager(RoutePlanActivity.this);
	        MyApp.instant.mBMapMan.init(MyApp.mStrKey, new MyApp.MyGeneralListener());
	    }
		MyApp.instant.addActivity(RoutePlanActivity.this);
		setContentView(R.layout.activity_route_plan);
		

		// findView runs before initPopView, which adds the popup view to mapView.
		findView();

		initPopView();
		MyApp.instant.setContext(this);

		// width is used in onStart to size the four ratio bars.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		width = metric.widthPixels;
		height = metric.heightPixels;

	}

	public void findView() {
		mapView = (MapView) findViewById(R.id.bmapView);
		nextStep = (Button) findViewById(R.id.hander_right01);
		headView = (TextView) findViewById(R.id.headtext);

		nextStep.setBackgroundResource(R.drawable.disgressbtn_bg);

		back = (Button) findViewById(R.id.head_left01);
		back.setBackgroundResource(R.drawable.paymentbtn_bg);

		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		cashpayment.setOnClickListener(this);
		online.setOnClickListener(this);

		percentView = (TextView) findViewById(R.id.percent);
		pstartAddrView = (TextView) findViewById(R.id.pstartaddr);
		Pphone = (TextView) findViewById(R.id.otherPhone);
		Pphone.setOnClickListener(this);
		gotime = (TextView) findViewById(R.id.zygotime);

		realMoney = (TextView) findViewById(R.id.realmoney);
		perdictmoney = (TextView) findViewById(R.id.perdictmoney);
		diatance = (TextView) findViewById(R.id.diatance);

		radiobtnlayout = (LinearLayout) findViewById(R.id.radiobuttonlayouy);

		group = (RadioGroup) findViewById(R.id.group);
		ditu = (RadioButton) findViewById(R.id.ditu);
		list = (RadioButton) findViewById(R.id.list);


		plane = (LinearLayout) findViewById(R.id.planlayout);
		plane1 = (LinearLayout) findViewById(R.id.planlayout02);
		plane2 = (LinearLayout) findViewById(R.id.planelayout03);
		plane3 = (LinearLayout) findViewById(R.id.planelayout04);
		plane4 = (LinearLayout) findViewById(R.id.planlayout05);
		plane5 = (LinearLayout) findViewById(R.id.enddabiaolayout);
		endDaBiaoBtn = (TextView) findViewById(R.id.enddabiaobtn);
		endDaBiaoBtn.setOnClickListener(this);

		runTime = (TextView) findViewById(R.id.runTime);
		connectHisButton = (Button) findViewById(R.id.connectHis);

		connectHisButton.setOnClickListener(this);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);

		hisImage = (ImageView) findViewById(R.id.hisimage);
		friendHead = (ImageView) findViewById(R.id.friendhead);
		myHeadImage = (ImageView) findViewById(R.id.myHeadImage);

		succsegotime = (TextView) findViewById(R.id.succsegotime);


		nextStep.setOnClickListener(this);
		list.setOnClickListener(this);
		ditu.setOnClickListener(this);
		routeremind.setOnClickListener(this);

		// setChecked does not fire the OnClickListener, so the list-tab branch of onClick does not
		// run here.
		list.setChecked(true);
		ditu.setTextColor(Color.BLACK);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(16.0F);

		mapView.refresh();

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
		SysdayAddTime = mYear + "-" + (mMonth + 1) + "-" + mDay + " " + hour
				+ ":" + minute + ":" + second;

	}

	/**
	 * Runs on every start, not only the first. Each return to this screen re-reads the extras,
	 * re-sends the order request and creates a new MKSearch.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		MyApp.instant.setMapView(mapView);
		pinyouview = new TextView(this);
		Intent intent = getIntent();
		try {
			// Without extras the exception is swallowed, and orderid and flag keep their current
			// values.
			orderid = intent.getExtras().getString("orderid");
			flag = intent.getExtras().getInt("flag");
		} catch (Exception e) {

		}

		// Each mode branch records its publicflag in MyApp and arranges the header, buttons and
		// panels for the list view.
		if (flag == 5) {
			MyApp.instant.setPublicflag(15);
			MyApp.instant.setContext(this);
			headView.setBackgroundResource(R.drawable.plantopimage);
			back.setBackgroundResource(R.drawable.designshuoming);

		} else if (flag == 7) {
			MyApp.instant.setPublicflag(16);
			MyApp.instant.setCurrentorderid(orderid);
			MyApp.instant.setContext(this);
			headView.setBackgroundResource(R.drawable.pincheconfirm);
			nextStep.setVisibility(View.GONE);
			back.setVisibility(View.GONE);

			plane.setVisibility(View.GONE);
			plane1.setVisibility(View.VISIBLE);
			plane2.setVisibility(View.VISIBLE);
			plane3.setVisibility(View.GONE);

		} else if (flag == 8 || flag == 9 || flag == 16) {
			MyApp.instant.setPublicflag(17);
			MyApp.instant.setCurrentorderid(orderid);
			MyApp.instant.setContext(this);
			back.setVisibility(View.GONE);
			nextStep.setBackgroundResource(R.drawable.jietouplanbtn_bg);
			nextStep.setText("接头说明");

			plane.setVisibility(View.GONE);
			plane1.setVisibility(View.VISIBLE);
			plane2.setVisibility(View.GONE);
			plane3.setVisibility(View.VISIBLE);

		} else if (flag == 10 || flag == 15) {
			MyApp.instant.setPublicflag(18);
			headView.setBackgroundResource(R.drawable.dabiaotopimage);
			plane.setVisibility(View.GONE);
			plane1.setVisibility(View.VISIBLE);
			plane2.setVisibility(View.GONE);
			plane3.setVisibility(View.GONE);
			plane4.setVisibility(View.GONE);
			plane5.setVisibility(View.VISIBLE);

			if (flag == 15) {
				radiobtnlayout.setVisibility(View.GONE);
			}

			MyApp.instant.setContext(this);
			MyApp.instant.setOrderid(orderid);
			MyApp.instant.setSpacetime(runTime);

			back.setVisibility(View.GONE);
			nextStep.setVisibility(View.GONE);

		}

		// The ten-digit pattern of the other requests, with a decimal point whatever the device's
		// language.
		final DecimalFormat df = new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));

		// The reply arrives as a Message whose data holds "value" (this order as JSON), "other"
		// (the partner order) and "dis". The Handler is created here on the main thread, so its
		// callback updates views directly.
		GetPorderDetail neworder = new GetPorderDetail(this, flag,
				new Handler() {
					@SuppressWarnings("unchecked")
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						Bundle bundle = msg.getData();
						String value = bundle.getString("value");

						Type type = new TypeToken<Order>() {
						}.getType();
						order = MyApp.gsontools.getGson().fromJson(value, type);
						SimpleDateFormat format2 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");

						goTimeString = format2.format(order.getGoTime());
						nowtimeString = format2.format(order.getNowTime());


						if (order != null) {
							// MyApp's stored id takes priority over orderid in later requests made
							// by onStart and the state polling.
							MyApp.instant.setOrderidString(order.getObjid());
						}
						
						if (flag == 10 || flag == 15) {
							if (MyApp.instant.isDabiaoflag()) {
								MyApp.instant.setDabiaoflag(false);
								startService(new Intent(RoutePlanActivity.this,
										ServiceDemo.class));
							}

							// One TimeThread a screen: a later response finds it still running.
							if (thread == null || !thread.isAlive()) {
								thread = new Thread(new TimeThread());
								thread.start();
							}
						}



						if (flag == 7 || flag == 5) {

							if (flag == 7) {
								// Cash and non-cash orders get different tip images in mode 7.
								if (order.isPayCash()) {
									plane4.setVisibility(View.VISIBLE);
									plane4.setBackgroundResource(R.drawable.tips_a);

								} else {
									plane4.setVisibility(View.VISIBLE);
									plane4.setBackgroundResource(R.drawable.tips_b);
								}
							}
							if (flag == 5) {


								// getBili holds four percentages. Each bar is given that share of
								// the screen width minus 100 px. Example: width 1080 and 25 give
								// round(980 × 0.25) = 245 px. The height is fixed at 13 px.
								float imageA = order.getBili()[0];
								float imageB = order.getBili()[1];

								float imageC = order.getBili()[2];

								float imageD = order.getBili()[3];

								ViewGroup.LayoutParams paraA = image3.getLayoutParams();
								paraA.height = 13;
								paraA.width = 	Math.round((width-100) * (imageA / 100));

								ViewGroup.LayoutParams paraB = image4.getLayoutParams();
								paraB.height = 13;
								paraB.width =  Math.round((width-100) * (imageB / 100));

								ViewGroup.LayoutParams paraC = image5.getLayoutParams();
								paraC.height = 13;
								paraC.width = Math.round((width-100) * (imageC / 100));

								ViewGroup.LayoutParams paraD = image6.getLayoutParams();
								paraD.height = 13;
								paraD.width =  Math.round((width-100) * (imageD / 100));

								image3.setLayoutParams(paraA);
								image4.setLayoutParams(paraB);
								image5.setLayoutParams(paraC);
								image6.setLayoutParams(paraD);

							}

							// Starts the countdown to state polling; only modes 5 and 7 reach this
							// call.
							getStateThread();

						}

						if (flag == 5) {
							// In mode 5, a cash order hides the pay-way choice. Otherwise the
							// choice is shown with cash preselected, and MyApp's pay type is set
							// to 1 to match.
							if (order.isPayCash()) {

								choosepayway.setVisibility(View.GONE);

							} else {

								choosepayway.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) choosepayway
										.getLayoutParams();
								mlp.bottomMargin = 20;

								cashpayment.setChecked(true);
								MyApp.instant.setPayType(1);
							}
						}

						try {
							String other = msg.getData().getString("other");
							Type type1 = new TypeToken<Order>() {
							}.getType();
							order1 = MyApp.gsontools.getGson().fromJson(other,
									type1);

							// A missing partner order makes getObjid throw. The handler then
							// returns, so the remaining views are not filled and no route or loop
							// starts.
							try {
								MyApp.instant.setHisoid(order1.getObjid());
							} catch (Exception e) {
								return;
							}
							if (flag == 8 || flag == 9 || flag == 16
									) {
								// Partner state 6 or 8 switches the icon and both addresses to the
								// end points; any other state shows the start points. The views
								// are handed to MyApp so code outside this class can update them.
								if (order1.getStateF() == 6
										|| order1.getStateF() == 8) {
									ridetype.setBackgroundResource(R.drawable.offaddress);
									Aaddress.setText(order.getzDianName());
									Baddress.setText(order1.getzDianName());

									ditu.setText("拼车线路");
								} else {
									ridetype.setBackgroundResource(R.drawable.goaddress);
									Aaddress.setText(order.getQiDianName());
									Baddress.setText(order1.getQiDianName());
								}

								MyApp.instant.setRideState(ridetype);
								MyApp.instant.setAaddress(Aaddress);
								MyApp.instant.setBaddress(Baddress);
								MyApp.instant.setDituBox(ditu);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}

						// dis chooses the header layout and whether the routed order's start
						// becomes a waypoint.
						dis = msg.getData().getDouble("dis");

						MyApp.instant.setMyoid(order.getObjid());
						percentView.setText(order.getPipeidu() + "%");

						realMoney.setText(order.getJiagePin() + "");

						perdictmoney.setText(order.getJiageTaxi() + "");

						MyApp.instant.setPerdictmoney(perdictmoney.getText()
								.toString());
						Pphone.setText(order1.getCkPhone());
						pstartAddrView.setText(order1.getQiDianName());

						MyApp.instant.setPaycash(order.isPayCash());

						if (order.isPayCash()) {

							if (flag == 8 || flag == 9 || flag == 16 ) {
								plane4.setVisibility(View.GONE);

								// routeremind is shown only for a nonzero pay type: order1's in
								// the cash branch, order's in the other. It opens
								// PassengerKnowActivity with flag 9.
								if (order1.getPayType() == 0) {
									routeremind.setVisibility(View.GONE);
									routeimageshow
											.setBackgroundResource(R.drawable.route7);
								} else {
									routeremind.setVisibility(View.VISIBLE);
									routeimageshow
											.setBackgroundResource(R.drawable.routebg2);

									Roundtip.setText(Html.fromHtml("线路绕行<font color=red>"
											+ order.getRaoLuJuli()
											+ "</font>公里,你应获得绕行费用<font color=red>"
											+ order.getRaoLuFei()
											+ "</font>元"));
								}
							}

							image1.setBackgroundResource(R.drawable.redmyimage);

							myHeadImage.setBackgroundResource(R.drawable.redmyimage);

							hisImage.setBackgroundResource(R.drawable.bluehisimage);

							image2.setBackgroundResource(R.drawable.bluehisimage);
							if (flag == 7) {
								friendHead
										.setBackgroundResource(R.drawable.headimage_b);
							}
							if (flag == 8) {
								MyApp.instant.setDriverPhone(order
										.gettUserPhone());
								MyApp.instant.setStateF(order1.getStateF());
							}
							plane4.setVisibility(View.VISIBLE);

						} else {

							if (flag == 8 || flag == 9 || flag == 16) {
								plane4.setVisibility(View.GONE);

								if (order.getPayType() == 0) {

									routeremind.setVisibility(View.GONE);
									routeimageshow
											.setBackgroundResource(R.drawable.route7);
								} else {
									routeremind.setVisibility(View.VISIBLE);
									routeimageshow
											.setBackgroundResource(R.drawable.routebg2);

									Roundtip.setText(Html.fromHtml("线路绕行<font color=blue>"
											+ order.getRaoLuJuli()
											+ "</font>公里,你应支付绕行费用<font color=blue>"
											+ order.getRaoLuFei() + "</font>元"));
								}
							}


							myHeadImage
									.setBackgroundResource(R.drawable.myimage);
							image1.setBackgroundResource(R.drawable.myimage);

							hisImage.setBackgroundResource(R.drawable.heimage);
							image2.setBackgroundResource(R.drawable.heimage);
							if (flag == 7) {
								friendHead
										.setBackgroundResource(R.drawable.headimage_a);
							}


						}

						// In both branches modes 8, 9 and 16 pick the header image the same way.
						// Only dis > 0.5 also hides back and relabels nextStep.
						if (dis > 0.5) {

							if (flag == 8 || flag == 9||flag ==16 ) {
								back.setVisibility(View.GONE);
								nextStep.setBackgroundResource(R.drawable.jietouplanbtn_bg);
								nextStep.setText("接头说明");
								if (order.isPayCash()) {
									headView.setBackgroundResource(R.drawable.zyjietoutopimage);

								} else {
									headView.setBackgroundResource(R.drawable.dabiaoandjietou);
								}
							}

						} else {
							if (flag == 8 || flag == 9|| flag ==16 ) {
								if (order.isPayCash()) {
									headView.setBackgroundResource(R.drawable.zyjietoutopimage);

								} else {
									headView.setBackgroundResource(R.drawable.dabiaoandjietou);
								}
							}
						}

						// goType 0 hides both time views and 1 shows the departure time. Other
						// values leave both views as they are.
						if (order.getGoType() == 0) {
							gotime.setVisibility(View.GONE);
							succsegotime.setVisibility(View.GONE);
						} else if (order.getGoType() == 1) {
							gotime.setVisibility(View.VISIBLE);
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							gotime.setText("乘车时间    " + format.format(order.getGoTime()));
							succsegotime.setText("乘车时间    " + format.format(order.getGoTime()));
						}

						diatance.setText(dis + "");

						// The route step runs only while MyApp points at this activity, so a reply
						// that arrives after another screen has taken over draws nothing.
						if ((MyApp.instant.getContext()).equals((RoutePlanActivity.this))) {

							// Cash order: this order gives the route's start and end, and the
							// partner's start (if dis ≥ 0.5) and end are waypoints. Non-cash: the
							// roles are swapped.
							if (order.isPayCash()) {

								mList = new ArrayList<MKWpNode>();
								tujing1 = new MKWpNode();
								// Order coordinates are stored longitude first: index 1 is the
								// latitude and index 0 the longitude.
								tujing1.pt = new GeoPoint((int) (order1
										.getQiDianXY()[1] * 1E6),
										(int) (order1.getQiDianXY()[0] * 1E6));

								if (dis >= (0.5)) {
									mList.add(tujing1);
								}
								tujing2 = new MKWpNode();
								tujing2.pt = new GeoPoint((int) (order1
										.getzDianXY()[1] * 1E6), (int) (order1
										.getzDianXY()[0] * 1E6));
								mList.add(tujing2);

								MKPlanNode stNode = new MKPlanNode();

								stNode.pt = new GeoPoint((int) (order
										.getQiDianXY()[1] * 1E6), (int) (order
										.getQiDianXY()[0] * 1E6));

								MKPlanNode enNode = new MKPlanNode();

								enNode.pt = new GeoPoint((int) (order
										.getzDianXY()[1] * 1E6), (int) (order
										.getzDianXY()[0] * 1E6));

								// In modes 8, 9 and 16 no search runs here. The map only centres
								// on the own position, and routeshow draws the route later when it
								// is called.
								if (flag == 8 || flag == 9 ||flag ==16) {


									// Without a fix yet the map keeps its centre.
									if (MyApp.instant.getMyLocation() != null) {
										GeoPoint currentGeopoint = new GeoPoint(
												(int) (MyApp.instant.getMyLocation()
														.getLatitude() * 1e6),
												(int) (MyApp.instant.getMyLocation()
														.getLongitude() * 1e6));

										mapView.getController().setCenter(
												currentGeopoint);
										mapView.refresh();
									}
								} else {

									mMKSearch.setDrivingPolicy(0);
									mMKSearch.drivingSearch("北京", stNode, "北京",
											enNode, mList);
								}


							} else {

								mList = new ArrayList<MKWpNode>();
								tujing1 = new MKWpNode();
								tujing1.pt = new GeoPoint((int) (order
										.getQiDianXY()[1] * 1E6),
										(int) (order.getQiDianXY()[0] * 1E6));

								if (dis >= (0.5)) {
									mList.add(tujing1);
								}
								tujing2 = new MKWpNode();
								tujing2.pt = new GeoPoint((int) (order
										.getzDianXY()[1] * 1E6), (int) (order
										.getzDianXY()[0] * 1E6));
								mList.add(tujing2);

								MKPlanNode stNode = new MKPlanNode();

								stNode.pt = new GeoPoint((int) (order1
										.getQiDianXY()[1] * 1E6), (int) (order1
										.getQiDianXY()[0] * 1E6));

								MKPlanNode enNode = new MKPlanNode();

								enNode.pt = new GeoPoint((int) (order1
										.getzDianXY()[1] * 1E6), (int) (order1
										.getzDianXY()[0] * 1E6));

								// Mode 16 is not listed here, unlike in the cash branch, so a
								// non-cash order in mode 16 runs the search.
								if (flag == 8 || flag == 9 ) {


									// Without a fix yet the map keeps its centre.
									if (MyApp.instant.getMyLocation() != null) {
										GeoPoint currentGeopoint = new GeoPoint(
												(int) (MyApp.instant.getMyLocation()
														.getLatitude() * 1e6),
												(int) (MyApp.instant.getMyLocation()
														.getLongitude() * 1e6));

										mapView.getController().setCenter(
												currentGeopoint);
										mapView.refresh();
									}
								} else {

									mMKSearch.setDrivingPolicy(0);
									mMKSearch.drivingSearch("北京", stNode, "北京",
											enNode, mList);
								}

							}

						}

						// In modes 8, 9 and 16, starts the upload and own-marker loops unless a
						// cash order's partner is already in state 6 or 8. Each loop starts only
						// if its MyApp flag shows it stopped and publicflag is still 17. Clearing
						// the flag before the post keeps a second reply from starting a duplicate
						// loop.
						try {
							if (flag == 8 || flag == 9||flag ==16 ) {

								if (!order.isPayCash()
										|| (order1.getStateF() != 6 && order1.getStateF() != 8)) {
										
									if (MyApp.instant.getFlag()) {
										if (MyApp.instant.getPublicflag() == 17) {
											lastStep = pendingStep;
											HandlerThread mHandlerThread2 = new HandlerThread(
													"MyHandler");
											mHandlerThread2.start();
											mHandler2 = new Handler(
													mHandlerThread2
															.getLooper());
											MyApp.instant.setFlag(false);
											mHandler2.post(jietou);
											
										}

									}
									if (MyApp.instant.isDingweiflag()) {
										if (MyApp.instant.getPublicflag() == 17) {
											HandlerThread mHandlerThread = new HandlerThread(
													"MyHandlerThread");
											mHandlerThread.start();
											mHandler = new Handler(
													mHandlerThread
															.getLooper());
											MyApp.instant
													.setDingweiflag(false);
											mHandler.post(myposition);
										}
									}
								}


							}
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

		// The request carries the order id and, when a fix exists, the position. Without a fix,
		// getMyLocation's null makes the format call throw; the catch swallows it and lat/lng are
		// left out.
		SyncServerSendRecvJson syncpOrder = new SyncServerSendRecvJson(
				HttpState.getPOrder, neworder, 10, 0);

		Map<String, String> poMap = new HashMap<String, String>();
		if (!(MyApp.instant.getOrderidString()).equals("")) {
			poMap.put("oid", MyApp.instant.getOrderidString());
		} else {
			poMap.put("oid", orderid);
		}
		
		try {
			poMap.put("lat",
					df.format(MyApp.instant.getMyLocation().getLatitude()));
			poMap.put("lng",
					df.format(MyApp.instant.getMyLocation().getLongitude()));
		} catch (Exception e) {
		}
		
		syncpOrder.execute(poMap);

		// mMKSearch is initialised after the request is sent, and the reply handler reaches it
		// only on the search paths.
		mMKSearch = new MKSearch();
		mMKSearch.init(MyApp.instant.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int arg1) {
				// Only plan 0, route 0 is drawn. Clearing every layer first also drops the own and
				// partner markers; the two endpoint markers are then rebuilt from tujing1 and
				// tujing2.
				if (res != null) {
					routeOverlay = new RouteOverlay(RoutePlanActivity.this,
							mapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));



					try {
						mapView.getOverlays().clear();
						mapView.getOverlays().remove(routeOverlay);
					} catch (Exception e) {
					}

					try {
						mapView.getOverlays().add(routeOverlay);
						mapView.refresh();

						mapView.getController().zoomToSpan(
								routeOverlay.getLatSpanE6(),
								routeOverlay.getLonSpanE6());
					} catch (Exception e) {
					}

					mapView.getController().setCenter(res.getStart().pt);
					try {

						OverlayItem itemA;
						OverlayItem itemB;

						// For a cash order the markers mark the partner's points, otherwise this
						// user's own, matching the waypoints chosen before the search.
						if (order.isPayCash()) {

							itemA = new OverlayItem(tujing1.pt, "拼友起点",
									"拼友起点");
							itemB = new OverlayItem(tujing2.pt, "拼友终点",
									"拼友终点");
							overlay = new MyItemizedOverlay(
									RoutePlanActivity.this, getResources()
											.getDrawable(R.drawable.popimage1),
									mapView, popview, MyItemizedOverlay.SHOW_POPUP);

						} else {

							itemA = new OverlayItem(tujing1.pt, "我的起点",
									"我的起点");
							itemB = new OverlayItem(tujing2.pt, "我的终点",
									"我的终点");
							overlay = new MyItemizedOverlay(
									RoutePlanActivity.this, getResources()
											.getDrawable(R.drawable.popimage1),
									mapView, popview, MyItemizedOverlay.SHOW_POPUP);

						}

						overlay.addItem(itemA);
						overlay.addItem(itemB);

						mapView.getOverlays().remove(overlay);
						try {
							mapView.getOverlays().add(overlay);

						} catch (Exception e) {
						}

						mapView.getController().setCenter(res.getStart().pt);

						// This fixed zoom replaces the zoomToSpan applied above.
						mapView.getController().setZoom(13.0F);

						mapView.refresh();

					} catch (Exception e) {
					}

				}

			}

			@Override
			public void onGetPoiDetailSearchResult(int recode, int totalPoiNum) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}
		});

	}

	/**
	 * Ticks every second after a one-second delay. When countdown reaches 0 (after 10 ticks at
	 * first, 3 after onStop), it starts mBackgroundRunnable once. countdown keeps falling below 0
	 * afterwards, so later ticks do nothing. Each call creates a new Timer, and only the latest is
	 * kept for onStop to cancel.
	 */
	public void getStateThread() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				countdown--;

				if (countdown == 0) {

					// Polling starts only if this activity is still MyApp's context and publicflag
					// is still 15 or 16 at that moment.
					if ((MyApp.instant.getContext()).equals((RoutePlanActivity.this)) &&(MyApp.instant.getPublicflag() == 15 ||MyApp.instant.getPublicflag() == 16)) {

						HandlerThread mHandlerThread3 = new HandlerThread(
								"MyHandlerThread");
						mHandlerThread3.start();
						mHandler3 = new Handler(mHandlerThread3.getLooper());
						mRunning = true;
						mHandler3.post(mBackgroundRunnable);
					}
				}

			}
		}, 1000, 1000);
	}

	@Override
	protected void onDestroy() {

		if (pop != null) {
			pop.hidePop();
		}


		try {
			// mHandler and mHandler2 exist only if their loops were started. The catch covers the
			// case where they never were. A started loop ends through its flag, as in routeshow,
			// and its thread once the loop returns.
			mHandler.removeCallbacks(myposition);
			MyApp.instant.setDingweiflag(true);
			mHandler.getLooper().quit();
		} catch (Exception e) {
		}

		try {
			mHandler2.removeCallbacks(jietou);
			MyApp.instant.setFlag(true);
			mHandler2.getLooper().quit();
		} catch (Exception e) {
		}

		// Each layer is removed only if it was ever created. MyApp's MapView is cleared next, and
		// all of this happens before mapView.destroy.
		if (routeOverlay != null) {
			if (mapView.getOverlays() == null) {
			} else {
				mapView.getOverlays().remove(routeOverlay);
				mapView.refresh();
			}
		}
		if (overlay != null) {
			if (mapView.getOverlays() == null) {
			} else {
				mapView.getOverlays().remove(overlay);
				mapView.refresh();
			}
		}


		if (pinyouoverlay != null) {
			if (mapView.getOverlays() == null) {
			} else {
				mapView.getOverlays().remove(pinyouoverlay);
				mapView.refresh();
			}
		}

		if (myoverlay != null) {
			if (mapView.getOverlays() == null) {
			} else {
				mapView.getOverlays().remove(myoverlay);
				mapView.refresh();
			}
		}

		// MyApp's MapView was set to this activity's mapView in onStart and onPause.
		if (MyApp.instant.getMapView().getOverlays() != null) {
			MyApp.instant.getMapView().getOverlays().clear();
			MyApp.instant.getMapView().refresh();
		}

		if (mapView != null) {
			mapView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Stops the own-marker and upload loops, hides the popup, then requests the driving route. It
	 * uses the same start, end and waypoint layout as onStart, and the result is drawn by the
	 * MKSearchListener.
	 */
	public void routeshow() {

		try {
			MyApp.instant.setDingweiflag(true);
			mHandler.removeCallbacks(myposition);
			mHandler.getLooper().quit();
		} catch (Exception e) {
		
		}

		// Setting this to true ends the JT loop after its current sleep; quit then ends its thread.
		MyApp.instant.setFlag(true);
		try {
			mHandler2.removeCallbacks(jietou);
			mHandler2.getLooper().quit();
		} catch (Exception e) {
			
		}
		

		if (pop != null) {
			pop.hidePop();
		}

		// Needs both order and order1; it is reached from onClick and from porderDetail only after
		// they are set.
		if (order.isPayCash()) {

			mList = new ArrayList<MKWpNode>();
			tujing1 = new MKWpNode();
			tujing1.pt = new GeoPoint((int) (order1.getQiDianXY()[1] * 1E6),
					(int) (order1.getQiDianXY()[0] * 1E6));

			if (dis >= (0.5)) {
				mList.add(tujing1);
			}
			tujing2 = new MKWpNode();
			tujing2.pt = new GeoPoint((int) (order1.getzDianXY()[1] * 1E6),
					(int) (order1.getzDianXY()[0] * 1E6));
			mList.add(tujing2);

			MKPlanNode stNode = new MKPlanNode();

			stNode.pt = new GeoPoint((int) (order.getQiDianXY()[1] * 1E6),
					(int) (order.getQiDianXY()[0] * 1E6));

			MKPlanNode enNode = new MKPlanNode();

			enNode.pt = new GeoPoint((int) (order.getzDianXY()[1] * 1E6),
					(int) (order.getzDianXY()[0] * 1E6));


			mMKSearch.setDrivingPolicy(0);
			mMKSearch.drivingSearch("北京", stNode, "北京", enNode, mList);



		} else {

			mList = new ArrayList<MKWpNode>();
			tujing1 = new MKWpNode();
			tujing1.pt = new GeoPoint((int) (order.getQiDianXY()[1] * 1E6),
					(int) (order.getQiDianXY()[0] * 1E6));

			if (dis >= (0.5)) {
				mList.add(tujing1);
			}
			tujing2 = new MKWpNode();
			tujing2.pt = new GeoPoint((int) (order.getzDianXY()[1] * 1E6),
					(int) (order.getzDianXY()[0] * 1E6));
			mList.add(tujing2);

			MKPlanNode stNode = new MKPlanNode();

			stNode.pt = new GeoPoint((int) (order1.getQiDianXY()[1] * 1E6),
					(int) (order1.getQiDianXY()[0] * 1E6));

			MKPlanNode enNode = new MKPlanNode();

			enNode.pt = new GeoPoint((int) (order1.getzDianXY()[1] * 1E6),
					(int) (order1.getzDianXY()[0] * 1E6));

			mMKSearch.setDrivingPolicy(0);
			mMKSearch.drivingSearch("北京", stNode, "北京", enNode, mList);


		}

	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The list tab hides the map and restores the panels for the mode. Mode 15 has no branch
		// because its tab bar is hidden in onStart.
		case R.id.list:
			listMode = 0;

			mapView.setVisibility(View.GONE);
			list.setTextColor(Color.WHITE);
			ditu.setTextColor(Color.BLACK);

			if (flag == 5) {
				headView.setBackgroundResource(R.drawable.plantopimage);
				back.setBackgroundResource(R.drawable.designshuoming);
				plane.setVisibility(View.VISIBLE);
		
			} else if (flag == 7) {
				headView.setBackgroundResource(R.drawable.pincheconfirm);
				plane.setVisibility(View.GONE);
				plane1.setVisibility(View.VISIBLE);
				plane2.setVisibility(View.VISIBLE);
				plane3.setVisibility(View.GONE);

			} else if (flag == 8 || flag == 9 || flag == 16) {
				plane.setVisibility(View.GONE);
				plane1.setVisibility(View.VISIBLE);
				plane2.setVisibility(View.GONE);
				plane3.setVisibility(View.VISIBLE);
			} else if (flag == 10) {
				headView.setBackgroundResource(R.drawable.dabiaotopimage);
				plane.setVisibility(View.GONE);
				plane1.setVisibility(View.VISIBLE);
				plane2.setVisibility(View.GONE);
				plane3.setVisibility(View.GONE);
				plane4.setVisibility(View.GONE);
				plane5.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.ditu:
			list.setTextColor(Color.BLACK);
			ditu.setTextColor(Color.WHITE);
			mapView.setVisibility(View.VISIBLE);


			if (flag == 8 || flag == 9 || flag == 16) {
				plane1.setVisibility(View.GONE);
				plane3.setVisibility(View.GONE);
			}

			if (flag == 5) {
				headView.setBackgroundResource(R.drawable.plantopimage);
				back.setBackgroundResource(R.drawable.designshuoming);

				plane.setVisibility(View.GONE);
			} else if (flag == 7) {
				headView.setBackgroundResource(R.drawable.pincheconfirm);

				plane.setVisibility(View.GONE);
				plane1.setVisibility(View.GONE);
				plane2.setVisibility(View.GONE);
				plane3.setVisibility(View.GONE);

			} else if (flag == 10) {
				headView.setBackgroundResource(R.drawable.dabiaotopimage);
				plane.setVisibility(View.GONE);
				plane1.setVisibility(View.GONE);
				plane2.setVisibility(View.GONE);
				plane3.setVisibility(View.GONE);
				plane4.setVisibility(View.GONE);
				plane5.setVisibility(View.GONE);
			}

			// In modes 8, 9 and 16, partner positions are shown only from ten minutes before
			// departure to ten minutes after. Outside that window, or for a cash order whose
			// partner is in state 6 or 8, a toast explains and routeshow draws the route instead.
			// Example: goTime − nowTime = 15 min = 900000 ms > 600000, so it is too early.
			if ((flag == 8 || flag == 9 || flag == 16) && order != null && order1 != null) {
				// nowTime comes from the order, as sent in the last reply, not from the device
				// clock.
				if (order.getGoTime().getTime() - order.getNowTime().getTime() > (10 * 60 * 1000)) {

					Toast.makeText(this, "出发时间前十分钟，方可获得他人接头位置", Toast.LENGTH_SHORT).show();

					MyApp.instant.setDingweiflag(true);
					handler.removeCallbacks(myposition);

					mapView.getOverlays().remove(myoverlay);
					routeshow();

				} else {

					if (order.isPayCash()) {
						if (order1.getStateF() == 6||order1.getStateF() == 8) {

							Toast.makeText(this, "接头已失效", Toast.LENGTH_SHORT).show();

							MyApp.instant.setDingweiflag(true);
							handler.removeCallbacks(myposition);

							mapView.getOverlays().remove(myoverlay);
							routeshow();

						} else {

							if (order.getGoTime().getTime() - order.getNowTime().getTime() < -(10 * 60 * 1000)) {

								Toast.makeText(this, "接头已失效", Toast.LENGTH_SHORT).show();

								MyApp.instant.setDingweiflag(true);
								handler.removeCallbacks(myposition);

								mapView.getOverlays().remove(myoverlay);
								routeshow();

							}
						}

					} else {

						if (order.getGoTime().getTime() - order.getNowTime().getTime() < -(10 * 60 * 1000)) {
							
							Toast.makeText(this, "接头已失效", Toast.LENGTH_SHORT).show();
							
							MyApp.instant.setDingweiflag(true);
							handler.removeCallbacks(myposition);
							
							mapView.getOverlays().remove(myoverlay);
							
							routeshow();

						}

					}
				}
			}

			break;
		case R.id.head_left01:
			if (flag == 5) {

				Bundle bundle1 = new Bundle();
				bundle1.putInt("flag", 0);
				Intent intent = new Intent(this, PassengerKnowActivity.class);
				intent.putExtras(bundle1);
				startActivity(intent);
			}

			if (flag == 8 || flag == 9 || flag == 16) {
				Bundle bundle1 = new Bundle();
				bundle1.putInt("flag", 8);
				Intent intent = new Intent(this, PassengerKnowActivity.class);
				intent.putExtras(bundle1);
				startActivity(intent);
			}

			break;

		case R.id.hander_right01:

			// Calling getObjid on a null order throws; that exception is used here as the test
			// that the reply has arrived and that the partner order exists.
			if (flag == 5) {

				try {
					order.getObjid();
				} catch (Exception e) {
					Toast.makeText(RoutePlanActivity.this, "现请求订单详情", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				try {
					order1.getObjid();
				} catch (Exception e) {
					Toast.makeText(RoutePlanActivity.this, "对方已取消订单", Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// On confirmation, both order ids are sent to unAgreeTogether.
				new AlertDialog.Builder(RoutePlanActivity.this)
						.setMessage("确定不同意拼车")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										DisagreePinche disagree = new DisagreePinche(
												RoutePlanActivity.this);
										SyncServerSendRecvJson syncagreetogetherThread = new SyncServerSendRecvJson(
												HttpState.unAgreeTogether,
												disagree, 6);
										Map<String, String> map = new HashMap<String, String>();
										map.put("oidMy", order.getObjid());
										map.put("oidHis", order1.getObjid());
										syncagreetogetherThread
												.execute(map);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();

			}

			if (flag == 8 || flag == 9 || flag == 16) {
				Bundle bundle1 = new Bundle();
				bundle1.putInt("flag", 2);
				Intent intent = new Intent(this, PassengerKnowActivity.class);
				intent.putExtras(bundle1);
				startActivity(intent);
			}

			break;

		case R.id.cashpayment:
			// Pay type 1 is cash and 0 is online, the same encoding onStart uses when it
			// preselects cash.
			MyApp.instant.setPayType(1);


			break;

		case R.id.online:
			MyApp.instant.setPayType(0);


			break;

		// On confirmation, sends the end request with the current position and posType "1", then
		// sets dabiaoflag. That stops TimeThread within a second. A later reply in mode 10 or 15
		// sees the flag, clears it and starts ServiceDemo again.
		case R.id.enddabiaobtn:

			new AlertDialog.Builder(RoutePlanActivity.this)
					.setMessage("您确定结束打表吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									DecimalFormat df = new DecimalFormat(
											"#.##########", DecimalFormatSymbols.getInstance(Locale.US));

									// Both coordinates need a current fix from MyApp.
									String myLatitude = df.format(MyApp.instant
											.getMyLocation().getLatitude());
									String myLongitude = df.format(MyApp.instant
											.getMyLocation().getLongitude());

									EndDaBiao enddabiao1 = new EndDaBiao(
											RoutePlanActivity.this);
									SyncServerSendRecvJson syncenddabiaoThread = new SyncServerSendRecvJson(
											HttpState.daBiaoEnd, enddabiao1, 10,
											1);
									Map<String, String> map4 = new HashMap<String, String>();
									map4.put("oid", orderid);
									map4.put("latitude", myLatitude);
									map4.put("longitude", myLongitude);
									map4.put("posType", "1");
									syncenddabiaoThread.execute(map4);

									MyApp.instant.setDabiaoflag(true);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();

			break;

		case R.id.otherPhone:
			connectKF connect = new connectKF(this,
					"联系拼友：" + order1.getUnick(), order1.getCkPhone());
			connect.getDialog().show();
			break;

		// A cash order offers three choices: push key "1" or "2" to the partner's user id, or
		// call. A non-cash order offers only the call. map and syncMsg are created anew on each
		// click.
		case R.id.connectHis:
			PushMessage msg = new PushMessage(this);
			final SyncServerSendRecvJson syncMsg = new SyncServerSendRecvJson(
					HttpState.pushMsg, msg, 5);
			final Map<String, String> map = new HashMap<String, String>();

			if (order.isPayCash()) {
				MMAlert.showAlert(this, "",
						getResources().getStringArray(R.array.send_img_item),
						null, new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									map.put("key", "1");
									map.put("uid", order1.getUserId());
									syncMsg.execute(map);
									break;

								case 1:
									map.put("key", "2");
									map.put("uid", order1.getUserId());
									syncMsg.execute(map);
									break;
								case 2:
									connectKF conn = new connectKF(
											RoutePlanActivity.this,
											"呼叫联系人："
													+ order1.getUnick(),
											order1.getCkPhone());
									conn.getDialog().show();
									break;

								default:
									break;
								}
							}
						});
			} else {
				MMAlert.showAlert(this, "",
						getResources()
								.getStringArray(R.array.send_img_item2), null,
						new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									connectKF conn = new connectKF(
											RoutePlanActivity.this,
											"呼叫联系人："
													+ order1.getUnick(),
											order1.getCkPhone());
									conn.getDialog().show();
									break;

								default:
									break;
								}
							}
						});
			}

			break;
		case R.id.routeremind:
			Bundle bundle2 = new Bundle();
			bundle2.putInt("flag", 9);
			Intent intent1 = new Intent(this, PassengerKnowActivity.class);
			intent1.putExtras(bundle2);
			startActivity(intent1);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts what = 2 to handler once a second until MyApp's dabiao flag turns true. The flag is
	 * checked before the first message, so a set flag sends nothing.
	 */
	public class TimeThread implements Runnable {
		@Override
		public void run() {
			System.out.println(MyApp.instant.isDabiaoflag());
			while (!MyApp.instant.isDabiaoflag()) {

				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

				try {
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		mapView.onResume();
	}

	/**
	 * Keeps MyApp's map reference pointing at this activity's view.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		MyApp.instant.setMapView(mapView);
	}

	/**
	 * Only modes 5 and 7 stop their timer and polling here. Setting mRunning to false ends the
	 * polling loop after its current sleep. Loops of the other modes keep running while the screen
	 * is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (pop != null) {
			pop.hidePop();
		}

		if (flag == 7 || flag == 5) {

			try {
				timer.cancel();
			} catch (Exception e) {

			}

			countdown = 3;

			mRunning = false;

			try {
				mHandler3.removeCallbacks(mBackgroundRunnable);
				mHandler3.getLooper().quit();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Distance from the reply's "dis" entry. The header check uses > 0.5 but the waypoint check
	 * uses >= 0.5, so at exactly 0.5 the start becomes a waypoint while the header takes the else
	 * branch.
	 */
	double dis;

	/**
	 * Handles the replies to the JT uploads sent by jietou. Each reply decides whether the map
	 * keeps the route or shows partner markers. Its order fields shadow the activity's, so a reply
	 * never replaces the activity's order and order1.
	 */
	class porderDetail implements HanderAction {

		Order order, order1;

		@Override
		public void onStart() {
		}

		@Override
		public void onMessage(Object message) {
			ServerSendCommandOrder servercommand = (ServerSendCommandOrder) message;
			// A null message means the request failed, and only a toast is shown.
			if (servercommand == null) {
				Toast.makeText(RoutePlanActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			} else if (servercommand.isIsrequest()) {


				Type type = new TypeToken<Order>() {
				}.getType();
				order = MyApp.gsontools.getGson().fromJson(
						servercommand.getValue(), type);

				order1 = MyApp.gsontools.getGson().fromJson(
						servercommand.getOther(), type);

				if (order != null && order1 != null) {

					if (flag == 8) {
						MyApp.instant.setDriverPhone(order.gettUserPhone());
						MyApp.instant.setStateF(order1.getStateF());

					}

					if (flag == 8 || flag == 9 || flag == 16) {

						if (order.isPayCash()) {
							if (order1.getStateF() == 6||order1.getStateF() ==8 ) {


								ridetype.setBackgroundResource(R.drawable.offaddress);
								Aaddress.setText(order.getzDianName());
								Baddress.setText(order1.getzDianName());

								ditu.setText("拼车线路");
							} else {
								ridetype.setBackgroundResource(R.drawable.goaddress);
								Aaddress.setText(order.getQiDianName());
								Baddress.setText(order1.getQiDianName());
							}

						}

					}

					Type type1 = new TypeToken<List<Meet>>() {
					}.getType();
					meetsPerson = MyApp.gsontools.getGson().fromJson(
							servercommand.getMeets(), type1);


					// The same ten-minute window as the map tab. Too early leads to the route
					// view, with the own and partner markers removed first.
					if (order.getGoTime().getTime() - order.getNowTime().getTime() > (10 * 60 * 1000)) {

						ditu.setText("拼车线路");
						try {
							if (myoverlay != null) {
								mapView.getOverlays().remove(myoverlay);
								mapView.refresh();
							}
						} catch (Exception e) {
						}
						try {

							popTextView.setVisibility(View.GONE);
							if (pinyouoverlay != null) {
								mapView.getOverlays().remove(pinyouoverlay);


								mapView.refresh();
							}
						} catch (Exception e) {
						}


						routeshow();

					} else if (order.isPayCash()
							&& (order1.getStateF() == 6|| order1.getStateF()!=3)) {

						ditu.setText("拼车线路");

						try {
							if (myoverlay != null) {
								mapView.getOverlays().remove(myoverlay);
								mapView.refresh();
							}
						} catch (Exception e) {
						}
						try {

							popTextView.setVisibility(View.GONE);
							if (pinyouoverlay != null) {
								mapView.getOverlays().remove(pinyouoverlay);
								mapView.refresh();
							}
						} catch (Exception e) {
						}

						routeshow();

					}

					else if (order.getGoTime().getTime() - order.getNowTime().getTime() < -(10 * 60 * 1000)) {

						ditu.setText("拼车线路");
						try {
							if (myoverlay != null) {
								mapView.getOverlays().remove(myoverlay);
								mapView.refresh();
							}
						} catch (Exception e) {
						}

						try {
							if (pinyouoverlay != null) {
								mapView.getOverlays().remove(pinyouoverlay);
								mapView.refresh();
							}
							popTextView.setVisibility(View.GONE);

						} catch (Exception e) {
						}

						routeshow();

					} else {

						// Inside the window, each meet not belonging to the logged-in phone gets
						// the popup and a marker, and the route and endpoint layers are removed.
						// The marker layer is emptied on each pass, so with several such meets
						// only the last one stays visible.
						for (int i = 0; i < meetsPerson.size(); i++) {
							SharedPreferences share = getSharedPreferences(
									"login", MODE_PRIVATE);
							String myphoneString = share.getString("phone", "");

							ditu.setText("地图接头");
							if (!((meetsPerson.get(i).getMyPhone())
									.equals(myphoneString))) {

								// qdPoint uses the same order as the order coordinates: index 1 is
								// the latitude, index 0 the longitude.
								GeoPoint geoPoint1 = new GeoPoint(
										(int) (meetsPerson
												.get(i)
												.getQdPoint()[1] * 1e6),
										(int) (meetsPerson
												.get(i)
												.getQdPoint()[0] * 1e6));

								popShow(geoPoint1);

								OverlayItem item = new OverlayItem(geoPoint1, "拼友的位置", "p2");

								if (routeOverlay != null) {
									mapView.getOverlays()
											.remove(routeOverlay);
									mapView.refresh();
								}
								if (overlay != null) {
									mapView.getOverlays().remove(overlay);
									mapView.refresh();
								}

								if (pinyouoverlay != null) {
									if (pinyouoverlay.getAllItem().size() > 0) {

										try {
											pinyouoverlay.removeAll();
											mapView.getOverlays().remove(
													pinyouoverlay);
											mapView.refresh();
										} catch (Exception e) {
										}

									}
								}

								if (pinyouoverlay == null) {

									try {
										pinyouoverlay.removeAll();
										mapView.getOverlays().remove(
												pinyouoverlay);
										mapView.refresh();

									} catch (Exception e) {
									}

									pinyouoverlay = new MyItemizedOverlay(
											RoutePlanActivity.this,
											RoutePlanActivity.this
													.getResources()
													.getDrawable(
															R.drawable.ico_ren),
											mapView, popview, MyItemizedOverlay.SHOW_POPUP);

									mapView.getOverlays().add(pinyouoverlay);
									pinyouoverlay.addItem(item);
									mapView.refresh();


								} else {

									try {
										pinyouoverlay.removeAll();
										mapView.getOverlays().remove(
												pinyouoverlay);
										mapView.refresh();

									} catch (Exception e) {
									}

									try {

										mapView.getOverlays().add(pinyouoverlay);

										pinyouoverlay.addItem(item);
										mapView.refresh();

									} catch (Exception e) {

									}

								}

							}
						}
					}
				}

			}
		}

		@Override
		public void onEnd() {

		}

		@Override
		public void onError(int arg0) {

		}
	}

	/**
	 * Adds the popup view to the map only once. popShow later renders it to a bitmap, and
	 * popTextView is looked up on every call.
	 */
	private void initPopView() {
		if (null == popview) {
			popview = getLayoutInflater().inflate(R.layout.popup,null);
			mapView.addView(popview, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL));
			popview.setVisibility(View.VISIBLE);
		}
		popTextView = (TextView) popview.findViewById(R.id.PoiName);
	}

	/**
	 * Sets the label first so the bitmap taken below includes it. Any previous popup is removed
	 * from the layers before a new PopupOverlay is shown at the point.
	 */
	public void popShow(GeoPoint geoPoint1) {

		popTextView.setText("拼友的位置");

		try {
			if (pop != null) {
				mapView.getOverlays().remove(pop);
				mapView.refresh();
			}
		} catch (Exception e) {
		}

		pop = new PopupOverlay(mapView, new PopupClickListener() {

			@Override
			public void onClickedPopup(int tag) {

			}

		});

		Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(popview) };

		try {
			pop.showPopup(bitMaps, geoPoint1, 0);
		} catch (Exception e) {
		}

	}


	// Polls the order state every 10 seconds while waiting for confirmation
	Runnable mBackgroundRunnable = new Runnable() {
		// While mRunning is true, sends a getMyOrderState request every 10 seconds, but only while
		// publicflag is still 15 or 16; otherwise it just sleeps. The request uses MyApp's order
		// id unless that is empty.
		public void run() {
			while (mRunning) {
				if (MyApp.instant.getPublicflag() == 16 ||MyApp.instant.getPublicflag() == 15) {

					OrderState orderstate = new OrderState(
							RoutePlanActivity.this, 1);
					SyncServerSendRecvJson syncstate = new SyncServerSendRecvJson(
							HttpState.getMyOrderState, orderstate, 10);
					Map<String, String> map1 = new HashMap<String, String>();
					if (!(MyApp.instant.getOrderidString()).equals("")) {
						map1.put("oid", MyApp.instant.getOrderidString());
					} else {
						map1.put("oid", orderid);
					}
					syncstate.execute(map1);
				}

				try {
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
