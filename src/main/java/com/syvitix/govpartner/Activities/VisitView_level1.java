/*
 * Level-1 visit screen for one school program. onCreate reads the school and priority extras,
 * loads the state's level-1 questions once into questionOption, and refreshActivity lists the
 * stored visits for the type of data chosen in the spinner. The floating button toggles a form
 * that generateForm rebuilds on each opening, recording every question's block and input in
 * questionBlocks and questionInputs; applyDependencies then shows or hides blocks from HIDE_RULES
 * and from the chosen radio options. saveVisit reads only the visible blocks, checks for an
 * existing visit on the same date, and writes the visit row and its answers in one transaction
 * before refreshing the list.
 */
package com.syvitix.govpartner.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.FallbackLocationTracker;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOVisitData;
import com.syvitix.govpartner.Database.DOVisit_level1;
import com.syvitix.govpartner.Database.DataTypeModel;
import com.syvitix.govpartner.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visits of one school for the level-1 programs: the visit list for the chosen type of data, the
 * comments of those visits (CommentActivity), and a form for a new visit built from the level-1
 * questions. New visits are saved unsynced (sync=0). It plays for visits the part TestView_level1
 * plays for tests, and reports RESULT_OK when left.
 */
public class VisitView_level1 extends AppCompatActivity {

    /**
     * Questions left out of the form once the school's visits have given the named answer often
     * enough: the same answers and counts DBHelper.getPriority treats as a school doing well.
     */
    private static final String[][] HIDE_RULES = {{"321", "763", "3"}, {"323", "765", "3"}, {"325", "767", "2"}};
    private Toolbar toolbar;
    private Context context;
    private DBHelper dbHelper;
    /**
     * stateID and schoolID are looked up from the local tables for SPID; stateID chooses which
     * level-1 questions are loaded.
     */
    private String SPID, ProgramID, DiceCode, SchoolName, PriorityText, stateID, schoolID;
    /**
     * Priority chooses the badge drawable; PriorityColor falls back to black when the extra is
     * absent.
     */
    private int Priority, PriorityColor;
    private TextView tvDiceCode, tvSchoolName, tvPriority, tvPriorityText;
    private Spinner spinnerTypeOfData;
    private Button btnComments, btnSave;
    private FloatingActionButton fabNewVisit;
    private LinearLayout llVisitList, llAddVisit, llVisitForm;
    private EditText etDate;
    private ImageView ivDatePicker;
    private ArrayList<DataTypeModel> dataTypeModelArrayList;
    private ArrayList<DOVisit_level1> doVisit;
    /**
     * Question id to question object; generateForm builds the form in the order its keys come out.
     */
    private JSONObject questionOption;
    /**
     * Both maps are keyed by question id and refilled by generateForm. The insertion order is kept
     * because saveVisit looks for the first single-choice question by walking questionInputs.
     */
    private LinkedHashMap<String, LinearLayout> questionBlocks = new LinkedHashMap<>();
    private LinkedHashMap<String, View> questionInputs = new LinkedHashMap<>();
    /**
     * Question ids that HIDE_RULES hides for this school; applyDependencies keeps them hidden
     * whatever option is chosen.
     */
    private ArrayList<String> hiddenQuestions = new ArrayList<>();
    // question id -> {question id, option id} pairs whose choice brings the question into the form
    private HashMap<String, ArrayList<String[]>> dependentOn = new HashMap<>();
    /**
     * Holds the last picked date so the picker reopens on it; it starts at the current time.
     */
    private Calendar dateTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_view_level1);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;
        dbHelper = new DBHelper(context);

        tvDiceCode = findViewById(R.id.tv_dice_code);
        tvSchoolName = findViewById(R.id.tv_school_name);
        tvPriority = findViewById(R.id.tv_priority);
        tvPriorityText = findViewById(R.id.tv_priority_text);
        spinnerTypeOfData = findViewById(R.id.spinner_type_of_data);
        btnComments = findViewById(R.id.btn_comments);
        llVisitList = findViewById(R.id.ll_visit_list);
        llAddVisit = findViewById(R.id.ll_add_visit);
        llVisitForm = findViewById(R.id.ll_visit_form);
        etDate = findViewById(R.id.visit_date);
        ivDatePicker = findViewById(R.id.visit_date_picker);
        btnSave = findViewById(R.id.visit_save);
        fabNewVisit = findViewById(R.id.new_visit);

        Intent intent = getIntent();
        SPID = intent.getStringExtra("SchoolProgramID");
        ProgramID = intent.getStringExtra("ProgramID");
        DiceCode = intent.getStringExtra("DiceCode");
        SchoolName = intent.getStringExtra("SchoolName");
        // 0 when the extra is absent, which leads to the please-visit badge below if PriorityText
        // is present.
        Priority = intent.getIntExtra("Priority", 0);
        PriorityText = intent.getStringExtra("PriorityText");
        PriorityColor = intent.getIntExtra("PriorityColor", getResources().getColor(R.color.colorBlack));

        tvDiceCode.setText(DiceCode);
        tvSchoolName.setText(SchoolName);
        // Without PriorityText the badge and its text stay as the layout defines them.
        if (PriorityText != null) {
            // the same badge HomePage shows for this priority
            if (Priority == 1) {
                tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_priority_low));
            } else if (Priority == 2) {
                tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_priority_high));
            } else if (Priority == 3) {
                tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_please_report));
            } else {
                tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_please_visit));
            }
            tvPriority.setVisibility(View.VISIBLE);
            tvPriorityText.setText(PriorityText);
            tvPriorityText.setTextColor(PriorityColor);
            tvPriorityText.setVisibility(View.VISIBLE);
        }

        dataTypeModelArrayList = new ArrayList<>();
        // The ids 1 to 3 are the type-of-data values stored with each visit and used to filter the
        // list.
        dataTypeModelArrayList.add(new DataTypeModel("1", "Dummy data"));
        dataTypeModelArrayList.add(new DataTypeModel("2", "Practice class data"));
        dataTypeModelArrayList.add(new DataTypeModel("3", "Intervention data"));
        ArrayAdapter<DataTypeModel> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataTypeModelArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeOfData.setAdapter(adapter);
        // Intervention data is shown first, as in TestView_level1
        spinnerTypeOfData.setSelection(2, false);

        dbHelper.open();
        stateID = dbHelper.getStateID(SPID);
        schoolID = dbHelper.getSchoolID(SPID);
        // Loaded once per screen; refreshActivity and generateForm both read this object.
        questionOption = dbHelper.getQuestionOptionData_level1(stateID, ProgramID);
        dbHelper.close();

        // Runs only after questionOption is loaded, because the list uses it to name each answer.
        refreshActivity();

        spinnerTypeOfData.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection reloads the list; an open form is kept and will save with the
                // newly selected type.
                refreshActivity();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btnComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a copy, because CommentActivity reverses the list it gets
                Intent commentIntent = new Intent(context, CommentActivity.class);
                commentIntent.putExtra("visit_data", new ArrayList<>(doVisit));
                startActivity(commentIntent);
            }
        });

        fabNewVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the form; reopening rebuilds it through generateForm, so
                // unsaved answers are lost.
                if (llAddVisit.getVisibility() == View.VISIBLE) {
                    llAddVisit.setVisibility(View.GONE);
                } else {
                    generateForm();
                    llAddVisit.setVisibility(View.VISIBLE);
                }
            }
        });

        View.OnClickListener dateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date fields are set; the time of day stays as it was when
                        // dateTime was created.
                        dateTime.set(year, monthOfYear, dayOfMonth);
                        // Calendar months count from 0, so the monthOfYear index 2 appears as 03
                        // in this text.
                        etDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(dateTime.getTime()));
                    }
                }, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                // Dates after today cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        };
        etDate.setOnClickListener(dateListener);
        ivDatePicker.setOnClickListener(dateListener);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVisit();
            }
        });
    }

    /**
     * Rereads the visits of the selected type of data, newest first, and redraws the list.
     */
    private void refreshActivity() {
        dbHelper.open();
        // Reads the spinner's current type id, so the list always matches the selected type of
        // data.
        doVisit = dbHelper.getVisitAnswers_level1(SPID, ((DataTypeModel) spinnerTypeOfData.getSelectedItem()).getID());
        dbHelper.close();

        llVisitList.removeAllViews();
        if (doVisit.size() == 0) {
            TextView tvEmpty = new TextView(this);
            tvEmpty.setText("No visits yet. Click + to add a visit.");
            llVisitList.addView(tvEmpty);
        }
        for (int i = 0; i < doVisit.size(); i++) {
            DOVisit_level1 visit = doVisit.get(i);
            CardView cardView = new CardView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, convertDpToPixel(8));
            cardView.setLayoutParams(params);
            cardView.setContentPadding(15, 15, 15, 15);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView tvTitle = new TextView(this);
            tvTitle.setTextAppearance(this, R.style.HeaderTextStyle);
            tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            // Numbers count down from the list size so that, newest first, the oldest visit is
            // Visit 1; e.g. three visits show Visit 3, Visit 2, Visit 1.
            tvTitle.setText("Visit " + (doVisit.size() - i) + " : " + visit.VisitDate);
            linearLayout.addView(tvTitle);
            // a visit the server has not numbered yet is still waiting for the sync
            if (visit.VisitID == null || visit.VisitID.equals("")) {
                TextView tvSync = new TextView(this);
                tvSync.setText("Not synced");
                tvSync.setTextColor(getResources().getColor(R.color.colorOrange));
                linearLayout.addView(tvSync);
            }
            for (int j = 0; j < visit.doVisitData.size(); j++) {
                DOVisitData answer = visit.doVisitData.get(j);
                // An answer whose question is not among the loaded level-1 questions shows its raw
                // id instead of a name.
                JSONObject question = questionOption.optJSONObject(answer.VisitParamID);
                // VisitParamValID holds the chosen option's text here, VisitParamValue typed text
                String value = (answer.VisitParamValID == null || answer.VisitParamValID.equals("")) ? answer.VisitParamValue : answer.VisitParamValID;
                TextView tvAnswer = new TextView(this);
                tvAnswer.setText((question != null ? question.optString("parameter_name") : answer.VisitParamID) + " : " + value);
                tvAnswer.setTextColor(getResources().getColor(R.color.colorBlack));
                linearLayout.addView(tvAnswer);
            }
            cardView.addView(linearLayout);
            llVisitList.addView(cardView);
        }
    }

    /**
     * Builds the new-visit form from the level-1 questions in display order: labels, single
     * choices (a RadioGroup whose button ids are the option ids), checkboxes and text or number
     * fields. An option's dependent question is shown only while that option is chosen.
     */
    void generateForm() {
        // Everything from a previous opening is dropped so blocks, inputs and dependencies match
        // the current questions.
        llVisitForm.removeAllViews();
        questionBlocks.clear();
        questionInputs.clear();
        hiddenQuestions.clear();
        dependentOn.clear();
        etDate.setText("");

        dbHelper.open();
        for (int r = 0; r < HIDE_RULES.length; r++) {
            // Each rule is question id, answer id and count, with the count parsed to an int for
            // hideParameter; the helper stays open through the loop below, which also reads
            // last-visit values.
            if (dbHelper.hideParameter(SPID, HIDE_RULES[r][0], HIDE_RULES[r][1], Integer.parseInt(HIDE_RULES[r][2]))) {
                hiddenQuestions.add(HIDE_RULES[r][0]);
            }
        }
        Iterator<String> keys = questionOption.keys();
        while (keys.hasNext()) {
            JSONObject question = questionOption.optJSONObject(keys.next());
            final String questionId = question.optString("question_id");
            String valueType = question.optString("value_type");
            String parameterName = question.optString("parameter_name");
            JSONArray options = question.optJSONArray("options");
            // A question without an options array becomes a text field unless it is a label or
            // checkbox type.
            if (options == null) {
                options = new JSONArray();
            }

            LinearLayout block = new LinearLayout(this);
            block.setOrientation(LinearLayout.VERTICAL);
            // Every question, labels included, gets an entry in questionBlocks, while labels get
            // none in questionInputs.
            questionBlocks.put(questionId, block);
            llVisitForm.addView(block);

            TextView tvQuestion = new TextView(this);
            LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvLp.setMargins(0, convertDpToPixel(15), 0, 0);
            tvQuestion.setLayoutParams(tvLp);
            tvQuestion.setTextAppearance(this, R.style.HeaderTextStyle);
            tvQuestion.setText(parameterName);
            tvQuestion.setTextColor(getResources().getColor(R.color.colorPrimary));
            block.addView(tvQuestion);

            // Labels are drawn as dark heading bars and take no answer.
            if (valueType.equalsIgnoreCase("label")) {
                tvQuestion.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                tvQuestion.setTextColor(getResources().getColor(R.color.b_home_d));
                tvQuestion.setPadding(8, 8, 8, 8);
            } else if (valueType.equalsIgnoreCase("checkbox") || valueType.equalsIgnoreCase("multisel")) {
                LinearLayout llCheckBoxes = new LinearLayout(this);
                llCheckBoxes.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.optJSONObject(i);
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setText(option.optString("option"));
                    checkBox.setTag(option.optString("option_id"));
                    checkBox.setTextColor(getResources().getColor(R.color.radioColor));
                    llCheckBoxes.addView(checkBox);
                }
                questionInputs.put(questionId, llCheckBoxes);
                block.addView(llCheckBoxes);
            } else if (options.length() > 0) {
                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setOrientation(RadioGroup.VERTICAL);
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.optJSONObject(i);
                    String optionId = option.optString("option_id");
                    RadioButton rb = new RadioButton(this);
                    rb.setText(option.optString("option"));
                    rb.setTag(optionId);
                    // The option id doubles as the view id, so it must be a numeric string;
                    // checkedButton finds the chosen button through this id.
                    rb.setId(Integer.parseInt(optionId));
                    rb.setTextColor(getResources().getColor(R.color.radioColor));
                    radioGroup.addView(rb);
                    String dependentQuestionId = option.optString("dependent_question_id");
                    // Empty, "0" and "null" all mean no dependent question; optString turns a JSON
                    // null into the text "null".
                    if (!dependentQuestionId.equals("") && !dependentQuestionId.equals("0") && !dependentQuestionId.equals("null")) {
                        if (!dependentOn.containsKey(dependentQuestionId)) {
                            dependentOn.put(dependentQuestionId, new ArrayList<String[]>());
                        }
                        // A question can have several parents; applyDependencies shows it when any
                        // one of them has its option chosen.
                        dependentOn.get(dependentQuestionId).add(new String[]{questionId, optionId});
                    }
                }
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each change re-evaluates every block, so picking another option hides
                        // the questions the old one had brought in.
                        applyDependencies();
                    }
                });
                questionInputs.put(questionId, radioGroup);
                block.addView(radioGroup);
            } else {
                EditText editText = new EditText(this);
                editText.setHint(parameterName);
                if (valueType.equalsIgnoreCase("number")) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // enrolment (342) and counts of children tested start from the last visit's value
                if (questionId.equals("342")) {
                    // These reads need dbHelper, which stays open until the question loop ends.
                    editText.setText(dbHelper.getLastVisitEnrollment(SPID));
                } else if (valueType.equalsIgnoreCase("number") && parameterName.toLowerCase(Locale.US).contains("tested")) {
                    editText.setText(dbHelper.getLastVisitTotalTested(SPID, questionId));
                }
                questionInputs.put(questionId, editText);
                block.addView(editText);
            }
        }
        dbHelper.close();
        // Runs once after building, so dependent questions start hidden until their option is
        // chosen.
        applyDependencies();
    }

    void applyDependencies() {
        for (Map.Entry<String, LinearLayout> block : questionBlocks.entrySet()) {
            // Being hidden by HIDE_RULES outweighs any chosen parent option.
            boolean show = !hiddenQuestions.contains(block.getKey());
            ArrayList<String[]> parents = dependentOn.get(block.getKey());
            if (show && parents != null) {
                show = false;
                for (String[] parent : parents) {
                    RadioButton checked = checkedButton(parent[0]);
                    // The parent's block must be visible too, so hiding a parent also hides the
                    // questions that depend on it.
                    if (checked != null && checked.getTag().equals(parent[1]) && questionBlocks.get(parent[0]).getVisibility() == View.VISIBLE) {
                        show = true;
                    }
                }
            }
            block.getValue().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    RadioButton checkedButton(String questionId) {
        View input = questionInputs.get(questionId);
        // -1 is RadioGroup's value for no selection; text fields, checkbox groups and labels,
        // which have no input at all, also give null.
        if (!(input instanceof RadioGroup) || ((RadioGroup) input).getCheckedRadioButtonId() == -1) {
            return null;
        }
        // Works because generateForm set each button's view id to its option id.
        return input.findViewById(((RadioGroup) input).getCheckedRadioButtonId());
    }

    void saveVisit() {
        String visitDate = etDate.getText().toString();
        String typeOfData = ((DataTypeModel) spinnerTypeOfData.getSelectedItem()).getID();
        // Only the date is required; unanswered questions are simply not saved.
        if (visitDate.equals("")) {
            Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The answer to the first single-choice question (the purpose of the visit) decides what
        // counts as the same visit on that date.
        String firstAnswer = null;
        for (String questionId : questionInputs.keySet()) {
            if (questionInputs.get(questionId) instanceof RadioGroup && questionBlocks.get(questionId).getVisibility() == View.VISIBLE) {
                RadioButton checked = checkedButton(questionId);
                // If that question is visible but unanswered, firstAnswer stays null and the plain
                // date check below is used.
                firstAnswer = checked != null ? checked.getTag().toString() : null;
                break;
            }
        }
        // One timestamp serves as both the created and the updated time of the row.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
        // ManualSync reads geo_location as JSON with "lat" and "long", as AddVisit saves it
        FallbackLocationTracker tracker = new FallbackLocationTracker(getApplicationContext());
        Location location = tracker.getPossiblyStaleLocation();
        JSONObject geoLocation = new JSONObject();
        try {
            // Without any location both coordinates are stored as "0.0".
            geoLocation.put("lat", String.valueOf(location != null ? location.getLatitude() : 0.0));
            geoLocation.put("long", String.valueOf(location != null ? location.getLongitude() : 0.0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the typed answer to question 313, the parameter AggregateReport asks for as attendance
        String attendance = questionInputs.get("313") instanceof EditText ? ((EditText) questionInputs.get("313")).getText().toString() : "";

        dbHelper.open();
        // With a first answer, the level-1 check also receives that answer and the type of data;
        // without one, it receives only the school and the date.
        boolean visitExists = firstAnswer != null ? dbHelper.isVisitAvailableOnDate_l1(SPID, visitDate, firstAnswer, typeOfData)
                : dbHelper.isVisitAvailableOnDate(SPID, visitDate);
        if (visitExists) {
            // Closed here because this return comes before the try, so the finally below does not
            // run.
            dbHelper.close();
            Toast.makeText(context, "You can't add multiple visits on same date.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            dbHelper.setbeginTransaction();
            // The returned row id is what links each answer inserted below to this visit.
            String localVisitID = String.valueOf(dbHelper.insertNewVisit("", SPID, schoolID, ProgramID, visitDate, typeOfData,
                    geoLocation.toString(), attendance, "", now, now, 1, 0));
            for (Map.Entry<String, View> entry : questionInputs.entrySet()) {
                String questionId = entry.getKey();
                // Answers of hidden questions are not stored, even if they were filled in before
                // the question was hidden.
                if (questionBlocks.get(questionId).getVisibility() != View.VISIBLE) {
                    continue;
                }
                View input = entry.getValue();
                if (input instanceof RadioGroup) {
                    RadioButton checked = checkedButton(questionId);
                    if (checked != null) {
                        // Stores the chosen option's id tag together with its text.
                        dbHelper.insertVisitData("", localVisitID, questionId, checked.getTag().toString(), checked.getText().toString(), "0", 1, 0);
                    }
                } else if (input instanceof EditText) {
                    String value = ((EditText) input).getText().toString();
                    // Empty text fields are skipped, so an unanswered question leaves no row.
                    if (!value.equals("")) {
                        dbHelper.insertVisitData("", localVisitID, questionId, "", value, "0", 1, 0);
                    }
                } else {
                    // Only checkbox groups reach this branch, since labels have no entry in
                    // questionInputs.
                    LinearLayout llCheckBoxes = (LinearLayout) input;
                    for (int i = 0; i < llCheckBoxes.getChildCount(); i++) {
                        CheckBox checkBox = (CheckBox) llCheckBoxes.getChildAt(i);
                        // One row per ticked box, so a multi-select question can give several
                        // rows.
                        if (checkBox.isChecked()) {
                            dbHelper.insertVisitData("", localVisitID, questionId, checkBox.getTag().toString(), checkBox.getText().toString(), "0", 1, 0);
                        }
                    }
                }
            }
            // Reached only when every insert has returned; the finally ends the transaction and
            // closes the helper on both paths.
            dbHelper.setTransactionCompleted();
        } finally {
            dbHelper.TransactionComplete();
            dbHelper.close();
        }
        Toast.makeText(context, "Visit has been added successfully.", Toast.LENGTH_SHORT).show();
        llAddVisit.setVisibility(View.GONE);
        // Reloads so the new visit appears in the list with its "Not synced" mark.
        refreshActivity();
    }

    public int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Set before finishing so the caller gets RESULT_OK whichever way the screen is left, the
        // up arrow included.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }
}
