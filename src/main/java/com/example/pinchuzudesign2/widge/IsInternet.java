package com.example.pinchuzudesign2.widge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Checks for a network connection at start-up; without one it offers the network settings.
 */
public class IsInternet {

	/** Returns whether a network is connected; when none is, shows the settings offer. */
	public static boolean checkNetwork(final Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		new AlertDialog.Builder(activity)
				.setTitle("网络未连接")
				.setMessage("当前没有可用的网络，是否打开网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		return false;
	}
}
