/*
 * Sends the user's question to the server and closes the screen when the server accepts it. The
 * user id is read once from the app's shared preferences in onCreate, and the send handler stores
 * the trimmed query just before SendQuery starts, so doInBackground posts both values from the
 * activity's fields. The task shows the shared progressDialog while posting and dismisses it when
 * the reply arrives. A JSON reply with status "success" closes the screen with the server's
 * message or a default one. Any other status, a failed request or an unparsable reply leaves the
 * screen open with an error toast.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
 * "Send query": the user's question is posted with the user id to the log-track endpoint. The
 * screen closes once the server accepts it.
 */
public class Help extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    EditText etQuery;
    Button btnSend;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;

    private String userID = "", query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        etQuery = findViewById(R.id.help_query);
        btnSend = findViewById(R.id.help_send);

        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Falls back to an empty string when no user id is stored, and that empty value is still
        // sent with the query.
        userID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a query of only spaces counts as empty and is not sent.
                query = etQuery.getText().toString().trim();
                if (query.equals("")) {
                    Toast.makeText(context, "Please write your query.", Toast.LENGTH_SHORT).show();
                } else {
                    // A new task for each press, since an AsyncTask instance runs only once.
                    new SendQuery(context).execute();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the screen directly; the call still falls through to the superclass, and its
        // result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SendQuery extends AsyncTask<String, String, String> {
        Context context;
        OkHttpClient okHttpClient;
        String SERVER;

        public SendQuery(Context context) {
            okHttpClient = new OkHttpClient();
            SERVER = PreferencesClass.SERVER_URL_LOG_TRACK;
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
            // Stays empty when the status is not 2xx or the call throws, which makes the JSON
            // parsing below fail and show the generic toast.
            String res = "";
            FormBody requestBody = new FormBody.Builder()
                    .add("user_id", userID)
                    .add("query", query)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();

            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    res = response.body().string();
                } else {
                    response.close();
                }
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
                // A missing message yields "", which picks the default text in either branch.
                String message = jsonObject.optString("message", "");
                if (status.equals("success")) {
                    if (message.equals("")) {
                        message = "Your query has been sent.";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    // Only a success status closes the screen; otherwise the typed query stays in
                    // place for a retry.
                    finish();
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
