/*
 * Shows the visits recorded for one school program and lets the user open, add or delete them.
 * onCreate reads the "SchoolProgramID" and "ProgramID" extras, loads the school name and visit
 * list through DBHelper, shows one of two sets of summary header blocks depending on whether the
 * program id is "11", and binds CustomAdapter to the list. Adding (through AddVisit returning
 * RESULT_OK) and deleting (through the row dialog) both end in refreshActivity, which reloads the
 * list and replaces the adapter. Every database access is wrapped in its own open/close pair on
 * the shared dbHelper, including the per-row lookups made while rows are drawn.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DONewVist;
import com.syvitix.govpartner.Database.DOVisitData;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitPage extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    FloatingActionButton fabNewVisit;
    ListView visitListView;
    DBHelper dbHelper;
    ArrayList<DONewVist> visitList;
    CustomAdapter customAdapter;
    TextView tvSchoolName;
    /**
     * Filled from the launching intent and passed on unchanged to AddVisit and VisitView; it
     * selects whose visits and school name are loaded.
     */
    private String SPID = "";
    /**
     * Must be present in the launching intent, because onCreate and getView call equals on it;
     * "11" switches both the header blocks and the per-row columns.
     */
    private String PID = "";
    /**
     * These three maps are reassigned for every row drawn in getView, keyed by the visit's
     * LocalID, and only read within that same call.
     */
    private HashMap<String, DOVisitData> visitClassUnderway;
    private HashMap<String, DOVisitData> visitMathClass;
    private HashMap<String, DOVisitData> visitScienceClass;
    /**
     * Toggled in label/bulletin pairs so that only one set of legend headers is visible at a time.
     */
    private RelativeLayout classObserved, classObservedBulletin, mathClass, mathClassBulletin, scienceClass, scienceClassBulletin, classUnderway, classUnderwayBulletin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_page);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above; before that the support action bar is not
        // yet attached.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        fabNewVisit = findViewById(R.id.new_visit);
        visitListView = findViewById(R.id.visit_list);
        tvSchoolName = findViewById(R.id.school_name);
        classObserved = findViewById(R.id.class_observed);
        classObservedBulletin = findViewById(R.id.class_observed_bulletin);
        mathClass = findViewById(R.id.math_class);
        mathClassBulletin = findViewById(R.id.math_class_bulletin);
        scienceClass = findViewById(R.id.science_class);
        scienceClassBulletin = findViewById(R.id.science_class_bulletin);
        classUnderway = findViewById(R.id.class_underway);
        classUnderwayBulletin = findViewById(R.id.class_underway_bulletin);
        Intent intent = getIntent();
        SPID = intent.getStringExtra("SchoolProgramID");
        PID = intent.getStringExtra("ProgramID");
        // Both reads happen between open and close so the connection is held only for this setup
        // step.
        dbHelper.open();
        tvSchoolName.setText(dbHelper.getSchoolName(SPID));
        visitList = new ArrayList<>();
        visitList = dbHelper.getVisitData(SPID);
        dbHelper.close();
        // With program "11" the math and science headers are shown and the observed/underway ones
        // hidden; any other program gets the reverse, matching the two column layouts in getView.
        if (PID.equals("11")) {
            classObserved.setVisibility(View.GONE);
            classObservedBulletin.setVisibility(View.GONE);
            classUnderway.setVisibility(View.GONE);
            classUnderwayBulletin.setVisibility(View.GONE);
            mathClass.setVisibility(View.VISIBLE);
            mathClassBulletin.setVisibility(View.VISIBLE);
            scienceClass.setVisibility(View.VISIBLE);
            scienceClassBulletin.setVisibility(View.VISIBLE);
        } else {
            classObserved.setVisibility(View.VISIBLE);
            classObservedBulletin.setVisibility(View.VISIBLE);
            classUnderway.setVisibility(View.VISIBLE);
            classUnderwayBulletin.setVisibility(View.VISIBLE);
            mathClass.setVisibility(View.GONE);
            mathClassBulletin.setVisibility(View.GONE);
            scienceClass.setVisibility(View.GONE);
            scienceClassBulletin.setVisibility(View.GONE);
        }
        // The hint is shown only when the list is empty at creation; refreshActivity does not show
        // it again, even when the last visit is deleted.
        if(visitList.size()==0){
            SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                    .anchorView(fabNewVisit)
                    .text(" Click here to add New Visit ")
                    .textColor(Color.WHITE)
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .transparentOverlay(false)
                    .build();
            tooltip.show();
        }
        customAdapter = new CustomAdapter(visitList);
        visitListView.setAdapter(customAdapter);

        fabNewVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddVisit.class);
                intent.putExtra("SchoolProgramID", SPID);
                intent.putExtra("ProgramID", PID);
                // The result is handled by onActivityResult, which reloads the list when AddVisit
                // finishes with RESULT_OK.
                startActivityForResult(intent, 666);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child activity returning RESULT_OK triggers a
        // reload.
        if (resultCode == RESULT_OK) {
            //Refresh Screen
            refreshActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation reports RESULT_OK to the caller, the same result as the back button.
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    /**
     * Builds a fresh adapter instead of notifying the old one, so the list redraws from the newly
     * read visits and scroll position is not kept.
     */
    private void refreshActivity() {
        visitList = new ArrayList<>();
        dbHelper.open();
        visitList = dbHelper.getVisitData(SPID);
        dbHelper.close();
        customAdapter = new CustomAdapter(visitList);
        visitListView.setAdapter(customAdapter);
    }

    /**
     * Draws one row per DONewVist; the outer activity's PID, dbHelper and the three maps decide
     * what the class columns show.
     */
    private class CustomAdapter extends BaseAdapter {
        ArrayList<DONewVist> doVisits = new ArrayList<>();
        private LayoutInflater layoutInflater = null;

        public CustomAdapter(ArrayList<DONewVist> doVisits) {
            this.doVisits = doVisits;
            // Uses the activity's system service, so the adapter must live no longer than the
            // activity.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return doVisits.size();
        }

        @Override
        public Object getItem(int position) {
            return doVisits.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they change after a delete and refresh.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VHVisit VHVisit;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_visit, null);
                VHVisit = new VHVisit();
                VHVisit.container =  convertView.findViewById(R.id.visit_inflater);
                VHVisit.syncStatus = convertView.findViewById(R.id.visit_sync_status);
                VHVisit.activeStatus = convertView.findViewById(R.id.visit_active_status);
                VHVisit.tvDate = convertView.findViewById(R.id.visit_date);
                VHVisit.tvAttendance = convertView.findViewById(R.id.visit_attendance);
                VHVisit.tvClassUnderway = convertView.findViewById(R.id.visit_class_underway);
                VHVisit.tvGrouping = convertView.findViewById(R.id.visit_grouping);
                VHVisit.tvActivities = convertView.findViewById(R.id.visit_activities);
                VHVisit.tvTLM = convertView.findViewById(R.id.visit_tlm);
                VHVisit.tvEngagement = convertView.findViewById(R.id.visit_engagement);
                VHVisit.ivDelete = convertView.findViewById(R.id.visit_delete);
                VHVisit.applicableClass = convertView.findViewById(R.id.visit_applicable_class);
                // Captured once per inflated view in pixels, so a row shrunk to 11sp for "N/A" can
                // be restored later with COMPLEX_UNIT_PX and the same stored value.
                VHVisit.applicableClassSize = VHVisit.applicableClass.getTextSize();
                VHVisit.classUnderwaySize = VHVisit.tvClassUnderway.getTextSize();
                convertView.setTag(VHVisit);
            } else {
                VHVisit = (VHVisit) convertView.getTag();
            }

            // A value of "0" shows the marker and anything else hides it; the same rule applies to
            // Sync just below.
            if (doVisits.get(position).Active.equals("0")) {
                VHVisit.activeStatus.setVisibility(View.VISIBLE);
            } else {
                VHVisit.activeStatus.setVisibility(View.GONE);
            }
            if (doVisits.get(position).Sync.equals("0")) {
                VHVisit.syncStatus.setVisibility(View.VISIBLE);
            } else {
                VHVisit.syncStatus.setVisibility(View.GONE);
            }
            VHVisit.tvDate.setText(doVisits.get(position).VisitDate);
            VHVisit.tvAttendance.setText(doVisits.get(position).Attendance);
            // Queries the answers with keys "41" and "42" for this visit; the result maps are
            // looked up by LocalID, and a missing entry shows "N/A", e.g. a visit with no "42"
            // answer gets "N/A" in the underway column.
            if (PID.equals("11")) {
                dbHelper.open();
                visitScienceClass = dbHelper.getVisitAnswersForLegends(doVisits.get(position).LocalID, "41");
                visitMathClass = dbHelper.getVisitAnswersForLegends(doVisits.get(position).LocalID, "42");
                dbHelper.close();
                if (visitScienceClass.get(doVisits.get(position).LocalID) != null) {
                    VHVisit.applicableClass.setText(visitScienceClass.get(doVisits.get(position).LocalID).VisitParamValue);
                } else {
                    VHVisit.applicableClass.setText("N/A");
                }
                if (visitMathClass.get(doVisits.get(position).LocalID) != null) {
                    VHVisit.tvClassUnderway.setText(visitMathClass.get(doVisits.get(position).LocalID).VisitParamValue);
                } else {
                    VHVisit.tvClassUnderway.setText("N/A");
                }
            } else {
                // An empty ApplicableClass shows "N/A" at 11sp, while a value such as "5" is shown
                // at the layout's original size stored in applicableClassSize.
                if (doVisits.get(position).ApplicableClass.equals("")) {
                    VHVisit.applicableClass.setText("N/A");
                    VHVisit.applicableClass.setTextSize(11);
                } else {
                    VHVisit.applicableClass.setText(doVisits.get(position).ApplicableClass);
                    VHVisit.applicableClass.setTextSize(TypedValue.COMPLEX_UNIT_PX, VHVisit.applicableClassSize);
                }
                dbHelper.open();
                // Key "1" answers fill the underway column; this branch shows VisitParamValID,
                // whereas the "11" branch shows VisitParamValue.
                visitClassUnderway = dbHelper.getVisitAnswersForLegends(doVisits.get(position).LocalID, "1");
                dbHelper.close();
                if (visitClassUnderway.containsKey(doVisits.get(position).LocalID)) {
                    VHVisit.tvClassUnderway.setText(visitClassUnderway.get(doVisits.get(position).LocalID).VisitParamValID);
                    VHVisit.tvClassUnderway.setTextSize(TypedValue.COMPLEX_UNIT_PX, VHVisit.classUnderwaySize);
                } else {
                    VHVisit.tvClassUnderway.setText("N/A");
                    VHVisit.tvClassUnderway.setTextSize(11);
                }
            }

            //Set ClickListener for items
            VHVisit.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind so that it captures this row's
                    // position rather than the one the recycled view was first drawn for.
                    Intent intent = new Intent(context, VisitView.class);
                    intent.putExtra("SchoolProgramID", SPID);
                    intent.putExtra("ID", doVisits.get(position).LocalID);
                    startActivity(intent);
                }
            });

            // Deletion asks for confirmation first; only "Yes" removes the visit and reloads the
            // list.
            VHVisit.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete this visit?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dbHelper.open();
                                    // Looks up the visit by the position captured at bind time,
                                    // then refreshActivity replaces the adapter so the positions
                                    // match the new list.
                                    dbHelper.removeVisit(doVisits.get(position).LocalID, 0);
                                    dbHelper.close();
                                    refreshActivity();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });

            return convertView;
        }

        /**
         * Holds each row's child views, looked up once at inflation and kept as the view tag so
         * recycled rows skip findViewById.
         */
        class VHVisit {
            RelativeLayout container;
            RelativeLayout syncStatus;
            RelativeLayout activeStatus;
            TextView tvDate;
            TextView tvAttendance;
            TextView tvClassUnderway;
            TextView tvGrouping;
            TextView tvActivities;
            TextView tvTLM;
            TextView tvEngagement;
            ImageView ivDelete;
            TextView applicableClass;
            float applicableClassSize;
            float classUnderwaySize;
        }
    }
}
