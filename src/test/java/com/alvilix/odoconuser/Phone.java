package com.alvilix.odoconuser;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the start and the tests, with Robolectric as the phone: permissions, an
 * IMEI, a location, the web service's address, starting the activities the app asks for, running
 * the main looper while the app's threads work, and reading what a screen shows.
 */
public class Phone {

    public static final String IMEI = "356938035643809";
    /** Pune, where the stand-in's fleet and garages are. */
    public static final double LAT = 18.5204, LNG = 73.8567;

    public ActivityController<? extends Activity> controller;
    /** Intents the app sent outside itself (dialer, browser, viewer, settings). */
    public final List<Intent> external = new ArrayList<Intent>();

    /**
     * Resets what outlives an activity, gives the device its IMEI and location, and points the app
     * at the web service (e.g. "http://127.0.0.1:8080/userws/UserApp/") and at the geocoders on the
     * same host.
     */
    public Phone(String serviceUrl) {
        State.killSyncThread = true;
        if (DataCNF.conThread != null) {
            DataCNF.conThread.interrupt();
            try {
                DataCNF.conThread.join(10000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        DataCNF.conThread = null;
        DataCNF.sc = null;
        State.setState(null);
        State.allData = false;
        UserMain.handler = null;
        UserMain.isActivityForground = true;

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        moveTo(LAT, LNG);
        String base = serviceUrl.substring(0, serviceUrl.indexOf('/', "http://".length()) + 1);
        State.getState().setUrl(serviceUrl);
        State.getState().setSearchUrl(base + "search/");
        State.getState().setReverseGeocodeUrl(base + "reverse");
    }

    /** A new GPS fix at the given point. */
    public void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** Starts the launcher, as the phone does when the user taps the app. */
    public Activity start() {
        controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        return activity();
    }

    public Activity activity() {
        return controller.get();
    }

    /**
     * Lets the app run for about the given time: the main looper's tasks (and its clock), and the
     * activities the app starts or finishes.
     */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until the condition holds, failing after the given time. */
    public void waitFor(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting for " + what + "\n" + screen());
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (name.equals(UserMain.class.getName()) || name.equals(RegistrationActivity.class.getName())) {
                ActivityController<? extends Activity> previous = controller;
                previous.pause().stop();
                Class<? extends Activity> cls = name.equals(UserMain.class.getName()) ? UserMain.class : RegistrationActivity.class;
                controller = Robolectric.buildActivity(cls, next).setup();
                if (previous.get().isFinishing())
                    previous.destroy();
            } else {
                external.add(next);
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public <T extends View> T view(int id) {
        return (T) activity().findViewById(id);
    }

    /** The topmost fragment (the screen the user sees) of an AppCompat activity, or null. */
    public Fragment top() {
        if (!(activity() instanceof AppCompatActivity))
            return null;
        List<Fragment> fragments = ((AppCompatActivity) activity()).getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The newest dialog still showing, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing())
                return shown.get(i);
        }
        return null;
    }

    /** The visible view under root whose text is exactly the given text, or null. */
    public static View withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = withText(group.getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Taps the visible view with this text: in a dialog, else the top screen, else the window. */
    public void tap(String text) {
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null)
            view = withText(dialog.getWindow().getDecorView(), text);
        if (view == null && top() != null)
            view = withText(top().getView(), text);
        if (view == null)
            view = withText(activity().getWindow().getDecorView(), text);
        if (view == null)
            throw new AssertionError("nothing shows \"" + text + "\"\n" + screen());
        view.performClick();
        step();
    }

    /** Taps the list row with this text: in a dialog, else on the top screen. */
    public void tapItem(String text) {
        Dialog dialog = dialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getView();
        ListView list = list(root);
        if (list == null)
            throw new AssertionError("no list shows \"" + text + "\"\n" + screen());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                step();
                return;
            }
        }
        throw new AssertionError("the list has no \"" + text + "\"\n" + screen());
    }

    static ListView list(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** What the screen shows: the activity, its top fragment's texts, a dialog, the latest toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = activity();
        out.append("[").append(activity.getClass().getSimpleName());
        View shown = activity.getWindow().getDecorView();
        if (top() != null && top().getView() != null) {
            out.append(" / ").append(top().getClass().getSimpleName());
            shown = top().getView();
        }
        out.append("]");
        texts(shown, out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        out.append("\n  toast: ").append(toast());
        return out.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0)
                out.append(" | ").append(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
