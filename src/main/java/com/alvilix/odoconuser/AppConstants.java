/*
 * Integer codes shared across the app for ride kinds, payment kinds, handler messages, refresh
 * requests, address send state and file type, plus one date pattern. Callers compare these codes
 * by value.
 */
package com.alvilix.odoconuser;

public class AppConstants {
    public static int APP_RIDE_TYPE_RIDENOW = 1;
    public static int APP_RIDE_TYPE_RIDELATER = 2;
    public static int APP_RIDE_TYPE_RIDENOW_NO_VEHICLE = 3;
    /**
     * Holds the same value as APP_RIDE_TYPE_RIDENOW_NO_VEHICLE, so any check against 3 matches
     * both names.
     */
    public static int APP_RIDE_TYPE_BOTH = 3;
    public static int PAYMENT_TYPE_CASH = 1;
    public static int PAYMENT_TYPE_CREDIT = 2;
    public static int PAYMENT_TYPE_CC = 3;
    public static int PAYMENT_TYPE_WALLET = 4;
    /**
     * SimpleDateFormat pattern giving abbreviated weekday, day of month, abbreviated month, then
     * 12-hour time with an AM/PM marker; it has no year field.
     */
    public static String SDF_NO_YEAR = "EEE, d MMM hh:mm a";

    public static final int SHOW_CURRENT_STATUS = 1;
    public static final int SHOW_WELCOME_SCREEN = 2;
    public static final int SHOW_USER_NOT_REGISTERED = 3;

    public static final int REFRESH_NEARBY_VEHICLE = 4;
    public static final int REFRESH_VEHICLE_LOCATION = 5;
    public static final int REFRESH_CURRENT_LOCATION = 6;

    public static final int VERTICAL_RENT = 1;

    /**
     * NetworkChangeReceiver sends this code to UserMain's handler.
     */
    public static final int SHOW_UPDATE_NOTIFICATON = 7;
    public static final int SHOW_UPDATE_SCREEN = 8;
    public static final int SHOW_GENERIC_NOTIFICATON = 9;

    public static final int ADDRESS_UNSENT = 0;
    public static final int ADDRESS_SENT = 1;

    public static final int FILE_TYPE_INVOICE = 1;

}
