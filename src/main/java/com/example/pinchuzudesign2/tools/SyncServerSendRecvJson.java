package com.example.pinchuzudesign2.tools;

import android.os.AsyncTask;

import com.example.pinchuzudesign2.publicFile.ServerSendCommandOrder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the server: POSTs the map (plus the values given to the constructor) as
 * form fields to {@link MyApp#domainname} + the action's path, and hands the parsed reply, or null
 * on any failure or time-out, to the {@link HanderAction} between its onStart and onEnd.
 */
public class SyncServerSendRecvJson extends AsyncTask<Map<String, String>, Void, ServerSendCommandOrder> {

	private final HttpState state;
	private final HanderAction action;
	private final int timeout;
	/** Fields the constructor was given; they go out with the caller's map. */
	private final Map<String, String> extra = new HashMap<String, String>();

	public SyncServerSendRecvJson(HttpState state, HanderAction action, int timeout) {
		this.state = state;
		this.action = action;
		this.timeout = timeout;
	}

	/** type: a number the caller adds to the request (departure type, position type...). */
	public SyncServerSendRecvJson(HttpState state, HanderAction action, int timeout, int type) {
		this(state, action, timeout);
		extra.put("type", String.valueOf(type));
	}

	public SyncServerSendRecvJson(HttpState state, HanderAction action, double lat, double lng, int timeout) {
		this(state, action, timeout);
		extra.put("lat", String.valueOf(lat));
		extra.put("lng", String.valueOf(lng));
	}

	public SyncServerSendRecvJson(HttpState state, HanderAction action, String amount, String userid, int timeout) {
		this(state, action, timeout);
		extra.put("amount", amount);
		extra.put("userid", userid);
	}

	@Override
	protected void onPreExecute() {
		action.onStart();
	}

	@Override
	protected ServerSendCommandOrder doInBackground(Map<String, String>... params) {
		HttpURLConnection conn = null;
		try {
			Map<String, String> fields = new HashMap<String, String>(extra);
			fields.putAll(params[0]);
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] out = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(MyApp.domainname + state.getPath()).openConnection();
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(out.length);
			OutputStream os = conn.getOutputStream();
			os.write(out);
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String reply = HttpConnection.readText(conn.getInputStream());
			return MyApp.gsontools.getGson().fromJson(reply, ServerSendCommandOrder.class);
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(ServerSendCommandOrder result) {
		action.onMessage(result);
		action.onEnd();
	}
}
