/*
 * Runs a loop that wakes every few seconds and, once the AppSettings sync interval has passed,
 * pushes data to the server. Pending rows from State's UserDB are sent first, and they are removed
 * or marked as sent only after a reply arrives; otherwise a JSON snapshot of location, device
 * details and rent-map location is sent. Each send is a GET to State's URL plus
 * "syncData?deviceData=" with the URL-encoded payload and Basic auth from
 * State.getWebserviceAuth(). Every reply line, even a null one, goes to
 * ServerCommunication.handleServerResponse. The loop ends when State.killSyncThread becomes true.
 */
package com.alvilix.odoconuser;

import android.app.Activity;
import android.util.Log;

import com.alvilix.odoconuser.common.Base64Encoder;
import com.alvilix.odoconuser.pojo.SendData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

class ServerConnection implements Runnable {
	URL url = null;
	/**
	 * This is the time in milliseconds of the last send attempt, set at the start of each
	 * sendDataToServer, so a failed attempt also pushes the next one back by a full interval.
	 */
	long lastServerChat = 0;
	boolean doingLogcat = false;
	Activity ctx;
	/**
	 * The creation time in milliseconds, used as a prefix on log lines to tell this instance's
	 * messages apart.
	 */
	long rnd;

	ServerConnection(Activity c) {
		ctx = c;
		rnd = System.currentTimeMillis();
	}

	private boolean sendDataToServer(String data, boolean moreLog) {

		if (moreLog)
			Log.d("gpsCNF", rnd + " " + System.currentTimeMillis()
					+ " sendData-" + data);

		boolean succ = false;

		// It is stamped before the request, so failures count toward the interval as well.
		lastServerChat = System.currentTimeMillis();
		HashMap<String, String> wsAuth = State.getState().getWebserviceAuth();
		String authString = wsAuth.get("user") + ":" + wsAuth.get("pass");
		String authStringEnc = new String(Base64Encoder.encode(authString
				.getBytes()));
		// UTF-8 is a charset that Java always supports, so the payload is always encoded here.
		String encoded = "";
		try {
			encoded = URLEncoder.encode(data, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpURLConnection conn = null;
		BufferedReader rd = null;
		try {
			try {
				Log.d("static", "server " + State.getState().getUrl());
				// For example, a payload of {"a":1} is sent as deviceData=%7B%22a%22%3A1%7D.
				url = new URL(State.getState().getUrl() + "syncData?deviceData="
						+ encoded);
				Log.d("static", "url is " + url.toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (!(url.getProtocol().indexOf("https") == -1)) {
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, ServerCommunication.getTrustMgrs(), null);
				HttpsURLConnection urlConnection = (HttpsURLConnection) url
						.openConnection();
				urlConnection.setSSLSocketFactory(context.getSocketFactory());
				urlConnection.setHostnameVerifier(ServerCommunication
						.getHostnameVerifier());
				conn = urlConnection;
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setRequestProperty("Authorization", "Basic " + authStringEnc);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setConnectTimeout(40 * 1000);
			// Reads may take up to 4 minutes (240000 ms), while connecting is limited to 40
			// seconds.
			conn.setReadTimeout(4 * 60 * 1000);
			conn.setRequestProperty("User-Agent",
					"Mozilla/5.0 ( compatible ) ");
			rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String page = rd.readLine();
			if (moreLog)
				Log.d("static", rnd + " Server returned " + page);

			// Success only means a first line was read, whatever its content; an empty body counts
			// as a failure.
			if (page != null) {
				succ = true;
			}

			ServerCommunication.handleServerResponse(page,ctx);

			// State records the time of the last successful send here.
			if (succ) {
				State.getState().setLastSysTsSend(System.currentTimeMillis());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if (moreLog)
				Log.d("gpsCNF", rnd + " SendOne Exception " + e.getMessage());
		} finally {
			try {
				if (rd != null)
					rd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}
		return succ;
	}

	@Override
	public void run() {
		boolean failed = false;
		// The flag is checked once per pass, so the loop exits only after its current sleep ends.
		while (!State.killSyncThread) {
			failed = false;
			try {

				// For example, a syncFreq of 30 gives 30 * 1000L = 30000 ms; because the loop
				// wakes every 5 s, a send comes about 30 to 35 s after the previous attempt.
				if ((System.currentTimeMillis() - lastServerChat) > (State
						.getState().getAppSettings().getSyncFreq() * 1000L)) {
					boolean isEmpty = State.getState().db.isEmpty();
					boolean unsent = State.getState().db
							.isUnsentAdressPresent();
					// Stored data is sent when the database has entries or still holds unsent
					// addresses.
					if (!isEmpty || unsent) {
						// if server data pending
						SendData postData = ServerCommunication
								.sendStoredData(ctx);

						// Rows are removed and addresses marked only after a successful send; on
						// failure they stay in place for a later pass.
						if (sendDataToServer(postData.getEmpData(), true)) {
							ArrayList<Integer> rowList = postData.getRowList();
							for (Integer rowIndex : rowList) {
								State.getState().db.removeEntry(rowIndex);
							}

							ArrayList<Integer> addressRowList = postData
									.getAddressRowList();
							for (Integer rowIndex : addressRowList) {
								State.getState().db
										.updateUnsentAdress(rowIndex);
							}

						} else
							failed = true;
					}
					// sync with server
					if ((System.currentTimeMillis() - lastServerChat) > (State
							.getState().getAppSettings().getSyncFreq() * 1000L)) {

						// The interval is checked again because a stored-data send has just reset
						// lastServerChat, so the snapshot goes out only on passes where no stored
						// data was attempted.
						JSONObject syncMain = new JSONObject();
						JSONObject data = new JSONObject();
						data.put("gpsData",
								ServerCommunication.getLocationData(ctx));
						data.put("genDevDetails",
								ServerCommunication.SyncData());
						data.put("userLoc",
								ServerCommunication.getOnScrollRentLocationData());
						// While State.allData is true, each snapshot carries "allData": true and
						// asks UserMain's handler, when one exists, to refresh vehicle locations.
						if (State.allData) {
							data.put("allData", true);
							if(UserMain.handler!=null)
							UserMain.handler.sendEmptyMessage(AppConstants.REFRESH_VEHICLE_LOCATION);
						}

						syncMain.put("deviceData", data);
						if (!sendDataToServer(syncMain.toString(), true))
							failed = true;
					}
				}

			} catch (Exception e) {
				// Any exception, for example from a null AppSettings or a JSON error, is logged,
				// failed stays false, and the loop carries on after the normal 5 s sleep.
				e.printStackTrace();
				Log.d("ua", rnd + " Thread Ex " + e.getMessage());

			}

			try {
				// An interrupt only cuts the sleep short; the loop then goes on unless
				// killSyncThread is set.
				if (!failed)
					Thread.sleep(5000);
				else
					Thread.sleep(20000); // wait longer after a failed send
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.d("gpsCNF", rnd + " KILLING thread loop ------");
	}

}
