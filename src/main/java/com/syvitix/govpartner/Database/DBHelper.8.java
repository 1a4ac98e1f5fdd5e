package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLite helper for the visit, test and parameter tables. Every method except isTableExists(name,
 * true) uses the db field as it is, so db must already be open before they are called.
 */
public class DBHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    public ArrayList<SOTests> getTestsForSync() {
        ArrayList<SOTests> allTests = new ArrayList<>();
        // Returns at most 10 unsynced tests per call. The same rows come back until they are
        // marked sync=1, so the caller has to update them before asking for the next batch.
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE sync=0 LIMIT 0, 10", null);

        SOTests test = null;
        while (cursor.moveToNext()) {
            // "id" is the local row id. It keys the test_data lookup below, while "test_id" is
            // carried separately as testId2.
            String testId = cursor.getString(cursor.getColumnIndex("id"));
            String testId2 = cursor.getString(cursor.getColumnIndex("test_id"));
            String schoolProgramId = cursor.getString(cursor.getColumnIndex("school_program_id"));
            String schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            String programId = cursor.getString(cursor.getColumnIndex("program_id"));
            String ownerId = cursor.getString(cursor.getColumnIndex("owner_id"));
            String testDate = cursor.getString(cursor.getColumnIndex("test_date"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String total_students = cursor.getString(cursor.getColumnIndex("total_students"));
            // getColumnIndex returns -1 when the column is absent from the table. The three
            // optional columns then fall back to "" instead of failing in getString. Every other
            // column here is read unguarded and must exist.
            int idx_total_enrolled = cursor.getColumnIndex("total_enrolled");

            String total_enrolled = "";
            if (idx_total_enrolled != -1)
                total_enrolled = cursor.getString(cursor.getColumnIndex("total_enrolled"));

            String idx_govt_officials = "";
            int idx_tmp_govt_officials = cursor.getColumnIndex("govt_officials");
            if (idx_tmp_govt_officials != -1) {
                idx_govt_officials = cursor.getString(cursor.getColumnIndex("govt_officials"));
            }

            String idx_syvitix_personnel = "";
            int idx_tmp_syvitix_personnel = cursor.getColumnIndex("syvitix_personnel");
            if (idx_tmp_syvitix_personnel != -1)
                idx_syvitix_personnel = cursor.getString(cursor.getColumnIndex("syvitix_personnel"));

            String applicableClass = cursor.getString(cursor.getColumnIndex("applicable_class"));
            String testType = cursor.getString(cursor.getColumnIndex("test_type"));
            String present = cursor.getString(cursor.getColumnIndex("present"));
            String testingVerified = cursor.getString(cursor.getColumnIndex("testing_verified"));
            String typeOfData = cursor.getString(cursor.getColumnIndex("type_of_data"));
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
            String lang_learning_levels = cursor.getString(cursor.getColumnIndex("lang_learning_levels"));
            String math_learning_levels = cursor.getString(cursor.getColumnIndex("math_learning_levels"));
            String localCreatedAt = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String localModifiedAt = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            // active is read as an int here but passed to DOTestData as a String below.
            int active = cursor.getInt(cursor.getColumnIndex("active"));

            ArrayList<DOTestData> testDataList = new ArrayList<>();
            // Runs once per test row with openDb=true, so db may be closed and reassigned while
            // the outer cursor is still being read. If the test_data table is missing, the test is
            // sent with an empty list.
            if (isTableExists("test_data",true)) {
                // Only unsynced child rows are attached. test_data.test_id is matched against the
                // local tests.id, not tests.test_id.
                Cursor testDataCursor = db.rawQuery("SELECT * FROM test_data WHERE test_id=? AND sync=0", new String[]{testId});
            while (testDataCursor.moveToNext()) {
                String test_data_id = testDataCursor.getString(testDataCursor.getColumnIndex("id"));
                String server_data_id = testDataCursor.getString(testDataCursor.getColumnIndex("test_data_id"));
                String testId2Data = testDataCursor.getString(testDataCursor.getColumnIndex("test_id"));
                String test_param_id = testDataCursor.getString(testDataCursor.getColumnIndex("test_param_id"));
                String test_param_val_id = testDataCursor.getString(testDataCursor.getColumnIndex("test_param_val_id"));
                String test_parameter_value = testDataCursor.getString(testDataCursor.getColumnIndex("test_param_value"));
                String group_no = testDataCursor.getString(testDataCursor.getColumnIndex("group_no"));
                int test_active = testDataCursor.getInt(testDataCursor.getColumnIndex("active"));

                testDataList.add(new DOTestData(test_data_id, server_data_id, testId2Data, test_param_id, test_param_val_id, test_parameter_value,
                        group_no, String.valueOf(test_active)));

            }
            testDataCursor.close();
        }
            test = new SOTests(testId, testId2, schoolProgramId, schoolId, programId, ownerId, testDate, latitude, longitude, total_students,
                    total_enrolled, idx_govt_officials, idx_syvitix_personnel, applicableClass, testType, present, testingVerified, typeOfData,
                    lang_beginner, lang_letter, lang_word, lang_para, lang_story, math_beginner, math_one, math_ten, math_hundred,
                    operate_beginner, math_addition, math_subtraction, math_multiplication, math_division, word_problem, math_fraction,
                    eng_beginner, eng_capital, eng_small, eng_word, eng_sentence, lang_learning_levels, math_learning_levels, localCreatedAt,
                    localModifiedAt, active, testDataList);

            allTests.add(test);
        }
        cursor.close();
        return allTests;
    }

    /**
     * Reports whether sqlite_master has an entry whose tbl_name equals tableName. With
     * openDb=false, db must already be non-null and open.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        // When asked, (re)opens the handle as a readable database before the lookup.
        if(openDb) {
            // Opens a handle when there is none, so the lookup below never runs on a null or
            // closed db.
            if(db == null || !db.isOpen()) {
                db = getReadableDatabase();
            }

            // A handle that is not read-only is closed and replaced by a fresh
            // getReadableDatabase() result. Cursors or callers holding the old handle are not
            // switched over.
            if(!db.isReadOnly()) {
                db.close();
                db = getReadableDatabase();
            }
        }

        // Indexes and triggers carry their table's name in tbl_name, so one table can have several
        // rows here. DISTINCT collapses them, and any count above 0 means present. The comparison
        // uses SQLite's default case-sensitive text matching, so "Tests" does not match "tests".
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(tableName)});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * active==0 soft-deletes by local "id" and returns the number of rows updated, which is 0 when
     * nothing matched. Any other value hard-deletes by "test_id" and returns the fixed 438,
     * whatever was deleted. The two branches key on different columns.
     */
    public long removeTest(String test_id, int active) {
        if (active == 0) {
            ContentValues values = new ContentValues();
            values.put("active", 0);
            // sync is reset to 0 so the soft delete is reported by checkForUnsyncData and can be
            // uploaded. deleteRemovedRecords removes the row only after it is marked sync=1.
            values.put("sync", 0);

            return db.update("tests", values, "id=?", new String[]{String.valueOf(test_id)});
        } else {
            db.execSQL("DELETE FROM tests WHERE test_id=?", new Object[]{String.valueOf(test_id)});
            return 438;
        }
    }

    /**
     * Purges only rows that are both soft-deleted (active=0) and already synced (sync=1). Unsynced
     * deletions stay so they can still be uploaded. test_data and visit_data are not touched here.
     */
    public void deleteRemovedRecords() {
        Cursor cursor = db.rawQuery("SELECT * FROM schools WHERE active=0 AND sync=1", null);
        String id;
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
            // Deletes one id at a time while iterating the cursor of the same table.
            db.execSQL("DELETE FROM schools WHERE id=?", new Object[]{id});
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM visit WHERE active=0 AND sync=1", null);
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
            db.execSQL("DELETE FROM visit WHERE id=?", new Object[]{id});
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM tests WHERE active=0 AND sync=1", null);
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
            db.execSQL("DELETE FROM tests WHERE id=?", new Object[]{id});
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM batches WHERE active=0 AND sync=1", null);
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
            db.execSQL("DELETE FROM batches WHERE id=?", new Object[]{id});
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM training_visit WHERE active=0 AND sync=1", null);
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
            db.execSQL("DELETE FROM training_visit WHERE id=?", new Object[]{id});
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM attendance WHERE active=0 AND sync=1", null);
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
            db.execSQL("DELETE FROM attendance WHERE id=?", new Object[]{id});
        }
        cursor.close();
    }

    /**
     * Returns true at the first table that has any row with sync=0, checking profile, schools,
     * visit, tests, batches, training_visit, then attendance. Soft-deleted rows still waiting for
     * upload count as unsynced. test_data and visit_data are not checked.
     */
    public boolean checkForUnsyncData() {
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM schools WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM visit WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM tests WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM batches WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM training_visit WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        cursor = db.rawQuery("SELECT * FROM attendance WHERE sync=0", null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();

        return false;
    }

    /**
     * Returns the new rowid, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertNewVisit(String visit_id, String school_program_id, String school_id, String program_id,
                               String visit_date, String type_of_data, String geo_location,
                               String attendance, String applicable_class,
                               String local_created_at, String local_modified_at,
                               int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("visit_id", visit_id);
        values.put("school_program_id", school_program_id);
        values.put("school_id", school_id);
        values.put("program_id", program_id);
        values.put("visit_date", visit_date);
        values.put("type_of_data", type_of_data);
        values.put("geo_location", geo_location);
        values.put("attendance", attendance);
        values.put("applicable_class", applicable_class);
        values.put("local_created_at", local_created_at);
        values.put("local_modified_at", local_modified_at);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("visit", null, values);
    }

    /**
     * Fills only the core columns. The test_type, totals, location and the other columns read by
     * getTestsForSync stay at their table defaults, usually null, for rows written here.
     */
    public long insertNewTest(String test_id, String school_program_id, String school_id, String program_id,
                              String owner_id, String test_date, String local_created_at, String local_modified_at,
                              int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("test_id", test_id);
        values.put("school_program_id", school_program_id);
        values.put("school_id", school_id);
        values.put("program_id", program_id);
        values.put("owner_id", owner_id);
        values.put("test_date", test_date);
        values.put("local_created_at", local_created_at);
        values.put("local_modified_at", local_modified_at);
        values.put("active", active);
        values.put("sync", sync);
        return db.insert("tests", null, values);
    }

    /**
     * Same as insertNewTest, plus the columns getTestsForSync reads as optional: total_enrolled,
     * govt_officials and syvitix_personnel.
     */
    public long insertNewTest_v2(String test_id, String school_program_id, String school_id, String program_id,
                                 String owner_id, String test_date, String test_type, String govt_officials,
                                 String syvitix_personnel, String applicable_class, String total_enrolled,
                                 String total_students, String type_of_data, String latitude, String longitude,
                                 String local_created_at, String local_modified_at,
                                 int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("test_id", test_id);
        values.put("school_program_id", school_program_id);
        values.put("school_id", school_id);
        values.put("program_id", program_id);
        values.put("owner_id", owner_id);
        values.put("test_date", test_date);
        values.put("test_type", test_type);
        values.put("govt_officials", govt_officials);
        values.put("syvitix_personnel", syvitix_personnel);
        values.put("applicable_class", applicable_class);
        values.put("total_enrolled", total_enrolled);
        values.put("total_students", total_students);
        values.put("type_of_data", type_of_data);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("local_created_at", local_created_at);
        values.put("local_modified_at", local_modified_at);
        values.put("active", active);
        values.put("sync", sync);
        return db.insert("tests", null, values);
    }

    /**
     * Matches on visit_id, not the local id, and returns the number of rows changed, 0 when none
     * match. type_of_data, applicable_class and the local timestamps are left as they were.
     */
    public long updateVisit(String visit_id, String school_program_id, String school_id, String program_id,
                            String visit_date, String geo_location, String attendance,
                            int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("school_program_id", school_program_id);
        values.put("school_id", school_id);
        values.put("program_id", program_id);
        values.put("visit_date", visit_date);
        values.put("geo_location", geo_location);
        values.put("attendance", attendance);
        values.put("active", active);
        values.put("sync", sync);

        return db.update("visit", values, "visit_id=?", new String[]{String.valueOf(visit_id)});
    }

    /**
     * Stores the id supplied by the caller instead of letting SQLite assign one.
     */
    public long insertVisitParameter(String id, String applicable_state_ids, String applicable_program_ids,
                                     String parameter_name, String parameter_description, String value_type,
                                     String is_category, String parent_id, String allow_multiple,
                                     int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("applicable_state_ids", applicable_state_ids);
        values.put("applicable_program_ids", applicable_program_ids);
        values.put("parameter_name", parameter_name);
        values.put("parameter_description", parameter_description);
        values.put("value_type", value_type);
        values.put("is_category", is_category);
        values.put("parent_id", parent_id);
        values.put("allow_multiple", allow_multiple);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("visit_parameter", null, values);
    }

    public long insertTestParameter(String id, String applicable_program_ids, String parameter_name,
                                    String value_type, String parent_id, String is_dependent,
                                    int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("applicable_program_ids", applicable_program_ids);
        values.put("parameter_name", parameter_name);
        values.put("value_type", value_type);
        values.put("parent_id", parent_id);
        values.put("is_dependent", is_dependent);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("test_parameter", null, values);
    }

    /**
     * Updates only these columns. Description, category, parent and program fields keep their
     * stored values.
     */
    public long updateVisitParameter(String id, String applicable_state_ids, String parameter_name,
                                     String value_type, int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("applicable_state_ids", applicable_state_ids);
        values.put("parameter_name", parameter_name);
        values.put("value_type", value_type);
        values.put("active", active);
        values.put("sync", sync);

        return db.update("visit_parameter", values, "id=?", new String[]{String.valueOf(id)});
    }

    public long insertVisitParameterValues(String id, String visit_param_id, String parameter_value,
                                           String parameter_value_description, String dependent_visit_param_id,
                                           String parameter_value_answer_id, int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("visit_param_id", visit_param_id);
        values.put("parameter_value", parameter_value);
        values.put("parameter_value_description", parameter_value_description);
        values.put("dependent_visit_param_id", dependent_visit_param_id);
        values.put("parameter_value_answer_id", parameter_value_answer_id);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("visit_parameter_values", null, values);
    }

    public long insertTestParameterValues(String id, String test_param_id, String parameter_value,
                                          String is_depend_on_total, String program_id, int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("id", id);
        values.put("test_param_id", test_param_id);
        values.put("parameter_value", parameter_value);
        values.put("is_depend_on_total", is_depend_on_total);
        values.put("program_id", program_id);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("test_parameter_values", null, values);
    }

    public long insertVisitParameterMappings(String visit_param_id, String program_id, String display_order,
                                             int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("visit_param_id", visit_param_id);
        values.put("program_id", program_id);
        values.put("display_order", display_order);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("visit_parameter_mappings", null, values);
    }

    public long insertTestParameterMappings(String test_param_id, String program_id, String depend_value_id,
                                            String display_order, int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("test_param_id", test_param_id);
        values.put("program_id", program_id);
        values.put("display_order", display_order);
        values.put("depend_value_id", depend_value_id);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("test_parameter_mappings", null, values);
    }

    /**
     * Matches on the local id, and only the value, parent parameter and flags change.
     */
    public long updateVisitParameterValues(String id, String visit_param_id, String parameter_value,
                                           int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("visit_param_id", visit_param_id);
        values.put("parameter_value", parameter_value);
        values.put("active", active);
        values.put("sync", sync);

        return db.update("visit_parameter_values", values, "id=?", new String[]{String.valueOf(id)});
    }

    public long insertVisitData(String visit_data_id, String visit_id, String visit_param_id,
                                String visit_param_val_id, String visit_param_value,
                                String group_no, int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("visit_data_id", visit_data_id);
        values.put("visit_id", visit_id);
        values.put("visit_param_id", visit_param_id);
        values.put("visit_param_val_id", visit_param_val_id);
        values.put("visit_param_value", visit_param_value);
        values.put("group_no", group_no);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("visit_data", null, values);
    }

    public long insertTestData(String test_data_id, String test_id, String test_param_id,
                               String test_param_val_id, String test_param_value,
                               String group_no, int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("test_data_id", test_data_id);
        values.put("test_id", test_id);
        values.put("test_param_id", test_param_id);
        values.put("test_param_val_id", test_param_val_id);
        values.put("test_param_value", test_param_value);
        values.put("group_no", group_no);
        values.put("active", active);
        values.put("sync", sync);

        return db.insert("test_data", null, values);

    }

    /**
     * Matches on the local "id" column, not visit_data_id. group_no is not changed.
     */
    public long updateVisitData(String id, String visit_id, String visit_param_id,
                                String visit_param_val_id, String visit_param_value,
                                int active, int sync) {
        ContentValues values = new ContentValues();

        values.put("visit_id", visit_id);
        values.put("visit_param_id", visit_param_id);
        values.put("visit_param_val_id", visit_param_val_id);
        values.put("visit_param_value", visit_param_value);
        values.put("active", active);
        values.put("sync", sync);

        return db.update("visit_data", values, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns one map per visit parameter mapped to program_id. Each map carries its option ids
     * and option texts as concatenated strings.
     */
    public ArrayList<HashMap> getQuestionOptionData(String selectedFields, String program_id) {
        ArrayList<HashMap> dbData = new ArrayList<HashMap>();

        // display_order is multiplied by 1 so it sorts as a number. As text, "10" would sort
        // before "9"; numerically it comes after "9". A parameter mapped to the same program more
        // than once appears once per mapping.
        String query = "SELECT vp.id, vp.is_category, vp.parent_id, vp.allow_multiple, vp.parameter_name, vp.applicable_state_ids, vp.applicable_program_ids, vp.value_type FROM visit_parameter vp, visit_parameter_mappings vpm WHERE vp.id = vpm.visit_param_id AND vpm.program_id = ? ORDER BY vpm.display_order * 1";
        Log.e("Query", "get Query : " + query);
        Cursor cursor = db.rawQuery(query, new String[]{program_id});
        while (cursor.moveToNext()) {
            HashMap hMap = new HashMap();

            String mStates = cursor.getString(cursor.getColumnIndex("applicable_state_ids"));
            String mPrograms = cursor.getString(cursor.getColumnIndex("applicable_program_ids"));
            // split requires both columns to be non-null.
            String[] mStatesList = mStates.split(",");
            String[] mProgramsList = mPrograms.split(",");

            String mId = cursor.getString(cursor.getColumnIndex("id"));
            String mParameterName = cursor.getString(cursor.getColumnIndex("parameter_name"));
            String valueType = cursor.getString(cursor.getColumnIndex("value_type"));
            String isCategory = cursor.getString(cursor.getColumnIndex("is_category"));
            String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
            String allowMultiple = cursor.getString(cursor.getColumnIndex("allow_multiple"));

            String questionId = cursor.getString(cursor.getColumnIndex("id"));

            String option_ids = "";
            String options = "";
            // Ids are joined with ',' and option texts with ';', so the texts may contain commas.
            // For example, values 4 "Yes" and 5 "No" give option_id "4,5" and options "Yes;No".
            Cursor optionCursor = db.rawQuery("SELECT vs.visit_param_id, GROUP_CONCAT(vs.id,',') as option_id, GROUP_CONCAT(vs.parameter_value,';') as options FROM visit_parameter_values vs Where vs.visit_param_id = ? group by vs.visit_param_id", new String[]{mId});
            // With no values for the parameter the query returns no row, and both fields stay "".
            if (optionCursor.getCount() > 0) {
                optionCursor.moveToFirst();
                option_ids = optionCursor.getString(optionCursor.getColumnIndex("option_id"));
                options = optionCursor.getString(optionCursor.getColumnIndex("options"));
            }
            optionCursor.close();

            hMap.put("question_id", questionId);
            hMap.put("is_category", isCategory);
            hMap.put("parent_id", parentId);
            hMap.put("allow_multiple", allowMultiple);
            hMap.put("value_type", valueType);
            hMap.put("parameter_name", mParameterName);
            hMap.put("option_ids", option_ids);
            hMap.put("options", options);
            dbData.add(hMap);
        }
        cursor.close();

        return dbData;
    }

}
