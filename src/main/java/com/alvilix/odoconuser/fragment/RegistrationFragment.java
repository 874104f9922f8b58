/*
 * Builds the phone-number login screen and sends the number to the server. When the submit button
 * is pressed, the number is checked on the device, then wrapped in JSON with the device IMEI, app
 * version and time. The request goes through `sendHTTPGetRequest`, whose `AsyncTask` shows a
 * blocking spinner, makes an authenticated GET on a worker thread and then decides on the UI
 * thread whether to open `OTPFragment` or show an error toast. `rootView` must be inflated before
 * the button is wired, because `authRequest` looks up its views there.
 */
package com.alvilix.odoconuser.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Base64Encoder;
import com.alvilix.odoconuser.common.Common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment {
	View rootView=null;
	EditText etMobile=null;
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_registration, container,
                false);
		// The views are looked up inside `rootView`, so this call has to come after the inflation
		// above.
		authRequest();
		return rootView;
	}
	private void authRequest() {
		if(rootView!=null){
			etMobile =(EditText) rootView.findViewById(R.id.etMobile);
			Button btnSubmit=(Button) rootView.findViewById(R.id.btnSubmit);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is checked before any network work: an empty field gets one
					// message, and any length other than 10 gets another. For example "98765" (5
					// characters) is rejected, and "9876543210" goes on.
					if(etMobile.getText().toString().equals(""))
					{
						Toast.makeText(getActivity(), "Please enter mobile number", Toast.LENGTH_LONG).show();
					}
					else if(etMobile.getText().length()!=10){
						Toast.makeText(getActivity(), "Please enter valid mobile number", Toast.LENGTH_LONG).show();
					}
					else{
						// The request body has the shape
						// {"mobileauth":{"imei":…,"version":…,"time":…,"mobile":…}}, and the
						// server reply is read under the same "mobileauth" key.
						JSONObject main=new JSONObject();
						JSONObject auth=new JSONObject();
						try {
							auth.put("imei", State.getState().getDeviceIMEI());
							auth.put("version", State.getState().getAppVersion());
							auth.put("time", System.currentTimeMillis());
							auth.put("mobile", etMobile.getText().toString());
							main.put("mobileauth", auth);
							Log.d("ua"," registration request  "+main.toString());
							sendHTTPGetRequest(getActivity(), main.toString(), "mobileauth");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
		}
		
	}
	
	/**
	 * Runs the registration call off the UI thread when a connection is available and turns the
	 * reply into navigation or a toast. Nothing in the request is built here; `requestData` must
	 * already be the JSON text.
	 */
	public void sendHTTPGetRequest(final Activity activity,String requestData,String requstType){

		if(Common.isInternetOn(getActivity()))
		{
			new AsyncTask <String, Void, String>() {
				ProgressDialog progressDialog=null;
				@Override
				protected void onPreExecute() {
					try {
						// The spinner can't be cancelled, so the user can't resubmit until
						// `onPostExecute` dismisses it. Any failure while showing it is ignored
						// and the request still runs.
						progressDialog=new ProgressDialog(activity);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Please wait....");
						progressDialog.show();
					} catch (Exception e) {
					}
					super.onPreExecute();
				}
				@SuppressWarnings("resource")
				@Override
				protected String doInBackground(String... params) { 
					String encodedRequest = null;
					HttpURLConnection con = null;
					try {
						// The whole JSON text is URL-encoded and sent as a single `requestData`
						// query parameter appended to the base URL from `State`.
						encodedRequest = URLEncoder.encode(params[0].toString(), "UTF-8");
						URL url = new URL(State.getState().getUrl()+"regisRequest?requestData="+encodedRequest);
						Log.d("ua", "registartion request"+url.toString());
						if (url.getProtocol().indexOf("https") == -1) {
							con = (HttpURLConnection) url.openConnection();
						} else {
							con =(HttpsURLConnection)url.openConnection();
						}
						HashMap<String, String> wsAuth =State.getState().getWebserviceAuth();
						// This is HTTP Basic auth: "user:pass" from `State` is Base64-encoded and
						// sent in the `Authorization` header.
						String authString = wsAuth.get("user") + ":" + wsAuth.get("pass");
						String authStringEnc = new String(Base64Encoder.encode(authString.getBytes()));
						con.setRequestProperty("Authorization", "Basic " + authStringEnc);
						// The connect and read limits are each 40 seconds; hitting either throws
						// and ends in the "exception" path below.
						con.setReadTimeout(40 * 1000);
						con.setConnectTimeout(40 * 1000);
						InputStream input = new BufferedInputStream(con.getInputStream());
						BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()), 1024);
						// Only the first line of the reply is read, so the server's JSON is
						// expected on one line. An empty body gives `null`.
						String line = rd.readLine();
						input.close();
						return line==null?null:line;

					} catch (Exception e) {
						e.printStackTrace();
						try {
							// On any failure the literal text "exception" is returned. It is not
							// JSON, so in `onPostExecute` `new JSONObject` throws and the user
							// sees the "Not able to connect" toast.
							return "exception"; 
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} finally {
						// This runs after the return value above has been computed, so the
						// connection is released on both the success and the failure paths.
						if (con != null)
							con.disconnect();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String response) {
					// The spinner is dismissed before the fragment check below, so it is closed
					// even when the fragment has been detached.
					if(progressDialog!=null){
						try {
							progressDialog.cancel();
						} catch (Exception e) {
						}
					}
					// If the fragment is no longer attached there is no context for toasts or
					// fragment changes, so the reply is dropped.
					if(getActivity()==null)
						return;
					if(response!=null)
					{Log.d("ua", " registration response "+response);
						try {
							JSONObject main=new JSONObject(response);
							// The reply must wrap its result in a "mobileauth" object. If it is
							// missing, get throws JSONException, which is caught below and
							// answered as a failed connection.
							JSONObject regis=(JSONObject) main.get("mobileauth");
							// A "mobileauth" object without "status", or with a status not listed
							// below, leaves the screen unchanged and shows no message.
							if(regis.has("status"))
							{
								String status=(String) regis.get("status");
								// "success" and "notAuthorized" both move on to the OTP screen.
								if(status.equals("success"))
								{
									Common.showFragment(getActivity(), new OTPFragment(), false);
								}
								else if(status.equals("notAuthorized")){
									Common.showFragment(getActivity(), new OTPFragment(), false);
								}
								else if(status.equals("error")){
									Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_LONG).show();
								}
								else if(status.equals("exception")){
									Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						// A `null` response means the server sent an empty body.
						Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_LONG).show();
					}
					super.onPostExecute(response);
				}
			}.execute(requestData);
		}
		else
		{
			Toast.makeText(activity, "No internet connection" , Toast.LENGTH_LONG).show();
		}
	}
}
