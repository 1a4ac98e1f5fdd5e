/*
 * Shows one saved school visit as a read-only form. onCreate reads the school, program, visit row,
 * the program's question list and the visit's answers from DBHelper, then calls generateView,
 * which walks the questions in list order and builds one widget per top-level question (parent id
 * "0"), filled from the matching answers. Child text and dropdown questions are not drawn there:
 * their definitions go into hashMapAssessment and their answers, each tagged with a group number,
 * into jsonArrayAnswers, which are bucketed into groupMap so generateAssessment can draw one card
 * per group. The program id decides the extras: the visit image, attendance hints, the per-class
 * enrolment tables, the class-observed row and which questions are hidden. Most widgets are made
 * unfocusable, unclickable, disabled or touch-consuming, so the stored answers stay as shown.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DONewVist;
import com.syvitix.govpartner.Database.DOVisitData;
import com.syvitix.govpartner.Model.Dropdown;
import com.syvitix.govpartner.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views and state of one visit screen. groupMap, hashMapAssessment and jsonArrayAnswers
 * only hold data once generateView has walked the question list.
 */
public class VisitView extends AppCompatActivity{
    Context context;
    HashMap<String, Spinner> allSpinnerHashMap;
    /**
     * Both come from the launching Intent in onCreate, where getStringExtra gives null if an extra
     * is missing. SPID keys the school and program lookups, and ID keys the stored visit row and
     * its answers.
     */
    private String SPID = "", ID = "";
    Toolbar toolbar;
    DBHelper dbHelper;
    /**
     * Each is read once in onCreate from DBHelper. programID is compared as a string against ids
     * such as "15", "16" and "25" throughout, and perClassData is compared with "1".
     */
    private String stateID, programID, supportingClasses, perClassData, visitImageUrl;
    /**
     * Holds one map per child question (non-zero parent), with keys questionId, questionText and
     * questionType, plus optionId and options for dropdowns. findChildQuestion searches it by
     * question id.
     */
    private ArrayList<HashMap<String, String>> hashMapAssessment = new ArrayList<>();
    private ArrayList<String> childArray = new ArrayList<>();
    private ArrayList<String> levelArray = new ArrayList<>();
    private ArrayList dropdownIDList, dropdownList;
    LinearLayout assesssmentLinearLayout, checkboxLinearLayout, childClassesLinearLayout;
    private ArrayList classList;
    JSONObject jsonObject = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    private List<ImageView> allIvRemove = new ArrayList<>();
    /**
     * Maps a group number to the child answers of that group, kept in the order they appear in
     * jsonArrayAnswers. It is filled at the end of generateView and read by generateAssessment.
     * Because it is a HashMap, the cards are not drawn in any defined group order.
     */
    HashMap<String, List<JSONObject>> groupMap = new HashMap<>();
    public static int groupId = 1;
    /**
     * Static, so its value outlives this activity and keeps rising across visits opened in the
     * same process. generateAssessment raises it once per group card and gives that number as the
     * id of every view in the card.
     */
    public static int childCount;
    private byte[] visitImageByte;
    /**
     * Set to false in generateView's radio branch for program 15 when an answer to question 51 has
     * option 178. Nothing sets it back, so once false the rest of the generated form from index 2
     * on is hidden.
     */
    private boolean classConducted = true;

    private EditText editvisit_attendanceother;
    private TextInputLayout visit_attendanceother;
    private TextView tvVisitAttendance;
    private EditText etClassOneBoyEnroll, etClassOneGirlEnroll, etClassOneBoyPresent, etClassOneGirlPresent, etClassOneAvgAttendance, etClassOneCWSN,
        etClassTwoBoyEnroll, etClassTwoGirlEnroll, etClassTwoBoyPresent, etClassTwoGirlPresent, etClassTwoAvgAttendance, etClassTwoCWSN,
        etClassThreeBoyEnroll, etClassThreeGirlEnroll, etClassThreeBoyPresent, etClassThreeGirlPresent, etClassThreeAvgAttendance, etClassThreeCWSN,
        etClassFourBoyEnroll, etClassFourGirlEnroll, etClassFourBoyPresent, etClassFourGirlPresent, etClassFourAvgAttendance, etClassFourCWSN,
        etClassFiveBoyEnroll, etClassFiveGirlEnroll, etClassFiveBoyPresent, etClassFiveGirlPresent, etClassFiveAvgAttendance, etClassFiveCWSN;
    private TableLayout tblEnrollPresentSectionOne,tblEnrollPresentSectionTwo;
    ArrayList<DONewVist> doVisit;
    LinearLayout mainLinearLayout;
    private TextInputLayout textInputLayoutAttendance,textInputLayoutVisitDate;
    private TextInputLayout tot_attendance_layout;
    private ImageView captureImage;
    /**
     * Holds the question rows for this state and program, each a map with keys such as
     * question_id, parent_id, value_type, is_category, parameter_name, option_ids and options.
     * generateView walks it in list order, so the form follows that order.
     */
    private ArrayList<HashMap> questionOption;
    /**
     * Holds the stored answers of this visit. VisitParamID names the question, VisitParamValue
     * holds typed text, VisitParamValID holds the chosen option id, and VisitGroupNo groups the
     * child answers.
     */
    private ArrayList<DOVisitData> visitAnswers;
    /**
     * Gets one JSONObject per child text or dropdown answer, with questionType, questionId,
     * questionText, answer and groupNo, while generateView walks the questions. The entries are
     * then bucketed into groupMap.
     */
    JSONArray jsonArrayAnswers = new JSONArray();
    EditText etDate, etAttendance;
    RadioButton rbActivities1, rbActivities2, rbActivities3, rbEngagement1, rbEngagement2, rbEngagement3,
            rbTLM1, rbTLM2, rbTLM3, rbClassUnderway1, rbClassUnderway2, rbClassUnderway3,
            rbGrouping1, rbGrouping2, rbGrouping3;
    private ArrayList optionIDList, optionList;
    String selectedClassID;
    TextView tvSchoolName, tvVillageName, tvLatitude, tvLongitude;

    /**
     * Binds the layout's views, loads everything for the visit while the database is open, builds
     * the form through generateView, then adjusts fields per program. doVisit must hold at least
     * one row, because get(0) is read with no size check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_view);
        context =this;
        dbHelper=new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        etDate = findViewById(R.id.visit_date);
        etAttendance = findViewById(R.id.visit_attendance);
        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        assesssmentLinearLayout = findViewById(R.id.assessmentLinearLayout);
        checkboxLinearLayout = findViewById(R.id.checkboxLinearLayout);
        childClassesLinearLayout = findViewById(R.id.childClassesLinearLayout);
        captureImage=(ImageView)findViewById(R.id.visit_image);
        tot_attendance_layout=(TextInputLayout)findViewById(R.id.tot_attendance_layout);
        tvSchoolName = findViewById(R.id.visit_school_name);
        tvVillageName = findViewById(R.id.visit_village_name);
        tvLatitude = findViewById(R.id.visit_location_latitude);
        tvLongitude = findViewById(R.id.visit_location_longitude);
        tvVisitAttendance = findViewById(R.id.visit_attendance_tv);

        // These thirty per-class cells belong to the program-16 enrolment tables. generateView
        // fills them from the answers to questions 203 to 227 and 289 to 293.
        etClassOneBoyEnroll =findViewById(R.id.et_class_one_boy_enroll);
        etClassTwoBoyEnroll =findViewById(R.id.et_class_two_boy_enroll);
        etClassThreeBoyEnroll =findViewById(R.id.et_class_three_boy_enroll);
        etClassFourBoyEnroll =findViewById(R.id.et_class_four_boy_enroll);
        etClassFiveBoyEnroll =findViewById(R.id.et_class_five_boy_enroll);
        etClassOneBoyPresent =findViewById(R.id.et_class_one_boy_present);
        etClassTwoBoyPresent =findViewById(R.id.et_class_two_boy_present);
        etClassThreeBoyPresent =findViewById(R.id.et_class_three_boy_present);
        etClassFourBoyPresent =findViewById(R.id.et_class_four_boy_present);
        etClassFiveBoyPresent =findViewById(R.id.et_class_five_boy_present);

        etClassOneGirlEnroll =findViewById(R.id.et_class_one_girl_enroll);
        etClassTwoGirlEnroll =findViewById(R.id.et_class_two_girl_enroll);
        etClassThreeGirlEnroll =findViewById(R.id.et_class_three_girl_enroll);
        etClassFourGirlEnroll =findViewById(R.id.et_class_four_girl_enroll);
        etClassFiveGirlEnroll =findViewById(R.id.et_class_five_girl_enroll);
        etClassOneGirlPresent =findViewById(R.id.et_class_one_girl_present);
        etClassTwoGirlPresent =findViewById(R.id.et_class_two_girl_present);
        etClassThreeGirlPresent =findViewById(R.id.et_class_three_girl_present);
        etClassFourGirlPresent =findViewById(R.id.et_class_four_girl_present);
        etClassFiveGirlPresent =findViewById(R.id.et_class_five_girl_present);

        etClassOneAvgAttendance =findViewById(R.id.et_class_one_avg_attendance);
        etClassTwoAvgAttendance =findViewById(R.id.et_class_two_avg_attendance);
        etClassThreeAvgAttendance =findViewById(R.id.et_class_three_avg_attendance);
        etClassFourAvgAttendance =findViewById(R.id.et_class_four_avg_attendance);
        etClassFiveAvgAttendance =findViewById(R.id.et_class_five_avg_attendance);

        etClassOneCWSN =findViewById(R.id.et_class_one_cwsn);
        etClassTwoCWSN =findViewById(R.id.et_class_two_cwsn);
        etClassThreeCWSN =findViewById(R.id.et_class_three_cwsn);
        etClassFourCWSN =findViewById(R.id.et_class_four_cwsn);
        etClassFiveCWSN =findViewById(R.id.et_class_five_cwsn);

        tblEnrollPresentSectionOne =findViewById(R.id.tbl_enroll_present_section_one);
        tblEnrollPresentSectionTwo =findViewById(R.id.tbl_enroll_present_section_two);
        textInputLayoutAttendance =findViewById(R.id.tot_attendance_layout);
        textInputLayoutVisitDate =findViewById(R.id.text_input_visit_date);
        // Both extras must be set by the caller. SPID drives the school, village, state and
        // program lookups, and ID drives the visit row and its answers.
        Intent intent = getIntent();
        SPID = intent.getStringExtra("SchoolProgramID");
        ID = intent.getStringExtra("ID");
        // The database stays open from here until the close call after the class-observed row,
        // covering every DBHelper read in this method.
        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        tvVillageName.setText(dbHelper.getVillageNameBySPID(SPID));
        stateID = dbHelper.getStateID(SPID);
        programID = dbHelper.getProgramID(SPID);
        doVisit = dbHelper.getVisitDataSingle(ID);
        questionOption = dbHelper.getQuestionOptionData(stateID, programID);
        visitAnswers = dbHelper.getVisitAnswers(ID);
        supportingClasses = dbHelper.getSupportingClasses(programID);
        perClassData = dbHelper.getIsPerClassData(programID);
        // generateView runs before the visit date and class are read from doVisit, so the
        // generated form does not depend on selectedClassID; only the class-observed row below
        // uses it.
        generateView();
        // Uses the first visit row. Its ApplicableClass decides which class button below is
        // checked.
        etDate.setText(doVisit.get(0).VisitDate);
        selectedClassID = doVisit.get(0).ApplicableClass;
        visitImageByte=doVisit.get(0).getVisitImage();
        visitImageUrl=doVisit.get(0).getVisiturl();

        // The image is shown only for programs 25 and 15. For any other program both image sources
        // are cleared, so the block below sets an empty bitmap.
        if(programID.equals("25")||programID.equals("15")){
            captureImage.setVisibility(View.VISIBLE);
            visitImageByte=doVisit.get(0).getVisitImage();
            visitImageUrl=doVisit.get(0).getVisiturl();
        }else{
            captureImage.setVisibility(View.GONE);
            visitImageByte=null;
            visitImageUrl=null;
        }
        // Stored bytes take priority over the URL. Picasso fetches the URL image asynchronously,
        // so the view can stay empty until the load finishes. With neither source the image is
        // cleared.
        if(visitImageByte!=null){
            Bitmap visitImagebm = BitmapFactory.decodeByteArray(visitImageByte, 0, visitImageByte.length);
            captureImage.setImageBitmap(visitImagebm);
        }else{
            if (visitImageUrl != null) {
                Picasso.with(getApplicationContext()).load(visitImageUrl).into(captureImage);
            }else{
                captureImage.setImageBitmap(null);
            }
        }
        // textInputLayoutAttendance and tot_attendance_layout are both looked up from
        // R.id.tot_attendance_layout, so these branches change the same total-attendance field.
        // Program 25 relabels it, and programs 24, 27 and 28 swap it for the static attendance
        // text view.
        if(programID.equals("25")){
            tot_attendance_layout.setHint("नामाँकित बच्चों की उपस्थिति:");
        }else if(programID.equals("24")||programID.equals("27")||programID.equals("28")){
            textInputLayoutAttendance.setVisibility(View.GONE);
            tvVisitAttendance.setVisibility(View.VISIBLE);
        }
        if(programID.equals("29")){
            textInputLayoutAttendance.setHint("Head count on visit day");
        }
        // Program 16 shows the two enrolment tables in place of the total attendance field.
        // generateView fills the table cells and hides its own generated fields for question ids
        // 203 to 227 and 289 to 293.
        if(programID.equals("16")){
            tblEnrollPresentSectionOne.setVisibility(View.VISIBLE);
            tblEnrollPresentSectionTwo.setVisibility(View.VISIBLE);
            textInputLayoutAttendance.setVisibility(View.GONE);
            textInputLayoutVisitDate.setHint("अनुवीक्षण दिनांक");
        }

        // Set after the program checks, so the text is filled in even when the field is hidden.
        etAttendance.setText(doVisit.get(0).Attendance);

        // read-only radio buttons for the observed class

        if (perClassData.equals("1") &&
                (!programID.equals("16") && !programID.equals("21")&& !programID.equals("24") && !programID.equals("27") && !programID.equals("28"))) {

            // Reached only when the program stores per-class data ("1") and is not one of 16, 21,
            // 24, 27 or 28. supportingClasses is a comma-separated list of class numbers; "3,4,5"
            // gives three buttons labelled "Class 3", "Class 4" and "Class 5".
            classList = new ArrayList(Arrays.asList(supportingClasses.split(",")));
            Log.d("supportingClasses", classList.toString());
            TextView genlabeltxt = new TextView(this);
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(30), convertDpToPixel(15), 0);
            genlabeltxt.setLayoutParams(tvLp);
            genlabeltxt.setTextAppearance(VisitView.this, R.style.HeaderTextStyle);
            genlabeltxt.setText("Class Observed");
            genlabeltxt.setTextColor(getResources().getColor(R.color.colorPrimary));
            childClassesLinearLayout.addView(genlabeltxt);
            RadioGroup rgClasses = new RadioGroup(VisitView.this);
            rgClasses.setOrientation(LinearLayout.HORIZONTAL);
            RadioGroup.LayoutParams rprms;
            LinearLayout.LayoutParams lpClassRg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpClassRg.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
            rgClasses.setLayoutParams(lpClassRg);
            for (int rbCounter = 0; rbCounter < classList.size(); rbCounter++) {
                RadioButton rbAction = new RadioButton(VisitView.this);
                rbAction.setText("Class " + classList.get(rbCounter).toString());
                rbAction.setTag(classList.get(rbCounter).toString());
                rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT);
                // Weight 1 on each button shares the horizontal row equally among the classes.
                rprms.weight = 1;
                rbAction.setLayoutParams(rprms);
                // The class number is also used as the button id, so every entry must parse as an
                // integer. A space after a comma, as in "3, 4", makes Integer.parseInt throw.
                rbAction.setId(Integer.parseInt(classList.get(rbCounter).toString()));
                // Only the button matching the visit's ApplicableClass is checked and left
                // enabled; the others are disabled. With ApplicableClass "4" and classes "3,4,5",
                // Class 4 is checked and 3 and 5 are greyed out. If no entry matches, no button is
                // checked.
                if (classList.get(rbCounter).toString().equals(selectedClassID)) {
                    rbAction.setChecked(true);
                    rbAction.setEnabled(true);
                } else {
                    rbAction.setEnabled(false);
                }
                rbAction.setTextSize((float) convertSpToPixels(8, context));
                rbAction.setTextColor(getResources().getColor(R.color.radioColor));
                rgClasses.addView(rbAction);
            }
            childClassesLinearLayout.addView(rgClasses);
        }

        // The database is closed before the location is parsed, because that step needs no
        // database.
        dbHelper.close();
        try {
            // GeoLocation is read as a JSON object with string fields "lat" and "long". Any parse
            // failure, missing key or null GeoLocation is caught and only logged, and both
            // location texts stay unchanged.
            JSONObject json = new JSONObject(doVisit.get(0).GeoLocation.toString());
            tvLatitude.setText(json.getString("lat"));
            tvLongitude.setText(json.getString("long"));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow closes this screen. The item is passed to the superclass in either
     * case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Adds a header for a category row (is_category "1") to assesssmentLinearLayout, not to
     * mainLinearLayout. generateAssessment appends its cards to that container later, so category
     * headers sit above all group cards.
     */
    void generateLabel(String parameter_name){
        TextView genlabeltxt = new TextView(this);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(30), convertDpToPixel(15), 0);
        genlabeltxt.setLayoutParams(tvLp);
        genlabeltxt.setTextAppearance(VisitView.this, R.style.HeaderTextStyle);
        genlabeltxt.setText(parameter_name);
        genlabeltxt.setTextColor(getResources().getColor(R.color.colorPrimary));
        assesssmentLinearLayout.addView(genlabeltxt);
    }
    /**
     * Draws one CardView per entry of groupMap, each holding one read-only widget per child answer
     * in that group, and appends it to assesssmentLinearLayout. It depends on generateView having
     * filled hashMapAssessment and groupMap, and generateView calls it only once, at its end. For
     * each card it also appends to jsonArray a JSONObject that maps each question id to its type
     * and the view created for it.
     */
    void generateAssessment() {

        for (Map.Entry m : groupMap.entrySet()) {

            // childCount is raised before any view is drawn, so the first card gets id 1 in a
            // fresh process. Every view in one card shares this id, so findViewById cannot tell
            // them apart.
            childCount++;
            // view groupwise
            CardView cardView = new CardView(this);
            LinearLayout.LayoutParams lpCardView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpCardView.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
            cardView.setLayoutParams(lpCardView);
            cardView.setRadius(9);
            cardView.setContentPadding(15, 15, 15, 15);
            LinearLayout linearLayout = new LinearLayout(getApplicationContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // If a group holds two answers to the same question id, the later put replaces the
            // earlier entry here, though both widgets are still drawn.
            JSONObject childObjects = new JSONObject();
            String groupNo = (String) m.getKey();
            List<JSONObject> list = (List<JSONObject>) m.getValue();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = list.get(i);
                allSpinnerHashMap = new HashMap<>();
                // Answers in a group are matched to child questions by question id. The i-th answer
                // is drawn with the type, text and options of the entry of hashMapAssessment
                // that carries the same question id.
                HashMap<String, String> questionMap = findChildQuestion(jsonObject.optString("questionId"));
                JSONObject questionObject = new JSONObject();
                // A text answer becomes an unfocusable EditText with the question text as its hint
                // and the stored VisitParamValue as its text.
                if (questionMap.get("questionType").toString().equals("text")) {
                    EditText editText = new EditText(this);
                    try {
                        questionObject.put("questionType", questionMap.get("questionType").toString());
                        questionObject.put("question", editText);
                        childObjects.put(questionMap.get("questionId").toString(), questionObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editText.setHint(questionMap.get("questionText").toString());
                    editText.setFocusable(false);
                    // A missing answer key is caught, and the field then shows only its hint.
                    try {
                        editText.setText(jsonObject.getString("answer").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    editText.setId(childCount);
                    linearLayout.addView(editText);
                } else if (questionMap.get("questionType").toString().equals("dropdown")) {
                    ArrayList<Dropdown> dropdownList = new ArrayList<>();
                    Spinner spinner = new Spinner(this);
                    try {
                        questionObject.put("questionType", questionMap.get("questionType").toString());
                        questionObject.put("question", spinner);
                        childObjects.put(questionMap.get("questionId").toString(), questionObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Option ids are split on commas and labels on semicolons, then paired by
                    // index. options must therefore hold at least as many entries as optionId.
                    dropdownIDList = new ArrayList(Arrays.asList(questionMap.get("optionId").toString().split(",")));
                    VisitView.this.dropdownList = new ArrayList(Arrays.asList(questionMap.get("options").toString().split(";")));
                    // Position 0 holds a prompt entry with id "0" that shows the question text,
                    // which shifts every real option down by one.
                    dropdownList.add(new Dropdown("0", questionMap.get("questionText").toString()));
                    int selectedOption = 0;
                    for (int j = 0; j < dropdownIDList.size(); j++) {
                        dropdownList.add(new Dropdown(dropdownIDList.get(j).toString(), VisitView.this.dropdownList.get(j).toString()));
                        try {
                            // selectedOption is the option index plus one because of the prompt.
                            // With option ids "5,7,9" and answer "7", j is 1 and position 2 is
                            // selected. With no match, the prompt at position 0 stays selected.
                            if (dropdownIDList.get(j).toString().equals(jsonObject.getString("answer"))) {
                                selectedOption = j + 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    spinner.setId(childCount);
                    Log.d("ID", String.valueOf(spinner.getId()));
                    ArrayAdapter arrayAdapter = new ArrayAdapter<Dropdown>(VisitView.this, android.R.layout.simple_spinner_dropdown_item, dropdownList);
                    spinner.setAdapter(arrayAdapter);
                    spinner.setSelection(selectedOption);
                    // setClickable(false) alone does not stop a Spinner from opening. The touch
                    // listener below consumes every touch, which keeps the list closed.
                    spinner.setClickable(false);

                    spinner.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            event.getAction();
                            return true;
                        }
                    });
                    linearLayout.addView(spinner);
                }
            }
            Log.d("value", list.toString());
            // Add JSONObject View
            try {
                // Beyond the earlier entry that generateView puts in, jsonArray gets one entry per
                // card.
                jsonArray.put(childObjects);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Remove JSONObject Image View
            ImageView ivRemove = new ImageView(this);
            allIvRemove.add(ivRemove);
            RelativeLayout.LayoutParams lpRemove = new RelativeLayout.LayoutParams(35, 35);
            lpRemove.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivRemove.setLayoutParams(lpRemove);
            ivRemove.setPadding(8, 8, 8, 8);
            ivRemove.setImageResource(R.drawable.close);
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("tvRemove", v.getParent().toString());
                    assesssmentLinearLayout.removeView((View) v.getParent().getParent());
                    int indexOfIvRemove = allIvRemove.indexOf(ivRemove);
                    Log.d("index", String.valueOf(allIvRemove.indexOf(ivRemove)));
                    jsonArray.remove(indexOfIvRemove);
                    allIvRemove.remove(indexOfIvRemove);
                }
            });
            // add linear layout to card view
            cardView.addView(linearLayout);
            // add card view to main view
            assesssmentLinearLayout.addView(cardView);
        }
    }

    /**
     * Searches hashMapAssessment in order and returns the first child question with the given id,
     * or null when none matches. Entries are added in question-list order, so if two share an id
     * the earlier one wins.
     */
    private HashMap<String, String> findChildQuestion(String questionId) {
        for (HashMap<String, String> questionMap : hashMapAssessment) {
            if (questionMap.get("questionId").equals(questionId)) {
                return questionMap;
            }
        }
        return null;
    }

    /**
     * Walks questionOption in order and chooses a branch by value_type, parent_id and is_category.
     * Top-level rows are drawn and filled from visitAnswers, and child text and dropdown rows are
     * only recorded for the group cards. After the loop, child answers are bucketed into groupMap
     * by group number and generateAssessment draws them. Each map value read here goes through
     * toString(), so the keys used by a row's branch must be present.
     */
    void generateView() {
        for(int i = 0; i < questionOption.size(); i++){
            HashMap<String, String> allQues = questionOption.get(i);

            //  Label
            if (allQues.get("value_type").toString().equals("label") &&
                    (allQues.get("is_category").toString().equals("1"))) {
                generateLabel(allQues.get("parameter_name").toString());
            }  else if (allQues.get("value_type").toString().equals("label") &&
                    allQues.get("is_category").toString().equals("0")) {
                // A non-category label becomes a section bar in mainLinearLayout with a black
                // background. Category labels go through generateLabel into the assessment
                // container instead.
                TextView genlabeltxt = new TextView(this);
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(30), convertDpToPixel(15), 0);
                genlabeltxt.setLayoutParams(tvLp);

                genlabeltxt.setTextAppearance(VisitView.this, R.style.HeaderTextStyle);
                genlabeltxt.setText(allQues.get("parameter_name").toString());
                genlabeltxt.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                genlabeltxt.setPadding(8, 8, 8, 8);
                genlabeltxt.setTextColor(getResources().getColor(R.color.b_home_d));
                mainLinearLayout.addView(genlabeltxt);
            }
            else if (allQues.get("value_type").toString().equals("text") && !allQues.get("parent_id").toString().equals("0")) {
                // A child text question gets no view here. Its definition goes into
                // hashMapAssessment, and each stored answer for it becomes one JSON entry carrying
                // the typed text (VisitParamValue) and the answer's group number.
                HashMap<String, String> questionMap = new HashMap<>();
                questionMap.put("questionId", allQues.get("question_id").toString());
                questionMap.put("questionText", allQues.get("parameter_name").toString());
                questionMap.put("questionType", "text");
                hashMapAssessment.add(questionMap);
                childArray.add(allQues.get("question_id").toString());
                for (int j = 0; j < visitAnswers.size(); j++) {
                    DOVisitData answers = visitAnswers.get(j);
                    JSONObject jsonObject = new JSONObject();
                    if (answers.VisitParamID.equals(allQues.get("question_id").toString())) {
                        Log.d("childName", answers.VisitParamValue);
                        try {
                            jsonObject.put("questionType", "text");
                            jsonObject.put("questionId", allQues.get("question_id").toString());
                            jsonObject.put("questionText", allQues.get("parameter_name").toString());
                            jsonObject.put("answer", answers.VisitParamValue);
                            jsonObject.put("groupNo", answers.VisitGroupNo);
                            jsonArrayAnswers.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if (allQues.get("value_type").toString().equals("dropdown") && !allQues.get("parent_id").toString().equals("0")) {
                // A child dropdown is handled like a child text question, but the answer kept is
                // the chosen option id (VisitParamValID). The option ids and labels are also kept
                // so generateAssessment can rebuild the list.
                HashMap<String, String> questionMap = new HashMap<>();
                questionMap.put("questionId", allQues.get("question_id").toString());
                questionMap.put("questionText", allQues.get("parameter_name").toString());
                String optionIds = allQues.get("option_ids").toString();
                String options = allQues.get("options").toString();
                questionMap.put("optionId", optionIds);
                questionMap.put("options", options);
                questionMap.put("questionType", "dropdown");
                hashMapAssessment.add(questionMap);
                levelArray.add(allQues.get("question_id").toString());
                for (int j = 0; j < visitAnswers.size(); j++) {
                    DOVisitData answers = visitAnswers.get(j);
                    JSONObject jsonObject = new JSONObject();
                    if (answers.VisitParamID.equals(allQues.get("question_id").toString())) {
                        try {
                            jsonObject.put("questionType", "dropdown");
                            jsonObject.put("questionId", allQues.get("question_id").toString());
                            jsonObject.put("questionText", allQues.get("parameter_name").toString());
                            jsonObject.put("answer", answers.VisitParamValID);
                            jsonObject.put("groupNo", answers.VisitGroupNo);
                            jsonArrayAnswers.put(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //     Spinner
            else if (allQues.get("value_type").toString().equals("dropdown") && allQues.get("parent_id").toString().equals("0")) {
                ArrayList<Dropdown> dropdownList = new ArrayList<>();
                Spinner visitDropdown = new Spinner(this);
                // The question id is kept as the spinner's tag. The program-16 check in the radio
                // branch uses this tag to find the spinner of question 55.
                visitDropdown.setTag(allQues.get("question_id").toString());
                LinearLayout.LayoutParams svlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                svlp.setMargins(convertDpToPixel(8), convertDpToPixel(0), convertDpToPixel(8), convertDpToPixel(0));
                visitDropdown.setLayoutParams(svlp);
                dropdownIDList = new ArrayList(Arrays.asList(allQues.get("option_ids").toString().split(",")));
                VisitView.this.dropdownList = new ArrayList(Arrays.asList(allQues.get("options").toString().split(";")));
                // As in generateAssessment, a prompt with id "0" sits at position 0, and option j
                // appears at position j + 1.
                dropdownList.add(new Dropdown("0", allQues.get("parameter_name").toString()));
                int selectedPosition=0;
                for (int j = 0; j < dropdownIDList.size(); j++) {
                    dropdownList.add(new Dropdown(dropdownIDList.get(j).toString(), VisitView.this.dropdownList.get(j).toString()));
                    try{
                        // Every answer is checked against every option. If several answers to this
                        // question match, the one with the highest option index wins; with no
                        // match, the prompt stays selected.
                        for(int k = 0; k < visitAnswers.size(); k++) {
                            DOVisitData answers = visitAnswers.get(k);
                            if (answers.VisitParamID.equals(allQues.get("question_id").toString()) &&
                                    dropdownIDList.get(j).toString().equals(answers.VisitParamValID)) {
                                selectedPosition = j + 1;
                            }
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter arrayAdapter = new ArrayAdapter<Dropdown>(this, android.R.layout.simple_spinner_dropdown_item, dropdownList);
                visitDropdown.setAdapter(arrayAdapter);
                visitDropdown.setSelection(selectedPosition);
                visitDropdown.setClickable(false);
                visitDropdown.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        event.getAction();
                        return true;
                    }
                });
                mainLinearLayout.addView(visitDropdown);
            }
            //     EditText
            else if ((allQues.get("value_type").toString().equals("text") && allQues.get("parent_id").toString().equals("0")) ||
                    (allQues.get("value_type").toString().equals("number") && allQues.get("parent_id").toString().equals("0"))) {
                // Top-level text and number questions become an unfocusable EditText inside a
                // TextInputLayout whose floating hint is the question text, filled from
                // VisitParamValue.
                LinearLayout.LayoutParams loayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                loayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                TextInputLayout textInputLayout = new TextInputLayout(this);
                textInputLayout.setLayoutParams(loayoutParams);
                LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                EditText visitEditText = new EditText(this);
                visitEditText.setLayoutParams(editTextParams);
                // For program 25, the question named exactly "Total Attendance 3-5" gets a fixed
                // Hindi hint in place of its stored name. Any other stored name keeps its own text
                // as the hint.
                if(allQues.get("parameter_name").toString().equals("Total Attendance 3-5")&&programID.equals("25")){
                    textInputLayout.setHint("अनामांकित बच्चों की उपस्थिति :");
                }else{
                    textInputLayout.setHint(allQues.get("parameter_name").toString());
                }
                visitEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                visitEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                visitEditText.setTextSize(15);
                visitEditText.setFocusable(false);

                // question_id is parsed before programID is checked, so every top-level text or
                // number question needs a numeric id. For program 16, ids 203 to 227 and 289 to
                // 293 are shown in the enrolment tables instead. Their generated fields are still
                // added to the layout, but with GONE visibility.
                if((Integer.parseInt(allQues.get("question_id").toString())>=203)&&(Integer.parseInt(allQues.get("question_id").toString())<=227)&&(programID.equals("16")))
                {
                    textInputLayout.setVisibility(View.GONE);
                }else if((Integer.parseInt(allQues.get("question_id").toString())>=289)&&(Integer.parseInt(allQues.get("question_id").toString())<=293)&&(programID.equals("16")))
                {
                    textInputLayout.setVisibility(View.GONE);
                }
                // If several answers match this question, the last one in visitAnswers is the one
                // shown.
                for(int k = 0; k < visitAnswers.size(); k++) {
                    DOVisitData answers = visitAnswers.get(k);
                    if(answers.VisitParamID.equals(allQues.get("question_id").toString())){
                        visitEditText.setText(answers.VisitParamValue);
                    }
                    // For program 16, this switch sees every answer on each pass, whatever
                    // question is being drawn. The tables are therefore filled on the first
                    // top-level text or number question and rewritten with the same values on
                    // later ones. Ids run in fives per class: boy enrol, boy present, girl enrol,
                    // girl present, then CWSN. Class one is 203 to 207 and class three is 213 to
                    // 217, so class n starts at 203 + 5 × (n − 1). Ids 289 to 293 give the average
                    // attendance of classes one to five.
                    if(programID.equals("16")){
                        switch (answers.VisitParamID) {
                            case "203":
                                etClassOneBoyEnroll.setText(answers.VisitParamValue);
                                break;
                            case "204":
                                etClassOneBoyPresent.setText(answers.VisitParamValue);
                                break;
                            case "205":
                                etClassOneGirlEnroll.setText(answers.VisitParamValue);
                                break;
                            case "206":
                                etClassOneGirlPresent.setText(answers.VisitParamValue);
                                break;
                            case "207":
                                etClassOneCWSN.setText(answers.VisitParamValue);
                                break;
                            case "208":
                                etClassTwoBoyEnroll.setText(answers.VisitParamValue);
                                break;
                            case "209":
                                etClassTwoBoyPresent.setText(answers.VisitParamValue);
                                break;
                            case "210":
                                etClassTwoGirlEnroll.setText(answers.VisitParamValue);
                                break;
                            case "211":
                                etClassTwoGirlPresent.setText(answers.VisitParamValue);
                                break;
                            case "212":
                                etClassTwoCWSN.setText(answers.VisitParamValue);
                                break;
                            case "213":
                                etClassThreeBoyEnroll.setText(answers.VisitParamValue);
                                break;
                            case "214":
                                etClassThreeBoyPresent.setText(answers.VisitParamValue);
                                break;
                            case "215":
                                etClassThreeGirlEnroll.setText(answers.VisitParamValue);
                                break;
                            case "216":
                                etClassThreeGirlPresent.setText(answers.VisitParamValue);
                                break;
                            case "217":
                                etClassThreeCWSN.setText(answers.VisitParamValue);
                                break;
                            case "218":
                                etClassFourBoyEnroll.setText(answers.VisitParamValue);
                                break;
                            case "219":
                                etClassFourBoyPresent.setText(answers.VisitParamValue);
                                break;
                            case "220":
                                etClassFourGirlEnroll.setText(answers.VisitParamValue);
                                break;
                            case "221":
                                etClassFourGirlPresent.setText(answers.VisitParamValue);
                                break;
                            case "222":
                                etClassFourCWSN.setText(answers.VisitParamValue);
                                break;
                            case "223":
                                etClassFiveBoyEnroll.setText(answers.VisitParamValue);
                                break;
                            case "224":
                                etClassFiveBoyPresent.setText(answers.VisitParamValue);
                                break;
                            case "225":
                                etClassFiveGirlEnroll.setText(answers.VisitParamValue);
                                break;
                            case "226":
                                etClassFiveGirlPresent.setText(answers.VisitParamValue);
                                break;
                            case "227":
                                etClassFiveCWSN.setText(answers.VisitParamValue);
                                break;
                            case "289":
                                etClassOneAvgAttendance.setText(answers.VisitParamValue);
                                break;
                            case "290":
                                etClassTwoAvgAttendance.setText(answers.VisitParamValue);
                                break;
                            case "291":
                                etClassThreeAvgAttendance.setText(answers.VisitParamValue);
                                break;
                            case "292":
                                etClassFourAvgAttendance.setText(answers.VisitParamValue);
                                break;
                            case "293":
                                etClassFiveAvgAttendance.setText(answers.VisitParamValue);
                                break;
                        }
                    }
                }

                textInputLayout.addView(visitEditText);
                mainLinearLayout.addView(textInputLayout);
            }
            //     EditText for child number questions
            else if ((allQues.get("value_type").toString().equals("text") && allQues.get("parent_id").toString().equals("0")) ||
                    (allQues.get("value_type").toString().equals("number") && !allQues.get("parent_id").toString().equals("0"))) {
                // Only number questions with a non-zero parent reach this branch, because
                // top-level text questions are taken by the branch above. Unlike child text and
                // dropdown questions, these are drawn directly in mainLinearLayout and not in a
                // group card.
                LinearLayout.LayoutParams loayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                loayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                TextInputLayout textInputLayout = new TextInputLayout(this);
                textInputLayout.setLayoutParams(loayoutParams);
                LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                EditText visitEditText = new EditText(this);
                visitEditText.setLayoutParams(editTextParams);
                visitEditText.setHint(allQues.get("parameter_name").toString());
                visitEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                visitEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                visitEditText.setTextSize(15);
                visitEditText.setFocusable(false);

                for(int k = 0; k < visitAnswers.size(); k++) {
                    DOVisitData answers = visitAnswers.get(k);
                    if(answers.VisitParamID.equals(allQues.get("question_id").toString())){
                        visitEditText.setText(answers.VisitParamValue);
                    }
                }

                textInputLayout.addView(visitEditText);
                mainLinearLayout.addView(textInputLayout);
            }
            //     CheckBox
            else if ((allQues.get("value_type").toString().equals("checkbox") || allQues.get("value_type").equals("multisel")) && allQues.get("parent_id").toString().equals("0")) {
                // A checkbox or multisel question is skipped entirely in two cases: question 137
                // when an answer to 136 has option 401 or 402, and question 139 when an answer to
                // 138 has option 415 or 416. The check reads visitAnswers, not drawn views, so the
                // order of the question list does not matter here.
                Boolean qtu137_check=false;
                Boolean qtu139_check=false;

                for(int k = 0; k < visitAnswers.size(); k++) {
                    DOVisitData answers = visitAnswers.get(k);
                    if (answers.VisitParamID.equals("136") && (answers.VisitParamValID.equals("401") || answers.VisitParamValID.equals("402"))
                            && allQues.get("question_id").equals("137")) {
                        qtu137_check = true;
                    }
                    if (answers.VisitParamID.equals("138") && (answers.VisitParamValID.equals("415") || answers.VisitParamValID.equals("416"))
                            && allQues.get("question_id").equals("139")) {
                        qtu139_check = true;
                    }
                }
                if(qtu137_check || qtu139_check){
                    // continue also skips the classConducted hiding pass at the end of this
                    // iteration; the next question that is drawn applies it again.
                    continue;
                }
                TextView genlabeltxt = new TextView(this);
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(30), convertDpToPixel(15), convertDpToPixel(15));
                genlabeltxt.setLayoutParams(tvLp);

                genlabeltxt.setTextAppearance(VisitView.this, R.style.HeaderTextStyle);
                genlabeltxt.setText(allQues.get("parameter_name").toString());
                genlabeltxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                mainLinearLayout.addView(genlabeltxt);
                LinearLayout.LayoutParams cblayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                cblayoutParams.setMargins(convertDpToPixel(30), 0, convertDpToPixel(5), 0);

                String optionIds = allQues.get("option_ids").toString();
                String options = allQues.get("options").toString();
                // Ids (comma-separated) and labels (semicolon-separated) are paired by index, so
                // ids "10,11" with labels "Yes;No" give two boxes. There must be at least as many
                // labels as ids.
                optionIDList = new ArrayList(Arrays.asList(optionIds.split(",")));
                optionList = new ArrayList(Arrays.asList(options.split(";")));

                // Each option gets its own TableRow, added straight to mainLinearLayout. The
                // option id is the id of both the row and its checkbox, so ids must parse as
                // integers.
                for (int j = 0; j < optionIDList.size(); j++) {
                    TableRow cbtableRow = new TableRow(this);
                    cbtableRow.setId(Integer.parseInt(optionIDList.get(j).toString()));
                    cbtableRow.setLayoutParams(cblayoutParams);

                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setTag(optionIDList.get(j).toString());
                    checkBox.setId(Integer.parseInt(optionIDList.get(j).toString()));
                    checkBox.setText(optionList.get(j).toString());
                    checkBox.setTextSize((float) convertSpToPixels(6, context));
                    checkBox.setTextColor(getResources().getColor(R.color.radioColor));
                    checkBox.setClickable(false);
                    // Unlike the radio branch, every matching answer checks its box, so several
                    // options can show as checked for one question.
                    for (int k = 0; k < visitAnswers.size(); k++) {
                        DOVisitData answers = visitAnswers.get(k);
                        if (answers.VisitParamID.equals(allQues.get("question_id").toString()) &&
                                optionIDList.get(j).toString().equals(answers.VisitParamValID)) {
                            checkBox.setChecked(true);
                        }
                    }
                    cbtableRow.addView(checkBox);
                    mainLinearLayout.addView(cbtableRow);
                }
            }
            //     Date
            else if(allQues.get("value_type").toString().equals("date")&& allQues.get("parent_id").toString().equals("0")){
                // A date question is drawn as an unfocusable EditText, with the question id as its
                // view id, beside a calendar icon aligned right in a RelativeLayout. If several
                // answers match, the field shows the last stored VisitParamValue.
                LinearLayout.LayoutParams loayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                loayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                RelativeLayout linearLayout = new RelativeLayout(this);
                TextInputLayout dateTextInputLayout= new TextInputLayout(this);
                dateTextInputLayout.setLayoutParams(loayoutParams);
                LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                editTextParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                EditText dateEditText = new EditText(this);
                dateEditText.setId(Integer.parseInt(allQues.get("question_id").toString()));
                dateEditText.setLayoutParams(editTextParams);
                dateEditText.setHint(allQues.get("parameter_name").toString());

                dateEditText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                dateEditText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                dateEditText.setTextSize(15);
                for (int k = 0; k < visitAnswers.size(); k++) {
                    DOVisitData answers = visitAnswers.get(k);
                    if (answers.VisitParamID.equals(allQues.get("question_id").toString())) {
                        dateEditText.setText(answers.VisitParamValue);

                    }
                }
                dateEditText.setFocusable(false);
                RelativeLayout.LayoutParams dateButtonParams=new RelativeLayout.LayoutParams(convertDpToPixel(40), convertDpToPixel(40));
                dateButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dateButtonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                dateButtonParams.setMargins(convertDpToPixel(15), 15, convertDpToPixel(15), 0);
                ImageView dateButton= new ImageView(this);
                dateButton.setLayoutParams(dateButtonParams);
                dateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                dateButton.setImageDrawable(getResources().getDrawable(R.drawable.calendar));
                dateButton.setPadding(5, 5, 5, 5);
                dateTextInputLayout.addView(dateEditText);
                linearLayout.addView(dateTextInputLayout);
                linearLayout.addView(dateButton);
                mainLinearLayout.addView(linearLayout);
            }
            //     RadioGroup
            else{
                // Every row that no earlier branch takes ends up here, including any value_type
                // not listed above and checkbox or date rows with a non-zero parent. Each is drawn
                // as a label plus a vertical radio group tagged with the question id as an
                // Integer.
                TextView genlabeltxt = new TextView(this);
                LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(30), convertDpToPixel(15), 0);
                genlabeltxt.setLayoutParams(tvLp);
                genlabeltxt.setTextAppearance(VisitView.this, R.style.HeaderTextStyle);
                genlabeltxt.setText(allQues.get("parameter_name").toString());
                genlabeltxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                mainLinearLayout.addView(genlabeltxt);

                RadioGroup rgv = new RadioGroup(this);
                rgv.setOrientation(RadioGroup.VERTICAL);
                RadioGroup.LayoutParams rprms;
                LinearLayout.LayoutParams lpRadioGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                lpRadioGroup.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
                rgv.setLayoutParams(lpRadioGroup);
                rgv.setTag(Integer.parseInt(allQues.get("question_id").toString()));

                String optionIds = allQues.get("option_ids").toString();
                String options = allQues.get("options").toString();
                optionIDList = new ArrayList(Arrays.asList(optionIds.split(",")));
                optionList = new ArrayList(Arrays.asList(options.split(";")));
                String result = "";
                // The loop stops at the first answer for this question, so result is that answer's
                // option id, or empty if there is none. The program checks below therefore see
                // only answers listed before that match.
                for (int k = 0; k < visitAnswers.size(); k++) {
                    DOVisitData answers = visitAnswers.get(k);
                    if (answers.VisitParamID.equals(allQues.get("question_id").toString())) {
                        result = answers.VisitParamValID;
                        break;
                    }

                    // For program 15, option 178 on question 51 clears classConducted, and the
                    // hiding pass at the end of this iteration then takes effect.
                    if(programID.equals("15") && answers.VisitParamID.equals("51") && answers.VisitParamValID.equals("178")){
                        classConducted = false;
                    }
                    // For program 16, option 184 on question 54 hides the spinner tagged "55".
                    // That spinner must already be in mainLinearLayout at index 2 or later, which
                    // means question 55 came earlier in questionOption.
                    if(programID.equals("16") && answers.VisitParamID.equals("54") && answers.VisitParamValID.equals("184")){
                        int count = mainLinearLayout.getChildCount();
                        for (int a=2; a<count;a++) {
                            View child = mainLinearLayout.getChildAt(a);
                            if(child instanceof Spinner){
                                Spinner spinner = (Spinner) child;

                                    if(spinner.getTag().equals("55")){
                                        spinner.setVisibility(View.GONE);
                                    }
                            }
                        }
                    }
                }
                // Each option id becomes a radio button id, so option ids must parse as integers.
                for (int k = 0; k < optionIDList.size(); k++) {
                    RadioButton rb = new RadioButton(VisitView.this);
                    rb.setText(optionList.get(k).toString());
                    rb.setTag(optionIDList.get(k).toString());
                    rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
                    rprms.setMargins(convertDpToPixel(15), 0, convertDpToPixel(5), 0);
                    rb.setLayoutParams(rprms);
                    rb.setId(Integer.parseInt(optionIDList.get(k).toString()));

                    // Only the stored option is checked and stays enabled; the others are
                    // disabled. When result is empty, no button is checked and all are disabled.
                    if (optionIDList.get(k).toString().equals(result)) {
                        rb.setChecked(true);
                        rb.setEnabled(true);
                    } else {
                        rb.setEnabled(false);
                    }
                    rb.setTextSize((float) convertSpToPixels(6, context));
                    rb.setTextColor(getResources().getColor(R.color.radioColor));
                    rgv.addView(rb);
                }
                mainLinearLayout.addView(rgv);
            }

            // Once classConducted is false, this runs after every remaining question. It hides the
            // direct children from index 2 on that are TextViews, RadioGroups, TextInputLayouts,
            // Spinners, checkbox TableRows or date RelativeLayouts, both those already added and
            // those added later.
            if(!classConducted){
                // The pass runs after the current question's views are added, so those views are
                // hidden in the same iteration.
                int count = mainLinearLayout.getChildCount();
                for (int a=2; a<count;a++) {
                    View child = mainLinearLayout.getChildAt(a);
                    if(child instanceof TextView || child instanceof RadioGroup || child instanceof TextInputLayout
                            || child instanceof Spinner || child instanceof TableRow || child instanceof RelativeLayout){
                        child.setVisibility(View.GONE);
                    }
                }
            }
        }

        try {
            jsonArray.put(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // group the child answers by their group number

        for(int i = 0; i < jsonArrayAnswers.length(); i++) {
            // An answer without groupNo throws inside the try and is only logged, so it joins no
            // group and is never drawn. Group keys are strings, so "1" and "01" produce separate
            // cards.
            try {
                JSONObject insideObject = jsonArrayAnswers.getJSONObject(i);
                String groupNo = insideObject.getString("groupNo");
                // create group
                if(groupMap.containsKey(groupNo)) {
                    // Within a group, answers keep their jsonArrayAnswers order, which follows the
                    // question-list order and then the visitAnswers order.
                    List<JSONObject> childList = groupMap.get(groupNo);
                    childList.add(insideObject);
                } else {
                    ArrayList<JSONObject> childList = new ArrayList<>();
                    childList.add(insideObject);
                    groupMap.put(groupNo, childList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is called last, after every child answer has been grouped. If it were called
        // earlier, it would find groupMap empty or only partly filled.
        generateAssessment();
    }

    /* This method is used to convert dp units to pixel units */
    public int convertDpToPixel(int dp) {
        // Scales by screen density and truncates toward zero. 15 dp at density 2.0 gives 30 px,
        // and 15 dp at density 1.5 gives 22 px (22.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Multiplies by scaledDensity, which includes the user's font scale, so 8 sp at a
     * scaledDensity of 3.0 returns 24.0. The result is a float and is not rounded.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
