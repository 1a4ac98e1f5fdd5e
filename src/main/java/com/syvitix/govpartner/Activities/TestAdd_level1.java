/*
 * Shows a form for recording a test visit at one school program and stores it in the local
 * database as one test row per class plus one answer row per question. onCreate reads the school,
 * program and question definitions through DBHelper, then calls generateView_level1 once per row
 * so each question gets one numeric box per class. boxId turns a class index and question id into
 * the view id used to find each box later. jsonObjectParameter, filled while rows are built, is
 * the shared index that the focus and text listeners and the save handler walk to find a class's
 * questions. Saving checks the header fields, every class's boxes and the sibling totals inside
 * one transaction, then finishes with RESULT_OK.
 */
package com.syvitix.govpartner.Activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.FallbackLocationTracker;
import com.syvitix.govpartner.Classes.GPSTracker;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DataTypeModel;
import com.syvitix.govpartner.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestAdd_level1 extends AppCompatActivity {

    private Toolbar toolbar;
    private Context context;

    private EditText etDate, etGovtOfficials, etSyvitixPersonnel, etTeachersTrained;
    private ImageView ivDatePicker, ivGetLocation;
    private Button btnSave;
    private RadioGroup rgTestingCycle;
    private ScrollView scrollView;
    private TextView tvSchoolName, tvVillageName, tvLongitude, tvLatitude;
    private RelativeLayout containerLocationProgress;
    private Drawable drawableError;
    /**
     * Holds the last date chosen in the picker. The constructor creates it with the current time,
     * so the first dialog opens on today; the date listener updates it, so later dialogs reopen on
     * the chosen day.
     */
    private Calendar dateTime;
    /**
     * Both stay 0.0 until a capture succeeds. The capture handler treats a latitude printing as
     * "0.0" as no fix, and save stores whatever is here as strings, so a test saved without a
     * capture carries 0.0 for both.
     */
    private double latitude = 0.0, longitude = 0.0;
    private FallbackLocationTracker tracker;
    private GPSTracker gps;
    SharedPreferences sharedPreferences;
    private String SPID, schoolID, userID, programID, stateID, supportingClasses, trainedTeachers;
    private DBHelper dbHelper;
    private JSONObject questionOption;
    /**
     * Class names from the program's comma-separated supporting classes. Its size is the column
     * count of every row and the multiplier inside boxId, and a position in it is the class key
     * used in jsonObjectParameter.
     */
    private ArrayList classList;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private LinearLayout llForTestTYpeML_EL, mainLinearLayout;
    /**
     * Maps each class index as a string ("0", "1", ...) to a JSONArray of the question objects
     * that got a number or text box in that column, in the order the rows were generated. Heading
     * and label rows are never added.
     */
    private JSONObject jsonObjectParameter = new JSONObject();
    private ArrayList<DataTypeModel> dataTypeModelArrayList;
    private Spinner spinnerDataType;
    /**
     * Spinner position preselected for program 38 after that program's list loses one entry. It is
     * static, so every instance shares it.
     */
    private static int typeOfDataDefPos = 2;
    /**
     * Matches digits only but also matches the empty string, so each use pairs it with a non-empty
     * check before parseInt.
     */
    private String regexStr = "^[0-9]*$";
    /**
     * Reference count captured by the most recent focus event on a dependent box. The text watcher
     * of every box subtracts from this single shared value, so the remaining count is relative to
     * whichever box last gained focus.
     */
    private int totalChildrenTested = 0;
    private HashMap<String, String> hashMapSchoolDetails = new HashMap<>();
    /**
     * Records each distinct parent_id whose group has been typed into; the contains check keeps
     * the entries unique.
     */
    private ArrayList<String> parentIdList = new ArrayList<>();

    public TestAdd_level1() {
        this.dateTime = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_add_level1);

        // set toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        context = this;

        dbHelper = new DBHelper(context);

        tvSchoolName = (TextView) findViewById(R.id.visit_school_name);
        tvVillageName = (TextView) findViewById(R.id.visit_village_name);
        etDate = (EditText) findViewById(R.id.visit_date);
        rgTestingCycle = (RadioGroup) findViewById(R.id.rd_testing_cycle);
        etGovtOfficials = (EditText) findViewById(R.id.et_govt_officials);
        etSyvitixPersonnel = (EditText) findViewById(R.id.et_syvitix_personnel);
        etTeachersTrained = (EditText) findViewById(R.id.et_teachers_trained);
        ivDatePicker = (ImageView) findViewById(R.id.visit_date_picker);
        btnSave = (Button) findViewById(R.id.visit_save);

        ivGetLocation = (ImageView) findViewById(R.id.visit_get_location);
        containerLocationProgress = (RelativeLayout) findViewById(R.id.visit_location_progress_container);
        tvLatitude = (TextView) findViewById(R.id.visit_location_latitude);
        tvLongitude = (TextView) findViewById(R.id.visit_location_longitude);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        llForTestTYpeML_EL = (LinearLayout) findViewById(R.id.ll_for_test_type_ml_el);
        mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);
        spinnerDataType = (Spinner) findViewById(R.id.spinner_data_type);


        //initialize new drawable for validation
        drawableError = ContextCompat.getDrawable(context, R.drawable.error);
        // setError with a Drawable draws the icon using the drawable's bounds, so they are set
        // here to its natural size.
        drawableError.setBounds(0, 0, drawableError.getIntrinsicWidth(), drawableError.getIntrinsicHeight());

        dataTypeModelArrayList = new ArrayList<>();
        // Ids are compared as strings at save. Id "0" marks the placeholder, which the adapter
        // below disables and the save check rejects.
        dataTypeModelArrayList.add(new DataTypeModel("0", "Select One"));
        dataTypeModelArrayList.add(new DataTypeModel("1", "Dummy data"));
        dataTypeModelArrayList.add(new DataTypeModel("2", "Practice class data"));
        dataTypeModelArrayList.add(new DataTypeModel("3", "Intervention data"));

        ArrayAdapter<DataTypeModel> adapter = new ArrayAdapter<DataTypeModel>(context, android.R.layout.simple_spinner_item, dataTypeModelArrayList) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 is the placeholder, so it cannot be picked from the dropdown; it
                // stays selected only until the user chooses another entry.
                return position != 0;
            }

            @Override
            @NonNull
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Grey marks the disabled placeholder in the open dropdown. The else branch resets
                // the colour because convertView may be a recycled view last used for position 0.
                if (position == 0) {
                    // Set the disabled item text color
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDataType.setAdapter(adapter);

        // The caller must pass the school program id under this key; every database lookup below
        // and each saved test is keyed on it.
        SPID = getIntent().getStringExtra("SchoolProgramID");
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
        userID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        // All reads happen between this open and the close below; the save handler opens the
        // helper again on each click.
        dbHelper.open();

        // Store view data from db
        hashMapSchoolDetails = dbHelper.getSchoolDetails(SPID);
        tvSchoolName.setText(hashMapSchoolDetails.get("school_name").toString());
        stateID = dbHelper.getStateID(SPID);
        programID = dbHelper.getProgramID(SPID);
        supportingClasses = dbHelper.getSupportingClasses(programID);
        schoolID = hashMapSchoolDetails.get("school_id").toString();
        trainedTeachers = hashMapSchoolDetails.get("total_trained").toString();
        // Each value in this object is handed to generateView_level1, which reads value_type and
        // parameter_name and, for number or text rows, question_id, is_dependent and parent_id.
        questionOption = dbHelper.getTestQuestionOptionData_level1(programID);

        dbHelper.close();

        // Pre-fills the trained-teacher count from the school record; the save handler writes the
        // edited value back to the school with updateSchool.
        etTeachersTrained.setText(trainedTeachers);

        // Supporting classes "3,4,5" give three entries, so each row gets three columns and class
        // index 1 stands for "4". This must be set before any generateView_level1 call, because
        // rows are sized from it.
        classList = new ArrayList<>(Arrays.asList(supportingClasses.split(",")));

        // Program 38 drops list entry 2 ("Practice class data"), leaving Select One, Dummy data
        // and Intervention data, so typeOfDataDefPos 2 preselects Intervention data. It also
        // removes the second testing-cycle radio button and skips the fixed enrolled and tested
        // rows below; the save handler then reads those counts from question ids 155 and 157.
        if (programID.equals("38")) {
            dataTypeModelArrayList.remove(2);
            rgTestingCycle.removeViewAt(1);
            spinnerDataType.setSelection(typeOfDataDefPos, false);
        }
        //students enroll and tested Question View Inflate.
        try {
            // The heading row has no question_id, so it adds only column titles such as "Class 4"
            // and puts nothing into jsonObjectParameter.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value_type", "heading");
            jsonObject.put("parameter_name", "Class");
            generateView_level1(jsonObject);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("value_type", "number");
            jsonObject2.put("parameter_name", "Total Enrolled");
            // Ids 1 and 2 are the fixed enrolled and tested boxes; the save handler reads them as
            // a class's totals and does not store them as answers. Tested points to enrolled
            // through is_dependent "1", so its focus badge shows enrolled minus the values of the
            // boxes sharing parent_id "1", its own value included.
            jsonObject2.put("question_id", "1");
            jsonObject2.put("is_dependent", "0");
            jsonObject2.put("parent_id", "0");
            if (!programID.equals("38"))
                generateView_level1(jsonObject2);
            JSONObject jsonObject3 = new JSONObject();
            jsonObject3.put("value_type", "number");
            jsonObject3.put("parameter_name", "Total Tested");
            jsonObject3.put("question_id", "2");
            jsonObject3.put("is_dependent", "1");
            jsonObject3.put("parent_id", "1");
            if (!programID.equals("38"))
                generateView_level1(jsonObject3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //other question view inflate.
        Iterator<String> iter = questionOption.keys();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                JSONObject jsonObject4 = questionOption.getJSONObject(key);
                generateView_level1(jsonObject4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("JSON", jsonObjectParameter.toString());

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Applies the same today limit to the picker that reported the date; each click
                // listener also sets it on the dialog before showing it.
                view.setMaxDate(System.currentTimeMillis());
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, monthOfYear);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month = "", day = "";
                // monthOfYear is zero-based, hence the +1. Day and month are padded to two digits,
                // so dayOfMonth 5 with monthOfYear 2 writes "05-03-" and then the year. The save
                // handler checks and stores this same text.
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
                etDate.setText(day + "-" + month + "-" + year);
            }
        };

        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the date held in dateTime and forbids future days; the picker icon
                // below opens an identical dialog.
                DatePickerDialog dialog = new DatePickerDialog(
                        context, dateListener,
                        dateTime.get(Calendar.YEAR),
                        dateTime.get(Calendar.MONTH),
                        dateTime.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        ivDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(
                        context, dateListener,
                        dateTime.get(Calendar.YEAR),
                        dateTime.get(Calendar.MONTH),
                        dateTime.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        ivGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard from whichever view has focus before capturing.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
                // New trackers are built on every click, so nothing from an earlier capture is
                // reused except the latitude and longitude fields.
                gps = new GPSTracker(getApplicationContext(), TestAdd_level1.this);
                tracker = new FallbackLocationTracker(getApplicationContext());
                if (Build.VERSION.SDK_INT >= 23) {

                    // Permission is requested only when both fine and coarse are missing, and the
                    // request asks for fine only. This click takes no reading in that case.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                        // should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(TestAdd_level1.this,
                                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Toast.makeText(getApplicationContext(), "Location permission is needed to capture location.", Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions(TestAdd_level1.this,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);

                    } else {
                        // Tries the fallback tracker's current fix, then its possibly stale fix,
                        // then the GPS tracker's coordinates, and keeps the first one available.
                        if (gps.canGetLocation()) {
                            if (tracker.hasLocation()) {
                                android.location.Location location =
                                        tracker.getLocation();
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            } else {
                                if (tracker.hasPossiblyStaleLocation()) {
                                    android.location.Location location =
                                            tracker.getPossiblyStaleLocation();
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                } else {
                                    latitude = gps.getLatitude();
                                    longitude = gps.getLongitude();
                                }
                            }
                            // A latitude of exactly 0.0 prints as "0.0" and is treated as no fix.
                            // The labels keep their old text and the user is asked to retry, while
                            // the 0.0 values stay in the fields.
                            if (String.valueOf(latitude).equalsIgnoreCase("0.0")) {
                                Toast.makeText(getApplicationContext(), "Please Click On Capture Location Again", Toast.LENGTH_LONG).show();
                            } else {

                                tvLatitude.setText("Latitude : " + latitude);
                                tvLongitude.setText("Longitude : " + longitude);
                            }
                        } else {
                            gps.showSettingsAlert();
                        }
                    }

                } else {
                    // Below API 23, location permission is granted at install, so no runtime check
                    // is made; this branch also reports the fix in a snackbar.
                    if (gps.canGetLocation()) {
                        if (tracker.hasLocation()) {
                            android.location.Location location =
                                    tracker.getLocation();
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        } else {
                            if (tracker.hasPossiblyStaleLocation()) {
                                android.location.Location location =
                                        tracker.getPossiblyStaleLocation();
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            } else {
                                latitude = gps.getLatitude();
                                longitude = gps.getLongitude();
                            }
                        }
                        if (String.valueOf(latitude).equalsIgnoreCase("0.0")) {
                            Snackbar.make(scrollView, "Please Click On Capture Location Again", Snackbar.LENGTH_SHORT).setActionTextColor(Color.CYAN).show();
                        } else {
                            Snackbar.make(scrollView, "Your Location is, \nLatitude: " + latitude + "\nLongitude: " + longitude, Snackbar.LENGTH_SHORT).setActionTextColor(Color.CYAN).show();
                            tvLatitude.setText("Latitude : " + latitude);
                            tvLongitude.setText("Longitude : " + longitude);
                        }
                    } else {
                        gps.showSettingsAlert();
                    }
                }
            }
        });

        rgTestingCycle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each radio button's tag carries its testing-cycle value. Tag "1" hides the
                // llForTestTYpeML_EL block and any other tag shows it; the save handler reads the
                // same tag and exempts cycle "1" from the officials and personnel checks.
                RadioButton rb = (RadioButton) findViewById(i);
                if (rb.getTag().toString().equals("1")) {
                    llForTestTYpeML_EL.setVisibility(View.GONE);
                } else {
                    llForTestTYpeML_EL.setVisibility(View.VISIBLE);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String dateofVisit, testingCycle, govtOfficials, syvitixPersonnel, teachersTrained, dataType;
                int selectedTestingCycle;


                dateofVisit = etDate.getText().toString();
                govtOfficials = etGovtOfficials.getText().toString();
                syvitixPersonnel = etSyvitixPersonnel.getText().toString();
                teachersTrained = etTeachersTrained.getText().toString();
                dataType = ((DataTypeModel) spinnerDataType.getSelectedItem()).getID();
                selectedTestingCycle = rgTestingCycle.getCheckedRadioButtonId();
                // -1 means no cycle is chosen; the empty string then fails the required-field
                // check below.
                if (selectedTestingCycle != -1) {
                    RadioButton radioSexButton = (RadioButton) findViewById(selectedTestingCycle);
                    testingCycle = radioSexButton.getTag().toString();
                } else {
                    testingCycle = "";
                }
                //current time
                Calendar calendar = Calendar.getInstance();
                // Current local time, passed as both timestamp arguments of the new test row.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());

                dbHelper.open();
                // The checks run in order, and the first failure shows its toast and stops. The
                // two DBHelper queries block a second test for this program and data type on the
                // same visit date, or with the same testing cycle.
                if (dateofVisit.equals("") || testingCycle.equals("") || teachersTrained.equals("") || dataType.equals("0")) {
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                } else if ((govtOfficials.equals("") || syvitixPersonnel.equals("")) && !testingCycle.equals("1")) {
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                } else if (dbHelper.isTestAvailableOnDate_V3(SPID, dateofVisit, dataType)) {
                    Toast.makeText(context, "You can't add multiple tests on same date.", Toast.LENGTH_SHORT).show();
                } else if (dbHelper.isTestAvailableOnTestType_V3(testingCycle, SPID, dataType)) {
                    Toast.makeText(context, "You can't add same Test type.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Everything from updateSchool to the last inserted answer runs in one
                        // transaction. setTransactionCompleted is reached only when every class
                        // passes; a return from a failed check or an exception skips it, and the
                        // finally block calls TransactionComplete in every case.
                        dbHelper.setbeginTransaction();
                        long localTestID;
                        int isDirty = 1, isDeleted = 0;
                        // The trained-teacher count is written to the school before any class is
                        // checked, inside the same transaction.
                        dbHelper.updateSchool(SPID, "total_trained", teachersTrained);
                        // One pass per class index. Each class is checked and, if it passes, gets
                        // its own test row before the next class is looked at.
                        Iterator<String> iterator = jsonObjectParameter.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String questionEnrolledEdit, questionTestedEdit;
                            EditText enrolledEdit, testedEdit, questionEdit;
                            TextView questionRemainingText;
                            try {
                                JSONArray jsonArray = jsonObjectParameter.getJSONArray(key);
                                // With three classes and class key "2" these are ids 5 and 8, the
                                // enrolled and tested boxes of that column.
                                questionEnrolledEdit = boxId(key, "1");
                                questionTestedEdit = boxId(key, "2");
                                if (programID.equals("38")) {
                                    questionEnrolledEdit = boxId(key, "155");
                                    questionTestedEdit = boxId(key, "157");
                                }
                                enrolledEdit = (EditText) findViewById(Integer.parseInt(questionEnrolledEdit));
                                testedEdit = (EditText) findViewById(Integer.parseInt(questionTestedEdit));

                                // A class with either box empty stops the whole save with a toast.
                                if (enrolledEdit.getText().toString().equals("") || testedEdit.getText().toString().equals("")) {
                                    Toast.makeText(getApplicationContext(), "All fields are necessary.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Tested may equal enrolled but not exceed it. With enrolled 40
                                // and tested 42, focus moves to the tested box and the save stops.
                                if (Integer.parseInt(testedEdit.getText().toString()) > Integer.parseInt(enrolledEdit.getText().toString())) {
                                    testedEdit.requestFocus();
                                    Toast.makeText(context, "Total Students Tested need to be less than " + enrolledEdit.getText().toString() + " (Total Class Enrollment).", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The class name stored is the classList entry at this column, so
                                // key "1" with classes "3,4,5" saves class "4". The returned local
                                // id links every answer row inserted below to this test.
                                localTestID = dbHelper.insertNewTest_v2("", SPID, schoolID, programID, userID, dateofVisit,
                                        testingCycle, govtOfficials, syvitixPersonnel, classList.get(Integer.parseInt(key)).toString(),
                                        enrolledEdit.getText().toString(), testedEdit.getText().toString(), dataType, String.valueOf(latitude), String.valueOf(longitude),
                                        date, date, isDirty, isDeleted);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Only ids 1 and 2 are skipped, so every other question of the
                                    // class, including any ids 155 and 157, gets its own answer
                                    // row.
                                    if (!jsonObject.getString("question_id").equals("1") && !jsonObject.getString("question_id").equals("2")) {

                                        String questionEditId = boxId(key, jsonObject.getString("question_id"));
                                        questionEdit = (EditText) findViewById(Integer.parseInt(questionEditId));
                                        String value = questionEdit.getText().toString();
                                        int siblingCount = 0, siblingTested = 0;
                                        // Sums every box in this class that shares the question's
                                        // parent_id, the question itself included. A sibling whose
                                        // is_dependent is neither "0" nor "2" swaps testedEdit for
                                        // the box of the question it depends on, so the comparison
                                        // below uses that value instead of the class's tested
                                        // count.
                                        for (int x = 0; x < jsonArray.length(); x++) {
                                            JSONObject object = jsonArray.getJSONObject(x);
                                            if (object.getString("parent_id").equals(jsonObject.getString("parent_id"))) {
                                                siblingCount++;
                                                if (!object.getString("is_dependent").equals("2") && !object.getString("is_dependent").equals("0")) {
                                                    questionTestedEdit = boxId(key, object.getString("is_dependent"));
                                                    testedEdit = (EditText) findViewById(Integer.parseInt(questionTestedEdit));
                                                }
                                                String questionRemainingId = boxId(key, object.getString("question_id"));
                                                questionRemainingText = (EditText) findViewById(Integer.parseInt(questionRemainingId));
                                                String text = questionRemainingText.getText().toString();
                                                // Blank or non-digit boxes add nothing to the sum.
                                                if (text.trim().matches(regexStr) && !text.equals(""))
                                                    siblingTested += Integer.parseInt(text);
                                            }
                                        }
                                        Log.d("parentCount", siblingCount + " " + siblingTested + " " + testedEdit.getText().toString());
                                        // With two or more siblings the sum must equal the
                                        // reference count: a reference of 30 passes with 10, 12
                                        // and 8 but fails with 10, 12 and 7. A lone sibling must
                                        // only not exceed it, and questions with is_dependent "0"
                                        // skip both checks. An empty or non-numeric reference box
                                        // makes parseInt throw NumberFormatException, which the
                                        // JSONException catch does not take, so it reaches the
                                        // outer catch and the could-not-be-saved toast.
                                        if (siblingTested != Integer.parseInt(testedEdit.getText().toString()) && siblingCount > 1 && !jsonObject.getString("is_dependent").equals("0")) {
                                            questionEdit.requestFocus();
                                            Toast.makeText(context, "Total Students and Learning Levels allocation don't match.", Toast.LENGTH_SHORT).show();
                                            return;
                                        } else if (siblingTested > Integer.parseInt(testedEdit.getText().toString()) && siblingCount == 1 && !jsonObject.getString("is_dependent").equals("0")) {
                                            questionEdit.requestFocus();
                                            Toast.makeText(context, "Total Students and Learning Levels allocation don't match.", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // This is checked after the sibling sums, so an empty box
                                        // in a group can fail the allocation check first.
                                        if (value.equals("")) {
                                            Toast.makeText(getApplicationContext(), "All fields are necessary.", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The box's tag holds its question_id, set in
                                        // generateView_level1, and is stored with the value
                                        // against this class's test row.
                                        dbHelper.insertTestData("", String.valueOf(localTestID), questionEdit.getTag().toString(), "", value, "", isDirty, isDeleted);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dbHelper.setTransactionCompleted();
                        Toast.makeText(context, "Test has been added successfully.", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        // RESULT_OK tells the caller a test was added; back navigation also
                        // returns RESULT_OK.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Test could not be saved.", Toast.LENGTH_SHORT).show();
                    } finally {
                        dbHelper.TransactionComplete();
                    }

                }

                dbHelper.close();
            }
        });
    }

    /**
     * Builds one horizontal row for a question object and appends it to mainLinearLayout. Number
     * and text rows get one digits-only box per class and register the object under each class
     * index in jsonObjectParameter. Label rows get one bold title and heading rows get one title
     * per class; any other value_type adds an empty row. An exception is logged, and the row is
     * then not added, though some classes may already hold the object.
     */
    void generateView_level1(JSONObject jsonObject) {
        try {
            final String valueType = jsonObject.getString("value_type");
            final String parameterName = jsonObject.getString("parameter_name");
            final JSONObject parameter = jsonObject;
            LinearLayout.LayoutParams params;
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The row's weight is the class count, while each cell below uses weight 1 and zero
            // width, so the columns share the row width equally.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, classList.size());
            params.setMargins(convertDpToPixel(10), convertDpToPixel(15), convertDpToPixel(10), 0);
            linearLayout.setLayoutParams(params);
            // value_type "text" gets the same numeric box as "number".
            if (valueType.equalsIgnoreCase("text") || valueType.equalsIgnoreCase("number")) {

                for (int i = 0; i < classList.size(); i++) {
                    final TextInputLayout textInputLayout = new TextInputLayout(context);
                    JSONArray jsonArray = new JSONArray();
                    // Appends to the class's existing array or starts one, so each class array
                    // lists its questions in row order, all pointing at the same question object.
                    if (jsonObjectParameter.has(String.valueOf(i))) {
                        jsonArray = jsonObjectParameter.getJSONArray(String.valueOf(i));
                        jsonArray.put(jsonObject);
                    } else {
                        jsonArray.put(jsonObject);
                    }
                    jsonObjectParameter.put(String.valueOf(i), jsonArray);
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    textInputLayout.setLayoutParams(params);
                    textInputLayout.setPadding(convertDpToPixel(5), 0, convertDpToPixel(5), 0);
                    // Small badge showing how many of the reference count are still unassigned. It
                    // stays hidden until a dependent box gains focus, and its text is replaced
                    // before it is ever shown.
                    final TextView questionRemainingText = new TextView(this);
                    questionRemainingText.setHeight(convertDpToPixel(34));
                    questionRemainingText.setWidth(convertDpToPixel(60));
                    questionRemainingText.setPadding(10, 0, 0, 0);
                    questionRemainingText.setBackgroundColor(Color.parseColor("#8000838F"));
                    questionRemainingText.setTextColor(getResources().getColor(R.color.b_home_d));
                    questionRemainingText.setText("10");
                    questionRemainingText.setGravity(Gravity.CENTER);
                    questionRemainingText.setVisibility(View.GONE);
                    textInputLayout.addView(questionRemainingText);
                    final EditText questionEdit = new EditText(this);
                    questionEdit.setTag(jsonObject.getString("question_id"));
                    questionEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    // Accepts only the digits 0 to 9, so no sign or decimal point can be typed.
                    questionEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    questionEdit.setTextSize(15);
                    questionEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_edit_text_general));
                    questionEdit.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    questionEdit.setHint(parameterName);
                    // view id is the question id times the class count plus the class index
                    final String createEnrolledId = boxId(String.valueOf(i), jsonObject.getString("question_id"));
                    Log.d("createEnrolledId-", "" + Integer.parseInt(createEnrolledId));
                    // With three classes, class index 2 and question 15 give id 47. The save
                    // handler and both listeners rebuild ids the same way to find a box.
                    questionEdit.setId(Integer.parseInt(createEnrolledId));
                    // Copy of the class index for use inside the listeners.
                    final int finalI = i;
                    questionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {

                            if (b) {
                                try {
                                    // Only dependent questions (is_dependent above 0) show the
                                    // badge. The box whose question_id equals is_dependent gives
                                    // the reference count, and every other box sharing this
                                    // parent_id, this one included, is summed. With a reference of
                                    // 30 and siblings holding 10 and 12, the badge shows 8.
                                    if (Integer.parseInt(parameter.getString("is_dependent")) > 0) {
                                        int siblingTested = 0;
                                        JSONArray jsonArray = jsonObjectParameter.getJSONArray(String.valueOf(finalI));
                                        int tested = 0;
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            if (object.getString("question_id").equals(parameter.getString("is_dependent"))) {
                                                String questionRemainingText = boxId(String.valueOf(finalI), object.getString("question_id"));
                                                questionRemainingText = ((EditText) findViewById(Integer.parseInt(questionRemainingText))).getText().toString();
                                                if (questionRemainingText.trim().matches(regexStr) && !questionRemainingText.equals(""))
                                                    tested = Integer.parseInt(questionRemainingText);
                                            } else if (object.getString("parent_id").equals(parameter.getString("parent_id"))) {
                                                String questionRemainingText = boxId(String.valueOf(finalI), object.getString("question_id"));
                                                questionRemainingText = ((EditText) findViewById(Integer.parseInt(questionRemainingText))).getText().toString();
                                                if (questionRemainingText.trim().matches(regexStr) && !questionRemainingText.equals(""))
                                                    siblingTested += Integer.parseInt(questionRemainingText);
                                            }
                                        }
                                        // Stores the reference for the text watcher, which does no
                                        // lookup of its own.
                                        totalChildrenTested = tested;
                                        questionRemainingText.setText(tested - siblingTested + "");
                                        questionRemainingText.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Losing focus hides the badge but leaves totalChildrenTested
                                // unchanged.
                                questionRemainingText.setVisibility(View.GONE);
                            }

                        }
                    });
                    questionEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            int siblingTested = 0;
                            try {
                                // Re-sums the boxes sharing this parent_id on every keystroke. For
                                // a box that is not dependent the sum stays 0, so the badge just
                                // shows totalChildrenTested.
                                if (Integer.parseInt(parameter.getString("is_dependent")) > 0) {
                                    JSONArray jsonArray = jsonObjectParameter.getJSONArray(String.valueOf(finalI));
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        if (object.getString("parent_id").equals(parameter.getString("parent_id"))) {
                                            String questionRemainingText = boxId(String.valueOf(finalI), object.getString("question_id"));
                                            questionRemainingText = ((EditText) findViewById(Integer.parseInt(questionRemainingText))).getText().toString();
                                            if (questionRemainingText.trim().matches(regexStr) && !questionRemainingText.equals(""))
                                                siblingTested += Integer.parseInt(questionRemainingText);
                                        }
                                    }
                                    if (!parentIdList.contains(parameter.getString("parent_id")))
                                        parentIdList.add(parameter.getString("parent_id"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Remaining is the last focused reference minus the group sum. A
                            // reference of 30 with 10, 12 and 9 gives -1, so this box is cleared
                            // and marked with the error icon; clearing fires this watcher again
                            // with the box now empty.
                            siblingTested = totalChildrenTested - siblingTested;
                            questionRemainingText.setText(siblingTested + "");
                            if (siblingTested < 0) {
                                questionEdit.setText("");
                                questionEdit.setError("Oops! This should be less than or equal to allowed value.", drawableError);
                            }

                        }
                    });
                    textInputLayout.addView(questionEdit);
                    linearLayout.addView(textInputLayout);
                }

            } else if (valueType.equalsIgnoreCase("label")) {
                TextView questionLabel = new TextView(context);
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                questionLabel.setLayoutParams(params);
                questionLabel.setText(parameterName);
                questionLabel.setTextSize(15);
                questionLabel.setTypeface(null, Typeface.BOLD);
                questionLabel.setPadding(convertDpToPixel(5), 0, convertDpToPixel(5), 0);
                linearLayout.addView(questionLabel);
            } else if (valueType.equalsIgnoreCase("heading")) {
                // One title per class, so parameter "Class" over classes "3,4,5" gives "Class 3",
                // "Class 4" and "Class 5".
                for (int i = 0; i < classList.size(); i++) {
                    TextView questionLabel = new TextView(context);
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    questionLabel.setLayoutParams(params);
                    questionLabel.setPadding(convertDpToPixel(5), 0, convertDpToPixel(5), 0);
                    questionLabel.setText(parameterName + " " + classList.get(i));
                    questionLabel.setTextSize(15);
                    questionLabel.setTypeface(null, Typeface.BOLD);
                    linearLayout.addView(questionLabel);
                }
            }

            // Rows are appended in call order, so the order of onCreate's calls fixes the order on
            // screen.
            mainLinearLayout.addView(linearLayout);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used both when boxes are created and at every lookup, so a box is found only while classList
     * has the size it had when the rows were built. With four classes, class "1" and question "2"
     * give 9. Both arguments must be integer strings or parseInt throws.
     */
    private String boxId(String classIndex, String questionId) {
        return String.valueOf(Integer.parseInt(questionId) * classList.size() + Integer.parseInt(classIndex));
    }

    /**
     * Converts density-independent pixels using the screen density and truncates the result; 10 at
     * density 1.5 gives 15 pixels.
     */
    public int convertDpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Multiplies a size by scaledDensity, which includes the user's font scale; 14 at
     * scaledDensity 2.0 gives 28.0.
     */
    public static float convertSpToPixels(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow finishes with RESULT_OK, the same as a successful save; the call
        // still falls through to super.
        if (item.getItemId() == android.R.id.home) {                  // back arrow is clicked
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
