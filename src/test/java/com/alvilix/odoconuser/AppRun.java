package com.alvilix.odoconuser;

import android.view.View;
import android.widget.EditText;

import com.alvilix.odoconuser.fragment.CurrentStatusFragment;
import com.alvilix.odoconuser.fragment.RentFragment;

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
