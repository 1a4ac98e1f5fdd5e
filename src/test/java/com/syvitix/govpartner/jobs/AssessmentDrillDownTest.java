/*
 * Walks from the home drawer through OverallReport into AssessmentReport, picks programme 20, and
 * compares the state and district rows with the seeded results. Each step that starts a request is
 * followed by waitForRequest, which waits for that request's dialog to close. current waits until
 * the fragment container holds the wanted level. Rows are checked through assertRows, which polls
 * because an earlier request can still refill the list.
 */
package com.syvitix.govpartner.jobs;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitix.govpartner.Activities.AssessmentReport;
import com.syvitix.govpartner.Activities.OverallReport;
import com.syvitix.govpartner.AppTestSupport;
import com.syvitix.govpartner.Database.DOPrograms;
import com.syvitix.govpartner.Fragments.DistrictAssessmentReport;
import com.syvitix.govpartner.Fragments.StateAssessmentReport;
import com.syvitix.govpartner.HomePage;
import com.syvitix.govpartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer "overall report" → OverallReport → AssessmentReport for programme 20 (default levels %Para and %10-99).
 * Seed, all in Bhopal: B/L tests of 28 and 20 students (para 4 + 4, 10-99 9 + 6), an E/L test of 27 (para 7, 10-99
 * 10); visits 70 and 74 of 84 enrolled, 55 of 67. Sehore holds programme 20 schools without tests or visits.
 */
@RunWith(RobolectricTestRunner.class)
public class AssessmentDrillDownTest {

    @Test
    public void drillsFromStateToDistrictsWithTheServerNumbers() throws Exception {
        AssessmentReport report = openProgramme20();
        // The state row sums Bhopal's two B/L tests: 28 + 20 = 48 tested, para 4 + 4 = 8 (16.67%,
        // shown 16) and 10-99 9 + 6 = 15 (31.25%, shown 31), so percentages are cut to whole
        // numbers.
        Fragment state = current(report, StateAssessmentReport.class);
        // tested, % para, % 10-99, average attendance % ((72/84 + 55/67) / 2), visits
        assertRows("Madhya Pradesh\n48\n16\n31\n83\n3\n", state);

        ListView list = state.getView().findViewById(R.id.report_list);
        // The adapter builds a fresh view for row 0, and clicking its parentView opens the
        // district level in the same container.
        list.getAdapter().getView(0, null, list).findViewById(R.id.parentView).performClick();
        Fragment district = current(report, DistrictAssessmentReport.class);
        assertEquals("Assessment Report (district)", report.getSupportActionBar().getTitle());
        assertEquals("B/L   Language: para   Math: 10-99",
                ((TextView) district.getView().findViewById(R.id.report_filters)).getText().toString());
        // Sehore still gets a row, all zeros, since it has programme 20 schools but no tests or
        // visits.
        assertRows("Bhopal\n48\n16\n31\n83\n3\nSehore\n0\n0\n0\n0\n0\n", district);
    }

    @Test
    public void testTypeChangesOnlyOnTouchAndImproveSubtractsBaseLine() throws Exception {
        AssessmentReport report = openProgramme20();
        Fragment state = current(report, StateAssessmentReport.class);
        Spinner testType = state.getView().findViewById(R.id.test_type);

        // a selection no touch preceded asks nothing
        int shown = ShadowDialog.getShownDialogs().size();
        // Position 3 is set with no touch before it, so the dialog count must not change: no
        // request starts.
        testType.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Returning to 0 makes the later setSelection(3) a real change, because an Android spinner
        // does not report re-selecting the position it already shows.
        testType.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // An ACTION_DOWN at (1, 1) marks the spinner as touched, so the next selection reloads.
        testType.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 1, 1, 0));
        testType.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        waitForRequest();
        // %Improve: para 7/27 - 8/48 = 25 - 16, 10-99 10/27 - 15/48 = 37 - 31; tested at the base line
        assertRows("Madhya Pradesh\n48\n9\n6\n83\n3\n", state);
    }

    /**
     * Each activity is built from the intent its launcher started, because Robolectric only
     * records the start. The first waitForRequest covers the initial load and the second covers
     * the reload for programme 20.
     */
    private static AssessmentReport openProgramme20() throws Exception {
        HomePage home = AppTestSupport.signIn();
        home.findViewById(R.id.menu_overall_report).performClick();
        OverallReport overall = Robolectric.buildActivity(OverallReport.class,
                AppTestSupport.waitForStart(home, OverallReport.class)).setup().get();
        overall.findViewById(R.id.assessment_report).performClick();
        AssessmentReport report = Robolectric.buildActivity(AssessmentReport.class,
                AppTestSupport.waitForStart(overall, AssessmentReport.class)).setup().get();
        Fragment state = current(report, StateAssessmentReport.class);
        waitForRequest();
        Spinner programs = state.getView().findViewById(R.id.choose_program);
        for (int i = 0; i < programs.getCount(); i++) {
            if (((DOPrograms) programs.getItemAtPosition(i)).ProgramID.equals("20")) {
                programs.setSelection(i);
            }
        }
        // Idling lets the selection listener start its request before waitForRequest reads the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        waitForRequest();
        return report;
    }

    private static void waitForRequest() {
        // The dialog is read only once, so this must be called after the request's dialog is
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTestSupport.waitUntil("assessment results", () -> !dialog.isShowing());
    }

    private static Fragment current(AssessmentReport report, Class<?> type) {
        // The fragment can be swapped after the click returns, so this polls for the wanted type
        // before returning it.
        AppTestSupport.waitUntil(type.getSimpleName(), () ->
                type.isInstance(report.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)));
        return report.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /** Earlier requests may still answer (each closes the newest dialog), so the rows are awaited. */
    private static void assertRows(String expected, Fragment level) {
        try {
            // If waitUntil times out, its AssertionError is replaced by assertEquals, so the
            // failure shows the expected and the actual text.
            AppTestSupport.waitUntil("report rows", () -> expected.equals(rows(level)));
        } catch (AssertionError timedOut) {
            assertEquals(expected, rows(level));
        }
    }

    private static String rows(Fragment level) {
        ListView list = level.getView().findViewById(R.id.report_list);
        StringBuilder sb = new StringBuilder();
        // With no adapter yet the result is empty, which keeps assertRows polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(AppTestSupport.visibleText(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }
}
