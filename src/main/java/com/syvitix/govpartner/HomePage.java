/*
 * Shows the user's schools from the local database as a searchable, sortable list for the program
 * picked in a spinner, with a navigation drawer of menu rows, a toolbar sync item and a logout
 * flow. onCreate wires every view and listener, loads the profile, programs and schools through
 * dbHelper, and starts a Remote Config fetch that may prompt for an update. Each reload path
 * (spinner change, onResume, refreshActivity, PublishTaskResult) re-queries getSchools and swaps
 * in a fresh CustomAdapter over schoolList. ManualSync reports back through PublishTaskResult, and
 * syncMenuClicked tells it whether the toolbar item or logout started the sync.
 */
package com.syvitix.govpartner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.syvitix.govpartner.Activities.AggregateReport;
import com.syvitix.govpartner.Activities.AssessmentReport_V2;
import com.syvitix.govpartner.Activities.Help;
import com.syvitix.govpartner.Activities.LearningLevelReport;
import com.syvitix.govpartner.Activities.Login;
import com.syvitix.govpartner.Activities.MyReport;
import com.syvitix.govpartner.Activities.MyQuickReport;
import com.syvitix.govpartner.Activities.MyTrainings;
import com.syvitix.govpartner.Activities.OverallReport;
import com.syvitix.govpartner.Activities.Profile;
import com.syvitix.govpartner.Activities.SchoolAddParameters;
import com.syvitix.govpartner.Activities.SchoolEdit;
import com.syvitix.govpartner.Activities.TestPage;
import com.syvitix.govpartner.Activities.TestView_level1;
import com.syvitix.govpartner.Activities.VisitPage;
import com.syvitix.govpartner.Activities.VisitView_level1;
import com.syvitix.govpartner.AsyncTasks.ManualSync;
import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOSchools;
import com.syvitix.govpartner.Delegates.AsyncTaskDelegate;
import com.syvitix.govpartner.Fragments.BottomSheetFragment;
import com.syvitix.govpartner.Services.BackgroundService;
import com.syvitix.govpartner.util.SwipeController;
import com.syvitix.govpartner.util.SwipeControllerActions;
import com.syvitix.govpartner.util.SwipeHelper;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Implements AsyncTaskDelegate so that ManualSync, built with HomePage.this as its delegate, can
 * hand its result string back through PublishTaskResult on this activity.
 */
public class HomePage extends AppCompatActivity implements AsyncTaskDelegate {

    Toolbar toolbar;
    EditText etSearch;
    Context context;
    /**
     * Opened and closed around each batch of queries rather than held open, so every method here
     * brackets its reads and writes with open() and close().
     */
    DBHelper dbHelper;
    DrawerLayout drawerLayout;
    /**
     * Loaded in onCreate and given bounds equal to their intrinsic size; the rows set their bubble
     * backgrounds from the same drawable resources by id.
     */
    Drawable drawableCategoryOne, drawableCategoryTwo, drawableCategoryOneSync, drawableCategoryTwoSync;
    /**
     * Replaced with a new instance on every reload, so listeners must read this field when they
     * run rather than keep an older adapter.
     */
    CustomAdapter customAdapter;
    FloatingActionButton fabNewSchool;
    SharedPreferences sharedPreferences;
    ProgressDialog progressDialog;
    MenuItem itemSync;
    RecyclerView schoolListView;
    TextView tvTitle, tvProfileName, menuVersionText;
    private TextView synctxt;
    ArrayAdapter<DOPrograms> adapterPrograms;
    Spinner spinnerPrograms;
    RelativeLayout menuProfile, menuMyProfile, menuMySchools, menuMyTrainings, menuGovInteractions, menuLearningLevelReport,
            menuLearningLevels, menuOverallReport, menuAggregateReport, menuAssessmentReport, menuVisits,menuAppSupport,
            menuHelp, menuPrivacyPolicy, menuLogout, menuSendQuery;
    private RelativeLayout menuSync, syncLayer, relVisitCount;
    private LinearLayout llVisitCount, llPleaseVisit, llLowPriority, llHighPriority, llPleaseReport , llPriority;
    private ExpandableLayout expandableHelpLayout;
    /**
     * True while a sync started from the toolbar item is pending. It blocks repeat taps in
     * onOptionsItemSelected and makes PublishTaskResult treat the result as a plain sync instead
     * of a logout.
     */
    Boolean syncMenuClicked = false;
    ArrayList<DOPrograms> doPrograms = new ArrayList<>();
    /**
     * The list the current adapter was built from. The sort buttons reorder this object in place,
     * which reaches the adapter because CustomAdapter keeps the same reference as doSchools.
     */
    ArrayList<DOSchools> schoolList;
    /**
     * ProgramID of the spinner's current entry, or an empty string when the listener sees a
     * "Choose" placeholder; onResume and PublishTaskResult pass it to getSchools.
     */
    private String selectedProgram, priorityText;
    /**
     * Together with priorityText, scratch values that each row bind overwrites; the bind copies
     * them into final locals before any listener captures them, so a row keeps its own label and
     * colour.
     */
    private int priorityColor;
    SwipeController swipeController = null;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    public static final String VERSION_CODE_KEY = "latest_app_version";
    /**
     * Holds the installed version code under VERSION_CODE_KEY. If the fetched config lacks that
     * key, checkForUpdate compares the current version with itself and shows no prompt.
     */
    private HashMap<String, Object> firebaseDefaultMap;
    /**
     * Lets the "Click here to sync" tooltip appear at most once per activity instance, even if the
     * options menu is created again.
     */
    private boolean hideSyncMenuItemTooltip = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        context = this;
        dbHelper = new DBHelper(context);
        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because tvTitle in the toolbar layout shows "MY SCHOOLS
        // (n)" and is rewritten on every reload.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        etSearch = findViewById(R.id.search_school);
        fabNewSchool = findViewById(R.id.new_school);
        schoolListView = findViewById(R.id.school_list);
        menuProfile = findViewById(R.id.menu_profile);
        menuMyProfile = findViewById(R.id.menu_my_profile);
        menuMySchools = findViewById(R.id.menu_my_schools);
        menuMyTrainings = findViewById(R.id.menu_my_trainings);
        menuGovInteractions = findViewById(R.id.menu_gov_interactions);
        menuLearningLevels = findViewById(R.id.menu_learning_levels);
        menuLearningLevelReport = findViewById(R.id.menu_learning_level_report);
        menuOverallReport = findViewById(R.id.menu_overall_report);
        menuAggregateReport = findViewById(R.id.menu_aggregate_report);
        menuAssessmentReport = findViewById(R.id.menu_assessment_report);
        menuVisits = findViewById(R.id.menu_visits);
        menuHelp = findViewById(R.id.menu_help);
        menuPrivacyPolicy = findViewById(R.id.menu_privacy_policy);
        menuLogout = findViewById(R.id.menu_logout);
        menuVersionText = findViewById(R.id.menu_version_text);
        menuAppSupport = findViewById(R.id.menu_app_support);
        menuSendQuery = findViewById(R.id.menu_send_query);
        syncLayer = findViewById(R.id.sync);
        spinnerPrograms = (Spinner) findViewById(R.id.choose_program);
        tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvProfileName = findViewById(R.id.menu_profile_text);
        synctxt = (TextView) findViewById(R.id.synctxt);
        relVisitCount = findViewById(R.id.rel_visit_count);
        llPleaseVisit = findViewById(R.id.ll_please_visit);
        llLowPriority = findViewById(R.id.ll_low_priority);
        llHighPriority = findViewById(R.id.ll_high_priority);
        llPleaseReport = findViewById(R.id.ll_please_report);
        llPriority = findViewById(R.id.ll_priority);
        expandableHelpLayout = findViewById(R.id.expandable_help_Layout);
        llVisitCount = findViewById(R.id.ll_visit_count);

        drawableCategoryOne = ContextCompat.getDrawable(context, R.drawable.round_category_01);
        // Bounds are set explicitly because a drawable drawn without bounds has zero size.
        drawableCategoryOne.setBounds(0, 0, drawableCategoryOne.getIntrinsicWidth(), drawableCategoryOne.getIntrinsicHeight());

        drawableCategoryTwo = ContextCompat.getDrawable(context, R.drawable.round_category_02);
        drawableCategoryTwo.setBounds(0, 0, drawableCategoryTwo.getIntrinsicWidth(), drawableCategoryTwo.getIntrinsicHeight());

        drawableCategoryOneSync = ContextCompat.getDrawable(context, R.drawable.round_category_01_sync);
        drawableCategoryOneSync.setBounds(0, 0, drawableCategoryOneSync.getIntrinsicWidth(), drawableCategoryOneSync.getIntrinsicHeight());

        drawableCategoryTwoSync = ContextCompat.getDrawable(context, R.drawable.round_category_02_sync);
        drawableCategoryTwoSync.setBounds(0, 0, drawableCategoryTwoSync.getIntrinsicWidth(), drawableCategoryTwoSync.getIntrinsicHeight());

        //setting the version
        try {
            // Fills the drawer footer; on NameNotFoundException the stack trace is printed and the
            // label keeps its layout text.
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            menuVersionText.setText("Version: " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /*FIREBASE*/
        //setting the auto update
        firebaseDefaultMap = new HashMap<>();
        // getCurrentVersionCode returns -1 if the package lookup fails, and that value then
        // becomes the default.
        firebaseDefaultMap.put(VERSION_CODE_KEY, getCurrentVersionCode());
        mFirebaseRemoteConfig.setDefaults(firebaseDefaultMap);
        // With developer mode off, fetch() without an argument uses the library's default cache
        // expiry, so recent fetched values can be served from cache.
        mFirebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
        // The listener runs when the fetch completes. Only on success are fetched values activated
        // and compared with the installed version; a failed fetch shows nothing.
        mFirebaseRemoteConfig.fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                    Log.d("HomePage", "Fetched value: " + mFirebaseRemoteConfig.getString(VERSION_CODE_KEY));
                    checkForUpdate();
                }
            }
        });


        schoolList = new ArrayList<>();

        // One open/close pair covers the profile name, the programs and the first school query.
        dbHelper.open();
        tvProfileName.setText(dbHelper.getProfileName());
        doPrograms = dbHelper.getPrograms();
        // The spinner shows each DOPrograms through its toString, and the adapter keeps the list
        // doPrograms points to.
        adapterPrograms = new ArrayAdapter<DOPrograms>(context, android.R.layout.simple_spinner_dropdown_item, doPrograms);
        spinnerPrograms.setAdapter(adapterPrograms);
        // Needs getPrograms to return at least one entry: with none, getSelectedItem returns null
        // and reading ProgramID throws. The first entry's ID is used here even when its name
        // starts with "Choose", unlike in the spinner listener.
        selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
        schoolList = dbHelper.getSchools(selectedProgram);
        dbHelper.close();

        // Program "38" has no visit counts in this screen: the sort header is hidden here and in
        // the spinner listener, and each row hides its visit bubble.
        if (selectedProgram.equals("38")) {
            llVisitCount.setVisibility(View.GONE);
        }

        // The count in the title is the size of the whole loaded list; search filtering does not
        // change it.
        tvTitle.setText("MY SCHOOLS" + " (" + schoolList.size() + ")");

        // With no schools loaded, a one-time tooltip points at the add button; it is built on this
        // activity and not stored.
        if (schoolList.size() == 0) {
            new SimpleTooltip.Builder(this)
                    .anchorView(fabNewSchool)
                    .text(" Click here to add New School ")
                    .textColor(Color.WHITE)
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build()
                    .show();
        }

        // The adapter keeps schoolList itself, not a copy, so in-place sorts and the favourite
        // updates below act on the same objects.
        customAdapter = new CustomAdapter(schoolList);
        schoolListView.setLayoutManager(new LinearLayoutManager(context));
        schoolListView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar's navigation icon is the only control here that opens the drawer.
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // The profile header and the "My Profile" row open the same screen.
        menuProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, Profile.class);
                startActivity(intent);
            }
        });

        menuMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, Profile.class);
                startActivity(intent);
            }
        });

        // The school list is this screen, so the row only closes the drawer.
        menuMySchools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        // Unlike the other rows that open a screen, this one leaves the drawer open behind the new
        // activity.
        menuMyTrainings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyTrainings.class);
                startActivity(intent);
            }
        });

        // Only closes the drawer; no screen is opened for this row.
        menuGovInteractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

        // The learning-levels row opens MyQuickReport, while the learning-level report row below
        // opens LearningLevelReport.
        menuLearningLevels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, MyQuickReport.class);
                startActivity(intent);

            }
        });

        menuOverallReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, OverallReport.class);
                startActivity(intent);
            }
        });

        menuLearningLevelReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, LearningLevelReport.class);
                startActivity(intent);
            }
        });

        menuAggregateReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, AggregateReport.class);
                startActivity(intent);
            }
        });

        menuAssessmentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, AssessmentReport_V2.class);
                startActivity(intent);
            }
        });

        menuVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, MyReport.class);
                startActivity(intent);
            }
        });

        menuHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the help section inside the drawer with animation; the drawer stays
                // open.
                if(expandableHelpLayout.isExpanded()) {
                    expandableHelpLayout.collapse(true);
                }else{
                    expandableHelpLayout.expand(true);
                }
            }
        });

        menuAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Hands the page to whatever app handles ACTION_VIEW for a web address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appsupport.example/index.php/app-support-gp"));
                startActivity(browserIntent);
            }
        });

        menuSendQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(context, Help.class);
                startActivity(intent);
            }
        });

        menuPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appsupport.example/index.php/privacy-policy-gp"));
                startActivity(browserIntent);
            }
        });

        // Logout has three outcomes. With no unsynced data it clears the session and goes to Login
        // at once. Offline with unsynced data, a dialog asks before discarding it. Online with
        // unsynced data, it runs a ManualSync and PublishTaskResult finishes the logout, since
        // syncMenuClicked is still false.
        menuLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                dbHelper.open();
                boolean unsyncData = dbHelper.checkForUnsyncData();
                dbHelper.close();

                if (!unsyncData) {
                    sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Blanks USER_ID and every TIMESTAMP_ key. The same block appears in the
                    // offline dialog and in both logout branches of PublishTaskResult, so a new
                    // preference key has to be added to all four.
                    editor.putString(PreferencesClass.USER_ID, "");
                    editor.putString(PreferencesClass.TIMESTAMP_STATES, "");
                    editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                    editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                    editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                    editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                    editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                    editor.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                    editor.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                    editor.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                    // commit() writes synchronously, so the cleared values are stored before Login
                    // starts.
                    editor.commit();

                    dbHelper.open();
                    // Called only after the preferences are cleared; both steps run before leaving
                    // for Login.
                    dbHelper.resetDatabase();
                    dbHelper.close();

                    Intent intent = new Intent(context, Login.class);
                    // CLEAR_TOP together with finish() keeps Back from returning to this screen
                    // after logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Offline with unsynced data: syncing can't run, so the user must accept
                    // losing the data or go back.
                    if (!GeneralClass.isOnline(context)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("All data will not be saved if you logout now, are you sure you want to logout?")
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString(PreferencesClass.USER_ID, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_STATES, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                                        editor.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                                        editor.commit();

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
                        builder.create();
                        builder.show();
                    } else {
                        // The dialog is built but not shown in this branch; the syncLayer overlay
                        // below is what the user sees.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Syncing Data. Please wait...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);

                        syncLayer.setVisibility(View.VISIBLE);
                        synctxt.setText("Syncing....Please Wait");
                        Toast.makeText(getApplicationContext(), "Processing Sync operation...", Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        // ManualSync starts 3000 ms after the overlay appears, on the main
                        // thread's looper. Its result reaches PublishTaskResult with
                        // syncMenuClicked false, which the logout path relies on.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ManualSync(context, HomePage.this).execute();
                            }
                        }, 3000);
                    }
                }
            }
        });

        // A "Choose" placeholder loads every school through the no-argument getSchools; any other
        // entry loads that program's schools. Both branches rebuild the adapter and clear the
        // search box.
        spinnerPrograms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramName.startsWith("Choose")) {
                    selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;

                    if (selectedProgram.equals("38")) {
                        llVisitCount.setVisibility(View.GONE);
                    } else {
                        llVisitCount.setVisibility(View.VISIBLE);
                    }

                    schoolList = new ArrayList<>();
                    dbHelper.open();
                    schoolList = dbHelper.getSchools(selectedProgram);
                    dbHelper.close();

                    tvTitle.setText("MY SCHOOLS" + " (" + schoolList.size() + ")");

                    customAdapter = new CustomAdapter(schoolList);
                    schoolListView.setLayoutManager(new LinearLayoutManager(context));
                    schoolListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                    // setText("") runs the TextWatcher, which filters the new adapter with an
                    // empty string and so shows its full list.
                    etSearch.setText("");
                } else {
                    selectedProgram = "";

                    schoolList = new ArrayList<>();
                    dbHelper.open();
                    // With no program chosen, selectedProgram becomes "" and the list comes from
                    // the no-argument query, so the list does not depend on a program ID here.
                    schoolList = dbHelper.getSchools();
                    dbHelper.close();

                    tvTitle.setText("MY SCHOOLS" + " (" + schoolList.size() + ")");

                    customAdapter = new CustomAdapter(schoolList);
                    schoolListView.setLayoutManager(new LinearLayoutManager(context));
                    schoolListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                    etSearch.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (!((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramName.startsWith("Choose")) {
                    selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;

                    schoolList = new ArrayList<>();
                    dbHelper.open();
                    schoolList = dbHelper.getSchools(selectedProgram);
                    dbHelper.close();

                    tvTitle.setText("MY SCHOOLS" + " (" + schoolList.size() + ")");

                    customAdapter = new CustomAdapter(schoolList);
                    schoolListView.setLayoutManager(new LinearLayoutManager(context));
                    schoolListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                    etSearch.setText("");
                } else {
                    selectedProgram = "";

                    schoolList = new ArrayList<>();
                    dbHelper.open();
                    schoolList = dbHelper.getSchools();
                    dbHelper.close();

                    tvTitle.setText("MY SCHOOLS" + " (" + schoolList.size() + ")");

                    customAdapter = new CustomAdapter(schoolList);
                    schoolListView.setLayoutManager(new LinearLayoutManager(context));
                    schoolListView.setAdapter(customAdapter);
                    customAdapter.notifyDataSetChanged();
                    etSearch.setText("");
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change queues a filter on the current adapter. Filter works off the UI
                // thread and drops pending requests, so fast typing ends with results for the last
                // text.
                customAdapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        fabNewSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the spinner directly, so the add screen gets the current entry's ID under
                // "PID", even a "Choose" entry's.
                selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;

                Intent intent = new Intent(context, SchoolAddParameters.class);
                intent.putExtra("PID", selectedProgram);
                // Request code 666 is used for every screen opened from here; onActivityResult
                // ignores the code and refreshes on RESULT_OK.
                startActivityForResult(intent, 666);
            }
        });

        // isMyServiceRunning compares class names of running services, so the service is started
        // only when no instance is found.
        if (!isMyServiceRunning(BackgroundService.class)) {
            startService(new Intent(context, BackgroundService.class));
        }

        relVisitCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The layout must give relVisitCount an initial tag, since getTag() is read
                // without a null check. With "asc" this tap sorts ascending and stores "desc", so
                // the next tap sorts descending.
                String schoolSortCount = relVisitCount.getTag().toString();
                if (schoolSortCount.equals("asc")) {

                    // With an empty list the tag is left alone, so the first tap after schools
                    // appear still sorts ascending.
                    if (schoolList.size() != 0) {
                        relVisitCount.setTag("desc");
                        // Sorting schoolList reorders the adapter's doSchools. While a search is
                        // active the visible rows are a separate list of copies, so their order
                        // stays the same.
                        Collections.sort(schoolList, DOSchools.visitCountAscComparator);
                    }
                } else {
                    if (schoolList.size() != 0) {
                        relVisitCount.setTag("asc");
                        Collections.sort(schoolList, DOSchools.visitCountDescComparator);
                    }
                }
                // notifyDataSetChanged rebinds every row, so each row's listeners again capture
                // positions that match the new order.
                if(customAdapter != null){
                    customAdapter.notifyDataSetChanged();
                }

            }
        });

        llPleaseVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordering comes from DOSchools.pleaseVisitComparator; the three handlers below
                // differ only in the comparator they use.
                Collections.sort(schoolList, DOSchools.pleaseVisitComparator);
                if(customAdapter != null){
                    customAdapter.notifyDataSetChanged();
                }
            }
        });

        llLowPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(schoolList, DOSchools.lowPriorityComparator);
                if(customAdapter != null){
                    customAdapter.notifyDataSetChanged();
                }
            }
        });

        llHighPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(schoolList, DOSchools.highPriorityComparator);
                if(customAdapter != null){
                    customAdapter.notifyDataSetChanged();
                }
            }
        });

        llPleaseReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Collections.sort(schoolList, DOSchools.pleaseReportComparator);
                if(customAdapter != null){
                    customAdapter.notifyDataSetChanged();
                }
            }
        });

        // Forces onPrepareOptionsMenu, which reads the database to choose the sync icon.
        invalidateOptionsMenu();

        // Adds the swipe-to-delete buttons; must run after the adapter and layout manager are set
        // on schoolListView.
        setupRecyclerView();
    }

    /**
     * Attaches a SwipeController through an ItemTouchHelper and has it draw on the list via an
     * item decoration; a right click only tells the adapter a row was removed.
     */
    private void setupRecyclerView_() {

        swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onRightClicked(int position) {
                customAdapter.notifyItemRemoved(position);
                customAdapter.notifyItemRangeChanged(position, customAdapter.getItemCount());

            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
        itemTouchHelper.attachToRecyclerView(schoolListView);

        schoolListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });
    }

    /**
     * This adds a red "Delete" button under each swiped row. After confirmation, the school at pos
     * in the list the adapter shows (the search results) is removed by its SchoolProgramID, and
     * refreshActivity reloads the list and the sync icon.
     */
    private void setupRecyclerView() {
        // Created with this activity and schoolListView; the instance is not kept in a field.
        SwipeHelper swipeHelper = new SwipeHelper(this,schoolListView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Adds one button per swiped row; instantiateUnderlayButton receives the row's
                // ViewHolder and the list to fill.
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                                "Delete",
                                0,
                                Color.parseColor("#FF3C30"),
                                new SwipeHelper.UnderlayButtonClickListener(){
                            @Override
                            public void onClick(int pos) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you sure you want to delete this school?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dbHelper.open();
                                                // pos is an index into doSchoolsFilter, the rows on
                                                // screen, so after a search it picks from the
                                                // results rather than the full list.
                                                dbHelper.removeSchool(customAdapter.doSchoolsFilter.get(pos).SchoolProgramID,0);
                                                dbHelper.close();
                                                // Rebuilds the adapter from the database and updates
                                                // the sync icon; unlike onResume it does not reapply
                                                // the search text.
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
                        }));
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request code is ignored, so any screen started here that returns RESULT_OK causes a
        // reload. onResume runs after this as well and reloads again.
        if(resultCode == Activity.RESULT_OK) {
            refreshActivity();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        // Assumes the sync action is the first item of menu_filter; onPrepareOptionsMenu and
        // refreshActivity update its icon and title.
        itemSync = menu.getItem(0);
        if(!hideSyncMenuItemTooltip) {
            // Posted to the main looper so it runs after this method returns, when the action view
            // for R.id.action_sync can be found.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    View v = findViewById(R.id.action_sync);
                    new SimpleTooltip.Builder(context)
                            .anchorView(v)
                            .text(" Click here to sync ")
                            .textColor(Color.WHITE)
                            .gravity(Gravity.BOTTOM)
                            .animated(true)
                            .transparentOverlay(false)
                            .build()
                            .show();
                }
            });
            // Set as soon as the post is queued, so a second call before the tooltip shows does
            // not queue another.
            hideSyncMenuItemTooltip = true;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared, including after every invalidateOptionsMenu, so it
        // queries the database each time.
        dbHelper.open();
        boolean unsyncData = dbHelper.checkForUnsyncData();
        dbHelper.close();

        // itemSync is null until onCreateOptionsMenu has run.
        if(itemSync != null) {
            if (unsyncData) {
                itemSync.setIcon(R.drawable.sync);
                // The title carries state: onOptionsItemSelected compares it with "noSync" to
                // decide whether a sync is needed.
                itemSync.setTitle("sync");
            } else {
                itemSync.setIcon(R.drawable.no_sync);
                itemSync.setTitle("noSync");
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sync) {
            Log.d("icon check", "" + item.getTitle().toString());
            // A "noSync" title means nothing is pending, so the tap is consumed with no effect.
            if (!item.getTitle().toString().equals("noSync")) {
                // Ignores taps while a toolbar sync is pending; the flag is cleared in
                // PublishTaskResult.
                if (!syncMenuClicked) {
                    if (GeneralClass.isOnline(context)) {
                        syncMenuClicked = true;

                        syncLayer.setVisibility(View.VISIBLE);
                        synctxt.setText("Syncing....Please Wait");
                        Toast.makeText(getApplicationContext(), "Processing Sync operation...", Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        // Same 3000 ms delay as the logout sync, but with syncMenuClicked set, so
                        // PublishTaskResult takes the plain sync branch.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new ManualSync(context, HomePage.this).execute();
                            }
                        }, 3000);
                    } else {
                        Toast.makeText(getApplicationContext(), "Please check internet connection...", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // The sync item is always consumed here, even when nothing runs.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the sync icon, invalidates the menu, then reloads the list for the spinner's current
     * entry and updates the title count. It reads the spinner rather than selectedProgram, so a
     * "Choose" entry passes its own ID to getSchools.
     */
    private void refreshActivity(){

        boolean unsyncData;
        dbHelper.open();
        unsyncData = dbHelper.checkForUnsyncData();
        dbHelper.close();

        if(itemSync != null) {
            if (unsyncData) {
                itemSync.setIcon(R.drawable.sync);
                itemSync.setTitle("sync");
            } else {
                itemSync.setIcon(R.drawable.no_sync);
                itemSync.setTitle("noSync");
            }
        }

        // onPrepareOptionsMenu repeats the unsynced-data check and sets the same icon again.
        invalidateOptionsMenu();

        schoolList = new ArrayList<>();
        selectedProgram = ((DOPrograms) spinnerPrograms.getSelectedItem()).ProgramID;
        dbHelper.open();
        schoolList = dbHelper.getSchools(selectedProgram);
        dbHelper.close();
        customAdapter = new CustomAdapter(schoolList);
        schoolListView.setLayoutManager(new LinearLayoutManager(context));
        schoolListView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();
        tvTitle.setText("MY SCHOOLS" + " (" + schoolList.size() + ")");


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so the first display loads the list twice, and after each
        // return from a screen opened here.
        invalidateOptionsMenu();
        schoolList = new ArrayList<>();
        dbHelper.open();
        // Uses the field, which is "" after a "Choose" entry was picked in the spinner.
        schoolList = dbHelper.getSchools(selectedProgram);
        dbHelper.close();
        customAdapter = new CustomAdapter(schoolList);
        schoolListView.setLayoutManager(new LinearLayoutManager(context));
        schoolListView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();

        // The new adapter would show the full list, so the text still in the search box is applied
        // again.
        customAdapter.getFilter().filter(etSearch.getText().toString());
    }

    /**
     * Delegate callback with ManualSync's result string. It reloads the list first, then either
     * ends a toolbar sync or finishes a logout depending on syncMenuClicked.
     */
    @Override
    public void PublishTaskResult(String result) {
        dbHelper.open();
        schoolList = dbHelper.getSchools(selectedProgram);
        dbHelper.close();

        customAdapter = new CustomAdapter(schoolList);
        schoolListView.setLayoutManager(new LinearLayoutManager(context));
        schoolListView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();

        // Toolbar sync: the flag is cleared right away and the overlay is hidden 3000 ms later.
        if (syncMenuClicked) {
            syncMenuClicked = false;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncLayer.setVisibility(View.INVISIBLE);
                }
            }, 3000);

            // Only "success" switches the icon to noSync; other results keep the icon and show an
            // error toast.
            if (result.equals("success")) {
                itemSync.setIcon(R.drawable.no_sync);
                itemSync.setTitle("noSync");
                Toast.makeText(getApplicationContext(), "Sync Successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong.. Please try again", Toast.LENGTH_LONG).show();
            }
        } else {
            // Logout sync that did not succeed: the overlay is hidden and the user is asked
            // whether to log out and discard the unsynced data.
            if (!result.equals("success")) {
                syncLayer.setVisibility(View.INVISIBLE);
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("All data will not be saved if you logout now, Are you sure you want to logout?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString(PreferencesClass.USER_ID, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_STATES, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                                    editor.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                                    editor.commit();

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
                    builder.create();
                    // Skips the dialog when the activity is finishing, because a dialog can't be
                    // shown on a window being torn down; other exceptions are caught and printed.
                    if (!this.isFinishing()) {
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Logout sync that succeeded: the session is cleared and Login opens without
                // asking.
                sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PreferencesClass.USER_ID, "");
                editor.putString(PreferencesClass.TIMESTAMP_STATES, "");
                editor.putString(PreferencesClass.TIMESTAMP_DISTRICTS, "");
                editor.putString(PreferencesClass.TIMESTAMP_BLOCKS, "");
                editor.putString(PreferencesClass.TIMESTAMP_CLUSTERS, "");
                editor.putString(PreferencesClass.TIMESTAMP_PERSONNEL_TYPES, "");
                editor.putString(PreferencesClass.TIMESTAMP_SCHOOLS, "");
                editor.putString(PreferencesClass.TIMESTAMP_VISITS, "");
                editor.putString(PreferencesClass.TIMESTAMP_TESTS, "");
                editor.putString(PreferencesClass.TIMESTAMP_BATCHES, "");
                editor.commit();

                dbHelper.open();
                dbHelper.resetDatabase();
                dbHelper.close();

                Intent intent = new Intent(context, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Checks whether a service with the given class name is running. On newer Android versions
     * getRunningServices reports only the caller's own services, which covers an app service like
     * BackgroundService.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many services are returned.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the activated value as a double and truncates it, then prompts when it exceeds the
     * installed code. For example, a remote value of 12 against an installed 11 shows the dialog,
     * while 11 or a missing key shows nothing.
     */
    private void checkForUpdate() {
        int latestAppVersion = (int) mFirebaseRemoteConfig.getDouble(VERSION_CODE_KEY);

        if (latestAppVersion > getCurrentVersionCode()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Please Update the App")
                    .setMessage("A new version of this app is available. Please update it")
                    .setPositiveButton("Update",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    final String appPackageName = getPackageName();
                                    // Tries the store app's market: scheme first; if no app can
                                    // handle it, ActivityNotFoundException falls back to the
                                    // store's web page in a browser.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            }).setNegativeButton("No, thanks",
                            new DialogInterface.OnClickListener() {
                                // Declining only closes the dialog; the next successful fetch in
                                // onCreate asks again.
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setCancelable(false).show();
        }
    }

    /**
     * Returns the installed versionCode, or -1 when the package lookup fails.
     */
    private int getCurrentVersionCode() {
        try {
            return this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * RecyclerView adapter with two lists. doSchools is the full list passed in; doSchoolsFilter
     * is the visible one. They are the same object until a non-empty search replaces
     * doSchoolsFilter with copies, and an empty search restores the shared reference. Every
     * position in this adapter indexes doSchoolsFilter.
     */
    public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> implements Filterable {

        ArrayList<DOSchools> doSchools = new ArrayList<>();
        ArrayList<DOSchools> doSchoolsFilter = new ArrayList<>();
        private SearchFilter searchFilter;

        public CustomAdapter(ArrayList<DOSchools> doSchools) {
            this.doSchools = doSchools;
            // Starting with the same reference means every row is shown before any search runs.
            this.doSchoolsFilter = this.doSchools;
        }

        @NonNull
        @Override
        public CustomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_school, parent, false);
            CustomAdapter.ViewHolder viewHolder = new CustomAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // Counts visible rows, so search results and the full list share one code path.
            return doSchoolsFilter.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused, so repeat searches go through one Filter and newer
            // requests replace older pending ones.
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }

            return searchFilter;

        }


        /**
         * Binds one visible school. It reads its latest test and the sync state of its tests and
         * visits from the database on the UI thread, then sets badges and a per-row listener for
         * each tap target.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String latestTest;
            int visitCount;
            boolean testSync;
            boolean visitSync;

            dbHelper.open();
            // Program "29" takes its latest-test text from the _V2 query; all others use
            // getSchoolLatestTestBySPID.
            if (doSchoolsFilter.get(position).ProgramID.equals("29")) {
                latestTest = dbHelper.getSchoolLatestTestBySPID_V2(doSchoolsFilter.get(position).SchoolProgramID);
            } else {
                latestTest = dbHelper.getSchoolLatestTestBySPID(doSchoolsFilter.get(position).SchoolProgramID);
            }

            // The visit count comes from the school object loaded with the list, not from a new
            // query.
            visitCount = doSchoolsFilter.get(position).VisitCount;

            // These flags pick the "_sync" or plain bubble backgrounds further down.
            testSync = dbHelper.getSchoolTestsSyncBySPID(doSchoolsFilter.get(position).SchoolProgramID);
            visitSync = dbHelper.getSchoolVisitsSyncBySPID(doSchoolsFilter.get(position).SchoolProgramID);
            dbHelper.close();

            holder.tvDICECode.setText(doSchoolsFilter.get(position).DICECode);
            holder.tvSchoolName.setText(doSchoolsFilter.get(position).SchoolName);

            // Priority 1, 2 and 3 each get their own icon, label and colour; any other value, such
            // as 0, falls to the please-visit style.
            if (doSchoolsFilter.get(position).Priority == 1){
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_priority_low));
                priorityText = getResources().getString(R.string.priority_low);
                priorityColor = getResources().getColor(R.color.googleGreen);
            }else if (doSchoolsFilter.get(position).Priority == 2){
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_priority_high));
                priorityText = getResources().getString(R.string.priority_high);
                priorityColor = getResources().getColor(R.color.googleRed);
            }else if (doSchoolsFilter.get(position).Priority == 3){
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_please_report));
                priorityText = getResources().getString(R.string.please_report);
                priorityColor = getResources().getColor(R.color.colorBlack);
            }else {
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_please_visit));
                priorityText = getResources().getString(R.string.please_visit);
                priorityColor = getResources().getColor(R.color.googleYellow);
            }

            // Final copies are needed because the fields are rewritten by the next row bound,
            // while the listeners below must keep this row's label and colour.
            final String priorityLabel = priorityText;
            final int priorityColorValue = priorityColor;

            holder.tvPriority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SimpleTooltip.Builder(context)
                            .anchorView(view)
                            .text(priorityLabel)
                            .textColor(Color.WHITE)
                            .gravity(Gravity.END)
                            .backgroundColor(priorityColorValue)
                            .arrowColor(priorityColorValue)
                            .build()
                            .show();
                }
            });

            // Active 0 shows the inactive badge; OwnerTransfer other than 0 shows the transfer
            // badge; Sync 0 shows the not-synced badge.
            if (doSchoolsFilter.get(position).Active == 0) {
                holder.activeStatus.setVisibility(View.VISIBLE);
            } else {
                holder.activeStatus.setVisibility(View.GONE);
            }

            if (doSchoolsFilter.get(position).OwnerTransfer == 0) {
                holder.ownerTransferStatus.setVisibility(View.GONE);
            } else {
                holder.ownerTransferStatus.setVisibility(View.VISIBLE);
            }

            if (doSchoolsFilter.get(position).Sync == 0) {
                holder.syncStatus.setVisibility(View.VISIBLE);
            } else {
                holder.syncStatus.setVisibility(View.GONE);
            }

            if (testSync) {
                holder.tvLastTest.setBackgroundResource(R.drawable.round_category_01_sync);
            } else {
                holder.tvLastTest.setBackgroundResource(R.drawable.round_category_01);
            }

            if (visitSync) {
                holder.tvVisitCount.setBackgroundResource(R.drawable.round_category_02_sync);
            } else {
                holder.tvVisitCount.setBackgroundResource(R.drawable.round_category_02);
            }

            holder.tvLastTest.setText(latestTest);
            holder.tvVisitCount.setText(visitCount + "");


            // Focus state is shown by swapping two image views, one visible and one invisible, not
            // by changing one image.
            if (doSchoolsFilter.get(position).Fav == 1) {
                holder.ivFav.setVisibility(View.INVISIBLE);
                holder.ivFavFill.setVisibility(View.VISIBLE);
            } else {
                holder.ivFav.setVisibility(View.VISIBLE);
                holder.ivFavFill.setVisibility(View.INVISIBLE);
            }

            // Listeners capture the position passed to this bind. Every change here goes through
            // notifyDataSetChanged or a new adapter, which rebinds rows, so the captured index
            // matches doSchoolsFilter.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SchoolEdit.class);
                    intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                    startActivityForResult(intent, 666);
                }
            });

            holder.tvLastTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Programs "11" and "25" make the latest-test bubble do nothing on tap.
                    if (doSchoolsFilter.get(position).ProgramID.equals("11") || doSchoolsFilter.get(position).ProgramID.equals("25")) {

                    } else {
                        Intent intent;
                        // Programs "29" and "38" open TestPage, others open TestView_level1; all
                        // get the same four extras.
                        if (doSchoolsFilter.get(position).ProgramID.equals("29") || doSchoolsFilter.get(position).ProgramID.equals("38")) {
                            intent = new Intent(context, TestPage.class);
                        }else{
                            intent = new Intent(context, TestView_level1.class);
                        }
                        intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                        intent.putExtra("ProgramID", doSchoolsFilter.get(position).ProgramID);
                        intent.putExtra("DiceCode", doSchoolsFilter.get(position).DICECode);
                        intent.putExtra("SchoolName", doSchoolsFilter.get(position).SchoolName);
                        startActivityForResult(intent, 666);
                    }
                }
            });

            // The bubble is hidden for program "38", so its tap listener below can't be reached
            // for those rows.
            if (doSchoolsFilter.get(position).ProgramID.equals("38")) {
                holder.tvVisitCount.setVisibility(View.GONE);
            } else {
                holder.tvVisitCount.setVisibility(View.VISIBLE);
            }

            holder.tvVisitCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Programs "12", "29" and "25" open VisitPage with only the two IDs; the rest
                    // open VisitView_level1 with name, DICE code and this row's priority label and
                    // colour as well.
                    if (doSchoolsFilter.get(position).ProgramID.equals("12") ||
                            doSchoolsFilter.get(position).ProgramID.equals("29") ||
                            doSchoolsFilter.get(position).ProgramID.equals("25")) {
                        intent = new Intent(context, VisitPage.class);
                        intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                        intent.putExtra("ProgramID", doSchoolsFilter.get(position).ProgramID);
                        startActivityForResult(intent, 666);
                    } else {
                        intent = new Intent(context, VisitView_level1.class);
                        intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                        intent.putExtra("ProgramID", doSchoolsFilter.get(position).ProgramID);
                        intent.putExtra("DiceCode", doSchoolsFilter.get(position).DICECode);
                        intent.putExtra("SchoolName", doSchoolsFilter.get(position).SchoolName);
                        intent.putExtra("Priority", doSchoolsFilter.get(position).getPriority());
                        intent.putExtra("PriorityText", priorityLabel);
                        intent.putExtra("PriorityColor", priorityColorValue);
                        startActivityForResult(intent, 666);
                    }
                }
            });

            holder.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want set this school as FOCUS?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The icons are swapped at once, before the database write, so
                                    // the row updates without a rebind.
                                    holder.ivFav.setVisibility(View.INVISIBLE);
                                    holder.ivFavFill.setVisibility(View.VISIBLE);

                                    dbHelper.open();
                                    dbHelper.updateSchoolFav(doSchoolsFilter.get(position).SchoolProgramID, 1);
                                    dbHelper.close();

                                    // Makes onPrepareOptionsMenu check the database again for
                                    // unsynced data and update the sync icon.
                                    invalidateOptionsMenu();

                                    // After a search the visible row is a copy, so the matching
                                    // object in doSchools is found by SchoolProgramID and updated
                                    // too. Without a search both are the same object and the loop
                                    // sets it a second time.
                                    doSchoolsFilter.get(position).changeFav(1);
                                    for (int i = 0; i < doSchools.size(); i++) {
                                        if (doSchoolsFilter.get(position).SchoolProgramID.equals(doSchools.get(i).SchoolProgramID)) {
                                            doSchools.get(i).changeFav(1);
                                            break;
                                        }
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

            holder.ivFavFill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want unset this school as FOCUS school?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Mirror of the focus handler above, writing 0 to the database
                                    // and to both lists.
                                    holder.ivFav.setVisibility(View.VISIBLE);
                                    holder.ivFavFill.setVisibility(View.INVISIBLE);

                                    dbHelper.open();
                                    dbHelper.updateSchoolFav(doSchoolsFilter.get(position).SchoolProgramID, 0);
                                    dbHelper.close();

                                    invalidateOptionsMenu();

                                    doSchoolsFilter.get(position).changeFav(0);
                                    for (int i = 0; i < doSchools.size(); i++) {
                                        if (doSchoolsFilter.get(position).SchoolProgramID.equals(doSchools.get(i).SchoolProgramID)) {
                                            doSchools.get(i).changeFav(0);
                                            break;
                                        }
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

            // Opens a new BottomSheetFragment each tap; nothing about this school is passed to it.
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                }
            });
        }

        /**
         * Looks up the row's views once when the layout is inflated, so rebinding reuses them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container, syncStatus, activeStatus, ownerTransferStatus;
            CardView cardView;
            TextView tvDICECode, tvSchoolName, tvLastTest, tvVisitCount;
            ImageView ivFav, ivFavFill, ivDelete;
            TextView tvPriority;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                container = (RelativeLayout) itemView.findViewById(R.id.school_inflater);
                syncStatus = (RelativeLayout) itemView.findViewById(R.id.school_sync_status);
                activeStatus = (RelativeLayout) itemView.findViewById(R.id.school_active_status);
                ownerTransferStatus = (RelativeLayout) itemView.findViewById(R.id.school_owner_transfer_status);
                cardView = (CardView) itemView.findViewById(R.id.school_card);
                tvDICECode = (TextView) itemView.findViewById(R.id.school_dice_code);
                tvSchoolName = (TextView) itemView.findViewById(R.id.school_name);
                tvLastTest = (TextView) itemView.findViewById(R.id.school_last_test);
                tvVisitCount = (TextView) itemView.findViewById(R.id.school_visit_count);
                ivFav = (ImageView) itemView.findViewById(R.id.school_favourite);
                ivFavFill = (ImageView) itemView.findViewById(R.id.school_favourite_fill);
                ivDelete = (ImageView) itemView.findViewById(R.id.school_delete);
                tvPriority = (TextView) itemView.findViewById(R.id.tv_priority);
            }
        }

        /**
         * Case-insensitive substring search over school name, DICE code, district and block. For
         * example, "ab" becomes "AB" and matches a name like "Lab School", since "LAB SCHOOL"
         * contains it.
         */
        class SearchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                // A null or empty prefix skips matching and returns doSchools itself, so clearing
                // the box shows the full list in its current order.
                if (prefix != null && prefix.length() > 0) {
                    ArrayList<DOSchools> tempList = new ArrayList<>();

                    for (int i = 0; i < doSchools.size(); i++) {

                        if (doSchools.get(i).getSchoolName().toUpperCase().contains(prefix.toString().toUpperCase()) ||
                                doSchools.get(i).getDICECode().toUpperCase().contains(prefix.toString().toUpperCase()) ||
                                doSchools.get(i).getDistrict().toUpperCase().contains(prefix.toString().toUpperCase()) ||
                                doSchools.get(i).getBlock().toUpperCase().contains(prefix.toString().toUpperCase())) {


                            // Matches are added as new DOSchools built from the listed fields, so
                            // results are copies and not the objects in doSchools.
                            tempList.add(new DOSchools(
                                    doSchools.get(i).SchoolProgramID,
                                    doSchools.get(i).SchoolID,
                                    doSchools.get(i).ProgramID,
                                    doSchools.get(i).DICECode,
                                    doSchools.get(i).SchoolName,
                                    doSchools.get(i).Fav,
                                    doSchools.get(i).Sync,
                                    doSchools.get(i).Active,
                                    doSchools.get(i).OwnerTransfer,
                                    doSchools.get(i).VisitCount,
                                    doSchools.get(i).Priority
                            ));
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    // Returning the same reference means later in-place sorts of schoolList show
                    // in the visible rows again.
                    results.count = doSchools.size();
                    results.values = doSchools;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. It replaces the visible list with the result and redraws
                // every row; the cast relies on performFiltering always storing an
                // ArrayList<DOSchools>.
                doSchoolsFilter = (ArrayList<DOSchools>) results.values;
                notifyDataSetChanged();
            }
        }
    }


    /**
     * BaseAdapter twin of CustomAdapter for list views, with the same two-list search filter. Rows
     * are recycled through convertView, with their views kept in a VHSchool tag.
     */
    private class CustomAdapter_ extends BaseAdapter implements Filterable {

        ArrayList<DOSchools> doSchools = new ArrayList<>();
        ArrayList<DOSchools> doSchoolsFilter = new ArrayList<>();
        private LayoutInflater layoutInflater = null;
        private SearchFilter searchFilter;

        public CustomAdapter_(ArrayList<DOSchools> doSchools) {
            this.doSchools = doSchools;
            this.doSchoolsFilter = this.doSchools;
            // Gets the inflater from the activity's system services, once per adapter.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return doSchoolsFilter.size();
        }

        @Override
        public Object getItem(int position) {
            return doSchoolsFilter.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across filtering or sorting.
            return position;
        }

        @Override
        public Filter getFilter() {
            // Same lazy, reused Filter as in CustomAdapter.
            if (searchFilter == null) {
                searchFilter = new SearchFilter();
            }

            return searchFilter;

        }

        class SearchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                // Same matching rule as CustomAdapter's search: case-insensitive substring on
                // name, DICE code, district and block, with empty input returning doSchools
                // itself.
                if (prefix != null && prefix.length() > 0) {
                    ArrayList<DOSchools> tempList = new ArrayList<>();

                    for (int i = 0; i < doSchools.size(); i++) {

                        if (doSchools.get(i).getSchoolName().toUpperCase().contains(prefix.toString().toUpperCase()) ||
                                doSchools.get(i).getDICECode().toUpperCase().contains(prefix.toString().toUpperCase()) ||
                                doSchools.get(i).getDistrict().toUpperCase().contains(prefix.toString().toUpperCase()) ||
                                doSchools.get(i).getBlock().toUpperCase().contains(prefix.toString().toUpperCase())) {


                            tempList.add(new DOSchools(
                                    doSchools.get(i).SchoolProgramID,
                                    doSchools.get(i).SchoolID,
                                    doSchools.get(i).ProgramID,
                                    doSchools.get(i).DICECode,
                                    doSchools.get(i).SchoolName,
                                    doSchools.get(i).Fav,
                                    doSchools.get(i).Sync,
                                    doSchools.get(i).Active,
                                    doSchools.get(i).OwnerTransfer,
                                    doSchools.get(i).VisitCount,
                                    doSchools.get(i).Priority
                            ));
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.count = doSchools.size();
                    results.values = doSchools;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result and asks the list view to redraw.
                doSchoolsFilter = (ArrayList<DOSchools>) results.values;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new holder is made on each call but is replaced by the stored tag when a recycled
            // row is passed in.
            VHSchool holder = new VHSchool();

            if (convertView == null) {
                // Inflated with a null parent, so layout params from the root element of
                // layout_school are not applied.
                convertView = layoutInflater.inflate(R.layout.layout_school, null);

                holder.container = (RelativeLayout) convertView.findViewById(R.id.school_inflater);
                holder.syncStatus = (RelativeLayout) convertView.findViewById(R.id.school_sync_status);
                holder.activeStatus = (RelativeLayout) convertView.findViewById(R.id.school_active_status);
                holder.ownerTransferStatus = (RelativeLayout) convertView.findViewById(R.id.school_owner_transfer_status);
                holder.cardView = (CardView) convertView.findViewById(R.id.school_card);
                holder.tvDICECode = (TextView) convertView.findViewById(R.id.school_dice_code);
                holder.tvSchoolName = (TextView) convertView.findViewById(R.id.school_name);
                holder.tvLastTest = (TextView) convertView.findViewById(R.id.school_last_test);
                holder.tvVisitCount = (TextView) convertView.findViewById(R.id.school_visit_count);
                holder.ivFav = (ImageView) convertView.findViewById(R.id.school_favourite);
                holder.ivFavFill = (ImageView) convertView.findViewById(R.id.school_favourite_fill);
                holder.ivDelete = (ImageView) convertView.findViewById(R.id.school_delete);
                holder.tvPriority = (TextView) convertView.findViewById(R.id.tv_priority);
                // Storing the holder on the row lets recycled rows skip findViewById.
                convertView.setTag(holder);
            } else {
                holder = (VHSchool) convertView.getTag();
            }

            String latestTest;
            int visitCount;
            boolean testSync;
            boolean visitSync;

            dbHelper.open();
            if (doSchools.get(position).ProgramID.equals("29")) {
                latestTest = dbHelper.getSchoolLatestTestBySPID_V2(doSchoolsFilter.get(position).SchoolProgramID);
            } else {
                latestTest = dbHelper.getSchoolLatestTestBySPID(doSchoolsFilter.get(position).SchoolProgramID);
            }

            visitCount = doSchools.get(position).VisitCount;

            testSync = dbHelper.getSchoolTestsSyncBySPID(doSchoolsFilter.get(position).SchoolProgramID);
            visitSync = dbHelper.getSchoolVisitsSyncBySPID(doSchoolsFilter.get(position).SchoolProgramID);
            dbHelper.close();

            holder.tvDICECode.setText(doSchoolsFilter.get(position).DICECode);
            holder.tvSchoolName.setText(doSchoolsFilter.get(position).SchoolName);

            if (doSchools.get(position).Priority == 1){
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_priority_low));
                priorityText = getResources().getString(R.string.priority_low);
                priorityColor = getResources().getColor(R.color.googleGreen);
            }else if (doSchools.get(position).Priority == 2){
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_priority_high));
                priorityText = getResources().getString(R.string.priority_high);
                priorityColor = getResources().getColor(R.color.googleRed);
            }else if (doSchools.get(position).Priority == 3){
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_please_report));
                priorityText = getResources().getString(R.string.please_report);
                priorityColor = getResources().getColor(R.color.colorBlack);
            }else {
                holder.tvPriority.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_please_visit));
                priorityText = getResources().getString(R.string.please_visit);
                priorityColor = getResources().getColor(R.color.googleYellow);
            }

            final String priorityLabel = priorityText;
            final int priorityColorValue = priorityColor;

            holder.tvPriority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SimpleTooltip.Builder(context)
                            .anchorView(view)
                            .text(priorityLabel)
                            .textColor(Color.WHITE)
                            .gravity(Gravity.END)
                            .backgroundColor(priorityColorValue)
                            .arrowColor(priorityColorValue)
                            .build()
                            .show();
                }
            });

            if (doSchools.get(position).Active == 0) {
                holder.activeStatus.setVisibility(View.VISIBLE);
            } else {
                holder.activeStatus.setVisibility(View.GONE);
            }

            if (doSchools.get(position).OwnerTransfer == 0) {
                holder.ownerTransferStatus.setVisibility(View.GONE);
            } else {
                holder.ownerTransferStatus.setVisibility(View.VISIBLE);
            }

            if (doSchools.get(position).Sync == 0) {
                holder.syncStatus.setVisibility(View.VISIBLE);
            } else {
                holder.syncStatus.setVisibility(View.GONE);
            }

            if (testSync) {
                holder.tvLastTest.setBackgroundResource(R.drawable.round_category_01_sync);
            } else {
                holder.tvLastTest.setBackgroundResource(R.drawable.round_category_01);
            }

            if (visitSync) {
                holder.tvVisitCount.setBackgroundResource(R.drawable.round_category_02_sync);
            } else {
                holder.tvVisitCount.setBackgroundResource(R.drawable.round_category_02);
            }

            holder.tvLastTest.setText(latestTest);
            holder.tvVisitCount.setText(visitCount + "");


            if (doSchoolsFilter.get(position).Fav == 1) {
                holder.ivFav.setVisibility(View.INVISIBLE);
                holder.ivFavFill.setVisibility(View.VISIBLE);
            } else {
                holder.ivFav.setVisibility(View.VISIBLE);
                holder.ivFavFill.setVisibility(View.INVISIBLE);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SchoolEdit.class);
                    intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                    startActivityForResult(intent, 666);
                }
            });

            holder.tvLastTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Programs "11" and "25" do nothing here; every other program opens
                    // TestView_level1.
                    if (doSchoolsFilter.get(position).ProgramID.equals("11") || doSchoolsFilter.get(position).ProgramID.equals("25")) {

                    } else {
                        Intent intent = new Intent(context, TestView_level1.class);
                        intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                        intent.putExtra("ProgramID", doSchoolsFilter.get(position).ProgramID);
                        intent.putExtra("DiceCode", doSchoolsFilter.get(position).DICECode);
                        intent.putExtra("SchoolName", doSchoolsFilter.get(position).SchoolName);
                        startActivityForResult(intent, 666);
                    }
                }
            });

            holder.tvVisitCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if (doSchoolsFilter.get(position).ProgramID.equals("12") ||
                            doSchoolsFilter.get(position).ProgramID.equals("29") ||
                            doSchoolsFilter.get(position).ProgramID.equals("25")) {
                        intent = new Intent(context, VisitPage.class);
                        intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                        intent.putExtra("ProgramID", doSchoolsFilter.get(position).ProgramID);
                        startActivityForResult(intent, 666);
                    } else {
                        // Program "38" does nothing on a visit tap in this adapter.
                        if (doSchoolsFilter.get(position).ProgramID.equals("38")) {

                        } else {
                            intent = new Intent(context, VisitView_level1.class);
                            intent.putExtra("SchoolProgramID", doSchoolsFilter.get(position).SchoolProgramID);
                            intent.putExtra("ProgramID", doSchoolsFilter.get(position).ProgramID);
                            intent.putExtra("DiceCode", doSchoolsFilter.get(position).DICECode);
                            intent.putExtra("SchoolName", doSchoolsFilter.get(position).SchoolName);
                            intent.putExtra("Priority", doSchoolsFilter.get(position).getPriority());
                            intent.putExtra("PriorityText", priorityLabel);
                            intent.putExtra("PriorityColor", priorityColorValue);
                            startActivityForResult(intent, 666);
                        }
                    }
                }
            });

            // holder is reassigned above, so it isn't effectively final; this copy lets the dialog
            // listeners capture it.
            VHSchool finalHolder = holder;
            holder.ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want set this school as FOCUS?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The icons are updated before the database write, as in
                                    // CustomAdapter.
                                    finalHolder.ivFav.setVisibility(View.INVISIBLE);
                                    finalHolder.ivFavFill.setVisibility(View.VISIBLE);

                                    dbHelper.open();
                                    dbHelper.updateSchoolFav(doSchoolsFilter.get(position).SchoolProgramID, 1);
                                    dbHelper.close();

                                    invalidateOptionsMenu();

                                    // Updates the visible object and the matching one in doSchools
                                    // by SchoolProgramID, so both lists agree after a search.
                                    doSchoolsFilter.get(position).changeFav(1);
                                    for (int i = 0; i < doSchools.size(); i++) {
                                        if (doSchoolsFilter.get(position).SchoolProgramID.equals(doSchools.get(i).SchoolProgramID)) {
                                            doSchools.get(i).changeFav(1);
                                            break;
                                        }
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

            holder.ivFavFill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want unset this school as FOCUS school?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finalHolder.ivFav.setVisibility(View.VISIBLE);
                                    finalHolder.ivFavFill.setVisibility(View.INVISIBLE);

                                    dbHelper.open();
                                    dbHelper.updateSchoolFav(doSchoolsFilter.get(position).SchoolProgramID, 0);
                                    dbHelper.close();

                                    invalidateOptionsMenu();

                                    doSchoolsFilter.get(position).changeFav(0);
                                    for (int i = 0; i < doSchools.size(); i++) {
                                        if (doSchoolsFilter.get(position).SchoolProgramID.equals(doSchools.get(i).SchoolProgramID)) {
                                            doSchools.get(i).changeFav(0);
                                            break;
                                        }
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

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetFragment bottomSheetFragment = new BottomSheetFragment();
                    bottomSheetFragment.show(getSupportFragmentManager(), bottomSheetFragment.getTag());
                }
            });

            return convertView;
        }

        /**
         * Plain holder for the views of one recycled row, set as the row view's tag.
         */
        class VHSchool {
            RelativeLayout container, syncStatus, activeStatus, ownerTransferStatus;
            CardView cardView;
            TextView tvDICECode, tvSchoolName, tvLastTest, tvVisitCount;
            ImageView ivFav, ivFavFill, ivDelete;
            TextView tvPriority;
        }


    }


}
