/*
 * Puts a hint and a starting value into an existing left or right input field inside parent,
 * chosen by gravity. It then holds that EditText so getValue returns whatever the user has typed
 * and setValue replaces it. Nothing is inflated or added here.
 */
package com.alvilix.odoconuser.GUIElements;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvilix.odoconuser.R;

public class GUIEnterText {

	TextView label;
	TextView display;

	public GUIEnterText(Activity context, View parent,
			String labelText, String displayText, String gravity) {

 
		// The exact string "left" selects the left field; every other value, including "LEFT",
		// selects the right field.
		if (gravity.equals("left")){
		 TextInputLayout inputLeft= (TextInputLayout) parent.findViewById(R.id.inputLeft);
		 EditText editText= (EditText)parent.findViewById(R.id.displayTextLeft);
		 inputLeft.setHint(labelText);
		 editText.setText(displayText);
		 display = editText;
		}else{
			
			 TextInputLayout inputRight= (TextInputLayout) parent.findViewById(R.id.inputRight);
			 EditText editText= (EditText)parent.findViewById(R.id.displayTextRight);
			 inputRight.setHint(labelText);
			 editText.setText(displayText);
			 display = editText;
		}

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
