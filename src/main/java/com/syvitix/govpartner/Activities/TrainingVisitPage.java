/*
 * Lists the training visits of one batch, loading them from DBHelper by program ID and batch ID
 * taken from the intent, with the batch name shown above the list. A tooltip points at the
 * floating button when the batch has no visits, and that button opens AddTrainingVisit for a
 * result. On RESULT_OK, and after any delete, refreshActivity re-queries the visits and installs a
 * new adapter. Each row pulls three answer legends for its visit to fill attendance, class
 * underway and applicable class. Tapping a row opens TrainingVisitView, and the delete icon
 * removes the visit after confirmation. Every database access is bracketed by open and close on
 * the shared dbHelper.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import com.syvitix.govpartner.Database.DOTrainingVisit;
import com.syvitix.govpartner.Database.DOTrainingVisitData;
import com.syvitix.govpartner.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.HashMap;

public class TrainingVisitPage extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    ArrayList<DOTrainingVisit> visitList;
    CustomAdapter customAdapter;
    FloatingActionButton fabNewVisit;
    ListView visitListView;
    TextView tvBatchName;
    /**
     * The "" defaults are replaced in onCreate by getStringExtra, which yields null for any extra
     * the intent lacks. ID is the batch id, as the "BatchID" extra sent to TrainingVisitView
     * shows.
     */
    private String ID = "", PID = "", TotalTrainingDays = "", ParticipantsExpected = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_visit_page);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        fabNewVisit = findViewById(R.id.new_visit);
        visitListView = findViewById(R.id.visit_list);
        tvBatchName = findViewById(R.id.batch_name);

        Intent intent = getIntent();
        ID = intent.getStringExtra("ID");
        PID = intent.getStringExtra("ProgramID");
        TotalTrainingDays = intent.getStringExtra("TotalTrainingDays");
        ParticipantsExpected = intent.getStringExtra("ParticipantsExpected");

        // The batch name and the visit list are read inside one open session, which is closed
        // before any UI work.
        dbHelper.open();
        tvBatchName.setText(dbHelper.getBatchName(PID, ID));
        visitList = new ArrayList<>();
        visitList = dbHelper.getTrainingVisitData(PID, ID);
        dbHelper.close();
        // The hint appears only when the batch has no visits yet, pointing the user at the add
        // button.
        if (visitList.size() == 0) {
            SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
                    .anchorView(fabNewVisit)
                    .text(" Click here to add New Visit ")
                    .textColor(Color.WHITE)
                    .gravity(48)
                    .animated(true)
                    .transparentOverlay(false)
                    .build();
            tooltip.show();
        }
        // The adapter reads the same list object that was just loaded.
        customAdapter = new CustomAdapter(visitList);
        visitListView.setAdapter(customAdapter);
        fabNewVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four values are passed on under the keys this screen received them with, so
                // AddTrainingVisit works on the same batch.
                Intent i = new Intent(context, AddTrainingVisit.class);
                i.putExtra("ID", ID);
                i.putExtra("ProgramID", PID);
                i.putExtra("TotalTrainingDays", TotalTrainingDays);
                i.putExtra("ParticipantsExpected", ParticipantsExpected);
                // The request code is not checked in onActivityResult; only the result code
                // matters there.
                startActivityForResult(i, 666);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only when the add screen reports RESULT_OK; any other result leaves
        // it as it is.
        if (resultCode == RESULT_OK) {
            refreshActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Up and back both return RESULT_OK so the screen that opened this one can react the
            // same way.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Re-queries the visits for the current program and batch and sets a new adapter instead of
     * notifying the old one, so the list view rebuilds from fresh data. It is used after an add
     * and after a delete.
     */
    private void refreshActivity() {
        visitList = new ArrayList<>();
        dbHelper.open();
        visitList = dbHelper.getTrainingVisitData(PID, ID);
        dbHelper.close();
        customAdapter = new CustomAdapter(visitList);
        visitListView.setAdapter(customAdapter);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    /**
     * Binds DOTrainingVisit records to visit rows, looking up per-visit answers from the database
     * as each row is bound.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;

        ArrayList<DOTrainingVisit> doVisits = new ArrayList<>();

        public CustomAdapter(ArrayList<DOTrainingVisit> visits) {
            // The adapter keeps the list reference passed in.
            doVisits = visits;
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return doVisits.size();
        }

        @Override
        public Object getItem(int i) {
            return doVisits.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position, so it changes when rows are removed.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VHVisit vhVisit = new VHVisit();
            // Child lookups and setTag happen only on first inflation; a recycled row reuses its
            // stored holder and the new one is discarded.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_visit, null);
                vhVisit.container = convertView.findViewById(R.id.visit_inflater);
                vhVisit.syncStatus = convertView.findViewById(R.id.visit_sync_status);
                vhVisit.activeStatus = convertView.findViewById(R.id.visit_active_status);
                vhVisit.tvDate = convertView.findViewById(R.id.visit_date);
                vhVisit.tvAttendance = convertView.findViewById(R.id.visit_attendance);
                vhVisit.tvClassUnderway = convertView.findViewById(R.id.visit_class_underway);
                vhVisit.tvGrouping = convertView.findViewById(R.id.visit_grouping);
                vhVisit.tvActivities = convertView.findViewById(R.id.visit_activities);
                vhVisit.tvTLM = convertView.findViewById(R.id.visit_tlm);
                vhVisit.tvEngagement = convertView.findViewById(R.id.visit_engagement);
                vhVisit.ivDelete = convertView.findViewById(R.id.visit_delete);
                vhVisit.applicableClass = convertView.findViewById(R.id.visit_applicable_class);
                convertView.setTag(vhVisit);
            } else {
                vhVisit = (VHVisit) convertView.getTag();
            }

            // Active "0" shows the active badge and any other value hides it; setting both ways
            // matters because row views are recycled. Active must be non-null.
            if (doVisits.get(position).Active.equals("0")) {
                vhVisit.activeStatus.setVisibility(View.VISIBLE);
            } else {
                vhVisit.activeStatus.setVisibility(View.GONE);
            }

            // Sync "0" shows the not-synced badge and any other value hides it; Sync must be
            // non-null.
            if (doVisits.get(position).Sync.equals("0")) {
                vhVisit.syncStatus.setVisibility(View.VISIBLE);
            } else {
                vhVisit.syncStatus.setVisibility(View.GONE);
            }

            vhVisit.tvDate.setText(doVisits.get(position).VisitDate);
            HashMap<String, DOTrainingVisitData> attendanceHashMap = new HashMap<>();
            HashMap<String, DOTrainingVisitData> classUnderwayHashMap = new HashMap<>();
            HashMap<String, DOTrainingVisitData> applicableClassHashMap = new HashMap<>();
            // Each bind opens the database and runs three legend queries, one per code "1", "2"
            // and "3", all keyed by this visit's LocalID, so scrolling repeats these reads for
            // every row shown.
            dbHelper.open();
            attendanceHashMap = dbHelper.getTrainingVisitAnswersForLegends(doVisits.get(position).LocalID, "1");
            classUnderwayHashMap = dbHelper.getTrainingVisitAnswersForLegends(doVisits.get(position).LocalID, "2");
            applicableClassHashMap = dbHelper.getTrainingVisitAnswersForLegends(doVisits.get(position).LocalID, "3");
            dbHelper.close();
            // If the map has no entry for this visit's LocalID, the field shows "N/A". For
            // example, when the code "1" query returns nothing for the visit, attendance reads
            // "N/A".
            if (attendanceHashMap.get(doVisits.get(position).LocalID) != null) {
                vhVisit.tvAttendance.setText(attendanceHashMap.get(doVisits.get(position).LocalID).VisitParamValue);
            } else {
                vhVisit.tvAttendance.setText("N/A");
            }
            // The class underway text comes from the code "2" answers, with the same "N/A"
            // fallback.
            if (classUnderwayHashMap.get(doVisits.get(position).LocalID) != null) {
                vhVisit.tvClassUnderway.setText(classUnderwayHashMap.get(doVisits.get(position).LocalID).VisitParamValue);
            } else {
                vhVisit.tvClassUnderway.setText("N/A");
            }
            // The applicable class text comes from the code "3" answers, with the same "N/A"
            // fallback.
            if (applicableClassHashMap.get(doVisits.get(position).LocalID) != null) {
                vhVisit.applicableClass.setText(applicableClassHashMap.get(doVisits.get(position).LocalID).VisitParamValue);
            } else {
                vhVisit.applicableClass.setText("N/A");
            }

            // Tapping the row opens the visit detail screen, passing the program id, the batch id
            // and the visit's LocalID.
            vhVisit.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, TrainingVisitView.class);
                    i.putExtra("ProgramID", PID);
                    i.putExtra("BatchID", ID);
                    // Position is final, so each listener refers to the row it was bound to;
                    // listeners are reset on every bind for recycled rows.
                    i.putExtra("ID", doVisits.get(position).LocalID);
                    startActivity(i);
                }
            });
            vhVisit.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete this visit?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dbHelper.open();
                                    // Removes the visit by LocalID, passing its Sync flag parsed
                                    // as an int, so Sync must hold integer text.
                                    dbHelper.removeTrainingVisit(doVisits.get(position).LocalID, Integer.parseInt(doVisits.get(position).Sync));
                                    // Training visits go up inside their batch, so the batch is marked for the next sync too.
                                    dbHelper.updateBatchSyncStatusByLID(ID, 0);
                                    dbHelper.close();
                                    // Reloading after the delete removes the row from the list and
                                    // renumbers the remaining positions.
                                    refreshActivity();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes the dialog without touching the database.
                                    dialog.cancel();
                                }
                            });
                    builder.create();
                    builder.show();
                }
            });
            return convertView;
        }

        /**
         * Caches a visit row's child views so binding skips repeated lookups.
         */
        class VHVisit {
            RelativeLayout activeStatus, syncStatus, container;
            TextView tvDate, tvAttendance, tvClassUnderway, tvGrouping, tvActivities, tvTLM, tvEngagement, applicableClass;
            ImageView ivDelete;
        }
    }
}
