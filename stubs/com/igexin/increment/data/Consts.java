// Stand-in for the push SDK's (igexin) class com.igexin.increment.data.Consts, written from the
// app's calls (DownloadNotifier). Not the vendor's code.
package com.igexin.increment.data;

import java.util.UUID;

/**
 * Values shared by the increment classes.
 */
public class Consts {

	/**
	 * Made once per process and put in the install intent, so its receiver can tell the intent
	 * came from this process.
	 */
	public static final String verifyCode = UUID.randomUUID().toString();
}
