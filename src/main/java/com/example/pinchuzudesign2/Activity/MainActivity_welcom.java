/*
 * Startup screen that begins location updates, checks the server's version against the installed
 * one, can download and install a replacement package, and then opens either a guide screen or the
 * main screen. onCreate starts a thread whose reply goes to handler2, and a differing version
 * leads to doNewVersionUpdate, whose dialog either calls loginset or starts downFile. The download
 * thread writes the package to external storage and reports progress to handler through the shared
 * index, size and count fields. At 100 percent, update checks the signer before handing the file
 * to the installer. Every path that does not install ends in loginset, which starts a one-second
 * timer toward the next screen.
 */
package com.example.pinchuzudesign2.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.example.pinchuzudesign2.R;
import com.example.pinchuzudesign2.tools.HttpConnection;
import com.example.pinchuzudesign2.tools.MyApp;
import com.example.pinchuzudesign2.widge.IsInternet;
import com.igexin.slavesdk.MessageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class MainActivity_welcom extends PublicMessageActivity {

	ProgressDialog pd = null;
	/**
	 * File name of the downloaded package in the external storage root; downFile writes it, and
	 * handler and update delete or install the same path.
	 */
	String UPDATE_SERVERAPK = "ApkUpdateAndroid.apk";
	String result = "";
	LocationData locData = null;
	LocationClient mLocationClient;
	LocationData myLocData;
	private BDLocation myLocation;
	private Vibrator mVibrator01 = null;

	/**
	 * Raw reply from the version request, written by the background thread in onCreate and later
	 * shown whole in the update dialog.
	 */
	String value = "";
	/**
	 * index, size and count are written by the download thread and read on the main thread by
	 * handler; count is never reset, so its total starts from zero only in a new activity
	 * instance.
	 */
	private int index = 0;
	private int size = 1;
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.instant.addActivity(MainActivity_welcom.this);
		setContentView(R.layout.activity_welcom);

		new IsInternet();
		IsInternet.checkNetwork(MainActivity_welcom.this);
		int sdkVersion = Build.VERSION.SDK_INT;
		MessageManager.getInstance().initialize(getApplicationContext());
		mLocationClient = new LocationClient(MainActivity_welcom.this);
		locData = new LocationData();
		mLocationClient.setAK(MyApp.mStrKey);
		mLocationClient.registerLocationListener(new MyLocationListenner());
		setLocationOption();
		mLocationClient.start();
		mLocationClient.requestLocation();

		// The running client is handed to MyApp so other code can reach it there.
		MyApp.instant.setlocClient(mLocationClient);

		// 后台线程获取服务器版本号
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The reply is posted with what 0 even when it is null or empty; handler2 turns
				// that case into the no-network path.
				value = HttpConnection.invoke(0, "");

				Message msg = new Message();
				msg.obj = value;
				msg.what = 0;

				handler2.sendMessage(msg);
			}

		}).start();
	}

	/**
	 * Called from onCreate after the client is created and before start(), so the first request
	 * already uses these options.
	 */
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 进行gps定位
		option.setAddrType("all");// 信息类型
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(5000);// 设置扫描时间
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}
	/**
	 * An empty stored markSign leads to Activity_yindao and any other value leads to MainActivity,
	 * each after 1000 ms. No network, a matching version, a declined update, a failed download and
	 * a failed signer check all end here.
	 */
	public void loginset() {
		SharedPreferences mark = getSharedPreferences("mark", MODE_PRIVATE);
		// 获取保存过的SharedPreferences
		String password = mark.getString("markSign", "");// 取出保存在SharedPreferences的密码
		if(password.equals("")){
			MyCount2 constantTimer=new MyCount2(1000,1000); // 开启时间任务

		        constantTimer.start();
		}
		else{
		MyCount constantTimer=new MyCount(1000,1000); // 开启时间任务

        constantTimer.start();
		}
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may show
	 * dialogs and toasts; only what 0 from the version thread is handled.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) { // 接受从建立线程传来的值

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				String value = (String) msg.obj;
				if (value == null || value.equals("")) {
					Toast.makeText(MainActivity_welcom.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
					loginset();
				}
				else{
				String resultString = value.trim();
				// Only characters 1 to 3 of the trimmed reply are kept, so a reply of [2.1] gives
				// 2.1; a trimmed reply shorter than four characters makes substring throw.
				resultString = resultString.substring(1, 4);

				// Any difference prompts an update, also when the installed version is the higher
				// one, because the strings are only compared for equality.
				if (!getCurrentVersion().equals(resultString)) {

					doNewVersionUpdate();

				} else {
					loginset();

				}
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 获取当前应用程序的版本号
	 */
	public String getCurrentVersion() {
		// 获取packagemanager的实例
		String curVersionName = "";
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			curVersionName = packInfo.versionName;
			int curVersionCode = packInfo.versionCode;
			// Each call also stores the version name under version in the versionName preferences;
			// on NameNotFoundException nothing is stored and the empty string is returned.
			SharedPreferences preferences = getSharedPreferences("versionName",
					MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = preferences.edit();
			editor.putString("version", curVersionName);
			editor.commit();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		return curVersionName;

	}

	public void doNewVersionUpdate() {// 版本号更新软件

		String verName = getCurrentVersion();
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append("，发现版本：");
		// Shows the whole raw reply held in value, not the three characters compared in handler2.
		sb.append(value);
		sb.append("，是否更新");
		System.out
				.println(sb.toString() + "-------------------------");
		Dialog dialog = new AlertDialog.Builder(MainActivity_welcom.this)
				.setTitle("软件更新").setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd = new ProgressDialog(MainActivity_welcom.this);
						pd.setTitle("正在下载");
						pd.setMessage("请稍后。。。");
						// The dialog cannot be dismissed by the user. It closes only when handler
						// sees 100 percent or the download fails.
						pd.setCancelable(false);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						
						// The package is fetched from a fixed path under MyApp.domainname,
						// whichever version the server reported.
						downFile(MyApp.domainname + "/pchuzu/app/update.apk");
					}
				}).setNegativeButton("暂不更新", new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginset();

					}
				}).create();

		dialog.show();
	}

	public void downFile(final String urlStr) {
		// Requires pd to be set, as the update button's handler does right before this call.
		pd.show(); // 进度条显示
		new Thread() { // 建立子线程执行文件下载
			@Override
			public void run() {
				URL url = null;
				try {
					url = new URL(urlStr);
				} catch (MalformedURLException e1) {

					e1.printStackTrace();
				}
				HttpURLConnection connection = null; // 建立http连接用来传输文件
				try {
					connection = (HttpURLConnection) url.openConnection();
				} catch (IOException e1) {

					e1.printStackTrace();
				}
				// getContentLength returns -1 when the reply carries no length, and size then
				// stays -1 for the progress sums below.
				size = connection.getContentLength(); // 从连接的到文件长度

				try {
					InputStream is = connection.getInputStream(); // 得到http传过来的文件的输入流
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								UPDATE_SERVERAPK); // 新建一个本地文件
						fileOutputStream = new FileOutputStream(file);
						byte[] b = new byte[4096];
						int charb;
						while ((charb = is.read(b)) != -1) { // 当读到文件尾停止
							fileOutputStream.write(b, 0, charb); // 吧文件写到本地
							count += charb;
							// The long multiply keeps count * 100 from overflowing int on large
							// files; for size 2,000,000 and count 500,000 this gives 25, and it
							// reaches 100 when count equals size.
							index = (int) (count * 100L / size); // 计算进度
							Message message = new Message(); // 发送消息给handler
							message.what = 1;

							// Each chunk posts one message; handler reads the shared index when it
							// runs, not the value it had at posting time.
							handler.sendMessage(message); // 发送
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// A reply without a length (size -1) never brings index to 100 above, so the
					// end of the stream completes the download.
					if (index < 100) {
						index = 100;
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while reading or writing is reported as what 2, whose handling
					// deletes whatever part of the file was written.
					handler.sendEmptyMessage(2);
				} finally {
					// Closes the reply's stream and connection, whether or not the download ended.
					connection.disconnect();
				}
			}
		}.start();

	}

	/**
	 * Runs on the main thread: what 1 moves the bar and, once complete, starts update; what 2
	 * handles a failed download.
	 */
	Handler handler = new Handler() { // 接受从建立线程传来的值

		@Override
		public void handleMessage(Message msg) { // 接受从建立线程传来的值

			super.handleMessage(msg);

			if (msg.what == 1) {

				pd.setProgress(index);
				// This is reached once count equals size (or the stream has ended), so the install
				// check runs after the last chunk is written. Messages still queued then read the
				// same index; the closed dialog keeps them from running it again.
				if (index >= 100 && pd.isShowing()) {
					pd.cancel();
					String rs = "下载完成";

					Toast.makeText(MainActivity_welcom.this, rs,
							Toast.LENGTH_SHORT).show();
					update();

				}

			} else if (msg.what == 2) {
				// The download failed: as with a package that fails the signer check, the file
				// is deleted and startup goes on.
				pd.cancel();
				new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK).delete();
				Toast.makeText(MainActivity_welcom.this, "下载失败",
						Toast.LENGTH_SHORT).show();
				loginset();
			}
		}

	};

	public void down() {
		new Thread() {
			@Override
			public void run() {
				Message message = handler.obtainMessage();
				handler.sendMessage(message);
			}
		}.start();
	}

	public void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(),
				UPDATE_SERVERAPK);
		// The downloaded file is deleted and startup goes on unless its signers match those of the
		// installed app.
		if (!hasSameSigner(apkFile)) {
			apkFile.delete();
			Toast.makeText(MainActivity_welcom.this, "更新文件校验失败",
					Toast.LENGTH_SHORT).show();
			loginset();
			return;
		}
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(it);
		// Finishing here, instead of calling loginset, leaves the installer as the next screen; no
		// startup timer is started on this path.
		finish();
		System.out.println("成功成功。。。。。。。。。。。。。。。。。。");
	}

	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An unreadable archive, one without signatures or one for another package name fails at
		// once.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Sets are compared, so order does not matter but the members must match exactly:
			// installed {A} against archive {A, B} returns false.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * 
	 * 启动时间计时器
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 当时间到了之后执行动作
		@Override
		public void onFinish() {
			// Starts MainActivity without finishing this activity; MyCount2 does the same for
			// Activity_yindao.
			Intent intent = new Intent(MainActivity_welcom.this,
					MainActivity.class);
			startActivity(intent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long tim = millisUntilFinished / 1000;
		}

	}

	/*
	 * 
	 * 启动登陆界面计时器
	 */
	class MyCount2 extends CountDownTimer {

		public MyCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 当时间到了之后执行动作
		@Override
		public void onFinish() {
			Intent intent = new Intent(MainActivity_welcom.this,
					Activity_yindao.class);
			startActivity(intent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			long tim = millisUntilFinished / 1000;
		}

	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, leaving the previous fix in place.
			if (location == null)
				return;
			// Each fix overwrites fields of the single locData object created in onCreate before
			// it is passed to MyApp together with the raw location.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocation = location;
			MyApp.instant.setMyLocation(myLocation);
			MyApp.setLocData(locData);
			System.out.println(mLocationClient + "locdata" + "+++++++++++++"
					+ locData);
			System.out.println("返回的经纬度坐标为：" + location.getLatitude()
					+ "-----------" + location.getLongitude());
			System.out.println("mylocation返回的经纬度坐标为："
					+ myLocation.getLatitude() + "-----------"
					+ myLocation.getLongitude());
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class NotifyLister extends BDNotifyListener {

		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			mVibrator01.vibrate(3000);
		}
	}

}
