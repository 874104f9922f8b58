/*
 * Checks how the app behaves at start-up in three cases: no server listening, a reply that lacks
 * the expected check, and a profile already saved locally. Each test builds a Phone on a web
 * service URL, starts it, and polls with waitFor until the expected screen appears or the timeout
 * ends. The ws field is stopped after each test, and the sync thread is flagged to end.
 */
package com.alvilix.odoconuser;

import android.view.View;

import com.alvilix.odoconuser.fragment.RentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import webservice.WebService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: with no server, and with a profile already stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Stays null until a test starts a service; the first test starts one only midway through.
     */
    WebService ws;

    @After
    public void stop() {
        // Flags the sync thread to end before the service goes away, and skips the stop when no
        // service was started.
        State.killSyncThread = true;
        if (ws != null)
            ws.stop();
    }

    @Test
    public void noServerShowsRetryAndRetryAsksAgain() throws Exception {
        // Binding to port 0 takes a free port; closing the socket leaves nothing listening there,
        // so the app's first call fails, and the same port stays usable later.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        final Phone phone = new Phone("http://127.0.0.1:" + port + "/userws/UserApp/");
        phone.start();
        phone.waitFor("the Retry bar", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return Phone.withText(phone.activity().getWindow().getDecorView(), "Not able to connect to ODOCON.") != null;
            }
        });

        // The service starts on that same port only after the Retry bar is up, so only the Retry
        // tap can reach it.
        ws = WebService.start(port);
        phone.tap("Retry");
        phone.waitFor("the mobile entry", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return phone.view(R.id.etMobile).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void replyWithoutTheCheckShowsRetry() {
        ws = WebService.start(0);
        // The phone is pointed at the service's search URL rather than its base URL, so the
        // start-up reply is one the app cannot accept.
        final Phone phone = new Phone(ws.searchUrl());
        phone.start();
        phone.waitFor("the Retry bar", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return Phone.withText(phone.activity().getWindow().getDecorView(), "Not able to connect to ODOCON.") != null;
            }
        });
    }

    @Test
    public void storedProfileGoesStraightToUserMainAndItsFirstSync() {
        ws = WebService.start(0);
        ws.bind(Phone.IMEI, "9822000001");
        final Phone phone = new Phone(ws.baseUrl());
        // The profile is stored for the same IMEI bound above and handed to State before the
        // start, so the app skips the mobile entry.
        UserDB db = new UserDB(RuntimeEnvironment.getApplication());
        db.open();
        db.insertUserProfile("Asha Kulkarni", "9822000001", "asha@example.com", "Pune", "9822000091", 1, "", Phone.IMEI, "", "", "");
        State.getState().db = db;
        // The vehicle-type table is empty here, so a non-empty table after the wait proves the
        // first sync filled it.
        assertTrue(db.getVehicleType().isEmpty());

        phone.start();
        phone.waitFor("the booking map after the first sync", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return phone.activity() instanceof UserMain && phone.top() instanceof RentFragment;
            }
        });
        assertFalse(db.getVehicleType().isEmpty());
    }
}
