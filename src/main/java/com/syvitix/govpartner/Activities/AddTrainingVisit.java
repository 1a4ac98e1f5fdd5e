/*
 * Records a visit to a training batch from a form built out of the program's training questions.
 * onCreate reads the extras, loads the batch name and question list, and generateView turns each
 * entry into a label, a radio group or a text field, keeping each answerable input in answerViews.
 * The date field opens a picker limited to today and earlier. saveVisit reads and checks every
 * answer in form order, refuses a second visit on the same date, then writes the visit, its
 * answers and the batch's unsynced mark in one transaction, closing the screen only when that
 * succeeds.
 */
package com.syvitix.govpartner.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records a visit to one training batch ("ProgramID" and "ID" extras). The form is built from the
 * program's training questions; the visit and its answers are stored unsynced for the next sync.
 * Question "1" is the training day and "2" the participants present, the ids TrainingVisitPage
 * reads for its legends.
 */
public class AddTrainingVisit extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    TextView tvBatchName;
    EditText etDate;
    LinearLayout mainLinearLayout;
    Button btnSave;
    /**
     * Keeps the last picked date so the picker reopens on it; starts at today.
     */
    Calendar dateTime = Calendar.getInstance();
    private ArrayList<HashMap> questionOption;
    /**
     * The input view of each answerable question, keyed by question_id in form order.
     */
    private LinkedHashMap<String, View> answerViews = new LinkedHashMap<>();

    /**
     * TotalTrainingDays and ParticipantsExpected only bound the answers to questions "1" and "2";
     * a missing value removes that bound.
     */
    private String ID = "", PID = "", TotalTrainingDays = "", ParticipantsExpected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_training_visit);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvBatchName = findViewById(R.id.batch_name);
        etDate = findViewById(R.id.visit_date);
        mainLinearLayout = findViewById(R.id.mainLinearLayout);
        btnSave = findViewById(R.id.visit_save);

        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        PID = intent.getStringExtra("ProgramID");
        TotalTrainingDays = intent.getStringExtra("TotalTrainingDays");
        ParticipantsExpected = intent.getStringExtra("ParticipantsExpected");

        dbHelper.open();
        tvBatchName.setText(dbHelper.getBatchName(PID, ID));
        // The question set is chosen by the program id passed in.
        questionOption = dbHelper.getTrainingQuestionOptionData(PID);
        dbHelper.close();

        generateView();

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, monthOfYear);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month, day;
                // Zero-pads month and day: monthOfYear 2 with dayOfMonth 5 gives "05-03-" followed
                // by the year, since the picker's months start at 0.
                if (monthOfYear + 1 < 10) {
                    month = "0" + (monthOfYear + 1);
                } else {
                    month = "" + (monthOfYear + 1);
                }
                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                } else {
                    day = "" + dayOfMonth;
                }
                // dd-MM-yyyy, the form the other visit screens store.
                etDate.setText(day + "-" + month + "-" + year);
            }
        };

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context, dateListener,
                        dateTime.get(Calendar.YEAR),
                        dateTime.get(Calendar.MONTH),
                        dateTime.get(Calendar.DAY_OF_MONTH));
                // Future dates cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVisit();
            }
        });
    }

    void generateView() {
        for (int i = 0; i < questionOption.size(); i++) {
            HashMap allQues = questionOption.get(i);
            String questionId = allQues.get("question_id").toString();
            String parameterName = allQues.get("parameter_name").toString();
            String valueType = allQues.get("value_type").toString();
            String optionIds = allQues.get("option_ids").toString();
            String options = allQues.get("options").toString();

            // Label entries show text only and take no answer, so they never enter answerViews.
            if (valueType.equals("label")) {
                mainLinearLayout.addView(generateLabel(parameterName));
            } else if (!optionIds.equals("")) {
                // Radio questions: each button carries its option id as tag and its text as label.
                mainLinearLayout.addView(generateLabel(parameterName));
                // Any entry with option ids becomes a radio question whatever its value_type;
                // "3,4" with "Yes;No" gives buttons tagged 3 and 4.
                String[] optionIdList = optionIds.split(",");
                String[] optionList = options.split(";");
                RadioGroup rgv = new RadioGroup(this);
                rgv.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rgLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                rgLp.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                rgv.setLayoutParams(rgLp);
                for (int k = 0; k < optionIdList.length; k++) {
                    RadioButton rb = new RadioButton(this);
                    // Generated ids keep buttons of different groups from clashing so
                    // getCheckedRadioButtonId can find the checked one; the option id lives in the
                    // tag instead.
                    rb.setId(View.generateViewId());
                    rb.setTag(optionIdList[k]);
                    // When there are fewer labels than ids, the option id itself is shown as the
                    // label.
                    rb.setText(k < optionList.length ? optionList[k] : optionIdList[k]);
                    rb.setTextColor(getResources().getColor(R.color.radioColor));
                    rgv.addView(rb);
                }
                mainLinearLayout.addView(rgv);
                // The group is stored rather than its buttons; saveVisit reads whichever button is
                // checked at save time.
                answerViews.put(questionId, rgv);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
                TextInputLayout textInputLayout = new TextInputLayout(this);
                textInputLayout.setLayoutParams(layoutParams);
                EditText visitEditText = new EditText(this);
                visitEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                // Only "number" limits the keyboard to digits; any other type accepts free text.
                if (valueType.equals("number")) {
                    visitEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                textInputLayout.addView(visitEditText);
                // The hint is set on the TextInputLayout, which shows it as the field's floating
                // label.
                textInputLayout.setHint(parameterName);
                mainLinearLayout.addView(textInputLayout);
                answerViews.put(questionId, visitEditText);
            }
        }
    }

    TextView generateLabel(String parameterName) {
        TextView genlabeltxt = new TextView(this);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(15), convertDpToPixel(15), 0);
        genlabeltxt.setLayoutParams(tvLp);
        genlabeltxt.setTextAppearance(context, R.style.HeaderTextStyle);
        genlabeltxt.setText(parameterName);
        genlabeltxt.setTextColor(getResources().getColor(R.color.colorPrimary));
        return genlabeltxt;
    }

    private void saveVisit() {
        // Checked first so a missing date stops the save before any answer is read.
        String dateOfVisit = etDate.getText().toString();
        if (dateOfVisit.equals("")) {
            Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Answers as {question_id, value id, value text}, read and checked before anything is
        // written.
        ArrayList<String[]> answers = new ArrayList<>();
        for (Map.Entry<String, View> entry : answerViews.entrySet()) {
            String questionId = entry.getKey();
            View view = entry.getValue();
            if (view instanceof RadioGroup) {
                RadioGroup rg = (RadioGroup) view;
                // -1 means no button in the group is checked.
                if (rg.getCheckedRadioButtonId() == -1) {
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                    return;
                }
                RadioButton rb = (RadioButton) rg.findViewById(rg.getCheckedRadioButtonId());
                answers.add(new String[]{questionId, rb.getTag().toString(), rb.getText().toString()});
            } else {
                EditText editText = (EditText) view;
                // The trimmed value is both checked and stored.
                String value = editText.getText().toString().trim();
                if (value.equals("")) {
                    editText.requestFocus();
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With 10 total days, 0 and 11 are refused and 1 to 10 accepted; when
                // TotalTrainingDays is missing only a day of at least 1 is required, and text that
                // is not a number parses to -1 and is refused.
                if (questionId.equals("1")) {
                    int totalDays = parseCount(TotalTrainingDays);
                    int day = parseCount(value);
                    if (day < 1 || (totalDays > 0 && day > totalDays)) {
                        editText.requestFocus();
                        if (totalDays > 0) {
                            Toast.makeText(context, "Training Day need to be between 1 and " + totalDays + " (Total Training Days).", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Enter a valid Training Day.", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } else if (questionId.equals("2")) {
                    int expected = parseCount(ParticipantsExpected);
                    // Only an upper bound applies: with 30 expected, 31 is refused and 30
                    // accepted; with ParticipantsExpected missing there is no limit.
                    if (expected >= 0 && parseCount(value) > expected) {
                        editText.requestFocus();
                        Toast.makeText(context, "Participants present can't be more than " + expected + " (Participants Expected).", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Text answers have no option id, so the middle element is empty.
                answers.add(new String[]{questionId, "", value});
            }
        }

        // One timestamp for the visit, passed twice to its insert.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        dbHelper.open();
        // Runs before the transaction and compares the dd-MM-yyyy string as entered; the database
        // is closed on this early return.
        if (dbHelper.isTrainingVisitAvailableOnDate(PID, ID, dateOfVisit)) {
            dbHelper.close();
            Toast.makeText(context, "You can't add multiple visits on same date.", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean saved = false;
        try {
            dbHelper.setbeginTransaction();
            // The answers point at the visit's local row id, as sync and the visit list expect.
            long localVisitID = dbHelper.insertTrainingVisit("", PID, ID, dateOfVisit, date, date, 1, 0);
            // The code treats -1 as a failed insert: no answers are written, the transaction is
            // not marked completed and saved stays false.
            if (localVisitID != -1) {
                for (String[] answer : answers) {
                    dbHelper.insertTrainingVisitData("", String.valueOf(localVisitID), answer[0], answer[1], answer[2], "", 1, 0);
                }
                // Sync uploads training visits only inside batches marked unsynced.
                dbHelper.updateBatchSyncStatusByLID(ID, 0);
                dbHelper.setTransactionCompleted();
                saved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction on every path, whether or not it was marked completed.
            dbHelper.TransactionComplete();
        }
        // Closed only after the transaction has been ended.
        dbHelper.close();

        if (saved) {
            Toast.makeText(context, "Visit has been added successfully.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns -1 for a missing or non-numeric count.
     */
    private int parseCount(String value) {
        try {
            // A null value throws inside the try, so a missing extra also gives -1.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Up reports RESULT_OK even when no visit was saved.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
