/*
 * Lets the logged-in user edit and save a commuting route: home and work addresses, go and back
 * times, and workdays. On start it reads a flag from the launching intent; flags 5 and 6 carry a
 * point picked on the address search screen, whose coordinates go into the "lng_b" or "lng_end"
 * preferences. It then fetches the user record once, turns its workday numbers into weekday ticks,
 * and fills the fields either straight from the record or preferring values kept in MyApp and the
 * "weekday" preferences. Because opening an address search finishes this screen, pending edits
 * live in MyApp and preferences until a successful save clears them.
 */
package com.example.pinchuzudesign2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.Activity.PublicMessageActivity;
import com.example.pinchuzudesign2.Activity.SearchAddrActivity;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.tools.WeekZH;
import com.example.pinchuzudesign2.wheelTimeDemo.ChooseTimeDialog;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

/***
 * 设置路线
 */
public class RouteSetActivity extends PublicMessageActivity  implements View.OnClickListener {
	EditText /** 家住地 */homeAddr,/** 工作地 */companyAddr,//上班时间
			/** 上班时间 */goTime,/** 下班时间 */backTime,weekDay;//选择日期
	Button backButton,nextStep;
	RelativeLayout topLayout;
	TextView headView;
	/**
	 * Read as longs and divided by 1e6 when saved, so they hold degrees times a million, e.g.
	 * 116397000 is sent as 116.397.
	 */
	long lat,lng;
	/**
	 * 5 means a home point was just picked and 6 a work point; when the intent has no extras the
	 * exception in onStart is swallowed and the flag keeps its old value, 0 on a first start,
	 * which shows the stored record unchanged.
	 */
	int flag;//标记从哪个页面进入
	
	String userid;//登录用户id
	MUser mUser;
	
	/**
	 * Labels are index-aligned with ischoosed: index 0 is Monday through index 6 Sunday, and the
	 * weekday dialog shows both arrays together.
	 */
	String weeks[] = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	boolean ischoosed[] = new boolean[7];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_set);
		MyApp.instant.addActivity(this);
		MyApp.instant.setContext(this);
		findView();
	}
	
	public void findView() 
	{
		backButton=(Button) findViewById(R.id.head_left01);
		nextStep =(Button) findViewById(R.id.hander_right01);
		headView=(TextView) findViewById(R.id.headtext);
		headView.setBackgroundResource(R.drawable.routetopimage);
		topLayout=(RelativeLayout) findViewById(R.id.titletop);
		backButton.setBackgroundResource(R.drawable.canclemotifybtn_bg);
		nextStep.setBackgroundResource(R.drawable.storebtn_bg);
		topLayout.setBackgroundResource(R.drawable.myorderstopimage);
		
		homeAddr = (EditText) findViewById(R.id.homeAddr);
		companyAddr = (EditText) findViewById(R.id.compannyaddr);
		goTime = (EditText) findViewById(R.id.gotime);
		backTime = (EditText) findViewById(R.id.backtime);
		weekDay = (EditText) findViewById(R.id.week);
		weekDay.setOnClickListener(this);
		homeAddr.setOnClickListener(this);
		companyAddr.setOnClickListener(this);
		goTime.setOnClickListener(this);
		backTime.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		try {
			Intent intent = getIntent();
			 // getExtras() may return null here; the resulting exception is caught below, so a
			 // plain launch still reaches the user fetch.
			 flag =intent.getExtras().getInt("flag") ;
			if(flag == 5){
				lng = intent.getExtras().getLong("lng_b");
				lat = intent.getExtras().getLong("lat_b");
				MyApp.instant.setHomeAddr(intent.getExtras().getString("homeAddr"));
				// Home coordinates are written to the "lng_b" file under keys "lng_s"/"lat_s",
				// where the save handler reads them back; commit() writes before returning.
				SharedPreferences.Editor edt1 = getSharedPreferences("lng_b", Context.MODE_PRIVATE).edit();
				edt1.putLong("lng_s", lng);
				edt1.putLong("lat_s", lat);
				edt1.commit();
			}else if(flag == 6){
				MyApp.instant.setCompanyAddr(intent.getExtras().getString("companyAddr"));
				lng = intent.getExtras().getLong("lng_e");
				lat = intent.getExtras().getLong("lat_e");
				// Work coordinates go to the "lng_end" file under "lng_e"/"lat_e", again read back
				// only at save time.
				SharedPreferences.Editor edt1 = getSharedPreferences("lng_end", Context.MODE_PRIVATE).edit();
				edt1.putLong("lng_e", lng);
				edt1.putLong("lat_e", lat);
				edt1.commit();
			} 
		} catch (Exception e) {
		}
		// An empty id is sent as-is when nobody has logged in.
		userid = this.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", "");
		// The user record is fetched only while the screen has none, so coming back to the screen
		// keeps what the user changed and has not saved yet.
		if (mUser != null)
			return;
		GetUserInfor userInfor = new GetUserInfor();
		SyncServerSendRecvJson json = new SyncServerSendRecvJson(HttpState.getUser, userInfor, 3);
		Map<String, String>map = new HashMap<String, String>();
		map.put("objid",userid );
		json.execute(map);
		
	}
	
	/**
	 * Handles the reply to the user fetch: it fills mUser and ischoosed, then fills the text
	 * fields, while its onStart and onEnd show and remove a progress dialog around the request.
	 */
	class GetUserInfor implements HanderAction{
		MyProgressDialog dialog = new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand command = (ServerSendCommand) message;
			if(command == null){
				Toast.makeText(RouteSetActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}else if(command.isIsrequest()){
				Type type = new TypeToken<MUser>(){}.getType();
				mUser =MyApp.gsontools.getGson().fromJson(command.getValue(), type);
				// Server workday codes map to ticks with "1"–"6" as Monday–Saturday and "0" as
				// Sunday, e.g. "1,3,0" ticks indexes 0, 2 and 6; ticks are only set, never
				// cleared, so earlier ones remain.
				if(mUser.getWorkday() != null && !mUser.getWorkday().equals("")){
					String weeksString = mUser.getWorkday();
					String [] weeks  = weeksString.split(",");
					for (int i = 0; i < weeks.length; i++) {
						
						 if(weeks[i].equals("1")){
							 ischoosed[0] = true;
						 }
						 if(weeks[i].equals("2")){
							 ischoosed[1] = true;
						 }
						 if(weeks[i].equals("3")){
							 ischoosed[2] = true;
						 }
						 if(weeks[i].equals("4")){
							 ischoosed[3] = true;
						 }
						 if(weeks[i].equals("5")){
							 ischoosed[4] = true;
						 }
						 if(weeks[i].equals("6")){
							 ischoosed[5] = true;
						 }
						 if(weeks[i].equals("0")){
							 ischoosed[6] = true;
						 }
					}
				}
					/**
					 *   flag==0 时直接显示用户信息
					 */
				if(flag == 0){
					// With flag 0 the record alone fills every field, ignoring any values pending
					// in MyApp or preferences.
					homeAddr.setText(mUser.getQidian());
					companyAddr.setText(mUser.getZdian());
					goTime.setText(mUser.getGoTime());
					backTime.setText(mUser.getBackTime());
					// 显示时先将后台获取的数字转换为周
					if(mUser.getWorkday() != null){
						WeekZH zhuanhuan = new WeekZH(mUser.getWorkday());
						weekDay.setText(zhuanhuan.SZtoxingqi());
						}
				}else if (flag == 5  || flag == 6){
					/***
					 * 从选择地址页面返回时
					 */
					if(!MyApp.instant.getHomeAddr().equals(""))
					  homeAddr.setText(MyApp.instant.getHomeAddr());
					else 
						homeAddr.setText(mUser.getQidian());
					// As with the home address above, each field prefers a non-empty value held in
					// MyApp from an earlier visit and falls back to the server record otherwise.
					if(!MyApp.instant.getCompanyAddr().equals(""))
						companyAddr.setText(MyApp.instant.getCompanyAddr());
					else
						companyAddr.setText(mUser.getZdian());
					if(!MyApp.instant.getGotime().equals(""))
					     goTime.setText(MyApp.instant.getGotime());
					else
						goTime.setText(mUser.getGoTime());
					if(!MyApp.instant.getBacktime().equals(""))
						backTime.setText(MyApp.instant.getBacktime());
					else
						backTime.setText(mUser.getBackTime());
					
					// This holds the Chinese weekday labels as shown, saved by the weekday dialog,
					// so it can go straight into the field without conversion.
					String week = getSharedPreferences("weekday",
							Context.MODE_PRIVATE).getString("week", "");
					if (!week.equals("") && week != null)
						weekDay.setText(week);
					else {
						if(mUser.getWorkday() != null){
						WeekZH zhuanhuan = new WeekZH(mUser.getWorkday());
						weekDay.setText(zhuanhuan.SZtoxingqi());
						}
					}
				}
				
			}
		}
		@Override
		public void onError(int errorCode) {
			
			
		}
		@Override
		public void onStart() {
			dialog.show(RouteSetActivity.this, "正在请求数据，请稍等...");
	
		}
		@Override
		public void onEnd() {
			dialog.remove();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.head_left01:
			finish();
			break;
		case R.id.gotime:
			// The handler rebuilds the time as hour:minute and round-trips it through "HH:mm", so
			// hour 7 and minute "05" become "07:05"; storing it in MyApp keeps it when the screen
			// is left for an address search.
			ChooseTimeDialog chooseTimeDialog = new ChooseTimeDialog(
					RouteSetActivity.this, goTime, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							int hour = msg.getData().getInt("hour");
							String minute = msg.getData().getString("minute");
							String time = hour + ":" + minute;
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							Date date1;
							try {
								date1 = sdf.parse(time);
								String newtime = sdf.format(date1);
								goTime.setText(newtime);
								MyApp.instant.setGotime(goTime.getText().toString());
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
			AlertDialog dialog = chooseTimeDialog.getAlert();
			dialog.show();
			
			break;
		case R.id.homeAddr:
			// Flag 5 tells the search screen the home point is being chosen; this screen then
			// finishes, so anything not kept in MyApp or preferences is lost.
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 5);
			Intent otherintent = new Intent(RouteSetActivity.this,
					SearchAddrActivity.class);
			otherintent.putExtras(bundle);
			startActivity(otherintent);
			finish();
			break;
		case R.id.compannyaddr:
			Bundle bundle1 = new Bundle();
			// Flag 6 marks the work point, mirroring the home case.
			bundle1.putInt("flag", 6);
			Intent intent1 = new Intent(RouteSetActivity.this,
					SearchAddrActivity.class);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			finish();
			break;
		case R.id.backtime:
			// Same formatting as the go time, stored in MyApp's back time instead.
			ChooseTimeDialog chooseTimeDialog1 = new ChooseTimeDialog(
					RouteSetActivity.this, backTime, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							int hour = msg.getData().getInt("hour");
							String minute = msg.getData().getString("minute");
							String time = hour + ":" + minute;
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							Date date2;
							try {
								date2 = sdf.parse(time);
								String newtime = sdf.format(date2);
								backTime.setText(newtime);
								MyApp.instant.setBacktime(backTime.getText().toString());
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					});
			AlertDialog dialog1 = chooseTimeDialog1.getAlert();
			dialog1.show();
			
			break;
		case R.id.week:
			// Ticks write into ischoosed as they are clicked, so they stay changed even if the
			// dialog is cancelled, although the text field then keeps its old text.
			AlertDialog dialog2 = new AlertDialog.Builder(this)
					.setTitle("选择拼车时间")
					.setMultiChoiceItems(weeks, ischoosed,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isCheck) {
									ischoosed[which] = isCheck;
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Builds the label list from the ticks, e.g. Monday and Friday
									// give "星期一,星期五," before the trailing comma is cut.
									String everydate = "";
									for (int i = 0; i < ischoosed.length; i++) {
										if (ischoosed[i])
											everydate = everydate + weeks[i]
													+ ",";
									}
									dialog.dismiss();
									weekDay.setText("");
									// 去掉末尾的逗号，未选择时保持为空
									if (everydate.length() > 0)
										everydate = everydate.substring(0,
												everydate.length() - 1);
									weekDay.setText(everydate);
									
									// Saving the label text lets the weekday choice survive a trip
									// to the address search screen; a successful save clears it.
									SharedPreferences edit = getSharedPreferences("weekday",Context.MODE_PRIVATE);
									Editor editor = edit.edit();
									editor.putString("week",weekDay.getText().toString() );
									editor.commit();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.hander_right01:
			// Address and time fields are checked first, and the weekday field only once they all
			// hold text.
			if (companyAddr.getText().toString().equals("")
					|| homeAddr.getText().toString().equals("")
					|| goTime.getText().toString().equals("")
					|| backTime.getText().toString().equals("")) {
				Toast.makeText(RouteSetActivity.this,
						"家住地址或工作地址或上下班时间不能为空", Toast.LENGTH_SHORT).show();
			} else if (weekDay.getText().toString().equals("")) {
				Toast.makeText(RouteSetActivity.this, "选择日期不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				// 保存时将得到的选择文字转换成数字
				WeekZH zhuanhuan = new WeekZH(weekDay.getText().toString());
				// Both coordinate files are read here; a stored 0/0 pair counts as "no point
				// picked".
				SharedPreferences preferences = getSharedPreferences("lng_b",
						Context.MODE_PRIVATE);
				SharedPreferences sharedPreferences = getSharedPreferences(
						"lng_end", Context.MODE_PRIVATE);
				
				// An unpicked point needs the coordinates of the user record, which has not come.
				if (mUser == null && (preferences.getLong("lng_s", 0) == 0 && preferences.getLong("lat_s", 0) == 0
						|| sharedPreferences.getLong("lng_e", 0) == 0 && sharedPreferences.getLong("lat_e", 0) == 0)) {
					MessageErr("网络异常");
					break;
				}
				SaveRoute saveRoute = new SaveRoute();
				SyncServerSendRecvJson json = new SyncServerSendRecvJson(HttpState.saveUserWay, saveRoute, 3);
				Map<String, String>map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("qidian", homeAddr.getText().toString());
				map.put("zdian", companyAddr.getText().toString());
				map.put("goTime", goTime.getText().toString());
				map.put("backTime", backTime.getText().toString());
				map.put("workday", zhuanhuan.XQtoshuzi());
				// With no picked home point the record's start coordinates are sent as they are;
				// otherwise the stored long is divided by 1e6 to give degrees.
				if(preferences.getLong("lng_s", 0) == 0 && preferences.getLong("lat_s", 0) == 0){
					map.put("lng_b", mUser.getQiDianXY()[0]+"");
					map.put("lat_b", mUser.getQiDianXY()[1]+"");
				}else{
					map.put("lng_b", preferences.getLong("lng_s", 0)/1e6+"");
					map.put("lat_b", preferences.getLong("lat_s", 0)/1e6+"");
				}
				// The work point follows the same rule, using the record's end coordinates as the
				// fallback.
				if(sharedPreferences.getLong("lng_e", 0) == 0 && sharedPreferences.getLong("lat_e", 0) == 0){
					map.put("lng_e", mUser.getzDianXY()[0]+"");
					map.put("lat_e", mUser.getzDianXY()[1]+"");
				}else{
					map.put("lng_e", sharedPreferences.getLong("lng_e", 0)/1e6+"");
					map.put("lat_e", sharedPreferences.getLong("lat_e", 0)/1e6+"");
				}
				json.execute(map);
			}
			break;
		}
		
	}
	
	/**
	 * Handles the save reply: on success it shows the server's text, empties the MyApp holders and
	 * the "weekday" preferences, and closes the screen; the coordinate preferences are left as
	 * they are, so a later save reuses them.
	 */
	class SaveRoute implements HanderAction{
		MyProgressDialog dialog =new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand command = (ServerSendCommand) message;
			if(command == null){
				MessageErr("网络异常");
			}else if(command.isIsrequest()){
				MessageTip(command.getValue());
				MyApp.instant.setHomeAddr("");
				MyApp.instant.setCompanyAddr("");
				MyApp.instant.setGotime("");
				MyApp.instant.setBacktime("");
				SharedPreferences edit = getSharedPreferences("weekday",Context.MODE_PRIVATE);
				Editor editor = edit.edit();
				editor.clear();
				editor.commit();
				finish();
			}else{
				// A reply not marked as a request success shows the server's own message and keeps
				// the screen open for another try.
				MessageErr(command.getValue());
			}
		}
		@Override
		public void onError(int errorCode) {
			
		}
		@Override
		public void onStart() {
			dialog.show(RouteSetActivity.this, "正在保存数据，请稍等...");
		}
		@Override
		public void onEnd() {
			dialog.remove();
		}
	}
	
	/**
	 *  重写手机按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down finishes the screen and returns false without passing the event on;
		// every other key event takes the normal dispatch.
		boolean ret=false;
		// 按下键盘上返回按钮
		if(event.getAction() ==KeyEvent.ACTION_DOWN && event.getKeyCode() ==KeyEvent.KEYCODE_BACK){
			finish();
			ret= false;
		}else{
			ret=super.dispatchKeyEvent(event);
		}
		return ret;
	}
}
