/*
 * Shows a Baidu map centred on the user's location, with nearby taxis as markers and an
 * advertisement banner above it. onResume clears the map's layers, centres it, and sends two
 * server requests: nearby taxis, answered in GetDriverPosition, and the latest advertisement,
 * answered in notification. A taxi reply draws its markers and, if this activity is still the
 * app's current context, starts a HandlerThread loop that rebuilds the my-location layer every
 * three seconds. The banner image is downloaded on a worker thread and handed to the UI-thread
 * handler, which scales it to the banner's size. onPause stops the loop and empties the map.
 */
package com.example.pinchuzudesign2.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.publicFile.noticemessage;
import com.example.pinchuzudesign2.tools.HanderAction;
import com.example.pinchuzudesign2.tools.HttpState;
import com.example.pinchuzudesign2.tools.ImageDownloader;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.tools.SyncServerSendRecvJson;
import com.example.pinchuzudesign2.tools.myItemOverlay;
import com.example.pinchuzudesign2.widge.MyProgressDialog;
import com.example.pinchuzudesign2.widge.ViewId;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jikei.web.dao.ServerSendCommand;

/**
 * 基本的地图界面：显示当前位置、附近的出租车和广告条
 */
@SuppressLint("HandlerLeak")
public class BasicMapActivity extends PublicMessageActivity implements
		View.OnClickListener {
	public static LocationData locData = null;
	public static LocationData myLocData;
	MapView mapView;
	Button locposition;
	LocationClient cilClient;
	GeoPoint geoPoint1;
	MyLocationOverlay overlay;
	myItemOverlay overlay2;
	List<double[]> pos;
	OverlayItem item;
	TextView headView;
	/**
	 * Set from the launching intent's "flag" extra in onStart.
	 */
	int state = 0;
	String orderid;
	RadioGroup group;
	Button backButton, nextStep;
	Button connection;
	ListView orderDetais;
	private BDLocation myLocation;
	// 这两个放到一起
	TextView startAddEndAddr, goaddreView;
	TextView countdown;
	TextView chufaTime, goTime;// 两个时间
	TextView taxiNumView;
	TextView driverNameView;
	// 定单号码
	TextView orderIdView;
	// 司机头像
	ImageView headImage;
	Thread thread;
	/**
	 * Written on the UI thread and read by the loop on the HandlerThread; volatile makes a cleared
	 * value visible there so the loop ends.
	 */
	private volatile boolean mRunning = false;
	/**
	 * Bound to the looper of a new HandlerThread on each taxi reply that starts the loop; null
	 * until the first such reply.
	 */
	Handler mHandler;
	String gpsflag = "";

	// 后台线程：定时刷新我的位置图层
	Runnable mBackgroundRunnable = new Runnable() {

		@Override
		public void run() {
			// 每3秒刷新一次位置
			// The layer is changed on the UI thread, where onPause, onStop and the taxi reply change
			// the map's layers too.
			while (mRunning) {
				// Removing the old layer before adding a new one keeps a single location layer on
				// the map, built from the location MyApp holds.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (overlay != null) {
								mapView.getOverlays().remove(overlay);
								mapView.refresh();
							}
							overlay = new MyLocationOverlay(mapView);

							overlay.setData(MyApp.instant.getLocData());

							mapView.getOverlays().add(overlay);
							mapView.refresh();
						} catch (Exception e) {

						}
					}
				});
				try {
					// Three seconds between rebuilds; an interrupt is only logged, and the loop
					// goes on while mRunning stays true.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};
	private Animation animation;
	int width;
	int height;
	// 广告条
	@ViewId(id = R.id.noticelayout)
	RelativeLayout noticelayout;
	ImageView notification_2;
	@ViewId(id = R.id.canclenotice)
	TextView canclenotice;
	@ViewId(id = R.id.canclelayout)
	LinearLayout canclelayout;
	/**
	 * handleMessage declares locals with these same names, so these fields stay at 1.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	/**
	 * Written by the download thread and by handleMessage, and recycled in onDestroy.
	 */
	Bitmap bitmap;
	/**
	 * Filled by the advertisement reply; clicking the banner reads its web URL.
	 */
	noticemessage mes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(this);
		// The map manager is created once, kept in MyApp, and set up before setContentView
		// inflates the layout that holds the map view.
		if (MyApp.instant.mBMapMan == null)
        {
            MyApp.instant.mBMapMan = new BMapManager(this);
            MyApp.instant.mBMapMan.init(MyApp.mStrKey,new MyApp.MyGeneralListener());
        }
		setContentView(R.layout.activity_basic_map);
		// The screen size sets the banner's size: on a 1080x1920 screen the banner is 1080 wide
		// and 1920/5 = 384 high.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		// 初始化flag标志
		MyApp.instant.setPublicflag(0);
		MyApp.instant.setContext(this);
		findView();
		// findView must run first, because it assigns notification_2. The banner layout and the
		// banner image share one LayoutParams object.
		ViewGroup.LayoutParams params = noticelayout.getLayoutParams();
		params.height = height / 5;
		params.width = width;
		noticelayout.setLayoutParams(params);
		notification_2.setLayoutParams(params);
	}

	// 找到相应的界面
	public void findView() {
		headView = (TextView) findViewById(R.id.headtext);
		// 界面初始化的时候不需要判断状态，直接赋值。
		backButton = (Button) findViewById(R.id.head_left01);
		nextStep = (Button) findViewById(R.id.hander_right01);
		backButton.setVisibility(View.GONE);
		nextStep.setVisibility(View.GONE);
		headView.setBackgroundResource(R.drawable.jietoutopimage);

		mapView = (MapView) findViewById(R.id.bmapView);
		locposition = (Button) findViewById(R.id.locposition);

		notification_2 = (ImageView) findViewById(R.id.notifyimage);

		notification_2.setOnClickListener(this);
		locposition.setOnClickListener(this);

		mapView.setBuiltInZoomControls(true);
		// Zoom level 18 is set once here; later centring keeps the zoom the user chose.
		mapView.getController().setZoom(18);
		mapView.refresh();
		canclelayout.setOnClickListener(this);
	}

	

	@Override
	protected void onStart() {
		super.onStart();
		try {// 进入相应的信息的界面
			Intent intent = getIntent();
			// With no extras, getExtras returns null and the exception is swallowed, so state and
			// orderid keep 0 and null on a first start.
			state = intent.getExtras().getInt("flag");
			orderid = intent.getExtras().getString("orderid");
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.instant.setPublicflag(0);
		MyApp.instant.setContext(this);
		try {
			// Every layer left over from before the pause is cleared, and overlay is nulled so the
			// next loop pass builds a fresh location layer.
			if (mapView.getOverlays().size() > 0) {
				mapView.getOverlays().clear();
				mapView.refresh();
			}
		} catch (Exception e) {
		}
		overlay = null;
		mapView.onResume();
		// 更新地图定位，设置中心点
		if (MyApp.instant.getMyLocation() != null) {
			// GeoPoint takes microdegrees: latitude 39.915 becomes 39915000, and the int cast cuts
			// off any fraction below that.
			geoPoint1 = new GeoPoint(
					(int) (MyApp.instant.getMyLocation().getLatitude() * 1E6),
					(int) (MyApp.instant.getMyLocation().getLongitude() * 1E6));
			mapView.getController().setCenter(geoPoint1);
			mapView.refresh();
		}
		// 获取附近的出租车位置信息
		if (MyApp.instant.getMyLocation() != null) {
			GetDriverPosition position = new GetDriverPosition();
			// Taxis are requested only when a location is known; the reply goes to
			// GetDriverPosition.
			SyncServerSendRecvJson json = new SyncServerSendRecvJson(
					HttpState.getTaxiNearby, position, MyApp.instant.getMyLocation()
							.getLatitude(), MyApp.instant.getMyLocation().getLongitude(), 1);
			Map<String, String> map = new HashMap<String, String>();
			map.put("json", "");
			json.execute(map);
		}
		// 获取滚动消息
		notification notice = new notification();
		// The advertisement is requested on each resume, whether or not a location is known.
		SyncServerSendRecvJson json = new SyncServerSendRecvJson(
				HttpState.getLastAdv, notice, 5);
		Map<String, String> map = new HashMap<String, String>();
		json.execute(map);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Clearing the flag ends a loop that is already running. removeCallbacks only drops posts
		// that have not started yet, and quit ends the loop's thread once the loop returns; the
		// next taxi response starts a new one. mHandler is null until the first taxi response,
		// which the try/catch absorbs.
		mRunning = false;
		try {
			mHandler.removeCallbacks(mBackgroundRunnable); // 停止计时器更新
			mHandler.getLooper().quit();
		} catch (Exception e) {
		}
		if (overlay != null) {
			mapView.getOverlays().remove(overlay);
			mapView.refresh();
		}
		if (overlay2 != null) {
			System.out.println();
		}
		// Both layer fields are then nulled, so the next taxi reply builds a new marker layer.
		if (overlay2 != null && overlay2.getAllItem().size() > 0) {
			overlay2.removeAll();
			mapView.refresh();
		}

		overlay = null;
		overlay2 = null;
		mapView.getOverlays().clear();
		mapView.refresh();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// 清空itemoverlay
		if (overlay2 != null && overlay2.getAllItem().size() > 0) {
			overlay2.removeAll();

			mapView.getOverlays().remove(overlay2);

			mapView.refresh();

		}

		if (overlay != null) {

			mapView.getOverlays().remove(overlay);
			System.out.println(mapView.getOverlays().contains(overlay));
			mapView.refresh();

		}
		mapView.getOverlays().clear();
		mapView.refresh();
	}

	/**
	 * A progress dialog stays up from onStart until onEnd. A reply holds a JSON list of pairs,
	 * read as [longitude, latitude]: [116.40, 39.91] becomes GeoPoint(39910000, 116400000).
	 */
	class GetDriverPosition implements HanderAction {

		MyProgressDialog dialog = new MyProgressDialog();

		@Override
		public void onStart() {
			dialog.show(BasicMapActivity.this, "正在请求数据，请稍等...");
		}

		@Override
		public void onMessage(Object message) {
			ServerSendCommand command = (ServerSendCommand) message;
			// If the reply is null or its isrequest flag is false, nothing is drawn and no loop
			// starts.
			if (command != null && command.isIsrequest()) {
				java.lang.reflect.Type type = new TypeToken<List<double[]>>() {
				}.getType();

				MyApp.gsontools.getGson().fromJson(command.getValue(), type);

				pos = MyApp.gsontools.getGson().fromJson(
						command.getValue(), type);
				for (int i = 0; i < pos.size(); i++) {
					GeoPoint geoPoint = new GeoPoint(
							(int) (pos.get(i)[1] * 1E6), (int) (pos.get(i)[0] * 1E6));

					OverlayItem item = new OverlayItem(geoPoint, "p1", "p2");
					// The marker layer is created on the first item after each pause, and all
					// markers share one drawable.
					if (overlay2 == null) {
						overlay2 = new myItemOverlay(BasicMapActivity.this,
								getResources().getDrawable(R.drawable.popimage1),
								mapView);
					}

					overlay2.addItem(item);

				}
				// Clearing also removes the location layer, which the loop adds back on its first
				// pass.
				mapView.getOverlays().clear();
				
				mapView.getOverlays().add(overlay2);
				mapView.refresh();
				System.out.println("我当前所在的页面是" + MyApp.instant.getContext());
				// The loop starts only if this activity is still MyApp's current context. Each
				// start makes a new HandlerThread, and onPause quits the looper of the latest one.
				if (MyApp.instant.getContext().equals(BasicMapActivity.this)) {
					HandlerThread thread =new HandlerThread( "MyHandlerThread");
				    thread.start();
				    mHandler = new Handler(thread.getLooper());
				    mRunning =true;
				    mHandler.post(mBackgroundRunnable); 

				}
			}
		}

		@Override
		public void onError(int errorCode) {

		}

		@Override
		public void onEnd() {
			dialog.remove();
		}

	}

	/**
	 * For a null reply this shows a network-error toast. An empty picture URL changes nothing. If
	 * the user turned the banner off, the image is hidden; otherwise the banner is shown and its
	 * picture is downloaded.
	 */
	class notification implements HanderAction {

		@Override
		public void onStart() {

		}

		@Override
		public void onMessage(Object message) {
			ServerSendCommand cmd = (ServerSendCommand) message;
			if (cmd == null) {
				Toast.makeText(BasicMapActivity.this, "网络异常", Toast.LENGTH_SHORT)
						.show();
			} else if (cmd.isIsrequest()) {
				java.lang.reflect.Type type = new TypeToken<noticemessage>() {
				}.getType();
				mes = MyApp.gsontools.getGson().fromJson(cmd.getValue(),
						type);

				if (!mes.getPicUrl().equals("")) {
					if (!MyApp.instant.isIsoffnotice()) {
						noticelayout.setVisibility(View.VISIBLE);
						new ImageDownloader();

						// The download runs off the main thread, where Android does not allow
						// network calls.
						Thread loadPhotoThread = new Thread() {
							@Override
							public void run() {
								try {
									URL picUrl = new URL(mes.getPicUrl());
									HttpURLConnection conn = (HttpURLConnection) picUrl
											.openConnection();
									conn.setDoInput(true);
									conn.connect();
									InputStream is = conn.getInputStream();

									try {
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											bitmap.recycle();
											bitmap = null;
											System.gc();
										}
									} catch (Exception e) {
									}
									try {
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											bitmap.recycle();
											bitmap = null;
											System.gc();
										}
									} catch (Exception e) {
									}
									try {
										BitmapFactory.Options opt = new BitmapFactory.Options();
										// inSampleSize 2 decodes at half of each dimension: a
										// 1080x360 picture becomes about 540x180.
										opt.inSampleSize = 2;
										bitmap = BitmapFactory
												.decodeStream(is, null, opt);
									} catch (Exception e) {
									} finally {
										// The connection is closed after decoding, whether
										// decoding worked or failed.
										conn.disconnect();
									}
									// what 0 is case 0 of handler. The catch branches send
									// whatever bitmap holds, and a null hides the banner.
									Message m = new Message();
									m.what = 0;
									m.obj = bitmap;
									// send bitmap to handler
									handler.sendMessage(m);
								} catch (MalformedURLException e) {
									Message m = new Message();
									m.what = 0;
									m.obj = bitmap;

									// send bitmap to handler
									handler.sendMessage(m);

								} catch (IOException e) {
									Message m = new Message();
									m.what = 0;
									m.obj = bitmap;
									// send bitmap to handler
									handler.sendMessage(m);
								}
							}
						};
						loadPhotoThread.start();
					} else {
						notification_2.setVisibility(View.GONE);
					}
				}

			}

		}

		@Override
		public void onError(int errorCode) {
		}

		@Override
		public void onEnd() {

		}

	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs on the main looper and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 根据返回的图片显示图片
			case 0:
				try {
					bitmap = (Bitmap) msg.obj;
					if (bitmap == null) {
						noticelayout.setVisibility(View.GONE);
					} else {
						// height / 5 is integer division before the cast. For a 540x180 bitmap on
						// a 1080x1920 screen, the scales are 2.0 and 384/180 ≈ 2.13, so the result
						// is about 1080x384.
						float scaleWidth = ((float) width) / bitmap.getWidth();
						float scaleHeight = ((float) (height / 5))
								/ bitmap.getHeight();
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0,
								0, bitmap.getWidth(), bitmap.getHeight(),
								matrix, true);
						BitmapDrawable bd = new BitmapDrawable(resizedBitmap);

						// CLAMP repeats edge pixels instead of tiling if the drawable is larger
						// than the bitmap.
						bd.setTileModeXY(Shader.TileMode.CLAMP,
								Shader.TileMode.CLAMP);
						bd.setDither(true);
						notification_2.setBackgroundDrawable(bd);
						// The close control appears only once an image has been set.
						canclelayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 地图过渡到相应的界面
		case R.id.notifyimage:
			Bundle bundle = new Bundle();
			// PassengerKnowActivity receives flag 5 and the advertisement's web URL.
			bundle.putInt("flag", 5);
			bundle.putString("url", mes.getWebUrl());
			Intent intent = new Intent(BasicMapActivity.this,
					PassengerKnowActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.canclelayout:
			noticelayout.setVisibility(View.GONE);
			// The flag is kept in MyApp, so later advertisement replies hide the image instead of
			// downloading it.
			MyApp.instant.setIsoffnotice(true);
			break;
		case R.id.locposition:
			if (MyApp.instant.getMyLocation() != null) {
				geoPoint1 = new GeoPoint(
						(int) (MyApp.instant.getMyLocation().getLatitude() * 1E6),
						(int) (MyApp.instant.getMyLocation().getLongitude() * 1E6));
				// animateTo pans to the location; unlike setCenter in onResume, it does not jump.
				mapView.getController().animateTo(geoPoint1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed and the banner bitmap recycled before super.onDestroy.
		if (mapView != null) {
			mapView.destroy();
		}
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				System.gc();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
