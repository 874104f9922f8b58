/*
 * Shows a map of nearby vehicles for the rent vertical and walks the user through a booking: pick
 * a vehicle type, choose ride now or later, pick service and payment, then confirm to open
 * BookingConfirmFragment with a Bundle of the choices. onCreateView must run createMap first,
 * because every later method uses the mapView it assigns. Map scrolls, debounced by a
 * DelayedMapListener, call getNearbyVehicles, which stores parsed vehicles in the State singleton.
 * refreshNearByvehicle draws those vehicles, filtered by selectedVHType, and writes arrival times
 * into the type cells that bookingUI registered in State. The map center and zoom are shared
 * through State, so a recreated fragment can restore the last view.
 */
package com.alvilix.odoconuser.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alvilix.odoconuser.AppConstants;
import com.alvilix.odoconuser.MapOverlay;
import com.alvilix.odoconuser.R;
import com.alvilix.odoconuser.ServerCommunication;
import com.alvilix.odoconuser.State;
import com.alvilix.odoconuser.UserMain;
import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.pojo.Address;
import com.alvilix.odoconuser.pojo.NearByServiceProviders;
import com.alvilix.odoconuser.pojo.Profile;
import com.alvilix.odoconuser.pojo.ServiceProvider;
import com.alvilix.odoconuser.pojo.ServiceType;
import com.alvilix.odoconuser.pojo.UIComponenet;
import com.alvilix.odoconuser.pojo.Vehicle;
import com.alvilix.odoconuser.pojo.VehicleType;
import com.alvilix.odoconuser.pojo.VerticalStatus;
import com.alvilix.odoconuser.pojo.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class RentFragment extends Fragment {

    /**
     * Marker for the user's own position; created on the first GPS fix and then moved and
     * re-added, because refreshCurrentLoc clears every overlay before drawing.
     */
    Marker curlocMarker;
    MapView mapView;
    /**
     * False means the next refreshCurrentLoc should recenter on the GPS fix and must not save the
     * current view to State; it becomes true once a fix has been handled.
     */
    boolean setMapCenter;
    View rootView = null;
    /**
     * Id sent as vhTypeId at confirm; it holds the chosen subtype's id when a capacity was picked,
     * otherwise the type's own id, and stays 0 until a type is tapped.
     */
    int selectedVHTypeId = 0;
    /**
     * Either APP_RIDE_TYPE_RIDENOW or APP_RIDE_TYPE_RIDELATER once a booking button is pressed; it
     * also selects which rate types the service picker loads.
     */
    int selectedRideType = 0;
    /**
     * Holds the list position from the payment dialog (0 for CASH, 1 for CREDIT) until confirm
     * maps the shown text to the AppConstants payment codes.
     */
    int selectedPaymentType = 0;
    /**
     * Static so it can be reached without a fragment instance; bookingUI reassigns it on every
     * build, and the text "Select" means no service was chosen.
     */
    public static TextView tvServiceType = null;
    public static String selectedServiceType = "";
    /**
     * Group type name of the selected vehicle; the empty string means no filter, so
     * refreshNearByvehicle draws every nearby vehicle.
     */
    String selectedVHType = "";
    /**
     * The MapOverlay added by the last refreshNearByvehicle, kept so the next refresh can remove
     * it before adding a new one.
     */
    MapOverlay anotationOverLay = null;
    /**
     * Pickup time in epoch milliseconds set by the ride-later dialog and sent as rideTime at
     * confirm; 0 until a time is accepted.
     */
    long selectedTimeMili = 0 ;
    /**
     * Center used for the last nearby-vehicle request; onScroll measures how far the map has moved
     * from it before asking the server again.
     */
    IGeoPoint mapCenter = null;
    /**
     * Forces the next qualifying scroll to send a request whatever the distance; it is set again
     * whenever the zoom drops to 10 or below.
     */
    private boolean firstCall = true;
    /**
     * The one in-flight nearby-vehicle request; a new request cancels the previous one, and
     * onDestroy cancels it.
     */
    AsyncTask<String, Void, String> nearbyVehicleAsynck = null;
    /**
     * Cached booking panel, looked up the first time a response needs to show it.
     */
    View bookingMain = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: createMap assigns mapView, and refreshCurrentLoc reads it.
        // bookingUI runs last, so the first vehicle refresh still sees the type cells already held
        // in State.
        rootView = inflater.inflate(R.layout.fragment_rent, container, false);
        createMap();
        searchLocation();
        // Reset so this first refreshCurrentLoc centers on the GPS fix rather than saving the
        // default view into State.
        setMapCenter = false;
        refreshCurrentLoc();
        bookingUI();
        return rootView;
    }


    /**
     * Rebuilds the vehicle-type strip from the database and resets the panel to its first step,
     * with only the types visible. Each type becomes a RelativeLayout cell with an arrival time
     * above, an icon button and the type name below, and a thin divider on the right. Each cell's
     * views are kept in a ViewHolder so that selection and refreshNearByvehicle can find them
     * later by type name.
     */
    public void bookingUI() {

        LinearLayout linType = (LinearLayout) rootView.findViewById(R.id.linVhType);
        linType.setVisibility(View.VISIBLE);
        linType.removeAllViews();
        // Cleared before the rebuild so that stale cells are not highlighted or timed; the fresh
        // list replaces it at the end of the loop.
        State.getState().getViewHolderList().clear();

        final LinearLayout linBookLayout = (LinearLayout) rootView.findViewById(R.id.linBookButton);
        linBookLayout.setVisibility(View.GONE);

        final LinearLayout linConfirmButton = (LinearLayout) rootView.findViewById(R.id.linConfirmButton);
        linConfirmButton.setVisibility(View.GONE);

        final LinearLayout linServicePaymnet = (LinearLayout) rootView.findViewById(R.id.linServicePaymnet);
        linServicePaymnet.setVisibility(View.GONE);

        LinearLayout linBookMain = (LinearLayout) rootView.findViewById(R.id.linBookMain);
        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_up);
        linBookMain.startAnimation(slide_up);
        linBookMain.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.linTime).setVisibility(View.GONE);
        final ArrayList<VehicleType> vhTypeList = State.getState().db.getVehicleType();
        Log.d("ua", " vehicle types array " + Arrays.toString(vhTypeList.toArray()));
        ArrayList<ViewHolder> viewHolderList = new ArrayList<>();
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        for (int i = 0; i < vhTypeList.size(); i++) {
            final VehicleType type = vhTypeList.get(i);
            ViewHolder vh = new ViewHolder();
            RelativeLayout carType = new RelativeLayout(getActivity());
            RelativeLayout.LayoutParams layoutParamsTime = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tvTime = new TextView(getActivity());
            tvTime.setGravity(Gravity.CENTER);
            // The ids 1000, 1001 and 1002 repeat in every cell; RelativeLayout rules only resolve
            // against siblings in the same parent, so the repeats do not clash across cells.
            tvTime.setId(1000);
            tvTime.setText("");
            tvTime.setTypeface(tf);
            tvTime.setTextColor(getResources().getColor(R.color.silver));

            carType.addView(tvTime, layoutParamsTime);
            vh.setTvTime(tvTime);
            RelativeLayout.LayoutParams layoutParamsCar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsCar.addRule(RelativeLayout.BELOW, tvTime.getId());
            final ImageButton btnCarType = new ImageButton(getActivity());
            btnCarType.setId(1001);
            btnCarType.setBackgroundResource(getCarIcon(type.getTypeName(), false));
            carType.addView(btnCarType, layoutParamsCar);
            // Shows the type's model list in a dialog when there is one. Returning false leaves
            // the long press unconsumed, so the platform can follow it with the normal click that
            // selects the type. Returning true when there are no models consumes the press and
            // selects nothing.
            btnCarType.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d("ua", "subtype available " + vhTypeList.size());
                    String models = type.getModels();
                    if (!models.isEmpty()) {
                        LinearLayout ll = new LinearLayout(getActivity());
                        ll.setOrientation(LinearLayout.VERTICAL);
                        AlertDialog alertDialog = null;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialog = alertDialogBuilder.create();

                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialog = alertDialogBuilder.create();

                        }
                        alertDialog.setTitle(type.getTypeName());
                        TextView tvDetails = new TextView(getActivity());
                        tvDetails.setTextColor(Color.DKGRAY);
                        tvDetails.setGravity(Gravity.CENTER);
                        tvDetails.setTextAppearance(getActivity(), R.style.appFontStyle);
                        tvDetails.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18); // size in DIP
                        tvDetails.setText(type.getModels());
                        alertDialog.setView(tvDetails);
                        alertDialog.setCanceledOnTouchOutside(true);

                        alertDialog.setCancelable(true);
                        alertDialog.show();
                        return false;

                    } else {
                        return true;
                    }
                }
            });
            // Selecting a type: if its group has more than one subtype, the user first picks a
            // capacity. In both paths this button gets the selected icon, the other cells get
            // their plain icon, and refreshCurrentLoc redraws the markers filtered to the new
            // type.
            btnCarType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ArrayList<VehicleType> vhTypeSet = State.getState().db.getVehicleSubType(type.getGroupId());

                    if (vhTypeSet.size() > 1) {
                        Log.d("ua", "subtype available " + vhTypeList.size());
                        // Each capacity sits at the same index as its subtype, so the clicked
                        // position maps straight back; with capacities 4 and 6, position 1 picks
                        // the second subtype's id.
                        String[] capacityList = new String[vhTypeSet.size()];

                        for (int i = 0; i < vhTypeSet.size(); i++) {
                            capacityList[i] = "" + vhTypeSet.get(i).getCapacity();
                        }

                        LinearLayout ll = new LinearLayout(getActivity());
                        ll.setOrientation(LinearLayout.VERTICAL);
                        AlertDialog alertDialog = null;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                            alertDialog = alertDialogBuilder.create();

                        } else {

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                            alertDialog = alertDialogBuilder.create();
                        }
                        alertDialog.setTitle("Select Capacity");

                        alertDialog.setView(ll);
                        ListView lv = new ListView(getActivity());
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_view, capacityList);
                        lv.setAdapter(adapter);
                        final AlertDialog dialog = alertDialog;
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                dialog.cancel();

                                // Only the id comes from the subtype; selectedVHType stays the
                                // group's type name, which is what markers and arrival times are
                                // matched against.
                                selectedVHTypeId = vhTypeSet.get(position).getTypeId();
                                selectedVHType = type.getTypeName();

                                // The Ride Now/Later row is shown only if the confirm step is not
                                // already open, so changing the type in the middle of a booking
                                // keeps the user on the confirm step.
                                if (!(linConfirmButton.getVisibility() ==View.VISIBLE))
                                    linBookLayout.setVisibility(View.VISIBLE);
                                btnCarType.setBackgroundResource(getCarIcon(type.getTypeName(), true));
                                selectedVHType = type.getTypeName();

                                ArrayList<ViewHolder> vhList = State.getState().getViewHolderList();
                                for (int j = 0; j < vhList.size(); j++) {
                                    ViewHolder viewH = vhList.get(j);
                                    Log.d("ua", "vh name " + viewH.getTypeName().getText() + " and " + selectedVHType);
                                    // Cells are deselected by comparing their label text with the
                                    // selected name; a cell whose label equals that name keeps its
                                    // current icon.
                                    if (!viewH.getTypeName().getText().equals(selectedVHType))
                                        viewH.getTypeButton().setBackgroundResource(getCarIcon(viewH.getTypeName().getText().toString(), false));
                                }
                                Log.d("ua", "selected vh type ID  " + selectedVHTypeId);
                                refreshCurrentLoc();

                            }
                        });
                        ll.addView(lv);

                        alertDialog.setCanceledOnTouchOutside(true);

                        alertDialog.setCancelable(true);
                        alertDialog.show();

                    } else {
                        Log.d("ua", "subtype not available " + vhTypeList.size());
                        if(!(linConfirmButton.getVisibility() ==View.VISIBLE))
                            linBookLayout.setVisibility(View.VISIBLE);
                        // Single-subtype path: the group type's own id is used, with no capacity
                        // dialog.
                        btnCarType.setBackgroundResource(getCarIcon(type.getTypeName(), true));

                        selectedVHType = type.getTypeName();
                        selectedVHTypeId = type.getTypeId();

                        ArrayList<ViewHolder> vhList = State.getState().getViewHolderList();
                        Log.d("ua", "selected vehicle type " + selectedVHType);
                        for (int j = 0; j < vhList.size(); j++) {
                            ViewHolder viewH = vhList.get(j);
                            Log.d("ua", "vh name " + viewH.getTypeName().getText() + " and " + selectedVHType);
                            if (!viewH.getTypeName().getText().equals(selectedVHType)) {
                                Log.d("ua", "unselected vehicle  " + viewH.getTypeName().getText());
                                viewH.getTypeButton().setBackgroundResource(getCarIcon(viewH.getTypeName().getText().toString(), false));
                            }
                        }
                        refreshCurrentLoc();

                    }
                }
            });
            vh.setTypeButton(btnCarType);
            RelativeLayout.LayoutParams layoutParamsTypeName = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsTypeName.addRule(RelativeLayout.BELOW, btnCarType.getId());
            TextView tvCarType = new TextView(getActivity());
            tvCarType.setId(1002);
            tvCarType.setText(type.getTypeName());
            tvCarType.setGravity(Gravity.CENTER);
            tvCarType.setTypeface(tf);
            tvCarType.setTextColor(getResources().getColor(R.color.silver));
            vh.setTypeName(tvCarType);
            carType.addView(tvCarType, layoutParamsTypeName);
            TextView tvcolor = new TextView(getActivity());
            tvcolor.setBackground(new ColorDrawable(Color.DKGRAY));
            // Divider: 1 px wide, 50 dp tall, with 17 dp on each side, placed under the time text.
            int height = Common.convertDipToPx(50, getActivity());
            int padding = Common.convertDipToPx(17, getActivity());
            RelativeLayout.LayoutParams layoutParamsMargin = new RelativeLayout.LayoutParams(1, height);
            // Names longer than 6 characters put the divider right of the label instead of the
            // icon. For example, "Premium" (7 characters) is placed after its text, and "SUV"
            // after its button.
            if (type.getTypeName().length() > 6) {
                layoutParamsMargin.addRule(RelativeLayout.RIGHT_OF, tvCarType.getId());
            } else {
                layoutParamsMargin.addRule(RelativeLayout.RIGHT_OF, btnCarType.getId());
            }
            layoutParamsMargin.addRule(RelativeLayout.BELOW, tvTime.getId());
            layoutParamsMargin.setMargins(padding, 0, padding, 0);
            // The last cell gets no divider, so the strip does not end with a line.
            if (i == vhTypeList.size() - 1) {
                tvcolor.setVisibility(View.GONE);
            }
            carType.addView(tvcolor, layoutParamsMargin);
            linType.addView(carType);
            viewHolderList.add(vh);
        }
        // Published so refreshNearByvehicle can write the arrival minutes into each cell's time
        // text.
        State.getState().setViewHolderList(viewHolderList);
        tvServiceType = (TextView) rootView.findViewById(R.id.tvServieType);
        Button btnRideNow = (Button) rootView.findViewById(R.id.btnRideNow);
        btnRideNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default blocks booking. It is cleared when there are no statuses, or when
                // any header of vertical 1 reads Expired, Closed or Cancelled. With statuses but
                // no vertical 1, booking stays blocked.
                boolean alreadyInTrip = true ;
                ArrayList<VerticalStatus>  statuses= State.getState().getVerticalStatuses();
                if(statuses.size()>0){

                    for (Iterator<VerticalStatus> itr = statuses.iterator(); itr.hasNext(); ) {

                        VerticalStatus vs = itr.next();
                        if(vs.getVerticalId()==AppConstants.VERTICAL_RENT){
                            ArrayList<UIComponenet> list = vs.getUiComponenetList() ;
                            for (Iterator<UIComponenet> uiItr = list.iterator(); uiItr.hasNext(); ) {
                                UIComponenet compo =uiItr.next() ;
                                if(compo.getType().equalsIgnoreCase("header")){
                                    // Expired is matched with case, the other two without. One
                                    // matching header anywhere in the list is enough to clear the
                                    // flag.
                                    if (compo.getLabelText().equals("Expired")) {
                                        alreadyInTrip = false ;
                                    }
                                    if(compo.getLabelText().equalsIgnoreCase("Closed")){
                                        alreadyInTrip = false ;
                                    }
                                    if(compo.getLabelText().equalsIgnoreCase("Cancelled")){
                                        alreadyInTrip = false ;
                                    }
                                }
                            }
                        }

                    }
                }else{
                    alreadyInTrip =false;
                }

                // Passing the trip check switches the panel to the confirm step, with service and
                // payment pickers visible and the Ride Now/Later row hidden.
                if(!alreadyInTrip){
                    selectedRideType = AppConstants.APP_RIDE_TYPE_RIDENOW;
                    linBookLayout.setVisibility(View.GONE);
                    linConfirmButton.setVisibility(View.VISIBLE);
                    linServicePaymnet.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(RentFragment.this.getActivity() ,"You are already in trip",Toast.LENGTH_LONG).show();

                }
            }
        });
        final LinearLayout linService = (LinearLayout) rootView.findViewById(R.id.linService);
        final TextView tvPaymentType = (TextView) rootView.findViewById(R.id.tvPaymentType);
        final LinearLayout linPayment = (LinearLayout) rootView.findViewById(R.id.linPayment);
        linService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rate types are loaded for the current ride type; only a non-empty list opens
                // Common.selectService, which is handed the payment text and layout along with the
                // ride type.
                final ArrayList<ServiceType> listType = State.getState().db.getAllRateType(selectedRideType);
                if (listType.size() != 0) {
                    linPayment.setClickable(true);
                    Common.selectService(getActivity(), selectedRideType, tvPaymentType, linPayment);
                } else {
                    Toast.makeText(getActivity(), "something went wrong  ", Toast.LENGTH_LONG).show();
                }
            }
        });
        linPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indexes 0 and 1 are stored in selectedPaymentType; confirm later turns the
                // chosen text into the real payment constant.
                final String[] values = new String[]{"CASH", "CREDIT"};

                LinearLayout ll = new LinearLayout(getActivity());
                ll.setOrientation(LinearLayout.VERTICAL);
                AlertDialog alertDialog = null;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialog = alertDialogBuilder.create();

                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialog = alertDialogBuilder.create();
                }
                alertDialog.setTitle("Select payment type");
                alertDialog.setView(ll);
                ListView lv = new ListView(getActivity());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_view, values);
                lv.setAdapter(adapter);
                final AlertDialog dialog = alertDialog;
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        dialog.cancel();
                        tvPaymentType.setText(values[position]);
                        selectedPaymentType = position;
                    }
                });
                ll.addView(lv);
                alertDialog.setCanceledOnTouchOutside(true);

                alertDialog.setCancelable(true);
                alertDialog.show();
            }
        });
        Button btnRideLater = (Button) rootView.findViewById(R.id.btnRideLater);
        btnRideLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ride type is set before the dialog opens, but the panel moves to the confirm
                // step only once the dialog accepts a time.
                selectedRideType = AppConstants.APP_RIDE_TYPE_RIDELATER;
                showDateTimeDialog(linBookLayout,
                        linConfirmButton,
                        linServicePaymnet);
            }
        });
        // Returns the panel to the booking-button step and resets both pickers to "Select"; the
        // chosen vehicle type and ride type are kept.
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linBookLayout.setVisibility(View.VISIBLE);
                linConfirmButton.setVisibility(View.GONE);
                linServicePaymnet.setVisibility(View.GONE);
                rootView.findViewById(R.id.linTime).setVisibility(View.GONE);
                tvServiceType.setText("Select");
                tvPaymentType.setText("Select");
            }
        });
        Button btnConfirm = (Button) rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a complete profile, a non-empty emergency mobile, a
                // chosen service, then a chosen payment. Each failure stops with its own message.
                // The pickup point is the current map center, not the GPS position.
                boolean isProfileCompleted = State.getState().db.isProfileCompleted();
                if (isProfileCompleted) {
                    Profile profile = State.getState().db.getUserProfile();
                    String emergencyMobile = profile.getEmergencyMobile();
                    if (emergencyMobile.isEmpty()) {
                        Common.showEmergencyUpdateDialog(getActivity());
                    } else {
                        IGeoPoint center = mapView.getMapCenter();
                        double lat = center.getLatitude();
                        double lng = center.getLongitude();
                        Bundle bookingData = new Bundle();

                        if (tvServiceType.getText().toString().equals("Select")) {
                            Toast.makeText(getActivity(), "Please select Service Type", Toast.LENGTH_LONG).show();
                        } else if (tvPaymentType.getText().toString().equals("Select")) {
                            Toast.makeText(getActivity(), "Please select Payment mode", Toast.LENGTH_LONG).show();
                        } else {

                            // The shown payment text decides the code sent, so the stored list
                            // position is replaced by PAYMENT_TYPE_CASH or PAYMENT_TYPE_CREDIT.
                            if (tvPaymentType.getText().toString().equalsIgnoreCase("CASH")) {

                                selectedPaymentType = AppConstants.PAYMENT_TYPE_CASH;
                            } else if (tvPaymentType.getText().toString().equalsIgnoreCase("CREDIT")) {
                                selectedPaymentType = AppConstants.PAYMENT_TYPE_CREDIT;
                            }
                            Log.d("ua", "service type selected " + tvServiceType.getText().toString() + "vehicle type id " + selectedVHTypeId);
                            bookingData.putString("vhType", selectedVHType);
                            bookingData.putInt("vhTypeId", selectedVHTypeId);
                            bookingData.putString("serviceType", tvServiceType.getText().toString());
                            bookingData.putInt("rideType", selectedRideType);
                            bookingData.putInt("paymentType", selectedPaymentType);
                            bookingData.putFloat("userLat",  Double.valueOf(lat).floatValue());
                            bookingData.putFloat("userLng",Double.valueOf(lng).floatValue());
                            bookingData.putLong("rideTime", selectedTimeMili);
                            // favAddress is true when any saved address lies within a
                            // Common.distance of less than 1 from the pickup point; the loop
                            // checks every address, and any single match is enough.
                            ArrayList<Address> addList = State.getState().db.getAllAddress();
                            boolean isFav = false;
                            for (Iterator<Address> itr = addList.iterator(); itr.hasNext(); ) {
                                Address address = itr.next();
                                if (Common.distance(lat, lng, address.getLat(), address.getLng()) < 1)
                                    isFav = true;
                            }
                            bookingData.putBoolean("favAddress", isFav);

                            // The panel is reset before the confirm fragment is added, so the next
                            // booking starts from the Ride Now/Later step with empty pickers.
                            linBookLayout.setVisibility(View.VISIBLE);
                            linConfirmButton.setVisibility(View.GONE);
                            linServicePaymnet.setVisibility(View.GONE);
                            rootView.findViewById(R.id.linTime).setVisibility(View.GONE);
                            tvServiceType.setText("Select");
                            tvPaymentType.setText("Select");
                            BookingConfirmFragment confirm = new BookingConfirmFragment();
                            confirm.setArguments(bookingData);
                            Common.showFragmentAdd(getActivity(), confirm, true, FragmentTag.BOOKINGCONFIRM.getTag());

                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Complete your profile", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Maps a type name, compared without case, to a plain or selected drawable. Only SUV, bus,
     * coach and HatchB get their own artwork; sedan, value, Premium, Luxury and any other name use
     * the car_3 pair.
     */
    public int getCarIcon(String type, boolean isSelected) {
        int icon = isSelected ? R.drawable.car_3_selected : R.drawable.car_3;
        if (type.equalsIgnoreCase("sedan")) {
            icon = isSelected ? R.drawable.car_3_selected : R.drawable.car_3;
        } else if (type.equalsIgnoreCase("value")) {
            icon = isSelected ? R.drawable.car_3_selected : R.drawable.car_3;
        } else if (type.equalsIgnoreCase("SUV")) {
            icon = isSelected ? R.drawable.car_2_selected : R.drawable.car_2;
        } else if (type.equalsIgnoreCase("Premium")) {
            icon = isSelected ? R.drawable.car_3_selected : R.drawable.car_3;
        } else if (type.equalsIgnoreCase("Luxury")) {
            icon = isSelected ? R.drawable.car_3_selected : R.drawable.car_3;
        } else if (type.equalsIgnoreCase("bus")) {
            icon = isSelected ? R.drawable.bus_selected : R.drawable.bus;
        } else if (type.equalsIgnoreCase("coach")) {
            icon = isSelected ? R.drawable.share_selected : R.drawable.share;
        } else if (type.equalsIgnoreCase("HatchB")) {
            icon = isSelected ? R.drawable.car_1_selected : R.drawable.car_1;
        } else {
            icon = isSelected ? R.drawable.car_3_selected : R.drawable.car_3;
        }
        return icon;
    }


    /**
     * Ride-later picker: a dark dialog that cannot be dismissed by back or outside touch and
     * closes only through its own OK or Cancel. It is shown before setContentView, and the pickers
     * are looked up only after the layout is set, because earlier lookups would find nothing.
     */
    private void showDateTimeDialog(final LinearLayout linBookLayout, final LinearLayout linConfirmButton, final LinearLayout linServicePaymnet) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);

        alertDialogBuilder.setCancelable(false);
        final AlertDialog dateTimeDialog = alertDialogBuilder.create();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dateTimeDialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dateTimeDialog.show();
        dateTimeDialog.getWindow().setAttributes(lp);
        dateTimeDialog.setContentView(R.layout.date_time_dialogue);

        final TimePicker tp = (TimePicker) dateTimeDialog.findViewById(R.id.timePicker);

        Calendar c = Calendar.getInstance();
        Log.d("debug", "Hour of day" + c.get(Calendar.HOUR_OF_DAY) + "minute" + c.get(Calendar.MINUTE));
        // The default pickup is one hour from now. Past 23:00 the hour becomes 24, shown as 0, so
        // the date picker is also moved to the next day.
        int hour = c.get(Calendar.HOUR_OF_DAY) + 1;
        // For example, at 23:40 the hour becomes 24, the time picker shows 0:40, and the date
        // picker moves to tomorrow.
        tp.setCurrentHour(hour % 24);
        tp.setCurrentMinute(c.get(Calendar.MINUTE));
        DatePicker dp = (DatePicker) dateTimeDialog.findViewById(R.id.datePicker);
        if (hour > 23) {
            dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1);
        }

        Button btnOK = (Button) dateTimeDialog.findViewById(R.id.btnok);
        btnOK.setText("OK");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                Log.d("debug", "Hour of day " + c.get(Calendar.HOUR_OF_DAY) + " minute " + c.get(Calendar.MINUTE));

                int SelectedHour = tp.getCurrentHour();
                int SelectedMinute = tp.getCurrentMinute();
                DatePicker dp = (DatePicker) dateTimeDialog.findViewById(R.id.datePicker);
                int selectedDay = dp.getDayOfMonth();
                int selectedMonth = dp.getMonth() + 1;
                int selectedYear = dp.getYear();
                String date = selectedDay + "/" + selectedMonth;
                String time = SelectedHour + ":" + SelectedMinute;
                Log.d("debug", "date and time " + time + " " + date);

                Calendar calendar = Calendar.getInstance();
                // Seconds are set to 0, but Calendar.set leaves the millisecond field at the value
                // from getInstance.
                calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute(), 0);
                selectedTimeMili = calendar.getTimeInMillis();

                // The chosen time must be at least one hour ahead of now. At 10:15, picking 11:30
                // passes, while 11:10 shows the toast and keeps the dialog open.
                if (selectedTimeMili < (System.currentTimeMillis() + (1000 * 60 * 60))) {
                    Toast.makeText(getActivity(), "Booking time must be an hour later", Toast.LENGTH_LONG).show();
                } else {
                    linBookLayout.setVisibility(View.GONE);
                    linConfirmButton.setVisibility(View.VISIBLE);
                    linServicePaymnet.setVisibility(View.VISIBLE);

                    // The pickup line is shown in the panel with AppConstants.SDF_NO_YEAR, and the
                    // dialog closes only on this accepted path.
                    TextView tvPickTime = (TextView) rootView.findViewById(R.id.tvPickTime);

                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.SDF_NO_YEAR);
                    String pickup = sdf.format(new Date(selectedTimeMili));
                    tvPickTime.setText("Pickup " + pickup);
                    rootView.findViewById(R.id.linTime).setVisibility(View.VISIBLE);
                    dateTimeDialog.cancel();
                }


            }
        });
        Button btnCancel = (Button) dateTimeDialog.findViewById(R.id.btncancel);
        btnCancel.setText("Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without moving the panel; selectedRideType stays at
                // ride-later.
                dateTimeDialog.cancel();
            }
        });
    }


    /**
     * Sets up the osmdroid view with multitouch, DPI-scaled tiles and a custom XYTileSource that
     * serves 256 px .png tiles from zoom 3 to 18. If a location is known, it starts centered on it
     * at zoom 16. It wires the locate button and registers the scroll listener that drives
     * nearby-vehicle requests.
     */
    private void createMap() {

        Log.d("UserMain", "in createMap()");

        mapView = (MapView) rootView.findViewById(R.id.mapviewRent);
        mapView.setMultiTouchControls(true);
        mapView.setTilesScaledToDpi(true);
        mapView.setClickable(true);
        mapView.setUseDataConnection(true);
        IMapController mapController = mapView.getController();


        Location curLoc = ServerCommunication.getCurrentLocation(getActivity());

        if (curLoc != null) {
            GeoPoint center = new GeoPoint(curLoc.getLatitude(), curLoc.getLongitude());
            mapController.setCenter(center);
            mapController.setZoom(16);
        }

        mapView.invalidate();
        String[] aBaseUrl = {"http://tiles.example/osm_tiles/"};
        ITileSource tileSource = new XYTileSource("GT", 3, 18, 256, ".png", aBaseUrl);
        mapView.setTileSource(tileSource);
        mapView.setEnabled(true);
        ImageButton setCurLocation = (ImageButton) rootView.findViewById(R.id.btncurLocRent);
        setCurLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing setMapCenter here lets a later refreshCurrentLoc recenter on GPS again;
                // setCurLocation itself always recenters.
                setMapCenter = false;
                setCurLocation();
            }
        });
        // DelayedMapListener with 1000 ms collapses a burst of scroll events into one call after
        // the map has been still for a second, so a single drag sends at most one request.
        mapView.setMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                Log.d("ua", "On scroll called ................");
                Common.printSystemLog(true);
                // Above zoom 10, a request is sent when the center has moved more than 0.01 by
                // Common.distance since the last request, or when firstCall is set. At zoom 10 or
                // below, the booking panel slides away and firstCall is set, so zooming back in
                // requests again.
                if (mapView.getZoomLevel() > 10) {
                    IGeoPoint centerNow = mapView.getMapCenter();
                    float distance = 0;
                    if (((mapCenter != null && centerNow != null) || firstCall)) {
                        if (mapCenter != null && centerNow != null) {
                            // The current center is also saved to State on every qualifying
                            // scroll, even when no request follows.
                            distance = Common.distance((float) mapCenter.getLatitude(), (float) mapCenter.getLongitude(), (float) centerNow.getLatitude(), (float) centerNow.getLongitude());
                            State.getState().setOnScrollRentMapCenter(centerNow);
                        }

                    }
                    if ((distance > 0.01) || firstCall) {
                        Log.d("ua", "On scroll  center changed...distance sending request  "+ distance);
                        getNearbyVehicles();
                        // mapCenter changes only when a request is sent, so small moves add up.
                        // Two drags of 0.006 in the same direction send nothing the first time,
                        // then measure about 0.012 from the old center and send a request.
                        mapCenter = centerNow;
                        firstCall = false;
                    }else{
                        Log.d("ua", "On scroll called but center not changed...");
                    }
                } else {
                    Log.d("ua", "map zoom level less then 10 cant figure out location ");
                    try {

                        Animation slide_down = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_down);
                        rootView.findViewById(R.id.linBookMain).setAnimation(slide_down);
                        rootView.findViewById(R.id.linBookMain).setVisibility(View.GONE);
                    } catch (Exception e) {

                    }
                    firstCall = true;
                }
                Common.printSystemLog(false);
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Zoom events are ignored here; a zoom that shifts the center is handled through
                // onScroll.
                return true;
            }
        }, 1000));
    }

    /**
     * Redraws the map from scratch. It clears all overlays, saves the view to State once centering
     * has happened, re-adds the user marker at the GPS fix and, on the first fix, posts a
     * recenter. It then restores any zoom and center saved in State and redraws the vehicles.
     * Callers use it after a type change to refilter markers.
     */
    public boolean refreshCurrentLoc() {
        Log.d("debug", "in ............ refreshCurrentLoc ");
        if (mapView != null) {
            mapView.getOverlays().clear();

        }
        // The view is saved only after a GPS fix has centered the map, so the initial default view
        // is not stored.
        if (mapView.getZoomLevel() > 0 && setMapCenter) {
            State.getState().setMapCenter(mapView.getMapCenter());
            State.getState().setZoomLevel(mapView.getZoomLevel());
        }
        final Location curLoc = ServerCommunication.getCurrentLocation(getActivity());

        if (curLoc != null) {
            Log.d("debug", "current gps location " + curLoc.toString() + " bearing " + curLoc.getBearing());

            if (curlocMarker == null) {
                curlocMarker = new Marker(mapView);
                curlocMarker.setPosition(new GeoPoint(curLoc.getLatitude(),
                        curLoc.getLongitude()));
                Drawable curlocIcon = getResources().getDrawable(
                        R.drawable.user_curlocation);
                curlocMarker.setIcon(curlocIcon);
                mapView.getOverlays().add(curlocMarker);
                curlocMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        return false;
                    }
                });
            } else {
                curlocMarker.setPosition(new GeoPoint(curLoc.getLatitude(),
                        curLoc.getLongitude()));
                Drawable curlocIcon = getResources().getDrawable(
                        R.drawable.user_curlocation);
                curlocMarker.setIcon(curlocIcon);
                mapView.getOverlays().add(curlocMarker);
                curlocMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        return false;
                    }
                });
            }

            if (!setMapCenter) {
                // Runs 200 ms later on the main looper, after the State restore below has already
                // applied. On the first fix, the GPS center therefore wins over a saved center,
                // and a zoom of 10 or below is raised to 16.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                GeoPoint center = new GeoPoint(curLoc.getLatitude(),
                                        curLoc.getLongitude());
                                if (mapView.getZoomLevel() < 10) {
                                    mapView.getController().setZoom(16);
                                }
                                mapView.getController().setCenter(center);

                            }
                        },
                        200);
            }
            setMapCenter = true;
            mapView.invalidate();
        }
        // A saved zoom of 0 means none was stored, and a null center means the same for the
        // center.
        if (State.getState().getZoomLevel() != mapView.getZoomLevel() && State.getState().getZoomLevel() != 0) {

            mapView.getController().setZoom(State.getState().getZoomLevel());
        }
        if (State.getState().getMapCenter() != mapView.getMapCenter() && State.getState().getMapCenter() != null) {
            mapView.getController().setCenter(State.getState().getMapCenter());
        }
        // The next scroll measures its distance from this center, so a scroll right after a
        // refresh does not trigger a request on its own.
        mapCenter = mapView.getMapCenter();
        refreshNearByvehicle();
        return true;
    }

    /**
     * Handles the locate button. Unlike refreshCurrentLoc, it always recenters on the fix and
     * raises the zoom to at least 15. Inside the delayed runnable it writes that center and zoom
     * to State, so later refreshes restore this view.
     */
    public boolean setCurLocation() {

        final Location curLoc = ServerCommunication.getCurrentLocation(getActivity());

        if (curLoc != null) {
            Log.d("debug", "current gps location " + curLoc.toString() + " bearing " + curLoc.getBearing());

            if (curlocMarker == null) {
                curlocMarker = new Marker(mapView);
                curlocMarker.setPosition(new GeoPoint(curLoc.getLatitude(),
                        curLoc.getLongitude()));
                Drawable curlocIcon = getResources().getDrawable(
                        R.drawable.user_curlocation);
                curlocMarker.setIcon(curlocIcon);
                mapView.getOverlays().add(curlocMarker);
                curlocMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        return false;
                    }
                });
            } else {
                curlocMarker.setPosition(new GeoPoint(curLoc.getLatitude(),
                        curLoc.getLongitude()));
                Drawable curlocIcon = getResources().getDrawable(
                        R.drawable.user_curlocation);
                curlocMarker.setIcon(curlocIcon);
                mapView.getOverlays().add(curlocMarker);
                curlocMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        return false;
                    }
                });
            }

            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            GeoPoint center = new GeoPoint(curLoc.getLatitude(),
                                    curLoc.getLongitude());
                            mapView.getController().setCenter(center);
                            if (mapView.getZoomLevel() < 15) {
                                mapView.getController().setZoom(15);
                            }

                            State.getState().setMapCenter(center);
                            State.getState().setZoomLevel(mapView.getZoomLevel());
                        }
                    },
                    200);
            mapView.invalidate();
        }
        mapCenter = mapView.getMapCenter();
        refreshNearByvehicle();
        return true;
    }

    /**
     * Asks the server for vehicles near the current map center. The JSON parsed from the response
     * replaces State's nearby list, UserMain's handler is signalled, and the booking panel is
     * shown or hidden depending on whether service is available here.
     */
    public void getNearbyVehicles() {
        if(nearbyVehicleAsynck != null ){
            // A cancelled AsyncTask does not get onPostExecute, so a slower, older response cannot
            // overwrite the list from the newest request.
            nearbyVehicleAsynck.cancel(true);
            nearbyVehicleAsynck = null ;
        }

        nearbyVehicleAsynck=  new AsyncTask<String, Void, String>() {
            // Field initializers run when the task object is built on the calling thread, so the
            // center is captured at request time rather than read from the background thread.
            IGeoPoint center = mapView.getMapCenter();

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                double lat = center.getLatitude() ;
                double lng = center.getLongitude();
                JSONObject main = new JSONObject();
                try {
                    main.put("imei", State.getState().getDeviceIMEI());
                    JSONObject userLoc = new JSONObject();
                    userLoc.put("lat", lat);
                    userLoc.put("long", lng);
                    userLoc.put("sp", "FC");
                    main.put("userLoc", userLoc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return Common.prepareHTTPRequest(main.toString(), "getNearByVehicles", "userLoc");
            }

            @Override
            protected void onPostExecute(String result) {
                Log.d("ua", "nearbyvehicles response " + result);
                // A null result skips parsing, but the panel check below still runs against the
                // vehicles already in State.
                if (result != null) {
                    try {
                        Vector<Vehicle> nearByVehicle = new Vector<Vehicle>();
                        JSONObject vhObj = new JSONObject(result);
                        // With the key absent, an empty vector is stored, which clears vehicles
                        // from an earlier response.
                        if (vhObj.has("nearyByVehicles")) {
                            JSONArray vhArray = (JSONArray) vhObj.get("nearyByVehicles");
                            for (int i = 0; i < vhArray.length(); i++) {
                                String regNo = "";
                                String make = "";
                                String model = "";
                                String driverMobile = "";
                                String driverName = "";
                                String vehicleTypeName = "";
                                String serviceProviderName = "";
                                String cityCode = "";
                                String spShortName = "";
                                float lat = 0;
                                float lng = 0;
                                float bearing = 0;
                                double navTimeInMin = 0.0;
                                double navDist = 0.0;
                                int driverId = 0;
                                int spId = 0 ;
                                Vehicle vh = new Vehicle();
                                JSONObject vehicle = (JSONObject) vhArray.get(i);

                                // These fields are cast straight to String, so each must be a JSON
                                // string when present; a number or JSON null throws
                                // ClassCastException, which the JSONException catch does not
                                // cover.
                                if (vehicle.has("regNo"))
                                    regNo = (String) vehicle.get("regNo");
                                if (vehicle.has("make"))
                                    make = (String) vehicle.get("make");
                                if (vehicle.has("model"))
                                    model = (String) vehicle.get("model");
                                if (vehicle.has("drivName"))
                                    driverName = (String) vehicle.get("drivName");
                                if(vehicle.has("serviceProviderName"))
                                    serviceProviderName = (String) vehicle.get("serviceProviderName");

                                if(vehicle.has("cityCode"))
                                    cityCode = (String) vehicle.get("cityCode");

                                if (vehicle.has("vehicleTypeName"))
                                    vehicleTypeName = (String) vehicle.get("vehicleTypeName");

                                // navDist and navTimeInMin are read as any number: org.json reads a
                                // whole number as Integer and one with a fraction as Double.
                                if (vehicle.has("navDist"))
                                    navDist = ((Number) vehicle.get("navDist")).doubleValue();

                                if (vehicle.has("navTimeInMin"))
                                    navTimeInMin = ((Number) vehicle.get("navTimeInMin")).doubleValue();
                                // bearing, lat and long are parsed through toString, so either a
                                // number or a numeric string is accepted. A null one keeps its
                                // default.
                                if (vehicle.has("bearing")) {
                                    Object bearingString = vehicle.get("bearing");
                                    if (bearingString != JSONObject.NULL) {
                                        bearing = Float.parseFloat(bearingString.toString());
                                    }
                                }
                                if (vehicle.has("lat")) {
                                    Object latString = vehicle.get("lat");
                                    if (latString != JSONObject.NULL) {
                                        lat = Float.parseFloat(latString.toString());
                                    }
                                }
                                if (vehicle.has("long")) {
                                    Object lngString = vehicle.get("long");
                                    if (lngString != JSONObject.NULL) {
                                        lng = Float.parseFloat(lngString.toString());
                                    }
                                }
                                // drivId and spId are cast to Integer, so they must arrive as
                                // whole numbers within int range.
                                if (vehicle.has("drivId")) {
                                    driverId = (Integer) vehicle.get("drivId");
                                }
                                if(vehicle.has("spId")){
                                    spId = (Integer) vehicle.get("spId");
                                }

                                if(vehicle.has("spShortName")){
                                    spShortName = (String) vehicle.get("spShortName") ;
                                }
                                vh.setRegNo(regNo);
                                vh.setModel(model);
                                vh.setMake(make);
                                vh.setDriverMobile(driverMobile);
                                vh.setDriverName(driverName);
                                vh.setLat(lat);
                                vh.setLng(lng);
                                vh.setBearing(bearing);
                                vh.setNavDist(navDist);
                                vh.setNavTimeInMin(navTimeInMin);
                                vh.setServiceProviderName(serviceProviderName);
                                vh.setVehicleTypeName(vehicleTypeName);
                                vh.setDriverId(driverId);
                                vh.setSpId(spId);
                                vh.setCityCode(cityCode);
                                vh.setSpShortName(spShortName);
                                nearByVehicle.add(vh);
                            }
                        }

                        // This is reached only when the whole array parsed; a JSONException part
                        // way through leaves State's previous list unchanged and skips the handler
                        // signal.
                        State.getState().setNearByVehicle(nearByVehicle);
                        if(UserMain.handler!=null)
                            UserMain.handler.sendEmptyMessage(AppConstants.REFRESH_NEARBY_VEHICLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // mapCenter was updated right after this task started, so it normally equals the
                // requested center. The panel shows if the provider lookup reports service or any
                // vehicle is known, and otherwise a snackbar explains that no service is
                // available.
                NearByServiceProviders nbSP = Common.getNearByServiceProvider(Double.valueOf(mapCenter.getLatitude()).floatValue() , Double.valueOf(mapCenter.getLongitude()).floatValue());
                if ((nbSP!=null && nbSP.isServiceAvailable()) || State.getState().getNearByVehicle().size()>0) {
                    if(bookingMain == null){
                        bookingMain  =  rootView.findViewById(R.id.linBookMain);
                    }
                    if(bookingMain.getVisibility() == View.GONE) {
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_up);
                        bookingMain.startAnimation(slide_up);
                        bookingMain.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        Snackbar.make(getActivity().findViewById(R.id.coordinatorLayout), "Sorry ,right now we dont provide service in your city", Snackbar.LENGTH_LONG).show();
                        Animation slide_down = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.slide_down);
                        rootView.findViewById(R.id.linBookMain).setAnimation(slide_down);
                        rootView.findViewById(R.id.linBookMain).setVisibility(View.GONE);
                    } catch (Exception e) {

                    }

                }
                super.onPostExecute(result);
            }

        }.execute();

    }

    /**
     * Adds a marker for each nearby vehicle of the selected type, or all of them when no type is
     * chosen. The icon variant depends on whether the vehicle's provider is a preferred one. It
     * fills each type cell with that type's shortest arrival time, adds a garage marker per stored
     * service provider, and replaces the annotation overlay.
     */
    public void refreshNearByvehicle() {
        HashMap<Long,String> prefSP = State.getState().db.getPreferdServiceProvider();
        Vector<Vehicle> nbVHList = State.getState().getNearByVehicle();
        Log.d("debug", "refresh  nb vehicles " + nbVHList);
        HashMap<String, Double> vhArivalTime = new HashMap<>();
        // Arrival times are gathered for every vehicle, not just the filtered ones, so unselected
        // types still show their minutes.
        for (int i = 0; i < nbVHList.size(); i++) {
            Vehicle vh = nbVHList.get(i);

            if (selectedVHType.equals("")) {
                Marker vhMarker  = new Marker(mapView);
                vhMarker.setPosition(new GeoPoint(vh.getLat(), vh.getLng()));
                // The preferred map is keyed by Long, so the int spId is widened first; an Integer
                // key would never equal a Long key.
                if(prefSP.containsKey((long) vh.getSpId())){
                    vhMarker.setIcon(Common.getCarIcon(getActivity(), vh.getBearing(), true));
                }else{
                    vhMarker.setIcon(Common.getCarIcon(getActivity(), vh.getBearing() , false));
                }
                vhMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        return false;
                    }
                });
                mapView.getOverlayManager().add(vhMarker);

            } else if(vh.getVehicleTypeName().trim().equalsIgnoreCase(selectedVHType.trim()) ){
                    Marker vhMarker = new Marker(mapView);
                    vhMarker.setPosition(new GeoPoint(vh.getLat(), vh.getLng()));

                if(prefSP.containsKey((long) vh.getSpId())){
                    vhMarker.setIcon(Common.getCarIcon(getActivity(), vh.getBearing(), true));
                }else{
                    vhMarker.setIcon(Common.getCarIcon(getActivity(), vh.getBearing() , false));
                }
                    mapView.getOverlayManager().add(vhMarker);
                    vhMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker, MapView mapView) {
                            return false;
                        }
                    });
                }

            // keep the shortest arrival time per vehicle type
            if (vhArivalTime.containsKey(vh.getVehicleTypeName())) {
                if (vhArivalTime.get(vh.getVehicleTypeName()) >= vh.getNavTimeInMin()) {
                    vhArivalTime.put(vh.getVehicleTypeName(), vh.getNavTimeInMin());
                }
            } else {
                vhArivalTime.put(vh.getVehicleTypeName(), vh.getNavTimeInMin());
            }
        }
        ArrayList<ViewHolder> vhList = State.getState().getViewHolderList();
        for (int j = 0; j < vhList.size(); j++) {
            ViewHolder viewHolder = vhList.get(j);
            String vhType = viewHolder.getTypeName().getText().toString();
            if (vhArivalTime.containsKey(vhType)) {

                // intValue drops the fraction, so 4.8 minutes shows as "4 Mins"; types with no
                // nearby vehicle show "none".
                viewHolder.getTvTime().setText(vhArivalTime.get(vhType).intValue() + " Mins");
            } else {
                viewHolder.getTvTime().setText("none");
            }
        }

        // Garages come from the local database and are re-added on every refresh, independent of
        // the server response.
        ArrayList<ServiceProvider> allSp = State.getState().db.getAllServiceProvider();
        for(int j=0 ; j< allSp.size() ;j++){
            ServiceProvider sp = allSp.get(j);
            double lat= sp.getLatitude();
            double lng =sp.getLongitude();
            Marker garageMarker = new Marker(mapView);
            garageMarker.setPosition(new GeoPoint(lat, lng));
            garageMarker.setIcon(getResources().getDrawable(R.drawable.garage));
            garageMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    return false;
                }
            });
            mapView.getOverlayManager().add(garageMarker);

        }
        if (anotationOverLay != null) {
            mapView.getOverlays().remove(anotationOverLay);
        }
        // The overlay is given the trimmed selected type, and it is added after the markers so it
        // draws above them.
        anotationOverLay = new MapOverlay(getActivity(), mapView, selectedVHType.trim());
        mapView.getOverlays().add(anotationOverLay);
        mapView.invalidate();
    }

    /**
     * Makes the search field read-only by removing its key listener; a touch down opens
     * SearchFragment instead. Returning false lets the touch continue its normal handling.
     */
    public void searchLocation() {
        final EditText search = (EditText) rootView.findViewById(R.id.etSearch);
        search.setKeyListener(null);
        search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                search.clearFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Common.showFragmentAdd(getActivity(), new SearchFragment(), true, FragmentTag.SEARCHLOCATION.getTag());
                }

                return false;
            }
        });

    }

    /**
     * After 200 ms, moves the map to the given point: animateTo starts the pan, setCenter then
     * jumps there at once, and the zoom is set to 16.
     */
    public void navigateMap(final float lat, final float lng) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        GeoPoint center = new GeoPoint(lat, lng);
                        mapView.getController().animateTo(center);
                        mapView.getController().setCenter(center);
                        mapView.getController().setZoom(16);
                    }
                },
                200);
    }

    @Override
    public void onResume() {
        Log.d("ua", "onResume ............... rent fragment ");
        super.onResume();
    }

    @Override
    public void onPause() {

        Log.d("ua", "onPause ............... rent fragment ");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending response from touching this fragment's views after
        // destruction, and the tile cache is cleared with any failure only printed.
        if (nearbyVehicleAsynck != null) {
            nearbyVehicleAsynck.cancel(true);
        }
        super.onDestroy();
        try{
            mapView.getTileProvider().clearTileCache();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
