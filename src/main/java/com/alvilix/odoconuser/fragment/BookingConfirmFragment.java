/*
 * Turns a booking Bundle into a readable summary and, on confirm, into a bookingRequest sent off
 * the UI thread. onCreateView reads the arguments once and hands the same Bundle to both click
 * listeners. sendBooking builds the deviceData JSON in doInBackground, and onPostExecute shows the
 * server's msg and pops the screen only on a success status. The asynk field links sendBooking to
 * onDestroy, which cancels the running task.
 */
package com.alvilix.odoconuser.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.AppConstants;
import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.common.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the booking that RentFragment put in the arguments (vhType, vhTypeId, serviceType,
 * rideType, paymentType, userLat, userLng, rideTime, favAddress). Confirm sends it as
 * "bookingRequest"; on success the screen closes and the booking comes back as the current status
 * through the sync. Cancel closes the screen.
 */
public class BookingConfirmFragment extends Fragment {

    View rootView = null;
    /**
     * Only the newest task is kept: each confirm click starts a fresh one and overwrites this
     * field, so onDestroy can cancel just that one.
     */
    AsyncTask<String, Void, String> asynk = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booking_confirm, container, false);
        // A missing key reads as the Bundle default (0 for ints, longs and floats, false for
        // booleans, null for strings), so the summary can show "Vehicle: null".
        final Bundle booking = getArguments();

        // ride later shows the picked time; rideTime is ignored for ride now
        String pickupTime = "Now";
        if (booking.getInt("rideType") == AppConstants.APP_RIDE_TYPE_RIDELATER) {
            pickupTime = Common.miliToDateNoYear(booking.getLong("rideTime"));
        }
        // Any paymentType other than PAYMENT_TYPE_CASH shows as CREDIT.
        String payment = booking.getInt("paymentType") == AppConstants.PAYMENT_TYPE_CASH ? "CASH" : "CREDIT";
        // Prints five decimals in the default locale: userLat 12.9716 and userLng 77.5946 give
        // "12.97160, 77.59460". Some locales print a comma as the decimal mark.
        String pickupPoint = String.format("%.5f, %.5f", booking.getFloat("userLat"), booking.getFloat("userLng"));
        if (booking.getBoolean("favAddress")) {
            pickupPoint += " (favourite)";
        }
        TextView tvBookingSummary = (TextView) rootView.findViewById(R.id.tvBookingSummary);
        tvBookingSummary.setText("Vehicle: " + booking.getString("vhType")
                + "\nService: " + booking.getString("serviceType")
                + "\nPayment: " + payment
                + "\nPickup: " + pickupTime
                + "\nPickup point: " + pickupPoint);

        Button btnCancelBooking = (Button) rootView.findViewById(R.id.btnCancelBooking);
        btnCancelBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button btnConfirmBooking = (Button) rootView.findViewById(R.id.btnConfirmBooking);
        btnConfirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBooking(booking);
            }
        });
        return rootView;
    }

    public void sendBooking(final Bundle booking) {
        asynk = new AsyncTask<String, Void, String>() {
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = Common.createProgressDiaolog(getActivity(), "Please wait...");
                progressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                // main.put runs last, so if any earlier put throws, the request body is just {}.
                JSONObject main = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    // The IMEI goes both at the top of deviceData and inside genDevDetails, which
                    // SyncData builds from State.
                    data.put("imei", State.getState().getDeviceIMEI());
                    data.put("genDevDetails", ServerCommunication.SyncData());
                    data.put("vhType", booking.getString("vhType"));
                    data.put("vhTypeId", booking.getInt("vhTypeId"));
                    data.put("serviceType", booking.getString("serviceType"));
                    data.put("rideType", booking.getInt("rideType"));
                    data.put("paymentType", booking.getInt("paymentType"));
                    // The floats are widened to double, so the JSON may carry more digits than the
                    // five in the summary.
                    data.put("lat", booking.getFloat("userLat"));
                    data.put("long", booking.getFloat("userLng"));
                    // Sent for ride now too, where it is whatever the Bundle holds, or 0 if
                    // absent.
                    data.put("rideTime", booking.getLong("rideTime"));
                    data.put("favAddress", booking.getBoolean("favAddress"));
                    main.put("deviceData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // onPostExecute reads a null result or the text "exception" as a failed
                // connection.
                return Common.prepareHTTPRequest(main.toString(), "bookingRequest", "deviceData");
            }

            @Override
            protected void onPostExecute(String response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Log.d("ua", "booking response " + response);
                if (response != null && !response.equalsIgnoreCase("exception")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String msg = obj.optString("msg");
                        // optString gives "" for a missing msg, so no toast is shown then.
                        if (!msg.equals("")) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                        // Any other status, or a reply that is not JSON, leaves the screen open so
                        // the user can confirm again.
                        if (obj.optString("status").equalsIgnoreCase("success")) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Not able to connect to Server", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(response);
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        if (asynk != null) {
            // cancel(true) interrupts doInBackground, and a cancelled AsyncTask skips
            // onPostExecute, so no toast or back-stack pop runs for a destroyed screen. A request
            // already sent is not taken back.
            asynk.cancel(true);
        }
        super.onDestroy();
    }
}
