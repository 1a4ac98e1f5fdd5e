/*
 * Shows a saved test in read-only form, building its question views at run time. onCreate reads
 * the school details, the test record, the question and option rows and the saved answers from
 * DBHelper. It then sorts the rows into top-level sections, sections keyed by age group, dependent
 * questions and independent questions. generateView lays out the independent radio and text
 * questions with their saved answers, takes the age group from the saved radio choice, and calls
 * generateDependentView for each section to add a collapsible block of numeric fields. The text
 * fields are built before the dependent blocks because the dependent fields look them up to find
 * the number of children tested.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DONewTest;
import com.syvitix.govpartner.Database.DOTestData;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TestView_V2 extends AppCompatActivity{

    private LinearLayout mainLinearLayout;
    private DBHelper dbHelper;
    Calendar dateTime = Calendar.getInstance();
    ArrayList<DONewTest> doTest;
    private TextView tvSchoolName, tvVillageName;
    private EditText etDate;
    private ImageView ivDatePicker;
    private Button btnSave;
    private String SPID, userID, schoolID, programID, stateID;
    /**
     * Section rows keyed by question_id. onCreate adds the sections whose depend_value_id is "0",
     * generateView adds the sections for the chosen age group, and each entry is removed once it
     * has been rendered.
     */
    HashMap<String, HashMap> sections = new HashMap<>();
    /**
     * Question rows whose is_dependent and parent_id both differ from "0"; generateDependentView
     * filters them by parent and depend_value_id.
     */
    ArrayList<HashMap> dependQuestionOptions = new ArrayList<>();
    ArrayList<HashMap> independentQuestionOptions = new ArrayList<>();
    /**
     * Text-question fields keyed by question_id. A dependent field uses its own is_dependent value
     * as the key to find the field that holds its total.
     */
    private HashMap<String, EditText> hashMapEditTextQuestions = new HashMap<>();
    /**
     * Dependent-row fields keyed by their option id.
     */
    private HashMap<String, EditText> hashMapEditTextOptions = new HashMap<>();
    private ArrayList optionRadioIDList, optionRadioList, optionEditTextIDList, optionEditTextList;
    /**
     * Shared by the focus listener and the text watcher of the dependent fields. The focus
     * listener sets the row sum and the total, and the watcher reads both to work out how much is
     * left.
     */
    private int editTextValueCount = 0, totalChildrenTested = 0;
    private Drawable drawableError;
    private Context context;
    private String ID;
    SharedPreferences sharedPreferences;
    private ExpandableLayout expandableLayoutFirst, expandableLayoutSecond, expandableLayoutThird, expandableLayoutFourth, expandableLayoutFifth;
    /**
     * Radio selections from question_id to the chosen option id, written by the radio group
     * listener.
     */
    HashMap<String, String> radioData = new HashMap<>();
    int countRadioQuestions = 0;
    private Toolbar toolbar;
    /**
     * Dependent sections grouped by depend_value_id, so all the sections for one age group can be
     * fetched with that id.
     */
    HashMap<String, ArrayList> groupWiseSections = new HashMap<>();
    /**
     * Stays "0" unless a saved radio answer is 130 or 131; while it is "0", no age-specific
     * sections are added.
     */
    String ageGroup = "0";
    private ArrayList<DOTestData> testAnswers;
    private ArrayList<HashMap> questionOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ecetest);

        context = this;
        dbHelper = new DBHelper(context);
        
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        // Falls back to "" when no user id is stored.
        sharedPreferences = this.getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
        userID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        mainLinearLayout    = findViewById(R.id.mainLinearLayout);
        tvSchoolName        = findViewById(R.id.test_school_name);
        tvVillageName       = findViewById(R.id.test_village_name);
        etDate              = findViewById(R.id.test_date);
        ivDatePicker        = findViewById(R.id.test_date_picker);
        btnSave             = findViewById(R.id.btnSave);

        // Save is hidden. Further down, the fields are made non-focusable and the radio options
        // that were not chosen are disabled, so the screen only displays stored values.
        btnSave.setVisibility(View.GONE);

        // setError with a custom icon needs the drawable's bounds set before it can draw, hence
        // setBounds to its intrinsic size.
        drawableError = ContextCompat.getDrawable(this, R.drawable.error);
        drawableError.setBounds(0, 0, drawableError.getIntrinsicWidth(), drawableError.getIntrinsicHeight());

        Intent intent = getIntent();
        SPID = intent.getStringExtra("SchoolProgramID");
        ID   = intent.getStringExtra("ID");

        // All lookups by SPID and ID run between open and close. Every list the view builders need
        // is loaded here, so those builders make no database calls.
        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        tvVillageName.setText(dbHelper.getVillageNameBySPID(SPID));

        stateID     = dbHelper.getStateID(SPID);
        programID   = dbHelper.getProgramID(SPID);
        schoolID    = dbHelper.getSchoolID(SPID);

        doTest = dbHelper.getTestDataSingle(ID);

        questionOption = dbHelper.getTestQuestionOptionData("29");
        // The saved answers must be loaded before generateView, which prefills every field and
        // radio group from them.
        testAnswers = dbHelper.getTestAnswers(ID);
        dbHelper.close();


        // The section checks come first, so a row typed "section" never reaches the question
        // lists. Example: a section row with depend_value_id "131" is filed in groupWiseSections
        // under "131".
        for (int i = 0; i < questionOption.size(); i++) {
            HashMap qo = questionOption.get(i);
            if (qo.get("value_type").toString().equalsIgnoreCase("section") && qo.get("depend_value_id").equals("0")) {
                sections.put(qo.get("question_id").toString(), qo);
            } else if (qo.get("value_type").toString().equalsIgnoreCase("section") && !qo.get("depend_value_id").equals("0")) {
                // Each key has its own list, so a lookup by key returns only the dependent
                // sections for that key.
                String groupKey = qo.get("depend_value_id").toString();
                if (!groupWiseSections.containsKey(groupKey)) {
                    groupWiseSections.put(groupKey, new ArrayList<HashMap>());
                }
                groupWiseSections.get(groupKey).add(qo);
            } else if (!qo.get("is_dependent").toString().equalsIgnoreCase("0") && !qo.get("parent_id").toString().equalsIgnoreCase("0")) {
                dependQuestionOptions.add(qo);
            } else {
                independentQuestionOptions.add(qo);
            }
        }


        // Runs only after all the lists above have been filled.
        generateView();

        // The date is taken from the first record returned for ID.
        etDate.setText(doTest.get(0).TestDate);

    }

    /**
     * Adds one section: a header bar added straight to mainLinearLayout, followed by a hidden
     * ExpandableLayout. Inside that layout it places a title and a row of numeric fields for each
     * dependent question whose parent_id equals the section's question_id and whose
     * depend_value_id equals dependValueId.
     */
    void generateDependentView(final HashMap dependQuestion, final String dependValueId) {
        final ExpandableLayout expandableLayout = new ExpandableLayout(this);
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tvParentQuestion = new TextView(this);
        LinearLayout.LayoutParams parentQuestionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        parentQuestionLayoutParam.setMargins(convertDpToPixel(12), convertDpToPixel(15), convertDpToPixel(12), 0);
        // Tapping the header toggles the block without animation.
        tvParentQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandableLayout.isExpanded()) {
                    expandableLayout.collapse(false);
                } else
                    expandableLayout.expand(false);
            }
        });
        tvParentQuestion.setLayoutParams(parentQuestionLayoutParam);
        tvParentQuestion.setTag(dependQuestion.get("question_id").toString());
        tvParentQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
        tvParentQuestion.setText(dependQuestion.get("parameter_name").toString());
        tvParentQuestion.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tvParentQuestion.setPadding(8, 8, 8, 8);
        tvParentQuestion.setTextColor(getResources().getColor(R.color.b_home_d));

        mainLinearLayout.addView(tvParentQuestion);

        for (int i = 0; i < dependQuestionOptions.size(); i++)
        {
            final HashMap question = dependQuestionOptions.get(i);
            // Example: with dependValueId "130", a question under this section but with
            // depend_value_id "131" is skipped.
            if (question.get("parent_id").toString().equalsIgnoreCase(dependQuestion.get("question_id").toString()) && question.get("depend_value_id").toString().equals(dependValueId))
            {
                TextView tvQuestion = new TextView(this);
                LinearLayout.LayoutParams questionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                questionLayoutParam.setMargins(convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(0));
                tvQuestion.setLayoutParams(questionLayoutParam);
                tvQuestion.setTag(question.get("question_id").toString());
                tvQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
                tvQuestion.setText(question.get("parameter_name").toString());
                tvQuestion.setTextColor(this.getResources().getColor(R.color.colorPrimary));
                linearLayout.addView(tvQuestion);


                String sOptionsEditTextListString = question.get("option_ids").toString();
                String sListString = question.get("options").toString();

                // option_ids is comma-separated and options is semicolon-separated. Entry j of
                // each list belongs to the same option, so the two lists must have the same
                // length.
                optionEditTextIDList = new ArrayList<>(Arrays.asList(sOptionsEditTextListString.split(",")));
                optionEditTextList = new ArrayList<>(Arrays.asList(sListString.split(";")));


                if (optionEditTextIDList.size() > 0)
                {
                    LinearLayout rowLayout = new LinearLayout(this);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The weight sum equals the option count, and each field below has width 0 and
                    // weight 1, so three options split the row into thirds.
                    rowLayout.setWeightSum((float) optionEditTextIDList.size());

                    rowLayout.setTag(Integer.parseInt(question.get("question_id").toString()));

                    for (int j = 0; j < optionEditTextIDList.size(); j++)
                    {
                        TextInputLayout textInputLayout = new TextInputLayout(this);
                        LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(convertDpToPixel(0), ViewGroup.LayoutParams.WRAP_CONTENT);
                        textInputLayoutParams.weight = 1.0f;
                        textInputLayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(0));
                        textInputLayout.setLayoutParams(textInputLayoutParams);

                        // Badge inside the field's layout that shows how many tested children are
                        // still unassigned. Its initial text is replaced as soon as the field
                        // gains focus.
                        final TextView viewCount = new TextView(this);
                        viewCount.setHeight(convertDpToPixel(34));
                        viewCount.setWidth(convertDpToPixel(60));
                        viewCount.setPadding(10, 0, 0, 0);
                        viewCount.setBackgroundColor(Color.parseColor("#8000838F"));
                        viewCount.setTextColor(getResources().getColor(R.color.b_home_d));
                        viewCount.setText("10");
                        viewCount.setGravity(Gravity.CENTER);
                        viewCount.setVisibility(View.GONE);

                        textInputLayout.addView(viewCount);


                        final EditText editText = new EditText(this);
                        // The option id doubles as the view id, so it must parse as an integer.
                        hashMapEditTextOptions.put(optionEditTextIDList.get(j).toString(), editText);
                        editText.setId(Integer.parseInt(optionEditTextIDList.get(j).toString()));
                        editText.setTag(question.get("question_id").toString());
                        editText.setHint(optionEditTextList.get(j).toString());
                        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                        editText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                        editText.setTextSize(12);
                        editText.setFocusable(false);
                        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        // Answers are matched on TestParamValID, the option id, because each
                        // option in the row is stored as its own answer. If there are several
                        // matches, the last one wins.
                        for (int it = 0; it < testAnswers.size(); it++) {
                            DOTestData doTestData = testAnswers.get(it);
                            if (doTestData.TestParamValID.equals(optionEditTextIDList.get(j).toString()))
                                editText.setText(doTestData.TestParamValue);
                        }


                        // On focus, show how many of the tested children are still unassigned in this row
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    // The row sum is recomputed from zero on each focus, and it
                                    // includes this field's own value.
                                    editTextValueCount = 0;

                                    // The question's is_dependent value names the text question
                                    // that holds the total. If that field is empty, the total from
                                    // the previous focus is kept.
                                    String sTotalChildrenTested = hashMapEditTextQuestions.get(question.get("is_dependent")).getText().toString();
                                    if (!sTotalChildrenTested.equals("")) {
                                        totalChildrenTested = Integer.parseInt(sTotalChildrenTested);
                                    }

                                    // Walks up from the field to its TextInputLayout, then to the
                                    // row that holds every option field of this question.
                                    TextInputLayout tilChildView = null;
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        tilChildView = (TextInputLayout) editText.getParent();
                                    } else {
                                        tilChildView = (TextInputLayout) editText.getParentForAccessibility();
                                    }

                                    LinearLayout llRow = (LinearLayout) tilChildView.getParent();
                                    int childCount = llRow.getChildCount();
                                    // Example: with a total of 20 and row fields holding 5, 8 and
                                    // nothing, the sum is 13 and the badge shows 7.
                                    for (int it = 0; it < childCount; it++) {
                                        View child = llRow.getChildAt(it);
                                        if (child instanceof TextInputLayout) {
                                            String sEditTextValue = ((TextInputLayout) child).getEditText().getText().toString();
                                            if (!sEditTextValue.equals("")) {
                                                editTextValueCount += Integer.parseInt(sEditTextValue);
                                            }
                                        }
                                    }
                                    int valueLeft = totalChildrenTested - editTextValueCount;
                                    viewCount.setText(valueLeft + "");
                                    viewCount.setVisibility(View.VISIBLE);
                                } else {
                                    viewCount.setVisibility(View.GONE);
                                }
                            }
                        });

                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Adds the current value to the sum taken at focus time. Example:
                                // a sum of 13 plus a typed 9 gives 22, and 20 − 22 = −2, so the
                                // entry is cleared and flagged.
                                int value = 0;
                                if (!editText.getText().toString().equals("")) {
                                    value = Integer.parseInt(editText.getText().toString());
                                }
                                int total = editTextValueCount + value;
                                int valueLeft = totalChildrenTested - total;
                                viewCount.setText(valueLeft + "");
                                if (valueLeft < 0) {
                                    // Clearing the text fires this watcher again with an empty
                                    // value, which counts as 0.
                                    editText.setText("");
                                    editText.setError("Oops! This should be less than or equal to allowed value.", drawableError);
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });

                        textInputLayout.addView(editText);

                        rowLayout.addView(textInputLayout);
                    }
                    linearLayout.addView(rowLayout);
                }

            }
        }
        // The block starts hidden below its header, because the header was added to
        // mainLinearLayout before it.
        expandableLayout.addView(linearLayout);
        expandableLayout.setVisibility(View.GONE);
        mainLinearLayout.addView(expandableLayout);
    }

    /**
     * Builds the independent questions in list order. Radio rows become a title plus a horizontal
     * RadioGroup, text rows become a numeric field, and any other value type is skipped. It then
     * adds the sections for the chosen age group and renders every section.
     */
    void generateView() {
        for (int i = 0; i < independentQuestionOptions.size(); i++) {
            HashMap question = independentQuestionOptions.get(i);
            if (question.get("value_type").toString().equalsIgnoreCase("radio")) {
                countRadioQuestions++;
                TextView tvQuestion = new TextView(this);
                LinearLayout.LayoutParams questionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                questionLayoutParam.setMargins(convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(15), 0);
                tvQuestion.setTag(question.get("question_id").toString());
                tvQuestion.setLayoutParams(questionLayoutParam);
                tvQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
                tvQuestion.setText(question.get("parameter_name").toString());
                tvQuestion.setTextColor(this.getResources().getColor(R.color.colorPrimary));
                mainLinearLayout.addView(tvQuestion);

                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
                radioGroup.setLayoutParams(params);
                radioGroup.setTag(Integer.parseInt(question.get("question_id").toString()));
                // Finds the button whose id matches checkedId and stores its option-id tag under
                // the group's question-id tag, for example "12" → "130".
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton btn = (RadioButton) group.getChildAt(i);
                            if (btn.getId() == checkedId) {
                                radioData.put(group.getTag().toString(), btn.getTag().toString());
                                break;
                            }
                        }
                    }
                });

                String sOptionsList = question.get("option_ids").toString();
                String sList = question.get("options").toString();

                optionRadioIDList = new ArrayList<>(Arrays.asList(sOptionsList.split(",")));
                optionRadioList = new ArrayList<>(Arrays.asList(sList.split(";")));

                String selectedValue = "";
                // Only the first saved answer for this question_id is used.
                for (int it = 0; it < testAnswers.size(); it++) {
                    DOTestData doTestData = testAnswers.get(it);
                    if (doTestData.TestParamID.equals(question.get("question_id").toString())) {
                        selectedValue = doTestData.TestParamValID;
                        break;
                    }
                }

                for (int j = 0; j < optionRadioIDList.size(); j++) {
                    RadioButton rb = new RadioButton(this); // create a new RadioButton
                    rb.setText(optionRadioList.get(j).toString()); // set the RadioButton text
                    rb.setTag(optionRadioIDList.get(j).toString());
                    RadioGroup.LayoutParams radiolp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    radiolp.weight = 1.0f;
                    rb.setLayoutParams(radiolp);
                    // The option id is used as the button id, which is what lets the listener
                    // match it to checkedId.
                    rb.setId(Integer.parseInt(optionRadioIDList.get(j).toString()));
                    // The sp value is converted to pixels and passed to setTextSize as pixels.
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertSpToPixels(6, context));
                    rb.setTextColor(this.getResources().getColor(R.color.radioColor));
                    // Only the saved choice stays checked and enabled, and the other options are
                    // disabled. A saved choice of 130 or 131 also sets ageGroup, which decides
                    // which sections follow.
                    if (optionRadioIDList.get(j).toString().equals(selectedValue)) {
                        if (selectedValue.equals("130") || selectedValue.equals("131")) {
                            ageGroup = selectedValue;
                        }
                        rb.setChecked(true);
                        rb.setEnabled(true);
                    } else {
                        rb.setEnabled(false);
                    }

                    radioGroup.addView(rb); // add the RadioButton to the RadioGroup
                }

                mainLinearLayout.addView(radioGroup);

            } else if (question.get("value_type").toString().equalsIgnoreCase("text")) {
                TextInputLayout textInputLayout = new TextInputLayout(this);
                LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textInputLayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                textInputLayout.setLayoutParams(textInputLayoutParams);
                // Both the wrapper and the field take the question id as their view id.
                textInputLayout.setId(Integer.parseInt(question.get("question_id").toString()));

                final EditText editText = new EditText(this);
                // Registered here so the dependent fields can read the total from it later.
                hashMapEditTextQuestions.put(question.get("question_id").toString(), editText);
                editText.setId(Integer.parseInt(question.get("question_id").toString()));
                editText.setTag(question.get("question_id").toString());
                editText.setHint(question.get("parameter_name").toString());
                editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                editText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setTextColor(this.getResources().getColor(R.color.colorBlack));
                editText.setTextSize(15);
                editText.setFocusable(false);
                // Matched on TestParamID; if several answers match, the last one wins.
                for (int it = 0; it < testAnswers.size(); it++) {
                    DOTestData doTestData = testAnswers.get(it);
                    if (doTestData.TestParamID.equals(question.get("question_id").toString()))
                        editText.setText(doTestData.TestParamValue);
                }
                textInputLayout.addView(editText);

                mainLinearLayout.addView(textInputLayout);
            }
        }

        if(!ageGroup.equals("0"))
        {
            // This local list hides the field of the same name, which is why the map below is
            // reached through this.sections.
            ArrayList sections = groupWiseSections.get(ageGroup);

            for(int i=0; i<sections.size(); i++)
            {
                HashMap qo = (HashMap) sections.get(i);
                if (qo.get("value_type").toString().equalsIgnoreCase("section"))
                {
                    this.sections.put(qo.get("question_id").toString(), qo);
                }
            }
        }

        // Each section is rendered with ageGroup as its filter and then removed, so the map is
        // empty afterwards. Sections appear in HashMap iteration order, not in database order.
        for (Iterator<Map.Entry<String, HashMap>> it = sections.entrySet().iterator(); it.hasNext(); ) {
            HashMap.Entry<String, HashMap> dependQuestion = it.next();
            generateDependentView(dependQuestion.getValue(),ageGroup);
            it.remove();
        }
    }


    /**
     * Example: 15 dp at density 2.0 gives 30 px; any fraction is dropped by the int cast.
     */
    public int convertDpToPixel(int dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Example: 6 sp with a scaledDensity of 3.0 gives 18 px. scaledDensity also follows the user's
     * font-size setting.
     */
    public static float convertSpToPixels(float sp, Context context) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow returns RESULT_OK with no data and closes the screen; super is still called
        // for every item.
        switch (item.getItemId()) {

            case android.R.id.home:
                setResult(RESULT_OK, null);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
