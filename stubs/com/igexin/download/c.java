// Stand-in for the push SDK's (igexin) class com.igexin.download.c, written from the app's calls
// (DownloadNotifier implements it). Not the vendor's code.
package com.igexin.download;

import java.util.Collection;

/**
 * Listener the push service hands its download records to.
 */
public interface c {

	/**
	 * Receives the current download records, each a {@link a}.
	 */
	void a(Collection downloads);
}
