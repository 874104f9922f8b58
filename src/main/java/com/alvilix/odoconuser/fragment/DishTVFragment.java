/*
 * Shows a map with a compass overlay and a form area with four buttons. The map uses tiles from a
 * fixed base address and is centred on the device's current location when one is known. createMap
 * runs inside onCreateView after inflation, because it looks up the map view through the rootView
 * field. The ride-now button opens a WebViewFragment, passing a page address under the "url"
 * argument, and adds it over this screen.
 */
package com.alvilix.odoconuser.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.common.Common;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.compass.CompassOverlay;

public class DishTVFragment extends Fragment {

	/**
	 * Kept as a field so createMap can reach the inflated layout; it is assigned before createMap
	 * is called.
	 */
	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_dishtv, container, false);

		// Must follow the inflate above, since createMap reads rootView.
		createMap();

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.linDishForm);

		Button btnRideNow = (Button) rootView.findViewById(R.id.btnRideNow);
		btnRideNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				WebViewFragment webview = new WebViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://192.168.1.201/form.html");

				webview.setArguments(bundle);

				// The web view fragment is added through Common.showFragmentAdd under the tag
				// "dd".
				Common.showFragmentAdd(getActivity(), webview, true, "dd");

			}
		});
		
		Button btnRideLater = (Button) rootView.findViewById(R.id.btnRideLater);
		btnRideLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		Button btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		return rootView;
	}

	private void createMap() {
		MapView mapView = (MapView) rootView.findViewById(R.id.mapviewDish);
		// Tiles are scaled to screen density so they are not drawn tiny on high-density displays.
		mapView.setTilesScaledToDpi(true);
		mapView.setMultiTouchControls(true);
		mapView.setClickable(true);
		mapView.setUseDataConnection(true);
		IMapController mapController = mapView.getController();
		// With no known location the map keeps its default centre and zoom; zoom 16 is only
		// applied together with a centre.
		Location curLoc = ServerCommunication.getCurrentLocation(getActivity());
		if (curLoc != null) {
			GeoPoint center = new GeoPoint(curLoc.getLatitude(),
											curLoc.getLongitude());
			mapController.setCenter(center);
			mapController.setZoom(16);
		}
		mapView.invalidate();
		CompassOverlay compassOverlay = new CompassOverlay(getActivity(),
															mapView);
		compassOverlay.enableCompass();
		compassOverlay.getOrientationProvider();
		// On the map, the overlay's compass is stopped when the map leaves the screen.
		mapView.getOverlays().add(compassOverlay);

		String[] aBaseUrl = { "http://tiles.example/osm_tiles/" };

		// Tile source "GT" serves zoom levels 3 to 18 as 256-pixel ".png" tiles fetched from
		// aBaseUrl.
		ITileSource tileSource = new XYTileSource("GT", 3, 18, 256, ".png",
													aBaseUrl);
		mapView.setTileSource(tileSource);
		mapView.setEnabled(true);
	}
}
