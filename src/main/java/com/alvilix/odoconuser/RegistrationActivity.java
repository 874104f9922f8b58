/*
 * Decides at start-up whether this device is registered. It opens the shared UserDB through State
 * if needed and stores the device IMEI and app version in State. If the local config table has
 * rows, it goes straight to UserMain; otherwise it asks the server with a checkregistered request.
 * A "registered" reply saves the returned profile and opens UserMain, while "notregistered"
 * reveals a mobile-number form. Submitting that form sends a mobileauth request and opens
 * OTPFragment with an authorised flag taken from the reply. Both requests run in AsyncTasks behind
 * a non-cancelable spinner, and each reply is JSON keyed by its request name.
 */
package com.alvilix.odoconuser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.fragment.OTPFragment;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

 
	/**
	 * These views stay hidden except etMobile and btnSubmit, which onCreate hides; authRequest
	 * shows all four only after the server says the device is not registered.
	 */
	EditText etMobile=null;
	Button btnSubmit = null;
	TextView tvthanks=null;
	TextView tvEnterMobile=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Without a connection this only prompts the user; start-up continues, and isRegistered
        // then shows its own Retry snackbar.
        if(!Common.isInternetOn(this)){
			Common.displayPromptForEnablingData(RegistrationActivity.this);
		}

        etMobile = (EditText) findViewById(R.id.etMobile);
        etMobile.setVisibility(View.GONE);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnSubmit.setVisibility(View.GONE);
        tvthanks=(TextView)findViewById(R.id.tvthanks);
        tvEnterMobile=(TextView)findViewById(R.id.tvEnterMobile);

        // The database handle lives in State, so an already open one is reused rather than opened
        // twice.
        if(State.getState().db!=null && State.getState().db.isOpen()){

            Log.d("ua","already opened not opening db ");
        }else{			
            State.getState().db = new UserDB(getApplicationContext());
            State.getState().db.open();
            Log.d("ua","opening db ");
        }
        
        // A stored IMEI takes precedence; the telephony device ID is read only when getIMEI
        // returns an empty string.
        String imei=State.getState().db.getIMEI();// try to retrive IMEI number from local DB
       
        if(imei.equals("")){
        	 TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
             String deviceID = telephonyManager.getDeviceId();
            // The device ID is kept in State only; nothing here writes it to the database.
            State.getState().setDeviceIMEI( deviceID);//store this 
        }else{
        	 State.getState().setDeviceIMEI(imei); //save to state class
        }
        
        try {
			// If the lookup fails, setAppVersion is skipped and later requests send whatever
			// version State already holds.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			State.getState().setAppVersion(version); //save to state class
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
      
        
        HashMap<String,String> webserviceAuth = new HashMap<String, String>();
        webserviceAuth.put("user", "admin");
        webserviceAuth.put("pass", "YOUR_PASSWORD");
       
        // An empty config table is treated as not registered locally, so the server is asked.
        // Otherwise UserMain opens and finish removes this screen from the back stack.
        if(State.getState().db.isConfigTableEmpty()){
        	 Log.d("ua","user not registered ...............");
        	isRegistered();
        	
        }else{
        	 Log.d("ua","user  registered ..... showing booking page ");

            Intent intent = new Intent(this, UserMain.class);
            startActivity(intent);  
            finish();
            
        }
        
        
    }

	/**
	 * Reveals the registration form and wires its submit button. The number is trimmed only at its
	 * ends, so "98765 43210" is 11 characters long and is rejected as invalid. Exactly 10
	 * characters builds a mobileauth request carrying the IMEI, version, current time in
	 * milliseconds, the mobile number and the flavor's SERVICE_PROVIDER.
	 */
	private void authRequest() {
		etMobile.setVisibility(View.VISIBLE);
	    btnSubmit.setVisibility(View.VISIBLE);
	    tvthanks.setVisibility(View.VISIBLE);
	    tvEnterMobile.setVisibility(View.VISIBLE);
	    etMobile.getText().toString().trim();
	    btnSubmit.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
        	  String mobile=etMobile.getText().toString().trim();
        	  if(mobile.equals("")){
          			Toast.makeText(RegistrationActivity.this, "Please enter mobile number", Toast.LENGTH_LONG).show();
          		}else if(mobile.length()!=10){
          			Toast.makeText(RegistrationActivity.this, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
          		}else{

				  /*imei,version,time,mobile,sp
				  {"mobileauth": {"imei":"9876543210","version":"1.0","time":"1#######################",
				  "mobile":"123456","sp":"ODO"}}*/
					  try {
						  JSONObject main = new JSONObject();
						  JSONObject auth = new JSONObject();
						  auth.put("imei", State.getState().getDeviceIMEI());
						  auth.put("version", State.getState().getAppVersion());
						  auth.put("time", System.currentTimeMillis());
						  auth.put("mobile", mobile);
						  auth.put("sp", BuildConfig.SERVICE_PROVIDER);
						  main.put("mobileauth", auth);
						  Log.d("ua", " registration request  " + main.toString());
						  // The reply handler reads the number again from etMobile, not from this
						  // local value.
						  sendHTTPGetRequest(RegistrationActivity.this,main.toString(),"mobileauth");
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
          		}
              	
          }
      });
	 }
	 
	 /**
	  * Sends a mobileauth request off the main thread and turns the reply's status into a screen.
	  * "success" and "notAuthorized" both open OTPFragment, differing only in the authorised flag.
	  * "error" shows a toast, and JSON that does not parse shows the connection-failure toast.
	  * Without internet it only shows a toast and sends nothing.
	  */
	 public void sendHTTPGetRequest(final Activity activity,String requestData,final String requstType) {

			if (Common.isInternetOn(this)) {
			
					new AsyncTask<String, Void, String>() { 
						ProgressDialog progressDialog=null;
					@Override
					protected void onPreExecute() {
						// Any failure to show the dialog is swallowed so the request still runs;
						// setCancelable(false) keeps the user from dismissing it while waiting.
						try{
							progressDialog = new ProgressDialog(activity);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setCancelable(false);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage("Please wait....");
							progressDialog.show();
						}catch(Exception ex){
							
						}
						
						super.onPreExecute();
					}
	
					@Override
					protected String doInBackground(String... params) {
						
	
						String response = "";
						String serverMessage=null;
						
						try {
							String parserequest=params[0];
							
							 response = null;
							 // The JSON text goes to Common.prepareHTTPRequest with "regisRequest"
							 // and "requestData"; whatever it returns, including null, becomes the
							 // result.
							 serverMessage=Common.prepareHTTPRequest(parserequest, "regisRequest", "requestData");
							 if (serverMessage == null) {
									
									response=null;
								}
							 response=serverMessage;
						} catch (Exception jde) {
							jde.printStackTrace();
							response = "exception";
						}
						return response;
					}
	
					@Override
					protected void onPostExecute(String response) {
						
						 // Errors from cancelling are ignored so reply handling still runs.
						 if (null != progressDialog) {
						        try {
						            progressDialog.cancel();
						        } catch (Exception ex) {

						        }
						    }
						// A literal "exception" gets past this check, fails JSON parsing and is
						// shown as a failed connection.
						if (response != null) {
							
							Log.d("ua"," registration response "+response);
						
							try {
								JSONObject obj = new JSONObject(response);
					            // The reply must look like {"mobileauth":{"status":...}}. A
					            // missing mobileauth key throws JSONException and lands in the
					            // catch below.
					            JSONObject regis = (JSONObject)obj.get("mobileauth");
					            // A reply without a status, or with a status none of these
					            // branches name, shows nothing and leaves the form as it is.
					            if(regis.has("status")){
									String status=(String)regis.get("status");
									if(status.equals("success")){
										Bundle bundle = new Bundle();
										bundle.putBoolean("authorised",true);
										bundle.putString("mobile",etMobile.getText().toString().trim());
										OTPFragment otp = new OTPFragment();
										otp.setArguments(bundle);
										Common.showFragment(RegistrationActivity.this, otp,true,FragmentTag.OTP.getTag());
									}else if(status.equals("notAuthorized")){
										Bundle bundle = new Bundle();
										bundle.putBoolean("authorised",false);
										bundle.putString("mobile",etMobile.getText().toString().trim());
										OTPFragment otp = new OTPFragment();
										otp.setArguments(bundle);
										Common.showFragment(RegistrationActivity.this, otp,true,FragmentTag.OTP.getTag());
									}else if(status.equals("error")){

										Toast.makeText(RegistrationActivity.this,"Something went wrong please try again later",Toast.LENGTH_LONG).show();
									}else if(status.equals("exception")){
										Toast.makeText(RegistrationActivity.this,"Not able to connect to ODOCON",Toast.LENGTH_LONG).show();
									}
					            }


					        } catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(RegistrationActivity.this,"Not able to connect to ODOCON",Toast.LENGTH_LONG).show();
							}
							
							
						}
						else{
							Toast.makeText(RegistrationActivity.this, "Something went wrong please try again later", Toast.LENGTH_LONG).show();
						}
						
						super.onPostExecute(response);
					}
	
				}.execute(requestData);
		     } else {
			     Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
		}
	}
	
	
	  @Override
	    protected void onPause() {
	        super.onPause();
	    }

	    @Override
	    protected void onDestroy() {
	        
	        super.onDestroy();
	    }
	    
	    /**
	     * Asks the server, off the main thread, whether this device is registered, and routes the
	     * answer. If building the JSON fails, request stays "" and is still sent. A null or
	     * "exception" result, or an unparseable reply, shows an indefinite snackbar whose Retry
	     * calls this method again. Each call creates a new AsyncTask, because a task instance can
	     * run only once.
	     */
	    public void isRegistered(){
	    	if (Common.isInternetOn(this)) {
	    		 /*imei,version,time,sp
	    		 {"checkregistered": {"imei":"9876543210","version":"1.0","time":"0",
	    		 "sp":"ODO"}}*/
	    		String request="";
				try {
					JSONObject main = new JSONObject();
					JSONObject regis = new JSONObject();
					regis.put("imei", State.getState().getDeviceIMEI());
					regis.put("version", State.getState().getAppVersion());
					regis.put("time", System.currentTimeMillis());
					regis.put("sp", BuildConfig.SERVICE_PROVIDER);
					main.put("checkregistered", regis);
					request=main.toString();
					Log.d("ua","is registered request...........  "+main.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		new AsyncTask<String, Void, String>() { 
					ProgressDialog progressDialog=null;
				@Override
				protected void onPreExecute() {
					try{
						progressDialog = new ProgressDialog(RegistrationActivity.this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setCancelable(false);
						progressDialog.setIndeterminate(true);
						progressDialog.setMessage("Please wait....");
						progressDialog.show();
					}catch(Exception ex){
						
					}
					
					super.onPreExecute();
				}
	
				@Override
				protected String doInBackground(String... params) {
					
	
					String response = "";
					String serverMessage=null;
					
					try {
						String parserequest=params[0];
						
						 response = null;
						 // Same helper as the mobileauth request, with "isRegistered" as the
						 // second argument.
						 serverMessage=Common.prepareHTTPRequest(parserequest, "isRegistered", "requestData");
						 if (serverMessage == null) {
								
								response=null;
							}
						 response=serverMessage;
					} catch (Exception jde) {
						jde.printStackTrace();
						response = "exception";
					}
					return response;
				}
	
				@Override
				protected void onPostExecute(String response) {
					
					 if (null != progressDialog) {
					        try {
					            progressDialog.cancel();
					        } catch (Exception ex) {

					        }
					    }
					// Unlike sendHTTPGetRequest, this filters the literal "exception" here, so it
					// reaches the Retry snackbar instead of a JSON parse attempt.
					if (response != null && !response.equals("exception")) {
						
						Log.d("ua","is registered response "+response);
					
						try {
							JSONObject obj = new JSONObject(response);
				            JSONObject regis = (JSONObject)obj.get("checkregistered");
				            if(regis.has("status")){
								String status=(String)regis.get("status");
								// Missing profile fields are stored as "". A field that is present
								// but not a String throws ClassCastException, which the catch
								// below answers as no reply, with the Retry snackbar.
								if(status.equals("registered")){
								    String name ="",email="",city="",mobile="",emrgncyContact="",
											corporateEmergencyMobile="",altrEmail="",
								            altrMobile="",empCorporateName="";
									if (regis.has("name")) {
										name = (String) regis.get("name");
									}
									if (regis.has("email")) {
										email = (String) regis.get("email");
									}
									if (regis.has("city")) {
										city = (String) regis.get("city");
									}
									if (regis.has("mobile")) {
										mobile = (String) regis.get("mobile");
									}
									if (regis.has("emrgncyContact")) {
										emrgncyContact = (String) regis.get("emrgncyContact");
									}

									if (regis.has("alternateMobile")) {
										altrMobile = (String) regis.get("alternateMobile");
									}

									if (regis.has("alternateEmail")) {
										altrEmail = (String) regis.get("alternateEmail");
									}

									if (regis.has("corporateEmergencyMobile")) {
										corporateEmergencyMobile = (String) regis.get("corporateEmergencyMobile");
									}

									if (regis.has("empCorporateName")) {
										empCorporateName = (String) regis.get("empCorporateName");
									}

									// The IMEI saved with the profile comes from State, which is
									// the stored or freshly read device ID set in onCreate.
									State.getState().db.insertUserProfile(name,mobile,email,city,
											emrgncyContact,1,empCorporateName,State.getState().
													getDeviceIMEI(),altrMobile,altrEmail,
											corporateEmergencyMobile);

									Log.d("ua","user  registered ..... showing booking page ");

									Intent intent = new Intent(RegistrationActivity.this, UserMain.class);
									startActivity(intent);
									finish();
								}else if(status.equals("notregistered")){
									// Only this branch reveals the mobile-number form.
									authRequest();
								}else if(status.equals("error")){

									// An "error" status gets a toast but no Retry; any other
									// unknown status does nothing.
									Toast.makeText(RegistrationActivity.this,"Something went wrong please try again later", Toast.LENGTH_LONG).show();
								}

				            }


				        } catch (JSONException e) {
							e.printStackTrace();
							// Calling this method again with null reuses the Retry snackbar
							// branch; the spinner cancel runs a second time inside its try.
							onPostExecute(null);
						} catch(Exception ex){
							ex.printStackTrace();
							onPostExecute(null);
						}
						
						
					}else{
						Snackbar.make(findViewById(R.id.frame_container),
								"Not able to connect to ODOCON.", Snackbar.LENGTH_INDEFINITE)
								.setAction("Retry", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										isRegistered();
									}
								}).show();

					}

					super.onPostExecute(response);
				}
		  
			}.execute(request);
	    }else {

	    	// The offline case uses the same indefinite Retry snackbar but makes no network call
	    	// until the user taps it.
	    	Snackbar.make(findViewById(R.id.frame_container),
					"No internet connection", Snackbar.LENGTH_INDEFINITE)
					.setAction("Retry", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isRegistered();
						}
					}).show();
	    }
	    }
	    
	    /**
	     * Replaces the platform action bar's title with a custom view headed "Welcome". The back
	     * button is given an empty click listener and then hidden, so it never responds. This uses
	     * getActionBar, not the support-library action bar.
	     */
	    private void createActionBar(){
		
			
			ActionBar mActionBar = getActionBar();
	        mActionBar.setDisplayShowHomeEnabled(false);
	        mActionBar.setDisplayShowTitleEnabled(false);
	        LayoutInflater mInflater = LayoutInflater.from(this);
	        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
	        TextView tvTitle = (TextView) mCustomView.findViewById(R.id.tvHeader);
	        tvTitle.setText("Welcome");
	        ImageButton imageButton = (ImageButton) mCustomView.findViewById(R.id.backButton);
	        imageButton.setFocusable(false);
	        imageButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	
	            }
	        });
	        imageButton.setVisibility(View.GONE);
			mActionBar.setCustomView(mCustomView);
	        mActionBar.setDisplayShowCustomEnabled(true);
		}
}
