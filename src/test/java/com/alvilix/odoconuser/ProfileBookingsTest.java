/*
 * Drives the app from its launcher through the drawer to the profile and bookings screens,
 * checking what the screens show, the stored profile and addresses, and what the web service
 * received or returned. Each test runs its steps in order, and most follow the same pattern. A
 * user is started registered. A drawer item is chosen. The test waits for the expected top
 * fragment before reading views, because loads and uploads finish on the app's threads while the
 * phone runs the main looper. Some tests set service replies or bookings before starting, so the
 * screens load that data.
 */
package com.alvilix.odoconuser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.fragment.BookingDetailFragment;
import com.alvilix.odoconuser.fragment.CurrentStatusFragment;
import com.alvilix.odoconuser.fragment.DishTVFragment;
import com.alvilix.odoconuser.fragment.MapViewFragment;
import com.alvilix.odoconuser.fragment.MyBookingsFragment;
import com.alvilix.odoconuser.fragment.ProfileFragment;
import com.alvilix.odoconuser.pojo.Address;
import com.alvilix.odoconuser.pojo.BookingInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile, favourite places, my bookings, booking details, cancel and invoice, from the app's
 * start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileBookingsTest extends AppRun {

    /**
     * Mobile numbers of two registered users; the tests rely on them having different data, such
     * as a corporate name and favourites for one and past bookings for the other.
     */
    static final String RAHUL = "9822000002", ASHA = "9822000001";


    /**
     * Casts the found view to TextView, so an id naming a non-text view fails with
     * ClassCastException rather than returning a value.
     */
    String text(int id) {
        return ((TextView) inTop(id)).getText().toString();
    }



    /** The rows of the bookings list, once loaded. */
    ViewGroup bookings() {
        // Waits because bookings arrive from the web service after the fragment shows; the
        // empty-list message also counts as a child, so an empty result still ends the wait.
        await("the bookings list", new Callable<Boolean>() {
            public Boolean call() {
                return phone.top() instanceof MyBookingsFragment && ((ViewGroup) inTop(R.id.linBookingsList)).getChildCount() > 0;
            }
        });
        return inTop(R.id.linBookingsList);
    }

    /** Opens the details of the row'th booking of the list (rows and separators alternate). */
    void open(int row) {
        // Child 2 * row skips the separators: with three rows and their separators (six children),
        // row 2 is child 4.
        bookings().getChildAt(2 * row).performClick();
        awaitTop(BookingDetailFragment.class);
    }


    /**
     * Depth-first search in child order for the first TextView whose text contains the given part.
     * Unlike Phone.withText it ignores visibility and does not need the whole text to match.
     */
    TextView containing(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = containing(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void profileShowsTheStoredFieldsCorporateAndFavourites() {
        startRegistered(RAHUL);
        // The address goes straight into the local database before the profile opens, so the
        // profile lists it without any upload.
        State.getState().db.insertAddress("Office", "Shivaji Nagar, Pune", 18.5308f, 73.8475f, 1, 3);
        drawer(R.id.profile);
        awaitTop(ProfileFragment.class);
        assertEquals("Rahul Deshmukh", text(R.id.etName));
        assertEquals("9822000002", text(R.id.etMobile));
        assertEquals("rahul.d@example.org", text(R.id.etAlternateEmail));
        assertEquals("Deccan Softworks", text(R.id.tvCorpName));
        assertTrue(phone.screen().contains("Office | Shivaji Nagar, Pune"));
        // Profile fields stay read-only until Edit is tapped.
        assertFalse(inTop(R.id.etName).isEnabled());
    }

    @Test
    public void editChecksTheFieldsAndSavesAsAnEdit() {
        startRegistered(RAHUL);
        drawer(R.id.profile);
        awaitTop(ProfileFragment.class);
        inTop(R.id.btnEditProfile).performClick();
        assertTrue(inTop(R.id.etName).isEnabled() && inTop(R.id.etEmergencyMobile).isEnabled());

        // Each Save checks one invalid field while the fields before it are valid, so each toast
        // belongs to one validation rule.
        type(R.id.etName, "");
        phone.tap("Save");
        assertEquals("Please enter required field", Phone.toast());
        type(R.id.etName, "Rahul S Deshmukh");
        type(R.id.etEmail, "rahul@");
        phone.tap("Save");
        assertEquals("Enter valid email", Phone.toast());
        type(R.id.etEmail, "rahul.deshmukh@example.com");
        // Nine digits are refused; the ten-digit number below passes.
        type(R.id.etAlternateMobile, "982200001");
        phone.tap("Save");
        assertEquals("Enter valid alternate mobile number", Phone.toast());

        type(R.id.etAlternateMobile, "9822000022");
        phone.tap("Save");
        // Saving works on a background thread, so the test waits for the toast instead of reading
        // it at once.
        awaitToast("Profile saved succesfully.");
        assertEquals("Rahul S Deshmukh", State.getState().db.getUserProfile().getName());
        assertEquals("9822000022", State.getState().db.getUserProfile().getAltrMobile());
        assertFalse(inTop(R.id.etName).isEnabled());
    }

    @Test
    public void favouriteAddedOnTheMapIsStoredShownAndUploaded() {
        startRegistered(RAHUL);
        drawer(R.id.profile);
        awaitTop(ProfileFragment.class);
        phone.tap("Add favourite location");
        awaitTop(MapViewFragment.class);
        phone.tap("Add To Favorites");
        // The map centre's address comes from the reverse geocoder on the test host, and the
        // button shows "Save" once it is ready; both must hold before a name is typed.
        await("the address at the map centre", new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.etLocAddress).contains("Pune") && text(R.id.btnSaveLoc).equals("Save");
            }
        });
        type(R.id.etLocName, "Work");
        phone.tap("Save");
        awaitTop(ProfileFragment.class);
        assertTrue(phone.screen().contains("Work"));

        // Uploads happen later, so the test waits until the service holds exactly one favourite
        // named Work and no unsent address remains in the database.
        await("the favourite uploaded", new Callable<Boolean>() {
            public Boolean call() {
                List<JSONObject> favourites = ws.favourites(Phone.IMEI);
                return favourites.size() == 1 && favourites.get(0).optString("addressName").equals("Work")
                        && !State.getState().db.isUnsentAdressPresent();
            }
        });
    }

    @Test
    public void favouriteWithoutLocationGetsTheMapPoint() {
        startRegistered(RAHUL);
        // A point of 0, 0 marks the address as having no location, which makes the profile offer a
        // location update for it.
        State.getState().db.insertAddress("Gym", "Aundh, Pune", 0, 0, 1, 5);
        drawer(R.id.profile);
        awaitTop(ProfileFragment.class);
        containing(phone.top().getView(), "Update Geo-Location").performClick();
        awaitTop(MapViewFragment.class);
        assertEquals("Gym", text(R.id.etLocName));
        // Gives the map time to receive the GPS fix from Phone before the update is tapped.
        phone.run(500);
        phone.tap("Update Geo Locatoin");
        awaitTop(ProfileFragment.class);
        Address gym = State.getState().db.getAllAddress().get(0);
        // The stored point must match the simulated fix to within 0.001 degrees.
        assertEquals(Phone.LAT, gym.getLat(), 0.001);
        assertEquals(Phone.LNG, gym.getLng(), 0.001);
        // The changed address is still marked unsent, since this test waits for no upload.
        assertTrue(State.getState().db.isUnsentAdressPresent());
    }

    @Test
    public void myBookingsListFutureAndPastNewestFirstAndOpenDetails() {
        startRegistered(ASHA);
        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        // This user has no future bookings, so the default list shows only the empty message.
        assertTrue(containing(bookings(), "No trips to show here") != null);

        phone.tap("Previous");
        await("the past bookings", new Callable<Boolean>() {
            public Boolean call() {
                // Six children means three past bookings with their separators, listed newest
                // first.
                return ((ViewGroup) inTop(R.id.linBookingsList)).getChildCount() == 6;
            }
        });
        assertTrue(containing(bookings().getChildAt(0), "Koregaon Park") != null);
        open(0);
        assertEquals("Cancelled", text(R.id.tvBDStatus));
        phone.activity().onBackPressed();

        open(2);
        assertEquals("Closed", text(R.id.tvBDStatus));
        // Checks how the details screen formats the distance, time and amount of a closed trip.
        assertEquals("12.4 KM", text(R.id.tvDistance));
        assertEquals("38 Mins", text(R.id.tvTravelTime));
        assertEquals("₹ 412.5", text(R.id.tvAmount));
        assertEquals("Settled", text(R.id.tvStatus));

        // the booking as the system saves and restores the screen's arguments
        Parcel parcel = Parcel.obtain();
        // Writing and rewinding the parcel before reading mimics the system saving and restoring
        // arguments. Reading with BookingInfo's class loader lets the parcelable be rebuilt.
        parcel.writeBundle(phone.top().getArguments());
        parcel.setDataPosition(0);
        BookingInfo restored = parcel.readBundle(BookingInfo.class.getClassLoader()).getParcelable("bookingdetail");
        assertEquals("Closed", restored.getStatus());
    }

    @Test
    public void bookingsWithNullTextsAndWholeOrFractionalNumbersAreListed() {
        // Null strings, a zero trip id and whole or fractional numbers in the JSON must not stop a
        // booking from being listed.
        ws.setReply("getFutureBookingInfo", "{\"bookingReqInfo\":[{\"status\":\"Awaiting Confirmation\",\"bookingSerTypeName\":\"Point to Point\","
                + "\"tripReportingPlace\":\"Aundh, Pune\",\"bookingVehTypeName\":\"Sedan\",\"bookingRefNum\":\"BR7201\","
                + "\"tripReportingDate\":1735711200000,\"bookingTime\":null,\"bookingType\":2,\"tripId\":0,\"spName\":null,\"spMobile\":null,"
                + "\"tripVehicleRegNo\":null,\"tripDriverName\":null,\"distance\":0,\"bookingReqId\":7201,\"isCancellable\":true}]}");
        ws.setReply("getPastBookingInfo", "{\"bookingReqInfo\":[{\"status\":\"Closed\",\"bookingSerTypeName\":\"Point to Point\","
                + "\"tripReportingPlace\":\"Koregaon Park, Pune\",\"bookingVehTypeName\":\"Sedan\",\"bookingRefNum\":\"BR7202\","
                + "\"tripReportingDate\":1735711200000,\"tripId\":5202,\"distance\":12,\"bookingReqId\":7202,\"bookingPaymentOption\":1,"
                + "\"InvoiceDetails\":{\"kmsTravelled\":12,\"minsTravelled\":35.5,\"totalAmount\":400}}]}");
        startRegistered(ASHA);
        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        assertTrue(containing(bookings(), "Aundh, Pune") != null);
        open(0);
        assertEquals("Awaiting Confirmation", text(R.id.tvBDStatus));
        phone.activity().onBackPressed();

        phone.tap("Previous");
        await("the past booking", new Callable<Boolean>() {
            public Boolean call() {
                return containing(bookings(), "Koregaon Park") != null;
            }
        });
        open(0);
        // A whole distance of 12 shows as "12.0 KM", and 35.5 minutes shows as "35 Mins".
        assertEquals("12.0 KM", text(R.id.tvDistance));
        assertEquals("35 Mins", text(R.id.tvTravelTime));
    }

    @Test
    public void cancelFromDetailsThenAgainAfterTheStatusPanelCancelled() throws Exception {
        // Binds the phone to the user and makes a booking before the app starts, so the list opens
        // with that confirmed trip.
        ws.bind(Phone.IMEI, RAHUL);
        book();
        startRegistered(RAHUL);
        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        open(0);
        assertEquals("Confirmed", text(R.id.tvBDStatus));
        phone.tap("Cancel");
        // The confirmation text is matched exactly as the app shows it.
        awaitShown("Do you realy want to delete this trip?");
        phone.tap("YES");
        awaitToast("trip cancelled successfully.");
        // After the cancel, the list reloads with no future trips.
        assertTrue(containing(bookings(), "No trips to show here") != null);

        book();
        awaitTop(CurrentStatusFragment.class);
        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        open(0);
        // Calls the cancel URL carried by the first vertical status's sixth component directly, so
        // the server has cancelled the trip before the app's own Cancel is tried.
        String url = State.getState().getVerticalStatuses().get(0).getUiComponenetList().get(5).getEventData().getUrl();
        HttpURLConnection statusPanelCancel = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, statusPanelCancel.getResponseCode());
        phone.tap("Cancel");
        phone.tap("YES");
        awaitToast("This trip can not be cancelled now");
    }

    @Test
    public void confirmedBookingCallsItsProvider() throws Exception {
        ws.bind(Phone.IMEI, RAHUL);
        book();
        startRegistered(RAHUL);
        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        open(0);
        inTop(R.id.btnCallSP).performClick();
        // One step moves the dialer intent the click started into phone.external.
        phone.step();
        Intent dial = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9890000001", dial.getDataString());
    }

    @Test
    public void invoiceOfAClosedTripIsDownloadedOrTheServerSaysWhy() throws Exception {
        startRegistered(ASHA);
        drawer(R.id.mybookings);
        awaitTop(MyBookingsFragment.class);
        phone.tap("Previous");
        await("the past bookings", new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewGroup) inTop(R.id.linBookingsList)).getChildCount() == 6;
            }
        });
        open(2);
        phone.tap("View Invoice");
        await("the invoice offered to a viewer", new Callable<Boolean>() {
            public Boolean call() {
                return !phone.external.isEmpty();
            }
        });
        // The intent sent out wraps the actual viewer intent, which is read from its EXTRA_INTENT.
        Intent view = phone.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        File invoice = new File(view.getData().getPath());
        assertEquals(phone.activity().getExternalFilesDir("invoice"), invoice.getParentFile());
        // ISO-8859-1 maps each byte to one character, so the file's first bytes can be compared
        // with the PDF header.
        assertTrue(new String(Files.readAllBytes(invoice.toPath()), "ISO-8859-1").startsWith("%PDF"));

        phone.activity().onBackPressed();
        // The second past booking has no invoice, so the server's reason appears as a toast.
        open(1);
        phone.tap("View Invoice");
        awaitToast("Invoice not available for this trip");

        // The app closes before the downloaded invoice is offered: nothing opens, no progress stays.
        phone.activity().onBackPressed();
        open(2);
        inTop(R.id.btnViewInvoice).performClick();
        // The real sleep lets the download thread work before the activity is paused, stopped and
        // destroyed.
        Thread.sleep(1000);
        phone.controller.pause().stop().destroy();
        // Runs the looper so any late result of the download would have been delivered and
        // counted.
        phone.run(500);
        assertEquals(1, phone.external.size());
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
    }

    @Test
    public void mapCompassesStopWhenTheirScreensClose() {
        startRegistered(RAHUL);
        SensorManager sensors = (SensorManager) phone.activity().getSystemService(Context.SENSOR_SERVICE);
        // An orientation sensor is added so the map screens can register their compass listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        drawer(R.id.profile);
        awaitTop(ProfileFragment.class);
        phone.tap("Add favourite location");
        awaitTop(MapViewFragment.class);
        // Exactly one listener while a map is shown, and none once its screen is left with Back.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        phone.activity().onBackPressed();
        awaitTop(ProfileFragment.class);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // as the welcome screen's tile of vertical 2 opens it
        Common.showFragment(phone.activity(), new DishTVFragment(), true);
        awaitTop(DishTVFragment.class);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        phone.activity().onBackPressed();
        awaitTop(ProfileFragment.class);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }
}
