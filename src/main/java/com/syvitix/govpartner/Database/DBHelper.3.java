package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method uses the db field directly, so it must hold an open database before any call.
 * Inserts return the new row id, or -1 if SQLite rejects the row. Updates return the number of
 * rows changed, which is 0 when the key matches nothing.
 */
public class DBHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    /**
     * owner_transfer always starts at 0 for new rows, whatever the caller passes.
     */
    public long insertSchool(
            String school_program_id,
            String school_id, String program_id,
            String owner_id, String school_detail_id,
            String dice_code, String school_name, String school_type,
            String state_id, String district_id,
            String block_id, String cluster_id, String village_id,
            String hm_name, String hm_contact, String crc_name, String crc_contact, String total_trained,
            int verified, String std_three,
            String std_four, String std_five, String geo_location, int fav,
            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("school_program_id", school_program_id);
        cv.put("school_id", school_id);
        cv.put("program_id", program_id);
        cv.put("owner_id", owner_id);
        cv.put("school_detail_id", school_detail_id);
        cv.put("dice_code", dice_code);
        cv.put("school_name", school_name);
        cv.put("school_type", school_type);
        cv.put("state_id", state_id);
        cv.put("district_id", district_id);
        cv.put("block_id", block_id);
        cv.put("cluster_id", cluster_id);
        cv.put("village_id", village_id);
        cv.put("hm_name", hm_name);
        cv.put("hm_contact", hm_contact);
        cv.put("crc_name", crc_name);
        cv.put("crc_contact", crc_contact);
        cv.put("total_trained", total_trained);
        cv.put("verified", verified);
        cv.put("std_three", std_three);
        cv.put("std_four", std_four);
        cv.put("std_five", std_five);
        cv.put("fav", fav);
        cv.put("owner_transfer", 0);
        cv.put("geo_location", geo_location);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("schools", null, cv);
        return insert;
    }

    public long updateSchool(
            String school_program_id,
            String school_id, String program_id,
            String owner_id, String school_detail_id,
            String dice_code, String school_name, String school_type,
            String state_id, String district_id,
            String block_id, String cluster_id, String village_id,
            String hm_name, String hm_contact, String crc_name, String crc_contact, String total_trained,
            int verified, String std_three,
            String std_four, String std_five, int fav,
            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("school_program_id", school_program_id);
        cv.put("school_id", school_id);
        cv.put("program_id", program_id);
        cv.put("owner_id", owner_id);
        cv.put("school_detail_id", school_detail_id);
        cv.put("dice_code", dice_code);
        cv.put("school_name", school_name);
        cv.put("school_type", school_type);
        cv.put("state_id", state_id);
        cv.put("district_id", district_id);
        cv.put("block_id", block_id);
        cv.put("cluster_id", cluster_id);
        cv.put("village_id", village_id);
        cv.put("hm_name", hm_name);
        cv.put("hm_contact", hm_contact);
        cv.put("crc_name", crc_name);
        cv.put("crc_contact", crc_contact);
        cv.put("total_trained", total_trained);
        cv.put("verified", verified);
        cv.put("std_three", std_three);
        cv.put("std_four", std_four);
        cv.put("std_five", std_five);
        cv.put("fav", fav);
        cv.put("active", active);
        cv.put("sync", sync);

        // school_program_id is both a written value and the row key, so the row is found under the
        // value passed in. geo_location and owner_transfer are left untouched.
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    public long updateSchool(String school_program_id, String column, String value) {
        ContentValues cv = new ContentValues();
        // The column must name an existing column of schools. If it is "sync", the following put
        // replaces its value with 0, because ContentValues keeps only the last value per key.
        cv.put(column, value);
        cv.put("sync", 0);

        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Stores raw bytes as a BLOB in the named column of the visit table, with the row located by
     * id.
     */
    public long updateImageVisit(String id, String column, byte[] image) {
        ContentValues cv = new ContentValues();
        cv.put(column, image);
        long update = db.update("visit", cv, "id=?", new String[]{id});
        return update;
    }

    /**
     * Stores a string in the named column. It is the same kind of update as updateImageVisit, but
     * with text instead of bytes.
     */
    public long updateImageUrl(String id, String column, String image) {
        ContentValues cv = new ContentValues();
        cv.put(column, image);
        long update = db.update("visit", cv, "id=?", new String[]{id});
        return update;
    }

    public long updateSchoolWithSyncOne(String school_program_id, String column, String value) {
        ContentValues cv = new ContentValues();
        // If the column is "sync", the value is replaced by 1, because the later put wins.
        cv.put(column, value);
        cv.put("sync", 1);
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * The school is marked active and sync=1 together with the new owner. The other columns keep
     * their stored values.
     */
    public long updateAllottedSchool(String school_program_id, String school_detail_id, String owner_id) {
        ContentValues cv = new ContentValues();
        cv.put("owner_id", owner_id);
        cv.put("school_detail_id", school_detail_id);
        cv.put("sync", 1);
        cv.put("active", 1);
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Like the short overload, this one writes sync=1. Here active is taken from the caller
     * instead of being forced to 1.
     */
    public long updateAllottedSchool(String school_program_id, String school_detail_id, String owner_id,
                                     String hm_name, String hm_contact, String crc_name, String crc_contact,
                                     String total_trained, String std_three, String std_four, String std_five,
                                     String geo_location, int active) {
        ContentValues cv = new ContentValues();
        cv.put("owner_id", owner_id);
        cv.put("school_detail_id", school_detail_id);
        cv.put("hm_name", hm_name);
        cv.put("hm_contact", hm_contact);
        cv.put("crc_name", crc_name);
        cv.put("crc_contact", crc_contact);
        cv.put("total_trained", total_trained);
        cv.put("std_three", std_three);
        cv.put("std_four", std_four);
        cv.put("std_five", std_five);
        cv.put("geo_location", geo_location);
        cv.put("active", active);
        cv.put("sync", 1);
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Unlike the other school updates, this one locates the row by its local id, not by
     * school_program_id.
     */
    public long updateSchoolOwnerID(String id, String owner_id, String school_detail_id) {
        ContentValues cv = new ContentValues();
        cv.put("owner_id", owner_id);
        cv.put("school_detail_id", school_detail_id);
        cv.put("sync", 1);
        long update = db.update("schools", cv, "id=?", new String[]{id});
        return update;
    }

    /**
     * Changing the favourite flag resets sync to 0, the same value the ...ForSync queries select
     * on.
     */
    public long updateSchoolFav(String school_program_id, int fav) {
        ContentValues cv = new ContentValues();
        cv.put("fav", fav);
        cv.put("sync", 0);
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * district_id and block_id are stored next to their display names. getTotalBatch filters on
     * block_id, so a batch inserted without blockId is never counted there.
     */
    public long insertBatch(String program_id, String owner_id, String batch_name,
                            String state, String districtId, String district, String blockId, String block,
                            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("program_id", program_id);
        cv.put("owner_id", owner_id);
        cv.put("batch_name", batch_name);
        cv.put("state", state);
        cv.put("district_id", districtId);
        cv.put("district", district);
        cv.put("block_id", blockId);
        cv.put("block", block);
        cv.put("owner_transfer", 0);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("batches", null, cv);
        return insert;
    }


    /**
     * The id is written explicitly here, while insertBatch leaves it to the table. owner_transfer
     * starts at 0, as in insertBatch.
     */
    public long insertBatchFromServer(
            String id,
            String batchId, String programId,
            String ownerId, String batchName,
            String state, String districtId, String district,
            String blockId, String block,
            String trainingStartDate,
            String participantsExpected, String participantsAttended,
            String trainingDays,
            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("batch_id", batchId);
        cv.put("program_id", programId);
        cv.put("owner_id", ownerId);
        cv.put("batch_name", batchName);
        cv.put("state", state);
        cv.put("district_id", districtId);
        cv.put("district", district);
        cv.put("block_id", blockId);
        cv.put("block", block);
        cv.put("owner_transfer", 0);
        cv.put("training_start_date", trainingStartDate);
        cv.put("participants_expected", participantsExpected);
        cv.put("participants_attended", participantsAttended);
        cv.put("training_days", trainingDays);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("batches", null, cv);
        return insert;
    }


    public long insertAttendance(String program_id, String batch_id, String day, String participant_attendance, String local_created_at, String local_modified_at, int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("program_id", program_id);
        cv.put("batch_id", batch_id);
        cv.put("day", day);
        cv.put("participant_attendance", participant_attendance);
        cv.put("local_created_at", local_created_at);
        cv.put("local_modified_at", local_modified_at);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("attendance", null, cv);
        return insert;
    }

    /**
     * Returns "" when no active row matches the program, batch and day. Returns null when the
     * stored column is NULL. With several matches it takes the first row the query yields, and
     * that order is not fixed because there is no ORDER BY.
     */
    public String getAttendance(String program_id, String batch_id, String day) {

        String attendance = "";

        String query = "SELECT participant_attendance " +
                "FROM attendance " +
                "WHERE active=1 " +
                "AND program_id=? " +
                "AND batch_id=? " +
                "AND day=?";
        Cursor cursor = db.rawQuery(query, new String[]{program_id, batch_id, day});
        if (cursor.moveToFirst()) {
            attendance = cursor.getString(0);
        }

        cursor.close();

        return attendance;
    }

    public ArrayList<SOAttendance> getAttendanceForSync(String batch_id) {
        ArrayList<SOAttendance> attendanceList = new ArrayList<>();

        // Only rows still marked sync=0 are returned, whatever their active value. For rows
        // created by insertAttendance, attendance_id is left to the column default because that
        // method never sets it.
        String query = "SELECT * FROM attendance WHERE sync=0 AND batch_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{batch_id});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String attendance_id = cursor.getString(cursor.getColumnIndex("attendance_id"));
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            String program_id = cursor.getString(cursor.getColumnIndex("program_id"));
            String day = cursor.getString(cursor.getColumnIndex("day"));
            String participant_attendance = cursor.getString(cursor.getColumnIndex("participant_attendance"));
            String local_created_at = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String local_modified_at = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));

            SOAttendance attendance = new SOAttendance(id, attendance_id, batchId, program_id, day, participant_attendance,
                    local_created_at, local_modified_at, active);
            attendanceList.add(attendance);
        }

        cursor.close();

        return attendanceList;
    }

    public long updateBatch(String id, String batch_id, String program_id, String owner_id,
                            String batch_name, String state, String district, String block,
                            String training_start_date, String participants_expected, String participants_attended,
                            String training_days, int verified, int fav, int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("batch_id", batch_id);
        cv.put("program_id", program_id);
        cv.put("owner_id", owner_id);
        cv.put("batch_name", batch_name);
        cv.put("state", state);
        cv.put("district", district);
        cv.put("block", block);
        cv.put("training_start_date", training_start_date);
        cv.put("participants_expected", participants_expected);
        cv.put("participants_attended", participants_attended);
        cv.put("training_days", training_days);
        cv.put("verified", verified);
        cv.put("fav", fav);
        cv.put("active", active);
        cv.put("sync", sync);

        // The row is located by both program_id and id, and program_id is written back with the
        // same value. district_id and block_id are not part of this update, so they keep their
        // stored values.
        long update = db.update("batches", cv, "program_id=? AND id=?", new String[]{program_id, id});
        return update;
    }

    public int getTotalBatch(String program_id, String block_id) {
        // count(*) always yields exactly one row, so the result is 0 rather than missing when no
        // active batch matches.
        String countQuery = "SELECT count(*) FROM batches WHERE active=1 AND program_id=? AND block_id=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{program_id, block_id});
        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);

        cursor.close();
        return count;
    }

    /**
     * The visit_id argument is matched against the id column. The delete branch returns 438
     * regardless of how many rows db.delete removed, so callers cannot tell from it whether
     * anything was deleted.
     */
    public long removeTrainingVisit(String visit_id, int id) {
        // A visit that was never synced is deleted outright; otherwise it is deactivated for the next sync
        if (id == 0) {
            db.delete("training_visit", "id=?", new String[]{visit_id});
            return 438;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            cv.put("sync", 0);
            long update = db.update("training_visit", cv, "id=?", new String[]{visit_id});
            return update;
        }
    }

    /**
     * Returns at most the rows whose local id equals the argument. The list is empty when none
     * matches.
     */
    public ArrayList<DOTrainingVisit> getTrainingVisitDataSingle(String id) {
        ArrayList<DOTrainingVisit> trainingVisits = new ArrayList<>();

        String query = "SELECT * FROM training_visit WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[]{id});

        while (cursor.moveToNext()) {
            String s_id = cursor.getString(cursor.getColumnIndex("id"));
            String visit_id = cursor.getString(cursor.getColumnIndex("visit_id"));
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            String program_id = cursor.getString(cursor.getColumnIndex("program_id"));
            String visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
            String geo_location = cursor.getString(cursor.getColumnIndex("geo_location"));
            String attendance = cursor.getString(cursor.getColumnIndex("attendance"));
            String local_created_at = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String local_modified_at = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            String active = cursor.getString(cursor.getColumnIndex("active"));
            String sync = cursor.getString(cursor.getColumnIndex("sync"));

            DOTrainingVisit trainingVisit = new DOTrainingVisit(s_id, visit_id, batchId, program_id, visit_date,
                    geo_location, attendance, local_created_at, local_modified_at, active, sync);
            trainingVisits.add(trainingVisit);
        }

        cursor.close();

        return trainingVisits;
    }

    public ArrayList<DOTrainingVisit> getTrainingVisitData(String program_id, String batch_id) {
        ArrayList<DOTrainingVisit> trainingVisits = new ArrayList<>();

        // visit_date is ordered as text. This is chronological only while dates are stored in a
        // lexically sortable form such as yyyy-MM-dd.
        String query = "SELECT * FROM training_visit WHERE program_id=? AND batch_id=? ORDER BY visit_date ASC";
        Cursor cursor = db.rawQuery(query, new String[]{program_id, batch_id});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String visit_id = cursor.getString(cursor.getColumnIndex("visit_id"));
            String programId = cursor.getString(cursor.getColumnIndex("program_id"));
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            String visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
            String geo_location = cursor.getString(cursor.getColumnIndex("geo_location"));
            String attendance = cursor.getString(cursor.getColumnIndex("attendance"));
            String local_created_at = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String local_modified_at = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            String active = cursor.getString(cursor.getColumnIndex("active"));
            String sync = cursor.getString(cursor.getColumnIndex("sync"));

            DOTrainingVisit trainingVisit = new DOTrainingVisit(id, visit_id, programId, batchId, visit_date,
                    geo_location, attendance, local_created_at, local_modified_at, active, sync);
            trainingVisits.add(trainingVisit);
        }

        cursor.close();

        return trainingVisits;
    }

    public long insertTrainingVisitData(
            String visit_data_id,
            String visit_id, String visit_param_id,
            String visit_param_val_id, String visit_param_value, String group_no,
            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("visit_data_id", visit_data_id);
        cv.put("visit_id", visit_id);
        cv.put("visit_param_id", visit_param_id);
        cv.put("visit_param_val_id", visit_param_val_id);
        cv.put("visit_param_value", visit_param_value);
        cv.put("group_no", group_no);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("training_visit_data", null, cv);
        return insert;
    }

    public ArrayList<SOTrainingVisit> getTrainingVisitsForSync(String batch_id) {
        ArrayList<SOTrainingVisit> trainingVisits = new ArrayList<>();

        // Rows are filtered only on sync=0, so deactivated visits come back alongside active ones.
        // Their active value is passed on as a string.
        String query = "SELECT * FROM training_visit WHERE sync=0 AND batch_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{batch_id});

        while (cursor.moveToNext()) {
            String visitId = cursor.getString(cursor.getColumnIndex("id"));
            String visit_id = cursor.getString(cursor.getColumnIndex("visit_id"));
            String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));
            String programId = cursor.getString(cursor.getColumnIndex("program_id"));
            String visit_date = cursor.getString(cursor.getColumnIndex("visit_date"));
            String geo_locaion = cursor.getString(cursor.getColumnIndex("geo_location"));
            cursor.getString(cursor.getColumnIndex("attendance"));
            String local_created_at = cursor.getString(cursor.getColumnIndex("local_created_at"));
            String local_modified_at = cursor.getString(cursor.getColumnIndex("local_modified_at"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));

            // Child rows are matched on the parent's local "id" column, not on its visit_id
            // column. Only unsynced children are included. A visit with no pending data is still
            // returned, with an empty list.
            String query2 = "SELECT * FROM training_visit_data WHERE visit_id=? AND sync=0";
            Cursor c = db.rawQuery(query2, new String[]{visitId});
            ArrayList<DOTrainingVisitDataServer> visitData = new ArrayList<>();
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex("id"));
                c.getString(c.getColumnIndex("visit_data_id"));
                c.getString(c.getColumnIndex("visit_id"));
                String visit_param_id = c.getString(c.getColumnIndex("visit_param_id"));
                String visit_param_val_id = c.getString(c.getColumnIndex("visit_param_val_id"));
                String visit_param_value = c.getString(c.getColumnIndex("visit_param_value"));
                c.getString(c.getColumnIndex("group_no"));
                c.getInt(c.getColumnIndex("active"));

                DOTrainingVisitDataServer trainingVisitData = new DOTrainingVisitDataServer(id, visit_param_id,
                        visit_param_val_id,visit_param_value);
                visitData.add(trainingVisitData);
            }
            c.close();

            SOTrainingVisit trainingVisit = new SOTrainingVisit(visitId, visit_id, batchId, programId, visit_date,
                    geo_locaion, local_created_at, local_modified_at, String.valueOf(active), visitData);
            trainingVisits.add(trainingVisit);
        }

        cursor.close();

        return trainingVisits;
    }


    /**
     * Each map holds string values under question_id, is_category, parent_id, allow_multiple,
     * value_type, parameter_name, option_ids and options.
     */
    public ArrayList<HashMap> getTrainingQuestionOptionData(String program_id) {
        ArrayList<HashMap> list = new ArrayList<>();


        String query = "SELECT vp.id, " +
                "vp.is_category, " +
                "vp.parent_id, " +
                "vp.allow_multiple, " +
                "vp.parameter_name, " +
                "vp.applicable_state_ids, " +
                "vp.applicable_program_ids, " +
                "vp.value_type " +
                "FROM training_visit_parameter vp, " +
                "training_visit_parameter_mappings vpm " +
                "WHERE vp.id = vpm.visit_param_id " +
                "AND vpm.program_id = CAST(? AS NUMERIC) ORDER BY vpm.display_order * 1";

        Log.e("Query", "get Query : " + query);


        Cursor cursor = db.rawQuery(query, new String[]{program_id});

        while (cursor.moveToNext()) {

            cursor.getString(cursor.getColumnIndex("applicable_state_ids"));

            // The option lookup binds the parameter id as text, and the CAST turns it into a
            // number so it matches numerically stored ids. The ORDER BY multiplies display_order
            // by 1 to sort it as a number, so "10" comes after "9" rather than before "2".
            cursor.getString(cursor.getColumnIndex("applicable_program_ids")).split(",");

            String question_id = cursor.getString(cursor.getColumnIndex("id"));
            String parameter_name = cursor.getString(cursor.getColumnIndex("parameter_name"));
            String value_type = cursor.getString(cursor.getColumnIndex("value_type"));
            String is_category = cursor.getString(cursor.getColumnIndex("is_category"));
            String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
            String allow_multiple = cursor.getString(cursor.getColumnIndex("allow_multiple"));
            String parameter_id = cursor.getString(cursor.getColumnIndex("id"));

            String option_ids = "";
            String options = "";
            // At most one row comes back because of the GROUP BY. Option ids are joined with ','
            // and option texts with ';', for example "4,5" and "Yes;No". Callers split each on its
            // own separator, so an option text containing ';' splits into extra pieces.
            String query2 = "SELECT " +
                    "vs.visit_param_id, " +
                    "GROUP_CONCAT(vs.id," +
                    "',') " +
                    "as option_id, " +
                    "GROUP_CONCAT(vs.parameter_value," +
                    "';') " +
                    "as options " +
                    "FROM " +
                    "training_visit_parameter_values vs " +
                    "Where vs.visit_param_id = CAST(? AS NUMERIC)" +
                    " group by vs.visit_param_id";

            Cursor c = db.rawQuery(query2, new String[]{question_id});
            // A question with no option rows keeps option_ids and options as "", not null.
            if (c.getCount() > 0) {
                c.moveToFirst();
                option_ids = c.getString(c.getColumnIndex("option_id"));
                options = c.getString(c.getColumnIndex("options"));
            }
            c.close();

            HashMap details = new HashMap<>();
            details.put("question_id", parameter_id);
            details.put("is_category", is_category);
            details.put("parent_id", parent_id);
            details.put("allow_multiple", allow_multiple);
            details.put("value_type", value_type);
            details.put("parameter_name", parameter_name);
            details.put("option_ids", option_ids);
            details.put("options", options);

            list.add(details);

        }

        cursor.close();

        return list;
    }

    public long insertTrainingVisit(
            String visit_id, String program_id,
            String batch_id,
            String visit_date, String local_created_at, String local_modified_at,
            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("visit_id", visit_id);
        cv.put("program_id", program_id);
        cv.put("batch_id", batch_id);
        cv.put("program_id", program_id);
        cv.put("visit_date", visit_date);
        cv.put("local_created_at", local_created_at);
        cv.put("local_modified_at", local_modified_at);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("training_visit", null, cv);
        return insert;
    }


    /**
     * Unlike insertTrainingVisit, the local id is supplied by the caller rather than assigned by
     * the table.
     */
    public long insertTrainingVisitFromServer(
            String id, String visit_id,
            String program_id, String batch_id,
            String visit_date, String local_created_at, String local_modified_at,
            int active, int sync) {

        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("visit_id", visit_id);
        cv.put("program_id", program_id);
        cv.put("batch_id", batch_id);
        cv.put("program_id", program_id);
        cv.put("visit_date", visit_date);
        cv.put("local_created_at", local_created_at);
        cv.put("local_modified_at", local_modified_at);
        cv.put("active", active);
        cv.put("sync", sync);

        long insert = db.insert("training_visit", null, cv);
        return insert;
    }

    public boolean isTrainingVisitAvailableOnDate(String program_id, String batch_id, String visit_date) {
        // Inactive rows are not excluded, so a visit set to active=0 but not yet deleted still
        // counts as present on that date. The date must match the stored text exactly.
        String query = "SELECT * FROM training_visit " +
                "WHERE program_id=? " +
                "AND batch_id=? " +
                "AND visit_date=?";

        Cursor cursor = db.rawQuery(query, new String[]{program_id, batch_id, visit_date});
        boolean flag = false;

        if (cursor.moveToFirst())
            flag = true;

        cursor.close();

        return flag;
    }

    public ArrayList<DOTrainingVisitData> getTrainingVisitAnswers(String visit_id) {
        ArrayList<DOTrainingVisitData> list = new ArrayList<>();

        // The visit id is cast to a number here, as in the option query. All rows are returned
        // regardless of active or sync.
        String query = "SELECT * FROM training_visit_data WHERE visit_id = CAST(? AS NUMERIC)";

        Cursor cursor = db.rawQuery(query, new String[]{visit_id});

        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String visit_data_id = cursor.getString(cursor.getColumnIndex("visit_data_id"));
            String visitId = cursor.getString(cursor.getColumnIndex("visit_id"));
            String visit_param_id = cursor.getString(cursor.getColumnIndex("visit_param_id"));
            String visit_param_val_id = cursor.getString(cursor.getColumnIndex("visit_param_val_id"));
            String visit_param_value = cursor.getString(cursor.getColumnIndex("visit_param_value"));
            String group_no = cursor.getString(cursor.getColumnIndex("group_no"));
            String active = cursor.getString(cursor.getColumnIndex("active"));
            String sync = cursor.getString(cursor.getColumnIndex("sync"));

            DOTrainingVisitData visitData = new DOTrainingVisitData(id, visit_data_id, visitId,
                    visit_param_id, visit_param_val_id, visit_param_value, group_no,
                    active, sync);
            list.add(visitData);
        }

        cursor.close();

        return list;
    }

}
