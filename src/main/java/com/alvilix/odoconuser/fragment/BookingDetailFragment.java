/*
 * Shows one booking's details, read from a BookingInfo parcelable in the fragment arguments, and
 * picks which fields, colours and buttons appear from the booking's status text. Two background
 * tasks hang off the buttons. One sends a cancel request and, on success, replaces this screen
 * with the bookings list. The other fetches the trip's invoice as a file and hands it to a PDF
 * viewer. Both tasks are kept in fields so onDestroy can cancel whichever is still running, and
 * each task closes its progress dialog on either completion or cancellation.
 */
package com.alvilix.odoconuser.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.AppConstants;
import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.BookingInfo;
import com.alvilix.odoconuser.pojo.Invoice;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailFragment extends Fragment {
	/**
	 * Last cancel-trip task started; it is replaced on every YES press and cancelled in onDestroy.
	 */
	AsyncTask<String, Void, String> asynk = null;
	/**
	 * Last invoice-download task started; it is replaced on every invoice button press and
	 * cancelled in onDestroy.
	 */
	AsyncTask<String, Void, File> asynkFile = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_booking_detail,
				container, false);

		final TextView tvService = (TextView) rootView.findViewById(R.id.tvBDService);
		final TextView tvVehicle = (TextView) rootView.findViewById(R.id.tvVehicle);
		final TextView tvTime = (TextView) rootView.findViewById(R.id.tvTime);
		final TextView tvDistance = (TextView) rootView.findViewById(R.id.tvDistance);
		final TextView tvTravelTime = (TextView) rootView.findViewById(R.id.tvTravelTime);
		final TextView tvAmount = (TextView) rootView.findViewById(R.id.tvAmount);
		final TextView tvStatus = (TextView) rootView.findViewById(R.id.tvBDStatus);
		final TextView tvsp = (TextView) rootView.findViewById(R.id.tvsp);
		final TextView tvbrNumber = (TextView) rootView
				.findViewById(R.id.tvbrNumber);
		final TextView tvbr = (TextView) rootView.findViewById(R.id.tvbr);
		// With no arguments, or no parcelable under the key, bookingInfo stays null and the view
		// is returned with layout defaults and no listeners attached.
		Bundle bundle = getArguments();

		BookingInfo bookingInfo = null;
		if (bundle != null) {
			// The key "bookingdetail" must match the key the caller used when storing the
			// BookingInfo; a missing key yields null.
			bookingInfo = (BookingInfo) bundle.getParcelable("bookingdetail");
			Log.d("ua", " bookingdetail " + bookingInfo);

		}

		if (bookingInfo != null) {
			Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
			final BookingInfo finalBookingInfo = bookingInfo;
			// Visibility follows isCancelable, but the listener below is attached in both cases;
			// it is only reachable when the button is shown.
			if (finalBookingInfo.isCancelable()) {
				btnCancel.setVisibility(View.VISIBLE);
			} else {
				btnCancel.setVisibility(View.GONE);
			}

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Confirm");
					builder.setMessage("Do you realy want to delete this trip?");

					builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A fresh task is built on each confirmation because an AsyncTask
							// instance can be executed only once.
							asynk = new AsyncTask<String, Void, String>() {
								ProgressDialog progressDialog;

								@Override
								protected void onPreExecute() {

									// Runs on the UI thread before doInBackground, so the dialog
									// is up while the request is in flight.
									progressDialog = Common.createProgressDiaolog(getActivity(), "Please wait...");

									progressDialog.show();

									super.onPreExecute();
								}

								@Override
								protected String doInBackground(String... params) {


									// Request shape:
									// {"deviceData":{"tripId":…,"bookingReqId":…,"sp":"FC"}}. If a
									// put throws, the partly filled object is still sent.
									JSONObject main = new JSONObject();

									try {

										JSONObject object = new JSONObject();
										object.put("tripId", finalBookingInfo.getTripId());
										object.put("bookingReqId", finalBookingInfo.getBookingReqId());
										object.put("sp", "FC");


										main.put("deviceData", object);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Runs on the worker thread; the raw response text, or null,
									// is handed to onPostExecute.
									String response = Common.prepareHTTPRequest(main.toString(), "cancelTrip", "deviceData");
									Log.d("ua", " my booking response " + response);

									return response;
								}

								@Override
								protected void onPostExecute(String response) {


									// The dialog is closed first so it disappears whatever the
									// response turns out to be.
									if (progressDialog != null)
										progressDialog.cancel();
									try {
										if (response != null) {
											// A null response or the literal "exception" (any
											// case) is skipped without a message; parse errors are
											// only logged, so the user sees nothing then either.
											if (!response.equalsIgnoreCase("exception")) {
												JSONObject obj = new JSONObject(response);

												if (obj.has("status")) {
													// Status is compared case-sensitively against
													// "success" and "notValid"; a response with neither
													// value shows nothing.
													if (obj.get("status").equals("success")) {
														Toast.makeText(getActivity(), "trip cancelled successfully.", Toast.LENGTH_LONG).show();
														MyBookingsFragment mybookings = new MyBookingsFragment();
														Bundle bndle = new Bundle();
														// The new bookings screen gets tripcancel=true in
														// its arguments and replaces this one through
														// Common.showFragment under the MYBOOKINGS tag.
														bndle.putBoolean("tripcancel", true);
														mybookings.setArguments(bndle);
														Common.showFragment(getActivity(), mybookings, true, FragmentTag.MYBOOKINGS.getTag());
													}
													if (obj.get("status").equals("notValid")) {
														// The server's msg text is shown to the user as is.
														String msg = (String) obj.get("msg");
														Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									super.onPostExecute(response);
								}

								@Override
								protected void onCancelled() {
									// After cancel, AsyncTask calls onCancelled instead of
									// onPostExecute, so the dialog must be closed here too.
									if (progressDialog != null)
										progressDialog.cancel();
								}
							};
							// Executed with no parameters, since doInBackground reads everything
							// from finalBookingInfo.
							asynk.execute();
							dialog.dismiss();
						}
					});

					builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});


					AlertDialog alert = builder.create();
					alert.show();


				}
			});

			// Status is matched case-insensitively; a status that fits no branch leaves every
			// field at its layout default. The first four branches show only service, vehicle and
			// pickup time, hiding the distance, travel time and amount rows with their labels 4 to
			// 6.
			if (bookingInfo.getStatus().equalsIgnoreCase("Awaiting Confirmation")) {
				tvStatus.setText(bookingInfo.getStatus());
				tvStatus.setTextColor(getActivity().getResources().getColor(R.color.orange));
				tvService.setText(bookingInfo.getServiceType());
				tvVehicle.setText(bookingInfo.getVhType());
				// The raw pickup time is formatted for display by Common.miliToDateNoYear.
				tvTime.setText(Common.miliToDateNoYear(bookingInfo.getPickupTime()));

				TextView tvLabel4 = (TextView) rootView
						.findViewById(R.id.tvLabel4);
				tvLabel4.setVisibility(View.GONE);
				TextView tvLabel5 = (TextView) rootView
						.findViewById(R.id.tvLabel5);
				rootView.findViewById(R.id.tvLabel6).setVisibility(View.GONE);

				tvLabel5.setVisibility(View.GONE);
				tvDistance.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvTravelTime.setVisibility(View.GONE);

			} else if (bookingInfo.getStatus().equalsIgnoreCase("Expired")) {
				tvStatus.setText(bookingInfo.getStatus());
				tvStatus.setTextColor(getActivity().getResources().getColor(R.color.app_theme_color));
				tvService.setText(bookingInfo.getServiceType());
				tvVehicle.setText(bookingInfo.getVhType());
				tvTime.setText(Common.miliToDateNoYear(bookingInfo.getPickupTime()));

				TextView tvLabel4 = (TextView) rootView
						.findViewById(R.id.tvLabel4);
				tvLabel4.setVisibility(View.GONE);
				TextView tvLabel5 = (TextView) rootView
						.findViewById(R.id.tvLabel5);
				rootView.findViewById(R.id.tvLabel6).setVisibility(View.GONE);

				tvLabel5.setVisibility(View.GONE);
				tvDistance.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvTravelTime.setVisibility(View.GONE);
			} else if (bookingInfo.getStatus().equalsIgnoreCase("canceled") || bookingInfo.getStatus().equalsIgnoreCase("cancelled")) {
				tvStatus.setText(bookingInfo.getStatus());
				tvStatus.setTextColor(getActivity().getResources().getColor(R.color.app_theme_color));
				tvService.setText(bookingInfo.getServiceType());
				tvVehicle.setText(bookingInfo.getVhType());
				tvTime.setText(Common.miliToDateNoYear(bookingInfo.getPickupTime()));

				TextView tvLabel4 = (TextView) rootView
						.findViewById(R.id.tvLabel4);
				tvLabel4.setVisibility(View.GONE);
				TextView tvLabel5 = (TextView) rootView
						.findViewById(R.id.tvLabel5);
				rootView.findViewById(R.id.tvLabel6).setVisibility(View.GONE);

				tvLabel5.setVisibility(View.GONE);
				tvDistance.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvTravelTime.setVisibility(View.GONE);

				// The BR number row is revealed only for a non-empty value; otherwise it keeps its
				// layout visibility.
				String brNo = bookingInfo.getBrNO();
				if (!brNo.isEmpty()) {
					tvbr.setVisibility(View.VISIBLE);
					tvbrNumber.setVisibility(View.VISIBLE);
					tvbrNumber.setText(brNo);
				}

			} else if (bookingInfo.getStatus().equalsIgnoreCase("deleted")) {

				tvStatus.setText(bookingInfo.getStatus());
				tvStatus.setTextColor(getActivity().getResources().getColor(R.color.app_theme_color));
				tvService.setText(bookingInfo.getServiceType());
				tvVehicle.setText(bookingInfo.getVhType());
				tvTime.setText(Common.miliToDateNoYear(bookingInfo.getPickupTime()));

				TextView tvLabel4 = (TextView) rootView
						.findViewById(R.id.tvLabel4);
				tvLabel4.setVisibility(View.GONE);
				TextView tvLabel5 = (TextView) rootView
						.findViewById(R.id.tvLabel5);
				rootView.findViewById(R.id.tvLabel6).setVisibility(View.GONE);

				tvLabel5.setVisibility(View.GONE);
				tvDistance.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvTravelTime.setVisibility(View.GONE);

				String brNo = bookingInfo.getBrNO();
				if (!brNo.isEmpty()) {
					tvbr.setVisibility(View.VISIBLE);

					tvbrNumber.setVisibility(View.VISIBLE);
					tvbrNumber.setText(brNo);

				}

			}

			else if (bookingInfo.getStatus().equalsIgnoreCase("Confirmed")) {
				tvStatus.setText(bookingInfo.getStatus());
				tvStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
				tvService.setText(bookingInfo.getServiceType());
				tvVehicle.setText(bookingInfo.getVhType());
				tvTime.setText(Common.miliToDateNoYear(bookingInfo.getPickupTime()));

				TextView tvLabel4 = (TextView) rootView
						.findViewById(R.id.tvLabel4);
				tvLabel4.setVisibility(View.GONE);
				TextView tvLabel5 = (TextView) rootView
						.findViewById(R.id.tvLabel5);
				rootView.findViewById(R.id.tvLabel6).setVisibility(View.GONE);
				// Unlike the other branches, Confirmed shows the BR label and provider name views
				// unconditionally.
				rootView.findViewById(R.id.tvbr).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.tvspName).setVisibility(View.VISIBLE);

				tvLabel5.setVisibility(View.GONE);
				tvDistance.setVisibility(View.GONE);
				tvAmount.setVisibility(View.GONE);
				tvTravelTime.setVisibility(View.GONE);
				rootView.findViewById(R.id.llMobi).setVisibility(View.VISIBLE);
				// Provider name and mobile are shown on two lines in one view, for example
				// "Name\n98xxxxxxx".
				tvsp.setText(bookingInfo.getSpName() + "\n"
						+ bookingInfo.getSpMobile());
				tvsp.setVisibility(View.VISIBLE);

				ImageButton btnCallSP = (ImageButton) rootView
						.findViewById(R.id.btnCallSP);
				// The call button is revealed only when a mobile number is present; otherwise it
				// keeps its layout visibility.
				if (!bookingInfo.getSpMobile().equals("")) {
					btnCallSP.setVisibility(View.VISIBLE);
				}
				final BookingInfo finalBookingInfo1 = bookingInfo;
				btnCallSP.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in without placing
						// the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse("tel:" + finalBookingInfo1.getSpMobile()));
						getActivity().startActivity(intent);
					}
				});
				// Here the BR number view is filled and shown even when empty; the check below
				// only re-applies the same values for a non-empty number.
				tvbrNumber.setText(bookingInfo.getBrNO());
				tvbrNumber.setVisibility(View.VISIBLE);
				String brNo = bookingInfo.getBrNO();
				if (!brNo.isEmpty()) {
					tvbr.setVisibility(View.VISIBLE);

					tvbrNumber.setVisibility(View.VISIBLE);
					tvbrNumber.setText(brNo);
				}
			} else if (bookingInfo.getStatus().equalsIgnoreCase("closed") || bookingInfo.getStatus().equalsIgnoreCase("CheckedOut") || bookingInfo.getStatus().equalsIgnoreCase("Checked Out")) {
				tvStatus.setText(bookingInfo.getStatus());
				tvStatus.setTextColor(getActivity().getResources().getColor(R.color.green));
				tvService.setText(bookingInfo.getServiceType());
				// Vehicle is joined with hyphens: type "Sedan", model "M1" and registration "AB12"
				// display as "Sedan-M1-AB12".
				tvVehicle.setText(bookingInfo.getVhType() + "-" + bookingInfo.getModel() + "-" + bookingInfo.getVehicleRegNo());
				tvTime.setText(Common.miliToDateNoYear(bookingInfo.getPickupTime()));

				// A missing invoice hides all three metric rows and their labels. With an invoice,
				// each empty metric hides only its own value and keeps its label.
				Invoice invoice = bookingInfo.getInvoice();
				if (invoice != null) {

					if (!invoice.getTravelledKms().equals("")) {
						// Distance gets a unit suffix: "12.5" displays as "12.5 KM".
						tvDistance.setText(invoice.getTravelledKms() + " KM");
					} else {
						tvDistance.setVisibility(View.GONE);
					}

					if (!invoice.getTravelledMins().equals("")) {
						tvTravelTime.setText(invoice.getTravelledMins() + " Mins");
					} else {
						tvTravelTime.setVisibility(View.GONE);
					}

					if (!invoice.getTotalAmount().equals("")) {
						// Amount is shown after a rupee sign, so "250" displays as "₹ 250".
						tvAmount.setText("₹ " + invoice.getTotalAmount());
					} else {
						tvAmount.setVisibility(View.GONE);
					}


				} else {
					tvDistance.setVisibility(View.GONE);
					tvAmount.setVisibility(View.GONE);
					tvTravelTime.setVisibility(View.GONE);
					rootView.findViewById(R.id.tvLabel4).setVisibility(View.GONE);
					rootView.findViewById(R.id.tvLabel5).setVisibility(View.GONE);
					rootView.findViewById(R.id.tvLabel6).setVisibility(View.GONE);
					tvAmount.setVisibility(View.GONE);
					tvTravelTime.setVisibility(View.GONE);

				}
				String brNo = bookingInfo.getBrNO();
				if (!brNo.isEmpty()) {
					tvbr.setVisibility(View.VISIBLE);

					tvbrNumber.setVisibility(View.VISIBLE);
					tvbrNumber.setText(brNo);
				}


				// Cash shows "Settled" and credit shows "Credit"; any other option leaves label 7
				// and the payment status at their layout defaults.
				int payOption = bookingInfo.getBookingPaymentOption();
				if (payOption == AppConstants.PAYMENT_TYPE_CASH) {
					rootView.findViewById(R.id.tvLabel7).setVisibility(View.VISIBLE);
					TextView tvPayStatus = (TextView) rootView.findViewById(R.id.tvStatus);
					tvPayStatus.setVisibility(View.VISIBLE);
					tvPayStatus.setText("Settled");
				} else if (payOption == AppConstants.PAYMENT_TYPE_CREDIT) {
					rootView.findViewById(R.id.tvLabel7).setVisibility(View.VISIBLE);
					TextView tvPayStatus = (TextView) rootView.findViewById(R.id.tvStatus);
					tvPayStatus.setVisibility(View.VISIBLE);
					tvPayStatus.setText("Credit");
				}

				// The invoice button is only shown and wired for closed or checked-out bookings.
				Button btnViewInvoice = (Button) rootView.findViewById(R.id.btnViewInvoice);
				btnViewInvoice.setVisibility(View.VISIBLE);
				final BookingInfo finalBookingInfo2 = bookingInfo;
				btnViewInvoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						asynkFile = new AsyncTask<String, Void, File>() {
							ProgressDialog progressDialog;

							@Override
							protected void onPreExecute() {
								try {

									// Dialog creation is guarded so a failure here does not stop
									// the task; progressDialog then stays null and the later null
									// checks skip it.
									progressDialog = Common.createProgressDiaolog(getActivity(), "Please wait...");

									progressDialog.show();
								} catch (Exception e) {

								}

								super.onPreExecute();
							}

							@Override
							protected File doInBackground(String... params) {
								File invoiceFile = null;

								try {

									// Request shape:
									// {"genDevDetails":{"imei":…,"version":…},"requestDetails":{"fileType":…,"tripId":…}}.
									JSONObject main = new JSONObject();

									JSONObject deviceDetails = new JSONObject();


									deviceDetails.put("imei", State.getState().getDeviceIMEI());
									deviceDetails.put("version", State.getState().getAppVersion());

									main.put("genDevDetails", deviceDetails);

									JSONObject file = new JSONObject();
									file.put("fileType", AppConstants.FILE_TYPE_INVOICE);
									file.put("tripId", finalBookingInfo2.getTripId());

									main.put("requestDetails", file);

									System.out.println("invoice requests  " + main.toString());
									// Common.downloadFile posts the JSON to "getFile" under the
									// parameter "requestJson"; if JSON building throws first,
									// invoiceFile stays null.
									invoiceFile = Common.downloadFile(getActivity(), main.toString(), "getFile", "requestJson");

								} catch (JSONException e) {
									e.printStackTrace();
								}


								return invoiceFile;
							}

							@Override
							protected void onPostExecute(File invoiceFile) {


								if (progressDialog != null)
									progressDialog.cancel();
								// A null file shows nothing: the dialog closes and no viewer or
								// message appears.
								if (invoiceFile != null) {

									Intent target = new Intent(Intent.ACTION_VIEW);
									target.setDataAndType(Uri.fromFile(invoiceFile), "application/pdf");
									// NO_HISTORY keeps the viewer out of the back stack once the
									// user leaves it.
									target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

									// The chooser lets the user pick a PDF app; if none can handle
									// the type, ActivityNotFoundException is caught and a toast is
									// shown.
									Intent intent = Intent.createChooser(target, "Open File");
									try {
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Toast.makeText(getActivity(), "No application found to open pdf file", Toast.LENGTH_LONG).show();

									}

								}

								super.onPostExecute(invoiceFile);
							}

							@Override
							protected void onCancelled() {
								if (progressDialog != null)
									progressDialog.cancel();
							}
						};
						asynkFile.execute();
					}
				});

			}
		}
		return rootView;
	}


	/**
	 * cancel(true) interrupts the worker. The task then runs onCancelled instead of onPostExecute,
	 * so no toast or fragment transaction fires after this fragment is gone.
	 */
	@Override
	public void onDestroy() {
		if (asynk != null) {
			asynk.cancel(true);
		}
		if (asynkFile != null) {
			asynkFile.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
