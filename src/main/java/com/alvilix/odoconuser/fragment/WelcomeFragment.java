/*
 * Builds the welcome screen with one large tappable label per vertical taken from the shared State
 * list, and routes each tap to that vertical's screen. On creation it hides the rent tabs when
 * hosted by UserMain. The rent vertical opens RentFragment, shows the tabs and turns off the
 * drawer indicator, and vertical 2 opens DishTVFragment and hides the tabs. The inflated view is
 * kept in a field so onResume can hide the thank-you text when the host is UserMain.
 */
package com.alvilix.odoconuser.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilix.odoconuser.AppConstants;
import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.Vertical;

import java.util.ArrayList;

public class WelcomeFragment extends Fragment {
	/**
	 * Set in onCreateView and read again in onResume.
	 */
	View rootView=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
		// The fragment can be hosted by other activities, so UserMain-only calls are made only
		// after this type check.
		if(getActivity() instanceof UserMain){
			((UserMain)getActivity()).hideRentTabes();
		}
		LinearLayout welcomeLin=(LinearLayout)rootView.findViewById(R.id.welcomeLin);
		TextView view = (TextView)rootView.findViewById(R.id.tvDescription);
		ArrayList<Vertical> vList=State.getState().getVerticalList();
		 
		 
		for(int i=0;i<vList.size();i++)
		{
			// Declared final so each click listener captures the vertical from its own loop pass.
			final Vertical vs=vList.get(i);
			String verticalName="";
			verticalName=vs.getVerticalName();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 15 dip margin, converted to pixels, is applied on all four sides of each
				// label.
				int margin=Common.convertDipToPx(15,getActivity());
				lp.setMargins(margin, margin, margin, margin);
				
		TextView tvSp=new TextView(getActivity());
		tvSp.setText(verticalName);
		tvSp.setTextAppearance(getActivity(), R.style.appFontStyle);
		tvSp.setTextColor(getActivity().getResources().getColor(R.color.gray));
		tvSp.setGravity(Gravity.CENTER);
		tvSp.setBackgroundResource(R.drawable.editext_style);
		tvSp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
		// The font is loaded from the assets on each loop pass and shared by both labels built in
		// that pass.
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		tvSp.setTypeface(tf);
		tvSp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// vertical 1 is rent, vertical 2 is DTH
				if(vs.getVerticalId()==AppConstants.VERTICAL_RENT){
				// Rent is opened with showFragmentAdd and the RENT tag, while the DTH branch uses
				// showFragment with no tag.
				Common.showFragmentAdd(getActivity(), new RentFragment(), true,FragmentTag.RENT.getTag());

				if(getActivity() instanceof UserMain){
					((UserMain)getActivity()).showRentTabes();
					// Any exception while turning off the drawer indicator is ignored, so the
					// fragment and tab changes above still stand.
					try{
					((UserMain)getActivity()).toggle.setDrawerIndicatorEnabled(false);
					}catch (Exception e) {
					}
				
				}
			}else if(vs.getVerticalId()==2){
				Common.showFragment(getActivity(), new DishTVFragment(), true);
				if(getActivity() instanceof UserMain){
					((UserMain)getActivity()).hideRentTabes();
				}
				}
			}
		});
	
		welcomeLin.addView(tvSp,lp);
		
		TextView tvSp1=new TextView(getActivity());
		tvSp1.setText("ET");
		tvSp1.setTextAppearance(getActivity(), R.style.appFontStyle);
		tvSp1.setTextColor(getActivity().getResources().getColor(R.color.gray));
		tvSp1.setGravity(Gravity.CENTER);
		tvSp1.setBackgroundResource(R.drawable.editext_style);
		tvSp1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f);
		
		tvSp1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Common.showFragment(getActivity(), new ETCalendarFragment(), true);
			
			}
		});
		tvSp1.setTypeface(tf);
		}

		return rootView;
	}
	@Override
	public void onResume() {
		// Guards against running while detached, when getActivity would return null.
		if (isAdded()) {
			String parentActivity = this.getActivity().getClass().getSimpleName();
			Log.d("ua", "callling activity ............." + parentActivity);
			
			// The host is matched by simple class name, so tvThank is hidden only under UserMain
			// and stays visible under any other activity.
			if (parentActivity.equals("UserMain")) {
				TextView tv=(TextView) rootView.findViewById(R.id.tvThank);
				tv.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}
}
