/*
 * Shows one saved test record as a filled-in form whose choice buttons are locked to the stored
 * choices. The record is selected by the IDs passed in the launching Intent. onCreate does all the
 * work in a fixed order: it binds every view, reads the school, village, program settings and test
 * row from DBHelper while the database is open, and optionally builds a class picker. It then
 * decides which sections are visible from the state ID, the program ID and the program's test
 * parameters. Last, it copies the stored values, including several nested JSON blobs, into the
 * fields. The two unit helpers size the views that onCreate creates at runtime.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOTest;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Screen for viewing one saved test record; every input is found once in onCreate and no other
 * method writes to them afterwards.
 */
public class TestView extends AppCompatActivity {
    /**
     * Section rows that onCreate shows or hides per state and program; each wraps one of the
     * numeric fields below.
     */
    RelativeLayout containerLangBeginner, containerLangLetter, containerLangWord, containerLangPara, containerLangStory,
            containerEnglishBeginner, containerEnglishLetter, containerEnglishWord, containerEnglishPara, containerEnglishStory,
            containerMathBeginner, containerMath1, containerMath10, containerMath100, containerMathAddition,
            containerMathSubtraction, containerMathMultiplication, containerMathDivision, containerMathFractionA,
            containerMathFractionB, containerWordProblem, containerWordProblemQ2A, containerWordProblemQ2B,
            containerOperateBeginner, containerMathOperationAdd, containerMathOperationSub, containerMathOperationMul,
            containerMathOperationDiv, containerMeasureGeoQ1, containerMeasureGeoQ2,
            containerEngBeginner, containerEngCapital, containerEngSmall, containerEngWord, containerEngSentence;
    /**
     * Only bound in onCreate; the visibility rules do not touch it, so it keeps whatever
     * visibility the layout gives it.
     */
    private RelativeLayout containerOperationalBeginner;
    /**
     * Question-wise rows, hidden as a baseline and made visible only in the program 13 or 3
     * branch, unless state 8 takes precedence.
     */
    RelativeLayout containerLangQ1, containerLangQ2, containerLangQ3, containerLangQ4, containerLangQ5, containerLangQ6,
            containerMathQ1, containerMathQ2, containerOperateQ1, containerOperateQ2, containerOperateQ3, containerOperateQ4,
            containerOperateQ5, containerOperateQ6;
    TextView tvSchoolName, tvVillageName;
    EditText etDate;
    EditText etTotalStudents;
    EditText etLangBeginner, etLangLetter, etLangWord, etLangPara, etLangStory,
            etEnglishBeginner, etEnglishLetter, etEnglishWord, etEnglishPara, etEnglishStory,
            etMathBeginner, etMath1, etMath10, etMath100, etMathAddition,
            etMathSubtraction, etMathMultiplication, etMathDivision, etMathFractionA, etMathFractionB, etWordProblem,
            etWordProblemQ2A, etWordProblemQ2B, etOperateBeginner;
    /**
     * Language question counts, filled only from the Q1, Q2 and Q3 objects of the record's
     * LangLearningLevels JSON.
     */
    EditText etQ1ACorrect, etQ1AIncorrect, etQ1ANotAttempted, etQ1BCorrect, etQ1BIncorrect, etQ1BNotAttempted,
            etQ2ACorrect, etQ2AIncorrect, etQ2ANotAttempted,
            etQ3ACorrect, etQ3AIncorrect, etQ3ANotAttempted, etQ3BCorrect, etQ3BIncorrect, etQ3BNotAttempted,
            etQ3CCorrect, etQ3CIncorrect, etQ3CNotAttempted;
    /**
     * Math Q1 and Q2 counts, filled from MathLearningLevels in the same try block as the language
     * questions.
     */
    EditText etMathQ1Correct, etMathQ1Incorrect, etMathQ1NotAttempted, etMathQ2Correct, etMathQ2Incorrect, etMathQ2NotAttempted;
    /**
     * Operation counts taken from the Q4, Q5 and Q6 objects of MathLearningLevels; for example,
     * etOperateQ5B reads Q5.B even though it is bound to an operate_q3a view ID.
     */
    EditText etOperateAddQ4Correct, etOperateAddQ4Incorrect, etOperateAddQ4NotAttempted, etOperateSubQ4Correct, etOperateSubQ4Incorrect, etOperateSubQ4NotAttempted,
            etOperateQ5ACorrect, etOperateQ5AIncorrect, etOperateQ5ANotAttempted, etOperateQ5BCorrect, etOperateQ5BIncorrect, etOperateQ5BNotAttempted,
            etOperateQ6ACorrect, etOperateQ6AIncorrect, etOperateQ6ANotAttempted, etOperateQ6BCorrect, etOperateQ6BIncorrect, etOperateQ6BNotAttempted;
    EditText etEngBeginner, etEngCapital, etEngWord, etEngSmall, etEngSentence;
    /**
     * Operation and measurement-geometry fields are filled only for program 16, and only the
     * incorrect and correct ones, from the cannot_do and can_do keys.
     */
    EditText etAddNotAttempted, etAddIncorrect, etAddCorrect;
    EditText etSubNotAttempted, etSubIncorrect, etSubCorrect;
    EditText etMulNotAttempted, etMulIncorrect, etMulCorrect;
    EditText etDivNotAttempted, etDivIncorrect, etDivCorrect;
    EditText etMeasureGeoQ1NotAttempted, etMeasureGeoQ1Incorrect, etMeasureGeoQ1Correct;
    EditText etMeasureGeoQ2NotAttempted, etMeasureGeoQ2Incorrect, etMeasureGeoQ2Correct;
    RadioButton rbBL, rbML, rbEL;
    /**
     * state_id starts empty and is replaced by the database value before any comparison;
     * selectedClassID is set only when per-class data is on.
     */
    String radioDataClass, selectedClassID, state_id = "";
    private TextView tvLanguageLearning, tvRecognitionLevel, tvMathLearning, tvOperationLevel, tvEngLearningLevel, tvMathLearningLevel;
    RadioButton rbPresent, rbNotPresent, rbVerified, rbNotVerified;
    LinearLayout containerEngQue, presentDuringTest, testingVerified;
    /**
     * Result of DBHelper.getTest; only element 0 is ever read, so an empty list makes onCreate
     * throw IndexOutOfBoundsException.
     */
    ArrayList<DOTest> doTest;
    DBHelper dbHelper;
    Toolbar toolbar;
    Context context;
    private LinearLayout childClassesLinearLayout, operationMeasurementGeometry;
    private TextInputLayout tiWordProblemQ1, tiWordProblemQ2A;
    /**
     * SPID, PID and ID come from the Intent extras; the program and per-class settings are read
     * from the database.
     */
    private String SPID = "", PID = "", ID = "", FORM_TYPE = "", perClassData, supportingClasses;
    /**
     * Raw list of the class labels split from supportingClasses; it is used to build the class
     * radio buttons.
     */
    private ArrayList classList;

    /**
     * Binds the views, loads the record and program settings, applies the visibility rules, then
     * fills the fields. Visibility is set before the values are written, and several later rules
     * overwrite earlier ones, so the order of the blocks decides what is finally shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before findViewById can return any of the views below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_view);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar so the up arrow can be handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The title is hidden; the layout's own text views show the school and village instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        etDate = (EditText) findViewById(R.id.test_date);
        etTotalStudents = (EditText) findViewById(R.id.test_total_students);
        etLangBeginner = (EditText) findViewById(R.id.test_lang_beginner);
        etLangLetter = (EditText) findViewById(R.id.test_lang_letter);
        etLangWord = (EditText) findViewById(R.id.test_lang_word);
        etLangPara = (EditText) findViewById(R.id.test_lang_para);
        etLangStory = (EditText) findViewById(R.id.test_lang_story);
        etEnglishBeginner = (EditText) findViewById(R.id.test_eng_beginner);
        etEnglishLetter = (EditText) findViewById(R.id.test_eng_letter);
        etEnglishWord = (EditText) findViewById(R.id.test_eng_word);
        etEnglishPara = (EditText) findViewById(R.id.test_eng_para);
        etEnglishStory = (EditText) findViewById(R.id.test_eng_story);
        etMathBeginner = (EditText) findViewById(R.id.test_math_beginner);
        etMath1 = (EditText) findViewById(R.id.test_math_1_9);
        etMath10 = (EditText) findViewById(R.id.test_math_10_99);
        etMath100 = (EditText) findViewById(R.id.test_math_100_999);
        etMathAddition = (EditText) findViewById(R.id.test_math_addition);
        etOperateBeginner = (EditText) findViewById(R.id.test_operate_beginner);
        etMathSubtraction = (EditText) findViewById(R.id.test_math_subtraction);
        etMathMultiplication = (EditText) findViewById(R.id.test_math_multiplication);
        etMathDivision = (EditText) findViewById(R.id.test_math_division);
        etMathFractionA = (EditText) findViewById(R.id.test_math_a_fraction);
        etMathFractionB = (EditText) findViewById(R.id.test_math_b_fraction);
        etWordProblem = (EditText) findViewById(R.id.test_math_word_q1);
        etWordProblemQ2A = (EditText) findViewById(R.id.test_math_word_q2_a);
        etWordProblemQ2B = (EditText) findViewById(R.id.test_math_word_q2_b);

        // The text input layouts are kept so program 23 can change the floating hints of the
        // word-problem fields.
        tiWordProblemQ1 = (TextInputLayout) findViewById(R.id.text_input_word_q1);
        tiWordProblemQ2A = (TextInputLayout) findViewById(R.id.text_input_word_q2_a);
        etEngBeginner = (EditText) findViewById(R.id.test_engLearning_beginner);
        etEngCapital = (EditText) findViewById(R.id.eng_capital);
        etEngWord = (EditText) findViewById(R.id.eng_word);
        etEngSmall = (EditText) findViewById(R.id.eng_small);
        etEngSentence = (EditText) findViewById(R.id.eng_sentence);
        etAddNotAttempted = (EditText) findViewById(R.id.math_operation_addition_not_attempted);
        etAddIncorrect = (EditText) findViewById(R.id.math_operation_addition_incorrect);
        etAddCorrect = (EditText) findViewById(R.id.math_operation_addition_correct);

        etSubNotAttempted = (EditText) findViewById(R.id.math_operation_subtraction_not_attempted);
        etSubIncorrect = (EditText) findViewById(R.id.math_operation_subtraction_incorrect);
        etSubCorrect = (EditText) findViewById(R.id.math_operation_subtraction_correct);

        etMulNotAttempted = (EditText) findViewById(R.id.math_operation_multiplication_not_attempted);
        etMulIncorrect = (EditText) findViewById(R.id.math_operation_multiplication_incorrect);
        etMulCorrect = (EditText) findViewById(R.id.math_operation_multiplication_correct);

        etDivNotAttempted = (EditText) findViewById(R.id.math_operation_division_not_attempted);
        etDivIncorrect = (EditText) findViewById(R.id.math_operation_division_incorrect);
        etDivCorrect = (EditText) findViewById(R.id.math_operation_division_correct);

        etMeasureGeoQ1NotAttempted = (EditText) findViewById(R.id.math_measurement_geometry_q1_not_attempted);
        etMeasureGeoQ1Incorrect = (EditText) findViewById(R.id.math_measurement_geometry_q1_incorrect);
        etMeasureGeoQ1Correct = (EditText) findViewById(R.id.math_measurement_geometry_q1_correct);

        etMeasureGeoQ2NotAttempted = (EditText) findViewById(R.id.math_measurement_geometry_q2_not_attempted);
        etMeasureGeoQ2Incorrect = (EditText) findViewById(R.id.math_measurement_geometry_q2_incorrect);
        etMeasureGeoQ2Correct = (EditText) findViewById(R.id.math_measurement_geometry_q2_correct);
        rbBL = (RadioButton) findViewById(R.id.test_bl);
        rbML = (RadioButton) findViewById(R.id.test_ml);
        rbEL = (RadioButton) findViewById(R.id.test_el);
        rbPresent = (RadioButton) findViewById(R.id.test_present);
        rbNotPresent = (RadioButton) findViewById(R.id.test_not_present);
        rbVerified = (RadioButton) findViewById(R.id.test_verified);
        rbNotVerified = (RadioButton) findViewById(R.id.test_not_verified);
        containerLangBeginner = (RelativeLayout) findViewById(R.id.test_lang_beginner_container);
        containerLangLetter = (RelativeLayout) findViewById(R.id.test_lang_letter_container);
        containerLangWord = (RelativeLayout) findViewById(R.id.test_lang_word_container);
        containerLangPara = (RelativeLayout) findViewById(R.id.test_lang_para_container);
        containerLangStory = (RelativeLayout) findViewById(R.id.test_lang_story_container);

        // The English question block for program 12; it is only ever made visible, never hidden,
        // here.
        containerEngQue = (LinearLayout) findViewById(R.id.containerEngQue);

        containerEnglishBeginner = (RelativeLayout) findViewById(R.id.test_eng_beginner_container);
        containerEnglishLetter = (RelativeLayout) findViewById(R.id.test_eng_letter_container);
        containerEnglishWord = (RelativeLayout) findViewById(R.id.test_eng_word_container);
        containerEnglishPara = (RelativeLayout) findViewById(R.id.test_eng_para_container);
        containerEnglishStory = (RelativeLayout) findViewById(R.id.test_eng_story_container);

        containerMathBeginner = (RelativeLayout) findViewById(R.id.test_math_beginner_container);
        containerMath1 = (RelativeLayout) findViewById(R.id.test_math_1_9_container);
        containerMath10 = (RelativeLayout) findViewById(R.id.test_math_10_99_container);
        containerMath100 = (RelativeLayout) findViewById(R.id.test_math_100_999_container);
        containerOperateBeginner = (RelativeLayout) findViewById(R.id.test_operate_beginner_container);
        containerMathAddition = (RelativeLayout) findViewById(R.id.test_math_addition_container);
        containerMathSubtraction = (RelativeLayout) findViewById(R.id.test_math_subtraction_container);
        containerMathMultiplication = (RelativeLayout) findViewById(R.id.test_math_multiplication_container);
        containerMathDivision = (RelativeLayout) findViewById(R.id.test_math_division_container);
        containerMathFractionA = (RelativeLayout) findViewById(R.id.test_math_a_fraction_container);
        containerMathFractionB = (RelativeLayout) findViewById(R.id.test_math_b_fraction_container);
        containerWordProblem = (RelativeLayout) findViewById(R.id.test_math_word_q1_container);
        containerWordProblemQ2A = (RelativeLayout) findViewById(R.id.test_math_word_q2_a_container);
        containerWordProblemQ2B = (RelativeLayout) findViewById(R.id.test_math_word_q2_b_container);
        containerOperationalBeginner = (RelativeLayout) findViewById(R.id.test_operational_beginner_container);

        containerEngBeginner = (RelativeLayout) findViewById(R.id.test_engLearning_beginner_container);
        containerEngCapital = (RelativeLayout) findViewById(R.id.eng_capital_container);
        containerEngSmall = (RelativeLayout) findViewById(R.id.eng_small_container);
        containerEngWord = (RelativeLayout) findViewById(R.id.eng_word_container);
        containerEngSentence = (RelativeLayout) findViewById(R.id.eng_sentence_container);

        containerMathOperationAdd = (RelativeLayout) findViewById(R.id.math_operation_addition);
        containerMathOperationSub = (RelativeLayout) findViewById(R.id.math_operation_subtraction);
        containerMathOperationMul = (RelativeLayout) findViewById(R.id.math_operation_multiplication);
        containerMathOperationDiv = (RelativeLayout) findViewById(R.id.math_operation_division);
        containerMeasureGeoQ1 = (RelativeLayout) findViewById(R.id.math_measurement_geometry_q1);
        containerMeasureGeoQ2 = (RelativeLayout) findViewById(R.id.math_measurement_geometry_q2);

        containerLangQ1 = (RelativeLayout) findViewById(R.id.langQ1);
        containerLangQ2 = (RelativeLayout) findViewById(R.id.langQ2);
        containerLangQ3 = (RelativeLayout) findViewById(R.id.langQ3);
        containerLangQ4 = (RelativeLayout) findViewById(R.id.langQ4);
        containerLangQ5 = (RelativeLayout) findViewById(R.id.langQ5);
        containerLangQ6 = (RelativeLayout) findViewById(R.id.langQ6);
        containerMathQ1 = (RelativeLayout) findViewById(R.id.mathQ1);
        containerMathQ2 = (RelativeLayout) findViewById(R.id.mathQ2);
        containerOperateQ1 = (RelativeLayout) findViewById(R.id.operateQ1);
        containerOperateQ2 = (RelativeLayout) findViewById(R.id.operateQ2);
        containerOperateQ3 = (RelativeLayout) findViewById(R.id.operateQ3);
        containerOperateQ4 = (RelativeLayout) findViewById(R.id.operateQ4);
        containerOperateQ5 = (RelativeLayout) findViewById(R.id.operateQ5);
        containerOperateQ6 = (RelativeLayout) findViewById(R.id.operateQ6);
        tvSchoolName = (TextView) findViewById(R.id.test_school_name);
        tvVillageName = (TextView) findViewById(R.id.test_village_name);
        tvLanguageLearning = (TextView) findViewById(R.id.language_learning);
        tvRecognitionLevel = (TextView) findViewById(R.id.recognition_level);
        tvMathLearning = (TextView) findViewById(R.id.math_learning);
        tvOperationLevel = (TextView) findViewById(R.id.operationLevels);
        tvEngLearningLevel = (TextView) findViewById(R.id.engLearningLevels);
        tvMathLearningLevel = (TextView) findViewById(R.id.math_learning_level);
        etQ1ANotAttempted = (EditText) findViewById(R.id.q1a_not_attempted);
        etQ1AIncorrect = (EditText) findViewById(R.id.q1a_incorrect);
        etQ1ACorrect = (EditText) findViewById(R.id.q1a_correct);

        etQ1BNotAttempted = (EditText) findViewById(R.id.q1b_not_attempted);
        etQ1BIncorrect = (EditText) findViewById(R.id.q1b_incorrect);
        etQ1BCorrect = (EditText) findViewById(R.id.q1b_correct);

        etQ2ANotAttempted = (EditText) findViewById(R.id.q2a_not_attempted);
        etQ2AIncorrect = (EditText) findViewById(R.id.q2a_incorrect);
        etQ2ACorrect = (EditText) findViewById(R.id.q2a_correct);

        etQ3ANotAttempted = (EditText) findViewById(R.id.q3a_not_attempted);
        etQ3AIncorrect = (EditText) findViewById(R.id.q3a_incorrect);
        etQ3ACorrect = (EditText) findViewById(R.id.q3a_correct);

        etQ3BNotAttempted = (EditText) findViewById(R.id.q3b_not_attempted);
        etQ3BIncorrect = (EditText) findViewById(R.id.q3b_incorrect);
        etQ3BCorrect = (EditText) findViewById(R.id.q3b_correct);

        etQ3CNotAttempted = (EditText) findViewById(R.id.q3c_not_attempted);
        etQ3CIncorrect = (EditText) findViewById(R.id.q3c_incorrect);
        etQ3CCorrect = (EditText) findViewById(R.id.q3c_correct);
        etMathQ1NotAttempted = (EditText) findViewById(R.id.q1_not_attempted);
        etMathQ1Incorrect = (EditText) findViewById(R.id.q1_incorrect);
        etMathQ1Correct = (EditText) findViewById(R.id.q1_correct);

        etMathQ2NotAttempted = (EditText) findViewById(R.id.q2_not_attempted);
        etMathQ2Incorrect = (EditText) findViewById(R.id.q2_incorrect);
        etMathQ2Correct = (EditText) findViewById(R.id.q2_correct);
        etOperateAddQ4NotAttempted = (EditText) findViewById(R.id.operate_q1a_not_attempted);
        etOperateAddQ4Incorrect = (EditText) findViewById(R.id.operate_q1a_incorrect);
        etOperateAddQ4Correct = (EditText) findViewById(R.id.operate_q1a_correct);

        etOperateSubQ4NotAttempted = (EditText) findViewById(R.id.operate_q1b_not_attempted);
        etOperateSubQ4Incorrect = (EditText) findViewById(R.id.operate_q1b_incorrect);
        etOperateSubQ4Correct = (EditText) findViewById(R.id.operate_q1b_correct);

        etOperateQ5ANotAttempted = (EditText) findViewById(R.id.operate_q2a_not_attempted);
        etOperateQ5AIncorrect = (EditText) findViewById(R.id.operate_q2a_incorrect);
        etOperateQ5ACorrect = (EditText) findViewById(R.id.operate_q2a_correct);

        etOperateQ5BNotAttempted = (EditText) findViewById(R.id.operate_q3a_not_attempted);
        etOperateQ5BIncorrect = (EditText) findViewById(R.id.operate_q3a_incorrect);
        etOperateQ5BCorrect = (EditText) findViewById(R.id.operate_q3a_correct);

        etOperateQ6ANotAttempted = (EditText) findViewById(R.id.operate_q3b_not_attempted);
        etOperateQ6AIncorrect = (EditText) findViewById(R.id.operate_q3b_incorrect);
        etOperateQ6ACorrect = (EditText) findViewById(R.id.operate_q3b_correct);

        etOperateQ6BNotAttempted = (EditText) findViewById(R.id.operate_q3c_not_attempted);
        etOperateQ6BIncorrect = (EditText) findViewById(R.id.operate_q3c_incorrect);
        etOperateQ6BCorrect = (EditText) findViewById(R.id.operate_q3c_correct);

        childClassesLinearLayout = (LinearLayout) findViewById(R.id.childClassesLinearLayout);
        operationMeasurementGeometry = (LinearLayout) findViewById(R.id.operation_measurement_geometry);
        presentDuringTest = (LinearLayout) findViewById(R.id.present_during_test);
        testingVerified = (LinearLayout) findViewById(R.id.testing_verified);
        // SPID, PID and ID are required extras: PID is compared with equals throughout onCreate,
        // so a missing ProgramID makes it throw NullPointerException.
        Intent intent = getIntent();
        SPID = intent.getStringExtra("SchoolProgramID");
        PID = intent.getStringExtra("ProgramID");
        ID = intent.getStringExtra("ID");

        // Every DBHelper lookup below runs between open() and the close() after the class picker;
        // a lookup moved past close() would run against a closed helper.
        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        tvVillageName.setText(dbHelper.getVillageNameBySPID(SPID));
        // FORM_TYPE is read here and kept in the field; nothing else in this file reads it.
        FORM_TYPE = dbHelper.getFormType(PID);

        doTest = dbHelper.getTest(ID);
        state_id = dbHelper.getStateID(SPID);
        // Test parameters are matched later by substring, so the stored text can list several
        // parameters in one string.
        String testParameter = dbHelper.getTestParameter(PID);
        // Program 21 uses the fixed class ranges "1-2,3-5" instead of the database value; these
        // labels are not plain integers, which the button ID step below relies on.
        if (PID.equals("21"))
            supportingClasses = "1-2,3-5";
        else
            supportingClasses = dbHelper.getSupportingClasses(PID);
        perClassData = dbHelper.getIsPerClassData(PID);
        // Only when the program is flagged with "1" does the form get a read-only class picker
        // marked with the class saved in the record.
        if (perClassData.equals("1")) {
            selectedClassID = doTest.get(0).ApplicableClass;
            // Splitting on commas gives one label per class; for example "1,2,3" becomes ["1",
            // "2", "3"] and later three buttons. An empty string gives a single empty label.
            classList = new ArrayList<>(Arrays.asList(supportingClasses.split(",")));
            Log.d("supportingClasses", classList.toString());
            TextView label = new TextView(this);
            LinearLayout.LayoutParams presentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in dp and converted to pixels so the spacing is the same across screen
            // densities; 15 dp at density 2.0 is 30 px.
            presentParam.setMargins(convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(15), 0);
            label.setLayoutParams(presentParam);
            label.setTextAppearance(this, R.style.HeaderTextStyle);
            label.setText("Class Observed");
            childClassesLinearLayout.addView(label);

            RadioGroup radioGroup = new RadioGroup(this);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams rgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rgParams.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
            radioGroup.setLayoutParams(rgParams);


            // Each class label becomes one equally weighted button in a horizontal group, so the
            // buttons share the row width.
            for (int i = 0; i < classList.size(); i++) {
                RadioButton rb = new RadioButton(this);
                rb.setText("Class " + classList.get(i).toString());
                // The tag keeps the raw label, for example "3-5", separate from the display text
                // "Class 3-5".
                rb.setTag(classList.get(i).toString());
                RadioGroup.LayoutParams rParamsClasses = new RadioGroup.LayoutParams
                        (RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                rParamsClasses.weight = 1;
                rb.setLayoutParams(rParamsClasses);
                // Button IDs come from the label as an integer, so "3" gets ID 3. Program 21 is
                // skipped because Integer.parseInt("1-2") would throw NumberFormatException.
                if (!PID.equals("21")) {
                    rb.setId(Integer.parseInt(classList.get(i).toString()));
                }
                // Only the button whose label equals the record's ApplicableClass is checked and
                // enabled; the others are disabled, so the saved class cannot be changed. If no
                // label matches, no button is checked.
                if (classList.get(i).toString().equals(selectedClassID)) {
                    rb.setChecked(true);
                    rb.setEnabled(true);
                } else rb.setEnabled(false);
                // The size is turned into pixels and applied as px, so 8 sp at a scaled density of
                // 2.0 gives 16 px.
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSpToPixels(8, context));
                rb.setTextColor(getResources().getColor(R.color.colorPrimary));
                radioGroup.addView(rb);
            }
            childClassesLinearLayout.addView(radioGroup);
        }

        dbHelper.close();
        // Baseline: all section headers and question rows start hidden, and the branches below
        // reveal only what the state or program needs.
        tvLanguageLearning.setVisibility(View.GONE);
        tvRecognitionLevel.setVisibility(View.GONE);
        tvMathLearning.setVisibility(View.GONE);
        tvOperationLevel.setVisibility(View.GONE);
        containerMath100.setVisibility(View.GONE);
        tvEngLearningLevel.setVisibility(View.GONE);
        containerLangQ1.setVisibility(View.GONE);
        containerLangQ2.setVisibility(View.GONE);
        containerLangQ3.setVisibility(View.GONE);
        containerLangQ4.setVisibility(View.GONE);
        containerLangQ5.setVisibility(View.GONE);
        containerLangQ6.setVisibility(View.GONE);
        containerMathQ1.setVisibility(View.GONE);
        containerMathQ2.setVisibility(View.GONE);
        containerOperateQ1.setVisibility(View.GONE);
        containerOperateQ2.setVisibility(View.GONE);
        containerOperateQ3.setVisibility(View.GONE);
        containerOperateQ4.setVisibility(View.GONE);
        containerOperateQ5.setVisibility(View.GONE);
        containerOperateQ6.setVisibility(View.GONE);

        // State 8 is tested before any program ID, so its English learning section wins over every
        // program-specific branch.
        if (state_id.equals("8")) {
            containerMathAddition.setVisibility(View.GONE);
            containerEngBeginner.setVisibility(View.VISIBLE);
            containerEngCapital.setVisibility(View.VISIBLE);
            containerEngSmall.setVisibility(View.VISIBLE);
            containerEngWord.setVisibility(View.VISIBLE);
            containerEngSentence.setVisibility(View.VISIBLE);
            tvEngLearningLevel.setVisibility(View.VISIBLE);
        } else if (PID.equals("13") || PID.equals("3")) {
            containerLangQ1.setVisibility(View.VISIBLE);
            containerLangQ2.setVisibility(View.VISIBLE);
            containerLangQ3.setVisibility(View.VISIBLE);
            containerLangQ4.setVisibility(View.VISIBLE);
            containerLangQ5.setVisibility(View.VISIBLE);
            containerLangQ6.setVisibility(View.VISIBLE);

            containerMathQ1.setVisibility(View.VISIBLE);
            containerMathQ2.setVisibility(View.VISIBLE);

            containerOperateQ1.setVisibility(View.VISIBLE);
            containerOperateQ2.setVisibility(View.VISIBLE);
            containerOperateQ3.setVisibility(View.VISIBLE);
            containerOperateQ4.setVisibility(View.VISIBLE);
            containerOperateQ5.setVisibility(View.VISIBLE);
            containerOperateQ6.setVisibility(View.VISIBLE);

            containerMathAddition.setVisibility(View.GONE);
            containerMathSubtraction.setVisibility(View.GONE);
            containerMathDivision.setVisibility(View.GONE);
            containerMathMultiplication.setVisibility(View.GONE);

            containerEngBeginner.setVisibility(View.GONE);
            containerEngCapital.setVisibility(View.GONE);
            containerEngSmall.setVisibility(View.GONE);
            containerEngWord.setVisibility(View.GONE);
            containerEngSentence.setVisibility(View.GONE);

            containerLangStory.setVisibility(View.GONE);
        } else if (PID.equals("20") || PID.equals("22")) {
            containerMathAddition.setVisibility(View.VISIBLE);
            containerMathDivision.setVisibility(View.GONE);
            containerEngBeginner.setVisibility(View.GONE);
            containerEngCapital.setVisibility(View.GONE);
            containerEngSmall.setVisibility(View.GONE);
            containerEngWord.setVisibility(View.GONE);
            containerEngSentence.setVisibility(View.GONE);
            tvEngLearningLevel.setVisibility(View.GONE);
        } else if (PID.equals("12")) {
            containerMathAddition.setVisibility(View.VISIBLE);
            tvMathLearning.setVisibility(View.VISIBLE);
            containerEngQue.setVisibility(View.VISIBLE);
            containerMathFractionA.setVisibility(View.VISIBLE);
            containerMathFractionB.setVisibility(View.VISIBLE);
            containerMath100.setVisibility(View.VISIBLE);
            presentDuringTest.setVisibility(View.GONE);
            testingVerified.setVisibility(View.VISIBLE);
            tvRecognitionLevel.setVisibility(View.GONE);
            containerEngBeginner.setVisibility(View.GONE);
            containerEngCapital.setVisibility(View.GONE);
            containerEngSmall.setVisibility(View.GONE);
            containerEngWord.setVisibility(View.GONE);
            containerEngSentence.setVisibility(View.GONE);
            tvEngLearningLevel.setVisibility(View.GONE);
        } else if (PID.equals("23")) {
            tiWordProblemQ1.setHint("Word Problem Addition");
            tiWordProblemQ2A.setHint("Word Problem Subtraction");
            tvMathLearning.setVisibility(View.VISIBLE);
            containerWordProblem.setVisibility(View.VISIBLE);
            containerWordProblemQ2A.setVisibility(View.VISIBLE);
            containerMath100.setVisibility(View.VISIBLE);
            presentDuringTest.setVisibility(View.GONE);
            tvRecognitionLevel.setVisibility(View.GONE);
            containerEngBeginner.setVisibility(View.GONE);
            containerEngCapital.setVisibility(View.GONE);
            containerEngSmall.setVisibility(View.GONE);
            containerEngWord.setVisibility(View.GONE);
            containerEngSentence.setVisibility(View.GONE);
            tvEngLearningLevel.setVisibility(View.GONE);
        } else if (PID.equals("6")) {
            containerWordProblem.setVisibility(View.VISIBLE);
            containerWordProblemQ2A.setVisibility(View.VISIBLE);
            containerWordProblemQ2B.setVisibility(View.VISIBLE);
            containerMathAddition.setVisibility(View.VISIBLE);

            containerEngBeginner.setVisibility(View.GONE);
            containerEngCapital.setVisibility(View.GONE);
            containerEngSmall.setVisibility(View.GONE);
            containerEngWord.setVisibility(View.GONE);
            containerEngSentence.setVisibility(View.GONE);
            tvEngLearningLevel.setVisibility(View.GONE);
        } else if (PID.equals("16")) {
            rbML.setVisibility(View.GONE);
            tvRecognitionLevel.setText("Part 1: Number Recognition");
            operationMeasurementGeometry.setVisibility(View.VISIBLE);
            containerMathAddition.setVisibility(View.VISIBLE);
            tvEngLearningLevel.setVisibility(View.VISIBLE);
            containerEngBeginner.setVisibility(View.VISIBLE);
            containerEngCapital.setVisibility(View.VISIBLE);
            containerEngSmall.setVisibility(View.VISIBLE);
            containerEngWord.setVisibility(View.VISIBLE);
            containerEngSentence.setVisibility(View.VISIBLE);
            tvMathLearningLevel.setVisibility(View.VISIBLE);
            containerMathAddition.setVisibility(View.GONE);
            containerMathSubtraction.setVisibility(View.GONE);
            containerMathMultiplication.setVisibility(View.GONE);
            containerMathDivision.setVisibility(View.GONE);
            presentDuringTest.setVisibility(View.GONE);
        } else {
            containerMathAddition.setVisibility(View.VISIBLE);
            containerEngBeginner.setVisibility(View.GONE);
            containerEngCapital.setVisibility(View.GONE);
            containerEngSmall.setVisibility(View.GONE);
            containerEngWord.setVisibility(View.GONE);
            containerEngSentence.setVisibility(View.GONE);
            tvEngLearningLevel.setVisibility(View.GONE);
        }

        // Runs after the program branches and overrides them. States 1 and 13 and program 15 show
        // the beginner and 100-999 rows; otherwise both are hidden, except that program 12 keeps
        // its 100-999 row.
        if (state_id.equals("1") || state_id.equals("13") || PID.equals("15")) {
            containerOperateBeginner.setVisibility(View.VISIBLE);
            containerMath100.setVisibility(View.VISIBLE);
            containerMathBeginner.setVisibility(View.VISIBLE);
        } else {
            if (PID.equals("12")) {
                containerOperateBeginner.setVisibility(View.GONE);
            } else {
                containerOperateBeginner.setVisibility(View.GONE);
                containerMath100.setVisibility(View.GONE);
            }
        }
        // States 4 and 14 and programs 24, 27 and 28 hide addition regardless of what the branches
        // above set.
        if (state_id.equals("4") || state_id.equals("14") || PID.equals("24") || PID.equals("27") || PID.equals("28")) {
            containerMathAddition.setVisibility(View.GONE);
        }
        if (PID.equals("24") || PID.equals("27") || PID.equals("28")) {
            presentDuringTest.setVisibility(View.GONE);
        }
        // Re-shows addition for program 23 after the state rule above, so it stays visible even in
        // states 4 or 14.
        if (PID.equals("23")) {
            containerMathAddition.setVisibility(View.VISIBLE);
        }
        // Section headers follow the program's test parameters by substring, so
        // "language_learning,number_recognition" turns on both matching headers.
        if (testParameter.contains("language_learning")) {
            tvLanguageLearning.setVisibility(View.VISIBLE);
        }
        // Programs 12 and 23 show math learning in place of the recognition header, so they are
        // excluded here.
        if (testParameter.contains("number_recognition") && !PID.equals("12") && !PID.equals("23")) {
            tvRecognitionLevel.setVisibility(View.VISIBLE);
        }
        if (testParameter.contains("numerical_operations") && !PID.equals("16")) {
            tvOperationLevel.setVisibility(View.VISIBLE);
        }
        // With neither recognition nor operations among the parameters, the general math header is
        // shown and multiplication is hidden, even if a branch above had shown it.
        if (!testParameter.contains("number_recognition") && !testParameter.contains("numerical_operations")) {
            tvMathLearning.setVisibility(View.VISIBLE);
            containerMathMultiplication.setVisibility(View.GONE);
        }

        etDate.setText(doTest.get(0).TestDate);
        // Test type "1" checks the first option and "2" the middle one; any other value, including
        // empty, checks the last. The other options are disabled so the stored choice cannot be
        // changed.
        if (doTest.get(0).TestType.equals("1")) {
            rbBL.setChecked(true);
            rbEL.setEnabled(false);
            rbML.setEnabled(false);
        } else if (doTest.get(0).TestType.equals("2")) {
            rbBL.setEnabled(false);
            rbML.setChecked(true);
            rbEL.setEnabled(false);
        } else {
            rbBL.setEnabled(false);
            rbML.setEnabled(false);
            rbEL.setChecked(true);
        }

        // Writing "1".equals(...) means a null Present value falls to the not-present side instead
        // of throwing.
        if ("1".equals(doTest.get(0).Present)) {
            rbPresent.setChecked(true);
            rbNotPresent.setEnabled(false);
        } else {
            rbPresent.setEnabled(false);
            rbNotPresent.setChecked(true);
        }
        // The verification choice is filled only for program 12, the only branch that makes it
        // visible. A null TestingVerified would throw here.
        if (PID.equals("12")) {
            if (doTest.get(0).TestingVerified.equals("1")) {
                rbVerified.setChecked(true);
                rbNotVerified.setEnabled(false);
            } else {
                rbVerified.setEnabled(false);
                rbNotVerified.setChecked(true);
            }
        }
        etTotalStudents.setText(doTest.get(0).TotalStudents);

        etLangBeginner.setText(doTest.get(0).LangBeginner);
        etLangLetter.setText(doTest.get(0).LangLetter);
        etLangWord.setText(doTest.get(0).LangWord);
        etLangPara.setText(doTest.get(0).LangPara);
        etLangStory.setText(doTest.get(0).LangStory);

        // For program 12 the English question fields are filled from the same Eng* values the
        // English learning fields receive further down.
        if (PID.equals("12")) {
            etEnglishBeginner.setText(doTest.get(0).EngBeginner);
            etEnglishLetter.setText(doTest.get(0).EngCapital);
            etEnglishWord.setText(doTest.get(0).EngSmall);
            etEnglishPara.setText(doTest.get(0).EngWord);
            etEnglishStory.setText(doTest.get(0).EngSentence);
            try {
                // MathFraction is expected as an object with string keys "A" and "B". A parse
                // failure or missing key is only logged and leaves the remaining fraction fields
                // unchanged.
                JSONObject mathFractionObj = new JSONObject(doTest.get(0).MathFraction);
                etMathFractionA.setText(mathFractionObj.getString("A"));
                etMathFractionB.setText(mathFractionObj.getString("B"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PID.equals("6")) {
            try {
                // Program 6 stores word problems as {"Q1": ..., "Q2": {"A": ..., "B": ...}}. Any
                // missing key stops the block before a field is set, because all three are read
                // before setText.
                JSONObject wordProblemObj = new JSONObject(doTest.get(0).WordProblem);
                String Q1 = wordProblemObj.getString("Q1");
                JSONObject wordProblemObjQ2 = wordProblemObj.getJSONObject("Q2");
                String A = wordProblemObjQ2.getString("A");
                String B = wordProblemObjQ2.getString("B");
                etWordProblem.setText(Q1);
                etWordProblemQ2A.setText(A);
                etWordProblemQ2B.setText(B);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (PID.equals("23")) {
            try {
                // Program 23 stores a flat {"Q1": ..., "Q2": ...}, with Q1 shown as addition and
                // Q2 as subtraction in the first two word-problem fields.
                JSONObject wordProblemObj = new JSONObject(doTest.get(0).WordProblem);
                String addition = wordProblemObj.getString("Q1");
                String subtraction = wordProblemObj.getString("Q2");
                etWordProblem.setText(addition);
                etWordProblemQ2A.setText(subtraction);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These plain columns are written for every program, whether or not their rows are
        // visible, so switching a row's visibility needs no change here.
        etMathBeginner.setText(doTest.get(0).MathBeginner);
        etMath1.setText(doTest.get(0).MathOne);
        etMath10.setText(doTest.get(0).MathTen);
        etMath100.setText(doTest.get(0).MathHundred);
        etOperateBeginner.setText(doTest.get(0).OperateBeginner);
        etMathAddition.setText(doTest.get(0).MathAddition);
        etMathSubtraction.setText(doTest.get(0).MathSubtraction);
        etMathMultiplication.setText(doTest.get(0).MathMultiplication);
        etMathDivision.setText(doTest.get(0).MathDivision);

        etEngBeginner.setText(doTest.get(0).EngBeginner);
        etEngCapital.setText(doTest.get(0).EngCapital);
        etEngSmall.setText(doTest.get(0).EngSmall);
        etEngWord.setText(doTest.get(0).EngWord);
        etEngSentence.setText(doTest.get(0).EngSentence);
        // For program 16 the beginner, 1-9 and 10-99 fields written just above are overwritten
        // from MathLearningLevels. This block must stay after the plain assignments or the JSON
        // values would be replaced.
        if (PID.equals("16")) {
            try {
                JSONObject mathLearning = new JSONObject(doTest.get(0).MathLearningLevels);
                // get(...).toString() renders numbers and strings alike, so a stored count of 3
                // shows as "3".
                etMathBeginner.setText(mathLearning.get("beginner").toString());
                etMath1.setText(mathLearning.get("1-9").toString());
                etMath10.setText(mathLearning.get("10-99").toString());
                // The block stops at the first missing key. If "operations" is absent, the three
                // math fields set above keep their new values while every operation and geometry
                // field stays as bound.
                JSONObject operations = mathLearning.getJSONObject("operations");
                JSONObject measurementGeometry = mathLearning.getJSONObject("measurement_geometry");

                JSONObject jAddition = operations.getJSONObject("addition");
                etAddIncorrect.setText(jAddition.get("cannot_do").toString());
                etAddCorrect.setText(jAddition.get("can_do").toString());

                JSONObject jSubtraction = operations.getJSONObject("subtraction");
                etSubIncorrect.setText(jSubtraction.get("cannot_do").toString());
                etSubCorrect.setText(jSubtraction.get("can_do").toString());

                JSONObject jMultiplication = operations.getJSONObject("multiplication");
                etMulIncorrect.setText(jMultiplication.get("cannot_do").toString());
                etMulCorrect.setText(jMultiplication.get("can_do").toString());

                JSONObject jDivision = operations.getJSONObject("division");
                etDivIncorrect.setText(jDivision.get("cannot_do").toString());
                etDivCorrect.setText(jDivision.get("can_do").toString());

                JSONObject jQ1 = measurementGeometry.getJSONObject("Q1");
                etMeasureGeoQ1Incorrect.setText(jQ1.get("cannot_do").toString());
                etMeasureGeoQ1Correct.setText(jQ1.get("can_do").toString());

                JSONObject jQ2 = measurementGeometry.getJSONObject("Q2");
                etMeasureGeoQ2Incorrect.setText(jQ2.get("cannot_do").toString());
                etMeasureGeoQ2Correct.setText(jQ2.get("can_do").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Skipped when LangLearningLevels is empty. A null value throws inside the try, is caught
        // and logged, and so also skips the block.
        try {
            if (!doTest.get(0).LangLearningLevels.isEmpty()) {
                JSONObject langLearning = new JSONObject(doTest.get(0).LangLearningLevels);
                JSONObject q1 = langLearning.getJSONObject("Q1");
                JSONObject q1A = q1.getJSONObject("A");
                JSONObject q1B = q1.getJSONObject("B");
                etQ1ANotAttempted.setText(q1A.getString("not_attempted"));
                etQ1AIncorrect.setText(q1A.getString("incorrect"));
                etQ1ACorrect.setText(q1A.getString("correct"));
                etQ1BNotAttempted.setText(q1B.getString("not_attempted"));
                etQ1BIncorrect.setText(q1B.getString("incorrect"));
                etQ1BCorrect.setText(q1B.getString("correct"));
                JSONObject q2 = langLearning.getJSONObject("Q2");
                JSONObject q2A = q2.getJSONObject("A");
                etQ2ANotAttempted.setText(q2A.getString("not_attempted"));
                etQ2AIncorrect.setText(q2A.getString("incorrect"));
                etQ2ACorrect.setText(q2A.getString("correct"));
                JSONObject q3 = langLearning.getJSONObject("Q3");
                JSONObject q3A = q3.getJSONObject("A");
                JSONObject q3B = q3.getJSONObject("B");
                JSONObject q3C = q3.getJSONObject("C");
                etQ3ANotAttempted.setText(q3A.getString("not_attempted"));
                etQ3AIncorrect.setText(q3A.getString("incorrect"));
                etQ3ACorrect.setText(q3A.getString("correct"));
                etQ3BNotAttempted.setText(q3B.getString("not_attempted"));
                etQ3BIncorrect.setText(q3B.getString("incorrect"));
                etQ3BCorrect.setText(q3B.getString("correct"));
                etQ3CNotAttempted.setText(q3C.getString("not_attempted"));
                etQ3CIncorrect.setText(q3C.getString("incorrect"));
                etQ3CCorrect.setText(q3C.getString("correct"));
                // The question-wise math counts are read inside the language block, so they are
                // filled only when LangLearningLevels is non-empty and every language key before
                // them was found.
                JSONObject mathLearning = new JSONObject(doTest.get(0).MathLearningLevels);
                JSONObject mathQ1 = mathLearning.getJSONObject("Q1");
                JSONObject mathQ1A = mathQ1.getJSONObject("A");
                etMathQ1NotAttempted.setText(mathQ1A.getString("not_attempted"));
                etMathQ1Incorrect.setText(mathQ1A.getString("incorrect"));
                etMathQ1Correct.setText(mathQ1A.getString("correct"));
                JSONObject mathQ2 = mathLearning.getJSONObject("Q2");
                JSONObject mathQ2A = mathQ2.getJSONObject("A");
                etMathQ2NotAttempted.setText(mathQ2A.getString("not_attempted"));
                etMathQ2Incorrect.setText(mathQ2A.getString("incorrect"));
                etMathQ2Correct.setText(mathQ2A.getString("correct"));
                // Q3 of MathLearningLevels is not read; the operation rows take Q4, Q5 and Q6,
                // each with A and B parts.
                JSONObject mathQ4 = mathLearning.getJSONObject("Q4");
                JSONObject mathQ4A = mathQ4.getJSONObject("A");
                JSONObject mathQ4B = mathQ4.getJSONObject("B");
                etOperateAddQ4NotAttempted.setText(mathQ4A.getString("not_attempted"));
                etOperateAddQ4Incorrect.setText(mathQ4A.getString("incorrect"));
                etOperateAddQ4Correct.setText(mathQ4A.getString("correct"));
                etOperateSubQ4NotAttempted.setText(mathQ4B.getString("not_attempted"));
                etOperateSubQ4Incorrect.setText(mathQ4B.getString("incorrect"));
                etOperateSubQ4Correct.setText(mathQ4B.getString("correct"));
                JSONObject mathQ5 = mathLearning.getJSONObject("Q5");
                JSONObject mathQ5A = mathQ5.getJSONObject("A");
                JSONObject mathQ5B = mathQ5.getJSONObject("B");
                etOperateQ5ANotAttempted.setText(mathQ5A.getString("not_attempted"));
                etOperateQ5AIncorrect.setText(mathQ5A.getString("incorrect"));
                etOperateQ5ACorrect.setText(mathQ5A.getString("correct"));
                etOperateQ5BNotAttempted.setText(mathQ5B.getString("not_attempted"));
                etOperateQ5BIncorrect.setText(mathQ5B.getString("incorrect"));
                etOperateQ5BCorrect.setText(mathQ5B.getString("correct"));
                JSONObject mathQ6 = mathLearning.getJSONObject("Q6");
                JSONObject mathQ6A = mathQ6.getJSONObject("A");
                JSONObject mathQ6B = mathQ6.getJSONObject("B");
                etOperateQ6ANotAttempted.setText(mathQ6A.getString("not_attempted"));
                etOperateQ6AIncorrect.setText(mathQ6A.getString("incorrect"));
                etOperateQ6ACorrect.setText(mathQ6A.getString("correct"));
                etOperateQ6BNotAttempted.setText(mathQ6B.getString("not_attempted"));
                etOperateQ6BIncorrect.setText(mathQ6B.getString("incorrect"));
                etOperateQ6BCorrect.setText(mathQ6B.getString("correct"));
            }
        } catch (Exception e) {
            // Any missing key or malformed JSON ends the whole block here, leaving the fields
            // after the failing key empty or as the layout set them.
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to whole pixels using the screen's display metrics; the cast truncates, so 15 dp
     * at density 1.5 gives 22 px, not 22.5.
     */
    public int convertDpToPixel(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Converts sp to pixels with scaledDensity, which includes the user's font scale, and returns
     * a float for setTextSize in px units.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The toolbar's up arrow closes this screen; the call still goes on to the superclass so other
     * menu handling is unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
