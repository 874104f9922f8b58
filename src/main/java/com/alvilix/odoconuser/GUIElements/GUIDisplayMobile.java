/*
 * Shows a name and a phone number taken from displayText in an inflated display_text_mobile
 * layout, with a call button that opens the dialler on that number. The filled layout is appended
 * to the parent. getValue and setValue then read and replace the text of its EditText.
 */
package com.alvilix.odoconuser.GUIElements;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilix.odoconuser.R;

public class GUIDisplayMobile {

	TextView label;
	TextView display;

	public GUIDisplayMobile(final Activity context, LinearLayout parent,
			String labelText, String displayText, String gravity) {

		label = new TextView(context);

		
		String name = "";
		// It is final so the click listener below can capture it.
		final String mobile;
		// For example, "Jo-Ann-555123" splits into name "Jo-Ann" and mobile "555123"; empty text,
		// or text without a hyphen, leaves both the name and the mobile empty.
		if (!displayText.equals("")) {
			if (!(displayText.contains("-"))) {
				
				mobile="";
			}else {
			// The mobile follows the last hyphen, so a name may contain hyphens.
			 name = displayText.substring(0, displayText.lastIndexOf("-"));
			  mobile = displayText.substring(displayText.lastIndexOf("-") + 1);
			}
		}else{
			mobile="";
		}
		
		LinearLayout v = (LinearLayout) context.getLayoutInflater().inflate(R.layout.display_text_mobile,null);

		// Only the exact string "left" left-aligns the layout; any other value right-aligns it,
		// and a null gravity throws NullPointerException.
		if (gravity.equals("left"))
			v.setGravity(Gravity.LEFT);
		else
			v.setGravity(Gravity.RIGHT);
		TextInputLayout mobileLabel = (TextInputLayout) v.findViewById(R.id.mobileLabel);
		 mobileLabel.setHint(labelText);
		 EditText editText= (EditText)v.findViewById(R.id.mobileContent);
		 // The name and the number go on two lines, and getValue returns this combined text, not
		 // the original displayText.
		 editText.setText(name+"\n"+mobile);
		 display = editText;
		 
		 ImageButton call =(ImageButton)v.findViewById(R.id.btnCall);
		 call.setBackgroundResource(R.drawable.phone);
		 
		 call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
                // With an empty mobile, the dialler opens on a bare "tel:" with no number.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:" + mobile));
                context.startActivity(intent);
				
			}
		});
		 

		parent.addView(v);
	}

	public void simulateClick() {

	}

	public String getValue() {
		return display.getText().toString();
	}

	public void setValue(String v) {
		display.setText(v);
	}

	
}
