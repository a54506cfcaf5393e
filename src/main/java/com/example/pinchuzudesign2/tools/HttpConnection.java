package com.example.pinchuzudesign2.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain text requests to the server: the version it offers, and the explanation text of a fare
 * topic.
 */
public class HttpConnection {

	static final String VERSION_PATH = "/pchuzu/app/version.action";
	static final String EXPLAIN_PATH = "/pchuzu/app/explain.action";

	/**
	 * what 0: the server's version text; what 1: the text of the topic code in arg (jl, zn, jyj,
	 * qh, bt). Returns "" when the request fails.
	 */
	public static String invoke(int what, String arg) {
		HttpURLConnection conn = null;
		try {
			String address = MyApp.domainname + (what == 0 ? VERSION_PATH
					: EXPLAIN_PATH + "?code=" + URLEncoder.encode(arg, "UTF-8"));
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			return readText(conn.getInputStream());
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** The whole stream as UTF-8 text; the stream is closed. */
	static String readText(InputStream is) throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			text.write(buf, 0, n);
		}
		is.close();
		return text.toString("UTF-8");
	}
}
