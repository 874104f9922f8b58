/*
 * Keeps a local SQLite store of ten tables: one user profile, trips, temp entries, service types,
 * vehicle types, tariffs, airports, service providers with their garages, saved addresses and
 * trips waiting for a rating. A caller builds a UserDB, calls open() to get the writable database
 * from the nested SQLiteOpenHelper, and then uses insert, query, update and delete methods that
 * all share that single db handle until close(). Most reads copy cursor rows into pojo objects and
 * close the cursor, but getAirport, getAllTrips and getAllEntries return an open Cursor that the
 * caller must close. Most methods catch exceptions and fall back to -1, null, an empty list or a
 * preset flag instead of throwing.
 */
package com.alvilix.odoconuser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.alvilix.odoconuser.pojo.Address;
import com.alvilix.odoconuser.pojo.BookingInfo;
import com.alvilix.odoconuser.pojo.Profile;
import com.alvilix.odoconuser.pojo.ServiceProvider;
import com.alvilix.odoconuser.pojo.ServiceType;
import com.alvilix.odoconuser.pojo.Tariff;
import com.alvilix.odoconuser.pojo.VehicleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class UserDB {

    /**
     * Row key column shared by every table; each CREATE statement declares it integer primary key,
     * so SQLite uses it as the rowid and fills it in itself, since none of the insert methods here
     * put a value for it.
     */
    public static final String KEY_ID = "_id";
  



    private static final String DATABASE_NAME = "ua.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * drops and recreates every table, so all stored rows are lost on that open.
     */
    private static final int DATABASE_VERSION = 3;
    

    /**
     * Profile table, held at no more than one row by insertUserProfile, which clears it before
     * inserting; updateConfig relies on that single row having _id 1.
     */
    private static final String PROFILE_TABLE = "profile";
    public static final String COL_EMPLOYEE_NAME = "ename";
    public static final String COL_EMPLOYEE_MOBILE = "mobile";
    public static final String COL_EMPLOYEE_EMAIL = "email";
    public static final String COL_EMPLOYEE_CITY = "city";
    public static final String COL_EMPLOYEE_EMERGENCY_NUMBER = "emrcontact";
    public static final String COL_EMPLOYEE_ISACTIVE = "isactive";
    public static final String COL_EMPLOYEE_CORPORATE = "corporate";
    public static final String COL_EMPLOYEE_DEVICEIMEI = "imei";
    public static final String COL_EMPLOYEE_ALTERNATE_MOBILE= "alternatemobile";
    public static final String COL_EMPLOYEE_ALTERNATE_EMAIL= "alternateemail";
    public static final String COL_EMPLOYEE_CORPORATE_EMERGENCYM= "corpemrgmobile";


    /**
     * The airport table has no city constant of its own; AIRPORT_CREATE and insertAirport use
     * COL_EMPLOYEE_CITY, so both the profile and the airport tables have a column named city.
     */
    private static final String AIRPORT_TABLE = "airport";
    public static final String COL_AIRPORT_NAME= "airportname";
    public static final String COL_AIRPORT_LAT= "lat";
    public static final String COL_AIRPORT_LNG= "lng";


    /**
     * COL_TRIP_ID holds the trip number the caller passes to insertTrip, separate from the
     * generated _id; deleteTrip matches rows on this column.
     */
    private static final String TRIP_TABLE = "trip";
    public static final String COL_TRIP_ID = "tripId";

    public static final String COL_TRIP_PICK_ADDRESS = "address";
    public static final String COL_TRIP_EST_START_TIME = "eststarttime";
    public static final String COL_TRIP_DRIVER_NAME = "drivername";
    public static final String COL_TRIP_VEHICLE = "vehicle";
    public static final String COL_TRIP_PICKUP = "pickup";

    public static final String COL_TRIP_DRIVER_MOBILE ="drivermobile";


    public static final String COL_TRIP_ROUTE ="route";
    public static final String COL_TRIP_BR_NUMBER ="bookingreference";

    /**
     * Temp rows are read back oldest first by getAllEntries (ascending _id) and removed either one
     * at a time by removeEntry or all together by removeSentData.
     */
    private static final String TEMP_TABLE = "temp";
    public static final String COL_TEMP_ENTRY = "entry";
    public static final String COL_TEMP_EXIT = "exit";
    public static final String COL_TEMP_SOS = "sos";
    public static final String COL_TEMP_ACTION = "action";



    /**
     * Service type rows are filtered by rate type and by ride type; getAllRateType picks rows
     * whose ride type equals the requested one or AppConstants.APP_RIDE_TYPE_BOTH.
     */
    private static final String SERVICE_TYPE_TABLE = "servicetype";
    public static final String COL_SERVICE_NAME = "servicename";
    public static final String COL_SERVICE_RATETYPE= "ratetype";
    public static final String COL_SERVICE_BASERATE= "baserate";
    public static final String COL_SERVICE_MINHR= "minhr";
    public static final String COL_SERVICE_MINKM= "minkm";
    public static final String COL_SERVICE_RIDETYPE= "ridetype";



    /**
     * Vehicle types are grouped by COL_VEHICLE_GROUP_ID: getVehicleType returns one entry per
     * group and getVehicleSubType lists every row inside one group.
     */
    private static final String VEHICLE_TYPE_TABLE = "vehicletype";
    public static final String COL_VEHICLE_TYPE= "type";
    public static final String COL_VEHICLE_CAPACITY= "capacity";
    public static final String COL_VEHICLE_GROUP_ID= "groupid";
    public static final String COL_VEHICLE_TYPE_ID= "vhtypeid";
    public static final String COL_VEHICLE_MODELS= "models";


    /**
     * Tariff columns; the table also reuses COL_SP_ID from the service provider section, which is
     * the column getNearByTariff filters on when it restricts tariffs to a set of providers.
     */
    private static final String TARIFF_TABLE = "tarrif";
    public static final String COL_TARIFF_SERVICE_TYPE= "servicetype";
    public static final String COL_TARIFF_VH_TYPE= "vhtype";
    public static final String COL_TARIFF_VH_TYPE_ID= "vhtypeid";
    public static final String COL_TARIFF_SERVICE_PROVIDER= "serviceprovider";
    public static final String COL_TARIFF_CORPORATE_NAME= "corporate";
    public static final String COL_TARIFF_DRIVER_ALLOWANCE= "driverallowance";
    public static final String COL_TARIFF_EXTRA_HR_COST= "extrahrcost";
    public static final String COL_TARIFF_EXTRA_KM_COST= "extrakmcost";
    public static final String COL_TARIFF_FARE_PER_MIN= "normalfarepermin";
    public static final String COL_TARIFF_FARE_PER_KM= "normalfarererkm";
    public static final String COL_TARIFF_SERVICE_TAX_AMOUNT= "servicetax";
    public static final String COL_TARIFF_SERVICE_TAX_PERCENT= "servicetaxpercent";
    public static final String COL_TARIFF_TOTAL_AMOUNT= "totalamount";
    public static final String COL_TARIFF_ID= "tariffid";
    public static final String COL_TARIFF_CITYCODE= "tariffcitycode";
    public static final String COL_TARIFF_CITY= "tariffcity";
    public static final String COL_TARIFF_BASERATE= "baserate";
    public static final String COL_TARIFF_INCLUDEDKM= "includekm";
    public static final String COL_TARIFF_HOURLYRATE= "hourlyrate";


    
    

    /**
     * One service provider row describes one garage, so the same COL_SP_ID can appear on several
     * rows, one per garage of that provider.
     */
    private static final String SERVICE_PROVIDER_TABLE = "serviceprovider";
    public static final String COL_SP_ID = "spid";
    public static final String COL_SP_NAME = "name";
    public static final String COL_GARAGE_ID = "garageid";
    public static final String COL_SP_PREFERRED = "prefered ";
    public static final String COL_GARAGE_LAT= "garagelat";
    public static final String COL_GARAGE_LNG= "garagelng";
    public static final String COL_GARAGE_NAME= "garagename";
    public static final String COL_SP_SHORT_NAME= "spshort";
    public static final String COL_GARAGE_CITY= "garagecity";
    public static final String COL_GARAGE_CITYCODE= "garagecitycode";


    
    /**
     * Rating-pending rows pair a trip id with the provider id and name; getRatingPending reads
     * only the first of them.
     */
    private static final String RATING_PENDING_TRIP_TABLE = "ratingPending";
    public static final String COL_RATING_PENDING_TRIP_ID = "pendingtripId";
    public static final String COL_RATING_PENDING_SP_ID = "pendingspid";
    public static final String COL_RATING_PENDING_SP_NAME= "pendingspname";


    /**
     * The SQL parser ignores the leading space inside COL_ADDRESS, so the address column is
     * created as favadress; reads therefore use the literal name favadress or column position 2
     * rather than this constant with getColumnIndex.
     */
    private static final String ADDRESS_TABLE = "address";
    public static final String COL_ADDRESS_NAME = "addressname";
    public static final String COL_ADDRESS = " favadress";
    public static final String COL_ADDRESS_LAT = "lat";
    public static final String COL_ADDRESS_LNG = "lng";
    public static final String COL_ADDRESS_SENT = "adresssent";
    public static final String COL_ADDRESS_ID = "addressid";
    
    /**
     * Columns marked not null (isactive, ename, mobile, email, city, emrcontact) make
     * SQLiteDatabase.insert return -1 when the ContentValues hold null for any of them, which is
     * how insertUserProfile fails on incomplete data.
     */
    private static final String PROFILE_CREATE = "create table " + PROFILE_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_EMPLOYEE_ISACTIVE + " integer not null,"
            + COL_EMPLOYEE_NAME + " text not null,"
            + COL_EMPLOYEE_MOBILE + " text not null,"
            + COL_EMPLOYEE_EMAIL + " text not null,"
            + COL_EMPLOYEE_ALTERNATE_MOBILE + " text ,"
            + COL_EMPLOYEE_ALTERNATE_EMAIL + " text ,"
            + COL_EMPLOYEE_CITY + " text not null,"
            + COL_EMPLOYEE_CORPORATE + " text,"
            + COL_EMPLOYEE_DEVICEIMEI + " text,"
             + COL_EMPLOYEE_CORPORATE_EMERGENCYM+ " text,"
            + COL_EMPLOYEE_EMERGENCY_NUMBER  + " text not null"
            + ");";

    /**
     * Airport rows need a name and a city; latitude and longitude may be left null.
     */
    private static final String AIRPORT_CREATE = "create table " + AIRPORT_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_AIRPORT_NAME + " text not null,"
            + COL_EMPLOYEE_CITY + " text not null,"
             + COL_AIRPORT_LAT + " real,"
             + COL_AIRPORT_LNG + " real"
            + ");";



    /**
     * Only the vehicle column is not null, so insertTrip returns -1 when vehicle is null; pickup
     * and the estimated start time are stored as integers, the latter used by getAllTrips for
     * ordering.
     */
    private static final String TRIP_CREATE = "create table " + TRIP_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_TRIP_ID + "  integer,"
            + COL_TRIP_VEHICLE + " text not null,"
            + COL_TRIP_DRIVER_NAME + " text ,"
            + COL_TRIP_DRIVER_MOBILE + " text,"
            + COL_TRIP_ROUTE+ " text,"
            + COL_TRIP_PICKUP + " integer,"
            + COL_TRIP_EST_START_TIME + " integer"
            + ");";

    /**
     * sos and action are not null, so insertTempData fails with -1 when either string is null;
     * entry and exit are stored as integers.
     */
    private static final String TEMP_CREATE = "create table " + TEMP_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_TEMP_ENTRY + " integer,"
            + COL_TEMP_EXIT + " integer,"
            + COL_TEMP_SOS + " text not null,"
            + COL_TEMP_ACTION + " text not null"
            + ");";

    
 
    /**
     * Rate type and service name are required; the rate figures are real columns and ridetype is
     * an integer compared in getAllRateType.
     */
    private static final String SERVICE_CREATE = "create table " + SERVICE_TYPE_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_SERVICE_NAME + " text not null,"
            + COL_SERVICE_RATETYPE + " text not null,"
            + COL_SERVICE_BASERATE+ " real,"
            + COL_SERVICE_MINHR + " real,"
            + COL_SERVICE_MINKM + " real,"
            + COL_SERVICE_RIDETYPE + " integer"
            + ");";
 
 
    /**
     * type and models are required text; capacity, type id and group id are optional integers.
     */
    private static final String VEHICLE_CREATE = "create table " + VEHICLE_TYPE_TABLE + " ("
             + KEY_ID + " integer primary key, "
             + COL_VEHICLE_TYPE + "  text not null,"
             + COL_VEHICLE_MODELS + "  text not null,"
             + COL_VEHICLE_CAPACITY+ " integer ,"
             + COL_VEHICLE_TYPE_ID + " integer ,"
             + COL_VEHICLE_GROUP_ID + " integer "
             + ");";
 


    /**
     * Five text columns here are not null (service type, vehicle type, provider name, corporate
     * name, city), so insertTariff returns -1 if any of those arguments is null; tariffcitycode is
     * declared real even though insertTariff passes a String for it, so text that looks numeric
     * gets REAL affinity when stored.
     */
    private static final String TARIFF_CREATE = "create table " + TARIFF_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_TARIFF_SERVICE_TYPE + " text not null,"
            + COL_TARIFF_VH_TYPE + " text not null,"
            + COL_TARIFF_SERVICE_PROVIDER + "  text not null,"
            + COL_TARIFF_CORPORATE_NAME + "  text not null,"
            + COL_TARIFF_DRIVER_ALLOWANCE + " real,"
            + COL_TARIFF_EXTRA_HR_COST + " real,"
            + COL_TARIFF_EXTRA_KM_COST + " real,"
            + COL_TARIFF_FARE_PER_KM + " real,"
            + COL_TARIFF_FARE_PER_MIN + " real,"
            + COL_TARIFF_SERVICE_TAX_AMOUNT + " real,"
            + COL_TARIFF_SERVICE_TAX_PERCENT+ " real,"
            + COL_TARIFF_BASERATE+ " real,"
            + COL_SP_ID + " integer,"
            +COL_TARIFF_VH_TYPE_ID + " integer,"
            + COL_TARIFF_ID + " integer,"
            + COL_TARIFF_TOTAL_AMOUNT + " real,"
            + COL_TARIFF_CITYCODE + " real,"
            +COL_TARIFF_HOURLYRATE + " real,"
            + COL_TARIFF_INCLUDEDKM + " integer,"
            +COL_TARIFF_CITY + "  text not null"
            + ");";



 /**
  * Column order matters here: _id is position 0, spid 1, garageid 2 and the preferred flag 3, and
  * getAllServiceProvider reads the flag by position 3.
  */
 private static final String SERVICE_PROVIDER_CREATE = "create table " + SERVICE_PROVIDER_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_SP_ID + " integer not null,"
            + COL_GARAGE_ID + " integer not null,"
            + COL_SP_PREFERRED + " integer not null,"
            + COL_SP_NAME + " text not null,"
            + COL_GARAGE_NAME+ " text not null,"
             + COL_GARAGE_LAT + " real,"
             + COL_GARAGE_LNG + " real,"
            + COL_SP_SHORT_NAME + "  text not null,"
            + COL_GARAGE_CITY + "  text not null,"
            + COL_GARAGE_CITYCODE + "  text not null"
            + ");";

 
   /**
    * Column order matters here too: _id is position 0, addressname 1 and the address text 2, which
    * getAllAddress and getAllValidAddress read by position.
    */
   private static final String ADDRESS_CREATE = "create table " + ADDRESS_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_ADDRESS_NAME + " text not null,"
            + COL_ADDRESS + " text not null,"
             + COL_ADDRESS_LAT + " real,"
             + COL_ADDRESS_LNG + " real,"
             + COL_ADDRESS_SENT+ " integer,"
            + COL_ADDRESS_ID+ " integer"
            + ");";


   /**
    * All three data columns are not null, so a null provider name makes insertRatingPending return
    * -1.
    */
   private static final String RATING_PENDING_CREATE = "create table " + RATING_PENDING_TRIP_TABLE + " ("
            + KEY_ID + " integer primary key, "
            + COL_RATING_PENDING_TRIP_ID + " integer not null,"
            + COL_RATING_PENDING_SP_ID+ " integer not null,"
            + COL_RATING_PENDING_SP_NAME + " text not null"
            + ");";

    
    
    private final Context context;

    /**
     * Helper that owns the database file; it is built in the constructor but opens nothing until
     * open() asks it for a database.
     */
    private gtDbHelper dbHelper;
    /**
     * Shared handle used by every method; it stays null until open() runs, so methods without
     * their own try block, such as close, isOpen, deleteTrip and removeSentData, throw a
     * NullPointerException when called first.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper with the fixed file name and version; the database file is not
     * created or opened here.
     */
    public UserDB(Context context) {
        this.context = context;
        dbHelper = new gtDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION, this);
    }

    /**
     * getWritableDatabase creates the file on first use, running onCreate, or runs onUpgrade when
     * the stored version is older, and throws if the file cannot be opened; returning this lets
     * callers write new UserDB(ctx).open().
     */
    public UserDB open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the shared handle; later calls need open() again before any query works.
     */
    public void close() {
        db.close();
    }

    /**
     * Reports whether the shared handle is still open; it throws if open() was never called,
     * because db is still null.
     */
    public boolean isOpen()
    {
        return db.isOpen();
    }
    
    /**
     * SQLiteOpenHelper subclass that creates the schema for a new file and rebuilds it when
     * DATABASE_VERSION rises; it keeps a reference to the owning UserDB passed in by the
     * constructor.
     */
    private static class gtDbHelper extends SQLiteOpenHelper {
        private UserDB gtdb = null;
        public gtDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, UserDB gtdb) {
            super(context, name, factory, version);
            this.gtdb = gtdb;
        }
        /**
         * Runs once, when the database file is created; no table refers to another, so the order
         * of the ten CREATE statements does not matter.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(PROFILE_CREATE);
            db.execSQL(TRIP_CREATE);
            db.execSQL(TEMP_CREATE);
            db.execSQL(SERVICE_CREATE);
            
            db.execSQL(VEHICLE_CREATE);
            db.execSQL(TARIFF_CREATE);
            
            db.execSQL(AIRPORT_CREATE);
            db.execSQL(SERVICE_PROVIDER_CREATE);
            db.execSQL(ADDRESS_CREATE);
            db.execSQL(RATING_PENDING_CREATE);

            // 1000000*10 is 10,000,000 bytes; setMaximumSize rounds the limit to a whole number of
            // pages and returns the limit actually set, which is what gets logged.
            long size = db.setMaximumSize(1000000*10);
            Log.d("ua", "db max size "+size);
		}

        /**
         * Called by the helper when the stored version is lower than DATABASE_VERSION; it ignores
         * both version numbers and wipes all data instead of migrating it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("TaskDBAdapter", "Upgrading from version " +
                    oldVersion + " to " +
                    newVersion + ", which will destroy all old data");

            // IF EXISTS keeps the drop from failing when an older schema never had one of these
            // tables.
            db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TRIP_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SERVICE_TYPE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + VEHICLE_TYPE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + AIRPORT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SERVICE_PROVIDER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + ADDRESS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + RATING_PENDING_TRIP_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TARIFF_TABLE);
            
            // Recreating through onCreate also sets the size limit again, so an upgraded file ends
            // up with the same schema and limit as a new one.
            onCreate(db);


        }

    }
    

    // ---insert employee---  
    public long insertUserProfile(String name, String mobile, String email,
            String city, String emrgncyContact, int isActive, String corporate,
            String imei, String altrMobile, String altrEmail, String emergencyMobileCorporate) {
    	// Clearing the table first keeps the profile to a single row; because the delete runs
    	// before the insert, a failed insert leaves no profile at all and returns -1, and after
    	// the delete SQLite gives the new row _id 1, the row updateConfig writes to.
    	deleteProfile();
        long id = -1;
        try {
            Log.d("ua","insertEmployee name ="+name+" mobile  "+mobile+" email  "+email+" city "+city+" emrgncyContact "+emrgncyContact
                    +" isActive "+isActive+" corporate "+corporate+" altr mobile "+altrMobile+ " altr email "+altrEmail+" emergencyMobileCorporate "+emergencyMobileCorporate);
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_EMPLOYEE_NAME, name);
            initialValues.put(COL_EMPLOYEE_MOBILE, mobile);
            initialValues.put(COL_EMPLOYEE_EMAIL, email);
            initialValues.put(COL_EMPLOYEE_CITY, city);
            initialValues.put(COL_EMPLOYEE_EMERGENCY_NUMBER, emrgncyContact);
            initialValues.put(COL_EMPLOYEE_ISACTIVE, isActive);
            initialValues.put(COL_EMPLOYEE_CORPORATE, corporate);
            initialValues.put(COL_EMPLOYEE_DEVICEIMEI, imei);
            initialValues.put(COL_EMPLOYEE_ALTERNATE_MOBILE, altrMobile);
            initialValues.put(COL_EMPLOYEE_ALTERNATE_EMAIL, altrEmail);
            initialValues.put(COL_EMPLOYEE_CORPORATE_EMERGENCYM, emergencyMobileCorporate);
            // insert reports a constraint failure, such as a null name or mobile, by returning -1
            // rather than throwing, so id stays -1 in that case as well as on an exception.
            id = db.insert(PROFILE_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertEmployee exception  "+e.getMessage())  ;
        }
        return id;
    }
    
    /**
     * Removes every profile row; errors are only logged, so a caller cannot tell whether the
     * delete happened.
     */
    public void deleteProfile()
    {
    	try
    	{
    		 db.execSQL("delete from "+ PROFILE_TABLE);
    		 Log.d("ua", "adeleteProfile ... .");
    	}
    	catch (Exception e) {
    		Log.d("ua", "exception in  deleteProfile "+e.getMessage());
		}
    }
    
    /**
     * Adds a row without clearing earlier ones, so several pending ratings can pile up while
     * getRatingPending reports only the first; deleteRatingPendingProfile removes them all.
     */
    public long insertRatingPending(long tripId, long spId, String spname) {
        long id = -1;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_RATING_PENDING_TRIP_ID, tripId);
            initialValues.put(COL_RATING_PENDING_SP_ID, spId);
            initialValues.put(COL_RATING_PENDING_SP_NAME, spname);
            id = db.insert(RATING_PENDING_TRIP_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertRatingPending exception  "+e.getMessage())  ;
        }
        return id;
    }
    
    /**
     * Returns null when the table is empty or the query fails; otherwise builds one BookingInfo
     * from the first row only, with provider id, trip id and provider name.
     */
    public BookingInfo getRatingPending()
    {
    	 BookingInfo bookingInfo = null;
    	 Cursor cursor = null;
         try {
        	 
        	 String q = "SELECT * FROM "+ RATING_PENDING_TRIP_TABLE;
        	 

        	 Log.d("ua","getServiceTypeByRateType query "+q);
             cursor = db.rawQuery(q,null);
             // dumpCursorToString walks every row for the log; the moveToFirst below sets the
             // position again before any column is read.
             Log.d("ua", "getRatingPending cursor " + DatabaseUtils.dumpCursorToString(cursor));
             if (cursor != null && cursor.getCount()>0) {
            	 cursor.moveToFirst();

              
                     String spName = cursor.getString(cursor.getColumnIndex(UserDB.COL_RATING_PENDING_SP_NAME));
                     int spId = cursor.getInt(cursor.getColumnIndex(UserDB.COL_RATING_PENDING_SP_ID));
                     int tripId = cursor.getInt(cursor.getColumnIndex(UserDB.COL_RATING_PENDING_TRIP_ID));
                     
                     bookingInfo = new BookingInfo();
                     bookingInfo.setTripSpId(spId);
                     bookingInfo.setTripId(tripId);
                     bookingInfo.setSpName(spName);
               
             }
             
             if (cursor != null) 
             {
                 cursor.close();
             }

         } catch (Exception e) {
             e.printStackTrace();
         }
		return bookingInfo;
    }
    
    /**
     * COUNT(*) yields exactly one row, so moving to first and reading column 0 gives the row
     * count; any exception leaves the result false.
     */
    public boolean isRatingPending() 
    {
        boolean isPresent = false;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM "+RATING_PENDING_TRIP_TABLE, null);
            c.moveToFirst();
            int count = c.getInt(0);
            // This early close handles the normal path; the close in finally also covers the case
            // where an exception is thrown before this line.
            c.close();
            if (count > 0) 
            	isPresent = true;
        } catch (Exception e) {
           Log.d("ua", "CNF DB ratingpending "+ e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isPresent;
    }
    
    /**
     * Clears every pending rating at once; there is no way here to remove a single trip's entry.
     */
    public void deleteRatingPendingProfile()
    {
    	try
    	{
    		 db.execSQL("delete from "+ RATING_PENDING_TRIP_TABLE);
    		 Log.d("ua", "ratingPendingProfile delete  ... .");
    	}
    	catch (Exception e) {
    		Log.d("ua", "exception in  ratingPendingProfile "+e.getMessage());
		}
    }

    // --- update employee ---
    public long updateConfig(String colValue, String colName) {
        // Writes colValue into column colName of the profile row with _id 1 and returns the number
        // of rows changed: 1 normally, 0 when no such row exists, -1 on an exception. For example
        // updateConfig("x", COL_EMPLOYEE_CORPORATE) sets corporate to "x" on that row. colName is
        // placed into the SQL as a column name, so it must be one of the profile column constants.
        long rowsUpdated = -1;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(colName, colValue);
            String where = KEY_ID + "=" + 1;
            rowsUpdated = db.update(PROFILE_TABLE, initialValues, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsUpdated;
    }

    /**
     * Returns null when the table is empty or the query fails; otherwise copies nine columns of
     * the first row into a Profile, leaving city and isactive out.
     */
    public Profile getUserProfile() {
    	Profile profile = null;
        Cursor cursor = null;
        try {
        	cursor = db.rawQuery("SELECT * FROM "+ PROFILE_TABLE,null);
            if (cursor != null) 
            {
                if (cursor.moveToFirst()) 
                {
                	profile = new Profile();
                	
                    String name = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_NAME));
                    String mobile = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_MOBILE));
                    String email = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_EMAIL));
                    String corp  =cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_CORPORATE));
                    String imei =  cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_DEVICEIMEI));
                    String altrMobile  =cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_ALTERNATE_MOBILE));
                    String altremail =cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_ALTERNATE_EMAIL));
                    String emergencyM =cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_EMERGENCY_NUMBER));
                    String emergencyMCorp =cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_CORPORATE_EMERGENCYM));
                    
                    
                    profile.setName(name);
                    profile.setMobile(mobile);
                    profile.setEmail(email);
                    profile.setCorporate(corp);
                    profile.setImei(imei);
                    profile.setAltrMobile(altrMobile);
                    profile.setAltrEmail(altremail);
                    profile.setEmergencyMobile(emergencyM);
                    profile.setCorpEmergencyMobile(emergencyMCorp);
                }
                
                // The cursor is closed only on the normal path; an exception thrown while reading
                // columns skips this close.
                if (cursor != null) 
                {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
		return profile;
    }
    
    /**
     * True only when the first profile row has a name, mobile and email that are each non-blank
     * after trim; an empty table, a blank field such as "  " or any exception gives false.
     */
    public boolean isProfileCompleted() 
    {
        boolean isCompleted = false;
        Cursor cursor = null;
        try 
        {
            cursor = db.rawQuery("SELECT * FROM "+ PROFILE_TABLE,null);
            if (cursor != null) 
            {
                if (cursor.moveToFirst()) 
                {
                	  String mobile = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_MOBILE));
                      String name = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_NAME));
                      String email = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_EMAIL));

                      // trim() handles values made only of spaces, so a stored email of "   "
                      // counts as missing.
                      if (!name.trim().equals("") && !mobile.trim().equals("") && !email.trim().equals(""))
                          isCompleted = true;
                }
                else  if (cursor != null) 
                {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isCompleted;
    }
    
    /**
     * Returns "" when there is no profile row or the query fails; when the row exists but
     * corporate is NULL, Cursor.getString returns null and that null is returned.
     */
    public String getUserCorporate()
    {
    	String corp="";
    	  Cursor cursor = null;
          try 
          {
              cursor = db.rawQuery("SELECT "+ COL_EMPLOYEE_CORPORATE+" FROM "+ PROFILE_TABLE,null);
              if (cursor != null) 
              {
                  if (cursor.moveToFirst()) 
                  {
                      corp = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_CORPORATE));  
                  }
              }
          } catch (Exception e) 
          {
              e.printStackTrace();
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
          }
          return corp;
    }
    
    /**
     * Same pattern as getUserCorporate: "" for no row or an error, null when the stored imei
     * column is NULL.
     */
    public String getIMEI()
    {
    	String imei="";
    	  Cursor cursor = null;
          try 
          {
              cursor = db.rawQuery("SELECT "+ COL_EMPLOYEE_DEVICEIMEI+" FROM "+ PROFILE_TABLE,null);
              if (cursor != null) 
              {
                  if (cursor.moveToFirst()) 
                  {
                      imei = cursor.getString(cursor.getColumnIndex(UserDB.COL_EMPLOYEE_DEVICEIMEI));  
                  }
              }
          } catch (Exception e) 
          {
              e.printStackTrace();
          } finally {
              if (cursor != null) {
                  cursor.close();
              }
          }
          return imei;
    }
    
    /**
     * Counts rows in the profile table: true when there are none and also when the query throws,
     * since isEmpty starts as true.
     */
    public boolean isConfigTableEmpty() 
    {
        boolean isEmpty = true;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM "+PROFILE_TABLE, null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            if (count > 0) 
            	isEmpty = false;
        } catch (Exception e) {
           Log.d("gps", "CNF DB isEmpty "+ e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isEmpty;
    }


    /**
     * Stores one service type and returns its rowid, or -1 when name or rateType is null or the
     * insert throws.
     */
    public long insertServiceType(String name, String rateType, double baseRate,double minHr, double minKm, int rideType) {
        long id = -1;
        try {
            Log.d("ua","insertService name ="+name+" ratetype  "+rateType+" baseRate "+baseRate+" minHr "+minHr+" minHr "+minKm);
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_SERVICE_NAME, name);
            initialValues.put(COL_SERVICE_RATETYPE, rateType);
            initialValues.put(COL_SERVICE_BASERATE, baseRate);
            initialValues.put(COL_SERVICE_MINHR, minHr);
            initialValues.put(COL_SERVICE_MINKM, minKm);
            initialValues.put(COL_SERVICE_RIDETYPE, rideType);
            
            id = db.insert(SERVICE_TYPE_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertService exception  "+e.getMessage())  ;
        }
        return id;
    }
    
    
   /**
    * Returns one ServiceType per rate type among rows matching the ride type; an empty list means
    * no match or an error, never null.
    */
   public ArrayList<ServiceType> getAllRateType(int rideType)
   {
	   ArrayList<ServiceType> serviceTypeList = new ArrayList<ServiceType>();
       Cursor cursor = null;
       
       // For rideType 2 the filter reads ridetype=2 OR ridetype=<value of
       // AppConstants.APP_RIDE_TYPE_BOTH>, so rows meant for both ride types are offered alongside
       // those for the requested one.
       String WHERE = COL_SERVICE_RIDETYPE+"="+rideType+" OR "+COL_SERVICE_RIDETYPE+"="+AppConstants.APP_RIDE_TYPE_BOTH;
       
       try {
           // distinct=true with groupBy on the rate type collapses rows sharing a rate type into
           // one; for the other selected columns SQLite takes values from one row of each group,
           // with no order requested.
           cursor = db.query(true, SERVICE_TYPE_TABLE, null, WHERE, null, COL_SERVICE_RATETYPE, null, null, null);
           if (cursor != null && cursor.getCount()>0) {
               cursor.moveToFirst();

               while (!cursor.isAfterLast()) {
                   String type = cursor.getString(cursor.getColumnIndex(COL_SERVICE_NAME));
                   double baseRate = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_BASERATE));
                   double minHr = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_MINHR));
                   double minKM = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_MINKM));
                   String rateType = cursor.getString(cursor.getColumnIndex(COL_SERVICE_RATETYPE));
                   
                   ServiceType serviceType = new ServiceType();
                   serviceType.setTypeName(type);
                   serviceType.setBaseRate(baseRate);
                   serviceType.setMinHr(minHr);
                   serviceType.setMinkm(minKM);
                   serviceType.setRateType(rateType);
                   
                   serviceTypeList.add(serviceType);

                   cursor.moveToNext();
               }
           }
           if (cursor != null) {
               cursor.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return serviceTypeList;
   }
   
   /**
    * Lists every service type with exactly the given rate type; the value is bound as a parameter,
    * so quotes inside it cannot change the SQL.
    */
   public ArrayList<ServiceType> getServiceTypeByRateType(String ratetype)
   {
	   ArrayList<ServiceType> serviceTypeList = new ArrayList<ServiceType>();
       Cursor cursor = null;
       try {
    	   
    	   String q = "SELECT * FROM "+SERVICE_TYPE_TABLE+" WHERE "+COL_SERVICE_RATETYPE+" = ?";
    	   Log.d("ua","getServiceTypeByRateType query "+q);
           cursor = db.rawQuery(q,new String[]{ratetype});
           Log.d("ua", "getServiceTypeByRateType cursor " + DatabaseUtils.dumpCursorToString(cursor));
           if (cursor != null && cursor.getCount()>0) {
               cursor.moveToFirst();

               while (!cursor.isAfterLast()) {
                   String type = cursor.getString(cursor.getColumnIndex(COL_SERVICE_NAME));
                   double baseRate = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_BASERATE));
                   double minHr = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_MINHR));
                   double minKM = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_MINKM));
                   String rateType = cursor.getString(cursor.getColumnIndex(COL_SERVICE_RATETYPE));
                   
                   ServiceType serviceType = new ServiceType();
                   serviceType.setTypeName(type);
                   serviceType.setBaseRate(baseRate);
                   serviceType.setMinHr(minHr);
                   serviceType.setMinkm(minKM);
                   serviceType.setRateType(rateType);
                   
                   serviceTypeList.add(serviceType);

                   cursor.moveToNext();
               }
           }
           if (cursor != null) {
               cursor.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return serviceTypeList;
   }
   
   /**
    * Never returns null: when no service has this name, or the query fails, the caller gets a
    * ServiceType with none of its setters called; with several matches only the first row is used.
    */
   public ServiceType getServiceType(String servicename)
   {
	   ServiceType serviceType = new ServiceType();
       Cursor cursor = null;
       try {
    	   
    	   String q = "SELECT * FROM "+SERVICE_TYPE_TABLE+" WHERE "+COL_SERVICE_NAME+" = ?";
    	   Log.d("ua","getServiceTypeByRateType query "+q);
           cursor = db.rawQuery(q,new String[]{servicename});
           if (cursor != null && cursor.getCount()>0) {
               cursor.moveToFirst();

               String type = cursor.getString(cursor.getColumnIndex(COL_SERVICE_NAME));
                   double baseRate = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_BASERATE));
                   double minHr = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_MINHR));
                   double minKM = cursor.getDouble(cursor.getColumnIndex(COL_SERVICE_MINKM));
                   String rateType = cursor.getString(cursor.getColumnIndex(COL_SERVICE_RATETYPE));
                   
                  
                   serviceType.setTypeName(type);
                   serviceType.setBaseRate(baseRate);
                   serviceType.setMinHr(minHr);
                   serviceType.setMinkm(minKM);
                   serviceType.setRateType(rateType);
               
           }
           if (cursor != null) {
               cursor.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return serviceType;
   }
   
   /**
    * Empties the service type table, typically before a fresh set is inserted; failures are only
    * logged.
    */
   public void deleteServiceType()
   {
   	try
   	{
   		 db.execSQL("delete from "+ SERVICE_TYPE_TABLE);
   		 Log.d("ua", "all service deleted ..");
   	}
   	catch (Exception e) {
   		Log.d("ua", "exception in deleting service "+e.getMessage());
		}
   }
   
   
   
   /**
    * Stores one tariff row from twenty arguments and returns its rowid, or -1 when any of the five
    * required text values is null or the insert throws; citycode is stored in a column declared
    * real.
    */
   public long insertTariff(String spName, String sType, String vhType, double driverAllowance,
		   double extraHrCost, double extraKmCost, double farePerKm, double farePerMin,
		   double stAmount, double stPercent, double totalAmount, String corporateName, 
		   long spId, long tariffID, int vhTypeId,double baseRate, String city, String citycode,double hourlyRate, int includedKm) {
       long id = -1;
       
      

       try {
           Log.d("ua","insertTariff name ="+spName+" ratetype  "+sType+" vhType "+vhType+" driverAllowance "+
                   driverAllowance+" extraHrCost "+extraHrCost+" farePerKm "+farePerKm+" stAmount "
                   +stAmount+" stPercent "+stPercent+" totalAmount "+totalAmount+"tarrifID "+tariffID);
           ContentValues initialValues = new ContentValues();
           initialValues.put(COL_TARIFF_SERVICE_PROVIDER, spName);
           initialValues.put(COL_TARIFF_SERVICE_TYPE, sType);
           initialValues.put(COL_TARIFF_VH_TYPE, vhType);
           initialValues.put(COL_TARIFF_VH_TYPE_ID, vhTypeId);
           initialValues.put(COL_TARIFF_DRIVER_ALLOWANCE, driverAllowance);
           initialValues.put(COL_TARIFF_EXTRA_HR_COST, extraHrCost);
           initialValues.put(COL_TARIFF_EXTRA_KM_COST, extraKmCost);
           initialValues.put(COL_TARIFF_FARE_PER_MIN, farePerMin);
           initialValues.put(COL_TARIFF_FARE_PER_KM, farePerKm);
           
           initialValues.put(COL_TARIFF_SERVICE_TAX_AMOUNT, stAmount);
           initialValues.put(COL_TARIFF_SERVICE_TAX_PERCENT, stPercent);
           initialValues.put(COL_TARIFF_TOTAL_AMOUNT, totalAmount);
           initialValues.put(COL_TARIFF_CORPORATE_NAME, corporateName);
           
           initialValues.put(COL_TARIFF_BASERATE, baseRate);
           initialValues.put(COL_SP_ID, spId);
           initialValues.put(COL_TARIFF_ID, tariffID);
           initialValues.put(COL_TARIFF_CITY, city);
           initialValues.put(COL_TARIFF_CITYCODE, citycode);
           
		 initialValues.put(COL_TARIFF_HOURLYRATE, hourlyRate);
		 initialValues.put(COL_TARIFF_INCLUDEDKM, includedKm);
           
        
           id = db.insert(TARIFF_TABLE, null, initialValues);
       } catch (Exception e) {
           e.printStackTrace();
           Log.d("ua"," insertTariff exception  "+e.getMessage())  ;
       }
       return id;
   }
   
   /**
    * Returns every tariff row as a Tariff object in the table's natural order; the provider id
    * column is not copied here, unlike in getNearByTariff.
    */
   public ArrayList<Tariff> getTariff()
   {
	   ArrayList<Tariff> tariffList = new ArrayList<Tariff>();
       Cursor cursor = null;
       try {
    	   
    	   String q = "SELECT * FROM "+TARIFF_TABLE;
           cursor = db.rawQuery(q,null);
           if (cursor != null && cursor.getCount()>0) 
           {
               cursor.moveToFirst();
               while (!cursor.isAfterLast()) {
            	   
            	   Tariff tarrif = new Tariff();
                   
                   String spName = cursor.getString(cursor.getColumnIndex(COL_TARIFF_SERVICE_PROVIDER));
                   String vltype= cursor.getString(cursor.getColumnIndex(COL_TARIFF_VH_TYPE));
                   String stype = cursor.getString(cursor.getColumnIndex(COL_TARIFF_SERVICE_TYPE));
                   String corporate = cursor.getString(cursor.getColumnIndex(COL_TARIFF_CORPORATE_NAME));
                   
                   String tariffCity= cursor.getString(cursor.getColumnIndex(COL_TARIFF_CITY));
                   String tariffCitycode = cursor.getString(cursor.getColumnIndex(COL_TARIFF_CITYCODE));
                   
                   double farePerKM = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_FARE_PER_KM));
                   double farePerMIN = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_FARE_PER_MIN));
                   double extraHR = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_EXTRA_HR_COST));
                   double extraKM = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_EXTRA_KM_COST));
                   double driverAllowance = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_DRIVER_ALLOWANCE));
                   double stAmount = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_SERVICE_TAX_AMOUNT));
                   double stPercent = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_SERVICE_TAX_PERCENT));
                   double totalAmount = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_TOTAL_AMOUNT));
                   double baseRate = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_BASERATE));
                   long tariffID = cursor.getLong(cursor.getColumnIndex(COL_TARIFF_ID));
                   long vhTypeId = cursor.getLong(cursor.getColumnIndex(COL_TARIFF_VH_TYPE_ID));
                   
                   double hourlyRate = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_HOURLYRATE));
                   int allowedKM = cursor.getInt(cursor.getColumnIndex(COL_TARIFF_INCLUDEDKM));

                   
                   tarrif.setSpName(spName);
                   tarrif.setVehicleType(vltype);
                   tarrif.setServiceType(stype);
                   tarrif.setTarrifCity(tariffCity);
                   tarrif.setTarrifCitycode(tariffCitycode);
                   tarrif.setNormalFarePerKm(farePerKM);
                   tarrif.setNormalFarePerMin(farePerMIN);
                   tarrif.setExtraHrCost(extraHR);
                   tarrif.setExtraKmCost(extraKM);
                   tarrif.setDriverAllowance(driverAllowance);
                   tarrif.setServiceTaxAmount(stAmount);
                   tarrif.setServiceTaxPercent(stPercent);
                   tarrif.setTotalAmount(totalAmount);
                   tarrif.setTariffId(tariffID);
                   tarrif.setCorporate(corporate);
                   tarrif.setVhtypeId(vhTypeId);
                   tarrif.setBaseRate(baseRate);
                   
                   tarrif.setHourlyRate(hourlyRate);
                   tarrif.setIncludedKm(allowedKM);
                   
                   tariffList.add(tarrif);
                   cursor.moveToNext();
               }
           }
           if (cursor != null) {
               cursor.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return tariffList;
   }
   
   /**
    * Finds tariffs for one vehicle type id, service type and city code that belong to any provider
    * id in spList's keys; only the keys are used, the names in the map are ignored.
    */
   public ArrayList<Tariff> getNearByTariff(int tripVhTypeId, String servicetype, HashMap<Long, String> spList,String tariffCityCODE)
   {
	   ArrayList<Tariff> tariffList = new ArrayList<Tariff>();
       Cursor cursor = null;
       
       // len drives both the separator logic below and the check that skips the query when spList
       // is empty.
       int len = spList.size();
       
       // sp list condition
       StringBuffer spListOR = new StringBuffer();
       int i = 0;
       for (long key : spList.keySet()) {
    	   // Each key becomes spid = '<key>'; the quoted number still matches the integer spid
    	   // column because SQLite converts the text operand to a number before comparing. Keys
    	   // {4, 9} give "spid = '4' OR spid = '9'".
    	   spListOR.append(UserDB.COL_SP_ID+" = '"+key+"'");
    	   
    	   // Appending " OR " only while i < len - 1 puts a separator between terms but not after
    	   // the last one.
    	   if(i<len -1)
    		   spListOR.append(" OR ");
    	   i++;
    	}
       
       
       
       // With no provider ids the clause would be "()", which is not valid SQL, so an empty map
       // returns an empty list without querying.
       if(len>0)
       {
    	   // The vehicle type id is an int placed straight into the text, while the service type
    	   // and city code are bound to the two ? placeholders in that order; the provider clause
    	   // is wrapped in parentheses so its ORs do not escape the surrounding ANDs.
    	   String q ="SELECT * FROM "+TARIFF_TABLE+" WHERE "+UserDB.COL_TARIFF_VH_TYPE_ID+"="+tripVhTypeId
        		   +" AND "+COL_TARIFF_SERVICE_TYPE+" = ?"
        		   +" AND "+"("+spListOR.toString()+")"
        		   +" AND "+COL_TARIFF_CITYCODE+" = ?";
           Log.d("ua", "getNearByTariff "+q);
           try {
        	  
               cursor = db.rawQuery(q,new String[]{servicetype, tariffCityCODE});
               if (cursor != null && cursor.getCount()>0) 
               {
            	   Log.d("ua", "unsent address " + DatabaseUtils.dumpCursorToString(cursor));
                   cursor.moveToFirst();
                   while (!cursor.isAfterLast())
                   {
                	   Tariff tarrif = new Tariff();
                       
                       String spName = cursor.getString(cursor.getColumnIndex(COL_TARIFF_SERVICE_PROVIDER));
                       String vltype= cursor.getString(cursor.getColumnIndex(COL_TARIFF_VH_TYPE));
                       String stype = cursor.getString(cursor.getColumnIndex(COL_TARIFF_SERVICE_TYPE));
                       String corporate = cursor.getString(cursor.getColumnIndex(COL_TARIFF_CORPORATE_NAME));
                       
                       String tariffCity= cursor.getString(cursor.getColumnIndex(COL_TARIFF_CITY));
                       String tariffCitycode = cursor.getString(cursor.getColumnIndex(COL_TARIFF_CITYCODE));
                       
                       double farePerKM = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_FARE_PER_KM));
                       double farePerMIN = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_FARE_PER_MIN));
                       double extraHR = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_EXTRA_HR_COST));
                       double extraKM = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_EXTRA_KM_COST));
                       double driverAllowance = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_DRIVER_ALLOWANCE));
                       double stAmount = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_SERVICE_TAX_AMOUNT));
                       double stPercent = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_SERVICE_TAX_PERCENT));
                       double totalAmount = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_TOTAL_AMOUNT));
                       double baseRate = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_BASERATE));
                       long spId =  cursor.getLong(cursor.getColumnIndex(COL_SP_ID));
                       long tariffID =  cursor.getLong(cursor.getColumnIndex(COL_TARIFF_ID));
                       long vhtypeId = cursor.getLong(cursor.getColumnIndex(COL_TARIFF_VH_TYPE_ID));
                       
                       double hourlyRate = cursor.getDouble(cursor.getColumnIndex(COL_TARIFF_HOURLYRATE));
                       int allowedKM = cursor.getInt(cursor.getColumnIndex(COL_TARIFF_INCLUDEDKM));

                       
                       tarrif.setSpName(spName);
                       tarrif.setVehicleType(vltype);
                       tarrif.setServiceType(stype);
                       tarrif.setTarrifCity(tariffCity);
                       tarrif.setTarrifCitycode(tariffCitycode);
                       tarrif.setNormalFarePerKm(farePerKM);
                       tarrif.setNormalFarePerMin(farePerMIN);
                       tarrif.setExtraHrCost(extraHR);
                       tarrif.setExtraKmCost(extraKM);
                       tarrif.setDriverAllowance(driverAllowance);
                       tarrif.setServiceTaxAmount(stAmount);
                       tarrif.setServiceTaxPercent(stPercent);
                       tarrif.setTotalAmount(totalAmount);
                       tarrif.setSpId(spId);
                       tarrif.setTariffId(tariffID);
                       tarrif.setCorporate(corporate);
                       tarrif.setVhtypeId(vhtypeId);
                       tarrif.setBaseRate(baseRate);
                       
                       tarrif.setHourlyRate(hourlyRate);
                       tarrif.setIncludedKm(allowedKM);
                       
                       tariffList.add(tarrif);
                       cursor.moveToNext();
                   }
               }
               if (cursor != null) {
                   cursor.close();
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       
       return tariffList;
   }
   
   /**
    * Empties the tariff table; failures are only logged.
    */
   public void deleteTariff()
   {
   	try
   	{
   		 db.execSQL("delete from "+ TARIFF_TABLE);
   		 Log.d("ua", "all tariff deleted ..");
   	}
   	catch (Exception e) {
   		Log.d("ua", "exception in deleting tariff "+e.getMessage());
		}
   }
   
   /**
    * Stores one vehicle type and returns its rowid, or -1 when type or models is null or the
    * insert throws.
    */
   public long insertVehicleType(String type, int capacity, int vhGroupId, int typeID, String models) {
       long id = -1;
       try {
           Log.d("ua", "insertVehicleType type "+type+" capacity "+capacity+" groupId "+vhGroupId+" vhtypeId "+ typeID);
           ContentValues initialValues = new ContentValues();
           initialValues.put(COL_VEHICLE_TYPE, type);
           initialValues.put(COL_VEHICLE_CAPACITY, capacity);
           initialValues.put(COL_VEHICLE_GROUP_ID, vhGroupId);
           initialValues.put(COL_VEHICLE_TYPE_ID, typeID);
           initialValues.put(COL_VEHICLE_MODELS, models);
           
           id = db.insert(VEHICLE_TYPE_TABLE, null, initialValues);
       } catch (Exception e) {
           e.printStackTrace();
           Log.d("ua"," insertVehicle exception  "+e.getMessage())  ;
       }
       return id;
   }
   
   /**
    * Groups rows by group id, so the list holds one VehicleType per group; the type name, models
    * and type id shown for a group come from one of that group's rows, with no ordering asked for.
    */
   public ArrayList<VehicleType> getVehicleType() {
       ArrayList<VehicleType> vhTypeList = new ArrayList<VehicleType>();
       Cursor cursor = null;
       try {
           cursor = db.query(true, VEHICLE_TYPE_TABLE, null, null, null, COL_VEHICLE_GROUP_ID, null, null, null);
           if (cursor != null && cursor.getCount()>0) {
               cursor.moveToFirst();

               while (!cursor.isAfterLast()) {
                   String type = cursor.getString(cursor.getColumnIndex(COL_VEHICLE_TYPE));
                   String models= cursor.getString(cursor.getColumnIndex(COL_VEHICLE_MODELS));
                   int capacity = cursor.getInt(cursor.getColumnIndex(COL_VEHICLE_CAPACITY));
                   int groupId = cursor.getInt(cursor.getColumnIndex(COL_VEHICLE_GROUP_ID));
                   int typeId = cursor.getInt(cursor.getColumnIndex(COL_VEHICLE_TYPE_ID));
                   
                   VehicleType vhType = new VehicleType();
                   vhType.setTypeName(type);
                   vhType.setCapacity(capacity);
                   vhType.setGroupId(groupId);
                   vhType.setTypeId(typeId);
                
                   vhTypeList.add(vhType);
                   
                   vhType.setModels(models);

                   cursor.moveToNext();
               }
           }
           if (cursor != null) {
               cursor.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return vhTypeList;
   }
   
   /**
    * Lists every vehicle type in the given group; the group id is not copied onto the returned
    * objects because the caller already knows it.
    */
   public ArrayList<VehicleType> getVehicleSubType(int vhgroupID) {
       ArrayList<VehicleType> vhTypeList = new ArrayList<VehicleType>();
       Cursor cursor = null;
       try {
    	   String q = "SELECT * FROM "+VEHICLE_TYPE_TABLE+" WHERE "+COL_VEHICLE_GROUP_ID+"="+vhgroupID;
           cursor = db.rawQuery(q, null);
           if (cursor != null && cursor.getCount()>0) {
               cursor.moveToFirst();

               while (!cursor.isAfterLast()) {
                   String type = cursor.getString(cursor.getColumnIndex(COL_VEHICLE_TYPE));
                   String models = cursor.getString(cursor.getColumnIndex(COL_VEHICLE_MODELS));
                   int capacity = cursor.getInt(cursor.getColumnIndex(COL_VEHICLE_CAPACITY));
                   int typeId = cursor.getInt(cursor.getColumnIndex(COL_VEHICLE_TYPE_ID));
                   
                   VehicleType vhType = new VehicleType();
                   vhType.setTypeName(type);
                   vhType.setCapacity(capacity);
                   vhType.setTypeId(typeId);
                   vhType.setModels(models);
                   vhTypeList.add(vhType);
                   

                   cursor.moveToNext();
               }
           }
           if (cursor != null) {
               cursor.close();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return vhTypeList;
   }
   
   /**
    * Empties the vehicle type table; failures are only logged.
    */
   public void deleteVehicleType()
   {
   	try
   	{
   		 db.execSQL("delete from "+ VEHICLE_TYPE_TABLE);
   		 Log.d("ua", "all vehicle deleted ..");
   	}
   	catch (Exception e) {
   		Log.d("ua", "exception in deleting vehicle "+e.getMessage());
		}
   }
   
   
    /**
     * Returns true when a row was added; insert gives -1 on failure and rowids start at 1, so id >
     * 0 separates success from failure.
     */
    public boolean insertAddress(String name, String add, float lat, float lng, int sent, long addressID) {
        long id = -1;
        try {
            Log.d("ua","insertAddress name = "+name+" address "+add+" lat "+lat+" lng "+lng);
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_ADDRESS_NAME, name);
            initialValues.put(COL_ADDRESS, add);
            initialValues.put(COL_ADDRESS_LAT, lat);
            initialValues.put(COL_ADDRESS_LNG, lng);
            initialValues.put(COL_ADDRESS_SENT, sent);
            initialValues.put(COL_ADDRESS_ID, addressID);
            
            id = db.insert(ADDRESS_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertAddress exception  "+e.getMessage())  ;
        }
        return id > 0;
    }
    
    /**
     * Counts addresses whose sent column is 0; an exception leaves the result true, since
     * isPresent starts as true.
     */
    public boolean isUnsentAdressPresent() 
    {
        boolean isPresent = true;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM "+ADDRESS_TABLE+" WHERE "+COL_ADDRESS_SENT+" = 0", null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            if (count > 0) 
            	isPresent = true;
            else
            	isPresent = false;
        } catch (Exception e) {
           Log.d("ua", "CNF DB isUnsentAdressPresent "+ e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isPresent;
    }
    
    /**
     * Unlike the other list readers, this one returns null, not an empty list, when no unsent
     * address exists or the query fails, so callers must check for null; each Address carries its
     * _id so updateUnsentAdress can later flag that row.
     */
    public ArrayList<Address> getUnsentAdress()
    {
    	ArrayList<Address> addList = null;
    	Cursor cursor = null;
        try {
            String q = "SELECT * FROM address "
    		+ "WHERE "+ COL_ADDRESS_SENT + " = 0";

            cursor = db.rawQuery(q, null);
            Log.d("ua", "unsent address " + DatabaseUtils.dumpCursorToString(cursor));
            
            if (cursor != null && cursor.getCount()>0) {
            	addList = new ArrayList<Address>();
            	
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                	String name = cursor.getString(cursor.getColumnIndex(COL_ADDRESS_NAME));
                	// The stored column is named favadress without a leading space, so it is
                	// looked up by this literal name.
                	String address = cursor.getString(cursor.getColumnIndex("favadress"));
                	float lng = cursor.getFloat(cursor.getColumnIndex(COL_ADDRESS_LNG));
                    float lat = cursor.getFloat(cursor.getColumnIndex(COL_ADDRESS_LAT));
                    int rowId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    long addID = cursor.getLong(cursor.getColumnIndex(COL_ADDRESS_ID));
                    
                    Address add = new Address();
                    add.setAddress(address);
                    add.setLat(lat);
                    add.setLng(lng);
                    add.setAddressName(name);
                    add.setRowId(rowId);
                    add.setAddressId(addID);
                    
                    addList.add(add);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.d("ua", "CNF DB isUnsentAdressPresent "+ e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    	
    	return addList;
    }
    
    /**
     * Sets the sent column of the row with this _id to AppConstants.ADDRESS_SENT; rows leave
     * getUnsentAdress only when that value is not 0. Errors are printed and otherwise ignored.
     */
    public void updateUnsentAdress(int rowId)
    {
    	try
    	{
    	ContentValues initialValues = new ContentValues();
        initialValues.put(COL_ADDRESS_SENT, AppConstants.ADDRESS_SENT);
        String where = KEY_ID + "=" + rowId;
        db.update(ADDRESS_TABLE, initialValues, where, null);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    /**
     * Overwrites coordinates, name and address text of one row by _id and sets its sent column to
     * AppConstants.ADDRESS_UNSENT in the same update; the row count returned by update is logged.
     */
    public void updateAdressCordinates(int rowId,float lat, float lng, String addName, String address)
    {
    	Log.d("ua", "updateAdressCordinates rowId "+rowId+" lat "+lat+" lng "+lng+" name "+addName+" address "+addName);
    	 try
     	{
     	ContentValues initialValues = new ContentValues();
         initialValues.put(COL_ADDRESS_SENT, AppConstants.ADDRESS_UNSENT);
         initialValues.put(COL_ADDRESS_LAT, lat);
         initialValues.put(COL_ADDRESS_LNG, lng);
         initialValues.put(COL_ADDRESS_NAME, addName);
         initialValues.put(COL_ADDRESS, address);
         String where = KEY_ID + "=" + rowId;
         int rowsUpdated = db.update(ADDRESS_TABLE, initialValues, where, null);
         Log.d("ua", "updateAdressCordinates rowId response DB "+rowsUpdated);
     	}
     	catch (Exception e) {
     		e.printStackTrace();
 		}
    	
    }
    
    /**
     * Returns every saved address, including rows without coordinates; an empty list means no rows
     * or an error.
     */
    public ArrayList<Address> getAllAddress() {
        ArrayList<Address> addressList = new ArrayList<Address>();
        Cursor cursor = null;
        try 
        {
            cursor = db.rawQuery("SELECT * FROM "+ADDRESS_TABLE,null);
            if (cursor != null && cursor.getCount()>0) 
            {
            	Log.d("ua", "address cursor "+ DatabaseUtils.dumpCursorToString(cursor));
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    String name = cursor.getString(cursor.getColumnIndex(COL_ADDRESS_NAME));
                    // Position 2 is the address text because ADDRESS_CREATE lists _id, addressname
                    // and then favadress.
                    String address= cursor.getString(2);
                    float lat = cursor.getFloat(cursor.getColumnIndex(COL_ADDRESS_LAT));
                    float lng = cursor.getFloat(cursor.getColumnIndex(COL_ADDRESS_LNG));
                    long addressId = cursor.getLong(cursor.getColumnIndex(COL_ADDRESS_ID));
                    int rowId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    
                    Address add = new Address();
                    add.setAddressName(name);
                    add.setAddress(address);
                    add.setLat(lat);
                    add.setLng(lng);
                    add.setAddressId(addressId);
                    add.setRowId(rowId);
                    
                    addressList.add(add);
                    
                    Log.d("ua", "address ..................."+add.toString());
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressList;
    }
    
    /**
     * Same as getAllAddress but drops rows whose latitude and longitude are both 0.0, and does not
     * copy the address id.
     */
    public ArrayList<Address> getAllValidAddress() {
        ArrayList<Address> addressList = new ArrayList<Address>();
        Cursor cursor = null;
        try 
        {
            cursor = db.rawQuery("SELECT * FROM "+ADDRESS_TABLE,null);
            if (cursor != null && cursor.getCount()>0) 
            {
            	Log.d("ua", "address cursor "+ DatabaseUtils.dumpCursorToString(cursor));
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    String name = cursor.getString(cursor.getColumnIndex(COL_ADDRESS_NAME));
                    String address= cursor.getString(2);
                    float lat = cursor.getFloat(cursor.getColumnIndex(COL_ADDRESS_LAT));
                    float lng = cursor.getFloat(cursor.getColumnIndex(COL_ADDRESS_LNG));
                    int rowId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    
                    // A row is kept when either coordinate is non-zero: lat 0.0 with lng 0.0 is
                    // skipped, while lat 0.0 with lng 77.5 is kept.
                    if(lat!= 0.0 ||lng != 0.0)
                    {
                        Address add = new Address();
                        add.setAddressName(name);
                        add.setAddress(address);
                        add.setLat(lat);
                        add.setLng(lng);
                        add.setRowId(rowId);
                        
                        addressList.add(add);
                        
                        Log.d("ua", "address ..................."+add.toString());
                    }
                  
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addressList;
    }
    
    /**
     * Empties the saved address table; failures are only logged.
     */
    public void deleteAddress()
    {
    	try
    	{
    		 db.execSQL("delete from "+ ADDRESS_TABLE);
    		 Log.d("ua", "all adress deleted ..");
    	}
    	catch (Exception e) {
    		Log.d("ua", "exception in deleting adress "+e.getMessage());
		}
    }
    
    /**
     * Stores one garage of a provider and returns its rowid, or -1 when a required text value is
     * null or the insert throws; prefered is stored as an integer flag that
     * getPreferdServiceProvider compares with 1.
     */
    public long insertServiceProvider(String spName, long spId, int prefered, long garageId, String garageName, double lat, double lng, String shortName, String garageCity, String garageCitycode) {
        long id = -1;
        try {
            Log.d("ua","insertServiceProvider name ="+spName+" spId  "+spId+" prefered "+prefered+" garageId "+garageId+" garageName "+garageName+" lat  lng "+lng);
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_SP_NAME, spName);
            initialValues.put(COL_SP_ID, spId);
            initialValues.put(COL_SP_PREFERRED, prefered);
            initialValues.put(COL_GARAGE_ID, garageId);
            initialValues.put(COL_GARAGE_NAME, garageName);
            initialValues.put(COL_GARAGE_LAT, lat);
            initialValues.put(COL_GARAGE_LNG, lng);
            initialValues.put(COL_GARAGE_CITY, garageCity);
            initialValues.put(COL_SP_SHORT_NAME, shortName);
            initialValues.put(COL_GARAGE_CITYCODE, garageCitycode);
            
            id = db.insert(SERVICE_PROVIDER_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertServiceProvider exception  "+e.getMessage())  ;
        }
        return id;
    }
    
   
    /**
     * Returns every provider-garage row as a ServiceProvider; an empty list means no rows or an
     * error.
     */
    public ArrayList<ServiceProvider> getAllServiceProvider()
    {
    	 ArrayList<ServiceProvider> garageList = new ArrayList<ServiceProvider>();
         Cursor cursor = null;
         try 
         {
             String cmd = "SELECT * FROM "+SERVICE_PROVIDER_TABLE;
             cursor = db.rawQuery(cmd,null);
             Log.d("ua", "sp all sp .....cursor " + cursor.getCount());
             if (cursor != null && cursor.getCount() > 0) 
             {
                 cursor.moveToFirst();

                 while (!cursor.isAfterLast()) 
                 {
                     long garageId = cursor.getLong(cursor.getColumnIndex(COL_GARAGE_ID));
                     long spId = cursor.getLong(cursor.getColumnIndex(COL_SP_ID));
                     String garageName = cursor.getString(cursor.getColumnIndex(COL_GARAGE_NAME));
                     String spname = cursor.getString(cursor.getColumnIndex(COL_SP_NAME));
                     double lat = cursor.getDouble(cursor.getColumnIndex(COL_GARAGE_LAT));
                     double lng = cursor.getDouble(cursor.getColumnIndex(COL_GARAGE_LNG));
                     String spShort = cursor.getString(cursor.getColumnIndex(COL_SP_SHORT_NAME));
                     String city = cursor.getString(cursor.getColumnIndex(COL_GARAGE_CITY));
                     String cityCode = cursor.getString(cursor.getColumnIndex(COL_GARAGE_CITYCODE));
                     
                     // Position 3 is the preferred flag, following the column order in
                     // SERVICE_PROVIDER_CREATE.
                     int pref = cursor.getInt(3);
                     
                     ServiceProvider sp = new ServiceProvider();
                     sp.setGarageId(garageId);
                     sp.setServiceProviderId(spId);
                     sp.setGarageName(garageName);
                     sp.setLatitude(lat);
                     sp.setLongitude(lng);
                     sp.setSpname(spname);
                     sp.setSpShortName(spShort);
                     sp.setCity(city);
                     sp.setCityCode(cityCode);
                     
                     // Any non-zero flag counts as preferred, so a stored 2 reads as true here
                     // even though getPreferdServiceProvider only selects rows equal to 1.
                     boolean prefferd = (pref == 0) ? false : true;
                             
                     sp.setPreferred(prefferd);
                     garageList.add(sp);
                     cursor.moveToNext();
                 }
                 
               
             }
             if (cursor != null)
                 cursor.close();
         } catch (Exception e)
         {
             e.printStackTrace();
         }
         return garageList;
    }
    
    /**
     * Maps provider id to name for rows whose flag equals 1; a provider with several garages
     * appears once, carrying the name from the last of its rows read. The map has the shape
     * getNearByTariff takes as its spList.
     */
    public HashMap<Long, String> getPreferdServiceProvider()
    {
    	HashMap<Long, String> prefSP = new HashMap<Long, String>();
        Cursor cursor = null;
        try 
        {
            String cmd = "SELECT * FROM "+SERVICE_PROVIDER_TABLE+" WHERE "+COL_SP_PREFERRED+" ="+1;
            cursor = db.rawQuery(cmd,null);
            if (cursor != null && cursor.getCount()>0) 
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) 
                {
                    long spId = cursor.getLong(cursor.getColumnIndex(COL_SP_ID));
                    String spname = cursor.getString(cursor.getColumnIndex(COL_SP_NAME));
                    prefSP.put(spId, spname);
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return prefSP;
    }
    
    /**
     * Returns the set of distinct provider names among preferred rows; the HashSet does not keep
     * any order.
     */
    public Set<String> getDistinctPreferdServiceProvider()
    {
    	Set<String> prefSP = new HashSet<String>();
        Cursor cursor = null;
        try 
        {
            String cmd = "SELECT DISTINCT "+
            COL_SP_NAME+ " FROM "+SERVICE_PROVIDER_TABLE+" WHERE "+COL_SP_PREFERRED+" ="+1;
            cursor = db.rawQuery(cmd,null);
            if (cursor != null && cursor.getCount()>0) 
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) 
                {
                    String spname = cursor.getString(cursor.getColumnIndex(COL_SP_NAME));
                    prefSP.add(spname);
                    
                    Log.d("ododonuserapp", "sp name "+spname);
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return prefSP;
    }
    
    /**
     * Empties the service provider table; failures are only logged.
     */
    public void deleteServiceProvider()
    {
    	try
    	{
    		 db.execSQL("delete from "+ SERVICE_PROVIDER_TABLE);
    		 Log.d("ua", "all ServiceProvider deleted ..");
    	}
    	catch (Exception e) {
    		Log.d("ua", "exception in deleting vehicle "+e.getMessage());
		}
    }
    
    /**
     * Stores one airport and returns its rowid, or -1 when the name or city is null or the insert
     * throws.
     */
    public long insertAirport(String airportname, String city, double lat, double lng) {
        long id = -1;
        try {
            Log.d("ua","insertAirport name ="+airportname+" city  "+city+" lat "+lat+" lng "+lng);
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_AIRPORT_NAME, airportname);
            initialValues.put(COL_EMPLOYEE_CITY, city);
            initialValues.put(COL_AIRPORT_LAT, lat);
            initialValues.put(COL_AIRPORT_LNG, lng);
            
            id = db.insert(AIRPORT_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertAirport exception  "+e.getMessage())  ;
        }
        return id;
    }
    
    
    /**
     * Returns an open cursor over all airports, or null if the query throws; the caller must close
     * it.
     */
    public Cursor getAirport() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + AIRPORT_TABLE, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    
    /**
     * Empties the airport table; failures are only logged.
     */
    public void deleteAirport()
    {
    	try
    	{
    		 db.execSQL("delete from "+ AIRPORT_TABLE);
    		 Log.d("ua", "all airport deleted ..");
    	}
    	catch (Exception e) {
    		Log.d("ua", "exception in deleting airport "+e.getMessage());
		}
    }

    
    

    
    /**
     * Stores one trip and returns its rowid, or -1 when vehicle is null or the insert throws; id
     * goes into COL_TRIP_ID, not into _id.
     */
    public long insertTrip(long id, String vehicle,int pickup, long estStartTime, String driverName, String driverMobile, String tripRoute) {
       long res = -1;
       try {
           Log.d("ua","insertTrip   id " +id+" vehicle "+vehicle+"driverName  "+driverName+" est start time "+estStartTime+"driverMobile "+ driverMobile);
           ContentValues initialValues = new ContentValues();
           initialValues.put(COL_TRIP_ID, id);
           initialValues.put(COL_TRIP_VEHICLE, vehicle);
           initialValues.put(COL_TRIP_PICKUP, pickup);
           
           initialValues.put(COL_TRIP_EST_START_TIME, estStartTime);
           initialValues.put(COL_TRIP_DRIVER_NAME, driverName);
           initialValues.put(COL_TRIP_DRIVER_MOBILE, driverMobile);
           initialValues.put(COL_TRIP_ROUTE, tripRoute);
           
           res = db.insert(TRIP_TABLE, null, initialValues);
       } catch (Exception e) {
           e.printStackTrace();
           Log.d("ua"," insertTrip exception  "+e.getMessage())  ;
       }
       return res;
    }
    
    /**
     * Deletes by trip number, not by _id, and returns true when at least one row went; with no try
     * block, database errors reach the caller.
     */
    public boolean deleteTrip(long tripId) {
       String where = COL_TRIP_ID + "=" + tripId;
       return db.delete(TRIP_TABLE, where, null) > 0;
    }
    
    /**
     * Returns an open cursor over all trips, latest estimated start time first, or null if the
     * query throws; the caller must close it.
     */
    public Cursor getAllTrips()
    {
       
    	Cursor cursor = null;
      try {
          cursor = db.rawQuery("SELECT * FROM " + TRIP_TABLE+" ORDER BY "+COL_TRIP_EST_START_TIME+" DESC", null);
          
      } catch (Exception e) {
          e.printStackTrace();
          Log.d("ua", e.getMessage());
      }
      return cursor;
    
    }
    
    /**
     * Counts rows in the temp table, not the trip table; an exception leaves the result true.
     */
    public boolean isEmpty() 
    {
        boolean isEmpty = true;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM "+TEMP_TABLE, null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            if (count > 0) 
            	isEmpty = false;
        } catch (Exception e) {
           Log.d("ua", "CNF DB isEmpty "+ e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isEmpty;
    }
    
    /**
     * True when the trip table has at least one row; an exception also leaves it true, because
     * isAvailable starts as true.
     */
    public boolean isTripAvailable() 
    {
        boolean isAvailable = true;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM "+TRIP_TABLE, null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            if (count > 0) 
            	isAvailable = true;
            else
            	isAvailable = false;
        } catch (Exception e) {
           Log.d("ua", "CNF DB isEmpty "+ e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isAvailable;
    }
    
    /**
     * Returns an open cursor over the temp table in insertion order (ascending _id), or null if
     * the query throws; the caller must close it.
     */
    public Cursor getAllEntries() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + TEMP_TABLE+" ORDER BY "+KEY_ID+" ASC", null);
        } catch (Exception e) {
            Log.d("ua", "CNF DB GetAllEntries "+ e.getMessage());
        }
        return cursor;
    }
    
    /**
     * Deletes every temp row with no condition and no try block, so errors reach the caller.
     */
    public void removeSentData() {
        db.execSQL("delete from " + TEMP_TABLE);
    }
    
    /**
     * Deletes one temp row by _id and returns true when a row was removed.
     */
    public boolean removeEntry(long rowIndex) {
       return db.delete(TEMP_TABLE, KEY_ID + "=" + rowIndex, null) > 0;
    }
    
  
    /**
     * Stores one temp entry and returns its rowid, or -1 when sos or action is null or the insert
     * throws.
     */
    public long insertTempData(long entry, long exit, String sos, String action) {
        long id = -1;
        try {
            Log.d("ua","insertTempData entry"+entry+" exit "+exit+" sos  "+sos+" action ");
            ContentValues initialValues = new ContentValues();
            initialValues.put(COL_TEMP_SOS, sos);
            initialValues.put(COL_TEMP_ACTION, action);
            initialValues.put(COL_TEMP_ENTRY, entry);
            initialValues.put(COL_TEMP_EXIT, exit);
            
            id = db.insert(TEMP_TABLE, null, initialValues);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ua"," insertTempData exception  "+e.getMessage()) ;
        }
        return id;
    }
    
    /**
     * True when the trip table has no rows; an exception also gives true, since isEmpty starts as
     * true.
     */
    public boolean isTripTableEmpty() 
    {
        boolean isEmpty = true;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT COUNT(*) FROM "+TRIP_TABLE, null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();
            if (count > 0) 
            	isEmpty = false;
        } catch (Exception e) {
           Log.d("ua", "isTripTableEmpty "+ e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isEmpty;
    }


    /**
     * Rebuilds every table on the open handle without touching the stored version, giving the same
     * result as onUpgrade; all data is lost, and any failing statement throws to the caller.
     */
    public void resetDabase() {
        db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TRIP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TEMP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SERVICE_TYPE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + VEHICLE_TYPE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + AIRPORT_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + SERVICE_PROVIDER_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ADDRESS_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + RATING_PENDING_TRIP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TARIFF_TABLE);
        
        db.execSQL(PROFILE_CREATE);
        db.execSQL(TRIP_CREATE);
        db.execSQL(TEMP_CREATE);
        db.execSQL(SERVICE_CREATE);
        db.execSQL(VEHICLE_CREATE);
        db.execSQL(TARIFF_CREATE);
        db.execSQL(AIRPORT_CREATE);
        db.execSQL(SERVICE_PROVIDER_CREATE);
        db.execSQL(ADDRESS_CREATE);
        db.execSQL(RATING_PENDING_CREATE);
        // 1000*1000 is 1,000,000 bytes, which SQLite rounds to a whole number of pages when it
        // sets the limit.
        db.setMaximumSize(1000*1000);
        
        
       

    }

}
