/*
 * Shows the tests stored locally for one school program and lets the user add or delete them.
 * onCreate reads the school program and program ids from the launching intent, loads the school
 * name, owner id and test list from DBHelper, and binds the list to CustomAdapter. Adding a test
 * starts another activity for a result, and a RESULT_OK reply triggers refreshActivity to reload
 * the list. PID selects the test query, the add screen, the type label format and whether the
 * applicable-class column is shown. GetOwnerInfo fetches the school owner's name and phone from
 * the server and shows them in a permission dialog.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOTests;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPage extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    FloatingActionButton fabNewTest;
    ListView testListView;
    ArrayList<DOTests> testList;
    CustomAdapter customAdapter;
    DBHelper dbHelper;
    TextView tvSchoolName;
    LinearLayout applicableClass;

    SharedPreferences sharedPreferences;
    /**
     * Logged-in user id from preferences; compared with each test's OwnerID to decide whether the
     * delete icon is shown.
     */
    private String USER_ID;
    /**
     * SPID and PID come from the "SchoolProgramID" and "ProgramID" extras; OWNER_ID is read from
     * the database in onCreate and is later sent by GetOwnerInfo, which also fills OWNER_NAME and
     * OWNER_PHONE.
     */
    private String SPID = "", PID = "", OWNER_ID, OWNER_NAME, OWNER_PHONE;
    /**
     * Activity-level so that GetOwnerInfo can create the spinner in onPreExecute and dismiss it in
     * onPostExecute.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_page);
        context = this;
        dbHelper = new DBHelper(context);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A missing user id defaults to "", so no delete icon shows unless a test's OwnerID equals
        // that same value.
        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        fabNewTest = (FloatingActionButton) findViewById(R.id.new_test);
        testListView = (ListView) findViewById(R.id.test_list);
        tvSchoolName = (TextView) findViewById(R.id.school_name);
        applicableClass = (LinearLayout) findViewById(R.id.applicable_class_layout);
        // The launching intent must supply "ProgramID", because PID.equals is called on it
        // directly below and in later handlers.
        Intent previousintent = getIntent();
        SPID = previousintent.getStringExtra("SchoolProgramID");
        PID = previousintent.getStringExtra("ProgramID");

        // The applicable-class header is shown for program ids 16, 24 and 21, the same set for
        // which getView fills the per-row applicable-class field.
        if (PID.equals("16") || PID.equals("24") || PID.equals("21") ){
            applicableClass.setVisibility(View.VISIBLE);
        }

        // The database is opened only for these reads and closed right after; refreshActivity and
        // the delete handler follow the same open/read/close pattern.
        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));

        OWNER_ID = dbHelper.getOwnerID(SPID);

        testList = new ArrayList<>();

        // Program 29 reads its tests with getTests_V2; every other program uses getTests, and
        // refreshActivity repeats the same choice.
        if (PID.equals("29")) {
            testList = dbHelper.getTests_V2(SPID);
        } else {
            testList = dbHelper.getTests(SPID);
        }

        dbHelper.close();

        // With no tests yet, a tooltip anchored above the add button points the user to it.
        if (testList.size() == 0) {
            new SimpleTooltip.Builder(this)
                    .anchorView(fabNewTest)
                    .text(" Click here to add New Test ")
                    .textColor(Color.WHITE)
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build()
                    .show();
        }

        customAdapter = new CustomAdapter(testList);
        testListView.setAdapter(customAdapter);

        fabNewTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent newintent;
                // Program 29 opens AddECETest; all other program ids open TestAdd_level1. Both
                // receive the same two ids the page was started with.
                if (PID.equals("29")) {
                    newintent = new Intent(context, AddECETest.class);
                } else if (PID.equals("20") || PID.equals("22") || PID.equals("12")) {
                    newintent = new Intent(context, TestAdd_level1.class);
                } else {
                    newintent = new Intent(context, TestAdd_level1.class);
                }
                newintent.putExtra("SchoolProgramID", SPID);
                newintent.putExtra("ProgramID", PID);
                // Request code 666 is passed, but onActivityResult refreshes on RESULT_OK without
                // checking it.
                startActivityForResult(newintent, 666);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child activity that returns RESULT_OK causes the list to be reloaded from the
        // database; other result codes leave it as it is.
        if (resultCode == RESULT_OK) {
            refreshActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow reports RESULT_OK to the caller before finishing, as the back
        // button does.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-runs the same program-dependent query as onCreate and installs a new adapter over the new
     * list, so the ListView redraws from scratch.
     */
    private void refreshActivity() {
        testList = new ArrayList<>();

        dbHelper.open();
        if (PID.equals("29")) {
            testList = dbHelper.getTests_V2(SPID);
        } else {
            testList = dbHelper.getTests(SPID);
        }
        dbHelper.close();

        customAdapter = new CustomAdapter(testList);
        testListView.setAdapter(customAdapter);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;
        ArrayList<DOTests> doTests = new ArrayList<>();

        /**
         * The adapter keeps the passed list itself; when the data changes, refreshActivity builds
         * a new list and a new adapter instead of changing this one.
         */
        public CustomAdapter(ArrayList<DOTests> dotests) {
            doTests = dotests;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return doTests.size();
        }

        @Override
        public Object getItem(int i) {
            return doTests.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // View-holder pattern: a new row is inflated and its child views are looked up once,
            // then stored in the row's tag so a recycled row can reuse them.
            VHTest vhTest = new VHTest();

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_test, null);
                vhTest.container = (RelativeLayout) convertView.findViewById(R.id.test_inflater);
                vhTest.syncStatus = (RelativeLayout) convertView.findViewById(R.id.test_sync_status);
                vhTest.activeStatus = (RelativeLayout) convertView.findViewById(R.id.test_active_status);
                vhTest.tvType = (TextView) convertView.findViewById(R.id.test_type);
                vhTest.tvDate = (TextView) convertView.findViewById(R.id.test_date);
                vhTest.tvAttendance = (TextView) convertView.findViewById(R.id.test_attendance);
                vhTest.tvTotalStudents = (TextView) convertView.findViewById(R.id.test_total_students);
                vhTest.tvApplicableClass = (TextView) convertView.findViewById(R.id.test_applicable_class);
                vhTest.ivDelete = (ImageView) convertView.findViewById(R.id.test_delete);

                convertView.setTag(vhTest);
            } else {
                vhTest = (VHTest) convertView.getTag();
            }

            // The delete icon shows only on tests whose OwnerID equals the current user. INVISIBLE
            // keeps the icon's space so rows stay aligned.
            if (!USER_ID.equals(doTests.get(position).OwnerID)) {
                vhTest.ivDelete.setVisibility(View.INVISIBLE);
            } else {
                vhTest.ivDelete.setVisibility(View.VISIBLE);
            }

            // Both branches set visibility because rows are recycled. Without the else, a marker
            // shown for one test would stay on a later test drawn in the same view. The same
            // applies to the sync marker below.
            if (doTests.get(position).Active == 0) {
                vhTest.activeStatus.setVisibility(View.VISIBLE);
            } else {
                vhTest.activeStatus.setVisibility(View.GONE);
            }

            if (doTests.get(position).Sync == 0) {
                vhTest.syncStatus.setVisibility(View.VISIBLE);
            } else {
                vhTest.syncStatus.setVisibility(View.GONE);
            }
            // Program 29 shows TestType as stored; other programs map code "1" to "BL", "2" to
            // "ML" and "3" to "EL".
            if (PID.equals("29")) {
                vhTest.tvType.setText(doTests.get(position).TestType);
            } else {
                if (doTests.get(position).TestType.equals("1")) {
                    vhTest.tvType.setText("BL");
                } else if (doTests.get(position).TestType.equals("2")) {
                    vhTest.tvType.setText("ML");
                } else if (doTests.get(position).TestType.equals("3")) {
                    vhTest.tvType.setText("EL");
                }
            }
            vhTest.tvDate.setText(doTests.get(position).TestDate);
            vhTest.tvAttendance.setText(doTests.get(position).TypeOfData);
            // No branch hides the field here, because PID is fixed for the life of the activity,
            // so every row is treated the same way.
            if (PID.equals("16") || PID.equals("24") || PID.equals("21")) {
                vhTest.tvApplicableClass.setVisibility(View.VISIBLE);
                vhTest.tvApplicableClass.setText(doTests.get(position).ApplicableClass);
            }
            vhTest.tvTotalStudents.setText(doTests.get(position).TestTotalStudents);

            vhTest.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // The listener captures this row's position, so confirming deletes the test at that
            // index of doTests, passing its LocalID and 0 to removeTest. The list is then
            // reloaded.
            vhTest.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete this test?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dbHelper.open();
                                    dbHelper.removeTest(doTests.get(position).LocalID, 0);
                                    dbHelper.close();
                                    refreshActivity();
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

            return convertView;
        }

        class VHTest {
            RelativeLayout container;
            RelativeLayout syncStatus;
            RelativeLayout activeStatus;
            TextView tvType;
            TextView tvDate;
            TextView tvAttendance;
            TextView tvTotalStudents;
            TextView tvApplicableClass;

            ImageView ivDelete;
        }
    }

    /**
     * Posts OWNER_ID as form field "u" to the user-info URL on a background thread while a spinner
     * blocks the screen. onPostExecute then shows either a no-permission message or the owner's
     * name and phone with a choice to request permission.
     */
    private class GetOwnerInfo extends AsyncTask<String, String, String> {
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_USER_INFO;
        Context context;
        DBHelper dbHelper;

        public GetOwnerInfo(Context context) {
            this.context = context;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner cannot be cancelled by the user, so each path through onPostExecute must
            // dismiss it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Loading. Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays "" when the response is not successful or an IOException is thrown. new
            // JSONObject("") then throws JSONException, and the catch below dismisses the spinner.
            String serverResponse = "";

            FormBody formBody = new FormBody.Builder()
                    .add("u", OWNER_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(formBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    serverResponse = response.body().string();
                }
                // Closes the response in both the success and failure cases, since the body was
                // read (or skipped) just above.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return serverResponse;
        }

        @Override
        protected void onPostExecute(String responseString) {
            super.onPostExecute(responseString);

            try {
                JSONObject serverResponse = new JSONObject(responseString);
                // Any status other than "success" shows a message telling the user that only the
                // owner can add tests.
                if (!serverResponse.getString("status").equals("success")) {
                    progressDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("You don't have permission to add tests for this School. Only owner can add Tests.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.create();
                    builder.show();
                } else {
                    JSONObject infoObject = serverResponse.optJSONObject("info");
                    // The display name is first_name and last_name joined by one space; for
                    // example, "Ravi" and "Kumar" give "Ravi Kumar".
                    OWNER_NAME = infoObject.getString("first_name") + " " + infoObject.getString("last_name");
                    OWNER_PHONE = infoObject.getString("mobile");

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View promptView = layoutInflater.inflate(R.layout.layout_owner_permission, null);

                    TextView tvOwnerName = (TextView) promptView.findViewById(R.id.op_owner_name);
                    TextView tvOwnerPhone = (TextView) promptView.findViewById(R.id.op_owner_phone);
                    ImageButton callOwner = (ImageButton) promptView.findViewById(R.id.op_owner_call);

                    tvOwnerName.setText("Name : " + OWNER_NAME);
                    tvOwnerPhone.setText("Contact : " + OWNER_PHONE);

                    builder.setView(promptView);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    })
                            .setNeutralButton("Get Permission", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    Intent owner_intent = new Intent(context, SchoolOwnerTransfer.class);
                                    owner_intent.putExtra("SchoolProgramID", SPID);
                                    startActivity(owner_intent);
                                }
                            });

                    builder.create();
                    // The spinner is dismissed just before the owner dialog is shown, so the two
                    // never overlap.
                    progressDialog.dismiss();
                    builder.show();
                }

            } catch (JSONException exx) {
                exx.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }
}
