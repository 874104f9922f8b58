/*
 * Appends a bold, centred title row, 50 dip tall, to a LinearLayout and places a light-gray
 * divider directly under it. The title's text and colour come from labelText and textColor, and
 * its background comes from the ui_element_background colour resource.
 */
package com.alvilix.odoconuser.GUIElements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.common.Common;

public class GUIHeader {

	TextView label;

	public GUIHeader(Context context, final LinearLayout parent,
			String labelText, String displayText, int txtWidth,
			String textColor, String backgroundColor, int textSize,
			String gravity) {

		// Common.convertDipToPx turns 50 dip into pixels for the row height, and the same params
		// object is set on the label and also passed to addView.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Common.convertDipToPx(50, context));

		label = new TextView(context);

		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setText(labelText);

		label.setTextAppearance(context, R.style.appFontStyle);
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		// textColor must be a string that Color.parseColor accepts, such as "#FF0000"; otherwise
		// it throws IllegalArgumentException before anything is added to parent.
		label.setTextColor(Color.parseColor(textColor));
		// The padding is 10 dip on top and 5 dip at the bottom, both converted to pixels, with no
		// side padding.
		label.setPadding( 0,Common.convertDipToPx(10, context), 0,Common.convertDipToPx(5, context));
		label.setLayoutParams(layoutParams);
		label.setBackgroundColor(context.getResources().getColor(
				R.color.ui_element_background));

		parent.addView(label, layoutParams);

		// one pixel high separator line under the header
		TextView separatorLine = new TextView(context);
		separatorLine.setTypeface(Typeface.DEFAULT_BOLD);
		separatorLine.setBackgroundColor(context.getResources().getColor(
				R.color.ltgray));
		parent.addView(separatorLine, LayoutParams.MATCH_PARENT, 1);

	}

	public void simulateClick() {

	}

}
