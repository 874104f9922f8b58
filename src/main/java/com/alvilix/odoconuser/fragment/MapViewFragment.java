/*
 * Shows a map for choosing the coordinates of a saved address, centred on the device's current
 * position when one is available. One button drives the whole flow through its own label. "Add To
 * Favorites" reverse-geocodes the map centre in a background task and reveals the name and address
 * fields. "Save" inserts a new address row, and "Update Geo Locatoin", set when an Address arrives
 * in the arguments, rewrites that row's coordinates. The center field carries the map centre from
 * the geocode step to the Save step. After a save or update, the profile fragment's list is
 * refreshed from the database and this fragment is removed.
 */
package com.alvilix.odoconuser.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.Address;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.compass.CompassOverlay;

@SuppressLint("InflateParams")
public class MapViewFragment extends Fragment
{
	View				rootView			= null;
	Marker				curlocMarker		= null;
	MapView				mapView				= null;
	/**
	 * Set only when the arguments carry an "address"; the update step needs its row id, so that
	 * branch is reachable only in this case.
	 */
	Address				address				= null;
	/**
	 * Captured at the geocode step and reused by Save, so Save stores where the map was when
	 * geocoded, not where it has been moved since.
	 */
	IGeoPoint			center;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// createMap looks up the map inside rootView, so inflation must come first; the click
		// handlers and onResume all rely on mapView being set here.
		rootView = inflater.inflate(R.layout.fragment_mapview, container, false);
		createMap();
		final EditText etLocName = (EditText) rootView.findViewById(R.id.etLocName);
		etLocName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				etLocName.setHint("Location Name");
			}
		});
		final EditText etLocAddress = (EditText) rootView.findViewById(R.id.etLocAddress);
		final Button btnSaveLoc = (Button) rootView.findViewById(R.id.btnSaveLoc);
		// the button label tells which step of adding or updating an address is active
		btnSaveLoc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The branches match exact label literals, including their spelling, so a label
				// changed in any setText call must be changed in its matching comparison too.
				if (btnSaveLoc.getText().toString().equals("Add To Favorites"))
				{
					// Read on the UI thread before the task starts, so doInBackground only reads
					// the stored point.
					center = mapView.getMapCenter();
					new AsyncTask<Void, Void, String>()
					{
						ProgressDialog	progressDialog;

						@Override
						protected void onPreExecute()
						{
							progressDialog = new ProgressDialog(getActivity());
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							// Non-cancellable, so the user cannot tap again while the request
							// runs; onPostExecute closes it.
							progressDialog.setCancelable(false);
							progressDialog.setIndeterminate(true);
							progressDialog.setMessage("Please wait....");
							progressDialog.show();
							super.onPreExecute();
						}

						@Override
						protected String doInBackground(Void... params)
						{
							// An empty string means failure: every caught exception, an empty body
							// or a missing display_name leaves it empty, and onPostExecute turns
							// that into a toast.
							String add = "";
							HttpURLConnection con = null;
							// Example: a centre of 12.5, 77.6 yields
							// "?format=json&lat=12.5&lon=77.6&zoom=18&addressdetails=1&accept-language=en"
							// appended to the configured base URL.
							String url = State.getState().getReverseGeocodeUrl() + "?format=json&lat=" + center.getLatitude() + "&lon=" + center.getLongitude()
									+ "&zoom=18&addressdetails=1&accept-language=en";
							try
							{
								Log.d("debug", "url for reverse " + url);
								URL objUrl = new URL(url);
								con = (HttpURLConnection) objUrl.openConnection();
								con.setRequestMethod("GET");
								con.setRequestProperty("User-Agent", "Mozilla/5.0");
								// Both timeouts are 60000 ms, so a stalled server holds the
								// spinner for up to a minute per phase.
								con.setReadTimeout(60000);
								con.setConnectTimeout(60000);
								BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
								String inputLine;
								StringBuffer response = new StringBuffer();

								while ((inputLine = in.readLine()) != null)
								{
									response.append(inputLine);
								}
								if (!response.toString().equals(""))
								{
									JSONObject jsonObj = new JSONObject(response.toString());
									if (jsonObj.has("display_name"))
									{
										add = jsonObj.getString("display_name");
									}
								}
							}
							catch (MalformedURLException e1)
							{
								e1.printStackTrace();
							}
							catch (ProtocolException e2)
							{
								e2.printStackTrace();
							}
							catch (IOException e2)
							{
								e2.printStackTrace();
							}
							catch (JSONException e1)
							{
								e1.printStackTrace();
							}
							finally
							{
								// Runs on success and on every caught failure, so the connection
								// is always released.
								if (con != null)
								{
									con.disconnect();
								}
							}
							return add;
						}

						@Override
						protected void onPostExecute(String address)
						{
							if (progressDialog != null)
							{
								progressDialog.cancel();
							}
							// On success, both fields appear with the address prefilled and the
							// name left for the user, and the button moves to the Save step.
							if (!address.equals(""))
							{
								etLocAddress.setVisibility(View.VISIBLE);
								etLocName.setVisibility(View.VISIBLE);
								etLocAddress.setText(address);
								btnSaveLoc.setText("Save");
							}
							else
							{
								Toast.makeText(getActivity(), "Not able to get adress", Toast.LENGTH_LONG).show();
							}
							super.onPostExecute(address);
						}
					}.execute();
				}
				else if (btnSaveLoc.getText().toString().equals("Save"))
				{
					if (etLocName.getText().toString().equals("") || etLocAddress.getText().toString().equals(""))
					{
						Toast.makeText(getActivity(), "Please enter requeired field", Toast.LENGTH_LONG).show();
					}
					else
					{
						// Coordinates are narrowed from double to float before storage.
						State.getState().db.insertAddress(etLocName.getText().toString().trim(), etLocAddress.getText().toString().trim(), Double.valueOf(center.getLatitude()).floatValue(),
								Double.valueOf(center.getLongitude()).floatValue(), 0, 0);
						FragmentManager fm = getActivity().getSupportFragmentManager();
						// The profile list is refreshed only if that fragment is still registered
						// under its tag; the cast requires it to be a ProfileFragment.
						Fragment frag = fm.findFragmentByTag(FragmentTag.PROFILE.getTag());
						if (frag != null)
						{
							((ProfileFragment) frag).showuserAddress(State.getState().db.getAllAddress());
						}
						// Removing, popping, then executing pending transactions makes the return
						// to the previous screen happen immediately rather than on a later frame.
						fm.beginTransaction().remove(MapViewFragment.this).commit();
						fm.popBackStack();
						fm.executePendingTransactions();
					}
				}
				else if (btnSaveLoc.getText().toString().equals("Update Geo Locatoin"))
				{
					// Unlike Save, the update re-reads the centre now, and it also stores the
					// possibly edited name and address text.
					center = mapView.getMapCenter();
					State.getState().db.updateAdressCordinates(address.getRowId(), Double.valueOf(center.getLatitude()).floatValue(), Double.valueOf(center.getLongitude()).floatValue(),
							etLocName.getText().toString().trim(), etLocAddress.getText().toString().trim());
					Toast.makeText(getActivity(), "Geo location updated succesfully", Toast.LENGTH_LONG).show();
					FragmentManager fm = getActivity().getSupportFragmentManager();
					Fragment frag = fm.findFragmentByTag(FragmentTag.PROFILE.getTag());
					if (frag != null)
					{
						((ProfileFragment) frag).showuserAddress(State.getState().db.getAllAddress());
					}
					fm.beginTransaction().remove(MapViewFragment.this).commit();
					fm.popBackStack();
					fm.executePendingTransactions();
				}

			}
		});
		ImageButton btncurLoc = (ImageButton) rootView.findViewById(R.id.btncurLoc);
		btncurLoc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setMapCurLocation();
			}
		});

		// Arguments containing an "address" switch the screen into update mode, with both fields
		// shown and prefilled.
		Bundle bundle = getArguments();

		if (bundle != null)
		{
			address = (Address) bundle.get("address");
			if (address != null)
			{
				etLocAddress.setVisibility(View.VISIBLE);
				etLocName.setVisibility(View.VISIBLE);
				etLocName.setText(address.getAddressName());
				etLocAddress.setText(address.getAddress());
				btnSaveLoc.setText("Update Geo Locatoin");
			}
		}

		return rootView;
	}

	@Override
	public void onResume()
	{
		// Recentres and redraws the marker every time the fragment returns to the foreground.
		setMapCurLocation();
		super.onResume();
	}

	public void setMapCurLocation()
	{
		// Zoom is only ever raised: level 10 becomes 16, while level 14 is kept.
		if (mapView.getZoomLevel() <= 12)
		{
			mapView.getController().setZoom(16);
		}
		final Location curLoc = ServerCommunication.getCurrentLocation(getActivity());
		if (curLoc != null)
		{
			// Drops the previous marker so repeated calls leave a single current-location marker.
			if (curlocMarker != null)
			{
				mapView.getOverlays().remove(curlocMarker);
			}
			// The recentre runs 200 ms later via a Handler, while the marker below is added
			// straight away.
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					GeoPoint center = new GeoPoint(curLoc.getLatitude(), curLoc.getLongitude());
					mapView.getController().animateTo(center);
					mapView.getController().setCenter(center);
				}
			}, 200);
			curlocMarker = new Marker(mapView);
			curlocMarker.setPosition(new GeoPoint(curLoc.getLatitude(), curLoc.getLongitude()));
			Drawable curlocIcon = getResources().getDrawable(R.drawable.user_location);
			curlocMarker.setIcon(curlocIcon);
			mapView.getOverlays().add(curlocMarker);
			curlocMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener()
			{
				@Override
				public boolean onMarkerClick(Marker marker, MapView mapView)
				{
					// With a listener set, the marker's default tap handling is replaced;
					// returning false reports the tap as not consumed.
					return false;
				}
			});
		}
	}

	private void createMap()
	{
		mapView = (MapView) rootView.findViewById(R.id.mapview);
		mapView.setTilesScaledToDpi(true);
		mapView.setMultiTouchControls(true);
		mapView.setClickable(true);
		mapView.setUseDataConnection(true);
		IMapController mapController = mapView.getController();
		Location curLoc = ServerCommunication.getCurrentLocation(getActivity());
		// Without a known location, the map keeps its default centre and zoom until
		// setMapCurLocation succeeds.
		if (curLoc != null)
		{
			GeoPoint center = new GeoPoint(curLoc.getLatitude(), curLoc.getLongitude());
			mapController.setCenter(center);
			mapController.setZoom(16);
		}
		mapView.invalidate();

		CompassOverlay compassOverlay = new CompassOverlay(getActivity(), mapView);

		compassOverlay.enableCompass();
		compassOverlay.getOrientationProvider();
		// On the map, the overlay's compass is stopped when the map leaves the screen.
		mapView.getOverlays().add(compassOverlay);
		String[] aBaseUrl = new String[] { "http://maptiles.example/osm_tiles/" };
		// Tiles come from the given base URL, for zoom levels 3 to 18, as 256-pixel PNG images.
		final ITileSource tileSource = new XYTileSource("GT", 3, 18, 256, ".png", aBaseUrl);
		mapView.setTileSource(tileSource);
		mapView.setEnabled(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Clears cached tiles when the fragment is destroyed; any exception here is swallowed
			// so teardown continues.
			mapView.getTileProvider().clearTileCache();
			System.gc();
		}
		catch (Exception exception)
		{

		}
	}

}
