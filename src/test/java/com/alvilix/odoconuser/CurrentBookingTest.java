/*
 * Follows a live booking on the current-status screen. startBooked binds the IMEI, books through
 * the app's HTTP helper, then starts the registered phone so that its first sync opens the current
 * status. The tests read the status panel, the floating status menu and the vehicle marker, and
 * use awaitSync to let later syncs arrive. They check the calls, cancellations, SOS alerts,
 * ratings and server messages that the web service records.
 */
package com.alvilix.odoconuser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.common.FragmentTag;
import com.alvilix.odoconuser.fragment.BookingDetailFragment;
import com.alvilix.odoconuser.fragment.CurrentStatusFragment;
import com.alvilix.odoconuser.fragment.MyBookingsFragment;
import com.alvilix.odoconuser.fragment.RentFragment;
import com.alvilix.odoconuser.fragment.UpdateAppFragment;
import com.alvilix.odoconuser.pojo.SOSDetails;
import com.alvilix.odoconuser.pojo.UIComponenet;
import com.alvilix.odoconuser.pojo.VerticalStatus;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Following the current booking, from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentBookingTest extends AppRun {

    /**
     * The mobile of the registered user in most tests; it is bound to the phone's IMEI before each
     * booking.
     */
    static final String RAHUL = "9822000002";




    /** The registered phone with a live booking, started on its current status. */
    int startBooked() throws Exception {
        // The binding must come before book(), which sends the phone's IMEI, and the start must
        // come after it, so the first sync sees the booking.
        ws.bind(Phone.IMEI, RAHUL);
        int id = book();
        startRegistered(RAHUL);
        awaitTop(CurrentStatusFragment.class);
        return id;
    }

    /**
     * Returns the first marker on the current-status map, taken as the vehicle, or null when the
     * map has no marker yet.
     */
    Marker vehicleMarker() {
        for (Overlay overlay : ((MapView) inTop(R.id.mapviewCurrent)).getOverlays()) {
            if (overlay instanceof Marker)
                return (Marker) overlay;
        }
        return null;
    }

    List<View> statusEntries() {
        ViewGroup menu = inTop(R.id.multiple_actions);
        List<View> entries = new ArrayList<View>();
        // Keeps the floating buttons but leaves out the add button that opens the menu, so the
        // list holds one entry for each open booking.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton && !(menu.getChildAt(i) instanceof AddFloatingActionButton))
                entries.add(menu.getChildAt(i));
        }
        return entries;
    }

    /** The texts of the status panel. */
    String panel() {
        StringBuilder shown = new StringBuilder();
        Phone.texts(inTop(R.id.statusDetailLayout), shown);
        return shown.toString();
    }

    /** Lets the app send another sync and handle its reply. */
    void awaitSync() {
        // Records the last send time, waits for a later one, then runs 500 ms more so the reply is
        // handled, not just the request sent.
        final long sent = State.getState().getLastSysTsSend();
        await("another sync", new Callable<Boolean>() {
            public Boolean call() {
                return State.getState().getLastSysTsSend() > sent;
            }
        });
        phone.run(500);
    }

    @Test
    public void currentStatusShowsThePanelVehicleAndMenu() throws Exception {
        startBooked();
        String shown = phone.screen();
        assertTrue(shown, shown.contains("Assigned") && shown.contains("MH12AB1001") && shown.contains("Sunil Pawar")
                && shown.contains("Cancel"));
        Marker vehicle = vehicleMarker();
        assertNotNull(vehicle);
        // Builds the preferred-provider car icon at the first status's bearing. The marker's icon
        // is read from its private mIcon field by reflection, and the two are compared by constant
        // state.
        Drawable preferred = Common.getCarIcon(phone.activity(), State.getState().getVerticalStatuses().get(0)
                .getNonUiComponenet().getBearing(), true);
        java.lang.reflect.Field icon = Marker.class.getDeclaredField("mIcon");
        icon.setAccessible(true);
        assertEquals(preferred.getConstantState(), ((Drawable) icon.get(vehicle)).getConstantState());
        // One open booking gives exactly one menu entry.
        assertEquals(1, statusEntries().size());

        // On the map, a button leads back to the current status while a booking is live.
        phone.tap("Book-A-Cab");
        awaitTop(RentFragment.class);
        assertTrue(visible(R.id.fabOrig));
        phone.view(R.id.fabOrig).performClick();
        awaitTop(CurrentStatusFragment.class);
    }

    @Test
    public void eachSyncMovesTheVehicleWithoutAddingMenuEntries() throws Exception {
        startBooked();
        // Positions are compared exactly, so any change in either coordinate counts as a move.
        final double lat = vehicleMarker().getPosition().getLatitude();
        final double lng = vehicleMarker().getPosition().getLongitude();
        await("the vehicle moved on the map", new Callable<Boolean>() {
            public Boolean call() {
                Marker vehicle = vehicleMarker();
                return vehicle != null && (vehicle.getPosition().getLatitude() != lat || vehicle.getPosition().getLongitude() != lng);
            }
        });
        // After a further sync the menu still has one entry, so a sync replaces the entry instead
        // of adding to it.
        awaitSync();
        assertEquals(1, statusEntries().size());
    }

    @Test
    public void eachOpenBookingHasItsStatusAndStaysWhenAnotherIsCancelled() throws Exception {
        ws.bind(Phone.IMEI, RAHUL);
        int now = book();
        // 3 * 3600 * 1000L is 10,800,000 ms, three hours ahead, computed in long arithmetic.
        long pickup = System.currentTimeMillis() + 3 * 3600 * 1000L;
        int later = book(pickup);
        startRegistered(RAHUL);
        awaitTop(CurrentStatusFragment.class);
        assertEquals(2, statusEntries().size());
        // The expected pickup is formatted in English and in Asia/Kolkata, so the check does not
        // depend on the machine's locale or time zone.
        SimpleDateFormat time = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        time.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        // Entry 1 is the ride-later booking, which awaits confirmation and has no Cancel. Entry 0
        // is the ride-now booking, which is assigned to the vehicle.
        statusEntries().get(1).performClick();
        phone.step();
        assertTrue(panel(), panel().contains("Awaiting Confirmation") && panel().contains("BR" + later)
                && panel().contains(time.format(new Date(pickup))) && !panel().contains("Cancel"));
        statusEntries().get(0).performClick();
        phone.step();
        assertTrue(panel(), panel().contains("Assigned") && panel().contains("BR" + now) && panel().contains("MH12AB1001"));

        // Cancelling the ride-now booking leaves the later one on the panel and only one entry in
        // the menu.
        phone.tap("Cancel");
        phone.tap("YES");
        awaitToast("Trip cancelled");
        awaitShown("BR" + later);
        assertEquals(1, statusEntries().size());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theVehicleShowsAboveTheStatusPanel() throws Exception {
        // The qualifiers give a 320 by 470 dp screen, on which the status panel covers a large
        // share of the map.
        startBooked();
        awaitSync();
        MapView map = inTop(R.id.mapviewCurrent);
        View panel = inTop(R.id.statusDetailLayout);
        // Converts the vehicle's position to map pixels. It must lie inside the shown area and,
        // once shifted by the map's top in the window, above the top of the panel.
        Point vehicle = map.getProjection().toPixels(vehicleMarker().getPosition(), null);
        Rect shown = map.getProjection().getIntrinsicScreenRect();
        int[] mapAt = new int[2];
        int[] panelAt = new int[2];
        map.getLocationInWindow(mapAt);
        panel.getLocationInWindow(panelAt);
        assertTrue(shown.contains(vehicle.x, vehicle.y));
        assertTrue(mapAt[1] + vehicle.y < panelAt[1]);

        // With the panel gone, the map takes the whole height of the fragment.
        panel.setVisibility(View.GONE);
        phone.run(100);
        assertEquals(phone.top().getView().getHeight(), map.getHeight());
    }

    @Test
    public void callItemDialsTheDriver() throws Exception {
        startBooked();
        inTop(R.id.btnCall).performClick();
        phone.step();
        // The last intent sent outside the app is a dial to the driver's number.
        Intent dial = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9890100001", dial.getDataString());

        // The display text is a name, a hyphen and a number. Only the number after the final
        // hyphen is dialled, so a hyphen in the name does not cut it.
        UIComponenet driver = new UIComponenet();
        driver.setType("telephone");
        driver.setLabelText("Driver");
        driver.setDisplayText("Jean-Luc Pawar-9890100002");
        VerticalStatus status = new VerticalStatus();
        status.setUiComponenetList(new ArrayList<UIComponenet>(Arrays.asList(driver)));
        ((CurrentStatusFragment) phone.top()).createStatusUI(status);
        inTop(R.id.btnCall).performClick();
        phone.step();
        assertEquals("tel:9890100002", phone.external.get(phone.external.size() - 1).getDataString());
        // Rebuilds the UI with nothing after the hyphen; the test only requires that this does not
        // throw.
        driver.setDisplayText("Sunil Pawar-");
        ((CurrentStatusFragment) phone.top()).createStatusUI(status);
    }

    @Test
    public void cancelFromThePanelAsksThenEndsTheBooking() throws Exception {
        int id = startBooked();
        phone.tap("Cancel");
        awaitShown("Do you realy want to Cancel ?");
        phone.tap("YES");
        awaitToast("Trip cancelled");
        awaitTop(RentFragment.class);
        // Keeps the map fragment, so it can be checked later that the sync did not replace it.
        Fragment map = phone.top();
        assertTrue(State.getState().getVerticalStatuses().isEmpty());
        // Cancelling clears every status in State and marks the booking Cancelled on the service.
        assertEquals("Cancelled", ws.bookingStatus(id));

        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        // Two syncs while on My Bookings must not switch the screen, and the map fragment under
        // the RENT tag stays the same instance.
        awaitSync();
        awaitSync();
        assertTrue(phone.screen(), phone.top() instanceof MyBookingsFragment);
        assertSame(map, phone.top().getFragmentManager().findFragmentByTag(FragmentTag.RENT.getTag()));
        // The first past booking opens its detail, which shows Cancelled.
        phone.tap("Previous");
        await("the past bookings", new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) inTop(R.id.linBookingsList)).getChildCount() > 0;
            }
        });
        ((ViewGroup) inTop(R.id.linBookingsList)).getChildAt(0).performClick();
        awaitTop(BookingDetailFragment.class);
        assertEquals("Cancelled", ((android.widget.TextView) inTop(R.id.tvBDStatus)).getText().toString());
    }

    @Test
    public void sosGoesToTheServerOrByTextAndIsUploadedLater() throws Exception {
        startBooked();
        // a phone on a CDMA network
        shadowOf((TelephonyManager) phone.activity().getSystemService(Context.TELEPHONY_SERVICE))
                .setCellLocation(new CdmaCellLocation());
        // With the service up, SOS goes to the server. The stored alert carries the GPS latitude,
        // a network location part and the profile's emergency contact.
        View sos = inTop(R.id.fabSOS);
        assertEquals(View.VISIBLE, sos.getVisibility());
        sos.performClick();
        awaitToast("SOS alert sent");
        JSONObject alert = new JSONObject(ws.sosAlerts().get(0)).getJSONObject("sosMain").getJSONObject("sosData");
        assertEquals(Phone.LAT, alert.getJSONObject("gpsData").getDouble("lat"), 0.0001);
        assertTrue(alert.has("newtworkLocParam"));
        assertEquals("9822000092", alert.getString("emergencyContact"));
        // a vehicle fix in the southern and western hemispheres is used too
        CurrentStatusFragment current = (CurrentStatusFragment) phone.top();
        // A vehicle fix with negative latitude and longitude is taken as the best location too.
        SOSDetails vehicle = current.getShowSOSButton();
        vehicle.setVehLat(-22.9068f);
        vehicle.setVehLng(-43.1729f);
        assertEquals(-22.9068, current.getBestLocation().getLatitude(), 0.0001);

        // With the service stopped, SOS falls back to a multipart SMS to the emergency number. The
        // first part names the user, and the parts carry the negative latitude.
        int port = ws.port();
        ws.stop();
        ShadowToast.reset();
        phone.moveTo(-22.9068, -43.1729);
        sos.performClick();
        awaitToast("Message Sent");
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("9822000099", sms.getDestinationAddress());
        assertTrue(sms.getParts().get(0).startsWith("SOS by Rahul Deshmukh-9822000002"));
        assertTrue(String.join("", sms.getParts()).contains("mlat=-22.90"));
        // The alert is also kept in the local database for a later upload, and because the network
        // still counts as connected, no no-internet toast appears.
        assertFalse(State.getState().db.isEmpty());
        assertFalse(ShadowToast.showedToast("No internet connecton sending alert by SMS"));

        // With no active network, the no-internet toast precedes the SMS; the network info is
        // restored afterwards.
        ConnectivityManager cm = (ConnectivityManager) phone.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        sos.performClick();
        awaitToast("Message Sent");
        assertTrue(ShadowToast.showedToast("No internet connecton sending alert by SMS"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // Restarting the service on the same port lets the app upload the stored alert, which
        // leaves the database empty and the service with two alerts.
        ws = WebService.start(port);
        ws.bind(Phone.IMEI, RAHUL);
        await("the stored alert uploaded", new Callable<Boolean>() {
            public Boolean call() {
                return ws.sosAlerts().size() == 2 && State.getState().db.isEmpty();
            }
        });
    }

    @Test
    public void pendingRatingIsAskedAfterTheFirstSyncAndSaved() {
        // The pending rating dialog appears after the first sync, with Submit disabled until a
        // rating is set.
        startRegistered("9822000001");
        awaitShown("Sahyadri Cabs");
        final Button submit = (Button) Phone.withText(Phone.dialog().getWindow().getDecorView(), "Submit");
        assertFalse(submit.isEnabled());
        View dialog = Phone.dialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        assertTrue(submit.isEnabled());

        // Builds a comment of 256 characters, one more than the allowed 255; it is refused with a
        // toast, and nothing is sent.
        StringBuilder tooLong = new StringBuilder();
        while (tooLong.length() < 256)
            tooLong.append("x");
        ((EditText) dialog.findViewById(R.id.etComment)).setText(tooLong);
        submit.performClick();
        awaitToast("Comment too long please enter within 255 characters  ");
        assertTrue(ws.feedback().isEmpty());

        ((EditText) dialog.findViewById(R.id.etComment)).setText("Punctual and polite");
        // An accepted comment turns Submit into Close, reaches the service, and clears the
        // pending-rating flag.
        submit.performClick();
        await("the thanks", new Callable<Boolean>() {
            public Boolean call() {
                return submit.getText().toString().equals("Close");
            }
        });
        assertTrue(phone.screen().contains("Thank you for your feedback"));
        assertTrue(ws.feedback().get(0).contains("Punctual and polite"));
        assertFalse(State.getState().db.isRatingPending());
        phone.tap("Close");
        // Close dismisses the dialog, so no dialog is left showing.
        assertTrue(Phone.dialog() == null);
    }

    @Test
    public void serverMessagesShowAlsoAfterComingBack() {
        startRegistered(RAHUL);
        // An update that is not forced offers Update Now and Remind Me Later, and the latter
        // dismisses it.
        ws.setAppUpdate("Version 1.7 is out", "http://127.0.0.1/app", false);
        awaitShown("Version 1.7 is out");
        assertTrue(phone.screen().contains("Update Now"));
        phone.tap("Remind Me Later");

        ws.setNotification("Roads near the station are closed");
        awaitShown("Roads near the station are closed");
        phone.tap("OK");

        // While the activity is stopped, the message waits in refreshPending under
        // SHOW_GENERIC_NOTIFICATON and is shown after restart and resume.
        phone.controller.pause().stop();
        ws.setNotification("Book early for the holiday");
        phone.waitFor("the message to arrive", 30000, new Callable<Boolean>() {
            public Boolean call() {
                return ((UserMain) phone.activity()).refreshPending.containsKey(AppConstants.SHOW_GENERIC_NOTIFICATON);
            }
        });
        phone.controller.restart().resume();
        awaitShown("Book early for the holiday");
        phone.tap("OK");

        // A forced update replaces the screen with the update fragment instead of showing a
        // dialog.
        ws.setAppUpdate("Please update to continue", "http://127.0.0.1/app", true);
        awaitTop(UpdateAppFragment.class);
        assertTrue(phone.screen().contains("Please update to continue"));
    }
}
