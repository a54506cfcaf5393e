/*
 * Shows the signed-in user's notices in a pull-to-refresh list and fetches them from the server
 * one page at a time. getList (on resume), refreshList (on pull-down) and getmoreList (on
 * load-more) each read the user id from the "login" preferences and pass a new UserNotify callback
 * and a page number to SyncServerSendRecvJson; count holds the last page asked for. UserNotify
 * parses the reply into Notice objects, turns each into a map in the shared list, and sets a new
 * MyBaseAdapter on the list view. The XListView listener runs refresh and load-more 2000 ms later
 * through mHandler, which onResume creates.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.Notice;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.PullDownView;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.example.pinchuzudesign2.widge.XListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

/***
 * 消息
 *
 */
public class NotificationActivity extends Activity
{
	/**
	 * The adapter currently on mListView; it is replaced by refreshListview and by each page that
	 * comes back with notices.
	 */
	private MyBaseAdapter adapter;
	private Context context;
	/**
	 * Each row is a map with "type", "content" and "date" strings; onMessage starts a new list for
	 * page 1 and appends to this one for load-more pages.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	
	/**
	 * The only message code mUIHandler acts on.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Created in onResume after the first request is sent; the listener's postDelayed calls need
	 * it to be set before the user pulls.
	 */
	private Handler mHandler;
	
	private XListView mListView;
	private PullDownView mPullDownView;
	private List<String> mStrings = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	TextView headView;
	Button backButton,nextStep;
	RelativeLayout topLayout;
	ImageView typeimage;
	
	List<Notice> notices;
	/**
	 * Reset to 1 by getList and refreshList and raised by getmoreList, so it always names the page
	 * most recently requested.
	 */
	int count = 1;
	String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_notification);
	
		MyApp.instant.setContext(this);
		MyApp.instant.setPublicflag(9);
		context = this;
		findView();
	}

	public void findView()
	{
		backButton = (Button)findViewById(R.id.head_left01);
		// Both header buttons are hidden, so this screen has no back button of its own.
		backButton.setVisibility(View.GONE);
		nextStep = (Button)findViewById(R.id.hander_right01);
		nextStep.setVisibility(View.GONE);
		headView = (TextView)findViewById(R.id.headtext);
		headView.setBackgroundResource(R.drawable.notificationtopimage);
		topLayout = (RelativeLayout)findViewById(R.id.titletop);
		topLayout.setBackgroundResource(R.drawable.myorderstopimage);
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Set again here so MyApp points at this screen each time it returns to the front, not
		// only when it is first created.
		MyApp.instant.setContext(this);
		MyApp.instant.setPublicflag(9);
		// The list view is wired and page 1 requested on every resume, so coming back to the
		// screen reloads from the first page.
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		mListView.setPullLoadEnable(true);
		// 首先,准备好数据
		initListview();
		mHandler = new Handler();
	}
	
	private void initListview()
	{
		getList();
	}
	
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					refreshListview();
					// The refresh header stops as soon as the request is sent; the reply may
					// arrive later.
					onLoad();
				}
			}, 2000);
		}

		@Override
		public void onLoadMore()
		{
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Each load-more asks for the next page number; onMessage adds that page
					// below the notices shown.
					getmoreList();
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		}
	};
	
	private void refreshListview()
	{
		
		// The request completes asynchronously, so this adapter wraps the list held before the
		// reply (empty until a page has come); onMessage installs another adapter when the page
		// arrives.
		refreshList();
		adapter = new MyBaseAdapter(context, list);
		mListView.setAdapter(adapter);
	}
	
	/** 停止刷新, 设置刷新时间为当前时间 */
	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the time of this call, formatted in the device locale.
		mListView.setRefreshTime(new Date().toLocaleString());
		Log.i("======", "onLoad");
	}

	
	/**
	 * Requests page 1 and sets count back to 1, as refreshList does, so a later load-more asks
	 * page 2.
	 */
	private void getList()
	{
		count = 1;
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
		// Falls back to an empty string when no user id has been saved; the request is still sent
		// with it.
		userid = preferences.getString("userid", "");
		UserNotify uinfo = new UserNotify();
		SyncServerSendRecvJson c= new SyncServerSendRecvJson(HttpState.getUserNotice, uinfo, 3);
		Map<String,String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("page", "1");
		c.execute(map);
		
	}
	
	/**
	 * Sends the same request as getList; refreshListview calls it on pull-down.
	 */
	private void refreshList()
	{
		count = 1;
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		UserNotify uinfo = new UserNotify();
		SyncServerSendRecvJson c= new SyncServerSendRecvJson(HttpState.getUserNotice, uinfo, 3);
		Map<String,String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("page", "1");
		c.execute(map);
	}
	
	private void getmoreList()
	{
		// Raised before the request, so after getList (count 1) two load-mores ask for pages 2 and
		// 3. An empty page does not lower it, so the next load-more asks for the page after that.
		count = count+1;
		SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		UserNotify uinfo = new UserNotify();
		// Makes onMessage append this page instead of starting a new list.
		uinfo.more = true;
		SyncServerSendRecvJson c= new SyncServerSendRecvJson(HttpState.getUserNotice, uinfo, 3);
		Map<String,String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("page", count+"");
		c.execute(map);
	}
	
	// 收到加载消息时请求第一页通知
	private Handler mUIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any code other than WHAT_DID_LOAD_DATA is ignored.
			switch (msg.what)
			{
			case WHAT_DID_LOAD_DATA:
			{
				SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
				userid = preferences.getString("userid", "");
				UserNotify uinfo = new UserNotify();
				SyncServerSendRecvJson c= new SyncServerSendRecvJson(HttpState.getUserNotice, uinfo, 3);
				Map<String,String> map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("page", "1");
				// Same request as getList, except that count is left as it was.
				c.execute(map);
				break;
			}
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Holds the list it is given instead of copying it, so rows appended to that list show once
	 * the adapter is notified.
	 */
	public class MyBaseAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		private List<Map<String, String>> mlist;

		private Context mContext;

		public MyBaseAdapter(Context context, List<Map<String, String>> list)
		{

			this.mInflater = LayoutInflater.from(context);

			this.mContext = context;

			this.mlist = list;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 自定义视图
			
				convertView = mInflater.inflate(R.layout.list_item, null);
				
				// 获取控件对象
					TextView tv = (TextView)convertView.findViewById(R.id.textView);
					ImageView headimage = (ImageView)convertView.findViewById(R.id.notifyhead);
					TextView dateTime = (TextView)convertView.findViewById(R.id.datetime);

				// A new row is inflated on every call, so any recycled convertView is discarded
				// rather than reused.
				dateTime.setText(mlist.get(position).get("date"));
				tv.setText(mlist.get(position).get("content"));
				// "4" gets the notify head and bubble, while "5", "1" and "0" share the system
				// images; any other type keeps the layout's default look. onMessage builds "type"
				// with string concatenation, so it is never null here.
				if (mlist.get(position).get("type").equals("4"))
				{
					headimage.setBackgroundResource(R.drawable.notifyheadimage);
					tv.setBackgroundResource(R.drawable.messagebg5);
				}else if (mlist.get(position).get("type").equals("5"))
				{
					headimage.setBackgroundResource(R.drawable.systemhead);
					tv.setBackgroundResource(R.drawable.systembg);
				}else if (mlist.get(position).get("type").equals("1"))
				{
					headimage.setBackgroundResource(R.drawable.systemhead);
					tv.setBackgroundResource(R.drawable.systembg);
				}else if (mlist.get(position).get("type").equals("0"))
				{
					headimage.setBackgroundResource(R.drawable.systemhead);
					tv.setBackgroundResource(R.drawable.systembg);
				}
				

			return convertView;

		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the id, so ids change when page 1 replaces the list.
			return position;
		}

		@Override
		public Object getItem(int position)
		{
			return mlist.get(position);
		}

		@Override
		public int getCount()
		{
			return mlist.size();
		}

	}
	//获取消息通知
	class UserNotify implements HanderAction{
		/**
		 * Each request creates its own UserNotify and therefore its own dialog.
		 */
		MyProgressDialog dialog = new MyProgressDialog();
		/** Set for a load-more request, whose page is added below the notices shown. */
		boolean more;
		@Override
		public void onStart() {

			// Blocks the screen with a progress dialog until onEnd removes it.
			dialog.show(NotificationActivity.this, "正在请求数据，请稍等...");
		}

		@Override
		public void onMessage(Object message) {
			
			ServerSendCommand cmd = (ServerSendCommand) message;
			
			// A null reply only shows the network-error toast; the list and adapter stay as they
			// were.
			if(cmd == null)
			{
				Toast.makeText(NotificationActivity.this, "网络异常", Toast.LENGTH_SHORT).show();	
			}else
			{
				// When the server marks the request as not successful, nothing changes and no
				// message is shown.
				if (cmd.isIsrequest())
				{
					Type type = new TypeToken<List<Notice>>(){}.getType();
					// Gson reads cmd.getValue() as a JSON array of Notice and stores it in the
					// activity field notices.
					notices = MyApp.gsontools.getGson().fromJson(cmd.getValue(), type);
					
					// Page 1 rebuilds the list, a load-more page is added to it; an empty page
					// leaves the shown adapter on its old list and just shows the "no more" toast.
					if (!more) {
						list = new ArrayList<Map<String,String>>();
					}
					if (notices.size()>0)
					{
						for (int i = 0; i < notices.size(); i++) {
							
							// Each creation time becomes a "yyyy-MM-dd HH:mm:ss" string for the
							// row's date label.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String ctime = formatter.format(notices.get(i).getCtime());
							
							Map<String, String> map = new HashMap<String, String>();
							// Converted to a string so the adapter can compare it with "4", "5",
							// "1" and "0".
							map.put("type", notices.get(i).getType()+"");
							map.put("content", notices.get(i).getContent());
							map.put("date", ctime);
							list.add(map);
						}
						// A new adapter is set even when rows were appended, so the list view is
						// rebuilt from the whole list.
						adapter = new MyBaseAdapter(context, list);
						mListView.setAdapter(adapter);
					}else {
						Toast.makeText(NotificationActivity.this, "没有更多通知了", Toast.LENGTH_SHORT).show();
					}
					
					
				}
			}
		}

		@Override
		public void onError(int statusCode) {
		
		}

		@Override
		public void onEnd() {
		
			// Closes the dialog that onStart opened.
			dialog.remove();
		}
		
	}
	
}
