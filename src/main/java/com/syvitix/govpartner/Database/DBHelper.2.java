package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    /**
     * Drops every table this helper knows and rebuilds them through onCreate on the same handle,
     * so all stored rows are lost. A table left out of this list keeps its rows across a reset.
     * Order does not matter because each drop is IF EXISTS.
     */
    public void resetDatabase() throws SQLException {
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.execSQL("DROP TABLE IF EXISTS languages");
        db.execSQL("DROP TABLE IF EXISTS states");
        db.execSQL("DROP TABLE IF EXISTS districts");
        db.execSQL("DROP TABLE IF EXISTS blocks");
        db.execSQL("DROP TABLE IF EXISTS clusters");
        db.execSQL("DROP TABLE IF EXISTS programs");
        db.execSQL("DROP TABLE IF EXISTS personnel");
        db.execSQL("DROP TABLE IF EXISTS schools");
        db.execSQL("DROP TABLE IF EXISTS visits");
        db.execSQL("DROP TABLE IF EXISTS tests");
        db.execSQL("DROP TABLE IF EXISTS test_parameter");
        db.execSQL("DROP TABLE IF EXISTS test_parameter_values");
        db.execSQL("DROP TABLE IF EXISTS test_data");
        db.execSQL("DROP TABLE IF EXISTS test_parameter_mappings");
        db.execSQL("DROP TABLE IF EXISTS visit");
        db.execSQL("DROP TABLE IF EXISTS visit_parameter");
        db.execSQL("DROP TABLE IF EXISTS visit_parameter_values");
        db.execSQL("DROP TABLE IF EXISTS visit_data");
        db.execSQL("DROP TABLE IF EXISTS visit_parameter_mappings");
        db.execSQL("DROP TABLE IF EXISTS batches");
        db.execSQL("DROP TABLE IF EXISTS training_visit");
        db.execSQL("DROP TABLE IF EXISTS training_visit_parameter");
        db.execSQL("DROP TABLE IF EXISTS training_visit_parameter_values");
        db.execSQL("DROP TABLE IF EXISTS training_visit_data");
        db.execSQL("DROP TABLE IF EXISTS training_visit_parameter_mappings");
        db.execSQL("DROP TABLE IF EXISTS attendance");
        onCreate(db);
    }

    // The profile row already exists, so its fields are written in place.
    public long insertProfile(int profile_id, String first_name, String last_name, String birth_date, String gender,
            String personnel_type, String phone_number, String password, String last_login, String join_date,
            String geo_location, String language_id) {
        ContentValues profileValues = new ContentValues();
        profileValues.put("first_name", first_name);
        profileValues.put("last_name", last_name);
        profileValues.put("birth_date", birth_date);
        profileValues.put("gender", gender);
        profileValues.put("personnel_type", personnel_type);
        profileValues.put("phone_number", phone_number);
        profileValues.put("password", password);
        profileValues.put("last_login", last_login);
        profileValues.put("join_date", join_date);
        profileValues.put("geo_location", geo_location);
        profileValues.put("language_id", language_id);
        profileValues.put("sync", 1);
        // This is an update, not an insert. It returns the number of rows changed, so 0 means no
        // profile row with this id exists and nothing was written. It sets sync to 1, while
        // single-field edits through updateProfile set it back to 0.
        return db.update("profile", profileValues, "profile_id=?", new String[]{String.valueOf(profile_id)});
    }

    public long updateProfile(int profile_id, String column, String value) {
        ContentValues profileValues = new ContentValues();
        // The column name comes from the caller and is used as is. It must name a real column of
        // profile, or the update fails with an SQLException. The value is always stored as text.
        profileValues.put(column, value);
        // Any single-field edit clears the sync flag, which getProfileSyncStatus then reports as
        // 0.
        profileValues.put("sync", 0);
        return db.update("profile", profileValues, "profile_id=?", new String[]{String.valueOf(profile_id)});
    }

    public long updateProfileSync(int profile_id, int sync) {
        ContentValues profileValues = new ContentValues();
        profileValues.put("sync", sync);
        return db.update("profile", profileValues, "profile_id=?", new String[]{String.valueOf(profile_id)});
    }

    // Moves the stored current login into last_login before recording the new one.
    public long updateLastLogin(int id) {
        String last_login = "";
        // The stored login is always read from row 1, whatever id is passed.
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE profile_id=1", null);
        if (cursor.moveToFirst()) {
            last_login = cursor.getString(cursor.getColumnIndex("current_login"));
        }
        cursor.close();
        String where = "profile_id=?";
        ContentValues lastLoginValues = new ContentValues();
        // An empty value means no earlier login was found, so last_login is left as it is. Only
        // current_login is set, as epoch milliseconds in decimal text.
        if (last_login.equals("")) {
            lastLoginValues.put("current_login", System.currentTimeMillis() + "");
            lastLoginValues.put("sync", 1);
        } else {
            // The earlier current_login moves into last_login before it is overwritten, so a
            // second call shifts the first call's timestamp into last_login.
            lastLoginValues.put("last_login", last_login);
            lastLoginValues.put("current_login", System.currentTimeMillis() + "");
            lastLoginValues.put("sync", 1);
        }
        long success = db.update("profile", lastLoginValues, where, new String[]{String.valueOf(id)});
        return success;
    }

    public String getProfileName() {
        String name = "Guest";
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE profile_id=1", null);
        if (cursor.moveToFirst()) {
            // If either name column is NULL, Java string concatenation yields the text "null" in
            // the result. "Guest" is returned only when row 1 does not exist.
            name = cursor.getString(cursor.getColumnIndex("first_name")) + " "
                    + cursor.getString(cursor.getColumnIndex("last_name"));
        }
        cursor.close();
        return name;
    }

    public int getProfileSyncStatus() {
        // Returns 0 when no profile row exists, which looks the same as an unsynced profile.
        int sync = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE profile_id=1", null);
        if (cursor.moveToFirst()) {
            sync = cursor.getInt(cursor.getColumnIndex("sync"));
        }
        cursor.close();
        return sync;
    }

    /**
     * Returns at most one element, taken from row 1. The list is empty when that row is missing.
     */
    public ArrayList<DOProfile> getProfile() {
        ArrayList<DOProfile> doProfiles = new ArrayList<>();
        String query = "SELECT * FROM profile WHERE profile_id=1";
        Cursor cursor = db.rawQuery(query, null);
        String first_name, last_name, birth_date, gender, personnel_type, phone_number, password, last_login, total_schools, total_visits, join_date, geo_location;
        int language_id;
        if (cursor.moveToFirst()) {
            first_name = cursor.getString(cursor.getColumnIndex("first_name"));
            last_name = cursor.getString(cursor.getColumnIndex("last_name"));
            birth_date = cursor.getString(cursor.getColumnIndex("birth_date"));
            gender = cursor.getString(cursor.getColumnIndex("gender"));
            personnel_type = cursor.getString(cursor.getColumnIndex("personnel_type"));
            phone_number = cursor.getString(cursor.getColumnIndex("phone_number"));
            password = cursor.getString(cursor.getColumnIndex("password"));
            last_login = cursor.getString(cursor.getColumnIndex("last_login"));
            total_schools = cursor.getString(cursor.getColumnIndex("total_schools"));
            total_visits = cursor.getString(cursor.getColumnIndex("total_visits"));
            join_date = cursor.getString(cursor.getColumnIndex("join_date"));
            geo_location = cursor.getString(cursor.getColumnIndex("geo_location"));
            language_id = cursor.getInt(cursor.getColumnIndex("language_id"));

            DOProfile doProfile = new DOProfile(first_name, last_name, birth_date, gender, personnel_type, phone_number, password, last_login, total_schools, total_visits, join_date, geo_location, language_id);
            doProfiles.add(doProfile);
        }
        cursor.close();
        return doProfiles;
    }

    public long insertState(String state_id, String state_code, String state_name, int active) {
        ContentValues stateValues = new ContentValues();
        stateValues.put("state_id", state_id);
        stateValues.put("state_code", state_code);
        stateValues.put("state_name", state_name);
        stateValues.put("active", active);
        // Returns the new rowid, or -1 if the insert fails, for example on a constraint violation.
        long success = db.insert("states", null, stateValues);
        return success;
    }

    /**
     * Upsert: if the id exists the row is updated, otherwise it is inserted. The return value
     * means different things on each path: a count of changed rows from update, or the new rowid
     * (-1 on failure) from insert.
     */
    public long updateState(String state_id, String state_code, String state_name, int active) {
        ContentValues stateValues = new ContentValues();
        stateValues.put("state_code", state_code);
        stateValues.put("state_name", state_name);
        stateValues.put("active", active);

        String query = "SELECT * FROM states WHERE state_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(state_id)});
        long success;
        if (cursor.moveToFirst()) {
            // The cursor is closed before the write on both branches, so no read cursor stays open
            // during the update or insert.
            cursor.close();
            success = db.update("states", stateValues, "state_id=?", new String[]{String.valueOf(state_id)});
        } else {
            cursor.close();
            stateValues.put("state_id", state_id);
            success = db.insert("states", null, stateValues);
        }
        return success;
    }

    public String getStateName(String state_id) {
        // Returns "Unknown" when the id is not stored. That text is indistinguishable from a state
        // actually named "Unknown".
        String state = "Unknown";
        String query = "SELECT state_name FROM states WHERE state_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(state_id)});
        if (cursor.moveToFirst()) {
            state = cursor.getString(0);
        }
        cursor.close();
        return state;
    }

    /**
     * Deleting an id that is not present does nothing and reports nothing. Districts that point at
     * the state are not touched.
     */
    public void removeState(String state_id) {
        String query = "DELETE FROM states WHERE state_id=?";
        db.execSQL(query, new Object[]{String.valueOf(state_id)});
    }

    public ArrayList<DOStates> getStates() {
        ArrayList<DOStates> doStates = new ArrayList<>();
        String state_id, state_code, state_name;

        // Index 0 is always a placeholder with an empty id, so real states start at index 1 and
        // the list is never empty. Only rows with active=1 are listed, sorted by name.
        DOStates doState = new DOStates("", "", "Choose State");
        doStates.add(doState);
        String query = "SELECT * FROM states WHERE active=1 ORDER BY state_name ASC";
        Cursor stateCursor = db.rawQuery(query, null);
        while (stateCursor.moveToNext()) {
            state_id = stateCursor.getString(stateCursor.getColumnIndex("state_id"));
            // The state code is not read from the row. Every entry in this list carries an empty
            // code.
            state_code = "";
            state_name = stateCursor.getString(stateCursor.getColumnIndex("state_name"));

            doState = new DOStates(state_id, state_code, state_name);
            doStates.add(doState);
        }
        stateCursor.close();
        return doStates;
    }

    public long insertDistrict(String district_id, String district_name, String state_id, int active) {
        ContentValues districtValues = new ContentValues();
        districtValues.put("district_id", district_id);
        districtValues.put("district_name", district_name);
        districtValues.put("state_id", state_id);
        districtValues.put("active", active);
        long success = db.insert("districts", null, districtValues);
        return success;
    }

    /**
     * Same upsert as updateState. On update the return is a row count; on insert it is a rowid or
     * -1. Nothing checks that state_id matches an existing state.
     */
    public long updateDistrict(String district_id, String district_name, String state_id, int active) {
        ContentValues districtValues = new ContentValues();
        districtValues.put("district_name", district_name);
        districtValues.put("state_id", state_id);
        districtValues.put("active", active);


        String query = "SELECT * FROM districts WHERE district_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(district_id)});
        long success;
        if (cursor.moveToFirst()) {
            cursor.close();
            success = db.update("districts", districtValues, "district_id=?", new String[]{String.valueOf(district_id)});
        } else {
            cursor.close();
            districtValues.put("district_id", district_id);
            success = db.insert("districts", null, districtValues);
        }
        return success;
    }

    public String getDistrictName(String district_id) {
        String district = "Unknown";
        String query = "SELECT district_name FROM districts WHERE district_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(district_id)});
        if (cursor.moveToFirst()) {
            district = cursor.getString(0);
        }
        cursor.close();
        return district;
    }

    /**
     * Blocks that point at this district are left in place.
     */
    public void removeDistrict(String district_id) {
        String query = "DELETE FROM districts WHERE district_id=?";
        db.execSQL(query, new Object[]{String.valueOf(district_id)});
    }

    public ArrayList<DODistricts> getDistricts() {
        ArrayList<DODistricts> doDistricts = new ArrayList<>();
        String district_id, district_name, state_id;

        // Placeholder at index 0 with empty ids. Districts from all states follow, active only and
        // sorted by name.
        DODistricts doDistrict = new DODistricts("", "Choose District", "");
        doDistricts.add(doDistrict);
        String query = "SELECT * FROM districts WHERE active=1 ORDER BY district_name ASC";
        Cursor districtCursor = db.rawQuery(query, null);
        while (districtCursor.moveToNext()) {
            district_id = districtCursor.getString(districtCursor.getColumnIndex("district_id"));
            district_name = districtCursor.getString(districtCursor.getColumnIndex("district_name"));
            state_id = districtCursor.getString(districtCursor.getColumnIndex("state_id"));

            doDistrict = new DODistricts(district_id, district_name, state_id);
            doDistricts.add(doDistrict);
        }
        districtCursor.close();
        return doDistricts;
    }

    public long insertBlock(String block_id, String block_name, String district_id, int active) {
        ContentValues blockValues = new ContentValues();
        blockValues.put("block_id", block_id);
        blockValues.put("block_name", block_name);
        blockValues.put("district_id", district_id);
        blockValues.put("active", active);
        long success = db.insert("blocks", null, blockValues);
        return success;
    }

    /**
     * Same upsert as updateState, keyed on block_id. The district_id is stored without checking
     * that the district exists.
     */
    public long updateBlock(String block_id, String block_name, String district_id, int active) {
        ContentValues blockValues = new ContentValues();
        blockValues.put("block_name", block_name);
        blockValues.put("district_id", district_id);
        blockValues.put("active", active);

        String query = "SELECT * FROM blocks WHERE block_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(block_id)});
        long success;
        if (cursor.moveToFirst()) {
            cursor.close();
            success = db.update("blocks", blockValues, "block_id=?", new String[]{String.valueOf(block_id)});
        } else {
            cursor.close();
            blockValues.put("block_id", block_id);
            success = db.insert("blocks", null, blockValues);
        }

        return success;
    }

    public String getBlockName(String block_id) {
        String block = "Unknown";
        String query = "SELECT block_name FROM blocks WHERE block_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(block_id)});
        if (cursor.moveToFirst()) {
            block = cursor.getString(0);
        }
        cursor.close();
        return block;
    }

    /**
     * Clusters that point at this block are left in place.
     */
    public void removeBlock(String block_id) {
        String query = "DELETE FROM blocks WHERE block_id=?";
        db.execSQL(query, new Object[]{String.valueOf(block_id)});
    }

    /**
     * Runs no query and returns only the placeholder. Use it before a district is chosen.
     */
    public ArrayList<DOBlocks> getBlocks() {
        ArrayList<DOBlocks> doBlocks = new ArrayList<>();
        DOBlocks doBlock = new DOBlocks("", "Choose Block", "");
        doBlocks.add(doBlock);
        return doBlocks;
    }

    /**
     * Placeholder first, then the active blocks of the given district, sorted by name. An unknown
     * district gives a list holding only the placeholder.
     */
    public ArrayList<DOBlocks> getBlocks(String district_id) {
        ArrayList<DOBlocks> doBlocks = new ArrayList<>();
        String block_id, block_name, district_idd;

        DOBlocks doBlock = new DOBlocks("", "Choose Block", "");
        doBlocks.add(doBlock);
        String query = "SELECT * FROM blocks WHERE district_id=? AND active=1 ORDER BY block_name ASC";
        Cursor blockCursor = db.rawQuery(query, new String[]{String.valueOf(district_id)});
        while (blockCursor.moveToNext()) {
            block_id = blockCursor.getString(blockCursor.getColumnIndex("block_id"));
            block_name = blockCursor.getString(blockCursor.getColumnIndex("block_name"));
            district_idd = blockCursor.getString(blockCursor.getColumnIndex("district_id"));

            doBlock = new DOBlocks(block_id, block_name, district_idd);
            doBlocks.add(doBlock);
        }
        blockCursor.close();
        return doBlocks;
    }

    public long insertCluster(String cluster_id, String cluster_name, String block_id, int active) {
        ContentValues clusterValues = new ContentValues();
        clusterValues.put("cluster_id", cluster_id);
        clusterValues.put("cluster_name", cluster_name);
        clusterValues.put("block_id", block_id);
        clusterValues.put("active", active);
        long success = db.insert("clusters", null, clusterValues);
        return success;
    }

    /**
     * Same upsert as updateState, keyed on cluster_id.
     */
    public long updateCluster(String cluster_id, String cluster_name, String block_id, int active) {
        ContentValues clusterValues = new ContentValues();
        clusterValues.put("cluster_name", cluster_name);
        clusterValues.put("block_id", block_id);
        clusterValues.put("active", active);

        String query = "SELECT * FROM clusters WHERE cluster_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(cluster_id)});
        long success;
        if (cursor.moveToFirst()) {
            cursor.close();
            success = db.update("clusters", clusterValues, "cluster_id=?", new String[]{String.valueOf(cluster_id)});
        } else {
            cursor.close();
            clusterValues.put("cluster_id", cluster_id);
            success = db.insert("clusters", null, clusterValues);
        }
        return success;
    }

    public String getClusterName(String cluster_id) {
        String cluster = "Unknown";
        String query = "SELECT cluster_name FROM clusters WHERE cluster_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(cluster_id)});
        if (cursor.moveToFirst()) {
            cluster = cursor.getString(0);
        }
        cursor.close();
        return cluster;
    }

    public void removeCluster(String cluster_id) {
        String query = "DELETE FROM clusters WHERE cluster_id=?";
        db.execSQL(query, new Object[]{String.valueOf(cluster_id)});
    }

    /**
     * Runs no query and returns only the placeholder. Use it before a block is chosen.
     */
    public ArrayList<DOClusters> getClusters() {
        ArrayList<DOClusters> doClusters = new ArrayList<>();
        DOClusters doCluster = new DOClusters("", "Choose Cluster", "");
        doClusters.add(doCluster);
        return doClusters;
    }

    /**
     * Placeholder first, then the active clusters of the given block, sorted by name.
     */
    public ArrayList<DOClusters> getClusters(String block_id) {
        ArrayList<DOClusters> doClusters = new ArrayList<>();
        String cluster_id, cluster_name, block_idd;

        DOClusters doCluster = new DOClusters("", "Choose Cluster", "");
        doClusters.add(doCluster);
        String query = "SELECT * FROM clusters WHERE block_id=? AND active=1 ORDER BY cluster_name ASC";
        Cursor clusterCursor = db.rawQuery(query, new String[]{String.valueOf(block_id)});
        while (clusterCursor.moveToNext()) {
            cluster_id = clusterCursor.getString(clusterCursor.getColumnIndex("cluster_id"));
            cluster_name = clusterCursor.getString(clusterCursor.getColumnIndex("cluster_name"));
            block_idd = clusterCursor.getString(clusterCursor.getColumnIndex("block_id"));

            doCluster = new DOClusters(cluster_id, cluster_name, block_idd);
            doClusters.add(doCluster);
        }
        clusterCursor.close();
        return doClusters;
    }

    /**
     * Plain insert with no existence check. The return is the rowid, or -1 on failure.
     */
    public long insertProgram(String program_id, String program_name, int form_type, String supporting_classes, String test_parameters, String per_class_data, int active, String state_ids) {
        ContentValues programValues = new ContentValues();
        programValues.put("program_id", program_id);
        programValues.put("program_name", program_name);
        programValues.put("form_type", form_type);
        programValues.put("supporting_classes", supporting_classes);
        programValues.put("test_parameters", test_parameters);
        programValues.put("per_class_data", per_class_data);
        programValues.put("state_ids", state_ids);
        programValues.put("active", active);
        long success = db.insert("programs", null, programValues);

        return success;
    }

    /**
     * Unlike the other update methods, there is no insert fallback. A missing program_id changes
     * nothing and returns 0. The supporting_classes, test_parameters, per_class_data and state_ids
     * columns are left unchanged.
     */
    public long updateProgram(String program_id, String program_name, int form_type, int active) {
        ContentValues programValues = new ContentValues();
        programValues.put("program_name", program_name);
        programValues.put("form_type", form_type);
        programValues.put("active", active);
        long success = db.update("programs", programValues, "program_id=?", new String[]{String.valueOf(program_id)});
        return success;
    }

    public String getProgramName(String program_id) {
        String program = "Unknown";
        String query = "SELECT program_name FROM programs WHERE program_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(program_id)});
        if (cursor.moveToFirst()) {
            program = cursor.getString(cursor.getColumnIndex("program_name"));
        }
        cursor.close();
        return program;
    }

    public String getSupportingClasses(String program_id) {
        // Returns "Unknown" when the program is missing. It returns null when the row exists but
        // the column is NULL.
        String classes = "Unknown";
        String query = "SELECT supporting_classes FROM programs WHERE program_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(program_id)});
        if (cursor.moveToFirst()) {
            classes = cursor.getString(cursor.getColumnIndex("supporting_classes"));
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return classes;
    }

    public String getIsPerClassData(String program_id) {
        String perclass = "Unknown";
        String query = "SELECT per_class_data FROM programs WHERE program_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(program_id)});
        if (cursor.moveToFirst()) {
            perclass = cursor.getString(cursor.getColumnIndex("per_class_data"));
        }
        cursor.close();
        return perclass;
    }

    public String getFormType(String program_id) {
        // form_type is read as text, so a stored 2 comes back as "2". A missing program gives
        // "Unknown", which callers must not parse as a number.
        String formType = "Unknown";
        String query = "SELECT * FROM programs WHERE program_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(program_id)});
        if (cursor.moveToFirst()) {
            formType = cursor.getString(cursor.getColumnIndex("form_type"));
        }
        cursor.close();
        return formType;

    }

    public String getTestParameter(String program_id) {
        String testParam = "Unknown";
        String query = "SELECT * FROM programs WHERE program_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(program_id)});
        if (cursor.moveToFirst()) {
            testParam = cursor.getString(cursor.getColumnIndex("test_parameters"));
        }
        cursor.close();
        return testParam;
    }


    /**
     * Unlike the other list getters, no placeholder is added, so an empty table gives an empty
     * list. The fourth constructor argument is always false here.
     */
    public ArrayList<DOPrograms> getPrograms() {
        ArrayList<DOPrograms> doPrograms = new ArrayList<>();
        String program_id, program_name, supportingClasses, testParams, stateIds;
        int formType;

        String query = "SELECT * FROM programs WHERE active=1 ORDER BY program_name ASC";
        Cursor programCursor = db.rawQuery(query, null);
        while (programCursor.moveToNext()) {
            program_id = programCursor.getString(programCursor.getColumnIndex("program_id"));
            program_name = programCursor.getString(programCursor.getColumnIndex("program_name"));
            formType = programCursor.getInt(programCursor.getColumnIndex("form_type"));
            supportingClasses = programCursor.getString(programCursor.getColumnIndex("supporting_classes"));
            testParams = programCursor.getString(programCursor.getColumnIndex("test_parameters"));
            String per_class_data = programCursor.getString(programCursor.getColumnIndex("per_class_data"));
            stateIds = programCursor.getString(programCursor.getColumnIndex("state_ids"));

            DOPrograms doProgram = new DOPrograms(program_id, program_name, formType, false, supportingClasses, testParams, per_class_data, stateIds);
            doPrograms.add(doProgram);
        }
        programCursor.close();
        return doPrograms;
    }

    public long insertPersonnel(String pid, String personnel_name, int active) {
        ContentValues personnelValues = new ContentValues();
        personnelValues.put("personnel_id", pid);
        personnelValues.put("personnel_name", personnel_name);
        personnelValues.put("active", active);
        long success = db.insert("personnel", null, personnelValues);
        return success;
    }

    /**
     * Plain insert. The id is stored as text and looked up later with the int passed to
     * getLanguageNameByLID.
     */
    public long insertLanguage(String id, String name) {
        ContentValues successValues = new ContentValues();
        successValues.put("id", id);
        successValues.put("name", name);
        return db.insert("languages", null, successValues);
    }

    /**
     * Same upsert as updateState, keyed on personnel_id.
     */
    public long updatePersonnel(String pid, String personnel_name, int active) {
        ContentValues personnelValues = new ContentValues();
        personnelValues.put("personnel_name", personnel_name);
        personnelValues.put("active", active);
        String query = "SELECT * FROM personnel WHERE personnel_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pid)});
        long success;
        if (cursor.moveToFirst()) {
            cursor.close();
            success = db.update("personnel", personnelValues, "personnel_id=?", new String[]{String.valueOf(pid)});
        } else {
            cursor.close();
            personnelValues.put("personnel_id", pid);
            success = db.insert("personnel", null, personnelValues);
        }
        return success;
    }

    public String getPersonnelNameByPID(String pid) {
        String personnelName = "Unknown";
        String query = "SELECT personnel_name FROM personnel WHERE personnel_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(pid)});

        if (cursor.moveToFirst()) {
            personnelName = cursor.getString(cursor.getColumnIndex("personnel_name"));
        }
        cursor.close();
        return personnelName;
    }

    public String getLanguageNameByLID(int lid) {
        String language = "Unknown";
        String query = "SELECT name FROM languages WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(lid)});

        if (cursor.moveToFirst()) {
            language = cursor.getString(cursor.getColumnIndex("name"));
        }
        cursor.close();
        return language;
    }

    public ArrayList<DOPersonnelTypes> getPersonnelTypes() {
        ArrayList<DOPersonnelTypes> doPersonnelTypes = new ArrayList<>();
        String pid, pName;

        // Placeholder at index 0, then active personnel sorted by name.
        DOPersonnelTypes doPersonnelType = new DOPersonnelTypes("", "Choose Personnel");
        doPersonnelTypes.add(doPersonnelType);
        String query = "SELECT * FROM personnel WHERE active=1 ORDER BY personnel_name ASC";
        Cursor personnelCursor = db.rawQuery(query, null);
        while (personnelCursor.moveToNext()) {
            pid = personnelCursor.getString(personnelCursor.getColumnIndex("personnel_id"));
            pName = personnelCursor.getString(personnelCursor.getColumnIndex("personnel_name"));

            doPersonnelType = new DOPersonnelTypes(pid, pName);
            doPersonnelTypes.add(doPersonnelType);
        }
        personnelCursor.close();
        return doPersonnelTypes;
    }

    public ArrayList<DOLanguage> getLanguages() {
        ArrayList<DOLanguage> languages = new ArrayList<>();
        String id, name;

        // Placeholder at index 0. Languages have no active filter and no ORDER BY, so the order is
        // whatever SQLite returns.
        DOLanguage language = new DOLanguage("", "Choose Language");
        languages.add(language);
        String query = "SELECT * FROM languages";
        Cursor languageCursor = db.rawQuery(query, null);
        while (languageCursor.moveToNext()) {
            id = languageCursor.getString(languageCursor.getColumnIndex("id"));
            name = languageCursor.getString(languageCursor.getColumnIndex("name"));

            language = new DOLanguage(id, name);
            languages.add(language);
        }
        languageCursor.close();
        return languages;
    }

}
