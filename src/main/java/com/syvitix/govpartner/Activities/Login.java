/*
 * Signs a user in with a phone number and password and, on success, fills the local database from
 * the server's reply before opening the Loading screen. onCreate builds a device-info JSON object
 * once and wires three click handlers. The login handler validates the input on the UI thread,
 * copies it into activity fields, and starts a LoginUser task. The task reads those fields
 * (phoneNumber, password, token, jsonObjectDeviceInfo) on its background thread, posts them as a
 * form, and stores the user id, profile, programs, personnel types and languages. The task's
 * result string then selects between a toast that clears the stored user id and moving on to
 * Loading.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    /**
     * Created in the task's onPreExecute and dismissed in its onPostExecute, so both steps share
     * it through this activity field.
     */
    ProgressDialog progressDialog;
    EditText etPhoneNumber, etPassword;
    TextView tvCreateAccount, tvForgotPassword;
    Button btnLogin;

    /**
     * These three fields start as empty strings, so the form body never gets null values; token is
     * sent as "" when no push id has been saved.
     */
    private String phoneNumber = "";
    private String password = "";
    private String token = "";

    Context context;
    DBHelper dbHelper;
    SharedPreferences sharedPreferences;

    /**
     * Device details gathered once in onCreate; versionName keeps its preset value if the package
     * lookup fails.
     */
    private String manufacturer, model, versionRelease, versionName;
    private int version;
    private JSONObject jsonObjectDeviceInfo;
    private EditText serverEdit;
    private Button btnServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        dbHelper = new DBHelper(context);

        btnLogin = (Button) findViewById(R.id.login_login);
        etPhoneNumber = (EditText) findViewById(R.id.login_phone);
        etPassword = (EditText) findViewById(R.id.login_password);
        tvForgotPassword = (TextView) findViewById(R.id.login_forgot_password);
        tvCreateAccount = (TextView) findViewById(R.id.login_create_account);
        // Preset so a failed package lookup still leaves a string here; with org.json, putting
        // null would remove the "app_version" key rather than store it.
        versionName = "";

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        version = Build.VERSION.SDK_INT;
        versionRelease = Build.VERSION.RELEASE;
        // Looks up this app's own package info; any exception is only logged and versionName stays
        // "".
        try {
            versionName = getApplicationContext().getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The finished object is sent as its toString() in the "device_info" form field on every
        // login attempt from this activity instance.
        jsonObjectDeviceInfo = new JSONObject();
        try {
            jsonObjectDeviceInfo.put("manufacturer", manufacturer);
            jsonObjectDeviceInfo.put("model", model);
            jsonObjectDeviceInfo.put("sdk", version);
            jsonObjectDeviceInfo.put("os", versionRelease);
            jsonObjectDeviceInfo.put("app_version", versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() after starting the next screen removes Login from the back stack, so
                // Back there does not return here.
                Intent intent = new Intent(context, ForgotPassword.class);
                startActivity(intent);
                finish();
            }
        });

        tvCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Registration.class);
                startActivity(intent);
                finish();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap and stored in activity fields, because the background task
                // reads them from the outer class rather than from execute() arguments.
                phoneNumber = etPhoneNumber.getText().toString();
                password = etPassword.getText().toString();
                SharedPreferences pres = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                String token1;
                // token is overwritten only when a "regId" value exists; otherwise it keeps its
                // earlier value, which starts as "".
                if (pres.getString("regId", null) != null) {
                    token1 = pres.getString("regId", null);
                    token = token1;
                }

                // Checks run in order and stop at the first failure: an empty field, then a length
                // other than exactly 10, then GeneralClass.isValidMobile. For example "98765"
                // fails the length check. The password is only checked for being empty.
                if (phoneNumber.equals("") || password.equals("")) {
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                } else if (phoneNumber.length() != 10) {
                    Toast.makeText(context, "Enter 10 Digit Phone Number.", Toast.LENGTH_SHORT).show();
                } else if (!GeneralClass.isValidMobile(phoneNumber)) {
                    Toast.makeText(context, "Phone Number is invalid.", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is created per tap, since an AsyncTask instance can be executed
                    // only once.
                    new LoginUser(context).execute();
                }
            }
        });

    }

    /**
     * Runs the login request off the UI thread; its String result is either "FAILURE" or
     * "SUCCESS", and onPostExecute branches on it.
     */
    private class LoginUser extends AsyncTask<String, String, String> {
        Context context;
        DBHelper dbHelper;
        OkHttpClient okHttpClient;
        String SERVER;

        public LoginUser(Context context) {
            okHttpClient = new OkHttpClient();
            // The endpoint comes from the PreferencesClass constant, not from user input.
            SERVER = PreferencesClass.SERVER_URL_LOGIN;
            this.context = context;
            // This task uses its own DBHelper, separate from the one the activity creates in
            // onCreate.
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.setIndeterminate(true);
            // The spinner stays up until onPostExecute dismisses it; touching outside does not
            // close it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays "FAILURE" unless every parse and insert below completes; any IO or JSON error
            // leaves it unchanged.
            String returnString = "FAILURE";
            // Form field names are "u", "p", "fcm_id" and "device_info"; values come from the
            // outer activity's fields.
            FormBody requestBody = new FormBody.Builder()
                    .add("u", phoneNumber)
                    .add("p", password)
                    .add("fcm_id", token)
                    .add("device_info", jsonObjectDeviceInfo.toString())
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();

            try {
                // A blocking call, allowed here because doInBackground runs on a worker thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(serverData);
                        // getString throws JSONException when "status" is missing; that is caught
                        // below and the result stays "FAILURE".
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            // The user id is committed before the rest of the reply is parsed; if
                            // a later step fails, onPostExecute overwrites it with "".
                            sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(PreferencesClass.USER_ID, jsonObject.getString("user"));
                            editor.commit();
                            // Each database write is wrapped in its own open/close pair.
                            dbHelper.open();
                            dbHelper.updateLastLogin(1);
                            dbHelper.close();
                            // Every profile field is read with getString, so a missing key raises
                            // JSONException and skips all later inserts.
                            JSONObject profileObject = jsonObject.getJSONObject("profile");
                            String firstName = profileObject.getString("first_name");
                            String lastName = profileObject.getString("last_name");
                            String birthdate = profileObject.getString("date_of_birth");
                            String gender = profileObject.getString("gender");
                            String personnel = profileObject.getString("personnel");
                            String mobile = profileObject.getString("mobile");
                            String password = profileObject.getString("password");
                            String lastLogin = profileObject.getString("last_login");
                            String joinDate = profileObject.getString("join_date");
                            String geoLat = profileObject.getString("geo_location");
                            String pLang = profileObject.getString("preferred_language_id");
                            dbHelper.open();
                            // The profile row is inserted with the fixed id 1.
                            dbHelper.insertProfile(1, firstName, lastName, birthdate, gender, personnel, mobile, password, lastLogin, joinDate, geoLat, pLang);
                            dbHelper.close();
                            JSONArray programList = jsonObject.getJSONArray("programs");
                            // One insertProgram call per array element; an empty "programs" array
                            // inserts nothing and does not stop success.
                            for (int i = 0; i < programList.length(); i++) {
                                JSONObject object = programList.getJSONObject(i);
                                String programID = object.getString("program_id");
                                String stateID = object.getString("state_ids");
                                String programeName = object.getString("program_name");
                                int formType = object.getInt("form_type");
                                int isActive = object.getInt("is_active");
                                String supportingClasses = object.getString("supporting_classes");
                                String testParams = object.getString("test_parameters");
                                String perClassData = object.getString("per_class_data");
                                dbHelper.open();
                                dbHelper.insertProgram(programID, programeName, formType, supportingClasses, testParams, perClassData, isActive, stateID);
                                dbHelper.close();
                            }
                            JSONArray personnelList = jsonObject.getJSONArray("personnel_types");
                            for (int i = 0; i < personnelList.length(); i++) {
                                JSONObject object = personnelList.getJSONObject(i);
                                String ptID = object.getString("pt_id");
                                String personnelType = object.getString("personnel_type");
                                dbHelper.open();
                                // Each personnel type is inserted with a fixed third argument of
                                // 1.
                                dbHelper.insertPersonnel(ptID, personnelType, 1);
                                dbHelper.close();
                            }
                            JSONArray languages = jsonObject.getJSONArray("languages");
                            for (int i = 0; i < languages.length(); i++) {
                                JSONObject object = languages.getJSONObject(i);
                                String langId = object.getString("language_id");
                                String langName = object.getString("language_name");
                                dbHelper.open();
                                dbHelper.insertLanguage(langId, langName);
                                dbHelper.close();
                            }
                            // Reached only after profile, programs, personnel types and languages
                            // have all been written.
                            returnString = "SUCCESS";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-2xx reply is closed without reading its body, and the result stays
                    // "FAILURE".
                    response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return returnString;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Any result other than "SUCCESS" clears USER_ID to "", which undoes a value written
            // earlier in doInBackground.
            if (!s.equals("SUCCESS")) {
                sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PreferencesClass.USER_ID, "");
                editor.commit();
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();
                // The "FROM" extra tells Loading that it was started by this screen; finish() then
                // removes Login from the back stack.
                Intent intent = new Intent(context, Loading.class);
                intent.putExtra("FROM", "LOGIN");
                startActivity(intent);
                finish();
            }
        }
    }
}
