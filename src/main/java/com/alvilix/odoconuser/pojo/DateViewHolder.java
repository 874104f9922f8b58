/*
 * Groups the views of one date row, a LinearLayout and three TextViews, so they can be looked up
 * once and reused. Each reference starts null, and its getter returns null until the matching
 * setter is called.
 */
package com.alvilix.odoconuser.pojo;

import android.widget.LinearLayout;
import android.widget.TextView;

public class DateViewHolder {

	private LinearLayout mainDateLayour = null;
	private TextView tvDate = null;
	private TextView tv1 = null;
	private TextView tv2 = null;

	public LinearLayout getMainDateLayour() {
		return mainDateLayour;
	}

	public void setMainDateLayour(LinearLayout mainDateLayour) {
		this.mainDateLayour = mainDateLayour;
	}

	public TextView getTvDate() {
		return tvDate;
	}

	public void setTvDate(TextView tvDate) {
		this.tvDate = tvDate;
	}

	public TextView getTv2() {
		return tv2;
	}

	public void setTv2(TextView tv2) {
		this.tv2 = tv2;
	}

	public TextView getTv1() {
		return tv1;
	}

	public void setTv1(TextView tv1) {
		this.tv1 = tv1;
	}

}
