/*
 * Shows the user's stored profile and favourite addresses, and lets the user edit the profile and
 * save it to the server. onCreateView inflates the layout and fills the fields from the profile in
 * the local database held by State. It also lists the preferred service providers, except in the
 * service-provider app, and wires the add-location, edit and save controls. Save checks the fields
 * in a fixed order and posts a JSON body from an AsyncTask. On a "success" status it writes the
 * same values to the local database, locks the form and redraws the favourites. onResume then
 * picks the mode: registration when hosted by RegistrationActivity, otherwise read-only or editing
 * focused on the emergency number, depending on the fragment arguments.
 */
package com.alvilix.odoconuser.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.Address;
import com.alvilix.odoconuser.pojo.Profile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * These inputs are bound in onCreateView and stay null before it runs, which is why
     * enableProfile and disableProfile check each one for null.
     */
    EditText etName = null, etMobile = null, etEmail = null, etAlternateEmail, etAlternateMobile, etEmergencyMobile;
    Button btnSave = null;
    /**
     * Only enableEdit sets this to true; the save request sends it as the "isEdit" flag.
     */
    boolean isEdit = false;
    LinearLayout linFav = null;
    /**
     * Holds the latest save task so onDestroy can cancel it; each save click replaces it, so only
     * the most recent task can be cancelled.
     */
    AsyncTask<String, Void, String> asynkSaveprofile = null;
    View rootView = null;
    /**
     * Read from the arguments in onResume, and only when hosted by RegistrationActivity; when
     * true, a successful save moves on to UserMain and finishes the current activity.
     */
    boolean newprofile = false;
    ImageButton btnEditProfile;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);


        etName = (EditText) rootView.findViewById(R.id.etName);
        etMobile = (EditText) rootView.findViewById(R.id.etMobile);
        etAlternateMobile = (EditText) rootView.findViewById(R.id.etAlternateMobile);
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        etAlternateEmail = (EditText) rootView.findViewById(R.id.etAlternateEmail);
        etEmergencyMobile = (EditText) rootView.findViewById(R.id.etEmergencyMobile);

        TextView tvPreferdSp = (TextView) rootView.findViewById(R.id.tvPreferdSp);
        TextView tvCorp = (TextView) rootView.findViewById(R.id.tvCorp);
        TextView tvCorpName = (TextView) rootView.findViewById(R.id.tvCorpName);
        LinearLayout linPrederdSp = (LinearLayout) rootView.findViewById(R.id.linPrederdSp);


        linFav = (LinearLayout) rootView.findViewById(R.id.favLin);
        TextView addFav = (TextView) rootView.findViewById(R.id.tvAddLoc);
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Opens MapViewFragment with no arguments to add a new favourite, unlike the geo-location
        // link in showuserAddress, which passes an existing address.
        addFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapViewFragment map = new MapViewFragment();
                Common.showFragmentAdd(getActivity(), map, true, FragmentTag.ADDFAVOURITE.getTag());
            }
        });
        btnEditProfile = (ImageButton) rootView.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEdit();
            }
        });

        // With no stored profile, the fields stay empty and the corporate and preferred-provider
        // sections keep their inflated state.
        Profile profile = State.getState().db.getUserProfile();
        if (profile != null) {
            etName.setText(profile.getName());
            etMobile.setText(profile.getMobile());
            etEmail.setText(profile.getEmail());
            etAlternateMobile.setText(profile.getAltrMobile());
            etAlternateEmail.setText(profile.getAltrEmail());
            etEmergencyMobile.setText(profile.getEmergencyMobile());
            String corporate = profile.getCorporate();
            // A null or empty corporate name hides the corporate label and leaves tvCorpName
            // untouched.
            if (corporate != null && !corporate.isEmpty()) {
                tvCorpName.setText(corporate);
            } else {
                tvCorp.setVisibility(View.GONE);
            }
            if (!Common.isSerivceProviderApp()) {
                // One plain TextView is appended for each distinct preferred provider name, in the
                // set's iteration order; an empty or null set adds nothing.
                Set<String> preferdSPList = State.getState().db.getDistinctPreferdServiceProvider();
                if (preferdSPList != null && preferdSPList.size() > 0) {
                    Iterator<String> itr = preferdSPList.iterator();
                    while (itr.hasNext()) {
                        String spName = itr.next();
                        TextView tvSpName = new TextView(getActivity());
                        tvSpName.setText(spName);
                        linPrederdSp.addView(tvSpName);
                    }
                }
            } else {
                linPrederdSp.setVisibility(View.GONE);
                tvPreferdSp.setVisibility(View.GONE);
            }
        }

        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so input of only spaces counts as empty in the checks
                // below.
                final String name = etName.getText().toString().trim();
                final String mobile = etMobile.getText().toString().trim();
                final String email = etEmail.getText().toString().trim();
                final String alternateEmail = etAlternateEmail.getText().toString().trim();
                final String alternateMobile = etAlternateMobile.getText().toString().trim();
                final String emergencyMobile = etEmergencyMobile.getText().toString().trim();

                // Only the first failing check shows a toast, and nothing is sent unless all
                // checks pass. The length checks count characters, not digits: mobile "98765"
                // fails, while any 10-character text passes. The alternate email and alternate
                // mobile are optional and pass when empty, but the emergency mobile is required.
                if (name.equals("") || email.equals("") || mobile.equals("")) {
                    Toast.makeText(getActivity(), "Please enter required field", Toast.LENGTH_LONG).show();
                } else if (mobile.length() != 10) {
                    Toast.makeText(getActivity(), "Enter valid mobile number", Toast.LENGTH_LONG).show();
                } else if (!Common.isValidEmail(email)) {
                    Toast.makeText(getActivity(), "Enter valid email", Toast.LENGTH_LONG).show();
                } else if ((!alternateEmail.isEmpty()) && (!Common.isValidEmail(alternateEmail))) {
                    Toast.makeText(getActivity(), "Enter valid alternate email", Toast.LENGTH_LONG).show();
                } else if (!alternateMobile.isEmpty() && alternateMobile.length() != 10) {
                    Toast.makeText(getActivity(), "Enter valid alternate mobile number", Toast.LENGTH_LONG).show();
                } else if (email.equalsIgnoreCase(alternateEmail)) {
                    Toast.makeText(getActivity(), "Primary email and alternate email should not be same", Toast.LENGTH_LONG).show();
                } else if (mobile.equalsIgnoreCase(alternateMobile)) {
                    Toast.makeText(getActivity(), "Primary mobile and alternate mobile should not be same", Toast.LENGTH_LONG).show();
                } else if (emergencyMobile.isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter emergency mobile number", Toast.LENGTH_LONG).show();
                } else if (emergencyMobile.length() != 10) {
                    Toast.makeText(getActivity(), "Please enter valid emergency mobile number", Toast.LENGTH_LONG).show();
                } else if (mobile.equalsIgnoreCase(emergencyMobile)) {
                    Toast.makeText(getActivity(), "Primary mobile and emergency mobile should not be same", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The request body is {"profData": {name, mobile, email, alternateEmail,
                        // alternateMobile, isEdit, emrgncyContact, genDevDetails}}, where the
                        // device details come from ServerCommunication.SyncData().
                        final JSONObject main = new JSONObject();
                        JSONObject profile = new JSONObject();
                        profile.put("name", name);
                        profile.put("mobile", mobile);
                        profile.put("email", email);
                        profile.put("alternateEmail", alternateEmail);
                        profile.put("alternateMobile", alternateMobile);
                        if (isEdit) {
                            profile.put("isEdit", true);
                        } else {
                            profile.put("isEdit", false);
                        }
                        profile.put("emrgncyContact", emergencyMobile);
                        profile.put("genDevDetails", ServerCommunication.SyncData());

                        main.put("profData", profile);
                        asynkSaveprofile = new AsyncTask<String, Void, String>() {
                            ProgressDialog progressDialog = null;

                            @Override
                            protected void onPreExecute() {
                                // Any failure to show the dialog is swallowed, so the save still
                                // goes ahead without a progress indicator.
                                progressDialog = Common.createProgressDiaolog(getActivity(), "Please wait....");
                                try {
                                    if (progressDialog != null) {
                                        progressDialog.show();
                                    }
                                } catch (Exception e) {

                                }
                                super.onPreExecute();
                            }

                            @Override
                            protected void onPostExecute(String response) {
                                // The dialog is closed before the response is read, so it also
                                // closes on the error paths below.
                                try {
                                    if (progressDialog != null) {
                                        progressDialog.cancel();
                                    }
                                } catch (Exception e) {

                                }
                                // Any response other than the literal string "exception" is parsed
                                // as JSON. On that sentinel, or on a JSONException, the dialog
                                // still closes, a failed connection is shown and the form stays
                                // editable.
                                if(!response.equals("exception")) {
                                    try {
                                        JSONObject main = new JSONObject(response);
                                        Log.d("ua", "save profile response" + response);

                                        // A response without "status", or with a status other than
                                        // "success" or "alreadyPresent", closes the dialog and
                                        // shows no message.
                                        if (main.has("status")) {
                                            String status = (String) main.get("status");
                                            if (status.equals("success")) {
                                                Toast.makeText(getActivity(), "Profile saved succesfully.", Toast.LENGTH_LONG).show();
                                                // The corporate name and corporate emergency mobile
                                                // are not on this form, so they are copied from the
                                                // stored profile to keep the local write from losing
                                                // them; they are empty strings when no profile is
                                                // stored.
                                                Profile profile = State.getState().db.getUserProfile();
                                                String corpName = "";
                                                String corpEmregency = "";
                                                if (profile != null) {
                                                    corpName = profile.getCorporate();
                                                    corpEmregency = profile.getCorpEmergencyMobile();
                                                }
                                                // The local record is written only after the server
                                                // reports success, from the trimmed values captured
                                                // at click time, together with the device IMEI from
                                                // State.
                                                State.getState().db.insertUserProfile(name, mobile, email, "", emergencyMobile, 1, corpName, State.getState().getDeviceIMEI(), alternateMobile, alternateEmail, corpEmregency);
                                                // This locks the fields that enableEdit unlocked,
                                                // hides save, and brings back the edit button and
                                                // favourites sections that enableEdit hid.
                                                etName.setEnabled(false);
                                                etEmail.setEnabled(false);
                                                etAlternateMobile.setEnabled(false);
                                                etAlternateEmail.setEnabled(false);
                                                etEmergencyMobile.setEnabled(false);

                                                btnSave.setVisibility(View.GONE);
                                                rootView.findViewById(R.id.linFavAdd).setVisibility(View.VISIBLE);
                                                rootView.findViewById(R.id.tvAddLoc).setVisibility(View.VISIBLE);
                                                rootView.findViewById(R.id.favLin).setVisibility(View.VISIBLE);
                                                btnEditProfile.setVisibility(View.VISIBLE);


                                                // The favourites are read again; their headers are
                                                // shown only when at least one address exists.
                                                ArrayList<Address> address = State.getState().db.getAllAddress();
                                                if (address.size() > 0) {
                                                    showuserAddress(address);
                                                    rootView.findViewById(R.id.tvColorAdd).setVisibility(View.VISIBLE);
                                                    rootView.findViewById(R.id.tvFavourites).setVisibility(View.VISIBLE);

                                                } else {
                                                    rootView.findViewById(R.id.tvColorAdd).setVisibility(View.GONE);
                                                    rootView.findViewById(R.id.tvFavourites).setVisibility(View.GONE);

                                                }
                                                // Registration flow: the fragment is removed and the
                                                // host activity finished after UserMain is started,
                                                // so Back does not return to the registration form.
                                                if (newprofile) {
                                                    Intent intent = new Intent(getActivity(), UserMain.class);
                                                    startActivity(intent);
                                                    getActivity().getSupportFragmentManager().beginTransaction().remove(ProfileFragment.this).commit();
                                                    getActivity().finish();
                                                }

                                            } else if (status.equals("alreadyPresent")) {
                                                Toast.makeText(getActivity(), "Mobile number already registered.", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Not able to connect to ODOCON", Toast.LENGTH_LONG).show();
                                }
                                super.onPostExecute(response);
                            }

                            @Override
                            protected void onCancelled() {
                                // Cancelled in onDestroy: the dialog is closed here instead.
                                try {
                                    if (progressDialog != null) {
                                        progressDialog.cancel();
                                    }
                                } catch (Exception e) {

                                }
                                super.onCancelled();
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                // Runs off the main thread. The returned string goes to
                                // onPostExecute unchanged, where "exception" is handled separately
                                // from JSON.
                                return Common.prepareHTTPRequest(main.toString(), "updateEmployee", "profData");
                            }
                        }.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The first render of the favourites; when there are none, their colour bar and heading
        // are hidden.
        ArrayList<Address> address = State.getState().db.getAllAddress();
        if (address.size() > 0) {
            showuserAddress(address);
        } else {

            rootView.findViewById(R.id.tvColorAdd).setVisibility(View.GONE);
            rootView.findViewById(R.id.tvFavourites).setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Returns the last position whose item equals myString, or 0 when nothing matches or the
     * spinner is empty. For items [A, B, A] and "A", the loop sets index to 0 and then to 2, and
     * returns 2. A missing value cannot be told apart from a match at position 0.
     */
    private int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;

            }
        }
        return index;
    }

    /**
     * Unlocks only name, mobile and email and shows save; the null checks let callers use it
     * before onCreateView.
     */
    public void enableProfile() {
        if (etName != null) {
            etName.setEnabled(true);
        }
        if (etMobile != null) {
            etMobile.setEnabled(true);
        }
        if (etEmail != null) {
            etEmail.setEnabled(true);
        }

        if (btnSave != null) {
            btnSave.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Locks name, mobile and email and hides save; btnSave is used without a null check, so it
     * needs onCreateView to have run.
     */
    public void disableProfile() {
        if (etName != null) {
            etName.setEnabled(false);
        }
        if (etMobile != null) {
            etMobile.setEnabled(false);
        }
        if (etEmail != null) {
            etEmail.setEnabled(false);
        }

        btnSave.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the favourites list from scratch. For each address it adds a vertical block holding
     * a name label and a read-only address field. When a coordinate is missing, it also adds a red
     * link that opens the map for that address.
     */
    public void showuserAddress(final ArrayList<Address> addList) {
        linFav.removeAllViews();
        // The typeface is loaded once per call and shared by every row.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        for (int i = 0; i < addList.size(); i++) {
            final Address add = addList.get(i);

            final String address, name;
            address = add.getAddress();
            name = add.getAddressName();
            final float lat, lng;
            lat = add.getLat();
            lng = add.getLng();

            LinearLayout llAddres = new LinearLayout(getActivity());
            // Vertical padding of 10dp, converted to pixels for this device's density by
            // Common.convertDipToPx.
            int padding = Common.convertDipToPx(10, getActivity());
            llAddres.setPadding(0, padding, 0, padding);
            llAddres.setOrientation(LinearLayout.VERTICAL);

            TextView tvName = new TextView(getActivity());
            tvName.setTypeface(tf);
            tvName.setTextColor(getActivity().getResources().getColor(R.color.gray));
            // A null name leaves the label blank, but the label is still added, so the rows keep
            // the same layout.
            if (name != null) {
                tvName.setText(name);
            }
            llAddres.addView(tvName);
            EditText etAddress = new EditText(getActivity());
            etAddress.setTypeface(tf);
            etAddress.setText(address);
            etAddress.setEnabled(false);
            etAddress.setBackgroundResource(R.drawable.editext_style);
            etAddress.setTextColor(getActivity().getResources().getColor(R.color.ui_background_black));
            llAddres.addView(etAddress);
            linFav.addView(llAddres);
            LinearLayout llgetGeo;
            // A coordinate of exactly 0.0 counts as missing. For example, lat 12.9 with lng 0.0
            // still shows the update link.
            if (lat == 0.0 || lng == 0.0) {
                llgetGeo = new LinearLayout(getActivity());
                TextView btngetGeo = new TextView(getActivity());
                String geoText = "<font color='red'>Address's Geo Location not available</font> <br><u><font color='red'>Update Geo-Location</font></u></br>";
                btngetGeo.setText(Html.fromHtml(geoText), TextView.BufferType.SPANNABLE);
                btngetGeo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MapViewFragment map = new MapViewFragment();
                        Bundle bndle = new Bundle();
                        // The Address is passed as a Parcelable under "address", so
                        // MapViewFragment works on this entry rather than a new one.
                        bndle.putParcelable("address", add);
                        map.setArguments(bndle);
                        Common.showFragmentAdd(getActivity(), map, true, FragmentTag.ADDFAVOURITE.getTag());
                    }
                });
                llgetGeo.addView(btngetGeo);
                linFav.addView(llgetGeo);
            }


        }

    }

    @Override
    public void onDestroy() {
        // Only a RUNNING task is cancelled; cancel(true) may interrupt the request, and
        // onCancelled runs instead of onPostExecute.
        if (asynkSaveprofile != null && asynkSaveprofile.getStatus() == AsyncTask.Status.RUNNING) {
            asynkSaveprofile.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // This work runs only while the fragment is attached, since it needs the host activity.
        if (isAdded()) {
            String parentActivity = getActivity().getClass().getSimpleName();
            Log.d("ua", "callling activity ............." + parentActivity);
            // The mode is chosen by comparing the host activity's simple class name.
            if (parentActivity.equals("RegistrationActivity")) {
                Bundle bundle = getArguments();
                String mobile = "";
                if (bundle != null) {
                    mobile = bundle.getString("mobile");
                    newprofile = bundle.getBoolean("newprofile");
                }
                // Registration mode hides the edit button and favourites and unlocks the other
                // fields. The mobile number comes from the arguments and is not unlocked here.
                rootView.findViewById(R.id.btnEditProfile).setVisibility(View.GONE);
                rootView.findViewById(R.id.favLin).setVisibility(View.GONE);
                rootView.findViewById(R.id.tvAddLoc).setVisibility(View.GONE);
                etName.setEnabled(true);
                etEmail.setEnabled(true);
                etAlternateEmail.setEnabled(true);
                etAlternateMobile.setEnabled(true);
                etEmergencyMobile.setEnabled(true);
                etMobile.setText(mobile);

            } else {
                // Outside registration: with arguments whose "emergencyNUmber" is true, the form
                // opens for editing with focus on the emergency field. Other arguments change
                // nothing, and no arguments lock the form.
                Bundle bundle = getArguments();
                if (bundle != null) {
                    if (bundle.containsKey("emergencyNUmber")) {
                        boolean emergencyNUmber = bundle.getBoolean("emergencyNUmber");
                        if (emergencyNUmber) {
                            enableEdit();
                            etEmergencyMobile.requestFocus();
                        }
                    }
                } else {
                    disableProfile();
                }

            }
        }
        super.onResume();
    }

    /**
     * Marks the next save as an edit, shows save and hides the favourites sections. The primary
     * mobile stays locked here; only enableProfile unlocks it.
     */
    public void enableEdit() {
        isEdit = true;
        btnEditProfile.setVisibility(View.GONE);
        etName.setEnabled(true);
        etEmail.setEnabled(true);
        etAlternateMobile.setEnabled(true);
        etAlternateEmail.setEnabled(true);
        etEmergencyMobile.setEnabled(true);
        btnSave.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.tvColorAdd).setVisibility(View.GONE);
        rootView.findViewById(R.id.tvFavourites).setVisibility(View.GONE);
        rootView.findViewById(R.id.linFavAdd).setVisibility(View.GONE);
        rootView.findViewById(R.id.tvAddLoc).setVisibility(View.GONE);
        rootView.findViewById(R.id.favLin).setVisibility(View.GONE);

    }
}
