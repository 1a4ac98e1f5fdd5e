/*
 * Shows the signed-in user's profile from the local database, lets each field be edited through
 * one reusable dialog, records the device location into the profile, and drives a navigation
 * drawer that includes logout. onCreate reads the first profile row into private string fields,
 * which then act as the current values: dialogs prefill from them, and the password dialog checks
 * the old password against them. Every database access opens dbHelper, does its reads or updates,
 * and closes it again. Logout has three paths. It clears preferences and the database at once,
 * asks for confirmation when offline with unsynced data, or runs ManualSync, whose outcome comes
 * back through PublishTaskResult.
 */
package com.syvitix.govpartner.Activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.AsyncTasks.ManualSync;
import com.syvitix.govpartner.Classes.FallbackLocationTracker;
import com.syvitix.govpartner.Classes.GPSTracker;
import com.syvitix.govpartner.Classes.GeneralClass;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOLanguage;
import com.syvitix.govpartner.Database.DOPersonnelTypes;
import com.syvitix.govpartner.Database.DOProfile;
import com.syvitix.govpartner.Delegates.AsyncTaskDelegate;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.Calendar;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONObject;

/**
 * Implements AsyncTaskDelegate so that ManualSync, started from the online logout path with this
 * activity as its delegate, can report back through PublishTaskResult.
 */
public class Profile extends AppCompatActivity implements AsyncTaskDelegate {

    Context context;
    DrawerLayout drawerLayout;
    Toolbar toolbar;

    /**
     * Drawer entries, each given its own click listener near the end of onCreate; the ones for
     * screens that are already open only close the drawer.
     */
    RelativeLayout menuProfile, menuMyProfile, menuMySchools, menuMyTrainings, menuGovInteractions, menuLearningLevels, menuVisits, menuOverallReport,
            menuAggregateReport, menuAssessmentReport, menuHelp, menuPrivacyPolicy, menuLogout, menuAppSupport, menuSendQuery;

    /**
     * Labels showing the profile; edit dialogs write new values straight into these as well as
     * into the database, so the screen never reloads from the database after an edit.
     */
    TextView tvProfileName, tvTotalSchools, tvTotalVisits, tvName, tvGender, tvBirthDate, tvPersonnelType, tvPhoneNumber, tvPassword, tvLanguage, tvLastLogin, tvJoinDate, tvPUTitle;
    /**
     * Edit icons beside each label; each one opens ShowAlertDialog with a fixed index.
     */
    ImageView ivName, ivGender, ivBirthDate, ivPersonnelType, ivPhoneNumber, ivPassword, ivLanguage, ivPUDatePicker;

    /**
     * Controls of the shared edit layout; every ShowAlertDialog call rebinds them to the newly
     * inflated view, so the Save listener always reads the dialog that is currently open.
     */
    EditText etPUEnter1, etPUEnter2, etPUEnter3, etPUBirthDate;
    LinearLayout containerPUGender;
    RelativeLayout containerPUBirthDate, containerPUPersonnelType, containerPULanguage;
    RadioButton rbPUMale, rbPUFemale, rbPUOther;
    Spinner spinnerPUPersonnelType, spinnerPULanguage;

    /**
     * Shared by all birth-date dialogs, so the picker opens at the last date chosen during this
     * activity, or at today on first use.
     */
    Calendar dateTime = Calendar.getInstance();
    DBHelper dbHelper;

    ArrayList<DOPersonnelTypes> doPersonnelTypes = new ArrayList<>();
    ArrayList<DOLanguage> doLanguages = new ArrayList<>();
    /**
     * Filled by getProfile in onCreate; only element 0 is read, so the query must return at least
     * one row or get(0) throws.
     */
    ArrayList<DOProfile> doProfile = new ArrayList<>();

    /**
     * Current profile values, loaded in onCreate; the name, gender and password edits also update
     * them, which keeps later dialogs prefilled with what was last saved.
     */
    private String firstName;
    private String lastName;
    private String birthDate;
    /**
     * Holds a single-letter code, f, m or o, rather than display text.
     */
    private String gender;
    private String personnelType;
    private String language;
    private String mobileNumber;
    private String lastLogin;
    private String joiningDate;
    /**
     * The Old Password entry in the password dialog must equal this exact text before a new
     * password is saved.
     */
    private String password;
    /**
     * JSON text with lat and long keys, the same shape the location button writes; the text [] is
     * treated as no stored location.
     */
    private String geoLocation;

    /**
     * Root of the most recent edit dialog's layout, replaced on every ShowAlertDialog call.
     */
    View inflateView;
    LayoutInflater layoutInflater;
    SharedPreferences sharedPreferences;
    private ExpandableLayout expandableHelpLayout;
    /**
     * Created only in the online logout branch, just before ManualSync starts; PublishTaskResult
     * dismisses it.
     */
    ProgressDialog progressDialog;
    private TextView menuVersionText;
    private TextView tvLatitudeLongitude, tvLongitude;

    /**
     * Both trackers are rebuilt on each location click, so every capture works with fresh
     * instances.
     */
    private GPSTracker gps;
    private FallbackLocationTracker tracker;
    /**
     * Last captured coordinates; a latitude of exactly 0.0 is read as no fix and nothing is
     * stored.
     */
    private double latitude;
    private double longitude;
    private ImageView ivGetLocation;
    private ScrollView scrollView;
    /**
     * Passed to requestPermissions to tag the location permission request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        context = Profile.this;
        dbHelper = new DBHelper(context);

        drawerLayout = findViewById(R.id.drawer_layout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ivName = findViewById(R.id.profile_name_edit);
        ivGender = findViewById(R.id.profile_gender_edit);
        ivBirthDate = findViewById(R.id.profile_age_edit);
        ivPersonnelType = findViewById(R.id.profile_personnel_type_edit);
        ivPhoneNumber = findViewById(R.id.profile_phone_number_edit);
        ivPassword = findViewById(R.id.profile_password_edit);
        ivLanguage = findViewById(R.id.profile_language_edit);

        menuProfile = findViewById(R.id.menu_profile);
        menuMyProfile = findViewById(R.id.menu_my_profile);
        menuMySchools = findViewById(R.id.menu_my_schools);
        menuMyTrainings = findViewById(R.id.menu_my_trainings);
        menuGovInteractions = findViewById(R.id.menu_gov_interactions);
        menuLearningLevels = findViewById(R.id.menu_learning_levels);
        menuVisits = findViewById(R.id.menu_visits);
        menuOverallReport = findViewById(R.id.menu_overall_report);
        menuAggregateReport = findViewById(R.id.menu_aggregate_report);
        menuAssessmentReport = findViewById(R.id.menu_assessment_report);
        menuHelp = findViewById(R.id.menu_help);
        menuPrivacyPolicy = findViewById(R.id.menu_privacy_policy);
        menuLogout = findViewById(R.id.menu_logout);
        menuAppSupport = findViewById(R.id.menu_app_support);
        menuSendQuery = findViewById(R.id.menu_send_query);

        tvProfileName = findViewById(R.id.menu_profile_text);
        tvName = findViewById(R.id.profile_name);
        tvGender = findViewById(R.id.profile_gender);
        tvBirthDate = findViewById(R.id.profile_age);
        tvPersonnelType = findViewById(R.id.profile_personnel_type);
        tvPhoneNumber = findViewById(R.id.profile_phone_number);
        tvPassword = findViewById(R.id.profile_password);
        tvLanguage = findViewById(R.id.profile_language);
        tvLastLogin = findViewById(R.id.profile_last_login);
        tvTotalSchools = findViewById(R.id.profile_total_schools);
        tvTotalVisits = findViewById(R.id.profile_total_visits);
        tvJoinDate = findViewById(R.id.profile_joining_date);
        ivGetLocation = findViewById(R.id.profile_get_location);
        tvLatitudeLongitude = findViewById(R.id.profile_location_latitude_longitude);
        scrollView = findViewById(R.id.scrollView);

        menuVersionText = findViewById(R.id.menu_version_text);
        expandableHelpLayout = findViewById(R.id.expandable_help_Layout);

        PackageInfo pInfo = null;
        try {
            // Shows versionName from the package manager; if the lookup throws
            // NameNotFoundException, the label keeps whatever text the layout gives it.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            menuVersionText.setText("Version: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Captures the current location, shows it, and saves it to the profile's geo_location
        // column as JSON; the readout in onCreate parses the same shape.
        ivGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Checking if keyboard is open and if open then closing
                View v = getCurrentFocus();
                // Hides the soft keyboard from whichever view has focus; when nothing has focus
                // there is no window token to pass, so the step is skipped.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Created before the version check so both branches use the same tracker pair.
                gps = new GPSTracker(getApplicationContext(), Profile.this);
                tracker = new FallbackLocationTracker(getApplicationContext());
                // Filled only when a usable fix is found, then written as text such as
                // {"lat":12.5,"long":77.25}.
                JSONObject obj = new JSONObject();
                // From API 23, location access needs a runtime grant; older versions grant it at
                // install time, so the else branch goes straight to reading location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //ask for permission
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // The request runs only when both fine and coarse location are denied, and
                        // it asks for fine only; holding either permission moves on to reading
                        // location. The toast appears when the platform reports an earlier
                        // refusal.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Profile.this, Manifest.permission.ACCESS_FINE_LOCATION))
                            Toast.makeText(getApplicationContext(), "Location permission is needed to capture location.", Toast.LENGTH_LONG).show();
                        // No location is read on this click, so the user has to tap the button
                        // again after granting the permission.
                        ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                    } else {
                        // When canGetLocation returns false, showSettingsAlert is called at the
                        // end of this branch instead of reading coordinates.
                        if (gps.canGetLocation()) {
                            // Fallback order: a current fix from the fallback tracker first, then
                            // its possibly stale fix, and only then the GPSTracker's own latitude
                            // and longitude.
                            if (tracker.hasLocation()) {
                                Location location = tracker.getLocation();
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            } else if (tracker.hasPossiblyStaleLocation()) {
                                Location location = tracker.getPossiblyStaleLocation();
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            } else {
                                latitude = gps.getLatitude();
                                longitude = gps.getLongitude();
                            }
                            // Only latitude is checked. String.valueOf(0.0) gives "0.0", so an
                            // unset reading shows a retry toast and leaves the label and the
                            // database unchanged.
                            if (String.valueOf(latitude).equalsIgnoreCase("0.0")) {
                                Toast.makeText(getApplicationContext(), "Please Click On Capture Location Again", Toast.LENGTH_LONG).show();
                            } else {
                                // Formats the label as latitude, degree sign, N, comma, longitude,
                                // degree sign, E; for example 12.5 and 77.25 give "12.5° N,77.25°
                                // E".
                                tvLatitudeLongitude.setText(latitude + "° N," + longitude + "° E");
                                // The JSON puts and the database calls share one try, so an
                                // exception at any step skips the remaining steps and is only
                                // printed.
                                try {
                                    obj.put("lat", latitude);
                                    obj.put("long", longitude);
                                    dbHelper.open();
                                    // Every profile write in this activity passes 1 as the first
                                    // argument, followed by the column name and the new text.
                                    dbHelper.updateProfile(1, "geo_location", obj.toString());
                                    dbHelper.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            gps.showSettingsAlert();
                        }
                    }
                }else {
                    // Same fallback chain as the API 23 branch, but it reports through Snackbars
                    // anchored on scrollView, and it also shows the captured coordinates on
                    // success.
                    if (gps.canGetLocation()) {
                        if (tracker.hasLocation()) {
                            Location location = tracker.getLocation();
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        } else if (tracker.hasPossiblyStaleLocation()) {
                            Location location = tracker.getPossiblyStaleLocation();
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        } else {
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        }
                        // Same zero-latitude test as above, shown as a Snackbar instead of a
                        // toast.
                        if (String.valueOf(latitude).equalsIgnoreCase("0.0")) {
                            Snackbar.make(scrollView, "Please Click On Capture Location Again", Snackbar.LENGTH_SHORT)
                                    .setActionTextColor(Color.CYAN).show();
                        } else {
                            Snackbar.make(scrollView, "Your Location is, \nLatitude: " + latitude + "\nLongitude: " + longitude, Snackbar.LENGTH_SHORT)
                                    .setActionTextColor(Color.CYAN).show();
                            // Uses the same label format as the API 23 branch, so the two paths
                            // look identical on screen.
                            tvLatitudeLongitude.setText(latitude + "° N," + longitude + "° E");
                            try {
                                obj.put("lat", latitude);
                                obj.put("long", longitude);
                                dbHelper.open();
                                dbHelper.updateProfile(1, "geo_location", obj.toString());
                                dbHelper.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else
                        gps.showSettingsAlert();
                }
            }
        });

        // The toolbar's navigation icon is the only control here that opens the drawer, from the
        // left edge.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // All profile reads happen inside one open/close pair, so the lookups that turn ids into
        // names run before the database is closed.
        doProfile = new ArrayList<>();
        dbHelper.open();
		tvProfileName.setText(dbHelper.getProfileName());
        doProfile = dbHelper.getProfile();
        // Concatenating with "" produces a String, so setText shows each count as text.
        tvTotalSchools.setText(dbHelper.getTotalSchools() + "");
        tvTotalVisits.setText(dbHelper.getTotalVisits() + "");
        // Every profile value comes from the first row; the checks below compare these with "", so
        // a null column would throw there.
        firstName = doProfile.get(0).FirstName;
        lastName = doProfile.get(0).LastName;
        birthDate = doProfile.get(0).BirthDate;
        gender = doProfile.get(0).Gender;
        // The profile stores personnel type and language as ids; they are turned into display
        // names here for the labels.
        personnelType = dbHelper.getPersonnelNameByPID(doProfile.get(0).PersonnelType);
        language = dbHelper.getLanguageNameByLID(doProfile.get(0).LanguageID);
        mobileNumber = doProfile.get(0).PhoneNumber;
        password = doProfile.get(0).Password;
		// A non-empty LastLogin is parsed as a long and formatted by getHumanReadableTime;
		// non-numeric text would make parseLong throw. An empty value becomes "", which is shown
		// as "-" further down.
		if (!doProfile.get(0).LastLogin.equals("")) {
			lastLogin = GeneralClass.getHumanReadableTime(Long.parseLong(doProfile.get(0).LastLogin));
		}
		else{
			lastLogin = "";
		}
        joiningDate = doProfile.get(0).JoinDate;
        geoLocation = doProfile.get(0).GeoLocation;
		// A stored location is parsed as JSON. The label is filled only when both the lat and long
		// keys exist; any parse error is printed and the label keeps its layout text.
		if(geoLocation!=null){
			try{
				if(!geoLocation.equals("[]")){
					JSONObject geoLocationJSON = new JSONObject(geoLocation);
					if (geoLocationJSON.has("lat") && geoLocationJSON.has("long")) {
						// getString returns the stored numbers as text, so the label matches the
						// format the location button produces.
						tvLatitudeLongitude.setText(geoLocationJSON.getString("lat") + "° N," + geoLocationJSON.getString("long") + "° E");
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
        // These lists are loaded once per activity; the spinners in the edit dialogs show them as
        // they were when the screen opened.
        doPersonnelTypes = dbHelper.getPersonnelTypes();
        doLanguages = dbHelper.getLanguages();
        dbHelper.close();

        //Set values to the views
        if (!firstName.equals("") && !lastName.equals("")) {
            // The name shows first and last joined by a space, or whichever single part is
            // non-empty, or Guest when both are empty; the name dialog's Save repeats these rules.
            tvName.setText(firstName + " " + lastName);
        } else if (!firstName.equals("") && lastName.equals("")) {
            tvName.setText(firstName);
        } else if (firstName.equals("") && !lastName.equals("")) {
            tvName.setText(lastName);
        } else {
            tvName.setText("Guest");
        }

        // Maps the stored code to a label; any other value, including an empty one, shows "-".
        if (gender.equals("f")) {
            tvGender.setText("Female");
        } else if (gender.equals("m")) {
            tvGender.setText("Male");
        } else if (gender.equals("o")) {
            tvGender.setText("Other");
        }
        else{
        	 tvGender.setText("-");
		}

        // Empty text is shown as "-". The birth-date and phone dialogs rely on this and turn "-"
        // back into an empty entry when they prefill.
        if (!birthDate.equals("")) {
            tvBirthDate.setText(birthDate);
        }
        else{
        	tvBirthDate.setText("-");
		}

        if (!personnelType.equals("")) {
            tvPersonnelType.setText(personnelType);
        }
        else{
        	tvPersonnelType.setText("-");
		}

        if (!mobileNumber.equals("")) {
            tvPhoneNumber.setText(mobileNumber);
        }
        else{
        	tvPhoneNumber.setText("-");
		}

        if (!password.equals("")) {
            tvPassword.setText(password);
            // PasswordTransformationMethod shows the stored password as dots; the "-" for an empty
            // password is left unmasked.
            tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else{
        	tvPassword.setText("-");
		}

        if (!language.equals("")) {
            tvLanguage.setText(language);
        }
        else{
        	tvLanguage.setText("-");
		}

        if (!lastLogin.equals("")) {
            tvLastLogin.setText(lastLogin);
        }
        else{
        	tvLastLogin.setText("-");
		}

		if (!joiningDate.equals("")) {
			tvJoinDate.setText(joiningDate);
		}
		else{
			tvJoinDate.setText("-");
		}

        //Setting Menu Onclick Listeners
        menuProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile, My Profile, Gov Interactions and Visits only close the drawer.
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        menuMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        menuMySchools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // The drawer is closed before the new screen starts, so it is already shut if the
                // user comes back here.
                Intent i = new Intent(context,HomePage.class);
                startActivity(i);
            }
        });
        menuMyTrainings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the trainings screen.
                Intent intent2 = new Intent(context, MyTrainings.class);
                startActivity(intent2);
            }
        });
        menuGovInteractions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        menuLearningLevels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Learning Levels opens the quick report screen.
                Intent i = new Intent(context,MyQuickReport.class);
                startActivity(i);
            }
        });
        menuAggregateReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(context,AggregateReport.class);
                startActivity(i);
            }
        });
        menuAssessmentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent i = new Intent(context,AssessmentReport_V2.class);
                startActivity(i);
            }
        });
        menuVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        menuOverallReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent1 = new Intent(context, OverallReport.class);
                startActivity(intent1);
            }
        });
        menuHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the help section inside the drawer and leaves the drawer open, so its
                // contents stay visible.
                if (expandableHelpLayout.isExpanded())
                    expandableHelpLayout.collapse(true);
                else
                    expandableHelpLayout.expand(true);
            }
        });
        menuAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Opens the app-support page through ACTION_VIEW, which hands the address to
                // whichever app handles web links.
                Intent q1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://partner-portal.example/index.php/app-support-gp"));
                startActivity(q1);
            }
        });
        menuSendQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Send Query opens the in-app Help screen rather than a web page.
                Intent q2 = new Intent(context, Help.class);
                startActivity(q2);
            }
        });
        menuPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Opens the privacy policy page the same way as App Support.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://partner-portal.example/index.php/privacy-policy-gp"));
                startActivity(intent1);
            }
        });
        menuLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout picks one of three paths: no unsynced data, unsynced data while offline,
                // or unsynced data while online.
                drawerLayout.closeDrawer(Gravity.LEFT);

                dbHelper.open();
                // The result is read in a short open/close pair before any clearing starts, so the
                // choice is made on the current state.
                boolean unSyncedDataExists = dbHelper.checkForUnsyncData();
                dbHelper.close();
                //If No UnSynced Data
                if (!unSyncedDataExists) {
                    // Clears the user id and every stored sync timestamp. commit writes
                    // synchronously, so the cleared values are saved before the database reset and
                    // the move to Login.
                    sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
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
                    editor.commit();

                    dbHelper.open();
                    // Wipes the local data; it runs only after the preferences are cleared, so
                    // both stores are emptied before Login opens.
                    dbHelper.resetDatabase();
                    dbHelper.close();

                    Intent intent = new Intent(context, Login.class);
                    // CLEAR_TOP removes any activities above an existing Login in the task, and
                    // finish removes this screen from the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                //If UnSynced Data Exists
                else {
                    // Offline with pending data, nothing can be synced, so the user must confirm
                    // that the unsynced records will be lost.
                    if(!GeneralClass.isOnline(context)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("All data will not be saved if you logout now, are you sure you want to logout?")
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Proceed runs the same clearing sequence as the
                                        // no-pending-data path and discards the unsynced records.
                                        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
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
                                        // Go Back only closes the dialog, so the user stays signed
                                        // in with the data still pending.
                                        dialog.cancel();
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                    else{
                        // The dialog cannot be cancelled by Back or by an outside tap, so it stays
                        // until PublishTaskResult dismisses it and the user cannot act while the
                        // sync runs.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("Syncing Data. Please wait...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();

                        // Starts the sync with this activity as its delegate; nothing is cleared
                        // here, because clearing waits for PublishTaskResult.
                        new ManualSync(context, Profile.this).execute();
                    }
                }
            }
        });

        //Setting Click Listeners for Edit Icons
        ivName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each edit icon passes its own index: 0 name, 1 gender, 2 birth date, 3 personnel
                // type, 4 phone, 5 password, 6 language.
                ShowAlertDialog(0);
            }
        });
        ivGender.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialog(1);
            }
        });
        ivBirthDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialog(2);
            }
        });
        ivPersonnelType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialog(3);
            }
        });
        ivPhoneNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialog(4);
            }
        });
        ivPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialog(5);
            }
        });
        ivLanguage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlertDialog(6);
            }
        });
    }

    /**
     * Builds an edit dialog for the field chosen by whichContainer, using one layout for all seven
     * cases. The index decides which inputs are shown and how they are prefilled, and the Save
     * listener branches on the same index to validate, update the label and write the column. Any
     * other index shows the bare layout, and its Save changes nothing.
     */
    private void ShowAlertDialog(final int whichContainer) {
        layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflateView != null) {
            inflateView = null;
        }

        // A new view is inflated on every call, so nothing typed into an earlier dialog carries
        // over; only the controls for the chosen field are made visible here.
        inflateView = layoutInflater.inflate(R.layout.layout_profile_update, null);
        tvPUTitle = inflateView.findViewById(R.id.pu_title);
        etPUEnter1 = inflateView.findViewById(R.id.pu_enter_1);
        etPUEnter2 = inflateView.findViewById(R.id.pu_enter_2);
        etPUEnter3 = inflateView.findViewById(R.id.pu_enter_3);
        etPUBirthDate = inflateView.findViewById(R.id.pu_birth_date);
        ivPUDatePicker = inflateView.findViewById(R.id.pu_date_picker);
        containerPUGender = inflateView.findViewById(R.id.pu_gender_container);
        rbPUFemale = inflateView.findViewById(R.id.pu_female);
        rbPUMale = inflateView.findViewById(R.id.pu_male);
        rbPUOther = inflateView.findViewById(R.id.pu_other);
        containerPUBirthDate = inflateView.findViewById(R.id.pu_birth_date_container);
        containerPUPersonnelType = inflateView.findViewById(R.id.pu_select_personnel_type_container);
        containerPULanguage = inflateView.findViewById(R.id.pu_select_language_container);
        spinnerPUPersonnelType = inflateView.findViewById(R.id.pu_select_personnel_type);
        spinnerPULanguage = inflateView.findViewById(R.id.pu_select_language);
        AlertDialog.Builder AD = new AlertDialog.Builder(context);

        if (whichContainer == 0) {
            etPUEnter1.setVisibility(View.VISIBLE);
            etPUEnter2.setVisibility(View.VISIBLE);
            tvPUTitle.setText("Edit Full Name");
            etPUEnter1.setHint("First Name");
            etPUEnter2.setHint("Last Name");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT);
            etPUEnter2.setInputType(InputType.TYPE_CLASS_TEXT);

            // Prefills from the fields rather than the label, so a shown Guest never appears as a
            // typed name.
            etPUEnter1.setText(firstName);
            etPUEnter2.setText(lastName);
        } else if (whichContainer == 1) {
            containerPUGender.setVisibility(View.VISIBLE);

            // Any code other than f or m, including an empty one, preselects Other, so saving an
            // unset gender writes o.
            if (gender.equals("f")) {
                rbPUFemale.setChecked(true);
                rbPUMale.setChecked(false);
                rbPUOther.setChecked(false);
            } else if (gender.equals("m")) {
                rbPUFemale.setChecked(false);
                rbPUMale.setChecked(true);
                rbPUOther.setChecked(false);
            } else {
                rbPUFemale.setChecked(false);
                rbPUMale.setChecked(false);
                rbPUOther.setChecked(true);
            }

        } else if (whichContainer == 2) {
            containerPUBirthDate.setVisibility(View.VISIBLE);
            tvPUTitle.setText("Edit Birth Date");

            // Formats the picked date as dd-MM-yyyy with zero padding and also keeps it in
            // dateTime for the next opening.
            final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dateTime.set(Calendar.YEAR, year);
                    dateTime.set(Calendar.MONTH, monthOfYear);
                    dateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    String monthString, dayString;
                    // monthOfYear counts from 0 for January, so 1 is added before padding.
                    int month = (monthOfYear + 1);
                    if (month < 10) monthString = "0" + month;
                    else           monthString = "" + month;

                    if (dayOfMonth < 10) dayString = "0" + dayOfMonth;
                    else                 dayString = "" + dayOfMonth;
                    // For example, year 1990, monthOfYear 0 and dayOfMonth 5 give month 1, then
                    // "01" and "05", and the text "05-01-1990".
                    String temp = dayString + "-" + monthString + "-" + year;
                    etPUBirthDate.setText(temp);
                }
            };
            // Tapping either the text field or the calendar icon opens the same picker, starting
            // at dateTime.
            etPUBirthDate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                    // Dates after today cannot be picked.
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis()); // Current Date as  MAX
                    dialog.show();
                }
            });
            ivPUDatePicker.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DatePickerDialog dialog = new DatePickerDialog(context, dateSetListener, dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dialog.show();
                }
            });

            // Prefills from the label, turning the "-" placeholder back into an empty entry.
            etPUBirthDate.setText(tvBirthDate.getText().toString().equals("-") ? "" : tvBirthDate.getText().toString());
        } else if (whichContainer == 3) {
            containerPUPersonnelType.setVisibility(View.VISIBLE);
            tvPUTitle.setText("Edit Personnel Type");

            // ArrayAdapter shows each item's toString; Save casts getSelectedItem back to
            // DOPersonnelTypes to read its id and name.
            ArrayAdapter personnelTypeAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, doPersonnelTypes);
            spinnerPUPersonnelType.setAdapter(personnelTypeAdapter);
        } else if (whichContainer == 4) {
            etPUEnter1.setVisibility(View.VISIBLE);
            tvPUTitle.setText("Edit Phone Number");
            etPUEnter1.setHint("Phone Number");
            // TYPE_CLASS_PHONE brings up the phone keypad; no format or length check follows on
            // Save.
            etPUEnter1.setInputType(InputType.TYPE_CLASS_PHONE);
            etPUEnter1.setText(tvPhoneNumber.getText().toString().equals("-") ? "" : tvPhoneNumber.getText().toString());
        } else if (whichContainer == 5) {
            etPUEnter1.setVisibility(View.VISIBLE);
            etPUEnter2.setVisibility(View.VISIBLE);
            etPUEnter3.setVisibility(View.VISIBLE);
            tvPUTitle.setText("Edit Password");
            etPUEnter1.setHint("Old Password");
            etPUEnter2.setHint("New Password");
            etPUEnter3.setHint("Confirm Password");

            // The password variation masks all three entries as they are typed.
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPUEnter2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPUEnter3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            // Old Password starts empty; the user must type it again to prove the change.
            etPUEnter1.setText("");
        } else if (whichContainer == 6) {
            containerPULanguage.setVisibility(View.VISIBLE);
            tvPUTitle.setText("Edit Language");

            // Same adapter pattern as personnel type; Save casts back to DOLanguage.
            ArrayAdapter languageAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, doLanguages);
            spinnerPULanguage.setAdapter(languageAdapter);
        }

        // Save closes the dialog on every branch, including the rejected ones, so after a warning
        // toast the user has to reopen the dialog.
        AD.setView(inflateView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Applies the same display rules as onCreate, then stores both parts even
                        // when one is empty.
                        if (whichContainer == 0) { //Editing Name
                            String fName = etPUEnter1.getText().toString();
                            String lName = etPUEnter2.getText().toString();
                            if (!fName.equals("") && !lName.equals(""))
                                tvName.setText(fName + " " + lName);
                            else if (!fName.equals("") && lName.equals(""))
                                tvName.setText(fName);
                            else if (fName.equals("") && !lName.equals(""))
                                tvName.setText(lName);
                            else
                                tvName.setText("Guest");

                            // Updating the fields makes the next name dialog prefill with the
                            // saved values.
                            firstName = fName;
                            lastName = lName;
                            dbHelper.open();
                            dbHelper.updateProfile(1, "first_name", fName);
                            dbHelper.updateProfile(1, "last_name", lName);
                            dbHelper.close();
                        } else if (whichContainer == 1) { //Editing Gender
                            // A radio choice is checked in the layout, so exactly one of the three
                            // branches applies; anything not female or male is saved as o.
                            if (rbPUFemale.isChecked()) {
                                gender = "f";
                                tvGender.setText("Female");
                            } else if (rbPUMale.isChecked()) {
                                gender = "m";
                                tvGender.setText("Male");
                            } else {
                                gender = "o";
                                tvGender.setText("Other");
                            }

                            dbHelper.open();
                            dbHelper.updateProfile(1, "gender", gender);
                            dbHelper.close();
                        } else if (whichContainer == 2) { //Editing Birth Date
                            // Saves the text as it stands, normally dd-MM-yyyy from the picker; an
                            // empty entry is stored as empty and the label is left blank rather
                            // than "-".
                            String bDate = etPUBirthDate.getText().toString();
                            tvBirthDate.setText(bDate);

                            dbHelper.open();
                            dbHelper.updateProfile(1, "birth_date", bDate);
                            dbHelper.close();

                        } else if (whichContainer == 3) { //Editing Personnel Type
                            String pTypeId = ((DOPersonnelTypes) spinnerPUPersonnelType.getSelectedItem()).PersonnelTypeID;
                            String pTypeName = ((DOPersonnelTypes) spinnerPUPersonnelType.getSelectedItem()).PersonnelTypeName;

                            // An item whose name starts with Choose is treated as no selection;
                            // nothing is written and only a toast appears.
                            if (pTypeName.startsWith("Choose")) {
                                Toast.makeText(context, "Please choose Personnel Type before saving.", Toast.LENGTH_SHORT).show();
                            } else {
                                tvPersonnelType.setText(pTypeName);

                                dbHelper.open();
                                // Stores the id while the label shows the name, matching how
                                // onCreate resolves the id back to a name.
                                dbHelper.updateProfile(1, "personnel_type", pTypeId);
                                dbHelper.close();
                            }
                        } else if (whichContainer == 4) { //Editing Phone Number
                            // Stored as typed; an empty number clears the column and leaves the
                            // label blank.
                            String phnNum = etPUEnter1.getText().toString();
                            tvPhoneNumber.setText(phnNum);

                            dbHelper.open();
                            dbHelper.updateProfile(1, "phone_number", phnNum);
                            dbHelper.close();
                        } else if (whichContainer == 5) { //Editing Password
                            String pass = etPUEnter2.getText().toString();
                            // The old password is checked first, so a wrong old password is
                            // reported even when the new entries match.
                            if (!etPUEnter1.getText().toString().equals(password)) {
                                Toast.makeText(context, "Old Password Incorrect. Please Try Again.", Toast.LENGTH_SHORT).show();
                            } else if (pass.equals(etPUEnter3.getText().toString())) {
                                tvPassword.setText(pass);
                                tvPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                // Updating the field makes the next change compare its Old
                                // Password entry against this new value.
                                password = pass;

                                dbHelper.open();
                                dbHelper.updateProfile(1, "password", pass);
                                dbHelper.close();
                            } else {
                                Toast.makeText(context, "Password Mismatch. Please Try Again.", Toast.LENGTH_SHORT).show();
                            }

                        } else if (whichContainer == 6) { //Editing Language
                            // Same placeholder rule as personnel type; language_id receives the
                            // id, not the name.
                            String langId = ((DOLanguage) spinnerPULanguage.getSelectedItem()).LanguageID;
                            String langName = ((DOLanguage) spinnerPULanguage.getSelectedItem()).LanguageName;

                            if (langName.startsWith("Choose")) {
                                Toast.makeText(context, "Please choose Language before saving.", Toast.LENGTH_SHORT).show();
                            } else {
                                tvLanguage.setText(langName);

                                dbHelper.open();
                                dbHelper.updateProfile(1, "language_id", langId);
                                dbHelper.close();
                            }
                        }
                    }
                });
        AD.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog and writes nothing.
                dialog.cancel();
            }
        });

        // Created fresh on every call and not kept, so each edit icon tap builds a new dialog.
        AlertDialog alert11 = AD.create();
        alert11.show();
    }

    @Override
    public void PublishTaskResult(String result) {
        progressDialog.dismiss();
        // Any result other than exactly success asks before discarding data. Yes runs the full
        // clearing sequence; Cancel keeps the user signed in with the unsynced data still stored.
        if (!result.equals("success")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("All data will not be saved if you logout now, Are you sure you want to logout?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Same clearing order as the logout paths: preferences committed
                            // first, then the database reset, then Login with CLEAR_TOP.
                            sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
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
            builder.show();
        } else {
            // After a successful sync nothing remains to be lost, so logout proceeds without
            // asking.
            sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, Context.MODE_PRIVATE);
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
            editor.commit();

            dbHelper.open();
            // The database reset follows the committed preference changes, as in every logout
            // path.
            dbHelper.resetDatabase();
            dbHelper.close();

            Intent intent = new Intent(context, Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

}
