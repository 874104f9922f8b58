/*
 * Collects a four-digit one-time code typed into four single-character boxes, sends it with device
 * details to the server's checkotp endpoint, and routes the user by the reply. onCreateView reads
 * an "authorised" flag and mobile number from the fragment arguments, then authRequest wires
 * focus-advancing watchers and the submit button. Submitting builds a nested JSON request and
 * hands it to sendHTTPGetRequest, whose background task performs a GET with Basic auth and parses
 * the one-line reply on the UI thread. A "valid" status either stores the returned profile and
 * opens UserMain, or adds a ProfileFragment for a new profile; other statuses show a toast.
 */
package com.alvilix.odoconuser.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;
import com.alvilix.odoconuser.common.Base64Encoder;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPFragment extends Fragment{

	View rootView = null;
	
	EditText etOTP1;
	EditText etOTP2;
	EditText etOTP3;
	EditText etOTP4;
	Button btnSubmit;
	
	/**
	 * Chooses which branch a "valid" reply takes: true stores the server profile and opens
	 * UserMain, false opens a new-profile form; stays false when no arguments are given.
	 */
	boolean authorised = false;
	/**
	 * Sent as "mob" and forwarded to ProfileFragment; if the bundle lacks "mobile", getString
	 * returns null and replaces this empty default.
	 */
	String mobile = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_otp, container, false);
		
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			authorised = bundle.getBoolean("authorised");
			mobile = bundle.getString("mobile");
				
		}
		
		// Must run after rootView is inflated, since authRequest does nothing when rootView is
		// null.
		authRequest();
		
		
		 // The root view has to be focusable and hold focus to receive key events, otherwise the
		 // back-key listener below never fires.
		 rootView.setFocusableInTouchMode(true);
		 rootView.requestFocus();
		 rootView.setOnKeyListener(new View.OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	 // Reacts only to non-down events (the key release), so one back press opens
	            	 // one dialog; the down event falls through to return false.
	            	 if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN){
	                     DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	                         @Override
	                         public void onClick(DialogInterface dialog, int which) {
	                             switch (which){
	                             case DialogInterface.BUTTON_POSITIVE:
	                            	 // "Yes" finishes the whole host activity, not just this
	                            	 // fragment.
	                            	 getActivity().finish();
	                                 dialog.cancel();
	                                 break;

	                             case DialogInterface.BUTTON_NEGATIVE:
	                                 //No button clicked
	                            	 dialog.cancel();
	                                 break;
	                             }
	                         }
	                     };

	                     AlertDialog.Builder builder = new AlertDialog.Builder(
	                             getActivity());
	                     builder.setMessage("Do you realy want to quit?")
	                             .setPositiveButton("Yes", dialogClickListener)
	                             .setNegativeButton("No", dialogClickListener).show();

	                     // Returning true consumes the back release so it is not handled further.
	                     return true;
	             }
					return false;
	            }
	        });
		
		return rootView;
	}
	
	private void authRequest(){
		
		if(rootView != null){
			etOTP1 = (EditText) rootView.findViewById(R.id.etOTP1);
			// Initial focus goes to the first box so typing starts there.
			etOTP1.requestFocus();
			etOTP1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// As soon as the first box holds any character focus jumps to the next box;
					// deleting a character (length 0) leaves focus where it is. etOTP2 is assigned
					// further down, but before any typing can happen.
					if(s.length() != 0){
						etOTP2.requestFocus();
					}
				}
			});
			
			etOTP2 = (EditText) rootView.findViewById(R.id.etOTP2);
			etOTP2.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length() != 0){
						etOTP3.requestFocus();
					}
				}
			});
			
			
			etOTP3 = (EditText) rootView.findViewById(R.id.etOTP3);
			etOTP3.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length() != 0){
						etOTP4.requestFocus();
					}
				}
			});
			
			
			// The last box has no watcher, so focus stays there after the fourth digit.
			etOTP4 = (EditText) rootView.findViewById(R.id.etOTP4);
			
			btnSubmit = (Button) rootView.findViewById(R.id.btnGo);
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only checks that each box is non-empty; the code is the boxes concatenated
					// in order, e.g. "1","2","3","4" gives "1234".
					if(etOTP1.getText().length() != 0 && etOTP2.getText().length() != 0
							&& etOTP3.getText().length() != 0 && etOTP4.getText().length() != 0){
					
					try{
					JSONObject main = new JSONObject();
					JSONObject auth = new JSONObject();
					
					auth.put("imei", State.getState().getDeviceIMEI());
					auth.put("version", State.getState().getAppVersion());
					// Milliseconds since the epoch at the moment of submission.
					auth.put("time", System.currentTimeMillis());
					auth.put("otp", etOTP1.getText().toString() + etOTP2.getText().toString() +
							etOTP3.getText().toString() + etOTP4.getText().toString());
					auth.put("mob", mobile);
					auth.put("sp", "FC");
					
					// Produces
					// {"checkotp":{"imei":...,"version":...,"time":...,"otp":"1234","mob":...,"sp":"FC"}},
					// the shape the reply is also read in.
					main.put("checkotp", auth);
					Log.d("ua", "mobile authentication");
					sendHTTPGetRequest(getActivity(), main.toString());
				
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					}else{
						Toast.makeText(getActivity(), "Please enter valid OTP", Toast.LENGTH_LONG).show();
					}
				}
			});
			
		}
	}
	
	
	public void sendHTTPGetRequest(final Activity activity, String requestData) {
		// Connectivity is checked before the task starts; when offline only a toast is shown and
		// no request is made.
		if(Common.isInternetOn(getActivity())){
		new AsyncTask<String, Void, String>() {
		// Kept on the task so onPostExecute can dismiss the same dialog.
		ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
		// Any failure while showing the dialog is ignored so the request still proceeds.
		try{
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Please wait....");
		progressDialog.show();
		}catch(Exception e){
		}
		super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
		// The whole JSON request travels URL-encoded in the requestData query parameter of a GET.
		String encodedString = URLEncoder.encode(params[0], "UTF-8");
		URL url = new URL(State.getState().getUrl() + "checkotp?requestData="
		+ encodedString);
		
		conn = (HttpURLConnection) url.openConnection();
		// A URL without "https" in its protocol keeps the plain connection; otherwise a TLS
		// connection is opened with the trust managers and hostname verifier from
		// ServerCommunication and replaces conn.
		if (url.getProtocol().indexOf("https") == -1) {
		conn = (HttpURLConnection) url.openConnection();
		} else {
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, ServerCommunication.getTrustMgrs(), null);
		HttpsURLConnection httpsConn = (HttpsURLConnection) url
		.openConnection();
		httpsConn.setSSLSocketFactory(sc.getSocketFactory());
		httpsConn.setHostnameVerifier(ServerCommunication.getHostnameVerifier());
		conn = httpsConn;
		}
		HashMap<String, String> wsAuth = State.getState().getWebserviceAuth();
		// Basic auth value is the Base64 of "user:pass" taken from the State web-service map.
		String authString = wsAuth.get("user")+":"+wsAuth.get("pass");
		String authStringEnc = new String(Base64Encoder.encode(authString.getBytes()));
		conn.setRequestProperty("Authorization", "Basic "
		+ authStringEnc);
		// 40 sec timeout
		conn.setReadTimeout(40000);
		conn.setConnectTimeout(40000);
		InputStream is = new BufferedInputStream(conn.getInputStream());
		BufferedReader rd = new BufferedReader(new InputStreamReader(
		conn.getInputStream()), 1024);
		// Only the first line of the body is returned, so the reply must be a single-line JSON
		// document; an empty body gives null.
		String serverMessage = rd.readLine();
		is.close();
		return serverMessage;
		} catch (Exception e) {
		e.printStackTrace();
		try{
		// Any failure yields the string "exception", which then fails JSON parsing in
		// onPostExecute and lands in its JSONException handler.
		return "exception";
		}catch (Exception ex) {
		ex.printStackTrace();
		}
		} finally {
		// Disconnects on success and failure alike.
		if (conn != null)
		conn.disconnect();
		}
		return null;
		}
		@Override
		protected void onPostExecute(String response) {
		if(progressDialog != null){
		try{
		progressDialog.cancel();
		}catch(Exception e){
		}
		}
		// A null response (empty body) shows the generic error toast.
		if (response!= null) {
		Log.d("ua"," otp response " + response);
		try {
		
		JSONObject main = new JSONObject(response);
		// A reply without a "checkotp" object throws JSONException and shows the connection toast.
		JSONObject regis = (JSONObject) main.get("checkotp");
		
		// A reply lacking "status" does nothing beyond dismissing the progress dialog.
		if(regis.has("status")){
		String status = (String) regis.get("status");
		if(status.equals("valid")){
			if(authorised){
				// An authorised "valid" reply without "empData" also does nothing further.
				if(regis.has("empData")){
					JSONObject empData = (JSONObject) regis.get("empData");
					// Each field defaults to an empty string when absent; this local mobile
					// shadows the field, so the stored profile uses the server's number.
					String name = "", mobile = "", email = "", city = "", emrgncyContact = "", altrMobile = "", altrEmail = "",
							corporateEmergencyMobile = "", empCorporateName = "";
					
					if(empData.has("name")){
						name = (String) empData.get("name");
					}
					
					if(empData.has("email")){
						email = (String) empData.get("email");
					}
					
					if(empData.has("city")){
						city = (String) empData.get("city");
					}
					if(empData.has("mobile")){
						mobile = (String) empData.get("mobile");
					}
					if(empData.has("emrgncyContact")){
						emrgncyContact = (String) empData.get("emrgncyContact");
					}
					if(empData.has("alternateMobile")){
						altrMobile = (String) empData.get("alternateMobile");
					}
					if(empData.has("alternateEmail")){
						altrEmail = (String) empData.get("alternateEmail");
					}
					if(empData.has("emergencyMobileCorporate")){
						corporateEmergencyMobile = (String) empData.get("emergencyMobileCorporate");
					}
					
					if(empData.has("empCorporateName")){
						empCorporateName = (String) empData.get("empCorporateName");
					}
					
					// The profile is stored together with the device IMEI before switching
					// screens.
					State.getState().db.insertUserProfile(name, mobile, email, city, emrgncyContact, 1, 
							empCorporateName, State.getState().getDeviceIMEI(), altrMobile, altrEmail, corporateEmergencyMobile);
				
					// Starts UserMain, removes this fragment and finishes the host activity so
					// back does not return to the code entry.
					Intent intent = new Intent(getActivity(), UserMain.class);
					startActivity(intent);
					getActivity().getSupportFragmentManager().beginTransaction().remove(OTPFragment.this).commit();
					getActivity().finish();
				}
				}else{
					
					Log.d("ua", " user not registered new profile ..........");
					// Here mobile is the fragment field, i.e. the number passed in the arguments,
					// handed on with newprofile=true.
					ProfileFragment profleFragment = new ProfileFragment();
					Bundle bundle = new Bundle();
					bundle.putBoolean("newprofile", true);
					bundle.putString("mobile", mobile);
					profleFragment.setArguments(bundle);
					Common.showFragmentAdd(getActivity(), profleFragment, false, FragmentTag.PROFILE.getTag());
					// The profile form is added first, then this fragment is removed.
					getActivity().getSupportFragmentManager().beginTransaction().remove(OTPFragment.this).commit();
					
				}
				
			}else if(status.equals("invalidotp")){
				// Server statuses "invalidotp", "error" and "exception" map to toasts; any other
				// status is silently ignored.
				Toast.makeText(getActivity(), "Please enter valid OTP", Toast.LENGTH_LONG).show();
			}else if(status.equals("error")){
				Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_LONG).show();
			}else if(status.equals("exception")){
				Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
			
			}
			
		
		}
		
		} catch (JSONException e) {
		// Covers malformed replies, including the "exception" string returned by doInBackground.
		e.printStackTrace();
		Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
		}
		} else {
			Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_LONG).show();

		}
		super.onPostExecute(response);
		}
		}.execute(requestData);
		}else{
		// Uses the activity passed in rather than getActivity().
		Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();

		}
}

	
}
