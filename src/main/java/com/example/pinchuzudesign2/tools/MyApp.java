package com.example.pinchuzudesign2.tools;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jikei.web.dao.ToGson;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.example.pinchuzudesign2.R;

/**
 * The application: the settings (server address, map key), the shared map manager, location
 * client and last fix, the state the screens, the push receiver and the meter service share
 * (current screen, order ids, loop flags, views to update), the open activities, and the
 * text-to-speech voice.
 */
public class MyApp extends Application {

	public static MyApp instant;
	/** The server's address, from the string resource domainname. */
	public static String domainname;
	/** The map key, from the string resource mapkey. */
	public static String mStrKey;
	public static ToGson gsontools = new ToGson();
	private static LocationData locData;

	public BMapManager mBMapMan = null;
	/** Stores each location fix here, like the screens' own listeners. */
	public BDLocationListener myListener = new MyLocationListenner();

	private List<Activity> activities = new LinkedList<Activity>();
	private TextToSpeech tts;
	private boolean ttsReady = false;
	private String ttsText;

	/** The screen in front, the one replies and pushes act on. */
	private Activity context;
	private LocationClient locClient;
	private BDLocation myLocation;
	private MapView mapView;

	/** Loop flags: true means that loop is not running. */
	private boolean flag = true;
	private boolean dabiaoflag = true;
	private boolean dingweiflag = true;
	private boolean gpsflag = false;
	private boolean isoffnotice = false;
	private boolean paycash = false;

	private int publicflag = 0;
	private int payType = 0;
	private int stateF = 0;

	private String orderidString = "";
	private String currentorderid = "";
	private String orderid = "";
	private String myoid = "";
	private String hisoid = "";
	private String gotimeString = "";
	private String driverPhone = "订单处理中";
	private String perdictmoney = "";
	private String myposition = "";
	private String cityString = "";
	private String homeAddr = "";
	private String companyAddr = "";
	private String gotime = "";
	private String backtime = "";
	private String myclientID = "";
	private String voidState = "";
	private String message = "";
	private String messageContent = "";
	private String[] dateStrings = null;

	private RadioButton notifyBox;
	private RadioButton dituBox;
	private ImageView rideState;
	private TextView aaddress;
	private TextView baddress;
	private TextView spacetime;

	@Override
	public void onCreate() {
		super.onCreate();
		instant = this;
		domainname = getString(R.string.domainname);
		mStrKey = getString(R.string.mapkey);
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
	}

	/**
	 * Tells the user when the map engine reports a network or key error (a code other than 0).
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int error) {
			if (error != 0)
				Toast.makeText(instant, "网络出错，地图无法加载", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int error) {
			if (error != 0)
				Toast.makeText(instant, "地图授权失败，请检查地图key", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps each fix: the last location and the map's location data (one instance updated in
	 * place). Null fixes are ignored.
	 */
	public class MyLocationListenner implements BDLocationListener {
		private LocationData data = new LocationData();

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			data.latitude = location.getLatitude();
			data.longitude = location.getLongitude();
			data.accuracy = location.getRadius();
			data.direction = location.getDerect();
			setMyLocation(location);
			setLocData(data);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/** Sets the shared location client's options: GPS on, addresses, bd09ll, a fix every 5 s. */
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.disableCache(true);
		locClient.setLocOption(option);
	}

	public BMapManager getmBMapMan() {
		return mBMapMan;
	}

	/** Remembers an opened activity, so that {@link #exit()} can close it. */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every remembered activity. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * Speaks the text aloud (Chinese), cutting off what was being spoken. The voice belongs to the
	 * application, so it goes on after the calling screen closes. The first call starts the voice
	 * and speaks once it is ready.
	 */
	public void callclick(String text, Context context) {
		if (tts == null) {
			ttsText = text;
			tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						ttsReady = true;
						tts.setLanguage(Locale.CHINA);
						tts.speak(ttsText, TextToSpeech.QUEUE_FLUSH, null, null);
					}
				}
			});
		} else if (ttsReady) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
		} else {
			ttsText = text;
		}
	}

	/** Stops speaking. */
	public void stopVoice() {
		if (tts != null) {
			tts.stop();
		}
	}

	/** Saves the push client id in the "client" preferences (key "clientid"). */
	public void storeClientId(String clientId) {
		SharedPreferences.Editor editor = getSharedPreferences("client", MODE_PRIVATE).edit();
		editor.putString("clientid", clientId);
		editor.commit();
	}

	/** The push client id saved by {@link #storeClientId(String)}, "" when none. */
	public String getstoreClientId() {
		return getSharedPreferences("client", MODE_PRIVATE).getString("clientid", "");
	}

	/** The logged-in user's id (the "login" preferences, key "userid"), "" when logged out. */
	public String getUserid() {
		return getSharedPreferences("login", MODE_PRIVATE).getString("userid", "");
	}

	public static void setLocData(LocationData data) {
		locData = data;
	}

	public LocationData getLocData() {
		return locData;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public LocationClient getlocClient() {
		return locClient;
	}

	public void setlocClient(LocationClient locClient) {
		this.locClient = locClient;
	}

	public BDLocation getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(BDLocation myLocation) {
		this.myLocation = myLocation;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isDabiaoflag() {
		return dabiaoflag;
	}

	public void setDabiaoflag(boolean dabiaoflag) {
		this.dabiaoflag = dabiaoflag;
	}

	public boolean isDingweiflag() {
		return dingweiflag;
	}

	public void setDingweiflag(boolean dingweiflag) {
		this.dingweiflag = dingweiflag;
	}

	public boolean isGpsflag() {
		return gpsflag;
	}

	public void setGpsflag(boolean gpsflag) {
		this.gpsflag = gpsflag;
	}

	public boolean isIsoffnotice() {
		return isoffnotice;
	}

	public void setIsoffnotice(boolean isoffnotice) {
		this.isoffnotice = isoffnotice;
	}

	public boolean isPaycash() {
		return paycash;
	}

	public void setPaycash(boolean paycash) {
		this.paycash = paycash;
	}

	public int getPublicflag() {
		return publicflag;
	}

	public void setPublicflag(int publicflag) {
		this.publicflag = publicflag;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public int getStateF() {
		return stateF;
	}

	public void setStateF(int stateF) {
		this.stateF = stateF;
	}

	public String getOrderidString() {
		return orderidString;
	}

	public void setOrderidString(String orderidString) {
		this.orderidString = orderidString;
	}

	public String getCurrentorderid() {
		return currentorderid;
	}

	public void setCurrentorderid(String currentorderid) {
		this.currentorderid = currentorderid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getMyoid() {
		return myoid;
	}

	public void setMyoid(String myoid) {
		this.myoid = myoid;
	}

	public String getHisoid() {
		return hisoid;
	}

	public void setHisoid(String hisoid) {
		this.hisoid = hisoid;
	}

	public String getGotimeString() {
		return gotimeString;
	}

	public void setGotimeString(String gotimeString) {
		this.gotimeString = gotimeString;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getPerdictmoney() {
		return perdictmoney;
	}

	public void setPerdictmoney(String perdictmoney) {
		this.perdictmoney = perdictmoney;
	}

	public String getMyposition() {
		return myposition;
	}

	public void setMyposition(String myposition) {
		this.myposition = myposition;
	}

	public String getCityString() {
		return cityString;
	}

	public void setCityString(String cityString) {
		this.cityString = cityString;
	}

	public String getHomeAddr() {
		return homeAddr;
	}

	public void setHomeAddr(String homeAddr) {
		this.homeAddr = homeAddr;
	}

	public String getCompanyAddr() {
		return companyAddr;
	}

	public void setCompanyAddr(String companyAddr) {
		this.companyAddr = companyAddr;
	}

	public String getGotime() {
		return gotime;
	}

	public void setGotime(String gotime) {
		this.gotime = gotime;
	}

	public String getBacktime() {
		return backtime;
	}

	public void setBacktime(String backtime) {
		this.backtime = backtime;
	}

	public String getMyclientID() {
		return myclientID;
	}

	public void setMyclientID(String myclientID) {
		this.myclientID = myclientID;
	}

	/** "1" silences the spoken push messages; nothing sets it yet, so they are spoken. */
	public String getvoidState() {
		return voidState;
	}

	/** The last push payload as it came. */
	public void setMessage(String message) {
		this.message = message;
	}

	/** The text of the last parsed push message. */
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String[] getDateStrings() {
		return dateStrings;
	}

	public void setDateStrings(String[] dateStrings) {
		this.dateStrings = dateStrings;
	}

	public RadioButton getNotifyBox() {
		return notifyBox;
	}

	public void setNotifyBox(RadioButton notifyBox) {
		this.notifyBox = notifyBox;
	}

	public RadioButton getDituBox() {
		return dituBox;
	}

	public void setDituBox(RadioButton dituBox) {
		this.dituBox = dituBox;
	}

	public ImageView getRideState() {
		return rideState;
	}

	public void setRideState(ImageView rideState) {
		this.rideState = rideState;
	}

	public TextView getAaddress() {
		return aaddress;
	}

	public void setAaddress(TextView aaddress) {
		this.aaddress = aaddress;
	}

	public TextView getBaddress() {
		return baddress;
	}

	public void setBaddress(TextView baddress) {
		this.baddress = baddress;
	}

	public TextView getSpacetime() {
		return spacetime;
	}

	public void setSpacetime(TextView spacetime) {
		this.spacetime = spacetime;
	}
}
