/*
 * Builds a button inside the given layout and, on a click, sends an HTTP or HTTPS GET to the URL
 * held by its ButtonEventData, optionally after a YES/NO confirmation. The request runs in an
 * AsyncTask: a progress dialog is shown before it and cancelled after it, and the single response
 * line is parsed as JSON. A non-empty "msg" is shown as a toast. A "status" of "success" empties
 * the shared VerticalStatus list in State and then opens either the rent screen or the welcome
 * screen, depending on Common.isSerivceProviderApp().
 */
package com.alvilix.odoconuser.GUIElements;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Base64Encoder;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.fragment.RentFragment;
import com.alvilix.odoconuser.fragment.WelcomeFragment;
import com.alvilix.odoconuser.pojo.ButtonEventData;
import com.alvilix.odoconuser.pojo.VerticalStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GUIButton {
	Button button;

	VerticalStatus vs = null;

	Activity context;

	public GUIButton(Activity context, LinearLayout parent, String labelText,
			String displayText, int txtWidth, String textColor,
			String backgroundColor, int textSize, String gravity,
			final ButtonEventData eventData) {

		this.context = context;
		this.vs = vs;
		button = new Button(context);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setText(labelText);
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setTextAppearance(context, R.style.appFontStyle);
		button.setBackgroundResource(R.drawable.buttonripplestyle);
		button.setTextColor(Color.WHITE);
		// This runs after labelText is set, so displayText is the caption the button shows, and
		// the same text is quoted in the confirmation question.
		button.setText(displayText);

		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// When eventData is null, a click does nothing.
				if (eventData != null) {
					// With isShowDialog, the request is sent only from the YES handler; NO just
					// closes the dialog.
					if (eventData.isShowDialog()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("Confirm");
						builder.setMessage("Do you realy want to "
								+ displayText + " ?");

						builder.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										buttonClickEvent(eventData);
										dialog.dismiss();
									}
								});

						builder.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					} else {
						buttonClickEvent(eventData);

					}
				}
			}
		});

		parent.addView(button);
	}

	public void simulateClick() {

	}

	private void buttonClickEvent(final ButtonEventData eventData) {
		// AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
		// worker thread, so the dialog and toasts are touched only on the UI thread.
		new AsyncTask<Void, Void, String>() {
			ProgressDialog pd;

			protected void onPreExecute() {

				// A failure while creating or showing the dialog is swallowed and can leave pd
				// null, which is why onPostExecute checks pd before cancelling it.
				try {
					pd = Common.createProgressDiaolog(context,
							"Please wait ...");
					pd.show();
				} catch (Exception e) {
				}

				super.onPreExecute();
			}

			protected String doInBackground(Void... params) {
				HttpURLConnection conn = null;
				try {

					URL url = new URL(eventData.getUrl());
					Log.d("ua", "http request " + url.toString());

					conn = (HttpURLConnection) url
							.openConnection();

					// A protocol containing "https" gets an HttpsURLConnection that uses a TLS
					// context built from ServerCommunication's trust managers and its hostname
					// verifier; any other protocol keeps the plain connection.
					if (url.getProtocol().indexOf("https") == -1) {
						conn = (HttpURLConnection) url.openConnection();
					} else {
						SSLContext context = SSLContext.getInstance("TLS");
						context.init(
								null,
								ServerCommunication
										.getTrustMgrs(), null);
						HttpsURLConnection urlConnection = (HttpsURLConnection) url
								.openConnection();
						urlConnection.setSSLSocketFactory(context
								.getSocketFactory());
						urlConnection
								.setHostnameVerifier(ServerCommunication
										.getHostnameVerifier());

						conn = urlConnection;
					}
					// The credentials go out as HTTP Basic auth, which is "user:password" encoded
					// by Base64Encoder after the "Basic " prefix.
					String authString = eventData.getUserName() + ":"
							+ eventData.getPassword();

					String authStringEnc = new String(
							Base64Encoder.encode(authString.getBytes()));
					conn.setRequestProperty("Authorization", "Basic "
							+ authStringEnc);

					// Connecting and reading each wait at most 40 seconds (40 * 1000 ms); a
					// timeout throws, lands in the catch and yields "exception".
					conn.setReadTimeout(40 * 1000);
					conn.setConnectTimeout(40 * 1000);

					InputStream input = new BufferedInputStream(
							conn.getInputStream());
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(conn.getInputStream()), 1024);

					// Only the first line of the body is read, so the JSON reply must fit on one
					// line.
					String response = rd.readLine();
					input.close();
					return response;
				} catch (Exception e) {
					e.printStackTrace();
					// "exception" is the marker that onPostExecute tests for, so any error,
					// including an HTTP error status that makes getInputStream throw, becomes the
					// connection-failure toast.
					return "exception";
				} finally {
					// The connection is released on both the success path and the exception path.
					if (conn != null)
						conn.disconnect();
				}
			}

			protected void onPostExecute(String result) {
				if (pd != null) {
					try {
						pd.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A null result, from an empty body, and the "exception" marker both lead to the
				// "Not able to connect to Server" toast.
				if (result != null && !result.equalsIgnoreCase("exception")) {
					Log.d("ua", "cancel response .............. " + result);
					try {
						JSONObject obj = new JSONObject(result);
						String msg;
						if (obj.has("msg")) {
							// The cast requires "msg" to be a JSON string value.
							msg = (String) obj.get("msg");
							if (msg != null && !msg.equals("")) {
								Toast.makeText(context, msg,
										Toast.LENGTH_LONG).show();
							}
						}
						if (obj.has("status")) {
							String status = (String) obj.get("status");

							// The comparison ignores case, so "SUCCESS" also counts; any other
							// status leaves the current screen in place after the optional toast.
							if (status != null && status.equalsIgnoreCase("success")) {

								// The shared list in State is emptied before the next fragment is
								// shown.
								State.getState().getVerticalStatuses().clear();
								
								if(Common.isSerivceProviderApp()){
									Common.showFragmentAdd(context,
											new RentFragment(), true, FragmentTag.RENT.getTag());
								}
								else {
								Common.showFragmentAdd(context,
										new WelcomeFragment(), true, FragmentTag.WELCOME.getTag());
								}

								
							}

						}

					} catch (JSONException e) {
						// Unparseable JSON produces a generic toast instead of the
						// connection-failure one.
						e.printStackTrace();
						Toast.makeText(context, "Something went wrong please try again later",
								Toast.LENGTH_LONG).show();
					}

				} else
					Toast.makeText(context, "Not able to connect to Server",
							Toast.LENGTH_LONG).show();

				super.onPostExecute(result);
			}
		}.execute();
	}
}
