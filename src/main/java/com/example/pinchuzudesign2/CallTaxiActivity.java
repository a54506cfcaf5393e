/*
 * Shows a call-taxi screen whose only active control is the back button, since the right header
 * button is hidden. onStart takes an order id from the launching intent, and the back click
 * depends on it: with no id the screen just closes, otherwise it sends an order-state request
 * through SyncServerSendRecvJson with an OrderState handler.
 */
package com.example.pinchuzudesign2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.pinchuzudesign2.httpmessage.OrderState;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;

import java.util.HashMap;
import java.util.Map;

public class CallTaxiActivity extends Activity implements View.OnClickListener{

	Button backButton,nextStep;
	TextView headView;
	/**
	 * Empty or null means there is no order to query, so back simply finishes.
	 */
	String orderid="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(CallTaxiActivity.this);
		setContentView(R.layout.activity_call_taxi);
		backButton = (Button) findViewById(R.id.head_left01);
		nextStep = (Button) findViewById(R.id.hander_right01);
		headView = (TextView) findViewById(R.id.headtext);
		nextStep.setVisibility(View.GONE);
		headView.setBackgroundResource(R.drawable.calltaxitopimage);
		backButton.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		try {
			// A missing extras bundle throws and falls back to "", while a missing key returns
			// null, which is why onClick tests for both.
			orderid = intent.getExtras().getString("orderid");
		} catch (Exception e) {
			orderid="";
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left01:
			if(orderid==null||orderid.equals("")){
				CallTaxiActivity.this.finish();
			}else{
				OrderState o = new OrderState(CallTaxiActivity.this, 2);
				SyncServerSendRecvJson s = new SyncServerSendRecvJson(
						HttpState.getMyOrderState, o, 10);
				Map<String, String> datas = new HashMap<String, String>();
				// The order id kept in MyApp takes priority; the intent's id is used only when
				// MyApp holds an empty one.
				if(!MyApp.instant.getOrderidString().equals("")){
					datas.put("oid", MyApp.instant.getOrderidString());
				}else{
					datas.put("oid", orderid);
				}
				s.execute(datas);
			}
			break;
		}
	}
}
