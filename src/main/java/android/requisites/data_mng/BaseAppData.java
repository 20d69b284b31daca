/*
 * Static app-wide settings and helpers, with no instances. init sets up logging, screen data,
 * optional GPS and DataLoader, and stores the app id, storage path, fallback location and data
 * root, so it must run before the getters and path builders are used. The main database is set up
 * in two steps: prepareMainDataBase records name, path and storage area, then getMainDB_File and
 * initMainDataBase use those values. Other members build fixed banner and statistics URLs, keep a
 * key-value store and pick a location from GPS or the fallback.
 */
package android.requisites.data_mng;

import android.content.Context;
import android.location.Location;
import android.requisites.DataBaseHelper;
import android.requisites.DataLoader;
import android.requisites.GPS;
import android.requisites.Log;
import android.requisites.Util;

import java.io.File;
import java.util.HashMap;

public class BaseAppData {

    /**
     * Negative ids for item kinds that are not data records; BannerItem passes DATAMNG_BANNER_ID.
     */
    public static final int DATAMNG_BANNER_ID = -1;
    public static final int DATAMNG_IMAGE_ID = -2;
    public static final int DATAMNG_TEXT_ID = -3;
    public static final int DATAMNG_RAW_ID = -4;

    public static final String FILEPATH = "file:///";
    public static final String PATHASSET = FILEPATH + "android_asset/";
    public static final String DEFAULT_URL = "http://www.test.invalid/";

    /**
     * Null until init has run.
     */
    public static String getSdCardPath() { return PATHSDCARD; }

    private static boolean AppDebug = false;
    /**
     * Untyped store shared through static methods; a plain HashMap with no locking.
     */
    private static HashMap<String, Object> AppValues = new HashMap<String, Object>();
    private static double Loc_Latitude;
    private static double Loc_Longitude;
    private static int AppId;

    private static String PATHSDCARD;
    private static String AppDataBase;
    private static String AppDataBasePath;
    private static boolean AppDataBaseExternal;
    private static String AppDataPlaceRoot;

    private static DataBaseHelper MainDB = null;

    public static boolean isDebug() {
        return AppDebug;
    }

    public static void init(Context mainContext, boolean debug, boolean gpsServicesEnabled, int appId, double appLocLat, double appLocLng, String appDataPlaceRoot) {
        if (debug)
            Log.setDebug();

        Util.init_screen(mainContext);
        if (gpsServicesEnabled)
            GPS.enableUpdate(mainContext, debug);

        DataLoader.init(mainContext);
        DataLoader.setDebugInfo(debug);

        AppId = appId;
        AppDebug = debug;

        // Builds a file URL prefix for the external storage root that DataLoader returns, ending
        // in a separator.
        PATHSDCARD = FILEPATH + DataLoader.fileCreateExternal("", "", true, false) + File.separator;

        // Any negative coordinate falls back to the built-in default, so southern or western
        // locations cannot be set through init.
        if (appLocLat < 0) Loc_Latitude = 51.7667;
        else Loc_Latitude = appLocLat;

        if (appLocLng < 0) Loc_Longitude = 14.3333;
        else Loc_Longitude = appLocLng;

        AppDataPlaceRoot = appDataPlaceRoot;
    }

    public static double getAppLocLat() { return Loc_Latitude; }
    public static double getAppLocLng() { return Loc_Longitude; }

    /**
     * GPS is used only when it is preferred and available. Otherwise debug mode gets the stored
     * fallback and all other cases get null.
     */
    public static Location getAppLoc(boolean preferGPS) {
        if (preferGPS && GPS.locAvailable())
            return GPS.getLocation();
        else if (isDebug()) {
            Location aLoc = new Location("dummyprovider");
            aLoc.setLatitude(Loc_Latitude);
            aLoc.setLongitude(Loc_Longitude);
            return aLoc;
        }
        else
            return null;
    }

    public static String getAppLocStr(boolean preferGPS) {
        Location aLoc = getAppLoc(preferGPS);
        // Gives "lat,lng", e.g. "51.7667,14.3333" for the debug fallback, or null when no location
        // is available.
        return aLoc == null ? null : aLoc.getLatitude() + "," + aLoc.getLongitude();
    }

    /**
     * Values sent as the statistics media type. index is the ordinal plus one, so _News gives 4,
     * and reordering the constants changes every later index.
     */
    public enum MEDIA_TYPE {
        _Events,    // 1
        _Properties, // 2
        _Jobs,      // 3
        _News,      // 4
        _Lauter,    // 5
        _LB,        // 6
        _OPNV;      // 7

        public int index() {
            return this.ordinal() + 1;
        }
    }

    /**
     * Same numbering for the action type: _Call gives 3.
     */
    public enum ACTION_TYPE {
        _Site,      // 1
        _Form,      // 2
        _Call,      // 3
        _EMail,     // 4
        _WebSite;   // 5

        public int index() {
            return this.ordinal() + 1;
        }
    }

    public static final String BANNER_URL(int zoneId) {
        return "http://b2b.vendor.example/appbanner.php?zoneid=" + zoneId;
    }

    /**
     * The data root plus a fixed subdirectory with a trailing separator. Before init the root is
     * null and shows up as "null" in the path.
     */
    public static final String APP_DATA_PLACE_DATABASE() {
        return AppDataPlaceRoot + File.separator + "database" + File.separator;
    }

    public static final String APP_DATA_PLACE_CATEGORY() {
        return AppDataPlaceRoot + File.separator + "categories" + File.separator;
    }

    public static final String APP_DATA_PLACE_ITEM() {
        return AppDataPlaceRoot + File.separator + "items" + File.separator;
    }

    public static void addAppValue(String key, Object value) {
        AppValues.put(key, value);
    }

    public static Object  AppValue (String key) { return AppValues.get(key); }
    /**
     * Typed getters cast the stored object: a missing key gives null, and a value of another type
     * throws ClassCastException.
     */
    public static Integer AppValueI(String key) { return (Integer) AppValues.get(key); }
    public static Float   AppValueF(String key) { return (Float) AppValues.get(key); }
    public static Long    AppValueL(String key) { return (Long)  AppValues.get(key); }
    public static String  AppValueS(String key) { return (String) AppValues.get(key); }

    public static String DB_NAME() { return AppDataBase; }

    public static DataBaseHelper getMainDB() { return MainDB; }

    /**
     * Only records settings; nothing is opened until initMainDataBase.
     */
    public static void prepareMainDataBase(String dbName, String dbPath, boolean inExternalDir) {
        AppDataBase = dbName;
        AppDataBasePath = dbPath;
        AppDataBaseExternal = inExternalDir;
    }

    /**
     * With arguments, both path and name must be given, since a single argument throws
     * ArrayIndexOutOfBoundsException. The stored external flag picks the storage area even for
     * explicit arguments.
     */
    public static DataLoader.DataFile getMainDB_File(String ... dbData) {
        String dbPath;
        String dbName;
        if (dbData.length > 0) {
            dbPath = dbData[0];
            dbName = dbData[1];
        }
        else {
            dbPath = AppDataBasePath;
            dbName = AppDataBase;
        }

        DataLoader.DataFile sqliteFile;

        if (AppDataBaseExternal)
            sqliteFile = DataLoader.fileCreateExternal(dbPath, dbName, true, false);
        else
            sqliteFile = DataLoader.fileCreate(dbPath, dbName, false);

        return sqliteFile;
    }

    public static void initMainDataBase(Context context) throws Exception {
        DataLoader.DataFile sqliteFile = getMainDB_File();

        // Any earlier helper is closed before it is replaced, so repeated calls do not leave it
        // open.
        if (MainDB != null)
            MainDB.close();

        MainDB = new DataBaseHelper(context, sqliteFile);
        MainDB.createDataBase();
    }

    /**
     * Sends the media type, app id, message id and action index as the mt, m, c and a parameters;
     * e.g. MEDIA_TYPE._Jobs.index() gives mt=3.
     */
    public static void makeUrlRequest(int mediaType, int msgId, int actionTypeIndex) {
        DataLoader.sendGetUrlRequest(false, "http://statistik.vendor.example/capture.php"
                , "mt", Integer.toString(mediaType)
                , "m", Integer.toString(AppId)
                , "c", Integer.toString(msgId)
                , "a", Integer.toString(actionTypeIndex));
    }
}
