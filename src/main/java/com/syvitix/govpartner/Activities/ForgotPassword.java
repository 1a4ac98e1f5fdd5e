/*
 * A button press validates the number, then GetPassword posts it as "mobile" on a worker thread
 * and reads the JSON reply back on the main thread. The phoneNumber field carries the checked
 * value from the click handler to doInBackground, and progressDialog is shared between the task's
 * pre- and post-execute steps. On status "success" the screen returns to Login. On any other
 * status it stays open so the user can retry, showing the server's message or a default one.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.R;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from Login, which finishes itself, so every way out of this screen starts Login again.
 * The registered mobile number is posted to the forgot-password endpoint and its message shown.
 */
public class ForgotPassword extends AppCompatActivity {
    ProgressDialog progressDialog;
    EditText etPhoneNumber;
    TextView tvLogin;
    Button btnSubmit;
    Context context;

    /**
     * Set by the submit handler right before the task starts; doInBackground reads it from here
     * instead of from the EditText.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        context = this;

        etPhoneNumber = (EditText) findViewById(R.id.forgot_phone);
        btnSubmit = (Button) findViewById(R.id.forgot_submit);
        tvLogin = (TextView) findViewById(R.id.forgot_login);

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = etPhoneNumber.getText().toString();
                // The same checks as Login applies to the phone number.
                if (phoneNumber.equals("")) {
                    Toast.makeText(context, "All fields are necessary.", Toast.LENGTH_SHORT).show();
                } else if (phoneNumber.length() != 10) {
                    Toast.makeText(context, "Enter 10 Digit Phone Number.", Toast.LENGTH_SHORT).show();
                } else if (!GeneralClass.isValidMobile(phoneNumber)) {
                    Toast.makeText(context, "Phone Number is invalid.", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task for each press, since an AsyncTask instance can be executed only
                    // once.
                    new GetPassword(context).execute();
                }
            }
        });
    }

    /**
     * Finishing after startActivity replaces this screen with Login in the task.
     */
    private void openLogin() {
        Intent intent = new Intent(context, Login.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back also goes through openLogin, so the back key never just closes this screen.
     */
    @Override
    public void onBackPressed() {
        openLogin();
    }

    private class GetPassword extends AsyncTask<String, String, String> {
        Context context;
        OkHttpClient okHttpClient;
        String SERVER;

        public GetPassword(Context context) {
            okHttpClient = new OkHttpClient();
            SERVER = PreferencesClass.SERVER_URL_GET_PASSWORD;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Left empty on a non-2xx status or an IOException; the empty string then fails JSON
            // parsing and shows the generic toast.
            String res = "";
            FormBody requestBody = new FormBody.Builder()
                    .add("mobile", phoneNumber)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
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
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                // optString gives "" for a missing message, and that selects the default text in
                // either branch below.
                String message = jsonObject.optString("message", "");
                if (status.equals("success")) {
                    if (message.equals("")) {
                        message = "Password sent to your registered mobile number.";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    // Only a success status leaves the screen; a failed status keeps the entered
                    // number for another try.
                    openLogin();
                } else {
                    if (message.equals("")) {
                        message = "Something went wrong. Please try again later.";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
