/*
 * Keeps a one-minute timer running while the service is started and, on each tick with an active
 * network, starts SyncService; it also holds a two-way sync round with a server. generateRequest
 * reads the user ID and per-table timestamps from shared preferences and the pending profile,
 * school, visit and test rows from DBHelper, and packs them into one JSON request.
 * SyncBackgroundData posts that request on a worker thread, then on the main thread writes the
 * server's reference lists, acknowledgements and changed records into the database. Only after
 * every record is applied does it store the new timestamps and delete rows flagged as removed, so
 * the next request starts from the last fully applied point.
 */
package com.syvitix.govpartner.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOProfile;
import com.syvitix.govpartner.Database.SOSchools;
import com.syvitix.govpartner.Database.SOTests;
import com.syvitix.govpartner.Database.SOVisits;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, non-bound service. The TIMESTAMP_ and USER_ID fields are filled and used inside
 * generateRequest, while sharedPreferences is reassigned both there and in the inner task's
 * onPostExecute. The outer dbHelper serves generateRequest; the inner task writes replies through
 * a separate DBHelper that it builds itself.
 */
public class BackgroundService extends Service {
    DBHelper dbHelper;
    /**
     * Hold the values generateRequest last read from preferences; a missing preference becomes an
     * empty string, and the fields keep those values between calls.
     */
    private String TIMESTAMP_STATES, TIMESTAMP_BLOCKS, TIMESTAMP_CLUSTERS, TIMESTAMP_DISTRICTS, TIMESTAMP_SCHOOLS, TIMESTAMP_VISITS, TIMESTAMP_BATCHES, TIMESTAMP_PERSONNEL_TYPES, TIMESTAMP_TESTS, USER_ID;
    /**
     * Reassigned right before each use in generateRequest and onPostExecute, so no earlier value
     * is relied upon.
     */
    SharedPreferences sharedPreferences;
    /**
     * Application context set in onCreate; the runnable in repeatTask uses it to build the
     * SyncService intent.
     */
    Context context;
    String TAG = "BackgroundService";
    /**
     * Holds the pending one-minute runnable; removing all of its callbacks and messages cancels
     * the whole chain.
     */
    private final Handler mHandler = new Handler();

    /**
     * Android instantiates services through a public no-argument constructor, so all setup happens
     * in onCreate instead.
     */
    public BackgroundService() {
    }

    /**
     * Returning null means clients can only start this service with startService, never bind to
     * it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        dbHelper = new DBHelper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Each start request restarts the single one-minute chain. Any exception while scheduling
            // is dropped, so the service still returns its sticky flag.
            repeatTask();
        } catch (Exception e) {
        }
        // START_STICKY asks the system to recreate the service after killing it. The restart calls
        // onStartCommand again, possibly with a null intent, which does no harm because the intent
        // is never read, and that call restarts the timer.
        return START_STICKY;
    }

    // Every minute, starts the sync service when a network is available
    public void repeatTask() {
        // The Handler is created with the service on the main thread, so the runnable runs on the
        // main thread.
        mHandler.removeCallbacksAndMessages(null);
        // Worked timing: a start at t=0 posts the first tick for t=60s, and each tick schedules
        // the next, so ticks fall a minute apart plus the tick's own run time. A second start at
        // t=30s cancels the t=60s tick, so the next one falls at t=90s.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(context, SyncService.class);
                    // Calling startService on a SyncService that is already running only hands it
                    // another start request; nothing here waits for or checks the result.
                    startService(intent);
                }

                // Rescheduling after the check keeps the chain going whether or not a network was
                // found. Here the queue holds no other tick, so the removal at the top of
                // repeatTask clears nothing.
                repeatTask();
            }
        }, 60000);
    }

    /**
     * A null active network, which is what the system reports when no default network exists,
     * counts as unavailable. So does a network that exists but is still connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    public void onDestroy() {
        // Without this removal the Handler would keep firing the runnable, and keep starting
        // SyncService, after this service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs one sync round. doInBackground builds and posts the request on a worker thread, and
     * onPostExecute applies the reply on the main thread. As an inner class it calls the outer
     * generateRequest, and so the outer dbHelper, from the worker thread. Its own dbHelper, built
     * from the given context, is the one that writes the reply.
     */
    public class SyncBackgroundData extends AsyncTask<String, String, String> {
        /**
         * Each task instance builds its own client, so every sync round uses a fresh OkHttpClient.
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        Context context;
        DBHelper dbHelper;

        /**
         * Every round posts to this single endpoint taken from PreferencesClass.
         */
        String SERVER = PreferencesClass.SERVER_URL_BACKGROUND;

        public SyncBackgroundData(Context context) {
            this.context = context;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            String strResponse = "";

            // Building the request here keeps its database and preference reads off the main
            // thread.
            String request = generateRequest();

            // The whole JSON document travels as one form field named request; FormBody encodes it
            // as application/x-www-form-urlencoded.
            FormBody formBody = new FormBody.Builder()
                    .add("request", request)
                    .build();
            Request btRequest = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                // execute() blocks this worker thread until a reply arrives or an IOException ends
                // the call.
                Response response = okHttpClient.newCall(btRequest).execute();
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it, so only the failure branch
                    // needs an explicit close.
                    strResponse = response.body().string();
                } else {
                    // A non-2xx reply leaves strResponse empty. onPostExecute then fails to parse
                    // it and logs a JSON error, and nothing is written.
                    response.close();
                }
            } catch (IOException e) {
                // A network failure also returns the empty string, with the same outcome as a
                // non-2xx reply.
                e.printStackTrace();
                GeneralClass.saveExceptions("BACKGROUND SERVICE RESPONSE : " + e.getMessage());
            }
            return strResponse;
        }

        /**
         * Runs on the main thread with whatever doInBackground returned, so every database write
         * below happens on the main thread. A JSONException at any point skips everything after
         * it: the finally block still closes the database, but the timestamps and the removal
         * cleanup are left untouched.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                JSONObject response = new JSONObject(s);
                GeneralClass.saveRequestResponse("BACKGROUND SERVICE RESPONSE : " + response.toString());

                // getString throws when status is missing, which takes the JSONException path
                // rather than the toast below.
                if (response.getString("status").equals("success")) {
                    dbHelper.open();
                    try {
                    // Marks the profile as synced as soon as a reply succeeds. generateRequest
                    // includes the profile only while getProfileSyncStatus() is 0, so from here on
                    // it stops sending it.
                    dbHelper.updateProfileSync(1, 1);

                    // Reference lists come first and in parent-first order: states, districts,
                    // blocks, clusters, then personnel types. Each entry's ID, name, parent ID and
                    // active flag go to the matching DBHelper update call.
                    JSONArray states = response.optJSONArray("states");
                    for (int i = 0; i < states.length(); i++) {
                        JSONObject state = states.getJSONObject(i);
                        String stateID = state.getString("state_id");
                        String code = state.getString("state_code");
                        String name = state.getString("name_of_state");
                        // getInt accepts a number or a numeric string; any other value throws and
                        // stops the rest of the reply from being applied.
                        int active = state.getInt("active");

                        dbHelper.updateState(stateID, code, name, active);
                    }

                    JSONArray districts = response.optJSONArray("districts");
                    for (int i = 0; i < districts.length(); i++) {
                        JSONObject district = districts.getJSONObject(i);
                        String districtID = district.getString("district_id");
                        String name = district.getString("district_name");
                        String stateID = district.getString("state_id");
                        int active = district.getInt("active");

                        dbHelper.updateDistrict(districtID, name, stateID, active);
                    }

                    JSONArray blocks = response.optJSONArray("blocks");
                    for (int i = 0; i < blocks.length(); i++) {
                        JSONObject block = blocks.getJSONObject(i);
                        String blockID = block.getString("block_id");
                        String name = block.getString("block_name");
                        String districtID = block.getString("district_id");
                        int active = block.getInt("active");

                        dbHelper.updateBlock(blockID, name, districtID, active);
                    }

                    JSONArray clusters = response.optJSONArray("clusters");
                    for (int i = 0; i < clusters.length(); i++) {
                        JSONObject cluster = clusters.getJSONObject(i);
                        String clusterID = cluster.getString("cluster_id");
                        String name = cluster.getString("cluster_name");
                        String blockID = cluster.getString("block_id");
                        int active = cluster.getInt("active");

                        dbHelper.updateCluster(clusterID, name, blockID, active);
                    }

                    JSONArray personnelTypes = response.optJSONArray("personnel_types");
                    dbHelper.open();
                    for (int i = 0; i < personnelTypes.length(); i++) {
                        JSONObject personnelType = personnelTypes.getJSONObject(i);
                        String ptId = personnelType.getString("pt_id");
                        String ptType = personnelType.getString("personnel_type");
                        int active = personnelType.getInt("active");

                        dbHelper.updatePersonnel(ptId, ptType, active);
                    }

                    // Acknowledgements for the schools this device sent. An i entry pairs the
                    // device's local_id with the server-assigned school_detail_id and owner_id,
                    // which fills the empty ID so the next request labels that row u. A u entry
                    // only marks the local row synced by local_id. Any other action value is
                    // skipped.
                    JSONArray schools = response.optJSONArray("schools");
                    for (int i = 0; i < schools.length(); i++) {
                        JSONObject school = schools.getJSONObject(i);
                        String action = school.getString("action");

                        if (action.equals("i")) {   //Insert
                            String localID = school.getString("local_id");
                            String schoolDetailsID = school.getString("school_detail_id");
                            String ownerID = school.getString("owner_id");

                            dbHelper.updateSchoolOwnerID(localID, ownerID, schoolDetailsID);
                        } else if (action.equals("u")) {  //Update
                            String localID = school.getString("local_id");
                            dbHelper.updateSchoolSyncStatusByLID(localID, 1);
                        }
                    }

                    // Server-side school changes. A school_program_id unknown on the device is
                    // inserted, even when active is 0. A known one with active 1 is updated, and a
                    // known one with active 0 goes to removeSchool.
                    JSONArray schoolsModified = response.optJSONArray("schools_modified");
                    for (int i = 0; i < schoolsModified.length(); i++) {
                        JSONObject modifiedSchool = schoolsModified.getJSONObject(i);
                        String schoolProgramID = modifiedSchool.getString("school_program_id");
                        String schoolID = modifiedSchool.getString("school_id");
                        String programID = modifiedSchool.getString("program_id");
                        String schoolName = modifiedSchool.getString("school_name");
                        String diseCode = modifiedSchool.getString("dise_code");
                        String schoolType = modifiedSchool.getString("school_type");
                        String stateID = modifiedSchool.getString("state_id");
                        String districtID = modifiedSchool.getString("district_id");
                        String blockID = modifiedSchool.getString("block_id");
                        String clusterID = modifiedSchool.getString("cluster_id");
                        String villageID = modifiedSchool.getString("village_id");
                        int favourite = modifiedSchool.getInt("favourite");

                        JSONObject details = modifiedSchool.optJSONObject("details");
                        String schoolDetailID = details.getString("school_detail_id");
                        String ownerID = details.getString("owner_id");
                        String hmName = details.getString("hm_name");
                        String hmContact = details.getString("hm_contact");
                        String crccName = details.getString("crcc_name");
                        String crccContact = details.getString("crcc_contact");
                        String trainedTeacher = details.getString("total_teachers_trained");
                        int verified = details.getInt("verified");
                        int active = details.getInt("active");

                        // Enrollment is optional. A missing class_enrollments object, or a missing
                        // class_3, class_4 or class_5 key inside it, gives an empty string instead
                        // of ending the reply. The required fields above, by contrast, throw when
                        // absent.
                        JSONObject classEnrollment = new JSONObject();
                        try {
                            classEnrollment = details.getJSONObject("class_enrollments");
                        } catch (Exception e) {
                            classEnrollment = new JSONObject();
                        }
                        String std3 = "";
                        try {
                            std3 = classEnrollment.getString("class_3");
                        } catch (Exception e) {
                            std3 = "";
                        }
                        String std4 = "";
                        try {
                            std4 = classEnrollment.getString("class_4");
                        } catch (Exception e) {
                            std4 = "";
                        }
                        String std5 = "";
                        try {
                            std5 = classEnrollment.getString("class_5");
                        } catch (Exception e) {
                            std5 = "";
                        }

                        if (!dbHelper.isSchoolAvailable(schoolProgramID)) {
                            // The empty string between std5 and favourite fills a column this
                            // reply does not supply.
                            dbHelper.insertSchool(schoolProgramID, schoolID, programID, ownerID, schoolDetailID, diseCode, schoolName, schoolType, stateID, districtID, blockID, clusterID, villageID, hmName, hmContact, crccName, crccContact, trainedTeacher, verified, std3, std4, std5, "", favourite, active, 1);
                        } else {
                            if (active == 1) {
                                dbHelper.updateSchool(schoolProgramID, schoolID, programID, ownerID, schoolDetailID, diseCode, schoolName, schoolType, stateID, districtID, blockID, clusterID, villageID, hmName, hmContact, crccName, crccContact, trainedTeacher, verified, std3, std4, std5, favourite, active, 1);
                            } else {
                                dbHelper.removeSchool(schoolProgramID, 1);
                            }
                        }
                    }

                    // Visit acknowledgements follow the school pattern. An i entry pairs local_id
                    // with the new visit_id, and a u entry is matched by visit_id rather than
                    // local_id.
                    JSONArray visits = response.optJSONArray("visits");
                    for (int i = 0; i < visits.length(); i++) {
                        JSONObject visit = visits.getJSONObject(i);
                        String action = visit.getString("action");

                        if (action.equals("i")) {
                            String localID = visit.getString("local_id");
                            String visitID = visit.getString("visit_id");

                            dbHelper.updateLocalVisitID(localID, visitID);
                        } else if (action.equals("u")) {
                            String visitID = visit.getString("visit_id");
                            dbHelper.updateVisitSyncStatusByVID(visitID, 1);
                        }
                    }

                    // Server-side visit changes use the same insert, update or remove choice as
                    // schools, keyed by visit_id. geo_location has to be an object, because
                    // getJSONObject throws otherwise.
                    JSONArray visitsModified = response.optJSONArray("visits_modified");
                    for (int i = 0; i < visitsModified.length(); i++) {
                        JSONObject visit = visitsModified.getJSONObject(i);

                        JSONObject geoLocation = visit.getJSONObject("geo_location");

                        String schoolProgramID = visit.getString("school_program_id");
                        String visitID = visit.getString("visit_id");
                        String schoolID = visit.getString("school_id");
                        String programID = visit.getString("program_id");
                        String visitDate = visit.getString("visit_date");
                        String latitude = geoLocation.getString("lat");
                        String longitude = geoLocation.getString("long");
                        String attendance = visit.getString("total_attendance");
                        String classUnderway = visit.getString("class_conducted");
                        String grouping = visit.getString("grouped_learning");
                        String activities = visit.getString("activities_learning");
                        String tlm = visit.getString("material_used");
                        String engagement = visit.getString("engagement");
                        int active = visit.getInt("active");

                        // Example: a reply carrying visit_id 12 with active 0 inserts the visit if
                        // 12 is not stored yet, and removes it if it is.
                        if (!dbHelper.isVisitAvailable(visitID)) {
                            dbHelper.insertVisit(visitID, schoolProgramID, schoolID, programID, visitDate, latitude, longitude, attendance, classUnderway, grouping, activities, tlm, engagement, active, 1);
                        } else {
                            if (active == 1) {
                                dbHelper.updateVisit(visitID, schoolProgramID, schoolID, programID, visitDate, latitude, longitude, attendance, classUnderway, grouping, activities, tlm, engagement, active, 1);
                            } else {
                                dbHelper.removeVisit(visitID, 1);
                            }
                        }
                    }


                    // Test acknowledgements mirror the visit ones, with test_id in place of
                    // visit_id for both the insert pairing and the u match.
                    JSONArray tests = response.optJSONArray("tests");
                    for (int i = 0; i < tests.length(); i++) {
                        JSONObject test = tests.getJSONObject(i);
                        String action = test.getString("action");

                        if (action.equals("i")) {
                            String localID = test.getString("local_id");
                            String testID = test.getString("test_id");

                            dbHelper.updateLocalTestID(localID, testID);
                        } else if (action.equals("u")) {
                            String testID = test.getString("test_id");
                            dbHelper.updateTestSyncStatusByTID(testID, 1);
                        }
                    }

                    // The reply nests levels under language_learning_levels and
                    // math_learning_levels, while generateRequest sends language_levels,
                    // number_recognition, numerical_operations or math_levels. Both nested objects
                    // must be present, but each level inside them falls back to an empty string.
                    JSONArray testsModified = response.optJSONArray("tests_modified");
                    for (int i = 0; i < testsModified.length(); i++) {
                        JSONObject testm = testsModified.getJSONObject(i);

                        JSONObject geoLocation = testm.getJSONObject("geo_location");

                        String schoolProgramID = testm.getString("school_program_id");
                        String testID = testm.getString("test_id");
                        String schoolID = testm.getString("school_id");
                        String programID = testm.getString("program_id");
                        String ownerID = testm.getString("owner_id");
                        // The reply's test_date is held in a variable named visitDate and passed
                        // in the date position of insertTest and updateTest.
                        String visitDate = testm.getString("test_date");
                        String latitude = geoLocation.getString("lat");
                        String longitude = geoLocation.getString("long");
                        String testType = testm.getString("test_type");
                        String totalAttendance = testm.getString("total_students");
                        String classUnderway = testm.getString("applicable_class");
                        String grouping = testm.getString("present_during_test");
                        String testVerified = testm.getString("testing_verified");
                        String localCreatedAt = testm.getString("local_created_at");
                        String localModifiedAt = testm.getString("local_modified_at");
                        int active = testm.getInt("active");

                        JSONObject lang_levels = testm.getJSONObject("language_learning_levels");
                        String langBeginner = "";
                        try {
                            langBeginner = lang_levels.getString("beginner");
                        } catch (Exception e) {
                            langBeginner = "";
                        }
                        String langLetter = "";
                        try {
                            langLetter = lang_levels.getString("letter");
                        } catch (Exception e) {
                            langLetter = "";
                        }
                        String langWord = "";
                        try {
                            langWord = lang_levels.getString("word");
                        } catch (Exception e) {
                            langWord = "";
                        }
                        String langPara = "";
                        try {
                            langPara = lang_levels.getString("para");
                        } catch (Exception e) {
                            langPara = "";
                        }
                        String langStory = "";
                        try {
                            langStory = lang_levels.getString("story");
                        } catch (Exception e) {
                            langStory = "";
                        }
                        String langPenPaper = "";
                        try {
                            // language_pen_paper, word_problem and math_pen_paper are read only
                            // when present. has() gives the same empty-string result as the
                            // try/catch used for the other levels.
                            if (lang_levels.has("language_pen_paper"))
                                langPenPaper = lang_levels.getString("language_pen_paper");
                        } catch (Exception e) {
                            langPenPaper = "";
                        }

                        JSONObject math_levels = testm.getJSONObject("math_learning_levels");
                        String mathBeginner = "";
                        try {
                            mathBeginner = math_levels.getString("beginner");
                        } catch (Exception e) {
                            mathBeginner = "";
                        }
                        String math1to9 = "";
                        try {
                            math1to9 = math_levels.getString("1-9");
                        } catch (Exception e) {
                            math1to9 = "";
                        }
                        String math10to99 = "";
                        try {
                            math10to99 = math_levels.getString("10-99");
                        } catch (Exception e) {
                            math10to99 = "";
                        }
                        String math100to999 = "";
                        try {
                            math100to999 = math_levels.getString("100-999");
                        } catch (Exception e) {
                            math100to999 = "";
                        }
                        String mathAddition = "";
                        try {
                            mathAddition = math_levels.getString("addition");
                        } catch (Exception e) {
                            mathAddition = "";
                        }
                        String mathSubtraction = "";
                        try {
                            mathSubtraction = math_levels.getString("subtraction");
                        } catch (Exception e) {
                            mathSubtraction = "";
                        }
                        String mathMultiplication = "";
                        try {
                            mathMultiplication = math_levels.getString("multiplication");
                        } catch (Exception e) {
                            mathMultiplication = "";
                        }
                        String mathDivision = "";
                        try {
                            mathDivision = math_levels.getString("division");
                        } catch (Exception e) {
                            mathDivision = "";
                        }
                        String mathFraction = "";
                        try {
                            mathFraction = math_levels.getString("fraction");
                        } catch (Exception e) {
                            mathFraction = "";
                        }
                        String wordProblem = "";
                        try {
                            if (math_levels.has("word_problem"))
                                wordProblem = math_levels.getString("word_problem");
                        } catch (Exception e) {
                            wordProblem = "";
                        }
                        String mathPenPaper = "";
                        try {
                            if (math_levels.has("math_pen_paper"))
                                mathPenPaper = math_levels.getString("math_pen_paper");
                        } catch (Exception e) {
                            mathPenPaper = "";
                        }

                        // Columns the reply does not carry are passed as empty strings. The
                        // insert, update or remove choice matches the one used for schools and
                        // visits.
                        if (!dbHelper.isTestAvailable(testID)) {
                            dbHelper.insertTest(testID, schoolProgramID, schoolID, programID, ownerID, visitDate, latitude, longitude, "", totalAttendance, classUnderway, testType, grouping, "", "", testVerified, "", langBeginner, langLetter, langWord, langPara, langStory, mathBeginner, math1to9, math10to99, math100to999, "", mathAddition, mathSubtraction, mathMultiplication, mathDivision, wordProblem, mathFraction, "", "", "", "", "", langPenPaper, mathPenPaper, localCreatedAt, localModifiedAt, active, 1);
                        } else {
                            if (active == 1) {
                                dbHelper.updateTest(testID, schoolProgramID, schoolID, programID, ownerID, visitDate, latitude, longitude, "", totalAttendance, classUnderway, testType, grouping, "", "", testVerified, "", langBeginner, langLetter, langWord, langPara, langStory, mathBeginner, math1to9, math10to99, math100to999, "", mathAddition, mathSubtraction, mathMultiplication, mathDivision, wordProblem, mathFraction, "", "", "", "", "", langPenPaper, mathPenPaper, localCreatedAt, localModifiedAt, active, 1);
                            } else {
                                dbHelper.removeTest(testID, 1);
                            }
                        }
                    }

                    // Transfer flags are rebuilt from scratch each round: all are cleared, then
                    // each non-empty ID in pending_transfers is set to 1. Example: if the last
                    // reply listed 7 and 9 and this one lists only 9, only 9 stays flagged.
                    dbHelper.resetSchoolOwnerTransferStatus();
                    JSONArray pendingTransfers = response.optJSONArray("pending_transfers");
                    for (int i = 0; i < pendingTransfers.length(); i++) {
                        String transferID = pendingTransfers.getString(i);
                        if (!transferID.equals(""))
                            dbHelper.updateSchoolOwnerTransferStatus(transferID, 1);
                    }

                    } finally {
                        // Closes the database whether all records were applied or a JSONException
                        // escaped partway through.
                        dbHelper.close();
                    }

                    // Timestamps are stored only after every record above was written. If parsing
                    // failed earlier, the old timestamps stay, and the next request asks again
                    // from the same point. The batches timestamp is stored here too.
                    JSONObject timestamps = response.optJSONObject("timestamps");
                    String STATES_TIMESTAMP = timestamps.getString("states");
                    String DISTRICTS_TIMESTAMP = timestamps.getString("districts");
                    String BLOCKS_TIMESTAMP = timestamps.getString("blocks");
                    String CLUSTERS_TIMESTAMP = timestamps.getString("clusters");
                    String PERSONNEL_TYPES_TIMESTAMP = timestamps.getString("personnel_types");
                    String SCHOOLS_TIMESTAMP = timestamps.getString("schools");
                    String VISITS_TIMESTAMP = timestamps.getString("visits");
                    String TESTS_TIMESTAMP = timestamps.getString("tests");
                    String BATCHES_TIMESTAMP = timestamps.getString("batches");

                    // The task's own context opens the preference file, and the result goes into
                    // the outer sharedPreferences field.
                    sharedPreferences = context.getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(PreferencesClass.TIMESTAMP_STATES, STATES_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, DISTRICTS_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, BLOCKS_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, CLUSTERS_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, PERSONNEL_TYPES_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, SCHOOLS_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_VISITS, VISITS_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_TESTS, TESTS_TIMESTAMP);
                    editor.putString(PreferencesClass.TIMESTAMP_BATCHES, BATCHES_TIMESTAMP);
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the next generateRequest already sees the new values.
                    editor.apply();

                    dbHelper.open();
                    // Runs in its own open and close pair, and only after a successful reply has
                    // parsed completely and its timestamps are stored.
                    dbHelper.deleteRemovedRecords();
                    dbHelper.close();
                } else {
                    // A Toast can be shown here because onPostExecute runs on the main thread. A
                    // non-success status writes nothing to the database or preferences.
                    Toast.makeText(context, "Something went wrong with Background Service. Please contact App Developer.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                GeneralClass.saveExceptions("BACKGROUND SERVICE RESPONSE JSON : " + e.getMessage());
            }
        }
    }

    /**
     * Builds the request in this order: user, timestamps, profile, then the schools, visits and
     * tests pending sync. It opens the outer dbHelper once and closes it after the tests array. If
     * an exception occurs, it is logged and the method still returns whatever was added before it,
     * for example user and timestamps but no schools.
     */
    public String generateRequest() {
        JSONObject request = new JSONObject();

        JSONObject profileJsonObject = new JSONObject();
        JSONObject timestampsJsonObject = new JSONObject();

        JSONArray schoolsJsonArray = new JSONArray();
        JSONArray visitsJsonArray = new JSONArray();
        JSONArray testsJsonArray = new JSONArray();

        // Every read defaults to an empty string, so on a first run with nothing stored, each
        // timestamp key is sent as an empty string.
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");
        Log.e(TAG, "USER_ID : " + USER_ID);

        TIMESTAMP_STATES = sharedPreferences.getString(PreferencesClass.TIMESTAMP_STATES, "");
        Log.e(TAG, "TIMESTAMP_STATES : " + TIMESTAMP_STATES);

        TIMESTAMP_DISTRICTS = sharedPreferences.getString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
        Log.e(TAG, "TIMESTAMP_DISTRICTS : " + TIMESTAMP_DISTRICTS);

        TIMESTAMP_BLOCKS = sharedPreferences.getString(PreferencesClass.TIMESTAMP_BLOCKS, "");
        Log.e(TAG, "TIMESTAMP_BLOCKS : " + TIMESTAMP_BLOCKS);

        TIMESTAMP_CLUSTERS = sharedPreferences.getString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
        Log.e(TAG, "TIMESTAMP_CLUSTERS : " + TIMESTAMP_CLUSTERS);

        TIMESTAMP_PERSONNEL_TYPES = sharedPreferences.getString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
        Log.e(TAG, "TIMESTAMP_PERSONNEL_TYPES : " + TIMESTAMP_PERSONNEL_TYPES);

        TIMESTAMP_SCHOOLS = sharedPreferences.getString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
        Log.e(TAG, "TIMESTAMP_SCHOOLS : " + TIMESTAMP_SCHOOLS);

        TIMESTAMP_VISITS = sharedPreferences.getString(PreferencesClass.TIMESTAMP_VISITS, "");
        Log.e(TAG, "TIMESTAMP_VISITS : " + TIMESTAMP_VISITS);

        TIMESTAMP_TESTS = sharedPreferences.getString(PreferencesClass.TIMESTAMP_TESTS, "");
        Log.e(TAG, "TIMESTAMP_TESTS : " + TIMESTAMP_TESTS);

        try {
            // The timestamps sent here are the ones saved by the last fully applied reply.
            request.put("user", USER_ID);

            timestampsJsonObject.put("states", TIMESTAMP_STATES);
            timestampsJsonObject.put("districts", TIMESTAMP_DISTRICTS);
            timestampsJsonObject.put("blocks", TIMESTAMP_BLOCKS);
            timestampsJsonObject.put("clusters", TIMESTAMP_CLUSTERS);
            timestampsJsonObject.put("personnel_types", TIMESTAMP_PERSONNEL_TYPES);
            timestampsJsonObject.put("schools", TIMESTAMP_SCHOOLS);
            timestampsJsonObject.put("visits", TIMESTAMP_VISITS);
            timestampsJsonObject.put("tests", TIMESTAMP_TESTS);
            request.put("timestamps", timestampsJsonObject);

            dbHelper.open();

            // All profile rows write into one object, so with more than one row the last row's
            // values win. With no rows, or once the profile is synced, profile is sent as an empty
            // object.
            if (dbHelper.getProfileSyncStatus() == 0) {
                List<DOProfile> profiles = dbHelper.getProfile();
                for (DOProfile profile : profiles) {
                    String firstName = profile.FirstName;
                    String lastName = profile.LastName;
                    String birthDate = profile.BirthDate;
                    String gender = profile.Gender;
                    String personnelType = profile.PersonnelType;
                    String mobileNumber = profile.PhoneNumber;
                    String password = profile.Password;
                    String lastLogin = profile.LastLogin;

                    profileJsonObject.put("first_name", firstName);
                    profileJsonObject.put("last_name", lastName);
                    profileJsonObject.put("dob", birthDate);
                    profileJsonObject.put("gender", gender);
                    profileJsonObject.put("personnel_type", personnelType);
                    profileJsonObject.put("mobile", mobileNumber);
                    profileJsonObject.put("password", password);
                    profileJsonObject.put("last_login", lastLogin);
                }
            }
            request.put("profile", profileJsonObject);

            // Each school row carries local_id so that onPostExecute can match the server's
            // acknowledgement back to it.
            List<SOSchools> schools = dbHelper.getSchoolsForSync();
            for (SOSchools school : schools) {
                JSONObject schoolJsonObject = new JSONObject();
                String LocalID = school.LocalID;
                String SchoolProgramID = school.SchoolProgramID;
                String SchoolDetailsID = school.SchoolDetailsID;
                String HMName = school.HMName;
                String HMContact = school.HMContact;
                String CRCName = school.CRCName;
                String CRCContact = school.CRCContact;
                String TotalTrained = school.TotalTrained;
                String std3 = school.STD3;
                String std4 = school.STD4;
                String std5 = school.STD5;
                int favourite = school.Fav;
                int active = school.Active;

                // Records without a server ID yet are sent as inserts
                if (SchoolDetailsID.equals("")) {
                    schoolJsonObject.put("action", "i");
                } else {
                    schoolJsonObject.put("action", "u");
                }

                schoolJsonObject.put("local_id", LocalID);
                schoolJsonObject.put("school_program_id", SchoolProgramID);
                schoolJsonObject.put("school_detail_id", SchoolDetailsID);
                schoolJsonObject.put("hm_name", HMName);
                schoolJsonObject.put("hm_contact", HMContact);
                schoolJsonObject.put("crcc_name", CRCName);
                schoolJsonObject.put("crcc_contact", CRCContact);
                schoolJsonObject.put("total_teachers_trained", TotalTrained);

                // Enrollment is nested under class_enrollments, the same shape onPostExecute reads
                // from school details.
                JSONObject classEnrollmentJsonObject = new JSONObject();
                classEnrollmentJsonObject.put("class_3", std3);
                classEnrollmentJsonObject.put("class_4", std4);
                classEnrollmentJsonObject.put("class_5", std5);
                schoolJsonObject.put("class_enrollments", classEnrollmentJsonObject);

                schoolJsonObject.put("favourite", favourite);
                schoolJsonObject.put("active", active);

                schoolsJsonArray.put(schoolJsonObject);
            }
            request.put("schools", schoolsJsonArray);

            // For visits, visit_id is the insert or update marker: an empty one means the server
            // has not assigned an ID yet.
            List<SOVisits> visits = dbHelper.getVisitsForSync();
            for (SOVisits visit : visits) {
                JSONObject visitJsonObject = new JSONObject();

                String LocalID = visit.LocalID;
                String VisitID = visit.VisitID;
                String SchoolProgramID = visit.SchoolProgramID;
                String SchoolID = visit.SchoolID;
                String ProgramID = visit.ProgramID;
                String VisitDate = visit.VisitDate;
                String Latitude = visit.Latitude;
                String Longitude = visit.Longitude;
                String NumberOfAttendance = visit.Attendance;
                String ClassUnderway = visit.ClassUnderway;
                String Grouping = visit.Grouping;
                String Activities = visit.Activities;
                String TLM = visit.TLM;
                String Engagement = visit.Engagement;
                int Active = visit.Active;

                // geo_location uses the same lat and long object that the reply's visits carry.
                JSONObject geoLocationJsonObject = new JSONObject();
                geoLocationJsonObject.put("lat", Latitude);
                geoLocationJsonObject.put("long", Longitude);

                if (VisitID.equals("")) {
                    visitJsonObject.put("action", "i");
                } else {
                    visitJsonObject.put("action", "u");
                }

                visitJsonObject.put("local_id", LocalID);
                visitJsonObject.put("visit_id", VisitID);
                visitJsonObject.put("school_program_id", SchoolProgramID);
                visitJsonObject.put("school_id", SchoolID);
                visitJsonObject.put("program_id", ProgramID);
                visitJsonObject.put("visit_date", VisitDate);
                visitJsonObject.put("geo_location", geoLocationJsonObject);
                visitJsonObject.put("total_attendance", NumberOfAttendance);
                visitJsonObject.put("class_conducted", ClassUnderway);
                visitJsonObject.put("grouped_learning", Grouping);
                visitJsonObject.put("activities_learning", Activities);
                visitJsonObject.put("material_used", TLM);
                visitJsonObject.put("engagement", Engagement);
                visitJsonObject.put("active", Active);

                visitsJsonArray.put(visitJsonObject);
            }
            request.put("visits", visitsJsonArray);

            // For tests, an empty TestID is the marker that sends a row as an insert.
            List<SOTests> tests = dbHelper.getTestsForSync();
            for (SOTests test : tests) {
                JSONObject testJsonObject = new JSONObject();

                String LocalID = test.LocalID;
                String TestID = test.TestID;
                String SchoolProgramID = test.SchoolProgramID;
                String SchoolID = test.SchoolID;
                String ProgramID = test.ProgramID;
                String OwnerID = test.OwnerID;
                String TestDate = test.TestDate;
                String Latitude = test.Latitude;
                String Longitude = test.Longitude;
                String TotalStudents = test.TotalStudents;
                String TestType = test.TestType;
                String Present = test.Present;
                String LangBeginner = test.LangBeginner;
                String LangLetter = test.LangLetter;
                String LangWord = test.LangWord;
                String LangPara = test.LangPara;
                String LangStory = test.LangStory;
                String MathBeginner = test.MathBeginner;
                String MathOne = test.MathOne;
                String MathTen = test.MathTen;
                String MathHundred = test.MathHundred;
                String OperateBeginner = test.OperateBeginner;
                String MathAddition = test.MathAddition;
                String MathSubtraction = test.MathSubtraction;
                String MathMultiplication = test.MathMultiplication;
                String MathDivision = test.MathDivision;
                String WordProblem = test.WordProblem;
                int Active = test.Active;

                JSONObject geoLocationJsonObject = new JSONObject();
                geoLocationJsonObject.put("lat", Latitude);
                geoLocationJsonObject.put("long", Longitude);

                if (TestID.equals("")) {
                    testJsonObject.put("action", "i");
                } else {
                    testJsonObject.put("action", "u");
                }

                // prog is a string that DBHelper returns for the test's program; the substrings it
                // contains decide which level blocks are attached below.
                String prog = dbHelper.getTestParameter(ProgramID);

                testJsonObject.put("local_id", LocalID);
                testJsonObject.put("test_id", TestID);
                testJsonObject.put("school_program_id", SchoolProgramID);
                testJsonObject.put("school_id", SchoolID);
                testJsonObject.put("program_id", ProgramID);
                testJsonObject.put("owner_id", OwnerID);
                testJsonObject.put("test_date", TestDate);
                testJsonObject.put("geo_location", geoLocationJsonObject);
                testJsonObject.put("total_students", TotalStudents);
                testJsonObject.put("test_type", TestType);
                testJsonObject.put("present", Present);

                // Example: a prog containing language_learning and number_recognition yields
                // language_levels and number_recognition. One containing only language_learning
                // yields language_levels plus the combined math_levels, because neither split math
                // key is present.
                if (prog.contains("language_learning")) {
                    JSONObject languageJsonObject = new JSONObject();
                    languageJsonObject.put("beginner", LangBeginner);
                    languageJsonObject.put("letter", LangLetter);
                    languageJsonObject.put("word", LangWord);
                    languageJsonObject.put("para", LangPara);
                    languageJsonObject.put("story", LangStory);

                    testJsonObject.put("language_levels", languageJsonObject);
                }

                if (prog.contains("number_recognition")) {
                    JSONObject numberRecog = new JSONObject();
                    numberRecog.put("beginner", MathBeginner);
                    numberRecog.put("1-9", MathOne);
                    numberRecog.put("10-99", MathTen);
                    numberRecog.put("100-999", MathHundred);

                    testJsonObject.put("number_recognition", numberRecog);
                }

                // OperateBeginner is sent only in this block; the combined math_levels block below
                // uses MathBeginner instead.
                if (prog.contains("numerical_operations")) {
                    JSONObject numberOper = new JSONObject();
                    numberOper.put("beginner", OperateBeginner);
                    numberOper.put("addition", MathAddition);
                    numberOper.put("subtraction", MathSubtraction);
                    numberOper.put("multiplication", MathMultiplication);
                    numberOper.put("division", MathDivision);

                    testJsonObject.put("numerical_operations", numberOper);
                }

                // The combined block is the fallback when prog names neither split math block, so
                // a test carries split math blocks or this one, never both.
                if (!(prog.contains("number_recognition") || prog.contains("numerical_operations"))) {
                    JSONObject mathJsonObject = new JSONObject();
                    mathJsonObject.put("beginner", MathBeginner);
                    mathJsonObject.put("1-9", MathOne);
                    mathJsonObject.put("10-99", MathTen);
                    mathJsonObject.put("100-999", MathHundred);
                    mathJsonObject.put("addition", MathAddition);
                    mathJsonObject.put("subtraction", MathSubtraction);
                    mathJsonObject.put("multiplication", MathMultiplication);
                    mathJsonObject.put("division", MathDivision);

                    testJsonObject.put("math_levels", mathJsonObject);
                }

                testJsonObject.put("active", Active);
                testsJsonArray.put(testJsonObject);
            }
            request.put("tests", testsJsonArray);
            // Reached only when every part above was built without an exception.
            dbHelper.close();
        } catch (Exception e) {
            GeneralClass.saveExceptions("BACKGROUND SERVICE REQUEST JSON : " + e.getMessage());
        }

        // The stored copy of the request hides the profile password
        String loggedRequest = request.toString();
        try {
            // Masking works on a reparsed copy, so the returned request still holds the real
            // password. When the profile block is empty, there is no password key and the copy is
            // logged unchanged.
            JSONObject loggedCopy = new JSONObject(loggedRequest);
            JSONObject loggedProfile = loggedCopy.optJSONObject("profile");
            if (loggedProfile != null && loggedProfile.has("password")) {
                loggedProfile.put("password", "***");
            }
            loggedRequest = loggedCopy.toString();
        } catch (JSONException e) {
        }
        GeneralClass.saveRequestResponse("BACKGROUND SERVICE REQUEST : " + loggedRequest);
        // The caller receives the unmasked request built above, not the logged copy.
        return request.toString();
    }
}
