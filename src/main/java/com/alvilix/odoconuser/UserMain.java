/*
 * Runs the user app's main screen: a navigation drawer, a toolbar toggle and a stack of fragments
 * over one layout. onCreate starts a logcat process that writes to a file it first rotates when
 * over 50 MB. It then opens the database and builds the static handler through
 * initializeAndAactvitySettings, and finally calls firstSync, which posts device data to the
 * server and starts the background sync. Messages sent to the static handler show fragments or
 * dialogs while the activity is in the foreground; otherwise their code and Bundle go into
 * refreshPending, and onResume replays them. onResume and onPause pair the network receiver and
 * the GPS and network location updates, whose fixes are stored in State. Back navigation
 * (onBackPressed, the toolbar arrow, the drawer's Home item) pops the fragment stack and brings
 * the drawer icon back once the stack is empty.
 */
package com.alvilix.odoconuser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.common.FusedLocationService;
import com.alvilix.odoconuser.fragment.CurrentStatusFragment;
import com.alvilix.odoconuser.fragment.MyBookingsFragment;
import com.alvilix.odoconuser.fragment.ProfileFragment;
import com.alvilix.odoconuser.fragment.RentFragment;
import com.alvilix.odoconuser.fragment.UpdateAppFragment;
import com.alvilix.odoconuser.fragment.VehicleModelFragment;
import com.alvilix.odoconuser.fragment.WelcomeFragment;
import com.alvilix.odoconuser.pojo.AppSettings;
import com.alvilix.odoconuser.pojo.BookingInfo;
import com.alvilix.odoconuser.pojo.Profile;
import com.alvilix.odoconuser.pojo.Trip;
import com.alvilix.odoconuser.pojo.Vehicle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in initializeAndAactvitySettings during onCreate, so it is null until the first
     * activity is built. Because it is static, each new instance of the activity replaces it with
     * a handler bound to that instance's views and state.
     */
    public static Handler handler = null;
    public static String selectedRateType = "";
    /**
     * Set to true in onResume and false in onPause, and read by the handler to choose between
     * showing a message now and recording it. It starts as true, so a message handled before the
     * first onResume is acted on at once.
     */
    public static boolean isActivityForground = true;

    /**
     * A new receiver is created and registered on each onResume, and the current one is
     * unregistered on each onPause, so at most one is registered at a time.
     */
    NetworkChangeReceiver receiver;

    /**
     * With the drawer indicator enabled the toolbar shows the drawer icon; with it disabled, while
     * fragments are stacked, it shows an arrow that calls removeFragmnet. Every place that changes
     * this calls syncState afterwards so the icon is redrawn.
     */
    public ActionBarDrawerToggle toggle;
    Toolbar toolbar;
    TextView tvMainHeader = null;
    /**
     * Both the manager and the listener are created lazily in startLocatioService and then reused,
     * so stopLocationService removes the same listener that was registered.
     */
    LocationManager locationManager = null;
    LocListner locLintner = null;
    /**
     * Message codes that arrived while in the background, with the Bundle of the latest of each.
     * Keyed by code, so five copies of code 4 replay as one on the next onResume.
     */
    HashMap<Integer, Bundle> refreshPending = new HashMap<>();
    /**
     * Limits WelcomeFragment to the first SHOW_CURRENT_STATUS handled by this activity instance;
     * later ones add only CurrentStatusFragment.
     */
    boolean showWelcomeScreen = true;
    /**
     * The logcat process writing the log file, one per app process.
     */
    static Process logcat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermain);

        try {

            String fileName = "logcat_userapp.txt";

            File logFile = new File(getExternalFilesDir("log"), fileName);

            // length() returns 0 for a file that does not exist yet, so the first run never
            // rotates.
            long fileSize = logFile.length();

            Log.d("ua", "size byte  " + fileSize);
            Log.d("ua", "size mb  " + fileSize / (1024 * 1024));
            // Integer division counts whole megabytes. For example, 52,428,800 bytes gives 50,
            // which is not above 50, so rotation starts only at 53,477,376 bytes (51 MB) or more.
            if (fileSize / (1024 * 1024) > 50) {
                Log.d("ua", "reached limit moveit");
                try {
                    File oldFile = new File(logFile.getPath() + "logcat_userapp_old.txt");
                    FileInputStream instream = new FileInputStream(logFile);
                    // The second argument false truncates any earlier old copy, so only one
                    // previous log is kept; the loop below copies in 1 KB chunks until read
                    // returns -1.
                    FileOutputStream outstream = new FileOutputStream(oldFile, false);
                    byte[] buffer = new byte[1024];

                    int length;
                    // copy the file content in bytes
                    while ((length = instream.read(buffer)) > 0) {
                        outstream.write(buffer, 0, length);
                    }

                    instream.close();
                    outstream.close();

                    System.out.println("logs copied to new File");
                    String path = logFile.getAbsolutePath();
                    // Deleting the original makes logcat -f start a new file at the same path.
                    // logFile is rebuilt from the saved path so the exec below still receives that
                    // path.
                    logFile.delete();
                    logFile = new File(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Starts a separate logcat process writing to the file; the one an earlier onCreate
            // started is stopped first.
            if (logcat != null)
                logcat.destroy();
            logcat = Runtime.getRuntime().exec("logcat -f " + logFile.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
        }

        setTitle("");
        // Must run before the profile lookup and firstSync below, because it opens the database in
        // State and creates the handler.
        initializeAndAactvitySettings();

        State.allData = true;


        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = (int) (metrics.density * 160f);
        FusedLocationService fusedLocationService = new FusedLocationService(this, true);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fabOrig);

        // The floating button reopens the current-status screen on demand; SHOW_CURRENT_STATUS
        // hides this button when it shows that screen itself.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.showFragmentAdd(UserMain.this, new CurrentStatusFragment(), true, FragmentTag.CURRENTSTATUS.getTag());
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setSupportActionBar(toolbar);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Building the toggle with the toolbar installs the toggle's own navigation click handling
        // on the toolbar, which replaces the empty listener above. With the indicator enabled a
        // click opens the drawer; with it disabled the click goes to the listener set just below.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Handles the arrow shown while a fragment is stacked, popping one fragment at a
                // time.
                removeFragmnet();
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();

        Profile profile = State.getState().db.getUserProfile();
        String name = profile.getName();
        if (name != null) {
            // Only the first word of the name becomes the drawer item's title, so a two-word name
            // shows just its first word. An empty name sets an empty title, and a null name leaves
            // the menu's default title.
            if (!name.equals("")) name = name.split(" ")[0];
            nav_Menu.findItem(R.id.profile).setTitle(name);
        }
        // An empty emergency number opens a prompt to fill it in every time the activity is
        // created.
        if (profile.getEmergencyMobile().isEmpty())
            Common.showEmergencyUpdateDialog(this);

        if ("firstcars".equals("admin")) {
        }

        // Runs last because it reads the database and its result path relies on the handler and
        // views set up above.
        firstSync();


    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        int id = menuItem.getItemId();

        Fragment fragment = null;
        String tag = "";
        // Home clears the whole back stack in one call (inclusive of every entry) and restores the
        // drawer icon, hiding any custom action bar view.
        if (id == R.id.home) {

            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            toggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            toggle.syncState();
            drawer.closeDrawer(Gravity.START);
        } else if (id == R.id.profile) {
            fragment = new ProfileFragment();
            tag = FragmentTag.PROFILE.getTag();
        } else if (id == R.id.mybookings) {
            fragment = new MyBookingsFragment();
            tag = FragmentTag.MYBOOKINGS.getTag();

        } else if (id == R.id.vehicleDetails) {
            fragment = new VehicleModelFragment();
            tag = FragmentTag.VEHICLEMODEL.getTag();
        }
        // The chosen screen is added under its tag; the indicator is then disabled so the toolbar
        // shows the arrow that leads to removeFragmnet.
        if (fragment != null) {
            try {
                Common.showFragmentAdd(this, fragment, true, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            drawer.closeDrawer(Gravity.START);
            if (toggle != null) {

                toggle.setDrawerIndicatorEnabled(false);
                toggle.syncState();
            }
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
        // Returning true marks the menu item as handled and selected.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d("debug", "in onDestroy");
        super.onDestroy();
    }


    /**
     * Stores each non-null fix in State as the last known location. The other three callbacks do
     * nothing, so provider changes are not tracked.
     */
    public class LocListner implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                Log.d("ua", "onlocation changed ............." + location.toString());

                State.getState().setLastKnownLocation(location);
            }


        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    @Override
    protected void onResume() {

        // intent filter for network change notification.
        IntentFilter filter = new IntentFilter();
        // Only Wi-Fi network state changes are delivered to NetworkChangeReceiver through this
        // filter.
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, filter);
        startLocatioService();
        // Set before the replay, because the replayed messages run after onResume returns; if the
        // flag were still false they would be recorded into refreshPending again.
        isActivityForground = true;

        Iterator<Integer> itr = refreshPending.keySet().iterator();
        while (itr.hasNext()) {
            int msg = itr.next();
            // sendMessage only posts to the queue, so the map is not changed while it is being
            // iterated; the codes run after onResume returns, with their kept Bundle.
            Message pending = handler.obtainMessage(msg);
            pending.setData(refreshPending.get(msg));
            handler.sendMessage(pending);
            Log.d("ua", "refreshing pending " + msg);
        }
        // Cleared after the loop so that every code recorded while in the background is replayed
        // exactly once.
        refreshPending.clear();


        super.onResume();
    }

    @Override
    protected void onPause() {

        // Registration happens in onResume and release here, so each registration is matched by
        // one unregistration.
        if (receiver != null)
            unregisterReceiver(receiver);

        stopLocationService();
        isActivityForground = false;
        super.onPause();
    }


    /**
     * Locks the screen to portrait, asks for mobile data when offline, stores the display size and
     * app version in State, opens the database once, and creates the message handler.
     */
    public void initializeAndAactvitySettings() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!Common.isInternetOn(this)) Common.displayPromptForEnablingData(this);


        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        State.getState().setDisplayWidth(Common.convertDipToPx(metrics.widthPixels, this));
        State.getState().setDisplayHeight(Common.convertDipToPx(metrics.heightPixels, this));

        try {
            String versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            State.getState().setAppVersion(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // One open UserDB is kept in State across activity instances, so a recreated activity
        // reuses it instead of opening a second connection.
        if (State.getState().db != null && State.getState().db.isOpen()) {
            Log.d("ua", "already opened not opening db ");
        } else {
            State.getState().db = new UserDB(getApplicationContext());
            State.getState().db.open();
            Log.d("ua", "opening db ");
        }

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here, so handleMessage may touch views directly.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // In the background the code and its Bundle are recorded, and onResume replays them.
                if (isActivityForground) {

                    switch (msg.what) {
                        case AppConstants.SHOW_CURRENT_STATUS: { // show current status
                            findViewById(R.id.fabOrig).setVisibility(View.GONE);
                            // On the first status message, and only in the user app, the welcome
                            // screen is added first, without the back-stack flag, and the status
                            // screen is then added above it.
                            if (showWelcomeScreen && !Common.isSerivceProviderApp()) {

                                Common.showFragmentAdd(UserMain.this, new WelcomeFragment(), false, FragmentTag.WELCOME.getTag());

                                showWelcomeScreen = false;
                            }

                            Common.showFragmentAdd(UserMain.this, new CurrentStatusFragment(), true, FragmentTag.CURRENTSTATUS.getTag());
                            Log.d("ua", "SHOW_CURRENT_STATUS .............. ");
                            break;
                        }

                        case AppConstants.SHOW_WELCOME_SCREEN: { // show welcome screen

                            // The service-provider build shows RentFragment in place of the
                            // welcome screen.
                            if (!Common.isSerivceProviderApp()) {
                                Common.showFragmentAdd(UserMain.this, new WelcomeFragment(), false, FragmentTag.WELCOME.getTag());
                            } else {
                                // show SP fragment
                                Common.showFragmentAdd(UserMain.this, new RentFragment(), false, FragmentTag.RENT.getTag());
                            }
                            Log.d("ua", "SHOW_WELCOME_SCREEN .............. ");
                            break;
                        }

                        case AppConstants.SHOW_USER_NOT_REGISTERED: { // restart with registration
                            // An unregistered user is sent to RegistrationActivity, and this
                            // activity is finished so Back does not return to it.
                            Intent intent = new Intent(UserMain.this, RegistrationActivity.class);
                            UserMain.this.startActivity(intent);
                            UserMain.this.finish();
                            break;
                        }

                        case AppConstants.REFRESH_NEARBY_VEHICLE: { // refresh nearby vehicles
                            RentFragment rentFragment = (RentFragment) getSupportFragmentManager()
                                    .findFragmentByTag(FragmentTag.RENT.getTag());

                            // The refresh applies only to a rent screen that exists and is
                            // visible; otherwise the message is dropped, since it is not recorded
                            // while in the foreground.
                            if (rentFragment != null && rentFragment.isVisible()) {
                                rentFragment.refreshCurrentLoc();
                            }

                            Log.d("ua", "REFRESH_NEARBY_VEHICLE .............. ");
                            break;
                        }

                        case AppConstants.REFRESH_VEHICLE_LOCATION: { // refresh vehicle location
                            CurrentStatusFragment currFragment = (CurrentStatusFragment) getSupportFragmentManager()
                                    .findFragmentByTag(FragmentTag.CURRENTSTATUS.getTag());
                            // As with the rent screen, only a visible current-status screen is
                            // refreshed, by calling statusChanged(true).
                            if (currFragment != null && currFragment.isVisible()) {
                                currFragment.statusChanged(true);
                            }

                            Log.d("ua", "REFRESH_VEHICLE_LOCATION .............. ");
                            break;

                        }

                        case AppConstants.SHOW_UPDATE_NOTIFICATON: { // notification dialog with link

                            Bundle msgData = msg.getData();
                            // The dialog needs a "message" key; a missing "link" reaches the
                            // dialog as null, because Bundle.getString returns null for absent
                            // keys.
                            if (msgData != null && msgData.containsKey("message")) {
                                String message = msgData.getString("message");
                                String link = msgData.getString("link");
                                Common.showNotificatinoDialog(UserMain.this, message, link);
                            }

                            break;

                        }

                        case AppConstants.SHOW_UPDATE_SCREEN: { // show update screen
                            Bundle msgShoWScreen = msg.getData();
                            if (msgShoWScreen != null) {
                                Log.d("ua", "SHOW_UPDATE_SCREEN ..........................bundle " + msgShoWScreen);
                                String message = msgShoWScreen.getString("message");
                                Log.d("odoconuserapp", "SHOW_UPDATE_SCREEN version notification message  " + message);
                                String link = msgShoWScreen.getString("link");
                                Log.d("odoconuserapp", "SHOW_UPDATE_SCREEN version notification link  " + link);
                                UpdateAppFragment updateScreen = new UpdateAppFragment();
                                // The whole Bundle, including message and link, becomes the
                                // fragment's arguments, so UpdateAppFragment reads the same keys.
                                updateScreen.setArguments(msgShoWScreen);
                                Common.showFragmentAdd(UserMain.this, updateScreen, false, FragmentTag.UPDATEAPP.getTag());
                            } else
                                Log.d("ua", "SHOW_UPDATE_SCREEN ..........................bundle null");

                            break;

                        }

                        case AppConstants.SHOW_GENERIC_NOTIFICATON: { // generic notification
                            Bundle msgGeneric = msg.getData();
                            if (msgGeneric != null) {
                                Log.d("ua", "SHOW_GENERIC_NOTIFICATON ..........................bundle " + msgGeneric);

                                // Without a "message" key nothing is shown for this code.
                                if (msgGeneric.containsKey("message")) {
                                    String message = msgGeneric.getString("message");
                                    Common.showGenericNotificatinoDialog(UserMain.this, message);
                                }
                            } else
                                Log.d("ua", "SHOW_GENERIC_NOTIFICATON ..........................bundle null.........");

                            break;

                        }
                    }// end of switch
                } else {

                    Log.d("ua", "not refreshing ui, screen is in background ....................... ");
                    // A later message with the same code overwrites the earlier Bundle, so only
                    // the newest data is replayed; for example, two generic notifications received
                    // in the background show just the second one.
                    refreshPending.put(msg.what, msg.getData());

                }
                super.handleMessage(msg);
            }
        };

    }


    public void testdata() {
        ArrayList<BookingInfo> bookinginfoList = new ArrayList<>();

        for (int i = 0; i < 1; i++) {
            BookingInfo bookingInfo = new BookingInfo();


            bookingInfo.setStatus("on Board");
            bookingInfo.setServiceType("Local Transfers");
            bookingInfo.setVhType("SUV");
            bookingInfo.setBrNO("PNQ/2016/123555");
            bookingInfo.setPickupTime(System.currentTimeMillis());

            Trip trip = new Trip();
            trip.setTripId(551166166);
            trip.setVehicle("MH 12 AB 1234");
            trip.setDriverName("Test Driver");
            trip.setDriverMobile("9000000000");
            trip.setOTP("1256");


            Vehicle vh = new Vehicle();
            vh.setLat(18.1255f);
            vh.setLng(72.25555f);
            vh.setSpeed(0f);
            vh.setBearing(0f);
            vh.setElevation(0f);

            vh.setLocTime(System.currentTimeMillis() - 1000 * 5);

            bookingInfo.setTripData(trip);


            bookinginfoList.add(bookingInfo);


        }


    }


    private void createActionBar() {

        if (toggle != null) {

            toggle.setDrawerIndicatorEnabled(false);
            toggle.syncState();
        }

        final ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);

        final LayoutInflater mInflater = LayoutInflater.from(this);

        final View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);

        tvMainHeader = (TextView) mCustomView.findViewById(R.id.tvHeader);


        final ImageButton backButton = (ImageButton) mCustomView.findViewById(R.id.backButton);

        backButton.setFocusable(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count == 0) {
                    toggle.setDrawerIndicatorEnabled(true);
                    mActionBar.setDisplayShowCustomEnabled(false);
                    toggle.syncState();
                } else {
                    getSupportFragmentManager().popBackStack();
                    toggle.syncState();
                }

                //Delay it in order to cache back stack and validate back stack count.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        int cnt = getSupportFragmentManager().getBackStackEntryCount();


                        if (cnt == 0) {

                            toggle.setDrawerIndicatorEnabled(true);
                            getSupportActionBar().setDisplayShowCustomEnabled(false);
                            toggle.syncState();
                        }
                    }
                }, 50);
            }
        });

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mActionBar.setCustomView(mCustomView, layoutParams);
        mActionBar.setDisplayShowCustomEnabled(true);

    }

    /**
     * Shows a modal rating dialog for a finished trip. Submit stays disabled until the stars
     * change. A successful send turns the dialog into a read-only thank-you view and clears the
     * pending rating in the database; a failed send leaves it in its first state so the user can
     * try again.
     */
    public void showRatingPending(final BookingInfo bookingInfo) {


        final AlertDialog alertDialog;
        final int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialog = alertDialogBuilder.create();
        } else {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialog = alertDialogBuilder.create();
        }

        LayoutInflater mInflater = LayoutInflater.from(this);
        final View rootView = mInflater.inflate(R.layout.fragment_userrating, null);

        EditText etComment = (EditText) rootView.findViewById(R.id.etComment);
        TextView tvSp = (TextView) rootView.findViewById(R.id.tvSp);
        final Button btnSubmit = (Button) rootView.findViewById(R.id.btnSubmit);
        final TextView tvthanks = (TextView) rootView.findViewById(R.id.tvthanks);
        final TextView tvon = (TextView) rootView.findViewById(R.id.tvon);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);
        final TextView tvfblbl = (TextView) rootView.findViewById(R.id.tvfblbl);
        final TextView tvcmnts = (TextView) rootView.findViewById(R.id.tvcmnts);
        final TextView tvNote = (TextView) rootView.findViewById(R.id.tvNote);
        // A null bookingInfo only leaves the provider name blank here, but the submit task below
        // reads its trip and provider ids.
        if (bookingInfo != null) {
            tvSp.setText(bookingInfo.getSpName());
        }
        final RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                btnSubmit.setEnabled(true);
            }
        });
        btnSubmit.setEnabled(false);
        final AlertDialog dialog = alertDialog;
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's label selects the action: while it reads Submit (in any case) a
                // click sends the rating, and once the success path sets it to Close a click
                // dismisses the dialog.
                if (btnSubmit.getText().toString().equalsIgnoreCase("Submit")) {
                    final float star = ratingBar.getRating();
                    final String comment = etComment.getText().toString().trim();
                    // The limit applies after trimming, so a 260-character entry with 10
                    // surrounding spaces passes as 250 characters; a longer comment only shows a
                    // toast and sends nothing.
                    if (comment.length() > 255) {
                        Toast.makeText(UserMain.this, "Comment too long please enter within 255 characters  ", Toast.LENGTH_LONG).show();
                        Log.d("odoconuserapp", "comment size ...............   " + comment.length());
                    } else {
                        new AsyncTask<Void, Void, String>() {

                            @Override
                            protected void onPreExecute() {

                                super.onPreExecute();
                            }

                            @Override
                            protected String doInBackground(Void... params) {
                                // Builds deviceData with the provider id, star value, comment,
                                // trip id, device IMEI and general device details. A JSON error is
                                // only logged, and the request is still sent with whatever was
                                // added.
                                JSONObject main = new JSONObject();
                                String response = "exception";
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("spId", bookingInfo.getTripSpId());
                                    json.put("rating", star);
                                    json.put("comments", comment);
                                    json.put("tripId", bookingInfo.getTripId());
                                    json.put("imei", State.getState().getDeviceIMEI());
                                    json.put("genDevDetails", ServerCommunication.SyncData());
                                    main.put("deviceData", json);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                response = Common.prepareHTTPRequest(main.toString(), "saveFeedback", "deviceData");
                                return response;
                            }

                            @Override
                            protected void onPostExecute(String result) {

                                // A null result or the "exception" sentinel counts as failure, and
                                // the dialog is left unchanged.
                                if (result != null && !result.equalsIgnoreCase("exception")) {
                                    try {
                                        JSONObject serverResponse = new JSONObject(result);

                                        String status = (String) serverResponse.get("status");

                                        // Any status other than "success" also leaves the dialog
                                        // in its Submit state.
                                        if (status != null && status.equalsIgnoreCase("success")) {

                                            tvthanks.setText("Thank you for your feedback");
                                            tvSp.setVisibility(View.GONE);
                                            tvon.setVisibility(View.GONE);
                                            logo.setVisibility(View.GONE);
                                            Log.d("ua", "star b4" + star);
                                            tvfblbl.setText("You have given our services");
                                            // The star count is set to the rating rounded up, so
                                            // 3.5 gives a four-star bar and 3.0 a three-star bar.
                                            // The bar is then made an indicator so it can no
                                            // longer be changed.
                                            int round = (int) Math.ceil(star);
                                            ratingBar.setNumStars(round);
                                            ratingBar.setClickable(false);
                                            ratingBar.setStepSize(1);
                                            ratingBar.setFocusable(false);
                                            ratingBar.setIsIndicator(true);
                                            ratingBar.setRating(star);
                                            Log.d("ua", "ua round is " + round + " star " + star + " rating " + ratingBar.getRating());
                                            etComment.setEnabled(false);
                                            tvNote.setVisibility(View.VISIBLE);
                                            tvcmnts.setVisibility(View.VISIBLE);
                                            btnSubmit.setText("Close");
                                            // Removing the pending record stops firstSync from
                                            // showing this dialog again on a later launch.
                                            State.getState().db.deleteRatingPendingProfile();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                super.onPostExecute(result);
                            }
                        }.execute();
                    }

                } else {
                    dialog.cancel();
                    // Closing also removes the record, so a dialog closed after a successful
                    // submit does not come back.
                    State.getState().db.deleteRatingPendingProfile();
                }

            }
        });
        alertDialog.setView(rootView);

        // Neither an outside touch nor Back dismisses the dialog, so the only way out is Close
        // after a successful submit.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();


    }


    @Override
    public void onBackPressed() {

        // Counted before any pop: with no entries the activity finishes after restoring the drawer
        // icon; with entries, one is popped.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            setSupportActionBar(toolbar);
            toggle.setDrawerIndicatorEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            toggle.syncState();

            finish();
        } else {
            getSupportFragmentManager().popBackStack();
            toggle.syncState();
        }

        //Delay it in order to cache back stack and validate back stack count.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int cnt = getSupportFragmentManager().getBackStackEntryCount();
                if (cnt == 0) {

                    toggle.setDrawerIndicatorEnabled(true);
                    getSupportActionBar().setDisplayShowCustomEnabled(false);
                    toggle.syncState();
                }
            }
        }, 50);


    }

    /**
     * Sends the first full sync (GPS data, device details, user location, allData true) in the
     * background while a progress dialog is shown. Success hands the response to
     * ServerCommunication and may open the rating dialog; failure offers Retry, which calls this
     * method again.
     */
    public void firstSync() {
        new AsyncTask<Void, Void, String>() {

            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                // Any error creating or showing the dialog is ignored; pd may stay null, which is
                // checked before cancelling.
                try {

                    pd = Common.createProgressDiaolog(UserMain.this, "Please wait ...");
                    pd.show();


                } catch (Exception e) {

                }
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                JSONObject syncMain = new JSONObject();
                JSONObject data = new JSONObject();
                String response = "exception";
                try {
                    data.put("gpsData", ServerCommunication.getLocationData(UserMain.this));
                    data.put("genDevDetails", ServerCommunication.SyncData());
                    data.put("userLoc", ServerCommunication.getOnScrollRentLocationData());
                    data.put("allData", true);
                    syncMain.put("deviceData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // prepareHTTPRequest runs here in doInBackground, off the main thread.
                response = Common.prepareHTTPRequest(syncMain.toString(), "syncData", "deviceData");
                return response;
            }

            @Override
            protected void onPostExecute(String result) {

                if (pd != null) {
                    try {
                        pd.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                // A null result or the "exception" sentinel is treated as no connection.
                if (result != null && !result.equalsIgnoreCase("exception")) {
                    ServerCommunication.handleServerResponse(result, UserMain.this);

                    // The pending-rating check runs only after a successful sync and after
                    // handleServerResponse has processed the reply.
                    if (State.getState().db.isRatingPending()) {
                        BookingInfo bookingInfo = State.getState().db.getRatingPending();
                        if (bookingInfo != null)
                            showRatingPending(bookingInfo);
                    }

                } else {
                    // The snackbar stays until it is dismissed or Retry is tapped; Retry starts a
                    // whole new firstSync, with its own progress dialog.
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.coordinatorLayout), "Not able to connect to Server.", Snackbar.LENGTH_INDEFINITE)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    firstSync();
                                }
                            });
                    snackbar.show();
                }

                // Runs on every completion, success or failure, so each Retry also resets
                // AppSettings and calls startSyncThread again.
                State.getState().setAppSettings(new AppSettings());
                DataCNF.startSyncThread(UserMain.this);

                super.onPostExecute(result);
            }
        }.execute();
    }

    public void hideCurrentStatusButton() {
        findViewById(R.id.fabOrig).setVisibility(View.GONE);
    }

    public void showCurrentStatusButton() {
        findViewById(R.id.fabOrig).setVisibility(View.VISIBLE);

    }

    /**
     * Makes the My Bookings drawer item visible.
     */
    public void showRentTabes() {

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.getMenu().findItem(R.id.mybookings).setVisible(true);

    }

    public void hideRentTabes() {

    }


    private class SlideMenuClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

        }

    }


    /**
     * Both providers report to the same listener, each at most once per 15000 ms and only after a
     * move of at least 100 m; the fields are reused, so repeated resumes register the same
     * listener object again.
     */
    public void startLocatioService() {
        if (locLintner == null)
            locLintner = new LocListner();

        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 100, locLintner);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 100, locLintner);

        Log.d("ua", "started listning location .............");

    }

    /**
     * A single removeUpdates call detaches the listener from both GPS and network providers.
     */
    public void stopLocationService() {
        if (locationManager != null && locLintner != null) {

            locationManager.removeUpdates(locLintner);
            Log.d("ua", "stopped listning location .............");


        }
    }

    /**
     * Pops the top fragment and applies the pop at once, so the count read afterwards is already
     * up to date and no delayed check is needed; with one entry the count becomes 0 and the drawer
     * icon returns. Any exception, including one from popping during another transaction, is
     * swallowed.
     */
    public void removeFragmnet() {

        try {
            FragmentManager fragManager = getSupportFragmentManager();
            fragManager.popBackStack();
            // Try to execute pending transactions immediately
            fragManager.executePendingTransactions();

            int count = getSupportFragmentManager().getBackStackEntryCount();

            if (count == 0) {

                toggle.setDrawerIndicatorEnabled(true);
                toggle.syncState();
            }

        } catch (Exception e) {

        }
    }


}// end of Main Acticity
