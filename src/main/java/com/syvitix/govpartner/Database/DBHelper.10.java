package com.syvitix.govpartner.Database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

    SQLiteDatabase db;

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

            // Rows in visit_data are matched on this visit's row id, not on its visit_id column.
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
                // An empty visit_param_val_id skips the value lookup, leaving Answer and answer_id
                // as "".
                if (!visit_param_val_id.equals("")) {
                    String selectQueryLevel3 = "SELECT * FROM visit_parameter_values WHERE id = ?";
                    Cursor cursorLevel3 = db.rawQuery(selectQueryLevel3, new String[]{visit_param_val_id});
                    if (cursorLevel3.moveToFirst()) {
                        // parameter_value_answer_id is optional in the table. When the column is
                        // absent, answer_id stays "".
                        if (cursorLevel3.getColumnIndex("parameter_value_answer_id") != -1) {
                            answer_id = cursorLevel3.getString(cursorLevel3.getColumnIndex("parameter_value_answer_id"));
                        }
                        Answer = cursorLevel3.getString(cursorLevel3.getColumnIndex("parameter_value"));
                    }
                    cursorLevel3.close();
                }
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

    public ArrayList<DoTest_level1> getTestAnswers_level1(String schoolProgramId, String applicableClass, String typeOfData, String lastprogramID) {
        ArrayList<DoTest_level1> all_tests = new ArrayList<DoTest_level1>();

        Cursor catCursor;

        // "All" drops the class filter, so every class's tests for the program come back.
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


            // The inner join with the mappings keeps only parameters mapped to lastprogramID.
            // td.test_id is matched against the tests row id.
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
     * Results are keyed by visit_id, so when one visit has several rows for this parameter, only
     * the last row read is kept.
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

            // answer_id is not looked up here and is always passed as "".
            DOVisitData pojoVisitData = new DOVisitData(id, visit_data_id, visit_id, visit_param_id, visit_param_val_id, visit_param_value, group_no, "", active, sync);
            // Adding answer data to list
            visit_answers.put(visit_id, pojoVisitData);
        }
        cursor.close();
        return visit_answers;
    }

    //get quick reports data
    public ArrayList<QuickReport> getQuickReportData(String programId, String BL_EL_ML, String lang, String maths){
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
            // Any failure here, such as bad JSON, a null column or a non-numeric value, leaves
            // stdThreeStudent at 0, because the sum is only stored after the whole loop finishes.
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
            int totalVisitCount=getVisitCountAndTotalAttendance(schoolProgramId);
            String averageAttendance="0";
            // Either count being 0 gives "0" and avoids a division by zero.
            if(totalVisitCount==0||stdThreeStudent==0){
                averageAttendance="0";
            }else {
                float ai;
                // The value comes from getVisitCountAndTotalAttendance, divided by the std_three
                // total, scaled to a percent and truncated: 12 / 40 * 100 gives "30".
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

    public String getLastVisit(String schoolProgramId) {
        String date="";
        try{
            // "Last" means the highest row id among active visits, not the latest visit_date.
            String selectQuery = "SELECT visit_date"
                    +" FROM visit"
                    +" WHERE school_program_id=? AND "
                    +"active=1 Order by id desc";


            Cursor cursor=db.rawQuery(selectQuery,new String[]{schoolProgramId});
            if (cursor.moveToFirst()){
                String dateTemp = cursor.getString(0);
                // Turns the stored dd-MM-yyyy form into the short dd/MM form. A date that fails to
                // parse is caught below, and the result stays "".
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

    public String getTotalTested(String school_id, String BL_EL_ML) {
        String totalTested = "";
        String testType="";
        // Anything other than "BL" or "ML" maps to test type "3".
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


        // When several rows match, the last row's total_students wins. No match returns "0".
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                totalTested=cursor.getString(cursor.getColumnIndex("total_students"));
            }
        }else {
            totalTested = "0";
        }
        return totalTested;
    }



    public int getVisitCount(String schoolProgramId) {
        int cnt=0;
        try{
            // COUNT(visit_id) skips rows whose visit_id is null. Any error returns 0.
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


   public ArrayList<DOMyVisitReport> getMyVisitReportData(String programid,String visitParamId){
       // When db is already set, the database is closed and re-opened before these queries run.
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
                   // An id that is not an integer is skipped and never gets a slot in the report.
                   map.put(Integer.parseInt(cursorRadio.getString(0)),"0");
               }catch (Exception e){
                   e.printStackTrace();
               }




           }
       }
       //get School Details
       String selectQuery1 ="SELECT * FROM schools WHERE "
               + "program_id = ? AND active = 1";
       Cursor cursor= db.rawQuery(selectQuery1,new String[]{programid});
       if (cursor.getCount()>0)
           while (cursor.moveToNext()){
               // reset the option counters for this school
               for (int e : map.keySet()){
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

               Cursor cursor2=db.rawQuery(selectQuery2,new String[]{cursor.getString(cursor.getColumnIndex("school_id")), programid, visitParamId});
               // A school with no active visits for this parameter is left out of the returned
               // list.
               if (cursor2.getCount()>0){
                   while (cursor2.moveToNext()){
                       int tempInt=cursor2.getInt(cursor2.getColumnIndex("visit_param_val_id"));
                       try {
                           // Only values that are radio option ids of this parameter and program
                           // are counted; any other value is ignored.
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

           }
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
        // For a single test type, GROUP BY school_id yields one row per school. For Improved, it
        // yields one row per test type.
        String selectQuery = "SELECT total_students,lang_beginner,lang_para,lang_story,lang_letter,lang_word  FROM tests" +
                " WHERE school_id = ? AND active" +
                " = 1 ";
        String[] selectArgs;

        // Any value other than "BL", "ML" or "EL" is treated as Improved.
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
                // Several markers may appear in lang, and each one found adds that level's count
                // to the sum.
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
                div = lang_value * 100;
                // Percentage of tested students at the selected levels, truncated. With lang
                // "%Beg%Letter", beginner 5 plus letter 7 is 12, and 1200 / 40 students gives 30.
                // total_students must parse as a non-zero integer.
                langPercentageList.add(div / Integer.parseInt(total_student));

                lang_value=0;
                str= "" + div / Integer.parseInt(total_student);
            }
            // improvement is the last test type's percentage minus the first one's
            if (testType.equals("Improved")){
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
                // A row with nothing selected records 0 without dividing by total_students. The
                // sum is already 0, so skipping the reset keeps the next row correct.
                if (math_value == 0){
                    mathsPercentageList.add(0);
                    str= "0";
                    continue;
                }
                int div = 0;
                div=math_value*100;
                // Same formula as for language: 9 students at the selected levels out of 36 gives
                // 900 / 36 = 25.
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
     * Pair with TransactionComplete. Work between them is only committed if
     * setTransactionCompleted is called first; otherwise ending the transaction rolls it back.
     */
    public  void setbeginTransaction(){
        db.beginTransaction();
    }
    public void  setTransactionCompleted(){
        // Must come after the last write and before TransactionComplete. Writes made after this
        // call while still inside the transaction are not allowed.
        db.setTransactionSuccessful();
    }

    public  void  TransactionComplete(){
        // Ends the transaction begun by setbeginTransaction. It commits if marked successful and
        // rolls back otherwise.
        db.endTransaction();
    }


}
