/*
 * Shows one of several web pages in a WebView, chosen by the "flag" int in the starting intent's
 * extras. The same flag also picks the header's title image, its background and the back button's
 * look. Flag 5 loads the page named by the "url" extra instead of a fixed address. For flags 4, 5
 * and 6 the back button sends a broadcast and reopens MainActivity with a flag of its own before
 * this screen closes. The back key does this only for flag 4, and in every other case it just
 * finishes the screen.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.tools.MyApp;

public class PassengerKnowActivity extends Activity implements View.OnClickListener{
	RelativeLayout topImageLayout;
	Button backButton,nextStep;
	TextView headView;
	/**
	 * Every address is built once, when the class is initialised, from MyApp.domainname; changing
	 * domainname later does not change these strings.
	 */
	private static String HTML_GUANYU = MyApp.domainname+"/pchuzu/html/notice.html";
	private static String HTML_GUANYU1 = MyApp.domainname+"/pchuzu/html/Case.html";
	private static String HTML_GUANYU2 = MyApp.domainname+"/pchuzu/html/Joints.html";
	private static String HTML_GUANYU3 = MyApp.domainname+"/pchuzu/html/regck.jsp";
	private static String HTML_GUANYU4 = MyApp.domainname+"/pchuzu/html/helpck.jsp";
private static String HTML_GUANYU6 = MyApp.domainname+"/pchuzu/html/7zhd.html";
	
private static String HTML_GUANYU7 = MyApp.domainname+"/pchuzu/html/rlf.html";
	private static String HTML_GUANYU8 = MyApp.domainname+"/pchuzu/html/helpCenter.jsp";
	private static String HTML_GUANYU9 = MyApp.domainname+"/pchuzu/order/getErWeiMa.action?pcode=2014033115341718";
	 WebView view;
	String neiwang = "";
	 /**
	  * Stays 1 when the intent has no extras, so the notice.html page is shown by default.
	  */
	 int flag = 1;
	 /**
	  * Read only by the flag 5 branch.
	  */
	 String urlString = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		setContentView(R.layout.activity_passenger_know); 
		MyApp.instant.setContext(this);
		MyApp.instant.setPublicflag(12);
		
		findView();
		InitData();
	}
	
	
	public void findView()
	{
		backButton = (Button)findViewById(R.id.head_left01);
		nextStep = (Button) findViewById(R.id.hander_right01);
		headView = (TextView) findViewById(R.id.headtext);
		topImageLayout = (RelativeLayout)findViewById(R.id.titletop);
		backButton.setOnClickListener(this);
		nextStep.setVisibility(View.GONE);
		view = (WebView) findViewById(R.id.activity_text_view);
	}
	
	protected void InitData()
	{
		System.out.println("乘客须知是否加载+++++++++++++++++++++++++++++");
		try {
			// getExtras() returns null when the intent has no extras, and the exception is
			// swallowed, leaving flag at 1. If there are extras but no "flag" key, getInt gives 0,
			// which picks the Case.html page.
			flag = getIntent().getExtras().getInt("flag");
			urlString = getIntent().getExtras().getString("url");
		} catch (Exception e) {
		
		}
		// 设置滚动条的样式  
        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);  
        // 设置支持javascript脚本  
        view.getSettings().setJavaScriptEnabled(true);  
        view.getSettings().setSupportZoom(true);//支持缩放  
        view.getSettings().setBuiltInZoomControls(true);  
        // No cache is used, so each page is loaded from the network every time.
        view.getSettings().setCacheMode(view.getSettings().LOAD_NO_CACHE);
		// Values 0 through 9 each pick a page; any other flag loads nothing and leaves the header
		// as the layout draws it.
		if (flag == 0)
		{   

			topImageLayout.setBackgroundResource(R.drawable.zytopimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			headView.setBackgroundResource(R.drawable.plandeclaretopimage);
			view.loadUrl(HTML_GUANYU1);
		}else if (flag == 1)
		{   
			headView.setBackgroundResource(R.drawable.passagertopimage);
			topImageLayout.setBackgroundResource(R.drawable.myorderstopimage);
			// With the back button hidden for flag 1, onClick's flag checks never see 1.
			backButton.setVisibility(View.GONE);
			System.out.println("乘客须知是否加载+++++++++++++++++++++++++++++"+HTML_GUANYU);
			 view.loadUrl(HTML_GUANYU);
		}else if (flag == 2)
		{
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			topImageLayout.setBackgroundResource(R.drawable.zytopimage);
			headView.setBackgroundResource(R.drawable.jointstratetopimage);
			 view.loadUrl(HTML_GUANYU2);
		}else if (flag == 3)
		{
			headView.setBackgroundResource(R.drawable.registertopimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			topImageLayout.setBackgroundResource(R.drawable.zytopimage);
			 view.loadUrl(HTML_GUANYU3);
		}else if (flag == 4)
		{
			headView.setBackgroundResource(R.drawable.helptopimage);
			topImageLayout.setBackgroundResource(R.drawable.myorderstopimage);
			backButton.setBackgroundResource(R.drawable.backmyselfbtn_bg);
			 view.loadUrl(HTML_GUANYU4);
		}else if (flag == 5)
		{
			headView.setBackgroundResource(R.drawable.noticeheadview);
			topImageLayout.setBackgroundResource(R.drawable.myorderstopimage);
			backButton.setBackgroundResource(R.drawable.backmyselfbtn_bg);
			 // If the intent had extras but no "url" key, getString returns null and that null is
			 // what gets loaded.
			 view.loadUrl(urlString);
		}else if (flag == 6)
		{
			headView.setBackgroundResource(R.drawable.helpcenter);
			topImageLayout.setBackgroundResource(R.drawable.myorderstopimage);
			backButton.setBackgroundResource(R.drawable.backmyselfbtn_bg);
			 view.loadUrl(HTML_GUANYU8);
		}else if (flag == 7)
		{
			headView.setBackgroundResource(R.drawable.activitynotesview);
			topImageLayout.setBackgroundResource(R.drawable.zytopimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			 view.loadUrl(HTML_GUANYU6);
		}else if (flag == 8)
		{
			headView.setBackgroundResource(R.drawable.codetextview);
			topImageLayout.setBackgroundResource(R.drawable.zytopimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			 view.loadUrl(HTML_GUANYU9);
		}else if (flag == 9)
		{
			headView.setBackgroundResource(R.drawable.raoluheadview);
			topImageLayout.setBackgroundResource(R.drawable.zytopimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			 view.loadUrl(HTML_GUANYU7);
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId())
		{
		case R.id.head_left01:
			// Flag 5 reopens MainActivity with flag 0, and flags 4 and 6 reopen it with flag 11;
			// any other flag just closes this screen.
			if (flag == 4 || flag == 5 || flag == 6)
			{
				Bundle bundle  = new Bundle();
				if (flag == 5)
				{
					bundle.putInt("flag", 0);
				}else {
					bundle.putInt("flag", 11);
				}
				
			    // The "cmt.broadcast" action is sent before MainActivity starts, for any receiver
			    // registered for it.
			    Intent intent1 = new Intent("cmt.broadcast");
			    sendBroadcast(intent1);
				Intent intent = new Intent(this,MainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else {
				finish();
			}
			
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MyApp.instant.setContext(this);
		// Set again so MyApp points at this screen whenever it returns to the front.
		MyApp.instant.setPublicflag(12);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the key-down of the back key is handled here; every other key and action goes
		// through super.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: // 返回键
				// Unlike the header button, the back key reopens MainActivity only for flag 4,
				// while flags 5 and 6 just close the screen.
				if (flag == 4)
				{   
					Bundle bundle  = new Bundle();
					bundle.putInt("flag", 11);
				    Intent intent1 = new Intent("cmt.broadcast");
				    sendBroadcast(intent1);
					Intent intent = new Intent(this,MainActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else {
					finish();
				}
				// Returns without calling super, so the default back handling does not run for
				// this key-down.
				return false;
}
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	protected void onStop()
	{
		
		super.onStop();
	}
}
