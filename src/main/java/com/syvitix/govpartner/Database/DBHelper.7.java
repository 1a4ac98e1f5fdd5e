package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Every method goes through the db field, so it must hold an open database before any of them is
 * called. Two tables exist for visits: "visits", read by the first two methods, and "visit", used
 * by getNewVisitsForSync and removeVisit.
 */
public class DBHelper extends SQLiteOpenHelper {

    SQLiteDatabase db;

    /**
     * Returns the visits rows of one school program, ordered by visit_date ascending, or an empty
     * list when none match. Dates are compared as stored, so they sort by calendar only if they
     * are saved in a form that sorts the same way as text.
     */
    public ArrayList<DOVisits> getVisits(String schoolProgramId) {
        ArrayList<DOVisits> visits = new ArrayList<>();

        // String.valueOf on a null String yields the text "null", so a null id is bound as that
        // literal and simply matches no row.
        Cursor cursor = db.rawQuery("SELECT * FROM visits WHERE school_program_id=? ORDER BY visit_date ASC", new String[]{String.valueOf(schoolProgramId)});

        while (cursor.moveToNext()) {
            // Column names must match the table exactly; getColumnIndex returns -1 for an unknown
            // name and the getter then throws.
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String visitId = cursor.getString(cursor.getColumnIndex("visit_id"));
            String visitDate = cursor.getString(cursor.getColumnIndex("visit_date"));
            String attendance = cursor.getString(cursor.getColumnIndex("attendance"));
            String classUnderway = cursor.getString(cursor.getColumnIndex("class_underway"));
            String grouping = cursor.getString(cursor.getColumnIndex("grouping"));
            String activities = cursor.getString(cursor.getColumnIndex("activities"));
            String tlm = cursor.getString(cursor.getColumnIndex("tlm"));
            String engagement = cursor.getString(cursor.getColumnIndex("engagement"));
            int sync = cursor.getInt(cursor.getColumnIndex("sync"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            visits.add(new DOVisits(id,  visitId,  visitDate, attendance,  classUnderway,  grouping,  activities,  tlm,  engagement, sync, active));
        }
        cursor.close();
        return visits;
    }

    /**
     * Returns every visits row still marked sync=0, with no limit or order. Rows with active=0 are
     * included, so deactivations are uploaded as well.
     */
    public ArrayList<SOVisits> getVisitsForSync() {
        ArrayList<SOVisits> visits = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM visits WHERE sync=0", null);

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String visitId = cursor.getString(cursor.getColumnIndex("visit_id"));
            String schoolProgramId = cursor.getString(cursor.getColumnIndex("school_program_id"));
            String schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            String programId = cursor.getString(cursor.getColumnIndex("program_id"));
            String visitDate = cursor.getString(cursor.getColumnIndex("visit_date"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String attendance = cursor.getString(cursor.getColumnIndex("attendance"));
            String classUnderway = cursor.getString(cursor.getColumnIndex("class_underway"));
            String grouping = cursor.getString(cursor.getColumnIndex("grouping"));
            String activities = cursor.getString(cursor.getColumnIndex("activities"));
            String tlm = cursor.getString(cursor.getColumnIndex("tlm"));
            String engagement = cursor.getString(cursor.getColumnIndex("engagement"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            visits.add(new SOVisits(id,  visitId, schoolProgramId, schoolId,  programId, visitDate,  latitude,  longitude, attendance,  classUnderway,  grouping,  activities,  tlm,  engagement, active));
        }
        cursor.close();
        return visits;
    }

    /**
     * Reads up to ten unsynced rows from the "visit" table, each with its unsynced visit_data rows
     * attached. The same rows come back on the next call until their sync flag changes, so the
     * caller has to mark each batch before it asks again. Inactive rows are not filtered out.
     */
    public ArrayList<SOVisit> getNewVisitsForSync() {
        ArrayList<SOVisit> visits = new ArrayList<>();

        // LIMIT 0, 10 means offset 0 and at most 10 rows. With no ORDER BY, which ten are returned
        // is up to SQLite.
        Cursor cursor = db.rawQuery("SELECT * FROM visit WHERE sync=0 LIMIT 0, 10", null);

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String visitId = cursor.getString(cursor.getColumnIndex("visit_id"));
            String schoolProgramId = cursor.getString(cursor.getColumnIndex("school_program_id"));
            String schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            String programId = cursor.getString(cursor.getColumnIndex("program_id"));
            String visitDate = cursor.getString(cursor.getColumnIndex("visit_date"));
            String typeOfData = cursor.getString(cursor.getColumnIndex("type_of_data"));
            String geoLocation = cursor.getString(cursor.getColumnIndex("geo_location"));
            String applicableClass = cursor.getString(cursor.getColumnIndex("applicable_class"));
            String attendance = cursor.getString(cursor.getColumnIndex("attendance"));
            String localCreatedAt = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String localModifiedAt = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            byte[] visitImage = cursor.getBlob(cursor.getColumnIndex("visit_image"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));

            // unsynced parameter data belonging to this visit
            Cursor visitDataCursor = db.rawQuery("SELECT * FROM visit_data WHERE visit_id=? AND sync=0", new String[]{String.valueOf(id)});
            // Child rows are matched on visit_data.visit_id equal to this visit's local id column,
            // not its visit_id. A visit whose data is all synced gets an empty list. This runs one
            // extra query per visit, so at most eleven queries per call.
            ArrayList<DOVisitData> visitDataArrayList = new ArrayList<>();
            while (visitDataCursor.moveToNext()) {
                String id1 = visitDataCursor.getString(visitDataCursor.getColumnIndex("id"));
                String visitDataId = visitDataCursor.getString(visitDataCursor.getColumnIndex("visit_data_id"));
                String visitId1 = visitDataCursor.getString(visitDataCursor.getColumnIndex("visit_id"));
                String visitParamId = visitDataCursor.getString(visitDataCursor.getColumnIndex("visit_param_id"));
                String visitParamValId = visitDataCursor.getString(visitDataCursor.getColumnIndex("visit_param_val_id"));
                String visitParamValue = visitDataCursor.getString(visitDataCursor.getColumnIndex("visit_param_value"));
                String groupNo = visitDataCursor.getString(visitDataCursor.getColumnIndex("group_no"));
                int active1 = visitDataCursor.getInt(visitDataCursor.getColumnIndex("active"));
                // active is turned into text ("1" or "0") because DOVisitData and SOVisit take it
                // as a String.
                visitDataArrayList.add(new DOVisitData(id1,  visitDataId,  visitId1,  visitParamId,  visitParamValId,  visitParamValue,  groupNo,  active1+""));
            }
            visitDataCursor.close();

            SOVisit visit = new SOVisit(id,  visitId,  schoolProgramId,  schoolId,  programId,  visitDate,  typeOfData,  geoLocation,  applicableClass,  attendance,  visitDataArrayList,  localCreatedAt,  localModifiedAt,  active+"");
            visit.setVisitImage(visitImage);

            visits.add(visit);
        }
        cursor.close();
        return visits;
    }

    /**
     * removeOnlyContent == 0 keeps the row and matches it by local id; the return value is the
     * number of rows updated, 0 or 1. Any other value deletes rows whose visit_id equals the
     * argument and returns the constant 438, not a row count.
     */
    public long removeVisit(String id, int removeOnlyContent) {
        if(removeOnlyContent==0) {
            // soft delete: mark inactive and pending sync
            ContentValues values = new ContentValues();
            // The row stays in place with sync=0. getNewVisitsForSync does not filter on active,
            // so it picks the row up again and uploads the deactivation.
            values.put("active", 0);
            values.put("sync", 0);
            return db.update("visit", values, "id=?", new String[]{String.valueOf(id)});
        } else {
            db.execSQL("DELETE FROM visit WHERE visit_id=?", new Object[]{String.valueOf(id)});
            return 438;
        }
    }

    /**
     * Inserts a complete test row with all form fields. Returns the new row id, or -1 if SQLite
     * rejects the insert. A null argument is stored as NULL. After upload, updateLocalTestID
     * replaces test_id and sets sync=1.
     */
    public long insertTest(String testId, String schoolProgramId, String schoolId, String programId,
                           String ownerId, String testDate, String latitude, String longitude,
                           String totalEnrolled, String totalStudents, String applicableClass,
                           String testType, String present, String govtOfficials,
                           String syvitixPersonnel, String testingVerified, String typeOfData,
                           String langBeginner, String langLetter, String langWord, String langPara,
                           String langStory, String mathBeginner, String mathOne, String mathTen,
                           String mathHundred, String operateBeginner, String mathAddition,
                           String mathSubtraction, String mathMultiplication, String mathDivision,
                           String wordProblem, String mathFraction, String engBeginner,
                           String engCapital, String engSmall, String engWord, String engSentence,
                           String testLanguageLearningLevels, String testMathLearningLevels,
                           String localCreatedAt, String localModifiedAt, int active, int sync) {

        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("school_program_id", schoolProgramId);
        values.put("school_id", schoolId);
        values.put("program_id", programId);
        values.put("owner_id", ownerId);
        values.put("test_date", testDate);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("total_enrolled", totalEnrolled);
        values.put("total_students", totalStudents);
        values.put("applicable_class", applicableClass);
        values.put("test_type", testType);
        values.put("present", present);
        values.put("govt_officials", govtOfficials);
        values.put("syvitix_personnel", syvitixPersonnel);
        values.put("testing_verified", testingVerified);
        values.put("type_of_data", typeOfData);
        values.put("lang_beginner", langBeginner);
        values.put("lang_letter", langLetter);
        values.put("lang_word", langWord);
        values.put("lang_para", langPara);
        values.put("lang_story", langStory);
        values.put("math_beginner", mathBeginner);
        values.put("math_one", mathOne);
        values.put("math_ten", mathTen);
        values.put("math_hundred", mathHundred);
        values.put("operate_beginner", operateBeginner);
        values.put("math_addition", mathAddition);
        values.put("math_subtraction", mathSubtraction);
        values.put("math_multiplication", mathMultiplication);
        values.put("math_division", mathDivision);
        values.put("word_problem", wordProblem);
        values.put("math_fraction", mathFraction);
        values.put("eng_beginner", engBeginner);
        values.put("eng_capital", engCapital);
        values.put("eng_small", engSmall);
        values.put("eng_word", engWord);
        values.put("eng_sentence", engSentence);
        values.put("lang_learning_levels", testLanguageLearningLevels);
        values.put("math_learning_levels", testMathLearningLevels);
        values.put("local_created_at", localCreatedAt);
        values.put("local_modified_at", localModifiedAt);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("tests", null, values);
    }

    /**
     * Inserts a reduced test row. Columns not put here, such as total_enrolled, lang_story,
     * type_of_data and the English and arithmetic columns, are left to their column defaults. Both
     * JSONObject arguments must be non-null, because toString is called on them.
     */
    public long insertTestForJK_WB_BH(String testId, String schoolProgramId, String schoolId,
                                      String programId, String ownerId, String testDate,
                                      String latitude, String longitude, String totalStudents,
                                      String applicableClass, String testType,
                                      String present, String langBeginner, String langLetter,
                                      String langWord, String langPara, String mathBeginner,
                                      String mathOne, String mathTen, JSONObject testLanguageLearningLevels,
                                      JSONObject testMathLearningLevels, String localCreatedAt,
                                      String localModifiedAt, int active, int sync) {

        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("school_program_id", schoolProgramId);
        values.put("school_id", schoolId);
        values.put("program_id", programId);
        values.put("owner_id", ownerId);
        values.put("test_date", testDate);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("total_students", totalStudents);
        values.put("applicable_class", applicableClass);
        values.put("test_type", testType);
        values.put("present", present);

        values.put("lang_beginner", langBeginner);
        values.put("lang_letter", langLetter);
        values.put("lang_word", langWord);
        values.put("lang_para", langPara);

        values.put("math_beginner", mathBeginner);
        values.put("math_one", mathOne);
        values.put("math_ten", mathTen);

        // The learning levels are stored as JSON text. getTest returns them as plain Strings, and
        // any parsing is left to the reader.
        values.put("lang_learning_levels", testLanguageLearningLevels.toString());
        values.put("math_learning_levels", testMathLearningLevels.toString());
        values.put("active", active);
        values.put("local_created_at", localCreatedAt);
        values.put("local_modified_at", localModifiedAt);
        values.put("sync", sync);

        Log.d("test data insert ", values.toString());
        return db.insert("tests", null, values);
    }

    /**
     * Overwrites every column except test_id on the rows whose test_id matches. It returns the
     * count of changed rows: 0 when no row has that test_id, and more than one if several rows
     * share it.
     */
    public long updateTest(String testId, String schoolProgramId, String schoolId, String programId,
                           String ownerId, String testDate, String latitude, String longitude,
                           String totalEnrolled, String totalStudents, String applicableClass,
                           String testType, String present, String govtOfficials,
                           String syvitixPersonnel, String testingVerified, String typeOfData,
                           String langBeginner, String langLetter, String langWord, String langPara,
                           String langStory, String mathBeginner, String mathOne, String mathTen,
                           String mathHundred, String operateBeginner, String mathAddition,
                           String mathSubtraction, String mathMultiplication, String mathDivision,
                           String wordProblem, String mathFraction, String engBeginner,
                           String engCapital, String engSmall, String engWord, String engSentence,
                           String testLanguageLearningLevels, String testMathLearningLevels,
                           String localCreatedAt, String localModifiedAt, int active, int sync) {

        ContentValues values = new ContentValues();
        values.put("school_program_id", schoolProgramId);
        values.put("school_id", schoolId);
        values.put("program_id", programId);
        values.put("owner_id", ownerId);
        values.put("test_date", testDate);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("total_enrolled", totalEnrolled);
        values.put("total_students", totalStudents);
        values.put("applicable_class", applicableClass);
        values.put("test_type", testType);
        values.put("present", present);
        values.put("govt_officials", govtOfficials);
        values.put("syvitix_personnel", syvitixPersonnel);
        values.put("testing_verified", testingVerified);
        values.put("type_of_data", typeOfData);
        values.put("lang_beginner", langBeginner);
        values.put("lang_letter", langLetter);
        values.put("lang_word", langWord);
        values.put("lang_para", langPara);
        values.put("lang_story", langStory);
        values.put("math_beginner", mathBeginner);
        values.put("math_one", mathOne);
        values.put("math_ten", mathTen);
        values.put("math_hundred", mathHundred);
        values.put("operate_beginner", operateBeginner);
        values.put("math_addition", mathAddition);
        values.put("math_subtraction", mathSubtraction);
        values.put("math_multiplication", mathMultiplication);
        values.put("math_division", mathDivision);
        values.put("word_problem", wordProblem);
        values.put("math_fraction", mathFraction);
        values.put("eng_beginner", engBeginner);
        values.put("eng_capital", engCapital);
        values.put("eng_small", engSmall);
        values.put("eng_word", engWord);
        values.put("eng_sentence", engSentence);
        values.put("lang_learning_levels", testLanguageLearningLevels);
        values.put("math_learning_levels", testMathLearningLevels);
        values.put("local_created_at", localCreatedAt);
        values.put("local_modified_at", localModifiedAt);
        values.put("active", active);
        values.put("sync", sync);

        return db.update("tests", values, "test_id=?", new String[]{String.valueOf(testId)});
    }

    /**
     * Changes only the sync flag, matching on test_id rather than the local id.
     */
    public long updateTestSyncStatusByTID(String testId, int syncStatus) {
        ContentValues values = new ContentValues();
        values.put("sync", syncStatus);
        return db.update("tests", values, "test_id=?", new String[]{String.valueOf(testId)});
    }

    /**
     * Matches on the local id. It writes the server test_id and sets sync=1 in a single update, so
     * the row is never left with the new id still marked for upload.
     */
    public long updateLocalTestID(String localTestID, String testId) {
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("sync", 1);
        return db.update("tests", values, "id=?", new String[]{String.valueOf(localTestID)});
    }

    /**
     * Marks one test_data row as synced by its local id. The parent test's flag is set separately.
     */
    public long updateLocalTestData(String testDataLocalID) {
        ContentValues values = new ContentValues();
        values.put("sync", 1);
        return db.update("test_data", values, "id=?", new String[]{String.valueOf(testDataLocalID)});
    }

    /**
     * True when at least one tests row carries this test_id.
     */
    public boolean isTestAvailable(String testId) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE test_id=?", new String[]{String.valueOf(testId)});
        return cursor.moveToFirst();
    }

    /**
     * True for any test of the program on that exact date string, whatever its class or type. The
     * date must be formatted the same way as the stored test_date.
     */
    public boolean isTestAvailableOnDate(String schoolProgramId, String date) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? AND test_date=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date)});
        return cursor.moveToFirst();
    }

    /**
     * Same check, also narrowed to one type_of_data.
     */
    public boolean isTestAvailableOnDate_V3(String schoolProgramId, String date, String typeOfData) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? AND test_date=? AND type_of_data=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date), String.valueOf(typeOfData)});
        return cursor.moveToFirst();
    }

    /**
     * This three-argument overload narrows by applicable_class, not by type_of_data. Its signature
     * is the same as _V3's, so the method name is the only difference.
     */
    public boolean isTestAvailableOnDate(String schoolProgramId, String date, String applicableClass) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? AND test_date=? AND applicable_class=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date), String.valueOf(applicableClass)});
        return cursor.moveToFirst();
    }

    /**
     * Joins test_data to tests on td.test_id = t.id, the local row id. It is true when a test of
     * that program and date has a data row with the given test_param_val_id.
     */
    public boolean isTestAvailableOnDate_V2(String schoolProgramId, String date, String testParamValId) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests t, test_data td WHERE td.test_id=t.id AND school_program_id=? AND test_date=? AND td.test_param_val_id=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date), String.valueOf(testParamValId)});
        return cursor.moveToFirst();
    }

    /**
     * Looks up a test by local id. The list holds at most one element, since only the first
     * matching row is read. total_enrolled, govt_officials, syvitix_personnel and type_of_data are
     * written by insertTest but not read back here.
     */
    public ArrayList<DOTest> getTest(String id) {
        ArrayList<DOTest> tests = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE id=?", new String[]{String.valueOf(id)});

        if (cursor.moveToFirst()) {
            // test_id holds the local id column and test_id1 holds the test_id column. DOTest
            // receives them in that order.
            String test_id = cursor.getString(cursor.getColumnIndex("id"));
            String test_id1 = cursor.getString(cursor.getColumnIndex("test_id"));
            String schoolProgramId = cursor.getString(cursor.getColumnIndex("school_program_id"));
            String school_id = cursor.getString(cursor.getColumnIndex("school_id"));
            String program_id = cursor.getString(cursor.getColumnIndex("program_id"));
            String owner_id = cursor.getString(cursor.getColumnIndex("owner_id"));
            String test_date = cursor.getString(cursor.getColumnIndex("test_date"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String total_students = cursor.getString(cursor.getColumnIndex("total_students"));
            String applicable_class = cursor.getString(cursor.getColumnIndex("applicable_class"));
            String type_of_test = cursor.getString(cursor.getColumnIndex("test_type"));
            String present = cursor.getString(cursor.getColumnIndex("present"));
            String testing_verified = cursor.getString(cursor.getColumnIndex("testing_verified"));
            String lang_beginner = cursor.getString(cursor.getColumnIndex("lang_beginner"));
            String lang_letter = cursor.getString(cursor.getColumnIndex("lang_letter"));
            String lang_word = cursor.getString(cursor.getColumnIndex("lang_word"));
            String lang_para = cursor.getString(cursor.getColumnIndex("lang_para"));
            String lang_story = cursor.getString(cursor.getColumnIndex("lang_story"));
            String math_beginner = cursor.getString(cursor.getColumnIndex("math_beginner"));
            String math_one = cursor.getString(cursor.getColumnIndex("math_one"));
            String math_ten = cursor.getString(cursor.getColumnIndex("math_ten"));
            String math_hundred = cursor.getString(cursor.getColumnIndex("math_hundred"));
            String operate_beginner = cursor.getString(cursor.getColumnIndex("operate_beginner"));
            String math_addition = cursor.getString(cursor.getColumnIndex("math_addition"));
            String math_subtraction = cursor.getString(cursor.getColumnIndex("math_subtraction"));
            String math_multiplication = cursor.getString(cursor.getColumnIndex("math_multiplication"));
            String math_division = cursor.getString(cursor.getColumnIndex("math_division"));
            String word_problem = cursor.getString(cursor.getColumnIndex("word_problem"));
            String math_fraction = cursor.getString(cursor.getColumnIndex("math_fraction"));
            String eng_beginner = cursor.getString(cursor.getColumnIndex("eng_beginner"));
            String eng_capital = cursor.getString(cursor.getColumnIndex("eng_capital"));
            String eng_small = cursor.getString(cursor.getColumnIndex("eng_small"));
            String eng_word = cursor.getString(cursor.getColumnIndex("eng_word"));
            String eng_sentence = cursor.getString(cursor.getColumnIndex("eng_sentence"));
            String testLanguageLearningLevels = cursor.getString(cursor.getColumnIndex("lang_learning_levels"));
            String testMathLearningLevels = cursor.getString(cursor.getColumnIndex("math_learning_levels"));
            String local_created_at = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String local_modified_at = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            tests.add(new DOTest(test_id, test_id1, schoolProgramId, school_id, program_id, owner_id, test_date, latitude, longitude, total_students, applicable_class, type_of_test, present, testing_verified,
                    lang_beginner, lang_letter, lang_word, lang_para, lang_story, math_beginner, math_one, math_ten, math_hundred, operate_beginner,
                    math_addition, math_subtraction, math_multiplication, math_division, word_problem, math_fraction, eng_beginner, eng_capital,
                    eng_small, eng_word, eng_sentence, testLanguageLearningLevels, testMathLearningLevels, local_created_at, local_modified_at, active));
        }
        cursor.close();
        return tests;
    }

    /**
     * Summary rows for one program, ordered by test_date. DOTests takes testType before testDate
     * and present before totalStudents, which differs from the order the columns are read; keep
     * the constructor order when editing.
     */
    public ArrayList<DOTests> getTests(String schoolProgramId) {
        ArrayList<DOTests> tests = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? ORDER BY test_date ASC", new String[]{String.valueOf(schoolProgramId)});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String testId = cursor.getString(cursor.getColumnIndex("test_id"));
            String ownerId = cursor.getString(cursor.getColumnIndex("owner_id"));
            String testDate = cursor.getString(cursor.getColumnIndex("test_date"));
            String testType = cursor.getString(cursor.getColumnIndex("test_type"));
            String totalStudents = cursor.getString(cursor.getColumnIndex("total_students"));
            String applicableClass = cursor.getString(cursor.getColumnIndex("applicable_class"));
            String present = cursor.getString(cursor.getColumnIndex("present"));
            String typeOfData = cursor.getString(cursor.getColumnIndex("type_of_data"));
            int sync = cursor.getInt(cursor.getColumnIndex("sync"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            tests.add(new DOTests(id, testId, ownerId, testType, testDate, present, totalStudents, applicableClass, typeOfData, sync, active));
        }
        cursor.close();
        return tests;
    }

    /**
     * Same rows and order as getTests, but three of the DOTests fields are filled from test_data
     * lookups instead of tests columns.
     */
    public ArrayList<DOTests> getTests_V2(String schoolProgramId) {
        ArrayList<DOTests> tests = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? ORDER BY test_date ASC", new String[]{String.valueOf(schoolProgramId)});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String testId = cursor.getString(cursor.getColumnIndex("test_id"));
            String ownerId = cursor.getString(cursor.getColumnIndex("owner_id"));
            String testDate = cursor.getString(cursor.getColumnIndex("test_date"));
            String grade = "";
            String lang_assessed = "";
            String lang_beginner = "";
            String typeOfData = cursor.getString(cursor.getColumnIndex("type_of_data"));
            int sync = cursor.getInt(cursor.getColumnIndex("sync"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            // parameter 32: grade, parameter 6: beginner count, parameter 55: language assessed
            Cursor gradeCuror = db.rawQuery("SELECT parameter_value FROM test_data td, test_parameter_values tpv WHERE td.test_param_id=tpv.test_param_id AND tpv.id=td.test_param_val_id AND td.test_param_id=32 AND td.test_id=?", new String[]{String.valueOf(id)});
            // getCount is checked first so moveToFirst and getString never run on an empty cursor.
            if(gradeCuror.getCount()>0) {
                gradeCuror.moveToFirst();
                grade = gradeCuror.getString(gradeCuror.getColumnIndex("parameter_value"));
            }
            // Parameter 6 is read straight from test_data.test_param_value, with no join to
            // test_parameter_values.
            gradeCuror = db.rawQuery("SELECT td.test_param_value FROM test_data td WHERE td.test_param_id=6 AND td.test_id=?", new String[]{String.valueOf(id)});
            if(gradeCuror.getCount()>0) {
                gradeCuror.moveToFirst();
                lang_beginner = gradeCuror.getString(gradeCuror.getColumnIndex("test_param_value"));
            }
            gradeCuror = db.rawQuery("SELECT parameter_value FROM test_data td, test_parameter_values tpv WHERE td.test_param_id=tpv.test_param_id AND td.test_param_id=55 AND td.test_id=?", new String[]{String.valueOf(id)});
            if(gradeCuror.getCount()>0) {
                gradeCuror.moveToFirst();
                lang_assessed = gradeCuror.getString(gradeCuror.getColumnIndex("parameter_value"));
            }
            DOTests dot;
            // DOTests slots are reused here: grade goes in the testType slot, "0" in present,
            // lang_beginner in totalStudents and lang_assessed in applicableClass. Readers of this
            // list must expect that mapping.
            tests.add(dot = new DOTests(id, testId, ownerId, grade, testDate, "0", lang_beginner, lang_assessed, typeOfData, sync, active));

        }
        cursor.close();
        return tests;
    }

}
