/*
 * Screen for an existing order that lets the user refresh its match or publish it again. onStart
 * fetches the order through SyncServerSendRecvJson, and orderDetail shows one of four layouts from
 * the order's hot area, hot time and go type values, each layout holding a refresh or a republish
 * button. Refresh sends orderId through HttpState.reflashOrder to RefreshMatch, which opens
 * MainActivity with flag 6 or 5; republish opens MainActivity with flag 0. Both paths finish this
 * activity when they succeed, and refresh relies on orderId having been set by onStart.
 */
package com.example.pinchuzudesign2.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.example.pinchuzudesign2.widge.ViewId;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

/**
 * 预约类型异常情况处理
 */
public class MatchTypeActivity extends PublicMessageActivity implements
		View.OnClickListener {

	@ViewId(id = R.id.nogao_republisher)
	Button nogao_republisher;

	@ViewId(id = R.id.nogao_refresh)
	Button nogao_refresh;

	@ViewId(id = R.id.gao_republisher)
	Button gao_republisher;

	@ViewId(id = R.id.gao_refresh)
	Button gao_refresh;

	/** 普通预约LinearLayout */
	@ViewId(id = R.id.other_orderlayout)
	LinearLayout other_orderlayout;

	/** 热点时间LinearLayout */
	@ViewId(id = R.id.other_timelayout)
	LinearLayout other_timelayout;

	/** 热点地区预约LinearLayout */
	@ViewId(id = R.id.gao_orderlayout)
	LinearLayout gao_orderLayout;

	/** 热点地区and热点时间 */
	@ViewId(id = R.id.gao_timelayout)
	LinearLayout gao_timelayout;

	Button callTaxi3;
	/**
	 * 
	 * 返回图标
	 **/

	TextView backMain;

	/**
	 * 
	 * 页面退出按钮
	 */
	Button backbtn;
	/**
	 * 
	 * 下一步按钮
	 */
	Button nextStep;

	/**
	 * 
	 * 页面头部文字
	 */
	TextView headView;
	/**
	 * 
	 * 页面刷新按钮
	 */
	TextView refresh;

	/**
	 * Order id sent by refreshEvent and passed on with flag 6; onStart sets it from the intent
	 * extras, then replaces it with MyApp's id when that is not empty.
	 */
	String orderId = "";

	int type = 3;
	Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(MatchTypeActivity.this);
		setContentView(R.layout.activity_match_type);
		// 页面绑定//
		callTaxi3 = (Button) findViewById(R.id.dealevent);
		headView = (TextView) findViewById(R.id.headtext);
		backbtn = (Button) findViewById(R.id.head_left01);
		nextStep = (Button) findViewById(R.id.hander_right01);
		backbtn.setVisibility(View.GONE);
		nextStep.setVisibility(View.GONE);
		headView.setBackgroundResource(R.drawable.pinchetopimage);

		callTaxi3.setOnClickListener(this);

		gao_republisher.setOnClickListener(this);
		gao_refresh.setOnClickListener(this);
		nogao_republisher.setOnClickListener(this);
		nogao_refresh.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MyApp.instant.setContext(MatchTypeActivity.this);
		MyApp.instant.setPublicflag(7);
		// Missing extras make getExtras return null and throw here; the empty catch then leaves
		// orderId and type at their earlier values, on a first start "" and 3.
		try {
			Intent intent = getIntent();
			orderId = intent.getExtras().getString("orderid");
			type = intent.getExtras().getInt("type");
		} catch (Exception e) {

		}

		orderDetail orderde = new orderDetail();

		SyncServerSendRecvJson findorder = new SyncServerSendRecvJson(
				HttpState.getOrderDetail, orderde, 6);

		Map<String, String> param = new HashMap<String, String>();

		// An order id already held by MyApp takes priority over the one passed in the intent, and
		// becomes orderId, so refresh asks for the order shown here.
		if (!(MyApp.instant.getOrderidString().equals(""))) {

			orderId = MyApp.instant.getOrderidString();
			param.put("orderid", MyApp.instant.getOrderidString());
		} else {
			param.put("orderid", orderId);
		}

		// The reply goes to orderDetail.onMessage, which chooses the visible layout.
		findorder.execute(param);
	}

	/** 点击事件 **/

	@Override
	public void onClick(View v) {
		// The gao and nogao buttons share handlers; only the layout holding them differs, as
		// chosen in orderDetail.
		switch (v.getId()) {

		case R.id.gao_republisher:
			republisherEvent();
			break;
		case R.id.gao_refresh:
			refreshEvent();

			break;
		case R.id.nogao_republisher:
			republisherEvent();
			break;

		case R.id.nogao_refresh:
			refreshEvent();
			break;

		}
	}

	/** 点击刷新事件 **/
	public void refreshEvent() {

		RefreshMatch refresh = new RefreshMatch();

		SyncServerSendRecvJson findorder = new SyncServerSendRecvJson(
				HttpState.reflashOrder, refresh, 6);

		Map<String, String> param = new HashMap<String, String>();
		// Sends the id onStart queried with: MyApp's when it held one, else the intent's.
		param.put("oid", orderId);
		findorder.execute(param);
	}

	/** 点击跳转下单页面事件 **/
	public void republisherEvent() {
		/**
		 * 
		 * 重新发布返回首页
		 */
		Bundle bundle = new Bundle();
		// flag 0 is the value MainActivity receives on republish; RefreshMatch sends 6 or 5
		// instead.
		bundle.putInt("flag", 0);
		Intent intent2 = new Intent(MatchTypeActivity.this,
				MainActivity.class);
		intent2.putExtras(bundle);
		startActivity(intent2);
		finish();
	}

	class orderDetail implements HanderAction{
		@Override
		public void onStart() {

		}

		@Override
		public void onMessage(Object message) {
			ServerSendCommand ssc = (ServerSendCommand) message;
			// A null reply only shows a toast, and a reply whose request flag is false changes
			// nothing, so the previous layout stays.
			if (ssc == null)
				Toast.makeText(MatchTypeActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			else {
				if (ssc.isIsrequest()) {
					// type1读出Json
					Type type1 = new TypeToken<Order>() {
					}.getType();
					order = MyApp.gsontools.getGson().fromJson(
							ssc.getValue(), type1);

					// Storing the returned id in MyApp makes the next onStart query this order,
					// even if a different id arrives in the intent.
					MyApp.instant.setOrderidString(order.getObjid());

					// Exactly one of the four layouts becomes visible: when both hot flags are 1,
					// gao_timelayout shows if goType is 0 and gao_orderLayout otherwise; any other
					// flags show other_timelayout if goType is 0 and other_orderlayout otherwise.
					// For hot area 1, hot time 0 and goType 0, other_timelayout is shown with the
					// refresh text.
					if (order.getHotAreaType() == 1
							&& order.getHotTimeType() == 1) {
						if (order.getGoType() == 0) {

							gao_timelayout.setVisibility(View.VISIBLE);
							gao_orderLayout.setVisibility(View.GONE);
							other_orderlayout.setVisibility(View.GONE);
							other_timelayout.setVisibility(View.GONE);
							gao_refresh.setText(Html
									.fromHtml("点击<font color=blue>刷新</font>，继续寻找同行人"));

						} else {

							gao_timelayout.setVisibility(View.GONE);
							gao_orderLayout.setVisibility(View.VISIBLE);
							other_orderlayout.setVisibility(View.GONE);
							other_timelayout.setVisibility(View.GONE);
							gao_republisher
									.setText(Html
											.fromHtml("返回<font color=blue>重新发布</font>，继续寻找同行人"));
						}

					} else {

						if (order.getGoType() == 0) {
							gao_timelayout.setVisibility(View.GONE);
							gao_orderLayout.setVisibility(View.GONE);
							other_orderlayout.setVisibility(View.GONE);
							other_timelayout.setVisibility(View.VISIBLE);

							nogao_refresh
									.setText(Html
											.fromHtml("点击<font color=blue>刷新</font>，继续寻找同行人"));

						} else {
							gao_timelayout.setVisibility(View.GONE);
							gao_orderLayout.setVisibility(View.GONE);
							other_orderlayout.setVisibility(View.VISIBLE);
							other_timelayout.setVisibility(View.GONE);

							nogao_republisher
									.setText(Html
											.fromHtml("返回<font color=blue>重新发布</font>，继续寻找同行人"));

						}

					}

				}

			}

		}

		@Override
		public void onError(int code) {

		}

		@Override
		public void onEnd() {
		}
	}
	
	class RefreshMatch implements HanderAction{
		/**
		 * One dialog per RefreshMatch, shown in onStart and removed in onEnd.
		 */
		MyProgressDialog dialog = new MyProgressDialog();
		@Override
		public void onStart() {
			dialog.show(MatchTypeActivity.this, "正在请求数据，请稍等...");
		}

		@Override
		public void onMessage(Object message) {
			ServerSendCommand ssc = (ServerSendCommand) message;
			if (ssc == null) {
				Toast.makeText(MatchTypeActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (ssc.isIsrequest()) {
					Type type = new TypeToken<Order>() {
					}.getType();
					Order order = MyApp.gsontools.getGson().fromJson(
							ssc.getValue(), type);
					/**
					 * 设置时间格式
					 */
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					// An empty other field sends flag 6 with orderId and the formatted go time,
					// which is also stored in MyApp; any other value sends flag 5 with the id from
					// the returned order. Either way cmt.broadcast is sent before MainActivity is
					// started and this screen finishes.
					if (ssc.getOther().equals("")) {
						Bundle bundle = new Bundle();
						bundle.putInt("flag", 6);
						bundle.putString("orderid", orderId);
						bundle.putString("gotime",
								sdf.format(order.getGoTime()));
						MyApp.instant.setGotimeString(sdf.format(order
								.getGoTime()));

						Intent mIntent = new Intent("cmt.broadcast");
						sendBroadcast(mIntent);

						Intent intent2 = new Intent(MatchTypeActivity.this,
								MainActivity.class);
						intent2.putExtras(bundle);
						startActivity(intent2);
						finish();

					}

					else {

						Bundle bundle = new Bundle();
						bundle.putInt("flag", 5);
						bundle.putString("orderid", order.getObjid());

						Intent mIntent = new Intent("cmt.broadcast");
						sendBroadcast(mIntent);
						Intent intent2 = new Intent(MatchTypeActivity.this,
								MainActivity.class);
						intent2.putExtras(bundle);
						startActivity(intent2);
						finish();

					}

				} else {

					// A reply whose request flag is false keeps the user on this screen to refresh
					// again.
					Toast.makeText(MatchTypeActivity.this, "网络异常，请求超时请重新刷新",
							Toast.LENGTH_SHORT).show();
				}

			}

		}

		@Override
		public void onError(int code) {
		
			
		}

		@Override
		public void onEnd() {
			dialog.remove();
		}

	}

}
