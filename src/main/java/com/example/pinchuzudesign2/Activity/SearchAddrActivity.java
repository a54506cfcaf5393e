/*
 * Lets the user pick a pickup or drop-off point (flags 3 and 4) or a home or company address
 * (flags 5 and 6). The user can type and choose a Baidu suggestion, reverse-geocode the current
 * location, or speak into an iFlytek recognizer dialog. The flag read in onStart selects the
 * artwork and the first search. The asynchronous MKSearchListener callbacks then fill the
 * suggestion list, or set lat/lng and place a marker and popup on the map. The shared searchState
 * tells the callbacks and the text watcher which request is pending, so it is set before each
 * mkSearch call. The next-step button needs non-zero coordinates before it stores or passes the
 * address and returns to PlaceOrderActivity or RouteSetActivity.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.RouteSetActivity;
import com.example.pinchuzudesign2.tools.BMapUtil;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.myItemOverlay;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 搜索地址的接口，采用百度Map的地址搜索API,具体功能是根据程序不同的标识选择不同的流程
 * 
 */
public class SearchAddrActivity extends Activity implements View.OnClickListener{

	/***************************** 变量的声明 ********************************/

	EditText address;// 地址输入框
	/**
	 * Shown while the user types, in place of mapView; the two swap visibility.
	 */
	private ListView listView;// 显示地址信息的列表
	MapView mapView;// 百度地图
	Button backButton, nextStep, locposition;// 控制显示的按钮
	TextView headView, addressShow, popTextView;// 文字的显示
	RelativeLayout titleiamge, voiceView;// 最上面的图片
	LinearLayout liner;
	/**
	 * Replaced by a new overlay each time a marker is placed.
	 */
	myItemOverlay itemizedOverlay;// 自定义的地图图层

	/**
	 * Created in onCreate and destroyed in onDestroy; every search type reports back through the
	 * single listener given to init.
	 */
	MKSearch mkSearch = null;// 地址、公交、驾车等搜索路线的类
	/**
	 * Written from a reverse-geocode result; the city-scoped searches below read MyApp's city
	 * string instead.
	 */
	String cityString;// 城市名称
	MKAddrInfo addrInfo;// 定义地址的通用信息
	MKAddrInfo result;
	public static  String[] mStrSuggestions =  new String[]{};//存放搜索到的地址列表的数组
	ArrayAdapter<String> suggestionAdapter;//装着地址的适配器
	TextWatcher addressWatcher;//地址输入框的监听，onStart每次换成新的
	/**
	 * 3 is the pickup screen, 4 the drop-off screen, 5 the home setting, 6 the company setting;
	 * read from the "flag" extra in onStart and left unchanged if the extras are missing.
	 */
	int flag = 0; // 用来标识程序位于哪一个功能
	/**
	 * 1 means a reverse geocode of the current location is pending; 2 means idle, so text edits
	 * start suggestion searches; 3 means a POI search for a chosen or passed address is pending.
	 * The callbacks also accept 4 (POI) and 5 (address).
	 */
	int searchState = 0; // 用来检测自动补全的状态，解决文本框自动补全的异常
	/**
	 * Set to 1 when a callback has applied a result, reset to 0 in onStop.
	 */
	int resultReady = 0; // 用来记录是否收到搜索后的结果
	/**
	 * Set in onStop so the next onStart keeps the current input instead of searching again; that
	 * onStart clears it.
	 */
	int skipSearch = 0; // 用来标记重新显示界面时是否跳过搜索
	/**
	 * While 1 and searchState is not 2, the text watcher ignores edits, so text inserted by code
	 * does not start a suggestion search.
	 */
	int hasSelection = 0; // 是否选中了自动补全列表的某项
	/**
	 * Decides which message the next-step button shows when the coordinates are still zero.
	 */
	int searchFailed = 0;//是否搜索成功
	
	String goaddr = "";
	String addressString = "", strInfor, timeType;
	/**
	 * Microdegrees (degrees × 1E6) taken from a GeoPoint; 0 means no coordinates yet, and the
	 * next-step button refuses to continue.
	 */
	private long lng, lat;// 地址的精度和纬度
	private long currentlat;
	private long currentlng;
	/**
	 * The first sentence of the first recognizer result, cut at the first "。".
	 */
	String text = "";		//语音输入识别出来的文字
	/**
	 * Keeps only the first non-empty reverse-geocoded address; the next-step button compares it
	 * with the hint to tell whether the start is the current location.
	 */
	String myPosition = "";		//当前定位得到的地址
	
	/*************** 声明弹出框 ********************************/
	PopupOverlay pop; 
	/**
	 * Inflated once in initPopView and rendered to a bitmap on each popShow.
	 */
	View popview;//弹出框的布局文件
	
	
	

	/***************************** 以下方法为类的对象创建 ********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		
		// The shared map manager is created only once per application and is set up before
		// setContentView inflates the layout holding the MapView.
		if(MyApp.instant.mBMapMan == null){
			MyApp.instant.mBMapMan = new BMapManager(this);
			MyApp.instant.mBMapMan.init(MyApp.mStrKey,
					new MyApp.MyGeneralListener());
		}
		
		setContentView(R.layout.activity_search_addr);
		findView();
		MyApp.instant.setContext(this);
		// Needs mapView, so it must run after findView.
		initPopView();
		
		/**************** 以下的代码为关联自动匹配地址 **********************************************/
		suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
		listView.setAdapter(suggestionAdapter);
		
		mkSearch = new MKSearch();// 进行搜索设置
		mkSearch.init(MyApp.instant.mBMapMan, new MKSearchListener() {// 进行地址、公交或驾车结果返回对地址的获取

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			/********************************************************
			 * 名称：onGetSuggestionResult 功能：获取列表的地址信息，填充到listView中去
			 ********************************************************/
			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				// Suggestions are used only in typing mode, so results that arrive after an item
				// was chosen (state 3) do not refill the list.
				if (searchState == 2) {// 当搜索状态为2的时候，即从EditText获取返回出来的结果
					if (res == null || res.getAllSuggestions() == null) {
						Toast.makeText(SearchAddrActivity.this, "抱歉，未找到结果",
								Toast.LENGTH_LONG).show();
						return;
					}
					
					/* 存储从百度Map接口得到的地址列表，并设置数据集改变的监听保证列表地址能及时出现在页面上 */
					suggestionAdapter.clear();
					for (MKSuggestionInfo info:res.getAllSuggestions()) {
						if (info.key != null)
							suggestionAdapter.add(info.key);//添加到适配器中
					}
					suggestionAdapter.notifyDataSetChanged();
					searchState = 2;		//搜索状态
					resultReady = 1;	//设置标识
				} 

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {// 返回地址列表
				// Error 100 reports "not found". Resetting searchState to 2 here also makes the
				// POI block below skip this result.
				if(error == 100){
					searchState = 2;
					hasSelection = 0;
					lng = 0;
					lat = 0;
					searchFailed = 1;
					Toast.makeText(SearchAddrActivity.this,
							  "抱歉，未找到结果", Toast.LENGTH_LONG)
								.show();
				} else if (error != 0 || res == null) {// 如果异常，则弹出Toast提示
					searchState = 2;
					hasSelection = 0;
					lng = 0;
					lat = 0;
					searchFailed = 1;
					Toast.makeText(SearchAddrActivity.this, "搜索出错啦..",
							Toast.LENGTH_LONG).show();
					return;
				}

				// 获取到poi列表，取列表第一项的信息填充到经纬度和地图显示上去
				if (searchState == 3 || searchState == 4) {
					// Only the first POI is used, for the coordinates and the marker.
					MKPoiInfo info = res.getAllPoi().get(0);
					areaandjw(info);
					searchState = 2;		//搜索状态
					resultReady = 1;	//设置标识
					hasSelection = 0;
					searchFailed = 0;
				}
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo result, int error) {// 获取地址的信息
				// With no result, the coordinates are cleared and searchFailed is set, so the
				// next-step button asks for another address.
				if (result == null) {// 如果没有值的状态，则显示没有查询结果
					searchState = 2;
					hasSelection = 0;
					System.out.println("listview选中项监听13，哈哈哈哈哈哈哈哈");
					Toast.makeText(SearchAddrActivity.this, "没有查询结果",
					   Toast.LENGTH_SHORT).show();
					
					// 当前经度纬
					lng=0;
					lat=0;
					searchFailed = 1;
				} else if (searchState == 1 || searchState == 5) {// 当程序处于搜索地址状态或搜索终点状态时，获取地址信息
					System.out.println("111111111111111111111111111111111111111");
					if (result == null)
						return;
					// A reverse-geocode result is handled as a successful address. Any other type
					// leaves searchState at 1 or 5.
					if (result.type == MKAddrInfo.MK_REVERSEGEOCODE) {// 如果成功获取地址信息，则将地址信息填充到
						strInfor = result.strAddr;// 存储地址的字符串
						cityString = result.addressComponents.city;//存放城市名
						// An empty resolved address leaves a pickup prompt. Otherwise the typed
						// text is cleared so the hint shows the resolved address, and the
						// next-step button reads the hint when the text is empty.
						if (strInfor.equals("")) {
							address.setHint("请输入上车地点");
						} else {						
							if (!address.getText().toString().equals("")) {
								address.setText("");
							}
							if (myPosition.equals("")) {
								myPosition = strInfor;
							}
							address.setHint(strInfor);// 重新刷新出现本地的地址
							
						}
						// Only the locate flow moves the map: areaandjw2 sets lat/lng and places
						// the marker.
						if (searchState == 1) {// 如果为搜索信息状态，则将图层定义到当前位置
							areaandjw2(result);	
						}
						
						// 当搜索为搜索终点的状态，内容不动，一直保持用户输入的内容
						if(searchState == 5){
							lng = result.geoPt.getLongitudeE6();
							lat = result.geoPt.getLatitudeE6();
						}
						// Back to typing mode, so later edits start suggestion searches again.
						searchState = 2;
						resultReady = 1;
						hasSelection = 0;
					}
				}

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {

			}

		});

		

	}

	// 获取按钮控件
	public void findView() {
		mapView = (MapView) findViewById(R.id.bmapView); // 地图控件
		listView = (ListView) findViewById(R.id.arrayadaptercontent);
		address = (EditText) findViewById(R.id.address);// 输入地址框
		backButton = (Button) findViewById(R.id.head_left01);// 返回按钮
		nextStep = (Button) findViewById(R.id.hander_right01);// 下一步按钮
		headView = (TextView) findViewById(R.id.headtext);
		// Default header image; onStart swaps it per flag.
		headView.setBackgroundResource(R.drawable.startaddrtop);
		locposition = (Button) findViewById(R.id.locposition);
		locposition.setOnClickListener(this);
		titleiamge = (RelativeLayout) findViewById(R.id.titletop);
		
		
		voiceView = (RelativeLayout)findViewById(R.id.yuyin);
		voiceView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		mapView.setBuiltInZoomControls(true);// 设置地址控制按钮
		// Zoom level 17 for the street-level marker view.
		mapView.getController().setZoom(17);// 设置地址放大倍数
	}

	/* 刷新视图,根据每次页面的流程不同设置不同的视图显示 */
	@Override
	protected void onStart() {
		super.onStart();
		MyApp.instant.setPublicflag(19);
		// 获取哪一个界面启动本界面的按钮
		System.out.println();
		System.out.println(mapView.getOverlays().size());
		// Old markers are dropped each time the screen is shown; the next search result adds a new
		// one.
		mapView.getOverlays().clear();
		mapView.refresh();
		
		// With no extras, getExtras() returns null and the exception is swallowed, so flag,
		// timeType and addressString keep their earlier values.
		try {
			Intent intent = getIntent();
			flag = intent.getExtras().getInt("flag");// 获取哪一个启动的按钮
			timeType = intent.getExtras().getString("time");
			addressString = intent.getExtras().getString("zyaddress");// 地址
			
		} catch (Exception e) {
			
		}

		if (mapView.getOverlays().size() > 0) {
			mapView.getOverlays().clear();
		}

		// 根据以上的几个按钮的不同，显示不同的界面
		if (flag == 3) {// 招约界面上点击返回的按钮
			titleiamge.setBackgroundResource(R.drawable.zytopimage);
			headView.setBackgroundResource(R.drawable.zyaddrimage);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			nextStep.setBackgroundResource(R.drawable.zynextstep);
			
			System.out.println(addressString+"===============================================");
			// A passed address is searched as a POI in the app's city, or in 北京市 when none is
			// known. hasSelection = 1 and state 3 make the watcher ignore the clear-and-insert
			// that follows.
			if (addressString != null && !addressString.equals("")) {
				// After onStop, skipSearch is 1, so this branch skips the search once and resets
				// it.
				if (skipSearch != 1) {
					hasSelection = 1;
					searchState = 3;
					if(MyApp.instant.getCityString().equals("")){
						mkSearch.poiSearchInCity("北京市", addressString);
					}else{
						mkSearch.poiSearchInCity(MyApp.instant.getCityString(), addressString);
					}
					address.setText("");
					address.getText().insert(0, addressString);
				} else {
					skipSearch = 0;
				}
			}else {
				if (skipSearch != 1) {
					// Reverse geocodes the current location, converting degrees to microdegrees
					// (39.915 becomes 39915000). A missing location throws, and the catch only
					// shows a prompt hint.
					try {
						searchState = 1;
						mkSearch.reverseGeocode(new GeoPoint(
								(int) (MyApp.instant
										.getMyLocation().getLatitude() * 1E6),
								(int) (MyApp.instant
										.getMyLocation().getLongitude() * 1E6)));
					} catch (Exception e) {
						address.setHint("输入上车地点");
					}
				} else {
					skipSearch = 0;
				}
			}
			
			// 预约打车弹出地点
		} else if (flag == 4) {// 招约界面上点击下一步
			titleiamge.setBackgroundResource(R.drawable.zytopimage);
			headView.setBackgroundResource(R.drawable.zyaddrimage2);
			backButton.setBackgroundResource(R.drawable.zybackbtn_bg);
			nextStep.setBackgroundResource(R.drawable.zynextstep);
			System.out.println(addressString+"|||||||||||||||||||||||||||||");
			// Hides the locate button on the drop-off screen.
			locposition.setVisibility(View.GONE);		//下车界面的定位按钮不可用
			if (addressString != null && !addressString.equals("")) {
				if (skipSearch != 1) {
					hasSelection = 1;
					searchState = 3;
					if(MyApp.instant.getCityString().equals("")){
						mkSearch.poiSearchInCity("北京市", addressString);
					}else{
						mkSearch.poiSearchInCity(MyApp.instant.getCityString(), addressString);
					}
					address.setText("");
					address.getText().insert(0, addressString);
				} else {
					skipSearch = 0;
				}
			}else {
				address.setHint("输入下车地点");
				// No address passed, so the screen waits in typing mode.
				searchState = 2;
			}
		} else if (flag == 5) { // 从首页的设置家点击系统界面
			titleiamge.setBackgroundResource(R.drawable.myorderstopimage);
			headView.setBackgroundResource(R.drawable.homeaddreimage);
			backButton.setBackgroundResource(R.drawable.canclemotifybtn_bg);
			nextStep.setBackgroundResource(R.drawable.storebtn_bg);
			address.setHint("请输入上车地址");
			// The home and company settings start directly in typing mode.
			searchState = 2;
		} else if (flag == 6) {		//从首页的设置公司响应过来了
			titleiamge.setBackgroundResource(R.drawable.myorderstopimage);
			headView.setBackgroundResource(R.drawable.companyaddrimage);
			backButton.setBackgroundResource(R.drawable.canclemotifybtn_bg);
			nextStep.setBackgroundResource(R.drawable.storebtn_bg);
			address.setHint("请输入下车地址");
			searchState = 2;
		}

		/**************************************************
		 * 名称：addTextChangedListener
		 * 作用：检测EditText文本框是否改变，若改变，则进行提示
		 *****************************************************/
		address.removeTextChangedListener(addressWatcher);
		address.addTextChangedListener(addressWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("文本框的地址为："+address.getText().toString());
				// In typing mode the list replaces the map and the coordinates are zeroed, because
				// the edited text no longer matches them. A suggestion search then runs in the
				// app's city, or 北京市 when none is known.
				if (searchState == 2) {
					System.out.println("我是文本变化监听，哈哈哈哈哈哈");
					listView.setVisibility(View.VISIBLE);
					mapView.setVisibility(View.GONE);
					lat = 0;
					lng = 0;
					searchState = 2;
					if(MyApp.instant.getCityString().equals("")){
						mkSearch.suggestionSearch(
								address.getText().toString(), "北京市");
					}else{
						mkSearch.suggestionSearch(
								address.getText().toString(), MyApp.instant.getCityString());
					}
					
					
				} else if (hasSelection == 1) {

				} else {
					// An edit made while hasSelection is 0 and no search is pending returns to
					// typing mode, so the next edit searches.
					searchState = 2;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		/********************************************
		 * 名称：setOnItemClickListener
		 * 作用：当用户选中出现的自动补全的列表中的某一项时，完成操作。
		 *********************************************/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hides the soft keyboard so the map is visible.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
	            imm.hideSoftInputFromWindow(listView.getWindowToken(),0);

				// These edits pass through the watcher while searchState is still 2. Setting 3
				// below makes onGetSuggestionResult ignore later suggestion results.
				address.setText("");
				address.getText().insert(0, listView.getItemAtPosition(position).toString());
				listView.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				
				hasSelection = 1;		//选中自动节点的标志
				// State 3 lets onGetPoiResult place the marker for the chosen text.
				searchState = 3;		//搜索状态
				System.out.println(listView.getItemAtPosition(position).toString()+"++++++++++"+MyApp.instant.getCityString());
				if(MyApp.instant.getCityString().equals("")){
					mkSearch.poiSearchInCity("北京", 
							listView.getItemAtPosition(position).toString());
				}else{
					mkSearch.poiSearchInCity(MyApp.instant.getCityString(), 
							listView.getItemAtPosition(position).toString());
				}
				
				
			}

		});

	}

	/*********************************************
	 * 名称：areaandjw 载入地址信息用来得到经度纬度
	 *********************************************/
	private void areaandjw(MKPoiInfo poiInfo) {
		lng = poiInfo.pt.getLongitudeE6();
		lat = poiInfo.pt.getLatitudeE6();
		System.out.println(lat + "---------------------" + lng);
		System.out.println("判断有几个涂层：" + mapView.getOverlays().size());
		mapView.getOverlays().clear();
		// GeoPoint takes latitude first, then longitude, both in microdegrees as ints.
		GeoPoint point = new GeoPoint((int) ((lat / 1e6) * 1e6),
				(int) ((lng / 1e6) * 1e6));
		System.out.println((int) (((lat / 1e6) * 1e6)) + "|||||||||||||||||"
				+ (int) ((lng / 1e6) * 1e6));

		// 显示地址
		popShow(point);

		mapView.getController().setCenter(point);// 地址控制
		mapView.getController().animateTo(point);// 动态变化到点

		// A fresh overlay holds the single marker; earlier overlays were cleared above.
		OverlayItem item = new OverlayItem(point, "p1", "p1");// 定义一个点
		itemizedOverlay = new myItemOverlay(// 重载定义好的图层显示
				this, this.getResources().getDrawable(R.drawable.popimage1),
				mapView);
		itemizedOverlay.addItem(item);
		mapView.getOverlays().add(itemizedOverlay);

		System.out.println("判断有几个涂层：" + mapView.getOverlays().size());
		System.out.println("判断有几个涂层：" + mapView.getOverlays().size());

	}

	// 根据反地理编码的结果在地图上标注位置
	private void areaandjw2(MKAddrInfo addrResult) {
		// Same steps as areaandjw, but with the point from a reverse-geocode result.
		lng = addrResult.geoPt.getLongitudeE6();
		lat = addrResult.geoPt.getLatitudeE6();
		System.out.println(lat + "---------------------" + lng);
		System.out.println("判断有几个涂层：" + mapView.getOverlays().size());
		mapView.getOverlays().clear();
		GeoPoint point = new GeoPoint((int) ((lat / 1e6) * 1e6),
				(int) ((lng / 1e6) * 1e6));
		System.out.println((int) (((lat / 1e6) * 1e6)) + "|||||||||||||||||"
				+ (int) ((lng / 1e6) * 1e6));
		// Called before the overlay is added because popShow clears the overlays.
		popShow(point);
		mapView.getController().setCenter(point);
		mapView.getController().animateTo(point);

		OverlayItem item = new OverlayItem(point, "p1", "p1");
		itemizedOverlay = new myItemOverlay(this, this.getResources()
				.getDrawable(R.drawable.popimage1), mapView);

		itemizedOverlay.addItem(item);
		mapView.getOverlays().add(itemizedOverlay);

		System.out.println("判断有几个涂层：" + mapView.getOverlays().size());
		System.out.println("判断有几个涂层：" + mapView.getOverlays().size());

	}

	
	/*******************************************
	 * 名称：initPopView 功能：显示弹出框的内容
	 *******************************************/
	private void initPopView() {
		// The popup view is inflated only on the first call; the text view is looked up on every
		// call.
		if (popview == null) {
			// The popup view is inflated once and added at the bottom centre of the map.
			popview = this.getLayoutInflater().inflate(R.layout.popup, null);
			// 宽高自适应，位于底部居中
			mapView.addView(popview,new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,null,
					MapView.LayoutParams.BOTTOM_CENTER));
			popview.setVisibility(View.VISIBLE);
		}

		// 获取以下的组件并设置
		popTextView = (TextView) popview.findViewById(R.id.PoiName);

	}

	/*****
	 * 
	 * 名称：PopShow 功能：显示地址信息在地图上
	 * 
	 * @param point
	 *            传入GeoPoint类型的地理位置信息
	 */
	public void popShow(GeoPoint point) {
		mapView.getOverlays().clear();

		// 设置地址，设置完成后就显示弹出框了
		try {
			System.out.println();

			// Shows the typed text, or the hint (the resolved address) when nothing is typed; a
			// null hint throws and falls back to the text.
			if (address.getText().toString().equals("")) {
				popTextView.setText(address.getHint().toString());
			} else {
				popTextView.setText(address.getText().toString());
			}

		} catch (Exception e) {
			popTextView.setText(address.getText().toString());
		}

		// A new popup overlay is made on each call; the field keeps the latest so onDestroy can
		// hide it.
		pop = new PopupOverlay(mapView, new PopupClickListener() {// 实例化弹出框

					@Override
					public void onClickedPopup(int arg0) {

					}

				});

		// 将弹出框显示到地图上
		Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(popview) };
		pop.showPopup(bitMaps, point, 10);

	}

	
	/***************************** 下面的代码是按钮的监听  ***********************/
	/************ 语音识别的监听  ****************/
	RecognizerDialogListener recoListener = new RecognizerDialogListener() {
		public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
			try {
				// An empty result list throws inside the try, and text keeps its previous value.
				text = results.get(0).text.split("。")[0];
				
			} catch (Exception e) {
			}
		}

		/**
		 * 识别结束的回调.
		 */
		public void onEnd(SpeechError error) {
			if (error == null) {
				// Typing mode is set before the text is inserted, so the watcher starts a
				// suggestion search for the spoken words.
				searchState = 2;
				if(!address.getText().toString().equals("")){
					address.setText("");
				}
				address.setText("");
				address.getText().insert(0, text);
			}

		}

	};




	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.locposition:
			try {
				// hasSelection = 1 keeps the callback's clearing of the text from starting a
				// suggestion search; state 1 makes onGetAddrResult move the marker.
				hasSelection = 1;
				searchState = 1;
				mkSearch.reverseGeocode(new GeoPoint(
						(int) (MyApp.instant
								.getMyLocation().getLatitude() * 1E6),
						(int) (MyApp.instant
								.getMyLocation().getLongitude() * 1E6)));
			} catch (Exception e) {
				// getMyLocation() failing lands here, leaving only a prompt hint.
				address.setHint("输入上车地点");
			}
			break;
		case R.id.yuyin:
			// Shows the map while the voice dialog is open.
			listView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			// 首先对语音识别进行设置
			RecognizerDialog isrDialog = new RecognizerDialog(
					SearchAddrActivity.this, "appid=YOUR_APP_ID");
			isrDialog.setEngine("sms", null, null);
			isrDialog.setListener(recoListener);
			isrDialog.show();
			break;

		case R.id.head_left01:// 返回上一个界面

			// 如果是从配置家或者公司返回，则返回到RouteSetActivity
			if(flag == 5 || flag == 6){
				Bundle bundleData = new Bundle();
				bundleData.putInt("flag", flag);
				if(flag == 5)
					bundleData.putString("homeAddr", "");
				else
					bundleData.putString("companyAddr", "");
				Intent intent = new Intent(this, RouteSetActivity.class);
				intent.putExtras(bundleData);
				startActivity(intent);
				finish();
			}else{
				Bundle bundleData = new Bundle();
				bundleData.putString("time", timeType);
				if(flag == 3){
					bundleData.putInt("flag", 3);
				}else{
					bundleData.putInt("flag", 4);
				}
				Intent intent = new Intent(SearchAddrActivity.this,
						PlaceOrderActivity.class);
				intent.putExtras(bundleData);
				startActivity(intent);
				finish();
			}
			
			break;

		case R.id.hander_right01: // 下一步按钮监听
			System.out.println(strInfor+"kkkkkkkkkkkkkkkkkkk"+address.getText().toString());
			// The home and company settings need typed text; a hint alone is not accepted.
			if((flag==5 || flag == 6) && address.getText().toString().equals("")){
				if(flag == 5)
					Toast.makeText(SearchAddrActivity.this, "请输入上车地点",
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(SearchAddrActivity.this, "请输入下车地点",
							Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Blocks only when no address was resolved, nothing is typed and the hint is empty or
			// a prompt; other hints fall through to the coordinate check.
			if (strInfor == null & address.getText().toString().equals("")) {
				try{
					if(address.getHint().toString().equals("")){
						Toast.makeText(SearchAddrActivity.this, "路线不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}else if(address.getHint().toString().equals("请输入上车地点")){
						Toast.makeText(SearchAddrActivity.this, "路线不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}else if(address.getHint().toString().equals("请输入下车地点")){
						Toast.makeText(SearchAddrActivity.this, "路线不能为空",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}catch(Exception e){
					Toast.makeText(SearchAddrActivity.this, "路线不能为空",
							Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
			// Zero coordinates mean the address is unresolved; searchFailed decides between "no
			// such address" and "still fetching".
			if(lat == 0 || lng == 0){
				if(searchFailed == 1){
					Toast.makeText(SearchAddrActivity.this, "没有此地址，请重新选择地址",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SearchAddrActivity.this, "正在获取经纬度，请稍等",
							Toast.LENGTH_SHORT).show();
				}
				
				break;
			}else{
				// With empty text, the resolved address stands in, and it is stored in MyApp only
				// when no position is saved yet; a null saved position throws and is handled the
				// same way.
				if (address.getText().toString().equals("")) {
					try{
						if(MyApp.instant.getMyposition().equals("")){
							MyApp.instant.setMyposition(strInfor);
						}
					} catch(Exception e){
						if(MyApp.instant.getMyposition() == null){
							MyApp.instant.setMyposition(strInfor);
						}
					}
					
				} 
				
				if(flag == 3){
					Bundle bundleData = new Bundle();
					SharedPreferences preferences = getSharedPreferences("zystart",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// When the hint is the first located address, that address and its coordinates
					// are stored under "zystart". Otherwise flag 8 is passed and nothing is
					// stored.
					if (strInfor != null & address.getText().toString().equals("")) {
						
						if(myPosition.equals(address.getHint().toString())){
							bundleData.putInt("flag", flag);
							System.out.println(address.getHint().toString()+"5555555555555555555555555555555");
							editor.putString("startaddr", address.getHint().toString());
							editor.putLong("zylat", lat);
							editor.putLong("zylng", lng);
							editor.commit();
						}else{
							bundleData.putInt("flag", 8);
						}
					
					} else {
						// The typed text, or the hint when nothing is typed, is stored as the
						// start address with its coordinates.
						bundleData.putInt("flag", flag);
						if(address.getText().toString().equals("")){
							System.out.println(address.getHint().toString()+
									"UUUUUUUUUUUUUUUUUUUUUUUU");
							editor.putString("startaddr", address.getHint().toString());
						} else {
							editor.putString("startaddr", address.getText().toString());
						}
						editor.putLong("zylat", lat);
						editor.putLong("zylng", lng);
						editor.commit();
					}
					
					bundleData.putString("time", timeType);
					Intent intent = new Intent(SearchAddrActivity.this,
							PlaceOrderActivity.class);
					intent.putExtras(bundleData);
					startActivity(intent);
					finish();
				}else if (flag == 4) {
					Bundle bundleData = new Bundle();
					bundleData.putInt("flag", flag);
					// The drop-off address and coordinates are stored under "zyend", taking the
					// hint when nothing is typed.
					SharedPreferences preferences = getSharedPreferences("zyend",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("zylat", lat);
					editor.putLong("zylng", lng);
					if (address.getText().toString().equals("")) {
						editor.putString("endaddr", address.getHint().toString());
					} else {
						editor.putString("endaddr", address.getText().toString());
					}
					editor.commit();
					bundleData.putString("time", timeType);
					Intent intent = new Intent(SearchAddrActivity.this,
							PlaceOrderActivity.class);
					intent.putExtras(bundleData);
					startActivity(intent);
					finish();
				}else if (flag == 5) { //从系统设置里面点击家和公司进来,检测点击下一步--保存
					Bundle bundleData = new Bundle();
					// The home address and coordinates go back in the extras homeAddr, lng_b and
					// lat_b.
					bundleData.putString("homeAddr", address.getText().toString());
					bundleData.putInt("flag", flag);
					bundleData.putLong("lng_b", lng);
					bundleData.putLong("lat_b", lat);
					Intent intent = new Intent(SearchAddrActivity.this,RouteSetActivity.class);
					intent.putExtras(bundleData);
					startActivity(intent);
					finish();
				} else if (flag == 6) {
					Bundle bundleData = new Bundle();
					// The company address and coordinates go back in the extras companyAddr, lng_e
					// and lat_e.
					bundleData.putString("companyAddr", address.getText().toString());
					bundleData.putInt("flag", flag);
					bundleData.putLong("lng_e", lng);
					bundleData.putLong("lat_e", lat);
					Intent intent = new Intent(SearchAddrActivity.this,RouteSetActivity.class);
					intent.putExtras(bundleData);
					startActivity(intent);
					finish();
				}
			}
			break;
		}

	}


	/*******************************************************
	 * 
	 * 预定当前地址和转向前一个界面
	 * 
	 *******************************************************/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on key-down. Back closes the settings screens, or opens PlaceOrderActivity
		// without extras for the order screens; the event is still passed to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				
				if (flag == 5 || flag == 6) {
					finish();
				} else {
					Intent intent = new Intent(SearchAddrActivity.this,PlaceOrderActivity.class);
					startActivity(intent);
					finish();
				}
				
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/************* 下面的代码是编写系统的生命周期函数 *************************/
	@Override
	protected void onPause() {
		// Pauses map rendering and drops markers while the screen is hidden.
		mapView.onPause();
		mapView.getOverlays().clear();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		resultReady = 0;
		// Makes the next onStart skip its initial search, so returning to the screen keeps the
		// user's input.
		skipSearch = 1;
		mapView.getOverlays().clear();
		
	}

	@Override
	protected void onDestroy() {
		// Hides the last popup before the map it draws on is destroyed.
		if (pop != null) {
			pop.hidePop();
		}

		mapView.destroy();
		mkSearch.destory();
		super.onDestroy();
	}


	
	

}
