package com.alvilix.odoconuser;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.alvilix.odoconuser.common.Common;
import com.alvilix.odoconuser.fragment.CurrentStatusFragment;
import com.alvilix.odoconuser.fragment.RentFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import webservice.WebService;

/**
 * The app run from its start against the stand-in web service, for the job tests.
 */
public abstract class AppRun {

    WebService ws;
    Phone phone;

    @Before
    public void startService() {
        ws = WebService.start(0);
        ws.setSyncFreq(1);
        phone = new Phone(ws.baseUrl());
    }

    @After
    public void stopService() {
        State.killSyncThread = true;
        ws.stop();
    }

    void await(String what, Callable<Boolean> condition) {
        phone.waitFor(what, 30000, condition);
    }

    /** The phone of a registered employee, from the start to the first screen after the sync. */
    void startRegistered(String mobile) {
        ws.bind(Phone.IMEI, mobile);
        phone.start();
        await("the first screen after the sync", new Callable<Boolean>() {
            public Boolean call() {
                return phone.activity() instanceof UserMain
                        && (phone.top() instanceof RentFragment || phone.top() instanceof CurrentStatusFragment);
            }
        });
    }

    void awaitToast(final String text) {
        await("the toast \"" + text + "\"", new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(Phone.toast());
            }
        });
    }

    void awaitShown(final String text) {
        await("\"" + text + "\" on the screen", new Callable<Boolean>() {
            public Boolean call() {
                return phone.screen().contains(text);
            }
        });
    }

    /** The view with this id on the top screen. */
    <T extends View> T inTop(int id) {
        return (T) phone.top().getView().findViewById(id);
    }

    void awaitTop(final Class<?> screen) {
        await(screen.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                return screen.isInstance(phone.top());
            }
        });
    }

    /** Picks a drawer item. */
    void drawer(int item) {
        NavigationView nav = phone.view(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        phone.step();
    }

    /** A ride-now Sedan at the phone's place, booked for the registered phone as the app sends it; its id. */
    int book() throws Exception {
        return book(0);
    }

    /** The same, as a ride later at rideTime (ms) unless that is 0. */
    int book(long rideTime) throws Exception {
        State.getState().setDeviceIMEI(Phone.IMEI);
        String booking = "{\"deviceData\":{\"imei\":\"" + Phone.IMEI + "\",\"genDevDetails\":{\"imei\":\"" + Phone.IMEI
                + "\",\"version\":\"1.6\"},\"vhType\":\"Sedan\",\"vhTypeId\":1,\"serviceType\":\"Point to Point\","
                + "\"rideType\":" + (rideTime == 0 ? 1 : 2) + ",\"paymentType\":1,\"lat\":" + Phone.LAT + ",\"long\":" + Phone.LNG
                + ",\"rideTime\":" + rideTime + ",\"favAddress\":false}}";
        return new JSONObject(Common.prepareHTTPRequest(booking, "bookingRequest", "deviceData")).getInt("bookingReqId");
    }

    void type(int id, String text) {
        ((EditText) phone.view(id)).setText(text);
    }

    /** Whether the view shows, looked up on the top screen, else in the activity. */
    boolean visible(int id) {
        View view = phone.top() != null && phone.top().getView() != null ? phone.top().getView().findViewById(id) : null;
        if (view == null)
            view = phone.view(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
