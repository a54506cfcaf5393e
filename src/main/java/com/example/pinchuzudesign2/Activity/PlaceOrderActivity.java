/*
 * Builds a ride order from a pick-up place, a drop-off place, an immediate or booked start time
 * and a rider count of one or two, then sends it to the server and hands the result to
 * MainActivity. Pick-up and drop-off coordinates and labels live in the "zystart" and "zyend"
 * preference files. The booked time lives in "zydate", and the day strings and located position
 * are cached on MyApp.instant. onStart rebuilds the screen from these each time. Picking an
 * address opens SearchAddrActivity and finishes this screen. The next-step button checks the
 * fields and sends makeOrder2, whose reply handler clears the saved order state and opens
 * MainActivity with a result flag.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.wheelTimeDemo.WheelView;
import com.example.pinchuzudesign2.wheelTimeDemo.ZYChooseTimeDialog;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

public class PlaceOrderActivity extends PublicMessageActivity implements View.OnClickListener{
	/**
	 * Holds the "time" extra; onStart selects the immediate option only when it equals "timely".
	 */
	String timeType;
	Button backButton,gmnextStep,zynextStep,nextStep;
	TextView headView,zygoAddr,zyOffAddr,zyChooseRenshu;
	RelativeLayout topLayout;
	RadioGroup group;
	RadioButton timely,appointment;
	LinearLayout choosetimelayout;
	WheelView  country,city;
	String[] times=null;
	/**
	 * Filled in onStart from the "dateAddTime" key of the "date" preferences.
	 */
	public static String dateString;
	ArrayAdapter<String> adapter;
	String[] dateStrings=null;
	/**
	 * The zy coordinates are degrees times 1E6, with suffix _s for pick-up and _e for drop-off; a
	 * missing preference key leaves them 0.
	 */
	long lat,lng,zylat_s,zylat_e,zylng_s,zylng_e;
	/**
	 * onStart overwrites this default with the "flag" extra when the intent has extras.
	 */
	int flag=8;
	int year,month,day,hour, minute,second;
    String phoneString="",myposition="",strInfo="",cityString="";
    String currentTime;
    /**
     * Booked time text in the form "<day> HH:mm", restored in onStart and written by the time
     * dialog.
     */
    public static String zydatestring;
	MKSearch mkSearch;
	public String startAddress,endAddress;
	/**
	 * Items of the rider-count dialog; at submit only the first one maps to "1", any other text to
	 * "2".
	 */
	String[] renshu={"一个人","二个人"};
	String objid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_place_order);
		findView();
		
		// Builds a timestamp from the clock; the fields are not zero-padded, so 9:05:07 becomes
		// "9:5:7".
		Calendar ca = Calendar.getInstance();  
         month=ca.get(Calendar.MONTH);//获取月份，0表示1月份  
         day=ca.get(Calendar.DATE);//获取年月日  
         year=ca.get(Calendar.YEAR);  
         hour=ca.get(Calendar.HOUR_OF_DAY);//获取小时  
         minute=ca.get(Calendar.MINUTE);//获取分钟     
         second=ca.get(Calendar.SECOND);//获取秒
        
       currentTime= year+"-"+(month+1)+"-"+day+" "+hour+":"+minute+":"+second;
		
	}

	public void  findView(){
		topLayout=(RelativeLayout)findViewById(R.id.titletop);
		topLayout.setBackgroundResource(R.drawable.zytopimage);
		headView=(TextView) findViewById(R.id.headtext);
		headView.setBackgroundResource(R.drawable.placetopimage);
		backButton=(Button) findViewById(R.id.head_left01);
		backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
		nextStep=(Button)findViewById(R.id.hander_right01);
	
		zyChooseRenshu=(TextView) findViewById(R.id.zyChooserenshu);
		zygoAddr=(TextView) findViewById(R.id.zygoaddr);		
		zyOffAddr=(TextView) findViewById(R.id.zyoffaddr);
		zynextStep=(Button) findViewById(R.id.zynextStep);
		group=(RadioGroup) findViewById(R.id.group);
		timely=(RadioButton) findViewById(R.id.list);
		appointment=(RadioButton) findViewById(R.id.ditu);
		choosetimelayout=(LinearLayout)findViewById(R.id.choosetimelayout);
		timely.setOnClickListener(this);
		appointment.setOnClickListener(this);
		zygoAddr.setOnClickListener(this);
		zyOffAddr.setOnClickListener(this);
		zyChooseRenshu.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nextStep.setVisibility(View.GONE);
		zynextStep.setOnClickListener(this);
		// Immediate departure is the default, and the unselected option is drawn in black while
		// the selected one turns white.
		timely.setChecked(true);
		appointment.setTextColor(Color.BLACK);
	}
	
	 @Override
	    protected void onStart() {  
	        super.onStart();  
	        // A new search object is made on each onStart and the previous one destroyed, so only
	        // one listener is live at a time.
	        MyApp.instant.setContext(PlaceOrderActivity.this);
	        // A new search object is made on every onStart, the previous one destroyed. Only
	        // reverse-geocode results are handled.
	        if (mkSearch != null) {
	            mkSearch.destory();
	        }
	        mkSearch = new MKSearch();
	        mkSearch.init(MyApp.instant.getmBMapMan(), new MKSearchListener() {
	            @Override
	            public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {

	            }

	            @Override
	            public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {

	            }

	            @Override
	            public void onGetSuggestionResult(MKSuggestionResult result, int error) {

	            }

	            @Override
	            public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
	            }

	            @Override
	            public void onGetPoiResult(MKPoiResult result, int type, int error) {

	            }

	            @Override
	            public void onGetPoiDetailSearchResult(int type, int error) {

	            }

	            @Override
	            public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {

	            }

	            @Override
	            public void onGetBusDetailResult(MKBusLineResult result, int error) {

	            }

	            @Override
	            public void onGetAddrResult(MKAddrInfo result, int error) {
	                // A null result or any other result type is ignored.
	                if (null != result && result.type == MKAddrInfo.MK_REVERSEGEOCODE) {

	                    strInfo=result.strAddr;
	                    cityString=result.addressComponents.city;
	                    MyApp.instant.setCityString(cityString);
	                    // The "我的位置" label is shown only when the geocoder returned a non-empty
	                    // address.
	                    if(!strInfo.equals("")){
	                        zygoAddr.setText("我的位置");
	                    }
	                    MyApp.instant.setMyposition(strInfo);
	                    // Converts the current location to the same scaled form as the saved
	                    // points, e.g. 39.915 becomes 39915000.
	                    zylat_s=(long)(MyApp.instant.getMyLocation().getLatitude()*1E6);
	                    zylng_s=(long)(MyApp.instant.getMyLocation().getLongitude()*1E6);
	                    // Saving the located point as the pick-up lets a later onStart restore it
	                    // even after this activity was finished.
	                    SharedPreferences sharedPreferences=getSharedPreferences("zystart", Context.MODE_PRIVATE);
	            		Editor editor=sharedPreferences.edit();
	            		editor.putLong("zylat", zylat_s);
	            		editor.putLong("zylng", zylng_s);
	            		editor.putString("startaddr", "我的位置");
	            		editor.commit();
	                }
	            }
	        });
	        MyApp.instant.setPublicflag(14);

	    	// The phone number from the login preferences is sent with the order; it is empty when
	    	// none was saved.
	    	SharedPreferences perP= getSharedPreferences("login", Context.MODE_PRIVATE);
	    	phoneString=perP.getString("phone", "");
	    	
	    	SharedPreferences sharedPreferences=getSharedPreferences("date", Context.MODE_PRIVATE);
	    	String  date= sharedPreferences.getString("dateAddTime", "");
	    	PlaceOrderActivity.dateString=date;
	    	
	    	SharedPreferences sp2=getSharedPreferences("zydate", Context.MODE_PRIVATE);
			zydatestring=sp2.getString("zytime", "");
			// Shows the saved booked time in place of the default label; submit treats the label
			// "预约" as no time chosen.
			if (!zydatestring.equals("")) {
				appointment.setText(zydatestring);
			}
			// Restores the pick-up and drop-off chosen in SearchAddrActivity, which return here
			// through these preference files.
			SharedPreferences zystart=getSharedPreferences("zystart", Context.MODE_PRIVATE);
			zylat_s=zystart.getLong("zylat", 0);
			zylng_s=zystart.getLong("zylng", 0);
			zygoAddr.setText(zystart.getString("startaddr", ""));
			
			SharedPreferences zyend=getSharedPreferences("zyend", Context.MODE_PRIVATE);
			zylat_e=zyend.getLong("zylat", 0);
			zylng_e=zyend.getLong("zylng", 0);
			zyOffAddr.setText(zyend.getString("endaddr",""));
			
			 // An intent without extras makes getExtras() return null, and the resulting exception
			 // falls through to the outer catch, which still tries to locate the user.
			 try {
		         	Intent intent=getIntent();
		         	flag=intent.getExtras().getInt("flag");
		        	timeType=intent.getExtras().getString("time");
		          	// Any value other than "timely", such as "order" sent by this screen, selects
		          	// the booked option.
		          	if (timeType.equals("timely")) {
		        			timely.setChecked(true);
		        			appointment.setTextColor(Color.BLACK);
		    			} 
		    			else {
		    				appointment.setChecked(true);
		    				timely.setTextColor(Color.BLACK);
		    				appointment.setTextColor(Color.WHITE);
		    			}
		          	
		        	// Reverse-geocodes only when the pick-up is blank or the "我的位置" label and no
		        	// located address is cached yet.
		        	if ((zygoAddr.getText().toString().equals("")||zygoAddr.getText().toString().equals("我的位置"))&&(MyApp.instant.getMyposition()==null||MyApp.instant.getMyposition().equals(""))) {
		        		try {
			        		 // If no location is available yet, the exception is caught and the
			        		 // field just shows a hint.
			        		 mkSearch.reverseGeocode(new GeoPoint((int)(MyApp.instant.getMyLocation().getLatitude()*1E6), (int)(MyApp.instant.getMyLocation().getLongitude()*1E6)));
			        	 } catch (Exception e) {
			        		 zygoAddr.setHint("输入上车地点");
						}
					} 
		    			
			} catch (Exception e) {
				// no extras passed in: locate the current position
				try {
	        		 mkSearch.reverseGeocode(new GeoPoint((int)(MyApp.instant.getMyLocation().getLatitude()*1E6), (int)(MyApp.instant.getMyLocation().getLongitude()*1E6)));
	        	 } catch (Exception e2) {
	        		 zygoAddr.setHint("输入上车地点");
				}
			}
	}  
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Back opens MainActivity with flag 0 after sending the "cmt.broadcast" intent, then
			// finishes. The event is still passed to super.
			if (event.getAction()==KeyEvent.ACTION_DOWN){
		         switch (event.getKeyCode()){
		             case KeyEvent.KEYCODE_BACK:
		            	 Bundle bundle = new Bundle();
		         		bundle.putInt("flag", 0);
		         		Intent intent2=new Intent("cmt.broadcast");
		     			PlaceOrderActivity.this.sendBroadcast(intent2);
		         		Intent intent = new Intent(PlaceOrderActivity.this, MainActivity.class);
		         		intent.putExtras(bundle);
		         		startActivity(intent);
		         		finish();
		                 break;
		            
		             default:
		                 break;
		         }
			}
			return super.dispatchKeyEvent(event);
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zyChooserenshu:
			new AlertDialog.Builder(this).setItems(renshu, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is 0 or 1, the index into renshu.
					zyChooseRenshu.setText(renshu[which]);
				}
			}).show();
		
			break;
		// The immediate option only swaps the text colours; the time layout keeps its visibility.
		case R.id.list:
			timely.setTextColor(Color.WHITE);
			appointment.setTextColor(Color.BLACK);	
			break;
		case R.id.ditu:
			choosetimelayout.setVisibility(View.VISIBLE);
			appointment.setTextColor(Color.WHITE);
			timely.setTextColor(Color.BLACK);
			// The day strings are fetched once and cached on MyApp. GetDate opens the dialog when
			// the reply arrives, otherwise it opens at once.
			if (MyApp.instant.getDateStrings()==null) {
				GetDate getDate=new GetDate();
				SyncServerSendRecvJson recvJson=new SyncServerSendRecvJson(HttpState.getDay, getDate, 6);
				Map<String, String> map=new HashMap<String, String>();
				recvJson.execute(map);
			}
			else {
		    	showTimeDialog();
			}
	    	
			break;
		case R.id.zygoaddr:
			
			// Passes the current mode so SearchAddrActivity can send it back as the "time" extra.
			Bundle bundle2=new Bundle();
			if (timely.isChecked()) {
				bundle2.putString("time", "timely");
			} 
			else {
				bundle2.putString("time", "order");
			}
			// Flag 3 marks the pick-up field. The current label goes along only if it is a real
			// address rather than blank or "我的位置".
			bundle2.putInt("flag", 3);//从PlaceOrderActivity跳转到SearchAddrActivity
			if (!zygoAddr.getText().toString().equals("")&&!zygoAddr.getText().toString().equals("我的位置")) {
				bundle2.putString("zyaddress", zygoAddr.getText().toString());
			}
			Intent intent2=new Intent(PlaceOrderActivity.this, SearchAddrActivity.class);
			intent2.putExtras(bundle2);
			startActivity(intent2);
			// This screen finishes here, so on return it is rebuilt from the preference files.
			finish();
			
			break;
		case R.id.zyoffaddr:
			
			Bundle bundle3=new Bundle();
			if (timely.isChecked()) {
				bundle3.putString("time", "timely");
			} 
			else {
				bundle3.putString("time", "order");
			}
			if (!zyOffAddr.getText().toString().equals("")) {
				bundle3.putString("zyaddress", zyOffAddr.getText().toString());
			}
			// Flag 4 marks the drop-off field.
			bundle3.putInt("flag", 4);//从zyoff跳转到SearchAddrActivity
			Intent intent3=new Intent(PlaceOrderActivity.this, SearchAddrActivity.class);
			intent3.putExtras(bundle3);
			startActivity(intent3);
			finish();
			break;
		case R.id.zynextStep:
			// Checks run in order: pick-up, drop-off, the two being different, then a booked time
			// when booking. The first failure shows a toast and sends nothing.
			if (zygoAddr.getText().toString().equals("")) {
				// A blank pick-up with no located position means locating is still in progress;
				// otherwise the user must enter one.
				if (MyApp.instant.getMyposition()==null||MyApp.instant.getMyposition().equals("")) {
					Toast.makeText(PlaceOrderActivity.this, "正在定位您的位置，请稍等", Toast.LENGTH_SHORT).show();	
					break;
				}
				else {
					Toast.makeText(PlaceOrderActivity.this, "请输入上车地点", Toast.LENGTH_SHORT).show();	
					break;
				}
			} 
			else if(zyOffAddr.getText().toString().equals("")) {
				Toast.makeText(PlaceOrderActivity.this, "请输入下车地点", Toast.LENGTH_SHORT).show();	
				break;
			}
			else if (zygoAddr.getText().toString().equals(zyOffAddr.getText().toString())) {
				Toast.makeText(PlaceOrderActivity.this, "上下车地点不能相同地点", Toast.LENGTH_SHORT).show();	
				break;
			}
			else if (appointment.isChecked()&&appointment.getText().toString().equals("预约")) {
				Toast.makeText(PlaceOrderActivity.this, "请输入上车时间", Toast.LENGTH_SHORT).show();	
				break;
			}
			
			int goType;
			// goType is 0 for immediate; for a booking it is 1 when the date part of the label
			// equals the first cached day string, else 2.
			if (timely.isChecked()) {
				goType=0;//立即出发
			} 
			else {
				// For example, with cached days {"A","B"}, the label "A 08:30" gives 1 and "B
				// 08:30" gives 2.
				if (appointment.getText().toString().split(" ")[0].equals(MyApp.instant.getDateStrings()[0])) {
					goType=1;//预约今天
				}
				else {
					goType=2;//预约明天
				}
			}
			// No grouping, a decimal point in any language and up to 10 fraction digits. For
			// example, 39915000/1E6 gives "39.915", and an unset 0 gives "0".
			DecimalFormat df=new DecimalFormat("#.##########", DecimalFormatSymbols.getInstance(Locale.US));
			ZYMakeOrder makeOrder2=new ZYMakeOrder();
			SyncServerSendRecvJson recvJson2=new SyncServerSendRecvJson(HttpState.makeOrder2, makeOrder2, 9, goType);
			Map<String, String> map=new HashMap<String, String>();
			map.put("phone", phoneString);
			// "我的位置" is replaced by the reverse-geocoded address. If that is not known yet the
			// order is abandoned with the locating toast.
			if (zygoAddr.getText().toString().equals("我的位置")) {
				
				if (MyApp.instant.getMyposition()==null||MyApp.instant.getMyposition().equals("")) {
					Toast.makeText(PlaceOrderActivity.this, "正在定位您的位置，请稍等", Toast.LENGTH_SHORT).show();	
					break;
				}
				else {
					map.put("qdianStr",MyApp.instant.getMyposition());
				}
			}
			else{
				map.put("qdianStr", zygoAddr.getText().toString());
			}
			
			map.put("zdianStr", zyOffAddr.getText().toString());
			// Converts the scaled coordinates back to degrees for the request.
			map.put("lat_b", df.format(zylat_s/1E6));
			map.put("lng_b", df.format(zylng_s/1E6));
			map.put("lat_e", df.format(zylat_e/1E6));
			map.put("lng_e", df.format(zylng_e/1E6));
			// Immediate orders send empty hour and minute fields; a booked label "A 08:30" gives
			// goHour "08" and goMin "30".
			if(timely.isChecked()){
				map.put("goHour", "");
				map.put("goMin", "");
			}
			else{
				map.put("goHour", appointment.getText().toString().split(" ")[1].split(":")[0]);
				map.put("goMin",appointment.getText().toString().split(" ")[1].split(":")[1]);
			}
			map.put("goType", goType+"");//传给后台要去的是哪一天今天还是明天 1表示今天，2表示明天
			if (zyChooseRenshu.getText().toString().equals("一个人")) {
				map.put("many", "1");
			} 
			else {
				map.put("many", "2");
			}
			
			recvJson2.execute(map);
			
			break;
			
		case R.id.head_left01:
			// Does the same as the back key in dispatchKeyEvent.
			Bundle bundle = new Bundle();
    		bundle.putInt("flag", 0);
    		Intent broadcast=new Intent("cmt.broadcast");
			PlaceOrderActivity.this.sendBroadcast(broadcast);
    		Intent intent = new Intent(PlaceOrderActivity.this, MainActivity.class);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		finish();
			break;
		default:
			break;
		}
	}
	
/**
 * 更改时间
 */
	public void showTimeDialog(){
	// The dialog gets the appointment button and the cached day strings; its choice comes back
	// through this Handler as hour, minute and the day label in "type".
	ZYChooseTimeDialog chooseTime=new ZYChooseTimeDialog(PlaceOrderActivity.this, appointment,MyApp.instant.getDateStrings(),new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int hour=msg.getData().getInt("hour");
			String minute=msg.getData().getString("minute");
			String type=msg.getData().getString("type");
			SimpleDateFormat format=new SimpleDateFormat("HH:mm");
			Date date;
			try {
				// Parsing and re-formatting pads the time, so hour 8 and minute "5" become
				// "08:05".
				date = format.parse(hour+":"+minute);
				String timeString=format.format(date);

				// Saved in "zydate" so that onStart shows the booked time again. A ParseException
				// leaves the label unchanged.
				SharedPreferences sp2=getSharedPreferences("zydate", Context.MODE_PRIVATE);
				Editor editor=sp2.edit();
				
				editor.putString("zytime",type+" "+timeString);
				editor.commit();
				appointment.setText(type+" "+timeString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		};
	});
	chooseTime.getAlert().show();
}
	
/**
 * 获取今天，明天的日期字符串
 */

	class GetDate implements HanderAction{

		/**
		 * Shown by onStart and removed by onEnd around the request.
		 */
		MyProgressDialog dialog=new MyProgressDialog();
		public void onMessage(Object objectMess) {
			ServerSendCommand serverMessage=(ServerSendCommand) objectMess;
			// A null reply means the request got no answer.
			if (serverMessage==null) {
				Toast.makeText(PlaceOrderActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			else if(serverMessage.isIsrequest()){
				Type type=new TypeToken<String[]>(){}.getType();
	    		  Gson gson= MyApp.gsontools.getGson();
	    		  gson.fromJson(serverMessage.getValue(), type);
	    		  dateStrings=MyApp.gsontools.getGson().fromJson(serverMessage.getValue(), type);
	    		  for (int i = 0; i < dateStrings.length; i++) {
		    		  System.out.println("今天明天的日期为"+dateStrings[i]);
				  }
	    		  // Caching the days on MyApp makes later taps on the booked option skip the
	    		  // request.
	    		  MyApp.instant.setDateStrings(dateStrings);
	    		  showTimeDialog();
			}
		}
		

		@Override
		public void onError(int errorCode) {
			
		}

		@Override
		public void onStart() {
			dialog.show(PlaceOrderActivity.this, "正在请求数据,请稍等...");
			
		}

		@Override
		public void onEnd() {
			dialog.remove();
		}
		
	}
	
	/**
	 * Releases the search object made in the last onStart.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mkSearch.destory();
	};
/**
 * 手机立即预约下单
 */
	class ZYMakeOrder implements HanderAction{

		/**
		 * Shown by onStart and removed by onEnd around the order request.
		 */
		MyProgressDialog dialog=new MyProgressDialog();
		
		@Override
		public void onMessage(Object targetObject) {
			ServerSendCommandOrder commandOrder=(ServerSendCommandOrder) targetObject;
			// A null reply means the request got no answer.
			if (commandOrder==null) {
				Toast.makeText(PlaceOrderActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			else {
				System.out.println(commandOrder.isIsrequest()+"KKKKKKKKKKKKKKKKKKKKKK"+commandOrder.getValue()+commandOrder.getErrorCode());
				
				// On success the saved pick-up, drop-off, located position and booked time are
				// cleared, so the next order starts blank, and MainActivity gets flag 5 with the
				// order id.
				if (commandOrder.isIsrequest()) {
					  System.out.println(commandOrder.getValue()+"--------------");
					  Type type=new TypeToken<Order>(){}.getType();
					  Gson gson= MyApp.gsontools.getGson();
		    		  Order order = gson.fromJson(commandOrder.getValue(), type);
		    		  SharedPreferences sharedPreferences=getSharedPreferences("zyend", Context.MODE_PRIVATE);
		  			Editor editor2=sharedPreferences.edit();
		  			editor2.clear();
		  			editor2.commit();
		  			SharedPreferences sharedPreferences2=getSharedPreferences("zystart", Context.MODE_PRIVATE);
		  			Editor editor1=sharedPreferences2.edit();
		  			editor1.clear();
		  			editor1.commit();
		  			MyApp.instant.setMyposition("");
		  			SharedPreferences sp2=getSharedPreferences("zydate", Context.MODE_PRIVATE);
		  			Editor editor3=sp2.edit();
		  			editor3.clear();
		  			editor3.commit();
		    		
		  			Bundle bundle = new Bundle();
		  			bundle.putInt("flag", 5);
		  			MyApp.instant.setOrderidString(order.getObjid());
		  			bundle.putString("orderid", order.getObjid());
		  			Intent intent2=new Intent("cmt.broadcast");
		    		PlaceOrderActivity.this.sendBroadcast(intent2);
		    		Intent intent = new Intent(PlaceOrderActivity.this, MainActivity.class);
		    	
		    		intent.putExtras(bundle);
		    		startActivity(intent);
		    		finish();
				}
				else if(commandOrder.getErrorCode()!=null){
					// Codes 11 and 13 show the server's value text as the message; unlisted codes
					// show nothing.
					if (commandOrder.getErrorCode()==10) {
			    		Toast.makeText(PlaceOrderActivity.this, "无此用户", Toast.LENGTH_SHORT).show();
					}
					else if (commandOrder.getErrorCode()==11) {
						Toast.makeText(PlaceOrderActivity.this, commandOrder.getValue(), Toast.LENGTH_SHORT).show();
					}
					else if (commandOrder.getErrorCode()==12) {
						if (commandOrder.getValue()!=null) {
							  Type type=new TypeToken<Order>(){}.getType();
							  Gson gson= MyApp.gsontools.getGson();
				    		  Order order = gson.fromJson(commandOrder.getValue(), type);
				    		  SharedPreferences sharedPreferences=getSharedPreferences("zyend", Context.MODE_PRIVATE);
				  			Editor editor2=sharedPreferences.edit();
				  			editor2.clear();
				  			editor2.commit();
				  			SharedPreferences sharedPreferences2=getSharedPreferences("zystart", Context.MODE_PRIVATE);
				  			Editor editor1=sharedPreferences2.edit();
				  			editor1.clear();
				  			editor1.commit();
				  			MyApp.instant.setMyposition("");
				  			SharedPreferences sp2=getSharedPreferences("zydate", Context.MODE_PRIVATE);
				  			Editor editor3=sp2.edit();
				  			editor3.clear();
				  			editor3.commit();
				  			
				  			MyApp.instant.setOrderidString(order.getObjid());
				    		Bundle bundle = new Bundle();
				    
					    		// goType 0 opens MainActivity with flag 6 and the start time as
					    		// "yyyy-MM-dd HH:mm:ss".
					    		if (commandOrder.getGoType()==0) {
					    			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					    			bundle.putInt("flag", 6);//订单是立即出发的
						    		bundle.putString("orderid",  order.getObjid());
						    		bundle.putString("gotime", format.format(order.getGoTime()));
						    		MyApp.instant.setGotimeString(format.format(order.getGoTime()));
						    		Intent intent2=new Intent("cmt.broadcast");
					    			PlaceOrderActivity.this.sendBroadcast(intent2);
						    		Intent intent = new Intent(PlaceOrderActivity.this, MainActivity.class);
						    	
						    		intent.putExtras(bundle);
						    		startActivity(intent);
						    		finish();
								} 
					    		else if(commandOrder.getGoType()==1||commandOrder.getGoType()==2){
				    			System.out.println(commandOrder.getType()+"+++++++++++++++++++");
				    			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    			
				    			// Both times go through the same format, so the difference is in
				    			// whole seconds of milliseconds.
				    			String orderTimeString=format.format(order.getNowTime());
				    			String gotime=format.format(order.getGoTime());
				    			long intervalmm=0;
								try {
									// For example, a goTime of 08:30:00 and a nowTime of 08:00:00
									// on the same day give 1800000, which leads to flag 4.
									intervalmm = format.parse(gotime).getTime()-format.parse(orderTimeString).getTime();
									System.out.println(intervalmm+"出发时间与当前时间的差：");
									// A start time already past gives flag 3 with the order's
									// goType; a time now or later gives flag 4 with the start
									// time.
									if (intervalmm<0) {
										bundle.putInt("flag", 3);
										bundle.putString("orderid",  order.getObjid());
										bundle.putInt("type", order.getGoType());
										Intent intent2=new Intent("cmt.broadcast");
						    			PlaceOrderActivity.this.sendBroadcast(intent2);
										Intent intent = new Intent(PlaceOrderActivity.this, MainActivity.class);
								    	intent.putExtras(bundle);
								    	startActivity(intent);
								    	finish();
									}
									else{
										bundle.putInt("flag", 4);
										bundle.putString("orderid",  order.getObjid());
										SimpleDateFormat format2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										
										bundle.putString("gotime", format2.format(order.getGoTime()));
										MyApp.instant.setGotimeString(format2.format(order.getGoTime()));
										Intent intent2=new Intent("cmt.broadcast");
						    			PlaceOrderActivity.this.sendBroadcast(intent2);
										Intent intent = new Intent(PlaceOrderActivity.this, MainActivity.class);
								    	intent.putExtras(bundle);
								    	startActivity(intent);
								    	finish();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
				    			
					    		}
						}
					
						else {
					    	// Code 12 without a value is reported as a server timeout.
					    	Toast.makeText(PlaceOrderActivity.this, "请求服务器超时，请重新请求数据", Toast.LENGTH_SHORT).show();
						}
						
					}
					
					else if (commandOrder.getErrorCode()==13) {
						Toast.makeText(PlaceOrderActivity.this,  commandOrder.getValue(), Toast.LENGTH_SHORT).show();
					}
			  }
			}
			
		}

		@Override
		public void onError(int errorCode) {
			
		}

		@Override
		public void onStart() {
			dialog.show(PlaceOrderActivity.this, "正在请求数据,请稍等...");
		}

		@Override
		public void onEnd() {
			dialog.remove();
		}
		
	}
	
}
