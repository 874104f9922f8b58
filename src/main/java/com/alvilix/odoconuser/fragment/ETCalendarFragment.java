/*
 * Builds its view in code: a white CalendarView that fills the fragment, with no date listener
 * attached.
 */
package com.alvilix.odoconuser.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

/**
 * Calendar screen of the ET tile; it takes no arguments.
 */
public class ETCalendarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarView calendar = new CalendarView(getActivity());
        calendar.setBackgroundColor(Color.WHITE);
        // A clickable view consumes the touches it gets, so they do not reach views behind it.
        calendar.setClickable(true);
        return calendar;
    }
}
