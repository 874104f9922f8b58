/*
 * Shows the driver and vehicle for the first trip stored in the local database, filling the text
 * views from the first cursor row. With no trips, the layout's default texts remain.
 */
package com.alvilix.odoconuser.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;

public class TripDetails extends Fragment {
	
	String tripId="";
	String vehicle="";
	String driverName="";
	String driverMobile="";
	String city="";
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trip_details,
				container, false);
		// `getAllTrips` may return `null` or an empty cursor. In both cases the views are left
		// untouched.
		Cursor tripCursor=State.getState().db.getAllTrips();
		if(tripCursor!=null&&tripCursor.getCount()>0)
		{
			if (tripCursor.moveToFirst()) {
				// Columns are looked up by name, so the trip table must have "tripId", "vehicle",
				// "drivername" and "drivermobile".
				tripId=tripCursor.getString(tripCursor.getColumnIndex("tripId"));
				vehicle=tripCursor.getString(tripCursor.getColumnIndex("vehicle"));
				driverName=tripCursor.getString(tripCursor.getColumnIndex("drivername"));
				driverMobile=tripCursor.getString(tripCursor.getColumnIndex("drivermobile"));
				TextView tvNumber=(TextView) rootView.findViewById(R.id.tvVehicle);
				tvNumber.setText(vehicle);
				tvNumber.setBackgroundColor(Color.LTGRAY);
				TextView tvName=(TextView) rootView.findViewById(R.id.tvDriverName);
				tvName.setText(driverName);
				tvName.setBackgroundColor(Color.LTGRAY);

				TextView tvDriverMobile=(TextView) rootView.findViewById(R.id.tvDriverMobile);
				tvDriverMobile.setText(driverMobile);
				tvDriverMobile.setBackgroundColor(Color.LTGRAY);
				TextView tvCabAdd=(TextView) rootView.findViewById(R.id.tvAddress);
				tvCabAdd.setText("hoemeee");
				tvCabAdd.setBackgroundColor(Color.LTGRAY);
			}
		}
		// The cursor is closed once its values have been copied into fields, whether or not any
		// rows were read.
		if(tripCursor!=null)
		{
			tripCursor.close();
		}



		return rootView;
		
	}

}
