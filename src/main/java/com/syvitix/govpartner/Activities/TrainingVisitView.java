/*
 * Read-only view of one training visit. onCreate loads the batch name, the visit row, the
 * program's training questions and the visit's stored answers in a single DBHelper session, then
 * generateView writes one heading per question and, except for label questions, one answer line
 * beneath it. Answers are matched to questions by id, and option answers are turned back into
 * option text through the question's parallel option_ids and options lists. If the visit row is
 * missing the screen closes with a toast before anything is drawn.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOTrainingVisit;
import com.syvitix.govpartner.Database.DOTrainingVisitData;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read-only screen for one saved training visit: "ID" is the visit's local id, "ProgramID" and
 * "BatchID" name its batch. Each training question is listed with its stored answer.
 */
public class TrainingVisitView extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    TextView tvBatchName, tvDate;
    LinearLayout mainLinearLayout;
    ArrayList<DOTrainingVisit> doVisit;
    private ArrayList<HashMap> questionOption;
    private ArrayList<DOTrainingVisitData> visitAnswers;

    private String ID = "", PID = "", BatchID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_visit_view);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvBatchName = findViewById(R.id.batch_name);
        tvDate = findViewById(R.id.visit_date);
        mainLinearLayout = findViewById(R.id.mainLinearLayout);

        Intent intent = getIntent();
        PID = intent.getStringExtra("ProgramID");
        BatchID = intent.getStringExtra("BatchID");
        ID = intent.getStringExtra("ID");

        dbHelper.open();
        tvBatchName.setText(dbHelper.getBatchName(PID, BatchID));
        doVisit = dbHelper.getTrainingVisitDataSingle(ID);
        questionOption = dbHelper.getTrainingQuestionOptionData(PID);
        visitAnswers = dbHelper.getTrainingVisitAnswers(ID);
        dbHelper.close();

        // Checked after the helper is closed, so this early return leaves no connection open.
        if (doVisit.size() == 0) {
            Toast.makeText(context, "Visit not found.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        tvDate.setText(doVisit.get(0).VisitDate);
        generateView();
    }

    void generateView() {
        for (int i = 0; i < questionOption.size(); i++) {
            // Each map must hold question_id, value_type, parameter_name, option_ids and options,
            // since every one of them is read with toString.
            HashMap allQues = questionOption.get(i);
            String questionId = allQues.get("question_id").toString();
            String valueType = allQues.get("value_type").toString();

            mainLinearLayout.addView(generateText(allQues.get("parameter_name").toString(), true));
            // Label rows are section headings and get no answer line.
            if (valueType.equals("label")) {
                continue;
            }

            // An option answer shows the option text for its stored value id; other answers show
            // the stored value. Questions without an answer show "N/A", as the visit list does.
            String answerText = "N/A";
            // option_ids is split on commas and options on semicolons; position k of one names
            // position k of the other, e.g. ids "4,5" with options "Yes;No" turn a stored option
            // id 5 into "No".
            String[] optionIdList = allQues.get("option_ids").toString().split(",");
            String[] optionList = allQues.get("options").toString().split(";");
            for (int j = 0; j < visitAnswers.size(); j++) {
                DOTrainingVisitData answer = visitAnswers.get(j);
                // Only the first answer for this question is used; the break below stops the
                // search at it.
                if (!questionId.equals(answer.VisitParamID)) {
                    continue;
                }
                // The stored value is the fallback text; a matching option id below replaces it.
                if (answer.VisitParamValue != null && !answer.VisitParamValue.equals("")) {
                    answerText = answer.VisitParamValue;
                }
                // Stops at the shorter list, so an id with no text at its position is never used.
                for (int k = 0; k < optionIdList.length && k < optionList.length; k++) {
                    // Empty ids are skipped so a blank entry never matches an answer whose option
                    // id is empty.
                    if (!optionIdList[k].equals("") && optionIdList[k].equals(answer.VisitParamValID)) {
                        answerText = optionList[k];
                    }
                }
                break;
            }
            mainLinearLayout.addView(generateText(answerText, false));
        }
    }

    TextView generateText(String text, boolean isQuestion) {
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Questions get 15dp of space above them and answers 5dp, which keeps each answer close to
        // its question.
        tvLp.setMargins(convertDpToPixel(15), convertDpToPixel(isQuestion ? 15 : 5), convertDpToPixel(15), 0);
        textView.setLayoutParams(tvLp);
        textView.setText(text);
        if (isQuestion) {
            textView.setTextAppearance(context, R.style.HeaderTextStyle);
            textView.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            textView.setTextSize(16);
            textView.setTextColor(getResources().getColor(R.color.colorBlack));
        }
        return textView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public int convertDpToPixel(int dp) {
        // Scales by the device density and truncates, e.g. 15dp gives 30px at density 2.0 and 22px
        // at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
