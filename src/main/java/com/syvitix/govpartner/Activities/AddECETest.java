/*
 * Builds the ECE test form in three layers: top-level radio and number questions, a container of
 * sections beneath them, and learning-level number rows inside each section. The loaded question
 * set is split once into sections, dependent rows and independent questions; the sections are
 * drawn again whenever an age-group option is chosen. Typed values live in views that are reached
 * through the maps radioData, hashMapEditTextQuestions and hashMapEditTextOptions, which saveTest
 * reads. Saving requires the date, all radios and all top-level numbers, refuses a duplicate date
 * or test type, then writes the test and its answers inside one transaction.
 */
package com.syvitix.govpartner.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Form for a new ECE test (program 29) of the school program given by the SchoolProgramID extra.
 * It is the editable twin of TestView_V2 on the same layout: radio and text questions on top,
 * then the sections of learning-level rows, which depend on the chosen age group (option 130 or
 * 131). The test is saved unsynced (sync=0) and RESULT_OK makes the caller reload its list.
 */
public class AddECETest extends AppCompatActivity {

    private Context context;
    private Toolbar toolbar;
    private DBHelper dbHelper;
    private LinearLayout mainLinearLayout, sectionsLinearLayout;
    private TextView tvSchoolName, tvVillageName;
    private EditText etDate;
    private ImageView ivDatePicker;
    private Button btnSave;
    private Drawable drawableError;
    /**
     * Keeps the last picked date so the picker reopens on it; starts at today.
     */
    private Calendar dateTime = Calendar.getInstance();
    SharedPreferences sharedPreferences;
    private String SPID, userID, schoolID, programID;
    /**
     * Stays "0" until option 130 or 131 is checked; while "0", only sections whose depend_value_id
     * is "0" and rows whose depend_value_id is "0" are drawn.
     */
    private String ageGroup = "0";
    private ArrayList<HashMap> questionOption;
    ArrayList<HashMap> sections = new ArrayList<>();
    ArrayList<HashMap> dependQuestionOptions = new ArrayList<>();
    ArrayList<HashMap> independentQuestionOptions = new ArrayList<>();
    // question id -> chosen option RadioButton, in question order
    private LinkedHashMap<String, RadioButton> radioData = new LinkedHashMap<>();
    /**
     * Id of every radio question drawn; saveTest compares its size with radioData, which gains an
     * entry only when a button is checked.
     */
    private ArrayList<String> radioQuestionIds = new ArrayList<>();
    /**
     * Question id to field of each top-level number question; the row-total check also reads this
     * map using a row's is_dependent value.
     */
    private LinkedHashMap<String, EditText> hashMapEditTextQuestions = new LinkedHashMap<>();
    // option id -> cell of a learning-level row; the cell's tag is the row's question id
    private LinkedHashMap<String, EditText> hashMapEditTextOptions = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ecetest);
        context = this;
        dbHelper = new DBHelper(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
        userID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        tvSchoolName = findViewById(R.id.test_school_name);
        tvVillageName = findViewById(R.id.test_village_name);
        etDate = findViewById(R.id.test_date);
        ivDatePicker = findViewById(R.id.test_date_picker);
        btnSave = findViewById(R.id.btnSave);

        drawableError = ContextCompat.getDrawable(this, R.drawable.error);
        drawableError.setBounds(0, 0, drawableError.getIntrinsicWidth(), drawableError.getIntrinsicHeight());

        SPID = getIntent().getStringExtra("SchoolProgramID");

        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        tvVillageName.setText(dbHelper.getVillageNameBySPID(SPID));
        programID = dbHelper.getProgramID(SPID);
        schoolID = dbHelper.getSchoolID(SPID);
        // the same question set TestView_V2 reads back
        questionOption = dbHelper.getTestQuestionOptionData("29");
        dbHelper.close();

        // Sorted as in TestView_V2: sections, learning-level rows (is_dependent and parent_id set)
        // and top-level radio and text questions.
        for (int i = 0; i < questionOption.size(); i++) {
            HashMap qo = questionOption.get(i);
            if (qo.get("value_type").toString().equalsIgnoreCase("section")) {
                sections.add(qo);
            } else if (!qo.get("is_dependent").toString().equals("0") && !qo.get("parent_id").toString().equals("0")) {
                dependQuestionOptions.add(qo);
            } else {
                independentQuestionOptions.add(qo);
            }
        }

        // Order matters: the top-level questions are added first and the sections container after
        // them, so sections sit below; generateSections needs sectionsLinearLayout to exist, so it
        // runs only after the container is created.
        generateView();
        sectionsLinearLayout = new LinearLayout(this);
        sectionsLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.addView(sectionsLinearLayout);
        generateSections();

        // Not focusable, so a tap opens the picker instead of the keyboard and the date can only
        // come from the picker.
        etDate.setFocusable(false);
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        ivDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTest();
            }
        });
    }

    /**
     * Top-level questions: radios (one option per button, the button id being the option id)
     * and number fields. Choosing age group 130 or 131 redraws the sections.
     */
    void generateView() {
        for (int i = 0; i < independentQuestionOptions.size(); i++) {
            HashMap question = independentQuestionOptions.get(i);
            // Final so the radio listener below can capture it as the key for radioData.
            final String questionId = question.get("question_id").toString();
            if (question.get("value_type").toString().equalsIgnoreCase("radio")) {
                radioQuestionIds.add(questionId);
                TextView tvQuestion = new TextView(this);
                LinearLayout.LayoutParams questionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                questionLayoutParam.setMargins(convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(15), 0);
                tvQuestion.setLayoutParams(questionLayoutParam);
                tvQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
                tvQuestion.setText(question.get("parameter_name").toString());
                tvQuestion.setTextColor(getResources().getColor(R.color.colorPrimary));
                mainLinearLayout.addView(tvQuestion);

                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(convertDpToPixel(15), convertDpToPixel(10), convertDpToPixel(15), 0);
                radioGroup.setLayoutParams(params);
                radioGroup.setTag(Integer.parseInt(questionId));

                String[] optionIds = question.get("option_ids").toString().split(",");
                String[] options = question.get("options").toString().split(";");
                // Stops at the first empty id: an empty option_ids splits into one empty string
                // and draws no buttons, and "5,,7" draws only the button for 5.
                for (int j = 0; j < optionIds.length && !optionIds[j].equals(""); j++) {
                    RadioButton rb = new RadioButton(this);
                    // An option id with no matching label gets a blank button text.
                    rb.setText(j < options.length ? options[j] : "");
                    rb.setTag(optionIds[j]);
                    RadioGroup.LayoutParams radiolp = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    radiolp.weight = 1.0f;
                    rb.setLayoutParams(radiolp);
                    // The button id is the option id, which lets the listener find the button from
                    // checkedId; a non-numeric id would throw here.
                    rb.setId(Integer.parseInt(optionIds[j]));
                    rb.setTextColor(getResources().getColor(R.color.radioColor));
                    radioGroup.addView(rb);
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // checkedId is -1 when the group's check is cleared, and no button is then
                        // found.
                        RadioButton btn = group.findViewById(checkedId);
                        if (btn == null) {
                            return;
                        }
                        // Re-putting a key replaces the earlier choice but keeps its first
                        // position in the LinkedHashMap, so radioData holds at most one answer per
                        // question.
                        radioData.put(questionId, btn);
                        String optionId = btn.getTag().toString();
                        // Picking the age group already in force draws nothing again; switching to
                        // the other one rebuilds the sections and discards every learning-level
                        // value typed so far.
                        if ((optionId.equals("130") || optionId.equals("131")) && !optionId.equals(ageGroup)) {
                            ageGroup = optionId;
                            generateSections();
                        }
                    }
                });
                mainLinearLayout.addView(radioGroup);
            } else if (question.get("value_type").toString().equalsIgnoreCase("text")) {
                TextInputLayout textInputLayout = new TextInputLayout(this);
                LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textInputLayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                textInputLayout.setLayoutParams(textInputLayoutParams);
                EditText editText = new EditText(this);
                hashMapEditTextQuestions.put(questionId, editText);
                editText.setTag(questionId);
                editText.setHint(question.get("parameter_name").toString());
                editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                editText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setTextColor(getResources().getColor(R.color.colorBlack));
                editText.setTextSize(15);
                textInputLayout.addView(editText);
                mainLinearLayout.addView(textInputLayout);
            }
        }
    }

    /**
     * Redraws the sections: those with depend_value_id "0" always, and those of the chosen age
     * group. Each section lists its learning-level rows for that age group, the rows TestView_V2
     * shows, one number cell per option. A header tap folds the section.
     */
    void generateSections() {
        // Removing the views and clearing the map together keep the map in step with the visible
        // cells, so cells of the previous age group are never saved.
        sectionsLinearLayout.removeAllViews();
        hashMapEditTextOptions.clear();
        for (int s = 0; s < sections.size(); s++) {
            HashMap section = sections.get(s);
            String dependValueId = section.get("depend_value_id").toString();
            // With ageGroup "130", sections tagged "0" or "130" are drawn and those tagged "131"
            // are skipped.
            if (!dependValueId.equals("0") && !dependValueId.equals(ageGroup)) {
                continue;
            }
            // Holds the section's rows; the header is added to the outer container separately, so
            // folding hides the rows but leaves the header visible to unfold them.
            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView tvParentQuestion = new TextView(this);
            LinearLayout.LayoutParams parentQuestionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            parentQuestionLayoutParam.setMargins(convertDpToPixel(12), convertDpToPixel(15), convertDpToPixel(12), 0);
            tvParentQuestion.setLayoutParams(parentQuestionLayoutParam);
            tvParentQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
            tvParentQuestion.setText(section.get("parameter_name").toString());
            tvParentQuestion.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            // Padding is in raw pixels here, unlike the dp-based margins.
            tvParentQuestion.setPadding(8, 8, 8, 8);
            tvParentQuestion.setTextColor(getResources().getColor(R.color.b_home_d));
            tvParentQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearLayout.setVisibility(linearLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            sectionsLinearLayout.addView(tvParentQuestion);

            for (int i = 0; i < dependQuestionOptions.size(); i++) {
                final HashMap question = dependQuestionOptions.get(i);
                String questionDependValueId = question.get("depend_value_id").toString();
                // A row must belong to this section through parent_id and match ageGroup exactly,
                // so rows tagged "0" appear only while no age group is chosen.
                if (!question.get("parent_id").toString().equals(section.get("question_id").toString()) ||
                        !questionDependValueId.equals(ageGroup)) {
                    continue;
                }
                TextView tvQuestion = new TextView(this);
                LinearLayout.LayoutParams questionLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                questionLayoutParam.setMargins(convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(15), 0);
                tvQuestion.setLayoutParams(questionLayoutParam);
                tvQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
                tvQuestion.setText(question.get("parameter_name").toString());
                tvQuestion.setTextColor(getResources().getColor(R.color.colorPrimary));
                linearLayout.addView(tvQuestion);

                String[] optionIds = question.get("option_ids").toString().split(",");
                String[] options = question.get("options").toString().split(";");
                final LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The weight sum equals the number of option ids and each cell has weight 1, so
                // the cells share the row width equally.
                rowLayout.setWeightSum((float) optionIds.length);
                for (int j = 0; j < optionIds.length && !optionIds[j].equals(""); j++) {
                    TextInputLayout textInputLayout = new TextInputLayout(this);
                    LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textInputLayoutParams.weight = 1.0f;
                    textInputLayoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), 0);
                    textInputLayout.setLayoutParams(textInputLayoutParams);
                    final EditText editText = new EditText(this);
                    // Keyed by option id; if two drawn rows use the same option id, the later cell
                    // replaces the earlier one in this map.
                    hashMapEditTextOptions.put(optionIds[j], editText);
                    editText.setId(Integer.parseInt(optionIds[j]));
                    // The tag carries the row's question id, which saveTest writes as the question
                    // of each filled cell.
                    editText.setTag(question.get("question_id").toString());
                    editText.setHint(j < options.length ? options[j] : "");
                    editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                    editText.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    editText.setTextSize(12);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // As in TestView_V2: the cells of a row share the total of the text question
                    // named by is_dependent, and a cell that takes the row over it is cleared.
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // is_dependent holds the id of a top-level number question; when no
                            // such field exists or it is still empty, the row has no limit.
                            EditText total = hashMapEditTextQuestions.get(question.get("is_dependent").toString());
                            if (total == null || total.getText().toString().equals("")) {
                                return;
                            }
                            // With a total of 20 and cells holding 8 and 10, typing 5 in the third
                            // makes 23, so the third is cleared; the clearing fires this check
                            // again with 18, which passes. Changing the total later does not
                            // recheck cells already filled.
                            if (rowSum(rowLayout) > Integer.parseInt(total.getText().toString())) {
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
            sectionsLinearLayout.addView(linearLayout);
        }
    }

    /**
     * Empty cells count as 0; the cast relies on each child being a TextInputLayout, as
     * generateSections builds every row.
     */
    int rowSum(LinearLayout rowLayout) {
        int sum = 0;
        for (int i = 0; i < rowLayout.getChildCount(); i++) {
            String value = ((TextInputLayout) rowLayout.getChildAt(i)).getEditText().getText().toString();
            if (!value.equals("")) {
                sum += Integer.parseInt(value);
            }
        }
        return sum;
    }

    void saveTest() {
        String testDate = etDate.getText().toString();
        boolean textMissing = false;
        // Every field is checked and any blank one sets the flag; learning-level cells are not
        // required.
        for (EditText editText : hashMapEditTextQuestions.values()) {
            if (editText.getText().toString().equals("")) {
                textMissing = true;
            }
        }
        // radioData has one entry per answered radio question, so fewer entries than drawn
        // questions means some radio is still unanswered.
        if (testDate.equals("") || radioData.size() < radioQuestionIds.size() || textMissing) {
            Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Locale.US keeps the digits and separators fixed whatever the device language; the value
        // is passed twice to the test insert.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());

        dbHelper.open();
        // One test per age group and date; and the age group and test type (question 32, the
        // testing cycle) may not repeat an earlier test's pair.
        boolean sameDate = dbHelper.isTestAvailableOnDate_V2(SPID, testDate, ageGroup);
        // Checked only when question 32 is answered; the value compared is the option id of the
        // chosen button.
        boolean sameType = radioData.containsKey("32") && dbHelper.isTestAvailableOnTestType_V2(
                ageGroup, SPID, radioData.get("32").getTag().toString());
        // Both checks run before the transaction starts, and the database is closed on this early
        // return.
        if (sameDate || sameType) {
            dbHelper.close();
            Toast.makeText(context, sameDate ? "You can't add multiple tests on same date." : "You can't add same Test type.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // setTransactionCompleted is reached only if every insert returns without throwing;
            // finally calls TransactionComplete and closes either way, and an exception still
            // propagates past the toast and finish.
            dbHelper.setbeginTransaction();
            // The new test's local row id, turned into a string, links every answer row below to
            // this test.
            String localTestID = String.valueOf(dbHelper.insertNewTest("", SPID, schoolID, programID, userID, testDate, now, now, 1, 0));
            for (Map.Entry<String, RadioButton> answer : radioData.entrySet()) {
                // Radio answers store the chosen option id and its label text.
                dbHelper.insertTestData("", localTestID, answer.getKey(), answer.getValue().getTag().toString(),
                        answer.getValue().getText().toString(), "", 1, 0);
            }
            for (Map.Entry<String, EditText> answer : hashMapEditTextQuestions.entrySet()) {
                // Number questions store no option id; the typed value goes in the text position.
                dbHelper.insertTestData("", localTestID, answer.getKey(), "", answer.getValue().getText().toString(), "", 1, 0);
            }
            for (Map.Entry<String, EditText> answer : hashMapEditTextOptions.entrySet()) {
                String value = answer.getValue().getText().toString();
                // Blank cells are not written, so only filled learning-level cells become rows,
                // each under its row's question id with its option id.
                if (!value.equals("")) {
                    dbHelper.insertTestData("", localTestID, answer.getValue().getTag().toString(), answer.getKey(), value, "", 1, 0);
                }
            }
            dbHelper.setTransactionCompleted();
        } finally {
            dbHelper.TransactionComplete();
            dbHelper.close();
        }
        Toast.makeText(context, "Test has been added successfully.", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Updating dateTime makes the next picker open on this date.
                dateTime.set(year, monthOfYear, dayOfMonth);
                // This dd-MM-yyyy string is what saveTest passes to both the duplicate-date check
                // and the insert.
                etDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(dateTime.getTime()));
            }
        }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment so no future date can be chosen.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
