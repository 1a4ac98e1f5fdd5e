package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

/**
 * Read and update helpers over the schools, visit, visit_data, visit_parameter and
 * visit_parameter_values tables. Comma-separated id lists are split and bound as parameters, not
 * pasted into the SQL.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Every method in this class queries through this one handle and never opens or closes it.
     */
    SQLiteDatabase db;

    /**
     * Matches on the id column, not school_program_id. Returns the number of rows updated.
     */
    public long updateSchoolSyncStatusByLID(String school_id, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("schools", cv, "id=?", new String[]{String.valueOf(school_id)});
    }

    /**
     * Updates every schools row sharing this school_program_id and returns how many rows changed.
     */
    public long updateSchoolOwnerTransferStatus(String school_program_id, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("owner_transfer", sync);
        return db.update("schools", cv, "school_program_id=?", new String[]{String.valueOf(school_program_id)});
    }

    /**
     * Clears the owner_transfer flag from 1 to 0 on every school that has it, one update per
     * school_program_id read.
     */
    public void resetSchoolOwnerTransferStatus() {

        String selectQuery = "SELECT school_program_id FROM schools WHERE owner_transfer=1";
        Cursor c = db.rawQuery(selectQuery, null);
        while (c.moveToNext()) {
            updateSchoolOwnerTransferStatus(c.getString(c.getColumnIndex("school_program_id")), 0);
        }
        c.close();

    }

    /**
     * Returns the first matching school_id, or "Unknown" when no row matches.
     */
    public String getSchoolID(String school_program_id) {
        String selectQuery = "SELECT school_id FROM schools WHERE school_program_id=?";
        String id = "Unknown";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("school_id"));
        }
        c.close();
        return id;
    }

    /**
     * Returns an empty map when no school matches, so callers must not assume the keys are there.
     */
    public HashMap<String, String> getSchoolDetails(String school_program_id) {
        HashMap<String, String> schoolDetails = new HashMap<String, String>();
        String selectQuery = "SELECT school_id, school_name, total_trained FROM schools WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            schoolDetails.put("school_id", c.getString(c.getColumnIndex("school_id")));
            schoolDetails.put("school_name", c.getString(c.getColumnIndex("school_name")));
            schoolDetails.put("total_trained", c.getString(c.getColumnIndex("total_trained")));
        }
        c.close();
        return schoolDetails;
    }

    public String getProgramID(String school_program_id) {
        String selectQuery = "SELECT program_id FROM schools WHERE school_program_id=?";
        String id = "Unknown";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("program_id"));
        }
        c.close();
        return id;
    }

    public String getSchoolName(String school_program_id) {
        String selectQuery = "SELECT school_name FROM schools WHERE school_program_id=?";
        String id = "Unknown";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("school_name"));
        }
        c.close();
        return id;
    }

    public String getStateID(String school_program_id) {
        String selectQuery = "SELECT state_id FROM schools WHERE school_program_id=?";
        String id = "Unknown";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("state_id"));
        }
        c.close();
        return id;
    }

    /**
     * Returns the value of visit parameter 342 from the school's latest visit, or "" when there is
     * none. LIMIT 0,1 keeps only the newest row.
     */
    public String getLastVisitEnrollment(String school_program_id) {
        String value = "";
        // visit_date is stored as dd?mm?yyyy, so it is reordered to sort by the latest visit
        String selectQuery = "SELECT visit_param_value FROM visit_data vd, visit v WHERE v.id=vd.visit_id AND visit_param_id='342' AND v.school_program_id=?" +
                " ORDER BY (substr(visit_date, 7, 4) || '-' || substr(visit_date, 4, 2) || '-' || substr(visit_date, 1, 2)) DESC LIMIT 0,1";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            value = c.getString(c.getColumnIndex("visit_param_value"));
        }
        c.close();
        return value;
    }

    /**
     * visit_param_id is bound before school_program_id to match the order of the "?" marks.
     * Returns "" when nothing matches.
     */
    public String getLastVisitTotalTested(String school_program_id, String visit_param_id) {
        String value = "";
        String selectQuery = "SELECT visit_param_value FROM visit_data vd, visit v WHERE v.id=vd.visit_id AND visit_param_id=? AND v.school_program_id=?" +
                " ORDER BY (substr(visit_date, 7, 4) || '-' || substr(visit_date, 4, 2) || '-' || substr(visit_date, 1, 2)) DESC LIMIT 0,1";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(visit_param_id), String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            value = c.getString(c.getColumnIndex("visit_param_value"));
        }
        c.close();
        return value;
    }

    /**
     * Adds up every class count in the std_three JSON, so {"STD1":"10","STD2":"12"} gives 22. A
     * value that is not an integer stops the loop, and the counts already added are kept. Returns
     * 0 when there is no row.
     */
    public int getSchoolEnrollment(String school_program_id) {
        JSONObject jschoolTei;
        int total_students = 0;
        String selectQuery = "SELECT * FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            // std_three holds a JSON object of class name -> number of students
            String std_three = c.getString(c.getColumnIndex("std_three"));
            try {
                jschoolTei = new JSONObject(std_three);
                Iterator<String> iter = jschoolTei.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // JSONObject.getString also accepts numeric JSON values and returns them as
                    // text before they are parsed.
                    total_students += Integer.parseInt(jschoolTei.getString(key));
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
        }
        c.close();
        return total_students;
    }


    /**
     * Adds permanent_teachers and guest_teachers, so "4" and "2" give 6. A null or empty column
     * counts as 0. If the permanent count is not numeric, the guest count is never added.
     */
    public int getPaidTeachers(String school_program_id) {
        JSONObject jschoolTei;
        int total_students = 0;
        String selectQuery = "SELECT * FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            String permanentTeachers = c.getString(c.getColumnIndex("permanent_teachers"));
            String guestTeachers = c.getString(c.getColumnIndex("guest_teachers"));
            try {
                if (permanentTeachers != null && !permanentTeachers.equals("")) {
                    total_students += Integer.parseInt(permanentTeachers);
                }
                if (guestTeachers != null && !guestTeachers.equals("")) {
                    total_students += Integer.parseInt(guestTeachers);
                }
            } catch (Throwable tx) {
                Log.e("My App", tx.toString());
            }
        }
        c.close();
        return total_students;
    }

    /**
     * Totals std_three over active schools in the comma-separated programs. The try is inside the
     * row loop, so one malformed row is logged and the other rows still count.
     */
    public int getSchoolEnrollmentAllSchool(String programID) {
        JSONObject jschoolTei;
        int total_students = 0;
        String[] programIds = splitIds(programID);
        String selectQuery = "SELECT * FROM schools " +
                "WHERE active=1 AND program_id IN (" + placeholders(programIds.length) + ")";
        Cursor c = db.rawQuery(selectQuery, programIds);
        while (c.moveToNext()) {
            String std_three = c.getString(c.getColumnIndex("std_three"));
            try {
                jschoolTei = new JSONObject(std_three);
                Iterator<String> iter = jschoolTei.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    total_students += Integer.parseInt(jschoolTei.getString(key));
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
        }
        c.close();
        return total_students;
    }

    /**
     * Same as the per-program overload, but covers every active school.
     */
    public int getSchoolEnrollmentAllSchool() {
        JSONObject jschoolTei;
        int total_students = 0;
        String selectQuery = "SELECT * FROM schools " +
                "WHERE active=1";
        Cursor c = db.rawQuery(selectQuery, null);
        while (c.moveToNext()) {
            String std_three = c.getString(c.getColumnIndex("std_three"));
            try {
                jschoolTei = new JSONObject(std_three);
                Iterator<String> iter = jschoolTei.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    total_students += Integer.parseInt(jschoolTei.getString(key));
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
        }
        c.close();
        return total_students;
    }

    /**
     * The key has to match exactly, including case. Returns 0 when the class is absent, the JSON
     * fails to parse or there is no row.
     */
    public int getSchoolEnrollmentPerClass(String school_program_id, String class_name) {
        JSONObject jschoolTei;
        int num_class_students = 0;
        String selectQuery = "SELECT * FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            String std_three = c.getString(c.getColumnIndex("std_three"));
            try {
                jschoolTei = new JSONObject(std_three);
                Iterator<String> iter = jschoolTei.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equals(class_name)) {
                        num_class_students = Integer.parseInt(jschoolTei.getString(key));
                    }
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
        }
        c.close();
        return num_class_students;
    }

    /**
     * Counts only the keys STD1 and STD2. Every other class is ignored.
     */
    public int getSchoolEnrollmentForMPClassOneTwo(String school_program_id) {
        JSONObject jschoolTei;
        int total_students = 0;
        String selectQuery = "SELECT * FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            String std_three = c.getString(c.getColumnIndex("std_three"));
            try {
                jschoolTei = new JSONObject(std_three);
                Iterator<String> iter = jschoolTei.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equals("STD1") || key.equals("STD2")) {
                        total_students += Integer.parseInt(jschoolTei.getString(key));
                    }
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
        }
        c.close();
        return total_students;
    }

    /**
     * Counts STD3, STD4 and STD5.
     */
    public int getSchoolEnrollmentForMPClassThreeFour(String school_program_id) {
        JSONObject jschoolTei;
        int total_students = 0;
        String selectQuery = "SELECT * FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        if (c.moveToFirst()) {
            String std_three = c.getString(c.getColumnIndex("std_three"));
            try {
                jschoolTei = new JSONObject(std_three);
                Iterator<String> iter = jschoolTei.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (key.equals("STD3") || key.equals("STD4") || key.equals("STD5")) {
                        total_students += Integer.parseInt(jschoolTei.getString(key));
                    }
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
        }
        c.close();
        return total_students;
    }

    /**
     * Returns owner_id from the first matching row, or "Unknown".
     */
    public String getOwnerID(String school_program_id) {
        String selectQuery = "SELECT * FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        String id = "Unknown";
        if (c.moveToFirst()) {
            id = c.getString(c.getColumnIndex("owner_id"));
        }
        c.close();
        return id;
    }


    /**
     * The name lookup is skipped only for an empty program_id. When no row is found, "Unknown"
     * itself is passed to getProgramName.
     */
    public String getProgramNameBySPID(String school_program_id){
            String selectQuery = "SELECT program_id FROM schools " +
                    "WHERE school_program_id=?";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
            String programName = "Unknown";
            String programId = "Unknown";
            if (c.moveToFirst()) {
                programId = c.getString(0);
            }
            c.close();
            if(!programId.equals(""))programName = getProgramName(programId);
            return programName;

    }


    /**
     * Returns the school's village_id column as it is stored, or "Unknown" when there is no row.
     */
    public String getVillageNameBySPID(String school_program_id){
        String selectQuery = "SELECT village_id FROM schools " +
                "WHERE school_program_id=?";
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(school_program_id)});
        String ownerId = "Unknown";
        if (c.moveToFirst()) {
            ownerId = c.getString(0);
        }
        c.close();
        return ownerId;

    }


    /**
     * Counts only schools with active=1.
     */
    public int getTotalSchools() {
        String selectQuery = "SELECT count(*) FROM schools " +
                "WHERE active=1";
        Cursor c = db.rawQuery(selectQuery, null);
        int total_students = 0;
        if (c.moveToFirst()) {
            total_students = c.getInt(0);
        }
        c.close();
        return total_students;
    }

    public int getTotalSchools(String programID) {
        String[] programIds = splitIds(programID);
        String selectQuery = "SELECT count(*) FROM schools " +
                "WHERE active=1 AND program_id IN (" + placeholders(programIds.length) + ")";
        Cursor c = db.rawQuery(selectQuery, programIds);
        int total_students = 0;
        if (c.moveToFirst()) {
            total_students = c.getInt(0);
        }
        c.close();
        return total_students;
    }

    /**
     * Counts schools that are both verified and active in the listed programs.
     */
    public int getTotalSchoolsVerified(String programID) {
        String[] programIds = splitIds(programID);
        String selectQuery = "SELECT count(*) FROM schools " +
                "WHERE verified = 1 AND active=1 AND program_id IN (" + placeholders(programIds.length) + ")";
        Cursor c = db.rawQuery(selectQuery, programIds);
        int total_students = 0;
        if (c.moveToFirst()) {
            total_students = c.getInt(0);
        }
        c.close();
        return total_students;
    }

    /**
     * Returns parameter to level to percentage across the matching schools, built from getTestData
     * for each school_program_id.
     */
    public HashMap<String, HashMap> getBarChartTestData(String programID, String schoolID) {
        HashMap<String, HashMap> result = new HashMap<>();
        HashMap<String, String> subresult = new HashMap<>();
        String selectQuery;

        ArrayList<String> args = new ArrayList<>();
        String[] programIds = splitIds(programID);
        args.addAll(Arrays.asList(programIds));
        // Program ids are bound first and school ids after them, so the args list has to stay in
        // the same order as the placeholders.
        selectQuery = "SELECT * FROM schools WHERE active=1 AND program_id IN (" + placeholders(programIds.length) + ") ";
        // An empty schoolID leaves out the school filter, which covers every active school in the
        // given programs.
        if (!"".equals(schoolID)) {
            String[] schoolIds = splitIds(schoolID);
            args.addAll(Arrays.asList(schoolIds));
            selectQuery += " AND school_id IN ( " + placeholders(schoolIds.length) + " )";
        }


        selectQuery += " ORDER BY school_name ASC ";
        Cursor c = db.rawQuery(selectQuery, args.toArray(new String[0]));

        while (c.moveToNext()) {
            String SPID = c.getString(c.getColumnIndex("school_program_id"));

            HashMap<String, HashMap> Data = getTestData(SPID);

            for (Map.Entry<String, HashMap> entry : Data.entrySet()) {
                String param = entry.getKey();
                HashMap<String, String> values = entry.getValue();

                if (values != null) {

                    // The first school that reports a parameter puts its own map object into
                    // result, and later schools add into that same object in place. From then on,
                    // result and the map returned by getTestData for that school are one and the
                    // same.
                    if (result.containsKey(param) && result.get(param) != null) {


                        HashMap<String, String> resultLevelWise = result.get(param);
                        // Only levels already in the first school's map are summed. A level that
                        // first shows up in a later school is never added. Each sum is written
                        // back as float text, so "12" plus "8" becomes "20.0", and an empty value
                        // counts as 0.
                        for (Map.Entry<String, String> levelEntries : resultLevelWise.entrySet()) {
                            String field = levelEntries.getKey();
                            String fieldValue = levelEntries.getValue();
                            float OldCount, NewCount;

                            //get result's old count of this level
                            OldCount = Float.parseFloat(levelEntries.getValue().equals("") ? "0" : levelEntries.getValue());

                            //get this school's count of this level
                            NewCount = Float.parseFloat(values.get(field).equals("") ? "0" : values.get(field));

                            //add old + new count of this level
                            OldCount = OldCount + NewCount;
                            //Put the added values in result
                            resultLevelWise.put(field, OldCount + "");
                        }
                        // resultLevelWise is already the object held under param, so this put
                        // keeps the same mapping.
                        result.put(param, resultLevelWise);
                    } else {
                        result.put(param, values);
                    }


                }
            }

        }

        //calculate percentage
        for (Map.Entry<String, HashMap> entry : result.entrySet()) {
            String key = entry.getKey();
            HashMap<String, String> values = entry.getValue();

            if (values != null) {

                // Percentages are worked out once, after every school has been summed, so each
                // level is a share of the combined total_students. Missing or empty levels count
                // as 0.
                float Beginner = (values.get("Beginner") != null &&
                        !values.get("Beginner").equals("")) ?
                        Float.parseFloat(values.get("Beginner")) : 0;
                float TotalStudents = (values.get("total_students") != null &&
                        !values.get("total_students").equals("")) ?
                        Float.parseFloat(values.get("total_students")) : 0;
                float Letter = (values.get("Letter") != null &&
                        !values.get("Letter").equals("")) ?
                        Float.parseFloat(values.get("Letter")) : 0;
                float Word = (values.get("Word") != null &&
                        !values.get("Word").equals("")) ?
                        Float.parseFloat(values.get("Word")) : 0;
                float Story = (values.get("Story") != null &&
                        !values.get("Story").equals("")) ?
                        Float.parseFloat(values.get("Story")) : 0;
                float Para = (values.get("Para") != null &&
                        !values.get("Para").equals("")) ?
                        Float.parseFloat(values.get("Para")) : 0;

                // With Beginner 5 and total_students 20 the stored value is "25.0". When the total
                // is 0, float division gives NaN for a zero count and Infinity otherwise, and that
                // text is what gets stored.
                values.put("Beginner", ((Beginner / TotalStudents) * 100) + "");
                values.put("Letter", ((Letter / TotalStudents) * 100) + "");
                values.put("Story", ((Story / TotalStudents) * 100) + "");
                values.put("Word", ((Word / TotalStudents) * 100) + "");
                values.put("Para", ((Para / TotalStudents) * 100) + "");
                // total_students is only the divisor and is dropped, so callers see nothing but
                // level percentages.
                values.remove("total_students");
            }
            result.put(key, values);
        }
        return result;
    }

    /**
     * Same merge and percentage steps as getBarChartTestData, but the data comes from
     * getMathTestData and uses the digit and operation levels.
     */
    public HashMap<String, HashMap> getBarChartMathData(String programID, String schoolID) {
        HashMap<String, HashMap> result = new HashMap<>();
        HashMap<String, String> subresult = new HashMap<>();
        String selectQuery;

        ArrayList<String> args = new ArrayList<>();
        String[] programIds = splitIds(programID);
        args.addAll(Arrays.asList(programIds));
        selectQuery = "SELECT * FROM schools WHERE active=1 AND program_id IN (" + placeholders(programIds.length) + ") ";
        if (!"".equals(schoolID)) {
            String[] schoolIds = splitIds(schoolID);
            args.addAll(Arrays.asList(schoolIds));
            selectQuery += " AND school_id IN ( " + placeholders(schoolIds.length) + " )";
        }


        selectQuery += " ORDER BY school_name ASC ";
        Cursor c = db.rawQuery(selectQuery, args.toArray(new String[0]));

        while (c.moveToNext()) {
            String SPID = c.getString(c.getColumnIndex("school_program_id"));

            HashMap<String, HashMap> Data = getMathTestData(SPID);

            for (Map.Entry<String, HashMap> entry : Data.entrySet()) {
                String param = entry.getKey();
                HashMap<String, String> values = entry.getValue();
                if (values != null) {

                    if (result.containsKey(param) && result.get(param) != null) {


                        HashMap<String, String> resultLevelWise = result.get(param);
                        for (Map.Entry<String, String> levelEntries : resultLevelWise.entrySet()) {
                            String field = levelEntries.getKey();
                            String fieldValue = levelEntries.getValue();
                            float OldCount, NewCount;

                            //get result's old count of this level
                            OldCount = Float.parseFloat(levelEntries.getValue().equals("") ? "0" : levelEntries.getValue());

                            //get this school's count of this level
                            NewCount = Float.parseFloat(values.get(field).equals("") ? "0" : values.get(field));

                            //add old + new count of this level
                            OldCount = OldCount + NewCount;
                            //Put the added values in result
                            resultLevelWise.put(field, OldCount + "");
                        }
                        result.put(param, resultLevelWise);
                    } else {
                        result.put(param, values);
                    }


                }
            }

        }

        //calculate percentage
        for (Map.Entry<String, HashMap> entry : result.entrySet()) {
            String key = entry.getKey();
            HashMap<String, String> values = entry.getValue();

            if (values != null) {

                float Beginner = (values.get("Beginner") != null &&
                        !values.get("Beginner").equals("")) ?
                        Float.parseFloat(values.get("Beginner")) : 0;
                float TotalStudents = (values.get("total_students") != null &&
                        !values.get("total_students").equals("")) ?
                        Float.parseFloat(values.get("total_students")) : 0;
                float One = (values.get("One") != null &&
                        !values.get("One").equals("")) ?
                        Float.parseFloat(values.get("One")) : 0;
                float Ten = (values.get("Ten") != null &&
                        !values.get("Ten").equals("")) ?
                        Float.parseFloat(values.get("Ten")) : 0;
                float Hundred = (values.get("Hundred") != null &&
                        !values.get("Hundred").equals("")) ?
                        Float.parseFloat(values.get("Hundred")) : 0;
                float Addition = (values.get("Addition") != null &&
                        !values.get("Addition").equals("")) ?
                        Float.parseFloat(values.get("Addition")) : 0;
                float Subtraction = (values.get("Subtraction") != null &&
                        !values.get("Subtraction").equals("")) ?
                        Float.parseFloat(values.get("Subtraction")) : 0;
                float Division = (values.get("Division") != null &&
                        !values.get("Division").equals("")) ?
                        Float.parseFloat(values.get("Division")) : 0;

                // For example, Addition 3 out of total_students 12 is stored as "25.0".
                // total_students is removed afterwards.
                values.put("Beginner", ((Beginner / TotalStudents) * 100) + "");
                values.put("One", ((One / TotalStudents) * 100) + "");
                values.put("Ten", ((Ten / TotalStudents) * 100) + "");
                values.put("Hundred", ((Hundred / TotalStudents) * 100) + "");
                values.put("Addition", ((Addition / TotalStudents) * 100) + "");
                values.put("Subtraction", ((Subtraction / TotalStudents) * 100) + "");
                values.put("Division", ((Division / TotalStudents) * 100) + "");
                values.remove("total_students");
            }
            result.put(key, values);
        }
        return result;
    }

    /**
     * Returns only the option texts for one parameter, in query order. The id is trimmed before
     * binding.
     */
    public ArrayList<String> getOptionData(String visitParamId) {
        ArrayList<String> result = new ArrayList<>();
        String selectQuery;

        selectQuery = "SELECT vs.visit_param_id, vs.id, vs.parameter_value  " +
                "FROM visit_parameter_values vs  " +
                "WHERE vs.visit_param_id = ? ";


        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(visitParamId).trim()});

        while (c.moveToNext()) {

            String option = c.getString(c.getColumnIndex("parameter_value"));
            result.add(option);
        }

        return result;
    }

    /**
     * Each option is returned as a map holding option_id and option_value.
     */
    public ArrayList<HashMap<String, String>> getOptionsData(String visitParamId) {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        String selectQuery;

        selectQuery = "SELECT vs.visit_param_id, vs.id, vs.parameter_value  " +
                "FROM visit_parameter_values vs  " +
                "WHERE vs.visit_param_id = ? ";


        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(visitParamId).trim()});

        while (c.moveToNext()) {
            HashMap<String, String> option = new HashMap<>();
            option.put("option_id", c.getString(c.getColumnIndex("id")));
            option.put("option_value", c.getString(c.getColumnIndex("parameter_value")));
            result.add(option);
        }

        return result;
    }

    /**
     * Returns, for each school id, the chosen option values for one parameter, in visit id order.
     * programID is bound as a single id and is not split.
     */
    public HashMap<String, ArrayList> getLineChartData(String programID, String schoolIds, String visitParamId) {
        HashMap<String, ArrayList> subresult = new HashMap<>();
        ArrayList<String> result = new ArrayList<>();
        String selectQuery;

        // Each school id gets its own query. The map key is the id as given, while the query binds
        // the trimmed id.
        ArrayList<String> schoolArray = new ArrayList<>(Arrays.asList(schoolIds.split(",")));

        for (int i = 0; i < schoolArray.size(); i++) {
            result = new ArrayList<>();
            // Multiplying by 1 makes the text ids sort as numbers, so visit "10" comes after "9".
            // Only radio parameters for active visits are returned.
            selectQuery = " SELECT v.id,v.program_id,parameter_name,vd.visit_param_id,visit_param_val_id,parameter_value " +
                    "FROM  visit v,visit_data vd,visit_parameter vp,visit_parameter_values vpv " +
                    "WHERE  v.id = vd.visit_id  AND vd.visit_param_id = vp.id  AND vd.visit_param_val_id = vpv.id  AND v.active = 1  " +
                    "AND v.program_id = ? AND v.school_id = ?" +
                    " AND vp.id = ? AND value_type='radio' " +
                    " ORDER BY v.id*1,v.program_id*1,vp.id*1 ";
            Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(programID).trim(),
                    schoolArray.get(i).trim(), String.valueOf(visitParamId).trim()});


            while (c.moveToNext()) {
                String value = c.getString(c.getColumnIndex("parameter_value"));
                result.add(value);
            }
            c.close();
            subresult.put(schoolArray.get(i), result);
        }
        return subresult;
    }

    /**
     * Turns "3, 7" into {"3", "7"}. String.split gives {""} for an empty input, which binds one
     * empty id, and gives an empty array for "," alone.
     */
    private static String[] splitIds(String ids) {
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds one "?" per bound value for an IN list, so placeholders(3) is "?,?,?". A count of 0
     * gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

}
