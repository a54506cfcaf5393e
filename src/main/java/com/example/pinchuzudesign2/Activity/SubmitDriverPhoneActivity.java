/*
 * Lets the user submit a driver's phone number for an order whose id arrives in the "orderid"
 * extra. The number must be non-empty and pass Regular.checkCellPhone before the order id and
 * phone are sent to the tuiJianSj endpoint. A successful reply broadcasts "cmt.broadcast", opens
 * MainActivity with flag 0 and closes this screen; a rejection shows the server's text. The speak
 * icon hands the content text to MyApp.callclick.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.Order;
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

import org.jikei.web.dao.ServerSendCommand;

/*提交司机手机号*/
public class SubmitDriverPhoneActivity extends Activity implements View.OnClickListener{
	TextView headView,content;
	Button backBtn,nextStep;
	ImageView speak;
	EditText phoneNum;
	Button submitPhone;
	String orderid;//订单id
	private static String TAG="SubmitDriverPhoneActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_driver_phone);
		findView();
		MyApp.instant.setContext(this);
		MyApp.instant.setPublicflag(20);
	}
	
	public void findView(){
		headView=(TextView)findViewById(R.id.headtext);
		headView.setBackgroundResource(R.drawable.drivertopimage);
		backBtn=(Button) findViewById(R.id.head_left01);
		nextStep=(Button)findViewById(R.id.hander_right01);
		submitPhone=(Button)findViewById(R.id.submitPhone);
		phoneNum=(EditText) findViewById(R.id.phoneNum);
		speak=(ImageView)findViewById(R.id.speak);
		content=(TextView)findViewById(R.id.content);
		speak.setOnClickListener(this);
		submitPhone.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		nextStep.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent=getIntent();
		// Read on every onStart, so orderid is set before any click can be handled; the launching
		// intent must carry extras, as getExtras() is used without a null check.
		orderid=intent.getExtras().getString("orderid");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitPhone:
			// The empty check comes first so a blank field gets its own message rather than the
			// format message.
			if (phoneNum.getText().toString().equals("")){
				Toast.makeText(this, "请输入司机手机号", Toast.LENGTH_SHORT).show();
			}else{
				if (Regular.checkCellPhone(phoneNum.getText().toString())){
					TuiJianDriver tuiJiandriver=new TuiJianDriver();
					SyncServerSendRecvJson recvJson=new SyncServerSendRecvJson(HttpState.tuiJianSj, tuiJiandriver,6);
					Map<String,String> map=new HashMap<String, String>();
					// The server identifies the order by "oid" and the recommended driver by
					// "phone".
					map.put("oid", orderid);
					map.put("phone", phoneNum.getText().toString());
					recvJson.execute(map);
				}else{
					Toast.makeText(this, "请输入正确的手机号格式", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.speak:
			String str=((TextView)findViewById(R.id.content)).getText().toString();
			MyApp.instant.callclick(str,this);
			break;
		case R.id.head_left01:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Handles the reply to the driver submission and drives a wait dialog through onStart and
	 * onEnd.
	 */
	class TuiJianDriver implements HanderAction{
		MyProgressDialog dialog=new MyProgressDialog();
		@Override
		public void onMessage(Object message) {
			ServerSendCommand command=(ServerSendCommand) message;
			if(command==null){
				Toast.makeText(SubmitDriverPhoneActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}else if(command.isIsrequest()){
					Type type=new TypeToken<Order>(){}.getType();
					Order order=MyApp.gsontools.getGson().fromJson(command.getOther(), type);
					Toast.makeText(SubmitDriverPhoneActivity.this, "推荐司机成功", Toast.LENGTH_SHORT).show();
					Bundle bundle=new Bundle();
					bundle.putInt("flag", 0);
					Intent intent2=new Intent("cmt.broadcast");
					sendBroadcast(intent2);
					// On success the flow leaves this screen the same way other screens return
					// home: broadcast first, then MainActivity with flag 0, then finish().
					Intent intent1=new Intent(SubmitDriverPhoneActivity.this, MainActivity.class);
						intent1.putExtras(bundle);
						startActivity(intent1);
						finish();
			}else{
				// The rejection keeps the user on this screen so the number can be corrected and
				// sent again.
				Toast.makeText(SubmitDriverPhoneActivity.this, "推荐司机失败"+command.getValue(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(int errorCode) {
			
		}
		
		public void onStart(){
			
			dialog.show(SubmitDriverPhoneActivity.this, "正在提交司机手机号，请稍等...");
		}
		public void onEnd(){
			dialog.remove();
		}
	}

	
	
}
