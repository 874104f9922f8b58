/*
 * Holds app-wide data in one lazily created instance reached through getState(), which setState
 * can replace. It stores server and geocoding URLs, web-service credentials, map centre and zoom,
 * screen size, last location, the local UserDB and app settings. It also keeps lists of trips,
 * bookings, vehicles, verticals and form components, plus static flags such as killSyncThread and
 * allData that other threads read and write. The getters return the stored objects themselves, so
 * a caller that changes a returned list changes the shared list.
 */
package com.alvilix.odoconuser;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.location.Location;

import com.alvilix.odoconuser.pojo.AppSettings;
import com.alvilix.odoconuser.pojo.BookingInfo;
import com.alvilix.odoconuser.pojo.Trip;
import com.alvilix.odoconuser.pojo.UIComponenet;
import com.alvilix.odoconuser.pojo.Vehicle;
import com.alvilix.odoconuser.pojo.Vertical;
import com.alvilix.odoconuser.pojo.VerticalStatus;
import com.alvilix.odoconuser.pojo.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.osmdroid.api.IGeoPoint;

public class State {

	private Location lastKnownLocation;
	public ProgressDialog progressDialog = null;

	/**
	 * After this, getState returns nst; passing null makes the next getState build a fresh State.
	 */
	public static void setState(State nst) {
		st = nst;
	}

	/**
	 * ServerConnection's loop reads this on each pass, and setting it to true stops the loop after
	 * its current sleep.
	 */
	public static boolean killSyncThread = false;

	/**
	 * This stays null until assigned; the sync loop calls isEmpty, removeEntry and the address
	 * methods on it.
	 */
	public UserDB db = null;
	private String deviceIMEI;
	SharedPreferences sharedPreferences;

	public static boolean sosPending = false;

	int zoomLevel = 0;
	IGeoPoint mapCenter;
	IGeoPoint onScrollRentMapCenter;
	int displayHeight;
	int displayWidth;
	/**
	 * ServerConnection appends "syncData?deviceData=..." directly to this value, so it must end
	 * with "/".
	 */
	String url = "https://server.example/userws/UserApp/";
	String searchUrl = "http://nominatim.openstreetmap.org/search/";
	String reverseGeocodeUrl = "http://203.0.113.10/Nominatim-2.4.0/website/reverse.php";
	/**
	 * When true, each sync snapshot includes "allData" and requests a vehicle-location refresh;
	 * nothing in the loop resets it.
	 */
	public static boolean allData = false;

	private String version = "1.6"; // default
	private long lastSysTsSend;
	private HashMap<Long, Trip> tripList = new HashMap<Long, Trip>();

	private HashMap<String, String> webserviceAuth = new HashMap<String, String>();

	Vector<Vehicle> nearByVehicle = new Vector<Vehicle>();
	private ArrayList<ViewHolder> viewHolderList = new ArrayList<ViewHolder>();
	/**
	 * This is null until setAppSettings runs, so every pass of the sync loop throws at getSyncFreq
	 * and is caught until settings exist.
	 */
	private AppSettings appSettings = null;

	/**
	 * addVerticalStatus appends to this list, and GUIButton clears it after a "success" response.
	 */
	private ArrayList<VerticalStatus> verticalStatuses = new ArrayList<VerticalStatus>();
	private ArrayList<UIComponenet> VForm = new ArrayList<UIComponenet>();
	/**
	 * Each call writes fixed "user" and "pass" entries into the map before returning it, so
	 * anything a caller stored under those keys is overwritten; ServerConnection builds its
	 * Basic-auth string from these entries.
	 */
	public HashMap<String, String> getWebserviceAuth() {
		
		webserviceAuth.put("user", "YOUR_WS_USER");
		webserviceAuth.put("pass", "YOUR_WS_PASSWORD");

		return webserviceAuth;
	}

	public IGeoPoint getOnScrollRentMapCenter() {
		return onScrollRentMapCenter;
	}

	public void setOnScrollRentMapCenter(IGeoPoint onScrollRentMapCenter) {
		this.onScrollRentMapCenter = onScrollRentMapCenter;
	}

	public ArrayList<BookingInfo> getBookinginfoList() {
		return bookinginfoList;
	}

	public void setBookinginfoList(ArrayList<BookingInfo> bookinginfoList) {
		this.bookinginfoList = bookinginfoList;
	}

	ArrayList<BookingInfo> bookinginfoList = new ArrayList<BookingInfo>();

	public int getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}

	public IGeoPoint getMapCenter() {
		return mapCenter;
	}

	public void setMapCenter(IGeoPoint mapCenter) {
		this.mapCenter = mapCenter;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public static State st = null;

	/**
	 * The instance is created on the first call, and the same one is returned afterwards until
	 * setState replaces it.
	 */
	public static State getState() {
		if (st == null) {
			st = new State();
		}
		return st;
	}

	public String getDeviceIMEI() {
		return deviceIMEI;
	}

	public void setDeviceIMEI(String deviceIMEI) {
		this.deviceIMEI = deviceIMEI;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}

	public String getReverseGeocodeUrl() {
		return reverseGeocodeUrl;
	}

	public void setReverseGeocodeUrl(String reverseGeocodeUrl) {
		this.reverseGeocodeUrl = reverseGeocodeUrl;
	}

	public String getAppVersion() {
		return version;
	}

	public void setAppVersion(String version) {
		this.version = version;
	}

	public long getLastSysTsSend() {
		return lastSysTsSend;
	}

	public void setLastSysTsSend(long lastSysTsSend) {
		this.lastSysTsSend = lastSysTsSend;
	}

	public HashMap<Long, Trip> getTripList() {
		return tripList;
	}

	public Vector<Vehicle> getNearByVehicle() {
		return nearByVehicle;
	}

	public void setNearByVehicle(Vector<Vehicle> nearByVehicle) {
		this.nearByVehicle = nearByVehicle;
	}

	public ArrayList<ViewHolder> getViewHolderList() {
		return viewHolderList;
	}

	public void setViewHolderList(ArrayList<ViewHolder> viewHolderList) {
		this.viewHolderList = viewHolderList;
	}

	private ArrayList<Vertical> verticalList = new ArrayList<Vertical>();

	public ArrayList<Vertical> getVerticalList() {
		return verticalList;
	}

	public void setVerticalList(ArrayList<Vertical> verticalList) {
		this.verticalList = verticalList;
	}

	public ArrayList<VerticalStatus> getVerticalStatuses() {
		return verticalStatuses;
	}

	public void addVerticalStatus(VerticalStatus verticalStatus) {
		this.verticalStatuses.add(verticalStatus);
	}

	public AppSettings getAppSettings() {
		return appSettings;
	}

	public void setAppSettings(AppSettings appSettings) {
		this.appSettings = appSettings;
	}

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public void setLastKnownLocation(Location lastKnownLocation) {
		this.lastKnownLocation = lastKnownLocation;
	}

	public ArrayList<UIComponenet> getVForm() {
		return VForm;
	}

	public void setVForm(ArrayList<UIComponenet> vForm) {
		VForm = vForm;
	}

}
