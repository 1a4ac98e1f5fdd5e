/*
 * Keeps the app's offline data in one SQLite file: place lookups, programs, schools, field visits,
 * learning tests, training batches and attendance, plus the question and option tables behind the
 * visit and test forms. A caller builds the helper, calls open() to set the shared db handle, runs
 * inserts, updates and queries, and then calls close(). Most record tables have an active flag for
 * soft deletion and a sync flag, where 0 marks a local change that still has to be uploaded. The
 * ...ForSync readers gather those rows, the updateLocal... methods store server ids and set sync
 * back to 1, and deleteRemovedRecords purges rows that are both inactive and synced.
 */
package com.syvitix.govpartner.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.syvitix.govpartner.Classes.PreferencesClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper subclass, this class gets onCreate from Android when the file does not
 * exist yet, and onUpgrade when the version stored in the file is below DB_VERSION. Both run on
 * the first getWritableDatabase or getReadableDatabase call. In this class that call happens
 * inside open(), or inside isTableExists when it is asked to open the database.
 */
public class DBHelper extends SQLiteOpenHelper{
    /**
     * Holds the app preferences and is opened in the constructor. Within this class the only
     * writer is the full-reset branch of onUpgrade, which empties the stored user id and every
     * download timestamp.
     */
    SharedPreferences sharedPreferences;

    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes Android call onUpgrade with the
     * number stored on the device. Only old versions 24 and 25 have in-place migrations. Any other
     * old version, including the current one once it has been bumped past, goes to the default
     * branch, which drops every table. A version bump without a matching case therefore wipes
     * local data.
     */
    static int DB_VERSION = 26;

    /**
     * Only records the file name, version and preferences. SQLiteOpenHelper opens the file lazily,
     * so no table exists until open() or isTableExists(…, true) asks for a handle.
     */
    public DBHelper(Context c) {
        super(c, "govpartnerdb.dbx", null, DB_VERSION);

        // Uses the same preferences file name as the rest of the app, so the reset in onUpgrade
        // clears the values other screens read.
        sharedPreferences = c.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Creates all 28 tables with IF NOT EXISTS and then seeds fixed rows. It is also the rebuild
     * step that onUpgrade and resetDatabase call after dropping everything. The numbered column
     * comments matter because the seed INSERTs below are positional and depend on that column
     * order.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Single-row table. The seed insert creates profile_id 1, readers query that row directly,
        // and writers update it by id rather than inserting new rows.
        String profile = "CREATE TABLE IF NOT EXISTS profile" +
                "(" +
                "profile_id NUMBER PRIMARY KEY," +//0
                "first_name TEXT," +//1
                "last_name TEXT," +//2
                "birth_date TEXT," +//3
                "gender TEXT," +//4
                "personnel_type TEXT," +//5
                "phone_number TEXT," +//6
                "password TEXT," +//7
                "last_login TEXT," +//8
                "current_login TEXT," +//9
                "total_schools TEXT," +//10
                "total_visits TEXT," +//11
                "join_date TEXT," +//12
                "geo_location TEXT," +//13
                "language_id INTEGER," +//14
                "sync NUMBER" +//15
                ")";
        db.execSQL(profile);

        // Languages are written with the caller's ids through insertLanguage. The iso column is
        // declared but is not written or read by any method here.
        String languages = "CREATE TABLE IF NOT EXISTS languages" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "name TEXT," +//1
                "iso TEXT" +//2
                ")";
        db.execSQL(languages);

        // Each place table keeps the server id in its own *_id text column, and that column, not
        // the autoincrement id, is what the lookups, upserts and deletes match. active=1 filters
        // the spinner lists.
        String states = "CREATE TABLE IF NOT EXISTS states" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "state_id TEXT," +//1
                "state_code TEXT," +//2
                "state_name TEXT," +//3
                "active INTEGER" +//4
                ")";
        db.execSQL(states);

        // Districts point to their state through state_id, blocks to districts through
        // district_id, and clusters to blocks through block_id. All of these are stored as text
        // and matched as bound string arguments.
        String districts = "CREATE TABLE IF NOT EXISTS districts" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "district_id TEXT," +//1
                "district_name TEXT," +//2
                "state_id TEXT," +//3
                "active INTEGER" +//4
                ")";
        db.execSQL(districts);

        String blocks = "CREATE TABLE IF NOT EXISTS blocks" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "block_id TEXT," +//1
                "block_name TEXT," +//2
                "district_id TEXT," +//3
                "active INTEGER" +//4
                ")";
        db.execSQL(blocks);

        String clusters = "CREATE TABLE IF NOT EXISTS clusters" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "cluster_id TEXT," +//1
                "cluster_name TEXT," +//2
                "block_id TEXT," +//3
                "active INTEGER" +//4
                ")";
        db.execSQL(clusters);

        // form_type is read back as text by getFormType and as an int by getPrograms.
        // supporting_classes, test_parameters, per_class_data and state_ids keep the raw server
        // text.
        String programs = "CREATE TABLE IF NOT EXISTS programs" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "program_id TEXT," +//1
                "program_name TEXT," +//2
                "form_type NUMBER," +//3
                "supporting_classes TEXT," +//4
                "test_parameters TEXT," +//5
                "per_class_data TEXT," +//6
                "state_ids TEXT," +//7
                "active INTEGER" +//8
                ")";
        db.execSQL(programs);

        // Personnel types for the profile form. updatePersonnel upserts on personnel_id.
        String personnel = "CREATE TABLE IF NOT EXISTS personnel" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "personnel_id TEXT," +//1
                "personnel_name TEXT," +//2
                "active INTEGER" +//3
                ")";
        db.execSQL(personnel);

        // Most methods find a school by school_program_id. The autoincrement id is the local row
        // number used by the sync bookkeeping in updateSchoolSyncStatusByLID and
        // updateSchoolOwnerID. std_three holds a JSON object of class name to student count, which
        // every enrollment method parses.
        String schools = "CREATE TABLE IF NOT EXISTS schools" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "school_program_id VARCHAR(255),"+//1
                "school_id VARCHAR(255)," +//2
                "program_id VARCHAR(255)," +//3
                "owner_id VARCHAR(255)," +//4
                "school_detail_id VARCHAR(255)," +//5
                "dice_code VARCHAR(255)," +//6
                "school_name VARCHAR(255)," +//7
                "school_type VARCHAR(255)," +//8
                "state_id VARCHAR(255)," +//9
                "district_id VARCHAR(255)," +//10
                "block_id VARCHAR(255)," +//11
                "cluster_id VARCHAR(255)," +//12
                "village_id VARCHAR(255)," +//13
                "hm_name VARCHAR(255)," +//14
                "hm_contact VARCHAR(255)," +//15
                "crc_name VARCHAR(255)," +//16
                "crc_contact VARCHAR(255)," +//17
                "total_trained VARCHAR(255)," +//18
                "verified INTEGER," +//19
                "std_three VARCHAR(255)," +//20
                "std_four VARCHAR(255)," +//21
                "std_five VARCHAR(255)," +//22
                "fav INTEGER," +//23
                "owner_transfer INTEGER," +//24
                "panchayatWard VARCHAR(255)," +//25
                "villageCommunity VARCHAR(255)," +//26
                "sevika_info VARCHAR(255)," +//27
                "trained_sevika_sahaika INTEGER," +//28
                "trained_kishori INTEGER," +//29
                "kishoris_using_tab INTEGER," +//30
                "age_groups_using_tab VARCHAR(255)," +//31
                "permanent_teachers VARCHAR(255)," +//32
                "guest_teachers VARCHAR(255)," +//33
                "geo_location VARCHAR(255)," +//34
                "active INTEGER," +//35
                "sync INTEGER" +//36
                ")";
        db.execSQL(schools);

        // batch_id is the server id and stays NULL for batches created locally until
        // updateBatchOwnerID fills it. Local lookups use the autoincrement id together with
        // program_id.
        String batches = "CREATE TABLE IF NOT EXISTS batches" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "batch_id VARCHAR(255)," +//1
                "program_id VARCHAR(255)," +//2
                "owner_id VARCHAR(255)," +//3
                "batch_name VARCHAR(255)," +//4
                "state VARCHAR(255)," +//5
                "district_id VARCHAR(255),"+//6
                "district VARCHAR(255)," +//7
                "block_id VARCHAR(255)," +//8
                "block VARCHAR(255)," +//9
                "training_start_date VARCHAR(255)," +//10
                "participants_expected VARCHAR(255)," +//11
                "participants_attended VARCHAR(255)," +//12
                "training_days VARCHAR(255)," +//13
                "verified INTEGER," +//14
                "fav INTEGER," +//15
                "owner_transfer INTEGER," +//16
                "active INTEGER," + //17
                "sync INTEGER" + //18
                ")";
        db.execSQL(batches);

        // A visit table with fixed observation columns, separate from the visit table below, which
        // stores its answers as rows in visit_data. Methods address one table or the other by
        // name, so a change written to one never appears in the other.
        String visits = "CREATE TABLE IF NOT EXISTS visits" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_id VARCHAR(255)," +//1
                "school_program_id VARCHAR(255)," +//2
                "school_id VARCHAR(255)," +//3
                "program_id VARCHAR(255)," +//4
                "visit_date VARCHAR(255)," +//5
                "latitude VARCHAR(255)," +//6
                "longitude VARCHAR(255)," +//7
                "attendance VARCHAR(255)," +//8
                "class_underway VARCHAR(255)," +//9
                "grouping VARCHAR(255)," +//10
                "activities VARCHAR(255)," +//11
                "tlm VARCHAR(255)," +//12
                "engagement VARCHAR(255)," +//13
                "active INTEGER," + //14
                "sync INTEGER" + //15
                ")";
        db.execSQL(visits);

        // type_of_data defaults to 2, both here and in the version-24 migration, so rows inserted
        // without that column still get a value. test_type holds '1', '2' or '3', which
        // getSchoolLatestTestBySPID shows as BL, ML and EL.
        String tests = "CREATE TABLE IF NOT EXISTS tests" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "test_id VARCHAR(255)," +//1
                "school_program_id VARCHAR(255)," +//2
                "school_id VARCHAR(255)," +//3
                "program_id VARCHAR(255)," +//4
                "owner_id VARCHAR(255)," +//5
                "test_date VARCHAR(255)," +//6
                "latitude VARCHAR(255)," +//7
                "longitude VARCHAR(255)," +//8
                "applicable_class VARCHAR(255)," +//9
                "total_students VARCHAR(255)," +//10
                "total_enrolled VARCHAR(255)," +//11
                "govt_officials VARCHAR(255)," +//12
                "syvitix_personnel VARCHAR(255)," +//13
                "test_type VARCHAR(255)," +//14
                "present VARCHAR(255)," +//15
                "testing_verified VARCHAR(255)," +//16
                "type_of_data INTEGER DEFAULT 2," +//17
                "lang_beginner VARCHAR(255)," +//18
                "lang_letter VARCHAR(255)," +//19
                "lang_word VARCHAR(255)," +//20
                "lang_para VARCHAR(255)," +//21
                "lang_story VARCHAR(255)," +//22
                "math_beginner VARCHAR(255)," +//23
                "math_one VARCHAR(255)," +//24
                "math_ten VARCHAR(255)," +//25
                "math_hundred VARCHAR(255)," +//26
                "operate_beginner VARCHAR(255)," +//27
                "math_addition VARCHAR(255)," +//28
                "math_subtraction VARCHAR(255)," +//29
                "math_multiplication VARCHAR(255)," +//30
                "math_division VARCHAR(255)," +//31
                "word_problem VARCHAR(255)," +//32
                "math_fraction VARCHAR(255)," +//33
                "eng_beginner VARCHAR(255)," +//34
                "eng_capital VARCHAR(255)," +//35
                "eng_small VARCHAR(255)," +//36
                "eng_word VARCHAR(255)," +//37
                "eng_sentence VARCHAR(255)," +//38
                "lang_learning_levels VARCHAR(255)," +//39
                "math_learning_levels VARCHAR(255)," +//40
                "local_created_at VARCHAR(255),"+//41
                "local_modified_at VARCHAR(255),"+//42
                "active INTEGER," + //43
                "sync INTEGER" + //44
                ")";
        db.execSQL(tests);

        // Each row is one visit. Its answers live in visit_data, whose visit_id column holds this
        // table's local id, not the server visit_id. type_of_data defaults to 3. visit_image holds
        // a BLOB even though the column is declared VARCHAR, because SQLite stores whatever value
        // type it is given.
        String visit = "CREATE TABLE IF NOT EXISTS visit" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_id VARCHAR(255)," +//1
                "school_program_id VARCHAR(255)," +//2
                "school_id VARCHAR(255)," +//3
                "program_id VARCHAR(255)," +//4
                "visit_date VARCHAR(255)," +//5
                "type_of_data INTEGER DEFAULT 3," +//6
                "geo_location VARCHAR(255)," +//7
                "applicable_class VARCHAR(255)," +//8
                "attendance VARCHAR(255)," +//9
                "visit_image VARCHAR(255)," +//10
                "visit_url VARCHAR(255)," +//11
                "local_created_at VARCHAR(255)," +//12
                "local_modified_at VARCHAR(255)," +//13
                "active INTEGER," + //14
                "sync INTEGER" + //15
                ")";
        db.execSQL(visit);

        // Minimal test header table. It is dropped and recreated with the rest, but the test
        // methods in this class read and write the tests table.
        String test = "CREATE TABLE IF NOT EXISTS test" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "test_id VARCHAR(255)," +//1
                "school_program_id VARCHAR(255)," +//2
                "school_id VARCHAR(255)," +//3
                "program_id VARCHAR(255)," +//4
                "test_date VARCHAR(255)," +//5
                "local_created_at VARCHAR(255)," +//6
                "local_modified_at VARCHAR(255)," +//7
                "active INTEGER," + //8
                "sync INTEGER" + //9
                ")";
        db.execSQL(test);

        // Visit question definitions written with the server's ids by insertVisitParameter.
        // value_type 'radio' marks the single-choice questions that the chart and report methods
        // count. visit_parameter_mappings decides which program shows each question and in which
        // display_order.
        String visit_parameter = "CREATE TABLE IF NOT EXISTS visit_parameter" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "applicable_state_ids VARCHAR(255)," +//1
                "applicable_program_ids VARCHAR(255)," +//2
                "parameter_name VARCHAR(555)," +//3
                "parameter_description VARCHAR(555)," +//4
                "value_type VARCHAR(255)," +//5
                "is_category VARCHAR(255)," +//6
                "parent_id VARCHAR(255)," +//7
                "allow_multiple VARCHAR(255)," +//8
                "active INTEGER," + //9
                "sync INTEGER" + //10
                ")";
        db.execSQL(visit_parameter);

        // Test question definitions. is_dependent and parent_id are passed unchanged to the test
        // form builders. test_parameter_mappings supplies the program link, display_order and
        // depend_value_id.
        String test_parameter = "CREATE TABLE IF NOT EXISTS test_parameter" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "applicable_program_ids VARCHAR(255)," +//1
                "parameter_name VARCHAR(555)," +//2
                "value_type VARCHAR(255)," +//3
                "parent_id VARCHAR(255)," +//4
                "is_dependent VARCHAR(255)," +//5
                "active INTEGER," + //6
                "sync INTEGER" + //7
                ")";
        db.execSQL(test_parameter);

        // Answer options of a visit question, linked by visit_param_id. dependent_visit_param_id
        // and parameter_value_answer_id pass through to getQuestionOptionData_level1 and
        // getVisitAnswers_level1.
        String visit_parameter_values = "CREATE TABLE IF NOT EXISTS visit_parameter_values" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_param_id VARCHAR(255)," +//1
                "parameter_value VARCHAR(255)," +//2
                "parameter_value_description VARCHAR(255)," +//3
                "dependent_visit_param_id VARCHAR(255)," +//4
                "parameter_value_answer_id VARCHAR(255)," +//5
                "active INTEGER," +//6
                "sync INTEGER" + //7
                ")";
        db.execSQL(visit_parameter_values);

        // Test answer options. Unlike visit options they also carry program_id, and
        // getTestQuestionOptionData filters on it as well as on the question id.
        String test_parameter_values = "CREATE TABLE IF NOT EXISTS test_parameter_values" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "test_param_id VARCHAR(255)," +//1
                "parameter_value VARCHAR(255)," +//2
                "is_depend_on_total VARCHAR(255)," +//3
                "program_id VARCHAR(255)," +//4
                "active INTEGER," + //5
                "sync INTEGER" + //6
                ")";
        db.execSQL(test_parameter_values);

        // One answer per row. visit_param_val_id points to a chosen option in
        // visit_parameter_values, and visit_param_value holds typed input. visit_data_id receives
        // the server id through updateLocalVisitData.
        String visit_data = "CREATE TABLE IF NOT EXISTS visit_data" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_data_id VARCHAR(255)," +//1
                "visit_id VARCHAR(255)," +//2
                "visit_param_id VARCHAR(255)," +//3
                "visit_param_val_id VARCHAR(255)," +//4
                "visit_param_value VARCHAR(255)," +//5
                "group_no VARCHAR(255)," +//6
                "active INTEGER," + //7
                "sync INTEGER" + //8
                ")";
        db.execSQL(visit_data);

        // Same shape as visit_data but tied to tests. test_id holds the local tests.id, which is
        // how getTestsForSync and getTests_V2 query it.
        String test_data = "CREATE TABLE IF NOT EXISTS test_data" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "test_data_id VARCHAR(255)," +//1
                "test_id VARCHAR(255)," +//2
                "test_param_id VARCHAR(255)," +//3
                "test_param_val_id VARCHAR(255)," +//4
                "test_param_value VARCHAR(255)," +//5
                "group_no VARCHAR(255)," +//6
                "active INTEGER," + //7
                "sync INTEGER" + //8
                ")";
        db.execSQL(test_data);

        // display_order is text. The question queries multiply it by 1 so that '10' sorts after
        // '2'.
        String visit_parameter_mappings = "CREATE TABLE IF NOT EXISTS visit_parameter_mappings" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_param_id VARCHAR(255)," +//1
                "program_id VARCHAR(255)," +//2
                "display_order VARCHAR(255)," +//3
                "active INTEGER," + //4
                "sync INTEGER" + //5
                ")";
        db.execSQL(visit_parameter_mappings);

        // depend_value_id is returned with each test question by getTestQuestionOptionData and its
        // level-1 variant.
        String test_parameter_mappings = "CREATE TABLE IF NOT EXISTS test_parameter_mappings" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "test_param_id VARCHAR(255)," +//1
                "program_id VARCHAR(255)," +//2
                "display_order VARCHAR(255)," +//3
                "depend_value_id VARCHAR(255)," +//4
                "active INTEGER," + //5
                "sync INTEGER" + //6
                ")";
        db.execSQL(test_parameter_mappings);

        // Training visits are grouped by program_id and batch_id. Their answers sit in
        // training_visit_data with visit_id set to this table's local id. geo_location and
        // attendance are not written by insertTrainingVisit.
        String training_visit = "CREATE TABLE IF NOT EXISTS training_visit" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_id VARCHAR(255)," +//1
                "program_id VARCHAR(255)," +//2
                "batch_id VARCHAR(255)," +//3
                "visit_date VARCHAR(255)," +//4
                "geo_location VARCHAR(255)," +//5
                "attendance VARCHAR(255)," +//6
                "local_created_at VARCHAR(255)," +//7
                "local_modified_at VARCHAR(255)," +//8
                "active INTEGER," + //9
                "sync INTEGER" + //10
                ")";
        db.execSQL(training_visit);

        // Training question definitions. onCreate seeds six rows into this table and into its
        // value and mapping tables, and this class has no other writer for any of the three.
        String training_visit_parameter = "CREATE TABLE IF NOT EXISTS training_visit_parameter" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "applicable_state_ids VARCHAR(255)," +//1
                "applicable_program_ids VARCHAR(255)," +//2
                "parameter_name VARCHAR(555)," +//3
                "value_type VARCHAR(255)," +//4
                "is_category VARCHAR(255)," +//5
                "parent_id VARCHAR(255)," +//6
                "allow_multiple VARCHAR(255)," +//7
                "active INTEGER," + //8
                "sync INTEGER" + //9
                ")";
        db.execSQL(training_visit_parameter);

        String training_visit_parameter_values = "CREATE TABLE IF NOT EXISTS training_visit_parameter_values" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_param_id VARCHAR(255)," +//1
                "parameter_value VARCHAR(255)," +//2
                "active INTEGER," + //3
                "sync INTEGER" + //4
                ")";
        db.execSQL(training_visit_parameter_values);

        String training_visit_data = "CREATE TABLE IF NOT EXISTS training_visit_data" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_data_id VARCHAR(255)," +//1
                "visit_id VARCHAR(255)," +//2
                "visit_param_id VARCHAR(255)," +//3
                "visit_param_val_id VARCHAR(255)," +//4
                "visit_param_value VARCHAR(255)," +//5
                "group_no VARCHAR(255)," +//6
                "active INTEGER," + //7
                "sync INTEGER" + //8
                ")";
        db.execSQL(training_visit_data);

        String training_visit_parameter_mappings = "CREATE TABLE IF NOT EXISTS training_visit_parameter_mappings" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "visit_param_id VARCHAR(255)," +//1
                "program_id VARCHAR(255)," +//2
                "display_order VARCHAR(255)," +//3
                "active INTEGER," + //4
                "sync INTEGER" + //5
                ")";
        db.execSQL(training_visit_parameter_mappings);

        // One row per batch and day. participant_attendance is stored as given, and
        // getMaxDayAttendance reads the highest stored day.
        String attendance = "CREATE TABLE IF NOT EXISTS attendance" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "attendance_id VARCHAR(255)," +//1
                "program_id VARCHAR(255)," +//2
                "batch_id VARCHAR(255)," +//3
                "day VARCHAR(255)," +//4
                "participant_attendance VARCHAR(255)," +//5
                "local_created_at VARCHAR(255)," +//6
                "local_modified_at VARCHAR(255)," +//7
                "active INTEGER," + //8
                "sync INTEGER" + //9
                ")";
        db.execSQL(attendance);

        // Positional insert of 16 values, one per profile column, so a new profile column has to
        // be added here as well. The text fields start as '', which is why updateLastLogin sees an
        // empty current_login on the first login.
        db.execSQL("INSERT INTO profile values(1,'','','',1,'','','','','','','','','','','')");

        // Seeds six training questions for program_id '16': three number fields, then three radio
        // questions. The ten values follow the column order and end with active 1 and sync 1.
        db.execSQL("INSERT INTO training_visit_parameter values(1,'12','16','Training Day','number','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(2,'12','16','Number of participants present','number','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(3,'12','16','Number of trainers present','number','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(4,'12','16','Was the session plan being followed?','radio','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(5,'12','16','Was the Teaching Learning Material (TLM) available and being used?','radio','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(6,'12','16','Was the Teacher Handbook available and being used?','radio','0','0','0','1','1')");

        // Yes and No options for the radio questions 4, 5 and 6. For question 4,
        // getTrainingQuestionOptionData joins them into option_ids '1,2' and options 'Yes;No'.
        db.execSQL("INSERT INTO training_visit_parameter_values values(1,'4','Yes','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(2,'4','No','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(3,'5','Yes','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(4,'5','No','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(5,'6','Yes','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(6,'6','No','1','1')");

        // Maps each seeded question to program '16' with a display_order equal to its id, which
        // fixes the order of the training form.
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(1,'1','16','1','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(2,'2','16','2','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(3,'3','16','3','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(4,'4','16','4','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(5,'5','16','5','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(6,'6','16','6','1','1')");
    }


    /**
     * Dispatches on the version found on the device. Every case ends with break, so an old version
     * runs only its own block. From 24 the device gets all three column additions; from 25 it gets
     * only the visit and schools columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any oldVersion without a case, for example 20, falls to default and loses all local
        // rows.
        switch (oldVersion) {
            case 24: {
                // ALTER TABLE ADD COLUMN throws if the column already exists. Each case may
                // therefore list only columns that its old schema lacks, or execSQL throws and the
                // upgrade aborts.
                db.execSQL("ALTER TABLE tests ADD COLUMN type_of_data INTEGER DEFAULT 2");
                db.execSQL("ALTER TABLE visit ADD COLUMN type_of_data INTEGER DEFAULT 3");
                db.execSQL("ALTER TABLE schools ADD COLUMN geo_location VARCHAR(255)");
                break;
            }
            case 25:{
                db.execSQL("ALTER TABLE visit ADD COLUMN type_of_data INTEGER DEFAULT 3");
                db.execSQL("ALTER TABLE schools ADD COLUMN geo_location VARCHAR(255)");
                break;
            }
            default: {
                // Unknown old version: reset sync state and rebuild all tables
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Empties the stored user id and each download timestamp before the tables are
                // dropped, so no saved timestamp outlives the rows it described.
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
                // commit() writes synchronously and returns once the preferences are stored, so
                // they are already cleared when the drops begin.
                editor.commit();

                // Drops all 28 tables, matching onCreate one for one. A table missing from this
                // list would keep its old schema, because CREATE TABLE IF NOT EXISTS skips it.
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
                db.execSQL("DROP TABLE IF EXISTS visit");
                db.execSQL("DROP TABLE IF EXISTS visit_parameter");
                db.execSQL("DROP TABLE IF EXISTS visit_parameter_values");
                db.execSQL("DROP TABLE IF EXISTS visit_data");
                db.execSQL("DROP TABLE IF EXISTS visit_parameter_mappings");
                db.execSQL("DROP TABLE IF EXISTS test");
                db.execSQL("DROP TABLE IF EXISTS test_parameter");
                db.execSQL("DROP TABLE IF EXISTS test_parameter_values");
                db.execSQL("DROP TABLE IF EXISTS test_data");
                db.execSQL("DROP TABLE IF EXISTS test_parameter_mappings");
                db.execSQL("DROP TABLE IF EXISTS batches");

                db.execSQL("DROP TABLE IF EXISTS training_visit");
                db.execSQL("DROP TABLE IF EXISTS training_visit_parameter");
                db.execSQL("DROP TABLE IF EXISTS training_visit_parameter_values");
                db.execSQL("DROP TABLE IF EXISTS training_visit_data");
                db.execSQL("DROP TABLE IF EXISTS training_visit_parameter_mappings");

                db.execSQL("DROP TABLE IF EXISTS attendance");

                // Rebuilds the empty schema and its seed rows inside the transaction that
                // SQLiteOpenHelper holds around onUpgrade, so a failure rolls back the drops as
                // well.
                onCreate(db);
                break;
            }
        }

    }

    /**
     * Shared handle used by every query method. It is null until open() runs, and isTableExists
     * can replace it. Apart from those two methods and getMyVisitReportData, methods use the
     * handle as it is and never open it themselves.
     */
    SQLiteDatabase db;

    /**
     * getWritableDatabase runs onCreate or onUpgrade the first time and afterwards returns the
     * connection it already holds, so calling open() again keeps the same database.
     */
    public void open() throws SQLException
    {
        db = this.getWritableDatabase();
    }

    /**
     * Closes only the shared handle instead of calling the superclass version. It needs a prior
     * open(), because db starts as null.
     */
    @Override
    public void close() {
        db.close();
    }



    /**
     * Drops the same 28 tables as the upgrade reset and rebuilds them through onCreate, so the
     * profile row and the training seeds return. Unlike onUpgrade, it leaves the stored
     * preferences untouched.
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
        db.execSQL("DROP TABLE IF EXISTS test");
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
        // Fills the single row in place. Fields without a parameter here, such as current_login,
        // total_schools and total_visits, keep their values.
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
        // language_id arrives as a String, and the INTEGER column's affinity turns numeric text
        // such as '2' into the integer 2.
        profileValues.put("language_id", language_id);
        // sync 1 records the row as already synced, so checkForUnsyncData ignores it until
        // updateProfile sets 0 again.
        profileValues.put("sync", 1);
        // update returns the number of rows changed, widened to long: 1 when profile_id exists and
        // 0 otherwise, because nothing is inserted.
        return db.update("profile", profileValues, "profile_id=?", new String[]{String.valueOf(profile_id)});
    }

    /**
     * Writes one arbitrary column and flags the row with sync 0, so checkForUnsyncData reports
     * pending data. column goes into the SQL as a column name, so it must be a real profile column
     * or the update throws SQLiteException.
     */
    public long updateProfile(int profile_id, String column, String value) {
        ContentValues profileValues = new ContentValues();
        profileValues.put(column, value);
        profileValues.put("sync", 0);
        return db.update("profile", profileValues, "profile_id=?", new String[]{String.valueOf(profile_id)});
    }

    /**
     * Sets only the flag and leaves every field as it is. Passing 1 clears the pending state that
     * updateProfile set.
     */
    public long updateProfileSync(int profile_id, int sync) {
        ContentValues profileValues = new ContentValues();
        profileValues.put("sync", sync);
        return db.update("profile", profileValues, "profile_id=?", new String[]{String.valueOf(profile_id)});
    }

    // Moves the stored current login into last_login before recording the new one.
    public long updateLastLogin(int id) {
        String last_login = "";
        // The previous value is read from row 1, while the write below goes to the row named by
        // id.
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE profile_id=1", null);
        if (cursor.moveToFirst()) {
            last_login = cursor.getString(cursor.getColumnIndex("current_login"));
        }
        cursor.close();
        String where = "profile_id=?";
        ContentValues lastLoginValues = new ContentValues();
        // The seed row stores '' here, so the first login only fills current_login. From the
        // second call on, the previous current_login moves into last_login. Times are epoch
        // milliseconds written as text.
        if (last_login.equals("")) {
            lastLoginValues.put("current_login", System.currentTimeMillis() + "");
            lastLoginValues.put("sync", 1);
        } else {
            lastLoginValues.put("last_login", last_login);
            lastLoginValues.put("current_login", System.currentTimeMillis() + "");
            lastLoginValues.put("sync", 1);
        }
        // Returns the update count, 0 when no row has that id.
        long success = db.update("profile", lastLoginValues, where, new String[]{String.valueOf(id)});
        return success;
    }

    /**
     * Falls back to 'Guest' only when row 1 is missing. With the seeded empty names it returns a
     * single space, because the two empty strings are joined with ' '.
     */
    public String getProfileName() {
        String name = "Guest";
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE profile_id=1", null);
        if (cursor.moveToFirst()) {
            name = cursor.getString(cursor.getColumnIndex("first_name")) + " "
                    + cursor.getString(cursor.getColumnIndex("last_name"));
        }
        cursor.close();
        return name;
    }

    /**
     * Returns the raw flag of row 1, and 0 when the row is missing, so a missing profile reads the
     * same as an unsynced one.
     */
    public int getProfileSyncStatus() {
        int sync = 0;
        Cursor cursor = db.rawQuery("SELECT * FROM profile WHERE profile_id=1", null);
        if (cursor.moveToFirst()) {
            sync = cursor.getInt(cursor.getColumnIndex("sync"));
        }
        cursor.close();
        return sync;
    }

    /**
     * Returns a list with at most one DOProfile, since only the first row is read; it is empty
     * when row 1 is missing. current_login and sync are not copied into it.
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

    /**
     * Plain insert with no duplicate check. Two calls with the same state_id leave two rows,
     * because state_id is not a key. Returns the new row id, or -1 if SQLite rejects the row.
     */
    public long insertState(String state_id, String state_code, String state_name, int active) {
        ContentValues stateValues = new ContentValues();
        stateValues.put("state_id", state_id);
        stateValues.put("state_code", state_code);
        stateValues.put("state_name", state_name);
        stateValues.put("active", active);
        long success = db.insert("states", null, stateValues);
        return success;
    }

    /**
     * Upsert by state_id, where a SELECT decides between update and insert. The return value has
     * two meanings: the number of rows updated on the first path, and the new row id (or -1) on
     * the second.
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
            // The cursor is closed on both branches before writing, so no read cursor stays open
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

    /**
     * Returns the first matching name, or 'Unknown' when the id has no row.
     */
    public String getStateName(String state_id) {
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
     * Hard delete of every row with that state_id, including duplicates left by insertState.
     */
    public void removeState(String state_id) {
        String query = "DELETE FROM states WHERE state_id=?";
        db.execSQL(query, new Object[]{String.valueOf(state_id)});
    }

    /**
     * Builds a spinner list. Element 0 is a placeholder with an empty id and the text 'Choose
     * State', followed by the active states in name order. state_code is not read, so every entry
     * carries ''.
     */
    public ArrayList<DOStates> getStates() {
        ArrayList<DOStates> doStates = new ArrayList<>();
        String state_id, state_code, state_name;

        DOStates doState = new DOStates("", "", "Choose State");
        doStates.add(doState);
        String query = "SELECT * FROM states WHERE active=1 ORDER BY state_name ASC";
        Cursor stateCursor = db.rawQuery(query, null);
        while (stateCursor.moveToNext()) {
            state_id = stateCursor.getString(stateCursor.getColumnIndex("state_id"));
            state_code = "";
            state_name = stateCursor.getString(stateCursor.getColumnIndex("state_name"));

            doState = new DOStates(state_id, state_code, state_name);
            doStates.add(doState);
        }
        stateCursor.close();
        return doStates;
    }

    /**
     * Inserts without checking for an existing district_id, in the same way as insertState.
     * updateDistrict is the variant that avoids duplicates.
     */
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
     * Upsert keyed on district_id. Because state_id is one of the updated columns, it also moves a
     * district to another state when the server reports a change.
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

    /**
     * Returns 'Unknown' when no district has the id.
     */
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
     * Removes every row with that district_id; blocks that point to it are left as they are.
     */
    public void removeDistrict(String district_id) {
        String query = "DELETE FROM districts WHERE district_id=?";
        db.execSQL(query, new Object[]{String.valueOf(district_id)});
    }

    /**
     * Placeholder 'Choose District' with empty ids, then every active district in name order. The
     * list is not filtered by state.
     */
    public ArrayList<DODistricts> getDistricts() {
        ArrayList<DODistricts> doDistricts = new ArrayList<>();
        String district_id, district_name, state_id;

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

    /**
     * Inserts without checking for an existing block_id; updateBlock is the duplicate-free path.
     */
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
     * Upsert keyed on block_id. It also rewrites district_id, so a block can move to another
     * district.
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

    /**
     * Returns 'Unknown' when no block has the id.
     */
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
     * Hard delete of every row with that block_id.
     */
    public void removeBlock(String block_id) {
        String query = "DELETE FROM blocks WHERE block_id=?";
        db.execSQL(query, new Object[]{String.valueOf(block_id)});
    }

    /**
     * Returns only the 'Choose Block' placeholder and does not query the table.
     */
    public ArrayList<DOBlocks> getBlocks() {
        ArrayList<DOBlocks> doBlocks = new ArrayList<>();
        DOBlocks doBlock = new DOBlocks("", "Choose Block", "");
        doBlocks.add(doBlock);
        return doBlocks;
    }

    /**
     * Placeholder first, then the active blocks of the given district in name order. The argument
     * is bound as text and compared with the stored district_id text.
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

    /**
     * Inserts without checking for an existing cluster_id; updateCluster is the duplicate-free
     * path.
     */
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
     * Upsert keyed on cluster_id. It also rewrites block_id, so a cluster can move to another
     * block.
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

    /**
     * Returns 'Unknown' when no cluster has the id.
     */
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

    /**
     * Hard delete of every row with that cluster_id.
     */
    public void removeCluster(String cluster_id) {
        String query = "DELETE FROM clusters WHERE cluster_id=?";
        db.execSQL(query, new Object[]{String.valueOf(cluster_id)});
    }

    /**
     * Returns only the 'Choose Cluster' placeholder and does not query the table.
     */
    public ArrayList<DOClusters> getClusters() {
        ArrayList<DOClusters> doClusters = new ArrayList<>();
        DOClusters doCluster = new DOClusters("", "Choose Cluster", "");
        doClusters.add(doCluster);
        return doClusters;
    }

    /**
     * Placeholder first, then the active clusters of the block in name order.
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
     * Inserts without checking program_id. The four text fields keep the server's text unchanged
     * for the getters below. Returns the new row id or -1.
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
     * Updates only name, form_type and active. Unlike the place upserts it never inserts, so for
     * an unknown program_id it returns 0 and changes nothing. The other program columns keep what
     * insertProgram stored.
     */
    public long updateProgram(String program_id, String program_name, int form_type, int active) {
        ContentValues programValues = new ContentValues();
        programValues.put("program_name", program_name);
        programValues.put("form_type", form_type);
        programValues.put("active", active);
        long success = db.update("programs", programValues, "program_id=?", new String[]{String.valueOf(program_id)});
        return success;
    }

    /**
     * Returns 'Unknown' when no program has the id.
     */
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

    /**
     * Returns the stored text or 'Unknown'. A row whose supporting_classes is NULL returns null.
     */
    public String getSupportingClasses(String program_id) {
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

    /**
     * Returns per_class_data as stored, or 'Unknown' when the program is absent.
     */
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

    /**
     * form_type is a NUMBER column read with getString, so SQLite returns its text form, for
     * example '2' for the integer 2.
     */
    public String getFormType(String program_id) {
        String formType = "Unknown";
        String query = "SELECT * FROM programs WHERE program_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(program_id)});
        if (cursor.moveToFirst()) {
            formType = cursor.getString(cursor.getColumnIndex("form_type"));
        }
        cursor.close();
        return formType;

    }

    /**
     * Returns the stored test_parameters text or 'Unknown'.
     */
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
     * Active programs only, sorted by name, with no placeholder entry, unlike the place lists.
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

    /**
     * Inserts without checking personnel_id; updatePersonnel is the duplicate-free path.
     */
    public long insertPersonnel(String pid, String personnel_name, int active) {
        ContentValues personnelValues = new ContentValues();
        personnelValues.put("personnel_id", pid);
        personnelValues.put("personnel_name", personnel_name);
        personnelValues.put("active", active);
        long success = db.insert("personnel", null, personnelValues);
        return success;
    }

    /**
     * Writes the caller's id into the AUTOINCREMENT key. Inserting an id that already exists
     * breaks the primary key, and insert returns -1 instead of throwing.
     */
    public long insertLanguage(String id, String name) {
        ContentValues successValues = new ContentValues();
        successValues.put("id", id);
        successValues.put("name", name);
        return db.insert("languages", null, successValues);
    }

    /**
     * Upsert keyed on personnel_id. It returns the update count when the row exists and the new
     * row id otherwise.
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

    /**
     * Returns 'Unknown' when the personnel id has no row.
     */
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

    /**
     * The int is bound as text, and the INTEGER key's affinity converts it for the comparison, so
     * 3 finds row 3. Returns 'Unknown' when nothing matches.
     */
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

    /**
     * Placeholder 'Choose Personnel' with an empty id, then the active types sorted by name.
     */
    public ArrayList<DOPersonnelTypes> getPersonnelTypes() {
        ArrayList<DOPersonnelTypes> doPersonnelTypes = new ArrayList<>();
        String pid, pName;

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

    /**
     * Placeholder first, then every language in table order, since the query has no ORDER BY. The
     * table has no active column, so nothing is filtered.
     */
    public ArrayList<DOLanguage> getLanguages() {
        ArrayList<DOLanguage> languages = new ArrayList<>();
        String id, name;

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


    /**
     * Creates a local school row, with owner_transfer starting at 0. Columns not listed here, such
     * as panchayatWard, sevika_info and the teacher counts, stay NULL until updateSchool(column,
     * value) or updateSchoolWithSyncOne writes them. Returns the new local id, or -1.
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

    /**
     * Rewrites the main fields of the row with this school_program_id; geo_location and
     * owner_transfer are left alone. Returns the number of rows updated, 0 for an unknown id, and
     * never inserts.
     */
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

        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Single-field local edit. column must be a schools column name, and sync 0 queues the row for
     * getSchoolsForSync.
     */
    public long updateSchool(String school_program_id, String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        cv.put("sync", 0);

        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Stores a photo as a BLOB in the given column of the visit row whose local id is id. The sync
     * flag is not changed; getNewVisitsForSync only includes the image when the visit row itself
     * is pending.
     */
    public long updateImageVisit(String id, String column, byte[] image) {
        ContentValues cv = new ContentValues();
        cv.put(column, image);
        long update = db.update("visit", cv, "id=?", new String[]{id});
        return update;
    }

    /**
     * Same as updateImageVisit but writes text, such as a stored URL, and also leaves sync alone.
     */
    public long updateImageUrl(String id, String column, String image) {
        ContentValues cv = new ContentValues();
        cv.put(column, image);
        long update = db.update("visit", cv, "id=?", new String[]{id});
        return update;
    }

    /**
     * Same single-column write as updateSchool, but sets sync 1, so the change is recorded as
     * already matching the server and is not queued for upload.
     */
    public long updateSchoolWithSyncOne(String school_program_id, String column, String value) {
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        cv.put("sync", 1);
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Stores the owner and detail id for the school and marks it active and synced in the same
     * update.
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
     * Copies the allotment and the editable school fields in one update. Unlike the shorter
     * overload, active comes from the caller, and sync is set to 1.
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
     * Matches the local id instead of school_program_id, so it fits the local id carried by
     * getSchoolsForSync, and marks the row synced.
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
     * A favourite toggle counts as a local edit: sync 0 queues the school for upload.
     */
    public long updateSchoolFav(String school_program_id, int fav) {
        ContentValues cv = new ContentValues();
        cv.put("fav", fav);
        cv.put("sync", 0);
        long update = db.update("schools", cv, "school_program_id=?", new String[]{school_program_id});
        return update;
    }

    /**
     * Local creation. batch_id, the server id, stays NULL until updateBatchOwnerID fills it, and
     * the training fields stay NULL until updateBatch sets them. Returns the local id.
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
     * Downloaded batch. The server's id goes into the local AUTOINCREMENT key, so downloading the
     * same id again breaks the primary key and insert returns -1 instead of adding a duplicate.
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


    /**
     * No check for an existing day. Two inserts for the same program, batch and day give two rows,
     * and getAttendance returns whichever row the query yields first.
     */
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
     * Returns '' when no active row matches all three arguments.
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

    /**
     * Collects unsynced rows of one batch, including soft-deleted ones with active 0, so the
     * active flag travels with them.
     */
    public ArrayList<SOAttendance> getAttendanceForSync(String batch_id) {
        ArrayList<SOAttendance> attendanceList = new ArrayList<>();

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

    /**
     * Keyed on both program_id and the local id, so a batch changes only if it belongs to that
     * program. district_id and block_id are not updated here.
     */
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

        long update = db.update("batches", cv, "program_id=? AND id=?", new String[]{program_id, id});
        return update;
    }

    /**
     * Counts active batches of the program in one block, using the stored block_id text.
     */
    public int getTotalBatch(String program_id, String block_id) {
        String countQuery = "SELECT count(*) FROM batches WHERE active=1 AND program_id=? AND block_id=?";
        Cursor cursor = db.rawQuery(countQuery, new String[]{program_id, block_id});
        int count = 0;
        if (cursor.moveToFirst())
            count = cursor.getInt(0);

        cursor.close();
        return count;
    }

    public long removeTrainingVisit(String visit_id, int id) {
        // A visit that was never synced is deleted outright; otherwise it is deactivated for the next sync
        if (id == 0) {
            db.delete("training_visit", "id=?", new String[]{visit_id});
            // The delete path returns the fixed value 438 instead of a row count, so the result
            // does not show whether a row existed.
            return 438;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            cv.put("sync", 0);
            // The soft path returns the number of rows it marked, 0 when the id is unknown.
            long update = db.update("training_visit", cv, "id=?", new String[]{visit_id});
            return update;
        }
    }

    /**
     * Looks a training visit up by local id, so the list holds one element or none.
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

    /**
     * All training visits of a batch, active or not, ordered by the visit_date text.
     */
    public ArrayList<DOTrainingVisit> getTrainingVisitData(String program_id, String batch_id) {
        ArrayList<DOTrainingVisit> trainingVisits = new ArrayList<>();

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

    /**
     * Stores one answer. visit_id should be the local training_visit id, because
     * getTrainingVisitsForSync and getTrainingVisitAnswers query it that way.
     */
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

    /**
     * Builds the upload payload for one batch: each unsynced training visit together with its
     * unsynced answers. Several getString calls only read a column and discard the result.
     */
    public ArrayList<SOTrainingVisit> getTrainingVisitsForSync(String batch_id) {
        ArrayList<SOTrainingVisit> trainingVisits = new ArrayList<>();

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

            // Binds the visit's local id, since training_visit_data.visit_id holds it. A second
            // cursor is opened for each outer row and closed before moving on, so at most two are
            // open at once.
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
     * Returns one map per training question mapped to the program, in display order. Each map
     * holds the question fields plus option_ids and options as comma- and semicolon-joined
     * strings, or '' when the question has no options.
     */
    public ArrayList<HashMap> getTrainingQuestionOptionData(String program_id) {
        ArrayList<HashMap> list = new ArrayList<>();


        // CAST(? AS NUMERIC) gives the bound text numeric affinity, so SQLite converts the stored
        // program_id text before comparing, and '16' matches. Multiplying display_order by 1 sorts
        // numerically, so '2' comes before '10'.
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
            // Joins all options of the question in one row. For seeded question 4 this gives
            // option_id '1,2' and options 'Yes;No'.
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
            // GROUP BY returns no row for a question without options, so option_ids and options
            // keep ''.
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

    /**
     * geo_location and attendance are not written, so they stay NULL. Returns the local id that
     * the answer rows later reference.
     */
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
     * Writes the server's id into the local key, so downloading the same id twice makes the second
     * insert return -1.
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

    /**
     * Matches active and soft-deleted rows alike, on the exact visit_date text.
     */
    public boolean isTrainingVisitAvailableOnDate(String program_id, String batch_id, String visit_date) {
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

    /**
     * The CAST gives the argument numeric affinity, so the stored visit_id text is converted
     * before comparing and '5' matches 5.
     */
    public ArrayList<DOTrainingVisitData> getTrainingVisitAnswers(String visit_id) {
        ArrayList<DOTrainingVisitData> list = new ArrayList<>();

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



    /**
     * Matches the local id, for sync bookkeeping after an upload.
     */
    public long updateSchoolSyncStatusByLID(String school_id, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("schools", cv, "id=?", new String[]{String.valueOf(school_id)});
    }

    /**
     * The int is stored in owner_transfer; the sync column is not touched.
     */
    public long updateSchoolOwnerTransferStatus(String school_program_id, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("owner_transfer", sync);
        return db.update("schools", cv, "school_program_id=?", new String[]{String.valueOf(school_program_id)});
    }

    /**
     * Clears every owner_transfer flag one row at a time through updateSchoolOwnerTransferStatus
     * while the select cursor is still open.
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
     * Returns 'Unknown' when no school has this school_program_id.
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
     * Returns an empty map when the school is absent, so every lookup on it gives null.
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

    /**
     * Returns 'Unknown' when no school has this school_program_id.
     */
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

    /**
     * Returns 'Unknown' when no school has this school_program_id.
     */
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

    /**
     * Returns 'Unknown' when no school has this school_program_id.
     */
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
     * Takes the answer to visit parameter '342' from the school's latest visit by date, and
     * returns '' when there is none.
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
     * Same as getLastVisitEnrollment, but the parameter id is an argument. The two placeholders
     * bind visit_param_id first and school_program_id second, in query order.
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
     * Sums every value in std_three. For {"STD1":"20","STD2":"15"} it returns 35. NULL or
     * malformed JSON, or a non-numeric count, is caught and logged; values added before the
     * failure stay in the total.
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
     * Adds permanent_teachers and guest_teachers, skipping NULL or empty values, so '4' and ''
     * give 4. A non-numeric value throws NumberFormatException, which is logged, and any sum
     * already made is kept.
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
     * splitIds turns ' 3, 5' into ['3','5'] and placeholders(2) into '?,?', so each id is bound
     * separately in IN (?,?). Only active schools count toward the total.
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
     * Same summation as above over every active school, whatever its program.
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
     * Returns the count stored under the exact class key, for example 'STD3', and 0 when the key
     * is absent or the JSON fails to parse.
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
     * Adds only the STD1 and STD2 entries: {"STD1":"10","STD2":"12","STD3":"9"} gives 22.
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
     * Adds the STD3, STD4 and STD5 entries; any other key is ignored.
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
     * Returns 'Unknown' when the school is absent.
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
     * Looks up the school's program_id and then its name through getProgramName. An empty
     * program_id skips the second lookup and returns 'Unknown'.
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
     * Returns the stored village_id value itself, or 'Unknown' when the school is absent.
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
     * Counts active schools across all programs.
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

    /**
     * Counts active schools whose program_id is in the comma-separated list, with each id bound
     * separately.
     */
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
     * Like getTotalSchools(programID), but only counts rows with verified = 1.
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
     * Sums the language test levels of every matching school for each test type and turns the sums
     * into percentages. The result maps test_type to a map of level to percentage; types without
     * data at any school are absent.
     */
    public HashMap<String, HashMap> getBarChartTestData(String programID, String schoolID) {
        HashMap<String, HashMap> result = new HashMap<>();
        HashMap<String, String> subresult = new HashMap<>();
        String selectQuery;

        ArrayList<String> args = new ArrayList<>();
        String[] programIds = splitIds(programID);
        args.addAll(Arrays.asList(programIds));
        // args is built in the same order as the placeholders, program ids first and school ids
        // second, so each value binds to the right '?'.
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

            // Each school returns keys '1', '2' and '3'. Types with no test carry null, and the
            // null check below skips them.
            HashMap<String, HashMap> Data = getTestData(SPID);

            for (Map.Entry<String, HashMap> entry : Data.entrySet()) {
                String param = entry.getKey();
                HashMap<String, String> values = entry.getValue();

                if (values != null) {

                    // Later schools are added key by key into the stored map, so the totals grow
                    // in place. Counts become float text, for example '5' plus '3' gives '8.0'.
                    if (result.containsKey(param) && result.get(param) != null) {


                        HashMap<String, String> resultLevelWise = result.get(param);
                        for (Map.Entry<String, String> levelEntries : resultLevelWise.entrySet()) {
                            String field = levelEntries.getKey();
                            String fieldValue = levelEntries.getValue();
                            float OldCount, NewCount;

                            //get result's old count of this level
                            OldCount = Float.parseFloat(levelEntries.getValue() == null || levelEntries.getValue().equals("") ? "0" : levelEntries.getValue());

                            //get this school's count of this level
                            NewCount = Float.parseFloat(values.get(field) == null || values.get(field).equals("") ? "0" : values.get(field));

                            //add old + new count of this level
                            OldCount = OldCount + NewCount;
                            //Put the added values in result
                            resultLevelWise.put(field, OldCount + "");
                        }
                        result.put(param, resultLevelWise);
                    } else {
                        // The first school with data for this type supplies the map itself, and
                        // later schools accumulate into it.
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

                // Each level becomes a share of the summed total_students: Beginner 8.0 of 40.0
                // students gives '20.0'. total_students is then removed, so only the five levels
                // remain.
                values.put("Beginner", ((Beginner / TotalStudents) * 100) + "");
                values.put("Letter", ((Letter / TotalStudents) * 100) + "");
                values.put("Story", ((Story / TotalStudents) * 100) + "");
                values.put("Word", ((Word / TotalStudents) * 100) + "");
                values.put("Para", ((Para / TotalStudents) * 100) + "");
                values.remove("total_students");
            }
            result.put(key, values);
        }
        return result;
    }

    /**
     * Same merge and percentage steps as getBarChartTestData, over the math levels One, Ten,
     * Hundred, Addition, Subtraction and Division plus Beginner.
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

            // getMathTestData pre-fills types '1' to '3' with null in the same way, so only types
            // that have tests are merged.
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
                            OldCount = Float.parseFloat(levelEntries.getValue() == null || levelEntries.getValue().equals("") ? "0" : levelEntries.getValue());

                            //get this school's count of this level
                            NewCount = Float.parseFloat(values.get(field) == null || values.get(field).equals("") ? "0" : values.get(field));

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

                // Example: One summed to 12.0 over 60.0 students gives '20.0'. total_students is
                // dropped afterwards.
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
     * Returns the option texts of a visit question in table order. The trimmed id lets ' 12' match
     * '12'.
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
        c.close();

        return result;
    }

    /**
     * Same query as getOptionData, but each element is a map with option_id and option_value.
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
        c.close();

        return result;
    }

    /**
     * For each school id in the comma list, collects the chosen option texts of one radio question
     * over that school's active visits in the program, ordered by local visit id.
     */
    public HashMap<String, ArrayList<String>> getLineChartData(String programID, String schoolIds, String visitParamId) {
        HashMap<String, ArrayList<String>> subresult = new HashMap<>();
        ArrayList<String> result = new ArrayList<>();
        String selectQuery;

        // The map keys are the school ids exactly as split, so ' 7' stays ' 7', while the query
        // binds the trimmed value.
        ArrayList<String> schoolArray = new ArrayList<>(Arrays.asList(schoolIds.split(",")));

        for (int i = 0; i < schoolArray.size(); i++) {
            result = new ArrayList<>();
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
     * Builds count question marks joined by commas: 3 gives '?,?,?'. 0 gives '', and SQLite
     * accepts the resulting empty IN () list as matching nothing.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }


    /**
     * Returns the program's visit questions in numeric display order. SELECT * over the join
     * returns columns that exist in both tables, such as id, active and sync; visit_param_id comes
     * from the mapping table.
     */
    public ArrayList<DOVisitParamter> getQuestionData(String programid) {
        ArrayList<DOVisitParamter> qlist = new ArrayList<>();
        Cursor cursorAny = db.rawQuery(" SELECT * FROM  visit_parameter vp, visit_parameter_mappings vpm " +
                " WHERE vp.id = vpm.visit_param_id AND vpm.program_id = ?  ORDER BY vpm.display_order * 1 ", new String[]{String.valueOf(programid)});
        while (cursorAny.moveToNext()) {
            String visit_param_id = cursorAny.getString(cursorAny.getColumnIndex("visit_param_id"));
            String applicable_state_ids = cursorAny.getString(cursorAny.getColumnIndex("applicable_state_ids"));
            String parameter_name = cursorAny.getString(cursorAny.getColumnIndex("parameter_name"));
            String value_type = cursorAny.getString(cursorAny.getColumnIndex("value_type"));
            String active = cursorAny.getString(cursorAny.getColumnIndex("active"));
            String sync = cursorAny.getString(cursorAny.getColumnIndex("sync"));
            DOVisitParamter dovp = new DOVisitParamter(visit_param_id, applicable_state_ids, parameter_name, value_type, active, sync);
            qlist.add(dovp);
        }
        cursorAny.close();
        return qlist;
    }

    /**
     * Same as getQuestionData, limited to radio questions.
     */
    public ArrayList<DOVisitParamter> getRadioButtonQuestionData(String programid) {
        ArrayList<DOVisitParamter> qlist = new ArrayList<>();
        Cursor cursorAny = db.rawQuery(" SELECT * FROM  visit_parameter vp, visit_parameter_mappings vpm " +
                " WHERE vp.id = vpm.visit_param_id AND vpm.program_id = ? " +
                " AND value_type = 'radio' " +
                " ORDER BY vpm.display_order * 1 ", new String[]{String.valueOf(programid)});
        while (cursorAny.moveToNext()) {
            String visit_param_id = cursorAny.getString(cursorAny.getColumnIndex("visit_param_id"));
            String applicable_state_ids = cursorAny.getString(cursorAny.getColumnIndex("applicable_state_ids"));
            String parameter_name = cursorAny.getString(cursorAny.getColumnIndex("parameter_name"));
            String value_type = cursorAny.getString(cursorAny.getColumnIndex("value_type"));
            String active = cursorAny.getString(cursorAny.getColumnIndex("active"));
            String sync = cursorAny.getString(cursorAny.getColumnIndex("sync"));
            DOVisitParamter dovp = new DOVisitParamter(visit_param_id, applicable_state_ids, parameter_name, value_type, active, sync);
            qlist.add(dovp);
        }
        cursorAny.close();
        return qlist;
    }

    /**
     * Returns a map from test_type to the language level counts of one school, with '1', '2' and
     * '3' pre-filled as null. SQLite fills the bare columns of each test_type group from one of
     * its rows, and ORDER BY only orders the groups.
     */
    public HashMap<String, HashMap> getTestData(String SPID) {
        HashMap<String, HashMap> tlist = new HashMap<>();
        tlist.put("1", null);
        tlist.put("2", null);
        tlist.put("3", null);
        String qry = "SELECT  lang_beginner as beginner, lang_letter as letter, lang_word as word, lang_para as para, lang_story as story, test_type, total_students " +
                "FROM tests WHERE school_program_id=? AND active=1 " +
                " GROUP BY test_type ORDER BY test_id desc";
        try {
            Cursor qAny = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
            while (qAny.moveToNext()) {
                HashMap<String, String> entities = new HashMap<>();
                entities.put("Beginner", qAny.getString(qAny.getColumnIndex("beginner")));
                entities.put("Letter", qAny.getString(qAny.getColumnIndex("letter")));
                entities.put("Word", qAny.getString(qAny.getColumnIndex("word")));
                entities.put("Para", qAny.getString(qAny.getColumnIndex("para")));
                entities.put("Story", qAny.getString(qAny.getColumnIndex("story")));
                entities.put("total_students", qAny.getString(qAny.getColumnIndex("total_students")));
                tlist.put(qAny.getString(qAny.getColumnIndex("test_type")), entities);
            }
            qAny.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tlist;
    }

    /**
     * Math counterpart of getTestData, with the same null defaults and the same
     * one-row-per-test_type grouping.
     */
    public HashMap<String, HashMap> getMathTestData(String SPID) {
        HashMap<String, HashMap> tlist = new HashMap<>();
        tlist.put("1", null);
        tlist.put("2", null);
        tlist.put("3", null);
        String qry = "SELECT  math_beginner as beginner, math_one as one, math_ten as ten, math_hundred as hundred, math_addition as addition, math_subtraction as subtraction, " +
                "math_division as division, test_type, total_students " +
                "FROM tests WHERE school_program_id=? AND active=1 " +
                " GROUP BY test_type ORDER BY test_id desc";
        try {
            Cursor qAny = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
            while (qAny.moveToNext()) {
                HashMap<String, String> entities = new HashMap<>();
                entities.put("Beginner", qAny.getString(qAny.getColumnIndex("beginner")));
                entities.put("One", qAny.getString(qAny.getColumnIndex("one")));
                entities.put("Ten", qAny.getString(qAny.getColumnIndex("ten")));
                entities.put("Hundred", qAny.getString(qAny.getColumnIndex("hundred")));
                entities.put("Addition", qAny.getString(qAny.getColumnIndex("addition")));
                entities.put("Subtraction", qAny.getString(qAny.getColumnIndex("subtraction")));
                entities.put("Division", qAny.getString(qAny.getColumnIndex("division")));
                entities.put("total_students", qAny.getString(qAny.getColumnIndex("total_students")));
                tlist.put(qAny.getString(qAny.getColumnIndex("test_type")), entities);
            }
            qAny.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tlist;
    }

    /**
     * Counts active favourite schools in the listed programs.
     */
    public int getTotalFavSchools(String programid) {
        int total = 0;
        String[] ids = splitIds(programid);
        String qry = "SELECT count(*) FROM schools WHERE active=1 and fav=1 AND program_id IN " +
                "(" + placeholders(ids.length) + ")";
        Cursor contactCursor = db.rawQuery(qry, ids);
        if (contactCursor.moveToFirst()) {
            total = contactCursor.getInt(0);
        }
        contactCursor.close();
        return total;
    }

    /**
     * Averages over schools the ratio of average attendance per visit to enrollment, as a whole
     * percent. Schools A with 23 of 50 and B with 30 of 60 give ratios 0.46 and 0.5, so the result
     * is 48.
     */
    public int getAverageAttendance(String programId) {
        String[] ids = splitIds(programId);
        String getSchoolVisits = "SELECT * FROM schools WHERE active=1 AND program_id IN " +
                "(" + placeholders(ids.length) + ") ORDER BY school_name ASC";
        Cursor c = db.rawQuery(getSchoolVisits, ids);
        float subLength = 0;
        int studentPresent, schoolCount = 0;

        while (c.moveToNext()) {
            int totalEnrollment = 0;
            String std_three = c.getString(c.getColumnIndex("std_three"));
            // std_three is a JSON object whose values are enrollment counts
            try {
                JSONObject stdobject = new JSONObject(std_three);
                Iterator<String> iter = stdobject.keys();
                while (iter.hasNext()) {
                    String student = iter.next();
                    totalEnrollment += Integer.parseInt(stdobject.getString(student));
                }
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
            // This value is the school's average attendance per visit, not a visit count.
            studentPresent = getVisitCountAndTotalAttendance(c.getString(c.getColumnIndex("school_program_id")));
            // Schools with no visits or no enrollment are left out of both the sum and the count.
            if(studentPresent != 0 && totalEnrollment != 0) {
                subLength = subLength + ((float) studentPresent / (float) totalEnrollment);
                schoolCount++;
            }
        }
        c.close();
        // When no school qualifies, 0 divided by 0 gives NaN, and the int cast turns NaN into 0.
        float per = (subLength / (float) schoolCount) * 100;
        return (int) per;
    }

    /**
     * Splits on commas and trims each part. An empty string gives [''], and null becomes the text
     * 'null' through String.valueOf, so the result is never empty.
     */
    private static String[] splitIds(String ids) {
        String[] parts = String.valueOf(ids).split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Returns the school's summed visit attendance divided by its number of active visits in the
     * visit table.
     */
    public int getVisitCountAndTotalAttendance(String SPID){
        int avgAttendance = 0;
        try {
            String qry = "SELECT SUM(attendance),COUNT(visit_id) FROM visit WHERE school_program_id=? AND active=1 ";
            Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
            if (contactCursor.moveToFirst() && contactCursor.getInt(1) != 0) {
                // Integer division truncates: 95 total attendance over 4 visits gives 23. With no
                // visits, COUNT is 0 and the result stays 0.
                avgAttendance = contactCursor.getInt(0)/contactCursor.getInt(1);
            }
            contactCursor.close();
        } catch (Exception e) {
            Log.e("DBHelper", "Could not read visit attendance", e);
        }
        return avgAttendance;
    }

    /**
     * True when any test of the school, active or not, still has sync 0. The ORDER BY does not
     * change the result.
     */
    public boolean getSchoolTestsSyncBySPID(String SPID) {
        String qry = "SELECT sync " +
                "FROM tests WHERE school_program_id=? AND sync=0 ORDER BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        boolean unsynced = contactCursor.moveToFirst() && contactCursor.getInt(0) == 0;
        contactCursor.close();
        return unsynced;
    }

    /**
     * True when the school has at least one active test of that type.
     */
    public boolean isTestAvailableOnTestType(String testType, String SPID) {
        String qry = "SELECT count(test_type) " +
                "FROM tests WHERE school_program_id=? AND test_type=? AND active=1 ORDER BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID), String.valueOf(testType)});
        boolean available = contactCursor.moveToFirst() && contactCursor.getInt(0) > 0;
        contactCursor.close();
        return available;
    }

    /**
     * Adds a type_of_data match to the type check.
     */
    public boolean isTestAvailableOnTestType_V3(String testType, String SPID, String typeOfData) {
        String qry = "SELECT count(test_type) " +
                "FROM tests WHERE school_program_id=? AND test_type=? AND type_of_data=? AND active=1 ORDER BY " +
                "sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID), String.valueOf(testType), String.valueOf(typeOfData)});
        boolean available = contactCursor.moveToFirst() && contactCursor.getInt(0) > 0;
        contactCursor.close();
        return available;
    }

    /**
     * Adds an applicable_class match to the type check.
     */
    public boolean isTestAvailableOnTestType(String testType, String SPID, String className) {
        String qry = "SELECT count(test_type) " +
                "FROM tests WHERE school_program_id=? AND test_type=? AND active=1 AND applicable_class=? ORDER" +
                " BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID), String.valueOf(testType), String.valueOf(className)});
        boolean available = contactCursor.moveToFirst() && contactCursor.getInt(0) > 0;
        contactCursor.close();
        return available;
    }

    /**
     * Looks for one active test whose answers include both option ids. A test with options
     * '12,40,41' matches the pair '40' and '12'. Exact list matching keeps '4' from matching '40'.
     */
    public boolean isTestAvailableOnTestType_V2(String optionId1, String SPID, String optionId2) {
        Cursor qAny = db.rawQuery("SELECT  GROUP_CONCAT(td.test_param_val_id) AS option_id " +
                "FROM tests t, test_data td WHERE t.id=td.test_id AND t.school_program_id=? AND t.active=1 " +
                "GROUP BY td.test_id", new String[]{String.valueOf(SPID)});
        boolean found = false;
        // Stops reading rows once a match is found.
        while (!found && qAny.moveToNext()) {
            String options = qAny.getString(qAny.getColumnIndex("option_id"));
            List<String> optionIds = Arrays.asList(options.split(","));
            if (optionIds.contains(optionId1) && optionIds.contains(optionId2)) {
                found = true;
            }
        }
        qAny.close();
        return found;
    }

    public String getSchoolLatestTestBySPID(String SPID) {
        // test_date is stored as dd?mm?yyyy, reordered here to sort chronologically
        String qry = "SELECT * " +
                "FROM tests WHERE school_program_id=? AND active=1 ORDER BY (substr(test_date, 7, 4) || '-' || substr(test_date, 4, 2)" +
                " || '-' || substr(test_date, 1, 2)) DESC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        String temp = "-";
        // Shows the latest test's type as BL for '1', ML for '2' and EL for '3', and '-' for any
        // other type or when there is no test.
        if (contactCursor.moveToFirst()) {
            String testType = contactCursor.getString(contactCursor.getColumnIndex("test_type"));
            if (testType.equals("3"))
                temp = "EL";
            else if (testType.equals("2"))
                temp = "ML";
            else if (testType.equals("1"))
                temp = "BL";
        } else
            temp = "-";
        contactCursor.close();
        return temp;
    }

    /**
     * Picks the highest test_type among active type_of_data 3 tests. With single-digit text, DESC
     * puts '3' before '2'.
     */
    public String getSchoolLatestTestByTestTypeSPID(String SPID) {
        String qry = "SELECT * " +
                "FROM tests WHERE school_program_id=? AND type_of_data=3 AND active=1 ORDER BY test_type DESC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        String temp = "-";
        if (contactCursor.moveToFirst()) {
            String testType = contactCursor.getString(contactCursor.getColumnIndex("test_type"));
            if (testType.equals("3"))
                temp = "EL";
            else if (testType.equals("2"))
                temp = "ML";
            else if (testType.equals("1"))
                temp = "BL";
        } else
            temp = "-";
        contactCursor.close();
        return temp;
    }

    /**
     * Returns the option text for test parameter '32' from the school's latest active test by
     * local id, or '-' when there is none.
     */
    public String getSchoolLatestTestBySPID_V2(String SPID) {
        String qry = "SELECT tpv.parameter_value " +
                "FROM tests t, test_data td, test_parameter_values tpv " +
                "WHERE t.id=td.test_id AND tpv.test_param_id=td.test_param_id AND td.test_param_val_id=tpv.id AND " +
                "t.school_program_id=? AND td.test_param_id='32' AND t.active=1 ORDER BY t.id DESC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        String value = "-";
        if (contactCursor.moveToFirst()) {
            value = contactCursor.getString(contactCursor.getColumnIndex("parameter_value"));
        }
        contactCursor.close();
        return value;
    }

    /**
     * True when any row of the school in the visit table still has sync 0.
     */
    public boolean getSchoolVisitsSyncBySPID(String SPID) {
        String qry = "SELECT sync " +
                "FROM visit WHERE school_program_id=? AND sync=0 ORDER BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        boolean unsynced = contactCursor.moveToFirst() && contactCursor.getInt(0) == 0;
        contactCursor.close();
        return unsynced;
    }

    /**
     * Counts active visits in the visit table for one school.
     */
    public int getSchoolTotalVisitsBySPID(String SPID) {
        int total = 0;
        String qry = "SELECT count(*) FROM visit WHERE school_program_id=? AND active=1";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        if (contactCursor.moveToFirst()) {
            total = contactCursor.getInt(0);
        }
        contactCursor.close();
        return total;
    }

    /**
     * True when an active row with that school_program_id exists; inactive schools return false.
     */
    public boolean isSchoolAvailable(String SPID) {
        String selectQuery = "SELECT * FROM schools WHERE school_program_id=? AND active=1";
        boolean data = false;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(SPID)});
        int rowCount = cursor.getCount();
        if (rowCount > 0) {
            data = true;
        } else {
            data = false;
        }
        return data;
    }

    /**
     * Returns a list with at most one DOSchool, since only the first row is read. The extra fields
     * are set through setters inside a try, so a failing setter leaves later fields unset but
     * still returns the school.
     */
    public ArrayList<DOSchool> getSchool(String SPID) {
        ArrayList<DOSchool> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM schools WHERE school_program_id=?";
        Cursor schoolCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(SPID)});
        if (schoolCursor.moveToFirst()) {
            String id = schoolCursor.getString(schoolCursor.getColumnIndex("id"));
            String school_id = schoolCursor.getString(schoolCursor.getColumnIndex("school_id"));
            String program_id = schoolCursor.getString(schoolCursor.getColumnIndex("program_id"));
            String owner_id = schoolCursor.getString(schoolCursor.getColumnIndex("owner_id"));
            String school_detail_id = schoolCursor.getString(schoolCursor.getColumnIndex("school_detail_id"));
            String dice_code = schoolCursor.getString(schoolCursor.getColumnIndex("dice_code"));
            String school_name = schoolCursor.getString(schoolCursor.getColumnIndex("school_name"));
            String school_type = schoolCursor.getString(schoolCursor.getColumnIndex("school_type"));
            String state_id = schoolCursor.getString(schoolCursor.getColumnIndex("state_id"));
            String district_id = schoolCursor.getString(schoolCursor.getColumnIndex("district_id"));
            String block_id = schoolCursor.getString(schoolCursor.getColumnIndex("block_id"));
            String cluster_id = schoolCursor.getString(schoolCursor.getColumnIndex("cluster_id"));
            String village_id = schoolCursor.getString(schoolCursor.getColumnIndex("village_id"));
            String hm_name = schoolCursor.getString(schoolCursor.getColumnIndex("hm_name"));
            String hm_contact = schoolCursor.getString(schoolCursor.getColumnIndex("hm_contact"));
            String crc_name = schoolCursor.getString(schoolCursor.getColumnIndex("crc_name"));
            String crc_contact = schoolCursor.getString(schoolCursor.getColumnIndex("crc_contact"));
            String total_trained = schoolCursor.getString(schoolCursor.getColumnIndex("total_trained"));
            int verified = schoolCursor.getInt(schoolCursor.getColumnIndex("verified"));
            String std_three = schoolCursor.getString(schoolCursor.getColumnIndex("std_three"));
            String std_four = schoolCursor.getString(schoolCursor.getColumnIndex("std_four"));
            String std_five = schoolCursor.getString(schoolCursor.getColumnIndex("std_five"));
            String panchayat = schoolCursor.getString(schoolCursor.getColumnIndex("panchayatWard"));
            String villageCommunity = schoolCursor.getString(schoolCursor.getColumnIndex("villageCommunity"));
            String sevikaInfo = schoolCursor.getString(schoolCursor.getColumnIndex("sevika_info"));
            String trainedSevika = schoolCursor.getString(schoolCursor.getColumnIndex("trained_sevika_sahaika"));
            String trainedKishori = schoolCursor.getString(schoolCursor.getColumnIndex("trained_kishori"));
            String kishorUsingTab = schoolCursor.getString(schoolCursor.getColumnIndex("kishoris_using_tab"));
            String groupUsingTab = schoolCursor.getString(schoolCursor.getColumnIndex("age_groups_using_tab"));
            String permanentTeachers = schoolCursor.getString(schoolCursor.getColumnIndex("permanent_teachers"));
            String guestTeachers = schoolCursor.getString(schoolCursor.getColumnIndex("guest_teachers"));
            String geoLocation = schoolCursor.getString(schoolCursor.getColumnIndex("geo_location"));
            int fav = schoolCursor.getInt(schoolCursor.getColumnIndex("fav"));
            int active = schoolCursor.getInt(schoolCursor.getColumnIndex("active"));

            DOSchool dos = new DOSchool(id, SPID, school_id, program_id, owner_id, school_detail_id, dice_code, school_name, school_type,
                    state_id, district_id, block_id, cluster_id, village_id, hm_name, hm_contact, crc_name, crc_contact, total_trained,
                    verified, std_three, std_four, std_five, geoLocation, fav, active);
            try {
                dos.setPanchayatWard(panchayat);
                dos.setVillageCommunity(villageCommunity);
                dos.setSevikaInfo(sevikaInfo);
                dos.setGroupUsingTab(groupUsingTab);
                dos.setTrainedSevika(trainedSevika);
                dos.setTrainedKishori(trainedKishori);
                dos.setKishorUsingTab(kishorUsingTab);
                dos.setPermanentTeachers(permanentTeachers);
                dos.setGuestTeachers(guestTeachers);
            } catch (Exception e) {
                e.printStackTrace();
            }
            entities.add(dos);
        }
        schoolCursor.close();
        return entities;
    }

    /**
     * Lists every school, inactive ones included, by name. Each row runs a visit count query and
     * up to three getPriority queries, so the cost grows with the number of schools.
     */
    public ArrayList<DOSchools> getSchools() {
        ArrayList<DOSchools> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM schools ORDER BY school_name ASC";
        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {
            String school_program_id = cursor.getString(cursor.getColumnIndex("school_program_id"));
            String school_id = cursor.getString(cursor.getColumnIndex("school_id"));
            String program_id = cursor.getString(cursor.getColumnIndex("program_id"));
            String dice_code = cursor.getString(cursor.getColumnIndex("dice_code"));
            String school_name = cursor.getString(cursor.getColumnIndex("school_name"));
            int fav = cursor.getInt(cursor.getColumnIndex("fav"));
            int sync = cursor.getInt(cursor.getColumnIndex("sync"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            int owner_transfer = cursor.getInt(cursor.getColumnIndex("owner_transfer"));
            int totalVisits = getSchoolTotalVisitsBySPID(cursor.getString(cursor.getColumnIndex("school_program_id")));
            boolean isPriority = getPriority(cursor.getString(cursor.getColumnIndex("school_program_id")));

            // 0 when never visited; otherwise 1 for priority schools, 3 after more than five visits, else 2
            int priority = 0;
            // Example: seven visits without priority gives 3, three visits gives 2, and any visits
            // with priority give 1.
            if (totalVisits > 0){
                if(isPriority)
                    priority = 1;
                else if (!isPriority && totalVisits > 5)
                    priority = 3;
                else
                    priority = 2;
            }
            entities.add(new DOSchools(school_program_id, school_id, program_id, dice_code, school_name, fav, sync, active, owner_transfer, totalVisits,
                    priority));
        }
        cursor.close();
        return entities;
    }

    /**
     * Same as getSchools() limited to one program, with district_id and block_id added to each
     * entry.
     */
    public ArrayList<DOSchools> getSchools(String programId) {
        ArrayList<DOSchools> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM schools WHERE program_id=? ORDER BY school_name ASC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(programId)});
        while (cursor.moveToNext()) {
            String school_program_id = cursor.getString(cursor.getColumnIndex("school_program_id"));
            String school_id = cursor.getString(cursor.getColumnIndex("school_id"));
            String program_id = cursor.getString(cursor.getColumnIndex("program_id"));
            String dice_code = cursor.getString(cursor.getColumnIndex("dice_code"));
            String school_name = cursor.getString(cursor.getColumnIndex("school_name"));
            String district_id = cursor.getString(cursor.getColumnIndex("district_id"));
            String block_id = cursor.getString(cursor.getColumnIndex("block_id"));
            int fav = cursor.getInt(cursor.getColumnIndex("fav"));
            int sync = cursor.getInt(cursor.getColumnIndex("sync"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            int owner_transfer = cursor.getInt(cursor.getColumnIndex("owner_transfer"));
            int totalVisits = getSchoolTotalVisitsBySPID(cursor.getString(cursor.getColumnIndex("school_program_id")));
            boolean isPriority = getPriority(cursor.getString(cursor.getColumnIndex("school_program_id")));
            int priority = 0;
            if (totalVisits > 0){
                if(isPriority)
                    priority = 1;
                else if (!isPriority && totalVisits > 5)
                    priority = 3;
                else
                    priority = 2;
            }
            entities.add(new DOSchools(school_program_id, school_id, program_id, dice_code, school_name, fav, sync, active, owner_transfer, totalVisits,
                    priority, district_id, block_id));
        }
        cursor.close();
        return entities;
    }

    /**
     * Active batches of the program in local id order; participants_expected is passed as the
     * batch size.
     */
    public ArrayList<DOBatches> getBatches(String programId) {
        ArrayList<DOBatches> entities = new ArrayList<>();
        String selectQuery = "SELECT * FROM batches WHERE program_id=? AND active = 1 ORDER BY id ASC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(programId)});
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            String batch_id = cursor.getString(cursor.getColumnIndex("batch_id"));
            String program_id = cursor.getString(cursor.getColumnIndex("program_id"));
            String district_id = cursor.getString(cursor.getColumnIndex("district_id"));
            String district = cursor.getString(cursor.getColumnIndex("district"));
            String block_id = cursor.getString(cursor.getColumnIndex("block_id"));
            String block = cursor.getString(cursor.getColumnIndex("block"));
            String batch_name = cursor.getString(cursor.getColumnIndex("batch_name"));
            String batch_size = cursor.getString(cursor.getColumnIndex("participants_expected"));
            String days = cursor.getString(cursor.getColumnIndex("training_days"));
            int fav = cursor.getInt(cursor.getColumnIndex("fav"));
            int sync = cursor.getInt(cursor.getColumnIndex("sync"));
            int active = cursor.getInt(cursor.getColumnIndex("active"));
            int owner_transfer = cursor.getInt(cursor.getColumnIndex("owner_transfer"));
            entities.add(new DOBatches(id, batch_id, program_id, district_id, district, block_id, block, batch_name, batch_size, days, fav, sync, active,
                    owner_transfer));
        }
        cursor.close();
        return entities;
    }

    /**
     * Keys the map by the visit_id column. Since the query fixes one visit_id, the map holds at
     * most one entry, and a later row overwrites an earlier one.
     */
    public HashMap<String, DOTrainingVisitData> getTrainingVisitAnswersForLegends(String visitLId, String visitId) {
        HashMap<String, DOTrainingVisitData> visitData = new HashMap<>();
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
            visitData.put(schoolVID, trainingVisitData);
        }
        res.close();
        return visitData;
    }



    /**
     * Stores the server batch id on the local row and marks it synced.
     */
    public long updateBatchOwnerID(String batchLID, String batchID) {
        ContentValues cv = new ContentValues();
        cv.put("batch_id", batchID);
        cv.put("sync", 1);
        return db.update("batches", cv, "id=?", new String[]{batchLID});
    }

    /**
     * Sets only the sync flag of one local batch row.
     */
    public long updateBatchSyncStatusByLID(String batchLID, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("batches", cv, "id=?", new String[]{batchLID});
    }

    /**
     * Stores the server id returned after upload on the local training visit and marks it synced.
     */
    public long updateLocalTrainingVisitID(String visitLID, String visitID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_id", visitID);
        cv.put("sync", 1);
        return db.update("training_visit", cv, "id=?", new String[]{visitLID});
    }

    /**
     * Stores the server attendance id on the local row and marks it synced.
     */
    public long updateLocalTrainingAttendaceID(String attLID, String visitID) {
        ContentValues cv = new ContentValues();
        cv.put("attendance_id", visitID);
        cv.put("sync", 1);
        return db.update("attendance", cv, "id=?", new String[]{attLID});
    }

    /**
     * Matches the server visit_id, so it only works after updateLocalTrainingVisitID has stored
     * that id.
     */
    public long updateTrainingVisitSyncStatusByVID(String visitID, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("training_visit", cv, "visit_id=?", new String[]{visitID});
    }

    /**
     * Stores the server id of one answer row and marks it synced. visitID is not used.
     */
    public long updateLocalTrainingVisitData(String visitdataLID, String visitID, String visitDataID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_data_id", visitDataID);
        cv.put("sync", 1);
        return db.update("training_visit_data", cv, "id=?", new String[]{visitdataLID});
    }

    /**
     * Matches the attendance row's own local id.
     */
    public long updateTrainingAttendanceSyncStatusByVID(String localid, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("attendance", cv, "id=?", new String[]{localid});
    }

    /**
     * MAX over an empty match still returns one row holding NULL, so the result is null rather
     * than ''. With rows, MAX compares the stored day values.
     */
    public String getMaxDayAttendance(String programID, int batchID) {
        String day = "";
        Cursor res = db.rawQuery("SELECT MAX(day) FROM attendance WHERE active=1 AND program_id=? AND batch_id=?", new String[]{programID, String.valueOf(batchID)});
        if (res.moveToFirst()) {
            day = res.getString(0);
        }
        res.close();
        return day;
    }

    /**
     * Counts active training visits of one batch. batchID is bound as its decimal text.
     */
    public int getTrainingVisitCount(String programID, int batchID) {
        int count = 0;
        Cursor res = db.rawQuery("SELECT COUNT(*) FROM training_visit WHERE active=1 AND program_id=? AND batch_id=?", new String[]{programID, String.valueOf(batchID)});
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }


    /**
     * All unsynced batches, including soft-deleted ones, each carrying its local id so the caller
     * can mark it after upload.
     */
    public ArrayList<SOBatches> getBatchesForSync() {
        ArrayList<SOBatches> batchesForSync = new ArrayList<>();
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
     * Returns 'Unknown' when no batch of the program has that local id.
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

    /**
     * batchID must be numeric text, since it is parsed back into the int id of each DOBatches. A
     * non-numeric value throws NumberFormatException once a row matches.
     */
    public ArrayList<DOBatches> getBatchDetails(String programID, String batchID) {
        ArrayList<DOBatches> batches = new ArrayList<>();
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

            DOBatches school = new DOBatches(Integer.parseInt(batchID), batchId, programID, districtID, district, blockID, block, batchName, fav, sync, active, trainingStartDate, participantsExpected, participantsAttended, trainingDays);
            batches.add(school);
        }
        res.close();
        return batches;
    }

    /**
     * Single-field local edit of a batch. key must be a batches column name, and sync 0 queues the
     * row for getBatchesForSync.
     */
    public long updateBatch(String programID, String batchLID, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        cv.put("sync", 0);
        return db.update("batches", cv, "program_id=? AND id=?", new String[]{programID, batchLID});
    }

    /**
     * Takes at most ten unsynced schools per call. A caller that needs all of them calls again
     * after marking these synced.
     */
    public ArrayList<SOSchools> getSchoolsForSync() {
        ArrayList<SOSchools> schoolsForSync = new ArrayList<>();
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

    /**
     * Mode 0 marks the school and its rows in the visits and tests tables inactive and unsynced.
     * Any other mode deletes them and returns 438.
     */
    public long removeSchool(String schoolLID, int removalMode) {
        if (removalMode == 0) {
            //soft delete
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            cv.put("sync", 0);
            // Both cursors are opened before either loop, and the updates change only active and
            // sync, so the WHERE filter of the still-open cursors keeps matching.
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
            // The soft path returns the number of school rows updated.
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
            // The hard path returns the fixed 438 instead of a row count.
            return 438;
        }
    }

    /**
     * The mode values are the reverse of removeSchool: here 0 deletes the row and any other value
     * soft-deletes it.
     */
    public long removeBatch(String programID, int batchLID, int removeMode) {
        if (removeMode == 0) {
            //hard delete
            db.execSQL("DELETE FROM batches WHERE program_id=? AND id=?", new Object[]{programID, String.valueOf(batchLID)});
            return 438;
        }else {
            //soft delete
            ContentValues cv = new ContentValues();
            cv.put("active", 0);
            cv.put("sync", 0);
            // The soft path returns the number of rows updated, 0 if the batch is not in that
            // program.
            return db.update("batches", cv, "program_id=? AND id=?", new String[]{programID, String.valueOf(batchLID)});
        }
    }

    /**
     * Writes to the visits table with the fixed observation columns. Returns the local id or -1.
     */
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

    /**
     * Updates the visits row with this server visit_id and never inserts; returns 0 for an unknown
     * id.
     */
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

        return db.update("visits", cv, "visit_id=?", new String[]{visitID});
    }

    /**
     * Works on the visit table, not visits, matching the server visit_id.
     */
    public long updateVisitSyncStatusByVID(String visitID, int sync) {
        ContentValues cv = new ContentValues();
        cv.put("sync", sync);
        return db.update("visit", cv, "visit_id=?", new String[]{visitID});
    }

    /**
     * Stores the server id returned after upload on the local visit row and marks it synced.
     */
    public long updateLocalVisitID(String visitLID, String visitID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_id", visitID);
        cv.put("sync", 1);
        return db.update("visit", cv, "id=?", new String[]{visitLID});
    }

    /**
     * Marks one answer row synced and stores its server id. visitID is not used.
     */
    public long updateLocalVisitData(String visitdataLID, String visitID, String visitDataID) {
        ContentValues cv = new ContentValues();
        cv.put("visit_data_id", visitDataID);
        cv.put("sync", 1);
        return db.update("visit_data", cv, "id=?", new String[]{visitdataLID});
    }

    /**
     * Counts active rows in the visit table across all programs.
     */
    public int getTotalVisits() {
        int count = 0;
        Cursor res = db.rawQuery("SELECT count(*) FROM visit WHERE active=1", null);
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    /**
     * splitIdList accepts quoted lists: "'3', '5'" becomes ['3','5'], and each id is bound
     * separately. null gives an empty IN list and a count of 0.
     */
    public int getTotalVisits(String programIDs) {
        int count = 0;
        String[] ids = splitIdList(programIDs);
        Cursor res = db.rawQuery("SELECT count(*) FROM visit WHERE active=1 AND program_id IN (" + placeholders(ids.length) + ")", ids);
        if (res.moveToFirst()) {
            count = res.getInt(0);
        }
        res.close();
        return count;
    }

    /**
     * Counts active tests in the listed programs, parsed the same way as getTotalVisits.
     */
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
     * Trims each part and strips one pair of surrounding single quotes, so "'7'" becomes 7. A lone
     * "'" is kept because the length check needs at least two characters.
     */
    private static String[] splitIdList(String ids) {
        if (ids == null) {
            return new String[0];
        }
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() >= 2 && part.startsWith("'") && part.endsWith("'")) {
                part = part.substring(1, part.length() - 1);
            }
            parts[i] = part;
        }
        return parts;
    }

    /**
     * True when any visit row, active or not, has this server visit_id.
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

    /**
     * The first argument is matched against school_program_id. Matches any visit on that exact
     * date text.
     */
    public boolean isVisitAvailableOnDate(String programID, String currentDate) {
        boolean available = false;
        Cursor res = db.rawQuery("SELECT * FROM visit WHERE school_program_id=? AND visit_date=?", new String[]{programID, currentDate});
        if (res.moveToFirst()) {
            available = true;
        }
        res.close();
        return available;
    }

    /**
     * True when a visit of the school on that date and type_of_data has an answer with option
     * q_val_id.
     */
    public boolean isVisitAvailableOnDate_l1(String programID, String currentDate, String q_val_id, String type_of_data) {
        boolean available = false;
        Cursor res = db.rawQuery("SELECT * FROM visit v, visit_data vd WHERE v.id=vd.visit_id AND vd.visit_param_val_id=? AND school_program_id=? AND visit_date=? AND v.type_of_data=?", new String[]{q_val_id, programID, currentDate, type_of_data});
        if (res.moveToFirst()) {
            available = true;
        }
        res.close();
        return available;
    }

    /**
     * True once the option valID has been recorded for paramID at least visitsCount times across
     * the school's visits. With visitsCount 3, two matches give false.
     */
    public boolean hideParameter(String programID, String paramID, String valID, int visitsCount) {
        boolean hide = false;
        Cursor res = db.rawQuery("SELECT * FROM visit_parameter vp, visit_data vd, visit v WHERE v.id=vd.visit_id AND vp.id=vd.visit_param_id AND vd.visit_param_val_id=? AND vd.visit_param_id=? AND v.school_program_id=?", new String[]{valID, paramID, programID});
        if (res.getCount() >= visitsCount) {
            hide = true;
        }
        res.close();
        return hide;
    }

    // True only when three fixed answer values have each been recorded often enough for this school
    public boolean getPriority(String programID) {
        boolean hide = false;
        // Each later query runs only if the earlier count passed: 3, then 3, then 2 matches. Each
        // cursor is closed in its own branch.
        Cursor resQ1 = db.rawQuery("SELECT * FROM visit_parameter vp, visit_data vd, visit v WHERE v.id=vd.visit_id AND vp.id=vd.visit_param_id AND vd.visit_param_val_id='763' AND vd.visit_param_id='321' AND v.school_program_id=?", new String[]{programID});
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

    /**
     * Like the two-argument version, with applicable_class added to the match.
     */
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
     * Reads one row of the visits table by local id; the list holds one element or none.
     */
    public ArrayList<SOVisits> getVisit(String visitLID) {
        ArrayList<SOVisits> visits = new ArrayList<>();
        Cursor res = db.rawQuery("SELECT * FROM visits WHERE id=?", new String[]{visitLID});
        if (res.moveToFirst()) {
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
            SOVisits visit = new SOVisits(visitId, visitID, sPID, sID, prgID, visitDate, lat, lon,
                    attendance, classUnderway, grouping, activities, tlm, engagement, active);
            visits.add(visit);
        }
        res.close();
        return visits;

    }


    /**
     * All visits-table rows of a school ordered by the visit_date text, active or not.
     */
    public ArrayList<DOVisits> getVisits(String schoolProgramId) {
        ArrayList<DOVisits> visits = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM visits WHERE school_program_id=? ORDER BY visit_date ASC", new String[]{String.valueOf(schoolProgramId)});

        while (cursor.moveToNext()) {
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
     * Every unsynced row of the visits table, with no limit on the count.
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
     * Takes at most ten unsynced visits from the visit table, each with its unsynced answers and
     * photo. A caller that needs all of them repeats after marking these synced.
     */
    public ArrayList<SOVisit> getNewVisitsForSync() {
        ArrayList<SOVisit> visits = new ArrayList<>();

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
                // active is passed as text, built by appending '' to the int.
                visitDataArrayList.add(new DOVisitData(id1,  visitDataId,  visitId1,  visitParamId,  visitParamValId,  visitParamValue,  groupNo,  active1+""));
            }
            visitDataCursor.close();

            SOVisit visit = new SOVisit(id,  visitId,  schoolProgramId,  schoolId,  programId,  visitDate,  typeOfData,  geoLocation,  applicableClass,  attendance,  visitDataArrayList,  localCreatedAt,  localModifiedAt,  active+"");
            // The image is attached after construction; a NULL column gives a null byte array.
            visit.setVisitImage(visitImage);

            visits.add(visit);
        }
        cursor.close();
        return visits;
    }

    /**
     * Mode 0 soft-deletes the row matched by its local id. Any other mode deletes by server
     * visit_id and returns 438, so callers pass a different kind of id in each mode.
     */
    public long removeVisit(String id, int removeOnlyContent) {
        if(removeOnlyContent==0) {
            // soft delete: mark inactive and pending sync
            ContentValues values = new ContentValues();
            values.put("active", 0);
            values.put("sync", 0);
            return db.update("visit", values, "id=?", new String[]{String.valueOf(id)});
        } else {
            db.execSQL("DELETE FROM visit WHERE visit_id=?", new Object[]{String.valueOf(id)});
            return 438;
        }
    }

    /**
     * Full test insert with every level column. Values are stored as text, and getTest reads them
     * back with the same names. Returns the local id or -1.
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
     * Stores only the subset of levels these forms collect. The two JSONObjects are serialized
     * with toString, so both must be non-null or a NullPointerException is thrown before the
     * insert.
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

        values.put("lang_learning_levels", testLanguageLearningLevels.toString());
        values.put("math_learning_levels", testMathLearningLevels.toString());
        values.put("active", active);
        values.put("local_created_at", localCreatedAt);
        values.put("local_modified_at", localModifiedAt);
        values.put("sync", sync);

        // Logs the full ContentValues at debug level before inserting.
        Log.d("test data insert ", values.toString());
        return db.insert("tests", null, values);
    }

    /**
     * Updates the row with this server test_id and never inserts, returning 0 for an unknown id.
     * test_id itself is not rewritten.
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
     * Sets only the flag on rows matching the server test_id.
     */
    public long updateTestSyncStatusByTID(String testId, int syncStatus) {
        ContentValues values = new ContentValues();
        values.put("sync", syncStatus);
        return db.update("tests", values, "test_id=?", new String[]{String.valueOf(testId)});
    }

    /**
     * Stores the server test_id returned after upload on the local row and marks it synced.
     */
    public long updateLocalTestID(String localTestID, String testId) {
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("sync", 1);
        return db.update("tests", values, "id=?", new String[]{String.valueOf(localTestID)});
    }

    /**
     * Marks one test_data row synced; its test_data_id is not changed.
     */
    public long updateLocalTestData(String testDataLocalID) {
        ContentValues values = new ContentValues();
        values.put("sync", 1);
        return db.update("test_data", values, "id=?", new String[]{String.valueOf(testDataLocalID)});
    }

    /**
     * True when any row, active or not, has this server test_id.
     */
    public boolean isTestAvailable(String testId) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE test_id=?", new String[]{String.valueOf(testId)});
        boolean available = cursor.moveToFirst();
        cursor.close();
        return available;
    }

    /**
     * True when the school has any test, active or not, on that exact date text.
     */
    public boolean isTestAvailableOnDate(String schoolProgramId, String date) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? AND test_date=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date)});
        boolean available = cursor.moveToFirst();
        cursor.close();
        return available;
    }

    /**
     * Adds a type_of_data match to the date check.
     */
    public boolean isTestAvailableOnDate_V3(String schoolProgramId, String date, String typeOfData) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? AND test_date=? AND type_of_data=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date), String.valueOf(typeOfData)});
        boolean available = cursor.moveToFirst();
        cursor.close();
        return available;
    }

    /**
     * Adds an applicable_class match to the date check.
     */
    public boolean isTestAvailableOnDate(String schoolProgramId, String date, String applicableClass) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE school_program_id=? AND test_date=? AND applicable_class=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date), String.valueOf(applicableClass)});
        boolean available = cursor.moveToFirst();
        cursor.close();
        return available;
    }

    /**
     * True when a test of the school on that date recorded the given option in test_data.
     */
    public boolean isTestAvailableOnDate_V2(String schoolProgramId, String date, String testParamValId) {
        Cursor cursor = db.rawQuery("SELECT * FROM tests t, test_data td WHERE td.test_id=t.id AND school_program_id=? AND test_date=? AND td.test_param_val_id=?", new String[]{String.valueOf(schoolProgramId), String.valueOf(date), String.valueOf(testParamValId)});
        boolean available = cursor.moveToFirst();
        cursor.close();
        return available;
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
     * All tests of one school, ordered by the test_date text.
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
     * Fills the DOTests slots differently from getTests. The grade goes where getTests puts
     * test_type, the beginner count where it puts total_students, and the assessed language where
     * it puts applicable_class; present is fixed to '0'.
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
            // Each lookup leaves its field at '' when the test has no answer for that parameter.
            if(gradeCuror.getCount()>0) {
                gradeCuror.moveToFirst();
                grade = gradeCuror.getString(gradeCuror.getColumnIndex("parameter_value"));
            }
            gradeCuror.close();
            gradeCuror = db.rawQuery("SELECT td.test_param_value FROM test_data td WHERE td.test_param_id=6 AND td.test_id=?", new String[]{String.valueOf(id)});
            if(gradeCuror.getCount()>0) {
                gradeCuror.moveToFirst();
                lang_beginner = gradeCuror.getString(gradeCuror.getColumnIndex("test_param_value"));
            }
            gradeCuror.close();
            gradeCuror = db.rawQuery("SELECT parameter_value FROM test_data td, test_parameter_values tpv WHERE td.test_param_id=tpv.test_param_id AND tpv.id=td.test_param_val_id AND td.test_param_id=55 AND td.test_id=?", new String[]{String.valueOf(id)});
            if(gradeCuror.getCount()>0) {
                gradeCuror.moveToFirst();
                lang_assessed = gradeCuror.getString(gradeCuror.getColumnIndex("parameter_value"));
            }
            gradeCuror.close();
            DOTests dot;
            tests.add(dot = new DOTests(id, testId, ownerId, grade, testDate, "0", lang_beginner, lang_assessed, typeOfData, sync, active));

        }
        cursor.close();
        return tests;
    }


    public ArrayList<SOTests> getTestsForSync() {
        ArrayList<SOTests> allTests = new ArrayList<>();
        // Takes at most ten unsynced tests per call. Rows stay sync 0 until updateLocalTestID or
        // updateTestSyncStatusByTID marks them, so a caller repeats until the list is empty.
        Cursor cursor = db.rawQuery("SELECT * FROM tests WHERE sync=0 LIMIT 0, 10", null);

        SOTests test = null;
        while (cursor.moveToNext()) {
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
            // getColumnIndex returns -1 for a column missing from the cursor, and these guards
            // keep the three fields at '' in that case.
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
            int active = cursor.getInt(cursor.getColumnIndex("active"));

            ArrayList<DOTestData> testDataList = new ArrayList<>();
            // Runs once per test row with openDb=false, so the lookup uses the open db and the
            // outer cursor stays valid. If the test_data table is missing, the test is
            // sent with an empty list.
            if (isTableExists("test_data",false)) {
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
            // test is reassigned for each row, and each new object is added to the list.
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
     * With openDb true, first makes sure db is open. If the handle is then writable, it closes it
     * and asks for a readable one. The lookup then checks sqlite_master for a table of that name
     * and returns true if any row exists.
     */
    public boolean isTableExists(String tableName, boolean openDb) {
        // When asked, (re)opens the handle as a readable database before the lookup.
        if(openDb) {
            if(db == null || !db.isOpen()) {
                db = getReadableDatabase();
            }

            if(!db.isReadOnly()) {
                db.close();
                db = getReadableDatabase();
            }
        }

        // sqlite_master lists every table in the file, so the table name is bound as an ordinary
        // parameter.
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
     * active 0 soft-deletes the row by local id. Any other value deletes by server test_id and
     * returns 438, so the kind of id depends on the mode.
     */
    public long removeTest(String test_id, int active) {
        if (active == 0) {
            ContentValues values = new ContentValues();
            values.put("active", 0);
            values.put("sync", 0);

            return db.update("tests", values, "id=?", new String[]{String.valueOf(test_id)});
        } else {
            db.execSQL("DELETE FROM tests WHERE test_id=?", new Object[]{String.valueOf(test_id)});
            return 438;
        }
    }

    /**
     * Purges rows that are inactive and already synced (active 0 and sync 1) from schools, visit,
     * tests, batches, training_visit and attendance. Each select cursor stays open while its rows
     * are deleted by local id.
     */
    public void deleteRemovedRecords() {
        Cursor cursor = db.rawQuery("SELECT * FROM schools WHERE active=0 AND sync=1", null);
        String id;
        while (cursor.moveToNext()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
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
     * Returns true at the first table holding a sync 0 row, checking profile, schools, visit,
     * tests, batches, training_visit and attendance in that order. Each cursor is closed before
     * the next query or before returning.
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
     * Writes a visit header to the visit table. Its answers are added afterwards with
     * insertVisitData, using the returned local id as their visit_id.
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
     * Minimal test row. Level, type and class columns stay NULL, and type_of_data takes its
     * default of 2.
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
     * Updates the visit table by server visit_id; type_of_data, applicable_class and the photo are
     * left as they are.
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
     * Stores a downloaded question under the server's id. A second insert with the same id breaks
     * the primary key and returns -1, so re-downloads do not duplicate rows.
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

    /**
     * Same id-preserving insert for test questions, returning -1 for an id already present.
     */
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
     * Updates name, type and state list by id; parent_id, is_category and allow_multiple keep
     * their stored values.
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

    /**
     * Stores an option under the server's id; a duplicate id returns -1.
     */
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

    /**
     * Stores a test option with the program it belongs to, which getTestQuestionOptionData filters
     * on.
     */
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

    /**
     * Mappings get a fresh local id, so downloading the same mapping twice leaves two rows and the
     * question appears twice in the joins.
     */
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

    /**
     * depend_value_id comes before display_order in the parameters, which is the reverse of their
     * column order.
     */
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
     * Updates the option's question link and text by id.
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

    /**
     * Appends one answer. visit_id must be the local visit row id, because every reader in this
     * class joins visit_data.visit_id to visit.id.
     */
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

    /**
     * Appends one test answer; test_id must be the local tests.id.
     */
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
     * Rewrites one answer row by its local id, including the visit it belongs to.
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
     * Same map shape as getTrainingQuestionOptionData, but built from the visit question tables
     * and ordered numerically by display_order. selectedFields is not used.
     */
    public ArrayList<HashMap> getQuestionOptionData(String selectedFields, String program_id) {
        ArrayList<HashMap> dbData = new ArrayList<HashMap>();

        // program_id is bound as text and compared with the stored mapping text without a CAST, so
        // '16' matches '16' but not '16.0'.
        String query = "SELECT vp.id, vp.is_category, vp.parent_id, vp.allow_multiple, vp.parameter_name, vp.applicable_state_ids, vp.applicable_program_ids, vp.value_type FROM visit_parameter vp, visit_parameter_mappings vpm WHERE vp.id = vpm.visit_param_id AND vpm.program_id = ? ORDER BY vpm.display_order * 1";
        Log.e("Query", "get Query : " + query);
        Cursor cursor = db.rawQuery(query, new String[]{program_id});
        while (cursor.moveToNext()) {
            HashMap hMap = new HashMap();

            String mStates = cursor.getString(cursor.getColumnIndex("applicable_state_ids"));
            String mPrograms = cursor.getString(cursor.getColumnIndex("applicable_program_ids"));
            // split reads the state and program lists and fails with a NullPointerException when
            // either column is NULL.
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
            Cursor optionCursor = db.rawQuery("SELECT vs.visit_param_id, GROUP_CONCAT(vs.id,',') as option_id, GROUP_CONCAT(vs.parameter_value,';') as options FROM visit_parameter_values vs Where vs.visit_param_id = ? group by vs.visit_param_id", new String[]{mId});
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


    // Fetches the visit questions of a program together with their options, keyed by question id
    public JSONObject getQuestionOptionData_level1(String stateID, String programID)
    {
        // Returns a JSON object keyed by question id, where each value holds the question fields
        // and an array of option objects. stateID is not used.
        JSONObject quesObj = new JSONObject();
        String query = "SELECT vp.id," +
                " vp.is_category," +
                " vp.parent_id," +
                " vp.allow_multiple," +
                " vp.parameter_name," +
                " vp.parameter_description," +
                " vp.applicable_state_ids," +
                " vp.applicable_program_ids," +
                " vp.value_type" +
                " FROM visit_parameter vp, visit_parameter_mappings vpm" +
                " WHERE vp.id = vpm.visit_param_id" +
                " AND vpm.program_id =" + programID + "" +
                " ORDER BY vpm.display_order * 1";
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext())
        {
            JSONArray optionJSONarray = new JSONArray();

            String application_stateids = cursor.getString(cursor.getColumnIndex("applicable_state_ids"));
            String application_programids = cursor.getString(cursor.getColumnIndex("applicable_program_ids"));

            application_stateids.split(",");
            application_programids.split(",");

            String uid = cursor.getString(cursor.getColumnIndex("id"));
            String question = cursor.getString(cursor.getColumnIndex("parameter_name"));
            String question_description = cursor.getString(cursor.getColumnIndex("parameter_description"));
            String value_type = cursor.getString(cursor.getColumnIndex("value_type"));
            String is_category = cursor.getString(cursor.getColumnIndex("is_category"));
            String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
            String allowmultiple = cursor.getString(cursor.getColumnIndex("allow_multiple"));
            String question_id = cursor.getString(cursor.getColumnIndex("id"));
            String queryOptions = "SELECT vs.visit_param_id," +
                    " vs.dependent_visit_param_id," +
                    " vs.id as option_id," +
                    " vs.parameter_value as option," +
                    " vs.parameter_value_description as option_description" +
                    " FROM visit_parameter_values vs" +
                    " Where vs.visit_param_id =" + uid;
            Cursor cursorOptions = db.rawQuery(queryOptions, null);

            while (cursorOptions.moveToNext()) {
                JSONObject jsonObjectOption = new JSONObject();

                try {
                    String option_id = cursorOptions.getString(cursorOptions.getColumnIndex("option_id"));
                    String option = cursorOptions.getString(cursorOptions.getColumnIndex("option"));
                    String option_description = cursorOptions.getString(cursorOptions.getColumnIndex("option_description"));

                    String dependent_question_id = cursorOptions.getString(cursorOptions.getColumnIndex("dependent_visit_param_id"));

                    jsonObjectOption.put("option_id",option_id);
                    jsonObjectOption.put("option",option);
                    jsonObjectOption.put("option_description",option_description);
                    jsonObjectOption.put("dependent_question_id", dependent_question_id);


                    // Each option carries its id, text, description and the id of the question it
                    // unlocks; an option whose fields throw is skipped.
                    optionJSONarray.put(jsonObjectOption);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            cursorOptions.close();

            JSONObject jsonObjectQuestion = new JSONObject();
            try {
                jsonObjectQuestion.put("question_id",question_id);
                jsonObjectQuestion.put("is_category",is_category);
                jsonObjectQuestion.put("parent_id",parent_id);
                jsonObjectQuestion.put("allow_multiple",allowmultiple);
                jsonObjectQuestion.put("value_type",value_type);
                jsonObjectQuestion.put("parameter_name",question);
                jsonObjectQuestion.put("parameter_description",question_description);
                jsonObjectQuestion.put("options", optionJSONarray);

                // A later question with the same id would replace the earlier entry in quesObj.
                quesObj.put(question_id,jsonObjectQuestion);



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return quesObj;

    }

    /**
     * Returns one map per test question of the program, with option ids, texts and
     * is_depend_on_total taken from the options grouped under that question and program.
     */
    public ArrayList<HashMap> getTestQuestionOptionData(String programID)
    {
        ArrayList<HashMap> test_param_data_list = new ArrayList<>();
        String query = "SELECT tp.id," +
                " tp.parent_id," +
                " tp.is_dependent," +
                " tp.parameter_name," +
                " tp.applicable_program_ids," +
                " tp.value_type," +
                " tpm.program_id,"+
                " tpm.depend_value_id"+
                " FROM test_parameter tp, test_parameter_mappings tpm" +
                " WHERE tp.id = tpm.test_param_id" +
                " AND tpm.program_id =" + programID +
                " ORDER BY CASE WHEN tpm.display_order='' THEN 1 ELSE 0 END, tpm.display_order";
        Log.e("Query", "get Query : " + query);
        Cursor cursor = db.rawQuery(query, null);

        while (cursor.moveToNext()) {

            String application_programids = cursor.getString(cursor.getColumnIndex("applicable_program_ids"));

            application_programids.split(",");
            String uid = cursor.getString(cursor.getColumnIndex("id"));
            String question = cursor.getString(cursor.getColumnIndex("parameter_name"));
            String value_type = cursor.getString(cursor.getColumnIndex("value_type"));
            String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
            String is_dependent = cursor.getString(cursor.getColumnIndex("is_dependent"));
            String question_id = cursor.getString(cursor.getColumnIndex("id"));
            String program = cursor.getString(cursor.getColumnIndex("program_id"));
            String depend_value_id = cursor.getString(cursor.getColumnIndex("depend_value_id"));

            String option_in_string = "";
            String option_id = "";
            String total_id_dependent="";
            // uid and program are concatenated into the SQL. is_depend_on_total is a bare column
            // in a GROUP BY, so SQLite takes it from one of the grouped rows.
            String queryOptions = "SELECT ts.test_param_id," +
                    " GROUP_CONCAT(ts.id,',') as option_id," +
                    " ts.is_depend_on_total,"+
                    " GROUP_CONCAT(ts.parameter_value,';') as options" +
                    " FROM test_parameter_values ts Where ts.test_param_id =" + uid
                    +" AND ts.program_id="+program
                    +" group by ts.test_param_id";
            Cursor cursorOptions = db.rawQuery(queryOptions, null);
            if(cursorOptions.getCount()>0) {
                cursorOptions.moveToFirst();
                option_id = cursorOptions.getString(cursorOptions.getColumnIndex("option_id"));
                option_in_string = cursorOptions.getString(cursorOptions.getColumnIndex("options"));
                total_id_dependent = cursorOptions.getString(cursorOptions.getColumnIndex("is_depend_on_total"));
            }
            cursorOptions.close();
            HashMap test_map = new HashMap();
            test_map.put("question_id",question_id);
            test_map.put("parent_id",parent_id);
            test_map.put("is_dependent",is_dependent);
            test_map.put("value_type",value_type);
            test_map.put("parameter_name",question);
            test_map.put("option_ids",option_id);
            test_map.put("options",option_in_string);
            test_map.put("depend_total_id",total_id_dependent);
            test_map.put("depend_value_id",depend_value_id);
            test_param_data_list.add(test_map);
        }
        cursor.close();
        return test_param_data_list;

    }

    /**
     * Returns the program's test questions keyed by id, without options, ordered numerically by
     * display_order. A row that throws is skipped.
     */
    public JSONObject getTestQuestionOptionData_level1( String program_ID){

        JSONObject quesObj = new JSONObject();

        String query = "SELECT tp.id," +
                " tp.parent_id," +
                " tp.is_dependent," +
                " tp.parameter_name," +
                " tp.applicable_program_ids," +
                " tp.value_type," +
                " tpm.program_id,"+
                " tpm.depend_value_id"+
                " FROM test_parameter tp, test_parameter_mappings tpm" +
                " WHERE tp.id = tpm.test_param_id" +
                " AND tpm.program_id =" + program_ID + "" +
                " ORDER BY tpm.display_order * 1";

        Cursor cursor = db.rawQuery(query, null);


        while (cursor.moveToNext()) {
            try{
                String application_programids = cursor.getString(cursor.getColumnIndex("applicable_program_ids"));

                application_programids.split(",");
                cursor.getString(cursor.getColumnIndex("id"));
                String question = cursor.getString(cursor.getColumnIndex("parameter_name"));
                String value_type = cursor.getString(cursor.getColumnIndex("value_type"));
                String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                String is_dependent = cursor.getString(cursor.getColumnIndex("is_dependent"));
                String question_id = cursor.getString(cursor.getColumnIndex("id"));
                cursor.getString(cursor.getColumnIndex("program_id"));
                String depend_value_id = cursor.getString(cursor.getColumnIndex("depend_value_id"));


                JSONObject jsontest_paramobject = new JSONObject();

                jsontest_paramobject.put("question_id",question_id);
                jsontest_paramobject.put("parent_id",parent_id);
                jsontest_paramobject.put("is_dependent",is_dependent);
                jsontest_paramobject.put("value_type",value_type);
                jsontest_paramobject.put("parameter_name",question);
                jsontest_paramobject.put("depend_value_id",depend_value_id);

                quesObj.put(question_id, jsontest_paramobject);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        return quesObj;


    }

    /**
     * Returns 'data', the percentage of visits choosing one option per radio question, and
     * 'questionLabel', the labels 'Q' plus display_order, with both lists in the order each
     * question first appears.
     */
    public HashMap<String, ArrayList<String>> getLineChartData(String programmeID) {
        HashMap<String, ArrayList<String>> finalDataMap = new HashMap<>();
        HashMap<String, String> visitIDList = new HashMap<>();
        HashMap<String, HashMap> questionDataMap = new LinkedHashMap<>();
        ArrayList<String> finalList = new ArrayList<>();
        ArrayList<String> questionData = new ArrayList<>();
        float[] finalDataArray = null;
        // programmeID is placed into the SQL text, so it must be a bare number. Rows are ordered
        // by local visit id.
        String QUERY = "SELECT v.id" +
                ",display_order" +
                ",v.program_id" +
                ",parameter_name" +
                ",vd.visit_param_id" +
                ",visit_param_val_id" +
                ",parameter_value" +
                " FROM " +
                " visit v" +
                ",visit_data vd" +
                ",visit_parameter vp" +
                ",visit_parameter_values vpv" +
                ",visit_parameter_mappings vpm" +
                " WHERE " +
                " v.id = vd.visit_id " +
                " AND vd.visit_param_id = vp.id " +
                " AND vd.visit_param_val_id = vpv.id " +
                " AND vp.id = vpm.visit_param_id " +
                " AND v.active = 1 " +
                " AND v.program_id = " + programmeID + " AND value_type='radio' " +
                " ORDER BY v.id*1,v.program_id*1,vp.id*1 ";
        Cursor cursor = db.rawQuery(QUERY, null);
        while (cursor.moveToNext()) {
            String visitParamId = cursor.getString(cursor.getColumnIndex("visit_param_id"));
            String visitParamValId = cursor.getString(cursor.getColumnIndex("visit_param_val_id"));
            String visitID = cursor.getString(cursor.getColumnIndex("id"));
            String display_order = cursor.getString(cursor.getColumnIndex("display_order"));
            HashMap<String, String> visitParamValMap = new HashMap<>();
            // Collects distinct visits; their count is the denominator of the percentages.
            if (!visitIDList.containsKey(visitID)) {
                visitIDList.put(visitID, visitID);
            }
            if (questionDataMap.containsKey(visitParamId)) {
                visitParamValMap = questionDataMap.get(visitParamId);
            } else {
                // The label is added only when a question is first seen, which keeps labels and
                // data in the same order.
                finalList.add("Q" + display_order);
                // First time this question is seen: start every option at a count of zero
                Cursor cursor2 = db.rawQuery("SELECT * FROM visit_parameter_values WHERE " + "visit_param_id =  " + visitParamId + " ORDER BY id", null);
                while (cursor2.moveToNext()) {
                    String valueID = cursor2.getString(cursor2.getColumnIndex("id"));
                    visitParamValMap.put(valueID, "0");
                }
                cursor2.close();
            }
            // Increments only the option that matches this answer; an answer whose option is not
            // in the preloaded set is not counted.
            for (Map.Entry<String, String> entryRemote : visitParamValMap.entrySet()) {
                String valueID_Remote = entryRemote.getKey();
                int visitCount_Remote = Integer.parseInt(entryRemote.getValue());
                if (valueID_Remote.equals(visitParamValId)) {
                    visitCount_Remote = visitCount_Remote + 1;
                    visitParamValMap.put(valueID_Remote, "" + visitCount_Remote);
                }
            }
            questionDataMap.put(visitParamId, visitParamValMap);
        }
        int totalVisit = visitIDList.size();
        finalDataArray = new float[questionDataMap.size()];
        for (Map.Entry<String, HashMap> entry : questionDataMap.entrySet()) {
            String visitParamId = entry.getKey();
            HashMap<String, String> visitParamValMap = entry.getValue();
            // Turn option counts into percentages of all visits
            for (Map.Entry<String, String> entry1 : visitParamValMap.entrySet()) {
                String valueID_Remote = entry1.getKey();
                int visitCount_Remote = Integer.parseInt(entry1.getValue());
                if (visitCount_Remote == 0) {
                    visitParamValMap.put(valueID_Remote, "0");
                } else {
                    // Example: an option chosen in 3 of 4 visits gives 75.
                    float count = (float) visitCount_Remote / (float) totalVisit * 100;
                    visitParamValMap.put(valueID_Remote, "" + Math.round(count));
                }
            }
            // The option with the lowest id is the one charted
            TreeMap<String, String> positiveVisitParamMap = new TreeMap<>(visitParamValMap);
            questionData.add(positiveVisitParamMap.entrySet().iterator().next().getValue());
            questionDataMap.put(visitParamId, visitParamValMap);
        }
        finalDataMap.put("data", questionData);
        finalDataMap.put("questionLabel", finalList);
        cursor.close();
        return finalDataMap;
    }

    /**
     * Same counting as getLineChartData, limited to the newest active visit of the program,
     * returned as a float per question.
     */
    public float[] getLastVisitDataLineChart(String programmeID) {
        HashMap<String, HashMap> questionDataMap = new HashMap<>();
        HashMap<String, String> visitIDList = new HashMap<>();
        String QUERY = "SELECT v.id" +
                ",v.program_id" +
                ",parameter_name" +
                ",vd.visit_param_id" +
                ",visit_param_val_id" +
                ",parameter_value" +
                " FROM  visit v" +
                ",visit_data vd" +
                ",visit_parameter vp" +
                ",visit_parameter_values vpv" +
                ",visit_parameter_mappings vpm " +
                " WHERE " +
                " v.id = vd.visit_id " +
                " AND vd.visit_param_id = vp.id " +
                " AND vd.visit_param_val_id = vpv.id " +
                " AND vp.id = vpm.visit_param_id " +
                " AND v.active = 1 " +
                " AND v.program_id =  " + programmeID + " AND value_type='radio' " +
                " AND vd.visit_id = (SELECT id FROM visit WHERE program_id = " + programmeID + " AND active = 1 " +
                " order by id desc )" + " ORDER BY v.id*1,v.program_id*1,vp.id*1 ";
        Cursor cursor = db.rawQuery(QUERY, null);
        while (cursor.moveToNext()) {
            String visitParamId = cursor.getString(cursor.getColumnIndex("visit_param_id"));
            String visitParamValId = cursor.getString(cursor.getColumnIndex("visit_param_val_id"));
            String visitID = cursor.getString(cursor.getColumnIndex("id"));
            HashMap<Integer, String> visitParamValMap = new HashMap<>();
            if (!visitIDList.containsKey(visitID)) {
                visitIDList.put(visitID, visitID);
            }
            if (questionDataMap.containsKey(visitParamId)) {
                visitParamValMap = questionDataMap.get(visitParamId);
            } else {
                Cursor cursor2 = db.rawQuery("SELECT * FROM visit_parameter_values WHERE " + "visit_param_id =  " + visitParamId + " ORDER BY id", null);
                while (cursor2.moveToNext()) {
                    // Option ids are int keys here, so the TreeMap below orders them numerically.
                    int valueID = cursor2.getInt(cursor2.getColumnIndex("id"));
                    visitParamValMap.put(valueID, "0");
                }
                cursor2.close();
            }
            for (Map.Entry<Integer, String> entryRemote : visitParamValMap.entrySet()) {
                int valueID_Remote = entryRemote.getKey();
                int visitCount_Remote = Integer.parseInt(entryRemote.getValue());
                if (valueID_Remote == Integer.parseInt(visitParamValId)) {
                    visitCount_Remote = visitCount_Remote + 1;
                    visitParamValMap.put(valueID_Remote, "" + visitCount_Remote);
                }
            }
            questionDataMap.put(visitParamId, visitParamValMap);
        }
        int totalVisit = visitIDList.size();
        int mapSize = questionDataMap.size();
        float[] finalDataArray = new float[mapSize];
        int count_flag = 0;
        // The array follows the HashMap's iteration order over question ids.
        for (Map.Entry<String, HashMap> entry : questionDataMap.entrySet()) {
            String visitParamId = entry.getKey();
            HashMap<Integer, String> visitParamValMap = entry.getValue();
            for (Map.Entry<Integer, String> entry1 : visitParamValMap.entrySet()) {
                int valueID_Remote = entry1.getKey();
                int visitCount_Remote = Integer.parseInt(entry1.getValue());
                if (visitCount_Remote == 0) {
                    visitParamValMap.put(valueID_Remote, "0");
                } else {
                    float count = (float) visitCount_Remote / (float) totalVisit * 100;
                    visitParamValMap.put(valueID_Remote, "" + Math.round(count));
                }
            }
            TreeMap<Integer, String> positiveVisitParamMap = new TreeMap<>(visitParamValMap);
            finalDataArray[count_flag] = Float.parseFloat(positiveVisitParamMap.entrySet().iterator().next().getValue());
            questionDataMap.put(visitParamId, visitParamValMap);
            count_flag++;
        }
        cursor.close();
        return finalDataArray;
    }

    // Returns a copy of the map ordered by its keys
    private static <K, V> Map<K, V> sortByKey(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());

        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
                return ((Comparable<Object>) ((Map.Entry<Object, Object>) (arg0)).getKey()).compareTo(((Map.Entry<Object, Object>) (arg1)).getKey());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * All visits of a school in the visit table, ordered by the visit_date text, without photos.
     */
    public ArrayList<DONewVist> getVisitData(String school_program_id) {
        ArrayList<DONewVist> doVisits = new ArrayList<>();
        String getVisit = "SELECT * FROM visit WHERE school_program_id=? ORDER BY visit_date ASC";
        Cursor cursorVisit = db.rawQuery(getVisit, new String[]{school_program_id});
        while (cursorVisit.moveToNext()) {
            String id = cursorVisit.getString(cursorVisit.getColumnIndex("id"));
            String visit_id = cursorVisit.getString(cursorVisit.getColumnIndex("visit_id"));
            String schoolProgramId = cursorVisit.getString(cursorVisit.getColumnIndex("school_program_id"));
            String schoolId = cursorVisit.getString(cursorVisit.getColumnIndex("school_id"));
            String programId = cursorVisit.getString(cursorVisit.getColumnIndex("program_id"));
            String visitDate = cursorVisit.getString(cursorVisit.getColumnIndex("visit_date"));
            String geoLocation = cursorVisit.getString(cursorVisit.getColumnIndex("geo_location"));
            String applicableClass = cursorVisit.getString(cursorVisit.getColumnIndex("applicable_class"));
            String attendance = cursorVisit.getString(cursorVisit.getColumnIndex("attendance"));
            String localCreatedAt = cursorVisit.getString(cursorVisit.getColumnIndex("local_created_at"));
            String localModifiedAt = cursorVisit.getString(cursorVisit.getColumnIndex("local_modified_at"));
            String active = cursorVisit.getString(cursorVisit.getColumnIndex("active"));
            String sync = cursorVisit.getString(cursorVisit.getColumnIndex("sync"));
            doVisits.add(new DONewVist(id, visit_id, schoolProgramId, schoolId, programId, visitDate, geoLocation, applicableClass, attendance, localCreatedAt, localModifiedAt, active, sync));
        }
        cursorVisit.close();
        return doVisits;
    }

    /**
     * Reads one visit by local id, including its photo BLOB and stored URL.
     */
    public ArrayList<DONewVist> getVisitDataSingle(String id) {
        ArrayList<DONewVist> doVisits = new ArrayList<>();
        String getVisit = "SELECT * FROM visit WHERE id=?";
        Cursor cursorVisit = db.rawQuery(getVisit, new String[]{id});
        while (cursorVisit.moveToNext()) {
            String rowID = cursorVisit.getString(cursorVisit.getColumnIndex("id"));
            String visit_id = cursorVisit.getString(cursorVisit.getColumnIndex("visit_id"));
            String schoolProgramId = cursorVisit.getString(cursorVisit.getColumnIndex("school_program_id"));
            String schoolId = cursorVisit.getString(cursorVisit.getColumnIndex("school_id"));
            String programId = cursorVisit.getString(cursorVisit.getColumnIndex("program_id"));
            String visitDate = cursorVisit.getString(cursorVisit.getColumnIndex("visit_date"));
            String geoLocation = cursorVisit.getString(cursorVisit.getColumnIndex("geo_location"));
            String applicableClass = cursorVisit.getString(cursorVisit.getColumnIndex("applicable_class"));
            String attendance = cursorVisit.getString(cursorVisit.getColumnIndex("attendance"));
            String localCreatedAt = cursorVisit.getString(cursorVisit.getColumnIndex("local_created_at"));
            String localModifiedAt = cursorVisit.getString(cursorVisit.getColumnIndex("local_modified_at"));
            String active = cursorVisit.getString(cursorVisit.getColumnIndex("active"));
            String sync = cursorVisit.getString(cursorVisit.getColumnIndex("sync"));
            byte[] imgByte = cursorVisit.getBlob(cursorVisit.getColumnIndex("visit_image"));
            String url = cursorVisit.getString(cursorVisit.getColumnIndex("visit_url"));
            DONewVist temp_visid = new DONewVist(rowID, visit_id, schoolProgramId, schoolId, programId, visitDate, geoLocation, applicableClass, attendance, localCreatedAt, localModifiedAt, active, sync);
            temp_visid.setVisitImage(imgByte);
            temp_visid.setVisiturl(url);
            doVisits.add(temp_visid);
        }
        cursorVisit.close();
        return doVisits;
    }

    /**
     * Reads one test by local id, with its header fields only.
     */
    public ArrayList<DONewTest> getTestDataSingle(String id) {
        ArrayList<DONewTest> do_tests = new ArrayList<>();
        String getTest = "SELECT * FROM tests WHERE id=?";
        Cursor cursorTest = db.rawQuery(getTest, new String[]{id});
        while (cursorTest.moveToNext()) {
            String rowID = cursorTest.getString(cursorTest.getColumnIndex("id"));
            String test_id = cursorTest.getString(cursorTest.getColumnIndex("test_id"));
            String schoolProgramId = cursorTest.getString(cursorTest.getColumnIndex("school_program_id"));
            String schoolId = cursorTest.getString(cursorTest.getColumnIndex("school_id"));
            String programId = cursorTest.getString(cursorTest.getColumnIndex("program_id"));
            String testDate = cursorTest.getString(cursorTest.getColumnIndex("test_date"));
            String localCreatedAt = cursorTest.getString(cursorTest.getColumnIndex("local_created_at"));
            String localModifiedAt = cursorTest.getString(cursorTest.getColumnIndex("local_modified_at"));
            String active = cursorTest.getString(cursorTest.getColumnIndex("active"));
            String sync = cursorTest.getString(cursorTest.getColumnIndex("sync"));
            do_tests.add(new DONewTest(rowID, test_id, schoolProgramId, schoolId, programId, testDate, localCreatedAt, localModifiedAt, active, sync));
        }
        cursorTest.close();
        return do_tests;
    }

    /**
     * visitID is concatenated into the SQL, so it must be a bare number. The empty eighth argument
     * fills the answer id slot.
     */
    public ArrayList<DOVisitData> getVisitAnswers(String visitID) {
        ArrayList<DOVisitData> doVisitDataArrayList = new ArrayList<>();
        String getVisitData = "SELECT * FROM visit_data WHERE visit_id = " + visitID;
        Cursor cursorVisitData = db.rawQuery(getVisitData, null);
        while (cursorVisitData.moveToNext()) {
            String id = cursorVisitData.getString(cursorVisitData.getColumnIndex("id"));
            String visitDataID = cursorVisitData.getString(cursorVisitData.getColumnIndex("visit_data_id"));
            String rowVisitID = cursorVisitData.getString(cursorVisitData.getColumnIndex("visit_id"));
            String visitParamId = cursorVisitData.getString(cursorVisitData.getColumnIndex("visit_param_id"));
            String visitParamValId = cursorVisitData.getString(cursorVisitData.getColumnIndex("visit_param_val_id"));
            String visitParamValue = cursorVisitData.getString(cursorVisitData.getColumnIndex("visit_param_value"));
            String groupNo = cursorVisitData.getString(cursorVisitData.getColumnIndex("group_no"));
            String active = cursorVisitData.getString(cursorVisitData.getColumnIndex("active"));
            String sync = cursorVisitData.getString(cursorVisitData.getColumnIndex("sync"));
            doVisitDataArrayList.add(new DOVisitData(id, visitDataID, rowVisitID, visitParamId, visitParamValId, visitParamValue, groupNo, "", active, sync));
        }
        cursorVisitData.close();
        return doVisitDataArrayList;
    }


    /**
     * For each visit of the school with the given type_of_data, newest first, collects its answers
     * and resolves each chosen option to its text.
     */
    public ArrayList<DOVisit_level1> getVisitAnswers_level1(String schoolProgramId,String typeOfData){
        ArrayList<DOVisit_level1> all_visits = new ArrayList<DOVisit_level1>();

        // newest visit first; visit_date is stored as dd-MM-yyyy
        String selectQuery = "SELECT * FROM visit WHERE school_program_id= ? AND type_of_data= ?" +
                " ORDER BY" +
                " (substr(visit_date, 7, 4) || '-' || substr(visit_date, 4, 2) || '-' || substr(visit_date, 1, 2)) DESC";
        Cursor c = db.rawQuery(selectQuery, new String[]{schoolProgramId, typeOfData});
        while (c.moveToNext()){
            ArrayList<DOVisitData> visit_data = new ArrayList<>();

            String id=c.getString(c.getColumnIndex("id"));
            String visit_id =c.getString(c.getColumnIndex("visit_id"));
            String visit_date =c.getString(c.getColumnIndex("visit_date"));

            String selectQueryLevel2 = "SELECT * FROM visit_data WHERE visit_id = ?";

            Cursor cursorLevel2 = db.rawQuery(selectQueryLevel2,new String[]{id});
            // looping through all rows and adding to list
            while (cursorLevel2.moveToNext()) {
                String Answer="";
                String answer_id="";

                String visit_data_id = cursorLevel2.getString(cursorLevel2.getColumnIndex("visit_data_id"));
                String visit_param_id = cursorLevel2.getString(cursorLevel2.getColumnIndex("visit_param_id"));
                String visit_param_val_id = cursorLevel2.getString(cursorLevel2.getColumnIndex("visit_param_val_id"));
                String visit_param_value = cursorLevel2.getString(cursorLevel2.getColumnIndex("visit_param_value"));
                String group_no = cursorLevel2.getString(cursorLevel2.getColumnIndex("group_no"));
                String active1 = cursorLevel2.getString(cursorLevel2.getColumnIndex("active"));
                String sync = cursorLevel2.getString(cursorLevel2.getColumnIndex("sync"));
                // An empty option id skips the lookup and leaves the answer and answer id as ''.
                if (!visit_param_val_id.equals("")) {
                    String selectQueryLevel3 = "SELECT * FROM visit_parameter_values WHERE id = ?";
                    Cursor cursorLevel3 = db.rawQuery(selectQueryLevel3, new String[]{visit_param_val_id});
                    if (cursorLevel3.moveToFirst()) {
                        if (cursorLevel3.getColumnIndex("parameter_value_answer_id") != -1) {
                            answer_id = cursorLevel3.getString(cursorLevel3.getColumnIndex("parameter_value_answer_id"));
                        }
                        Answer = cursorLevel3.getString(cursorLevel3.getColumnIndex("parameter_value"));
                    }
                    cursorLevel3.close();
                }
                // The first argument is the visit's local id rather than the answer row id, and
                // the fifth carries the option text in place of the option id.
                DOVisitData menu_item = new DOVisitData(id,visit_data_id, visit_id,visit_param_id, Answer,visit_param_value,group_no, answer_id, active1, sync);
                visit_data.add(menu_item);
            }
            cursorLevel2.close();
            DOVisit_level1 menu_item = new DOVisit_level1(id, visit_id, visit_date,visit_data);
            all_visits.add(menu_item);
        }
        c.close();

        return all_visits;
    }

    /**
     * 'All' skips the class filter; any other value must equal applicable_class. Tests come in
     * test_type order.
     */
    public ArrayList<DoTest_level1> getTestAnswers_level1(String schoolProgramId, String applicableClass, String typeOfData, String lastprogramID) {
        ArrayList<DoTest_level1> all_tests = new ArrayList<DoTest_level1>();

        Cursor catCursor;

        if (applicableClass.equals("All")){
            String selectQuery = "SELECT * FROM tests WHERE school_program_id= ? AND type_of_data= ?"+
                    " ORDER BY test_type ASC";
            catCursor= db.rawQuery(selectQuery, new String[]{schoolProgramId, typeOfData});
        }else{
            String selectQuery = "SELECT * FROM tests WHERE school_program_id= ? AND type_of_data= ?"+
                    " AND applicable_class= ?" +
                    " ORDER BY test_type ASC";
            catCursor= db.rawQuery(selectQuery, new String[]{schoolProgramId, typeOfData, applicableClass});
        }

        while (catCursor.moveToNext()){
            ArrayList<DOTestData> test_data = new ArrayList<>();

            String id=catCursor.getString(catCursor.getColumnIndex("id"));
            String test_id =catCursor.getString(catCursor.getColumnIndex("test_id"));
            String test_date =catCursor.getString(catCursor.getColumnIndex("test_date"));
            String test_type =catCursor.getString(catCursor.getColumnIndex("test_type"));
            String total_enrolled =catCursor.getString(catCursor.getColumnIndex("total_enrolled"));
            String total_student =catCursor.getString(catCursor.getColumnIndex("total_students"));
            String applicable_class =catCursor.getString(catCursor.getColumnIndex("applicable_class"));


            // Orders each test's answers by the display_order of lastprogramID's mappings, cast to
            // an integer so that 10 follows 2.
            String  selectQueryLevel2 = "SELECT td.test_param_id, td.test_param_value, tp.parent_id, tp.parameter_name FROM test_data td, test_parameter tp, test_parameter_mappings tpm " +
                    "WHERE td.test_param_id=tp.id AND tpm.test_param_id=tp.id AND tpm.program_id= ? AND test_id = ? ORDER BY CAST(tpm.display_order AS INTEGER)";

            Cursor cursorLevel2 = db.rawQuery(selectQueryLevel2,new String[]{lastprogramID, id});

            // looping through all rows and adding to list
            while (cursorLevel2.moveToNext()) {
                String parameter_name = "";
                String test_param_id = "";
                String test_param_value = "";
                String parent_id = "";

                parameter_name = cursorLevel2.getString(cursorLevel2.getColumnIndex("parameter_name"));
                test_param_id = cursorLevel2.getString(cursorLevel2.getColumnIndex("test_param_id"));
                test_param_value = cursorLevel2.getString(cursorLevel2.getColumnIndex("test_param_value"));
                parent_id = cursorLevel2.getString(cursorLevel2.getColumnIndex("parent_id"));

                DOTestData menu_item = new DOTestData(parameter_name,test_param_id,test_param_value,parent_id);
                test_data.add(menu_item);
            }
            cursorLevel2.close();
            DoTest_level1 menu_item = new DoTest_level1(id,test_id,test_date,test_type,total_enrolled,total_student,applicable_class, test_data);
            all_tests.add(menu_item);
        }
        catCursor.close();
        return all_tests;
    }


    //get test_answers

    public ArrayList<DOTestData> getTestAnswers(String test_id){
        // Returns every answer row of one local test id, active or not.
        ArrayList<DOTestData> test_answers = new ArrayList<DOTestData>();
        String selectQuery = "SELECT * FROM test_data WHERE test_id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{test_id});
        // looping through all rows and adding to list
        while (cursor.moveToNext()) {

            String id =cursor.getString(cursor.getColumnIndex("id"));
            String test_data_id =cursor.getString(cursor.getColumnIndex("test_data_id"));
            String test_ids =cursor.getString(cursor.getColumnIndex("test_id"));
            String test_param_id =cursor.getString(cursor.getColumnIndex("test_param_id"));
            String test_param_val_id =cursor.getString(cursor.getColumnIndex("test_param_val_id"));
            String test_param_value =cursor.getString(cursor.getColumnIndex("test_param_value"));
            String group_no =cursor.getString(cursor.getColumnIndex("group_no"));
            String active =cursor.getString(cursor.getColumnIndex("active"));
            String sync =cursor.getString(cursor.getColumnIndex("sync"));


            DOTestData pojoTestData = new DOTestData(id,test_data_id,test_ids,test_param_id,test_param_val_id,test_param_value,group_no,active,sync);
            // Adding answer data to list
            test_answers.add(pojoTestData);
        }
        cursor.close();
        return test_answers;
    }


    /**
     * Keyed by visit_id under a fixed visit_id filter, so the map holds at most one entry and the
     * last row wins.
     */
    public HashMap<String,DOVisitData> getVisitAnswersForLegends(String visitId,String visitParamId){

        HashMap<String,DOVisitData> visit_answers = new HashMap<String,DOVisitData>();
        String selectQuery = "SELECT * FROM visit_data WHERE visit_id = ? AND " +
                "visit_param_id= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{visitId, visitParamId});
        // looping through all rows and adding to list
        while (cursor.moveToNext()) {

            String id = cursor.getString(cursor.getColumnIndex("id"));
            String visit_data_id = cursor.getString(cursor.getColumnIndex("visit_data_id"));
            String visit_id = cursor.getString(cursor.getColumnIndex("visit_id"));
            String visit_param_id = cursor.getString(cursor.getColumnIndex("visit_param_id"));
            String visit_param_val_id = cursor.getString(cursor.getColumnIndex("visit_param_val_id"));
            String visit_param_value = cursor.getString(cursor.getColumnIndex("visit_param_value"));
            String group_no = cursor.getString(cursor.getColumnIndex("group_no"));
            String active = cursor.getString(cursor.getColumnIndex("active"));
            String sync = cursor.getString(cursor.getColumnIndex("sync"));

            DOVisitData pojoVisitData = new DOVisitData(id, visit_data_id, visit_id, visit_param_id, visit_param_val_id, visit_param_value, group_no, "", active, sync);
            // Adding answer data to list
            visit_answers.put(visit_id, pojoVisitData);
        }
        cursor.close();
        return visit_answers;
    }

    //get quick reports data
    public ArrayList<QuickReport> getQuickReportData(String programId, String BL_EL_ML, String lang, String maths){
        // Builds one QuickReport per school of the program, active or not, in name order. Each
        // school triggers tested, learning, attendance, visit count and last visit queries.
        ArrayList<QuickReport> list = new ArrayList<>();
        String selectQuery = "SELECT *  FROM schools  WHERE  "
                + "program_id = ? ORDER BY school_name ASC";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{programId});
        String school_id;

        while (cursor.moveToNext()) {
            QuickReport quickReport=new QuickReport();
            quickReport.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
            quickReport.setSchoolCode(cursor.getString(cursor.getColumnIndex("dice_code")));
            school_id=(cursor.getString(cursor.getColumnIndex("school_id")));
            //baseline/midline/endline and bml etc
            if (BL_EL_ML.equals("%Improve")){
                // getTotalTested treats '1' as neither BL nor ML, so this path counts test_type 3.
                String Improved[]={"1"};
                //total tested
                quickReport.setTotalTested(getTotalTested(school_id,Improved[0]));

            } else {
                //total tested
                quickReport.setTotalTested(getTotalTested(school_id,BL_EL_ML));

            }

            //to calculate LEARNING

            quickReport.setLanguageLearninig(getLanguageLearningReportData(school_id, BL_EL_ML, lang));
            quickReport.setMathLearning(getMathsLearningReportData(school_id, BL_EL_ML, maths));

            // std_three holds a JSON object whose values are student counts
            int stdThreeStudent=0;
            String grade3string=cursor.getString(cursor.getColumnIndex("std_three"));

            JSONObject jobj = null;
            try {
                jobj = new JSONObject(grade3string);
                int grade3=0;
                Iterator i = jobj.keys();
                while (i.hasNext()) {
                    String s=jobj.getString((String) i.next());
                    grade3=grade3+Integer.parseInt(s);
                }
                stdThreeStudent=grade3;
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + grade3string + "\"");
            }

            String schoolProgramId= (cursor.getString(cursor.getColumnIndex("school_program_id")));
            // Despite its name, this holds the average attendance per visit.
            int totalVisitCount=getVisitCountAndTotalAttendance(schoolProgramId);
            String averageAttendance="0";
            if(totalVisitCount==0||stdThreeStudent==0){
                averageAttendance="0";
            }else {
                float ai;
                // Example: 23 average attendance over 50 enrolled gives 0.46, and the int cast of
                // 46.0 gives '46'.
                ai=((float) totalVisitCount) / stdThreeStudent;
                ai*=100;
                averageAttendance = "" + (int)ai;
            }
            quickReport.setSchoolId(school_id);
            quickReport.setSchoolProgramId(schoolProgramId);
            quickReport.setProgramId(programId);
            quickReport.setAverageAttendance(averageAttendance);
            quickReport.setTotalVisit("" + getVisitCount(schoolProgramId));
            quickReport.setLastVisitDate("" + getLastVisit(schoolProgramId));
            list.add(quickReport);
        }

        cursor.close();
        return list;
    }

    /**
     * Takes the newest active visit by local id and reformats its dd-MM-yyyy date as dd/MM. A
     * parse failure is swallowed and '' is returned.
     */
    public String getLastVisit(String schoolProgramId) {
        String date="";
        try{
            String selectQuery = "SELECT visit_date"
                    +" FROM visit"
                    +" WHERE school_program_id=? AND "
                    +"active=1 Order by id desc";


            Cursor cursor=db.rawQuery(selectQuery,new String[]{schoolProgramId});
            if (cursor.moveToFirst()){
                String dateTemp = cursor.getString(0);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date1 = sdf.parse(dateTemp);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM");
                date = sdf1.format(date1);

            }else{
                date= "";
            }
        }catch (Exception e){

        }
        return date;
    }

    /**
     * Maps BL to '1', ML to '2' and anything else to '3'. GROUP BY school_id yields at most one
     * row, and the result is '0' when none.
     */
    public String getTotalTested(String school_id, String BL_EL_ML) {
        String totalTested = "";
        String testType="";
        if(BL_EL_ML.equals("BL")){
            testType="1";
        }else if (BL_EL_ML.equals("ML")){
            testType="2";
        }else {
            testType="3";
        }
        String selectQuery = "SELECT total_students  FROM tests " +
                " WHERE school_id = ? AND test_type = ?" +
                " AND active = 1 "+
                " GROUP BY school_id ";
        Cursor cursor =db.rawQuery(selectQuery,new String[]{school_id, testType});


        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                totalTested=cursor.getString(cursor.getColumnIndex("total_students"));
            }
        }else {
            totalTested = "0";
        }
        return totalTested;
    }



    /**
     * Counts active visits in the visit table; on any exception it returns 0.
     */
    public int getVisitCount(String schoolProgramId) {
        int cnt=0;
        try{
            String selectQuery = "SELECT COUNT(visit_id"
                    +") FROM visit"
                    +" WHERE school_program_id=? AND "
                    +"active=1 ";
            Cursor cursor=db.rawQuery(selectQuery,new String[]{schoolProgramId});
            if (cursor.moveToFirst()){
                cnt=cursor.getInt(0);

            }else{
                cnt=0;
            }
        }catch (Exception e){

        }
        return cnt;
    }


   /**
    * Because db is non-null, the handle is closed and reopened before the queries run.
    */
   public ArrayList<DOMyVisitReport> getMyVisitReportData(String programid,String visitParamId){
       if (db!=null){
           close();
           open();
       }
       ArrayList<DOMyVisitReport> list=new ArrayList<>();
       HashMap<Integer,String> map=new HashMap<>();

       //GET visit_param_val_id from radio table
       String selectQuery="SELECT vpv.id  FROM  "
               + "visit_parameter_values vpv, "
               + "visit_parameter vp, "
               + "visit_parameter_mappings vpm "
               + "WHERE vpv.visit_param_id = vp.id"+
               " AND vpm.visit_param_id = vp.id"
               +" AND value_type = 'radio'"+" AND program_id"
               +" = ? AND vpm.visit_param_id = ? ";

       Cursor cursorRadio=db.rawQuery(selectQuery,new String[]{programid, visitParamId});
       if (cursorRadio.getCount()>0){
           while (cursorRadio.moveToNext()){
               try {
                   // Option ids become int keys so the TreeMap below orders them numerically.
                   map.put(Integer.parseInt(cursorRadio.getString(0)),"0");
               }catch (Exception e){
                   e.printStackTrace();
               }




           }
       }
       cursorRadio.close();
       //get School Details
       String selectQuery1 ="SELECT * FROM schools WHERE "
               + "program_id = ? AND active = 1";
       Cursor cursor= db.rawQuery(selectQuery1,new String[]{programid});
       if (cursor.getCount()>0)
           while (cursor.moveToNext()){
               // reset the option counters for this school
               for (int e : map.keySet()){
                   // The same map is reused for every school, so its counts are reset here.
                   try{
                       map.put(e,"0");
                   }catch (Exception e1){

                   }
               }

               DOMyVisitReport visitReport=new DOMyVisitReport();
               visitReport.setSchoolName(cursor.getString(cursor.getColumnIndex("school_name")));
               visitReport.setSchoolCode(cursor.getString(cursor.getColumnIndex("dice_code")));


               String selectQuery2="SELECT visit_param_val_id "+" " +
                       " FROM visit v, visit_data vd "+
                       " WHERE  v.id = vd.visit_id "+" and school_id = ? and " +
                       "program_id = ?" +
                       " and visit_param_id = ? "+
                       " and v.active = 1 group by vd.visit_id,visit_param_id";

               // Grouping by visit and question counts each visit once for this question.
               Cursor cursor2=db.rawQuery(selectQuery2,new String[]{cursor.getString(cursor.getColumnIndex("school_id")), programid, visitParamId});
               if (cursor2.getCount()>0){
                   while (cursor2.moveToNext()){
                       int tempInt=cursor2.getInt(cursor2.getColumnIndex("visit_param_val_id"));
                       try {
                           if (map.containsKey((tempInt))) {
                               int x = Integer.parseInt(map.get(tempInt).toString());
                               x++;
                               String s = "" + x;
                               map.put(tempInt, s);
                           }
                       }catch (Exception e){
                           e.printStackTrace();
                       }


                   }
                   // options in ascending id order, as a percentage of the school's visits
                   TreeMap<Integer, String> treeMap = new TreeMap<>(map);
                   int j=0;
                   for (int e:treeMap.keySet()){
                       try {
                           int h=Integer.parseInt(treeMap.get(e).toString());
                           if(j==0){
                               // Integer percentage of the school's visits: 3 of 4 visits gives
                               // 75, and 1 of 3 gives 33.
                               visitReport.setOptionOne(""+h*100/cursor2.getCount());
                           }else
                           if(j==1){
                               visitReport.setOptionTwo(""+h*100/cursor2.getCount());
                           }else
                           if(j==2){
                               visitReport.setOptionThree(""+h*100/cursor2.getCount());
                           }else
                          if (j==3){
                              visitReport.setOptionFour(""+h*100/cursor2.getCount());
                           }else
                          if (j==4){
                              visitReport.setOptionFive(""+h*100/cursor2.getCount());
                           }else
                          if (j==5){
                              visitReport.setOptionSix(""+h*100/cursor2.getCount());
                           }
                           j++;
                       }catch (Exception e1){

                       }

                   }
                   visitReport.setTotalVisit(""+cursor2.getCount());
                   list.add(visitReport);
               }
               cursor2.close();

           }
       cursor.close();
       return list;
   }


    //get language learning percentage
    public String getLanguageLearningReportData(String schoolID,String BL_EL_ML, String lang){

        String str="";
        String testType="";
        ArrayList<Integer> langPercentageList=new ArrayList<>();

        if(BL_EL_ML.equals("BL")){
            testType="1";
        }else if (BL_EL_ML.equals("ML")){
            testType="2";
        }else if(BL_EL_ML.equals("EL")){
            testType="3";
        } else {
            testType="Improved";
        }
        String selectQuery = "SELECT total_students,lang_beginner,lang_para,lang_story,lang_letter,lang_word  FROM tests" +
                " WHERE school_id = ? AND active" +
                " = 1 ";
        String[] selectArgs;

        // For BL, ML or EL, only that test type is read. Otherwise one row per type is read in
        // ascending order, for the improvement calculation.
        if(!testType.equals("Improved")){
            selectQuery+=" AND test_type = ?" +
                    " GROUP BY school_id ";
            selectArgs=new String[]{schoolID, testType};
        }else {
            selectQuery+=" GROUP BY  test_type ORDER BY test_type asc";
            selectArgs=new String[]{schoolID};
        }

        Cursor cursor =db.rawQuery(selectQuery,selectArgs);
        String lang_beginner="",lang_letter="",lang_para="",lang_story="",lang_word="",total_student="";
        int lang_value=0;
        if(cursor.getCount()>0){
            while (cursor.moveToNext()){
                lang_beginner=cursor.getString(cursor.getColumnIndex("lang_beginner"));
                lang_letter=cursor.getString(cursor.getColumnIndex("lang_letter"));
                lang_story=cursor.getString(cursor.getColumnIndex("lang_story"));
                lang_para=cursor.getString(cursor.getColumnIndex("lang_para"));
                lang_word=cursor.getString(cursor.getColumnIndex("lang_word"));
                total_student=cursor.getString(cursor.getColumnIndex("total_students"));
                // Missing counts are treated as 0 before parsing.
                if (lang_beginner==null||lang_beginner.equals("")){
                    lang_beginner="0";
                }

                if (lang_letter==null||lang_letter.equals("")){
                    lang_letter="0";
                }
                if (lang_para == null||lang_para.equals("")){
                    lang_para="0";

                }
                if (lang_story == null||lang_story.equals("")){
                    lang_story="0";
                }
                if (lang_word ==null||lang_word.equals("")){
                    lang_word="0";
                }
                if (lang.contains("%Beg")) {
                    lang_value = lang_value + Integer.parseInt(lang_beginner);
                }
                if (lang.contains("%Letter")) {
                    lang_value = lang_value + Integer.parseInt(lang_letter);
                }
                if (lang.contains("%Para")) {
                    lang_value = lang_value + Integer.parseInt(lang_para);
                }
                if (lang.contains("%Word")) {
                    lang_value = lang_value + Integer.parseInt(lang_word);
                }
                if (lang.contains("%Story")) {
                    lang_value = lang_value + Integer.parseInt(lang_story);
                }
                int div = 0;
                // Example: beginner 5 plus letter 3 with 20 students gives 800 / 20, which is 40.
                div = lang_value * 100;
                langPercentageList.add(div / Integer.parseInt(total_student));

                lang_value=0;
                str= "" + div / Integer.parseInt(total_student);
            }
            // improvement is the last test type's percentage minus the first one's
            if (testType.equals("Improved")){
                // Example: BL at 40 and EL at 65 give '25'. A single type gives '0'.
                if(langPercentageList.size()<=1){
                    str="0";

                }else {
                    str= ""+(langPercentageList.get(langPercentageList.size() - 1) - langPercentageList.get(0));
                }
            }

        }else {
            str="0";
        }
        return str;
    }

    /**
     * Same calculation as the language report over the math columns. maths is checked with
     * contains for tokens such as '%1-9' and '%Add'.
     */
    public String getMathsLearningReportData(String schoolID,String BL_EL_ML, String maths){
        String str="";
        String testType="";
        ArrayList<Integer> mathsPercentageList=new ArrayList<>();

        if(BL_EL_ML.equals("BL")){
            testType="1";
        }else if (BL_EL_ML.equals("ML")){
            testType="2";
        }else if(BL_EL_ML.equals("EL")){
            testType="3";
        }else {
            testType="Improved";
        }
            String selectQuery = "SELECT total_students,math_beginner,math_one,math_ten,math_hundred,math_addition,math_subtraction,math_multiplication,math_division  " +
                    "FROM tests" +
                    " WHERE school_id = ? AND active" +
                    " = 1 ";
        String[] selectArgs;
        if(!testType.equals("Improved")){
            selectQuery+="AND test_type = ?"
                    + " GROUP BY school_id ";
            selectArgs=new String[]{schoolID, testType};
        }else {
            selectQuery+=" GROUP BY  test_type ORDER BY test_type asc";
            selectArgs=new String[]{schoolID};
        }

        Cursor cursor =db.rawQuery(selectQuery,selectArgs);
        String math_beginner,math_one,math_subtraction,math_ten,math_hundred,math_addition,math_division,total_student;
        int math_value=0;
        if(cursor.getCount()>0){
            while (cursor.moveToNext()){
                math_beginner=cursor.getString(cursor.getColumnIndex("math_beginner"));
                math_one=cursor.getString(cursor.getColumnIndex("math_one"));

                math_ten=cursor.getString(cursor.getColumnIndex("math_ten"));
                math_hundred=cursor.getString(cursor.getColumnIndex("math_hundred"));
                math_addition=cursor.getString(cursor.getColumnIndex("math_addition"));
                math_subtraction=cursor.getString(cursor.getColumnIndex("math_subtraction"));
                math_division=cursor.getString(cursor.getColumnIndex("math_division"));
                total_student=cursor.getString(cursor.getColumnIndex("total_students"));

                if (math_beginner==null||math_beginner.equals("")){
                    math_beginner="0";
                }

                if (math_one==null||math_one.equals("")){
                    math_one="0";
                }
                if (math_subtraction == null||math_subtraction.equals("")){
                    math_subtraction="0";

                }
                if (math_ten == null||math_ten.equals("")){
                    math_ten="0";
                }
                if (math_hundred ==null||math_hundred.equals("")){
                    math_hundred="0";
                }
                if (math_addition ==null||math_addition.equals("")){
                    math_addition="0";
                }
                if (math_division ==null||math_division.equals("")){
                    math_division="0";
                }
                if (maths.contains("%Beg")) {
                    math_value = math_value + Integer.parseInt(math_beginner);
                }
                // '%1-9' is not a substring of '%10-99' or '%100-999', so each token selects only
                // its own column.
                if (maths.contains("%1-9")) {
                    math_value = math_value + Integer.parseInt(math_one);
                }
                if (maths.contains("%10-99")) {
                    math_value = math_value + Integer.parseInt(math_ten);
                }
                if (maths.contains("%100-999")) {
                    math_value = math_value + Integer.parseInt(math_hundred);
                }
                if (maths.contains("%Add")) {
                    math_value = math_value + Integer.parseInt(math_addition);
                }
                if (maths.contains("%Sub")) {
                    math_value = math_value + Integer.parseInt(math_subtraction);
                }
                if (maths.contains("%Div")) {
                    math_value = math_value + Integer.parseInt(math_division);
                }
                // A zero sum adds 0 without dividing; math_value is already 0, so skipping its
                // reset changes nothing.
                if (math_value == 0){
                    mathsPercentageList.add(0);
                    str= "0";
                    continue;
                }
                int div = 0;
                // Example: addition 6 over 24 students gives 600 / 24, which is 25.
                div=math_value*100;
                mathsPercentageList.add(div / Integer.parseInt(total_student));
                math_value=0;
                str= "" + div / Integer.parseInt(total_student);
            }
            // improvement is the last test type's percentage minus the first one's
            if (testType.equals("Improved")){
                if(mathsPercentageList.size()<=1){
                    str="0";

                }else {
                    str= ""+(mathsPercentageList.get(mathsPercentageList.size() - 1) - mathsPercentageList.get(0));
                }
            }
        }else {
            str="0";
        }
        return str;
    }

    /**
     * Starts a transaction on the shared handle. Call setTransactionCompleted and then
     * TransactionComplete; endTransaction rolls back unless setTransactionSuccessful was called
     * after beginTransaction.
     */
    public  void setbeginTransaction(){
        db.beginTransaction();
    }
    public void  setTransactionCompleted(){
        // Marks the open transaction for commit. No further database work belongs between this
        // call and TransactionComplete.
        db.setTransactionSuccessful();
    }

    public  void  TransactionComplete(){
        // Ends the transaction, committing only if setTransactionCompleted ran first; otherwise
        // every change since setbeginTransaction is rolled back.
        db.endTransaction();
    }


}
