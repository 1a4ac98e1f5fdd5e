/*
 * Shows a heading for one training level, built from the "level" string in the starting intent.
 * The toolbar up arrow and the back key both return RESULT_OK to the caller before the screen
 * closes. A nested list adapter renders DONewVist records into the shared visit row layout,
 * reusing row views through a tagged view holder and confirming deletes in a dialog.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class TrainingInformationLevelWiseActivity extends AppCompatActivity {
    Context context;
    Toolbar toolbar;
    DBHelper dbHelper;
    /**
     * Set from the "level" extra in onCreate; when the extra is missing it stays null and the
     * heading reads "null Level".
     */
    private String level;
    private TextView tvLevel;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_information_level_wise);
        context = this;
        dbHelper = new DBHelper(context);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls rely on setSupportActionBar having just installed the toolbar; moved
        // earlier, getSupportActionBar would return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvLevel = findViewById(R.id.tv_level);

        intent = getIntent();
        level = intent.getStringExtra("level");
        // Example: a level of "Block" produces the heading "Block Level".
        tvLevel.setText(level + " Level");
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem){
        int id = menuItem.getItemId();
        // Only the home/up item is handled here; other items fall through to the superclass.
        if (id == android.R.id.home) {
            // The caller sees RESULT_OK on both exits, the up arrow and the back key.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed () {
        // The result is set before finish so it is delivered to the caller.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    private void refreshActivity() {

    }

    /**
     * Binds DONewVist records to rows of the visit layout, with the row position doubling as the
     * item id.
     */
    private class CustomAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = null;

        ArrayList<DONewVist> doVisits = new ArrayList<>();

        public CustomAdapter(ArrayList<DONewVist> visits) {
            // Stores the list reference it was given, so rows read from that same list object.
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
            // Because the id equals the position, it does not follow an item when the list
            // changes.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VHVisit vhVisit = new VHVisit();
            // Only a newly inflated row performs the lookups and stores the holder in its tag; a
            // recycled row takes that holder back and the freshly created one is dropped.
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

            // Active "0" makes the active badge visible and any other value hides it; both cases
            // are set because recycled rows keep their previous visibility. Active must not be
            // null.
            if (doVisits.get(position).Active.equals("0")) {
                vhVisit.activeStatus.setVisibility(View.VISIBLE);
            } else {
                vhVisit.activeStatus.setVisibility(View.GONE);
            }

            // Sync follows the same rule: "0" shows the sync badge and anything else hides it.
            if (doVisits.get(position).Sync.equals("0")) {
                vhVisit.syncStatus.setVisibility(View.VISIBLE);
            } else {
                vhVisit.syncStatus.setVisibility(View.GONE);
            }

            // Only the date and attendance are taken from the record in this adapter.
            vhVisit.tvDate.setText(doVisits.get(position).VisitDate);
            vhVisit.tvAttendance.setText(doVisits.get(position).Attendance);
            // Reassigned on each bind so a recycled row's delete icon refers to the current
            // position.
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
                                    // Cancel just closes the dialog with no change to the data.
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
         * Holds the row's child views so they are looked up once per inflated row.
         */
        class VHVisit {
            RelativeLayout activeStatus, syncStatus, container;
            TextView tvDate, tvAttendance, tvClassUnderway, tvGrouping, tvActivities, tvTLM, tvEngagement, applicableClass;
            ImageView ivDelete;
        }
    }
}
