/*
 * Shows the signed-in user's training batches for the program chosen in a spinner, and lets the
 * user add, edit, delete, favourite and open attendance or visit screens for each batch. Batches
 * are read from DBHelper, wrapped in CustomAdapter and shown in a ListView. A new adapter is built
 * whenever the program changes or a child screen returns RESULT_OK. A nav drawer links to other
 * screens. Logout either clears local state at once or first runs ManualSync and finishes the
 * logout in PublishTaskResult, depending on unsynced data and connectivity.
 */
package com.syvitix.govpartner.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.AsyncTasks.ManualSync;
import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOBatches;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Delegates.AsyncTaskDelegate;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;

/**
 * Implements AsyncTaskDelegate so that ManualSync, started from the logout handler with this
 * activity as its delegate, can report its outcome through PublishTaskResult.
 */
public class MyTrainings extends AppCompatActivity implements AsyncTaskDelegate {

    /**
     * ProgramID of the program the batch list was last loaded for; refreshActivity reloads from
     * it, and the add-batch button sends it on as "PID".
     */
    private String selectedProgram;
    TextView tvTitle, tvProfileName;
    Spinner spinnerPrograms;
    FloatingActionButton fabNewBatch;

    Context context;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    RelativeLayout menuProfile, menuMyProfile, menuMySchools, menuMyTrainings, menuGovInteractions,
            menuLearningLevels, menuVisits, menuOverallReport, menuAggregateReport,
            menuHelp, menuLogout;

    ProgressDialog progressDialog;
    SharedPreferences sharedPreferences;
    /**
     * Batches last loaded for selectedProgram; its size feeds the "MY TRAININGS (n)" title and a
     * fresh CustomAdapter is built around it on every reload.
     */
    ArrayList<DOBatches> batchList;
    ArrayList<DOPrograms> doPrograms = new ArrayList<>();
    ArrayAdapter<DOPrograms> adapterPrograms;
    DBHelper dbHelper;
    /**
     * Rebuilt, not updated, on every reload, so any search filter applied to the previous adapter
     * is dropped.
     */
    CustomAdapter customAdapter;

    ListView batchListView;


    /**
     * Binds the views, loads programs and the first program's batches in one open/close of the
     * database, then wires the spinner, drawer menu, logout and add-batch handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trainings);

        context = this;
        dbHelper = new DBHelper(context);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        fabNewBatch = (FloatingActionButton) findViewById(R.id.new_batch);
        batchListView = (ListView) findViewById(R.id.batch_list);

        menuProfile = (RelativeLayout) findViewById(R.id.menu_profile);
        menuMyProfile = (RelativeLayout) findViewById(R.id.menu_my_profile);
        menuMySchools = (RelativeLayout) findViewById(R.id.menu_my_schools);
        menuMyTrainings = (RelativeLayout) findViewById(R.id.menu_my_trainings);
        menuGovInteractions = (RelativeLayout) findViewById(R.id.menu_gov_interactions);
        menuLearningLevels = (RelativeLayout) findViewById(R.id.menu_learning_levels);
        menuVisits = (RelativeLayout) findViewById(R.id.menu_visits);
        menuOverallReport = (RelativeLayout) findViewById(R.id.menu_overall_report);
        menuAggregateReport = (RelativeLayout) findViewById(R.id.menu_aggregate_report);
        menuHelp = (RelativeLayout) findViewById(R.id.menu_help);
        menuLogout = (RelativeLayout) findViewById(R.id.menu_logout);

        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvProfileName = (TextView) findViewById(R.id.menu_profile_text);
        spinnerPrograms = (Spinner) findViewById(R.id.choose_program);

        batchList = new ArrayList<>();

        // Every DBHelper call in this class sits between open() and close(); the three reads here
        // share one opened connection.
        dbHelper.open();
        doPrograms = dbHelper.getPrograms();
        adapterPrograms = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // Reads the spinner's initial item straight away, so getPrograms is expected to return at
        // least one entry; unlike the selection listener, this first load does not skip names that
        // begin with "Choose".
        selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
        tvProfileName.setText(dbHelper.getProfileName());
        batchList = dbHelper.getBatches(selectedProgram);
        dbHelper.close();

        // Programs whose ProgramName starts with "Choose" are ignored, so selecting one leaves
        // selectedProgram and the shown list unchanged.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View
                    view, int i, long l) {

                // The check reads the spinner's current item rather than the callback's position
                // argument; both refer to the same entry when this fires.
                if (!(((DOPrograms)spinnerPrograms.getSelectedItem()).ProgramName).startsWith("Choose")){
                    selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;

                    batchList = new ArrayList<>();
                    dbHelper.open();
                    batchList = dbHelper.getBatches(selectedProgram);
                    dbHelper.close();

                    // The title count is the full batch count for the program, e.g. 4 batches
                    // gives "MY TRAININGS (4)", regardless of any later search filter.
                    tvTitle.setText("MY TRAININGS (" + batchList.size() + ")");
                    customAdapter = new CustomAdapter(batchList);
                    batchListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                }
            }

            // Repeats the onItemSelected reload, so the list is refreshed from the spinner's
            // current item even when no new selection is reported.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                if (!(((DOPrograms)spinnerPrograms.getSelectedItem()).ProgramName).startsWith("Choose")){
                    selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;

                    batchList = new ArrayList<>();
                    dbHelper.open();
                    batchList = dbHelper.getBatches(selectedProgram);
                    dbHelper.close();

                    tvTitle.setText("MY TRAININGS (" + batchList.size() + ")");
                    customAdapter = new CustomAdapter(batchList);
                    batchListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                }
            }
        });

        // When the first program has no batches, a tooltip anchored above the add button points
        // the user to it; it is shown only here in onCreate, not after later reloads.
        tvTitle.setText("MY TRAININGS (" + batchList.size() + ")");
        if (batchList.size() == 0) {
            new SimpleTooltip.Builder(this)
                    .anchorView(fabNewBatch)
                    .text(" Click here to add New Batch ")
                    .textColor(Color.WHITE)
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build()
                    .show();
        }

        // The list is filled from the onCreate load; later reloads replace this adapter.
        customAdapter = new CustomAdapter(batchList);
        batchListView.setAdapter(customAdapter);

        /********************** OPEN NAV DRAWER **********************/

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        /********************** OPEN PROFILE ACTIVITY **********************/

        menuProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu handler closes the drawer before starting its target so the drawer is
                // already shut if the user navigates back here.
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, Profile.class);
                startActivity(intent);
            }
        });

        /********************** OPEN PROFILE ACTIVITY **********************/

        menuMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, Profile.class);
                startActivity(intent);
            }
        });

        /********************** OPEN MY SCHOOL ACTIVITY **********************/

        menuMySchools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, HomePage.class);
                startActivity(intent);
            }
        });

        /********************** CLOSE NAV DRAWER IF CLICKED ON SAME PAGE **********************/

        menuMyTrainings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is already showing, so the entry only closes the drawer.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        /********************** CLOSE NAV DRAWER **********************/

        menuGovInteractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the overall-report entry, this one only closes the drawer and opens
                // nothing.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        /********************** OPEN SCHOOL REPORT ACTIVITY **********************/

        menuLearningLevels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, MyQuickReport.class);
                startActivity(intent);
            }
        });

        /********************** CLOSE NAV DRAWER **********************/

        menuOverallReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        /********************** OPEN AGGREGATE REPORT ACTIVITY **********************/

        menuAggregateReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, AggregateReport.class);
                startActivity(intent);
            }
        });

        /********************** OPEN HELP ACTIVITY **********************/

        menuHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, Help.class);
                startActivity(intent);
            }
        });

        /********************** LOGOUT USER **********************/

        menuLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Logout takes one of three paths: no unsynced data logs out at once, unsynced
                // data while offline asks for confirmation, and unsynced data while online syncs
                // first and finishes in PublishTaskResult.
                dbHelper.open();
                boolean unsyncavailablecalldSata = dbHelper.checkForUnsyncData();
                dbHelper.close();
                if (!unsyncavailablecalldSata) {
                    // Blanks the user ID and every stored sync timestamp, then wipes the local
                    // database; the same sequence is repeated in the offline dialog and in both
                    // outcomes of PublishTaskResult, so a change to it must be made in all four
                    // places.
                    sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                    editor1.putString(PreferencesClass.USER_ID, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_STATES, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                    editor1.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                    editor1.commit();
                    dbHelper.open();
                    // Runs after the preferences are committed, so both the stored user and the
                    // local tables are cleared before Login opens.
                    dbHelper.resetDatabase();
                    dbHelper.close();
                    Intent intent = new Intent(context, Login.class);
                    // CLEAR_TOP together with finish() removes this screen, so back from Login
                    // does not return to the cleared session.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (!GeneralClass.isOnline(context)) {
                    AlertDialog.Builder builderButton = new AlertDialog.Builder(context);
                    builderButton.setMessage("All data will not be saved if you logout now, are you " +
                            "sure you want to logout?")
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                                    SharedPreferences.Editor editor1 = sharedPreferences.edit();
                                    editor1.putString(PreferencesClass.USER_ID, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_STATES, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                                    editor1.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                                    editor1.commit();
                                    dbHelper.open();
                                    dbHelper.resetDatabase();
                                    dbHelper.close();
                                    Intent intent = new Intent(context, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    //Creating dialog box
                    builderButton.create();
                    builderButton.show();
                } else {

                    // The non-cancelable spinner blocks the screen until ManualSync calls back;
                    // PublishTaskResult dismisses it, and this branch is the only place it is
                    // created before that callback can arrive.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage("Syncing Data. Please wait...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();

                    // Passing this activity as the delegate routes the sync result into
                    // PublishTaskResult.
                    ManualSync syncdata = new ManualSync(context, MyTrainings.this);
                    syncdata.execute();
                }
            }
        });

        /********************** OPEN BATCH ADD ACTIVITY **********************/

        fabNewBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the spinner's current item again rather than trusting selectedProgram, so
                // even a "Choose" entry that the listener skipped is passed as "PID".
                selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
                Intent intent = new Intent(context, BatchAddParameters.class);
                intent.putExtra("PID", selectedProgram);
                // Every child screen here is started with request code 666; onActivityResult does
                // not check the code and reloads on any RESULT_OK.
                startActivityForResult(intent, 666);
            }
        });
    }

    /**
     * Any child that reports RESULT_OK triggers a reload; other result codes leave the list as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshActivity();
        }
    }

    /**
     * Reloads batches for selectedProgram, replaces the adapter and updates the title count; also
     * called after a delete so the removed row disappears.
     */
    private void refreshActivity() {
        batchList = new ArrayList<>();
        dbHelper.open();
        batchList = dbHelper.getBatches(selectedProgram);
        Log.d("refreshActivity", batchList.toString());
        dbHelper.close();
        customAdapter = new CustomAdapter(batchList);
        batchListView.setAdapter(customAdapter);
        tvTitle.setText("MY TRAININGS (" + batchList.size() + ")");
    }

    /**
     * Called by ManualSync when the logout sync ends; the progress dialog created in the online
     * logout branch is dismissed first.
     */
    @Override
    public void PublishTaskResult(String result) {
        progressDialog.dismiss();
        // Only the exact string "success" counts as a completed sync; any other result asks the
        // user whether to log out anyway and lose unsynced data.
        if (!result.equals("success")) {
            AlertDialog.Builder builderButton = new AlertDialog.Builder(context);
            builderButton.setMessage("All data will not be saved if you logout now, " +
                    "Are you sure you want to logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = sharedPreferences.edit();
                            editor1.putString(PreferencesClass.USER_ID, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_STATES, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                            editor1.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                            editor1.commit();
                            dbHelper.open();
                            dbHelper.resetDatabase();
                            dbHelper.close();
                            Intent intent = new Intent(context, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            //Creating dialog box
            builderButton.create();
            builderButton.show();
        } else {
            // After a successful sync, the stored user, timestamps and local database are cleared
            // without asking.
            sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor1 = sharedPreferences.edit();
            editor1.putString(PreferencesClass.USER_ID, "");
            editor1.putString(PreferencesClass.TIMESTAMP_STATES, "");
            editor1.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
            editor1.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
            editor1.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
            editor1.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
            editor1.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
            editor1.putString(PreferencesClass.TIMESTAMP_VISITS, "");
            editor1.putString(PreferencesClass.TIMESTAMP_TESTS, "");
            editor1.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
            editor1.commit();
            dbHelper.open();
            dbHelper.resetDatabase();
            dbHelper.close();
            Intent intent = new Intent(context, Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /********************** CUSTOM LIST ADAPTER WITH SEARCH FILTER **********************/

    private class CustomAdapter extends BaseAdapter implements Filterable {
        private SearchFilter searchFilter;
        private LayoutInflater layoutInflater = null;

        /**
         * Both lists start as the same list object passed to the constructor; doBatches is the
         * source that SearchFilter searches, and doBatchesFilter is what the list shows and is
         * replaced on each filter result.
         */
        ArrayList<DOBatches> doBatches = new ArrayList<>();
        ArrayList<DOBatches> doBatchesFilter = new ArrayList<>();


        /**
         * No copy is made, so the adapter shows the caller's list until a filter result replaces
         * doBatchesFilter.
         */
        public CustomAdapter(ArrayList<DOBatches> doBatches) {
            this.doBatches = doBatches;
            this.doBatchesFilter = doBatches;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Counts the filtered list, so the number of rows shrinks while a search is active.
         */
        @Override
        public int getCount() {
            return doBatchesFilter.size();
        }

        @Override
        public Object getItem(int i) {
            return doBatchesFilter.get(i);
        }

        /**
         * The row position doubles as the item ID.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Created on first request and reused afterwards, so one SearchFilter serves the adapter
         * for its lifetime.
         */
        @Override
        public Filter getFilter() {
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }
            return searchFilter;
        }

        /**
         * Fills one batch row and attaches click handlers that capture position, so each handler
         * acts on doBatchesFilter.get(position) as it is when clicked.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A holder is allocated each call, but for a recycled row it is replaced by the one
            // stored in the view's tag, so findViewById runs only when a row is first inflated.
            VHBatch vhSchool = new VHBatch();
            if (view == null) {
                view = layoutInflater.inflate(R.layout.layout_batch, null);

                vhSchool.container = (RelativeLayout) view.findViewById(R.id.batch_inflater);
                vhSchool.syncStatus = (RelativeLayout) view.findViewById(R.id.batch_sync_status);
                vhSchool.activeStatus = (RelativeLayout) view.findViewById(R.id.batch_active_status);
                vhSchool.ownerTransferStatus = (RelativeLayout) view.findViewById(R.id.school_owner_transfer_status);
                vhSchool.cardView = (CardView) view.findViewById(R.id.batch_card);
                vhSchool.tvDistrictName = (TextView) view.findViewById(R.id.district_name);
                vhSchool.tvBlockName = (TextView) view.findViewById(R.id.block_name);
                vhSchool.tvBatchName = (TextView) view.findViewById(R.id.batch_name);
                vhSchool.tvAttendanceDays = (TextView) view.findViewById(R.id.batch_attendance_days);
                vhSchool.tvVisitCount = (TextView) view.findViewById(R.id.school_visit_count);
                vhSchool.ivFav = (ImageView) view.findViewById(R.id.school_favourite);
                vhSchool.ivFavFill = (ImageView) view.findViewById(R.id.school_favourite_fill);
                vhSchool.ivDelete = (ImageView) view.findViewById(R.id.school_delete);

                view.setTag(vhSchool);
            } else {
                vhSchool = (VHBatch) view.getTag();
            }


            // District, block and batch name come straight from the filtered entry at this
            // position.
            vhSchool.tvDistrictName.setText(doBatchesFilter.get(position).District);
            vhSchool.tvBlockName.setText(doBatchesFilter.get(position).Block);
            vhSchool.tvBatchName.setText(doBatchesFilter.get(position).BatchName);

            // Opens the database for every row drawn to read the attendance-days text and the
            // visit count for this batch's ProgramID and ID.
            dbHelper.open();
            String maxDayAttendance = dbHelper.getMaxDayAttendance(doBatchesFilter.get(position).ProgramID, doBatchesFilter.get(position).ID);
            int visitCount = dbHelper.getTrainingVisitCount(doBatchesFilter.get(position).ProgramID, doBatchesFilter.get(position).ID);
            dbHelper.close();

            vhSchool.tvAttendanceDays.setText(maxDayAttendance);
            vhSchool.tvVisitCount.setText(visitCount + "");

            // Badges follow the flags: Active 0 shows the inactive badge, a non-zero OwnerTransfer
            // shows the transfer badge and Sync 0 shows the unsynced badge.
            if (doBatches.get(position).Active == 0) {
                vhSchool.activeStatus.setVisibility(View.VISIBLE);
            } else {
                vhSchool.activeStatus.setVisibility(View.GONE);
            }
            if (doBatches.get(position).OwnerTransfer == 0) {
                vhSchool.ownerTransferStatus.setVisibility(View.GONE);
            } else {
                vhSchool.ownerTransferStatus.setVisibility(View.VISIBLE);
            }
            if (doBatches.get(position).Sync == 0) {
                vhSchool.syncStatus.setVisibility(View.VISIBLE);
            } else {
                vhSchool.syncStatus.setVisibility(View.GONE);
            }
            // Fav 0 shows the empty icon and any other value the filled one; exactly one of the
            // two is visible, and each icon's click handler sets the opposite state.
            int favStatus = doBatchesFilter.get(position).Fav;
            if (favStatus == 0) {
                vhSchool.ivFav.setVisibility(View.VISIBLE);
                vhSchool.ivFavFill.setVisibility(View.INVISIBLE);
            } else {
                vhSchool.ivFav.setVisibility(View.INVISIBLE);
                vhSchool.ivFavFill.setVisibility(View.VISIBLE);
            }
            // Opens the edit screen with the local row ID as a string plus BatchID and ProgramID;
            // a RESULT_OK return reloads the list.
            vhSchool.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BatchEdit.class);
                    intent.putExtra("ID", doBatchesFilter.get(position).ID + "");
                    intent.putExtra("BatchID", doBatchesFilter.get(position).BatchID);
                    intent.putExtra("ProgramID", doBatchesFilter.get(position).ProgramID);
                    startActivityForResult(intent, 666);
                }
            });
            vhSchool.tvAttendanceDays.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Attendance can only be opened once the batch has TotalTrainingDays; a null
                    // value shows a toast asking for training days instead.
                    if (doBatchesFilter.get(position).TotalTrainingDays != null) {
                        Intent intent = new Intent(context, AddAttendance.class);
                        intent.putExtra("ID", doBatchesFilter.get(position).ID + "");
                        intent.putExtra("ProgramID", doBatchesFilter.get(position).ProgramID);
                        intent.putExtra("TrainingDays", doBatchesFilter.get(position).TotalTrainingDays);
                        intent.putExtra("ParticipantsExpected", doBatchesFilter.get(position).ParticipantsExpected);
                        startActivityForResult(intent, 666);
                    } else {
                        Toast.makeText(context, "Please add training days.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Opens the training-visit screen for the batch, passing its training days and
            // expected participants even when the days value is null.
            vhSchool.tvVisitCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TrainingVisitPage.class);
                    intent.putExtra("ID", doBatchesFilter.get(position).ID + "");
                    intent.putExtra("ProgramID", doBatchesFilter.get(position).ProgramID);
                    intent.putExtra("TotalTrainingDays", doBatchesFilter.get(position).TotalTrainingDays);
                    intent.putExtra("ParticipantsExpected", doBatchesFilter.get(position).ParticipantsExpected);
                    startActivityForResult(intent, 666);
                }
            });
            // The anonymous dialog handlers need a final reference to swap this row's icons after
            // the user confirms.
            final VHBatch finalVhSchool = vhSchool;
            vhSchool.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builderButton = new AlertDialog.Builder(context);
                    builderButton.setMessage("Are you sure you want set this school as FOCUS?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Confirming stores the flag on the batch, which then waits
                                    // for sync, and swaps the two icons.
                                    doBatchesFilter.get(position).Fav = 1;
                                    dbHelper.open();
                                    // Writes the "fav" column for this batch as the string "1";
                                    // the in-memory Fav is changed too, so a redraw keeps the
                                    // filled icon without reloading.
                                    dbHelper.updateBatch(doBatchesFilter.get(position).ProgramID, doBatchesFilter.get(position).ID + "", "fav", "1");
                                    dbHelper.close();
                                    finalVhSchool.ivFav.setVisibility(View.INVISIBLE);
                                    finalVhSchool.ivFavFill.setVisibility(View.VISIBLE);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    //Creating dialog box
                    builderButton.create();
                    builderButton.show();
                }
            });
            vhSchool.ivFavFill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builderButton = new AlertDialog.Builder(context);
                    builderButton.setMessage("Are you sure you want unset this school as FOCUS school?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Clears the focus flag in memory and in the "fav" column,
                                    // then shows the empty icon again.
                                    doBatchesFilter.get(position).Fav = 0;
                                    dbHelper.open();
                                    dbHelper.updateBatch(doBatchesFilter.get(position).ProgramID, doBatchesFilter.get(position).ID + "", "fav", "0");
                                    dbHelper.close();
                                    finalVhSchool.ivFav.setVisibility(View.VISIBLE);
                                    finalVhSchool.ivFavFill.setVisibility(View.INVISIBLE);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    //Creating dialog box
                    builderButton.create();
                    builderButton.show();
                }
            });
            vhSchool.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builderButton = new AlertDialog.Builder(context);
                    builderButton.setMessage("Are you sure you want to delete this batch?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removal receives the batch's Sync flag along with its
                                    // program and ID, so DBHelper can treat synced and unsynced
                                    // batches differently.
                                    dbHelper.open();
                                    dbHelper.removeBatch((doBatchesFilter.get(position).getProgramID()),
                                            doBatchesFilter.get(position).getID(),
                                            doBatchesFilter.get(position).getSync());
                                    dbHelper.close();
                                    // Reloads the whole list for selectedProgram instead of
                                    // removing the row from the adapter, which also clears any
                                    // active search.
                                    refreshActivity();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    //Creating dialog box
                    builderButton.create();
                    builderButton.show();
                }
            });
            return view;
        }

        /**
         * Holds a row's child views so a recycled row can be rebound without searching the view
         * tree again; it is stored as the row view's tag.
         */
        class VHBatch {

            RelativeLayout container;
            RelativeLayout syncStatus, activeStatus, ownerTransferStatus;
            CardView cardView;
            TextView tvDistrictName, tvBlockName, tvBatchName, tvAttendanceDays, tvVisitCount;
            ImageView ivFav, ivFavFill, ivDelete;

            VHBatch() {
            }

        }

        /**
         * Filters batches by a case-insensitive substring of the batch name or the block name;
         * performFiltering runs off the UI thread and publishResults swaps the shown list on it.
         */
        class SearchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                FilterResults filterResults = new FilterResults();
                // A null or empty query skips matching and restores the full list.
                if (charSequence != null && charSequence.length() > 0) {
                    ArrayList<DOBatches> tempList = new ArrayList<>();

                    for (int i = 0; i < doBatches.size(); i++) {
                        // Both sides are upper-cased, so the query "ram" matches a block "Rampur"
                        // because "RAMPUR" contains "RAM"; a row matches if either field contains
                        // the query.
                        if (doBatches.get(i).getBatchName().toUpperCase()
                                .contains(charSequence.toString().toUpperCase())
                                || doBatches.get(i).getBlock().toUpperCase()
                                .contains(charSequence.toString().toUpperCase())) {
                            // Matches are copied into new DOBatches objects, so Fav changes made
                            // while a search is active go to the copies and the database, not to
                            // the entries in doBatches.
                            tempList.add(new DOBatches(doBatches.get(i).ID,
                                    doBatches.get(i).BatchID,
                                    doBatches.get(i).ProgramID,
                                    doBatches.get(i).DistrictID,
                                    doBatches.get(i).District,
                                    doBatches.get(i).BlockID,
                                    doBatches.get(i).Block,
                                    doBatches.get(i).BatchName,
                                    doBatches.get(i).ParticipantsExpected,
                                    doBatches.get(i).TotalTrainingDays,
                                    doBatches.get(i).Fav, doBatches.get(i).Sync,
                                    doBatches.get(i).Active, doBatches.get(i).OwnerTransfer));
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    // Returns the source list itself, so the shown list and doBatches are again
                    // the same object.
                    filterResults.count = doBatches.size();
                    filterResults.values = doBatches;
                }
                return filterResults;
            }

            /**
             * Replaces the shown list with the filter result and redraws, so getCount and getView
             * now use the matches.
             */
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                doBatchesFilter = (ArrayList<DOBatches>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
