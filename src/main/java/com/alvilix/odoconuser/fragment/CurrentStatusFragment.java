/*
 * Shows the user's position, nearby vehicles and the current trip statuses on an osmdroid map, and
 * lets the user raise an SOS alert. Status data comes from the shared State object: showStatusFAB
 * turns each vertical status into a floating menu button, and picking one (or arriving last in the
 * list) runs createStatusUI and showVehicleOnMap. For SOS, getShowSOSButton fills the sosDetails
 * field, getSOSData adds the user's emergency contacts to it and builds the JSON, and sendSOS
 * posts it. When no usable server response comes back, sendSOS saves the alert locally and texts
 * it to the stored contacts. The map's overlays, the current-location marker, the nearby-vehicle
 * marker list and sosDetails are shared by these methods, so the order of calls below matters.
 */
package com.alvilix.odoconuser.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.telephony.CellLocation;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.AppConstants;
import com.alvilix.odoconuser.GUIElements.GUIButton;
import com.alvilix.odoconuser.GUIElements.GUIDisplayMobile;
import com.alvilix.odoconuser.GUIElements.GUIDisplayText;
import com.alvilix.odoconuser.GUIElements.GUIHeader;
import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.common.OnStatusChange;
import com.alvilix.odoconuser.pojo.BookingInfo;
import com.alvilix.odoconuser.pojo.ButtonEventData;
import com.alvilix.odoconuser.pojo.NetworkLocationParam;
import com.alvilix.odoconuser.pojo.NonUIComponenet;
import com.alvilix.odoconuser.pojo.Profile;
import com.alvilix.odoconuser.pojo.SOSDetails;
import com.alvilix.odoconuser.pojo.UIComponenet;
import com.alvilix.odoconuser.pojo.Vehicle;
import com.alvilix.odoconuser.pojo.VerticalStatus;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * Also serves as the OnStatusChange listener, so outside status updates reach the map and the
 * status menu through statusChanged.
 */
public class CurrentStatusFragment extends Fragment implements OnStatusChange {
	/**
	 * Inflated layout, kept so later calls can find the status panel and the actions menu after
	 * onCreateView has run.
	 */
	View rootView = null;

	FloatingActionButton fabSOS;
	/**
	 * The one marker for the user's own position; setMapCurLocation replaces it on each call
	 * rather than adding another.
	 */
	Marker curlocMarker = null;
	/**
	 * Markers added by refreshNearByvehicle, tracked so the next refresh can remove exactly these
	 * and leave other overlays in place.
	 */
	ArrayList<Marker> nbMarkers = new ArrayList<Marker>();
	MapView mapView = null;

	/**
	 * Trip, driver, vehicle and contact data for the SOS flow, shared by getShowSOSButton,
	 * getSOSData, sendSOS and getBestLocation; stays null until a rent status with SOS enabled is
	 * seen.
	 */
	SOSDetails sosDetails = null;
	/**
	 * Builds the map, the two buttons, the status menu and, when a rent trip allows it, the SOS
	 * button. Every member used later depends on rootView and mapView being set here first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_currentstatuses,
				container, false);
		mapView = (MapView) rootView.findViewById(R.id.mapviewCurrent);
		mapView.setTilesScaledToDpi(true);
		mapView.setMultiTouchControls(true);
		mapView.setClickable(false);
		mapView.invalidate();
		Log.d("debug", "CurrentStatusFragment ......................... oncreate view");
	
		String[] aBaseUrl = new String[] { 
				"http://tiles.example/osm_tiles/"};
		// The tile source is named "GT" and serves 256-pixel PNG tiles for zoom levels 3 to 18
		// from the single base URL above.
		ITileSource tileSource = new XYTileSource("GT", 3, 18, 256, ".png", aBaseUrl);

        mapView.setTileSource(tileSource);
		mapView.setEnabled(true);

			ImageButton btncurLoc=(ImageButton) rootView.findViewById(R.id.btncurLoc);
		btncurLoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMapCurLocation();
			
			}
		});
		Button btnServices=(Button) rootView.findViewById(R.id.btnServices);		
		
		// The service-provider build relabels the same button and, on click, opens the rent screen
		// instead of the welcome screen.
		if(Common.isSerivceProviderApp()){
			btnServices.setText("Book-A-Cab");
		}
		
		btnServices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.isSerivceProviderApp())
					Common.showFragmentAdd(CurrentStatusFragment.this.getActivity(),
							new RentFragment(), true, FragmentTag.RENT.getTag());
				else
					Common.showFragmentAdd(CurrentStatusFragment.this.getActivity(),
							new WelcomeFragment(), true, FragmentTag.WELCOME.getTag());
				// Runs after the new fragment is added, so the original floating button is shown
				// or hidden again to match the current statuses.
				isCurretStatusAvailable();
			
			}
		});
	
		// getActivity is only cast when the fragment is attached; the host activity must be
		// UserMain for the cast to work.
		if (isAdded())
			((UserMain) getActivity()).hideCurrentStatusButton();
		
		// Passing false builds the full menu and auto-selects the last status.
		showStatusFAB(false);
		// getShowSOSButton also stores sosDetails as a side effect, and the click handler below
		// reads that field, so this check must come before any SOS click.
		if(getShowSOSButton()!=null){
		
		fabSOS = (FloatingActionButton) rootView.findViewById(R.id.fabSOS);
		fabSOS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("debug", "SOS button clicked at "
						+ new Date().toString());
				String trip=CurrentStatusFragment.this.sosDetails.getTripId();
				String spMobile=CurrentStatusFragment.this.sosDetails.getSpMobile();
				// Location and payload are built in this order because getSOSData also copies the
				// user's emergency numbers into sosDetails, which the SMS fallback in sendSOS
				// reads later.
				Location location=getSOSLocaton();
				String sos=getSOSData(trip, spMobile,location);
				sendSOS(sos,location);
				
			}
		});
		fabSOS.setVisibility(View.VISIBLE);
		// The SOS label is drawn as a 50-pixel white bold bitmap, since the button takes an image
		// rather than text.
		fabSOS.setImageBitmap(textAsBitmap("SOS", 50, Color.WHITE));
		}
		
		return rootView;
	}
	/**
	 * Re-centres on the user each time the fragment comes back to the foreground.
	 */
	@Override
	public void onResume() {
		setMapCurLocation();
		super.onResume();
	}
	/**
	 * Any zoom of 10 or less is raised to street level first, so at zoom 5 the map jumps to 16 and
	 * at 12 it stays. Without a current location nothing else changes.
	 */
	@SuppressWarnings("deprecation")
	public void setMapCurLocation() {
		if (mapView.getZoomLevel() <= 10)
			mapView.getController().setZoom(16);
		final Location curLoc=ServerCommunication.getCurrentLocation(CurrentStatusFragment.this.getActivity());
		if (curLoc != null) {
			
			// Centering is posted 200 ms later on a Handler of the calling thread, while the
			// marker below is replaced at once.
			new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	            	GeoPoint startPoint = new GeoPoint(curLoc.getLatitude(),curLoc.getLongitude());
	            	CurrentStatusFragment.this.mapView.getController().animateTo(startPoint);
	            	CurrentStatusFragment.this.mapView.getController().setCenter(startPoint);

	            }
	     }, 200);
			
			// Only the previous user marker is removed; vehicle markers and other overlays stay.
			if (curlocMarker != null)
					mapView.getOverlays().remove(curlocMarker);
			curlocMarker = new Marker(mapView);
			curlocMarker.setPosition(new GeoPoint(curLoc.getLatitude(), curLoc
					.getLongitude()));
			curlocMarker.setIcon(getResources().getDrawable(
					R.drawable.user_curlocation));
			mapView.getOverlays().add(curlocMarker);
			mapView.invalidate();

		}
	}
	
	/**
	 * Callback from OnStatusChange; true means only vehicle positions moved, so the menu is not
	 * rebuilt.
	 */
	@Override
	public void statusChanged(boolean onlyLocation) {

		showStatusFAB(onlyLocation);
	}

	/**
	 * Scans the shared booking list by ride type and logs the entries it picks, then redraws the
	 * nearby vehicles. The chosen bookings are not used beyond the log output.
	 */
	public void tripStatusChanged() {
		Log.d("ua..........", "in ............ tripStatusChanged called .......");
		long rideNowTime = 0;
		long rideLaterTime = 0;
		BookingInfo bookingInfoNow = null;
		BookingInfo bookingInfoLater = null;
		ArrayList<BookingInfo> infoList = State.getState().getBookinginfoList();
		if (infoList.size() > 0) {
			for (int i = 0; i < infoList.size(); i++) {
				if (infoList.get(i).getRideType() == AppConstants.APP_RIDE_TYPE_RIDENOW) {
					if (rideNowTime == 0
							|| rideNowTime > infoList.get(i).getPickupTime())
						bookingInfoNow = infoList.get(i);
					Log.d("ua..........", "in ............ .........."
							+ "NOW " + bookingInfoNow.toString());
				} else {
					if (rideLaterTime == 0
							|| rideLaterTime > infoList.get(i).getPickupTime())
						bookingInfoLater = infoList.get(i);
					Log.d("ua..........", "in ............ .........."
							+ "Later " + bookingInfoLater.toString());
				}
			}

		}
		Log.d("ua..........", "list .................."
				+ Arrays.toString(infoList.toArray()));
		if (infoList.size() > 0) {
		
			BookingInfo info = infoList.get(0);
		
		}

		// Runs even when the booking list is empty, so the vehicle markers are refreshed on every
		// trip status change.
		refreshNearByvehicle();

	}

	/**
	 * Adds one marker per nearby vehicle, always with the highlighted icon. The markers of the
	 * previous refresh are removed; other overlays are kept.
	 */
	public void refreshNearByvehicle() {
		Vector<Vehicle> nbVHList = State.getState().getNearByVehicle();
		Log.d("debug", "refresh  nb vehicles " + nbVHList);
			new HashMap<Long, String>();
			// removeAll with the tracked list drops only the markers of the previous refresh, and
			// clearing the list keeps it in step with the map.
			mapView.getOverlays().removeAll(nbMarkers);
			nbMarkers.clear();
			for (int i = 0; i < nbVHList.size(); i++) {
				Vehicle vh = nbVHList.get(i);
				
				Marker vhMarker = new Marker(mapView);
				vhMarker.setPosition(new GeoPoint(vh.getLat(), vh.getLng()));
				vhMarker.setIcon(Common.getCarIcon(getActivity(), vh.getBearing(), true));
				mapView.getOverlayManager().add(vhMarker);
				nbMarkers.add(vhMarker);
			
			}
			mapView.invalidate();
	}

	/**
	 * Rebuilds the status detail panel from one status's UI components. Headers and buttons are
	 * handed the panel itself, while display and telephone items share inflated two-column rows.
	 * After the components are added, the panel shows only the given status.
	 */
	public void createStatusUI(VerticalStatus status) {
		LinearLayout statusDetailLayout = (LinearLayout) rootView
				.findViewById(R.id.statusDetailLayout);
		Animation slideDown = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_down);
		Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_up);
		statusDetailLayout.startAnimation(slide_up);

		// Views from the previously shown status are dropped before the new components are added.
		statusDetailLayout.removeAllViews();
		statusDetailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
	
		statusDetailLayout.setVisibility(View.VISIBLE);
		// Counts display/telephone items in the row being filled: 1 means the left cell was just
		// used, and reaching 2 completes the row.
		int dispalyCount = 0;
		LinearLayout v = null;
		ArrayList<VerticalStatus> statList=State.getState().getVerticalStatuses();
		Log.d("ua", "printing ............................. "+ Arrays.toString(statList.toArray()));
		ArrayList<UIComponenet> uicompo = status.getUiComponenetList();
		if (uicompo == null)
			Log.d("ua", "status UI component is null..................");

		else
			for (int j = 0; j < uicompo.size(); j++) {
				UIComponenet component = uicompo.get(j);
				// Component types are compared exactly, so a type in other letter case or an
				// unknown type adds nothing. A null type throws here.
				if (component.getType().equals("header")) {
					new GUIHeader(getActivity(), statusDetailLayout,
							component.getLabelText(),
							component.getDisplayText(), 5,
							component.getTextColor(),
							component.getBackgroundColor(), 150, "");
				}
				if (component.getType().equals("button"))
					new GUIButton(getActivity(), statusDetailLayout,
							component.getLabelText(),
							component.getDisplayText(), 5,
							component.getTextColor(),
							component.getBackgroundColor(), 150, "",
							component.getEventData());

				if (component.getType().equals("display")
						|| component.getType().equals("telephone")) {

					// display/telephone items are laid out two per row
					dispalyCount++;
					// A new row starts only when none is open, and a one-pixel light-gray divider
					// is added under it at the same time.
					if (v == null) {
						v = (LinearLayout) getActivity().getLayoutInflater()
								.inflate(R.layout.display_text, null);
						TextView tvColor = new TextView(getActivity());
						tvColor.setBackgroundColor(
								getResources().getColor(R.color.ltgray));
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 1);

						statusDetailLayout.addView(v);
						statusDetailLayout.addView(tvColor, lp);

					
					}
					String gravity = "";
					// Example with three display items: the first opens row A and fills its left
					// cell; the second fills A's right cell and closes it; the third opens row B
					// on the left, and B keeps an empty right cell.
					if (dispalyCount == 1) {
						gravity = "left";
						if (component.getType().equals("display"))
							new GUIDisplayText(getActivity(), v,
									component.getLabelText(),
									component.getDisplayText(), gravity);
						else if (component.getType().equals("telephone")) {
								// For a telephone on the left, the plain left input is hidden and
								// the mobile container is shown and aligned left in its place.
								v.findViewById(R.id.inputLeft).setVisibility(
										View.GONE);
								LinearLayout mob = (LinearLayout) v
										.findViewById(R.id.linMobile);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.gravity = Gravity.LEFT;
								mob.setLayoutParams(lp);
								mob.setVisibility(View.VISIBLE);
								new GUIDisplayMobile(getActivity(), mob,
										component.getLabelText(),
										component.getDisplayText(), gravity);

						}
					}
					if (dispalyCount == 2) {
						dispalyCount = 0;
						gravity = "right";
						// The separator between the two columns is only made visible once a
						// right-hand item exists.
						v.findViewById(R.id.tvColord).setVisibility(
								View.VISIBLE);

						if (component.getType().equals("display"))
							new GUIDisplayText(getActivity(), v,
									component.getLabelText(),
									component.getDisplayText(), gravity);
						if (component.getType().equals("telephone")) {
							LinearLayout mob = (LinearLayout) v
									.findViewById(R.id.linMobile);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.gravity = Gravity.RIGHT;
							mob.setLayoutParams(lp);
							v.findViewById(R.id.inputRight).setVisibility(
									View.GONE);
							mob.setVisibility(View.VISIBLE);
							new GUIDisplayMobile(getActivity(), mob,
									component.getLabelText(),
									component.getDisplayText(), gravity);

						}

						// Clearing the row makes the next display or telephone item start a fresh
						// row.
						v = null;
					}
				}
			}

	}

	/**
	 * Puts one vehicle marker on the map and centres on it. If either coordinate is exactly 0 the
	 * method returns and the map is left as it was.
	 */
	public void showVehicleOnMap(NonUIComponenet nonui) {
		
		
		if (nonui == null){
			Log.d("ua", "status NONUI component is null..................");
			return;
		}else
			Log.d("ua", "status nonui ....................... "+nonui.toString());
		if(nonui.getVhLat()==0||nonui.getVhLng()==0)
			return;
		
		// All overlays are cleared, including the user's marker and the nearby-vehicle markers, so
		// the tracked vehicle is the only marker left on the map.
		mapView.getOverlays().clear();
		Marker vhMarker = new Marker(mapView);
		
		
		vhMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker, MapView mapView) {
				return false;
			}
		});
		
		vhMarker.setPosition(new GeoPoint(nonui.getVhLat(), nonui.getVhLng()));
		
		// A vehicle from a service provider in the user's preferred list gets the highlighted car
		// icon; any other gets the plain one, both rotated by its bearing.
		HashMap<Long, String> prefSP = State.getState().db.getPreferdServiceProvider();
		if (prefSP.containsKey(nonui.getSpId()))
		{
			vhMarker.setIcon(Common.getCarIcon(getActivity(), nonui.getBearing(), true));
		}
		else {
			vhMarker.setIcon(Common.getCarIcon(getActivity(), nonui.getBearing(), false));
		}

		mapView.getOverlayManager().add(vhMarker);
		mapView.getController().setCenter(new GeoPoint(nonui.getVhLat(), nonui.getVhLng()));
		mapView.invalidate();
		
	
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the tile cache may throw once the map is torn down; any exception is ignored so
		// the rest of the teardown still runs.
		try{
			mapView.getTileProvider().clearTileCache();}
		catch(Exception e){
			
		}
		Log.d("ua", "onDestroyView() called .......... remove status  ");
		// Leaving this screen restores the visibility of the activity's original floating button
		// to match the remaining statuses.
		isCurretStatusAvailable();
		
	}

	/**
	 * Fills the floating actions menu with one button per vertical status. A full update also
	 * auto-selects the last status. A location-only update adds no buttons and only moves the last
	 * status's vehicle.
	 */
	public void showStatusFAB(boolean onlyLocationUpdated) {
		final FloatingActionsMenu menuMultipleActions = (FloatingActionsMenu) rootView
				.findViewById(R.id.multiple_actions);
		ArrayList<VerticalStatus> statusList = State.getState().getVerticalStatuses();
		
		Log.d("ua", "status list ......................... "+Arrays.toString(statusList.toArray()));
		VerticalStatus vs = new VerticalStatus();
		UIComponenet uic = new UIComponenet();
		uic.setDisplayText("Cancel");
		uic.setBackgroundColor("#FF0000");
		uic.setType("button");
		ButtonEventData bdata = new ButtonEventData();
		bdata.setPassword("PASSWORD_PLACEHOLDER");
		bdata.setUserName("demo_user");
		bdata.setShowDialog(true);
		JSONObject main = new JSONObject();
		try {
			JSONObject obj = new JSONObject();
			obj.put("tripId", "123455");
			obj.put("bookingReqId", "123459");
			main.put("deviceData", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("ua", main.toString());
		bdata.setEventJSON(main.toString());
		bdata.setUrl("http://api.example/userws/UserApp/cancelTrip/deviceData");
		uic.setEventData(bdata);
		ArrayList<UIComponenet> cList = new ArrayList<UIComponenet>();
		cList.add(uic);
		vs.setUiComponenetList(cList);
	
		// The buttons of an earlier call are removed first, so the menu keeps one per status.
		if (!onlyLocationUpdated)
			for (int i = menuMultipleActions.getChildCount() - 1; i >= 0; i--)
				if (menuMultipleActions.getChildAt(i) instanceof com.getbase.floatingactionbutton.FloatingActionButton
						&& !(menuMultipleActions.getChildAt(i) instanceof AddFloatingActionButton))
					menuMultipleActions.removeButton((com.getbase.floatingactionbutton.FloatingActionButton) menuMultipleActions.getChildAt(i));
		// Status order matters: the last entry in the list is the one shown automatically.
		for (int i = 0; i < statusList.size(); i++) {
			final VerticalStatus status = statusList.get(i);
			ArrayList<UIComponenet> statusDetail = status.getUiComponenetList();
			// A button is created for every status, but it only reaches the menu on a full update;
			// in location-only mode it is discarded.
			com.getbase.floatingactionbutton.FloatingActionButton fab = new com.getbase.floatingactionbutton.FloatingActionButton(
					getActivity());
			fab.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setMapCurLocation();
					createStatusUI(status);
					showVehicleOnMap(status.getNonUiComponenet());
					menuMultipleActions.collapse();

				}

			});
			fab.setTitle("");
			if (!onlyLocationUpdated)
				menuMultipleActions.addButton(fab);
		
			fab.setTitle(status.getVerticalName());
			// Only the last status is selected automatically; the other statuses are shown only
			// when their own buttons are clicked.
			if(i==statusList.size()-1){
				if(onlyLocationUpdated)
					showVehicleOnMap(status.getNonUiComponenet());
				else{
				setMapCurLocation();
				createStatusUI(status);
				NonUIComponenet nui=status.getNonUiComponenet();
				// A status asking for feedback queues a pending rating. The trip id must be
				// numeric, or Long.parseLong throws NumberFormatException.
				if (nui != null && nui.isAskFeedback()) {
					State.getState().db.insertRatingPending(
							Long.parseLong(nui.getTripId()),
							nui.getSpId(), nui.getSpName());
				}
				showVehicleOnMap(status.getNonUiComponenet());
				menuMultipleActions.collapse();
				}
			}
		}

		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Shows the activity's original floating button unless a rent status carries a header labelled
	 * Expired, Closed or Cancelled (any letter case), in which case it is hidden. With no statuses
	 * at all the button is left untouched. It needs an attached activity.
	 */
	public void isCurretStatusAvailable(){
		ArrayList<VerticalStatus> statuses = State.getState().getVerticalStatuses();
		if(statuses.size()>0){
		boolean isCurrentStatusAvailable=true;
		Iterator<VerticalStatus> itr=statuses.iterator();
		while(itr.hasNext()){
			VerticalStatus vs=itr.next();
			// Only rent verticals are checked; other verticals never hide the button.
			if(vs.getVerticalId()==AppConstants.VERTICAL_RENT){
				ArrayList<UIComponenet> list=vs.getUiComponenetList();
				Iterator<UIComponenet> uiItr=list.iterator();
				while(uiItr.hasNext()){
				UIComponenet compo=uiItr.next();
				
					if(compo.getType().equalsIgnoreCase("header")){
						if(compo.getLabelText().equalsIgnoreCase("Expired")||compo.getLabelText().equalsIgnoreCase("Closed")||compo.getLabelText().equalsIgnoreCase("Cancelled")){
									Log.d("ua", "onDestroyView() called .......... remove status  "+vs.toString());
									getActivity().findViewById(R.id.fabOrig).setVisibility(View.GONE);
									isCurrentStatusAvailable=false;
									
									
								}
					}

				
				}
				
		
			}
		
		
		}
		// Once any ended header is found the flag stays false, so one ended rent trip keeps the
		// button hidden even when other statuses exist.
		if(isCurrentStatusAvailable)
			getActivity().findViewById(R.id.fabOrig).setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * Renders text as a tight bitmap for image-only views such as the SOS button.
	 */
	public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
	    Paint paint = new Paint();
	    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	    paint.setTextSize(textSize);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    // Using minus the ascent as the baseline puts the top of the tallest glyph at y = 0. For
	    // example, an ascent of -40 and a descent of 10 give a baseline of 40 and a height of 50.
	    float baseline = -paint.ascent(); // ascent() is negative
	    // Width and height are truncated to whole pixels. An empty string gives width 0, which
	    // Bitmap.createBitmap rejects with IllegalArgumentException.
	    int width = (int) (paint.measureText(text) + 0.0f); 
	    int height = (int) (baseline + paint.descent() + 0.0f);
	    Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(image);
	    canvas.drawText(text, 0, baseline, paint);
	    return image;
	}
	/**
	 * Copies trip, driver, vehicle and last vehicle position from a rent status with SOS enabled
	 * into sosDetails. When several qualify, the last one wins. A rent status must carry a non-UI
	 * component, or nonUI.isShowSOS() throws.
	 */
	public SOSDetails getShowSOSButton(){
		ArrayList<VerticalStatus> statuses = State.getState().getVerticalStatuses();
		if(statuses.size()>0){
			Iterator<VerticalStatus> itr=statuses.iterator();
			while(itr.hasNext()){
				VerticalStatus vs=itr.next();
				if(vs.getVerticalId()==AppConstants.VERTICAL_RENT){
					NonUIComponenet nonUI=vs.getNonUiComponenet();
					if(nonUI.isShowSOS()){
						sosDetails=new SOSDetails();
						sosDetails.setTripId(nonUI.getTripId());
						sosDetails.setSpMobile(nonUI.getSpMobiile());
						sosDetails.setSpName(nonUI.getSpName());
						sosDetails.setDriverName(nonUI.getDriverName());
						sosDetails.setDriverMobNo(nonUI.getDriverMobile());
						sosDetails.setVehicleNo(nonUI.getVehicle());
						sosDetails.setBrNo(nonUI.getBrNo());
						sosDetails.setVehLat(nonUI.getVhLat());
						sosDetails.setVehLng(nonUI.getVhLng());
						sosDetails.setLocTime(nonUI.getLocTime());
						
						
					}
				}
			}
		}
		// Returns the field rather than a local, so a value found on an earlier call is still
		// returned when no status qualifies now.
		return sosDetails;
	}
	
	/**
	 * Posts the SOS JSON in the background and, on a null or "exception" result, falls back to a
	 * local copy plus SMS messages. sosDetails must already hold the contacts set by getSOSData.
	 */
	public void sendSOS(final String sos,final Location location){
		Log.d("ua","sos ........... "+sos);
		
		// The callbacks other than doInBackground run on the main thread, which is where the
		// dialog, toasts and SMS sending happen.
		AsyncTask<String, Void, String> sendSOSToServer = new AsyncTask<String, Void, String>() {
			ProgressDialog progressDialog = null;
			@Override
			protected void onPreExecute() {
				try {
					progressDialog = new ProgressDialog(CurrentStatusFragment.this.getActivity());
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					// The dialog cannot be dismissed by the user, so it stays up until
					// onPostExecute cancels it.
					progressDialog.setCancelable(false);
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage("Please wait....");
					progressDialog.show();
				} catch (Exception e) {
				}
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(String... params) {
				String sos = params[0];
				String response = null;
				try {
					String urlKey = "sendSOSAlert";
					response = Common.prepareHTTPRequest(sos, urlKey,
							"requestData");

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure of the request becomes the marker "exception", which
					// onPostExecute treats like no response.
					response = "exception";
				}
				return response;
			}

			@Override
			protected void onPostExecute(String response) {
				if (progressDialog != null)
					try {
						progressDialog.cancel();
					} catch (Exception e) {
					}
				// A null response shows an error toast; both null and "exception" continue into
				// the fallback.
				if (response == null || response.equals("exception")) {
					// server not reachable: keep the alert for later and send it by SMS
		
					if (response == null)
						Toast.makeText(CurrentStatusFragment.this.getActivity(),
								"Something went wrong please try again later",
								Toast.LENGTH_LONG).show();
					// The alert is stored as temp data of type "sos", with the two numeric
					// arguments left at 0.
					State.getState().db.insertTempData(0, 0, sos, "sos");
					// The toast only explains the SMS route; the SMS messages below are built and
					// sent whether or not the device is online.
					if (!Common.isInternetOn(CurrentStatusFragment.this.getActivity()))
								Toast.makeText(CurrentStatusFragment.this.getActivity(),
										"No internet connecton sending alert by SMS",
										Toast.LENGTH_LONG).show();
						
					Profile profile=State.getState().db.getUserProfile();
					float lat=0;
					float lng=0;
					long locTime=0;
					// Without a location, lat, lng and locTime stay 0, which leads to the message
					// without a map link.
					if(location!=null){
					 lat=(float) location.getLatitude();
					 lng=(float) location.getLongitude();
					 locTime=location.getTime();
					}
					String empName=profile.getName();
					// Names and the vehicle number are shortened to keep the SMS compact: the
					// user's name to 20 characters, driver name, vehicle number and provider name
					// to 15 each.
					if(empName.length()>20)
						empName=empName.substring(0,20);
					String empMobNo=profile.getMobile();
					String driverName=sosDetails.getDriverName();
					if(driverName.length()>15)
						driverName=driverName.substring(0,15);
					String driverMobNo=sosDetails.getDriverMobNo();
					String vehicleNo=sosDetails.getVehicleNo();
					if(vehicleNo.length()>15)
						vehicleNo=vehicleNo.substring(0,15);
					String brn=sosDetails.getBrNo();
					
					String spName=sosDetails.getSpName();
					if(spName.length()>15)
						spName=spName.substring(0,15);
					String spMobile=sosDetails.getSpMobile();
					String msg=null;
					
					
					// Coordinates are given four decimals, rounded away from zero: 12.34561
					// becomes 12.3457 and -1.23451 becomes -1.2346.
					DecimalFormat df = new DecimalFormat("0.0000");
					df.setRoundingMode(RoundingMode.UP);
					
					if(Common.isLatLngZero(lat, lng)){
						msg = "SOS by "+empName+"-"+empMobNo+",BRN:"+brn+","+spName+"-"+spMobile+","+vehicleNo+",Driver:"+driverName+"-"+driverMobNo;
						Log.d("ua", "location details not available not sending location link ............. ");
								
					}
					else{
						String sosLat=df.format(lat);
						String sosLng=df.format(lng);
						
						long timediff=System.currentTimeMillis()-locTime;
						// The limit is 1*60*5*1000 = 300000 ms, five minutes. A fix taken 4
						// minutes ago is sent as "from loc"; one taken 6 minutes ago is sent as
						// "last known location" with its time.
						if(timediff<=1*60*5*1000){
							Log.d("ua", "location details available constructed SMS .................");
							
							
							 msg = "SOS by "+empName+"-"+empMobNo+","+"from loc:"+"http://www.openstreetmap.org/?mlat="+sosLat+"&mlon="+sosLng+" ,BRN:"+brn+","+spName+"-"+spMobile+","+vehicleNo+",Driver:"+driverName+"-"+driverMobNo;
						
						}else{
							Log.d("ua", "location details available but older than 5 minutes .................");
							SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.SDF_NO_YEAR);
					
							String lastknown=sdf.format(new Date(locTime));
							 msg = "SOS by "+empName+"-"+empMobNo+",last known location:"+"http://www.openstreetmap.org/?mlat="+sosLat+"&mlon="+sosLng+" at "+lastknown+" ,BRN:"+brn+","+spName+"-"+spMobile+","+vehicleNo+",Driver:"+driverName+"-"+driverMobNo;
							
						}
					}
					
					
					
					// The same message goes to up to three numbers: the personal emergency
					// contact, the service provider and the corporate emergency contact. Each one
					// is skipped when it is empty.
					if(!sosDetails.getEmrgencyMobile().isEmpty()){
						Log.d("ua", "send SOS to emergency mobile .................."+sosDetails.getEmrgencyMobile());
						sendSMS(msg,sosDetails.getEmrgencyMobile());
					}else
						Log.d("ua", "SOS emergency mobile is empty.................................");
					
					
					if(!sosDetails.getSpMobile().isEmpty()){
						Log.d("ua", "send SOS to SpMobile .................."+sosDetails.getSpMobile());
						// A one-second pause comes before the provider SMS and again before the
						// corporate one, whether or not the earlier message was sent.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendSMS(msg,sosDetails.getSpMobile());
					}else
						Log.d("ua", "SOS SP emergency mobile is empty.................................");
					
					
					if(!sosDetails.getCorpEmergencyMobile().isEmpty()){
						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						sendSMS(msg,sosDetails.getCorpEmergencyMobile());
					}else
						Log.d("ua", "SOS CORP emergency mobile is empty.................................");
					
				} else {

					Log.d("ua", "sos response from server "+response);
					try {
						// A success response must hold a "sosAlert" object; only a "success"
						// status shows a confirmation. Other statuses and parse errors are only
						// logged.
						JSONObject main = new JSONObject(response);
						JSONObject sosAlert = (JSONObject) main.get("sosAlert");
						if (sosAlert.has("status")) {
							String status = (String) sosAlert.get("status");
							if (status.equals("success")) {
								Toast.makeText(CurrentStatusFragment.this.getActivity(),
										"SOS alert sent", Toast.LENGTH_LONG)
										.show();
							
								
							} 
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				super.onPostExecute(response);

			}
		};
	
			sendSOSToServer.execute(sos);
		

		
	}
	
	/**
	 * Builds {"sosMain":{"genDevDetails":…,"sosData":{…}}}. sosData holds the contacts, trip id,
	 * current time in milliseconds, GPS data and cell network parameters. Returns null if a
	 * JSONException occurs.
	 */
	public String getSOSData(String tripId,String spSOS,Location location){
		String sos=null;
		try {
			
			JSONObject main=new JSONObject();
			JSONObject sosMain=new JSONObject();
			sosMain.put("genDevDetails", ServerCommunication.SyncData());
			JSONObject sosData=new JSONObject();
			Profile profile=State.getState().db.getUserProfile();
			// Storing the profile's emergency numbers in sosDetails here is what lets the SMS
			// fallback in sendSOS reach them later.
			this.sosDetails.setEmrgencyMobile(profile.getEmergencyMobile());
			this.sosDetails.setCorpEmergencyMobile(profile.getCorpEmergencyMobile());
			sosData.put("emergencyContact", profile.getEmergencyMobile());
			sosData.put("spEmergencyContact", spSOS);
			sosData.put("corpEmrgencyContact", profile.getCorpEmergencyMobile());
			sosData.put("tripId", tripId);
			sosData.put("time", System.currentTimeMillis());
			JSONObject gpsJSON=ServerCommunication.createLocationObject(location);
			sosData.put("gpsData",gpsJSON);
			JSONObject newtworkLocParam=getNewtworkParamJSON();
			if(newtworkLocParam!=null)
				sosData.put("newtworkLocParam", newtworkLocParam);
			sosMain.put("sosData", sosData);
			
			Log.d("ua", "mobile authentication "+sosMain.toString());
			main.put("sosMain", sosMain);
			sos=main.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sos;
		
	}
	/**
	 * Sends one SMS to one number, split into as many parts as the text needs.
	 */
	public void sendSMS(String msg,String phoneNo) {
		try {

			Log.d("ua", "in sendSMS mobile "+phoneNo+" message "+msg);
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(msg);
            // No sent or delivery intents are passed, so the toast below only means the message
            // was handed to SmsManager, not that it arrived.
            smsManager.sendMultipartTextMessage(phoneNo, null, parts, null, null);

            Toast.makeText(getActivity(), "Message Sent",
                Toast.LENGTH_LONG).show();
        	Log.d("ua", "in sendSMS sent ");
        } catch (Exception ex) {
            ex.printStackTrace();
        	Log.d("ua", "in sendSMS exception ");
        }
	}
/**
 * Chooses a position for the SOS alert from the user's last known location and the vehicle
 * position in sosDetails, so sosDetails must already be set. Returns null only when neither is
 * available.
 */
public Location getBestLocation(){
	
	Location lastKnownLocation=State.getState().getLastKnownLocation();
	Location bestLoc=null;
	if(lastKnownLocation!=null){
		Log.d("ua","user last known location not null ............ "+ lastKnownLocation.toString());

		// A fresh Location is filled in field by field, so the one held in State is never
		// modified.
		bestLoc=new Location("");
		// Vehicle coordinates count as available only when both are non-zero. A zero value falls
		// back to the user's last known location.
		if(sosDetails.getVehLat()!=0&&sosDetails.getVehLng()!=0){
			Log.d("ua","vehicle location is available lat "+ sosDetails.getVehLat()+" lng  "+sosDetails.getVehLng());
			// prefer whichever of vehicle and user location is newer
			if(sosDetails.getLocTime()>lastKnownLocation.getTime()){
			bestLoc.setLatitude(sosDetails.getVehLat());
			bestLoc.setLongitude(sosDetails.getVehLng());
			bestLoc.setTime(sosDetails.getLocTime());
			// The provider name "Driverapp" marks a position that came from the vehicle rather
			// than the phone.
			bestLoc.setProvider("Driverapp");
			Log.d("ua","vehicle location is updated..................");
			}else{
				bestLoc.setLatitude(lastKnownLocation.getLatitude());
				bestLoc.setLongitude(lastKnownLocation.getLongitude());
				bestLoc.setTime(lastKnownLocation.getTime());
				bestLoc.setProvider(lastKnownLocation.getProvider());
				Log.d("ua","last konown is updated .................");

			
			}
		}else{
			bestLoc.setLatitude(lastKnownLocation.getLatitude());
			bestLoc.setLongitude(lastKnownLocation.getLongitude());
			bestLoc.setTime(lastKnownLocation.getTime());
			bestLoc.setProvider(lastKnownLocation.getProvider());
			Log.d("ua","vehicle location not availble sending ............ last known loc.........");
		}
	}else{
		
		if(sosDetails.getVehLat()!=0&&sosDetails.getVehLng()!=0){
			Log.d("ua"," last known location is null vehicle location is available lat "+ sosDetails.getVehLat()+" lng  "+sosDetails.getVehLng());
				bestLoc=new Location("");
			bestLoc.setLatitude(sosDetails.getVehLat());
			bestLoc.setLongitude(sosDetails.getVehLng());
			bestLoc.setTime(sosDetails.getLocTime());
			bestLoc.setProvider("Driverapp");
		}else{
			Log.d("ua"," last known location is null driver location is also null.......................");

			bestLoc=null;
		}
			
	
	}
	
	return bestLoc;
	
}
/**
 * A current fix from ServerCommunication wins; only when it is null does the code fall back to
 * getBestLocation, which may also return null.
 */
public Location getSOSLocaton(){
	Location current=ServerCommunication.getCurrentLocation(CurrentStatusFragment.this.getActivity());
	if(current==null)
		current= getBestLocation();
	return current;
	
}
/**
 * Reads the serving cell's cid and lac and splits the network operator string into mcc and mnc.
 * Unavailable values stay 0 or empty, so a filled object is always returned.
 */
public NetworkLocationParam getNetworkLocationParam(){
	TelephonyManager telephonyManager = (TelephonyManager) getActivity()
            .getSystemService(Context.TELEPHONY_SERVICE);
	// Only a GSM cell location has cid and lac. When there is none (or a CDMA one), cid and lac
	// stay 0.
	CellLocation cell = telephonyManager.getCellLocation();
	GsmCellLocation cellLocation = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;

	int cid=0;
	int lac=0;
	String mcc="";
	String mnc = "";
	if(cellLocation!=null){
	 cid = cellLocation.getCid();

	 lac = cellLocation.getLac();}
	String networkOperator = telephonyManager.getNetworkOperator();
	Log.d("ua", "network operator------------------- details "+networkOperator);
	// For "40445" this gives mcc "404" and mnc "45". A string shorter than three characters throws
	// in substring; the exception is caught and both values stay empty.
	if(networkOperator!=null&&!networkOperator.isEmpty()){
		// operator string is MCC (3 digits) followed by MNC
		try{
			 mcc = networkOperator.substring(0, 3);
			 mnc = networkOperator.substring(3);}
		catch(Exception e){
			Log.d("ua", "exception getting network param "+e.getMessage()+" network Operator length"+networkOperator.length());
		}
	}else{
		Log.d("ua", "NETWORK OPERATOR EMPTY OR NULL................");
	}

	Log.d("ua", "network parmas value........... mcc "+mcc+ " mnc "+mnc+" lac "+ lac+" cid "+cid);
	NetworkLocationParam np=new NetworkLocationParam();
	np.setCid(cid);
	np.setLac(lac);
	np.setMcc(mcc);
	np.setMnc(mnc);
	return np;
}
/**
 * Wraps the network parameters as JSON under the keys mcc, mnc, lac and cid. On a JSONException
 * the partly filled object is still returned.
 */
public JSONObject getNewtworkParamJSON(){
	NetworkLocationParam np=getNetworkLocationParam();
	JSONObject npJSON=new JSONObject();
	try {
		npJSON.put("mcc", np.getMcc());
		npJSON.put("mnc", np.getMnc());
		npJSON.put("lac", np.getLac());
		npJSON.put("cid", np.getCid());
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	return npJSON;
	
}
}
