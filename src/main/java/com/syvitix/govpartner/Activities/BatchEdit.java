/*
 * Shows one training batch and lets the user edit four of its values (training start date,
 * participants expected, participants attended, total training days) through a popup. onCreate
 * loads the batch named by the "ProgramID" and "ID" intent extras, fills the read-only text views
 * and copies the four editable values into fields. Each edit icon calls ShowAlertDialog with an
 * index from 0 to 3, which sets up one shared popup layout for that value. Save writes the new
 * value to the cached field, the matching text view and the batch's database column. Later dialogs
 * prefill from those fields, and the attended check compares against the cached expected count.
 */
package com.syvitix.govpartner.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOBatches;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class BatchEdit extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    DBHelper dbHelper;
    ArrayList<DOBatches> doBatch;
    ImageView ivTrainingStartDate, ivParticipantsExpected, ivParticipantsAttendded, ivTotalTrainingDays;
    TextView tvPUTitle;
    EditText etPUEnter1, etPUTrainingDate;
    View inflateView;
    LayoutInflater layoutInflater;
    TextView tvExtraBatchName, tvDistrict, tvBlock,
            tvTrainingStartDate, tvParticipantsExpected,
            tvParticipantsAttendded, tvTotalTrainingDays;
    ImageView ivTrainingDatePicker;
    /**
     * Starts at the current moment and is updated by every date pick, so the picker reopens on the
     * last chosen date rather than on the stored training start date.
     */
    Calendar dateTime = Calendar.getInstance();
    RelativeLayout containerTrainingDate;
    SharedPreferences sharedPreferences;
    /**
     * ID and PID come from the launching intent and are passed unchanged to every DBHelper call,
     * so they key both the read and each update.
     */
    private String USER_ID, ID, PID;
    private Map<String, String> map;
    private String BATCH_ID;
    /**
     * Copies of the editable values; each successful Save updates the field, the text view and the
     * database together, so these stay in step with the screen.
     */
    private String trainingStartDate, participantsExpected, participantsAttendded, totalTrainingDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_edit);

        context = BatchEdit.this;
        dbHelper = new DBHelper(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to an empty string when no user ID has been stored.
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        /*IMAGE VIEW***************************************************************************/
        ivTrainingStartDate = (ImageView) findViewById(R.id.es_training_start_date_edit);
        ivParticipantsExpected = (ImageView) findViewById(R.id.es_participants_expected_edit);
        ivParticipantsAttendded = (ImageView) findViewById(R.id.es_participants_attended_edit);
        ivTotalTrainingDays = (ImageView) findViewById(R.id.es_total_training_days_edit);

        /*TEXT VIEW****************************************************************************/
        tvExtraBatchName = (TextView) findViewById(R.id.extra_batch_name);
        tvDistrict = (TextView) findViewById(R.id.es_district);
        tvBlock = (TextView) findViewById(R.id.es_block);
        tvTrainingStartDate = (TextView) findViewById(R.id.es_training_start_date);
        tvParticipantsExpected = (TextView) findViewById(R.id.es_participants_expected);
        tvParticipantsAttendded = (TextView) findViewById(R.id.es_participants_attended);
        tvTotalTrainingDays = (TextView) findViewById(R.id.es_total_training_days);

        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        PID = intent.getStringExtra("ProgramID");


        // The helper is opened only around the query and closed right after; each Save later
        // reopens it the same way.
        dbHelper.open();
        doBatch = dbHelper.getBatchDetails(PID, ID);
        dbHelper.close();

        // Only the first row returned is used, and the list must hold at least one, or get(0)
        // throws IndexOutOfBoundsException.
        tvExtraBatchName.setText(doBatch.get(0).BatchName);
        tvDistrict.setText(doBatch.get(0).District);
        tvBlock.setText(doBatch.get(0).Block);
        tvTrainingStartDate.setText(doBatch.get(0).TrainingStartDate);
        tvParticipantsExpected.setText(doBatch.get(0).ParticipantsExpected);
        tvParticipantsAttendded.setText(doBatch.get(0).ParticipantsAttended);
        tvTotalTrainingDays.setText(doBatch.get(0).TotalTrainingDays);
        trainingStartDate = doBatch.get(0).TrainingStartDate;
        participantsExpected = doBatch.get(0).ParticipantsExpected;
        participantsAttendded = doBatch.get(0).ParticipantsAttended;
        totalTrainingDays = doBatch.get(0).TotalTrainingDays;

        // Indices 0 to 3 choose the dialog: 0 start date, 1 expected, 2 attended, 3 training days.
        ivTrainingStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialog(0);
            }
        });
        ivParticipantsExpected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialog(1);
            }
        });
        ivParticipantsAttendded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialog(2);
            }
        });
        ivTotalTrainingDays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAlertDialog(3);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Returns RESULT_OK to the caller on up navigation; there is no break, so the
                // event still reaches the superclass.
                setResult(RESULT_OK);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * whichContainer is final so the Save listener can read it later. The popup field references
     * are overwritten on each call, so listeners always act on the views of the dialog just built.
     */
    private void ShowAlertDialog(final int whichContainer) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflateView != null) {
            inflateView = null;
        }
        // A fresh view is inflated for every dialog because a view that already has a parent
        // cannot be added to a second dialog.
        inflateView = layoutInflater.inflate(R.layout.layout_school_update, null);
        // findViews
        tvPUTitle = (TextView) inflateView.findViewById(R.id.pu_title);
        etPUTrainingDate = (EditText) inflateView.findViewById(R.id.pu_training_date);
        etPUEnter1 = (EditText) inflateView.findViewById(R.id.pu_enter_1);
        ivTrainingDatePicker = (ImageView) inflateView.findViewById(R.id.pu_date_picker);
        containerTrainingDate = (RelativeLayout) inflateView.findViewById(R.id.pu_training_date_container);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The date case shows the date row and hides the single text field; the numeric cases only
        // set the title, hint and prefill of that text field.
        if (whichContainer == 0) {
            containerTrainingDate.setVisibility(View.VISIBLE);
            etPUEnter1.setVisibility(View.GONE);
            tvPUTitle.setText("Edit Training Start Date");
            etPUTrainingDate.setText(trainingStartDate);
            final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    dateTime.set(Calendar.YEAR, year);
                    dateTime.set(Calendar.MONTH, month);
                    dateTime.set(Calendar.DAY_OF_MONTH, day);
                    String selectedDate, selectedMonth;
                    // DatePicker months are zero-based, so one is added. Day 5 with month index 2
                    // gives tempdate 3 and the text "05-03-" followed by the year, matching the
                    // dd-MM-yyyy form shown.
                    int tempdate = month + 1;
                    if (tempdate < 10)
                        selectedMonth = "0" + tempdate;
                    else selectedMonth = "" + tempdate;
                    if (day < 10)
                        selectedDate = "0" + day;
                    else selectedDate = "" + day;
                    etPUTrainingDate.setText(selectedDate + "-" + selectedMonth + "-" + year);
                }
            };
            etPUTrainingDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                    // Capping the picker at the current time stops a future start date from being
                    // chosen.
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dialog.show();
                }
            });
            // The icon and the date field itself open the same picker with the same listener.
            ivTrainingDatePicker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dialog.show();
                }
            });
        } else if (whichContainer == 1) {
            tvPUTitle.setText("Edit Participants expected");
            etPUEnter1.setHint("Participants expected");
            // The phone keypad narrows what is typed, but the text is still saved as a plain
            // string; only the attended case parses it.
            etPUEnter1.setInputType(InputType.TYPE_CLASS_PHONE);
            etPUEnter1.setText(participantsExpected);
        } else if (whichContainer == 2) {
            tvPUTitle.setText("Edit Participants Attending");
            etPUEnter1.setHint("Participants Attending");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_PHONE);
            etPUEnter1.setText(participantsAttendded);
        } else if (whichContainer == 3) {
            tvPUTitle.setText("Edit Training Days");
            etPUEnter1.setHint("Total Training Days");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_PHONE);
            etPUEnter1.setText(totalTrainingDays);
        }
        builder.setView(inflateView)
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String value;
                                // Case 0 saves whatever the date field holds when Save is pressed,
                                // even if no new date was picked.
                                if (whichContainer == 0) {
                                    value = etPUTrainingDate.getText().toString();
                                    trainingStartDate = value;
                                    tvTrainingStartDate.setText(value);
                                    dbHelper.open();
                                    dbHelper.updateBatch(PID, ID, "training_start_date", value);
                                    dbHelper.close();
                                } else if (whichContainer == 1) {
                                    value = etPUEnter1.getText().toString();
                                    participantsExpected = value;
                                    tvParticipantsExpected.setText(value);
                                    dbHelper.open();
                                    dbHelper.updateBatch(PID, ID, "participants_expected", value);
                                    dbHelper.close();
                                } else if (whichContainer == 2) {
                                    value = etPUEnter1.getText().toString();
                                    // With no expected count on record, any non-empty attended
                                    // value is refused, so expected must be set first.
                                    if ((participantsExpected == null || participantsExpected.equals("")) && !value.equals("")) {
                                        Toast.makeText(context, "Number of participants attending for the first time cannot be greater than number of participants expected.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // An empty attended value is simply not saved; returning here
                                    // only skips the update, since the dialog button still closes
                                    // the popup.
                                    if (value != null && !value.equals("")) {
                                        int attendedCount, expectedCount;
                                        try {
                                            // Both numbers are parsed together, so a non-numeric
                                            // expected count also shows the "valid number"
                                            // message. With expected "20", attended "25" is
                                            // refused and "20" is saved.
                                            attendedCount = Integer.parseInt(value);
                                            expectedCount = Integer.parseInt(participantsExpected);
                                        } catch (NumberFormatException e) {
                                            Toast.makeText(context, "Please enter a valid number.", Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        if (attendedCount > expectedCount) {
                                            Toast.makeText(context, "Number of participants attending for the first time cannot be greater than number of participants expected.", Toast.LENGTH_LONG).show();
                                            return;
                                        } else {
                                            participantsAttendded = value;
                                            tvParticipantsAttendded.setText(value);
                                            dbHelper.open();
                                            dbHelper.updateBatch(PID, ID, "participants_attended", value);
                                            dbHelper.close();
                                        }
                                    } else return;
                                } else if (whichContainer == 3) {
                                    // Training days are saved as typed, with no numeric or range
                                    // check.
                                    value = etPUEnter1.getText().toString();
                                    totalTrainingDays = value;
                                    tvTotalTrainingDays.setText(value);
                                    dbHelper.open();
                                    dbHelper.updateBatch(PID, ID, "training_days", value);
                                    dbHelper.close();
                                }
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.create();
        // show() builds and displays the dialog from the builder.
        builder.show();
    }
}
