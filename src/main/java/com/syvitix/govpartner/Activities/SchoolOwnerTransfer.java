/*
 * Ownership screen for one school. On open it reads the school's name and local ids through
 * DBHelper, then posts to the ownership check endpoint; showOwner turns the reply into text and
 * tags the single button with the endpoint it should call. Pressing the button runs OwnershipTask
 * again with that tag, and onPostExecute picks its branch by comparing SERVER with the three
 * PreferencesClass URLs, so the tag and those constants must stay identical strings. Every task
 * shares the activity's progressDialog, dbHelper and text views, and each database step opens and
 * closes the helper around its own calls.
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
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchool;
import com.syvitix.govpartner.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows who owns the school given by the SchoolProgramID extra, as the server reports it, and
 * lets the user ask the owner for the school (ownership request) or take a school that has no
 * owner (ownership transfer). The local school row follows: a pending request sets its
 * owner_transfer flag, a transfer makes the user its owner.
 */
public class SchoolOwnerTransfer extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    /**
     * SPID is posted with every request. schoolLocalID and schoolDetailsID stay null when no local
     * row matches SPID, which the transfer branch checks before updating the owner.
     */
    private String USER_ID, SPID = "", schoolLocalID, schoolDetailsID;
    private TextView tvSchoolName, tvOwnerName, tvOwnerMobile, tvStatus;
    private Button btnOwnership;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_owner_transfer);
        context = this;
        dbHelper = new DBHelper(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        // When no user id has been stored, an empty string is posted as the user.
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        tvSchoolName = findViewById(R.id.owner_school_name);
        tvOwnerName = findViewById(R.id.owner_name);
        tvOwnerMobile = findViewById(R.id.owner_mobile);
        tvStatus = findViewById(R.id.owner_status);
        btnOwnership = findViewById(R.id.btn_ownership);

        SPID = getIntent().getStringExtra("SchoolProgramID");

        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        // Only the first matching row is used; an empty list leaves both ids null.
        ArrayList<DOSchool> school = dbHelper.getSchool(SPID);
        if (school.size() > 0) {
            schoolLocalID = school.get(0).LocalID;
            schoolDetailsID = school.get(0).SchoolDetailsID;
        }
        dbHelper.close();

        btnOwnership.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the tag holds the endpoint the button stands for: request or transfer
                new OwnershipTask(btnOwnership.getTag().toString()).execute();
            }
        });

        // Runs on every creation; the button's tag and text are only set once this reply reaches
        // showOwner.
        new OwnershipTask(PreferencesClass.SERVER_URL_OWNERSHIP_CHECK).execute();
    }

    /**
     * Fills the screen from the check reply and offers the one action that fits it.
     */
    private void showOwner(JSONObject serverResponse) {
        String ownerID = serverResponse.optString("owner_id");
        String isOwner = serverResponse.optString("is_owner");
        String pending = serverResponse.optString("pending");

        dbHelper.open();
        // The server's pending flag overwrites the local owner_transfer state on every check: 1
        // for "1", 0 for anything else, including a missing key, since optString then returns an
        // empty string.
        dbHelper.updateSchoolOwnerTransferStatus(SPID, pending.equals("1") ? 1 : 0);
        dbHelper.close();

        // Hidden first so that only two branches show it: no owner offers the transfer, and
        // another owner with no pending request offers the request.
        btnOwnership.setVisibility(View.GONE);
        // A missing or empty owner_id counts as no owner.
        if (ownerID.equals("")) {
            tvOwnerName.setText("Name : No owner yet");
            tvOwnerMobile.setText("");
            tvStatus.setText("This school has no owner. You can take its ownership.");
            btnOwnership.setText("Take Ownership");
            btnOwnership.setTag(PreferencesClass.SERVER_URL_OWNERSHIP_TRANSFER);
            btnOwnership.setVisibility(View.VISIBLE);
            return;
        }
        tvOwnerName.setText("Name : " + serverResponse.optString("owner_name"));
        tvOwnerMobile.setText("Contact : " + serverResponse.optString("owner_mobile"));
        // is_owner is tested before pending, so an owner whose pending flag is set still sees the
        // owner message.
        if (isOwner.equals("1")) {
            tvStatus.setText("You are the owner of this school.");
        } else if (pending.equals("1")) {
            tvStatus.setText("Your request for ownership of this school is pending.");
        } else {
            tvStatus.setText("Only the owner can add tests for this school. You can request its ownership.");
            btnOwnership.setText("Request Ownership");
            btnOwnership.setTag(PreferencesClass.SERVER_URL_OWNERSHIP_REQUEST);
            btnOwnership.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts user and school_program_id to one of the ownership endpoints (check, request or
     * transfer) and applies the reply.
     */
    private class OwnershipTask extends AsyncTask<String, String, String> {
        /**
         * Each task builds its own client, one task per check or button press.
         */
        OkHttpClient okHttpClient = new OkHttpClient();
        /**
         * The endpoint this task posts to; onPostExecute compares it with the PreferencesClass
         * URLs to decide how the reply is applied.
         */
        String SERVER;

        public OwnershipTask(String server) {
            SERVER = server;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the spinner, so it blocks input until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String serverResponse = "";
            FormBody formBody = new FormBody.Builder()
                    .add("user", USER_ID)
                    .add("school_program_id", SPID)
                    .build();
            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                // A non-2xx reply or an IOException leaves serverResponse empty; the JSON parse in
                // onPostExecute then fails and shows the connection message.
                if (response.isSuccessful()) {
                    serverResponse = response.body().string();
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return serverResponse;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);
            progressDialog.dismiss();
            try {
                JSONObject serverResponse = new JSONObject(responseString);
                // A reply without a status key throws JSONException here and also ends in the
                // connection message.
                if (!serverResponse.getString("status").equals("success")) {
                    String message = serverResponse.optString("message", "Something went wrong. Please try again.");
                    // Only a failed check writes its message into the status line; request and
                    // transfer failures leave the screen unchanged and only show the toast.
                    if (SERVER.equals(PreferencesClass.SERVER_URL_OWNERSHIP_CHECK)) {
                        tvStatus.setText(message);
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (SERVER.equals(PreferencesClass.SERVER_URL_OWNERSHIP_CHECK)) {
                    showOwner(serverResponse);
                } else if (SERVER.equals(PreferencesClass.SERVER_URL_OWNERSHIP_REQUEST)) {
                    dbHelper.open();
                    // Sets the local owner_transfer flag to 1 at once, without waiting for a new
                    // check.
                    dbHelper.updateSchoolOwnerTransferStatus(SPID, 1);
                    dbHelper.close();
                    tvStatus.setText("Your request for ownership of this school is pending.");
                    btnOwnership.setVisibility(View.GONE);
                    Toast.makeText(context, "Ownership request sent.", Toast.LENGTH_SHORT).show();
                } else {
                    // Without owner_id in the reply the current user is stored as owner; e.g.
                    // USER_ID "42" with no owner_id stores "42".
                    String ownerID = serverResponse.optString("owner_id", USER_ID);
                    dbHelper.open();
                    // With no local school row, only the transfer flag below is cleared.
                    if (schoolLocalID != null) {
                        dbHelper.updateSchoolOwnerID(schoolLocalID, ownerID, schoolDetailsID);
                    }
                    // The school no longer waits on a request, so the flag goes back to 0.
                    dbHelper.updateSchoolOwnerTransferStatus(SPID, 0);
                    dbHelper.close();
                    tvOwnerName.setText("Name : You");
                    tvOwnerMobile.setText("");
                    tvStatus.setText("You are the owner of this school.");
                    btnOwnership.setVisibility(View.GONE);
                    Toast.makeText(context, "You are now the owner of this school.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached for an empty body as well as for any body that is not a JSON object,
                // such as an HTML error page.
                tvStatus.setText("Could not reach the server. Please check your internet connection.");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen directly; super still runs and decides the returned value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
