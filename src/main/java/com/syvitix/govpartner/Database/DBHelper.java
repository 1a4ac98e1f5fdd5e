package com.syvitix.govpartner.Database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvitix.govpartner.Classes.PreferencesClass;

/**
 * Owns the local SQLite file and its schema at DB_VERSION, and seeds the profile row and the
 * training visit questionnaire when the schema is created.
 */
public class DBHelper extends SQLiteOpenHelper{
    SharedPreferences sharedPreferences;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Only 24 and 25
     * have in-place steps; any other stored version drops and rebuilds every table.
     */
    static int DB_VERSION = 26;

    public DBHelper(Context c) {
        // null selects the default cursor factory. Changing the file name opens a separate, empty
        // database instead of upgrading this one.
        super(c, "govpartnerdb.dbx", null, DB_VERSION);

        // The preferences are fetched here because onUpgrade receives no Context but still has to
        // clear the user id and the sync timestamps.
        sharedPreferences = c.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Runs on the first open of a new file, and again from the default branch of onUpgrade after
     * all tables are dropped. The seed inserts must stay after the CREATE statements for their
     * tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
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

        // AUTOINCREMENT keeps ids from being reused after deletes. Explicit ids in seed rows are
        // accepted, and generated ids then continue past the highest one.
        String languages = "CREATE TABLE IF NOT EXISTS languages" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "name TEXT," +//1
                "iso TEXT" +//2
                ")";
        db.execSQL(languages);

        String states = "CREATE TABLE IF NOT EXISTS states" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "state_id TEXT," +//1
                "state_code TEXT," +//2
                "state_name TEXT," +//3
                "active INTEGER" +//4
                ")";
        db.execSQL(states);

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

        String personnel = "CREATE TABLE IF NOT EXISTS personnel" +
                "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +//0
                "personnel_id TEXT," +//1
                "personnel_name TEXT," +//2
                "active INTEGER" +//3
                ")";
        db.execSQL(personnel);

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

        // type_of_data DEFAULT 2 must stay equal to the ALTER in onUpgrade case 24.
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

        // type_of_data DEFAULT 3 must stay equal to the ALTER in onUpgrade cases 24 and 25.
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

        // SQLite does not enforce VARCHAR lengths. 255 and 555 only give the columns TEXT
        // affinity, and longer strings are stored whole.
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

        // The VALUES are positional across all 16 profile columns, and the single profile row
        // always gets profile_id 1. Any column added to profile must get a value here too, or the
        // insert fails and onCreate throws.
        db.execSQL("INSERT INTO profile values(1,'','','',1,'','','','','','','','','','','')");

        // The values line up with the ten columns in declaration order, from id through sync. Seed
        // rows are written with active and sync both set to 1.
        db.execSQL("INSERT INTO training_visit_parameter values(1,'12','16','Training Day','number','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(2,'12','16','Number of participants present','number','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(3,'12','16','Number of trainers present','number','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(4,'12','16','Was the session plan being followed?','radio','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(5,'12','16','Was the Teaching Learning Material (TLM) available and being used?','radio','0','0','0','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter values(6,'12','16','Was the Teacher Handbook available and being used?','radio','0','0','0','1','1')");

        // visit_param_id points at training_visit_parameter ids 4, 5 and 6, the three 'radio' rows
        // above. Each of them gets one Yes and one No value.
        db.execSQL("INSERT INTO training_visit_parameter_values values(1,'4','Yes','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(2,'4','No','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(3,'5','Yes','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(4,'5','No','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(5,'6','Yes','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_values values(6,'6','No','1','1')");

        // There is one mapping for each training parameter 1 to 6, with display_order equal to the
        // parameter id, so the questions keep their insertion order. display_order is a text
        // column; with single-digit values, text order and numeric order agree.
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(1,'1','16','1','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(2,'2','16','2','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(3,'3','16','3','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(4,'4','16','4','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(5,'5','16','5','1','1')");
        db.execSQL("INSERT INTO training_visit_parameter_mappings values(6,'6','16','6','1','1')");
    }


    /**
     * SQLiteOpenHelper runs this inside a transaction. A failing statement rolls back the schema
     * changes and leaves the stored version unchanged, but the preference writes in the default
     * branch are already committed and stay.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each case takes its old version straight to the current schema and cases do not fall
        // through, so every case has to carry the full set of changes from its own starting
        // version.
        switch (oldVersion) {
            case 24: {
                // This DEFAULT must match onCreate. SQLite fills existing rows with the default,
                // so old tests rows read 2 and old visit rows read 3.
                db.execSQL("ALTER TABLE tests ADD COLUMN type_of_data INTEGER DEFAULT 2");
                db.execSQL("ALTER TABLE visit ADD COLUMN type_of_data INTEGER DEFAULT 3");
                // ALTER TABLE appends the column after sync, so on an upgraded database
                // geo_location sits last in schools rather than at position 34. The same holds for
                // type_of_data in tests and visit, so the //N positions in onCreate match only
                // freshly created databases.
                db.execSQL("ALTER TABLE schools ADD COLUMN geo_location VARCHAR(255)");
                break;
            }
            // Version 25 already has tests.type_of_data, so only the other two columns are added
            // here. Adding an existing column again makes ALTER TABLE throw a duplicate column
            // error.
            case 25:{
                db.execSQL("ALTER TABLE visit ADD COLUMN type_of_data INTEGER DEFAULT 3");
                db.execSQL("ALTER TABLE schools ADD COLUMN geo_location VARCHAR(255)");
                break;
            }
            default: {
                // Unknown old version: reset sync state and rebuild all tables
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The user id and all sync timestamps are cleared in the same step as the table
                // drop below, so no stored value outlives the rows it was recorded against.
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
                // commit() writes synchronously, so the preferences are on disk before any table
                // is dropped. Its boolean result is not checked.
                editor.commit();

                // This list must name every table onCreate creates. Because onCreate uses CREATE
                // TABLE IF NOT EXISTS, a table left out here would keep its old layout and its old
                // rows. All 28 tables are currently dropped.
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

                // onCreate re-inserts the seed rows with fixed ids. This works only because every
                // table was dropped just above; otherwise the inserts would hit existing primary
                // keys and throw.
                onCreate(db);
                break;
            }
        }

    }

    /**
     * This is set only by open(), and close() dereferences it, so open() must run before close().
     */
    SQLiteDatabase db;

    /**
     * getWritableDatabase runs onCreate or onUpgrade on first use and may throw SQLiteException,
     * which extends the declared SQLException.
     */
    public void open() throws SQLException
    {
        db = this.getWritableDatabase();
    }

    @Override
    public void close() {
        db.close();
    }


}
