package com.example.pinchuzudesign2.widge;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.example.payplugin.PayPlugin;

/**
 * Hands a signed order to the pay plugin and posts the plugin's result string to the caller's
 * handler as msg.obj, with the caller's what.
 */
public class MobileSecurePayer {

	/**
	 * Starts the payment; the answer arrives later on the handler. The activity is the screen
	 * the plugin pays over. Returns whether the order was handed over.
	 */
	public boolean pay(final String strOrderInfo, final Handler callback, final int myWhat,
			Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = PayPlugin.pay(strOrderInfo);
				Message msg = callback.obtainMessage(myWhat, result);
				callback.sendMessage(msg);
			}
		}, "pay-plugin").start();
		return true;
	}
}
