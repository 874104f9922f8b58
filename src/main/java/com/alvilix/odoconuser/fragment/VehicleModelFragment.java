/*
 * Builds a two-column table with one row per vehicle type from the local store: the type name on
 * the left and its models on the right. Every cell gets the same minimum height, and a running
 * counter stripes alternate rows. The lifecycle overrides only pass through to the superclass.
 */
package com.alvilix.odoconuser.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.pojo.VehicleType;

import java.util.ArrayList;
import java.util.Iterator;

public class VehicleModelFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_vehiclemodel, container, false);
		TableLayout modelTable=(TableLayout)rootView.findViewById(R.id.model_table);
		LinearLayout lin=(LinearLayout)rootView.findViewById(R.id.linModels);
		// An empty list leaves the table with no rows.
		ArrayList<VehicleType> vehicleTypes=State.getState().db.getVehicleType();
		int i=0;
		for (Iterator<VehicleType> itr = vehicleTypes.iterator(); itr.hasNext();)
		{
			TableRow tr = new TableRow(getActivity());
			tr.setGravity(Gravity.CENTER);
			
			VehicleType type = itr.next();
			 // A 50 dip minimum height, converted to pixels for this device, is applied to both
			 // cells so each row's cells share one height.
			 int minimumHeight=Common.convertDipToPx(50, getActivity());
		      TextView tvType = new TextView(getActivity());
		      tvType.setGravity(Gravity.CENTER);
		      tvType.setTextAppearance(getActivity(), R.style.appFontStyle);
			   tvType.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			   tvType.setText(type.getTypeName());
			   tvType.setTextColor(Color.BLACK);
			   
		      tvType.setMinimumHeight(minimumHeight);
		      tr.addView(tvType);
		      TextView tvModels = new TextView(getActivity());
		      // A 10 dip left padding separates the models column from the type name.
		      tvModels.setPadding(Common.convertDipToPx(10,getActivity()), 0, 0, 0);
		      tvModels.setTextAppearance(getActivity(), R.style.appFontStyle);
			   tvModels.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			   tvModels.setTextColor(Color.BLACK);
			   tvModels.setText(type.getModels());
			   tvModels.setGravity(Gravity.CENTER);
			   tvModels.setMinimumHeight(minimumHeight);
			   tr.addView(tvModels);
			   // every other row gets a background
			   if(i%2==0)
			   {
				   tr.setBackgroundResource(R.drawable.editext_style);
				   
			   }
			   
		      
		      // The counter starts at 0, so the first, third and fifth rows get the drawable
		      // background.
		      i++;
		      modelTable.addView(tr);
		}
		
		return rootView;
	}
	
	
	
	/**
	 * Both destroy callbacks only delegate to the superclass.
	 */
	@Override
    public void onDestroy() {
      

        super.onDestroy();
    }

	
	
	@Override
	public void onDestroyView() {
	
		
		super.onDestroyView();
	}
}
