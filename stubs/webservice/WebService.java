/*
 * Stand-in for the app's web service and its two geocoders (the real ones can't be had here): a
 * small HTTP server that answers the app's calls as ServerCommunication and the fragments make them,
 * from the data in data.json beside this file. Run it with `java webservice.WebService [port]` and
 * point the app at the three URLs it prints; tests start it in-process with WebService.start(0).
 *
 * Requests are GET <base><method>?<param>=<URL-encoded JSON>; every JSON reply is one line, because
 * the app reads only the first line. Messages it would send (the OTP SMS, SOS alerts) are printed.
 */
package webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class WebService {

    private static final String BASE_PATH = "/userws/UserApp/";
    private static final String CONFIRMED = "Confirmed";
    private static final String AWAITING = "Awaiting Confirmation";
    private static final String CLOSED = "Closed";
    private static final String CANCELLED = "Cancelled";
    /** Speed used for arrival times and vehicle movement, km/h. */
    private static final double SPEED_KMH = 25.0;

    /** Method name → name of the query parameter carrying its JSON. */
    private static final Map<String, String> PARAMS = new HashMap<String, String>();

    static {
        PARAMS.put("isRegistered", "requestData");
        PARAMS.put("regisRequest", "requestData");
        PARAMS.put("checkotp", "requestData");
        PARAMS.put("sendSOSAlert", "requestData");
        PARAMS.put("updateEmployee", "profData");
        PARAMS.put("syncData", "deviceData");
        PARAMS.put("getNearByVehicles", "userLoc");
        PARAMS.put("bookingRequest", "deviceData");
        PARAMS.put("getFutureBookingInfo", "deviceData");
        PARAMS.put("getPastBookingInfo", "deviceData");
        PARAMS.put("cancelTrip", "deviceData");
        PARAMS.put("saveFeedback", "deviceData");
        PARAMS.put("getFile", "requestJson");
    }

    private static final class Vehicle {
        String regNo, make, model, drivName, drivMobile;
        int vhTypeId, spId, drivId;
        double lat, lng, bearing, speed;
    }

    private static final class Booking {
        int id, tripId, vhTypeId, rideType, paymentType;
        String mobile, status, serviceType, address, regNo;
        double lat, lng;
        long pickupTime;
        JSONObject invoice; // {km, mins, amount} of a closed trip, or null
        boolean rated;
    }

    private final HttpServer server;
    private final ExecutorService executor;

    // State; every access holds the lock of this object.
    private int syncFreq, garageRadius, serviceRadius;
    private final List<JSONObject> employees = new ArrayList<JSONObject>();
    private final List<JSONObject> vehicleTypes = new ArrayList<JSONObject>();
    private final List<JSONObject> serviceTypes = new ArrayList<JSONObject>();
    private final List<JSONObject> providers = new ArrayList<JSONObject>();
    private final List<JSONObject> places = new ArrayList<JSONObject>();
    private final List<Vehicle> fleet = new ArrayList<Vehicle>();
    private final List<Booking> bookings = new ArrayList<Booking>();
    private final Map<String, String> devices = new HashMap<String, String>(); // imei → mobile
    private final Map<String, String> pendingOtps = new HashMap<String, String>();
    private final Map<String, String> sentOtps = new HashMap<String, String>();
    private final Map<String, List<JSONObject>> favourites = new HashMap<String, List<JSONObject>>(); // by mobile
    private final List<String> sosAlerts = new ArrayList<String>();
    private final List<String> feedback = new ArrayList<String>();
    private final Map<String, String> replies = new HashMap<String, String>(); // method → its set reply
    private JSONObject appUpdate, notification;
    private int nextBookingId = 7101, nextTripId = 5101, nextAddressId = 1;
    private final Random random = new Random();

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        WebService ws = start(port);
        System.out.println("Stand-in web service running. Point the app at:");
        System.out.println("  web service:        " + ws.baseUrl());
        System.out.println("  place search:       " + ws.searchUrl());
        System.out.println("  reverse geocoding:  " + ws.reverseUrl());
    }

    /** Starts a server on the port (0 = a free one), with fresh data from data.json. */
    public static WebService start(int port) {
        try {
            WebService ws = new WebService(port);
            ws.server.start();
            return ws;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in web service on port " + port, e);
        }
    }

    private WebService(int port) throws IOException {
        load(readData());
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "webservice");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    public String searchUrl() {
        return "http://127.0.0.1:" + port() + "/search/";
    }

    public String reverseUrl() {
        return "http://127.0.0.1:" + port() + "/reverse";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- test hooks ----

    /** The last OTP made for the mobile (the one printed as its SMS), or null. */
    public synchronized String otpFor(String mobile) {
        return sentOtps.get(mobile);
    }

    /** Binds a device to a known employee, as a past registration did. */
    public synchronized void bind(String imei, String mobile) {
        if (employee(mobile) == null) {
            throw new IllegalArgumentException("no employee with mobile " + mobile);
        }
        devices.put(imei, mobile);
    }

    /** The server no longer knows the device. */
    public synchronized void forget(String imei) {
        devices.remove(imei);
    }

    /** An app update offered in the next sync reply (once). */
    public synchronized void setAppUpdate(String message, String link, boolean force) {
        appUpdate = obj("message", message, "link", link, "force", force);
    }

    /** A notification sent in the next sync reply (once). */
    public synchronized void setNotification(String message) {
        notification = obj("message", message);
    }

    public synchronized void setSyncFreq(int seconds) {
        syncFreq = seconds;
    }

    /** Every later call of the method is answered with this JSON line instead of the stand-in's own reply. */
    public synchronized void setReply(String method, String json) {
        replies.put(method, json);
    }

    /** Every SOS alert received, live or delayed, as its JSON text. */
    public synchronized List<String> sosAlerts() {
        return new ArrayList<String>(sosAlerts);
    }

    /** Every saveFeedback request, as its deviceData JSON text. */
    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    /** The favourite addresses stored for the employee the device is bound to. */
    public synchronized List<JSONObject> favourites(String imei) {
        List<JSONObject> list = favourites.get(devices.get(imei));
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** "Confirmed", "Awaiting Confirmation", "Closed", "Cancelled", or null for an unknown booking. */
    public synchronized String bookingStatus(int bookingReqId) {
        Booking b = booking(bookingReqId);
        return b == null ? null : b.status;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith(BASE_PATH)) {
                serveMethod(exchange, path.substring(BASE_PATH.length()), query);
            } else if (path.startsWith("/search/")) {
                // The typed text must come encoded (%20 or '+' for a space): a raw space ends the
                // request line's path, and the rest of the text and the query are lost.
                String rawPath = exchange.getRequestURI().getRawPath();
                String text = decode(rawPath.substring("/search/".length()));
                log("search \"" + text + "\"");
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
                send(exchange, 200, "application/json", JsonWriter.write(search(text, limit)));
            } else if (path.startsWith("/reverse")) {
                log("reverse " + query.get("lat") + "," + query.get("lon"));
                send(exchange, 200, "application/json", JsonWriter.write(reverse(query.get("lat"), query.get("lon"))));
            } else {
                log("unknown path " + path);
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", JsonWriter.write(obj("status", "error", "msg", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private void serveMethod(HttpExchange exchange, String method, Map<String, String> query) throws IOException {
        String param = PARAMS.get(method);
        if (param == null) {
            log("unknown method " + method);
            send(exchange, 404, "text/plain", "Unknown method " + method);
            return;
        }
        String text = query.get(param);
        log(method + " " + param + "=" + text);
        JSONObject request;
        try {
            request = new JSONObject(text == null ? "" : text);
        } catch (JSONException e) {
            send(exchange, 400, "application/json", JsonWriter.write(obj("status", "error", "msg", "bad " + param)));
            return;
        }
        if (method.equals("getFile")) {
            byte[] pdf = invoice(request);
            if (pdf == null) {
                send(exchange, 200, "text/html", "Invoice not available for this trip");
            } else {
                log("  -> invoice PDF, " + pdf.length + " bytes");
                send(exchange, 200, "application/pdf", pdf);
            }
            return;
        }
        String reply;
        if (method.equals("isRegistered")) {
            reply = isRegistered(request);
        } else if (method.equals("regisRequest")) {
            reply = regisRequest(request);
        } else if (method.equals("checkotp")) {
            reply = checkOtp(request);
        } else if (method.equals("updateEmployee")) {
            reply = updateEmployee(request);
        } else if (method.equals("syncData")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + BASE_PATH;
            reply = sync(request, base, credentials(exchange.getRequestHeaders().getFirst("Authorization")));
        } else if (method.equals("getNearByVehicles")) {
            reply = nearbyVehicles(request);
        } else if (method.equals("bookingRequest")) {
            reply = bookingRequest(request);
        } else if (method.equals("getFutureBookingInfo")) {
            reply = bookingInfo(request, true);
        } else if (method.equals("getPastBookingInfo")) {
            reply = bookingInfo(request, false);
        } else if (method.equals("cancelTrip")) {
            reply = cancelTrip(request);
        } else if (method.equals("saveFeedback")) {
            reply = saveFeedback(request);
        } else {
            reply = sendSos(text);
        }
        synchronized (this) {
            if (replies.containsKey(method)) {
                reply = replies.get(method);
            }
        }
        send(exchange, 200, "application/json", reply);
    }

    private void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        if (code == 200 && !contentType.equals("application/pdf")) {
            log("  -> " + body);
        }
        send(exchange, code, contentType, (body + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- registration ----

    private synchronized String isRegistered(JSONObject request) {
        JSONObject in = request.optJSONObject("checkregistered");
        if (in == null) {
            return JsonWriter.write(obj("checkregistered", obj("status", "error")));
        }
        JSONObject emp = employeeOf(in.optString("imei"));
        JSONObject out = obj("status", emp == null ? "notregistered" : "registered");
        if (emp != null) {
            String[] keys = {"name", "email", "city", "mobile", "emrgncyContact", "alternateMobile",
                "alternateEmail", "corporateEmergencyMobile", "empCorporateName"};
            for (String key : keys) {
                put(out, key, emp.optString(key));
            }
        }
        return JsonWriter.write(obj("checkregistered", out));
    }

    private synchronized String regisRequest(JSONObject request) {
        JSONObject in = request.optJSONObject("mobileauth");
        String mobile = in == null ? "" : in.optString("mobile").trim();
        if (mobile.isEmpty()) {
            return JsonWriter.write(obj("mobileauth", obj("status", "error")));
        }
        String otp = String.valueOf(1000 + random.nextInt(9000));
        pendingOtps.put(mobile, otp);
        sentOtps.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": your OTP is " + otp);
        String status = employee(mobile) != null ? "success" : "notAuthorized";
        return JsonWriter.write(obj("mobileauth", obj("status", status)));
    }

    private synchronized String checkOtp(JSONObject request) {
        JSONObject in = request.optJSONObject("checkotp");
        if (in == null) {
            return JsonWriter.write(obj("checkotp", obj("status", "error")));
        }
        String mobile = in.optString("mob").trim();
        String otp = in.optString("otp").trim();
        String expected = pendingOtps.get(mobile);
        if (expected == null || !expected.equals(otp)) {
            return JsonWriter.write(obj("checkotp", obj("status", "invalidotp")));
        }
        pendingOtps.remove(mobile);
        devices.put(in.optString("imei"), mobile);
        JSONObject out = obj("status", "valid");
        JSONObject emp = employee(mobile);
        if (emp != null) {
            put(out, "empData", obj("name", emp.optString("name"), "email", emp.optString("email"),
                    "city", emp.optString("city"), "mobile", emp.optString("mobile"),
                    "emrgncyContact", emp.optString("emrgncyContact"),
                    "alternateMobile", emp.optString("alternateMobile"),
                    "alternateEmail", emp.optString("alternateEmail"),
                    "emergencyMobileCorporate", emp.optString("corporateEmergencyMobile"),
                    "empCorporateName", emp.optString("empCorporateName")));
        }
        return JsonWriter.write(obj("checkotp", out));
    }

    private synchronized String updateEmployee(JSONObject request) {
        JSONObject in = request.optJSONObject("profData");
        if (in == null) {
            return JsonWriter.write(obj("status", "error"));
        }
        String imei = imeiOf(in);
        String mobile = in.optString("mobile").trim();
        JSONObject own = employeeOf(imei);
        String[] editable = {"name", "email", "alternateEmail", "alternateMobile", "emrgncyContact"};
        if (in.optBoolean("isEdit") && own != null) {
            for (String key : editable) {
                put(own, key, in.optString(key));
            }
            return JsonWriter.write(obj("status", "success"));
        }
        if (employee(mobile) != null) {
            return JsonWriter.write(obj("status", "alreadyPresent"));
        }
        JSONObject emp = obj("mobile", mobile, "city", "", "empCorporateName", "", "corporateEmergencyMobile", "");
        for (String key : editable) {
            put(emp, key, in.optString(key));
        }
        employees.add(emp);
        devices.put(imei, mobile);
        log("  new employee " + emp.optString("name") + " " + mobile + ", device " + imei);
        return JsonWriter.write(obj("status", "success"));
    }

    // ---- sync ----

    private synchronized String sync(JSONObject request, String base, String[] auth) {
        JSONObject in = request.has("deviceData") ? request.optJSONObject("deviceData") : request;
        if (in == null) {
            in = new JSONObject();
        }
        String imei = imeiOf(in);
        JSONArray stored = in.optJSONArray("storedData");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            JSONObject row = stored.optJSONObject(i);
            if (row != null && "sos".equals(row.optString("action"))) {
                Object sos = row.opt("sos");
                recordSos(sos instanceof JSONObject ? JsonWriter.write(sos) : String.valueOf(sos), true);
            }
        }
        JSONObject emp = employeeOf(imei);
        if (emp == null) {
            return JsonWriter.write(obj("status", "notregistered"));
        }
        JSONArray fav = in.optJSONArray("favAddress");
        if (fav != null) {
            storeFavourites(emp.optString("mobile"), fav);
        }
        JSONObject out = obj("status", "success",
                "appSettings", obj("syncFreq", syncFreq, "garageRadius", garageRadius, "serviceRadius", serviceRadius),
                "verticals", new JSONArray().put(obj("verticalId", 1, "verticalName", "Rent")));
        JSONArray statuses = new JSONArray();
        for (Booking b : bookings) {
            if (b.mobile.equals(emp.optString("mobile")) && isOpen(b)) {
                statuses.put(openStatus(b, base, auth));
            }
        }
        put(out, "verticalStatus", statuses);
        if (in.optBoolean("allData")) {
            JSONArray types = new JSONArray();
            for (JSONObject t : serviceTypes) {
                types.put(obj("serviceName", t.optString("serviceName"), "rateType", t.optString("rateType"),
                        "baseRate", t.optDouble("baseRate"), "minHr", t.optDouble("minHr"),
                        "minKm", t.optDouble("minKm"), "rideType", t.optInt("rideType")));
            }
            put(out, "serviceTypes", types);
            JSONArray vhTypes = new JSONArray();
            for (JSONObject t : vehicleTypes) {
                vhTypes.put(obj("type", t.optString("type"), "capacity", t.optInt("capacity"),
                        "groupId", t.optInt("groupId"), "vhTypeId", t.optInt("vhTypeId"), "models", t.optString("models")));
            }
            put(out, "vehicleTypes", vhTypes);
            JSONArray sps = new JSONArray();
            for (JSONObject p : providers) {
                sps.put(obj("spId", p.optInt("spId"), "spName", p.optString("spName"),
                        "spShortName", p.optString("spShortName"), "prefered", p.optInt("prefered"),
                        "garageId", p.optInt("garageId"), "garageName", p.optString("garageName"),
                        "lat", p.optDouble("lat"), "lng", p.optDouble("lng"),
                        "garageCity", p.optString("garageCity"), "garageCityCode", p.optString("garageCityCode")));
            }
            put(out, "serviceProviders", sps);
        }
        for (Booking b : bookings) {
            if (b.mobile.equals(emp.optString("mobile")) && CLOSED.equals(b.status) && !b.rated) {
                JSONObject sp = provider(b);
                put(out, "ratingPending", obj("tripId", b.tripId, "spId", sp == null ? 0 : sp.optInt("spId"),
                        "spName", sp == null ? "" : sp.optString("spName")));
                break;
            }
        }
        if (appUpdate != null) {
            put(out, "appUpdate", appUpdate);
            appUpdate = null;
        }
        if (notification != null) {
            put(out, "notification", notification);
            notification = null;
        }
        return JsonWriter.write(out);
    }

    /**
     * The vertical-1 status of an open booking. With a vehicle (a confirmed booking) it has the
     * vehicle, driver and Cancel button, and the vehicle moves one step toward the pickup.
     */
    private JSONObject openStatus(Booking b, String base, String[] auth) {
        boolean assigned = b.regNo != null;
        JSONArray ui = new JSONArray()
                .put(obj("type", "header", "labelText", assigned ? "Assigned" : b.status,
                        "textColor", assigned ? "#1B5E20" : "#E65100"))
                .put(obj("type", "display", "labelText", "Booking Ref", "displayText", "BR" + b.id))
                .put(obj("type", "display", "labelText", "Pickup", "displayText", time(b.pickupTime)));
        JSONObject nonUi = obj("bookingReqId", b.id, "bookingLatitude", b.lat, "bookingLongitude", b.lng,
                "bookingType", b.rideType, "bookingPaymentOption", b.paymentType, "tripId", String.valueOf(b.tripId),
                "askFeedback", false, "brNo", "BR" + b.id, "showSOS", assigned);
        JSONObject status = obj("verticalId", 1, "verticalName", "Rent", "uiComponents", ui, "nonUiComponents", nonUi);
        if (!assigned) {
            return status;
        }
        Vehicle v = vehicle(b.regNo);
        double remaining = km(v.lat, v.lng, b.lat, b.lng);
        if (remaining > 0.005) {
            double step = Math.max(0.15, remaining / 5);
            double f = step >= remaining ? 1 : step / remaining;
            v.bearing = bearing(v.lat, v.lng, b.lat, b.lng);
            v.lat = round(v.lat + (b.lat - v.lat) * f, 6);
            v.lng = round(v.lng + (b.lng - v.lng) * f, 6);
            v.speed = SPEED_KMH;
        } else {
            v.speed = 0;
        }
        JSONObject sp = provider(b);
        String vehicleText = v.make + " " + v.model + " " + v.regNo;
        String eventJson = JsonWriter.write(obj("deviceData",
                obj("tripId", String.valueOf(b.tripId), "bookingReqId", String.valueOf(b.id))));
        String url;
        try {
            url = base + "cancelTrip?deviceData=" + URLEncoder.encode(eventJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        ui.put(obj("type", "display", "labelText", "Vehicle", "displayText", vehicleText))
                .put(obj("type", "telephone", "labelText", "Driver", "displayText", v.drivName + "-" + v.drivMobile))
                .put(obj("type", "button", "displayText", "Cancel", "textColor", "#FFFFFF", "backgroundColor", "#D32F2F",
                        "eventData", obj("url", url, "userName", auth[0], "password", auth[1],
                                "showDialog", true, "eventJSON", eventJson)));
        put(nonUi, "speed", v.speed);
        put(nonUi, "vhLat", v.lat);
        put(nonUi, "vhLng", v.lng);
        put(nonUi, "bearing", v.bearing);
        put(nonUi, "elevation", 560.0);
        put(nonUi, "locTime", System.currentTimeMillis());
        put(nonUi, "spName", sp == null ? "" : sp.optString("spName"));
        put(nonUi, "spId", v.spId);
        put(nonUi, "spMobile", sp == null ? "" : sp.optString("spMobile"));
        put(nonUi, "driverMobile", v.drivMobile);
        put(nonUi, "driverName", v.drivName);
        put(nonUi, "vehicle", vehicleText);
        return status;
    }

    private void storeFavourites(String mobile, JSONArray fav) {
        List<JSONObject> list = favourites.get(mobile);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            favourites.put(mobile, list);
        }
        for (int i = 0; i < fav.length(); i++) {
            JSONObject a = fav.optJSONObject(i);
            if (a == null) {
                continue;
            }
            // An address replaces the stored one with its id, or without an id the one with its name.
            int id = a.optInt("addressId");
            for (int j = list.size() - 1; j >= 0; j--) {
                JSONObject old = list.get(j);
                if (id > 0 ? old.optInt("addressId") == id : old.optString("addressName").equals(a.optString("addressName"))) {
                    id = old.optInt("addressId");
                    list.remove(j);
                }
            }
            list.add(obj("addressId", id > 0 ? id : nextAddressId++, "addressName", a.optString("addressName"),
                    "address", a.optString("address"), "lat", a.optDouble("lat"), "lng", a.optDouble("lng")));
        }
        log("  favourites of " + mobile + ": " + list.size());
    }

    // ---- vehicles and bookings ----

    private synchronized String nearbyVehicles(JSONObject request) {
        JSONObject loc = request.optJSONObject("userLoc");
        JSONArray out = new JSONArray();
        if (loc != null) {
            final double lat = loc.optDouble("lat");
            final double lng = loc.optDouble("long");
            List<Vehicle> near = new ArrayList<Vehicle>();
            for (Vehicle v : fleet) {
                if (isFree(v) && km(lat, lng, v.lat, v.lng) <= garageRadius) {
                    near.add(v);
                }
            }
            sortByDistance(near, lat, lng);
            for (Vehicle v : near) {
                double dist = km(lat, lng, v.lat, v.lng);
                JSONObject sp = providerById(v.spId);
                out.put(obj("regNo", v.regNo, "make", v.make, "model", v.model, "drivName", v.drivName,
                        "serviceProviderName", sp.optString("spName"), "cityCode", sp.optString("garageCityCode"),
                        "vehicleTypeName", vehicleType(v.vhTypeId).optString("type"),
                        "navDist", round(dist, 2), "navTimeInMin", round(dist / SPEED_KMH * 60, 1),
                        "bearing", v.bearing, "lat", v.lat, "long", v.lng, "drivId", v.drivId, "spId", v.spId,
                        "spShortName", sp.optString("spShortName")));
            }
        }
        return JsonWriter.write(obj("nearyByVehicles", out));
    }

    private synchronized String bookingRequest(JSONObject request) {
        JSONObject in = request.has("deviceData") ? request.optJSONObject("deviceData") : request;
        JSONObject emp = in == null ? null : employeeOf(imeiOf(in));
        if (emp == null) {
            return JsonWriter.write(obj("status", "error", "msg", "This device is not registered"));
        }
        int vhTypeId = (int) number(in.opt("vhTypeId"));
        JSONObject type = vehicleType(vhTypeId);
        if (type == null) {
            return JsonWriter.write(obj("status", "error", "msg", "Unknown vehicle type"));
        }
        Booking b = new Booking();
        b.mobile = emp.optString("mobile");
        b.vhTypeId = vhTypeId;
        b.serviceType = in.optString("serviceType");
        b.rideType = (int) number(in.opt("rideType")) == 2 ? 2 : 1;
        b.paymentType = (int) number(in.opt("paymentType")) == 2 ? 2 : 1;
        b.lat = number(in.opt("lat"));
        b.lng = number(in.opt("long"));
        b.address = nearestPlace(b.lat, b.lng).optString("display_name");
        String msg;
        if (b.rideType == 2) {
            long rideTime = (long) number(in.opt("rideTime"));
            b.pickupTime = rideTime > 0 ? rideTime : System.currentTimeMillis();
            b.status = AWAITING;
            msg = "Booking received, awaiting confirmation";
        } else {
            if (liveBooking(b.mobile) != null) {
                return JsonWriter.write(obj("status", "error", "msg", "You are already in trip"));
            }
            Vehicle v = nearestFree(vhTypeId, b.lat, b.lng);
            if (v == null) {
                return JsonWriter.write(obj("status", "error", "msg", "No vehicle available"));
            }
            b.pickupTime = System.currentTimeMillis();
            b.status = CONFIRMED;
            b.tripId = nextTripId++;
            b.regNo = v.regNo;
            msg = "Booking confirmed, " + v.regNo + " is on its way";
        }
        b.id = nextBookingId++;
        bookings.add(b);
        log("  booking " + b.id + " (" + b.status + ") for " + b.mobile + (b.regNo == null ? "" : ", vehicle " + b.regNo));
        return JsonWriter.write(obj("status", "success", "bookingReqId", b.id, "msg", msg));
    }

    private synchronized String bookingInfo(JSONObject request, boolean future) {
        JSONArray out = new JSONArray();
        JSONObject emp = employeeOf(imeiOf(request));
        for (Booking b : bookings) {
            if (emp == null || !b.mobile.equals(emp.optString("mobile"))) {
                continue;
            }
            if (isOpen(b) != future) {
                continue;
            }
            Vehicle v = b.regNo == null ? null : vehicle(b.regNo);
            JSONObject sp = provider(b);
            JSONObject type = vehicleType(b.vhTypeId);
            double distance = 0.0;
            int arriving = 0;
            if (CONFIRMED.equals(b.status)) {
                distance = round(km(v.lat, v.lng, b.lat, b.lng), 2);
                arriving = (int) Math.ceil(distance / SPEED_KMH * 60);
            } else if (b.invoice != null) {
                distance = b.invoice.optDouble("km");
            }
            JSONObject item = obj("status", b.status, "bookingSerTypeName", b.serviceType,
                    "tripReportingPlace", b.address, "bookingVehTypeName", type == null ? "" : type.optString("type"),
                    "bookingRefNum", "BR" + b.id, "tripReportingDate", Long.valueOf(b.pickupTime),
                    "bookingType", b.rideType, "tripId", b.tripId, "tripSpId", sp == null ? 0 : sp.optInt("spId"),
                    "spName", sp == null ? "" : sp.optString("spName"), "spMobile", sp == null ? "" : sp.optString("spMobile"),
                    "tripVehicleRegNo", v == null ? "" : v.regNo, "tripVehMake", v == null ? "" : v.make,
                    "tripVehModel", v == null ? "" : v.model, "tripDriverName", v == null ? "" : v.drivName,
                    "driverMobNo", v == null ? "" : v.drivMobile, "distance", distance, "arrivingTime", arriving,
                    "bookingReqId", b.id, "isCancellable", future, "bookingPaymentOption", b.paymentType);
            if (b.invoice != null) {
                put(item, "InvoiceDetails", obj("kmsTravelled", b.invoice.optDouble("km"),
                        "minsTravelled", b.invoice.optInt("mins"), "totalAmount", b.invoice.optDouble("amount")));
            }
            out.put(item);
        }
        return JsonWriter.write(obj("bookingReqInfo", out));
    }

    private synchronized String cancelTrip(JSONObject request) {
        JSONObject in = request.has("deviceData") ? request.optJSONObject("deviceData") : request;
        Booking b = null;
        if (in != null) {
            b = booking((int) number(in.opt("bookingReqId")));
            if (b == null && number(in.opt("tripId")) > 0) {
                b = bookingByTrip((int) number(in.opt("tripId")));
            }
        }
        if (b == null || !isOpen(b)) {
            return JsonWriter.write(obj("status", "notValid", "msg", "This trip can not be cancelled now"));
        }
        b.status = CANCELLED;
        log("  booking " + b.id + " cancelled" + (b.regNo == null ? "" : ", " + b.regNo + " is free"));
        return JsonWriter.write(obj("status", "success", "msg", "Trip cancelled"));
    }

    /** The invoice PDF of a closed trip, or null when it has none. */
    private synchronized byte[] invoice(JSONObject request) {
        JSONObject details = request.optJSONObject("requestDetails");
        int tripId = details == null ? 0 : (int) number(details.opt("tripId"));
        Booking b = tripId > 0 ? bookingByTrip(tripId) : null;
        if (b == null || !CLOSED.equals(b.status) || b.invoice == null) {
            return null;
        }
        Vehicle v = vehicle(b.regNo);
        JSONObject sp = provider(b);
        JSONObject emp = employee(b.mobile);
        JSONObject type = vehicleType(b.vhTypeId);
        List<String> lines = new ArrayList<String>();
        lines.add((sp == null ? "" : sp.optString("spName") + " - ") + "Invoice");
        lines.add("Booking ref: BR" + b.id + "    Trip: " + b.tripId);
        lines.add("Date: " + time(b.pickupTime));
        lines.add("Passenger: " + (emp == null ? b.mobile : emp.optString("name")));
        lines.add("Pickup: " + b.address);
        lines.add("Service: " + b.serviceType + (type == null ? "" : " (" + type.optString("type") + ")"));
        lines.add("Vehicle: " + v.make + " " + v.model + " " + v.regNo + ", driver " + v.drivName);
        lines.add("Distance: " + b.invoice.optDouble("km") + " km");
        lines.add("Time: " + b.invoice.optInt("mins") + " min");
        lines.add(String.format(Locale.ROOT, "Amount: INR %.2f (%s)", b.invoice.optDouble("amount"),
                b.paymentType == 2 ? "credit" : "cash"));
        return InvoicePdf.build(lines);
    }

    private synchronized String saveFeedback(JSONObject request) {
        JSONObject in = request.has("deviceData") ? request.optJSONObject("deviceData") : request;
        if (in == null) {
            return JsonWriter.write(obj("status", "error"));
        }
        feedback.add(JsonWriter.write(in));
        Booking b = bookingByTrip((int) number(in.opt("tripId")));
        if (b != null) {
            b.rated = true;
        }
        log("  feedback for trip " + in.opt("tripId") + ": rating " + in.opt("rating") + ", \"" + in.optString("comments") + "\"");
        return JsonWriter.write(obj("status", "success"));
    }

    private synchronized String sendSos(String text) {
        recordSos(text, false);
        return JsonWriter.write(obj("sosAlert", obj("status", "success")));
    }

    private void recordSos(String text, boolean delayed) {
        sosAlerts.add(text);
        String summary = "";
        try {
            JSONObject sos = new JSONObject(text).optJSONObject("sosMain");
            JSONObject data = sos == null ? null : sos.optJSONObject("sosData");
            if (data != null) {
                JSONObject gps = data.optJSONObject("gpsData");
                summary = " trip " + data.optString("tripId")
                        + (gps == null ? "" : " at " + gps.opt("lat") + "," + gps.opt("long"))
                        + "; alerting " + data.optString("emergencyContact") + ", "
                        + data.optString("spEmergencyContact") + ", " + data.optString("corpEmrgencyContact") + ";";
            }
        } catch (JSONException e) {
            summary = " (unreadable)";
        }
        System.out.println("SOS ALERT" + (delayed ? " (delayed, stored on the phone)" : "") + ":" + summary + " " + text);
    }

    // ---- geocoders ----

    private synchronized JSONArray search(String text, int limit) {
        JSONArray out = new JSONArray();
        String wanted = text.trim().toLowerCase();
        for (JSONObject p : places) {
            if (out.length() < limit && !wanted.isEmpty()
                    && p.optString("display_name").toLowerCase().contains(wanted)) {
                out.put(obj("display_name", p.optString("display_name"),
                        "lat", String.valueOf(p.optDouble("lat")), "lon", String.valueOf(p.optDouble("lng"))));
            }
        }
        return out;
    }

    private synchronized JSONObject reverse(String lat, String lon) {
        try {
            return obj("display_name", nearestPlace(Double.parseDouble(lat), Double.parseDouble(lon)).optString("display_name"));
        } catch (RuntimeException e) {
            return obj("error", "Unable to geocode");
        }
    }

    // ---- lookups (callers hold the lock) ----

    private JSONObject employee(String mobile) {
        for (JSONObject e : employees) {
            if (e.optString("mobile").equals(mobile)) {
                return e;
            }
        }
        return null;
    }

    private JSONObject employeeOf(String imei) {
        String mobile = devices.get(imei);
        return mobile == null ? null : employee(mobile);
    }

    private Booking booking(int id) {
        for (Booking b : bookings) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    private Booking bookingByTrip(int tripId) {
        for (Booking b : bookings) {
            if (tripId > 0 && b.tripId == tripId) {
                return b;
            }
        }
        return null;
    }

    private static boolean isOpen(Booking b) {
        return CONFIRMED.equals(b.status) || AWAITING.equals(b.status);
    }

    private Booking liveBooking(String mobile) {
        for (Booking b : bookings) {
            if (b.mobile.equals(mobile) && CONFIRMED.equals(b.status)) {
                return b;
            }
        }
        return null;
    }

    private Vehicle vehicle(String regNo) {
        for (Vehicle v : fleet) {
            if (v.regNo.equals(regNo)) {
                return v;
            }
        }
        return null;
    }

    private boolean isFree(Vehicle v) {
        for (Booking b : bookings) {
            if (CONFIRMED.equals(b.status) && v.regNo.equals(b.regNo)) {
                return false;
            }
        }
        return true;
    }

    private Vehicle nearestFree(int vhTypeId, double lat, double lng) {
        List<Vehicle> free = new ArrayList<Vehicle>();
        for (Vehicle v : fleet) {
            if (v.vhTypeId == vhTypeId && isFree(v)) {
                free.add(v);
            }
        }
        sortByDistance(free, lat, lng);
        return free.isEmpty() ? null : free.get(0);
    }

    private JSONObject vehicleType(int vhTypeId) {
        for (JSONObject t : vehicleTypes) {
            if (t.optInt("vhTypeId") == vhTypeId) {
                return t;
            }
        }
        return null;
    }

    private JSONObject providerById(int spId) {
        for (JSONObject p : providers) {
            if (p.optInt("spId") == spId) {
                return p;
            }
        }
        return new JSONObject();
    }

    /** The provider of the booking's vehicle, or null when it has none. */
    private JSONObject provider(Booking b) {
        Vehicle v = b.regNo == null ? null : vehicle(b.regNo);
        return v == null ? null : providerById(v.spId);
    }

    private JSONObject nearestPlace(double lat, double lng) {
        JSONObject best = new JSONObject();
        double bestKm = Double.MAX_VALUE;
        for (JSONObject p : places) {
            double d = km(lat, lng, p.optDouble("lat"), p.optDouble("lng"));
            if (d < bestKm) {
                bestKm = d;
                best = p;
            }
        }
        return best;
    }

    // ---- data ----

    private static String readData() throws IOException {
        InputStream in = WebService.class.getResourceAsStream("/webservice/data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/webservice/data.json"));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private void load(String text) throws IOException {
        try {
            JSONObject data = new JSONObject(text);
            JSONObject settings = data.getJSONObject("appSettings");
            syncFreq = settings.getInt("syncFreq");
            garageRadius = settings.getInt("garageRadius");
            serviceRadius = settings.getInt("serviceRadius");
            addAll(employees, data.getJSONArray("employees"));
            addAll(vehicleTypes, data.getJSONArray("vehicleTypes"));
            addAll(serviceTypes, data.getJSONArray("serviceTypes"));
            addAll(providers, data.getJSONArray("serviceProviders"));
            addAll(places, data.getJSONArray("places"));
            JSONArray vehicles = data.getJSONArray("vehicles");
            for (int i = 0; i < vehicles.length(); i++) {
                JSONObject o = vehicles.getJSONObject(i);
                Vehicle v = new Vehicle();
                v.regNo = o.getString("regNo");
                v.make = o.getString("make");
                v.model = o.getString("model");
                v.vhTypeId = o.getInt("vhTypeId");
                v.spId = o.getInt("spId");
                v.drivId = o.getInt("drivId");
                v.drivName = o.getString("drivName");
                v.drivMobile = o.getString("drivMobile");
                v.lat = o.getDouble("lat");
                v.lng = o.getDouble("lng");
                v.bearing = o.optDouble("bearing", 0);
                fleet.add(v);
            }
            JSONArray list = data.getJSONArray("bookings");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Booking b = new Booking();
                b.id = o.getInt("bookingReqId");
                b.tripId = o.optInt("tripId");
                b.mobile = o.getString("mobile");
                b.status = o.getString("status");
                b.vhTypeId = o.getInt("vhTypeId");
                b.serviceType = o.getString("serviceType");
                b.rideType = o.getInt("rideType");
                b.paymentType = o.getInt("paymentType");
                b.lat = o.getDouble("lat");
                b.lng = o.getDouble("lng");
                b.pickupTime = o.getLong("pickupTime");
                b.regNo = o.has("regNo") ? o.getString("regNo") : null;
                b.invoice = o.optJSONObject("invoice");
                b.rated = o.optBoolean("rated");
                b.address = nearestPlace(b.lat, b.lng).optString("display_name");
                bookings.add(b);
            }
        } catch (JSONException e) {
            throw new IOException("bad webservice/data.json: " + e.getMessage(), e);
        }
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
    }

    // ---- helpers ----

    /** A JSONObject of the given key/value pairs, in order. */
    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    private static String imeiOf(JSONObject in) {
        JSONObject dev = in.optJSONObject("genDevDetails");
        String imei = dev == null ? "" : dev.optString("imei");
        return imei.isEmpty() ? in.optString("imei") : imei;
    }

    /** A JSON number or numeric text as a double; 0 for anything else. */
    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing from the first point to the second, degrees 0–360. */
    private static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLng = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLng) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dLng);
        return round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360, 1);
    }

    private static void sortByDistance(List<Vehicle> vehicles, final double lat, final double lng) {
        Collections.sort(vehicles, new Comparator<Vehicle>() {
            public int compare(Vehicle a, Vehicle b) {
                return Double.compare(km(lat, lng, a.lat, a.lng), km(lat, lng, b.lat, b.lng));
            }
        });
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return format.format(new Date(millis));
    }

    /** userName and password of a Basic Authorization header, for the status button to send back. */
    private static String[] credentials(String header) {
        if (header != null && header.startsWith("Basic ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                if (colon >= 0) {
                    return new String[] {pair.substring(0, colon), pair.substring(colon + 1)};
                }
            } catch (IllegalArgumentException e) {
                // not Base64: fall through to the app's defaults
            }
        }
        return new String[] {"YOUR_WS_USER", "YOUR_WS_PASSWORD"};
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                String name = eq < 0 ? part : part.substring(0, eq);
                query.put(decode(name), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return query;
    }

    /** Form-decodes: %XX escapes, and '+' is a space. */
    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static void log(String line) {
        System.out.println("[webservice] " + line);
    }
}
