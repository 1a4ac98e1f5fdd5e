/*
 * Drawer hub screen with two cards that each start a report screen, VisitReport or
 * AssessmentReport, and a toolbar up arrow that acts as back, so leaving returns to whatever
 * opened it.
 */
package com.syvitix.govpartner.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.syvitix.govpartner.R;

/**
 * Overall report hub from the drawer: opens the visit report or the assessment report, each of
 * which drills down from state level.
 */
public class OverallReport extends AppCompatActivity {

    private Toolbar toolbar;
    private CardView visitReport, assessmentReport;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overall_report);

        // Kept in a field because inside the click listeners below "this" would be the anonymous
        // listener, not the activity that Intent needs.
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow shown here is handled in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Overall Report");

        visitReport = (CardView) findViewById(R.id.visit_report);
        assessmentReport = (CardView) findViewById(R.id.assessment_report);

        visitReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VisitReport.class);
                startActivity(intent);
            }
        });

        assessmentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AssessmentReport.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; returning true marks it handled, so the
        // default handling does not run as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
