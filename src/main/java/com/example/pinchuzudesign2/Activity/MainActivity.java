/*
 * Runs the main tabbed screen: a TabHost with five activity tabs, four radio buttons and a
 * separate centre button, rc3, whose background drawable both shows the current order step and
 * decides what a tap on it does. onCreate reads the launch extras (flag, orderid, type, gotime,
 * jietou). onStart then builds the tabs once and selects one from state first and flag second. To
 * move an order to its next step, the activity sends "cmt.broadcast", which finishes every
 * registered instance, and starts a fresh copy of itself with a new flag. The location client, map
 * view, badge view, order ids and several booleans are shared through the MyApp singleton.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.example.pinchuzudesign2.HeChengexplainActivity;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.httpmessage.AgreeTogether;
import com.example.pinchuzudesign2.httpmessage.EndDaBiao;
import com.example.pinchuzudesign2.httpmessage.StartTaxiMeter;
import com.example.pinchuzudesign2.service.ServiceDemo;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.OpenGps;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Flag values 2-10, 15 and 16 are treated throughout as an active order. Values 1 and 11-14 record
 * which tab the user picked with no order, and 0 means the map tab. The repeated flag checks in
 * each handler must list the same values, or a step falls into the no-order branch.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * The checked-change listener is attached only at the end of onStart, so the setChecked calls
	 * made before it on the first start do not reach onCheckedChanged.
	 */
	private RadioGroup radioGroup;
	private RadioButton rc1;
	private RadioButton rc2;
	/**
	 * A plain Button outside the radio group. onClick reads its current background back through
	 * getConstantState, so changing which drawable a step sets also changes which branch a tap
	 * takes.
	 */
	private Button rc3;
	private RadioButton rc4, rc5;
	private TabHost tabHost;
	/**
	 * Content of tab FOUR. It defaults to MyOrdersActivity and onStart swaps it by flag before the
	 * tabs are added; the per-step extras are later put on this same Intent object.
	 */
	Intent myOrders;
	Intent homeIntent, know, notifications, myselfInfor;
	/**
	 * Order step or remembered tab, taken from the "flag" extra; a launch with no extras leaves it
	 * 0.
	 */
	int flag = 0;
	int count = 0;
	int count1 = 0;
	/**
	 * Sent as the "type" extra to tab FOUR when flag is 3. It keeps 3 if the extras are missing.
	 */
	int gotype = 3;
	String gotime;
	/**
	 * 0 means no remembered tab. 1 means the centre button took the user back to the map tab. 2, 3
	 * and 4 mean tab ONE, TWO or FIVE was chosen during an active order.
	 */
	int state = 0;
	String value = "";
	String other = "";
	String orderid;
	/**
	 * Forwarded to tab FOUR for flags 2, 8 and 9; missing in the extras it reads as false.
	 */
	boolean jietou = false;
	/**
	 * Filled from the start-meter reply and passed on as the next instance's orderid.
	 */
	String orderTId = "";
	/**
	 * Only created when MyApp holds no client yet, so self-relaunches reuse the first instance's
	 * client.
	 */
	LocationClient mLocationClient;
	LocationData myLocData;
	String message = "";
	String viewString = "";
	LocationData locData = null;
	/**
	 * First-run guide image; tapping it hides it and may open the GPS settings.
	 */
	ImageView yindaoImage;
	View popView;
	
	/**
	 * Calendar snapshot taken in onCreate and again when a meter start is confirmed; mMonth is
	 * 0-based, as Calendar returns it.
	 */
	int mYear;
	int mMonth;
	int mDay;
	int hour;
	int minute;
	int second;
	
	/**
	 * Built from the fields above without zero padding, then normalised in onCreate. The copy
	 * written in the meter handler is stored unpadded.
	 */
	String dayAddTime;

	/** 创建Activity **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance with MyApp, whose exit() is called from the back-key dialog.
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_main);
		// The client is started and a first fix requested only after the key, the shared listener
		// and the options are set on it.
		if (MyApp.instant.getlocClient() == null) {
			mLocationClient = new LocationClient(this);
			locData = new LocationData();
			mLocationClient.setAK(MyApp.mStrKey);
			mLocationClient.registerLocationListener(MyApp.instant.myListener);
			MyApp.instant.setlocClient(mLocationClient);
			MyApp.instant.setLocationOption();
			mLocationClient.start();
			mLocationClient.requestLocation();
		}
        
		tabHost = getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
		rc1 = (RadioButton) findViewById(R.id.main_radio_home);
		rc2 = (RadioButton) findViewById(R.id.main_radio_task);
		rc3 = (Button) findViewById(R.id.main_radio_joint);
		rc4 = (RadioButton) findViewById(R.id.main_radio_member);
		rc5 = (RadioButton) findViewById(R.id.main_radio_myself);
		// An empty "showView" in "popshow" marks the first launch. Writing "view" at once means
		// the guide shows only that one time.
		SharedPreferences sp = getSharedPreferences("popshow", MODE_PRIVATE);
		viewString = sp.getString("showView", "");

		yindaoImage = (ImageView)findViewById(R.id.yindaoimage);
		yindaoImage.setOnClickListener(this);
		if(viewString.equals("")){
			//show view
			yindaoImage.setVisibility(View.VISIBLE);
			
			SharedPreferences pre = getSharedPreferences("popshow", MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("showView", "view");
			editor.commit();
		}else{
			yindaoImage.setVisibility(View.GONE);
			// On later launches the GPS settings screen opens at most once per MyApp lifetime,
			// guarded by gpsflag.
			if(!MyApp.instant.isGpsflag()){
				//启动gps设置
		    	OpenGps openGps = new OpenGps();
		    	openGps.openGPSSettings(MainActivity.this);
		    	MyApp.instant.setGpsflag(true);
			}
		}
		

		// MyApp keeps one view as the message badge. If an earlier instance registered one, its
		// text is copied onto rc2, or cleared when rc2 is checked. Otherwise rc2 becomes the badge
		// and shows "new" if "othermessage" still holds a message.
		if (MyApp.instant.getNotifyBox() != null) {
			if (!MyApp.instant.getNotifyBox().getText().toString()
					.equals("")) {
				if (rc2.isChecked()) {
					MyApp.instant.getNotifyBox().setText("");
					rc2.setText("");
				} else {
					MyApp.instant.getNotifyBox().getText();
					rc2.setText(MyApp.instant.getNotifyBox().getText());
				}
			}
		} else {
			MyApp.instant.setNotifyBox(rc2);
			try {
				SharedPreferences sp2 = getSharedPreferences("othermessage",
						MODE_PRIVATE);
				message = sp2.getString("message", "");
				if (!message.equals("")) {
					MyApp.instant.getNotifyBox().setText("new");
				}
			} catch (Exception e) {
			}
		}
		
		// Each tab gets its own Intent. myOrders may be replaced in onStart, so only the other
		// four are fixed here.
		homeIntent = new Intent(this, BasicMapActivity.class);
		know = new Intent(this, PassengerKnowActivity.class);
		notifications = new Intent(this, NotificationActivity.class);
		myselfInfor = new Intent(this, MyselfMessActivity.class);
		myOrders = new Intent(this, MyOrdersActivity.class);
		rc3.setOnClickListener(this);
		
		//获取当前时间
	  	Calendar ca = Calendar.getInstance();
	  	mYear =ca.get(Calendar.YEAR);
	  	mMonth =ca.get(Calendar.MONTH);
	  	mDay =ca.get(Calendar.DAY_OF_MONTH);
	  	hour = ca.get(Calendar.HOUR_OF_DAY);
	  	minute = ca.get(Calendar.MINUTE);
	  	second = ca.get(Calendar.SECOND);
	  	
	  	dayAddTime = mYear+"-"+(mMonth+1)+"-"+mDay+" "+hour+":"+minute+":"+second;
	  	// Formatting the parsed text adds zero padding, so a month of 3 and a minute of 7 come out
	  	// as 03 and 07. If parsing fails the unpadded text is kept.
	  	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			dayAddTime = format.format((format.parse(dayAddTime))); 
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
	  	
		try {
			// With no extras getExtras() returns null and the exception is swallowed, so all
			// fields keep their defaults. A missing key alone gives 0, null or false instead.
			Intent intent = getIntent();
			flag = intent.getExtras().getInt("flag");
			orderid = intent.getExtras().getString("orderid");
			gotype = intent.getExtras().getInt("type");
			// gotime is read only for flags 4 and 6, the same flags for which onStart forwards it.
			if (flag == 6 || flag == 4) {
				gotime = intent.getExtras().getString("gotime");
			}
			jietou = intent.getExtras().getBoolean("jietou");
		}catch(Exception e){
		}
	}

	/** 重启该activit **/
	@Override
	protected void onStart() {
		super.onStart();
		// MyApp's context is pointed at the visible instance on every start.
		MyApp.instant.setContext(this);
		// "cmt.broadcast" closes this instance and "notify.notice" marks the badge; both are
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter("cmt.broadcast");
		MainActivity.this.registerReceiver(broadcastReceiver, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter("notify.notice");
		MainActivity.this.registerReceiver(broadcastReceiver2, intentFilter2);
		// Tab FOUR's activity by flag: 3 gives MatchTypeActivity, 2, 4 and 6 give JointActivity,
		// and 5, 7-10, 15 and 16 give RoutePlanActivity. Any other value keeps MyOrdersActivity.
		if (flag == 3) {
			System.out.println("flag=" + flag);
			myOrders = new Intent(this, MatchTypeActivity.class);
		}

		if (flag == 2 || flag == 4 || flag == 6) {
			myOrders = new Intent(this, JointActivity.class);
		}
		if (flag == 5 || flag == 7 || flag == 8 || flag == 9||flag == 10||flag == 15||flag == 16) {
			myOrders = new Intent(this, RoutePlanActivity.class);
		}
		// The tags ONE to FIVE are what every setCurrentTabByTag call in this class refers to. They
		// are added on the first onStart only (no tab is current before that), so each tag stands
		// once. A later onStart would give tab FOUR the same screen: flag only leaves an order's
		// values for ones that keep myOrders as it is.
		if (tabHost.getCurrentTab() == -1) {
			tabHost.addTab(tabHost.newTabSpec("ONE").setIndicator("ONE")
					.setContent(know));
			tabHost.addTab(tabHost.newTabSpec("TWO").setIndicator("TWO")
					.setContent(notifications));
			tabHost.addTab(tabHost.newTabSpec("THREE").setIndicator("THREE")
					.setContent(homeIntent));
			tabHost.addTab(tabHost.newTabSpec("FOUR").setIndicator("FOUR")
					.setContent(myOrders));
			tabHost.addTab(tabHost.newTabSpec("FIVE").setIndicator("FIVE")
					.setContent(myselfInfor));
		}
		// A state of 2-4 remembers a tab the user switched to during an active order. It takes
		// priority over flag when onStart runs again.
		if (state == 2) {
			rc3.setBackgroundResource(R.drawable.shouye);
			tabHost.setCurrentTabByTag("ONE");
			rc1.setChecked(true);
		} else if (state == 3) {
			rc3.setBackgroundResource(R.drawable.shouye);
			tabHost.setCurrentTabByTag("TWO");
			rc2.setChecked(true);
		} else if (state == 4) {
			rc3.setBackgroundResource(R.drawable.shouye);
			tabHost.setCurrentTabByTag("FIVE");
			rc5.setChecked(true);
		} else {
			// Branch order matters. With state 1, any flag other than 1, 2, 4 or 6 reaches the
			// "THREE" branch first; for example flag 9 with state 1 opens the map tab, not FOUR.
			if (flag == 1) {
				System.out.println("uuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuuu");
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("FOUR");
				rc4.setChecked(true);
			} else if (flag == 2 || flag == 4 || flag == 6) {
				// Flag 2 leaves rc3's background as it is. Flags 4 and 6 show the waiting
				// drawable, on which a centre tap does nothing.
				if (flag != 2) {
					rc3.setBackgroundResource(R.drawable.waiting);
				}
				// Built after tab FOUR was given myOrders, but on the same Intent object, before
				// that tab is selected.
				Bundle bundle = new Bundle();
				if (flag == 6 || flag == 4) {
					bundle.putString("gotime", gotime);
				}
				if (flag == 2) {
					bundle.putBoolean("jietou", jietou);
				}
				bundle.putInt("flag", flag);
				bundle.putString("orderid", orderid);
				myOrders.putExtras(bundle);
				tabHost.setCurrentTabByTag("FOUR");
			} else if (flag == 0 || state == 1) {
				tabHost.setCurrentTabByTag("THREE");
				
			} else if (flag == 3) {
				// Flag 3 sends type instead of flag, and its startdabiao background leads a centre
				// tap into the start-meter dialog.
				Bundle bundle = new Bundle();
				bundle.putInt("type", gotype);
				bundle.putString("orderid", orderid);
				myOrders.putExtras(bundle);
				rc3.setBackgroundResource(R.drawable.startdabiao);
				tabHost.setCurrentTabByTag("FOUR");
			} else if (flag == 5 || flag == 7 || flag == 8 || flag == 9||flag == 10||flag == 15||flag == 16) {
				// The drawable chosen per flag is what onClick later recognises. Flags 8 and 9
				// also carry jietou.
				Bundle bundle = new Bundle();
				if (flag == 7) {
					rc3.setBackgroundResource(R.drawable.waitingbtn);
				} else if (flag == 5) {
					rc3.setBackgroundResource(R.drawable.agree);
				} else if (flag == 8) {
					bundle.putBoolean("jietou", jietou);
					rc3.setBackgroundResource(R.drawable.commitphone);
				} else if (flag == 9) {
					bundle.putBoolean("jietou", jietou);
					rc3.setBackgroundResource(R.drawable.startdabiao);
				}else if (flag == 10) {
					rc3.setBackgroundResource(R.drawable.enddabiao);
				}else if (flag == 15) {
					rc3.setBackgroundResource(R.drawable.enddabiao);
				}else if (flag == 16) {
					rc3.setBackgroundResource(R.drawable.ride);
				}
				bundle.putInt("flag", flag);
				bundle.putString("orderid", orderid);
				myOrders.putExtras(bundle);
				tabHost.setCurrentTabByTag("FOUR");
			} else if(flag == 11){//个人信息状态
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("FIVE");
				rc5.setChecked(true);
			}else if(flag == 12){
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("FOUR");
				rc4.setChecked(true);
			}else if(flag == 13){
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("ONE");
				rc1.setChecked(true);
			}else if(flag == 14){
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("TWO");
				rc2.setChecked(true);
			}

			radioGroup.setOnCheckedChangeListener(this);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event opens the confirm dialog. Returning without calling super
		// keeps that event from the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定要退出程序吗?")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Each teardown step swallows its own exception, so a failing location
							// client or map view does not stop the exit.
							if (MyApp.instant.getlocClient() != null
									&& MyApp.instant.getlocClient().isStarted()) {
								try {
									MyApp.instant.getlocClient().stop();
								} catch (Exception e) {
								}
							}
							if (MyApp.instant.getMapView() != null) {
								try {
									MyApp.instant.getMapView().destroy();
								} catch (Exception e) {
								}
							}
							// Reset, stop ServiceDemo and set MyApp's flags before going to the
							// home screen, finishing, and calling MyApp.exit().
							flag = 0;
							state=0;
							stopService(new Intent(MainActivity.this, ServiceDemo.class));
							MyApp.instant.setFlag(true);
							MyApp.instant.setDabiaoflag(true);
							//关闭Activity、回到桌面
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(home);
							MainActivity.this.finish();
							MyApp.instant.exit();
						}
					}).show();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	/** Radio事件 **/
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		// With an active order, tab ONE opens but flag keeps the step and state 2 records the tab
		// for the next onStart. The shared map is cleared and hidden, with dingweiflag set.
		case R.id.main_radio_home: {
			MyApp.instant.setFlag(true);
			System.out.println("---------------------------------------");
			System.out.println("flag="+flag);
			if (flag == 2 || flag == 3 || flag == 4 || flag == 6 || flag == 5
					|| flag == 7 || flag == 8 || flag == 9 || flag == 10|| flag == 15||flag == 16) {
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("ONE");
				if (flag == 2) {
					flag = 2;
				} else if (flag == 3) {
					flag = 3;
				} else if (flag == 4) {
					flag = 4;
				} else if (flag == 6) {
					flag = 6;
				} else if (flag == 5) {
					flag = 5;
				} else if (flag == 7) {
					flag = 7;
				} else if (flag == 8) {
					flag = 8;
				} else if (flag == 9) {
					flag = 9;
				} else if (flag == 10) {
					flag = 10;
				}else if (flag == 15) {
					flag = 15;
				}else if (flag == 16){
					flag = 16;
				}
				state = 2;
				try {
					if (MyApp.instant.getMapView() != null) {
						MyApp.instant.setFlag(true);
						MyApp.instant.setDingweiflag(true);
						MyApp.instant.getMapView().getOverlays().clear();
						MyApp.instant.getMapView().refresh();
						MyApp.instant.getMapView().setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			} else {
				// Without an order, flag 13 and state 0 make a later onStart reopen tab ONE.
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("ONE");
				flag = 13;
				state = 0;
			}

			break;
		}
		case R.id.main_radio_task: {
			MyApp.instant.setFlag(true);
			// Viewing tab TWO clears the badge and the stored "othermessage". Without that, the
			// next onCreate would show "new" again.
			MyApp.instant.getNotifyBox().setText("");
			rc2.setText("");
			MyApp.instant.setNotifyBox(rc2);
			try {
				SharedPreferences sp = getSharedPreferences("othermessage",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
			} catch (Exception e) {

			}
			// With no phone saved under "login", the login screen opens and the tab is not
			// switched.
			SharedPreferences sp2 = getSharedPreferences("login", MODE_PRIVATE);
			String notiphone = sp2.getString("phone", "");
			if (notiphone.equals("")) {
				Intent intent = new Intent(MainActivity.this,
						PhoneLoginActivity.class);
				startActivity(intent);
				break;
			}
			if (flag == 2 || flag == 3 || flag == 4 || flag == 6 || flag == 5
					|| flag == 7 || flag == 8 ||flag == 9 || flag == 10 || flag == 15||flag == 16) {
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("TWO");
				if (flag == 2) {
					flag = 2;
				} else if (flag == 3) {
					flag = 3;
				} else if (flag == 4) {
					flag = 4;
				} else if (flag == 6) {
					flag = 6;
				} else if (flag == 5) {
					flag = 5;
				} else if (flag == 7) {
					flag = 7;
				} else if (flag == 8) {
					flag = 8;
				} else if (flag == 9) {
					flag = 9;
				} else if (flag == 10) {
					flag = 10;
				}else if (flag == 15) {
					flag = 15;
				}else if (flag == 16){
					flag = 16;
				}
				state = 3;
				try {
					if (MyApp.instant.getMapView() != null) {
						MyApp.instant.setFlag(true);
						MyApp.instant.setDingweiflag(true);
						MyApp.instant.getMapView().getOverlays().clear();
						MyApp.instant.getMapView().refresh();
						MyApp.instant.getMapView().setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			} else {
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("TWO");
				// No active order: flag 14 makes a later onStart reopen tab TWO.
				flag = 14;
				state = 0;
			}

			break;
		}
		case R.id.main_radio_member: {
			MyApp.instant.setFlag(true);
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			String notiphone = sp.getString("phone", "");
			if (notiphone.equals("")) {
				Intent intent = new Intent(MainActivity.this,
						PhoneLoginActivity.class);
				startActivity(intent);
			} else {
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("FOUR");
				if (flag == 2 || flag == 3 || flag == 4 || flag == 6
						|| flag == 5 || flag == 7 || flag == 8 || flag == 9
						|| flag == 10 || flag == 15||flag == 16) {
					// "cmt.broadcast" finishes every registered instance, this one included. The
					// new instance started with flag 1 then opens tab FOUR with MyOrdersActivity
					// instead of the order's screen.
					Intent intent2 = new Intent(
							"cmt.broadcast");
					sendBroadcast(intent2);
					try {
						if (MyApp.instant.getMapView() != null) {
							MyApp.instant.setFlag(true);
							MyApp.instant.setDingweiflag(true);
							MyApp.instant.getMapView().getOverlays().clear();
							MyApp.instant.getMapView().refresh();
							MyApp.instant.getMapView().setVisibility(
									View.GONE);
						}
					} catch (Exception e) {

					}
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 1);
					Intent intent = new Intent(MainActivity.this,
							MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					flag = 0;
					MyApp.instant.setFlag(true);
				} else {
					// No active order: flag 1 and state 0 make a later onStart open tab FOUR.
					Intent myOrders = new Intent(this,
							MyOrdersActivity.class);
					tabHost.addTab(tabHost.newTabSpec("FOUR")
							.setIndicator("FOUR").setContent(myOrders));
					tabHost.setCurrentTabByTag("FOUR");
					flag = 1;
					state = 0;
				}
			}
			break;
		}
		case R.id.main_radio_myself: {
			MyApp.instant.setFlag(true);
			SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
			String notiphone = sp.getString("phone", "");
			if (notiphone.equals("")) {
				Intent intent = new Intent(MainActivity.this,
						PhoneLoginActivity.class);
				startActivity(intent);
				break;
			}
			// With an active order, state 4 keeps tab FIVE across restarts; without one, flag 11
			// does.
			if (flag == 2 || flag == 3 || flag == 4 || flag == 6 || flag == 5
					|| flag == 7 || flag == 8 || flag == 9 || flag == 10 || flag == 15||flag == 16) {
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("FIVE");
				if (flag == 2) {
					flag = 2;
				} else if (flag == 3) {
					flag = 3;
				} else if (flag == 4) {
					flag = 4;
				} else if (flag == 6) {
					flag = 6;
				} else if (flag == 5) {
					flag = 5;
				} else if (flag == 7) {
					flag = 7;
				} else if (flag == 8) {
					flag = 8;
				} else if (flag == 9) {
					flag = 9;
				} else if (flag == 10) {
					flag = 10;
				}else if (flag == 15) {
					flag = 15;
				}else if (flag == 16){
					flag = 16;
				}
				state = 4;
				try {
					if (MyApp.instant.getMapView() != null) {
						MyApp.instant.setFlag(true);
						MyApp.instant.setDingweiflag(true);
						MyApp.instant.getMapView().getOverlays().clear();
						MyApp.instant.getMapView().refresh();
						MyApp.instant.getMapView().setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}

			} else {
				rc3.setBackgroundResource(R.drawable.shouye);
				tabHost.setCurrentTabByTag("FIVE");
				flag = 11;
				state = 0;
			}
			break;
		}
		}

	}

	/** 必要按钮点选事件 **/
	public void onClick(View v) {
		switch (v.getId()) {
		// The GPS prompt held back by the first-run guide happens here, once per MyApp lifetime.
		case R.id.yindaoimage:
			yindaoImage.setVisibility(View.GONE);
			if(!MyApp.instant.isGpsflag()){
				//启动gps设置
		    	OpenGps openGps = new OpenGps();
		    	openGps.openGPSSettings(MainActivity.this);
		    	MyApp.instant.setGpsflag(true);
			}
			break;
		case R.id.main_radio_joint:
			// rc3 is outside the radio group, so the radio buttons are cleared by hand.
			rc1.setChecked(false);
			rc2.setChecked(false);
			rc4.setChecked(false);
			rc5.setChecked(false);
			// Waiting drawables mean the step awaits the other side, so the tap is ignored.
			if (rc3.getBackground().getConstantState()
					.equals(getResources().getDrawable(R.drawable.waiting).getConstantState())
					|| rc3.getBackground().getConstantState()
							.equals(getResources().getDrawable(R.drawable.waitingbtn).getConstantState())) {

			} else {
				// The shouye background means another tab is showing: the tap returns to the map
				// tab and turns rc3 into fabu. Flag 0 leaves state as it was.
				if (rc3.getBackground()
						.getConstantState()
						.equals(getResources().getDrawable(R.drawable.shouye)
								.getConstantState())) {
					rc3.setBackgroundResource(R.drawable.fabu);
					tabHost.setCurrentTabByTag("THREE");
					if (flag == 1||flag == 11||flag == 12||flag == 13||flag == 14) {
						state = 1;
					}
					if (flag == 2 || flag == 3 || flag == 4 || flag == 6
							|| flag == 5 || flag == 7 || flag == 8 || flag == 9
							|| flag == 10 || flag == 15 || flag == 16) {
						if (flag == 2) {
							flag = 2;
						} else if (flag == 3) {
							flag = 3;
						} else if (flag == 4) {
							flag = 4;
						} else if (flag == 6) {
							flag = 6;
						} else if (flag == 5) {
							flag = 5;
						} else if (flag == 7) {
							flag = 7;
						} else if (flag == 8) {
							flag = 8;
						} else if (flag == 9) {
							flag = 9;
						} else if (flag == 10) {
							flag = 10;
						}else if (flag == 15) {
							flag = 15;
						}else if (flag == 16){
							flag = 16;
						}
						state = 1;
					}

				} else {
					// Every remaining action needs a saved phone. Without one this instance
					// finishes after opening the login screen.
					SharedPreferences sp = getSharedPreferences("login",
							MODE_PRIVATE);
					String notiphone = sp.getString("phone", "");
					if (notiphone.equals("")) {
						Intent intent = new Intent(MainActivity.this,
								PhoneLoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						// The fabu background opens PlaceOrderActivity whatever the flag, so it
						// takes priority over the step branches below.
						if (rc3.getBackground()
								.getConstantState()
								.equals(getResources()
										.getDrawable(R.drawable.fabu)
										.getConstantState())) {
							rc3.setBackgroundResource(R.drawable.fabu);
							state = 0;
							Intent intent3 = new Intent(this,
									PlaceOrderActivity.class);
							startActivity(intent3);
						} else if (flag == 5) {
							try {
								MyApp.instant.getMapView().getOverlays().clear();
							} catch (Exception e) {
							}
							rc3.setBackgroundResource(R.drawable.agree);

							// 检查双方订单id
							if (MyApp.instant.getMyoid().equals("") ||
									MyApp.instant.getHisoid().equals("")) {
								Toast.makeText(this, "获取订单id失败，请重新请求订单详情", Toast.LENGTH_SHORT).show();
								break;
							}
							
							AgreeTogether agree = new AgreeTogether(this,
									orderid,MyApp.instant.isPaycash(),MyApp.instant.getPerdictmoney());
							SyncServerSendRecvJson server1 = new SyncServerSendRecvJson(
									HttpState.agreeTogether, agree,
									10);
							Map<String, String> paramsSend = new HashMap<String, String>();
							try {
								paramsSend.put("oidMy", MyApp.instant.getMyoid());
								paramsSend.put("oidHis", MyApp.instant.getHisoid());
								if (!MyApp.instant.isPaycash()) {// 钱包支付
									paramsSend.put("payType", MyApp.instant.getPayType()+"");// 钱包支付类型
								}
							} catch (Exception e) {
							}
							server1.execute(paramsSend);

						} else if (flag == 8) {
							// The driver phone can be submitted only while getStateF() isn't 3 and
							// getDriverPhone() still equals the placeholder string compared here.
							// An empty orderid falls back to MyApp's order id.
							if (MyApp.instant.getStateF() == 3) {
								Toast.makeText(this, "拼友还没有开始打表不能提交司机手机号", Toast.LENGTH_SHORT).show();
								break;
							}
							if (!MyApp.instant.getDriverPhone().equals("订单处理中")) {
								Toast.makeText(this, "司机手机号已经提交", Toast.LENGTH_SHORT).show();
								break;
							}
							Bundle bundle = new Bundle();
							if (orderid.equals("")) {
								bundle.putString("orderid",
										MyApp.instant.getOrderidString());
							} else {
								bundle.putString("orderid", orderid);
							}
							Intent intent3 = new Intent(this,
									SubmitDriverPhoneActivity.class);
							intent3.putExtras(bundle);
							startActivity(intent3);
						} else if (flag == 9||flag == 3) {
							try {
								MyApp.instant.getMapView().getOverlays().clear();
							} catch (Exception e) {
							}
							new AlertDialog.Builder(this)
									.setTitle("提示")
									.setMessage("请在上车后开始打表")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 请求开始打表
													StartTaxiMeter taximeter = new StartTaxiMeter(MainActivity.this,new Handler(){

														@Override
														public void handleMessage(Message msg) {
															// The reply's time value and the unpadded current
															// timestamp go to "spaceoftime". The next instance
															// is then started with flag 10 when coming from 9,
															// or 15 when coming from 3.
															orderTId = msg.getData().getString("orderTId");
															String spaceoftime = msg.getData().getString("time");
															Calendar ca = Calendar.getInstance();
															mYear =ca.get(Calendar.YEAR);
														  	mMonth =ca.get(Calendar.MONTH);
														  	mDay =ca.get(Calendar.DAY_OF_MONTH);
														  	hour = ca.get(Calendar.HOUR_OF_DAY);
														  	minute = ca.get(Calendar.MINUTE);
														  	second = ca.get(Calendar.SECOND);
														  	
														  	dayAddTime = mYear+"-"+(mMonth+1)+"-"+mDay+" "+hour+":"+minute+":"+second;
														  	
														  	SharedPreferences sp = getSharedPreferences("spaceoftime", MODE_PRIVATE);
															SharedPreferences.Editor editor = sp.edit();
															editor.putString("time", spaceoftime);
															editor.putString("currenttime", dayAddTime);
															editor.commit();
															
															MyApp.instant.setFlag(true);
								
							    							Bundle bundle = new Bundle();
							    							if(flag==9){
							    								bundle.putInt("flag", 10);
							    							}else{
							    								bundle.putInt("flag", 15);
							    							}
							    							bundle.putString("orderid", orderTId);
							    							// Sent before the new instance starts, so the
							    							// instances already registered close.
							    							Intent intent2 = new Intent("cmt.broadcast");
								    					    sendBroadcast(intent2); 
															Intent intent = new Intent(MainActivity.this,MainActivity.class);
															intent.putExtras(bundle);
															startActivity(intent);
														}
														
													});
													
													
													// Up to ten decimals, no trailing zeros and no
													// exponent, so a latitude of 39.9 is sent as "39.9",
													// with a decimal point whatever the device's language.
													DecimalFormat df=new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
													// Position is read when the user confirms, not when
													// the dialog was built.
													String maplatitude = df.format(MyApp.instant.getMyLocation().getLatitude());
													String maplongitude = df.format(MyApp.instant.getMyLocation().getLongitude());
													SyncServerSendRecvJson server = new SyncServerSendRecvJson(
															HttpState.daBiaoBegin, taximeter,
															10, 1);
													Map<String, String> paramsSend = new HashMap<String, String>();
													// The start request prefers the launch orderid and
													// falls back to MyApp's order id when it is empty.
													if(orderid.equals("")){
														paramsSend.put("oid", MyApp.instant.getOrderidString());
													}else{
														paramsSend.put("oid", orderid);
													}
													paramsSend.put("latitude", maplatitude);
									            	paramsSend.put("longitude", maplongitude);
									            	paramsSend.put("posType", "1");
													server.execute(paramsSend);

													
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();

						} else if (flag == 10||flag==15) {
							try {
								MyApp.instant.getMapView().getOverlays().clear();
								MyApp.instant.getMapView().refresh();
							} catch (Exception e) {
							}
							new AlertDialog.Builder(this)
									.setMessage("即将下车，结束打表")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													DecimalFormat df=new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
													String maplatitude = df.format(MyApp.instant.getMyLocation().getLatitude());
													String maplongitude = df.format(MyApp.instant.getMyLocation().getLongitude());
													EndDaBiao endTaxiMeter = new EndDaBiao(MainActivity.this);
													SyncServerSendRecvJson server1 = new SyncServerSendRecvJson(
															HttpState.daBiaoEnd, endTaxiMeter,
															10, 1);
													Map<String, String> paramsSend1 = new HashMap<String, String>();
													// The order of preference is the reverse of the
													// start request: MyApp's order id first, the launch
													// orderid only when that is empty.
													if(!MyApp.instant.getOrderidString().equals("")){
														paramsSend1.put("oid", MyApp.instant.getOrderidString());
													}else{
														paramsSend1.put("oid", orderid);
													}
													
				                    				paramsSend1.put("latitude", maplatitude);
				                    				paramsSend1.put("longitude", maplongitude);
				                    				paramsSend1.put("posType", "1");
													server1.execute(paramsSend1);
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).show();
						}else if(flag == 16){
							// Flag 16 opens HeChengexplainActivity and leaves flag and rc3 as they
							// are.
							Intent hechengIntent = new Intent(this,HeChengexplainActivity.class);
							startActivity(hechengIntent);
						} 
						else {
							// Any other case returns to the map tab with the fabu background and
							// resets flag to 0.
							rc3.setBackgroundResource(R.drawable.fabu);
							homeIntent = new Intent(this, BasicMapActivity.class);
							tabHost.setCurrentTabByTag("THREE");
							flag = 0;
						}
					}
				}
			}
			break;
		}
	}

	/** 定义广播接收事件 **/
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Finishes this instance whenever "cmt.broadcast" arrives, including broadcasts sent by
		// this class itself before it relaunches.
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("首页首页首页首页首页首页首页首页首页首页首页首页");

			finish();
		}
	};

	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Marks the tab TWO badge; the text is cleared when that tab is chosen.
			rc2.setText("new");
		}
	};

	/** 关闭该页面 **/
	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in onStart.
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(broadcastReceiver2);
	}

}
