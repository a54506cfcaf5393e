/*
 * Logs a user in with a phone number and a verification code sent by the server, and starts a
 * shared location client when the app has none yet. Tapping the code button sends a code request
 * only while its label reads "获取". A 60-second countdown then replaces that label, so a second
 * request needs the timer to finish. Login sends phone, code and a client id; a successful reply
 * saves the user to "login" preferences, broadcasts "cmt.broadcast" and opens MainActivity. The
 * back button and the back key both broadcast and open MainActivity with flag 0.
 */
package com.example.pinchuzudesign2.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.MUser;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.Regular;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jikei.web.dao.ServerSendCommand;

public class PhoneLoginActivity extends PublicMessageActivity implements View.OnClickListener{
	EditText phoneNum,yanZhengMa;
	Button getYZhengMa,loginButton;
	MUser mUser;//用户信息
	TextView headView;//头部view
	Button back,nextStep;
	RelativeLayout toptitle;
	TextView xieyiView;
	
	private BDLocation myLocation;
	LocationClient mLocationClient ;
	LocationData myLocData;
	/**
	 * Stays empty until a login tap reads it from the "client" preferences, so a code request made
	 * before that sends an empty clientIdA.
	 */
	String clientIdString="";//客户端标识id；
	// 定位相关
	LocationData locData = null;
	private Vibrator mVibrator01 = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_phone_login);
		findView();
		//设置环境
		MyApp.instant.setContext(this);
		
		//定位客户端为空时，创建并启动定位
		if (MyApp.instant.getlocClient()==null){
			mLocationClient = new LocationClient(this);
	    	locData = new LocationData();
	    	mLocationClient.setAK(MyApp.mStrKey);

	    	// The listener writes into locData, which is created just above in this same branch.
	    	mLocationClient.registerLocationListener(new MyLocationListenner());
			setLocationOption();
			mLocationClient.start();
			// start() runs before requestLocation() so the request goes to a running client; the
			// 5000 ms scan span set in setLocationOption then keeps fixes coming.
			mLocationClient.requestLocation();

			MyApp.instant.setlocClient(mLocationClient);
		}
	}
	
	/**
	 * Must run after mLocationClient is assigned, because it applies the options to that field.
	 */
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setPriority(1); //设置定位优先级
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}
	
	public void findView(){
		back=(Button) findViewById(R.id.head_left01);
		phoneNum=(EditText) findViewById(R.id.phoneNum);
		yanZhengMa=(EditText) findViewById(R.id.yanzhengma);
		getYZhengMa=(Button) findViewById(R.id.getYZM);
		loginButton=(Button) findViewById(R.id.login);
		headView=(TextView)findViewById(R.id.headtext);
		headView.setBackgroundResource(R.drawable.logintopimage);
		nextStep=(Button)findViewById(R.id.hander_right01);
		toptitle=(RelativeLayout) findViewById(R.id.titletop);
		back.setBackgroundResource(R.drawable.zybackbtn_bg);
		toptitle.setBackgroundResource(R.drawable.zytopimage);
		xieyiView=(TextView) findViewById(R.id.xieyi);
		xieyiView.setOnClickListener(this);
		// The right header button is not used on this screen.
		nextStep.setVisibility(View.GONE);
		getYZhengMa.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		back.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getYZM:
			// The label doubles as a lock: MyCount sets it to a seconds count while running and
			// back to "获取" only in onFinish, so taps during the countdown do nothing.
			if (getYZhengMa.getText().toString().equals("获取")){
				String phone=phoneNum.getText().toString();
				if(!StringUtils.isBlank(phone) && Regular.checkCellPhone(phone)){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(phoneNum.getWindowToken(), 0);
					 // 60000 ms total with a 1000 ms tick gives about one label update per second.
					 MyCount mc = new MyCount(60000, 1000);  
					 mc.start();
					GetYanZhangMa getYanZhangMa=new GetYanZhangMa();
					 SyncServerSendRecvJson recvJson=new SyncServerSendRecvJson(HttpState.getPhoneCode, getYanZhangMa,5);
					 Map<String,String> map=new HashMap<String, String>();
					 map.put("phone", phoneNum.getText().toString());
					 map.put("clientIdA", clientIdString);
					 recvJson.execute(map);
				}else{
					MessageErr("请输入11位数的手机号");
				}
			}
			break;
		case R.id.xieyi:
			Bundle bundle=new Bundle();
			bundle.putInt("flag", 3);
			Intent intent=new Intent(this,PassengerKnowActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.login:
			String tel=phoneNum.getText().toString();
			if (!Regular.checkCellPhone(tel)){
				Toast.makeText(this, "手机号应为11位数字", Toast.LENGTH_LONG).show();
			}else{
			if (!phoneNum.getText().toString().equals("")&& !yanZhengMa.getText().toString().equals("")){
						//===客户端标识==//
					  SharedPreferences preferences1=this.getSharedPreferences("client", Context.MODE_PRIVATE);
					  clientIdString=preferences1.getString("clientid", "");
					  System.out.println(clientIdString+"我的客户端id为：");
						 AchieveLogin achieveLogin=new AchieveLogin();
						 SyncServerSendRecvJson recvJson=new SyncServerSendRecvJson(HttpState.login, achieveLogin,3);
						 Map<String,String> map=new HashMap<String, String>();
						 map.put("phone", phoneNum.getText().toString());
						 map.put("code", yanZhengMa.getText().toString());
						 if (clientIdString.equals("")){
							 map.put("clientIdA", MyApp.instant.getMyclientID());
						 }else{
							 map.put("clientIdA", clientIdString);
						 }
						 
						 recvJson.execute(map);
				}else{
					 Toast.makeText(this,"手机号码或验证码不能为空", Toast.LENGTH_LONG).show();
				 }
			}
			
			break;
		case R.id.head_left01:
			 Bundle bundle2=new Bundle();
			 bundle2.putInt("flag", 0);
			 Intent intent2=new Intent("cmt.broadcast");
			 sendBroadcast(intent2);
	    	 // flag 0 is passed to MainActivity in the extras, while the broadcast itself carries
	    	 // no data.
	    	 Intent intent1=new Intent(this, MainActivity.class);
		     	intent1.putExtras(bundle2);
		     	startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
		
	}
	/*请求网络数据处理接口*/
 	public class AchieveLogin implements HanderAction{
	    MyProgressDialog dg= new MyProgressDialog();
 		@Override
		public void onMessage(Object message) {
			ServerSendCommand command=(ServerSendCommand) message;
			// A null command means no response: the network error is reported, as GetYanZhangMa
			// does.
			if (command==null){
				Toast.makeText(PhoneLoginActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}
			else if(command.isIsrequest()){
				// An accepted reply with a blank value does nothing at all: no message and no
				// navigation.
				if (! StringUtils.isBlank(command.getValue())){
					Type type=new TypeToken<MUser>(){}.getType();
					// The value is parsed as an MUser; its phone and objid become the "phone" and
					// "userid" preferences read elsewhere.
					mUser=MyApp.gsontools.getGson().fromJson(command.getValue(), type);
					SharedPreferences preferences=getSharedPreferences("login", MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("phone", mUser.getPhone());
					editor.putString("userid",mUser.getObjid());
					// commit() writes synchronously, so the preferences are saved before
					// MainActivity starts.
					editor.commit();
					MyApp.instant.storeClientId(mUser.getClientIdA());
					Intent intent=new Intent("cmt.broadcast");
					   sendBroadcast(intent);
					Intent intent1=new Intent(PhoneLoginActivity.this,MainActivity.class);
					startActivity(intent1);
				}
			}
			else if (command.isIsrequest()==false){
				Toast.makeText(PhoneLoginActivity.this, "登录失败"+command.getValue(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(int errorCode) {
			
		}
		
		/**
		 * Shows the wait dialog held in dg; onEnd removes that same instance.
		 */
		public void onStart() {
			dg.show(PhoneLoginActivity.this, "请耐心等待，正在为您请求数据....");
				
			}
			
			public void onEnd() {
				dg.remove();
				
			}
	 }
    /*注册请求验证码*/
	public class GetYanZhangMa implements HanderAction{
		MyProgressDialog dg= new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand command=(ServerSendCommand) message;
			if (command==null){
				Toast.makeText(PhoneLoginActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
			}
			else if (command.isIsrequest()){
				MessageTip("获取验证码成功");
			}else{
				MessageErr("获取验证码失败");
			}
			
		}

		@Override
		public void onError(int errorCode) {
		}
		
		public void onStart(){
			dg.show(PhoneLoginActivity.this, "正在请求验证码，请耐心等待...");
		}
		public void onEnd(){
			dg.remove();
		}
		
	}
	/*验证码倒计时*/
	class MyCount extends CountDownTimer{  
		  
	        public MyCount(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	        }  
	          
	        @Override  
	        public void onFinish() {  
	            // 计时完毕时触发   
	        	getYZhengMa.setText("获取");
	        }  
	          
	        @Override  
	        public void onTick(long millisUntilFinished){  
	            // 计时过程显示   
	        	getYZhengMa.setText(millisUntilFinished /1000 +"秒");
	            long currentSecond= millisUntilFinished /1000;
	              
	        }  
	          
	    }  
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent){
		// Reacting only to ACTION_DOWN keeps one back press from firing twice, once per key
		// action.
		if (keyEvent.getAction()==KeyEvent.ACTION_DOWN){
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				 Bundle bundle2=new Bundle();
				 bundle2.putInt("flag", 0);
				 Intent intent2=new Intent("cmt.broadcast");
				 sendBroadcast(intent2);
		    	 Intent intent1=new Intent(this, MainActivity.class);
			     	intent1.putExtras(bundle2);
			     	// The activity is not finished here; the event still goes on to super below,
			     	// so the default back handling also runs.
			     	startActivity(intent1);
				break;

			default:
				break;
			}
		} 
		return super.dispatchKeyEvent(keyEvent);
	}
	
	/**
	 * 监听函数，定位结果回调
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored and the previous location stays in MyApp.
			if (location == null)
				return;
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction =	 location.getDerect();
			myLocation = location;
			MyApp.instant.setMyLocation(myLocation);
			// Both the raw BDLocation and the filled locData are published through MyApp for other
			// screens.
			MyApp.setLocData(locData);
			System.out.println(mLocationClient+ "locdata+++++++++++++" +locData);
			System.out.println("返回的经纬度坐标为：" + location.getLatitude() + "-----------" + location.getLongitude());
			System.out.println("mylocation返回的经纬度坐标为：" + myLocation.getLatitude() + "-----------" + myLocation.getLongitude());
			
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	
	/**
	 * 位置提醒回调，震动提示
	 * 
	 */
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(3000);
		}
	}
}
