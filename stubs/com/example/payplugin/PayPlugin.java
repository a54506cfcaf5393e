/*
 * STAND-IN for the pay plugin: in the real set-up the plugin is another app (the billing
 * host, package com.example.payplugin) that takes a signed order, lets the user pay and answers
 * with a result string. This stand-in takes no payment: it always answers "not paid"
 * (resultStatus 6001, the user left the payment).
 */
package com.example.payplugin;

/**
 * The plugin's side of a payment, as MobileSecurePayer calls it. Its answer has the plugin's
 * result format: resultStatus={code};memo={text};result={signed result}.
 */
public class PayPlugin {
	/** The plugin app's package name, the one the pay helper looks for. */
	public static final String PACKAGE_NAME = "com.example.payplugin";

	/** Takes the order (order info, sign and sign type) and answers with the result string. */
	public static String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
