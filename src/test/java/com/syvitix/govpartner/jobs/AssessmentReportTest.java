/*
 * Opens AssessmentReport_V2 from the drawer, filters it by programme and class, and reads back the
 * bar charts, the line chart and the test table. Bar entries are indexed by testing cycle (0 is
 * B/L, 2 is E/L). Each entry holds one stacked value per level, equal to students at that level
 * times 100 over students tested. openReport and filter both end in waitForRequests, so assertions
 * read the finished data.
 */
package com.syvitix.govpartner.jobs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.syvitix.govpartner.Activities.AssessmentReport_V2;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Drawer → AssessmentReport_V2, per testing cycle (B/L, M/L, E/L) as % of the students tested. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentReportTest {

    @Test
    public void chartsReadingUrduMathAndOperationsOfProgramme36() throws Exception {
        AssessmentReport_V2 report = openReport();
        // programme 36: one B/L test (school 303, class 4) of 24 students
        filter(report, "36", 0);

        // Each expected value is a level count times 100 over the 24 tested, so 600f / 24 means 6
        // students, or 25%.
        float[] reading = bar(report.findViewById(R.id.chart_reading), 0);
        assertArrayEquals(new float[]{600f / 24, 600f / 24, 500f / 24, 400f / 24, 300f / 24}, reading, 0.01f);
        float[] urdu = bar(report.findViewById(R.id.chart_reading_urdu), 0);
        assertArrayEquals(new float[]{800f / 24, 600f / 24, 500f / 24, 300f / 24, 200f / 24}, urdu, 0.01f);
        assertEquals(View.VISIBLE, report.findViewById(R.id.card_bar_chart_urdu).getVisibility());
        float[] math = bar(report.findViewById(R.id.chart_math), 0);
        assertArrayEquals(new float[]{500f / 24, 700f / 24, 800f / 24, 400f / 24}, math, 0.01f);
        LineChart operations = report.findViewById(R.id.chart_operation_math);
        // Each operation has its own dataset, and entry 0 of each is the B/L value.
        assertEquals(800f / 24, operations.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.01f);
        assertEquals(500f / 24, operations.getData().getDataSetByIndex(1).getEntryForIndex(0).getY(), 0.01f);
        // table: testing cycle, class, schools, students tested
        assertEquals("B/L\nAll\n1\n24\n", AppTestSupport.visibleText(report.findViewById(R.id.ll_test_list)));
    }

    @Test
    public void classFilterKeepsTheTestsOfThatClass() throws Exception {
        AssessmentReport_V2 report = openReport();
        // programme 20 B/L: class 3 (28 tested, 8 beginners) and class 4 (20 tested, 5 beginners)
        filter(report, "20", 0);
        // With all classes, 8 + 5 = 13 beginners of 28 + 20 = 48 tested gives 1300f / 48, about
        // 27.08%.
        assertEquals(1300f / 48, bar(report.findViewById(R.id.chart_reading), 0)[0], 0.01f);
        assertEquals("B/L\nAll\n2\n48\nE/L\nAll\n1\n27\n", AppTestSupport.visibleText(report.findViewById(R.id.ll_test_list)));

        // Class position 2 is class 4, as the table row shows: 5 of its 20 students are beginners,
        // which is 25%.
        filter(report, "20", 2);
        assertEquals(25f, bar(report.findViewById(R.id.chart_reading), 0)[0], 0.01f);
        // no E/L test in class 4: the E/L bar stays empty
        assertEquals(0f, bar(report.findViewById(R.id.chart_reading), 2)[0], 0f);
        assertEquals("B/L\n4\n1\n20\n", AppTestSupport.visibleText(report.findViewById(R.id.ll_test_list)));
    }

    private static AssessmentReport_V2 openReport() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_assessment_report).performClick();
        Intent intent = AppTestSupport.waitForStart(home, AssessmentReport_V2.class);
        AssessmentReport_V2 report = Robolectric.buildActivity(AssessmentReport_V2.class, intent).setup().get();
        waitForRequests();
        return report;
    }

    /** Picks the programme and the class at that position (0 = "All") and presses Filter. */
    private static void filter(AssessmentReport_V2 report, String programId, int classPosition) {
        Spinner programs = report.findViewById(R.id.spinner_program);
        // Every item with a matching ProgramID is selected, and idling lets the programme listener
        // finish before the class spinner is set.
        for (int i = 0; i < programs.getAdapter().getCount(); i++) {
            if (((DOPrograms) programs.getAdapter().getItem(i)).ProgramID.equals(programId)) {
                programs.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) report.findViewById(R.id.spinner_class)).setSelection(classPosition);
        shadowOf(Looper.getMainLooper()).idle();
        // Filter starts the request chain that redraws the charts and the table.
        report.findViewById(R.id.btn_filter_visit).performClick();
        waitForRequests();
    }

    /** Each request of the chain shows its own dialog; the last one closes when the chain ends. */
    private static void waitForRequests() {
        // getLatestDialog is read again on every poll, so a dialog opened by the next request in
        // the chain keeps the wait going.
        AppTestSupport.waitUntil("report requests", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static float[] bar(BarChart chart, int i) {
        // Returns the stacked values of entry i in the first dataset, one per level in chart
        // order.
        return chart.getData().getDataSetByIndex(0).getEntryForIndex(i).getYVals();
    }
}
