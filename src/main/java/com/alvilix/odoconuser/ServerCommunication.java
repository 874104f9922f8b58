package com.alvilix.odoconuser;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alvilix.odoconuser.pojo.Address;
import com.alvilix.odoconuser.pojo.AppSettings;
import com.alvilix.odoconuser.pojo.ButtonEventData;
import com.alvilix.odoconuser.pojo.NonUIComponenet;
import com.alvilix.odoconuser.pojo.SendData;
import com.alvilix.odoconuser.pojo.UIComponenet;
import com.alvilix.odoconuser.pojo.Vertical;
import com.alvilix.odoconuser.pojo.VerticalStatus;

import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;

/**
 * The app's side of the web service: the device, location and stored-data blocks that requests
 * carry, and the handling of a sync reply. handleServerResponse runs on the UI thread (first sync)
 * and on the sync thread, so it changes screens only through UserMain.handler and changes the
 * statuses in State only on the UI thread.
 */
public class ServerCommunication {

	public static TrustManager[] getTrustMgrs() {
		return new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
	}

	public static HostnameVerifier getHostnameVerifier() {
		return new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};
	}

	/**
	 * The genDevDetails block: {"imei","version"}.
	 */
	public static JSONObject SyncData() throws JSONException {
		JSONObject devDetails = new JSONObject();
		devDetails.put("imei", State.getState().getDeviceIMEI());
		devDetails.put("version", State.getState().getAppVersion());
		return devDetails;
	}

	/**
	 * The gpsData block of the current location, or null (the key is then left out).
	 */
	public static JSONObject getLocationData(Activity ctx) throws JSONException {
		Location location = getCurrentLocation(ctx);
		if (location == null)
			return null;
		return createLocationObject(location);
	}

	/**
	 * The userLoc block {"lat","long","sp"} of the booking map's centre, or null before the user
	 * has moved that map.
	 */
	public static JSONObject getOnScrollRentLocationData() throws JSONException {
		IGeoPoint center = State.getState().getOnScrollRentMapCenter();
		if (center == null)
			return null;
		JSONObject userLoc = new JSONObject();
		userLoc.put("lat", center.getLatitude());
		userLoc.put("long", center.getLongitude());
		userLoc.put("sp", BuildConfig.SERVICE_PROVIDER);
		return userLoc;
	}

	/**
	 * {"lat","long","time"} of the location; an empty object for a null location.
	 */
	public static JSONObject createLocationObject(Location location) throws JSONException {
		JSONObject gps = new JSONObject();
		if (location != null) {
			gps.put("lat", location.getLatitude());
			gps.put("long", location.getLongitude());
			gps.put("time", location.getTime());
		}
		return gps;
	}

	/**
	 * The newest of State's last known location and the providers' last fixes, or null.
	 */
	public static Location getCurrentLocation(Activity ctx) {
		Location best = State.getState().getLastKnownLocation();
		try {
			LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (Exception e) {
			Log.d("ua", "getCurrentLocation " + e.getMessage());
		}
		return best;
	}

	/**
	 * Gathers the stored SOS alerts (temp table) and the unsent favourite addresses into one
	 * syncData request, with their row ids, so that the caller can clear them once sent.
	 */
	public static SendData sendStoredData(Activity ctx) {
		SendData sendData = new SendData();
		UserDB db = State.getState().db;
		JSONObject main = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("genDevDetails", SyncData());

			JSONArray storedData = new JSONArray();
			Cursor cursor = db.getAllEntries();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int rowId = cursor.getInt(cursor.getColumnIndex(UserDB.KEY_ID));
					JSONObject entry = new JSONObject();
					entry.put("rowId", rowId);
					entry.put("entry", cursor.getLong(cursor.getColumnIndex(UserDB.COL_TEMP_ENTRY)));
					entry.put("exit", cursor.getLong(cursor.getColumnIndex(UserDB.COL_TEMP_EXIT)));
					entry.put("action", cursor.getString(cursor.getColumnIndex(UserDB.COL_TEMP_ACTION)));
					entry.put("sos", cursor.getString(cursor.getColumnIndex(UserDB.COL_TEMP_SOS)));
					storedData.put(entry);
					sendData.getRowList().add(rowId);
				}
				cursor.close();
			}
			data.put("storedData", storedData);

			JSONArray favAddress = new JSONArray();
			ArrayList<Address> unsent = db.getUnsentAdress();
			if (unsent != null) {
				for (Address address : unsent) {
					JSONObject add = new JSONObject();
					add.put("addressName", address.getAddressName());
					add.put("address", address.getAddress());
					add.put("lat", address.getLat());
					add.put("lng", address.getLng());
					favAddress.put(add);
					sendData.getAddressRowList().add(address.getRowId());
				}
			}
			data.put("favAddress", favAddress);
			main.put("deviceData", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendData.setEmpData(main.toString());
		return sendData;
	}

	/**
	 * Applies a sync reply (see the web service's protocol): settings, verticals, statuses, the
	 * service, vehicle-type and provider tables, a pending rating, and the screen to show (handler
	 * codes 1, 2, 3, 7, 8, 9). A null or unreadable page changes nothing.
	 */
	public static void handleServerResponse(String page, Activity ctx) {
		if (page == null)
			return;
		try {
			JSONObject reply = new JSONObject(page);
			UserDB db = State.getState().db;

			if (reply.optString("status").equals("notregistered")) {
				Log.d("ua", "device not registered any more, removing profile ");
				db.deleteProfile();
				State.killSyncThread = true;
				sendMessage(AppConstants.SHOW_USER_NOT_REGISTERED, null);
				return;
			}

			JSONObject settings = reply.optJSONObject("appSettings");
			if (settings != null) {
				AppSettings appSettings = new AppSettings();
				appSettings.setSyncFreq(settings.optInt("syncFreq", appSettings.getSyncFreq()));
				appSettings.setGarageRadius(settings.optInt("garageRadius", appSettings.getGarageRadius()));
				appSettings.setServiceRadius(settings.optInt("serviceRadius", appSettings.getServiceRadius()));
				State.getState().setAppSettings(appSettings);
			}

			JSONArray verticals = reply.optJSONArray("verticals");
			if (verticals != null) {
				ArrayList<Vertical> verticalList = new ArrayList<Vertical>();
				for (int i = 0; i < verticals.length(); i++) {
					JSONObject v = verticals.getJSONObject(i);
					Vertical vertical = new Vertical();
					vertical.setVerticalId(v.optInt("verticalId"));
					vertical.setVerticalName(v.optString("verticalName"));
					verticalList.add(vertical);
				}
				State.getState().setVerticalList(verticalList);
			}

			JSONArray serviceTypes = reply.optJSONArray("serviceTypes");
			if (serviceTypes != null) {
				db.deleteServiceType();
				for (int i = 0; i < serviceTypes.length(); i++) {
					JSONObject s = serviceTypes.getJSONObject(i);
					db.insertServiceType(s.optString("serviceName"), s.optString("rateType"), s.optDouble("baseRate", 0),
							s.optDouble("minHr", 0), s.optDouble("minKm", 0), s.optInt("rideType"));
				}
			}

			JSONArray vehicleTypes = reply.optJSONArray("vehicleTypes");
			if (vehicleTypes != null) {
				db.deleteVehicleType();
				for (int i = 0; i < vehicleTypes.length(); i++) {
					JSONObject t = vehicleTypes.getJSONObject(i);
					db.insertVehicleType(t.optString("type"), t.optInt("capacity"), t.optInt("groupId"),
							t.optInt("vhTypeId"), t.optString("models"));
				}
			}

			JSONArray serviceProviders = reply.optJSONArray("serviceProviders");
			if (serviceProviders != null) {
				db.deleteServiceProvider();
				for (int i = 0; i < serviceProviders.length(); i++) {
					JSONObject sp = serviceProviders.getJSONObject(i);
					db.insertServiceProvider(sp.optString("spName"), sp.optLong("spId"), sp.optInt("prefered"),
							sp.optLong("garageId"), sp.optString("garageName"), sp.optDouble("lat", 0),
							sp.optDouble("lng", 0), sp.optString("spShortName"), sp.optString("garageCity"),
							sp.optString("garageCityCode"));
				}
			}

			JSONObject ratingPending = reply.optJSONObject("ratingPending");
			if (ratingPending != null) {
				db.deleteRatingPendingProfile();
				db.insertRatingPending(ratingPending.optLong("tripId"), ratingPending.optLong("spId"),
						ratingPending.optString("spName"));
			}

			JSONArray statuses = reply.optJSONArray("verticalStatus");
			if (statuses != null) {
				setStatuses(parseStatuses(statuses), ctx);
			}

			JSONObject appUpdate = reply.optJSONObject("appUpdate");
			if (appUpdate != null) {
				Bundle bundle = new Bundle();
				bundle.putString("message", appUpdate.optString("message"));
				bundle.putString("link", appUpdate.optString("link", BuildConfig.APP_DOWNLOAD_LINK));
				sendMessage(appUpdate.optBoolean("force") ? AppConstants.SHOW_UPDATE_SCREEN
						: AppConstants.SHOW_UPDATE_NOTIFICATON, bundle);
			}

			JSONObject notification = reply.optJSONObject("notification");
			if (notification != null) {
				Bundle bundle = new Bundle();
				bundle.putString("message", notification.optString("message"));
				sendMessage(AppConstants.SHOW_GENERIC_NOTIFICATON, bundle);
			}
		} catch (Exception e) {
			Log.d("ua", "handleServerResponse " + e.getMessage() + " page " + page);
		}
	}

	static ArrayList<VerticalStatus> parseStatuses(JSONArray statuses) throws JSONException {
		ArrayList<VerticalStatus> statusList = new ArrayList<VerticalStatus>();
		for (int i = 0; i < statuses.length(); i++) {
			JSONObject s = statuses.getJSONObject(i);
			VerticalStatus status = new VerticalStatus();
			status.setVerticalId(s.optInt("verticalId"));
			status.setVerticalName(s.optString("verticalName"));

			ArrayList<UIComponenet> components = new ArrayList<UIComponenet>();
			JSONArray ui = s.optJSONArray("uiComponents");
			for (int j = 0; ui != null && j < ui.length(); j++) {
				JSONObject c = ui.getJSONObject(j);
				UIComponenet component = new UIComponenet();
				component.setType(c.optString("type"));
				component.setLabelText(c.optString("labelText"));
				component.setDisplayText(c.optString("displayText"));
				// a header's colour is parsed by GUIHeader, so it must not be empty
				component.setTextColor(c.optString("textColor", "#000000"));
				component.setBackgroundColor(c.optString("backgroundColor"));
				JSONObject event = c.optJSONObject("eventData");
				if (event != null) {
					ButtonEventData eventData = new ButtonEventData();
					eventData.setUrl(event.optString("url"));
					eventData.setUserName(event.optString("userName"));
					eventData.setPassword(event.optString("password"));
					eventData.setShowDialog(event.optBoolean("showDialog"));
					eventData.setEventJSON(event.optString("eventJSON"));
					component.setEventData(eventData);
				}
				components.add(component);
			}
			status.setUiComponenetList(components);

			// every status carries one, since the SOS check reads it without a null check
			NonUIComponenet nonUi = new NonUIComponenet();
			JSONObject n = s.optJSONObject("nonUiComponents");
			if (n != null) {
				nonUi.setBookingReqId(n.optInt("bookingReqId"));
				nonUi.setBookingLatitude((float) n.optDouble("bookingLatitude", 0));
				nonUi.setBookingLongitude((float) n.optDouble("bookingLongitude", 0));
				nonUi.setBookingType(n.optInt("bookingType"));
				nonUi.setBookingPaymentOption(n.optInt("bookingPaymentOption"));
				nonUi.setTripId(n.optString("tripId"));
				nonUi.setAskFeedback(n.optBoolean("askFeedback"));
				nonUi.setSpeed((float) n.optDouble("speed", 0));
				nonUi.setVhLat((float) n.optDouble("vhLat", 0));
				nonUi.setVhLng((float) n.optDouble("vhLng", 0));
				nonUi.setBearing((float) n.optDouble("bearing", 0));
				nonUi.setElevation((float) n.optDouble("elevation", 0));
				nonUi.setLocTime(n.optLong("locTime"));
				nonUi.setSpName(n.optString("spName"));
				nonUi.setSpId(n.optLong("spId"));
				nonUi.setSpMobiile(n.optString("spMobile"));
				nonUi.setBrNo(n.optString("brNo"));
				nonUi.setDriverMobile(n.optString("driverMobile"));
				nonUi.setDriverName(n.optString("driverName"));
				nonUi.setVehicle(n.optString("vehicle"));
				nonUi.setShowSOS(n.optBoolean("showSOS"));
			}
			status.setNonUiComponenet(nonUi);
			statusList.add(status);
		}
		return statusList;
	}

	/**
	 * Replaces State's statuses on the UI thread, which reads them. On the first sync (which runs on
	 * the UI thread) the status screen (code 1) or the booking screen (code 2) is shown; on later
	 * syncs only when the statuses differ from the ones the app holds, since each code 1 adds the
	 * status screen again. A change of the vehicle's position alone is not a change: code 5 moves
	 * the marker.
	 */
	static void setStatuses(final ArrayList<VerticalStatus> statusList, Activity ctx) {
		final boolean firstSync = Looper.myLooper() == Looper.getMainLooper();
		ctx.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean changed = !signature(statusList).equals(signature(State.getState().getVerticalStatuses()));
				State.getState().getVerticalStatuses().clear();
				for (VerticalStatus status : statusList) {
					State.getState().addVerticalStatus(status);
				}
				if (firstSync || changed) {
					sendMessage(statusList.isEmpty() ? AppConstants.SHOW_WELCOME_SCREEN
							: AppConstants.SHOW_CURRENT_STATUS, null);
				}
			}
		});
	}

	static String signature(ArrayList<VerticalStatus> statusList) {
		StringBuilder signature = new StringBuilder();
		for (VerticalStatus status : statusList) {
			signature.append(status.getVerticalId()).append(status.getUiComponenetList());
		}
		return signature.toString();
	}

	static void sendMessage(int code, Bundle data) {
		if (UserMain.handler == null)
			return;
		Message message = UserMain.handler.obtainMessage(code);
		if (data != null)
			message.setData(data);
		UserMain.handler.sendMessage(message);
	}
}
