/*
 * Shows a rating screen for the booking whose feedback is pending, sends the chosen stars and
 * comment as a "saveFeedback" request on a background task, and then turns the form into a
 * read-only summary. The submit button starts disabled, and the first rating change enables it.
 * Its label decides what a click does: "Submit" sends the feedback, and any other label removes
 * the fragment. The booking is read from the local store once in onCreateView and kept in a field
 * that the background task reads. When no booking is pending, the provider and trip ids are sent
 * as empty strings.
 */
package com.alvilix.odoconuser.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.pojo.BookingInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRatingFragment extends Fragment {

	/**
	 * Pending booking from the local store, or null when none is pending; the background task
	 * reads its ids.
	 */
	BookingInfo bookingInfo = null;
	/**
	 * Kept as a field so the rating listener, which is created before the button is looked up, can
	 * reach it.
	 */
	Button btnSubmit = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_userrating,
				container, false);

		final EditText etComment = (EditText) rootView
				.findViewById(R.id.etComment);
		final TextView tvSp = (TextView) rootView.findViewById(R.id.tvSp);

		final TextView tvthanks = (TextView) rootView
				.findViewById(R.id.tvthanks);
		final TextView tvon = (TextView) rootView.findViewById(R.id.tvon);
		final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);

		final TextView tvfblbl = (TextView) rootView.findViewById(R.id.tvfblbl);

		final TextView tvcmnts = (TextView) rootView.findViewById(R.id.tvcmnts);

		final TextView tvNote = (TextView) rootView.findViewById(R.id.tvNote);

		bookingInfo = State.getState().db.getRatingPending();
		if (bookingInfo != null) {
			tvSp.setText(bookingInfo.getSpName());

		}

		final RatingBar ratingBar = (RatingBar) rootView
				.findViewById(R.id.ratingBar);

		// The listener uses the btnSubmit field assigned further down, but it only runs on a later
		// rating change, so the field is set by then.
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						btnSubmit.setEnabled(true);

					}
				});

		btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);

		btnSubmit.setEnabled(false);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label acts as the screen's state: "Submit" before sending, and "Close" once
				// the summary is shown.
				if (btnSubmit.getText().toString().equalsIgnoreCase("Submit")) {
					// Both values are read on the UI thread before the task starts, so the
					// background thread never touches the views.
					final float star = ratingBar.getRating();
					final String comment = etComment.getText().toString();

					new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPreExecute() {

							super.onPreExecute();
						}

						protected String doInBackground(Void... params) {
							JSONObject main = new JSONObject();
							try {
								JSONObject json = new JSONObject();

								json.put("spId", bookingInfo != null ? bookingInfo.getTripSpId() : "");
								json.put("rating", star);
								json.put("comments", comment);
								json.put("tripId", bookingInfo != null ? bookingInfo.getTripId() : "");
								json.put("imei",
										State.getState().getDeviceIMEI());
								// The fields are nested under "deviceData", the same key passed to
								// prepareHTTPRequest below.
								main.put("deviceData", json);

							} catch (JSONException e) {

								e.printStackTrace();
							}

							return Common.prepareHTTPRequest(
									main.toString(), "saveFeedback",
									"deviceData");
						}

						protected void onPostExecute(String result) {
							// The screen may have been left while the request ran.
							if (getActivity() == null)
								return;
							// A literal "exception" result is treated like null and takes the else
							// branch.
							if (result != null
									&& !result.equalsIgnoreCase("exception")) {

								try {
									JSONObject json = new JSONObject(result);
									String status = (String) json.get("status");
									// Only a "success" status changes the screen; any other status
									// or a parse error leaves the form and the Submit label as
									// they were.
									if (status != null
											&& status.equalsIgnoreCase("success")) {
										tvthanks.setText("Thank you for your feedback");
										tvSp.setVisibility(View.GONE);
										tvon.setVisibility(View.GONE);
										logo.setVisibility(View.GONE);
										Log.d("ua", "star b4" + star);
										tvfblbl.setText("You have given our services");
										// The star count becomes the ceiling of the rating, so 3.5
										// gives 4 stars, and the 0.01 step lets the bar draw three
										// and a half of them filled.
										int round = (int) (Math.ceil(star));
										ratingBar.setNumStars(round);
										ratingBar.setClickable(false);
										ratingBar.setStepSize(0.01f);
										ratingBar.setFocusable(false);
										ratingBar.setIsIndicator(true);
										ratingBar.setRating(star);
										Log.d("ua", "ua round is " + round
												+ " star " + star + " rating "
												+ ratingBar.getRating());
										etComment.setEnabled(false);
										tvNote.setVisibility(View.VISIBLE);
										tvcmnts.setVisibility(View.VISIBLE);
										// After relabelling, the next click takes the removal
										// branch.
										btnSubmit.setText("Close");
										Toast.makeText(
												getActivity(),
												"you gave "
														+ star
														+ " and "
														+ etComment.getText()
																.toString(),
												Toast.LENGTH_LONG).show();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {

								// A null or "exception" result shows the same summary and thanks
								// as a success.
								tvthanks.setText("Thank you for your feedback");
								tvSp.setVisibility(View.GONE);
								tvon.setVisibility(View.GONE);
								logo.setVisibility(View.GONE);
								Log.d("ua", "star b4" + star);
								tvfblbl.setText("You have given our services");
								int round = (int) (Math.ceil(star));
								ratingBar.setNumStars(round);
								ratingBar.setClickable(false);
								ratingBar.setStepSize(0.01f);
								ratingBar.setFocusable(false);
								ratingBar.setIsIndicator(true);
								ratingBar.setRating(star);
								Log.d("ua",
										"ua round is " + round + " star "
												+ star + " rating "
												+ ratingBar.getRating());

								etComment.setEnabled(false);
								tvNote.setVisibility(View.VISIBLE);
								tvcmnts.setVisibility(View.VISIBLE);
								btnSubmit.setText("Close");
							}

							super.onPostExecute(result);
						}
					}.execute();
				} else {
					// The fragment removes itself through the activity's platform fragment
					// manager.
					getActivity().getFragmentManager().beginTransaction()
							.remove(UserRatingFragment.this).commit();
				}
			}

		});
		return rootView;
	}
}
