/*
 * Runs one two-way sync round with the server off the main thread. generateRequest reads unsynced
 * profile, school, visit, test and batch rows and the per-table timestamps saved by the last run,
 * and builds one JSON document from them; doInBackground posts that document as the "request" form
 * field, together with any visit images, and returns the reply body. onPostExecute parses the
 * reply on the main thread, writes server ids back onto local rows, and inserts, updates or
 * removes rows the server changed. It then saves the new timestamps and reports "success" or
 * "error" to the delegate. The multipart builder and the file field are shared, so image parts are
 * added while the request is generated and before doInBackground builds the body; an AsyncTask
 * runs only once, so each sync needs a new instance.
 */
package com.syvitix.govpartner.AsyncTasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOProfile;
import com.syvitix.govpartner.Database.SOAttendance;
import com.syvitix.govpartner.Database.SOBatches;
import com.syvitix.govpartner.Database.SOSchools;
import com.syvitix.govpartner.Database.SOTests;
import com.syvitix.govpartner.Database.SOTrainingVisit;
import com.syvitix.govpartner.Database.SOVisit;
import com.syvitix.govpartner.Delegates.AsyncTaskDelegate;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String arguments passed to execute are never read. The result type carries the raw reply
 * body from doInBackground to onPostExecute, which runs on the main thread.
 */
public class ManualSync extends AsyncTask<String, String, String> {
    /**
     * Log tag for the user id and timestamp values written with Log.e in generateRequest and
     * onPostExecute.
     */
    static String TAG = "GovPartnerService";
    /**
     * A single client per task instance; each run makes exactly one blocking POST through it.
     */
    OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Empty until the constructor copies PreferencesClass.SERVER_URL_BACKGROUND into it, so the
     * URL is fixed when the task is created, not when it runs.
     */
    String SERVER = "";
    /**
     * Set by generateRequest to each visit image it writes. Every visit overwrites it, so after
     * the loop it refers only to the last image file.
     */
    public File file = null;
    /**
     * Shared between the two phases. generateRequest adds one "visit_images[]" part per written
     * image, then doInBackground adds the "request" field and builds the body, so the JSON part
     * comes after the image parts. FORM makes the body multipart/form-data.
     */
    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    /**
     * Receives "success" or "error" from onPostExecute; doInBackground never calls it.
     */
    private AsyncTaskDelegate asyncTaskDelegate;
    /**
     * Filled from shared preferences at the start of generateRequest and echoed back to the server
     * under "timestamps". When a key has never been stored, the value is the default "".
     */
    private String USER_ID,
            TIMESTAMP_STATES,
            TIMESTAMP_DISTRICTS,
            TIMESTAMP_BLOCKS,
            TIMESTAMP_CLUSTERS,
            TIMESTAMP_PERSONNEL_TYPES,
            TIMESTAMP_SCHOOLS,
            TIMESTAMP_VISITS,
            TIMESTAMP_TESTS,
            TIMESTAMP_BATCHES;
    /**
     * Created in the constructor but not opened there. Each phase opens it before its queries and
     * closes it afterwards.
     */
    DBHelper dbHelper;
    /**
     * Reassigned in both generateRequest and onPostExecute; the same APP_PREFERENCES file is used
     * for reading and writing timestamps.
     */
    SharedPreferences sharedPreferences;
    /**
     * Used to create DBHelper, to open the shared preferences and to show the Toast on a failed
     * status reply.
     */
    Context context;


    /**
     * Does no network or database work; it only captures the context, the delegate and the server
     * URL for the later phases.
     */
    public ManualSync(Context context, AsyncTaskDelegate asyncTaskDelegate) {
        this.context = context;
        this.asyncTaskDelegate = asyncTaskDelegate;
        dbHelper = new DBHelper(context);
        SERVER = PreferencesClass.SERVER_URL_BACKGROUND;
    }

    /**
     * Runs on the worker thread, so the database reads, image encoding and file writes inside
     * generateRequest stay off the main thread. It returns "" when the reply is not 2xx or an
     * IOException occurs; onPostExecute then fails to parse "" as JSON and takes its JSONException
     * path.
     */
    @Override
    protected String doInBackground(String... strings) {
        String result = "";
        String requestString = generateRequest();
        // requestForLog replaces the profile password with "****" before the text is logged.
        // generateRequest has already logged its own masked copy, so each run writes two request
        // entries.
        GeneralClass.saveRequest("GENERATED REQUEST : " + requestForLog(requestString));
        // The unmasked text goes into the form body; only the logged copies are masked.
        builder.addFormDataPart("request", requestString);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(SERVER)
                .post(requestBody)
                .build();
        try {
            // execute blocks this worker thread until the reply headers arrive, which is why the
            // call is made here rather than in onPostExecute.
            Response response = okHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and must run before close. An error
                // status leaves result as "".
                result = response.body().string();
            }
            // Releases the connection. It is reached only when execute returned and reading the
            // body did not throw.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Applies the reply in a fixed order: master lists (states, districts, blocks, clusters,
     * personnel types), then school, visit and test acknowledgements each followed by the
     * server-side changes for that table, then pending transfers and batch acknowledgements. The
     * new timestamps are saved only after all of these database writes. If parsing throws part
     * way, the stored timestamps stay old and the next run asks for the same changes again.
     */
    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        try {
            // An empty body, or any text that is not a JSON object, throws here and goes straight
            // to the JSONException handler below.
            JSONObject jsonObject = new JSONObject(response);

            GeneralClass.saveResponse("BACKGROUND SERVICE RESPONSE : " + jsonObject.toString());
            // Any status other than "success" goes to the else branch: no tables are touched, no
            // timestamps are saved and no deletion pass runs.
            if (jsonObject.getString("status").equals("success")) {
                dbHelper.open();
                // Runs as soon as the server reports success. generateRequest includes profile
                // fields only while getProfileSyncStatus returns 0.
                dbHelper.updateProfileSync(1, 1);

                // Master lists are applied parents first. Each entry carries its own id, name and
                // active flag, and each child list names its parent id (district to state_id,
                // block to district_id, cluster to block_id).
                JSONArray jsonArray = jsonObject.optJSONArray("states");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String id = jo_inside.getString("state_id");
                    String code = jo_inside.getString("state_code");
                    String name = jo_inside.getString("name_of_state");
                    int is_active = jo_inside.getInt("active");
                    // Each state row is written through updateState with the server id, code, name
                    // and active flag; no insert-or-update choice is made here.
                    dbHelper.updateState(id, code, name, is_active);
                }
                jsonArray = jsonObject.optJSONArray("districts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String id = jo_inside.getString("district_id");
                    String name = jo_inside.getString("district_name");
                    String state_id = jo_inside.getString("state_id");
                    int is_active = jo_inside.getInt("active");
                    // The district is linked to its state through state_id, which comes from the
                    // states array applied just before.
                    dbHelper.updateDistrict(id, name, state_id, is_active);
                }
                jsonArray = jsonObject.optJSONArray("blocks");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String id = jo_inside.getString("block_id");
                    String name = jo_inside.getString("block_name");
                    String district_id = jo_inside.getString("district_id");
                    int is_active = jo_inside.getInt("active");
                    // The block is linked to its district through district_id.
                    dbHelper.updateBlock(id, name, district_id, is_active);
                }
                jsonArray = jsonObject.optJSONArray("clusters");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String id = jo_inside.getString("cluster_id");
                    String name = jo_inside.getString("cluster_name");
                    String block_id = jo_inside.getString("block_id");
                    int is_active = jo_inside.getInt("active");
                    // The cluster is linked to its block through block_id, the last level of the
                    // hierarchy applied here.
                    dbHelper.updateCluster(id, name, block_id, is_active);
                }
                // Personnel types have no parent id; each entry is passed to updatePersonnel with
                // its id, name and active flag.
                jsonArray = jsonObject.optJSONArray("personnel_types");
                dbHelper.open();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String id = jo_inside.getString("pt_id");
                    String name = jo_inside.getString("personnel_type");
                    int is_active = jo_inside.getInt("active");
                    dbHelper.updatePersonnel(id, name, is_active);
                }

                // Acknowledges the schools this device sent. "i" entries return the server's
                // owner_id and school_detail_id, which are passed to updateSchoolOwnerID keyed by
                // local_id; "u" entries only set the sync status of that local row to 1. Any other
                // action value is ignored.
                jsonArray = jsonObject.optJSONArray("schools");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String action = jo_inside.getString("action");
                    if (action.equals("i")) {
                        String localID = jo_inside.getString("local_id");
                        //first update newly added schools with new owner_id and school_detail_id
                        String OwnerID = jo_inside.getString("owner_id");
                        String SchoolDetailsID = jo_inside.getString("school_detail_id");
                        // generateRequest sends "i" while a school's detail id is empty, so
                        // storing the server's detail id here is what lets the same row be sent as
                        // "u" on a later run.
                        dbHelper.updateSchoolOwnerID(localID, OwnerID, SchoolDetailsID);
                    } else if (action.equals("u")) {
                        String localID = jo_inside.getString("local_id");
                        dbHelper.updateSchoolSyncStatusByLID(localID, 1);
                    }
                }
                // Server-side school changes since the stored schools timestamp, matched locally
                // by school_program_id. An unknown id is inserted with whatever active flag it
                // carries. A known id is updated when active is 1, and otherwise passed to
                // removeSchool. For example, a known school that arrives with active 0 ends in
                // removeSchool(id, 1).
                jsonArray = jsonObject.optJSONArray("schools_modified");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);

                    String school_program_id = jo_inside.getString("school_program_id");
                    String school_id = jo_inside.getString("school_id");
                    String program_id = jo_inside.getString("program_id");
                    String school_name = jo_inside.getString("school_name");
                    String dise_code = jo_inside.getString("dise_code");
                    String school_type = jo_inside.getString("school_type");
                    String state_id = jo_inside.getString("state_id");
                    String district_id = jo_inside.getString("district_id");
                    String block_id = jo_inside.getString("block_id");
                    String cluster_id = jo_inside.getString("cluster_id");
                    String village_id = jo_inside.getString("village_id");
                    int favourite = jo_inside.getInt("favourite");


                    // Detail fields live in a nested "details" object rather than on the school
                    // entry itself.
                    JSONObject details = jo_inside.optJSONObject("details");
                    String school_detail_id = details.getString("school_detail_id");
                    String owner_id = details.getString("owner_id");
                    String hm_name = details.getString("hm_name");
                    String hm_contact = details.getString("hm_contact");
                    String crcc_name = details.getString("crcc_name");
                    String crcc_contact = details.getString("crcc_contact");
                    String total_teachers_trained = details.getString("total_teachers_trained");

                    // Starts as an empty object, so toString stores "{}" when the details carry no
                    // geo_location.
                    JSONObject geo_location = new JSONObject();
                    try {
                        if (details.has("geo_location")) {
                            geo_location = details.optJSONObject("geo_location");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int verified = details.getInt("verified");
                    int active = details.getInt("active");
                    String std3 = "";
                    try {
                        // org.json getString returns an object value as its JSON text, so std3
                        // keeps the raw class_enrollments JSON. generateRequest later parses that
                        // text back with new JSONObject. A missing key leaves std3 as "".
                        std3 = details.getString("class_enrollments");
                    } catch (Exception e) {

                    }
                    // The server path never fills std4 or std5; they are stored empty.
                    String std4 = "", std5 = "";

                    // The check by school_program_id decides between insert and update/remove. The
                    // insert also stores geo_location, which the update call does not take.
                    if (!dbHelper.isSchoolAvailable(school_program_id)) {
                        dbHelper.insertSchool(school_program_id, school_id, program_id,
                                owner_id, school_detail_id, dise_code, school_name, school_type,
                                state_id, district_id, block_id, cluster_id, village_id,
                                hm_name, hm_contact, crcc_name, crcc_contact, total_teachers_trained,
                                verified, std3, std4, std5, geo_location.toString(), favourite, active, 1);
                    } else {
                        // An active flag of 1 updates the row in place; any other value removes
                        // it.
                        if (active == 1)
                            dbHelper.updateSchool(school_program_id, school_id, program_id,
                                    owner_id, school_detail_id, dise_code, school_name, school_type,
                                    state_id, district_id, block_id, cluster_id, village_id,
                                    hm_name, hm_contact, crcc_name, crcc_contact, total_teachers_trained,
                                    verified, std3, std4, std5, favourite, active, 1);
                        else
                            dbHelper.removeSchool(school_program_id, 1);

                    }
                }
                // Acknowledges the visits this device sent. For "i" the server visit_id is stored
                // on the local visit first, then every data entry's local_id is linked to that
                // visit_id and its server data_id. "u" is keyed by the server visit_id, not the
                // local id, and only marks that visit as synced.
                jsonArray = jsonObject.optJSONArray("visits");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String action = jo_inside.getString("action");
                    if (action.equals("i")) {
                        String localID = jo_inside.getString("local_id");
                        String visitID = jo_inside.getString("visit_id");

                        //update visit id after success
                        dbHelper.updateLocalVisitID(localID, visitID);
                        //then update visit data to add visit_id and data_id
                        JSONArray data = jo_inside.optJSONArray("data");
                        for (int idata = 0; idata < data.length(); idata++) {
                            JSONObject json_object = data.getJSONObject(idata);
                            String dataid = json_object.getString("data_id");
                            String locdataid = json_object.getString("local_id");
                            dbHelper.updateLocalVisitData(locdataid, visitID, dataid);
                        }

                    } else if (action.equals("u")) {
                        String visitID = jo_inside.getString("visit_id");
                        dbHelper.updateVisitSyncStatusByVID(visitID, 1);
                    }
                }

                // Server-side visit changes. An unknown visit_id is inserted together with all its
                // data rows. A known visit is removed only when active is not 1, and a known
                // active visit is left as it is, because no update call exists on this path.
                jsonArray = jsonObject.optJSONArray("visits_modified");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);

                    // This key is required here: a missing or non-object geo_location throws
                    // JSONException, which ends the whole apply phase before the timestamps are
                    // saved.
                    JSONObject geo_location = jo_inside.getJSONObject("geo_location");
                    String school_program_id = jo_inside.getString("school_program_id");
                    String visit_id = jo_inside.getString("visit_id");
                    String school_id = jo_inside.getString("school_id");
                    String program_id = jo_inside.getString("program_id");
                    String visit_date = jo_inside.getString("visit_date");
                    String total_attendance = jo_inside.getString("total_attendance");

                    String type_of_data = "";
                    // type_of_data is optional and defaults to "", while total_attendance and the
                    // two local timestamps are required.
                    if (jo_inside.has("type_of_data"))
                        type_of_data = jo_inside.getString("type_of_data");

                    String local_created_at = jo_inside.getString("local_created_at");
                    String local_modified_at = jo_inside.getString("local_modified_at");
                    int active = jo_inside.getInt("active");
                    JSONArray data = jo_inside.optJSONArray("data");

                    if (!dbHelper.isVisitAvailable(visit_id)) {
                        dbHelper.insertNewVisit(visit_id, school_program_id, school_id, program_id, visit_date
                                , type_of_data, geo_location.toString(), total_attendance, "", local_created_at
                                , local_modified_at, active, 1);
                        for (int idata = 0; idata < data.length(); idata++) {
                            JSONObject json_object = data.getJSONObject(idata);
                            String parameter_id = json_object.getString("parameter_id");
                            String value_id = json_object.getString("value_id");
                            String value_text = json_object.getString("value_text");
                            String group_no = "";
                            if (json_object.has("group_no"))
                                group_no = json_object.getString("group_no");


                            // Data rows that arrive from the server get an empty local id and both
                            // trailing flags set to 1.
                            dbHelper.insertVisitData("", visit_id, parameter_id, value_id, value_text, group_no, 1, 1);
                        }
                    } else if (active != 1) {
                        dbHelper.removeVisit(visit_id, 1);
                    }
                }
                // Acknowledges the tests this device sent. For "i", updateLocalTestID returns a
                // count, and only when it is above 0 is updateLocalTestData called for the same
                // local_id, so data rows are relinked only when a test row actually matched. "u"
                // is keyed by the server test_id.
                jsonArray = jsonObject.optJSONArray("tests");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);
                    String action = jo_inside.getString("action");
                    if (action.equals("i")) {
                        String local_id = jo_inside.getString("local_id");
                        String testID = jo_inside.getString("test_id");
                        long hasTestUpdated = dbHelper.updateLocalTestID(local_id, testID);
                        if (hasTestUpdated > 0)
                            dbHelper.updateLocalTestData(local_id);
                    } else if (action.equals("u")) {
                        String test_id = jo_inside.getString("test_id");
                        dbHelper.updateTestSyncStatusByTID(test_id, 1);
                    }
                }

                // Server-side test changes. Each entry is flattened into the flat level fields of
                // the local test table before the same insert, update or remove choice used for
                // schools.
                jsonArray = jsonObject.optJSONArray("tests_modified");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_inside = jsonArray.getJSONObject(i);

                    JSONObject geo_location = new JSONObject();
                    // isNull is true both for a missing key and for JSON null; the second test
                    // catches the text "null". For example, {"geo_location":"null"} and a reply
                    // without the key both end with an empty object and empty latitude and
                    // longitude.
                    if (jo_inside.isNull("geo_location") || jo_inside.get("geo_location").equals("null")) {
                        geo_location = new JSONObject();
                    } else {
                        geo_location = jo_inside.getJSONObject("geo_location");
                    }

                    String school_program_id = jo_inside.getString("school_program_id");
                    String test_id = jo_inside.getString("test_id");
                    String school_id = jo_inside.getString("school_id");
                    String program_id = jo_inside.getString("program_id");
                    String owner_id = jo_inside.getString("owner_id");
                    String test_date = jo_inside.getString("test_date");

                    String latitude = "", longitude = "";
                    if (geo_location.has("lat"))
                        latitude = geo_location.getString("lat");
                    if (geo_location.has("long"))
                        longitude = geo_location.getString("long");
                    String test_type = jo_inside.getString("test_type");
                    String total_students = jo_inside.getString("total_students");

                    // Keys read through has() are optional and default to "". The others,
                    // including present_during_test, local_created_at, local_modified_at and
                    // active, are required and throw JSONException when absent.
                    String total_enrolled = "";
                    if (jo_inside.has("total_students_enrolled"))
                        total_enrolled = jo_inside.getString("total_students_enrolled");
                    String govt_officials = "";
                    if (jo_inside.has("govt_officials"))
                        govt_officials = jo_inside.getString("govt_officials");

                    String syvitix_personnel = "";
                    if (jo_inside.has("syvitix_personnel"))
                        syvitix_personnel = jo_inside.getString("syvitix_personnel");
                    String applicable_class = "";
                    if (jo_inside.has("applicable_class"))
                        applicable_class = jo_inside.getString("applicable_class");

                    String present = jo_inside.getString("present_during_test");
                    String verified = "";
                    if (jo_inside.has("testing_verified"))
                        verified = jo_inside.getString("testing_verified");

                    String type_of_data = "";
                    if (jo_inside.has("type_of_data"))
                        type_of_data = jo_inside.getString("type_of_data");

                    String local_created_at = jo_inside.getString("local_created_at");
                    String local_modified_at = jo_inside.getString("local_modified_at");
                    int active = jo_inside.getInt("active");

                    // Every level field starts as "" so that tests without a given subject still
                    // pass empty strings to insertTest and updateTest.
                    String lang_beginner = "",
                            lang_letter = "",
                            lang_word = "",
                            lang_para = "",
                            lang_story = "",
                            lang_story_penpaper = "";

                    String math_beginner = "",
                            math_one = "",
                            math_ten = "",
                            math_hundred = "",
                            math_operate_beginner = "",
                            math_addition = "",
                            math_subtraction = "",
                            math_multiplication = "",
                            math_division = "",
                            math_word_problem = "",
                            math_fraction = "",
                            math_group = "";

                    String eng_beginner = "",
                            eng_capital = "",
                            eng_small = "",
                            eng_word = "",
                            eng_sentence = "";
                    // The program's test parameter text, read from the local database, decides
                    // which level groups are read. The checks use contains, so one parameter text
                    // that holds several group names enables each of them.
                    String testParameter = dbHelper.getTestParameter(program_id);

                    // When language_learning is enabled the level object is required, but each key
                    // is read in its own try block. A missing key leaves only that field "" while
                    // the others are still read.
                    if (testParameter.contains("language_learning")) {
                        JSONObject level = jo_inside.getJSONObject("language_learning_levels");
                        try {
                            lang_beginner = level.getString("beginner");
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {
                            lang_letter = level.getString("letter");
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {
                            lang_word = level.getString("word");
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {
                            lang_para = level.getString("para");
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {
                            lang_story = level.getString("story");
                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {
                            if (level.has("language_pen_paper"))
                                lang_story_penpaper = level.getString("language_pen_paper");
                        } catch (Exception e) {
                            //DO NOTHING
                        }

                    }
                    // The object's JSON text is used only as a presence check. When the key is
                    // absent the text stays "" and the block below is skipped even if the program
                    // enables number_recognition.
                    String number_recognition_levels = "";
                    if (jo_inside.has("number_recognition_levels"))
                        number_recognition_levels = jo_inside.getString("number_recognition_levels").toString();

                    if (testParameter.contains("number_recognition") && !number_recognition_levels.equals("")) {
                        JSONObject numbers_recognition = jo_inside.getJSONObject("number_recognition_levels");
                        try {

                            math_beginner = numbers_recognition.getString("beginner");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_one = numbers_recognition.getString("1-9");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_ten = numbers_recognition.getString("10-99");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_hundred = numbers_recognition.getString("100-999");

                        } catch (Exception e) {
                            //DO NOTHING
                        }

                    }
                    String numerical_operation_levels = "";
                    if (jo_inside.has("numerical_operation_levels"))
                        numerical_operation_levels = jo_inside.getString("numerical_operation_levels").toString();

                    // The same presence check is used for numerical operations. "fraction" is read
                    // only when program_id is "12" and "word_problem" only when it is "23"; for
                    // any other program both stay "".
                    if (testParameter.contains("numerical_operations") && !numerical_operation_levels.equals("")) {
                        JSONObject numerical_operations = jo_inside.getJSONObject("numerical_operation_levels");
                        try {

                            math_operate_beginner = numerical_operations.getString("beginner");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_addition = numerical_operations.getString("addition");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_subtraction = numerical_operations.getString("subtraction");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_multiplication = numerical_operations.getString("multiplication");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        try {

                            math_division = numerical_operations.getString("division");

                        } catch (Exception e) {
                            //DO NOTHING
                        }
                        if (program_id.equals("12")) {
                            try {

                                math_fraction = numerical_operations.getString("fraction");

                            } catch (Exception e) {
                                //DO NOTHING
                            }
                        }
                        if (program_id.equals("23")) {
                            try {

                                if (numerical_operations.has("word_problem"))
                                    math_word_problem = numerical_operations.getString("word_problem");

                            } catch (Exception e) {
                                //DO NOTHING
                            }
                        }

                    }
                    String math_learning_levels = "";
                    if (jo_inside.has("math_learning_levels"))
                        math_learning_levels = jo_inside.getString("math_learning_levels").toString();
                    // The combined math object is read only when the program enables neither
                    // number_recognition nor numerical_operations. It fills the same math fields,
                    // plus math_group from "math_pen_paper". math_operate_beginner is not set on
                    // this path and stays "".
                    if (!testParameter.contains("number_recognition") && !testParameter.contains("numerical_operations")) {
                        if (!math_learning_levels.equals("")) {
                            JSONObject math_level = jo_inside.getJSONObject("math_learning_levels");

                            try {
                                math_beginner = math_level.getString("beginner");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_one = math_level.getString("1-9");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_ten = math_level.getString("10-99");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_hundred = math_level.getString("100-999");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_addition = math_level.getString("addition");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_subtraction = math_level.getString("subtraction");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_multiplication = math_level.getString("multiplication");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_division = math_level.getString("division");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                if (math_level.has("word_problem"))
                                    math_word_problem = math_level.getString("word_problem");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                math_fraction = math_level.getString("fraction");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                if (math_level.has("math_pen_paper"))
                                    math_group = math_level.getString("math_pen_paper");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                        }
                    }

                    // For program "12" the keys letter, word, para and story fill the capital,
                    // small, word and sentence fields; for every other program the keys carry
                    // those field names directly. generateRequest uses the same mapping when it
                    // sends English levels.
                    if (testParameter.contains("english_learning")) {
                        JSONObject level = jo_inside.getJSONObject("english_learning_levels");
                        try {
                            eng_beginner = level.getString("beginner");
                        } catch (Exception e) {
                            //DO NOTHING
                        }

                        if (program_id.equals("12")) {
                            try {
                                eng_capital = level.getString("letter");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                eng_small = level.getString("word");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                eng_word = level.getString("para");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                eng_sentence = level.getString("story");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                        } else {

                            try {
                                eng_capital = level.getString("capital");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                eng_small = level.getString("small");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                eng_word = level.getString("word");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                            try {
                                eng_sentence = level.getString("sentence");
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                        }

                    }

                    // Matched by test_id. An unknown test is inserted whatever its active flag; a
                    // known test is updated when active is 1 and removed otherwise.
                    if (!dbHelper.isTestAvailable(test_id)) {
                        dbHelper.insertTest(test_id, school_program_id, school_id,
                                program_id, owner_id,
                                test_date, latitude, longitude,
                                total_enrolled, total_students, applicable_class,
                                test_type, present, govt_officials, syvitix_personnel, verified, type_of_data, lang_beginner, lang_letter,
                                lang_word, lang_para, lang_story, math_beginner, math_one, math_ten, math_hundred, math_operate_beginner, math_addition, math_subtraction, math_multiplication,
                                math_division, math_word_problem, math_fraction,
                                eng_beginner, eng_capital, eng_small, eng_word, eng_sentence, lang_story_penpaper, math_group,
                                local_created_at, local_modified_at, active, 1);
                    } else {
                        if (active == 1) {
                            dbHelper.updateTest(test_id, school_program_id, school_id,
                                    program_id, owner_id,
                                    test_date, latitude, longitude,
                                    total_enrolled, total_students, applicable_class,
                                    test_type, present, govt_officials, syvitix_personnel, verified, type_of_data, lang_beginner, lang_letter,
                                    lang_word, lang_para, lang_story, math_beginner, math_one, math_ten, math_hundred, math_operate_beginner, math_addition, math_subtraction, math_multiplication,
                                    math_division, math_word_problem, math_fraction,
                                    eng_beginner, eng_capital, eng_small, eng_word, eng_sentence, lang_story_penpaper, math_group,
                                    local_created_at, local_modified_at, active, 1);
                        } else {
                            dbHelper.removeTest(test_id, 1);
                        }
                    }

                }

                //reseting all school's transfer status of pending transfer
                dbHelper.resetSchoolOwnerTransferStatus();

                // The reset just above runs before this list is read, so the list works as the
                // full current set rather than a change list. Only the non-empty user ids named in
                // this reply end with transfer status 1.
                jsonArray = jsonObject.optJSONArray("pending_transfers");

                for (int i = 0; i < jsonArray.length(); i++) {
                    String user_id = jsonArray.getString(i);
                    if (!user_id.equals("")) {
                        dbHelper.updateSchoolOwnerTransferStatus(user_id, 1);
                    }
                }

                jsonArray = jsonObject.optJSONArray("batches");

                // Batches are the only section checked for null, so a reply without "batches"
                // skips this block instead of failing.
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo_inside = jsonArray.getJSONObject(i);
                        String action = jo_inside.getString("action");
                        // Trainings and attendance are handled only under a batch "i"
                        // acknowledgement. Each training "i" stores its training_id and links its
                        // data rows by app_local_id; each training "u" is marked synced by
                        // visit_id. Attendance rows then get their att_log_id, and the batch's
                        // server id is stored last. A batch "u" only marks the local batch as
                        // synced.
                        if (action.equals("i")) {
                            String localID = jo_inside.getString("app_local_id");
                            String batchId = jo_inside.getString("batch_id");

                            JSONArray trainings = jo_inside.optJSONArray("trainings");
                            for (int trainingcount = 0; trainingcount < trainings.length(); trainingcount++) {
                                JSONObject jo_inside_training = trainings.getJSONObject(trainingcount);
                                String training_action = jo_inside_training.getString("action");

                                if (training_action.equals("i")) {
                                    String training_local_ID = jo_inside_training.getString("app_local_id");
                                    String training_Id = jo_inside_training.getString("training_id");

                                    dbHelper.updateLocalTrainingVisitID(training_local_ID, training_Id);
                                    JSONArray data = jo_inside_training.optJSONArray("data");
                                    for (int train_data = 0; train_data < data.length(); train_data++) {
                                        JSONObject json_object = data.getJSONObject(train_data);
                                        String dataid = json_object.getString("tdata_id");
                                        String locdataid = json_object.getString("app_local_id");
                                        dbHelper.updateLocalTrainingVisitData(locdataid, training_Id, dataid);
                                    }

                                } else if (training_action.equals("u")) {
                                    String visit_id = jo_inside_training.getString("visit_id");
                                    dbHelper.updateTrainingVisitSyncStatusByVID(visit_id, 1);

                                }
                            }

                            JSONArray attendanceArray = jo_inside.optJSONArray("attendance");
                            for (int attandance = 0; attandance < attendanceArray.length(); attandance++) {
                                JSONObject json_object = attendanceArray.getJSONObject(attandance);
                                String locdataId = json_object.getString("app_local_id");
                                String attendanceId = json_object.getString("att_log_id");

                                dbHelper.updateLocalTrainingAttendaceID(locdataId, attendanceId);
                            }


                            dbHelper.updateBatchOwnerID(localID, batchId);
                        } else if (action.equals("u")) {
                            String localID = jo_inside.getString("app_local_id");
                            dbHelper.updateBatchSyncStatusByLID(localID, 1);

                        }
                    }

                }
                // Closed before the timestamps are read. deleteRemovedRecords reopens the database
                // below.
                dbHelper.close();

                // All nine timestamp keys are required. The reply's "trainings" stamp is stored as
                // TIMESTAMP_BATCHES, which generateRequest sends back under "batches".
                JSONObject timestamps = jsonObject.optJSONObject("timestamps");
                String stampStates = timestamps.getString("states");
                Log.e(TAG, "stampStates : " + stampStates);
                String stampDistricts = timestamps.getString("districts");
                Log.e(TAG, "stampDistricts : " + stampDistricts);
                String stampBlocks = timestamps.getString("blocks");
                Log.e(TAG, "stampBlocks : " + stampBlocks);
                String stampClusters = timestamps.getString("clusters");
                Log.e(TAG, "stampClusters : " + stampClusters);
                String stampPersonnel = timestamps.getString("personnel_types");
                Log.e(TAG, "stampPersonnel : " + stampPersonnel);
                String stampSchools = timestamps.getString("schools");
                Log.e(TAG, "stampSchools : " + stampSchools);
                String stampVisits = timestamps.getString("visits");
                Log.e(TAG, "stampVisits : " + stampVisits);
                String stampTests = timestamps.getString("tests");
                Log.e(TAG, "stampTests : " + stampTests);
                String stampBatches = timestamps.getString("trainings");
                Log.e(TAG, "stampBatches : " + stampBatches);

                sharedPreferences = context.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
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
                // commit writes synchronously and returns only after the values are saved, so the
                // next generateRequest reads these stamps.
                editor.commit();

                dbHelper.open();
                // The deletion pass runs after a successful apply and also in the JSONException
                // handler, but not when the status is other than "success".
                dbHelper.deleteRemovedRecords();
                dbHelper.close();
                asyncTaskDelegate.PublishTaskResult("success");
            } else {
                asyncTaskDelegate.PublishTaskResult("error");
                // The Toast appears only for a non-success status. A body that cannot be parsed
                // reports "error" to the delegate without any Toast.
                Toast.makeText(context, "Something went wrong with Background Service. Please contact App Developer.", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            // Reached for an empty body, invalid JSON or a missing required key. Writes made
            // before the exception stay in place, the old timestamps are kept, the removed-record
            // pass still runs, and the full stack trace is saved through GeneralClass before
            // "error" is reported.
            e.printStackTrace();
            dbHelper.open();
            dbHelper.deleteRemovedRecords();
            dbHelper.close();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            GeneralClass.saveExceptions("BACKGROUND SERVICE RESPONSE JSON : " + errors.toString());
            asyncTaskDelegate.PublishTaskResult("error");
        }
    }

    /**
     * Builds the request JSON. It holds the user id, the nine stored timestamps, the profile
     * (empty unless unsynced) and arrays of schools, visits, tests and batches awaiting sync. As a
     * side effect, every visit image it writes is added to the shared builder, so each call adds
     * its own image parts. Any exception stops the build, but the partly filled object is still
     * returned. For example, a failure in the tests loop still sends schools and visits, without
     * the "tests" and "batches" keys.
     */
    public String generateRequest() {
        JSONObject requestBackUp = new JSONObject();
        JSONObject GovtPartnerObj = new JSONObject();
        JSONObject timestampObj = new JSONObject();
        JSONArray SchoolsArr = new JSONArray();
        JSONArray VisitsArr = new JSONArray();
        JSONArray TestsArr = new JSONArray();
        JSONArray BatchesArr = new JSONArray();

        // Each stored value is read with a default of "" and logged with Log.e under TAG.
        sharedPreferences = context.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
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
        TIMESTAMP_BATCHES = sharedPreferences.getString(PreferencesClass.TIMESTAMP_BATCHES, "");
        Log.e(TAG, "TIMESTAMP_BATCHES : " + TIMESTAMP_BATCHES);
        try {
            requestBackUp.put("user", USER_ID);

            timestampObj.put("states", TIMESTAMP_STATES);
            timestampObj.put("districts", TIMESTAMP_DISTRICTS);
            timestampObj.put("blocks", TIMESTAMP_BLOCKS);
            timestampObj.put("clusters", TIMESTAMP_CLUSTERS);
            timestampObj.put("personnel_types", TIMESTAMP_PERSONNEL_TYPES);
            timestampObj.put("schools", TIMESTAMP_SCHOOLS);
            timestampObj.put("visits", TIMESTAMP_VISITS);
            timestampObj.put("tests", TIMESTAMP_TESTS);
            // The batches stamp is the value onPostExecute stored from the reply's "trainings"
            // key.
            timestampObj.put("batches", TIMESTAMP_BATCHES);

            requestBackUp.put("timestamps", timestampObj);

            dbHelper.open();

            //unsynced profile
            if (dbHelper.getProfileSyncStatus() == 0) {
                // Every profile row writes the same keys, so when more than one row is returned
                // the last one wins.
                ArrayList<DOProfile> soProfileArrayList = dbHelper.getProfile();
                for (DOProfile soProfile : soProfileArrayList) {
                    String firstname = soProfile.FirstName;
                    String lastname = soProfile.LastName;
                    String birthdate = soProfile.BirthDate;
                    String gender = soProfile.Gender;
                    String personnel = soProfile.PersonnelType;
                    String mobile = soProfile.PhoneNumber;
                    String password = soProfile.Password;
                    String lastlogin = soProfile.LastLogin;
                    int preferredLangId = soProfile.LanguageID;

                    GovtPartnerObj.put("first_name", firstname);
                    GovtPartnerObj.put("last_name", lastname);
                    GovtPartnerObj.put("dob", birthdate);
                    GovtPartnerObj.put("gender", gender);
                    GovtPartnerObj.put("personnel_type", personnel);
                    GovtPartnerObj.put("mobile", mobile);
                    GovtPartnerObj.put("password", password);
                    GovtPartnerObj.put("preferred_language_id", preferredLangId);
                    GovtPartnerObj.put("last_login", lastlogin);
                    // org.json removes a key when put is given null, so the sent profile has no
                    // geo_location entry.
                    GovtPartnerObj.put("geo_location", null);
                }
            }


            // The profile key is always present; it is an empty object once the profile sync
            // status is no longer 0.
            requestBackUp.put("profile", GovtPartnerObj);


            //Syncing Schools
            ArrayList<SOSchools> soSchoolsArrayList = dbHelper.getSchoolsForSync();
            // Each school from getSchoolsForSync is sent as "i" while its detail id is empty and
            // as "u" otherwise. onPostExecute reads the same action back from the "schools"
            // acknowledgement.
            for (SOSchools soSchools : soSchoolsArrayList) {
                JSONObject SchoolsObj = new JSONObject();

                String localID = soSchools.LocalID;
                String schlProgID = soSchools.SchoolProgramID;
                String schlDetailID = soSchools.SchoolDetailsID;
                String hmName = soSchools.HMName;
                String hmMobile = soSchools.HMContact;
                String crccName = soSchools.CRCName;
                String crccMobile = soSchools.CRCContact;
                String totalTrained = soSchools.TotalTrained;
                int verified = soSchools.SchoolVerified;
                String std3 = soSchools.STD3;
                String std4 = soSchools.STD4;
                String std5 = soSchools.STD5;
                int fav = soSchools.Fav;
                int active = soSchools.Active;

                String panchayatWard = soSchools.panchayatWard;
                String sevikaInfo = soSchools.sevikaInfo;
                String sevikasahaika = soSchools.trainedSevika;
                String trainedKishori = soSchools.trainedKishori;
                String kishorUsingTab = soSchools.kishorUsingTab;
                String groupUsingTab = soSchools.groupUsingTab;
                String permanentTeachers = soSchools.PermanentTeachers;
                String guestTeachers = soSchools.GuestTeachers;
                String geoLocation = soSchools.GeoLocation;

                if (schlDetailID.equals("")) {
                    SchoolsObj.put("action", "i");
                } else {
                    SchoolsObj.put("action", "u");
                }
                SchoolsObj.put("local_id", localID);
                SchoolsObj.put("school_program_id", schlProgID);
                SchoolsObj.put("school_detail_id", schlDetailID);
                SchoolsObj.put("hm_name", hmName);
                SchoolsObj.put("hm_contact", hmMobile);
                SchoolsObj.put("crcc_name", crccName);
                SchoolsObj.put("crcc_contact", crccMobile);
                SchoolsObj.put("total_teachers_trained", totalTrained);
                SchoolsObj.put("verified", verified);


                SchoolsObj.put("panchayat_ward", panchayatWard);
                SchoolsObj.put("trained_sevika_sahaika", sevikasahaika);
                SchoolsObj.put("trained_kishori", trainedKishori);
                SchoolsObj.put("kishoris_using_tab", kishorUsingTab);
                // A blank or whitespace-only value is sent as "". Any other value is parsed into
                // an object, and a parse failure is only logged, so the class_enrollments key is
                // left out of that school.
                if (std3.equals("") || std3.equals(null) || std3.trim().length() <= 0) {
                    SchoolsObj.put("class_enrollments", "");
                } else {
                    try {
                        SchoolsObj.put("class_enrollments", new JSONObject(std3));
                    } catch (Exception x) {
                        StringWriter errors = new StringWriter();
                        x.printStackTrace(new PrintWriter(errors));
                        GeneralClass.saveExceptions("STACKTRACE class_enrollments : " + errors.toString());
                    }
                }
                // Any non-null value is parsed here with no local catch. Text that does not parse,
                // "" included, reaches the outer catch and stops the request build at this school.
                if (sevikaInfo != null)
                    SchoolsObj.put("sevika_info", new JSONObject(sevikaInfo));
                else
                    SchoolsObj.put("sevika_info", "");
                // A null or empty value is sent as "", and any other value is parsed into an
                // object.
                if (groupUsingTab != null && !groupUsingTab.equals(""))
                    SchoolsObj.put("age_groups_using_tab", new JSONObject(groupUsingTab));
                else
                    SchoolsObj.put("age_groups_using_tab", "");
                // && binds tighter than ||, so the object is added when either count is non-empty.
                // For example, permanent "3" and guest null give {"permanent":"3"}, because put
                // with null drops the guest key.
                if (permanentTeachers != null && !permanentTeachers.equals("") || guestTeachers != null && !guestTeachers.equals("")) {
                    JSONObject paidTeachers = new JSONObject();
                    paidTeachers.put("permanent", permanentTeachers);
                    paidTeachers.put("guest", guestTeachers);
                    SchoolsObj.put("paid_teachers", paidTeachers);
                }
                // Stored geo text that does not parse leaves geo_location out of that school
                // without any log.
                try {
                    SchoolsObj.put("geo_location", new JSONObject(geoLocation));
                } catch (Exception e) {
                }
                SchoolsObj.put("favourite", fav);
                SchoolsObj.put("active", active);

                SchoolsArr.put(SchoolsObj);
            }
            requestBackUp.put("schools", SchoolsArr);
            //Syncing Schools Ends

            //Syncing Visits
            ArrayList<SOVisit> soVisitArrayList = dbHelper.getNewVisitsForSync();
            // Each visit from getNewVisitsForSync is sent as "i" while its VisitID is empty and as
            // "u" otherwise; onPostExecute reads the same action back from the "visits"
            // acknowledgement.
            for (SOVisit soVsts : soVisitArrayList) {
                JSONObject VisitsObj = new JSONObject();
                String locaID = soVsts.LocalID;
                String visitID = soVsts.VisitID;
                String schlProgID = soVsts.SchoolProgramID;
                String schoolID = soVsts.SchoolID;
                String programID = soVsts.ProgramID;
                String VisitDate = soVsts.VisitDate;
                String Geo_location = soVsts.GeoLocation;
                String ApplicableClass = soVsts.ApplicableClass;
                String totAtt = soVsts.Attendance;
                String locAdd = soVsts.CreatedAt;
                String locMod = soVsts.ModifiedAt;
                String vdtype = soVsts.TypeOfData;
                Gson gson = new GsonBuilder().create();
                // Gson turns the visit's data list into a JsonArray. Its text is parsed again into
                // an org.json JSONArray below, because the request itself is built with org.json.
                JsonArray visitArray = gson.toJsonTree(soVsts.visitData).getAsJsonArray();
                String visitActive = soVsts.Active;

                if (visitID.equals(""))
                    VisitsObj.put("action", "i");
                else
                    VisitsObj.put("action", "u");
                VisitsObj.put("local_id", locaID);
                VisitsObj.put("visit_id", visitID);
                VisitsObj.put("school_program_id", schlProgID);
                VisitsObj.put("school_id", schoolID);
                VisitsObj.put("program_id", programID);
                VisitsObj.put("visit_date", VisitDate);
                VisitsObj.put("type_of_data", vdtype);
                // As with schools, geo_location is left out when the stored text does not parse
                // as an object.
                try {
                    VisitsObj.put("geo_location", new JSONObject(Geo_location));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VisitsObj.put("applicable_class", ApplicableClass);
                VisitsObj.put("total_attendance", totAtt);
                VisitsObj.put("local_created_at", locAdd);
                VisitsObj.put("local_modified_at", locMod);
                VisitsObj.put("active", visitActive);

                // A stored image is decoded, re-encoded as JPEG at quality 100 into a
                // "saved_images" folder on external storage and attached as a "visit_images[]"
                // part. The same file name goes into visit_images so each part can be matched to
                // its visit. A visit with local id 5 and school program id 77 gets a name like
                // visit_5_77_ followed by the current milliseconds and ".jpg". Without image bytes
                // the key is sent as "". If writing fails the key is left out.
                byte[] imageBytes = soVsts.visitImage;
                if (imageBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    try {
                        File sdCardDir = Environment.getExternalStorageDirectory();
                        String strDirectory = sdCardDir.toString() + "/" + "saved_images";
                        File folder = new File(strDirectory);
                        folder.mkdirs();
                        new Random();
                        String fileName = "visit_" + locaID + "_" + schlProgID + "_" +  System.currentTimeMillis() +  ".jpg";
                        File imageFile = new File(folder, fileName);
                        try {
                            file = imageFile;
                            // Because the name includes the current milliseconds, an existing file
                            // with that name exists only when two writes share the same
                            // millisecond; it is deleted before writing.
                            if (file.exists())
                                file.delete();
                            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                            } finally {
                                // Closing in finally releases the file even when compress throws,
                                // before the file is attached.
                                outStream.close();
                            }

                            if (file != null) {
                                // getMimeType derives the type from the ".jpg" extension through
                                // MimeTypeMap.
                                MediaType MEDIA_TYPE = MediaType.parse(getMimeType(file.toString()));
                                // RequestBody.create with a File reads the file when the request
                                // is written in doInBackground, so the image must still be on disk
                                // at that point; nothing here deletes it.
                                builder.addFormDataPart("visit_images[]", file.getName(), RequestBody.create(MEDIA_TYPE, file));
                                VisitsObj.put("visit_images", file.getName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    VisitsObj.put("visit_images", "");
                // Copies the Gson array into the request through its JSON text.
                VisitsObj.put("data", new JSONArray(visitArray.toString()));
                VisitsArr.put(VisitsObj);

            }

            requestBackUp.put("visits", VisitsArr);

            //Syncing Tests

            ArrayList<SOTests> soTestsArrayList = dbHelper.getTestsForSync();
            // Each test from getTestsForSync is sent with the level groups its program enables,
            // mirroring how onPostExecute reads them back. Its action is "i" while TestID is empty
            // and "u" otherwise.
            for (SOTests soTst : soTestsArrayList) {
                JSONObject TestsObj = new JSONObject();
                String locaID = soTst.LocalID;
                String testID = soTst.TestID;
                String schlProgID = soTst.SchoolProgramID;
                String schoolID = soTst.SchoolID;
                String programID = soTst.ProgramID;
                String ownerID = soTst.OwnerID;
                String TestDate = soTst.TestDate;
                String Lat = soTst.Latitude;
                String Long = soTst.Longitude;
                String ApplicableClass = soTst.ApplicableClass;
                String totStdLimit = soTst.TotalStudents;
                String totEnroll = soTst.TotalEnrolled;
                String govtOfficer = soTst.GovtOfficials;
                String partnerStaff = soTst.SyvitixPersonnel;
                String testtype = soTst.TestType;
                String present = soTst.Present;
                String verified = soTst.TestingVerified;
                String type_of_data = soTst.TypeOfData;
                String lang_beginner = soTst.LangBeginner;
                String lang_letter = soTst.LangLetter;
                String lang_word = soTst.LangWord;
                String lang_para = soTst.LangPara;
                String lang_story = soTst.LangStory;

                String math_beginner = soTst.MathBeginner;
                String math_one = soTst.MathOne;
                String math_ten = soTst.MathTen;
                String math_hundred = soTst.MathHundred;
                String operate_beginner = soTst.OperateBeginner;
                String math_addition = soTst.MathAddition;
                String math_subtraction = soTst.MathSubtraction;
                String math_multiplication = soTst.MathMultiplication;
                String math_division = soTst.MathDivision;
                String word_problem = soTst.WordProblem;
                String math_fraction = soTst.MathFraction;

                String eng_beginner = soTst.EngBeginner;
                String eng_capital = soTst.EngCapital;
                String eng_small = soTst.EngSmall;
                String eng_word = soTst.EngWord;
                String eng_sentence = soTst.EngSentence;
                String lang_learning_levels = soTst.LangLearningLevel;
                String math_learning_levels = soTst.MathLearningLevel;

                String locAdd = soTst.CreatedAt;
                String locMod = soTst.ModifiedAt;
                int visitActive = soTst.Active;
                Gson gson = new GsonBuilder().create();
                JsonArray testArray = gson.toJsonTree(soTst.TestData).getAsJsonArray();


                // The same program test parameter used in onPostExecute decides which level
                // objects are added below.
                String testParameter = dbHelper.getTestParameter(programID);
                JSONObject locationObject = new JSONObject();
                // The location is sent only when neither coordinate is exactly the text "0.0". For
                // example, Lat "12.5" with Long "0.0" sends no geo_location; the comparison is
                // textual, so "0" would still pass.
                if (!(Lat.equals("0.0"))) {
                    if (!(Long.equals("0.0"))) {
                        locationObject.put("lat", Lat);
                        locationObject.put("long", Long);
                    }
                }

                if (testID.equals(""))
                    TestsObj.put("action", "i");
                else
                    TestsObj.put("action", "u");

                TestsObj.put("local_id", locaID);
                TestsObj.put("test_id", testID);
                TestsObj.put("school_program_id", schlProgID);
                TestsObj.put("school_id", schoolID);
                TestsObj.put("program_id", programID);
                TestsObj.put("owner_id", ownerID);
                TestsObj.put("test_date", TestDate);
                if (locationObject.has("lat") && locationObject.has("long"))
                    TestsObj.put("geo_location", locationObject);
                TestsObj.put("total_students", totStdLimit);

                TestsObj.put("total_enrolled", totEnroll);
                TestsObj.put("govt_officials", govtOfficer);
                TestsObj.put("syvitix_personnel", partnerStaff);
                TestsObj.put("applicable_class", ApplicableClass);
                TestsObj.put("test_type", testtype);
                TestsObj.put("present", present);
                // testing_verified is sent only for program "12", although every test stores a
                // value.
                if (programID.equals("12")) {
                    TestsObj.put("testing_verified", verified);
                }
                TestsObj.put("type_of_data", type_of_data);

                // The language object is sent only when the stored pen-paper text is non-null,
                // even if that text is empty. The pen-paper object itself is added only when the
                // text is non-empty. It goes out as language_levels, while replies carry
                // language_learning_levels.
                if (testParameter.contains("language_learning")) {
                    JSONObject langObject = new JSONObject();
                    langObject.put("beginner", lang_beginner);
                    langObject.put("letter", lang_letter);
                    langObject.put("word", lang_word);
                    langObject.put("para", lang_para);
                    langObject.put("story", lang_story);
                    if (lang_learning_levels != null) {
                        if (!lang_learning_levels.equals("")) {
                            JSONObject lang_obj = new JSONObject(lang_learning_levels);
                            langObject.put("language_pen_paper", lang_obj);
                        }
                        TestsObj.put("language_levels", langObject);
                    }
                }
                if (testParameter.contains("number_recognition")) {
                    JSONObject numberObject = new JSONObject();
                    numberObject.put("beginner", math_beginner);
                    numberObject.put("1-9", math_one);
                    numberObject.put("10-99", math_ten);
                    numberObject.put("100-999", math_hundred);

                    // Number recognition carries only the four range fields.
                    TestsObj.put("number_recognition", numberObject);
                }
                // Only for program "12" is the stored fraction text parsed into an object. A parse
                // failure has no local catch and stops the request build through the outer catch.
                if (testParameter.contains("numerical_operations")) {
                    JSONObject numberObject = new JSONObject();
                    numberObject.put("beginner", operate_beginner);
                    numberObject.put("addition", math_addition);
                    numberObject.put("subtraction", math_subtraction);
                    numberObject.put("multiplication", math_multiplication);
                    numberObject.put("division", math_division);
                    if (programID.equals("12"))
                        numberObject.put("fraction", new JSONObject(math_fraction));

                    TestsObj.put("numerical_operations", numberObject);
                }
                // The combined math object is sent only when the program enables neither split
                // group, its parameter contains math_learning, the program id is not "29" and the
                // stored pen-paper text is non-null. Word problem, fraction and the operations
                // beginner field are not part of this object.
                if (!testParameter.contains("number_recognition") && !testParameter.contains("numerical_operations")) {
                    if (testParameter.contains("math_learning")&&!programID.equals("29")) {
                        JSONObject numberObject = new JSONObject();
                        numberObject.put("beginner", math_beginner);
                        numberObject.put("1-9", math_one);
                        numberObject.put("10-99", math_ten);
                        numberObject.put("100-999", math_hundred);
                        numberObject.put("addition", math_addition);
                        numberObject.put("subtraction", math_subtraction);
                        numberObject.put("multiplication", math_multiplication);
                        numberObject.put("division", math_division);

                        if (math_learning_levels != null) {
                            if (!math_learning_levels.equals("")) {
                                JSONObject math_obj = new JSONObject(math_learning_levels);
                                numberObject.put("math_pen_paper", math_obj);
                            }
                            TestsObj.put("math_levels", numberObject);
                        }
                    }
                }
                // The English keys depend on the program: letter/word/para/story for "12",
                // capital/small/word/sentence otherwise. This matches the reading side in
                // onPostExecute.
                if (testParameter.contains("english_learning")) {
                    JSONObject engObject = new JSONObject();
                    engObject.put("beginner", eng_beginner);
                    if (programID.equals("12")) {
                        engObject.put("letter", eng_capital);
                        engObject.put("word", eng_small);
                        engObject.put("para", eng_word);
                        engObject.put("story", eng_sentence);
                    } else {
                        engObject.put("capital", eng_capital);
                        engObject.put("small", eng_small);
                        engObject.put("word", eng_word);
                        engObject.put("sentence", eng_sentence);
                    }

                    TestsObj.put("english_levels", engObject);
                }

                TestsObj.put("local_created_at", locAdd);
                TestsObj.put("local_modified_at", locMod);
                TestsObj.put("active", visitActive);
                // Test data takes the same Gson-to-org.json route as visit data.
                TestsObj.put("data", new JSONArray(testArray.toString()));
                TestsArr.put(TestsObj);

            }

            requestBackUp.put("tests", TestsArr);

            //Syncing Batches
            ArrayList<SOBatches> soBatches = dbHelper.getBatchesForSync();
            // Batches are sent as "u" with their batch_id when BatchID is non-null and as "i"
            // otherwise. This is a null check, unlike the empty-string checks used for schools,
            // visits and tests.
            for (SOBatches soBtchs : soBatches) {
                JSONObject BatchesObj = new JSONObject();

                String locaID = soBtchs.LocalID;
                String schlProgID = soBtchs.ProgramID;
                String batchID = soBtchs.BatchID;
                String ownerID = soBtchs.OwnerID;
                String batchName = soBtchs.BatchName;
                String state = soBtchs.State;
                String district = soBtchs.DistrictID;
                String block = soBtchs.BlockID;
                String trnngStrtDt = soBtchs.TrainingStartDate;
                String expectedParticipants = soBtchs.ParticipantsExpected;
                String attendedParticipants = soBtchs.ParticipantsAttended;
                String trainingDays = soBtchs.TrainingDays;
                int verified = soBtchs.Verified;
                int fav = soBtchs.Fav;
                int Active = soBtchs.Active;

                if (batchID != null) {
                    BatchesObj.put("action", "u");
                    BatchesObj.put("batch_id", batchID);
                } else {
                    BatchesObj.put("action", "i");
                }
                BatchesObj.put("app_local_id", locaID);
                BatchesObj.put("program_id", schlProgID);
                BatchesObj.put("user_id", ownerID);
                BatchesObj.put("batch_name", batchName);
                BatchesObj.put("state", state);
                BatchesObj.put("district_id", district);
                BatchesObj.put("block_id", block);
                BatchesObj.put("training_start_date", trnngStrtDt);
                BatchesObj.put("expected_participants", expectedParticipants);
                BatchesObj.put("first_time_attendants", attendedParticipants);
                BatchesObj.put("total_training_days", trainingDays);
                BatchesObj.put("verified", verified);
                BatchesObj.put("favourite", fav);
                BatchesObj.put("active", Active);

                JSONArray trainingsArr = new JSONArray();
                // Trainings are fetched by the batch's local id and nested under the batch. Each
                // carries its own app_local_id so the "i" acknowledgement in onPostExecute can
                // return a training_id for it.
                ArrayList<SOTrainingVisit> soTrainingVisits = dbHelper.getTrainingVisitsForSync(locaID);

                for (SOTrainingVisit soTrm : soTrainingVisits) {
                    JSONObject trainingsObj = new JSONObject();
                    String trmLocId = soTrm.LocalID;
                    String trmVisitId = soTrm.VisitID;
                    String trmBatchId = soTrm.BatchID;
                    String trmProgrmId = soTrm.ProgramID;
                    String trmVisitDate = soTrm.VisitDate;
                    String trmLatLong = soTrm.GeoLocation;
                    String trmDt = soTrm.CreatedAt;
                    // The training's data list is converted through Gson text to an org.json
                    // array, as is done for visit data.
                    String trmData = new GsonBuilder().create().toJsonTree(soTrm.VisitData).getAsJsonArray().toString();
                    String trmActive = soTrm.Active;

                    trainingsObj.put("app_local_id", trmLocId);
                    trainingsObj.put("visit_date", trmVisitDate);
                    trainingsObj.put("app_local_created_at", trmDt);
                    trainingsObj.put("active", trmActive);
                    trainingsObj.put("data", new JSONArray(trmData));
                    trainingsArr.put(trainingsObj);
                }
                BatchesObj.put("trainings", trainingsArr);

                JSONArray attendanceLogsArr = new JSONArray();
                // Attendance logs are also fetched by the batch's local id. The server answers
                // each one with an att_log_id keyed by app_local_id.
                ArrayList<SOAttendance> soAttendances = dbHelper.getAttendanceForSync(locaID);

                for (SOAttendance soAtt : soAttendances) {
                    JSONObject attendanceObj = new JSONObject();

                    String attLogLocId = soAtt.LocalID;
                    String attLogId = soAtt.AttendanceID;
                    String attLogBatchId = soAtt.BatchID;
                    String attLogProgrmId = soAtt.ProgramID;
                    String attLogDay = soAtt.Day;
                    String participants = soAtt.Participants;
                    String attLogDt = soAtt.CreatedAt;
                    int attLogActive = soAtt.Active;

                    attendanceObj.put("app_local_id", attLogLocId);
                    attendanceObj.put("visit_day", attLogDay);
                    attendanceObj.put("participants_attended", participants);
                    attendanceObj.put("app_local_created_at", attLogDt);
                    attendanceObj.put("active", attLogActive);

                    attendanceLogsArr.put(attendanceObj);
                }
                BatchesObj.put("attendance", attendanceLogsArr);

                BatchesArr.put(BatchesObj);
            }
            // Batches are added last. An exception in any earlier section means this key is never
            // written.
            requestBackUp.put("batches", BatchesArr);
            //Syncing Batches Ends

            dbHelper.close();

        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            GeneralClass.saveExceptions("STACKTRACE : " + errors.toString());
        }

        // The masked copy is logged after the build, whether or not an exception stopped it part
        // way.
        GeneralClass.saveRequest("BACKGROUND SERVICE REQUEST : " + requestForLog(requestBackUp.toString()));
        return requestBackUp.toString();
    }

    /**
     * Parses the request text into a separate object and replaces the profile password with "****"
     * when one is present. Only that copy changes, never the text that is sent. Text that does not
     * parse gives "", so only the caller's prefix is logged.
     */
    private static String requestForLog(String request) {
        try {
            JSONObject copy = new JSONObject(request);
            JSONObject profile = copy.optJSONObject("profile");
            if (profile != null && profile.has("password")) {
                profile.put("password", "****");
            }
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Takes the extension from the path text and looks up its MIME type in MimeTypeMap; for
     * "visit_5_77_1.jpg" the extension is "jpg". The result is null when there is no extension or
     * the extension is not known to MimeTypeMap.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
