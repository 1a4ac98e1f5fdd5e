/*
 * Runs the post-login sync screen. It starts a progress view, asks for location and storage
 * permissions, and launches a background task. That task posts the stored user id to the server,
 * inflates the compressed JSON reply, and copies schools, visit and test tools, past visits, tests
 * and training batches into the local database through DBHelper. On success, the server's
 * per-table timestamps are saved to shared preferences and HomePage opens; on failure, backToLogin
 * blanks the user id and timestamps, resets the database and returns to Login. A second task posts
 * a register action and loads states, districts, blocks, clusters and personnel types from an
 * uncompressed reply. Both tasks read the activity's USER_ID and preferences, so onCreate loads
 * them first.
 */
package com.syvitix.govpartner.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Classes.SlidingPuzzleView;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.InflaterInputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state both background tasks reach through the outer instance: USER_ID is read inside
 * doInBackground on a worker thread, and sharedPreferences is reassigned by backToLogin and by
 * each task just before it writes timestamps.
 */
public class Loading extends AppCompatActivity {
    Context context;
    /**
     * Activity-level helper, used here only by backToLogin; each task builds and uses its own
     * DBHelper, which shadows this field inside the task.
     */
    DBHelper dbHelper;
    SharedPreferences sharedPreferences;
    /**
     * Holds an empty string when no user id is stored; it is sent unchanged as the user form
     * field, so an empty id still produces a request.
     */
    private String USER_ID;
    private String perClassData, supportingClasses, test_parameters;
    /**
     * Tag for the error-level log lines that echo each timestamp received in PostLogin.
     */
    static String TAG="GovPartnerLoading";


    /**
     * Order matters here: USER_ID is loaded from preferences before PostLogin is executed, because
     * doInBackground reads that field from the worker thread. The permission request starts after
     * the task, so the sync and the permission dialogs run side by side, and navigation depends
     * only on the task's result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        context=this;
        // This instance is the one backToLogin later opens to reset the database.
        dbHelper = new DBHelper(context);

        // The view comes from activity_loading and is started before the sync task is launched.
        SlidingPuzzleView progress = (SlidingPuzzleView) findViewById(R.id.gov_progress);
        progress.start();

        // Private preferences under APP_PREFERENCES; the same file holds the timestamps that both
        // tasks write and that backToLogin blanks.
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        getIntent().getStringExtra("FROM");

        // AsyncTask.execute runs doInBackground off the main thread and onPostExecute back on the
        // main thread, where the screen change happens.
        new PostLogin(context).execute();

        // Requests fine and coarse location plus external storage read and write in one batch.
        // onPermissionsChecked does nothing with the report, so a denial neither stops the sync
        // nor blocks the move to HomePage.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Lets the system permission dialog proceed without showing any custom
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * Reached from PostLogin's onPostExecute when the result is not SUCCESS. Blanking USER_ID and
     * all nine timestamps means the next sync after a fresh login starts with empty stamps, and
     * resetDatabase is called so the local store is reset together with them.
     */
    private void backToLogin() {
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PreferencesClass.USER_ID, "");
        editor.putString(PreferencesClass.TIMESTAMP_STATES, "");
        editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
        editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
        editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
        editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
        editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
        editor.putString(PreferencesClass.TIMESTAMP_VISITS, "");
        editor.putString(PreferencesClass.TIMESTAMP_TESTS, "");
        editor.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
        // commit writes synchronously, so the blanked values are stored before Login is started
        // below.
        editor.commit();

        // open and close bracket the reset, the same pattern every DBHelper call in this activity
        // follows.
        dbHelper.open();
        dbHelper.resetDatabase();
        dbHelper.close();

        Intent backToLogin = new Intent(context, Login.class);
        // CLEAR_TOP brings an existing Login instance forward and drops activities above it;
        // finish then removes this screen as well.
        backToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backToLogin);
        finish();

    }

    /**
     * Registration-time sync that posts action post-register with USER_ID and loads reference
     * tables. Unlike PostLogin, its reply is read as plain text, it stores only five timestamps,
     * and on failure it shows a toast and stays on this screen instead of calling backToLogin.
     */
    private class PostRegister extends AsyncTask<String, String, String>{
        OkHttpClient okHttpClient = new OkHttpClient();
        /**
         * Same endpoint as PostLogin; only the action form field differs between the two requests.
         */
        String SERVER = PreferencesClass.SERVER_URL_POST_DATA;

        Context context;
        /**
         * Shadows the activity's dbHelper, so this task opens and closes its own helper built from
         * the passed context.
         */
        DBHelper dbHelper;

        public PostRegister(Context context){
            this.context = context;
            dbHelper = new DBHelper(context);
        }


        @Override
        protected String doInBackground(String... strings) {
            // Stays FAILURE unless the reply's status is exactly success and every table below
            // parses.
            String status = "FAILURE";

            // Form-encoded body with two fields; an empty USER_ID is still sent, as an empty
            // value.
            RequestBody formBody = new FormBody.Builder()
                    .add("action", "post-register")
                    .add("user", USER_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                // execute blocks until the reply arrives, which is allowed because doInBackground
                // runs off the main thread; an IOException here goes to the outer catch.
                Response response = okHttpClient.newCall(request).execute();

                // Non-2xx codes close the response without reading the body and end the task with
                // FAILURE.
                if (!response.isSuccessful()) {
                    response.close();
                    return "FAILURE";
                }

                // string reads the whole body as text and closes it; no inflating is done here,
                // unlike PostLogin.
                String resFromServer = response.body().string();

                try {
                    JSONObject JOResponse = new JSONObject(resFromServer);
                    // The raw reply is saved before its status is checked, so replies with a
                    // non-success status are recorded too.
                    GeneralClass.saveRequestResponse("POST-REGISTER RESPONSE : "+resFromServer);
                    // A missing status key throws JSONException and returns FAILURE; any value
                    // other than success leaves status at FAILURE without touching the database.
                    if(JOResponse.getString("status").equals("success")){
                        // Rows are inserted in the order states, districts, blocks, clusters,
                        // personnel types; each child row carries its parent's id string from the
                        // same reply, for example a district row stores the state_id it was sent
                        // with.
                        JSONArray JAStates = JOResponse.optJSONArray("states");
                        for (int i = 0; i<JAStates.length(); i++){
                            JSONObject JOState = JAStates.getJSONObject(i);

                            String stateId = JOState.getString("state_id");
                            String stateCode = JOState.getString("state_code");
                            String stateName = JOState.getString("name_of_state");
                            int active = JOState.getInt("active");

                            // The helper is opened and closed around each single insert, so no
                            // connection stays open between rows.
                            dbHelper.open();
                            dbHelper.insertState(stateId, stateCode, stateName, active);
                            dbHelper.close();

                        }

                        JSONArray JADistricts = JOResponse.optJSONArray("districts");
                        for (int i = 0; i<JADistricts.length(); i++){
                            JSONObject JODistrict = JADistricts.getJSONObject(i);

                            String districtId = JODistrict.getString("district_id");
                            String districtName = JODistrict.getString("district_name");
                            String stateId = JODistrict.getString("state_id");
                            int active = JODistrict.getInt("active");

                            dbHelper.open();
                            dbHelper.insertDistrict(districtId, districtName, stateId, active);
                            dbHelper.close();

                        }

                        JSONArray JABlocks = JOResponse.optJSONArray("blocks");
                        for (int i = 0; i<JABlocks.length(); i++){
                            JSONObject JOBlock = JABlocks.getJSONObject(i);

                            String blockId = JOBlock.getString("block_id");
                            String blockName = JOBlock.getString("block_name");
                            String districtId = JOBlock.getString("district_id");
                            int active = JOBlock.getInt("active");

                            dbHelper.open();
                            dbHelper.insertBlock(blockId, blockName, districtId, active);
                            dbHelper.close();

                        }

                        JSONArray JAClusters = JOResponse.optJSONArray("clusters");
                        for (int i = 0; i<JAClusters.length(); i++){
                            JSONObject JOCluster = JAClusters.getJSONObject(i);

                            String clusterId = JOCluster.getString("cluster_id");
                            String clusterName = JOCluster.getString("cluster_name");
                            String blockId = JOCluster.getString("block_id");
                            int active = JOCluster.getInt("active");

                            dbHelper.open();
                            dbHelper.insertCluster(clusterId, clusterName, blockId, active);
                            dbHelper.close();

                        }

                        JSONArray JAPersonnelTypes = JOResponse.optJSONArray("personnel_types");
                        for (int i = 0; i<JAPersonnelTypes.length(); i++){
                            JSONObject JOPersonnelType = JAPersonnelTypes.getJSONObject(i);

                            String ptId = JOPersonnelType.getString("pt_id");
                            String personnelType = JOPersonnelType.getString("personnel_type");

                            dbHelper.open();
                            // Where the other tables pass each row's active value, personnel types
                            // pass the literal 1 for every row.
                            dbHelper.insertPersonnel(ptId, personnelType, 1);
                            dbHelper.close();

                        }

                        // Only five stamps are saved here; the schools, visits, tests and batches
                        // stamps keep whatever values they had.
                        JSONObject JOTimestamps = JOResponse.optJSONObject("timestamps");

                        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString(PreferencesClass.TIMESTAMP_STATES, JOTimestamps.getString("states"));
                        editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, JOTimestamps.getString("districts"));
                        editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, JOTimestamps.getString("blocks"));
                        editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, JOTimestamps.getString("clusters"));
                        editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, JOTimestamps.getString("personnel_types"));
                        // Stamps are committed, and the last login updated, only after every table
                        // has parsed; an earlier JSON error skips both.
                        editor.commit();

                        dbHelper.open();
                        dbHelper.updateLastLogin(1);
                        dbHelper.close();

                        status = "SUCCESS";

                    }

                }catch (JSONException je){
                    // Rows inserted before the error remain in the database; the task only reports
                    // FAILURE.
                    je.printStackTrace();
                    // The saved message is the exception text prefixed with POST-REGISTER, so
                    // entries from the two tasks can be told apart.
                    GeneralClass.saveExceptions("POST-REGISTER : "+je.getMessage());
                    return "FAILURE";

                }

            }catch (IOException e){
                e.printStackTrace();
                GeneralClass.saveExceptions("POST-REGISTER : "+e.getMessage());
                return "FAILURE";
            }


            return status;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // On failure the user stays on this screen with a toast; on success HomePage opens and
            // this activity finishes, so Back does not return here.
            if(!s.equals("SUCCESS")){
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_LONG).show();

            }else {
                Intent backToHome = new Intent(context, HomePage.class);
                startActivity(backToHome);
                finish();

            }

        }

    }

    /**
     * Main sync, run from onCreate. doInBackground downloads and inflates one JSON reply and walks
     * it in a fixed order: schools, visit tool, test tool, visits, tests and batches, then
     * timestamps and last login. Visits and tests are each parsed inside their own try, so one bad
     * record is skipped; a JSONException elsewhere ends the task with FAILURE, which onPostExecute
     * turns into backToLogin.
     */
    private class PostLogin extends AsyncTask<String, String, String>{

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_POST_DATA;

        Context context;
        DBHelper dbHelper;

        public PostLogin(Context context){
            this.context = context;
            dbHelper = new DBHelper(context);
        }


        @Override
        protected String doInBackground(String... strings) {
            String status = "FAILURE";

            // The form carries action post-login and the stored user id.
            RequestBody formBody = new FormBody.Builder()
                    .add("action", "post-login")
                    .add("user", USER_ID)
                    .build();

            Request request = new Request.Builder()
                    .removeHeader("Content-Encoding")
                    .url(SERVER)
                    .post(formBody)
                    .build();

            try {
                // Blocking call on the worker thread; an IOException from it reaches the outer
                // catch and returns FAILURE.
                Response response = okHttpClient.newCall(request).execute();

                if (!response.isSuccessful()) {
                    // A non-2xx response is closed unread and fails, which in onPostExecute sends
                    // the user back to Login.
                    response.close();
                    return "FAILURE";
                }

                // The response body is deflate-compressed
                String decryptedData="";
                // The body stream is wrapped before reading, and the default Inflater expects
                // zlib-wrapped deflate data; a plain JSON body would fail its header check here
                // and end up as an empty string.
                InflaterInputStream iis = new InflaterInputStream(response.body().byteStream());

                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int i;
                    // read returns one inflated byte at a time as 0 to 255, and -1 at the end of
                    // the stream, so the loop collects the whole reply in memory before parsing.
                    while ((i = iis.read()) != -1) {
                        baos.write(i);
                    }
                    baos.close();
                    // toString decodes the collected bytes with the platform default charset.
                    decryptedData = baos.toString();
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    try {
                        iis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // An empty string here makes the JSONObject constructor throw JSONException, which
                // sends the task down the failure path.
                String resFromServer = decryptedData;

                try {
                    JSONObject JOResponse = new JSONObject(resFromServer);
                    // Unlike PostRegister, the reply is saved without a prefix.
                    GeneralClass.saveRequestResponse(resFromServer);
                    // Only an exact success status runs the import; any other value leaves status
                    // at FAILURE, and the user is sent back to Login.
                    if(JOResponse.getString("status").equals("success")){
                        String schoolId = "";
                        String programId = "";
                        String favourite = "";
                        String schoolProgramId = "";
                        // Each school becomes one insertSchool row keyed by school_program_id,
                        // followed by updates for the detail fields that insertSchool is not
                        // given. Schools are not wrapped in a per-item try, so a missing required
                        // key aborts the whole sync.
                        JSONArray JASchools = JOResponse.optJSONArray("schools");
                        for (int i = 0; i<JASchools.length(); i++){
                            JSONObject JOSchool = JASchools.getJSONObject(i);

                            schoolProgramId = JOSchool.getString("school_program_id");

                            schoolId = JOSchool.getString("school_id");
                            programId = JOSchool.getString("program_id");
                            String ownerId;
                            String schoolDetailId;
                            String dise = JOSchool.getString("dise_code");
                            String schoolName = JOSchool.getString("school_name");
                            String schoolType = JOSchool.getString("school_type");
                            // state_id and village_id are stored in the variables named stateName
                            // and villageName; the values are the id strings as received.
                            String stateName = JOSchool.getString("state_id");
                            String districtName = JOSchool.getString("district_name");
                            String blockName = JOSchool.getString("block_name");
                            String clusterName = JOSchool.getString("cluster_name");
                            String villageName = JOSchool.getString("village_id");
                            // favourite is read as an int, turned into text and parsed back into
                            // an int for insertSchool; for example 1 becomes "1" and then 1 again.
                            favourite = JOSchool.getInt("favourite")+"";

                            // Every field of details below is read with getString or getInt, so a
                            // details object that lacks any of them throws JSONException and ends
                            // the sync with FAILURE.
                            JSONObject JODetails = JOSchool.optJSONObject("details");
                            schoolDetailId = JODetails.getString("school_detail_id");
                            ownerId = JODetails.getString("owner_id");
                            String hmName = JODetails.getString("hm_name");
                            String hmNumber = JODetails.getString("hm_contact");
                            String crcName = JODetails.getString("crcc_name");
                            String crcNumber = JODetails.getString("crcc_contact");
                            String totalTeachers = JODetails.getString("total_teachers_trained");
                            String panchayatWard = JODetails.getString("panchayat_ward");
                            String sevikaInfo = JODetails.getString("sevika_info");
                            String trainedSevikaSahaika = JODetails.getString("trained_sevika_sahaika");
                            String trainedKishori = JODetails.getString("trained_kishori");
                            String kishorisUsingTab = JODetails.getString("kishoris_using_tab");
                            String ageGroupsUsingTab = JODetails.getString("age_groups_using_tab");
                            String permanentTeachers = "";
                            String guestTeachers = "";

                            // getJSONObject throws when paid_teachers is absent, aborting the
                            // sync. An empty object, or one without a permanent or guest key,
                            // leaves that count as an empty string.
                            if(JODetails.getJSONObject("paid_teachers").length()>0){
                                JSONObject JOTeachers = JODetails.getJSONObject("paid_teachers");

                                if(JOTeachers.has("permanent")){
                                    permanentTeachers = JOTeachers.getString("permanent");
                                }

                                if(JOTeachers.has("guest")){
                                    guestTeachers = JOTeachers.getString("guest");
                                }

                            }else {
                                permanentTeachers = "";
                                guestTeachers = "";
                            }

                            // Defaults to an empty object, so a missing geo_location is stored as
                            // {} through toString.
                            JSONObject geoLocation = new JSONObject();
                            try {
                                if(JODetails.optJSONObject("geo_location") != null){

                                    geoLocation = JODetails.optJSONObject("geo_location");

                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            int schoolVerified = JODetails.getInt("verified");
                            int schoolActive = JODetails.getInt("active");

                            JSONObject enrollmentObject = new JSONObject();
                            String enrollments = "";
                            // class_enrollments is optional: a missing key is swallowed, and an
                            // empty string is stored for the enrollments.
                            try {
                                enrollments = JODetails.getString("class_enrollments");
                                        }catch (Exception e) {

                            }


                            // One open covers the insert and the eight updates for this school,
                            // and the helper is closed before the next school is read.
                            dbHelper.open();
                            dbHelper.insertSchool(schoolProgramId, schoolId, programId, ownerId, schoolDetailId, dise, schoolName,
                                    schoolType, stateName, districtName, blockName, clusterName, villageName, hmName,
                                    hmNumber, crcName, crcNumber, totalTeachers, schoolVerified, enrollments, "", "", geoLocation.toString(),
                                    Integer.parseInt(favourite), schoolActive, 1);

                            // Each update passes the same schoolProgramId that keyed the insert,
                            // so these calls come after insertSchool for the row just added.
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "panchayatWard", panchayatWard);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "sevika_info", sevikaInfo);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "trained_sevika_sahaika", trainedSevikaSahaika);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "trained_kishori", trainedKishori);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "kishoris_using_tab", kishorisUsingTab);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "age_groups_using_tab", ageGroupsUsingTab);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "permanent_teachers", permanentTeachers);
                            dbHelper.updateSchoolWithSyncOne(schoolProgramId, "guest_teachers", guestTeachers);

                            dbHelper.close();

                        }

                        // For visit tool parameters, the server's parameter_id is stored on the
                        // row, but the value and mapping rows are linked to the number
                        // insertVisitParameter returns, converted to text.
                        JSONArray JAVisitTool = JOResponse.optJSONArray("visit_tool");
                        for (int i = 0; i<JAVisitTool.length(); i++){
                            JSONObject JOVisitTool = JAVisitTool.getJSONObject(i);

                            String parameterId = JOVisitTool.getString("parameter_id");
                            String taggedStateIds = JOVisitTool.getString("tagged_state_ids");
                            String taggedProgramIds = JOVisitTool.getString("tagged_program_ids");
                            String parameterName = JOVisitTool.getString("parameter_name");
                            // Optional keys fall back to an empty string, while required keys read
                            // with getString throw and abort the sync.
                            String parameterDescription = "";
                            if(JOVisitTool.has("parameter_description")){
                                parameterDescription = JOVisitTool.getString("parameter_description");
                            }
                            String valueType = JOVisitTool.getString("value_type");
                            String isCategory = JOVisitTool.getString("is_category");
                            String parentId = JOVisitTool.getString("parent_id");
                            String allowMultiple = JOVisitTool.getString("allow_multiple");

                            dbHelper.open();
                            // parameter_id, the returned value as text, is the key the two child
                            // loops below pass; parameterId, the server id, is passed only to this
                            // insert.
                            String parameter_id = String.valueOf(dbHelper.insertVisitParameter(parameterId, taggedStateIds, taggedProgramIds,
                                    parameterName, parameterDescription, valueType, isCategory, parentId, allowMultiple, 1, 0));
                            dbHelper.close();

                            // The values and mappings arrays are walked once per parameter, with
                            // the helper opened and closed around each row.
                            JSONArray JAValues = JOVisitTool.optJSONArray("values");
                            for (int j = 0; j<JAValues.length(); j++){
                                JSONObject JOValues = JAValues.getJSONObject(j);

                                String valueId = JOValues.getString("id");
                                String value = JOValues.getString("value");
                                String valueDescription = "";
                                if(JOValues.has("description")){
                                    valueDescription = JOValues.getString("description");
                                }
                                String dependentParameterId = "";
                                if(JOValues.has("dependent_parameter_id")){
                                    dependentParameterId = JOValues.getString("dependent_parameter_id");
                                }
                                String valueAnswerId = "";
                                // value_answer_id is optional; when the key is absent the stored
                                // value is an empty string.
                                if(JOValues.has("value_answer_id") && JOValues.get("value_answer_id")!=null){
                                    valueAnswerId = JOValues.getString("value_answer_id");
                                }

                                dbHelper.open();
                                dbHelper.insertVisitParameterValues(valueId, parameter_id, value, valueDescription,
                                        dependentParameterId, valueAnswerId, 1, 0);
                                dbHelper.close();

                            }

                            JSONArray JAMappings = JOVisitTool.optJSONArray("mappings");
                            for (int j = 0; j<JAMappings.length(); j++){
                                JSONObject JOMappings = JAMappings.getJSONObject(j);

                                String tagProgramId = JOMappings.getString("program_id");
                                String displayOrder = JOMappings.getString("display_order");

                                dbHelper.open();
                                // Mappings store the program id and display order as received,
                                // tied to the parameter's returned id.
                                dbHelper.insertVisitParameterMappings(parameter_id, tagProgramId, displayOrder, 1, 1);
                                dbHelper.close();

                            }

                        }

                        // The test tool follows the visit tool pattern: the value returned by
                        // insertTestParameter, as text, links each value row and mapping row.
                        JSONArray JATestTool = JOResponse.optJSONArray("test_tool");
                        for (int i = 0; i<JATestTool.length(); i++){
                            JSONObject JOTestTool = JATestTool.getJSONObject(i);

                            String parameterId = JOTestTool.getString("parameter_id");
                            String taggedProgramIds = JOTestTool.getString("tagged_program_ids");
                            String parameterName = JOTestTool.getString("parameter_name");
                            String valueType = JOTestTool.getString("value_type");
                            String parentId = JOTestTool.getString("parent_id");
                            String isDependent = JOTestTool.getString("is_dependent");

                            dbHelper.open();
                            String parameter_id = String.valueOf(dbHelper.insertTestParameter(parameterId, taggedProgramIds,
                                    parameterName, valueType, parentId, isDependent, 1, 0));
                            dbHelper.close();

                            JSONArray JAValues = JOTestTool.optJSONArray("values");
                            for (int j = 0; j<JAValues.length(); j++){
                                JSONObject JOValues = JAValues.getJSONObject(j);

                                String valueId = JOValues.getString("id");
                                String tagProgramId = JOValues.getString("program_id");
                                // Test values also carry their own program_id and depend_total_id,
                                // which visit values do not.
                                String dependentTotal = JOValues.getString("depend_total_id");
                                String valueAnswers = JOValues.getString("value");

                                dbHelper.open();
                                dbHelper.insertTestParameterValues(valueId, parameter_id, valueAnswers, dependentTotal,
                                        tagProgramId, 1, 0);
                                dbHelper.close();

                            }

                            JSONArray JAMappings = JOTestTool.optJSONArray("mappings");
                            for (int j = 0; j<JAMappings.length(); j++){
                                JSONObject JOMappings = JAMappings.getJSONObject(j);

                                String tagProgramId = JOMappings.getString("program_id");
                                String displayOrder = JOMappings.getString("display_order");
                                // Test mappings add depend_value_id, which is passed before the
                                // display order in insertTestParameterMappings.
                                String dependentValue = JOMappings.getString("depend_value_id");

                                dbHelper.open();
                                dbHelper.insertTestParameterMappings(parameter_id, tagProgramId, dependentValue,
                                        displayOrder, 1, 1);
                                dbHelper.close();

                            }

                        }

                        // Each visit is parsed in its own try, so a bad record, such as one with a
                        // date that will not parse or with no geo_location object, is printed and
                        // skipped while the loop goes on.
                        JSONArray JAVisits = JOResponse.optJSONArray("visits");
                        for (int i = 0; i<JAVisits.length(); i++){
                            try {
                                JSONObject JOVisit = JAVisits.getJSONObject(i);

                                // geo_location is required here and stored as JSON text, whereas
                                // tests split it into separate lat and long values.
                                JSONObject geoLocation = JOVisit.getJSONObject("geo_location");

                                String schoolProgId = JOVisit.getString("school_program_id");
                                String visitId = JOVisit.getString("visit_id");
                                String visitSchoolId = JOVisit.getString("school_id");
                                String visitProgramId = JOVisit.getString("program_id");
                                String visitDate = JOVisit.getString("visit_date");

                                // Server dates use yyyy-MM-dd and are stored as dd-MM-yyyy, with
                                // the same fields reordered day first; text that does not start in
                                // the input shape throws ParseException, which skips this visit.
                                DateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = inputDate.parse(visitDate);

                                DateFormat outputDate = new SimpleDateFormat("dd-MM-yyyy");

                                visitDate = outputDate.format(date);

                                String visitType = "";

                                if(JOVisit.has("type_of_data")){
                                    visitType = JOVisit.getString("type_of_data");
                                }

                                String attendance = JOVisit.getString("total_attendance");
                                String applicableClass = JOVisit.getString("applicable_class");
                                String createdAt = JOVisit.getString("local_created_at");
                                String modifiedAt = JOVisit.getString("local_modified_at");
                                int active = JOVisit.getInt("active");

                                dbHelper.open();
                                // insertNewVisit returns a long, which each data row below
                                // receives as text to tie it to this visit.
                                long visit_id = dbHelper.insertNewVisit(visitId, schoolProgId, visitSchoolId, visitProgramId, visitDate,
                                        visitType, geoLocation.toString(), attendance, applicableClass,
                                        createdAt, modifiedAt, active, 1);


                                // The helper stays open across the whole data loop and is closed
                                // once all of this visit's rows are written.
                                JSONArray JAData = JOVisit.optJSONArray("data");
                                for (int j = 0; j<JAData.length(); j++){
                                    JSONObject JOData = JAData.getJSONObject(j);

                                    String parameterId = JOData.getString("parameter_id");
                                    String valueId = JOData.getString("value_id");
                                    String value = JOData.getString("value_text");
                                    String dataId = JOData.getString("data_id");
                                    String groupId = JOData.getString("group_no");

                                    //Insert Local Data
                                    dbHelper.insertVisitData(dataId, visit_id+"", parameterId, valueId, value, groupId,
                                            1, 1);

                                }

                                dbHelper.close();

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        // Tests are parsed like visits, each in its own try; every optional field
                        // defaults to an empty string, and all of them go into one insertTest
                        // call.
                        JSONArray JATests = JOResponse.optJSONArray("tests");
                        for (int i = 0; i<JATests.length(); i++){
                            try {
                                JSONObject JOTest = JATests.getJSONObject(i);

                                String testId = JOTest.getString("test_id");

                                JSONObject geoLocation = new JSONObject();
                                String lat = "";
                                String lng = "";
                                // geo_location is read only when it is present, not JSON null and
                                // not the text null. lat and long are then each optional, so a
                                // test can store one and leave the other empty.
                                if(!JOTest.isNull("geo_location") && !JOTest.get("geo_location").equals("null")) {

                                    geoLocation = JOTest.getJSONObject("geo_location");
                                    if(geoLocation.has("lat"))
                                        lat = geoLocation.getString("lat");

                                    if(geoLocation.has("long"))
                                        lng = geoLocation.getString("long");
                                }

                                String testSchoolProgId = JOTest.getString("school_program_id");
                                String testSchoolId = JOTest.getString("school_id");
                                String testProgramId = JOTest.getString("program_id");
                                String testOwnerId = JOTest.getString("owner_id");
                                String visitDate = JOTest.getString("test_date");
                                DateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = inputDate.parse(visitDate);
                                DateFormat outputDate = new SimpleDateFormat("dd-MM-yyyy");

                                visitDate = outputDate.format(date);
                                String typeOfTest = JOTest.getString("test_type");
                                // total_students fills totalStudentsEnrolled, and
                                // total_students_enrolled fills totalStudentsPresent; insertTest
                                // receives present before enrolled.
                                String totalStudentsEnrolled = JOTest.getString("total_students");
                                String totalStudentsPresent = "";
                                if(JOTest.has("total_students_enrolled"))
                                    totalStudentsPresent = JOTest.getString("total_students_enrolled");
                                String govtOfficials = "";
                                if(JOTest.has("govt_officials"))
                                    govtOfficials = JOTest.getString("govt_officials");
                                String syvitixPersonnel = "";
                                if(JOTest.has("syvitix_personnel"))
                                    syvitixPersonnel = JOTest.getString("syvitix_personnel");
                                String applicableClasses = "";
                                if(JOTest.has("applicable_class"))
                                    applicableClasses = JOTest.getString("applicable_class");
                                String allPresent = JOTest.getString("present_during_test");
                                String testVerified = "";
                                if(JOTest.has("testing_verified"))
                                    testVerified = JOTest.getString("testing_verified");
                                String testingType = "";
                                if(JOTest.has("type_of_data"))
                                    testingType = JOTest.getString("type_of_data");
                                // Every level field starts empty, so a block below that is
                                // skipped, or a key that is missing, stores an empty string.
                                String languageBeginner = "", languageLetter = "", languageWord = "", languagePara = "", languageStory = "",
                                        numericalBeginner = "", numericalAddition = "", numericalSubtraction = "", numericalMultiplication = "", numericalDivision = "", languagePenPaper="", mathPenPaper="",
                                        numericalWordProblem = "", numericalFraction = "", numberBeginner = "", number19 = "", number1099 = "", number100999 = "", engBeginner = "", engLetter = "", engWord = "", engPara = "", engSentence="";

                                // getString returns an object's text too, so an object passes this
                                // check. If getJSONObject then fails, jsonObject stays null, each
                                // read below throws into its empty catch, and all six language
                                // fields stay empty.
                                if (JOTest.has("language_learning_levels") && !JOTest.getString("language_learning_levels").equals("")){
                                    JSONObject jsonObject=null;
                                    try {
                                        jsonObject= JOTest.getJSONObject("language_learning_levels");
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // Each key is read in its own try, so one missing key does not
                                    // stop the others from being read.
                                    try {
                                        languageBeginner = jsonObject.getString("beginner");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        languageLetter = jsonObject.getString("letter");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        languageWord = jsonObject.getString("word");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        languagePara = jsonObject.getString("para");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        languageStory = jsonObject.getString("story");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        if(jsonObject.has("language_pen_paper"))
                                        languagePenPaper = jsonObject.getString("language_pen_paper");
                                    } catch (Exception e) {
                                    }

                                }


                                //////////// Number Recognition Level /////////////////////////////////////////////////////////
                                String levels=null;
                                // getString on a JSON null gives the text null, so the null, empty
                                // and null-text checks together skip absent, blank and null
                                // levels. A non-empty value that is not an object makes
                                // getJSONObject throw, which skips the whole test.
                                if(JOTest.has("number_recognition_levels"))
                                    levels= JOTest.getString("number_recognition_levels");
                                if (levels != null&& levels.length()!=0&&!levels.equals("null")) {
                                    JSONObject JANumberObject =JOTest.getJSONObject("number_recognition_levels");
                                    try {
                                        numberBeginner = JANumberObject.getString("beginner");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        number19 = JANumberObject.getString("1-9");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        number1099 = JANumberObject.getString("10-99");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        number100999 = JANumberObject.getString("100-999");
                                    } catch (Exception e) {
                                    }

                                }

                                //////////// Numerical Operational Levels //////////////////////////////////////////////////////
                                String numericalOperationLevels=null,mathLearningLevels=null,egnlishLearningLevels=null;

                                if(JOTest.has("numerical_operation_levels"))
                                    numericalOperationLevels = JOTest.getString("numerical_operation_levels");

                                if (numericalOperationLevels != null && numericalOperationLevels.length()!=0 && !numericalOperationLevels.equals("null")) {
                                    JSONObject JANumericalObject =JOTest.getJSONObject("numerical_operation_levels");

                                    try {
                                        numericalBeginner = JANumericalObject.getString("beginner");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        numericalAddition = JANumericalObject.getString("addition");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        numericalSubtraction = JANumericalObject.getString("subtraction");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        numericalMultiplication = JANumericalObject.getString("multiplication");
                                    } catch (Exception e) {
                                    }
                                    try {
                                        numericalDivision = JANumericalObject.getString("division");
                                    } catch (Exception e) {
                                    }
                                    // fraction is read only when the program id is the string 12,
                                    // and word_problem only when it is 23; for other programs they
                                    // stay empty unless math_learning_levels supplies word_problem
                                    // below.
                                    if (testProgramId.equals("12")) {
                                        try {
                                            numericalFraction = JANumericalObject.getString("fraction");
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (testProgramId.equals("23")) {
                                        try {
                                            numericalWordProblem = JANumericalObject.getString("word_problem");
                                        } catch (Exception e) {
                                        }
                                    }

                                }

                                //////////////////////////////////////math learning levels////////////////////////////////////////////////////////////////////////
                                if(JOTest.has("math_learning_levels"))
                                    mathLearningLevels = JOTest.getString("math_learning_levels");


                                // This block runs after the number recognition and numerical
                                // blocks. For any program other than 16, each key present here
                                // overwrites the value read earlier, and each key missing here
                                // keeps it; numericalBeginner is not read here at all.
                                if (mathLearningLevels != null && mathLearningLevels.length()!=0 && !mathLearningLevels.equals("null") && !mathLearningLevels.equals("")) {
                                    JSONObject JAMathObject =JOTest.getJSONObject("math_learning_levels");

                                    if(!testProgramId.equals("16")){
                                        try {
                                            numberBeginner = JAMathObject.getString("beginner");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            number19 = JAMathObject.getString("1-9");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            number1099 = JAMathObject.getString("10-99");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            number100999 = JAMathObject.getString("100-999");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            numericalAddition = JAMathObject.getString("addition");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            numericalSubtraction = JAMathObject.getString("subtraction");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            numericalMultiplication = JAMathObject.getString("multiplication");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            numericalDivision = JAMathObject.getString("division");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            if(JAMathObject.has("word_problem"))
                                            numericalWordProblem = JAMathObject.getString("word_problem");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            if(JAMathObject.has("math_pen_paper"))
                                            mathPenPaper = JAMathObject.getString("math_pen_paper");
                                        } catch (Exception e) {
                                        }

                                    }else {
                                        // For program 16, no single keys are read. When both
                                        // operations and measurement_geometry exist, the whole
                                        // object's JSON text goes into mathPenPaper; otherwise
                                        // mathPenPaper stays empty.
                                        if(JAMathObject.has("operations") && JAMathObject.has("measurement_geometry")){
                                            mathPenPaper=JAMathObject.toString();
                                        }
                                    }


                                }

                                //////////////////////////////////////////english learning levels/////////////////////////////////////////////
                                if(JOTest.has("english_learning_levels"))
                                    egnlishLearningLevels = JOTest.getString("english_learning_levels");

                                // English levels fill the same four fields with different keys per
                                // program. For program 12 the keys are letter, word, para and
                                // story; for any other program they are capital, small, word and
                                // sentence, in that order.
                                if (egnlishLearningLevels != null&& egnlishLearningLevels.length()!=0&&!egnlishLearningLevels.equals("null")) {
                                    JSONObject engObject =JOTest.getJSONObject("english_learning_levels");
                                    try {
                                        engBeginner = engObject.getString("beginner");
                                    } catch (Exception e) {
                                    }
                                    if(testProgramId.equals("12")){
                                        try {
                                            engLetter = engObject.getString("letter");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            engWord = engObject.getString("word");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            engPara = engObject.getString("para");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            engSentence = engObject.getString("story");
                                        } catch (Exception e) {
                                        }
                                    }else {
                                        try {
                                            engLetter = engObject.getString("capital");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            engWord = engObject.getString("small");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            engPara = engObject.getString("word");
                                        } catch (Exception e) {
                                        }
                                        try {
                                            engSentence = engObject.getString("sentence");
                                        } catch (Exception e) {
                                        }
                                    }

                                }

                                // The created and modified times are passed through as received,
                                // unlike test_date, which is converted.
                                String createdAt = JOTest.getString("local_created_at");
                                String modifiedAt = JOTest.getString("local_modified_at");
                                int active = JOTest.getInt("active");

                                dbHelper.open();
                                // Returns a long that each test data row below receives as text to
                                // link it to this test.
                                long test_id = dbHelper.insertTest(testId, testSchoolProgId, testSchoolId,
                                        testProgramId, testOwnerId, visitDate, lat, lng, totalStudentsPresent,
                                        totalStudentsEnrolled, applicableClasses, typeOfTest, allPresent,
                                        govtOfficials, syvitixPersonnel, testVerified, testingType,
                                        languageBeginner, languageLetter, languageWord, languagePara,
                                        languageStory, numberBeginner, number19, number1099,
                                        number100999, numericalBeginner, numericalAddition, numericalSubtraction,
                                        numericalMultiplication, numericalDivision, numericalWordProblem,
                                        numericalFraction, engBeginner, engLetter, engWord, engPara,
                                        engSentence, languagePenPaper,mathPenPaper, createdAt, modifiedAt, active, 1);

                                JSONArray JAData = JOTest.optJSONArray("data");
                                for (int j = 0; j<JAData.length(); j++){
                                    JSONObject JOData = JAData.getJSONObject(j);

                                    String parameterId = JOData.getString("parameter_id");
                                    String valueId = JOData.getString("value_id");
                                    String value = JOData.getString("value_text");
                                    String dataId = JOData.getString("data_id");
                                    String groupId = JOData.getString("group_no");

                                    //Insert Local Data
                                    dbHelper.insertTestData(dataId, test_id+"", parameterId, valueId, value, groupId,
                                            1, 1);

                                }

                                dbHelper.close();

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        // Batches have no per-item try, so any missing required key here fails the
                        // whole sync. Within a batch, each training visit's data rows are inserted
                        // before the visit itself, then the attendance rows, and the batch row
                        // last; all are linked by app_local_id strings from the reply rather than
                        // by returned row numbers.
                        JSONArray JATrainings = JOResponse.optJSONArray("batches");
                        for (int i = 0; i<JATrainings.length(); i++){

                            JSONObject JOTraining = JATrainings.getJSONObject(i);

                            String trainingAppLocalId = JOTraining.getString("app_local_id");
                            String trainingUserId = JOTraining.getString("user_id");
                            String trainingId = JOTraining.getString("batch_id");
                            String trainingProgramId = JOTraining.getString("program_id");
                            String trainingName = JOTraining.getString("batch_name");
                            // venue is not read from the reply and is stored empty for every
                            // batch.
                            String venue = "";
                            String districtId = JOTraining.getString("district_id");
                            String districtName = JOTraining.getString("district_name");
                            String blockId = JOTraining.getString("block_id");
                            String blockName = JOTraining.getString("block_name");
                            String trainingDate = JOTraining.getString("training_start_date");
                            String expectedParticipants = JOTraining.getString("expected_participants");
                            String actualParticipants = JOTraining.getString("first_time_attendants");
                            String totalDays = JOTraining.getString("total_training_days");

                            JSONArray JATrainingVisits = JOTraining.getJSONArray("trainings");
                            for (int j = 0; j<JATrainingVisits.length(); j++){
                                JSONObject JOTrainingVisit = JATrainingVisits.getJSONObject(j);

                                String app_local_id = JOTrainingVisit.getString("app_local_id");
                                String visit_id = JOTrainingVisit.getString("training_id");
                                String visitDate = JOTrainingVisit.getString("visit_date");
                                JOTrainingVisit.getString("batch_id");

                                JSONArray JAData = JOTrainingVisit.getJSONArray("data");
                                for (int k = 0; k<JAData.length(); k++){
                                    JSONObject JOData = JAData.getJSONObject(k);

                                    // dataId is always empty for training data rows, and their
                                    // group argument is passed as an empty string.
                                    String dataId = "";
                                    String parameterId = JOData.getString("tparameter_id");
                                    String valueId = JOData.getString("tp_value_id");
                                    if(valueId==null)
                                        valueId="";
                                    String value = JOData.getString("tp_value_text");
                                    if(value==null)
                                        value="";

                                    //Insert Local Data
                                    dbHelper.open();
                                    dbHelper.insertTrainingVisitData(dataId, app_local_id, parameterId, valueId, value, "",
                                            1, 1);
                                    dbHelper.close();

                                }

                                dbHelper.open();
                                // The training visit row is tied to its batch through
                                // trainingAppLocalId and takes the batch's program id.
                                dbHelper.insertTrainingVisitFromServer(app_local_id, visit_id, trainingProgramId, trainingAppLocalId,
                                        visitDate, "", "", 1, 1);
                                dbHelper.close();

                            }

                            JSONArray JAAttendance = JOTraining.getJSONArray("attendance");
                            for (int j = 0; j<JAAttendance.length(); j++){
                                JSONObject JOAttendance = JAAttendance.getJSONObject(j);

                                String day = JOAttendance.getString("visit_day");
                                String attendance = JOAttendance.getString("participants_attended");
                                String comment = "";
                                String attendanceStatus = "";

                                dbHelper.open();
                                // Attendance rows hang off the batch's program id and
                                // app_local_id; comment and status are stored empty.
                                dbHelper.insertAttendance(trainingProgramId, trainingAppLocalId, day, attendance, comment,
                                        attendanceStatus, 1, 1);
                                dbHelper.close();

                            }

                            dbHelper.open();
                            // The batch row is inserted after its visits and attendance, which
                            // already reference it by trainingAppLocalId.
                            dbHelper.insertBatchFromServer(trainingAppLocalId, trainingId, trainingProgramId, trainingUserId, trainingName, venue, districtId, districtName,
                                    blockId, blockName, trainingDate, expectedParticipants, actualParticipants, totalDays, 1, 1);
                            dbHelper.close();

                        }

                        // Nine stamps are read; the stamp for batches comes from the trainings
                        // key.
                        JSONObject JOTimestamps = JOResponse.optJSONObject("timestamps");

                        String stampStates = "";
                        String stampDistricts = "";
                        String stampBlocks = "";
                        String stampClusters = "";
                        String stampPersonnel = "";
                        String stampSchools = "";
                        String stampVisits = "";
                        String stampTests = "";
                        String stampBatches = "";



                        // Every stamp key is required. A missing one throws JSONException after
                        // all the rows above are inserted, and the failure path then resets the
                        // database through backToLogin.
                        stampStates = JOTimestamps.getString("states");
                        Log.e(TAG, "stampStates : "+stampStates);
                        stampDistricts = JOTimestamps.getString("districts");
                        Log.e(TAG, "stampDistricts : "+stampDistricts);
                        stampBlocks = JOTimestamps.getString("blocks");
                        Log.e(TAG, "stampBlocks : "+stampBlocks);
                        stampClusters = JOTimestamps.getString("clusters");
                        Log.e(TAG, "stampClusters : "+stampClusters);
                        stampPersonnel = JOTimestamps.getString("personnel_types");
                        Log.e(TAG, "stampPersonnel : "+stampPersonnel);
                        stampSchools = JOTimestamps.getString("schools");
                        Log.e(TAG, "stampSchools : "+stampSchools);
                        stampVisits = JOTimestamps.getString("visits");
                        Log.e(TAG, "stampVisits : "+stampVisits);
                        stampTests = JOTimestamps.getString("tests");
                        Log.e(TAG, "stampTests : "+stampTests);
                        stampBatches = JOTimestamps.getString("trainings");
                        Log.e(TAG, "stampBatches : "+stampBatches);

                        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString(PreferencesClass.TIMESTAMP_STATES, stampStates);
                        editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, stampDistricts);
                        editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, stampBlocks);
                        editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, stampClusters);
                        editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, stampPersonnel);
                        editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, stampSchools);
                        editor.putString(PreferencesClass.TIMESTAMP_VISITS, stampVisits);
                        editor.putString(PreferencesClass.TIMESTAMP_TESTS, stampTests);
                        editor.putString(PreferencesClass.TIMESTAMP_BATCHES, stampBatches);
                        // Stamps are committed synchronously, then updateLastLogin records the
                        // login, and only after both does status become SUCCESS.
                        editor.commit();

                        dbHelper.open();
                        dbHelper.updateLastLogin(1);
                        dbHelper.close();

                        status = "SUCCESS";

                    }

                }catch (JSONException je){
                    // JSON errors, including the one raised by an empty body after a failed
                    // inflate, are saved with a POST-LOGIN prefix and mapped to FAILURE.
                    je.printStackTrace();
                    GeneralClass.saveExceptions("POST-LOGIN : "+je.getMessage());
                    return "FAILURE";

                }

            }catch (IOException e){
                e.printStackTrace();
                GeneralClass.saveExceptions("POST-LOGIN : "+e.getMessage());
                return "FAILURE";
            }


            return status;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // backToLogin runs before the toast, so Login has already been started and this
            // activity is finishing when the message appears.
            if(!s.equals("SUCCESS")){
                backToLogin();
                Toast.makeText(context, "Something went wrong, please try again", Toast.LENGTH_LONG).show();

            }else {
                // HomePage starts without extra flags; finish removes this screen so Back does not
                // return to it.
                Intent backToHome = new Intent(context, HomePage.class);
                startActivity(backToHome);
                finish();

            }

        }

    }

}
