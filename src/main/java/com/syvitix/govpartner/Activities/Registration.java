/*
 * Runs a sign-up screen. On start it downloads the states into a spinner. Picking a real state
 * downloads that state's programs and then the personnel types, each through its own AsyncTask
 * that posts a form with an "action" field to the registration URL. Programs are chosen in a
 * dialog list backed by CustomAdapter, which flips each program's Selected flag in the shared
 * doPrograms list, while selectedPrograms keeps their names for the summary text. Leaving the
 * phone field asks the server whether the number is already registered and enables or disables the
 * register button. Pressing register validates the form on the device, joins the chosen program
 * IDs and posts everything; on success it writes the reply's data through DBHelper, saves the user
 * ID in shared preferences and opens the Loading screen.
 */
package com.syvitix.govpartner.Activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPersonnelTypes;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOStates;
import com.syvitix.govpartner.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listeners and the inner tasks share state through this activity's fields. Register copies
 * the views into the string fields before RegisterUser starts, because that task reads them from
 * its background thread.
 */
public class Registration extends AppCompatActivity {

    Button btnRegister;
    Context context;
    TextView tvSelectTitle, tvProgramsTap, tvProgramsDigit, tvProgramsText;
    ListView lvSelectList;
    View inflateView;
    CardView cvSelectPrograms;
    RadioButton rbMale, rbFemale, rbOther;
    Spinner spinnerPersonnelType;

    ImageView ivDatePicker;
    EditText etFirstName, etLastName, etPhoneNumber, etPassword, etConfirmPassword, etActivationCode, etDateOfBirth;

    /**
     * Snapshot of the form, taken each time register is pressed. GetPrograms overwrites
     * supportingClasses and test_parameters once for every program row it parses.
     */
    private String firstName, lastName, phoneNumber, password, passwordConfirm, activationCode, dateOfBirth, gender, state, personnelType, supportingClasses, test_parameters, perClassData;

    private Spinner stateSelection;
    private ArrayList<String> stateList;

    StateAdapter stateAdapter;
    CustomAdapter customAdapter;
    DBHelper dbHelper;
    ProgressDialog progressDialog;
    LayoutInflater layoutInflater;
    SharedPreferences sharedPreferences;

    /**
     * IDs of the chosen state. The "0" defaults match the placeholder entry that GetStates puts
     * first, and stateCode is the value the entered activation code must equal.
     */
    String stateID = "0", stateCode = "0";

    Drawable drawableError;

    Calendar dateTime = Calendar.getInstance();
    /**
     * Spinner data for states. After a successful GetStates, index 0 is the "Select State"
     * placeholder and the server's states follow in reply order.
     */
    ArrayList<DOStates> doStates = new ArrayList<>();
    /**
     * Programs for the current state; each successful GetPrograms replaces its contents.
     * CustomAdapter swaps entries in this same list, and the register handler reads their Selected
     * flags to build the ID list.
     */
    ArrayList<DOPrograms> doPrograms = new ArrayList<>();
    ArrayList<DOPersonnelTypes> doPersonnelTypes = new ArrayList<>();
    /**
     * Names of the programs ticked in the dialog. They are used only for the summary under the
     * card; the IDs sent to the server come from doPrograms instead.
     */
    ArrayList selectedPrograms = new ArrayList();
    /**
     * Comma-joined IDs of the selected programs, rebuilt on every register press. For example,
     * ticked program IDs 4 and 7 give "4,7".
     */
    String selectedProgramsCSV = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        context = Registration.this;
        dbHelper = new DBHelper(context);

        btnRegister = (Button) findViewById(R.id.reg_sign_up);

        cvSelectPrograms = (CardView) findViewById(R.id.reg_select_programs_card);

        etFirstName = (EditText) findViewById(R.id.reg_first_name);
        etLastName = (EditText) findViewById(R.id.reg_last_name);
        etDateOfBirth = (EditText) findViewById(R.id.reg_birth_date);
        etPhoneNumber = (EditText) findViewById(R.id.reg_phone_number);
        etPassword = (EditText) findViewById(R.id.reg_password);
        etConfirmPassword = (EditText) findViewById(R.id.reg_confirm_password);
        etActivationCode = (EditText) findViewById(R.id.reg_activation_code);

        ivDatePicker = (ImageView) findViewById(R.id.reg_date_picker);
        rbMale = (RadioButton) findViewById(R.id.reg_male);
        rbFemale = (RadioButton) findViewById(R.id.reg_female);
        rbOther = (RadioButton) findViewById(R.id.reg_other);
        spinnerPersonnelType = (Spinner) findViewById(R.id.reg_select_personnel_type);

        tvProgramsTap = (TextView) findViewById(R.id.reg_select_programs_tap);
        tvProgramsDigit = (TextView) findViewById(R.id.reg_select_programs_digit);
        tvProgramsText = (TextView) findViewById(R.id.reg_select_programs_text);

        stateSelection = (Spinner) findViewById(R.id.reg_state);

        stateList = new ArrayList<>();

        // Any spinner choice resets the program summary to its "tap" prompt and empties the name
        // list. Programs are fetched only for a real state, not for the placeholder at position 0,
        // and the personnel types load after the programs arrive.
        stateSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes doStates directly because the spinner's adapter is built
                // over that same list.
                stateID = doStates.get(position).StateID;
                stateCode = doStates.get(position).StateCode;
                tvProgramsTap.setVisibility(View.VISIBLE);
                tvProgramsDigit.setVisibility(View.GONE);
                tvProgramsText.setVisibility(View.GONE);
                selectedPrograms.clear();
                if (position != 0) {
                    new GetPrograms(context).execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        drawableError = ContextCompat.getDrawable(context, R.drawable.error);
        // setError with an icon draws the drawable at its bounds, so they are set once here to its
        // natural size for every later error.
        drawableError.setBounds(0, 0, drawableError.getIntrinsicWidth(), drawableError.getIntrinsicHeight());

        // The state spinner stays empty until this request returns.
        new GetStates(context).execute();

        etPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The duplicate check runs whenever the field loses focus, with whatever text is
                // there, even empty. Its reply toggles btnRegister, so the last check to finish
                // decides the button's state.
                if (!hasFocus) {
                    new CheckUser(Registration.this, etPhoneNumber.getText().toString()).execute();
                }
            }
        });

        etActivationCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Writes the picked date into the birth-date field as day-month-year with two-digit day
        // and month.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // Keeping the picked date in dateTime makes the next picker open on it rather than
                // on today.
                dateTime.set(Calendar.YEAR, year);
                dateTime.set(Calendar.MONTH, monthOfYear);
                dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month, day;
                // Calendar months are zero-based, so one is added before padding. Picking 5 March
                // 1990 gives monthOfYear 2, dayOfMonth 5 and the text "05-03-1990".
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
                etDateOfBirth.setText(day + "-" + month + "-" + year);
            }

        };

        // Tapping the text field opens the picker at the last picked date, or today before any
        // pick.
        etDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker = new DatePickerDialog(context, date, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                // Capping the picker at the current time keeps the user from choosing a future
                // birth date.
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

        // The calendar icon opens the same picker with the same limits, so both entry points
        // behave alike.
        ivDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker = new DatePickerDialog(context, date, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                mDatePicker.show();
            }
        });

        // Builds a new dialog on every tap, over the current doPrograms. Ticks made in an earlier
        // dialog reappear because each row reads its program's Selected flag.
        cvSelectPrograms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflateView != null) {
                    inflateView = null;
                }

                inflateView = layoutInflater.inflate(R.layout.layout_select_list, null);

                tvSelectTitle = (TextView) inflateView.findViewById(R.id.select_list_title);

                lvSelectList = (ListView) inflateView.findViewById(R.id.select_list);

                // The adapter holds the activity's list itself, not a copy, so its changes reach
                // the register handler.
                customAdapter = new CustomAdapter(doPrograms);

                lvSelectList.setAdapter(customAdapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(inflateView)
                        // Add action buttons
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The button only refreshes the summary. CustomAdapter applied
                                // each tick as soon as it was tapped, so Cancel keeps those ticks
                                // and skips only this refresh.
                                if (selectedPrograms.isEmpty()) {
                                    tvProgramsTap.setVisibility(View.VISIBLE);
                                    tvProgramsDigit.setVisibility(View.GONE);
                                    tvProgramsText.setVisibility(View.GONE);
                                } else {
                                    // With two programs named A and B, the card shows "2 Programs
                                    // Selected" and "A, B". The loop adds a separator only once
                                    // the string is no longer empty.
                                    tvProgramsDigit.setText(selectedPrograms.size() + " Programs Selected");
                                    String s = "";
                                    for (int i = 0; i < selectedPrograms.size(); i++) {
                                        if (s.equals("")) {
                                            s = selectedPrograms.get(i).toString();
                                        } else {
                                            s = s + ", " + selectedPrograms.get(i);
                                        }
                                    }
                                    tvProgramsText.setText(s);

                                    tvProgramsTap.setVisibility(View.GONE);
                                    tvProgramsDigit.setVisibility(View.VISIBLE);
                                    tvProgramsText.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create();
                builder.show();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstName = etFirstName.getText().toString();
                lastName = etLastName.getText().toString();
                phoneNumber = etPhoneNumber.getText().toString();
                password = etPassword.getText().toString();
                passwordConfirm = etConfirmPassword.getText().toString();
                activationCode = etActivationCode.getText().toString();
                dateOfBirth = etDateOfBirth.getText().toString();
                // gender starts empty, so an unchecked group fails the required-field test below.
                // Otherwise it is "m", "f" or "o".
                gender = "";
                if (rbMale.isChecked()) {
                    gender = "m";
                } else if (rbFemale.isChecked()) {
                    gender = "f";
                } else if (rbOther.isChecked()) {
                    gender = "o";
                }
                // personnelType stays null until GetPersonnelTypes has filled the spinner. That
                // happens only after a state's programs have loaded, so pressing register earlier
                // reports missing fields.
                if (spinnerPersonnelType.getSelectedItem() != null) {
                    personnelType = ((DOPersonnelTypes) spinnerPersonnelType.getSelectedItem()).PersonnelTypeID;
                }

                // The checks run in order and stop at the first failure: required fields,
                // activation code, phone length, phone format, then password match. Only one error
                // is shown per press.
                if (firstName.equals("") || lastName.equals("") || phoneNumber.equals("") || password.equals("") || passwordConfirm.equals("") || activationCode.equals("") || dateOfBirth.equals("") || gender.equals("") || stateID.equals("") || personnelType == null) {
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                } else {
                    // The entered code must equal the StateCode of the state currently selected in
                    // the spinner. The comparison is made on the device, without a server call.
                    if (!activationCode.equals(stateCode)) {
                        etActivationCode.setError("Oops! Activation Code is incorrect.", drawableError);
                        Toast.makeText(context, "Activation Code you have entered is wrong.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The length test comes before GeneralClass.isValidMobile, so a wrong
                        // length gets its own message.
                        if (phoneNumber.length() != 10) {
                            etPhoneNumber.setError("Oops! Required 10 Digit Phone Number.", drawableError);
                            Toast.makeText(context, "Enter 10 Digit Phone Number.", Toast.LENGTH_SHORT).show();
                        } else if (!GeneralClass.isValidMobile(phoneNumber)) {
                            etPhoneNumber.setError("Oops! Phone Number is invalid.", drawableError);
                            Toast.makeText(context, "Phone Number is invalid.", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!password.equals(passwordConfirm)) {
                                etConfirmPassword.setError("Oops! Password Mismatch.", drawableError);
                                Toast.makeText(context, "Password mismatch.", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    // The list is reset before joining, so pressing register again
                                    // after a failed request builds a fresh list instead of adding
                                    // to the old one.
                                    selectedProgramsCSV = "";
                                    for (DOPrograms programs : doPrograms) {
                                        if (programs.Selected) {
                                            String item = programs.ProgramID;
                                            if (selectedProgramsCSV.equals("")) {
                                                selectedProgramsCSV = item;
                                            } else {
                                                selectedProgramsCSV = selectedProgramsCSV + "," + item;
                                            }
                                        }
                                    }
                                    // The form fields were copied above, before this task starts,
                                    // because RegisterUser reads them from its background thread.
                                    new RegisterUser(context).execute();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Posts the registration form. A "success" status seeds the local database, stores the user ID
     * and hands off to the Loading screen. Any other status shows a toast, and a reply that is
     * empty or not JSON only dismisses the progress dialog.
     */
    private class RegisterUser extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_REGISTER;
        Context context;
        DBHelper dbHelper;

        public RegisterUser(Context context) {
            this.context = context;
            this.dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressDialog is the activity's field, so onPostExecute can dismiss it on each of
            // its exit paths.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The empty default is returned for a non-2xx reply or a network error. onPostExecute
            // then fails to parse it and ends in its JSONException branch.
            String res = "";
            // "state" carries the state's ID, not its code. "programs" carries the comma list of
            // program IDs built by the register handler.
            FormBody formBody = new FormBody.Builder()
                    .add("action", "register")
                    .add("firstName", firstName)
                    .add("lastName", lastName)
                    .add("mobile", phoneNumber)
                    .add("password", password)
                    .add("dob", dateOfBirth)
                    .add("gender", gender)
                    .add("state", stateID)
                    .add("personnel", personnelType)
                    .add("programs", selectedProgramsCSV)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                // The response is closed on every path that does not throw, including unsuccessful
                // replies.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A reply without a "status" key throws here and is handled by the catch below.
                if (jsonObject.getString("status").equals("success")) {
                    String join_date = jsonObject.getString("join_date");
                    // The login time is stored as the current epoch milliseconds in text form.
                    String loginDate = System.currentTimeMillis() + "";

                    dbHelper.open();
                    // The profile row is written with the fixed id 1, the form values and the
                    // server's join_date.
                    dbHelper.insertProfile(1, firstName, lastName, dateOfBirth, gender, personnelType, phoneNumber, password, loginDate, join_date, "", "");
                    dbHelper.close();

                    // Load All Programs in Local Storage //
                    JSONArray jsonArray = jsonObject.optJSONArray("programs");
                    // Each program row is written with its own open and close of the database, and
                    // carries the server's state_ids and is_active values.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String ProgramID = object.getString("program_id");
                        String State_ids = object.getString("state_ids");
                        String sProgramName = object.getString("program_name");
                        int iFormType = object.getInt("form_type");
                        int isActive = object.getInt("is_active");
                        String supporting_classes = object.getString("supporting_classes");
                        String test_parameters = object.getString("test_parameters");
                        String per_class_data = object.getString("per_class_data");

                        dbHelper.open();
                        dbHelper.insertProgram(ProgramID, sProgramName, iFormType, supporting_classes, test_parameters, per_class_data, isActive, State_ids);
                        dbHelper.close();
                    }

                    // Load All PersonnelTypes in Local Storage //
                    JSONArray personnelTypes = jsonObject.optJSONArray("personnel_types");
                    // Personnel types are stored with the constant 1 as their third value.
                    for (int i = 0; i < personnelTypes.length(); i++) {
                        JSONObject object = personnelTypes.getJSONObject(i);
                        String sPersonnelTypes = object.getString("pt_id");
                        String sPT_Name = object.getString("personnel_type");

                        dbHelper.open();
                        dbHelper.insertPersonnel(sPersonnelTypes, sPT_Name, 1);
                        dbHelper.close();
                    }

                    // Load All Languages in Local Storage //
                    JSONArray languages = jsonObject.optJSONArray("languages");
                    for (int i = 0; i < languages.length(); i++) {
                        JSONObject object = languages.getJSONObject(i);
                        String language_Id = object.getString("language_id");
                        String language_Name = object.getString("language_name");

                        dbHelper.open();
                        dbHelper.insertLanguage(language_Id, language_Name);
                        dbHelper.close();
                    }

                    // The user ID from the reply is saved with commit, which writes synchronously,
                    // so it is stored before the next screen starts.
                    sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(PreferencesClass.USER_ID, jsonObject.getString("user"));
                    editor.commit();

                    progressDialog.dismiss();
                    Intent intent = new Intent(context, Loading.class);
                    // The launch is marked with FROM=REGISTER, and finish() removes the form, so
                    // Back does not return to it.
                    intent.putExtra("FROM", "REGISTER");
                    startActivity(intent);
                    finish();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    private class CheckActivationCode extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_REGISTER;
        Context context;
        DBHelper dbHelper;
        String activationCode;

        public CheckActivationCode(Context context, String activationCode) {
            this.context = context;
            this.dbHelper = new DBHelper(context);
            this.activationCode = activationCode;
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = "";
            FormBody formBody = new FormBody.Builder()
                    .add("action", "validate-code")
                    .add("code", this.activationCode)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("account-exists")) {
                    etActivationCode.setError("Oops! Activation Code is incorrect.", drawableError);
                    btnRegister.setEnabled(false);
                } else {
                    btnRegister.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server whether the phone number is already registered. "account-exists" marks the
     * field and disables register, and any other status re-enables it. An empty or unparsable
     * reply leaves the button as it was.
     */
    private class CheckUser extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_REGISTER;
        Context context;
        DBHelper dbHelper;
        String phoneNumber;

        public CheckUser(Context context, String phoneNumber) {
            this.context = context;
            this.dbHelper = new DBHelper(context);
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = "";
            // Only the number is sent, under the same "mobile" key that registration uses.
            FormBody formBody = new FormBody.Builder()
                    .add("action", "check-user")
                    .add("mobile", phoneNumber)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("account-exists")) {
                    etPhoneNumber.setError("Oops! Account with this Phone Number is already exist.", drawableError);
                    btnRegister.setEnabled(false);
                } else {
                    btnRegister.setEnabled(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the personnel types into their spinner; GetPrograms starts it after a successful
     * program load. A non-success status starts a new identical request.
     */
    private class GetPersonnelTypes extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_REGISTER;
        Context context;
        DBHelper dbHelper;

        public GetPersonnelTypes(Context context) {
            this.context = context;
            this.dbHelper = new DBHelper(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = "";
            FormBody formBody = new FormBody.Builder()
                    .add("action", "get-personnel-types")
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("success")) {
                    String sPersonnelTypes = "";
                    String sPT_Name = "";
                    JSONArray jsonArray = jsonObject.optJSONArray("personnel_types");
                    // Reloaded on every state change, so drop the previous entries
                    doPersonnelTypes.clear();
                    dbHelper.open();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        sPersonnelTypes = object.getString("pt_id");
                        sPT_Name = object.getString("personnel_type");
                        doPersonnelTypes.add(new DOPersonnelTypes(sPersonnelTypes, sPT_Name));
                    }
                    dbHelper.close();

                    // The spinner shows each DOPersonnelTypes through the default item layout,
                    // which displays its toString(). Register later casts the selected item back
                    // to read PersonnelTypeID.
                    ArrayAdapter<DOPersonnelTypes> personnelAdapter = new ArrayAdapter<DOPersonnelTypes>(context, android.R.layout.simple_spinner_dropdown_item, doPersonnelTypes);
                    spinnerPersonnelType.setAdapter(personnelAdapter);
                } else {
                    new GetPersonnelTypes(context).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the programs for the state in stateID and sends that ID as parameter "s". The field
     * is read when doInBackground runs, not when the task is created.
     */
    private class GetPrograms extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_REGISTER;
        Context context;
        DBHelper dbHelper;

        public GetPrograms(Context context) {
            this.context = context;
            this.dbHelper = new DBHelper(context);

        }

        @Override
        protected String doInBackground(String... strings) {
            String res = "";
            FormBody formBody = new FormBody.Builder()
                    .add("action", "get-programs")
                    .add("s", stateID)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The list is cleared before the status check, so a failed reply leaves it empty
                // while the retry runs.
                doPrograms.clear();
                if (jsonObject.getString("status").equals("success")) {
                    String sProgramID = "";
                    String sProgramName = "";
                    JSONArray jsonArray = jsonObject.optJSONArray("programs");
                    // Logs the raw programs array under the tag "Programs".
                    Log.d("Programs", jsonArray.toString());
                    dbHelper.open();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        sProgramID = object.getString("program_id");
                        sProgramName = object.getString("program_name");
                        supportingClasses = object.getString("supporting_classes");
                        test_parameters = object.getString("test_parameters");
                        int iFormType = 0;
                        // An empty form_type string becomes 0. Any other value must parse as an
                        // int; otherwise a JSONException ends the loop and keeps the rows added so
                        // far.
                        if (!object.getString("form_type").equals("")) {
                            iFormType = object.getInt("form_type");
                        }
                        // Every program starts unselected, and its last value, the state IDs, is
                        // left empty here.
                        doPrograms.add(new DOPrograms(sProgramID, sProgramName, iFormType, false, supportingClasses, test_parameters, perClassData, ""));
                    }
                    dbHelper.close();
                    // Personnel types are requested only after the programs have loaded, so the
                    // register form cannot complete before a state is chosen.
                    new GetPersonnelTypes(context).execute();
                } else {
                    new GetPrograms(context).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the states and puts the placeholder with ID and code "0" in front of them. A
     * non-success status starts another request, and the spinner adapter is set in either case.
     */
    private class GetStates extends AsyncTask<String, String, String> {

        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_REGISTER;
        Context context;
        DBHelper dbHelper;

        public GetStates(Context context) {
            this.context = context;
            this.dbHelper = new DBHelper(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            String res = "";
            FormBody formBody = new FormBody.Builder()
                    .add("action", "get-states")
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").equals("success")) {
                    String sStateName = "";
                    String sStateCode = "";
                    String sStateName1 = "";
                    JSONArray jsonArray = jsonObject.optJSONArray("states");
                    // The placeholder goes first so that position 0 in the spinner listener stands
                    // for "no state".
                    doStates.add(new DOStates("0", "0", "Select State"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Each row becomes a DOStates of state_id, state_code and name_of_state,
                        // which the spinner listener reads back as StateID and StateCode.
                        sStateName = object.getString("state_id");
                        sStateCode = object.getString("state_code");
                        sStateName1 = object.getString("name_of_state");
                        doStates.add(new DOStates(sStateName, sStateCode, sStateName1));
                    }
                } else {
                    new GetStates(context).execute();
                }
                ArrayAdapter<DOStates> stateAdapter = new ArrayAdapter<DOStates>(context, android.R.layout.simple_spinner_dropdown_item, doStates);
                stateSelection.setAdapter(stateAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class StateAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        ArrayList<DOStates> doStates = new ArrayList<>();

        public StateAdapter(ArrayList<DOStates> doStates) {
            this.doStates = doStates;
            this.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.doStates.size();
        }

        @Override
        public Object getItem(int position) {
            return this.doStates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderA holderA = new ViewHolderA();
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.layout_select_list_item, null);
                holderA.listItem = (RadioButton) convertView.findViewById(R.id.select_list_item);
                convertView.setTag(holderA);
            } else {
                holderA = (ViewHolderA) convertView.getTag();
            }
            holderA.listItem.setText(this.doStates.get(position).StateName);
            if (this.doStates.get(position).Selected) {
                holderA.listItem.setChecked(true);
                holderA.listItem.setActivated(true);
            } else {
                holderA.listItem.setActivated(false);
                holderA.listItem.setChecked(false);
            }
            final ViewHolderA finalViewHolderA = holderA;
            holderA.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalViewHolderA.listItem.isActivated()) {
                        finalViewHolderA.listItem.setActivated(false);
                        finalViewHolderA.listItem.setChecked(false);
                        StateAdapter.this.doStates.set(position, new DOStates(StateAdapter.this.doStates.get(position).StateID, StateAdapter.this.doStates.get(position).StateCode, StateAdapter.this.doStates.get(position).StateName));
                        selectedPrograms.remove(StateAdapter.this.doStates.get(position).StateName);
                    } else {
                        finalViewHolderA.listItem.setChecked(true);
                        finalViewHolderA.listItem.setActivated(true);
                        StateAdapter.this.doStates.set(position, new DOStates(StateAdapter.this.doStates.get(position).StateID, StateAdapter.this.doStates.get(position).StateCode, StateAdapter.this.doStates.get(position).StateName));
                        selectedPrograms.add(StateAdapter.this.doStates.get(position).StateName);
                    }
                }
            });
            return convertView;
        }

        class ViewHolderA {
            RadioButton listItem;
        }
    }

    /**
     * Shows each program as a toggleable radio row in the selection dialog. It holds the
     * activity's doPrograms list itself, so entries replaced here are what the register handler
     * later reads.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        ArrayList<DOPrograms> doPrograms = new ArrayList<>();

        public CustomAdapter(ArrayList<DOPrograms> doPrograms) {
            this.doPrograms = doPrograms;
            this.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.doPrograms.size();
        }

        @Override
        public Object getItem(int position) {
            return this.doPrograms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the tag holder. The tick is set again from Selected on
            // every bind, so a reused row does not keep the previous program's state.
            ViewHolderA holderA = new ViewHolderA();
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.layout_select_list_item, null);
                holderA.listItem = (RadioButton) convertView.findViewById(R.id.select_list_item);
                convertView.setTag(holderA);
            } else {
                holderA = (ViewHolderA) convertView.getTag();
            }
            holderA.listItem.setText(this.doPrograms.get(position).ProgramName);
            if (this.doPrograms.get(position).Selected) {
                holderA.listItem.setChecked(true);
                holderA.listItem.setActivated(true);
            } else {
                holderA.listItem.setActivated(false);
                holderA.listItem.setChecked(false);
            }
            final ViewHolderA finalViewHolderA = holderA;
            // The listener is replaced on every bind, so the captured position always belongs to
            // the program the row currently shows.
            holderA.listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activated flag tracks the tick and decides which way the toggle goes,
                    // since a tap cannot uncheck a RadioButton by itself.
                    if (finalViewHolderA.listItem.isActivated()) {
                        finalViewHolderA.listItem.setActivated(false);
                        finalViewHolderA.listItem.setChecked(false);
                        // Entries are replaced, not edited: every field is copied and only
                        // Selected changes. The name list is updated at the same time for the
                        // summary text.
                        CustomAdapter.this.doPrograms.set(position, new DOPrograms(CustomAdapter.this.doPrograms.get(position).ProgramID, CustomAdapter.this.doPrograms.get(position).ProgramName, CustomAdapter.this.doPrograms.get(position).FormType, false, CustomAdapter.this.doPrograms.get(position).supporting_classes, CustomAdapter.this.doPrograms.get(position).test_parameters, CustomAdapter.this.doPrograms.get(position).per_class_data, CustomAdapter.this.doPrograms.get(position).State_ids));
                        selectedPrograms.remove(CustomAdapter.this.doPrograms.get(position).ProgramName);
                    } else {
                        finalViewHolderA.listItem.setChecked(true);
                        finalViewHolderA.listItem.setActivated(true);
                        CustomAdapter.this.doPrograms.set(position, new DOPrograms(CustomAdapter.this.doPrograms.get(position).ProgramID, CustomAdapter.this.doPrograms.get(position).ProgramName, CustomAdapter.this.doPrograms.get(position).FormType, true, CustomAdapter.this.doPrograms.get(position).supporting_classes, CustomAdapter.this.doPrograms.get(position).test_parameters, CustomAdapter.this.doPrograms.get(position).per_class_data, CustomAdapter.this.doPrograms.get(position).State_ids));
                        // The added name appears in the card summary once the dialog's Ok button
                        // is pressed.
                        selectedPrograms.add(CustomAdapter.this.doPrograms.get(position).ProgramName);
                    }
                }
            });
            return convertView;
        }

        class ViewHolderA {
            RadioButton listItem;
        }
    }
}
