/*
 * Robolectric tests walk the visit report from HomePage through OverallReport into VisitReport,
 * where tapping a row puts the next level's fragment into main_fragment_container. stateReport
 * signs in, starts both activities and picks programme 20 and question 331 on the state level's
 * spinners. districtReport adds the tap on Madhya Pradesh but leaves the reply unhandled. current,
 * assertRows and open all work on that container and its report_list, and current and assertRows
 * poll through AppTestSupport.waitUntil because results come back asynchronously. Rows are
 * compared as visible text with "N/A" lines dropped, so each expected row is its total line
 * followed by the two option counts.
 */
package com.syvitix.govpartner.jobs;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.syvitix.govpartner.Activities.OverallReport;
import com.syvitix.govpartner.Activities.VisitReport;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Database.DOVisitParamter;
import com.syvitix.govpartner.Fragments.BlockVisitReport;
import com.syvitix.govpartner.Fragments.ClusterVisitReport;
import com.syvitix.govpartner.Fragments.DistrictVisitReport;
import com.syvitix.govpartner.Fragments.SchoolVisitReport;
import com.syvitix.govpartner.Fragments.StateVisitReport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer "overall report" → OverallReport → VisitReport, drilling from state 12 to the schools of cluster Nazirabad
 * for "Is the class underway?" (331) of programme 20: visits 70005 Yes and 70007 No (GPS Nazirabad), 70006 Yes
 * (GMS Berasia); Sehore holds programme 20 schools without visits.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitDrillDownTest {

    @Test
    public void drillsFromStateToSchoolsWithTheServerCounts() throws Exception {
        VisitReport report = stateReport();
        Fragment state = current(report, StateVisitReport.class);
        assertEquals("Visit Report (state)", report.getSupportActionBar().getTitle());
        // The state total of 3 covers visits 70005, 70006 and 70007; the next two lines are the
        // per-answer counts: 2 Yes (70005, 70006) and 1 No (70007).
        assertRows("Total Visit : 3    Madhya Pradesh\n2\n1\n", state);

        open(state, "Madhya Pradesh");
        Fragment district = current(report, DistrictVisitReport.class);
        // Sehore still gets a row with zeros because it has programme 20 schools but no visits, so
        // districts are listed even when nothing was recorded.
        assertRows("Total Visit : 3    Bhopal\n2\n1\nTotal Visit : 0    Sehore\n0\n0\n", district);

        open(district, "Bhopal");
        Fragment block = current(report, BlockVisitReport.class);
        assertRows("Total Visit : 3    Berasia\n2\n1\n", block);

        open(block, "Berasia");
        Fragment cluster = current(report, ClusterVisitReport.class);
        assertRows("Total Visit : 3    Nazirabad\n2\n1\n", cluster);

        open(cluster, "Nazirabad");
        Fragment school = current(report, SchoolVisitReport.class);
        // GPS Nazirabad's two visits split 1 Yes (70005) and 1 No (70007), and GMS Berasia's
        // single visit is Yes, giving 1 and 0; the school totals 2 + 1 add up to the cluster's 3.
        assertRows("Total Visit : 2    GPS Nazirabad - 23320102101\n1\n1\n"
                + "Total Visit : 1    GMS Berasia - 23320102102\n1\n0\n", school);
        assertEquals("Visit Report (school)", report.getSupportActionBar().getTitle());

        // back walks up the levels
        report.onBackPressed();
        // Idling runs anything Back posted to the main thread before current polls for the cluster
        // level.
        shadowOf(Looper.getMainLooper()).idle();
        current(report, ClusterVisitReport.class);
    }

    @Test
    public void upFromTheDistrictLevelOpensTheStateReportAndBackReturns() throws Exception {
        VisitReport report = districtReport();
        // The Up item is clicked at the district level; the test expects it to show the state
        // level while leaving the district level reachable by Back.
        shadowOf(report).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        current(report, StateVisitReport.class);
        report.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        current(report, DistrictVisitReport.class);
    }

    @Test
    public void districtResultsArrivingAfterTheUserLeftAreDropped() throws Exception {
        VisitReport report = districtReport();
        // before the reply is handled, Back cancels the progress dialog and a second Back leaves the district level
        ShadowDialog.getLatestDialog().cancel();
        report.onBackPressed();
        // Committing the pop now means the state level is already back before the pending district
        // reply is allowed to finish.
        report.getSupportFragmentManager().executePendingTransactions();
        // The district request runs on AsyncTask's shared pool, so a pool with no active and no
        // queued task means its reply is ready; the idle that follows runs the main-thread
        // handling, which must leave the state level in place.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppTestSupport.waitUntil("the district request", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        current(report, StateVisitReport.class);
    }

    /** stateReport(), then a tap on Madhya Pradesh: the district level is shown and its request sent, its reply not yet handled. */
    private static VisitReport districtReport() throws Exception {
        VisitReport report = stateReport();
        Fragment state = current(report, StateVisitReport.class);
        // Waiting for the state rows first means the state request has already been answered, so
        // the latest dialog the third test cancels belongs to the district request.
        assertRows("Total Visit : 3    Madhya Pradesh\n2\n1\n", state);
        open(state, "Madhya Pradesh");
        // The district level is checked straight from the fragment manager rather than through
        // current, so this helper waits for nothing but the committed transaction.
        report.getSupportFragmentManager().executePendingTransactions();
        assertTrue(report.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof DistrictVisitReport);
        return report;
    }

    /** Drawer "overall report" → OverallReport → VisitReport, with programme 20 and question 331 chosen. */
    private static VisitReport stateReport() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_overall_report).performClick();
        // waitForStart returns the Intent that HomePage started, and setup() takes the new
        // activity through its lifecycle up to resumed.
        OverallReport overall = Robolectric.buildActivity(OverallReport.class,
                AppTestSupport.waitForStart(home, OverallReport.class)).setup().get();
        overall.findViewById(R.id.visit_report).performClick();
        VisitReport report = Robolectric.buildActivity(VisitReport.class,
                AppTestSupport.waitForStart(overall, VisitReport.class)).setup().get();

        Fragment state = current(report, StateVisitReport.class);
        Spinner programs = state.getView().findViewById(R.id.choose_program);
        // Items are matched by ProgramID, not by position; there is no break, so with duplicates
        // the last match wins, and with no match the spinner keeps its current choice.
        for (int i = 0; i < programs.getCount(); i++) {
            if (((DOPrograms) programs.getItemAtPosition(i)).ProgramID.equals("20")) {
                programs.setSelection(i);
            }
        }
        // Idling lets the programme selection take effect on the main thread before the question
        // spinner is searched for 331.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner questions = state.getView().findViewById(R.id.choose_question);
        for (int i = 0; i < questions.getCount(); i++) {
            if (((DOVisitParamter) questions.getItemAtPosition(i)).getVisitParameterID().equals("331")) {
                questions.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    /** Waits until the container shows a fragment of the class, and returns it. */
    private static Fragment current(VisitReport report, Class<?> type) {
        // A timeout shows up as an AssertionError from waitUntil, the same error that assertRows
        // catches.
        AppTestSupport.waitUntil(type.getSimpleName(), () ->
                type.isInstance(report.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)));
        return report.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** The shown option counts of every row, awaited: an earlier request may still answer (each closes the newest dialog). */
    private static void assertRows(String expected, Fragment level) {
        try {
            AppTestSupport.waitUntil("report rows", () -> expected.equals(rows(level)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(level));
        }
    }

    private static String rows(Fragment level) {
        ListView list = level.getView().findViewById(R.id.report_list);
        StringBuilder sb = new StringBuilder();
        // The null check lets a level whose adapter is not set yet read as an empty string, so
        // polling continues instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(AppTestSupport.visibleText(list.getAdapter().getView(i, null, list)).replace("N/A\n", ""));
        }
        return sb.toString();
    }

    private static void open(Fragment level, String name) {
        ListView list = level.getView().findViewById(R.id.report_list);
        // The click goes to parentView of a freshly inflated row from getView, so it relies on the
        // adapter attaching the listener inside getView.
        list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.parentView).performClick();
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matching uses contains because the visible text also holds the total and counts; the
            // first matching row is returned.
            if (AppTestSupport.visibleText(list.getAdapter().getView(i, null, list)).contains(name)) {
                return i;
            }
        }
        return -1;
    }
}
