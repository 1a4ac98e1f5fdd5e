package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local store for batches, schools, visits and training data. Rows with sync=0 are waiting for
 * upload, and rows with active=0 are deactivated but kept.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Every method uses this field directly, so it must hold an open database before any call.
     */
    SQLiteDatabase db;

    public HashMap<String, DOTrainingVisitData> getTrainingVisitAnswersForLegends(String visitLId, String visitId) {
        HashMap<String, DOTrainingVisitData> visitData = new HashMap<>();
        // The first argument is matched against visit_id and the second against visit_param_id.
        Cursor res = db.rawQuery("SELECT * FROM training_visit_data" +
                " WHERE visit_id = ? AND visit_param_id=?", new String[]{visitLId, visitId});
        while (res.moveToNext()) {
            String tvID = res.getString(res.getColumnIndex("id"));
            String visitDataID = res.getString(res.getColumnIndex("visit_data_id"));
            String schoolVID = res.getString(res.getColumnIndex("visit_id"));
            String paramID = res.getString(res.getColumnIndex("visit_param_id"));
            String valID = res.getString(res.getColumnIndex("visit_param_val_id"));
            String paramValue = res.getString(res.getColumnIndex("visit_param_value"));
            String groupNo = res.getString(res.getColumnIndex("group_no"));
            String active = res.getString(res.getColumnIndex("active"));
            String sync = res.getString(res.getColumnIndex("sync"));

            DOTrainingVisitData trainingVisitData = new DOTrainingVisitData(tvID, visitDataID, schoolVID, paramID, valID, paramValue, groupNo, active, sync);
            // Keyed by visit_id, which the WHERE clause fixes to visitLId, so every row lands on
            // the same key and at most one entry remains: the last row the cursor returns.
            visitData.put(schoolVID, trainingVisitData);
        }
        res.close();
        return visitData;
    }



    /**
     * Stores the server-side batch id and marks the row as synced.
     */
    public long updateBatchOwnerID(String batchLID, String batchID) {
        ContentValues cv = new ContentValues();
        cv.put("batch_id", batchID);
        cv.put("sync", 1);
        return db.update("batches", cv, "id=?", new String[]{batchLID});
    }

    public long updateBatchSyncStatusByLID(String batchLID, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("batches", cv, "id=?", new String[]{batchLID});
    }

    /**
     * Stores the server-side visit id on the local row and marks it as synced.
     */
    public long updateLocalTrainingVisitID(String visitLID, String visitID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_id", visitID);
        cv.put("sync", 1);
        return db.update("training_visit", cv, "id=?", new String[]{visitLID});
    }

    /**
     * The second argument is written to attendance_id, and the row is marked as synced.
     */
    public long updateLocalTrainingAttendaceID(String attLID, String visitID) {
        ContentValues cv = new ContentValues();
        cv.put("attendance_id", visitID);
        cv.put("sync", 1);
        return db.update("attendance", cv, "id=?", new String[]{attLID});
    }

    /**
     * Matches on the server visit_id, not the local id.
     */
    public long updateTrainingVisitSyncStatusByVID(String visitID, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("training_visit", cv, "visit_id=?", new String[]{visitID});
    }

    /**
     * Stores the server-side visit_data_id for the local row and marks it as synced.
     */
    public long updateLocalTrainingVisitData(String visitdataLID, String visitID, String visitDataID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_data_id", visitDataID);
        cv.put("sync", 1);
        return db.update("training_visit_data", cv, "id=?", new String[]{visitdataLID});
    }

    /**
     * Matches attendance.visit_id, not the attendance row's own id.
     */
    public long updateTrainingAttendanceSyncStatusByVID(String localid, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("attendance", cv, "visit_id=?", new String[]{localid});
    }

    public String getMaxDayAttendance(String programID, int batchID) {
        String day = "";
        // MAX over no matching rows still returns one row holding NULL, so moveToFirst succeeds
        // and the result is null rather than the "" default.
        Cursor res = db.rawQuery("SELECT MAX(day) FROM attendance WHERE active=1 AND program_id=? AND batch_id=?", new String[]{programID, String.valueOf(batchID)});
        if (res.moveToFirst()) {
            day = res.getString(0);
        }
        res.close();
        return day;
    }

    public int getTrainingVisitCount(String programID, int batchID) {
        int count = 0;
        // batchID is bound as text, the same way as every other argument here.
        Cursor res = db.rawQuery("SELECT COUNT(*) FROM training_visit WHERE active=1 AND program_id=? AND batch_id=?", new String[]{programID, String.valueOf(batchID)});
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }


    public ArrayList<SOBatches> getBatchesForSync() {
        ArrayList<SOBatches> batchesForSync = new ArrayList<>();
        // No active filter and no limit, so deactivated batches are returned too, letting their
        // removal reach the server.
        Cursor res = db.rawQuery("SELECT * FROM batches WHERE sync=0", null);
        while (res.moveToNext()) {
            String battchLId = res.getString(res.getColumnIndex("id"));
            String batchId = res.getString(res.getColumnIndex("batch_id"));
            String programId = res.getString(res.getColumnIndex("program_id"));
            String ownerid = res.getString(res.getColumnIndex("owner_id"));
            String batchName = res.getString(res.getColumnIndex("batch_name"));
            String state = res.getString(res.getColumnIndex("state"));
            String districtID = res.getString(res.getColumnIndex("district_id"));
            String blockID = res.getString(res.getColumnIndex("block_id"));
            String district = res.getString(res.getColumnIndex("district"));
            String block = res.getString(res.getColumnIndex("block"));
            String trainingStartDate = res.getString(res.getColumnIndex("training_start_date"));
            String participantsExpected = res.getString(res.getColumnIndex("participants_expected"));
            String participantsAttended = res.getString(res.getColumnIndex("participants_attended"));
            String trainingDays = res.getString(res.getColumnIndex("training_days"));
            int verified = res.getInt(res.getColumnIndex("verified"));
            int fav = res.getInt(res.getColumnIndex("fav"));
            int active = res.getInt(res.getColumnIndex("active"));
            SOBatches batches = new SOBatches(battchLId, batchId, programId, ownerid, batchName, state, districtID, district, blockID, block, trainingStartDate, participantsExpected, participantsAttended, trainingDays, verified, fav, active);
            batchesForSync.add(batches);
        }
        res.close();
        return batchesForSync;
    }

    /**
     * Falls back to "Unknown" when no row matches. The active flag is not checked, so deactivated
     * batches still return their name.
     */
    public String getBatchName(String programID, String batchID) {
        String batchName = "Unknown";
        Cursor res = db.rawQuery("SELECT batch_name FROM batches WHERE program_id=? AND id=?", new String[]{programID, batchID});
        if (res.moveToFirst()) {
            batchName = res.getString(res.getColumnIndex("batch_name"));
        }
        res.close();
        return batchName;
    }

    public ArrayList<DOBatches> getBatchDetails(String programID, String batchID) {
        ArrayList<DOBatches> batches = new ArrayList<>();
        // batchID is the local id column. batch_id from the row is the server-side id.
        Cursor res = db.rawQuery("SELECT * FROM batches WHERE active = 1 AND program_id=? AND id=?", new String[]{programID, batchID});
        while (res.moveToNext()) {
            String batchId = res.getString(res.getColumnIndex("batch_id"));
            String districtID = res.getString(res.getColumnIndex("district_id"));
            String blockID = res.getString(res.getColumnIndex("block_id"));
            String district = res.getString(res.getColumnIndex("district"));
            String block = res.getString(res.getColumnIndex("block"));
            String batchName = res.getString(res.getColumnIndex("batch_name"));
            String trainingStartDate = res.getString(res.getColumnIndex("training_start_date"));
            String participantsExpected = res.getString(res.getColumnIndex("participants_expected"));
            String participantsAttended = res.getString(res.getColumnIndex("participants_attended"));
            String trainingDays = res.getString(res.getColumnIndex("training_days"));
            int fav = res.getInt(res.getColumnIndex("fav"));
            int sync = res.getInt(res.getColumnIndex("sync"));
            int active = res.getInt(res.getColumnIndex("active"));

            // Integer.parseInt runs once per row, so a non-numeric batchID throws only when a row
            // matched. With no match, the list is simply empty.
            DOBatches school = new DOBatches(Integer.parseInt(batchID), batchId, programID, districtID, district, blockID, block, batchName, fav, sync, active, trainingStartDate, participantsExpected, participantsAttended, trainingDays);
            batches.add(school);
        }
        res.close();
        return batches;
    }

    public long updateBatch(String programID, String batchLID, String key, String value) {
        ContentValues cv = new ContentValues();
        // key is used as a column name, so it must name an existing batches column. If key is
        // "sync", the put below overwrites it with 0.
        cv.put(key, value);
        // Any edit marks the batch unsynced so getBatchesForSync will upload it.
        cv.put("sync", 0);
        return db.update("batches", cv, "program_id=? AND id=?", new String[]{programID, batchLID});
    }

    public ArrayList<SOSchools> getSchoolsForSync() {
        ArrayList<SOSchools> schoolsForSync = new ArrayList<>();
        // At most 10 rows per call. Callers must set sync=1 on the rows they upload, or the next
        // call returns the same 10 again.
        Cursor res = db.rawQuery("SELECT * FROM schools WHERE sync=0 LIMIT 0, 10", null);
        while (res.moveToNext()) {
            String schoolLId = res.getString(res.getColumnIndex("id"));
            String schoolPId = res.getString(res.getColumnIndex("school_program_id"));
            String schoolId = res.getString(res.getColumnIndex("school_id"));
            String programId = res.getString(res.getColumnIndex("program_id"));
            String ownerid = res.getString(res.getColumnIndex("owner_id"));
            String schoolDetailId = res.getString(res.getColumnIndex("school_detail_id"));
            String diceCode = res.getString(res.getColumnIndex("dice_code"));
            String schoolName = res.getString(res.getColumnIndex("school_name"));
            String schoolType = res.getString(res.getColumnIndex("school_type"));
            String stateId = res.getString(res.getColumnIndex("state_id"));
            String districtId = res.getString(res.getColumnIndex("district_id"));
            String blockId = res.getString(res.getColumnIndex("block_id"));
            String clusterId = res.getString(res.getColumnIndex("cluster_id"));
            String villageId = res.getString(res.getColumnIndex("village_id"));
            String hmName = res.getString(res.getColumnIndex("hm_name"));
            String hmContact = res.getString(res.getColumnIndex("hm_contact"));
            String crcName = res.getString(res.getColumnIndex("crc_name"));
            String crcContact = res.getString(res.getColumnIndex("crc_contact"));
            String totalTrained = res.getString(res.getColumnIndex("total_trained"));
            int verified = res.getInt(res.getColumnIndex("verified"));
            String stdThreeStd = res.getString(res.getColumnIndex("std_three"));
            String stdFourStd = res.getString(res.getColumnIndex("std_four"));
            String stdFiveStd = res.getString(res.getColumnIndex("std_five"));
            String panchayatWard = res.getString(res.getColumnIndex("panchayatWard"));
            String sevikaInfo = res.getString(res.getColumnIndex("sevika_info"));

            String trainedSevikaSahaika = res.getString(res.getColumnIndex("trained_sevika_sahaika"));
            String trainedKishori = res.getString(res.getColumnIndex("trained_kishori"));

            String kishorisUsingTab = res.getString(res.getColumnIndex("kishoris_using_tab"));
            String ageGroupsUsingTab = res.getString(res.getColumnIndex("age_groups_using_tab"));
            String permanentTeachers = res.getString(res.getColumnIndex("permanent_teachers"));
            String guestTeachers = res.getString(res.getColumnIndex("guest_teachers"));

            String geoLocation = res.getString(res.getColumnIndex("geo_location"));
            int fav = res.getInt(res.getColumnIndex("fav"));
            int active = res.getInt(res.getColumnIndex("active"));
            SOSchools school = new SOSchools(schoolLId, schoolPId, schoolId, programId, ownerid, schoolDetailId, diceCode, schoolName, schoolType, stateId, districtId, blockId, clusterId, villageId,
                    hmName, hmContact, crcName, crcContact, totalTrained, verified, stdThreeStd, stdFourStd, stdFiveStd, geoLocation, fav, active);
            // If one setter throws, the setters after it are skipped, but the school is still
            // added to the list.
            try {
                school.setPanchayatWard(panchayatWard);
                school.setSevikaInfo(sevikaInfo);
                school.setGroupUsingTab(ageGroupsUsingTab);
                school.setTrainedSevika(trainedSevikaSahaika);
                school.setTrainedKishori(trainedKishori);
                school.setKishorUsingTab(kishorisUsingTab);
                school.setPermanentTeachers(permanentTeachers);
                school.setGuestTeachers(guestTeachers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            schoolsForSync.add(school);
        }
        res.close();
        return schoolsForSync;
    }

    public long removeSchool(String schoolLID, int removalMode) {
        // Mode 0 only deactivates; any other value deletes the visits, tests and school rows.
        if (removalMode == 0) {
            //soft delete
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            // sync=0 puts the deactivated rows back in the upload queue; getSchoolsForSync picks
            // schools up by sync=0.
            cv.put("sync", 0);
            // Both cursors are opened before either is walked, and child visits and tests are
            // handled before the school row itself.
            Cursor resVisit = db.rawQuery("SELECT * FROM visits WHERE school_program_id=?", new String[]{schoolLID});
            Cursor resTest = db.rawQuery("SELECT * FROM tests WHERE school_program_id=?", new String[]{schoolLID});
            while (resVisit.moveToNext()) {
                String visitId = resVisit.getString(resVisit.getColumnIndex("id"));
                db.update("visits", cv, "id=?", new String[]{visitId});
            }
            while (resTest.moveToNext()) {
                String testId = resTest.getString(resTest.getColumnIndex("id"));
                db.update("tests", cv, "id=?", new String[]{testId});
            }
            resVisit.close();
            resTest.close();
            return db.update("schools", cv, "school_program_id=?", new String[]{schoolLID});
        } else {
            //hard delete
            Cursor resVisit = db.rawQuery("SELECT * FROM visits WHERE school_program_id=?", new String[]{schoolLID});
            Cursor resTest = db.rawQuery("SELECT * FROM tests WHERE school_program_id=?", new String[]{schoolLID});
            while (resVisit.moveToNext()) {
                String visitId = resVisit.getString(resVisit.getColumnIndex("id"));
                db.execSQL("DELETE FROM visits WHERE id=?", new Object[]{visitId});
            }
            while (resTest.moveToNext()) {
                String testId = resTest.getString(resTest.getColumnIndex("id"));
                db.execSQL("DELETE FROM tests WHERE id=?", new Object[]{testId});
            }
            resVisit.close();
            resTest.close();

            db.execSQL("DELETE FROM schools WHERE school_program_id=?", new Object[]{schoolLID});
            // Returns the constant 438 however many rows were deleted, so the result never tells
            // the caller whether a school existed.
            return 438;
        }
    }

    public long removeBatch(String programID, int batchLID, int removeMode) {
        // The mode values are the reverse of removeSchool: here 0 deletes the row outright and any
        // other value only deactivates it.
        if (removeMode == 0) {
            //hard delete
            db.execSQL("DELETE FROM batches WHERE program_id=? AND id=?", new Object[]{programID, String.valueOf(batchLID)});
            // Returns the constant 438 whether or not a matching batch existed.
            return 438;
        }else {
            //soft delete
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            cv.put("sync", 0);
            return db.update("batches", cv, "program_id=? AND id=?", new String[]{programID, String.valueOf(batchLID)});
        }
    }

    public long insertVisit(String visitID, String sPID, String sID, String pID, String visitDate, String lat, String lon,
                            String attendance, String cu, String grouping, String activities, String tlm, String engagement, int active, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("visit_id", visitID);
        cv.put("school_program_id", sPID);
        cv.put("school_id", sID);
        cv.put("program_id", pID);
        cv.put("visit_date", visitDate);
        cv.put("latitude", lat);
        cv.put("longitude", lon);
        cv.put("attendance", attendance);
        cv.put("class_underway", cu);
        cv.put("grouping", grouping);
        cv.put("activities", activities);
        cv.put("tlm", tlm);
        cv.put("engagement", engagement);
        cv.put("active", active);
        cv.put("sync", sync);

        return db.insert("visits", null, cv);
    }

    public long updateVisit(String visitID, String sPID, String sID, String pID, String visitDate, String lat, String lon,
                            String attendance, String cu, String grouping, String activities, String tlm, String engagement, int active, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("school_program_id", sPID);
        cv.put("school_id", sID);
        cv.put("program_id", pID);
        cv.put("visit_date", visitDate);
        cv.put("latitude", lat);
        cv.put("longitude", lon);
        cv.put("attendance", attendance);
        cv.put("class_underway", cu);
        cv.put("grouping", grouping);
        cv.put("activities", activities);
        cv.put("tlm", tlm);
        cv.put("engagement", engagement);
        cv.put("active", active);
        cv.put("sync", sync);

        // Matches on visit_id and leaves that column unchanged. Only the other fields are
        // rewritten.
        return db.update("visits", cv, "visit_id=?", new String[]{visitID});
    }

    public long updateVisitSyncStatusByVID(String visitID, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("visit", cv, "visit_id=?", new String[]{visitID});
    }

    public long updateLocalVisitID(String visitLID, String visitID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_id", visitID);
        cv.put("sync", 1);
        return db.update("visit", cv, "id=?", new String[]{visitLID});
    }

    public long updateLocalVisitData(String visitdataLID, String visitID, String visitDataID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_data_id", visitDataID);
        cv.put("sync", 1);
        return db.update("visit_data", cv, "id=?", new String[]{visitdataLID});
    }

    public int getTotalVisits() {
        int count = 0;
        Cursor res = db.rawQuery("SELECT count(*) FROM visit WHERE active=1", null);
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    public int getTotalVisits(String programIDs) {
        int count = 0;
        String[] ids = splitIdList(programIDs);
        // With no ids the IN list is empty, which SQLite treats as matching nothing, so the count
        // is 0.
        Cursor res = db.rawQuery("SELECT count(*) FROM visit WHERE active=1 AND program_id IN (" + placeholders(ids.length) + ")", ids);
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    public int getTotalTests(String programIDs) {
        int count = 0;
        String[] ids = splitIdList(programIDs);
        Cursor res = db.rawQuery("SELECT count(*) FROM tests WHERE active=1 AND program_id IN (" + placeholders(ids.length) + ")", ids);
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    /**
     * Turns a comma-separated id list into bind values. For example, "'12', 15" becomes ["12",
     * "15"]. Null yields no ids.
     */
    private static String[] splitIdList(String ids) {
        if (ids == null) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // Quotes are stripped only when both ends carry one, so a lone "'" is kept as it is.
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * Builds one ? per bind value, joined by commas. For example, 3 gives "?,?,?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * True when at least one visit row has this visit_id.
     */
    public boolean isVisitAvailable(String visitID) {
        boolean available = false;
        Cursor res = db.rawQuery("SELECT * FROM visit WHERE visit_id=?", new String[]{visitID});
        if (res.moveToFirst()) {
            available = true;
        }
        res.close();
        return available;
    }

    public boolean isVisitAvailableOnDate(String programID, String currentDate) {
        boolean available = false;
        // programID is matched against school_program_id.
        Cursor res = db.rawQuery("SELECT * FROM visit WHERE school_program_id=? AND visit_date=?", new String[]{programID, currentDate});
        if (res.moveToFirst()) {
            available = true;
        }
        res.close();
        return available;
    }

    public boolean isVisitAvailableOnDate_l1(String programID, String currentDate, String q_val_id, String type_of_data) {
        boolean available = false;
        // visit_data.visit_id holds the local visit id (visit.id), not the server visit_id.
        Cursor res = db.rawQuery("SELECT * FROM visit v, visit_data vd WHERE v.id=vd.visit_id AND vd.visit_param_val_id=? AND school_program_id=? AND visit_date=? AND v.type_of_data=?", new String[]{q_val_id, programID, currentDate, type_of_data});
        if (res.moveToFirst()) {
            available = true;
        }
        res.close();
        return available;
    }

    public boolean hideParameter(String programID, String paramID, String valID, int visitsCount) {
        boolean hide = false;
        Cursor res = db.rawQuery("SELECT * FROM visit_parameter vp, visit_data vd, visit v WHERE v.id=vd.visit_id AND vp.id=vd.visit_param_id AND vd.visit_param_val_id=? AND vd.visit_param_id=? AND v.school_program_id=?", new String[]{valID, paramID, programID});
        // Counts joined rows, not distinct visits. A visitsCount of 0 or less always returns true.
        if (res.getCount() >= visitsCount) {
            hide = true;
        }
        res.close();
        return hide;
    }

    // True only when three fixed answer values have each been recorded often enough for this school
    public boolean getPriority(String programID) {
        boolean hide = false;
        Cursor resQ1 = db.rawQuery("SELECT * FROM visit_parameter vp, visit_data vd, visit v WHERE v.id=vd.visit_id AND vp.id=vd.visit_param_id AND vd.visit_param_val_id='763' AND vd.visit_param_id='321' AND v.school_program_id=?", new String[]{programID});
        // Each later query runs only once the earlier threshold is met, so the first failed check
        // ends the method with false. Cursors close inner first.
        if (resQ1.getCount() >= 3) {
            Cursor resQ2 = db.rawQuery("SELECT * FROM visit_parameter vp, visit_data vd, visit v WHERE v.id=vd.visit_id AND vp.id=vd.visit_param_id AND vd.visit_param_val_id='765' AND vd.visit_param_id='323' AND v.school_program_id=?", new String[]{programID});
            if (resQ2.getCount() >= 3) {
                Cursor resQ3 = db.rawQuery("SELECT * FROM visit_parameter vp, visit_data vd, visit v WHERE v.id=vd.visit_id AND vp.id=vd.visit_param_id AND vd.visit_param_val_id='767' AND vd.visit_param_id='325' AND v.school_program_id=?", new String[]{programID});
                if (resQ3.getCount() >= 2) {
                    hide = true;
                }
                resQ3.close();
            }
            resQ2.close();
        }
        resQ1.close();
        return hide;
    }

    public boolean isVisitAvailableOnDate(String programID, String currentDate, String applicableClass) {
        boolean available = false;
        Cursor res = db.rawQuery("SELECT * FROM visit WHERE school_program_id=? AND visit_date=? AND applicable_class=?", new String[]{programID, currentDate, applicableClass});
        if (res.moveToFirst()) {
            available = true;
        }
        res.close();
        return available;
    }

    /**
     * Returns a list of zero or one visit. It is empty when the local id is not found. The sync
     * column is not read.
     */
    public ArrayList<DOVisit> getVisit(String visitLID) {
        ArrayList<DOVisit> visits = new ArrayList<>();
        Cursor res = db.rawQuery("SELECT * FROM visits WHERE id=?", new String[]{visitLID});
        if (res.moveToFirst()) {
            // visitId is the local row id, and visitID is the server-side visit_id.
            String visitId = res.getString(res.getColumnIndex("id"));
            String visitID = res.getString(res.getColumnIndex("visit_id"));
            String sPID = res.getString(res.getColumnIndex("school_program_id"));
            String sID = res.getString(res.getColumnIndex("school_id"));
            String prgID = res.getString(res.getColumnIndex("program_id"));
            String visitDate = res.getString(res.getColumnIndex("visit_date"));
            String lat = res.getString(res.getColumnIndex("latitude"));
            String lon = res.getString(res.getColumnIndex("longitude"));
            String attendance = res.getString(res.getColumnIndex("attendance"));
            String classUnderway = res.getString(res.getColumnIndex("class_underway"));
            String grouping = res.getString(res.getColumnIndex("grouping"));
            String activities = res.getString(res.getColumnIndex("activities"));
            String tlm = res.getString(res.getColumnIndex("tlm"));
            String engagement = res.getString(res.getColumnIndex("engagement"));
            int active = res.getInt(res.getColumnIndex("active"));
            DOVisit visit = new DOVisit(visitId, visitID, sPID, sID, prgID, visitDate, lat, lon,
                    attendance, classUnderway, grouping, activities, tlm, engagement, active);
            visits.add(visit);
        }
        res.close();
        return visits;

    }
}
