/*
 * Runs one two-way sync between the local database and a server each time the service handles an
 * intent on its worker thread. onHandleIntent holds a partial wake lock and opens DBHelper. It
 * then has generateRequest gather the user id, eight stored timestamps and the pending profile,
 * schools, visits and tests into one JSON string, which it posts as the form field "request".
 * processResponse applies the reply: it maps local ids to server ids, marks sent rows as synced,
 * inserts, updates or removes rows the server reports as modified, stores the new timestamps and
 * calls deleteRemovedRecords. Both methods read the context field, so onHandleIntent must set it
 * before calling them.
 */
package com.syvitix.govpartner.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOProfile;
import com.syvitix.govpartner.Database.SOSchools;
import com.syvitix.govpartner.Database.SOTests;
import com.syvitix.govpartner.Database.SOVisit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every sync step runs synchronously, one after another, on the IntentService worker thread: the
 * database reads, the HTTP call and the database writes.
 */
public class SyncService extends IntentService {
    /**
     * Used both as the log tag and, through the constructor, as the name of the worker thread.
     */
    static String TAG = "GovPartnerService";
    SharedPreferences sharedPreferences;
    DBHelper dbHelper;
    Context context;
    /**
     * Filled from SharedPreferences on each generateRequest call, so these fields only reflect the
     * values read for the request currently being built.
     */
    private String USER_ID;
    /**
     * Each timestamp defaults to an empty string when no sync has stored one yet. processResponse
     * overwrites all eight after a successful reply, so the next request sends the newer values.
     */
    private String TIMESTAMP_STATES;
    private String TIMESTAMP_DISTRICTS;
    private String TIMESTAMP_BLOCKS;
    private String TIMESTAMP_CLUSTERS;
    private String TIMESTAMP_PERSONNEL_TYPES;
    private String TIMESTAMP_SCHOOLS;
    private String TIMESTAMP_VISITS;
    private String TIMESTAMP_TESTS;
    /**
     * One client per service instance, used only through the blocking execute call in
     * onHandleIntent.
     */
    OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Read once when the service object is created, so every run of this instance posts to the
     * same URL.
     */
    String SERVER = PreferencesClass.SERVER_URL_BACKGROUND;
    PowerManager powerManager;
    /**
     * Acquired at the start of onHandleIntent and released at its end, so the CPU keeps running
     * through the network call and the database writes even with the screen off.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * IntentService takes the thread name from this argument; TAG is passed so log lines and the
     * thread share one label.
     */
    public SyncService() {
        super(TAG);
    }

    /**
     * Runs one full sync: build the request, post it, apply the reply, then tidy up. Building
     * happens before any network I/O, and the reply is applied only after the call returns. If the
     * call fails or the status is not 2xx, response stays an empty string, and processResponse
     * then fails to parse it and logs the error instead of changing the database.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Stored in a field because generateRequest, processResponse and persistImage all read
        // context. It must be set before generateRequest runs.
        context = getApplicationContext();
        dbHelper = new DBHelper(context);
        // The helper is opened here and again inside generateRequest and processResponse. Each of
        // those methods closes it when it finishes its own part.
        dbHelper.open();
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps only the CPU awake. It is acquired with no timeout, so the
        // release call near the end of this method is what frees it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
        // Starts empty so that a failed or unsuccessful call hands processResponse an empty
        // string; parsing "" as JSON throws, and processResponse catches and logs that.
        String response = "";
        // Builds the whole payload, and writes visit images to files, before the HTTP call is
        // made.
        String postData = generateRequest();
        // Sends the JSON as one form-encoded field named "request", not as a JSON body.
        FormBody formBody = new FormBody.Builder()
                .add("request", postData)
                .build();
        Request request = new Request.Builder()
                .url(SERVER)
                .post(formBody)
                .build();
        try {
            // execute blocks until the server answers or the call fails. Blocking is acceptable
            // here because this method already runs off the main thread.
            Response response1 = okHttpClient.newCall(request).execute();
            // For a non-2xx status the body is never read, so response keeps its empty value.
            if (response1.isSuccessful()) {
                response = response1.body().string();
            }
            // Closing the response returns its connection to the client's pool; body().string()
            // has already read the body in full.
            response1.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // processResponse catches its own JSONException cases internally, so this outer catch
            // only covers what it rethrows under its declared throws clause.
            processResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleanup order: close the database, release the wake lock, then stop the service.
        dbHelper.close();
        wakeLock.release();
        stopSelf();
    }

    /**
     * Returns the request as a JSON string of the form {user, timestamps{8 keys}, profile{},
     * schools[], visits[], tests[]}. Schools, visits and tests each carry action "i" when no
     * server id exists yet and "u" otherwise. processResponse reads those actions back from the
     * server's echo.
     */
    public String generateRequest() {
        JSONObject request = new JSONObject();
        JSONObject jsonObjectProfile = new JSONObject();
        JSONObject jsonObjectTimestamps = new JSONObject();
        JSONArray jsonObjectSchool = new JSONArray();
        JSONObject jsonObjectSchoolItem;
        JSONArray jsonObjectVisits = new JSONArray();
        JSONObject jsonObjectVisitsItem;
        JSONArray jsonObjectTests = new JSONArray();
        JSONObject jsonObjectTestsItem;
        // Preferences are read again on every call, so a timestamp committed by the previous
        // processResponse is picked up here.
        sharedPreferences = context.getSharedPreferences(PreferencesClass.APP_PREFERENCES, 0);
        // Missing keys come back as empty strings, and an empty string is what gets sent for a
        // table that has never synced.
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");
        // Each value is logged at error level so it shows in logcat without lowering the log
        // filter.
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
        // All sections are built inside this one try. If any step throws, for example an
        // enrollment field holding non-JSON text, the sections after it are never put. The partly
        // built request is still returned, so it may lack "schools", "visits" or "tests"
        // altogether.
        try {
            // Job 1: Create Request
            request.put("user", USER_ID);

            // Job 2: Create Timestamp
            jsonObjectTimestamps.put("states", TIMESTAMP_STATES);
            // The timestamps object always carries all eight keys, whether or not their values are
            // empty, because processResponse also expects eight timestamps in the reply.
            jsonObjectTimestamps.put("districts", TIMESTAMP_DISTRICTS);
            jsonObjectTimestamps.put("blocks", TIMESTAMP_BLOCKS);
            jsonObjectTimestamps.put("clusters", TIMESTAMP_CLUSTERS);
            jsonObjectTimestamps.put("personnel_types", TIMESTAMP_PERSONNEL_TYPES);
            jsonObjectTimestamps.put("schools", TIMESTAMP_SCHOOLS);
            jsonObjectTimestamps.put("visits", TIMESTAMP_VISITS);
            jsonObjectTimestamps.put("tests", TIMESTAMP_TESTS);
            request.put("timestamps", jsonObjectTimestamps);

            // Job 3: Create Profile
            dbHelper.open();
            // The profile is filled only while getProfileSyncStatus reports 0. Otherwise "profile"
            // is sent as an empty object, and processResponse's log masking then finds no password
            // to hide.
            if (dbHelper.getProfileSyncStatus() == 0) {
                // Each iteration writes the same keys into one shared object, so if getProfile
                // returns several rows, the last row's values are the ones sent.
                for (DOProfile doProfile : dbHelper.getProfile()) {
                    String firstName = doProfile.FirstName;
                    String lastName = doProfile.LastName;
                    String birthDate = doProfile.BirthDate;
                    String gender = doProfile.Gender;
                    String personnelType = doProfile.PersonnelType;
                    String phoneNumber = doProfile.PhoneNumber;
                    String password = doProfile.Password;
                    String lastLogin = doProfile.LastLogin;
                    Log.d("jsonObjectGeoLocation", doProfile.GeoLocation);
                    // Starts as null. In org.json, putting a null value removes the key, so
                    // geo_location is left out unless a usable value is found below.
                    String jsonObjectGeoLocation = null;
                    try {
                        // If GeoLocation is null, calling equals throws, and the catch below
                        // leaves jsonObjectGeoLocation as null.
                        String JSONobject = doProfile.GeoLocation;
                        // The literal text "null" is treated the same as no location, so the key
                        // is dropped and not sent as that string.
                        if (!JSONobject.equals("null"))
                            jsonObjectGeoLocation = doProfile.GeoLocation;
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsonObjectGeoLocation = null;
                    }

                    // The profile keys use the server's names, such as "dob" and "mobile", not the
                    // DOProfile field names.
                    jsonObjectProfile.put("first_name", firstName);
                    jsonObjectProfile.put("last_name", lastName);
                    jsonObjectProfile.put("dob", birthDate);
                    jsonObjectProfile.put("gender", gender);
                    jsonObjectProfile.put("personnel_type", personnelType);
                    jsonObjectProfile.put("mobile", phoneNumber);
                    // The password goes into the returned request as stored. Only the copy written
                    // by saveRequestResponse is masked, further down.
                    jsonObjectProfile.put("password", password);
                    jsonObjectProfile.put("last_login", lastLogin);
                    // Put last. When the value is null, this call removes the key, so geo_location
                    // is absent from the profile object.
                    jsonObjectProfile.put("geo_location", jsonObjectGeoLocation);
                }
            }
            // Put even when empty, so the request always has a "profile" key.
            request.put("profile", jsonObjectProfile);

            // Job 4: Create Schools
            for (SOSchools soSchools : dbHelper.getSchoolsForSync()) {
                // A fresh object per school, because the JSONArray keeps a reference to each item
                // added to it.
                jsonObjectSchoolItem = new JSONObject();
                String localID = soSchools.LocalID;
                String schoolProgramID = soSchools.SchoolProgramID;
                String schoolDetailsID = soSchools.SchoolDetailsID;
                String hm_name = soSchools.HMName;
                String hm_contact = soSchools.HMContact;
                String crcc_name = soSchools.CRCName;
                String crcc_contact = soSchools.CRCContact;
                String total_teachers_trained = soSchools.TotalTrained;
                int verified = soSchools.SchoolVerified;
                String enrollment = soSchools.STD3;
                String std4 = soSchools.STD4;
                String std5 = soSchools.STD5;
                int favourite = soSchools.Fav;
                int active = soSchools.Active;
                // An empty SchoolDetailsID means the server has not yet assigned a detail id, so
                // the row is sent as an insert ("i"). Any other value sends it as an update ("u").
                if (schoolDetailsID.equals(""))
                    jsonObjectSchoolItem.put("action", "i");
                else
                    jsonObjectSchoolItem.put("action", "u");
                jsonObjectSchoolItem.put("local_id", localID);
                jsonObjectSchoolItem.put("school_program_id", schoolProgramID);
                jsonObjectSchoolItem.put("school_detail_id", schoolDetailsID);
                jsonObjectSchoolItem.put("hm_name", hm_name);
                jsonObjectSchoolItem.put("hm_contact", hm_contact);
                jsonObjectSchoolItem.put("crcc_name", crcc_name);
                jsonObjectSchoolItem.put("crcc_contact", crcc_contact);
                jsonObjectSchoolItem.put("total_teachers_trained", total_teachers_trained);
                // verified, favourite and active are sent as JSON numbers, while the other school
                // fields are sent as strings.
                jsonObjectSchoolItem.put("verified", verified);
                // STD3 holds the enrollment as JSON object text, parsed here so it nests as an
                // object. Empty text is sent as an empty string, and any other non-JSON text
                // throws, which ends the build at this school.
                if (!enrollment.equals("")) {
                    JSONObject jsonObjectEnrollment = new JSONObject(enrollment);
                    // Nesting the parsed object, rather than the raw string, means the server
                    // receives structured class enrollments.
                    jsonObjectSchoolItem.put("class_enrollments", jsonObjectEnrollment);
                } else {
                    jsonObjectSchoolItem.put("class_enrollments", "");
                }
                jsonObjectSchoolItem.put("favourite", favourite);
                jsonObjectSchoolItem.put("active", active);
                jsonObjectSchool.put(jsonObjectSchoolItem);
            }
            // Put after the loop, so an empty list from getSchoolsForSync yields "schools": [].
            request.put("schools", jsonObjectSchool);

            // Job 5: Create Visits
            for (SOVisit soVisit : dbHelper.getNewVisitsForSync()) {
                // A new item per visit for the same reason as the school items: the array keeps
                // references.
                jsonObjectVisitsItem = new JSONObject();
                String localID = soVisit.LocalID;
                String visitID = soVisit.VisitID;
                String schoolProgramID = soVisit.SchoolProgramID;
                String schoolID = soVisit.SchoolID;
                String programID = soVisit.ProgramID;
                String visitDate = soVisit.VisitDate;
                String geoLocation1 = soVisit.GeoLocation;
                String applicableClass = soVisit.ApplicableClass;
                String attendance = soVisit.Attendance;
                String createdAt = soVisit.CreatedAt;
                String modifiedAt = soVisit.ModifiedAt;
                Bitmap bitmap = null;
                // Image bytes stored with the visit. bitmap stays null when there are none, and
                // BitmapFactory.decodeByteArray also returns null when the bytes cannot be
                // decoded.
                byte[] VisitImage = soVisit.getVisitImage();
                String visitUrl = soVisit.getVisiturl();
                if (VisitImage != null) {
                    bitmap = BitmapFactory.decodeByteArray(VisitImage, 0, VisitImage.length);
                }
                // Gson turns visitData into a JSON tree. getAsJsonArray throws if it is not an
                // array, which the outer catch handles by ending the build.
                JsonArray jsonArray = new GsonBuilder().create().toJsonTree(soVisit.visitData).getAsJsonArray();
                String active = soVisit.Active;
                // Same insert/update rule as schools, keyed on visitID being empty.
                if (visitID.equals(""))
                    jsonObjectVisitsItem.put("action", "i");
                else
                    jsonObjectVisitsItem.put("action", "u");
                jsonObjectVisitsItem.put("local_id", localID);
                jsonObjectVisitsItem.put("visit_id", visitID);
                jsonObjectVisitsItem.put("school_program_id", schoolProgramID);
                jsonObjectVisitsItem.put("school_id", schoolID);
                jsonObjectVisitsItem.put("program_id", programID);
                // persistImage writes the bitmap to <localID>.jpg in app storage and returns the
                // File. org.json serialises a File through toString, so its path text ends up in
                // the request.
                try {
                    // With a null bitmap, compress fails inside persistImage, which catches that
                    // and still returns the File. This local try only guards the put itself.
                    jsonObjectVisitsItem.put("visit_images", persistImage(bitmap, localID));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonObjectVisitsItem.put("visit_date", visitDate);
                // The stored location must be JSON object text. Anything else throws here and ends
                // the build, so visit_date and later keys of this visit are never added.
                JSONObject jsonObjectGeoLocation = new JSONObject(geoLocation1);
                jsonObjectVisitsItem.put("geo_location", jsonObjectGeoLocation);
                jsonObjectVisitsItem.put("applicable_class", applicableClass);
                jsonObjectVisitsItem.put("total_attendance", attendance);
                jsonObjectVisitsItem.put("local_created_at", createdAt);
                jsonObjectVisitsItem.put("local_modified_at", modifiedAt);
                jsonObjectVisitsItem.put("active", active);
                // The Gson array is converted through its string form, because org.json cannot
                // hold Gson elements directly.
                JSONArray jsonObjectVisitsDataitem = new JSONArray(jsonArray.toString());
                jsonObjectVisitsItem.put("data", jsonObjectVisitsDataitem);

                // Added only after every key is set, so a visit that fails partway never enters
                // the array.
                jsonObjectVisits.put(jsonObjectVisitsItem);
            }
            request.put("visits", jsonObjectVisits);

            // Job 6: Create Tests
            for (SOTests soTests : dbHelper.getTestsForSync()) {
                // A new item per test, added to jsonObjectTests at the end of each loop pass.
                jsonObjectTestsItem = new JSONObject();
                String localID = soTests.LocalID;
                String testID = soTests.TestID;
                String schoolProgramID = soTests.SchoolProgramID;
                String schoolID = soTests.SchoolID;
                String programID = soTests.ProgramID;
                String ownerID = soTests.OwnerID;
                String testDate = soTests.TestDate;
                String latitude = soTests.Latitude;
                String longitude = soTests.Longitude;
                String applicableClass = soTests.ApplicableClass;
                String totalStudents = soTests.TotalStudents;
                String testType = soTests.TestType;
                String present = soTests.Present;
                String testingVerified = soTests.TestingVerified;
                String languageLevelBeginner = soTests.LangBeginner;
                String languageLevelLetterWord = soTests.LangLetter;
                String languageLevelWord = soTests.LangWord;
                String languageLevelParagraph = soTests.LangPara;
                String languageLevelStory = soTests.LangStory;
                String mathsLevelBeginner = soTests.MathBeginner;
                String mathsLevelOneDigit = soTests.MathOne;
                String mathsLevelTwoDigit = soTests.MathTen;
                String mathsLevelThreeDigit = soTests.MathHundred;
                String numerousOperationLearningLevelBeginner = soTests.OperateBeginner;
                String numerousOperationLearningLevelAddition = soTests.MathAddition;
                String numerousOperationLearningLevelSubtraction = soTests.MathSubtraction;
                String numerousOperationLearningLevelMultiplication = soTests.MathMultiplication;
                String numerousOperationLearningLevelDivision = soTests.MathDivision;
                String numerousOperationLearningLevelWordProblem = soTests.WordProblem;
                String numerousOperationLearningLevelFraction = soTests.MathFraction;
                String englishLevelBeginner = soTests.EngBeginner;
                String englishLevelA = soTests.EngCapital;
                String englishLevelB = soTests.EngSmall;
                String englishLevelC = soTests.EngWord;
                String englishLevelD = soTests.EngSentence;
                String languagePenPaper = soTests.LangLearningLevel;
                String mathsPenPaper = soTests.MathLearningLevel;
                String createdAt = soTests.CreatedAt;
                String modifiedAt = soTests.ModifiedAt;
                int active = soTests.Active;
                // The test parameter text for the program decides which score groups are sent. It
                // is matched with contains, so "language_learning,english_learning" turns on those
                // two groups and, since neither maths name appears, the combined math_levels group
                // as well.
                String testParam = dbHelper.getTestParameter(programID);
                // Latitude and longitude are stored as separate strings but sent together as one
                // geo_location object with keys "lat" and "long".
                JSONObject geoLocation = new JSONObject();
                geoLocation.put("lat", latitude);
                geoLocation.put("long", longitude);
                // Same insert/update rule as schools and visits, keyed on testID being empty.
                if (testID.equals(""))
                    jsonObjectTestsItem.put("action", "i");
                else
                    jsonObjectTestsItem.put("action", "u");
                jsonObjectTestsItem.put("local_id", localID);
                jsonObjectTestsItem.put("test_id", testID);
                jsonObjectTestsItem.put("school_program_id", schoolProgramID);
                jsonObjectTestsItem.put("school_id", schoolID);
                jsonObjectTestsItem.put("program_id", programID);
                jsonObjectTestsItem.put("owner_id", ownerID);
                jsonObjectTestsItem.put("test_date", testDate);
                jsonObjectTestsItem.put("geo_location", geoLocation);
                jsonObjectTestsItem.put("total_students", totalStudents);
                jsonObjectTestsItem.put("applicable_class", applicableClass);
                jsonObjectTestsItem.put("test_type", testType);
                jsonObjectTestsItem.put("present", present);
                // testing_verified is sent only when the program id is the string "12". For every
                // other program the key is absent.
                if (programID.equals("12"))
                    jsonObjectTestsItem.put("testing_verified", testingVerified);
                // The language group is sent only when the test parameter mentions
                // language_learning. The level values are sent as the stored strings.
                if (testParam.contains("language_learning")) {
                    JSONObject languageLevels = new JSONObject();
                    languageLevels.put("beginner", languageLevelBeginner);
                    languageLevels.put("letter", languageLevelLetterWord);
                    languageLevels.put("word", languageLevelWord);
                    languageLevels.put("para", languageLevelParagraph);
                    languageLevels.put("story", languageLevelStory);
                    //language pen Paper
                    if (!languagePenPaper.equals("")) {
                        // Pen-and-paper data is stored as JSON object text and nested only when
                        // non-empty. Non-JSON text throws and ends the build.
                        JSONObject languageLearning = new JSONObject(languagePenPaper);
                        languageLevels.put("language_pen_paper", languageLearning);
                    }
                    jsonObjectTestsItem.put("language_levels", languageLevels);
                }
                // number_recognition and numerical_operations are separate groups, and each is
                // sent only when its name appears in the test parameter. With "number_recognition"
                // alone, only the 1-9, 10-99 and 100-999 counts go out.
                if (testParam.contains("number_recognition")) {
                    JSONObject mathsLevels = new JSONObject();
                    mathsLevels.put("beginner", mathsLevelBeginner);
                    mathsLevels.put("1-9", mathsLevelOneDigit);
                    mathsLevels.put("10-99", mathsLevelTwoDigit);
                    mathsLevels.put("100-999", mathsLevelThreeDigit);
                    jsonObjectTestsItem.put("number_recognition", mathsLevels);
                }
                // Holds the operation levels. Beginner here comes from OperateBeginner, not from
                // MathBeginner, which is what the combined group uses.
                if (testParam.contains("numerical_operations")) {
                    JSONObject numerousOperationLevels = new JSONObject();
                    numerousOperationLevels.put("beginner", numerousOperationLearningLevelBeginner);
                    numerousOperationLevels.put("addition", numerousOperationLearningLevelAddition);
                    numerousOperationLevels.put("subtraction", numerousOperationLearningLevelSubtraction);
                    numerousOperationLevels.put("multiplication", numerousOperationLearningLevelMultiplication);
                    numerousOperationLevels.put("division", numerousOperationLearningLevelDivision);
                    // For program "12" the fraction text must parse as a JSON object. An empty or
                    // non-JSON value throws and ends the build.
                    if (programID.equals("12")) {
                        JSONObject fractionLeveldata = new JSONObject(numerousOperationLearningLevelFraction);
                        numerousOperationLevels.put("fraction", fractionLeveldata);
                    }
                    // For program "23" the word-problem text is parsed and nested in the same way;
                    // other programs leave word_problem out of this group.
                    if (programID.equals("23")) {
                        JSONObject wordProblemdata = new JSONObject(numerousOperationLearningLevelWordProblem);
                        numerousOperationLevels.put("word_problem", wordProblemdata);
                    }
                    jsonObjectTestsItem.put("numerical_operations", numerousOperationLevels);
                }
                // When the parameter mentions neither maths group, one combined math_levels object
                // is sent, holding recognition counts, operations and optional pen-and-paper data.
                // processResponse reads the same combined form back from math_learning_levels.
                if (!testParam.contains("number_recognition") && !testParam.contains("numerical_operations")) {
                    JSONObject mathsLevels = new JSONObject();
                    mathsLevels.put("beginner", mathsLevelBeginner);
                    mathsLevels.put("1-9", mathsLevelOneDigit);
                    mathsLevels.put("10-99", mathsLevelTwoDigit);
                    mathsLevels.put("100-999", mathsLevelThreeDigit);
                    mathsLevels.put("addition", numerousOperationLearningLevelAddition);
                    mathsLevels.put("subtraction", numerousOperationLearningLevelSubtraction);
                    mathsLevels.put("multiplication", numerousOperationLearningLevelMultiplication);
                    mathsLevels.put("division", numerousOperationLearningLevelDivision);
                    // In the combined group only program "6" adds word_problem, and its stored
                    // text must parse as a JSON object.
                    if (programID.equals("6")) {
                        JSONObject wordProblemdata = new JSONObject(numerousOperationLearningLevelWordProblem);
                        mathsLevels.put("word_problem", wordProblemdata);
                    }
                    // Math pen-and-paper is nested only when non-empty, matching the language
                    // group's handling.
                    if (!mathsPenPaper.equals("")) {
                        JSONObject mathsLearning = new JSONObject(mathsPenPaper);
                        mathsLevels.put("math_pen_paper", mathsLearning);
                    }
                    jsonObjectTestsItem.put("math_levels", mathsLevels);
                }

                // The English group is sent only when the parameter mentions english_learning. The
                // same four stored fields are sent under different keys depending on the program.
                if (testParam.contains("english_learning")) {
                    JSONObject englishLevels = new JSONObject();
                    englishLevels.put("beginner", englishLevelBeginner);
                    // Program "12" sends EngCapital, EngSmall, EngWord and EngSentence as letter,
                    // word, para and story. processResponse reads them back by the same keys for
                    // that program.
                    if (programID.equals("12")) {
                        englishLevels.put("letter", englishLevelA);
                        englishLevels.put("word", englishLevelB);
                        englishLevels.put("para", englishLevelC);
                        englishLevels.put("story", englishLevelD);
                    } else {
                        // Every program other than "12" uses the keys capital, small, word and
                        // sentence for the same four fields.
                        englishLevels.put("capital", englishLevelA);
                        englishLevels.put("small", englishLevelB);
                        englishLevels.put("word", englishLevelC);
                        englishLevels.put("sentence", englishLevelD);
                    }
                    jsonObjectTestsItem.put("english_levels", englishLevels);
                }
                // Local creation and modification times are sent under local_ names;
                // processResponse reads them back from tests_modified under the same keys.
                jsonObjectTestsItem.put("local_created_at", createdAt);
                jsonObjectTestsItem.put("local_modified_at", modifiedAt);
                // active is sent as a number. Rows that come back inactive in tests_modified are
                // removed locally.
                jsonObjectTestsItem.put("active", active);
                jsonObjectTests.put(jsonObjectTestsItem);
            }
            // Put after the loop, so no pending tests means "tests": [].
            request.put("tests", jsonObjectTests);

            // Closes the helper opened for this build when every section succeeds. onHandleIntent
            // also calls close after processResponse.
            dbHelper.close();
        } catch (Exception e) {
            // Catches JSON failures and runtime failures alike, such as a Gson array mismatch or a
            // null field. The message is recorded through saveExceptions, and the request built so
            // far is still returned.
            e.printStackTrace();
            GeneralClass.saveExceptions("BACKGROUND SERVICE REQUEST JSON : " + e.getMessage());
        }
        // Mask the profile password in the saved copy of the request
        String requestLog = request.toString();
        // The request is copied by re-parsing its text, so masking the password cannot alter the
        // request that is returned.
        try {
            JSONObject requestLogCopy = new JSONObject(requestLog);
            // optJSONObject returns null when "profile" is missing. When the profile object is
            // empty it has no "password" key, and nothing is replaced.
            JSONObject profileLogCopy = requestLogCopy.optJSONObject("profile");
            if (profileLogCopy != null && profileLogCopy.has("password"))
                profileLogCopy.put("password", "***");
            // If re-parsing fails, requestLog keeps the unmasked text and is logged that way.
            requestLog = requestLogCopy.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the masked copy reaches the request/response log.
        GeneralClass.saveRequestResponse("BACKGROUND SERVICE REQUEST : " + requestLog);
        // Returns a fresh serialisation of the original object, password included, and this is
        // what onHandleIntent posts.
        return request.toString();
    }

    /**
     * Applies the server reply in a fixed order: profile flag, reference tables, id mappings for
     * sent schools, modified schools, visit mappings, modified visits, test mappings, modified
     * tests, transfers, timestamps, then removed records. Timestamps are saved only after all
     * earlier sections succeed. If a required key is missing, getString throws and the catch skips
     * the rest, so the next request sends the old timestamps again.
     */
    public void processResponse(String response) throws JSONException {
        // Logs the raw reply, including an empty string when the HTTP call failed.
        Log.e(TAG, "RESPONSE: " + response);
        JSONObject responseJSON = null;
        try {
            // Parsing an empty or non-JSON reply throws here, and the catch at the end records it
            // without touching the database.
            responseJSON = new JSONObject(response);
            GeneralClass.saveRequestResponse("BACKGROUND SERVICE RESPONSE : " + responseJSON.toString());
            // getString throws if "status" is absent. Any value other than "success" shows a toast
            // and leaves the database and timestamps unchanged.
            String status = responseJSON.getString("status");
            if (status.equals("success")) {
                //Job 1 : Update Profile Sync Status
                dbHelper.open();
                // Called on every successful reply, whether or not this run's request carried a
                // profile.
                dbHelper.updateProfileSync(1, 1);

                //Job 3 : State Table
                JSONArray jsonArrayState = responseJSON.optJSONArray("states");
                // Each state is passed to updateState with its active flag read as an int. The
                // same pattern repeats for districts, blocks, clusters and personnel types.
                for (int i = 0; i < jsonArrayState.length(); i++) {
                    JSONObject jsonObjectStatesItem = jsonArrayState.getJSONObject(i);
                    String stateID = jsonObjectStatesItem.getString("state_id");
                    String stateCode = jsonObjectStatesItem.getString("state_code");
                    String stateName = jsonObjectStatesItem.getString("name_of_state");
                    int stateActive = jsonObjectStatesItem.getInt("active");
                    dbHelper.updateState(stateID, stateCode, stateName, stateActive);
                }

                //Job 4 : District Table
                JSONArray jsonArrayDistrict = responseJSON.optJSONArray("districts");
                // Each district carries its parent state_id; the write goes through updateDistrict
                // with the row's active flag.
                for (int i = 0; i < jsonArrayDistrict.length(); i++) {
                    JSONObject jsonObjectDistrictsItem = jsonArrayDistrict.getJSONObject(i);
                    String DistrictID = jsonObjectDistrictsItem.getString("district_id");
                    String DistrictName = jsonObjectDistrictsItem.getString("district_name");
                    String StateID = jsonObjectDistrictsItem.getString("state_id");
                    int districtActive = jsonObjectDistrictsItem.getInt("active");
                    dbHelper.updateDistrict(DistrictID, DistrictName, StateID, districtActive);
                }

                //Job 5 : Block Table
                JSONArray jsonArrayBlock = responseJSON.optJSONArray("blocks");
                // Each block carries its parent district_id; the write goes through updateBlock
                // with the row's active flag.
                for (int i = 0; i < jsonArrayBlock.length(); i++) {
                    JSONObject jsonObjectBlocksItem = jsonArrayBlock.getJSONObject(i);
                    String BlockID = jsonObjectBlocksItem.getString("block_id");
                    String BlockName = jsonObjectBlocksItem.getString("block_name");
                    String DistrictID = jsonObjectBlocksItem.getString("district_id");
                    int blockActive = jsonObjectBlocksItem.getInt("active");
                    dbHelper.updateBlock(BlockID, BlockName, DistrictID, blockActive);
                }

                //Job 6 : Cluster Table
                JSONArray jsonArrayCluster = responseJSON.optJSONArray("clusters");
                // Each cluster carries its parent block_id; the write goes through updateCluster
                // with the row's active flag.
                for (int i = 0; i < jsonArrayCluster.length(); i++) {
                    JSONObject jsonObjectClustersItem = jsonArrayCluster.getJSONObject(i);
                    String ClusterID = jsonObjectClustersItem.getString("cluster_id");
                    String ClusterName = jsonObjectClustersItem.getString("cluster_name");
                    String BlockID = jsonObjectClustersItem.getString("block_id");
                    int clusterActive = jsonObjectClustersItem.getInt("active");
                    dbHelper.updateCluster(ClusterID, ClusterName, BlockID, clusterActive);
                }

                //Job 7 : Personnel Type Table
                JSONArray jsonArrayPersonnelType = responseJSON.optJSONArray("personnel_types");
                dbHelper.open();
                // Personnel types carry only an id, a name and an active flag.
                for (int i = 0; i < jsonArrayPersonnelType.length(); i++) {
                    JSONObject jsonObjectPersonnelTypesItem = jsonArrayPersonnelType.getJSONObject(i);
                    String PersonnelID = jsonObjectPersonnelTypesItem.getString("pt_id");
                    String PersonnelType = jsonObjectPersonnelTypesItem.getString("personnel_type");
                    int ptActive = jsonObjectPersonnelTypesItem.getInt("active");
                    dbHelper.updatePersonnel(PersonnelID, PersonnelType, ptActive);
                }

                //Job 8 : Update Owner ID in School Table based on Local School ID
                JSONArray jsonArrayUpdateOwnerID = responseJSON.optJSONArray("schools");
                // "schools" echoes the items this run sent, with the action they were sent with.
                for (int i = 0; i < jsonArrayUpdateOwnerID.length(); i++) {
                    JSONObject jsonObjectSchoolsItem = jsonArrayUpdateOwnerID.getJSONObject(i);
                    String schoolAction = jsonObjectSchoolsItem.getString("action"); //u/i
                    // For an inserted school, the server's owner_id and school_detail_id are
                    // stored against the local id. The next request then finds a non-empty
                    // SchoolDetailsID and sends action "u".
                    if (schoolAction.equals("i")) {
                        String LocalIDSchool = jsonObjectSchoolsItem.getString("local_id");
                        String OwnerID = jsonObjectSchoolsItem.getString("owner_id");
                        String SchoolDetailsID = jsonObjectSchoolsItem.getString("school_detail_id");
                        dbHelper.updateSchoolOwnerID(LocalIDSchool, OwnerID, SchoolDetailsID);
                    } else if (schoolAction.equals("u")) {
                        // For an updated school, only its sync status is set to 1, by local id.
                        // Actions other than "i" and "u" are ignored.
                        String LocalIDSchool = jsonObjectSchoolsItem.getString("local_id");
                        dbHelper.updateSchoolSyncStatusByLID(LocalIDSchool, 1);
                    }
                }
                //Job 9 : Insert, update or remove modified schools
                JSONArray jsonArraySchools = responseJSON.optJSONArray("schools_modified");
                // Schools changed on the server: insert when SchoolProgramID is not stored, update
                // when stored and active is 1, otherwise remove. For example, a stored school
                // arriving with active 0 is removed.
                for (int i = 0; i < jsonArraySchools.length(); i++) {
                    JSONObject jsonObjectSchoolProgramsItem = jsonArraySchools.getJSONObject(i);
                    String SchoolProgramID = jsonObjectSchoolProgramsItem.getString("school_program_id");
                    String SchoolID = jsonObjectSchoolProgramsItem.getString("school_id");
                    String ProgramID = jsonObjectSchoolProgramsItem.getString("program_id");
                    String SchoolName = jsonObjectSchoolProgramsItem.getString("school_name");
                    String DiseCode = jsonObjectSchoolProgramsItem.getString("dise_code");
                    String schooltype = jsonObjectSchoolProgramsItem.getString("school_type");
                    String stateId = jsonObjectSchoolProgramsItem.getString("state_id");
                    String districtId = jsonObjectSchoolProgramsItem.getString("district_id");
                    String blockId = jsonObjectSchoolProgramsItem.getString("block_id");
                    String clusterId = jsonObjectSchoolProgramsItem.getString("cluster_id");
                    String villageId = jsonObjectSchoolProgramsItem.getString("village_id");
                    int favouriteSchool = jsonObjectSchoolProgramsItem.getInt("favourite");
                    // Owner, headmaster, verification and active fields all live in the nested
                    // "details" object, not at the item's top level.
                    JSONObject jsonObjectSchoolDetails = jsonObjectSchoolProgramsItem.optJSONObject("details");
                    String SchoolDetailsID = jsonObjectSchoolDetails.getString("school_detail_id");
                    String OwnerID = jsonObjectSchoolDetails.getString("owner_id");
                    String HMName = jsonObjectSchoolDetails.getString("hm_name");
                    String HMContact = jsonObjectSchoolDetails.getString("hm_contact");
                    String CRCCName = jsonObjectSchoolDetails.getString("crcc_name");
                    String CRCCContact = jsonObjectSchoolDetails.getString("crcc_contact");
                    String TotalTrained = jsonObjectSchoolDetails.getString("total_teachers_trained");
                    int verified = jsonObjectSchoolDetails.getInt("verified");
                    int schoolactive = jsonObjectSchoolDetails.getInt("active");
                    // The three class fields are never read from the reply and are always stored
                    // as empty strings.
                    String TotalEnrollment = "";
                    String Class3Boys = "";
                    String Class3Girls = "";
                    String Class5Boys = "";
                    // class_enrollments is optional; when getString fails, TotalEnrollment stays
                    // an empty string.
                    try {
                        TotalEnrollment = jsonObjectSchoolDetails.getString("class_enrollments");
                    } catch (Exception e) {
                    }
                    // The insert call also takes Class5Boys, while the update call does not; both
                    // end with a sync flag of 1.
                    if (!dbHelper.isSchoolAvailable(SchoolProgramID))
                        dbHelper.insertSchool(SchoolProgramID, SchoolID, ProgramID, OwnerID, SchoolDetailsID, DiseCode, SchoolName, schooltype, stateId, districtId, blockId, clusterId, villageId, HMName, HMContact, CRCCName, CRCCContact, TotalTrained, verified, TotalEnrollment, Class3Boys, Class3Girls, Class5Boys, favouriteSchool, schoolactive, 1);
                    else if (schoolactive == 1)
                        dbHelper.updateSchool(SchoolProgramID, SchoolID, ProgramID, OwnerID, SchoolDetailsID, DiseCode, SchoolName, schooltype, stateId, districtId, blockId, clusterId, villageId, HMName, HMContact, CRCCName, CRCCContact, TotalTrained, verified, TotalEnrollment, Class3Boys, Class3Girls, favouriteSchool, schoolactive, 1);
                    else
                        dbHelper.removeSchool(SchoolProgramID, 1);

                }

                //Job 10 : Insert or Update Local Visits Table based on Action  (i/u)
                JSONArray jsonArrayVisits = responseJSON.optJSONArray("visits");
                // "visits" echoes the visits this run sent, keyed by action.
                for (int i = 0; i < jsonArrayVisits.length(); i++) {
                    JSONObject jsonObjectVisitsItem = jsonArrayVisits.getJSONObject(i);
                    String visitsAction = jsonObjectVisitsItem.getString("action");
                    // For an inserted visit, the server visit_id replaces the local link, and then
                    // each returned data row's local_id is tied to its server data_id under that
                    // visit.
                    if (visitsAction.equals("i")) {
                        String localID = jsonObjectVisitsItem.getString("local_id");
                        String visitID = jsonObjectVisitsItem.getString("visit_id");
                        dbHelper.updateLocalVisitID(localID, visitID);
                        // optJSONArray returns null if "data" is absent or not an array, and the
                        // inner loop expects it to be present.
                        JSONArray jsonArrayVisitsData = jsonObjectVisitsItem.optJSONArray("data");
                        for (int j = 0; j < jsonArrayVisitsData.length(); j++) {
                            JSONObject jsonObjectVisitsDataItem = jsonArrayVisitsData.getJSONObject(j);
                            String dataID = jsonObjectVisitsDataItem.getString("data_id");
                            String datalocalID = jsonObjectVisitsDataItem.getString("local_id");
                            dbHelper.updateLocalVisitData(datalocalID, visitID, dataID);
                        }
                    } else if (visitsAction.equals("u")) {
                        // For an updated visit, the row is found by its server visit_id, not by
                        // local id, and its sync status is set to 1.
                        String visit_id = jsonObjectVisitsItem.getString("visit_id");
                        dbHelper.updateVisitSyncStatusByVID(visit_id, 1);
                    }
                }


                //Job 11 : Insert  Local Visits and Visit Data
                JSONArray jsonArrayVisits1 = responseJSON.optJSONArray("visits_modified");
                // Visits changed on the server are only inserted when missing. A stored visit with
                // active 1 is left as it is, and one with any other active value is removed.
                for (int i = 0; i < jsonArrayVisits1.length(); i++) {
                    JSONObject jsonObjectVisitsItem1 = jsonArrayVisits1.getJSONObject(i);
                    // geo_location is stored back as its JSON text, the same form generateRequest
                    // parses when sending.
                    JSONObject jsonObjectGeoLocation = jsonObjectVisitsItem1.getJSONObject("geo_location");
                    String geolocation = jsonObjectGeoLocation.toString();
                    String schoolprogramid = jsonObjectVisitsItem1.getString("school_program_id");
                    String visitid = jsonObjectVisitsItem1.getString("visit_id");
                    String schoolid = jsonObjectVisitsItem1.getString("school_id");
                    String programid = jsonObjectVisitsItem1.getString("program_id");
                    String visitdate = jsonObjectVisitsItem1.getString("visit_date");
                    String totalattendance = jsonObjectVisitsItem1.getString("total_attendance");
                    String localcreatedat = jsonObjectVisitsItem1.getString("local_created_at");
                    String localmodifiedat = jsonObjectVisitsItem1.getString("local_modified_at");
                    int activev = jsonObjectVisitsItem1.getInt("active");
                    JSONArray jsonArrayVisitsData = jsonObjectVisitsItem1.optJSONArray("data");
                    // A visit is treated as new when visit_id is not found locally; existing
                    // visits never get their data rows rewritten from this list.
                    if (!dbHelper.isVisitAvailable(visitid)) {

                        // Applicable class and image are stored empty, because this reply carries
                        // neither of them.
                        dbHelper.insertNewVisit(visitid, schoolprogramid, schoolid, programid, visitdate, "", geolocation, totalattendance, "", localcreatedat, localmodifiedat, activev, 1);
                        for (int j = 0; j < jsonArrayVisitsData.length(); j++) {
                            JSONObject jsonObjectVisitsDatadataItem = jsonArrayVisitsData.getJSONObject(j);
                            String parameterid = jsonObjectVisitsDatadataItem.getString("parameter_id");
                            String valueid = jsonObjectVisitsDatadataItem.getString("value_id");
                            String valuetext = jsonObjectVisitsDatadataItem.getString("value_text");
                            String groupno = jsonObjectVisitsDatadataItem.getString("group_no");
                            // Data rows from the server get an empty local id and 1 for the last
                            // two arguments.
                            dbHelper.insertVisitData("", visitid, parameterid, valueid, valuetext, groupno, 1, 1);
                        }
                    } else if (activev != 1)
                        dbHelper.removeVisit(visitid, 1);

                }


                //Job 12 : Insert/Update Local Tests
                JSONArray jsonArrayTests = responseJSON.optJSONArray("tests");
                // Tests follow the visit pattern without data rows: "i" maps local_id to test_id,
                // and "u" sets sync status 1 by test_id.
                for (int i = 0; i < jsonArrayTests.length(); i++) {
                    JSONObject jsonObjectTestsItem = jsonArrayTests.getJSONObject(i);
                    String testsAction = jsonObjectTestsItem.getString("action");
                    if (testsAction.equals("i")) {
                        String localID = jsonObjectTestsItem.getString("local_id");
                        String testID = jsonObjectTestsItem.getString("test_id");
                        dbHelper.updateLocalTestID(localID, testID);
                    } else if (testsAction.equals("u")) {
                        String testID = jsonObjectTestsItem.getString("test_id");
                        dbHelper.updateTestSyncStatusByTID(testID, 1);
                    }
                }

                //Job 13 : Insert Tests
                JSONArray jsonArrayTests1 = responseJSON.optJSONArray("tests_modified");
                // Tests changed on the server go through the same insert/update/remove choice as
                // schools, keyed on TestID and active.
                for (int i = 0; i < jsonArrayTests1.length(); i++) {
                    JSONObject jsonObjectTestsItem1 = jsonArrayTests1.getJSONObject(i);
                    JSONObject jsonObjectGeoLocation = jsonObjectTestsItem1.getJSONObject("geo_location");
                    String schoolProgramID = jsonObjectTestsItem1.getString("school_program_id");
                    String TestID = jsonObjectTestsItem1.getString("test_id");
                    String schoolID = jsonObjectTestsItem1.getString("school_id");
                    String programID = jsonObjectTestsItem1.getString("program_id");
                    String ownerID = jsonObjectTestsItem1.getString("owner_id");
                    String testDate = jsonObjectTestsItem1.getString("test_date");
                    String Lat = jsonObjectGeoLocation.getString("lat");
                    String Long = jsonObjectGeoLocation.getString("long");
                    String testType = jsonObjectTestsItem1.getString("test_type");
                    String totalStudents = jsonObjectTestsItem1.getString("total_students");
                    String applicableClass = jsonObjectTestsItem1.getString("applicable_class");
                    // The reply names this field present_during_test, whereas the request sends it
                    // as present.
                    String present = jsonObjectTestsItem1.getString("present_during_test");
                    // Optional; it stays empty unless the reply includes it.
                    String testingVerified = "";
                    if (jsonObjectTestsItem1.has("testing_verified")) {
                        testingVerified = jsonObjectTestsItem1.getString("testing_verified");
                    }
                    String localCreatedAt = jsonObjectTestsItem1.getString("local_created_at");
                    String localModifiedAt = jsonObjectTestsItem1.getString("local_modified_at");
                    // Read as an int, so a missing or non-numeric "active" throws and ends
                    // processing before the timestamps are saved.
                    int active = jsonObjectTestsItem1.getInt("active");
                    String LanguageLevelBeginner = "";
                    String LanguageLevelA = "";
                    String LanguageLevelB = "";
                    String LanguageLevelC = "";
                    String LanguageLevelD = "";
                    String LanguagePenPaper = "";
                    String MathLevelBeginner = "";
                    String MathLevelABittz = "";
                    String MathLevelB = "";
                    String MathLevelC = "";
                    String NumOperationLevelAdditionEng = "";
                    String NumOperationLevelSubtractionEng = "";
                    String NumOperationLevelMultiEng = "";
                    String NumOperationLevelDivisionEng = "";
                    String NumOperationLevelWordProblemEng = "";
                    String NumOperationLevelFractionEng = "";
                    String NumOperationLevelBeginnerEng = "";
                    String MathspenPaper = "";
                    // The groups expected in the reply are chosen from the locally stored test
                    // parameter for this program, mirroring generateRequest. A group object that
                    // the parameter requires but the reply lacks makes getJSONObject throw, which
                    // ends processing.
                    String testparam = dbHelper.getTestParameter(programID);
                    if (testparam.contains("language_learning")) {
                        // Reply group names differ from the request: language_learning_levels
                        // here, language_levels when sending.
                        JSONObject jsonObjectLanguageLearning = jsonObjectTestsItem1.getJSONObject("language_learning_levels");
                        try {
                            // Each level sits in its own try, so a missing key leaves that value
                            // as an empty string while the other keys are still read.
                            LanguageLevelBeginner = jsonObjectLanguageLearning.getString("beginner");
                        } catch (Exception e) {
                        }
                        try {
                            LanguageLevelA = jsonObjectLanguageLearning.getString("letter");
                        } catch (Exception e) {
                        }
                        try {
                            LanguageLevelB = jsonObjectLanguageLearning.getString("word");
                        } catch (Exception e) {
                        }
                        try {
                            LanguageLevelC = jsonObjectLanguageLearning.getString("para");
                        } catch (Exception e) {
                        }
                        try {
                            LanguageLevelD = jsonObjectLanguageLearning.getString("story");
                        } catch (Exception e) {
                        }
                        try {
                            // Pen-and-paper is stored as its JSON text, ready for generateRequest
                            // to parse again later.
                            if (jsonObjectLanguageLearning.has("language_pen_paper")) {
                                LanguagePenPaper = jsonObjectLanguageLearning.getString("language_pen_paper");
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Reply group name number_recognition_levels; each of the four counts is read
                    // separately and defaults to empty.
                    if (testparam.contains("number_recognition")) {
                        JSONObject jsonObjectMathsLeanring = jsonObjectTestsItem1.getJSONObject("number_recognition_levels");
                        try {
                            MathLevelBeginner = jsonObjectMathsLeanring.getString("beginner");
                        } catch (Exception e) {
                        }
                        try {
                            MathLevelABittz = jsonObjectMathsLeanring.getString("1-9");
                        } catch (Exception e) {
                        }
                        try {
                            MathLevelB = jsonObjectMathsLeanring.getString("10-99");
                        } catch (Exception e) {
                        }
                        try {
                            MathLevelC = jsonObjectMathsLeanring.getString("100-999");
                        } catch (Exception e) {
                        }
                    }
                    // Reply group name numerical_operation_levels. Fraction is read only for
                    // program "12" and word_problem only for program "23", matching the send side.
                    if (testparam.contains("numerical_operations")) {
                        JSONObject jsonObjectNumOpeLevel = jsonObjectTestsItem1.getJSONObject("numerical_operation_levels");
                        try {
                            NumOperationLevelBeginnerEng = jsonObjectNumOpeLevel.getString("beginner");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelAdditionEng = jsonObjectNumOpeLevel.getString("addition");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelSubtractionEng = jsonObjectNumOpeLevel.getString("subtraction");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelMultiEng = jsonObjectNumOpeLevel.getString("multiplication");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelDivisionEng = jsonObjectNumOpeLevel.getString("division");
                        } catch (Exception e) {
                        }
                        // For program "12" the fraction value is kept as the nested object's JSON
                        // text, which generateRequest later parses with new JSONObject.
                        if (programID.equals("12")) {
                            try {
                                NumOperationLevelFractionEng = jsonObjectNumOpeLevel.getString("fraction");
                            } catch (Exception e) {
                            }
                        }
                        // For program "23" the word_problem value is kept as JSON text in the same
                        // way; other programs leave it empty in this group.
                        if (programID.equals("23")) {
                            try {
                                if (jsonObjectNumOpeLevel.has("word_problem")) {
                                    NumOperationLevelWordProblemEng = jsonObjectNumOpeLevel.getString("word_problem");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Combined maths group from math_learning_levels. Unlike the send side,
                    // word_problem and fraction are read for any program whenever present.
                    if (!testparam.contains("number_recognition") && !testparam.contains("numerical_operations")) {
                        // getJSONObject throws if the reply lacks math_learning_levels, which ends
                        // processing for this and every later test.
                        JSONObject jsonObjectMathsLeanringLevel = jsonObjectTestsItem1.getJSONObject("math_learning_levels");
                        try {
                            MathLevelBeginner = jsonObjectMathsLeanringLevel.getString("beginner");
                        } catch (Exception e) {
                        }
                        try {
                            MathLevelABittz = jsonObjectMathsLeanringLevel.getString("1-9");
                        } catch (Exception e) {
                        }
                        try {
                            MathLevelB = jsonObjectMathsLeanringLevel.getString("10-99");
                        } catch (Exception e) {
                        }
                        try {
                            MathLevelC = jsonObjectMathsLeanringLevel.getString("100-999");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelAdditionEng = jsonObjectMathsLeanringLevel.getString("addition");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelSubtractionEng = jsonObjectMathsLeanringLevel.getString("subtraction");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelMultiEng = jsonObjectMathsLeanringLevel.getString("multiplication");
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelDivisionEng = jsonObjectMathsLeanringLevel.getString("division");
                        } catch (Exception e) {
                        }
                        try {
                            if (jsonObjectMathsLeanringLevel.has("word_problem")) {
                                NumOperationLevelWordProblemEng = jsonObjectMathsLeanringLevel.getString("word_problem");
                            }
                        } catch (Exception e) {
                        }
                        try {
                            NumOperationLevelFractionEng = jsonObjectMathsLeanringLevel.getString("fraction");
                        } catch (Exception e) {
                        }
                        try {
                            if (jsonObjectMathsLeanringLevel.has("math_pen_paper")) {
                                MathspenPaper = jsonObjectMathsLeanringLevel.getString("math_pen_paper");
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // Math pen-and-paper is only carried by the combined group, so it is
                        // cleared whenever either separate maths group is in use.
                        MathspenPaper = "";


                    }
                    // English values also default to empty, so the insert or update below always
                    // receives five English strings.
                    String EnglishLevelBeginner = "";
                    String EnglishLevelA = "";
                    String EnglishLevelB = "";
                    String EnglishLevelC = "";
                    String EnglishLevelD = "";
                    // English levels are read only when the local parameter mentions
                    // english_learning.
                    if (testparam.contains("english_learning")) {
                        JSONObject jsonObjectEnglisLeanringLevel = jsonObjectTestsItem1.getJSONObject("english_learning_levels");
                        try {
                            EnglishLevelBeginner = jsonObjectEnglisLeanringLevel.getString("beginner");
                        } catch (Exception e) {
                        }
                        // Program "12" reads letter, word, para and story, and every other program
                        // reads capital, small, word and sentence. These are the same key sets
                        // generateRequest writes.
                        if (programID.equals("12")) {
                            try {
                                EnglishLevelA = jsonObjectEnglisLeanringLevel.getString("letter");
                            } catch (Exception e) {
                            }
                            try {
                                EnglishLevelB = jsonObjectEnglisLeanringLevel.getString("word");
                            } catch (Exception e) {
                            }
                            try {
                                EnglishLevelC = jsonObjectEnglisLeanringLevel.getString("para");
                            } catch (Exception e) {
                            }
                            try {
                                EnglishLevelD = jsonObjectEnglisLeanringLevel.getString("story");
                            } catch (Exception e) {
                            }
                        } else {
                            // For programs other than "12", capital, small, word and sentence fill
                            // the same four values that the program "12" branch fills from other
                            // keys.
                            try {
                                EnglishLevelA = jsonObjectEnglisLeanringLevel.getString("capital");
                            } catch (Exception e) {
                            }
                            try {
                                EnglishLevelB = jsonObjectEnglisLeanringLevel.getString("small");
                            } catch (Exception e) {
                            }
                            try {
                                EnglishLevelC = jsonObjectEnglisLeanringLevel.getString("word");
                            } catch (Exception e) {
                            }
                            try {
                                EnglishLevelD = jsonObjectEnglisLeanringLevel.getString("sentence");
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The insert and update calls take the same argument list. The blank entries
                    // are local-only fields that this reply does not carry.
                    if (!dbHelper.isTestAvailable(TestID))
                        dbHelper.insertTest(TestID, schoolProgramID, schoolID, programID, ownerID, testDate, Lat, Long, "", totalStudents, applicableClass, testType, present, "", "", testingVerified, "", LanguageLevelBeginner, LanguageLevelA, LanguageLevelB, LanguageLevelC, LanguageLevelD, MathLevelBeginner, MathLevelABittz, MathLevelB, MathLevelC, NumOperationLevelBeginnerEng, NumOperationLevelAdditionEng, NumOperationLevelSubtractionEng, NumOperationLevelMultiEng, NumOperationLevelDivisionEng, NumOperationLevelWordProblemEng, NumOperationLevelFractionEng, EnglishLevelBeginner, EnglishLevelA, EnglishLevelB, EnglishLevelC, EnglishLevelD, LanguagePenPaper, MathspenPaper, localCreatedAt, localModifiedAt, active, 1);
                    else if (active == 1)
                        dbHelper.updateTest(TestID, schoolProgramID, schoolID, programID, ownerID, testDate, Lat, Long, "", totalStudents, applicableClass, testType, present, "", "", testingVerified, "", LanguageLevelBeginner, LanguageLevelA, LanguageLevelB, LanguageLevelC, LanguageLevelD, MathLevelBeginner, MathLevelABittz, MathLevelB, MathLevelC, NumOperationLevelBeginnerEng, NumOperationLevelAdditionEng, NumOperationLevelSubtractionEng, NumOperationLevelMultiEng, NumOperationLevelDivisionEng, NumOperationLevelWordProblemEng, NumOperationLevelFractionEng, EnglishLevelBeginner, EnglishLevelA, EnglishLevelB, EnglishLevelC, EnglishLevelD, LanguagePenPaper, MathspenPaper, localCreatedAt, localModifiedAt, active, 1);
                   else
                        dbHelper.removeTest(TestID, 1);
                }


                // Every transfer flag is cleared first, and then only the ids listed in
                // pending_transfers are set to 1, so after each sync the flags match exactly the
                // server's current list.
                dbHelper.resetSchoolOwnerTransferStatus();
                // Read with optJSONArray, like the other lists, and walked by index as plain
                // strings.
                JSONArray jsonArrayPendingTransfers = responseJSON.optJSONArray("pending_transfers");
                for (int i = 0; i < jsonArrayPendingTransfers.length(); i++) {
                    String ownershipId = jsonArrayPendingTransfers.getString(i);
                    // Empty ids in the list are skipped, so they never mark a school.
                    if (!ownershipId.equals(""))
                        dbHelper.updateSchoolOwnerTransferStatus(ownershipId, 1);
                }
                // The database is closed before the timestamps are read. The later
                // deleteRemovedRecords call opens it again.
                dbHelper.close();

                //Job 19 : Update Timestamps
                JSONObject jsonObjectTimestamps = responseJSON.optJSONObject("timestamps");
                // All eight timestamps are required. If one is missing, getString throws before
                // any are saved, so the stored values remain consistent with each other.
                String stateTimestamp = jsonObjectTimestamps.getString("states");
                Log.e(TAG, "stampStates : " + stateTimestamp);
                String districtTimestamp = jsonObjectTimestamps.getString("districts");
                Log.e(TAG, "stampDistricts : " + districtTimestamp);
                String blockTimestamp = jsonObjectTimestamps.getString("blocks");
                Log.e(TAG, "stampBlocks : " + blockTimestamp);
                String clusterTimestamp = jsonObjectTimestamps.getString("clusters");
                Log.e(TAG, "stampClusters : " + clusterTimestamp);
                String personnelTimestamp = jsonObjectTimestamps.getString("personnel_types");
                Log.e(TAG, "stampPersonnel : " + personnelTimestamp);
                String schoolsTimestamp = jsonObjectTimestamps.getString("schools");
                Log.e(TAG, "stampSchools : " + schoolsTimestamp);
                String visitsTimestamp = jsonObjectTimestamps.getString("visits");
                Log.e(TAG, "stampVisits : " + visitsTimestamp);
                String testsTimestamp = jsonObjectTimestamps.getString("tests");
                Log.e(TAG, "stampTests : " + testsTimestamp);

                // Same preferences file that generateRequest reads, opened here through the
                // service itself rather than the stored context.
                sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, 0);
                // All eight timestamps are written in one editor, so they land in a single commit.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PreferencesClass.TIMESTAMP_STATES, stateTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, districtTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, blockTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, clusterTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, personnelTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, schoolsTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_VISITS, visitsTimestamp);
                editor.putString(PreferencesClass.TIMESTAMP_TESTS, testsTimestamp);
                // commit writes synchronously, which is acceptable on this worker thread. After it
                // returns, the next generateRequest reads the new timestamps.
                editor.commit();
                dbHelper.open();
                // Runs last, after every insert, update and remove of this reply has been applied.
                dbHelper.deleteRemovedRecords();
                dbHelper.close();
            } else
                Toast.makeText(context, "Something went wrong with Background Service. Please contact App Developer.", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // Records the parse or missing-key message through saveExceptions, alongside the log
            // of request and response text.
            e.printStackTrace();
            GeneralClass.saveExceptions("BACKGROUND SERVICE RESPONSE JSON : " + e.getMessage());
        }
    }

    /**
     * Writes the bitmap as a JPEG named after the given id into the app's private files directory,
     * overwriting any earlier file of that name, and always returns the File. For example, local
     * id "7" yields filesDir/7.jpg, whether or not writing succeeded.
     */
    private File persistImage(Bitmap bitmap, String name) {
        // Internal app storage, so each visit's image file path stays stable between syncs.
        File filesDir = context.getFilesDir();
        // The name is not sanitised, so the id becomes part of the file name as is.
        File imageFile = new File(filesDir, name + ".jpg");
        OutputStream os = null;
        try {
            // Opening the stream creates the file, or empties an existing one, before any image
            // data is written.
            os = new FileOutputStream(imageFile);
            // Quality 100 keeps full JPEG quality. With a null bitmap this call throws, leaving an
            // empty file behind.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            // On failure, the stream is closed if it was opened, and any error from that close is
            // ignored.
            try {
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
        // Returned even after a failure, so the caller gets a path that may point to an empty or
        // partly written file.
        return imageFile;
    }

}
