/*
 * Shows the signed-in user's past orders in a pull-to-refresh list and pages through them on the
 * server. Each request sends the user id from the "login" preferences and a page number through
 * SyncServerSendRecvJson. The reply goes to a historyorders handler, which updates the shared
 * orders list and sets a new adapter over it. The count field holds the last page asked for:
 * onCreate, onStart and a pull-down refresh ask page 1, and each load-more raises count and asks
 * the next page. The back button sends a broadcast and returns to MainActivity.
 */
package com.example.pinchuzudesign2.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.adapter.historyadapter;
import com.example.pinchuzudesign2.publicFile.Order;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.PullDownView;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.ViewId;
import com.example.pinchuzudesign2.widge.XListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jikei.web.dao.ServerSendCommand;

public class MyHistoryorderActivity extends	PublicMessageActivity implements  View.OnClickListener{

	@ViewId(id = R.id.orderlist)
	XListView orderListView;
	private ArrayAdapter<String> mAdapter;
	private List<String> mStrings = new ArrayList<String>();
	private PullDownView mPullDownView;
	private XListView mListView;
	private Context context;
	private Handler mHandler;

	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private List<Map<String, String>> list;
	
	String useridString="";
	List<Order> orders;
	private historyadapter adapter;
	/**
	 * Page number of the last history request, reset to 1 by onStart and refreshList; each
	 * load-more adds one before sending, so the first load-more after a reset asks page 2.
	 */
	int count=1;
	@ViewId(id = R.id.head_left01)
	Button leftButton;
	@ViewId(id = R.id.hander_right01)
    Button rightButton;
	@ViewId(id = R.id.headtext)
    TextView headView;
	@ViewId(id = R.id.titletop)
    RelativeLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_historyorder);
		context = this;
		// The user id is read once here and reused by every later request; with no saved entry an
		// empty userid is sent.
		SharedPreferences preferences=getSharedPreferences("login", MODE_PRIVATE);
    	useridString=preferences.getString("userid", "");
		orderListView.setXListViewListener(xListViewListener);
		orderListView.setPullLoadEnable(true);
		initListview();
		mHandler = new Handler();
		headView.setBackgroundResource(R.drawable.myhistoryhead);
		titleLayout.setBackgroundResource(R.drawable.myorderstopimage);
		rightButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.backmyselfbtn_bg);
		leftButton.setOnClickListener(this);
	}

	private void initListview() {
		getList();
	}

	/**
	 * Asks page 1 without setting more, so the reply replaces the shown orders; count is left
	 * untouched.
	 */
	private void getList() {
		historyorders historyorders=new historyorders();
		SyncServerSendRecvJson asyncTaks=new SyncServerSendRecvJson(HttpState.getHistoryOrders, historyorders,6);
		Map<String, String> map=new HashMap<String, String>();
    	map.put("userid", useridString);
    	map.put("goPage", "1");
		asyncTaks.execute(map);
	}

	/**
	 * Same request as getList, but it also rewinds count so the following load-more asks page 2
	 * again.
	 */
	private void refreshList() {
		count=1;
		historyorders historyorders=new historyorders();
		SyncServerSendRecvJson asyncTaks=new SyncServerSendRecvJson(HttpState.getHistoryOrders, historyorders,6);
		Map<String, String> map=new HashMap<String, String>();
    	map.put("userid", useridString);
    	map.put("goPage", "1");
		asyncTaks.execute(map);
	}
	
	/**
	 * count rises before the request, so with count at 3 this sends goPage "4"; more makes the
	 * reply append rather than replace.
	 */
	private void getmoreList() {
		count++;
		historyorders historyorders=new historyorders();
		historyorders.more=true;
		SyncServerSendRecvJson asyncTaks=new SyncServerSendRecvJson(HttpState.getHistoryOrders, historyorders,6);
		Map<String, String> map=new HashMap<String, String>();
    	map.put("userid", useridString);
    	map.put("goPage", count+"");
    	asyncTaks.execute(map);
	}

	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Waits two seconds, then sends the refresh and stops the header; onLoad is called
			// right after the request is started, without waiting for the reply's handler.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshListview();
					onLoad();
				}

			}, 2000);
		}

		@Override
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getmoreList();
					try {
						// Any exception here, such as adapter still being null before a first
						// reply, is swallowed, and onLoad is then skipped.
						adapter.notifyDataSetChanged();
						onLoad();
					} catch (Exception e) {
					}
				}

			}, 2000);
		}
	};

	/**
	 * Starts the page-1 request, then at once sets an adapter over the orders already held; the
	 * reply's handler later sets another adapter with the new page.
	 */
	private void refreshListview() {
		refreshList();
		adapter=new historyadapter(context, orders);
		orderListView.setAdapter(adapter);
	}

	/**
	 * Closes both the pull-down header and the load-more footer and stamps the header with the
	 * current local time.
	 */
	private void onLoad() {
		orderListView.stopRefresh();
		orderListView.stopLoadMore();
		orderListView.setRefreshTime(new Date().toLocaleString());
		Log.i("======", "onLoad");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Page 1 is requested every time the activity becomes visible, so coming back to this
		// screen reloads the first page, and the next load-more asks page 2.
		count=1;
		historyorders historyorders=new historyorders();
		SyncServerSendRecvJson asyncTaks=new SyncServerSendRecvJson(HttpState.getHistoryOrders, historyorders,6);
		Map<String, String> map=new HashMap<String, String>();
    	map.put("userid", useridString);
    	map.put("goPage", "1");
    	asyncTaks.execute(map);
	}

	/**
	 * Reply handler for every history request. A null command means no response and shows an error
	 * message. A refused request shows a toast. A blank value leaves the list as it is. Otherwise
	 * a load-more page is appended to the orders shown, and any other page becomes the list's
	 * whole content.
	 */
	public class historyorders implements HanderAction{
		/** Set for a load-more request, whose page is appended. */
		boolean more;
		@Override
		public void onMessage(Object message) {
			ServerSendCommand ssc=(ServerSendCommand)message;
			if(ssc==null){
				MessageErr("网络连接异常");
			}else {
				if (ssc.isIsrequest()) {
					if (!StringUtils.isBlank(ssc.getValue())) {
						System.out.println(ssc.getValue());
						// The TypeToken keeps the List<Order> element type through erasure, so
						// Gson builds Order objects rather than generic maps.
						Type type = new TypeToken<List<Order>>(){}.getType();
						List<Order> page = MyApp.gsontools.getGson().fromJson(
								ssc.getValue(), type);
						// A load-more page goes below the rows shown; page 1 replaces them.
						if (more && orders != null) {
							orders.addAll(page);
						} else {
							orders = page;
						}
						// With no orders at all the list is cleared and the message is shown.
						if (orders.size()==0) {
							MessageErr("没有账单");
						}
						adapter = new historyadapter(MyHistoryorderActivity.this, orders);
						orderListView.setAdapter(adapter);
						
					}
					
				}else {
					Toast.makeText(MyHistoryorderActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
				}
			}
			
		}

		@Override
		public void onError(int errorCode) {
			
		}

		@Override
		public void onStart() {
			
		}

		@Override
		public void onEnd() {
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left01:
			// The broadcast goes out before MainActivity is started with flag 12, and finish()
			// takes this screen off the back stack.
			Bundle bundle=new Bundle();
			bundle.putInt("flag", 12);
			Intent intent2=new Intent("cmt.broadcast");
			sendBroadcast(intent2);
			Intent intent=new Intent(MyHistoryorderActivity.this, MainActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
