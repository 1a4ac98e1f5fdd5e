/*
 * Signs in, opens AggregateReport from the drawer, chooses programme 20 and either extra visit
 * numbers or district depth, then filters. It reads the MPAndroidChart entries and the visit-count
 * text. The first test also opens ComparisonActivity from the "class underway" label. Each helper
 * step waits for the dialog shown last to close before anything is read.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.syvitix.govpartner.Activities.AggregateReport;
import com.syvitix.govpartner.Activities.ComparisonActivity;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.Item;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer → AggregateReport: programme 20 at state 12 with "Visit Number", "Visit 1" and "Visit 2" (sent as 0,3,2).
 * Seed: school 5041 has visits 70/84 and 74/84 (331 Yes, then No), school 5042 one visit 55/67 (331 Yes).
 */
@RunWith(RobolectricTestRunner.class)
public class AggregateReportTest {

    @Test
    public void chartsAttendanceYesNoAndVisitCountsThenComparison() throws Exception {
        AggregateReport report = openReport();
        select(report.findViewById(R.id.spinner_program), 20);
        // The visit-number picker is an AlertDialog list; clicking positions 2 and 3 ticks two
        // more numbers.
        report.findViewById(R.id.spinner_visit_number).performClick();
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        numbers.getListView().performItemClick(null, 2, 2);
        numbers.getListView().performItemClick(null, 3, 3);
        // If filtering showed no new dialog, waitForDialog would watch this one, so it must
        // already be closed.
        numbers.dismiss();
        filter(report);

        // average attendance % per visit: latest (85.1), 3rd (none), 2nd (74/84 = 88.1), rounded
        assertEquals(85f, bar(report.findViewById(R.id.bar_chart), 0).getY(), 0f);
        assertEquals(0f, bar(report.findViewById(R.id.bar_chart), 1).getY(), 0f);
        assertEquals(88f, bar(report.findViewById(R.id.bar_chart), 2).getY(), 0f);
        // "Class underway" (331): latest visits one Yes one No; 2nd visits one No
        BarChart underway = (BarChart) ((LinearLayout) report.findViewById(R.id.ll_chart1)).getChildAt(0);
        assertArrayEquals(new float[]{50f, 50f}, bar(underway, 0).getYVals(), 0f);
        // Stacked values are Yes share then No share, so 5041's second visit answering No gives
        // {0, 100}.
        assertArrayEquals(new float[]{0f, 100f}, bar(underway, 2).getYVals(), 0f);
        // VL counts both schools' latest visits, V3 none, and V2 only 5041's second visit.
        assertEquals("VL: 2\nV3: 0\nV2: 1\n", AppTestSupport.visibleText(report.findViewById(R.id.ll_number_of_visits)));

        report.findViewById(R.id.tv_class_underway).performClick();
        Intent intent = AppTestSupport.waitForStart(report, ComparisonActivity.class);
        ComparisonActivity comparison = Robolectric.buildActivity(ComparisonActivity.class, intent).setup().get();
        LinearLayout chart = comparison.findViewById(R.id.ll_comparison_chart);
        // The comparison chart is added after the activity's requests finish, hence the wait for a
        // child.
        AppTestSupport.waitUntil("comparison chart", () -> chart.getChildCount() > 0);
        // districts of state 12: Bhopal (schools 5041, 5042) and Sehore (no visits)
        assertArrayEquals(new float[]{50f, 50f}, bar((BarChart) chart.getChildAt(0), 0).getYVals(), 0f);
        // A district without visits still gets an entry, with both shares 0.
        assertArrayEquals(new float[]{0f, 0f}, bar((BarChart) chart.getChildAt(0), 1).getYVals(), 0f);
        assertEquals("District wise, % of visits", ((TextView) comparison.findViewById(R.id.comparison_level)).getText().toString());
    }

    @Test
    public void districtDepthSendsTheChosenDistrict() throws Exception {
        AggregateReport report = openReport();
        select(report.findViewById(R.id.spinner_program), 20);
        ((Spinner) report.findViewById(R.id.spinner_report_depth)).setSelection(1);
        Spinner districts = report.findViewById(R.id.spinner_district);
        // The district list arrives from the server, so the test waits until its adapter holds 3
        // entries.
        AppTestSupport.waitUntil("districts", () -> districts.getAdapter() != null && districts.getAdapter().getCount() == 3);
        // Sehore holds programme 20 schools but no visits of them
        select(districts, 102);
        filter(report);

        assertEquals(0f, bar(report.findViewById(R.id.bar_chart), 0).getY(), 0f);
        // With no visits the per-question chart is not built, and the comparison label is
        // disabled.
        assertEquals(0, ((LinearLayout) report.findViewById(R.id.ll_chart1)).getChildCount());
        assertFalse(report.findViewById(R.id.tv_class_underway).isEnabled());
        // Only the VL line shows because no extra visit numbers were ticked in this test.
        assertEquals("VL: 0\n", AppTestSupport.visibleText(report.findViewById(R.id.ll_number_of_visits)));
    }

    private static AggregateReport openReport() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_aggregate_report).performClick();
        Intent intent = AppTestSupport.waitForStart(home, AggregateReport.class);
        AggregateReport report = Robolectric.buildActivity(AggregateReport.class, intent).setup().get();
        // The report shows a dialog while its first requests run; the spinners are read only after
        // it closes.
        waitForDialog();
        return report;
    }

    private static void filter(AggregateReport report) {
        report.findViewById(R.id.btn_filter_visit).performClick();
        waitForDialog();
    }

    /**
     * Takes the dialog shown last right after the action and waits until it stops showing; this
     * holds only if that action showed one.
     */
    private static void waitForDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil("report requests", () -> !dialog.isShowing());
    }

    /**
     * Matches on Item.getId(); with duplicates the last match wins, and with none the selection is
     * left unchanged.
     */
    private static void select(Spinner spinner, int id) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((Item) spinner.getAdapter().getItem(i)).getId() == id) {
                spinner.setSelection(i);
            }
        }
        // Idling delivers the spinner's selection callback before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads entry i of the first data set; stacked bars are read with getYVals(), plain ones with
     * getY().
     */
    private static BarEntry bar(BarChart chart, int i) {
        return chart.getData().getDataSetByIndex(0).getEntryForIndex(i);
    }
}
