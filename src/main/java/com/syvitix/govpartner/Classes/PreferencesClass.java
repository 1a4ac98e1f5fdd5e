/*
 * Holds the app's shared string constants: a preferences name, a user-id key, server endpoint URLs
 * and a set of Timestamp key names. Every URL is built by concatenation when the class is
 * initialized, so each one is fixed from the SERVER_HOST value at that moment. The fields are
 * public, static and not final, so any code can reassign one, but reassigning SERVER_HOST or
 * SERVER_URL later does not rebuild the URLs derived from it.
 */
package com.syvitix.govpartner.Classes;

public class PreferencesClass {
    // Base of every server URL below; the system property govpartner.server points runs and tests at another server.
    public static String SERVER_HOST = System.getProperty("govpartner.server", "http://appserver.example");

    /**
     * Name strings rather than URLs; they take no part in building any address below.
     */
    public static String APP_PREFERENCES = "GPPreferences";

    public static String USER_ID = "UserID";
    /**
     * Base for the older API routes: the host plus "/gov-partner/api", so SERVER_URL_DISTRICTS
     * becomes the host followed by "/gov-partner/api/school/list-all".
     */
    public static String SERVER_URL = SERVER_HOST + "/gov-partner/api";
    public static String SERVER_URL_REGISTER = SERVER_HOST + "/gov-partner/2.0/api/user/v2.1/register";
    /**
     * Java runs static initializers in textual order, so every field built from SERVER_URL must
     * stay declared below it; a simple-name forward reference here would not compile.
     */
    public static String SERVER_URL_DISTRICTS = SERVER_URL
            + "/school/list-all";
    /**
     * Login and register bypass SERVER_URL and use the "2.0" route with a "v2.1" user segment, so
     * changing SERVER_URL does not move them.
     */
    public static String SERVER_URL_LOGIN = SERVER_HOST + "/gov-partner/2.0/api/user/v2.1/login";
    public static String SERVER_URL_GET_PASSWORD = SERVER_URL
            + "/user/forgot-password";
    /**
     * The post-data and background endpoints share the "sync/v2.4" route but end in different
     * final segments.
     */
    public static String SERVER_URL_POST_DATA = SERVER_HOST + "/gov-partner/2.0/api/sync/v2.4/user";
    /**
     * Uses the "2.0" route, unlike SERVER_URL_DISTRICTS, which also ends in "school/list-all" but
     * is built from SERVER_URL.
     */
    public static String SERVER_URL_SCHOOL_RESULTS = SERVER_HOST + "/gov-partner/2.0/api/school/list-all";
    public static String SERVER_URL_BACKGROUND = SERVER_HOST + "/gov-partner/2.0/api/sync/v2.4/background";

    public static String SERVER_URL_USER_INFO = SERVER_URL
            + "/user/info";
    public static String SERVER_URL_OWNERSHIP_CHECK = SERVER_URL
            + "/ownership/check";
    public static String SERVER_URL_OWNERSHIP_REQUEST = SERVER_URL
            + "/ownership/request";
    public static String SERVER_URL_OWNERSHIP_TRANSFER = SERVER_URL
            + "/ownership/transfer";
    public static String SERVER_URL_VISIT_RESULTS = SERVER_URL
            + "/report/visit/overall-parameters";
    public static String SERVER_URL_ASSESSMENT_RESULTS = SERVER_URL
            + "/report/test/overall";
    /**
     * The send-token and log-track paths end in ".php", while the other SERVER_URL-based paths
     * have no extension.
     */
    public static String SERVER_URL_SEND_TOKEN = SERVER_URL
            + "/update-fcm.php";
    public static String SERVER_URL_LOG_TRACK = SERVER_URL
            + "/issue/log-track.php";

    /**
     * Report endpoints sit under the "3.0" route through "index.php", split into Aggregate_V2 and
     * Testing_V2 groups, and are built from SERVER_HOST directly.
     */
    public static String SERVER_URL_AGGREGATE_REPORT = SERVER_HOST + "/gov-partner/3.0/index.php/Aggregate_V2/report";
    public static String SERVER_URL_AGGREGATE_VISIT_NO_REPORT = SERVER_HOST + "/gov-partner/3.0/index.php/Aggregate_V2/visitinfo";
    public static String SERVER_URL_FILTER_ITEM = SERVER_HOST + "/gov-partner/3.0/index.php/Aggregate_V2/report_depth";
    public static String SERVER_URL_FILTER_AVG_ATTENDANCE = SERVER_HOST + "/gov-partner/3.0/index.php/Aggregate_V2/report_avg_attend";
    public static String SERVER_URL_FILTER_COMPARISON = SERVER_HOST + "/gov-partner/3.0/index.php/Aggregate_V2/comparision";
    public static String SERVER_URL_ASSESSMENT_READING_REPORT = SERVER_HOST + "/gov-partner/3.0/index.php/Testing_V2/report";
    public static String SERVER_URL_ASSESSMENT_MATH_REPORT = SERVER_HOST + "/gov-partner/3.0/index.php/Testing_V2/reportm1";
    public static String SERVER_URL_ASSESSMENT_MATH_OPERATION_REPORT = SERVER_HOST + "/gov-partner/3.0/index.php/Testing_V2/reportm2";
    public static String SERVER_URL_ASSESSMENT_READING_URDU_REPORT = SERVER_HOST + "/gov-partner/3.0/index.php/Testing_V2/reporturdu";


    /**
     * Plain key names with no server part, one per data kind.
     */
    public static String TIMESTAMP_STATES = "TimestampStates";
    public static String TIMESTAMP_DISTRICTS = "TimestampDistricts";
    public static String TIMESTAMP_BLOCKS = "TimestampBlocks";
    public static String TIMESTAMP_CLUSTERS = "TimestampClusters";
    public static String TIMESTAMP_PERSONNEL_TYPES = "TimestampPersonnelTypes";
    public static String TIMESTAMP_SCHOOLS = "TimestampSchools";
    public static String TIMESTAMP_VISITS = "TimestampVisits";
    public static String TIMESTAMP_TESTS = "TimestampTests";
    public static String TIMESTAMP_BATCHES = "TimestampBatches";
    public static String TIMESTAMP_BATCH_VISITS = "TimestampBatchVisits";
    public static String TIMESTAMP_BATCH_ATTENDANCE = "TimestampBatchAttendance";
}
