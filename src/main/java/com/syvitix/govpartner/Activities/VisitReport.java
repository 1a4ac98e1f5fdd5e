package com.syvitix.govpartner.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.syvitix.govpartner.Fragments.DistrictVisitReport;
import com.syvitix.govpartner.Fragments.StateVisitReport;
import com.syvitix.govpartner.R;

/**
 * Hosts the visit report fragments (state, district, block, cluster, school). Each level replaces
 * the one before it in main_fragment_container and adds itself to the back stack, so back and up
 * walk the levels in reverse and close the screen at the state level.
 */
public class VisitReport extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_report);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // After a recreation the fragment manager restores the shown level itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_fragment_container, new StateVisitReport())
                    .commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // DistrictVisitReport has its own up handler, so up is left to it there. If it does
            // not take it, onSupportNavigateUp below still goes back.
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (current instanceof DistrictVisitReport) {
                return false;
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
