/*
 * Shows a screen for one training level whose heading and legend text are built from the "level"
 * string in the starting intent. A floating button opens LevelAddParametersActivity with that same
 * level string. The toolbar up arrow and the back key both hand RESULT_OK to the caller before the
 * screen closes. A nested list adapter renders DONewVist records into the shared visit row layout,
 * reusing row views through a tagged view holder.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DONewVist;
import com.syvitix.govpartner.R;

import java.util.ArrayList;

public class TrainingInformationLevelActivity extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    /**
     * Read once from the "level" extra in onCreate and forwarded unchanged to the add screen; if
     * the extra is absent this is null and the labels read "null Level" and "null Name".
     */
    private String level;
    private TextView tvLevel, tvLevelLegend;
    private FloatingActionButton btnAdd;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_information_level2);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // above, so these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvLevel = findViewById(R.id.tv_level);
        tvLevelLegend = findViewById(R.id.tv_level_legend);
        btnAdd = findViewById(R.id.btn_add);

        intent = getIntent();
        level = intent.getStringExtra("level");
        // Example: a level of "District" shows "District Level" here and "District Name" as the
        // legend.
        tvLevel.setText(level + " Level");
        tvLevelLegend.setText(level + " Name");

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same level string is passed on under the same key, so the add screen works
                // on the level shown here.
                Intent addIntent = new Intent(context, LevelAddParametersActivity.class);
                addIntent.putExtra("level", level);
                startActivity(addIntent);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem){
        int id = menuItem.getItemId();
        // Only the toolbar's up arrow is handled here; every other menu item goes straight to the
        // superclass.
        if (id == android.R.id.home) {
            // A caller waiting for a result gets RESULT_OK whether the user leaves by the up arrow
            // or the back key.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed () {
        // The result must be set before finish so it is delivered to the caller.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    private void refreshActivity() {

    }

    /**
     * Adapts a list of DONewVist records to rows of the visit layout, using each row's position as
     * its id.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;

        ArrayList<DONewVist> doVisits = new ArrayList<>();

        public CustomAdapter(ArrayList<DONewVist> visits) {
            // Keeps a reference to the list it is given, so the rows reflect that list object.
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
            // The id is just the position, so ids shift whenever items are added or removed.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VHVisit vhVisit = new VHVisit();
            // A fresh holder is created on every call but is only kept on first inflation; a
            // recycled row swaps in the holder stored in its tag, so findViewById runs once per
            // row view.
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

            // Active "0" shows the active-status badge and any other value hides it; both branches
            // set visibility because a recycled row keeps whatever state it had before. Active
            // must be non-null here.
            if (doVisits.get(position).Active.equals("0")) {
                vhVisit.activeStatus.setVisibility(View.VISIBLE);
            } else {
                vhVisit.activeStatus.setVisibility(View.GONE);
            }

            // Same rule for Sync: "0" shows the sync badge, anything else hides it; Sync must be
            // non-null.
            if (doVisits.get(position).Sync.equals("0")) {
                vhVisit.syncStatus.setVisibility(View.VISIBLE);
            } else {
                vhVisit.syncStatus.setVisibility(View.GONE);
            }

            // Only the date and attendance come from the record; the other holder views are not
            // filled here.
            vhVisit.tvDate.setText(doVisits.get(position).VisitDate);
            vhVisit.tvAttendance.setText(doVisits.get(position).Attendance);
            // The listener is set again on every bind so the dialog belongs to the row now shown.
            vhVisit.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Are you sure you want to delete this visit?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel only dismisses the dialog and leaves the data
                                    // untouched.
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
         * Caches the child views of one visit row so that binding does not repeat the lookups.
         */
        class VHVisit {
            RelativeLayout activeStatus, syncStatus, container;
            TextView tvDate, tvAttendance, tvClassUnderway, tvGrouping, tvActivities, tvTLM, tvEngagement, applicableClass;
            ImageView ivDelete;
        }
    }
}
