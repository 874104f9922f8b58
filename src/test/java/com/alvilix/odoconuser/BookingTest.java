package com.alvilix.odoconuser;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alvilix.odoconuser.fragment.BookingConfirmFragment;
import com.alvilix.odoconuser.fragment.CurrentStatusFragment;
import com.alvilix.odoconuser.fragment.MyBookingsFragment;
import com.alvilix.odoconuser.fragment.ProfileFragment;
import com.alvilix.odoconuser.fragment.RentFragment;
import com.alvilix.odoconuser.fragment.SearchFragment;
import com.alvilix.odoconuser.fragment.VehicleModelFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen and booking a car, from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppRun {




    /**
     * Reads the centre of the booking map on the current top fragment. awaitCenter accepts a
     * centre within 0.001 degrees on each axis, so 18.5504 counts as 18.55.
     */
    IGeoPoint center() {
        return ((MapView) inTop(R.id.mapviewRent)).getMapCenter();
    }

    void awaitCenter(final double lat, final double lng) {
        await("the map at " + lat + "," + lng, new Callable<Boolean>() {
            public Boolean call() {
                return Math.abs(center().getLatitude() - lat) < 0.001 && Math.abs(center().getLongitude() - lng) < 0.001;
            }
        });
    }

    /** The type button of the booking panel above the given type name. */
    View typeButton(String name) {
        // Each child of the type row is a group. The view with id 1002 in it is read as a
        // TextView, and when its text equals the name, the view with id 1001 from the same group
        // is returned.
        LinearLayout types = inTop(R.id.linVhType);
        for (int i = 0; i < types.getChildCount(); i++) {
            ViewGroup type = (ViewGroup) types.getChildAt(i);
            if (((TextView) type.findViewById(1002)).getText().toString().equals(name))
                return type.findViewById(1001);
        }
        // Fails the test instead of returning null, so a missing type shows up here and not as a
        // later NullPointerException.
        throw new AssertionError("no vehicle type " + name);
    }

    void awaitNearbyVehicles() {
        await("nearby vehicles on the map", new Callable<Boolean>() {
            public Boolean call() {
                // All three must hold: State has nearby vehicles, the booking panel is visible,
                // and an arrival time in minutes appears on screen.
                return State.getState().getNearByVehicle().size() > 0 && visible(R.id.linBookMain)
                        && phone.screen().contains(" Mins");
            }
        });
    }

    void chooseService(String rateType, String service) {
        // Opens the service picker, then taps the rate type and then the service, in that order.
        inTop(R.id.linService).performClick();
        phone.tapItem(rateType);
        phone.tapItem(service);
    }

    @Test
    public void firstSyncFillsTablesLandsOnTheMapAndSyncsInTheBackground() {
        // Starts the phone for a registered mobile and waits, inside AppRun, for the first screen
        // after the sync.
        startRegistered("9822000002");
        assertTrue(phone.top() instanceof RentFragment);
        // The first sync stores the service's three vehicle types and three service providers in
        // the local database.
        assertEquals(3, State.getState().db.getVehicleType().size());
        assertEquals(3, State.getState().db.getAllServiceProvider().size());
        await("background syncs at the server's frequency", new Callable<Boolean>() {
            public Boolean call() {
                // AppRun set the server's sync frequency to 1, so this waits until that value has
                // reached the app settings and at least one sync has been sent.
                return State.getState().getAppSettings().getSyncFreq() == 1 && State.getState().getLastSysTsSend() > 0;
            }
        });
        // A send time later than the first one proves that syncing repeats in the background, not
        // only at start-up.
        final long firstSync = State.getState().getLastSysTsSend();
        await("another background sync", new Callable<Boolean>() {
            public Boolean call() {
                return State.getState().getLastSysTsSend() > firstSync;
            }
        });
    }

    @Test
    public void firstSyncWithALiveBookingLandsOnTheCurrentStatus() throws Exception {
        // The booking is made after binding the IMEI and before the start, so the first sync
        // already finds it and the app opens on the current status instead of the map.
        ws.bind(Phone.IMEI, "9822000002");
        book();
        phone.start();
        awaitTop(CurrentStatusFragment.class);
    }

    @Test
    public void missingEmergencyContactLeadsToTheProfileWithThatFieldOpen() {
        startRegistered("9822000004");
        awaitShown("Emergency mobile number is empty please update");
        phone.tap("OK");
        awaitTop(ProfileFragment.class);
        // The emergency field must be both enabled and focused, so the user can type into it at
        // once.
        assertTrue(inTop(R.id.etEmergencyMobile).isEnabled());
        assertTrue(inTop(R.id.etEmergencyMobile).hasFocus());
    }

    @Test
    public void drawerOpensEachScreenAndBackGoesBackOne() {
        startRegistered("9822000002");
        NavigationView nav = phone.view(R.id.nav_view);
        // The profile item's title is the user's first name as the service returned it, not a
        // fixed label.
        assertEquals("Rahul", nav.getMenu().findItem(R.id.profile).getTitle().toString());

        drawer(R.id.profile);
        awaitTop(ProfileFragment.class);
        phone.activity().onBackPressed();
        awaitTop(RentFragment.class);

        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        Toolbar toolbar = phone.view(R.id.toolbar);
        // Clicks every ImageButton among the toolbar's children; the check that follows is that
        // the map is on top again.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        awaitTop(RentFragment.class);

        drawer(R.id.vehicleDetails);
        awaitTop(VehicleModelFragment.class);
        drawer(R.id.home);
        awaitTop(RentFragment.class);
    }

    @Test
    public void myLocationFollowsTheFixesAndTheMapRecentresOnIt() {
        startRegistered("9822000002");
        // Moves the phone's fix and lets 500 ms run, so State holds the new location before the
        // recentre button is pressed.
        phone.moveTo(18.5500, 73.9000);
        phone.run(500);
        assertEquals(18.55, State.getState().getLastKnownLocation().getLatitude(), 0.0001);
        inTop(R.id.btncurLocRent).performClick();
        awaitCenter(18.55, 73.90);
    }

    @Test
    public void vehicleDetailsListsTypesAndModels() {
        startRegistered("9822000002");
        drawer(R.id.vehicleDetails);
        awaitTop(VehicleModelFragment.class);
        String shown = phone.screen();
        assertTrue(shown, shown.contains("Sedan | Maruti Dzire, Toyota Etios") && shown.contains("SUV")
                && shown.contains("HatchB | Maruti Swift, Hyundai i20"));
    }

    @Test
    public void bookingMapShowsNearbyVehiclesOrSaysSorry() {
        startRegistered("9822000002");
        awaitNearbyVehicles();
        int markers = 0;
        // Counts every marker on the map. More markers than the nearby vehicles plus three means
        // that markers other than vehicles were drawn as well.
        for (Overlay overlay : ((MapView) inTop(R.id.mapviewRent)).getOverlays()) {
            if (overlay instanceof Marker)
                markers++;
        }
        assertTrue("vehicles, garages and me", markers > State.getState().getNearByVehicle().size() + 3);
        assertTrue(phone.screen().contains(" Mins"));

        ((RentFragment) phone.top()).navigateMap(19.90f, 75.30f);
        // After the map is moved to a place with no service, the sorry message must appear and the
        // booking panel must be hidden, both at once.
        await("no service there", new Callable<Boolean>() {
            public Boolean call() {
                return Phone.withText(phone.activity().getWindow().getDecorView(),
                        "Sorry ,right now we dont provide service in your city") != null && !visible(R.id.linBookMain);
            }
        });

        // Recentring on the phone's own place must bring back both the booking panel and the
        // nearby vehicles.
        inTop(R.id.btncurLocRent).performClick();
        awaitCenter(Phone.LAT, Phone.LNG);
        awaitNearbyVehicles();
    }

    @Test
    public void vehicleWithWholeNumbersOrANullBearingIsShown() {
        // Replaces the nearby-vehicles reply with one vehicle whose navTimeInMin is the whole
        // number 4 and whose bearing is null, so parsing both cases is exercised.
        ws.setReply("getNearByVehicles", "{\"nearyByVehicles\":[{\"regNo\":\"MH12AB1001\",\"make\":\"Maruti\",\"model\":\"Dzire\","
                + "\"drivName\":\"Sunil Pawar\",\"serviceProviderName\":\"Sahyadri Cabs\",\"cityCode\":\"PNQ\",\"vehicleTypeName\":\"Sedan\","
                + "\"navDist\":1,\"navTimeInMin\":4,\"bearing\":null,\"lat\":18.525,\"long\":73.856,\"drivId\":101,\"spId\":1,\"spShortName\":\"SC\"}]}");
        startRegistered("9822000002");
        awaitNearbyVehicles();
        // The whole number 4 is held as 4.0 and shown as 4 Mins.
        assertEquals(4.0, State.getState().getNearByVehicle().get(0).getNavTimeInMin(), 0);
        assertTrue(phone.screen().contains("4 Mins"));
    }

    @Test
    public void closingTheAppWhileItLooksForVehicles() {
        startRegistered("9822000002");
        awaitNearbyVehicles();
        MapView map = inTop(R.id.mapviewRent);
        // Zooming out to level 9 and scrolling moves the map far enough that the booking panel
        // hides.
        map.getController().setZoom(9);
        map.scrollBy(5, 5);
        await("the booking panel hidden far out", new Callable<Boolean>() {
            public Boolean call() {
                return !visible(R.id.linBookMain);
            }
        });
        ((RentFragment) phone.top()).getNearbyVehicles();
        // The reply comes after the screen is gone and must not be shown on it.
        phone.controller.pause().stop().destroy();
        // Lets 1.5 s run after the activity is destroyed, so the pending vehicle reply arrives
        // with no screen; the test passes as long as nothing throws.
        phone.run(1500);
    }

    @Test
    public void typeWithSeveralCapacitiesAsksWhichAndLongPressShowsModels() {
        startRegistered("9822000002");
        // SUV has several capacities, so a plain click asks which one, and choosing 7 shows the
        // book buttons.
        typeButton("SUV").performClick();
        phone.step();
        awaitShown("Select Capacity");
        phone.tapItem("7");
        assertTrue(visible(R.id.linBookButton));

        // A long press, unlike a click, shows the models of the type.
        typeButton("Sedan").performLongClick();
        phone.step();
        awaitShown("Maruti Dzire, Toyota Etios");
    }

    @Test
    public void searchListsFavouritesThenPlacesAndMovesTheMap() {
        startRegistered("9822000002");
        // An address saved before search opens must come first in the list, ahead of any place
        // results.
        State.getState().db.insertAddress("Home", "Aundh, Pune", 18.559f, 73.8075f, 1, 0);
        // The search screen opens on a touch-down event on the field, which performClick would not
        // send.
        inTop(R.id.etSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        awaitTop(SearchFragment.class);
        ListView list = inTop(R.id.list);
        assertEquals("Home", list.getAdapter().getItem(0));

        // The wait ends only when the first result begins with the typed place, so an older or
        // empty list does not pass.
        type(R.id.etSearchFrag, "Pune Station");
        await("the place search's answer", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = inTop(R.id.list);
                return list.getAdapter().getCount() > 0 && String.valueOf(list.getAdapter().getItem(0)).startsWith("Pune Station,");
            }
        });
        phone.tapItem("Pune Station, Agarkar Nagar, Pune, Maharashtra, 411001, India");
        awaitTop(RentFragment.class);
        // Picking a place moves the booking map to that place's coordinates, within the 0.001
        // tolerance.
        awaitCenter(18.5286, 73.8742);

        inTop(R.id.etSearch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        awaitTop(SearchFragment.class);
        // Backing out while a query is still being typed must return to the map within a second,
        // without any pick.
        type(R.id.etSearchFrag, "Shivaji Nagar");
        phone.activity().onBackPressed();
        phone.run(1000);
        assertTrue(phone.top() instanceof RentFragment);
    }

    @Test
    public void bookingPanelChecksServicePaymentTimeAndProfile() {
        startRegistered("9822000002");
        // Confirming too early raises the checks in order: first the service type, then the
        // payment mode.
        typeButton("Sedan").performClick();
        phone.tap("Ride Now");
        phone.tap("Confirm");
        assertEquals("Please select Service Type", Phone.toast());
        chooseService("Local Packages", "4 Hrs 40 Km");
        assertEquals("4 Hrs 40 Km", ((TextView) inTop(R.id.tvServieType)).getText().toString());
        phone.tap("Confirm");
        assertEquals("Please select Payment mode", Phone.toast());
        inTop(R.id.linPayment).performClick();
        phone.tapItem("CREDIT");
        assertEquals("CREDIT", ((TextView) inTop(R.id.tvPaymentType)).getText().toString());

        // Cancel shows the book buttons again and resets both pickers to Select, so a new booking
        // starts empty.
        phone.tap("Cancel");
        assertTrue(visible(R.id.linBookButton));
        assertEquals("Select", ((TextView) inTop(R.id.tvServieType)).getText().toString());
        assertEquals("Select", ((TextView) inTop(R.id.tvPaymentType)).getText().toString());

        // A pickup 30 minutes ahead is refused with a toast, while 120 minutes is accepted and
        // shown on the panel.
        phone.tap("Ride Later");
        pickTime(30);
        phone.tap("OK");
        assertEquals("Booking time must be an hour later", Phone.toast());
        pickTime(120);
        phone.tap("OK");
        assertTrue(visible(R.id.linTime));
        assertTrue(((TextView) inTop(R.id.tvPickTime)).getText().toString().startsWith("Pickup "));

        // The profile is saved again with an empty email, so Confirm now stops at the profile
        // check.
        State.getState().db.insertUserProfile("Rahul Deshmukh", "9822000002", "", "Pune", "9822000092", 1, "", Phone.IMEI, "", "", "");
        chooseService("Local Transfers", "Point to Point");
        phone.tap("Confirm");
        assertEquals("Please Complete your profile", Phone.toast());
    }

    /** Sets the ride-later dialog to the given minutes from now. */
    void pickTime(int minutes) {
        // Adding minutes can roll the day, month and year, so all three are set on the date
        // picker. Calendar.MONTH is zero-based, which is the same base updateDate takes.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        View dialog = Phone.dialog().getWindow().getDecorView();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCurrentMinute(c.get(Calendar.MINUTE));
    }

    @Test
    public void confirmedBookingBecomesTheCurrentStatusAndBlocksASecondRideNow() {
        // Books a ride-now Sedan with a service and cash payment, so every check of the panel
        // passes.
        startRegistered("9822000002");
        typeButton("Sedan").performClick();
        phone.tap("Ride Now");
        chooseService("Local Transfers", "Point to Point");
        inTop(R.id.linPayment).performClick();
        phone.tapItem("CASH");
        phone.tap("Confirm");
        awaitTop(BookingConfirmFragment.class);
        String shown = phone.screen();
        assertTrue(shown, shown.contains("Vehicle: Sedan") && shown.contains("Service: Point to Point")
                && shown.contains("Payment: CASH") && shown.contains("Pickup: Now"));

        phone.tap("Confirm");
        awaitTop(CurrentStatusFragment.class);
        // The service records the booking as Confirmed under the id 7101.
        assertEquals("Confirmed", ws.bookingStatus(7101));

        // With a booking live, Ride Now gives a toast and never shows the confirm buttons.
        phone.tap("Book-A-Cab");
        awaitTop(RentFragment.class);
        phone.tap("Ride Now");
        assertEquals("You are already in trip", Phone.toast());
        assertFalse(visible(R.id.linConfirmButton));
    }
}
