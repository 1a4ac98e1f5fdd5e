package com.syvitix.govpartner.Database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every query goes through the db field, so it must be open before any method here is called.
 */
public class DBHelper extends SQLiteOpenHelper {
    SQLiteDatabase db;

    // Fetches the visit questions of a program together with their options, keyed by question id
    public JSONObject getQuestionOptionData_level1(String stateID, String programID)
    {
        JSONObject quesObj = new JSONObject();
        // Multiplying by 1 makes SQLite sort display_order as a number, so "10" comes after "9".
        // Text that is not numeric becomes 0 and sorts first. programID is placed unquoted into
        // the SQL, so it must be a bare numeric id.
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

                // If reading or storing one option fails, it is logged and skipped; the question
                // keeps its other options.
                try {
                    String option_id = cursorOptions.getString(cursorOptions.getColumnIndex("option_id"));
                    String option = cursorOptions.getString(cursorOptions.getColumnIndex("option"));
                    String option_description = cursorOptions.getString(cursorOptions.getColumnIndex("option_description"));

                    String dependent_question_id = cursorOptions.getString(cursorOptions.getColumnIndex("dependent_visit_param_id"));

                    jsonObjectOption.put("option_id",option_id);
                    jsonObjectOption.put("option",option);
                    jsonObjectOption.put("option_description",option_description);
                    jsonObjectOption.put("dependent_question_id", dependent_question_id);


                    optionJSONarray.put(jsonObjectOption);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // One options query runs per question row, and each cursor is closed before the next
            // row is read.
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

                // The result is keyed by question id, so a repeated id replaces the earlier entry.
                quesObj.put(question_id,jsonObjectQuestion);



            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return quesObj;

    }

    /**
     * Builds one map per test question mapped to the program, in display order. The question's
     * options are flattened into the delimited strings described below.
     */
    public ArrayList<HashMap> getTestQuestionOptionData(String programID)
    {
        ArrayList<HashMap> test_param_data_list = new ArrayList<>();
        // Rows with an empty display_order sort last. The rest sort by display_order without the
        // numeric cast used in the other queries.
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
            // GROUP BY on a single test_param_id gives at most one row. Option ids are joined with
            // ',' and values with ';', so two options give, for example, "5,6" and "Yes;No".
            // is_depend_on_total is taken from one row of the group, and SQLite decides which.
            String queryOptions = "SELECT ts.test_param_id," +
                    " GROUP_CONCAT(ts.id,',') as option_id," +
                    " ts.is_depend_on_total,"+
                    " GROUP_CONCAT(ts.parameter_value,';') as options" +
                    " FROM test_parameter_values ts Where ts.test_param_id =" + uid
                    +" AND ts.program_id="+program
                    +" group by ts.test_param_id";
            Cursor cursorOptions = db.rawQuery(queryOptions, null);
            // With no option rows, option_ids, options and depend_total_id stay as empty strings.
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
     * Same question rows as getTestQuestionOptionData, but keyed by question id and without
     * options.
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
            // A row that throws anywhere is skipped whole; the rows already added stay.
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

                // A question id that appears twice keeps only its last row.
                quesObj.put(question_id, jsontest_paramobject);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        cursor.close();
        return quesObj;


    }

    /**
     * Returns two lists. "questionLabel" holds a label for each radio question answered in active
     * visits of the program. "data" holds, for each question, the percentage of those visits that
     * chose its lowest-keyed option.
     */
    public HashMap<String, ArrayList<String>> getLineChartData(String programmeID) {
        HashMap<String, ArrayList<String>> finalDataMap = new HashMap<>();
        HashMap<String, String> visitIDList = new HashMap<>();
        HashMap<String, HashMap> questionDataMap = new HashMap<>();
        ArrayList<String> finalList = new ArrayList<>();
        ArrayList<String> questionData = new ArrayList<>();
        float[] finalDataArray = null;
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
            if (!visitIDList.containsKey(visitID)) {
                visitIDList.put(visitID, visitID);
            }
            if (questionDataMap.containsKey(visitParamId)) {
                visitParamValMap = questionDataMap.get(visitParamId);
            } else {
                // The label is added once, the first time a question appears, in cursor order.
                // Example: display order 4 gives "Q4".
                finalList.add("Q" + display_order);
                // First time this question is seen: start every option at a count of zero
                Cursor cursor2 = db.rawQuery("SELECT * FROM visit_parameter_values WHERE " + "visit_param_id =  " + visitParamId + " ORDER BY id", null);
                while (cursor2.moveToNext()) {
                    String valueID = cursor2.getString(cursor2.getColumnIndex("id"));
                    visitParamValMap.put(valueID, "0");
                }
                cursor2.close();
            }
            // Only the entry whose key equals this answer's value id goes up by one, so an answer
            // whose value id is not among this question's options adds nothing. Writing a new
            // value for a key that is already present is not a structural change, so iterating
            // over entrySet stays valid. Adding a new key inside this loop would throw
            // ConcurrentModificationException.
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
        // This counts only distinct visit ids that appear in the query result. An active visit
        // with no radio answers for this program is not counted.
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
                    // Every cursor row added its visit id, so totalVisit is at least 1 whenever
                    // this loop runs. Example: 2 of 3 visits chose an option, so 2 / 3 * 100 =
                    // 66.67, which is stored as "67". For 1 of 3 the result is "33". Each
                    // visit_data row adds one, so a visit with two rows for the same option counts
                    // twice while totalVisit counts it once.
                    float count = (float) visitCount_Remote / (float) totalVisit * 100;
                    visitParamValMap.put(valueID_Remote, "" + Math.round(count));
                }
            }
            // The option with the lowest id is the one charted
            TreeMap<String, String> positiveVisitParamMap = new TreeMap<>(visitParamValMap);
            // The keys are strings, so "lowest" means lexical order: option id "10" sorts before
            // "9". The first entry's value, a rounded percentage string such as "67", is what gets
            // charted.
            questionData.add(positiveVisitParamMap.entrySet().iterator().next().getValue());
            questionDataMap.put(visitParamId, visitParamValMap);
        }
        finalDataMap.put("data", questionData);
        finalDataMap.put("questionLabel", finalList);
        cursor.close();
        return finalDataMap;
    }

    /**
     * Same counting as getLineChartData, but restricted to the latest active visit of the program,
     * and returning the values as floats.
     */
    public float[] getLastVisitDataLineChart(String programmeID) {
        HashMap<String, HashMap> questionDataMap = new HashMap<>();
        HashMap<String, String> visitIDList = new HashMap<>();
        // The subquery is scalar, so SQLite uses only its first row: the active visit of this
        // program with the highest id. Every returned row belongs to that one visit. If the
        // program has no active visit, the subquery gives NULL and no rows come back.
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
                    int valueID = cursor2.getInt(cursor2.getColumnIndex("id"));
                    visitParamValMap.put(valueID, "0");
                }
                cursor2.close();
            }
            for (Map.Entry<Integer, String> entryRemote : visitParamValMap.entrySet()) {
                int valueID_Remote = entryRemote.getKey();
                int visitCount_Remote = Integer.parseInt(entryRemote.getValue());
                // Integer.parseInt throws NumberFormatException if the stored value id is null or
                // not a whole number. The comparison is numeric, so a stored "07" matches option
                // id 7.
                if (valueID_Remote == Integer.parseInt(visitParamValId)) {
                    visitCount_Remote = visitCount_Remote + 1;
                    visitParamValMap.put(valueID_Remote, "" + visitCount_Remote);
                }
            }
            questionDataMap.put(visitParamId, visitParamValMap);
        }
        int totalVisit = visitIDList.size();
        int mapSize = questionDataMap.size();
        // The array length is the number of distinct questions answered in that visit, and it is
        // empty when there are none. Slots are filled in questionDataMap's HashMap iteration
        // order, not in display order.
        float[] finalDataArray = new float[mapSize];
        int count_flag = 0;
        for (Map.Entry<String, HashMap> entry : questionDataMap.entrySet()) {
            String visitParamId = entry.getKey();
            HashMap<Integer, String> visitParamValMap = entry.getValue();
            for (Map.Entry<Integer, String> entry1 : visitParamValMap.entrySet()) {
                int valueID_Remote = entry1.getKey();
                int visitCount_Remote = Integer.parseInt(entry1.getValue());
                if (visitCount_Remote == 0) {
                    visitParamValMap.put(valueID_Remote, "0");
                } else {
                    // Only one visit is read, so totalVisit is 1 and each option ends at either 0
                    // or 100.
                    float count = (float) visitCount_Remote / (float) totalVisit * 100;
                    visitParamValMap.put(valueID_Remote, "" + Math.round(count));
                }
            }
            // The keys are Integers, so this takes the numerically smallest option id, unlike the
            // string-keyed version in getLineChartData.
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

        // Keys must be mutually Comparable, or the cast throws ClassCastException; a null key
        // throws NullPointerException. Map keys are unique, so no two entries compare as equal.
        // The LinkedHashMap below keeps this sorted order when iterated.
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
     * Dates are ordered by their stored value. The result is an empty list when the school program
     * has no visits.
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
     * The result is a list for a single id: it is empty when no visit has that id.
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
            // getBlob returns null for a NULL column. The image and url are read only in this
            // single-visit lookup, not in getVisitData.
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
     * Reads rows from the tests table by id. The result is an empty list when no test matches.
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

    public ArrayList<DOVisitData> getVisitAnswers(String visitID) {
        ArrayList<DOVisitData> doVisitDataArrayList = new ArrayList<>();
        // visitID is placed unquoted into the SQL, so it must be a bare numeric id.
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
            // The eighth constructor argument is always an empty string here.
            doVisitDataArrayList.add(new DOVisitData(id, visitDataID, rowVisitID, visitParamId, visitParamValId, visitParamValue, groupNo, "", active, sync));
        }
        cursorVisitData.close();
        return doVisitDataArrayList;
    }
}
