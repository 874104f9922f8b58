package com.alvilix.odoconuser.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvilix.odoconuser.R;

/**
 * List adapter of the search screen. Row i shows texts[i]; a null text (a favourite without geo
 * location, or a search hit without a name) shows as an empty row, so positions still match the
 * caller's list. Saved favourites are shown in bold, search results plain.
 */
public class CustomList extends ArrayAdapter<String> {

	private final String[] texts;
	private final boolean favourites;

	public CustomList(Context context, String[] texts, boolean favourites) {
		super(context, R.layout.list_view, texts);
		this.texts = texts;
		this.favourites = favourites;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) View.inflate(getContext(), R.layout.list_view, null);
		}
		row.setText(texts[position] == null ? "" : texts[position]);
		row.setTypeface(favourites ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return row;
	}
}
