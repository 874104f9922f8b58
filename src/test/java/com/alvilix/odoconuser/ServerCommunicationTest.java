/*
 * Feeds server replies straight into ServerCommunication.handleServerResponse, with a bare
 * Activity, and checks what changes: State's settings and vertical statuses, rows in the UserDB
 * opened in setUp, and the message codes posted to UserMain.handler. setUp swaps that handler for
 * one that copies every message into codes. Some replies run on a separate thread that is joined,
 * and codes() then idles the main looper, so posted messages are delivered before anything is
 * read. The last two tests check the payload sendStoredData builds from stored rows, and
 * Base64Encoder against fixed inputs.
 */
package com.alvilix.odoconuser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilix.odoconuser.common.Base64Encoder;
import com.alvilix.odoconuser.pojo.SendData;
import com.alvilix.odoconuser.pojo.VerticalStatus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sync reply as protocol.md gives it, applied by handleServerResponse; the stored-data upload;
 * the Authorization header's Base64.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCommunicationTest {

    /**
     * A vertical-status template with two %s slots, filled in order: the header's labelText and
     * vhLat. Tests can vary the status text or the vehicle position on their own; REPLY fills them
     * with Assigned and 18.51.
     */
    static final String STATUS = "{\"verticalId\":1,\"verticalName\":\"Rent\",\"uiComponents\":["
            + "{\"type\":\"header\",\"labelText\":\"%s\",\"textColor\":\"#1B5E20\"},"
            + "{\"type\":\"telephone\",\"labelText\":\"Driver\",\"displayText\":\"Ravi-9822100001\"},"
            + "{\"type\":\"button\",\"displayText\":\"Cancel\",\"eventData\":{\"url\":\"http://h/cancelTrip\",\"showDialog\":true}}],"
            + "\"nonUiComponents\":{\"tripId\":\"5101\",\"vhLat\":%s,\"vhLng\":73.85,\"spId\":1,\"showSOS\":true}}";

    /**
     * A full successful sync reply. Both vehicle types share groupId 2, only provider 1 has
     * prefered set, and ratingPending, appUpdate and notification are all present.
     */
    static final String REPLY = "{\"status\":\"success\","
            + "\"appSettings\":{\"syncFreq\":7,\"garageRadius\":12,\"serviceRadius\":30},"
            + "\"verticals\":[{\"verticalId\":1,\"verticalName\":\"Rent\"}],"
            + "\"verticalStatus\":[" + String.format(STATUS, "Assigned", "18.51") + "],"
            + "\"serviceTypes\":[{\"serviceName\":\"Point to Point\",\"rateType\":\"Local Transfers\",\"baseRate\":150.5,\"minHr\":0.5,\"minKm\":5.5,\"rideType\":3}],"
            + "\"vehicleTypes\":[{\"type\":\"SUV\",\"capacity\":6,\"groupId\":2,\"vhTypeId\":2,\"models\":\"Ertiga\"},"
            + "{\"type\":\"SUV\",\"capacity\":7,\"groupId\":2,\"vhTypeId\":3,\"models\":\"Innova\"}],"
            + "\"serviceProviders\":[{\"spId\":1,\"spName\":\"Sahyadri Cabs\",\"spShortName\":\"SC\",\"prefered\":1,\"garageId\":11,"
            + "\"garageName\":\"G\",\"lat\":18.53,\"lng\":73.84,\"garageCity\":\"Pune\",\"garageCityCode\":\"PNQ\"}],"
            + "\"ratingPending\":{\"tripId\":5001,\"spId\":1,\"spName\":\"Sahyadri Cabs\"},"
            + "\"appUpdate\":{\"message\":\"Version 1.7 is out\",\"link\":\"http://h/app\",\"force\":false},"
            + "\"notification\":{\"message\":\"Roads closed today\"}}";

    Activity activity;
    UserDB db;
    /**
     * Copies of every message that reaches UserMain.handler, in the order they arrived.
     */
    final List<Message> codes = new ArrayList<Message>();

    @Before
    public void setUp() {
        new Phone("http://127.0.0.1:9/userws/UserApp/");
        db = new UserDB(RuntimeEnvironment.getApplication());
        db.open();
        State.getState().db = db;
        State.getState().setDeviceIMEI(Phone.IMEI);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Message.obtain(msg) keeps a copy because the looper recycles the original message once
        // handleMessage returns. Storing msg itself would leave emptied messages in the list.
        UserMain.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                codes.add(Message.obtain(msg));
            }
        };
    }

    List<Integer> codes() {
        // Idling first delivers any messages still queued on the main looper, so the list covers
        // everything posted so far.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> list = new ArrayList<Integer>();
        for (Message m : codes)
            list.add(m.what);
        return list;
    }

    /** Runs handleServerResponse on a thread of its own, as the sync thread does. */
    void fromSyncThread(final String page) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                ServerCommunication.handleServerResponse(page, activity);
            }
        });
        // join blocks until the reply has been fully handled. An exception on that thread ends
        // only that thread and shows up only through the assertions that follow.
        thread.start();
        thread.join();
    }

    @Test
    public void syncReplyFillsStateTablesAndPostsCodes() {
        ServerCommunication.handleServerResponse(REPLY, activity);

        // Three codes in this order; the second message carries the appUpdate's message and link,
        // and the third carries the notification.
        assertEquals(Arrays.asList(1, 7, 9), codes());
        assertEquals("Version 1.7 is out", codes.get(1).getData().getString("message"));
        assertEquals("http://h/app", codes.get(1).getData().getString("link"));
        assertEquals("Roads closed today", codes.get(2).getData().getString("message"));

        assertEquals(7, State.getState().getAppSettings().getSyncFreq());
        assertEquals(30, State.getState().getAppSettings().getServiceRadius());
        assertEquals("Rent", State.getState().getVerticalList().get(0).getVerticalName());
        VerticalStatus status = State.getState().getVerticalStatuses().get(0);
        assertEquals(1, status.getVerticalId());
        assertEquals("Assigned", status.getUiComponenetList().get(0).getLabelText());
        assertEquals("http://h/cancelTrip", status.getUiComponenetList().get(2).getEventData().getUrl());
        assertTrue(status.getUiComponenetList().get(2).getEventData().isShowDialog());
        assertEquals("5101", status.getNonUiComponenet().getTripId());
        assertTrue(status.getNonUiComponenet().isShowSOS());

        // The two vehicle types with groupId 2 give one entry from getVehicleType and two from
        // getVehicleSubType(2).
        assertEquals(1, db.getVehicleType().size());
        assertEquals(2, db.getVehicleSubType(2).size());
        assertEquals("Local Transfers", db.getAllRateType(1).get(0).getRateType());
        assertEquals("SC", db.getAllServiceProvider().get(0).getSpShortName());
        // The map of preferred providers is keyed by a long spId, hence 1L. An Integer key would
        // not equal the stored Long.
        assertTrue(db.getPreferdServiceProvider().containsKey(1L));
        assertEquals(5001, db.getRatingPending().getTripId());
    }

    @Test
    public void laterSyncShowsStatusAgainOnlyWhenStatusesChange() throws Exception {
        ServerCommunication.handleServerResponse(REPLY, activity);
        // codes() drains the messages from the first reply before clearing, so later checks see
        // only what the next replies post.
        codes();
        codes.clear();

        // the vehicle moved: State follows, the screen stays
        fromSyncThread(REPLY.replace("\"vhLat\":18.51", "\"vhLat\":18.52"));
        assertFalse(codes().contains(1));
        // vhLat is a float, so it is compared with a tolerance. 18.52 has no exact float value.
        assertEquals(18.52f, State.getState().getVerticalStatuses().get(0).getNonUiComponenet().getVhLat(), 0.0001);
        assertEquals(1, State.getState().getVerticalStatuses().size());

        codes.clear();
        // A new header text changes the status itself, so code 1 is posted again.
        fromSyncThread(REPLY.replace("Assigned", "On Board"));
        assertTrue(codes().contains(1));

        codes.clear();
        // An empty status list after a status was shown posts code 2 alone and empties State's
        // list.
        fromSyncThread("{\"status\":\"success\",\"verticalStatus\":[]}");
        assertEquals(Arrays.asList(2), codes());
        assertTrue(State.getState().getVerticalStatuses().isEmpty());

        // a cancel from the panel clears the app's statuses: a reply without them changes nothing
        fromSyncThread(REPLY);
        // Drains the codes from the full reply before the statuses are cleared by hand.
        codes();
        State.getState().getVerticalStatuses().clear();
        codes.clear();
        fromSyncThread("{\"status\":\"success\",\"verticalStatus\":[]}");
        assertTrue(codes().isEmpty());
    }

    @Test
    public void firstSyncWithoutStatusesShowsTheBookingMap() {
        // With no earlier statuses, an empty list still posts code 2, the same code as when
        // statuses disappear.
        ServerCommunication.handleServerResponse("{\"status\":\"success\",\"verticalStatus\":[]}", activity);
        assertEquals(Arrays.asList(2), codes());
    }

    @Test
    public void notRegisteredRemovesTheProfile() {
        // A stored profile for the notregistered reply to remove.
        db.insertUserProfile("Asha", "9822000001", "a@b.com", "Pune", "9822000091", 1, "", Phone.IMEI, "", "", "");
        ServerCommunication.handleServerResponse("{\"status\":\"notregistered\"}", activity);
        assertTrue(db.isConfigTableEmpty());
        assertEquals(Arrays.asList(3), codes());
    }

    @Test
    public void nullOrNonJsonPageChangesNothing() throws Exception {
        // A null page, the text "exception" and an HTML page are each ignored: no code, no
        // settings, no statuses and no vehicle rows. The first two run on another thread and the
        // third on the test thread.
        fromSyncThread(null);
        fromSyncThread("exception");
        ServerCommunication.handleServerResponse("<html>", activity);
        assertTrue(codes().isEmpty());
        assertNull(State.getState().getAppSettings());
        assertTrue(State.getState().getVerticalStatuses().isEmpty());
        assertTrue(db.getVehicleType().isEmpty());
    }

    @Test
    public void storedDataCarriesSosRowsAndUnsentAddressesWithTheirIds() throws Exception {
        String sos = "{\"sosMain\":{\"sosData\":{\"tripId\":\"5101\"}}}";
        // The row id returned here is expected back in getRowList.
        long sosRow = db.insertTempData(0, 0, sos, "sos");
        // Office passes 1 and 4 as its last two arguments and Home passes 0 and 0. Only Home comes
        // back from getUnsentAdress, and only Home ends up in favAddress.
        db.insertAddress("Office", "Shivaji Nagar", 18.53f, 73.84f, 1, 4);
        db.insertAddress("Home", "Koregaon Park", 18.54f, 73.89f, 0, 0);
        int homeRow = db.getUnsentAdress().get(0).getRowId();

        SendData data = ServerCommunication.sendStoredData(activity);

        assertEquals(Arrays.asList((int) sosRow), data.getRowList());
        assertEquals(Arrays.asList(homeRow), data.getAddressRowList());
        JSONObject deviceData = new JSONObject(data.getEmpData()).getJSONObject("deviceData");
        assertEquals(Phone.IMEI, deviceData.getJSONObject("genDevDetails").getString("imei"));
        assertEquals(sos, deviceData.getJSONArray("storedData").getJSONObject(0).getString("sos"));
        assertEquals("sos", deviceData.getJSONArray("storedData").getJSONObject(0).getString("action"));
        assertEquals(1, deviceData.getJSONArray("favAddress").length());
        assertEquals("Home", deviceData.getJSONArray("favAddress").getJSONObject(0).getString("addressName"));
        assertFalse(deviceData.toString().contains("Office"));
    }

    @Test
    public void base64EncodesTheAuthorizationHeader() {
        // Inputs of length 0, 1, 2, 3 and 6 cover every padding case. One leftover byte gives two
        // '=', two leftover bytes give one, and a whole number of three-byte groups gives none.
        String[][] vectors = { { "", "" }, { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" },
                { "foobar", "Zm9vYmFy" }, { "Aladdin:open sesame", "QWxhZGRpbjpvcGVuIHNlc2FtZQ==" } };
        for (String[] v : vectors)
            assertEquals(v[1], new String(Base64Encoder.encode(v[0].getBytes())));
    }
}
