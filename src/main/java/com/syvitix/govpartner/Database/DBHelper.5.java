package com.syvitix.govpartner.Database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import org.json.JSONObject;

/**
 * Every query runs on the field db, so it must be open before any method here is called.
 */
public class DBHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    /**
     * Returns the visit parameters mapped to this program in numeric display order, or an empty
     * list when none are mapped.
     */
    public ArrayList<DOVisitParamter> getQuestionData(String programid) {
        ArrayList<DOVisitParamter> qlist = new ArrayList<>();
        // Multiplying by 1 makes SQLite compare display_order as a number, so a text "10" sorts
        // after "9" instead of before "2".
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

    public ArrayList<DOVisitParamter> getRadioButtonQuestionData(String programid) {
        ArrayList<DOVisitParamter> qlist = new ArrayList<>();
        // Same as getQuestionData, restricted to parameters whose value_type is 'radio'.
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

    public HashMap<String, HashMap> getTestData(String SPID) {
        HashMap<String, HashMap> tlist = new HashMap<>();
        // Keys "1", "2" and "3" are always present. A test type with no active row keeps a null
        // value, so callers can look up the key without checking for it first.
        tlist.put("1", null);
        tlist.put("2", null);
        tlist.put("3", null);
        // The lang_* columns are aliased so the column lookups below use the short names.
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
                // Each grouped row replaces the null placeholder for its test_type. A type outside
                // 1 to 3 is added as an extra key.
                tlist.put(qAny.getString(qAny.getColumnIndex("test_type")), entities);
            }
        } catch (Exception e) {
            // On a query error, the map returned holds only the rows read before the failure; the
            // remaining placeholders stay null.
            e.printStackTrace();
        }
        return tlist;
    }

    public HashMap<String, HashMap> getMathTestData(String SPID) {
        HashMap<String, HashMap> tlist = new HashMap<>();
        // Same pre-seeded keys as getTestData, so the language and math maps have the same shape.
        tlist.put("1", null);
        tlist.put("2", null);
        tlist.put("3", null);
        // The math_* columns are aliased so the column lookups below use the short names.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tlist;
    }

    /**
     * programid may hold several comma-separated ids; only active favourite schools are counted.
     */
    public int getTotalFavSchools(String programid) {
        int total = 0;
        String[] ids = splitIds(programid);
        String qry = "SELECT count(*) FROM schools WHERE active=1 and fav=1 AND program_id IN " +
                "(" + placeholders(ids.length) + ")";
        // The same ids array sets the placeholder count and supplies the bindings, so the two
        // cannot drift apart.
        Cursor contactCursor = db.rawQuery(qry, ids);
        if (contactCursor.moveToFirst()) {
            total = contactCursor.getInt(0);
        }
        contactCursor.close();
        return total;
    }

    /**
     * Returns the mean, across active schools of the given program ids, of each school's average
     * visit attendance divided by its enrollment, as a truncated percent. Example: ratios 20/40
     * and 30/30 give (0.5 + 1.0) / 2 * 100 = 75.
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
                // Each value is parsed as an int and summed, e.g. {"A":"25","B":"15"} gives 40. If
                // parsing fails partway, the sum so far is kept; if nothing was summed, the school
                // is skipped below.
                JSONObject stdobject = new JSONObject(std_three);
                Iterator<String> iter = stdobject.keys();
                while (iter.hasNext()) {
                    String student = iter.next();
                    totalEnrollment += Integer.parseInt(stdobject.getString(student));
                }
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON: \"" + std_three + "\"");
            }
            studentPresent = getVisitCountAndTotalAttendance(c.getString(c.getColumnIndex("school_program_id")));
            // Schools with no attendance or no enrollment are left out of both the sum and the
            // count, so they do not pull the average down.
            if(studentPresent != 0 && totalEnrollment != 0) {
                // The float casts keep the ratio fractional; as ints, 20 present over 40 enrolled
                // would truncate to 0 instead of 0.5.
                subLength = subLength + ((float) studentPresent / (float) totalEnrollment);
                schoolCount++;
            }
        }
        c.close();
        // When no school qualifies, schoolCount is 0 and 0f/0f gives NaN; Java's int cast turns
        // NaN into 0, so the method returns 0 instead of throwing.
        float per = (subLength / (float) schoolCount) * 100;
        return (int) per;
    }

    /**
     * Splits a comma-separated id list and trims each part, so "4, 7" binds as "4" and "7". A null
     * argument becomes the single id "null".
     */
    private static String[] splitIds(String ids) {
        String[] parts = String.valueOf(ids).split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /**
     * Builds one "?" per bound value, e.g. 3 gives "?,?,?", so the IN list always matches the
     * length of the array passed to rawQuery.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    public int getVisitCountAndTotalAttendance(String SPID){
        int avgAttendance = 0;
        try {
            String qry = "SELECT SUM(attendance),COUNT(visit_id) FROM visit WHERE school_program_id=? AND active=1 ";
            Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
            if (contactCursor.moveToFirst()) {
                // Integer division truncates: 95 total attendance over 4 visits gives 23. With no
                // visits, COUNT is 0, the division throws ArithmeticException, and the empty catch
                // makes the result 0.
                avgAttendance = contactCursor.getInt(0)/contactCursor.getInt(1);
            }
        } catch (Exception e) {
        }
        return avgAttendance;
    }

    /**
     * Only rows with sync=0 are selected, so the first value read is always 0. The method returns
     * true exactly when at least one test for this SPID has sync=0, and false when there is none.
     */
    public boolean getSchoolTestsSyncBySPID(String SPID) {
        int counter = 0;
        String qry = "SELECT sync " +
                "FROM tests WHERE school_program_id=? AND sync=0 ORDER BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        if (contactCursor.moveToFirst()) {
            counter = contactCursor.getInt(0);
            if (counter == 0)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * True when at least one active test of this type exists for the SPID, whatever its sync
     * state.
     */
    public boolean isTestAvailableOnTestType(String testType, String SPID) {
        String qry = "SELECT count(test_type) " +
                "FROM tests WHERE school_program_id=? AND test_type=? AND active=1 ORDER BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID), String.valueOf(testType)});
        if (contactCursor.moveToFirst()) {
            return contactCursor.getInt(0) > 0;
        } else
            return false;
    }

    /**
     * Like isTestAvailableOnTestType, but also requires type_of_data to match.
     */
    public boolean isTestAvailableOnTestType_V3(String testType, String SPID, String typeOfData) {
        String qry = "SELECT count(test_type) " +
                "FROM tests WHERE school_program_id=? AND test_type=? AND type_of_data=? AND active=1 ORDER BY " +
                "sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID), String.valueOf(testType), String.valueOf(typeOfData)});
        if (contactCursor.moveToFirst()) {
            return contactCursor.getInt(0) > 0;
        } else
            return false;
    }

    /**
     * Like isTestAvailableOnTestType, but also requires applicable_class to match className.
     */
    public boolean isTestAvailableOnTestType(String testType, String SPID, String className) {
        String qry = "SELECT count(test_type) " +
                "FROM tests WHERE school_program_id=? AND test_type=? AND active=1 AND applicable_class=? ORDER" +
                " BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID), String.valueOf(testType), String.valueOf(className)});
        if (contactCursor.moveToFirst()) {
            return contactCursor.getInt(0) > 0;
        } else
            return false;
    }

    /**
     * GROUP_CONCAT joins each test's option ids into one string. The method returns true only when
     * both ids appear in the list of the same test; matches spread across two tests do not count.
     */
    public boolean isTestAvailableOnTestType_V2(String optionId1, String SPID, String optionId2) {
        Cursor qAny = db.rawQuery("SELECT  GROUP_CONCAT(td.test_param_val_id) AS option_id " +
                "FROM tests t, test_data td WHERE t.id=td.test_id AND t.school_program_id=? AND t.active=1 " +
                "GROUP BY td.test_id", new String[]{String.valueOf(SPID)});
        while (qAny.moveToNext()) {
            String options = qAny.getString(qAny.getColumnIndex("option_id"));
            if (options.contains(optionId1) && options.contains(optionId2)) {
                return true;
            }
        }
        qAny.close();
        return false;
    }

    public String getSchoolLatestTestBySPID(String SPID) {
        // test_date is stored as dd?mm?yyyy, reordered here to sort chronologically
        String qry = "SELECT * " +
                "FROM tests WHERE school_program_id=? AND active=1 ORDER BY (substr(test_date, 7, 4) || '-' || substr(test_date, 4, 2)" +
                " || '-' || substr(test_date, 1, 2)) DESC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        String temp = "-";
        if (contactCursor.moveToFirst()) {
            String testType = contactCursor.getString(contactCursor.getColumnIndex("test_type"));
            // Only the first row, the latest by test_date, is used. Type 3 maps to "EL", 2 to
            // "ML", 1 to "BL"; any other type, or no active test, gives "-".
            if (testType.equals("3"))
                temp = "EL";
            else if (testType.equals("2"))
                temp = "ML";
            else if (testType.equals("1"))
                temp = "BL";
        } else
            temp = "-";
        return temp;
    }

    /**
     * Only tests with type_of_data=3 are considered, and the highest test_type wins rather than
     * the most recent date. The labels are the same as in getSchoolLatestTestBySPID.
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
        return temp;
    }

    /**
     * Returns the stored value for test parameter 32 from the active test with the highest id, or
     * "-" when there is none.
     */
    public String getSchoolLatestTestBySPID_V2(String SPID) {
        String qry = "SELECT tpv.parameter_value " +
                "FROM tests t, test_data td, test_parameter_values tpv " +
                "WHERE t.id=td.test_id AND tpv.test_param_id=td.test_param_id AND td.test_param_val_id=tpv.id AND " +
                "t.school_program_id=? AND td.test_param_id='32' AND t.active=1 ORDER BY t.id DESC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        if (contactCursor.moveToFirst()) {
            return contactCursor.getString(contactCursor.getColumnIndex("parameter_value"));
        } else
            return "-";
    }

    /**
     * Same rule as getSchoolTestsSyncBySPID, applied to visits: true exactly when some visit for
     * this SPID has sync=0.
     */
    public boolean getSchoolVisitsSyncBySPID(String SPID) {
        int counter = 0;
        String qry = "SELECT sync " +
                "FROM visit WHERE school_program_id=? AND sync=0 ORDER BY sync ASC";
        Cursor contactCursor = db.rawQuery(qry, new String[]{String.valueOf(SPID)});
        if (contactCursor.moveToFirst()) {
            counter = contactCursor.getInt(0);
            if (counter == 0)
                return true;
            else
                return false;
        } else
            return false;
    }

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
     * True when at least one active school row has this SPID.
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
     * Returns at most one school, the first matching row, or an empty list. Inactive schools are
     * included, and the SPID argument is passed on rather than read from the row.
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
            // The optional fields are set after construction. If one setter throws, the fields
            // after it stay unset, but the school is still added.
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
     * Lists every school, including inactive ones, by name. Each row runs two more queries, one
     * for the visit count and one for the priority flag.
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
     * Same priority rule as getSchools(), limited to one program id, and also carries district_id
     * and block_id.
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
     * Returns active batches in id order. The participants_expected column is read as batch_size
     * and training_days as days.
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
}
