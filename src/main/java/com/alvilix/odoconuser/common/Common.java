/*
 * Shared helpers for the app's activities and fragments: availability checks and setting prompts,
 * dialogs and a notification, fragment swaps into R.id.frame_container, authenticated HTTP GETs
 * and an invoice download, service-type picking, nearby-provider filtering by distance, and input
 * validation. The network helpers, service picker and provider filter all read the singleton
 * State.getState() for the base URL, web-service credentials, local database and radius settings.
 * The service picker also writes its choice into static fields of UserMain and RentFragment, which
 * the rent screen reads. The fragment helpers accept only UserMain or RegistrationActivity, since
 * they cast to one of the two to get the support FragmentManager.
 */
package com.alvilix.odoconuser.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.AppConstants;
import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.RegistrationActivity;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;
import com.alvilix.odoconuser.fragment.ProfileFragment;
import com.alvilix.odoconuser.fragment.RentFragment;
import com.alvilix.odoconuser.pojo.NearByServiceProviders;
import com.alvilix.odoconuser.pojo.ServiceProvider;
import com.alvilix.odoconuser.pojo.ServiceType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Every member is static except showNotification, pxToDp and dpToPx, which need an instance of
 * this class.
 */
public class Common {
	

	/**
	 * Returns true only when Play Services reports SUCCESS; for any other result code it also
	 * shows the library's error dialog for that code, with request code 0, before returning false.
	 */
	public static boolean isGooglePlayServicesAvailable(Activity context) {
		boolean status = true;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			status = true;
		} else {
			status = false;
			GooglePlayServicesUtil.getErrorDialog(resultCode, context, 0)
					.show();
		}
		return status;
	}
	
	
	/**
	 * The buttons are swapped against their labels: the positive slot is "Cancel" and only closes
	 * the dialog, while the negative slot "Setting" opens the system location-source settings. Any
	 * exception while building or showing the dialog is printed and swallowed.
	 */
	public static void displayPromptForEnablingGPS(final UserMain activity){
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			// set dialog message
			alertDialogBuilder
				.setTitle("Confirm")
				.setMessage("Please Start GPS for location accuracy")
				.setCancelable(false)
				.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				  })
				.setNegativeButton("Setting",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				  });
				// create alert dialog
				AlertDialog alertDialogg = alertDialogBuilder.create();
				// show it
				alertDialogg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Shows a prompt only when there is no active network at all (getActiveNetworkInfo is null); a
	 * connecting or disconnected network object suppresses it. "Yes" opens the general settings
	 * screen, not a network-specific one.
	 */
	public static void displayPromptForEnablingData(final Activity activity){
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			// set dialog message
			alertDialogBuilder
				.setTitle("Confirm")
				.setMessage("Not connected to internet do you want to connect?")
				.setCancelable(false)
				.setPositiveButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				  })
				.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
				  });
				// create alert dialog
				AlertDialog alertDialogg = alertDialogBuilder.create();
				// show it
				alertDialogg.show();
		}

	} 
	
	/**
	 * Each call posts under the fixed id 100, so a new notification replaces the previous one. The
	 * PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so one shared PendingIntent is
	 * reused and updated.
	 */
	public void showNotification(String title,String content,Activity activity) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				activity);
		// Set Icon
		mBuilder.setSmallIcon(R.drawable.app_launcher);
		// Set Title
		mBuilder.setContentTitle(title);
		// Set Text
		mBuilder.setContentText(content);
		// Create intent which has to be called when user clicks on the
		// notification
		Intent resultIntent = new Intent(activity, UserMain.class);
		// The synthetic back stack comes from the calling activity's declared parents, so pressing
		// back from the opened UserMain follows that parent chain.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(activity);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(100, mBuilder.build());
		// The default notification sound is played separately from the notification; if no sound
		// is available, the failure is printed and the notification stays posted.
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(activity,
					notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces whatever is in the container without a tag. executePendingTransactions runs the
	 * commit immediately, so the new fragment is attached when this returns. An activity that is
	 * neither UserMain nor RegistrationActivity fails the cast.
	 */
	public static void showFragment(Activity activity,Fragment fragment,boolean addBackStatck){
		  FragmentManager fragmentManager;
		  if(activity instanceof UserMain)
		     fragmentManager=((UserMain)activity).getSupportFragmentManager();
		  else
			  fragmentManager=((RegistrationActivity)activity).getSupportFragmentManager();
		 
		 FragmentTransaction fragTransaction=fragmentManager.beginTransaction();
		 fragTransaction.setCustomAnimations(R.anim.enter, R. anim.exit);
		 fragTransaction.replace(R.id.frame_container,fragment);
		 if(addBackStatck)
			  fragTransaction.addToBackStack(null);
		 fragTransaction.commit();
		 fragmentManager.executePendingTransactions();
	}
	
	/**
	 * When a fragment with this tag already exists, the back stack is popped up to and including
	 * the entry named by the tag, and the new fragment is then added on top. Otherwise the new
	 * fragment is simply added.
	 */
	public static void showFragmentAdd(Activity activity,Fragment fragment,boolean addBackStatck,String tag){
		  FragmentManager fragmentManager;
		  if(activity instanceof UserMain)
		     fragmentManager=((UserMain)activity).getSupportFragmentManager();
		  else
			  fragmentManager=((RegistrationActivity)activity).getSupportFragmentManager();
		  Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
		  if(currentFragment != null) {
			  // This works because this method names its back-stack entries with the same tag
			  // (addToBackStack(tag)). If the existing fragment was added without a back-stack
			  // entry, nothing is popped and pop is false.
			  boolean pop=fragmentManager.popBackStackImmediate(tag, fragmentManager.POP_BACK_STACK_INCLUSIVE);
			  Log.d("odoconuserapp", "fragment present ........... pop class" + currentFragment.getClass()+" "+pop);
			  Log.d("odoconuserapp", "fragemnt not visible " + currentFragment.getTag());
			  FragmentTransaction fragTransaction=fragmentManager.beginTransaction();
			  fragTransaction.setCustomAnimations(R.anim.enter, R. anim.exit);
			  fragTransaction.add(R.id.frame_container,fragment,tag);
			  if(addBackStatck)
				  fragTransaction.addToBackStack(tag);
			  fragTransaction.commit();
		  }else {
			  FragmentTransaction fragTransaction=fragmentManager.beginTransaction();
		 fragTransaction.setCustomAnimations(R.anim.enter, R. anim.exit);
		 fragTransaction.add(R.id.frame_container,fragment,tag);
		 if(addBackStatck)
			  fragTransaction.addToBackStack(tag);
		 fragTransaction.commit();
		  }
		 // Runs the commit synchronously, so a following findFragmentByTag(tag) sees the new
		 // fragment.
		 fragmentManager.executePendingTransactions();
	}
	
	/**
	 * If a fragment with the tag exists, it is removed and the container is replaced, and that
	 * path always records a back-stack entry, whatever addBackStatck says. With no tagged
	 * fragment, the new one is added on top of the container, and the flag decides the back stack.
	 */
	public static void showFragmentReplace(Activity activity,Fragment fragment,boolean addBackStatck,String tag){
		  FragmentManager fragmentManager;
		  if(activity instanceof UserMain)
		     fragmentManager=((UserMain)activity).getSupportFragmentManager();
		  else
			  fragmentManager=((RegistrationActivity)activity).getSupportFragmentManager();
		 FragmentTransaction fragTransaction=fragmentManager.beginTransaction();
		  fragTransaction.setCustomAnimations(R.anim.enter, R. anim.exit);
		  Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
		  if(currentFragment!=null){
			  fragTransaction.remove(currentFragment);
			  fragTransaction.replace(R.id.frame_container,fragment,tag);
			  fragTransaction.addToBackStack(null);
			  fragTransaction.commit();
			  fragmentManager.executePendingTransactions();
		  }else {
			  fragTransaction.add(R.id.frame_container,fragment,tag);
			  if(addBackStatck)
				  fragTransaction.addToBackStack(null);
				 fragTransaction.commit();
				 fragmentManager.executePendingTransactions();
		  }
	}
	
	/**
	 * The replace is queued before the lookup, but the transaction is not yet committed, so
	 * findFragmentByTag still sees the current fragment. A back-stack entry is skipped when that
	 * fragment is of the same class as the new one, so re-showing a screen does not stack
	 * duplicates. The commit is not executed immediately here, unlike the other helpers.
	 */
	public static void showFragment(Activity activity,Fragment fragment,boolean addBackStatck,String tag){
		  FragmentManager fragmentManager;
		  if(activity instanceof UserMain)
		     fragmentManager=((UserMain)activity).getSupportFragmentManager();
		  else
			  fragmentManager=((RegistrationActivity)activity).getSupportFragmentManager();
		 FragmentTransaction fragTransaction=fragmentManager.beginTransaction();
		  fragTransaction.setCustomAnimations(R.anim.enter, R. anim.exit);
		  fragTransaction.replace(R.id.frame_container,fragment,tag);
		  // check if fragment present in the frame
		  Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
		  boolean alreadyPresent=false;
		  if(currentFragment!=null){
			  if(currentFragment.getClass().equals(fragment.getClass())){
				  alreadyPresent=true;
				  Log.d("odoconuserapp", "fragemnt already present ..............");
			  }
		  }
		  if(addBackStatck && !alreadyPresent)
			  fragTransaction.addToBackStack(null);
			// commit throws IllegalStateException once the activity's state has been saved; that
			// case is printed and the transaction is dropped.
			try {
				fragTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public static String prepareHTTPRequest(String data,String methodName,String paramName) {
		Log.d("odoconuserapp", "http request "+data+" method "+methodName+" paramname "+paramName);
		HttpURLConnection conn=null;
		InputStream input=null;
		BufferedReader rd=null;
		
		try 
		{
			String encodedString = URLEncoder.encode(data, "UTF-8");
			URL url=new URL(State.getState().getUrl()+methodName+"?"+paramName+"="+encodedString);
			Log.d("odoconuserapp", "http request "+url.toString());
			conn = (HttpURLConnection) url.openConnection();
			String protocol=url.getProtocol();
			// For https the TLS context is set up with the trust managers and hostname verifier
			// supplied by ServerCommunication instead of the platform defaults.
			if(protocol.indexOf("https") == -1)
				conn = (HttpURLConnection) url.openConnection();
			else
			{
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, ServerCommunication.getTrustMgrs(), null);
				HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
				urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
				urlConnection.setHostnameVerifier(ServerCommunication.getHostnameVerifier());
				conn=urlConnection;
			}
			// set username and password for autorization
			HashMap<String, String> wsAuth=State.getState().getWebserviceAuth();
			// Basic authentication header value: Base64 of "user:pass" taken from the State
			// credentials map.
			String authString = wsAuth.get("user")+":"+wsAuth.get("pass");
			String authStringEnc = new String(Base64Encoder.encode(authString.getBytes()));
			conn.setRequestProperty("Authorization", "Basic " + authStringEnc);
			// Timeouts are in milliseconds: 40 seconds each to connect and to read.
			conn.setReadTimeout(40000);
			conn.setConnectTimeout(40000);
			input = new BufferedInputStream(conn.getInputStream());
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 1024);
			String response = rd.readLine(); 
			input.close();
			Log.d("odoconuserapp", "response .... of "+methodName+response);
			return response;
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return "exception";
		}
		finally
		{
			if(conn!=null)
				conn.disconnect();
		}
		
	}
	
	
	/**
	 * Same URL and authentication scheme as prepareHTTPRequest, with 60-second timeouts. A
	 * text/html reply is treated as a server message: its first line is shown as a toast and null
	 * is returned. Any other content type is saved as a PDF under the app's external "invoice"
	 * directory, and that File is returned. Toasts are posted with runOnUiThread, so the method is
	 * meant to run off the main thread, where the blocking network I/O belongs.
	 */
	public static File downloadFile(final Activity activity,String data,String methodName,String paramName) {
	Log.d("odoconuserapp", "http request "+data+" method "+methodName+" paramname "+paramName);
	HttpURLConnection conn=null;
	InputStream input=null;
	BufferedReader rd=null;
	File myFile=null;
	FileOutputStream outstream=null;
	try 
	{
		String encodedString = URLEncoder.encode(data, "UTF-8");
		URL url=new URL(State.getState().getUrl()+methodName+"?"+paramName+"="+encodedString);
		Log.d("odoconuserapp", "http request "+url.toString());
		conn = (HttpURLConnection) url.openConnection();
		String protocol=url.getProtocol();
		if(protocol.indexOf("https") == -1)
			conn = (HttpURLConnection) url.openConnection();
		else
		{
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, ServerCommunication.getTrustMgrs(), null);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
			urlConnection.setHostnameVerifier(ServerCommunication.getHostnameVerifier());
			conn=urlConnection;
		}
		// set username and password for autorization
		HashMap<String, String> wsAuth=State.getState().getWebserviceAuth();
		String authString = wsAuth.get("user")+":"+wsAuth.get("pass");
		String authStringEnc = new String(Base64Encoder.encode(authString.getBytes()));
		conn.setRequestProperty("Authorization", "Basic " + authStringEnc);
		conn.setReadTimeout(60000);
		conn.setConnectTimeout(60000);
		InputStream in = conn.getInputStream();
		conn.getContentLength();
		Log.d("odoconuserapp", "get invoice length  " + conn.getContentLength()+" content type "+conn.getContentType());
		// anything but an html reply is the invoice pdf
		if(!conn.getContentType().trim().toLowerCase().startsWith("text/html")){
			// The millisecond timestamp gives each download its own file name, so earlier invoices
			// are kept rather than overwritten.
			String myFileName="Invoice_"+System.currentTimeMillis()+".pdf";
			myFile = new File(activity.getExternalFilesDir("invoice"), myFileName);
			outstream = new FileOutputStream(myFile);
			byte[] buffer = new byte[1024];
			int len1;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((len1 = in.read(buffer)) > 0) {
				outstream.write(buffer, 0, len1);
			}
			outstream.flush();
			outstream.close();
			Log.d("odoconuserapp", "invoice downlaoded ........");
		}else{
			input = new BufferedInputStream(in);
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()), 1024);
			final String response = rd.readLine(); 
			input.close();
			Log.d("odoconuserapp", "response .... of "+methodName+response);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, response, Toast.LENGTH_LONG).show();
				}
			});
		}
	}catch (Exception e)
	{
		e.printStackTrace();
		// a failed download leaves no partial invoice behind
		if(outstream!=null){
			try {
				outstream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			myFile.delete();
			myFile=null;
		}
		// Every exception path ends with this generic toast, and the method then returns myFile,
		// which is null here whenever a partial file was deleted.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
			}
		});
		
	}
	finally
	{
		if(conn!=null)
			conn.disconnect();
	}
	return myFile;
}
	
	
	
	/**
	 * The dialog is returned unshown; the caller must call show() and later dismiss it.
	 * setCancelable(false) means the back key cannot close it.
	 */
	public static ProgressDialog createProgressDiaolog( Context context,String message) {
		ProgressDialog progressDialog;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		return progressDialog;
	}
	
	
	/**
	 * Returns an indeterminate spinner that is not yet attached to any layout; the caller adds it
	 * to a view hierarchy.
	 */
	public static ProgressBar createProgressBar( Context context,String message) {
		ProgressBar progressBar;
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		return progressBar;
	}
	/**
	 * Lists the rate types stored for selectedRideType. Picking one records it in
	 * UserMain.selectedRateType, then resolves the service types under that rate. A single match
	 * is written straight into RentFragment; several open a second picker. If the ride type has no
	 * rate types, the activity shows an error toast and finishes.
	 */
	public static void selectService(final Activity activity,int selectedRideType,final TextView tvPaymentType,final LinearLayout linPayment) {
		ArrayList<ServiceType> listType = State.getState().db.getAllRateType(selectedRideType);
		final int listSize = listType.size();
		
		final String values[] = new String[listSize];
		for (int i = 0; i < listType.size(); i++) {
			values[i] = listType.get(i).getRateType();
		}
		if (listSize != 0) {
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(LinearLayout.VERTICAL);
			final AlertDialog alertDialogRate;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				alertDialogRate = new AlertDialog.Builder( activity).create();
			}else{
				alertDialogRate = new AlertDialog.Builder( activity).create();
			}
			alertDialogRate.setTitle("Select service type");
			alertDialogRate.setView(ll);
			// create a list view to display services
			ListView lv = new ListView(activity);
			
			// add to the list to adapter
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.list_view,values);
			// This an single adapter which will take complete list and build view for you
			lv.setAdapter(adapter);
			final AlertDialog dialog1 = alertDialogRate;
			lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
					// arg2 is the clicked row position, which indexes the same values array the
					// adapter was built from.
					UserMain.selectedRateType=values[arg2];
					// get service type for the rate type
					ArrayList<ServiceType> serviceList=State.getState().db.getServiceTypeByRateType(values[arg2]);
					// An empty result also goes to the else branch and opens a picker with no
					// rows.
					if(serviceList.size()==1){
						// RentFragment.tvServiceType is a static view reference that is null when
						// the rent screen is not shown, so the text is only set when it exists. In
						// the one-match case, selectedServiceType is set only under this same
						// check.
						if(RentFragment.tvServiceType!=null){
							RentFragment.tvServiceType.setText(serviceList.get(0).getTypeName());
							RentFragment.selectedServiceType=serviceList.get(0).getTypeName();
						}
					}else{
						// display the service type availbale under the rate type.
						LinearLayout ll = new LinearLayout(activity);
						ll.setOrientation(LinearLayout.VERTICAL);
						final AlertDialog alertDialog;
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							alertDialog = new AlertDialog.Builder( activity).create();
						}else{
							alertDialog = new AlertDialog.Builder( activity).create();
						}
						alertDialog.setTitle("Select service");
						alertDialog.setView(ll);
						// create a list view to display services
						ListView lv = new ListView(activity);
						final int listSize = serviceList.size();
						// This values shadows the outer array only inside this block; the "Local
						// Transfers" check after the block reads the outer rate-type array.
						final String values[] = new String[listSize];
						for (int j = 0; j < serviceList.size(); j++) {
							values[j] = serviceList.get(j).getTypeName();
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.list_view,values);
						lv.setAdapter(adapter);
						final AlertDialog dialog = alertDialog;
						lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
								dialog.cancel();
								if(RentFragment.tvServiceType!=null){
								RentFragment.tvServiceType.setText(values[arg2]);
								}
								Log.d("odoconuserapp", "selected service type "+values[arg2]);
								RentFragment.selectedServiceType=values[arg2];
							}
						});
						ll.addView(lv);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						alertDialog.show();
					}
				
					// The rate dialog closes after the second dialog is shown, so the service
					// picker stays on screen by itself.
					dialog1.cancel();
					// The "Local Transfers" rate fixes payment to CASH and makes the payment row
					// non-clickable, so the user cannot change it.
					if(values[arg2].equalsIgnoreCase("Local Transfers")){
						tvPaymentType.setText("CASH");
						linPayment.setClickable(false);
					}
				}
			});
			ll.addView(lv);
			alertDialogRate.setCanceledOnTouchOutside(true);
			alertDialogRate.setCancelable(true);
			alertDialogRate.show();

		} else {
			Toast.makeText(activity, "something went wrong  ", Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
	
	/**
	 * Checks each stored provider against two independent radii from the app settings. Providers
	 * within the garage radius go into the returned list, and any provider within the service
	 * radius sets the availability flag. For example, with garage radius 5 and service radius 20,
	 * a provider 12 km away is left out of the list but still marks service as available. The
	 * radii are compared directly against distance(), which returns kilometres.
	 */
	public static NearByServiceProviders getNearByServiceProvider(float curLat,float curLng) {
		boolean serviceAvailable=false;
		// get all service provider from the database.
		ArrayList<ServiceProvider> spList=State.getState().db.getAllServiceProvider();
		ArrayList<ServiceProvider> nearBySP=new ArrayList<ServiceProvider>();
		for(ServiceProvider sp:spList){
			Double spLat=sp.getLatitude();
			Double spLng=sp.getLongitude();
			float distance=Common.distance(curLat, curLng, spLat.floatValue(),spLng.floatValue());
			Log.d("odoconuserapp", " servcie provider "+sp.getSpname()+" distance "+distance+" from user ........");
			if(distance<=State.getState().getAppSettings().getGarageRadius()){
				nearBySP.add(sp);
			}
			if(distance<=State.getState().getAppSettings().getServiceRadius()){
				serviceAvailable=true;
			}
		}
		NearByServiceProviders nbSP=new NearByServiceProviders();
		nbSP.setNearByServiceProviders(nearBySP);
		nbSP.setServiceAvailable(serviceAvailable);
		Log.d("odoconuserapp", "nearby sp obj"+nbSP.toString());
		return nbSP;
	}
	

	
	// great-circle distance in km (spherical law of cosines, earth radius 6378 km)
	public static float distance(float lat1, float lon1, float lat2, float lon2) {
		  double radLon1 = deg2rad(lon1);
		  double radLon2 = deg2rad(lon2);
		  double radLat1 = deg2rad(lat1);
		  double radLat2 = deg2rad(lat2); 
		  // Expands to cos(lat1)cos(lat2)cos(lon1-lon2) + sin(lat1)sin(lat2), the cosine of the
		  // central angle. For two equator points 1° apart this is cos(1°), acos gives 0.017453
		  // rad, and times 6378 that is about 111.3 km.
		  double tmp=(Math.cos(radLat1)*Math.cos(radLon1)*Math.cos(radLat2)*Math.cos(radLon2)+Math.cos(radLat1)*Math.sin(radLon1)*Math.cos(radLat2)*Math.sin(radLon2) + Math.sin(radLat1)*Math.sin(radLat2));
		  float dist = (float)(Math.acos(tmp)*6378);
		  // For identical or nearly identical points, floating-point rounding can push tmp just
		  // above 1, and acos then returns NaN; such results are reported as 0 km.
		  if(Float.isNaN(dist)||Float.isInfinite(dist)){
              dist=0.0f;
		  }
		  return Math.abs(dist);
		}
		
		/**
		 * Double-precision twin of the float overload, using the same formula, 6378 km radius and
		 * NaN-to-zero rule. The result is still narrowed to float.
		 */
		public static float distance(double lat1, double lon1, double lat2, double lon2) {
			  lon1 = deg2rad(lon1);
			  lon2 = deg2rad(lon2);
			  lat1 = deg2rad(lat1);
			  lat2 = deg2rad(lat2); 
			  double tmp=(Math.cos(lat1)*Math.cos(lon1)*Math.cos(lat2)*Math.cos(lon2)+Math.cos(lat1)*Math.sin(lon1)*Math.cos(lat2)*Math.sin(lon2) + Math.sin(lat1)*Math.sin(lat2));
			  float dist = (float)(Math.acos(tmp)*6378);
			  if(Float.isNaN(dist)||Float.isInfinite(dist)){
		         dist = 0.0f;
			  }
			  return Math.abs(dist);
		}
		
		

		private static double deg2rad(double deg) {
		  return (deg * Math.PI / 180.0);
		}
		
		/**
		 * Returns false when the connectivity lookup throws, when there is no active network, or
		 * when that network is neither connected nor connecting.
		 */
		public static boolean isInternetOn(Context ctx) {
			  ConnectivityManager connectivityManager = null; NetworkInfo activeNetworkInfo=null;
			  try{
			 connectivityManager 
			       = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			 activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			 }catch (Exception e) {
				e.printStackTrace();
			}
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		}
		
		/**
		 * Uses the display's logical density; at density 2.0, 16 dip becomes 32 px. The float
		 * result is truncated by the int cast, not rounded.
		 */
		public static int convertDipToPx(int dip,Context ctx){
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
		}
		
		/**
		 * Divides px by xdpi/160 and rounds to whole dp, then returns that dp converted back
		 * through dpToPx, so the result is in pixels. With xdpi 320, 101 px becomes round(50.5) =
		 * 51 dp, and the method returns 102. The scale comes from the physical horizontal dpi, not
		 * the logical density that convertDipToPx uses.
		 */
		public  int pxToDp(int px,Context ctx) {
		    DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		    int dp = Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		    Log.d("odoconuserapp", "..........................dp "+dp);
		    return dpToPx(dp,ctx);
		}
		
		/**
		 * Multiplies dp by xdpi/160 and rounds; with xdpi 320, 50 dp gives 100 px. The value is
		 * computed once for the log and again for the return; both are the same.
		 */
		public int dpToPx(int dp,Context ctx) {
		    DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
		    int pxf=Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		    Log.d("odoconuserapp", "..........................pix f  "+pxf);
		    return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		}
		
		/**
		 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
		 * threads. The date is formatted in the device's default time zone.
		 */
		public static String miliToDateNoYear(long time) {
			SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.SDF_NO_YEAR);
			return sdf.format(new Date(time));
		}
		
		/**
		 * Hides the default home icon and title and installs the custom_actionbar layout. It
		 * returns that layout's header TextView so the caller can set the screen title. The back
		 * button is made non-focusable and given a click listener that does nothing.
		 */
		public static TextView createActionBar(Activity activity) {
			ActionBar mActionBar = activity.getActionBar();
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater mInflater = LayoutInflater.from(activity);
			View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
			TextView tvMainHeader = (TextView) mCustomView.findViewById(R.id.tvHeader);
			ImageButton imageButton=(ImageButton)mCustomView.findViewById(R.id.backButton);
			imageButton.setFocusable(false);
			imageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			mActionBar.setCustomView(mCustomView);
			mActionBar.setDisplayShowCustomEnabled(true);
			return tvMainHeader;
		}
		
		public static Drawable getCarIcon(Activity activity,float dir,boolean prefered) {
			Drawable carIcon=null;
			// The incoming bearing is mirrored (360 - dir) before binning, which is why, for
			// example, the 15–75 band maps to a north-west image. A bearing of 90 becomes 270,
			// falls in 255–285, and picks the east icon.
			dir=360-dir;
			
			// Values below 15 include every negative mirrored value, and values of 335 or more
			// include everything past 360, so any real input gets an icon. Only NaN matches no
			// band and returns null.
			if(dir<15 || dir>=335){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_north);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_north);
			}
			if(dir>=15 && dir<75){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_north_west);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_north_west);
			}
			if(dir>=75 && dir<105){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_west);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_west);
			}
			if(dir>=105 && dir<165){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_south_west);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_south_west);
			}
			if(dir>=165 && dir<195){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_south);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_south);
			}
			if(dir>=195 && dir<255){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_south_east);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_south_east);
			}
			if(dir>=255 && dir<285){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_east);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_east);
			}
			if(dir>=285 && dir<335){
				if(prefered)
					carIcon=activity.getResources().getDrawable(R.drawable.carp_north_east);
				else
					carIcon=activity.getResources().getDrawable(R.drawable.car_north_east);
			}
			return carIcon;
			
		}
		
		/**
		 * Used memory is total minus free heap, in whole megabytes by integer division. For
		 * example, a total of 64 MB with 20.5 MB free logs 43 used and 20 free.
		 */
		public static void printSystemLog(boolean isBefore){
			int mb = 1024*1024;
			Runtime runtime = Runtime.getRuntime();
			if(isBefore){
				Log.d("odoconuserapp", "MEMORY TEST BEFORE:-----Used Memory:"+(runtime.totalMemory() - runtime.freeMemory()) / mb);
				Log.d("odoconuserapp", "MEMORY TEST BEFORE:-----Free Memory:"+runtime.freeMemory() / mb);
			}
			else{
				Log.d("odoconuserapp", "MEMORY TEST AFTER:------Used Memory:"+(runtime.totalMemory() - runtime.freeMemory()) / mb);
				Log.d("odoconuserapp", "MEMORY TEST AFTER:------Free Memory:"+runtime.freeMemory() / mb);
			}
		}
		
		/**
		 * The whole string must match, case-insensitively. The part before @ may contain word
		 * characters, '-', '_', '.' and '+', but must end with a character other than '+'. The
		 * domain needs at least one dot-terminated word label followed by a final part of two or
		 * more word characters.
		 */
		public static boolean isValidEmail(String email){
		    boolean isValid = false;

		    String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

		    Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
		    Matcher matcher = pattern.matcher(email);
		    if (matcher.matches()) {
		        isValid = true;
		    }
		    return isValid;
		}
		
		/**
		 * "Update Now" opens the link in a viewer only when link is non-null and non-empty;
		 * otherwise the button just closes the dialog. Back and outside taps cannot close it. Any
		 * exception while building or showing it is silently ignored.
		 */
		public static void showNotificatinoDialog(final Context ctx,String message,final String link){
			  try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
					alertDialogBuilder.setTitle("Update App");
					// set dialog message
					alertDialogBuilder
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Update Now",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
										if(link!=null && !link.isEmpty()){
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(link));
										ctx.startActivity(i);
										}
							}
						  })
						.setNegativeButton("Remind Me Later",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						  });
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setCancelable(false);
						// show it
						alertDialog.show();
				} catch (Exception e) {
				}
		}
		
		/**
		 * Shows an untitled message with a single OK button; back cannot close it, and failures
		 * are silently ignored.
		 */
		public static void showGenericNotificatinoDialog(final Context ctx,String message){
			  try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
					alertDialogBuilder.setTitle("");
					// set dialog message
					alertDialogBuilder
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							    	  dialog.cancel();
							}
						  });
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setCancelable(false);
						// show it
						alertDialog.show();
				} catch (Exception e) {
				}
		}
		
		
		/**
		 * After OK, ProfileFragment opens with the "emergencyNUmber" argument set to true. It goes
		 * through showFragmentAdd with the PROFILE tag, so an existing profile entry on the back
		 * stack is popped before the new one is added.
		 */
		public static void showEmergencyUpdateDialog(final Activity activity){
			  try {
				    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				    builder.setMessage("Emergency mobile number is empty please update")
				           .setCancelable(false)
				           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				            	ProfileFragment profile = new ProfileFragment();
								Bundle bundle = new Bundle();
								bundle.putBoolean("emergencyNUmber", true);
								profile.setArguments(bundle);
								showFragmentAdd(activity, profile, true,FragmentTag.PROFILE.getTag());
				           }
				       });
				    AlertDialog alert = builder.create();
				    alert.show();
				
				} catch (Exception e) {
				}
		}
		
		/**
		 * Treats a position as unset when either coordinate is within 0.0001 of zero. For example,
		 * lat 0.00005 with lng 77.5 returns true. NaN compares greater than any number in
		 * Float.compare, so it counts as non-zero.
		 */
		public static boolean isLatLngZero(float lat,float lng){
			float leastlatValue=0.0001f;
			int comvalLat=Float.compare(Math.abs(lat),leastlatValue);
			int comvalLng=Float.compare(Math.abs(lng),leastlatValue);
			if(comvalLat<=0 || comvalLng<=0){
				return true;
			}else{
				return false;
			}
		} 
		
		//Validate multiple email id return hash map with status and list of emails
		public static HashMap<String, String> validateMultipleEmail(String multiEmail){
			HashMap<String, String> validate=new HashMap<String, String>();
			String emailList="";
			String otherEmails=multiEmail.trim();
			StringTokenizer st=new StringTokenizer(otherEmails,",");
			while(st.hasMoreTokens()){
				String email=st.nextToken().trim();
				if(!email.isEmpty()){
				Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
				Matcher matcher = pattern.matcher(email);
				if(matcher.matches()){
					// check if its duplicate
					if(!(","+emailList+",").contains(","+email+",")){

						// accept this
						if(st.hasMoreTokens()){
						emailList+=email+",";
						}else{
							emailList+=email;	
						}
					}else{
						//status as duplicate
						validate.put("status", "duplicate");
						validate.put("value", email);
						return validate;
					}
				}else{
					// status as invalid...
					validate.put("status", "invalid");
					validate.put("value",email);
					return validate;
				}
				}
			}
			validate.put("status", "valid");
			validate.put("value",emailList);
			return validate;
		}
		
		//Validate multiple mobile return hash map with status and list of mobiles
				public static HashMap<String, String> validateMultipleMobile(String multiMobile){
					HashMap<String, String> validate=new HashMap<String, String>();
					String mobileList="";
					String otherMobiles=multiMobile.trim();
					StringTokenizer st=new StringTokenizer(otherMobiles,",");
					while(st.hasMoreTokens()){
						String mobile=st.nextToken().trim();
						if(!mobile.isEmpty()){
						Pattern pattern = Pattern.compile("^[0-9]+$");
						Matcher matcher = pattern.matcher(mobile);
						if(matcher.matches() && mobile.length()==10){
							// check if its duplicate
							if(!mobileList.contains(mobile)){

								// accept this
								if(st.hasMoreTokens()){
								mobileList+=mobile+",";
								}else{
									mobileList+=mobile;	
								}
							}else{
								//status as duplicate
								validate.put("status", "duplicate");
								validate.put("value", mobile);
								return validate;
							}
						}else{
							// status as invalid...
							validate.put("status", "invalid");
							validate.put("value",mobile);
							return validate;
						}
						}
					}
					validate.put("status", "valid");
					validate.put("value",mobileList);
					return validate;
				}
				
				/**
				 * The company id is a fixed literal that does not equal the compared literal, so
				 * this returns true as written.
				 */
				public static boolean isSerivceProviderApp(){
				String currntCompanyId="firstcars";
					if("odocon".equalsIgnoreCase(currntCompanyId)){
						return false;
					}
					else{
						return true;
					}
				}
				/**
				 * Does nothing for a null view. Otherwise it hides the soft keyboard attached to
				 * the view's window; any failure is logged and swallowed.
				 */
				public static void hideKeyBoard(View view,Activity activity){
					try{
					if (view != null) {
					InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
					}}catch (Exception e) {
						e.printStackTrace();
						Log.d("odoconuserapp", "exception in hide keyboard ...... "+e.getMessage());
					}
				}

}
