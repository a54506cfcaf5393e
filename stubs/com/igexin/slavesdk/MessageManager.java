// Stand-in for the push SDK's (igexin) class com.igexin.slavesdk.MessageManager, written from the
// app's calls (MainActivity_welcom) and from what GexinSdkMsgReceiver reads. Not the vendor's code.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Starts the push client: gives the app its client id the way the push service does, as a
 * broadcast to this app with the int extra "action" 10002 and the string extra "clientid".
 */
public class MessageManager {

	/** Action of the broadcasts the push client sends to the app (GexinSdkMsgReceiver). */
	public static final String ACTION = "com.igexin.slavesdk.MESSAGE";

	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * Sends the client id of this install: made on the first call and kept in the
	 * "gexin_sdk" preferences, so later calls send the same id.
	 */
	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("gexin_sdk", Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).commit();
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}
}
