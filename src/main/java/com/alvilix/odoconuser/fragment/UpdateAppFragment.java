/*
 * Builds a screen telling the user a new app version is available. The `message` and `link`
 * arguments are read in `onCreateView`, then `createLayout` builds the centred title, current
 * version, message text and an Update button in code. The button opens `link` with an
 * `ACTION_VIEW` intent, falling back to a fixed store address when no link was supplied.
 */
package com.alvilix.odoconuser.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;

public class UpdateAppFragment extends Fragment {

	View rootView=null;
	LinearLayout aboutAppLayout;

	int displayWidth;
	int displayHeight;
	String message=null;
	String link=null;
	UserMain activity;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_updatepp, container,
				false);
		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		displayWidth =  metrics.widthPixels;
		displayHeight = metrics. heightPixels;
		Log.d("odoconuserapp", "UpdateAppFragment  on create");
		Bundle bundle = getArguments();
		// Without arguments, `message` and `link` stay `null`: the message view shows nothing and
		// the button uses its fallback address.
		if(bundle!=null){
			Log.d("odoconuserapp", "UpdateAppFragment version notification bundle "+bundle.toString());
			message=bundle.getString("message");
			Log.d("odoconuserapp", "UpdateAppFragment version notification message  "+message);
			link=bundle.getString("link");
			Log.d("odoconuserapp", "UpdateAppFragment version notification link  "+link);
		}else{
			Log.d("odoconuserapp", "UpdateAppFragment version notification bundle is NULL");
		}

		createLayout();
		return rootView;
	}

	public void createLayout(){

		// If `createLayout` runs again, the views added last time are cleared first so the block
		// isn't shown twice.
		if(aboutAppLayout!=null){
			aboutAppLayout.removeAllViews();
		}
		aboutAppLayout=(LinearLayout) rootView.findViewById(R.id.linAboutLayout);
		// consume clicks so they do not reach views underneath
		aboutAppLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		LinearLayout llabout=new LinearLayout(getActivity());
		llabout.setOrientation(LinearLayout.VERTICAL);
		llabout.setGravity(Gravity.CENTER);
		TextView aboutUs=new TextView(getActivity());
		aboutUs.setTypeface(Typeface.DEFAULT_BOLD);
		aboutUs.setTextColor(Color.WHITE);
		aboutUs.setGravity(Gravity.CENTER);
		// `setTextSize(float)` uses sp units. The later `setTextColor` call replaces the white set
		// above.
		aboutUs.setTextSize(30);
		aboutUs.setTextColor(Color.rgb(0, 66, 99));
		aboutUs.setText("ODOCON");
		llabout.addView(aboutUs);

		TextView version=new TextView(getActivity());
		version.setTypeface(Typeface.DEFAULT_BOLD);
		version.setTextColor(Color.BLACK);
		version.setGravity(Gravity.CENTER);
		version.setTextSize(15);



		version.setText("Current Version "+State.getState().getAppVersion());
		llabout.addView(version);



		TextView cp=new TextView(getActivity());
		cp.setTextColor(Color.BLACK);
		cp.setGravity(Gravity.CENTER);
		cp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		cp.setText(message);
		llabout.addView(cp);
		Button btnUpdate=new Button(getActivity());
		btnUpdate.setPadding(10, 0, 10, 0);
		btnUpdate.setText("Update");
		btnUpdate.setTextColor(Color.WHITE);
		btnUpdate.setBackgroundColor(getActivity().getResources().getColor(R.color.app_theme_color));
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link is checked when the button is pressed rather than at creation, so a
				// missing or empty value falls back to the fixed address.
				if(link == null || link.isEmpty()){
					link = "https://play.google.com/store/apps/details?id=com.fc.android";
					Log.d("odoconuserapp", ".............................app download url is null................"+" \n"+"User app download link is null setting hardcoded link "+link);
				}
				// `startActivity` throws when no installed app can handle the URI, and the
				// exception is logged instead of crashing the screen.
				try{
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(link));
					startActivity(i);
					}catch(Exception e){
					    e.printStackTrace();
					   	Log.d("odoconuserapp", "exception is user app update "+e.getMessage());
						}
			}
		});
		LinearLayout.LayoutParams lpp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpp.gravity=Gravity.CENTER_HORIZONTAL;
		// The margins are raw pixels: 15 above the button and 10 below it.
		lpp.setMargins(0, 15, 0, 10);
		llabout.addView(btnUpdate,lpp);

		LinearLayout btn=new LinearLayout(getActivity());
		btn.setOrientation(LinearLayout.VERTICAL);		
		btn.addView(llabout);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 50-pixel top margin pushes the whole block down inside `aboutAppLayout`.
		lp.setMargins(0, 50, 0, 0);
		aboutAppLayout.addView(btn,lp);

	}

}
