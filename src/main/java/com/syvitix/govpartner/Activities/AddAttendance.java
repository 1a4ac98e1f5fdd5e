/*
 * Shows one row per training day of a batch, fills and locks the days whose attendance is already
 * stored, and saves the counts typed into the open rows as new attendance records. onCreate reads
 * the extras and closes the screen at once unless the day count is a positive number. It then
 * loads the batch name and each day's stored count under one database open and builds the rows.
 * Saving checks every open row before anything is written, inserts one record per filled day and
 * marks the batch unsynced. Up, back and a successful save each report RESULT_OK.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Participants present on each training day of one batch ("ProgramID" and "ID" extras), one row
 * per day up to "TrainingDays". Days already stored are shown and cannot be changed, because the
 * attendance table has no update; new counts are stored unsynced for the next sync.
 */
public class AddAttendance extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    TextView tvBatchName, tvExpected;
    LinearLayout daysLinearLayout;
    Button btnSave;
    /**
     * One field per day in creation order, so index i always belongs to training day i+1;
     * saveAttendance turns the index back into the day number this way.
     */
    ArrayList<EditText> dayEditTexts = new ArrayList<>();

    private String ID = "", PID = "", TrainingDays = "", ParticipantsExpected = "";
    /**
     * Parsed from TrainingDays; onCreate returns before any row is built when this is 0 or less.
     */
    private int totalDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attendance);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvBatchName = findViewById(R.id.batch_name);
        tvExpected = findViewById(R.id.attendance_expected);
        daysLinearLayout = findViewById(R.id.attendance_days);
        btnSave = findViewById(R.id.attendance_save);

        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        PID = intent.getStringExtra("ProgramID");
        TrainingDays = intent.getStringExtra("TrainingDays");
        ParticipantsExpected = intent.getStringExtra("ParticipantsExpected");

        // parseCount gives -1 for a missing extra or text that is not a number, so both fall into
        // the check below and close the screen along with 0.
        totalDays = parseCount(TrainingDays);
        if (totalDays <= 0) {
            Toast.makeText(context, "Please add training days.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A count of 0 is still shown; only a missing or non-numeric value hides the line, and
        // trim is safe here because the parse already proved the value non-null.
        if (parseCount(ParticipantsExpected) >= 0) {
            tvExpected.setText("Participants expected: " + ParticipantsExpected.trim());
        } else {
            tvExpected.setVisibility(View.GONE);
        }

        // One open covers the batch name and every per-day read, and the database is closed before
        // the save listener can open it again.
        dbHelper.open();
        tvBatchName.setText(dbHelper.getBatchName(PID, ID));
        for (int day = 1; day <= totalDays; day++) {
            // The day number goes in as a string; a null or empty result leaves the row open for
            // entry.
            String stored = dbHelper.getAttendance(PID, ID, String.valueOf(day));
            addDayRow(day, stored);
        }
        dbHelper.close();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAttendance();
            }
        });
    }

    private void addDayRow(int day, String stored) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(convertDpToPixel(15), convertDpToPixel(5), convertDpToPixel(15), convertDpToPixel(5));
        row.setLayoutParams(rowParams);

        TextView tvDay = new TextView(this);
        // Width 0 with weight 1 on both the label and the field splits each row into two equal
        // halves.
        tvDay.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tvDay.setText("Day " + day);
        tvDay.setTextSize(16);
        tvDay.setTextColor(getResources().getColor(R.color.colorBlack));

        EditText etCount = new EditText(this);
        etCount.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        etCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCount.setHint("Participants present");
        // A day already stored is shown as it is and left out of the save.
        if (stored != null && !stored.equals("")) {
            etCount.setText(stored);
            etCount.setEnabled(false);
        }

        row.addView(tvDay);
        row.addView(etCount);
        daysLinearLayout.addView(row);
        dayEditTexts.add(etCount);
    }

    private void saveAttendance() {
        // -1 when the expected count is missing or not a number, and then the upper limit below is
        // skipped.
        int expected = parseCount(ParticipantsExpected);
        ArrayList<Integer> newDays = new ArrayList<>();
        for (int i = 0; i < dayEditTexts.size(); i++) {
            EditText etCount = dayEditTexts.get(i);
            String value = etCount.getText().toString().trim();
            // Blank fields are skipped rather than rejected, so some days can be filled now and
            // others later; disabled fields hold stored values and are never written again.
            if (value.equals("") || !etCount.isEnabled()) {
                continue;
            }
            // A value too large for an int, such as 99999999999, also parses to -1 and stops here
            // with focus on its field.
            int count = parseCount(value);
            if (count < 0) {
                etCount.requestFocus();
                Toast.makeText(context, "Enter a valid number of participants.", Toast.LENGTH_SHORT).show();
                return;
            }
            // With 25 expected, typing 30 for any day stops the save; because every row is checked
            // before the database is opened, nothing from this save is written.
            if (expected >= 0 && count > expected) {
                etCount.requestFocus();
                Toast.makeText(context, "Participants present can't be more than " + expected + " (Participants Expected).", Toast.LENGTH_SHORT).show();
                return;
            }
            newDays.add(i);
        }
        // Reached when every row is either locked or left blank.
        if (newDays.size() == 0) {
            Toast.makeText(context, "Please enter attendance.", Toast.LENGTH_SHORT).show();
            return;
        }

        // One timestamp for the whole save, passed twice to each inserted row.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        dbHelper.open();
        for (int i : newDays) {
            // Parsing again normalizes the text, so "007" is stored as "7".
            String value = String.valueOf(parseCount(dayEditTexts.get(i).getText().toString().trim()));
            dbHelper.insertAttendance(PID, ID, String.valueOf(i + 1), value, date, date, 1, 0);
        }
        // Sync uploads attendance only inside batches marked unsynced.
        dbHelper.updateBatchSyncStatusByLID(ID, 0);
        dbHelper.close();
        Toast.makeText(context, "Attendance has been added successfully.", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Returns -1 for a missing or non-numeric count.
     */
    private int parseCount(String value) {
        try {
            // trim lets " 12 " parse as 12, and a null value throws inside the try, so null also
            // gives -1.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Up reports RESULT_OK even when nothing was saved.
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
        // Converts using the screen density: 15 dp at a density of 2.0 gives 30 px, and the cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
