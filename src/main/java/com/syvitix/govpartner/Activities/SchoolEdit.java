/*
 * Shows one school-program record from the local database and lets the user edit it. Each field is
 * changed through a shared dialog; the screen also captures a GPS position, toggles a verified
 * flag and opens ownership transfer. onCreate reads the record keyed by the SchoolProgramID extra
 * and uses the program ID to choose which cards to show, with program "25" getting its own set. It
 * then fills the labels, turning stored JSON objects into "key : value" lines. Each edit icon
 * calls ShowAlertDialog with a numeric code, and that dialog's Save handler writes the new value
 * back through updateSchool and refreshes both the cached field and its label. Every database use
 * sits inside an open/close pair on the single DBHelper created in onCreate.
 */
package com.syvitix.govpartner.Activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitix.govpartner.Classes.FallbackLocationTracker;
import com.syvitix.govpartner.Classes.GPSTracker;
import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOSchool;
import com.syvitix.govpartner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * One activity instance serves one school-program record, identified by SPID. The cached String
 * fields below start as the database values and are replaced by each successful save, so dialogs
 * opened later prefill with what the user last saved.
 */
public class SchoolEdit extends AppCompatActivity {

    Button btnOwnershipTransfer;
    CheckBox checkBoxSchoolVerified;
    Context context;
    DBHelper dbHelper;
    /**
     * Filled by getSchool(SPID) in onCreate; only the element at index 0 is ever read, and an
     * empty list leaves every cached field at its default.
     */
    ArrayList<DOSchool> doSchool;
    /**
     * These references are rebound every time ShowAlertDialog inflates a new layout. The Save
     * handler reads them when the button is tapped, so they always point at the fields of the
     * dialog currently on screen.
     */
    EditText etPUEnter1, etPUEnter2, etPUEnter3, etPUEnter4, etPUEnter5, etPUEnter6,
            etPUEnter7, etPUEnter8, etPUEnter9, etPUEnter10;
    /**
     * Holds the dialog layout inflated by the latest ShowAlertDialog call; it is replaced on every
     * call and never reused.
     */
    View inflateView;
    ImageView ivCRCContact, ivCRCName, ivEnrollment, ivHMContact, ivHMName, ivTotalTrained;
    LayoutInflater layoutInflater;
    /**
     * Null until the first enrollment save on this screen. It then holds only the non-empty values
     * entered, and the enrollment dialog prefers it over std3 because std3 is never updated after
     * a save.
     */
    Map<String, String> map;
    Toolbar toolbar;
    TextView tvBlock, tvCRCContact, tvCRCName, tvCluster, tvDICECode, tvDistrict,tvEnrollment,
            tvExtraSchoolName, tvHMContact, tvHMName, tvPUTitle, tvSchoolName,
            tvSchoolType, tvTotalTrained, tvVillage;
    private CardView schoolTypeContainer, hmNameContainer, hmContactContainer, crcNameContainer, crcContactContainer;

    private TextView tvSevikaName, tvSevikaNumber;
    private ImageView ivSevikaName, ivSevikaNumber;
    /**
     * Null until the first sevika save. After that it is the prefill source, because sevikaInfo
     * has by then been overwritten with display text that is no longer JSON.
     */
    Map<String, String> sevikaMap;
    /**
     * sevikaInfo starts as the raw JSON from the database and becomes formatted display text after
     * a save. groupTab and sevika only ever hold the formatted text built in onCreate.
     */
    private String sevikaInfo, groupTab,sevika;
    private int checkForLocationUpdateCount;
    private CardView groupsUsingTabContainer, kishoriTabContainer, panchayatWardContainer, sevikaInfoContainer, trainedKishoriContainer, trainedSevikaContainer, trainedTeachersContainer;
    /**
     * Cached copies of the single-value fields. The Save handler replaces each one with the text
     * entered, including an empty string, and dialog codes 1–7, 10–12, 14 and 15 use them to
     * prefill.
     */
    private String guestTeachers, hmContact, hmName, panchayatWard, permanentTeachers, crcContact, crcName, kishorUsingTab, groupUsingTab, totalTrained, trainedKishori, trainedSevika, villageCommunity;
    private ImageView ivGroupUsingTab, ivKishoriUsingTab, ivPanchayatWard, ivTrainedKishori, ivTrainedSevika, ivVillageCommunity, ivpermanentTeachers, ivGuestTeachers;
    private TextView tvGroupUsingTab, tvKishoriUsingTab, tvPanchayatWard, tvTrainedKishori, tvTrainedSevika, tvVillageCommunity, tvpermanentTeachers, tvGuestTeachers;

    /**
     * A value of 1 ticks the verified checkbox in onCreate; any other value, including the default
     * 0 when no row is found, leaves it unticked.
     */
    private int schoolVerified;

    SharedPreferences sharedPreferences;
    /**
     * Read from app preferences with "" as the default. It is compared with the row's OwnerID to
     * decide ownership.
     */
    private String USER_ID;

    private ImageView ivGetLocation;
    /**
     * Both start at 0.0, and a latitude that prints as "0.0" is treated as "no fix yet". The
     * values persist between clicks, so they always hold the last coordinates read from any
     * source.
     */
    private double latitude = 0.0, longitude = 0.0;
    private RelativeLayout containerLocationProgress;
    /**
     * Passed to requestPermissions as the request code for the fine-location request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private GPSTracker gps;
    private FallbackLocationTracker tracker;

    /**
     * std is the enrollment display text. std3 is the raw enrollment JSON as loaded. geoLocation
     * is the raw location JSON. supporting_classes comes from the program, and SPID is the key
     * passed to every database call.
     */
    private String std, geoLocation, std3, std4, std5, supporting_classes, pID, SPID;

    /**
     * Set once in onCreate; when true, the ownership-transfer button is hidden.
     */
    private boolean isOwner = false;
    private TextView tvLatitudeLongitude;
    private LinearLayout mpParameters;
    private ScrollView scrollView;
    private EditText etPUEnter11,etPUEnter12,etPUEnter13,etPUEnter14;
    /**
     * Null until the first groups-using-tab save; it plays the same prefill role as sevikaMap, for
     * the same reason.
     */
    Map<String, String> groupMap;

    /**
     * Builds the whole screen in one pass: views, record load, card visibility, labels, then
     * listeners. The dialogs and the location click read fields that this method sets, so they
     * depend on it having run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_edit);

        context = this;

        dbHelper = new DBHelper(context);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar was called just
        // before. The Up arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        sharedPreferences = getSharedPreferences(PreferencesClass.APP_PREFERENCES, MODE_PRIVATE);
        // When no user is stored, this is an empty string, which matches an OwnerID only if that
        // is also empty.
        USER_ID = sharedPreferences.getString(PreferencesClass.USER_ID, "");

        scrollView = findViewById(R.id.scrollView);
        schoolTypeContainer = findViewById(R.id.schoolTypeContainer);
        hmNameContainer = findViewById(R.id.hmNameContainer);
        hmContactContainer = findViewById(R.id.hmContactContainer);
        crcNameContainer = findViewById(R.id.crcNameContainer);
        crcContactContainer = findViewById(R.id.crcContactContainer);
        trainedTeachersContainer = findViewById(R.id.trainedTeachersContainer);
        panchayatWardContainer = findViewById(R.id.panchayatWardContainer);
        sevikaInfoContainer = findViewById(R.id.sevikaInfoContainer);
        trainedSevikaContainer = findViewById(R.id.trainedSevikaContainer);
        trainedKishoriContainer = findViewById(R.id.trainedKishoriContainer);
        kishoriTabContainer = findViewById(R.id.kishoriTabContainer);
        groupsUsingTabContainer = findViewById(R.id.groupsUsingTabContainer);

        btnOwnershipTransfer = findViewById(R.id.ownership_transfer);

        ivEnrollment = findViewById(R.id.es_enrollment_edit);
        ivHMName = findViewById(R.id.es_hm_name_edit);
        ivHMContact = findViewById(R.id.es_hm_contact_edit);
        ivCRCName = findViewById(R.id.es_crc_name_edit);
        ivCRCContact = findViewById(R.id.es_crc_contact_edit);
        ivTotalTrained = findViewById(R.id.es_trained_edit);

        ivPanchayatWard = findViewById(R.id.panchayat_ward_edit);
        ivVillageCommunity = findViewById(R.id.village_community_edit);
        ivSevikaName = findViewById(R.id.sevika_name_edit);
        ivTrainedSevika = findViewById(R.id.trainedSevika_edit);
        ivTrainedKishori = findViewById(R.id.trainedKishori_edit);
        ivKishoriUsingTab = findViewById(R.id.kishoriUsingTab_edit);
        ivGroupUsingTab = findViewById(R.id.groupsUsingTab_edit);
        ivpermanentTeachers = findViewById(R.id.permanentPaidTeachers_edit);
        ivGuestTeachers = findViewById(R.id.guestPaidTeachers_edit);

        tvExtraSchoolName = findViewById(R.id.extra_school_name);
        tvDistrict = findViewById(R.id.es_district);
        tvBlock = findViewById(R.id.es_block);
        tvCluster = findViewById(R.id.es_cluster);
        tvVillage = findViewById(R.id.es_village);
        tvSchoolName = findViewById(R.id.es_school);
        tvDICECode = findViewById(R.id.es_dice_code);
        tvSchoolType = findViewById(R.id.es_school_type);
        tvEnrollment = findViewById(R.id.es_enrollment);
        tvHMName = findViewById(R.id.es_hm_name);
        tvHMContact = findViewById(R.id.es_hm_contact);
        tvCRCName = findViewById(R.id.es_crc_name);
        tvCRCContact = findViewById(R.id.es_crc_contact);
        tvTotalTrained = findViewById(R.id.es_trained);

        tvVillageCommunity = findViewById(R.id.village_community_res);
        tvPanchayatWard = findViewById(R.id.panchayat_ward_res);
        tvSevikaName = findViewById(R.id.sevika_name_res);
        tvTrainedSevika = findViewById(R.id.trainedSevika_res);
        tvTrainedKishori = findViewById(R.id.trainedKishori_res);
        tvKishoriUsingTab = findViewById(R.id.kishoriUsingTab_res);
        tvGroupUsingTab = findViewById(R.id.groupsUsingTab_res);
        tvpermanentTeachers = findViewById(R.id.permanentPaidTeachers_res);
        tvGuestTeachers = findViewById(R.id.guestPaidTeachers_res);

        ivGetLocation = findViewById(R.id.school_get_location);
        containerLocationProgress = findViewById(R.id.visit_location_progress_container);
        tvLatitudeLongitude = findViewById(R.id.profile_location_latitude_longitude);

        mpParameters = findViewById(R.id.parameters_for_mp);

        checkBoxSchoolVerified = findViewById(R.id.checkbox_school_verified);

        // SchoolProgramID from the launching intent is the only key used for every read and write
        // on this screen, and it is passed on unchanged to ownership transfer.
        SPID = getIntent().getStringExtra("SchoolProgramID");

        doSchool = new ArrayList<>();
        // The connection stays open across all the reads below and is closed only after the owner
        // check, so nothing between these points may return early without closing it.
        dbHelper.open();
        tvExtraSchoolName.setText(dbHelper.getSchoolName(SPID));
        // The program ID is looked up first because supporting_classes depends on it, and both
        // later drive the card set here and the enrollment layout in ShowAlertDialog.
        pID = dbHelper.getProgramID(SPID);
        supporting_classes = dbHelper.getSupportingClasses(pID);
        doSchool = dbHelper.getSchool(SPID);

        // Program "25" shows the panchayat, sevika, kishori and group-tab cards and hides school
        // type, CRC, HM and trained-teacher cards. Every other program gets the reverse, so
        // exactly one of the two sets is visible.
        if (pID.equals("25")) {
            panchayatWardContainer.setVisibility(View.VISIBLE);
            sevikaInfoContainer.setVisibility(View.VISIBLE);
            trainedSevikaContainer.setVisibility(View.VISIBLE);
            trainedKishoriContainer.setVisibility(View.VISIBLE);
            kishoriTabContainer.setVisibility(View.VISIBLE);
            groupsUsingTabContainer.setVisibility(View.VISIBLE);
            schoolTypeContainer.setVisibility(View.GONE);
            crcNameContainer.setVisibility(View.GONE);
            crcContactContainer.setVisibility(View.GONE);
            hmNameContainer.setVisibility(View.GONE);
            hmContactContainer.setVisibility(View.GONE);
            trainedTeachersContainer.setVisibility(View.GONE);
        } else {
            panchayatWardContainer.setVisibility(View.GONE);
            sevikaInfoContainer.setVisibility(View.GONE);
            trainedSevikaContainer.setVisibility(View.GONE);
            trainedKishoriContainer.setVisibility(View.GONE);
            kishoriTabContainer.setVisibility(View.GONE);
            groupsUsingTabContainer.setVisibility(View.GONE);
            schoolTypeContainer.setVisibility(View.VISIBLE);
            crcNameContainer.setVisibility(View.VISIBLE);
            crcContactContainer.setVisibility(View.VISIBLE);
            hmNameContainer.setVisibility(View.VISIBLE);
            hmContactContainer.setVisibility(View.VISIBLE);
            trainedTeachersContainer.setVisibility(View.VISIBLE);
        }

        // Registered before the initial setChecked below, which means that programmatic call also
        // fires this listener.
        checkBoxSchoolVerified.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // isPressed is true only for a real touch, so the setChecked call made while
                // loading does not write the loaded value back. A tap writes "1" or "0" to the
                // verified column right away, with no Save step.
                if (checkBoxSchoolVerified.isPressed()) {
                    if (isChecked) {
                        dbHelper.open();
                        dbHelper.updateSchool(SPID, "verified", "1");
                        dbHelper.close();
                    } else {
                        dbHelper.open();
                        dbHelper.updateSchool(SPID, "verified", "0");
                        dbHelper.close();
                    }
                }
            }
        });

        // Everything in this block depends on a row existing. Without one, the display strings
        // stay null and schoolVerified stays 0.
        if (doSchool.size() > 0) {
            tvDistrict.setText(doSchool.get(0).DistrictID);
            tvBlock.setText(doSchool.get(0).BlockID);
            tvCluster.setText(doSchool.get(0).ClusterID);
            tvVillage.setText(doSchool.get(0).VillageID);
            tvSchoolName.setText(doSchool.get(0).SchoolName);
            tvDICECode.setText(doSchool.get(0).DICECode);
            tvSchoolType.setText(doSchool.get(0).SchoolType);
            // Stored as a JSON object with "lat" and "long" keys, the same shape the location
            // click writes. For example, {"lat":22.5,"long":88.3} displays as "22.5° N,88.3° E".
            geoLocation = doSchool.get(0).GeoLocation;
            if (geoLocation != null) {
                try {
                    // The literal "[]" counts as "no location", and a parse failure is only
                    // printed, so in both cases the label keeps its layout default.
                    if (!geoLocation.equals("[]")) {
                        JSONObject jsonObject = new JSONObject(geoLocation);
                        if (jsonObject.has("lat") && jsonObject.has("long"))
                            tvLatitudeLongitude.setText(jsonObject.getString("lat") + "° N," + jsonObject.getString("long") + "° E");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The current user owns the record only when their stored ID equals OwnerID exactly;
            // the equals is called on USER_ID, which is never null.
            if (USER_ID.equals(doSchool.get(0).OwnerID))
                isOwner = true;
            // Only STD3 feeds the enrollment label and dialogs; the STD4 and STD5 values are
            // copied into fields as well.
            std3 = doSchool.get(0).STD3;
            std4 = doSchool.get(0).STD4;
            std5 = doSchool.get(0).STD5;
            hmName = doSchool.get(0).HMName;
            hmContact = doSchool.get(0).HMContact;
            crcName = doSchool.get(0).CRCName;
            crcContact = doSchool.get(0).CRCContact;
            totalTrained = doSchool.get(0).TotalTrained;

            panchayatWard = doSchool.get(0).panchayatWard;
            villageCommunity = doSchool.get(0).villageCommunity;
            sevikaInfo = doSchool.get(0).sevikaInfo;
            trainedSevika = doSchool.get(0).trainedSevika;
            trainedKishori = doSchool.get(0).trainedKishori;
            kishorUsingTab = doSchool.get(0).kishorUsingTab;
            groupUsingTab = doSchool.get(0).groupUsingTab;
            permanentTeachers = doSchool.get(0).PermanentTeachers;
            guestTeachers = doSchool.get(0).GuestTeachers;
            schoolVerified = doSchool.get(0).SchoolVerified;
        }

        // Transfer is offered only to non-owners. The close below ends the connection opened
        // before the reads.
        btnOwnershipTransfer.setVisibility(isOwner ? View.GONE : View.VISIBLE);
        dbHelper.close();

        // This fires the listener registered above, which the isPressed check keeps from writing
        // back to the database.
        if (schoolVerified == 1)
            checkBoxSchoolVerified.setChecked(true);
        else
            checkBoxSchoolVerified.setChecked(false);

        // Starts with a space and adds "key : value\n " per JSON key. For example,
        // {"STD1":"20","STD2":"25"} becomes " STD1 : 20\n STD2 : 25\n ". A null source shows "-".
        std = " ";
        if (std3 != null) {
            try {
                JSONObject jsonObject = new JSONObject(std3);
                Iterator i = jsonObject.keys();
                String key = "";
                while (i.hasNext()) {
                    key = i.next().toString();
                    std += key + " : " + jsonObject.getString(key) + "\n ";
                }
            } catch (Throwable tx) {
                // On malformed JSON, only a log line is written, and the label gets whatever text
                // was built before the failure, which is at least the leading space.
                Log.e("My App", "Could not parse malformed JSON: \"" + std3 + "\"");
            }
        } else
            std = "-";
        tvEnrollment.setText(std);


        // Same formatting as the enrollment text, applied to the sevika JSON; for example,
        // {"Name":"A","Number":"9"} gives " Name : A\n Number : 9\n ".
        sevika = " ";
        if (sevikaInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(sevikaInfo);
                Iterator i = jsonObject.keys();
                String key = "";
                while (i.hasNext()) {
                    key = i.next().toString();
                    sevika += key + " : " + jsonObject.getString(key) + "\n ";
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + sevikaInfo + "\"");
            }
        } else
            sevika = "-";

        tvSevikaName.setText(sevika);

        // Same formatting again, for the age-group counts stored under keys such as "3-6" and
        // "6-10".
        groupTab = " ";
        if (groupUsingTab != null) {
            try {
                JSONObject jsonObject = new JSONObject(groupUsingTab);
                Iterator i = jsonObject.keys();
                String key = "";
                while (i.hasNext()) {
                    key = i.next().toString();
                    groupTab += key + " : " + jsonObject.getString(key) + "\n ";
                }
            } catch (Throwable tx) {
                Log.e("My App", "Could not parse malformed JSON: \"" + groupUsingTab + "\"");
            }
        } else
            groupTab = "-";

        tvGroupUsingTab.setText(groupTab);

        // The HM, CRC and trained-teacher values are only tested for the empty string; an empty
        // value shows "-".
        if (!hmName.equals(""))
            tvHMName.setText(hmName);
        else
            tvHMName.setText("-");
        if (!hmContact.equals(""))
            tvHMContact.setText(hmContact);
        else
            tvHMContact.setText("-");
        if (!crcName.equals(""))
            tvCRCName.setText(crcName);
        else
            tvCRCName.setText("-");
        if (!crcContact.equals(""))
            tvCRCContact.setText(crcContact);
        else
            tvCRCContact.setText("-");
        if (!totalTrained.equals(""))
            tvTotalTrained.setText(totalTrained);
        else
            tvTotalTrained.setText("-");

        // Text fields that may be absent show "-" when null or empty, while the count fields from
        // here on show "0" instead.
        if (panchayatWard != null && !panchayatWard.equals(""))
            tvPanchayatWard.setText(panchayatWard);
        else
            tvPanchayatWard.setText("-");
        if (villageCommunity != null && !villageCommunity.equals(""))
            tvVillageCommunity.setText(villageCommunity);
        else
            tvVillageCommunity.setText("-");
        // A missing or empty count displays as "0", but the cached field stays null or empty, so
        // its dialog prefills as blank rather than "0".
        if (trainedSevika != null && !trainedSevika.equals(""))
            tvTrainedSevika.setText(trainedSevika);
        else
            tvTrainedSevika.setText("0");
        if (trainedKishori != null && !trainedKishori.equals(""))
            tvTrainedKishori.setText(trainedKishori);
        else
            tvTrainedKishori.setText("0");
        if (kishorUsingTab != null && !kishorUsingTab.equals(""))
            tvKishoriUsingTab.setText(kishorUsingTab);
        else
            tvKishoriUsingTab.setText("0");
        if (permanentTeachers != null && !permanentTeachers.equals(""))
            tvpermanentTeachers.setText(permanentTeachers);
        else
            tvpermanentTeachers.setText("0");
        if (guestTeachers != null && !guestTeachers.equals(""))
            tvGuestTeachers.setText(guestTeachers);
        else
            tvGuestTeachers.setText("0");


        // Each edit icon passes a fixed code to ShowAlertDialog. The code selects the dialog's
        // title and inputs and, on Save, the cached field, label and database column. Codes 0–5
        // belong to the general-program cards, and 6 onward mostly to the program "25" cards.
        ivEnrollment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(0);
            }
        });
        ivHMName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(1);
            }
        });
        ivHMContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(2);
            }
        });
        ivCRCName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(3);
            }
        });
        ivCRCContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(4);
            }
        });
        ivTotalTrained.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(5);
            }
        });

        // Codes 6 and 7 edit the panchayat/ward and village/community text fields.
        ivPanchayatWard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(6);
            }
        });
        ivVillageCommunity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(7);
            }
        });
        // Code 8 opens the two-field sevika dialog, which saves a JSON object rather than plain
        // text.
        ivSevikaName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(8);
            }
        });
        // Codes 10–12 edit the plain count fields for trained sevika, trained kishori and kishoris
        // using tab.
        ivTrainedSevika.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(10);
            }
        });
        ivTrainedKishori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(11);
            }
        });
        ivKishoriUsingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(12);
            }
        });
        // Code 13 opens the two-field age-group dialog, which is saved as JSON like the sevika
        // dialog.
        ivGroupUsingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(13);
            }
        });
        // Codes 14 and 15 edit the permanent and guest teacher counts.
        ivpermanentTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(14);
            }
        });
        ivGuestTeachers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlertDialog(15);
            }
        });

        // Opens the transfer screen for the same record. The button is visible only when the
        // current user is not the owner.
        btnOwnershipTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SchoolOwnerTransfer.class);
                intent.putExtra("SchoolProgramID", SPID);
                startActivity(intent);
            }
        });

        // Captures a position, shows it, and stores it as {"lat":..,"long":..} in geo_location,
        // the shape onCreate parses. Each step may stop early: on a missing permission, on
        // location being unavailable, or on a zero latitude.
        ivGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any focused view's soft keyboard is hidden first; with nothing focused, this
                // step is skipped.
                View view = SchoolEdit.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // New trackers are built on every click, so no tracker state carries over between
                // clicks apart from what these classes keep themselves.
                gps = new GPSTracker(getApplicationContext(), SchoolEdit.this);

                tracker = new FallbackLocationTracker(getApplicationContext());

                JSONObject gLocation = new JSONObject();

                // Runtime location permission is needed from API 23 on
                if (Build.VERSION.SDK_INT >= 23) {
                    // The request goes out only when both fine and coarse location are denied, and
                    // only fine location is requested. If the system says a rationale should be
                    // shown, a toast gives it before the request.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // ask for permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(SchoolEdit.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Toast.makeText(getApplicationContext(), "Location permission is needed to capture location.", Toast.LENGTH_LONG).show();
                        }
                        // After the request is sent, this click returns without capturing
                        // anything, so the user must tap the icon again once permission has been
                        // granted.
                        ActivityCompat.requestPermissions(SchoolEdit.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                    } else {
                        // If the GPS tracker reports that it cannot get a location, its settings
                        // alert is shown instead and nothing is stored.
                        if (gps.canGetLocation()) {
                            // Sources are tried in a fixed order: a current fallback-tracker fix,
                            // then its possibly stale fix, then the GPS tracker's own coordinates.
                            if (tracker.hasLocation()) {
                                Location loc = tracker.getLocation();
                                latitude = loc.getLatitude();
                                longitude = loc.getLongitude();
                            } else if (tracker.hasPossiblyStaleLocation()) {
                                Location lastLoc = tracker.getPossiblyStaleLocation();
                                latitude = lastLoc.getLatitude();
                                longitude = lastLoc.getLongitude();
                            } else {
                                latitude = gps.getLatitude();
                                longitude = gps.getLongitude();
                            }
                            // The fix is rejected when latitude prints as "0.0", which is how
                            // String.valueOf prints a double of exactly 0 (including -0.0 ignoring
                            // case differences only in letters). Only latitude is checked, so a
                            // longitude of 0 is still accepted.
                            if (String.valueOf(latitude).equalsIgnoreCase("0.0")) {
                                Toast.makeText(getApplicationContext(), "Please Click On Capture Location Again", Toast.LENGTH_LONG).show();
                            } else {
                                // The label uses the same "° N,° E" format as onCreate. The JSON
                                // stores the coordinates as numbers, and a put or database failure
                                // is only printed after the label has already changed.
                                tvLatitudeLongitude.setText(latitude + "° N," + longitude + "° E");

                                try {
                                    gLocation.put("lat", latitude);
                                    gLocation.put("long", longitude);
                                    dbHelper.open();
                                    dbHelper.updateSchool(SPID, "geo_location", gLocation.toString());
                                    dbHelper.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {

                            gps.showSettingsAlert();
                        }
                    }
                } else {
                    // Before API 23, no runtime permission is needed, so capture runs directly
                    // with the same source order. Messages appear as Snackbars on the scroll view,
                    // and a good fix is also echoed in one.
                    if (gps.canGetLocation()) {
                        if (tracker.hasLocation()) {
                            Location loc = tracker.getLocation();
                            latitude = loc.getLatitude();
                            longitude = loc.getLongitude();
                        } else if (tracker.hasPossiblyStaleLocation()) {
                            Location lastLoc = tracker.getPossiblyStaleLocation();
                            latitude = lastLoc.getLatitude();
                            longitude = lastLoc.getLongitude();
                        } else {
                            latitude = gps.getLatitude();
                            longitude = gps.getLongitude();
                        }
                        // The same zero-latitude check as the API 23+ branch, reported with a
                        // Snackbar instead of a Toast.
                        if (String.valueOf(latitude).equalsIgnoreCase("0.0")) {
                            Snackbar.make(scrollView, "Please Click On Capture Location Again", Snackbar.LENGTH_SHORT).setActionTextColor(Color.CYAN).show();
                        } else {
                            Snackbar.make(scrollView, "Your Location is, \nLatitude: " + latitude + "\nLongitude: " + longitude, Snackbar.LENGTH_SHORT).setActionTextColor(Color.CYAN).show();
                            tvLatitudeLongitude.setText(latitude + "° N," + longitude + "° E");
                            // Same storage step as the API 23+ branch: the label is set first,
                            // then the JSON is written under geo_location.
                            try {
                                gLocation.put("lat", latitude);
                                gLocation.put("long", longitude);
                                dbHelper.open();
                                dbHelper.updateSchool(SPID, "geo_location", gLocation.toString());
                                dbHelper.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        gps.showSettingsAlert();
                    }
                }
            }
        });
    }

    /**
     * Builds and shows a one-off edit dialog for the field chosen by whichContainer, prefilled
     * from the cached values. The Save listener captures whichContainer, which is never
     * reassigned, so it sees the same code. An unknown code gives a dialog with the layout
     * defaults whose Save does nothing.
     */
    private void ShowAlertDialog(int whichContainer) {
        // The layout is inflated fresh on every call, so the field references below always belong
        // to this dialog, and no input text carries over from a previous one.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflateView != null)
            inflateView = null;

        inflateView = layoutInflater.inflate(R.layout.layout_school_update, null);

        tvPUTitle = (TextView) inflateView.findViewById(R.id.pu_title);
        etPUEnter1 = (EditText) inflateView.findViewById(R.id.pu_enter_1);
        etPUEnter2 = (EditText) inflateView.findViewById(R.id.pu_enter_2);
        etPUEnter3 = (EditText) inflateView.findViewById(R.id.pu_enter_3);
        etPUEnter4 = (EditText) inflateView.findViewById(R.id.pu_enter_4);
        etPUEnter5 = (EditText) inflateView.findViewById(R.id.pu_enter_5);
        etPUEnter6 = (EditText) inflateView.findViewById(R.id.pu_enter_6);
        etPUEnter7 = (EditText) inflateView.findViewById(R.id.pu_enter_7);
        etPUEnter8 = (EditText) inflateView.findViewById(R.id.pu_enter_8);
        etPUEnter9 = (EditText) inflateView.findViewById(R.id.pu_enter_9);
        etPUEnter10 = (EditText) inflateView.findViewById(R.id.pu_enter_10);
        etPUEnter11 = (EditText) inflateView.findViewById(R.id.pu_enter_11);
        etPUEnter12 = (EditText) inflateView.findViewById(R.id.pu_enter_12);
        etPUEnter13 = (EditText) inflateView.findViewById(R.id.pu_enter_13);
        etPUEnter14 = (EditText) inflateView.findViewById(R.id.pu_enter_14);


        // Only the title, hints, input types, visibility and prefill differ per code; the same
        // layout and buttons serve every case.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Enrollment has three layouts: age bands 3+/4+/5+ for program "25", two bands for "29",
        // and class fields STD1–STD10 for every other program.
        if (whichContainer == 0) {
            // Enrollment
            if (pID.equals("25")) {
                tvPUTitle.setText("Edit Age Enrollments");
                etPUEnter1.setHint("Age 3+");
                etPUEnter2.setHint("Age 4+");
                etPUEnter3.setHint("Age 5+");

                etPUEnter1.setVisibility(View.VISIBLE);
                etPUEnter2.setVisibility(View.VISIBLE);
                etPUEnter3.setVisibility(View.VISIBLE);

                etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter2.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter3.setInputType(InputType.TYPE_CLASS_NUMBER);

                try {
                    // The prefill source is std3 as loaded, replaced by map once an enrollment has
                    // been saved on this screen, so the dialog shows the latest save rather than
                    // stale data.
                    JSONObject jsonObject = null;
                    if (!std3.equals("")) {
                        jsonObject = new JSONObject(std3);
                    }
                    if (map != null) {
                        jsonObject = new JSONObject(map);
                    }
                    if (jsonObject != null) {
                        Iterator i = jsonObject.keys();
                        while (i.hasNext()) {
                            String key = i.next().toString();
                            String value = jsonObject.getString(key);
                            // Only the three age keys are recognized; any other key in the JSON is
                            // ignored here.
                            if (key.equals("Age_3+")) {
                                etPUEnter1.setText(value);
                                etPUEnter1.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("Age_4+")) {
                                etPUEnter2.setText(value);
                                etPUEnter2.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("Age_5+")) {
                                etPUEnter3.setText(value);
                                etPUEnter3.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pID.equals("29")) {
                tvPUTitle.setText("Edit Age Enrollments");
                etPUEnter1.setHint("Age 3 to 4.5+");
                etPUEnter2.setHint("Age 4.5+");

                etPUEnter1.setVisibility(View.VISIBLE);
                etPUEnter2.setVisibility(View.VISIBLE);

                etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter2.setInputType(InputType.TYPE_CLASS_NUMBER);

                try {
                    JSONObject jsonObject = null;
                    if (!std3.equals("")) {
                        jsonObject = new JSONObject(std3);
                    }
                    if (map != null) {
                        jsonObject = new JSONObject(map);
                    }
                    if (jsonObject != null) {
                        Iterator i = jsonObject.keys();
                        while (i.hasNext()) {
                            String key = i.next().toString();
                            String value = jsonObject.getString(key);
                            if (key.equals("Age_3_to_4.5")) {
                                etPUEnter1.setText(value);
                                etPUEnter1.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("Age_4.5+")) {
                                etPUEnter2.setText(value);
                                etPUEnter2.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tvPUTitle.setText("Edit Class Enrollments");
                etPUEnter1.setHint("STD1");
                etPUEnter2.setHint("STD2");
                etPUEnter3.setHint("STD3");
                etPUEnter4.setHint("STD4");
                etPUEnter5.setHint("STD5");
                etPUEnter6.setHint("STD6");
                etPUEnter7.setHint("STD7");
                etPUEnter8.setHint("STD8");
                etPUEnter9.setHint("STD9");
                etPUEnter10.setHint("STD10");

                // Field 1 is hidden first, and each class field is shown when supporting_classes
                // contains that class number as text. A stored value for a class also makes its
                // field visible.
                etPUEnter1.setVisibility(View.GONE);
                if (supporting_classes.contains("1"))
                    etPUEnter1.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("2"))
                    etPUEnter2.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("3"))
                    etPUEnter3.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("4"))
                    etPUEnter4.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("5"))
                    etPUEnter5.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("6"))
                    etPUEnter6.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("7"))
                    etPUEnter7.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("8"))
                    etPUEnter8.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("9"))
                    etPUEnter9.setVisibility(View.VISIBLE);
                if (supporting_classes.contains("10"))
                    etPUEnter10.setVisibility(View.VISIBLE);

                // Every class field gets a numeric keyboard, whether or not it ends up visible.
                etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter2.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter3.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter4.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter5.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter6.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter7.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter8.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter9.setInputType(InputType.TYPE_CLASS_NUMBER);
                etPUEnter10.setInputType(InputType.TYPE_CLASS_NUMBER);

                // Uses the same std3-or-map source choice as the age layouts, mapping keys "STD1"
                // to "STD10" onto fields 1 to 10.
                try {
                    JSONObject jsonObject = null;
                    if (!std3.equals("")) {
                        jsonObject = new JSONObject(std3);
                    }
                    if (map != null) {
                        jsonObject = new JSONObject(map);
                    }
                    if (jsonObject != null) {
                        Iterator i = jsonObject.keys();
                        while (i.hasNext()) {
                            String key = i.next().toString();
                            String value = jsonObject.getString(key);
                            if (key.equals("STD1")) {
                                etPUEnter1.setText(value);
                                etPUEnter1.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD2")) {
                                etPUEnter2.setText(value);
                                etPUEnter2.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD3")) {
                                etPUEnter3.setText(value);
                                etPUEnter3.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD4")) {
                                etPUEnter4.setText(value);
                                etPUEnter4.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD5")) {
                                etPUEnter5.setText(value);
                                etPUEnter5.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD6")) {
                                etPUEnter6.setText(value);
                                etPUEnter6.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD7")) {
                                etPUEnter7.setText(value);
                                etPUEnter7.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD8")) {
                                etPUEnter8.setText(value);
                                etPUEnter8.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD9")) {
                                etPUEnter9.setText(value);
                                etPUEnter9.setVisibility(View.VISIBLE);
                            }
                            if (key.equals("STD10")) {
                                etPUEnter10.setText(value);
                                etPUEnter10.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (whichContainer == 1) {
            tvPUTitle.setText("Edit HM/TIC Name");
            etPUEnter1.setHint("HM/TIC Name");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT);
            etPUEnter1.setText(hmName);
        } else if (whichContainer == 2) {
            tvPUTitle.setText("Edit HM/TIC Contact");
            etPUEnter1.setHint("HM/TIC Contact");
            // Contact numbers use the phone keyboard; the count fields below use the number
            // keyboard.
            etPUEnter1.setInputType(InputType.TYPE_CLASS_PHONE);
            etPUEnter1.setText(hmContact);
        } else if (whichContainer == 3) {
            tvPUTitle.setText("Edit CRCC Name");
            etPUEnter1.setHint("CRCC Name");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT);
            etPUEnter1.setText(crcName);
        } else if (whichContainer == 4) {
            tvPUTitle.setText("Edit CRCC Contact");
            etPUEnter1.setHint("CRCC Contact");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_PHONE);
            etPUEnter1.setText(crcContact);
        } else if (whichContainer == 5) {
            tvPUTitle.setText("Edit Trained Teachers");
            etPUEnter1.setHint("Trained Teachers");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText(totalTrained);
        } else if (whichContainer == 6) {
            tvPUTitle.setText("Edit Panchayat/Ward");
            etPUEnter1.setHint("Panchayat/Ward");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT);
            etPUEnter1.setText(panchayatWard);
        } else if (whichContainer == 7) {
            tvPUTitle.setText("Edit Village/Community");
            etPUEnter1.setHint("Village/Community");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT);
            etPUEnter1.setText(villageCommunity);
        } else if (whichContainer == 8) {
            tvPUTitle.setText("Edit Sevika Information");
            etPUEnter1.setHint("Sevika Name");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_TEXT);
            etPUEnter1.setText("");
            etPUEnter2.setHint("Sevika Number");
            etPUEnter2.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter2.setText("");
            etPUEnter2.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = null;
                // sevikaInfo is parsed only before the first save, while it still holds JSON.
                // After a save it holds display text, so sevikaMap is used instead.
                if (sevikaMap == null && !sevikaInfo.equals("")) {
                    jsonObject = new JSONObject(sevikaInfo);
                }
                if (sevikaMap != null) {
                    jsonObject = new JSONObject(sevikaMap);
                }
                if (jsonObject != null) {
                    Iterator i = jsonObject.keys();
                    while (i.hasNext()) {
                        String key = i.next().toString();
                        String value = jsonObject.getString(key);
                        if (key.equals("Name")) {
                            etPUEnter1.setText(value);
                        }
                        if (key.equals("Number")) {
                            etPUEnter2.setText(value);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (whichContainer == 10) {
            tvPUTitle.setText("Edit No. of Trained Sevika/Sahaika (2017-18)");
            etPUEnter1.setHint("Trained Sevika/Sahaika");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText(trainedSevika);
        } else if (whichContainer == 11) {
            tvPUTitle.setText("No. of Trained Kishori (2017-18)");
            etPUEnter1.setHint("Trained Kishori");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText(trainedKishori);
        } else if (whichContainer == 12) {
            tvPUTitle.setText("No. of Kishoris using tab");
            etPUEnter1.setHint("Kishoris using tab");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText(kishorUsingTab);
        } else if (whichContainer == 13) {
            tvPUTitle.setText("No. of Groups using tab");
            etPUEnter1.setHint("3-6 Age");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText("");
            etPUEnter2.setHint("6-10 Age");
            etPUEnter2.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter2.setText("");
            etPUEnter2.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = null;
                // groupUsingTab is parsed only before the first save; afterwards it holds display
                // text and groupMap takes over.
                if (groupMap == null && !groupUsingTab.equals("")) {
                    jsonObject = new JSONObject(groupUsingTab);
                }
                if (groupMap != null) {
                    jsonObject = new JSONObject(groupMap);
                }
                if (jsonObject != null) {
                    Iterator i = jsonObject.keys();
                    while (i.hasNext()) {
                        String key = i.next().toString();
                        String value = jsonObject.getString(key);
                        if (key.equals("3-6")) {
                            etPUEnter1.setText(value);
                        }
                        if (key.equals("6-10")) {
                            etPUEnter2.setText(value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (whichContainer == 14) {
            tvPUTitle.setText("Permanent");
            etPUEnter1.setHint("Permanent");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText(permanentTeachers);
        } else if (whichContainer == 15) {
            tvPUTitle.setText("Guest");
            etPUEnter1.setHint("Guest");
            etPUEnter1.setInputType(InputType.TYPE_CLASS_NUMBER);
            etPUEnter1.setText(guestTeachers);
        }

        // Save runs only when the button is tapped. It branches on the same code, updates the
        // cached field and label first, then writes one column for SPID.
        builder.setView(inflateView)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read up front for the single-value codes; the multi-field codes read
                        // their fields directly instead.
                        String value = etPUEnter1.getText().toString();
                        if (whichContainer == 0) {
                            // A new map is built on every save from the non-empty fields only, so
                            // clearing a field removes its key. Clearing all fields stores "{}".
                            map = new HashMap<>();
                            if (pID.equals("25") || pID.equals("29")) {
                                if (pID.equals("25")) {
                                    if (!etPUEnter1.getText().toString().equals("")) {
                                        map.put("Age_3+", etPUEnter1.getText().toString());
                                    }
                                    if (!etPUEnter2.getText().toString().equals("")) {
                                        map.put("Age_4+", etPUEnter2.getText().toString());
                                    }
                                    if (!etPUEnter3.getText().toString().equals("")) {
                                        map.put("Age_5+", etPUEnter3.getText().toString());
                                    }
                                } else if (pID.equals("29")) {
                                    if (!etPUEnter1.getText().toString().equals("")) {
                                        map.put("Age_3_to_4.5", etPUEnter1.getText().toString());
                                    }
                                    if (!etPUEnter2.getText().toString().equals("")) {
                                        map.put("Age_4.5+", etPUEnter2.getText().toString());
                                    }
                                }
                            } else {
                                if (!etPUEnter1.getText().toString().equals("")) {
                                    map.put("STD1", etPUEnter1.getText().toString());
                                }
                                if (!etPUEnter2.getText().toString().equals("")) {
                                    map.put("STD2", etPUEnter2.getText().toString());
                                }
                                if (!etPUEnter3.getText().toString().equals("")) {
                                    map.put("STD3", etPUEnter3.getText().toString());
                                }
                                if (!etPUEnter4.getText().toString().equals("")) {
                                    map.put("STD4", etPUEnter4.getText().toString());
                                }
                                if (!etPUEnter5.getText().toString().equals("")) {
                                    map.put("STD5", etPUEnter5.getText().toString());
                                }
                                if (!etPUEnter6.getText().toString().equals("")) {
                                    map.put("STD6", etPUEnter6.getText().toString());
                                }
                                if (!etPUEnter7.getText().toString().equals("")) {
                                    map.put("STD7", etPUEnter7.getText().toString());
                                }
                                if (!etPUEnter8.getText().toString().equals("")) {
                                    map.put("STD8", etPUEnter8.getText().toString());
                                }
                                if (!etPUEnter9.getText().toString().equals("")) {
                                    map.put("STD9", etPUEnter9.getText().toString());
                                }
                                if (!etPUEnter10.getText().toString().equals("")) {
                                    map.put("STD10", etPUEnter10.getText().toString());
                                }
                            }

                            // TreeMap orders the keys as strings, so class keys come out as STD1,
                            // STD10, STD2, and that is the order the JSONObject is built from.
                            TreeMap<String, String> sortedMap = new TreeMap<>(map);
                            JSONObject jsonObject = new JSONObject(sortedMap);
                            try {

                                // Rebuilds the display text in the same " key : value\n " form
                                // used by onCreate, then stores the JSON under std_three.
                                std = " ";
                                Iterator i = jsonObject.keys();
                                String key = "";
                                while (i.hasNext()) {
                                    key = i.next().toString();
                                    std += key + " : " + jsonObject.getString(key) + "\n ";
                                }
                            } catch (Throwable tx) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + jsonObject + "\"");
                            }

                            tvEnrollment.setText(std);

                            dbHelper.open();
                            // std3 itself is not changed here; later dialogs on this screen
                            // prefill from map instead.
                            dbHelper.updateSchool(SPID, "std_three", jsonObject.toString());
                            dbHelper.close();

                        } else if (whichContainer == 1) {
                            // An empty entry is saved as an empty string and shown blank. The next
                            // onCreate shows "-" for it.
                            hmName = value;
                            tvHMName.setText(hmName);

                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "hm_name", value);
                            dbHelper.close();
                        } else if (whichContainer == 2) {
                            hmContact = value;
                            tvHMContact.setText(hmContact);

                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "hm_contact", value);
                            dbHelper.close();
                        } else if (whichContainer == 3) {
                            crcName = value;
                            tvCRCName.setText(crcName);

                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "crc_name", value);
                            dbHelper.close();
                        } else if (whichContainer == 4) {
                            crcContact = value;
                            tvCRCContact.setText(crcContact);

                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "crc_contact", value);
                            dbHelper.close();
                        } else if (whichContainer == 5) {
                            totalTrained = value;
                            tvTotalTrained.setText(totalTrained);

                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "total_trained", value);
                            dbHelper.close();
                        } else if (whichContainer == 6) {
                            // The program "25" text fields save the same way, an empty entry
                            // becoming an empty value, under columns named panchayatWard and
                            // villageCommunity.
                            panchayatWard = value;
                            tvPanchayatWard.setText(panchayatWard);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "panchayatWard", value);
                            dbHelper.close();
                        } else if (whichContainer == 7) {
                            villageCommunity = value;
                            tvVillageCommunity.setText(villageCommunity);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "villageCommunity", value);
                            dbHelper.close();
                        } else if (whichContainer == 8) {
                            // Only non-empty fields are kept, so saving with both fields blank
                            // stores "{}" and shows a single space.
                            sevikaMap = new HashMap<>();

                            if (!etPUEnter1.getText().toString().equals("")) {
                                sevikaMap.put("Name", etPUEnter1.getText().toString());
                            }
                            if (!etPUEnter2.getText().toString().equals("")) {
                                sevikaMap.put("Number", etPUEnter2.getText().toString());
                            }


                            TreeMap<String, String> sortedMap = new TreeMap<>(sevikaMap);
                            JSONObject jsonObject = new JSONObject(sortedMap);
                            try {

                                // From here on, sevikaInfo holds display text, not JSON, which is
                                // why the sevika dialog then reads sevikaMap instead.
                                sevikaInfo = " ";
                                Iterator i = jsonObject.keys();
                                String key = "";
                                while (i.hasNext()) {
                                    key = i.next().toString();
                                    sevikaInfo += key + " : " + jsonObject.getString(key) + "\n ";
                                }
                            } catch (Throwable tx) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + jsonObject + "\"");
                            }

                            tvSevikaName.setText(sevikaInfo);

                            dbHelper.open();
                            // The stored value is the JSON object, for example
                            // {"Name":"A","Number":"9"}, not the display text.
                            dbHelper.updateSchool(SPID, "sevika_info", jsonObject.toString());
                            dbHelper.close();
                        } else if (whichContainer == 10) {
                            // Count codes save the entered text as typed; the number keyboard
                            // limits input but nothing here parses it.
                            trainedSevika = value;
                            tvTrainedSevika.setText(trainedSevika);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "trained_sevika_sahaika", value);
                            dbHelper.close();
                        } else if (whichContainer == 11) {
                            trainedKishori = value;
                            tvTrainedKishori.setText(trainedKishori);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "trained_kishori", value);
                            dbHelper.close();
                        } else if (whichContainer == 12) {
                            kishorUsingTab = value;
                            tvKishoriUsingTab.setText(kishorUsingTab);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "kishoris_using_tab", value);
                            dbHelper.close();
                        } else if (whichContainer == 13) {
                            // Same pattern as the sevika save: non-empty fields only, keys "3-6"
                            // and "6-10", sorted before conversion to JSON.
                            groupMap = new HashMap<>();

                            if (!etPUEnter1.getText().toString().equals("")) {
                                groupMap.put("3-6", etPUEnter1.getText().toString());
                            }
                            if (!etPUEnter2.getText().toString().equals("")) {
                                groupMap.put("6-10", etPUEnter2.getText().toString());
                            }


                            TreeMap<String, String> sortedMap = new TreeMap<>(groupMap);
                            JSONObject jsonObject = new JSONObject(sortedMap);

                            try {

                                // groupUsingTab now holds display text, so the next group dialog
                                // reads groupMap.
                                groupUsingTab = " ";
                                Iterator i = jsonObject.keys();
                                String key = "";
                                while (i.hasNext()) {
                                    key = i.next().toString();
                                    groupUsingTab += key + " : " + jsonObject.getString(key) + "\n ";
                                }
                            } catch (Throwable tx) {
                                Log.e("My App", "Could not parse malformed JSON: \"" + jsonObject + "\"");
                            }

                            tvGroupUsingTab.setText(groupUsingTab);
                            dbHelper.open();
                            // The JSON form, not the display text, goes to age_groups_using_tab.
                            dbHelper.updateSchool(SPID, "age_groups_using_tab", jsonObject.toString());
                            dbHelper.close();
                        } else if (whichContainer == 14) {
                            // The teacher counts save the typed text unchanged, as the other count
                            // codes do.
                            permanentTeachers = value;
                            tvpermanentTeachers.setText(permanentTeachers);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "permanent_teachers", value);
                            dbHelper.close();
                        } else if (whichContainer == 15) {
                            guestTeachers = value;
                            tvGuestTeachers.setText(guestTeachers);
                            dbHelper.open();
                            dbHelper.updateSchool(SPID, "guest_teachers", value);
                            dbHelper.close();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog; the cached fields, labels and database
                        // stay as they were.
                        dialog.cancel();
                    }
                });
        // show() displays the dialog built from this builder; nothing is kept from the dialog once
        // it closes.
        builder.create();
        builder.show();
    }


    /**
     * The Up arrow enabled in onCreate finishes the activity. Every edit has already been written
     * at save time, so no state is lost.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
