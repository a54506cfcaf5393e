package com.example.pinchuzudesign2.widge;

import android.content.Context;
import android.content.pm.PackageManager;

import com.example.payplugin.PayPlugin;

/**
 * Checks that the pay plugin (a separate app) is installed before a payment is handed to it;
 * when it is missing, tells the user.
 */
public class MobileSecurePayHelper {
	/** The package name of the pay plugin app. */
	public static final String PLUGIN_PACKAGE = PayPlugin.PACKAGE_NAME;

	private Context context;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	/** Returns whether the plugin is installed; shows a note when it is not. */
	public boolean detectMobile_sp() {
		try {
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			BaseHelper.showDialog(context, "提示", "未安装支付插件，请先安装后再充值",
					android.R.drawable.ic_dialog_info);
			return false;
		}
	}
}
